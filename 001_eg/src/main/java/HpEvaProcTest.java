/*
 * Collects two measures per controller by writing a script that runs an external performance
 * command for the configured arrays, executing that script, and parsing its tabular output. The
 * constructor reads and normalizes the test parameters and writes the script once. Each
 * computeMeasures call then runs the script and reports one measure set per data row. When SSSU
 * location, username or password is set, row names are translated through a controller mapping
 * list from the SAN helper; otherwise they are built from two output columns.
 */
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class HpEvaProcTest extends GenericTest{

	 EgUtilities 	egu             = null;
	 String			evaPerfPath	    = "";//directory of the evaperf tool
	 String     	debugFlag	    = "";//debug flag
	 String     	arrayName	    = "";//Array Name
	 String     	rptName	        = "";//Reporting name of entity

	 String procName = "";
	 String tmpCmd = "";

	 String			sys_OS			= null;	 //    operating system of the system
	 boolean debug = false;
	 long timeout = 15;

	String sssulocation ="";
	String username ="";
	String password ="";
	private boolean isDiscover = false;
	private EgHpEvaSanHelper sanhelper = null;
	private ArrayList mapList = new ArrayList();

	//-------------------------------------------------

	public HpEvaProcTest(String inputArgs[]) {
		 super(inputArgs);
		 setMeasureCount(2);

		 //Getting test parameters
		 evaPerfPath = getValueForParam("EvaPerfLocation");
		 String TimeOut = getValueForParam("timeout");
		 debugFlag= getValueForParam("debug");
		 arrayName = getValueForParam("ArrayName");

		sssulocation = getValueForParam("SSSULocation");
		username = getValueForParam("username");
		password = getValueForParam("password");

		 rptName = reportingName;

		 egu = EgUtilities.createInstance();

		if(debugFlag == null){
			debug = false;
		}
		// Debug is enabled only by "true" or "yes" in any case; null or any other value leaves it
		// false.
		if(debugFlag != null && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes")) ){
			debug = true;
		}else{
			debug = false;
		}

		 if(evaPerfPath == null){
			 evaPerfPath = "";
		 }else{
			 // Each backslash is doubled, so C:\tools becomes C:\\tools.
			 evaPerfPath = replace(evaPerfPath,"\\","\\\\");
		 }

		 if(arrayName == null){
			 arrayName = "";
		 }

		 // Comma-separated array names become space-separated, so quoteArgs later quotes each name
		 // as its own argument; "A1,A2" becomes "A1 A2".
		 if(arrayName.indexOf(",")>0){
			 arrayName = replace(arrayName,",", " ");
		 }

		 // The timeout stays at 15 when the parameter is missing, blank or not a whole number.
		 if(TimeOut != null && TimeOut.trim().length()!=0 ){
			 try{
				timeout = Long.parseLong(TimeOut);
			 }catch(Exception e){
				 timeout = 15;
			 }
		 }else{
			 timeout = 15;
		 }

		 //Getting Operating system Name
		sys_OS = System.getProperty("os.name");
		if(sys_OS == null){
			logToErrorFile("Error","HpEvaProcTest.constructor","Operating System Name not Found");
			// Returning here skips script creation and helper construction, so tmpCmd stays empty
			// and sanhelper stays null.
			return;
		}else{
			sys_OS=sys_OS.toUpperCase();
		}
		// createBatchFile also sets tmpCmd, which computeMeasures passes along when it runs the
		// Windows script.
		if(!createBatchFile()){
            logToErrorFile("Error","HpEvaProcTest","Batch File not created");
            return;
		}else{
			if(debug) System.out.println("[HpEvaProcTest] Batch File created successfully");
		}
		sanhelper = new EgHpEvaSanHelper(inputArgs);
	}

    //-------------------------------------------------
	///////////////////////////
    //   Runs the evaperf script and reports the measures
    //   of each controller found in its output
    ///////////////////////////

    public void computeMeasures(Hashtable htab){

        String  cmd	        = "";

        boolean checkheader = false;

        if(debug) System.out.println("[HpEvaProcTest] Configured Array Name ==> " + arrayName);
        if(debug) System.out.println("[HpEvaProcTest] Command Executing ");

		cmd	= tmpCmd;
		// The Windows script name is used by default and is replaced below on Unix-like systems;
		// both names must match those built in createBatchFile.
		String tmpFile = EgInstallInfo.getInstallDir() + "/lib/"+rptName+"CS"+".bat";

		ArrayList tmpcmdLine = null;
		String runTime = "";
        if(debug) runTime = "" + new Date();
		if(debug) System.out.println("[HpEvaProcTest]==> Going to invoke getExecuteOutputLines() " + runTime);

		// This uses the same four OS substrings as createBatchFile, so the script run here is the
		// kind that was written.
		if((sys_OS.indexOf("UNIX") >=0) || (sys_OS.indexOf("LINUX")>=0) || (sys_OS.indexOf("SOLARIS") >= 0) || (sys_OS.indexOf("SUNOS")>=0)){
			tmpFile = EgInstallInfo.getInstallDir() + "/lib/"+rptName+"CS"+".sh";
			tmpcmdLine = egu.getCommandOutputLines(tmpFile, true, true);
		}else{
			if(debug){
				tmpcmdLine = egu.getExecOutputLines(tmpFile, timeout, cmd, debug);
			}else{
				tmpcmdLine = egu.getExecOutputLines(tmpFile, timeout, cmd);
			}
		}
        runTime = "";

        if(debug) runTime = "" + new Date();
        if(debug) System.out.println("[HpEvaProcTest]==> Executed getExecuteOutputLines() successfully" + runTime);

		if (tmpcmdLine == null){
			logToErrorFile("Error","HpEvaProcTest.execCommand","Command Output is NULL");
			return ;
		}
		// The helper's result holds standard output lines at index 0 and error lines at index 1;
		// any error line aborts the run without reporting measures.
		ArrayList process = (ArrayList) tmpcmdLine.get(0);
		ArrayList rset = (ArrayList) tmpcmdLine.get(1);

        if(rset!= null && rset.size() > 0){
            System.out.println("[HpEvaProcTest] Command Execution Failed " + rset);
            logToErrorFile("Error","HpEvaProcTest.execCommand","Command execution error " + rset);
            return;
        }
		// Discovery is on when any of the three connection parameters is non-empty; the helper
		// loads its data before the mapping list is fetched.
		if( (sssulocation != null && sssulocation.length() > 0) || ( username != null && username.length() > 0) || (password != null && password.length() > 0) ){
			isDiscover = true;
			if(sanhelper!=null)
				sanhelper.setData();
		}else{
			isDiscover =false;
		}

		if(debug) System.out.println("[HpEvaProcTest]-isDiscover : "+isDiscover);
		try{
			if(debug){
				   System.out.println("HpEvaProcTest=================COMMAND OUTPUT=====================");
				  for (int ii =0; ii < process.size() ; ii++){
						String tempss = (String) process.get(ii);
						System.out.println(tempss);
				  }
				  System.out.println("HpEvaProcTest==================OUTPUT END=======================");
				  System.out.println();
			}

			if(debug) System.out.println("[HpEvaProcTest]-isDiscover : "+isDiscover);

			if(isDiscover){
				mapList = EgHpEvaSanHelper.getter(arrayName,"CONTROLLER","");
			}

			//Parsing process output
			for (int ii =0; ii < process.size() ; ii++){
				String templine = (String) process.get(ii);
				if(templine.trim().length() == 0 ) continue;
				// Lines up to the first one starting with "--" are header text; every later
				// non-blank line is parsed as a data row.
				if(templine.startsWith("--") ){
					checkheader = true;
				}else if (checkheader){
					ArrayList mesList = new ArrayList();
					// A row needs at least five space-separated columns; a short row throws, and
					// the catch below stops parsing the remaining rows. For "12.5 40 A Ctl1 B",
					// the values are 12.5 and 40, and the name is "A_B", or the mapped form of
					// "Ctl1" in discovery mode.
					StringTokenizer st = new StringTokenizer(templine, " ");
					double a = getValue(st.nextToken().trim());
					double b = getValue(st.nextToken().trim());
					String j = st.nextToken().trim();
					String tempName = st.nextToken();
					String k = st.nextToken().trim();
					String ProcName	= j + "_" + k;

					mesList.add(new Double(a));
					mesList.add(new Double(b));
					String nsName = "";

					if (isDiscover)
						nsName = ctlrNameMapping(tempName);
					else
						nsName = ProcName;
					if(debug) System.out.println("[HpEvaProcTest] ==>" + nsName + " ==> " + mesList);
					// Each row is reported separately under its own name, even when two rows
					// produce the same name.
					addNewMeasure(nsName, mesList);
				}
			}
		}catch(Exception e){
			logToErrorFile("Error","[HpEvaProcTest].computeMeasures",e.toString());
		}
    }

    /**
     * mapList is read in groups of three: the entry at index i is a long name and the entry just
     * before it is the name to report. A match means the controller name equals the tail of the
     * long name, so "Ctl1" matches "Sys Ctl1". With no match or an empty list, the input comes
     * back unchanged; any exception returns an empty string.
     */
    private String ctlrNameMapping(String namee){
		try{
			  String tempname = namee;

			  int celen =0;
			  if(mapList == null || mapList.size() == 0){
				 return tempname;
			  }else{
				int sss = mapList.size();
				String name = "";
				int bufSize = 0;
				String buf = "";
				for(int i = 1; i<=sss; i = i + 3){
					name = (String) mapList.get(i);
					  bufSize = name.length();
					  celen = tempname.length();
					  if(celen <= bufSize){
						  buf = name.substring(bufSize-celen);

						  if(tempname.trim().equals(buf)){
							  name = (String) mapList.get(i-1);
							  tempname = name.trim();
							  break;
						  }
					  }
				}
				return tempname;
			  }
		 }catch(Exception e){
			 e.printStackTrace();
			 namee ="";

			return namee;
		 }
	}
    //----------------------------------------------------------------------------

	public double getValue(String str){
		 // Any text that does not parse as a double yields -5.0, the value reported for
		 // unavailable measures.
		 try{
		  str = str.trim();
		  double tmpDbl = Double.parseDouble(str);
		  return tmpDbl;
		 }catch(Exception e){
		  return -5.0;
		 }
	}

    /**
     * Writes the script into the install lib folder, named from the reporting name plus "CS". It
     * returns true only when that file exists and, for shell scripts, chmod reported no error.
     */
    private boolean createBatchFile(){
		boolean rtn = false;
        PrintWriter pwfile = null;
		String tmpStr = "";
		File tmpFile = null;

		boolean isShell = (sys_OS.indexOf("UNIX") >=0) || (sys_OS.indexOf("LINUX")>=0) || (sys_OS.indexOf("SOLARIS") >= 0) || (sys_OS.indexOf("SUNOS")>=0);
		// Each array name is quoted separately for the target interpreter.
		tmpCmd =  "evaperf cs " +" -sz "+ quoteArgs(arrayName, isShell) + " -nots";

		try{

			if(isShell){
				//sh file
				pwfile = new PrintWriter(new FileWriter(EgInstallInfo.getInstallDir() + "/lib/"+rptName+"CS"+".sh"));
				pwfile.println("\n#!/bin/sh");
				pwfile.println("cd "+(evaPerfPath.length() > 0 ? shellQuote(evaPerfPath) : evaPerfPath));
				pwfile.println(tmpCmd);

				ArrayList pr = null;
				// chmod 755 makes the shell script executable; any error output fails the
				// creation.
				String execCommand = "chmod 755 "+EgInstallInfo.getInstallDir() + "/lib/"+rptName+"CS"+".sh";
				pr = egu.getExecOutputLines(execCommand);
				if ( pr != null) {
					ArrayList errorLines = (ArrayList) pr.get(1);
					if ( errorLines != null &&  errorLines.size() > 0){
						logToErrorFile("Error","HpEvaProcTest.execCommand","Shell Script File permission error "+ errorLines );
						return rtn;
					}
				}

				tmpFile = new File(EgInstallInfo.getInstallDir() + "/lib/" + rptName +"CS"+".sh");
				if(tmpFile.exists()){
					rtn = true;
				}
			}else{
				//bat file
				pwfile = new PrintWriter(new FileWriter(EgInstallInfo.getInstallDir() + "/lib/"+rptName+"CS"+".bat"));

				// The /D switch lets cd change the drive as well as the directory.
				tmpStr = "cd /D " +(evaPerfPath.length() > 0 ? batchQuote(evaPerfPath) : evaPerfPath);

				pwfile.println(tmpStr);
				pwfile.println(tmpCmd);

				tmpFile = new File(EgInstallInfo.getInstallDir() + "/lib/" + rptName +"CS"+".bat");
				if(tmpFile.exists()){
					rtn = true;
				}
			}
			pwfile.close();

		}catch (Exception e1){
            logToErrorFile("Error","HpEvaProcTest.getMeasures","Batch file creation problem "+e1.toString());
			return rtn;
        }finally{
			try{
				if (pwfile != null) { pwfile.close();}
			}catch ( Exception e2 ){
				return false;
			}
		}
		return rtn;
	}

	private static String shellQuote(String s){
		// Wraps the value in single quotes; an embedded quote becomes '\'' (close, escaped quote,
		// reopen), so it's becomes 'it'\''s'.
		return "'" + replace(s, "'", "'\\''") + "'";
	}

	private static String batchQuote(String s){
		// Percent signs are doubled so the batch interpreter does not expand them as variables,
		// and embedded double quotes are doubled; 50%"x becomes "50%%""x".
		return "\"" + replace(replace(s, "%", "%%"), "\"", "\"\"") + "\"";
	}

	/**
	 * Splits on spaces, quotes each token and joins the tokens with single spaces; a blank list
	 * yields an empty string.
	 */
	private static String quoteArgs(String list, boolean isShell){
		StringBuffer sb = new StringBuffer();
		StringTokenizer st = new StringTokenizer(list, " ");
		while(st.hasMoreTokens()){
			String tok = st.nextToken();
			if(sb.length() > 0) sb.append(" ");
			sb.append(isShell ? shellQuote(tok) : batchQuote(tok));
		}
		return sb.toString();
	}

	//-----------------------------------------------------------------------------------
    /**
    *  Function to replace a particular string with new string.
    *  Replaces all occurrrences of old with new.
    */
    public static final String replace( String original, String old, String newstr ) {
        StringBuffer buf = new StringBuffer( original );
        int sz1=old.length();
        int sz2=original.length();
        // Matches are found from the end backwards, so replacing one match never shifts the
        // positions of matches still to be found; "a,b,c" with "," replaced by " " becomes "a b
        // c".
        for (int ii = sz2 ; (ii = original.lastIndexOf(old,ii - 1) ) > -1 ; )
            buf = buf.replace( ii, ii + sz1, newstr );
        return buf.toString();
    }

	//-----------------------------------------------------------------------------------

	public static void main(String args[]){
		// Runs one collection, passing an empty table that computeMeasures never reads.
		new HpEvaProcTest(args).computeMeasures(new Hashtable());
	}
}
