/*
 * Power-supply status is read over SNMP by walking an index table, a name table and a status
 * table. Rows are matched by their shared row keys (lhs). For each supply, one measure is reported
 * under its name, plus a raw status code and a message looked up in eg_tests.ini. The code and
 * message are stored in ddDeviceSts and ddDeviceMsg, where HiVSPGxPSStTest_DD reads them by supply
 * name. Each walk fills the inherited lhs and rhs arrays, so each walk's rows are copied before
 * the next walk runs.
 */
import com.eg.IniFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Status of power supplies test
 * - snmp
 */

public class HiVSPGxPSStTest extends EgSnmpGenericTest {

    private static String indexOid     = ".1.3.6.1.4.1.116.5.11.4.1.1.6.1.1";
    private static String nameOid      = ".1.3.6.1.4.1.116.5.11.4.1.1.5.1.2";
    private static String deviceOid    = ".1.3.6.1.4.1.116.5.11.4.1.1.6.1.6";

    /**
     * These are public so the detail class can read them. They are rebuilt empty by freeTest at
     * the start of each pass.
     */
    public Hashtable ddDeviceSts = null;
    public Hashtable ddDeviceMsg = null;

    /**
     * This stays null when eg_tests.ini is absent or empty. Messages then default to "-".
     */
    IniFile hitUspIni = null;

    public HiVSPGxPSStTest(String[] args){
        super(args);
        setMeasureCount(1);
	File chk = new File(EgInstallInfo.getInstallDir()+"/agent/config/eg_tests.ini");
	if(chk.exists() && (chk.length() > 0)){
	    hitUspIni = new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_tests.ini");
	}else{
	    logToErrorFile("Error:","HiVSPGxPSStTest.Constructor","eGurkha/agent/config/eg_tests.ini file not found or empty");
	}

    }

    public void computeMeasures(Hashtable h){
        Hashtable index    = new Hashtable();
        Hashtable values   = new Hashtable();
        Hashtable devSts   = new Hashtable();
        // Clearing the tables first means an early return leaves them empty instead of holding the
        // previous pass's rows.
        freeTest();

	try {
	      
	    boolean rrc = runSnmpCmdForOid(indexOid);
	    // If the primary controller gives no rows, the same walk is tried against the secondary
	    // controller; getStringFromSnmp does the same for the name and status walks.
	    if(!rrc || (lhs == null) || (lhs.length == 0) )
		rrc = runSnmpCmdForOid(indexOid, secondaryControllerIP);
	    
            if(!rrc || (lhs == null) || (lhs.length == 0) )
		return;

	    // The index rows must be copied into a table here, because the next walk overwrites lhs
	    // and rhs.
	    for(int i = 0; i < lhs.length; i++)
		index.put(lhs[i], rhs[i]);
	    
	    values = getStringFromSnmp(nameOid);
	    devSts = getStringFromSnmp(deviceOid);
	    String name = "", value="", Sts="",devType="";
	    
            for (Enumeration e = index.keys(); e.hasMoreElements(); ) {
		name    = (String)e.nextElement();
		devType = (String)index.get(name);
		// The supply name comes from the name walk, matched on the same row key. It becomes the
		// measure name and the detail key.
		value   = (String)values.get(name);
		// A supply with no status row is skipped; the remaining supplies are still reported.
		if(devSts.get(name) == null)
		    continue;
		Sts     = ((String)devSts.get(name)).trim();

		String keyMsg = "HitachiVSPGxSnmp:"+Sts;
		String msgStr = null;
		String devSMsg = Sts;
		// Codes above 1 are reported as 0, while 0 and 1 pass through. The original code is kept
		// for the detail message. For "3", the measure is 0 and the detail is "3" with the ini key
		// HitachiVSPGxSnmp:3. A non-numeric code throws NumberFormatException, which ends the pass
		// in the outer catch.
		if(Integer.parseInt(Sts) > 1)
		    Sts = "0";

		try {
		    if(hitUspIni != null)
			msgStr = hitUspIni.getValue("TestName_Measure_DD",keyMsg);
		    
		    if(msgStr == null)
			msgStr = "-";
		}catch(Exception e11){
		    logToErrorFile("Error:","HiVSPGxPSStTest.computeMeasures",e11.toString());
		}
		    
                ArrayList alist = new ArrayList();
                alist.add(new Double(Sts));
		addNewMeasure(value, alist);
		
		// A null supply name makes Hashtable.put throw NullPointerException, which ends the pass
		// after the supplies already handled.
		ddDeviceSts.put(value, devSMsg);
		ddDeviceMsg.put(value, msgStr);
            }
	}catch(Exception ex){
	    logToErrorFile("Error:","HiVSPGxPSStTest.computeMeasures",ex.toString());
	    return;
	}
    }

    public void freeTest(){
        ddDeviceSts = new Hashtable();
	ddDeviceMsg = new Hashtable();
    }

    /**
     * Returns an empty table when neither controller gives rows, and null if copying the rows
     * throws. Callers then fail on get, which the outer catch in computeMeasures logs.
     */
    private Hashtable getStringFromSnmp(String oidToUse){

	Hashtable tmpH = new Hashtable();
	boolean rrc = runSnmpCmdForOid(oidToUse);
	if(!rrc || (lhs == null) || (lhs.length == 0) )
	    rrc = runSnmpCmdForOid(oidToUse, secondaryControllerIP);
	if(rrc){
	    if(lhs == null || lhs.length == 0)
		return tmpH;
	}else{
	    return tmpH;
	}

	try 
	    {
		// lhs and rhs still hold the rows of the walk that just succeeded, primary or secondary.
		// Values are trimmed before they are stored.
		for( int i=0; i < lhs.length; i++){
		    String s = rhs[i].trim();
		    tmpH.put(lhs[i], s);
		}
	    }catch(Exception e){
		logToErrorFile("Error:", "HiVSPGxPSStTest.getStringFromSnmp", e.toString());
		return null;
	    }
	
        return tmpH;
         
    } // getStringFromSnmp

    /**
     * Main method
     */
    public static void main(String args[]){

        Hashtable h = new Hashtable();
        HiVSPGxPSStTest agtHdi = new HiVSPGxPSStTest(args);
        agtHdi.computeMeasures(h);
        
    }
}
