import java.util.Hashtable;

public class UspBattStatusTest_DD extends EgTest_DD {
	boolean uploadStatus =  false;
	
	private UspBattStatusTest obj = null;

	public UspBattStatusTest_DD(String testParams) {
		super(testParams);
	}

	public void Battery_status_dd(String mid, String hostId, String hostIP, String hostParams, String mk__, String ck__, String sk__, String labels, String mv__, String time, EgTest testC) {

		try {
			obj = (UspBattStatusTest)testC;
			//compose the devicename (sk) and retrieve the corr status and message
			String devName = sk__.substring(1, sk__.length());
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

			// The upload happens even when no line was added, but is skipped on the early return.
			uploadStatus = uploadResults(mid, hostId, hostParams, mk__, ck__, sk__, labels, mv__, time);
		} catch (Exception e) {
			logToErrorFile("[UspBattStatusTest_DD].Battery_status_dd()","Exception while uploading "+e.toString());
		}
	}
}
