import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
  * Tests Wireless Email Reconciliation(WER) Statistics from BlackBerries.
  * 
  * Each Measure has 3 data points.
  *
  */
public class BBUserWerTest extends EgSnmpGenericTest
{
  /**
   * Unlike BBUserMsgsTest, each column is walked separately, so lhs keys are the instance suffix
   * below the column OID and can be joined across walks.
   */
  private static final String UserServerInstanceOID = ".1.3.6.1.4.1.3530.5.30.1.1";
  private static final String ServerNameOID = ".1.3.6.1.4.1.3530.5.20.1.2"; 

  private static final String UserIdOID = ".1.3.6.1.4.1.3530.5.30.1.2";
  private static final String UserNameOID = ".1.3.6.1.4.1.3530.5.30.1.3";
  private static final String UserWirelessEmailRecoEnabledOID = ".1.3.6.1.4.1.3530.5.30.1.90";
  private static final String UserWERRequestsToHandheldOID = ".1.3.6.1.4.1.3530.5.30.1.91";
  private static final String UserWERRequestsFromHandheldOID = ".1.3.6.1.4.1.3530.5.30.1.92";
      
  private static final int MEASURES_COUNT = 3;

  /**
   * Previous cumulative WER counters per user, kept between runs to compute the change per run.
   */
  private HashMap userWERRequestsToHandheldMap = new HashMap(); 
  private HashMap userWERRequestsFromHandheldMap = new HashMap(); 
  

  public BBUserWerTest(String[] cmdParams)
  {
    super(cmdParams);
    
    setMeasureCount(MEASURES_COUNT);
    
    isDynamicInfoTest = true;
  }
  
  private void clearHashMaps() {
    userWERRequestsToHandheldMap.clear();
    userWERRequestsFromHandheldMap.clear();
  }
  
  
  /**
   *  Make the snmp call and populate the data
   */
   public void computeMeasures(Hashtable ht)
   {
    HashMap userServerInstanceMap = new HashMap();
    
    boolean success = false;

    success = runSnmpCmdForOid(UserServerInstanceOID);
    if (success) {

      String key;
      String value;

      if (lhs == null) {//just in case
        clearHashMaps();
        return; //done
      }
      
      //
      //create user server instance map
      //
      String serverName;
      for (int p=0; p<lhs.length; p++) {
        key = lhs[p];
        if (( key != null ) && ( key.trim().length() != 0 )) {
          value = rhs[p];
          if (( value != null  ) && ( value.trim().length() != 0 )) {
            userServerInstanceMap.put(key, value);
          }
        }
      }
      
      // With no users nothing is measured, and the stored baselines are cleared.
      if (userServerInstanceMap.size() == 0) {
        clearHashMaps();
        return; //done
      }
      
      //
      //now create a map for each one of the requested data points
      //
      HashMap userIdMap                   = getResultMap(UserIdOID);
      HashMap serverNameMap               = getStringMap(ServerNameOID);
      HashMap userNameMap                 = getStringMap(UserNameOID);
      
      //these are simple lhs-rhs(value) maps
      HashMap userWirelessEmailRecoEnabledMap = getResultMap(UserWirelessEmailRecoEnabledOID);
      
      //now compute the rate maps
      HashMap rateMapUserToHandheld = getRateMap(UserWERRequestsToHandheldOID, userWERRequestsToHandheldMap);
      HashMap rateMapUserFromHandheld = getRateMap(UserWERRequestsFromHandheldOID, userWERRequestsFromHandheldMap);
      
      //
      //have all data we need, now create the mesures
      //
      Set keyset = userServerInstanceMap.keySet();
      if (keyset == null) {
        clearHashMaps();
        return;
      }
      
      Iterator it = keyset.iterator();

      String userName      = "";
      String measureName   = "";
      String inst          = "";
      String serverInstance = "";
      while (it.hasNext()) {
        key = (String) it.next();
        
        //get the user name
        serverInstance = (String) userServerInstanceMap.get(key);
        serverName = (String) serverNameMap.get(serverInstance);
        // A user with a server instance but no id row gets an empty id.
        Double userId = (Double) userIdMap.get(key);
        inst = (userId != null) ? userId.toString() : "";
        userName = (String) userNameMap.get(key);
        measureName = serverName + "_" + userName;
        
        //create the values for this measure
        ArrayList values = new ArrayList(MEASURES_COUNT);

        // The enabled flag is reported as read; the two request counters are reported as change
        // since the last run.
        values.add(getMapValue(userWirelessEmailRecoEnabledMap, key)); 
        values.add(getMapValue(rateMapUserToHandheld, key)); 
        values.add(getMapValue(rateMapUserFromHandheld, key)); 
        
        //create the measure
        addNewMeasure(measureName, values);
        
      }

    } else {
      logToErrorFile("ERROR", entity, "Snmpwalk failed for " + UserServerInstanceOID);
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
   
   private HashMap getStringMap(String oidStr) {

     HashMap hm = new HashMap();
     
     boolean success = runSnmpCmdForOid(oidStr);
     if (success) {
       
       String sVal;

       for (int p=0;p<lhs.length;p++) {
         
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
    * Create a HashMap with the double values of each record of the data we just retrieved
    * from SNMP.
    * 
    * @return map of id to value
   */
  private HashMap getResultMap(String oidStr) {

    // Unparseable values are stored as -5.0, not skipped.
    HashMap resultMap = new HashMap();
    
    boolean success = runSnmpCmdForOid(oidStr);
    if (success) {
      
      double num;
      for (int p=0;p<lhs.length;p++) {
          
          num = parseRHSValue(p);
          
          resultMap.put(lhs[p], new Double(num));
      }
    } else {
      logToErrorFile("ERROR", entity, "Snmpwalk failed for "+targetHost+", OID=" + oidStr);
    }
   
    return resultMap;

  }
  
   /**
    * Create a HashMap with the ratre values of each record of the data we just retrieved
    * from SNMP and the values in currHashMap. Save the values in the new hash into the 
    * currHashMap. 
    * 
    * @param oidStr        OID to walk
    * @param currHashMap   values from the previous
    * 
    * @return HashMap      containing the rate values for each record in the lhs array
    */
   private HashMap getRateMap(String oidStr, HashMap currHashMap) {

     HashMap rateMap = new HashMap();
     HashMap usersMap = new HashMap(); //this is the save map
     
     boolean success = runSnmpCmdForOid(oidStr);
     if (success) {
       
       // Initialize
       double numBefore = -5.0;
       double numAfter = -5.0;
       double rate = -5.0;

       Double dVal;
       
       // Worked example: previous 10, now 14 gives 4; now 3 gives -5.0 because the counter went
       // backwards.
       for (int p=0;p<lhs.length;p++) {
         
           //Getting cumulative numAfter from the current map.
           numAfter = parseRHSValue(p);
           
           //Getting cumulative numBefore from the previous map.
           numBefore = -5.0;
           dVal = (Double) currHashMap.get(lhs[p]);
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
           rateMap.put(lhs[p], new Double(rate));
           
           // Add the new value for this key in the map
           usersMap.put(lhs[p], new Double(numAfter));
       }
       
     } else {
       logToErrorFile("ERROR", entity, "Snmpwalk failed for "+targetHost+", OID=" + oidStr);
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
