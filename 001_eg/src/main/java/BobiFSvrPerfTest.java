/*
 * Reports six performance measures for each file repository server. getAttrs reads the server
 * attributes whose name starts with nodeName and whose type is fileserver. For each returned
 * server key, the values are built in attrArrayList order. Connections and files are copied as
 * they are. Data written and sent become per-second rates from the change since the previous call,
 * held in prevDataTbl across calls. Free space is rounded, and the last slot holds free space as a
 * percentage of total. computeMeasures adds the list as a measure, while debug mode only prints
 * it.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class <code>BobiFSvrPerfTest</code> populates the file repository server
 * performance measures.
 */
public class BobiFSvrPerfTest extends BobiBase {

	/**
	 * Equals the number of values added per server key, one for each entry in attrArrayList.
	 */
	private static final int FILE_REPOSITORY_SERVER_PERF_MEASURE_COUNT = 6;

	private static final String SERVER_TYPE = "fileserver";

	private static final String ACTIVE_CONNECTIONS = "Active Connections";

	private static final String ACTIVE_FILES = "Active Files";

	private static final String DATA_WRITTEN_MB = "Data Written _MB_";

	private static final String DATA_SENT_MB = "Data Sent _MB_";

	private static final String FREE_DISK_SPACE = "Free Disk Space in Root Directory _GB_";

	private static final String TOTAL_DISK_SPACE = "Total Disk Space in Root Directory _GB_";

	/**
	 * Holds the last raw value per "serverKey.attributeName", so rates can be taken between
	 * successive calls on the same object.
	 */
	Hashtable prevDataTbl = new Hashtable();

	/**
	 * Its order fixes the order of the reported measures. Free disk space must come before total,
	 * because the percentage uses the free value set earlier in the same loop.
	 */
	private static final ArrayList attrArrayList = new ArrayList();

	static {
		// arraylist for attributes
		attrArrayList.add(ACTIVE_CONNECTIONS);
		attrArrayList.add(ACTIVE_FILES);
		attrArrayList.add(DATA_WRITTEN_MB);
		attrArrayList.add(DATA_SENT_MB);
		attrArrayList.add(FREE_DISK_SPACE);
		attrArrayList.add(TOTAL_DISK_SPACE);
	}

	/**
	 * Whole seconds, found by integer division, so 300000 gives 300. It is the divisor for the
	 * data rates.
	 */
	long measurePeriodInSecs = 0;

	public BobiFSvrPerfTest(final String[] args) {
		super(args);
		setMeasureCount(FILE_REPOSITORY_SERVER_PERF_MEASURE_COUNT);
		isDynamicInfoTest = true;
		measurePeriodInSecs = measurePeriod / 1000;
	}

	public void debugComputeMeasures(final Hashtable measureTbl,
			final boolean isDebug) {

		printOut("measurePeriod is " + measurePeriod);

		Hashtable dataTable = null;

		printOut("Node name :" + nodeName);
		// For node "n1" this gives "Servers:name=n1*,type=fileserver", a prefix match on server
		// name.
		final String filterStr = "Servers:" + "name=" +nodeName+"*"+ "," + "type="
				+ SERVER_TYPE;
		printOut("Query Filter :" + filterStr);
		dataTable = getAttrs(filterStr, attrArrayList);

		if (dataTable != null) {
			if ( (dataTable.size() != 0) || (!dataTable.isEmpty()) ) {
				final Enumeration keys = dataTable.keys();
				while (keys.hasMoreElements()) {
					final String key = (String) keys.nextElement();
					final Hashtable attrTlb = (Hashtable) dataTable.get(key);

					double fdSrvrFDSpcGB = 0;
					double fdSrvTotFDSpcGB = 0;
					final double fdSrvActConSpcGB = -5;
					final double fdSrvActFilSpcGB = -5;
					final double fdSrvDataSendSpcGB = -5;
					final double fdSrvDataWriSpcGB = -5;
					Object attrvalue = null;
					final ArrayList measureArrayList = new ArrayList();

					printOut("Info :" + key);

					for (int i = 0; i < attrArrayList.size(); i++) {
						final String attrName = (String) attrArrayList.get(i);

						if (attrName.equalsIgnoreCase(DATA_WRITTEN_MB)
								|| attrName.equalsIgnoreCase(DATA_SENT_MB)
								|| attrName.equalsIgnoreCase(FREE_DISK_SPACE)
								|| attrName.equalsIgnoreCase(TOTAL_DISK_SPACE)) {
							double tempVal = getHashtableData(
									attrTlb, attrName);
							if (attrName.equalsIgnoreCase(DATA_WRITTEN_MB)
									|| attrName.equalsIgnoreCase(DATA_SENT_MB)) {
								final Double prevVal = (Double) prevDataTbl
										.get(key + "." + attrName);

								printOut("attrName  : " + attrName
										+ ", curr Val :" + tempVal
										+ ", prev Val :" + prevVal);

								// The first period for a key has no earlier value, so the rate is
								// NaDbl. The current value is still saved below.
								if (prevVal == null) {
									printOut("first measure period. adding -5 : "
											+ attrName);
									measureArrayList.add(NaDbl);
								} else if (tempVal < 0) {
									printOut("Prev val-5 for " + attrName);
									measureArrayList.add(NaDbl);
								} else {
									// For example, prev 100, curr 160 and a 300-second period give
									// 60 / 300 = 0.2 per second, rounded to two places.
									final double fdSpcGB = tempVal - prevVal.doubleValue();
									if (fdSpcGB >= 0) {
										final double fdVal = roundDouble(fdSpcGB
												/ measurePeriodInSecs, 2);
										measureArrayList.add(new Double(fdVal));
									} else {
										printOut("warning. Adding -5. diff val negative for "
												+ attrName);
										printOut("curr Val = " + tempVal
												+ ", prev Val = " + prevVal.doubleValue());
										measureArrayList.add(NaDbl);
									}
								}

								// Stored on every path, including the first and negative cases, so
								// the next call always compares with this period.
								prevDataTbl.put(key + "." + attrName,
										new Double(tempVal));

							}

							if (attrName.equalsIgnoreCase(FREE_DISK_SPACE)) {
								fdSrvrFDSpcGB = tempVal;
								final double val = roundDouble(fdSrvrFDSpcGB, 2);
								measureArrayList.add(new Double(val));
							}

							if (attrName.equalsIgnoreCase(TOTAL_DISK_SPACE)) {
								fdSrvTotFDSpcGB = tempVal;
								// compute free space percentage and add to the array list
								double fdVal = fdSrvrFDSpcGB / fdSrvTotFDSpcGB
										* 100;
								fdVal = roundDouble(fdVal, 2);
								measureArrayList.add(new Double(fdVal));
							}

						} else {
							// Connections and files are added as stored, which needs the table
							// value to be a Double or null.
							measureArrayList.add(((Double) attrTlb.get(attrName)));
						}

					}

					// In debug mode the list is only printed, but prevDataTbl is still updated.
					if (!isDebug) {
						addNewMeasure(key, measureArrayList);
					}
					printOut("Info  :" + key + "  ,Measure ArrayList  :"
							+ measureArrayList);
				}
			} else {
				// An empty result logs the same warning text as a null one.
				logToErrorFile("WARNING", reportingName + ":" + entity,
						"Attributes data hashtable value is null");
			}

		} else {
			logToErrorFile("WARNING", reportingName + ":" + entity,
					"Attributes data hashtable value is null");
		}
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

		BobiFSvrPerfTest obj = new BobiFSvrPerfTest(args);

		// Three passes 5 seconds apart let the second and third passes compute rates from the
		// stored values.
		for (int i = 0; i < 3; i++) {
			obj.debugComputeMeasures(new Hashtable(), true);
			try {
				Thread.sleep(5 * 1000);
			} catch (InterruptedException ie) {
				obj.printOut(ie.toString());
			}
		}

	}
}
