import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Drilldown that adds the synchronization status of a destination having a
 * log gap, and uploads the drilldown results for each record of the test.
 */
public class OraDgLogGapTest_DD extends EgTest_DD {
	boolean uploadStatus = false;
	private OraDgLogGapTest obj = null;
	/**
	 * Class Constructor.
	 */
	public OraDgLogGapTest_DD(String s) {
		super(s);
	}


	public void Log_gap_status_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost, String msmtTime, String state, EgTest testObj) {
		try {
			obj = (OraDgLogGapTest) testObj;
			Hashtable ddLogGapHashInstance = obj.ddLogGapHash;
			int arrSize = 0;
			if (ddLogGapHashInstance != null) {
				arrSize = ddLogGapHashInstance.size();
			}
			// When there is no gap data, nothing is added, but the results are still uploaded
			// below.
			if (ddLogGapHashInstance != null && arrSize > 0) {
				// The info argument carries the record's destination name, sometimes with a
				// leading "+", which is removed before looking it up in the gap hash.
				String onewReportingName = new String(info);
				if (info.startsWith("+")) {
					onewReportingName = info.substring(1, info.length());
				}

				ArrayList dDLogGapArr = (ArrayList) ddLogGapHashInstance.get(onewReportingName);
				int logSize = 0;
				if (dDLogGapArr != null) {
					logSize = dDLogGapArr.size();
				}
				// Each entry is one drilldown line; currently each entry holds only the sync
				// status.
				for (int i = 0; i < logSize; i++) {
					String logInfo = (String) dDLogGapArr.get(i);
					addLine(logInfo);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The upload runs even if building the lines above failed, because that failure is only
		// printed.
		try {
			uploadStatus = uploadResults(methodName,measureName, reportingName, portNo, siteName, info, msmtHost,
					msmtTime, state);

			if (uploadStatus == true) {

				return;
			} else {

				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
	}
	
}
