/*
 * Reports three scalar values as one unnamed measure list, in the order of the three getMeasure
 * calls; the positions must match the three measures set in the constructor.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class JnxLgSecFlowTest extends EgSnmpGenericTest {
	public JnxLgSecFlowTest(String args[]) {
		super(args);
		setMeasureCount(3);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable ht) {
		// lsNowActiveSessionsMax: .1.3.6.1.4.1.2636.3.39.1.17.5.1.1.1.1.3
		// lsOldActiveSessionsMax: .1.3.6.1.4.1.2636.3.39.1.17.5.1.1.1.1.4
		// lsActiveFlowTableglobalMax: .1.3.6.1.4.1.2636.3.39.1.17.5.1.1.1.1.5

		double m1 = getMeasure(".1.3.6.1.4.1.2636.3.39.1.17.5.1.1.1.1.3");
		double m2 = getMeasure(".1.3.6.1.4.1.2636.3.39.1.17.5.1.1.1.1.4");
		double m3 = getMeasure(".1.3.6.1.4.1.2636.3.39.1.17.5.1.1.1.1.5");

		ArrayList measureList = new ArrayList();
		measureList.add(new Double(m1));
		measureList.add(new Double(m2));
		measureList.add(new Double(m3));
		System.out.println("[JnxLgSecFlowTest] measureList===>" + measureList);
		// With no info name given, list position is the only link from a value to its measure.
		addNewMeasure(measureList);
	}

	/**
	 * Only the last parsed rhs entry survives the loop; the result is 0.0 when the command fails
	 * or that entry is not numeric.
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
