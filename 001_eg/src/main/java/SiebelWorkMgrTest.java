/*
 * Reports two work-manager measures, request count and policy violations, taken from a statistics
 * table read over a JVM connection.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class SiebelWorkMgrTest extends SiebelBase {
	private static final int measureCount = 2;

	public SiebelWorkMgrTest(String[] args) {
		super(args);
		setMeasureCount(measureCount);
		isDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable values) {
		String tmpStr = "";
		tmpStr = "";

		// The connection is closed on every path, including a failed connect and empty statistics,
		// before any measure is built.
		if (!connectToJVM()) {
			closeJVMConn();
			return;
		}

		Hashtable appstatistics = getStatistics();
		if (this.debug) {
			System.out.println("[SiebelWorkMgrTest]Appstatistics====>"
					+ appstatistics);
		}
		if ((appstatistics == null) || (appstatistics.size() == 0)) {

			closeJVMConn();
			return;
		}

		closeJVMConn();

		ArrayList measureList = new ArrayList();
		String tt_srcValStr = "";

		tt_srcValStr = (String) appstatistics.get("Number Requests");
		// A missing statistic is reported as -5.0, while a non-numeric one makes the Double
		// constructor throw NumberFormatException.
		if (tt_srcValStr == null)
			tt_srcValStr = "-5.0";
		measureList.add(new Double(tt_srcValStr));

		tt_srcValStr = (String) appstatistics.get("Policy Violations");
		if (tt_srcValStr == null)
			tt_srcValStr = "-5.0";
		measureList.add(new Double(tt_srcValStr));

		if (this.debug) {
			System.out.println("[siebelWorkMgrTest]measurelist======>"
					+ measureList);
		}
		// List order must match the two measures: requests first, then policy violations.
		addNewMeasure(measureList);

	}

	public static void main(String[] args) {
		SiebelWorkMgrTest workmgrtest = new SiebelWorkMgrTest(args);
		workmgrtest.computeMeasures(new Hashtable());
	}
}
