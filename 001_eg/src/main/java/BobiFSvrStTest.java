/*
 * Reports four status measures for each file repository server. The servers are found with the
 * same node-name prefix and fileserver type query through getAttrs. Each server gets health state,
 * running state (passed through getServerRunningState), enabled state and busy threads. When
 * health is below 2, the server's PID is stored as text in fileRepositoryServerHealthStHT under
 * the server key. BobiFSvrStTest_DD reads that map to add diagnosis lines. freeTest replaces the
 * map.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class <code>BobiFSvrStTest</code> populates the file repository server
 * status measures.
 */
public class BobiFSvrStTest extends BobiBase {

	/**
	 * Four values are added per key. The PID goes only to the diagnosis map, not the measures.
	 */
	private static final int FILE_REPOSITORY_SERVER_STATUS_MEASURE_COUNT = 4;

	private static final String SERVER_TYPE = "fileserver";

	/**
	 * Public, because BobiFSvrStTest_DD reads this map straight from the test object. The keys are
	 * the server keys from getAttrs.
	 */
	public Hashtable fileRepositoryServerHealthStHT = new Hashtable();

	private static final String HEALTH_STATE = "Health State";
	private static final String SERVER_RUNNING_STATE = "Server Running State";
	private static final String SERVER_ENABLED_STATE = "Server Enabled State";
	private static final String BUSY_SERVER_THREADS = "Busy Server Threads";
	private static final String PID = "PID";

	private static final ArrayList attrArrayList = new ArrayList();

	static {
		// arraylist for attributes
		attrArrayList.add(HEALTH_STATE);
		attrArrayList.add(SERVER_RUNNING_STATE);
		attrArrayList.add(SERVER_ENABLED_STATE);
		attrArrayList.add(BUSY_SERVER_THREADS);
		attrArrayList.add(PID);
	}

	public BobiFSvrStTest(final String[] args) {
		super(args);
		setMeasureCount(FILE_REPOSITORY_SERVER_STATUS_MEASURE_COUNT);
	}

	public void debugComputeMeasures(final Hashtable measureTbl,
			final boolean isDebug) {

		Hashtable dataTable = null;

		printOut("Node name :" + nodeName);
		final String filterStr = "Servers:" + "name=" + nodeName+"*" + "," + "type="
				+ SERVER_TYPE;
		printOut("Query Filter :" + filterStr);
		dataTable = getAttrs(filterStr, attrArrayList);

		if (dataTable != null) {
			if ( (dataTable.size() != 0) || (!dataTable.isEmpty()) ) {

				final Enumeration keys = dataTable.keys();
				while (keys.hasMoreElements()) {
					final String key = (String) keys.nextElement();
					final Hashtable attrTlb = (Hashtable) dataTable.get(key);

					double healthState = -5;
					double serverRuningState = -5;
					double serverEnabledState = -5;
					double busyThreads = -5;
					double pid = -5;

					final ArrayList measureArrayList = new ArrayList();

					printOut("Info :" + key);

					healthState = getHashtableData(attrTlb, HEALTH_STATE);
					serverRuningState = getHashtableData(attrTlb,
							SERVER_RUNNING_STATE);

					// The raw attribute is replaced by the inherited conversion before it is
					// reported.
					serverRuningState = getServerRunningState(serverRuningState);

					serverEnabledState = getHashtableData(attrTlb,
							SERVER_ENABLED_STATE);
					busyThreads = getHashtableData(attrTlb, BUSY_SERVER_THREADS);

					measureArrayList.add(new Double(healthState));
					measureArrayList.add(new Double(serverRuningState));
					measureArrayList.add(new Double(serverEnabledState));
					measureArrayList.add(new Double(busyThreads));

					// if health state is below 2, then add PID to DD arraylist
					String tempKey = null;

					// Only servers with health below 2 get a diagnosis entry. For example, pid
					// 4120 is stored as "4120.0", because a double is joined to a string, and a
					// negative pid gives "-".
					if (healthState < 2) {

						pid = getHashtableData(attrTlb, PID);
						String tempPID = "-";

						if (pid < 0) {
							tempPID = "-";
						} else {
							tempPID = "" + pid;
						}
						tempKey = tempPID;
					}

					// Entries are only added or overwritten here, so an entry from an earlier run
					// stays until freeTest replaces the map.
					if ((tempKey != null) && (tempKey.trim().length() > 0)) {
						final ArrayList dataAL = new ArrayList();
						dataAL.add(tempKey);
						fileRepositoryServerHealthStHT.put(key, dataAL);
						printOut("Info  :" + key + "  ,DD ArrayList  :"
								+ dataAL);
					}

					if (!isDebug) {
						addNewMeasure(key, measureArrayList);
					}
					printOut("Info  :" + key + "  ,Measure ArrayList  :"
							+ measureArrayList);
				}
			} else {
				logToErrorFile("WARNING", reportingName + ":" + entity,
						"Attributes data hashtable value is null");
			}

		} else {
			logToErrorFile("WARNING", reportingName + ":" + entity,
					"Attributes data hashtable value is null");
		}
	}

	/**
	 * Frees resources used for datadef.
	 */
	public void freeTest() {
		// Replaces the map with a new empty one rather than clearing it, so a reader holding the
		// old reference keeps its data.
		fileRepositoryServerHealthStHT = new Hashtable();
	}

	/**
	 * computes the measures.
	 * 
	 */
	public void computeMeasures(final Hashtable measureTbl) {
		final boolean isDebug = false;
		debugComputeMeasures(measureTbl, isDebug);
	}

	/**
	 * for testing only
	 * 
	 */
	public static void main(final String[] args) {
		new BobiFSvrStTest(args).debugComputeMeasures(new Hashtable(), true);
	}
}
