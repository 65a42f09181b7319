/*
 * Polls seven SNMP columns for physical disks and reports seven numbers per disk, named by the
 * description value: slot, state, the fw value, capacity, used space, free space and percent used.
 * getMeasure builds one table per column keyed by row index, and the description table drives the
 * loop. Blank or missing values become -5 before parsing. The space values go through
 * getDoubleValue and are divided by 1024 when positive, and the percentage is then derived from
 * them.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class VrtxPhyDiskTest
extends EgSnmpGenericTest {
	boolean isFirst = true;

	public VrtxPhyDiskTest(String args[]) {
		super(args);
		this.setMeasureCount(7);
		snmpPortNo = this.getValueForParam("snmpPort");
		snmpVersion = this.getValueForParam("snmpVersion");
		community = this.getValueForParam("snmpCommunity");
		this.isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable hashtable) {
		try {
			Hashtable<String, String> desctable = this.getMeasure(".1.3.6.1.4.1.674.10892.5.5.1.20.130.4.1.2");
			Hashtable<String, String> slottable = this.getMeasure(".1.3.6.1.4.1.674.10892.5.5.1.20.130.4.1.24");
			Hashtable<String, String> stattable = this.getMeasure(".1.3.6.1.4.1.674.10892.5.5.1.20.130.4.1.4");
			Hashtable<String, String> fwtable = this.getMeasure(".1.3.6.1.4.1.674.10892.5.5.1.20.130.4.1.22");
			Hashtable<String, String> captable = this.getMeasure(".1.3.6.1.4.1.674.10892.5.5.1.20.130.4.1.11");
			Hashtable<String, String> usedtable = this.getMeasure(".1.3.6.1.4.1.674.10892.5.5.1.20.130.4.1.17");
			Hashtable<String, String> freetable = this.getMeasure(".1.3.6.1.4.1.674.10892.5.5.1.20.130.4.1.19");
			if (desctable == null || desctable.size() == 0) {
				if (this.isFirst) {
					this.logToErrorFile("Error :", "VrtxPhyDiskTest error occured in getMeasure for targetHost:", this.targetHost);
					this.isFirst = false;
				}
				return;
			}
			Enumeration<String> keys = desctable.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				String instanceName = desctable.get(key);
				String slot = slottable.get(key);
				String stat = stattable.get(key);
				String fw = fwtable.get(key);
				String capacity = captable.get(key);
				String used = usedtable.get(key);
				String free = freetable.get(key);
				if (slot == null || slot.trim().length() == 0) {
					slot = "-5";
				}
				if (stat == null || stat.trim().length() == 0) {
					stat = "-5";
				}
				if (fw == null || fw.trim().length() == 0) {
					fw = "-5";
				}
				if (capacity == null || capacity.trim().length() == 0) {
					capacity = "-5";
				}
				if (used == null || used.trim().length() == 0) {
					used = "-5";
				}
				if (free == null || free.trim().length() == 0) {
					free = "-5";
				}
				// Any result that cannot be computed stays at -5. Values that are zero or below
				// skip the division, and rper is set only when capacity is positive.
				double rper = -5.0;
				double rcapacity = -5.0;
				double rused = -5.0;
				double rfree = -5.0;
				rcapacity = this.getDoubleValue(capacity);
				rused = this.getDoubleValue(used);
				rfree = this.getDoubleValue(free);
				// For example, capacity 1048576 and used 524288 become 1024 and 512, which gives
				// rper 50.0 below.
				if (rcapacity > 0.0) {
					rcapacity /= 1024.0;
				}
				if (rused > 0.0) {
					rused /= 1024.0;
				}
				if (rfree > 0.0) {
					rfree /= 1024.0;
				}
				// share of capacity in use, in percent
				if (rcapacity > 0.0) {
					rper = rused / rcapacity * 100.0;
				}
				// A state value of 7 is reported as 0; every other state value passes through
				// unchanged.
				if (stat.trim().equalsIgnoreCase("7")) {
					stat = "0";
				}
				ArrayList arrayList = new ArrayList();
				// Slot, state and fw are parsed by the Double constructor, unlike the space
				// values. A non-numeric value here throws, and the outer catch ends the pass for
				// the remaining disks.
				arrayList.add(new Double(slot));
				arrayList.add(new Double(stat));
				arrayList.add(new Double(fw));
				arrayList.add(new Double(rcapacity));
				arrayList.add(new Double(rused));
				arrayList.add(new Double(rfree));
				arrayList.add(new Double(rper));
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
						// Values are stored raw. A null value makes Hashtable.put throw; the
						// exception is logged and the partly filled table is returned.
						table.put(lhs[i], rhs[i]);
					}
					++i;
				}
			}
		}
		catch (Exception e) {
			this.logToErrorFile("Error :", "VrtxPhyDiskTest error occured in getMeasure", e.toString());
			e.printStackTrace();
		}
		return table;
	}

	/**
	 * Returns -5.0 when the text does not parse. The "-5" placeholder parses to that same number.
	 */
	private double getDoubleValue(String str) {
		double value = -5.0;
		try {
			value = Double.parseDouble(str);
		}
		catch (Exception ex) {
			System.out.println(new StringBuffer().append("Exception in getDoubleValueMethod:").append(ex).toString());
			ex.printStackTrace();
		}
		return value;
	}
}
