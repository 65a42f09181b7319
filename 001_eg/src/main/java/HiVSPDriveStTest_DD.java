import java.util.Hashtable;

/**
 * Adds a detail line with raw status and message for one drive instance, then uploads the result.
 */
public class HiVSPDriveStTest_DD extends EgTest_DD {

	boolean uploadStatus=false;
	private HiVSPDriveStTest sensor =null;
	public HiVSPDriveStTest_DD(String nodename) {
		super(nodename);
	}

	public void Drive_status_dd(String sampletime, String nodename, String tbsptname,
            									String mgname, String instancename, String display_str, String status,
            										String valuesstr, String alerttype, String msg, EgTest obj) {

		try{
			sensor = (HiVSPDriveStTest)obj;
			// drop the leading marker character to get the lookup key
			String instName = status.substring(1, status.length());
			Hashtable HiVSP_ddDeviceSts = sensor.ddDeviceSts;
			Hashtable HiVSP_ddDeviceMsg = sensor.ddDeviceMsg;

			if((HiVSP_ddDeviceSts == null) || (HiVSP_ddDeviceMsg == null)){
				return;
			}

			String iStatus = (String)HiVSP_ddDeviceSts.get(instName);
			String iMsg = (String)HiVSP_ddDeviceMsg.get(instName);

			// The detail line is added only when both status and message are non-empty; the upload
			// happens either way.
			if((iStatus != null && iMsg != null) && (iStatus.length() > 0 && iMsg.length() > 0)){
				addLine(iStatus+fieldSep+iMsg);
			}

			uploadStatus = uploadResults(sampletime, nodename, mgname, instancename, display_str, status, valuesstr, alerttype, msg);
			if(!uploadStatus){
				return;
			}
		}catch(Exception e){
			logToErrorFile("[HiVSPDriveStTest_DD].Drive_status_dd()", "Exception while uploading "+e.toString());
		}
	}

}
