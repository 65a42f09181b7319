/*
 * Gathers host facts by running shell commands, appends error lines to the agent error file,
 * hashes and encodes strings, and puts tester threads to sleep in bounded chunks. getOsOfHost and
 * getIpAddressesOfHost each start one command through executeProgram or its static twin
 * executeProgram2 and parse the output with StringTokenizer. The two suspendTesterForPeriod
 * methods share startWork and isInterrupted with any thread that wants to wake the tester, guarded
 * by the syncFlag lock: the waker sets startWork to true, and the sleeper checks it after each
 * chunk. The static minimumSleep and maxSleep bound every chunk for all instances and are also
 * read by EgAgentPerfThread.
 */
import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import compat.misc.BASE64Encoder;

/**
 * Contains methods for basic functionality of Smart Agent.
 *
 */

public class EgAgentCommon extends Thread {

  /**
   * Supplies the timestamp that begins each line written by logToErrorFile.
   */
  public EgDateInfo dateInfo = new EgDateInfo();
  
  public String entity = "AgentCommon"; 

  // Set to true to end a suspended tester's sleep early.
  public boolean startWork = true;
  /**
   * Set to true when a sleep chunk is interrupted and cleared when a checked suspension starts;
   * nothing in this class acts on it afterwards.
   */
  public boolean isInterrupted = false;
  /**
   * Used only as the lock object guarding startWork and isInterrupted; its boolean value is never
   * read.
   */
  public Boolean syncFlag = new Boolean(true);
  
  //minimum and max sleep duration
  public static long minimumSleep = 250L;
  /**
   * Upper bound on a single sleep chunk, so a long wait is split and startWork is rechecked at
   * least once per maxSleep milliseconds.
   */
  public static long maxSleep = 15L*EgConfigInfo.msecPerMin;
  public static long defaultMaxSleep = 15L*EgConfigInfo.msecPerMin;
  
  public static void main(String args[])
  {
	  EgAgentCommon test = new EgAgentCommon();
	  String os = test.getOsOfHost();
	  System.out.println("OS "+os);
	  String ips[] = EgAgentCommon.getIpAddressesOfHost();
	  for(int i = 0; i < ips.length; i++)
		  System.out.println( "ip =" + ips[i]);
  }
  
  public EgAgentCommon() { }

  public EgAgentCommon(ThreadGroup group, String name) { super(group, name); }
  
	public String getOsOfHost() {

        String os = null;
        String command = new String("uname -a");
        BufferedReader reader = null;
        // When the command cannot be started, executeProgram returns null and the method returns
        // null.
        if ((reader = executeProgram(command)) != null) {
            try {
                String line = null;
                if ((line = reader.readLine()) != null) {
                    StringTokenizer st = new StringTokenizer(line);
                    // A line of fewer than three tokens also leaves os null.
                    if (st.countTokens() < 3) {
                        ; //OK
                    }
                    else {
                        // The first two fields are skipped so the third, the release field of
                        // uname -a, is read; "5.8" maps to "8", "5.7" to "7", and every other
                        // release to "6".
                        st.nextToken();
                        st.nextToken();
                        os = st.nextToken();
                        if (os.equals("5.8")) os = "8";
                        else if (os.equals("5.7")) os = "7"; 
                        else os = "6";
                   }
                }
            } catch (Exception e) {}
        }
        // Runs whether or not parsing threw, so the reader is closed on both paths.
        if (reader != null) {
            try {
                reader.close();
            } catch (Exception e) {}
        }
        return os;
    }
    
	public static String[] getIpAddressesOfHost() {
		String[] ips = null;
		String command = new String("netstat -in");
		BufferedReader reader = null;
		if ((reader = executeProgram2(command)) == null) {
			return null;
		} else {
			ArrayList ips1 = new ArrayList();
			try {
				String line = null;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					StringTokenizer tokens = new StringTokenizer(line);
					int noItems = tokens.countTokens();
					// Lines with fewer than four tokens cannot hold both address columns and are
					// skipped.
					if (noItems < 4) {
						// OK
						continue;
					}
					// sock is the third column, ipadd the fourth
					String sock = null, ipadd = null;
					tokens.nextToken();
					tokens.nextToken();
					sock = tokens.nextToken();
					ipadd = tokens.nextToken();
					// Header rows are recognised by their column titles and skipped.
					if (ipadd.equalsIgnoreCase("address")
							|| sock.equalsIgnoreCase("Address/Prefix"))
						continue;

					// Any prefix length is cut off, e.g. "fe80::1/10" becomes "fe80::1".
					int index = sock.indexOf("/");
					if (index >= 0)
						sock = sock.substring(0, index);
					if (ipadd.equals("127.0.0.1") || sock.equals("::1"))
						continue;
					else if (sock.indexOf(":") >= 0)
						ipadd = sock.trim();
					else
						ipadd = ipadd.trim();
					ips1.add(ipadd);
				}
				ips = new String[ips1.size()];
				for (int i = 0; i < ips.length; i++) {
					ips[i] = (String) ips1.get(i);
				}
				reader.close();
			} catch (Exception e) {
				try {
					reader.close();
				} catch (Exception ee) {
				}
				// A read failure discards the addresses collected so far, giving the same null as
				// a command that cannot start.
				return null;
			}
		}
		return ips;
	}
	
	/**
	 * Wraps only the process's standard output; any exception from exec yields null, as in the
	 * instance method executeProgram.
	 */
	public static  BufferedReader executeProgram2(String command) {
	    Runtime rt = Runtime.getRuntime();
	    Process process = null;
	    try {
	      process = rt.exec(command);
	      if (process == null) return null;
	      return
	        new BufferedReader(new InputStreamReader(process.getInputStream()));
	    } catch (Exception e) { return null; }
	}
	
	public BufferedReader executeProgram(String command) {
		Runtime rt = Runtime.getRuntime();
		Process process = null;
		try {
			process = rt.exec(command);
			if (process == null)
				return null;
			return new BufferedReader(new InputStreamReader(process
					.getInputStream()));
		} catch (Exception e) {
			return null;
		}
	}
    
  /**
   * Logs an error message to the Smart Agent Error file. 
   * @param category The category of the error.
   * @param className The className of the error.
   * @param errMesg The error string.
   */

  public synchronized void logToErrorFile(String category, String className,
    String errMesg) {

    // A null message writes nothing.
    if (errMesg == null) return;

	String d = dateInfo.egetDate();
	// A new configuration is built on every call to find the error file path.
	EgConfigInfo config  = new EgConfigInfo("agent");
	
    PrintWriter errLogFile = null;
    try {
      // The second argument opens the file in append mode, so earlier entries are kept.
      errLogFile = new PrintWriter(new FileWriter(config.egAgentErrorFile,
        true));
    } catch (Exception excp) {
      System.err.println("Cannot open log file ");
      return;
    }
    // Writes one line such as "<date> WARN MyClass: text".
    errLogFile.println((new String(d + " " + category + " " + 
						   className + ": " + errMesg)));
    errLogFile.close();
  }

  /**
   *Generates & returns an MD5 token from a given string
   */
  public String generateMD(String userStr) {
      
    // The input is prefixed with a fixed string and turned into bytes in the platform default
    // charset before hashing.
    String str3 = new String("egurkha:" + userStr);
    byte[] bytesOfMessage =  str3.getBytes();

    MessageDigest md = null;
    try {
      md = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException nse) {
      System.out.println(nse);
      // Without MD5 support, the prefixed plain string is returned instead of a token.
      return str3;
    }

    md.reset();

    md.update(bytesOfMessage);
    
    byte[] code = md.digest();
    StringBuffer buffer = new StringBuffer("");
    for (int k = 0; k < code.length; k++) {
      // Each signed digest byte is written in decimal followed by "**", e.g. bytes 0x1F, 0xF4 give
      // "31**-12**"; trim does not remove the trailing "**".
      buffer.append(code[k] + "**");
    }                        
    return buffer.toString().trim(); 
  }

  /** 
   * This method is called by a thread to suspend its activity for "period"
   * amount of time.
   * Tester is suspended for "period" amount of time.
   * 
   */
	public void suspendTesterForPeriod(long period)
	{
		long endTime = System.currentTimeMillis() + period;
		long sleepTime = period;
		boolean allowSleep = true;;
		synchronized(syncFlag)
		{
			// Clearing startWork first means a wake-up set before this call does not end the new
			// wait.
			startWork = false;
			isInterrupted = false;
		}
		boolean infiniteLoop = true;
		while(infiniteLoop)
		{
			if (sleepTime > 0)
			{
				// Example: a period of 100 ms still sleeps 250 ms, and a 40-minute period with a
				// 15-minute cap sleeps 15, 15, then 10 minutes.
				if(sleepTime < minimumSleep)sleepTime = minimumSleep;
				else if(sleepTime > maxSleep) sleepTime = maxSleep;
				try 
				{
					Thread.currentThread().sleep(sleepTime);
				}
				catch (InterruptedException exception) 
				{
					// An interrupt is only recorded; the wait continues unless startWork has been
					// set.
					synchronized(syncFlag)
					{
						isInterrupted = true;
					}
				}
				// Another thread setting startWork to true ends the wait after the current chunk.
				allowSleep = !startWork;
			}
			else allowSleep = false;

			if(!allowSleep)break;

			// The remaining time is recomputed from the fixed end time; zero or less ends the
			// loop.
			sleepTime = endTime - System.currentTimeMillis();
		}

		synchronized(syncFlag)
		{
			// Resets the flag so a later waker's write is not needed to leave the tester in its
			// normal state.
			startWork = true;

		} 
	}
  
	/** 
	 * This method is called by a thread to suspend its activity for "period"
	 * amount of time.
	 * @param period
	 * @param check
	 */
	public void suspendTesterForPeriod(long period, boolean check)
	{
		long endTime = System.currentTimeMillis() + period;
		long sleepTime = period;
		boolean allowSleep = true;;
		// With check false the shared flags are left untouched, interrupts are ignored and
		// startWork cannot cut the wait short, so the full period is slept.
		if(check)
		{
			synchronized(syncFlag)
			{
				startWork = false;
				isInterrupted = false;
			}
		}
		boolean infiniteLoop = true;
		while(infiniteLoop)
		{
			if (sleepTime > 0)
			{
				if(sleepTime < minimumSleep)sleepTime = minimumSleep;
				else if(sleepTime > maxSleep) sleepTime = maxSleep;
				try 
				{
					Thread.currentThread().sleep(sleepTime);
				}
				catch (InterruptedException exception) 
				{
					if(check)
					{
						synchronized(syncFlag)
						{
							isInterrupted = true;
						}
					}
				}
				allowSleep = !(startWork && check);
			}
			else allowSleep = false;

			if(!allowSleep)break;

			sleepTime = endTime - System.currentTimeMillis();
		}
		if(check)
		{
			synchronized(syncFlag)
			{
				startWork = true;
			} 
		}
	}
  public String getHostName(){
	return EgInstallInfo.getHostName();
	}
	
	/**
	 * Builds an HTTP Basic authorization value from "user:password" in the platform default
	 * charset; "u" and "p" give "Basic dTpw".
	 */
	public static String encode(String userName, String password)
	{
		String authString = userName + ":" +password;
		
		BASE64Encoder encoder = new BASE64Encoder();
		String encodedString = encoder.encode(authString.getBytes());
		StringBuffer authStringEnc = new StringBuffer("Basic ");
		authStringEnc.append(encodedString);
		return authStringEnc.toString();
	}
  
}
