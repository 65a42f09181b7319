/*
 * Reports four scalar values as one unnamed measure list, in the fixed order of the calls below;
 * each value comes from a separate getMeasure query.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class JnxFwdProcTest extends EgSnmpGenericTest {
	public JnxFwdProcTest(String args[]) {
		super(args);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		setMeasureCount(4);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable ht) {
		// fwdTasks,.1.3.6.1.4.1.2636.3.34.1.1.0
		// pktsReceived,.1.3.6.1.4.1.2636.3.34.1.2.0
		// pktsForwarded,.1.3.6.1.4.1.2636.3.34.1.3.0
		// pktsDiscarded,.1.3.6.1.4.1.2636.3.34.1.4.0

		double m1 = getMeasure(".1.3.6.1.4.1.2636.3.34.1.1.0"); // fwdTasks
		double m2 = getMeasure(".1.3.6.1.4.1.2636.3.34.1.2.0"); // pktsReceived
		double m3 = getMeasure(".1.3.6.1.4.1.2636.3.34.1.3.0"); // pktsForwarded
		double m4 = getMeasure(".1.3.6.1.4.1.2636.3.34.1.4.0"); // pktsDiscarded

		ArrayList measureList = new ArrayList();
		measureList.add(new Double(m1));
		measureList.add(new Double(m2));
		measureList.add(new Double(m3));
		measureList.add(new Double(m4));
		System.out.println("[JnxFwdProcTest]measureList===>" + measureList);
		// No info name is passed, so list order alone ties each value to its measure.
		addNewMeasure(measureList);
	}

	/**
	 * Parses every rhs entry but keeps only the last one, so a multi-row reply yields its final
	 * value; a failed command or a non-numeric last value gives 0.0.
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
