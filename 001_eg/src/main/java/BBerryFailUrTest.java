/*
 * Polls three SNMP tables, joins their rows on the index keys of the first, and reports two values
 * per row: the change in the second table's value since the previous poll, and the third table's
 * current value. getMeasure turns one walk into an index-to-value table. computeMeasures builds
 * the joined rows, then compares them with prevhash, which holds the rows of the last poll that
 * produced any. So the first poll reports only -5 placeholders, and later polls report
 * differences.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class BBerryFailUrTest extends EgSnmpGenericTest
{
	/**
	 * Rows of the last poll that produced any, keyed like the output. Until then it is empty,
	 * which makes computeMeasures emit -5 for every row.
	 */
	private Hashtable prevhash = new Hashtable();

	public BBerryFailUrTest(String[] args)

	{

		super(args);
		isNewDynamicInfoTest = true;
		this.snmpPortNo = getValueForParam("snmpPort");
		this.snmpVersion = getValueForParam("snmpVersion");
		this.community = getValueForParam("snmpCommunity");
		// Debug becomes true only for "true" or "yes" in any case; any other non-null value leaves
		// the inherited setting untouched.
		String d = getValueForParam("debug");

		if (d == null)
		{
			this.debug = false;
		}

		if ((d != null) && ((d.equalsIgnoreCase("true")) || (d.equalsIgnoreCase("yes"))))
		{
			this.debug = true;
		}

		// Two matches the two values that every output row carries.
		setMeasureCount(2);
	}

	public void computeMeasures(Hashtable params)
	{
		Hashtable index_userpend = new Hashtable();
		// All three tables are looked up by the same index keys; the first table's values, not its
		// keys, name the output rows.
		Hashtable mds_no_of_users_added = getMeasure(".1.3.6.1.4.1.3530.6.7.10.10.10.1.4");
		Hashtable mds_no_of_users = getMeasure(".1.3.6.1.4.1.3530.6.7.10.20.10.1.4");
		Hashtable mds_push_trans_pending = getMeasure(".1.3.6.1.4.1.3530.6.7.10.20.13.1.2");

		if (this.debug) {
			System.out.println("[BBerryFailUrTest] index===>" + mds_no_of_users_added);
			System.out.println("[BBerryFailUrTest] No_Usrs_Added ==>" + mds_no_of_users);
			System.out.println("[BBerryFailUrTest] No_Trans_Pending ===>" + mds_push_trans_pending);
		}
		String entityID3 = "";
		String entityID0 = "";
		String entityID1 = "";
		String index2 = "";

		Enumeration txenum = mds_no_of_users_added.keys();
		while (txenum.hasMoreElements())
		{
                         // A new list on each pass, since every row list is stored in
                         // index_userpend and kept into the next poll.
                         ArrayList entityIndex = new ArrayList();
			entityID3 = (String)txenum.nextElement();
			// Printed whether or not debug is on.
			System.out.println(" Key value in BBerryFailUrTest : " + entityID3);
			index2 = (String)mds_no_of_users_added.get(entityID3);
			entityID0 = (String)mds_no_of_users.get(entityID3);
			entityID1 = (String)mds_push_trans_pending.get(entityID3);
			// A missing, empty or NULL cell becomes -5. Any other text that is not a number makes new
			// Double throw NumberFormatException.
			if ((entityID0 == null) || (entityID0.length() == 0) || entityID0.equalsIgnoreCase("NULL")) {
				entityID0 = "-5";
			}
			if ((entityID1 == null) || (entityID1.length() == 0) || entityID1.equalsIgnoreCase("NULL")) {
				entityID1 = "-5";
			}
			entityIndex.add(new Double(entityID0));
			entityIndex.add(new Double(entityID1));

			// Rows whose first-table values are equal share one key, so the one enumerated later
			// replaces the earlier.
			index_userpend.put(index2, entityIndex);
		}

		if ((index_userpend != null) && (index_userpend.size() > 0)) {
			Enumeration hashenum = index_userpend.keys();
			while (hashenum.hasMoreElements()) {
				String oid1 = (String)hashenum.nextElement();

				// A non-empty previous poll means differences can be taken; otherwise every row
				// gets placeholders.
				if ((this.prevhash != null) && (this.prevhash.size() > 0))
				{
					ArrayList curelem = (ArrayList)index_userpend.get(oid1);
					ArrayList predelem = (ArrayList)this.prevhash.get(oid1);
					// useranems stays -5 unless both counts are non-negative. For example, a
					// previous 10 and a current 14 give 4, while a current -5 gives -5.
					double useranems = -5.0D; double no_users = 0.0D; double no_pend_usr = 0.0D; double prev_no_usr = 0.0D;

					// A row absent from the previous poll gets no measure at all in this run.
					if ((predelem != null) && (curelem != null))
					{
						no_users = ((Double)curelem.get(0)).doubleValue();
						no_pend_usr = ((Double)curelem.get(1)).doubleValue();

						prev_no_usr = ((Double)predelem.get(0)).doubleValue();

						if ((no_users >= 0.0D) && (prev_no_usr >= 0.0D)) {
							useranems = no_users - prev_no_usr;
						}

						ArrayList index_value = new ArrayList();
						index_value.add(new Double(useranems));
						index_value.add(new Double(no_pend_usr));
						if (this.debug) {
							System.out.println("[BBerryFailUrTest]cur NumofUsrs Added===>" + no_users);
							System.out.println("[BBerryFailUrTest]pre NumofUsrs Added===>" + prev_no_usr);
							System.out.println("[BBerryFailUrTest]dif NumofUsrs Added===>" + useranems);
							System.out.println("[BBerryFailUrTest]cur Num of pending Trans===>" + no_pend_usr);
						}

						System.out.println("[BBerryFailUrTest][In IF block info]===>" + oid1 + "     [value]====>" + index_value);
						addNewMeasure(oid1, index_value);
					}
				} else {
                                 ArrayList index_value = new ArrayList();
					index_value.add(new Double(-5.0D));
					index_value.add(new Double(-5.0D));
					if (this.debug) {
						System.out.println("[BBerryFailUrTest else]info===>" + oid1 + "     value====>" + index_value);
					}
					addNewMeasure(oid1, index_value);
				}
			}
			// Only a non-empty poll becomes the new baseline, so an empty walk keeps the old one.
			// The clone shares the row lists, which are built anew each run and not changed
			// afterwards.
			this.prevhash = ((Hashtable)index_userpend.clone());
		}
	}

	public Hashtable getMeasure(String oid)
	{
		// Pairs lhs[i] with rhs[i] as left by the walk. On failure the table is empty, so every
		// lookup in it returns null and the caller substitutes -5.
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
		BBerryFailUrTest x = new BBerryFailUrTest(a);
		Hashtable prevMap = new Hashtable();
		// A single call with no prior poll, so every row it finds gets the -5 placeholders.
		x.computeMeasures(prevMap);
	}
}
