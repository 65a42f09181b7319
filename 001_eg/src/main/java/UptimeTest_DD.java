public class UptimeTest_DD extends EgTest_DD {
	boolean uploadStatus =  false;
	
	private UptimeTest obj = null;

	public UptimeTest_DD(String testParams) {
		super(testParams);
	}

	/**
	 * Forwards the downtime line built by UptimeTest during the last reboot detection, if there is
	 * one.
	 */
	public void Rebooted_dd(String mid, String hostId, String hostIP, String hostParams, String mk__, String ck__, String sk__, String labels, String mv__, String time, EgTest testC) {

		try {
			obj = (UptimeTest)testC;

			// ddLine is empty until a reboot with positive downtime is seen and is cleared by
			// freeTest.
			String ddMsg = obj.ddLine;
			if ((ddMsg != null) && (ddMsg.length() > 0)) {
				addLine(ddMsg);
			}
			
		} catch (Exception e) {
			logToErrorFile("Error", " UptimeTest_DD "+e.toString());
			e.printStackTrace();
		}

		// Results are uploaded even when no line was added or the cast failed.
		try {
			uploadStatus = uploadResults(mid, hostId, hostParams, mk__, ck__, sk__, labels, mv__, time);
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
	}
}
