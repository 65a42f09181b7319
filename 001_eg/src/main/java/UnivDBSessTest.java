/*
 * Collects per-user and overall database session counts by running three generated command scripts
 * and parsing their text output. The constructor writes the port.status, config user limit and
 * listu scripts and records their paths. Each measure run then calls findLoggedInTime, then
 * noOfConfigUser, then runs the port.status script through executeCommand, in that order.
 * Port.status rows are split into an interactive and a background section by their header lines,
 * grouped by user name into interActiveDDHT and backgroundDDHT, and joined with the login details
 * from listu. Counts and percentages of the user limit are reported per user and under the key All
 * through addNewMeasure, except in a debug run.
 */
import com.eg.EgDbInfo;
import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class UnivDBSessTest extends GenericTest
{
  /**
   * Each measure list holds five values. For a user they are -5, total sessions, percent of the
   * user limit, interactive count and background count. The All list starts with the user limit
   * instead of -5.
   */
  private static final int     UNIVERSE_DATABASE_SESSIONS_MEASURE_COUNT = 5;
  private static final String PORT_STATUS_COMMAND             = "port.status";
  private static final String CONFIG_USER_LIMIT_COMMAND       = " config user limit";
  private static final String LISTU_COMMAND                   = " listu";
  private static String myDatePattern = "dd/MM/yy hh:mm:ss a";

  /**
   * Formats the timestamp that printOut puts on each console line.
   */
  private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);

  /**
   * Maps each user name to a list of interactive detail strings: pid, user, port, last command,
   * terminal and login time, joined by fieldSep. debugComputeMeasures fills it, and it keeps its
   * entries between runs until freeTest replaces it.
   */
  public Hashtable interActiveDDHT = new Hashtable();
  /**
   * Same layout as interActiveDDHT for background sessions, with the printer segment in the third
   * field instead of the port.
   */
  public Hashtable backgroundDDHT = new Hashtable();
  /**
   * Static, so all instances share it; an empty value means it has not been loaded yet, and the
   * constructor loads it once under syncLock.
   */
  private static  String fieldSep ="";
  /**
   * Created with new, so the lock is its own object rather than a shared interned literal.
   */
  private static String syncLock = new String("x");

  String cmd = null;
  String cliPath = "" ;
  String eclipsePath = "none";
  String str_timeout = "";
  String sys_OS = null;
  /**
   * Passed to every executeCommand call; it stays 300 when the timeout parameter is blank or is
   * not a whole number.
   */
  long tmp_timeout = 300 ;
  String include_logged_in_time = null;
  /**
   * When false, every detail string gets "-" for terminal and login time instead of the listu
   * values.
   */
  boolean includeLoggedInTimeFlag = true;
  /**
   * True when eclipse_path is set; the scripts then change into that directory instead of the
   * shell path.
   */
  boolean needScriptFile = false;
  private String eg_dir = "";
  /**
   * Full path of the generated port.status script. It stays null when the constructor returns
   * early or writing the scripts fails; the same holds for the two fields below.
   */
  private String portCMDToExec   = null;
  private String configUserCMDToExec  = null;
  private String listUCMDToExec  = null;

/**
 * Constructor for UnivDBSessTest.
 * @param args
 */
public UnivDBSessTest(String[] args) {
    super(args);
    setMeasureCount(UNIVERSE_DATABASE_SESSIONS_MEASURE_COUNT);
    cliPath = getValueForParam("universe_shell_path");
    eclipsePath = getValueForParam("eclipse_path");
    // eclipse_path counts as set unless it is null, blank, or NONE or NULL in any letter case.
    if(eclipsePath != null && eclipsePath.trim().length() != 0 && !eclipsePath.equalsIgnoreCase("NONE") && !eclipsePath.equalsIgnoreCase("NULL") ){
    	needScriptFile = true;
     }else needScriptFile = false;
    str_timeout = getValueForParam("timeout");
    include_logged_in_time = getValueForParam("include_logged_in_time");
    // A missing or blank value keeps login times, YES in any case keeps them, and any other value
    // turns them off.
    if(include_logged_in_time != null && include_logged_in_time.trim().length() != 0 ){
    	if(include_logged_in_time.equalsIgnoreCase("YES")) includeLoggedInTimeFlag = true;
    	else includeLoggedInTimeFlag = false;
    }else includeLoggedInTimeFlag = true;
    
    // A non-numeric timeout is logged and replaced by 300 rather than stopping the constructor.
    if(str_timeout != null && str_timeout.trim().length() != 0){
    	try{
    		tmp_timeout = Long.parseLong(str_timeout);
    	}catch(Exception ce){
    		putErrorMessageToLogfile("In constructor===>timeout "+ce.toString());
    		tmp_timeout = 300;
    	}
    }else tmp_timeout = 300; 
    
    sys_OS = System.getProperty("os.name");
    // Without an OS name the constructor stops here. No scripts are written, the three script
    // paths stay null and fieldSep is not loaded by this call.
    if(sys_OS == null){
    	putErrorMessageToLogfile("In constructor===> Operating System Name not Found");
    	return;
    }
    sys_OS = sys_OS.trim().toUpperCase();
    if(sys_OS.trim().startsWith("WIN") ){
       cliPath = cliPath.replace('/','\\');
       if(cliPath.endsWith("\\"))
       	cliPath = cliPath.substring(0,cliPath.lastIndexOf("\\"));
    }else{
      cliPath = cliPath.replace('\\','/');
      if(cliPath.endsWith("/"))
       	cliPath = cliPath.substring(0,cliPath.lastIndexOf("/"));	
    }
   
    printOut("CLI path :"+cliPath);
    printOut("sys_OS  :"+sys_OS);   

    // With cliPath "/opt/uv", tmpCommand1 is "\"/opt/uv/bin\"/port.status" and tmpCommand2 is
    // "\"/opt/uv/bin/uvsh\" config user limit". The quotes keep a path containing spaces as one
    // word.
    String pathSep = sys_OS.trim().startsWith("WIN") ? "\\" : "/";
    String tmpCommand1 = "\""+cliPath+pathSep+"bin\""+pathSep+PORT_STATUS_COMMAND;
    String tmpCommand2 = "\""+cliPath+"/bin/uvsh\""+CONFIG_USER_LIMIT_COMMAND ;
    String tmpCommand3 = "\""+cliPath+"/bin/uvsh\""+LISTU_COMMAND;
    PrintWriter pout1 = null;
    PrintWriter pout2 = null;
    PrintWriter pout3 = null;
    eg_dir = EgInstallInfo.getInstallDir();
    String fileName1 = "";
    String fileName2 = "";
    String fileName3 = "";
    // Script names carry targetHost and reportingName, so each monitored target gets its own three
    // files. Windows batch files go under lib and shell scripts under bin of the install
    // directory.
    if(sys_OS.trim().startsWith("WIN") ){
    	  fileName1 = eg_dir+"\\lib\\"+"eg_"+targetHost+"_"+reportingName+"_port_status_uvsh.bat";
    	  fileName2 = eg_dir+"\\lib\\"+"eg_"+targetHost+"_"+reportingName+"_config_user_uvsh.bat" ;
    	  fileName3 = eg_dir+"\\lib\\"+"eg_"+targetHost+"_"+reportingName+"_listu_uvsh.bat" ;
    }else{
    	 fileName1 = eg_dir+"/bin/"+"eg_"+targetHost+"_"+reportingName+"_port_status_uvsh.sh";
    	 fileName2 = eg_dir+"/bin/"+"eg_"+targetHost+"_"+reportingName+"_config_user_uvsh.sh";
    	 fileName3 = eg_dir+"/bin/"+"eg_"+targetHost+"_"+reportingName+"_listu_uvsh.sh";
    }
    try{
    	// Any earlier script with the same name is deleted first; exceptions from the check or the
    	// delete are swallowed so that writing can still proceed.
    	File outFile1 = new File(fileName1);
    	try{
    		if(outFile1.exists()){
    			outFile1.delete();        	
		   		outFile1 = null;	
		   	}
    	}catch(Exception ce){
    		if(outFile1 != null ) outFile1 = null;	
    	}
   		File outFile2 = new File(fileName2);
   		try{
   		   if(outFile2.exists()){
   			outFile2.delete();          	
   			outFile2 = null;	
		   }
   		}catch(Exception ce){
    	   if(outFile2 != null ) outFile2 = null;	
   		}
   		
   		File outFile3 = new File(fileName3);
   		try{
   	  		if(outFile3.exists()){
   	  		  outFile3.delete();            	
   	  		  outFile3 = null;	
		   	}
   		}catch(Exception ce){
   			if(outFile3 != null ) outFile3 = null;	
   		}
  		// If any writer cannot be opened, the catch below closes the ones that were opened and the
  		// script path fields stay null.
  		pout1 = new PrintWriter(new FileOutputStream(new File(fileName1)));
  		pout2 = new PrintWriter(new FileOutputStream(new File(fileName2)));
  		pout3 = new PrintWriter(new FileOutputStream(new File(fileName3)));
  	    // Every script first changes into this directory and then runs its command, so the command
  	    // runs from there.
  	    String pathToCreateScript = ""; 
	    if(needScriptFile) pathToCreateScript = eclipsePath;
  		else pathToCreateScript = cliPath;
      // Windows scripts turn off echo, change directory with cd /d and run the command through cmd
      // /c. The other branch writes /bin/sh scripts that must be made executable.
      if(sys_OS.trim().startsWith("WIN") ){
    	   pout1.println("@echo off");
    	   pout1.println("cd /d "+pathToCreateScript);
           pout1.println("cmd /c "+tmpCommand1);
           pout2.println("@echo off");
           pout2.println("cd /d"+pathToCreateScript);
           pout2.println("cmd /c "+tmpCommand2);
    	   pout3.println("@echo off");
    	   pout3.println("cd /d "+pathToCreateScript);
           pout3.println("cmd /c "+tmpCommand3);
        pout1.close();
        pout2.close();
        pout3.close();
      }else{
    	   pout1.println("#!/bin/sh");
    	   pout1.println("cd "+pathToCreateScript);
           pout1.println(tmpCommand1);
           pout2.println("#!/bin/sh");
           pout2.println("cd "+pathToCreateScript);
           pout2.println(tmpCommand2);
    	   pout3.println("#!/bin/sh");
    	   pout3.println("cd "+pathToCreateScript);
           pout3.println(tmpCommand3);
           pout1.close();
           pout2.close();
           pout3.close();
           // the generated shell scripts must be executable
           ArrayList errLines = new ArrayList();
	       // Each chmod runs through EgUtilities; the returned lines are assigned but not
	       // inspected, so a failed chmod only shows up later when the script cannot run.
	       EgUtilities egUtilObj = EgUtilities.createInstance();
	       tmpCommand1 = "chmod +x "+fileName1;
	       errLines = egUtilObj.getExecOutputLines(tmpCommand1);
	       tmpCommand2 = "chmod +x "+fileName2;
	       errLines = egUtilObj.getExecOutputLines(tmpCommand2);
	       tmpCommand3 = "chmod +x "+fileName3;
	       errLines = egUtilObj.getExecOutputLines(tmpCommand3);
      }
        // The script paths are published only after all three files were written, so a failure
        // part way leaves all of them null.
        pout1 = null;
        pout2 = null;
        pout3 = null;
        portCMDToExec = fileName1;
        configUserCMDToExec = fileName2;
        listUCMDToExec  = fileName3;
    }catch(Exception exp){
    	// Each writer is closed in its own try, so a failure closing one still lets the others be
    	// closed.
    	try{
            if(pout1 != null){
               pout1.close();
               pout1 = null;	
            }	
    	 }catch(Exception ce){}

    	 try{
    		if(pout2 != null){
    		  pout2.close();
    		  pout2 = null;	
    		}
    	 }catch(Exception ce){}
    	 
    	 try{
     		if(pout3 != null){
     			pout3.close();
     			pout3 = null;	
     		}
     	 }catch(Exception ce){}
    	exp.printStackTrace();
    }
    // Double-checked load: the outer test avoids locking once fieldSep is set, and the inner test
    // stops a second thread from loading it again.
    if(fieldSep.length() == 0 ) {
    	synchronized (syncLock) {
			if(fieldSep.length() == 0) fieldSep = new EgTesterInfo("agent").getDDSeparator1();
		}
    }
}

/**
 * Computes the session measures; in debug mode they are only printed, not added.
 */
public void debugComputeMeasures(Hashtable params, boolean isDebug) {
	String line = null;
	boolean mesureLineFlag= false;
	int noOfInterActiveOfUser=0;
	int noOfBackGroundOfUser=0;
	ArrayList interActiveUserList = new ArrayList();
	ArrayList backGroundUserList = new ArrayList();
	Hashtable intActUserNameCountHT = new Hashtable();
	Hashtable backGrndUserNameCountHT = new Hashtable();
    // listu and config user limit run before port.status. findLoggedInTime may return null, and
    // every lookup below checks for null before using the table.
    Hashtable loggedUserTimeHT = findLoggedInTime();
    // noOfConfigUser returns -1 on a command error and 0 when no limit is found; only values above
    // 0 are used as a divisor.
    double noOfUser = noOfConfigUser();
    if(noOfUser > 0 ) printOut("noOfMaxConfiguredUser  :"+noOfUser);
    else printOut("noOfMaxConfiguredUser assined -1 due to command failed or some reasons command were not run");
    // Stays true unless port.status reports that it is busy; then the session counts in every
    // measure list become -1.
    boolean commandOK = true;
    String headerStr = null;
    try{
    	printOut("PORT_STATUS_COMMAND  cmd : "+ portCMDToExec );
    	ArrayList finalLines=new ArrayList();
		// The result is expected as [stdout lines, stderr lines]. A null result or fewer than two
		// elements means no usable output, and the run ends without adding measures.
		finalLines = executeCommand(portCMDToExec,tmp_timeout,"uvsh",debug);
		printOut("PORT_STATUS_COMMAND Command output "+finalLines);
		if(finalLines == null || finalLines.size() < 2 ){
			putErrorMessageToLogfile("PORT_STATUS output not available");
			if(debug) printOut("computeMeasures "+" PORT_STATUS output not available");
			return;
		}
        	ArrayList cmdOutList = (ArrayList)finalLines.get(0);
            ArrayList errorList = (ArrayList)finalLines.get(1);
            // Any stderr line ends the run without session measures; checkErrorInCommandExecution
            // may still add an All list when the user limit was reached.
            if(errorList != null && errorList.size() > 0){
            	commandOK = false;
            	putErrorMessageToLogfile("Command Execution error"+errorList );
            	if(debug) printOut("computeMeasures:  Command Execution error"+errorList );
            	checkErrorInCommandExecution(errorList);
            	return;
            }
            if(cmdOutList == null || cmdOutList.size() == 0){
				commandOK = false;
				putErrorMessageToLogfile("PORT_STATUS measures not available"); 
				if(debug) printOut("computeMeasures "+" PORT_STATUS measures not available");
				return;
			}
		    for(int lineCnt=0; lineCnt < cmdOutList.size(); lineCnt++){
		    	line = (String)cmdOutList.get(lineCnt);
		    	if(line == null || line.trim().length()==0) continue;
		    	// When port.status is busy, reading stops at once; rows gathered before this line
		    	// are still counted, but their counts are reported as -1.
		    	if(line.indexOf("PORT.STATUS is currently being run by another user, try again later") > -1){
		    		System.out.println("Could not run the port.status commmand ===== >"+line);
		    		commandOK = false;
					break;
		    	}
		    	// The summary line is skipped so that it never lands in a section list.
		    	if(line.indexOf("There are currently")> -1 && line.indexOf("uniVerse sessions") >-1)continue;
		    	if(!mesureLineFlag && line!= null && line.trim().length() >0) mesureLineFlag = true;
		    	// The two counters act as a section switch. An interactive header selects the
		    	// interactive list, and a printer-segment header selects the background list. Rows
		    	// seen before either header are dropped because both counters start at 0.
		    	if(sys_OS.startsWith("WIN")){
		    		if(line.indexOf("Pid")> -1 && line.indexOf("User name") >-1 && line.indexOf("Port name")>-1 && line.indexOf("Last command processed") >-1){
		    			printOut("mesureLineFlag  "+mesureLineFlag+"   Line :"+line);
		    			noOfInterActiveOfUser = 1;
		    			noOfBackGroundOfUser = 0;
		    			headerStr = line;
		    		}
		    		if(line.indexOf("Pid")> -1 && line.indexOf("User name") >-1  && line.indexOf("Printer Segment")>-1  && line.indexOf("Last command processed") >-1){
		    			printOut("mesureLineFlag  "+mesureLineFlag+"   Line :"+line);
		    			noOfInterActiveOfUser = 0;
		    			noOfBackGroundOfUser = 1;
		    		}
		    		// The header itself is added as element 0 of its list, which is why both row
		    		// loops below start at index 1.
		    		if(noOfInterActiveOfUser ==1) interActiveUserList.add(line);
		    		if(noOfBackGroundOfUser ==1) backGroundUserList.add(line);
		    	}else{
		    		if(mesureLineFlag){
		    			// The interactive header here must also contain a Who column, and its rows
		    			// are split on spaces rather than by column positions.
		    			if(line.indexOf("Pid")> -1 && line.indexOf("User name") >-1 && line.indexOf("Who")> -1 && line.indexOf("Port name")>-1 && line.indexOf("Last command processed") >-1){
		    				printOut("mesureLineFlag  "+mesureLineFlag+"   Line :"+line);
		    				noOfInterActiveOfUser = 1;
		    				noOfBackGroundOfUser = 0;
		    				headerStr = line;
		    			}
		    			if(line.indexOf("Pid")> -1 && line.indexOf("User name") >-1  && line.indexOf("Printer Segment")>-1  && line.indexOf("Last command processed") >-1){
		    				printOut("mesureLineFlag  "+mesureLineFlag+"   Line :"+line);
		    				noOfInterActiveOfUser = 0;
		    				noOfBackGroundOfUser = 1;
		    			}
		    			if(noOfInterActiveOfUser ==1) interActiveUserList.add(line);
		    			if(noOfBackGroundOfUser ==1) backGroundUserList.add(line);
		    		}
		    	}
			}

        }catch(Exception exp){
    	   exp.printStackTrace();
        }
    String headerLine = null;
    String pid = "-";
    String userName= "-";
    String who      = "-";
    String portName = "-";
    String lastCMDProcessed="-";
    int timeLen  = 0;
    int userNameLen = 0;
    int portNameLen = 0;
    int pidIndexStart=0;
    int terminalIndex = 0;
    int indexHeader1 = 0;
    int countInertAct = 0;
    String loggedUserTime = "-"+fieldSep+"-";
	 
	// The interactive list only gets lines after an interactive header was found, and that header
	// sets headerStr, so headerLine is never null here.
	if( interActiveUserList != null && !interActiveUserList.isEmpty() && interActiveUserList.size() != 0){
	  
	  	// column positions of the interactive section are taken from its header line
	  	headerLine = headerStr;
        pidIndexStart = 0;
        // With the header "Pid   User name   Port name   Last command processed", "User name" is
        // at 6, "Port name" at 18 and "Last command processed" at 30. This gives timeLen 6,
        // userNameLen 12, portNameLen 18 and terminalIndex 30.
        indexHeader1 = headerLine.indexOf("User name");
	  	timeLen = headerLine.substring(0,indexHeader1).length();
	  	int indexHeader2 = headerLine.indexOf("Port name");
        userNameLen = headerLine.substring(timeLen,indexHeader2).length();

        int indexHeader3 = headerLine.indexOf("Last command processed");
        // portNameLen is the index of "Port name"; port name is read from that value up to
        // terminalIndex.
        portNameLen = headerLine.substring(0,indexHeader2).length();
        terminalIndex = headerLine.indexOf("Last command processed");
        
        for(int lineIdx =1 ; lineIdx < interActiveUserList.size(); lineIdx++)
		{
	 	   line = (String)interActiveUserList.get(lineIdx);
	 	   StringTokenizer stoken1 = null;
		   pid = null;
		   userName=null;
	       who      = "-";
	       portName = "-";
	       lastCMDProcessed="-";
	       loggedUserTime = "-"+fieldSep+"-";
		   if(sys_OS.startsWith("WIN")){
			   // With the example offsets, pid is columns 0 to 5, user name is 6 to 17, port name
			   // is 18 to 29, and the last command runs from column 30 to the end, each trimmed.
			   pid       			= line.substring(pidIndexStart,timeLen).trim();
			   userName       	    = line.substring(timeLen,((timeLen+userNameLen))).trim();
			   if(terminalIndex > -1){
					portName 			= line.substring(portNameLen,(terminalIndex)).trim();;
					lastCMDProcessed 	= line.substring(terminalIndex).trim();
			   }
			   printOut("pid "+pid+" userName :"+userName+" portName :"+portName+" lastCMDProcessed :"+lastCMDProcessed);
			   // On Windows the listu table is keyed by pid, so the login details are found by the
			   // pid of the port.status row.
			   if(includeLoggedInTimeFlag && loggedUserTimeHT != null && !loggedUserTimeHT.isEmpty() && loggedUserTimeHT.size() > 0){
				    if(loggedUserTimeHT.containsKey(pid)) loggedUserTime = (String)loggedUserTimeHT.get(pid);
			   }
	    	}
		   if(!sys_OS.startsWith("WIN")){
			   // Tokens in order are pid, user, who and port. The last command is cut from the
			   // line where its first token occurs, so spaces inside the command are kept.
			   stoken1 = new StringTokenizer(line," ");
			   pid = stoken1.nextToken().trim();
			   userName = stoken1.nextToken().trim();
			   who = stoken1.nextToken().trim();
			   portName = stoken1.nextToken().trim();
			   if(stoken1.hasMoreTokens())
			   	lastCMDProcessed = (line.substring(line.indexOf(stoken1.nextToken()))).trim();
			   printOut("pid "+pid+" userName :"+userName+" portName :"+portName+" lastCMDProcessed :"+lastCMDProcessed);
			   // the logged-in table is keyed by the port name without its first two path parts
			   String tmpPort = portName.substring(portName.indexOf("/")+1);
			   tmpPort = tmpPort.substring(tmpPort.indexOf("/")+1);
		       printOut("Temp port for loggedInHT key:"+tmpPort);
			   if(includeLoggedInTimeFlag && loggedUserTimeHT != null && !loggedUserTimeHT.isEmpty() && loggedUserTimeHT.size() > 0){
				    if(loggedUserTimeHT.containsKey(tmpPort)) 
				    	loggedUserTime = (String)loggedUserTimeHT.get(tmpPort);
			   }
		   }


		   // The string has six fields, because loggedUserTime already holds the terminal and the
		   // login time joined by fieldSep.
		   String valueToBePut=pid +fieldSep+userName +fieldSep +portName+fieldSep+lastCMDProcessed+fieldSep+loggedUserTime;
		   // The count table and the detail table are updated together, so a user's count equals
		   // the number of strings added for them in this run; counts are stored as Double for the
		   // measure lists.
		   if(intActUserNameCountHT.containsKey(userName))
		   {  
			 ArrayList interActiveDD = (ArrayList)interActiveDDHT.get(userName);
			 interActiveDD.add(valueToBePut);
			 interActiveDDHT.put(userName,interActiveDD);
	          int keyCount = ((Double)intActUserNameCountHT.get(userName)).intValue();
	          keyCount++;
	          intActUserNameCountHT.put(userName,new Double(keyCount));
 		   }
		   else
		   {
			  ArrayList interActiveDD = new ArrayList();
			  interActiveDD.add(valueToBePut);
			  interActiveDDHT.put(userName,interActiveDD);
  		      intActUserNameCountHT.put(userName,new Double(1.0));
  		  }
        }
		printOut("interActiveDDHT  :");
		// The interactive total is summed from interActiveDDHT, so it also includes strings kept
		// from earlier runs if freeTest did not run in between.
		Enumeration enumKeysInterAct = interActiveDDHT.keys();
		while(enumKeysInterAct.hasMoreElements()){
			String key  = (String)enumKeysInterAct.nextElement();
			ArrayList interActiveDD = (ArrayList)interActiveDDHT.get(key);
			int lenOfInterAct = interActiveDD.size();
			countInertAct += lenOfInterAct;
			printOut("key   :"+key +" Count :"+lenOfInterAct);
			if(debug){
				for(int indx = 0 ; indx < lenOfInterAct; indx++){
					printOut(""+interActiveDD.get(indx));
				}
			}
		}
	}
	else intActUserNameCountHT = new Hashtable();
	printOut("Total interactive session count "+countInertAct);
	double countInertBack = 0;
	if( backGroundUserList != null &&  !backGroundUserList.isEmpty() && backGroundUserList.size() !=  0 ){
 	   // Background rows are split into pid, user and printer segment, and the rest of the line is
 	   // the last command, or "-" when nothing follows.
 	   for(int lineIdx =1 ; lineIdx < backGroundUserList.size(); lineIdx++)
	   {
    	   line = (String)backGroundUserList.get(lineIdx);
    	   StringTokenizer stoken1 = new StringTokenizer(line," ");
		   pid       			= (stoken1.nextToken()).trim();
		   userName       	    = (stoken1.nextToken()).trim();				
		   String printerSegment 	    = (stoken1.nextToken()).trim();
        	String user_lcmd ="-";
			if(stoken1.hasMoreTokens()){
				user_lcmd = line.substring(line.indexOf(stoken1.nextToken())).trim();
			}
			String loggedUserTimeBack = "-"+fieldSep+"-";
			if(includeLoggedInTimeFlag && loggedUserTimeHT != null && !loggedUserTimeHT.isEmpty() && loggedUserTimeHT.size() > 0){
			    // Background rows look up login details by pid on every platform.
			    if(loggedUserTimeHT.containsKey(pid)) loggedUserTimeBack = (String)loggedUserTimeHT.get(pid);
		   }
			
			String valueToBePut = pid +fieldSep+userName +fieldSep +printerSegment+fieldSep+user_lcmd+fieldSep+loggedUserTimeBack;
			
			// Grouping works the same way as in the interactive branch: the string goes into
			// backgroundDDHT and the user's Double count goes up by one.
			if(backGrndUserNameCountHT.containsKey(userName))
			{   
			    ArrayList backGroundDD = (ArrayList)backgroundDDHT.get(userName);
			    backGroundDD.add(valueToBePut);
			    backgroundDDHT.put(userName,backGroundDD);
			    int keyCount = ((Double)backGrndUserNameCountHT.get(userName)).intValue();
			    keyCount++;
			    backGrndUserNameCountHT.put(userName,new Double(keyCount));
			 }else {
			    ArrayList backGroundDD = new ArrayList();
				backGroundDD.add(valueToBePut);
				backgroundDDHT.put(userName,backGroundDD);
       		    backGrndUserNameCountHT.put(userName,new Double(1));
			  }
		  }
	      // Adds up the list sizes per user into the background total; debug output also prints
	      // each detail string.
	      Enumeration enumKeysBack = backgroundDDHT.keys();
	      printOut("backgroundDDHT  :");
	      while(enumKeysBack.hasMoreElements()){
		 	  String key  = (String)enumKeysBack.nextElement();
		 	  ArrayList backgroundDD = (ArrayList)backgroundDDHT.get(key);
		 	  double lenOfBack = (double)backgroundDD.size();
		 	  countInertBack+= lenOfBack;
		 	  printOut("key   :"+key +" Count :"+lenOfBack);
		 	  if(debug){
		 		for(int indx = 0 ; indx < lenOfBack; indx++){
		 				System.out.println(""+backgroundDD.get(indx));
		 			}
		 	   }
	      }
      }else{
      backGrndUserNameCountHT = new Hashtable();
	}
	printOut("Total background session count "+countInertBack);

	// Builds the per-user lists. Users with interactive sessions come first, taking a matching
	// background count when the same user also has one. Users with only background sessions are
	// added in the second loop.
	Hashtable userNameCountHT = new Hashtable();
	Enumeration enumKeys = intActUserNameCountHT.keys();
	double userInertActSessionCount = 0;
	double userBackGroundSessionCount  = 0;
	while(enumKeys.hasMoreElements()){
		 String key = (String)enumKeys.nextElement();
		 userInertActSessionCount = ((Double)intActUserNameCountHT.get(key)).doubleValue();
		 userBackGroundSessionCount = 0;
		 if(backGrndUserNameCountHT.containsKey(key)) 
		 	userBackGroundSessionCount = ((Double)backGrndUserNameCountHT.get(key)).doubleValue();
		double userTotalSessionCount = userInertActSessionCount +userBackGroundSessionCount;
		ArrayList userMeasure = new ArrayList();
		userMeasure.add(new Double(-5));
		printOut("totalSessions  before first iteration :"+userTotalSessionCount);
		if(commandOK)userMeasure.add(new Double(userTotalSessionCount));
		else userMeasure.add(new Double(-1.0));
		// For example, a limit of 50 and a user with 3 interactive and 1 background session gives
		// 4 / 50 * 100 = 8.0. Without a positive limit the percentage is -5.
		if(noOfUser > 0 ){
			double userPct = roundDouble(userTotalSessionCount/noOfUser*100,2);
			userMeasure.add(new Double(userPct));
	    }else {
	    	userMeasure.add(new Double(-5.0));
	    	printOut("First iteration == > Command output fail or command not run or some other exception or Found zero in Number of maximum user ,please check the following command to debug=====> "+configUserCMDToExec);
	    }
	    if(commandOK){
	    	userMeasure.add(new Double(userInertActSessionCount));
	    	userMeasure.add(new Double(userBackGroundSessionCount));
	    }else{
	    	userMeasure.add(new Double(-1.0));
	    	userMeasure.add(new Double(-1.0));
	    }	
		userNameCountHT.put(key,userMeasure);
	}
	// Users already covered by the interactive loop are skipped, so each user gets one list and
	// background-only users get an interactive count of 0.
	enumKeys = backGrndUserNameCountHT.keys();
	while(enumKeys.hasMoreElements()){
		 String key = (String)enumKeys.nextElement();
		 if(userNameCountHT.containsKey(key)) continue;
		 userBackGroundSessionCount = ((Double)backGrndUserNameCountHT.get(key)).doubleValue();
		 userInertActSessionCount = 0;
		double userTotalSessionCount = userInertActSessionCount +userBackGroundSessionCount;
		ArrayList userMeasure = new ArrayList();
		userMeasure.add(new Double(-5));
		printOut("totalSessions  before second iteration :"+userTotalSessionCount);
		if(commandOK) userMeasure.add(new Double(userTotalSessionCount));
		else userMeasure.add(new Double(-1.0));
		if(noOfUser > 0 ){
			double userPct = roundDouble(userTotalSessionCount/noOfUser*100,2);
			userMeasure.add(new Double(userPct));
	    }else {
	    	userMeasure.add(new Double(-5));
	    	printOut("Second iteration == > Command output fail or command not run or some other exception or Found zero in Number of maximum user ,please check the following command to debug=====> "+configUserCMDToExec);
	    }	
		
	    // In this loop both counts are added even when commandOK is false.
	    userMeasure.add(new Double(userInertActSessionCount));
	    userMeasure.add(new Double(userBackGroundSessionCount));

		userNameCountHT.put(key,userMeasure);
	}
	
	ArrayList allUsermeasure = new ArrayList();
	// The All total uses the summed list sizes rather than the per-user count tables.
	double totalAllSessionCount = countInertAct+countInertBack;
	if(noOfUser > 0 ) allUsermeasure.add(new Double(noOfUser));
	else allUsermeasure.add(new Double(-1.0));
	if(commandOK) allUsermeasure.add(new Double(totalAllSessionCount));
	else allUsermeasure.add(new Double(-1.0));
    double pctTotalall = -5;
	if(noOfUser > 0 ){
		 pctTotalall = roundDouble(totalAllSessionCount/noOfUser*100,2);	
	}
	allUsermeasure.add(new Double(pctTotalall));

	if(commandOK){
		allUsermeasure.add(new Double(countInertAct));
	    allUsermeasure.add(new Double(countInertBack));
	}else{ 
	    allUsermeasure.add(new Double(-1));
	    allUsermeasure.add(new Double(-1));
	}

	// The overall list is stored under the fixed key All next to the user names.
	userNameCountHT.put("All",allUsermeasure);
	
	printOut("Mesures are  :");
	Enumeration enumMeasure = userNameCountHT.keys();
	while( enumMeasure.hasMoreElements()){
		 String key = (String)enumMeasure.nextElement();
		 ArrayList measureList = (ArrayList)userNameCountHT.get(key);
		 printOut("Info :"+key+"  MeasureArrayList :"+measureList);
		 // Hashtable order decides the order in which the lists are printed and added.
		 if(!isDebug) addNewMeasure(key,measureList);
	}
	  
	}
	
/**
 * Runs the config user limit script and returns the number after "User limit =" inside the license
 * configuration block. It returns -1 on stderr output or empty stdout, and 0 when the result is
 * missing, the line is absent or the number does not parse.
 */
private double noOfConfigUser()
{
	 double userCount = 0;
	 String line;
	
	    printOut("CONFIG_USER_LIMIT_COMMAND  cmd : "+ configUserCMDToExec );
	  	ArrayList finalLines=new ArrayList();
		finalLines = executeCommand(this.configUserCMDToExec,tmp_timeout,"uvsh",debug);
		printOut("CONFIG_USER_LIMIT_COMMAND Command output "+finalLines);
		if(finalLines != null && finalLines.size() >= 2 ){
	    	ArrayList cmdOutList = (ArrayList)finalLines.get(0);
	    	ArrayList errorList = (ArrayList)finalLines.get(1);
	    	if(errorList != null && errorList.size() > 0){
	    		putErrorMessageToLogfile("Command Execution error"+errorList );
	    		if(debug)printOut("noOfConfigUser:  Command Execution error"+errorList );
	    		checkErrorInCommandExecution(errorList);
	    		return  -1;
	    	}	
	    	if(cmdOutList == null || cmdOutList.size() ==0){
	    		putErrorMessageToLogfile("CONFIG_USER_LIMIT_COMMAND measures not available"); 
	    		if(debug)printOut("noOfConfigUser "+ " CONFIG_USER_LIMIT_COMMAND measures not available" );
	    		return  -1;
	    	}
	    	boolean  userLimitFlag  = false;
		    for(int lineIdx=0; lineIdx < cmdOutList.size(); lineIdx++){
		    	 line = (String)cmdOutList.get(lineIdx);
		    	 printOut("Line :"+line);
		    	 if(line == null || line.trim().length()==0) continue;
		    	 // "User limit =" is only honoured after the license header line, so such a line
		    	 // before the block is ignored.
		    	 if(line.indexOf("Configuration data for license number") > -1)
		    	 	userLimitFlag = true;
		    	 if(userLimitFlag){
			    	if(line.indexOf("User limit =") > -1){
			    		  // The cut starts at the marker's length rather than at its position, so
			    		  // the number is read correctly only when the line begins with "User
			    		  // limit ="; "User limit = 64" yields " 64", which trims to 64.
			    		  int start = "User limit =".length();
			    		  String strUsers = line.substring(start,line.length());
			    		  printOut("strUsers  :"+strUsers);
			    		  if(strUsers.trim().length() > 0 ){
			    		  	  String  freeMem= strUsers.trim();
			    		  	  try{
			    		  	  	// A value that does not parse leaves userCount at 0, and the loop
			    		  	  	// still stops at this line.
			    		  	  	userCount = Double.parseDouble(freeMem);
			    		  	  }catch(Exception numExp){	
			    		  	  } 		   	
			    		  }
			    		  userLimitFlag = false;
			    		  break;
			    	}
		    	}
		    }
      }
     return userCount;   
  }
  
	/**
	 * Runs the listu script and maps a key to "terminal" + fieldSep + "login time". On Windows the
	 * key is the pid column; elsewhere it is the port name. It returns null on stderr output or
	 * empty stdout, and an empty table when nothing matched.
	 */
	private Hashtable findLoggedInTime()
	{
	    String line;
	    Hashtable loggedUserTimeHT = new Hashtable();
	    printOut("LISTU_COMMAND  cmd : "+listUCMDToExec );

	  	ArrayList finalLines=new ArrayList();
		finalLines = executeCommand(this.listUCMDToExec,tmp_timeout,"uvsh",debug);
		printOut("LISTU_COMMAND Command output "+finalLines);
		if(finalLines != null && finalLines.size() >= 2 ){
    	ArrayList cmdOutList = (ArrayList)finalLines.get(0);
        ArrayList errorList = (ArrayList)finalLines.get(1);
        if(errorList != null && errorList.size() > 0){
        	putErrorMessageToLogfile("Command Execution error"+errorList );
        	if(debug)printOut("findLoggedInTime:  Command Execution error"+errorList );
        	checkErrorInCommandExecution(errorList);
        	return null;
    	}
		
    	
        if(cmdOutList == null || cmdOutList.size() == 0){
			putErrorMessageToLogfile("Session measures not available"); 
			if(debug)printOut("findLoggedInTime "+" Session measures not available");
			return null;
		}else{
			String userName = null;
	 	   	String portName = null;
	 	   	String startDate = null;
	 	   	String startTime = null;
	        String terminal = null;
	        String loginTime = null;
			boolean mesureLineFlag= false;
			int uidLen   = 0;
			int pidLen = 0;
			int nameLen      = 0;
			int terminalIndexStart = 0;
			int loginIndexStart= 0;
			if(sys_OS.startsWith("WIN")){
				for(int indx=0 ; indx < cmdOutList.size(); indx++){
			    	 line = (String)cmdOutList.get(indx);
			    	 if(line == null || line.trim().length()==0) continue;
			    	 // The header row fixes the column offsets for the rows that follow.
			    	 if(line.indexOf("uid") > -1 && line.indexOf("Pid")> -1 && line.indexOf("User Name") >-1 && line.indexOf("Terminal No")>-1 && line.indexOf("Login Time") >-1){
			    		 // column positions are taken from the header line
			    		 String headerLine = line;
					     // uidLen is where "uid" ends and pidLen is where "Pid" ends, so the text
					     // between them is the right-aligned Pid column. With "uid" at 2 and "Pid"
					     // at 8, characters 5 to 10 of each row form the key.
					     uidLen   = headerLine.substring(0,line.indexOf("uid")+"uid".length()).length(); 
					     pidLen  = headerLine.substring(0,line.indexOf("Pid")+"Pid".length()).length();
					     nameLen = headerLine.substring(headerLine.substring(0,line.indexOf("User Name")).length(),line.indexOf("Terminal No")).length();
					     terminalIndexStart = headerLine.substring(0,line.indexOf("Terminal No")).length();
					     loginIndexStart = headerLine.substring(0,line.indexOf("Login Time")).length();
			    		 printOut("mesureLineFlag  "+mesureLineFlag+"   Line :"+line);
			    		 mesureLineFlag = true;
			    	 }else{
			    		 // The users-logged-on summary line ends the table; rows after it are not
			    		 // read.
			    		 if(line.indexOf("There are currently") > -1 && line.indexOf("users logged on the system") > -1){
			    			 mesureLineFlag = false;
			    			 break;
			    		 }
			    		 if(line != null && line.trim().length() > 0 ){
			    			String uid = null;
			    			terminal = null;
			    			loginTime = null;
			    			String strtemp = null;
			    			// Before the header, all offsets are 0, so every slice is empty and
			    			// nothing is stored for those lines.
			    			strtemp = line.substring(uidLen,pidLen);
		    				if(strtemp!= null && strtemp.trim().length()>0)uid = strtemp.trim();
			    	        strtemp = line.substring(terminalIndexStart,loginIndexStart);
			    	        if(strtemp!= null && strtemp.trim().length()>0)terminal = strtemp.trim();
			                strtemp = line.substring(loginIndexStart);
			                if(strtemp!= null && strtemp.trim().length()>0)loginTime = strtemp.trim();
			    			if(uid != null && uid.trim().length() > 0 && terminal != null &&terminal.trim().length() > 0 && loginTime != null && loginTime.trim().length() > 0 ){
					    			loggedUserTimeHT.put(uid,(terminal+fieldSep+loginTime));		    			
					    	}
				    	}	
		    			
		    		}
				}
			}else{
					boolean mesureFlag = false;
				    userName = null;
				    portName = null; 
				    startDate = null;
				    startTime = null;
				    terminal = null;
				    loginTime = null;
				  	for(int indx=0 ; indx < cmdOutList.size(); indx++){
				    	 line = (String)cmdOutList.get(indx);
				    	 if(line == null || line.trim().length()==0) continue;
				    	 StringTokenizer stoken = null;
				    	 // Rows are read only after this marker line, and the marker itself is
				    	 // skipped.
				    	 if(line.indexOf("These are the users presently sharing the system.")> -1){ 
				    		 mesureFlag = true;
				    		 continue;
				    	 }
				    	 if(mesureFlag && line.indexOf("There are currently") > -1 && line.indexOf("users logged on the system") > -1){
				    		 mesureFlag = false;
				    		 break;
				    	 }
				    	 if(mesureFlag){
						    // Tokens in order are user, port, start date and start time, with an
						    // optional terminal that defaults to "-".
						    stoken = new StringTokenizer(line," ");
						    userName = (stoken.nextToken()).trim();
						    portName  = (stoken.nextToken()).trim();
						    startDate = (stoken.nextToken()).trim();
						    startTime = (stoken.nextToken()).trim();
					  		terminal = "-";
							if(stoken.hasMoreTokens()){
								terminal = stoken.nextToken();
								terminal = terminal.trim();
							}	    
							System.out.println("userName "+userName+" portName:"+portName+" startDate:"+startDate+" startTime  :"+startTime+" terminal: "+terminal);
			    		}
					    // These lines run for every non-empty line, but the fields stay null until
					    // the first data row, so nothing is stored before it.
					    if(startDate!= null && startDate.trim().length()>0 && startTime != null && startTime.trim().length() > 0 ) loginTime = startDate.trim()+" "+startTime.trim();
					    if(portName!= null && portName.trim().length()>0 &&terminal != null &&terminal.trim().length() > 0 && loginTime != null && loginTime.trim().length()> 0 ){
					    	// keep only the text inside the parentheses of the terminal column
					    	if(terminal.indexOf("(")> -1 && terminal.indexOf(")") > -1 )
					    		terminal = terminal.substring(terminal.indexOf("(")+1,terminal.indexOf(")"));
				    		// Keyed by port name; a second row with the same port replaces the
				    		// first.
				    		loggedUserTimeHT.put(portName,(terminal+fieldSep+loginTime));

					    }		
				  	}
			}
	     }   
		}
	    printOut("loggedUserTimeHT  :"+loggedUserTimeHT);
      
       return loggedUserTimeHT; 
   }

    /**
     * Runs one script on a helper thread and waits for it. It returns the helper's output list
     * when the helper reports done, an empty list when it does not, and null when starting or
     * joining throws.
     */
    private ArrayList executeCommand(String cmdString,long timeOut,String shellCmd,boolean debugFlag){
	     Thread execThread				=	null;
	     HitachiUSPThread  hitachiUSPThread = null;
	     ArrayList finalLines			=	new ArrayList();
	     
	     try{
		        String cmd1 = cmdString;
	        	    // Unix, Linux, Solaris and SunOS names use the constructor that takes sys_OS
	        	    // and true. Any other OS, Windows included, uses the three- or four-argument
	        	    // form depending on debugFlag.
	        	    if(sys_OS.indexOf("UNIX") < 0 && sys_OS.indexOf("LINUX") < 0 && sys_OS.indexOf("SOLARIS") < 0 && sys_OS.indexOf("SUNOS") < 0 ){
	        	    //check for the OS
	        	 		if(debugFlag){
	        	 			if(debugFlag) printOut(" debug = true block ");
	        	 			hitachiUSPThread =  new HitachiUSPThread(cmdString,timeOut,cmd1,debugFlag);
	        	 		}else	 hitachiUSPThread =  new HitachiUSPThread(cmdString,timeOut,cmd1);
	        		}else{ 
	        				if(debugFlag) printOut(" isErrStream  = true   block");
	        				hitachiUSPThread = new HitachiUSPThread(cmdString,timeOut,cmd1,sys_OS,true);
	        			 }
		        
				    if(debugFlag)printOut("executeCommand() ===> Going to invoke the Execution Thread "  + new Date());
					execThread =	hitachiUSPThread.t;
					// join blocks the caller until the thread ends, so the timeout handling inside
					// the helper decides how long a measure run can take.
					execThread.start();
					execThread.join();
				}
				catch(Exception exp){
					putErrorMessageToLogfile(" executeCommand " + exp.toString());
					printOut("Error : executeCommand " + exp.toString());
					return null;
				}
				
				// An empty list fails the size check at every call site, so a run that did not
				// finish is treated like missing output.
				if(hitachiUSPThread.done){
					finalLines = hitachiUSPThread.output;
					if(debugFlag) printOut(" execThread is done");
				}
		      
        return finalLines;
	}

   /**
    * When a stderr line says the user limit was reached, it adds an All list of -5, 100, -5, -5,
    * -5. This happens once for each matching line, and all other lines are only printed.
    */
   private void checkErrorInCommandExecution(ArrayList errorList){
   	String tmpstr = null;
   	for(int pt=0; pt < errorList.size(); pt++){
		tmpstr = (String)errorList.get(pt);
		printOut("Line :"+tmpstr);
		if(tmpstr == null || tmpstr.trim().length() ==0) continue;
		if(tmpstr.indexOf("UniVerse user limit has been reached, try again later") > -1){
			ArrayList userMeasure = new ArrayList();
			userMeasure.add(new Double(-5));
			userMeasure.add(new Double(100));
		    userMeasure.add(new Double(-5));
		    userMeasure.add(new Double(-5));
		    userMeasure.add(new Double(-5));
			addNewMeasure("All",userMeasure);
		}
	}
   }
  /**
   * Replaces both detail tables, so the next run's totals count only that run's sessions.
   */
  public void freeTest(){
  	interActiveDDHT = new Hashtable();
  	backgroundDDHT = new Hashtable();
  }
  
	
  /**
   * Normal entry point: runs the full computation and adds the measures.
   */
  public void computeMeasures(Hashtable params)
  {
  	debugComputeMeasures(params,false);
  }
  /**
   * Command-line run: builds the test from the arguments and prints the measures without adding
   * them.
   */
  public static void main(String argv[]) {
		new UnivDBSessTest(argv). debugComputeMeasures(new Hashtable(), true);
   }

  /**
   * Prints only when the inherited debug flag is true.
   */
  public void printOut(String printStr){
    printOut(printStr, debug);
  }

  public void printOut(String printStr, boolean stdout){
       if(stdout){
          // Each line is prefixed with the entity, the reporting name and the current time.
          System.out.println(" >> [ "+entity +" ] : [ " +reportingName+" ] : [ "+mySDF.format(new java.util.Date())+" ] : >> "+printStr);
       }
  }

  /**
   * All three log helpers write through logToErrorFile with the reporting name and entity as the
   * source; they differ only in the level tag.
   */
  public void putErrorMessageToLogfile(String msg){
    logToErrorFile("ERROR :",reportingName + " : " + entity,msg);
  }

  public void putInfoMessageToLogfile(String msg){
    logToErrorFile("INFO :",reportingName + " : " + entity,msg);
  }

  public void putWarningMessageToLogfile(String msg){
    logToErrorFile("WARNING :",reportingName + " : " + entity,msg);
  }

  
  /**
   * Rounds half up on the magnitude by building the digits as text, then lets EgDbInfo.formatValue
   * reformat them before parsing the result back to a double.
   */
  private double roundDouble(double d, int places) {
    double result = 0.0;
    String tmp = "";

    // With no decimal places the value is rounded half away from zero, so 2.5 gives 3 and -2.5
    // gives -3.
    if( places <= 0 ) {
      tmp = "" + (int)(d +(d > 0 ? 0.5 : -0.5));
    } else {
      String add = "";
      // The sign is set aside as text and the work continues on the magnitude, so negative values
      // round symmetrically.
      if( d < 0 ) {
        add += "-";
        d = -d;
      }

      // Adds half a unit of the last kept place so that the truncation below rounds; 0.25 with 2
      // places becomes 0.255.
      d = d + 0.5 * Math.pow(10, -places);
      double z;
      int i;
      if( d >= 1 ) {
        i = (int)d;
        tmp = add + i;
        z = d - i;
      } else {
        tmp = add + "0";
        z = d;
      }

      // For 0.25: z is about 0.255, (z + 1) * 100 truncates to 125, and cutting the first digit
      // leaves "25", giving "0.25". For 8.0, z is about 0.005, giving "100", which becomes "8.00".
      if( z > 0 ) {
        // adding 1 keeps the leading zeros of the fraction; the leading digit is cut off again
        tmp += "." + ("" + (int)((z + 1) * Math.pow(10, places))).substring(1);
      }

      // A non-empty result from formatValue replaces the built text; an empty or null result keeps
      // it.
      String temp = EgDbInfo.formatValue(tmp);
      if( temp != null && temp.trim().length() != 0 ){
        // if the return value is not empty - treat it as a formatted one
        tmp = temp;
      }
    }

    // The final text is parsed back; a NaN result becomes 0.
    Double D = new Double(tmp);
    if(D.isNaN()) {
      result = 0;
    } else {
      result = D.doubleValue();
    }
    return result;
  }


  /**
   * Reads stored port.status output for the current OS instead of running the command.
   */
  public ArrayList execCommandDuplicate()
  {
    return execCommandDuplicate(false);
  }

  /**
   * The flag picks the stored config user limit output; otherwise the file is chosen by OS. It
   * upper-cases sys_OS in place, so it needs the constructor to have found an OS name.
   */
  public ArrayList execCommandDuplicate(boolean isConfgUser)
  {
    String fileName="";
    sys_OS = sys_OS.toUpperCase();
    
   if(!isConfgUser){
	   if(sys_OS.startsWith("WIN"))	fileName = "port_status_log_win";
       else fileName = "port_status_log";
    }else fileName = "config_user_limit"; 
    return execCommandDupe(fileName);
  }
   
  /**
   * Reads the named file under the install directory's lib folder and returns [lines, empty list],
   * the same shape executeCommand returns with no stderr. A read failure is printed and yields an
   * empty line list.
   */
  public ArrayList execCommandDupe(String fileName)
  {
    BufferedReader bufferedReader	 	=	null;
    String line;
    ArrayList list  = new ArrayList();
    try{	
        bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream((EgInstallInfo.getInstallDir())+"/lib/"+fileName)));
	    while((line=bufferedReader.readLine())!=null){
	    	list.add(line);
	    }
   	}catch(Exception e){
   	  e.printStackTrace();
     }
     	  
	 ArrayList list2 = new ArrayList();
	 list2.add(list);
	 list2.add(new ArrayList());
   
   return list2;
  }	

  
}
