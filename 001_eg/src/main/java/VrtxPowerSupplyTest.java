/*
 * Polls four SNMP columns for power supplies and reports three numbers per supply, named by the ID
 * column value: model, state and current. getMeasure reads each column into a table keyed by row
 * index. The ID table drives the loop, and each other table is looked up with the same key.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class VrtxPowerSupplyTest
extends EgSnmpGenericTest {
	boolean isFirst = true;

	public VrtxPowerSupplyTest(String args[]) {
		super(args);
		this.setMeasureCount(3);
		snmpPortNo = this.getValueForParam("snmpPort");
		snmpVersion = this.getValueForParam("snmpVersion");
		community = this.getValueForParam("snmpCommunity");
		this.isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable hashtable) {
		try {
			Hashtable<String, String> idTable = this.getMeasure(".1.3.6.1.4.1.674.10892.5.4.600.12.1.8");
			Hashtable<String, String> modelTable = this.getMeasure(".1.3.6.1.4.1.674.10892.5.4.600.12.1.5");
			Hashtable<String, String> statTable = this.getMeasure(".1.3.6.1.4.1.674.10892.5.4.600.12.1.11");
			Hashtable<String, String> currTable = this.getMeasure(".1.3.6.1.4.1.674.10892.5.4.600.12.1.9");
			// Logs only the first time the ID table comes back empty for this instance, then skips
			// the pass.
			if (idTable == null || idTable.size() == 0) {
				if (this.isFirst) {
					this.logToErrorFile("Error :", "VrtxPowerSupplyTest error occured in getMeasure for targetHost:", this.targetHost);
					this.isFirst = false;
				}
				return;
			}
			Enumeration<String> keys = idTable.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				String instanceName = idTable.get(key);
				String model = modelTable.get(key);
				String stat = statTable.get(key);
				String current = currTable.get(key);
				if (model == null || model.trim().length() == 0) {
					model = "-5";
				}
				if (stat == null || stat.trim().length() == 0) {
					stat = "-5";
				}
				if (current == null || current.trim().length() == 0) {
					current = "-5";
				}
				// A state value of 2 is reported as 0. Blank values were already set to -5, so
				// they pass through as -5.
				if (stat.trim().equalsIgnoreCase("2")) {
					stat = "0";
				}
				ArrayList arrayList = new ArrayList();
				// Each value, including model, must parse as a number. Otherwise the Double
				// constructor throws, and the outer catch stops the remaining rows.
				arrayList.add(new Double(model));
				arrayList.add(new Double(stat));
				arrayList.add(new Double(current));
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
						// Values go in raw. A null value makes Hashtable.put throw, and the
						// exception is logged below.
						table.put(lhs[i], rhs[i]);
					}
					++i;
				}
			}
		}
		catch (Exception e) {
			this.logToErrorFile("Error :", "VrtxPowerSupplyTest error occured in getMeasure", e.toString());
			e.printStackTrace();
		}
		return table;
	}
}
