/**
 * Uploads the uptime test's restart details: a non-empty ddLine from the ProUptimeTest passed in
 * is added as a detail line, then the results are uploaded whether or not a line was added.
 */
public class ProUptimeTest_DD extends EgTest_DD {
	boolean uploadStatus = false;
	private ProUptimeTest obj = null;

	public ProUptimeTest_DD(String testName) {
		super(testName);
	}

	public void Is_rebooted_dd(String methodName, String measureName, String targetHost,
			String reportingName, String portNo, String siteName, String info,
			String msmtHost, String msmtTime, String state,
			EgTest eObj) {
		try {
			// Any other test type throws here; the error is logged and the upload below still
			// runs.
			obj = (ProUptimeTest) eObj;
			String ddLine = obj.ddLine;
			if (ddLine != null && ddLine.length() > 0) {
				addLine(ddLine);
			}
		} catch (Exception ex) {
			logToErrorFile("Error", " ProUptimeTest_DD " + ex.toString());
			ex.printStackTrace();
		}
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo,
					siteName, info, msmtHost, msmtTime, state);
			if (uploadStatus) {
			} else {
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
	}
}
