/*
 * Polls a fibre-channel connectivity-unit table over SNMP and turns each named unit's state and
 * status codes into two numeric measures, plus text details kept for a companion detail reporter.
 * The constructor reads a debug flag and a manager version; computeMeasures uses that version to
 * pick one of two code mappings. A poll walks six columns in a fixed order, copies each result
 * into a table keyed by row index, then joins them by index. The seven public dd tables are
 * rebuilt on each poll and filled keyed by unit name, for FcSwConnUnitTest_DD to read afterwards.
 */
import com.eg.IniFile;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class FcSwConnUnitTest extends EgSnmpGenericTest {

    /**
     * Column OIDs walked by computeMeasures; each walk returns row indexes in lhs and values in
     * rhs, and rows are matched across columns by those indexes.
     */
    private static String connUnitStateOid = ".1.3.6.1.3.94.1.6.1.5";
    private static String connUnitStatusOid = ".1.3.6.1.3.94.1.6.1.6";
    private static String connUnitNameoid = ".1.3.6.1.3.94.1.6.1.17";
    private static String connUnitTypeOid = ".1.3.6.1.3.94.1.6.1.3";
    private static String connUnitNumSensorsOid = ".1.3.6.1.3.94.1.6.1.14";
    private static String connUnitNumPortsOid = ".1.3.6.1.3.94.1.6.1.4";

    /**
     * Per-poll detail tables keyed by unit name, not by SNMP index; they stay null until the first
     * computeMeasures call runs freeTest.
     */
    public Hashtable ddUnitType = null;
    public Hashtable ddSensors = null;
    public Hashtable ddPorts = null;
    public Hashtable ddStatus = null;
    public Hashtable ddState = null;
    public Hashtable ddStateId = null;
    public Hashtable ddStatusId = null;
    /**
     * Holds the manager version as a number; it keeps 5.6 when the ini value is missing, empty or
     * not numeric, which selects the newer mapping in computeMeasures.
     */
    private double version_d = 5.6;
    boolean debug = false;

    /**
     * Two measures per unit, matching the two values added to each list in computeMeasures: state
     * first, then status.
     */
    public FcSwConnUnitTest(String args[]) {

        super(args);
        setMeasureCount(2);
        isDynamicInfoTest = true;

        String debugFlag = null;
        debugFlag = getValueForParam("debug");

        if (debugFlag == null) {
            debug = false;
        }

        // Only "true" or "yes", in any case, turns debugging on; any other value leaves it off.
        if (debugFlag != null && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes"))) {
            debug = true;
        }

        // The manager version comes from the MANAGER_SETTINGS section of eg_tests.ini under the
        // install directory.
        String egBasePath = EgInstallInfo.getInstallDir();
        String iniPath = egBasePath + "/agent/config/eg_tests.ini";
        IniFile ini = null;
        ini = new IniFile(iniPath);
        String version = ini.getValue("MANAGER_SETTINGS", "ManagerVersion");
        if(debug) System.out.println("[FcSwConnUnitTest] version :" +version);
        // Leaving here keeps version_d at its 5.6 default.
        if ((version == null) || version.equals(""))
            return;

        // keep only the major.minor part of the manager version
        String trimmedVersion = version;
        if(version.lastIndexOf(".") >= 0)
            trimmedVersion = version.substring(0,version.lastIndexOf("."));
        // Drops the last dotted part, so "5.6.1" becomes "5.6"; a version with no dot is parsed
        // as it is.
        if(debug) System.out.println("[FcSwConnUnitTest] Manager Version After substring :" +trimmedVersion);
        // For example "5.3.0" is trimmed to "5.3" and parsed as 5.3, which is above 5.2 and takes
        // the newer branch.
        try {
            version_d = Double.parseDouble(trimmedVersion);
        }catch(Exception e) {
            version_d = 5.6;
            System.out.println("[FcSwConnUnitTest] Exception e:"+e);
        }
    }

    /**
     * Returns -5 for null, empty or non-numeric text, so callers see -5 as "no usable code"; a
     * literal "-5" is indistinguishable from that case.
     */
    private int getInteger(String str) {
        int num = -5;
        if (str == null || str.length() == 0) {
            return num;
        }

        try {
            num = Integer.parseInt(str);
        } catch (Exception e) {
            num = -5;
        }

        return num;
    }

    /**
     * Maps a unit-type code to a label; codes outside 1 to 16, including the -5 from getInteger,
     * give "-".
     */
    private String getUnitType(int n) {
        String s = "-";

        switch (n) {
            case 1:
                s = "Unknown";
                break;
            case 2:
                s = "unused";
                break;
            case 3:
                s = "Hub";
                break;
            case 4:
                s = "Switch";
                break;
            case 5:
                s = "Gateway";
                break;
            case 6:
                s = "Converter";
                break;
            case 7:
                s = "HBA";
                break;
            case 8:
                s = "Proxy Agent";
                break;
            case 9:
                s = "Storage Device";
                break;
            case 10:
                s = "Host";
                break;
            case 11:
                s = "Storage subsystem";
                break;
            case 12:
                s = "module";
                break;
            case 13:
                s = "swdriver";
                break;
            case 14:
                s = "Storage-access-device";
                break;
            case 15:
                s = "wdm";
                break;
            case 16:
                s = "UPS";
                break;

            default:
                s = "-";
        }

        return s;
    }

    /**
     * Maps a status code 1 to 5 to a label, anything else to "-"; the label is stored in ddStatus,
     * while the remapped number becomes the measure.
     */
    private String getStatus(int n) {

        String s = "-";

        switch (n) {
            case 1:
                s = "Unknown";
                break;
            case 2:
                s = "unused";
                break;
            case 3:
                s = "ok";
                break;
            case 4:
                s = "warning";
                break;
            case 5:
                s = "failed";
                break;
            default:
                s = "-";
        }

        return s;
    }

    /**
     * Replacing, not clearing, the tables means a poll that returns early leaves them empty rather
     * than holding the previous poll's rows.
     */
    public void freeTest() {

        ddUnitType = new Hashtable();
        ddSensors = new Hashtable();
        ddPorts = new Hashtable();
        ddStatus = new Hashtable();
        ddState = new Hashtable();
        ddStateId = new Hashtable();
        ddStatusId = new Hashtable();
    }

    /**
     * Works in three stages: six SNMP walks copied into index-keyed tables, a join over the name
     * table, and per-unit measures and details; any walk that fails or returns nothing ends the
     * poll with no measures added.
     */
    public void computeMeasures(Hashtable params) {

        // Both branches gather data the same way and differ only in how the state and status codes
        // become measure values.
        if(version_d > 5.2 ) {

            Hashtable stateHash = new Hashtable();
            Hashtable statusHash = new Hashtable();
            Hashtable nameHash = new Hashtable();
            Hashtable typeHash = new Hashtable();
            Hashtable sensorsHash = new Hashtable();
            Hashtable portsHash = new Hashtable();

            // Resets the dd tables before any walk, so a failure part-way leaves them empty.
            freeTest();

            if (debug)
                System.out.println("[FcSwConnUnitTest ] in 5.3 agent code segment"+version_d);
            try {

                // Each walk overwrites lhs and rhs, so every result must be copied into its own
                // table before the next walk runs.
                if (!runSnmpCmdForOid(connUnitStateOid))//runs snmp command
                {
                    return;
                }//if closed 

                // An empty walk for any one column stops the whole poll, even if the other columns
                // would return rows.
                if (lhs == null || lhs.length == 0)
                {
                    return;
                }

                // rhs is read with the same position as lhs, so the two arrays are assumed to be
                // the same length.
                for (int i = 0; i < lhs.length; i++) {
                    stateHash.put(lhs[i], rhs[i]);
                }
                if (debug)
                    System.out.println("[FcSwConnUnitTest] Snmpwalk State Values ===> " + stateHash.size());

                if (!runSnmpCmdForOid(connUnitStatusOid))
                {
                    return;
                }

                if (lhs == null || lhs.length == 0) {
                    return;
                }

                for (int i = 0; i < lhs.length; i++) {
                    statusHash.put(lhs[i], rhs[i]);
                }
                if (debug)
                    System.out.println("[FcSwConnUnitTest] Snmpwalk Status Values ===> " + statusHash.size());//Shows No Of OIDS got from Above

                if (!runSnmpCmdForOid(connUnitNameoid))//for connUnitNameoid
                {
                    return;
                }

                if (lhs == null || lhs.length == 0) {
                    return;
                }

                for (int i = 0; i < lhs.length; i++) {
                    nameHash.put(lhs[i], rhs[i]);
                }
                if (debug)
                    System.out.println("[FcSwConnUnitTest] Snmpwalk Name values ===> " + nameHash.size());//Shows No Of OIDS got from Above

                if (!runSnmpCmdForOid(connUnitTypeOid))// for connUnitTypeOid
                {
                    return;
                }

                if (lhs == null || lhs.length == 0) {
                    return;
                }

                for (int i = 0; i < lhs.length; i++) {
                    // The type is stored already converted to a label; a non-numeric or
                    // out-of-range code stores "-".
                    String unitType = getUnitType(getInteger(rhs[i].trim()));
                    typeHash.put(lhs[i], unitType);
                }
                if (debug)
                    System.out.println("[FcSwConnUnitTest] Snmpwalk UnitType values for DD ===> " + typeHash.size());//Shows No Of OIDS got from Above

                if (!runSnmpCmdForOid(connUnitNumSensorsOid)) {
                    return;
                }

                if (lhs == null || lhs.length == 0) {
                    return;
                }

                for (int i = 0; i < lhs.length; i++) {
                    sensorsHash.put(lhs[i], rhs[i]);
                }
                if (debug)
                    System.out.println("[FcSwConnUnitTest] Snmpwalk No Of Sensors for DD ===> " + sensorsHash.size());//Shows No Of OIDS got from Above

                if (!runSnmpCmdForOid(connUnitNumPortsOid)) {
                    return;
                }

                if (lhs == null || lhs.length == 0) {
                    return;
                }

                for (int i = 0; i < lhs.length; i++) {
                    portsHash.put(lhs[i], rhs[i]);
                }
                if (debug)
                    System.out.println("[FcSwConnUnitTest] Snmpwalk No Of Ports for DD ===> " + portsHash.size());//Shows No Of OIDS got from Above

                String index = null;
                String name = null;
                String sVal = null;
                String status = null;
                String sState = null;
                String sType = null;
                String sSensors = null;
                String sPorts = null;

                // Units are driven by the name column; Hashtable key order is unspecified, so
                // measures are added in no fixed order.
                Enumeration enumr = nameHash.keys();

                int state = -5;

                int sts = -5;
                String stateStr = null;

                while (enumr.hasMoreElements()) {
                    index = (String) enumr.nextElement();

                    name = (String) nameHash.get(index);
                    sVal = (String) statusHash.get(index);
                    sState = (String) stateHash.get(index);
                    sType = (String) typeHash.get(index);
                    sSensors = (String) sensorsHash.get(index);
                    sPorts = (String) portsHash.get(index);

                    // A unit is reported only if every column has a value at its index and its
                    // name is not blank; a row missing from any one walk is skipped silently.
                    if (name == null || (name.trim().length() == 0) || sVal == null || sState == null || sType == null || sSensors == null || sPorts == null) {
                        continue;
                    }

                    state = getInteger(sState);

                    sts = getInteger(sVal);

                    // State mapping: 2 becomes 100 "online", 3 becomes 0 "offline", 1 stays 1
                    // "unknown"; any other code, such as -5 from unparseable text, keeps its raw
                    // value with text "-".
                    stateStr = "-";

                    //	changing the measures

                    if (state == 2) {
                        state = 100;    // online is 2
                        stateStr = "online";
                    } else if (state == 3) {
                        state = 0;  // offline is 3
                        stateStr = "offline";
                    } else if (state == 1) {
                        state = 1;      // unknown
                        stateStr = "unknown";
                    }

                    // The label is taken from the raw code before remapping: 1 becomes 2, 2
                    // becomes 3, 3 becomes 100, 4 becomes 1, 5 becomes 0, and other codes pass
                    // through unchanged.
                    status = getStatus(sts);

                    if (sts == 1) {
                        sts = 2;        // unknown
                    } else if (sts == 2) {
                        sts = 3;        // unused
                    } else if (sts == 3) {
                        sts = 100;      // ok
                    } else if (sts == 4) {
                        sts = 1;        // warning
                    } else if (sts == 5) {
                        sts = 0;        // failed
                    }

                    // The order here must match the detail methods: the state measure first, then
                    // the status measure.
                    ArrayList mList = new ArrayList();
                    mList.add(new Double(state));//shows the measure of the state
                    mList.add(new Double(sts));//shows the measure of the status

                    addNewMeasure(name, mList);

                    // Keyed by name, so two indexes with the same name leave only the one
                    // enumerated last in these tables.
                    ddUnitType.put(name, sType);
                    ddSensors.put(name, sSensors);
                    ddPorts.put(name, sPorts);
                    ddStatus.put(name, status);
                    ddState.put(name, stateStr);
                    // The raw SNMP code strings are kept alongside the text so the detail lines
                    // can show both.
                    ddStateId.put(name, sState);
                    ddStatusId.put(name, sVal);

                    if (debug) {
                        System.out.println("[FcSwConnUnitTest] Measures ===> " + name + " ===> " + mList);
                        System.out.println("[FcSwConnUnitTest] DD Unit Type ===> " + name + " ===> " + sType);
                        System.out.println("[FcSwConnUnitTest] DD No Of Sensors ===> " + name + " ===> " + sSensors);
                        System.out.println("[FcSwConnUnitTest] DD No Of Ports ===> " + name + " ===> " + sPorts);
                    }
                }// while closed
            } catch (Exception e) {
                // Any runtime error, such as a null rhs entry in the type loop, is logged and ends
                // the poll with whatever units were already added.
                logToErrorFile("[FcSwConnUnitTest].computeMeasures()", "Exception ", e.toString());
            }
        } else {
            // Used when the manager version is 5.2 or lower; it collects data exactly as above but
            // maps codes onto a smaller 0-to-2 scale.
            Hashtable stateHash = new Hashtable();
            Hashtable statusHash = new Hashtable();
            Hashtable nameHash = new Hashtable();
            Hashtable typeHash = new Hashtable();
            Hashtable sensorsHash = new Hashtable();
            Hashtable portsHash = new Hashtable();

            freeTest();
	   
		if (debug)
                System.out.println("[FcSwConnUnitTest ] Else block in 5.2 agent code segment"+version_d);
            try {

                if (!runSnmpCmdForOid(connUnitStateOid))//runs snmp command
                {
                    return;
                }//if closed 

                if (lhs == null || lhs.length == 0)
                {
                    return;
                }

                for (int i = 0; i < lhs.length; i++) {
                    stateHash.put(lhs[i], rhs[i]);
                }
                if (debug)
                    System.out.println("[FcSwConnUnitTest] Snmpwalk State Values ===> " + stateHash.size());

                if (!runSnmpCmdForOid(connUnitStatusOid))
                {
                    return;
                }

                if (lhs == null || lhs.length == 0) {
                    return;
                }

                for (int i = 0; i < lhs.length; i++) {
                    statusHash.put(lhs[i], rhs[i]);
                }
                        if (debug)
                    System.out.println("[FcSwConnUnitTest] Snmpwalk Status Values ===> " + statusHash.size());//Shows No Of OIDS got from Above

                if (!runSnmpCmdForOid(connUnitNameoid))//for connUnitNameoid
                {
                    return;
                }

                if (lhs == null || lhs.length == 0) {
                    return;
                }

                for (int i = 0; i < lhs.length; i++) {
                    nameHash.put(lhs[i], rhs[i]);
                }
                if (debug)
                    System.out.println("[FcSwConnUnitTest] Snmpwalk Name values ===> " + nameHash.size());//Shows No Of OIDS got from Above

                if (!runSnmpCmdForOid(connUnitTypeOid))// for connUnitTypeOid
                {
                    return;
                }

                if (lhs == null || lhs.length == 0) {
                    return;
                }

                for (int i = 0; i < lhs.length; i++) {
                    String unitType = getUnitType(getInteger(rhs[i].trim()));
                    typeHash.put(lhs[i], unitType);
                }
                if (debug)
                    System.out.println("[FcSwConnUnitTest] Snmpwalk UnitType values for DD ===> " + typeHash.size());//Shows No Of OIDS got from Above

                if (!runSnmpCmdForOid(connUnitNumSensorsOid)) {
                    return;
                }

                if (lhs == null || lhs.length == 0) {
                    return;
                }

                for (int i = 0; i < lhs.length; i++) {
                    sensorsHash.put(lhs[i], rhs[i]);
                }
                if (debug)
                    System.out.println("[FcSwConnUnitTest] Snmpwalk No Of Sensors for DD ===> " + sensorsHash.size());//Shows No Of OIDS got from Above

                if (!runSnmpCmdForOid(connUnitNumPortsOid)) {
                    return;
                }

                if (lhs == null || lhs.length == 0) {
                    return;
                }

                for (int i = 0; i < lhs.length; i++) {
                    portsHash.put(lhs[i], rhs[i]);
                }
                if (debug)
                    System.out.println("[FcSwConnUnitTest] Snmpwalk No Of Ports for DD ===> " + portsHash.size());//Shows No Of OIDS got from Above

                String index = null;
                String name = null;
                String sVal = null;
                String status = null;
                String sState = null;
                String sType = null;
                String sSensors = null;
                String sPorts = null;

                Enumeration enumr = nameHash.keys();

                int state = -5;

                int sts = -5;
                String stateStr = null;

                while (enumr.hasMoreElements()) {
                    index = (String) enumr.nextElement();

                    name = (String) nameHash.get(index);
                    sVal = (String) statusHash.get(index);
                    sState = (String) stateHash.get(index);
                    sType = (String) typeHash.get(index);
                    sSensors = (String) sensorsHash.get(index);
                    sPorts = (String) portsHash.get(index);

                    if (name == null || (name.trim().length() == 0) || sVal == null || sState == null || sType == null || sSensors == null || sPorts == null) {
                        continue;
                    }

                    state = getInteger(sState);

                    sts = getInteger(sVal);

                    // State mapping: 2 becomes 1 "online", 3 becomes 0 "offline", and every other
                    // code, including -5, becomes 2 "unknown".
                    stateStr = "-";

                    //	changing the measures
                    if (state == 2) {
                        state = 1;
                        stateStr = "online";
                    } else if (state == 3) {
                        state = 0;
                        stateStr = "offline";
                    } else {
                        state = 2;
                        stateStr = "unknown";
                    }

                    // Status mapping: 3 (ok) becomes 1, 4 or 5 (warning or failed) become 0, and
                    // anything else becomes 2; the label still comes from the raw code.
                    status = getStatus(sts);

                    if (sts == 3) {
                        sts = 1;
                    } else {

                        if (sts == 5 || sts == 4) {
                            sts = 0;
                        } else {
                            sts = 2;
                        }

                    }

                    ArrayList mList = new ArrayList();
                    mList.add(new Double(state));//shows the measure of the state
                    mList.add(new Double(sts));//shows the measure of the status

                    addNewMeasure(name, mList);

                    ddUnitType.put(name, sType);
                    ddSensors.put(name, sSensors);
                    ddPorts.put(name, sPorts);
                    ddStatus.put(name, status);
                    ddState.put(name, stateStr);
                    ddStateId.put(name, sState);
                    ddStatusId.put(name, sVal);

                    if (debug) {
                        System.out.println("[FcSwConnUnitTest] Measures ===> " + name + " ===> " + mList);
                        System.out.println("[FcSwConnUnitTest] DD Unit Type ===> " + name + " ===> " + sType);
                        System.out.println("[FcSwConnUnitTest] DD No Of Sensors ===> " + name + " ===> " + sSensors);
                        System.out.println("[FcSwConnUnitTest] DD No Of Ports ===> " + name + " ===> " + sPorts);
                    }
                }// while closed
            } catch (Exception e) {
                // As in the newer branch, an error is logged and the units added before it remain.
                logToErrorFile("[FcSwConnUnitTest].computeMeasures()", "Exception ", e.toString());
            }
        }
    }

    /**
     * Runs one poll with an empty parameter table, using the command-line arguments for the test
     * setup.
     */
    public static void main(String[] args) {
        new FcSwConnUnitTest(args).computeMeasures(new Hashtable());
    }
}
