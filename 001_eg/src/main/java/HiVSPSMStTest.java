/*
 * Reads three SNMP columns (an index, a name and a status value) and joins them on the shared row
 * key. Each query goes to the primary controller first, then to secondaryControllerIP when it
 * fails or returns no rows. Each row becomes one measure named by the name column, with any status
 * above 1 reported as 0. The raw status and an ini-file message go into ddDeviceSts and
 * ddDeviceMsg for the detailed-diagnosis class, and freeTest runs first so both describe only the
 * latest poll.
 */
import com.eg.IniFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HiVSPSMStTest extends EgSnmpGenericTest 
{
	private static String indexOid = ".1.3.6.1.4.1.116.5.11.4.1.1.6.1.1";
	private static String nameOid = ".1.3.6.1.4.1.116.5.11.4.1.1.5.1.2";
	private static String deviceOid = ".1.3.6.1.4.1.116.5.11.4.1.1.6.1.5";
	/**
	 * Raw status per device name and, below, the ini message per name; freeTest replaces both at
	 * the start of each poll.
	 */
	public Hashtable ddDeviceSts = null;
	public Hashtable ddDeviceMsg = null;
	 /**
	  * Stays null when the ini file is missing or empty, in which case every message falls back to
	  * "-".
	  */
	 IniFile hitUspIni= null;

	public HiVSPSMStTest(String[] args)
	{
		super(args);
		setMeasureCount(1);
		 File f = new File(EgInstallInfo.getInstallDir()+"/agent/config/eg_tests.ini");
         if( !f.exists() || (f!=null && f.length()<=0)){
             logToErrorFile("Error:","HiVSPSMStTest.Constructor", "eGurkha/agent/config/eg_tests.ini file not found or empty") ;
         }else{
        	 hitUspIni= new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_tests.ini");
         }
	}
	
	public void computeMeasures(Hashtable params)
	{
			freeTest();
			Hashtable devIndex=new Hashtable();
			Hashtable nameTab=new Hashtable();
			Hashtable deviceTab=new Hashtable();
			
			try
			{ boolean snmpOk = runSnmpCmdForOid(indexOid);// first try against the primary controller
	            if(!snmpOk || lhs==null || lhs.length==0)
	            	snmpOk = runSnmpCmdForOid(indexOid,secondaryControllerIP);
			if(!snmpOk || lhs==null || lhs.length==0)
	            {	return;
			}
			// Keys are the returned lhs entries, and the name and status lookups below use the
			// same keys, so a row is reported only if the status query returned that key.
			for(int i=0 ; i<lhs.length; i++)
			{	devIndex.put(lhs[i],rhs[i]);
			}
			nameTab=getStringFromSnmp( nameOid );
			deviceTab=getStringFromSnmp( deviceOid );
			
			for (Enumeration e = devIndex.keys(); e.hasMoreElements();)
			{ String message=null;
				String indexOid= (String)e.nextElement();
				String indexofDev =(String)devIndex.get(indexOid);
				String deviceName = (String)nameTab.get(indexOid);
				if( deviceTab.get(indexOid) == null ) // an index with no status row is skipped
					continue;
				// A non-numeric status makes parseInt throw; the outer catch logs it and the
				// remaining rows are not processed.
				String device =((String)deviceTab.get(indexOid)).trim();
				
				String str=device;
				
				// Example: status "1" is reported as 1 and "4" as 0, while str keeps "4" for the
				// ini key and the diagnosis table.
				if ( Integer.parseInt(device)>1 ) // any status above 1 is reported as 0
					device="0";
				
				String iniDeviceStr="HitachiVSPSnmp"+":"+str;
				String ddmsg=null;
				try{
				if( hitUspIni != null )
				ddmsg= hitUspIni.getValue("TestName_Measure_DD", iniDeviceStr);
				if(ddmsg == null )
					ddmsg="-";
				}catch (Exception e1) { logToErrorFile("Error:","HiVSPSMStTest.computeMeasures", e1.toString()); }
			
			ArrayList uniqVals = new ArrayList();
			uniqVals.add(new Double(device));
			addNewMeasure(deviceName, uniqVals);
			ddDeviceSts.put(deviceName,str);
			ddDeviceMsg.put(deviceName,ddmsg);
			}
		}
			catch (Exception e) { logToErrorFile("Error:","HiVSPSMStTest.computeMeasures", e.toString()); }			
	}//computeMeasure
	
	public void freeTest()
	{	
		ddDeviceSts = new Hashtable();
		ddDeviceMsg = new Hashtable();
	}
	
	/**
	 * Returns trimmed values keyed by lhs, an empty table when neither controller returns rows, or
	 * null if trimming any value throws.
	 */
	private Hashtable getStringFromSnmp(String oid)
	{
		Hashtable hash = new Hashtable();
		boolean snmpOk = runSnmpCmdForOid( oid );// first try against the primary controller
		if( !snmpOk || lhs==null || lhs.length==0 )
			snmpOk = runSnmpCmdForOid( oid, secondaryControllerIP );
		if( !snmpOk || lhs==null || lhs.length==0 ) return hash;
		
		for(int i=0;i<lhs.length;i++)
		{	
			try	{
				String val = rhs[i];
				val=val.trim();
						
				
				hash.put(lhs[i],val);
			}
			catch (Exception e) { logToErrorFile("Error:","HiVSPSMStTest.getStringFromSnmp", e.toString()); 
			return null; }
		}
		return hash;
	}

	public static void main(String[] args)
	{
		HiVSPSMStTest spTest = new HiVSPSMStTest(args);
		spTest.computeMeasures(new Hashtable());
	}
}
