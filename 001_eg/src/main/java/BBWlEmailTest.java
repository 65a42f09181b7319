import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
  * Tests if Wireless Email Reconciliation(WER) is enabled per Server
  * 
  * Each Measure has 1 data point.
  *
  */
public class BBWlEmailTest extends EgSnmpGenericTest
{
  /**
   * Server rows are keyed by the suffix below this column, matching the keys of the enabled column
   * walk.
   */
  private static final String ServerNameOID                   = ".1.3.6.1.4.1.3530.5.20.1.2";
  private static final String WirelessEmailRecoEnabledOID     = ".1.3.6.1.4.1.3530.5.20.1.80";
  
  private static final int MEASURES_COUNT = 1;

  public BBWlEmailTest(String[] cmdParams)
  {
    super(cmdParams);
    
    setMeasureCount(MEASURES_COUNT);
    
    isDynamicInfoTest = true;
  }
  
  /**
   *  Make the snmp call and populate the data
   */
   public void computeMeasures(Hashtable ht)
   {
     HashMap serverNameMap = new HashMap();  //server name hashmap
     
     boolean success = runSnmpCmdForOid(ServerNameOID);
     if (success) {

      if (lhs == null) {//just in case
        return; //done
      }
      
      String key;
      String value;
      for (int p=0; p<lhs.length; p++) {
        key = lhs[p];
        if (( key != null ) && ( key.trim().length() != 0 )) {
          value = rhs[p];
          if (( value != null  ) && ( value.trim().length() != 0 )) {
            serverNameMap.put(key, value);
          }
        }
      }
      
      // Nothing is measured when no server has a non-blank name.
      if (serverNameMap.size() == 0) {
        return; //done
      }

      //
      //now create a map for each one of the requested data points
      //
      double num;
      HashMap wirelessEmailRecoEnabledMap = new HashMap();
      
      // A failed walk leaves the map empty, so every server reports -5.0.
      success = runSnmpCmdForOid(WirelessEmailRecoEnabledOID);
      if (success) {
        
        for (int p=0; p<lhs.length; p++) {
          
          num = parseRHSValue(p);

          wirelessEmailRecoEnabledMap.put(lhs[p], new Double(num));
        }
      }
      
      //
      //have all data we need, now create the mesures
      //
      Set keyset = serverNameMap.keySet();
      if (keyset == null) {
        return;
      }

      Iterator it = keyset.iterator();

      String measureName;
      while (it.hasNext()) {

        key = (String) it.next();

        //create the measure name
        measureName = (String) serverNameMap.get(key);

        //create the values for this measure
        ArrayList values = new ArrayList(MEASURES_COUNT);

        values.add(getMapValue(wirelessEmailRecoEnabledMap, key)); 

        //create the measure
        addNewMeasure(measureName, values);

      }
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
   

}
