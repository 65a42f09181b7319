import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class AsyncosTempTest extends EgSnmpGenericTest {

	
	public AsyncosTempTest(String[] args) {
		super(args);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		setMeasureCount(1);
	}
	
	/**
	 * Emits one measure per sensor name, keyed by the name and holding that sensor's value.
	 */
	public void computeMeasures(Hashtable params) {

		/*
		 * The result for the following snmpwalk looks as follows: snmpwalk -m
		 * +ASYNCOS-MAIL-MIB -v 1 -c public 172.27.244.161
		 * 1.3.6.1.4.1.15497.1.1.1.9 ASYNCOS-MAIL-MIB::sensorIndex.1 = INTEGER: 1
		 * ASYNCOS-MAIL-MIB::sensorIndex.2 = INTEGER: 2
		 * ASYNCOS-MAIL-MIB::sensorIndex.3 = INTEGER: 3
		 * ASYNCOS-MAIL-MIB::sensorIndex.4 = INTEGER: 4
		 * ASYNCOS-MAIL-MIB::sensorIndex.5 = INTEGER: 5
		 * ASYNCOS-MAIL-MIB::sensorIndex.6 = INTEGER: 6
		 * ASYNCOS-MAIL-MIB::sensorIndex.7 = INTEGER: 7
		 * ASYNCOS-MAIL-MIB::sensorIndex.8 = INTEGER: 8
		 * ASYNCOS-MAIL-MIB::sensorIndex.9 = INTEGER: 9
		 * ASYNCOS-MAIL-MIB::sensorIndex.10 = INTEGER: 10
		 * ASYNCOS-MAIL-MIB::sensorValue.1 = Gauge32: 42
		 * ASYNCOS-MAIL-MIB::sensorValue.2 = Gauge32: 0
		 * ASYNCOS-MAIL-MIB::sensorValue.3 = Gauge32: 40
		 * ASYNCOS-MAIL-MIB::sensorValue.4 = Gauge32: 46
		 * ASYNCOS-MAIL-MIB::sensorValue.5 = Gauge32: 44
		 * ASYNCOS-MAIL-MIB::sensorValue.6 = Gauge32: 49
		 * ASYNCOS-MAIL-MIB::sensorValue.7 = Gauge32: 35
		 * ASYNCOS-MAIL-MIB::sensorValue.8 = Gauge32: 33
		 * ASYNCOS-MAIL-MIB::sensorValue.9 = Gauge32: 0
		 * ASYNCOS-MAIL-MIB::sensorValue.10 = Gauge32: 0
		 * ASYNCOS-MAIL-MIB::sensorName.1 = STRING: Power Supply 1
		 * ASYNCOS-MAIL-MIB::sensorName.2 = STRING: Power Supply 2
		 * ASYNCOS-MAIL-MIB::sensorName.3 = STRING: Temperature Sensor 1
		 * ASYNCOS-MAIL-MIB::sensorName.4 = STRING: Temperature Sensor 2
		 * ASYNCOS-MAIL-MIB::sensorName.5 = STRING: Temperature Sensor 3
		 * ASYNCOS-MAIL-MIB::sensorName.6 = STRING: Temperature Sensor 4
		 * ASYNCOS-MAIL-MIB::sensorName.7 = STRING: Temperature Sensor 5
		 * ASYNCOS-MAIL-MIB::sensorName.8 = STRING: Temperature Sensor 6
		 * ASYNCOS-MAIL-MIB::sensorName.9 = STRING: Fan RPM 1
		 * ASYNCOS-MAIL-MIB::sensorName.10 = STRING: Fan RPM 2 
		 * We need:Values of lines 1-10 and sensorNames.
		 * As SnmpParser puts values in lhs and rhs respectively, the above parsing has not been done.
		 */

		Hashtable sensorNameTable = getMeasure(".1.3.6.1.4.1.15497.1.1.1.9.1.3");
		// Both walks are keyed by the same row index, so a name row finds its value under the same
		// key.
		Hashtable sensorValueTable = getMeasure(".1.3.6.1.4.1.15497.1.1.1.9.1.2");
		Enumeration sensorNameEnum = sensorNameTable.keys();
		while(sensorNameEnum.hasMoreElements())
		{
			ArrayList val = new ArrayList();
			String key = (String)sensorNameEnum.nextElement();
			String keyValue = (String) sensorNameTable.get(key);
			// A name row with no matching value row is skipped.
			String theVal = (String) sensorValueTable.get(key); 
			if(theVal == null)
				continue;
			Double theValue = new Double(theVal);
			val.add(theValue);
			addNewMeasure(keyValue,val);
		}
	}
	
	/**
	 * Returns an empty table, not null, when the walk fails, so callers can always enumerate it.
	 */
	public Hashtable getMeasure(String oid)
	{
		boolean isValid = false;
		isValid = runSnmpCmdForOid(oid);
		Hashtable sensorTable = new Hashtable();
		String name = "";
		String val ="";
		if ( isValid ) {
			for(int i =0;i < lhs.length;i++) {
				// Assumes lhs and rhs have equal length and line up by position; a duplicate lhs
				// key keeps the last value.
				sensorTable.put(lhs[i],rhs[i]);
			}
		}
		return sensorTable;
	}

	public static void main(String[] args) {
		AsyncosTempTest test = new AsyncosTempTest(args);
		test.computeMeasures(new Hashtable());
	}
}
