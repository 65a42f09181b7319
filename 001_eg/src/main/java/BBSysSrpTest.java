import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * This test checks the values of the BlackBerry server SRP attributes:
 * SrpConnectedState, SrpReconnectsSuccessful, SrpReconnectsFail and
 * SrpTotalSecondsNotConnected.
 */

public class BBSysSrpTest extends EgSnmpGenericTest {
    /*
     * BES's dynamic info MIB OIDs required for this test
     */
    private static final String             ServerInstanceOID =
                                                    ".1.3.6.1.4.1.3530.5.25.1.1";

    /*
     * BES's configuration info MIB OIDs required for this test
     */
    private static final String             ServerNameOID =
                                                    ".1.3.6.1.4.1.3530.5.20.1.2";

    /*
     * SRP MIB OIDs required for this test
     */
    private static final String             SrpConnectedStateOID =
                                                    ".1.3.6.1.4.1.3530.5.25.1.10";
    /**
     * The SRP OIDs share the ServerInstanceOID table prefix, so their rows use the same instance
     * keys as bbInstanceMap.
     */
    private static final String             SrpReconnectSuccessOID =
                                                    ".1.3.6.1.4.1.3530.5.25.1.12";
    private static final String             SrpReconnectsFailOID =
                                                    ".1.3.6.1.4.1.3530.5.25.1.13";
    private static final String             SrpTotalSecNotConnectedOID =
                                                    ".1.3.6.1.4.1.3530.5.25.1.14";

    /*
     * HashMaps (indexed by the BES instance) that are used to save the
     * values of the dynamic info MIB Objects,
     * so they can be used to calculate the BES dynamic info MIB's changes
     * happened in the time period duration.
     *
     * These HashMaps are cleared when no BES can be found.
     */
    private HashMap                         srpReconnectSuccessMap =
                                                    new HashMap();
    /**
     * Only the three counters that are reported as changes have saved maps. The connected state is
     * read fresh on every poll.
     */
    private HashMap                         srpReconnectsFailMap =
                                                    new HashMap();
    private HashMap                         srpTotalSecNotConnectedMap =
                                                    new HashMap();

    /**
     * This must equal the number of values added to each measures list below.
     */
    private final static int                MEASURES_COUNT = 4;

    /**
     * Constructor
     *
     * @param args is the list of arguments passed on to EgSnmpGenericTest.
     */
     public BBSysSrpTest(String[] args){
         super(args);

         setMeasureCount(MEASURES_COUNT);

         // to calculate rate for dynamic info table
         isDynamicInfoTest = true;
    }

    /**
     * This routine clears out all the HashMaps.
     */
    private void clearHashMaps(){
        // After a clear, the next successful poll has no previous values, so all three change
        // measures are -5.0 for that poll.
        srpReconnectSuccessMap.clear();
        srpReconnectsFailMap.clear();
        srpTotalSecNotConnectedMap.clear();
    }

    /**
     * Collects the categories (BlackBerry server names) and their lists of
     * measures through <code>addNewMeasure</code>; every list holds
     * <code>MEASURES_COUNT</code> values.
     */
    public void computeMeasures(Hashtable params) {
        // get Map of BES server instance values to their indexes
        HashMap bbInstanceMap = new HashMap();
        // lhs and rhs are shared fields that each walk overwrites, so the instance table is copied
        // into bbInstanceMap before any other walk.
        if (this.runSnmpCmdForOid(ServerInstanceOID)) {
            if (lhs == null){ // no data returned
                clearHashMaps();
                return;
            }
            for (int i=0; i<lhs.length; i++){
                String key = lhs[i]; // instance
                // Rows with a blank instance or a blank server ID are left out and produce no
                // category.
                if (key != null && key.trim().length() != 0){
                    String value = rhs[i]; // server ID
                    if (value != null && value.trim().length() != 0){
                        bbInstanceMap.put(key, value);
                    }
                }
            }
            // With no instances, the saved counters are dropped so stale values are not paired
            // with later readings.
            if (bbInstanceMap.size() == 0){
                // no BB instance index is found/listed.
                // clear HashMaps
                clearHashMaps();
                return;
            }

            /*
             * Get data:
             * BESServerName
             */
            HashMap bbServerNameMap =
                    getStringMap(BBSysSrpTest.ServerNameOID);

            /*
             * Get data:
             *    SrpConnectedState
             */
            HashMap srpConnectedStateMap =
                    getResultMap(SrpConnectedStateOID);

            /*
             * Get data:
             *    SrpReconnectsSuccessful
             */
            HashMap curSrpReconnectSuccess =
                    getRateMap(SrpReconnectSuccessOID,
                                srpReconnectSuccessMap);

            /*
             * Get data:
             *    SrpReconnectsFail
             */
            HashMap curSrpReconnectsFail =
                    getRateMap(SrpReconnectsFailOID,
                                srpReconnectsFailMap);

            /*
             * Get data:
             *    SrpTotalSecondsNotConnected
             */
            HashMap curSrpTotalSecNotConnected =
                    getRateMap(SrpTotalSecNotConnectedOID,
                                srpTotalSecNotConnectedMap);

            /*
             * now, collect the values of each instance.
             */
            Set bbinstanceIndexSet = bbInstanceMap.keySet();
            // keySet on a HashMap does not return null. The empty case has already returned above.
            if (bbinstanceIndexSet == null){ // no BES is identified
                clearHashMaps();
                return;
            }
            String instance = null;
            String bbServerName = null;
            String serverID = null;

            Double connState = null;
            Double reSuccess = null;
            Double reFail = null;
            Double totalSecNotConn = null;
            // for each instance
            Iterator iter = bbinstanceIndexSet.iterator();
            while (iter.hasNext()){
                 // Names are looked up by server ID. A server ID missing from that table gives a
                 // null category name.
                 instance = (String) iter.next();
                 // get this instance's server ID
                 serverID = (String) bbInstanceMap.get(instance);
                 // get this instance's server name
                 bbServerName = (String) bbServerNameMap.get(serverID);
                 // Instances missing from a table get -5.0, as they do for the change values.
                 connState = getMapValue(srpConnectedStateMap, instance);

                 // get this instance's attribute values
                 reSuccess = getMapValue(curSrpReconnectSuccess, instance);
                 reFail = getMapValue(curSrpReconnectsFail, instance);
                 totalSecNotConn =
                         getMapValue(curSrpTotalSecNotConnected, instance);

                 // The add order fixes each value's measure position: connected state, successful
                 // reconnects, failed reconnects, seconds not connected.
                 ArrayList measures = new ArrayList(MEASURES_COUNT);
                 measures.add(connState);
                 measures.add(reSuccess);
                 measures.add(reFail);
                 measures.add(totalSecNotConn);

                 // add the result
                 addNewMeasure(bbServerName, measures);
            }
        } else {
            // cannot find any BESes for the targetHost
            logToErrorFile("ERROR",
                            entity,
                            "Snmpwalk failed for " + ServerInstanceOID);
            // clear HashMap
            clearHashMaps();
            return;
        }
     }

    /**
     * get the value from the map's key.
     * @param map
     * @param key
     * @return the value, or -5.0 when the key has no value
     */
    private Double getMapValue(HashMap map, String key){
        // A missing key yields -5.0. A non-Double value would fail the cast.
        Object obj = map.get(key);
        if(obj == null){
            obj = new Double(-5.0);
        }
        return (Double)obj;
    }

    /**
     * This function retrieves the string values of the given SNMP table,
     * trims them and puts them together with their instance indexes in a
     * HashMap which it returns at the end.
     *
     * @param snmpTableOID is the OID of the SNMP table
     * @return a HashMap containing index-values pairs.
     */
    private HashMap getStringMap(String snmpTableOID){
        HashMap resultMap = new HashMap();
        String[] bbsid = null;

        if (this.runSnmpCmdForOid(snmpTableOID)){
            // An empty map results when the walk fails. When rhs is null, every row is skipped.
            for (int i=0; i<this.lhs.length; i++){
               bbsid = rhs;
               if (bbsid == null){ // null string
                   continue;
               }
               // retrieve the string from bbsid
               String cur = bbsid[i];
               cur = cur.trim(); // remove space before and after
               resultMap.put(this.lhs[i], cur);
            }
        } else {
            logToErrorFile("ERROR",
                           entity,
                           "Snmpwalk failed for " + targetHost +
                           ", OID=" + snmpTableOID);
        }

        return resultMap;
    }

    /**
     * parse the rhs[index] to a double
     * @param index
     * @return the parsed value, or -5.0 when there is none
     */
    private double parseRHSValue(int index){
        // The index is checked against lhs, not rhs. A null rhs or a non-numeric string is caught
        // below and becomes -5.0.
        if (this.lhs == null || this.lhs.length == 0){
            return -5.0;
        }
        double rhsValue = -5.0;
        try {
            rhsValue = Double.parseDouble(this.rhs[index]);
        } catch (Exception e){
            rhsValue = -5.0;
        }
        return rhsValue;
    }

    /**
     * This function retrieves the values for the object as listed in the
     * snmpTableOID passed in and puts the values as well as the indexes in
     * a HashMap.
     *
     * @param snmpTableOID
     * @return a HashMap containing index-value pairs
     */
    private HashMap getResultMap(String snmpTableOID){
        // Values are stored as read, with no saved state, so each poll stands alone.
        HashMap retMap = new HashMap();

        if (this.runSnmpCmdForOid(snmpTableOID)){
            for (int i=0; i<this.lhs.length; i++){
                double rhsValue = parseRHSValue(i);

                retMap.put(this.lhs[i], new Double(rhsValue));
            }
        } else {
            logToErrorFile("ERROR",
                           entity,
                           "Snmpwalk failed for " + targetHost +
                           ", OID=" + snmpTableOID);
        }
        return retMap;
    }

    /**
     * This method returns, for the MIB Object identified by the
     * snmpTableOID passed in, the differentials between the current
     * values and the values saved in curMap, then replaces the contents
     * of curMap with the current values.
     * A differential is -5.0 when either value is negative or the current
     * value is smaller than the saved one.
     *
     * @param snmpTableOID is the OID of the SNMP table
     * @param curMap is the HashMap for the saved table's indexes and values
     * @return a HashMap containing index-value pairs, where values are the
     * differentials comparing to the values in the curMap.
     */
    private HashMap getRateMap(String snmpTableOID, HashMap curMap){
        HashMap retMap = new HashMap();
        HashMap newMap = new HashMap();

        // A failed walk leaves newMap empty, which clears curMap below. The next poll then reports
        // -5.0 for all rows.
        if (this.runSnmpCmdForOid(snmpTableOID)){
            for (int i=0; i<this.lhs.length; i++){
                double rhsValue = parseRHSValue(i);

                Double pValue = (Double) curMap.get(this.lhs[i]);
                double previous = -5.0;
                if (pValue != null){
                    previous = pValue.doubleValue();
                }

                double differential = -5.0;
                // Example: saved 40 seconds not connected and now 70 gives 30. A drop from 70 to
                // 10 gives -5.0.
                if (previous >= 0.0 && rhsValue >= 0.0){
                    differential = rhsValue - previous;
                    if (differential < 0.0){
                        // error value, still
                        differential = -5.0;
                    }
                }
                retMap.put(this.lhs[i], new Double(differential));
                // The raw reading is saved even when it is -5.0, so the next poll also reports
                // -5.0 for that row.
                newMap.put(this.lhs[i], new Double(rhsValue));
            }
        } else {
            logToErrorFile("ERROR",
                           entity,
                           "Snmpwalk failed for " + targetHost +
                           ", OID=" + snmpTableOID);
        }
        // curMap is the caller's field, changed in place, so the readings carry over to the next
        // poll.
        replaceHash(curMap, newMap);

        return retMap;
    }

    /**
     * This function replaces the elements in the destMap with the elements in
     * the srcMap.
     *
     * @param destMap
     * @param srcMap
     */
    public static void replaceHash(HashMap destMap, HashMap srcMap){
        // Clearing first means only rows from the latest walk remain saved.
        destMap.clear();
        Set newKeySet = srcMap.keySet();
        if (newKeySet == null)
            return;

        Iterator iter = newKeySet.iterator();
        String s = null;
        while (iter.hasNext()){
            s = (String) iter.next();
            destMap.put(s, srcMap.get(s));
        }
    }

}
