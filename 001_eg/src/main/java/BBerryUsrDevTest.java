/*
 * Polls device tables over SNMP and reports four numbers per user row: a network-type code, free
 * flash memory, signal strength and battery level. The constructor reads the SNMP settings and the
 * debug flag. computeMeasures then reads five columns with getMeasureLastIndex, which keys each
 * table by the last OID component, so the same row index links a user to that user's device
 * values. Blank or "NULL" readings become -5 and type names are turned into numbers. Each row goes
 * to addNewMeasure under the user's display name, or under the software version joined with that
 * blank name.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class BBerryUsrDevTest extends EgSnmpGenericTest {

    public Hashtable prevhash = new Hashtable();

    // Constructor
    public BBerryUsrDevTest(String[] args){
        super(args);

        isNewDynamicInfoTest = true;

        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");

        String tempDBG = getValueForParam("debug");

        // A missing debug parameter turns output off, and "true" or "yes" in any case turns it on;
        // any other value leaves debug as it was.
        if(tempDBG == null)
            debug = false;
        if(tempDBG != null &&
                (tempDBG.equalsIgnoreCase("true") || tempDBG.equalsIgnoreCase("yes")))
            debug = true;

        // Four matches the four values added to each row in computeMeasures.
        setMeasureCount(4);

    }// end of constructor


    public void computeMeasures(Hashtable params){

        String usr_dev_sin_str ="";
        Hashtable users_temp_ht = null;
        Hashtable dev_count_ht = null;
        String dev_name_str ="";

        String usr_dev_SR_str = "";
        String uses_dev_falsh_mem_avail_str = "";
        String dev_signal_strength_str = "" ;
        String dev_batt_pwr_remain_str = "";
        // getString keeps only the last value the walk returns, or "" if the query fails; the text
        // is used as a name prefix for users with a blank display name.
        dev_name_str = getString(".1.3.6.1.4.1.3530.6.7.25.10.10.1.4");// Mobile Device Software Version
        // Each table maps the row index (the final OID component) to its value. users_temp_ht
        // drives the loop, so rows missing from it are never reported, and an empty user table
        // reports nothing.
        users_temp_ht = getMeasureLastIndex(".1.3.6.1.4.1.3530.6.7.10.70.10.1.2");// User Display Name
        dev_count_ht = getMeasureLastIndex(".1.3.6.1.4.1.3530.6.7.25.70.20.1.2");// Device Network Network Type
        Hashtable uses_dev_falsh_mem_avail_ht =  getMeasureLastIndex(".1.3.6.1.4.1.3530.6.7.25.70.50.1.2");// Device Flash Memory
        Hashtable dev_signal_strength_ht =  getMeasureLastIndex(".1.3.6.1.4.1.3530.6.7.25.70.50.1.4");// Signal Strength
        Hashtable dev_batt_pwr_remain_ht =  getMeasureLastIndex(".1.3.6.1.4.1.3530.6.7.25.70.50.1.8");// Device Battery

        if(debug){
            System.out.println("[BBerryUsrDevTest]index===>"+users_temp_ht);
            System.out.println("[BBerryUsrDevTest] usr network type ==>"+dev_count_ht);
            System.out.println("[BBerryUsrDevTest] dev falsh Mem avail  ===>"+uses_dev_falsh_mem_avail_ht);
            System.out.println("[BBerryUsrDevTest] dev signal strength  ===>"+dev_signal_strength_ht);
            System.out.println("[BBerryUsrDevTest] dev batt pwr remain  ===>"+dev_batt_pwr_remain_ht);
        }
        String email_queued_str ="";
        String email_filtered_str = "";
        String mail_failed_str = "";
        String email_pending_str = "";
        String email_expired_str = "";
        String email_forwards_str = "";
        String email_failed_conn__str = "";
        ArrayList measures = null;
        Enumeration indicemail_queued = users_temp_ht.keys();

        while(indicemail_queued.hasMoreElements()){
            measures = new ArrayList();
            String indexmail = (String)indicemail_queued.nextElement();
            String usr_dev_sin_temp_str = (String)users_temp_ht.get(indexmail);

            // A null or empty display name is replaced by the version text joined to it; for
            // example, version "5.0" with an empty name gives "5.0_", and with a null name gives
            // "5.0_null".
            if(usr_dev_sin_temp_str==null || usr_dev_sin_temp_str.length()==0)
                usr_dev_sin_str = dev_name_str+"_"+usr_dev_sin_temp_str;
            else
                usr_dev_sin_str = usr_dev_sin_temp_str;

            // Device Network Type
            usr_dev_SR_str = (String)dev_count_ht.get(indexmail);
            // Missing values get the -5 placeholder before the type names are checked. Known names
            // map to 1 through 6, any other non-numeric text also ends as 6, and a numeric reading
            // passes through unchanged.
            if(usr_dev_SR_str == null || usr_dev_SR_str.length()==0 ||  usr_dev_SR_str.equalsIgnoreCase("NULL")){
                usr_dev_SR_str="-5";
            }
            if(usr_dev_SR_str.equalsIgnoreCase("GPRS")){
                usr_dev_SR_str="1";
            }
            if(usr_dev_SR_str.equalsIgnoreCase("3G")){
                usr_dev_SR_str="2";
            }
            if(usr_dev_SR_str.equalsIgnoreCase("IDEN")){
                usr_dev_SR_str="3";
            }
            if(usr_dev_SR_str.equalsIgnoreCase("CDMA")){
                usr_dev_SR_str="4";
            }
            if(usr_dev_SR_str.equalsIgnoreCase("802.11")){
                usr_dev_SR_str="5";
            }
            else if(usr_dev_SR_str.equalsIgnoreCase("UNKNOWN")){
                usr_dev_SR_str="6";
            }
            // The parse only checks that the string is a number; its result is discarded, and the
            // later new Double call does the conversion.
            try{
                Double.parseDouble(usr_dev_SR_str);
            }catch(NumberFormatException e){
                usr_dev_SR_str="6";
            }

            // Flash Memory Available
            uses_dev_falsh_mem_avail_str = (String)uses_dev_falsh_mem_avail_ht.get(indexmail);
            if(uses_dev_falsh_mem_avail_str == null || uses_dev_falsh_mem_avail_str.length()==0 ||  uses_dev_falsh_mem_avail_str.equalsIgnoreCase("NULL")){
                uses_dev_falsh_mem_avail_str="-5";
            }

            // Signal Strength
            dev_signal_strength_str = (String)dev_signal_strength_ht.get(indexmail);
            if(dev_signal_strength_str == null || dev_signal_strength_str.length()==0 ||  dev_signal_strength_str.equalsIgnoreCase("NULL")){
                dev_signal_strength_str="-5";
            }
            // Strips one leading minus, so a reading of "-85" is reported as 85; the -5
            // placeholder set just above also comes out as 5.
            if(dev_signal_strength_str.startsWith("-")){
                dev_signal_strength_str = dev_signal_strength_str.substring(1,dev_signal_strength_str.length());
            }
            // Printed for every row, whatever the debug flag says.
            System.out.println(" dev_signal_strength_str Values  in BBerryUsrDevTest_ex : "+dev_signal_strength_str);

            // Device Battery Value
            dev_batt_pwr_remain_str = (String)dev_batt_pwr_remain_ht.get(indexmail);
            if(dev_batt_pwr_remain_str == null || dev_batt_pwr_remain_str.length()==0 ||  dev_batt_pwr_remain_str.equalsIgnoreCase("NULL")){
                dev_batt_pwr_remain_str="-5";
            }
            //=====================================================================

            // Now add into ArrayList to show into RRD
            measures.add( new Double(usr_dev_SR_str));

            measures.add( new Double(uses_dev_falsh_mem_avail_str));

            measures.add( new Double(dev_signal_strength_str));

            measures.add( new Double(dev_batt_pwr_remain_str));

            System.out.println("[BBerryUsrDevTest] Info ==>"+usr_dev_sin_str+"Measure List  "+measures);

            addNewMeasure( usr_dev_sin_str , measures);

        }// End of fisrt while loop


    }// End of FN: computeMeasure



    //=========================================================
    //  FN: Get Measure for Multiple Instance
    //=========================================================
    public Hashtable getMeasure(String oid) {
        // Maps each full returned OID to its value, reading the lhs and rhs arrays left by
        // runSnmpCmdForOid as parallel OID/value lists; a failed query gives an empty table.
        boolean a = runSnmpCmdForOid(oid);
        Hashtable ht = new Hashtable();
        String tempoid="";
        String index="";
        if(a) {
            for (int i =0 ; i < lhs.length; i++){
                ht.put(lhs[i],rhs[i]);
            }
        }
        return ht;
    }// end of FN: getMeasure


    //=========================================================
    //  FN: Get Measure for Multiple Instance
    //=========================================================
    public Hashtable getMeasureLastIndex(String oid) {

        // Same walk as getMeasure, but keys each value by the text after the last dot, so an OID
        // ending in ".1.2.7" is stored under "7". OIDs that share a final component overwrite each
        // other, and the last one wins.
        boolean a = runSnmpCmdForOid(oid);
        Hashtable ht = new Hashtable();
        String tempoid="";
        String index="";
        if(a) {
            for (int i =0 ; i < lhs.length; i++){
                tempoid = lhs[i];
                index = tempoid.substring(tempoid.lastIndexOf(".")+1,tempoid.length());
                ht.put(index,rhs[i]);
            }
        }
        return ht;
    }

    //============================================
    //  FN: Get Measure String type of Value
    //============================================
    public String getString(String oid) {
        // Each pass overwrites result, so only the last returned value survives; a failed or empty
        // walk returns "".
        boolean a = runSnmpCmdForOid(oid);
        String result = "";

        double ddd = -5.0;
        if(a){
            for (int i =0 ; i <lhs.length; i++){
                result = rhs[i];
            }
        }
        return result;
    }// end of FN: getString

    //============================================
    // Main method
    //==============================================
    public static void main(String[] args ){
        // Runs one polling pass with the command-line arguments.
        BBerryUsrDevTest b = new BBerryUsrDevTest(args);
        b.computeMeasures(new Hashtable());
    }// end of main()

}// end of sub Class: BBerryUsrDevTest class
