/*
 * Walks two SNMP columns that share row keys, one holding names and one holding readings, and
 * reports each positive reading as a one-value measure under its row's name. getMeasure runs one
 * walk and pairs the inherited lhs and rhs arrays into a table keyed by row; computeMeasures joins
 * the two tables on that key. A failed walk gives an empty table, and then nothing is added.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class JexTempTest extends EgSnmpGenericTest {

	/**
	 * Constructor method which loads up the instance variables
	 * 
	 * @param as
	 *            Array of Parameter=Value sets
	 */
	public JexTempTest(String as[]) {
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

		Hashtable tmpDescr = getMeasure(".1.3.6.1.4.1.2636.3.1.13.1.5");
		Hashtable tmpCpuUsage = getMeasure(".1.3.6.1.4.1.2636.3.1.13.1.7");
		String str = "", value = "";
		double measure = -5;
		Enumeration emForTmpDescr = tmpDescr.keys();
		while (emForTmpDescr.hasMoreElements()) {
			str = (String) emForTmpDescr.nextElement();
			String radShelfCardSlotState = "";
			radShelfCardSlotState = (String) tmpCpuUsage.get(str);
			// A null value, meaning the row is absent from the reading walk, and an unparsable
			// value both become -5; only the parse failure is logged with targetHost.
			try {
				if (radShelfCardSlotState != null) {
					measure = Double.parseDouble(radShelfCardSlotState);
				} else {
					measure = -5;
				}
			} catch (Exception e) {
				logToErrorFile("Exception",
						"JexTempTest Exception occured while double conversion for targetHost:",
						targetHost);
				measure = -5;
			}
			// Only positive readings are reported
			if (measure > 0) {
				String cpuName = "";
				// The name comes from the description walk under the same key; for example, a key
				// whose reading parses to 42.0 adds the measure [42.0] under that key's name.
				cpuName = (String) tmpDescr.get(str);
				ArrayList al = new ArrayList();

				al.add(new Double(measure));

				System.out.println("[JexCpuOperTemp_ex]====cpuName:" + cpuName
						+ "\t" + "Measure:" + al);
				addNewMeasure(cpuName, al);
			}
		}

	}

	public Hashtable getMeasure(String oid) {
		boolean status = runSnmpCmdForOid(oid);
		Hashtable ht = new Hashtable();
		String key = "", value = "";
		if (status) {
			// lhs and rhs are read as parallel arrays set by runSnmpCmdForOid, row key and value
			// at the same index; a repeated key keeps its last value.
			for (int i = 0; i < lhs.length; i++) {
				key = lhs[i];
				value = rhs[i];
				ht.put(key, value);
			}
		}
		return ht;
	}

	/**
	 * Runs one pass with fixed sample arguments; computeMeasures never reads the Hashtable it is
	 * given.
	 */
	public static void main(String args[]) {
		String[] err = new String[] { "-host", "192.168.8.57", "-port", "NULL",
				"-snmpPort", "161", "-snmpversion", "v1", "-snmpCommunity",
				"public" };

		JexTempTest exCpuTempTest = new JexTempTest(err);
		Hashtable h = new Hashtable();
		exCpuTempTest.computeMeasures(h);
	}
}
