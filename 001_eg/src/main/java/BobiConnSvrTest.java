import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *  Connection Server Status Test.
 *  Input: nodeName
 *  Output: ConnServerHealthState, ConnServerRunningState,
 *          ConnServerEnabledState, ConnServerBusyThreads
 */
public class BobiConnSvrTest extends BobiBase {
	/**
	 * Must equal the number of values added to measureList for each server; PID is fetched but
	 * never reported as a measure.
	 */
	private static final int CONNECTION_SERVER_MEASURE_COUNT = 4;

	private static final String SERVER_TYPE = "connectionserver";
	
  	//DD strings per server, read by BobiConnSvrTest_DD
  	public Hashtable connServerHealthStHT = new Hashtable();
  	
  //  Attribute names
  	private static final String HEALTH_STATE = "Health State";
  	private static final String SERVER_RUNNING_STATE = "Server Running State";
  	private static final String SERVER_ENABLED_STATE = "Server Enabled State";
  	private static final String BUSY_SERVER_THREADS = "Busy Server Threads";
  	private static final String PID = "PID";
  	
	/**
	 * Attribute names requested from getAttrs; PID is included only so the DD string can be built.
	 */
	private static final ArrayList attrArrayList = new ArrayList();

  	static{
  		attrArrayList.add(HEALTH_STATE);
  		attrArrayList.add(SERVER_RUNNING_STATE);
  		attrArrayList.add(SERVER_ENABLED_STATE);
  		attrArrayList.add(BUSY_SERVER_THREADS);
  		attrArrayList.add(PID);
  	}

  	/**
  	 * Marked as a dynamic info test so BobiConnSvrTest_DD can attach per-server DD strings to the
  	 * upload.
  	 */
  	public BobiConnSvrTest(String[] argv) {
  		super(argv);
  		setMeasureCount(CONNECTION_SERVER_MEASURE_COUNT);
  		isDynamicInfoTest = true;
  	}
  	
	/*
	 * Collects the measures; in a debug run they are only printed,
	 * not added to the framework.
	 */
  	public void debugComputeMeasures(Hashtable arg0, boolean debug) {
  		Hashtable attrHashtable = null;
  		//ArrayList to hold measures for each service
  		ArrayList measureList = null;
  		String ddString = null;

  		printOut("Node name :" + nodeName);

  		//PQ to get all SI for the node
  		final String query = "Servers:name=" + nodeName + "*,type=" + SERVER_TYPE;
  		printOut("Query Filter :" + query);
  		attrHashtable = getAttrs(query, attrArrayList);
  		// An empty result logs a warning and adds no measures for any server on this run.
  		if(attrHashtable == null || attrHashtable.size() == 0 || attrHashtable.isEmpty()) {
  			String errMessage = "Attributes data hashtable value is null";
  			logToErrorFile("WARNING",reportingName+":"+entity,errMessage);
  			return;
  		}
  		
  		Enumeration attrHashtableKeys = attrHashtable.keys();
  		// -5 is the value reported when an attribute is missing or cannot be read.
  		double healthState = -5, runningState = -5, enabledState =- 5, busyThreads = -5, pid = -5;
  		while(attrHashtableKeys.hasMoreElements()) {
  			// Reset per server so a DD string from the previous server is never reused for this
  			// one.
  			ddString = null;
  			//initailaling them with default -5 in case of some exception measure should be flagged as -5
  			healthState = -5;
  			runningState = -5;
  			enabledState =- 5;
  			busyThreads = -5;
  			measureList = new ArrayList();
  			Hashtable tempDataHash =null;
  			String serverName = (String)attrHashtableKeys.nextElement();
  			printOut("Info :"+serverName);
  			tempDataHash = (Hashtable)attrHashtable.get(serverName);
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
	    		// health state value is below DOWN (2): get PID value from data hashtable
	    		pid = getHashtableData(tempDataHash,PID);
	    		// "-" stands in for a negative PID, so the DD string is never empty while health
	    		// is below 2.
	    		String tempPID = "-";
	    		if(pid < 0) {
	    			ddString = tempPID;
	    		} else {
	    			tempPID = "" + pid;
	    			ddString = tempPID;
	    		}
  			}
  			// add data hashtable dataarraylist to ht for uplaoding the string to boe.
  			if(ddString != null && ddString.trim().length() > 0){
  				ArrayList ddStringList = new ArrayList();
  				ddStringList.add(ddString);
  				// Keyed by server name, which is what BobiConnSvrTest_DD looks up after stripping
  				// the leading "+" from the entity.
  				connServerHealthStHT.put(serverName,ddStringList);
  				printOut("Info  :"+serverName+"  ,DD ArrayList  :"+ddStringList);
  			}
  			
  			//add measures for the SI to the framework
  			if(!debug)
  				addNewMeasure(serverName,measureList);
  			// In a debug run the measures are only printed, never added to the framework.
  			printOut("Info  :"+serverName+"  ,Measure ArrayList  :"+measureList);
  		}
  	}
  	
  	/**
  	 * take care of memory
  	 */
  	public void freeTest() {
  		// Replaced rather than cleared, so the DD class keeps the table it already fetched.
  		connServerHealthStHT = new Hashtable();
  	}


  	public void computeMeasures(Hashtable arg0) {
  		debugComputeMeasures(arg0, false);
  	}
  	
  	/**
  	 * Runs one debug pass that prints the measures without adding them.
  	 */
  	public static void main(String[] args) {
  		final Hashtable arg = new Hashtable();
  		new BobiConnSvrTest(args).debugComputeMeasures(arg, true);
  	}
}
