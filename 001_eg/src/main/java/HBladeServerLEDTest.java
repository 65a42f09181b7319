/*
 * Reads a blade count, then for each blade index fetches three SNMP tables, used as LED name,
 * status and colour, and joins them row by row on their shared key. Each LED is reported through
 * addNewMeasure as "Blade Server-<i>_<name>" with a list of status then colour. getMeasure returns
 * one parsed number for the count. getMeasures converts a query's lhs and rhs rows into a
 * key-to-value table, so the three lookups per LED use the same key.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HBladeServerLEDTest extends EgSnmpGenericTest {
    public HBladeServerLEDTest(String[] arg) {
        super(arg);

        snmpPortNo = this.getValueForParam("snmpPort");
        snmpVersion = this.getValueForParam("snmpversion");
        community = this.getValueForParam("snmpCommunity");
        this.setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable values) {
        String oid = ".1.3.6.1.4.1.116.5.52.1.1.2.1.0";

        double svrledcount = getMeasure(oid);

        ArrayList measureList = new ArrayList();

        // A count of 2 gives blades 1 and 2. A count of -5 from a failed query, or a count of 0,
        // skips the loop.
        for (int i = 1; i <= svrledcount; i++) {

            Hashtable nameTable = getMeasures(".1.3.6.1.4.1.116.5.52.1.2.1." + i + ".4.9.1.2");
            Hashtable statTable = getMeasures(".1.3.6.1.4.1.116.5.52.1.2.1." + i + ".4.9.1.3");
            Hashtable colorTable = getMeasures(".1.3.6.1.4.1.116.5.52.1.2.1." + i + ".4.9.1.4");

            String SNABLADELEDName = "";
            if (nameTable != null && nameTable.size() > 0) {
                // Keys are enumerated in no defined Hashtable order, and only keys present in the
                // name table produce a reported LED.
                Enumeration elements = nameTable.keys();
                while (elements.hasMoreElements()) {
                    String index = (String) elements.nextElement();
                    String ledName = (String) nameTable.get(index);

                    // The tables are never null, but a key missing from the status or colour table
                    // yields null here, which the checks below turn into "-5".
                    String ledStatus = (String) statTable.get(index);

                    String ledColor = (String) colorTable.get(index);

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
                    // For example, status "3" with colour "5" gives [3.0, 0.0], and an empty
                    // status gives [-5.0, colour]. A non-empty value that is not a number still
                    // throws NumberFormatException from new Double, and computeMeasures does not
                    // catch it.
                    list.add(new Double(ledStatus));
                    list.add(new Double(ledColor));

                    // A LED named "X" on blade 4 becomes "Blade Server-4_X".
                    String instance = "Blade Server-" + i + "_" + ledName;
                    System.out.println("info :" + instance + " measureList::" + list);
                    addNewMeasure(instance, list);
                }
            }
        }
    }

    // compute 1 no. measure from SNMP
    public double getMeasure(String oid) {
        // Gives -5 when the query fails. Otherwise every rhs row is parsed in turn, and the last
        // row decides the result, or -5 if it is not a number.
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
     * Keys starting with a dot are skipped. A failed query returns an empty table, never null,
     * which the lookups in computeMeasures rely on.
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
            // Errors are logged and swallowed, so any rows added before the failure are still
            // returned.
            logToErrorFile("Error :", "HitachiChasStatTest_ex error occured in getMeasure", e.toString());
            e.printStackTrace();
        }
        return portHashTable;
    }

    /**
     * Constructs the test from the command-line args and runs one computeMeasures pass.
     */
    public static void main(String[] args) {
        String[] arguments = {
                "-host", "192.168.8.247", "-port", "NULL", "-snmpPort", "161", "-snmpversion", "v1", "-snmpCommunity", "public",
        };

        HBladeServerLEDTest it = new HBladeServerLEDTest(args);
        Hashtable newtable = new Hashtable();

        it.computeMeasures(newtable);
    }
}
