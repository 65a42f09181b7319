/*
 * Builds the detailed diagnosis for one device from the status and message tables filled by
 * UspBattStatusTest.computeMeasures. It adds the status and message joined by fieldSep, then
 * uploads the results. If either table is null, it returns without uploading. If the device has no
 * entry or an empty one, no line is added, but the upload still runs.
 */
import java.util.Hashtable;

public class UspBattStatusTest_DD extends EgTest_DD {
	boolean uploadStatus =  false;
	
	private UspBattStatusTest obj = null;

	public UspBattStatusTest_DD(String testName) {
		super(testName);
	}

	public void Battery_status_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest testC) {

		try {
			obj = (UspBattStatusTest)testC;
			//compose the devicename (sk) and retrieve the corr status and message
			String devName = info.substring(1, info.length());
			Hashtable ddDeviceSts = obj.ddDeviceSts;
			Hashtable ddDeviceMsg = obj.ddDeviceMsg;
			if ((ddDeviceSts == null) || (ddDeviceMsg == null))
				return;
			String retVal = ddDeviceSts.containsKey(devName)? (String)ddDeviceSts.get(devName) : null;
			String msgVal = ddDeviceMsg.containsKey(devName)? (String)ddDeviceMsg.get(devName) : null;
			//construct the dd output
			if ((retVal != null) && (msgVal != null) && (retVal.length() > 0) && (msgVal.length() > 0)) {
				String ddStr = retVal+fieldSep+msgVal;
				addLine(ddStr);
			}

			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		} catch (Exception e) {
			logToErrorFile("[UspBattStatusTest_DD].Battery_status_dd()","Exception while uploading "+e.toString());
		}
	}
}
