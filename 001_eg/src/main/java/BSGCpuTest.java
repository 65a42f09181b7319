/*
 * Reads one CPU column over SNMP and reports one value per returned entry, named "CPU - " followed
 * by the entry's key. getMeasure keeps only keys that do not start with a dot, and computeMeasures
 * turns blank values into -5 before adding each row. isFirst limits the empty-result error to a
 * single log line.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class BSGCpuTest extends EgSnmpGenericTest {

    /**
     * Stays true until the first empty result has been logged; a good poll does not clear it.
     */
    boolean isFirst = true;

    // Constructor
    public BSGCpuTest(String[] args){
        super(args);

        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");

        setMeasureCount(measureCount);
    }

    //=========================================================================
    // FN : CPU Load
    //=========================================================================
    public void computeMeasures(Hashtable params){

        Hashtable returnedValue = getMeasure(".1.3.6.1.4.1.3417.2.11.2.4.1.8");

        // Only the first empty poll logs an error, and later ones are silent; the loop below still
        // runs and reports nothing.
        if (returnedValue == null || returnedValue.size() == 0) {

            if (isFirst){
                logToErrorFile("Error :", "BSGCpuTest error occured in Compute Measures for " , targetHost );
            }
            isFirst = false;
        }
        String tempStr1="";
        Enumeration keys = returnedValue.keys();

        while(keys.hasMoreElements()) {

            String key = (String)keys.nextElement();
            tempStr1 = (String)returnedValue.get(key);
            // Null, empty or whitespace-only values become -5; other non-numeric text makes new
            // Double throw NumberFormatException.
            if(tempStr1 == null ||
                    tempStr1.trim().length() == 0){
                tempStr1 = "-5";

            }

            String keyName = "CPU - " +key;
            ArrayList values = new ArrayList();

            values.add(new Double(tempStr1));

            System.out.println("[BSGCpuTest]info====      >"+keyName+"  measure::      "+values);
            addNewMeasure(keyName, values);
        }

    }
    //=========================================================================
    // FN:Get Measures for multiple instances
    //=========================================================================
    public Hashtable getMeasure(String oid) {

        boolean a = runSnmpCmdForOid(oid);
        Hashtable ht = new Hashtable();
        try{
            if(a){

                for (int i =0 ; i < lhs.length; i++){

                    // Keys that begin with a dot are dropped, so only entries whose OID text has
                    // no leading dot are reported.
                    if (!lhs[i].startsWith(".")){
                        ht.put(lhs[i],rhs[i]);
                    }
                }
            }
        }
        catch (Exception e) {

            // An exception in the middle of the loop is logged, and the entries stored so far are
            // returned.
            logToErrorFile("Error :", "BSGCpuTest error occured in getMeasure" , e.toString() );
            e.printStackTrace();
        }

        return ht;
    }

    //=========================================================================
    // Main Ffn
    //=========================================================================
    public static void main(String[] args ){
        // Builds a fixed list of flag/value argument pairs and runs one pass.
        String test[] = new String[10];

        test[0] = "-host";
        test[1]= "192.168.8.247";

        test[2] = "-port";
        test[3] = "NULL";

        test[4] ="-snmpPort";
        test[5] ="161";

        test[6] ="-snmpversion";
        test[7] = "v1";

        test[8] = "-snmpCommunity";

        test[9] ="public";

        BSGCpuTest b = new BSGCpuTest(test);
        b.computeMeasures(new Hashtable());
    }

}
