/*
 * Collects a storage subsystem's profile by writing a script that runs a command-line tool against
 * one or more controller addresses. The script runs under a timeout, and its text output is split
 * into per-section line lists. The constructor reads the configuration, builds the command string
 * and writes the script once. setData later decides whether enough time has passed since the last
 * collection for this reporting name; if so, it calls getMeasures to run the script and parse the
 * output. Parsed results are cached in the static final_measures table keyed by reporting name,
 * and the getXxxData accessors read one section back from it, all under the shared syncString
 * lock.
 */
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class IbmDiskStorageHelper extends GenericTest {
	   /**
	    * Used only to run chmod on the generated shell script.
	    */
	   EgUtilities egu;
	   protected long lastTime=0;
	   /**
	    * Maps reporting name to the millisecond time of the last collection attempt. Because it is
	    * static, the throttling in setData holds across all instances with the same reporting
	    * name.
	    */
	   public static Hashtable ht_lastTime = new Hashtable();	   	
	   /**
	    * Maps reporting name to the Hashtable of section lists built by getMeasures. An entry is
	    * removed whenever a collection fails, so accessors then return null instead of stale data.
	    */
	   public static Hashtable final_measures = new Hashtable();
	   /**
	    * Lock for setData and every section accessor. As a string literal it is interned, so any
	    * code locking on the same literal shares this lock.
	    */
	   public static String  syncString = "SAN";
       /**
        * Rebuilt on each getMeasures call, and that same table is what gets stored in
        * final_measures.
        */
       protected Hashtable all_values=null;
       String systemIP = "";
       String rptName = ""; 
       String smCLILoc = "";
       String processName = "";
       String tmpCmd = "";
       String sys_OS = null;
       boolean debug = false;
       /**
        * Passed to the execution thread and printed in debug output as seconds. Falls back to 30
        * when the parameter is empty or not a number.
        */
       long timeout = 30;
 
	/**
	 * Reads AlternateControllerIP, SMCliLocation, timeout and debug through getValueForParam,
	 * normalizes them and writes the script. Every failure is logged rather than thrown.
	 */
	public IbmDiskStorageHelper(String[] args){
		super(args);
		try{
	    egu=com.egurkha.util.EgUtilities.createInstance();      
	    systemIP = getValueForParam("AlternateControllerIP");
	    // "none" in any letter case counts as unset.
	    if((systemIP == null) || (systemIP.trim().equalsIgnoreCase("none"))){
			// If systemIP is not in the configuration file then use the targetHost as the default systemIP
	    	systemIP = targetHost;
	    }else{
	    	// Builds "targetHost other1 other2" with the target host first, dropping any listed
	    	// address equal to it (compared ignoring case and surrounding spaces). For example,
	    	// targetHost "A" with the parameter "A,B,C" gives "A B C", and "B,A" gives "A B".
	    	StringTokenizer st = new StringTokenizer(systemIP, ",");
	    	String str = "";
	    	String ipAddress = "";
	    	while(st.hasMoreTokens()){
	            ipAddress = st.nextToken();
	            if((ipAddress != null) && !(ipAddress.trim().equalsIgnoreCase(targetHost))){
	              str = str+ipAddress+" ";
	            }
	    	}
	    	// Trimming removes the space each appended token left behind. If every listed address
	    	// equaled the target host, this is empty and systemIP ends in one trailing space,
	    	// which the later space tokenizer ignores.
	    	ipAddress = str.trim();	    	
	    	systemIP = targetHost +" "+ipAddress;	    	
	    }
	   
	    smCLILoc = getValueForParam("SMCliLocation");
	    String timeOut = getValueForParam("timeout");
	    String strDebug = getValueForParam("debug");
	    if((timeOut == null) || (timeOut.trim().length() == 0)){
	    	this.timeout = 30;
	    }else{
	    	try{
	    	 // A value such as "45" gives 45, while "abc" throws and falls back to 30.
	    	 timeout = Long.parseLong(timeOut);
	    	}catch(Exception exe){
	    		this.timeout = 30;	    	  
	    	}
	    }
	    // rptName names the script file and keys both static tables, so instances with the same
	    // reporting name share the script, the timing and the cached data.
	    rptName = reportingName;
	    // Only "true" or "yes", ignoring case, turn debug output on; any other value leaves it
	    // off.
	    if(strDebug == null){ debug = false; }
	    if((strDebug != null) && 
	        (strDebug.equalsIgnoreCase("true") || strDebug.equalsIgnoreCase("yes"))){
	      debug = true;
	    }	    	    
	    // Any commas left in the address string become spaces, so the space tokenizer below sees
	    // each address as its own token.
	    if(systemIP == null){ systemIP = ""; }else if(systemIP.indexOf(",") > 0){systemIP = replace(systemIP,",", " "); }
	    if(rptName == null) { rptName = ""; }	    
		if(smCLILoc == null){ smCLILoc = ""; }else{
			smCLILoc = smCLILoc.trim();
			// Every backslash in the tool directory is doubled, so a path with one separator
			// between folders is written with two.
			smCLILoc = replace(smCLILoc, "\\", "\\\\");
		}
	    if(debug){
	      System.out.println("[IbmDiskStorageHelper]=======IBM SAN SMCli User Input params============");	      
	      System.out.println("[IbmDiskStorageHelper] Storage System IP is ==> "+systemIP);
	      System.out.println("[IbmDiskStorageHelper] SMCli Location is ==>"+smCLILoc);
	      System.out.println("[IbmDiskStorageHelper] Timeout value in Seconds ==>"+timeout);
	      System.out.println("[IbmDiskStorageHelper] Debug ==>"+debug);
	      System.out.println();
	    }
	    	    
	    sys_OS = System.getProperty("os.name");
	    
	    // Without an OS name no script type can be chosen, so the constructor stops here. tmpCmd
	    // stays empty and no script file is written.
	    if(sys_OS == null){
	    	logToErrorFile("Error", "IbmDiskStorageHelper.constructor", "Operating System Name not Found");
	    	return;
	    }
	    // Produces SMcli, then each address quoted for the current shell, then -c with the profile
	    // command in double quotes. With addresses A and B on a Unix-like system this gives: SMcli
	    // 'A' 'B' -c "show storagesubsystem profile;"
	    StringBuffer strBfr = new StringBuffer();
	    strBfr.append("SMcli ");
	    StringTokenizer ipTokens = new StringTokenizer(systemIP, " ");
	    while(ipTokens.hasMoreTokens()){
	    	strBfr.append(quoteArg(ipTokens.nextToken())+" ");
	    }
	    strBfr.append("-c ");
	    strBfr.append("\"show storagesubsystem profile;\"");
	    tmpCmd = strBfr.toString();
	    // The script is written once per construction and reused by every later getMeasures call.
	    // A failure here is only logged, and getMeasures still runs whatever file sits at that
	    // path.
	    boolean createBatchFile = createBatchFile(tmpCmd);
	    if(createBatchFile == false){
	    	logToErrorFile("Error", "IbmDiskStorageHelper.execCommand", "Batch File not created");
	    }else{
	    	if(debug){        
	           System.out.println("[IbmDiskStorageHelper] Batch File created successfully");
		    }
	    }		   	
	}catch(Exception e){
		// An exception leaves the instance partly configured, with any field not yet set keeping
		// its default.
		logToErrorFile("Exception in the IBMDiskStorageHelper class constructor for target ",rptName,
                        " Exception: "+e.toString());
      e.printStackTrace();
	}
  }
  /**
   * Runs the generated script and splits its output into sections. Returns null when the run
   * throws, does not finish, reports error lines or yields no output. Otherwise returns a table
   * holding all seven section keys.
   */
  public Hashtable getMeasures(){  
    String key = "";
    all_values = new Hashtable();
	ArrayList measuresFile = new ArrayList();
    ArrayList measures = null;
    	 
    HitachiUSPThread process_thread = null;
    String commandLine = null;    
    try{
    	processName = tmpCmd;
    	if(debug){System.out.println("[IbmDiskStorageHelper] Process Name is ==>"+processName);}
        // This path must match the one createBatchFile wrote: install dir, lib, then reporting
        // name plus DsHelp, with .bat or .sh.
        String commandSH = EgInstallInfo.getInstallDir()+"/lib/"+rptName+"DsHelp"+".bat";
        boolean isShellScript = false;
        // The OS name is matched against these uppercase substrings exactly as written,
        // case-sensitively. Only a match selects the .sh script; otherwise the .bat script is
        // used. createBatchFile and quoteArg repeat this test, so the three must stay in step or
        // the script name and quoting style will disagree.
        if(sys_OS.indexOf("UNIX") < 0 && sys_OS.indexOf("LINUX") < 0 
       	    && sys_OS.indexOf("SOLARIS") < 0 && sys_OS.indexOf("SUNOS") < 0){
    	    if(debug){  
        	    process_thread = new HitachiUSPThread(commandSH,timeout,processName,debug);
      	    }else{ // !debug
      	    	process_thread = new HitachiUSPThread(commandSH,timeout,processName);
      	    }
        }else{
        	isShellScript = true;
        	commandSH = EgInstallInfo.getInstallDir()+"/lib/"+rptName+"DsHelp"+".sh";
        	// Unix-like systems run the generated shell script
        	process_thread = new HitachiUSPThread(commandSH,timeout,processName,sys_OS,isShellScript);
        }
        if(debug){System.out.println("[IbmDiskStorageHelper].getMeasures() ===> Going to invoke the Execution Thread "+new Date());}
        // join has no time limit here, so this call returns only when the thread ends.
        process_thread.t.start();
    	process_thread.t.join();
    }catch(Exception exp){
        logToErrorFile("Error", "IbmDiskStorageHelper.execCommand", exp.toString());
    	return null;
    }   
	ArrayList values=null;
	// Output is read only when the thread has set done. Otherwise values stays null and the run
	// counts as failed.
	if(process_thread.done){
	  values= process_thread.output;
	}

    // If command doesn't work or if there is no output, return null
    if(values == null){
      System.out.println("[IbmDiskStorageHelper].getMeasures command wrong or Command Execution Hangs & Output is null");
      logToErrorFile("Error","IbmDiskStorageHelper.getMeasures",
           "command wrong or Command Execution Hangs & Output is null");
	  return null;
    }else{ // values !=null	
        // The second element of the output list is treated as error lines. Any entry there fails
        // the whole run and drops the cached measures for this reporting name.
        if(values != null && values.size() > 1){
            ArrayList newValues = (ArrayList)values.get(1);
            if(newValues != null && newValues.size() > 0){
            	if(final_measures.containsKey(reportingName)){
            	  final_measures.remove(reportingName);            	
            	}
            	logToErrorFile("Error","IbmDiskStorageHelper.execCommand", 
      	                       "Command Execution error"+newValues);
      	        return null;
              }
          }
	}

    // The first element is taken as the list of output lines.
    measuresFile = (ArrayList)values.get(0);	
	if(measuresFile == null){
		logToErrorFile("Error","IbmDiskStorageHelper.getMeasures", 
		                          "Measures File not available in Directory "+rptName);
		return null;
	}else{
		measures = measuresFile;
	}
	ArrayList sub_controller_values = new ArrayList();
	ArrayList sub_array_values = new ArrayList();
	ArrayList sub_logDrive_values = new ArrayList();
	ArrayList sub_drive_values = new ArrayList();
	ArrayList sub_driveChannel_values = new ArrayList();
	ArrayList sub_enclosure_values = new ArrayList();
	ArrayList sub_mapping_values = new ArrayList();
	boolean isControllerFound = false;
	boolean isArrayFound = false;
	boolean isLDevFound = false;
	boolean isDriveFound = false;
	boolean isDriveChannelFound = false;
	boolean isEnclosureFound = false;
	boolean isMappingFound = false;
    // Line-by-line state machine. Each section header sets exactly one flag and clears the rest,
    // while the SUMMARY, snapshot, copies and missing-drive headers clear them all. Any other line
    // goes into the list of the section whose flag is set, and header lines matched here are never
    // stored. Lines are uppercased and trimmed first, so the prefixes match against uppercase
    // text.
    for(int i=0; i< measures.size(); i++){
    	String tempValues = (String)measures.get(i);    	
    	// Only truly empty lines are skipped. A line of spaces passes this check, becomes empty
    	// after trim and, inside a section, is stored as an empty string.
    	if(tempValues == null || tempValues.length() == 0) continue;
        tempValues = tempValues.toUpperCase().trim();
        if(tempValues.startsWith("SUMMARY---")){
        	isControllerFound = false;
      	    isArrayFound = false;
      	    isLDevFound = false;
      	    isDriveFound = false;
      	    isDriveChannelFound = false;
      	    isEnclosureFound = false;
      	    isMappingFound = false;
        }else if(tempValues.startsWith("SNAPSHOT REPOSITORY LOGICAL DRIVES---")
        		 || tempValues.startsWith("SNAPSHOT LOGICAL DRIVES---")
        		 || tempValues.startsWith("COPIES---")
        		 || tempValues.startsWith("MISSING LOGICAL DRIVES--")){
        	isControllerFound = false;
      	    isArrayFound = false;
      	    isLDevFound = false;
      	    isDriveFound = false;
      	    isDriveChannelFound = false;
      	    isEnclosureFound = false;
      	    isMappingFound = false;
        }else if(tempValues.startsWith("CONTROLLERS---")){
         	isControllerFound = true;
         	isArrayFound = false;
         	isLDevFound = false;
         	isDriveFound = false;
         	isDriveChannelFound = false;
         	isEnclosureFound = false;
         	isMappingFound = false;
        }else if(isControllerFound == true && !tempValues.startsWith("SUMMARY---") && !tempValues.startsWith("ARRAYS---")
        		 && !tempValues.startsWith("STANDARD LOGICAL DRIVES--") && !tempValues.startsWith("SNAPSHOT REPOSITORY LOGICAL DRIVES--")
        		 && !tempValues.startsWith("SNAPSHOT LOGICAL DRIVES---") && !tempValues.startsWith("COPIES---")
        		 && !tempValues.startsWith("MISSING LOGICAL DRIVES---") && !tempValues.startsWith("DRIVES---")
        		 && !tempValues.startsWith("DRIVE CHANNELS---") && !tempValues.startsWith("ENCLOSURES---")
        		 && !tempValues.startsWith("MAPPINGS")){
         	sub_controller_values.add(tempValues); 
        }else if(tempValues.startsWith("ARRAYS---")){
         	isControllerFound = false;
         	isArrayFound = true;
         	isLDevFound = false;
         	isDriveFound = false;
         	isDriveChannelFound = false;
         	isEnclosureFound = false;
         	isMappingFound = false;
        }else if(isArrayFound == true && !tempValues.startsWith("CONTROLLERS---") && !tempValues.startsWith("SUMMARY---")
        		 && !tempValues.startsWith("STANDARD LOGICAL DRIVES--") && !tempValues.startsWith("SNAPSHOT REPOSITORY LOGICAL DRIVES--")
        		 && !tempValues.startsWith("SNAPSHOT LOGICAL DRIVES---") && !tempValues.startsWith("COPIES---")
        		 && !tempValues.startsWith("MISSING LOGICAL DRIVES---") && !tempValues.startsWith("DRIVES---")
        		 && !tempValues.startsWith("DRIVE CHANNELS---") && !tempValues.startsWith("ENCLOSURES---")
        		 && !tempValues.startsWith("MAPPINGS")){
         	sub_array_values.add(tempValues); 
        }else if(tempValues.startsWith("STANDARD LOGICAL DRIVES--")){
         	isControllerFound = false;
      	    isArrayFound = false;
         	isLDevFound = true;
      	    isDriveFound = false;
      	    isDriveChannelFound = false;
      	    isEnclosureFound = false;
      	    isMappingFound = false;
        }else if(isLDevFound == true && !tempValues.startsWith("CONTROLLERS---") && !tempValues.startsWith("SUMMARY---")
        		 && !tempValues.startsWith("ARRAYS---") && !tempValues.startsWith("SNAPSHOT REPOSITORY LOGICAL DRIVES--")
        		 && !tempValues.startsWith("SNAPSHOT LOGICAL DRIVES---") && !tempValues.startsWith("COPIES---")
        		 && !tempValues.startsWith("MISSING LOGICAL DRIVES---") && !tempValues.startsWith("DRIVES---")
        		 && !tempValues.startsWith("DRIVE CHANNELS---") && !tempValues.startsWith("ENCLOSURES---")
        		 && !tempValues.startsWith("MAPPINGS")){
         	sub_logDrive_values.add(tempValues); 
        }else if(tempValues.startsWith("DRIVES---")){
         	isControllerFound = false;
         	isArrayFound = false;
         	isLDevFound = false;
         	isDriveFound = true;
         	isDriveChannelFound = false;
         	isEnclosureFound = false;
         	isMappingFound = false;
        }else if(isDriveFound == true && !tempValues.startsWith("CONTROLLERS---") && !tempValues.startsWith("SUMMARY---")
       		      && !tempValues.startsWith("ARRAYS---") && !tempValues.startsWith("STANDARD LOGICAL DRIVES--")
       		      && !tempValues.startsWith("SNAPSHOT REPOSITORY LOGICAL DRIVES--") && !tempValues.startsWith("SNAPSHOT LOGICAL DRIVES---")
       		      && !tempValues.startsWith("COPIES---") && !tempValues.startsWith("MISSING LOGICAL DRIVES---")
       		      && !tempValues.startsWith("DRIVE CHANNELS---") && !tempValues.startsWith("ENCLOSURES---")
       		      && !tempValues.startsWith("MAPPINGS")){        	
         	sub_drive_values.add(tempValues);
        }else if(tempValues.startsWith("DRIVE CHANNELS---")){
         	isControllerFound = false;
         	isArrayFound = false;
         	isLDevFound = false;
         	isDriveFound = false;
         	isDriveChannelFound = true;
         	isEnclosureFound = false;
         	isMappingFound = false;
        }else if(isDriveChannelFound == true && !tempValues.startsWith("CONTROLLERS---") && !tempValues.startsWith("SUMMARY---")
       		     && !tempValues.startsWith("ARRAYS---") && !tempValues.startsWith("STANDARD LOGICAL DRIVES--")
       		     && !tempValues.startsWith("SNAPSHOT REPOSITORY LOGICAL DRIVES--") && !tempValues.startsWith("SNAPSHOT LOGICAL DRIVES---")
       		     && !tempValues.startsWith("COPIES---") && !tempValues.startsWith("MISSING LOGICAL DRIVES---")
       		     && !tempValues.startsWith("DRIVES---") && !tempValues.startsWith("ENCLOSURES---")
       		     && !tempValues.startsWith("MAPPINGS")){        	
        	sub_driveChannel_values.add(tempValues);
        }else if(tempValues.startsWith("ENCLOSURES----")){
         	isControllerFound = false;
         	isArrayFound = false;
         	isLDevFound = false;
         	isDriveFound = false;
         	isDriveChannelFound = false;
         	isEnclosureFound = true;
         	isMappingFound = false;
        }else if(isEnclosureFound == true && !tempValues.startsWith("CONTROLLERS---") && !tempValues.startsWith("SUMMARY---")
          		 && !tempValues.startsWith("ARRAYS---") && !tempValues.startsWith("STANDARD LOGICAL DRIVES--")
          		 && !tempValues.startsWith("SNAPSHOT REPOSITORY LOGICAL DRIVES--") && !tempValues.startsWith("SNAPSHOT LOGICAL DRIVES---")
          		 && !tempValues.startsWith("COPIES---") && !tempValues.startsWith("MISSING LOGICAL DRIVES---")
          		 && !tempValues.startsWith("DRIVES---") && !tempValues.startsWith("DRIVE CHANNELS---")
          		 && !tempValues.startsWith("MAPPINGS")){        	
           	sub_enclosure_values.add(tempValues);
        }else if(tempValues.startsWith("MAPPINGS")){
         	isControllerFound = false;
         	isArrayFound = false;
         	isLDevFound = false;
         	isDriveFound = false;
         	isDriveChannelFound = false;
         	isEnclosureFound = false;
         	isMappingFound = true;
        }else if(isMappingFound == true && !tempValues.startsWith("CONTROLLERS---") && !tempValues.startsWith("SUMMARY---")
           		 && !tempValues.startsWith("ARRAYS---") && !tempValues.startsWith("STANDARD LOGICAL DRIVES--")
           		 && !tempValues.startsWith("SNAPSHOT REPOSITORY LOGICAL DRIVES--") && !tempValues.startsWith("SNAPSHOT LOGICAL DRIVES---")
           		 && !tempValues.startsWith("COPIES---") && !tempValues.startsWith("MISSING LOGICAL DRIVES---")
           		 && !tempValues.startsWith("DRIVES---") && !tempValues.startsWith("DRIVE CHANNELS---")
           		 && !tempValues.startsWith("ENCLOSURES---")){        	
            	sub_mapping_values.add(tempValues);
        }
    }
    if(debug){
 	  try{	      
        System.out.println("*****************Collected Measures Size**************");               
        System.out.println("CONTROLLER ==>"+sub_controller_values.size());
        System.out.println("ARRAY ==>"+sub_array_values.size());
        System.out.println("LOGICAL DRIVES ==>"+sub_logDrive_values.size());              
        System.out.println("DRIVES ==>"+sub_drive_values.size());
        System.out.println("DRIVE CHANNELS ==>"+sub_driveChannel_values.size());
        System.out.println("ENCLOSURE ==>"+sub_enclosure_values.size());
        System.out.println("MAPPING ==>"+sub_mapping_values.size());
        System.out.println("******************************************************");
 	  }catch(Exception ee){
 	    logToErrorFile("Error", "IbmDiskStorageHelper.getMeasures", ee.toString());
 	  }
 	}
     // The lists are created above and never null, so all seven keys are always present. A section
     // missing from the output maps to an empty list.
     if(sub_controller_values != null ){
    	 all_values.put("CNTL", sub_controller_values);
	 }
     if(sub_array_values != null ){
       all_values.put("ARR", sub_array_values);
     }
     if(sub_logDrive_values != null ){
       all_values.put("LOGDRIV", sub_logDrive_values);
     }
     if(sub_drive_values != null ){
       all_values.put("DRIVE", sub_drive_values);
     }
     if(sub_driveChannel_values != null ){
       all_values.put("DRIVECHANN", sub_driveChannel_values);
     }
     if(sub_enclosure_values != null ){
       all_values.put("ENCL", sub_enclosure_values);
     }
     if(sub_mapping_values != null ){
       all_values.put("MAPP", sub_mapping_values);
     }     
     return all_values;
  }  
  /**
   * Collects fresh measures at most about once per measure period for each reporting name. It
   * holds syncString for the whole run, so accessors never see a half-replaced entry and two
   * setData calls never run the tool at once.
   */
  protected void setData(){     
    int iterFrom = 0;
    synchronized(syncString){
      if(debug){System.out.println("[IbmDiskStorageHelper].setData() STARTS ===> SanBox ===> "+rptName);}
      boolean isExecute = true;
      Hashtable measuredValues = null; 
      long currentTime = 0;
      long diffTiming = 0;
      long measPer = 0;            
      try{
         currentTime = System.currentTimeMillis();
         if(debug){
           System.out.println("[IbmDiskStorageHelper] ===> Current Time in Millis--->"+currentTime);                    
         }
         // With no recorded time, diffTiming becomes the current epoch milliseconds, so the first
         // call for a reporting name normally collects.
         Long lastTime = (Long)ht_lastTime.get(rptName);
         if(lastTime != null){
           diffTiming = currentTime - lastTime;
           if(debug){                       
             System.out.println("[IbmDiskStorageHelper] ===> Differential Timing--->"+diffTiming);
           }
         }else if(lastTime == null){
           diffTiming = currentTime;//diffTiming will be updated with the current millisecond
         }
      }catch(Exception e){
        logToErrorFile("Error", "IbmDiskStorageHelper.setData","Last measure time taken not available "+e.toString());
        return;
      }    
      if(debug){
        System.out.println("[IbmDiskStorageHelper] ===> Measure Period value ===> "+measurePeriod);                
      }
      // Collection runs once elapsed milliseconds reach 90% of measurePeriod. If measurePeriod
      // were 300000, a call 280000 ms after the last one collects, while one after 200000 ms
      // reuses the cached entry. The slack lets a call that arrives slightly early still collect.
      if((diffTiming >= (0.9 * measurePeriod))){
		long correctedTiming = currentTime;
		// Clearing isExecute is what triggers the collection below; true means skip.
		isExecute = false;
		try{
		  // The time is recorded before collecting, so a failed or slow collection still counts as
		  // the latest attempt for the throttle.
		  ht_lastTime.put(rptName, new Long(correctedTiming));
		}catch(Exception e){
		  logToErrorFile("Error", "IbmDiskStorageHelper.setData","Last measure time taken not available "+e.toString());
		  return;
		}
      }
      if(!isExecute) {        
        try{
          if(debug){System.out.println("------------------invoke getMeasures()------------------");}
          Hashtable measures = getMeasures();
          if(debug){System.out.println("-----------invoke getMeasures() completed-----------------------");}
          if(measures != null){
            // Replaces the previous table for this reporting name. On failure the old entry is
            // removed instead, so accessors return null rather than older data.
            final_measures.put(rptName, measures);
          }
	      else{
	    	if(final_measures.containsKey(rptName)){
	    		final_measures.remove(rptName);
	    	}
	        logToErrorFile("Error", "IbmDiskStorageHelper.setData", "Measures not available");
	      }
        }catch(Exception exp){
          logToErrorFile("Error", "IbmDiskStorageHelper.setData", "Measures not found :"+exp.toString());
        }
      }
      if(debug){System.out.println("[IbmDiskStorageHelper].setData() ENDS ===> SanBox ===> "+rptName);}   
      return;      
    }
  }  
  /**
   * Returns the controller section lines from the cached table, or null if there is no cached
   * entry. The list returned is the one stored in the cache, not a copy, so a caller that changes
   * it changes the cached data.
   */
  protected ArrayList getControllerData(){
      ArrayList sub_values=null;
      Hashtable all_values=null;
      synchronized(syncString){
        try{           
        all_values = (Hashtable)final_measures.get(rptName);
        if(all_values != null){
          sub_values = (ArrayList)all_values.get("CNTL");
        }        
        }catch(Exception e){
          logToErrorFile("Error", "IbmDiskStorageHelper.getPortData", "Controller Information not found :"+e.toString());
          return null;
        }
     } 
     return sub_values;
  }    
  /**
   * Same lookup as getControllerData, for the array section stored under ARR.
   */
  protected ArrayList getArrayData(){
    ArrayList sub_values=null;
    Hashtable all_values=null;
    
    synchronized(syncString){
      try{              
      all_values = (Hashtable)final_measures.get(rptName);
      if(all_values != null){
       sub_values = (ArrayList)all_values.get("ARR");
      }		  
     }catch(Exception e){
       logToErrorFile("Error", "IbmDiskStorageHelper.getArrayData", "Array Information not found :"+e.toString());
       return null;
      }
    }
    return sub_values;
  }

  /**
   * Same lookup, for the logical drive section stored under LOGDRIV.
   */
  protected ArrayList getLdevData() {
    ArrayList sub_values = null;
    Hashtable all_values = null;
    
	synchronized(syncString) {
		try {
			all_values = (Hashtable) final_measures.get(rptName);
			if (all_values != null) {
				sub_values = (ArrayList) all_values.get("LOGDRIV");
			}
		} catch (Exception e) {
			logToErrorFile("Error", "IbmDiskStorageHelper.getLdevData",
					"Ldev Information not found :" + e.toString());
			return null;
		}
	}
	return sub_values;
  }
  
  /**
   * Same lookup, for the drive section stored under DRIVE.
   */
  protected ArrayList getDriveData() {
	    ArrayList sub_values = null;
	    Hashtable all_values = null;
	    
		synchronized(syncString) {
			try {
				all_values = (Hashtable) final_measures.get(rptName);
				if (all_values != null) {
					sub_values = (ArrayList) all_values.get("DRIVE");
				}
			} catch (Exception e) {
				logToErrorFile("Error", "IbmDiskStorageHelper.getDriveData",
						"Drive Information not found :" + e.toString());
				return null;
			}
		}
		return sub_values;
  }
	  
 /**
  * Same lookup, for the drive channel section stored under DRIVECHANN.
  */
 protected ArrayList getDrChannData() {
	    ArrayList sub_values = null;
	    Hashtable all_values = null;
	    
		synchronized(syncString) {
			try {
				all_values = (Hashtable) final_measures.get(rptName);
				if (all_values != null) {
					sub_values = (ArrayList) all_values.get("DRIVECHANN");
				}
			} catch (Exception e) {
				logToErrorFile("Error", "IbmDiskStorageHelper.getDrChannData",
						"Drive Channel Information not found :" + e.toString());
				return null;
			}
		}
		return sub_values;
 }
	  
  /**
   * Same lookup, for the enclosure section stored under ENCL.
   */
  protected ArrayList getEnclosureData() {
	    ArrayList sub_values = null;
	    Hashtable all_values = null;
	    
		synchronized(syncString) {
			try {
				all_values = (Hashtable) final_measures.get(rptName);
				if (all_values != null) {
					sub_values = (ArrayList) all_values.get("ENCL");
				}
			} catch (Exception e) {
				logToErrorFile("Error", "IbmDiskStorageHelper.getEnclosureData",
						"Enclosure Information not found :" + e.toString());
				return null;
			}
		}
		return sub_values;
 }

 /**
  * Same lookup, for the mapping section stored under MAPP.
  */
 protected ArrayList getMappingData() {
	    ArrayList sub_values = null;
	    Hashtable all_values = null;
	    
		synchronized(syncString) {
			try {
				all_values = (Hashtable) final_measures.get(rptName);
				if (all_values != null) {
					sub_values = (ArrayList) all_values.get("MAPP");
				}
			} catch (Exception e) {
				logToErrorFile("Error", "IbmDiskStorageHelper.getMappingData",
						"Mapping Information not found :" + e.toString());
				return null;
			}
		}
		return sub_values;
 }
 
  /* This Method creates a Batch File on the fly with the command and Smcli Location for Windows and Unix-like OS */
  private boolean createBatchFile(String command){
    // Writes a script that changes into the tool directory and runs the command, reporting success
    // when the file exists afterward. On Unix-like systems the script is also made executable
    // through egu, and error lines from that call make the method report false.
    if(command == null){ return false;}
    boolean fileCreated = false;
    PrintWriter output = null;	
    String batchFileName = "";
    try {
       // Same OS test as getMeasures and quoteArg, so both sides pick the same extension.
       if(sys_OS.indexOf("UNIX") < 0 && sys_OS.indexOf("LINUX") < 0 
    		  && sys_OS.indexOf("SOLARIS") < 0 && sys_OS.indexOf("SUNOS") < 0){
         output = new PrintWriter(new FileWriter(EgInstallInfo.getInstallDir()+"/lib/"+rptName+"DsHelp"+".bat"));
         // cd /D also switches the drive letter, so the tool directory can be on a different drive
         // from the current one.
         output.println("cd /D "+quoteArg(smCLILoc));
         output.println(command);         
         File f1 = new File(EgInstallInfo.getInstallDir()+"/lib/"+rptName+"DsHelp"+".bat");
         // FileWriter creates the file when it is opened, so this check reflects that opening the
         // writer succeeded.
         if(f1.exists()){
          fileCreated = true;
         }
        }else{
         output = new PrintWriter(new FileWriter(EgInstallInfo.getInstallDir()+"/lib/"+rptName+"DsHelp"+".sh"));
         output.println("\n#!/bin/sh");
         output.println("cd "+quoteArg(smCLILoc));
         output.println(command);
         ArrayList values= null;
		 String command1 = "chmod 755 "+EgInstallInfo.getInstallDir()+"/lib/"+rptName+"DsHelp"+".sh";
		 // The second element of the result is read as the chmod run's error lines. A null or
		 // empty list counts as success.
		 values= egu.getExecOutputLines(command1);
		 if(values != null) {
			ArrayList newValues =(ArrayList) values.get(1);
			if(newValues != null && newValues.size()>0){
				logToErrorFile("Error", "IbmDiskStorageHelper.execCommand", "Shell Script File permission error "+newValues);
				return fileCreated;
			}
		 }
		 File f1 = new File(EgInstallInfo.getInstallDir()+"/lib/"+rptName+"DsHelp"+".sh");
         if(f1.exists()){
          fileCreated = true;
         }
        }      
        output.close();
    }catch(Exception exp){
      logToErrorFile("Error", "IbmDiskStorageHelper.getMeasures", "Batch file creation problem "+exp.toString());
     return false;
   }finally{
     try{
       // The writer is closed here too, so it is released on the early return after a chmod error
       // and on exceptions.
       if(output != null){ 
         output.close();
       }
       return fileCreated;
     }catch(Exception exp){
       return false;
     }
   }
  }
  
  /* Quotes a single argument for the generated batch file or shell script */
  private String quoteArg(String value){
    // On Windows, any double quote is removed and each percent sign doubled so cmd does not expand
    // it as a variable, then the value is wrapped in double quotes: 50%"x becomes "50%%x".
    // Elsewhere the value is wrapped in single quotes, and each embedded single quote becomes '\''
    // (close, escaped quote, reopen): it's becomes 'it'\''s'. value must not be null.
    if(sys_OS.indexOf("UNIX") < 0 && sys_OS.indexOf("LINUX") < 0 
    		&& sys_OS.indexOf("SOLARIS") < 0 && sys_OS.indexOf("SUNOS") < 0){
      return "\"" + replace(replace(value, "\"", ""), "%", "%%") + "\"";
    }
    return "'" + replace(value, "'", "'\\''") + "'";
  }

  /**
   * Replaces every literal occurrence of pattern, without regular expressions. It searches
   * backward through the original string and edits the buffer at the same indexes; going right to
   * left means each replacement only shifts text already handled. For example, replace("a,b,c",
   * ",", " ") finds index 3, then 1, giving "a b c". str and pattern must not be null.
   */
  public static final String replace (String str, String pattern, String replace) {
      // Returns a String with the replaced substring doesn't contain regular expressions
	  StringBuffer result = new StringBuffer (str);
      int e = 0;
      int patternLength = pattern.length();
      e = str.length();

      while((e=str.lastIndexOf(pattern, e-1)) > -1) {
         result.replace(e, e+patternLength, replace);
      }
      return result.toString();
  }
  /**
   * Builds one instance and runs setData once; the collected table is kept only in the static
   * cache.
   */
  public static void main(String[] args){
    new IbmDiskStorageHelper(args).setData();    
  }  
}
