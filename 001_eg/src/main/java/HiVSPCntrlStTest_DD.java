import java.util.Hashtable;

/**
 * Uploads the detailed diagnosis for one controller status measure from the values kept by
 * HiVSPCntrlStTest.
 */
public class HiVSPCntrlStTest_DD extends EgTest_DD
{

	boolean uploadStatus = false;
	private HiVSPCntrlStTest sensor = null;

	public HiVSPCntrlStTest_DD(String prodName)
	{
		super(prodName);
	}

	public void Controller_status_dd(String serverName, String agentName, String category, String dbName,String _Test_DD, String testName, String testTitle, String units, String testDesc, String groupName,EgTest objTest)
	{
		try
		{
			sensor = (HiVSPCntrlStTest) objTest;
			// Drops the first character of the title; the rest must equal the name used as the key
			// in HiVSPCntrlStTest.
			String key = testTitle.substring(1, testTitle.length());
			Hashtable deviceStatuses = sensor.ddDeviceSts;
			Hashtable deviceMessages = sensor.ddDeviceMsg;

			if (deviceStatuses == null || deviceMessages == null)
			{
				return;
			}
			String strStatus = (String) deviceStatuses.get(key);
			String strMessage = (String) deviceMessages.get(key);
			// The line is written only when both status and message are present and non-empty;
			// results are uploaded either way.
			if ((strStatus != null) && (strMessage != null) && (strStatus.length() > 0) && (strMessage.length() > 0))
			{
				addLine(strStatus + fieldSep + strMessage);
			}
			uploadStatus = uploadResults(serverName, agentName, dbName, _Test_DD,testName, testTitle, units, testDesc, groupName);
			if (uploadStatus)
			{
			}
		} catch (Exception e)
		{
			logToErrorFile("[HiVSPCntrlStTest_DD].Controller_status_dd()","Exception while uploading " + e.toString());
		}
	}
}
