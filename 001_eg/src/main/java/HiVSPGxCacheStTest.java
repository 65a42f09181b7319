/*
 * Walks three SNMP tables on the storage array, joins them by index, and reports one status
 * measure per entry. It also keeps each entry's raw status and a configured message for the
 * drill-down class. computeMeasures first resets the two drill-down tables through freeTest. It
 * then walks the index column and calls getStringFromSnmp for the name and status columns. Each
 * walk is retried once against secondaryControllerIP when the first attempt gives no rows.
 * HiVSPGxCacheStTest_DD later reads ddDeviceSts and ddDeviceMsg, so computeMeasures must run
 * before the drill-down.
 */
import com.eg.IniFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HiVSPGxCacheStTest extends EgSnmpGenericTest {

    private static String indexOid = ".1.3.6.1.4.1.116.5.11.4.1.1.6.1.1";
    private static String nameOid = ".1.3.6.1.4.1.116.5.11.4.1.1.5.1.2";
    private static String deviceOid = ".1.3.6.1.4.1.116.5.11.4.1.1.6.1.4";

    /**
     * Maps each entry name to its trimmed status code before clamping, such as "3". It is public
     * so the drill-down class can read it.
     */
    public Hashtable ddDeviceSts = null;
    /**
     * Maps each entry name to the ini message for its status code, or "-" when none is configured.
     */
    public Hashtable ddDeviceMsg = null;
    /**
     * Stays null when eg_tests.ini is missing or empty, and then every message falls back to "-".
     */
    IniFile hitUspIni = null;

    public HiVSPGxCacheStTest(String[] args) {
        super(args);
        setMeasureCount(1);
        File f = new File(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini");
        // The ini file is opened only if it exists and has content; otherwise the error is logged
        // and construction still completes.
        if (f.exists() && f.length() > 0)
            hitUspIni = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini");
        else
            logToErrorFile("Error:", "HiVSPGxCacheStTest.Constructor", "eGurkha/agent/config/eg_tests.ini file not found or empty");
    }

    public void computeMeasures(Hashtable params) {
        Hashtable snmpOut = new Hashtable();
        Hashtable nameTab = new Hashtable();
        Hashtable componentTab = new Hashtable();
        // Fresh tables on each poll keep the drill-down from showing entries left over from an
        // earlier run.
        freeTest(); // Creating new Hashtable
        try {
            boolean result = runSnmpCmdForOid(indexOid);
            // The index walk, like the name and status walks below, falls back to the secondary
            // controller.
            if (!result || lhs == null || lhs.length == 0) {
                // try with secondary controller
                result = runSnmpCmdForOid(indexOid, secondaryControllerIP);
            }
            // If neither controller returns rows, nothing is reported and the drill-down tables
            // stay empty.
            if (!result || lhs == null || lhs.length == 0) {
                return;
            }
            // runSnmpCmdForOid leaves its result in the parallel arrays lhs and rhs, and the next
            // walk overwrites them, so the index rows are copied out first.
            for (int i = 0; i < lhs.length; i++) {
                snmpOut.put(lhs[i], rhs[i]);
            }
            // If copying a walk throws, getStringFromSnmp returns null; the lookups below then
            // throw, and the outer catch ends the poll.
            nameTab = getStringFromSnmp(nameOid);
            componentTab = getStringFromSnmp(deviceOid);
            String index, name, key, component;
            // Hashtable enumeration has no fixed order, so measures are added in no particular
            // index order.
            for (Enumeration i = snmpOut.keys(); i.hasMoreElements();) {
                index = (String) i.nextElement();
                key = (String) snmpOut.get(index);
                name = (String) nameTab.get(index);
                component = (String) componentTab.get(index);
                // An index with no status is skipped, so the remaining entries are still
                // reported.
                if (component == null)
                    continue;
                component = component.trim();
                String iniKey = "HitachiVSPGxSnmp:" + component;
                String deviceMsg = null;
                String tmpComponent = component;

                // A status that is not an integer throws here, and the outer catch stops all
                // entries not yet processed.
                int tmpComp = Integer.parseInt(component);
                // Codes above 1 are reported as 0, so the measure only holds 0 or 1. For example,
                // status "3" gives measure 0 while the drill-down still keeps "3", and "1" stays
                // 1.
                if (tmpComp > 1)
                    component = "0";

                try {
                    if (hitUspIni != null) {
                        // The lookup uses the unclamped code, so codes "3" and "4" can map to
                        // different messages.
                        deviceMsg = hitUspIni.getValue("TestName_Measure_DD", iniKey);
                    }
                    if (deviceMsg == null)
                        deviceMsg = "-";
                } catch (Exception e) {
                    logToErrorFile("Error:", "HiVSPGxCacheStTest.computeMeasures", e.toString());
                }

                ArrayList measData = new ArrayList();
                measData.add(new Double(component));
                // The name from the name walk is both the measure descriptor and the key the
                // drill-down later looks up.
                addNewMeasure(name, measData);
                ddDeviceSts.put(name, tmpComponent); // to the Drill Down
                ddDeviceMsg.put(name, deviceMsg); // for Drill down Values
            }
        } catch (Exception e) {
            logToErrorFile("Error:", "HiVSPGxCacheStTest.computeMeasures", e.toString());
        }
    }

    // ***************************************************************
    // Description : Resets the drill-down hashtables.
    // ***************************************************************
    public void freeTest() {
        ddDeviceSts = new Hashtable();
        ddDeviceMsg = new Hashtable();
    }

    // ************************************************************************************
    // Description : This method parses the SNMP MIB OIDs output and returns a hashtable
    // containing the discrete string states parsed.
    // ************************************************************************************
    private Hashtable getStringFromSnmp(String rootMib) {
        String str = null;
        Hashtable strTab = new Hashtable();
        // Uses the same primary-then-secondary retry as the index walk in computeMeasures.
        boolean result = runSnmpCmdForOid(rootMib);
        if (!result || lhs == null || lhs.length == 0) {
            // try with secondary controller
            result = runSnmpCmdForOid(rootMib, secondaryControllerIP);
        }

        // When both controllers return nothing, the result is an empty table, not null.
        if (result && lhs != null && lhs.length != 0) {
            for (int idx = 0; idx < lhs.length; idx++) {
                try {
                    str = rhs[idx];
                    str = str.trim();
                    strTab.put(lhs[idx], str);
                } catch (Exception e) {
                    logToErrorFile("Error:", "HiVSPGxCacheStTest.getStringFromSnmp", e.toString());
                    // Any failure discards the rows gathered so far and returns null.
                    return null;
                }
            }
        }
        return strTab;
    }

    public static void main(String[] args) {
        // Builds the test from the command-line args and runs one poll with an empty parameter
        // table.
        HiVSPGxCacheStTest lt = new HiVSPGxCacheStTest(args);
        lt.computeMeasures(new Hashtable());
    }
}
