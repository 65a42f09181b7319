/*
 * Adds the detail line for one measurement of HiVSPDriveStTest. It casts the passed test object to
 * that type and reads the raw status and text that its last computeMeasures stored under this
 * instance name, then uploads the result.
 */
import java.util.Hashtable;

public class HiVSPDriveStTest_DD extends EgTest_DD {

	boolean uploadStatus=false;
	private HiVSPDriveStTest sensor =null;
	public HiVSPDriveStTest_DD(String testName) {
		super(testName);
	}

	public void Drive_status_dd(String methodName, String measureName, String targetHost,
            									String reportingName, String portNo, String siteName, String info,
            										String msmtHost, String msmtTime, String state, EgTest obj) {

		try{
			sensor = (HiVSPDriveStTest)obj;
			// drop the leading marker character to get the lookup key
			String instName = info.substring(1, info.length());
			Hashtable HiVSP_ddDeviceSts = sensor.ddDeviceSts;
			Hashtable HiVSP_ddDeviceMsg = sensor.ddDeviceMsg;

			if((HiVSP_ddDeviceSts == null) || (HiVSP_ddDeviceMsg == null)){
				return;
			}

			// The lookup only succeeds when the instance name equals a display name used as a key
			// in computeMeasures. An unknown name gives nulls, so no line is added, but the upload
			// below still runs.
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
			logToErrorFile("[HiVSPDriveStTest_DD].Drive_status_dd()", "Exception while uploading "+e.toString());
		}
	}

}
