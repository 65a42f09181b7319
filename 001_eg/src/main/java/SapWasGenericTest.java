import com.egurkha.util.EgJNIUtil;
import com.egurkha.util.EgUtilities;
import com.sap.jmx.ObjectNameFactory;
import com.sap.jmx.remote.JmxConnectionFactory;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * Generic test used to gather measures from SAP Applications servers running in NetWeaver(Java Stack) installations
 * This class holds code that is common to all tests for SAP monitoring
 * Each test has been made to cache data from any of the parsed elements, the entire cluster, the cluster element or 
 * the host based on the measures it collects
 * Basic test operations are overridden by the test
 * Every Test has a unique connection to the target
 *
 */
public class SapWasGenericTest extends GenericTest {
	
	// applies to all types of nodes
	protected static final Integer ALL_TYPES	 	= new Integer(0);
	// some keys or key groups are present only in dispatcher type processes or nodes, only server type processes, or all types of processes
	protected static final Integer ONLY_DISPATCHER 	= new Integer(1);
	protected static final Integer ONLY_SERVERS	 	= new Integer(2);
	
	EgUtilities egutil = EgUtilities.createInstance();// egutil is used only for getting number of processors

	// The following tables are used to store alternate keys used to query measures for the same information from different version of SAP systems
	private static Hashtable altKeysTbl = new Hashtable();
	private static Hashtable altKeyGrpsTbl;
	private static Hashtable keysTbl;

	// The following are the keywords used in parsing NetWeaver JMX Data
	protected static final String DISPATCHER = "Dispatcher";
	protected static final String SERVER = "Server";
	protected static final String SUCCESS_TRIES = "SuccessfulTries"; 
	protected static final String TOTAL_TRIES = "TotalTries"; 
	protected static final String TOTAL_TIME = "TotalTime"; 
	protected static final String TOTAL_NUMBER = "TotalNumber"; 
	protected static final String HTTP_RESP_CODE_PATT = "/Services/Http Provider/Returned Response Codes/*/ResponsesCount";
	private static final String STAND_ALONE_BASE_PATT = "/Services/Connector Service/Stand Alone/*";
	
	// types of targets
	protected static final int all_types = 0;
	protected static final int only_dispatcher = 1;
	protected static final int only_servers = 2;

// Array populating the alternate keys in the hashtable to search in order when a key is not available in this SAP system version
	static {
		ArrayList l1 = new ArrayList();
		l1.add("\"/Kernel/Application Threads Pool/ThreadPoolPercentageUsage\"");
		l1.add("\"/Kernel/Application Threads Pool/Thread Pool Usage Rate\"");
		l1.add("\"/Kernel/Application Threads Pool/ThreadPoolUsageRate\"");
		altKeysTbl.put("ATP/ThreadPoolPercentageUsage",l1);

		ArrayList l2 = new ArrayList();
		l2.add("\"/Kernel/Application Threads Pool/WaitingTasksQueueSize\"");
		l2.add("\"/Kernel/Application Threads Pool/Max Waiting Tasks Queue Size\"");
		altKeysTbl.put("ATP/WaitingTasksQueueSize",l2);

		ArrayList l3 = new ArrayList();
		l3.add("\"/Kernel/Application Threads Pool/CurrentThreadPoolSize\"");
		l3.add("\"/Kernel/Application Threads Pool/Current Thread Pool Size\"");
		altKeysTbl.put("ATP/CurrentThreadPoolSize",l3);

		ArrayList l4 = new ArrayList();
		l4.add("\"/Kernel/Application Threads Pool/MaxThreadPoolSize\"");
		l4.add("\"/Kernel/Application Threads Pool/Max Thread Pool Size\"");
		l4.add("\"/Kernel/Application Threads Pool/MaximumThreadPoolSize\"");
		altKeysTbl.put("ATP/MaxThreadPoolSize",l4);

		ArrayList l5 = new ArrayList();
		l5.add("\"/Kernel/Application Threads Pool/WaitingTasksQueueOverflow\"");
		l5.add("\"/Kernel/Application Threads Pool/Waiting Tasks Queue Overflow\"");
		altKeysTbl.put("ATP/WaitingTasksQueueOverflow",l5);

		ArrayList l6 = new ArrayList();
		l6.add("\"/Kernel/Application Threads Pool/WaitingTasksCount\"");
		l6.add("\"/Kernel/Application Threads Pool/Waiting Tasks Count\"");
		altKeysTbl.put("ATP/WaitingTasksCount",l6);

		ArrayList l7 = new ArrayList();
		l7.add("\"/Kernel/Application Threads Pool/ActiveThreadsCount\"");
		l7.add("\"/Kernel/Application Threads Pool/Active Threads Count\"");
		altKeysTbl.put("ATP/ActiveThreadsCount",l7);
		
		// SDK_JDBC connection factory related alternate keys
		ArrayList l8 = new ArrayList();
		l8.add("\"/Services/Connector Service/Stand Alone/javax.resource.cci.ConnectionFactory/SDK_JDBC/UsedManagedConnectionsCount\"");
		l8.add("\"/Services/Connector Service/Stand Alone/javax.resource.cci.ConnectionFactory/SDK_JDBC/Used managed connections number\"");
		altKeysTbl.put("SDK_JDBC/UsedManagedConnectionsCount",l8);// key used by agent for this measure

		ArrayList l9 = new ArrayList();
		l9.add("\"/Services/Connector Service/Stand Alone/javax.resource.cci.ConnectionFactory/SDK_JDBC/FreeManagedConnectionsCount\"");
		l9.add("\"/Services/Connector Service/Stand Alone/javax.resource.cci.ConnectionFactory/SDK_JDBC/Free managed connections number\"");
		altKeysTbl.put("SDK_JDBC/FreeManagedConnectionsCount",l9);
		
		ArrayList l10 = new ArrayList();
		l10.add("\"/Services/Connector Service/Stand Alone/javax.resource.cci.ConnectionFactory/SDK_JDBC/MaxManagedConnectionsNumber\"");
		l10.add("\"/Services/Connector Service/Stand Alone/javax.resource.cci.ConnectionFactory/SDK_JDBC/Maximum connections number\"");
		altKeysTbl.put("SDK_JDBC/MaxManagedConnectionsNumber",l10);
		
		ArrayList l11 = new ArrayList();
		l11.add("\"/Services/Connector Service/Stand Alone/javax.resource.cci.ConnectionFactory/SDK_JDBC/WaitingForManagedConnectionCount\"");
		l11.add("\"/Services/Connector Service/Stand Alone/javax.resource.cci.ConnectionFactory/SDK_JDBC/Waiting for connections number\"");
		altKeysTbl.put("SDK_JDBC/WaitingForManagedConnectionCount",l11);

		/*For used memory*/
		ArrayList mem1 = new ArrayList();
		mem1.add("\"/Services/Memory Info/UsedMemory\"");
		mem1.add("\"/Services/Memory/UsedMemory\"");
		mem1.add("\"/Services/Memory Info/Used Memory\"");
		altKeysTbl.put("UsedMemory",mem1);
		
		//For allocated memory
		ArrayList mem2 = new ArrayList();
		mem2.add("\"/Services/Memory Info/AllocatedMemory\"");
		mem2.add("\"/Services/Memory Info/Allocated Memory\"");
		mem2.add("\"/Services/Memory/AllocatedMemory\"");
		altKeysTbl.put("AllocatedMemory",mem2);
		
		//For available memory
		ArrayList mem3 = new ArrayList();
		mem3.add("\"/Services/Memory Info/AvailableMemory\"");
		mem3.add("\"/Services/Memory Info/Available Memory\"");
		mem3.add("\"/Services/Memory/AvailableMemory\"");
		altKeysTbl.put("AvailableMemory",mem3);
		
		//For allocated memory rate
		ArrayList mem4 = new ArrayList();
		mem4.add("\"/Services/Memory Info/Allocated Memory Rate\"");
		mem4.add("\"/Services/Memory/AllocatedMemoryRate\"");
		altKeysTbl.put("AllocatedMemoryRate",mem4);
		
		//For used memory rate
		ArrayList mem5 = new ArrayList();
		mem5.add("\"/Services/Memory Info/Used Memory Rate\"");
		mem5.add("\"/Services/Memory/UsedMemoryRate\"");
		altKeysTbl.put("UsedMemoryRate",mem5);
		
		ArrayList l12 = new ArrayList();
		l12.add("\"/Services/Transaction/ActiveTransactionsCount\"");
		l12.add("\"/Services/Transaction/OpenTransactionsCount\"");
		altKeysTbl.put("ActiveTransactionsCount",l12);
		
		// system thread pool related alternate keys
		ArrayList l13 = new ArrayList();
		l13.add("\"/Kernel/System Threads Pool/WaitingTasksCount\"");
		l13.add("\"/Kernel/System Threads Pool/Waiting Tasks Count\"");
		altKeysTbl.put("STP/WaitingTasksCount",l13);

		ArrayList l14 = new ArrayList();
		l14.add("\"/Kernel/System Threads Pool/WaitingTasksQueueSize\"");
		l14.add("\"/Kernel/System Threads Pool/Max Waiting Tasks Queue Size\"");
		altKeysTbl.put("STP/WaitingTasksQueueSize",l14);
		
		ArrayList l15 = new ArrayList();
		l15.add("\"/Kernel/System Threads Pool/ThreadPoolPercentageUsage\"");
		l15.add("\"/Kernel/System Threads Pool/Thread Pool Usage Rate\"");
		l15.add("\"/Kernel/System Threads Pool/ThreadPoolUsageRate\"");
		altKeysTbl.put("STP/ThreadPoolPercentageUsage",l15);
		
		ArrayList l16 = new ArrayList();
		l16.add("\"/Kernel/System Threads Pool/CurrentThreadPoolSize\"");
		l16.add("\"/Kernel/System Threads Pool/Current Thread Pool Size\"");
		altKeysTbl.put("STP/CurrentThreadPoolSize",l16);
		
		ArrayList l17 = new ArrayList();
		l17.add("\"/Kernel/System Threads Pool/MaxThreadPoolSize\"");
		l17.add("\"/Kernel/System Threads Pool/Max Thread Pool Size\"");
		l17.add("\"/Kernel/System Threads Pool/MaximumThreadPoolSize\"");
		altKeysTbl.put("STP/MaxThreadPoolSize",l17);
		
		ArrayList l18 = new ArrayList();
		l18.add("\"/Kernel/System Threads Pool/WaitingTasksQueueOverflow\"");
		l18.add("\"/Kernel/System Threads Pool/Waiting Tasks Queue Overflow\"");
		altKeysTbl.put("STP/WaitingTasksQueueOverflow",l18);
		
		ArrayList l19 = new ArrayList();
		l19.add("\"/Kernel/System Threads Pool/ActiveThreadsCount\"");
		l19.add("\"/Kernel/System Threads Pool/Active Threads Count\"");
		altKeysTbl.put("STP/ActiveThreadsCount",l19);

		//for all requests of the http provider
		ArrayList l20 = new ArrayList();
		l20.add("\"/Services/Http Provider/Total requests/Total count\"");
		l20.add("\"/Services/Http Provider/AllRequestsCount\"");
		altKeysTbl.put("Http Provider/AllRequestsCount",l20);

		//for connections in keep-alive state or waiting
		ArrayList l21 = new ArrayList();
		l21.add("\"/Services/Http Provider/Current open connections/Keep-Alive waiting\"");
		l21.add("\"/Services/Http Provider/ConnectionsInKeepAlive\"");
		altKeysTbl.put("Http Provider/ConnectionsInKeepAlive",l21);

		//for connections closed by client
		ArrayList l22 = new ArrayList();
		l22.add("\"/Services/Http Provider/Total connections/Closed by client\"");
		l22.add("\"/Services/Http Provider/ConnectionsClosedByClient\"");
		altKeysTbl.put("Http Provider/ConnectionsClosedByClient",l22);

		// for connections manipulator : unrecognized connections
		ArrayList l23 = new ArrayList();
		l23.add("\"/Kernel/Connections Manipulator/OtherConnectionsCount\"");
		l23.add("\"/Kernel/Connections Manipulator/UnrecognizedConnectionsCount\"");
		altKeysTbl.put("CM/UnrecognizedConnectionsCount",l23);
		
		// for connections manipulator : connections pool size
		ArrayList l24 = new ArrayList();
		l24.add("\"/Kernel/Connections Manipulator/TotalConnectionsCount\"");
		l24.add("\"/Kernel/Connections Manipulator/CurrentPoolSize\"");
		altKeysTbl.put("CM/CurrentPoolSize",l24);
		
		// for bound objects: JNDI
		ArrayList l25 = new ArrayList();
		l25.add("\"/Services/JNDI Registry/BoundObjectsCount\"");
		l25.add("\"/Services/JNDI Registry/Bound Objects Count\"");
		altKeysTbl.put("JNDI/BoundObjs",l25);
		
		// for byte array cache: JNDI
		ArrayList l26 = new ArrayList();
		l26.add("\"/Services/JNDI Registry/ByteArrayCacheSize\"");
		l26.add("\"/Services/JNDI Registry/Byte Array Cache Size\"");
		altKeysTbl.put("JNDI/ByteCacheSize",l26);
	}

	// The hashtable 'keysTbl' will hold the keys to be got from the SAP Test
	static {
		keysTbl = new Hashtable();
		altKeyGrpsTbl = new Hashtable();
		altKeyGrpsTbl.put("ATP/ActiveThreadsCount",ONLY_SERVERS);
		altKeyGrpsTbl.put("ATP/WaitingTasksCount",ONLY_SERVERS);
		altKeyGrpsTbl.put("ATP/WaitingTasksQueueOverflow",ONLY_SERVERS);
		altKeyGrpsTbl.put("ATP/CurrentThreadPoolSize",ONLY_SERVERS);
		altKeyGrpsTbl.put("ATP/MaxThreadPoolSize", ONLY_SERVERS);
		altKeyGrpsTbl.put("ATP/WaitingTasksQueueSize", ONLY_SERVERS);
		altKeyGrpsTbl.put("ATP/ThreadPoolPercentageUsage", ONLY_SERVERS); 

		//The following keys and key groups exist only in dispatcher node

		//CM: connection manipulator related
		keysTbl.put("\"/Kernel/Connections Manipulator/HTTPConnectionsCount\"",ONLY_DISPATCHER);
		keysTbl.put("\"/Kernel/Connections Manipulator/P4ConnectionsCount\"",ONLY_DISPATCHER);
		keysTbl.put("\"/Kernel/Connections Manipulator/IIOPConnectionsCount\"",ONLY_DISPATCHER);
		altKeyGrpsTbl.put("CM/UnrecognizedConnectionsCount",ONLY_DISPATCHER);
		altKeyGrpsTbl.put("CM/CurrentPoolSize",ONLY_DISPATCHER);
		
		//For all requests closed by server: connection close and timeout
		keysTbl.put("\"/Services/Http Provider/Total connections/Closed by server: Connection-close\"",ONLY_DISPATCHER);
		keysTbl.put("\"/Services/Http Provider/Total connections/Closed by server: Timeout\"",ONLY_DISPATCHER);

		altKeyGrpsTbl.put("Http Provider/AllRequestsCount", ONLY_DISPATCHER); // for all requests of the http provider
		altKeyGrpsTbl.put("Http Provider/ConnectionsInKeepAlive", ONLY_DISPATCHER); // for connections in keep-alive state or waiting
		altKeyGrpsTbl.put("Http Provider/ConnectionsClosedByClient", ONLY_DISPATCHER); // for connections closed by client
		keysTbl.put("\"/Services/Http Provider/General/ResponsesFromCacheCount\"",ONLY_SERVERS);
		keysTbl.put("\"/Services/Http Provider/General/AllRequestsCount\"",ONLY_SERVERS);

		// connector service: database connections
		altKeyGrpsTbl.put("SDK_JDBC/UsedManagedConnectionsCount",ONLY_SERVERS);
		altKeyGrpsTbl.put("SDK_JDBC/FreeManagedConnectionsCount",ONLY_SERVERS);
		altKeyGrpsTbl.put("SDK_JDBC/MaxManagedConnectionsNumber",ONLY_SERVERS);
		altKeyGrpsTbl.put("SDK_JDBC/WaitingForManagedConnectionCount", ONLY_SERVERS);
		keysTbl.put("\"/Services/Connector Service/Stand Alone/javax.resource.cci.ConnectionFactory/SDK_JDBC/Opened connections count\"", ONLY_SERVERS);
		keysTbl.put("\"/Services/Connector Service/Applications/sap.com/com.sapportals.connectors.database/javax.resource.cci.ConnectionFactory/JDBCFactory/UsedManagedConnectionsCount\"", ONLY_SERVERS);
		keysTbl.put("\"/Services/Connector Service/Applications/sap.com/com.sapportals.connectors.database/javax.resource.cci.ConnectionFactory/JDBCFactory/ManagedConnectionsUsageRate\"", ONLY_SERVERS);
		keysTbl.put("\"/Services/Connector Service/Applications/sap.com/com.sapportals.connectors.database/javax.resource.cci.ConnectionFactory/JDBCFactory/FreeManagedConnectionsCount\"", ONLY_SERVERS);
		keysTbl.put("\"/Services/Connector Service/Applications/sap.com/com.sapportals.connectors.database/javax.resource.cci.ConnectionFactory/JDBCFactory/MaxManagedConnectionsNumber\"", ONLY_SERVERS);
		keysTbl.put("\"/Services/Connector Service/Applications/sap.com/com.sapportals.connectors.database/javax.resource.cci.ConnectionFactory/JDBCFactory/WaitingForManagedConnectionCount\"", ONLY_SERVERS);
		keysTbl.put("\"/Services/Connector Service/Applications/sap.com/com.sapportals.connectors.database/javax.resource.cci.ConnectionFactory/JDBCFactory/TimedOutConnectionRequests\"", ONLY_SERVERS);

		//JMX services
		keysTbl.put("\"/Services/JMX Adapter/NotificationQueue/ActiveThreads\"",ALL_TYPES);
		keysTbl.put("\"/Services/JMX Adapter/NotificationQueue/Size\"",ALL_TYPES);

		//Kernel: configuration manager
		keysTbl.put("\"/Kernel/Configuration Manager/Commit Duration\"",ALL_TYPES);
		keysTbl.put("\"/Kernel/Configuration Manager/Locked Exception Rate\"",ALL_TYPES);
		keysTbl.put("\"/Kernel/Configuration Manager/Cache Hit Rate\"",ALL_TYPES);
		keysTbl.put("\"/Kernel/Configuration Manager/Open For Read Rate\"",ALL_TYPES);
		keysTbl.put("\"/Kernel/Configuration Manager/Open For Write Rate\"",ALL_TYPES);

		// log configurator: common to all server types of SAP
		keysTbl.put("\"/Services/Log Configurator/General/TotalLogArchivesSize\"",ALL_TYPES);
		keysTbl.put("\"/Services/Log Configurator/General/TotalLogFilesSize\"",ALL_TYPES);
		keysTbl.put("\"/Services/Log Configurator/Messages/All\"",ALL_TYPES);
		keysTbl.put("\"/Services/Log Configurator/Messages/Error\"",ALL_TYPES);
		keysTbl.put("\"/Services/Log Configurator/Messages/Fatal\"",ALL_TYPES);
		keysTbl.put("\"/Services/Log Configurator/Messages/Warning\"",ALL_TYPES);

		// JMX Adapter
		keysTbl.put("\"/Services/JMX Adapter/ObjectNameCache/HitRate\"",ALL_TYPES);
		keysTbl.put("\"/Services/JMX Adapter/MBeanServer/ClusterWideNotificationListeners\"",ALL_TYPES);
		keysTbl.put("\"/Services/JMX Adapter/MBeanServer/LocalMBeanRepositorySize\"",ALL_TYPES);

		//Services : P4 Provider
		keysTbl.put("\"/Services/P4 Provider/ExportedRemoteObjectsCount\"",ONLY_SERVERS);
		keysTbl.put("\"/Services/P4 Provider/RequestsCount\"",ONLY_SERVERS);
		keysTbl.put("\"/Services/P4 Provider/FailedRequestsCount\"",ONLY_SERVERS);

		//Pool manager: heap size related
		keysTbl.put("\"/Kernel/Pool Manager/Aggregated Data/TotalMemoryAllocated\"", ALL_TYPES);
		keysTbl.put("\"/Kernel/Pool Manager/Aggregated Data/TotalMemoryUsed\"", ALL_TYPES);
		
		/*For Memory Info*/
		altKeyGrpsTbl.put("UsedMemory", ALL_TYPES);
		altKeyGrpsTbl.put("AllocatedMemory", ALL_TYPES);
		altKeyGrpsTbl.put("AllocatedMemoryRate", ALL_TYPES);
		altKeyGrpsTbl.put("AvailableMemory", ALL_TYPES);
		altKeyGrpsTbl.put("UsedMemoryRate", ALL_TYPES);
		/*End Memory Info*/
		
		//Security
		keysTbl.put("\"/Services/Security/Aggregated Data/UnsuccessfulLogonAttemptsCount\"", ONLY_SERVERS);
		keysTbl.put("\"/Services/Security/Aggregated Data/TotalSessionsCount\"", ONLY_SERVERS);
		keysTbl.put("\"/Services/Security/Aggregated Data/ActiveSessionsCount\"", ONLY_SERVERS);
		keysTbl.put("\"/Services/Security/Aggregated Data/InvalidSessionsCount\"", ONLY_SERVERS);
		keysTbl.put("\"/Services/Security/Aggregated Data/LoggedOffSessionsCount\"", ONLY_SERVERS);
		keysTbl.put("\"/Services/Security/Aggregated Data/TimedOutSessionsCount\"", ONLY_SERVERS);

		// Transactions: fetched only from server nodes
		altKeyGrpsTbl.put("ActiveTransactionsCount",ONLY_SERVERS);
		keysTbl.put("\"/Services/Transaction/CommittedTransactionsCount\"",ONLY_SERVERS);
		keysTbl.put("\"/Services/Transaction/RolledBackTransactionsCount\"",ONLY_SERVERS);
		keysTbl.put("\"/Services/Transaction/SuspendedTransactionsCount\"",ONLY_SERVERS);
		keysTbl.put("\"/Services/Transaction/TimedOutTransactionsCount\"",ONLY_SERVERS);
		keysTbl.put("\"/Services/Transaction/TransactionsSuccessRate\"",ONLY_SERVERS);
		
		/* System thread pool related measures
		 * Place system thread pool related measures here
		 *  */
		altKeyGrpsTbl.put("STP/ThreadPoolPercentageUsage", ALL_TYPES);
		altKeyGrpsTbl.put("STP/WaitingTasksQueueSize", ALL_TYPES);
		altKeyGrpsTbl.put("STP/WaitingTasksCount",ALL_TYPES);
		altKeyGrpsTbl.put("STP/CurrentThreadPoolSize",ALL_TYPES);
		altKeyGrpsTbl.put("STP/MaxThreadPoolSize", ALL_TYPES);
		altKeyGrpsTbl.put("STP/WaitingTasksQueueOverflow",ALL_TYPES);
		altKeyGrpsTbl.put("STP/ActiveThreadsCount",ALL_TYPES);

		//Timeouts
		keysTbl.put("\"/Services/Timeout/EstimatedFrequencyPerMinute\"",ALL_TYPES);

		//JNDI
		altKeyGrpsTbl.put("JNDI/BoundObjs", ONLY_SERVERS);
		altKeyGrpsTbl.put("JNDI/ByteCacheSize", ONLY_SERVERS);

		//Web Container
		keysTbl.put("\"/Services/Web Container/AllRequestsCount\"",ONLY_SERVERS);
		keysTbl.put("\"/Services/Web Container/CurrentHttpSessions\"",ONLY_SERVERS);
		keysTbl.put("\"/Services/Web Container/CurrentSecuritySessions\"",ONLY_SERVERS);
		keysTbl.put("\"/Services/Web Container/HttpSessionsInvalidatedApplication\"",ONLY_SERVERS);
		keysTbl.put("\"/Services/Web Container/SecuritySessionsInvalidatedByApplication\"",ONLY_SERVERS);
		keysTbl.put("\"/Services/Web Container/TimedOutHttpSessions\"",ONLY_SERVERS);
		keysTbl.put("\"/Services/Web Container/TimedOutSecuritySessions\"",ONLY_SERVERS);
		
		//SessionManager
		keysTbl.put("\"/Kernel/Session Manager/Active Web Sessions Count\"",ONLY_SERVERS);
		keysTbl.put("\"/Kernel/Session Manager/Logged-In Users Count\"",ONLY_SERVERS);
		keysTbl.put("\"/Kernel/Session Manager/Opened EJB Sessions Count\"",ONLY_SERVERS);
		keysTbl.put("\"/Kernel/Session Manager/Opened Security Sessions Count\"",ONLY_SERVERS);
		keysTbl.put("\"/Kernel/Session Manager/Opened Web Sessions Count\"",ONLY_SERVERS);
	}

	private static final int INVALID_MONITOR_INDEX = -2;
	private static final int NAMSR_MONITOR_INDEX = -1;//not applicable measure index
	protected static final double INVALID_MONITOR_DOUBLE_VALUE = -9999.0;
	protected static final String INVALID_MONITOR_VALUE_STR = "-9999.0";
	protected static final Double INVALID_MONITOR_VALUE = new Double(INVALID_MONITOR_DOUBLE_VALUE);
	protected static final String NAMeasureStr = "-5.0";//Not Applicable Measure String.
	protected static final Double NADbl = new Double("-5.0");//Not Applicable Measure
	
	private static final String syncString = new String("SapWasGenericTest");

	protected static final int MB = 1024;// for conversion to kilo bytes by multiplying

	private static Hashtable ht_ht_Dispatcher = new Hashtable();// stores the latest dispatcher measures(Hashtables, one per different component)
	private static Hashtable ht_ht_ht_Server = new Hashtable();// stores latest server measures (Hashtable of Hashtables, one per different Server component)
	private static Hashtable ht_ht_SrvDescriptors = new Hashtable();// stores server descriptors(H, one per comp) which in turn stores server descriptors and IDs
	private static Hashtable ht_Sync = new Hashtable();// generic synchronization identifiers(one per component)
	private static Hashtable ht_LastTime = new Hashtable();// latest time of execution (one per component)
	private static Hashtable ht_lastValidKeyCheck = new Hashtable();//latest time of getting cached valid keys from different node types
	private static Hashtable ht_DispatcherIDs = new Hashtable();//dispatcher IDs encountered for each component
	private static Hashtable ht_UnreachableNodes = new Hashtable();// holds IDs of node ids that have been encountered so far to be unreachable.
	private static Hashtable ht_ValidKeysPerComp = new Hashtable();//valid keys list for each server per component

	private static final double SECS = 1000.0;

	private String thisComp;
	private boolean forcedRepoll = false;

	MBeanServerConnection mbsc = null;
	MBeanServerConnection p4Conn = null;
	Properties props;

	private String username;
	private String host;
	private String connPort;
	private String instanceName;
	protected String password;

	private boolean debugFlag = true;

	private static final long oneDayMillis = 24 * 60 * 60 * 1000; //= 86,400,000
	private long staleMillis = 0;// the threshold time interval for removing data of decrepit connections
	private static String myDatePattern = "dd/MM/yy hh:mm:ss a";
	private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);

	/**
	 * 
	 * This constructor populates the instance variables of the class using the constructor of the GenericTest
	 * It then constructs the 'thisComp'
	 * variables 'username', 'password', 'host' : ip address 'connPort' , 'instanceName' are populated with
	 * the command line arguments
	 * @param args from command line
	 */
	public SapWasGenericTest(String[] args) {
		super(args);

		username = getValueForParam("username");
		password = getValueForParam("password");
		instanceName = getValueForParam("instancename").toUpperCase();
		connPort = getValueForParam("connectorport");
		String dispatcherID = getValueForParam("DispatcherID");
		getValueForParam("ServerIDs");

		host = targetHost;
	
		// the test period is fixed irrespective of the user-input
		fixedTestPeriod = true;
		
		thisComp = host + ":" + connPort + "#" + instanceName + "#" + dispatcherID;

		String debug = "";
		debug = getValueForParam("debug");
		if(debug != null && (debug.trim().equalsIgnoreCase("true") || debug.equalsIgnoreCase("yes"))) {
			debugFlag = true;
		} else {
			debugFlag = false;
		}
		//For Debugging
		printOut("DEBUG : Number of alt key groups = "+altKeyGrpsTbl.size());
		printOut("SapWasGenericTest Constructor over.");
	}
	
	public void handleClusIDs() {
		//parse for Dispatcher, Server IDS
		String passedDispID = getValueForParam("DispatcherID");
		String passedServerIDs = getValueForParam("ServerIDs");

		String dispID = null;
		String servIDs = null;
		Hashtable ht_Srvs = null;

		dispID = (String) ht_DispatcherIDs.get(thisComp);
		ht_Srvs = (Hashtable) ht_ht_SrvDescriptors.get(thisComp);
		// Data of any component not polled within one and a half measure periods is treated as
		// stale. For example, a 300000 ms period gives a 450000 ms cutoff, used later by
		// removeStaleData().
		staleMillis = (long) (1.5 * measurePeriod);
		printOut("Stale cutoff in milliseconds = "+staleMillis);

		// Locks on the component string, so that the first test of a component resolves the
		// cluster IDs and later tests of the same component reuse the stored ones.
		synchronized(thisComp) {
			printOut("synch");
			//let the first thread populate it for all threads after that!
			if(dispID == null || ht_Srvs == null) {//if servers are yet to be got or if there are no previous values, parse or populate them either way.

				//Now parse the info and populate the Hashtables
				if(passedDispID.equalsIgnoreCase("default") || passedServerIDs.equalsIgnoreCase("default")) {
					String temp2 = populateClusterIDs(passedDispID,passedServerIDs);
					int sepPos = temp2.indexOf("|");
					dispID = temp2.substring(0,sepPos);
					servIDs = temp2.substring(sepPos + 1);
				} else {
					dispID = passedDispID;
					servIDs = passedServerIDs;
					printOut("Non-default Dispatcher ID : "+ dispID + " server IDs : "+ servIDs);
				}
				ht_DispatcherIDs.put(thisComp, dispID);
				ht_Srvs = (Hashtable) ht_ht_SrvDescriptors.get(thisComp);
				// parseAndStoreSrvIDs stores its table only when none exists for the component, so
				// the descriptors are read back from the shared table afterwards.
				if(ht_Srvs == null) {
					parseAndStoreSrvIDs(servIDs);
					ht_Srvs = (Hashtable) ht_ht_SrvDescriptors.get(thisComp);
				}
			}
			printOut("Cluster IDs : dispatcher ID = " + (String)ht_DispatcherIDs.get(thisComp) + " server IDs = "+ ht_Srvs.toString());

			Hashtable temp_ht = (Hashtable) ht_ht_ht_Server.get(thisComp);
			//initialize server measures table if not present.
			if(temp_ht == null) {
				ht_ht_ht_Server.put(thisComp,new Hashtable());
			}
		}
	}

	/**
	 * Determines the dispatcher and server IDs of the cluster, either from the ServiceInfo of the msp service
	 * or, if that service is not available, from the runtime control class of the ssl service.
	 * @param passedIDStr1 : configured dispatcher ID
	 * @param passedIDStr2 : configured server IDs or "default"
	 * @return the dispatcher ID and the server descriptors separated by '|'
	 */
	public String populateClusterIDs(String passedIDStr1,String passedIDStr2) {

		ObjectName objName = null;
		String dispIDStr  = null;
		String traceServIDStr = null;
		boolean findServers = true;
		boolean useMSPMethod = false;//flag, true when the IDs have to be got from the runtime control class instead of the msp service
		int idx = 0;
		// we'll comma separate them and then sort them before storing them finally.
		ArrayList srvrsList = new ArrayList();//use this to sort the labels.

		Set objSet = null;
		Iterator it = null;

		// Any value other than "default" is taken as the explicit server list, and server
		// discovery is switched off.
		if(! passedIDStr2.equalsIgnoreCase("default")) {
			findServers = false;
			traceServIDStr = passedIDStr2;
			printOut("findServers is false. serverIDs = "+ traceServIDStr);
		}

		// without a connection, return the passed IDs.
		if(mbsc == null) {
			if(dispIDStr == null) {
				dispIDStr = passedIDStr1;
			}
			if(traceServIDStr == null) {
				traceServIDStr = passedIDStr2;
			}
			return (dispIDStr + "|" + traceServIDStr);
		}

		try {
			
			// The msp service runtime MBeans are queried first. If the name cannot be built, or
			// the query gives nothing, the ssl runtime control class is used instead.
			objName = ObjectNameFactory.getNameForServerChildPerNode("SAP_J2EEServiceRuntimePerNode","msp",null,instanceName);
		} catch (MalformedObjectNameException e) {
			printOut("Could not determine dispatcher and serverIDs! Exception while getting server children : "+e.toString());
			logToErrorFile("ERROR",entity,"Could not determine dispatcher and serverIDs! Exception while getting server children : "+e.toString());
			useMSPMethod = true;
		}
		try {
			objSet = mbsc.queryNames(objName,null);
			// A null or empty result both mean the msp service is unavailable on this system.
			if(objSet == null) {//use the runtime control class if objSet is null
				useMSPMethod = true;
			} else if(objSet.size() == 0) {//use the runtime control class if objSet is empty
				useMSPMethod = true;
			}
			printOut("debug : msp : objSet is "+objSet);
		} catch (IOException e) {
			useMSPMethod = true;
			printOut("Could not determine dispatcher and serverIDs! Exception while querying names : "+e.toString());
			logToErrorFile("ERROR",entity,"Could not determine dispatcher and serverIDs! Exception while querying names : "+e.toString());
		}
		printOut("DEBUG : MSP is available in this SAP System, executing Runtime Control Class with ssl. The version flag = "+useMSPMethod);
		// The flag is false here when the msp query returned at least one MBean.
		if(! useMSPMethod)// the msp service is available
		{
			it = objSet.iterator();
			ObjectName on = null;
			AttributeList valList_usingMSP = null;
			String[] cukeys3 = {"ServiceInfo"};
			Hashtable ht_usingMSP = new Hashtable();
			int isDispatcherFound = 0;
			String clusID1 = null; 
			// Only the attribute list and cluster ID of the last MBean in the set are kept for the
			// loop below. Any failure while reading attributes returns the configured IDs.
			while(it.hasNext()) {
				on = (ObjectName) it.next();
				clusID1 = ObjectNameFactory.getClusterNode(on);
				printOut("debug : cluster element ID "+clusID1);
				try {
					valList_usingMSP = mbsc.getAttributes(on,cukeys3);
				} catch (InstanceNotFoundException e) {
					printOut("Could not determine dispatcher and serverIDs! Exception while getting attributes : "+e.toString());
					logToErrorFile("ERROR",entity,"Could not determine dispatcher and serverIDs! Exception while getting attributes : "+e.toString());
					if(dispIDStr == null) {
						dispIDStr = passedIDStr1;
					}
					if(traceServIDStr == null) {
						traceServIDStr= passedIDStr2;
					}
					return (dispIDStr + "|" + traceServIDStr);
				} catch (ReflectionException e) {
					printOut("Could not determine dispatcher and serverIDs! Exception while getting attributes : "+e.toString());
					logToErrorFile("ERROR",entity,"Could not determine dispatcher and serverIDs! Exception while getting attributes : "+e.toString());
					if(dispIDStr == null) {
						dispIDStr = passedIDStr1;
					}
					if(traceServIDStr == null) {
						traceServIDStr= passedIDStr2;
					}
					return (dispIDStr + "|" + traceServIDStr);
				} catch (IOException e) {
					printOut("Could not determine dispatcher and serverIDs! Exception while getting attributes : "+e.toString());
					logToErrorFile("ERROR",entity,"Could not determine dispatcher and serverIDs! Exception while getting attributes : "+e.toString());
					if(dispIDStr == null) {
						dispIDStr = passedIDStr1;
					}
					if(traceServIDStr == null) {
						traceServIDStr= passedIDStr2;
					}
					return (dispIDStr + "|" + traceServIDStr);
				}
			}// EOF while

			printOut("findServers =  "+ findServers);
			for(int i = 0; i<valList_usingMSP.size(); i++) {
				if(isDispatcherFound == 0) {

					Attribute attribute = (Attribute)valList_usingMSP.get(i);
					String tempStr5 = attribute.getName();
					Object obj = attribute.getValue();

					ht_usingMSP.putAll((Map) obj);
					obj = null;
					tempStr5 = null;
					String headerValued = (String) ht_usingMSP.get("HEADER_NAME");
					// HEADER_NAME holds semicolon separated fields. Only a header with exactly 4
					// fields that contains the cluster ID is examined, and its third field is
					// taken as the node ID.
					if(headerValued.indexOf(clusID1) != -1) {
						printOut("DEBUG : Cluster Id exists in ServiceInfo::HEADER_NAME = "+headerValued);
						StringTokenizer localST = new StringTokenizer(headerValued,";");

						if(localST.countTokens() == 4) {
							localST.nextToken();// not required
							localST.nextToken();// not required
							String dispID = localST.nextToken();
							localST.nextToken();// not required
							// An ID ending in "00" is taken as the dispatcher, and the search
							// stops after the first one. An ID ending in "20", or anything else,
							// sets the dispatcher to "none".
							if( dispID.endsWith("00") ){// the numbering scheme for the dispatcher is 'xx00'.
								printOut("DEBUG : Found Dispatcher Id = "+dispID);
								dispIDStr = dispID;
								isDispatcherFound = 1;// We don't expect any more than 1 dispatcher.
							} else if( dispID.endsWith("20") ){
								printOut("DEBUG : Found ICM Id = "+dispID);
								dispIDStr = "none";
							} else {
								dispIDStr = "none";
							}
						} // EOF checking for 4 tokens
					} // EOF checking for whether cluster id is there in HEADER_NAME attribute
				}// EOF checking for dispatcher count
				// When servers are discovered, the dispatcher is reset to "none" on every pass.
				// The cluster ID is added to the comma list only if it is not already a substring
				// of it.
				if(findServers) {
					dispIDStr = "none";
					printOut("No Dispatcher in val. So, Dispatcher ID retained as none");
					if(traceServIDStr == null) {
						traceServIDStr = clusID1;
					} else if(traceServIDStr.indexOf(clusID1) == -1) {//if the server id is not there yet, add it to the list!
						traceServIDStr = traceServIDStr + "," + clusID1;
					}
				}// EOF checking for findServers
			}
		}else {
			// get the dispatcher and server IDs from the runtime control class of the ssl service
			ObjectName ssl_objName2;
			try {
				ssl_objName2 = ObjectNameFactory.getNameForServerChildPerNode("SAP_J2EEServicePerNode", "ssl", null, instanceName);
			} catch (MalformedObjectNameException e) {
				printOut("Could not determine dispatcher and serverIDs! Exception while getting server children : "+e.toString());
				logToErrorFile("ERROR",entity,"Could not determine dispatcher and serverIDs! Exception while getting server children : "+e.toString());
				return (passedIDStr1 + "|" + passedIDStr2);
			}
			Set objSet2 = null;
			try {
				objSet2 = mbsc.queryNames(ssl_objName2,null);
				printOut("debug : ssl : objSet "+objSet2);
			} catch (IOException e) {
				printOut("Could not determine dispatcher and serverIDs! Exception while querying names : "+e.toString());
				logToErrorFile("ERROR",entity,"Could not determine dispatcher and serverIDs! Exception while querying names : "+e.toString());
				return (passedIDStr1 + "|" + passedIDStr2);
			}
			// Each ssl runtime MBean is one cluster node. Its RuntimeControlClassName decides
			// whether it is the dispatcher.
			Iterator it2 = objSet2.iterator();
			ObjectName on2 = null;
			AttributeList valList2 = null;
			String[] cukeys2 = {"RuntimeControlClassName"};
			int isDispatcherFound2 = 0;
			String clusID2 = null; 
			while(it2.hasNext()) {
				on2 = (ObjectName) it2.next();
				clusID2 = ObjectNameFactory.getClusterNode(on2);
				printOut("debug : cluster element ID "+clusID2);
				try {
					valList2 = mbsc.getAttributes(on2,cukeys2);
				} catch (InstanceNotFoundException e) {
					printOut("Could not determine dispatcher and serverIDs! Exception while getting attributes : "+e.toString());
					logToErrorFile("ERROR",entity,"Could not determine dispatcher and serverIDs! Exception while getting attributes : "+e.toString());
					if(dispIDStr == null) {
						dispIDStr = passedIDStr1;
					}
					if(traceServIDStr == null) {
						traceServIDStr= passedIDStr2;
					}
					return (dispIDStr + "|" + traceServIDStr);
				} catch (ReflectionException e) {
					printOut("Could not determine dispatcher and serverIDs! Exception while getting attributes : "+e.toString());
					logToErrorFile("ERROR",entity,"Could not determine dispatcher and serverIDs! Exception while getting attributes : "+e.toString());
					if(dispIDStr == null) {
						dispIDStr = passedIDStr1;
					}
					if(traceServIDStr == null) {
						traceServIDStr= passedIDStr2;
					}
					return (dispIDStr + "|" + traceServIDStr);
				} catch (IOException e) {
					printOut("Could not determine dispatcher and serverIDs! Exception while getting attributes : "+e.toString());
					logToErrorFile("ERROR",entity,"Could not determine dispatcher and serverIDs! Exception while getting attributes : "+e.toString());
					if(dispIDStr == null) {
						dispIDStr = passedIDStr1;
					}
					if(traceServIDStr == null) {
						traceServIDStr= passedIDStr2;
					}
					return (dispIDStr + "|" + traceServIDStr);
				}
				printOut("findServers =  "+ findServers);
				for(int i = 0; i<valList2.size(); i++) {
					if(isDispatcherFound2 == 0) {

						Attribute attr2 = (Attribute)valList2.get(i);
						String tempStr3 = attr2.getName();
						Object value3 = attr2.getValue();
						printOut("pop dispatcher element clus ID debug : attr name = "+tempStr3+" val = "+value3);
						String dispstr = DISPATCHER.toLowerCase();
						// A class name containing "dispatcher" in any case marks this node as the
						// dispatcher. It is never added to the server list.
						if(value3.toString().toLowerCase().indexOf(dispstr) != -1) {
							dispIDStr = clusID2;
							isDispatcherFound2 = 1;
							printOut("populateClusterIDs : Found dispatcher ID "+dispIDStr);
							// With a configured server list, nothing more is needed once the
							// dispatcher is found.
							if(! findServers ) break;
							continue;// the dispatcher is not a server
						}// EOF checking valli.get()
						attr2 = null;
						tempStr3 = null;
						value3 = null;
						dispstr = null;
					} // EOF checking for dispatcher count
					if(findServers) {
						printOut("populateClusterIDs : Trying to find server IDs");
						if(traceServIDStr == null) {
							traceServIDStr = clusID2;
							printOut("populateClusterIDs : Found first server ID : "+traceServIDStr);
						} else if(traceServIDStr.indexOf(clusID2) == -1) {//if the server id is not there yet, add it to the list!
							traceServIDStr = traceServIDStr + "," + clusID2;
							printOut("populateClusterIDs : serverIDs modified : "+traceServIDStr);
						}
					}// EOF checking for findServers
				}// EOF checking for cluster ID count
				valList2 = null;
				objSet2 = null;
				clusID2 = null;
			}
		}// EOF parsing to find the server and dispatcher IDs
		printOut("Autodetermined Dispatcher ID = "+ dispIDStr + " Server IDs = " + traceServIDStr);

		//parse and store serverIDs, dispatcher IDs
		StringTokenizer st = new StringTokenizer(traceServIDStr,",");
		String tempStr2 = null;
		while(st.hasMoreTokens()) {
			tempStr2 = st.nextToken();
			//Retrieve the server descriptor and ID.
			printOut("Got server "+tempStr2);

			if(tempStr2 != null) {
				long lVal = Long.parseLong(tempStr2.substring(tempStr2.indexOf(':') + 1).trim());
				srvrsList.add(new Long(lVal));
			}
		}
		//sort the ArrayList having the serverIDs
		Collections.sort(srvrsList);
		printOut("Sorted Arraylist :"+srvrsList);
		StringBuffer str = new StringBuffer();
		for(idx=0;idx<srvrsList.size();idx++) {
			str.append("server" + idx + ":" + (srvrsList.get(idx)));
			if(idx != (srvrsList.size() - 1)) {// append ',' as the separator
				str.append(",");
			}
		}
		printOut("Final server ids :" + str.toString());
		logToErrorFile("INFO",(reportingName + " " + entity),"Final server ids : "+str.toString());
		// A configured dispatcher of "none" always overrides the discovered one.
		if(passedIDStr1.equalsIgnoreCase("none")) {
			dispIDStr = passedIDStr1;
			printOut("Dispatcher ID retained as none");
		}
		// The result has the form "dispatcherID|server0:9,server1:15".
		return(dispIDStr + "|" + str.toString());
	}

	protected void decryptPassword() {
		password = EgCrypt.decrypt(password);//decrypt here.
	}

	/**
	 * Returns true only when a dispatcher ID is stored for this component and equals "none" in any
	 * case. A missing ID counts as false.
	 */
	protected boolean isDispatcherNone() {
		String dispIDtemp = (String)ht_DispatcherIDs.get(thisComp);
		if(dispIDtemp == null) {
			return false;
		} else if(dispIDtemp.equalsIgnoreCase("none")) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Populates the 'ht_SrvDescriptors' with the arguments from the 'srvStr' & saves the updated Table to the 'ht_ht_SrvDescriptors'
	 * @param srvStr has the server descriptors a and IDs to be updated
	 */
	public void parseAndStoreSrvIDs(String srvStr) {		

		printOut("New serverIDs is "+ srvStr);
		//Parse and populate and put server IDs hash in ht_ht_SrvDescriptors
		int idx2 = 0;

		Hashtable srvrsTable = new Hashtable();

		// Each comma separated entry is either "descriptor:ID" or a bare ID. For example,
		// "server0:12" maps ID "12" to descriptor "server0", while "12" maps to itself.
		StringTokenizer st = new StringTokenizer(srvStr,",");
		String tempStr2 = null;
		String srvDscr = null; 
		String srvID = null; 
		String tempStr3;

		while(st.hasMoreTokens()) {
			tempStr2 = st.nextToken();
			printOut("Got server "+tempStr2);

				idx2 = tempStr2.indexOf(':');

				if(idx2  != -1)  {

					//Retrieve the server descriptor and ID.
					srvDscr   = tempStr2.substring(0,idx2).trim();
					srvID 	  = tempStr2.substring(idx2+1).trim();

					printOut("Server descriptor = "+ srvDscr);

					printOut("Server ID = "+ srvID);

					srvrsTable.put(srvID,srvDscr);

				} else {// no descriptor given, the ID serves as its own descriptor
					tempStr3= tempStr2;
					srvrsTable.put(tempStr3,tempStr3);
					tempStr3 = null;
				}
		}

		// The first table stored for a component wins, and later calls do not replace it.
		if(ht_ht_SrvDescriptors.get(thisComp) == null) {
			ht_ht_SrvDescriptors.put(thisComp,srvrsTable);
			printOut("Server descriptors and IDs: " + srvrsTable);
		}
	}
	/**
	 *  Connects to an appServer and gets the mbeanServerConnection and stores that object in memory till it gets disconnected.
	 *  Returns "true" if the connection was successful and false otherwise.	 
	 * @return true if connected, false otherwise
	 */
	protected boolean appServerConnect() {
		try {
			// An existing connection is reused. A new one is built only when mbsc is null.
			if (mbsc == null) {
				props = new Properties();
				props.setProperty("java.naming.factory.initial",
						"com.sap.engine.services.jndi.InitialContextFactoryImpl");
				props.setProperty("java.naming.security.principal",username);
				props.setProperty("java.naming.security.credentials",password);
				props.setProperty("java.naming.provider.url",host + ":" + connPort);
				// The connection uses the P4 JMX connector with the JNDI properties above, with
				// the provider URL in "host:port" form.
				mbsc = JmxConnectionFactory.getMBeanServerConnection(
						"service:jmx:com.sap.engine.services.jmx.connector.p4:", props);
				// Connection to remote server established
				printOut("DEBUG : connected to Sap WebApplication Server");
			}
		} catch (Exception ex) {
			printOut("DEBUG : Exception while trying to connect to Sap WebApplication Server : "+ex.toString());
			logToErrorFile("ERROR", entity, ex.toString());
			ex.printStackTrace();
		}
		printOut("mbsc is "+mbsc);
		// On a failed connection, all cached data of this component is dropped, so no old measures
		// are reported.
		if(mbsc == null) {
			printOut("Connection error : connection object is null");
			removeCompData(thisComp);
			return false;
		}
		// The cluster IDs are resolved only after a connection exists, because populateClusterIDs
		// queries the connection.
		handleClusIDs();//parse for dispatcher and server IDs
		printOut("Connection made.");
		return true;
	}
	/**
	 * Just tries to see if a P4 Connection to the server can be established, but does not preserve that connection. 
	 * @return true, if the connection can be established, else returns false 
	 */
	protected boolean isP4Connected() {
		boolean goodResult = false;
		try {
			Properties prop = new Properties();
			prop.setProperty("java.naming.factory.initial",
					"com.sap.engine.services.jndi.InitialContextFactoryImpl");
			prop.setProperty("java.naming.security.principal",username);
			prop.setProperty("java.naming.security.credentials",password);
			prop.setProperty("java.naming.provider.url",host + ":" + connPort);
			// The connection is only tested and then dropped again. mbsc is left untouched.
			p4Conn = JmxConnectionFactory.getMBeanServerConnection(
					"service:jmx:com.sap.engine.services.jmx.connector.p4:", prop);
			if (p4Conn != null) {
				goodResult = true;
				p4Conn = null;
			}
		} catch (Exception ex) {
			goodResult = false;
		}
		return goodResult;
	}
	
	/**
	 *  Closes (deletes) the mbeanServerConnection and thereby destroys that object.
	 */
	protected void appServerDisconnect() {
		if (mbsc != null) {
			// Dropping the reference is the whole disconnect. The next appServerConnect() builds a
			// new connection.
			mbsc = null;
		}
	}

	/**
	 * Gathers all required SAP JMX measures of the dispatcher and server nodes of this component and keeps them
	 * in memory for later retrieval through getMeasures().
	 * The work is synchronized on a String that is unique for this component ("host:connPort#instance#dispatcherID"),
	 * so that tests of the same component share one set of data.
	 * Fresh data is fetched only if at least 90% of the measure period has passed since the last fetch,
	 * or if a repoll has been forced; in that case 'ht_ht_Dispatcher', 'ht_ht_ht_Server' and 'ht_LastTime' get updated.
	 * removeStaleData() is called at the end to remove the data of components that are no longer polled.
	 */
	protected void storeMeasures() {
		// generate sync id here
		String dispIDStr = null;
		Hashtable srvrDescs = null;
		//Read this once in g_Sync and use the dispIDStr in all our hashable objects.
		dispIDStr = (String)ht_Sync.get(thisComp);

		if (dispIDStr == null) {
			synchronized(syncString) {
				dispIDStr = (String)ht_Sync.get(thisComp);
				if (dispIDStr == null) {
					// A new String is used so that the lock object is distinct from thisComp,
					// which handleClusIDs locks on.
					ht_Sync.put(thisComp,new String(thisComp));
					dispIDStr = (String)ht_Sync.get(thisComp);
				}
			}	
		}

		synchronized (dispIDStr) {
			
			printOut("DEBUG : " + entity + " has started with sync block in storeMeasures.");

			// see if it is at least 90% of the measure period since you gathered data from sap web apps server
			boolean useCachedMetrics = false;

			long nowMillis = System.currentTimeMillis();
			long lastTime = 0;
			Long lastTimeObj = (Long)ht_LastTime.get(thisComp);
			if (lastTimeObj != null) {
				lastTime = lastTimeObj.longValue();
			}
			
			// Data is refetched once 90% of the measure period has passed. For example, with a
			// 300000 ms period, a call 270000 ms or more after the last fetch polls the server
			// again. A missing last time counts as 0, so the first call always polls.
			if ( (nowMillis - lastTime) >= (measurePeriod * 0.9) ) {
				useCachedMetrics = false;
			} else {
				useCachedMetrics = true;
			}

			printOut("useCachedMetrics: "+ useCachedMetrics);

			// if it is past the designated measure period then make a call to get the latest data
			if (!useCachedMetrics || forcedRepoll) {	
				forcedRepoll = false;

				// Connect
				try {
					if (!appServerConnect()) {
						printOut("Error : Could not get measures");
						appServerDisconnect();
						return;
					}

					// get all the normal measures
					dispIDStr = (String) ht_DispatcherIDs.get(thisComp);
					srvrDescs = (Hashtable) ht_ht_SrvDescriptors.get(thisComp);
					String tempMessage = null;

					if(mbsc != null) {
						// Systems with dispatcher "none" have only server nodes, so no dispatcher
						// query is made.
						if(dispIDStr.equalsIgnoreCase("none")) {
							printOut("DEBUG : Not querying dispatcher for AS JAVA type SAP system");
						} else {
							printOut("DEBUG : About to populateMeasures for the dispatcher");
							populateMeasures(dispIDStr, false);
						}

						// The keys of the descriptor table are the server IDs, and its values are
						// the descriptors.
						Enumeration e2 = srvrDescs.keys();
						while(e2.hasMoreElements()) {
							dispIDStr = (String)e2.nextElement();
							tempMessage = (String) srvrDescs.get(dispIDStr);
							//Now we gather the server measures for this server entry.
							printOut("DEBUG : About to populateMeasures for server "+tempMessage+" with ID "+dispIDStr);
							populateMeasures(dispIDStr,true);
						}
						// The time is updated only after all nodes were queried, so a failed
						// connection leaves the previous time in place.
						ht_LastTime.put(thisComp, new Long(System.currentTimeMillis()));//update time here.
						printOut("Updated lastTime to "+System.currentTimeMillis());
					}
				} catch(Exception ex) {
					logToErrorFile("ERROR", entity, "Error in storeMeasures() : "+ex.toString());
					ex.printStackTrace();
				} finally {
					// The connection is always dropped after a poll, so every poll reconnects.
					appServerDisconnect();
				}
				// if the output display is on then display the metrics here
				displayResults();
			}
			// Stale data is checked on every call, whether or not the cached data was used.
			removeStaleData();
			printOut("DEBUG : " + entity + " has done with sync block in storeMeasures.");	
		} // closing brace of the sync block here.						
	}
	/**
	 *  Retrieves the values of all keys and key groups applicable to the given node from the MBeanServerConnection
	 *  and stores them as Strings in a table of measures for that node.
	 *  Invalid monitors are stored as "-9999.0" and not applicable ones as "-5.0".
	 *  The table is kept in 'ht_ht_ht_Server' for server nodes and in 'ht_ht_Dispatcher' for the dispatcher.
	 * @param nodeIDStr :	ID of the dispatcher/server to be examined
	 * @param isServer :	true, if this is a call to populate server-type measures table
	 */
	private void populateMeasures(String nodeIDStr, boolean isServer) {
		String keyStr = null;
		String value = null;
		Hashtable ht = new Hashtable();// measures of this node

		// get the values of all applicable keys in keysTbl
		int invalidKeysIdx = 0;
		int numApplKeys = 0;
		Integer iObj = null;
		// Index markers for alternate key groups: -2 means no key of the group answered, and -1
		// means only NA values were seen. A value of 0 or more is the position of the working key
		// in the group's list.
		Integer iObj2 = new Integer(INVALID_MONITOR_INDEX);//used to represent the index of invalid keys.
		Integer iObj3 = new Integer(NAMSR_MONITOR_INDEX);//used to represent index of NA Measure keys.
		Enumeration e1 = keysTbl.keys();
		int allowedKeyType = 0;
		while(e1.hasMoreElements()) {
			keyStr = (String)e1.nextElement();
			allowedKeyType = ((Integer) keysTbl.get(keyStr)).intValue();
			// A key typed for the dispatcher only is skipped on servers, and a key typed for
			// servers only is skipped on the dispatcher. Keys of type 0 are always queried.
			if( ((allowedKeyType == only_dispatcher) && isServer) || ((allowedKeyType == only_servers) && (! isServer)) ){
				if(isServer) {
					printOut("No need to query any server node for monitor "+keyStr);
				} else {
					printOut("No need to query dispatcher node for monitor "+keyStr);
				}
				continue;
			}
			numApplKeys++;

			value = this.getAttrVal(keyStr,nodeIDStr);

			// Both the invalid value "-9999.0" and the NA value "-5.0" count as a key without
			// data, but are still stored as returned.
			if ( value.equals(INVALID_MONITOR_VALUE_STR) || value.equals(NAMeasureStr) ) {
				if(value.equals(INVALID_MONITOR_VALUE_STR)) {
					printOut("Error : monitor "+keyStr + " seems to be invalid");
				} else {
					printOut("Error : monitor "+keyStr + " has -5 measure. Marking as invalid");
				}
				invalidKeysIdx++;
			} else {
				printOut("monitor "+keyStr + " has valid result "+ value);
			}
			
			ht.put(keyStr,value);
		}
		iObj = null;
		int keyGrpIdx = -1;// for valid key
		Hashtable validKeysTbl_PerComp = (Hashtable) ht_ValidKeysPerComp.get(thisComp);
		if(validKeysTbl_PerComp == null) {
			validKeysTbl_PerComp = new Hashtable();
			ht_ValidKeysPerComp.put(thisComp,validKeysTbl_PerComp);
		}
		printOut("DEBUG: Getting valid keys List for "+nodeIDStr);
		Hashtable validKeysTbl = (Hashtable) validKeysTbl_PerComp.get(nodeIDStr);
		boolean mustStore = false;
		boolean foundValidKey = false;
		// The working key of each group is searched until the node first answers. Later polls
		// query only the remembered key.
		if(validKeysTbl == null) {
			mustStore = true;
			validKeysTbl = new Hashtable();
			printOut("DEBUG: Need to store valid keys list for "+nodeIDStr);
		}
		printOut("Valid keys table = "+validKeysTbl);
		keyGrpIdx = -1;
		String altKeyGrpName = null;
		ArrayList altKeysList = null;
		Enumeration e2 = altKeyGrpsTbl.keys();
		int altKeyGrpsProcessed = 0;
		while(e2.hasMoreElements()) {
			altKeyGrpName = (String)e2.nextElement();
			allowedKeyType = ((Integer) altKeyGrpsTbl.get(altKeyGrpName)).intValue();
			altKeysList = (ArrayList) altKeysTbl.get(altKeyGrpName);
			printOut("Processing key group "+altKeyGrpName);
			if( ((allowedKeyType == only_dispatcher) && isServer) || ((allowedKeyType == only_servers) && (! isServer)) ){
				if(isServer) {
					printOut("DEBUG: No need to query any server node for group "+altKeyGrpName);
				} else {
					printOut("DEBUG: No need to query dispatcher node for group "+altKeyGrpName);
				}
				continue;
			}

			altKeyGrpsProcessed++;

			keyGrpIdx = 0;
			if(mustStore) {//if we don't have the list of valid keys yet, then store it now. this should be done one time only for each altKeyGroup
				for(keyGrpIdx = 0; keyGrpIdx < altKeysList.size(); keyGrpIdx++) {
					keyStr = (String) altKeysList.get(keyGrpIdx);
					value = this.getAttrVal(keyStr,nodeIDStr);
					if ( value.equals(INVALID_MONITOR_VALUE_STR) ) {
						iObj = iObj2;
					} else if ( value.equals(NAMeasureStr) ) {
						// An NA result moves on to the next alternate key while remembering -1. If
						// a later key is invalid, -2 replaces it.
						iObj = iObj3;
						continue;
					} else {
						printOut("Finding valid key index :  : Got result "+value+" for monitor "+keyStr + " and key group "+altKeyGrpName+" for cluster node "+nodeIDStr+". index "+keyGrpIdx);
						iObj = new Integer(keyGrpIdx);
						foundValidKey = true;
						// The first key with a real value wins, and its position is remembered.
						break;
					}
				}
				// The loop ran to the end only when no key gave a real value. A group whose keys
				// are all NA is also counted as without data here.
				if(keyGrpIdx == altKeysList.size()) {// none of the keys from the altKeysList was applicable
					printOut("No data could be found for key group "+altKeyGrpName);
					invalidKeysIdx++;
				}
				// With no key answered, value keeps the last invalid or NA string tried, and that
				// string is stored for the group below.
				validKeysTbl.put(altKeyGrpName, iObj);
			} else {
				iObj = (Integer) validKeysTbl.get(altKeyGrpName);
				if(iObj == null) {
					printOut("debugpoint3 : Error! got null index for altKeyGrpName "+altKeyGrpName + " for clus "+nodeIDStr);
					printOut("validKeysTbl = ");
					printOut(validKeysTbl.toString());
				}
				printOut("debugpoint 2 : Predetermined index "+iObj+" for alt key group "+altKeyGrpName);
				
				// if invalid previously, or NA measure previously, don't try to get the value again
				if(iObj.intValue() < 0) {
					if(iObj.intValue() == iObj2.intValue()) { 
						value = INVALID_MONITOR_VALUE_STR;
						printOut("DEBUG: key group "+altKeyGrpName +" has no valid monitors");
					} else {
						value = NAMeasureStr;
						printOut("DEBUG: key group "+altKeyGrpName +" has NA Measure monitors only");
					}
					invalidKeysIdx++;
				} else {
					if(altKeysList.size() <= iObj.intValue()) {
						printOut("Debugpoint at the bug :");
						printOut("monitor : "+keyStr);
						printOut("altKeysList : "+altKeysList);
					}
					keyStr = (String) altKeysList.get(iObj.intValue());
					printOut("DEBUG: Valid key for group "+altKeyGrpName+" is "+keyStr);
					value = getAttrVal(keyStr,nodeIDStr);
					if ( value.equals(INVALID_MONITOR_VALUE_STR) || value.equals(NAMeasureStr) ) {
						// nothing to log
					} else {
						printOut("DEBUG : Got result "+value+" for monitor "+keyStr + " for cluster node "+nodeIDStr);
					}
				}
			}
			ht.put(altKeyGrpName,value);
		}

		// The per-node index table is stored only after all groups were processed.
		if(mustStore && foundValidKey) {
			printOut(validKeysTbl.toString());
			validKeysTbl_PerComp.put(nodeIDStr,validKeysTbl);
			ht_ValidKeysPerComp.put(thisComp,validKeysTbl_PerComp);
			ht_lastValidKeyCheck.put(thisComp,new Long(System.currentTimeMillis()));
			printOut("DEBUG: size of ht_ValidKeysPerNode AL value for "+thisComp + " is "+validKeysTbl.size());
			printOut("DEBUG: Number of applicable key groups for (isServer = "+isServer+" ) type node "+nodeIDStr+" is "+altKeyGrpsProcessed);
		}

		// add the values of the keys found under the subtree patterns into ht.
		ArrayList keysList = this.getSubtreeKeys(HTTP_RESP_CODE_PATT, nodeIDStr);

		keysList.addAll(this.getSubtreeKeys(STAND_ALONE_BASE_PATT, nodeIDStr));

		for (int k=0; k < keysList.size(); k++ ) {
			   keyStr = (String)keysList.get(k);

				value = this.getAttrVal(keyStr,nodeIDStr);
				if ( value.equals(INVALID_MONITOR_VALUE_STR) || value.equals(NAMeasureStr) ) {
					if ( value.equals(INVALID_MONITOR_VALUE_STR) ) {
						printOut("Error : monitor "+ keyStr + " seems to be invalid");
					} else {
						printOut("Error : monitor "+ keyStr + " has -5 measure. Marking as invalid");
					}
					invalidKeysIdx++;
				} else {
					printOut("monitor "+ keyStr + " has valid result "+ value);
				}				
				ht.put(keyStr,value);
		}

		printOut("Number of keys with no data is "+invalidKeysIdx);
		// A node is unreachable when every key and key group queried on it gave no data. Each
		// node is logged as unreachable only once, until it answers again.
		if(invalidKeysIdx == numApplKeys + altKeyGrpsProcessed + keysList.size()) {
			ArrayList tempAL = (ArrayList) ht_UnreachableNodes.get(thisComp);
			if(tempAL == null){
				tempAL = new ArrayList();
				tempAL.add(nodeIDStr);
				ht_UnreachableNodes.put(thisComp,tempAL);
				printOut("Node with ID "+nodeIDStr+" could not be reached. Could not query any key in it");
				logToErrorFile("ERROR",entity,thisComp + " : Node with ID "+nodeIDStr+" could not be reached. Could not query any key in it");
			} else if(! tempAL.contains(nodeIDStr)) {//is it for a separate node for the same test
				printOut("Node with ID "+nodeIDStr+" could not be reached. Could not query any key in it");
				logToErrorFile("ERROR",entity,thisComp + " : Node with ID "+nodeIDStr+" could not be reached. Could not query any key in it");
				tempAL.add(nodeIDStr);
			}
		} else {
			ArrayList tempAL = (ArrayList) ht_UnreachableNodes.get(thisComp);
			// Any data from the node takes it off the unreachable list.
			if(tempAL != null){
				tempAL.remove(nodeIDStr);
				printOut("Node with ID "+nodeIDStr+" is now online.");
			}
		}

		if(isServer) {
			Hashtable srvrTbl = (Hashtable) ht_ht_ht_Server.get(thisComp);
			if(srvrTbl == null) {
				srvrTbl = new Hashtable();
				ht_ht_ht_Server.put(thisComp, srvrTbl);
			}
			// Each poll replaces the whole table of a node, so keys missing in this poll do not
			// survive from older polls.
			srvrTbl.put(nodeIDStr, ht);
			printOut("Setting entry into ht_ht_ht_Server with ID"+nodeIDStr+" with hashtable of size = "+ht.size());
		} else {// If it's dispatcher
			ht_ht_Dispatcher.put(thisComp, ht);
			printOut("Setting entry into ht_ht_Dispatchers for component with hashtable of size = "+ht.size());
		}
		return;
	}
	/**
	 * Obtains the value of each key as a String and returns the obtained value to the caller(populateMeasures())		
	 * @param attr : name of the key
	 * @param nodeIDStr : ID of the dispatcher/server being queried
	 * @return : the observed value of the key, "-9999.0" if the monitor is invalid, "-5.0" if it is not applicable.
	 */
	private String getAttrVal(String attr, String nodeIDStr) {
		ObjectName agName = null;

		MBeanInfo mbeanInfo = null;
		String aval = "";
		String succTries = null;
		String totTries = null;
		String totTime = null;
		String totNumber = null;

		MBeanAttributeInfo[] result2 = null;

		// Configuration Manager monitors expose several attribute shapes and are read by the
		// dedicated method.
		if(attr.indexOf("/Kernel/Config") > (-1)) {
			return getAttrVal_kernelconfig(attr, nodeIDStr);
		}

		try {
			try {
				agName = ObjectNameFactory.getNameForServerChildPerNode("SAP_MonitorPerNode",attr,nodeIDStr,instanceName);
				// Failing to build the name or read the MBean info gives "-9999.0". Other failures
				// below give "-5.0".
				mbeanInfo = mbsc.getMBeanInfo(agName);
			} catch (Exception e) {
				printOut("Exception "+e.toString()+" while getting object name or mbean info from the object name for key "+attr+" for cluster node "+nodeIDStr);
				return INVALID_MONITOR_VALUE_STR;
			}

			result2 = mbeanInfo.getAttributes();

			printOut("Monitor/key : "+attr + ". Number of MBeanAttributeInfos = "+result2.length);
			for (int a = 0; a<result2.length; a++)  {//loop through all the BeanAttributes queried for
				String fAtt = null;

				fAtt = result2[a].getName();
				// A "Value" attribute is returned as soon as it is seen, as plain text.
				if(fAtt.equalsIgnoreCase("Value")) {
					aval = mbsc.getAttribute(agName,fAtt).toString();

					//if we are here, the measure must be numeric, the return this.
					return aval;
				}else if((fAtt.equalsIgnoreCase(SUCCESS_TRIES)) || (fAtt.equalsIgnoreCase(TOTAL_TRIES))) {
					if(fAtt.equalsIgnoreCase(SUCCESS_TRIES)) {
						succTries = mbsc.getAttribute(agName,fAtt).toString();
					} else if(fAtt.equalsIgnoreCase(TOTAL_TRIES)) {
						totTries = mbsc.getAttribute(agName,fAtt).toString();
					}
					// Counter pairs are returned as "successful#total", for example "45#50", once
					// both attributes were read. Time pairs are returned as "time#number" in the
					// same way.
					if(succTries != null && totTries != null) {
						aval = succTries+"#"+totTries;
						succTries = null;
						totTries = null;
						//if we are here, the measure must be numeric, the return this.
						return aval;
					}
				} else if((fAtt.equalsIgnoreCase(TOTAL_TIME)) || (fAtt.equalsIgnoreCase(TOTAL_NUMBER))) {
					if(fAtt.equalsIgnoreCase(TOTAL_TIME)) {
						totTime = mbsc.getAttribute(agName,fAtt).toString();
					} else if(fAtt.equalsIgnoreCase(TOTAL_NUMBER)) {
						totNumber = mbsc.getAttribute(agName,fAtt).toString();
					}

					if(totTime != null && totNumber != null) {
						aval = totTime +"#"+totNumber;
						totTime = null;
						totNumber = null;
						//if we are here, the measure must be numeric, the return this.
						return aval;
					}
				}
			}

			// if we're here, then this is an NA Measure

			printOut("Returning NA Measure value for monitor "+attr);
			return NAMeasureStr;
		} catch(Exception ex) {
			logToErrorFile("ERROR",entity,"Exception getting mbeaninfo : " + ex.toString());
			ex.printStackTrace();
			return NAMeasureStr;
		}
	}

	/**
	 * Reads every known attribute of a Configuration Manager monitor first, then picks one value
	 * by fixed preference. It returns "-9999.0" if the MBean cannot be reached, and "-5.0" if no
	 * known attribute exists.
	 */
	private String getAttrVal_kernelconfig(String attr, String nodeIDStr) {
		ObjectName agName = null;

		MBeanInfo mbeanInfo = null;
		String aval = null;
		String triesStr = null;
		String timeStr = null;
		String succTries = null;
		String totTries = null;
		String qualRate = null;
		String currDurn = null;
		String totTime = null;
		String totNumber = null;

		MBeanAttributeInfo[] result2 = null;

		try {
			try {
				agName = ObjectNameFactory.getNameForServerChildPerNode("SAP_MonitorPerNode",attr,nodeIDStr,instanceName);
				mbeanInfo = mbsc.getMBeanInfo(agName);
			} catch (Exception e) {
				printOut("Exception "+e.toString()+" while getting object name or mbean info from the object name for key "+attr+" for cluster node "+nodeIDStr);
				return INVALID_MONITOR_VALUE_STR;
			}

			result2 = mbeanInfo.getAttributes();

			printOut("Monitor/key : "+attr + ". Number of MBeanAttributeInfos = "+result2.length);
			for (int a = 0; a<result2.length; a++)  {//loop through all the BeanAttributes queried for
				String fAtt = null;

				fAtt = result2[a].getName();
				if(fAtt.equalsIgnoreCase("Value")) {
					aval = mbsc.getAttribute(agName,fAtt).toString();
				}else if((fAtt.equalsIgnoreCase("CurrentDuration"))) {
					currDurn = mbsc.getAttribute(agName,fAtt).toString();
				}else if((fAtt.equalsIgnoreCase("CurrentQualityRate"))) {
					qualRate = mbsc.getAttribute(agName,fAtt).toString();
				}else if((fAtt.equalsIgnoreCase(SUCCESS_TRIES)) || (fAtt.equalsIgnoreCase(TOTAL_TRIES))) {
					if(fAtt.equalsIgnoreCase(SUCCESS_TRIES)) {
						succTries = mbsc.getAttribute(agName,fAtt).toString();
					} else if(fAtt.equalsIgnoreCase(TOTAL_TRIES)) {
						totTries = mbsc.getAttribute(agName,fAtt).toString();
					}
					if(succTries != null && totTries != null) {
						triesStr = succTries+"#"+totTries;
						succTries = null;
						totTries = null;
					}
				} else if((fAtt.equalsIgnoreCase(TOTAL_TIME)) || (fAtt.equalsIgnoreCase(TOTAL_NUMBER))) {
					if(fAtt.equalsIgnoreCase(TOTAL_TIME)) {
						totTime = mbsc.getAttribute(agName,fAtt).toString();
					} else if(fAtt.equalsIgnoreCase(TOTAL_NUMBER)) {
						totNumber = mbsc.getAttribute(agName,fAtt).toString();
					}

					if(totTime != null && totNumber != null) {
						timeStr = totTime +"#"+totNumber;
						totTime = null;
						totNumber = null;
					}
				}
			} // EOF for()

			String str = null;

			// order of preference: quality rate, duration, tries, time, value
			if(qualRate != null) {
				printOut("outVal = currQualRate = "+ qualRate);
				str = qualRate;
			} else if(currDurn != null) {
				printOut("outVal = currDurn = "+ currDurn);
				str = currDurn;
			} else if(triesStr != null) {
				printOut("outValue = tries"+ triesStr);
				str = triesStr;
			} else if(timeStr != null) {
				printOut("outValue = timeValue"+ timeStr);
				str = timeStr;
			} else if(aval != null) {
				printOut("outValue = attrValue "+ aval);
				str = aval;
			}

			// A value is returned only if at least one known attribute was read.
			if(str != null) {
				return str;
			}
			// if we're here, then this is an NA Measure

			printOut("Returning NA Measure value for monitor "+attr);
			return NAMeasureStr;
		} catch(Exception ex) {
			printOut("Exception getting mbeaninfo : " + ex.toString());
			logToErrorFile("ERROR",entity,"Exception getting mbeaninfo : " + ex.toString());
			ex.printStackTrace();
			return NAMeasureStr;
		}
	}

	/**
	 *  Queries the object names matching the keySubtree pattern on the given node
	 *  and returns the names of the matching keys to the caller(populateMeasures()).
	 * @param keySubtree : pattern of the keys(monitors)
	 * @param nodeIDStr : ID of the dispatcher/server being queried
	 * @return: 'subtree' ArrayList of keys matching the pattern specified by keySubtree.
	 */
	public ArrayList getSubtreeKeys(String keySubtree, String nodeIDStr) {
		Set objQSet = null;
		Iterator itSet = null;
		ArrayList subtree = new ArrayList();
		ObjectName agName = null;
		StringBuffer objPatStr = new StringBuffer();
		objPatStr.append("com.sap.default:name="+"\"").append(keySubtree).append("\"").append(",j2eeType=SAP_MonitorPerNode,SAP_J2EEClusterNode=").append(nodeIDStr).append(",SAP_J2EECluster=").append(instanceName);
		String keyStr = objPatStr.toString();
		printOut("Object pattern string : "+keyStr);
		try {
			agName = new ObjectName(keyStr);
		} catch (MalformedObjectNameException ex) {
			printOut("Exception : Got malformed object name exception while constructing object name for subtree keys : "+ex.toString());
			logToErrorFile("ERROR",entity,"Exception : Got malformed object name exception while constructing object name for subtree keys : "+ex.toString());
			// On failure an empty list is returned, so the caller's addAll and loop still work.
			return subtree;
		}
		
		try {
			objQSet = mbsc.queryNames(agName,null);
		} catch (IOException ex) {
			printOut("Exception : Got IO exception while querying subtree keys : "+ex.toString());
			logToErrorFile("ERROR",entity,"Exception : Got IO exception while querying subtree keys : "+ex.toString());
			return subtree;
		}

		printOut("Set of size "+objQSet.size()+" is : ");
		itSet = objQSet.iterator();
		ObjectName tempObjName = null;
		while(itSet.hasNext()){
			tempObjName = (ObjectName) itSet.next();
			// The returned keys are the quoted name properties, as getAttrVal expects them.
			subtree.add(tempObjName.getKeyProperty("name"));
		}
		printOut("getsubtreekeys : keysList = "+subtree.toString());
		return subtree;
	}

	/**
	 * Returns the values of the keys contained in 'testKeysList' from the most recent storeMeasures().
	 * The returned Hashtable has a descriptor (Dispatcher or server descriptor) as the key and
	 * the corresponding values of 'testKeysList' as an ArrayList.
	 * @param testKeysList: list of keys,of whose measures have to be returned, currently taken as Strings
	 * @param reqdType: the types of measures(dispatcher/servers or both) to be requested
	 * @return ht: A Hashtable which has the measures asked for,
	 */
	protected Hashtable getMeasures(ArrayList testKeysList, int reqdType) {// The measures for invalid keys are to be reported as -9999
		Hashtable ht = new Hashtable(10);
		String srvDscrStr = null;
		String dispIDStr = null;
		Hashtable srvIDTbl = null;
		Iterator e = null;
		Object dbObj = null;


		// Uses the same per-component lock as storeMeasures, so a read never sees a half-written
		// poll. storeMeasures must have run first, otherwise no lock object exists yet.
		synchronized (ht_Sync.get(thisComp)) {
			printOut("Size of testKeysList for "+entity+" is "+testKeysList.size());
			Hashtable temp_ht = null;//temporary hashtable 

			if(reqdType == all_types || reqdType == only_dispatcher) {
				dispIDStr = (String) ht_DispatcherIDs.get(thisComp);
				// Add dispatcher measures
				if(! isDispatcherNone()) {// only if a dispatcher is present for that particular system. 
					temp_ht = (Hashtable) ht_ht_Dispatcher.get(thisComp);

					// if we were able to get some data from SAP Web Apps server then process here.
					if (temp_ht != null) {

						ArrayList tempAL = new ArrayList();
						for(int i=0;i< testKeysList.size();i++) {
							tempAL.add(temp_ht.get((String)testKeysList.get(i)));
						}
						ht.put(DISPATCHER,tempAL);
						printOut("getMeasures() returning dispatcher-type Measures for "+entity + " " + tempAL);	
					}
				}
			}

			if(reqdType == all_types || reqdType == only_servers) {
				// for each server-measures hashtable in 
				// ht_ht_ht_Server get values for 'testKeysList' and add stuff into Hashtable ht.
				temp_ht = (Hashtable) ht_ht_ht_Server.get(thisComp);
				if (temp_ht != null) {
					e = temp_ht.keySet().iterator();
					srvIDTbl = (Hashtable) ht_ht_SrvDescriptors.get(thisComp);
					while(e.hasNext()) {
						dispIDStr = (String)e.next();
						srvDscrStr = (String) srvIDTbl.get(dispIDStr);
						// Servers whose ID is no longer in the descriptor table are dropped from
						// the cached measures while iterating. The iterator's remove keeps the
						// iteration valid.
						if(srvDscrStr == null) {// Handle the removal of old IDs which are no longer retained as servers
							((Hashtable) temp_ht.get(dispIDStr)).clear();
							e.remove();
							printOut("Removed old server ID from ht_ht_server : "+dispIDStr + " : " + srvDscrStr);
						} else {
							ArrayList tempAL = new ArrayList();
							dbObj = temp_ht.get(dispIDStr);
							if (dbObj != null) {
								Hashtable temp_ht_2 = (Hashtable)dbObj;

								for(int i=0;i< testKeysList.size();i++) {
									tempAL.add(temp_ht_2.get((String)testKeysList.get(i)));
								}
								printOut("getMeasures() returning server-type Measures for "+entity + " cluster "+srvDscrStr+"("+ dispIDStr+") : "+tempAL);
								ht.put(srvDscrStr, tempAL);
							}
						}
					}
				}
			}
		}
		return ht;
	}
	/**
	 * Returns all the Measures of a specific monitor(key) or group of monitors of a specific set/hierarchy
	 * @param nameStr key name or name of the key pattern
	 * @return Measures for the corresponding key or keypattern.
	 */
	protected Hashtable getMeasures(String nameStr) {// The measures for invalid keys are to be reported as -9999
		Hashtable srvrs_msrs = new Hashtable(10);
		String dispIDStr = null;
		String dispIDStr2 = null;
		Iterator e = null;
		Object dbObj = null;

		synchronized (ht_Sync.get(thisComp)) {

			printOut("key pattern str is "+nameStr);
			Hashtable srvr_msrs = null;//temporary hashtable 

			// for each server-measures hashtable in 
			// ht_ht_ht_Server get the values of the matching keys and add them into srvrs_msrs.
			Hashtable tempHT = (Hashtable) ht_ht_ht_Server.get(thisComp);
			if (tempHT != null) {
				e = tempHT.keySet().iterator();
				srvr_msrs = (Hashtable) ht_ht_SrvDescriptors.get(thisComp);
				while(e.hasNext()) {
					dispIDStr = (String)e.next();             //  dispIDStr is actually srvr id
					dispIDStr2 = (String) srvr_msrs.get(dispIDStr);  // dispIDStr2 is actually srvr Descriptor
					if(dispIDStr2 == null) {// Handle the removal of old IDs which are no longer retained as servers
						((Hashtable) tempHT.get(dispIDStr)).clear();
						// The iterator's remove is used so that the key set can shrink during the
						// iteration.
						e.remove();
						printOut("Removed old server ID from ht_ht_server : "+dispIDStr + " : " + dispIDStr2);
					} else {
						dbObj = tempHT.get(dispIDStr);
						if (dbObj != null) {
							Hashtable temp_ht_2 = (Hashtable)dbObj;
							Enumeration e2 = null;
							e2 = temp_ht_2.keys();
							Hashtable ht2 = new Hashtable();
							String tmpKeyStr = null;
							while(e2.hasMoreElements()) {
								// put contents into a new Hashtable then add that to srvrs_msrs.
								tmpKeyStr = (String)e2.nextElement();
								if (tmpKeyStr.indexOf(nameStr) > -1) {
									ht2.put(tmpKeyStr,temp_ht_2.get(tmpKeyStr));
								}
							}
							printOut("getMeasures() returning server-type Measures for "+entity + " cluster "+dispIDStr2+"("+ dispIDStr+") : "+ht2);
							srvrs_msrs.put(dispIDStr2, ht2);
						}
					}
				}
			}
		}// end sync block
		return srvrs_msrs;
	}
	/**
	 * Returns -5 for null, empty or non-numeric text, so callers cannot tell these apart from a
	 * real -5.
	 */
	protected double getValue(String str) {
		double result = -5;
		if (str == null || str.length() <=0 ) {
			return result;
		}

		try {
			result = Double.parseDouble(str);
		} catch(Exception e) {
			printOut("getValue() parse error");
			e.printStackTrace();
			result = -5;
		}
		return result;
	}

	/**
	 * The sleep gives a little time before the next storeMeasures() call. The flag makes that call
	 * poll even within the 90% window.
	 */
	protected void forceRepoll() {
		forcedRepoll = true;
		try {
			Thread.sleep(2000);
		} catch (InterruptedException ie) {}
	}
	public void displayResults() {

		printOut("*****************************************");

		Hashtable servHT = null;
		String whichID = "";

		// print the dispatcher measures.
		printMeasureTable((Hashtable) ht_ht_Dispatcher.get(thisComp), "dispatcher", (String)ht_DispatcherIDs.get(thisComp));

		// now print the server measures
		servHT = (Hashtable) ht_ht_ht_Server.get(thisComp);
		if (servHT != null) {
			Enumeration e = servHT.keys();
			Object dbObj = null;
			while(e.hasMoreElements()) {
				whichID = (String)e.nextElement();
				dbObj = servHT.get(whichID);
				printMeasureTable((Hashtable)dbObj, "server", whichID);
			}
		}
		printOut("*****************************************");
	}
	/**
	 * Prints every key and value of one node table. A null table prints only the header and
	 * footer.
	 */
	public void printMeasureTable(Hashtable ht, String dispServ, String id) {
		printOut("------ Result for " + dispServ + " with ID " + id + "------");
		if (ht != null) {
			String keyStr, valStr;
			Enumeration e2 = ht.keys();
			while(e2.hasMoreElements()) {
				keyStr = (String)e2.nextElement();
				valStr = (String)ht.get(keyStr);
				printOut("Key: "+keyStr+" Value: "+valStr);
			}
		}
		printOut("====================================");
	}

	/**
	 * Polls once with the decrypted password, then again with a wrong one. The forced repoll makes
	 * the second call reconnect instead of using the cached data.
	 */
	public static void main(String[] args) {
		SapWasGenericTest test = new SapWasGenericTest(args);// Create the Object
		// Populate measures
		test.password = EgCrypt.decrypt(test.password);
		test.printOut("wrong PWD 1");
		test.storeMeasures();
		ArrayList l1 = new ArrayList();
		l1.add("ATP/ActiveThreadsCount");
		l1.add("ATP/CurrentThreadPoolSize");
		l1.add("ATP/ThreadPoolPercentageUsage");
		l1.add("ATP/WaitingTasksCount");
		l1.add("ATP/WaitingTasksQueueOverflow");
		test.printOut("Printing test measures for AppThreads Test");
		Hashtable ht22 = test.getMeasures(l1,all_types);
		Enumeration e2 = ht22.keys();
		while(e2.hasMoreElements()) {
			String servDescr = (String)e2.nextElement();
			test.printOut("---------------------------------------------------");
			test.printOut("Descriptor : "+servDescr);
			test.printOut("Keys: "+ l1);
			test.printOut("Measures: "+ (ArrayList)ht22.get(servDescr));
		}
		try { Thread.sleep(10000); } catch (Exception e) {}
		test.printOut("correct PWD");
		// Now try sending a wrong password and view error handling.
		test.password = "wrongpwd";
		test.forceRepoll();
		test.storeMeasures();
		ArrayList l2 = new ArrayList();
		l2.add("ATP/ActiveThreadsCount");
		l2.add("ATP/CurrentThreadPoolSize");
		l2.add("ATP/ThreadPoolPercentageUsage");
		l2.add("ATP/WaitingTasksCount");
		l2.add("ATP/WaitingTasksQueueOverflow");
		test.printOut("Printing test measures for AppThreads Test");
		Hashtable ht2 = test.getMeasures(l2,all_types);
		Enumeration e3 = ht2.keys();
		while(e3.hasMoreElements()) {
			String servDescr = (String)e3.nextElement();
			test.printOut("---------------------------------------------------");
			test.printOut("Descriptor : "+servDescr);
			test.printOut("Keys: "+ l2);
			test.printOut("Measures: "+ (ArrayList)ht2.get(servDescr));
		}
		try { Thread.sleep(10000); } catch (Exception e) {}
	}

	protected void printOut(String body) {
		// Each line carries the component and entity so that output from tests sharing static data
		// can be told apart.
		System.out.println(">> " + thisComp + " " + entity+ " : [ " + mySDF.format(new Date()) + " ] : "+body);
	}

	/**
	 * Converts the elements of the ArrayList into Doubles in place
	 * @param l : appropriate arraylist of the monitors
	 * @param strictValidity : if true, every negative value is replaced by -5; otherwise only -9999 is.
	 */
	protected void procList(ArrayList l, boolean strictValidity) {
		double dbl = -999999;
		for (int i=0; i<l.size(); i++) {
			dbl = getValue((String)l.get(i));
			if (dbl < 0) {
				if (strictValidity || dbl == -9999) {
					dbl = -5;// for non-numeric dynamic measures, NA is defined to be -5
				}
			}
			l.set(i, new Double(dbl));
		}
	}
	/**
	 * Every value of the table must be an ArrayList of Strings, and they are converted in place
	 * without strict validity.
	 */
	protected void procHash(Hashtable ht) {
		Enumeration e = ht.keys();
		while(e.hasMoreElements()) {
			procList((ArrayList) ht.get((String) e.nextElement()), false);
		}
	}
	/**
	 * Returns the element-wise differences of newList and oldList; negative inputs or differences give -5.
	 */
	public ArrayList returnDiffMeasures(ArrayList oldList, ArrayList newList) {
		return returnDiffMeasures(oldList, newList, null);
	}
	/**
	 * Returns the element-wise differences of newList and oldList; negative inputs or differences give -5.
	 * For the indexes contained in negativeLostValues the new value itself is returned instead of a difference.
	 */
	public ArrayList returnDiffMeasures(ArrayList oldList, ArrayList newList, ArrayList negativeLostValues) {
		try {
			ArrayList outList = new ArrayList();
			double diff = 0.0;
			// A null list or lists of unequal length give null, not an empty list.
			if (oldList == null || newList == null) {
				logToErrorFile("ERROR",entity,"returnDiffMeasures() : at least 1 list is null");
				return null;
			}
			if (newList.size() != oldList.size() ) {
				logToErrorFile("ERROR",entity,"returnDiffMeasures() : Cannot diff lists of unequal sizes.");
				return null;
			}
			int sz = newList.size();

			if(negativeLostValues == null) {
				double cur;
				double old;
				for (int i=0; i<sz; i++) {
					cur = ((Double)newList.get(i)).doubleValue();
					old = ((Double)oldList.get(i)).doubleValue();
					// A negative old or new value, or a drop in a counter, gives -5.0. For
					// example, old 100 and new 130 give 30.0, while old 130 and new 100 give -5.0.
					if (old < 0 || cur <0) {
						diff = -5.0;
					} else {
						diff = cur-old;
						if (diff < 0) {
							diff = -5.0;
						}
					}
					outList.add(new Double(diff));
				}
			} else {
				double cur;
				double old;
				for (int i=0; i<sz; i++) {
					cur = ((Double)newList.get(i)).doubleValue();
					old = ((Double)oldList.get(i)).doubleValue();

					// Listed indexes are gauges, not counters. For these the new value is reported
					// as it is, and a negative value is reported as -5.0.
					if(negativeLostValues.contains(new Integer(i))) {
						printOut("Skipping diff logic for index "+i);
						if(cur < 0) {
							outList.add(NADbl);
						} else {
							outList.add(new Double(cur));
						}
						continue;
					}
					if (old < 0 || cur <0) {
						diff = -5.0;
					} else {
						diff = cur-old;
					}
					if (diff < 0) {
						diff = -5.0;
					}
					outList.add(new Double(diff));
				}
			}

			return outList;
		} catch(Exception e) {
			logToErrorFile("ERROR", entity, "Error in returnDiffMeasures() : "+e.toString());
			 e.printStackTrace();
			return null;
		}
	}

	/**
	 * Each input string produces two output entries, so the result is twice as long as the input.
	 * For example, "45#50" with token '#' gives 45.0 and 50.0, and with div set the second value
	 * becomes 0.05. A null string, a missing token or a repeated token gives -5.0 twice.
	 */
	public ArrayList tokenizeAndProcList(ArrayList l1, char token, boolean div) {
		double dbl = -5.0;
		Double naDbl = new Double(dbl);
		ArrayList l2 = new ArrayList();
		String str = null;
		String str1 = null;
		String str2 = null;
		int len = l1.size();
		for (int i=0; i<len; i++) {
			str = (String)l1.get(i);
			if (str == null) {
				l2.add(naDbl);
				l2.add(naDbl);
				continue;
			}
			int x = str.indexOf(token);
			if (x == -1 || x != str.lastIndexOf(token)) {
				// token missing or repeated
				l2.add(naDbl);
				l2.add(naDbl);
			} else {
				str1 = str.substring(0,x);
				str2 = str.substring(x+1);
				dbl = getValue(str1);				
				l2.add(new Double(dbl));
				dbl = getValue(str2);
				// The division by 1000 applies only to the second part, and also to a -5 that came
				// from a failed parse.
				if (div) {
					dbl /= SECS;
				}
				l2.add(new Double(dbl));
			}
		}
		return l2;
	}

	/**
	 * 
	 * Removes the data of the components that have not been polled within the stale cutoff
	 * 
	 */

	private void removeStaleData() {
		printOut("Stale data removal check:");
		staleMillis = (long) (1.5 * measurePeriod);
		Enumeration e = ht_LastTime.keys();
		long now = System.currentTimeMillis();
		printOut("this millis =  "+now);
		long oldTime;
		Long lObj = null;
		String key = null;
		// All components in the shared table are checked, not only this one, so any test can
		// remove the data of a component that is no longer polled.
		while(e.hasMoreElements()) {
			key = (String)e.nextElement();
			printOut("Checking component : "+key);
			lObj = (Long) ht_LastTime.get(key); 
			if(lObj == null) {
				continue;
			}
			oldTime = lObj.longValue();
			printOut("last Time : "+oldTime);
			long timeDiff = now - oldTime;
			printOut("diffTime  : "+timeDiff);
			// The cutoff comes from this test's measure period, so tests with different periods
			// age components differently.
			if (timeDiff > staleMillis) {
				printOut("Old component detected. Removing stale data for : "+key);
				removeCompData(key);
				ht_ValidKeysPerComp.remove(key);
				printOut("Removed valid keys cache from test for "+key);
			}
		}
	}

	/**
	 * Removes the connection data stored in the Hashtables for the passed component
	 * @param argDispIDStr
	 */
	private void removeCompData(String argDispIDStr) {

		printOut("Trying to remove component data for stale component " + argDispIDStr);
		// Remove data of the old connection, if any
		Object obj = ht_ht_Dispatcher.remove(argDispIDStr);
		Hashtable temp_ht = null;
		if(obj != null) {
			temp_ht = (Hashtable) obj;
			temp_ht.clear();
			printOut("Removed data for dispatcher for component "+argDispIDStr);
		}
		obj = ht_ht_ht_Server.remove(argDispIDStr);
		if(obj != null) {
			temp_ht = (Hashtable) obj;
			temp_ht.clear();
			printOut("Removed data for Servers for component "+argDispIDStr);
		}

		obj =  ht_DispatcherIDs.remove(argDispIDStr);
		if(obj != null) {
			printOut("Removed dispatcher ID from list for component "+argDispIDStr);
		}
		obj =  ht_ht_SrvDescriptors.remove(argDispIDStr);
		if(obj != null) {
			printOut("Removed server descriptor IDs from list for component "+argDispIDStr);
		}
		obj =  ht_LastTime.remove(argDispIDStr);
		if(obj != null) {
			printOut("Removed lastTime obj from list for component "+argDispIDStr);
		}
	}

	/**
	 *  finds the number of processors on the machine the test runs on.
	 *  windows : counts the Processor (Information) instances, not the total
	 *  hpux : ioscan -fkn -C processor
	 *  others : cat /proc/cpuinfo | grep processor | wc -l
	 * @param isRemote : indicates if this is for remote servers
	 * @param hostStr : hostname of the system
	 */
	public int findNumProcessors(boolean isRemote, String hostStr) {
	    int count = 1;
	    try {
	    	String osName = System.getProperty("os.name");
	    	if(osName.trim().toLowerCase().indexOf("win") != -1) {// if windows
	    		count = getNumProcessorsInWindows(osName,isRemote, hostStr);
	    	} else if(osName.trim().toLowerCase().indexOf("hpux") != -1) {
	    		count = getNumProcessorsInHPUX();
	    	} else {// other unix/linux flavours
	    		count = getNumProcessorsInUnix();
	    	}
	    } catch (Exception e) {
			e.printStackTrace();
		}
		if(count < 1) {
			return (1);
		} else {
			printOut("Number of processors = "+count);
			return count;
		}
	}
	/**
	 * return the number of processors to the caller(findNumProcessors)
	 * @param osName : operating system name
	 * @param isRemote : if the system has to be tested remotely
	 * @param hostStr : the name of the host being tested
	 * @return : number of processors.
	 */
	private int getNumProcessorsInWindows(String osName,boolean isRemote, String hostStr) {

		try {

			if(osName != null) osName = osName.trim().toLowerCase();

			int count = 0;
			String[] names_arr = null;

			// These Windows versions are counted through "Processor Information" instances, and
			// other Windows versions through "Processor". In both cases the "_Total" style
			// instance is skipped.
			if( (osName.indexOf("2008") > (-1)) || (osName.indexOf("2012") > (-1)) || (osName.indexOf("2016") > (-1)) ||
					(osName.indexOf("win7") > (-1)) || (osName.indexOf("win8") > (-1)) || (osName.indexOf("win10") > (-1)) ) {
				if(isRemote) {
					names_arr = EgJNIUtil.discoverPdhInstances("Processor Information",hostStr);
				} else {
					names_arr = EgJNIUtil.discoverInstances("Processor Information",false);
				}

				if (names_arr != null && names_arr.length > 0) {
					String inst_name = new String();
					for (int i = 0; i < names_arr.length; i++) {
						inst_name = names_arr[i];
						if(inst_name != null) {
							if(inst_name.trim().toLowerCase().indexOf("total") == -1) {
								count++;
							} else {
								// don't count total as a processor.
							}
						}
					}
				}
			} else if (osName.indexOf("win") != -1) {
				if(isRemote) {
					names_arr = EgJNIUtil.discoverPdhInstances("Processor",hostStr);
				} else {
					names_arr = EgJNIUtil.discoverInstances("Processor",false);
				}

				if (names_arr != null && names_arr.length > 0) {
					String inst_name = new String();
					for (int i = 0; i < names_arr.length; i++) {
						inst_name = names_arr[i];
						if(inst_name != null) {
							if(inst_name.trim().toLowerCase().indexOf("total") == -1) {
								count++;
							} else {
								// don't count total as a processor.
							}
						}
					}
				}
			}

			if(count >= 1 ) {
				return count;
			} else {
				return 1;
			}
		} catch (Exception e) {
			return 1;
		}
	}
	/**
	 * return the number of processors in a hpux machine to the caller(findNumprocessors()). 
	 * @return number of processors.
	 */
	private int getNumProcessorsInHPUX() {
		ArrayList stdOutStrAL = null;
		ArrayList temp_al = null;
		try{
			stdOutStrAL = egutil.getExecOutputLines("/usr/sbin/ioscan -fkn -C processor");

			// Fewer than two result lists from getExecOutputLines are treated as no output. The
			// first list holds the standard output lines.
			if(stdOutStrAL == null || stdOutStrAL.size() < 2) {// no proclist available
				return 1;
			}else {
				temp_al = (ArrayList) stdOutStrAL.get(0);
				if(temp_al == null || temp_al.size() == 0) {// proclist empty.
					return 1;
				}
				int procCnt = 0;
				int alSZ = temp_al.size();
				String tempStr = null;
				for(int i=0; i<alSZ;i++) {
					tempStr = (String) temp_al.get(i);
					// Only output lines starting with "processor" are counted, one per processor.
					if(tempStr.toLowerCase().startsWith("processor")) {
						procCnt++;
					}
				}
				if(procCnt != 0) {
					return procCnt;
				}else {
					return 1;
				}
			}
		}catch (Exception e) {
		return 1;
		}
	}
	/**
	 * Return the number of processors in unix/linux platforms to the caller(findNumProcessors).
	 * @return number of processors in those platforms
	 */
	public int getNumProcessorsInUnix() {
		// return 1 in case of error.
		ArrayList stdOutStrAL = null;
		ArrayList temp_al = null;
		int procCnt = 0;
		int alSZ = 0;
		String tempStr = null;
		try{
			// The command prints a single count. The last line that parses as a number is used,
			// and 0 is treated as 1.
			stdOutStrAL = egutil.getExecOutputLines("cat /proc/cpuinfo | grep processor | wc -l");

			if(stdOutStrAL == null || stdOutStrAL.size() < 2) {// no proclist available
				return 1;
			}else {
				temp_al = (ArrayList) stdOutStrAL.get(0);
				if(temp_al == null || temp_al.size() == 0) {// proclist empty.
					return 1;
				}
				alSZ = temp_al.size();
				for(int i=0; i<alSZ;i++) {
				tempStr = (String) temp_al.get(i);
				if(tempStr != null)procCnt = Integer.parseInt(tempStr.trim());
				}

				if(procCnt != 0) {
					return procCnt;
				}else {
					return 1;
				}
			}
		}catch (Exception e) {
			System.out.println("Exception raised inside findNumofProcessors (unix)");
		return 1;
		}
	}
}
