/*
 * Polls dispatcher message traffic over SNMP and reports, for each dispatcher, how many messages
 * went to and came from devices since the previous poll. computeMeasures joins the index column
 * and the two counter columns by row key through getMeasure. It keeps the rows in prevhash across
 * calls and subtracts the stored counts from the current ones. The first call with data reports
 * two -5 values per row. main runs one poll from the command-line arguments.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This test reports the number of messages sent to and received from
 * BlackBerry devices through the dispatcher, read over SNMP.
 */
class BBerryDspTrfTest extends EgSnmpGenericTest {

	/**
	 * Last non-empty snapshot, keyed by the index value; each value lists the sent and received
	 * counts in that order.
	 */
	private Hashtable prevhash = new Hashtable();

	public BBerryDspTrfTest(String args[]) {
		super(args);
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
		// Two values per row: the sent delta and the received delta.
		setMeasureCount(2);
	}

	public void computeMeasures(Hashtable params) {
		Hashtable index = getMeasure(".1.3.6.1.4.1.3530.6.7.15.10.10.1.4");
		Hashtable msgto_BB = getMeasure(".1.3.6.1.4.1.3530.6.7.15.30.33.1.2");
		Hashtable msgfrm_BB = getMeasure(".1.3.6.1.4.1.3530.6.7.15.30.34.1.2");
		Hashtable curhash = new Hashtable();
		if (debug) {
			System.out.println("[BBerryDspTrfTest] index===>" + index);
			System.out.println("[BBerryDspTrfTest] msgto_BB ==>" + msgto_BB);
			System.out.println("[BBerryDspTrfTest] msgfrm_BB ===>" + msgfrm_BB);
		}
		String info = "";
		String s2 = "";
		String s3 = "";
		String i = "";
		Enumeration enm = index.keys();
		while (enm.hasMoreElements()) {
			i = (String) enm.nextElement();
			System.out.println(" Key value in BBerryDspTrfTest : " + i);
			info = (String) index.get(i);
			s2 = (String) msgto_BB.get(i);
			s3 = (String) msgfrm_BB.get(i);
			// -5 marks a value that was not reported
			if (s2 == null || s2.length() == 0 || s2.equalsIgnoreCase("NULL")) {
				s2 = "-5";
			}
			if (s3 == null || s3.length() == 0 || s3.equalsIgnoreCase("NULL")) {
				s3 = "-5";

			}
			ArrayList list = new ArrayList();
			// A non-numeric value makes the Double constructor throw NumberFormatException, which
			// ends the poll before prevhash is replaced.
			list.add(new Double(s2));
			list.add(new Double(s3));
			System.out.println("[BBerryDspTrfTest][Info]==>" + info
					+ "[Value]=>" + list);
			// Rows sharing an index value collapse into one entry, and the last one enumerated
			// wins.
			curhash.put(info, list);
		}
		if (curhash != null && curhash.size() > 0) {
			Enumeration enm1 = curhash.keys();
			while (enm1.hasMoreElements()) {
				String v = (String) enm1.nextElement();
				// With an empty snapshot every row reports -5; otherwise a row absent from the
				// snapshot gets no measure this call.
				if (prevhash != null && prevhash.size() > 0) {
					ArrayList curlist = (ArrayList) curhash.get(v);
					ArrayList prelist = (ArrayList) prevhash.get(v);
					if (prelist != null && curlist != null) {
						double diff1 = -5.0;
						double diff3 = -5.0;
						double currentCountTotMsgsTo = 0;
						double precountTotMsgsTo = 0;
						currentCountTotMsgsTo = ((Double) curlist.get(0))
								.doubleValue();
						double currentCountTotMsgsFrom = ((Double) curlist
								.get(1)).doubleValue();
						precountTotMsgsTo = ((Double) prelist.get(0))
								.doubleValue();
						double precountTotMsgsFrom = ((Double) prelist.get(1))
								.doubleValue();
						// For example, 150 sent now and 100 before gives 50; a -5 on either side
						// keeps the delta at -5.
						if (currentCountTotMsgsTo >= 0
								&& precountTotMsgsTo >= 0) {
							diff1 = currentCountTotMsgsTo - precountTotMsgsTo;
						}
						if (currentCountTotMsgsFrom >= 0
								&& precountTotMsgsFrom >= 0) {
							diff3 = currentCountTotMsgsFrom
									- precountTotMsgsFrom;
						}
						ArrayList diff = new ArrayList();
						diff.add(new Double(diff1));
						diff.add(new Double(diff3));
						if (debug) {
							System.out
									.println("[BBerryDspTrfTest]cur Tot Msgs To BB===>"
											+ currentCountTotMsgsTo);
							System.out
									.println("[BBerryDspTrfTest]pre Tot Msgs To BB===>"
											+ precountTotMsgsTo);
							System.out
									.println("[BBerryDspTrfTest]dif Tot Msgs To BB===>"
											+ diff1);
							System.out
									.println("[BBerryDspTrfTest]cur Tot Msgs From BB===>"
											+ currentCountTotMsgsFrom);
							System.out
									.println("[BBerryDspTrfTest]pre Tot Msgs From BB===>"
											+ precountTotMsgsFrom);
							System.out
									.println("[BBerryDspTrfTest]dif Tot Msgs From BB===>"
											+ diff3);
						}
						System.out
								.println("[BBerryDspTrfTest][In IF block info]===>"
										+ v + "     [value]====>" + diff);
						addNewMeasure(v, diff);

					}
				} else {
					ArrayList list = new ArrayList();
					list.add(new Double(-5.0));
					list.add(new Double(-5.0));
					if (debug) {
						System.out.println("[BBerryDspTrfTest else]info===>"
								+ v + "     value====>" + list);
					}
					addNewMeasure(v, list);
				}
			}
			// Replaced only when this poll produced rows, so an empty poll keeps the older
			// snapshot for the next delta.
			prevhash = (Hashtable) curhash.clone();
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
		BBerryDspTrfTest s = new BBerryDspTrfTest(args);
		Hashtable ht = new Hashtable();
		s.computeMeasures(ht);
	}
}
