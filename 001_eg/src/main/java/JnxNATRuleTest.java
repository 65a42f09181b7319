/*
 * Reports two counters per rule index. A names table gives each index its info name, and two
 * counter tables are looked up under the same index. All three tables are fetched by getMeasure
 * before the loop, and only indexes in the names table are visited.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class JnxNATRuleTest extends EgSnmpGenericTest {
	public JnxNATRuleTest(String[] args) {
		super(args);
		setMeasureCount(2);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable ht) {
		String Oid = ".1.3.6.1.4.1.2636.3.39.1.7.1.1.5.1.1";
		Hashtable htNames = getMeasure(Oid);

		String OidnatNatRuleInHits = ".1.3.6.1.4.1.2636.3.39.1.7.1.1.5.1.2"; // natNatRuleInHits
		Hashtable htnatNatRuleInHits = getMeasure(OidnatNatRuleInHits);

		String OidnatNatRuleSuccesses = ".1.3.6.1.4.1.2636.3.39.1.7.1.1.5.1.4"; // natNatRuleSuccesses
		Hashtable htnatNatRuleSuccesses = getMeasure(OidnatNatRuleSuccesses);

		String instanceNo = "";
		String info = "";
		String dMes1 = "";
		String dMes2 = "";
		Enumeration e = htNames.keys();
		while (e.hasMoreElements()) {
			instanceNo = (String) e.nextElement();
			info = (String) htNames.get(instanceNo);
			dMes1 = (String) htnatNatRuleInHits.get(instanceNo);
			dMes2 = (String) htnatNatRuleSuccesses.get(instanceNo);

			ArrayList measureList = new ArrayList();
			// A rule with a missing or non-numeric counter is skipped; the remaining rules are
			// still reported.
			try {
				// The first value is the in-hits counter and the second is the successes counter,
				// matching the two measures set in the constructor.
				measureList.add(new Double(dMes1));
				measureList.add(new Double(dMes2));
			} catch (Exception ex) {
				continue;
			}
			System.out.println("[JnxNATRuleTest]====InfoName==>" + info + "\t" + "measureList===>" + measureList);
			addNewMeasure(info, measureList);
		}
	}

	/**
	 * Builds the index-to-value table from lhs and rhs; a failed command gives an empty table.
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
