/*
 * Builds the detailed-diagnosis line for one measure. It takes the name from info minus its first
 * character, looks up that name's raw status and message in the tables the HiVSPSMStTest instance
 * last filled, and uploads the result.
 */
import java.util.Hashtable;

public class HiVSPSMStTest_DD extends EgTest_DD
{
  boolean uploadStatus = false;
  private HiVSPSMStTest sensor = null;

	public HiVSPSMStTest_DD(String testName)
	{
		super(testName);
	}
	
	public void Shared_memory_status_dd(String methodName,String measureName, String targetHost,
		String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime,
		String state,EgTest test)
  {
		try 
    {
			sensor = (HiVSPSMStTest)test;
			String str=info.substring(1,info.length());
			Hashtable ddDeviceSts=sensor.ddDeviceSts;
			Hashtable ddMsgSts=sensor.ddDeviceMsg;
			// Returns without uploading when the test has not filled its tables; a missing entry
			// for this name still uploads, but with no line added.
			if(ddDeviceSts == null || ddMsgSts == null) return;
			
			String status = (String)ddDeviceSts.get(str);
			String codeStr = (String)ddMsgSts.get(str);
			if(status!= null && codeStr!= null && status.length()>0 && codeStr.length()>0)
				addLine(status+fieldSep+codeStr);

			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if (uploadStatus) return;
    } 
    catch (Exception e) {
  	logToErrorFile("[HiVSPSMStTest_DD].Battery_status_dd()","Exception while uploading "+e.toString());
  	}
  	return;
  }	
}
