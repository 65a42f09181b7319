/*
 * Reads an index table, a name table and a status table over SNMP and turns each row into one
 * status measure named after the row. On each computeMeasures call, freeTest replaces the shared
 * ddDeviceSts and ddDeviceMsg maps, the index table is read, and getStringFromSnmp loads the other
 * two tables. Rows are joined on a common lhs key. The measure value is clamped by the rule below,
 * while the raw status and a message from eg_tests.ini go into the public maps under the row name.
 * UspCntrlStatusTest_DD reads those maps later, so it depends on computeMeasures having run on
 * this instance first.
 */
import com.eg.IniFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class UspCntrlStatusTest extends EgSnmpGenericTest
{
	private static  String indexOid  ="."+"1.3.6.1.4.1.116.5.11.4.1.1.6.1.1";
	private static  String nameOid   ="."+"1.3.6.1.4.1.116.5.11.4.1.1.5.1.2";
	private static  String deviceOid ="."+"1.3.6.1.4.1.116.5.11.4.1.1.6.1.3";
	

	/**
	 * Holds the raw trimmed status per row name for the current run only, since freeTest replaces
	 * it each time.
	 */
	public Hashtable ddDeviceSts = null;//  drivestatus string value
	public Hashtable ddDeviceMsg = null;//  HDS DD Rec->message string value

	/**
	 * Null when eg_tests.ini is absent or empty; messages then default to "-".
	 */
	IniFile hitUspIni = null;

	/*=========================================================================
    constructor
    ========================================================================*/
    public UspCntrlStatusTest(String[] args)
    {   
    	super(args);
        setMeasureCount(1);

        File fh = new File(EgInstallInfo.getInstallDir() +"/agent/config/eg_tests.ini");
        // An empty file is skipped just like a missing one, and the test keeps running without
        // messages.
        if (fh.exists() && fh.length() > 0 ){
        	hitUspIni = new IniFile(EgInstallInfo.getInstallDir() +"/agent/config/eg_tests.ini");
        }else { 
        	logToErrorFile("Error:" ,"UspCntrlStatusTest.Constructor" ,"eGurkha/agent/config/eg_tests.ini file not found or empty");
        }
    }
    /*=========================================================================
    Compute  all associated measure
    ========================================================================*/
    public void computeMeasures(Hashtable params){
    	Hashtable indexH  = new Hashtable();
		Hashtable nameH   = new Hashtable();
		Hashtable deviceH = new Hashtable();

    	try{
            // Runs before any early return, so a failed SNMP read leaves empty maps rather than
            // the previous run's data.
            freeTest();

            try{
                if (!runSnmpCmdForOid(indexOid)) return;// no value for indx oid return

                if (lhs == null || lhs.length==0 ) return; // no value for indx
    				
                // Fills the index map from lhs and rhs as filled by the call above, pairing
                // entries by position.
                for( int i=0; i< lhs.length ; i++){
                    indexH.put(lhs[i], rhs[i]);
                }
    				
                // Lookups below use the index table's keys, so these tables are expected to carry
                // the same lhs keys.
                nameH  = getStringFromSnmp(nameOid);

                deviceH = getStringFromSnmp(deviceOid);

            } catch( Exception e )
            {
                logToErrorFile("Error:" ,"UspCntrlStatusTest.computeMeasures",  e.toString());
                return;
            }
    			
            /*=========================================================================================
              Now lets index intohash */
			Enumeration en = indexH.keys() ;

			// The message key uses the raw status, so status "2" reads "HitachiUspSnmp:2" from
			// section TestName_Measure_DD even though its measure becomes 0.
			String keyFix ="HitachiUspSnmp";
			while( en.hasMoreElements()){
    				
                // Enumeration order of a Hashtable is unspecified, so rows arrive in no set order.
                String index = (String)en.nextElement();
                String value = (String)indexH.get(index);
                String name  = (String)nameH .get (index);
                // Throws when the device table has no entry for this index; the catch below then
                // skips only this row, and the remaining rows are still reported.
                try{
                String sts   = ((String)deviceH.get(index)).trim();
                String key   = keyFix + ":" + sts;  

                String msg   = null; 
                // Raw value kept for the diagnosis map; with status "5" the map shows "5" and the
                // measure shows 0.
                String mystatus = sts; 
                // Status 0 and 1 pass through; anything above 1 is reported as 0. A non-numeric
                // status throws and skips this row.
                if (Integer.parseInt(sts) > 1) {
                    sts = "0";
                } 
                try{
                    // An exception from getValue leaves msg null; it is only logged and the row
                    // goes on.
                    if (hitUspIni != null )
                        msg = hitUspIni.getValue("TestName_Measure_DD",key);
                    if(msg == null)
                        msg = "-";
                }catch(Exception e) {
                    logToErrorFile("Error:" ,"UspCntrlStatusTest.computeMeasures",e.toString());
                }
    			
                ArrayList values = new ArrayList();
                // Negative numbers such as "-1" are not above 1, so they reach this line unchanged
                // and give -1.0.
                Double dVal = new Double(sts); 
                values.add(dVal);
                addNewMeasure(name, values);

                //=========================================================================================
                // set these collected values
                ddDeviceSts.put(name,mystatus);
                // Hashtable throws on a null key or value, so a row with no name or a null message
                // fails here after its measure is already recorded, and the catch below logs it.
                ddDeviceMsg.put(name,msg);
                }catch(Exception e) {
                    logToErrorFile("Error:" ,"UspCntrlStatusTest.computeMeasures",e.toString());
                }
            }
        } catch(Exception e) {
			logToErrorFile("Error:" ,"UspCntrlStatusTest.computeMeasures",e.toString());
		}
    }

    public void freeTest(){
		this.ddDeviceSts  = new Hashtable();
		this.ddDeviceMsg  = new Hashtable();
	}

    /**
     * Returns lhs entries mapped to trimmed rhs values. The map is empty if the command fails or
     * returns nothing, and the method returns null if trimming any value throws.
     */
    private Hashtable getStringFromSnmp( String objId){
		String mystring= null;
		Hashtable snmpH = new Hashtable();

		if (!runSnmpCmdForOid(objId)) return snmpH;// no value for indx oid return

		if (lhs == null || lhs.length==0 ) return snmpH; // no value for indx

		for( int i=0; i< lhs.length ; i++){
			try{
				mystring = (rhs[i]).trim();   // snmp the value 
				snmpH.put(lhs[i], mystring);
			}catch( Exception e){
				logToErrorFile("Error:" ,"UspCntrlStatusTest.getStringFromSnmp",e.toString());
				return null;
			}
		}

		return snmpH;
	}
	/*=========================================================================
	* main
	=========================================================================*/
	public static void main(String[] args){
		// Runs a single collection; the empty params table is never consulted.
		UspCntrlStatusTest p = new UspCntrlStatusTest(args);
		Hashtable sprops = new Hashtable();
		p.computeMeasures(sprops);
	}
}
