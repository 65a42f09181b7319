/*
 * Reports one value per index using two tables fetched by getMeasure: the first supplies each
 * index's info name and the second its measure. Only indexes present in the first table are
 * visited, and the two tables are joined by index alone.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class JnxMemUsageTest extends EgSnmpGenericTest {
	public JnxMemUsageTest(String args[]) {
		super(args);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		setMeasureCount(1);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable ht) {

		// Below OIds are used for system MIB
		String OidRE_Memory_Buffersize = ".1.3.6.1.4.1.2636.3.1.13.1.5"; // RE_Memory_Buffersize
		String OidRE_Memory_found = ".1.3.6.1.4.1.2636.3.1.13.1.15"; // RE_Memory_found

		// The value stored under each index here becomes the info name, not a measure.
		Hashtable htNesddPk1AS = getMeasure(OidRE_Memory_Buffersize);
		Hashtable htsnmpOutPkts = getMeasure(OidRE_Memory_found);

		String instanceNo = "";
		String behavior12 = "";

		String info = "";
		String dMes1 = "";
		String dMes2 = "";
		Enumeration e = htNesddPk1AS.keys();
		while (e.hasMoreElements()) {
			instanceNo = (String) e.nextElement();

			info = (String) htNesddPk1AS.get(instanceNo);

			// The measure comes from the second table under the same index; a missing or
			// non-numeric value skips that index only.
			dMes1 = (String) htsnmpOutPkts.get(instanceNo);

			ArrayList measureList = new ArrayList();
			try {
				measureList.add(new Double(dMes1));
			} catch (Exception ex) {
				continue;
			}
			System.out.println("[JnxMemUsageTest]====info:" + info + "\t" + "Measure:" + measureList);
			addNewMeasure(info, measureList);
		}

	}

	/**
	 * Maps each lhs entry to the rhs entry at the same position once the command succeeds; on
	 * failure the table is empty and no rows are reported.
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
