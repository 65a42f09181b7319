/*
 * Reports one status value per battery of a storage controller read over SNMP, and keeps each
 * battery's raw status and a message for HiVSPBattStTest_DD. computeMeasures resets the detail
 * tables through freeTest and walks the index OID on the primary controller, or on the secondary
 * one if that fails. It then uses getStringFromSnmp on that same controller to map each index to a
 * name and a status. Messages come from the TestName_Measure_DD section of eg_tests.ini when that
 * file exists and is not empty.
 */
import com.eg.IniFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HiVSPBattStTest extends EgSnmpGenericTest
{
    /*
     * HiVSPBattStTest
     * 
     * Message:    Battery Status
     * 
     */
    private static String indexOid    = ".1.3.6.1.4.1.116.5.11.4.1.1.6.1.1";
    private static String nameOid     = ".1.3.6.1.4.1.116.5.11.4.1.1.5.1.2";   // name
    private static String deviceOid   = ".1.3.6.1.4.1.116.5.11.4.1.1.6.1.7";   // battery status

    /**
     * Public so the detailed-diagnosis class can read the raw status and message of the latest
     * run, keyed by battery name; freeTest replaces both at the start of each run.
     */
    public Hashtable ddDeviceSts = null;
    public Hashtable ddDeviceMsg = null;
    
    /**
     * Stays null when eg_tests.ini is missing or empty; every message then becomes "-".
     */
    IniFile		 hitUspIni = null;
    
    private boolean useSecondaryController = false;
    
    //Constructor	
    public HiVSPBattStTest(String args[]) {
        super(args);
        setMeasureCount(1);      
        File hitachi_ini = new File(EgInstallInfo.getInstallDir()+"/agent/config/eg_tests.ini");
		
		if(hitachi_ini.exists() && hitachi_ini.length() > 0)
			hitUspIni = new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_tests.ini");
		else
		{
			logToErrorFile("Error:","HiVSPBattStTest.Constructor","eGurkha/agent/config/eg_tests.ini file not found or empty");
		}
    }

    /**
     * Reads the battery status of each battery over SNMP and stores the
     * status and message for the detailed diagnosis
     */
    public void computeMeasures(Hashtable env) {
        System.out.println("computeMeasures");
		Hashtable		lastHash   = new Hashtable();
		Hashtable       deviceIdTrace         = new Hashtable();
		Hashtable	    deviceName            = new Hashtable();

		freeTest();
		
		try
		{
	        //Read the battery indexes, falling back to the secondary controller
			boolean flag = runSnmpCmdForOid(indexOid);
			// Recorded so getStringFromSnmp queries the name and status OIDs on the controller
			// that answered the index walk.
			useSecondaryController = false;
			
			if(flag == false || lhs == null || lhs.length == 0)
			{
				 flag = runSnmpCmdForOid(indexOid, secondaryControllerIP);    
				 useSecondaryController = true;
			}
			
			if(flag == false || lhs == null || lhs.length == 0) return; 
			
	        // lhs and rhs hold the result of the last runSnmpCmdForOid call and are overwritten by
	        // the next one, so the index pairs are copied out first.
	        for(int i=0;i<lhs.length;i++)
	        {
	            lastHash.put(lhs[i],rhs[i]);
	        }
			
	        deviceName = getStringFromSnmp(nameOid);
	        
	        deviceIdTrace = getStringFromSnmp(deviceOid);
	     
	        
	        Enumeration luns    = lastHash.keys();
	                
	        while (luns.hasMoreElements()){
	            String bno         		 = (String)luns.nextElement();
	            String bioid   	 		 = (String)lastHash.get(bno);
		    	String deviceNum   		 = (String)deviceName.get(bno);
		    	// An index with no status entry is skipped, so the remaining batteries are still
		    	// reported.
		    	if(deviceIdTrace.get(bno) == null)
		    		continue;
		    	String deviceStatus 	 = ((String)deviceIdTrace.get(bno)).trim();
		    	String deviceMessage     = null;	    	

		    	String deviceKey = "HitachiVSPSnmp:"+deviceStatus;
		    	String rawStatus = deviceStatus;
	        	
	        	// Statuses above 1 are reported as 0, and values up to 1 pass through; e.g. "3"
	        	// gives 0, while the raw "3" is kept for the detail. A non-numeric status throws,
	        	// and the outer catch ends the loop.
	        	if(Integer.parseInt(deviceStatus) > 1)
			    deviceStatus = "0";
		    	try
		    	{
		    		if(hitUspIni != null)
		    			deviceMessage = hitUspIni.getValue("TestName_Measure_DD",deviceKey);
		    		
		    		if(deviceMessage == null)
		    			deviceMessage="-";
		    	}
		    	catch(Exception e)
		    	{
		    		logToErrorFile("Error:","HiVSPBattStTest.computeMeasures",e.toString());	    		
		    	}
		    		    	
		    	ArrayList values=new ArrayList();
			
			    values.add(new Double(deviceStatus));

			    System.out.println("[HiVSPBattStTest] ==> "+deviceNum +" ===> "+values);
			
			    addNewMeasure(deviceNum, values);
			    
			    // The detail tables are keyed by battery name, which is how the detailed-diagnosis
			    // class looks them up.
			    ddDeviceSts.put(deviceNum,rawStatus);
	    	    ddDeviceMsg.put(deviceNum,deviceMessage);
	        }
		}
		catch(Exception e)
		{
			logToErrorFile("Error:","HiVSPBattStTest.computeMeasures",e.toString());
		}

	}   // End of computeMeasures



    /**
     * To initialise the variables from previous Run
     */
    public void freeTest() 
   	{
   		ddDeviceSts            = new Hashtable();
		ddDeviceMsg 		   = new Hashtable();
   	}
   	
   
    /**
     * Returns index-to-trimmed-value pairs, an empty table when the walk fails or returns nothing,
     * and null if an entry cannot be read.
     */
    private Hashtable getStringFromSnmp(String oid)
    {

		Hashtable returnTable = new Hashtable();
		String id = "";
		boolean ret = useSecondaryController ? runSnmpCmdForOid(oid, secondaryControllerIP) : runSnmpCmdForOid(oid);
		
		if (ret == false || lhs == null || lhs.length == 0 )
			return returnTable;

		for(int i=0;i<lhs.length;)
		{
			try{
				id = rhs[i];
                id=id.trim();
                returnTable.put(lhs[i],id);
                   i++;
			}
			catch(Exception e)
			{
				logToErrorFile("Error:","HiVSPBattStTest.getStringFromSnmp",e.toString());
				return null;
			}
		}
		
		return returnTable;
	}


    /**
     * Test Main
     */
    public static void main(String args[]) {

        HiVSPBattStTest dt = new HiVSPBattStTest(args);

        Hashtable env = new Hashtable();

        dt.computeMeasures(env);
    }
}
