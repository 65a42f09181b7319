/*
 * Builds one status measure per index from three SNMP walks: the index list, a display name per
 * index, and a status code per index read from this class's deviceOid. Each walk tries the primary
 * controller and falls back to secondaryControllerIP when the result fails or is empty.
 * computeMeasures fills the public ddDeviceSts and ddDeviceMsg tables by display name for
 * HiVSPFanStTest_DD to read. freeTest resets them at the start of every run, so they reflect only
 * the last run.
 */
import com.eg.IniFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HiVSPFanStTest extends EgSnmpGenericTest{

	private static String indexOid = ".1.3.6.1.4.1.116.5.11.4.1.1.6.1.1";
	private static String nameOid = ".1.3.6.1.4.1.116.5.11.4.1.1.5.1.2";
	private static String deviceOid = ".1.3.6.1.4.1.116.5.11.4.1.1.6.1.8";

	/**
	 * Maps each display name to its unmapped status code; ddDeviceMsg holds the ini text for the
	 * same name.
	 */
	public Hashtable ddDeviceSts = null;
	public Hashtable ddDeviceMsg = null;
	/**
	 * Null when eg_tests.ini is absent or empty, which leaves the text "-" for every entry.
	 */
	IniFile hitUspIni = null;

	public HiVSPFanStTest(String[] param) {
		super(param);
		setMeasureCount(1);
		File htvspDDFile = new File(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini");
		if(htvspDDFile.exists() && htvspDDFile.length() > 0){
			hitUspIni = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini");
		}else{
			logToErrorFile("Error:", "HiVSPFanStTest.Constructor", "eGurkha/agent/config/eg_tests.ini file not found or empty");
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
			// The secondary controller is queried only when the primary walk fails or yields no
			// rows; with no rows from either, the method returns with nothing added.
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

			// A missing name entry for an index throws, and the outer catch ends the remaining
			// iterations; an index with no status entry is skipped.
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
				// Codes greater than 1 are sent as 0, but the raw code is still used for the ini
				// key and stored for the detail line. For example, "2" gives 0.0, the key
				// "HitachiVSPSnmp:2" and the stored status "2". A non-numeric code throws, and the
				// outer catch stops the loop.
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
					logToErrorFile("Error:", "HiVSPFanStTest.computeMeasures", e.toString());
				}

				ArrayList vector = new ArrayList();
				vector.add(new Double(deviceSts));

				addNewMeasure(displayName,vector);

				ddDeviceSts.put(displayName, actualDeviceSts);
				ddDeviceMsg.put(displayName, Msg);
			}
		}catch(Exception e){
			logToErrorFile("Error:", "HiVSPFanStTest.computeMeasures", e.toString());
		}
	}

	public void freeTest(){
		ddDeviceSts = new Hashtable();
		ddDeviceMsg = new Hashtable();
	}

	/**
	 * Returns each lhs entry mapped to its trimmed rhs value after the primary-then-secondary
	 * retry. It returns an empty table when neither walk gives rows, and null when any rhs value
	 * is null or missing.
	 */
	private Hashtable getStringFromSnmp(String OID) {
		boolean flag = false;
		flag = runSnmpCmdForOid(OID);
		if (!flag || lhs == null || lhs.length == 0){
			flag=runSnmpCmdForOid(OID,secondaryControllerIP);
		}
		Hashtable ht = new Hashtable();
		if (flag && lhs != null && lhs.length != 0) {
			for (int i = 0; i < lhs.length; i++) {
				try {
					String rhsValue = rhs[i];
					ht.put(lhs[i], rhsValue.trim());
				} catch (Exception exception5) {
					logToErrorFile("Error:", "HiVSPFanStTest.getStringFromSnmp", exception5.toString());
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
		HiVSPFanStTest d = new HiVSPFanStTest(param);
		d.computeMeasures(excol);
	}

}
