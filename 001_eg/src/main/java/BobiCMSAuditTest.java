import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This Analytic Test represents <code>Central Management Server Audit</code>
 * mbeaninfo's.
 */

public class BobiCMSAuditTest extends BobiBase {

	/** Number of Measures for Central Management Server Audit Test. */

	private static final int CENTRAL_MANAGEMENT_SERVER_AUDIT_MEASURE_COUNT = 5;

	/** Server type as Central Management Server. */

	private static final String SERVER_TYPE = "cms";

	/** Used for DD Measure lookup. */

	public Hashtable cmsAuditConnDBHT = new Hashtable();

	/** The attribute names queried from the server. */

	private static final String CONNECTION_TO_AUDITING_DATABASE = "Connection to Auditing Database is Established";

	private static final String AUDITING_THREAD_UTIL = "Auditing Thread Utilization";

	private static final String CMS_AUDITOR = "CMS Auditor";

	private static final String AUDIT_THREAD_LAST_POLL_SEC = "Auditing Thread Last Polling Cycle Duration _seconds_";

	private static final String AUDIT_EVENTS_IN_QUEUE = "Current Number of Auditing Events in the Queue";

	private static final String AUDIT_DB_NAME = "Auditing Database Connection Name";

	private static final String AUDIT_DB_USER_NAME = "Auditing Database User Name";

	private static final String AUDIT_DB_LAST_UPDATE = "Auditing Database Last Updated On";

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

		// Every name here is requested from the server. Measures are read back by name, so this
		// order does not set measure order. Only the first five become measures; the last three
		// feed the DD line only.
		attrArrayList.add(BobiCMSAuditTest.CONNECTION_TO_AUDITING_DATABASE);
		attrArrayList.add(BobiCMSAuditTest.AUDITING_THREAD_UTIL);
		attrArrayList.add(BobiCMSAuditTest.CMS_AUDITOR);

		attrArrayList.add(BobiCMSAuditTest.AUDIT_THREAD_LAST_POLL_SEC);
		attrArrayList.add(BobiCMSAuditTest.AUDIT_EVENTS_IN_QUEUE);
		attrArrayList.add(BobiCMSAuditTest.AUDIT_DB_NAME);
		attrArrayList.add(BobiCMSAuditTest.AUDIT_DB_USER_NAME);
		attrArrayList.add(BobiCMSAuditTest.AUDIT_DB_LAST_UPDATE);
	}

	/**
	 * Constructor, initializes the Measure Count for BobiCMSAuditTest.
	 * 
	 * @param args
	 *            String[]
	 */

	public BobiCMSAuditTest(String[] args) {

		super(args);

		// Must equal the five Doubles added to measures_AList for each info.
		setMeasureCount(BobiCMSAuditTest.CENTRAL_MANAGEMENT_SERVER_AUDIT_MEASURE_COUNT);

		isDynamicInfoTest = true;

		// The separator is static and shared by all instances. The outer check skips the lock once
		// it is set; the inner check keeps two constructors from both fetching it. It is fetched
		// only while it is still the empty string.
		if (BobiCMSAuditTest.fieldSep.length() == 0) {

			synchronized (syncLock) {

				if (BobiCMSAuditTest.fieldSep.length() == 0) {

					BobiCMSAuditTest.fieldSep = (new EgTesterInfo("agent"))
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
						BobiCMSAuditTest.SERVER_TYPE).toString();

		printOut("Query Filter :" + queryfilter);// print the query filter for
		// debug prupose

		attributesHT = getAttrs(queryfilter,
				BobiCMSAuditTest.attrArrayList);

		// -5 is the placeholder these tests use for a value with no reading. Each info overwrites
		// it before use.
		double dbConnectionEstablished = -5;// to store value of "Connection to
		// Auditing Database is
		// Established" attribute

		double threadUtilization = -5; // to store value of "Auditing Thread
		// Utilization" attribute

		double activeAuditor = -5; // to store value of "CMS Auditor" attribute

		double avgPollingTime = -5; // to store value of "Auditing Thread Last
		// Polling Cycle Duration _seconds_"
		// attribute

		double queueSize = -5; // to store value of "Current Number of Auditing
		// Events in the Queue" attribute

		if (attributesHT == null || attributesHT.size() == 0
				|| attributesHT.isEmpty()) {

			// No data for this node means only a warning; no measures are added this call.
			logToErrorFile(
					"WARNING",
					new StringBuffer().append(reportingName).append(":")
							.append(entity).toString(),
					"Attributes data hashtable value is null");
		} else {

			// enumeration over the MBean object key names

			Enumeration enumObject = attributesHT.keys();

			while (enumObject.hasMoreElements()) {

				String str = null;

				infoName = (String) enumObject.nextElement();

				Hashtable infoHT = (Hashtable) attributesHT.get(infoName);

				ArrayList DD_AList = new ArrayList();

				ArrayList measures_AList = new ArrayList();

				printOut("Info :" + infoName);

				dbConnectionEstablished = getHashtableData(
						infoHT, BobiCMSAuditTest.CONNECTION_TO_AUDITING_DATABASE);

				// A DD line is built only when the connection attribute reads exactly 0. Otherwise
				// str stays null and no DD entry is written for this info.
				if (dbConnectionEstablished == 0) {

					String conName = getHashtableDataForDD(infoHT,
							BobiCMSAuditTest.AUDIT_DB_NAME);

					String dbUser = getHashtableDataForDD(infoHT,
							BobiCMSAuditTest.AUDIT_DB_USER_NAME);

					double lastUpdateDate = getHashtableData(
							infoHT, BobiCMSAuditTest.AUDIT_DB_LAST_UPDATE);

					String dbLastUpdate = "-";

					// A negative last-update value shows as "-". Otherwise the double's own text
					// is used, e.g. 1.5 gives "1.5".
					if (lastUpdateDate < 0) {

						dbLastUpdate = "-";
					} else {

						dbLastUpdate = "" + lastUpdateDate;
					}

					// Three fields joined by the separator, e.g. conName "A", dbUser "B", no
					// update gives "A" + sep + "B" + sep + "-".
					str = conName + BobiCMSAuditTest.fieldSep + dbUser
							+ BobiCMSAuditTest.fieldSep + dbLastUpdate;
				}

				threadUtilization = getHashtableData(
						infoHT, BobiCMSAuditTest.AUDITING_THREAD_UTIL);

				activeAuditor = getHashtableData(
						infoHT, BobiCMSAuditTest.CMS_AUDITOR);

				avgPollingTime = getHashtableData(
						infoHT, BobiCMSAuditTest.AUDIT_THREAD_LAST_POLL_SEC);

				// Seconds become minutes only when positive, e.g. 90 becomes 1.5. Zero and -5 pass
				// through unchanged.
				if (avgPollingTime > 0) {

					// creating the measure for avgPollTime
					avgPollingTime = avgPollingTime / 60.0;
				}

				queueSize = getHashtableData(
						infoHT, BobiCMSAuditTest.AUDIT_EVENTS_IN_QUEUE);

				// added to the arraylist

				measures_AList.add(new Double(dbConnectionEstablished));
				// Measures are positional: connection, utilization, auditor, polling time, queue
				// size. This must stay in step with the measure count of 5.
				measures_AList.add(new Double(threadUtilization));
				measures_AList.add(new Double(activeAuditor));
				measures_AList.add(new Double(avgPollingTime));
				measures_AList.add(new Double(queueSize));

				// for DD data

				if (str != null && str.trim().length() > 0) {

					// One DD line per info. put replaces any earlier list for the same info. Infos
					// that produce no line keep their old entry until freeTest.
					DD_AList.add(str);

					// copies the DD data to a client hashtable
					cmsAuditConnDBHT.put(infoName, DD_AList);

					printOut("Info  :" + infoName + "  ,DD ArrayList  :"
							+ DD_AList);
				}

				// for measures

				printOut("Info  :" + infoName + "  ,Measure ArrayList  :"
						+ measures_AList);

				// In debug mode values are only printed, never added as measures.
				if (!debugMode) {

					// add the measure to the measure Hashtable of
					// emtest
					addNewMeasure(infoName, measures_AList);
				}
			}
		}
	}

	/**
	 * Frees the test resources.
	 */

	public void freeTest() {

		// to reset the hashtable
		cmsAuditConnDBHT = new Hashtable();
	}

	/**
	 * To compute the Measures Values.
	 * 
	 * @param params
	 *            Hashtable
	 */

	public void computeMeasures(Hashtable params) {

		// Normal runs always report measures.
		debugComputeMeasures(params, false);
	}

	/**
	 * for debug purpose only.
	 * 
	 * @param args
	 *            String[]
	 */

	public static void main(String args[]) {

		BobiCMSAuditTest obj = new BobiCMSAuditTest(
				args);

		// This table is passed through but is never read by debugComputeMeasures.
		Hashtable locMeasuresHT = new Hashtable();

		// by setting the debug mode on we are reporing to console not to
		// emtest
		// object

		obj.debugComputeMeasures(locMeasuresHT, true);
	}
}
