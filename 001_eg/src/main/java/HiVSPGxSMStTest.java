import com.eg.IniFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Reads shared memory status over SNMP and keeps, per name, the raw status and a display message
 * for HiVSPGxSMStTest_DD.
 */
public class HiVSPGxSMStTest extends EgSnmpGenericTest
{
	private static String indexOid = ".1.3.6.1.4.1.116.5.11.4.1.1.6.1.1";
	private static String nameOid	= ".1.3.6.1.4.1.116.5.11.4.1.1.5.1.2";
	private static String deviceOid	= ".1.3.6.1.4.1.116.5.11.4.1.1.6.1.5";
	
    public Hashtable ddDeviceSts = null;
	public Hashtable ddDeviceMsg = null;
	
	IniFile hitUspIni = null; 
	
	public HiVSPGxSMStTest(String[] inputs)
	{
		super(inputs);
		// One value per shared memory unit, the status mapped to 1 or 0.
		setMeasureCount(1);
		File configFile = new File(EgInstallInfo.getInstallDir()+ "/agent/config/eg_tests.ini");  
		if (configFile.exists() && configFile.length() > 0) 
		{			  
			hitUspIni  = new IniFile(EgInstallInfo.getInstallDir()+ "/agent/config/eg_tests.ini");//This file has names coming for the different statuses respect to different values 
		}
		else
		{
			logToErrorFile("Error:", "HiVSPGxSMStTest.Constructor", "eGurkha/agent/config/eg_tests.ini file not found or empty");
		}
		
	}

	public void computeMeasures(Hashtable ht)
	{
		Hashtable SMStsHT = new Hashtable();//index values fetched from the index OID
		Hashtable SMNameHT = new Hashtable();//to hold the SM name with respect to its index
		Hashtable SMValueHT = new Hashtable();//to hold the status value with respect to its index
		String SMStsName = null;//SM Name
		String SMStsValue = null;//SM Value
		// Starts each poll with new status and message tables, so HiVSPGxSMStTest_DD never sees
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
			for( int i = 0; i < lhs.length; i++) SMStsHT.put(lhs[i] , rhs[i]);
			
			SMNameHT = getStringFromSnmp(nameOid);
			SMValueHT = getStringFromSnmp(deviceOid);

		  	for(Enumeration e2 = SMStsHT.keys(); e2.hasMoreElements(); )
			{
				String sUId = (String)e2.nextElement();//as having no impact
				String sUName = (String)SMStsHT.get(sUId);//as having no impact
				SMStsName = (String)SMNameHT.get(sUId);//name
				SMStsValue = (String)SMValueHT.get(sUId);//value
				// An index with no status row is skipped, so later indexes are still reported.
				if ( SMStsValue == null )
					continue;
				SMStsValue = SMStsValue.trim();
				
				String status_value = SMStsValue;
				String ddKeyString = "HitachiVSPGxSnmp:" + SMStsValue;//it will be like HitachiVSPGxSnmp:1, HitachiVSPGxSnmp:2, HitachiVSPGxSnmp:3,
				// A value such as "3" is stored unchanged for the message, but the measure becomes
				// 0; only 0 and 1 are reported as they are.
				int decVal = Integer.parseInt(SMStsValue);
		
				if ( decVal > 1 )//values above 1 are reported as 0
					SMStsValue = "0";
				
				String text = null;
				try{
				  if (hitUspIni != null ) {
					text = hitUspIni.getValue("TestName_Measure_DD", ddKeyString);
				  }
				  // "-" stands in when the ini file is absent or has no entry for this status.
				  if ( text == null )
							text = "-";
				}catch(Exception e) { logToErrorFile("Error:", "HiVSPGxSMStTest.computeMeasures", e.toString()); }
				
				ArrayList dataList = new ArrayList();
				dataList.add(new Double(SMStsValue));
				addNewMeasure(SMStsName, dataList);
				
				ddDeviceSts.put(SMStsName, status_value);
				ddDeviceMsg.put(SMStsName, text);
			}
		}catch ( Exception ex) {
			logToErrorFile("Error:", "HiVSPGxSMStTest.computeMeasures", ex.toString());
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
				logToErrorFile("Error:", "HiVSPGxSMStTest.getStringFromSnmp", ex.toString());
				return null;
			}
		}
		return stringHt;
	}
	public static void main(String args[])
	{
		Hashtable ht = new Hashtable();
		HiVSPGxSMStTest myNt = new HiVSPGxSMStTest(args);
		myNt.computeMeasures(ht);
		
	}
}
