/*
 * Reads five scalar values over SNMP on each computeMeasures call and reports the change in each
 * since the previous call. currList holds this call's values and prevList a copy of the last
 * call's; the first call has no baseline and reports all five as -5. getMeasure returns -5 as a
 * string for any value it cannot read, and getDiffValue returns -5 for any difference where the
 * previous value is negative or larger, so every reported value is a non-negative difference or
 * -5.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class WgSaErrorsTest
	extends EgSnmpGenericTest {
	public ArrayList currList = new ArrayList();
	public ArrayList prevList = new ArrayList();

	public WgSaErrorsTest(String [] args) {
		super(args);
		// Five matches the length of every list passed to addNewMeasure.
		this.setMeasureCount(5);
		this.isNewDynamicInfoTest = true;
		this.snmpPortNo = this.getValueForParam("snmpPort");
		this.snmpVersion = this.getValueForParam("snmpVersion");
		this.community = this.getValueForParam("snmpCommunity");
	}
	public void computeMeasures(Hashtable hashtable) {

		try {

			//SAInvalidSPI
			String s1 = this.getMeasure(".1.3.6.1.4.1.3097.3.1.3.1");

			//SADestroyed
			String s2 = this.getMeasure(".1.3.6.1.4.1.3097.3.1.3.2");

			//SATransmitError
			String s3 = this.getMeasure(".1.3.6.1.4.1.3097.3.1.3.3");

			//SAReceiveError
			String s4 = this.getMeasure(".1.3.6.1.4.1.3097.3.1.3.4");

			//SAAuthError
			String s5 = this.getMeasure(".1.3.6.1.4.1.3097.3.1.3.5");

			this.currList = new ArrayList();
			// A non-numeric string makes new Double throw; the catch below then skips reporting
			// and keeps the older prevList.
			this.currList.add(new Double(s1));
			this.currList.add(new Double(s2));
			this.currList.add(new Double(s3));
			this.currList.add(new Double(s4));
			this.currList.add(new Double(s5));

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

					// Each pair is current then previous, e.g. 40 and 25 gives 15.
					double v11 = this.getDiffValue(v1, v2);
					double v12 = this.getDiffValue(v3, v4);
					double v13 = this.getDiffValue(v5, v6);
					double v14 = this.getDiffValue(v7, v8);
					double v15 = this.getDiffValue(v9, v10);

					v11 = v11 < 0 ? -5 : v11;
					v12 = v12 < 0 ? -5 : v12;
					v13 = v13 < 0 ? -5 : v13;
					v14 = v14 < 0 ? -5 : v14;
					v15 = v15 < 0 ? -5 : v15;

					ArrayList al = new ArrayList();
					al.add(new Double(v11));
					al.add(new Double(v12));
					al.add(new Double(v13));
					al.add(new Double(v14));
					al.add(new Double(v15));

					System.out.println(
							"[WgSAErrorTest]  value===>" + al);
					this.addNewMeasure(al);
				}

				else {
					ArrayList al = new ArrayList();
					al.add(new Double(-5));
					al.add(new Double( -5));
					al.add(new Double( -5));
					al.add(new Double( -5));
					al.add(new Double( -5));
					System.out.println(
							"[WgSAErrorTest]  Else===>" + al);
					this.addNewMeasure(al);
				}
				// Saved after reporting so the next call differences against this sample.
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
				// The last non-blank entry wins if several are returned.
				for (int i = 0; i < this.lhs.length; i++) {
					if (this.rhs[i] != null &&
						this.rhs[i].trim().length() > 0) {
						s1 = this.rhs[i];
					}
				}
			}
			if (s1 == null || s1.trim().length() == 0) {
				s1 = "-5";
			}

		}
		catch (Exception ex) {
			// Any exception while reading entries yields -5 rather than a partial value.
			this.logToErrorFile("Error",
								"WgSAErrorTest error occured in getMeasures for targetHost :",
								this.targetHost);
			s1 = "-5";
		}
		return s1;
	}

	private double getDiffValue(double d1, double d2) {
		double d3 = -5;
		try {
			// Example: 7 now and 3 before gives 4; 3 now and 7 before, or a previous -5, gives -5.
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
