/*
 * Runs a command string on its own thread, which the constructor starts, through the EgUtilities
 * exec helper. It exposes the resulting output and error lines as public lists, plus a done flag
 * that callers poll.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;

public class ExecThread extends Thread {

	public ArrayList output= new ArrayList();

	public ArrayList errlist=new ArrayList();

	public boolean done=false;

	private Thread me;

	/**
	 * Read once when the class loads; a cp850 platform encoding makes run pass the ISO-8859-1
	 * charset name to the exec helper.
	 */
	private static boolean isCp850 = (System.getProperty("file.encoding") == null) ? false : System.getProperty("file.encoding").equalsIgnoreCase("cp850");

	String cmd="";

	EgUtilities egutil=null;

	public ExecThread(String strcmd){
		cmd=strcmd;
		me = this;
		start();	
	}

	// Runs the command; the first entry of the result holds the output lines, the second the error lines
	public void run() {
		egutil = EgUtilities.createInstance();
		Object obj = null;
		ArrayList templist=(isCp850)?egutil.getExecOutputLines(cmd, "ISO-8859-1"):egutil.getExecOutputLines(cmd);
		if((templist==null) || (templist.size()<2)){
			done=true;
			return;
		}
		output=(ArrayList)templist.get(0);
		errlist=(ArrayList)templist.get(1);
		done=true;
	}

	public void stopExec(){
	}
}
