/*
 * Collects storage-array performance measures by generating a launcher script and a command file
 * for an external Java export tool, running that tool, and parsing the CSV directories it writes
 * into nested Hashtables. The constructor derives every path and, when they are absent, writes the
 * launcher script (one per install directory, shared by all reporting names) and the
 * per-reporting-name command file. setData is the collection entry point: holding the shared
 * syncString lock, it throttles runs per reporting name through ht_lastTime, then getMeasures runs
 * the tool on a worker thread and calls the six group parsers, which share the line parsers
 * getFileData, getParityGrpFileData and getCacheFileData. The result goes into the static
 * san_measures table, and the protected accessors read slices of it under the same lock, so the
 * constructor must run before setData, and setData before any accessor can return data.
 */
import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/*****************************************************************************
* 
* Collects Hitachi VSP Gx measures by running the SAN export tool (RJMdMain) through
* a generated runWin script and command file, then parses the resulting CSV files
* (port, LU, parity group, processor, LDEV and cache) into per reporting name tables.
*           
* ****************************************************************************/

public class HitachiVSPGxHelper extends GenericTest {
	
	/**
	 * Static across instances: each reporting name maps to a table keyed "port", "process", "lun",
	 * "ptygrp", "ldev" and "cache". An entry is removed when a run reports errors or yields
	 * nothing, so accessors then return null instead of the previous run's data.
	 */
	public static Hashtable san_measures = new Hashtable();
	private String[] dirlist = null;

	protected long lastTime =0;
	/**
	 * Static map from reporting name to the Long time in milliseconds at which the last collection
	 * began; instances that share a reporting name therefore share one throttle in setData.
	 */
	public static Hashtable ht_lastTime =new Hashtable();;
		
	/**
	 * Every read and write of san_measures and ht_lastTime in this class happens inside
	 * synchronized on this string; as a single static reference it is one lock object for all
	 * instances.
	 */
	public static String syncString="SAN";
	
	EgUtilities egu;
	
	/**
	 * Script path followed by the reporting name as its only argument, which the scripts read as
	 * %1 or $1.
	 */
	String cmd ="";
	String sys_OS="";
	String user="";
	String pass="";		
	
	/**
	 * Holds the -Dmd.command and -Dmd.logpath arguments that the generated java command line
	 * carries for this reporting name; it is handed to the worker thread together with cmd.
	 */
	String processName="";
	/**
	 * The six *_dat paths are directories the export tool writes under cmdpath/reportingName; they
	 * stay empty strings when no reporting name is given, and each parser checks that its
	 * directory exists before reading.
	 */
	String portpath="";
	String lupath="";	
	String pgpath="";
	String procpath="";
	String cachepath="";
	String ldevpath="";
	/**
	 * Scratch field: every parser overwrites it with the file it is about to read, so its value
	 * only means something inside the current parser loop.
	 */
	String path="";
	String cmdpath ="";
	String debugFlag="";
	
	String tmp_timeout="";
	
	boolean debug = false;				
	/**
	 * Configured in minutes with a default of 5; the constructor multiplies it by 60 before it
	 * reaches the worker thread.
	 */
	long timeout=5;

	String eswPath="";
	
	/**
	 * Handle on the generated launcher script, runWin.bat on Windows or runWin.sh on Unix and
	 * Linux.
	 */
	File uspBat=null;
	
	/**
	 * Written to the command file's dkcsn line; a null or blank parameter becomes an empty string.
	 */
	protected String dkcSerialNumber = "";

	/**
	 * Day/month/two-digit-year with a 12-hour clock and an AM/PM marker; used only by printOut.
	 */
	private static String myDatePattern = "dd/MM/yy hh:mm:ss a";
	private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);
	
	public HitachiVSPGxHelper(String[] args) {
		super(args);		
		egu = EgUtilities.createInstance();
		tmp_timeout = getValueForParam("timeout");
		debugFlag   = getValueForParam("debug");
		user = getValueForParam("userid");
		pass = getValueForParam("password");
		dkcSerialNumber = getValueForParam("dkc_serial_number");
		if(dkcSerialNumber == null || dkcSerialNumber.trim().length() ==0){
			dkcSerialNumber = "";
		}
		printOut(" dkc_serial_number  :"+dkcSerialNumber);			

    	// A missing, blank or non-numeric timeout falls back to 5, so a bad value never aborts
    	// construction.
    	if(tmp_timeout==null || tmp_timeout.trim().length()==0){
    		timeout=5;
    	}else{
    		try{
    			timeout =Long.parseLong(tmp_timeout);
    		}catch(Exception ex){
    			timeout=5;
    		}
    	}
    	
    	// Worked value: a timeout parameter of 10 becomes 600 here, and the default 5 becomes 300.
    	timeout=timeout*60;
		
		if(debugFlag==null){
			debug =false;
		}		
		// Only "true" or "yes", in any letter case, turn debug output on; any other value,
		// including null, leaves it false.
		if(debugFlag!=null && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes"))){
			debug =true;
		}				
		// Null credentials become empty strings so the login line below is still written, as two
		// empty quoted values.
		if(user==null){
			user="";
		}
		if(pass==null){
			pass="";
		}
		
		// Every generated file and every export output directory lives under this lib directory.
		cmdpath = EgInstallInfo.getInstallDir()+"/lib";

		
		// All path, script and command-file setup needs a reporting name; without one the
		// constructor only logs an error, and cmd and processName stay empty.
		if(reportingName!=null && reportingName.trim().length()!=0){
			
			if(debug){
				printOut("Command path--->"+cmdpath);
				printOut("Userid--->"+user);		
				printOut("reporting name--->"+reportingName);
			}
			
			// The command file's outpath line names the reporting name and both scripts change
			// into cmdpath first, so the tool's output lands in these cmdpath/reportingName
			// subdirectories.
			portpath= cmdpath+"/"+reportingName+"/Port_dat";
			lupath=cmdpath+"/"+reportingName+"/LU_dat";
			pgpath=cmdpath+"/"+reportingName+"/PG_dat";
			procpath=cmdpath+"/"+reportingName+"/PhyProc_dat";
			cachepath=cmdpath+"/"+reportingName+"/PhyMPU_dat";
			ldevpath=cmdpath+"/"+reportingName+"/LDEVEachOfCU_dat";	

			if(debug){
				printOut("Port path--->"+portpath);
			}

			sys_OS=System.getProperty("os.name");
			// Plain string comparison, not a numeric one: "1.8.0_202" and "11" both compare
			// greater than "1.5" ('8' beats '5', and '1' beats '.'), while exactly "1.5" compares
			// equal and gives false.
			boolean versionGreaterThanEq15 = System.getProperty("java.version").compareTo("1.5")>0;
			boolean clientPresent = true;					
			// On Windows the -client switch is added only when the bundled JRE has a bin/client
			// directory; the Unix script checks just the version.
			File f1 = new File(EgInstallInfo.getInstallDir()+"/jre/bin/client");
			if(!f1.exists()){
				clientPresent = false;
			}

			// Returning here leaves cmd and processName empty and writes no script or command
			// file.
			if(sys_OS==null){
				logToErrorFile("Error","HitachiVSPGxHelper.getMeasures","Operating System Name not Found");
				return;
			}

			sys_OS=sys_OS.toLowerCase();
			// The script is written only when missing; an existing runWin.bat is reused unchanged,
			// so edits to this template reach the disk only after the old file is deleted.
			if(sys_OS.startsWith("windows")){
				uspBat = new File (cmdpath+"/runWin.bat");
				if(!uspBat.exists()){
					PrintWriter writer = null;
					try{
						uspBat.createNewFile();
						writer = new PrintWriter(new FileWriter(cmdpath+"/runWin.bat"));
						// cmd.exe's cd does not switch drives, so the script first selects the
						// drive letter, the character just before the first colon; for
						// "C:/prog/lib" that is "C". A cmdpath with no colon, or one that starts
						// with a colon, makes substring throw, which the catch below logs before
						// returning.
						int driveNo =cmdpath.indexOf(":");
						String driveCharAtEnd = cmdpath.substring(driveNo-1,driveNo);
						if(debug){
							printOut("Drive name "+ driveCharAtEnd);
						}

						String winScript = driveCharAtEnd+":\n"+"cd "+cmdpath+"\n"+
								"if exist log%1 rmdir log%1% /S /Q"+"\n"+
								"set dr=%1%"+"\n"+
								"if exist %dr% rmdir %dr% /S /Q"+"\n"+
								"set s=%1%.txt"+"\n";				
					
						writer.println(driveCharAtEnd+":");
						writer.println("cd "+cmdpath+"");
						// Removes the previous run's log directory and output directory for the
						// reporting name passed as %1, then sets s to that name's command file,
						// reportingName.txt.
						writer.println("if exist log%1 rmdir log%1% /S /Q");
						writer.println("set dr=%1%");
						writer.println("if exist %dr% rmdir %dr% /S /Q");
						writer.println("set s=%1%.txt");

						// One java invocation with the four export jars on a semicolon-separated
						// classpath, the command file passed as md.command and the per-name log
						// directory as md.logpath.
						if(versionGreaterThanEq15 && clientPresent){
							writer.println(EgInstallInfo.getInstallDir()+"/jre/bin/java -client  -classpath \""+cmdpath+"/JSanExport.jar;"+cmdpath+"/JSanRmiApiSx.jar;"+cmdpath+"/JSanRmiServerUx.jar;"+cmdpath+"/SanRmiApi.jar\" -Xmx536870912 -Dmd.command="+cmdpath+"/%s% -Dmd.logpath="+cmdpath+"/log%1% -Dmd.rmitimeout=20 sanproject.getmondat.RJMdMain");
						}else{
							writer.println(EgInstallInfo.getInstallDir()+"/jre/bin/java -classpath \""+cmdpath+"/JSanExport.jar;"+cmdpath+"/JSanRmiApiSx.jar;"+cmdpath+"/JSanRmiServerUx.jar;"+cmdpath+"/SanRmiApi.jar\" -Xmx536870912 -Dmd.command="+cmdpath+"/%s% -Dmd.logpath="+cmdpath+"/log%1% -Dmd.rmitimeout=20 sanproject.getmondat.RJMdMain");				
						}					
												
						writer.close();	 

						cmd =cmdpath+"/runWin.bat "+reportingName;

					}catch(Exception e){
						logToErrorFile("Error","HitachiVSPGxHelper.getMeasures","runWin.bat file creation problem "+e.toString());
						return;
					}finally{
						try{
							if(writer!=null)
								writer.close();
						}catch(Exception e){}
					}
				}else{
					cmd =cmdpath+"/runWin.bat "+reportingName;        					
				}
				
			}else if (sys_OS.equalsIgnoreCase("UNIX") || sys_OS.equalsIgnoreCase("LINUX")){
				// sys_OS is already lower case, so this branch needs an os.name of exactly "unix"
				// or "linux"; any other non-Windows name gets no script and leaves cmd unset here.
				uspBat = new File (cmdpath+"/runWin.sh");
				if(!uspBat.exists()){
					BufferedWriter writer = null;
					try{
						uspBat.createNewFile();
						// Same file as uspBat, since cmdpath is the install directory plus /lib.
						writer = new BufferedWriter(new FileWriter(EgInstallInfo.getInstallDir()+"/lib/runWin.sh"));
						if(debug){
							printOut("runWin Path ===> " + cmdpath);
						}			

						// Shell counterpart of the Windows script: change into cmdpath, delete the
						// previous log directory for $1, and point s at $1.txt.
						String winScript = "#!/bin/sh\n"+"cd "+cmdpath+"\n"+
								"if [ -d \"log$1\" ]; then rm -rf \"log$1\"; fi"+"\n"+
								"s=$1.txt"+"\n";
							
						// Uses whichever java comes first on PATH, with colon-separated classpath
						// entries, instead of the bundled JRE the Windows script calls.
						if(versionGreaterThanEq15){
							winScript += "java -client -classpath \""+cmdpath+"/JSanExport.jar:"+cmdpath+"/JSanRmiApiSx.jar:"+cmdpath+"/JSanRmiServerUx.jar:"+cmdpath+"/SanRmiApi.jar\" -Xmx536870912 -Dmd.command="+cmdpath+"/$s -Dmd.logpath="+cmdpath+"/log$1 -Dmd.rmitimeout=20 sanproject.getmondat.RJMdMain\n";
						}else{			
							winScript += "java -classpath \""+cmdpath+"/JSanExport.jar:"+cmdpath+"/JSanRmiApiSx.jar:"+cmdpath+"/JSanRmiServerUx.jar:"+cmdpath+"/SanRmiApi.jar\" -Xmx536870912 -Dmd.command="+cmdpath+"/$s -Dmd.logpath="+cmdpath+"/log$1 -Dmd.rmitimeout=20 sanproject.getmondat.RJMdMain\n";			
						}

						writer.write(winScript); 
						writer.close();

						// Makes the new script executable; element 1 of getExecOutputLines' result
						// is read as error output, and any errors are logged without stopping
						// construction.
						String command= "chmod 755 "+cmdpath+"/runWin.sh";
						ArrayList returnVal = egu.getExecOutputLines(command);						
						if(returnVal!=null){
							ArrayList errorArray = (ArrayList)returnVal.get(1);  				  		
							if(errorArray!=null && errorArray.size()>0){
								logToErrorFile("Error","HitachiVSPGxHelper.execCommand","Batch File permission error "+errorArray);
							}
						}	            				            		

						cmd =cmdpath+"/runWin.sh "+reportingName;

					}catch(Exception e){
						logToErrorFile("Error","HitachiVSPGxHelper.getMeasures","runWin.sh script file creation problem "+e.toString());
						return;
					}finally{
						try{
							if(writer!=null)
								writer.close();
						}catch(Exception e){}
					}
				}else{
					cmd =cmdpath+"/runWin.sh "+reportingName;        					
				}
			}	
			
			// The command file is per reporting name and written only when absent, so a changed
			// host, serial number or credential takes effect only after cmdpath/reportingName.txt
			// is deleted.
			File usp = new File (cmdpath+"/"+reportingName+".txt");
			if(!usp.exists()){
				PrintWriter writer = null;
				try{
					usp.createNewFile();
					writer = new PrintWriter(new FileWriter(cmdpath+"/"+reportingName+".txt"));
	
					if(sys_OS.equalsIgnoreCase("UNIX") || sys_OS.equalsIgnoreCase("LINUX")){			    			    			        		
						// On Unix and Linux the file is limited to its owner before it receives
						// the user id and password; a chmod failure is logged, not fatal.
						String command= "chmod 600 "+cmdpath+"/"+reportingName+".txt";
						ArrayList returnVal = egu.getExecOutputLines(command);
			
						if(returnVal!=null){
							ArrayList errorArray = (ArrayList)returnVal.get(1);  				  		
							if(errorArray!=null && errorArray.size()>0){
								logToErrorFile("Error","HitachiVSPGxHelper.execCommand","File permission error "+errorArray);
							}
						}  
					}
					// A null target host is written as an empty value after "ip".
					if(targetHost==null)
						targetHost="";
					writer.println("ip "+targetHost);
					writer.println("dkcsn "+dkcSerialNumber);
					// Each credential is wrapped in double quotes on a single login line.
					writer.println("login \""+user+"\" \""+pass+"\"");
					// The lines that follow select data groups, set the output directory and
					// apply; Port, LU, PG, PhyProc, PhyMPU and LDEVEachOfCU match the *_dat
					// directories the parsers read.
					writer.println("range -0002:");
					writer.println("show");
					writer.println("group PhyPG Short");
					writer.println("group PhyLDEV Short");
					writer.println("group PhyProc Short");
					writer.println("group PhyExG");
					writer.println("group PhyExLDEV");				
					writer.println("group PG");
					writer.println("group PhyMPU");
					writer.println("group LDEVEachOfCU");
					writer.println("group Port");
					writer.println("group PortWWN");
					writer.println("group LU");
					// The relative outpath resolves to cmdpath/reportingName because the scripts
					// cd into cmdpath before starting the tool.
					writer.println("outpath \""+reportingName+"\"");
					writer.println("option nocompress clear");
					writer.println("apply");			
					writer.close();
					
					
					cmd =cmdpath+"/runWin.bat "+reportingName;           					
					
				
				}catch(Exception e){
					logToErrorFile("Error","HitachiVSPGxHelper.getMeasures","Batch File creation problem "+e.toString());
					return;
				}finally{
					try{
						if(writer!=null)
							writer.close();
					}catch(Exception e){}
				}
			}
						
			// The same two arguments the scripts build from %1 or $1, spelled out with the
			// concrete reporting name.
			processName= "-Dmd.command="+cmdpath+"/"+reportingName+".txt -Dmd.logpath="+cmdpath+"/log"+reportingName;

			if(debug){
				printOut("Process Name--->"+processName.toUpperCase());	
			}
		}else{						
			logToErrorFile("Error:","HitachiVSPGxHelper Constructor:","Reporting Name is null or empty");
		}

	}

	/**
	 * Runs one export and parses its output. The tool runs on a worker thread that is joined at
	 * once, so the caller, setData holding syncString, blocks for the whole run. Any error lines
	 * in the run's output drop the stored entry and return null; otherwise each of the six parsers
	 * adds its table only when non-null, so the result can be an empty Hashtable. Any unexpected
	 * exception also returns null.
	 */
	private Hashtable getMeasures(){		
		Object obj = null;
		Object obj1 = null;		
		Object obj2= null;		
		Object obj3= null;
		Object obj4 = null;
		Object obj5 = null;
		Hashtable tempHash = new Hashtable();
		try{
			// Recomputed before every run from the stored OS name; the empty sys_OS left when no
			// reporting name was set selects the .bat script.
			if(sys_OS.equalsIgnoreCase("UNIX")	|| sys_OS.equalsIgnoreCase("LINUX")){
				cmd =cmdpath+"/runWin.sh "+reportingName; 
			}else{				
				cmd =cmdpath+"/runWin.bat "+reportingName; 
			}               				
			
			ArrayList returnVal = null;
	       	
       		try {            					
       			if(debug){		 
       				printOut("getMeasures() ===> Executable Command===>"+cmd);
				}
       			// The worker receives timeout as already scaled by the constructor, plus
       			// processName and the debug flag; start followed directly by join makes the run
       			// synchronous.
       			HitachiUSPThread execute = new HitachiUSPThread(cmd,timeout,processName,debug);
       			if(debug){
					printOut("getMeasures() ===> Going to invoke the Execution Thread "+new Date());
				}
       			execute.t.start();        				
       			execute.t.join();
       			// Expected in the same shape as getExecOutputLines' result, with element 1 holding
       			// error lines.
       			returnVal = execute.output;
       		} catch (Exception e) {
       			logToErrorFile("Error","HitachiVSPGxHelper.getMeasures",e.toString());
           		return null;
			}  


  			// A null or one-element output skips the error check, and parsing goes on with
  			// whatever files exist.
  			if(returnVal!=null && returnVal.size()>1){
          		ArrayList errorArray = (ArrayList)returnVal.get(1);

          		if(errorArray!=null && errorArray.size()>0){       				
          			// Clearing the stored entry makes the accessors return null instead of data
          			// from an earlier run.
          			if(san_measures.containsKey(reportingName)){
          				san_measures.remove(reportingName);
          			}
        			logToErrorFile("Error","HitachiVSPGxHelper.getMeasures","Command Execution error"+errorArray);
        			if (debug){
        				printOut("Command Excecution Error");	
        			}        			
              		return null;
          		}
          	}
  				  			
  			// The parsers run one after another on the directories just written; each returns null
  			// when its directory or required files are missing, which leaves that key out below.
  			obj = getPortData();
  			if(debug){
  				if(obj!=null){
  					printOut("PORT DATA SIZE===>"+((Hashtable)obj).size());
  				}
  			}
  			obj1 = getLunData();
  			if(debug){
  				if(obj1!=null){
  					printOut("LUN DATA SIZE ===>"+((Hashtable)obj1).size());
  				}
  			}
  			obj2 = getParGrpData();
  			if(debug){
  				if(obj2!=null){
  					printOut("PARITY GROUP DATA SIZE===>"+((Hashtable)obj2).size());
  				}
  			}
  			obj3 = getProcessorData();
  			if(debug){
  				if(obj3!=null){
  					printOut("PROCESSOR DATA SIZE===>"+((Hashtable)obj3).size());
  				}
  			}
  			obj4 = getLogParData();
  			if(debug){
  				if(obj4!=null){
  					printOut("LDEV DATA SIZE SIZE===>"+((Hashtable)obj4).size());
  				}
  			}
  			
  			obj5 = getCacheData();
  			if(debug){
  				if(obj5!=null){
  					printOut("CACHE DATA SIZE===>"+((Hashtable)obj5).size());
  				}
  			}

   			// Processor data is stored under "process" and parity group data under "ptygrp"; the
   			// accessors below use these exact keys.
   			Hashtable measures = new Hashtable();
   			if(obj!=null)
   				measures.put("port",obj);
   			if(obj3!=null)
   				measures.put("process",obj3);				
   			if(obj1!=null)
   				measures.put("lun",obj1);
   			if(obj2!=null)
   				measures.put("ptygrp",obj2);
   			if(obj4!=null)
   				measures.put("ldev",obj4);
   			if(obj5!=null)
   				measures.put("cache",obj5);
			return measures;

		}catch (Exception e){
			return null;
		}
		
	}	

	/**
	 * Reads nine per-metric subdirectories of LDEVEachOfCU_dat and maps each metric name to the
	 * array getLdev33Measures returns. A missing subdirectory is logged and its key left out, so
	 * the result is null only when LDEVEachOfCU_dat itself is absent and can otherwise be empty.
	 */
	private Hashtable getLogParData(){

		if(!new File(ldevpath).exists()){

			logToErrorFile("Error:","HitachiVSPGxHelper.getLogParData","Logical parity group information not available");
			return null;
		}else{
			Hashtable Ldev33_data = new Hashtable();
			Hashtable[] CSW_SMA=null;
			Hashtable[] CtoD_Trans_Time=null;
			Hashtable[] CSWPre_Fetch_All_Load_Time=null;
			Hashtable[] DtoCS_Trans_Time=null;
			Hashtable[] CachePendingRateCL1=null;
			Hashtable[] CachePendingRateCL2=null;
			Hashtable[] CachePendingRateDKCAll=null;
			Hashtable[] CacheUsageRateCL1=null;
			Hashtable[] CacheUsageRateCL2=null;
			Hashtable[] CacheUsageRateDKCAll=null;

			//LDEV measure directories
			String LDEV_IOPS = cmdpath+"/"+reportingName+"/LDEVEachOfCU_dat/LDEV_IOPS";
			String LDEV_TransRate = cmdpath+"/"+reportingName+"/LDEVEachOfCU_dat/LDEV_TransRate";
			String LDEV_Read_IOPS = cmdpath+"/"+reportingName+"/LDEVEachOfCU_dat/LDEV_Read_IOPS";
			String LDEV_Write_IOPS = cmdpath+"/"+reportingName+"/LDEVEachOfCU_dat/LDEV_Write_IOPS";
			String LDEV_Read_Hit = cmdpath+"/"+reportingName+"/LDEVEachOfCU_dat/LDEV_Read_Hit";
			String LDEV_Write_Hit = cmdpath+"/"+reportingName+"/LDEVEachOfCU_dat/LDEV_Write_Hit";
			String LDEV_C2D_Trans = cmdpath+"/"+reportingName+"/LDEVEachOfCU_dat/LDEV_C2D_Trans";
			String LDEV_BackTrans = cmdpath+"/"+reportingName+"/LDEVEachOfCU_dat/LDEV_BackTrans";
			String LDEV_Response = cmdpath+"/"+reportingName+"/LDEVEachOfCU_dat/LDEV_Response";


			// Each stored value is a Hashtable array with one parsed table per file in that
			// metric's directory.
			Hashtable[] ldev_iops=getLdev33Measures(LDEV_IOPS);
			if(ldev_iops!=null){
				Ldev33_data.put("LDEV_IOPS", ldev_iops);
			}else{
				logToErrorFile("Error","HitachiVSPGxHelper.getLogParData","Logical parity group -->LDEV_IOPS not avaialable");
			}

			Hashtable[] ldev_Trans_Rate=getLdev33Measures(LDEV_TransRate);
			if(ldev_Trans_Rate!=null){
				Ldev33_data.put("LDEV_TransRate", ldev_Trans_Rate);
			}else{
				logToErrorFile("Error","HitachiVSPGxHelper.getLogParData","Logical parity group -->LDEV_TransRate not avaialable");
			}
			
			Hashtable[] ldev_Read_IOPS=getLdev33Measures(LDEV_Read_IOPS);
			if(ldev_Read_IOPS!=null){
				Ldev33_data.put("LDEV_Read_IOPS", ldev_Read_IOPS);
			}else{
				logToErrorFile("Error","HitachiVSPGxHelper.getLogParData","Logical parity group -->LDEV_Read_IOPS not avaialable");
			}

			Hashtable[] ldev_Write_IOPS=getLdev33Measures(LDEV_Write_IOPS);
			if(ldev_Write_IOPS!=null){
				Ldev33_data.put("LDEV_Write_IOPS", ldev_Write_IOPS);
			}else{
				logToErrorFile("Error","HitachiVSPGxHelper.getLogParData","Logical parity group -->LDEV_Write_IOPS not avaialable");
			}

			Hashtable[] ldev_Read_Hit=getLdev33Measures(LDEV_Read_Hit);
			if(ldev_Read_Hit!=null){
				Ldev33_data.put("LDEV_Read_Hit", ldev_Read_Hit);
			}else{
				logToErrorFile("Error","HitachiVSPGxHelper.getLogParData","Logical parity group -->LDEV_Read_Hit not avaialable");
			}

			Hashtable[] ldev_Write_Hit=getLdev33Measures(LDEV_Write_Hit);
			if(ldev_Write_Hit!=null){
				Ldev33_data.put("LDEV_Write_Hit", ldev_Write_Hit);
			}else{
				logToErrorFile("Error","HitachiVSPGxHelper.getLogParData","Logical parity group -->LDEV_Write_Hit not avaialable");
			}
			
			Hashtable[] ldev_C2D_Trans=getLdev33Measures(LDEV_C2D_Trans);
			if(ldev_C2D_Trans!=null){
				Ldev33_data.put("LDEV_C2D_Trans", ldev_C2D_Trans);
			}else{
				logToErrorFile("Error","HitachiVSPGxHelper.getLogParData","Logical parity group -->LDEV_C2D_Trans not avaialable");
			}

			Hashtable[] ldev_BackTrans=getLdev33Measures(LDEV_BackTrans);
			if(ldev_BackTrans!=null){
				Ldev33_data.put("LDEV_BackTrans", ldev_BackTrans);
			}else{
				logToErrorFile("Error","HitachiVSPGxHelper.getLogParData","Logical parity group -->LDEV_D2CS_Trans not avaialable");
			}

			Hashtable[] ldev_Response=getLdev33Measures(LDEV_Response);
			if(ldev_Response!=null){
				Ldev33_data.put("LDEV_Response", ldev_Response);
			}else{
				logToErrorFile("Error","HitachiVSPGxHelper.getLogParData","Logical parity group -->LDEV_Response not avaialable");
			}

			// Printed to standard output whatever the debug flag is.
			System.out.println("Final LDEV data from VSP gx helper  :"+Ldev33_data);
			return Ldev33_data;
		}
	}

	/**
	 * Parses every file in the directory with getParityGrpFileData and returns the tables in
	 * listFiles order, which File does not guarantee. An element is null when its file fails to
	 * parse, an empty directory gives a zero-length array, and a missing or unlistable directory
	 * gives null.
	 */
	private Hashtable[] getLdev33Measures(String ldevfilepath){	
		Hashtable ldev_data = null; 
		if(!new File(ldevfilepath).exists()){        
			logToErrorFile("Error","HitachiVSPGxHelper.getLdev33Measures","LDEV directory not available");
			return null;
		}else{
			String ldevfilnames[] = getFileNames(ldevfilepath);
			if(ldevfilnames==null){
				logToErrorFile("Error","HitachiVSPGxHelper.getLdev33Measures","LDEV measures file not available");
			}else{
				int length = ldevfilnames.length;
				Hashtable  ldevdata[]  = new Hashtable[length];
				for(int j=0;j<length;j++){
					ldev_data = new Hashtable();
					// Uses the shared path field; the table created on the line above is replaced
					// by the parser's result.
					path = ldevfilepath+"/"+ldevfilnames[j];
					try{
						ldev_data = getParityGrpFileData(path);
					}catch(Exception ex){
						logToErrorFile("Error","HitachiVSPGxHelper.getLdev33Measures","LDEV measure file not available--->"+ldevfilnames[j]);
					}
					ldevdata[j] = ldev_data;	    		
				}		
				return ldevdata;
			}
		}
		return null;
	}

	/**
	 * Parses each file in Port_dat with getFileData and keys it by its upper-cased, trimmed name,
	 * so "port_x.csv" is stored as "PORT_X.CSV". Files that fail to parse are logged and skipped.
	 */
	private Hashtable getPortData(){
		if(!new File(portpath).exists()){
			logToErrorFile("Error","HitachiVSPGxHelper.getPortData","Port information not available");
			return null;
		}else{
			Object obj = null;
			Object obj1 = null;
			Object obj2 = null;
			Hashtable portMeasures = new Hashtable();        			
			String portfilnames[] = getFileNames(portpath);
			if(debug){
				printOut("Port files size--->"+portfilnames.length);
			}
			// Fewer than three files makes the whole port group null rather than partial.
			if(portfilnames==null || portfilnames.length<3){
				logToErrorFile("Error","HitachiVSPGxHelper.getPortData","Port information measure files not available");
				return null;
			}else{
				int j = 0;
				while (j <portfilnames.length){
					String portfilename=portfilnames[j].toUpperCase().trim(); 
					path = portpath+"/"+portfilnames[j];
					Hashtable  portdata = getFileData(path);
					if(portdata==null){
						logToErrorFile("Error","HitachiVSPGxHelper.getPortData","Port Information-->Port_IOPS file not available");
					}else{
						portMeasures.put(portfilename, portdata);
					}
					j++;
				}
				return portMeasures;
			}
		}
	}

	
	
	
	/**
	 * Splits the PhyMPU_dat files into write pending rate and cache usage rate groups, parses each
	 * file with getCacheFileData, and merges each group into one table with putAll. A non-null
	 * result holds exactly the two keys "PHY_Write_Pending_Rate" and "PHY_Cache_Usage_Rate", each
	 * possibly empty; null comes back only when the directory is missing or its listing fails.
	 */
	private Hashtable getCacheData(){
		
		if(!new File(cachepath).exists()){
			logToErrorFile("Error","HitachiVSPGxHelper.getCacheData","Cache information not available");
			return null;
		}else{
			Object obj = null;
			Object obj1 = null;
			Object obj2 = null;
			Object obj3 = null;
			Hashtable finalcacheinfo = new Hashtable();
			ArrayList cacheFilnames = getFileNamesForCacheFromPhyMPU(cachepath);
			System.out.println("All files in cache path :"+cacheFilnames);
			
			if(debug){
				printOut("cache files --->"+cacheFilnames);
			}
			if(cacheFilnames==null || cacheFilnames.isEmpty() || cacheFilnames.size() <=0){
				logToErrorFile("Error","HitachiVSPGxHelper.getCacheData","Cache measure files not available");
				return null;
			}else{
				if(cacheFilnames.size() > 0){
					// Index 0 holds the write pending files and index 1 the cache usage files, the
					// order getFileNamesForCacheFromPhyMPU adds them in.
					ArrayList writePendingFiles = (ArrayList)cacheFilnames.get(0);
					ArrayList cacheUsageFiles = (ArrayList)cacheFilnames.get(1);

					// The same strings go to getCacheFileData, which uses them to recognise the
					// in-file line naming the source file.
					String fileNamedir = "PHY_Write_Pending_Rate";
					String fileNameCache = "PHY_Cache_Usage_Rate";
					
					//Write pending rate measures, merged over all matching files
					Hashtable main_cacheFdata = new Hashtable();
					String cacheFdir = "";
					Hashtable cacheFdata = new Hashtable();
					for(int j=0;j<writePendingFiles.size();j++){
						
						path = cachepath+"/"+writePendingFiles.get(j);	
						cacheFdir = fileNamedir;
						cacheFdata = getCacheFileData(path,cacheFdir);
						if(cacheFdata==null){
							logToErrorFile("Error","HitachiVSPGxHelper.getCacheData","Cache Information-->write Pending rate file not available for this path :"+path);
						}else{
							// Keys from different files stay apart when getCacheFileData prefixes
							// them with a per-file suffix; where two files produce the same key,
							// the later file in listing order wins.
							main_cacheFdata.putAll(cacheFdata);
							System.out.println("cswcma for writePendingFiles  :"+main_cacheFdata);
						}
					}
					finalcacheinfo.put(fileNamedir, main_cacheFdata);
					System.out.println("finalcacheinfo  for write pending files :"+finalcacheinfo);
					
					//Cache usage rate measures, merged over all matching files
					Hashtable main_cacheCSWCMAdir = new Hashtable();
					String cacheCsCmaDir = "";
					Hashtable cacheCSWCMA = new Hashtable();
					for(int j=0;j<cacheUsageFiles.size();j++){
						
						path = cachepath+"/"+cacheUsageFiles.get(j);
						
						cacheCsCmaDir = fileNameCache;
						cacheCSWCMA = getCacheFileData(path,cacheCsCmaDir);
						if(cacheCSWCMA==null){
							logToErrorFile("Error","HitachiVSPGxHelper.getCacheData","Cache Information-->Cache usage rate file not available for this path :"+path);
						}else{
							main_cacheCSWCMAdir.putAll(cacheCSWCMA);
							System.out.println("cswcma for cacheUsageFiles  :"+main_cacheCSWCMAdir);
						}
					}
					finalcacheinfo.put(fileNameCache, main_cacheCSWCMAdir);
					System.out.println("finalcacheinfo  for cache usage files :"+finalcacheinfo);
					
				}
				return finalcacheinfo;
			}
		}
	}
	
	
	/**
	 * Parses each file in PhyProc_dat with getFileData, keyed by its upper-cased but untrimmed
	 * name; the accessors look up names such as "PHY_SHORT_CHP.CSV" and "PHY_MP.CSV". An empty
	 * directory gives null, and unparseable files are logged and skipped.
	 */
	private Hashtable getProcessorData(){
		if(!new File(procpath).exists()){
			logToErrorFile("Error","HitachiVSPGxHelper.getProcessorData","Processor information not available");
			return null;
		}else{
			Object obj = null;
			Object obj1 = null;
			Object obj2 = null;
			Hashtable processorMeasures = new Hashtable();
			String procfilnames[] = getFileNames(procpath);
			if(debug){
				printOut("Proccessor files size--->"+procfilnames.length);
			}
			if(procfilnames==null || procfilnames.length<=0){
				logToErrorFile("Error","HitachiVSPGxHelper.getProcessorData","Processor measure files not available");
				return null;
			}else{
				int j = 0;
				while (j <procfilnames.length){
					String proFilename = procfilnames[j].toUpperCase();
					path = procpath+"/"+procfilnames[j];
					Hashtable procdata = getFileData(path);
					if(procdata==null){
						logToErrorFile("Error","HitachiVSPGxHelper.getProcessorData","Processor Information-->PHY_Short_CHP file not available");
					}else{
						processorMeasures.put(proFilename, procdata);
					}
					j++;
				}
				return processorMeasures;
			}
		}
	}
	
	/**
	 * Same scheme for LU_dat, except that fewer than fourteen files makes the whole group null.
	 */
	private Hashtable getLunData(){
		if(!new File(lupath).exists()){            			
			logToErrorFile("Error","HitachiVSPGxHelper.getLunData","Lun information not available");
			return null;            	
		}else{
			Object obj = null;
			Object obj1 = null;
			Object obj2 = null;
			Object obj3 = null;
			Object obj4 = null;
			Object obj5 = null;
			Object obj6 = null;
			Object obj7 = null;
			Hashtable lunMeasures = new Hashtable();
			String lunfilnames[] = getFileNames(lupath);
			if(debug){
				printOut("LUN files size--->"+lunfilnames.length);
			}

			if(lunfilnames==null || lunfilnames.length<14){
				logToErrorFile("Error","HitachiVSPGxHelper.getLunData","Lun measure files not available");
				return null;
			}else{
				int j = 0;
				while (j< lunfilnames.length){
					String lunFilename=lunfilnames[j].toUpperCase();
					path = lupath+"/"+ lunfilnames[j];
					Hashtable lundata = getFileData(path);				
					if(lundata == null){
						logToErrorFile("Error","HitachiVSPGxHelper.getLunData","LUN Information-->LU_IOPS file not available");
					}else{
						lunMeasures.put(lunFilename, lundata);
					}
					j++;
				}
				return lunMeasures;
			}
		}
	}
	
	/**
	 * Same scheme for PG_dat, also requiring at least fourteen files.
	 */
	private Hashtable getParGrpData(){
		if(!new File(pgpath).exists()){            	
			logToErrorFile("Error","HitachiVSPGxHelper.getLunData","Parity Group Throughput Information not available");
			return null;            	
		}else{
			Object obj = null;
			Object obj1 = null;
			Object obj2 = null;
			Object obj3 = null;
			Object obj4 = null;
			Object obj5 = null;
			Object obj6 = null;
			Object obj7 = null;
			Object obj8 = null;
			Hashtable PgMeasures = new Hashtable();
			String PGfilnames[] = getFileNames(pgpath);

			if(debug){
				printOut("Parity Group files size--->"+PGfilnames.length);
			}
			if(PGfilnames==null || PGfilnames.length<14){
				logToErrorFile("Error","HitachiVSPGxHelper.getLunData","Parity Group measures file not available");
				return null;
			}else{
				int i = 0;
				while (i <PGfilnames.length){
					String pgFileName = PGfilnames[i].toUpperCase();
					path = pgpath+"/"+ PGfilnames[i];
					Hashtable pgdata = getFileData(path);
					
					if(pgdata==null){
						logToErrorFile("Error","HitachiVSPGxHelper.getLunData","Parity Group -->PG_IOPS file not available");
					}else{
						PgMeasures.put(pgFileName, pgdata);
					}
					i++;
				}
				return PgMeasures;
			}
		}
	}
	
	/**
	 * Reads one CSV into a column-name-to-value table. The second and third characters of each
	 * line pick its role: "No" marks a header whose fields from index 2 on, with first and last
	 * character removed, become column names; a line whose second character is 1 sets each
	 * column's first value; any other line with more than two fields folds into the running value
	 * as (new + old) / 2. Samples 10, 20 and 30 therefore end as 22.5, not 20, weighting later
	 * samples more. Column names accumulate across header lines.
	 */
	private Hashtable getParityGrpFileData(String pgfilename){    	    	
		ArrayList tottalkb_list = new ArrayList();
		Hashtable pgdata = new Hashtable();
		ArrayList currline = null;
		ArrayList prevline = null;
		ArrayList desclist = new ArrayList();
		BufferedReader br = null;
		try{
			br = new BufferedReader(new FileReader(pgfilename));					
			currline = null;
			int i = 0;
			String line="";
			String findex="";
			String temp="";
			while((line=br.readLine())!=null){
				if(line==null || line.length()==0){
					continue;
				}
				// A non-empty line shorter than three characters makes substring throw, which the
				// outer catch turns into a null result for the whole file.
				String lineidentifier = line.substring(1,3);

				if(lineidentifier.startsWith("No")){
					String[] desctokens = getTokens(line, ",");
					// Fields 0 and 1 are skipped in headers and data alike, so header field k
					// pairs with data field k.
					for(int k=2;k<desctokens.length;k++){
						int len = desctokens[k].length();
						desctokens[k] = desctokens[k].substring(1,len-1);
						desclist.add(desctokens[k]);					
					}  
				}else if(lineidentifier.startsWith("1")){
					String[] firstvaltoken = getTokens(line, ",");
					if(firstvaltoken==null || firstvaltoken.length==0){
						continue;
					}else{
						for(int j=2;j<firstvaltoken.length;j++){
							// A value line that arrives before any header makes desclist.get throw
							// outside the inner try, so the whole file returns null.
							pgdata.put(desclist.get(j-2), firstvaltoken[j]);				    
						}	
					}														
				}else{
					//later samples are averaged into the running value
					String tokens[]= getTokens(line,",");
					if(tokens==null || tokens.length<=2){
						continue;
					}else{
						// A failure here, such as a non-numeric field, is logged and the rest of
						// that line skipped; columns already updated keep their new values.
						try{
							for(int m=2;m<tokens.length;m++){
								temp = Double.toString((Double.parseDouble(tokens[m]) + Double.parseDouble((String)pgdata.get(desclist.get(m-2)))) / 2);
								pgdata.put(desclist.get(m-2), temp);
							}
						}catch(Exception e){
							logToErrorFile("Error","HitachiVSPGxHelper.getParityGrpFileData",e.toString());		    				        				
						}
					}
				}
			}					
		}catch(Exception e){
			logToErrorFile("Error","HitachiVSPGxHelper.getParityGrpFileData","Get Parity Group File data--->"+e.toString());
			return null;
		}finally{
			try{
				if(br!=null){
					br.close();
				}
			}catch(IOException ex){
				logToErrorFile("Error","HitachiVSPGxHelper.getParityGrpFileData",ex.toString());
			}
		}		
		return pgdata;   		    		
	}

	/**
	 * Same header, first-sample and running-average parsing as getParityGrpFileData, plus one more
	 * line type, tested before the header check: a line starting with diffDirNew (case-sensitive)
	 * names the source file and sets the suffix that prefixes keys. "<prefix>.csv" clears the
	 * suffix; otherwise the text between the last underscore and the last dot is used, so
	 * "<prefix>_A1.csv" stores column C as "A1_C".
	 */
	private Hashtable getCacheFileData(String cachefilename,String diffDirNew){    	    	
		ArrayList desclist1 = new ArrayList();
		Hashtable filehsh1 = new Hashtable();
		ArrayList desclist = new ArrayList();
		Hashtable filehsh = new Hashtable();
		BufferedReader br = null;
		String findex="";
		try{
			br = new BufferedReader(new FileReader(cachefilename));					
			String line="";
			String temp="";
			while((line=br.readLine())!=null){
				if(line==null || line.length()==0){
					continue;
				}
				String lineidentifier = line.substring(1,3);
				if(line.startsWith(diffDirNew)){
					if(line.equalsIgnoreCase(diffDirNew+".csv")){
						findex = "";
					}else{
						findex = line.substring(line.lastIndexOf("_")+1,line.lastIndexOf("."));
					}
					System.out.println("getCacheFileData  findex  :"+findex);
				} else if(lineidentifier.startsWith("No")){

					String[] desctokens = getTokens(line, ",");
					for(int k=2;k<desctokens.length;k++){
						int len = desctokens[k].length();
						desctokens[k] = desctokens[k].substring(1,len-1);
						desclist.add(desctokens[k]);					
					}  
					System.out.println("getCacheFileData  desclist  :"+desclist);
				}else if(lineidentifier.startsWith("1")){
					String[] firstvaltoken = getTokens(line, ",");
					if(firstvaltoken==null || firstvaltoken.length==0){
						continue;
					}else{
						for(int j=2;j<firstvaltoken.length;j++){
							// With no suffix set, the bare column name is the key.
							if(findex.equalsIgnoreCase("") || findex.trim().length()==0 ){
								filehsh.put(desclist.get(j-2), firstvaltoken[j]);
							}else{
								filehsh.put(findex+"_"+desclist.get(j-2), firstvaltoken[j]);
							}
														
						}	
					}														
				}else{
					String tokens[]= getTokens(line,",");
					if(tokens==null || tokens.length<=2){
						continue;
					}else{
						try{
							for(int m=2;m<tokens.length;m++){
								double diff = Double.parseDouble(tokens[m]);
								String checkstring = null;
								if(findex.equalsIgnoreCase("") || findex.trim().length()==0){
									checkstring = (String)filehsh.get(desclist.get(m-2));
								}else{
									checkstring = (String)filehsh.get(findex+"_"+desclist.get(m-2));
								}
								// A column with no earlier value yields a null string, which
								// parseDouble rejects, so the catch logs it and stops updating
								// that line.
								double  value = Double.parseDouble(checkstring);
								temp = Double.toString((diff + value) / 2);
								if(findex.equalsIgnoreCase("") || findex.trim().length()==0){
									filehsh.put((desclist.get(m-2)), temp);
								}else{
									filehsh.put(findex+"_"+desclist.get(m-2), temp);
								}
							}
						}catch(Exception e){
							logToErrorFile("Error","HitachiVSPGxHelper.getCacheFileData",e.toString());		    				        				
						}
					}
				}
			}					
		}catch(Exception e){
			logToErrorFile("Error","HitachiVSPGxHelper.getCacheFileData","Get Cache File data--->"+e.toString());
			return null;
		}finally{
			try{
				if(br!=null){
					br.close();
				}
			}catch(IOException ex){
				logToErrorFile("Error","HitachiVSPGxHelper.getCacheFileData",ex.toString());
			}
		}		
		System.out.println("getCacheFileData  filehsh  :"+filehsh);
		return filehsh;   		    		
	}
	
	/**
	 * Same parsing as getParityGrpFileData, except that the whole file is read into memory first
	 * and each header line starts a fresh column list.
	 */
	private Hashtable getFileData(String filename){    	    	
		ArrayList tottalkb_list = new ArrayList();
		ArrayList filedata = new ArrayList();
		Hashtable tempdata = new Hashtable();
		ArrayList currline = null;
		ArrayList prevline = null;
		ArrayList desclist = new ArrayList();
		BufferedReader br = null;


		try{
			br = new BufferedReader(new FileReader(filename));				
			String temp = "";
			String line="";
			while((line=br.readLine())!=null)
			{
				filedata.add(line);
			}
			for(int i=0;i<filedata.size();i++){		    	
				line = (String)filedata.get(i);
				if(line==null || line.length()==0){
					continue;
				}

				String lineidentifier = line.substring(1,3);
				if(lineidentifier.startsWith("No")){
					// Reset here so column positions follow the most recent header for the lines
					// after it.
					desclist=new ArrayList();
					String[] desctokens = getTokens(line, ",");
					for(int k=2;k<desctokens.length;k++){
						int len = desctokens[k].length();
						desctokens[k] = desctokens[k].substring(1,len-1);
						desclist.add(desctokens[k]);					
					}  
				}else if(lineidentifier.startsWith("1")){
					String[] firstvaltoken = getTokens(line, ",");
					if(firstvaltoken==null || firstvaltoken.length==0){
						continue;
					}else{
						for(int j=2;j<firstvaltoken.length;j++){
							tempdata.put(desclist.get(j-2), firstvaltoken[j]);
						}	
					}														
				}else{
					String tokens[]= getTokens(line,",");
					if(tokens==null || tokens.length<=2){
						continue;
					}else{

						try{
							for(int m=2;m<tokens.length;m++){
								temp = Double.toString((Double.parseDouble(tokens[m]) + Double.parseDouble((String)tempdata.get(desclist.get(m-2)))) / 2);
								tempdata.put(desclist.get(m-2), temp);
							}
						}catch(Exception e){
							logToErrorFile("Error","HitachiVSPGxHelper.getFileData",e.toString());		    				        				
						}
					}
				}
			}					
		}catch(Exception e){
			logToErrorFile("Error","HitachiVSPGxHelper.getFileData",e.toString());
			return null;
		}finally{
			try{
				if(br!=null){
					br.close();
				}
			}catch(IOException ex){
				logToErrorFile("Error","HitachiVSPGxHelper.getFileData",ex.toString());
			}
		}		
		return tempdata;   		    		
	}
	
	
	/**
	 * StringTokenizer treats the delimiter as a set of characters and collapses runs, so empty
	 * fields vanish and later indexes shift: "a,,b" yields ["a","b"]. Quotes get no special
	 * handling, so a comma inside quotes also splits.
	 */
	private String[] getTokens(String line,String token){
		try{
			StringTokenizer stn = new StringTokenizer(line,token);
			String temparray[] = new String[stn.countTokens()];
			int i=0;
			while(stn.hasMoreTokens()){
				temparray[i]=stn.nextToken();
				i++;
			}
			return temparray;
		}catch(Exception e){
			logToErrorFile("Error","HitachiVSPGxHelper.getTokens","Get Tokens--->"+e.toString());	
			return null;
		}
	}
	
	/**
	 * Returns the bare names, not paths, of the entries directly inside the given directory, in
	 * listFiles order. listFiles returns null for a missing or non-directory path; the resulting
	 * NullPointerException is caught and null returned.
	 */
	private String[] getFileNames(String filenames){
		String tempfilnames[] = null;
		File f = new File(filenames);
		try{
			
			File[] fname = f.listFiles();
			int length = fname.length;
			tempfilnames = new String[length];
			
			for (int i=0;i<length;i++) {
				tempfilnames[i] = fname[i].getName();
			}
			return tempfilnames;        		
		}catch(Exception e){
			logToErrorFile("Error","HitachiVSPGxHelper.getFileNames",e.toString());	
			return null;
		}
	}
	
	/**
	 * Returns a two-element list, write pending rate names first and cache usage rate names
	 * second, matched by case-insensitive prefix; other files are ignored, and an unlistable
	 * directory returns null.
	 */
	private ArrayList getFileNamesForCacheFromPhyMPU(String filenames){
		
		ArrayList getFileNamesList = new ArrayList();
		File f = new File(filenames);
		try {
			File[] fname = f.listFiles();
			ArrayList write_pendingFiles = new ArrayList();
			ArrayList cache_UsageFiles = new ArrayList();
			for (File lsfiles : fname) {
				String fileName = lsfiles.getName();
				String checkFile = fileName.toUpperCase();
				if(checkFile.startsWith("PHY_CACHE_USAGE_RATE"))
					cache_UsageFiles.add(fileName);
				if(checkFile.startsWith("PHY_WRITE_PENDING_RATE"))
					write_pendingFiles.add(fileName);
			}
			
			getFileNamesList.add(write_pendingFiles);
			getFileNamesList.add(cache_UsageFiles);
			
			
		} catch (Exception e) {
			logToErrorFile("Error","HitachiVSPGxHelper.getFileNames",e.toString());	
			return null;
		}
		return getFileNamesList;
	}
	
	
	
	
	
	
	// Synchronized by same name
	protected void setData(){                 

		// The due check and the collection share one hold of syncString, so accessors on every
		// instance wait while an export runs.
		Hashtable temp = null;		    	
		boolean sanDataStatus = false;    	
		long interval = 0;
		long currtime = 0;
		long tempTime = 0;
		String tmp_reportingName = reportingName;
		synchronized (syncString){
			try{
				currtime = System.currentTimeMillis();
				if(debug){
					printOut("Current Time in Millis--->"+currtime);
				}
				Long templastTime = (Long)ht_lastTime.get(tmp_reportingName);
				if(templastTime!=null){
					interval = currtime-templastTime.longValue();
					if(debug){
						printOut("Differential Timing--->"+interval);
					}
				}else if(templastTime==null){
					// With no earlier run the interval becomes the current epoch time in
					// milliseconds, a value large enough that the first call for a name normally
					// collects.
					interval = currtime;
				}
			}catch(Exception e){
				logToErrorFile("Error","HitachiVSPGxHelper.setData","Last measure time taken not available "+e.toString());  		
				return;
			}  

			if(debug){
				printOut("Measure Period value--->"+measurePeriod);
			}

			// collect again only when most of the measure period has passed
			if(interval >= 0.90*measurePeriod){
				// Worked example: with measurePeriod 300000, an interval of 270000 or more lands
				// here and collects, while 269999 reuses the stored data.
				sanDataStatus = false;
				// The start time is recorded before the run, so a failed run still delays the next
				// attempt by a full interval.
				tempTime = currtime;
				try{
					ht_lastTime.put(tmp_reportingName, new Long(tempTime));
					if(debug){
						printOut("Last Time in Millis--->"+tempTime);
					}
				}catch(Exception e){
					logToErrorFile("Error","HitachiVSPGxHelper.setData","Last measure time taken not available "+e.toString());  		
					return;
				}
			}else{
				// Too soon: the stored table from the earlier run, possibly made by another
				// instance with the same reporting name, is left as it is.
				sanDataStatus = true;
			}

			if(debug){
				printOut("sanDataStatus: "+sanDataStatus);	
			}			

			if(!sanDataStatus){
				try{		    		
					Hashtable tempMeasureHash = new Hashtable();    	    
					tempMeasureHash = getMeasures();
					if(tempMeasureHash!=null){
						// Keyed by the reporting name, replacing the previous run's table.
						san_measures.put(reportingName,tempMeasureHash);
					}else{   	
						if(san_measures.containsKey(reportingName)){
							san_measures.remove(reportingName);
						}
						logToErrorFile("Error","HitachiVSPGxHelper.setData","Measures not available");
					}       				    			
				}catch(Exception e){
					logToErrorFile("Error","HitachiVSPGxHelper.setData","Measures not found :"+e.toString());								
				}  
			}
		}	    	    		
	}
    
    /**
     * Returns this reporting name's cache table as built by getCacheData, or null when nothing is
     * stored.
     */
    protected Hashtable getVSPGxCacheData()throws NullPointerException{        	
    	Hashtable tempCacheHash = null;
    	Hashtable measures = null;
    	synchronized(syncString){
    		try{
    			if((measures = (Hashtable)san_measures.get(reportingName))!=null){
    				tempCacheHash = (Hashtable)measures.get("cache");
    			}   			
    		}catch(Exception e){
    			logToErrorFile("Error","HitachiVSPGxHelper.getVSPGxCacheData","VSPGx cache Information not found :"+e.toString());
    			return null;
    		}
    		return tempCacheHash;
    	}
    }
    
	/**
	 * Each accessor from here on reads one slice of this reporting name's stored table under the
	 * shared lock and returns null when no run has stored data, the slice is missing, or a cast
	 * fails.
	 */
	protected Hashtable getVSPGxPortData() throws NullPointerException{
		Hashtable tempPortHash = null;
		Hashtable measures = null;
		synchronized (syncString){
			try{
				if((measures = (Hashtable)san_measures.get(reportingName))!=null){
					tempPortHash = (Hashtable)measures.get("port"); 
				}
			}catch(Exception e){
				logToErrorFile("Error","HitachiVSPGxHelper.getVSPGxPortData","PORT Information not found :"+e.toString());
				return null;
			}
			return tempPortHash;
		}            	
	}

	protected Hashtable getVSPGxLunData() throws  NullPointerException{
		Hashtable tempLunHash = null;;
		Hashtable measures = null;
		synchronized (syncString){
			try{
				if((measures = (Hashtable)san_measures.get(reportingName))!=null){
					tempLunHash = (Hashtable)measures.get("lun");
				}
			}catch(Exception e){
				logToErrorFile("Error","HitachiVSPGxHelper.getVSPGxLunData","LUN Information not found :"+e.toString());
				return null;
			}
			return tempLunHash;
		}            	
	}

	protected Hashtable getVSPGxParityGrpData()throws NullPointerException{
		Hashtable tempParityGrpHash = null;
		Hashtable measures = null;
		synchronized (syncString){
			try{
				if((measures = (Hashtable)san_measures.get(reportingName))!=null){ 
					tempParityGrpHash = (Hashtable)measures.get("ptygrp");
				}
			}catch(Exception e){
				logToErrorFile("Error","HitachiVSPGxHelper.getVSPGxParityGrpData","Parity Group Information not found :"+e.toString());
				return null;
			}
			return tempParityGrpHash;
		}   
	}

	/**
	 * The value maps LDEV metric names to Hashtable arrays, one table per file of that metric.
	 */
	protected Hashtable getVSPGxLdevData()throws NullPointerException{
		Hashtable tempLdevHash = null;
		Hashtable measures = null;
		synchronized (syncString){
			try{
				if((measures = (Hashtable)san_measures.get(reportingName))!=null){                	                	
					tempLdevHash = (Hashtable)measures.get("ldev");                	    
				}
			}catch(Exception e){	            	
				logToErrorFile("Error","HitachiVSPGxHelper.getVSPGxLdevData","LDEV Information not found :"+e.toString());
				return null;
			}
			return tempLdevHash;
		}  
	}

	/**
	 * Looks up the "PHY_SHORT_CHP.CSV" table inside the processor data; keys are upper-cased file
	 * names, so the lookup matches only a file of exactly that name.
	 */
	protected Hashtable getUspChanProcData()throws NullPointerException{
		Object obj1 = null;
		Object obj = null;
		Hashtable tempProcessorHash = null;
		synchronized(syncString){
			try{
				Hashtable measures = null; 
				if((measures = (Hashtable)san_measures.get(reportingName))!=null){
					obj = (Hashtable)measures.get("process");
					if(obj!=null){
						tempProcessorHash = (Hashtable)((Hashtable)obj).get("PHY_SHORT_CHP.CSV");
					}					
				}
			}catch(Exception e){
				logToErrorFile("Error","HitachiVSPGxHelper.getUspChanProcData","Processor -->UspChanProcData not found :"+e.toString());
				return null;
			}
			return tempProcessorHash;
		}
	}
	
	protected Hashtable getUspDiskProcData()throws NullPointerException{
		Hashtable obj = null;
		Object obj1 = null;
		Hashtable tempProcessorHash = null;
		synchronized(syncString){
			try{ 
				Hashtable measures = null;
				if((measures = (Hashtable)san_measures.get(reportingName))!=null){
					obj = (Hashtable)measures.get("process");
				}				
				if(obj!=null){
					tempProcessorHash = (Hashtable)obj.get("PHY_SHORT_DKP.CSV");
				}                 
			}catch(Exception e){
				logToErrorFile("Error","HitachiVSPGxHelper.getUspDiskProcData","Processor -->UspDiskProcData not found :"+e.toString());
				return null;
			}
			return tempProcessorHash;
		}
	}
	
	protected Hashtable getUspDrrProcData()throws NullPointerException{
		Hashtable obj = null;
		Object obj1 = null;
		Hashtable tempProcessorHash = null;
		synchronized(syncString){
			try{                	
				Hashtable measures = null;
				if((measures = (Hashtable)san_measures.get(reportingName))!=null){	                	
					obj = (Hashtable)measures.get("process");
				}
				if(obj!=null){
					tempProcessorHash = (Hashtable)obj.get("PHY_SHORT_DRR.CSV");
				}                 
			}catch(Exception e){
				logToErrorFile("Error","HitachiVSPGxHelper.getUspDrrProcData","Processor -->UspDRRData not found :"+e.toString());
				return null;
			}
			return tempProcessorHash;
		}
	}
	
	/**
	 * Same lookup pattern as the other processor accessors, for the "PHY_MP.CSV" table.
	 */
	protected Hashtable getVSPGxMProcData()throws NullPointerException{
		Hashtable obj = null;
		Object obj1 = null;
		Hashtable tempProcessorHash = null;
		synchronized(syncString){
			try{
				Hashtable measures = null;  
				if((measures = (Hashtable)san_measures.get(reportingName))!=null){	                	
					obj = (Hashtable)measures.get("process");
				}
				if(obj!=null){
					tempProcessorHash = (Hashtable)obj.get("PHY_MP.CSV");
				}  
			}catch(Exception e){
				logToErrorFile("Error","HitachiVSPGxHelper.getVSPGxMProcData","Processor -->MicroProcessordata not found :"+e.toString());
				return null;
			}
			return tempProcessorHash;
		}
	}
	
	/**
	 * This accessor and the three after it read a named entry of the stored cache table under the
	 * shared lock; a missing entry gives null.
	 */
	protected Hashtable getCacheMemUsageTestData()throws NullPointerException{
		Hashtable obj = null;
		Object obj1 = null;
		Hashtable tempCSW_SMAHash = null;
		synchronized(syncString){
			try{  
				Hashtable measures = null;
				if((measures = (Hashtable)san_measures.get(reportingName))!=null){	                	
					obj = (Hashtable)measures.get("cache");
				}
				if(obj!=null){
					tempCSW_SMAHash = (Hashtable)obj.get("PHY_SHORT_MPA_CSW.CSV");
				}
			}catch(Exception e){
				logToErrorFile("Error","HitachiVSPGxHelper.getCacheMemUsageTestData","Cache -->CacheAdpCmemData not found :"+e.toString());
				return null;
			}
			return tempCSW_SMAHash;
		}
	}
	
	protected Hashtable getCacheAdpCmemTestData()throws NullPointerException{
		Hashtable obj = null;
		Object obj1 = null;
		Hashtable tempProcessorHash = null;
		synchronized(syncString){
			try{  
				Hashtable measures = null;
				if((measures = (Hashtable)san_measures.get(reportingName))!=null){	                	
					obj = (Hashtable)measures.get("cache");
				}
				if(obj!=null){
					tempProcessorHash = (Hashtable)obj.get("PHY_SHORT_MPA_SMA.CSV");
				}
			}catch(Exception e){
				logToErrorFile("Error","HitachiVSPGxHelper.getCacheAdpCmemTestData","Cache -->CacheAdpCmemTestData not found :"+e.toString());
				return null;
			}
			return tempProcessorHash;
		}
	}
	
	protected Hashtable getUspCachePRateData()throws NullPointerException{
		Hashtable obj = null;
		Object obj1 = null;
		Hashtable tempProcessorHash = null;
		synchronized(syncString){
			try{
				Hashtable measures = null;                	
				if((measures = (Hashtable)san_measures.get(reportingName))!=null){                	                	
					obj = (Hashtable)measures.get("cache");                	    
				}
				if(obj!=null){
					tempProcessorHash = (Hashtable)obj.get("PHY_SHORT_WRITE_PENDING_RATE.CSV");
				}
			}catch(Exception e){
				logToErrorFile("Error","HitachiVSPGxHelper.getUspCachePRateData","Cache -->USPCachePendRateData not found :"+e.toString());
				return null;
			}
			return tempProcessorHash;
		}
	}
	
	protected Hashtable getUspCSWSMAData()throws NullPointerException{
		Hashtable obj = null;
		Object obj1 = null;
		Hashtable tempProcessorHash = null;
		synchronized(syncString){
			try{
				Hashtable measures = null;                	
				if((measures = (Hashtable)san_measures.get(reportingName))!=null){                	
					obj = (Hashtable)measures.get("cache");                	    	
				}
				if(obj!=null){
					tempProcessorHash = (Hashtable)obj.get("PHY_SHORT_CSW_CMA.CSV");
				}
			}catch(Exception e){
				logToErrorFile("Error","HitachiVSPGxHelper.getFileMeasures","Cache -->USPCacheChanSwData not found :"+e.toString());
				return null;
			}
			return tempProcessorHash;
		}
	}

	/**
	 * Sleeps the calling thread for the given milliseconds; zero or negative skips the call, and
	 * an interruption is printed to standard error rather than rethrown.
	 */
	private void sleepForPeriod(long sleepTime){
		try {   	        	
			if(sleepTime>0){
				Thread thread = Thread.currentThread();
				thread.sleep(sleepTime);    
			}
		} catch (Exception ex) {
			System.err.println(ex.getMessage());
		}   
	}
	
	/**
	 * Standalone run: one construction and one collection; the result stays in the static table,
	 * and nothing returns it from main.
	 */
	public static void main(String[] args){
		HitachiVSPGxHelper hitachiVSPgxHelper = new HitachiVSPGxHelper(args);
		hitachiVSPgxHelper.setData();
	}    

	/**
	 * Prefixes each message with the entity, reporting name and current time in the dd/MM/yy
	 * hh:mm:ss a form, and writes it to standard output.
	 */
	public void printOut(String msg){
		System.out.println(" >> [ " + entity + " ] : [ " + reportingName + " ] : [ "+mySDF.format(new Date())+" ] : >> " + msg);
	}

	/**
	 * Treats pattern as a set of delimiter characters, not a substring: each run of any of them
	 * becomes one copy of replace, and leading or trailing runs are dropped. So replaceAll("xaby",
	 * "ab", "_") gives "x_y" and replaceAll("-a--b-", "-", "+") gives "a+b". A string with no
	 * tokens, such as "" or one made only of delimiters, comes back unchanged.
	 */
	public String replaceAll(String str, String pattern, String replace){
        String result = "";
        StringTokenizer stn = new StringTokenizer(str, pattern);
        try{
            result = stn.nextToken();
        }catch(NoSuchElementException e){
            return str;
        }
        
        while(stn.hasMoreTokens()){
            result += replace + stn.nextToken();
        }
        return result;
    }
	
}
