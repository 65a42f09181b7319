/*
 * Reads a status for each processor over SNMP and reports it as one measure per processor name,
 * using the same index and name columns as the power-supply test but a different status column.
 * After freeTest empties the shared tables, the index walk sets the row keys, and
 * getStringFromSnmp fetches the names and statuses that are joined on those keys. Any status above
 * 1 becomes 0 in the measure. The raw status, with a message from eg_tests.ini or "-", is stored
 * for HiVSPProcStTest_DD, so that class finds entries only after computeMeasures has run.
 */
import com.eg.IniFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HiVSPProcStTest extends EgSnmpGenericTest {
	private static String indexOid = ".1.3.6.1.4.1.116.5.11.4.1.1.6.1.1";
	private static String nameOid  = ".1.3.6.1.4.1.116.5.11.4.1.1.5.1.2";
	private static String deviceOid  = ".1.3.6.1.4.1.116.5.11.4.1.1.6.1.2";
	
	/**
	 * Filled during computeMeasures, keyed by processor name; it is null before the first pass.
	 */
	public Hashtable ddDeviceSts = null;
	public Hashtable ddDeviceMsg = null;
	
	/**
	 * Null when the ini file is absent or empty.
	 */
	IniFile hitUspIni = null;

	public HiVSPProcStTest(String[] p ){
		super(p);
		setMeasureCount(1);
		
		File hitiniFile = new File(EgInstallInfo.getInstallDir()+"/agent/config/eg_tests.ini");

		if (hitiniFile.exists() && (hitiniFile.length() > 0)) {
			hitUspIni = new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_tests.ini");
		} else {
			logToErrorFile("Error:", "HiVSPProcStTest.Constructor", "eGurkha/agent/config/eg_tests.ini file not found or empty");
		}

	}

	public void computeMeasures(Hashtable params) {
		Hashtable indexTable = new Hashtable();
		Hashtable nameTable = new Hashtable();
		Hashtable devTable = new Hashtable();
		
		try{
			freeTest();
			
			// If the primary controller gives no rows, the walk is retried once on
			// secondaryControllerIP; the name and status walks in getStringFromSnmp do the same.
			boolean isSuccess = runSnmpCmdForOid(indexOid);

			if(!isSuccess || lhs == null || lhs.length == 0){
				isSuccess = runSnmpCmdForOid(indexOid, secondaryControllerIP);
			}
			
			if(!isSuccess || lhs == null || lhs.length == 0){
				return;	
			}
			
			// The keys are copied before the next walks, because getStringFromSnmp reads lhs and
			// rhs again.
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
				// A trimmed status of "1" looks up "HitachiVSPSnmp:1".
				String key = "HitachiVSPSnmp:" + devSts;
				String msg = null;
				String actDevSts = devSts;
				// Status 4 is reported as 0, but the detail class still gets 4 and the message for
				// key HitachiVSPSnmp:4. A non-numeric status ends the whole pass in the outer
				// catch.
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
					logToErrorFile("Error:", "HiVSPProcStTest.computeMeasures", ee.toString());
				}
				
				ArrayList measures = new ArrayList();
				measures.add(new Double(devSts));
				addNewMeasure(name, measures);
				ddDeviceSts.put(name, actDevSts);
				ddDeviceMsg.put(name, msg);
			}

		}catch(Exception ex){
			logToErrorFile("Error:", "HiVSPProcStTest.computeMeasures", ex.toString());
		}

	}
	
	public void freeTest() {
		ddDeviceSts = new Hashtable();
		ddDeviceMsg = new Hashtable();
	}

	/**
	 * Returns row key to trimmed value, an empty table if neither controller answers, or null
	 * after a failed trim.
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
				logToErrorFile("Error:", "HiVSPProcStTest.getStringFromSnmp", ex.toString());
				return null;
			}
		
		}
		return retTable;

	}
	
	/**
	 * Runs one pass with empty parameters.
	 */
	public static void main(String[] args){
		HiVSPProcStTest pTest = new HiVSPProcStTest(args);
		pTest.computeMeasures(new Hashtable());
	}
	

}
