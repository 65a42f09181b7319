/*
 * Reports four values, each fetched on its own by getMeasure, as one unnamed measure list matching
 * the four measures set in the constructor; the list order is the order of the calls below.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class JnxLogSecProTest extends EgSnmpGenericTest {
	public JnxLogSecProTest(String args[]) {
		super(args);
		setMeasureCount(4);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable ht) {
		// lsNowTcpSubflowMax.1.3.6.1.4.1.2636.3.39.1.17.18.1.1.1.1.3
		// lsOldTcpSubflowMax.1.3.6.1.4.1.2636.3.39.1.17.18.1.1.1.1.4
		// lsNowUdpSubflowMax.1.3.6.1.4.1.2636.3.39.1.17.18.1.1.1.1.5
		// lsOldUdpSubflowMax.1.3.6.1.4.1.2636.3.39.1.17.18.1.1.1.1.6

		double m1 = getMeasure(".1.3.6.1.4.1.2636.3.39.1.17.18.1.1.1.1.3");
		double m2 = getMeasure(".1.3.6.1.4.1.2636.3.39.1.17.18.1.1.1.1.4");
		double m3 = getMeasure(".1.3.6.1.4.1.2636.3.39.1.17.18.1.1.1.1.5");
		double m4 = getMeasure(".1.3.6.1.4.1.2636.3.39.1.17.18.1.1.1.1.6");

		ArrayList measureList = new ArrayList();
		measureList.add(new Double(m1));
		measureList.add(new Double(m2));
		measureList.add(new Double(m3));
		measureList.add(new Double(m4));
		System.out.println("[JnxLogSecProTest] measureList==>" + measureList);
		// Sent without an info name, so each value is identified only by its place in the list.
		addNewMeasure(measureList);
	}

	/**
	 * Keeps only the parse of the last rhs entry; when the command fails or that entry is not
	 * numeric, the result is 0.0, which is reported like a real value.
	 */
	public double getMeasure(String oid) {
		boolean result = runSnmpCmdForOid(oid);
		String tempOid = "";
		double measure = 0.0;
		if (result) {
			for (int i = 0; i < lhs.length; i++) {
				tempOid = rhs[i];
				try {
					measure = Double.parseDouble(tempOid);
				} catch (Exception e) {
					measure = 0.0;
				}
			} // for
		} // if
		return measure;
	}
}
