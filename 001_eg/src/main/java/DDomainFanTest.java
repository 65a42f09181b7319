/*
 * Polls fan name, operational status and an options column over SNMP, and reports two values per
 * fan under the fan name as returned. getMeasure builds a Hashtable per column keyed by its lhs
 * entries. computeMeasures joins the tables on those keys and fills gaps with -5. When no names
 * come back it stops, logging only once.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class DDomainFanTest extends EgSnmpGenericTest {

	/**
	 * Set to false after the first logged failure, so repeated failures log once.
	 */
	boolean isFirst = true;

	public DDomainFanTest(String[] p) {
		super(p);
		setMeasureCount(2);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		isNewDynamicInfoTest = true;

	}

	public void computeMeasures(Hashtable h) {
		try {

			Hashtable fName =
				getMeasure(".1.3.6.1.4.1.19746.1.1.3.1.1.1.4");

			Hashtable fanOperStatus =
				getMeasure(".1.3.6.1.4.1.19746.1.1.3.1.1.1.5");
			Hashtable fanOptions =
				getMeasure(".1.3.6.1.4.1.19746.1.1.3.1.1.1.6");
			
			String operValue1, operValue2, fkey;

			if (fName == null || fName.size() == 0) {
				if (isFirst) {
					logToErrorFile("Error :", "DDomainFanTest error occured in getMeasure for targetHost:", targetHost);
					isFirst = false;
				}
				return;
			}

			operValue1 = "";
			operValue2 = "";
			

			String fanName;
			for (Enumeration s1 = fName.keys(); s1.hasMoreElements();) {
				fkey = (String) s1.nextElement();
				fanName = (String) fName.get(fkey);
				// A key missing from the status or options table gives null, replaced with -5
				// below.
				operValue1 = (String) fanOperStatus.get(fkey);
				operValue2 = (String) fanOptions.get(fkey);


				if (operValue1 == null || operValue1.trim().length()==0 )
					operValue1 = "-5";

				if (operValue2 == null || operValue2.trim().length()==0)
					operValue2 = "-5";

				// A status of 2 is reported as 100
				if(operValue1.equalsIgnoreCase("2"))
				operValue1 = "100";

				ArrayList a = new ArrayList();
				// Options goes first and status second, the reverse of the order they are read;
				// e.g. status "2" and options "3" give [3.0, 100.0].
				a.add(new Double(operValue2));
				a.add(new Double(operValue1));
				addNewMeasure(fanName, a);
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
					// mapped to its rhs. A failed command yields an empty table.
					if (lval.startsWith(".")) {
						continue;
					} else {
						measure.put(lval, rval);
					}

				}
			}
		} catch (Exception e) {
			logToErrorFile("Error :", "DDomainFanTest error occured in getMeasure", e.toString());
			e.printStackTrace();

		}
		return measure;
	}

}
