/*
 * Queries a module count, then reads four numbers for each module index and reports them as one
 * list under "Management Module-<i>". Each number comes from its own getMeasure call, which
 * queries one OID through runSnmpCmdForOid and parses the rhs reply. A failed query or an
 * unparseable reply becomes -5. getMeasures builds a key-to-value table from a reply but is not
 * used by computeMeasures.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class HBladeMgtModuleTest extends EgSnmpGenericTest {
    public HBladeMgtModuleTest(String[] arg) {
        super(arg);

        snmpPortNo = this.getValueForParam("snmpPort");
        snmpVersion = this.getValueForParam("snmpversion");
        community = this.getValueForParam("snmpCommunity");
        this.setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable values) {
        String oid = ".1.3.6.1.4.1.116.5.52.1.1.2.2";

        double mgmodcount = getMeasure(oid);

        ArrayList measureList = new ArrayList();
        // The double count bounds the loop: a count of 4 gives indexes 1 to 4, and -5 or 0 gives
        // none.
        for (int i = 1; i <= mgmodcount; i++) {
            measureList = new ArrayList();

            // This value is only printed. It matches the first query below, which builds its own
            // OID string.
            oid = ".1.3.6.1.4.1.116.5.52.1.2.2." + i + ".4.2";

            System.out.println(oid);

            // Each value needs a separate SNMP round trip, so each module costs four queries.
            double voltage = getMeasure(".1.3.6.1.4.1.116.5.52.1.2.2." + i + ".4.2");
            double status = getMeasure(".1.3.6.1.4.1.116.5.52.1.2.2." + i + ".4.3");
            double temp = getMeasure(".1.3.6.1.4.1.116.5.52.1.2.2." + i + ".4.4");
            double netbanner = getMeasure(".1.3.6.1.4.1.116.5.52.1.2.2." + i + ".4.20.1");

            // status value 3 is reported as 0
            if (status != 0.0 && status == 3) {
                status = 0;
            }

            // The list keeps query order: voltage, status, temp, netbanner. A status of 3 has
            // already become 0.
            measureList.add(new Double(voltage));
            measureList.add(new Double(status));
            measureList.add(new Double(temp));
            measureList.add(new Double(netbanner));

            String instanceName = "Management Module-" + i;
            System.out.println("measureList::" + measureList);
            addNewMeasure(instanceName, measureList);
        }
    }

    // compute 1 no. measure from SNMP
    public double getMeasure(String oid) {
        // The result starts at -5. Every rhs row is parsed in turn, so with several rows the last
        // one decides the result, and a parse failure on it gives -5.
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
     * Copies each reply row into a table keyed by its lhs text. Keys starting with a dot are
     * skipped, and a failed query gives an empty table.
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
            // Errors are logged and swallowed, and the partly filled table is still returned.
            logToErrorFile("Error :", "HitachiChasStatTest_ex error occured in getMeasure", e.toString());
            e.printStackTrace();
        }
        return portHashTable;
    }

    /**
     * Runs one pass against the host and SNMP settings given on the command line.
     */
    public static void main(String[] args) {
        String[] arguments = {
                "-host", "192.168.8.247", "-port", "NULL", "-snmpPort", "161", "-snmpversion", "v1", "-snmpCommunity", "public",
        };

        HBladeMgtModuleTest it = new HBladeMgtModuleTest(args);
        Hashtable newtable = new Hashtable();
        it.computeMeasures(newtable);
    }
}
