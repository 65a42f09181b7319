/*
 * Adds the detail line for one measurement of HiVSPGxBattStTest. It casts the test object, takes
 * the raw status and ini text that its last computeMeasures stored under this instance name, and
 * uploads the result.
 */
import java.util.Hashtable;

public class HiVSPGxBattStTest_DD extends EgTest_DD {

	boolean uploadStatus=false;
	private HiVSPGxBattStTest sensor =null;
	public HiVSPGxBattStTest_DD(String testName) {
		super(testName);
	}

	public void Battery_status_dd(String methodName, String measureName, String targetHost,
            									String reportingName, String portNo, String siteName, String info,
            										String msmtHost, String msmtTime, String state, EgTest obj) {

		try{
			sensor = (HiVSPGxBattStTest)obj;
			// drop the leading marker character to get the lookup key
			String instName = info.substring(1, info.length());
			Hashtable HiVSP_ddDeviceSts = sensor.ddDeviceSts;
			Hashtable HiVSP_ddDeviceMsg = sensor.ddDeviceMsg;

			if((HiVSP_ddDeviceSts == null) || (HiVSP_ddDeviceMsg == null)){
				return;
			}

			// These keys are the display names used by computeMeasures, so a name that is not
			// there yields nulls. The line is then skipped, but the upload still runs.
			String iStatus = (String)HiVSP_ddDeviceSts.get(instName);
			String iMsg = (String)HiVSP_ddDeviceMsg.get(instName);

			if((iStatus != null && iMsg != null) && (iStatus.length() > 0 && iMsg.length() > 0)){
				addLine(iStatus+fieldSep+iMsg);
			}

			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(!uploadStatus){
				return;
			}
		}catch(Exception e){
			logToErrorFile("[HiVSPGxBattStTest_DD].Battery_status_dd()", "Exception while uploading "+e.toString());
		}
	}

}
