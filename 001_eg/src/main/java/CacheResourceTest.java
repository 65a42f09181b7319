/*
 * Derives a seize-count delta per Cache resource from the RESOURCE STATS lines that CacheStatsBase
 * collects into htResourceTable. Each pass parses the lines into a per-resource total and keeps
 * the remaining columns in ddHash for drill-down. It then reports the increase over the previous
 * pass's total. Totals persist between passes in prevSeizeTotal.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class CacheResourceTest extends CacheStatsBase {

	/**
	 * Keyed "instance:resource", holding the four columns after the amount, in order;
	 * CacheResourceTest_DD reads it.
	 */
	public Hashtable ddHash = new Hashtable();
	/**
	 * Last seize total per "instance:resource" key, kept across passes to compute deltas.
	 */
	private Hashtable prevSeizeTotal = new Hashtable();

	private static int numMeasures = 1;

	public CacheResourceTest(String[] args) {
		super(args);

		//init data structures & configure graphing variables
		setMeasureCount(numMeasures);
	}

	public void computeMeasures(Hashtable params) {

		// collectValues refreshes the shared tables only when enough of the measure period has
		// passed, and stops here if the refresh fails.
		if (!collectValues())
			return;

		Hashtable diffTotal = null;

		//parse the resource lines and calculate
		//the diff from previous value
		if (htResourceTable == null
				|| htResourceTable.size() < 0) {
			return;
		}

		Hashtable processTotal = new Hashtable();
		String resourceName = "";
		String key;
		Enumeration e = htResourceTable.keys();
		while (e.hasMoreElements()) {
			key = (String) e.nextElement();
			ArrayList processList = (ArrayList) htResourceTable.get(key);

			for (int i = 0; i < processList.size(); i++) {

				String process = (String) processList.get(i);

				// Lines starting with a space are skipped.
				if (process.startsWith(" ")) {
					continue;
				}

				int pos = 0;
				// Only the text after the first "-" holds the resource columns; lines without one
				// are ignored.
				pos = process.indexOf("-");

				if (pos == -1) {
					continue;
				}

				resourceName = process.substring(pos + 1);
				resourceName = resourceName.trim();

				StringTokenizer st = new StringTokenizer(resourceName, " ");
				// At least five tokens are needed: name, amount, then the four columns stored in
				// ddHash.
				if (st.countTokens() >= 5) {
					String rName = st.nextToken();
					double amountNeeded = Double.parseDouble(st.nextToken());
					ArrayList arr = new ArrayList();
					arr.add(st.nextToken());// PercentInUse
					arr.add(st.nextToken()); // PeakPercentInUse
					arr.add(st.nextToken()); // MaxBlocked
					arr.add(st.nextToken()); // ContentionsSeen

					String resourceKey = key + ":" + rName;// rName is the resource name
					processTotal.put(resourceKey, new Double(amountNeeded));// Seize
																	// Total
					ddHash.put(resourceKey, arr);

				} else {
					continue;
				}
			}
		}

		// On the first pass there is nothing to subtract from, so totals are only recorded and no
		// measures are reported.
		if (timeSinceLastTest <= 0) {
			// first pass, so fill the prev with the current.
			Enumeration ptEnum = processTotal.keys();
			while (ptEnum.hasMoreElements()) {
				String ptKey = (String) ptEnum.nextElement();
				Double ptValue = (Double) processTotal.get(ptKey);
				prevSeizeTotal.put(ptKey, ptValue);
			}
			return;
		}

		Enumeration newKeys = processTotal.keys();
		while (newKeys.hasMoreElements()) {
			ArrayList parmValuesList = new ArrayList();

			double val1SysRunTimeDiff = 0.0;
			double val2SysRunTimeDiff = 0.0;
			double val3SysRunTimeDiff = 0.0;

			String ptKey = (String) newKeys.nextElement();
			Double ptValue = (Double) processTotal.get(ptKey);
			double ptCurrent = ptValue.doubleValue();
			double ptDiff = 0.0;

			if (prevSeizeTotal.containsKey(ptKey)) {
				// a previous value exists, so find the diff.
				Double ptPrev = (Double) prevSeizeTotal.get(ptKey);
				// For example, previous 120 and current 150 give 30. Current 10 after 120 gives
				// -110, which is clamped to 0.
				ptDiff = ptCurrent - ptPrev.doubleValue();
				if (ptDiff < 0) {
					ptDiff = 0.0; // the counter was probably reset
				}
				parmValuesList.add(new Double(ptDiff));
			} else {
				// no previous to work with
				prevSeizeTotal.put(ptKey, ptValue);
				// -5.0 marks a resource seen for the first time, so it has no delta yet.
				parmValuesList.add(new Double(-5.0));
			}

			addNewMeasure(ptKey, parmValuesList);
			prevSeizeTotal.put(ptKey, ptValue);
		}
	}

	public static void main(String[] args) {
		new CacheResourceTest(args).computeStats();

	}
}
