/*
 * Turns the per-URL rows that urlsHash holds for reportingName after collectMetrics into measure
 * lists. Only rows that reach the minimum hit count and match no exclude pattern are kept. The
 * constructor reads both filters once from the test parameters, and computeMeasures applies them
 * to each row. For each kept row it records a four-string drill-down row in ddHash for
 * CtxNsIsWebUrlTest_DD and passes the rescaled counters to addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class CtxNsIsWebUrlTest extends CtxNsIsWebTestBase {


	/**
	 * Keys map to [key, urlName, vserverBwidth, netScalrHost], and the drill-down class reads
	 * exactly these four positions.
	 */
	public Hashtable<String,ArrayList> ddHash = new Hashtable<String,ArrayList>();
	public void freeTest() {
		ddHash = new Hashtable<String,ArrayList>();
	}
	/**
	 * Holds lower-cased patterns tested against each row key with isMatch; when the list is empty,
	 * nothing is excluded.
	 */
	private ArrayList excludeList = new ArrayList();
	/**
	 * The threshold for element 1 of each row; it stays 30 when the parameter is absent or is not
	 * a valid long.
	 */
	private long minHits = 30;


	public CtxNsIsWebUrlTest(String parms[]) {
		super(parms);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;

		// For example, " /Images , NONE,/css" gives ["/images", "/css"]. The word none is dropped
		// in any case, and two commas with nothing between them produce no token.
		String exStr =  getValueForParam("Exclude_patterns");
		if (exStr != null) {
			excludeList = new ArrayList();
			StringTokenizer stzr = new StringTokenizer(exStr, ",");
			while (stzr.hasMoreTokens()) {
				String token = stzr.nextToken().trim().toLowerCase();
				if (token != null && !token.equalsIgnoreCase("none")) {
					excludeList.add(token);
				}
			}
		}

		exStr =  getValueForParam("Min_hits_for_url");
		if (exStr != null) {
			try {
				// Input such as "abc" or "30.5" falls back to 30 instead of failing the
				// constructor.
				minHits =  Long.parseLong(exStr.trim());
			} catch (Exception x){
				minHits = 30;
			}
		}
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
			if (urlsHash != null) {
				if (urlsHash.containsKey(reportingName)) {
					vsrvrHash = (Hashtable)urlsHash.get(reportingName);
				}
			}

			if (vsrvrHash == null || vsrvrHash.size() == 0) {
				return;
			}

			boolean isNewNsVersion = false;

			// With no version entry the flag stays false, so the six extra counters are later
			// replaced with -5.0.
			if (netScalerVersionHash.containsKey(reportingName)) {
				isNewNsVersion = ((Boolean)netScalerVersionHash.get(reportingName)).booleanValue();
			}

			Enumeration enm = vsrvrHash.keys();
			while (enm.hasMoreElements()) {
				String key = (String)enm.nextElement();
				ArrayList vSrvrAL =  (ArrayList)vsrvrHash.get(key); //get list of values
				// Rows need 14 elements: indexes 1 to 4 and 8 to 13 are counters, 5 to 7 are
				// drill-down strings, and index 0 is not read.
				if (vSrvrAL != null && vSrvrAL.size() >= 14) {
					//parse out the values in the data
					Double lbVserverHealthDbl 			= (Double)vSrvrAL.get(1);
					Double reqsPerSecDbl 				= (Double)vSrvrAL.get(2);
					Double hitRatioDbl 					= (Double)vSrvrAL.get(3);
					Double actSvrsDbl 					= (Double)vSrvrAL.get(4);
					Double srvrEstRtDirectDbl			= (Double)vSrvrAL.get(8);
					Double srvrEstRtIndirectDbl 		= (Double)vSrvrAL.get(9);
					Double srvrReqRateDbl 			    = (Double)vSrvrAL.get(10);
					Double srvrRespRateDbl 				= (Double)vSrvrAL.get(11);
					Double srvrRxBytesDbl   			= (Double)vSrvrAL.get(12);
					Double srvrTxBytesDbl   			= (Double)vSrvrAL.get(13);

					double lbVserverHlth 			= (lbVserverHealthDbl != null) ? lbVserverHealthDbl.doubleValue() : -5.0;
					double reqsPerSec 				= (reqsPerSecDbl != null) ? reqsPerSecDbl.doubleValue() : -5.0;
					double hitRatio					= (hitRatioDbl != null) ? hitRatioDbl.doubleValue() : -5.0;
					double actSvrs 					= (actSvrsDbl != null) ? actSvrsDbl.doubleValue() : -5.0;
					double srvrEstRtDirect	 		= (srvrEstRtDirectDbl != null)?srvrEstRtDirectDbl.doubleValue() : -5.0;
					double srvrEstRtIndirect	    = (srvrEstRtIndirectDbl != null)? srvrEstRtIndirectDbl.doubleValue() : -5.0;
					double srvrReqRate	 			= (srvrReqRateDbl != null) ? srvrReqRateDbl.doubleValue() :  -5.0;
					double srvrRespRate 			= (srvrRespRateDbl != null) ? srvrRespRateDbl.doubleValue() : -5.0;
					double srvrRxBytes 	            = (srvrRxBytesDbl != null) ? srvrRxBytesDbl.doubleValue() : -5.0;
					double srvrTxBytes 	            = (srvrTxBytesDbl != null) ? srvrTxBytesDbl.doubleValue() : -5.0;


					// This test uses the defaulted value, so a null (now -5.0) is dropped whenever
					// minHits is above -5. With the default of 30, a value of 29 is skipped and 30
					// is kept. Skipped rows get neither a drill-down row nor a measure.
					if (lbVserverHlth < minHits) {
						continue;
					}

					boolean isExcluded =  false;
					int exSize = excludeList.size();

					// The loop stops at the first matching pattern, and an excluded key, like a
					// low-hit one, never reaches ddHash.
					for (int i=0; i < exSize; i++) {
						isExcluded =  isMatch(key, (String)excludeList.get(i));
						if (isExcluded) {
							break;
						}
					}

					if (isExcluded) {
						continue;
					}

					String urlName  = (String)vSrvrAL.get(5);
					String vserverBwidth  = (String)vSrvrAL.get(6);
					String netScalrHost = (String)vSrvrAL.get(7);

					ArrayList ddAL = new ArrayList();
					ddAL.add(key);
					ddAL.add(urlName);
					ddAL.add(vserverBwidth);
					ddAL.add(netScalrHost);
					// The row is stored only after both filters pass, so ddHash holds just the
					// keys that go on to receive measures, unless a later step throws.
					ddHash.put(key, ddAL);

					if (actSvrs > 0) {
						actSvrs = getParseDoubleValue((actSvrs/1024),2);
					}

					// A raw -1 counts as zero before the share is derived.
					if (srvrEstRtDirect == -1) { srvrEstRtDirect = 0; }
					if (srvrEstRtIndirect == -1) { srvrEstRtIndirect = 0; }
					if (srvrReqRate == -1) { srvrReqRate = 0; }
					if (srvrRespRate == -1) { srvrRespRate = 0; }
					if (srvrRxBytes == -1) { srvrRxBytes = 0; }
					if (srvrTxBytes == -1) { srvrTxBytes = 0; }

					double combinedTotal = 0;
					double srvrEstRtPctg = -5.0;

					if (srvrEstRtDirect > 0) {
						combinedTotal 	 += srvrEstRtDirect;
					}
					if (srvrEstRtIndirect > 0) {
						combinedTotal 	 += srvrEstRtIndirect;
					}


					// With direct 30 and indirect 10 the share is 75, and with indirect -1 (now 0)
					// it is 100. If direct is not positive the share stays -5.0, and this guard
					// also keeps the divisor above zero.
					if (srvrEstRtDirect > 0) {
						srvrEstRtPctg = (srvrEstRtDirect / combinedTotal)*100;
					}

					if (srvrRespRate > 0) {
						srvrRespRate = getParseDoubleValue((srvrRespRate/1024),2);
					}

					if (srvrRxBytes > 0) {
						srvrRxBytes = getParseDoubleValue((srvrRxBytes/1024),2);
					}

					if (srvrTxBytes > 0) {
						srvrTxBytes = getParseDoubleValue(srvrTxBytes/1024,2);
					}

					//Older NetScaler versions don't report the extra counters, so they are marked with -5.0
					if (!isNewNsVersion) {
						// This runs after the share is computed, so srvrEstRtPctg keeps its
						// derived value for older versions.
						srvrEstRtDirect = -5.0;
						srvrEstRtIndirect = -5.0;
						srvrReqRate = -5.0;
						srvrRespRate= -5.0;
						srvrRxBytes = -5.0;
						srvrTxBytes = -5.0;
					}

					// The order is lbVserverHlth, reqsPerSec, hitRatio, actSvrs, followed by the
					// seven extra values only when measureCount exceeds 4, giving 4 or 11 entries.
					ArrayList measureAL = new ArrayList();
					measureAL.add(new Double(lbVserverHlth));
					measureAL.add(new Double(reqsPerSec));
					measureAL.add(new Double(hitRatio));
					measureAL.add(new Double(actSvrs));
					if (measureCount > 4){
						measureAL.add(new Double(srvrEstRtDirect));
						measureAL.add(new Double(srvrEstRtIndirect));
						measureAL.add(new Double(srvrEstRtPctg));
						measureAL.add(new Double(srvrReqRate));
						measureAL.add(new Double(srvrRespRate));
						measureAL.add(new Double(srvrRxBytes));
						measureAL.add(new Double(srvrTxBytes));
					}
					addNewMeasure(key,measureAL);
				}
			}


		} catch (Exception e) {
			System.out.println("[CtxNsIsWebUrlTest] Exception occured while calling the computeMeasures method " + e);
			// An exception ends the loop for all remaining keys, while the rows and measures
			// already added remain.
			logToErrorFile("ERROR","CtxNsIsWebUrlTest", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}

}
