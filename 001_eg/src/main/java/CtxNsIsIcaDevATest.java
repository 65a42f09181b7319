/*
 * Builds per-device session measures and keeps the raw lists for detailed diagnosis.
 * computeMeasures clears ddHash, runs collectMetrics(), and takes the reportingName table from
 * icaDeviceActiveHash. For each key whose list has at least five entries, it stores that list in
 * ddHash and adds three measures from indexes 2 to 4. CtxNsIsIcaDevATest_DD reads ddHash through
 * this public field, so it sees only the latest run.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsIsIcaDevATest extends CtxNsIsTestBase {
  /**
   * Maps a data point id to the same list object taken from the source table; no copy is made
   * here.
   */
  public Hashtable ddHash = new Hashtable();

   /**
   * Constructor for CtxNsIsIcaDevATest
   */
  public CtxNsIsIcaDevATest(String args[]) {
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
      // Clearing first keeps keys that vanished since the last run from lingering.
      ddHash.clear();

      collectMetrics();
	  Hashtable deviceActiveHash = null;
	  if(icaDeviceActiveHash != null && icaDeviceActiveHash.containsKey(reportingName)) {
	    deviceActiveHash = (Hashtable) icaDeviceActiveHash.get(reportingName);
	  }
	  if (deviceActiveHash == null || deviceActiveHash.size() == 0)  {
		System.out.println("[CtxNsIsIcaDevATest] deviceActiveHash object is null or length is zero. So return!");
	    return;
      }
      Enumeration deviceKeys = deviceActiveHash.keys();
	  ArrayList listArr = null;
	  ArrayList measureList = null;
	  String dataPointId = null;
	  double activeSessions = -5;
	  double inactiveSessions = -5;
	  double totalSessions = -5;
	  Integer activeSessionsInt = null;
	  Integer inactiveSessionsInt = null;
	  Integer totalSessionInt = null;
	  
	  while(deviceKeys.hasMoreElements()) {
		dataPointId = (String) deviceKeys.nextElement();
		listArr = (ArrayList) deviceActiveHash.get(dataPointId);
	    // Short lists are neither stored nor measured, which keeps the five-element rule that the
	    // detail class checks.
	    if (listArr == null || listArr.size() < 5)
			continue;
		
	    ddHash.put(dataPointId, listArr);

		// These are reset on each pass, so a null count yields -5, not the value of an earlier
		// device.
		activeSessions = -5;
		inactiveSessions = -5;
		totalSessions = -5;

		activeSessionsInt = (Integer)listArr.get(2);
		inactiveSessionsInt = (Integer)listArr.get(3);
		totalSessionInt = (Integer)listArr.get(4);
	    
        if (activeSessionsInt != null)
				activeSessions = activeSessionsInt.intValue();
		if (inactiveSessionsInt != null)
				inactiveSessions = inactiveSessionsInt.intValue();	
		if (totalSessionInt != null)
				totalSessions = totalSessionInt.intValue();
	
		measureList = new ArrayList();
		measureList.add(new Double(activeSessions));
		measureList.add(new Double(inactiveSessions));
		measureList.add(new Double(totalSessions));
		addNewMeasure(dataPointId, measureList);
	  }
  

    } catch (Exception e) {
      System.out.println("[CtxNsIsIcaDevATest] Exception occured while calling the computeMeasures method " + e);
      logToErrorFile("ERROR", "CtxNsIsIcaDevATest", EgInstallInfo.getStackTraceAsString(e));
      e.printStackTrace();
    }
  }

}
