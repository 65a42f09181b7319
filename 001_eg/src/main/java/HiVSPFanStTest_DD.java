import java.util.Hashtable;

/**
 * Adds the raw status and message line for one fan instance, then uploads.
 */
public class HiVSPFanStTest_DD extends EgTest_DD {

	boolean uploadStatus=false;
	private HiVSPFanStTest sensor =null;
	public HiVSPFanStTest_DD(String nodename) {
		super(nodename);
	}

	public void Fan_status_dd(String sampletime, String nodename, String tbsptname,
            									String mgname, String instancename, String display_str, String status,
            										String valuesstr, String alerttype, String msg, EgTest obj) {

		try{
			sensor = (HiVSPFanStTest)obj;
			// drop the leading marker character to get the lookup key
			String instName = status.substring(1, status.length());
			Hashtable HiVSP_ddDeviceSts = sensor.ddDeviceSts;
			Hashtable HiVSP_ddDeviceMsg = sensor.ddDeviceMsg;

			if((HiVSP_ddDeviceSts == null) || (HiVSP_ddDeviceMsg == null)){
				return;
			}

			String iStatus = (String)HiVSP_ddDeviceSts.get(instName);
			String iMsg = (String)HiVSP_ddDeviceMsg.get(instName);

			// Line added only if both values are non-empty; upload runs regardless.
			if((iStatus != null && iMsg != null) && (iStatus.length() > 0 && iMsg.length() > 0)){
				addLine(iStatus+fieldSep+iMsg);
			}

			uploadStatus = uploadResults(sampletime, nodename, mgname, instancename, display_str, status, valuesstr, alerttype, msg);
			if(!uploadStatus){
				return;
			}
		}catch(Exception e){
			logToErrorFile("[HiVSPFanStTest_DD].Fan_status_dd()", "Exception while uploading "+e.toString());
		}
	}

}
