/*
 * Polls a set of SNMP table columns for memory modules and reports one measure list per module,
 * named by the value in the ID column. computeMeasures calls getMeasure once per column. Each call
 * runs runSnmpCmdForOid and turns the inherited lhs and rhs arrays into a table keyed by row
 * index, so all the tables line up by key. The ID table drives the loop, and each other table is
 * looked up with the same key. A single catch surrounds the whole loop, so an exception in one row
 * stops the rows after it for that pass.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class VrtxMemory_cf
extends EgSnmpGenericTest {
	/**
	 * Cleared after the first empty poll, so the error file gets one entry per instance rather
	 * than one per pass.
	 */
	boolean isFirst = true;

	public VrtxMemory_cf(String args[]) {
		super(args);
		setMeasureCount(6);
		setConfigInfoTestFlag(true);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable config) {
		try {
			Hashtable<String, String> memDeviceIdTable = getMeasure(".1.3.6.1.4.1.674.10892.5.4.1100.50.1.8");
			Hashtable memDeviceTypeTable = getMeasure(".1.3.6.1.4.1.674.10892.5.4.1100.50.1.7");
			Hashtable memSizeTable = getMeasure(".1.3.6.1.4.1.674.10892.5.4.1100.50.1.14");
			Hashtable memDeviceSpeedTable = getMeasure(".1.3.6.1.4.1.674.10892.5.4.1100.50.1.15");
			Hashtable memDeviceMfrTable = getMeasure(".1.3.6.1.4.1.674.10892.5.4.1100.50.1.23");
			Hashtable memDeviceSerialNoTable = getMeasure(".1.3.6.1.4.1.674.10892.5.4.1100.50.1.21");
			// An empty ID table leaves nothing to report; when the SNMP command fails, getMeasure
			// returns an empty table, not null.
			if (memDeviceIdTable == null || memDeviceIdTable.size() == 0) {
				if (isFirst) {
					logToErrorFile("Error :", "VrtxMemory_cf error occured in getMeasure for targetHost:", targetHost);
					isFirst = false;
				}
				return;
			}
			Enumeration<String> keys = memDeviceIdTable.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				String deviceId = memDeviceIdTable.get(key);
				String deviceType = (String)memDeviceTypeTable.get(key);
				String type = "";
				if (deviceType == null ||
					deviceType.trim().length() == 0 ||
					deviceType.equalsIgnoreCase("-")) {
					type = "-";
				} else {
					// A code with no case, such as 21, leaves type as the empty string. A
					// non-numeric value throws here and ends the pass through the outer catch.
					switch (Integer.parseInt(deviceType)) {
						case 1: 
							type = "Other";
							break;
						case 2: 
							type = "Unknown";
							break;
						case 3: 
							type = "DRAM";
							break;
						case 4: 
							type = "EDRAM";
							break;
						case 5: 
							type = "VRAM";
							break;
						case 6: 
							type = "SRAM";
							break;
						case 7: 
							type = "RAM";
							break;
						case 8: 
							type = "ROM";
							break;
						case 9: 
							type = "FLASH";
							break;
						case 10: 
							type = "EEPROM";
							break;
						case 11: 
							type = "FEPROM";
							break;
						case 12: 
							type = "EPROM";
							break;
						case 13: 
							type = "CDRAM";
							break;
						case 14: 
							type = "3DRAM";
							break;
						case 15: 
							type = "SDRAM";
							break;
						case 16: 
							type = "SGRAM";
							break;
						case 17: 
							type = "RDRAM";
							break;
						case 18: 
							type = "DDR";
							break;
						case 19: 
							type = "DDR2";
							break;
						case 20: 
							type = "DDR2FBDIMM";
							break;
						case 24: 
							type = "DDR3";
							break;
						case 25: 
							type = "FBD2";
							break;
						case 26: 
							type = "DDR4";
							break;
					}
				}
				// A missing size throws here, and so does the "-" that getMeasure stores in place
				// of an empty value.
				int deviceSizeMb = Integer.parseInt((String)memSizeTable.get(key));
				System.out.println(new StringBuffer().append("device Size ").append(deviceSizeMb).toString());
				double deviceSization = 0.0;
				// integer division: reported size is reduced to whole GB
				if (deviceSizeMb > 0) {
					// For example, 16777216 gives 16, which is shown below as "16.0 GB". Any size
					// that is zero or below is reported as -5.0.
					deviceSization =  (deviceSizeMb/1048576);
				} else {
					deviceSization = -5.0;
				}
				String deviceSpeed = (String)memDeviceSpeedTable.get(key);
				String deviceMfr = (String)memDeviceMfrTable.get(key);
				String deviceSerialNo = (String)memDeviceSerialNoTable.get(key);
				ArrayList arrayList = new ArrayList();
				arrayList.add(type);
				arrayList.add(new StringBuffer().append(new Double(deviceSization)).append(" GB").toString());
				arrayList.add(new StringBuffer().append(deviceSpeed).append(" MHz").toString());
				arrayList.add(deviceMfr);
				arrayList.add(deviceSerialNo);
				
				System.out.println(new StringBuffer().append("[VrtxMemory_cf] Measurelist==>").append(arrayList).toString());
				// The list holds type, size, speed, maker and serial, in that order, for this
				// device ID.
				addNewMeasure(deviceId, arrayList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Skips entries whose left side starts with a dot. Empty or null values become "-", so later
	 * lookups see "-" rather than a blank.
	 */
	private Hashtable getMeasure(String oid) {
		boolean status = false;
		status = runSnmpCmdForOid(oid);
		String key = "";
		String value = "";
		Hashtable<String, String> snmpTable = new Hashtable<String, String>();
		if (status) {
			for (int i = 0; i < lhs.length; ++i) {
				if (lhs[i].startsWith(".")) continue;
				key = lhs[i];
				value = rhs[i];
				if (value == null || value.length() == 0) {
					value = "-";
				}
				snmpTable.put(key, value);
			}
		}
		return snmpTable;
	}

	/**
	 * Runs a single pass with an empty config table.
	 */
	public static void main(String args[]) {
		Hashtable config = new Hashtable();
		VrtxMemory_cf cf = new VrtxMemory_cf(args);
		cf.computeMeasures(config);
	}
}
