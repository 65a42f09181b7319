/*
 * Builds one row per instance index. A names table gives each index its info name, and two more
 * tables, fetched separately, give the two counters under the same indexes. Each table comes from
 * getMeasure, and rows are matched only by index, so an index absent from the names table is never
 * reported.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class JnxFirewallTest extends EgSnmpGenericTest {
	public JnxFirewallTest(String args[]) {
		super(args);
		setMeasureCount(2);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable ht) {
		String Oid = ".1.3.6.1.4.1.2636.3.5.1.1.1";
		Hashtable htNames = getMeasure(Oid);

		String OidsiPolicyExecSumFailedActivatePkts = ".1.3.6.1.4.1.2636.3.5.1.1.4"; // siPolicyExecSumFailedActivatePkts
		Hashtable htsiPolicyExecSumFailedActivatePkts = getMeasure(OidsiPolicyExecSumFailedActivatePkts);

		
		String OidsiPolicyExecSumNumCtxStolen = ".1.3.6.1.4.1.2636.3.5.1.1.5"; // siPolicyExecSumNumCtxStolen
		Hashtable htsiPolicyExecSumNumCtxStolen = getMeasure(OidsiPolicyExecSumNumCtxStolen);
		
		String instanceNo = "";

		String info = "";
		// The -5 start value never reaches a row, because each pass either parses both values or
		// skips the instance.
		double dMes1 = -5;
		double dMes2 = dMes1;
		Enumeration e = htNames.keys();
		double siPolicyExecSumNumCtxStolen_MB;
		while (e.hasMoreElements()) {
			instanceNo = (String) e.nextElement();

			info = (String) htNames.get(instanceNo);

			// An instance missing, or non-numeric, in either table is skipped; the rest are still
			// reported.
			try {
				dMes1 = Double.parseDouble((String) htsiPolicyExecSumFailedActivatePkts.get(instanceNo));
			
				dMes2 = Double.parseDouble((String) htsiPolicyExecSumNumCtxStolen.get(instanceNo));
			} catch (Exception ex) {
				continue;
			}
			
			// Only positive second values are divided by 1024; for example, 2048 becomes 2.0,
			// while zero and negatives pass through unchanged.
			if(dMes2 > 0){
				siPolicyExecSumNumCtxStolen_MB = dMes2/1024;
				dMes2 = siPolicyExecSumNumCtxStolen_MB;
			}

			ArrayList measureList = new ArrayList();
			measureList.add(new Double(dMes1));
			measureList.add(new Double(dMes2));
			System.out.println("[JnxFirewallTest]====InfoName==>" + info + "\t" + "measureList==>" + measureList);
			addNewMeasure(info, measureList);
		}

	}

	/**
	 * Returns an empty table when the command fails, so computeMeasures then reports nothing or
	 * skips the instance.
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
