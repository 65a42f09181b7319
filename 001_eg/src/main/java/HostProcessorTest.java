/*
 * Reports one load value per processor over SNMP. Device descriptions are rediscovered on every
 * fourth computeMeasures call, and again on the next call after a failed discovery. A repeated
 * description gets its index appended. Each call reads the load column and adds a one-value
 * measure under the description of each index.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class HostProcessorTest extends EgSnmpGenericTest{
  private static String descrOid = ".1.3.6.1.2.1.25.3.2.1.3";
  private static String cpuOid = ".1.3.6.1.2.1.25.3.3.1.2";
  private static int numMeasures = 1;
  /**
   * Starting at -1 makes the first call discover. A failed discovery resets the counter to -1, so
   * the next call retries.
   */
  private int rediscCount = -1;
  private int maxRediscPeriod = 4;

  private int numDevices = 0;
  private Hashtable indexToDescMap = new Hashtable();
  public HostProcessorTest(String[] argv) {
    super(argv);
    setMeasureCount(numMeasures);
  }
  private void discDevices() {
    rediscCount++;
    if(rediscCount >= maxRediscPeriod) rediscCount = 0;
    if(rediscCount != 0) return;

    if(! (runSnmpCmdForOid(descrOid)) || lhs == null || lhs.length <= 0) {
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
    numDevices = lhs.length;
  }// discDevices ends


  public void computeMeasures(Hashtable params) {
   discDevices();

   if(numDevices == 0) return;

   boolean cpuOidCmdResult = runSnmpCmdForOid(cpuOid);
   if(!cpuOidCmdResult || lhs == null || lhs.length == 0) return;
   for(int i = 0; i < lhs.length; i++) {
   // A value that fails to parse is reported as -1, not skipped.
   double devVal = -1;
   try{
         devVal = Double.parseDouble(rhs[i]);
   }catch(Exception e) {
   }
   String desc = (String)indexToDescMap.get(lhs[i]);
   // An index absent from the last discovery gets no measure.
   if(desc == null) continue;
   ArrayList al_measures = new ArrayList();
   al_measures.add(new Double(devVal));
   addNewMeasure(desc, al_measures);
	}
  }//end of computemeasures

}//end of class
