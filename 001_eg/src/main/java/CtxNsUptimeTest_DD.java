/**
 * NetScaler system downtime
 */
public class CtxNsUptimeTest_DD extends EgTest_DD {

	boolean uploadStatus = false;

	private CtxNsUptimeTest obj = null;

	public CtxNsUptimeTest_DD(String s) {
		super(s);
	}

	public void Rebooted_dd(String testname, String targetname, String testid,
			String scheduleid, String profileid, String testtype,
			String resultid, String profileinstanceid, String statid,
			String testinfo, EgTest test) {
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
			uploadStatus = uploadResults(testname, targetname, scheduleid,
					profileid, testtype, resultid, profileinstanceid, statid,
					testinfo);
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
