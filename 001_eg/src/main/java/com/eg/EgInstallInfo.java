/*
 * Holds process-wide installation settings in static fields and supplies helpers for running shell
 * commands, resolving host names and copying or renaming files. Several fields are filled at class
 * load by running external commands: the install directory from the environment, the processor
 * count from ioscan and the page size from getconf. The copy routines form fallback chains:
 * atomicFileCopy tries an OS copy command and drops to fileCopy, while fileCopy and safeCopy read
 * strictly as UTF-8 and drop to fileCopy2 or safeCopy2 with the platform charset on malformed
 * input. Writers lock on IniFile.canSave and, when asked, bracket the write with
 * IniFile.synchronizeWrites and markFileUnwrite on the target.
 */
package com.eg;

import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.MalformedInputException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class EgInstallInfo
{
  /**
   * Cache for the one-time probe in atomicFileCopy: egutilChecked becomes true after the first
   * attempt to load the EgUtilities class, and egutilExists records whether that load succeeded.
   */
  public static boolean egutilChecked = false;
  public static boolean egutilExists = false;
  
  
public static Hashtable hypervisorsWithGPUEnabled = new Hashtable<String,String>();
public static boolean isBinCp = (new File("/usr/bin/cp")).exists();

/**
 * True when the os.name property contains "win" in any case; atomicFileCopy uses it to choose
 * between copy /Y and cp.
 */
public static boolean isWindows                   = ( System.getProperty( "os.name" ).toLowerCase().indexOf( "win" ) >= 0 );
/**
 * An explicit install directory from the egurkhaInstallDir system property; getInstallDir prefers
 * it over installDirVar, and setInstallDir overwrites it.
 */
public static String  installDirProp              = System.getProperty( "egurkhaInstallDir" );
public static String sslStr = System.getProperty("sslValue");
/**
 * Computed once at class load by running printenv, so a later change to the environment variable
 * is not seen; null when the variable is unset or blank.
 */
public static String installDirVar                = getInstallDirVar();
public static boolean b_debug = false;
public static double allowedConcUsers = -1;
public static boolean isconcurrentUserLicense = false;
public static boolean isnamedUserLicense = false;
public static boolean runConcUsersDailyReport = false;
public static String version = "6.3.0";

private static String managerVersion = version;
private static String agentVersion = "6.3.0";

public static boolean isConfigSupported = false;
public static boolean sslFlag = false;
public static String urlPrefix = "http:";

public static boolean isClusterSupported = false;
public static String clusterType = "";

public static boolean isAggSupported = false;
public static boolean isAnalyticsSupported = false;


/**
 * Filled at class load by running ioscan; numProcessors() refreshes it at most once per timecheck
 * interval.
 */
public static int numProcessors = numProcessors(true);
/**
 * Page size in kilobytes from getconf at class load, or 4 when that fails.
 */
public static int pageSize = findPageSize();

public static Hashtable inValidConnections = new Hashtable();

public static boolean isSuperManager = false;
public static boolean isSMSupported = false;
public static boolean isSMConfigured = false;
public static String ipV6Sep = "^";
public static String ipSep = ":";
public static String ip_sep = "^";
public static String ipV6Identifier = "~#";
public static boolean isReporterSupported = false;
public static boolean isClientEmulationEnabled = false;

public static boolean isAgentPerSystemEnabled = false;

public static int iclusterType;

	/**
	 * Starts at -1 so that the first numProcessors() call always refreshes the count.
	 */
	private static long lastRunTime = -1;
	/**
	 * Refresh interval for numProcessors(), sixty times EgConfigInfo.msecPerMin milliseconds.
	 */
	private static long timecheck = (60 * EgConfigInfo.msecPerMin);
	/**
	 * Private monitor object that serialises the processor-count refresh.
	 */
	private static String syncString = new String("sync");
	public static String timeZoneId = null;
	
	public static Hashtable vmsGPUWithTesla = new Hashtable();
	
	
	public EgInstallInfo()
	{
		
	}
	
	
	/**
	 * Captures the full printed stack trace, including causes, into a string; if printing itself
	 * throws, only the exception's toString is returned.
	 */
	public static String getStackTraceAsString( Exception e )
	{
		try
		{
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter( sw );
			e.printStackTrace( pw );
			String result = sw.toString();
			pw.close();
			return result;
		}
		catch( Exception ex )
		{
			return e.toString();
		}
	}
	
	public static ArrayList getWebTransTypes()
	{
		ArrayList wTList = new ArrayList() ;
		// Reads the Site_servers section of eg_discover.ini in the install directory's
		// manager/config folder; each variable name there becomes one list entry, in the order
		// getVariables returns them.
		IniFile io = new IniFile( EgInstallInfo.getInstallDir() + "/manager/config/eg_discover.ini" );
		String []vars = io.getVariables("Site_servers");
		
		// A missing section yields an empty list, never null.
		if(vars == null){
			return wTList;
		}
		for (int i = 0; i < vars.length; i++)
		{
			wTList.add(vars[i]);
		}
		
		return wTList;
	}
	
	public static boolean atomicFileCopy(String cpFrom, String cpTo)
	{
	// The class probe runs once per process; after that only the cached flags are consulted. Any
	// load failure, not only a missing class, counts as absent.
	if(!egutilChecked) 
	  {
		try
		{
	    Class.forName("com.egurkha.util.EgUtilities");
	    egutilChecked = true;
	    egutilExists = true;
		}
		catch(Exception ex) {egutilChecked = true; egutilExists = false;}
	  }
	if(egutilExists)
	  {
	    com.egurkha.util.EgUtilities egUtil = com.egurkha.util.EgUtilities.createInstance(true);
	    int count = 0;
	    // On Windows this loop makes up to three attempts; the Unix branch returns on its first
	    // pass.
	    while(count < 3)
	      {
	        ArrayList uList = null;
	        if(isWindows)
	          {
	            // Windows copy needs backslash separators, so C:/a/b.ini becomes C:\a\b.ini; the
	            // converted paths also go to any later fileCopy fallback.
	            cpFrom = com.eg.EgInstallInfo.replace(cpFrom, "/", "\\");
	            cpTo = com.eg.EgInstallInfo.replace(cpTo, "/", "\\");
	          
	        
	        
	        uList = egUtil.getExecOutputLines("copy /Y " + cpFrom + " " + cpTo);
	        // Element 0 of the result is read as output lines and element 1 as error lines; a null
	        // or shorter list skips the retries and copies in Java.
	        if(uList == null || uList.size() < 2)
	          return fileCopy(cpFrom,cpTo,false);
	        ArrayList<String> uErrList = (ArrayList)uList.get(1);
	        
	        
	        // Any error line, or no output at all, counts as a failed attempt: wait 100 ms and
	        // retry, so three failures take about 300 ms before the fallback.
	        if(uErrList == null || uErrList.size() > 0)
	          {
	            try {Thread.sleep(100);} catch(Exception ex){}
	            count++;
	            continue;
	          }
	        ArrayList uOutList = (ArrayList)uList.get(0);
	        if(uOutList == null || uOutList.size() <= 0)
	          {
	            try {Thread.sleep(100);} catch(Exception ex){}
	            count++;
	            continue;
	          }
	        return true;
	          }
	        else
	          {
	            // On Unix cp runs under nohup, and any error line makes the copy fail outright,
	            // with no retry and no Java fallback.
	            uList = egUtil.getExecOutputLines("nohup cp " + cpFrom + " " + cpTo);
	            if(uList == null || uList.size() < 2)
	              return false;
	            ArrayList uErrList = (ArrayList)uList.get(1);
	            if(uErrList == null || uErrList.size() > 0)
	              {
	                return false;
	              }
	            return true;
	          }
	      }
	    // Reached only after three failed Windows attempts; the Java copy runs without write
	    // marking (sync false).
	    return fileCopy(cpFrom,cpTo,false);
	  }
	  // Without the helper class the copy is done purely in Java, again without write marking.
	  return fileCopy(cpFrom,cpTo,false);
	}
	
	public static String getXCmdRemoteDirectory()
	{
		return "../";
	}
	
	public static int findPageSize()
	{
		BufferedReader br = null;
		// getconf reports bytes; the value is divided by 1024 with integer division, so 4096
		// becomes 4 and 65536 becomes 64.
		String cmdStr = "getconf SC_PAGE_SIZE";
		
		br = executeProgram(cmdStr);
		
		if(br == null) 
		{
			// 4 is the fallback when the process cannot start, prints nothing, or prints a line
			// that is not a number.
			return 4;
		}
		
		int pageSize = -1;
		try
		{
			String line = br.readLine();
			if(line == null) 
			{
				return 4;
			}
			
			pageSize  = Integer.parseInt(line);
			// Remaining output is drained and ignored.
			while((line = br.readLine()) != null){}
			
			try
			{
				br.close();
			}
			catch(Exception ex) {}
			
			pageSize /= 1024;
			return pageSize;
		}
		catch(Exception e)
		{}
		finally
		{
			try
			{
				if(br != null) br.close();
			}
			catch(Exception e){}
		}
		
		return 4;
	}
	
	public static int findRamSize()
	{
		BufferedReader br = null;
		
		// Runs memstat from the install bin directory and parses its first output line as an
		// integer; -1 when the program cannot start, prints nothing, or the line is not a number.
		String cmdStr = getInstallDir() + "/bin/memstat";
		
		br = executeProgram(cmdStr);
		
		if(br == null) 
		{
			return -1;
		}
		
		int ram = -1;
		try
		{
			String line = br.readLine();
			if(line != null) 
			{
				ram  = Integer.parseInt(line);				
			}
			
			while((line = br.readLine()) != null){}
			try
			{
				br.close();
			}
			catch(Exception ex) {}
			
			return ram;						
		}
		catch(Exception e)
		{				
		}
		finally
		{
			try
			{
				if(br != null) br.close();				
			}
			catch(Exception e){}
		}
		
		return -1;
	}
	
	public static ArrayList getBasicTypes()
	{
	  // A fixed list of component type names, rebuilt on each call so each caller gets its own
	  // list.
	  ArrayList list = new ArrayList();
	  list.add("AppV_server");
	  list.add("AppV_client");
	  list.add("Distributed_File_Server");
	  list.add("Generic_server");
	  list.add("Windows_cluster");
	  list.add("Netware_server");
	  list.add("AS400_server");
	  list.add("Snmp_generic_server");
	  list.add("EventLog_server");
	  list.add("VMS_server");
	  list.add("VMware_host");
	  list.add("VMware_guest");
	  list.add("Client_desktop");
	  list.add("Windows_server");
	  list.add("AIX_server");
	  list.add("HPUX_server");
	  list.add("Linux_server");
	  list.add("Solaris_server");
	  list.add("MS_file_server");
	  list.add("MS_print_server");
	  list.add("MAC_OS");
	  return list;
	}

	public static ArrayList getUserCertSpecificTypes()
	{
		ArrayList list = new ArrayList();
		list.add("Cloud_VMs");
		return list;
	}
	  
	public static boolean isAggregationSupported()
	{
	  return isAggSupported;
	}
	  
	public static boolean isAnalyticsSupported()
	{
	 return isAnalyticsSupported; 	
	}
	
	
	
	public static int getNumProcessors()
	{
	  // Constant 1 regardless of hardware; the measured count comes from numProcessors().
	  return 1;
	}
	
	public static int numProcessors()
	{
	  // Double-checked refresh: the time test is repeated inside the lock so that threads arriving
	  // together rerun ioscan only once per interval.
	  long currTime = System.currentTimeMillis();
	  if(lastRunTime <= 0 || currTime - lastRunTime >= timecheck)
	    {
	      synchronized(syncString)
		{
		  if(lastRunTime <= 0 || currTime - lastRunTime >= timecheck)
		    {
		      numProcessors = numProcessors(true);
		      lastRunTime = System.currentTimeMillis();
		    }
		}
	    }
	  return numProcessors;
	}
	
	// Counts the processor entries reported by ioscan; falls back to 1
	public static int numProcessors(boolean forCorrection)
	{
		ArrayList uList = null;
		EgUtilities egUtil =
		  com.egurkha.util.EgUtilities.createInstance();
		try
		{
			// Lines of ioscan output that begin with "processor", in any case, are counted, so
			// four such lines give 4.
			uList = egUtil.getExecOutputLines("/usr/sbin/ioscan -fkn -C processor");
			
			// No result, an empty output list, no matching line or any exception all yield 1, so
			// callers never see zero.
			if(uList == null || uList.size() < 2)       return 1;
			ArrayList uOutList = (ArrayList)uList.get(0); 
			if(uOutList == null || uOutList.size() == 0) return 1;
			int procCount = 0;
			for(int c = 0; c < uOutList.size(); c++)
			{
			  if(((String)uOutList.get(c)).toLowerCase().startsWith("processor"))
				procCount++;
			}
			if(procCount != 0) return procCount;
			else
			  return 1;
		}
		catch(Exception e) { return 1; }
	}
	
	/**
	 * Overrides the system property value; getInstallDir and every path built from it change from
	 * then on.
	 */
	public static synchronized void setInstallDir(String dirVal)
	{
		installDirProp = dirVal;
	}
	
	public static void main(String[] args)
	{
		System.out.println("Version : " + version);
	}

	public static String getAgentVersion()
	{
		return agentVersion;
	}

	public static String getManagerVersion()
	{
		return managerVersion;
	}
	
	/**
	 * Derives urlPrefix and sslFlag from sslStr, which must be set beforehand from the sslValue
	 * system property or setSSLFlag; only "true", in any case, selects https, and any other text
	 * selects http.
	 */
	public static void setUrlPrefix()
	{		
		
		if(EgInstallInfo.sslStr.equalsIgnoreCase("true"))
		{
			urlPrefix = "https:";
			sslFlag = true;
		}
		else
		{			
			urlPrefix = "http:";
			sslFlag = false;
		}
	}
	/**
	 * Only stores the string; setUrlPrefix must be called afterwards for urlPrefix and sslFlag to
	 * change.
	 */
	public static synchronized void setSSLFlag(String strVal)
   {
		sslStr = strVal;	   
   }
	public static String getUrlPrefix()
	{
		return urlPrefix;
	}
	
	public static boolean isSSL()
	{
		return sslFlag;
	}
	
	public static boolean isIcTest(String xZfile)
	{
	    // Names ending in _ex count as this kind of test; null yields false.
	    if(xZfile == null) return false;
	    if(xZfile.endsWith("_ex")) return true;
	    return false;
        }
        
        public static String getHostName()
	{
		String ipAddress = "";
		String lHostName = "";
		try
		{
			// InetAddress.getHostName returns the address text when reverse lookup finds no name,
			// so if the two strings match, the hostname command is used instead.
			InetAddress addr = InetAddress.getLocalHost();
			ipAddress = addr.getHostAddress();
			InetAddress iAddr = InetAddress.getByName(ipAddress);
			lHostName = iAddr.getHostName();
			
			if(ipAddress != null && lHostName != null && 
				ipAddress.equalsIgnoreCase( lHostName ) )
			{
				String cmdHostName = getHostNameFromCommand();
				if(cmdHostName != null &&
					cmdHostName.trim().length() > 0 )
				{
					lHostName = cmdHostName;	
				}						
			}

			// The result is lower-cased; an empty string is returned when the local host cannot be
			// resolved.
			return lHostName.toLowerCase();
		}
		catch( UnknownHostException uhe )	
		{}
		return "";
	}

	/**
	 * Reverse-resolves a name or address and lower-cases the result; on any failure the input is
	 * returned as given, with its case unchanged.
	 */
	public static String getHostName(String lSystem){
		try
		{
			InetAddress addr =  InetAddress.getByName(lSystem); 
			return addr.getHostName().toLowerCase();
		}
		catch( Exception e ){
			}
		return lSystem;
		}
	
	public static String getHostNameFromCommand()
	{
		String hostName = "";
		try
		{
			EgUtilities egUtil = EgUtilities.createInstance();
			// Keeps the first non-blank output line, trimmed and lower-cased; returns an empty
			// string when there is no such line or the command fails.
			ArrayList uList = egUtil.getExecOutputLines("hostname");

			if(uList == null || uList.size() < 2)
			{
				return hostName;
			}

			ArrayList outList = (ArrayList) uList.get(0);
			if(outList == null || outList.size() <= 0) return hostName;
			
			int loop = outList.size();
			int i = 0;
			String line = null;
			for(; i < loop; i++ )
			{
				line = (String)outList.get(i);
				
				if(line != null &&
					line.trim().length() > 0 )
				{
					hostName = line.trim().toLowerCase();
					break;
				}
			}				
		}
		catch( Exception e )
		{
			System.out.println("[EgInstallInfo] getHostNameFromCommand() " +
				"method got some excpetion occur ex: " + e );
		}
		
		return hostName;
	}
	
	/**
	 * Precedence: the system property or setInstallDir value, then the environment value captured
	 * at load, then a fixed default path.
	 */
	public static String getInstallDir()
	{
	  if( installDirProp != null  ) return installDirProp;
	  if( installDirVar != null   ) return installDirVar;
	  return "/opt/egurkha";
	}

	public static String getBinDir()
	{
		// Ends with a slash, so callers append a bare file name.
		return getInstallDir()+"/bin/"; 
	}

	private static String getInstallDirVar()
	{
	  BufferedReader br;
	  // Takes the first output line of printenv, trimmed; no output, a blank line or any read
	  // error yields null.
	  if( ( br = executeProgram( "printenv EGURKHA_INSTALL_DIR" ) ) == null ) return null;
	  String fieldName;
	  try
	  {
	    if( ( fieldName = br.readLine() ) == null ) {return null;}
	    br.close();

	    fieldName = fieldName.trim();
	    if( !fieldName.equals("") )
	    {
	      return fieldName;
	    }
	  }
	  catch (Exception e) { return null; }

	  return null;
	}

	/**
	 * Runtime.exec with a single string splits the command on whitespace without a shell, so
	 * quoting, pipes and paths with spaces are not interpreted. Only standard output is returned,
	 * decoded as UTF-8, and the caller must read and close it. A failure to start yields null.
	 */
	public static BufferedReader executeProgram( String command )
	{
	  Runtime runtime = Runtime.getRuntime();
	  Process process = null;

	  try
	  {
	    process = runtime.exec( command );

	    if( process == null ) {return null;}

	    return new BufferedReader( new InputStreamReader(process.getInputStream(), "UTF-8") );
	  }
	  catch ( Exception e ) { return null; }
	}

	/**
	 * Drains the command's output, echoing each line through sop when b_debug is set. True means
	 * only that the output was read to the end; the exit status is not examined. False means the
	 * command could not start or reading threw.
	 */
	public static boolean callExecuteProgram( String command )
	{
		BufferedReader br = null;
		if( (br = executeProgram(command)) != null )
	  	{
			try
			{
				String temp;
				while((temp = br.readLine()) != null)
					  sop(temp);

				if(br != null){
					try{
						br.close();
						}
					catch(Exception e){	
						}
					}
				}
			catch (Exception e){
				e.printStackTrace();
				if(br != null){
					try{
						br.close();
						}
					catch(Exception y){	
						}
					}
				br = null;
				return false;				
				}
	
			br = null;
			return true;
	  		}
	  	else{
			sop("Buffered reader is NULL");
			return false;
	  		}
	
		}

	/**
	 * Renames while the target is marked for writing, releasing the mark right after. If the
	 * source still exists, the content is copied with fileCopy, then safeCopy, and the source is
	 * deleted only when one of them succeeds.
	 */
	public static boolean fileRename(File f1,File f2)
	{
		String from = f1.getAbsolutePath();
		
		String to = f2.getAbsolutePath();
		IniFile.synchronizeWrites(to);
		f1.renameTo(f2);
		IniFile.markFileUnwrite(to);
		if(new File(from).exists())
		{
			if( !fileCopy(from,to) 
				&& !safeCopy(from,to) )
			{
				// Both copies failed, so the source is left in place.
				return true;
			}
			new File(from).delete();
		}
		
		return true;
	}

	public static boolean fileRename(String from,String to)
	{
		return fileRename(new File(from),new File(to));
	}

	/**
	 * Checks the source first, then runs mv with the target marked for writing. Success requires
	 * that the output was drained and that the source no longer exists; the write mark is released
	 * on both outcomes.
	 */
	public static boolean renameOnUnix(String from,String to)
	{
		if(!new File(from).exists())
		{
			sop("Source file does not exist");
			return false;
		}
	
		String command = "mv "+from+" "+to; 
		
		IniFile.synchronizeWrites(to);
		
		if(!callExecuteProgram(command) || new File(from).exists())
		{
			IniFile.markFileUnwrite(to);
			
			return false;
		}
		IniFile.markFileUnwrite(to);
		
		return true;
	}

	public static boolean safeCopy(String from,String to)
	{
		File fromFile = new File(from);
		File toFile = new File(to);
		
		// Up to ten immediate attempts with no pause; each goes through safeCopy(File,File), which
		// marks the target for writing.
		for (int i = 0; i < 10; i++)
		{
			if (fromFile != null && toFile != null)
			{
				if (EgInstallInfo.safeCopy(fromFile,toFile))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Reads every source line into memory before opening the target, so a read failure leaves the
	 * target untouched. The decoder from newDecoder reports bad bytes instead of replacing them,
	 * so non-UTF-8 input throws MalformedInputException and is redone by safeCopy2. println makes
	 * every line ending the platform separator, including the last.
	 */
	public static boolean safeCopy(File fromFile,File toFile,boolean sync)
	{		
		Vector vec = new Vector();
		String temp = null;
		BufferedReader br = null;
		PrintWriter out = null;
		int ii = 0;
		
		long start = fromFile.length();
		synchronized (IniFile.canSave)
		{
			// When sync is true, the target is marked here and unmarked on every exit path below.
			if(sync)
				IniFile.synchronizeWrites(toFile.toString());
			try
			{
				br = new BufferedReader( new InputStreamReader(new FileInputStream(fromFile), Charset.forName("UTF-8").newDecoder()) );					
				
				while((temp=br.readLine())!=null)
				{
					vec.addElement(temp);
				}
				br.close();
				br = null;
				out = new PrintWriter( new OutputStreamWriter(new FileOutputStream(toFile), "UTF-8") );
				
				for(ii=0;ii<vec.size();ii++)
				{
					out.println((String)vec.get(ii));	
				}
				out.close();
				out = null;
				vec = null;				
				
			}
			
			catch(MalformedInputException mie){
				if(out != null){
					try{
						out.close();
						}
					catch(Exception e){
						}
					out = null;
					}
				if(br != null){
					try{
						br.close();
						}
					catch(Exception e){
						}
					br = null;
					}			
				// Retries with the platform default charset; the write mark is released only after
				// that attempt.
				boolean success = safeCopy2( fromFile, toFile, sync );
				if(sync)
					IniFile.markFileUnwrite(toFile.toString());
				return success;
				}
			catch (Exception e)
			{
				if(out != null){
					try{
						out.close();
						}
					catch(Exception e1){
						}
					out = null;
					}
				if(br != null){
					try{
						br.close();
						}
					catch(Exception e1){
						}
					br = null;
					}
				vec = null;	
				
				if(sync)
					IniFile.markFileUnwrite(toFile.toString());
				
				return false;
			}	
			if(sync)
				IniFile.markFileUnwrite(toFile.toString());
			
			return true;
		}
	}

	/**
	 * The same in-memory copy as safeCopy, but with the platform default charset for reading and
	 * writing; it does no write marking, which stays with the caller.
	 */
	public static boolean safeCopy2( File fromFile, File toFile, boolean sync )
	{
		Vector vec = new Vector();
		String temp = null;
		BufferedReader br = null;
		PrintWriter out = null;
		int ii = 0;
		
		long start = fromFile.length();
		// safeCopy calls this while already holding the lock; Java monitors are reentrant, so this
		// does not block.
		synchronized (IniFile.canSave)
		{		
			try
			{
				br = new BufferedReader(new InputStreamReader( new FileInputStream(fromFile)) );					
		
				while((temp=br.readLine())!=null)
				{
					vec.addElement(temp);
				}
		
				br.close();
				br = null;
		
				out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(toFile)));
		
				for(ii=0;ii<vec.size();ii++)
				{
					out.println((String)vec.get(ii));	
				}
		
				out.close();
				out = null;
				vec = null;				
			}
			catch (Exception e)
			{
				if(out != null){
					try{
						out.close();
						}
					catch(Exception e1){
						}
					out = null;
					}
				
				if(br != null){
					try{
						br.close();
					}
					catch(Exception e1){
					}
					br = null;
				}
				return false;	
			}	
				
			
			return true;
		}
	}

	public static boolean fileCopy(String from,String to)
	{
	  return fileCopy(from,to,true);
	}

	/**
	 * Streams line by line and opens the target before reading, so the target is truncated first
	 * and a failure midway leaves it partial.
	 */
	public static boolean fileCopy(String from,String to,boolean sync)
	{
		BufferedReader br = null;
		PrintWriter out = null;
		
		synchronized (IniFile.canSave)
		{
			if(sync)
				IniFile.synchronizeWrites(to);
			
			try
			{
				br = new BufferedReader(new InputStreamReader( new FileInputStream(from), Charset.forName("UTF-8").newDecoder() ) );		
		
				out = new PrintWriter( new OutputStreamWriter(new FileOutputStream(to), "UTF-8") );
		
				String temp = null;
				while((temp=br.readLine())!=null)
				{
					out.println(temp);	
				}
		
				br.close();
				out.close();
				br = null;
				out=null;				
				
				if(sync)
					IniFile.markFileUnwrite(to);
			}
			catch(MalformedInputException mie){
				if(out != null){
							try{
								out.close();
								}
							catch(Exception e){
								}
							out = null;
							}
						
						if(br != null){
							try{
								br.close();
								}
							catch(Exception e){
								}
							br = null;
							}			
						// On malformed UTF-8, both streams are closed and fileCopy2 rewrites the
						// target from the start with the platform charset.
						boolean success = fileCopy2( from, to, sync );
						if(sync)
							IniFile.markFileUnwrite(to);
						return success;
						}
					
			catch (Exception e)
			{
				if(out != null){
					try{
						out.close();
						}
					catch(Exception e1){
						}
					}
				
				if(br != null){
					try{
						br.close();
						}
					catch(Exception e1){
						}
					}
				
				if(sync)
					IniFile.markFileUnwrite(to);
				
				return false;
			}	
			return true;
		}
	}

	/**
	 * Platform-charset variant used after malformed UTF-8; it does no write marking of its own,
	 * leaving that to fileCopy.
	 */
	public static boolean fileCopy2( String from, String to, boolean sync )
	{
			BufferedReader br = null;
			PrintWriter out = null;
			
			synchronized (IniFile.canSave)
			{		
				try
				{
					br = new BufferedReader(new InputStreamReader( new FileInputStream(from)) );		
			
					out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(to)));
			
					String temp = null;
					while((temp=br.readLine())!=null)
					{
						out.println(temp);	
					}
			
					br.close();
					out.close();
					br = null;
					out=null;						
				}
				catch (Exception e)
				{
					if(out != null){
						try{
							out.close();
							}
						catch(Exception e1){
							}
						}
					
					if(br != null){
						try{
							br.close();
							}
						catch(Exception e1){
							}
						}
					
					return false;
				}	
				return true;
			}
		}

	public static String replace(String str,String replaceStr, String repWith)
	{
		int ind;
		// Rescans from the start after each change until no occurrence is left, so replacing "/"
		// with a backslash turns a/b/c into a\b\c.
		while((ind = str.indexOf(replaceStr)) != -1)
		{
			str = str.substring(0,ind) + repWith + str.substring(ind+replaceStr.length());
		}	
		return str;
	}

	public static void sop(String str)
	{
		// Debug output stays silent unless b_debug is true.
		if( b_debug )
		{
			System.out.println(str);	
		}
	}
 
 	public static String getVersion()
 	{
 		return version;
 	}

 	static public boolean isConfigTest(String xZFilename)
	{
		// True for names ending in _cf or _cf_ex; unlike isIcTest, the name must not be null.
		if( xZFilename.endsWith("_cf_ex") || xZFilename.endsWith("_cf") )
		{
			return true;
	  	}
		return false;
	}

	public static boolean fileRename( String wfile, String oldFilePath, boolean sync )
	{
		// Plain rename first. If it fails, the content is copied with fileCopy (no write marking),
		// then safeCopy, and the source is deleted only after a successful copy.
		boolean isRename = new File(wfile).renameTo(new File(oldFilePath));
		if(!isRename)
		{
			if( !EgInstallInfo.fileCopy(wfile, oldFilePath, false ) 
				&& !EgInstallInfo.safeCopy(wfile, oldFilePath,false ) )
			{
				// False only when the rename and both copies fail.
				return false;
			}
			new File(wfile).delete();
			return true;
		}
		return isRename; 
	}

	public static boolean safeCopy(String from,String to, boolean sync)
	{
		// The sync flag is not passed on; this always behaves like safeCopy(from, to).
		return EgInstallInfo.safeCopy(from, to);
	}

	public static boolean safeCopy(File fromFile,File toFile)
	{
		// Defaults sync to true, so the target is marked for writing during the copy.
		return EgInstallInfo.safeCopy(fromFile,toFile,true);
	}

}
