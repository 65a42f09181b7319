/*
 * Runs as a watchdog thread that, once every stampPeriod, checks conditions calling for an agent
 * restart: changed host IP addresses, the capture restart interval elapsing, the "js" process
 * exceeding its memory limit, or reaching its handle count. When no restart is pending and any
 * perfmon check passes, it writes the current time to eg_recover.ini. Each restart condition
 * instead writes a time backdated 15 minutes and sets toRestart, which is never cleared, so the
 * file stops being refreshed from then on. writeCurrentLocalTime also replaces the manager upload
 * thread when it has gone 20 minutes without an update, and the first stamp period starts a
 * recovery service once. Static helpers switch debug logging on or off from eg_output.ini.
 */
import com.eg.IniFile;
import com.egurkha.util.EgJNIUtil;
import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

public class MainAgentHelper extends Thread{
	ArrayList perfObjs = new ArrayList();
	/**
	 * When true, a time stamp is written only if checkPerfmon passes.
	 */
	boolean doPerfmonCheck = false;
	ArrayList perfCounters = new ArrayList();
    boolean recoveryStarted = false;

    /**
     * Interval between stamps and also the sleep between doWork calls in run.
     */
    public long stampPeriod = 5 * EgConfigInfo.msecPerMin;  // The stamp period every 5mins
    private long prev_stamp = 0;                         // Last stamp
    private boolean toRestart = false;
    /**
     * Starts at construction time, so the first IP comparison happens one ipCheckTimeout, two
     * hours, later.
     */
    private long lastIpCheckTime  = System.currentTimeMillis();
    private long ipCheckTimeout = 2*EgConfigInfo.msecPerHour;
    private static EgJNIUtil egPerfUtil = null;
    private boolean isInit = false;
    private static boolean currentDebug = false;
    private static String debugIni = null;
    /**
     * Static, so the memory limit is computed once per JVM, not once per helper.
     */
    private static boolean isFirstTime = true;
    private static boolean is64BitAgent = false;
    public static boolean isJsMaxMem = false;
    /**
     * Heap limit in MB used as the base of the js memory threshold; 128 is kept if the batch file
     * gives nothing usable.
     */
    private static int xmxValue = 128;
    public static String debugSync = new String("debugSync");
    /**
     * Last handle count of the js process, set as a side effect of getJsMemory.
     */
    private double JsHandle = 0;
	public MainAgentHelper() {
	}
	/**
	 * Only this constructor sets isInit, so an instance built with the no-argument constructor
	 * does nothing in doWork.
	 */
	public MainAgentHelper(boolean _doPerfmonCheck, ArrayList perfObjs, ArrayList perfCounters) {
		doPerfmonCheck = _doPerfmonCheck;
		this.perfObjs = perfObjs;
		this.perfCounters = perfCounters;
		isInit = true;
	}
	/**
	 * Reports a change only when both the current and the stored address lists exist and either
	 * their lengths differ or some current address is absent from the stored list. A null on
	 * either side counts as unchanged, and order is ignored; for example, stored [a, b] against
	 * current [b, a] is unchanged.
	 */
	private boolean hasIpChanged() {
		
		String ips[] = EgMainAgent.getIpAddressesOfHost();
		
		if ( ( EgMainAgent.ipAddresses == null ) && ( ips == null ) ) return false;

		if ( ( ips == null ) && ( EgMainAgent.ipAddresses != null ) ) return false;

		if ( ( EgMainAgent.ipAddresses == null ) && ( ips != null ) ) return false;
		
		if ( ips.length != EgMainAgent.ipAddresses.length ) {
			
			logToErrorFile("WARN", "MainAgentHelper", "IP Addresses has been changed!. IP Addresses of Host length is " + ips.length + " EgMainAgent IP Addresses length is " + EgMainAgent.ipAddresses.length );
			logToErrorFile("WARN", "MainAgentHelper", "IP Addresses of Host is " + new ArrayList( Arrays.asList(ips)).toString());
			logToErrorFile("WARN", "MainAgentHelper", "EgMainAgent IP Addresses is " + new ArrayList( Arrays.asList(EgMainAgent.ipAddresses)).toString());
			return true;
		}
		boolean ipFound = false;
		for ( int i = 0; i < ips.length; i++ ) {

			ipFound = false;
			for ( int j = 0; j < EgMainAgent.ipAddresses.length; j++ ) {
				if ( EgMainAgent.ipAddresses[j].equals( ips[i] ) ) {
					ipFound = true;
					break;
				}
			}
			if ( ipFound == false ) {
				logToErrorFile("WARN", "MainAgentHelper", "IP Addresses could not find!. IP Addresses of Host length is " + ips.length + " EgMainAgent IP Addresses length is " + EgMainAgent.ipAddresses.length );
				logToErrorFile("WARN", "MainAgentHelper", "IP Addresses of Host is " + new ArrayList( Arrays.asList(ips)).toString());
				logToErrorFile("WARN", "MainAgentHelper", "EgMainAgent IP Addresses is " + new ArrayList( Arrays.asList(EgMainAgent.ipAddresses)).toString());
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Passes when no objects are configured or the two lists differ in size. Otherwise, each
	 * object must report instances, and each object other than Process needs at least one instance
	 * with a counter value of zero or more. The first object that fails ends the check with false.
	 */
	private boolean checkPerfmon() {
		
		if ( ( perfObjs == null ) || ( perfObjs.size() == 0 ) || ( perfObjs.size() != perfCounters.size() ) ) return true;
		
		boolean checkOK = true;
		for ( int i = 0; i < perfObjs.size(); i++ ) {
			checkOK = false;
			String tmpObj = (String)perfObjs.get(i);
			String tmpCounter = (String)perfCounters.get(i);
			
			String data[] = EgJNIUtil.discoverInstances(tmpObj);
			
			if(data == null || data.length == 0) {
				logToErrorFile("WARN", "MainAgentHelper", "Perfmon check failed to get instances for object " + tmpObj + " counter " + tmpCounter );
				return false;
			}
			// getCounterValue() fails for the Process PerfMon object,
			// so its counter values are not checked
			if(tmpObj.equalsIgnoreCase("Process")){
				checkOK = true;
				
			}
			else{
				
			// A fresh native helper is made for each object and stopped right after the read, so
			// no counter session outlives the call.
			egPerfUtil = new EgJNIUtil();
			double[][] values = egPerfUtil.getCounterValue(tmpObj, data, new String[]{tmpCounter});
			if(egPerfUtil!=null)
				egPerfUtil.stop();
			egPerfUtil = null;
			if(values == null) {
				ArrayList instances = new ArrayList (Arrays.asList(data));
				logToErrorFile("WARN", "MainAgentHelper", "Perfmon check failed for the object " +  tmpObj + " instances " + instances.toString() );
				logToErrorFile("WARN", "MainAgentHelper", "Perfmon check failed for the object " +  tmpObj + " counter " + tmpCounter );
				return false;
			}
			
			// Rows of values follow the order of the discovered instances, and column 0 is the
			// single requested counter.
			for (int j = 0; j < data.length; j++) {
				if ( values[j][0] >= 0 ) {
					checkOK = true;
					break;
				}
			}
		      
			if ( checkOK == false ) {
				logToErrorFile("WARN", "MainAgentHelper", "Perfmon check failed to get valid values for object " + tmpObj + " counter " + tmpCounter );
				return false;
			}
		  }
		}
		
		return checkOK;
	}
    /**
     * Holds the syncMgrUpload lock while checking the upload thread. If it has gone 20 minutes or
     * more without an update, it is interrupted three times two seconds apart, stopped and
     * replaced; if none exists, one is created. The given time is then stored as CurrentTime,
     * replacing the previous contents of eg_recover.ini.
     */
    private void writeCurrentLocalTime ( long currentTime ) {
		long lastTime = System.currentTimeMillis();
		synchronized(EgMainAgent.syncMgrUpload) {
			if(EgMainAgent.mgrUpload != null) {
				long timeDiff = lastTime - EgMainAgent.mgrUpload.lastUpdated;
				System.out.println("MgrUpload check currentTime " + new Date( lastTime ) + " last updated " + new Date ( EgMainAgent.mgrUpload.lastUpdated) + timeDiff);
				if(timeDiff >= (EgConfigInfo.msecPerMin * 20)) {				    
					for(int i=0;i<3;i++) {
						try {
							EgMainAgent.mgrUpload.interrupt();
						}catch (Exception e) { };
						try {
							Thread.currentThread().sleep(2000);
						}catch (Exception e) { };
				    }
					try {
						EgMainAgent.mgrUpload.stop();
					}	
					catch (Exception e) { };
					
				    System.out.println("To restart MgrUpload at ... " + new Date());
			    	EgMainAgent.mgrUpload = new EgMgrUpload(EgMainAgent.me);
			    	System.out.println("After restart MgrUpload at ... " + new Date());					
				}	    	
		    }else {
		    	System.out.println("To start MgrUpload at ... " + new Date());
		    	EgMainAgent.mgrUpload = new EgMgrUpload(EgMainAgent.me);
		    	System.out.println("After start MgrUpload at ... " + new Date());
		    }    
		}
		try {
			Properties prop = new Properties();
			File file = new File(new StringBuffer().append(EgInstallInfo.getInstallDir()).append("/agent/config/eg_recover.ini").toString());
            if(file.exists() == false) {
            		file.createNewFile();            	
            }
            
            prop.setProperty("CurrentTime", new StringBuffer().append("").append(currentTime).toString());
			FileOutputStream out = new FileOutputStream(file);
	    	prop.store(out, null);
	    	out.close();
        }
		catch(Exception e) {
		    e.printStackTrace();
		}
    }
    
	/**
	 * Issues "net start" for the self-monitor service; a failure is printed and otherwise ignored.
	 */
	private void startRecovery() {
			System.out.println("Starting the recovery Process");
		try{
			EgUtilities.createInstance().getExecOutputLines("net start eGAgentmon");
		}
		catch(Exception e) {
			System.out.println("Failed to start eGurkha Agent self monitor!");
		}
	}

    /**
     * Never returns; each cycle does the work and then sleeps a full stamp period.
     */
    public void run() {
    	while(true) {
    		doWork();
    		sleepFor(stampPeriod);
    	}
    }
    
    public void doWork() {
    	if(isInit == false) return;
    	
        // Once in every stamp period, update the local time
        // saved in eg_recover.ini
        long currentTime = System.currentTimeMillis();
        // Addresses are compared at most once every ipCheckTimeout, and the check time advances
        // whether or not a change was found.
        if((currentTime - this.lastIpCheckTime) >= this.ipCheckTimeout) {
        	if(EgMainAgent.hasIPChangedToRestartAgent && hasIpChanged() == true) {
        		toRestart = true;
            	// Backdates the stamp by 15 minutes; for example, 1,000,000,000 ms is written as
            	// 999,100,000.
            	writeCurrentLocalTime((currentTime - (15 * EgConfigInfo.msecPerMin)));
            	logToErrorFile("WARN", "MainAgentHelper", "IP Addresses has been changed!. So restart the eGAgent" );
        	}
            lastIpCheckTime = System.currentTimeMillis();
        }
        
        if(EgMainAgent.isRunningWinpcap && EgMainAgent.winpCapRestart > 0) {
        	if((currentTime - EgMainAgent.agentStartTime) > EgMainAgent.winpCapRestart) {
        		toRestart = true;
            	writeCurrentLocalTime((currentTime - (15 * EgConfigInfo.msecPerMin)));
            	logToErrorFile("WARN", "MainAgentHelper", "WinPcap restart!. So restart the eGAgent" );
        	}
        }
        
        setJsMaxMemory();
        
        if(isJsMaxMem == true && EgMainAgent.isRestartAgent) {
        	toRestart = true;        	
        	writeCurrentLocalTime((currentTime - (15 * EgConfigInfo.msecPerMin)));
        	logToErrorFile("WARN", "MainAgentHelper", "eGAgent has reached maximum memory configured!. So restart the eGAgent" );        	
        }
        // A handle limit of -1 turns this check off; otherwise getJsMemory refreshes JsHandle
        // before the comparison.
        if(EgMainAgent.jsHandleCount != -1) {
        	getJsMemory();
        	if(JsHandle >= EgMainAgent.jsHandleCount) {
        		toRestart = true;         	
	        	writeCurrentLocalTime((currentTime - (15 * EgConfigInfo.msecPerMin)));
	        	JsHandle = 0;
	        	logToErrorFile("WARN", "MainAgentHelper", "eGAgent has reached the maximum handle count!. So restart the eGAgent" );        	
        	}
        }
        // The time is read again because the checks above can take seconds, since
        // writeCurrentLocalTime may sleep about six seconds.
        currentTime = System.currentTimeMillis();
		
        // prev_stamp starts at 0, so the first call always stamps. prev_stamp advances, and
        // recovery is started, even when the perfmon check fails or a restart is pending.
        if(currentTime - prev_stamp >= stampPeriod) {
        	if ( ( doPerfmonCheck == false ) || ( checkPerfmon() == true ) ) {
        		if(toRestart == false) {
	           		writeCurrentLocalTime(currentTime);
        		}
           	}

            prev_stamp = currentTime;
            if ( recoveryStarted == false ) {
            	startRecovery();
            	recoveryStarted = true;
            }
        }
             
    }
	/**
	 * Values "yes", "true", "y" and "t", in any case, mean on. While debug is on, it is switched
	 * off only when the ini says off; while it is off, the matching setter is called on every
	 * check. The lock covers only the ini read.
	 */
	public static void checkForDebugOnOff() {
		boolean debug = false;
		String tmpDebug = "";
		synchronized (debugSync) {
			Object debugIniObj = ((Object) (new IniFile(new StringBuffer().append(
					EgInstallInfo.getInstallDir()).append(
					"/agent/config/eg_output.ini").toString())));

			tmpDebug = ((IniFile)debugIniObj).getValue("OUTPUT", "Output");
		}

		if (tmpDebug != null && (tmpDebug.equalsIgnoreCase("yes") || tmpDebug.equalsIgnoreCase("true") || tmpDebug.equalsIgnoreCase("y") || tmpDebug.equalsIgnoreCase("t"))) {
			debug = true;
		}
		else {
			debug = false;		
		}

		if (currentDebug != false ) {
			if ( debug == false )
			setDebugOff();
		}
		else {
			if ( debug == true )
		    	setDebugOn();
			else
				setDebugOff();
		}

		return;
	}

	public static synchronized boolean setDebugOff() {
		currentDebug = false;
		return EgAgentLogController.setDebugOff();
	}

	public static synchronized boolean setDebugOn() {
		currentDebug = true;
		return EgAgentLogController.setDebugOn();
	}
	/**
	 * Each sleep slice is clamped between minimumSleep and maxSleep, and the remaining time is
	 * recomputed from the fixed end time. A zero or negative delay therefore returns at once, and
	 * a long delay is split into several slices.
	 */
	private void sleepFor ( long delayMsec ) {
    	// Called from one thread, so, not in sync block.
    	// Keeps sleeping until the end time is reached, even when interrupted.
    	long endTimeMsec = System.currentTimeMillis() + delayMsec;
    	long sleepTimeMsec = delayMsec;
    	long realSleepTimeMsec = 0;

    	while ( sleepTimeMsec > 0 ) {  // WhileStart
    		realSleepTimeMsec = sleepTimeMsec;
    		
    		if ( realSleepTimeMsec < EgAgentCommon.minimumSleep ) 
    			realSleepTimeMsec = EgAgentCommon.minimumSleep;
    		else if ( realSleepTimeMsec > EgAgentCommon.maxSleep )
    			realSleepTimeMsec = EgAgentCommon.maxSleep;
    		
    		try {
    			Thread.currentThread().sleep ( realSleepTimeMsec );
	            } 
    		catch ( InterruptedException e ) {
    		}
    		sleepTimeMsec = endTimeMsec - System.currentTimeMillis();
    	}// While end

    }
	
    /**
     * Appends one line, "date type module: message", to the agent error file; if the file cannot
     * be opened, the message is dropped after a note on stderr.
     */
    private void logToErrorFile(String type, String module, String log) {
    	
	    EgDateInfo currentDate = null;
	    String date = null;
	    EgConfigInfo   egAgentConfigInfo = null;
	    
	    currentDate = new EgDateInfo();
	    date = currentDate.egetDate(false);
	    
	    egAgentConfigInfo = new EgConfigInfo("agent");
	    PrintWriter log_out = null;
	    
	    try {
	        log_out = new PrintWriter(new FileWriter(EgConfigInfo.egAgentErrorFile, true));
	    } catch(Exception e) {
		System.err.println("Cannot open log file ");
		return;
	    }
	    	
	    log_out.println(new String((new StringBuffer().append(date).append(" ").append(type).append(" ").append(module)
				     .append(": ").append(log)).toString()));

	    log_out.close();
    }
    /**
     * Any non-empty os.arch other than "x86" counts as 64-bit; a missing value counts as 32-bit.
     */
    private boolean getAgentOsArch() {

		boolean is64bitArch = false;
		String arch = System.getProperty("os.arch");
		if ( (arch != null) && ( arch.length() > 0 ) ) {
			if ( (arch.trim()).equalsIgnoreCase("x86") ){
				is64bitArch = false;
			}
			else {
				is64bitArch = true;
			}
		}
		else {
			// Default
			is64bitArch = false;
		}
		return is64bitArch;
		}
    
	/**
	 * Reads the Working Set and Handle Count counters of the Process instance "js". The first is
	 * divided by 1024*1024, so 268435456 bytes gives 256.0, and the second is stored in JsHandle.
	 * A null or empty result returns 0 and leaves JsHandle unchanged.
	 */
	private double getJsMemory() {
		double workingSet = 0.00d;
		String tmpCounter = "Process";
		String counterNames[] = null;
		String noOfValues[] = null;
		
	
			counterNames = new String[2];
			counterNames[0] = "Working Set";
			counterNames[1] = "Handle Count";

			noOfValues = new String[1];
			noOfValues[0] = "js";
		
		EgJNIUtil jsPerfUtil = new EgJNIUtil();
		double[][] values = jsPerfUtil.getCounterValue(tmpCounter, noOfValues, counterNames);
		if(jsPerfUtil!=null)
			jsPerfUtil.stop();
		if(values == null || values.length == 0) {
			return workingSet;
		}
			workingSet = values[0][0]; 
			JsHandle = values[0][1];
			if(workingSet > 0) 
				workingSet =  workingSet/ (1024*1024); 
	
		return workingSet;
	}
    public void setJsMaxMemory() {
		// On the first call only, the heap limit is read from debugon.bat if agentout.log changed
		// in the last 10 minutes, and from debugoff.bat otherwise or when the log is missing.
		if(isFirstTime == true) {
			isFirstTime = false;
			is64BitAgent = true;
			if(is64BitAgent == false) return;

			long agentLogLastModifiedTime = 0;
			long currentTime = System.currentTimeMillis();
			File fAgentOutLog = null;
			String path = null;
			String agentOutLogFileName = "";
			path = new StringBuffer().append(EgInstallInfo.getInstallDir()).append("\\agent\\logs\\agentout.log").toString();

			if(path != null) {
				agentOutLogFileName = path.trim();
				fAgentOutLog = new File(new String(agentOutLogFileName));
				if(fAgentOutLog.exists() == true){
					agentLogLastModifiedTime =  fAgentOutLog.lastModified();
					if( (currentTime - agentLogLastModifiedTime) < (10 * EgConfigInfo.msecPerMin)) 
						xmxValue = getXmxValue(true);
					else
						xmxValue = getXmxValue(false);
				}
				else {
					xmxValue = getXmxValue(false);
				}
			}
			else {
				xmxValue = getXmxValue(false);
			}
		}
		if(is64BitAgent == true && EgMainAgent.isRestartAgent) {
			double memoryInUse = 0.00d;
			double configuredMemory = 0.00d;
			double configuredMemory1 = 0.00d;
			memoryInUse = getJsMemory();
			// The threshold is the heap limit plus agentRestartMemoryPct percent of it; for
			// example, 512 and 20 give 614.4 MB.
			configuredMemory1 = xmxValue + (xmxValue * EgMainAgent.agentRestartMemoryPct / 100.0);
			configuredMemory = configuredMemory1 ;
			if(memoryInUse > configuredMemory) {
				isJsMaxMem = true;
				logToErrorFile("WARN", "MainAgentHelper", "Configured Memory of js is " + configuredMemory + " Current Memory of js is " + memoryInUse );
			}
			else
				isJsMaxMem = false;
		}
		else {
			isJsMaxMem = false;
		}
	}
    
   /**
    * Reads the first line containing -xmx, compared case-insensitively, takes the text up to the
    * next space, and strips "-xmx" and the last character. For example, "-Xmx512m -cp" yields 512.
    * A missing or unreadable file, a flag at the end of its line, or a non-numeric value gives
    * 128.
    */
   private int getXmxValue(boolean debugOn) {
	   int xmxIntValue = 0;
	   BufferedReader fileRead = null;
	   String line, sData = null;
	   String path = null;
	   File batFile = null;
	   if(debugOn == true) {
		   path = new StringBuffer().append(EgInstallInfo.getInstallDir()).append("/lib/debugon.bat").toString();
	   }
	   else {
		   path = new StringBuffer().append(EgInstallInfo.getInstallDir()).append("/lib/debugoff.bat").toString();
	   }
	   sData = "128"; //Default
	   
		if(path != null) {
			try {
				batFile = new File(path);
				if(batFile.exists() == true && batFile.isFile() == true && batFile.canRead() == true) {
					fileRead = new BufferedReader(new FileReader(batFile));
					line  = "";
					while((line = fileRead.readLine()) != null) {
						line = line.toLowerCase();
		
						if(line.indexOf("-xmx") < 0) continue;
						
						String sTmp = line.substring(line.indexOf("-xmx"));
						if((sTmp.indexOf(" ")) > -1) {
							sTmp = sTmp.substring(0, sTmp.indexOf(" "));
							sTmp = sTmp.substring(4);
							sTmp = sTmp.trim();
							sTmp = sTmp.substring(0, sTmp.length() -1); // m is removed
							sData = sTmp;
						}
						else 
							sData = "128";
						
						break;
					}
					fileRead.close();
				}
				else 
					sData = "128";
			}
			catch(Exception e) {
				sData = "128";
			}
		}
		else 
			sData = "128";

	try {
		xmxIntValue = Integer.parseInt(sData.trim());
	}
	catch(Exception e) {
		xmxIntValue = 128;
	}
	return xmxIntValue;
   }
}
