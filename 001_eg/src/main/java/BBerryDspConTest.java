/*
 * Polls dispatcher connection rows over SNMP and reports, for each connection, its state, its
 * average response time divided by 1000, and the change in its error count since the previous
 * poll. computeMeasures joins five columns by row key through getMeasure and builds each row's
 * name from the index value and the dispatcher index. It keeps the rows in prevhash across calls.
 * The first call with data reports three -5 values per row; later calls subtract the stored error
 * count from the current one. main runs one poll from the command-line arguments.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This test reports the connection state, average response time and error
 * count of the BlackBerry dispatcher connections, read over SNMP.
 */
class BBerryDspConTest extends EgSnmpGenericTest {

	/**
	 * Last non-empty snapshot, keyed by the joined name; each value lists the state, the scaled
	 * response time and the error count.
	 */
	private Hashtable prevhash = new Hashtable();

	public BBerryDspConTest(String args[]) {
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
		setMeasureCount(3);
	}

	public void computeMeasures(Hashtable params) {
		Hashtable curhash = new Hashtable();
		Hashtable index = getMeasure(".1.3.6.1.4.1.3530.6.7.15.90.5.1.6");
		Hashtable Dsp_index = getMeasure(".1.3.6.1.4.1.3530.6.7.15.90.5.1.4");
		Hashtable ConnState = getMeasure(".1.3.6.1.4.1.3530.6.7.15.90.15.1.2");
		Hashtable Avg_Response_Time = getMeasure(".1.3.6.1.4.1.3530.6.7.15.90.15.1.14");
		Hashtable Num_of_Error = getMeasure(".1.3.6.1.4.1.3530.6.7.15.90.15.1.16");
		if (debug) {
			System.out
					.println("[BBerryDspConTest] Connection State==>"
							+ ConnState);
			System.out.println("[BBerryDspConTest] Avg Response Time ===>"
					+ Avg_Response_Time);
			System.out.println("[BBerryDspConTest] Number of Errors ===>"
					+ Num_of_Error);
		}
		String info = "";
		String s2 = "";
		String s3 = "";
		String s4 = "";
		// Declared outside the loop, so a row can carry over the last value set here. It is always
		// set now, in one branch or the other below.
		double diff3 = -5;
		String Dsp_Index = "";
		String temp4 = "";
		String str = "";
		String str1 = "";
		String i = "";
		Enumeration enm = index.keys();
		while (enm.hasMoreElements()) {
			i = (String) enm.nextElement();
			System.out
					.println(" Key value in BBerryDspConTest : " + i);
			info = (String) index.get(i);
			Dsp_Index = (String) Dsp_index.get(i);
			// Joins the two index columns, so "x" and "2" give "x_2"; a missing dispatcher index
			// shows up as the text null.
			str = info + '_' + Dsp_Index;
			s2 = (String) ConnState.get(i);
			s3 = (String) Avg_Response_Time.get(i);
			s4 = (String) Num_of_Error.get(i);
			// -5 marks a value that was not reported
			if (s2 == null || s2.length() == 0 || s2.equalsIgnoreCase("NULL")) {
				s2 = "-5";
			}
			if (s3 == null || s3.length() == 0 || s3.equalsIgnoreCase("NULL")) {
				s3 = "-5";
				diff3 = -5;
			} else {
				// Divided by 1000; a missing value stays -5. For example
				// 2500 becomes 2.5.
				diff3 = Double.parseDouble(s3) / 1000;
			}
			if (s4 == null || s4.length() == 0 || s4.equalsIgnoreCase("NULL")) {
				s4 = "-5";
			}
			ArrayList list = new ArrayList();
			// A non-numeric state or error count makes the Double constructor throw
			// NumberFormatException; parseDouble above does the same for the response time. Either
			// one ends the poll before prevhash changes.
			list.add(new Double(s2));
			list.add(new Double(diff3));
			list.add(new Double(s4));
			if (debug) {
				System.out.println("[BBerryDspConTest][info]==>" + str
						+ " value====>" + list);
			}
			curhash.put(str, list);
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
						double diff2 = -5.0;
						double currentCountConnReliability = 0;
						double currentCountAvgResp = 0;
						double currentCountMsgs_Expired = 0;
						double precountMsgs_Failged = 0;
						currentCountConnReliability = ((Double) curlist.get(0))
								.doubleValue();
						currentCountAvgResp = ((Double) curlist.get(1))
								.doubleValue();
						currentCountMsgs_Expired = ((Double) curlist.get(2))
								.doubleValue();
						precountMsgs_Failged = ((Double) prelist.get(2))
								.doubleValue();
						// Only the error count is differenced: 7 errors now and 4 before gives 3,
						// and a -5 on either side leaves -5.
						if (currentCountMsgs_Expired >= 0
								&& precountMsgs_Failged >= 0) {
							diff2 = currentCountMsgs_Expired
									- precountMsgs_Failged;

						}
						ArrayList diff1 = new ArrayList();
						// State and response time go out as read in this poll.
						diff1.add(new Double(currentCountConnReliability));
						diff1.add(new Double(currentCountAvgResp));
						diff1.add(new Double(diff2));
						if (debug) {
							System.out
									.println("[BBerryDspConTest]cur State of Connection ===>"
											+ currentCountConnReliability);
							System.out
									.println("[BBerryDspConTest]Cur Avg Res Time        ===>"
											+ currentCountAvgResp);
							System.out
									.println("[BBerryDspConTest]dif NumofErrors         ===>"
											+ diff2);
						}
						System.out
								.println("[BBerryDspConTest][In IF block info]===>"
										+ v + "     [value]====>" + diff1);
						addNewMeasure(v, diff1);

					}
				} else {
					ArrayList list = new ArrayList();
					list.add(new Double(-5.0));
					list.add(new Double(-5.0));
					list.add(new Double(-5.0));
					if (debug) {
						System.out.println("[BBerryDspConTest else]info===>"
								+ v + "     value====>" + list);
					}
					addNewMeasure(v, list);
				}
			}
			// Replaced only when this poll produced rows, so an empty poll keeps the older
			// snapshot.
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
		BBerryDspConTest s = new BBerryDspConTest(args);
		Hashtable ht = new Hashtable();
		s.computeMeasures(ht);
	}
}
