/*
 * Reports one value per index of a single table, each under the info name "Entity_" plus the
 * index; getMeasure turns the reply into an index-to-value table.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class JnxHrStorageTest extends EgSnmpGenericTest {
	public JnxHrStorageTest(String args[]) {
		super(args);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		setMeasureCount(1);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable ht) {

		// Below OIds are used for system MIB
		String OideachNodeCpuPercent = ".1.3.6.1.4.1.2636.3.31.1.1.1.1"; // eachNodeCpuPercent

		Hashtable htNesddPk1AS = getMeasure(OideachNodeCpuPercent);

		String instanceNo = "";
		String behavior12 = "";

		String dMes1 = "";
		Enumeration e = htNesddPk1AS.keys();
		while (e.hasMoreElements()) {
			instanceNo = (String) e.nextElement();

			dMes1 = (String) htNesddPk1AS.get(instanceNo);

			ArrayList measureList = new ArrayList();
			// The value is parsed with no catch, so a non-numeric value throws out of
			// computeMeasures and ends the loop.
			measureList.add(new Double(dMes1));
			System.out.println("[JnxHrStorageTest]key:" + instanceNo + "Measure:" + measureList);
			// For index "2", the info name is "Entity_2".
			addNewMeasure("Entity_" + instanceNo, measureList);
		}

	}

	/**
	 * An empty table comes back when the command fails, which leaves nothing to report.
	 */
	public Hashtable getMeasure(String oid) {
		boolean result = runSnmpCmdForOid(oid);
		String tempIP = "";
		String tempVersion = "";
		Hashtable ht = new Hashtable();
		if (result) {
			for (int i = 0; i < lhs.length; i++) {
				ht.put(lhs[i], rhs[i]);
			}
		}
		return (ht);
	}
}
