/*
 * Reads eight columns of an SNMP table, joins them on the keys getMeasure returns into one
 * seven-value list per name from the first column, and reports each name's values as changes since
 * the previous call. curhash holds this call's lists and prevhash a copy of the last call's. The
 * first call that finds rows reports all -5 because there is no baseline, and later calls skip
 * names that were absent before. getDiffValue yields -5 for any difference where the previous
 * value is negative or above the current one.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class WgPolicyTest
	extends EgSnmpGenericTest {
	public Hashtable curhash = new Hashtable();
	public Hashtable prevhash = new Hashtable();

	public WgPolicyTest(String [] args) {
		super(args);
		// Seven matches the length of every list passed to addNewMeasure.
		setMeasureCount(7);
		this.isNewDynamicInfoTest = true;
		this.snmpPortNo = getValueForParam("snmpPort");
		this.snmpVersion = getValueForParam("snmpVersion");
		this.community = getValueForParam("snmpCommunity");
	}

	public void computeMeasures(Hashtable hashtable) {

		try {
			double d1;
			double d2;
			double d3;
			//PolicyName
			Hashtable pHashtable = getMeasure(".1.3.6.1.4.1.3097.4.2.2.1.2");

			//tx rate
			Hashtable pHashtable1 = getMeasure(".1.3.6.1.4.1.3097.4.2.2.1.3");

			//rx rate
			Hashtable pHashtable2 = getMeasure(".1.3.6.1.4.1.3097.4.2.2.1.4");

			//policyTxJitter
			Hashtable pHashtable3 = getMeasure(".1.3.6.1.4.1.3097.4.2.2.1.5");

			//policyRxJitter
			Hashtable pHashtable4 = getMeasure(".1.3.6.1.4.1.3097.4.2.2.1.6");

			//policeyTxPacketLoss
			Hashtable pHashtable5 = getMeasure(".1.3.6.1.4.1.3097.4.2.2.1.7");

			//fields :wgFilterPolicyHitCount
			Hashtable pHashtable6 = getMeasure(".1.3.6.1.4.1.3097.4.2.2.1.12");

			//policyRxPacketLoss
			Hashtable pHashtable7 = getMeasure(".1.3.6.1.4.1.3097.4.2.2.1.18");

			String txRate = "";
			String rxRate = "";
			String policyTxJitter = "";
			String policyRxJitter = "";
			String txPacketLoss = "";
			String rxPacketLoss = "";
			String filterPolicyHitCount = "";
			String policyName = "";


			// Cleared rather than replaced; prevhash is a separate clone, so this does not erase
			// the baseline.
			this.curhash.clear();
			Enumeration e = pHashtable.keys();
			while (e.hasMoreElements()) {
				String s = (String) e.nextElement();
				String name = (String) pHashtable.get(s);
				String txrate = (String) pHashtable1.get(s);
				String rxrate = (String) pHashtable2.get(s);
				String txjitter = (String) pHashtable3.get(s);
				String rxjitter = (String) pHashtable4.get(s);
				String txpktloss = (String) pHashtable5.get(s);
				String hitcount = (String) pHashtable6.get(s);
				String rxpktloss = (String) pHashtable7.get(s);
				// A key missing from a column gets -5, so a partly read table still yields a full
				// seven-value list.
				if (txrate == null) {
					txrate = "-5";
				}


				if (rxrate == null) {
					rxrate = "-5";
				}


				if (txjitter == null) {
					txjitter = "-5";
				}


				if (rxjitter == null) {
					rxjitter = "-5";
				}
				if (txpktloss == null) {
					txpktloss = "-5";
				}


				if (hitcount == null) {
					hitcount = "-5";
				}

				if (rxpktloss == null) {
					rxpktloss = "-5";
				}

				ArrayList dblList = new ArrayList();

				// A non-numeric entry makes new Double throw, which ends this call in the catch
				// below without updating prevhash.
				dblList.add(new Double(txrate));
				dblList.add(new Double(rxrate));
				dblList.add(new Double(txjitter));
				dblList.add(new Double(rxjitter));
				dblList.add(new Double(txpktloss));
				dblList.add(new Double(hitcount));
				dblList.add(new Double(rxpktloss));

				// Two keys with the same name overwrite each other.
				this.curhash.put(name, dblList);

			}

			// When no rows were read, curhash is empty, nothing is reported and prevhash keeps the
			// older sample.
			if (this.curhash != null && this.curhash.size() > 0) {

				Enumeration e1 = this.curhash.keys();
				while (e1.hasMoreElements()) {
					d1 = -5;
					d2 = -5;
					d3 = -5;
					double d5;
					double d6;
					double d7;
					double d8;
					double d9;
					double d10;

					String name = (String) e1.nextElement();
					if (this.prevhash != null && this.prevhash.size() > 0) {

						ArrayList al = new ArrayList();
						ArrayList prevList = (ArrayList) this.prevhash.get(
								name);
						ArrayList curList = (ArrayList) this.curhash.get(name);
						// A name new since the last call is skipped here; it gets a baseline when
						// prevhash is replaced after the loop.
						if (prevList == null) {
							continue;
						}

						d3 = ( (Double) curList.get(0)).doubleValue();
						d5 = ( (Double) curList.get(1)).doubleValue();
						d6 = ( (Double) curList.get(2)).doubleValue();
						d7 = ( (Double) curList.get(3)).doubleValue();
						d8 = ( (Double) curList.get(4)).doubleValue();
						d9 = ( (Double) curList.get(5)).doubleValue();

						d1 = ( (Double) prevList.get(0)).doubleValue();
						d2 = ( (Double) prevList.get(1)).doubleValue();
						d10 = ( (Double) prevList.get(2)).doubleValue();
						double d12 = ( (Double) prevList.get(3)).doubleValue();
						double d13 = ( (Double) prevList.get(4)).doubleValue();
						double d14 = ( (Double) prevList.get(5)).doubleValue();

						double d15 = ( (Double) curList.get(6)).doubleValue();

						double d16 = this.getDiffValue(d3, d1);
						// Only the first difference is divided by 1024, e.g. 3072 becomes 3. A -5
						// from getDiffValue becomes about -0.0049, which the block below turns
						// back to -5.
						d16 = d16 / 1024;
						double d17 = this.getDiffValue(d5, d2);
						double d18 = this.getDiffValue(d6, d10);
						double d19 = this.getDiffValue(d7, d12);
						double d20 = this.getDiffValue(d8, d13);
						double d21 = this.getDiffValue(d9, d14);

						d16 = d16 < 0 ? -5 : d16;
						d17 = d17 < 0 ? -5 : d17;
						d18 = d18 < 0 ? -5 : d18;
						d19 = d19 < 0 ? -5 : d19;
						d20 = d20 < 0 ? -5 : d20;
						d21 = d21 < 0 ? -5 : d21;

						al.add(new Double(d16));
						al.add(new Double(d17));
						al.add(new Double(d18));
						al.add(new Double(d19));
						al.add(new Double(d20));
						al.add(new Double(d21));
						// The seventh value is reported as read, not differenced.
						al.add(new Double(d15));

						System.out.println("[WgPolicyTest]info====>" + name + " " + " MeasureList===>" + al);
						this.addNewMeasure(name, al);

					}

					else {
						// Reached only while prevhash is empty, that is on the first call that
						// finds rows.
						ArrayList al = new ArrayList();
						al.add(new Double(-5));
						al.add(new Double(-5));
						al.add(new Double(-5));
						al.add(new Double(-5));
						al.add(new Double(-5));
						al.add(new Double(-5));
						al.add(new Double(-5));

						System.out.println("[WgPolicyTest] info==>" + name + " " +
										   "valueList====>" + al);
						this.addNewMeasure(name, al);

					}

				}

				// clone copies the table but shares the lists; this is enough because each call
				// builds new lists.
				this.prevhash = (Hashtable) this.curhash.clone();
			}

		}
		catch (Exception ex) {
			ex.printStackTrace();

		}
	}

	public Hashtable getMeasure(String strOid) {
		boolean flag = this.runSnmpCmdForOid(strOid);
		Hashtable pHashtable = new Hashtable();

		String value = "";
		String sub = "";

		try {
			if (flag == true) {
				for (int i = 0; i < this.lhs.length; i++) {
					// Each table is keyed by the lhs entry at the same position; rhs entries are
					// trimmed, and blank ones become -5.
					sub = this.lhs[i];
					if (this.rhs[i] != null &&
						this.rhs[i].trim().length() > 0) {
						value = this.rhs[i].trim();
					}
					else {
						value = "-5";
					}

					pHashtable.put(sub, value);
				}

			}
		}
		catch (Exception ex) {

			// On an exception the entries added so far are still returned.
			this.logToErrorFile("Error",
								"WgPolicyTest error occured in getMeasures for targetHost :",
								this.targetHost);

		}
		return pHashtable;
	}

	private double getDiffValue(double currval, double prevval) {

		double d1 = -5;
		try {
			// Example: 120 now and 100 before gives 20; 90 now and 100 before, or a -5 before,
			// gives -5.
			if (prevval >= 0 && prevval <= currval) {
				d1 = currval - prevval;
			}
			else {
				d1 = -5;
			}

		}
		catch (Exception ex) {
			ex.printStackTrace();
			d1 = -5;
		}
		return d1;

	}

}
