/*
 * Polls one SNMP table and, on every call, reports three values per interface name as read, with
 * no state kept between polls. Rows are grouped by instance index, and each index that has a name
 * column gets one list.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class CssInterfaceTest extends EgSnmpGenericTest {	
	private static String oid = ".1.3.6.1.4.1.9.9.368.1.9.2.2.1";
	private static int numMeasures = 3;

	
	public CssInterfaceTest(String[] args) {
		super( args );
		setMeasureCount( numMeasures );
	}
	
	private double getValue(int i) {
		double value = -1;
		try {
			value = Double.parseDouble(rhs[i]);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public void computeMeasures(Hashtable arguments){
		if(!runSnmpCmdForOid(oid)) {
			return;
		}
		
		if((lhs == null) || (lhs.length == 0)) {
			return;
		}
		
		Hashtable ifIndex = new Hashtable();
		Hashtable ifNoCable = new Hashtable();
		Hashtable ifCableDamaged = new Hashtable();
		Hashtable ifExternalMonitor = new Hashtable();
		
		for (int i = 0; i < lhs.length; i++)
		{
			if (lhs[i].startsWith("1.")) {
				// The name column's raw value is kept here and only trimmed later, without cutting
				// any characters.
				ifIndex.put(lhs[i].substring(2), rhs[i]);
			}
			else if (lhs[i].startsWith("5.")) {
				double value = getValue(i);
				ifNoCable.put(lhs[i].substring(2), new Double(value));
			} else if (lhs[i].startsWith("7.")) {
				double value = getValue(i);
				ifCableDamaged.put(lhs[i].substring(2), new Double(value));
			} else if (lhs[i].startsWith("14.")) {
				double value = getValue(i);
				// This column's prefix has two digits, so three characters are cut: "14.2" gives
				// "2".
				ifExternalMonitor.put(lhs[i].substring(3), new Double(value));
			}
		}
		
		Object[] measurements = null;
		
		// For every instanceKey, report the values of all three attributes under the interface name
		Enumeration instanceKeys = ifIndex.keys();
		
		while (instanceKeys.hasMoreElements()) {
			
			String instanceKey = (String)instanceKeys.nextElement();
		
			String name = (String)ifIndex.get(instanceKey);

			name = name.trim();

			// A column with no row for this index adds null at its position, so the list always
			// has three entries in the same order.
			ArrayList values = new ArrayList();
			values.add(ifNoCable.get(instanceKey));
			values.add(ifCableDamaged.get(instanceKey));
			values.add(ifExternalMonitor.get(instanceKey));
			
			addNewMeasure(name, values);

		}
	}
	
	public static void main(String[] args) {
		
		Hashtable ht = new Hashtable();
		
		CssInterfaceTest test = new CssInterfaceTest(args);
		test.computeMeasures(ht);
			
	}
	
}
