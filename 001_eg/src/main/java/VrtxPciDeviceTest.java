/*
 * Polls two SNMP columns for PCI devices and reports one numeric measure per device, taken from
 * the bus column and named by the description value. getMeasure reads both columns into tables
 * keyed by row index, and the description table drives the loop.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class VrtxPciDeviceTest
extends EgSnmpGenericTest {
	boolean isFirst = true;

	public VrtxPciDeviceTest(String args[]) {
		super(args);
		this.setMeasureCount(1);
		snmpPortNo = this.getValueForParam("snmpPort");
		snmpVersion = this.getValueForParam("snmpVersion");
		community = this.getValueForParam("snmpCommunity");
		this.isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable hashtable) {
		try {
			Hashtable<String, String> desctable = this.getMeasure(".1.3.6.1.4.1.674.10892.5.4.1100.80.1.12");
			Hashtable<String, String> bustable = this.getMeasure(".1.3.6.1.4.1.674.10892.5.4.1100.80.1.5");
			if (desctable == null || desctable.size() == 0) {
				if (this.isFirst) {
					this.logToErrorFile("Error :", "VrtxPciDeviceTest error occured in getMeasure for targetHost:", this.targetHost);
					this.isFirst = false;
				}
				return;
			}
			Enumeration<String> keys = desctable.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				String instanceName = desctable.get(key);
				String deviceBus = bustable.get(key);
				// A missing or blank bus value becomes -5. A non-numeric value makes the Double
				// constructor throw, which ends the pass through the outer catch.
				if (deviceBus == null || deviceBus.trim().length() == 0) {
					deviceBus = "-5";
				}
				ArrayList arrayList = new ArrayList();
				arrayList.add(new Double(deviceBus));
				this.addNewMeasure(instanceName, arrayList);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Hashtable getMeasure(String oid) {
		boolean status = false;
		status = this.runSnmpCmdForOid(oid);
		Hashtable<String, String> table = new Hashtable<String, String>();
		String key = "";
		String data = "";
		try {
			if (status) {
				int i = 0;
				while (i < lhs.length) {
					if (!lhs[i].startsWith(".")) {
						// Values are stored as returned. A null value makes Hashtable.put throw;
						// the exception is logged, and the table keeps only the rows added before
						// it.
						table.put(lhs[i], rhs[i]);
					}
					++i;
				}
			}
		}
		catch (Exception e) {
			this.logToErrorFile("Error :", "VrtxPciDeviceTest error occured in getMeasure", e.toString());
			e.printStackTrace();
		}
		return table;
	}
}
