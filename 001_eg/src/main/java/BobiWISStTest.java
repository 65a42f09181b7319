/*
 * Polls the status attributes of each server whose name starts with the node name and emits one
 * four-value row per server: health state, mapped running state, enabled state and busy threads.
 * For servers whose health state is below 2, it also stores the process id as a single
 * detailed-diagnosis line in wIServerHealthStHT, keyed by server name, where BobiWISStTest_DD
 * reads it back. freeTest swaps that table for an empty one.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class BobiWISStTest extends BobiBase {
	
    /**
     * Server name to list of diagnosis lines; in this class entries are only added or overwritten
     * until freeTest replaces the table.
     */
    public Hashtable wIServerHealthStHT = new Hashtable();
	
	public BobiWISStTest (String args[]) {
		super(args);
		setMeasureCount(WEB_INTELLIGENCE_SERVER_STATUS_MEASURE_COUNT);
	}
	
	public void debugComputeMeasures(Hashtable attrData, boolean isTest){
		Object obj = null;
		
		String status = null;
		
		printOut("Node name :" + nodeName);

		String qryFilter = "Servers:name=" + nodeName + "*,type=" + SERVER_TYPE;
		printOut("Query Filter :" + qryFilter);
		// The query result replaces the argument; a null or empty result ends the poll with a
		// warning.
		attrData = getAttrs(qryFilter, attrArrayList);

		if (attrData == null || attrData.size() == 0 || attrData.isEmpty()) {
			logToErrorFile("WARNING", reportingName + ":" + entity,
					"Attributes data hashtable value is null");
			return;
		}

		String name = null;
		Hashtable attrTbl = null;
		Enumeration attrKeys = attrData.keys();

		double healthState = -5;
		String healthStateInfo = "";
		double serverRunningState = -5;
		double serverRunningStateDD = -1;
		double serverEnabledState = -5;
		double busyServerThreads = -5;
		double pid = -5;		
		String PID_DD = "-";
		
		while (attrKeys.hasMoreElements()) {
			String conditionStr = null;
			name = (String) attrKeys.nextElement();
			printOut("Info :"+name);
			attrTbl = (Hashtable) attrData.get(name);
			ArrayList measureList = new ArrayList();
			healthState = getHashtableData(attrTbl, HEALTH_STATE);
			serverRunningState = getHashtableData(attrTbl, SERVER_RUNNING_STATE);
			// The raw running state is only used as input to getServerRunningState; the row
			// carries the mapped value.
			serverRunningStateDD = getServerRunningState(serverRunningState);
			serverEnabledState = getHashtableData(attrTbl, SERVER_ENABLED_STATE);
			busyServerThreads = getHashtableData(attrTbl, BUSY_SERVER_THREADS);	
			
		measureList.add(new Double(healthState));
		measureList.add(new Double(serverRunningStateDD));
		measureList.add(new Double(serverEnabledState));
		measureList.add(new Double(busyServerThreads));

		// The PID is only reported for servers whose health state is below 2
		if (healthState < 2) {
			// The PID arrives as a double, so a value of 4312 is stored as the text 4312.0.
			pid = getHashtableData(attrTbl, PID);
			PID_DD = "-";
		    if(pid < 0){
		    	PID_DD = "-";
		    }else{
		    	PID_DD = pid+ "";
		    }
		    conditionStr = PID_DD;
		}
		
		// conditionStr stays null when the health state is 2 or more, so such a server gets no new
		// diagnosis entry, and any older entry under its name stays in the table.
		if (conditionStr != null && conditionStr.trim().length() > 0) {
			ArrayList ddList = new ArrayList();

			ddList.add(conditionStr);
			wIServerHealthStHT.put(name, ddList);
				printOut("Info  :"+name + "  ,DD ArrayList  :"+ ddList);
			}
			// Test runs only print the row.
			if (!isTest) {
				addNewMeasure(name, measureList);
			}

			printOut("Info  :"+name + "  ,Measure ArrayList  :"+ measureList);

			healthState = -5;
			serverRunningStateDD = -1;
			serverEnabledState = -5;
			PID_DD = "-";
		}
	}

	public void freeTest() {
		// Installs a new empty table instead of clearing the old one, so a reference already held
		// elsewhere still sees the old entries.
		wIServerHealthStHT = new Hashtable();
	}

	public void computeMeasures(Hashtable params){
		debugComputeMeasures(params, false);
	}
	

	public static void main(String args[]) {
		BobiWISStTest test = new BobiWISStTest(args);
		test.debugComputeMeasures(new Hashtable(), true);
	}
	
	private static final int WEB_INTELLIGENCE_SERVER_STATUS_MEASURE_COUNT = 4;
	private static final String SERVER_TYPE = "webiserver";

	private static final String HEALTH_STATE = "Health State";

	private static final String SERVER_RUNNING_STATE = "Server Running State";

	private static final String SERVER_ENABLED_STATE = "Server Enabled State";

	private static final String BUSY_SERVER_THREADS = "Busy Server Threads";

	private static final String PID = "PID";

	private static final ArrayList attrArrayList = new ArrayList();			
	static {
		attrArrayList.add(HEALTH_STATE);
		attrArrayList.add(SERVER_RUNNING_STATE);
		attrArrayList.add(SERVER_ENABLED_STATE);
		attrArrayList.add(BUSY_SERVER_THREADS);
		attrArrayList.add(PID);
	}

}
