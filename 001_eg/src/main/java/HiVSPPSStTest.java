/*
 * Reports one status measure per component read over SNMP, and keeps each raw status and its
 * message for HiVSPPSStTest_DD to read. computeMeasures resets the shared tables, walks the index
 * column, then walks the name and status columns through getStringFromSnmp and joins all three on
 * the row key. Statuses above 1 are reported as 0, and messages come from the ini section
 * TestName_Measure_DD.
 */
import com.eg.IniFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HiVSPPSStTest extends EgSnmpGenericTest {
	private static String indexOid = ".1.3.6.1.4.1.116.5.11.4.1.1.6.1.1";
	private static String nameOid  = ".1.3.6.1.4.1.116.5.11.4.1.1.5.1.2";
	private static String deviceOid  = ".1.3.6.1.4.1.116.5.11.4.1.1.6.1.6";
	
	/**
	 * Raw status text per component name, read by HiVSPPSStTest_DD; it stays null until the first
	 * computeMeasures calls freeTest.
	 */
	public Hashtable ddDeviceSts = null;
	public Hashtable ddDeviceMsg = null;
	
	/**
	 * Stays null when eg_tests.ini is missing or empty, and every message then falls back to "-".
	 */
	IniFile hitUspIni = null;

	public HiVSPPSStTest(String[] p ){
		super(p);
		setMeasureCount(1);
		
		File hitiniFile = new File(EgInstallInfo.getInstallDir()+"/agent/config/eg_tests.ini");

		if (hitiniFile.exists() && (hitiniFile.length() > 0)) {
			hitUspIni = new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_tests.ini");
		} else {
			logToErrorFile("Error:", "HiVSPPSStTest.Constructor", "eGurkha/agent/config/eg_tests.ini file not found or empty");
		}

	}

	public void computeMeasures(Hashtable params) {
		Hashtable indexTable = new Hashtable();
		Hashtable nameTable = new Hashtable();
		Hashtable devTable = new Hashtable();
		
		try{
			// Fresh tables on each pass, so a component gone from the latest walk leaves no stale
			// entry for the detail class.
			freeTest();
			
			// If the walk fails or returns no rows on the primary controller, it is retried once
			// against secondaryControllerIP before giving up; the name and status walks in
			// getStringFromSnmp do the same.
			boolean isSuccess = runSnmpCmdForOid(indexOid);

			if(!isSuccess || lhs == null || lhs.length == 0){
				isSuccess = runSnmpCmdForOid(indexOid, secondaryControllerIP);
			}
			
			if(!isSuccess || lhs == null || lhs.length == 0){
				return;	
			}
			
			// The index rows are copied out before getStringFromSnmp runs its own walks and reads
			// lhs and rhs again.
			for(int i=0; i < lhs.length; i++){
				indexTable.put(lhs[i], rhs[i]);
			}
			
			nameTable = getStringFromSnmp(nameOid);
			devTable = getStringFromSnmp(deviceOid);

			Enumeration e = indexTable.keys();
			while(e.hasMoreElements()){
				String index = (String)e.nextElement();
				String realIndex = (String)indexTable.get(index);
				String name = (String)nameTable.get(index);
				String devSts = (String)devTable.get(index);
				// A row missing from the status walk is skipped; the remaining rows are still
				// reported.
				if(devSts == null){
					continue;
				}
				devSts = devSts.trim();
				String key = "HitachiVSPSnmp:" + devSts;
				String msg = null;
				String actDevSts = devSts;
				// actDevSts keeps the raw value, so status 3 gives measure 0 while the detail line
				// still shows 3 with the message for key HitachiVSPSnmp:3. A non-integer status
				// throws into the outer catch and ends the pass.
				if (Integer.parseInt(devSts) > 1)
					devSts = "0";
				try{
					if (hitUspIni != null) {
						msg = hitUspIni.getValue("TestName_Measure_DD", key);
					}
					if (msg == null) {
						msg = "-";
					}
				} catch (Exception ee) {
					logToErrorFile("Error:", "HiVSPPSStTest.computeMeasures", ee.toString());
				}
				
				ArrayList measures = new ArrayList();
				measures.add(new Double(devSts));
				addNewMeasure(name, measures);
				ddDeviceSts.put(name, actDevSts);
				ddDeviceMsg.put(name, msg);
			}

		}catch(Exception ex){
			logToErrorFile("Error:", "HiVSPPSStTest.computeMeasures", ex.toString());
		}

	}
	
	public void freeTest() {
		ddDeviceSts = new Hashtable();
		ddDeviceMsg = new Hashtable();
	}

	/**
	 * Returns an empty table when neither controller gives rows, and null if any value cannot be
	 * trimmed.
	 */
	private Hashtable getStringFromSnmp(String strOid) {
		Hashtable retTable =  new Hashtable();
		boolean isSuccess = runSnmpCmdForOid(strOid);

		if(!isSuccess || lhs == null || lhs.length == 0){
			isSuccess = runSnmpCmdForOid(strOid, secondaryControllerIP);
		}

		if(!isSuccess || lhs == null || lhs.length == 0){
			return retTable;
		}
		
		for(int i=0; i < lhs.length; i++){
			try{
				String val = rhs[i];
				val = val.trim();
				retTable.put(lhs[i], val);
			}catch(Exception ex){
				logToErrorFile("Error:", "HiVSPPSStTest.getStringFromSnmp", ex.toString());
				return null;
			}
		
		}
		return retTable;

	}
	
	/**
	 * Runs one pass with empty parameters.
	 */
	public static void main(String[] args){
		HiVSPPSStTest pTest = new HiVSPPSStTest(args);
		pTest.computeMeasures(new Hashtable());
	}
	

}
