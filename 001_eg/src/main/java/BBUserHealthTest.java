import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * This test checks the values of the BlackBerry server User Health
 * attributes:
 *    UserHealthDeviceInCradle,
 *    UserHealthEnabled
 */

public class BBUserHealthTest extends EgSnmpGenericTest {
    /*
     * BES's dynamic info MIB OIDs required for this test
     */
    private static final String              UserHealthServerInstanceOID =
                                                    ".1.3.6.1.4.1.3530.5.30.1.1";

    /*
     * BES User info MIB OIDs required for this test
     */
    private static final String              ServerNameOID = ".1.3.6.1.4.1.3530.5.20.1.2";
    /**
     * These user health OIDs share the UserHealthServerInstanceOID table prefix, so their rows are
     * keyed by the same instance index.
     */
    private static final String             UserHealthUserIdOID =
                                                    ".1.3.6.1.4.1.3530.5.30.1.2";
    private static final String             UserHealthUserNameOID =
                                                    ".1.3.6.1.4.1.3530.5.30.1.3";
    private static final String             UserHealthDeviceInCradleOID =
                                                    ".1.3.6.1.4.1.3530.5.30.1.22";
    private static final String             UserHealthEnabledOID =
                                                    ".1.3.6.1.4.1.3530.5.30.1.35";

    /**
     * Constructor
     *
     * @param args is the list of arguments passed on to EgSnmpGenericTest.
     */
     public BBUserHealthTest(String[] args){
         super(args);

         // This must equal the two values added to each measures list below. No previous readings
         // are kept, so there is nothing to clear.
         setMeasureCount(2); // there are two attributes for user health
    }


    /**
     * Collects the categories (server name and user name pairs) and their
     * lists of measures through <code>addNewMeasure</code>; every list
     * holds two values.
     */
    public void computeMeasures(Hashtable params) {
        // get Map of BES instance values to their indexes
        HashMap bbInstanceMap = new HashMap();

        // get the BES table's server instance index
        if (this.runSnmpCmdForOid(UserHealthServerInstanceOID)){
            // Unlike the other tests, this one keeps no state across polls, so it simply returns
            // when there is no data.
            if (lhs == null){ // no data returned
                return;
            }
            for (int i=0; i<lhs.length; i++){
                // Rows with a blank instance or a blank server ID are left out and produce no
                // category.
                String key = lhs[i]; // instance
                if (key != null && key.trim().length() != 0){
                    String value = rhs[i]; // server ID
                    if (value != null && value.trim().length() != 0){
                        bbInstanceMap.put(key, value);
                    }
                }
            }
            if (bbInstanceMap.size() == 0){
                // no BB instance index is found/listed.
                return;
            }

            /*
             * Get data:
             * BESServerName
             */
            HashMap bbServerNameMap =
                    getStringMap(BBUserHealthTest.ServerNameOID);

            /*
             * Get data:
             * UserHealthUserName
             */
            HashMap bbUserHealthUserNameMap =
                    getStringMap(BBUserHealthTest.UserHealthUserNameOID);

            /*
             *  Get data:
             *     UserHealthUserId
             */
            HashMap bbUserHealthUserIdMap = getResultMap(UserHealthUserIdOID);

            /*
             *  Get data:
             *     UserHealthDeviceInCradle
             */
            HashMap bbDeviceInCradleMap =
                    getResultMap(UserHealthDeviceInCradleOID);

            /*
             *   Get data:
             *      UserHealthEnabled
             */
            HashMap bbEnabledMap = getResultMap(UserHealthEnabledOID);

            /*
             * now, collect the values of each instance.
             */
            Set bbinstanceIndexSet = bbInstanceMap.keySet();
            if (bbinstanceIndexSet == null){ // no BES is identified
                return;
            }
            // lhs and rhs have been overwritten by the later walks. Only the maps built above are
            // read from here on.
            String instance = null, serverId = null;
            String measureKey = null, bbServerName = null;
            String bbUserName = null, bbUserId = null;
            Iterator iter = bbinstanceIndexSet.iterator();

            while (iter.hasNext()){
                 instance = (String) iter.next();

                 // get user health attributes
                 serverId = (String) bbInstanceMap.get(instance);
                 // The user ID is read as a Double, so toString gives its decimal text, for
                 // example "7.0". It is assigned here but not used in the category name.
                 bbUserId = String.valueOf(bbUserHealthUserIdMap.get(instance));
                 // The name table is keyed by server ID, while the user name table is keyed by
                 // instance.
                 bbServerName = (String) bbServerNameMap.get(serverId);
                 bbUserName = (String) bbUserHealthUserNameMap.get(instance);

                 // the measure key is serverName_userName
                 measureKey = new StringBuffer().append(bbServerName).append("_").
                                                 append(bbUserName).toString();

                 // Device-in-cradle comes first, then enabled. A missing row gives -5.0.
                 ArrayList measures = new ArrayList();
                 measures.add(getMapValue(bbDeviceInCradleMap, instance));
                 measures.add(getMapValue(bbEnabledMap, instance));

                 // add the result
                 addNewMeasure(measureKey, measures);
            }
        }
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
            // When rhs is null, every row is skipped. A failed walk also gives an empty map.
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
     * This function retrieves the values for the object as listed in the
     * snmpTableOID passed in and puts the values as well as the indexes in
     * a HashMap.
     *
     * @param snmpTableOID
     * @return a HashMap containing index-value pairs
     */
    private HashMap getResultMap(String snmpTableOID){
        HashMap retMap = new HashMap();

        // A failed walk is logged and an empty map is returned, so every lookup then falls back to
        // the -5.0 default.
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
}
