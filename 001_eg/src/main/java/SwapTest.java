/*
 * Reports swap space per device by running swapinfo and parsing its table, plus a run-queue figure
 * taken from vmstat output. The swapinfo output is cached in static fields shared by all instances
 * and guarded by locking on sync, so tests run close together reuse one run. computeMeasures reads
 * the wait queue, takes the cached or fresh output, skips the first two lines, and adds six values
 * for each accepted device row; -5 marks a value that could not be obtained. stopTest clears the
 * cache when caching is on, and computeMeasures also calls it on failure.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SwapTest extends GenericTest {
	public EgUtilities egutil = null;
	private static String cmd1 = "/usr/sbin/swapinfo -tm";
	// waitq queries
	private static String cmd2 = "vmstat 1 2";
	public static ArrayList al_lastResults = new ArrayList();
	public static String sync = new String("trr");
	/**
	 * Millisecond timestamp of the cached output; zero means nothing is cached.
	 */
	private static long lastCacheTime = 0;

	public void stopTest() {
		if (cacheTestResults)
			synchronized (sync) {
				al_lastResults.clear();
				lastCacheTime = 0;
			}
	}

	public SwapTest(String[] args) {
		super(args);
		egutil = EgUtilities.createInstance();
		setMeasureCount(6);
	}

	public static void main(String[] args) {
		SwapTest ut = new SwapTest(args);
		ut.computeMeasures(new Hashtable());
	}

	/**
	 * Returns -5 when the token does not parse; removeLastChar drops the trailing character first,
	 * so "45%" becomes 45.0.
	 */
	private double parse(String token, boolean removeLastChar) {
		double d = -5.0;

		if (removeLastChar) {
			token = token.substring(0, token.length() - 1);
		}

		try {
			d = Double.parseDouble(token);
		}

		catch (Exception e) {
		}

		return d;
	}

	private long getWaitQueue() {
		ArrayList al = RunVmstat.runCmd();
		if ((al == null) || (al.size() < 2))
			return -5;
		ArrayList lines = (ArrayList) al.get(0);
		if ((lines == null) || (lines.size() == 0))
			return -5;
		// Uses the last line of the output and its third whitespace-separated token, so a line "1
		// 0 3 ..." gives 3.
		String line0 = (String) lines.get((lines.size() - 1));
		StringTokenizer st = new StringTokenizer(line0);
		if (st.countTokens() < 3)
			return -5;
		st.nextToken();
		st.nextToken();
		String queue = st.nextToken();
		try {
			long l = Long.parseLong(queue);
			return l;
		} catch (Exception e) {
			return -5;
		}
	}

	public void computeMeasures(Hashtable table) {
		ArrayList al = null;
		boolean reportOnlyTotal = false;

		String mystr = this.getValueForParam("reportOnlyTotal");
		// A missing parameter, or "true" or "yes" in any case, reports only the total row; any
		// other value, such as "no", reports every device.
		if ((mystr != null)
				&& (mystr.equalsIgnoreCase("true") || mystr
						.equalsIgnoreCase("yes"))) {
			reportOnlyTotal = true;
		} else if (mystr == null) {
			reportOnlyTotal = true;
		}

		// Calculate the waitq
		long waitq = getWaitQueue();

		if (cacheTestResults) {
			synchronized (sync) {
				if ((al_lastResults != null) && (al_lastResults.size() > 0)) {
					long age = System.currentTimeMillis() - lastCacheTime;

					// Output younger than a third of minMeasurePeriod is reused: a period of
					// 300000 reuses output under 100000 ms old. The clone is shallow.
					if (age < (minMeasurePeriod / 3))
						al = (ArrayList) al_lastResults.clone();
				}
			}
		}

		if ((al == null) || (al.size() == 0)) {
			al = egutil.getExecOutputLines(this.cmd1);

			// Only output with at least two elements is cached, matching the check below.
			if (cacheTestResults && (al != null) && (al.size() >= 2)) {
				synchronized (sync) {
					al_lastResults = (ArrayList) al.clone();
					lastCacheTime = System.currentTimeMillis();
				}
			}
		}

		if ((al == null) || (al.size() < 2)) {
			System.out.println("Failed to run " + this.cmd1);
			setErrorMessage("SwapTest: Failed to run " + this.cmd1);
			stopTest();
			return;
		}

		ArrayList lines = (ArrayList) al.get(0);

		if ((lines == null) || (lines.size() == 0)) {
			stopTest();
			return;
		}

		int size = lines.size();

		// Skips the first two lines of output.
		for (int i = 2; i < size; i++) {
			String line = (String) lines.get(i);
			StringTokenizer st = new StringTokenizer(line);

			if (st.countTokens() < 5)
				continue;

			String dev = st.nextToken().trim();

			if (reportOnlyTotal && !dev.equalsIgnoreCase("total"))
				continue;

			String sizeStr = st.nextToken();
			String usedStr = st.nextToken();
			String availStr = st.nextToken();
			String pctStr = st.nextToken();

			// Rows whose size is "-" or does not parse (parse returns a negative value) are
			// dropped.
			if (sizeStr.equals("-"))
				continue;

			double size2 = parse(sizeStr, false);

			if (size2 < 0)
				continue;

			double used = parse(usedStr, false);
			double avail = parse(availStr, false);
			double pctd = parse(pctStr, true);
			ArrayList temp = new ArrayList();
			// Measure order: used, two -5 entries, size, percent, wait queue.
			temp.add(new Double(used));
			temp.add(new Double(-5));
			temp.add(new Double(-5));
			temp.add(new Double(size2));
			temp.add(new Double(pctd));
			temp.add(new Double(waitq));
			addNewMeasure(dev, temp);
		}
	}
}
