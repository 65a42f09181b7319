/*
 * Switches the JVM's standard output and error between the streams present at class load and two
 * log files under the install directory. setDebugOn truncates and opens both files as autoflushing
 * UTF-8 streams and installs them. setDebugOff closes them, deletes the files and restores the
 * originals.
 */
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;

/**
 * Responsible for inserting proper log file stream to 
 * System out and error;
 *
 */

public class EgAgentLogController  
{

	
	/**
	 * Captured once at class load, so setDebugOff restores whatever streams were installed at that
	 * moment.
	 */
	private static java.io.PrintStream realOut = System.out;
	private static java.io.PrintStream realErr = System.err;

	private static java.io.PrintStream debugOut = null;
	private static java.io.PrintStream debugErr = null;

	private static String debugFile= EgMainAgent.replace(
	EgInstallInfo.getInstallDir() + "/agent/logs/agentout.log",
	"\\",	"/");
		private static String errorFile= EgMainAgent.replace(
	EgInstallInfo.getInstallDir() + "/agent/logs/agenterr.log",
	"\\",	"/");

	public static synchronized boolean setDebugOff() {
		
		boolean flag1 = true, flag2 = true;
		if (debugOut != null) {
			try { debugOut.close(); } catch (Exception e) {} 
			debugOut = null;
		}
		if (debugErr != null) {
			try { debugErr.close(); } catch (Exception e) {} 
			debugErr = null;
		}
		try {	
			File dbFile = new File(debugFile);
			if (dbFile != null && dbFile.exists()) {
				flag1 = dbFile.delete();	
			} 
			File erFile = new File(errorFile);
			if (erFile != null && erFile.exists()) {
				flag2 = erFile.delete();	
			} 
			System.setOut(realOut);
			System.setErr(realErr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// True only if each log file was absent or deleted.
		return (flag1 && flag2);
	}
	
	public static synchronized boolean setDebugOn() {
		
		boolean flag = false;
		try {
			debugOut = new PrintStream(
			new BufferedOutputStream(		
			new FileOutputStream(debugFile.trim(), false)), true, "UTF-8");
			debugErr = new PrintStream(	new BufferedOutputStream(
			new FileOutputStream(errorFile.trim(), false)), true, "UTF-8");
			System.setOut(debugOut);
			System.setErr(debugErr);	
			System.out.println("Starting agent outputs @ " + new Date());
			flag = true;
		} catch (Exception e) { 
			debugOut = null;
			System.out.println("Error in Setting new out  ..."); 
		}
		return flag;
	}
}
