import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * This test checks the values of the BlackBerry server message attributes:
 * MessageTotalProcessedSinceRestart, MessageToHandhelds,
 * MessageFromHandhelds, MessagePending, MessageExpired,
 * MessageErrors and MessageFiltered.
 */

public class BBSysMsgsTest extends EgSnmpGenericTest
{
    /*
     * BES's dynamic info MIB OIDs required for this test
     */
    private static final String             ServerInstanceOID =
                                                    ".1.3.6.1.4.1.3530.5.25.1.1";

    /*
     * BES's configuration info MIB OIDs required for this test
     */
    private static final String             ServerNameOID = ".1.3.6.1.4.1.3530.5.20.1.2";

    /*
     * Message MIB OIDs required for this test
     */
    private static final String             MsgTotalProcOID =
                                                    ".1.3.6.1.4.1.3530.5.25.1.20";
    /**
     * Every message OID below shares the ServerInstanceOID table prefix, so its rows are keyed by
     * the same instance index as serverInstanceMap.
     */
    private static final String             MsgToHandheldOID =
                                                    ".1.3.6.1.4.1.3530.5.25.1.21";
    private static final String             MsgFromHandheldOID =
                                                    ".1.3.6.1.4.1.3530.5.25.1.22";
    private static final String             MsgPendingOID =
                                                    ".1.3.6.1.4.1.3530.5.25.1.25";
    private static final String             MsgExpiredOID =
                                                    ".1.3.6.1.4.1.3530.5.25.1.26";
    private static final String             MsgErrorsOID =
                                                    ".1.3.6.1.4.1.3530.5.25.1.27";
    /*
     * HashMaps (indexed by the BES's instance) that are used to save the
     * values of the dynamic info MIB Objects,
     * so they can be used to calculate the BES dynamic info MIB's changes
     * happened in the time period duration.
     *
     * These HashMaps are cleared when no BES can be found.
     */
    private HashMap                         msgTotalProcMap =
                                                    new HashMap();
    /**
     * Each saved map holds the raw counter read on the last poll, keyed by instance. getRateMap
     * replaces the contents on every call.
     */
    private HashMap                         msgToHandheldMap =
                                                    new HashMap();
    private HashMap                         msgFromHandheldMap =
                                                    new HashMap();
    private HashMap                         msgPendingMap =
                                                    new HashMap();
    private HashMap                         msgExpiredMap =
                                                    new HashMap();
    private HashMap                         msgErrorsMap =
                                                    new HashMap();
    /**
     * msgFilteredMap is only ever cleared. getFilteredMsgRateMap reads this poll's total,
     * to-handheld and from-handheld differentials instead.
     */
    private HashMap                         msgFilteredMap =
                                                    new HashMap();
    /*
     * Differentials of the current poll, set before getFilteredMsgRateMap runs.
     */
    private HashMap                         curTotalRateMap =
                                                    new HashMap();
    private HashMap                         curToRateMap =
                                                    new HashMap();
    private HashMap                         curFromRateMap =
                                                    new HashMap();

    /*
     * HashMap (indexed by the BES's instance) that maps each instance to
     * its server ID.
     *
     * This HashMap is cleared when no BES can be found.
     */
    private HashMap                         serverInstanceMap =
                                                    new HashMap();
    /**
     * This must match the number of values added to each measures list in computeMeasures, since
     * it is passed to setMeasureCount.
     */
    private static int                      MEASURES_COUNT = 7;

    /**
     * Constructor
     *
     * @param args is the list of arguments passed on to EgSnmpGenericTest.
     */
     public BBSysMsgsTest(String[] args){
         super(args);

         // The base class is told how many values each category carries before any measure is
         // added.
         setMeasureCount(MEASURES_COUNT);

         // to calculate rate for dynamic info
         isDynamicInfoTest = true;
    }


    /**
     * This routine clears out all the HashMaps.
     */
    private void clearHashMaps(){
        // Clearing the saved counters means the next successful poll has no previous value, so
        // every differential on that poll is -5.0.
        msgTotalProcMap.clear();
        msgToHandheldMap.clear();
        msgFromHandheldMap.clear();
        msgPendingMap.clear();
        msgExpiredMap.clear();
        msgErrorsMap.clear();
        msgFilteredMap.clear();
        serverInstanceMap.clear();
    }

    /**
     * Collects the categories (BlackBerry server names) and their lists of
     * measures through <code>addNewMeasure</code>; every list holds
     * <code>MEASURES_COUNT</code> values.
     */
    public void computeMeasures(Hashtable params){
        // runSnmpCmdForOid fills the shared lhs (instance index) and rhs (value) arrays. Every
        // later walk overwrites them, so this table is copied into serverInstanceMap before any
        // other OID is walked.
        if (this.runSnmpCmdForOid(ServerInstanceOID)){
            // found out the BESes
            if (lhs == null){
                clearHashMaps();
                return;
            }
            // put the BESes in the hashmap
            for (int i=0; i<lhs.length; i++){
                // Rows with a blank instance or a blank server ID are skipped, so they produce no
                // category.
                String key = lhs[i]; // instance
                if (key != null && key.trim().length() != 0){
                    String value = rhs[i]; // server ID
                    if (value != null && value.trim().length() != 0){
                        // serverInstanceMap is never cleared on a successful poll, so an instance
                        // seen earlier stays and keeps producing a category with -5.0 values once
                        // it drops out of the table.
                        serverInstanceMap.put(key, value);
                    }
                }
            }
            // When no usable instance is found, the saved counters are dropped so stale values are
            // not used for differentials when a server reappears.
            if (serverInstanceMap.size() == 0){
                // no BES is found/listed.
                // clear HashMaps
                clearHashMaps();
                return;
            }

            /*
             * Get data:
             * BESServerName
             */
            HashMap bbServerNameMap =
                    getStringMap(BBSysMsgsTest.ServerNameOID);

            /*
             * Get data:
             *    MessageTotalProcessedSinceRestart
             *    MessageToHandhelds
             *    MessageFromHandhelds
             *    MessagePending
             *    MessageExpired
             *    MessageErrors
             */
            HashMap curMsgTotalProcMap =
                    getRateMap(MsgTotalProcOID, msgTotalProcMap);
            // Each getRateMap call runs its own walk and refreshes its saved map. The order
            // between these calls does not matter, but all of them must run before
            // getFilteredMsgRateMap.
            HashMap curMsgToHandheldMap =
                    getRateMap(MsgToHandheldOID, msgToHandheldMap);

            HashMap curMsgFromHandheldMap =
                    getRateMap(MsgFromHandheldOID, msgFromHandheldMap);
            HashMap curMsgPendingMap =
                    getRateMap(MsgPendingOID, msgPendingMap);

            HashMap curMsgExpiredMap =
                    getRateMap(MsgExpiredOID, msgExpiredMap);

            HashMap curMsgErrorsMap =
                    getRateMap(MsgErrorsOID, msgErrorsMap);

            /*
             * Calculate data:
             *    MessageFiltered
             * MessageTotalProcessedSinceRestart - MessageToHandhelds
             *    - MessageFromHandhelds
             */
            curTotalRateMap = curMsgTotalProcMap;
            curToRateMap = curMsgToHandheldMap;
            curFromRateMap = curMsgFromHandheldMap;
            HashMap curMsgFilteredMap = getFilteredMsgRateMap();

            /*
             * now, collect the values of each instance.
             */
            Set instanceIndexSet = serverInstanceMap.keySet();
            // keySet on a HashMap does not return null, so this return is not reached in practice.
            // The empty case is already handled above.
            if (instanceIndexSet == null){ // no BES is identified
                clearHashMaps();
                return;
            }
            String instance = null;
            String bbServerName = null;
            String serverID = null;

            // -5.0 is the value used throughout for "no data", whether a counter is missing,
            // cannot be parsed or went backwards.
            Double bbMsgTotalProcValue = null;
            Double bbMsgToHandheldValue = null;
            Double bbMsgFromHandheldValue = null;
            Double bbMsgPendingValue = null;
            Double bbMsgExpiredValue = null;
            Double bbMsgErrorsValue = null;
            Double bbMsgFilteredValue = null;
            // for each instance
            Iterator iter = instanceIndexSet.iterator();
            while (iter.hasNext()){
                // Each instance's server ID is looked up in the ServerNameOID table, which is
                // keyed by server ID rather than by instance.
                instance = (String) iter.next();
                // get this instance's server ID
                serverID = (String) serverInstanceMap.get(instance);
                // get this instance's server name
                bbServerName = (String) bbServerNameMap.get(serverID);
                // get this instance's attribute values
                bbMsgTotalProcValue = getMapValue(curMsgTotalProcMap, instance);
                bbMsgToHandheldValue = getMapValue(curMsgToHandheldMap, instance);
                bbMsgFromHandheldValue = getMapValue(curMsgFromHandheldMap, instance);
                bbMsgPendingValue = getMapValue(curMsgPendingMap, instance);
                bbMsgExpiredValue = getMapValue(curMsgExpiredMap, instance);
                bbMsgErrorsValue = getMapValue(curMsgErrorsMap, instance);
                // This is a plain get, so it yields null if the instance is missing.
                // serverInstanceMap supplies the keys for both loops, so every instance has an
                // entry.
                bbMsgFilteredValue = (Double) curMsgFilteredMap.get(instance);

                // The add order fixes each value's measure position: total, to, from, pending,
                // expired, errors, filtered.
                ArrayList measures = new ArrayList(MEASURES_COUNT);
                measures.add(bbMsgTotalProcValue);
                measures.add(bbMsgToHandheldValue);
                measures.add(bbMsgFromHandheldValue);
                measures.add(bbMsgPendingValue);
                measures.add(bbMsgExpiredValue);
                measures.add(bbMsgErrorsValue);
                measures.add(bbMsgFilteredValue);

                // add the result
                addNewMeasure(bbServerName, measures);
            }
        } else {
            // can not find BES for the targetHost
            logToErrorFile("ERROR",
                           entity,
                           "Snmpwalk failed for " + targetHost);
            // clear HashMaps
            clearHashMaps();
            return;
        }
    }

    /**
     * This method removes from the map passed in the elements whose keys
     * are not in the necessaryKeysList.
     *
     * @param map is a HashMap with the necessary and unnecessary elements
     * @param necessaryKeysList is an ArrayList that consists of the keys
     *        whose elements are necessary ones
     */
    private void removeUnnecessary(HashMap map, ArrayList necessaryKeysList){
        // Keys to drop are gathered first and removed afterwards. Removing from the map while
        // iterating its keySet would throw ConcurrentModificationException.
        Set keySet = map.keySet();
        if (keySet == null)
            return;

        ArrayList removed = new ArrayList();
        Iterator iter = keySet.iterator();
        String key = null;
        while (iter.hasNext()){
            key = (String) iter.next();
            if (!necessaryKeysList.contains(key)){
                // remove it
                removed.add(key);
            }
        }

        // now, do the removal
        for (int i=0; i<removed.size(); i++){
            String curKey = (String) removed.get(i);
            map.remove(curKey);
        }
    }

    /**
     * This routine calculates the messages filtered from the server based
     * on the dynamic info differentials of the current poll.
     *
     * Filter = MessageTotalProcessedSinceRestart - MessageToHandhelds -
     *          MessageFromHandhelds
     *
     * @return a HashMap that keyed by the BES instance that contains the
     * Double value indicating the messages that are filtered out over the
     * time period.
     */
    private HashMap getFilteredMsgRateMap(){
        // Every key from serverInstanceMap gets an entry, so the lookup in computeMeasures always
        // finds one.
        HashMap resultMap = new HashMap();
        Set bes = serverInstanceMap.keySet();
        if (bes == null)
            return resultMap;

        // for each bes instance
        Iterator iter = bes.iterator();
        String beind = null;
        Double xttpValue, cenValue, cdmValue;

        while (iter.hasNext()){
            beind = (String) iter.next();
            xttpValue = (Double) curTotalRateMap.get(beind);
            cenValue = (Double) curToRateMap.get(beind);
            cdmValue = (Double) curFromRateMap.get(beind);

            // A missing or unreadable counter starts at -5.0, so the sign checks below treat it as
            // absent.
            double xttpValueRate = -5.0;
            if (xttpValue != null){
                try {
                    xttpValueRate = xttpValue.doubleValue();
                } catch (Exception e){
                    xttpValueRate = -5.0;
                }
            }

            double cenValueRate = -5.0;
            if (cenValue != null){
                try {
                    cenValueRate = cenValue.doubleValue();
                } catch (Exception e){
                    cenValueRate = -5.0;
                }
            }

            double cdmValueRate = -5.0;
            if (cdmValue != null){
                try{
                    cdmValueRate = cdmValue.doubleValue();
                } catch (Exception e){
                    cdmValueRate = -5.0;
                }
            }

            // do the calculation
            Object result = null;
            // -5.0 is returned only when all three counters are negative. If any one is present,
            // the else branch runs.
            if (xttpValueRate < 0.0 &&
                cenValueRate < 0.0 &&
                cdmValueRate < 0.0){
                // no data, so, assign predefined error value
               result = new Double(-5.0);
            } else {
                double filter = -5.0;
                // The subtractions require strictly positive operands, so a zero counter leaves
                // the result at -5.0. For example, total 500 and to-handheld 300 give 200. With
                // from-handheld 150, the result is 50.
                if (xttpValueRate > 0.0 && cenValueRate > 0.0){
                    filter = xttpValueRate - cenValueRate;
                }
                if (cdmValueRate > 0.0 && filter > 0.0){
                    filter = filter - cdmValueRate;
                }

                // Only a positive remainder is divided. For example, 50 over a timeSinceLastTest
                // of 60 gives about 0.83. A zero or negative remainder is reported as it stands.
                if (filter > 0.0){
                    filter = filter / timeSinceLastTest;
                }
                result = new Double(filter);
            }

            // add new value to the result map
            resultMap.put(beind, result);
        }

        return resultMap;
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
        // This returns an empty map when the walk fails. Callers then get null names for every
        // server ID.
        HashMap resultMap = new HashMap();
        String[] bbsid = null;

        if (this.runSnmpCmdForOid(snmpTableOID)){
            for (int i=0; i<this.lhs.length; i++){
               // The null check is repeated on every row. When rhs is null, every row is skipped
               // and the map stays empty.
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

        // If the walk fails, newMap stays empty and curMap is cleared below. The next successful
        // poll then reports -5.0 for every row.
        if (this.runSnmpCmdForOid(snmpTableOID)){
            for (int i=0; i<this.lhs.length; i++){
                double rhsValue = parseRHSValue(i);

                Double pValue = (Double) curMap.get(this.lhs[i]);
                // With no saved value, as on the first poll or for a new instance, previous stays
                // negative and the differential is -5.0.
                double previous = -5.0;
                if (pValue != null){
                    previous = pValue.doubleValue();
                }

                double differential = -5.0;
                // Example: saved 120 and current 150 give 30. Current 100 after 120 gives -5.0,
                // because a counter that went backwards, for instance after a restart, has no
                // usable change.
                if (previous >= 0.0 && rhsValue >= 0.0){
                    differential = rhsValue - previous;
                    if (differential < 0.0){
                        // error value, still
                        differential = -5.0;
                    }
                }
                retMap.put(this.lhs[i], new Double(differential));
                // The raw reading is saved even when it is -5.0. The next poll then yields -5.0
                // again for that row, because previous must be non-negative.
                newMap.put(this.lhs[i], new Double(rhsValue));
            }
        } else {
            logToErrorFile("ERROR",
                           entity,
                           "Snmpwalk failed for " + targetHost +
                           ", OID=" + snmpTableOID);
        }
        // The map passed in is modified in place, so the caller's saved field carries these
        // readings to the next poll.
        replaceHash(curMap, newMap);

        return retMap;
    }

    /**
     * get the value from the map's key.
     * @param map
     * @param key
     * @return the value, or -5.0 when the key has no value
     */
    private Double getMapValue(HashMap map, String key){
        // A missing key and a key mapped to null both yield -5.0. A non-Double value would fail
        // the cast.
        Object obj = map.get(key);
        if(obj == null){
            obj = new Double(-5.0);
        }
        return (Double)obj;
    }

    /**
     * parse the rhs[index] to a double
     * @param index
     * @return the parsed value, or -5.0 when there is none
     */
    private double parseRHSValue(int index){
        // The index is checked against lhs, not rhs. A null rhs or a non-numeric string is caught
        // below and turned into -5.0.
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
        // Values are stored as read, with no differential and no saved state. Unparsable values
        // become -5.0.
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
     * This function replaces the elements in the destMap with the elements in
     * the srcMap.
     *
     * @param destMap
     * @param srcMap
     */
    public static void replaceHash(HashMap destMap, HashMap srcMap){
        // destMap is emptied first, so keys that are absent from srcMap do not survive.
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
