import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class JexRedundentTest extends EgSnmpGenericTest {

	/**
	 * Constructor method which loads up the instance variables
	 * 
	 * @param as
	 *            Array of Parameter=Value sets
	 */
	public JexRedundentTest(String as[]) {
		super(as);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");

		// no. of Measures
		setMeasureCount(1);
		isNewDynamicInfoTest = true;
	}

	/**
	 * Computes the measures.
	 * 
	 * @param hashtable
	 */
	public void computeMeasures(Hashtable hashtable) {

		// The description and usage tables are walked by the same SNMP index key, so the two walks
		// must return matching row keys.
		Hashtable cpu = getMeasure(".1.3.6.1.4.1.2636.3.1.14.1.5");
		Hashtable cpuUsage = getMeasure(".1.3.6.1.4.1.2636.3.1.14.1.7");
		String str = "", value = "";
		Enumeration emForCpuDescr = cpu.keys();
		while (emForCpuDescr.hasMoreElements()) {
			str = (String) emForCpuDescr.nextElement();
			String cpuName = (String) cpu.get(str);
			String cpuMeasure = (String) cpuUsage.get(str);
			if (cpuMeasure == null) {
				continue;
			}
			ArrayList al = new ArrayList();
			// A row with no usage value, or a non-numeric one, is skipped and the remaining
			// rows are still reported.
			try {
				al.add(new Double(cpuMeasure.trim()));
			} catch (NumberFormatException e) {
				continue;
			}

			System.out.println("[JexRedundentTest_ex]====cpuName:" + cpuName
					+ "\t" + "Measure:" + al);
			addNewMeasure(cpuName, al);
		}

	}

	/**
	 * Returns an empty table when the walk fails, so computeMeasures adds no measures at all. Keys
	 * come from lhs and values from rhs at the same position.
	 */
	public Hashtable getMeasure(String oid) {
		boolean status = runSnmpCmdForOid(oid);
		Hashtable ht = new Hashtable();
		String key = "", value = "";
		if (status) {
			// Assumes lhs and rhs are the same length; a duplicate key keeps the last value.
			for (int i = 0; i < lhs.length; i++) {
				key = lhs[i];
				value = rhs[i];
				ht.put(key, value);
			}
		}
		return ht;
	}

	public static void main(String args[]) {
		String[] err = new String[] { "-host", "192.168.8.57", "-port", "NULL",
				"-snmpPort", "161", "-snmpversion", "v1", "-snmpCommunity",
				"public" };

		JexRedundentTest jecRedundentTest = new JexRedundentTest(err);
		Hashtable h = new Hashtable();
		jecRedundentTest.computeMeasures(h);
	}
}
