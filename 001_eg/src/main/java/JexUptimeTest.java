import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class JexUptimeTest extends EgSnmpGenericTest {
	/**
	 * Constructor method which loads up the instance variables
	 * 
	 * @param as
	 *            Array of Parameter=Value sets
	 */
	public JexUptimeTest(String as[]) {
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
		// Same row keys as the description walk; the value is read as hundredths of a second and turned into
		// minutes.
		Hashtable tmpCpuUsage = getMeasure(".1.3.6.1.4.1.2636.3.1.13.1.13");
		String str = "", value = "";
		double minuteValue = 0.0;
		String minVal = "";
		Enumeration emForTmpDescr = tmpDescr.keys();

		while (emForTmpDescr.hasMoreElements()) {

			str = (String) emForTmpDescr.nextElement();
			String radShelfCardSlotState = "";
			radShelfCardSlotState = (String) tmpCpuUsage.get(str);

			// getValue yields -5 for a missing or unparsable value, so the check below skips those
			// rows along with zero.
			minuteValue = getValue(radShelfCardSlotState);
			if (minuteValue > 0) {
				String cpuOperName = (String) tmpDescr.get(str);
				double doubleVal = minuteValue;
				// Hundredths of a second to minutes, e.g. 9000 / 100 / 60 = 1.5.
				doubleVal = doubleVal / 100;
				doubleVal = doubleVal / 60;
				// round returns a String, which new Double parses back; 4 is presumably the number
				// of decimal places.
				minVal = round(doubleVal, 4);
				ArrayList al = new ArrayList();
				al.add(new Double(minVal));
				System.out.println("[JnxUptimeTest]====info:" + cpuOperName
						+ "\t" + "Measure:" + al);
				addNewMeasure(cpuOperName, al);
			}
		}
	}

	public Hashtable getMeasure(String oid) {
		boolean status = runSnmpCmdForOid(oid);
		Hashtable ht = new Hashtable();
		String key = "", value = "";
		if (status) {
			for (int i = 0; i < lhs.length; i++) {
				key = lhs[i];
				value = rhs[i];
				ht.put(key, value);
			}

		}

		return ht;
	}

	/**
	 * Parses an SNMP value, giving -5 for null or unparsable input so callers can filter on a
	 * positive value.
	 */
	private double getValue(String value) {

		double measure = 0;
		try {
			if (value != null) {
				measure = Double.parseDouble(value);
			} else {
				measure = -5;
			}
		} catch (Exception expt) {
			measure = -5;
		}
		return measure;
	}// End of getValue()

}
