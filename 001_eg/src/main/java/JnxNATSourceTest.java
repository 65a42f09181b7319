/*
 * Reports two values per pool index. The names table supplies each index's info name, and two
 * value tables, joined by index, supply the measures. Each table is a separate getMeasure query
 * made before the loop starts.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class JnxNATSourceTest extends EgSnmpGenericTest {
	public JnxNATSourceTest(String[] args) {
		super(args);
		setMeasureCount(2);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable ht) {
		String Oid = ".1.3.6.1.4.1.2636.3.39.1.7.1.1.4.1.1";
		Hashtable htNames = getMeasure(Oid);

		String OidnatSrcPoolMaxTblLimit = ".1.3.6.1.4.1.2636.3.39.1.7.1.1.4.1.5";
		Hashtable htnatSrcPoolMaxTblLimit = getMeasure(OidnatSrcPoolMaxTblLimit);

		String OidnatSrcPoolOverflows = ".1.3.6.1.4.1.2636.3.39.1.7.1.1.4.1.6";
		Hashtable htnatSrcPoolOverflows = getMeasure(OidnatSrcPoolOverflows);

		String instanceNo = "";
		String info = "";
		String dMes1 = "";
		String dMes2 = "";
		// Iteration follows the keys of the names table, whose order a Hashtable does not fix.
		Enumeration e = htNames.keys();
		while (e.hasMoreElements()) {
			instanceNo = (String) e.nextElement();
			info = (String) htNames.get(instanceNo);

			dMes1 = (String) htnatSrcPoolMaxTblLimit.get(instanceNo);
			dMes2 = (String) htnatSrcPoolOverflows.get(instanceNo);

			ArrayList measureList = new ArrayList();
			// A pool missing from either table, or non-numeric there, is skipped.
			try {
				// The order is fixed: the first table's value, then the second's, matching the two
				// measures set in the constructor.
				measureList.add(new Double(dMes1));
				measureList.add(new Double(dMes2));
			} catch (Exception ex) {
				continue;
			}
			System.out.println("[JnxNATSourceTest]====InfoName==>" + info + "\t" + "measureList===>" + measureList);
			addNewMeasure(info, measureList);
		}
	}

	/**
	 * Pairs lhs and rhs by position into a table; it comes back empty when the command fails,
	 * which makes the loop above report nothing for that table.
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
