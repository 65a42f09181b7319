/*
 * Collects storage array inventory by writing a command script for an external tool, running it
 * through a launcher script, and splitting the tool's text output into one line list per section.
 * The constructor reads the test parameters and writes <rptName>.txt plus a .sh or .bat launcher
 * under the install lib directory. Later, setData decides under the shared syncString lock whether
 * enough time has passed to call getMeasures again, and stores the result in the static
 * final_measures table under the reporting name. The get...Data methods read one section list from
 * that table, so they return null until setData has stored a result. Discovery runs of getMeasures
 * also fill the static mappingTable and lunMapping, which getter and other callers read.
 */
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 * Relies on members of GenericTest: getValueForParam, reportingName, targetHost, measurePeriod and
 * logToErrorFile are used here but not declared here.
 */
public class EgHpEvaSanHelper extends GenericTest 
{
	EgUtilities egu;
	String strCommand="";

	protected long lastTime = 0L ;
	
	/**
	 * Static, so every instance shares it: it maps each virtual disk's upper-cased wwlunid to the
	 * upper-cased familyname seen before it. getMeasures replaces it on discovery runs but adds
	 * entries on every run.
	 */
	public static Hashtable lunMapping = new Hashtable();
	/**
	 * Static map from a category constant (CONTROLLER, PORT, DISK, DISK_GROUP, HOST) to one flat
	 * list that grows through setMappingName; each discovery run of getMeasures starts it empty.
	 */
	public static Hashtable mappingTable = new Hashtable();
	/**
	 * Passed to getMeasures as its discovery flag; setData sets it when the discovery interval has
	 * passed or a timing step fails, and getMeasures sets it after any completed run.
	 */
	boolean isMappingDiscover = false;
	
	/**
	 * Keys of mappingTable; callers of getter must pass these same strings as serNum.
	 */
	private static final String CONTROLLER = "CONTROLLER";
	private static final String PORT = "PORT";
	private static final String DISK = "DISK";
	private static final String DISK_GROUP = "DISK_GROUP";
	private static final String HOST = "HOST";
	

	/**
	 * Millisecond timestamps keyed by reporting name (last collection) and by reporting name plus
	 * _DISCOVER (last discovery), so instances sharing a reporting name share one schedule.
	 */
	public static Hashtable ht_lastTime = new Hashtable();
	/**
	 * Each value is the Hashtable returned by getMeasures; a failed run removes the entry, so
	 * readers get null rather than older data.
	 */
	public static Hashtable final_measures = new Hashtable(); //reporting name is key
	/**
	 * A single static object used as the lock around script writing, setData and every section
	 * getter, so these never overlap across instances.
	 */
	public static String syncString=new String("SAN");
	/**
	 * Rebuilt from scratch on each getMeasures call and returned as that call's result.
	 */
	protected Hashtable all_values=null;
	
	String processName = "";
	String evaName ="";
	String evaIP ="";
	String rptName ="";
	String sssulocation ="";
	String cmd ="";
	boolean debug= false;
	boolean isUpdateScript = false;
	
	/**
	 * Used whenever the timeout parameter is missing or not a number; it is handed unchanged to
	 * the execution thread.
	 */
	long timeout=60L;
	
	String username="";
	String password="";
	String pwdFilePath="";
	String sys_OS="";	
	

	/**
	 * Reads parameters, replaces missing values with defaults and writes both scripts; a failure
	 * in either write is logged and returns early, so the steps after it never run.
	 */
	public EgHpEvaSanHelper(String parms[]) 
	{
		super(parms);
		egu = EgUtilities.createInstance();

		evaName =getValueForParam("ArrayName");
		evaIP =getValueForParam("EVASystemIP");
		sssulocation=getValueForParam("SSSULocation");

		username=getValueForParam("username");
		password=getValueForParam("password");
		// Only a non-blank password is decrypted; a missing one becomes "none" further down.
		if(password!=null && password.trim().length()>0){
			password=EgCrypt.decrypt(password);
		}

		String t1=getValueForParam("timeout");
		String t2=getValueForParam("debug");
		
		// A blank or unparsable value such as "abc" leaves the 60 default in place.
		if(t1!=null && t1.trim().length()!=0)
		{
			try
			{
				timeout=Long.parseLong(t1);
			}
			catch(Exception e)
			{
				timeout=60L;
			}
		}
		else
		{
			timeout=60L;
		}
		
		rptName = reportingName;
		
		// Only "true" or "yes", in any case, turn debug on; a value like "1" leaves it false.
		if(t2 == null)
			debug=false;
		if(t2 != null )
		{
			if(t2.equalsIgnoreCase("true") || t2.equalsIgnoreCase("yes") )
				debug=true;
		}		
		

		if(evaName == null)
			evaName = "";
		
		if(evaIP == null)
			evaIP = "";
		
		if(rptName == null)
			rptName = "";


		// Missing credentials become the literal text none, which is then written into the SELECT
		// MANAGER line of the script.
		if(username == null)
			username = "none";
		if(password == null)
			password = "none";

		// An empty array IP falls back to the monitored target host.
		if(evaIP != null)
		{
			if(evaIP.length() == 0)
			{
				evaIP = targetHost;
				System.out.println("Eva ip : "+evaIP);
			}
		}
		
		if(sssulocation == null)
			sssulocation="";
		else
		{
			// Backslashes are doubled before the path goes into either launcher, e.g. C:\Tools
			// becomes C:\\Tools.
			sssulocation=sssulocation.trim();
			sssulocation=replace(sssulocation,"\\","\\\\");
		}

		if(debug){
			System.out.println("[EgHpEvaSanHelper]=======HP SAN SSSU User Input params============");
			System.out.println("[EgHpEvaSanHelper] Array Name is ==> "+evaName);
			System.out.println("[EgHpEvaSanHelper] Manager IP is ==> "+evaIP);
			System.out.println("[EgHpEvaSanHelper] SSSU Script file location is ==>"+sssulocation);
			System.out.println("[EgHpEvaSanHelper] SSSU User name ==>"+username);
			System.out.println("[EgHpEvaSanHelper] Timeout ==>"+timeout);
			System.out.println("[EgHpEvaSanHelper] Debug ==>"+debug);
			System.out.println();
		}
		

		// os.name decides which launcher is written; when it is null the constructor returns
		// before writing any script, and cmd stays empty.
		sys_OS=System.getProperty("os.name");
		if(sys_OS ==null)
		{
			logToErrorFile("Error","EgHpEvaSanHelper.constructor","Operating System Name not Found");
			return;
		}
		
		
		// Write the SSSU command script that SSSU.exe runs
		synchronized(syncString)
		{
			// All instances with this reporting name share this one path, hence the lock;
			// FileWriter with append false replaces any earlier script text.
			File filehit = new File(EgInstallInfo.getInstallDir()+"/lib/"+rptName+".txt");
			
			PrintWriter wr =null;
			
			try 
			{
			
				if(!filehit.exists())
					filehit.createNewFile();
				
				wr = new PrintWriter(new FileWriter(EgInstallInfo.getInstallDir()+"/lib/"+rptName+".txt",false));

				wr.println("SET OPTION COMMAND_DELAY=5");
				wr.println("SET OPTION RETRIES=1");
				
				wr.println("SELECT MANAGER "+evaIP+" USERNAME="+username+" PASSWORD="+password);
				wr.println("LS CELL");
				wr.println("SELECT CELL "+evaName);
				wr.println("EMVERSION");
				// getMeasures finds each section by an output line ending in one of these exact LS
				// ... FULL commands, so their text must keep matching its endsWith checks; output
				// printed before the LS CONTROLLER FULL line belongs to no section and is dropped.
				wr.println("LS CONTROLLER FULL");
				wr.println("LS DISK FULL");
				wr.println("LS DISK_GROUP FULL");
				wr.println("LS DISKSHELF FULL");
				wr.println("LS HOST FULL");
				wr.println("LS LUN FULL");
				wr.println("LS SYSTEM FULL");
				wr.println("LS VDISK FULL");
									
				wr.close();
				
			} 
			catch (Exception e) 
			{
				// Returning here leaves cmd empty and no launcher file written for this run of the
				// constructor.
				logToErrorFile("Error","EgHpEvaSanHelper.getMeasures","Script file creation problem "+e.toString());
				return;
			}
			finally
			{
				// Closing a second time after the close in the try block has no further effect.
				try
				{
					if(wr != null)
						wr.close();
					wr = null;
				}
				catch(Exception e){wr=null;}
			}
		}
		
		
		
		// Example: with sssulocation C:\\Tools, install directory D:/eg and rptName san1, cmd is
		// "C:\\Tools/SSSU.exe" "file D:/eg/lib/san1.txt". This is the .bat content; getMeasures
		// later overwrites cmd with the launcher's path.
		cmd = "\"" + sssulocation + "/SSSU.exe\""+ " \"file "+EgInstallInfo.getInstallDir()+"/lib/"+rptName+".txt\"";	
		
		sys_OS=sys_OS.toUpperCase();
		
		
		// Write the launcher script (.sh on unix-like systems, .bat otherwise)
		PrintWriter wr=null;
		String codeSign = "";
		try
		{
		
			// Substring tests on the upper-cased OS name: "Linux" becomes "LINUX" and matches,
			// while a name such as "Windows 10" matches none and gets a .bat launcher.
			if( sys_OS.indexOf("UNIX")>=0 || sys_OS.indexOf("LINUX")>=0 || sys_OS.indexOf("SOLARIS")>=0 || sys_OS.indexOf("SUNOS")>=0)
			{
				wr = new PrintWriter(new FileWriter(EgInstallInfo.getInstallDir()+"/lib/"+rptName+".sh"));
				// Double quotes, dollar signs and backticks are escaped so they stay literal
				// inside the double-quoted shell words, and the script path has its backslashes
				// doubled before that.
				String shCmd = "\"" + escapeForShell(sssulocation) + "/SSSU.exe\""+ " \"file "+escapeForShell(replace(EgInstallInfo.getInstallDir()+"/lib/"+rptName+".txt","\\","\\\\"))+"\"";
				wr.println( "\n#!/bin/sh \n"+shCmd);
				
				
				File txtScript = new File(EgInstallInfo.getInstallDir()+"/lib/"+rptName+".txt");
				// The non-short-circuit & runs every call even after one fails. Clearing read for
				// everyone and then granting it to the owner leaves the text script owner-readable
				// and owner-writable, and it is made executable for all.
				if(!(txtScript.setReadable(false,false) & txtScript.setReadable(true,true) & txtScript.setWritable(false,false) & txtScript.setWritable(true,true) & txtScript.setExecutable(true,false)))
				{
					logToErrorFile("Error","EgHitachiSanHelper.execCommand","Text Script File permission error "+txtScript.getPath());
					return;		
				}
				
				File shScript = new File(EgInstallInfo.getInstallDir()+"/lib/"+rptName+".sh");
				// The launcher becomes readable and executable by all users and writable only by
				// its owner.
				if(!(shScript.setReadable(true,false) & shScript.setWritable(false,false) & shScript.setWritable(true,true) & shScript.setExecutable(true,false)))
				{
					logToErrorFile("Error","EgHitachiSanHelper.execCommand","Shell Script File permission error "+shScript.getPath());
					return;		
				}
				
			}
			else
			{
				wr = new PrintWriter(new FileWriter(EgInstallInfo.getInstallDir()+"/lib/"+rptName+".bat"));
				wr.println(cmd);
			}
			
			wr.close();
			
		}
		catch(Exception e)
		{
			logToErrorFile("Error","EgHpEvaSanHelper.getMeasures","Batch file creation problem "+e.toString());
			return;
		}
		finally
		{
			try
			{
				if(wr != null)
					wr.close();
				wr = null;
			}
			catch(Exception e){}
		}
		
		
		if(debug)
			System.out.println("[EgHpEvaSanHelper] Actual command is ==>"+cmd);
		
	}

	/**
	 * Runs the launcher, waits for it and splits its standard output into nine section lists; it
	 * returns null when execution fails, hangs or reports errors. With isDiscover true it also
	 * rebuilds mappingTable from controller, disk, disk group and host lines.
	 */
	public Hashtable getMeasures(boolean isDiscover){

		if(debug)
			System.out.println("[EgHpEvaSanHelper] Current Testing command ==>" +cmd);
		
		all_values = new Hashtable();
		
		String measure="";
		String buffer="";
		int m1=0;
		ArrayList output= null;
		
		HitachiUSPThread hUspThread=null;
		
		try
		{
			if(debug)
				System.out.println("[EgHpEvaSanHelper].getMeasures() ===> Executable Command===>"+cmd);
			
			// Matches the quoted file argument written into the launcher command line.
			processName = "\"file "+EgInstallInfo.getInstallDir()+"/lib/"+rptName+".txt\"";
			// The .bat path is the default; unix-like systems switch to the .sh path just below.
			cmd = EgInstallInfo.getInstallDir()+"/lib/"+rptName+".bat";
			
			if( sys_OS.indexOf("UNIX")>=0 || sys_OS.indexOf("LINUX")>=0 || sys_OS.indexOf("SOLARIS")>=0 || sys_OS.indexOf("SUNOS")>=0)
			{
				boolean isUpdateScript = true;
				cmd = EgInstallInfo.getInstallDir()+"/lib/"+rptName+".sh";
				hUspThread=new HitachiUSPThread(cmd,timeout,processName,sys_OS,isUpdateScript);
			}
			else
			{
				if(debug)
					hUspThread=new HitachiUSPThread(cmd,timeout,processName,debug);
				else
					hUspThread=new HitachiUSPThread(cmd,timeout,processName);
			}
			
			if(debug)
				System.out.println("[EgHpEvaSanHelper].getMeasures() ===> Going to invoke the Execution Thread "+new Date());
			
			// join has no time limit, so this method blocks for as long as the thread runs.
			hUspThread.t.start();
			hUspThread.t.join();
		}
		catch(Exception e)
		{
			logToErrorFile("Error","EgHpEvaSanHelper.execCommand",""+e.toString());
			return null;
		}

		// When the thread has not set done, output stays null and the null check below logs the
		// failure and returns null.
		if(hUspThread.done)
		{
			output=  hUspThread.output;
			isMappingDiscover = true;
		}
		
		if(output == null){
			System.out.println("[EgHpEvaSanHelper].getMeasures command wrong or Command Execution Hangs & Output is null");
			logToErrorFile("Error","EgHpEvaSanHelper.getMeasures","command wrong or Command Execution Hangs & Output is null");
			return null;
		}

		if(output != null)
		{
			// Element 0 holds the output lines and element 1 the error lines; a single error line
			// discards the whole run and drops the stored measures for this reporting name.
			if(output.size()>1)
			{
				ArrayList error=(ArrayList)output.get(1);
				
				if(error != null && error.size() > 0)
				{
					if(final_measures.containsKey(reportingName)){
						final_measures.remove(reportingName);
					}
						logToErrorFile("Error","EgHpEvaSanHelper.execCommand","Command Execution error"+error);
						return null;		
				}
			}
		}
		ArrayList vect=(ArrayList)output.get(0);
	    

		if(vect==null)
		{
			logToErrorFile("Error","EgHpEvaSanHelper.getMeasures","Measures File not available in Directory "+rptName);
			return null;
		}


		ArrayList controller = new ArrayList();
		ArrayList disk = new ArrayList();
		ArrayList diskgroup = new ArrayList();
		ArrayList diskshelf = new ArrayList();
		ArrayList host = new ArrayList();
		ArrayList lun = new ArrayList();
		ArrayList system = new ArrayList();
		ArrayList vdisk = new ArrayList();
		ArrayList licence = new ArrayList();
		
		//Resetting the mapping details
		if(isDiscover){
			// Runs without discovery keep the previous tables, while lunMapping still gets new
			// entries in the virtual disk section.
			mappingTable = new Hashtable();
			lunMapping = new Hashtable();
		}
		ArrayList controllerMappings = new ArrayList();				
		ArrayList portMappings = new ArrayList();				
		ArrayList diskMappings = new ArrayList();				
		ArrayList diskgroupMappings = new ArrayList();				
		ArrayList hostMappings = new ArrayList();				
		
		// At most one flag is true at a time, because each header branch sets its own flag and
		// clears all the others.
		boolean isController = false,isDisk = false,isDiskgroup = false,isDiskshelf = false,isHost = false,isLun = false,isSystem = false, isVDisk = false,isLicence=false;
		boolean isWwNode = false, isWwlunId=false;
		// These hold the latest parsed values and carry over from one block to the next until
		// replaced.
		String controllerName = "", serial_num ="", wwNode="", wwlunID ="", family="";
		
		// Each "LS ... FULL" echo line starts a new section; following lines belong to it
		for(int i=0;i<vect.size();i++)
		{
			measure=(String)vect.get(i);
				
			if(measure == null || measure.length() == 0)
				continue;
			
			// Trimming lets the endsWith header tests ignore surrounding spaces.
			measure = measure.trim();
					
			// The header line itself is not stored in any section.
			if(measure.endsWith("LS CONTROLLER FULL"))
			{
				isController = true;
				isDisk = false;
				 isDiskgroup = false;
				 isDiskshelf = false;
				 isHost = false;
				 isLun = false;
				 isSystem = false;
				 isVDisk = false;
				 isLicence=false;
			}
			else
				if (isController == true && measure.indexOf("LS LICENSES") <= 0 && !measure.endsWith("LS DISK FULL") && !measure.endsWith("LS DISK_GROUP FULL") && !measure.endsWith("LS DISKSHELF FULL") && !measure.endsWith("LS HOST FULL") && !measure.endsWith("LS LUN FULL") && !measure.endsWith("LS SYSTEM FULL") && !measure.endsWith("LS VDISK FULL"))
				{
					// A line is kept for the open section when it has no LS LICENSES after its
					// first character and does not end in another section's header.
					controller.add(measure);
					if(isDiscover){
						// controllername, serialnumber and wwnodename are only remembered here;
						// the first portname after a wwnodename writes the controller entry.
						if(measure.trim().startsWith("controllername")){
							controllerName=getName(measure);
						}
						else if(measure.trim().startsWith("serialnumber")){
							serial_num=getName(measure);
						}	
						else if(measure.trim().startsWith("wwnodename")){
							wwNode=getName(measure);
							isWwNode=true;
						}
						
						// Example: controllername:A, serialnumber:S1, wwnodename:W, portname:P1,
						// wwid:X1, portname:P2, wwid:X2 give CONTROLLER [A,S1,W] and PORT
						// [A,S1,P1,X1,P2,X2], each value being the text after the colon as getName
						// returns it.
						if(measure.trim().startsWith("portname")){
							String portID=getName(measure);
							if(isWwNode){
								controllerMappings.add(controllerName);
								controllerMappings.add(serial_num);
								controllerMappings.add(wwNode);
								
								portMappings.add(controllerName);
								portMappings.add(serial_num);
								setMappingName(CONTROLLER,controllerMappings);
								isWwNode = false;
								controllerMappings = new ArrayList();
							}
							portMappings.add(portID);
						}
						else if(measure.trim().startsWith("wwid")){
							String wwID=getName(measure);
							// A wwid line closes one port entry and appends it to PORT.
							portMappings.add(wwID);
							setMappingName(PORT,portMappings);	
							portMappings = new ArrayList();
						}
					}
				}
				else 
					if(measure.endsWith("LS DISK FULL"))
					{
						isDisk = true;
						isController = false;
						 isDiskgroup = false;
						 isDiskshelf = false;
						 isHost = false;
						 isLun = false;
						 isSystem = false;
						 isVDisk = false;
						 isLicence=false;
					}
					else
						if (isDisk == true && measure.indexOf("LS LICENSES") <= 0 && !measure.endsWith("LS CONTROLLER FULL") && !measure.endsWith("LS DISK_GROUP FULL") && !measure.endsWith("LS DISKSHELF FULL") && !measure.endsWith("LS HOST FULL") && !measure.endsWith("LS LUN FULL") && !measure.endsWith("LS SYSTEM FULL") && !measure.endsWith("LS VDISK FULL"))
						{
							disk.add(measure);
							if(isDiscover){
								// Each diskname opens a new pair, and its nodewwid completes the
								// pair and appends it, so DISK grows by [name, wwid] per disk.
								if(measure.trim().startsWith("diskname")){
									diskMappings = new ArrayList();
									diskMappings.add(getName(measure));
								}	
								else if(measure.trim().startsWith("nodewwid")){
									String wwid=getName(measure);
									diskMappings.add(wwid);
									setMappingName(DISK,diskMappings);	
								}
							}
						}
						else 
							if(measure.endsWith("LS DISK_GROUP FULL"))
							{
								isDiskgroup = true;
								 isDisk = false;
								 isController = false;
								 isDiskshelf = false;
								 isHost = false;
								 isLun = false;
								 isSystem = false;
								 isVDisk = false;
								 isLicence=false;
							}
							else
								if (isDiskgroup == true && measure.indexOf("LS LICENSES") <= 0 && !measure.endsWith("LS CONTROLLER FULL") && !measure.endsWith("LS DISK FULL") && !measure.endsWith("LS DISKSHELF FULL") && !measure.endsWith("LS HOST FULL") && !measure.endsWith("LS LUN FULL") && !measure.endsWith("LS SYSTEM FULL") && !measure.endsWith("LS VDISK FULL"))
								{
									diskgroup.add(measure);
									if(isDiscover){
										if(measure.trim().startsWith("diskgroupname")){
											diskgroupMappings = new ArrayList();
											// Each disk group name is appended to DISK_GROUP as
											// one element.
											diskgroupMappings.add(getName(measure));
											setMappingName(DISK_GROUP,diskgroupMappings);	
										}	
									}
								 }
								 else 
									 if(measure.endsWith("LS DISKSHELF FULL"))
									 {
										 isDiskshelf = true;
										 isDisk = false;
										 isController = false;
										 isDiskgroup = false;
										 isHost = false;
										 isLun = false;
										 isSystem = false;
										 isVDisk = false;
										 isLicence=false;
									 }
									 else
										 if (isDiskshelf == true && measure.indexOf("LS LICENSES") <= 0 && !measure.endsWith("LS CONTROLLER FULL") && !measure.endsWith("LS DISK FULL") && !measure.endsWith("LS DISK_GROUP FULL") && !measure.endsWith("LS HOST FULL") && !measure.endsWith("LS LUN FULL") && !measure.endsWith("LS SYSTEM FULL") && !measure.endsWith("LS VDISK FULL"))
										 {
											 // Disk shelf lines are only collected; no mapping is
											 // built from them.
											 diskshelf.add(measure);
										 }
										 else 
											 if(measure.endsWith("LS HOST FULL"))
											  {
												 isHost= true;
												 isDisk = false;
												 isController = false;
												 isDiskgroup = false;
												 isDiskshelf = false;
												 isLun = false;
												 isSystem = false;
												 isVDisk = false;
												 isLicence=false;
												 
											  }
											  else
												  if (isHost == true && measure.indexOf("LS LICENSES") <= 0 && !measure.endsWith("LS CONTROLLER FULL") && !measure.endsWith("LS DISK FULL") && !measure.endsWith("LS DISK_GROUP FULL") && !measure.endsWith("LS DISKSHELF FULL") && !measure.endsWith("LS LUN FULL") && !measure.endsWith("LS SYSTEM FULL") && !measure.endsWith("LS VDISK FULL"))
												  {
													  host.add(measure);
													  if(isDiscover){
														  if(measure.trim().startsWith("hostname")){
															  hostMappings = new ArrayList();
															  // Each host name is appended to HOST as one element.
															  hostMappings.add(getName(measure));
															  setMappingName(HOST,hostMappings);	
														  }	
													  }
												  }
												  else 
													  if(measure.endsWith("LS LUN FULL"))
													  {
														  isLun = true;
														  isDisk = false;
														  isController = false;
														  isDiskgroup = false;
														  isDiskshelf = false;
														  isHost = false;
														  isSystem = false;
														  isVDisk = false;
														  isLicence=false;
													  }
													  else
														  if (isLun == true && measure.indexOf("LS LICENSES") <= 0 && !measure.endsWith("LS CONTROLLER FULL") && !measure.endsWith("LS DISK FULL") && !measure.endsWith("LS DISK_GROUP FULL") && !measure.endsWith("LS DISKSHELF FULL") && !measure.endsWith("LS HOST FULL") && !measure.endsWith("LS SYSTEM FULL") && !measure.endsWith("LS VDISK FULL"))
														  {
															  // LUN lines are only collected.
															  lun.add(measure);
														  }
														  else 
															  if(measure.endsWith("LS SYSTEM FULL"))
															  {
																  isSystem = true;
																  isDisk = false;
																  isController = false;
																  isDiskgroup = false;
																  isDiskshelf = false;
																  isHost = false;
																  isLun = false;
																  isVDisk = false;
																  isLicence=false;
															  }
															  else
																  if (isSystem == true && measure.indexOf("LS LICENSES") <= 0 && !measure.endsWith("LS CONTROLLER FULL") && !measure.endsWith("LS DISK FULL") && !measure.endsWith("LS DISK_GROUP FULL") && !measure.endsWith("LS DISKSHELF FULL") && !measure.endsWith("LS HOST FULL") && !measure.endsWith("LS VDISK FULL") && !measure.endsWith("LS LUN FULL"))
																  {
																	  system.add(measure);
																  }
																  else 
																	  if(measure.endsWith("LS VDISK FULL"))
																	  {
																		  isVDisk = true;
																		  isDisk = false;
																		  isController = false;
																		  isDiskgroup = false;
																		  isDiskshelf = false;
																		  isHost = false;
																		  isLun = false;
																		  isLicence = false;
																		  isSystem=false;
																	  }
																	  else
																		  if (isVDisk == true && measure.indexOf("LS LICENSES") <= 0 && !measure.endsWith("LS CONTROLLER FULL") && !measure.endsWith("LS DISK FULL") && !measure.endsWith("LS DISK_GROUP FULL") && !measure.endsWith("LS DISKSHELF FULL") && !measure.endsWith("LS HOST FULL") && !measure.endsWith("LS LUN FULL") && !measure.endsWith("LS SYSTEM FULL"))
																		  {
																			  vdisk.add(measure);
																			  // This part does not check isDiscover, so lunMapping
																			  // grows on every run. Each wwlunid pairs with the
																			  // most recent familyname, which is the one from its
																			  // own block only when familyname comes first.
																			  if(measure.trim().startsWith("familyname")){
																				  family=getName(measure).trim();
																				  family = family.toUpperCase();
																			  }
																			  else if(measure.trim().startsWith("wwlunid")){
																				  wwlunID=getName(measure).trim();
																				  wwlunID = wwlunID.toUpperCase();
																				  isWwlunId = true;
																			  }
																				  
																			  if(isWwlunId){
																				  lunMapping.put(wwlunID, family);
																				  isWwlunId = false;
																			  }
																		  }
																		  else if(measure.indexOf("LS LICENSES") > 0)
																		  {
																			  // A line with LS LICENSES after its first character
																			  // opens the licence section and closes all others; a
																			  // line starting with it passes the indexOf <= 0
																			  // tests above and stays in whichever section is
																			  // open.
																			  isVDisk = false;
																			  isDisk = false;
																			  isController = false;
																			  isDiskgroup = false;
																			  isDiskshelf = false;
																			  isHost = false;
																			  isLun = false;
																			  isSystem = false;
																			  isLicence=true;
																			  
																		  }
																		  else if(isLicence == true && !measure.endsWith("LS VDISK FULL") && !measure.endsWith("LS CONTROLLER FULL") && !measure.endsWith("LS DISK FULL") && !measure.endsWith("LS DISK_GROUP FULL") && !measure.endsWith("LS DISKSHELF FULL") && !measure.endsWith("LS HOST FULL") && !measure.endsWith("LS LUN FULL") && !measure.endsWith("LS SYSTEM FULL") )
																		  {
																			  // Licence lines are collected until a section header
																			  // line ends the section.
																			  licence.add(measure);
																		  }
		}
		
		// All nine lists were created above and are never null, so every key is present in the
		// result and an empty section gives an empty list.
		if(controller != null)
			all_values.put("CNTL",controller);

		if(disk != null)
			all_values.put("DISK",disk);

		if(diskgroup!= null)
			all_values.put("DGRP",diskgroup);

		if(diskshelf != null)
			all_values.put("DSHELF",diskshelf);
		
		if(host != null)
			all_values.put("HOST",host);

		if(lun != null)
			all_values.put("LUN",lun);

		if(system != null)
			all_values.put("SYSTEM",system);

		if(vdisk != null)
			all_values.put("VDISK",vdisk);
		
		if(licence != null)
			all_values.put("LICENSE",licence);
		
		if(debug)
		{
			try
			{
				System.out.println("*****************Collected Measures Size**************");
				System.out.println("CONTROLLER ==>"+controller.size());
				System.out.println("DISK ==>"+disk.size());
				System.out.println("DISK GROUP ==>"+diskgroup.size());
				System.out.println("DISK SHELF ==>"+diskshelf.size());
				System.out.println("HOST ==>"+host.size());
				System.out.println("LUN ==>"+lun.size());
				System.out.println("SYSTEM ==>"+system.size());
				System.out.println("VIRTUAL DISK ==>"+vdisk.size());
				System.out.println("LICENSE DETAIL ==>"+licence.size());
				System.out.println("******************************************************");
			}
			catch(Exception e)
			{
				logToErrorFile("Error","EgHpEvaSanHelper.getMeasures",e.toString());
			}
		}
			
		return all_values;
	}

	/**
	 * Refreshes final_measures for rptName at most once per 0.9 of measurePeriod, under the shared
	 * lock; a call that comes sooner does nothing, and the getters keep returning the stored
	 * result.
	 */
	protected  void setData(){
		Long lt = null;
		long curTimeMillis=0;
		long elapsed=0;
		long discoverTime=0;
		// 180 * 60 * 1000 = 10,800,000 ms.
		long discover_interval = 180*60*1000L;// Every 3hrs it will look for discover data 
		int index = 0;
		synchronized(syncString){
			if(debug)
				System.out.println("[EgHpEvaSanHelper].setData() STARTS ===> SanBox ===> "+rptName);
			
			try
			{
				curTimeMillis = System.currentTimeMillis();
				if(debug)
					System.out.println("[EgHpEvaSanHelper] ===> Current Time in Millis--->"+curTimeMillis);
				
				// On the first call there is no stored time, so elapsed is the current epoch time,
				// far above any period, and collection runs.
				lt=(Long)ht_lastTime.get(rptName);
				if(lt != null )
				{
					elapsed=curTimeMillis - lt;
					if(debug)
						System.out.println("[EgHpEvaSanHelper] ===> Differential Timing--->"+elapsed);
				}
				else
					if(lt == null)
						elapsed= curTimeMillis ;
			}
			catch(Exception e)
			{
				logToErrorFile("Error","EgHpEvaSanHelper.setData","Last measure time taken not available "+e.toString());
				return; 
			}
			if(debug)
				System.out.println("[EgHpEvaSanHelper] ===> Measure Period value ===> "+measurePeriod);
			// Example: with measurePeriod 300000 the threshold is 270000 ms, so a call a little
			// earlier than a full period still collects.
			if(elapsed >= (0.9 * measurePeriod))
			{
				index=0;
				try{
					// The timestamp is stored before getMeasures runs, so a failed run still
					// counts and the next try waits for another period.
					ht_lastTime.put(rptName,new Long(curTimeMillis));
				}
				catch(Exception e)
				{
					logToErrorFile("Error","EgHpEvaSanHelper.setData","Last measure time taken not available "+e.toString());
					return; 
				}
			}
			else
				index=1;
			if(index == 0){
			try{
				curTimeMillis = System.currentTimeMillis();
				Long dTime = (Long)ht_lastTime.get(rptName+"_DISCOVER");//last discover time
				if(debug)
					System.out.println("[EgHpEvaSanHelper] last discover time : "+dTime);
				if(dTime != null )
				{
					discoverTime=curTimeMillis - dTime;
				}
				else if(dTime == null){
					discoverTime= curTimeMillis ;
				}
				// discoverTime equals curTimeMillis only in the first-time case with no stored
				// discovery time.
				if(discoverTime >= discover_interval || discoverTime == curTimeMillis){
					isMappingDiscover = true;
					discoverTime=curTimeMillis;
					try{
						if(debug)
							System.out.println("Discover Time  : "+rptName+"_DISCOVER : "+discoverTime);
						ht_lastTime.put(rptName+"_DISCOVER",new Long(discoverTime));
					}
					catch(Exception e){
						logToErrorFile("Error","EgHpEvaSanHelper.setData","Last measure time taken not available "+e.toString());
						ht_lastTime.put(rptName+"_DISCOVER",new Long(curTimeMillis));
						isMappingDiscover = true;
					}
					
				}
			}
			catch(Exception e){
				logToErrorFile("Error","EgHpEvaSanHelper.setData","Last measure time taken not available "+e.toString());
				isMappingDiscover = true;
			}
			
			try{
				if(debug)
					System.out.println("------------------invoke getMeasures()------------------");
				// A result is stored under rptName; null removes any earlier entry, so the getters
				// return null.
				Hashtable mapRet = getMeasures(isMappingDiscover);
				if(debug)
					System.out.println("-----------invoke getMeasures() completed-----------------------");
		
				if(mapRet!=null)
					final_measures.put(rptName,mapRet);
				else
				{
					if(final_measures.containsKey(rptName)){
						final_measures.remove(rptName);
					}
					logToErrorFile("Error","EgHpEvaSanHelper.setData","Measures not available");
				}
			}
			catch(Exception e)
			{
				logToErrorFile("Error","EgHpEvaSanHelper.setData","Measures not found :"+e.toString());
		   	}
		  	}
			
			if(debug)
				System.out.println("[EgHpEvaSanHelper].setData() ENDS ===> SanBox ===> "+rptName);
		}
	}
		
	/**
	 * The argument is ignored; scheduling is decided entirely by setData().
	 */
	protected void setData(boolean isDiscover){
		setData();
	}
	
	/**
	 * Like every getter below, it reads one key from this reporting name's stored result under the
	 * lock, and returns null when setData has stored nothing or the last run failed.
	 */
	protected  ArrayList getControllerData(){
		ArrayList al=null;
		Hashtable ht_data=null;
		synchronized(syncString){
		try
		{	
			ht_data = (Hashtable) final_measures.get(rptName);
			if(ht_data != null)
				al = (ArrayList)ht_data.get("CNTL");
			// This prints on every call, whether or not debug is set.
			System.out.println("[EgHpEvaSanHelper]-getControllerData:mappingTable : "+mappingTable);
			return al;
		}
		catch(Exception e)
		{
			logToErrorFile("Error","EgHpEvaSanHelper.getPortData","Controller Information not found :"+e.toString());
			return null;
		}
		}
	}

	protected  ArrayList getDiskData(){
		ArrayList al=null;
		Hashtable ht_data=null;
		synchronized(syncString){
		try
		{	
			ht_data = (Hashtable) final_measures.get(rptName);
			if(ht_data != null)
				al = (ArrayList)ht_data.get("DISK");
			// This prints mappingTable on every call, whether or not debug is set.
			System.out.println("[EgHpEvaSanHelper]-getDiskData:mappingTable : "+mappingTable);
			return al;
		}
		catch(Exception e)
		{
			logToErrorFile("Error","EgHpEvaSanHelper.getRaidData","RAID Information not found :"+e.toString());
			return null;
		}
		}
	}

	protected  ArrayList getDiskGrpData(){
		ArrayList al=null;
		Hashtable ht_data=null;
		synchronized(syncString){
		try
		{	
			ht_data = (Hashtable) final_measures.get(rptName);
			if(ht_data != null)
				al = (ArrayList)ht_data.get("DGRP");
			return al;
		}
		catch(Exception e)
		{
			logToErrorFile("Error","EgHpEvaSanHelper.getLunData","LUN Information not found :"+e.toString());
			return null;
		}
		}
	}

	protected  ArrayList getDShelfData(){
		ArrayList al=null;
		Hashtable ht_data=null;
		synchronized(syncString){
		try
		{	
			ht_data = (Hashtable) final_measures.get(rptName);
			if(ht_data != null)
				al = (ArrayList)ht_data.get("DSHELF");
			return al;
		}
		catch(Exception e)
		{
			logToErrorFile("Error","EgHpEvaSanHelper.getCacheData","Cache Information not found :"+e.toString());
			return null;
		}
		}
	}

	protected  ArrayList getHostData(){
		ArrayList al=null;
		Hashtable ht_data=null;
		synchronized(syncString){
		try
		{	
			ht_data = (Hashtable) final_measures.get(rptName);
			if(ht_data != null)
				al = (ArrayList)ht_data.get("HOST");
			return al;
		}
		catch(Exception e)
		{
			logToErrorFile("Error","EgHpEvaSanHelper.getProcessData","Processor Information not found :"+e.toString());
			return null;
		}
		}
	}

	protected  ArrayList getLunData(){
		ArrayList al=null;
		Hashtable ht_data=null;
		synchronized(syncString){
		try
		{	
			ht_data = (Hashtable) final_measures.get(rptName);
			if(ht_data != null)
				al = (ArrayList)ht_data.get("LUN");
			return al;
		}
		catch(Exception e)
		{
			logToErrorFile("Error","EgHpEvaSanHelper.getDriveData","Drive Information not found :"+e.toString());
			return null;
		}
		}
	}

	protected  ArrayList getSystemData(){
		ArrayList al=null;
		Hashtable ht_data=null;
		synchronized(syncString){
		try
		{	
			ht_data = (Hashtable) final_measures.get(rptName);
			if(ht_data != null)
				al = (ArrayList)ht_data.get("SYSTEM");
			return al;
		}
		catch(Exception e)
		{
			logToErrorFile("Error","EgHpEvaSanHelper.getDriveOperateData","Drive Operation Information not found :"+e.toString());
			return null;
		}
		}
	}

	protected  ArrayList getVDiskData(){
		ArrayList al=null;
		Hashtable ht_data=null;
		synchronized(syncString){
		try
		{	
			ht_data = (Hashtable) final_measures.get(rptName);
			if(ht_data != null)
				al = (ArrayList)ht_data.get("VDISK");
			return al;
		}
		catch(Exception e)
		{
			logToErrorFile("Error","EgHpEvaSanHelper.getBackendData","Backend Information not found :"+e.toString());
			return null;
		}
		}
	}
	
	protected  ArrayList getLicenseData(){
		ArrayList al=null;
		Hashtable ht_data=null;
		synchronized(syncString){
		try
		{	
			ht_data = (Hashtable) final_measures.get(rptName);
			if(ht_data != null)
				al = (ArrayList)ht_data.get("LICENSE");
			return al;
		}
		catch(Exception e)
		{
			logToErrorFile("Error","EgHpEvaSanHelper.getLicenseData","License Information not found :"+e.toString());
			return null;
		}
		}
	}
	
	/**
	 * Searches the unchanged s1 from the end and edits buf at the same positions, so earlier
	 * indexes still match and the inserted text is never searched again. Example: "C:\a\b" with \
	 * gives hits at 4 and then 2, producing "C:\\a\\b".
	 */
	public final static  String replace(String s1, String oldString, String newString)
    {
        StringBuffer buf = new StringBuffer(s1);
        // Despite its name, this is the length of the text being replaced.
        int newStringLen = oldString.length();
        int len = s1.length() ;
        int k1 = len;

        // Replace from the end so earlier indexes stay valid
        while( (k1 = s1.lastIndexOf(oldString, k1-1)) > -1 )
        {
        	buf.replace(k1,k1+newStringLen,newString);
        }

        return buf.toString();

    }
    
    /**
     * Escapes double quotes first, then dollar signs and then backticks, each with a backslash, so
     * the text stays literal inside a double-quoted shell word.
     */
    private static String escapeForShell(String s){
    	String r = replace(s,"\"","\\\"");
    	r = replace(r,"$","\\$");
    	return replace(r,"`","\\`");
    }
    
    /**
     * Returns the text after the first colon, without trimming, so "controllername : A" gives "
     * A". The result is empty for null, for empty text, for text with no colon, or when the only
     * colon is at position 0.
     */
    private String getName(String ctlName){
    	
    	String ctrlName = "";
    	
    	if(ctlName == null || ctlName.length() <= 0)
    		return ctrlName;
    	
    	if(ctlName.indexOf(":") > 0)
    		ctrlName = ctlName.substring((ctlName.indexOf(":")+1));
    	
    	return ctrlName;
    }
    
    /**
     * serialNumber is used as the category key. When the category already has a non-empty list,
     * values are appended to it; otherwise the values list itself is stored, so later appends go
     * into that same list object.
     */
    public final void setMappingName(String serialNumber,ArrayList values){

		ArrayList controllers=new ArrayList();

		if(mappingTable != null){
			controllers=(ArrayList)mappingTable.get(serialNumber);
		}
		
		if(controllers != null && controllers.size()>0){
			for(int m=0;m<values.size();m++){
				controllers.add((String)values.get(m));
			}
			
			mappingTable.put(serialNumber,controllers);
		}
		else{
			mappingTable.put(serialNumber,values);
		}
	}
	
	/**
	 * Only serNum is used. It returns a new empty list while mappingTable is empty, and null when
	 * the table has entries but none under serNum.
	 */
	public static ArrayList getter(String hostName,String serNum,String Name){

		if(mappingTable != null && mappingTable.size() > 0)
			return (ArrayList)mappingTable.get(serNum);	
		else
			return new ArrayList();
	}
	
	/**
	 * Builds a helper from the command-line parameters, runs one collection, then prints the
	 * controller lines and the CONTROLLER mapping list.
	 */
	public static void main(String[] args) {
		EgHpEvaSanHelper evaHelper=new EgHpEvaSanHelper(args);
		evaHelper.setData(true);
		ArrayList controller=evaHelper.getControllerData();
		
		System.out.println("[SanHelper]controller============>"+controller);

		ArrayList list=getter("eg","CONTROLLER","");
		System.out.println("[SanHelper]list============>"+list);
	}
}
