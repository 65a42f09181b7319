/*
 * Uploads detailed diagnosis for the OperStatus measure of FcDetailsTest. It uses the sensor
 * object from the last poll, drops the first character of info to get the descriptor, and looks up
 * the status code and message stored for that descriptor. The pair is added as one line joined by
 * fieldSep, and uploadResults is then called.
 */
import java.util.Hashtable;

public class FcDetailsTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
	private FcDetailsTest sensor = null;

	public FcDetailsTest_DD(String testName)
	{
		super(testName);
	}

	public void OperStatus_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info,String msmtHost,String msmtTime,String state, EgTest sensor_object)
	{
		try
		{
			String operStatus = "";
			String operMsg = "";
			sensor = (FcDetailsTest) sensor_object;

			// The descriptor follows one leading character of info, and that key must match the
			// one used in ddOperStatus.
			String obj_name = info.substring(1,info.length());

			Hashtable prev_ddOperStatus = sensor.ddOperStatus;
			Hashtable prev_ddOperMsg = sensor.ddOperMsg;
		
			if((prev_ddOperStatus == null) || (prev_ddOperMsg == null)) 
				return;		

			operStatus = (String) prev_ddOperStatus.get(obj_name);
			operMsg = (String) prev_ddOperMsg.get(obj_name);

			// When either value is missing or empty, no line is added, but the upload below still
			// runs.
			if(operStatus != null && operStatus.length() > 0 && operMsg != null && operMsg.length() > 0)	
				addLine(operStatus +fieldSep +operMsg);
			
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus) {}
		}
		catch (Exception e)
		{
			logToErrorFile("[FcDetailsTest_DD].OperStatus_dd()","Exception while uploading "+e.toString());
		}
	}
}
