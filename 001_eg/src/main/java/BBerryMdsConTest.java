/*
 * Polls six SNMP tables, joins five of them on the index keys of the first, and reports five
 * values per row, each row named by the first table's value. Slot 0 is the second table's current
 * value. Slots 1 to 4 are the changes since the previous poll in the third, fourth, fifth and
 * sixth tables. getMeasure turns each walk into an index-to-value table, and computeMeasures
 * builds the rows. prevhash carries the last non-empty poll forward so differences can be taken,
 * so the first poll yields only -5 placeholders.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class BBerryMdsConTest extends EgSnmpGenericTest
{
	/**
	 * Holds the rows of the last poll that produced any, keyed by output row name. It is replaced
	 * whole, not merged, so a row missing from a non-empty poll drops out of the baseline.
	 */
	public Hashtable prevhash = new Hashtable();

	public BBerryMdsConTest(String[] args)
	{
		super(args);
		isNewDynamicInfoTest = true;
		this.snmpPortNo = getValueForParam("snmpPort");
		this.snmpVersion = getValueForParam("snmpVersion");
		this.community = getValueForParam("snmpCommunity");
		// Debug becomes true only for "true" or "yes" in any case; any other non-null value leaves
		// the inherited setting as it was.
		String d = getValueForParam("debug");

		if (d == null)
		{
			this.debug = false;
		}

		if ((d != null) && ((d.equalsIgnoreCase("true")) || (d.equalsIgnoreCase("yes"))))
		{
			this.debug = true;
		}

		// Five matches the five values in every output row.
		setMeasureCount(5);
	}

	public void computeMeasures(Hashtable params)
	{
		Hashtable index_userpend = new Hashtable();
		// Its keys drive the join and its values become the output row names; if this walk fails,
		// nothing is reported and the baseline stays as it was.
		Hashtable mds_enabled_users = getMeasure(".1.3.6.1.4.1.3530.6.7.40.10.10.1.4");
		Hashtable mds_refused_packets = getMeasure(".1.3.6.1.4.1.3530.6.7.40.20.5.1.6");

		Hashtable mds_invalid_conns = getMeasure(".1.3.6.1.4.1.3530.6.7.40.40.5.1.12");
		Hashtable success_srp_conns = getMeasure(".1.3.6.1.4.1.3530.6.7.40.40.5.1.14");
		Hashtable failed_srp_conns = getMeasure(".1.3.6.1.4.1.3530.6.7.40.40.10.1.2");
		Hashtable mds_trunc_conns = getMeasure(".1.3.6.1.4.1.3530.6.7.40.40.10.1.4");

		if (this.debug) {
			System.out.println("[BBerryMdsConTest]index===>" + mds_enabled_users);
			System.out.println("[BBerryMdsConTest] mds_refused_packets ==>" + mds_refused_packets);
			System.out.println("[BBerryMdsConTest] mds_invalid_conns ===>" + mds_invalid_conns);
			System.out.println("[BBerryMdsConTest] success_srp_conns===>" + success_srp_conns);
			System.out.println("[BBerryMdsConTest] failed_srp_conns ===>" + failed_srp_conns);
			System.out.println("[BBerryMdsConTest] mds_trunc_conns ===>" + mds_trunc_conns);
		}
		String entityID3 = "";
		String entityID0 = "";
		String entityID1 = "";
		String entityID2 = "";
		String entityID4 = "";
		String entityID5 = "";
		String index2 = "";

		Enumeration txenum = mds_enabled_users.keys();
		while (txenum.hasMoreElements())
		{
                         // A new list on each pass, because each one is stored in index_userpend
                         // and later kept as the baseline.
                         ArrayList entityIndex = new ArrayList();
			entityID3 = (String)txenum.nextElement();
			// Printed whether or not debug is on.
			System.out.println(" Key value in BBerryMdsConTest : " + entityID3);
			index2 = (String)mds_enabled_users.get(entityID3);

			entityID0 = (String)mds_refused_packets.get(entityID3);
			if ((entityID0 == null) || (entityID0.length() == 0) || (entityID0.equalsIgnoreCase("NULL"))) {
				entityID0 = "-5";
			}
			entityID1 = (String)mds_invalid_conns.get(entityID3);
			if ((entityID1 == null) || (entityID1.length() == 0) || (entityID1.equalsIgnoreCase("NULL"))) {
				entityID1 = "-5";
			}
			entityID2 = (String)success_srp_conns.get(entityID3);
			if ((entityID2 == null) || (entityID2.length() == 0) || (entityID2.equalsIgnoreCase("NULL"))) {
				entityID2 = "-5";
			}
			// entityID5 is added before entityID4, so the fifth table lands in slot 3 and the
			// sixth in slot 4.
			entityID5 = (String)failed_srp_conns.get(entityID3);
			if ((entityID5 == null) || (entityID5.length() == 0) || (entityID5.equalsIgnoreCase("NULL"))) {
				entityID5 = "-5";
			}
			entityID4 = (String)mds_trunc_conns.get(entityID3);
			if ((entityID4 == null) || (entityID4.length() == 0) || (entityID4.equalsIgnoreCase("NULL"))) {
				entityID4 = "-5";
			}
			entityIndex.add(new Double(entityID0));
			entityIndex.add(new Double(entityID1));
			entityIndex.add(new Double(entityID2));
			entityIndex.add(new Double(entityID5));
			entityIndex.add(new Double(entityID4));
			// Rows with equal first-table values share one key, so the one enumerated later
			// replaces the earlier.
			index_userpend.put(index2, entityIndex);
		}

		if ((index_userpend != null) && (index_userpend.size() > 0)) {
			Enumeration hashenum = index_userpend.keys();
			while (hashenum.hasMoreElements()) {
				String oid1 = (String)hashenum.nextElement();

				if ((this.prevhash != null) && (this.prevhash.size() > 0))
				{
					ArrayList curelem = (ArrayList)index_userpend.get(oid1);
					ArrayList predelem = (ArrayList)this.prevhash.get(oid1);
					// Each difference starts at -5 and is only set when both the current and the
					// previous reading are non-negative.
					double currpush = -5.0D; double currcache = -5.0D; double currdata_recd = -5.0D; double currdata_sent = -5.0D;
					double enabled_users = 0.0D; double push = 0.0D; double cache = 0.0D; double data_recd = 0.0D; double data_sent = 0.0D;
					double prevpush = 0.0D; double prevcache = 0.0D; double prevdata_recd = 0.0D; double prevdata_sent = 0.0D;

					// A row absent from the previous poll is skipped and gets no measure in this
					// run.
					if ((predelem != null) && (curelem != null))
					{
						// Slot 0 is passed through as read and not differenced, so the previous
						// slot 0 is never read.
						enabled_users = ((Double)curelem.get(0)).doubleValue();
						push = ((Double)curelem.get(1)).doubleValue();
						cache = ((Double)curelem.get(2)).doubleValue();
						data_recd = ((Double)curelem.get(3)).doubleValue();
						data_sent = ((Double)curelem.get(4)).doubleValue();

						prevpush = ((Double)predelem.get(1)).doubleValue();
						prevcache = ((Double)predelem.get(2)).doubleValue();
						prevdata_recd = ((Double)predelem.get(3)).doubleValue();
						prevdata_sent = ((Double)predelem.get(4)).doubleValue();
						// For example, a previous 7 and a current 12 in slot 1 give 5, while a -5
						// placeholder on either side keeps the result at -5.
						if ((push >= 0.0D) && (prevpush >= 0.0D)) {
							currpush = push - prevpush;
						}
						if ((cache >= 0.0D) && (prevcache >= 0.0D)) {
							currcache = cache - prevcache;
						}
						if ((data_recd >= 0.0D) && (prevdata_recd >= 0.0D)) {
							currdata_recd = data_recd - prevdata_recd;
						}
						if ((data_sent >= 0.0D) && (prevdata_sent >= 0.0D)) {
							currdata_sent = data_sent - prevdata_sent;
						}

						ArrayList index_value = new ArrayList();
						index_value.add(new Double(enabled_users));
						index_value.add(new Double(currpush));
						index_value.add(new Double(currcache));
						index_value.add(new Double(currdata_recd));
						index_value.add(new Double(currdata_sent));
						if (this.debug) {
							System.out.println("[BBerryMdsConTest]curr mds enabled usrs ===>" + enabled_users);
							System.out.println("[BBerryMdsConTest]curr mds push conns ===>" + push);
							System.out.println("[BBerryMdsConTest]prev mds push conns ===>" + prevpush);
							System.out.println("[BBerryMdsConTest]diff mds push conns ===>" + currpush);
							System.out.println("[BBerryMdsConTest]curr mds cache conns ===>" + cache);
							System.out.println("[BBerryMdsConTest]prev mds cache conns ===>" + prevcache);
							System.out.println("[BBerryMdsConTest]diff mds cache conns ===>" + currcache);
							System.out.println("[BBerryMdsConTest]curr mds data pkts recd ===>" + data_recd);
							System.out.println("[BBerryMdsConTest]prev mds data pkts recd ===>" + prevdata_recd);
							System.out.println("[BBerryMdsConTest]diff mds data pkts recd ===>" + currdata_recd);
							System.out.println("[BBerryMdsConTest]curr mds data pkts sent ===>" + data_sent);

							System.out.println("[BBerryMdsConTest]prev mds data pkts sent ===>" + prevdata_sent);
							System.out.println("[BBerryMdsConTest]diff mds data pkts sent ===>" + currdata_sent);
							System.out.println("[BBerryMdsConTest]info===>" + oid1 + "     value====>" + index_value);
						}

						addNewMeasure(oid1, index_value);
					}
				} else {
                                 // With no baseline, every row gets five -5 placeholders, matching
                                 // the measure count.
                                 ArrayList index_value = new ArrayList();
					index_value.add(new Double(-5.0D));
					index_value.add(new Double(-5.0D));
					index_value.add(new Double(-5.0D));
					index_value.add(new Double(-5.0D));
					index_value.add(new Double(-5.0D));
					if (this.debug) {
						System.out.println("[BBerryMdsConTest else]info===>" + oid1 + "     value====>" + index_value);
					}
					addNewMeasure(oid1, index_value);
				}
			}
			// Only a non-empty poll becomes the baseline. The clone shares the row lists, which
			// are built fresh each run and not changed afterwards.
			this.prevhash = ((Hashtable)index_userpend.clone());
		}
	}

	public Hashtable getMeasure(String oid)
	{
		// On success lhs and rhs hold the walk's index keys and values at matching positions. On
		// failure the returned table is empty, and lookups in it fall back to -5 in
		// computeMeasures.
		boolean res = runSnmpCmdForOid(oid);

		String index = "";
		String value = "";

		Hashtable retval = new Hashtable();
		if (res == true) {
			for (int i = 0; i < this.lhs.length; i++) {
				index = this.lhs[i];
				value = this.rhs[i];
				retval.put(index, value);
			}
		}
		return retval;
	}

	public static void main(String a[])
	{
		BBerryMdsConTest x = new BBerryMdsConTest(a);
		Hashtable prevMap = new Hashtable();
		// One call with no prior poll, so any rows found get only the -5 placeholders.
		x.computeMeasures(prevMap);
	}
}
