/*
 * Queries a switch-module count, then reads three numbers per module index and reports them as one
 * list under "Switch Module-<i>". Each number comes from getMeasure, which runs one query through
 * runSnmpCmdForOid and parses the rhs reply, falling back to -5. getMeasures builds a key-to-value
 * table from a reply and is not used by computeMeasures.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class HBladeSWModuleTest extends EgSnmpGenericTest {
    public HBladeSWModuleTest(String[] arg) {
        super(arg);

        snmpPortNo = this.getValueForParam("snmpPort");
        snmpVersion = this.getValueForParam("snmpversion");
        community = this.getValueForParam("snmpCommunity");
        this.setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable values) {
        String oid = ".1.3.6.1.4.1.116.5.52.1.1.2.3";

        double swmodcount = getMeasure(oid);

        ArrayList measureList = new ArrayList();
        // A count of 2 gives modules 1 and 2. A failed count of -5 gives no modules.
        for (int i = 1; i <= swmodcount; i++) {
            measureList = new ArrayList();

            // oid is only printed. Its string uses the ...1.2.2 prefix, while the three queries
            // below build their own strings with the ...1.2.3 prefix.
            oid = ".1.3.6.1.4.1.116.5.52.1.2.2." + i + ".4.2";

            System.out.println(oid);

            // Each value needs its own SNMP round trip, so each module costs three queries.
            double voltage = getMeasure(".1.3.6.1.4.1.116.5.52.1.2.3." + i + ".4.2");
            double status = getMeasure(".1.3.6.1.4.1.116.5.52.1.2.3." + i + ".4.3");
            double temp = getMeasure(".1.3.6.1.4.1.116.5.52.1.2.3." + i + ".4.20.1");

            // status value 3 is reported as 0
            if (status != 0.0 && status == 3) {
                status = 0;
            }

            // The list order is status, voltage, temp, which differs from the query order. A
            // status reply of 3 has already become 0.
            measureList.add(new Double(status));
            measureList.add(new Double(voltage));
            measureList.add(new Double(temp));

            String instanceName = "Switch Module-" + i;
            System.out.println("measureList::" + measureList);
            addNewMeasure(instanceName, measureList);
        }
    }

    // compute 1 no. measure from SNMP
    public double getMeasure(String oid) {
        // The result starts at -5. On success, every rhs row is parsed and the last one wins, with
        // -5 if that row is not a number.
        boolean success = runSnmpCmdForOid(oid);
        String lstatus = "";
        double result = -5;
        if (success) {
            for (int i = 0; i < lhs.length; i++) {
                String status = rhs[i];
                try {
                    result = Double.parseDouble(status);
                } catch (Exception e) {
                    result = -5;
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns a table of lhs key to rhs value. Keys starting with a dot are omitted, and a failed
     * query gives an empty table.
     */
    public Hashtable getMeasures(String oid) {
        boolean success = runSnmpCmdForOid(oid);

        Hashtable portHashTable = new Hashtable();

        String lstatus = "";
        String lName = "";
        try {
            if (success) {
                for (int i = 0; i < lhs.length; i++) {
                    // keys starting with a dot are skipped
                    if (lhs[i].startsWith(".")) {
                    } else {
                        portHashTable.put(lhs[i], rhs[i]);
                    }
                }
            }
        } catch (Exception e) {
            // The exception is logged and swallowed, and the partial table is returned.
            logToErrorFile("Error :", "HitachiChasStatTest_ex error occured in getMeasure", e.toString());
            e.printStackTrace();
        }
        return portHashTable;
    }

    /**
     * Builds the test from the command-line args and runs a single computeMeasures pass.
     */
    public static void main(String[] args) {
        String[] arguments = {
                "-host", "192.168.8.247", "-port", "NULL", "-snmpPort", "161", "-snmpversion", "v1", "-snmpCommunity", "public",
        };

        HBladeSWModuleTest it = new HBladeSWModuleTest(args);
        Hashtable newtable = new Hashtable();

        it.computeMeasures(newtable);
    }
}
