/*
 * Adds the detail line for one measurement of HiVSPFanStTest. It casts the test object, reads the
 * raw status and ini text stored under the instance name by that test's last computeMeasures, and
 * uploads.
 */
import java.util.Hashtable;

public class HiVSPFanStTest_DD extends EgTest_DD {

	boolean uploadStatus=false;
	private HiVSPFanStTest sensor =null;
	public HiVSPFanStTest_DD(String testName) {
		super(testName);
	}

	public void Fan_status_dd(String methodName, String measureName, String targetHost,
            									String reportingName, String portNo, String siteName, String info,
            										String msmtHost, String msmtTime, String state, EgTest obj) {

		try{
			sensor = (HiVSPFanStTest)obj;
			// drop the leading marker character to get the lookup key
			String instName = info.substring(1, info.length());
			Hashtable HiVSP_ddDeviceSts = sensor.ddDeviceSts;
			Hashtable HiVSP_ddDeviceMsg = sensor.ddDeviceMsg;

			if((HiVSP_ddDeviceSts == null) || (HiVSP_ddDeviceMsg == null)){
				return;
			}

			// Both lookups succeed only when the instance name matches a display name from
			// computeMeasures. Otherwise no line is added, though uploadResults is still called.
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
			logToErrorFile("[HiVSPFanStTest_DD].Fan_status_dd()", "Exception while uploading "+e.toString());
		}
	}

}
