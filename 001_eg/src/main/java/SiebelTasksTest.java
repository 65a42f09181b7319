/*
 * Runs the Siebel server manager's list tasks command, then reports how many tasks per component
 * alias are running and how many have completed. On Windows, srvrmgr is started directly with an
 * argument list. Elsewhere, createStatsScript writes a shell script, getExecCmd runs it, and
 * deleteScript removes it, in that order. Output lines split on "*#" are grouped by their first
 * column. Each row is then classified by comparing its state with localized words from EgLangInfo.
 * Each alias gets two measures through addNewMeasure, and per-task detail strings go into three
 * public hashtables that every computeMeasures call replaces.
 */
import com.eg.EgLangInfo;
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class SiebelTasksTest extends GenericTest {
 private String path = null;
 
    private String host = null;
   
    private String entSvr = null;
    
       
    private String user = null;
    private String pwd = null;
    /**
     * Keyed by alias; each value is a list of detail strings built from fieldSep-joined task
     * columns.
     */
    public Hashtable ht_RunningTasks;
    public Hashtable ht_CompletedTasks;
    public Hashtable ht_CompletedErrorTasks;
     boolean isWin = false;
    boolean debug = false;
    private String serverName = null;
    /**
     * Used only for its egTokenizer, which splits each output line on the "*#" delimiter.
     */
    private EgTestInfo testInfo = new EgTestInfo("agent");

    /**
     * Localized run-state words, reloaded at the start of every computeMeasures call and compared
     * case-insensitively with each row's state column.
     */
    private String langEntry_completed = "";
    private String langEntry_completederror = "";
    private String langEntry_isrunning = "";
    private String langEntry_running = "";

    EgUtilities egutil = EgUtilities.createInstance();
   
	
  public SiebelTasksTest(String[] args)
  {
    super(args);

    // Two measures per alias, in this order: running tasks, then completed tasks.
    setMeasureCount(2); // 2 measures

    path = getValueForParam("InstallDirectory");
    host = getValueForParam("GateWayServer");
    entSvr = getValueForParam("EnterpriseServer");
    user = getValueForParam("UserName");
    pwd = getValueForParam("Password");
     serverName = getValueForParam("SiebelServerName");    
    	
    String temp = getValueForParam("debug");
    // Either "true" or "yes" in any case turns on verbose console tracing.
    if (temp != null && (temp.equalsIgnoreCase("true") || temp.equalsIgnoreCase("yes")))
    	debug = true;
    
    
    // The OS name is trimmed and lowercased before the substring checks, so a missing property
    // becomes an empty string and leaves isWin false.
    String OSName = System.getProperty("os.name");
    if (OSName != null)
      OSName = OSName.trim().toLowerCase();
    else
      OSName = "";
    if ((OSName.indexOf("win") >= 0) ||  (OSName.indexOf("VISTA")>=0)||
          (OSName.indexOf("2008")>=0) || (OSName.indexOf("2012")>=0)||  (OSName.indexOf(" 7")>=0)||  (OSName.indexOf(" 8")>=0)) {
      this.isWin = true;
    }
  }

  public void computeMeasures(Hashtable params)
  {
    try
    {
   	       
    
      langEntry_completed = EgLangInfo.getAgentCommandSearch("SiebelTasks", "Completed");
      langEntry_completederror = EgLangInfo.getAgentCommandSearch("SiebelTasks", "CompletedWithError");
      langEntry_isrunning = EgLangInfo.getAgentCommandSearch("SiebelTasks", "IsRunning");
      langEntry_running  = EgLangInfo.getAgentCommandSearch("SiebelTasks", "Running");
      
      Runtime rt = null;
      Process proc = null;
     String cmd1 = "";
     String[] cmd = null;
     int currCount = 0;

      if (this.isWin) {
        // an argument list, with no shell: the path, the servers, the user and the password are whole arguments
        cmd = new String[] { this.path + "\\bin\\srvrmgr.exe", "/g", this.host, "/e", this.entSvr, "/u", this.user, "/p", this.pwd, "/l", "ENU", "/K", "*#", "/c", "list tasks show CC_ALIAS,TK_DISP_RUNSTATE,CC_RUNMODE, TK_START_TIME, TK_END_TIME, TK_TASKID" };
        // This string is only printed when debug is on; it masks the password as *** and is never
        // executed.
        cmd1 = this.path + "\\bin\\srvrmgr.exe /g " + this.host + " /e " + this.entSvr + " /u " + this.user + " /p *** /l ENU /K \"*#\" /c \"list tasks show CC_ALIAS,TK_DISP_RUNSTATE,CC_RUNMODE, TK_START_TIME, TK_END_TIME, TK_TASKID\"";
          
      }//close the isWin if condition
      else
      {
    	  // If the script cannot be written, the else branch runs srvrmgr directly. Only the
    	  // script form passes -s with the server name, and only it sources siebenv.sh first.
    	  boolean status = createStatsScript();
          if(status == true)
          {
           // The script takes no arguments because it holds the credentials itself.
           cmd = new String[] { "/opt/egurkha/tmp/" + reportingName +"_"+  portNo+"_tasks.sh" };
          }
          else {
        	  cmd = new String[] { this.path + "/bin/srvrmgr", "-g", this.host, "-e", this.entSvr, "-u", this.user, "-p", this.pwd, "-l", "ENU", "-K", "*#", "-c", "list tasks show CC_ALIAS,TK_DISP_RUNSTATE,CC_RUNMODE, TK_START_TIME, TK_END_TIME, TK_TASKID" };
              cmd1 = this.path + "/bin/srvrmgr" + " -g " + this.host + " -e " + this.entSvr + " -u " + this.user + " -p *** -l ENU -K \"*#\" -c \"list tasks show CC_ALIAS,TK_DISP_RUNSTATE,CC_RUNMODE, TK_START_TIME, TK_END_TIME, TK_TASKID\"";
    	  }
    	  

      }
      
      // Recreated before the command runs, so the tables only ever hold rows from the latest run.
      ht_RunningTasks = new Hashtable();
      ht_CompletedTasks = new Hashtable();
      ht_CompletedErrorTasks = new Hashtable();
      
       ArrayList outputArray = getExecCmd(cmd);
      // Removing the script after each run makes the next call rewrite it from the current
      // parameters, because createStatsScript reuses an existing file.
      if (!this.isWin) deleteScript();
      if (debug)
      System.out.println("SiebelTasksTest  cmd1 is  " + cmd1 + " output is " + outputArray);

      ArrayList columns = new ArrayList();
      Hashtable resultsTable = new Hashtable();
      int index = 0;

      if (outputArray.size() < 31)
        logToErrorFile("SiebelTasksTest","ERROR","Unable to get Details " + outputArray);

      ArrayList values = new ArrayList();
      int uniqueLines = 0;
      for (int i = 0; i < outputArray.size(); i++)
      {
        String mString =(String)outputArray.get(i);
        // Lines without the "*#" delimiter, such as banners, headers and prompts, are echoed and
        // skipped.
        if ((mString == null) || (mString.indexOf("*#") < 0)) {
          if (mString != null) { System.out.println(" Siebel tasks test error in string :" + mString);
          }
        }
        else
        {
          mString = mString.trim();
          if (debug)
            System.out.println("SiebelTasksTest: line number  " + i + " is " + mString);

          // Token positions follow the show clause: 0 alias, 1 display run state, 2 run mode, 3
          // start time, 4 end time, 5 task id.
          ArrayList tp_tokens = this.testInfo.egTokenizer(mString, "*#");

          int tokenscount = tp_tokens.size();
          // Rows with fewer than six columns are dropped, which keeps the fixed get(0..5) indexes
          // below within range.
          if (tokenscount < 6) {
            System.out.println("SiebelTasksTest: Number of tokens less than 6.. actual tokens " + tokenscount);
          }
          else
          {
          
            this.info = (String)tp_tokens.get(0);
            // The untrimmed alias becomes the grouping key, and blank aliases are skipped. For
            // example, two rows with alias "CompA" end up in one list under "CompA".
            if ((this.info != null) && (this.info.trim().length() != 0))
            {
              if (debug) {
                System.out.println("SiebelTasksTest: Info is " + this.info);
              }
              if (resultsTable.containsKey(this.info))
              {
                
                ArrayList results = (ArrayList)resultsTable.get(this.info);
             
                results.add(tp_tokens);
                resultsTable.put(this.info, results);

              }
              else
              {
          
                ArrayList results = new ArrayList();

                results.add(tp_tokens);
                resultsTable.put(this.info, results);
              }
            }
          }
          
        }
      }
     

      // If nothing parsed, the method returns before any addNewMeasure call, so no alias is
      // reported for this run.
      if ((resultsTable == null) || (resultsTable.size() == 0)) {
        System.out.println("SiebelTasksTest: compsMap is null ");
        return;
      }
      Enumeration enumer = resultsTable.keys();
      ArrayList measureList = new ArrayList();
      ArrayList heartbeat = new ArrayList();

      String mString = "";

      ArrayList RunningObjList = new ArrayList();

      ArrayList CompletedObjList = new ArrayList();

      ArrayList CompletedErrorObjList = new ArrayList();

      ArrayList obj = new ArrayList();

      while (enumer.hasMoreElements())
      {
        // The inherited info field carries the current alias into the per-task tables and
        // addNewMeasure.
        this.info = ((String)enumer.nextElement());
        ArrayList values_temp = (ArrayList)resultsTable.get(this.info);
        if ((values_temp == null) || (values_temp.size() == 0)) {
          System.out.println("SiebelTasksTest: arr_tmp is empty or null for info :" + this.info);
          continue;
        }
        ArrayList vec_temp = new ArrayList();
        ArrayList  completedvec_temp = new ArrayList();
      
        ArrayList errorvec_temp = new ArrayList();
               
        int completedValues = 0;

        int errorValues = 0;

        int runningValues = 0;
       
        String dashStr = "-";
        int Getlist = values_temp.size();
        if (debug)  System.out.println("SiebelTasksTest: Size of the measures for info " + this.info + " is  " + Getlist);
         
        for (int j = 0; j < Getlist; j++) {
          ArrayList x = (ArrayList)values_temp.get(j);
          if ((x == null) || (x.size() == 0)) {
            System.out.println("mstring is empty");
            continue;
          }
          String Alias = (String)x.get(0);
          String State = (String)x.get(1);
          // Rows with a blank state count toward nothing, and they add no detail string.
          if (State != null && State.trim().length() != 0)
          {
            State= State.trim();
          
             String CC_RUNMODE = (String)x.get(2);
            // Blank optional columns are replaced with "-", so every detail string keeps the same
            // number of fields.
            if( CC_RUNMODE == null || CC_RUNMODE.trim().length() ==0)
            	CC_RUNMODE = dashStr;
            String TK_START_TIME = (String)x.get(3);
            if(TK_START_TIME  == null || TK_START_TIME.trim().length() ==0)
            	TK_START_TIME = dashStr;
            String TK_END_TIME = (String)x.get(4);
            if(TK_END_TIME  == null || TK_END_TIME.trim().length() ==0)
            	TK_END_TIME = dashStr;
            String TK_TASKID = (String)x.get(5);
            if(TK_TASKID  == null || TK_TASKID.trim().length() ==0)
            	TK_TASKID = dashStr;
            if (debug)
            	{
              System.out.println("SiebelTasksTest: State is " + State); 
              System.out.println("SiebelTasksTest: langEntry_completed eqivalent is " + langEntry_completed); 
              System.out.println("SiebelTasksTest: langEntry_isrunning eqivalent is " + langEntry_isrunning); 
              System.out.println("SiebelTasksTest: langEntry_completederror eqivalent is " + langEntry_completederror); 
          	}
            // The three state checks are independent ifs rather than else-ifs. A row is counted in
            // every category whose localized word matches its state.
            if (State.equalsIgnoreCase(langEntry_completed) )
            { 
            	if (debug) System.out.println("SiebelTasksTest: this info " + this.info + " is langEntry_completed  " +  langEntry_completed);
                        completedValues++;
                        // Completed and completed-with-error details carry six fields: task id,
                        // alias, state, run mode, start time and end time.
                        completedvec_temp.add(TK_TASKID +  EgTest_DD.fieldSep    + Alias +  EgTest_DD.fieldSep + State +   EgTest_DD.fieldSep + CC_RUNMODE +  EgTest_DD.fieldSep   + TK_START_TIME +  EgTest_DD.fieldSep +TK_END_TIME);
            } //close if loop of State.equalsIgnoreCase(langEntry_completed)
	      
            if (State.equalsIgnoreCase(langEntry_completederror)  )
            { 
      
            	if (debug) System.out.println("SiebelTasksTest: this info " + this.info + " is langEntry_completederror  " +  langEntry_completederror);
                        errorValues++;
                        errorvec_temp.add(TK_TASKID +  EgTest_DD.fieldSep    + Alias +  EgTest_DD.fieldSep + State +   EgTest_DD.fieldSep + CC_RUNMODE +  EgTest_DD.fieldSep   + TK_START_TIME +  EgTest_DD.fieldSep +TK_END_TIME);
            } //close if loop of State.equalsIgnoreCase(langEntry_completederror)
            
            // A task counts as running if its state matches either the IsRunning word or the
            // Running word.
            if (State.equalsIgnoreCase(langEntry_isrunning) || State.equalsIgnoreCase(langEntry_running))
            { 
            	
            	if (debug) System.out.println("SiebelTasksTest: this info " + this.info + " is langEntry_isrunning  " +  langEntry_isrunning);
        
                        runningValues++;
                        // Running details stop at the start time, giving five fields.
                        vec_temp.add(TK_TASKID +  EgTest_DD.fieldSep    + Alias +  EgTest_DD.fieldSep + State +   EgTest_DD.fieldSep + CC_RUNMODE +  EgTest_DD.fieldSep   + TK_START_TIME);
                      
           } //close if loop of State.equalsIgnoreCase(langEntry_isrunning)
            							  

          }//End of If Statement State is not NULL
          } // close for loop of getlist

        // Add Running Collective tasks to Hashtable
    ht_RunningTasks.put(this.info, vec_temp);
    // Each alias gets exactly one entry per table, even when its list is empty.
    ht_CompletedTasks.put(this.info, completedvec_temp);
    ht_CompletedErrorTasks.put(this.info, errorvec_temp);
    
    ArrayList  mlist = new ArrayList();
    // For example, rows for one alias with states Running, Completed and Completed give mlist
    // [1.0, 2.0]. The error count is only stored in ht_CompletedErrorTasks and printed, and it is
    // not sent as a measure.
    mlist.add(new Double(runningValues));
    mlist.add(new Double(completedValues));
    
    if (debug) {
    	System.out.println("SiebelTasksTest: Info: " + this.info + " MeasureList: " + mlist);
    System.out.println("SiebelTasksTest: Info: " + this.info + " Compelted with error: " + errorValues);
    }
        addNewMeasure(this.info, mlist);
        mlist = null;
      }// End of While Loop
      
    
      
    }//close the try
    
    catch (Exception e) {
      e.printStackTrace(); 
    }//close the catch
    
   }//close the computemeasures
  
  /**
   * Returns the standard-output lines, which are element 0 of the utility's result; element 1
   * holds error lines, as createStatsScript reads them. It returns null if the result has fewer
   * than two elements or no output list.
   */
  private ArrayList getExecCmd(String[] cmd)
  {
	  ArrayList earr = new ArrayList();
	   // The timeout is set on the shared EgUtilities instance before each run.
	   this.egutil.setTimeout(120);
	   ArrayList outputArrayList = this.egutil.getExecOutputLines(cmd);
	    if ((outputArrayList == null) || (outputArrayList.size() < 2)) return null;

	    ArrayList output = (ArrayList)outputArrayList.get(0);
	    if (output == null) return null;
	 
	    return output;
	  
	  
  }
  
	  
	  
  private  void deleteScript()  {
			 
		   
		      File filename = null;

		     
		      try
		      {
		           // The path must match the one built in createStatsScript and computeMeasures:
		           // the inherited reportingName and portNo make the name distinct for each test
		           // instance.
		           filename = new File("/opt/egurkha/tmp/" + reportingName +"_"+  portNo +"_tasks.sh" );

		                   if (filename.exists()) {
		                           filename.delete();
		                   }
		           
		           } // end of try block
		           catch(Exception e) {
		          	e.printStackTrace();	        	
		            }
		           finally
		           {
		        	   filename = null;
		        	   
		           }
		  }
  
  /*
   * This function creates the script file.
   */
  private boolean createStatsScript()  {
        PrintWriter pw  = null;
        File filename = null;

        try
        {
             filename = new File("/opt/egurkha/tmp/" + reportingName +"_"+  portNo +"_tasks.sh" );

                     // An existing script is reused as is, so it is not rewritten with changed
                     // parameters until deleteScript removes it.
                     if (filename.exists()) return true; // script already exists

          
             try  {
            	 filename.createNewFile();
            	 // Read and write access is first cleared for everyone and then granted to the
            	 // owner only, before the credentials are written.
            	 filename.setReadable(false, false);
            	 filename.setReadable(true, true);
            	 filename.setWritable(false, false);
            	 filename.setWritable(true, true);
                  pw = new PrintWriter(new FileWriter("/opt/egurkha/tmp/" + reportingName +"_"+  portNo +"_tasks.sh"));
                  pw.println("#!/bin/sh");
                  // AIX takes its shared-library search path from LIBPATH, and other systems use
                  // LD_LIBRARY_PATH. Both put the Siebel lib directory ahead of any inherited
                  // entries.
                  if(this.egutil.getOSName().equalsIgnoreCase("AIX"))
                  {
                      pw.println("LIBPATH=.:"+shellQuote(path+"/lib")+":/opt/egurkha/lib:$LIBPATH");
                      pw.println("export LIBPATH");
                      pw.println(". " + shellQuote(this.path + "/siebenv.sh"));
                  }
                  else
                  {
                	  pw.println("LD_LIBRARY_PATH=.:"+shellQuote(path+"/lib")+":/opt/egurkha/lib:$LD_LIBRARY_PATH");
                	  pw.println("export LD_LIBRARY_PATH");	
                	  pw.println(". " + shellQuote(this.path + "/siebenv.sh"));                      

                  }
                  // Every value taken from the parameters is single-quoted, so spaces or shell
                  // characters in paths, names and the password reach srvrmgr as literal
                  // arguments.
                  pw.println(shellQuote(this.path + "/bin/srvrmgr") + " -g " + shellQuote(this.host) + " -e " + shellQuote(this.entSvr) + " -s " + shellQuote(this.serverName) + " -u " + shellQuote(this.user) + " -p " + shellQuote(this.pwd) + " -l ENU -K \"*#\" -c \"list tasks show CC_ALIAS,TK_DISP_RUNSTATE,CC_RUNMODE, TK_START_TIME, TK_END_TIME, TK_TASKID\"");
                  pw.println("");
                  pw.close();

              
               // chmod 700 adds execute permission for the owner, which the command in
               // computeMeasures needs to run the file directly.
               String perm = "chmod 700 " + "/opt/egurkha/tmp/" + reportingName +"_"+  portNo +"_tasks.sh" ;
               
           
                 ArrayList outputArray  =  this.egutil.getExecOutputLines(perm);
                    if (outputArray !=  null) {
                            // Element 1 of the result holds the command's error lines, and any
                            // error lines are logged.
                            ArrayList err = (ArrayList)outputArray.get(1);
                            if (err != null && err.size() > 0)
                            {
                                   logToErrorFile("Error", "Siebel _tasks .temp File permission ", "Temp script File permission error " + err);
                            }
                    }
               
                 }  // end of try block
                  catch (Exception  e) {
                      logToErrorFile("Error", "Siebel  _tasks.temp File permission ", "Temp script File permission error " + e.toString());
                      e.printStackTrace();
                  
                      // A failure while writing or setting permissions returns false, which makes
                      // computeMeasures fall back to the direct srvrmgr command.
                      return false;
                    }
                 finally
                 {
                    try {
                            if (pw != null) pw.close ();
                         }
                    catch (Exception e) { }
                 }


        }  // end of try block
     catch (Exception e) {
          	e.printStackTrace();
          	return true;
        }
        finally
        {
          filename = null;
         
        }

        return true;

  }
  
  


  private static String shellQuote(String s)
  {
    // A single quote inside the value closes the quoting, adds an escaped quote and reopens it.
    // For example, a'b becomes 'a'\''b'. A null value becomes the literal text 'null'.
    return "'" + String.valueOf(s).replace("'", "'\\''") + "'";
  }

  public static void main(String[] args)
  {
    // Runs one collection with an empty parameter table, using the parameters parsed from the
    // command-line args.
    SiebelTasksTest test = new SiebelTasksTest(args);
    test.computeMeasures(new Hashtable());
  }
}
