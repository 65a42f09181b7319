/*
 * Collects five measures for each component of an application server by running its srvrmgr tool
 * with the "list comps" command and parsing the output. On Windows the tool runs directly from an
 * argument array; elsewhere a temporary shell script sets the library path, sources siebenv.sh and
 * runs srvrmgr, and is deleted after each run. Each output line holding the "*#" delimiter is
 * split into tokens: an alias, a run state, task counts and MTS process counts. The run state is
 * matched against localized words from EgLangInfo, and each recognized row is reported through
 * addNewMeasure under its alias.
 */
import com.eg.EgLangInfo;
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;

public class SiebelObjMgrTest extends GenericTest {

	/**
	 * Run state of the component being parsed: 0 for the unavailable word, 1 for online, 2 for
	 * running.
	 */
	private double run_State = -1.0;
	private double num_Max_task = -1.0;
	private double num_Run_task = -1.0;
	private double num_Max_MTS = -1.0;
	private double num_Actv_MTS = -1.0;
	private double usage_MTS = -1.0;
	private String path = null;
	private String host = null;
	private String entSvr = null;
	private String user = null;
	private String pwd = null;
	private String serverName = null;
	ArrayList tempAl = new ArrayList();
	boolean isWin = false;
	private boolean debug = false;
	/**
	 * Used here only for its egTokenizer, which splits output lines on the "*#" delimiter.
	 */
	private EgTestInfo testInfo = new EgTestInfo ("agent");

	/**
	 * Shared runner for both the srvrmgr call and the chmod of the script; getExecCmd sets its
	 * timeout before each run.
	 */
	EgUtilities egutil = EgUtilities.createInstance();

        /**
         * Reads every connection parameter once, so a changed parameter needs a new instance;
         * setMeasureCount(5) matches the five values added per component in computeMeasures.
         */
        public SiebelObjMgrTest(String[] args) {
		super(args);
		isDynamicInfoTest = true;
		setMeasureCount(5);
		path = getValueForParam("InstallDirectory");
                host = getValueForParam("GateWayServer");
                entSvr = getValueForParam("EnterpriseServer");
                user = getValueForParam("UserName");
                pwd = getValueForParam("Password");
                serverName = getValueForParam("SiebelServerName");

		String osName_Temp = System.getProperty("os.name");
                String osName = "";
                if (osName_Temp != null) {
                        osName = osName_Temp.trim().toLowerCase();
                }
		
		// Any hit sets isWin, which picks the srvrmgr.exe argument array over the shell script in
		// computeMeasures.
		if(osName.indexOf("win")>=0 || osName.indexOf("VISTA")>=0 || osName.indexOf("2008")>=0 || osName.indexOf("2012")>=0 || osName.indexOf(" 7")>=0 || osName.indexOf(" 8")>=0)
		{
			isWin = true;
			System.out.println ("SiebelObjTest : OS name is "+osName );
		}
		
		// Only "true" or "yes", in any case, turn on the debug printing used throughout.
		String debugVal = getValueForParam("debug");
		if ((debugVal != null) && (debugVal.equalsIgnoreCase("true") || debugVal.equalsIgnoreCase( "yes")))
		{
			debug = true;
		}

    	}
	/**
	 * Runs srvrmgr once and adds one measure row per component whose run state is recognized; any
	 * exception stops the parse of the remaining lines.
	 */
	public void computeMeasures(Hashtable params)
	{
		String[] cmd = null;
		String logCmd = "";
		int i = 0;

		try{
		
                if(isWin)
		{
			// an argument list, with no shell: the path, the servers, the user and the password are whole arguments
			cmd = new String[] { path + "\\bin\\srvrmgr.exe", "/g", host, "/e", entSvr, "/s", serverName, "/u", user, "/p", pwd, "/l", "ENU", "/k", "*#", "/c", "list comps SHOW CC_ALIAS,CP_DISP_RUN_STATE, CP_NUM_RUN_TASKS, CP_MAX_TASKS, CP_ACTV_MTS_PROCS, CP_MAX_MTS_PROCS" };
			// Copy of the command used only for debug output, with the password replaced by ***.
			logCmd = path + "\\bin\\srvrmgr.exe /g " +  host + " /e " + entSvr + " /s " + serverName + " /u " + user+ " /p ***" + " /l ENU  /k \"*#\" /c  " + "\"list comps SHOW CC_ALIAS,CP_DISP_RUN_STATE, CP_NUM_RUN_TASKS, CP_MAX_TASKS, CP_ACTV_MTS_PROCS, CP_MAX_MTS_PROCS\"";
		}
		else{

			// An existing script is reused as it stands; a new one is written only when none is
			// present.
			boolean created = createStatsScript();
			if (created) 	
				cmd = new String[] { "/opt/egurkha/tmp/"+reportingName+"_"+portNo+"_objmgr.sh" };
			else {
				// Used when the script could not be written; srvrmgr then runs without the library
				// path and siebenv.sh setup the script adds, and logCmd is filled only on this
				// branch.
				cmd = new String[] { path+"/bin/srvrmgr", "-g", host, "-e", entSvr, "-s", serverName, "-u", user, "-p", pwd, "-l", "ENU", "-k", "*#", "-c", "list comps SHOW CC_ALIAS,CP_DISP_RUN_STATE, CP_NUM_RUN_TASKS, CP_MAX_TASKS, CP_ACTV_MTS_PROCS, CP_MAX_MTS_PROCS" };
				logCmd = path+"/bin/srvrmgr -g " +  host + " -e " + entSvr + " -s " + serverName + " -u " + user + " -p *** -l ENU -k \"*#\" -c " + "\"list comps SHOW CC_ALIAS,CP_DISP_RUN_STATE, CP_NUM_RUN_TASKS, CP_MAX_TASKS, CP_ACTV_MTS_PROCS, CP_MAX_MTS_PROCS\"";
			}

		}
		if (debug) 
			System.out.println("SiebelObjMgrTest:command is "+ logCmd);
		
		ArrayList execOutList = getExecCmd(cmd);
		if (!isWin) {
			// The script holds the password in plain text, so it is removed after every run and
			// written again on the next poll.
			deleteScript();
		}	
		
		if (debug)
                        System.out.println("SiebelObjMgrTest: output is :"+ execOutList);

			String info	= "";
			String strToken = "";
			
			for (i = 0; i < execOutList.size(); i++)
			{
				String matchStr = (String)execOutList.get(i);

                           // Only lines with the delimiter are data rows; any other non-null line
                           // is printed as an error below.
                           if ((matchStr != null) && (matchStr.indexOf("*#") >= 0))
                           {
                                matchStr = matchStr.trim();
                                ArrayList outList = testInfo.egTokenizer(matchStr, "*#");
                                if (debug)
                                {
                                        System.out.println ("SiebelObjMgrTest: output line is :"+matchStr);
                                }
                                 int numofTokens = outList.size();
                                // A row needs six tokens (alias, state, running tasks, max tasks,
                                // active MTS, max MTS); shorter rows are logged and produce no
                                // measure.
                                if (numofTokens < 6)
                                {
					System.out.println("SiebelObjMgrTest: Insufficient number of tokens in the line :" + numofTokens);
                                        System.out.println ("SiebelObjMgrTest:line is :"+ matchStr);
                                }
                                else{
                                        info = (String)outList.get(0);
                                        if (info != null)
                                        {
                                                info = info.trim();
                                        }
                                if(debug)
					System.out.println("SiebelObjMgrTest: info is :"+ info);

                                strToken = (String)outList.get(1);
                                // A blank field is replaced by "-5.0" so the parse below still
                                // yields a number.
                                if ((strToken == null) || (strToken.trim().length() == 0))
                                        strToken = "-5.0";
                                // The state words are looked up per row, so the comparison follows
                                // the agent's language rather than fixed English words.
                                String langEntry = com.eg.EgLangInfo.getAgentCommandSearch ("SiebelObjMgr", "Running");
                                String langEntry_unavailable = com.eg.EgLangInfo.getAgentCommandSearch ("SiebelObjMgr", "Unavailable");
                                String langEntry_online = com.eg.EgLangInfo.getAgentCommandSearch ("SiebelObjMgr", "Online");
                    if(debug){
                                System.out.println ("SiebelObjMgrTest: langEntry_running " + langEntry);
			        System.out.println ("SiebelObjMgrTest: langEntry_unavailable " + langEntry_unavailable);
                                System.out.println ("SiebelObjMgrTest: langEntry_online " + langEntry_online); }
                                strToken = strToken.trim();
                                if(strToken.equalsIgnoreCase(langEntry_unavailable)){
                                        if(debug)
						System.out.println("SiebelObjMgrTest: inside  langEntry_unavailable ");
                                        run_State = 0.0;
                                }
                                else if(strToken.equalsIgnoreCase(langEntry_online)){
                                       	if(debug)
						System.out.println("SiebelObjMgrTest: inside langEntry_online ");
				
					run_State = 1.0;
	
	
                                }
                                else if(strToken.equalsIgnoreCase(langEntry)){
                        	        if(debug)
						System.out.println("SiebelObjMgrTest: Inside langEntry_running loop ");
                                        run_State = 2.0;
                                }
                                else
                                {
                                        if(debug)
						System.out.println("SiebelObjMgrTest: Not matching with any status");
					// Rows whose state matches none of the three words are skipped, so no measure
					// is added for that component.
					continue;
				}

                                strToken = (String)outList.get(2);
                                if ((strToken == null) || (strToken.trim().length() == 0))
                                        strToken = "-5.0";
                                if(debug)
					System.out.println("SiebelObjMgrTest: strToken for num_Run_task is :"+ strToken);
                                strToken = strToken.trim();
                                // Non-numeric text throws NumberFormatException, which the outer
                                // catch takes, ending the loop for all later rows too.
                                num_Run_task = Double.parseDouble(strToken);
				strToken = (String)outList.get(3);
                                if ((strToken == null) || (strToken.trim().length() == 0))
                                        strToken = "-5.0";
                                if(debug)
					System.out.println("SiebelObjMgrTest: strToken for num_Max_task is :"+ strToken);
                                strToken = strToken.trim();
                                num_Max_task = Double.parseDouble(strToken);
				 // Example: 20 running of 20 maximum gives 0, reported as 1.0; 5 running of 20
				 // gives 15, reported as 0.0.
				 num_Max_task = num_Max_task - num_Run_task;
                                // 1 when the component has reached its maximum task count, else 0
                                if(num_Max_task == 0.0)
                                        num_Max_task = 1.0;
                                else
                                        num_Max_task = 0.0;

                                strToken = (String)outList.get(4);
                                if ((strToken == null) || (strToken.trim().length() == 0))
                                       strToken = "-5.0";
                                strToken = strToken.trim();
                                if(debug)
					System.out.println("SiebelObjMgrTest: strToken for num_Actv_MTS  is :"+ strToken);
                                num_Actv_MTS = Double.parseDouble(strToken);
                                strToken = (String)outList.get(5);
                                if ((strToken == null) || (strToken.trim().length() == 0))
                                        strToken = "-5.0";
                                if(debug)
					System.out.println("SiebelObjMgrTest: strToken for num_Max_MTS  is :"+ strToken);
                                strToken = strToken.trim();
                                num_Max_MTS = Double.parseDouble(strToken);
                                // Example: 3 active of 4 maximum MTS processes gives 75.0; a
                                // maximum of 0 or less gives -5.0 instead of dividing.
                                usage_MTS = (num_Max_MTS > 0.0) ? (num_Actv_MTS /num_Max_MTS) * 100 : -5.0;
		
                           	ArrayList valList = new ArrayList();

				// Every negative value, including the -5.0 from blank fields, is reported as -5.0.
				if (run_State < 0.0)
					run_State = -5.0;
				if (run_State < 0.0)
					run_State = -5.0;
				if (num_Max_task < 0.0)
					num_Max_task = -5.0;
				if (num_Max_MTS < 0.0)
					num_Max_MTS = -5.0;
				if (num_Actv_MTS < 0.0)
					num_Actv_MTS = -5.0;
				if (usage_MTS < 0.0)
					usage_MTS = -5.0;
	
                                // The order here (run state, max-task flag, max MTS, active MTS,
                                // MTS usage) is the order of the five measures.
                                valList.add(new Double(run_State));
                                valList.add(new Double(num_Max_task));
                                valList.add(new Double(num_Max_MTS));
                                valList.add(new Double(num_Actv_MTS));
				valList.add(new Double(usage_MTS));

				if(debug){
					System.out.println ("SiebelObjMgrTest: Siebel Obj Mgr info:" + info + " Values :" + valList);
				}
                        
				// The trimmed alias from the first token is the key under which this row's values
				// are stored.
				addNewMeasure(info, valList);

				}
                           }
			   else if (matchStr != null) {
                           System.out.println (" Siebel tasks test error in string :" + matchStr);
                           }


			
			}

			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		
	}
	/**
	 * getExecOutputLines returns a list whose first element holds stdout lines and second holds
	 * stderr lines; fewer than two elements gives null.
	 */
	private ArrayList getExecCmd(String[] execCmd)
        {
                        egutil.setTimeout(120);
                        ArrayList outList = egutil.getExecOutputLines(execCmd);

                if (outList == null || outList.size() < 2)
                        return null;

                ArrayList stdOut = (ArrayList)outList.get(0);
                ArrayList stdErr = (ArrayList)outList.get(1);

                // Stderr is printed whenever the list exists, even when it is empty.
                if(stdErr != null)
                        System.out.println ("Error String is " + stdErr);

                if (stdOut != null)
                        return stdOut;
                else
                        return null;
        }
	// Delete the temporary script file
        private void deleteScript()
        {
                File file = null;
                try {
			// Same path as createStatsScript and computeMeasures build, from reportingName and
			// portNo.
			String scriptLoc = "/opt/egurkha/tmp/"+reportingName+"_"+portNo+"_objmgr.sh";
                        file = new File (scriptLoc);
                        if (file.exists())
                                file.delete();
                        file = null;
                }
                catch (Exception e) {
                        e.printStackTrace();
                        file = null;
                }
        }
	
	/**
	 * Returns true when the script already exists or was written, false when writing failed, which
	 * makes computeMeasures fall back to calling srvrmgr directly.
	 */
	private boolean createStatsScript()
	{
		String scriptLoc = "";
		File file = null;
		scriptLoc = "/opt/egurkha/tmp/"+reportingName+"_"+portNo+"_objmgr.sh";

		PrintWriter out = null;

		try{
			file = new File(scriptLoc);
			boolean fileExists = file.exists();
			if (fileExists) return true;

			try {
				file.createNewFile();
				// Read and write rights are first removed for everyone, then granted to the owner
				// only, before any text is written.
				file.setReadable(false, false);
				file.setWritable(false, false);
				file.setReadable(true, true);
				file.setWritable(true, true);
				out = new PrintWriter(new FileWriter("/opt/egurkha/tmp/"+reportingName+"_"+portNo+"_objmgr.sh"));
				out.println("#!/bin/sh");	

				String OS_Name = com.egurkha.util.EgUtilities.getOSName();
                        	// AIX looks up shared libraries through LIBPATH, other systems through
                        	// LD_LIBRARY_PATH; the install's lib directory is put ahead of the
                        	// inherited value.
                        	if (OS_Name.equalsIgnoreCase("AIX")) {
                                	out.println("LIBPATH=.:"+shellQuote(path)+"/lib:/opt/egurkha/lib:$LIBPATH");
                                	out.println("export LIBPATH");
                               		out.println(". "+shellQuote(path)+"/siebenv.sh");
                        	} else  {
                                	out.println("LD_LIBRARY_PATH=.:"+shellQuote(path)+"/lib:/opt/egurkha/lib:$LD_LIBRARY_PATH");
                                	out.println("export LD_LIBRARY_PATH");
                                	out.println(". "+shellQuote(path)+"/siebenv.sh");
                        	}
	


				// Each value is quoted so spaces or shell characters stay literal, and "*#" is in
				// double quotes so the shell does not expand it as a pattern.
				out.println(shellQuote(path)+"/bin/srvrmgr -g " +  shellQuote(host) + " -e " + shellQuote(entSvr) + " -s " + shellQuote(serverName) + " -u " + shellQuote(user) + " -p " + shellQuote(pwd) +" -l ENU -k \"*#\" -c " + "\"list comps SHOW CC_ALIAS,CP_DISP_RUN_STATE, CP_NUM_RUN_TASKS, CP_MAX_TASKS, CP_ACTV_MTS_PROCS, CP_MAX_MTS_PROCS\"");
				
				out.println("");
				out.close();
			
				// The script holds the password, so only the owner may read or change it
				String chmodScript = "chmod 700 "+scriptLoc;
                        	// chmod 700 also adds the execute bit, needed because computeMeasures
                        	// runs the script path as the command itself.
                        	ArrayList list = egutil.getExecOutputLines(chmodScript);
                        	if (list != null) {
                                	ArrayList err = (ArrayList)list.get(1);
	                                if ((err != null) && (err.size() > 0)) {
        	                                // Permission errors are logged, but the method still
        	                                // returns true and the script is run.
        	                                logToErrorFile("Error", "Siebel " + "_objmgr .temp File permission ", "Temp script File permission error " + err);
                	                }
                	        }
			}
			catch (Exception e) {
				// Returning false here makes computeMeasures build the direct srvrmgr command
				// instead.
				logToErrorFile("Error", "Siebel " + " _objmgr.temp File permission ", "Temp script File permission error " + e.toString());
				e.printStackTrace();
                	          	return false;
			}
			finally {
				// Closes the writer when an exception came before the close in the try block.
				try {
					if (out != null) 
                                		out.close();
				}
				catch (Exception e) {}
			}
			return true;
		}	
		catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}
	
	// Quote a value as a single literal word for /bin/sh
	private static String shellQuote(String value) {
		// Example: O'Brien becomes 'O'\''Brien'; a null value becomes the word null in quotes.
		String s = String.valueOf(value);
		return "'" + s.replace("'", "'\\''") + "'";
	}

	/**
	 * Runs a single poll from command-line parameters with an empty parameter table.
	 */
	public static void main(String[] args) {
		SiebelObjMgrTest taskTest = new SiebelObjMgrTest(args);
		Hashtable params = new Hashtable();
		taskTest.computeMeasures(params);
		
		 
	}

}
