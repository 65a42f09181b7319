import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *  Dashboards Cache Server Status Test.
 *  Input: nodeName
 *  Output: ServerHealthState, ServerRunningState,
 *          ServerEnabledState, ServerBusyThreads
 */
public class BobiDCSvrStTest extends BobiBase{
  	/**
  	 * Must equal the four values added to measureList; PID and the dll name feed only the DD
  	 * string.
  	 */
  	private static final int DASHBOARDS_CACHE_SERVER_STATUS_MEASURE_COUNT = 4;
  	private static final String SERVER_TYPE = "xccache";
  	public Hashtable dcacheServerHealthStHT = new Hashtable();  	
  	private static final String HEALTH_STATE = "Health State";
  	private static final String SERVER_RUNNING_STATE = "Server Running State";
  	private static final String SERVER_ENABLED_STATE = "Server Enabled State";
  	private static final String BUSY_SERVER_THREADS = "Busy Server Threads";
  	private static final String PID = "PID";
  	private static final String OBJECT_DLL_NAME = "Object Dll Name";
  	
  	/**
  	 * An empty string means the separator has not been loaded yet.
  	 */
  	private static String fieldSep = new String("");
  	/**
  	 * Shared lock object that makes the one-time separator load happen under mutual exclusion.
  	 */
  	private static String sync0 = new String ("x");
	private static final ArrayList attrArrayList = new ArrayList();

	static
	{
  		attrArrayList.add(HEALTH_STATE);
  		attrArrayList.add(SERVER_RUNNING_STATE);
  		attrArrayList.add(SERVER_ENABLED_STATE);
  		attrArrayList.add(BUSY_SERVER_THREADS);
  		attrArrayList.add(PID);
  		attrArrayList.add(OBJECT_DLL_NAME);
  	}

  	public BobiDCSvrStTest(String[] argv) {
  		super(argv);
  		setMeasureCount(DASHBOARDS_CACHE_SERVER_STATUS_MEASURE_COUNT);
  		// the DD field separator is read once from the agent configuration
  		if (fieldSep.length () == 0) {
  			// The check is repeated inside the lock so that only one instance reads the
  			// configuration.
  			synchronized (sync0) {
  				if (fieldSep.length () == 0) {
  					EgTesterInfo conf = new EgTesterInfo("agent");
  					fieldSep = conf.getDDSeparator1 ();
  				}
  			}
  		}

  	}
  	
	public void debugComputeMeasures(Hashtable arg0, boolean debug) {
  		Hashtable dataHash = null;
  		//ArrayList to hold measures for each service
  		ArrayList measureList = null;

  		printOut("Node name :" + nodeName);

  		//PQ to get all SI for the node
  		final String query = "Servers:name=" + nodeName + "*,type=" + SERVER_TYPE;

  		printOut("Query Filter :" + query);

  		dataHash = getAttrs(query, attrArrayList);
  		if(dataHash == null || dataHash.size() == 0 || dataHash.isEmpty()) {
  			String errMessage = "Attributes data hashtable value is null";
  			logToErrorFile("WARNING",reportingName+":"+entity,errMessage);
  			return;
  		}
  		
  		Enumeration dataHashKeys = dataHash.keys();
  		double healthState = -5, runningState = -5, enabledState =- 5, busyThreads = -5, pid = -5;
  		// dllname is declared outside the loop but is reassigned before each use.
  		String dllname=null,ddString = null;
  		while(dataHashKeys.hasMoreElements()) {
  			//initailaling them with default -5 in case of some exception measure should be flagged as -5
  			healthState = -5;
  			runningState = -5;
  			enabledState =- 5;
  			busyThreads = -5;
  			// Reset per server so a DD string from the previous server is never reused for this
  			// one.
  			ddString = null;
  			measureList = new ArrayList();
  			Hashtable tempDataHash =null;
  			String serverName = (String)dataHashKeys.nextElement();
  			printOut("Info :"+serverName);
  			tempDataHash = (Hashtable)dataHash.get(serverName);

  			healthState = getHashtableData(tempDataHash,HEALTH_STATE);

  			runningState = getHashtableData(tempDataHash,SERVER_RUNNING_STATE);
  			// The raw running-state value is mapped through getServerRunningState before it is
  			// reported.
  			runningState = getServerRunningState(runningState);

  			enabledState = getHashtableData(tempDataHash,SERVER_ENABLED_STATE);
  			busyThreads = getHashtableData(tempDataHash,BUSY_SERVER_THREADS);

  			// new mesures are added to measure list
  			measureList.add(new Double(healthState));
  			measureList.add(new Double(runningState));
  			measureList.add(new Double(enabledState));
  			measureList.add(new Double(busyThreads));
  			
  			/*  code for the desired DD string:
  			 * only built while the health state is below DOWN (2)
  			 */
  			if(healthState < 2) {
	    		// health state value is below DOWN (2): get PID and dll name from data hashtable
  				pid = getHashtableData(tempDataHash,PID);
  				dllname = getHashtableDataForDD(tempDataHash,OBJECT_DLL_NAME);
	    		String tempPID = "-";
	    		// A negative PID leaves the "-" placeholder in place.
	    		if(pid < 0 ) {
	    			tempPID = tempPID;
	    		} else {
	    			tempPID = "" + pid;
	    	
	    		}
	    		// DD string is the PID and the dll name joined by the field separator
	    		ddString = tempPID + fieldSep + dllname;
  			}
  			// add data hashtable dataarraylist to ht for uplaoding the string to boe.
  			if(ddString != null && ddString.trim().length() > 0){
  				ArrayList ddStringList = new ArrayList();
  				ddStringList.add(ddString);
  				// Keyed by server name, which is what BobiDCSvrStTest_DD looks up after stripping
  				// the leading "+".
  				dcacheServerHealthStHT.put(serverName,ddStringList);
  				printOut("Info  :"+serverName+"  ,DD ArrayList  :"+ddStringList);
  			}
  			//add measures for the SI to the framework
  			if(!debug) {
  				addNewMeasure(serverName,measureList);
  				}
  			printOut("Info  :"+serverName+"  ,Measure ArrayList  :"+measureList);
  		}
  	}

  	/**
  	 * take care of memory
  	 */
  	public void freeTest(){
  		// Replaced rather than cleared, so the DD class keeps the table it already fetched.
  		dcacheServerHealthStHT = new Hashtable();
  	}
  	
	public void computeMeasures(Hashtable arg0) {
		debugComputeMeasures(arg0, false);
	
	}
	
	public static void main(String[] args) {
		final Hashtable arg = new Hashtable();
		BobiDCSvrStTest dcs = new BobiDCSvrStTest(args);
		dcs.debugComputeMeasures(arg, true);
		
	}
}
