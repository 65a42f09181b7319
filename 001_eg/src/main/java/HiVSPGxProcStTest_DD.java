import java.util.Hashtable;

/**
 * Detailed diagnosis for HiVSPGxProcStTest, built from the status and message tables filled during
 * its last poll.
 */
public class HiVSPGxProcStTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
	private HiVSPGxProcStTest sensor = null;

	//Constructor
	public HiVSPGxProcStTest_DD(String pName){
		super(pName);
	}

	public void Processor_status_dd(String methodName,String measureName, String targetHost,
					  String reportingName,String portNo, String siteName, 
					  String info, String msmtHost, String msmtTime,
  					  String state, EgTest test)
	{
		try
		{
			sensor = (HiVSPGxProcStTest) test;
			// The first character of info is dropped so that the rest matches the processor
			// name used as a key.
			String instKey = info.substring(1, (info.length())); //to remove the leading sign from the instance

			String tmp_status = "";
			String tmp_msg = "";

			Hashtable ddDeviceSts = sensor.ddDeviceSts;
			Hashtable ddDeviceMsg = sensor.ddDeviceMsg;

			if (ddDeviceSts == null || ddDeviceMsg == null)
				return;

			tmp_status = (String)ddDeviceSts.get(instKey);
			tmp_msg = (String)ddDeviceMsg.get(instKey);

			// A detail line is added only when both the status and the message are present and
			// non-empty; results are uploaded either way.
			if (tmp_status != null && tmp_msg != null)
			{
			 	if (tmp_status.length() > 0 && tmp_msg.length() > 0)
				{
					String msgDetails = tmp_status + fieldSep + tmp_msg;
					addLine(msgDetails);
				}
			}

			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,
					siteName,info,msmtHost,msmtTime,state);
		}
		catch (Exception ex) {
		logToErrorFile("[HiVSPGxProcStTest_DD].Processor_status_dd()",
				"Exception while uploading " + ex.toString());
		}

	}

}
