public class MsSqlUptimeTest_DD extends EgTest_DD {
	boolean uploadStatus = false;

	private MsSqlUptimeTest obj = null;

	public MsSqlUptimeTest_DD(String productDir) {
		super(productDir);
	}

	public void Rebooted_dd(String eg_platform_name, String browser_info,
			String host_ip_address, String entity, String startDate,
			String endDate, String totalTime, String JVMTime, String javaVersion,
			String mode, EgTest egTest) {
		try {
			// Throws ClassCastException, which is caught and logged, if egTest is not a
			// MsSqlUptimeTest.
			obj = (MsSqlUptimeTest) egTest;
			String ddline = obj.ddLine;
			// A line is added only when the last run detected a reboot with a positive outage.
			// Results are uploaded in every case.
			if (ddline != null && ddline.length() > 0)
				addLine(ddline);
		} catch (Exception e) {
			logToErrorFile("Error", " MsSqlUptimeTest_DD " + e.toString());
			e.printStackTrace();
		}
		try {
			uploadStatus = uploadResults(eg_platform_name, browser_info,
					entity, startDate, endDate, totalTime,
					JVMTime, javaVersion, mode);
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
	}
}
