/*
 * Serves as the abstract base for monitoring tests that connect to a remote JVM over JMX and turn
 * its platform MXBeans into measure tables. The constructor reads the test parameters, normalises
 * the timeout and thresholds, and builds the JMX service URL. connectToJVM must then succeed
 * before any pull*Statistics method can return real data, since each of them reads beanServerConn.
 * Rate-style measures (process CPU, GC, threads, uptime) are differences against the previous
 * sample. Each such pull saves its sample through setCurrentValue and reads it back through
 * getPreviousValue, in one properties file keyed by reporting name, port and test name and guarded
 * by the JVMSync lock. Values that cannot be obtained are generally reported as -5.0.
 */
import com.eg.EgUtils;
import com.eg.IPV6Helper;
import com.eg.IniFile;
import com.egurkha.util.EgUtilities;
import com.sun.management.ThreadMXBean;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ClassLoadingMXBean;
import java.lang.management.CompilationMXBean;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.TabularData;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnector;
import javax.management.remote.rmi.RMIServer;

/**
 * Base class for the instrumentation classes that pull performance
 * metrics from a monitored JVM over JMX.
 */
public abstract class JVMInstrumentation extends EgSnmpGenericTest {
	
	/**
	 * Set from the mode parameter in the constructor: "yes" or "true" in any case turns it on,
	 * while anything else or a missing value leaves it off.
	 */
	protected boolean isSnmp= false;
	protected boolean isJmxSuccess = false;
	protected boolean isSnmpSuccess = false;
    /**
     * Built by the constructor as the host alone, or as host:port when Jmx_Remote_Port is present
     * and not "None"; for host h and port 9999 it is "h:9999".
     */
    protected String urlStr ="";
    /**
     * userName and password default to "none" when the parameter is absent; connectToJVM sends
     * credentials only when neither of them equals "none", ignoring case.
     */
    protected String userName =""; 
    protected String password ="";
    /**
     * Kept as given, including "None"; the RMI registry path in connectToJVM parses it as an int,
     * so a non-numeric value makes that path end without a connection.
     */
    protected String jvmPort ="";
    /**
     * Defaults to "jmxrmi" when the parameter is missing, "None" or "Null". It is the URL suffix
     * for the Default server type and the name looked up in the RMI registry path.
     */
    protected String jndiName ="";
    /**
     * Compared with "none" in getJmapResult to run jmap from the PATH; any other value is taken as
     * a directory whose bin/jmap is run.
     */
    protected String jmappath="";
    /**
     * Only the exact text "true" makes pullMemoryStatistics collect a jmap class histogram into
     * heap_histo_info.
     */
    protected String heapOnOff ="";
    /**
     * include and exclude are comma-separated class-name prefixes that filter the jmap histogram
     * rows. A trailing "*" is stripped, and include "all" or "*" accepts every class.
     */
    protected String include =""; 
    protected String exclude = "";
    protected String server_type_name ="";
    protected String server_version ="";
    /**
     * Decided by getPercentCpuFromLPAR from the uname -L output. While it is true, per-thread CPU
     * is reported as a share of the partition CPU figure rather than as a share of uptime.
     */
    protected boolean isLpar = false;
    /**
     * Lets getPercentCpuFromLPAR read the AIXusePS ini setting and run uname -L only on its first
     * call; the answers are kept in isLpar and aixUsePs.
     */
    protected boolean firstTime = true;
    /**
     * usePs comes from the usePS parameter and aixUsePs from the agent ini; either one forces
     * isLpar to false on every getPercentCpuFromLPAR call.
     */
    private boolean usePs = false;
    private boolean aixUsePs = false;

    // JMXServiceURL is a representation of addresses of JMX API connector servers. 
    private JMXServiceURL jmxService = null; 
    
    /**
     * Set when the connector opened through the service URL succeeds; closeJVMConn closes it
     * together with rmiConnector.
     */
    private JMXConnector jmxConnector = null;

    /**
     * Set only by the RMI registry path in connectToJVM.
     */
    private RMIConnector rmiConnector = null;
    
    /**
     * MBeanServerConnection Provides a representation of a connection to an MBean server,
     *  either within the local Java virtual machine or in a remote Java virtual machine
     */
    protected MBeanServerConnection beanServerConn = null;
    
    /**
     * Percent thresholds that sort threads into low, medium and high CPU buckets. The low bound is
     * reloaded from the ini on every thread pull. The other two default to 30 and 50 when their
     * parameters do not parse as integers.
     */
    protected double threads_Cpu_Util_Low = 0.0; 
    protected double threads_Cpu_Util_Medium = 0.0; 
    protected double threads_Cpu_Util_High = 0.0;
    /**
     * -1 stands for "All" or "*"; the value is 20 when the Max_Thread_Count parameter does not
     * parse.
     */
    protected int no_Of_Top_Threads = 0;
    
    /**
     * These lists are replaced on each full pullThreadStatistics pass. They hold one '~'-separated
     * detail string per thread, grouped by state, CPU bucket or deadlock.
     */
    protected ArrayList threads_runnable_info;
    protected ArrayList threads_waiting_info;
    protected ArrayList threads_blocked_info;
    protected ArrayList threads_timed_waiting_info;
    protected ArrayList threads_cpu_utils_high_info;
    protected ArrayList threads_cpu_utils_medium_info;
    protected ArrayList threads_cpu_utils_low_info;
    protected ArrayList deadlock_threads_info;
    /**
     * Thread ids, as strings, of the lock owners seen in the latest thread sample.
     */
    protected Set blockingThreadsId;
    /**
     * Replaced with an empty list on every pullMemoryStatistics call. When heapOnOff is "true" it
     * is filled with "class^instances^%instances^MB^%bytes" rows from getJmapResult.
     */
    protected ArrayList heap_histo_info;
    
    /**
     * Only its javax.net.ssl.* entries are used; setSSLProperties copies them into system
     * properties.
     */
    private String sslPropertyFile = EgInstallInfo.getInstallDir() + "/agent/management.properties";
    
    /**
     * Shared store of the previous sample for every test. The constructor creates it empty so that
     * setCurrentValue, which loads the file before it stores, can write the first value.
     */
    private static String jvmInfoProps = EgInstallInfo.getInstallDir() + "/agent/logs/jvminfo.properties";
    /**
     * A new String gives a lock object distinct from the interned literal "JVMSync", so only code
     * that uses this field contends for it. It guards every read and write of jvmInfoProps.
     */
    public static String JVMSync = new String("JVMSync");
    
    /**
     * Filled only when pullUptimeStatistics sees a restart with a positive gap, in the form
     * "lastSample#start#downMinutes".
     */
    protected String jvmUptimeDDLine = new String();
    private String reportMgrTime = new String("");
    /**
     * False only when the reportmanagertime parameter is "no" or "false". It chooses whether
     * restart times come from dateInfo or from the agent's own clock.
     */
    private boolean isReportMgrTime = true;
    /**
     * Lower-cased OS name of the target, taken from alos when set and otherwise from the agent's
     * own os.name; it is tested for "win" and "aix".
     */
    protected String targetJVMOsName;
    
    /**
     * targetHost as returned by IPV6Helper.getValidIPAddress; it is used when building URLs.
     */
    protected String tempHost;

    /**
     * Passed to the connector as jmx.remote.protocol.provider.pkgs and looked up from testerInfo
     * by server type.
     */
    private String provider =null;
    /**
     * Service URL built by the constructor; for server type IBMWLP it is re-read from a file on
     * every connect instead.
     */
    private String jvmURL = null;
    private String serverName = "";
	protected String useSudo = "";	
	protected String targetProcessUserName = "";
	/**
	 * Set for server type IBMWLP when a service_URL_path is given. serviceURLPath then names the
	 * address file, and lastModifiedTime with lastLocalAddress cache its last content.
	 */
	private boolean isWASLiberty = false;
	private String serviceURLPath = null;
	private long lastModifiedTime = -1;
	private String lastLocalAddress = null;
	/**
	 * File name appended to service_URL_path to reach the address file.
	 */
	private static final String LIBERTY_JMX_LOCAL_ADDRESS = "com.ibm.ws.jmx.local.address";
    
	//To identify Zing JVM and update the measures accordingly 
	protected boolean zingJVM = false;
	/**
	 * True only when the com.azul.zing MBean domain is present. That makes pullMemoryStatistics
	 * read memory from those MBeans instead of the platform ones.
	 */
	protected boolean zingMXBeanExists = false;
	/**
	 * Once true, isZVM returns immediately without querying the JVM again.
	 */
	protected boolean jvmIdentified = false;
	
	//Azul Zing Local Constants
	private static final String FIXED = "FIXED";
	/**
	 * The ELASTIC and FIXED pool size types become 2.0 and 1.0 in getZingMemoryDetails; any other
	 * type becomes 0.0.
	 */
	private static final String ELASTIC = "ELASTIC";
	/**
	 * Placeholder reported for values that are unknown or do not apply.
	 */
	private static final String MINUS_FIVE = "-5.0";
	/**
	 * Field separator inside the memory result rows.
	 */
	private static final String HASH = "#";
	/**
	 * The order matters. Indexes 0 and 1 are CompositeData converted by compositeResult, index 6
	 * is read directly by getZingMxBeanDetails, and the rest are stored raw.
	 */
	protected static final String[] memoryAttribute = { "JavaHeapMemoryUsage",
			"NonJavaHeapMemoryUsage",
			"JavaHeapUsingMoreMemoryThanInitiallyReserved",
			"PercentJavaHeapOccupiedAfterCollection",
			"ApplicationObjectHeapUse",
			"ApplicationObjectHeapUsableMemory",
			"ApplicationObjectHeapMemoryPercentInUse" };

	/**
	 * queryZingMxBean reads these by index: 0 is the type, 1 the name, 2 the size type, then the
	 * initial, current size and current use values.
	 */
	protected static final String[] memoryPoolAttribute = { "Type", "Name",
			"MemoryPoolSizeType", "InitialReserved", "CurrentSize",
			"CurrentUse" };
	
	// Supplies the JMX provider and the service URL prefix for each server type
	com.eg.EgTesterInfo testerInfo = new com.eg.EgTesterInfo("agent");
	
	/**
	 * Caches whether the monitored JVM is 1.6 or above; makeFalse clears it together with the bulk
	 * CPU-time flags.
	 */
	protected boolean isJreVersionFound = false;
	protected boolean isJreAbove6 = false;	
	
	//This variable will be set to true if the JVM is Oracle Hotspot with a version 6u25 or above
	private boolean isOracleHotSpotVersion6u25 = false;
	/**
	 * Set by getAllThreadCpuTime. After a bulk call works, it is found and true. After
	 * IllegalArgumentException it is found and false, so later calls skip the bulk path. After any
	 * other failure both are false, so the bulk call is tried again.
	 */
	private boolean isOracleHotSpotVersion6u25found = false;
	
	/**
	 * Default-locale number format shared by both formatValue methods, so grouping and decimal
	 * marks follow the agent's locale.
	 */
	private static DecimalFormat decimalFormat = (DecimalFormat) NumberFormat
			.getNumberInstance();
	
	/**
	 * Supplies the thread that connectWithTimeout runs the blocking connect on.
	 */
	private final ThreadFactory daemonThreadFactory = new DaemonThreadFactory();	
	/**
	 * Joins nested item names when getObject flattens open MBean data into a Hashtable.
	 */
	private String seperator = ":";
    
    /**
     * Reads the test parameters once and turns them into connection settings: the target URL, JNDI
     * name, credentials and a timeout of at least 240000. It also reads the thread-CPU thresholds
     * for JvmThreadTest and the restart-time source for JvmUptimeTest. It creates the
     * previous-value file and, as its last step, copies SSL settings into system properties, so
     * constructing a test changes JVM-wide state before any connect.
     */
    public JVMInstrumentation(String[] argv)
    {
        super(argv);
    
        // Disable buffer pooling of JBoss remoting
        System.setProperty("jboss.remoting.pooled-buffers", "false");

        String mode = getValueForParam("mode");
        if((mode != null) && ((mode.equalsIgnoreCase("yes") )|| (mode.equalsIgnoreCase("true"))) )
        {
         this.isSnmp= true;
        }
        else
        { 
        	isSnmp= false;	
        }
        tempHost=IPV6Helper.getValidIPAddress(targetHost);
       
        jvmPort = getValueForParam("Jmx_Remote_Port");
        if (jvmPort == null || "None".equalsIgnoreCase(jvmPort)) {
        	urlStr = tempHost;
		} else {
			if(jvmPort != null ) {
				urlStr = tempHost + ":" + jvmPort;
			} 
		}

		this.jndiName = getValueForParam("Jndi_Name");
		if (jndiName == null || "None".equalsIgnoreCase(jndiName) || "Null".equalsIgnoreCase(jndiName) ) {
        	jndiName = "jmxrmi";
        }
        
        this.userName = getValueForParam("user");
        if (userName == null) {
        	userName = "none";
        }
        
        this.password = getValueForParam("password");
        if (password == null) {
        	password = "none";
        }
        
        // Only "yes", in any case, enables it; "true" does not.
        String usePSStr = getValueForParam("usePS");
        if (usePSStr != null && ((usePSStr.length() > 0)) && usePSStr.equalsIgnoreCase("yes") ) {
        	usePs = true;
        } 
        
        server_type_name = getValueForParam("server_type_name");
        
        // timeout is raised to at least 240000: 60000 or a negative value becomes 240000, while
        // 300000 stays. connectToJVM derives its connect wait from it.
        if (timeout >= 0) 
		{
            if (timeout < 240000) 
			{
                timeout = 240000;
            }
        }
        else {
            timeout = 240000;
        }
        
        // Thresholds come from Pct_Medium_Cpu_Util_Threads and Pct_High_Cpu_Util_Threads.
        // Integer.parseInt rejects null and decimal text such as "30.5", and the defaults 30 and
        // 50 are used then.
        if (entity.equals("JvmThreadTest"))
        {
            try {
            	String threads_Cpu_Util_Medium_Str = getValueForParam("Pct_Medium_Cpu_Util_Threads");
                threads_Cpu_Util_Medium = Integer.parseInt(threads_Cpu_Util_Medium_Str);
            } catch(Exception exp){
                    threads_Cpu_Util_Medium = 30;
            }
            try {
            	String threads_Cpu_Util_High_Str = getValueForParam("Pct_High_Cpu_Util_Threads");
                threads_Cpu_Util_High = Integer.parseInt(threads_Cpu_Util_High_Str);
            } catch(Exception exp){
                    threads_Cpu_Util_High = 50;
            }
            
            try 
            {
            	String noOfTopThreadStr = getValueForParam("Max_Thread_Count");
                // "All" in any case or "*" gives -1. Other text is parsed, and null or non-numeric
                // text falls to 20 through the exception handler.
                if(noOfTopThreadStr!= null && (noOfTopThreadStr.equalsIgnoreCase("All") ||  noOfTopThreadStr.equals("*") ) ) 
                {
                	no_Of_Top_Threads = Integer.parseInt("-1");
                } 
                else 
                {
                	no_Of_Top_Threads = Integer.parseInt(noOfTopThreadStr);
                }
         }
         catch( Exception exp )
         {
        	 no_Of_Top_Threads = 20;
         }
        }
        if ( entity.equals( "JvmUptimeTest") )
        {
        	// Only "no" or "false" turns off report-manager time; a missing parameter keeps it on.
        	reportMgrTime = getValueForParam("reportmanagertime");
			
        	if( reportMgrTime != null && ( reportMgrTime.equalsIgnoreCase("no") || reportMgrTime.equalsIgnoreCase("false") ) )
        	{
        		isReportMgrTime = false;
        	}
        	else 
        	{
        		isReportMgrTime = true;
        	}
        }
        
        if( alos != null )
        {
        	targetJVMOsName = alos.toLowerCase();
        }
        else
        {
        	targetJVMOsName = System.getProperty("os.name").toLowerCase();
        }

        // Without this file the first setCurrentValue could not load it and would store nothing,
        // so no previous value would ever exist.
        try 
        {
                File infoFile = new File(jvmInfoProps);
                if ( infoFile != null && !infoFile.exists() )
                {
                     infoFile.createNewFile();
                }
        }
        catch (IOException e){}

        String service_URL_path = getValueForParam("service_URL_path");
		server_version =  getValueForParam("jboss_version");  

        // Chooses how jvmURL is built. IBMWLP with a service path defers to the address file. A
        // jboss_version appends ":version" to the type before the prefix lookup. Other types use
        // prefix + host:port. An empty type uses the Default prefix plus "/" + jndiName.
        if (server_type_name != null && (server_type_name.length()>0)) {	
        	provider = testerInfo.getJmxProvider( server_type_name );
 
				/**
		 		* For IBM WebSphere Liberty, extract and use the service URL from com.ibm.ws.jmx.local.address
		 	    * file present in from serverLocation
		 	    */
				if ((service_URL_path != null) && (service_URL_path.length() > 0) && server_type_name.equals("IBMWLP")) {

					// No URL is built here for this type, because connectToJVM reads it through
					// getLibertyServiceURL on each connect.
					String separator = System.getProperty("file.separator");
					serviceURLPath = service_URL_path + separator + LIBERTY_JMX_LOCAL_ADDRESS;
					isWASLiberty = true;
					
				} 
				else if (server_version != null && (server_version.length()>0)){
					// getting jmx provider for server
					provider = testerInfo.getJmxProvider( server_type_name );
					// getting the jmx serviceurl for server type and appending with host IP and JVM port
					server_type_name = server_type_name + ":" + server_version;
					// server_type_name itself was changed just above, so type "T" with version "7"
					// is now "T:7", and that combined name selects the URL prefix.
					jvmURL = testerInfo.getJmxServiceUrlPrefix(server_type_name); 
					jvmURL = jvmURL + tempHost + ":" + jvmPort;
				} else {
					// getting jmx provider for server
					provider = testerInfo.getJmxProvider( server_type_name );
					// getting the jmx serviceurl for server type and appending with host IP and JVM port
					jvmURL = testerInfo.getJmxServiceUrlPrefix(server_type_name); 
					jvmURL = jvmURL + tempHost + ":" + jvmPort;
				}

		} else {
        	// Example: with prefix P, host h, port 9999 and the default JNDI name, the URL is
        	// "Ph:9999/jmxrmi".
        	server_type_name = "Default";

        	provider = testerInfo.getJmxProvider( server_type_name );
			// getting the jmx serviceurl for server type and appending with host IP and JVM port
			jvmURL = testerInfo.getJmxServiceUrlPrefix(server_type_name); 
			jvmURL = jvmURL + tempHost + ":" + jvmPort + "/" + jndiName;
        }
        // need to set additional SSL properties
        setSSLProperties();
    }
    
    /**
     * Clears the cached version results, so the next pullThreadStatistics and getAllThreadCpuTime
     * check the target again.
     */
    protected void makeFalse(){
    	isJreVersionFound = false;
    	isJreAbove6 = false;
    	isOracleHotSpotVersion6u25 = false;
    	isOracleHotSpotVersion6u25found = false;
    }
    
    /**
     * Properties whose key starts with "javax.net.ssl." and whose value is non-empty are set
     * JVM-wide, with the value trimmed. Other keys are ignored, and a missing or unreadable file
     * leaves system properties unchanged.
     */
    private void setSSLProperties()
    {
    	Properties props=new Properties();
    	try 
    	{
    		props.load(new FileInputStream(sslPropertyFile));
			for (Enumeration e = props.propertyNames(); e.hasMoreElements();) 
			{
				String key = (String)e.nextElement();
				if (key.startsWith("javax.net.ssl.")) {
					String value = props.getProperty(key);
					if (value != null && value.length() > 0)
						System.setProperty(key, value.trim());					
				}
			}
		} catch (Exception e) {
		}
    }

    /**
	 * Reads the JMX service URL of IBM WAS Liberty Profile, which is not static,
	 * from its local address file. The last value read is reused while the file is unchanged.
	 */
	private String getLibertyServiceURL() {

		// Returns the last line of the address file, or null when the file is missing or holds no
		// lines. Re-reading is skipped while the file's modification time equals the one stored
		// from the previous read.
		String lineStr = null;
		DataInputStream iStream = null;

		try {
			File f = new File(serviceURLPath);
			// check whether file exists
			if (!f.exists()) {
				this.lastModifiedTime = -1;
				this.lastLocalAddress = null;
				return lineStr;
			}
			// get last modified timestamp
			long lastModified = f.lastModified();
			// check whether timestamp is changed
			if ((this.lastModifiedTime > 0) && (this.lastModifiedTime == lastModified)) {
				// The lastModifiedTime > 0 test keeps the cache off until a time has been stored;
				// File.lastModified also returns 0 when it cannot read the time.
				lineStr = this.lastLocalAddress;
				return lineStr;
			}
			// new timestamp, serviceURL possibly modified
			lastModifiedTime = lastModified;
			iStream = new DataInputStream(new FileInputStream(f));

			String line = null;
			// Each line overwrites the previous one, so only the last line is used.
			while ((line = iStream.readLine()) != null) {
				lineStr = line;
				lastLocalAddress = lineStr;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (iStream != null) {
					iStream.close();
				}
			} catch (Exception e) {

			}
			iStream = null;
		}

		return lineStr;
	}
    
    /**
     * Opens beanServerConn for the pull methods. It first goes through JMXConnectorFactory with a
     * bounded wait. If that raises IOException, it looks the connector stub up in the RMI registry
     * at targetHost:jvmPort. Returns true only when a server connection exists; every failure
     * closes any connectors and returns false.
     */
    protected boolean connectToJVM(String port, String userName, String password)
	{
        int waitForCompletion = 0;

        /**
		 * For IBM WebSphere Liberty Profile, get JMX local - service URL from file
		 */
		if (isWASLiberty) {
			// For IBMWLP the URL is re-read each time, and a missing or empty address file ends
			// the attempt here.
			jvmURL = getLibertyServiceURL();
			if (jvmURL == null) {
				System.err.println(entity.toUpperCase()
						+ " : Problem to find JMX Service URL from " + LIBERTY_JMX_LOCAL_ADDRESS + " for Host "
						+ reportingName);				
				return false;
			}
		}

		try 
		{
			// A malformed URL throws here and lands in the outer handler, which returns false.
			jmxService = new JMXServiceURL(jvmURL);
				//Map to store the details like the provider information and the user identity and Password for remote connection
				Map<String, Object> environment = new HashMap<String, Object>();
                
                // The wait is a fifth of timeout, but at least 30000 ms. With the constructor's
                // minimum of 240000 it is 48000, and a timeout of 300000 gives 60000.
                waitForCompletion = (int)timeout/5;
                if (waitForCompletion < 30000)
                {
                    waitForCompletion = 30000;
                }
                environment.put("jmx.remote.protocol.provider.pkgs", provider);
                
                if( waitForCompletion > 0 ) 
                {
                    // The same wait, as text in milliseconds, is given to the connector as its
                    // request timeout.
                    environment.put("jmx.remote.x.request.waiting.timeout", Long.toString(waitForCompletion));
                }

				boolean rmiConnectionFailed = false;

				// If there is user name and password then put them into the environment
				if (!userName.equalsIgnoreCase("none")
						&& !password.equalsIgnoreCase("none")) {
					// Credentials go in as a two-element String array under
					// jmx.remote.credentials, and only when both name and password differ from
					// "none".
					String[] credentials = { userName, password };
					environment.put("jmx.remote.credentials", credentials);

                    try {
							jmxConnector = connectWithTimeout(jmxService, waitForCompletion, TimeUnit.MILLISECONDS, environment);							
                    } catch (IOException expt) {
						// Only an IOException, which includes the timeout thrown by
						// connectWithTimeout, leads to the registry path; other exceptions reach
						// the outer handler.
						rmiConnectionFailed = true;
                    }

				} else //If user name and password are not provided 
				{
					try {
							jmxConnector = connectWithTimeout(jmxService, waitForCompletion, TimeUnit.MILLISECONDS, environment);
					} catch (IOException expt) {
						rmiConnectionFailed = true;
					}
				}
				/*
				 * If the connection through the service URL fails, look up the
				 * connector server directly in the RMI registry.
				 */
				if (rmiConnectionFailed)
				{
					// Registry path: the connector server stub is fetched by jndiName through an
					// EgSslRMIClientSocketFactory given the host, port and wait. Any failure here
					// is swallowed and leaves beanServerConn null, for example when jvmPort is
					// "None" and parseInt throws.
					beanServerConn = null;
					try {
						EgSslRMIClientSocketFactory cFactory = new EgSslRMIClientSocketFactory(
										targetHost,
										Integer.parseInt(jvmPort),
										waitForCompletion);
						Registry reg = LocateRegistry.getRegistry(targetHost,
								Integer.parseInt(jvmPort), cFactory);
												
						RMIServer stub = (RMIServer) reg.lookup(jndiName);
						rmiConnector = new RMIConnector(stub, environment);
						// The stub is wrapped in an RMIConnector and connected with the same
						// environment, so the credentials are sent on this path too.
						rmiConnector.connect(environment);
						beanServerConn = rmiConnector.getMBeanServerConnection();						
					} catch (Exception e) {
					}					
				} else {
					beanServerConn = jmxConnector.getMBeanServerConnection();
				}

				if (beanServerConn != null) {
					return true;
				} else {
					System.out
							.println(entity.toUpperCase()
									+ " : Connection to JVM is not established for Host : "
									+ reportingName);
					// Closes whatever was opened, so a half-open connector is not left behind.
					closeJVMConn();
					return false;
				}
			} catch (Exception exp) {
				System.out.println(entity.toUpperCase()
						+ " : Connection to JVM is not established for Host : "
						+ reportingName);
				closeJVMConn();
				return false;
			}        
    }
    
	/**
	 * Connects on a daemon thread and gives up after the given timeout.
	 */
	private JMXConnector connectWithTimeout(
			final JMXServiceURL lavaURL, long timeout, TimeUnit unit,
			final Map environment) throws IOException {
		
		// A queue of capacity one is the handoff between the connecting thread and the caller:
		// whichever fills the single slot first wins. The worker offers the connector or its
		// failure. If the caller has already timed out and filled the slot with a sentinel, the
		// offer fails and the worker closes the connector so it is not left open.
		final BlockingQueue<Object> mailbox = new ArrayBlockingQueue<Object>(1);
		ExecutorService executor = Executors
				.newSingleThreadExecutor(daemonThreadFactory);
		
		executor.submit(new Runnable() {
			public void run() {
				try {
					JMXConnector connector = JMXConnectorFactory.connect(
							lavaURL, environment);
					if (!mailbox.offer(connector)) {
						connector.close();						
					}
				} catch (Throwable t) {
					mailbox.offer(t);					
				}
			}
		});
		Object result = null;
		try {
			// Waits up to the timeout. For example, with 48000 ms, a connect that finishes at
			// 50000 ms arrives too late and is closed by the worker.
			result = mailbox.poll(timeout, unit);
			if (result == null) {
				// The empty-string sentinel claims the slot, so a late connector is refused. If
				// the offer fails, the worker filled the slot in the meantime and its result is
				// taken instead. After a successful offer, result stays null and the timeout path
				// follows.
				if (!mailbox.offer("")) {
					result = mailbox.take();
				}
			}
		} catch (InterruptedException e) {			
			// ignore
		} finally {
			// shutdown does not interrupt the worker, so awaitTermination can add up to another
			// timeout while a connect is still running.
			executor.shutdown();
			try {
				executor.awaitTermination(timeout, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				// ignore
			}
		}
		// Null here means nothing arrived in time or the wait was interrupted; both are reported
		// as a timeout IOException.
		if (result == null) {
			System.out.println("JMX Connection timed out: " + lavaURL);
			throw new IOException("JMX Connection timed out: " + lavaURL);
		}
		if (result instanceof JMXConnector)			
			return (JMXConnector) result;
		// Rethrows the worker's failure with its own type where it is checked-compatible. Other
		// throwables are wrapped in IOException.
		try {
			throw (Throwable) result;
		} catch (IOException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		} catch (Error e) {
			throw e;
		} catch (Throwable e) {
			throw new IOException(e.toString());
		}
	}
    
    /**
     * Closes both connector kinds if they are present. Close errors are ignored, and the fields
     * keep their references.
     */
    public void closeJVMConn()
    {
        try
        {
            if(jmxConnector != null)
            {
                jmxConnector.close();
            }
            
            if (rmiConnector != null)
            {
            	rmiConnector.close();
            }
        } 
        catch (Exception e)
        {
        }			 
    }

	  /**
	   * Adds one measure row holding measureCount copies of -5.0 through addNewMeasure and returns
	   * true. A zero or negative count adds nothing and returns false.
	   */
	  protected boolean setUnknownMeasure(int measureCount)
	    {
	    	if (measureCount > 0) {

	    		ArrayList al = new ArrayList();
	            for(int i=0; i < measureCount; i++)
	            {
	            	al.add(new Double(MINUS_FIVE));
	            }
	    		addNewMeasure(al);
	    		
	    		return true;
	    	}
	    	else {
	    		return false;
	    	}
	    }
	  
	/**
	 * This method returns the previous value saved in Properties file 
	 * @return the previous value
	 */
	  protected String getPreviousValue()
	    {
		  	String previousValue = null;
	    	// The key joins the reporting name, port and test name, such as "srv:8080:JvmGcTest",
	    	// so each test on each target keeps its own entry; setCurrentValue builds the same
	    	// key. Returns null when the file cannot be read or the key is absent.
	    	String key = reportingName + ":" + portNo + ":" + entity;
	            java.util.Properties prop = new java.util.Properties();
	            InputStream fStream = null;
	            // The properties file is shared by all the tests, so access to it is serialized
	            try {
	            	synchronized(JVMSync)
	            	{
			            fStream = new FileInputStream(jvmInfoProps);
			            prop.load(new BufferedInputStream(fStream));
			            previousValue = prop.getProperty(key);
	            	}
	            } catch (IOException expt) 
	            {
	            }
	            finally {
	            	if (fStream != null) {
	            		try {
	            			fStream.close();
	            		} catch (IOException e) {
	            		}
	            	}
	            }
	        
	        return previousValue;
	    }
	
	/**
	 * This method formats a String from ArrayList
	 * @param classPath
	 * @return String
	 */
	protected StringBuffer formatString( ArrayList classPath)
    {
           // Joins the entries with ':', or with ';' for a target whose OS name starts with "win",
           // and also appends the delimiter after the last entry: ["a","b"] gives "a:b:" on other
           // systems.
           StringBuffer finalString = new StringBuffer();
           String delimiter = ":";
 
           if (targetJVMOsName.startsWith("win"))
           {
        	   delimiter = ";";
           }

           for( int i=0; i < classPath.size(); i++ )
         {
               String pathValue = (String)classPath.get(i);

               String cpValue= pathValue + delimiter ;
               finalString.append(cpValue);
         }
 
        return finalString;
    }
	
	/**
	 * This method formats for BootClassPath or Class path displayed in the detail view
	 * @param classPath
	 * @return
	 */
	protected String pathString( String classPath)
    {
       // Splits on ';' when the text contains one after position 0, otherwise on ':', and rebuilds
       // the text with the delimiter and two spaces after every entry: "a;b" becomes "a;  b;  ".
       // Empty entries disappear because StringTokenizer skips them.
       String  pathString="";
 
       String token;
       String delimiter;
       StringTokenizer strPath;

      if(classPath.indexOf(";") > 0 )
      {
          delimiter = ";";
      }
      else
      {
          delimiter = ":";
      }
      strPath = new StringTokenizer(classPath, delimiter);

      while(strPath.hasMoreTokens())
      {
         token = strPath.nextToken();
         pathString = pathString + token + delimiter + "  ";
      }
    
      return pathString;
    }
    
	/**
	 * This method returns the server runtime milli seconds that had passed
	 * @return the time in milli seconds
	 */
	private long getJVMRunTime(){
		
		// Returns the monitored JVM's uptime in milliseconds, or -1 without a connection or when
		// the proxy call fails; callers read a negative value as unknown.
		if( beanServerConn == null ) {
			return -1;
		} 

		try
        {
			RuntimeMXBean runtimeMxBean = ManagementFactory.newPlatformMXBeanProxy(beanServerConn, ManagementFactory.RUNTIME_MXBEAN_NAME,
                RuntimeMXBean.class);

    		return runtimeMxBean.getUptime();
        } 
        catch (Exception e)
        {
        	e.printStackTrace();
            return -1;
        }
	}
    
    /**
     * Converts a byte count to megabytes as text through EgUtils.convertMemoryValues; every memory
     * row uses it.
     */
    private String changeUnit( double value)
    {
        return EgUtils.convertMemoryValues(  Double.toString(value), "B", "MB");
    }

	/**
	 * Reads the processor count of the monitored JVM's host through its OperatingSystem MXBean. It
	 * returns 0 on failure, which process CPU reports as -5.0 and the thread calculation treats
	 * like a single processor.
	 */
	private int getLocalProcessors() {
		try {
			OperatingSystemMXBean osBean = ManagementFactory
					.newPlatformMXBeanProxy(beanServerConn,
							ManagementFactory.OPERATING_SYSTEM_MXBEAN_NAME,
							OperatingSystemMXBean.class);

			return osBean.getAvailableProcessors();

		} catch (Exception e) {
			return 0;
		}
	}
    
    /**
     * Returns minutes and leftover seconds written as one decimal number: 150 seconds gives min 2
     * and rem 30, parsed from "2.30" as 2.3. Fractions of a second are dropped, and zero or
     * negative input is returned unchanged.
     */
    protected double secondsToMinutes( double seconds )
    {
    	double minutes = seconds;
    	
    	if ( seconds <= 0.0 )
    	{
    		return minutes;
    	}
    	
		int min = (int)(seconds/60.0);
		int rem = (int)(seconds%60.0);

		double total = min+rem;

        return Double.parseDouble(min + "." + rem);
    }
    
    //  This method returns the right side tokens in the descriptor file
    protected String getRHS(int which){
    	
    	// Returns rhs[which] when lhs is non-empty and which is not negative, and null otherwise;
    	// an index past the end of rhs throws ArrayIndexOutOfBoundsException.
    	if (lhs != null  && lhs.length > 0 && which >= 0) {
    		return rhs[which];
    	}
    	else{
    		return null;
    	}
    }
    
    /**
     * True when the OperatingSystem MBean is an instance of
     * com.ibm.lang.management.OperatingSystemMXBean. Any failure, including a missing connection,
     * prints a note and gives false.
     */
    protected boolean isIBMJvmRunning() 
    {	
        boolean isIBMJvm = false;
        ObjectName objResource = null;
        
        try 
        {
        	objResource = new ObjectName("java.lang:type=OperatingSystem");
			isIBMJvm = beanServerConn.isInstanceOf(objResource,"com.ibm.lang.management.OperatingSystemMXBean");
        }
        catch(Exception exp)
        {
        	System.out.println("Unable to get JVM Type !!!");
        }
        
        return isIBMJvm;
    }
    
    /**
     * Takes the text before '@' in the runtime name, so "4242@node" gives "4242". A name without
     * '@' makes substring throw, and null is returned.
     */
    protected String getPID()
	{
	    String pid = null;
	    
	    try 
	    {        
	        RuntimeMXBean runttimeMxBean = ManagementFactory.newPlatformMXBeanProxy(beanServerConn, ManagementFactory.RUNTIME_MXBEAN_NAME, RuntimeMXBean.class);
	        
	        String runningName = runttimeMxBean.getName(); 
	        
	        pid = runningName.substring(0,runningName.indexOf("@"));
	        runttimeMxBean = null;
	        runningName = null;
	    }
	    catch( Exception exp )
	    {
	        System.out.println( "Unable to get PID information ..." );
	    }
	    
	    return pid;
	}
    
    /**
     * Returns OpenFileDescriptorCount and MaxFileDescriptorCount as the OperatingSystem MBean
     * sends them. getAttributes leaves out attributes it cannot read, so either key may be
     * missing; a missing connection or an error gives an empty table.
     */
    protected Hashtable pullFileDescriptorStatistics() 
	{
		ObjectName objResource = null;
		AttributeList attributes = null;
        Attribute attr = null;
		
    	Hashtable info = null;
    	
    	try
    	{
			int index = -1;
			objResource = new ObjectName("java.lang:type=OperatingSystem");

			if(beanServerConn==null)
			{
				return new Hashtable( );
			}

			if(info == null)
			{
				info = new Hashtable();
			}

			attributes = beanServerConn.getAttributes(objResource, new String[]{"OpenFileDescriptorCount","MaxFileDescriptorCount"});
						
			for(index = 0; index < attributes.size(); index++ )
			{
				attr = (Attribute)attributes.get(index);
				info.put(attr.getName(),attr.getValue());
			}
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		    info= new Hashtable();
		}
		
		return info;
	}
    
    /**
     * Returns the loaded, unloaded and total-loaded class counts as Doubles. Only proxy creation
     * is guarded; an exception from the three getters propagates to the caller.
     */
    protected Hashtable pullClassLoadingStatistics() 
	{
    	Hashtable info = null;
		
    	if(beanServerConn==null)
		{
			return new Hashtable( );
		}

		if(info == null)
		{
			info = new Hashtable();
		}	
  
		double totalLoadedClassCount = -5.0;
        double loadedClassCount = -5.0;
        double unloadedClassCount = -5.0;
        
		ClassLoadingMXBean classMxBean = null;
  
		try
		{
            classMxBean = ManagementFactory.newPlatformMXBeanProxy(beanServerConn,ManagementFactory.CLASS_LOADING_MXBEAN_NAME,
                ClassLoadingMXBean.class);
		}
		catch(Exception exp)
		{
			exp.printStackTrace();			
			return info;
		}

		loadedClassCount = classMxBean.getLoadedClassCount();
		totalLoadedClassCount = classMxBean.getTotalLoadedClassCount();
		unloadedClassCount = classMxBean.getUnloadedClassCount();
		
        info.put("NumberOfClassesLoaded", new Double( loadedClassCount ) );
        info.put("NumberOfClassesUnloaded", new Double( unloadedClassCount ) );
        info.put("TotalNumberOfClassesLoaded", new Double( totalLoadedClassCount ) );
		
		return info;
	}
    
  /**
   * Computes the process CPU percent of the monitored JVM. On aix targets with that OS MBean, the
   * partition figure from getPercentCpuFromLPAR is used when it is not negative. Otherwise the
   * ProcessCpuTime delta is divided by the uptime delta and the processor count, using the
   * "uptime|cpuTime" text saved by the previous call.
   */
  protected Hashtable pullResourcesStatistics() 
	{
	    	Hashtable<String, Double> info =  new Hashtable<String, Double>() ;
			ObjectName objResource = null;
			long processCpuTime  = 0;
			long previousProcessTime = 0;
			long previousUptime = 0;
			String value = new String();
			
			if(beanServerConn==null)
			{ 
				info.put("CpuUsage", new Double(-5.0));
				return info;
			}

			try
			{
				objResource = new ObjectName("java.lang:type=OperatingSystem");
                boolean isIBMJre = false;
                boolean isSunJre = false;
                
            	// Only JVMs whose OS MBean is one of these two interfaces have ProcessCpuTime read
            	// here; for others it stays 0.
            	isIBMJre = beanServerConn.isInstanceOf(objResource, "com.ibm.lang.management.OperatingSystemMXBean");                
                isSunJre = beanServerConn.isInstanceOf(objResource, "com.sun.management.OperatingSystemMXBean");

                if (targetJVMOsName.equalsIgnoreCase("aix") && isIBMJre) {
        			//Get Percent CPU from LPAR
        			String pid = getPID();
        			Double lparCpuStat = getPercentCpuFromLPAR( pid );
                    // A null or negative partition value falls through to the JMX calculation.
                    if (lparCpuStat != null && lparCpuStat >= 0) {
        				info.put("CpuUsage", lparCpuStat);
        				return info;
        			}       			
        		}
                
                if( isSunJre || isIBMJre )
                {
                    processCpuTime = (Long) beanServerConn.getAttribute(objResource, "ProcessCpuTime");
                }
                
                String previousValue = getPreviousValue();
	            if( previousValue != null && previousValue.length() > 0 )
	            {
		            try
		            {
			            // Example: saved text "600000|12000000000" gives a previous uptime of
			            // 600000 ms and a previous CPU time of 12000000000 ns. Text without '|'
			            // leaves both at 0, so the next figure averages over the whole lifetime.
			            if(previousValue.indexOf("|")> -1 ){
			            previousUptime = Long.parseLong(previousValue.substring(0,previousValue.indexOf("|")));
			            previousProcessTime = Long.parseLong(previousValue.substring(previousValue.indexOf("|")+1));
			            }
		            }
		            catch(Exception e){
		            	e.printStackTrace();
		            }
	            }

				// check for uptime, if the JVM is re-started 
				long upTime = getJVMRunTime();
				// An unknown uptime makes upTimeDiff -1 below, which reports -5.0.
				if( upTime < 0 )
				{
					previousUptime = 0;
				}

				long upTimeDiff = 0;
				// An uptime smaller than the saved one means the JVM restarted, so the whole
				// current uptime is the interval; the CPU-time delta below follows the same rule.
				if( upTime < previousUptime )
	            {
					// JVM is restarted
					upTimeDiff = upTime;
	            }
                else
                {
                	upTimeDiff = upTime - previousUptime;
                }
				
                value = upTime+"";
				
                int noOfCores = getLocalProcessors();
				double cpuUsage = 0.0; 
				long processCpuTimeDiff = 0;
				if( processCpuTime < previousProcessTime )
	            {
					// JVM is restarted
					processCpuTimeDiff = processCpuTime;
	            }
                else
                {
                	processCpuTimeDiff = processCpuTime - previousProcessTime;
                }
               
                // upTime is always converted to text, so the saved form is "uptime|cpuTime".
                if( value != null && value.length() > 0 )
                {
                    value = value + "|" + processCpuTime;
                }
				else
                {
                    value = value + processCpuTime;
                }
				
				// Saved before the result is computed, so the next call measures from this sample
				// even when this one yields -5.0.
				setCurrentValue(value);
				
				// Nanoseconds divided by milliseconds×10000 gives percent: 30000000000 ns over
				// 60000 ms on 2 processors is 30e9/(60000×10000×2) = 25.0. The result is capped at
				// 99.9, and a zero interval or processor count gives -5.0.
				if(upTimeDiff <= 0 || noOfCores == 0)
				{
					// CPU usage cannot be computed
					cpuUsage = -5.0;
				}
				else
				{				
					// CPU time is in nanoseconds and uptime in milliseconds
					cpuUsage = Math.min(99.9, (processCpuTimeDiff/(upTimeDiff*10000.0*noOfCores)));
				}
				
				info.put("CpuUsage", new Double( cpuUsage) );						
			   }
				catch( Exception exp )
			  {
			      info.put("CpuUsage", new Double(-5.0));
			  }			
				
				return info;
		}

	/**
	 * Returns the Object for the given type
	 * @param obj
	 * @return
	 */
	private Object getObject(Hashtable info, String key, Object obj){
		
		// Flattens open MBean data into info by type. Composite, tabular, map and collection
		// values recurse with longer keys. Anything else, arrays included, is stored under the key
		// as it is.
		if(obj instanceof CompositeData){
			return getCompositeData(info, key, (CompositeData)obj);
		}
		else if(obj instanceof TabularData){
			return getTabularData(info, key,(TabularData)obj);
		}
		else if(obj instanceof Map){
			return getMapData(info, key,(Map)obj);
		}
		else if(obj instanceof Collection){
			return getArrayData(info, key,((Collection)obj).toArray());
		}
		
		return getSimpleData(info, key,obj);
	}
	
	/**
	 * places the object to the hashtable
	 * @param obj
	 * @return
	 */
	private Object getSimpleData(Hashtable info, String key, Object obj){
		
		// A null key or value is skipped, since Hashtable rejects nulls.
		if(key != null && obj != null){
			info.put(key,obj );
		}
		
		return info;
	}
	
	/**
	 * place the array items to the hashtable
	 * @param obj
	 * @return
	 */
	private Object getArrayData(Hashtable info, String key, Object obj){
		
		if(obj == null)
			return getSimpleData(info, key,obj);
		
		// Elements are stored under "key[0]", "key[1]" and so on.
		int length = Array.getLength(obj);
		for (int i=0; i<length; i++) {
			Object listItem = Array.get(obj, i);
			getObject(info, key+"["+i+"]",listItem);
		}
		
		return info;
	}
	
	/**
	 * place the map items to the hashtable
	 * @param obj
	 * @return
	 */
	private Object getMapData(Hashtable info, String key, Map obj){
		if(obj == null)
			return getSimpleData(info, key,obj);
		
		Set mapKeys = obj.entrySet();
		
		Iterator mapItr = mapKeys.iterator();

		while (mapItr.hasNext()) {
			Map.Entry element = (Map.Entry) mapItr.next();
				// Entries are stored under "key[entryKey]".
				getObject(info,key+"["+element.getKey()+ "]",element.getValue());
		}
		
		return info;
	}
	
	/**
	 * place the TabularData to the hashtable
	 * @param obj
	 * @return
	 */
	private Object getTabularData(Hashtable info, String key, TabularData obj){
		if(obj == null)
			return getSimpleData(info, key,obj);
		
		// Each row's index values are appended as ":value", joined by ", " when there are several.
		// For the GC memory maps the row key is the pool name, so "LastGcInfo:memoryUsageBeforeGc"
		// becomes "LastGcInfo:memoryUsageBeforeGc:<pool>". The row's value then adds ":used",
		// ":max" and so on.
		int nIndexCount = obj.getTabularType().getIndexNames().size();
		
		Set se = obj.keySet();
		List indexVal = null;
		Object[] compositeKeyArr = null;
		
		for (Iterator itr = se.iterator(); itr.hasNext();) 
		{
			indexVal = (List)itr.next();
			compositeKeyArr = indexVal.toArray();

			StringBuilder tab = new StringBuilder(key);

			for (int j=0; j < nIndexCount; j++) 
			{
				if (j > 0) {
					tab.append(", ");
				}
				tab.append(seperator+compositeKeyArr[j]);
			}

			getCompositeData(info, tab.toString(), obj.get(compositeKeyArr));
		}

		return info;
	}
	
	/**
	 * place each CompositeData to the hashtable
	 * @param obj
	 * @return
	 */
	private Object getCompositeData(Hashtable info, String key, CompositeData obj){
		
		if(obj == null)
			return getSimpleData(info, key,obj);
		
		Set keys = obj.getCompositeType().keySet();
		for (Iterator itr = keys.iterator(); itr.hasNext();) {
			
			String comItemKey = (String)itr.next();
			// The "key" item is already part of the row key built by getTabularData, so its value
			// is not stored. The "value" item is stored under the row key itself, with no further
			// suffix.
			if (comItemKey.equals("key")) {
				 obj.get(comItemKey);
			}
			else if (comItemKey.equals("value")) {
				getObject(info, key, obj.get(comItemKey));
			}
			else {
				getObject(info, key+seperator+ comItemKey,obj.get(comItemKey));
			}
		}
		return info;
	}
	
	/**
	 * For each garbage-collector MBean, reports the collections since the last call and details of
	 * the last collection: start and end time, plus memory before and after keyed by pool id and
	 * then by usage item. Counts are saved as "name|count#name|count" for the next call. The
	 * result maps each collector name to its table.
	 */
	protected Hashtable pullFullGCStatistics() 
	{    	
    	Hashtable info = new Hashtable();
		ObjectName objResource = null;		
		Iterator iter = null;
		MBeanAttributeInfo[] attributeInfos = null;
		String attrName = "";
		
		try
		{			
			objResource = new ObjectName("java.lang:type=GarbageCollector,*");
			Set mbeans = beanServerConn.queryNames(objResource, null);
			iter = mbeans.iterator();
			ObjectName objInstance = null;
			
			String beanName="";
			String attrNameLastGcInfo = "LastGcInfo";
			String previousValue = null;
			// Read once for all collectors.
			previousValue = getPreviousValue();
			long collectCount = 0;
			
			String value = "";
			
			while (iter.hasNext())
			{
				objInstance = (ObjectName)iter.next();
				attributeInfos = beanServerConn.getMBeanInfo(objInstance).getAttributes();
				Hashtable memoryBeforeGc = new Hashtable();
				Hashtable memoryAfterGc = new Hashtable();
				Hashtable attributesInfo = new Hashtable();
				Hashtable lastGcInfo = new Hashtable();
				
				// Reset for each collector, so a name from the previous bean is not matched.
				beanName = "";
				
				for(int i = 0; i < attributeInfos.length; i++ )
				{
					Object attrValue = null;
					MBeanAttributeInfo attributeInfo = attributeInfos[i];
					
					try 
					{
						attrName = attributeInfo.getName();

						if( attrName.equalsIgnoreCase(attrNameLastGcInfo) )
						{
							attrValue = beanServerConn.getAttribute(objInstance, attrName);
							// Flattened keys look like "LastGcInfo:startTime" or
							// "LastGcInfo:memoryUsageBeforeGc:<pool>:used".
							lastGcInfo = (Hashtable)getObject(new Hashtable(), attrName, attrValue);
						}
						else if( attrName.equalsIgnoreCase("Name") )
						{
							beanName = (String)beanServerConn.getAttribute(objInstance, attrName);
						}
						else if( attrName.equalsIgnoreCase("CollectionCount") )
						{
							collectCount = (Long) beanServerConn.getAttribute(objInstance, attrName);
							// Get the previous collectionCount from previousValue
							long prevColCount = 0;

							// The stored state has the form "name|count#name|count...". A single
							// collector's state has no '#' and is read as one entry.
							if( previousValue != null && previousValue.length() > 0 )
							{
								try 
								{
									// Scans the saved entries for this collector's name and takes
									// its count.
									StringTokenizer strTok = new StringTokenizer(previousValue, "#");
									while( strTok.hasMoreTokens() )
									{                     
										String gcInfo = strTok.nextToken();										
										if(gcInfo != null && gcInfo.indexOf("|")>-1){
											String tmpGc = gcInfo.substring(0,gcInfo.indexOf("|"));
											String tmpCol = gcInfo.substring(gcInfo.indexOf("|")+1);
                                       
											// The Name attribute may not have been read yet, so look it up here
											if (beanName == "") {											
												for(int i2 = 0; i2 < attributeInfos.length; i2++ ){												
													MBeanAttributeInfo attributeInfox = attributeInfos[i2];
													try {
														String attrNamex = attributeInfox.getName();
														if( attrNamex.equalsIgnoreCase("Name") )	{																				
																beanName = (String)beanServerConn.getAttribute(objInstance, attrNamex);
																break;
														}										
													}catch (Exception e) { 
														e.printStackTrace();
													} 
												}
											}
											
											if(beanName != "" && tmpGc.equals(beanName)){
												prevColCount = Long.parseLong(tmpCol);
												break;
											}														
										}
									}
								} catch(Exception e){
									
								}								
							}

							// only the collections since the previous measurement are reported
							long lastCount = 0;

							// No saved count, or a saved count above the current one after a
							// restart, reports 0; a saved 10 and a current 14 report 4.
							if( prevColCount <=0 || (prevColCount > collectCount) ){
								lastCount = 0;
							}
							else {
								lastCount = (collectCount - prevColCount);
							}
							
		                    attributesInfo.put("CollectionCount", new Long( lastCount ) );
         				}

					}
					catch(Exception exp)
					{
						exp.printStackTrace();	
					}
				}
				
				// Each collector's current count is appended even when it has no last-GC details,
				// giving text such as "A|14#B|2".
				if(value != "") {
					value = value + "#";
				}
				
				value = value + beanName + "|" + collectCount ;
	
				// A collector without last-GC details gets no row in the result.
				if (lastGcInfo.size() == 0)
				{
					continue;
				}

				try
				{   
					Iterator iter2 = lastGcInfo.keySet().iterator();
					String key= "";
					String mainKey = "";
					String key2 = "";
					
					while(iter2.hasNext())
					{
						key = (String) iter2.next();

						if( key.equals("LastGcInfo:startTime") )
						{
							attributesInfo.put("startTime", (Long)lastGcInfo.get("LastGcInfo:startTime"));
						}
						else if( key.equals("LastGcInfo:endTime") )
						{
							attributesInfo.put("endTime", (Long)lastGcInfo.get("LastGcInfo:endTime"));
						}
						else if(key.indexOf("LastGcInfo:memoryUsageBeforeGc:")>-1){
							
							String id = "";
							String memoryAttrib = "";
							// Only keys of exactly four ':'-separated parts are split into pool id
							// and usage item; other keys leave both as empty strings.
							StringTokenizer strToken = new StringTokenizer(key,":");
							int count = strToken.countTokens();
							
							while(strToken.hasMoreTokens() && count == 4){
								mainKey = strToken.nextToken(); 
								key2 = strToken.nextToken();
								id = strToken.nextToken();
								memoryAttrib = strToken.nextToken();
							}
							
							// memoryBeforeGc maps each pool id to a table of usage items such as
							// init, used, committed and max.
							if(! memoryBeforeGc.containsKey(id)){
								Hashtable attib = new Hashtable();
								attib.put(memoryAttrib, lastGcInfo.get(key));
								memoryBeforeGc.put(id, attib);
							}
							else {
								Hashtable attib = (Hashtable) memoryBeforeGc.get(id);
								attib.put(memoryAttrib, lastGcInfo.get(key));
								memoryBeforeGc.put(id, attib);
							}
							attributesInfo.put("memoryBeforeGc", memoryBeforeGc);
						}
						else if(key.indexOf("LastGcInfo:memoryUsageAfterGc:")>-1){
							
							String id = "";
							String memoryAttrib = "";
							StringTokenizer strToken = new StringTokenizer(key,":");
							int count = strToken.countTokens();
							
							while(strToken.hasMoreTokens() && count == 4){
								mainKey = strToken.nextToken(); 
								key2 = strToken.nextToken();
								id = strToken.nextToken();
								memoryAttrib = strToken.nextToken();
							}
							
							if(! memoryAfterGc.containsKey(id)){
								Hashtable attib = new Hashtable();
								attib.put(memoryAttrib, lastGcInfo.get(key));
								memoryAfterGc.put(id, attib);
							}
							else {
								Hashtable attib =(Hashtable) memoryAfterGc.get(id);
								attib.put(memoryAttrib, lastGcInfo.get(key));
								memoryAfterGc.put(id, attib);
							}
							attributesInfo.put("memoryAfterGc", memoryAfterGc);
						}						
					}						
				}
				catch( Exception exp)
				{
					exp.printStackTrace();
				}
				
				info.put(beanName, attributesInfo);
			}
			
			// Saved once, after every collector has been visited.
			setCurrentValue(String.valueOf(value));
			
		}
		catch( Exception exp )
		{
			exp.printStackTrace();
		}
		
		return info;
	}

	/**
	 * For each collector, reports the collections, the seconds spent collecting and the percent of
	 * elapsed uptime spent collecting since the previous call. The saved form is
	 * "uptime#name|time:count~name|time:count", and each result value is
	 * "name#count#seconds#percent".
	 */
	protected Hashtable pullGCStatistics() 
	{    	
    	Hashtable info = null;
		ObjectName objResource = null;		
		Iterator iter = null;
		String value = "";		
		long previousUptime = 0;
		
		if(beanServerConn == null)
		{
			return new Hashtable();
		}
		if(info == null)
		{
			info = new Hashtable();
		}
		
		String previousValue = getPreviousValue();
        if( previousValue != null && previousValue.length() > 0 )
        {
        	try
        	{
	            if(previousValue.indexOf("#")> -1 ){
	            // The saved uptime is the text before the first '#'; text without '#' leaves it at
	            // 0.
	            previousUptime = Long.parseLong(previousValue.substring(0,previousValue.indexOf("#")).trim());
	            }
        	}
        	catch(Exception e){
        		e.printStackTrace();
        	}
        }
        
        // check for uptime, if the JVM is re-started 
        long upTime = getJVMRunTime();
        if( upTime < 0 ){
			previousUptime = 0;
		}

		long upTimeDiff = 0;
		// An uptime smaller than the saved one means a restart, so the whole current uptime is
		// used.
		if( upTime < previousUptime )
        {
			// JVM is restarted
			upTimeDiff = upTime;
        }
        else
        {
        	upTimeDiff = upTime - previousUptime;						
        }
		
        // The new saved value starts with the current uptime.
        value = upTime+"";		

		try
		{			
			objResource = new ObjectName("java.lang:type=GarbageCollector,*");
			Set mbeans = beanServerConn.queryNames(objResource, null);
			iter = mbeans.iterator();
			ObjectName objInstance = null;
		
			long previousTime = 0;
			long previousCount = 0;
			long lastDuration = 0;
			double processCpuTimeInSecond = 0.0;
			double percentGcTime = 0.0;
			GarbageCollectorMXBean gcMxBean = null;
			
			int gcCount = 0;
			
			while (iter.hasNext())
			{
				objInstance = (ObjectName)iter.next();
				
				// Collectors after the first are separated by '~'; the first one gets '#' below.
				if(gcCount!=0){
					value = value +"~";
				}
				
				previousTime = 0;
				previousCount = 0;
				lastDuration = 0;
				percentGcTime = 0.0;
				processCpuTimeInSecond = 0.0;
                
				gcMxBean = ManagementFactory.newPlatformMXBeanProxy(beanServerConn,
                        objInstance.toString(),GarbageCollectorMXBean.class);
              
				if( gcMxBean != null )
				{
					String gcName = gcMxBean.getName();
					long gcDuration = gcMxBean.getCollectionTime();
					long currentCollectionCount = gcMxBean.getCollectionCount();
					
					// previous value format: uptime#name|time:count~name|time:count...
					if( previousValue != null && previousValue.length() > 0 )
					{
						try
						{
							if(previousValue.indexOf("#")> -1 ){
                               String tempString = previousValue.substring(previousValue.indexOf("#")+1);
                               
                               if( tempString != null && tempString.length() > 0 ){
                               StringTokenizer gcInfo = new StringTokenizer(tempString, "~");
                               while(gcInfo.hasMoreTokens()){
                                   String tmpGc = gcInfo.nextToken();
                                   
                                   // Finds this collector's saved entry by the name before '|',
                                   // then reads the saved time after '|' and the count after ':'.
                                   if(tmpGc.substring(0,tmpGc.indexOf("|")).equals(gcName) ){
                                   StringTokenizer sTok = new StringTokenizer(tmpGc, ":");
                                   String tmp = sTok.nextToken();
                                   previousTime = Long.parseLong(tmp.substring(tmp.indexOf("|")+1));
                                   previousCount = Long.parseLong(sTok.nextToken());
                                   }
                               }
                               }                              
							}
						}
						catch(Exception e){
							e.printStackTrace();
						}
					}
					
                    // A collection time smaller than the saved one means a restart, so the current
                    // total is used.
                    if( gcDuration < previousTime )
					{
                    	lastDuration = gcDuration;
					}
					else
					{
						lastDuration = gcDuration-previousTime;

						if(lastDuration > 0)
						{
							// Example: a collection time rising from 1500 to 2700 ms gives 1200
							// ms, reported as 1.2 seconds.
							processCpuTimeInSecond = lastDuration/1000.0;
						}
						else
						{
							processCpuTimeInSecond = lastDuration;
						}
					}
                    
                    if( upTimeDiff <= 0 )
					{
						percentGcTime = 0.0;
					}
					else
					{				
						// With an uptime delta of 60000 ms, 1200 ms of collection is 2.0 percent;
						// the value is capped at 100.
						percentGcTime = ((double)lastDuration/upTimeDiff)*100;
					}
					
					if( percentGcTime > 100.0 )
					{
						percentGcTime = 100.0;
					}
					
					long gcCollectionCount = 0;
					
					// A saved count above the current one means a restart, so the current total is
					// reported.
					if( previousCount > currentCollectionCount )
					{
					    gcCollectionCount = currentCollectionCount;
					}
					else
					{
					    gcCollectionCount = currentCollectionCount - previousCount;
					}
					
					// value always holds at least the uptime, so this branch always runs.
					if( value != null && value.length() > 0 )
					{
						if(gcCount!=0){
							value = value + (gcName +"|" + gcDuration +":"+ currentCollectionCount);
						} else {
							value = value +"#"+gcName + "|" + gcDuration +":"+ currentCollectionCount;
						}
					}
					gcCount++;
					
					// Saved after each collector; the last save holds all of them.
					setCurrentValue(value);

					info.put(gcName, gcName + "#" + gcCollectionCount + "#"+ processCpuTimeInSecond + "#" + percentGcTime);
				}
			}
		}
		catch( Exception exp )
		{
			exp.printStackTrace();
			
			// On failure the result is empty, while the saved value keeps whatever was written
			// before the failure.
			info= new Hashtable();
		}
		
		return info;
	}

	/**
	 * Verifies whether the ZING JVM is running and collects relevant data using ZING MX Beans.
	 * @return true if the JVM type could be identified, false if it could not.
	 */
	private boolean isZVM() {
		// Identification runs until it succeeds once. A VM name containing "zing", a VM version
		// containing "azul" or a com.azul.zing MBean domain sets zingJVM, and only the domain sets
		// zingMXBeanExists. A failure leaves jvmIdentified false, so the check is tried again on
		// the next call.
		if (jvmIdentified) {
			return jvmIdentified;
		}
		try {
			RuntimeMXBean runtimeMxBean = ManagementFactory
					.newPlatformMXBeanProxy(beanServerConn,
							ManagementFactory.RUNTIME_MXBEAN_NAME,
							RuntimeMXBean.class);
			String vmName = runtimeMxBean.getVmName();
			String vmVersion = runtimeMxBean.getVmVersion();
			if ((vmName != null) && (vmName.toLowerCase().indexOf("zing") > -1)) {
				this.zingJVM = true;
			}
			if ((vmVersion != null)
					&& (vmVersion.toLowerCase().indexOf("azul") > -1)) {
				this.zingJVM = true;
			}
			String[] domains = beanServerConn.getDomains();
			if ((domains != null) && (domains.length > 0)) {
				for (int count = 0; count < domains.length; count++) {
					String domain = domains[count];
					if ((domain != null) && (domain.equals("com.azul.zing"))) {
						this.zingJVM = true;
						this.zingMXBeanExists = true;
					}
				}
			}
			this.jvmIdentified = true;
		} catch (Exception e) {
			jvmIdentified = false;
			e.printStackTrace();
		}
		return jvmIdentified;
	}
			
	/* This method is added to get composite values from Zing MEmory Pool */	
	private ArrayList compositeResult(CompositeData compositeData) {
		// Reads the initialReserved, memoryPoolSizeType, size and used items by name.
		// CompositeData.get throws for an item the type lacks, and that exception reaches the
		// caller.
		ArrayList al_attrListResult = new ArrayList();
		Set<String> set = null;
		try {
			set = compositeData.getCompositeType().keySet();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if ((set != null) && (set.size() > 0)) {
			al_attrListResult = this.getZingMemoryDetails(compositeData
					.get("initialReserved"), compositeData
					.get("memoryPoolSizeType"), compositeData.get("size"),
					compositeData.get("used"));
		}
		return al_attrListResult;
	}
	
	/* This method is the formation of Memory values(min,max and used) */
	private ArrayList getZingMemoryDetails(Object minObj, Object typeObj,
			Object maxObj, Object usedObj) {
		/* Initialized with Dash Five */
		String min = MINUS_FIVE;
		// Returns six strings in the order min, type code, max, used, free and percent used. Sizes
		// go through changeUnit, and any missing input stays "-5.0".
		String type = MINUS_FIVE;
		String max = MINUS_FIVE;
		String used = MINUS_FIVE;
		String free = MINUS_FIVE;
		String per_used = MINUS_FIVE;
		ArrayList list = new ArrayList();
		/* checking for NULL for min Value */
		if (minObj != null) {
			// min is parsed as a double, while max and used are parsed as long, so non-integer
			// text for those two throws NumberFormatException.
			min = changeUnit(Double.parseDouble(minObj.toString()));
		}
		/* checking for NULL for type Value */
		if (typeObj != null) {
			String typeStr = typeObj.toString();
			/* Type is changed from String to Double Value */
			if (typeStr.equals(ELASTIC)) {
				type = "2.0";
			} else if (typeStr.equals(FIXED)) {
				type = "1.0";
			} else {
				type = "0.0";
			}
		}
		/* checking for NULL for max Value */
		long temp_max = 0;
		if (maxObj != null) {
			temp_max = Long.parseLong(maxObj.toString());
			max = changeUnit(temp_max);
		}
		/* checking for NULL for used Value */
		long temp_used = 0;
		if (usedObj != null) {
			temp_used = Long.parseLong(usedObj.toString());
			used = changeUnit(temp_used);
		}
		/* calculating Free Value from max and used Values */
		long temp_free = temp_max - temp_used;
		// Free is max minus used in bytes before conversion, with a missing value counted as 0.
		free = changeUnit(temp_free);
		double per_usedTemp = -5.0;
		/*
		 * calculating Percent_Used Value,Percent Used will not show for Elastic
		 * Type
		 */
		if (type.equals("1.0") && (temp_max > 0)) {
			// Only FIXED pools with a positive max get a percentage: 268435456 used of 1073741824
			// gives 25.0. ELASTIC and other types keep "-5.0".
			per_usedTemp = temp_used * 100.0 / temp_max;
			per_used = "" + per_usedTemp;
		} 
		/* All the formed Values are appended to one array list */
		list.add(min);
		list.add(type);
		list.add(max);
		list.add(used);
		list.add(free);
		list.add(per_used);
		return list;
	}
	
	/*
	 * This method is added to get the MBean Attribute Names and call
	 * compositeResult()
	 */
	private Hashtable queryZingMxBean(ObjectName objName, boolean isMemory) {
		// In memory mode, reads every memoryAttribute of each matching bean and turns the two
		// usage composites into six-item lists; a later bean overwrites an earlier one under the
		// same attribute name. In pool mode, each non-SYSTEM pool becomes "Memory Pool_<name>
		// (<type>)" mapped to a six-item list. An exception stops the scan and returns what was
		// gathered so far.
		Hashtable tab_attrResult = new Hashtable();
		try {
			Set mb = beanServerConn.queryNames(objName, null);
			if ((mb != null) && (mb.size() > 0)) {
			Iterator mbeanItr = mb.iterator();
			if (isMemory) {
				while (mbeanItr.hasNext()) {
					ObjectName memObj = (ObjectName) mbeanItr.next();

					for (int attrCount = 0; attrCount < memoryAttribute.length; attrCount++) {
						String attrName = memoryAttribute[attrCount];
						Object attrValue = beanServerConn.getAttribute(memObj,
								attrName);
						if (attrValue != null) {
							if (attrName.equals(memoryAttribute[0])) {
								attrValue = this.compositeResult((CompositeData) attrValue);
								tab_attrResult.put(attrName, attrValue);
							} else if (attrName.equals(memoryAttribute[1])) {
								attrValue = this.compositeResult((CompositeData) attrValue);
								tab_attrResult.put(attrName, attrValue);
							} else {
								tab_attrResult.put(attrName, attrValue);
							}
						}
					}
				}
			} else {
				while (mbeanItr.hasNext()) {
					ObjectName memObj = (ObjectName) mbeanItr.next();
					String typeObj = (String) beanServerConn.getAttribute(
							memObj, memoryPoolAttribute[0]);
					/* Don't process for System MemoryPools. */
					if ((typeObj != null)
							&& typeObj.equalsIgnoreCase("SYSTEM")) {
						// SYSTEM pools are left out.
						continue;
					}

					String nameObj = (String) beanServerConn.getAttribute(memObj,
							memoryPoolAttribute[1]);
					String typeSizeObj = (String) beanServerConn.getAttribute(
							memObj, memoryPoolAttribute[2]);
					Object minObj = beanServerConn.getAttribute(memObj,
							memoryPoolAttribute[3]);
					Object maxObj = beanServerConn.getAttribute(memObj,
							memoryPoolAttribute[4]);
					Object usedObj = beanServerConn.getAttribute(memObj,
							memoryPoolAttribute[5]);
					tab_attrResult.put("Memory Pool_" + nameObj + " ("
							+ typeObj + ")", this.getZingMemoryDetails(minObj,
							typeSizeObj, maxObj, usedObj));
				}
			    }
			}
		} catch (Exception e) {
			System.out.println("Exception occured while querying MBeans on the method \"queryZingMxBean\"");
			e.printStackTrace();
		}
		
		return tab_attrResult;
	}
		
	/*
	 * This method is added to get the MBean Name and call queryZingMxBean
	 * that returns the result Hashtable for Heap and Non-Heap Memory
	 * Attribute Detail.
	 */
	private Hashtable getZingMxBeanDetails(boolean isPercentNeeded) {
			
		// Builds memory rows from the special MBeans, keyed "Heap Memory Usage", "Non-Heap Memory
		// Usage" and one key per pool. Each row is name#min#used#max#free#committed#percent, with
		// committed always -5.0. When isPercentNeeded is set, six more fields follow. Returns null
		// when neither query finds anything.
		Hashtable reTab = null;
		String temp = null;
		int numberOfFields = 6; /*
								 * we need to check for the 6 values In the
								 * ArrayList of each Memory static
								 */
		
		Hashtable retab_com_azul_zing_type_Memory = null;
	    
		try {
			retab_com_azul_zing_type_Memory = queryZingMxBean(new ObjectName(
					"com.azul.zing:type=Memory"), true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if ((retab_com_azul_zing_type_Memory != null)
				&& (retab_com_azul_zing_type_Memory.size() > 0)) {
			/* Instantiating a new Hashtable for the Result */
			reTab = new Hashtable();

			// US symbols make the decimal mark a dot whatever the locale, and "#.####" keeps up to
			// four decimals, so 37.123456 becomes "37.1235".
			DecimalFormat df = new DecimalFormat("#.####", new DecimalFormatSymbols(Locale.US));
			/* Heap Memory Usage Values(min,type,max,used and per_used) */
			ArrayList heapMem = (ArrayList) retab_com_azul_zing_type_Memory
					.get("JavaHeapMemoryUsage");
			// Rows are built only from six-item lists, which is what getZingMemoryDetails
			// produces.
			if (heapMem != null && (heapMem.size() == numberOfFields)) {
				// Memory Type Name added hardcoded
				String temp_memoryTypeName = "Heap Memory Usage";
				StringBuffer strbuf_result = this.getHeapBufferDetails(
						heapMem, temp_memoryTypeName);
				if (isPercentNeeded) {
					String type = (String) heapMem.get(1);
					String String_Memory_heap_full = "0.0";
					Object memory_heap_full = retab_com_azul_zing_type_Memory
							.get("JavaHeapUsingMoreMemoryThanInitiallyReserved");
					// The heap-full flag is "1.0" only when the attribute text is "true" in any
					// case.
					if (memory_heap_full != null
							&& memory_heap_full.toString().toLowerCase()
									.equals("true")) {
						String_Memory_heap_full = "1.0";
					}

					String temp_memory_heap_after_gc = MINUS_FIVE;
					Object memory_heap_after_gc_used_percent = retab_com_azul_zing_type_Memory
							.get("PercentJavaHeapOccupiedAfterCollection");
					if (memory_heap_after_gc_used_percent != null) {
						temp_memory_heap_after_gc = df
								.format(Double
										.parseDouble(memory_heap_after_gc_used_percent
												.toString()));
					}

					String memory_app_heap_use = MINUS_FIVE;
					Object appHeap_use = retab_com_azul_zing_type_Memory
							.get("ApplicationObjectHeapUse");
					if (appHeap_use != null) {
						memory_app_heap_use = changeUnit(Long
								.parseLong(appHeap_use.toString()));
					}

					String memory_app_heap_free = MINUS_FIVE;
					Object appHeap_free = retab_com_azul_zing_type_Memory
							.get("ApplicationObjectHeapUsableMemory");
					if (appHeap_free != null) {
						memory_app_heap_free = changeUnit(Long
								.parseLong(appHeap_free.toString()));
					}

					String memory_app_heap_use_percent = MINUS_FIVE;
					Object appHeap_use_percent = retab_com_azul_zing_type_Memory
							.get(memoryAttribute[6]);
					if (appHeap_use_percent != null) {
						memory_app_heap_use_percent = df.format(Double
								.parseDouble(appHeap_use_percent.toString()));
					}
					// The extra heap fields are the full flag, the percent occupied after
					// collection, application heap use and usable memory in MB, the application
					// heap percent, and then the pool type code.
					strbuf_result.append(HASH).append(String_Memory_heap_full);
					strbuf_result.append(HASH).append(
							temp_memory_heap_after_gc);
					strbuf_result.append(HASH).append(memory_app_heap_use);
					strbuf_result.append(HASH).append(memory_app_heap_free);
					strbuf_result.append(HASH).append(
							memory_app_heap_use_percent);
					strbuf_result.append(HASH).append(type);
				}
				temp = strbuf_result.toString();
				reTab.put(temp_memoryTypeName, temp);
			}
			/* Non-Heap Memory Usage Values(min,type,max,used and per_used) */
			ArrayList n_heapMem = (ArrayList) retab_com_azul_zing_type_Memory
					.get("NonJavaHeapMemoryUsage");
			if (n_heapMem != null && (n_heapMem.size() == numberOfFields)) {
				// Memory Type Name added hardcoded
				String temp_n_memoryTypeName = "Non-Heap Memory Usage";
				StringBuffer strbuf_result = this.getHeapBufferDetails(
						n_heapMem, temp_n_memoryTypeName);
				if (isPercentNeeded) {
					String type = (String) n_heapMem.get(1);
					// Non-heap has none of those heap attributes, so five placeholders keep the
					// field count equal before the type code.
					strbuf_result.append(HASH).append(MINUS_FIVE);
					strbuf_result.append(HASH).append(MINUS_FIVE);
					strbuf_result.append(HASH).append(MINUS_FIVE);
					strbuf_result.append(HASH).append(MINUS_FIVE);
					strbuf_result.append(HASH).append(MINUS_FIVE);
					strbuf_result.append(HASH).append(type);
				}
				temp = strbuf_result.toString();
				reTab.put(temp_n_memoryTypeName, temp);
			}
		}
					
		/* getting the all the Memory Pool details from queryZingMxBean */
		Hashtable retab_com_azul_zing_type_MemoryPool = null;
		try {
			retab_com_azul_zing_type_MemoryPool = queryZingMxBean(new ObjectName(
					"com.azul.zing:type=MemoryPool,*"), false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if ((retab_com_azul_zing_type_MemoryPool != null)
				&& (retab_com_azul_zing_type_MemoryPool.size() > 0)) {
		// Pool rows may be the only rows, so the table is created here when the heap query found
		// nothing.
		if (reTab == null) {
			reTab = new Hashtable();
		}
		/* Result formating for Memory Pool Details. */
		Iterator memoryPoolIT = retab_com_azul_zing_type_MemoryPool.keySet()
				.iterator();
		while (memoryPoolIT.hasNext()) {
			String keyMemoryPool = (String) memoryPoolIT.next();
			ArrayList analyseArrayList = (ArrayList) retab_com_azul_zing_type_MemoryPool
					.get(keyMemoryPool);
			if (analyseArrayList != null
					&& (analyseArrayList.size() == numberOfFields)) {
				StringBuffer strbuf_result = this.getHeapBufferDetails(
						analyseArrayList, keyMemoryPool);
				if (isPercentNeeded) {
					String type = (String) analyseArrayList.get(1);
					strbuf_result.append(HASH).append(MINUS_FIVE);
					strbuf_result.append(HASH).append(MINUS_FIVE);
					strbuf_result.append(HASH).append(MINUS_FIVE);
					strbuf_result.append(HASH).append(MINUS_FIVE);
					strbuf_result.append(HASH).append(MINUS_FIVE);
					strbuf_result.append(HASH).append(type);
				}
				temp = strbuf_result.toString();
				reTab.put(keyMemoryPool, temp);
			}
		}
	   }
				
		// reTab stays null when neither the Zing memory MBean nor the memory pools return
		// anything.
		return reTab;
	}

	/*
	 * This method returns the string value for min,max and used Value Object with a Hashmark seperator
	 */
	private StringBuffer getHeapBufferDetails(ArrayList list, String keyMemory) {
			
		// Turns a six-item list into name#min#used#max#free#committed#percent. The type code at
		// index 1 is not part of this base row, and committed is always -5.0.
		StringBuffer strbuf_result = new StringBuffer();
		String min = (String) list.get(0);
		String max = (String) list.get(2);
		String used = (String) list.get(3);
		String free = (String) list.get(4);
		String per_used = (String) list.get(5);
		String committed = MINUS_FIVE;
			
		strbuf_result.append(keyMemory).append(HASH);
		strbuf_result.append(min).append(HASH);
		strbuf_result.append(used).append(HASH);
		strbuf_result.append(max).append(HASH);
		strbuf_result.append(free).append(HASH);
		strbuf_result.append(committed).append(HASH);
		strbuf_result.append(per_used);
			
		return strbuf_result;
	}

    /**
     * Builds one '#'-separated row for the heap, the non-heap area and each memory pool, keyed by
     * row name; more than six output fields adds a heap-full flag and five placeholders. JVMs with
     * the special memory MBeans are handled by getZingMxBeanDetails, which may return null. A JVM
     * flagged as zingJVM without those beans gets the platform figures laid out as
     * name#init#used#committed#-5#max#-5. A jmap histogram is collected last when heapOnOff is
     * "true".
     */
    protected Hashtable pullMemoryStatistics() 
	{    	
    	if (beanServerConn == null) {
			return new Hashtable();
		}
    	
		MemoryMXBean mbeanMem = null;		
		// Cleared first, so a failed or skipped histogram leaves an empty list rather than the
		// previous one.
		heap_histo_info = new ArrayList();
		boolean isNeedPercent = false;
		if (numOutputFields > 6) {
			isNeedPercent = true;
		}
		boolean isZing = false;
		if (isZVM()) {
			if (this.zingJVM && this.zingMXBeanExists) {
				return getZingMxBeanDetails(isNeedPercent);
			}
			if (this.zingJVM) {
				isZing = true;
			}
		}
    	
    	Hashtable info = new Hashtable();
		
		try
		{
            mbeanMem = ManagementFactory.newPlatformMXBeanProxy(beanServerConn, ManagementFactory.MEMORY_MXBEAN_NAME, MemoryMXBean.class);
            
            // A failure in this block drops only the heap row; the non-heap and pool rows are
            // still built.
            try
			{
            	MemoryUsage heapMem = mbeanMem.getHeapMemoryUsage();		
				
				String temp_memoryTypeName = "Heap Memory Usage";
				
				StringBuffer strbuf_result = new StringBuffer();						
				
				if (isZing) {
					strbuf_result.append(temp_memoryTypeName).append(HASH);
					strbuf_result.append(changeUnit(heapMem.getInit())).append(HASH);
					strbuf_result.append(changeUnit(heapMem.getUsed())).append(HASH);
					strbuf_result.append(changeUnit(heapMem.getCommitted()))
						.append(HASH);
					strbuf_result.append(MINUS_FIVE).append(HASH);
					strbuf_result.append(changeUnit(heapMem.getMax()))
						.append(HASH);
					strbuf_result.append(MINUS_FIVE);
				} else {
                    long max = heapMem.getMax();
                    long used = heapMem.getUsed();
                    long committed = heapMem.getCommitted();
					double per_used = -5.0;
					String max_temp = "-5.0";
					String free_temp = "-5.0";

					// MemoryUsage gives -1 for an undefined max, and then free, max and percent
					// stay -5.0. Example: a max of 1073741824 and used of 268435456 bytes give
					// 25.0 percent and a free value of 805306368 bytes converted to MB.
					if (max >= 0) {
						per_used = (used * 100.0) / max;
						max_temp = changeUnit(max);
						free_temp = changeUnit(max - used);
					}
					strbuf_result.append(temp_memoryTypeName).append(HASH);
					strbuf_result.append(changeUnit(heapMem.getInit())).append(HASH);
					strbuf_result.append(changeUnit(used)).append(HASH);
					strbuf_result.append(changeUnit(committed))
						.append(HASH);
					strbuf_result.append(free_temp).append(HASH);
					strbuf_result.append(max_temp).append(HASH);
					// Standard row layout: name#init#used#committed#free#max#percent.
					strbuf_result.append(per_used);
				}
				if (isNeedPercent) {
					String memory_heap_full = "0.0";
					// The flag is "1.0" only when a defined max is below the used amount.
					if ((heapMem.getMax() >= 0 && (heapMem.getMax() - heapMem
								.getUsed()) < 0)) {
						memory_heap_full = "1.0";
					}
					strbuf_result.append(HASH).append(memory_heap_full);
					strbuf_result.append(HASH).append(MINUS_FIVE);
					strbuf_result.append(HASH).append(MINUS_FIVE);
					strbuf_result.append(HASH).append(MINUS_FIVE);
					strbuf_result.append(HASH).append(MINUS_FIVE);
					strbuf_result.append(HASH).append(MINUS_FIVE);
				}

				temp_memoryTypeName = strbuf_result.toString();
                
				// The key is the text before the first '#', that is "Heap Memory Usage".
				info.put(temp_memoryTypeName.substring(0,temp_memoryTypeName.indexOf(HASH)),temp_memoryTypeName );
			}
            catch( Exception exp )
			{}
			
			try
			{
                MemoryUsage nonHeapMem = mbeanMem.getNonHeapMemoryUsage();
				
				String temp_n_memoryTypeName = "Non-Heap Memory Usage";
				
				StringBuffer strbuf_result = new StringBuffer();						
				
				if (isZing) {
					strbuf_result.append(temp_n_memoryTypeName).append(HASH);
					strbuf_result.append(changeUnit(nonHeapMem.getInit())).append(HASH);
					strbuf_result.append(changeUnit(nonHeapMem.getUsed())).append(HASH);
					strbuf_result.append(changeUnit(nonHeapMem.getCommitted()))
							.append(HASH);
					strbuf_result.append(MINUS_FIVE).append(HASH);
					strbuf_result.append(changeUnit(nonHeapMem.getMax()))
							.append(HASH);
					strbuf_result.append(MINUS_FIVE);
				} else {
                    long max = nonHeapMem.getMax();
                    long used = nonHeapMem.getUsed();
                    long committed = nonHeapMem.getCommitted();
					double per_used = -5.0;
					String max_temp = "-5.0";
					String free_temp = "-5.0";

					if (max >= 0) {
						per_used = (used * 100.0) / max;
						max_temp = changeUnit(max);
						free_temp = changeUnit(max - used);
					}
					strbuf_result.append(temp_n_memoryTypeName).append(HASH);
					strbuf_result.append(changeUnit(nonHeapMem.getInit())).append(HASH);
					strbuf_result.append(changeUnit(used)).append(HASH);
					strbuf_result.append(changeUnit(committed))
							.append(HASH);
					strbuf_result.append(free_temp).append(HASH);
					strbuf_result.append(max_temp).append(HASH);
					strbuf_result.append(per_used);
				}
				if (isNeedPercent) {
					String memory_nheap_full = "0.0";
					if ((nonHeapMem.getMax() >= 0 && (nonHeapMem.getMax() - nonHeapMem
								.getUsed()) < 0)) {
						memory_nheap_full = "1.0";
					}
					strbuf_result.append(HASH).append(memory_nheap_full);
					strbuf_result.append(HASH).append(MINUS_FIVE);
					strbuf_result.append(HASH).append(MINUS_FIVE);
					strbuf_result.append(HASH).append(MINUS_FIVE);
					strbuf_result.append(HASH).append(MINUS_FIVE);
					strbuf_result.append(HASH).append(MINUS_FIVE);
				}

				temp_n_memoryTypeName = strbuf_result.toString();						

				info.put("Non-Heap Memory Usage",temp_n_memoryTypeName);
			}
            catch(Exception exp){}
            
			/**
			 * MemoryPoolMXBean is a management interface for a memory pool.
			 * A memory pool represents the memory resource managed by the
			 * Java virtual machine.
			 */
			Hashtable memoryStat =  null;
			
			// true asks for the pool proxies themselves, keyed by pool name.
			memoryStat = pullMemoryPoolStatistics( true );
			
			if( memoryStat != null && memoryStat.size() > 0 )
			{
				Iterator iter = memoryStat.keySet().iterator();
				MemoryPoolMXBean memPoolMxBean  = null;
				
				while( iter.hasNext() )
				{
					Object poolName = iter.next();
					
					memPoolMxBean = (MemoryPoolMXBean)memoryStat.get(poolName);
					
					try
					{
                        String memoryType = memPoolMxBean.getType().toString();		                        
                        
	                   MemoryUsage memUsage = memPoolMxBean.getUsage();
	                   
	                   // getUsage returns null for a pool that is no longer valid, and such a pool
	                   // gets no row.
	                   if(memUsage!=null)
	                   {
	                       // MemoryType prints as "Heap memory" or "Non-heap memory", so keys look
	                       // like "Memory Pool_<name> (Heap memory)".
	                       String temp_memoryTypeName = "Memory Pool_" + memPoolMxBean.getName() + " " + "(" + memPoolMxBean.getType() + ")";
				        
	                       StringBuffer strbuf_result = new StringBuffer();						
				        
	                       if (isZing) {
							strbuf_result.append(temp_memoryTypeName).append(
									HASH);
	                           strbuf_result.append(changeUnit(memUsage.getInit())).append(HASH);
	                           strbuf_result.append(changeUnit(memUsage.getUsed())).append(HASH);
	                           strbuf_result.append(changeUnit(memUsage.getCommitted())).append(HASH);
							strbuf_result.append(MINUS_FIVE).append(HASH);
							strbuf_result.append(changeUnit(memUsage.getMax()))
									.append(HASH);
							strbuf_result.append(MINUS_FIVE);
	                       } else {
							long committed = memUsage.getCommitted();
							long max = memUsage.getMax();
							long used = memUsage.getUsed();

							double per_used = -5.0;
							String max_temp = "-5.0";
							String free_temp = "-5.0";

							if (max >= 0) {
								per_used = (used * 100.0) / max;
								max_temp = changeUnit(max);
								free_temp = changeUnit(max - used);
							}
							strbuf_result.append(temp_memoryTypeName).append(
									HASH);
							strbuf_result
									.append(changeUnit(memUsage.getInit())).append(HASH);
							strbuf_result.append(changeUnit(used))
									.append(HASH);
							strbuf_result.append(changeUnit(committed))
									.append(HASH);
							strbuf_result.append(free_temp).append(HASH);
							strbuf_result.append(max_temp).append(HASH);
							strbuf_result.append(per_used);
	                       }
	                       if (isNeedPercent) {
							String memory_heap_full = "0.0";
							if ((memUsage.getMax() >= 0 && (memUsage
										.getMax() - memUsage.getUsed()) < 0)) {
                                    memory_heap_full = "1.0";
                                }
							strbuf_result.append(HASH).append(memory_heap_full);
							strbuf_result.append(HASH).append(MINUS_FIVE);
							strbuf_result.append(HASH).append(MINUS_FIVE);
							strbuf_result.append(HASH).append(MINUS_FIVE);
							strbuf_result.append(HASH).append(MINUS_FIVE);
							strbuf_result.append(HASH).append(MINUS_FIVE);
						}

	                    info.put(temp_memoryTypeName, strbuf_result.toString());
	                   }
					}
					catch(Exception exp)
					{}				
				}
			}
			
			if(heapOnOff != null && heapOnOff.equals("true"))
			{
				try
				{
					RuntimeMXBean runMxBean = ManagementFactory.newPlatformMXBeanProxy(beanServerConn, ManagementFactory.RUNTIME_MXBEAN_NAME,
                                RuntimeMXBean.class);
                    
					String runningName = runMxBean.getName(); 
					// The pid is the text before '@' in the runtime name, as in getPID.
					String pid = runningName.substring(0,runningName.indexOf("@"));
					
					heap_histo_info = getJmapResult(pid);
				} 
				catch (Exception exp)
				{
					exp.printStackTrace();
				}					
			}
		}
		catch( Exception exp )
		{
			exp.printStackTrace();
			
			info= new Hashtable();
		}
        
		return info;
	}
    
    /**
     * With isBeanReq true, maps each pool name to its MemoryPoolMXBean proxy. Otherwise it maps
     * the name to "type#manager1,manager2", such as "Heap memory#A,B" once the trailing comma is
     * removed. Pools sharing a name overwrite each other.
     */
    protected Hashtable pullMemoryPoolStatistics(boolean isBeanReq) 
	{
    	Hashtable info = new Hashtable();
		ObjectName objResource = null;
		
		if(beanServerConn==null)
		{
			return info;
		}
		
		try
		{
			objResource = new ObjectName("java.lang:type=MemoryPool,*");
			Set mbeans = beanServerConn.queryNames(objResource, null);
			Iterator iter = mbeans.iterator();
			ObjectName objInstance = null;
			
			while (iter.hasNext())
			{
				objInstance = (ObjectName)iter.next();

				MemoryPoolMXBean memPoolMxBean = ManagementFactory.newPlatformMXBeanProxy(beanServerConn, objInstance.toString(),
                        MemoryPoolMXBean.class);
                
				if( memPoolMxBean != null )
				{
					String temp_memoryTypeName = memPoolMxBean.getName();
					String type = memPoolMxBean.getType().toString();
					
                    String managerName[] = memPoolMxBean.getMemoryManagerNames();
                    
                    StringBuffer buf= new StringBuffer();

                    for( int i=0; i < managerName.length; i++ )
                     {
                         buf.append(managerName[i]+",");
                     }

                    String mangName = buf.toString();
                    
                    if(mangName.endsWith(","))
                    {
                        mangName = mangName.substring(0, mangName.length()-1);
                    }
					
					if(!isBeanReq)
					{
						info.put(temp_memoryTypeName,type + "#" + mangName );
					}
					else
					{
						info.put(temp_memoryTypeName, memPoolMxBean);
					}
				}
			}
		}
		catch( Exception exp )
		{
			exp.printStackTrace();
		}
		
		return info;
	}
    
    /**
     * Reads "<entity>:Low_cpu_threads" from the DD_ROWS section of eg_tests.ini on each call, such
     * as "JvmThreadTest:Low_cpu_threads"; a missing or non-integer value gives 5.
     */
    protected int getLowCpuMin()
    {
    	int lowMin = 5;
    	
    	String agentIniFile = EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini" ;
		IniFile iniFile = new IniFile(agentIniFile);
		String strlow = iniFile.getValue("DD_ROWS", entity + ":" + "Low_cpu_threads");
		
		try
		{
			lowMin = Integer.parseInt( strlow );
		}
		catch( Exception exp )
		{
			lowMin = 5;
		}
    	
    	return lowMin;
    }
    
    /**
     * Fetches the CPU time of all the threads in one call. Not used for
     * JREs that are found to be below 6u25.
     */
    private Hashtable getAllThreadCpuTime(boolean isCpuTimeEnabled, boolean isSecurityMgrEnabled, boolean isJre6){

    	// The bulk call is attempted only when CPU time measurement is on, no security refusal has
    	// been seen and the agent runs Java 6 or later.
    	if (!(isCpuTimeEnabled && !isSecurityMgrEnabled && isJre6)) {
    		return null;
    	}
    	
    	// Once a bulk call has failed with IllegalArgumentException, later calls return null at
    	// once until makeFalse clears the flags.
    	if(isOracleHotSpotVersion6u25found && !isOracleHotSpotVersion6u25){
    		System.out.println(" JRE version is above 6 , but below 6u25 " + isOracleHotSpotVersion6u25found + "  " + isOracleHotSpotVersion6u25);
    		return null;
    	}
    	
    	Hashtable tab=new Hashtable();
    	try {
    	
    	// The com.sun.management form of ThreadMXBean adds the array version of getThreadCpuTime
    	// used below.
    	ThreadMXBean threadBean=ManagementFactory.newPlatformMXBeanProxy(beanServerConn, 
				ManagementFactory.THREAD_MXBEAN_NAME, ThreadMXBean.class);
    	
    		long[] threadIds=null;
    		long[] cpuTimes=null;
    	
    		try {
    		threadIds=threadBean.getAllThreadIds();
    		cpuTimes = threadBean.getThreadCpuTime(threadIds);
    		}
    		catch( Exception exp ) {
    			System.out.println("Exception in the method getAllThreadCpuTime");
    			exp.printStackTrace();
    		}
    		
    		// An empty table is returned when ids or times could not be fetched; callers treat an
    		// empty table like null and ask for each thread separately.
    		if(threadIds==null || cpuTimes==null) {
    			return tab;
    		}
    		// Maps each thread id to its CPU time in nanoseconds; the two arrays share indexes.
    		for (int i=0;i<threadIds.length;i++) {
    			Long threadId=new Long(threadIds[i]);
    			Long cpuTime=new Long(cpuTimes[i]);
    			tab.put(threadId,cpuTime);
    		}
    		isOracleHotSpotVersion6u25found = true;
    		isOracleHotSpotVersion6u25 = true;
    	}
    	catch (IllegalArgumentException exp){
			System.out.println("Inside [getAllThreadCpuTime] - IllegalArgumentException " + exp.getMessage());
			isOracleHotSpotVersion6u25found = true;
        	isOracleHotSpotVersion6u25 = false;
		} 
		catch( Throwable exp ) {
			// Any other failure clears both flags, so the bulk call is tried again on the next
			// sample.
			isOracleHotSpotVersion6u25found = false;
        	isOracleHotSpotVersion6u25 = false;
			exp.printStackTrace();
		}
    
    	return tab;
    }
    
    /**
     * Samples every thread of the monitored JVM and reports state counts, CPU buckets, and peak,
     * started, daemon and deadlocked counts. Thread info comes from dumpAllThreads when both JVMs
     * are Java 6 or later, and from getThreadInfo per id otherwise. Per-thread CPU, blocked and
     * waited percentages are deltas against the text saved by the previous call. When the target
     * refuses access, only aggregate counts are reported.
     */
    protected Hashtable pullThreadStatistics() 
	{
    	Hashtable info = null;
		
		if( beanServerConn==null )
		{
			return new Hashtable();
		}
		
		if(info == null)
		{
			info = new Hashtable();
		}
	
		// Re-checked on every call unless isJreVersionFound has been set.
		if (!(this.isJreVersionFound)) {
			this.isJreAbove6 = isJava6();			
		}
		
		double lparCpuUsage = 0.0;
		
		// On aix targets the partition CPU figure becomes the total that thread shares are taken
		// from; a negative figure turns isLpar off.
		if (targetJVMOsName.equalsIgnoreCase("aix")) {
			//Get Percent CPU from LPAR
			String pid = getPID();
			Double lparCpuStat = getPercentCpuFromLPAR( pid );
			if (lparCpuStat != null) {
				lparCpuUsage = lparCpuStat.doubleValue();
				if (lparCpuUsage < 0) {
					this.isLpar = false;
				}
			}
		}
		threads_Cpu_Util_Low = getLowCpuMin();		
		
		try
		{
			java.lang.management.ThreadMXBean threadBean=ManagementFactory.newPlatformMXBeanProxy(beanServerConn, 
					ManagementFactory.THREAD_MXBEAN_NAME,java.lang.management.ThreadMXBean.class);
			boolean isCPUTime= false;
			int cpuContentionCount = 0;
			int deadLockCount = 0;
			
			StringBuffer strBufTabl = new StringBuffer();
			boolean isfirstTrue = true;

			try
			{
				// This switches CPU time measurement on inside the monitored JVM when it is
				// supported but off; without it, per-thread CPU is not reported.
				if (threadBean.isThreadCpuTimeSupported())
				{
					if (!threadBean.isThreadCpuTimeEnabled() )
					{
						threadBean.setThreadCpuTimeEnabled(true);
					}
					isCPUTime = true;
				}
			}
			catch ( Exception exp )
			{
				isCPUTime= false;
			}
            
			try
            {
                // Contention monitoring is switched on in the monitored JVM too; the blocked and
                // waited times read later depend on it.
                if( threadBean.isThreadContentionMonitoringSupported() ) 
                {
                	if( !threadBean.isThreadContentionMonitoringEnabled() ) 
                	{
                		threadBean.setThreadContentionMonitoringEnabled(true);
                	}
                	cpuContentionCount = 1;
                }
            }
			catch( Exception exp )
			{
				cpuContentionCount = 0;
			}

			boolean isAgentJava6 = isAgentJRE6();
			boolean isSecurityMangerEnabled = false;
			Hashtable allThreadCpuTime =  null;
			// thread id -> CompositeData of the thread info
			Hashtable allThreadInfo = new Hashtable();
			ObjectName objResource = new ObjectName("java.lang:type=Threading");
			
            if( isJreAbove6 && isAgentJava6 )
            {
            	CompositeData[] threads = null;
            	try {
            		// One remote call returns every thread, with its locked monitors and
            		// synchronizers, as CompositeData.
            		threads = (CompositeData[])beanServerConn.invoke(objResource, "dumpAllThreads", new Object[]{new Boolean(true), new Boolean(true)}, new String[]{"boolean", "boolean"});
            	} catch (SecurityException exp) {
            		System.err.println( entity.toUpperCase() + " :" + "[dumpAllThreads] security manager exists and the caller does not have "
		                    + "ManagementPermission(\"monitor\") " + reportingName);
            		isSecurityMangerEnabled = true;
            	} catch (Exception exp) {
            		exp.printStackTrace();
            	}
            	// Called after the dump, so a security refusal seen there already blocks the bulk
            	// CPU call.
            	allThreadCpuTime = getAllThreadCpuTime( isCPUTime, isSecurityMangerEnabled, isAgentJava6);
            	
            	if (threads!=null && threads.length>0){
            	   for (int i=0;i<threads.length;i++){
            		if(threads[i] != null){ 
            		   Object tempObj =threads[i].get("threadId");
	            		   if(tempObj != null) {
		            		   // Indexed by the threadId item, a Long, which the loops below cast
		            		   // back.
		            		   allThreadInfo.put(tempObj, threads[i]);
		            	   }
            		}
            	   }
            	}
            }
            else
            {	
                long[] threadIds =null;
                try {
	                 try {
	                 	threadIds=threadBean.getAllThreadIds();
	                 } catch (SecurityException exp) {
	                 	System.err.println( entity.toUpperCase() + " :" + "[getAllThreadIds] security manager exists and the caller does not have "
	 		                    + "ManagementPermission(\"monitor\") " + reportingName);
	                 	isSecurityMangerEnabled = true;
	                 }

            		if( threadIds!= null && threadIds.length>0 )
            		{
            			for(int index=0; index<threadIds.length; index++)
            			{
            				CompositeData info1 = null;
            				try {	        
            				// Integer.MAX_VALUE asks for the full stack of each thread.
            				info1=(CompositeData)beanServerConn.invoke(objResource, "getThreadInfo", new Object[]{new Long(threadIds[index]), new Integer(Integer.MAX_VALUE)}, new String[]{"long", "int"});
            				} catch (Exception exp) {
            					exp.printStackTrace();
            				}
	            			if(info1!=null){
		            			Object tempObj =info1.get("threadId");
			            		if(tempObj != null) {
			            			allThreadInfo.put(tempObj, info1);
			            		}
	            			}
            			}		  
	            	}
                } catch (SecurityException exp) {
                	System.err.println( entity.toUpperCase() + " :" + "[getThreadInfo] security manager exists and the caller does not have "
		                    + "ManagementPermission(\"monitor\") " + reportingName);
                	isSecurityMangerEnabled = true;
                } catch (Exception exp) {
                	exp.printStackTrace();
                }
            }
             
			int peakThreadCount = threadBean.getPeakThreadCount();
			long totalStartedThreadCount = threadBean.getTotalStartedThreadCount();
			int daemonThreadCount = threadBean.getDaemonThreadCount();
			long[] deadLockThread = null;
			
			try{
				if(isJreAbove6 && isAgentJava6)
				{
					// findDeadlockedThreads also covers ownable synchronizers, while the older
					// call covers monitors only.
					deadLockThread = threadBean.findDeadlockedThreads();
				} 
				else 
				{
					deadLockThread = threadBean.findMonitorDeadlockedThreads();
				}
				if( deadLockThread != null && deadLockThread.length > 0 )
				{
					deadLockCount = deadLockThread.length;
					// Sorted so that Arrays.binarySearch can test membership for each thread
					// below.
					Arrays.sort(deadLockThread);
				}
			}
			catch( SecurityException exp )
			{
				System.err.println( entity.toUpperCase() + " :" + "[findDeadlockedThreads] security manager exists and the caller does not have "
	                    + "ManagementPermission(\"monitor\") " + reportingName);
				isSecurityMangerEnabled = true;
			}
			
			long previousUptime = 0;
			long previousThrdCount = 0;
		
			// previous value format: uptime|startedCount#id|cpu:blocked:waited~id|cpu:blocked:waited...
			String previousValue = getPreviousValue();
			if( previousValue != null && previousValue.length() > 0 )
            {
	            try
	            {
		            if(previousValue.indexOf("#")> -1 ){
		            // Example: a saved head of "600000|530" gives a previous uptime of 600000 ms
		            // and 530 threads started.
		            String thread = previousValue.substring(0,previousValue.indexOf("#")).trim();
		            if(thread!= null && thread.indexOf("|")>-1){
		            previousUptime = Long.parseLong(thread.substring(0,thread.indexOf("|")));
		            previousThrdCount = Long.parseLong(thread.substring(thread.indexOf("|")+1));
		            }
		            }
	            }
	            catch(Exception e){
	            	e.printStackTrace();
	            }
            }
			
			long uptime = getJVMRunTime();
			if( uptime < 0 ){
				previousUptime = 0;
			}

			long upDiff = 0;
			if( uptime < previousUptime )
            {
            	upDiff = uptime;
            }
            else
            {
            	upDiff = uptime - previousUptime;
            }
            
			strBufTabl.append(uptime);
			
			long startedCount = 0;
								
			// No saved count reports the total. A saved 500 and a current 530 report 30, and a
			// negative difference after a restart reports the total.
			if( previousThrdCount == 0 )
			{
				startedCount = totalStartedThreadCount;
			}
			else
			{
				startedCount = totalStartedThreadCount - previousThrdCount;
	            
				if( startedCount < 0 )
				{
					startedCount = totalStartedThreadCount;
				}
			}
            
            // The new saved value starts with "uptime|totalStarted", and the per-thread entries
            // follow.
            strBufTabl.append("|").append(totalStartedThreadCount);
			
            //If security manager exists, don't crawl 
			if(isSecurityMangerEnabled)
			{
	            // Refused access leaves only the aggregate counts from the thread MXBean; the
	            // per-thread counts are -5.0.
	            long totalThreadCount = threadBean.getThreadCount();
	            info.put("TotalNumberOfThreads", new Double(totalThreadCount));
	            info.put("NumberOfThreadsRunning", new Double(-5.0));
	            info.put("NumberOfThreadsBlocked", new Double(-5.0));
	            info.put("NumberOfThreadsWaiting", new Double(-5.0));
	            info.put("NumberOfThreadsTimedWaiting", new Double(-5.0));					            
	            info.put("NumberOfLowCpuUtil", new Double(-5.0));
	            info.put("NumberOfMiddleCpuUtil", new Double(-5.0));
	            info.put("NumberOfHighCpuUtil", new Double(-5.0));					            
	            info.put("NumberOfPeakThreadCount", new Double(peakThreadCount));
	            info.put("TotalStartedThreadCount", new Double(startedCount));
	            info.put("TotalDaemonThreadCount", new Double(daemonThreadCount));
	            info.put("DeadLockThreadCount", new Double(-5.0));
	            
	            setCurrentValue(strBufTabl.toString());
	            
	            return info;
			}			

			// Returns before setCurrentValue and before the lists are replaced, so the saved value
			// and the detail lists from the last full sample stay in place.
			if( allThreadInfo.size() == 0 )
			{
				return new Hashtable();
			}
			
			int threadsRunnable = 0;
			int threadsBlocked = 0;
			int threadsWaiting = 0;
			int threadsTimedWaiting = 0;
			int low_cpu_util_threads = 0;
			int medium_cpu_util_threads = 0;
			int high_cpu_util_threads = 0;

			threads_runnable_info = new ArrayList();
			threads_waiting_info = new ArrayList();
			threads_blocked_info = new ArrayList();
			threads_timed_waiting_info = new ArrayList();
			threads_cpu_utils_high_info = new ArrayList();
			threads_cpu_utils_medium_info = new ArrayList();
			threads_cpu_utils_low_info = new ArrayList();
			deadlock_threads_info = new ArrayList();
			blockingThreadsId = new HashSet();
			
			// thread id -> "cpu:blocked:waited" of the previous measurement
			Hashtable prevdata = new Hashtable();
			
            // prevdata maps a thread id string to its saved "cpu:blocked:waited" text, where
            // "None" stands for an item that was not measured.
            if((isCPUTime || cpuContentionCount != 0) && previousValue!=null && previousValue.length()>0) {
            	try
	            {
            		if(previousValue.indexOf("#")> -1 ){
		            String tmp = previousValue.substring(previousValue.indexOf("#")+1);
		            
		            if(tmp!=null && tmp.length()>0){
		                StringTokenizer token = new StringTokenizer(tmp, "~");
		            while(token.hasMoreTokens()){
		            	String tmpToken = token.nextToken();
		            	
		            	String key = tmpToken.substring(0,tmpToken.indexOf("|"));
		            	
		            	String value = tmpToken.substring(tmpToken.indexOf("|")+1);
		                
		                prevdata.put(key.trim(), value);
		                }
		            }
            		}
	            }
	            catch(Exception e){
	            	e.printStackTrace();
	            }
	        }
            
            // The sum of every thread's positive CPU delta becomes the denominator for each
            // thread's share of the partition figure.
            long lparCpuTime = 0;
            
            /*
             * if the current plat-form is LPAR the cputime should be captured first for all threads
             * then compare it with the previous captured values.
             */
            if( this.isLpar && isCPUTime )
            {
            	for(Iterator<Long> itr = allThreadInfo.keySet().iterator(); itr.hasNext(); )
            	{
            		Long idObj = itr.next();
            		long id = idObj;
            		long cpuCurTme = 0;
            		
                    if( allThreadCpuTime != null && allThreadCpuTime.size() > 0 ){
                        Long tmpcpuObj  = (Long)allThreadCpuTime.get(idObj);
                        if(tmpcpuObj!= null){
                            cpuCurTme = tmpcpuObj;
                        }
                    }                		
            		else{
            			cpuCurTme = threadBean.getThreadCpuTime(id);
            		}
            		
            		long prevCpuTme = 0;
            		if( prevdata != null && prevdata.size() > 0 )
    				{
        				try
        				{
        					if (prevdata.containsKey(String.valueOf(id).trim())) {
	        					String prevValue = (String)prevdata.get(String.valueOf(id));
	        					StringTokenizer prvToken = new StringTokenizer(prevValue, ":");
	        					if(prvToken!= null && prvToken.countTokens()== 3 && isCPUTime)
	                            {
	        					       prevCpuTme = Long.parseLong(prvToken.nextToken());
	                            }
        					}
        				}
        				catch(Exception exp) {exp.printStackTrace();}
    				}                           
            		
            		if(cpuCurTme > prevCpuTme)
            		{
            			lparCpuTime += cpuCurTme-prevCpuTme;
            		}
            	}                	
            }
            
			int cpucount = getLocalProcessors();
			
			Iterator allThreads = allThreadInfo.keySet().iterator();
            while(allThreads.hasNext())
            {
				// Null items are left out, so each attribute below is read only if it is present.
				Hashtable threadAttribs = new Hashtable();
				try 
				{	
					Long currentThreadObj = (Long)allThreads.next();
					String threadIdStr = currentThreadObj.toString();
					long threadId = currentThreadObj;
					CompositeData threadData = (CompositeData)allThreadInfo.get(currentThreadObj);
					if (threadData == null) {
						continue;
					}
					for (String attrName : threadData.getCompositeType().keySet()) {
						Object attrValue = threadData.get(attrName);
						if (attrValue != null) {
							threadAttribs.put(attrName, attrValue);
						}
					}
					if (threadAttribs != null && threadAttribs.size() > 0)
					{
						String threadName = null;
						String threadState = null;
						long blockedCount = 0;
						long waitedCount = 0;
						if (threadAttribs.containsKey("threadName")) {
							threadName = (String)threadAttribs.get("threadName");
						}
						if (threadAttribs.containsKey("threadState")) {
							threadState = (String)threadAttribs.get("threadState");
						}
						if (threadAttribs.containsKey("blockedCount")) {
							blockedCount = (Long)threadAttribs.get("blockedCount");
						}
						if (threadAttribs.containsKey("waitedCount")) {
							waitedCount = (Long)threadAttribs.get("waitedCount");
						}
						long blockedTime = 0;
						long waitedTime = 0;
						long cpuCurrentTime = 0;
						long prvThreadCPUTime = 0;
						long prvBlockedTime = 0;
						long prvWaitedTime = 0;
						double percentCpuTime = 0.0;
						double percentBlockedTime = 0.0;
						double percentWaitedTime = 0.0;
						String blockedTimeStr = "Not available";
						String waitedTimeStr = "Not available";
						String cpuTimeStr = "Not available";
						
						if ((isCPUTime || cpuContentionCount != 0) && prevdata != null && prevdata.size() > 0) {
							try {
								if (prevdata.containsKey(threadIdStr)) {
									String prevValue = (String)prevdata.get(threadIdStr);
									StringTokenizer prvToken = new StringTokenizer(prevValue, ":");
									// Only entries with all three items are used. A "None" token
									// makes parsing throw, which leaves the values not yet parsed
									// at 0.
									if (prvToken != null && prvToken.countTokens() == 3) {
										String cpuToken = prvToken.nextToken();
										if (isCPUTime) {
											prvThreadCPUTime = Long.parseLong(cpuToken);
										}
										if (cpuContentionCount != 0) {
											prvBlockedTime = Long.parseLong(prvToken.nextToken());
											prvWaitedTime = Long.parseLong(prvToken.nextToken());
										}
									}
								}
							} catch (Exception exp) {
								exp.printStackTrace();
							}
						}
						
						if (isCPUTime) {
							if (allThreadCpuTime != null && allThreadCpuTime.size() > 0) {
								Long cpuTime = (Long)allThreadCpuTime.get(currentThreadObj);
								if (cpuTime != null) {
									cpuCurrentTime = cpuTime;
								}
							} else {
								cpuCurrentTime = threadBean.getThreadCpuTime(threadId);
							}
							long cpuTimeDiff;
							// A CPU time below the saved one means the id now belongs to a new
							// thread or the JVM restarted, so the full current time counts.
							if (cpuCurrentTime < prvThreadCPUTime) {
								cpuTimeDiff = cpuCurrentTime;
								if (isLpar) {
									percentCpuTime = 0.0;
								}
							} else {
								cpuTimeDiff = cpuCurrentTime - prvThreadCPUTime;
								// Example: a partition figure of 40, with this thread's delta of
								// 1e9 ns out of 4e9 ns, gives 10.0.
								if (isLpar) {
									// share of the LPAR CPU usage
									percentCpuTime = lparCpuUsage * ((double)cpuTimeDiff / lparCpuTime);
								}
							}
							if (!isLpar) {
								// Example: 3e9 ns over 60000 ms is 3e9/60000/10000 = 5.0 percent,
								// and 2.5 on two processors.
								if (upDiff <= 0) {
									percentCpuTime = 0.0;
								} else {
									// CPU time is in nanoseconds and uptime in milliseconds
									percentCpuTime = (double)cpuTimeDiff / upDiff / 10000.0;
									if (cpucount > 1) {
										percentCpuTime /= (double)cpucount;
									}
								}
							}
							if (percentCpuTime > 100.0) {
								percentCpuTime = 100.0;
							}
							// Nanoseconds go to whole milliseconds and then to seconds, so
							// 3456789012 ns gives 3.456.
							cpuTimeStr = formatValue(cpuTimeDiff / 1000000L / 1000.0);
							if (isfirstTrue) {
								// Entries become "#id|cpu" for the first thread and "~id|cpu"
								// after it, and ":blocked:waited" is appended below.
								strBufTabl.append("#").append(threadId).append("|").append(cpuCurrentTime);
							} else {
								strBufTabl.append("~").append(threadId).append("|").append(cpuCurrentTime);
							}
						} else if (isfirstTrue) {
							strBufTabl.append("#").append(threadId).append("|").append("None");
						} else {
							strBufTabl.append("~").append(threadId).append("|").append("None");
						}
						
						if (cpuContentionCount != 0) {
							if (threadAttribs.containsKey("blockedTime")) {
								blockedTime = (Long)threadAttribs.get("blockedTime");
							}
							long blockedTimeDiff;
							if (blockedTime < prvBlockedTime) {
								blockedTimeDiff = blockedTime;
							} else {
								blockedTimeDiff = blockedTime - prvBlockedTime;
							}
							// Times are in milliseconds, and both sides are cut to whole seconds
							// first: 6500 ms blocked over 60000 ms gives 6/60×100 = 10.0, capped
							// at 100.
							percentBlockedTime = (double)(blockedTimeDiff / 1000L) / (upDiff / 1000L) * 100.0;
							if (percentBlockedTime > 100.0) {
								percentBlockedTime = 100.0;
							}
							blockedTimeStr = formatValue(blockedTimeDiff / 1000.0);
							strBufTabl.append(":").append(blockedTime);
							
							if (threadAttribs.containsKey("waitedTime")) {
								waitedTime = (Long)threadAttribs.get("waitedTime");
							}
							long waitedTimeDiff;
							if (waitedTime < prvWaitedTime) {
								waitedTimeDiff = waitedTime;
							} else {
								waitedTimeDiff = waitedTime - prvWaitedTime;
							}
							percentWaitedTime = (double)(waitedTimeDiff / 1000L) / (upDiff / 1000L) * 100.0;
							if (percentWaitedTime > 100.0) {
								percentWaitedTime = 100.0;
							}
							waitedTimeStr = formatValue(waitedTimeDiff / 1000.0);
							strBufTabl.append(":").append(waitedTime);
						} else {
							// "None" keeps three items per entry for the parser on the next call.
							strBufTabl.append(":").append("None");
							strBufTabl.append(":").append("None");
						}
						isfirstTrue = false;
						
						String lockName = null;
						String lockOwnerName = null;
						String lockOwnerId = null;
						String stackTraceStr = "";
						if (threadAttribs.containsKey("stackTrace")) {
							StringBuffer stackTrace = new StringBuffer();
							CompositeData[] frames = (CompositeData[])threadAttribs.get("stackTrace");
							for (int pos = 0; pos < frames.length; pos++) {
								frames[pos].getCompositeType();
								// items are read by name: JDK 9 and later add classLoaderName, moduleName and moduleVersion, which shifts the order of values()
								Collection frameValues = frames[pos].values();
								if (frameValues != null) {
									ArrayList frameList = new ArrayList(frameValues);
									StringBuffer frameBuf = new StringBuffer();
									// Frames are formatted like Java stack traces,
									// "Class.method(File.java:12)", each followed by ";" and two
									// spaces.
									frameBuf.append((String)frames[pos].get("className"));
									frameBuf.append("." + (String)frames[pos].get("methodName"));
									int lineNumber = (Integer)frames[pos].get("lineNumber");
									boolean nativeMethod = (Boolean)frames[pos].get("nativeMethod");
									if (lineNumber < 0 && nativeMethod) {
										frameBuf.append("(Native Method)");
									} else if (lineNumber < 0) {
										frameBuf.append("(Unknown Source)");
									} else {
										frameBuf.append("(").append((String)frames[pos].get("fileName")).append(":").append(lineNumber).append(")");
									}
									stackTrace.append(frameBuf).append(";").append("  ");
								}
							}
							stackTraceStr = stackTrace.toString();
						}
						if (threadAttribs.containsKey("lockName")) {
							lockName = (String)threadAttribs.get("lockName");
						}
						if (threadAttribs.containsKey("lockOwnerName")) {
							lockOwnerName = (String)threadAttribs.get("lockOwnerName");
						}
						if (threadAttribs.containsKey("lockOwnerId")) {
							lockOwnerId = ((Long)threadAttribs.get("lockOwnerId")).toString();
						}
						// Empty or near-empty traces show "-".
						if (stackTraceStr.trim().length() <= 3) {
							stackTraceStr = "-";
						}
						// Example state text: "BLOCKED on <lock> owned by: worker(17)"; the owner
						// id is also added to blockingThreadsId.
						StringBuffer stateBuf = new StringBuffer(threadState.toString());
						if (lockName != null && lockName.length() > 0) {
							stateBuf.append(" on " + lockName.toString());
						}
						if (lockOwnerName != null && lockOwnerName.length() > 0) {
							stateBuf.append(" owned by: " + lockOwnerName.toString());
							if (lockOwnerId != null && lockOwnerId.length() > 0) {
								stateBuf.append("(" + lockOwnerId.toString() + ")");
								blockingThreadsId.add(lockOwnerId);
							}
						}
						StringBuffer detailBuf = new StringBuffer();
						// Twelve '~'-separated fields: name, id, state, CPU seconds, CPU percent,
						// blocked count, blocked seconds, blocked percent, waited count, waited
						// seconds, waited percent and stack.
						detailBuf.append(threadName).append("~").append(threadId).append("~").append(stateBuf).append("~")
								.append(cpuTimeStr).append("~").append(formatValue(percentCpuTime)).append("~").append(blockedCount).append("~")
								.append(blockedTimeStr).append("~").append(formatValue(percentBlockedTime)).append("~").append(waitedCount).append("~")
								.append(waitedTimeStr).append("~").append(formatValue(percentWaitedTime)).append("~").append(stackTraceStr);
						String threadDetail = detailBuf.toString();
						
						// NEW and TERMINATED threads land in no list, so TotalNumberOfThreads
						// below counts only these four states.
						if (threadState.toString().compareToIgnoreCase("RUNNABLE") == 0) {
							threadsRunnable++;
							threads_runnable_info.add(threadDetail);
						} else if (threadState.toString().compareToIgnoreCase("BLOCKED") == 0) {
							threadsBlocked++;
							threads_blocked_info.add(threadDetail);
						} else if (threadState.toString().compareToIgnoreCase("WAITING") == 0) {
							threadsWaiting++;
							threads_waiting_info.add(threadDetail);
						} else if (threadState.toString().compareToIgnoreCase("TIMED_WAITING") == 0) {
							threadsTimedWaiting++;
							threads_timed_waiting_info.add(threadDetail);
						}
						if (deadLockThread != null && deadLockThread.length > 0 && Arrays.binarySearch(deadLockThread, threadId) >= 0) {
							deadlock_threads_info.add(threadDetail);
						}
						// With the defaults low 5, medium 30 and high 50, a thread at 3 percent
						// counts as low but is not listed, 12 is low and listed, 35 is medium and
						// 60 is high. The continue statements keep each thread in a single bucket.
						if (percentCpuTime >= 0.0 && percentCpuTime < threads_Cpu_Util_Medium) {
							low_cpu_util_threads++;
							if (percentCpuTime >= threads_Cpu_Util_Low) {
								threads_cpu_utils_low_info.add(threadDetail);
							}
							continue;
						}
						if (percentCpuTime >= threads_Cpu_Util_Medium && percentCpuTime < threads_Cpu_Util_High) {
							medium_cpu_util_threads++;
							threads_cpu_utils_medium_info.add(threadDetail);
							continue;
						}
						if (percentCpuTime >= threads_Cpu_Util_High) {
							high_cpu_util_threads++;
							threads_cpu_utils_high_info.add(threadDetail);
						}
					}
				}
				catch (Exception exp)
				{
					exp.printStackTrace();
				}
            }

			// The total is the sum of the four states, unlike the refused-access path, which uses
			// getThreadCount.
			info.put("TotalNumberOfThreads", new Double(threadsRunnable + threadsBlocked + threadsWaiting + threadsTimedWaiting));
			info.put("NumberOfThreadsRunning", new Double(threadsRunnable));
			info.put("NumberOfThreadsBlocked", new Double(threadsBlocked));
			info.put("NumberOfThreadsWaiting", new Double(threadsWaiting));
			info.put("NumberOfThreadsTimedWaiting", new Double(threadsTimedWaiting));
			info.put("NumberOfLowCpuUtil", new Double(low_cpu_util_threads));
			info.put("NumberOfMiddleCpuUtil", new Double(medium_cpu_util_threads));
			info.put("NumberOfHighCpuUtil", new Double(high_cpu_util_threads));
			info.put("NumberOfPeakThreadCount", new Double(peakThreadCount));
			info.put("TotalStartedThreadCount", new Double(startedCount));
			info.put("TotalDaemonThreadCount", new Double(daemonThreadCount));
			info.put("DeadLockThreadCount", new Double(deadLockCount));
			// Saved last; the next call parses the head before '#' and the per-thread entries
			// after it.
			setCurrentValue(strBufTabl.toString());
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
			info = new Hashtable();
		}
		
		return info;
	}

    /**
     * Reports Reboot, Uptime and TotalUptime. In "jmx" mode the uptime comes from the connection;
     * otherwise it comes from upTimeValue, in milliseconds. The saved form is "uptime#timestamp",
     * where timestamp is the agent clock at the time of saving.
     */
    protected Hashtable pullUptimeStatistics(String mode, long upTimeValue)
    {
    	Hashtable info = new Hashtable();
    	
    	if (mode != null && mode.equalsIgnoreCase("jmx") && beanServerConn == null)
    	{
    		// Saving a zero uptime means the next good sample is measured from zero rather than
    		// against a stale value.
    		setCurrentValue("0.0#" + System.currentTimeMillis());
    		info.put("Reboot", new Double(-5.0));
    		info.put("Uptime", new Double(-5.0));
    		info.put("TotalUptime", new Double(-5.0));
    		return info;
    	}
    	
    	try
    	{
    		long upTime;
    		if (mode != null && mode.equalsIgnoreCase("jmx"))
    		{
    			upTime = getJVMRunTime();
    		}
    		else
    		{
    			upTime = upTimeValue;
    		}
    		
    		// previous value format: uptime#timestamp
    		double previousUptime = 0.0;
    		long previousTimestamp = 0;
    		String previousValue = getPreviousValue();
    		if (previousValue != null && previousValue.length() > 0 && previousValue.indexOf("#") > -1)
    		{
    			StringTokenizer strTok = new StringTokenizer(previousValue, "#");
    			if (strTok.countTokens() == 2)
    			{
    				try
    				{
    					previousUptime = Double.parseDouble(strTok.nextToken());
    					previousTimestamp = Long.parseLong(strTok.nextToken());
    				}
    				catch (Exception e)
    				{
    				}
    			}
    		}
    		
    		double reboot;
    		double uptime;
    		double totalUptime;
    		// A negative uptime means it could not be read.
    		if (upTime < 0)
    		{
    			reboot = -5.0;
    			uptime = -5.0;
    			totalUptime = -5.0;
    			setCurrentValue("0.0#" + System.currentTimeMillis());
    		}
    		else if (upTime < previousUptime)
    		{
    			// JVM is restarted
    			uptime = upTime / 1000.0;
    			// Reboot is 1.0, and Uptime is the seconds since the new start; TotalUptime is
    			// built from the same seconds.
    			reboot = 1.0;
    			totalUptime = uptime;
    			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    			long currentTimeMillis = System.currentTimeMillis();
    			long lastSampleTime;
    			String lastSampleTimeStr;
    			long startTime;
    			String startTimeStr;
    			// The gap is the new start time minus the last sample time. With the local clock,
    			// a last sample at 1000000 ms, now at 1600000 and uptime 120000 give a start of
    			// 1480000 and a gap of 480000 ms, so 8.0 minutes goes into jvmUptimeDDLine through
    			// round. The report-manager path moves both times onto dateInfo's clock.
    			if (isReportMgrTime)
    			{
    				lastSampleTime = dateInfo.egetUTCDate() - (currentTimeMillis - previousTimestamp);
    				lastSampleTimeStr = dateInfo.egetDate(lastSampleTime);
    				startTime = dateInfo.egetUTCDate() - upTime;
    				startTimeStr = dateInfo.egetDate(startTime);
    			}
    			else
    			{
    				lastSampleTime = previousTimestamp;
    				lastSampleTimeStr = format.format(new Date(lastSampleTime));
    				startTime = currentTimeMillis - upTime;
    				startTimeStr = format.format(new Date(startTime));
    			}
    			long downTime = startTime - lastSampleTime;
    			if (downTime > 0)
    			{
    				double downTimeMins = downTime / 1000.0 / 60.0;
    				String separator = "#";
    				jvmUptimeDDLine = lastSampleTimeStr + separator + startTimeStr + separator + round(downTimeMins, 4);
    			}
    			setCurrentValue(upTime + "#" + System.currentTimeMillis());
    		}
    		else
    		{
    			// Uptime is the seconds since the previous sample: a saved 600000 and a current
    			// 900000 give 300.0. TotalUptime is 900 seconds, which secondsToMinutes shows as
    			// 15.0.
    			uptime = (upTime - previousUptime) / 1000.0;
    			reboot = 0.0;
    			totalUptime = upTime / 1000.0;
    			setCurrentValue(upTime + "#" + System.currentTimeMillis());
    		}
    		
    		double totalUptimeMins = secondsToMinutes(totalUptime);
    		info.put("Reboot", new Double(reboot));
    		info.put("Uptime", new Double(uptime));
    		info.put("TotalUptime", new Double(totalUptimeMins));
    		return info;
    	}
    	catch (Exception exp)
    	{
    		exp.printStackTrace();
    		Hashtable errorInfo = new Hashtable();
    		errorInfo.put("Reboot", new Double(-5.0));
    		errorInfo.put("Uptime", new Double(-5.0));
    		errorInfo.put("TotalUptime", new Double(-5.0));
    		return errorInfo;
    	}
    }
    
    /**
     * Returns the VM name, version, vendor, JIT name, arguments, paths, max heap, java.version and
     * sun.arch.data.model. Every key is -5.0 without a connection.
     */
    protected Hashtable pullJvmInfoStatistics()
    {
    	Hashtable info = new Hashtable();
    	String javaVersion = new String();
    	String javaArchitecture = new String();
    	
    	if (beanServerConn == null)
    	{
    		info.put("Virtual_machine", new Double(-5.0));
    		info.put("Version", new Double(-5.0));
    		info.put("Vendor", new Double(-5.0));
    		info.put("JIT_compiler", new Double(-5.0));
    		info.put("VM_arguments", new Double(-5.0));
    		info.put("Classpath", new Double(-5.0));
    		info.put("Librarypath", new Double(-5.0));
    		info.put("Boot_classpath", new Double(-5.0));
    		info.put("Max_heap_size", new Double(-5.0));
    		info.put("Java_version", new Double(-5.0));
    		info.put("Java_architecture", new Double(-5.0));
    		return info;
    	}
    	
    	try
    	{
    		MemoryMXBean memoryMxBean = ManagementFactory.newPlatformMXBeanProxy(beanServerConn, ManagementFactory.MEMORY_MXBEAN_NAME, MemoryMXBean.class);
    		RuntimeMXBean runtimeMxBean = ManagementFactory.newPlatformMXBeanProxy(beanServerConn, ManagementFactory.RUNTIME_MXBEAN_NAME, RuntimeMXBean.class);
    		CompilationMXBean compilationMxBean = ManagementFactory.newPlatformMXBeanProxy(beanServerConn, ManagementFactory.COMPILATION_MXBEAN_NAME, CompilationMXBean.class);
    		
    		// previous value format: startTime#maxHeap
    		String previousValue = getPreviousValue();
    		long previousStartTime = 0;
    		String previousMaxHeap = "";
    		try
    		{
    			if (previousValue != null && previousValue.length() > 0 && previousValue.indexOf("#") > -1)
    			{
    				previousMaxHeap = previousValue.substring(previousValue.indexOf("#") + 1);
    				previousStartTime = Long.parseLong(previousValue.substring(0, previousValue.indexOf("#")));
    			}
    		}
    		catch (Exception e)
    		{
    		}
    		
    		long startTime = runtimeMxBean.getStartTime();
    		String maxHeap;
    		// The max heap is saved with the start time as "startTime#maxHeap" and reused while
    		// the start time is unchanged; a new start time rereads and saves it. The value is in
    		// bytes, or -1 when undefined.
    		if (previousStartTime != 0 && previousStartTime == startTime)
    		{
    			maxHeap = previousMaxHeap;
    		}
    		else
    		{
    			maxHeap = String.valueOf(memoryMxBean.getHeapMemoryUsage().getMax());
    			setCurrentValue(startTime + "#" + maxHeap);
    		}
    		
    		String vmName = runtimeMxBean.getVmName();
    		String vmVersion = runtimeMxBean.getVmVersion();
    		String vmVendor = runtimeMxBean.getVmVendor();
    		String jitName = compilationMxBean.getName();
    		ArrayList inputArguments = (ArrayList) runtimeMxBean.getInputArguments();
    		String classPath = runtimeMxBean.getClassPath();
    		String libraryPath = runtimeMxBean.getLibraryPath();
    		String bootClassPath = runtimeMxBean.getBootClassPath();
    		Map systemProperties = runtimeMxBean.getSystemProperties();
    		Iterator propItr = systemProperties.keySet().iterator();
    		boolean versionFound = false;
    		boolean archFound = false;
    		// Stops once both properties are found; a missing one is reported as an empty string.
    		while (propItr.hasNext())
    		{
    			String key = (String) propItr.next();
    			String value = (String) systemProperties.get(key);
    			if (key.equals("java.version"))
    			{
    				versionFound = true;
    				javaVersion = value;
    			}
    			else if (key.equals("sun.arch.data.model"))
    			{
    				archFound = true;
    				javaArchitecture = value;
    			}
    			if (versionFound && archFound)
    			{
    				break;
    			}
    		}
    		
    		// Arguments are joined with single spaces.
    		StringBuffer vmArgs = new StringBuffer();
    		for (int i = 0; i < inputArguments.size(); i++)
    		{
    			vmArgs.append((String) inputArguments.get(i));
    			if (i != inputArguments.size() - 1)
    			{
    				vmArgs.append(" ");
    			}
    		}
    		
    		info.put("Virtual_machine", vmName);
    		info.put("Version", vmVersion);
    		info.put("Vendor", vmVendor);
    		info.put("JIT_compiler", jitName);
    		info.put("VM_arguments", vmArgs.toString());
    		info.put("Classpath", classPath);
    		info.put("Librarypath", libraryPath);
    		info.put("Boot_classpath", bootClassPath);
    		info.put("Max_heap_size", maxHeap);
    		info.put("Java_version", javaVersion);
    		info.put("Java_architecture", javaArchitecture);
    		return info;
    	}
    	catch (Exception exp)
    	{
    		exp.printStackTrace();
    	}
    	return info;
    }
    
    /**
     * Builds the jmap command to be run through sudo as the target process user.
     * Returns an empty string when sudo is not to be used or not found.
     */
    private String getSudoCommandForJmap(String jmapCommand, String pid)
    {
    	// Prefixes the jmap run with "sudo -u <user>" when useSudo is "yes" or "true" and
    	// targetProcessUserName is set and not "none". sudo is looked for in /usr/bin and then
    	// /usr/local/bin on the agent, giving for example "/usr/bin/sudo -u app jmap -histo 4242".
    	// Otherwise it returns an empty string, which callers replace with the plain command.
    	String command = "";
    	if (useSudo != null && (useSudo.equalsIgnoreCase("yes") || useSudo.equalsIgnoreCase("true"))
    			&& targetProcessUserName != null && !targetProcessUserName.equalsIgnoreCase("none"))
    	{
    		if (new File("/usr/bin/sudo").exists())
    		{
    			command = "/usr/bin/sudo -u " + targetProcessUserName + " " + jmapCommand + " -histo " + pid;
    		}
    		else if (new File("/usr/local/bin/sudo").exists())
    		{
    			command = "/usr/local/bin/sudo -u " + targetProcessUserName + " " + jmapCommand + " -histo " + pid;
    		}
    		else
    		{
    			System.err.println(" sudo not found in /usr/bin (or) /usr/local/bin ");
    		}
    	}
    	return command;
    }
    
    /**
     * Runs jmap -histo on the target pid and keeps rows as "class^instances^%instances^MB^%bytes".
     * Rows are filtered by the exclude and include prefixes and capped at the DD_ROWS count
     * configured for this entity. Returns an empty list for JVMs whose OS MBean is
     * com.ibm.lang.management.OperatingSystemMXBean and on any failure.
     */
    protected ArrayList getJmapResult(String pid)
    {
    	ArrayList result = new ArrayList();
    	try
    	{
    		EgUtilities utilities = EgUtilities.createInstance();
    		boolean isIBMJvm = false;
    		ObjectName objResource = new ObjectName("java.lang:type=OperatingSystem");
    		if (beanServerConn != null)
    		{
    			isIBMJvm = beanServerConn.isInstanceOf(objResource, "com.ibm.lang.management.OperatingSystemMXBean");
    		}
    		if (isIBMJvm)
    		{
    			return result;
    		}
    		
    		String command;
    		// "none" relies on jmap being found on the PATH; a Windows target gets no sudo
    		// wrapping.
    		if (jmappath.equals("none"))
    		{
    			if (targetJVMOsName.startsWith("win"))
    			{
    				command = "jmap -histo " + pid;
    			}
    			else
    			{
    				command = getSudoCommandForJmap("jmap", pid);
    				if (command != null && command.length() == 0)
    				{
    					command = "jmap -histo " + pid;
    				}
    			}
    		}
    		else if (targetJVMOsName.startsWith("win"))
    		{
    			// Quoted so that a path containing spaces stays one command token.
    			command = "\"" + jmappath + "/bin/jmap\" -histo " + pid;
    		}
    		else
    		{
    			command = getSudoCommandForJmap(jmappath + "/bin/jmap", pid);
    			if (command != null && command.length() == 0)
    			{
    				command = jmappath + "/bin/jmap -histo " + pid;
    			}
    		}
    		
    		ArrayList execOutputLines;
    		try
    		{
    			execOutputLines = utilities.getExecOutputLines(command);
    			// getExecOutputLines returns standard output at index 0 and error output at index
    			// 1. Error lines are logged but do not stop parsing.
    			ArrayList errorLines = (ArrayList) execOutputLines.get(1);
    			if (errorLines != null && errorLines.size() > 0)
    			{
    				System.err.println("[" + entity + "] Cannot able to execute command for the Host : " + reportingName);
    				System.err.print(errorLines + "\n");
    			}
    		}
    		catch (Exception e)
    		{
    			return result;
    		}
    		
    		ArrayList includeList = new ArrayList();
    		ArrayList excludeList = new ArrayList();
    		boolean includeAll = false;
    		// An empty include list without "all" or "*" accepts nothing, so every row is dropped.
    		if (include != null && include.trim().length() > 0)
    		{
    			if (!include.equalsIgnoreCase("all") && !include.equals("*"))
    			{
    				StringTokenizer strTok = new StringTokenizer(include, ",");
    				while (strTok.hasMoreTokens())
    				{
    					String pattern = strTok.nextToken().trim();
    					if (pattern != null && pattern.length() > 0)
    					{
    						if (pattern.equalsIgnoreCase("all") || pattern.equals("*"))
    						{
    							includeAll = true;
    							break;
    						}
    						// A trailing "*" is stripped to leave a prefix, so "com.app.*" matches
    						// names starting with "com.app.".
    						if (pattern.length() > 1 && pattern.endsWith("*"))
    						{
    							pattern = pattern.substring(0, pattern.lastIndexOf("*"));
    						}
    						includeList.add(pattern);
    					}
    				}
    			}
    			else
    			{
    				includeAll = true;
    			}
    		}
    		
    		// "NONE", in any case, disables exclusion.
    		if (exclude != null && exclude.trim().length() > 0 && !exclude.trim().equalsIgnoreCase("NONE"))
    		{
    			StringTokenizer strTok = new StringTokenizer(exclude, ",");
    			while (strTok.hasMoreTokens())
    			{
    				String pattern = strTok.nextToken().trim();
    				if (pattern != null && pattern.length() > 0)
    				{
    					if (pattern.length() > 1 && pattern.endsWith("*"))
    					{
    						pattern = pattern.substring(0, pattern.lastIndexOf("*"));
    					}
    					excludeList.add(pattern);
    				}
    			}
    		}
    		
    		if (execOutputLines != null && execOutputLines.size() > 0)
    		{
    			ArrayList outputLines = (ArrayList) execOutputLines.get(0);
    			long totalInstances = 0;
    			long totalBytes = 0;
    			if (outputLines != null && outputLines.size() > 0)
    			{
    				// the last line of the histogram holds the totals
    				String totalLine = (String) outputLines.get(outputLines.size() - 1);
    				StringTokenizer totalTok = new StringTokenizer(totalLine);
    				// A totals line of three tokens gives the instance and byte totals used for
    				// the percentages.
    				if (totalTok.countTokens() == 3)
    				{
    					totalTok.nextToken();
    					totalInstances = Long.parseLong(totalTok.nextToken());
    					totalBytes = Long.parseLong(totalTok.nextToken());
    				}
    				// The row limit comes from DD_ROWS under the entity name; a missing value
    				// makes parseInt throw, and the outer handler returns the empty list.
    				int maxRows = Integer.parseInt(new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini").getValue("DD_ROWS", entity));
    				DecimalFormat format = new DecimalFormat("#.####");
    				int rowCount = 0;
    				// the first three lines are headers
    				for (int i = 3; i < outputLines.size() - 1; i++)
    				{
    					String line = (String) outputLines.get(i);
    					StringTokenizer lineTok = new StringTokenizer(line);
    					// Data lines have four tokens: rank, instances, bytes and class name.
    					if (lineTok.countTokens() == 4)
    					{
    						lineTok.nextToken();
    						String instances = lineTok.nextToken();
    						String bytes = lineTok.nextToken();
    						String className = lineTok.nextToken();
    						// Names in angle brackets are skipped.
    						if (className.startsWith("<") && className.endsWith(">"))
    						{
    							continue;
    						}
    						// Exclusion is checked before inclusion, so a class matching both is
    						// dropped.
    						boolean excluded = false;
    						for (int j = 0; j < excludeList.size(); j++)
    						{
    							if (className.startsWith((String) excludeList.get(j)))
    							{
    								excluded = true;
    								break;
    							}
    						}
    						if (excluded)
    						{
    							continue;
    						}
    						boolean included = false;
    						if (!includeAll)
    						{
    							for (int j = 0; j < includeList.size(); j++)
    							{
    								if (className.startsWith((String) includeList.get(j)))
    								{
    									included = true;
    									break;
    								}
    							}
    						}
    						else
    						{
    							included = true;
    						}
    						if (included)
    						{
    							// Example: 5000 instances out of 100000 give 5.0, and 2097152
    							// bytes out of 20971520 give 10.0; "#.####" keeps four decimals.
    							double pctInstances = Double.parseDouble(instances) / totalInstances * 100.0;
    							double pctBytes = Double.parseDouble(bytes) / totalBytes * 100.0;
    							double sizeMB = Double.parseDouble(EgUtils.convertMemoryValues(bytes, "B", "MB"));
    							result.add(className + "^" + instances + "^" + format.format(pctInstances) + "^"
    									+ format.format(sizeMB) + "^" + format.format(pctBytes));
    							rowCount++;
    						}
    					}
    					// Only included rows count toward the limit.
    					if (rowCount >= maxRows)
    					{
    						return result;
    					}
    				}
    				return result;
    			}
    		}
    		return result;
    	}
    	catch (Exception e)
    	{
    		System.out.println("Exception occured while executing jmap");
    		e.printStackTrace();
    		return result;
    	}
    }
    
    /**
     * Loads the whole file and rewrites it under JVMSync, so entries of other tests sharing the
     * lock are kept. The key must match the one in getPreviousValue. If the file cannot be loaded,
     * nothing is stored.
     */
    protected void setCurrentValue(String value)
    {
    	Properties prop = new Properties();
    	String key = reportingName + ":" + portNo + ":" + entity;
    	InputStream fStream = null;
    	OutputStream oStream = null;
    	try
    	{
    		synchronized (JVMSync)
    		{
    			fStream = new FileInputStream(jvmInfoProps);
    			prop.load(new BufferedInputStream(fStream));
    			prop.setProperty(key, value);
    			oStream = new BufferedOutputStream(new FileOutputStream(jvmInfoProps));
    			prop.store(oStream, "Acme Java Monitor Information file <P> PLEASE DO NOT DELETE <P>");
    		}
    	}
    	catch (IOException e)
    	{
    	}
    	finally
    	{
    		if (fStream != null)
    		{
    			try
    			{
    				fStream.close();
    			}
    			catch (IOException e)
    			{
    			}
    		}
    		if (oStream != null)
    		{
    			try
    			{
    				oStream.close();
    			}
    			catch (IOException e)
    			{
    			}
    		}
    	}
    }
    
    /**
     * Returns the CPU usage of the given process from tprof when running on an AIX LPAR,
     * -1 when not applicable.
     */
    protected Double getPercentCpuFromLPAR(String pid)
    {
    	// Returns this process's CPU percent from a tprof table when the target is detected as an
    	// LPAR, and -1.0 otherwise. The first call reads AIXusePS from the ini and runs uname -L,
    	// remotely over ssh or rexec for agentless monitoring and locally otherwise. usePs or
    	// AIXusePS turns isLpar off on every call.
    	Hashtable tprofInfo = new Hashtable();
    	Double cpuUsage = new Double(-1.0);
    	if (meAgentless)
    	{
    		String protocol = "";
    		if (isSSH)
    		{
    			protocol = "ssh";
    		}
    		else if (isRexec)
    		{
    			protocol = "rexec";
    		}
    		if (firstTime)
    		{
    			String aixUsePsStr = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini").getValue("AGENT_SETTINGS", "AIXusePS");
    			if (aixUsePsStr != null && (aixUsePsStr.equalsIgnoreCase("yes") || aixUsePsStr.equalsIgnoreCase("true")))
    			{
    				aixUsePs = true;
    			}
    			else
    			{
    				aixUsePs = false;
    			}
    			ArrayList lparstatValue = new ProcessGeneric(protocol, targetHost, sshPort, aluser, alpassword, false, false)
    					.getLparstatValue("uname -L");
    			if (lparstatValue != null && lparstatValue.size() > 0)
    			{
    				String line = (String) lparstatValue.get(0);
    				if (line != null && line.length() > 0)
    				{
    					// A line holding both "-1" and "NULL" clears isLpar; any other non-empty
    					// line sets it, and empty output leaves it unchanged.
    					if (line.indexOf("-1") > -1 && line.indexOf("NULL") > -1)
    					{
    						isLpar = false;
    					}
    					else
    					{
    						isLpar = true;
    					}
    				}
    			}
    			firstTime = false;
    		}
    		if (aixUsePs || usePs)
    		{
    			isLpar = false;
    		}
    		if (isLpar)
    		{
    			tprofInfo = (Hashtable) new GetTprofRemote(protocol, targetHost, sshPort, aluser, alpassword).runTprof().get("tprof");
    		}
    	}
    	else
    	{
    		if (firstTime)
    		{
    			String aixUsePsStr = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini").getValue("AGENT_SETTINGS", "AIXusePS");
    			if (aixUsePsStr != null && (aixUsePsStr.equalsIgnoreCase("yes") || aixUsePsStr.equalsIgnoreCase("true")))
    			{
    				aixUsePs = true;
    			}
    			else
    			{
    				aixUsePs = false;
    			}
    			ArrayList execOutputLines = EgUtilities.createInstance().getExecOutputLines("uname -L");
    			// The result must hold both the output and error lists; only the first output line
    			// is checked.
    			if (execOutputLines != null && execOutputLines.size() >= 2)
    			{
    				ArrayList outputLines = (ArrayList) execOutputLines.get(0);
    				if (outputLines != null && outputLines.size() > 0)
    				{
    					String line = (String) outputLines.get(0);
    					if (line != null && line.length() > 0)
    					{
    						if (line.indexOf("-1") > -1 && line.indexOf("NULL") > -1)
    						{
    							isLpar = false;
    						}
    						else
    						{
    							isLpar = true;
    						}
    					}
    				}
    			}
    			firstTime = false;
    		}
    		if (aixUsePs || usePs)
    		{
    			isLpar = false;
    		}
    		if (isLpar)
    		{
    			tprofInfo = (Hashtable) new GetTprof().runTprof().get("tprof");
    		}
    	}
    	// The tprof table is keyed by pid, and a pid that is absent gives 0.0.
    	if (isLpar && tprofInfo != null && pid != null)
    	{
    		try
    		{
    			cpuUsage = (Double) tprofInfo.get(pid);
    			if (cpuUsage == null)
    			{
    				cpuUsage = new Double(0.0);
    			}
    		}
    		catch (Exception e)
    		{
    			System.out.println("Exception while getting CPU Usage in LAPR ");
    			e.printStackTrace();
    		}
    	}
    	return cpuUsage;
    }
    
    /**
     * Checks whether the monitored JVM is of version 1.6 or above.
     */
    private boolean isJava6()
    {
    	// Splits java.version on ".-_+": "1.8.0_292" gives 1 and 8 and passes, "11.0.2" passes on
    	// 11, and "1.5.0" fails.
    	boolean isJava6 = false;
    	try
    	{
    		Map systemProperties = ManagementFactory.newPlatformMXBeanProxy(beanServerConn, ManagementFactory.RUNTIME_MXBEAN_NAME,
    				RuntimeMXBean.class).getSystemProperties();
    		for (String key : (Set<String>) systemProperties.keySet())
    		{
    			String value = (String) systemProperties.get(key);
    			if (key.equals("java.version"))
    			{
    				StringTokenizer strTok = new StringTokenizer(value, ".-_+");
    				if (strTok.countTokens() > 0)
    				{
    					String major = strTok.nextToken();
    					String minor = strTok.hasMoreTokens() ? strTok.nextToken() : "0";
    					int majorVersion = Integer.parseInt(major);
    					if (majorVersion > 1)
    					{
    						return true;
    					}
    					int minorVersion = Integer.parseInt(minor);
    					// A first component above 1 (Java 9 and later) passes. Otherwise the second
    					// component of java.version is checked, so "1.6" passes. A version string
    					// with a non-numeric part that is needed fails to parse, and false is
    					// returned.
    					if (majorVersion >= 1 && minorVersion > 5)
    					{
    						return true;
    					}
    				}
    			}
    		}
    		return isJava6;
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    	return isJava6;
    }
    
    /**
     * Checks whether the agent's own JRE is of version 6 or above.
     */
    private boolean isAgentJRE6()
    {
    	// Applies the same rule to the agent's own java.version: "1.6.0_45" passes on 6, "17"
    	// passes on 17, and unparsable text gives false. The || stops before parsing the second
    	// part when the first part is above 1.
    	String version = System.getProperty("java.version");
    	StringTokenizer strTok = new StringTokenizer(version, ".-_+");
    	int countTokens = strTok.countTokens();
    	boolean isJre6 = false;
    	if (countTokens >= 1)
    	{
    		String major = strTok.nextToken();
    		String minor = strTok.hasMoreTokens() ? strTok.nextToken() : "0";
    		try
    		{
    			// A first component above 1 (Java 9 and later) passes; otherwise the second
    			// component of the agent's version is compared with 6.
    			if (Integer.parseInt(major) > 1 || Integer.parseInt(minor) >= 6)
    			{
    				isJre6 = true;
    			}
    		}
    		catch (NumberFormatException e)
    		{
    		}
    		catch (Exception e)
    		{
    		}
    	}
    	return isJre6;
    }
    
    protected void suspendForPeriod(long period)
    {
    	// Sleeps until the deadline and sleeps again after early wakeups. Each sleep lasts at
    	// least 25 ms, so the wait can overrun by up to that much. Interruptions are ignored, and
    	// a zero or negative period returns at once.
    	long endTime = System.currentTimeMillis() + period;
    	for (; period > 0; period = endTime - System.currentTimeMillis())
    	{
    		if (period < 25)
    		{
    			period = 25;
    		}
    		try
    		{
    			Thread.sleep(period);
    		}
    		catch (Exception e)
    		{
    		}
    	}
    }
    
    /**
     * Text in exponent notation, containing an 'e', is returned as it is. Other text is parsed as
     * a BigDecimal and formatted with the shared default-locale format, so "1234.56789" becomes
     * "1,234.568" in a US locale. Null or unparsable text comes back unchanged.
     */
    public static String formatValue(String value)
    {
    	String formatted;
    	try
    	{
    		String lower = null;
    		if (value != null && value.length() > 0)
    		{
    			lower = value.toLowerCase().trim();
    		}
    		// values in exponent notation are returned as they are
    		if (lower != null && lower.indexOf("e") > -1)
    		{
    			formatted = value;
    		}
    		else
    		{
    			BigDecimal decimal = new BigDecimal(value);
    			formatted = decimalFormat.format(decimal);
    		}
    	}
    	catch (Exception e)
    	{
    		formatted = value;
    	}
    	return formatted;
    }
    
    /**
     * Uses the same shared format, so 1234.56789 also becomes "1,234.568" in a US locale; default
     * number formats keep at most three decimals.
     */
    protected static String formatValue(double value)
    {
    	String formatted;
    	try
    	{
    		formatted = decimalFormat.format(value);
    	}
    	catch (Exception e)
    	{
    		formatted = value + "";
    	}
    	return formatted;
    }
}
