/*
 * Reads the load-balancer monitor table for this reporting name, turns each monitor's 26-value
 * list into a row of display strings, and passes each row to addNewMeasure under the monitor's
 * key. computeMeasures drives the pass. It calls collectMetrics, then finds the inner table in the
 * inherited lbMonitorsHash by reportingName, then walks that table's keys. Text fields are cleaned
 * inline and numbers go through the two private helpers, so most missing, empty or negative values
 * come out as "-". Any exception ends the pass and sets the inherited configError flag.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsTMLBMonitors_cf extends CtxNsConfigTestBase{

	/**
	 * Hands the command-line arguments to the base constructor first, then switches on the
	 * config-info test flag before any measures are computed.
	 */
	public CtxNsTMLBMonitors_cf(String[] args){
		super(args);
		setMeasureCount(measureCount);
		setConfigInfoTestFlag(true);
	}

	/**
	 * One pass builds at most one row per monitor key; a Hashtable cannot hold duplicate keys, so
	 * a monitor is never reported twice in a pass.
	 */
	public void computeMeasures(Hashtable params){
		try{
			// Runs before the lookup below, so the lookup sees whatever state collectMetrics
			// leaves in lbMonitorsHash.
			collectMetrics();
			Hashtable lbMonitorHash = null;
			// The table has two levels. The outer table is keyed by reportingName, and the value
			// found there is itself a Hashtable from monitor name to an ArrayList of fields.
			if(lbMonitorsHash != null && lbMonitorsHash.containsKey(reportingName)){
				lbMonitorHash = (Hashtable)lbMonitorsHash.get(reportingName);
			}
			// A missing inner table and an empty one are handled the same way: the method logs and
			// returns without adding rows and without setting configError.
			if(lbMonitorHash == null || lbMonitorHash.size() == 0){
				System.out.println("["+entity+"] lbMonitorHash is null or lbMonitorHash Size is zero, So return!");
				return;
			}

			// Hashtable enumeration has no defined order, so rows reach addNewMeasure in hash
			// order, not sorted by name.
			Enumeration e = lbMonitorHash.keys();
			while(e.hasMoreElements()){
				String lbMonitorName = (String)e.nextElement();
				ArrayList lbMonitorInfoList = (ArrayList)lbMonitorHash.get(lbMonitorName);
				// A list with fewer than 26 entries is skipped without a log line. Entries past
				// index 25 are ignored.
				if(lbMonitorInfoList != null && lbMonitorInfoList.size() >= 26){

					// Each cast fixes the expected type at that index. A value of another type
					// throws ClassCastException, which the outer catch turns into configError and
					// which stops the loop for the remaining monitors.
					String lbmonMonInfoDB            = (String)lbMonitorInfoList.get(0);
					String lbmonMonitorNameDB        = (String)lbMonitorInfoList.get(1);
					Integer lbmonbindMonitPriorityDB = (Integer)lbMonitorInfoList.get(2);
					String lbmonIPAddressDB          = (String)lbMonitorInfoList.get(3);
					Integer lbmonPortDB              = (Integer)lbMonitorInfoList.get(4);
					Integer lbmonTransportDB         = (Integer)lbMonitorInfoList.get(5);
					Integer lbmonstateDB             = (Integer)lbMonitorInfoList.get(6);
					Long probesLBMonitorDB     	     = (Long)lbMonitorInfoList.get(7);
					String lbmonSuccessLBMonitorDB   = (String)lbMonitorInfoList.get(8);
					Integer lbmonFailedProbesDB      = (Integer)lbMonitorInfoList.get(9);
					Long lbmonRespTimeoutDB          = (Long)lbMonitorInfoList.get(10);
					Integer lbmonCurStateDB          = (Integer)lbMonitorInfoList.get(11);
					Integer lbmonMonitorDownTimeDB   = (Integer)lbMonitorInfoList.get(12);
					Long lbmonResponseTimeDB         = (Long)lbMonitorInfoList.get(13);
					Integer lbmonIntervalDB          = (Integer)lbMonitorInfoList.get(14);
					String lbmonDestIPDB             = (String)lbMonitorInfoList.get(15);
					Integer lbmonDestPortDB          = (Integer)lbMonitorInfoList.get(16);
					Integer lbmonRespTimeoutThreshDB = (Integer)lbMonitorInfoList.get(17);
					String lbmonDownTimeDB           = (String)lbMonitorInfoList.get(18);
					String lbmonLastMonitResultDB    = (String)lbMonitorInfoList.get(19);
					Long lbmonFailedMonitCountDB     = (Long)lbMonitorInfoList.get(20);
					String lbmonNoMonitThresholdDB   = (String)lbMonitorInfoList.get(21);
					String lbmonLrntRouteAdvDB       = (String)lbMonitorInfoList.get(22);
					String lbmonMonitordDownDB       = (String)lbMonitorInfoList.get(23);
					String lbmonIpprotocolDB         = (String)lbMonitorInfoList.get(24);
					String lbmonDistrictIpListDB     = (String)lbMonitorInfoList.get(25);

					//Data Correction
					String lbmonMonInfo            = (lbmonMonInfoDB != null && lbmonMonInfoDB.length() > 0) ? lbmonMonInfoDB : "-";
					// String rule: a null or zero-length value becomes "-". For example, "" gives
					// "-" and "http" stays "http".
					String lbmonMonitorName        = (lbmonMonitorNameDB != null && lbmonMonitorNameDB.length() > 0) ? lbmonMonitorNameDB : "-";
					// Integer and Long fields go through the helpers, which map null and negatives
					// to "-". For example, 3 gives "3", 0 gives "0" and -1 gives "-".
					String lbmonbindMonitPriority  = getIntegerAsString(lbmonbindMonitPriorityDB);
					String lbmonIPAddress          = (lbmonIPAddressDB != null && lbmonIPAddressDB.length() > 0) ? lbmonIPAddressDB : "-";
					String lbPort                  = getIntegerAsString(lbmonPortDB);
					String lbmonTransport          = getIntegerAsString(lbmonTransportDB);
					String lbmonState              = getIntegerAsString(lbmonstateDB);
					String lbMonitorProbes         = getLongAsString(probesLBMonitorDB);
					String lbmonSuccessLBMonitor   = (lbmonSuccessLBMonitorDB != null && lbmonSuccessLBMonitorDB.length() > 0) ? lbmonSuccessLBMonitorDB : "-";
					String lbmonFailedProbes       = getIntegerAsString(lbmonFailedProbesDB);
					String lbmonRespTimeout        = getLongAsString(lbmonRespTimeoutDB);
					String lbmonCurState           = getIntegerAsString(lbmonCurStateDB);
					String lbmonMonitorDownTime    = getIntegerAsString(lbmonMonitorDownTimeDB);
					String lbmonResponseTime       = getLongAsString(lbmonResponseTimeDB);
					String lbmonInterval           = getIntegerAsString(lbmonIntervalDB);
					String lbmonDestIP             = (lbmonDestIPDB != null && lbmonDestIPDB.length() > 0) ? lbmonDestIPDB : "-";
					String lbmonDestPort           = getIntegerAsString(lbmonDestPortDB);
					String lbmonRespTimeoutThresh  = getIntegerAsString(lbmonRespTimeoutThreshDB);
					String lbmonLastMonitResult    = (lbmonLastMonitResultDB != null && lbmonLastMonitResultDB.length() > 0) ? lbmonLastMonitResultDB : "-";
					String lbmonFailedMonitCount   = getLongAsString(lbmonFailedMonitCountDB);
					String lbmonNoMonitThreshold   = (lbmonNoMonitThresholdDB != null && lbmonNoMonitThresholdDB.length() > 0) ? lbmonNoMonitThresholdDB : "-";
					String lbmonLrntRouteAdv       = (lbmonLrntRouteAdvDB != null && lbmonLrntRouteAdvDB.length() > 0) ? lbmonLrntRouteAdvDB : "-";
					String lbmonMonitordDown       = (lbmonMonitordDownDB != null && lbmonMonitordDownDB.length() > 0) ? lbmonMonitordDownDB : "-";
					String lbmonIpprotocol         = (lbmonIpprotocolDB != null && lbmonIpprotocolDB.length() > 0) ? lbmonIpprotocolDB : "-";
					String lbmonDistrictIpList     = (lbmonDistrictIpListDB != null && lbmonDistrictIpListDB.length() > 0) ? lbmonDistrictIpListDB : "-";

					//Adding to ArrayList interms Row
					ArrayList ipAddValList = new ArrayList();
					// The row keeps the same 0..25 position order as the source list, so column
					// positions stay aligned with the input indexes.
					ipAddValList.add(lbmonMonInfo);
					ipAddValList.add(lbmonMonitorName);
					ipAddValList.add(lbmonbindMonitPriority);
					ipAddValList.add(lbmonIPAddress);
					ipAddValList.add(lbPort);
					ipAddValList.add(lbmonTransport);
					ipAddValList.add(lbmonState);
					ipAddValList.add(lbMonitorProbes);
					ipAddValList.add(lbmonSuccessLBMonitor);
					ipAddValList.add(lbmonFailedProbes);
					ipAddValList.add(lbmonRespTimeout);
					ipAddValList.add(lbmonCurState);
					ipAddValList.add(lbmonMonitorDownTime);
					ipAddValList.add(lbmonResponseTime);
					ipAddValList.add(lbmonInterval);
					ipAddValList.add(lbmonDestIP);
					ipAddValList.add(lbmonDestPort);
					ipAddValList.add(lbmonRespTimeoutThresh);
					ipAddValList.add(lbmonDownTimeDB);
					ipAddValList.add(lbmonLastMonitResult);
					ipAddValList.add(lbmonFailedMonitCount);
					ipAddValList.add(lbmonNoMonitThreshold);
					ipAddValList.add(lbmonLrntRouteAdv);
					ipAddValList.add(lbmonMonitordDown);
					ipAddValList.add(lbmonIpprotocol);
					ipAddValList.add(lbmonDistrictIpList);

					// The monitor's table key, not the cleaned name field at index 1, labels the
					// row.
					addNewMeasure(lbMonitorName,ipAddValList);
				}
			}
		}catch(Exception exception){
			// The exception is only logged and flagged. Rows added before the failure stay added,
			// and no further keys are processed.
			System.out.println("["+entity+"] Exception occur at computeMeasures() method runnning time "+exception);
			configError = true;
		}
	}

	/**
	 * Null is replaced by -5 so that it fails the >= 0 test like any negative value. For example,
	 * null gives "-", 42 gives "42" and -7 gives "-".
	 */
	private String getLongAsString(Long longObj){
		long longValue = -5;
		String returnValue = "-";
		try{
			longValue = (longObj != null) ? longObj.longValue() : -5;
			if(longValue >=0) returnValue = longValue+"";
		}catch(Exception exception){
			System.out.println("["+entity+"] Exception occur will running getLongAsString() method. \n"+exception);
		}
		return returnValue;
	}

	/**
	 * Widens the int into a long before the same >= 0 test as getLongAsString. For example,
	 * Integer 8 gives "8" and Integer -1 gives "-".
	 */
	private String getIntegerAsString(Integer integerObj){
		long intValue = -5;
		String returnValue = "-";
		try{
			intValue = (integerObj != null) ? integerObj.intValue() : -5;
			if(intValue >=0) returnValue = intValue+"";
		}catch(Exception exception){
			System.out.println("["+entity+"] Exception occur will running getIntegerAsString() method. \n"+exception);
		}
		return returnValue;
	}
	/**
	 * Builds the test object from the command-line arguments and runs a single computeMeasures
	 * pass.
	 */
	public static void main(String []args){
		CtxNsTMLBMonitors_cf testObj = new CtxNsTMLBMonitors_cf(args);
		Hashtable measureHash = new Hashtable();
		testObj.computeMeasures(measureHash);
	}
}
