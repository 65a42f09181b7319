/*
 * Polls device table entries over SNMP and reports, for each device, a status score and the growth
 * in its error count. Every fourth call re-reads the device descriptions into an index-keyed map,
 * and an unknown index yields no measure. Each call then reads the errors column and then the
 * status column. The code reads the inherited lhs (indexes) and rhs (values) arrays right after
 * each runSnmpCmdForOid call, before the next query. The error counts are kept between calls, so
 * that each poll reports the change since the previous one.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class HostDeviceTest extends EgSnmpGenericTest{
  private static String descrOid = ".1.3.6.1.2.1.25.3.2.1.3";
  private static String statusOid = ".1.3.6.1.2.1.25.3.2.1.5";
  private static String errorsOid = ".1.3.6.1.2.1.25.3.2.1.6";
  private static int numMeasures = 2;
  /**
   * Starting at -1 makes the first call step to 0 and discover. After that the counter cycles 0 to
   * 3, so discovery runs on one call in every maxRediscPeriod calls.
   */
  private int rediscCount = -1;
  private int maxRediscPeriod = 4;

  private int numDevices = 0;
  private Hashtable indexToDescMap = new Hashtable();
  private Hashtable indexToLastErrorsMap = new Hashtable();
  public HostDeviceTest(String[] argv) {
    super(argv);
    setMeasureCount(numMeasures);
  }
  private void discDevices() {
    rediscCount++;
    if(rediscCount >= maxRediscPeriod) rediscCount = 0;
    if(rediscCount != 0) return;

    if(! (runSnmpCmdForOid(descrOid)) || lhs == null || lhs.length <= 0) {
      // Going back to -1 makes the very next call retry discovery instead of waiting out the
      // period.
      rediscCount = -1;
      return;
    }
    // prepare the index to desc map
    indexToDescMap = new Hashtable();
    ArrayList tempList = new ArrayList();
    for(int i = 0; i < lhs.length; i++) {
      String desc = rhs[i];
      // A repeated description gets its index appended, so measure names stay distinct. For
      // example, two "disk" rows at indexes 5 and 7 become "disk" and "disk_7".
      if(tempList.contains(desc)) desc = desc + "_" + lhs[i];
      tempList.add(desc);
      indexToDescMap.put(lhs[i], desc);
    }
    tempList = null;
    // When discovery fails or is skipped, this count keeps its last value, which is 0 before the
    // first success.
    numDevices = lhs.length;
  }// discDevices ends


  public void computeMeasures(Hashtable params) {
   discDevices();

   if(numDevices == 0) return;

   // The errors query is optional. If it fails, the map stays empty and every device reports 0
   // errors.
   boolean errorsOidCmdResult = runSnmpCmdForOid(errorsOid);
   Hashtable grabErrorsMap = new Hashtable();
   if(errorsOidCmdResult && lhs != null && lhs.length > 0) {
     for(int i = 0; i < lhs.length; i++) {
       double devVal = -1;
       try{
         devVal = Double.parseDouble(rhs[i]);
       }catch(Exception e) {
       }
       // A value that fails to parse stays -1 and is left out, so that device later reports 0
       // errors.
       if(devVal >= 0) {
         grabErrorsMap.put(lhs[i], new Double(devVal));
       }
     }
   }

   boolean status = runSnmpCmdForOid(statusOid);
   if(!status || lhs == null || lhs.length == 0) return;
   for(int i =0; i < lhs.length; i++) {
    double devVal = -1;
    try{
      devVal = Double.parseDouble(rhs[i]);
    }catch(Exception e) {
    }
    // Only codes 1, 2, 3 and 5 are remapped. Any other code passes through unchanged, including 4
    // and a -1 from a failed parse.
    if(devVal == 1)
      //UNKNOWN state, mapped to 5
      devVal = 5;
    else if(devVal == 2)
      //RUNNING state, mapped to 100
      devVal = 100;
    else if(devVal == 3)
      //WARNING state, mapped to 1
      devVal = 1;
    else if(devVal == 5)
      devVal = 0;
    ArrayList tempList = new ArrayList();
    String desc = (String)indexToDescMap.get(lhs[i]);
    if(desc == null) continue;
    Double tempErrorsDouble = null;
    tempErrorsDouble = (Double)grabErrorsMap.get(lhs[i]);
    double curErrorsCount = 0;

    // Previous 10 and current 13 give 3. A drop, such as 13 followed by 4, gives -1. A missing
    // current or previous reading gives 0.
    if(tempErrorsDouble != null) {
      curErrorsCount = tempErrorsDouble.doubleValue();
      tempErrorsDouble = null;
      tempErrorsDouble = (Double)indexToLastErrorsMap.get(lhs[i]);
      double lastErrorsCount = -1;
      if(tempErrorsDouble != null) {
        lastErrorsCount = tempErrorsDouble.doubleValue();
        if((lastErrorsCount >= 0) && (curErrorsCount >= 0)) {
          curErrorsCount = curErrorsCount - lastErrorsCount;
          if(curErrorsCount < 0) {
            curErrorsCount = -1;
          }
        }
        else curErrorsCount = 0;
      }
      else curErrorsCount = 0;
    }
    else curErrorsCount = 0;

    // The measure order is the status score first, then the error delta.
    tempList.add(new Double(devVal));
    tempList.add(new Double(curErrorsCount));

    addNewMeasure(desc, tempList);
    tempList = null;
  }
  // This is reached only when the status query succeeded. After an early return the old map stays,
  // so the next delta covers more than one poll.
  indexToLastErrorsMap = grabErrorsMap;
  }



}
