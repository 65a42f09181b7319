/**
 * NetScaler system downtime
 */
public class CtxNsUptimeTest_DD extends EgTest_DD {

	boolean uploadStatus = false;

	private CtxNsUptimeTest obj = null;

	public CtxNsUptimeTest_DD(String s) {
		super(s);
	}

	/**
	 * Passes the ddLine from the uptime test's latest reboot detection to addLine, skipping it
	 * when it is null or empty, and then uploads the results; a failure in either step is logged
	 * and does not stop the other.
	 */
	public void Rebooted_dd(String methodName, String measureName, String targetHost,
			String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime,
			String state, EgTest test) {
		try {
			obj = (CtxNsUptimeTest) test;
			String ddLine = obj.ddLine;
			
			if (ddLine != null && ddLine.length() > 0) {
				addLine(ddLine);
			}
		} catch (Exception e) {
			logToErrorFile("Error",
					" CtxNsUptimeTest_DD " + e.toString());
			e.printStackTrace();
		}

		try {
			// The upload outcome is kept in uploadStatus; both outcomes return the same way.
			uploadStatus = uploadResults(methodName, measureName, reportingName,
					portNo, siteName, info, msmtHost, msmtTime,
					state);
			if (uploadStatus)
				return;
			else
				return;
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading"
					);
		}
	}
}
