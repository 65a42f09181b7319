/*
 * Reads two SNMP values per call, scales each positive value down by 100 (e.g. 4250 becomes 42.5)
 * and reports both, with -5 when a value cannot be read.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class WgCpuTest
	extends EgSnmpGenericTest {

	public WgCpuTest(String[] args) {
		super(args);
		isNewDynamicInfoTest = true;
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");

		setMeasureCount(2);
	}


	public void computeMeasures(Hashtable hashtable) {

		double d1 = this.getMeasure(".1.3.6.1.4.1.3097.6.3.77.0"); //wgcpu5min
		double d2 = this.getMeasure(".1.3.6.1.4.1.3097.6.3.78.0"); //wgcpu15min

		// Zero and -5 are left unscaled.
		if (d1 > 0) {
			d1 = d1 / 100;
		}
		if (d2 > 0) {
			d2 = d2 / 100;
		}


		ArrayList alist = new ArrayList();
		alist.add(new Double(d1));
		alist.add(new Double(d2));
		System.out.println("[wgCpuTest]:Non Info====================>" + alist);
		this.addNewMeasure(alist);

	}

	public double getMeasure(String snmpOID) {

		boolean flag = this.runSnmpCmdForOid(snmpOID);
		String val = "";
		double d2 = -5;
		if (flag == true) {
			// Each entry is parsed in turn and overwrites d2, so only the last entry decides the
			// result; a non-numeric last entry gives -5.
			for (int i = 0; i < this.lhs.length; i++) {
				String rhs = this.rhs[i];
				try {
					d2 = Double.parseDouble(rhs);
				}
				catch (java.lang.Exception exception) {
					d2 = -5;
					exception.printStackTrace();
				}

			}
		}
		return d2;
	}


}
