import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class JnxBufferTest extends EgSnmpGenericTest {
	/**
	 * Constructor method which loads up the instance variables
	 * 
	 * @param as
	 *            Array of Parameter=Value sets
	 */
	public JnxBufferTest(String as[]) {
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

		// The description and buffer walks are joined by row key; both must cover the same rows.
		Hashtable tmpDescr = getMeasure(".1.3.6.1.4.1.2636.3.1.13.1.5");
		Hashtable tmpCpuUsage = getMeasure(".1.3.6.1.4.1.2636.3.1.13.1.11");
		String str = "", value = "";
		Enumeration emForTmpDescr = tmpDescr.keys();

		while (emForTmpDescr.hasMoreElements()) {

			str = (String) emForTmpDescr.nextElement();

			String cpuName = (String) tmpDescr.get(str);
			String cpuBufferValue = (String) tmpCpuUsage.get(str);
			ArrayList al = new ArrayList();
			// A row absent from the buffer walk, or with a non-numeric value, is skipped so the
			// remaining rows still get measures.
			if (cpuBufferValue == null) {
				continue;
			}
			try {
				al.add(new Double(cpuBufferValue));
			} catch (NumberFormatException e) {
				continue;
			}
			System.out.println("[JnxBufferTest]====info:" + cpuName + "\t"
					+ "Measure:" + al);
			addNewMeasure(cpuName, al);
		}
	}

	/**
	 * Returns an empty table when the walk fails, so no measures are added for that run.
	 */
	public Hashtable getMeasure(String oid) {
		boolean status = runSnmpCmdForOid(oid);
		Hashtable ht = new Hashtable();
		String key = "", value = "";
		if (status) {
			// lhs holds the row keys and rhs the values at matching positions; a repeated key
			// keeps the last value.
			for (int i = 0; i < lhs.length; i++) {
				key = lhs[i];
				value = rhs[i];
				ht.put(key, value);
			}
		}
		return ht;
	}
}
