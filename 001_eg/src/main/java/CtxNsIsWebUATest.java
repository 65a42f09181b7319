import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Reports one measure row per user-agent entry of the current reporting name and keeps drill-down
 * details in ddHash.
 */
public class CtxNsIsWebUATest extends CtxNsIsWebTestBase {


	public Hashtable<String,ArrayList> ddHash = new Hashtable<String,ArrayList>();
	public void freeTest() {
		ddHash = new Hashtable<String,ArrayList>();
	}


	public CtxNsIsWebUATest(String parms[]) {
		super(parms);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	/**
	 * Compute the counter values which will be uploaded.
	 * Each key in the Hashtable to the data structure represents a DrillDown robot
	 * and the value represents the string of counter values for each instance.
	 * The counter values should be added to a newly created ArrayList and
	 * then added to the data structure
	 * @param params
	 */
	public void computeMeasures(Hashtable params) {

		try {

			collectMetrics();

			Hashtable vsrvrHash = null;
			if (userAgentsHash != null) {
				if (userAgentsHash.containsKey(reportingName)) {
					vsrvrHash = (Hashtable)userAgentsHash.get(reportingName);
				}
			}

			if (vsrvrHash == null || vsrvrHash.size() == 0) {
				return;
			}


			Enumeration enm = vsrvrHash.keys();
			while (enm.hasMoreElements()) {
				String key = (String)enm.nextElement();
				ArrayList vSrvrAL =  (ArrayList)vsrvrHash.get(key); //get list of values

				// Index 5 is read below, so lists shorter than 6 are skipped.
				if (vSrvrAL != null && vSrvrAL.size() >= 6) {
					//parse out the values in the data

					String bwidth 					= (String)vSrvrAL.get(0);

					Double reqsPerSecDbl 			= (Double)vSrvrAL.get(1);
					Double respBytesPerSecDbl 		= (Double)vSrvrAL.get(2);
					Double exchangeClosedDbl 		= (Double)vSrvrAL.get(3);

					String cpuLoad     				= (String)vSrvrAL.get(4);
					String hitRatio 				= (String)vSrvrAL.get(5);

					ArrayList ddAL = new ArrayList();
					// The order bandwidth, CPU load, hit ratio is what CtxNsIsWebUATest_DD reads
					// at indexes 0 to 2.
					ddAL.add(bwidth);
					ddAL.add(cpuLoad);
					ddAL.add(hitRatio);
					ddHash.put(key, ddAL);



					// A missing value becomes -5.0 and is sent without change.
					double reqsPerSec 				= (reqsPerSecDbl != null) ? reqsPerSecDbl.doubleValue() : -5.0;
					double respBytesPerSec 			= (respBytesPerSecDbl != null) ? respBytesPerSecDbl.doubleValue() : -5.0;
					double exchangeClosed   		= (exchangeClosedDbl != null) ? exchangeClosedDbl.doubleValue() : -5.0;


					if (respBytesPerSec > 0) {
						// Only positive values are divided by 1024 and rounded to 2 places;
						// example: 2048 becomes 2.0.
						respBytesPerSec = getParseDoubleValue((respBytesPerSec/1024),2);
					}


					ArrayList measureAL = new ArrayList();
					measureAL.add(new Double(reqsPerSec));
					measureAL.add(new Double(respBytesPerSec));
					measureAL.add(new Double(exchangeClosed));
					addNewMeasure(key,measureAL);
				}
			}


		} catch (Exception e) {
			System.out.println("[CtxNsIsWebUATest] Exception occured while calling the computeMeasures method " + e);
			logToErrorFile("ERROR","CtxNsIsWebUATest", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}

}
