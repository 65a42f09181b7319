/*
 * Polls dispatcher license columns over SNMP and reports four values for each dispatcher, taken
 * straight from the current poll with no comparison to earlier calls. computeMeasures joins the
 * index, total, used and remaining columns by row key through getMeasure. It parses each value
 * into a number, using -5 for a missing one, and derives the share of licenses still remaining.
 * main runs one poll from the command-line arguments.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This test reports the license count, used and remaining licenses and the
 * percentage of remaining licenses of the BlackBerry dispatcher, read over
 * SNMP.
 */
class BBerryDspLicTest extends EgSnmpGenericTest {

	public Hashtable prevhash = new Hashtable();

	public BBerryDspLicTest(String args[]) {
		super(args);
		isNewDynamicInfoTest = true;
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		String dVal = getValueForParam("debug");
		if (dVal == null) {
			debug = false;
		}
		if ((dVal != null)
				&& (dVal.equalsIgnoreCase("true") || dVal
						.equalsIgnoreCase("yes"))) {
			debug = true;
		}
		// Four values per row: total, used, remaining and percentage remaining, in the order they
		// are added below.
		setMeasureCount(4);
	}

	public void computeMeasures(Hashtable params) {
		Hashtable index = getMeasure(".1.3.6.1.4.1.3530.6.7.15.10.10.1.4");
		Hashtable license_count = getMeasure(".1.3.6.1.4.1.3530.6.7.15.10.15.1.2");
		Hashtable license_used = getMeasure(".1.3.6.1.4.1.3530.6.7.15.10.15.1.4");
		Hashtable license_remaining = getMeasure(".1.3.6.1.4.1.3530.6.7.15.10.15.1.6");
		if (debug) {
			System.out.println("[BBerryDspLicTest]index===>" + index);
			System.out
					.println("[BBerryDspLicTest] license_count ==>" + license_count);
			System.out
					.println("[BBerryDspLicTest] license_used ===>" + license_used);
			System.out
					.println("[BBerryDspLicTest] license_remaining ===>" + license_remaining);
		}
		String info = "";
		String s2 = "";
		String s3 = "";
		String i = "";
		String s4 = "";
		String s5 = "";
		String temp = "";
		double licensecount = -5;
		double licenseused = -5;
		double licenseremain = -5;
		double temp5 = -5;
		// Only keys in the index column make rows; a key missing from another column reads as -5.
		Enumeration enm = index.keys();
		while (enm.hasMoreElements()) {
			ArrayList list = new ArrayList();
			i = (String) enm.nextElement();
			System.out.println(" Key value in BBerryDspLicTest : " + i);
			info = (String) index.get(i);
			s2 = (String) license_count.get(i);
			// -5 marks a value that was not reported
			if (s2 == null || s2.length() == 0 || s2.equalsIgnoreCase("NULL")) {
				s2 = "-5";
			}
			if (s2 != null && s2.length() > 0) {
				// A non-numeric value makes parseDouble throw NumberFormatException, which ends
				// the poll.
				licensecount = Double.parseDouble(s2);
			}
			s3 = (String) license_used.get(i);
			if (s3 == null || s3.length() == 0 || s3.equalsIgnoreCase("NULL")) {
				s3 = "-5";

			}
			if (s3 != null && s3.length() > 0) {
				licenseused = Double.parseDouble(s3);
			}
			s4 = (String) license_remaining.get(i);
			if (s4 == null || s4.length() == 0 || s4.equalsIgnoreCase("NULL")) {
				s4 = "-5";
			}
			if (s4 != null && s4.length() > 0) {
				licenseremain = Double.parseDouble(s4);
			}
			// percentage of licenses still available
			temp5 = (licenseremain >= 0 && licensecount > 0) ? ((licenseremain / licensecount) * 100) : -5;
			list.add(new Double(licensecount));
			list.add(new Double(licenseused));
			list.add(new Double(licenseremain));
			list.add(new Double(temp5));
			System.out.println("[BBerryDspLicTest]Info ==>" + info+ "Measure List  "+list );
			// Reported under the index value, so rows that share an index value each report under
			// the same name.
			addNewMeasure(info, list);

		}
	}

	/**
	 * Runs the SNMP command for one OID and on success pairs lhs[i] with rhs[i] by position; on
	 * failure it returns an empty table.
	 */
	public Hashtable getMeasure(String oid) {
		boolean success = runSnmpCmdForOid(oid);
		Hashtable ht = new Hashtable();
		String val = "";
		String cmdName = "";
		if (success) {
			for (int i = 0; i < lhs.length; i++) {
				ht.put(lhs[i], rhs[i]);
			}
		}
		return ht;
	}

	public static void main(String args[]) {
		BBerryDspLicTest s = new BBerryDspLicTest(args);
		Hashtable ht = new Hashtable();
		s.computeMeasures(ht);
	}
}
