/*
 * Reports three measures per job server instance: the growth in received job requests since the
 * previous call, the current concurrent job count, and the growth in failed job creations. Raw
 * counter readings are kept per instance between calls, so the first call for any instance yields
 * -5 for both deltas, -5 marking a value that cannot be given. Instances are found with the same
 * node-name filter as the other job server tests.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class BobiAJSPerfTest extends BobiBase {

	private static final int ADAPTIVE_JOB_SERVER_PERF_MEASURE_COUNT = 3;
	private static final String SERVER_TYPE = "jobserver";

	// Attributes
	private static final String RECEIVED_JOB_REQUESTS = "Received Job Requests";
	private static final String CONCURRENT_JOBS = "Concurrent Jobs";
	private static final String FAILED_JOB_CREATIONS = "Failed Job Creations";

	private static final ArrayList attrArrayList = new ArrayList();
	static {
		attrArrayList.add(RECEIVED_JOB_REQUESTS);
		attrArrayList.add(CONCURRENT_JOBS);
		attrArrayList.add(FAILED_JOB_CREATIONS);
	}

	/**
	 * These are scratch copies of the last counter read, overwritten for every instance; only the
	 * two per-instance tables carry state from one call to the next.
	 */
	private double prevReqs = -5d;
	private double prevCreations = -5d;
	/**
	 * Keyed by instance name, each holds the raw counter from the previous call so the next call
	 * can subtract it.
	 */
	private final Hashtable prevReqsByInfo = new Hashtable();
	private final Hashtable prevCreationsByInfo = new Hashtable();

	public BobiAJSPerfTest(String[] args) {
		super(args);
		setMeasureCount(ADAPTIVE_JOB_SERVER_PERF_MEASURE_COUNT);
		isDynamicInfoTest = true;
	}

	public void debugComputeMeasures(Hashtable hashtable, boolean test) {
		Hashtable attrMap = null;
		printOut("Node name :" + nodeName);
		String queryFilter = "Servers:name=" + nodeName + "*" + ",type="
				+ SERVER_TYPE;
		printOut("Query Filter :" + queryFilter);
		attrMap = getAttrs(queryFilter, attrArrayList);
		if (attrMap == null || attrMap.size() == 0 || attrMap.isEmpty()) {
			super.logToErrorFile("WARNING", reportingName + ":" + entity,
					"Attributes data hashtable value is null");
		} else {

			Enumeration keys = attrMap.keys();
			while (keys.hasMoreElements()) {
				String mInfo = (String) keys.nextElement();
				Hashtable map = (Hashtable) attrMap.get(mInfo);
				ArrayList alist = new ArrayList();
				printOut("Info :" + mInfo);
				Double dO = null;

				double requests = -5d;
				double busyThreads = -5d;
				double failedCreations = -5d;

				requests = (Double) map.get(RECEIVED_JOB_REQUESTS);
				Double prevReqsObj = (Double) prevReqsByInfo.get(mInfo);
				prevReqs = prevReqsObj == null ? -5d : prevReqsObj.doubleValue();
				double reqDiff = requests - prevReqs;
				// A missing previous sample, a -5 reading or a falling counter all give -5; for
				// example 100 then 130 gives 30, but 130 then 90 gives -5.
				if (prevReqs == -5d || requests == -5d || reqDiff < 0d) {
					reqDiff = -5d;
				}
				// The previous values are kept per instance key, so each delta is taken against
				// the same instance's previous sample.
				prevReqs = requests;
				// The raw reading is stored, not the delta, so the next call subtracts from the
				// true counter value.
				prevReqsByInfo.put(mInfo, new Double(requests));
				alist.add(new Double(reqDiff));

				// Concurrent jobs is a current level rather than a running count, so it is
				// reported as read.
				alist.add((Double) map.get(CONCURRENT_JOBS));

				failedCreations = (Double) map.get(FAILED_JOB_CREATIONS);
				Double prevCreationsObj = (Double) prevCreationsByInfo.get(mInfo);
				prevCreations = prevCreationsObj == null ? -5d : prevCreationsObj.doubleValue();
				double failedCreationsDiff = failedCreations - prevCreations;
				if (prevCreations == -5d || failedCreations == -5d
						|| failedCreationsDiff < 0d) {
					failedCreationsDiff = -5d;
				}
				alist.add(new Double(failedCreationsDiff));
				prevCreations = failedCreations;
				prevCreationsByInfo.put(mInfo, new Double(failedCreations));

				// The previous-value tables are updated even in test mode, so repeated test calls
				// on one object also produce deltas.
				if (!test) {
					addNewMeasure(mInfo, alist);
				}

				printOut("Info  :" + mInfo + "  ,Measure ArrayList  :" + alist);
			}

		}

	}

	public void computeMeasures(Hashtable hashtable) {
		debugComputeMeasures(hashtable, false);
	}

	public static void main(String[] args) {
		BobiAJSPerfTest bobiAJSPerfTest = new BobiAJSPerfTest(args);
		bobiAJSPerfTest.debugComputeMeasures(new Hashtable(), true);

	}

}
