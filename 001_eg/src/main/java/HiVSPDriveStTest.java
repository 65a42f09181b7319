/*
 * Builds one status measure per index from three SNMP walks: indexOid gives the set of indexes,
 * nameOid the display name and deviceOid the status code for each. Every walk asks the primary
 * controller first and retries secondaryControllerIP when that fails or returns no rows.
 * computeMeasures then fills the public ddDeviceSts and ddDeviceMsg tables, keyed by display name.
 * HiVSPDriveStTest_DD reads those tables, so they hold only the latest run; freeTest replaces them
 * at the start of each run.
 */
import com.eg.IniFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HiVSPDriveStTest extends EgSnmpGenericTest{

	private static String indexOid = ".1.3.6.1.4.1.116.5.11.4.1.1.6.1.1";
	private static String nameOid = ".1.3.6.1.4.1.116.5.11.4.1.1.5.1.2";
	private static String deviceOid = ".1.3.6.1.4.1.116.5.11.4.1.1.7.1.5";

	/**
	 * Holds the raw status code for each display name, before codes above 1 are mapped to 0, next
	 * to the text found for that code in ddDeviceMsg.
	 */
	public Hashtable ddDeviceSts = null;
	public Hashtable ddDeviceMsg = null;
	/**
	 * Stays null when the ini file is missing or empty, and every entry then gets the text "-".
	 */
	IniFile hitUspIni = null;

	public HiVSPDriveStTest(String[] param) {
		super(param);
		setMeasureCount(1);
		File htvspDDFile = new File(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini");
		if(htvspDDFile.exists() && htvspDDFile.length() > 0){
			hitUspIni = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini");
		}else{
			logToErrorFile("Error:", "HiVSPDriveStTest.Constructor", "eGurkha/agent/config/eg_tests.ini file not found or empty");
		}
	}

	public void computeMeasures(Hashtable params) {
		boolean flag = false;
		String measureID = null;
		Hashtable indexValues = new Hashtable();
		Hashtable StringValues = new Hashtable();
		Hashtable hashDeviceSts = new Hashtable();
		String id = null;
		freeTest();

		try{

			flag = runSnmpCmdForOid(indexOid);
			// A failed or empty walk on the primary is retried once on the secondary controller;
			// if that also gives nothing, no measure is added this run.
			if (!flag || lhs == null || lhs.length == 0){
				flag=runSnmpCmdForOid(indexOid,secondaryControllerIP);
			}
			if (!flag || lhs == null || lhs.length == 0){
				return;
			}

			for (int i = 0; i < lhs.length; i++) {
				indexValues.put(lhs[i], rhs[i]);
			}
			StringValues = getStringFromSnmp(nameOid);
			hashDeviceSts = getStringFromSnmp(deviceOid);

			// A missing name entry for an index throws, and the outer catch then ends the whole
			// loop, not just that entry; an index with no status entry is skipped.
			for (Enumeration en = indexValues.keys(); en.hasMoreElements();) {
				measureID = (String) en.nextElement();
				id = (String) indexValues.get(measureID);
				String displayName = (String) StringValues.get(measureID);

				if (hashDeviceSts.get(measureID) == null) {
					continue;
				}
				String deviceSts = ((String) hashDeviceSts.get(measureID)).trim();
				String tNMeasureName = "HitachiVSPSnmp:"+deviceSts;
				String Msg = null;

				String actualDeviceSts=null;
				actualDeviceSts=deviceSts;
				// The measure reports codes above 1 as 0, while the ini key and ddDeviceSts keep
				// the raw code. For example, "3" gives the value 0.0, the key "HitachiVSPSnmp:3"
				// and the stored status "3", and "1" stays 1.0. A code that is not numeric throws
				// here, and the outer catch ends the loop.
				if(Integer.parseInt(deviceSts) > 1){
					deviceSts="0";
				}

				try{
					if(hitUspIni != null){
						Msg = hitUspIni.getValue("TestName_Measure_DD", tNMeasureName);
					}
					if(Msg == null){
						Msg = "-";
					}
				}catch(Exception e){
					logToErrorFile("Error:", "HiVSPDriveStTest.computeMeasures", e.toString());
				}

				ArrayList vector = new ArrayList();
				vector.add(new Double(deviceSts));

				addNewMeasure(displayName,vector);

				ddDeviceSts.put(displayName, actualDeviceSts);
				ddDeviceMsg.put(displayName, Msg);
			}
		}catch(Exception e){
			logToErrorFile("Error:", "HiVSPDriveStTest.computeMeasures", e.toString());
		}
	}

	public void freeTest(){
		ddDeviceSts = new Hashtable();
		ddDeviceMsg = new Hashtable();
	}

	/**
	 * Maps each lhs entry to its trimmed rhs value, with the same primary-then-secondary retry. If
	 * both walks fail it returns an empty table; a null or missing rhs value makes it log the
	 * error and return null.
	 */
	private Hashtable getStringFromSnmp(String OID) {
		boolean flag = false;
		flag = runSnmpCmdForOid(OID);
		if (!flag || lhs == null || lhs.length == 0){
			flag = runSnmpCmdForOid(OID, secondaryControllerIP);
		}
		Hashtable ht = new Hashtable();
		if (flag && lhs != null && lhs.length != 0) {
			for (int i = 0; i < lhs.length; i++) {
				try {
					String rhsValue = rhs[i];
					ht.put(lhs[i], rhsValue.trim());
				} catch (Exception exception5) {
					logToErrorFile("Error:", "HiVSPDriveStTest.getStringFromSnmp", exception5.toString());
					return null;
				}
			}
		} else {
			return ht;
		}
		return ht;
	}

	public static void main(String[] param) {
		Hashtable excol = new Hashtable();
		HiVSPDriveStTest d = new HiVSPDriveStTest(param);
		d.computeMeasures(excol);
	}
}
