import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
  * Tests Message Statistics from BlackBerries.
  * 
  * Each Measure has 10 data points.
  *
  */
public class BBUserMsgsTest extends EgSnmpGenericTest
{
  /**
   * Walked once per run; every per-user column below is read from this single table walk and told
   * apart by the leading column number of each returned OID.
   */
  private static final String UserHealthEntryOID = ".1.3.6.1.4.1.3530.5.30.1";
  private static final String ServerNameOID = ".1.3.6.1.4.1.3530.5.20.1.2";
  
  /**
   * These are column prefixes matched against the returned OID with startsWith, so the order of
   * tests matters: "4." would also match "40." through "48.", and "1." would also match any column
   * starting with 1 (such as a hypothetical "10.").
   */
  private static final String UserNameOID                         = "3.";
  private static final String UserServerInstanceOID               = "1.";
  private static final String UserIdOID                           = "2.";
  private static final String UserMsgTotalProcOID                 = "40.";
  private static final String UserMsgToHandheldOID                = "41.";
  private static final String UserMsgFromHandheldOID             = "42.";
  private static final String UserMsgFilteredOID                  = "43.";
  private static final String UserMsgPendingOID                   = "44.";
  private static final String UserMsgExpiredOID                   = "45.";
  private static final String UserMsgErrorsOID                    = "46.";
  private static final String UserMsgForwardedFromDeviceOID       = "48.";
  /**
   * The two average KB columns are reported as read, not as rates, so they keep no previous-run
   * map.
   */
  private static final String UserAvgKBForwordedOID               = "70.";
  private static final String UserAvgKBReplyWithTextOID           = "71.";
  
  private static final int MEASURES_COUNT = 10;

  /**
   * These maps hold the raw cumulative counters from the previous run, keyed by instance suffix;
   * they must survive between runs so each run can report the difference.
   */
  private HashMap userMsgTotalProcMap = new HashMap(); 
  private HashMap userMsgToHandheldMap = new HashMap(); 
  private HashMap userMsgFromHandheldMap = new HashMap(); 
  private HashMap userMsgFilteredMap = new HashMap(); 
  private HashMap userMsgPendingMap = new HashMap(); 
  private HashMap userMsgExpiredMap = new HashMap(); 
  private HashMap userMsgErrorsMap = new HashMap(); 
  private HashMap userMsgForwardedFromDeviceMap = new HashMap(); 
  

  public BBUserMsgsTest(String[] cmdParams)
  {
    super(cmdParams);
    
    // Must equal the number of values added per measure in computeMeasures.
    setMeasureCount(MEASURES_COUNT);
    
    isDynamicInfoTest = true;
  }
  
  /**
   * Called on every failure path so the next successful run starts with no stale baseline and
   * reports -5.0 rather than a difference across a gap.
   */
  private void clearHashMaps() {
    userMsgTotalProcMap.clear();
    userMsgToHandheldMap.clear();
    userMsgFromHandheldMap.clear();
    userMsgFilteredMap.clear();
    userMsgPendingMap.clear();
    userMsgExpiredMap.clear();
    userMsgErrorsMap.clear();
    userMsgForwardedFromDeviceMap.clear();
  }
  
  
  /**
   *  Make the snmp call and populate the data
   */
   public void computeMeasures(Hashtable ht)
   {
    // Walked before the user table because runSnmpCmdForOid overwrites lhs and rhs; the user loop
    // below relies on lhs and rhs holding the user table.
    HashMap serverNameMap = getStringMap(ServerNameOID);  //server name hashmap
    
    HashMap userServerInstanceMap = new HashMap(); //inst.srvr, Server Instance
    HashMap userIdMap = new HashMap();             //inst.usr , Unique User ID
    HashMap userNameMap = new HashMap();           //inst.srvr, User's Name
    
    HashMap userMsgTotalProcMapBank = new HashMap(); 
    HashMap userMsgToHandheldMapBank = new HashMap(); 
    HashMap userMsgFromHandheldMapBank = new HashMap(); 
    HashMap userMsgFilteredMapBank = new HashMap(); 
    HashMap userMsgPendingMapBank = new HashMap(); 
    HashMap userMsgExpiredMapBank = new HashMap(); 
    HashMap userMsgErrorsMapBank = new HashMap(); 
    HashMap userMsgForwardedFromDeviceMapBank = new HashMap(); 
    HashMap userAvgKBForwordedMapBank = new HashMap();
    HashMap userAvgKBReplyWithTextMapBank = new HashMap();
    
    Double tempValue;
    boolean success = false;
    
    success = runSnmpCmdForOid(UserHealthEntryOID);
    if (success) {

      if (lhs == null) {//just in case
        clearHashMaps();
        return; //done
      }
      
      int index;
      String instance_number;
      String oid_suffix;
      double num = -5.0;
      
      for (int p=0; p<lhs.length; p++) {
        
        //get the instance number from oid
        index = lhs[p].indexOf(".");
        if (index >= 0) {
          // Everything after the first dot is the row instance, e.g. "40.7.3" gives column "40"
          // and instance "7.3"; rows of all columns share this key.
          instance_number = lhs[p].substring(index + 1);
          if (( instance_number != null  ) && ( instance_number.trim().length() != 0 )) {

            //test for user server instance
            oid_suffix = UserServerInstanceOID;
            // Prefix tests must run from the most specific ambiguity outward; a new column prefix
            // must not be a prefix of an existing one checked later.
            if (lhs[p].startsWith(oid_suffix)) {
              String userServerInstance = rhs[p];
              if (( userServerInstance != null  ) && ( userServerInstance.trim().length() != 0 )) {
                userServerInstanceMap.put(instance_number, userServerInstance);
              }
              continue;
            }
            
            //test for user name
            oid_suffix = UserNameOID;
            if (lhs[p].startsWith(oid_suffix)) {
              if (rhs[p] != null) {
                userNameMap.put(instance_number, rhs[p]);
              }
              continue;
            }
            
            //test for user id
            oid_suffix = UserIdOID;
            if (lhs[p].startsWith(oid_suffix)) {
              // Unparseable values are stored as -5.0, which getRateMap treats as no data.
              num = parseRHSValue(p); 
              userIdMap.put(instance_number, new Double(num));
              continue;
            }
            
            //test for user msg processed
            oid_suffix = UserMsgTotalProcOID;
            if (lhs[p].startsWith(oid_suffix)) {
              num = parseRHSValue(p); 
              userMsgTotalProcMapBank.put(instance_number, new Double(num));
              continue;
            }

            //test for user msg to hand-held
            oid_suffix = UserMsgToHandheldOID;
            if (lhs[p].startsWith(oid_suffix)) {
              num = parseRHSValue(p); 
              userMsgToHandheldMapBank.put(instance_number, new Double(num));
              continue;
            }

            //test for user msg from hand-held
            oid_suffix = UserMsgFromHandheldOID;
            if (lhs[p].startsWith(oid_suffix)) {
              num = parseRHSValue(p); 
              userMsgFromHandheldMapBank.put(instance_number, new Double(num));
              continue;
            }

            //test for user msg filtered
            oid_suffix = UserMsgFilteredOID;
            if (lhs[p].startsWith(oid_suffix)) {
              num = parseRHSValue(p); 
              userMsgFilteredMapBank.put(instance_number, new Double(num));
              continue;
            }

            //test for user msg pending
            oid_suffix = UserMsgPendingOID;
            if (lhs[p].startsWith(oid_suffix)) {
              num = parseRHSValue(p); 
              userMsgPendingMapBank.put(instance_number, new Double(num));
              continue;
            }

            //test for user msg expired
            oid_suffix = UserMsgExpiredOID;
            if (lhs[p].startsWith(oid_suffix)) {
              num = parseRHSValue(p); 
              userMsgExpiredMapBank.put(instance_number, new Double(num));
              continue;
            }

            //test for user msg errors
            oid_suffix = UserMsgErrorsOID;
            if (lhs[p].startsWith(oid_suffix)) {
              num = parseRHSValue(p); 
              userMsgErrorsMapBank.put(instance_number, new Double(num));
              continue;
            }

            //test for user msg forwarded from device
            oid_suffix = UserMsgForwardedFromDeviceOID;
            if (lhs[p].startsWith(oid_suffix)) {
              num = parseRHSValue(p);              
              userMsgForwardedFromDeviceMapBank.put(instance_number, new Double(num));
              continue;
            }

            //test for user avg KB forwarded
            oid_suffix = UserAvgKBForwordedOID;
            if (lhs[p].startsWith(oid_suffix)) {
              num = parseRHSValue(p); 
              userAvgKBForwordedMapBank.put(instance_number, new Double(num));
              continue;
            }

            //test for user avg KB reply with text forwarded
            oid_suffix = UserAvgKBReplyWithTextOID;
            if (lhs[p].startsWith(oid_suffix)) {
              num = parseRHSValue(p); 
              userAvgKBReplyWithTextMapBank.put(instance_number, new Double(num));
              continue;
            }

          }            
        }
      }
      
      //
      //have all data we need, now create the mesures
      //
      
      //compute the rate maps
      HashMap rateMsgTotalProcMap      = getRateMap(userMsgTotalProcMap, userMsgTotalProcMapBank);
      HashMap rateMsgToHandheldMap     = getRateMap(userMsgToHandheldMap, userMsgToHandheldMapBank);
      HashMap rateMsgFromHandheldMap   = getRateMap(userMsgFromHandheldMap, userMsgFromHandheldMapBank);      
      HashMap rateMsgFilteredMap       = getRateMap(userMsgFilteredMap, userMsgFilteredMapBank);
      HashMap rateMsgPendingMap        = getRateMap(userMsgPendingMap, userMsgPendingMapBank);      
      HashMap rateMsgExpiredMap        = getRateMap(userMsgExpiredMap, userMsgExpiredMapBank);
      HashMap rateMsgErrorsMap         = getRateMap(userMsgErrorsMap, userMsgErrorsMapBank);
      HashMap rateMsgForwardedFromDeviceMap   = getRateMap(userMsgForwardedFromDeviceMap, userMsgForwardedFromDeviceMapBank);
      
      //
      //have all data, now create the measures
      //
      Set keyset = userServerInstanceMap.keySet();
      if (keyset == null) {
        clearHashMaps();
        return;
      }
      
      Iterator it = keyset.iterator();
      String inst;
      String key;
      String userName;
      String serverInstance;
      String measureName;
      String serverName;
      ArrayList values;
      
      while (it.hasNext()) {
        key = (String) it.next();
        
        //get the user name
        serverInstance = (String) userServerInstanceMap.get(key);
        // A user with a server instance but no id row gets an empty id.
        tempValue = (Double) userIdMap.get(key);
        inst = (tempValue != null) ? tempValue.toString() : "";
        serverName = (String) serverNameMap.get(serverInstance);
        userName = (String) userNameMap.get(key);
        // A missing server or user name yields the text "null" in the measure name.
        measureName = serverName + "_" + userName;
        
        //create the values for this measure
        values = new ArrayList(MEASURES_COUNT);

        values.add(getMapValue(rateMsgTotalProcMap,key));
        values.add(getMapValue(rateMsgToHandheldMap,key));
        values.add(getMapValue(rateMsgFromHandheldMap,key));
        values.add(getMapValue(rateMsgFilteredMap,key));
        values.add(getMapValue(rateMsgPendingMap,key));
        values.add(getMapValue(rateMsgExpiredMap,key));
        values.add(getMapValue(rateMsgErrorsMap,key));
        values.add(getMapValue(rateMsgForwardedFromDeviceMap,key));
        values.add(getMapValue(userAvgKBForwordedMapBank,key));
        values.add(getMapValue(userAvgKBReplyWithTextMapBank,key));
        
        //create the measure
        addNewMeasure(measureName, values);
        
      }
      
    } else {
      logToErrorFile("ERROR", entity, "Snmpwalk failed for 1.");
      clearHashMaps();
    }
   }
   
   /**
    * Get the Double value from the map associated with the key, or return Double(-5.0) if no value
    */
   private Double getMapValue(HashMap map, String key) {
     Double dVal = (Double) map.get(key);
     if (dVal == null) {
       dVal = new Double(-5.0);
     }
     return dVal;
   }
   
   /**
    * Returns an empty map when the walk fails, so lookups later yield null.
    */
   private HashMap getStringMap(String oidStr) {

     HashMap hm = new HashMap();
     
     boolean success = runSnmpCmdForOid(oidStr);
     if (success) {
       
       String sVal;

       for (int p=0;p<lhs.length;p++) {
         
           // This checks the whole rhs array, not the element; a null element would throw on trim.
           if (rhs == null) {
             continue;
           }

           sVal = rhs[p].trim();
           hm.put(lhs[p], sVal);
       }
     } else {
       logToErrorFile("ERROR", entity, "Snmpwalk failed for "+targetHost+", OID=" + oidStr);
     }
    
     return hm;

   }
   
   /**
    * Parse the double value n the rhs array, return -5.0 if unable to
    * parse the value. 
    * 
    * @param index
    * @return
    */
   private double parseRHSValue(int index) {
    // -5.0 is returned for a missing lhs table or any parse failure, including a null string.
    double num = -5.0;
    String numStr;

    if (( lhs == null ) || (lhs.length == 0)) {
      return num;
    }
    
    try {
      numStr = rhs[index];
      num = Double.parseDouble(numStr);
    } catch (Exception ex) {
      //just leave num as is
    }
    
    return num;
   }
   
   /**
    * Create a HashMap with the ratre values of each record of the data we just retrieved
    * from SNMP and the values in currMap. Save the values in the new hash into the 
    * currHashMap. 
    * 
    * @param currHashMap   values from the previous
    * @param newHashMap    values from newest run
    * 
    * @return HashMap      containing the rate values for each record in the lhs array
    */
   private HashMap getRateMap(HashMap currHashMap, HashMap newHashMap) {

     HashMap rateMap = new HashMap();
     HashMap usersMap = new HashMap(); //this is the save map
     
       // Initialize
       double numBefore = -5.0;
       double numAfter = -5.0;
       double rate = -5.0;
        
       Iterator it;

       Set set = newHashMap.keySet();
       if (set == null) {
         return rateMap;
       }
       
       it = set.iterator();
        
        Double dVal;
        String objName;
        
        while (it.hasNext()) {

          objName = (String) it.next();
          
          //Getting cumulative numAfter from the current map.
          dVal = (Double) newHashMap.get(objName);
          // Every value in newHashMap comes from parseRHSValue, so it is never null here.
          numAfter = dVal.doubleValue();
          
          //Getting cumulative numBefore from the previous map.
          numBefore = -5.0;
          dVal = (Double) currHashMap.get(objName);
          if(dVal!=null){
            numBefore = dVal.doubleValue();
          }

          //Initialize
          rate = -5.0;
          
          //Calculate rate of change. if any of the numbers are negative, then no way to 
          // get a rate
          if ((numAfter >= 0) && (numBefore >= 0)) {
            
              rate = numAfter - numBefore;

              // Check the new value is higher than previous.If the number went negative, then at least
              //one of the numbers must have been a negative
              if (rate < 0){
                rate = -5.0;
              }
          }
          

          // Add the rate calculation in the map.
          rateMap.put(objName, new Double(rate));
          
          // Add the new value for this objName in the map
          usersMap.put(objName, new Double(numAfter));
       }
       
      // Also set the new state into the hashmap to prepare for the next loop through
      replaceHash(currHashMap, usersMap);
      
    
     return rateMap;
   }
   
   /**
    * Replaces the contents of original with the entries of replacement.
    * 
    * @param original
    * @param replacement 
    */
   public static void replaceHash(HashMap original,  HashMap replacement){
     original.clear();
     
     Set set = replacement.keySet();
     if (set == null) {
       return;
     }
     
     Iterator it = set.iterator();
     Object key;
     while(it.hasNext()){
       key = it.next();
       original.put(key,replacement.get(key));
     }
   }

}
