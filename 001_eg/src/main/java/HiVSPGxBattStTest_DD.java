import java.util.Hashtable;

/**
 * Adds the raw status and message line for one battery instance, then uploads.
 */
public class HiVSPGxBattStTest_DD extends EgTest_DD {

	boolean uploadStatus=false;
	private HiVSPGxBattStTest sensor =null;
	public HiVSPGxBattStTest_DD(String nodename) {
		super(nodename);
	}

	public void Battery_status_dd(String sampletime, String nodename, String tbsptname,
            									String mgname, String instancename, String display_str, String status,
            										String valuesstr, String alerttype, String msg, EgTest obj) {

		try{
			sensor = (HiVSPGxBattStTest)obj;
			// drop the leading marker character to get the lookup key
			String instName = status.substring(1, status.length());
			Hashtable HiVSP_ddDeviceSts = sensor.ddDeviceSts;
			Hashtable HiVSP_ddDeviceMsg = sensor.ddDeviceMsg;

			if((HiVSP_ddDeviceSts == null) || (HiVSP_ddDeviceMsg == null)){
				return;
			}

			String iStatus = (String)HiVSP_ddDeviceSts.get(instName);
			String iMsg = (String)HiVSP_ddDeviceMsg.get(instName);

			// Both values must be non-empty for the line; upload happens either way.
			if((iStatus != null && iMsg != null) && (iStatus.length() > 0 && iMsg.length() > 0)){
				addLine(iStatus+fieldSep+iMsg);
			}

			uploadStatus = uploadResults(sampletime, nodename, mgname, instancename, display_str, status, valuesstr, alerttype, msg);
			if(!uploadStatus){
				return;
			}
		}catch(Exception e){
			logToErrorFile("[HiVSPGxBattStTest_DD].Battery_status_dd()", "Exception while uploading "+e.toString());
		}
	}

}
