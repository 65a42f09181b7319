/*
 * Builds two session measures per device for one reporting name and keeps each device's list for
 * detailed diagnosis. computeMeasures clears ddHash, runs collectMetrics(), and takes the
 * reportingName table from icaDeviceHash. It then stores each list under its key and adds the
 * Integer values at indexes 2 and 3 as measures. CtxNsIsIcaDevTest_DD reads ddHash afterwards.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsIsIcaDevTest extends CtxNsIsTestBase {

  public Hashtable ddHash = new Hashtable();
  /**
   * Constructor for CtxNsIsIcaDevTest
   */
  public CtxNsIsIcaDevTest(String[] args) {
    super(args);
    setMeasureCount(measureCount);
    isNewDynamicInfoTest = true;
  }

  /**
    * Clears the data kept for detailed diagnosis.
    */
  public void freeTest() {
    ddHash.clear();
  }

  /**
   * Computes the Measures
   */
  public void computeMeasures(Hashtable params) {
    try {
      ddHash.clear();
      collectMetrics();
      Hashtable deviceHash = null;
      if (icaDeviceHash != null && icaDeviceHash.containsKey(reportingName)) {
        deviceHash = (Hashtable) icaDeviceHash.get(reportingName);
      }
      // No table, or an empty one, ends the run with no measures and an empty ddHash.
      if(deviceHash == null || deviceHash.size() == 0)
                    return;

      Enumeration deviceKeys = deviceHash.keys();
      ArrayList arrList = null;
      ArrayList measureList = null;
      String deviceKey = null;
      double totalSessions = -5;
      double totalSessionLaunches = -5;
      Integer totalSessionsInt = null;
      Integer totalSessionLaunchesInt = null;

      while(deviceKeys.hasMoreElements()) {
	   deviceKey = (String) deviceKeys.nextElement();
	   arrList = (ArrayList) deviceHash.get(deviceKey);
	   // Every list is stored without a length check. A null list or one shorter than four throws
	   // below, and the catch then ends the loop for all devices still left.
	   ddHash.put(deviceKey, arrList);

	   // These are reset on each pass, so a null Integer yields -5 instead of the previous
	   // device's count.
	   totalSessions = -5;
	   totalSessionLaunches = -5;

	   totalSessionsInt = (Integer) arrList.get(2);
	   totalSessionLaunchesInt = (Integer) arrList.get(3);

	   if(totalSessionsInt != null)
	     totalSessions = totalSessionsInt.intValue();

	   if(totalSessionLaunchesInt != null)
		  totalSessionLaunches = totalSessionLaunchesInt.intValue();

	   measureList = new ArrayList();
           measureList.add(new Double(totalSessions));
	   measureList.add(new Double(totalSessionLaunches));
	   addNewMeasure(deviceKey, measureList);
      }

     } catch (Exception e) {
       System.out.println("[CtxNsIsIcaDevTest] Exception occured while calling the computeMeasures method " + e);
       logToErrorFile("ERROR", "CtxNsIsIcaDevTest", EgInstallInfo.getStackTraceAsString(e));
       e.printStackTrace();
     }
   }
}
