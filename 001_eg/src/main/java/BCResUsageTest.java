/*
 * Reads three resource table columns over SNMP and reports, for each resource name, a usage state
 * code and the current value. All three tables are keyed by full OID and read with the key taken
 * from the name table. States 1 and 2 are also recorded as text in ddHash, which BCResUsageTest_DD
 * reads to add a detail line when that resource's result is uploaded.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

//=========================================================
// Resource usage
//=========================================================
public class BCResUsageTest extends EgSnmpGenericTest {

    /**
     * Maps each resource name to its status text. Entries are only added or overwritten, never
     * removed, so a resource whose code is neither 1 nor 2 keeps any earlier text.
     */
    public Hashtable ddHash = new Hashtable();


    //Constructor
    public BCResUsageTest(String[] args){
        super(args);

        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");

        setMeasureCount(2);
    }// end of constructor

    //=========================================
    // FN: Compute Measures
    //=========================================

    public void computeMeasures(Hashtable params){
        ArrayList measures = null;

        String res_name_str="";
        double res_usage=0;
        String res_value_str = "";
        String res_usage_str = "";

        Hashtable res_resource_ht;
        Hashtable res_name_ht;
        Hashtable res_usage_ht;
        //============================
        //read the mib
        //==============================
        res_name_ht = getMeasure(".1.3.6.1.4.1.3417.2.4.1.1.1.3");
        res_usage_ht = getMeasure(".1.3.6.1.4.1.3417.2.4.1.1.1.6");
        res_resource_ht = getMeasure(".1.3.6.1.4.1.3417.2.4.1.1.1.4");// Current Value of resources being monetored
        Enumeration res_name_en;
        res_name_en = res_name_ht.keys();
        while(res_name_en.hasMoreElements()){
            measures = new ArrayList();
            String index = (String) res_name_en.nextElement();
            res_name_str = (String) res_name_ht.get(index);
            res_usage_str = (String) res_usage_ht.get(index);
            res_value_str = (String) res_resource_ht.get(index);


            if(res_usage_str != null && !res_usage_str.equalsIgnoreCase("null") && res_usage_str.length() != 0){
                res_usage = Double.parseDouble(res_usage_str);
            }



            // Code 1 is stored as "Normal Usage" and code 2 as "Usage High"; other codes add no
            // text.
            if(res_usage == 1) {
                ddHash.put(res_name_str, new String("Normal Usage"));
            }
            else if(res_usage == 2) {
                ddHash.put(res_name_str, new String("Usage High"));
            }

            // Only a null value is replaced with -5; empty or non-numeric text makes new Double
            // throw NumberFormatException out of computeMeasures.
            if(res_value_str == null) {
                res_value_str = "-5";
            }
            // The order matches setMeasureCount(2): usage state, then current value.
            measures.add(new Double(res_usage));
            measures.add(new Double(res_value_str));

            addNewMeasure(res_name_str,measures);

        }
    }// end of FN: compute

    //======================================================================================
    // FN: get Measure
    //======================================================================================
    public Hashtable getMeasure(String oid)
    {
        // Maps each full returned OID to its value. A failed query gives an empty table, so an
        // empty name table means nothing is reported.
        boolean a = runSnmpCmdForOid(oid);
        Hashtable ht = new Hashtable();
        String tempstr ="";
        String tempstr1="";
        if(a)
        {
            for (int i =0; i<lhs.length; i++)
            {
                ht.put(lhs[i] , rhs[i]);
            }
        }
        return ht;

    }// end of FN: getMeasure()

    //=================================================================
    // FN: main
    //========================================================================
    public static void main(String[] args){
        BCResUsageTest b = new BCResUsageTest(args);
        b.computeMeasures(new Hashtable());
    }// end of FN: main

}// end of Class: public class  BCResUsageTest extends EgSnmpGenericTest
