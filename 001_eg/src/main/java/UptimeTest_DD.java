/**
 * Adds the reboot diagnosis line that UptimeTest built during its last computeMeasures, if that
 * line is non-empty, then uploads the results. The two steps sit in separate try blocks, so the
 * upload still runs when the cast or the line add throws.
 */
public class UptimeTest_DD extends EgTest_DD {
	boolean uploadStatus =  false;
	
	private UptimeTest obj = null;

	public UptimeTest_DD(String testName) {
		super(testName);
	}

	public void Rebooted_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest testC) {

		try {
			obj = (UptimeTest)testC;

			String ddMsg = obj.ddLine;
			if ((ddMsg != null) && (ddMsg.length() > 0)) {
				addLine(ddMsg);
			}
			
		} catch (Exception e) {
			logToErrorFile("Error", " UptimeTest_DD "+e.toString());
			e.printStackTrace();
		}

		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
	}
}
