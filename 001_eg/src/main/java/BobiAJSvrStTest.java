/*
 * Reports four status measures for each job server instance matching the node name: health state,
 * running state as converted by getServerRunningState, enabled state and busy thread count. For
 * instances whose health state is below 2 it also reads the PID and stores it as text in
 * aJobServerHealthStHT, keyed by instance. BobiAJSvrStTest_DD reads that table to attach the PID
 * as detail lines, and freeTest starts it afresh.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class BobiAJSvrStTest extends BobiBase {
	private static final int ADAPTIVE_JOB_SERVER_STATUS_MEASURE_COUNT = 4;
	private static final String SERVER_TYPE = "jobserver";

	/**
	 * Maps an instance name to a one-item list holding the PID text; entries build up across calls
	 * until freeTest replaces the table.
	 */
	public Hashtable aJobServerHealthStHT = new Hashtable();

	// Attributes
	private static final String HEALTH_STATE = "Health State";
	private static final String SERVER_RUNNING_STATE = "Server Running State";
	private static final String SERVER_ENABLED_STATE = "Server Enabled State";
	private static final String BUSY_SERVER_THREADS = "Busy Server Threads";
	private static final String PID = "PID";

	/**
	 * Five attributes are fetched, but only the first four become measures; PID goes only into the
	 * detail table.
	 */
	private static final ArrayList attrArrayList = new ArrayList();
	static {
		attrArrayList.add(HEALTH_STATE);
		attrArrayList.add(SERVER_RUNNING_STATE);
		attrArrayList.add(SERVER_ENABLED_STATE);
		attrArrayList.add(BUSY_SERVER_THREADS);
		attrArrayList.add(PID);
	}

	public BobiAJSvrStTest(String[] args) {
		super(args);
		setMeasureCount(ADAPTIVE_JOB_SERVER_STATUS_MEASURE_COUNT);
	}

	public void debugComputeMeasures(Hashtable hashtable, boolean test) {
		Hashtable attrMap = null;
		printOut("Node name :" + nodeName);
		String queryFilter = "Servers:name=" + nodeName + "*" + ",type="
				+ SERVER_TYPE;
		printOut("Query Filter :" + queryFilter);
		attrMap = getAttrs(queryFilter, attrArrayList);
		if (attrMap == null || attrMap.size() == 0  || attrMap.isEmpty()) {
			super.logToErrorFile("WARNING", reportingName + ":" + entity,
					"Attributes data hashtable value is null");
		} else {

			Enumeration keys = attrMap.keys();
			while (keys.hasMoreElements()) {
				String mInfo = (String) keys.nextElement();
				Hashtable map = (Hashtable) attrMap.get(mInfo);
				double healthState = -5d;
				double serverRunningState = -5d;
				double serverEnabledState = -5d;
				double busyServerThreads = -5d;
				double pid = -5d;
				String pidStr = null;
				ArrayList alist = new ArrayList();
				printOut("Info :" + mInfo);
				healthState = getHashtableData(map, HEALTH_STATE);

				// The raw running state is converted before it is reported, and the raw value
				// itself is not kept.
				double srs = getHashtableData(map, SERVER_RUNNING_STATE);
				serverRunningState = getServerRunningState(srs);

				serverEnabledState = getHashtableData(map, SERVER_ENABLED_STATE);
				busyServerThreads = getHashtableData(map, BUSY_SERVER_THREADS);
				alist.add(new Double(healthState));
				alist.add(new Double(serverRunningState));
				alist.add(new Double(serverEnabledState));
				alist.add(new Double(busyServerThreads));

				// data driven approach from here on.
				if (healthState < 2d)
				{
					// The PID is read only when the health state value is below 2; other instances
					// get no new detail entry on this call.
					pid = getHashtableData(map, PID);
					// A negative PID becomes "-"; otherwise the double is turned into text, so a
					// PID of 4321 gives "4321.0".
					if (pid < 0d) {
						pidStr = "-";
					} else {
						pidStr = "" + pid;
					}
				}

				// pidStr is null only when the PID branch was skipped, since both values set above
				// are non-empty.
				if (pidStr != null && pidStr.trim().length() > 0) // there is
																	// data for
																	// the DD test
				{
					ArrayList ddArrayList = new ArrayList();
					ddArrayList.add(pidStr);
					aJobServerHealthStHT.put(mInfo, ddArrayList);
					printOut("Info  :" + mInfo + "  ,DD ArrayList  :"
							+ ddArrayList);
				}

				if (!test) {
					addNewMeasure(mInfo, alist); // sets measure for instance
				}

				printOut("Info  :" + mInfo + "  ,Measure ArrayList  :" + alist);
			}
		}
	}

	public void freeTest() {
		aJobServerHealthStHT = new Hashtable();
	}

	public void computeMeasures(Hashtable hashtable) {
		debugComputeMeasures(hashtable, false);
	}

	public static void main(String[] args) {
		BobiAJSvrStTest bobiAJSvrStTest1 = new BobiAJSvrStTest(args);
		bobiAJSvrStTest1.debugComputeMeasures(new Hashtable(), true);

	}
}
