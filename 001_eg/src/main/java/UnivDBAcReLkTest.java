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

/**
	* get the Active Record Locks Details of the database present in the server
	*
	* @see GenericTest
	*/


public class UnivDBAcReLkTest extends GenericTest{

	/**
	 * Only one measure, the lock count, is reported for each lock-mode descriptor built in
	 * debugComputeMeasures.
	 */
	private static final int UNIVERSE_DATABASE_ACTIVE_RECORD_LOCK_MEASURE_COUNT = 1 ;
	private static final String LIST_READU_EVERY_COMMAND = "list_readu EVERY" ;
    /**
     * SimpleDateFormat is not thread-safe, and this one instance is shared by every test object
     * through printOut.
     */
    private static String myDatePattern = "dd/MM/yy hh:mm:ss a" ;
	private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern) ;

    public Hashtable activeRecordLockCountDDHT = new Hashtable();
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");
	String cmd = null;
	String cliPath = "";
    String eclipsePath = "none"; // directory structure for eclipses, init to default of "none"
	String str_timeout = ""; 	String sys_OS = null;
	long tmp_timeout = 300;
    boolean needScriptFile = false;
	private String eg_dir = "" ;
	private String cmdToExec = null;

	/**
	 * The constructor writes a wrapper script that changes into the chosen directory and runs
	 * list_readu EVERY. If os.name is missing, it returns early and cmdToExec stays null.
	 */
	public UnivDBAcReLkTest( String params[] ) {
		super( params );
		setMeasureCount(UNIVERSE_DATABASE_ACTIVE_RECORD_LOCK_MEASURE_COUNT);
		cliPath 		= 	getValueForParam("universe_shell_path");
        eclipsePath     =   getValueForParam("eclipse_path");
        // A blank eclipse_path, or the text NONE or NULL in any case, means no eclipse path, so
        // the script changes into cliPath instead.
        if( eclipsePath != null && 
            ! eclipsePath.trim().equals("") &&
            ! eclipsePath.equalsIgnoreCase("NONE") &&
            ! eclipsePath.equalsIgnoreCase("NULL")
        ) {
            needScriptFile = true;
        } else {
            needScriptFile = false;
        }
		str_timeout 	=	getValueForParam("timeout");
		// A missing, blank or unparseable timeout falls back to 300, the same value the field
		// starts with.
		if( str_timeout == null || 	str_timeout.trim().equals("") ) {
			tmp_timeout = 300 ;
		} else {
			 try{
	   			tmp_timeout = Long.parseLong(str_timeout);
			  }catch(Exception e){
				putErrorMessageToLogfile("In constructor===>timeout " + e.toString() );
				tmp_timeout = 300 ;
			  }
		}
		//make sure we have the operating system name
		sys_OS = System.getProperty("os.name");
		if( sys_OS == null ) {
			putErrorMessageToLogfile( "In constructor===> Operating System Name not Found" );
			// This return leaves cmd, cmdToExec and the script unset, and it also skips the
			// separator setup below.
			return;
		}
		sys_OS = sys_OS.trim().toUpperCase();
		//in case the format of the universe_shell_path is different
		//depending on what OS you are on...
		if( sys_OS.trim().startsWith("WIN") ) {
			// The path separators are normalised for the running OS before cmd is built from
			// cliPath.
			cliPath = cliPath.replace('/','\\');
		} else {
			cliPath = cliPath.replace('\\','/');
		}
		//helpful diagnostic...
		printOut("sys_OS  :" + sys_OS);
		//command we run
		String pathSep = sys_OS.trim().startsWith("WIN") ? "\\" : "/";
		cmd = "\"" + cliPath + pathSep + "bin\"" + pathSep + LIST_READU_EVERY_COMMAND;
		printOut( "Command to execute >> " + cmd);
		File f 							= 	null ;
		PrintWriter pw				=		null;
        eg_dir = EgInstallInfo.getInstallDir();
        String scriptName;
        //make up a script file and tell the test to use that!
		if( sys_OS.trim().startsWith("WIN") ) {
            // The script name includes the host and reportingName, so two tests for different
            // targets do not overwrite each other's script.
            scriptName = eg_dir + "\\lib\\eg_" + this.targetHost + "_" + this.reportingName + "_list_readu_uvsh_AvReLk.bat";
		} else {
            scriptName = eg_dir + "/bin/eg_" + this.targetHost + "_" + this.reportingName + "_list_readu_uvsh_AvReLk.sh";
		}
		try{
			// Any stale script is removed before writing. A failed delete is ignored, and the
			// FileOutputStream below truncates the file anyway.
			try {
			    f = new File( scriptName );
				if ( f.exists() ){
				   f.delete() ;
				}
				f = null ;
			} catch (Exception e ) {
				if ( f != null ) {
                    f = null ;
                }
            }
			pw = new PrintWriter(new FileOutputStream( new File( scriptName ) ) );
			//we have to generate the script file
            String scriptToRun = "" ;
            // if eclipse path is not given just execute straight from the standard
            // directory structure, otherwise use the eclipse path
            if( needScriptFile ) {
                scriptToRun = eclipsePath;
            } else {
                scriptToRun = cliPath;
            }
			// On Windows the script is a batch file run through cmd /c. Elsewhere it is a sh
			// script that needs chmod +x before executeCommand can run it.
			if( sys_OS.trim().startsWith("WIN") ) {
				pw.println( "@echo off" );
				pw.println( "cd /d " + scriptToRun );
				pw.println( "cmd /c " + cmd);
				pw.close();
			//everybody else...
			} else {
				pw.println( "#!/bin/sh" );
				pw.println( "cd " + scriptToRun );
				pw.println( cmd );
                pw.close();
				//after writing the script we have to make it executable
				ArrayList output = new ArrayList();
				output = (EgUtilities.createInstance()).getExecOutputLines( "chmod +x " + scriptName );
			}
			pw = null;
            // cmdToExec is set only after the script has been fully written. Any exception leaves
            // it null.
            this.cmdToExec = scriptName;
		}catch( Exception exe ) {
			//realize we might still be holding an open stream, if so then release it...
			if (pw != null) {
                try {
				    pw.close();
				    pw = null;
                } catch (Exception ex){
                    //do nothing, didn't hold open whatever I was pointing to
                }
            }
			exe.printStackTrace();
		}
        /***
         *	Create a tester to get delimiter.
         */
		if( fieldSep.length() == 0 ) {
			synchronized(sync0) {
				if( fieldSep.length() == 0 ) {
					EgTesterInfo test = new EgTesterInfo("agent");
					fieldSep = test.getDDSeparator1() ;
				}
			}
		}
	} // End of the constructor


	// This computes the active record lock details of the database
	// if the argument passed is true the measures are only printed,
	// not reported
public void debugComputeMeasures( Hashtable params, boolean skipMeasure ) {
	int i					=				0 ;
	int indexLock			=				0 ;
	boolean loginIDAvailable = 				true ;
	String device			= 				"" ;
	String inode			= 				"" ;
	String netNode			= 				"" ;
	String userNo			= 				"" ;
	String lockMode         =   ""  ;
	String pid              =   ""  ;
	String loginID          = 	""   ;
	String itemID           =   ""  ;
	String line             =   ""   ;
	ArrayList totalArrayOutput 		= 		null ;
	ArrayList OutputArr				=		null ;
	ArrayList errorArr				= 		null ;
	ArrayList list 		=    	new ArrayList() ;
    try {
    	totalArrayOutput = new ArrayList() ;
		//Calling Execute Command to Execute the Command "list_readu"
		totalArrayOutput = executeCommand(cmdToExec, tmp_timeout, "uvsh", debug );
		printOut("Command output " + totalArrayOutput);
		// executeCommand returns null on failure and an empty list if the thread did not finish.
		// Both cases are reported as unavailable.
		if ( totalArrayOutput == null || totalArrayOutput.size() < 2 ) {
            putErrorMessageToLogfile("d lock measures not available");
			if( debug ) {
				printOut( "computeMeasures  Active record lock measures not available" );
			}
            return;
		}
		OutputArr 		= 		( ArrayList ) totalArrayOutput.get(0) ;
		errorArr 		= 		( ArrayList ) totalArrayOutput.get(1) ;
		// Any stderr output aborts the whole run, even if stdout holds lock lines.
		if( errorArr != null && errorArr.size() > 0 ) {
            putErrorMessageToLogfile("Command Execution error"+errorArr);
			if( debug ) {
				printOut( "computeMeasures:  Command Execution error"+errorArr );
			}
            return;
		}
		//Checking whether the Output array contains elements or not
		if( OutputArr == null || OutputArr.size() == 0 ) {
            putErrorMessageToLogfile("Active record lock measures not available");
			if( debug ) {
				printOut( "computeMeasures  Active record lock measures not available" );
			}
            return;
		}

		for (i = 0; i < OutputArr.size() ; i++ ) {
			line = (String)OutputArr.get(i) ;
			//Skip empty lines
			if( line == null || line.trim().length() == 0 ) {
				continue;
			}
			//indexLock is set once the line 'Active Record Locks' is found;
			//only the lines after it hold Active Record Locks Information
			if( indexLock == 0 && line.indexOf("Active Record Locks") > -1 ) {
				if( debug ) {
					printOut( "Line :" + line );
				}
				indexLock = 1 ;
			} else if( indexLock != 0 && line.indexOf("Device") > -1 &&
					line.indexOf("Inode") > -1 && line.indexOf("Netnode") > -1 &&
					line.indexOf("Userno") > -1 && line.indexOf("Lmode") > -1 &&
					line.indexOf("Pid") > -1 && line.indexOf("Login Id") > -1 &&
					line.indexOf("Item-ID") > -1 ) {
				if( debug ) {
					printOut( "Line :" + line );
				}
			} else if( indexLock != 0 && line.indexOf("Device") > -1 &&
					line.indexOf("Inode") > -1 && line.indexOf("Netnode") > -1 &&
					line.indexOf("Userno") > -1 && line.indexOf("Lmode") > -1 &&
					line.indexOf("Pid") > -1 && line.indexOf("Item-ID") > -1 ) {
				if( debug ) {
					printOut( "Inside loginIDAvailable false Line :" + line );
				}
				// A heading without Login Id means each data row has one token fewer, so the
				// tokenizer below must skip reading loginID.
				loginIDAvailable = false ;
				if( debug ) {
					printOut( "loginIDAvailable  ===>" + loginIDAvailable );
				}
			} else if( indexLock != 0 && line.indexOf("Active Group Locks") > -1 ) {
				break ;
			} else if( indexLock != 0 ) {
				if( debug ) {
					printOut( "adding this line ====> " + line );
				}
				list.add(line) ;   		// Adding the ACTIVE RECORD LOCKS to the ArrayList called list
			}
		}//iterate over the output lines
	} catch( Exception e ) {
		e.printStackTrace();
	}
	//Active Records end at 'ACTIVE GROUP LOCKS' Information
	//All the ACTIVE RECORD LOCKS were put into a single ArrayList called 'list'
	for (i = 0; i < list.size() ; i++ ) {  // Loop through the ACTIVE RECORD LOCKS Information one by one
		//get the line
		line = (String)list.get(i) ;
		if ( line.indexOf("Active Record Locks") > -1 || line.indexOf("Active Record Locks") > -1 ) {
			continue;//..Skip the lines with "ACTIVE RECORD LOCKS"
		}
		//Breaking the Particular Line into tokens delimited by space:
		//device, inode, netnode, userno, (skipped), lock mode used as key,
		//pid, login id (only if the heading has it) and item id
		StringTokenizer tk1 = new StringTokenizer(line," ");
		// Example: "10 2 0 5 x RL 123 bob 42" gives lock mode RL, pid 123, login bob and item 42.
		// The fifth token is discarded.
		device = tk1.nextToken();
		inode = tk1.nextToken();
		netNode = tk1.nextToken();
		userNo = tk1.nextToken();
		tk1.nextToken();
		lockMode = tk1.nextToken();
		pid = tk1.nextToken();
		// A dash stands in for the login column when the heading lacks it.
		loginID = "-" ;
		if( loginIDAvailable ) {  // loginIDAvailable flag set during the processing of heading line.
			loginID = tk1.nextToken();
		}
		itemID = tk1.nextToken();

		// Concating each ACTIVE RECORD LOCK's Information with the delimiter into a single string
		//Device     Inode     Netnode     Userno      Pid      Login Id     ItemID
		String activeRecord = device + fieldSep + inode + fieldSep + netNode + fieldSep + userNo + fieldSep + pid + fieldSep + loginID + fieldSep + itemID ;
		String key = lockMode;

		//if key is not present in the key set then put the activeRecord String(big string with all information concatenated
		ArrayList recordList = null;
		if( ! activeRecordLockCountDDHT.containsKey(key) ) {
			recordList = new ArrayList() ;
			recordList.add(activeRecord);
			activeRecordLockCountDDHT.put(key, recordList);
		} else {
			recordList = (ArrayList)activeRecordLockCountDDHT.get(key);
			recordList.add(activeRecord);
			activeRecordLockCountDDHT.put(key, recordList);
		}    // Puting the activerecord details corresponding to the keys
	} //For each row

	// Each key, a lock mode, becomes one descriptor, and its measure is the number of rows with
	// that mode.
	for ( Enumeration en = activeRecordLockCountDDHT.keys() ; en.hasMoreElements() ;) {  //Looping through all the DD's one by one
		// to get the details related to that particular DD
		String key = (String)en.nextElement();     //DD
		ArrayList activeRecordLockCountArr = (ArrayList)activeRecordLockCountDDHT.get(key);  // Extracting the records corresponding to this DD
		int count = activeRecordLockCountArr.size();

		ArrayList measureArrList = null; measureArrList = new ArrayList();
		measureArrList.add(new Double(count));
		if( ! skipMeasure ) {
			addNewMeasure(key, measureArrList);
		}
		printOut("Info :" + key + "  MeasureArrayList  :" + measureArrList);

		//display a resonable bit of info to the screen if debug is enabled...
		if( debug ) {
			for( int index = 0 ; index < count  ; index++  ) {    //Looping to display the records corr to the present dd.One by one
				String lineToPrint = (String)activeRecordLockCountArr.get( index );
				printOut( lineToPrint );
			}
		}
	} //For each DD in the ddht hash
}

	// Save a generic call to this method for everyone else in the world
	public void computeMeasures( Hashtable params ) {
		boolean skipMeasure = false ;
		debugComputeMeasures( params, skipMeasure );
	}


	//when used as a main program, compute without reporting the measures...
	public static void main( String params[]  ) {
		boolean skipMeasure = true ;
		UnivDBAcReLkTest udbtest = new UnivDBAcReLkTest( params );
		Hashtable t = new Hashtable();
		udbtest.debugComputeMeasures( t, skipMeasure );
	}


	// Implementing the freeTest from EgTest as this contains the costly reference variable
	//Hashtable of ArrayLists
public void freeTest(){
	activeRecordLockCountDDHT = new Hashtable();
}


	/**
	 * Calls the function to execute the command
	 *
	 * @param cmd	 command to be executed
	 * @param timeOut   timeout for the execution
	 * @param flag   name of the shell
	 * @param debug   the flag to know whether to debug the ExecuteCommand or not
	 */
private ArrayList executeCommand(String cmd, long timeOut, String flag,
		boolean debug) {

	String exec_cmd = cmd;
	HitachiUSPThread execThread = null;

	try {
		// sys_OS was upper-cased in the constructor, so these upper-case matches work. A null
		// sys_OS throws here, and this method then returns null.
		if (sys_OS.indexOf("UNIX") >= 0 || sys_OS.indexOf("LINUX") >= 0
				|| sys_OS.indexOf("SOLARIS") >= 0
				|| sys_OS.indexOf("SUNOS") >= 0) {
			if (debug)
				printOut(" isErrStream  = true   block");
			execThread = new HitachiUSPThread(cmd, timeOut, exec_cmd, sys_OS,true);

		} else {
			if (debug) {
				if (debug)
					printOut(" debug = true block ");
				execThread = new HitachiUSPThread(cmd, timeOut, exec_cmd, debug);
			} else
				execThread = new HitachiUSPThread(cmd, timeOut, exec_cmd);
		}

		if (debug)
			printOut("executeCommand() ===> Going to invoke the Execution Thread "
							+ new Date());

		execThread.t.start();
		// join waits with no limit of its own. The timeout is handed to HitachiUSPThread.
		execThread.t.join();

	} catch (Exception e) {
		putErrorMessageToLogfile(" executeCommand " + e.toString());
		printOut("Error : executeCommand " + e.toString());
		return null;
	}

	ArrayList achOutStream = new ArrayList();
	if (execThread.done) {
		achOutStream = execThread.output;
		if (debug)
			printOut(" execThread is done");
	}

	return (achOutStream);
}

/**
 * Rounds half away from zero using string arithmetic. Example: 2.345 with 2 places becomes 2.350,
 * giving whole 2 and fraction 0.35. (0.35+1)*100 is 135, the leading 1 is dropped to give "35",
 * and the result is 2.35.
 */
private double roundDouble( double val, int places )  {
	double retval = 0;
	String tmpval = "";
	if( places > 0 ) {
		String	negSign = "";
		if( val < 0  ) {
			negSign = negSign + "-";
			val = val* -1;
		}
		val = val + 0.5 * Math.pow(10,-places);
		String wholeStr = "";
			 if( val >= 1 ) {
			int whole = (int)val;
			wholeStr = "" + negSign + "" + whole;
			val = val - whole;
		} else {
			wholeStr = "" + negSign + "" + "0";
		}
		if( val > 0  ) {
			 // Adding 1 before scaling keeps leading zeros in the fraction. For example, 0.05
			 // becomes 105, which gives "05".
			 int fract = (int)((val + 1) * Math.pow( 10 , places ));
			 tmpval = "" + fract + "";
			 tmpval = tmpval.substring( 1 );
			 tmpval = wholeStr + "." + tmpval;
		} else {
			tmpval = wholeStr;
		}
        /* Now reformat this in case it is
        *  in sientific notation...
        */
        String txtval = EgDbInfo.formatValue( tmpval );
        if( txtval != null && txtval.trim().length() != 0 ) {
            tmpval = txtval;
        }
	} else {
    	// With zero or negative places, the value is rounded to a whole number and truncated
    	// through an int cast.
    	tmpval = "" + (int)(val + (val > 0 ? 0.5 : -0.5));
	}
	Double gotValue = new Double(tmpval);
	if( gotValue.isNaN() ) {
	 	retval = 0 ;
	} else {
		retval = gotValue.doubleValue();
	}
	return retval;
} // end of roundDouble


public void printOut(String str) {
	printOut(str, debug);
}
	//Purpose : To print the statement into the screen
	//param @str  String to be printed out
public void printOut(String str, boolean debug) {
	if(debug)
		System.out.println( " >> [ " + entity + " ] : [ " +
				   reportingName + " ] : [ " + mySDF.format( new Date() )
				   + " ] : >> " + str );
}
//Purpose : To write statement into the log file
	//param @induMSG  String to be written out into the log file



public void putErrorMessageToLogfile(String induMSG) {
    // Using the generic logToErrorFile method from EgTest
    logToErrorFile("ERROR :", reportingName + " : " + entity, induMSG);
}

public void putInfoMessageToLogfile(String induMSG) {
    // Using the generic logToErrorFile method from EgTest
    logToErrorFile("INFO :", reportingName + " : " + entity, induMSG);
}

public void putWarningMessageToLogfile(String induMSG) {
    // Using the generic logToErrorFile method from EgTest
    logToErrorFile("WARNING :", reportingName + " : " + entity, induMSG);
}

/**
 * Reads canned list_readu output from lib/list_readu_every_log and returns it in the same two-list
 * shape as executeCommand, with empty stderr. A read failure yields an empty stdout list.
 */
public ArrayList execCommandDuplicate(){
    String fileName="list_readu_every_log";
	BufferedReader in = null;
    ArrayList result = new ArrayList();
    try {
         in = new BufferedReader(new InputStreamReader(new FileInputStream( EgInstallInfo.getInstallDir() + "/lib/" + fileName )));
         String inputLine="";
         while ((inputLine = in.readLine())!=null){
            result.add(inputLine);
            //Output ArrayList is the first element of
            //the returned list
         }
     } catch (Exception e){
       e.printStackTrace();
     }
     ArrayList out = new ArrayList();
     out.add(result);
     out.add(new ArrayList());
    return(out);
   }
}//class UnivDBAcReLkTest
