/*
 * Reads a module count, then for each module index fetches three SNMP tables, used as LED name,
 * status and colour. The tables are joined row by row on their shared key. Each LED is reported
 * through addNewMeasure as "Management Module-<i>_<name>" with a two-number list. getMeasure
 * returns one parsed number from a query. getMeasures turns the reply's lhs and rhs rows into a
 * key-to-value table.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HBladeMgtModLEDTest extends EgSnmpGenericTest {
    public HBladeMgtModLEDTest(String[] arg) {
        super(arg);

        snmpPortNo = this.getValueForParam("snmpPort");
        snmpVersion = this.getValueForParam("snmpversion");
        community = this.getValueForParam("snmpCommunity");
        this.setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable values) {
        String oid = ".1.3.6.1.4.1.116.5.52.1.1.2.2";

        double snamodcount = getMeasure(oid);

        ArrayList measureList = new ArrayList();

        // A count of 2 gives modules 1 and 2. A failed count of -5 skips the loop, so nothing is
        // reported.
        for (int i = 1; i <= snamodcount; i++) {

            Hashtable nameTable = getMeasures(".1.3.6.1.4.1.116.5.52.1.2.2." + i + ".4.5.1.2");
            Hashtable statTable = getMeasures(".1.3.6.1.4.1.116.5.52.1.2.2." + i + ".4.5.1.3");
            Hashtable colorTable = getMeasures(".1.3.6.1.4.1.116.5.52.1.2.2." + i + ".4.5.1.4");

            String SNAMODLEDName = "";
            if (nameTable != null && nameTable.size() > 0) {
                // Hashtable keys come out in no fixed order, so a module's LEDs are reported in no
                // fixed order. Only keys in the name table produce rows, so status or colour
                // entries without a matching name are ignored.
                Enumeration elements = nameTable.keys();
                while (elements.hasMoreElements()) {
                    String index = (String) elements.nextElement();
                    String ledName = (String) nameTable.get(index);

                    // getMeasures always returns a table, so these lookups are safe to call, but a
                    // key missing from either table yields null, which the checks below replace.
                    String ledStatus = (String) statTable.get(index);

                    String ledColor = (String) colorTable.get(index);

                    // A missing or empty status or colour becomes "-5" so that new Double does not
                    // throw.
                    if (ledStatus == null || ledStatus.length() == 0) {
                        ledStatus = "-5";
                    }
                    if (ledColor == null || ledColor.length() == 0) {
                        ledColor = "-5";
                    }

                    // Update colorVallue for UI
                    if (ledColor != null && ledColor.equalsIgnoreCase("5")) {
                        ledColor = "0";
                    }

                    ArrayList list = new ArrayList();
                    // For example, status "2" with colour "5" gives [2.0, 0.0], and status "2"
                    // with no colour gives [2.0, -5.0]. A non-empty value that is not a number
                    // still throws NumberFormatException here, and this method does not catch it.
                    list.add(new Double(ledStatus));
                    list.add(new Double(ledColor));

                    // A LED named "X" under module 3 becomes the instance "Management Module-3_X".
                    String instance = "Management Module-" + i + "_" + ledName;
                    System.out.println("info :" + instance + " measureList::" + list);
                    addNewMeasure(instance, list);
                }
            }
        }
    }

    // compute 1 no. measure from SNMP
    public double getMeasure(String oid) {
        // Returns -5 when the query fails or the last rhs row cannot be parsed. With several rows,
        // each one overwrites the result, so the last row wins.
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
     * Rows whose lhs key starts with a dot are dropped. A failed query returns an empty table
     * rather than null, which keeps the lookups in computeMeasures from failing.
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
            // The exception is logged and swallowed, so computeMeasures gets whatever rows were
            // collected before it.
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

        HBladeMgtModLEDTest it = new HBladeMgtModLEDTest(args);
        Hashtable newtable = new Hashtable();

        it.computeMeasures(newtable);
    }
}
