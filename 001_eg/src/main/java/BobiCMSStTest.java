import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This Analytic Test represents <code>Central Management Server Status</code>
 * mbeaninfo's.
 */

public class BobiCMSStTest extends BobiBase {

	/** Number of Measures for Central Management Server Status Test. */

	private static final int CENTRAL_MANAGEMENT_SERVER_STATUS_MEASURE_COUNT = 4;

	/** Server type as Central Management Server. */

	private static final String SERVER_TYPE = "cms";

	/** Used for DD Measure lookup. */

	public Hashtable cmsHealthStHT = new Hashtable();

	/** The attribute names queried from the server. */

	private static final String HEALTH_STATE = "Health State";

	private static final String SERVER_RUNNING_STATE = "Server Running State";

	private static final String SERVER_ENABLED_STATE = "Server Enabled State";

	private static final String BUSY_SERVER_THREADS = "Busy Server Threads";

	private static final String RESOURCE_VERSION = "Resource Version";

	/**
	 * PID and resource version are not measures; they go into the DD line only.
	 */
	private static final String PID = "PID";

	/**
	 * A Field seperator used as delimiter in DD while concatenating DD fields
	 * values.
	 */

	private static String fieldSep = new String("");

	/** For the purpose of synchronization. */

	private static String syncLock = new String("x");

	/**
	 * ArrayList for storing all the field names
	 */

	private static final ArrayList attrArrayList = new ArrayList();

	static {

		attrArrayList.add(BobiCMSStTest.HEALTH_STATE);
		attrArrayList.add(BobiCMSStTest.SERVER_RUNNING_STATE);
		attrArrayList.add(BobiCMSStTest.SERVER_ENABLED_STATE);
		attrArrayList.add(BobiCMSStTest.BUSY_SERVER_THREADS);
		attrArrayList.add(BobiCMSStTest.RESOURCE_VERSION);
		attrArrayList.add(BobiCMSStTest.PID);

	}

	/**
	 * Constructor, initializes the Measure Count for BobiCMSStTest.
	 * 
	 * @param args
	 *            String[]
	 */

	public BobiCMSStTest(String[] args) {

		super(args);

		// Must equal the four Doubles added per info below.
		setMeasureCount(BobiCMSStTest.CENTRAL_MANAGEMENT_SERVER_STATUS_MEASURE_COUNT);

		// Same double-checked, one-time fetch of the shared separator as in the audit test.
		if (BobiCMSStTest.fieldSep.length() == 0) {

			synchronized (syncLock) {

				if (BobiCMSStTest.fieldSep.length() == 0) {

					BobiCMSStTest.fieldSep = (new EgTesterInfo("agent"))
							.getDDSeparator1();
				}
			}
		}
	}

	/**
	 * To compute the Measures Values and have debug on and off functionality.
	 * 
	 * @param hashtable
	 *            Hashtable
	 * @param debugMode
	 *            boolean
	 */

	public void debugComputeMeasures(Hashtable hashtable, boolean debugMode) {

		Hashtable attributesHT = null;// hashtable for holding attribute names
		// and values(Doubles)

		String infoName = null;// MBeans object key name

		printOut("Node name :" + nodeName);// print the node name just for
		// debug prupose

		String queryfilter = new StringBuffer().append("Servers")
				.append(":name=").append(nodeName).append("*,type=").append(
						BobiCMSStTest.SERVER_TYPE).toString();

		printOut("Query Filter :" + queryfilter);// print the query filter for
		// debug prupose

		attributesHT = getAttrs(queryfilter,
				BobiCMSStTest.attrArrayList);

		if (attributesHT == null || attributesHT.size() == 0
				|| attributesHT.isEmpty()) {

			logToErrorFile(
					"WARNING",
					new StringBuffer().append(reportingName).append(":")
							.append(entity).toString(),
					"Attributes data hashtable value is null");
		} else {

			// enumeration over the MBean object key names

			Enumeration enumObject = attributesHT.keys();

			double healthState = -5;

			double serverRunningState = -5;

			double serverEnabledState = -5;

			double busyServerThreads = -5;

			double pid = -5;

			while (enumObject.hasMoreElements()) {

				String str = null;

				infoName = (String) enumObject.nextElement();

				Hashtable infoHT = (Hashtable) attributesHT.get(infoName);

				ArrayList DD_AList = new ArrayList();

				ArrayList measures_AList = new ArrayList();

				printOut("Info :" + infoName);

				healthState = getHashtableData(infoHT,
						BobiCMSStTest.HEALTH_STATE);

				// creating and passing the measure for serverRunningState

				double gotVal = getHashtableData(
						infoHT, BobiCMSStTest.SERVER_RUNNING_STATE);

				// The raw running-state value is passed through getServerRunningState before it is
				// reported.
				serverRunningState = getServerRunningState(gotVal);

				serverEnabledState = getHashtableData(infoHT,
						BobiCMSStTest.SERVER_ENABLED_STATE);

				busyServerThreads = getHashtableData(infoHT,
						BobiCMSStTest.BUSY_SERVER_THREADS);

				// Measures are positional: health, running state, enabled state, busy threads.
				measures_AList.add(new Double(healthState));
				measures_AList.add(new Double(serverRunningState));
				measures_AList.add(new Double(serverEnabledState));
				measures_AList.add(new Double(busyServerThreads));

				// for DD data

				if (healthState < 2.0) {

					Object resourceVersion = infoHT
							.get(BobiCMSStTest.RESOURCE_VERSION);

					Object rVer = null;

					pid = getHashtableData(infoHT,
							BobiCMSStTest.PID);

					String sPid = "-";

					// A negative PID shows as "-". Otherwise the double's text is used, e.g. 1234
					// gives "1234.0".
					if (pid < 0) {

						sPid = "-";
					} else {

						sPid = "" + pid;
					}

					// A Double resource version is shown as "-". Any other value is cast to
					// String.
					if (resourceVersion instanceof Double) {

					str = "-" + BobiCMSStTest.fieldSep + sPid;

					} else {

						str = (String) resourceVersion
								+ BobiCMSStTest.fieldSep + sPid;
					}
				}

				if (str != null && str.trim().length() > 0) {

					// put replaces the earlier list for this info. Infos with no line keep their
					// old entry until freeTest.
					DD_AList.add(str);

					// copies the DD data to a client hashtable
					cmsHealthStHT.put(infoName, DD_AList);

					printOut("Info  :" + infoName + "  ,DD ArrayList  :"
							+ DD_AList);
				}

				// In debug mode values are only printed.
				if (!debugMode) {

					// add the measure to the measure Hashtable of
					// emtest
					addNewMeasure(infoName, measures_AList);
				}

				// for measures

				printOut("Info  :" + infoName + "  ,Measure ArrayList  :"
						+ measures_AList);
			}
		}
	}

	/**
	 * To compute the Measures Values.
	 * 
	 * @param params
	 *            Hashtable
	 */

	public void computeMeasures(Hashtable params) {

		debugComputeMeasures(params, false);
	}

	/**
	 * Frees the test resources.
	 */

	public void freeTest() {

		// to reset the hashtable
		cmsHealthStHT = new Hashtable();
	}

	/**
	 * for debug purpose only.
	 * 
	 * @param args
	 *            String[]
	 */

	public static void main(String args[]) {

		BobiCMSStTest obj = new BobiCMSStTest(
				args);

		Hashtable locMeasuresHT = new Hashtable();

		// by setting the debug mode on we are reporing to console not to
		// emtest
		// object

		obj.debugComputeMeasures(locMeasuresHT, true);
	}
}
