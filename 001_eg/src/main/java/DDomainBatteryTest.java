/*
 * Polls three SNMP columns: battery names, operational status and charge level. It reports two
 * values per battery, under "Battery_" plus the battery's name. getMeasure turns each column into
 * a Hashtable keyed by its lhs entries, and computeMeasures joins the three tables on those shared
 * keys. An empty name table ends the poll, and the error is logged only on the first such poll.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class DDomainBatteryTest extends EgSnmpGenericTest {

	/**
	 * Set to false after the first logged failure, so a host that keeps failing is logged once.
	 */
	boolean isFirst = true;

	public DDomainBatteryTest(String[] p) {
		super(p);
		setMeasureCount(2);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		isNewDynamicInfoTest = true;

	}

	public void computeMeasures(Hashtable h) {
		try {

			Hashtable bName =
				getMeasure(".1.3.6.1.4.1.19746.1.2.3.1.1.2");

			Hashtable batteryOperStatus =
				getMeasure(".1.3.6.1.4.1.19746.1.2.3.1.1.3");
			Hashtable batteryChargeLevel =
				getMeasure(".1.3.6.1.4.1.19746.1.2.3.1.1.4");

			String operValue1, operValue2, bkey;
			String overallConds;

			if (bName == null || bName.size() == 0) {
				if (isFirst) {
					logToErrorFile("Error :", "DDomainBatteryTest error occured in getMeasure for targetHost:", targetHost);
					isFirst = false;
				}
				return;
			}

			operValue1 = "";
			operValue2 = "";
			overallConds = "";

			String batName;
			for (Enumeration s1 = bName.keys(); s1.hasMoreElements();) {
				bkey = (String) s1.nextElement();
				batName = (String) bName.get(bkey);
				// Status and charge come from the other tables under the same key; a key missing
				// there gives null, which becomes -5 below.
				operValue1 = (String) batteryOperStatus.get(bkey);
				operValue2 = (String) batteryChargeLevel.get(bkey);

				if (operValue1 == null || operValue1.trim().length()==0)
					operValue1 = "-5";

				if (operValue2 == null || operValue2.trim().length()==0)
					operValue2 = "-5";


				batName   = "Battery_" + batName;
				ArrayList a = new ArrayList();
				// Status comes before charge level. A non-numeric value throws here, and the outer
				// catch drops the remaining batteries for this poll.
				a.add(new Double(operValue1));
				a.add(new Double(operValue2));
				addNewMeasure(batName, a);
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
					// Entries whose lhs starts with "." are skipped. Every other lhs becomes a key
					// mapped to its rhs, and a later duplicate overwrites an earlier one. If the
					// command fails, the table comes back empty.
					if (lval.startsWith(".")) {
						continue;
					} else {
						measure.put(lval, rval);
					}

				}
			}
		} catch (Exception e) {
			logToErrorFile("Error :","DDomainBatteryTest error occured in getMeasure",e.toString());
			e.printStackTrace();

		}
		return measure;
	}

}
