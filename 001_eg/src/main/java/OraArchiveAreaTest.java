/*
 * Measures how much disk space the Oracle archive-log or dump destinations use, picking which one
 * from entity, and reports six values per destination, plus three dump-limit values for the dump
 * entity. computeMeasures checks the version and Data Guard state once. It then skips a standby
 * that is not primary and only mounted, and a multitenant instance that is not the container. Next
 * it resolves the destination directories from parameters or, through getArea, from v$parameter.
 * For each directory it sums file sizes, runs a disk-space script on Windows or df -k on Unix, and
 * passes the parsed lines to processWindowsOutput or processUnixOutput. Those compute percentages
 * and growth and call addNewMeasure. Growth needs prevHash to survive between calls, so one
 * instance must be polled repeatedly, as main does.
 */
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * A single instance serves either entity; the archive-only or dump-only branches are chosen at run
 * time by comparing entity case-insensitively.
 */
public class OraArchiveAreaTest extends GenericTest {


    /**
     * Holds one destination or several joined by commas, as built by getArea or copied from a
     * parameter. It is null after a failed database lookup and empty when the query returned no
     * usable rows.
     */
    public String logFilePath = "";

    private String userName = "";
    private String userPasswd = "";
    private String oraSid = "";
    private String archivefilepath = "";
    private String dumpfilepath = "";
    /**
     * Both fields are reset to -1 at the start of each growth calculation and then take the path's
     * previous size from prevHash, so they carry no value from one path to the next.
     */
    private double prev_archUnix = -5;
    private double prev_archWin = -5;
    /**
     * Maps each destination path to its archive size in MB from the last run. Windows and Unix
     * processing both read and overwrite it, and the growth measure depends on it.
     */
    private Hashtable prevHash = new Hashtable();
    private int checkCt = 0;
    private static int maxCheckCt =24;

    // no of measures
    private static final int i_measureCount = 6;

    /**
     * Returns every log_archive_dest parameter except the matching state parameters, as NAME and
     * VALUE columns that getArea reads by those names.
     */
    public String archiveQry = "select name, value from v$parameter "
		                          + "where name" + " like 'log_archive_dest%'"+" and name not like 'log_archive_dest_state%'";

    /**
     * Besides the three dump directories, this also fetches max_dump_file_size and db_block_size.
     * getArea stores those two in fields instead of adding them to the path list.
     */
    public String dumpAreaQry = "select name, value from v$parameter "
                             + "where name in ('background_dump_dest','user_dump_dest','core_dump_dest',"
                             + "'max_dump_file_size','db_block_size')";

    /**
     * Stays true until a destination path is resolved, so a failed lookup is retried on the next
     * computeMeasures call.
     */
    private boolean isFirstTime = true;

    /**
     * Raw max_dump_file_size value from the database, either a block count or a number with an M
     * or K suffix, or UNLIMITED. It stays empty when paths come from parameters instead of a
     * query.
     */
    private String maxDumpFileSize ="";
    /**
     * Bytes per database block, used to turn a numeric max_dump_file_size into MB. It stays 0
     * unless getArea ran the dump query, and it becomes 1 if the value fails to parse.
     */
    private double dbBlockSize = 0D;

    private boolean isOracle12c = false;
    private boolean checkOracleVersion = true;
    private boolean isCDB=false;
    /**
     * Makes the "destination not configured" message appear only once per process, not on every
     * run.
     */
    private boolean isArchMsgLogged=false;
    /**
     * Throttles the multitenant skip message; see the trace in computeMeasures.
     */
    private int msgLogCounter=0;
    private boolean isMultitenantDb=false;
    private boolean isDataguardEnabled = false;
    /**
     * Cleared only after the version detail has been read, so any earlier return repeats the Data
     * Guard and version checks on the next run.
     */
    private boolean isInitCheckNeeded=true;


    /**
     * Reads connection and path settings from the arguments through the base class. A missing
     * username parameter falls back to the user parameter.
     */
    public OraArchiveAreaTest(String[] args) {

        super(args);

        setMeasureCount(i_measureCount);
        userName = getValueForParam("username");
        // Only a null result triggers the fallback; an empty string is kept as the user name.
        if (userName==null){
        		userName = getValueForParam("user");
        }
        userPasswd = getValueForParam("password");
        oraSid = getValueForParam("info");
        archivefilepath  = getValueForParam("archivefilepath");
        dumpfilepath  = getValueForParam("dumpfilepath");

        // The info parameter serves as the SID both here and in every ConnectionManager call.
        setSid(oraSid);
        System.out.println("File path : "+archivefilepath);

        isNewDynamicInfoTest = true;

    }

    /**
     * The params table is not read here; all inputs come from fields set in the constructor and by
     * earlier runs. Each return before the try block reports nothing for that run.
     */
    public void computeMeasures(Hashtable params) {

        // Runs once per instance. The Data Guard flag is looked up first, so it is set even when
        // the version lookup below fails.
        if(isInitCheckNeeded){
        		isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, userName, userPasswd, debug,reportingName);
        		ArrayList oraInstDetail = new ArrayList();
        		oraInstDetail = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
        		// At least three elements are required because indexes 0, 1 and 2 are read. On
        		// failure the method returns with isInitCheckNeeded still true, so the whole check
        		// repeats next run.
        		if (oraInstDetail == null || oraInstDetail.size()<=2) {
            			logToErrorFile("Error  :", entity, "Failed to find the Oracle version detail for targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
           			return;
        		}

        		// Element 0 is read as an Integer major version and element 1 as a "true"/"false"
        		// string for the CDB flag; any other types raise ClassCastException before the try
        		// block.
        		int mVersion = ((Integer)oraInstDetail.get(0)).intValue();
        		String sCDB = (String)oraInstDetail.get(1);
        		if (sCDB.equalsIgnoreCase("true")) {
            			isCDB = true;
        		}
        		// The multitenant flag at index 2 is read only for version 12 or later, so older
        		// versions never take the multitenant skip below.
        		if (mVersion >=12) {
            			isOracle12c = true;
            			if(((String)oraInstDetail.get(2)).equalsIgnoreCase("true")){
            				isMultitenantDb = true;
            			}


        		}
        		isInitCheckNeeded = false;
        		oraInstDetail =null;
		}

        // Data Guard status is fetched on every run, not cached, so a role change takes effect on
        // the next poll. A null or empty status, or a missing entry for reportingName:oraSid,
        // skips the run.
        if (isDataguardEnabled) {
        		Hashtable sDGInfo = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, userName, userPasswd, debug,reportingName);
        		if (sDGInfo == null || sDGInfo.size() == 0) {
            			return;
        		}
        		ArrayList diskgroup = (ArrayList)sDGInfo.get(reportingName+":"+oraSid);
        		if (diskgroup == null || diskgroup.size()<=0) {
            			return;
        		}
        		String dbrole =(String)diskgroup.get(2);
        		String openMode = (String)diskgroup.get(3);
        		// The test runs for a primary database or for any database not open in MOUNTED
        		// mode. Only a non-primary database that is merely mounted returns here. Index 2
        		// is read as role and 3 as open mode.
        		if (dbrole.equalsIgnoreCase("PRIMARY") || !openMode.equalsIgnoreCase("MOUNTED")) {
            			//RUN TEST
        		}else {
           			return;
        		}
		  diskgroup = null;
		  sDGInfo = null;
        }

        System.out.println("Calling "+entity+" OraArchiveAreaTest computeMeasures ..........");

	 System.out.println("Calling "+entity+" OraArchiveAreaTest computeMeasures ..........");

        // For a multitenant database that is not the container, no measures are sent. The counter
        // logs on the first skip and then every fourth: it goes 0 (log) to 1, 2, 3, 4, and at 4 it
        // exceeds 3, logs, resets to 0 and becomes 1 again.
        if (isMultitenantDb && !isCDB){

        		if (msgLogCounter > 3 || msgLogCounter ==0) {
            			logToErrorFile("INFO", "OraArchiveAreaTest doesnot run for PDB : ",targetHost);
            			msgLogCounter = 0;
        		}

        		msgLogCounter++;

       	 		return;

        }

        // Everything from path resolution to measure reporting sits in this try, so any runtime
        // exception ends the run with only a console trace.
        try{


// The path is resolved once per process (a lookup that gets no connection is tried again on the
// next run); later runs reuse logFilePath. A path parameter of
// "none" triggers a database query, unless the user name is also "none".
if (isFirstTime) {
// Which parameter applies depends on entity. For an entity matching neither name both blocks are
// skipped, logFilePath stays empty and isFirstTime stays true.
System.out.println("First Time File path : inside compute "+archivefilepath);

 if ("OraArchiveAreaTest".equalsIgnoreCase(entity)) {


   		// A user name of null also falls to the else branch, so the literal "none" is then copied
   		// into logFilePath as a path.
   		if (archivefilepath.equalsIgnoreCase("none")  && userName !=null && !userName.equalsIgnoreCase("none")){

   				System.out.println("Query for path : "+archiveQry);
   					logFilePath = getArea(archiveQry);
   				// A null from getArea keeps isFirstTime true for a retry. An empty string counts
   				// as resolved, and later branches treat it as an unconfigured destination.
   				isFirstTime = (logFilePath == null);
        				System.out.println("First TimeFile Path is none[first time] Query is executed [then file path is]======>"+logFilePath);

    				}

        else {
        		// A configured path is used as given, commas included, and is never queried again
        		// in this process.
        		logFilePath = archivefilepath;
        		System.out.println("File Path "+" is executed" +"======>"+logFilePath);
     				isFirstTime = false;
     			}

  }


  // This mirrors the archive block but uses dumpfilepath and dumpAreaQry. Only the dump query
  // fills maxDumpFileSize and dbBlockSize.
  if ("OraDumpAreaTest".equalsIgnoreCase(entity)){

        if (dumpfilepath.equalsIgnoreCase("none")  && userName !=null && !userName.equalsIgnoreCase("none")){

        				System.out.println("Query for path : "+dumpAreaQry);
   					logFilePath = getArea(dumpAreaQry);
   					isFirstTime = (logFilePath == null);
            				System.out.println("First TimeFile Path is none[first time] Query is executed [then file path is]======>"+logFilePath);

        }

        else {

        		logFilePath = dumpfilepath;
        		System.out.println("File Path "+" is executed" +"======>"+logFilePath);
     				isFirstTime = false;
     			}

   }

  }






            // a receives the exec result, whose element 0 is cast to the list of output lines that
            // the processing methods read.
            ArrayList a = null;
            ArrayList out = null;
            String command = "";
            long logFileSize=0;

            // Local directory sizes and disk commands are only meaningful on the host running this
            // code, so agentless mode reports nothing.
            if (meAgentless ) {
            	// This filesystem test does not work in case agentless monitoring
               		return;
            }

            String osName = System.getProperty("os.name");
            System.out.println("Calling "+entity+"AgentOS .........." +osName);

	     // The JVM's own OS name picks the branch, so the database host is assumed to be this
	     // host.
	     if (osName.toLowerCase().startsWith("win")) {
                // Microsoft NT or Windows or w2k3


    			    System.out.println("["+entity+"]"+"   logFilePath ===> \t"+ logFilePath);

    			    // A null path here means the database lookup failed this run.
    			    if (logFilePath == null){

    				    // isArchMsgLogged is never reset, so later failures stay silent for the
    				    // rest of the process.
    				    if(!isArchMsgLogged){
                    				if ("OraDumpAreaTest".equalsIgnoreCase(entity)) {
                         				logToErrorFile("INFO", "OraDumpAreaTest - Dump destination is not configured : ", "targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
                    				}

                    				if ("OraArchiveAreaTest".equalsIgnoreCase(entity)) {
                		            	logToErrorFile("INFO", "OraArchiveAreaTest - Archive destination  is not configured : ", "targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
                    				}

                    				isArchMsgLogged = true;
    					    }
    					   // Six -5 values are reported through the overload without a path
    					   // descriptor, so the dump entity's extra three values are absent here.
    					   ArrayList measureList = new ArrayList();
       					measureList.add(new Double(-5));
        					measureList.add(new Double(-5));
       					measureList.add(new Double(-5));
        					measureList.add(new Double(-5));
       					measureList.add(new Double(-5));
       					measureList.add(new Double(-5));
        					addNewMeasure(measureList);
        					return;
      				}

    			else if(logFilePath.indexOf(",") > -1) {

                // countTokens is taken once before the loop, and each nextToken call consumes one
                // path. For example, "D:\a, E:\b" yields two iterations.
                StringTokenizer commaCount = new StringTokenizer(logFilePath,",");
                int commaja = commaCount.countTokens();
                System.out.println(" Count token  : " +commaja);
                if (commaja > 0){
                    for (int i1 = 0; i1 < commaja; i1++) {

                      // Trimming removes the space left after a comma, so "D:\a, E:\b" gives
                      // "E:\b" for the second path.
                      String logFileName=commaCount.nextToken().trim();
                       System.out.println("["+entity+"]"+"   logFileName ===> \t"+ logFileName);

                     File logFile = new File(logFileName);
                     if (logFile.exists()){
                        // Despite the method name, this is the recursive byte total of the
                        // directory's contents, 0 for an empty directory or a plain file.
                        logFileSize=getArchiveLogFileSize(logFile);
                        // Everything before the first colon is the drive, for example "D" from
                        // "D:\oracle\arch". A path without a colon makes substring throw, and the
                        // outer catch ends the whole run.
                        String logFileDrive = logFileName.substring(0,logFileName.indexOf(":"));
                              // Run the Command
                         command = "cmd /c cscript.exe "+ EgMainAgent.strCScriptOptionalParamters +" " +  EgInstallInfo.getInstallDir() + "/lib/eg_diskspace.vbs";
                         // The same script runs once per existing path, and its output is filtered
                         // by drive inside processWindowsOutput.
                         a = new ArrayList();
                         a = EgUtilities.createInstance().getExecOutputLines(command);
                         System.out.println("["+entity+"]"+" ====>   a \t"+ a);

               if (debug) {
                       	System.out.println("["+entity+"]"+" ====>   a \t"+ a);

                         }
                         // Only errorMsg is set here; execution continues to a.get(0), so a null
                         // result throws into the outer catch.
                         if ( (a == null) || (a.size() < 2) ) {
                    		  errorMsg = new String("["+entity+"] could not be executed");
               	      }

               		// Element 0 of the exec result is itself a list of output lines, which is the
               		// form processWindowsOutput expects.
               		out = (ArrayList) a.get(0);
                         if (out == null) {
                    		  errorMsg = new String("["+entity+"] could not be executed");
               	     }

                     // The drive letter picks the matching script line, and the path becomes the
                     // measure descriptor and the prevHash key.
                     processWindowsOutput(out,logFileDrive,logFileName,logFileSize);

          }else{

          			 // A configured path that is missing on disk still gets a descriptor, with -5
          			 // for each value.
          			 ArrayList measureList = new ArrayList();
       		            measureList.add(new Double(-5));
        		            measureList.add(new Double(-5));
       		            measureList.add(new Double(-5));
        		            measureList.add(new Double(-5));
       		            measureList.add(new Double(-5));
       		            measureList.add(new Double(-5));
          		            System.out.println("["+getClass().getName()+"]"+"[file does not exist]"+"-MEASURELIST"+"==>"+measureList);

          		             // The dump entity reports nine values per descriptor, so three more
          		             // -5 values are appended to match the list built in
          		             // processWindowsOutput.
          		             if ("OraDumpAreaTest".equalsIgnoreCase(entity)) {
         		            	measureList.add(new Double(-5));
       	 		            	measureList.add(new Double(-5));
       			            measureList.add(new Double(-5));
       	 		      	}

               	   		// Reporting per path keeps one descriptor per destination, even when other
               	   		// destinations in the list exist.
               	   		addNewMeasure(logFileName,measureList);
                     	   System.out.println("I block ");
                           System.out.println("LogFile Name======>"+ logFileName);
        	}

   }

  }
  }else{

       // The whole string is one path here. An empty string reaches this branch and counts as
       // missing, so -5 values go out under an empty descriptor.
       File logFile = new File(logFilePath);
       System.out.println(" File  : " +logFile);
       if (logFile.exists()){
       System.out.println("One log file only");
        logFileSize=getArchiveLogFileSize(logFile);
       System.out.println("logFileSize   "+logFileSize);
        // As in the list case, the drive is the text before the first colon, so a colon-less path
        // throws into the outer catch.
        String logFileFrive = logFilePath.substring(0,logFilePath.indexOf(":"));
       System.out.println( "logFileFrive        " + logFileFrive);
                              // Run the Command

            command = "cmd /c cscript.exe "+ EgMainAgent.strCScriptOptionalParamters +" " +  EgInstallInfo.getInstallDir() + "/lib/eg_diskspace.vbs";

          a = new ArrayList();
          a = EgUtilities.createInstance().getExecOutputLines(command);
          System.out.println(" Array a : " +a);

          if ( (a == null) || (a.size() < 2) ) {
               errorMsg = new String("["+entity+"] could not be executed");
          }

          out = (ArrayList) a.get(0);
          System.out.println(" Array out : " +out);

          if (out == null) {
               errorMsg = new String("["+entity+"] could not be executed");

          }
            // Unlike the list loop, this branch passes the untrimmed logFilePath as both
            // descriptor and prevHash key.
            processWindowsOutput(out,logFileFrive,logFilePath,logFileSize);

         }else{

         			 // The same -5 fallback as in the list loop: six values, or nine for the dump
         			 // entity.
         			 ArrayList measureList = new ArrayList();
       		            measureList.add(new Double(-5));
        		            measureList.add(new Double(-5));
       		            measureList.add(new Double(-5));
        		            measureList.add(new Double(-5));
       		            measureList.add(new Double(-5));
       		            measureList.add(new Double(-5));
       		            System.out.println("["+getClass().getName()+"]"+"[file does not exist]"+"-MEASURELIST"+"==>"+measureList);
       		            if ("OraDumpAreaTest".equalsIgnoreCase(entity)) {
       		            	measureList.add(new Double(-5));
       		            	measureList.add(new Double(-5));
       		            	measureList.add(new Double(-5));
       		      	}
       		          addNewMeasure(logFilePath,measureList);
         }

     }

 }

//////////////////Start Unix ////////////////
      else {

		// Any OS name not starting with "win" lands here, including HP-UX, which is split off
		// later by the parser choice.
		System.out.println("Unix else part " +entity+"logFilePath .........." +logFilePath);

  		     // Unlike the Windows branch, both null and empty count as not configured here.
  		     if ( logFilePath != null && !logFilePath.equals("")){

        		if(logFilePath.indexOf(",") > -1) {

                  	// Tokens are not trimmed on this platform, so a space after a comma stays part
                  	// of the next path and usually makes File.exists fail for it.
                  	StringTokenizer commaCount = new StringTokenizer(logFilePath,",");
                     	int commaRa = commaCount.countTokens();
                     	if (commaRa > 0){

        		     for (int i = 0; i < commaRa; i++) {
                    	    String logFileName=commaCount.nextToken();
                    	    File logFile = new File(logFileName);

                  	  if (logFile.exists()){


                       	   logFileSize=getArchiveLogFileSize(logFile);
                  	   // The first "/"-separated segment serves as the match key, for example
                  	   // "u01" from "/u01/app/arch". processUnixOutput also accepts any filesystem
                  	   // line containing "/".
                  	   String logFileDrive= (new StringTokenizer(logFileName, "/")).nextToken() ;

                   		 System.out.println("Test==>"+"   \t"+entity+   "  logFileDrive   \t" + logFileDrive);
                   		 System.out.println("Test==>"+"   \t"+entity+   "  logFileName   \t" + logFileName);
                   		 System.out.println("Test==>"+"   \t"+entity+   "  logFileSize   \t" + logFileSize);


                   	// df -k on the path itself limits the output to the filesystem holding that
                   	// path.
                   	command = new String("df -k " + logFileName);




                   	a = new ArrayList();
                   	a = EgUtilities.createInstance().getExecOutputLines(command);
                    	if ( (a == null) || (a.size() < 2) ) {
                   	errorMsg = new String("[unix]["+entity+"] could not be executed");
                       	 }

                   	// As on Windows, a null or short result is only noted in errorMsg, and
                   	// a.get(0) then throws into the outer catch.
                   	out = (ArrayList) a.get(0);

                        System.out.println("Test==>"+entity+   "   out       \t" + out);


                   	if (out == null) {
                    	errorMsg = new String("[unix]["+entity+"] could not be executed");
                      	}

                     	ArrayList actualResult 	= null;

                 	// HP-UX output needs its own parser; both parsers return lines in the same
                 	// name#total#used#available#percent form.
                 	if (osName.toLowerCase().startsWith("hp")) {
                     	actualResult 		= getActualResultsOnHpux(out);

                   	}else{
                     	actualResult 		= getActualResultsOnUnix(out);

                    	 }


				// A null actualResult from a parser failure makes processUnixOutput throw on
				// out.size(), which the outer catch handles.
				processUnixOutput(actualResult,logFileDrive,logFileName,logFileSize);



                 }else {

                    System.out.println("Test===> " +entity+"  multi file path doesnot exist   ");

        			  // Same -5 fallback as on Windows, nine values for the dump entity, reported
        			  // under the missing path's name.
        			  ArrayList measureList = new ArrayList();
       		            measureList.add(new Double(-5));
        		            measureList.add(new Double(-5));
       		            measureList.add(new Double(-5));
        		            measureList.add(new Double(-5));
       		            measureList.add(new Double(-5));
       		            measureList.add(new Double(-5));
          		            System.out.println("["+getClass().getName()+"]"+"[file does not exist[processUnixOutput()]]"+"-MEASURELIST"+"==>"+measureList);
          		             if ("OraDumpAreaTest".equalsIgnoreCase(entity)) {
         		            	measureList.add(new Double(-5));
       	 		            	measureList.add(new Double(-5));
       			            measureList.add(new Double(-5));
       	 		      	}

           	   	 addNewMeasure(logFileName,measureList);


                    }

                }

                }

            }

            else //for single file
		 {
		 System.out.println("Test===> " +entity+"  single file path The file exist   ");
		  // The whole string is taken as one path; this is the non-comma case of the non-empty
		  // check above.
		  File logFile = new File(logFilePath);


              if (logFile.exists()){

                 logFileSize=getArchiveLogFileSize(logFile);

                 // The first path segment is the match key, as in the list loop.
                 String logFileDrive= (new StringTokenizer(logFilePath, "/")).nextToken() ;
                 command = new String("df -k " + logFilePath);

            	a = new ArrayList();
            	a = EgUtilities.createInstance().getExecOutputLines(command);
             if ( (a == null) || (a.size() < 2) ) {
                   errorMsg = new String("[unix]["+entity+"] could not be executed");
                }

            	out = (ArrayList) a.get(0);
             if (out == null) {
                  errorMsg = new String("[unix]["+entity+"] could not be executed");
              }

             ArrayList actualResult = null;
             if (osName.toLowerCase().startsWith("hp")) {
                   actualResult = getActualResultsOnHpux(out);


              }else{

                   actualResult = getActualResultsOnUnix(out);

              }



             // The path doubles as the descriptor and the prevHash key, so growth is tracked per
             // exact path string.
             processUnixOutput(actualResult,logFileDrive,logFilePath,logFileSize);


           }else {


               System.out.println("Test===> " +entity+"  single file path The file doesnot exist   ");

          			 ArrayList measureList = new ArrayList();
       		            measureList.add(new Double(-5));
        		            measureList.add(new Double(-5));
       		            measureList.add(new Double(-5));
        		            measureList.add(new Double(-5));
       		            measureList.add(new Double(-5));
       		            measureList.add(new Double(-5));
          		            System.out.println("["+getClass().getName()+"]"+"[single path - file does not exist]"+"-MEASURELIST"+"==>"+measureList);
          		             if ("OraDumpAreaTest".equalsIgnoreCase(entity)) {
       		            		measureList.add(new Double(-5));
       		            		measureList.add(new Double(-5));
       			            measureList.add(new Double(-5));
     		  		}




           	   		addNewMeasure(logFilePath,measureList);

           	}


              }//end else

       	}else {
		         // Logged once per process, like the Windows message; only the host name is
		         // included here.
		         if(!isArchMsgLogged){
                  if ("OraDumpAreaTest".equalsIgnoreCase(entity)) {
                       logToErrorFile("INFO", "OraDumpAreaTest - Dump destination is not configured : ", targetHost);
                  }

                 if ("OraArchiveAreaTest".equalsIgnoreCase(entity)) {
                  logToErrorFile("INFO", "OraArchiveAreaTest - Archive destination  is not configured : ", targetHost);
                   }

                   isArchMsgLogged = true;
		        }



			// Six -5 values without a descriptor, matching the Windows null-path case.
			ArrayList measureList = new ArrayList();
   			measureList.add(new Double(-5));
			measureList.add(new Double(-5));
   			measureList.add(new Double(-5));
			measureList.add(new Double(-5));
   			measureList.add(new Double(-5));
   			measureList.add(new Double(-5));
			addNewMeasure(measureList);
			return;
        }

      }
   /////////////Unix End////////////////





      }catch (Exception e) {
            // Exceptions only reach the console. Measures added before the failure in this run
            // have already been reported.
            System.out.println("Exception Occured in [" + getClass().getName() + "]" + ".computeMeasures():" + e.toString());
            e.printStackTrace();

        }


    }




/**
 * Sums file lengths in bytes, descending into subdirectories. listFiles returns null for a
 * non-directory or unreadable directory, which yields 0 rather than an error.
 */
private long getArchiveLogFileSize(File dir)
{
    long size = 0;
    // A directory that cannot be listed counts as 0 bytes, which the callers cannot tell apart
    // from an empty directory.
    File flist[] = dir.listFiles();
    if(flist != null && flist.length >0){
        for(int i=0; i < flist.length; i++) {
            if(flist[i] != null && flist[i].isFile()) {
                // Sum the file size in bytes
                size = size + flist[i].length();
            } else if (flist[i] != null && flist[i].isDirectory()){
                // Recursively call the method for sub folder
                size = size + getArchiveLogFileSize(flist[i]);
            }

        }
    }
    // The total is in bytes; callers divide by 1048576 to get MB, for example 262144000 bytes
    // becomes 250.0.
    return size;
}


/**
 * Finds the script line for the drive and builds six values: archive MB, the fourth field, archive
 * MB as a percent of it, the third field, the third field as a percent of the total, and growth
 * per unit of timeSinceLastTest. For the dump entity it appends three dump-limit values.
 */
private void processWindowsOutput(ArrayList out,
                            String statusType,String logFileName, long logFileSize){
       StringTokenizer tokens = null;
       String myLine = null;
       String str_drv = "";
       String str_totalSpace = "";
       String str_freeSpace = "";
       String str_usedSpace = "";
       double totalSpace = -5.0;
        double spc = -5.0;
        double usedSpace = -5.0;
         
       // A null line list adds no measure at all, not even -5 values, so the path is simply absent
       // from this run's output.
       if (out == null)  return;

       for (int i = 0; i < out.size(); i++) {
            myLine = (String) out.get(i);
           	System.out.println("ProcessWindowsOutput Line output is " +myLine);
            // Lines are split on colons; fields two to four are parsed as total, free and used, in
            // that order.
            tokens = new StringTokenizer(myLine,":");

        	// Lines with fewer than five colon-separated fields are ignored, as are lines for
        	// other drives. A drive that matches no line adds nothing.
        	if (tokens.countTokens() >= 5) {
                str_drv = tokens.nextToken().trim();
                str_totalSpace = tokens.nextToken().trim();
                str_freeSpace = tokens.nextToken().trim();
                str_usedSpace = tokens.nextToken().trim();

		           	System.out.println("Drive " +str_drv);
		           	System.out.println("Total " + str_totalSpace);
		           	System.out.println("Freee " +str_freeSpace);
		           	System.out.println("Used " +str_usedSpace);
		           	String str_DriveSpace = tokens.nextToken().trim();

                // The drive match is case-insensitive, so "d" from the path matches "D" in the
                // output.
                if (statusType.equalsIgnoreCase(str_drv)){

                   double pctUsed = -5.0;
                   
                  double totalArchiveArea= -5.0;
                  double archiveAreaUsedPct= -5.0;
                  double availablePct = -5.0;

                   totalSpace = Double.parseDouble(str_totalSpace);
				System.out.println("total Space------------>"+totalSpace);
                   spc =  Double.parseDouble(str_freeSpace);
 				System.out.println("freeSpace------------>"+spc);
                   usedSpace =  Double.parseDouble(str_usedSpace);
				System.out.println("usedSpace------------>"+usedSpace);                 

                        // Percent used is used/total*100, for example 40 of 200 gives 20.0. It is
                        // -5 when the total is 0 or negative, which avoids dividing by zero.
                        if (totalSpace<=0)pctUsed=-5.0;
                        else if (totalSpace < 0 && usedSpace < 0 ) pctUsed = -5.0;
                        else  pctUsed = (usedSpace * 100.0 / totalSpace) ;
               	         System.out.println("pctUsed------------>"+pctUsed);
                        if(totalSpace < 0) totalSpace = -5.0;
                        if(spc < 0) spc = -5.0;
                        if(usedSpace < 0) usedSpace = -5.0;
                        // Bytes to MB: 524288000 bytes gives 500.0.
                        totalArchiveArea=logFileSize/1048576.0;
           	           System.out.println("totalArchiveArea------------>"+totalArchiveArea);
                     // The archive size is a percent of the drive's used space, for example 500 MB
                     // of 2000 MB used gives 25.0. A used space of 0 produces Infinity, or NaN for
                     // a zero-byte archive.
                     if (totalArchiveArea<0 && usedSpace<0) archiveAreaUsedPct=-5.0;
                     else  archiveAreaUsedPct = ((totalArchiveArea/usedSpace) * 100.0) ;
                     System.out.println("archiveAreaUsedPct------------>"+archiveAreaUsedPct);
                     // The free percent is free/total*100, for example 600 of 2000 gives 30.0, and
                     // -5 when the total is not positive or the free value is negative.
                     if (totalSpace <=0 || spc < 0) availablePct = -5.0;
                     else  availablePct = (spc/totalSpace) * 100.0;
                     System.out.println("availablePct------------>"+availablePct);



                        double arch_growth = -5.D;

                        
				System.out.println("["+entity+"]"+  "  arch_growth    per measure period \t"+arch_growth);


                          System.out.println("["+entity+"]"+  "  totalArchiveArea  \t"+totalArchiveArea);

				System.out.println("["+entity+"]"+  "  prev_archWin\t \t"+prev_archWin);

             
                          // -1 marks "no previous sample" so the check below can reject it. The
                          // stored value may be any earlier size of this same path.
                          prev_archWin = -1;
                          if (prevHash != null && prevHash.containsKey(logFileName) ) {
                                Double db  = (Double)prevHash.get(logFileName);
                                 if (db != null ) {
                                       prev_archWin =(db.doubleValue());
                                }
                           }
                                 // The growth is the MB change divided by timeSinceLastTest, for
                                 // example (130 - 100) / 15 = 2.0.
                                 arch_growth = (totalArchiveArea - prev_archWin) / timeSinceLastTest;


                         // The first sample for a path, or a negative interval, gives -5 instead
                         // of a rate.
                         if (prev_archWin < 0  || timeSinceLastTest < 0 ) {
                                  arch_growth = -5.D;
                          }
                         // The size is saved after the growth is computed, so the next run
                         // measures against this run.
                         prevHash.put(logFileName, new Double(totalArchiveArea));


                        // The order here must match the -5 fallbacks and the Unix list: the
                        // descriptor's values are read by position.
                        ArrayList measureList = new ArrayList();
                        measureList.add(new Double(totalArchiveArea));
                        measureList.add(new Double(usedSpace));
                        measureList.add(new Double(archiveAreaUsedPct));
                        measureList.add(new Double(spc));
                        measureList.add(new Double(availablePct));
                        measureList.add(new Double(arch_growth));
                

                         // Dump-limit values are added only for the dump entity, giving nine
                         // values per path in total.
                         if ("OraDumpAreaTest".equalsIgnoreCase(entity)){
                              // An UNLIMITED max_dump_file_size gives no limit to compare against,
                              // so the three dump values are -5.
                              if ("UNLIMITED".equalsIgnoreCase(maxDumpFileSize)) {
                                 
                         	measureList.add(new Double(-5));
                        	measureList.add(new Double(-5));
                        	measureList.add(new Double(-5));
                        }else {
                        	double availDumpArea = 0;
                        	double freeDumpPrcnt = 0;
                        	double usedDumpPrcnt = 0;
							
			try {
			System.out.println("dumpfilepath = "+ dumpfilepath);
			System.out.println("userName = "+ userName);

					 // When the dump path was supplied and no database user was given,
					 // maxDumpFileSize was never fetched, so the limit is set to -5 and the dump
					 // values become -5.
					 if (!dumpfilepath.equalsIgnoreCase("none") && userName !=null && userName.equalsIgnoreCase("none")){

 						System.out.println("Log file path inside" +logFilePath);
 						availDumpArea = -5;

					 }else{
					 		System.out.println("Enter the block inside ---------------- Robin");
					 		System.out.println("MaxDunpFileSize -------"+ maxDumpFileSize);
					 		// A bare number is a block count: 20480 blocks with an 8192-byte block
					 		// gives 167772160 bytes, or 160.0 MB. If dbBlockSize was never read it
					 		// is 0 and the limit becomes 0.
					 		availDumpArea = Double.parseDouble(maxDumpFileSize);
 					 		System.out.println("availDumpArea------------>"+availDumpArea);
							availDumpArea = availDumpArea*dbBlockSize/1048576;
				 			   System.out.println("availDumpArea111111------------>"+availDumpArea);
							System.out.println("Enter the block inside end of block ");
                    		}
    			} catch (NumberFormatException e) {
    				// A value that is not a plain number is parsed by suffix. M is checked before
    				// K, and "100M" gives 100.0 MB. Any other suffix leaves the limit at 0, which
    				// later becomes -5.
    				if (maxDumpFileSize.indexOf ("M")!= -1 || maxDumpFileSize.indexOf ("m")!= -1){
				
						int k = 0;
                    	String str = "";
                    	if (maxDumpFileSize.indexOf ("M")!= -1)k=maxDumpFileSize.indexOf ("M");
                    	else k=maxDumpFileSize.indexOf ("m");
                    	if (maxDumpFileSize != null)  str= maxDumpFileSize.substring(0, k);
                    	
                    	try  {
                    	    availDumpArea = Double.parseDouble(str);
         					 System.out.println("availDumpArea-MMMMMMMM ----------->"+availDumpArea);
    					}catch (NumberFormatException e1) {
    					e1.printStackTrace ();
					}
					}
                    else if (maxDumpFileSize.indexOf ("K")!=-1 || maxDumpFileSize.indexOf ("k")!=-1) {	
						// A K suffix is divided by 1024 below, so "10240K" becomes 10.0 MB. If the
						// number before K fails to parse, the limit stays 0.
						int k = 0;
                    	String str = "";
                    	if (maxDumpFileSize.indexOf ("K")!= -1)k=maxDumpFileSize.indexOf ("K");
                    	else k=maxDumpFileSize.indexOf ("k");
                     if (maxDumpFileSize != null)  str= maxDumpFileSize.substring(0, k);
                    	
                    	try  {
                    	    availDumpArea = Double.parseDouble(str);
         					System.out.println("availDumpArea   KKKKKKK------------>"+availDumpArea);
                    	 }catch (NumberFormatException e1) {
    					 e1.printStackTrace ();
					 	}
                    	availDumpArea = availDumpArea/1024;
  					 System.out.println("availDumpArea------------>"+availDumpArea);
  					}
			}
			System.out.println("********* My Calculation part *****************");
			System.out.println("-----------------------------------------------");
   System.out.println(" Used Dump Prcnt Calculation part:");
  System.out.println("totalArchiveArea=====>"+totalArchiveArea );
  System.out.println("availDumpArea=====>"+availDumpArea);
       					 // The dump-area percent used is archive MB over the limit: 40 MB against
       					 // a 160 MB limit gives 25.0.
       					 if (availDumpArea > 0) {
       					 	usedDumpPrcnt = ((totalArchiveArea/availDumpArea ) * 100);
       					 	System.out.println("usedDumpPrcnt=====>"+usedDumpPrcnt);
       					 }
  System.out.println("Free dump space calculation");
  System.out.println("availDumpArea=====>"+availDumpArea);
  System.out.println("totalArchiveArea=====>"+totalArchiveArea);
       					 if (availDumpArea > 0) {
       					 	// freeDumpPrcnt first holds free MB (160 - 40 = 120) and is turned
       					 	// into a percent below.
       					 	freeDumpPrcnt = availDumpArea -  totalArchiveArea;
       					 	System.out.println("freeDumpSpace=====>"+freeDumpPrcnt);
       					 }
 System.out.println("freeDumpPrcnt Calculation ");
  System.out.println("freeDumpSpace=====>"+freeDumpPrcnt );
  System.out.println("availDumpArea=====>"+availDumpArea);

       					 if (availDumpArea > 0) {
       					 	// Free MB becomes a percent of the limit: 120 / 160 * 100 = 75.0.
       					 	freeDumpPrcnt = (freeDumpPrcnt/availDumpArea) * 100;
       					 	System.out.println("freeDumpPrcnt=====>"+freeDumpPrcnt);
   					 }
                           				

    // A limit of 0 or less, from an unknown suffix, a zero block size or the "none" case, gives
    // three -5 values.
    if (availDumpArea <=0) {
                           				measureList.add(new Double(-5));
                            				measureList.add(new Double(-5));
                            				measureList.add(new Double(-5));
                           			}else{
                                
                                         	measureList.add(new Double(availDumpArea));
                                        		measureList.add(new Double(usedDumpPrcnt));
                                        		measureList.add(new Double(freeDumpPrcnt));
                            			}
                        	}

                       }
                     System.out.println("LogFileName : " +logFileName + " MeasureList :  "+  measureList );
               		// This runs once for each matching line, so a drive that appears on several
               		// lines adds several entries for the same path.
               		addNewMeasure(logFileName,measureList);

                }
            }
      

      }


    }


/**
 * Reads parser lines of the form name#total#used#available#percent. spc takes the used field and
 * usedSpace takes the available field, so the six values line up with the Windows order: archive
 * MB, used, archive percent of used, available, available percent, and growth.
 */
public void processUnixOutput(ArrayList out,String statusType,String logFileName, long logFileSize){

                	StringTokenizer tokens = null;
                	String myLine = null;
                	String drvName = "";

              		double totalArchiveArea= -5.0;
              		double pctUsed = -5.0;
              		double archiveAreaUsedPct= -5.0;
                		double availablePct = -5.0;

                	int i_size = out.size();

                	for (int i = 0; i < i_size; i++) {
                       	myLine = (String) out.get(i);
                   	if (myLine == null) continue;

                    	tokens = null;
                    	// The line is split on "#", as written by getActualResultsOnUnix and
                    	// getActualResultsOnHpux; lines with fewer than five fields are skipped.
                    	tokens = new StringTokenizer(myLine,"#");
                   	if (tokens.countTokens() < 5) continue;


                  	drvName = tokens.nextToken();

                    	// A line matches when its name contains the first path segment or any "/",
                    	// so on normal df output each mount-point line matches.
                    	if (drvName.indexOf(statusType) > -1 ||
                         drvName.indexOf("/") > -1) {



                    	double totalSpace = -1;
                    	double spc = -1;
                    	double usedSpace = -1;
                    	double threshold = -1;
                    	try {
                    	// Each field that fails to parse stays at -1 and does not stop the others.
                    	// The fifth field, the percent, is parsed into threshold but not used
                    	// afterwards.
                    	totalSpace = Double.parseDouble(tokens.nextToken().trim());
                    	}catch (Exception e) {
                    	}

                    	try {
                    	spc = Double.parseDouble(tokens.nextToken().trim());
                    	}catch (Exception e) {
                    	}

                    	try {
                    	usedSpace = Double.parseDouble(tokens.nextToken().trim());
                   		 }catch (Exception e) {
                   		}

                   	 try {
                   	 threshold = Double.parseDouble(tokens.nextToken().trim());
                    	}catch (Exception e) {
                    	}


                     // pctUsed is spc*100/total, for example 400 used of 1000 gives 40.0, and -5
                     // for a non-positive total.
                     if (totalSpace <=0)pctUsed=-5.0;
                     else if (totalSpace < 0 && spc < 0 ) pctUsed = -5.0;
                     else pctUsed = (spc * 100.0 / totalSpace) ;


                      // Bytes to MB, as on Windows.
                      totalArchiveArea=logFileSize/1048576.0;



                     // The archive size is taken as a percent of the used field; 100 MB of 400 MB
                     // gives 25.0.
                     if (totalArchiveArea<0 && spc<0) archiveAreaUsedPct=-5.0;
                     else  archiveAreaUsedPct = ((totalArchiveArea/spc) * 100.0) ;

                      // availablePct is the available field over the total: 600 of 1000 gives
                      // 60.0.
                      if (totalArchiveArea<0 && usedSpace<0) archiveAreaUsedPct=-5.0;
                      else  availablePct = ((usedSpace/totalSpace) * 100.0) ;

                        // As on Windows, -1 marks a path with no earlier sample, and prevHash
                        // supplies the last stored MB.
                        prev_archUnix = -1;
                        if (prevHash != null && prevHash.containsKey(logFileName) ) {
                        Double db  = (Double)prevHash.get(logFileName);
                        if (db != null ) {
                        prev_archUnix =(db.doubleValue());
                        }

                      }
                      // The growth is the MB change divided by timeSinceLastTest; it is replaced
                      // by -5 below on the first sample or a negative interval.
                      double arch_growth = (totalArchiveArea - prev_archUnix) / timeSinceLastTest;


 		System.out.println("Test==> "+ entity + "    totalArchiveArea     \t"+totalArchiveArea);
 		System.out.println("Test==> "+ entity + "    prev_archUnix     \t"+prev_archUnix);
 		System.out.println("Test==> "+ entity + "    arch_growth     \t"+arch_growth);

                        if (prev_archUnix < 0  || timeSinceLastTest < 0 ) {
                             

                             arch_growth = -5.D;
                        }
                        // Storing after the calculation makes the next run's growth relative to
                        // this run.
                        prevHash.put(logFileName, new Double(totalArchiveArea));


                        // The second and fourth slots hold spc and usedSpace, which are the used
                        // and available fields from the parser.
                        ArrayList measureList = new ArrayList();
                        measureList.add(new Double(totalArchiveArea));
                         measureList.add(new Double(spc));
                        measureList.add(new Double(archiveAreaUsedPct));
                        measureList.add(new Double(usedSpace));
                        measureList.add(new Double(availablePct));
                        measureList.add(new Double(arch_growth));

			 if ("OraDumpAreaTest".equalsIgnoreCase(entity)){
                              if ("UNLIMITED".equalsIgnoreCase(maxDumpFileSize)) {
                                 
                         	measureList.add(new Double(-5));
                        	measureList.add(new Double(-5));
                        	measureList.add(new Double(-5));
                        }else {
                        	double availDumpArea = 0;
                        	double freeDumpPrcnt = 0;
                        	double usedDumpPrcnt = 0;
                    			try {

						// Same unit rules as Windows: a block count times dbBlockSize, an M value
						// taken as MB, and a K value divided by 1024. There is no "none" user
						// check here.
						availDumpArea = Double.parseDouble(maxDumpFileSize);
						availDumpArea = availDumpArea*dbBlockSize/1048576;

    					}catch (NumberFormatException e) {
    					if (maxDumpFileSize.indexOf ("M")!= -1 || maxDumpFileSize.indexOf ("m")!= -1){
					
						int k = 0;
                    	String str = "";
                    	if (maxDumpFileSize.indexOf ("M")!= -1)k=maxDumpFileSize.indexOf ("M");
                    	else k=maxDumpFileSize.indexOf ("m");
                    	if (maxDumpFileSize != null)  str= maxDumpFileSize.substring(0, k);
                    	
                    	try  {
                    	    availDumpArea = Double.parseDouble(str);
 					 	}catch (NumberFormatException e1) {
    					 e1.printStackTrace ();
					 }
					}
                    	else if (maxDumpFileSize.indexOf ("K")!=-1 || maxDumpFileSize.indexOf ("k")!=-1) {	
						int k = 0;
                    	String str = "";
                    	if (maxDumpFileSize.indexOf ("K")!= -1)k=maxDumpFileSize.indexOf ("K");
                    	else k=maxDumpFileSize.indexOf ("k");
                    	if (maxDumpFileSize != null)  str= maxDumpFileSize.substring(0, k);
                    	
                    	try  {
                    	    availDumpArea = Double.parseDouble(str);
                    	
                    	 }catch (NumberFormatException e1) {
    					 e1.printStackTrace ();
					 }
                    	availDumpArea = availDumpArea/1024;
  					}

				
				}
                           			 // Both percents share one guard; a non-positive limit sets
                           			 // all three values to -5. For example, limit 160 and archive
                           			 // 40 give 25.0 used and 75.0 free.
                           			 if (availDumpArea > 0) {
                           			 usedDumpPrcnt = ((totalArchiveArea/availDumpArea ) * 100);
                           			 freeDumpPrcnt = ((availDumpArea - totalArchiveArea)/availDumpArea  ) * 100;
                           			 } else {
                           			 	availDumpArea = -5;
                           			 	usedDumpPrcnt = -5;
                           			 	freeDumpPrcnt = -5;
                           			 }
                                
                                         	measureList.add(new Double(availDumpArea));
                                        		measureList.add(new Double(usedDumpPrcnt));
                                        		measureList.add(new Double(freeDumpPrcnt));
                            			}

                       }

                        // Adds one entry for each matching line, keyed by the path.
                        addNewMeasure(logFileName,measureList);




                }//if
            }//for

    }//end of method



/**
 * Runs the given query and returns the VALUE column of the path parameters as a comma-joined
 * string with any leading "KEY=" removed. It also fills dbBlockSize and maxDumpFileSize when their
 * rows appear. It returns null when no connection or statement can be obtained or on any
 * exception, and an empty string when no path rows remain.
 */
private String getArea(String query) {

        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String ret = null;
        try {
            // A fresh connection is opened for each lookup and closed before returning, so nothing
            // is held between runs.
            conn = ConnectionManager.getConnection(entity, targetHost,portNo,oraSid, userName, userPasswd,debug);
             if (conn == null) {
                    logToErrorFile("Error  :", entity, "Connection is null targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
                    System.out.println("[OraArchiveAreaTest] connection is null for:" + targetHost + " currentTime:"+new Date());
                    return ret;
             }
             System.out.println("Connection Statement :" + conn );
             System.out.println("Query===>"+query);

             try {
                 // The connection is closed here itself because the return skips the rest of the
                 // try; finally closes it again, and the helper swallows any error.
                 stmt = conn.createStatement();
            }catch (Exception e) {
                logToErrorFile("Error :", "OraArchiveAreaTest Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid, e.toString());
		          e.printStackTrace();
		          closeConn(conn);
		          return ret;
               }
            rs = stmt.executeQuery(query);
	         System.out.println("Result set :" + rs );
            StringBuffer sb = new StringBuffer();
	   // Rows are read by the column names NAME and VALUE, which both queries select.
	   while (rs.next()) {
	              String str_name = rs.getString("NAME");
                         System.out.println("name is====>"+str_name);
                        String str_value = rs.getString("VALUE");
                        System.out.println("value is====>"+str_value);

                            // Null or blank names or values are skipped, so unset destinations do
                            // not add empty entries between commas.
                            if ( str_name == null || str_value == null || str_name.trim().length() == 0  || str_value.trim().length() == 0 ) {
                                        continue;
                            }
                            // Size rows set fields and never reach the path list.
                            if (str_name.equalsIgnoreCase("db_block_size")) {


                                    String dbBlockSizeString = str_value;
				            try{
                                        dbBlockSize  = Double.parseDouble(dbBlockSizeString);
			              }catch (NumberFormatException e) {
                                      // A block size that fails to parse becomes 1, so a numeric
                                      // max_dump_file_size is then read as bytes.
                                      dbBlockSize = 1;
                                 }
                            
                            	}else if (str_name.equalsIgnoreCase("max_dump_file_size")) {

                                // The raw text is kept; processWindowsOutput and processUnixOutput
                                // interpret its unit.
                                maxDumpFileSize = str_value;
                          

                           System.out.println("MaxDumpFileSize : " + maxDumpFileSize);

			     }else {


			             try{
				      // Only text after the first "=" is kept, so "LOCATION=/u01/arch" becomes
				      // "/u01/arch"; values without "=" pass through.
				      if (str_value.indexOf("=") != -1) {
			                  str_value = str_value.substring(str_value.indexOf("=")+1);
				           }

                  }catch(Exception e) {
		            e.printStackTrace();
		            continue;
                  }


                       // Every kept value is followed by a comma, and the final comma is trimmed
                       // below.
                       sb.append(str_value.trim());
                       sb.append(",");
			   
		   }

		   }

                 // The resources are closed before the string is built; finally closes them again,
                 // and the helpers catch any error from the repeated close.
                 closeRset(rs);
                 closeStmt(stmt);
                 closeConn(conn);
                 // For paths "/a" and "/b" the buffer holds "/a,/b," and the cut at the last comma
                 // below leaves "/a,/b".
                 ret = sb.toString();
               if (ret == null){
                    return ret;

                }
              // For an empty buffer lastIndexOf is -1, so the empty string is returned as is.
              int index = ret.lastIndexOf(",");

			     if (index !=-1){
                   ret = ret.substring(0,index);
                   ret =  ret.trim();
                   }


                    }catch (SQLException ex) {
                           // SQL failures are logged and ret stays null, which makes
                           // computeMeasures retry the lookup next run.
                           logToErrorFile("Error  :", entity + " ComputeMeasures() Could not connect to the database targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid, ex.toString());
			   System.out.println("[ " + entity + " ] " + "==> " + "Could not connect to the database: " + ex.getMessage());
                    }catch (Exception e) {
			   logToErrorFile("Error  :", entity + " ComputeMeasures() exception while uploading targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid, e.toString());

                    }finally {
			   // The close helpers catch their own exceptions, so this outer catch only prints
			   // what escapes them.
			   try {
	    		                closeRset(rs);
		    	                closeStmt(stmt);
		    	                closeConn(conn);
	       		    }catch (Exception e) {
                               e.printStackTrace();
			   }
		    }

           return ret;
         }





     /**
      * Each close helper ignores null and swallows any exception from close, so they can be called
      * repeatedly on the same object.
      */
     void closeRset(ResultSet rs) {
	try {
		if (rs!=null)  { rs.close(); rs=null;}
	} catch (Exception e ) { rs=null; }
     }

     void closeStmt(Statement stmt) {
	try {
		if (stmt!=null) { stmt.close(); stmt=null; }
	} catch (Exception e ) {  stmt=null; }
     }

    void closeConn(Connection conn) {
	try {
		if (conn!=null) {
			conn.close(); conn=null;
		}
	} catch (Exception e ) { conn=null; }
    }

     /**
      * Turns df -k lines into name#totalMB#usedMB#availableMB#percent strings. It returns null for
      * null input or any exception, and an empty list when no line qualifies.
      */
     public ArrayList getActualResultsOnUnix(ArrayList out) {

                StringTokenizer spaceTokens = null;
               int colSize = 0;
               String resultLine = "";
               String fs_name = "";
               long fs_usedSpaceInKb = 0;
               long fs_availableSpaceInKb = 0;
               double fs_usedPercent = 0;
               long totalSizeInKb = 0;


            if (out == null) {
                return null;
            }

            int i_size = 0;
            i_size = out.size();

            ArrayList actualResult = new ArrayList();

            try {

		for (int i = 0; i < i_size; i++) {

                String temp = (String)out.get(i);
                // Header lines beginning with "Filesystem" are skipped. A null line throws here
                // and makes the whole method return null.
                if ( temp.startsWith("Filesystem") ) continue;

                spaceTokens = new StringTokenizer(temp);

  		             colSize = spaceTokens.countTokens();
                // Fewer than five tokens is not a data row.
                if ( colSize < 5 ) continue;

                // Six tokens means device, total, used, available, percent and mount, so two
                // tokens are skipped to reach used. Five tokens is a wrapped row without the
                // device, so only total is skipped.
                spaceTokens.nextToken();
                if ( colSize == 6 ) spaceTokens.nextToken();

                fs_usedSpaceInKb = 0;
                fs_availableSpaceInKb  = 0;
                try {
                    fs_usedSpaceInKb = Long.parseLong( spaceTokens.nextToken().trim() );
                } catch (Exception e) {
                }
                try {
                     fs_availableSpaceInKb = Long.parseLong( spaceTokens.nextToken().trim() );
                } catch (Exception e) {
                }
                fs_usedPercent = 0;
                // The percent column is skipped; the percent is computed from used and available
                // instead.
                spaceTokens.nextToken();
                fs_name                = spaceTokens.nextToken();
                // The total is used plus available, not df's own total column. For the row
                // "/dev/sda1 1000 400 600 40% /u01" this gives 1000 KB, 40.0 percent, and
                // "/u01#0.9765625#0.390625#0.5859375#40.0".
                totalSizeInKb = fs_usedSpaceInKb + fs_availableSpaceInKb;
                if (totalSizeInKb != 0) {

                 fs_usedPercent         = fs_usedSpaceInKb * 100.0 / totalSizeInKb;

                  // Rows with a zero total and rows for CD-ROM or floppy mounts are left out.
                  if (   fs_name.indexOf( "cdrom" )     < 0
                       && fs_name.indexOf( "/dev/fd" )  < 0
                       && fs_name.indexOf( "/mnt/floppy" ) < 0
                     ) {
                   	// The first field of the result is the mount point, the last token of the df
                   	// row, and that is what processUnixOutput matches against.
                   	resultLine  = new StringBuffer().append(fs_name).
                        append("#").
                        append(totalSizeInKb / 1024.0).
                        append("#").
                        append(fs_usedSpaceInKb / 1024.0).
                        append("#").
                        append(fs_availableSpaceInKb / 1024.0).
                        append("#").
                        append(fs_usedPercent).toString();

                 actualResult.add(resultLine);
                  }
                }
		}
            }catch (Exception e) {
                  e.printStackTrace();
                 // Any parse failure discards all rows, not just the bad one; the caller then
                 // passes null to processUnixOutput.
                 return null;
            }
           return actualResult;
           }

       /**
        * Builds the same mountPoint#total#used#available#percent strings from multi-line HP-UX
        * output. Values carry over between lines, so each record pairs the latest mount total with
        * the latest free count seen.
        */
       public ArrayList getActualResultsOnHpux(ArrayList out) {

        if (out == null) {
            return null;
        }

        StringTokenizer spaceTokens = null;
        int i_size = 0;
        i_size = out.size();

        ArrayList actualResult = new ArrayList();

        try {

            String line = "";
            String mountPoint = "";
            long fs_totalSpaceInKb = 0;
            long fs_usedSpaceInKb = 0;
            long fs_availableSpaceInKb = 0;
            long fs_usedPercent = 0;

            for (int r = 0; r < i_size; r++) {
                    line = (String) out.get(r);
                   // Any line containing "used" is dropped before either branch is tried.
                   if (line.indexOf("used")!=-1) {
                        continue;
                    }

                    // A line starting with "/" is split on ":", with the mount point before the
                    // first colon and the number before "total" after it. For example, "/home :
                    // 204800 total" gives a total of 204800 KB.
                    if (line.startsWith("/")) {

                    	spaceTokens = new StringTokenizer(line, ":");
                   	int k = spaceTokens.countTokens();
                   	mountPoint = spaceTokens.nextToken();
                   	line = spaceTokens.nextToken();
                   	String num = line.trim();

		                  int tIndex = num.indexOf("total");
                   	// A line without "total" makes indexOf return -1, substring throw, and the
                   	// whole method return null.
                   	num = num.substring(0, tIndex).trim();
                   	try {
                   		 fs_totalSpaceInKb = Long.parseLong(num);
                   	} catch (Exception e) {
                   	}
       	    } else {
                    	// On a line containing "free", the first whitespace-separated token is
                    	// taken as available KB.
                    	if (line.indexOf("free") != -1) {
				    spaceTokens = new StringTokenizer(line);
			              int k = spaceTokens.countTokens();
			            	line = spaceTokens.nextToken();
                    		line = line.trim();

                    		try {
                        		fs_availableSpaceInKb = Long.parseLong(line);
		                         } catch (Exception e) {
		               	}
                   	}

                 // No record is written until some mount line has given a non-zero total.
                 if (fs_totalSpaceInKb == 0) continue;
                  fs_usedSpaceInKb = fs_totalSpaceInKb - fs_availableSpaceInKb;
                  // Long arithmetic truncates the percent: total 204800 with 51200 free gives
                  // 153600 used and 75.
                  fs_usedPercent = fs_usedSpaceInKb * 100 / fs_totalSpaceInKb;

		   if (   mountPoint.indexOf( "cdrom" )     < 0
                   && mountPoint.indexOf( "/dev/fd" )  < 0
                   && mountPoint.indexOf( "/mnt/floppy" ) < 0
		    ) {
                    	// A record is added after every non-skipped line once a total is known, so
                    	// a mount and its free line can each add one.
                    	actualResult.add( new StringBuffer().append(mountPoint)
                        .append("#")
    		        .append(fs_totalSpaceInKb / 1024.0)
    		        .append("#")
    		        .append(fs_usedSpaceInKb / 1024.0)
                        .append("#")
                        .append(fs_availableSpaceInKb / 1024.0)
    		        .append("#")
    		        .append(fs_usedPercent).toString());
                       }
                    }
                }//for
            }//try
            catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return actualResult;
        }//end of hpux

         /**
          * Runs the test without end, calling computeMeasures about once a second on the same
          * instance so prevHash and the run-once flags carry over between calls.
          */
         public static void main(String [] args) {

        OraArchiveAreaTest bg=new OraArchiveAreaTest(args);

        while (true) {
            try {
                java.lang.Thread.sleep(1000);
                bg.computeMeasures(new Hashtable());
             }
             catch (Exception e) {
                e.printStackTrace();
             }
          }
       }

}
