/*
 * Reports three values per pool index, taking the info name from a names table and the values from
 * three more tables looked up under the same index. All four tables are fetched through getMeasure
 * before the loop. An index absent from the names table is never visited, even if the value tables
 * hold it.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class JnxNATStatsTest extends EgSnmpGenericTest {
	public JnxNATStatsTest(String args[]) {
		super(args);
		setMeasureCount(3);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable ht) {
		String Oid = ".1.3.6.1.4.1.2636.3.39.1.7.1.1.4.1.1";
		Hashtable htNames = getMeasure(Oid);

		String OidnatSrcPoolInTraffic = ".1.3.6.1.4.1.2636.3.39.1.7.1.1.4.1.4";
		Hashtable htnatSrcPoolInTraffic = getMeasure(OidnatSrcPoolInTraffic);

		String OidnatSrcPoolOutTraffic = ".1.3.6.1.4.1.2636.3.39.1.7.1.1.4.1.5";
		Hashtable htnatSrcPoolOutTraffic = getMeasure(OidnatSrcPoolOutTraffic);
		
		String OidnatSrcPoolTotalPortsInUse = ".1.3.6.1.4.1.2636.3.39.1.7.1.1.4.1.6";
		Hashtable htnatSrcPoolTotalPortsInUse = getMeasure(OidnatSrcPoolTotalPortsInUse);
		
		String instanceNo = "";
		String info = "";
		String dMes1 = "";
		String dMes2 = "";
		String dMes3 = "";
		// Rows are added in the enumeration order of the names table, which a Hashtable does not
		// fix.
		Enumeration e = htNames.keys();
		while (e.hasMoreElements()) {
			instanceNo = (String) e.nextElement();
			info = (String) htNames.get(instanceNo);
			dMes1 = (String) htnatSrcPoolInTraffic.get(instanceNo);
			dMes2 = (String) htnatSrcPoolOutTraffic.get(instanceNo);
			dMes3 = (String) htnatSrcPoolTotalPortsInUse.get(instanceNo);
			
			
			ArrayList measureList = new ArrayList();
			// Three values per pool, in the order in, out, ports in use; a pool missing from a
			// table, or non-numeric there, is skipped.
			try {
				measureList.add(new Double(dMes1));
				measureList.add(new Double(dMes2));
				measureList.add(new Double(dMes3));
			} catch (Exception ex) {
				continue;
			}
			System.out.println("[JnxNATStatsTest]====InfoName==>" + info + "\t" + "measureList===>" + measureList);
			addNewMeasure(info, measureList);
		}
	}

	/**
	 * Maps each lhs entry to the rhs entry at the same position. A failed command leaves the table
	 * empty: an empty names table reports nothing, and an empty value table makes every pool get
	 * skipped.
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
