/*
 * Polls three SNMP columns for power units and reports two numbers per unit, state then model,
 * named by the ID column value. getMeasure turns each column into a table keyed by row index. The
 * ID table drives the loop, and each other table is looked up by the same key. No state value is
 * remapped here, unlike the power supply test.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class VrtxPowerUnitTest
extends EgSnmpGenericTest {
	boolean isFirst = true;

	public VrtxPowerUnitTest(String args[]) {
		super(args);
		this.setMeasureCount(2);
		snmpPortNo = this.getValueForParam("snmpPort");
		snmpVersion = this.getValueForParam("snmpVersion");
		community = this.getValueForParam("snmpCommunity");
		this.isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable hashtable) {
		try {
			Hashtable<String, String> idTable = this.getMeasure(".1.3.6.1.4.1.674.10892.5.4.600.10.1.7");
			Hashtable<String, String> statTable = this.getMeasure(".1.3.6.1.4.1.674.10892.5.4.600.10.1.8");
			Hashtable<String, String> modelTable = this.getMeasure(".1.3.6.1.4.1.674.10892.5.4.600.10.1.5");
			if (idTable == null || idTable.size() == 0) {
				if (this.isFirst) {
					this.logToErrorFile("Error :", "VrtxPowerUnitTest error occured in getMeasure for targetHost:", this.targetHost);
					this.isFirst = false;
				}
				return;
			}
			Enumeration<String> keys = idTable.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				String instanceName = idTable.get(key);
				String stat = statTable.get(key);
				String model = modelTable.get(key);
				// Missing or blank values become -5. Any non-numeric value throws at the Double
				// constructor and ends the pass through the outer catch.
				if (stat == null || stat.trim().length() == 0) {
					stat = "-5";
				}
				if (model == null || model.trim().length() == 0) {
					model = "-5";
				}
				ArrayList arrayList = new ArrayList();
				arrayList.add(new Double(stat));
				arrayList.add(new Double(model));
				this.addNewMeasure(instanceName, arrayList);
			}
		}
		catch (Exception e1) {
			e1.printStackTrace();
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
					// Skips entries that start with a dot. A null value makes Hashtable.put throw;
					// the exception is logged and only the rows added before it are returned.
					if (!lhs[i].startsWith(".")) {
						table.put(lhs[i], rhs[i]);
					}
					++i;
				}
			}
		}
		catch (Exception e) {
			this.logToErrorFile("Error :", "VrtxPowerUnitTest error occured in getMeasure", e.toString());
			e.printStackTrace();
		}
		return table;
	}
}
