/*
 * Queries an SNMP agent for a fan-module count, then reads three numbers for each module index
 * from 1 up to that count. Each module's numbers are reported through addNewMeasure under the
 * instance "Fan Module-<i>". getMeasure makes each query through runSnmpCmdForOid and parses the
 * reply left in the lhs and rhs arrays, which this class reads but does not declare. getMeasures
 * returns a whole reply as a table, but computeMeasures does not call it.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class HBladeFanModuleTest extends EgSnmpGenericTest {
    public HBladeFanModuleTest(String[] arg) {
        super(arg);

        snmpPortNo = this.getValueForParam("snmpPort");
        snmpVersion = this.getValueForParam("snmpversion");
        community = this.getValueForParam("snmpCommunity");
        this.setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable values) {
        String oid = ".1.3.6.1.4.1.116.5.52.1.1.2.4.0";

        double fanmodcount = getMeasure(oid);

        ArrayList measureList = new ArrayList();
        // The count is a double, so the loop runs for each whole index up to it. A count of 3
        // gives modules 1, 2 and 3, while a failed count of -5, or a count of 0, gives no
        // iterations.
        for (int i = 1; i <= fanmodcount; i++) {
            measureList = new ArrayList();
            String modId = ".1.3.6.1.4.1.116.5.52.1.2.4." + i + ".4.2";
            double speed = getMeasure(modId);
            modId = ".1.3.6.1.4.1.116.5.52.1.2.4." + i + ".4.3";
            double status = getMeasure(modId);

            modId = ".1.3.6.1.4.1.116.5.52.1.2.4." + i + ".4.4";
            double accessibility = getMeasure(modId);

            // status value 3 is reported as 0
            if (status != 0.0 && status == 3) {
                status = 0;
            }
            // The list order is status, speed, accessibility, which is not the order in which the
            // values were queried.
            measureList.add(new Double(status));
            measureList.add(new Double(speed));
            measureList.add(new Double(accessibility));

            String instanceName = "Fan Module-" + i;
            System.out.println("measureList::" + measureList);
            addNewMeasure(instanceName, measureList);
        }
    }

    // compute 1 no. measure from SNMP
    public double getMeasure(String oid) {
        // The result starts at -5 and stays -5 if the query fails. On success, each rhs row is
        // parsed in turn, so only the last row decides the result: replies "4" then "x" give -5.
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
     * Turns a reply into a table of lhs key to rhs value. A failed query gives an empty table,
     * never null.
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
            // The exception is logged and swallowed, and any rows already added stay in the
            // returned table.
            logToErrorFile("Error :", "HitachiChasStatTest_ex error occured in getMeasure", e.toString());
            e.printStackTrace();
        }
        return portHashTable;
    }

    /**
     * Builds the test from the command-line args and runs one computeMeasures pass with an empty
     * table.
     */
    public static void main(String[] args) {
        String[] arguments = {
                "-host", "192.168.8.247", "-port", "NULL", "-snmpPort", "161", "-snmpversion", "v1", "-snmpCommunity", "public",
        };

        HBladeFanModuleTest it = new HBladeFanModuleTest(args);
        Hashtable newtable = new Hashtable();

        it.computeMeasures(newtable);
    }
}
