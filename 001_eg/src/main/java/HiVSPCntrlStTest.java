/*
 * Reports an SNMP status per indexed row name and keeps raw statuses plus ini messages for
 * HiVSPCntrlStTest_DD. The flow matches the cache status test, with its own status OID.
 * computeMeasures resets the shared tables and walks the index OID, falling back to
 * secondaryControllerIP when the primary gives nothing. It fetches names and statuses from the
 * chosen controller and joins them by lhs key. A status above 1 becomes measure 0, while the raw
 * value and its message stay available to the DD class.
 */
import com.eg.IniFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HiVSPCntrlStTest extends EgSnmpGenericTest {

	private static String indexOid = ".1.3.6.1.4.1.116.5.11.4.1.1.6.1.1";
	private static String nameOid = ".1.3.6.1.4.1.116.5.11.4.1.1.5.1.2";
	private static String deviceOid = ".1.3.6.1.4.1.116.5.11.4.1.1.6.1.3";
	/**
	 * Raw, unfolded status per name from the latest run.
	 */
	public Hashtable ddDeviceSts = null;
	/**
	 * ini message per name, "-" when none is found.
	 */
	public Hashtable ddDeviceMsg = null;
	IniFile hitUspIni = null;
	/**
	 * True after the fallback, so name and status walks hit the controller that answered the index
	 * walk.
	 */
	private boolean useSecondary = false;

	public HiVSPCntrlStTest(String[] args) {
		super(args);
		setMeasureCount(1);

		File fIni = new File(EgInstallInfo.getInstallDir()	+ "/agent/config/eg_tests.ini");
		if ((fIni.exists()) && (fIni.length() > 0)) {
			hitUspIni = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini");
		} else {
			logToErrorFile("Error:", "HiVSPCntrlStTest.Constructor", "eGurkha/agent/config/eg_tests.ini file not found or empty");
		}
	}

	public void computeMeasures(Hashtable params) {
		Hashtable indexHash = new Hashtable();
		Hashtable namesHash = new Hashtable();
		Hashtable deviceHash = new Hashtable();

		// Must run before the walk so the DD class never sees rows from an earlier run.
		freeTest();
		try {
			boolean flag;
			useSecondary = false;
			flag = runSnmpCmdForOid(indexOid);
			if (!(flag) || (lhs == null || lhs.length == 0))
			{
				useSecondary = true;
				flag = runSnmpCmdForOid(indexOid, secondaryControllerIP);
			}
			if (!(flag) || (lhs == null || lhs.length == 0))
			{
				return;
			}
		// map each index oid (lhs) to its value (rhs).
		for (int i = 0; i < lhs.length; i++) {
			// Copied now because later walks overwrite the shared lhs and rhs fields.
			indexHash.put(lhs[i], rhs[i]);
		}
		namesHash = getStringFromSnmp(nameOid);
		deviceHash = getStringFromSnmp(deviceOid);
		Enumeration enumeration = indexHash.keys();
		while (enumeration.hasMoreElements()) {
			String index = (String) enumeration.nextElement();
			String status = (String) indexHash.get(index);
			// A null namesHash, from a failed trim in getStringFromSnmp, throws here and ends the
			// loop through the outer catch.
			String dirName = (String) namesHash.get(index);
			// An index with no status row is skipped, so the remaining names are still reported.
			if (deviceHash.get(index) == null)
				continue;
			String dvalue = ((String) deviceHash.get(index)).trim();
			String dkey = "HitachiVSPSnmp:"+dvalue;
			String eMsg = null;
			// Example: a raw status "2" reports measure 0 but is stored as "2", and its message
			// key is HitachiVSPSnmp:2.
			String tempVal = dvalue;
			// any status above 1 is reported as 0
			if(Integer.parseInt(dvalue) > 1)
			dvalue = "0";
			try{
				// With no ini loaded the lookup is skipped and the message falls back to "-".
				if(hitUspIni != null)
				eMsg = hitUspIni.getValue("TestName_Measure_DD",	dkey);
				if(eMsg == null){
					eMsg = "-";
				}
			}
			catch(Exception e){
				logToErrorFile("Error:", "HiVSPCntrlStTest.computeMeasures", e.toString());
			}
			ArrayList statuses = new ArrayList();
			statuses.add(new Double(dvalue));
			addNewMeasure(dirName, statuses);
			ddDeviceSts.put(dirName, tempVal);	
			ddDeviceMsg.put(dirName, eMsg);
		}
	}	
	catch(Exception e) {
		logToErrorFile("Error:", "HiVSPCntrlStTest.computeMeasures", e.toString());
		
		}
	}

public void freeTest(){
	ddDeviceSts = new Hashtable();
	ddDeviceMsg = new Hashtable();
}

/**
 * Maps each lhs to its trimmed rhs for one OID on the controller chosen by useSecondary. It
 * returns an empty table when the walk fails or has no rows, and null after logging if a row
 * cannot be trimmed.
 */
private Hashtable getStringFromSnmp(String oid) {
		Hashtable tempHash = new Hashtable();

		boolean flag = useSecondary ? runSnmpCmdForOid(oid, secondaryControllerIP) : runSnmpCmdForOid(oid);

		if (flag) {
			if (lhs == null || lhs.length == 0) {
				return tempHash;
			}

			for (int i = 0; i < lhs.length; i++) {
				try {
					String tempRhs = rhs[i];
					tempRhs = tempRhs.trim();
					tempHash.put(lhs[i], tempRhs);
				} catch (Exception e) {
					logToErrorFile("Error:", "HiVSPCntrlStTest.getStringFromSnmp",	e.toString());
					return null;
				}
			}
		}
		return tempHash;
}

/** 
 * Main method of the Hitachi VSP controller status test class
 */
	public static void main(String[] args) {
		HiVSPCntrlStTest hitUspCntrlStTest = new HiVSPCntrlStTest(args);
		Hashtable thresholds = new Hashtable();

		hitUspCntrlStTest.computeMeasures(thresholds);
	}

}
