/*
 * Reads a power-supply module count over SNMP, then for each index reads two numbers and reports
 * them under "Power Supply Module-<i>". getMeasure performs each query through runSnmpCmdForOid
 * and parses the reply left in rhs, giving -5 when the query or parse fails. getMeasures builds a
 * key-to-value table from a reply and is not called by computeMeasures.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class HBladePSModuleTest extends EgSnmpGenericTest {
    public HBladePSModuleTest(String[] arg) {
        super(arg);

        snmpPortNo = this.getValueForParam("snmpPort");
        snmpVersion = this.getValueForParam("snmpversion");
        community = this.getValueForParam("snmpCommunity");
        this.setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable values) {
        String oid = ".1.3.6.1.4.1.116.5.52.1.1.2.5.0";

        double pscount = getMeasure(oid);

        ArrayList measureList = new ArrayList();
        // A count of 2 gives modules 1 and 2. A count of -5 from a failed query gives none.
        for (int i = 1; i <= pscount; i++) {
            measureList = new ArrayList();
            String psmodId = ".1.3.6.1.4.1.116.5.52.1.2.5." + i + ".4.2";
            double voltage = getMeasure(psmodId);

            psmodId = ".1.3.6.1.4.1.116.5.52.1.2.5." + i + ".4.3";
            // For example, a reply of 3 is reported as 0 below, while 1 or 2 pass through
            // unchanged.
            double status = getMeasure(psmodId);

            // status value 3 is reported as 0
            if (status != 0.0 && status == 3) {
                status = 0;
            }

            // The list is status first, then voltage, the reverse of the query order.
            measureList.add(new Double(status));
            measureList.add(new Double(voltage));

            String instanceName = "Power Supply Module-" + i;
            System.out.println("measureList::" + measureList);
            addNewMeasure(instanceName, measureList);
        }
    }

    // compute 1 no. measure from SNMP
    public double getMeasure(String oid) {
        // The result stays -5 unless the query succeeds. Each rhs row overwrites the result, so
        // only the last row counts, and a row that fails to parse gives -5.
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
     * Returns a table of lhs key to rhs value, leaving out keys that begin with a dot. A failed
     * query gives an empty table, never null.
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
            // The exception is logged and swallowed, so callers still get the rows gathered before
            // it.
            logToErrorFile("Error :", "HitachiChasStatTest_ex error occured in getMeasure", e.toString());
            e.printStackTrace();
        }
        return portHashTable;
    }

    /**
     * Builds the test from the command-line args and runs computeMeasures once.
     */
    public static void main(String[] args) {
        String[] arguments = {
                "-host", "192.168.8.247", "-port", "NULL", "-snmpPort", "161", "-snmpversion", "v1", "-snmpCommunity", "public",
        };

        HBladePSModuleTest it = new HBladePSModuleTest(args);
        Hashtable newtable = new Hashtable();

        it.computeMeasures(newtable);
    }
}
