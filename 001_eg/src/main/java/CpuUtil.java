/*
 * Collects CPU and process output for one host by launching a separate Java process that runs
 * GetCpu, and caches the result per host in static hashtables that all instances share. initJava
 * builds the shared command prefix once. execute appends the host, a total memory figure from
 * findMemory or findExeMemory, and an OS key from getMyos. Before the first run for a host it also
 * fills that host's section of eg_cpu.ini with perfmon names. Output lines starting with
 * "#Processor@" are kept apart from the rest, and the run's duration sets how long the cached
 * result is reused. When getAppPid is set, an EgAppPid run fills the maps that getPidMap and
 * getUserMap read.
 */
import com.eg.IniFile;
import com.egurkha.util.EgJNIUtil;
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class CpuUtil {

    private String rhost;
	public static String newSync = new String("ns"); 
	public static String syncString = new String("cpuUtil1");
	/**
	 * One lock object per host, created under syncString in execute, so runs for different hosts
	 * do not block each other.
	 */
	public static Hashtable syncHash = new Hashtable();
	/**
	 * Per-host cache lifetime in milliseconds, derived in execute from how long the last GetCpu
	 * run took.
	 */
	public static Hashtable timeOut = new Hashtable();
	public static Hashtable apppidMap = new Hashtable();
	/**
	 * Non-processor lines of the last run per host; cache hits return a shallow clone of the
	 * stored list.
	 */
	public static Hashtable output = new Hashtable();
	public static Hashtable procoutput = new Hashtable();
	/**
	 * Time each host's output was last stored; execute compares it with the cache lifetime.
	 */
	public static Hashtable times = new Hashtable();
	/**
	 * Total memory figure per host, reused while its memorytimes entry is under two hours old.
	 */
	public static Hashtable memory = new Hashtable();
	public static Hashtable memorytimes = new Hashtable();
	/**
	 * Whether the last stored run for a host also gathered app pid data; when getAppPid is set, a
	 * cache hit needs this to be true.
	 */
	public static Hashtable apppidStatus = new Hashtable();
	public static Hashtable userHash = new Hashtable(); 
	private static String whoami = new String("CpuUtil");
	/**
	 * Shared command prefix; null means initJava has not built it yet.
	 */
	private static String cmd=null;
	/**
	 * Set only by the constructors that take a host name; findMemory(true) and findExeMemory(true)
	 * dereference it.
	 */
	XCmdGeneric xcmdG=null;
	private EgUtilities egutil;
	private static  long MB = 1024*1024;
	EgJNIUtil egPerfUtil = null;
	public boolean getAppPid = false;
	/**
	 * Holds one section per host with the perfmon names that execute writes before the first run.
	 */
	public String iniFile = EgInstallInfo.getInstallDir()+"/agent/config/eg_cpu.ini";
	public static String oslang = null;
	public static String userlang = null;

	/** OS name. */
    public String osName = null;

    /**
     * Targets localhost and leaves xcmdG null, so only local memory lookups work.
     */
    public CpuUtil()
	{
		rhost = "localhost";
		initJava();
	}

	public CpuUtil(boolean getAppPid)
	{
		rhost = "localhost";
		initJava();	
		this.getAppPid = getAppPid;		
	}

	/**
	 * Remote constructor; the XCmdGeneric lets the memory lookups copy and run their helpers on
	 * rhost.
	 */
	public CpuUtil(String rhost)
	{
		this.rhost = rhost;
		xcmdG = new XCmdGeneric(rhost);
		initJava();
	}

	public CpuUtil(String rhost, boolean getAppPid)
	{
		this.rhost = rhost;
		xcmdG = new XCmdGeneric(rhost);
		initJava();		
		this.getAppPid = getAppPid;
	}
	/**
	 * Runs one local collection with the cache checked and prints the returned list.
	 */
	public static void main(String[] args) {
		CpuUtil tt= new CpuUtil();
		System.out.println(tt.execute(false));
	}

	/**
	 * Chooses the lookup key for eg_encode.ini. If the primary language is ENU and the user locale
	 * is not, it uses the user locale. If both are ENU, it uses the UI language code. Otherwise it
	 * uses the primary code, so "JPN" is looked up as "JPN". Returns the trimmed value, or null;
	 * oslang and userlang are set as a side effect.
	 */
	private static String getEncodingFormat(){

		IniFile iniLang = new IniFile(EgInstallInfo.getInstallDir()+"/lib/"+"eg_lang_info.ini",false);
		IniFile iniEncode = new IniFile(EgInstallInfo.getInstallDir()+"/lib/"+"eg_encode.ini",false);

		String primaryLangCode = iniLang.getValue("OS_INFO","Primary Language Code");
		String UserLocale = iniLang.getValue("OS_INFO","User Locale");
		String UILangcode = iniLang.getValue("OS_INFO","UI Language code");
		oslang = primaryLangCode;
		userlang = UILangcode;


		// A "-" locale is treated like a missing one, so it can never match ENU below.
		if(UserLocale == null || UserLocale.equalsIgnoreCase("-")) UserLocale = "";

		if(primaryLangCode != null && primaryLangCode.length() > 0){
			primaryLangCode = primaryLangCode.trim();

			if(UserLocale != null && UserLocale.length() > 0){
				UserLocale = UserLocale.trim();
			}

			String Encodetype = "";

			if(primaryLangCode.equalsIgnoreCase("ENU")){
				if(!UserLocale.equalsIgnoreCase("ENU")){
					Encodetype = iniEncode.getValue("ENCODING_FORMAT",UserLocale);
				}else{
					Encodetype = iniEncode.getValue("ENCODING_FORMAT",UILangcode);
				}
			}else{
				Encodetype = iniEncode.getValue("ENCODING_FORMAT",primaryLangCode);
			}

			if(Encodetype != null && Encodetype.length() > 0){
				return Encodetype.trim();
			}
		}
		return null;
	}

	/**
	 * Double-checked build of cmd. The first test skips the lock once cmd exists, and the second
	 * catches a thread that built it while this one waited.
	 */
	private static void initJava()
    {		
		if ( cmd != null ) return;
		synchronized (whoami) {
			if (cmd != null) return;

			String eGurkhaInstall=EgInstallInfo.getInstallDir();

			String jarLoc = eGurkhaInstall+"\\lib\\";
			String statics;

			// Classpath uses Windows backslashes and ";" separators.
			statics = " -cp \""+
					  jarLoc+"eg_agent.jar;" +
					  jarLoc+"eg_util.jar;" +
					  jarLoc+"eg_plus.jar;" +
					  jarLoc+";" +
					  "\"";

			String temp = System.getProperty("java.specification.version");
			// Java 1.3 gets three extra jars on the classpath.
			if(temp != null && temp.equalsIgnoreCase("1.3")) {
				statics = " -cp \"" + jarLoc + "eg_agent.jar;" +
						  jarLoc + "eg_util.jar;" +
						  jarLoc + "eg_plus.jar;" +
						  jarLoc + ";" +
						  jarLoc + "jnet.jar;" +
						  jarLoc + "jcert.jar;" +
						  jarLoc + "jsse.jar;" +
					  "\"";
			}

			String variables = getEnvParameters();
			String java = eGurkhaInstall+"\\jre\\bin\\";
			String os = System.getProperty("os.name");
			String jVersion = System.getProperty("java.version");
			String tmpPath = null;
			// Lexicographic string comparison, e.g. "1.6.0_45" against "1.5" is positive because
			// '6' > '5'.
			boolean isAbove15 = (jVersion.compareTo("1.5") > 0); 
			// Above 1.7 the child also skips minidumps; between 1.6 and 1.7 it only redirects the
			// error and heap dump files. On Windows both go to NUL instead of /dev/null.
			if(jVersion.compareTo("1.7") > 0){
				tmpPath = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateMinidumpOnCrash";
				if (os != null && os.toLowerCase().indexOf("win") >= 0){
					tmpPath = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateMinidumpOnCrash";
				}
			}else if(jVersion.compareTo("1.6") > 0){
				tmpPath = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null";
				if (os != null && os.toLowerCase().indexOf("win") >= 0){
					tmpPath = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL";
				}
			}


			String tmpStr = "java ";
			if(tmpPath != null) tmpStr = tmpStr+tmpPath+" ";
    		boolean server64bit = true;
    		String encodeFormat = CpuUtil.getEncodingFormat();
    		String encodeStr = " ";

			if(encodeFormat != null) {encodeStr = " -Dfile.encoding=\""+encodeFormat+"\" ";}

			// The flag stays true only when jre/bin/client exists.
			if (!new File(EgInstallInfo.getInstallDir()+"/jre/bin/client").exists()) {
                server64bit = false;
            }

			String jvmStr = "";
			// Heap limit comes from EgMainAgent.getCpuExecMemory; it is dropped entirely when that
			// value is zero or less.
			jvmStr = "-Xmx"+EgMainAgent.getCpuExecMemory+"M";
			if(EgMainAgent.getCpuExecMemory <= 0) jvmStr = "";
			// Of the three branches, only the middle one adds -client: Java above 1.5 with the
			// client directory present. The other two build the same string.
			if (os.toLowerCase().indexOf("win") >= 0 && !server64bit) {
				// The command ends with "GetCpu " so execute can append the host, memory and OS
				// key as arguments.
				cmd = java+tmpStr+jvmStr+" "+statics+" "+variables+encodeStr+" -Djava.library.path=\""+eGurkhaInstall+"\\bin;"+eGurkhaInstall+"\\lib\" -DegurkhaInstallDir=\""+eGurkhaInstall+"\" GetCpu ";
			} else {
				if(isAbove15 && server64bit){
					cmd = java+tmpStr+jvmStr+" -client "+statics+" "+variables+encodeStr+" -Djava.library.path=\""+eGurkhaInstall+"\\bin;"+eGurkhaInstall+"\\lib\" -DegurkhaInstallDir=\""+eGurkhaInstall+"\" GetCpu ";
				}else{
					cmd = java+tmpStr+jvmStr+" "+statics+" "+variables+encodeStr+" -Djava.library.path=\""+eGurkhaInstall+"\\bin;"+eGurkhaInstall+"\\lib\" -DegurkhaInstallDir=\""+eGurkhaInstall+"\" GetCpu ";
				}
			}	
		} //synchronized
    }

	/**
	 * Runs findmemory.vbs through cscript, copying it to the remote directory first if it is
	 * absent. It expects exactly two result elements and reads the first as a list of lines,
	 * skipping empty lines and the markers "eG_Done", "EgDone" and "ok". The first line with two
	 * or more ":" tokens gives the value, so "Total:8192" yields 8192. A bad number or no such
	 * line yields -1.
	 */
	private long findMemory(boolean doRemote)
	{
		ArrayList log = null;

		if(doRemote)
		{
			if(!xcmdG.checkForExeOnRemote("findmemory.vbs"))
			{
				xcmdG.copyExeToRemote(EgInstallInfo.getInstallDir()+"/bin/findmemory.vbs",true);
			}
			String cmd = "cscript.exe "+EgInstallInfo.getXCmdRemoteDirectory()+"findmemory.vbs //NoLogo";
			log = xcmdG.executeRemoteCommand(cmd);
		}else{ 
			egutil = EgUtilities.createInstance();
			String cmd = "cscript.exe "+EgInstallInfo.getInstallDir()+"/bin/findmemory.vbs //Nologo";
			log = egutil.getExecOutputLines(cmd); 
		}
		if(log == null || log.size() != 2)
		{
			return(-1);
		}
		else
		{
			ArrayList list = (ArrayList)log.get(0);
			String token = null;
			long ret = -1;
			if (list != null)
			{
				for (int a1=0; a1 < list.size(); a1++)
				{
					token	=  (String)list.get(a1);
					if(list == null || token.length() <= 0 || token.equalsIgnoreCase("eG_Done") || token.equalsIgnoreCase("EgDone") || token.equalsIgnoreCase("ok")) continue;
					StringTokenizer tokenizer = new StringTokenizer(token,":");
					if (tokenizer.countTokens() >= 2) 
					{
						tokenizer.nextToken();
					}
					else continue;
					String mem = tokenizer.nextToken();
					try
					{
						ret = Long.parseLong(mem);
					}
					catch (Exception e)
					{
						ret = -1;
					}
					break;
				}
			}
			return(ret);
		}
	}
	
	/**
	 * Same parsing as findMemory but with findmemory.exe; execute uses it only when the script
	 * returns below zero.
	 */
	private long findExeMemory(boolean doRemote)
	{
		ArrayList log = null;

		if(doRemote)
		{
			if(!xcmdG.checkForExeOnRemote("findmemory.exe"))
			{
				xcmdG.copyExeToRemote(EgInstallInfo.getInstallDir()+"/bin/findmemory.exe",true);
			}
			log = xcmdG.executeRemoteCommand("findmemory.exe");
		}else{ 
			egutil = EgUtilities.createInstance();
			log = egutil.getExecOutputLines(EgInstallInfo.getInstallDir()+"/bin/findmemory.exe"); 
		}
	
		if(log == null || log.size() != 2)
		{
			return(-1);
		}
		else
		{
			ArrayList list = (ArrayList)log.get(0);
			String token = null;
			long ret = -1;
			if (list != null)
			{
				for (int a1=0; a1 < list.size(); a1++)
				{
					token	=  (String)list.get(a1);
					if(list == null || token.length() <= 0 || token.equalsIgnoreCase("eG_Done") || token.equalsIgnoreCase("EgDone") || token.equalsIgnoreCase("ok")) continue;
					StringTokenizer tokenizer = new StringTokenizer(token,":");
					if (tokenizer.countTokens() >= 2) 
					{
						tokenizer.nextToken();
					}
					else continue;
					String mem = tokenizer.nextToken();
					try
					{
						ret = Long.parseLong(mem);
					}
					catch (Exception e)
					{
						ret = -1;
					}
					break;
				}
			}
			return(ret);
		}
	}

	/**
	 * Passing bCheckCache false forces a fresh run even when cached output is still within its
	 * lifetime.
	 */
	public ArrayList execute(boolean doRemote, boolean bCheckCache)
	{
		return(execute(doRemote,3*1000,bCheckCache));
	}


	public ArrayList execute(boolean doRemote)
	{
		return(execute(doRemote,3*1000,true));
	}

	public ArrayList execute(boolean doRemote,long mSec)
	{
		return(execute(doRemote,mSec,true));
	}

	/**
	 * Processor lines from this host's last run, or null before any run.
	 */
	public ArrayList getProcResult(){
		return (ArrayList)procoutput.get(rhost);
	}

    public ArrayList execute(boolean doRemote,long mSec,boolean bCheckCache)
    {
        Object lock = null;

		ArrayList log = null;
		// The global syncString lock ensures threads for the same host receive the same lock
		// object. new String gives that object its own identity, apart from any other string equal
		// to rhost.
		synchronized (syncString)
		{
			lock = syncHash.get(rhost);
			if (lock == null)
			{
				lock = new String(rhost);
				syncHash.put(rhost,lock);
			}
		}

		// cache lifetime: last measured timeout, never below the agent refresh interval
		Long lLong = (Long)timeOut.get(rhost);
		// The lifetime is the stored timeout, raised to at least processInfoRefresh. With a
		// refresh of 60000, a stored 45000 becomes 60000 and a stored 90000 stays 90000.
		mSec = EgMainAgent.processInfoRefresh;
		if(lLong != null)mSec = lLong.longValue();
		long refresh = EgMainAgent.processInfoRefresh;
		if (mSec < refresh) mSec = refresh;
		long msec = System.currentTimeMillis();

		lLong = (Long)times.get(rhost);
		// Lock-free fast path for recent output. With getAppPid set, cached output is used only if
		// that run also collected pid data.
		if(lLong != null && bCheckCache)
		{
			if((msec - lLong.longValue()) < mSec)
			{
				if (getAppPid)
				{
					Boolean bLong = (Boolean)apppidStatus.get(rhost);
					if(bLong != null && bLong.booleanValue())
					{
						log = (ArrayList)output.get(rhost);
						if(log != null) return((ArrayList)log.clone());
					}
				}
				else
				{
					log = (ArrayList)output.get(rhost);
					if(log != null) return((ArrayList)log.clone());
				}
			}
		}
		log = new ArrayList();

        // Re-checks under the host lock, so a thread that waited while another refreshed returns
        // that result instead of starting a second process.
        synchronized(lock)
        {
			lLong = (Long)times.get(rhost);
			msec = System.currentTimeMillis();
			if(lLong != null && bCheckCache)
			{
				if((msec - lLong.longValue()) < mSec)
				{
					if (getAppPid)
					{
						Boolean bLong = (Boolean)apppidStatus.get(rhost);
						if(bLong != null && bLong.booleanValue())
						{
							log = (ArrayList)output.get(rhost);
							if(log != null) return((ArrayList)log.clone());
						}
					}
					else
					{
						log = (ArrayList)output.get(rhost);
						if(log != null) return((ArrayList)log.clone());
					}
				}
			}

			lLong = (Long)memorytimes.get(rhost);
			long memory = -1;

			if(lLong != null)
			{
				if((msec - lLong.longValue()) < (2*EgConfigInfo.msecPerHour))
				{
					lLong = (Long)CpuUtil.memory.get(rhost);
					if(lLong != null) memory = lLong.longValue();
				}
			}
						
			// If both lookups fail, null is returned and no cache entry changes.
			if(memory < 0)
			{
				memory = findMemory(doRemote);	
				if(memory < 0)
				{
					memory = findExeMemory(doRemote);
					if(memory < 0) {
						return(null);
					}
				}
				this.memory.put(rhost,new Long(memory));
				memorytimes.put(rhost,new Long(System.currentTimeMillis()));
			}

			String myCmd = null;

			if (!rhost.equalsIgnoreCase("localhost")) {
				// The result of this call is not used.
				EgJNIUtil.isHostAvailable(rhost);
			}
			
			// osName is filled lazily only for localhost; a remote host needs setOS first, or the
			// string "null" is appended.
			if(this.osName == null && rhost.equalsIgnoreCase("localhost")){
				this.osName = this.getMyos(null);
			}

			// E.g. prefix + "localhost 8192 2012".
			myCmd = cmd+" "+rhost+" "+memory+" "+this.osName;			
			String[] vars = (new IniFile(this.iniFile)).getVariables(rhost);
			if(vars == null || vars.length == 0)
			{
				// Re-reads the file under newSync so that entries another thread just saved are
				// seen and not fetched twice.
				synchronized(newSync)
				{
					IniFile iniFile = new IniFile(this.iniFile,true);
					vars = iniFile.getVariables(rhost);
					if(vars == null || vars.length == 0)
					{
						EgJNIUtil.setUserLanguage();
						String result =  EgJNIUtil.getLocalePerfmon(rhost,GetCpu.obj);
						iniFile.setValue(rhost, GetCpu.obj, result); 
						result =  EgJNIUtil.getLocalePerfmon(rhost,GetCpu.obj2);
						iniFile.setValue(rhost, GetCpu.obj2, result); 
						result =  EgJNIUtil.getLocalePerfmon(rhost,GetCpu.obj3);
						iniFile.setValue(rhost, GetCpu.obj3, result);
						for (int i=0;i<GetCpu.ctrs3.length;i++) {
							result =  EgJNIUtil.getLocalePerfmon(rhost,GetCpu.ctrs3[i]);
							iniFile.setValue(rhost, GetCpu.ctrs3[i], result);
						}
						for (int i=0;i<GetCpu.ctrs.length;i++) {
							result =  EgJNIUtil.getLocalePerfmon(rhost,GetCpu.ctrs[i]);
							iniFile.setValue(rhost, GetCpu.ctrs[i], result);
						}						
						iniFile.saveFile();
					}
				}
			}
			System.out.println("Executing "+myCmd);
			egutil = EgUtilities.createInstance();
			long currT = System.currentTimeMillis();
			log  = egutil.getExecOutputLines(myCmd);
			long currTPlus = System.currentTimeMillis();
			System.out.println((currTPlus - currT)+" "+new Date()+" After executing "+myCmd);

			// Fewer than two elements returns an empty list without touching times, so the next
			// call tries again.
			if(log == null || log.size() < 2) {
				return(new ArrayList());
			}

			log = (ArrayList)log.get(0);

			if(log == null || log.size() <= 0) {
				times.put(rhost,new Long(System.currentTimeMillis()));
				return(log);
			}

			ArrayList procLog = null;
			String token = null;

			long size = log.size();
			int cols = 1;
			// The timeout is four times the run time, clamped to between the refresh interval and
			// three times it, then capped at four EgConfigInfo.msecPerMin. With a 60000 refresh, a
			// 20000 run gives 80000 and a 70000 run gives 180000.
			long sec = ((currTPlus - currT)*4L);
			if(sec < EgMainAgent.processInfoRefresh)
			{
				sec = EgMainAgent.processInfoRefresh;
			}else if (sec > 3*EgMainAgent.processInfoRefresh)
			{
				sec = 3*EgMainAgent.processInfoRefresh;
			}

			if(sec > 4 * EgConfigInfo.msecPerMin) sec = 4 * EgConfigInfo.msecPerMin;

			System.out.println((new Date()+" Size is "+size+" timeout is "+sec));
			this.timeOut.put(rhost,new Long(sec));

			ArrayList retValue = new ArrayList();
			procLog = new ArrayList();

			// "#Processor@" lines go to procoutput (read by getProcResult); all others form the
			// returned list.
			for(int i=0;i<log.size();i++){

				token = (String)log.get(i);

				if(token.startsWith("#Processor@")){
					procLog.add(token);
				}else{
					retValue.add(token);
				}
			}

			log = retValue;

			if (getAppPid)
			{
				EgAppPid egApppid = new EgAppPid();
				Hashtable t = egApppid.execute(rhost);
				Hashtable t2 = egApppid.userHash;
				if (t != null) {
					apppidMap.put(rhost,t);
				}
				if (t2 != null) {
					userHash.put(rhost,t2);
				}
				apppidStatus.put(rhost,new Boolean(true));
			}
			else
			{
				apppidStatus.put(rhost,new Boolean(false));
			}
			output.put(rhost,log);
			procoutput.put(rhost, procLog);
			// times is written after output so that the fast path finds output already stored when
			// the timestamp is fresh.
			times.put(rhost,new Long(System.currentTimeMillis()));
        }

		return(log);
    }

	/**
	 * Null until a run with getAppPid has stored a map for the host.
	 */
	public static Hashtable getPidMap(String rhost)
	{
		return((Hashtable)apppidMap.get(rhost));
	}

	public static Hashtable getPidMap()
	{
		return((Hashtable)apppidMap.get("localhost"));
	}

	public static Hashtable getUserMap(String rhost)
	{
		return((Hashtable)userHash.get(rhost));
	}

	public static Hashtable getUserMap()
	{
		return((Hashtable)userHash.get("localhost"));
	}
	
	/**
	 * Set the OS, by default os name retrieved from the local machine, local machine os property. 
	 * We need this function when we are doing monitoring on a remote machine.
	 * 
	 * @param os OS name
	 */
	public void setOS(String os) {
		// For localhost the given name is reduced to a short key; remote hosts keep the string
		// exactly as passed, so callers must pass the key form.
		if (rhost.equalsIgnoreCase("localhost")) {
			this.osName = this.getMyos(os);
		} else {
			this.osName = os;
		}
	}

	/**
	 * Get the OS, by default OS name retrieved from the local machine.
	 * 
	 * @param os OS name
	 * @return short OS key passed to the GetCpu command, or null if not recognised
	 */
	private String getMyos(String os) {
        // Checks run in order, so "Windows Server 2012 R2" gives "2012", and "windows 10" also
        // gives "2012". XP, 2003, 2000 and NT need an exact match, so "Windows XP Professional"
        // gives null.
        String myos = null;
    	if (os == null) {
	        myos = System.getProperty("os.name");

	        // With no name given, a non-blank WindowsOsHelper result replaces the os.name
	        // property.
	        java.lang.String os1 = new WindowsOsHelper().setOs();
			if ((os1 != null) && (os1.trim().length() > 0)) {
				myos = os1;
			}
    	} else {
    		myos = os;
    	}
        String tmpos = myos.toLowerCase();

        myos = null;
                    
     	  if ((tmpos.indexOf("2008") > -1) || (tmpos.indexOf("vista") > -1) || (tmpos.indexOf("windows 7") > -1)){
     	  	myos = "2008";
     	  } else if ((tmpos.indexOf("windows 8") > -1) || (tmpos.indexOf("2012") > -1) || (tmpos.indexOf("windows 10") > -1)){
				myos = "2012";
			} else if (tmpos.indexOf("2016") > -1) {
				myos = "2016";
			} else if (tmpos.equals("windows xp") || tmpos.equals("windows 2003")){
				myos = "2003";
			}else if (tmpos.equals("windows 2000")) {
				myos = "2000";
			} else if (tmpos.equals("windows nt")) {
				myos = "nt";
			}
		
        return myos;
    }
	
	public static String getEnvParameters()
    {
        // Always empty, so nothing is inserted between the classpath and the encoding option in
        // cmd.
        String ret="";
        return ret;
    }
}
