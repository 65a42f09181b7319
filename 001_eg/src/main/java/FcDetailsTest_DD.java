import java.util.Hashtable;

public class FcDetailsTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
	private FcDetailsTest sensor = null;

	public FcDetailsTest_DD(String coll_directory)
	{
		super(coll_directory);
	}

	public void OperStatus_dd(String source, String measure, String unit, String param1, String param2, String param3, String key,String filteredString,String argsString,String num, EgTest sensor_object)
	{
		try
		{
			String operStatus = "";
			String operMsg = "";
			sensor = (FcDetailsTest) sensor_object;

			// Drops the key's first character to get the name the test stored its details under.
			String obj_name = key.substring(1,key.length());

			Hashtable prev_ddOperStatus = sensor.ddOperStatus;
			Hashtable prev_ddOperMsg = sensor.ddOperMsg;
		
			if((prev_ddOperStatus == null) || (prev_ddOperMsg == null)) 
				return;		

			operStatus = (String) prev_ddOperStatus.get(obj_name);
			operMsg = (String) prev_ddOperMsg.get(obj_name);

			// A row is written only when both status and message exist, but upload runs either
			// way.
			if(operStatus != null && operStatus.length() > 0 && operMsg != null && operMsg.length() > 0)	
				addLine(operStatus +fieldSep +operMsg);
			
			uploadStatus = uploadResults(source, measure, param1, param2, param3, key, filteredString, argsString, num);
			if(uploadStatus) {}
		}
		catch (Exception e)
		{
			logToErrorFile("[FcDetailsTest_DD].OperStatus_dd()","Exception while uploading "+e.toString());
		}
	}
}
