/*
 * Reports two measures, condition and status, for each logical and each physical drive row found
 * by SNMP walks. runCpqStatusTest walks the condition, status and name columns for both kinds and
 * stores each in a map keyed by row index. It then adds one measure per condition row, named with
 * a "Logical_" or "Physical_" prefix. Conditions pass through getCpqValue, which folds them onto
 * 1–3, and statuses through getCpqStatusValue, which keeps them raw. Both helpers read rhs from
 * the latest walk, so each must run right after the walk it converts. If the logical condition
 * walk fails, isCpq is cleared and that poll adds no measures.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HwDriveTest extends EgSnmpGenericTest {

private boolean isDell = false;
private boolean isCpq = true;
private static int numMeasures = 2;

private static String logStatusOid = ".1.3.6.1.4.1.232.3.2.3.1.1.4";
private static String phyStatusOid = ".1.3.6.1.4.1.232.3.2.5.1.1.6";

private static String logCondOid = ".1.3.6.1.4.1.232.3.2.3.1.1.11";
private static String phyCondOid = ".1.3.6.1.4.1.232.3.2.5.1.1.37";
private static String logicalName = ".1.3.6.1.4.1.232.3.2.3.1.1.14";
private static String physSerialNum = ".1.3.6.1.4.1.232.3.2.5.1.1.51"; //Serial Number verison
private static String physDriveName = ".1.3.6.1.4.1.232.3.2.5.1.1.64"; //DA version
public HwDriveTest(String[] args) {
		super(args);
		setMeasureCount(numMeasures);
		isDynamicInfoTest = true;
	}

private void discover() {
}

	/**
	 * Converts the condition at position i of the last walk: "1" or "2" give 1.0, "3" gives 2.0,
	 * "4" or more gives 3. A walk with no rows gives -5.
	 */
	private double getCpqValue(int i) {
		if(lhs != null && lhs.length != 0) {
			double value = -5;
			try {
				value = Double.parseDouble(rhs[i]);
			}catch(Exception e) {}
			if(value < 0) value = -5;
			if(value <= 2.0) value = 1.0;
			else if(value == 3 ) value = 2.0;
			else value = 3;
			return value;
		}
		return -5;
	}

	/**
	 * Keeps the raw status number. A negative value, text that does not parse, or a walk with no
	 * rows gives -5.
	 */
	private double getCpqStatusValue(int i) {
		if(lhs != null && lhs.length != 0) {
			double value = -5;
			try {
				value = Double.parseDouble(rhs[i]);
			}catch(Exception e) {}
			if(value < 0) value = -5;
			return value;
		}
		return -5;
	}

	/**
	 * With isCpq true only the Cpq routine runs. If it clears isCpq, dellOption turns false on the
	 * next call and both routines run, so the Cpq walks are retried on every poll.
	 */
	public void computeMeasures(Hashtable params) {

		boolean dellOption = true;
		if(!isDell && !isCpq) dellOption = false;

		if( isDell|| !dellOption) runDellStatusTest();
		if( (!isDell && isCpq) || !dellOption) runCpqStatusTest();
	}

	private void runCpqStatusTest() {

		Hashtable logNameMap = new Hashtable();
		Hashtable phyNameMap = new Hashtable();

		if(!runSnmpCmdForOid(logCondOid)) {
			isCpq = false;
			return;
		}
		Hashtable logStatusMap = new Hashtable();
		Hashtable phyStatusMap = new Hashtable();
		Hashtable logCondMap = new Hashtable();
		Hashtable phyCondMap = new Hashtable();
		double value;
		if(lhs != null) {
			isCpq = true;
			for(int i =0; i< lhs.length; i++) {
				value = getCpqValue(i);
				logCondMap.put(lhs[i],new Double(value));
			}
		}
		// If the physical condition walk fails, phyCondMap stays empty and no physical rows are
		// reported.
		if(runSnmpCmdForOid(phyCondOid)) {
			if(lhs != null) {
				isCpq = true;
				for(int i =0; i< lhs.length; i++) {
					value = getCpqValue(i);
					phyCondMap.put(lhs[i],new Double(value));
				}
			}
		}

		// Status maps are optional. Rows they lack get -5 in the loops below.
		if(runSnmpCmdForOid(phyStatusOid)) {
			if(lhs != null) {
				for(int i =0; i< lhs.length; i++) {
					value = getCpqStatusValue(i);
					phyStatusMap.put(lhs[i],new Double(value));
				}
			}
		}

		if(runSnmpCmdForOid(logStatusOid)) {
			if(lhs != null) {
				for(int i =0; i< lhs.length; i++) {
					value = getCpqStatusValue(i);
					logStatusMap.put(lhs[i],new Double(value));
				}
			}
		}
		if(runSnmpCmdForOid(logicalName)) {
			if(lhs != null) {
				for(int i =0; i< lhs.length; i++) {
					logNameMap.put(lhs[i],rhs[i]);
				}
			}
		}

		boolean phyDriveFound = false;
		// phyDriveFound turns true only when the name walk returns at least one row.
		if(runSnmpCmdForOid(physDriveName)) {
			if(lhs != null) {
				for(int i =0; i< lhs.length; i++) {
					phyDriveFound = true;
					phyNameMap.put(lhs[i],rhs[i]);
				}
			}
		}
		// fall back to serial numbers when no drive names were returned
		if(!phyDriveFound) {
			if(runSnmpCmdForOid(physSerialNum)) {
				if(lhs != null) {
					for(int i =0; i< lhs.length; i++) {
						phyNameMap.put(lhs[i],rhs[i]);
					}
				}
			}
		}

		// Logical rows are driven by the condition map. A row with no status entry reports -5.
		Enumeration enumeration = logCondMap.keys();

		while(enumeration.hasMoreElements()) {
			String index = (String)enumeration.nextElement();
			Double condValue = (Double)logCondMap.get(index);
			Double statusValue = (Double)logStatusMap.get(index);
			if(condValue == null) condValue = new Double(-5);
			if(statusValue == null) statusValue = new Double(-5);

			ArrayList measureList = new ArrayList();
			measureList.add(condValue);
			measureList.add(statusValue);

			// A non-blank logical name replaces the index in the label. Index "1" with name "Vol
			// A" gives "Logical_Vol A", and with no name gives "Logical_1".
			String lname = (String) logNameMap.get(index);
			if(lname != null && lname.trim().length() > 0) {
				index  = lname;
			}
			
			addNewMeasure("Logical_"+index,measureList);
		}

		enumeration = phyCondMap.keys();
		while(enumeration.hasMoreElements()) {
			String index = (String)enumeration.nextElement();
			Double condValue = (Double)phyCondMap.get(index);
			Double statusValue = (Double)phyStatusMap.get(index);
			if(condValue == null) condValue = new Double(-5);
			if(statusValue == null) statusValue = new Double(-5);

			ArrayList measureList = new ArrayList();
			measureList.add(condValue);
			measureList.add(statusValue);

			// Physical labels use the drive name or serial number gathered above, or else the raw
			// index.
			String pname = (String) phyNameMap.get(index);
			if(pname != null && pname.trim().length() > 0) {
				index = pname;
			}

			addNewMeasure("Physical_"+index,measureList);
		}
	}
	private void runDellStatusTest () {
	}
}
