/*
 * Polls three SNMP columns and joins the two counter columns to a key column. It then reports, per
 * key, how much the received and sent counters changed since the previous poll. getMeasure turns
 * each SNMP walk into a table of row key to value. computeMeasures builds a snapshot keyed by the
 * key column's values, subtracts the snapshot kept in prevhash from the last poll, and hands each
 * pair of deltas to addNewMeasure. When no earlier snapshot exists, every key reports -5 for both
 * measures, and -5 also marks any reading that could not be taken or compared.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/*******************************************************************************
 * File : BBerryRtrTrfTest.java
 * 
 */
class BBerryRtrTrfTest extends EgSnmpGenericTest {
	/**
	 * Snapshot from the last poll that produced rows: each key maps to a two-element list of
	 * Double, received first, then sent. It stays empty until computeMeasures has run once with
	 * data.
	 */
	private Hashtable prevhash = new Hashtable();

	public BBerryRtrTrfTest(String[] params) {
		super(params);
		snmpPortNo = super.getValueForParam("snmpPort");
		snmpVersion = super.getValueForParam("snmpVersion");
		community = super.getValueForParam("snmpCommunity");
		// A debug value other than true or yes, with case ignored, leaves debug at whatever the
		// superclass set; only a missing value forces it to false.
		String tempDebug = getValueForParam("debug");
		if (tempDebug == null) {
			debug = false;
		}
		if (tempDebug != null) {
			if (tempDebug.equalsIgnoreCase("true")
					|| tempDebug.equalsIgnoreCase("yes")) {
				debug = true;
			}
		}
		// Two measures per key, matching the two-element lists handed to addNewMeasure.
		setMeasureCount(2);
	}

	// -----------------------------------------------------------------------------------------------------

	public void computeMeasures(Hashtable params) {
		// KEY
		Hashtable index = getMeasure(".1.3.6.1.4.1.3530.6.7.35.10.10.1.4");
		Hashtable trans_recd = getMeasure(".1.3.6.1.4.1.3530.6.7.35.40.5.1.4");// MIB
		Hashtable trans_send = getMeasure(".1.3.6.1.4.1.3530.6.7.35.40.10.1.4");// MIB

		Hashtable mibhash = new Hashtable();
		if (debug) {
			System.out.println("[BBerryRtrTrfTest] index===>" + index);
			System.out.println("[BBerryRtrTrfTest] trans_recd_BB ==>"
					+ trans_recd);
			System.out.println("[BBerryRtrTrfTest] trans_send__BB ===>"
					+ trans_send);
		}
		String temp_res_trans_recd = "";
		String temp_res_trans_send = "";
		String value_trans_recd = "";
		String value_trans_send = "";
		// The index table's keys are looked up in both counter tables, and the index table's value
		// becomes the snapshot key. If two rows share the same index value, only the one
		// enumerated later is kept.
		for (Enumeration e = index.keys(); e.hasMoreElements();){
			String mibOid = (String) e.nextElement();
			String value1_index = (String) index.get(mibOid);
			String recd = (String) trans_recd.get(mibOid);
			
			String send = (String) trans_send.get(mibOid);
			// A missing, empty or literal NULL counter becomes -5 so the Double conversion below
			// gets a number. Any other non-numeric text makes new Double throw
			// NumberFormatException, which propagates out of computeMeasures.
			if (recd == null || recd.length() == 0||recd.equals("NULL")) {
				recd = "-5";
			}
			if (send == null || send.length() == 0||send.equals("NULL")) {
				send = "-5";
			}
			ArrayList list = new ArrayList();
			list.add(new Double(recd));
			list.add(new Double(send));
			mibhash.put(value1_index, list);
		}
		double prev_trans_recd_BB = -5;
		double cur_trans_recd_BB = 0;
		double diff_trans_recd_BB = -5;

		double prev_trans_send_BB = -5;
		double cur_trans_send_BB = 0;
		double diff_trans_send_BB = -5;
		

		if (mibhash != null && mibhash.size() > 0) {
			Enumeration enu = mibhash.keys();
			while (enu.hasMoreElements()) {
				String info = (String) enu.nextElement();

				// An empty prevhash means no earlier poll produced rows, so the else branch
				// reports -5 for both measures of every key.
				if (prevhash != null && prevhash.size() > 0) {
					ArrayList value = (ArrayList) mibhash.get(info);
					ArrayList value2 = (ArrayList) prevhash.get(info);
					
					// A key present now but absent from the last snapshot reports nothing this
					// poll; it gets deltas from the next poll on.
					if (value2 != null && value != null) {
						diff_trans_recd_BB = -5;
						diff_trans_send_BB = -5;
						cur_trans_recd_BB = ((Double) value.get(0))
								.doubleValue();
						cur_trans_send_BB = ((Double) value.get(1))
								.doubleValue();
						prev_trans_recd_BB = ((Double) value2.get(0))
								.doubleValue();
						prev_trans_send_BB = ((Double) value2.get(1))
								.doubleValue();
						// A delta is computed only when both readings are non-negative, so a -5 on
						// either side keeps the -5. For example, previous 100 and current 150 give
						// 50, while current 40 against previous 100 gives -60.
						if ((cur_trans_recd_BB >= 0) && (prev_trans_recd_BB >= 0)) {
							diff_trans_recd_BB = cur_trans_recd_BB
									- prev_trans_recd_BB;
						}
						if ((cur_trans_send_BB >= 0) && (prev_trans_send_BB >= 0)) {
							diff_trans_send_BB = cur_trans_send_BB
									- prev_trans_send_BB;
						}

						ArrayList retval = new ArrayList();
						retval.add(new Double(diff_trans_recd_BB));
						retval.add(new Double(diff_trans_send_BB));

						if (debug) {
							System.out
									.println("[BBerryRtrTrfTest]cur tot trans recd BB===>"
											+ cur_trans_recd_BB);
							System.out
									.println("[BBerryRtrTrfTest]pre tot trans recd BB===>"
											+ prev_trans_recd_BB);
							System.out
									.println("[BBerryRtrTrfTest]dif tot trans recd BB===>"
											+ diff_trans_recd_BB);
							System.out
									.println("[BBerryRtrTrfTest]cur tot trans send BB===>"
											+ cur_trans_send_BB);
							System.out
									.println("[BBerryRtrTrfTest]pre tot trans send BB===>"
											+ prev_trans_send_BB);
							System.out
									.println("[BBerryRtrTrfTest]dif tot trans send BB===>"
											+ diff_trans_send_BB);
						}
						// Printed whether or not debug is set.
						System.out.println("[BBerryRtrTrfTest][In IF block info]===>"
								+ info + "     [value]====>" + retval);
						

						addNewMeasure(info, retval);
					}
				} else {
					ArrayList value1 = new ArrayList();
					value1.add(new Double(-5));
					value1.add(new Double(-5));
					
					if (debug) {
						System.out.println("[BBerryRtrTrfTest else]info===>"
								+ info + "     value====>" + value1);
					}
					addNewMeasure(info, value1);
				}

			}
			// Runs only when this poll produced rows, so an empty poll keeps the older snapshot as
			// the baseline for the next one.
			this.prevhash = (Hashtable) mibhash.clone();
		}
	}

	// -----------------------------------------------------------------------------------------------------

	public Hashtable getMeasure(String mibOID) {
		// Rows come from the lhs and rhs arrays, paired by position, once runSnmpCmdForOid reports
		// success. A failed walk yields an empty table, and a repeated lhs entry keeps the later
		// value.
		boolean status = runSnmpCmdForOid(mibOID);
		Hashtable retHash = new Hashtable();
		String index = "";
		String value = "";
		if (status) {
			for (int i = 0; i < lhs.length; i++) {
				index = lhs[i];
				value = rhs[i];
				retHash.put(index, value);
			}
		}
		return retHash;
	}

	// -----------------------------------------------------------------------------------------------------

	public static void main(String[] Args) {
		BBerryRtrTrfTest sysTraffic = new BBerryRtrTrfTest(Args);
		// A single run starts with an empty prevhash, so it reports only the -5 baseline values.
		sysTraffic.computeMeasures(new Hashtable());
	}
}
