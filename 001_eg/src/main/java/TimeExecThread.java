import com.egurkha.util.EgUtilities;

import java.util.ArrayList;

/**
  * This class is used to implement a Command Executiing thread which would stop
  * its execution when it exceeds the estimated time. This helpful in case of 
  * cmds that never give back the control to the program.
  * Calling the program just needs to create an obj of this with the command
  * and either call isDone() till it returns true.
  * Or wait() for this obj.
  * Then getOutput() will easily give the ArrayList output.
  */
class TimeExecThread extends Thread {

	public ArrayList aListData = null;


	private long timeout = 60 * 1000;	// 60 sec
	private long cmdApxEndTime = 0 ;
	private String cmdStr = "";
	public boolean cmdExecDone = false;
	ExecutionThread exec = null;


	/**
	  *  Takes the cmd to be exec and a timeout period
	  */
	public TimeExecThread(String c, long timeout) {
		try {
		this.timeout = timeout;
		cmdStr = c;
		exec = new ExecutionThread(c);
		// The deadline is fixed at construction; for a timeout of 5000 ms the command is abandoned
		// about 5 s after this line.
		cmdApxEndTime = System.currentTimeMillis() + timeout;
		aListData = new ArrayList();
		// The thread starts from the constructor, so every field it reads must already be set
		// above.
		start();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getOSName() {
		return System.getProperty("os.name");
	}


	public void run() {
		try {
		// The deadline is polled every 100 ms, and the last sleep is cut to the time left so the
		// loop wakes at the deadline.
		long resetTime = 100;
		long currentTime = System.currentTimeMillis();
		while(exec != null) {
		      if (exec.isDone()) {
				if (exec.isSuccess()) {
					aListData = exec.getOutput();
					cmdExecDone = true;
				}
				else {
					aListData = null;
					cmdExecDone = true;
				}
				break;
			}
			else if ( currentTime  >= cmdApxEndTime  ) {
				aListData = null;
				try {exec.interrupt();}catch(Exception e){}
				killProcess(cmdStr);
				cmdExecDone = true;
				break;
			}
			long remTime = cmdApxEndTime  - currentTime;
			if (remTime < 0) {
				aListData = null;
				try {exec.interrupt();}catch(Exception e){}
				killProcess(cmdStr);
				cmdExecDone = true;
				break;

			}
			if (remTime < resetTime) {
				resetTime = remTime;
			}
			try {
			Thread.currentThread().sleep(resetTime);
			}
			catch (Exception e) {
			}
			currentTime = System.currentTimeMillis() ;
		} // while
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Kills with -9 every process whose ps arguments contain the command string, which can include
	 * other processes running the same command.
	 */
	private void killProcess(String cmd) {
		try {
			EgUtilities egu = EgUtilities.createInstance();
			String cmdStr = "ps -e -o pid,args";
			ArrayList aList = egu.getExecOutputLines(cmdStr);
			if (aList == null || aList.size() < 2) {
				return ;
			}
			ArrayList rowList = (ArrayList)aList.get(0);
			for (int i =0; i < rowList.size(); i++) {
				String row = ((String)rowList.get(i)).trim();
				int demIndex = row.indexOf(" ");
				if (demIndex < 0) {
					continue ;
				}
				String pid = row.substring(0, demIndex);
				String oCmd = row.substring(demIndex + 1);
				if (oCmd.indexOf(cmd) >= 0) {
					System.out.println("Killing " + cmd + " process " + pid  + " " + oCmd);
					egu.getExecOutputLines("kill -9 " + pid);
				}
			}
		}	
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	public boolean isDone() { 
		return cmdExecDone;
	}
	public ArrayList getOutput() {
		try {
		if (aListData == null)  return null;
		// A clone is returned so callers cannot change the stored list.
		return (ArrayList)aListData.clone();
		}
		catch (Exception e) {
		}
		return null;
	}

}  // class
