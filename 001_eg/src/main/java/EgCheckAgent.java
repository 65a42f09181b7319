/*
 * Runs once per invocation as a recovery check for the monitoring agent. main resolves the
 * installation and config directories, kills stray agent processes on Solaris, and rotates the
 * SNMP trap log on Windows. It then reads CurrentTime from eg_recover.ini, and either restarts the
 * agent or resets its restart counter, applying pending jars named in eg_newtests.ini along the
 * way. Finally it may update nicknames and start an auto-upgrade download. The static os,
 * s_agentDir, s_optegurkha and s_errorlog fields are filled in main, and every instance method
 * builds its paths and OS branches from them, so they must be set first.
 */
import com.eg.EgUDConfigInfo;
import com.eg.IniFile;
import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;


/**
 * Recovery check for the eG agent.  It restarts the agent when eg_recover.ini
 * shows no activity for more than 15 minutes, applies pending upgrades and
 * rotates the SNMP trap log.
 */



public class EgCheckAgent
{
	/**
	 * Supplies the timestamp that logToErrorFile puts at the start of each line it writes.
	 */
	EgDateInfo 	dateInfo = new EgDateInfo();
	/**
	 * OS name taken from EgAgentTimer in main. restartAgent and updateJar branch on prefixes of it
	 * such as "Windows", "Win" and "Solaris", so it must be set before they are called.
	 */
	static String os;
	/**
	 * Sender name written into every error-log line.
	 */
	String ent = "EgCheckAgent";
	String errMessage;
    /**
     * Resolved once when the instance is built; empty when the lookup throws UnknownHostException.
     */
    private String localHost  = getHostName();
    /**
     * Logged instead of a restart once restartAgent's consecutive-restart limit is reached.
     */
    private String agentAlertMessage = "The eG agent on " +
			localHost + " has stopped running. " +
			"The eG agent recovery process failed to " +
			"restart the agent, in three attempts. " +
			" Please restart the eG agent manually. \n\n";
	/**
	 * Full path of eg_newtests.ini, set in main. It holds the UPGRADE Restart and Jars keys and
	 * the ADDEDFILES_IN_CP section used by the upgrade methods.
	 */
	private static String testUpdateAgtFile="";
	private boolean extractJars=false;
	/**
	 * Jar names parsed from UPGRADE Jars by checkForUpgrade. On Windows, updateJar narrows this
	 * list and then records it under ADDEDFILES_IN_CP.
	 */
	private ArrayList jars=null;
	/**
	 * Message logged after a restart. main sets it before calling restartAgent, and the start
	 * helpers overwrite it when the stop/start fails.
	 */
	private String s_agentRestartMessage = "";
	/**
	 * Config directory, ending in a separator; each ini path in this class is this value plus a
	 * file name.
	 */
	private static String s_agentDir = "";
	private static String s_optegurkha = "";
	private static String s_errorlog = "";
	/**
	 * Set when a third command-line argument equals "-da", ignoring case and surrounding spaces.
	 */
	public static boolean isDa = false;

	public static void main(String[] args)
	{

		BufferedReader br = null;

		// Installation directory passed on the command line
		if (args !=null && args.length >=2 && args[0].equalsIgnoreCase("-dir")) {
		    if(args.length ==3){
			if((args[2].trim()).equalsIgnoreCase("-da")){
			    isDa = true;
			}
		    }
		    s_optegurkha = args[1].trim();
		    s_agentDir = s_optegurkha + "\\agent" + "\\config" + "\\";
			s_errorlog = s_optegurkha + "\\agent" + "\\logs" + "\\error_log";
			EgInstallInfo.setInstallDir(s_optegurkha);
			EgUDConfigInfo u_config = new EgUDConfigInfo("agent");
		}
		else {
			EgUDConfigInfo u_config = new EgUDConfigInfo("agent");
			s_agentDir = EgUDConfigInfo.egAgentConfigDir;
			s_optegurkha = EgUDConfigInfo.optEgurkha;
			s_errorlog = s_optegurkha + "/agent/logs/error_log";
		}
    	try
        {
	    	// The timer is built only to read the OS name. Any exception here, including one from
	    	// the Solaris cleanup, is swallowed and the check continues.
	    	EgAgentTimer t = new EgAgentTimer(null,null,null);
            os = t.getOSName();
			t = null;

            if (os.equalsIgnoreCase("solaris"))
            {
				String cmd = "/opt/egurkha/bin/check_agent";
				ArrayList outputBuffer = new ArrayList();
				br = executeProgram(cmd);
				
				if (br != null) {
				try
    			{
					String line = "";
					while ((line = br.readLine()) !=null) {
					    outputBuffer.add(line);
					}
					br.close();
    			}
    			catch(Exception e)
    			{
					if (br != null) {
						try {
							br.close();
						} catch (Exception ignore) {}
					}
    			}
				}
				
				
				// At least two output lines are needed before anything is killed. A single line
				// leads to no kill at all.
				if (outputBuffer != null && outputBuffer.size() > 1) {
					for (int i=0;i<outputBuffer.size();i++) {
						String s = ((String)(outputBuffer.get(i))).trim();
						// Kill agent processes that are not adopted by the init process
						if (!s.startsWith("1 ")) {
							StringTokenizer st1 = new StringTokenizer(s);
							// For a line such as "842 1337 agent", the first token is skipped and
							// "kill -9 1337" is run.
							st1.nextToken();
							String pid = st1.nextToken();
		    				BufferedReader br1 = executeProgram("kill -9 "+pid);
		    				try
							{
		    					String junk = "";
		    					if (br1 != null) {
		    						// Reading until end of stream waits for each kill command to
		    						// finish before the next pid is handled.
		    						while ((junk = br1.readLine()) !=null) {}
		    						br1.close();
		    					}
							}
							catch(Exception e)
							{
								if (br1 != null) {
									try {
										br1.close();
									}
									catch(Exception ex) {}
								}
							}
						}
					}
				}
				outputBuffer = null;
            }
		}
		catch (Exception e) {
		}
		
		try
		{
			// Must be set before the instance methods below, which read and write the UPGRADE
			// section through this path.
			testUpdateAgtFile = s_agentDir + "eg_newtests.ini";

			EgCheckAgent t = new EgCheckAgent();

			// Trap-log rotation runs before the liveness check and does not depend on its outcome.
			t.checkSnmpLog();
		
			long lastFiletime=0;
			Properties egCounterProps = new Properties();
			File errorFile = new File(s_agentDir + "eg_recover.ini");
			FileInputStream egCounterIni=null;
			
			// A missing recovery file leaves lastFiletime at 0, so the age computed below is huge
			// and a restart follows.
			if(!errorFile.exists())
			{
				egCounterIni=null;
				lastFiletime=0;	
			}
			else
			{
				egCounterIni = new FileInputStream(errorFile);
           		egCounterProps.load(egCounterIni);
				String temp = egCounterProps.getProperty("CurrentTime");
				try { if(egCounterIni != null) egCounterIni.close(); } catch(Exception e) {}
				egCounterIni=null;
				br=null;
				try
				{
					lastFiletime=0;
					// A missing or non-numeric CurrentTime also leaves 0 and forces a restart,
					// after the error is logged.
					lastFiletime = Long.parseLong(temp);
				}
				catch(NumberFormatException ine)
				{
					t.logToErrorFile("ERROR",t.ent,"CurrentTime not found in the file");
				}
			}

			long currentTier = System.currentTimeMillis();
			// Age in whole minutes, truncated. A stamp 16.5 minutes old gives 16, which exceeds 15
			// and triggers a restart; 15.9 minutes gives 15, which does not.
			long diff = (currentTier - lastFiletime) / (60 * 1000); 

			try
			{
				if (diff > 15) {
					// The agent is definitely not running.  Must start it..
					t.s_agentRestartMessage = "eG Agent Restarted.";
					t.logToErrorFile("INFO", t.ent, "Agent was not running. So going to restart the agent.");

					// On Windows, updateJar stops and starts the service itself when it has jars
					// to apply, so restartAgent is called only when no upgrade is pending. On
					// other systems restartAgent is always called after the optional jar update.
					if (t.checkForUpgrade()) {
						t.updateJar();
					} else {
						if(os.startsWith("Windows")){
							t.restartAgent();  							
						}
					}
					if(!os.startsWith("Windows")){
						t.restartAgent();  
					}
				}
				else { 
					// Agent was running fine
					if (t.checkForUpgrade()) {
						t.s_agentRestartMessage = "Started the agent after upgrading it !!!";
						t.updateJar(); 
						if(!os.startsWith("Windows")){
							t.restartAgent();
						}
						update(t);
					} else {
						update(t);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();

			}
			// These steps run whatever the liveness branch did, because its exceptions are caught
			// and printed above.
			if (needToUpdateNick()) {
				// update the nickname...
				EgUpdateNick eun = new EgUpdateNick();
				eun.update();
				eun = null;
			}
			EgAgentAutoUpgrade aau = null;
			// Because || short-circuits, agentAutoUpgrade advances its stored counter only on runs
			// where needToUpgradeNow returns false.
			if (needToUpgradeNow() || agentAutoUpgrade()) {
				System.out.println("Going to call EgAgentAutoUpgrade");
				aau = new EgAgentAutoUpgrade();
				aau.downloadPackage();
				aau = null;
			} else {
				System.out.println("It is not time to check for upgrade yet");
			}
			t=null;
		}
		catch(Exception e)
		{
			e.printStackTrace();

		}
		return;
	}

	/**
	 * Resets AgentRestartCtr to 0 in eg_counter.ini. The whole property set is loaded, edited and
	 * stored, so the file's other keys are kept.
	 */
	private static void update(EgCheckAgent t) {
		Properties egCounterProps = loadEgCounterIniFile();
		egCounterProps.setProperty("AgentRestartCtr","0");
		storeEgCounterIniFile(egCounterProps);
	 egCounterProps = null;
     t = null;
	}

	/**
	 * Deletes old patch jars, runs the updateJar script when new ones are found, and on Windows
	 * records the applied jars in eg_newtests.ini. The Windows service is stopped before the
	 * script runs and restarted at the end.
	 */
	private void updateJar() {
		String agVer = EgInstallInfo.getAgentVersion();
		String name = "";
		// The dot-separated parts of the version are joined, so "6.2.1" becomes "621", or 621. An
		// unparsable result falls back to 300, which also passes the > 230 test below.
		StringTokenizer st = new StringTokenizer(agVer,".");
		while(st.hasMoreTokens()) {
		name += st.nextToken();
		}	
		int agentVersion = 0;
		try {
		agentVersion = Integer.parseInt(name);
		} catch(NumberFormatException nfe) {
		agentVersion = 300;
		}
		// For newer agent versions, delete the old patch jars and check
		// whether new jars are waiting to be applied
		boolean foundLib = true;
		boolean foundEg = true;
		boolean isWin = false;
		if (os.startsWith("Win")) isWin = true;
		if (agentVersion > 230) {
		String sep = System.getProperty("file.separator");
		String libDir = s_optegurkha + sep + "lib";
		// On Windows both the lib scan and the com\eg scan happen under lib\downloads. On other
		// systems both happen directly under s_optegurkha/lib.
		if (isWin) libDir = libDir + sep + "downloads";
		File f = new File(libDir);
		// Files accepted by filter mode 1 are deleted. Mode 2 is then listed, and an empty or
		// failed listing clears foundLib.
		File[] files = f.listFiles(new BootstrapClassFilter(1));
		if (files != null) {
			// Delete old patch jars...
			for (int k=0;k<files.length;k++) {
				files[k].delete();
			}
		}
		files = null;
		files = f.listFiles(new BootstrapClassFilter(2));
		if (files == null || files.length < 1) {
			// No jars are available!...   Just continue...
		    	foundLib = false;
		}
		String egDir;
		if (isWin) {
			egDir = libDir + sep + "com" + sep + "eg";
		} else {
			egDir = s_optegurkha + sep + "lib" + sep + "com" + sep + "eg";
		}
		f = new File(egDir);
		// The same delete-then-look pass is repeated for the com/eg directory, and it sets
		// foundEg.
		files = f.listFiles(new BootstrapClassFilter(1));
		if (files != null) {
			// Delete old patch jars...
			for (int k=0;k<files.length;k++) {
				files[k].delete();
			}
		}
		files = null;
		files = f.listFiles(new BootstrapClassFilter(2));
		if (files == null || files.length < 1) {
			// No jars are available!...   Just continue...
		        foundEg = false;
		}
		}
		// Only run updateJar when there is something to update
		if (foundLib || foundEg || (jars != null && jars.size() > 0)) {
		String cmd = "";
		if (isWin) {
		// The service is stopped before the script replaces jars it may be using.
		// startOnlyAgentOnWindows brings it back at the end of the method.
		stopOnlyAgentOnWindows();
		cmd = "cmd.exe /c " + replace(s_optegurkha,"/","\\")+"\\lib\\updateJar";
		isWin = true;
		}
		else { cmd = "/opt/egurkha/bin/updateJar"; }
		BufferedReader br = null;
		// The script runs only when jar files were found on disk. A list that comes only from the
		// ini just updates the ini bookkeeping below.
		if (foundLib || foundEg) {
		try {
		String junk = "";
		br = executeProgram(cmd);
		if (br != null) {
		// Draining the output to its end waits for the script before the ini is rewritten and the
		// service is restarted.
		while ((junk = br.readLine()) != null) {}
		br.close();
		br = null;
		}
		} catch (Exception e) {
		if (br != null) {
		try {
		br.close();
		} catch (Exception ee) {}
		}
		}
		}
		if (isWin) {
			// Keep only the jars that are not yet recorded as added to the classpath
		if (jars != null && jars.size() > 0) {
		IniFile ini = new IniFile(testUpdateAgtFile);
		String added[] = ini.getVariables("ADDEDFILES_IN_CP");
			if (added.length!=0) {
		ArrayList agentUpdateList = new ArrayList();
		for (int i=0;i<added.length;i++) {
		agentUpdateList.add(added[i]);
		}
		ArrayList updateList = new ArrayList();
		for (int i=0;i<jars.size();i++) {
		String agentUpgradeJar = (String)jars.get(i);
		if (!agentUpdateList.contains(agentUpgradeJar)) {
		System.out.println("The file not added in the CP is : "+agentUpgradeJar);
		updateList.add(agentUpgradeJar);
		}
		}
		jars = null;
		jars = updateList;
		System.out.println("Jars ARRAYLIST after change is "+jars);
		}

		}
		}
		}
		if (isWin) {
		// Clearing Restart and Jars stops the next run from seeing the same upgrade. Each
		// remaining jar is then recorded under ADDEDFILES_IN_CP, with itself as the value.
		IniFile ini = new IniFile(testUpdateAgtFile,true);
		ini.setValue("UPGRADE","Restart","false");    // Change the restart flag...
		ini.setValue("UPGRADE","Jars","");
		if (jars != null && jars.size() > 0) {
		for (int i=0;i<jars.size();i++) {
		String jar = (String)jars.get(i);
		ini.setValue("ADDEDFILES_IN_CP",jar,jar);
		}
		}
		ini.saveFile();

		ini = null;
		// Only the Windows path starts the agent here; on other systems main calls restartAgent
		// afterwards.
		startOnlyAgentOnWindows();
		}
	}

	/**
	 * Puts a classpath line for jar at the top of debugon.bat (ICCLASSPATH) and debugoff.bat
	 * (CLASSPATH) in directory osUd. Both files are renamed to *temp.bat, read into memory, and
	 * rewritten from the in-memory copy. On a read or write failure the temp files are renamed
	 * back and false is returned; otherwise the temp files are deleted.
	 */
	private boolean changeDebugFiles(String jar,String osUd){
		BufferedWriter dbgOn = null, dbgOff = null;
		BufferedReader onBR = null;
		FileWriter fwonFile=null, fwoffFile =null;
		FileReader frOnFile = null,  frOffFile = null;
		ArrayList onBuff = new ArrayList();
		ArrayList offBuff = new ArrayList();
		BufferedReader offBR =null;
		try {
		// 1. Make a backup 
		File onFile = new File(osUd+"\\debugon.bat");
		File offfile = new File(osUd+"\\debugoff.bat");
		boolean change1 = EgInstallInfo.fileRename(onFile,new File(osUd+"\\debugontemp.bat"));
		boolean change2 = EgInstallInfo.fileRename(offfile,new File(osUd+"\\debugofftemp.bat"));
		onFile=null; offfile = null;
		}
		catch (Exception ee) {
		System.out.println("Failed to rename the original files");
		return false;
		}
		// Prepend the jar to the classpath set in debugon.bat and debugoff.bat
		File fOn = new File(osUd+"\\debugontemp.bat");
		File fOff = new File(osUd+"\\debugofftemp.bat");
		try {
		// read debugontemp and debugofftemp
		frOnFile = new FileReader(fOn);
		onBR = new BufferedReader(frOnFile);
		if (onBR != null)
		{
        String egString = "";
		while ((egString = onBR.readLine()) != null) {
		onBuff.add(egString);
		}
		}
		onBR.close();
		onBR=null;
		}
		catch (Exception e) {
		try {
		onBR.close();
		onBR = null;
		} catch (Exception ignore) {}
		try {
		EgInstallInfo.fileRename(fOn,new File(osUd+"\\debugon.bat"));	
		EgInstallInfo.fileRename(fOff,new File(osUd+"\\debugoff.bat"));	
		} catch (Exception ignore) {}
		System.out.println("Failed to read the renamed file");
		return false;
		}
		try {
		frOffFile = new FileReader(fOff);
		offBR = new BufferedReader(frOffFile);
		if (offBR != null)
		{
        String egString = "";
		while ((egString = offBR.readLine()) != null) {
		offBuff.add(egString);
		}
		}
		offBR.close();
		offBR=null;
		}
		catch (Exception e) {
		try {
		offBR.close();
		offBR = null;
		} catch (Exception ignore) {}
		try {
		EgInstallInfo.fileRename(fOn,new File(osUd+"\\debugon.bat"));	
		EgInstallInfo.fileRename(fOff,new File(osUd+"\\debugoff.bat"));	
		} catch (Exception ignore) {}
		System.out.println("Failed to read the renamed file");
		return false;
		}
		fwonFile=null;
		fwoffFile =null;
		File realonFile = null,realoffFile=null;
		boolean modifyAdded = true;
		// The new line is written before the old contents, so the jar comes ahead of the existing
		// ICCLASSPATH entries.
		String str = "set ICCLASSPATH="+jar+";%ICCLASSPATH%";
		if (onBuff.contains(str)==false) {
		fwonFile=null;
		realonFile = null;
		try {
		realonFile = new File(osUd+"\\debugon.bat");
		fwonFile = new FileWriter(realonFile);
		dbgOn = new BufferedWriter(fwonFile);
		dbgOn.write(str);
		dbgOn.newLine();
		for (int i=0;i<onBuff.size();i++) {
		String newLine = (String)onBuff.get(i);
		dbgOn.write(newLine);
		dbgOn.newLine();
		}
		dbgOn.flush();
		dbgOn.close();
		dbgOn=null;
		}
		catch (Exception e) {	
		try {
		if (dbgOn != null) {
		dbgOn.close();
		dbgOn=null;
		}
		} catch (Exception eee) {}
		try {
		if (fwonFile != null) {
		fwonFile.close();
		fwonFile = null;
		}
		} catch (Exception eee) {}
		try {
		File fOntemp = new File(osUd+"\\debugontemp.bat");
		File fOfftemp = new File(osUd+"\\debugofftemp.bat");
		EgInstallInfo.fileRename(fOntemp,new File(osUd+"\\debugon.bat"));
		EgInstallInfo.fileRename(fOfftemp,new File(osUd+"\\debugoff.bat"));
		realonFile =null;
		realoffFile=null;
		} catch (Exception eee) {}
		return false;
		}
		}
		// Same step for debugoff.bat, using CLASSPATH instead of ICCLASSPATH.
		String str2 = "set CLASSPATH="+jar+";%CLASSPATH%";
		fwoffFile = null;
		if (offBuff.contains(str2)==false) {
		realoffFile=null;
		try {
		realoffFile = new File(osUd+"\\debugoff.bat");
		fwoffFile = new FileWriter(realoffFile);
		dbgOff=new BufferedWriter(fwoffFile);
		dbgOff.write(str2);
		dbgOff.newLine();
		for (int i=0;i<offBuff.size();i++) {
		String newLine = (String)offBuff.get(i);
		dbgOff.write(newLine);
		dbgOff.newLine();
		}
		dbgOff.flush();
		dbgOff.close();
		dbgOff=null;
		}
		catch (Exception e) { 
		try {
		if (dbgOff != null) {
		dbgOff.close();
		dbgOff=null;
		}
		} catch (Exception eee) {}
		try {
		if (fwoffFile != null) {
		fwoffFile.close();
		fwoffFile=null;
		}
		} catch (Exception eee) {}
		try {
		File fOntemp = new File(osUd+"\\debugontemp.bat");
		File fOfftemp = new File(osUd+"\\debugofftemp.bat");
		EgInstallInfo.fileRename(fOntemp,new File(osUd+"\\debugon.bat"));
		EgInstallInfo.fileRename(fOfftemp,new File(osUd+"\\debugoff.bat"));
		realonFile =null;
		realoffFile=null;
		}
		catch (Exception eee) {}
		return false;
		}
		}
		if (modifyAdded) {
    	dbgOn = null;
		dbgOff = null;
		realonFile=null;
		realoffFile=null;
		File fOntemp = new File(osUd+"\\debugontemp.bat");
		File fOfftemp = new File(osUd+"\\debugofftemp.bat");
		fOntemp.delete();
		fOfftemp.delete();
		}
		return modifyAdded;
	}

	/**
	 * Replaces each occurrence of oldString from left to right, resuming the search one character
	 * past the inserted text. Example for "/" to "\": "C:/eg/lib" becomes "C:\eg/lib" at index 2,
	 * then "C:\eg\lib" at index 5.
	 */
	private String replace(String str, String oldString, String newString) {
		int i=0;
		String s=str;
		while ((i=s.indexOf(oldString, i))>=0) {
		String t1=s.substring(0, i);
		String t2=s.substring(i+oldString.length());
		String t3=t1+newString;
		s=t3+t2;
		i=t3.length()+1;
		}
		return s;
	}
		
	/**
	 * Returns true only when UPGRADE Restart equals "true", ignoring case. In that case jars is
	 * filled from the comma-separated UPGRADE Jars value, so "a.jar,b.jar" gives [a.jar, b.jar].
	 * jars is reset to empty on every call. Any exception while reading prints its trace and
	 * returns false.
	 */
	private boolean checkForUpgrade() {	
		String restart = "false";
		IniFile ini = null;
		boolean finalRet = false;
		jars = new ArrayList();
		try {
		ini = new IniFile(testUpdateAgtFile);
		restart = ini.getValue("UPGRADE","Restart");
		if (restart.equalsIgnoreCase("true")) {
		finalRet = true;
		String jarList = ini.getValue("UPGRADE","Jars");
		if (jarList != null && jarList.length() != 0) {
		StringTokenizer st = new StringTokenizer(jarList,",");
		jars = new ArrayList();
		while (st.hasMoreTokens()) {
		String eachJar = st.nextToken();
		jars.add(eachJar);
		}
		}
		}
                System.out.println("JARS is ========= "+jars);
		ini=null;
		}
		catch (Exception e){ e.printStackTrace(); }
		return finalRet;
	}



	/**
	 * Restarts the agent for the current OS and adds one to AgentRestartCtr in eg_counter.ini; the
	 * counter is taken as 0 when it is absent or unreadable. update in main resets the counter to
	 * 0 whenever the agent is seen alive.
	 */
	public void restartAgent()
	{
		String priorityCtr = null;
		try
		{
		Properties egCounterProps = new Properties();
			FileInputStream egCounterIni = new FileInputStream(new File(s_agentDir + "eg_counter.ini"));
			egCounterProps.load(egCounterIni);
			priorityCtr = egCounterProps.getProperty("AgentRestartCtr");
			try { if(egCounterIni != null) egCounterIni.close(); } catch(Exception e) {}
			egCounterIni  = null;
		}
		catch (Exception e) {
			e.printStackTrace();
		}

        int  counter = 0;
        try
        {
			if(priorityCtr != null)
				counter = Integer.parseInt(priorityCtr);
		}
		catch (Exception prEx)
		{ counter = 0; }
		
		IniFile iniFile = new IniFile(s_agentDir + "eg_tests.ini");
		String ttMonOn = iniFile.getValue("AGENT_SETTINGS", "eGAgentMonConsecutiveRestart");
		iniFile = null;
		
		boolean egAgentMonOn = false;
		
		if (ttMonOn != null && 
			(ttMonOn.equalsIgnoreCase("Yes") || ttMonOn.equalsIgnoreCase("True")))
			{
				egAgentMonOn = true;
			}
		
        // With eGAgentMonConsecutiveRestart set to Yes or True, a counter of 4 or more stops
        // further restarts. For example, a counter of 4 logs the alert, stores 5 and returns
        // without starting anything. Without the setting, restarts continue at any count.
        if(egAgentMonOn && counter >= 4)
        {
			 logToErrorFile("ERROR", ent, agentAlertMessage);
			 counter++;
			 Properties egCounterProps = loadEgCounterIniFile();
			 egCounterProps.setProperty("AgentRestartCtr", ""+counter);
			 storeEgCounterIniFile(egCounterProps);
			 egCounterProps = null;		 
			 return;
		}

	
		// An OS name outside these prefixes gets no start attempt, yet the warning below is still
		// logged and the counter still rises.
		if (os.startsWith("Windows"))
		{
            startAgentOnWindows();
		}
		else if (os.startsWith("Solaris") ||
                 os.startsWith("Linux") ||
                 os.startsWith("HPUX")  ||
                 os.startsWith("AIX")
		         )
		{
            startAgentOnUnix();
		}
        logToErrorFile("WARN", ent, s_agentRestartMessage);
        counter++;
        Properties egCounterProps = loadEgCounterIniFile();
		egCounterProps.setProperty("AgentRestartCtr", ""+counter);
		storeEgCounterIniFile(egCounterProps);
        
        egCounterProps = null;
	}

	/*
	Returns true when the OS name looks like Windows Vista, 7, 8,
	2008, 2012 or 2016.
	*/
	private boolean checkOs() {
		// A non-blank result from WindowsOsHelper replaces os.name before the name is matched.
		String os = System.getProperty("os.name");
		if (os.toLowerCase().indexOf("win")>=0) {
			String s = new WindowsOsHelper().setOs();
			if (s!=null && s.trim().length()>0) {
				os = s.trim();
			}
		}
		os = os.toLowerCase();
		if(os.indexOf("vista")>0 || os.indexOf("2008")>0  || os.indexOf(" 7")>=0 || os.indexOf("7")>=0 ||os.indexOf("2012")>0 || os.indexOf(" 8")>0 || os.indexOf("2016")>0) {
			return true;
		} 
		return false;
	}

	/**
	 * Stops the Windows service with net stop and logs the outcome. It then kills the remote-agent
	 * and js processes listed by apppid, and finally runs KillAgentExecProcesses.bat. Each step
	 * runs even if an earlier one failed.
	 */
	private void stopOnlyAgentOnWindows()
	{
		BufferedReader br1=null;
		try
		{
			String cmd =   "cmd.exe /c net stop eGurkhaAgent";
			// The result is read as [stdout lines, stderr lines]. Fewer than two entries is logged
			// as a failure; empty stdout with stderr text logs the error text; non-empty stdout
			// counts as stopped.
			final ArrayList list = EgUtilities.createInstance().getExecOutputLines(cmd);
        	if(list==null || list.size()<2) {
            	logToErrorFile("ERROR",ent,"Failed to stop eG Agent!");
            }
            if(list!=null && list.size()==2) {
            	final ArrayList listOut = (ArrayList)list.get(0);
                if(listOut==null || listOut.size()<=0) { // Error in stopping eG AGent
                	final ArrayList listErr = (ArrayList)list.get(1);
                    if(listErr!=null && listErr.size()>0) {                    	    
                    	logToErrorFile("ERROR",ent,"eG Agent Failed to stop or it already stopped please check the log "+listErr.toString());
                    }
                }
                else { // eG Agenty is successfully stopped
                	logToErrorFile("INFO",ent,"eG Agent stopped successfully...");
                 }
            }
		}
		catch (Exception e) {
			if (br1 != null) {
				try {
					br1.close();
				}
				catch (Exception ee) {}
			}
			logToErrorFile("ERROR",ent,"Failed to stop eG Agent!");
			System.out.println("Failed to stop eG Agent!");
		}
		// Collect the pids of the remote agent and js processes
		ArrayList list = new ArrayList();
		try
		{
			String cmd ;
			// The vbs lister runs through cscript on the OS names that checkOs matches; the exe
			// lister is used elsewhere.
			if(!checkOs()) {
				cmd =   "cmd.exe /c " + EgInstallInfo.getInstallDir() + "\\bin\\apppid.exe";
			} else {
				cmd =   "cmd.exe /c cscript.exe " + EgInstallInfo.getInstallDir() + "\\lib\\apppid.vbs //Nologo";
			}
			br1 = executeProgram(cmd);

			String str = "";
			if (br1 != null) {
				while ((str = br1.readLine()) !=null) {
					// Matching is done on the lowercased line, so the checks find "EgRemote" or
					// "BIN\JS.EXE" whatever the case.
					String svals = str.toLowerCase();
					if (svals.indexOf("egremote")>= 0 ||
					    svals.indexOf("bin\\js.exe")>=0 ||
					    svals.indexOf("bin/js.exe")>=0 || 
					    svals.trim().startsWith("js#~#"))
					{
						// Example: "js#~#4120#~#c:\x\bin\js.exe" splits into three fields, and
						// 4120 is killed. Lines with fewer than three fields are skipped.
						ArrayList v2 = myTokenizer(svals,"#~#");
						if (v2 != null && v2.size() >= 3)
						   list.add((String)v2.get(1));
					}
				}
				br1.close();
			}
		}
		catch (Exception e) {
			if (br1 != null) {
				try {
					br1.close();
				}
				catch (Exception ee) {}
			}
		}
		if (list.size()>0) {
			for (int i=0;i<list.size();i++) {
				killProcess((String)list.get(i));
			}
		}

	try
		{
			 // Run last, after the service stop and the pid kills. Its failures are ignored.
			 String cmd = EgInstallInfo.getInstallDir()+"/bin/KillAgentExecProcesses.bat";
			 BufferedReader br2 = null;
			 try
    			{
			 		String egString = "";
					br2 = executeProgram("cmd.exe /c "+cmd);
					if (br2 != null) {
			 			while ((egString = br2.readLine()) != null) {
			 				
			 			}
			 			br2.close();
			 		}
    			}
				catch(Exception e)
	   			{
		   			if (br2 != null) {
						try {
					 		br2.close();
						}
	    	   			catch(Exception ee) {}
		   			}
	   			}
		}
		catch(Exception e)
	   	{
	    }
	}

	/**
	 * Splits on the literal delimiter, trimming each field and keeping empty ones. For example, "a
	 * #~##~# b" gives ["a", "", "b"]. Null or empty input gives an empty list, and input without
	 * the delimiter gives a single element.
	 */
	private static ArrayList myTokenizer(String strMainString, String strDelimiter){
		if (strMainString==null || strMainString.length()==0) return new ArrayList();
		ArrayList arr=new ArrayList();
		String strOrig=strMainString; String strSub=null;
		int prev=0; int curr=strOrig.indexOf(strDelimiter);
		while (curr>=0) {
			strSub=strOrig.substring(prev, curr).trim();
			arr.add(strSub);
			prev=curr+strDelimiter.length();
			curr=strOrig.indexOf(strDelimiter, prev);
		}
		strSub=strOrig.substring(prev).trim();
		arr.add(strSub);
		return arr;
	}


	
	private void killProcess(String pid) {
    	BufferedReader br1 = null;
    	try
    	{
			// The pid is appended straight after "-p", so pid 4120 becomes "-p4120". The output is
			// drained so the call waits for the kill to finish.
			String cmd =   "cmd.exe /c " + EgInstallInfo.getInstallDir() + "\\bin\\processkill.exe -p" + pid;
			br1 = executeProgram(cmd);
			String junk = "";
			if (br1 != null) {
				while ((junk=br1.readLine()) !=null) {
                }
				br1.close();
			}
		}
		catch (Exception e) {
			if (br1 != null) {
				try {
					br1.close();
				}
				catch (Exception ee) {}
			}
		}
	}

	/**
	 * Starts the Windows service and reads the [stdout, stderr] result the same way the stop does.
	 * On success it logs s_agentRestartMessage, which main set before updateJar ran.
	 */
	private void startOnlyAgentOnWindows() {
		try {
			String cmd =   "cmd.exe /c net start eGurkhaAgent";
			ArrayList list = EgUtilities.createInstance().getExecOutputLines(cmd);
			if(list==null || list.size()<2) {
				logToErrorFile("ERROR",ent,"Failed to start eG Agent...");
 			}
			if(list!=null && list.size()==2) {
				ArrayList listOut = (ArrayList)list.get(0);
				if(listOut==null || listOut.size()<=0) {
					// Failure to start eG Agent //
					ArrayList listErr = (ArrayList)list.get(1);
					if(listErr!=null && listErr.size()>0) {
						logToErrorFile("ERROR",ent,"eG Agent failed to start,Reason is "+listErr.toString());
					}
				} else {
					logToErrorFile("INFO",ent,s_agentRestartMessage);
				}
			}
		}
		catch (Exception ex) {
			logToErrorFile("ERROR", ent, "Failed to start eG Agent after upgrading the it. ");
		    System.out.println("Failed to restart eG Agent after upgrading it.");
		}
	}

	/**
	 * Performs the full stop first, including the child-process kills, and then starts the
	 * service. On an exception it replaces s_agentRestartMessage, which restartAgent then logs as
	 * a WARN.
	 */
	private void startAgentOnWindows() {
		BufferedReader br1=null;
		try {
		    stopOnlyAgentOnWindows();
			String cmd =   "cmd.exe /c net start eGurkhaAgent";
			ArrayList list = EgUtilities.createInstance().getExecOutputLines(cmd);
			if(list==null || list.size()<2) {
				logToErrorFile("ERROR",ent,"Failed to start eG Agent...");
			}
			if(list!=null && list.size()==2) {
				ArrayList listOut = (ArrayList)list.get(0);
				if(listOut==null || listOut.size()<=0) {
					ArrayList listErr = (ArrayList)list.get(1);
					if(listErr!=null && listErr.size()>0) {
						logToErrorFile("ERROR",ent,"eG Agent Failed to start,Reason is "+listErr.toString());
					}
				} else {
					logToErrorFile("INFO",ent,"eG Agent started successfully...");
				}
			}
		}
		catch (Exception e) {
			if (br1 != null) {
				try {
					br1.close();
				}
				catch (Exception ee) {}
			}
		    s_agentRestartMessage = "Failed to stop and restart eG Agent!";
		    System.out.println("Failed to stop and restart eG Agent!");
		}

	}

	/**
	 * Runs stop_agent and waits for its output to end, clears the pending-upgrade flags, and then
	 * starts the agent. nohup_eGagent is used when that file exists and is non-empty; otherwise
	 * start_agent is used.
	 */
	private void startAgentOnUnix() {
		String startCmd = EgInstallInfo.getInstallDir();
		BufferedReader br = null;
		try
			{
				String stopScript = s_optegurkha + "/bin/stop_agent";
				br = executeProgram(stopScript);
				if (br != null) {
					String  junk = "";
					while ((junk = br.readLine()) != null) {}
					br.close();
				}
				// Clearing Restart and Jars before the start means neither the restarted agent nor
				// the next check sees the upgrade as still pending.
				IniFile ini = new IniFile(testUpdateAgtFile,true);
				ini.setValue("UPGRADE","Restart","false");    // Change the restart flag...
				ini.setValue("UPGRADE","Jars","");
				ini.saveFile();
				ini = null;
				stopScript = s_optegurkha +"/bin/start_agent";
				String stopScript1 = s_optegurkha + "/bin/nohup_eGagent";
				File nohupFile = new File(stopScript1);
				if (nohupFile != null && nohupFile.exists() && nohupFile.length() > 0) {
				     br = executeProgram(stopScript1);	
				}
				else{
					br = executeProgram(stopScript);
				} 
				if (br != null) {
					String  junk = "";
				    while ((junk = br.readLine()) != null) {}
				    br.close();
				}
			}
			catch (Exception e)
			{
		        s_agentRestartMessage = "Failed to stop and restart eG Agent!";
		        System.out.println("Failed to stop and restart eG Agent!");
				if (br != null) {
					try {
			 			br.close();
					}
					catch (Exception ee) {}
				}
			}
	}

	/**
	 * Appends one line of the form "date type sender: message", such as "<date> WARN EgCheckAgent:
	 * ...", to s_errorlog. The file is opened and closed on every call. If it cannot be opened, a
	 * notice goes to stderr and the message is dropped.
	 */
	public void logToErrorFile(String messType, String senderName, String str)
	{
		String date = dateInfo.egetDate();
		PrintWriter pw ;
        try
        {
            pw = new PrintWriter (new FileWriter (s_errorlog, true));
        }
        catch (Exception e)
        {
            System.err.println ("Cannot open log file ");
            return ;
        }

		pw.println (new String (date+" "+messType+" "+senderName+": "+str ));
		pw.close();
	}

	private String getHostName()
	{
        try
        {
            StringTokenizer st1 = new StringTokenizer(InetAddress.getLocalHost().toString(),"/");
            return (new String(st1.nextToken()));
        }
        catch(UnknownHostException e){ return ""; }
	}


	/**
	 * Runtime.exec splits cmd on whitespace and starts it. The return is a reader on the child's
	 * stdout, or null if the process could not be started. stderr is never read; callers drain and
	 * close the reader to wait for the command.
	 */
	private static BufferedReader executeProgram(String cmd)
	{
        Process proc = null;
        Runtime runtime = Runtime.getRuntime();
        BufferedReader stdInputStream = null;

        try
        {
            proc = runtime.exec (cmd);
            if(proc == null)
            {
                return null;
            }
            stdInputStream = new BufferedReader (new InputStreamReader(proc.getInputStream()));

        }
        catch(Exception e)
        {
            return null;
        }
        return stdInputStream;
	}

	/**
	 * Spreads upgrade checks over a cycle of runs. UpgradeCounter rises by one per call and wraps
	 * to 0 once it exceeds the interval. StartUpgradeProcessAt is a random slot, chosen again when
	 * it is missing or larger than the interval. The method returns true when the counter lands on
	 * the slot.
	 */
	private static boolean agentAutoUpgrade() {
		int counter2ContactManager =0, startAt = 0;
		Properties counterProperties ;

		// 288 is used unless AutoUpgradeInterval is set in eg_autoupgrade.ini, or failing that in
		// eg_tests.ini; an unparsable value also gives 288.
		int upgradeInterval = 24 * 12;

		String installDir = EgInstallInfo.getInstallDir();
		if (!installDir.endsWith(System.getProperty("file.separator"))) {
			installDir = installDir+System.getProperty("file.separator");
		}
		String agtConfigDir = installDir + "agent" + System.getProperty("file.separator") + "config" + System.getProperty("file.separator");

		IniFile testsFile = new IniFile(agtConfigDir+"eg_tests.ini");
		IniFile autoUpgrdFile = new IniFile(agtConfigDir+"eg_autoupgrade.ini");
		String interval = autoUpgrdFile.getValue("AGENT_SETTINGS","AutoUpgradeInterval");
		if (interval == null || interval.equals("")) {
			interval = testsFile.getValue("AGENT_SETTINGS","AutoUpgradeInterval");
		}

		if (interval != null && !interval.equals("")) {
			try {
				upgradeInterval = Integer.parseInt(interval);
			}
			catch (NumberFormatException ne) {
				upgradeInterval = 24 * 12;
			}
		}

		counterProperties = loadEgCounterIniFile();
		String counter = counterProperties.getProperty("UpgradeCounter");
		String counterPosition=counterProperties.getProperty("StartUpgradeProcessAt");
		if (counterPosition == null || counterPosition.equals("") || Integer.parseInt(counterPosition) > upgradeInterval) {
			counterPosition = getCounterToContactManager();
			counterProperties.setProperty("StartUpgradeProcessAt",counterPosition);
		}

		if (counter != null && !counter.equals("")) {
			counter2ContactManager = Integer.parseInt(counter);
			counter2ContactManager++;
			// With interval 288 the counter runs 0..288 and 289 wraps to 0. A stored 99 with slot
			// 100 becomes 100 and returns true. On a first run, when no counter is stored, 0 is
			// kept and only slot 0 matches.
			if (counter2ContactManager > upgradeInterval) counter2ContactManager = 0;
		}
 
		startAt = Integer.parseInt(counterPosition);

		counterProperties.setProperty("UpgradeCounter",(new Integer(counter2ContactManager)).toString());
		// Both the new counter and any newly chosen slot are saved together here.
		storeEgCounterIniFile(counterProperties);
 		counterProperties = null;

		if (counter2ContactManager == startAt) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Creates eg_counter.ini when it is missing, so a first call returns empty properties. On an
	 * I/O error it returns whatever was loaded before the failure. An empty s_agentDir is first
	 * rebuilt from the install directory.
	 */
	public static Properties loadEgCounterIniFile() {
		if (s_agentDir == null || s_agentDir.equals("")) {
			s_agentDir = EgInstallInfo.getInstallDir()+System.getProperty("file.separator")+"agent"+System.getProperty("file.separator")+"config"+System.getProperty("file.separator");
		}
		FileInputStream egCounterIni =null;
		Properties egCounterProps = new Properties();
		try {
			File counterIniFile = new File(s_agentDir + "eg_counter.ini");
			if (!counterIniFile.exists()) {
				counterIniFile.createNewFile();
			}
			egCounterIni = new FileInputStream(counterIniFile);
			egCounterProps.load(egCounterIni);
			egCounterIni.close();
			egCounterIni = null;
		} catch (IOException e) {
			if (egCounterIni != null) {
				try {
					egCounterIni.close();
				} catch (Exception ignore) {}
				egCounterIni = null;
			}
		}
		return egCounterProps;
	}
	
	/**
	 * Overwrites eg_counter.ini with exactly the given properties, so callers load the current
	 * file and edit it instead of storing a fresh set. Failures are ignored.
	 */
	public static void storeEgCounterIniFile(Properties egCounterProps) {
		FileOutputStream egCounterIni=null;
		try {
			egCounterIni = new FileOutputStream(new File(s_agentDir + "eg_counter.ini"));
			egCounterProps.store(egCounterIni,null);
			egCounterIni.close();
			egCounterIni = null;
		} catch (Exception e) {
			if (egCounterIni != null) {
				try {
					egCounterIni.close();
				} 
				catch (Exception ignore) {}
				egCounterIni = null;
			}
		}
	}


	/**
	 * Picks a slot from 0 up to one less than the interval; for example, an interval of 288 gives
	 * 0..287. The interval is read from the same two ini files as agentAutoUpgrade.
	 */
	private static String getCounterToContactManager() {
		int counterToContactManager = 0;
		int upgradeInterval = 24 * 12;

		String installDir = EgInstallInfo.getInstallDir();
		if (!installDir.endsWith(System.getProperty("file.separator"))) {
			installDir = installDir+System.getProperty("file.separator");
		}
		String agtConfigDir = installDir + "agent"+System.getProperty("file.separator")+"config"+System.getProperty("file.separator");

		IniFile testsFile = new IniFile(agtConfigDir+"eg_tests.ini");
		IniFile autoUpgrdFile = new IniFile(agtConfigDir+"eg_autoupgrade.ini");
		String interval = autoUpgrdFile.getValue("AGENT_SETTINGS","AutoUpgradeInterval");
		if (interval == null || interval.equals("")) {
			interval = testsFile.getValue("AGENT_SETTINGS","AutoUpgradeInterval"); 
		}
			
		if (interval != null && !interval.equals("")) {
			upgradeInterval = Integer.parseInt(interval);
		}
		System.out.println("AutoUpgradeInterval is : "+upgradeInterval);
       
		Random random = new Random();
		counterToContactManager = random.nextInt(upgradeInterval);

		String counterPosition = (new Integer(counterToContactManager)).toString();
		System.out.println("Decided to start upgrade process at "+counterPosition);
      
		return (counterPosition);
	}

	

	private static boolean needToUpgradeNow() {
		Properties egCounterProps = loadEgCounterIniFile();
		String agtId = egCounterProps.getProperty("AgentID");
		
		String ipSep = ":";
		String ipv6Identifier = EgInstallInfo.ipV6Identifier;

		if (agtId == null) { return false; }
		
		agtId = agtId.toLowerCase();
		
		String temp2 = ipSep;
        ArrayList ips = new ArrayList();

		if (agtId.indexOf(ipv6Identifier) >= 0) {
		    temp2 = EgInstallInfo.ipV6Sep;
            agtId = agtId.substring(ipv6Identifier.length());
        }

		int pos = agtId.indexOf(temp2);
		while (pos > -1) {
			ips.add(agtId.substring(0, pos));
			agtId = agtId.substring(pos + 1);
			pos = agtId.indexOf(temp2);
		}
		ips.add(agtId);

		String installDir = EgInstallInfo.getInstallDir();
		if (!installDir.endsWith(System.getProperty("file.separator")) )installDir = installDir+System.getProperty("file.separator");
		String egIniFileAbsPath = installDir+"agent"+System.getProperty("file.separator")+"config"+System.getProperty("file.separator");

		IniFile egAutoUpgradeProps = new IniFile(egIniFileAbsPath+"eg_autoupgrade.ini");
		IniFile egCommonProps = new IniFile(egIniFileAbsPath+"eg_tests.ini");
		String upgradeNowIps[] ;
		// The UPGRADE_NOW section in eg_autoupgrade.ini takes precedence. eg_tests.ini is read
		// only when that section has no variables.
		upgradeNowIps = egAutoUpgradeProps.getVariables("UPGRADE_NOW");
		if (upgradeNowIps == null || upgradeNowIps.length <= 0) {
			upgradeNowIps = egCommonProps.getVariables("UPGRADE_NOW");
		}
		egAutoUpgradeProps = null;
		egCommonProps = null;
		egCounterProps = null;
		
		if (upgradeNowIps==null) return false; 
		for (int i = 0; i < upgradeNowIps.length; i++) {
			System.out.println(upgradeNowIps[i]);
			if (ips.contains(upgradeNowIps[i].toLowerCase())) {
				System.out.println("returning true");
				return true;
			}
		}
		System.out.println("returning false");
		return false;
	}

	/**
	 * True only when UpdateNicks in eg_tests.ini is "Yes" or "TRUE", ignoring case; a missing or
	 * empty value gives false.
	 */
	private static boolean needToUpdateNick() {
		String installDir = EgInstallInfo.getInstallDir();
		if (!installDir.endsWith(System.getProperty("file.separator")) )installDir = installDir+System.getProperty("file.separator");
		String egIniFileAbsPath = installDir+"agent"+System.getProperty("file.separator")+"config"+System.getProperty("file.separator");
		IniFile egCommonProps = new IniFile(egIniFileAbsPath+"eg_tests.ini");
		String temp = egCommonProps.getValue("AGENT_SETTINGS","UpdateNicks");
		if (temp != null && temp.length() > 0) {
			if (temp.equalsIgnoreCase("Yes") || temp.equalsIgnoreCase("TRUE")) return true;
			return false;
		}
		return false;
	}
	/**
	 * On Windows only, rotates the SNMP trap log once it grows past traploglength bytes, which
	 * defaults to 100000 and is written back when absent. It stops the trap receiver, shifts the
	 * numbered backups, moves the current log to ".1" and starts the receiver again.
	 */
	private void checkSnmpLog(){
	
		String errorStr = "";
		String os = System.getProperty("os.name");
		Properties egCounterProps = new Properties();
		if(!os.startsWith("Windows"))
			return;
		String traploglength = "100000";
		try{
			egCounterProps = loadEgCounterIniFile();
			traploglength = egCounterProps.getProperty("traploglength");
			if(traploglength == null) {
				egCounterProps.setProperty("traploglength","100000");
			   storeEgCounterIniFile(egCounterProps);
			   traploglength = egCounterProps.getProperty("traploglength");
			}
		}catch(Exception e123){
			traploglength = "100000";
			e123.printStackTrace();
		}
				
		
		BufferedReader br2 = null;
		try {
			File file = new File(EgConfigInfo.SNMPTRAPLOGPATH);
             // No stop, rotation or restart happens while the log is missing or within the limit.
             if(!file.exists() || file.length() <= Long.parseLong(traploglength)){
			    return;
		    }
			String cmd =   "cmd /c net stop eGTrapReceiver";
			br2 = executeProgram(cmd);
			String junk = "";
			if (br2 != null) {
				try{
			    	while ((junk=br2.readLine()) !=null) {}
			    	br2.close();
					br2 = null;
				}catch(Exception e){
					try {
					  if (br2 != null) 
					   br2.close();
					}catch(Exception ee) {}
				}
		    }
			try{  
				// Waits 10 seconds after the stop command's output ends before any file is
				// renamed.
				Thread.sleep(10000);
			}catch(Exception ee){}
			//backup the log and creating new one
		    try{
				int maxFilesAllowed = 0;
				String max_log_file_count = "3";
				max_log_file_count = egCounterProps.getProperty("SnmpTrap_log_max_files_count");		    
				
				// When absent, the backup count defaults to 3 and is saved. A blank or non-numeric
				// value is treated as 0.
				if(max_log_file_count== null) {
			        egCounterProps.setProperty("SnmpTrap_log_max_files_count","3");
			        storeEgCounterIniFile(egCounterProps);
					max_log_file_count = egCounterProps.getProperty("SnmpTrap_log_max_files_count");		    
                }

				if(max_log_file_count == null || max_log_file_count.trim().length() == 0){
 					max_log_file_count =  "0";
				}
				try{
					maxFilesAllowed = Integer.parseInt(max_log_file_count);
				}catch(NumberFormatException nfe){
					System.out.println("Invalid entry in eg_counter.ini file SNMPTRAP_LOG_MAX_FILES_COUNT Entry ... Continuing with Max file entry to 3");
					maxFilesAllowed = 0;
				}
				
				if(maxFilesAllowed == 0)
				   return;
				int maxFiles = maxFilesAllowed;
				int lastFileNumber = findLastFileNumber();
				int startNum = 0;
				 // Example with a maximum of 3 and existing .1 and .2: startNum is 2, so .2
				 // becomes .3 and .1 becomes .2, and then the live log becomes .1. When the
				 // highest backup number is already at or above the maximum, shifting starts from
				 // maximum minus one.
				 if(lastFileNumber < maxFilesAllowed) {
				    startNum = lastFileNumber; 
				 }
				 else{
					 startNum = maxFilesAllowed - 1;
				 }
				int i = 0;
				for(i = startNum ;i > 0 ;i--){
					EgInstallInfo.fileRename(EgInstallInfo.getInstallDir()+"/agent/snmptrapd/log/snmptrapd.log"+"."+(i),
						EgInstallInfo.getInstallDir()+"/agent/snmptrapd/log/snmptrapd.log"+"."+(i+1));	
				 }
				 if(i == 0){
					EgInstallInfo.fileRename(EgInstallInfo.getInstallDir()+"/agent/snmptrapd/log/snmptrapd.log",
							EgInstallInfo.getInstallDir()+"/agent/snmptrapd/log/snmptrapd.log"+".1");	
				 }
				 if(file.exists())
                    file.delete();
			}catch(Exception e){}//do nothing try to start the handler anyway
		
			cmd = "cmd.exe /c net start eGTrapReceiver";
			br2 = executeProgram(cmd);
				if (br2 != null) {
					try{
						junk = "";
						while ((junk=br2.readLine()) !=null) {}
			    		br2.close();
						br2 = null;
					}catch(Exception e){
						try {
							if (br2 != null) 
						  	 br2.close();
						}catch(Exception ee) {}
					}
			    }
		}catch (Exception e2) {
			e2.printStackTrace();
			try {
			  if (br2 != null) 
			   br2.close();
			}catch(Exception ee) {}
			System.out.println("Failed to stop and restart SNMP TRAP RECEIVER!");
		}
	}
	/**
	 * Returns the largest numeric extension among plain files in snmptrapd/log whose names contain
	 * "snmptrapd.log"; for example, .1 and .4 give 4. The live log's "log" extension does not
	 * parse and is skipped. The result is 0 when there are no backups or the directory is missing.
	 */
	private int findLastFileNumber(){
	
		int max = 0;
		int count=0;
		String file_ext = "";
		try{
			File fileProcess = new File(EgInstallInfo.getInstallDir()+"/agent/snmptrapd/log");
			if(fileProcess==null)
				return 0;
			if(!fileProcess.exists())
				return 0;

			File[] fileList  = fileProcess.listFiles();
			if(fileList==null || fileList.length<=0)
				return 0;
			int len = fileList.length;
			for(int i=0; i< len; i++){
			  if(!fileList[i].isDirectory()){
			     String fileName = fileList[i].getName();
			     if(fileName.indexOf("snmptrapd.log") != -1 && fileName.lastIndexOf(".") >= 0){
				   file_ext = fileName.substring(fileName.lastIndexOf(".")+1);
			       int temp = 0;
				   try{
                      temp = Integer.parseInt(file_ext);
                   }catch(Exception e){
				      fileList[i] = null;
                      continue;
                   }		 
					if(max < temp){
						max = temp;	
					}
					fileList[i] = null;
				}
			  }
      		}
		}catch(Exception e4){
			e4.printStackTrace();
		}
		return max;
  }
}
