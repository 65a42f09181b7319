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


	public void Log_gap_status_dd(String entity, String targetHost, String reportingName, String portNo, String sid,
			String username, String password, String info, String className, String testName, EgTest testObj) {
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
				// The password argument carries the record's destination name, sometimes with a
				// leading "+", which is removed before looking it up in the gap hash.
				String onewReportingName = new String(password);
				if (password.startsWith("+")) {
					onewReportingName = password.substring(1, password.length());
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
			uploadStatus = uploadResults(entity,targetHost, portNo, sid, username, password, info,
					className, testName);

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
