/*
 * Reads three scalar values over SNMP on each computeMeasures call and reports two of them as the
 * change since the previous call and the third as read. The last sample is kept in prevList, so
 * the first call after construction has no baseline and reports -5 for both change values. -5 is
 * also what getMeasure and getDiffValue substitute when a value cannot be read or a difference is
 * negative.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class WgConnsTest
	extends EgSnmpGenericTest {

	public ArrayList currList = new ArrayList();
	public ArrayList prevList = new ArrayList();

	public WgConnsTest(String[] args) {
		super(args);
		this.isNewDynamicInfoTest = true;
		this.snmpPortNo = getValueForParam("snmpPort");
		this.snmpVersion = getValueForParam("snmpVersion");
		this.community = getValueForParam("snmpCommunity");

		// Three matches the three values every list passed to addNewMeasure holds.
		setMeasureCount(3);
	}

	public void computeMeasures(Hashtable hashtable) {

		try {
			double d2;
			double d3;
			double d4;
			// fields wgConnPolicyHitCount
			String policyHitCount = this.getMeasure(".1.3.6.1.4.1.3097.6.3.30.0");

			//fields wgConnActiveCount
			String activeCount = this.getMeasure(".1.3.6.1.4.1.3097.6.3.34.0");

			//fields wgConnTotalCount
			String totalCount = this.getMeasure(".1.3.6.1.4.1.3097.6.3.80.0");

			this.currList = new ArrayList();

			// new Double throws on a non-numeric string; the catch below then skips addNewMeasure
			// and leaves prevList as it was.
			this.currList.add(new Double(policyHitCount));
			this.currList.add(new Double(activeCount));
			this.currList.add(new Double(totalCount));
			if (this.currList != null && this.currList.size() > 0) {

				d4 = ((Double) this.currList.get(2)).doubleValue();
				if (this.prevList != null && this.prevList.size() > 0) {
					d2 = ((Double) this.currList.get(0)).doubleValue();
					d3 = ((Double) this.prevList.get(0)).doubleValue();
					double d6 = this.getDiffValue(((Double) this.currList.
												   get(1)).doubleValue(),
												  ((Double) this.prevList.get(1)).
												  doubleValue());
					// Example: 150 now and 100 before gives 50; 80 now and 100 before gives -5
					// from getDiffValue.
					double d5 = d6 < 0 ? -5 : d6;

					d6 = -5;
					// Index 0 is differenced inline rather than through getDiffValue: both samples
					// must be non-negative, and a drop such as 100 to 80 yields -20, which the
					// next line turns into -5.
					if (d2 >= 0 && d3 >= 0) {
						d6 = d2 - d3;
					}
					d6 = d6 < 0.0 ? -5 : d6;
					ArrayList al = new ArrayList();
					al.add(new Double(d6));
					al.add(new Double(d5));
					al.add(new Double(d4));

					System.out.println("[WgConnsTest]  measureList===>" + al);
					this.addNewMeasure(al);

				}

				else {
					ArrayList al = new ArrayList();
					al.add(new Double(-5));
					al.add(new Double(-5));
					al.add(new Double(d4));

					System.out.println("[WgConnsTest]  al===>" + al);
					this.addNewMeasure(al);

				}
				this.prevList = (ArrayList) this.currList.clone();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public String getMeasure(String strOid) {

		boolean flag = this.runSnmpCmdForOid(strOid);
		String value = "";

		try {
			if (flag == true) {
				// If several rhs entries are non-blank, the last one wins.
				for (int i = 0; i < this.lhs.length; i++) {
					if (this.rhs[i] != null && this.rhs[i].trim().length() > 0) {
						value = this.rhs[i];
					}
				}
			}
			if (value == null || value.trim().length() == 0) {
				value = "-5";
			}
		}
		catch (Exception ex) {
			this.logToErrorFile("Error",
								"WgConnsTest error occured in getMeasures for targetHost :",
								this.targetHost);
			value = "-5";
		}
		return value;
	}

	private double getDiffValue(double d1, double d2) {
		double d3 = -5;
		try {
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
