/*
 * Reads the power-supply index and status columns over SNMP and reports one status value per
 * supply. Both tables are keyed by the identifiers returned from the walks, so the two are joined
 * on the same key. Each row is named Powersupply_ plus the index value. getMeasure drops keys that
 * start with a dot and returns an empty table when the command fails.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
* This Class Shows the Power Supply Informations Like OperationalStatus
*/

class LtmPowerTest extends EgSnmpGenericTest {

    
    public LtmPowerTest(String args[]) {
        super(args);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion= getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
        // One measure per supply, matching the single value added in computeMeasures.
        setMeasureCount(1);
        isDynamicInfoTest = true;
    }

   public void computeMeasures(Hashtable params) {

        try {

        Hashtable powerIdIndex = getMeasure(".1.3.6.1.4.1.3375.2.1.3.2.2.2.1.1");
        Hashtable powerStatus = getMeasure(".1.3.6.1.4.1.3375.2.1.3.2.2.2.1.2");
        
        // Rows come from the index table, so a status present without an index entry is not
        // reported.
        Enumeration enumeration = powerIdIndex.keys();
        while (enumeration.hasMoreElements()) {

            ArrayList hash = new ArrayList();
            String pwrstr = (String) enumeration.nextElement();
            String indx = (String) powerIdIndex.get(pwrstr);
            String pwrsts = (String) powerStatus.get(pwrstr);
            // A missing status is reported as -5 rather than failing the Double parse.
            if(pwrsts == null || pwrsts.length()==0){
                pwrsts = "-5";
            }
                String memberName  = "Powersupply_"+indx;
                hash.add(new Double(pwrsts));
                System.out.println("[LtmPowerTest]info====      >" + memberName+"  measure::      "+hash );
                addNewMeasure(memberName, hash);

        }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public Hashtable getMeasure(String oid) {

        boolean isSuccess = runSnmpCmdForOid(oid);
        Hashtable result = new Hashtable();
        String line = "";
        String output = "";

        if (isSuccess) {

            for (int i = 0; i < lhs.length; i++) {
                if(lhs[i].startsWith(".")){

                }else {
                    result.put(lhs[i], rhs[i]);
                }
            }
        }

         return result;
    }

    /**
     * Runs one poll using the fixed argument array built above.
     */
    public static void main(String args1[]) {

        String[] args = {"-host", "192.168.8.49", "-port", "NULL", "-snmpPort", "161", "-snmpversion", "v1", "-snmpCommunity", "public",};

        LtmPowerTest influent = new LtmPowerTest(args);
        try {
                    influent.computeMeasures(new Hashtable());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
