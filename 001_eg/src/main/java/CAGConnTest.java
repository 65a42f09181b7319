/*
 * Reads four connection counters over SNMP, one OID per call, and reports five measures: maximum,
 * used, disabled and unused connections, plus the unused share of the maximum as a percentage.
 * Each call must succeed and leave a non-empty lhs, or the poll ends with no measure row. The
 * maximum is raised to used + disabled + unused when that sum is larger.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class CAGConnTest extends EgSnmpGenericTest {

	// Measure Count
	private static int measureCount = 5;

	// Oids
	private static String maxConnOid = ".1.3.6.1.4.1.3845.20.1.15.0";
	private static String usedConnOid = ".1.3.6.1.4.1.3845.20.1.16.0";
	private static String disabledConnOid = ".1.3.6.1.4.1.3845.20.1.17.0";
	private static String unusedConnOid = ".1.3.6.1.4.1.3845.20.1.18.0";

	public CAGConnTest(String args[]) {
		super(args);
		setMeasureCount(measureCount);
	}

	/**
	 * Parses the text at index in rhs from the last SNMP call; gives -1 when rhs is missing, too
	 * short or not numeric.
	 */
	private double getValue(int index) {
		double dblValue = -1;

		try {
			dblValue = Double.parseDouble(rhs[index]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dblValue;
	}

	public void computeMeasures(Hashtable params) {
		// Measure Values
		double dblMaxCon = -5;
		double dblUsedCon = -5;
		double dblDisabledCon = -5;
		double dblUnusedCon = -5;
		double dblUnusedConRatio = -5;
		if (!runSnmpCmdForOid(maxConnOid)) {
			return;
		}

		if (lhs == null || lhs.length == 0) {
			return;
		}

		dblMaxCon = getValue(0);

		if (!runSnmpCmdForOid(usedConnOid)) {
			return;
		}

		if (lhs == null || lhs.length == 0) {
			return;
		}
		dblUsedCon = getValue(0);

		if (!runSnmpCmdForOid(disabledConnOid)) {
			return;
		}
		if (lhs == null || lhs.length == 0) {
			return;
		}
		dblDisabledCon = getValue(0);
		// A failed or negative disabled count is taken as 0, so it does not stop the total from
		// being formed.
		if (dblDisabledCon < 0) {
			dblDisabledCon = 0;
		}

		if (!runSnmpCmdForOid(unusedConnOid)) {
			return;
		}
		if (lhs == null || lhs.length == 0) {
			return;
		}
		dblUnusedCon = getValue(0);

		double dblTotal = -5;
		// The total needs all three parts to be valid; otherwise it stays -5 and the maximum is
		// left as read.
		if (dblUsedCon >= 0 && dblDisabledCon >= 0 && dblUnusedCon >= 0) {
			dblTotal = dblUsedCon + dblDisabledCon + dblUnusedCon;
		}

		if (dblTotal >= 0) {
			// E.g. max 100 with 60 used, 5 disabled and 50 unused gives a total of 115, so max
			// becomes 115 and the ratio becomes 50 / 115 * 100, about 43.48.
			if (dblTotal > dblMaxCon) {
				dblMaxCon = dblTotal;
			}
		}
		// A zero or negative maximum leaves the ratio at -5 rather than dividing by it.
		if (dblMaxCon > 0) {
			dblUnusedConRatio = (dblUnusedCon / dblMaxCon) * 100;
		}

		System.out.println("Unused Ratio : " + dblUnusedConRatio);

		ArrayList UeverBlueArrayList = new ArrayList();

		ArrayList measureList = new ArrayList();
		measureList.add(new Double(dblMaxCon));
		measureList.add(new Double(dblUsedCon));
		measureList.add(new Double(dblDisabledCon));
		measureList.add(new Double(dblUnusedCon));
		measureList.add(new Double(dblUnusedConRatio));
		System.out.println("[CAGConnTest_ex]-measureList ==>" + measureList);

		addNewMeasure(measureList);

	}

	public static void main(String[] args) {
		CAGConnTest connTest = new CAGConnTest(args);
		connTest.computeMeasures(new Hashtable());

	}

}
