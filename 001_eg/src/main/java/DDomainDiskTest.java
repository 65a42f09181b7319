/*
 * Polls eight SNMP columns and reports seven values per disk, under "Disk_" plus the disk's name.
 * The values are slot, capacity, hours, temperature, pad, power support and operational status, in
 * that order. getMeasure turns each column into a Hashtable keyed by its lhs entries, and
 * computeMeasures walks the name table and looks up the same key in the other seven. Missing or
 * blank values become -5. An empty name table ends the poll, and the error is logged only the
 * first time.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Domain and real time test to check the disk capacity
 */
class DDomainDiskTest extends EgSnmpGenericTest {

	/**
	 * Set to false after the first logged failure, so repeated failures log once.
	 */
	boolean isFirst = true;
	private double GIBTOGB = 1073741824;// 1024 * 1024 * 1024

	public DDomainDiskTest(String[] p) {
		super(p);
		setMeasureCount(7);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		isNewDynamicInfoTest = true;

	}

	public void computeMeasures(Hashtable h) {
		try {

			Hashtable nameTab =
				getMeasure(".1.3.6.1.4.1.19746.1.6.2.1.1.2");

			Hashtable slotTab =
				getMeasure(".1.3.6.1.4.1.19746.1.6.3.1.1.14");

			Hashtable capacityTab =
				getMeasure(".1.3.6.1.4.1.19746.1.6.1.1.1.7");

			Hashtable hoursTab =
				getMeasure(".1.3.6.1.4.1.19746.1.6.2.1.1.6");

			Hashtable temperatureTab =
				getMeasure(".1.3.6.1.4.1.19746.1.6.2.1.1.3");

			Hashtable padTab =
				getMeasure(".1.3.6.1.4.1.19746.1.6.2.1.1.4");
			Hashtable powerSupptTab =
				getMeasure(".1.3.6.1.4.1.19746.1.6.2.1.1.5");

			Hashtable operStatusTab =
				getMeasure(".1.3.6.1.4.1.19746.1.6.3.1.1.4");

			String name, slot, capacity, hours;
			String temp, pad, powerSuppt, operStatus;
			String disKey;

			if (nameTab == null || nameTab.size() == 0) {
				if (isFirst) {
					logToErrorFile("Error :","DDomainDiskTest error occured in getMeasure for targetHost:",targetHost);
					isFirst = false;
				}
				return;
			}

			for (Enumeration ds = nameTab.keys(); ds.hasMoreElements();) {
				disKey = (String) ds.nextElement();
				name = (String) nameTab.get(disKey);
				// Each lookup uses the name table's key; a disk absent from another column yields
				// null here.
				slot = (String) slotTab.get(disKey);
				capacity = (String) capacityTab.get(disKey);
				hours = (String) hoursTab.get(disKey);
				temp = (String) temperatureTab.get(disKey);
				pad = (String) padTab.get(disKey);
				powerSuppt = (String) powerSupptTab.get(disKey);
				operStatus = (String) operStatusTab.get(disKey);

				if (slot == null || slot.length()==0)
					slot = "-5";

				// Capacity text may carry a "GiB" unit, e.g. "931.5 GiB" becomes "931.5". The
				// indexOf test keeps a -1 index from reaching substring.
				if (capacity != null && capacity.length() > 0 && capacity.indexOf("GiB") >= 0)
				    capacity = capacity.substring(0, capacity.indexOf("GiB")).trim();

				if (capacity == null || capacity.trim().length()==0)
					capacity = "-5";

				// getDoubleValue gives -5 for text it cannot parse, and any negative result is
				// also forced to -5. So cp is either non-negative or -5, and bad capacity text
				// never aborts the poll.
				double cp = getDoubleValue(capacity);
		        if (cp < 0) { cp = -5; }

				if (hours == null || hours.trim().length()==0)
					hours = "-5";

				if (temp == null || temp.trim().length()==0)
					temp = "-5";

				if (pad == null || pad.trim().length()==0)
					pad = "-5";

				if (powerSuppt == null || powerSuppt.trim().length()==0)
					powerSuppt = "-5";

				if (operStatus == null || operStatus.trim().length()==0)
					operStatus = "-5";

				name  = "Disk_" + name;
				ArrayList a = new ArrayList();
				// Seven values, the same count passed to setMeasureCount. Any field other than
				// capacity that is non-numeric throws here and ends the loop for the remaining
				// disks.
				a.add(new Double(slot));
				a.add(new Double(cp));
				a.add(new Double(hours));
				a.add(new Double(temp));
				a.add(new Double(pad));
				a.add(new Double(powerSuppt));
				a.add(new Double(operStatus));
				addNewMeasure(name, a);
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Hashtable getMeasure(String oidvalue) {

		boolean succ = runSnmpCmdForOid(oidvalue);
		Hashtable measure = new Hashtable();

		String lval = "";
		String rval = "";

		try {
			if (succ) {
				for (int i = 0; i < this.lhs.length; i++) {
					lval = this.lhs[i];
					rval = this.rhs[i];
					// Entries whose lhs starts with "." are skipped; every other lhs becomes a key
					// mapped to its rhs. A failed command leaves the table empty.
					if (lval.startsWith(".")) {
						continue;
					} else {
						measure.put(lval, rval);
					}

				}
			}
		} catch (Exception e) {
			logToErrorFile("Error :","DDomainDiskTest error occured in getMeasure",e.toString());
			e.printStackTrace();

		}
		return measure;
	}

    private double getDoubleValue(String slf) {
        // Stays -5 whenever parsing throws, which includes null input because Double.parseDouble
        // rejects null.
        double d = -5;

        try {
            d = Double.parseDouble(slf);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return d;
    }
}
