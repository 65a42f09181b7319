import com.eg.IniFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Reads processor status over SNMP and keeps, per processor name, the raw status and a display
 * message for HiVSPGxProcStTest_DD.
 */
public class HiVSPGxProcStTest extends EgSnmpGenericTest
{
	private static String indexOid = ".1.3.6.1.4.1.116.5.11.4.1.1.6.1.1";
	private static String nameOid	= ".1.3.6.1.4.1.116.5.11.4.1.1.5.1.2";
	private static String deviceOid	= ".1.3.6.1.4.1.116.5.11.4.1.1.6.1.2";
	
    public Hashtable ddDeviceSts = null;
	public Hashtable ddDeviceMsg = null;
	
	IniFile hitUspIni = null; 
	
	public HiVSPGxProcStTest(String[] inputs)
	{
		super(inputs);
		// One value per processor, the status mapped to 1 or 0.
		setMeasureCount(1);
		File configFile = new File(EgInstallInfo.getInstallDir()+ "/agent/config/eg_tests.ini");  
		if (configFile.exists() && configFile.length() > 0) 
		{			  
			hitUspIni  = new IniFile(EgInstallInfo.getInstallDir()+ "/agent/config/eg_tests.ini");//This file has names coming for the different statuses respect to different values 
		}
		else
		{
			logToErrorFile("Error:", "HiVSPGxProcStTest.Constructor", "eGurkha/agent/config/eg_tests.ini file not found or empty");
		}
		
	}

	public void computeMeasures(Hashtable ht)
	{
		Hashtable powerStsHT = new Hashtable();//index values fetched from the index OID
		Hashtable powerNameHT = new Hashtable();//to hold the processor name with respect to its index
		Hashtable powerValueHT = new Hashtable();//to hold the status value with respect to its index
		String powerStsName = null;
		String powerStsValue = null;
		// Starts each poll with new status and message tables, so HiVSPGxProcStTest_DD never sees
		// entries from a previous poll.
		freeTest();
		try
		{
			boolean status = runSnmpCmdForOid(indexOid);
			// When the first controller returns no rows, the index walk is retried once against
			// secondaryControllerIP, and so are the name and status walks in getStringFromSnmp.
			if( !status || lhs == null || lhs.length == 0 )
				status = runSnmpCmdForOid(indexOid, secondaryControllerIP);
			if( !status  || lhs == null || lhs.length == 0 )
				return;
			// The index table supplies the keys to iterate; lhs and rhs are expected to be the
			// same length.
			for( int i = 0; i < lhs.length; i++) powerStsHT.put(lhs[i] , rhs[i]);
			
			powerNameHT = getStringFromSnmp(nameOid);
			powerValueHT = getStringFromSnmp(deviceOid);

		  	for(Enumeration e2 = powerStsHT.keys(); e2.hasMoreElements(); )
			{
				String sUId = (String)e2.nextElement();//as having no impact
				String sUName = (String)powerStsHT.get(sUId);//as having no impact
				powerStsName = (String)powerNameHT.get(sUId);//name
				powerStsValue = (String)powerValueHT.get(sUId);//value
				// An index with no status row is skipped, so later indexes are still reported.
				if ( powerStsValue == null )
					continue;
				powerStsValue = powerStsValue.trim();
				
				String status_value = powerStsValue;
				String ddKeyString = "HitachiVSPGxSnmp:" + powerStsValue;//it will be like HitachiVSPGxSnmp:1, HitachiVSPGxSnmp:2, HitachiVSPGxSnmp:3,
				// A value such as "3" is stored unchanged for the message, but the measure becomes
				// 0; only 0 and 1 are reported as they are.
				int decVal = Integer.parseInt(powerStsValue);
		
				if ( decVal > 1 )//values above 1 are reported as 0
					powerStsValue = "0";
				
				String text = null;
				try{
				  if (hitUspIni != null ) {
					text = hitUspIni.getValue("TestName_Measure_DD", ddKeyString);
				  }
				  // "-" stands in when the ini file is absent or has no entry for this status.
				  if ( text == null )
							text = "-";
				}catch(Exception e) { logToErrorFile("Error:", "HiVSPGxProcStTest.computeMeasures", e.toString()); }
				
				ArrayList dataList = new ArrayList();
				dataList.add(new Double(powerStsValue));
				addNewMeasure(powerStsName, dataList);
				
				ddDeviceSts.put(powerStsName, status_value);
				ddDeviceMsg.put(powerStsName, text);
			}
		}catch ( Exception ex) {
			logToErrorFile("Error:", "HiVSPGxProcStTest.computeMeasures", ex.toString());
		}
	}
	public void freeTest()
	{
		ddDeviceSts = new Hashtable();
		ddDeviceMsg = new Hashtable();

	}
	/**
	 * Returns index-to-trimmed-value pairs, an empty table when the walk yields nothing, or null
	 * if any row fails to trim.
	 */
	private Hashtable  getStringFromSnmp(String oid)
	{
		Hashtable stringHt = new Hashtable();
		boolean status = runSnmpCmdForOid(oid);
		if( !status || lhs == null || lhs.length == 0 )
			status = runSnmpCmdForOid(oid, secondaryControllerIP);
		if( !status || lhs == null || lhs.length == 0 )
			return stringHt;
		for(int i = 0; i < lhs.length; i++)
		{
			try
			{
				String value = rhs[i];
				value = value.trim();
				
				stringHt.put(lhs[i] , value);
			}
			catch ( Exception ex) {
				logToErrorFile("Error:", "HiVSPGxProcStTest.getStringFromSnmp", ex.toString());
				return null;
			}
		}
		return stringHt;
	}
	public static void main(String args[])
	{
		Hashtable ht = new Hashtable();
		HiVSPGxProcStTest myNt = new HiVSPGxProcStTest(args);
		myNt.computeMeasures(ht);
		
	}
}
