/*
 * Uploads the logical-drive detail gathered by IbmDsArrayStsTest. Array_status_dd takes the array
 * key from info, adds each stored drive string of that array as a line, then uploads the lines
 * with the measurement's details.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class IbmDsArrayStsTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
	private IbmDsArrayStsTest sensor = null;

	public IbmDsArrayStsTest_DD(String testName)
	{
		super(testName);
	}

	public void Array_status_dd(String methodName, String measureName, String targetHost,String reportingName,
	String portNo, String siteName ,String info,String msmtHost,String msmtTime,String state,EgTest sensor)
	{
		try
		{
			// The sensor passed in must be an IbmDsArrayStsTest; any other type fails the cast and
			// ends in the catch below.
			this.sensor  = (IbmDsArrayStsTest)sensor;
			// Drops the first character of info to get the array key used in ddLogDrive.
			String lunName = info.substring(1, info.length());

			Hashtable ldevTable = this.sensor.ddLogDrive;
			if(ldevTable == null)
			{
				return;
			}

			ArrayList ldeviList =(ArrayList)ldevTable.get(lunName);
			for (int i = 0; i < ldeviList.size(); i++) {

				String ldevi =(String)ldeviList.get(i);
				// Null entries are skipped, and non-null entries are added in their stored order.
				if(ldevi != null)
					addLine(ldevi);

			}
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if(!uploadStatus)
			 {
			   return;
			 }
		}
		catch(Exception e)
		{
			logToErrorFile("[IbmDsArrayStsTest_DD].Array_status_dd()","Exception while uploading "+e.toString());
		}

	}
}
