/**
 * Adds the restart detail from a MsSqlUptimeTest to the diagnosis output, then uploads results.
 * Rebooted_dd casts the given test, adds its ddLine through addLine only when that line is
 * non-empty, and then calls uploadResults. Each step has its own catch, so a failure in the first
 * does not stop the upload.
 */
public class MsSqlUptimeTest_DD extends EgTest_DD {
	boolean uploadStatus = false;

	private MsSqlUptimeTest obj = null;

	public MsSqlUptimeTest_DD(String testName) {
		super(testName);
	}

	public void Rebooted_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost, String msmtTime,
			String state, EgTest egTest) {
		try {
			obj = (MsSqlUptimeTest) egTest;
			String ddline = obj.ddLine;
			if (ddline != null && ddline.length() > 0)
				addLine(ddline);
		} catch (Exception e) {
			logToErrorFile("Error", " MsSqlUptimeTest_DD " + e.toString());
			e.printStackTrace();
		}
		try {
			uploadStatus = uploadResults(methodName, measureName,
					reportingName, portNo, siteName, info,
					msmtHost, msmtTime, state);
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
	}
}
