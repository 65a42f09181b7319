/*
 * Reads one numeric value over SNMP and reports it as this test's single measure. The constructor
 * takes the SNMP port, version and community from the test parameters. computeMeasures calls
 * getMeasure with a fixed OID, which runs the SNMP command and parses the reply held in the
 * inherited lhs and rhs arrays. Any failure or negative reading is reported as -5.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class ANLBTempTest extends EgSnmpGenericTest {
    private static final int ANLBTEMPTEST_MEASURECOUNT = 1;

    public ANLBTempTest(String[] strArr) {
        super(strArr);
        setMeasureCount(ANLBTEMPTEST_MEASURECOUNT);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");

        isNewDynamicInfoTest = true;
    }

    public static void main(String[] strArr) {


        String[] strArray = {"-host", "192.168.9.90", "-port", "NULL", "-snmpPort", "161", "-snmpVersion", "v1", "-snmpCommunity", "public"};
        ANLBTempTest anlbTempTest = new ANLBTempTest(strArray);
        Hashtable hashtable = new Hashtable();
        anlbTempTest.computeMeasures(hashtable);
    }

    public void computeMeasures(Hashtable hashtable) {




        try {
            double cpuSysTemp = getMeasure(".1.3.6.1.4.1.7564.32.1.0");
            // getMeasure can return any negative number that parses, so this maps them all onto
            // -5: a reply of "-12" becomes -5.0, while "42" stays 42.0.
            if (cpuSysTemp < 0) {
                cpuSysTemp = -5.0;
            }
            ArrayList measureList = new ArrayList();
            measureList.add(new Double(cpuSysTemp));
            System.out.println("cpuSysTemp===>" + cpuSysTemp);

            addNewMeasure(measureList);

        } catch (Exception e) {
            this.logToErrorFile("Error:", entity + ",error occur in computeMeasures", e.toString());
            e.printStackTrace();
        }
    }

    public double getMeasure(String arg0) {
        boolean success = runSnmpCmdForOid(arg0);
        double returnCount = -5;
        String sys_v = null;
        String value = null;


//     process output
        if (success) {
            // The loop overwrites returnCount on each row, so only the last row's value is
            // returned.
            for (int i = 0; i < lhs.length; i++) {
// get measures
                String oid = lhs[i];
                String temp;
                if (rhs[i] != null && rhs[i].trim().length() > 0) {
                    temp = rhs[i].trim();

                } else {
                    // Blank or missing values take the -5 sentinel, as does a reply that fails to
                    // parse.
                    temp = "-5";
                }
                try {
                    returnCount = Double.parseDouble(temp);
                } catch (Exception e) {
                    returnCount = -5;
                    this.logToErrorFile("Error:", entity + ",error occur in getMeasure", e.toString());
                    e.printStackTrace();
                }
            }
        }
        return returnCount;
    }

}
