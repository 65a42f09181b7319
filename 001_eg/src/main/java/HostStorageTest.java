/*
 * Reports, for each storage area, its total size, percentage used, free space and the increase in
 * allocation failures, read from the SNMP storage table. Discovery runs on every fourth call, and
 * again after a failure. It fills index-keyed maps with descriptions, unit size in GB and total
 * units. Each computeMeasures call then reads used units and failure counts and combines them per
 * index. Failure counts are kept between calls, so that each poll reports the change since the
 * previous one.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HostStorageTest extends EgSnmpGenericTest{
  private static String descrOid = ".1.3.6.1.2.1.25.2.3.1.3";
  private static String unitsOid = ".1.3.6.1.2.1.25.2.3.1.4";
  private static String sizeOid = ".1.3.6.1.2.1.25.2.3.1.5";
  private static String usedOid = ".1.3.6.1.2.1.25.2.3.1.6";
  private static String failOid = ".1.3.6.1.2.1.25.2.3.1.7";
  /**
   * This is the number of bytes in 2^30, used to express a unit size in GB.
   */
  private double bToGb = 1073741824;
  private static int numMeasures = 4;
  private int rediscCount = -1;
  private int maxRediscPeriod = 4;

  private int numStorageAreas = 0;
  private Hashtable indexToDescMap = new Hashtable();
  private Hashtable indexToUnitsMap = new Hashtable();
  private Hashtable indexToSizeMap = new Hashtable();
  private Hashtable indexToLastFailMap = new Hashtable();

  public HostStorageTest(String[] argv) {
    super(argv);
    setMeasureCount(numMeasures);
    isNewDynamicInfoTest = true;    
  }
  private void discStorageAreas() {
    rediscCount++;
    if(rediscCount >= maxRediscPeriod) rediscCount = 0;
    if(rediscCount != 0) return;

    boolean cmdResult = runSnmpCmdForOid(descrOid);
    // A failure at any of the three discovery steps resets the counter for a retry on the next
    // call. Maps rebuilt before the failure keep their new contents.
    if(!cmdResult || lhs == null || lhs.length <= 0) {
      rediscCount = -1;
      return;
    }
    // prepare the index to desc map
    indexToDescMap = new Hashtable();
    ArrayList tempList = new ArrayList();
    for(int i = 0; i < lhs.length; i++) {
      String desc = rhs[i];
      if(tempList.contains(desc)) desc = desc + "_" + lhs[i];
      tempList.add(desc);
      indexToDescMap.put(lhs[i], desc);
    }
    tempList = null;

    // prepare the index map to units
    cmdResult = runSnmpCmdForOid(unitsOid);
    if(!cmdResult || lhs == null || lhs.length <= 0) {
      rediscCount = -1;
      return;
    }
    indexToUnitsMap = new Hashtable();
    for(int i = 0; i < lhs.length; i++) {
      double units = -1;
      try{
        // For example, 1048576-byte units become 1/1024 GB each. An unparseable value stays -1,
        // and that area is skipped later.
        units = (Double.parseDouble(rhs[i]))/bToGb;
      }catch(Exception e) {
      }
      indexToUnitsMap.put(lhs[i], new Double(units));
    }//for loop ends

    //prepare the index map to size
    cmdResult = runSnmpCmdForOid(sizeOid);
    if(!cmdResult || lhs == null || lhs.length <= 0) {
      rediscCount = -1;
      return;
    }
    indexToSizeMap = new Hashtable();
    for(int i = 0; i < lhs.length; i++) {
      double size = -1;
      try{
        size = Double.parseDouble(rhs[i]);
      }catch(Exception e) {
      }
      indexToSizeMap.put(lhs[i], new Double(size));
    }//for loop ends
    numStorageAreas = lhs.length;
  }// discStorageAreas ends


  public void computeMeasures(Hashtable params) {
   discStorageAreas();

   if(numStorageAreas == 0) return;

   boolean usedOidCmdResult = runSnmpCmdForOid(usedOid);
   // Used units are required. Without them, no measure is added and the saved failure counts stay
   // unchanged.
   if(!usedOidCmdResult || lhs == null || lhs.length == 0) return;
   double devVal;
   Hashtable grabUsedMap = new Hashtable();
   for(int i = 0; i < lhs.length; i++) {
     devVal = -1;
     try{
       devVal = Double.parseDouble(rhs[i]);
     }catch(Exception e) {
	}
     if(devVal >= 0) {
       grabUsedMap.put(lhs[i], new Double(devVal));
     }
   }

   // The failure query is optional. Without it, every area reports -5 failures.
   boolean errorsOidCmdResult = runSnmpCmdForOid(failOid);
   Hashtable grabFailMap = new Hashtable();
   if(errorsOidCmdResult && lhs != null && lhs.length > 0) {
     for(int i = 0; i < lhs.length; i++) {
       devVal = -1;
       try{
         devVal = Double.parseDouble(rhs[i]);
       }catch(Exception e) {
       }
       if(devVal >= 0) {
         grabFailMap.put(lhs[i], new Double(devVal));
       }
     }
   }

   if(grabUsedMap != null && grabUsedMap.size() > 0) {
   // Hashtable enumeration order is not defined, so the areas are added in no fixed order.
   for(Enumeration e = grabUsedMap.keys(); e.hasMoreElements(); ) {
      String key = (String)e.nextElement();
      String desc = (String)indexToDescMap.get(key);
      if(desc == null) continue;
      devVal = -5;
      Double grabDouble = (Double)grabUsedMap.get(key);
      if(grabDouble == null) continue;
      double usedVal = grabDouble.doubleValue();
      grabDouble = (Double)indexToUnitsMap.get(key);
      if(grabDouble == null) continue;
      double unitsVal = grabDouble.doubleValue();
      if(unitsVal < 0) continue;
      grabDouble = (Double)indexToSizeMap.get(key);
      if(grabDouble == null) continue;
      double sizeVal = grabDouble.doubleValue();

      double usedVal_dd = -5;
      // For example, 2560 used out of 10240 units gives 25. A size of zero leaves -5.
      if(sizeVal > 0) usedVal_dd = (usedVal * 100)/sizeVal;
      double failDiffVal = -5;
      // Previous 2 and current 5 give 3. A drop, or a missing current or previous count, gives -5.
      if(grabFailMap != null && grabFailMap.size() > 0) {
        grabDouble = (Double)grabFailMap.get(key);
        if(grabDouble != null) {
          double lastFailVal = grabDouble.doubleValue();
          grabDouble = (Double)indexToLastFailMap.get(key);
	  double secondLastVal = -1;
          if(grabDouble != null) {
            secondLastVal = grabDouble.doubleValue();
            if((lastFailVal >= 0) && (secondLastVal >= 0)) {
              failDiffVal = lastFailVal - secondLastVal;
              if(failDiffVal < 0) {
                failDiffVal = -5;
              }
            }
          }
          else failDiffVal = -5;
        }
        else failDiffVal = -5;
      }

      ArrayList al_measures = new ArrayList();
      // With 1/1024 GB units and 10240 units, the total is 10 GB. The free space is then
      // (10240-2560)/1024 = 7.5 GB.
      devVal = unitsVal * sizeVal;
      if(devVal < 0) devVal = -5;
      al_measures.add(new Double(devVal));
      if(usedVal_dd < 0) usedVal_dd = -5;
      else if(usedVal_dd > 100) usedVal_dd = 100;
      al_measures.add(new Double(usedVal_dd));
      devVal = (sizeVal - usedVal) * unitsVal;
      // A negative free value becomes 0 unless it is exactly -1 or -5.
      if(devVal < 0 && devVal != -1 && devVal != -5)
        devVal = 0;
      al_measures.add(new Double(devVal));
      al_measures.add(new Double(failDiffVal));

      System.out.println("HostStorage al_measures::" + al_measures);
      addNewMeasure(desc, al_measures);

      al_measures = null;
    }
   }
    // The map is replaced even when it is empty. In that case, every area reports -5 again on the
    // next poll.
    indexToLastFailMap = grabFailMap;
  }



}
