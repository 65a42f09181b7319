/*
 * Samples six scalar SNMP values per computeMeasures call and reports how much each grew since the
 * previous call. The previous sample lives in prevList and is replaced by a copy of currList after
 * each reported call, so calls must run in sequence against one instance to give meaningful
 * differences. The first call reports six -5 values, and -5 also marks any value getMeasure could
 * not read and any difference getDiffValue rejects.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class WgSaStatisticsTest
	extends EgSnmpGenericTest {

	public ArrayList currList = new ArrayList();
	public ArrayList prevList = new ArrayList();

	public WgSaStatisticsTest(String [] args) {
		super(args);
		// Six matches the length of every list passed to addNewMeasure.
		this.setMeasureCount(6);
		this.isNewDynamicInfoTest = true;
		this.snmpPortNo = this.getValueForParam("snmpPort");
		this.snmpVersion = this.getValueForParam("snmpVersion");
		this.community = this.getValueForParam("snmpCommunity");
	}


	public void computeMeasures(Hashtable hashtable) {
		try {

			//fields SAEncOctets
			String s1 = this.getMeasure(".1.3.6.1.4.1.3097.3.1.2.2.0");

			//fields SADecOctets
			String s2 = this.getMeasure(".1.3.6.1.4.1.3097.3.1.2.4.0");

			//fields SAEncPackets
			String s3 = this.getMeasure(".1.3.6.1.4.1.3097.3.1.2.6.0");

			//fields SADecPackets
			String s4 = this.getMeasure(".1.3.6.1.4.1.3097.3.1.2.8.0");

			//fields SAEncDrops
			String s5 = this.getMeasure(".1.3.6.1.4.1.3097.3.1.2.10.0");

			//fields SADecDrops
			String s6 = this.getMeasure(".1.3.6.1.4.1.3097.3.1.2.12.0");

			// Rebuilt on every call, so prevList, a clone of the earlier list, is never changed
			// through it.
			this.currList = new ArrayList();
			// A value that is not a number makes new Double throw; the catch then skips this
			// call's report and prevList keeps the older sample.
			this.currList.add(new Double(s1));
			this.currList.add(new Double(s2));
			this.currList.add(new Double(s3));
			this.currList.add(new Double(s4));
			this.currList.add(new Double(s5));
			this.currList.add(new Double(s6));

			if (this.currList != null && this.currList.size() > 0) {
				if (this.prevList != null && this.prevList.size() > 0) {
					double v1 = ( (Double) this.currList.get(0)).doubleValue();
					double v2 = ( (Double) this.prevList.get(0)).doubleValue();
					double v3 = ( (Double) this.currList.get(1)).doubleValue();
					double v4 = ( (Double) this.prevList.get(1)).doubleValue();
					double v5 = ( (Double) this.currList.get(2)).doubleValue();
					double v6 = ( (Double) this.prevList.get(2)).doubleValue();
					double v7 = ( (Double) this.currList.get(3)).doubleValue();
					double v8 = ( (Double) this.prevList.get(3)).doubleValue();
					double v9 = ( (Double) this.currList.get(4)).doubleValue();
					double v10 = ( (Double) this.prevList.get(4)).doubleValue();
					double v11 = ( (Double) this.currList.get(5)).doubleValue();
					double v12 = ( (Double) this.prevList.get(5)).doubleValue();

					// Arguments are current then previous, e.g. 5000 and 4200 gives 800.
					double v13 = this.getDiffValue(v1, v2);
					double v14 = this.getDiffValue(v3, v4);
					double v15 = this.getDiffValue(v5, v6);
					double v16 = this.getDiffValue(v7, v8);
					double v17 = this.getDiffValue(v9, v10);
					double v18 = this.getDiffValue(v11, v12);

					// Keeps every reported difference either non-negative or exactly -5.
					v13 = v13 < 0 ? -5 : v13;
					v14 = v14 < 0 ? -5 : v14;
					v15 = v15 < 0 ? -5 : v15;
					v16 = v16 < 0 ? -5 : v16;
					v17 = v17 < 0 ? -5 : v17;
					v18 = v18 < 0 ? -5 : v18;

					ArrayList al = new ArrayList();
					al.add(new Double(v13));
					al.add(new Double(v14));
					al.add(new Double(v15));
					al.add(new Double(v16));
					al.add(new Double(v17));
					al.add(new Double(v18));

					System.out.println(
							"[WgSaStatisticsTest]  value===>" + al);
					this.addNewMeasure(al);
				}

				else {
					// Only the first call, while prevList is still empty, takes this branch.
					ArrayList al = new ArrayList();
					al.add(new Double(-5));
					al.add(new Double( -5));
					al.add(new Double( -5));
					al.add(new Double( -5));
					al.add(new Double( -5));
					al.add(new Double( -5));
					System.out.println(
							"[WgSaStatisticsTest]  value===>" + al);
					this.addNewMeasure(al);
				}
				// The clone is a separate list, so rebuilding currList next call leaves this
				// baseline intact.
				this.prevList = (ArrayList) this.currList.clone();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	public String getMeasure(String s) {
		boolean flag = this.runSnmpCmdForOid(s);
		String s1 = "";
		try {
			if (flag == true) {
				// Every non-blank entry overwrites s1, so the last one is used.
				for (int i = 0; i < this.lhs.length; i++) {
					if (this.rhs[i] != null &&
						this.rhs[i].trim().length() > 0) {
						s1 = this.rhs[i];
					}
				}
			}
			// A false flag or only blank entries leaves s1 empty, which becomes -5.
			if (s1 == null || s1.trim().length() == 0) {
				s1 = "-5";
			}

		}
		catch (Exception ex) {
			this.logToErrorFile("Error",
								"WgSaStatisticsTest error occured in getMeasures for targetHost :",
								this.targetHost);
			s1 = "-5";
		}
		return s1;
	}

	private double getDiffValue(double d1, double d2) {
		double d3 = -5;
		try {
			// The previous value must be non-negative and not above the current one; e.g. 10 after
			// 12 gives -5 rather than -2.
			if (d2 >= 0 && d2 <= d1) {
				d3 = d1 - d2;
			}
			else {
				d3 = -5;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			d3 = -5;
		}
		return d3;
	}


}
