/*
 * Builds one status measure per index from SNMP walks of the index list, the display names and the
 * status codes at this class's deviceOid. Each walk falls back from the primary controller to
 * secondaryControllerIP when it fails or returns nothing. Each run also prints progress to
 * standard output and fills the public ddDeviceSts and ddDeviceMsg tables, keyed by display name,
 * for HiVSPGxBattStTest_DD. freeTest is called first, so those tables never mix results from two
 * runs. Ini text is looked up under the "HitachiVSPGxSnmp:" prefix rather than the
 * "HitachiVSPSnmp:" prefix.
 */
import com.eg.IniFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HiVSPGxBattStTest extends EgSnmpGenericTest{

	private static String indexOid = ".1.3.6.1.4.1.116.5.11.4.1.1.6.1.1";
	private static String nameOid = ".1.3.6.1.4.1.116.5.11.4.1.1.5.1.2";
	private static String deviceOid = ".1.3.6.1.4.1.116.5.11.4.1.1.6.1.7";

	/**
	 * Keeps the raw status code per display name, before codes above 1 become 0; ddDeviceMsg keeps
	 * the matching ini text.
	 */
	public Hashtable ddDeviceSts = null;
	public Hashtable ddDeviceMsg = null;
	/**
	 * Left null if the ini file is missing or empty, so every entry's text falls back to "-".
	 */
	IniFile hitUspIni = null;

	public HiVSPGxBattStTest(String[] param) {
		super(param);
		setMeasureCount(1);
		File htvspDDFile = new File(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini");
		if(htvspDDFile.exists() && htvspDDFile.length() > 0){
			hitUspIni = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini");
		}else{
			logToErrorFile("Error:", "HiVSPGxBattStTest.Constructor", "eGurkha/agent/config/eg_tests.ini file not found or empty");
		}
	}

	public void computeMeasures(Hashtable params) {
		boolean flag = false;
		String measureID = null;
		Hashtable indexValues = new Hashtable();
		Hashtable StringValues = new Hashtable();
		Hashtable hashDeviceSts = new Hashtable();
		String id = null;

		System.out.println("computeMeasures");

		freeTest();

		try{

			flag = runSnmpCmdForOid(indexOid);
			// The fallback to the secondary controller happens only when the primary walk fails or
			// is empty; an empty result from both ends the run with no measures.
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

			// A missing name for an index throws and the outer catch stops all later indexes; an
			// index with no status is skipped.
			for (Enumeration en = indexValues.keys(); en.hasMoreElements();) {
				measureID = (String) en.nextElement();
				id = (String) indexValues.get(measureID);
				String displayName = (String) StringValues.get(measureID);
				if (hashDeviceSts.get(measureID) == null) {
					continue;
				}
				String deviceSts = ((String) hashDeviceSts.get(measureID)).trim();
				String tNMeasureName = "HitachiVSPGxSnmp:"+deviceSts;
				String Msg = null;

				String actualDeviceSts=null;
				actualDeviceSts=deviceSts;
				// Codes above 1 are reported as 0, while the ini key and ddDeviceSts use the raw
				// code. For example, "4" gives 0.0, the key "HitachiVSPGxSnmp:4" and the stored
				// status "4", and "0" stays 0.0. A non-numeric code throws, and the outer catch
				// ends all remaining entries.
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
					logToErrorFile("Error:", "HiVSPGxBattStTest.computeMeasures", e.toString());
				}

				ArrayList vector = new ArrayList();
				vector.add(new Double(deviceSts));

				System.out.println("[HiVSPGxBattStTest] ==> " + displayName + " ===> " + vector);
				addNewMeasure(displayName,vector);

				ddDeviceSts.put(displayName, actualDeviceSts);
				ddDeviceMsg.put(displayName, Msg);
			}
		}catch(Exception e){
			logToErrorFile("Error:", "HiVSPGxBattStTest.computeMeasures", e.toString());
		}
	}

	public void freeTest(){
		ddDeviceSts = new Hashtable();
		ddDeviceMsg = new Hashtable();
	}

	/**
	 * Maps lhs entries to trimmed rhs values, retrying on the secondary controller. It gives an
	 * empty table when both walks return nothing, or null when some rhs value is null or absent.
	 */
	private Hashtable getStringFromSnmp(String OID) {
		boolean flag = false;
		flag = runSnmpCmdForOid(OID);
		if (!flag || lhs == null || lhs.length == 0){
			flag = runSnmpCmdForOid(OID,secondaryControllerIP);
		}
		Hashtable ht = new Hashtable();
		if (flag && lhs != null && lhs.length != 0) {
			for (int i = 0; i < lhs.length; i++) {
				try {
					String rhsValue = rhs[i];
					ht.put(lhs[i], rhsValue.trim());
				} catch (Exception exception5) {
					logToErrorFile("Error:", "HiVSPGxBattStTest.getStringFromSnmp", exception5.toString());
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
		HiVSPGxBattStTest d = new HiVSPGxBattStTest(param);
		d.computeMeasures(excol);
	}

}
