/*
 * Reports one controller status measure per index by joining three SNMP walks: the index, name and
 * status columns. It also keeps the raw status and a message from eg_tests.ini for the drill-down
 * class. computeMeasures clears the drill-down tables via freeTest, walks the index column, then
 * uses getStringFromSnmp for names and statuses. Each walk retries once against
 * secondaryControllerIP when the first gives no rows. HiVSPGxCntrlStTest_DD reads ddDeviceSts and
 * ddDeviceMsg, so a poll must come before any drill-down.
 */
import com.eg.IniFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HiVSPGxCntrlStTest extends EgSnmpGenericTest {

    private static String indexOid = ".1.3.6.1.4.1.116.5.11.4.1.1.6.1.1";
    private static String nameOid = ".1.3.6.1.4.1.116.5.11.4.1.1.5.1.2";
    private static String deviceOid = ".1.3.6.1.4.1.116.5.11.4.1.1.6.1.3";

    /**
     * Maps each controller name to its trimmed status code before clamping; it is public for the
     * drill-down class.
     */
    public Hashtable ddDeviceSts = null;
    /**
     * Maps each controller name to its configured message, or "-" when none exists.
     */
    public Hashtable ddDeviceMsg = null;
    /**
     * Left null when eg_tests.ini is absent or empty, so every message then defaults to "-".
     */
    IniFile hitUspIni = null;

    public HiVSPGxCntrlStTest(String[] args) {
        super(args);
        setMeasureCount(1);
        File f = new File(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini");
        // The ini file is read only if it exists and is non-empty; otherwise an error is logged
        // and the object is still usable.
        if (f.exists() && f.length() > 0)
            hitUspIni = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini");
        else
            logToErrorFile("Error:", "HiVSPGxCntrlStTest.Constructor", "eGurkha/agent/config/eg_tests.ini file not found or empty");
    }

    public void computeMeasures(Hashtable params) {
        Hashtable snmpOut = new Hashtable();
        Hashtable nameTab = new Hashtable();
        Hashtable componentTab = new Hashtable();
        // Starting each poll with new tables keeps stale controllers out of the drill-down.
        freeTest(); // Creating new Hashtable
        try {
            boolean result = runSnmpCmdForOid(indexOid);
            // The index, name and status walks all retry against secondaryControllerIP.
            if (!result || lhs == null || lhs.length == 0) {
                // try with secondary controller
                result = runSnmpCmdForOid(indexOid, secondaryControllerIP);
            }
            // With no rows from either controller, the poll reports nothing.
            if (!result || lhs == null || lhs.length == 0) {
                return;
            }
            // lhs and rhs are parallel arrays that the next walk overwrites, so the index rows are
            // saved into snmpOut first.
            for (int i = 0; i < lhs.length; i++) {
                snmpOut.put(lhs[i], rhs[i]);
            }
            // getStringFromSnmp returns null if copying fails; the get calls below then throw, and
            // the outer catch ends the poll.
            nameTab = getStringFromSnmp(nameOid);
            componentTab = getStringFromSnmp(deviceOid);
            String index, name, key, component;
            // Entries come out of the Hashtable in no fixed order.
            for (Enumeration i = snmpOut.keys(); i.hasMoreElements();) {
                index = (String) i.nextElement();
                key = (String) snmpOut.get(index);
                name = (String) nameTab.get(index);
                component = (String) componentTab.get(index);
                // An index with no status value is skipped, so the remaining entries are still
                // reported.
                if (component == null)
                    continue;
                component = component.trim();
                String iniKey = "HitachiVSPGxSnmp:" + component;
                String deviceMsg = null;
                String tmpComponent = component;

                // A non-numeric status throws here and ends processing of all entries still left.
                int tmpComp = Integer.parseInt(component);
                // Any code greater than 1 becomes measure 0. For example, "1" reports 1, and "2"
                // reports 0 while ddDeviceSts keeps "2".
                if (tmpComp > 1)
                    component = "0";

                try {
                    if (hitUspIni != null) {
                        // The message is looked up by the unclamped code, so each original code
                        // can carry its own text.
                        deviceMsg = hitUspIni.getValue("TestName_Measure_DD", iniKey);
                    }
                    if (deviceMsg == null)
                        deviceMsg = "-";
                } catch (Exception e) {
                    logToErrorFile("Error:", "HiVSPGxCntrlStTest.computeMeasures", e.toString());
                }

                ArrayList measData = new ArrayList();
                measData.add(new Double(component));
                // The controller name is the measure descriptor and also the key
                // HiVSPGxCntrlStTest_DD looks up.
                addNewMeasure(name, measData);
                ddDeviceSts.put(name, tmpComponent); // to the Drill Down
                ddDeviceMsg.put(name, deviceMsg); // for Drill down Values
            }
        } catch (Exception e) {
            logToErrorFile("Error:", "HiVSPGxCntrlStTest.computeMeasures", e.toString());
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
        // Retries on secondaryControllerIP when the primary gives no rows, the same way the index
        // walk does.
        boolean result = runSnmpCmdForOid(rootMib);
        if (!result || lhs == null || lhs.length == 0) {
            // try with secondary controller
            result = runSnmpCmdForOid(rootMib, secondaryControllerIP);
        }

        // If both attempts fail, the result is an empty table rather than null.
        if (result && lhs != null && lhs.length != 0) {
            for (int idx = 0; idx < lhs.length; idx++) {
                try {
                    str = rhs[idx];
                    str = str.trim();
                    strTab.put(lhs[idx], str);
                } catch (Exception e) {
                    logToErrorFile("Error:", "HiVSPGxCntrlStTest.getStringFromSnmp", e.toString());
                    // A failure on any row discards the rows gathered so far and returns null.
                    return null;
                }
            }
        }
        return strTab;
    }

    public static void main(String[] args) {
        // Creates the test from command-line args and runs a single poll.
        HiVSPGxCntrlStTest lt = new HiVSPGxCntrlStTest(args);
        lt.computeMeasures(new Hashtable());
    }
}
