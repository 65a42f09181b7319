import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This Analytic Test represents <code>CMS System Db</code> mbeaninfo's.
 */

public class BobiCMSSysDBTest extends BobiBase {

	/** Server type as Central Management Server. */

	private static final String SERVER_TYPE = "cms";

	/** The attribute names for System Db */

	private static final String DB_CONNECTIONS = "Established System Database Connections";

	private static final String USED_DB_CONNECTIONS = "Currently Used System Database Connections";

	private static final String PENDING_DB_REQUESTS = "Pending System Database Requests";

	/**
	 * ArrayList for storing all the field names
	 */

	private static final ArrayList attrArrayList = new ArrayList();

	static {

		// Only the list length matters for the measure count. Measure order is set where values
		// are added.
		attrArrayList.add(BobiCMSSysDBTest.DB_CONNECTIONS);
		attrArrayList.add(BobiCMSSysDBTest.USED_DB_CONNECTIONS);
		attrArrayList.add(BobiCMSSysDBTest.PENDING_DB_REQUESTS);
	}

	/**
	 * Constructor, initializes the Measure Count for BobiCMSSysDBTest.
	 * 
	 * @param args
	 *            String[]
	 */

	public BobiCMSSysDBTest(String[] args) {

		super(args);

		// The count is derived from the list, so it is 3 and matches the three Doubles added per
		// info.
		setMeasureCount(BobiCMSSysDBTest.attrArrayList.size());

		isDynamicInfoTest = true;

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

		String infoName = null; // MBeans object key name

		double dbConnections = -5; //value of "DB_CONNECTIONS" attribute
		
		double usedDBConnections = -5; //value of "USED_DB_CONNECTIONS" attribute
		
		// -5 is the placeholder; it is reported when the percentage cannot be computed.
		double usedDBConnectionsPCT = -5; //to store calculated value of ((double)UsedDBConn/DBConn)*100
		

		printOut("Node name :" + nodeName);// print the node name just for
		// debug prupose

		String queryfilter = new StringBuffer().append("Servers")
				.append(":name=").append(nodeName).append("*,type=").append(
						BobiCMSSysDBTest.SERVER_TYPE).toString();

		printOut("Query Filter :" + queryfilter);// print the query filter for
		// debug prupose

		// to get attributes data as hashtable from getAttrs() method
		attributesHT = getAttrs(queryfilter,
				BobiCMSSysDBTest.attrArrayList);

		if (attributesHT == null || attributesHT.size() == 0
				|| attributesHT.isEmpty()) {

			// No data for the node means only a warning and no measures this call.
			logToErrorFile(
					"WARNING",
					new StringBuffer().append(reportingName).append(":")
							.append(entity).toString(),
					"Attributes data hashtable value is null");
		} else {

			// enumeration over the MBean object key names

			Enumeration enumObject = attributesHT.keys();

			while (enumObject.hasMoreElements()) {

				infoName = (String) enumObject.nextElement();

				Hashtable infoHT = (Hashtable) attributesHT.get(infoName);

				ArrayList measures_AList = new ArrayList();

				printOut("Info :" + infoName);

				dbConnections = getHashtableData(infoHT, 
						BobiCMSSysDBTest.DB_CONNECTIONS);
				
				usedDBConnections = getHashtableData(infoHT, BobiCMSSysDBTest.USED_DB_CONNECTIONS);
								
				// The share of connections in use, as a percentage rounded to two places, e.g. 3
				// used of 8 gives 37.5.
				usedDBConnectionsPCT = (dbConnections > 0 && usedDBConnections >= 0)
						? roundDouble(((usedDBConnections/dbConnections)*100.0), 2) : -5;

				printOut("dbConnections  :"+dbConnections+",usedDBConnections  :"+usedDBConnections+
						", usedDBConnectionsPCT "+usedDBConnectionsPCT);

				double pendingDBRequests = getHashtableData(infoHT,
						BobiCMSSysDBTest.PENDING_DB_REQUESTS);

				// Measures are positional: established connections, percent used, pending
				// requests. The raw used count itself is not reported.
				measures_AList.add(new Double(dbConnections));
				measures_AList.add(new Double(usedDBConnectionsPCT));
				measures_AList.add(new Double(pendingDBRequests));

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
	 * for debug purpose only.
	 * 
	 * @param args
	 *            String[]
	 */

	public static void main(String args[]) {

		BobiCMSSysDBTest obj = new BobiCMSSysDBTest(
				args);

		Hashtable locMeasuresHT = new Hashtable();

		// by setting the debug mode on we are reporing to console not to
		// emtest
		// object

		obj.debugComputeMeasures(locMeasuresHT, true);
	}
}
