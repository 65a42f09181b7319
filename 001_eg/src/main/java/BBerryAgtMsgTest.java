/*
 * Polls three per-agent message counters over SNMP and reports them for each agent, two of them as
 * the change since the previous poll. computeMeasures reads the index column and three counter
 * columns through getMeasure and joins them by row key. It keeps the joined rows in prevhash, so
 * the next call can subtract the stored counts from the new ones. On the first call with data
 * there is no snapshot yet, so each agent gets three -5 values. main builds one instance from the
 * command-line arguments and runs a single poll.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This test reports the failed, pending and expired message counts of the
 * BlackBerry agents, read over SNMP.
 */
public class BBerryAgtMsgTest extends EgSnmpGenericTest {

	/**
	 * Last non-empty snapshot, keyed by the agent name from the index column; each value lists the
	 * failed, pending and expired counts in that order, and it lives across calls.
	 */
	private Hashtable prevhash = new Hashtable();

	public BBerryAgtMsgTest(String args[]) {
		super(args);
		isNewDynamicInfoTest = true;
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		// Only "true" or "yes", in any case, turns debug on, and a missing value turns it off; any
		// other value leaves debug as it was.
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
		// Each table maps the same row key to that column's value, so the lookups below join
		// columns by key; a failed walk gives an empty table.
		Hashtable index = getMeasure(".1.3.6.1.4.1.3530.6.7.10.10.10.1.4");
		Hashtable Msgs_Failed = getMeasure(".1.3.6.1.4.1.3530.6.7.10.40.10.1.10");
		Hashtable Msgs_Pending = getMeasure(".1.3.6.1.4.1.3530.6.7.10.40.10.1.16");
		Hashtable Msgs_Expired = getMeasure(".1.3.6.1.4.1.3530.6.7.10.40.10.1.18");
		if (debug) {
			System.out.println("[BBerryAgtMsgTest] index===>" + index);
			System.out.println("[BBerryAgtMsgTest] Msgs_Failed ==>"
					+ Msgs_Failed);
			System.out.println("[BBerryAgtMsgTest] Msgs_Pending ===>"
					+ Msgs_Pending);
			System.out.println("[BBerryAgtMsgTest] Msgs_Expired ===>"
					+ Msgs_Expired);
		}
		String info = "";
		String s2 = "";
		String s3 = "";
		String s4 = "";
		String i = "";
		// Only keys in the index column make rows; a key missing from a counter column ends up as
		// -5.
		Enumeration enm = index.keys();
		while (enm.hasMoreElements()) {
			i = (String) enm.nextElement();
			info = (String) index.get(i);
			s2 = (String) Msgs_Failed.get(i);
			s3 = (String) Msgs_Pending.get(i);
			s4 = (String) Msgs_Expired.get(i);
			// -5 marks a value that was not reported
			if (s2 == null || s2.length() == 0 || s2.equalsIgnoreCase("NULL")) {
				s2 = "-5";
			}
			if (s3 == null || s3.length() == 0 || s3.equalsIgnoreCase("NULL")) {
				s3 = "-5";

			}
			if (s4 == null || s4.length() == 0 || s4.equalsIgnoreCase("NULL")) {
				s4 = "-5";
			}
			ArrayList list = new ArrayList();
			// A non-numeric value makes the Double constructor throw NumberFormatException, which
			// ends the poll before prevhash is replaced.
			list.add(new Double(s2));
			list.add(new Double(s3));
			list.add(new Double(s4));
			// Rows sharing an index value collapse into one entry, and the last one enumerated
			// wins.
			curhash.put(info, list);
		}
		if (curhash != null && curhash.size() > 0) {
			Enumeration enm1 = curhash.keys();
			while (enm1.hasMoreElements()) {
				String v = (String) enm1.nextElement();
				// With an empty snapshot every row reports -5; otherwise a row absent from the
				// snapshot is skipped and gets no measure this call.
				if (prevhash != null && prevhash.size() > 0) {
					ArrayList curlist = (ArrayList) curhash.get(v);
					ArrayList prelist = (ArrayList) prevhash.get(v);
					if (prelist != null && curlist != null) {
						double diff1 = -5.0;
						double diff3 = -5.0;
						double currentCountMsgs_Failed = 0;
						double precountMsgs_Failed = 0;
						currentCountMsgs_Failed = ((Double) curlist.get(0))
								.doubleValue();
						double currentCountMsgs_Pending = ((Double) curlist
								.get(1)).doubleValue();
						double currentCountMsgs_Expired = ((Double) curlist
								.get(2)).doubleValue();
						precountMsgs_Failed = ((Double) prelist.get(0))
								.doubleValue();
						double precountMsgs_Expired = ((Double) prelist.get(2))
								.doubleValue();
						// For example, 14 failed now and 10 before gives 4; a -5 on either side
						// leaves the delta at -5.
						if (currentCountMsgs_Failed >= 0
								&& precountMsgs_Failed >= 0) {
							diff1 = currentCountMsgs_Failed
									- precountMsgs_Failed;
						}
						if (currentCountMsgs_Expired >= 0
								&& precountMsgs_Expired >= 0) {
							diff3 = currentCountMsgs_Expired
									- precountMsgs_Expired;

						}
						ArrayList diff = new ArrayList();
						diff.add(new Double(diff1));
						// Pending is reported as the current count, not as a change.
						diff.add(new Double(currentCountMsgs_Pending));
						diff.add(new Double(diff3));
						if (debug) {
							System.out
									.println("[BBerryAgtMsgTest]cur NumMsgs Pending===>"
											+ currentCountMsgs_Failed);
							System.out
									.println("[BBerryAgtMsgTest]pre NumMsgs Failed===>"
											+ precountMsgs_Failed);
							System.out
									.println("[BBerryAgtMsgTest]dif NumMsgs Failed===>"
											+ diff1);
							System.out
									.println("[BBerryAgtMsgTest]cur NumMsgs Pending===>"
											+ currentCountMsgs_Pending);
							System.out
									.println("[BBerryAgtMsgTest]cur NumMsgs Expired===>"
											+ currentCountMsgs_Expired);
							System.out
									.println("[BBerryAgtMsgTest]pre NumMsgs Expired===>"
											+ precountMsgs_Expired);
							System.out
									.println("[BBerryAgtMsgTest]dif NumMsgs Expired===>"
											+ diff3);
						}
						System.out
								.println("[BBerryAgtMsgTest][In IF block info]===>"
										+ v + "     [value]====>" + diff);
						addNewMeasure(v, diff);

					}
				} else {
					ArrayList list = new ArrayList();
					list.add(new Double(-5.0));
					list.add(new Double(-5.0));
					list.add(new Double(-5.0));
					if (debug) {
						System.out.println("[BBerryAgtMsgTest else]info===>"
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
		BBerryAgtMsgTest s = new BBerryAgtMsgTest(args);
		Hashtable ht = new Hashtable();
		s.computeMeasures(ht);
	}
}
