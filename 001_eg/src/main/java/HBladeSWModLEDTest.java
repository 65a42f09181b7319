/*
 * Reads a switch-module count, then for each module fetches three SNMP tables, used as LED name,
 * status and colour, and joins them on their shared key. Each LED is reported through
 * addNewMeasure as "Switch Module -<i>_<name>", with a space before the dash, and a two-number
 * list of status and colour. getMeasure supplies the count from a single query. getMeasures turns
 * each query's lhs and rhs rows into a key-to-value table. The three tables and every OID are
 * printed to standard output for tracing.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HBladeSWModLEDTest extends EgSnmpGenericTest {
    public HBladeSWModLEDTest(String[] arg) {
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

        // A count of 3 gives modules 1 to 3. A failed count of -5 or a count of 0 reports nothing.
        for (int i = 1; i <= swmodcount; i++) {
            Hashtable nameTable = getMeasures(".1.3.6.1.4.1.116.5.52.1.2.3." + i + ".4.4.1.2");
            Hashtable statTable = getMeasures(".1.3.6.1.4.1.116.5.52.1.2.3." + i + ".4.4.1.3");
            Hashtable colorTable = getMeasures(".1.3.6.1.4.1.116.5.52.1.2.3." + i + ".4.4.1.4");

            String SNAMODLEDName = "";
            System.out.println("ledName::" + nameTable);
            System.out.println("ledStatus::" + statTable);
            System.out.println("ledColor::" + colorTable);

            if (nameTable != null && nameTable.size() > 0) {
                // Hashtable enumeration has no defined order, so LEDs are reported in no fixed
                // order. Rows exist only for keys in the name table.
                Enumeration elements = nameTable.keys();
                while (elements.hasMoreElements()) {
                    String index = (String) elements.nextElement();
                    String ledName = (String) nameTable.get(index);

                    // This lookup does not fail, because getMeasures always returns a table. A key
                    // absent from the status or colour table gives null, which the next checks
                    // replace with "-5".
                    String ledStatus = (String) statTable.get(index);

                    String ledColor = (String) colorTable.get(index);

                    // An empty or missing value becomes "-5", so new Double below receives a
                    // number string.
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
                    // For example, status "1" with colour "5" gives [1.0, 0.0], and a missing
                    // status gives [-5.0, colour]. A non-empty, non-numeric value still makes new
                    // Double throw NumberFormatException, which is not caught here.
                    list.add(new Double(ledStatus));
                    list.add(new Double(ledColor));

                    // A LED named "X" on module 2 becomes "Switch Module -2_X".
                    String instance = "Switch Module -" + i + "_" + ledName;
                    System.out.println("info :" + instance + " measureList::" + list);
                    addNewMeasure(instance, list);
                }
            }
        }
    }

    // compute 1 no. measure from SNMP
    public double getMeasure(String oid) {
        // Returns -5 on a failed query. Otherwise each rhs row is parsed in turn and the last one
        // decides the result, with -5 if that row is not a number.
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
     * Builds a table of lhs key to rhs value and skips keys starting with a dot. A failed query
     * returns an empty table rather than null.
     */
    public Hashtable getMeasures(String oid) {
        System.out.println("oid::" + oid);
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
            // Errors are logged and swallowed, and the rows gathered so far are still returned.
            logToErrorFile("Error :", "HitachiChasStatTest_ex error occured in getMeasure", e.toString());
            e.printStackTrace();
        }
        return portHashTable;
    }

    /**
     * Runs one pass with the settings from the command-line args.
     */
    public static void main(String[] args) {
        String[] arguments = {
                "-host", "192.168.8.247", "-port", "NULL", "-snmpPort", "161", "-snmpversion", "v1", "-snmpCommunity", "public",
        };

        HBladeSWModLEDTest it = new HBladeSWModLEDTest(args);
        Hashtable newtable = new Hashtable();

        it.computeMeasures(newtable);
    }
}
