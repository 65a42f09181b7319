import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This Analytic Test represents <code>Central Management Server Jobs</code>
 * mbeaninfo's.
 */

public class BobiCMSJobsTest extends BobiBase

{

	/** Number of Measures for Central Management Server Jobs Test. */

	private static final int CENTRAL_MANAGEMENT_SERVER_JOBS_MEASURE_COUNT = 5;

	/** Server type as Central Management Server. */

	private static final String SERVER_TYPE = "cms";

	/**
	 * ArrayList for storing all the field names
	 */

	private static final ArrayList attrArrayList = new ArrayList();

	static {

		// This order fixes the index positions used by both loops that build and compare values
		// below.
		attrArrayList.add("Failed Jobs");
		attrArrayList.add("Pending Jobs");
		attrArrayList.add("Running Jobs");
		attrArrayList.add("Completed Jobs");
		attrArrayList.add("Waiting Jobs");

	}

	/**
	 * Stores the earlier sample per info name and keeps it across calls, so deltas can be formed.
	 */
	private Hashtable prevMeasHT = new Hashtable();

	/**
	 * Constructor, initializes the Measure Count for BobiCMSJobsTest.
	 * 
	 * @param args
	 *            String[]
	 */

	public BobiCMSJobsTest(String[] args)

	{

		super(args);

		setMeasureCount(BobiCMSJobsTest.CENTRAL_MANAGEMENT_SERVER_JOBS_MEASURE_COUNT);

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

	public void debugComputeMeasures(Hashtable hashtable, boolean debugMode)

	{

		Hashtable attributesHT = null;// hashtable for holding attribute names
		// and values(Doubles)

		Hashtable infoHT = null;

		ArrayList prevMeasAList = null;

		ArrayList currMeasAList = null;

		String infoName = null;// MBeans object key name

		double failedJobs = -5; // to store value of "Failed Jobs" attribute

		double pendingJobs = -5; // to store value of "Pending Jobs" attribute

		double runningJobs = -5; // to store value of "Running Jobs" attribute

		double completedJobs = -5; // to store value of "Completed Jobs"
		// attribute

		double waitingJobs = -5; // to store value of "Waiting Jobs" attribute

		printOut("Node name :" + nodeName);// print the node name just for
		// debug prupose

		String queryfilter = new StringBuffer().append("Servers")
				.append(":name=").append(nodeName).append("*,type=").append(
						BobiCMSJobsTest.SERVER_TYPE).toString();

		printOut("Query Filter :" + queryfilter);// print the query filter for
		// debug prupose

		attributesHT = getAttrs(queryfilter,
				BobiCMSJobsTest.attrArrayList);

		if (attributesHT == null || attributesHT.size() == 0
				|| attributesHT.isEmpty())

		{

			logToErrorFile(
					"WARNING",
					new StringBuffer().append(reportingName).append(":")
							.append(entity).toString(),
					"Attributes data hashtable value is null");
		} else

		{

			// enumeration over the MBean object key names

			Enumeration enumObject = attributesHT.keys();

			while (enumObject.hasMoreElements())

			{

				infoName = (String) enumObject.nextElement();

				infoHT = (Hashtable) attributesHT.get(infoName);

				prevMeasAList = null;

				currMeasAList = new ArrayList();

				printOut("Info :" + infoName);

				for (int index = 0; index < BobiCMSJobsTest.attrArrayList
						.size(); index++)

				{

					String attributeName = (String) BobiCMSJobsTest.attrArrayList
							.get(index);

					double value = -5.0;

					try

					{

						// A missing or non-Double attribute throws here and is caught as -5.
						value = ((Double) infoHT.get(attributeName))
								.doubleValue();

					} catch (Exception e)

					{

						value = -5.0;
					}

					currMeasAList.add(new Double(value));
				}

				prevMeasAList = (ArrayList) prevMeasHT.get(infoName);

				// The first sample for an info only stores the baseline. No measures are reported
				// for that info this call.
				if (prevMeasAList == null)

				{

					prevMeasHT.put(infoName, currMeasAList);

					continue;

				}

				failedJobs = failedJobs

				= pendingJobs

				= runningJobs

				= completedJobs

				= waitingJobs

				= 0.0;

				ArrayList calcMeasures_AList = new ArrayList();

				for (int index = 0; index < BobiCMSJobsTest.attrArrayList
						.size(); index++)

				{

					double currAtt = ((Double) currMeasAList.get(index))
							.doubleValue();

					double prevAtt = ((Double) prevMeasAList.get(index))
							.doubleValue();

					double result = 0;

					// A delta is current minus previous, e.g. 12 now and 9 before gives 3. It
					// becomes -5 if either side is -5.
					if (currAtt == -5 || prevAtt == -5)

					{

						result = -5;

					} else

					{

						result = currAtt - prevAtt;
					}

					// A negative delta, as when a counter drops, is reported as -5 rather than a
					// negative count.
					if (result < 0)

					{

						result = -5;
					}

					calcMeasures_AList.add(new Double(result));
				}

				// This replaces the raw entry with the deltas, so the second loop reports deltas,
				// not raw counts.
				attributesHT.put(infoName, calcMeasures_AList);

				prevMeasHT.put(infoName, currMeasAList);
			}

			Enumeration enumObj = attributesHT.keys();

			while (enumObj.hasMoreElements())

			{

				infoName = (String) enumObj.nextElement();

				if (!(attributesHT.get(infoName) instanceof ArrayList))
					continue;

				ArrayList measures_AList = (ArrayList) attributesHT
						.get(infoName);

				if (!debugMode)

				{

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

	public void computeMeasures(Hashtable params)

	{

		debugComputeMeasures(params, false);
	}

	/**
	 * for debug purpose only.
	 * 
	 * @param args
	 *            String[]
	 */

	public static void main(String args[])

	{

		BobiCMSJobsTest obj = new BobiCMSJobsTest(
				args);

		Hashtable locMeasuresHT = null;

		// Three passes two seconds apart give the baseline a chance to be followed by delta
		// passes.
		int COUNT = 3;

		for (int index = 0; index < COUNT; index++)

		{

			locMeasuresHT = new Hashtable();

			// by setting the debug mode on we are reporing to console not

			// to emtest object

			obj.debugComputeMeasures(locMeasuresHT, true);

			try

			{

				Thread.sleep(2000);

			} catch (Exception e)

			{

				obj.printOut(e.toString());
			}
		}
	}

}
