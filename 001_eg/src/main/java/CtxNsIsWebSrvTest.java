/*
 * Turns the per-server rows that serversHash holds for reportingName after collectMetrics runs
 * into one measure list per server. It also stores a three-string drill-down row per server in
 * ddHash, which CtxNsIsWebSrvTest_DD reads later. Each row needs at least 13 elements. Its Double
 * counters are unboxed, defaulted and rescaled, then passed with the row's key to addNewMeasure.
 * ddHash keeps growing across calls until freeTest swaps in an empty table.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsIsWebSrvTest extends CtxNsIsWebTestBase {


	/**
	 * Maps each server key to [key, vserverBwidth, netScalrHost]. The drill-down class reads
	 * positions 0 to 2, so this order must stay as it is.
	 */
	public Hashtable<String,ArrayList> ddHash = new Hashtable<String,ArrayList>();
	/**
	 * Replaces the table rather than clearing it, so any code still holding the old table keeps
	 * its contents.
	 */
	public void freeTest() {
		ddHash = new Hashtable<String,ArrayList>();
	}


	public CtxNsIsWebSrvTest(String parms[]) {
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
			// If the table is missing or has no entry for reportingName, vsrvrHash stays null and
			// the method returns before anything reaches ddHash.
			if (serversHash != null) {
				if (serversHash.containsKey(reportingName)) {
					vsrvrHash = (Hashtable)serversHash.get(reportingName);
				}
			}

			if (vsrvrHash == null || vsrvrHash.size() == 0) {
				return;
			}


			boolean isNewNsVersion = false;

			// With no version entry the flag stays false, so the six extra counters are marked
			// -5.0 further down.
			if (netScalerVersionHash.containsKey(reportingName)) {
				isNewNsVersion = ((Boolean)netScalerVersionHash.get(reportingName)).booleanValue();
			}


			Enumeration enm = vsrvrHash.keys();
			while (enm.hasMoreElements()) {
				String key = (String)enm.nextElement();
				ArrayList vSrvrAL =  (ArrayList)vsrvrHash.get(key); //get list of values
				// Rows with fewer than 13 elements are skipped without logging, and index 0 is
				// never read.
				if (vSrvrAL != null && vSrvrAL.size() >= 13) {
					//parse out the values in the data
					Double lbVserverHealthDbl 			= (Double)vSrvrAL.get(1);
					Double reqsPerSecDbl 				= (Double)vSrvrAL.get(2);
					Double hitRatioDbl 					= (Double)vSrvrAL.get(3);
					Double actSvrsDbl 					= (Double)vSrvrAL.get(4);
					Double srvrEstRtDirectDbl			= (Double)vSrvrAL.get(7);
					Double srvrEstRtIndirectDbl 		= (Double)vSrvrAL.get(8);
					Double srvrReqRateDbl 			    = (Double)vSrvrAL.get(9);
					Double srvrRespRateDbl 				= (Double)vSrvrAL.get(10);
					Double srvrRxBytesDbl   			= (Double)vSrvrAL.get(11);
					Double srvrTxBytesDbl   			= (Double)vSrvrAL.get(12);



					String vserverBwidth  = (String)vSrvrAL.get(5);
					String netScalrHost = (String)vSrvrAL.get(6);

					ArrayList ddAL = new ArrayList();
					ddAL.add(key);
					ddAL.add(vserverBwidth);
					ddAL.add(netScalrHost);
					// The drill-down row is stored before the counters are processed, so it stays
					// even if a later step throws.
					ddHash.put(key, ddAL);

					// A null counter becomes -5.0, and the positive-only scaling below leaves that
					// value unchanged.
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

					if (actSvrs > 0) {
						actSvrs = getParseDoubleValue((actSvrs/1024),2);
					}

					// reqsPerSec and hitRatio are divided by 1000 only when positive, so 2500
					// becomes 2.5, while 0 and -5.0 pass through unchanged.
					if (reqsPerSec > 0) {
						reqsPerSec = reqsPerSec/1000;
					}

					if (hitRatio > 0) {
						hitRatio = hitRatio/1000;
					}

					// A raw -1 counts as zero, so a -1 indirect count adds nothing to
					// combinedTotal.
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


					// With direct 30 and indirect 10, combinedTotal is 40 and the share is 75;
					// with indirect -1 (now 0) the share is 100. If direct is not positive the
					// share stays -5.0. The same guard keeps combinedTotal above zero for the
					// division.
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
						// This runs after the share is derived, so srvrEstRtPctg keeps its
						// computed value even for older versions.
						srvrEstRtDirect = -5.0;
						srvrEstRtIndirect = -5.0;
						srvrReqRate = -5.0;
						srvrRespRate= -5.0;
						srvrRxBytes = -5.0;
						srvrTxBytes = -5.0;
					}

					// The order is lbVserverHlth, actSvrs, reqsPerSec, hitRatio, followed by the
					// seven extra values only when measureCount exceeds 4, so the list has 4 or 11
					// entries.
					ArrayList measureAL = new ArrayList();
					measureAL.add(new Double(lbVserverHlth));
					measureAL.add(new Double(actSvrs));
					measureAL.add(new Double(reqsPerSec));
					measureAL.add(new Double(hitRatio));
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
			System.out.println("[CtxNsIsWebSrvTest] Exception occured while calling the computeMeasures method " + e);
			// Any exception ends the loop, so keys not yet reached get no measure or drill-down
			// row in this run, while rows already added remain.
			logToErrorFile("ERROR","CtxNsIsWebSrvTest", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}

}
