/*
 * Polls the dispatcher and server nodes of an application-server cluster over a JMX connection,
 * reading one monitor MBean per key, and records which keys return no data or zero. The
 * constructor builds a component ID, finds or autodetects the dispatcher and server node IDs, and
 * stores them in static tables keyed by that ID, so every instance for the same component shares
 * them. storeMeasures polls only when the cached data is older than 90% of the measure period: it
 * calls populateMeasures for each node, which reads values through getAttrVal and caches which
 * alternative key in each group answered. getMeasures then returns the cached values per node
 * under a per-component lock, and the remaining helpers parse, difference or split those value
 * strings. main runs one poll and writes the missing and zero-valued keys to two CSV files.
 */
import com.sap.jmx.ObjectNameFactory;
import com.sap.jmx.remote.JmxConnectionFactory;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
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

// This test uses Sap's JMX Connector (over P4) for connecting to and querying
// the dispatcher and server nodes of a SAP WebApplication Server cluster.

public class SapWasKeysChecker extends GenericTest {

	/**
	 * Node-type codes stored as values in keysTbl and altKeyGrpsTbl: 0 means query the dispatcher
	 * and every server, 1 only the dispatcher, 2 only the servers. populateMeasures compares their
	 * intValue() with the int constants declared below.
	 */
	protected static final Integer ALL_TYPES = new Integer(0);
	protected static final Integer ONLY_DISPATCHER = new Integer(1);
	protected static final Integer ONLY_SERVERS = new Integer(2);

	private static Hashtable altKeysTbl = new Hashtable(); // key group -> list of alternate monitor keys
	/**
	 * Key group name mapped to a node-type code. Only groups listed here are polled, and each one
	 * needs a matching list in altKeysTbl, because populateMeasures calls monitors.size() on that
	 * list.
	 */
	private static Hashtable altKeyGrpsTbl;
	/**
	 * Single monitor key, with its literal surrounding double quotes, mapped to a node-type code.
	 * Each of these keys is queried on its own on every node of a matching type.
	 */
	private static Hashtable keysTbl;
	/**
	 * Key or group name mapped to a "label, category" text that is appended after a comma to the
	 * lines in missingKeysList and zeroValKeysList.
	 */
	private static Hashtable assocTest;

	/**
	 * Used both as the map key for the dispatcher's list in getMeasures results and as the
	 * case-insensitive substring that marks a node as the dispatcher in populateClusterIDs.
	 */
	protected static final String DISPATCHER = "Dispatcher";
	protected static final String SERVER = "Server";
	/**
	 * Attribute names that getAttrVal matches case-insensitively: a SuccessfulTries/TotalTries
	 * pair or a TotalTime/TotalNumber pair is joined into one "a#b" value.
	 */
	protected static final String SUCCESS_TRIES = "SuccessfulTries";
	protected static final String TOTAL_TRIES = "TotalTries";
	protected static final String TOTAL_TIME = "TotalTime";
	protected static final String TOTAL_NUMBER = "TotalNumber";

	/**
	 * Int forms of the node-type codes, compared against the Integer values of the key tables in
	 * populateMeasures.
	 */
	protected static final int all_types = 0;
	protected static final int only_dispatcher = 1;
	protected static final int only_servers = 2;

	
	/**
	 * 86,400,000 ms. Cached valid-key indexes older than this are dropped, and the 172,800,000 ms
	 * limit below drops all data of a component that has not been polled for two days.
	 */
	private static final long oneDayMillis = 24*60*60*1000;
	private static final long maxMillis = 2 * oneDayMillis;

	/**
	 * removeStaleData runs when the static counter numStaleChecks reaches this value, and the
	 * counter is shared by all components and instances.
	 */
	private static final int STALE_CHK_FREQ=10;

	protected static final int MB = 1024;
	/**
	 * Divisor used by tokenizeAndProcList when convToSec is set, so a right-hand value of 2500
	 * becomes 2.5.
	 */
	private static final double SECS = 1000.0;

	// the below vals refer to the index into a key group's monitor array.
	// just used as codes to refer to these situations in the populateMeasures() method
	private static final int INVALID_MONITOR_INDEX = -2; 
	private static final int NAMSR_MONITOR_INDEX = -1;
		
	/**
	 * Sentinels that getAttrVal returns as these exact strings: -9999.0 when the monitor MBean
	 * cannot be found and -5.0 when it has no readable value. populateMeasures tests string
	 * equality, so the string and double forms must stay in step.
	 */
	protected static final double INVALID_MONITOR_DOUBLE_VALUE = -9999.0;
	protected static final String INVALID_MONITOR_VALUE_STR = "-9999.0";
	protected static final Double INVALID_MONITOR_VALUE = new Double(INVALID_MONITOR_DOUBLE_VALUE);
	protected static final String NAMeasureStr = "-5.0";
	protected static final Double NADbl = new Double(-5.0);

	/**
	 * Global lock, held only while a per-component lock object is created in ht_Sync.
	 */
	private static final String syncString = new String("SapWasKeysChecker");

	/**
	 * Component ID mapped to the dispatcher's table of key or group name to value string.
	 */
	private static Hashtable ht_ht_Dispatcher = new Hashtable();
	/**
	 * Component ID mapped to a table of server node ID to (key or group name to value string). The
	 * constructor puts in the empty per-component table.
	 */
	private static Hashtable ht_ht_ht_Server = new Hashtable();
	/**
	 * Component ID mapped to a table of server node ID to descriptor. getMeasures reports servers
	 * under their descriptors, and storeMeasures polls the IDs listed here.
	 */
	private static Hashtable ht_ht_SrvDescriptors = new Hashtable();
	/**
	 * Component ID mapped to its own String lock object, used by storeMeasures and getMeasures.
	 */
	private static Hashtable ht_Sync = new Hashtable();
	/**
	 * Component ID mapped to a Long holding the time in milliseconds when its last poll finished,
	 * whether that poll succeeded or failed.
	 */
	private static Hashtable ht_LastTime = new Hashtable();
	
	/**
	 * Component ID mapped to the time its valid-key indexes were last stored. removeStaleData uses
	 * this to drop that cache after a day.
	 */
	private static Hashtable ht_lastValidKeyCheck = new Hashtable();
	/**
	 * Component ID mapped to the dispatcher node ID, or to "none" when no dispatcher is queried.
	 */
	private static Hashtable ht_DispatcherIDs = new Hashtable();
	private static Hashtable ht_UnreachableNodes = new Hashtable(); // nodes where no key can be queried
	/**
	 * Component ID mapped to (node ID to a list holding one chosen index per applicable key
	 * group), filled on the first poll of each node.
	 */
	private static Hashtable ht_ValidKeysPerComp = new Hashtable(); 
		// component -> hashtable of (nodeID -> list of chosen monitor indexes, one per key group)

	private static String myDatePattern="dd/MM/yy hh:mm:ss a";
    /**
     * Formats the timestamp in printOut on a 12-hour clock with an AM/PM marker.
     */
    private static SimpleDateFormat mySDF=new SimpleDateFormat(myDatePattern);

	/**
	 * Built in the constructor as "host:port#INSTANCE#dispatcherID", for example
	 * "h1:50004#J00#default", and used as the key into every static table. Instances configured
	 * with the same values therefore share cached state.
	 */
	private String thisComp;
	/**
	 * Set by forceRepoll and cleared by the next poll of storeMeasures. It is per instance.
	 */
	private boolean forcedRepoll=false;

	/**
	 * Shared connection field: appServerConnect fills it, appServerDisconnect drops it, and
	 * populateClusterIDs and getAttrVal query through it.
	 */
	MBeanServerConnection mbsc = null;
	/**
	 * Used only by isP4Connected, which sets it back to null after the probe.
	 */
	MBeanServerConnection p4Conn = null;
	Properties props ;
	private String username;
	private String host;
	private String connPort;
	private	String instanceName;
	protected String password;

	private boolean debugFlag = true;
	/**
	 * Static and shared across all components. Starting at 1, the first cleanup happens on the
	 * tenth poll made by any instance, and another follows every ten polls after that.
	 */
	private static int numStaleChecks = 1;

	/**
	 * Entries of the form "key,label" for keys and groups that returned no data. They build up
	 * across the polls of this instance, and main writes them to MissingKeysInfo.csv.
	 */
	ArrayList missingKeysList = new ArrayList();
	/**
	 * Entries of the form "key,label" for monitors whose value was exactly "0". main writes them
	 * to DisabledKeysInfo.csv.
	 */
	ArrayList zeroValKeysList = new ArrayList();
	
	static {

		// Fills altKeysTbl with the alternative monitor keys of each group in order of preference.
		// populateMeasures takes the first key in a list that answers with data, so the order of
		// the add calls decides which key is used.
		ArrayList altKeyGrpLst = new ArrayList();
		// Application threads pool groups

			altKeyGrpLst.add("\"/Kernel/Application Threads Pool/ThreadPoolPercentageUsage\"");
			altKeyGrpLst.add("\"/Kernel/Application Threads Pool/Thread Pool Usage Rate\"");
			altKeyGrpLst.add("\"/Kernel/Application Threads Pool/ThreadPoolUsageRate\"");
		altKeysTbl.put("ATP/ThreadPoolPercentageUsage", altKeyGrpLst);
				
			// A new list is needed for each group, because put stores the list reference, and
			// reusing one list would make several groups share the same entries.
			altKeyGrpLst = new ArrayList();
			altKeyGrpLst.add("\"/Kernel/Application Threads Pool/WaitingTasksQueueSize\"");
			altKeyGrpLst.add("\"/Kernel/Application Threads Pool/Max Waiting Tasks Queue Size\"");
		altKeysTbl.put("ATP/WaitingTasksQueueSize",altKeyGrpLst);

			altKeyGrpLst = new ArrayList();
			altKeyGrpLst.add("\"/Kernel/Application Threads Pool/CurrentThreadPoolSize\"");
			altKeyGrpLst.add("\"/Kernel/Application Threads Pool/Current Thread Pool Size\"");
		altKeysTbl.put("ATP/CurrentThreadPoolSize",altKeyGrpLst);

			altKeyGrpLst = new ArrayList();
			altKeyGrpLst.add("\"/Kernel/Application Threads Pool/WaitingTasksQueueOverflow\"");
			altKeyGrpLst.add("\"/Kernel/Application Threads Pool/Waiting Tasks Queue Overflow\"");
		altKeysTbl.put("ATP/WaitingTasksQueueOverflow",altKeyGrpLst);

			altKeyGrpLst = new ArrayList();
			altKeyGrpLst.add("\"/Kernel/Application Threads Pool/WaitingTasksCount\"");
			altKeyGrpLst.add("\"/Kernel/Application Threads Pool/Waiting Tasks Count\"");
		altKeysTbl.put("ATP/WaitingTasksCount",altKeyGrpLst);

			altKeyGrpLst = new ArrayList();
			altKeyGrpLst.add("\"/Kernel/Application Threads Pool/ActiveThreadsCount\"");
			altKeyGrpLst.add("\"/Kernel/Application Threads Pool/Active Threads Count\"");
		altKeysTbl.put("ATP/ActiveThreadsCount",altKeyGrpLst);


		// SDK JDBC connection groups
			altKeyGrpLst = new ArrayList();
			altKeyGrpLst.add("\"/Services/Connector Service/Stand Alone/javax.resource.cci.ConnectionFactory/SDK_JDBC/UsedManagedConnectionsCount\"");
			altKeyGrpLst.add("\"/Services/Connector Service/Stand Alone/javax.resource.cci.ConnectionFactory/SDK_JDBC/Used managed connections number\"");
		altKeysTbl.put("SDK_JDBC/UsedManagedConnectionsCount", altKeyGrpLst);
			altKeyGrpLst = new ArrayList();
			altKeyGrpLst.add("\"/Services/Connector Service/Stand Alone/javax.resource.cci.ConnectionFactory/SDK_JDBC/FreeManagedConnectionsCount\"");
			altKeyGrpLst.add("\"/Services/Connector Service/Stand Alone/javax.resource.cci.ConnectionFactory/SDK_JDBC/Free managed connections number\"");
		altKeysTbl.put("SDK_JDBC/FreeManagedConnectionsCount", altKeyGrpLst);
			altKeyGrpLst = new ArrayList();
			altKeyGrpLst.add("\"/Services/Connector Service/Stand Alone/javax.resource.cci.ConnectionFactory/SDK_JDBC/MaxManagedConnectionsNumber\"");
			altKeyGrpLst.add("\"/Services/Connector Service/Stand Alone/javax.resource.cci.ConnectionFactory/SDK_JDBC/Maximum connections number\"");
		altKeysTbl.put("SDK_JDBC/MaxManagedConnectionsNumber", altKeyGrpLst);
		
			altKeyGrpLst = new ArrayList();
			altKeyGrpLst.add("\"/Services/Connector Service/Stand Alone/javax.resource.cci.ConnectionFactory/SDK_JDBC/WaitingForManagedConnectionCount\"");
			altKeyGrpLst.add("\"/Services/Connector Service/Stand Alone/javax.resource.cci.ConnectionFactory/SDK_JDBC/Waiting for connections number\"");
		altKeysTbl.put("SDK_JDBC/WaitingForManagedConnectionCount", altKeyGrpLst);


		// memory groups
			altKeyGrpLst = new ArrayList();
			altKeyGrpLst.add("\"/Services/Memory Info/UsedMemory\"");
			altKeyGrpLst.add("\"/Services/Memory/UsedMemory\"");
			altKeyGrpLst.add("\"/Services/Memory Info/Used Memory\"");
		// Memory groups have three alternatives. An earlier entry wins whenever more than one of
		// them exists on a node.
		altKeysTbl.put("UsedMemory", altKeyGrpLst);

			altKeyGrpLst = new ArrayList();
			altKeyGrpLst.add("\"/Services/Memory Info/AllocatedMemory\"");
			altKeyGrpLst.add("\"/Services/Memory Info/Allocated Memory\"");
			altKeyGrpLst.add("\"/Services/Memory/AllocatedMemory\"");
		altKeysTbl.put("AllocatedMemory", altKeyGrpLst);

			altKeyGrpLst = new ArrayList();
			altKeyGrpLst.add("\"/Services/Memory Info/AvailableMemory\"");
			altKeyGrpLst.add("\"/Services/Memory Info/Available Memory\"");
			altKeyGrpLst.add("\"/Services/Memory/AvailableMemory\"");
		altKeysTbl.put("AvailableMemory", altKeyGrpLst);
					
			altKeyGrpLst = new ArrayList();
			altKeyGrpLst.add("\"/Services/Transaction/ActiveTransactionsCount\"");
			altKeyGrpLst.add("\"/Services/Transaction/OpenTransactionsCount\"");
		altKeysTbl.put("ActiveTransactionsCount", altKeyGrpLst);

			altKeyGrpLst = new ArrayList();
			altKeyGrpLst.add("\"/Kernel/System Threads Pool/WaitingTasksCount\"");
			altKeyGrpLst.add("\"/Kernel/System Threads Pool/Waiting Tasks Count\"");
		altKeysTbl.put("STP/WaitingTasksCount", altKeyGrpLst);
			
			altKeyGrpLst = new ArrayList();
			altKeyGrpLst.add("\"/Kernel/System Threads Pool/WaitingTasksQueueSize\"");
			altKeyGrpLst.add("\"/Kernel/System Threads Pool/Max Waiting Tasks Queue Size\"");

		altKeysTbl.put("STP/WaitingTasksQueueSize",altKeyGrpLst);

			altKeyGrpLst = new ArrayList();
			altKeyGrpLst.add("\"/Kernel/System Threads Pool/ThreadPoolPercentageUsage\"");
			altKeyGrpLst.add("\"/Kernel/System Threads Pool/Thread Pool Usage Rate\"");
			altKeyGrpLst.add("\"/Kernel/System Threads Pool/ThreadPoolUsageRate\"");
		altKeysTbl.put("STP/ThreadPoolPercentageUsage", altKeyGrpLst);
		
			altKeyGrpLst = new ArrayList();
			altKeyGrpLst.add("\"/Kernel/System Threads Pool/CurrentThreadPoolSize\"");
			altKeyGrpLst.add("\"/Kernel/System Threads Pool/Current Thread Pool Size\"");
		altKeysTbl.put("STP/CurrentThreadPoolSize",altKeyGrpLst);

			altKeyGrpLst = new ArrayList();
			altKeyGrpLst.add("\"/Kernel/System Threads Pool/WaitingTasksQueueOverflow\"");
			altKeyGrpLst.add("\"/Kernel/System Threads Pool/Waiting Tasks Queue Overflow\"");
		altKeysTbl.put("STP/WaitingTasksQueueOverflow",altKeyGrpLst);

			altKeyGrpLst = new ArrayList();
			altKeyGrpLst.add("\"/Kernel/System Threads Pool/ActiveThreadsCount\"");
			altKeyGrpLst.add("\"/Kernel/System Threads Pool/Active Threads Count\"");
		altKeysTbl.put("STP/ActiveThreadsCount",altKeyGrpLst);
			
		altKeyGrpLst = new ArrayList();
			altKeyGrpLst.add("\"/Services/Http Provider/Total requests/Total count\"");
			altKeyGrpLst.add("\"/Services/Http Provider/AllRequestsCount\"");
		altKeysTbl.put("Http Provider/AllRequestsCount",altKeyGrpLst);

			altKeyGrpLst = new ArrayList();
			altKeyGrpLst.add("\"/Services/Http Provider/Current open connections/Keep-Alive waiting\"");
			altKeyGrpLst.add("\"/Services/Http Provider/ConnectionsInKeepAlive\"");
		altKeysTbl.put("Http Provider/ConnectionsInKeepAlive",altKeyGrpLst);

			altKeyGrpLst = new ArrayList();
			altKeyGrpLst.add("\"/Services/Http Provider/Total connections/Closed by client\"");
			altKeyGrpLst.add("\"/Services/Http Provider/ConnectionsClosedByClient\"");
		altKeysTbl.put("Http Provider/ConnectionsClosedByClient",altKeyGrpLst);

			altKeyGrpLst = new ArrayList();
			altKeyGrpLst.add("\"/Kernel/Connections Manipulator/OtherConnectionsCount\"");
			altKeyGrpLst.add("\"/Kernel/Connections Manipulator/UnrecognizedConnectionsCount\"");
		altKeysTbl.put("CM/UnrecognizedConnectionsCount", altKeyGrpLst);

			altKeyGrpLst = new ArrayList();
			altKeyGrpLst.add("\"/Kernel/Connections Manipulator/TotalConnectionsCount\"");
			altKeyGrpLst.add("\"/Kernel/Connections Manipulator/CurrentPoolSize\"");
		altKeysTbl.put("CM/CurrentPoolSize", altKeyGrpLst);
		
		// JNDI loading
			altKeyGrpLst = new ArrayList();
			altKeyGrpLst.add("\"/Services/JNDI Registry/BoundObjectsCount\"");
			altKeyGrpLst.add("\"/Services/JNDI Registry/Bound Objects Count\"");
		altKeysTbl.put("JNDI/BoundObjs", altKeyGrpLst);

			altKeyGrpLst = new ArrayList();
			altKeyGrpLst.add("\"/Services/JNDI Registry/ByteArrayCacheSize\"");
			altKeyGrpLst.add("\"/Services/JNDI Registry/Byte Array Cache Size\"");
		altKeysTbl.put("JNDI/ByteCacheSize", altKeyGrpLst);


		// more sap monitors

		keysTbl = new Hashtable();
		// All 27 groups put in altKeysTbl above get a node-type entry here, so each one is polled
		// on the matching node types.
		altKeyGrpsTbl = new Hashtable();
		assocTest = new Hashtable(); // just for adding associations to the monitors

		// application threads pool, on all servers
			altKeyGrpsTbl.put("ATP/ActiveThreadsCount", ONLY_SERVERS);
			// The label after each put becomes the report text for that key or group in the CSV
			// files.
			assocTest.put("ATP/ActiveThreadsCount","Active threads, Application Threads");
			altKeyGrpsTbl.put("ATP/WaitingTasksCount",ONLY_SERVERS);
			assocTest.put("ATP/WaitingTasksCount","Waiting tasks, Application Threads");
			altKeyGrpsTbl.put("ATP/WaitingTasksQueueOverflow",ONLY_SERVERS);
			assocTest.put("ATP/WaitingTasksQueueOverflow","Task queue overflow, Application Threads");
			
			altKeyGrpsTbl.put("ATP/CurrentThreadPoolSize",ONLY_SERVERS);
			assocTest.put("ATP/CurrentThreadPoolSize","Current pool size, Application Threads");
			
			altKeyGrpsTbl.put("ATP/WaitingTasksQueueSize",ONLY_SERVERS);
			assocTest.put("ATP/WaitingTasksQueueSize","Tasks queue size, Application Threads");
			
			altKeyGrpsTbl.put("ATP/ThreadPoolPercentageUsage",ONLY_SERVERS); 
			assocTest.put("ATP/ThreadPoolPercentageUsage","Threadpool usage, Application Threads");
				

			// cluster connections

			keysTbl.put("\"/Kernel/Connections Manipulator/HTTPConnectionsCount\"", ONLY_DISPATCHER);
			// Plain keys are queried individually, with no fallback alternatives, and these three
			// only on the dispatcher.
			assocTest.put("\"/Kernel/Connections Manipulator/HTTPConnectionsCount\"", "HTTP connections, Cluster Connections");
			keysTbl.put("\"/Kernel/Connections Manipulator/P4ConnectionsCount\"", ONLY_DISPATCHER);
			assocTest.put("\"/Kernel/Connections Manipulator/P4ConnectionsCount\"", "P4 connections, Cluster Connections");
			keysTbl.put("\"/Kernel/Connections Manipulator/IIOPConnectionsCount\"", ONLY_DISPATCHER);
			assocTest.put("\"/Kernel/Connections Manipulator/IIOPConnectionsCount\"", "IIOP connections, Cluster Connections");
				
			altKeyGrpsTbl.put("CM/UnrecognizedConnectionsCount",ONLY_DISPATCHER);
			assocTest.put("CM/UnrecognizedConnectionsCount","Unrecognized connections, Cluster Connections");
			altKeyGrpsTbl.put("CM/CurrentPoolSize",ONLY_DISPATCHER); 
			assocTest.put("CM/CurrentPoolSize","Current pool size, Cluster Connections");

			// HTTP loading
				keysTbl.put("\"/Services/Http Provider/Total connections/Closed by server: Connection-close\"", ONLY_DISPATCHER);
				// Both "Closed by server" keys carry the same label, so their report lines differ
				// only in the key text.
				assocTest.put("\"/Services/Http Provider/Total connections/Closed by server: Connection-close\"", "Connections closed by server, HTTP Connections");
				keysTbl.put("\"/Services/Http Provider/Total connections/Closed by server: Timeout\"", ONLY_DISPATCHER);
				assocTest.put("\"/Services/Http Provider/Total connections/Closed by server: Timeout\"", "Connections closed by server, HTTP Connections");

				altKeyGrpsTbl.put("Http Provider/AllRequestsCount",ONLY_DISPATCHER);
				// A label that starts with a comma leaves the label part empty, so the report line
				// reads "key,, HTTP Connections".
				assocTest.put("Http Provider/AllRequestsCount",", HTTP Connections");
				altKeyGrpsTbl.put("Http Provider/ConnectionsInKeepAlive",ONLY_DISPATCHER);
				assocTest.put("Http Provider/ConnectionsInKeepAlive","Connections keep alive, HTTP Connections");
				altKeyGrpsTbl.put("Http Provider/ConnectionsClosedByClient",ONLY_DISPATCHER);
				assocTest.put("Http Provider/ConnectionsClosedByClient","Connections closed by client, HTTP Connections");
				
				// Request keys under "General" apply only to server nodes, while the connection
				// keys above apply only to the dispatcher.
				keysTbl.put("\"/Services/Http Provider/General/ResponsesFromCacheCount\"", ONLY_SERVERS);
				assocTest.put("\"/Services/Http Provider/General/ResponsesFromCacheCount\"", "Responses from cache, HTTP Requests");
				keysTbl.put("\"/Services/Http Provider/General/AllRequestsCount\"", ONLY_SERVERS);
				assocTest.put("\"/Services/Http Provider/General/AllRequestsCount\"", "New HTTP requests, HTTP Requests");
				

			// jdbc loading, queried on the servers

				altKeyGrpsTbl.put("SDK_JDBC/UsedManagedConnectionsCount", ONLY_SERVERS);
				assocTest.put("SDK_JDBC/UsedManagedConnectionsCount","Used managed connections, JDBC Connection Pools");
				altKeyGrpsTbl.put("SDK_JDBC/FreeManagedConnectionsCount", ONLY_SERVERS);
				assocTest.put("SDK_JDBC/FreeManagedConnectionsCount","Free managed Connections, JDBC Connection Pools");
				altKeyGrpsTbl.put("SDK_JDBC/MaxManagedConnectionsNumber", ONLY_SERVERS);
				assocTest.put("SDK_JDBC/MaxManagedConnectionsNumber","Max managed connections, JDBC Connection Pools");
				altKeyGrpsTbl.put("SDK_JDBC/WaitingForManagedConnectionCount", ONLY_SERVERS);
				assocTest.put("SDK_JDBC/WaitingForManagedConnectionCount","Waiting for managed connections, JDBC Connection Pools");

				keysTbl.put("\"/Services/Connector Service/Stand Alone/javax.resource.cci.ConnectionFactory/SDK_JDBC/Opened connections count\"", ONLY_SERVERS);
				assocTest.put("\"/Services/Connector Service/Stand Alone/javax.resource.cci.ConnectionFactory/SDK_JDBC/Opened connections count\"", "Opened connections, JDBC Connection Pools");
				keysTbl.put("\"/Services/Connector Service/Applications/sap.com/com.sapportals.connectors.database/javax.resource.cci.ConnectionFactory/JDBCFactory/UsedManagedConnectionsCount\"", ONLY_SERVERS);
				assocTest.put("\"/Services/Connector Service/Applications/sap.com/com.sapportals.connectors.database/javax.resource.cci.ConnectionFactory/JDBCFactory/UsedManagedConnectionsCount\"", "User managed connections, JDBC Connection Pools");
				keysTbl.put("\"/Services/Connector Service/Applications/sap.com/com.sapportals.connectors.database/javax.resource.cci.ConnectionFactory/JDBCFactory/ManagedConnectionsUsageRate\"", ONLY_SERVERS);
				assocTest.put("\"/Services/Connector Service/Applications/sap.com/com.sapportals.connectors.database/javax.resource.cci.ConnectionFactory/JDBCFactory/ManagedConnectionsUsageRate\"", "Managed connections usage, JDBC Connection Pools");
				keysTbl.put("\"/Services/Connector Service/Applications/sap.com/com.sapportals.connectors.database/javax.resource.cci.ConnectionFactory/JDBCFactory/FreeManagedConnectionsCount\"", ONLY_SERVERS);
				assocTest.put("\"/Services/Connector Service/Applications/sap.com/com.sapportals.connectors.database/javax.resource.cci.ConnectionFactory/JDBCFactory/FreeManagedConnectionsCount\"", "Free managed connections, JDBC Connection Pools");
				keysTbl.put("\"/Services/Connector Service/Applications/sap.com/com.sapportals.connectors.database/javax.resource.cci.ConnectionFactory/JDBCFactory/MaxManagedConnectionsNumber\"", ONLY_SERVERS);
				assocTest.put("\"/Services/Connector Service/Applications/sap.com/com.sapportals.connectors.database/javax.resource.cci.ConnectionFactory/JDBCFactory/MaxManagedConnectionsNumber\"", "Max managed connections, JDBC Connection Pools");
				keysTbl.put("\"/Services/Connector Service/Applications/sap.com/com.sapportals.connectors.database/javax.resource.cci.ConnectionFactory/JDBCFactory/WaitingForManagedConnectionCount\"", ONLY_SERVERS);
				assocTest.put("\"/Services/Connector Service/Applications/sap.com/com.sapportals.connectors.database/javax.resource.cci.ConnectionFactory/JDBCFactory/WaitingForManagedConnectionCount\"", "Waiting for managed connections, JDBC Connection Pools");
				keysTbl.put("\"/Services/Connector Service/Applications/sap.com/com.sapportals.connectors.database/javax.resource.cci.ConnectionFactory/JDBCFactory/TimedOutConnectionRequests\"", ONLY_SERVERS);
				assocTest.put("\"/Services/Connector Service/Applications/sap.com/com.sapportals.connectors.database/javax.resource.cci.ConnectionFactory/JDBCFactory/TimedOutConnectionRequests\"", "Timed out connections, JDBC Connection Pools");

			// NOTIFY QUEUE Check
			keysTbl.put("\"/Services/JMX Adapter/NotificationQueue/ActiveThreads\"", ALL_TYPES);
				// ALL_TYPES keys are queried on the dispatcher, when one is queried, and on each
				// server.
				assocTest.put("\"/Services/JMX Adapter/NotificationQueue/ActiveThreads\"", "Active threads, JMX Notify Queue");
			keysTbl.put("\"/Services/JMX Adapter/NotificationQueue/Size\"", ALL_TYPES);
			assocTest.put("\"/Services/JMX Adapter/NotificationQueue/Size\"", "Queue size, JMX Notify Queue");
				
			keysTbl.put("\"/Kernel/Configuration Manager/Commit Duration\"", ALL_TYPES);
			assocTest.put("\"/Kernel/Configuration Manager/Commit Duration\"", "Commit duration, Kernel Config");
			keysTbl.put("\"/Kernel/Configuration Manager/Locked Exception Rate\"", ALL_TYPES);
			assocTest.put("\"/Kernel/Configuration Manager/Locked Exception Rate\"", "Locked exception rate, Kernel Config");
			keysTbl.put("\"/Kernel/Configuration Manager/Cache Hit Rate\"", ALL_TYPES);
			assocTest.put("\"/Kernel/Configuration Manager/Cache Hit Rate\"", "Cache hit rate, Kernel Config");
			keysTbl.put("\"/Kernel/Configuration Manager/Open For Read Rate\"", ALL_TYPES);
			assocTest.put("\"/Kernel/Configuration Manager/Open For Read Rate\"", "DB read ratio, Kernel Config");
			keysTbl.put("\"/Kernel/Configuration Manager/Open For Write Rate\"", ALL_TYPES);
			assocTest.put("\"/Kernel/Configuration Manager/Open For Write Rate\"", "DB write ratio, Kernel Config");


			keysTbl.put("\"/Services/Log Configurator/General/TotalLogArchivesSize\"", ALL_TYPES);
			assocTest.put("\"/Services/Log Configurator/General/TotalLogArchivesSize\"", "Archives size, Log Config");
			keysTbl.put("\"/Services/Log Configurator/General/TotalLogFilesSize\"", ALL_TYPES);
			assocTest.put("\"/Services/Log Configurator/General/TotalLogFilesSize\"", "Log files size, Log Config");

			// JMX objectname cache HitRate
			keysTbl.put("\"/Services/JMX Adapter/ObjectNameCache/HitRate\"", ALL_TYPES);
			assocTest.put("\"/Services/JMX Adapter/ObjectNameCache/HitRate\"", "Cache hit rate, MBeans Cache");
			
			keysTbl.put("\"/Services/JMX Adapter/MBeanServer/ClusterWideNotificationListeners\"", ALL_TYPES); 
			assocTest.put("\"/Services/JMX Adapter/MBeanServer/ClusterWideNotificationListeners\"", "Notify listeners, MBeans Register");
			keysTbl.put("\"/Services/JMX Adapter/MBeanServer/LocalMBeanRepositorySize\"", ALL_TYPES);
			assocTest.put("\"/Services/JMX Adapter/MBeanServer/LocalMBeanRepositorySize\"", "MBeans registered, MBeans Register");

			// P4 usage
			keysTbl.put("\"/Services/P4 Provider/ExportedRemoteObjectsCount\"", ONLY_SERVERS);
			assocTest.put("\"/Services/P4 Provider/ExportedRemoteObjectsCount\"", "Remote objects, P4 Usage");
			keysTbl.put("\"/Services/P4 Provider/RequestsCount\"", ONLY_SERVERS);
			assocTest.put("\"/Services/P4 Provider/RequestsCount\"", "P4 requests, P4 Usage");
			keysTbl.put("\"/Services/P4 Provider/FailedRequestsCount\"", ONLY_SERVERS);
			assocTest.put("\"/Services/P4 Provider/FailedRequestsCount\"", "Failed requests, P4 Usage");

			// kernel memory pools
			keysTbl.put("\"/Kernel/Pool Manager/Aggregated Data/TotalMemoryAllocated\"", ALL_TYPES);
			assocTest.put("\"/Kernel/Pool Manager/Aggregated Data/TotalMemoryAllocated\"", "Pool memory allocated, Pool Data Aggregate");
			keysTbl.put("\"/Kernel/Pool Manager/Aggregated Data/TotalMemoryUsed\"", ALL_TYPES);
			assocTest.put("\"/Kernel/Pool Manager/Aggregated Data/TotalMemoryUsed\"", "Pool memory used, Pool Data Aggregate");
			
			// JVM memory
			altKeyGrpsTbl.put("UsedMemory", ALL_TYPES);
			// The JVM memory groups apply to all node types and use the three-way alternatives
			// from the memory section of altKeysTbl.
			assocTest.put("UsedMemory", "Memory used, Sap WAS Memory");
			altKeyGrpsTbl.put("AllocatedMemory", ALL_TYPES);
			assocTest.put("AllocatedMemory", "Memory allocated, Sap WAS Memory");
			altKeyGrpsTbl.put("AvailableMemory", ALL_TYPES);
			assocTest.put("AvailableMemory", "Memory available, Sap WAS Memory");


			keysTbl.put("\"/Services/Security/Aggregated Data/UnsuccessfulLogonAttemptsCount\"", ONLY_SERVERS);
			assocTest.put("\"/Services/Security/Aggregated Data/UnsuccessfulLogonAttemptsCount\"", "Failed logon attempts, Sap WAP Sessions");
			keysTbl.put("\"/Services/Security/Aggregated Data/TotalSessionsCount\"", ONLY_SERVERS);
			assocTest.put("\"/Services/Security/Aggregated Data/TotalSessionsCount\"", "New sessions, Sap WAP Sessions");
			keysTbl.put("\"/Services/Security/Aggregated Data/ActiveSessionsCount\"", ONLY_SERVERS);
			assocTest.put("\"/Services/Security/Aggregated Data/ActiveSessionsCount\"", "Active sessions, Sap WAP Sessions");
			keysTbl.put("\"/Services/Security/Aggregated Data/InvalidSessionsCount\"", ONLY_SERVERS);
			assocTest.put("\"/Services/Security/Aggregated Data/InvalidSessionsCount\"", "Invalid sessions, Sap WAP Sessions");
			keysTbl.put("\"/Services/Security/Aggregated Data/LoggedOffSessionsCount\"", ONLY_SERVERS);
			assocTest.put("\"/Services/Security/Aggregated Data/LoggedOffSessionsCount\"", "Logged off sessions, Sap WAP Sessions");
			keysTbl.put("\"/Services/Security/Aggregated Data/TimedOutSessionsCount\"", ONLY_SERVERS);
			assocTest.put("\"/Services/Security/Aggregated Data/TimedOutSessionsCount\"", "Timed out sessions, Sap WAP Sessions");

			
			// transactions stuff
			altKeyGrpsTbl.put("ActiveTransactionsCount", ONLY_SERVERS);
			assocTest.put("ActiveTransactionsCount", "Active transactions, Sap WAS Transactions");
			keysTbl.put("\"/Services/Transaction/CommittedTransactionsCount\"", ONLY_SERVERS);
			assocTest.put("\"/Services/Transaction/CommittedTransactionsCount\"", "Commit transactions, Sap WAS Transactions");
			keysTbl.put("\"/Services/Transaction/RolledBackTransactionsCount\"", ONLY_SERVERS);
			assocTest.put("\"/Services/Transaction/RolledBackTransactionsCount\"", "Rollback transactions, Sap WAS Transactions");
			keysTbl.put("\"/Services/Transaction/SuspendedTransactionsCount\"", ONLY_SERVERS);
			assocTest.put("\"/Services/Transaction/SuspendedTransactionsCount\"", "Suspend transactions, Sap WAS Transactions");
			keysTbl.put("\"/Services/Transaction/TimedOutTransactionsCount\"", ONLY_SERVERS);
			assocTest.put("\"/Services/Transaction/TimedOutTransactionsCount\"", "Timedout transactions, Sap WAS Transactions");
			
			// system threads pool
			altKeyGrpsTbl.put("STP/ThreadPoolPercentageUsage", ALL_TYPES);
			assocTest.put("STP/ThreadPoolPercentageUsage","Threadpool usage, System Threads");
			altKeyGrpsTbl.put("STP/WaitingTasksQueueSize",ALL_TYPES);
			assocTest.put("STP/WaitingTasksQueueSize","Tasks queue size, System Threads");	
			altKeyGrpsTbl.put("STP/WaitingTasksCount",ALL_TYPES);
			assocTest.put("STP/WaitingTasksCount","Tasks waiting, System Threads");
			altKeyGrpsTbl.put("STP/CurrentThreadPoolSize",ALL_TYPES);
			assocTest.put("STP/CurrentThreadPoolSize","Current pool size, System Threads");
			altKeyGrpsTbl.put("STP/WaitingTasksQueueOverflow",ALL_TYPES);
			assocTest.put("STP/WaitingTasksQueueOverflow","Tasks queue overflow, System Threads");
			
			altKeyGrpsTbl.put("STP/ActiveThreadsCount",ALL_TYPES);
			assocTest.put("STP/ActiveThreadsCount","Active threads, System Threads");

			// The label starts with a comma, so the report shows only the category.
			keysTbl.put("\"/Services/Timeout/EstimatedFrequencyPerMinute\"", ALL_TYPES);
			assocTest.put("\"/Services/Timeout/EstimatedFrequencyPerMinute\"", ", Timeouts");

			// JNDI registry
			altKeyGrpsTbl.put("JNDI/BoundObjs", ONLY_SERVERS);
			assocTest.put("JNDI/BoundObjs", "Bound objects, WasJndiRegistry");
			altKeyGrpsTbl.put("JNDI/ByteCacheSize", ONLY_SERVERS);
			assocTest.put("JNDI/ByteCacheSize", "Byte array cache size, WasJndiRegistry");

			keysTbl.put("\"/Services/Web Container/AllRequestsCount\"", ONLY_SERVERS);
			assocTest.put("\"/Services/Web Container/AllRequestsCount\"", ", WebContainer");
			keysTbl.put("\"/Services/Web Container/CurrentHttpSessions\"", ONLY_SERVERS);
			assocTest.put("\"/Services/Web Container/CurrentHttpSessions\"", "Current HTTP sessions, WebContainer");
			keysTbl.put("\"/Services/Web Container/CurrentSecuritySessions\"", ONLY_SERVERS);
			assocTest.put("\"/Services/Web Container/CurrentSecuritySessions\"", "Current secure sessions, WebContainer");
			keysTbl.put("\"/Services/Web Container/HttpSessionsInvalidatedApplication\"", ONLY_SERVERS);
			assocTest.put("\"/Services/Web Container/HttpSessionsInvalidatedApplication\"", "Invalid HTTP sessions, WebContainer");
			keysTbl.put("\"/Services/Web Container/SecuritySessionsInvalidatedByApplication\"", ONLY_SERVERS);
			assocTest.put("\"/Services/Web Container/SecuritySessionsInvalidatedByApplication\"", "Invalid secure sessions, WebContainer");
			keysTbl.put("\"/Services/Web Container/TimedOutHttpSessions\"", ONLY_SERVERS);
			assocTest.put("\"/Services/Web Container/TimedOutHttpSessions\"", "Timed out HTTP sessions, WebContainer");
			keysTbl.put("\"/Services/Web Container/TimedOutSecuritySessions\"", ONLY_SERVERS);
			assocTest.put("\"/Services/Web Container/TimedOutSecuritySessions\"", "Timeout secure sessions, WebContainer");

	}

	/* Constructor and generic methods */
	public SapWasKeysChecker(String[] param) {
		// The parent constructor runs first. The values below are read through getValueForParam
		// and targetHost, which come from GenericTest.
		super(param);

		username = getValueForParam("username");
		password = getValueForParam("password");
		// The instance name is upper-cased, so the component ID and the object-name lookups use
		// one spelling whatever case was configured.
		instanceName = getValueForParam("instancename").toUpperCase();
		connPort = getValueForParam("connectorport");
		String dispatcherID = getValueForParam("DispatcherID");
		String serverIDs = getValueForParam("ServerIDs");
		host = targetHost;
		fixedTestPeriod = true;

		// The component ID uses the dispatcher ID as configured, for example "default", before any
		// autodetection, so instances with the same settings map to the same entries.
		thisComp=targetHost+":"+connPort+"#"+instanceName+"#"+dispatcherID;

		// cluster node IDs already known for this component, if any
		String tempDispatcherID = (String) ht_DispatcherIDs.get(thisComp); // globally static
		Hashtable htServer = (Hashtable) ht_ht_SrvDescriptors.get(thisComp);
			// globally static

		synchronized(thisComp) {
			// Cluster discovery runs only while this component lacks a dispatcher ID or a server
			// table, and later instances reuse what is stored.
			if (tempDispatcherID == null || htServer == null) {// for the component across instances of this test
				// "default" for either ID triggers autodetection. The returned
				// "dispatcher|servers" string is split at its first '|', so "100|200,300" gives
				// dispatcher "100" and servers "200,300".
				if (dispatcherID.equalsIgnoreCase("default") || serverIDs.equalsIgnoreCase("default")) {
					// autodetermine the dispatcher ID and server IDs from the cluster
					String dispServNodes = populateClusterIDs(dispatcherID, serverIDs);
					int delimPos = dispServNodes.indexOf("|");
					dispatcherID = dispServNodes.substring(0, delimPos);
					serverIDs = dispServNodes.substring(delimPos+1);
				} else {
					printOut("Non-default Dispatcher ID : "+dispatcherID+" server IDs : "+serverIDs);
				}
				// save the dispatcher ID of the component statically
				ht_DispatcherIDs.put(thisComp, dispatcherID); 
				// dispatcher ID has been determined. store the server-related data
				htServer = (Hashtable) ht_ht_SrvDescriptors.get(thisComp); // globally static
				// The server list is parsed only when no table exists yet for the component, so
				// the first parsed list stays in place.
				if (htServer == null) {
					parseAndStoreSrvIDs(serverIDs);
					htServer = (Hashtable) ht_ht_SrvDescriptors.get(thisComp);
					// globally static
				}
			}

			printOut("Cluster IDs : dispatcher ID = "+(String) ht_DispatcherIDs.get(thisComp)+" server IDs = "+htServer.toString());
			// Puts an empty server result table in place once, so getMeasures and displayResults
			// find one before any poll has stored results.
			Hashtable ht_server = (Hashtable) ht_ht_ht_Server.get(thisComp);
			if (ht_server == null) {
				// put the initial placeholder for the server results
				ht_ht_ht_Server.put(thisComp, new Hashtable());
			}
		}

		// "true" (after trimming) or "yes" (untrimmed) switches debugFlag on, and any other value
		// or a missing parameter switches it off.
		String debug = getValueForParam("debug");
		if (debug != null && (debug.trim().equalsIgnoreCase("true") || debug.equalsIgnoreCase("yes"))) {
			debugFlag = true;
		} else {
			debugFlag = false;
		}

		printOut("DEBUG : Number of alt key groups = "+altKeyGrpsTbl.size());

	printOut("SapWasKeysChecker Constructor over.");
	
	}

	/**
	 * Returns "dispatcherID|serverIDs". It connects, lists a per-node service MBean on the cluster
	 * nodes, and reads each node's RuntimeControlClassName. A node whose value contains
	 * "dispatcher" becomes the dispatcher, with the last such node winning, and the other nodes
	 * are collected comma-separated as servers. If connecting, naming or querying fails, the
	 * caller's pair comes back unchanged.
	 */
	public String populateClusterIDs(String dispatcherID, String serverIDs) {

			String dispatcherOnly = null; // variable hereinafter
			String serversOnly = null; // variable hereinafter

		// Explicit server IDs are kept as they are, and the loop then only looks for the
		// dispatcher.
		boolean queryServer = true;
		if (!serverIDs.equalsIgnoreCase("default")) {
				queryServer = false;
				serversOnly = serverIDs;
		}

			// Uses the shared mbsc field. Each return path below that follows a successful connect
			// drops the connection again.
			appServerConnect(); // this object reference is a class member!
			if (mbsc == null) {
				return dispatcherID+"|"+serverIDs; // attempt at reverting to user-provided value
			}
			ObjectName objName = null;
			try {
				// queryNames below returns the matching names, and the cluster node of each name
				// is read with ObjectNameFactory.getClusterNode.
				objName = ObjectNameFactory.getNameForServerChildPerNode("SAP_J2EEServicePerNode", "ssl",null,instanceName);
			} catch (MalformedObjectNameException moe) {
				printOut("Could not determine dispatcher and serverIDs! Exception while getting server children : "+moe.toString());
				logToErrorFile("ERROR",entity,"Could not determine dispatcher and serverIDs! Exception while getting server children : "+moe.toString());
				appServerDisconnect();
				return dispatcherID+"|"+serverIDs; // attempt at reverting to user-provided value
			} 
				Iterator iter;
				Set set;

				try {
					set = (Set) mbsc.queryNames(objName, null);
				} catch (IOException ioe) {
					printOut("Could not determine dispatcher and serverIDs! Exception while querying names : "+ioe.toString());
					logToErrorFile("ERROR",entity, "Could not determine dispatcher and serverIDs! Exception while querying names : "+ioe.toString());
					appServerDisconnect();
					return dispatcherID+"|"+serverIDs; // attempt at reverting to user-provided value
				}

				iter = set.iterator();
				Attribute attribute = null;
				String attrName = null;
				String clusterNodeId = null;

				// the RuntimeControlClassName attribute tells whether a node is the dispatcher
					AttributeList al;
				// Only this attribute is requested, so each AttributeList normally holds at most
				// one entry.
				String[] attributes = new String[1];
				attributes[0] = new String("RuntimeControlClassName");
				String attrVal = null;
				int ccc;

				while (iter.hasNext()) {
					objName = (ObjectName) iter.next();
					clusterNodeId = ObjectNameFactory.getClusterNode(objName);
					try { 
						al = mbsc.getAttributes(objName, attributes);
						ccc = 0;
					} catch (InstanceNotFoundException infe) {
						printOut("Could not determine dispatcher and serverIDs! Exception while getting attributes : "+infe.toString());
						logToErrorFile("ERROR", entity, "Could not determine dispatcher and serverIDs! Exception while getting attributes : "+infe.toString());
						// If a node's attributes cannot be read, returns what was found so far:
						// the detected dispatcher or else the caller's value, and likewise for the
						// servers.
						String dispTmp=null;
						if (dispatcherOnly != null)
							dispTmp = dispatcherOnly;
						else 
							dispTmp = dispatcherID;
						String servTmp=null;
						if (serversOnly != null) {
							servTmp = serversOnly;
						} else {
							servTmp = serverIDs;
						}
						appServerDisconnect();
						return(dispTmp+"|"+servTmp);
									// at least we managed to get the dispatcher, if that value is present
					} catch (ReflectionException re) {
						printOut("Could not determine dispatcher and serverIDs! Exception while getting attributes : "+re.toString());
						logToErrorFile("ERROR", entity, "Could not determine dispatcher and serverIDs! Exception while getting attributes : "+re.toString());
						String dispTmp=null;
						if (dispatcherOnly != null)
							dispTmp = dispatcherOnly;
						else 
							dispTmp = dispatcherID;
						String servTmp=null;
						if (serversOnly != null) {
							servTmp = serversOnly;
						} else {
							servTmp = serverIDs;
						}
						appServerDisconnect();
						return(dispTmp+"|"+servTmp);
					} catch (IOException ioe) {
						printOut("Could not determine dispatcher and serverIDs! Exception while getting attributes : "+ioe.toString());
						logToErrorFile("ERROR", entity,"Could not determine dispatcher and serverIDs! Exception while getting attributes : "+ioe.toString());
						String dispTmp=null;
						if (dispatcherOnly != null)
							dispTmp = dispatcherOnly;
						else 
							dispTmp = dispatcherID;
						String servTmp=null;
						if (serversOnly != null) {
							servTmp = serversOnly;
						} else {
							servTmp = serverIDs;
						}
						appServerDisconnect();
						return(dispTmp+"|"+servTmp);
					} // this should provide our attribute value 

					// Walks the returned attributes of one node. ccc is reset to 0 after each
					// successful getAttributes call.
					while (ccc < al.size()) {
						attribute = (Attribute) al.get(ccc);
						attrName = attribute.getName(); 
						attrVal = attribute.getValue().toString();
						if (attrVal.toLowerCase().indexOf(DISPATCHER.toLowerCase())!=-1) {
							// this being the dispatcher means the machine cannot be added to the non-dispatcher pool
							dispatcherOnly = clusterNodeId;
							// When server IDs were supplied, stops reading this node once it is
							// identified as the dispatcher.
							if (!queryServer) {
								break;
							} // this avoids the concatenating code below
						} else if(queryServer) { 
							// in other words, if this was not a dispatcher and we are interested in non-dispatchers
							if (serversOnly == null) {
								serversOnly = clusterNodeId;
							} else {	
								// Uses a substring search on the list built so far, so a node ID
								// reported twice is added only once.
								if (serversOnly.indexOf(clusterNodeId)==-1) {
									serversOnly+=","+clusterNodeId;
								}
							}
						}
						ccc++;
					}
				}
				printOut("Autodetermined Dispatcher ID = "+dispatcherOnly+" Server IDs = "+serversOnly);

				appServerDisconnect();

				if (dispatcherID.equalsIgnoreCase("none")) {
					// a dispatcher ID of none given by the user is kept
					dispatcherOnly = dispatcherID;
					printOut("Dispatcher ID retained as none");
				}

				// For example, dispatcher "100" with servers "200,300" gives "100|200,300". If no
				// node matched, dispatcherOnly is still null and the text "null" goes before the
				// '|'.
				String all = dispatcherOnly + "|" + serversOnly; // datastore of dispatcherID vs serverIDs

		return all;
	}

	/**
	 * Replaces the stored password with the result of EgCrypt.decrypt. appServerConnect and
	 * isP4Connected send whatever password is stored at the time they run.
	 */
	protected void decryptPassword() {
		password = EgCrypt.decrypt(password);
	}

	protected boolean isDispatcherNone() {
		// AS Java types of SAP instances have no dispatchers.

		if(((String) ht_DispatcherIDs.get(thisComp)).equalsIgnoreCase("none")) {
			// The comparison with "none" ignores case. The constructor stores an ID for this
			// component before any caller gets here.
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Parses a list such as "srvA:200,300" into {"200" -> "srvA", "300" -> "300"}. The part before
	 * the first colon is the descriptor, the part after it is the ID, and both are trimmed; a
	 * token without a colon is stored untrimmed as both ID and descriptor.
	 */
	public void parseAndStoreSrvIDs(String servList) {

		// servList is a comma-separated list of "descriptor:ID" or plain "ID" entries

		printOut("New serverIDs is "+servList);

		Hashtable tmp = new Hashtable();

			StringTokenizer st = new StringTokenizer(servList,",");
			String tok = null;
			String serverDescription = null;
			String serverId = null;
			int indxDelim=-1;
			while (st.hasMoreTokens()) {
				tok = st.nextToken();
				printOut("Got server "+tok);
				indxDelim = tok.indexOf((int) (':'));
				if (indxDelim != -1) {
					serverDescription = tok.substring(0, indxDelim).trim();
					serverId = tok.substring(indxDelim+1).trim();
					printOut("Server descriptor = "+serverDescription);
					printOut("Server ID = "+serverId);
					tmp.put(serverId, serverDescription);
				} else {
					tmp.put(tok,tok); // no descriptor given, so the ID describes itself
				}
				indxDelim = -1;
			}
		
		// Stores the parsed table only if the component has none, so the first stored table is
		// kept.
		if (ht_ht_SrvDescriptors.get(thisComp) == null) {
			ht_ht_SrvDescriptors.put(thisComp, tmp);
			printOut("Server descriptors and IDs: "+tmp);
		}
	}

	/**
	 * Opens the JMX connection over the P4 connector, using JNDI properties built from the
	 * username, the password and "host:port". It does nothing while mbsc is already set. Errors
	 * are logged and swallowed, so callers check mbsc for null.
	 */
	protected void appServerConnect() { 
	// actual connection to be established. data to have been prepared.

		try {
			if (mbsc == null) {
				props = new Properties();
				props.setProperty("java.naming.factory.initial", "com.sap.engine.services.jndi.InitialContextFactoryImpl");
				props.setProperty("java.naming.security.principal", username);
				props.setProperty("java.naming.security.credentials",password);
				props.setProperty("java.naming.provider.url", host + ":" + connPort);
				mbsc = JmxConnectionFactory.getMBeanServerConnection("service:jmx:com.sap.engine.services.jmx.connector.p4:",props);
				printOut("connected to Sap WebApplication Server");
			}
		} catch (Exception e) {
			printOut("Exception while trying to connect to Sap WebApplication Server : "+e.toString());
			logToErrorFile("ERROR", entity, e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Opens a separate connection with the same settings only to test reachability. It returns
	 * true when a connection object came back, drops it straight away, leaves mbsc untouched, and
	 * reports false on any exception.
	 */
	protected boolean isP4Connected() {
		boolean connected=false;
		
		try {
			Properties p4props = new Properties();
			p4props.setProperty("java.naming.factory.initial", "com.sap.engine.services.jndi.InitialContextFactoryImpl");
			p4props.setProperty("java.naming.security.principal", username);
			p4props.setProperty("java.naming.security.credentials",password);
			p4props.setProperty("java.naming.provider.url", host + ":" + connPort);
			p4Conn = JmxConnectionFactory.getMBeanServerConnection("service:jmx:com.sap.engine.services.jmx.connector.p4:",p4props);
			
			if (p4Conn!=null) {
				connected=true;
				p4Conn=null;
			}
			
		} catch (Exception e) {
			connected=false;
		}
		
		return connected;
	}

	/**
	 * Only clears the reference. No close call is made on the connection here.
	 */
	protected void appServerDisconnect() {
		if (mbsc!=null) {
			mbsc = null;
		}
	}

	/**
	 * Polls all nodes of this component under a per-component lock, unless the data is still
	 * fresh. The lock String is created once, with double-checked creation under the global
	 * syncString, and kept in ht_Sync, so every instance with the same component ID synchronizes
	 * on the same object.
	 */
	protected void storeMeasures() {

		String syncObj;

		if ((syncObj = (String) ht_Sync.get(thisComp)) == null) {
			synchronized(syncString) {
				if ((syncObj = (String) ht_Sync.get(thisComp)) == null) {
					// A new String is used so the lock object is not an interned literal that
					// unrelated code could also lock on.
					ht_Sync.put(thisComp, new String(thisComp));
					syncObj = (String) ht_Sync.get(thisComp);
				}
			}
		}

		synchronized(syncObj) {
			printOut(entity+" has started with sync block in storeMeasures.");

			long now = System.currentTimeMillis();
			long lastTime = 0;

			// With no earlier poll lastTime stays 0, so the first call for a component always
			// polls.
			Long lt = (Long) ht_LastTime.get(thisComp);
			if (lt != null)
				lastTime = (long) lt;

			// data is still fresh if the last poll happened within 90% of the measure period
			boolean sapwasdatastatus;
			// For example, with measurePeriod 300000, a call 250000 ms after the last poll reuses
			// the cached data, while one at 270000 ms or later polls again.
			if (((double) (now-lastTime)) >= 0.9*measurePeriod)
				sapwasdatastatus = false;
			else
				sapwasdatastatus = true;
			printOut("sapwasdatastatus: "+sapwasdatastatus);

			if ((!sapwasdatastatus) || forcedRepoll) {
				forcedRepoll = false;

				// Both values were stored by the constructor for this component.
				String tempDispatcherID = (String) ht_DispatcherIDs.get(thisComp);
				Hashtable htServerIDs = (Hashtable) ht_ht_SrvDescriptors.get(thisComp);

				try {
					appServerConnect();
					if (mbsc != null) {
						if (tempDispatcherID.equalsIgnoreCase("none")) {
							printOut("Not querying dispatcher for AS JAVA type SAP system");
						} else {
							// populate all the dispatcher keys for the cluster
							printOut("About to populateMeasures for the dispatcher");
							populateMeasures(tempDispatcherID, false);
						}

						// Servers are polled by the ID keys of the descriptor table, and
						// populateMeasures stores each result table under that same ID.
						Enumeration en = htServerIDs.keys();
						Object key;
						Object name;
							while (en.hasMoreElements()) {
								key = en.nextElement();
								name = htServerIDs.get(key);
								// populate all the server (non-dispatcher) keys for the cluster
								printOut("About to populateMeasures for server "+name+" with ID "+key);
								populateMeasures((String) key,true);
							}

					}

				} catch (Exception e) { 
					// Any exception stops the remaining nodes for this poll. The finally block
					// still records the poll time, so a failed poll also counts as fresh for the
					// next window.
					logToErrorFile("ERROR",entity,"Error in storeMeasures() : "+e.toString());
					e.printStackTrace();
				} finally {
					appServerDisconnect();

					ht_LastTime.put(thisComp, new Long(System.currentTimeMillis())); // for this clusterID
					printOut("Updated lastTime to "+System.currentTimeMillis());
				}

				displayResults();

				// The stale-data sweep covers all components, not only this one.
				if (numStaleChecks == STALE_CHK_FREQ) {
					removeStaleData();
					numStaleChecks = 0;
				}
						numStaleChecks++;
				}
					
			printOut(entity+" has done with sync block in storeMeasures.");
		}

	}

	/**
	 * Query keys first, then key groups. For groups, the first poll of a node tries the
	 * alternatives in order and caches the index that answered, and later polls query only that
	 * cached alternative.
	 */
	private void populateMeasures(String currNodeID, boolean isServer) {
	// Queries every applicable key and key group on one cluster node and stores
	// the results for this component (dispatcher or server table).
		String kwd = null;
		String val = "";
			
		Hashtable ht = new Hashtable();
		
		int numKeysNotFound = 0;
		int numApplKeys = 0;
		// Negative codes stored in the cached index list in place of a real position: -2 when no
		// alternative answered and -1 when the last one had no value.
		Integer invalidMonitorsFlag = new Integer(INVALID_MONITOR_INDEX);
		Integer NAMeasureFlag = new Integer(NAMSR_MONITOR_INDEX);


			Enumeration en = keysTbl.keys();
			int keyState;
				while (en.hasMoreElements()) {
					kwd = (String) en.nextElement();
					keyState = ((Integer) keysTbl.get(kwd)).intValue();
					// Skip rule: dispatcher-only keys are not queried on servers and server-only
					// keys are not queried on the dispatcher, while ALL_TYPES keys are queried on
					// both.
					if ((keyState == only_dispatcher && isServer) || (keyState == only_servers && !isServer)) {
						if (isServer) {
							printOut("No need to query any server node for monitor "+kwd);
						} else {
							printOut("No need to query dispatcher node for monitor "+kwd);
						}
						continue;
					}
					numApplKeys++;

					val = getAttrVal(kwd, currNodeID).trim();

					// Keys that answered with a sentinel are added to the missing list and
					// counted, and a value of exactly "0" goes to the zero list.
					if (val.equals(INVALID_MONITOR_VALUE_STR) || val.equals(NAMeasureStr)) {
						printOut("Error : monitor "+kwd+" has value "+val);
						if (val.equals(INVALID_MONITOR_VALUE_STR)) {
							printOut("Error : monitor "+kwd+" seems to be invalid");
						} else {
							// naMeasures
							printOut("Error : monitor "+kwd+" has -5 measure. Marking as invalid");
						}
						missingKeysList.add(kwd+","+(String) assocTest.get(kwd));
						numKeysNotFound++;
					} else {
						if (val.equals("0")) {
							zeroValKeysList.add(kwd+","+(String) assocTest.get(kwd));
						} else {
							printOut("monitor "+kwd+" has valid result "+val);
						}
					}
	
					// Sentinel values are stored too, so getMeasures callers see -9999.0 or -5.0
					// for keys without data.
					ht.put(kwd, val);
				}

			// The cached list has one entry per applicable group, in the order this Hashtable
			// enumeration gave when the list was built. altKeyGrpsTbl is only written during
			// static initialisation, so later passes step through it in the same order, and
			// al_currentIndex follows along.
			int al_currentIndex = -1;
			Hashtable ht_vKeysPerComp = (Hashtable) ht_ValidKeysPerComp.get(thisComp);
			if (ht_vKeysPerComp == null) {
				ht_vKeysPerComp = new Hashtable();
				ht_ValidKeysPerComp.put(thisComp, ht_vKeysPerComp);
			}

			printOut("DEBUG: Getting valid keys List for "+currNodeID);
			// Cached per component and per node. removeStaleData drops the whole component's cache
			// after a day, which forces a fresh search.
			ArrayList al_validKeys_PerNode =  (ArrayList) ht_vKeysPerComp.get(currNodeID);
			boolean needToStoreValidKeys=false;

			if (al_validKeys_PerNode == null) {
				needToStoreValidKeys = true;
				al_validKeys_PerNode = new ArrayList();
				printOut("DEBUG: Need to store valid keys list for "+currNodeID);
			}

			Integer valKeyIndex=null;
			ArrayList monitors=null;
			String keyChosen=null;

			en = altKeyGrpsTbl.keys();

			int numApplKeyGrps = 0;
			while (en.hasMoreElements()) {
				kwd = (String) en.nextElement();
				keyState = ((Integer) altKeyGrpsTbl.get(kwd)).intValue();
				monitors = (ArrayList) altKeysTbl.get(kwd);

				printOut("Processing key group "+kwd);
				if ((keyState == only_dispatcher && isServer) || (keyState == only_servers && !isServer)) {
					if (isServer) {
						printOut("No need to query any server node for group "+kwd);
					} else {
						printOut("No need to query dispatcher node for group "+kwd);
					}
					continue; // once for every monitor group is enough.
				}
				numApplKeyGrps++;

				int c = 0;
				if (needToStoreValidKeys) {

					// first pass for this node: find the first monitor of the group that answers
					c=0;
					// Tries the alternatives in list order and stops at the first one that answers
					// with neither sentinel.
					while (c < monitors.size()) {
						keyChosen = (String) monitors.get(c);
						val = getAttrVal(keyChosen, currNodeID);

						if (val.equals(INVALID_MONITOR_VALUE_STR)) {
							// invalid result. will continue to find a valid monitor from the list
							valKeyIndex = invalidMonitorsFlag;
						} else if (val.equals(NAMeasureStr)) {
							// NA measure. will continue to find a monitor with data
							valKeyIndex = NAMeasureFlag; 
						} else {
							// got a valid monitor value. 
							printOut("DEBUG : Got result "+val+" for monitor "+keyChosen+" for cluster node "+currNodeID);
							// For example, if the first "UsedMemory" alternative returns -9999.0
							// and the second returns "51200", index 1 is cached, and later polls
							// query only the second key.
							valKeyIndex = new Integer(c);
							break;
						}
						c++;
					} // while the hunt for a valid monitor is on
					// No alternative answered. valKeyIndex then keeps the outcome of the last
					// alternative (-2 or -1), and keyChosen names that last alternative in the
					// report line.
					if (c == monitors.size()) {
						printOut("No data could be found for key group "+kwd);
						missingKeysList.add(keyChosen+","+(String) assocTest.get(kwd));
						numKeysNotFound++;
					} 

					// zero valued monitors are reported separately
					val = val.trim();
					if (val.equals("0")) {
						zeroValKeysList.add(keyChosen+","+(String) assocTest.get(kwd));
					}

					// An entry is added even when no alternative answered, so the positions stay
					// aligned with the group enumeration.
					al_validKeys_PerNode.add(valKeyIndex);

				} else {
					// later passes: reuse the monitor chosen for this group earlier
					al_currentIndex++;

					// A negative cached index means this group is not queried again. Its value
					// becomes the matching sentinel and it counts as not found.
					valKeyIndex = (Integer) al_validKeys_PerNode.get(al_currentIndex);
					if (valKeyIndex.intValue() < 0) {
						// one of the invalid indices! nothing worthwhile was retrieved!
						if (valKeyIndex.intValue() == invalidMonitorsFlag.intValue()) {
							val = INVALID_MONITOR_VALUE_STR;
							printOut("DEBUG: key group "+kwd+" has no valid monitors");
						} else {
							val = NAMeasureStr;
							printOut("DEBUG: key group "+kwd+" has NA Measure monitors only");
						}
						numKeysNotFound++;
					} else {
					// the most likely usual scenario				
						keyChosen = (String) monitors.get(valKeyIndex.intValue());
						// Only the cached alternative is queried. If it now fails, its sentinel is
						// stored, but it is neither counted in numKeysNotFound nor added to the
						// missing list.
						printOut("DEBUG: Valid key for group "+kwd+" is "+keyChosen);
						val = getAttrVal(keyChosen, currNodeID);

						if (!val.equals(INVALID_MONITOR_VALUE_STR) && !val.equals(NAMeasureStr)) {
							printOut("DEBUG : Got result "+val+" for monitor "+keyChosen+" for cluster node "+currNodeID);
						}

					}
				}

				ht.put(kwd, val);
			}

			// The index list is saved only after the first pass for this node, together with the
			// time used by the daily cache expiry.
			if (needToStoreValidKeys) {
				ht_vKeysPerComp.put(currNodeID, al_validKeys_PerNode);
				ht_ValidKeysPerComp.put(thisComp, ht_vKeysPerComp);
				ht_lastValidKeyCheck.put(thisComp, new Long(System.currentTimeMillis()));
				printOut("DEBUG: size of ht_ValidKeysPerNode AL value for "+thisComp+" is "+al_validKeys_PerNode.size());
				printOut("DEBUG: Number of applicable key groups for (isServer = "+isServer+" ) type node "+currNodeID+" is "+numApplKeyGrps);
			}
		
			printOut("Number of keys with no data is "+numKeysNotFound);
			// The node is treated as unreachable only when every applicable key and group failed.
			// With 30 keys and 20 groups applicable, that takes all 50 to fail.
			if ((numKeysNotFound == numApplKeys + numApplKeyGrps)) {
				// every single key for this node has not been found
				ArrayList al_tmp = (ArrayList) ht_UnreachableNodes.get(thisComp);
				// The error is logged once per node and not again until the node answers and
				// leaves the list.
				if (al_tmp==null) {
					al_tmp = new ArrayList();
					al_tmp.add(currNodeID);
					ht_UnreachableNodes.put(thisComp,al_tmp);
					printOut("Node with ID "+currNodeID+" could not be reached. Could not query any key in it");
					logToErrorFile("ERROR",entity,thisComp+" : Node with ID "+currNodeID+" could not be reached. Could not query any key in it");
				} else if (!al_tmp.contains(currNodeID)) {
					printOut("Node with ID "+currNodeID+" could not be reached. Could not query any key in it");
					logToErrorFile("ERROR",entity,thisComp+" : Node with ID "+currNodeID+" could not be reached. Could not query any key in it");
					al_tmp.add(currNodeID);
				}
			} else {
				// at least something was found
				ArrayList al_tmp = (ArrayList) ht_UnreachableNodes.get(thisComp);
				// Any answered key takes the node off the unreachable list.
				if (al_tmp!=null) {
					al_tmp.remove(currNodeID);
					printOut("Node with ID "+currNodeID+" is now online.");
				}
			}
			


			// Server results go under the node ID in the per-component table that the constructor
			// created. The dispatcher's table is replaced as a whole.
			if (isServer) {
				Hashtable ht_tmp = (Hashtable) ht_ht_ht_Server.get(thisComp);
				ht_tmp.put(currNodeID, ht);
				printOut("Setting entry into ht_ht_ht_Server with ID"+currNodeID+
												" with hashtable of size = "+ht.size());
			} else {
				ht_ht_Dispatcher.put(thisComp, ht); // at most one dispatcher per component
				printOut("Setting entry into ht_ht_Dispatchers for component with hashtable of size = "+ht.size());
			}

	}

	/**
	 * Looks up the per-node monitor MBean for the key and scans its attributes. The first "Value"
	 * attribute, or the first completed pair, sets the result: SuccessfulTries 8 and TotalTries 10
	 * give "8#10" in either attribute order, and TotalTime/TotalNumber give "time#number".
	 */
	private String getAttrVal(String kwd, String currNodeID) {
		// returns the monitor's value, "a#b" for tries/time pairs, -9999.0 if the monitor cannot be found, -5.0 if it has no value
		boolean done = false;
		String attrName_Prev = null;
		String attrVal = "";

		String totalTries = null;
		String successfulTries = null;
	
		String totalTimeAj2=null;
		String totalNumberAj2=null;

		try {
			ObjectName objName2 = null;
			MBeanInfo beanInfo;
			try {
				objName2 = ObjectNameFactory.getNameForServerChildPerNode("SAP_MonitorPerNode", kwd, currNodeID, instanceName);
				beanInfo = mbsc.getMBeanInfo(objName2);
			} catch (Exception e2) {
				// most likely the monitor/key is not available on this node
				printOut("Exception "+e2.toString()+" while getting object name or mbean info from the object name for key "+kwd+" for cluster node "+currNodeID);
				// Any failure while building the object name or reading the MBean info counts as a
				// missing monitor.
				return INVALID_MONITOR_VALUE_STR;
			} 
				MBeanAttributeInfo[] ai2 = beanInfo.getAttributes();
				printOut("Monitor/key : "+kwd+". Number of MBeanAttributeInfos = "+ai2.length);
				done=false;

				for (int j2 = 0; j2 < ai2.length; j2++) {
					attrName_Prev = ai2[j2].getName();
					if (attrName_Prev.equalsIgnoreCase("Value")) {
						// The attribute object is turned into its toString form, and a successful
						// result is trimmed before it is returned.
						attrVal = mbsc.getAttribute(objName2, attrName_Prev).toString();
						done=true;
					} else if (attrName_Prev.equalsIgnoreCase(SUCCESS_TRIES) ||
										attrName_Prev.equalsIgnoreCase(TOTAL_TRIES)) {
					
						if (attrName_Prev.equalsIgnoreCase(SUCCESS_TRIES)) {
							successfulTries = mbsc.getAttribute(objName2, attrName_Prev).toString();
						} else if (attrName_Prev.equalsIgnoreCase(TOTAL_TRIES)) {
							totalTries = mbsc.getAttribute(objName2, attrName_Prev).toString();
						}
						// no else block under this 'if', because only those 2 could be an attribute name here!
						if (successfulTries!=null && totalTries!=null) {
							// Both halves are reset after joining, and done ends the attribute
							// scan.
							attrVal = successfulTries+"#"+totalTries;
							successfulTries = null;
							totalTries = null;
							done=true;
						}
				
					} else if (attrName_Prev.equalsIgnoreCase(TOTAL_TIME) ||
												attrName_Prev.equalsIgnoreCase(TOTAL_NUMBER)) {

						if (attrName_Prev.equalsIgnoreCase(TOTAL_TIME)) {
							totalTimeAj2 = mbsc.getAttribute(objName2, attrName_Prev).toString();
						} else if (attrName_Prev.equalsIgnoreCase(TOTAL_NUMBER)) {
							totalNumberAj2 = mbsc.getAttribute(objName2, attrName_Prev).toString();
						}

						if (totalTimeAj2!=null && totalNumberAj2!=null) {
							attrVal = totalTimeAj2+"#"+totalNumberAj2;
							totalTimeAj2=null;
							totalNumberAj2=null;
							done=true;
						}

					}
					if (done)
						break;
				}
				if (done) {
					attrVal = attrVal.trim();
					return attrVal;
				}
				// No "Value" attribute and no complete pair was found, so the monitor exists but
				// has no measure.
				printOut("Returning NA Measure value for monitor "+kwd);
				return NAMeasureStr;
				
			} catch (Exception e1) {
				// Failures after the info was read, such as getAttribute errors, are logged and
				// reported as -5.0 instead of -9999.0.
				logToErrorFile("ERROR", entity, "Exception getting mbeaninfo : "+e1.toString());
				e1.printStackTrace();
				return NAMeasureStr;
			}
	}

	/**
	 * resultType 0 returns the dispatcher and the servers, 1 only the dispatcher, 2 only the
	 * servers. Each list follows testKeysList, so keys ["UsedMemory", P4 RequestsCount] could give
	 * {"Dispatcher": ["1024", null], "srvA": ["2048", "17"]}, with null where a key was not stored
	 * for that node.
	 */
	protected Hashtable getMeasures(ArrayList testKeysList, int resultType) {
		// returns, per node (Dispatcher or server descriptor), the values of the requested keys in list order
		int c = 0;

		Hashtable ht2=null;
		Hashtable retHash = null;
		ArrayList finalList = null;

		// storeMeasures must have run for this component first, because it creates the lock object
		// fetched here. Synchronizing on a null reference throws NullPointerException.
		synchronized((String) ht_Sync.get(thisComp)) {

			printOut("Size of testKeysList for "+entity+" is "+testKeysList.size());
			retHash = new Hashtable();
	
			if (resultType == 0 || resultType == 1) {
				if (!isDispatcherNone()) {
					ht2 = (Hashtable) ht_ht_Dispatcher.get(thisComp);
					c = 0;

					finalList = new ArrayList();
					while (c < testKeysList.size()) {
						// When no dispatcher table exists yet, the list is filled with nulls, one
						// for each requested key.
						finalList.add(ht2 == null ? null : ht2.get((String) testKeysList.get(c)));
						c++;
					}
					retHash.put(DISPATCHER, finalList); // returning components
					printOut("getMeasures() returning dispatcher-type Measures for "+entity+" "+finalList);
				}
			}

			if (resultType == 0 || resultType == 2) {

				// Relies on the per-component server table put in place by the constructor.
				ht2 = (Hashtable) ht_ht_ht_Server.get(thisComp);

				Iterator itr = ht2.keySet().iterator();
				String srvID;
				String srvDescription;
				Hashtable htServer = (Hashtable) ht_ht_SrvDescriptors.get(thisComp); // globally static
				Object val;
				while (itr.hasNext()) {

					srvID = (String) itr.next();

					srvDescription = (String) htServer.get(srvID);

					// Results for a node ID that has no descriptor are cleared and removed through
					// the iterator, so they are not returned.
					if (srvDescription == null) {
						Hashtable ht_tmp = (Hashtable) ht2.get(srvID);
						ht_tmp.clear();
						itr.remove();
						printOut("Removed old server ID from ht_ht_server : "+srvID+" : "+srvDescription);
						continue;
					}

					c = 0;
					finalList = new ArrayList();
					Hashtable ht3 = (Hashtable) ht2.get(srvID);
					val = null;
					while (c < testKeysList.size()) {
						val = ht3.get((String) testKeysList.get(c));
						finalList.add(val);
						c++;
					}
					printOut("getMeasures() returning server-type Measures for "+entity+" cluster "+srvDescription+"("+srvID+") : "+finalList);
					// Servers are keyed by descriptor rather than node ID. An ID given without a
					// descriptor is its own descriptor.
					retHash.put(srvDescription, finalList);

				}

			}

		}

		return retHash;
	}

	/**
	 * Parses a value string into a double: null or empty gives -5, an unparsable string gives -5
	 * after a stack trace, and the sentinels parse to -9999.0 and -5.0. A combined "a#b" value
	 * does not parse and therefore gives -5.
	 */
	protected double getValue(String kwd) {
		double def = -5;
		double ret;
		if (kwd==null || kwd.length()<=0) {
			return def;
		}

		try {
			ret = Double.parseDouble(kwd);
		} catch (Exception e) {
			printOut("getValue() parse error");
			e.printStackTrace();
			ret = def;
		}
		return ret;
	}

	/**
	 * Only this instance's flag is set. The two-second sleep runs on the caller's thread, and an
	 * interruption is ignored.
	 */
	protected void forceRepoll() {
		// makes the next storeMeasures() poll all nodes regardless of data age

		forcedRepoll = true;
		try {
			Thread.currentThread().sleep(2000L);
		} catch (InterruptedException ie) {}
	}

	/**
	 * Prints the dispatcher table, which printMeasureTable accepts as null, and then each server
	 * table under its node ID.
	 */
	public void displayResults() {
		
		printOut("*****************************************");
			printMeasureTable((Hashtable) ht_ht_Dispatcher.get(thisComp),"dispatcher",(String) ht_DispatcherIDs.get(thisComp));
			Hashtable htServer = (Hashtable) ht_ht_ht_Server.get(thisComp);
			Enumeration en = htServer.keys();
			String key;
			while (en.hasMoreElements()) {
				key = (String) en.nextElement();
				printMeasureTable((Hashtable) htServer.get(key), "server", key);
			}
		printOut("*****************************************");

	}

	public void printMeasureTable(Hashtable tmp, String HeaderType, String HeaderName) {
		
		Object key;

		Enumeration en;
		String tmpStr;

		printOut("------ Result for "+HeaderType+" with ID "+HeaderName+"------");
		if (tmp != null) {

			en = tmp.keys();
			while (en.hasMoreElements()) {
				key = en.nextElement();
				// Values are cast to String, which matches what populateMeasures stores.
				tmpStr = (String) tmp.get(key);
				printOut("Key: "+key+" Value: "+tmpStr);
			}
		}
		printOut("====================================");
	}


	/**
	 * Runs one detection and poll with the command-line parameters and writes the two key reports
	 * to CSV files in the working directory. It exits with status 1 if a file cannot be opened.
	 */
	public static void main(String[] args) {

		SapWasKeysChecker test = new SapWasKeysChecker(args);
		// The password is decrypted only after construction, so connections made during
		// construction use the stored value as given.
		test.password = EgCrypt.decrypt(test.password);
		test.storeMeasures();

		PrintWriter outFile, zeroOutFile;
		try {
			outFile = new PrintWriter( new BufferedWriter( new FileWriter("MissingKeysInfo.csv")));
			zeroOutFile = new PrintWriter( new BufferedWriter( new FileWriter("DisabledKeysInfo.csv")));
		} catch (Exception e) { 
		// throws java.io.IOException & java.lang.SecurityException
			e.printStackTrace();
			System.exit(1);
			return;
		}

		int i;
		ArrayList al = test.missingKeysList;
		String s;
		// An empty list writes a single explanatory line, so the file is never left empty.
		if (al.size() == 0) {
			outFile.println("No missing keys found. All keys accounted for.");
		} else {
			i = 0;
			while (i < al.size()) {
				s = (String) al.get(i);
				outFile.println(s);
				i++;
			}
		}
	
		outFile.close(); // the flushing closer

		al = test.zeroValKeysList;
		if (al.size() == 0) {
			zeroOutFile.println("No disabled keys found. All keys accounted for.");
		} else {
			i = 0;
			while (i < al.size()) {
				s = (String) al.get(i);
				zeroOutFile.println(s);
				i++;
			}
		}

		zeroOutFile.close(); // the flushing closer

		return;

	}

	/**
	 * Each line has the form ">> component entity : [ time ] : message" and is printed on every
	 * call.
	 */
	protected void printOut(String str) {
		System.out.println(">> "+thisComp+" "+entity+" : [ "+mySDF.format(new Date())+" ] : "+str);
	}

	/**
	 * Replaces each String in the list with a Double in place. When allOrProc is true, any
	 * negative value becomes -5; when it is false, only -9999 does. For example, "-9999.0" becomes
	 * -5.0, while "-3" stays -3.0 unless allOrProc is set.
	 */
	protected void procList(ArrayList ary, boolean allOrProc) {
		int c=0;
		Double val;
		double rv;
		while (c<ary.size()) {
			rv = getValue((String) ary.get(c));

			if (rv < 0 && (allOrProc || rv == INVALID_MONITOR_DOUBLE_VALUE))
				rv = NADbl.doubleValue();
			// done normalizing the data

			val = new Double(rv);
			ary.set(c, val);

			c++;
		}
		return;
	}

	/**
	 * Normalizes each per-node list of a getMeasures result in place, with only the -9999 sentinel
	 * mapped to -5.
	 */
	protected void procHash(Hashtable tmp) {
		Enumeration en = tmp.keys();
		while (en.hasMoreElements()) {
			procList((ArrayList) tmp.get((String) en.nextElement()), false);
		}
	}

	public ArrayList returnDiffMeasures(ArrayList al, ArrayList al2) {
	// element-wise al2 - al; negative differences become -5

		return returnDiffMeasures(al, al2, null);
	}

	/**
	 * Both lists must hold Doubles, for example after procList, and be the same length. Old 100
	 * and new 130 give 30, while old 130 and new 100 give -5. Null lists, unequal sizes, or a
	 * non-Double element that causes a caught ClassCastException all return null.
	 */
	public ArrayList returnDiffMeasures(ArrayList al, ArrayList al2, ArrayList diffIndices) {
	// puts and returns the diff values in a new arraylist; indexes in diffIndices keep the new value undiffed

		try {
			ArrayList retList = new ArrayList();
			if ((al == null) || (al2 == null)) {
				logToErrorFile("ERROR", entity, "returnDiffMeasures() : at least 1 list is null");
				return null;
			} else if (al2.size() != al.size()) {
				logToErrorFile("ERROR", entity, "returnDiffMeasures() : Cannot diff lists of unequal sizes.");
				return null;
			}

			double val_final;
			double val_new;
			double val_old;
			
			int size = al2.size();
			int c = 0;
			if (diffIndices == null) {
				/* commence differencing of values */
				while (c < size) {

					val_new = ((Double) al2.get(c)).doubleValue();
					val_old = ((Double) al.get(c)).doubleValue();
					val_final = val_new - val_old;
					if (val_final < 0)
						val_final = NADbl.doubleValue();
	
					retList.add(new Double(val_final));
	
					c++;
				}
				/* concluding reading and differencing of values */  
			} else {
				while (c < size) {
	
					val_new = ((Double) al2.get(c)).doubleValue();
					val_old = ((Double) al.get(c)).doubleValue();
					// Positions listed as Integer values in diffIndices pass the new value through
					// unchanged, without subtracting.
					if (diffIndices.contains(new Integer(c))) {
						printOut("Skipping diff logic for index "+c);
						retList.add(new Double(val_new));
					} else {
						val_final = val_new - val_old;
						if (val_final < 0)
							val_final = NADbl.doubleValue();
		
						retList.add(new Double(val_final));
					}
	
					c++;
				}
			}

			return retList;

		} catch (Exception e) {
			logToErrorFile("ERROR", entity, "Error in returnDiffMeasures() : "+e.toString());
			e.printStackTrace();
			return null;
		}
	}

	
	public ArrayList tokenizeAndProcList(ArrayList al, char delim, boolean convToSec) {
	// splits each value at a single delimiter into two numbers; values without exactly one delimiter give two -5 entries
		Double NADbl = new Double(NAMeasureStr);
		// The output has two entries per input. A null entry, or one with no delimiter or more
		// than one, gives two -5.0 values; this local NADbl shadows the static one with the same
		// value.
		ArrayList al2 = new ArrayList();

		int c=0;
		String kwd;
		int idxDelim;
		String leftTok;
		String RightTok;
		double dbl1;
		double dbl2;
		while (c < al.size()) {
			kwd = (String) al.get(c);
			if (kwd == null) {
				al2.add(NADbl);
				al2.add(NADbl);
			} else {
				idxDelim = kwd.indexOf(delim);
				if (idxDelim == -1 || idxDelim != kwd.lastIndexOf(delim)) {
					al2.add(NADbl);
					al2.add(NADbl);
				} else {
					leftTok = kwd.substring(0, idxDelim);
					RightTok = kwd.substring(idxDelim+1);

					dbl1 = getValue(leftTok);
					al2.add(new Double(dbl1));

					dbl2 = getValue(RightTok);
					// Only the right-hand number is divided. With '#' and convToSec, "45000#3"
					// gives 45000.0 and 0.003.
					if (convToSec)
						dbl2 = dbl2/SECS;
					al2.add(new Double(dbl2));
				}
			}

			c++;
		}

		return al2;
	}

	/**
	 * Runs two sweeps over all components. A component whose last poll is more than two days old
	 * loses all of its poll data, and a valid-key cache older than one day is dropped, so the next
	 * poll searches each group again.
	 */
	private void removeStaleData() {

		Enumeration en = ht_LastTime.keys();
		long now = System.currentTimeMillis();
		long then;
		String tmp=null;
		Long l = null;

		while (en.hasMoreElements()) {
				tmp = (String) en.nextElement();
				l = (Long) ht_LastTime.get(tmp);
				if (l == null) {
					continue;
				}
				then = l.longValue();
				// For example, a component last polled 50 hours ago exceeds the 48-hour limit. Its
				// next poll then starts with lastTime 0 and a new lock object.
				if ( (now-then) > maxMillis) {
					removeCompData(tmp);
				}
		}

		en = ht_lastValidKeyCheck.keys();
		then = 0;
		tmp = null;
		l = null;
		while (en.hasMoreElements()) {
				tmp = (String) en.nextElement();
				l = (Long) ht_lastValidKeyCheck.get(tmp);
				if (l == null) {
					continue;
				}
				then = l.longValue();
				// Only the cached index lists are removed. The timestamp entry stays in place and
				// is replaced when a new list is stored.
				if ( (now-then) > oneDayMillis) {
					ht_ValidKeysPerComp.remove(tmp);
					printOut("Removed valid keys cache from test for "+tmp);
				}
		}


	}

  	/**
  	 * Removes a component's results, dispatcher ID, lock and last-poll time, and clears the
  	 * removed result tables so any other holder of them sees them empty. Server descriptors,
  	 * cached key indexes and the unreachable-node list are kept.
  	 */
  	private void removeCompData(String compID) {
		Hashtable ht = (Hashtable) ht_ht_Dispatcher.remove(compID);
		if (ht != null) {
			ht.clear();
			printOut("Removed data for dispatcher for component "+compID);
		}

		ht = (Hashtable) ht_ht_ht_Server.remove(compID);
		if (ht != null) {
			ht.clear();
			printOut("Removed data for Servers for component "+compID);
		}

		// Each removal is reported only when an entry was present.
		if (ht_DispatcherIDs.remove(compID) != null) {
			printOut("Removed dispatcher ID from list for component "+compID);
		}
		if (ht_Sync.remove(compID) != null) {
			printOut("Removed Sync Object from list for component "+compID);
		}
		if (ht_LastTime.remove(compID) != null) {
			printOut("Removed lastTime obj from list for component "+compID);
		}
		
	}

}
