import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * This test checks the values of the BlackBerry server WER attributes:
 * WERUsersEnabled,
 * WERRequestsToHandhelds, and
 * WERRequestsFromHandhelds
 */
public class BBSysWerTest extends EgSnmpGenericTest {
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
     *  WER Server table MIB OIDs required for this test
     */
    private static final String             WERUsersEnabledOID =
                                                    ".1.3.6.1.4.1.3530.5.25.1.50";
    /**
     * The WER OIDs share the ServerInstanceOID table prefix, so their rows are keyed by the same
     * instances.
     */
    private static final String             WERRequestsToHandheldOID =
                                                    ".1.3.6.1.4.1.3530.5.25.1.51";
    private static final String             WERRequestsFromHandheldOID =
                                                    ".1.3.6.1.4.1.3530.5.25.1.52";

    /*
     * HashMaps (indexed by the BES instance) that are used to save the
     * values of the dynamic info MIB Objects,
     * so they can be used to calculate the BES dynamic info MIB's changes
     * happened in the time period duration.
     *
     * These HashMaps are cleared when no BES can be found.
     */
    private HashMap                         besWERUsersEnabledMap =
                                                    new HashMap();

    /**
     * Each saved map holds the last raw reading per instance and is replaced whenever getRateMap
     * is called for its OID.
     */
    private HashMap                         besWERRequestsToHandheldMap =
                                                    new HashMap();

    private HashMap                         besWERRequestsFromHandheldMap =
                                                    new HashMap();
    /**
     * This must equal the number of values added to each measures list below.
     */
    private final static int                MEASURES_COUNT = 3;

    /**
     * Constructor
     *
     * @param args is the list of arguments passed on to EgSnmpGenericTest.
     */
     public BBSysWerTest(String[] args){
         super(args);

         // The base class learns the per-category value count before any measure is added.
         setMeasureCount(MEASURES_COUNT);

         // to calculate rate for dynamic info
         isDynamicInfoTest = true;
     }

    /**
     * This routine clears out all the HashMaps.
     */
    private void clearHashMaps(){
        // Once cleared, the next poll has nothing to compare against, so every WER value is -5.0
        // on that poll.
        besWERUsersEnabledMap.clear();
        besWERRequestsToHandheldMap.clear();
        besWERRequestsFromHandheldMap.clear();
    }

    /**
     * Collects the categories (BlackBerry server names) and their lists of
     * measures through <code>addNewMeasure</code>; every list holds
     * <code>MEASURES_COUNT</code> values.
     */
    public void computeMeasures(Hashtable params) {
        // get Map of BES instance values to their indexes
        HashMap bbInstanceMap = new HashMap();
        // lhs and rhs are overwritten by every walk, so the instance rows are copied into
        // bbInstanceMap before other OIDs are read.
        if (this.runSnmpCmdForOid(ServerInstanceOID)) {
            if (lhs == null){ // no data returned
                clearHashMaps();
                return;
            }
            for (int i=0; i<lhs.length; i++){
                String key = lhs[i]; // instance
                // Rows with a blank instance or a blank server ID are skipped.
                if (key != null && key.trim().length() != 0){
                    String value = rhs[i]; // server ID
                    if (value != null && value.trim().length() != 0){
                        bbInstanceMap.put(key, value);
                    }
                }
            }
            // With no instances, saved readings are dropped so later differentials do not use
            // stale values.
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
                    getStringMap(BBSysWerTest.ServerNameOID);
            /*
             *  Get data:
             *     WERUsersEnabled
             */
            HashMap curWERUsersEnabledMap =
                    getRateMap(WERUsersEnabledOID,
                                besWERUsersEnabledMap);

            /*
             * Get data:
             * WERRequestsToHandhelds
             */
            HashMap curWERRequestsToHandheldMap =
                    getRateMap(WERRequestsToHandheldOID,
                                besWERRequestsToHandheldMap);

            /*
             *   Get data:
             *     WERRequestsFromHandhelds
             */
            HashMap curWERRequestsFromHandheldMap =
                    getRateMap(WERRequestsFromHandheldOID,
                                besWERRequestsFromHandheldMap);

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

            Double tusersEnabled = null;
            Double tRequestsTo = null;
            Double tRequestsFrom = null;

            // for each instance
            Iterator iter = bbinstanceIndexSet.iterator();
            while (iter.hasNext()){
                // The server name is looked up by server ID. A missing ID gives a null category
                // name.
                instance = (String) iter.next();
                // get this instance's server ID
                serverID = (String) bbInstanceMap.get(instance);
                // get this instance's server name
                bbServerName = (String) bbServerNameMap.get(serverID);

                // get this instance's WER attributes
                tusersEnabled = getMapValue(curWERUsersEnabledMap, instance);
                tRequestsTo = getMapValue(curWERRequestsToHandheldMap, instance);
                tRequestsFrom = getMapValue(curWERRequestsFromHandheldMap, instance);

                // The add order fixes each value's measure position: users enabled, requests to
                // handhelds, requests from handhelds.
                ArrayList measures = new ArrayList(MEASURES_COUNT);
                measures.add(tusersEnabled);
                measures.add(tRequestsTo);
                measures.add(tRequestsFrom);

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
            // When rhs is null, every row is skipped and the map is empty. A failed walk also
            // gives an empty map.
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
        // The index is checked against lhs, not rhs. A null rhs or bad text is caught below and
        // becomes -5.0.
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

        // A failed walk leaves newMap empty, which clears curMap below. The next poll reports -5.0
        // for every row.
        if (this.runSnmpCmdForOid(snmpTableOID)){
            for (int i=0; i<this.lhs.length; i++){
                double rhsValue = parseRHSValue(i);

                Double pValue = (Double) curMap.get(this.lhs[i]);
                double previous = -5.0;
                if (pValue != null){
                    previous = pValue.doubleValue();
                }

                double differential = -5.0;
                // A missing saved value or a negative reading yields -5.0, as does a counter that
                // decreased.
                if (previous >= 0.0 && rhsValue >= 0.0){
                    differential = rhsValue - previous;
                    if (differential < 0.0){
                        // error value, still
                        differential = -5.0;
                    }
                }
                retMap.put(this.lhs[i], new Double(differential));
                // The raw reading is saved even when it is -5.0, so the next poll also yields -5.0
                // for that row.
                newMap.put(this.lhs[i], new Double(rhsValue));
            }
        } else {
            logToErrorFile("ERROR",
                           entity,
                           "Snmpwalk failed for " + targetHost +
                           ", OID=" + snmpTableOID);
        }
        // The caller's saved map is changed in place so the readings carry over to the next poll.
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
        // Clearing first keeps only the rows from the latest walk.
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
