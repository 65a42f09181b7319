/*
 * Supplies one status line per row by reading the word that AsaCfwHwTest stored in its dd table,
 * then uploads it.
 */
import java.util.Hashtable;

public class AsaCfwHwTest_DD extends EgTest_DD
{
	boolean uploadStatus 				= false;
	private AsaCfwHwTest sensor			= null;

        public AsaCfwHwTest_DD(String testName)
        {
                super(testName);
                System.out.println("[AsaCfwHwTest_DD] ===> Constructor");
        }

	public void Status_dd(String methodName, String measureName, String targetHost, String reportingName,String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest egTest)
	{
		String realInfo				= "";
		String value				= "";

		try
		{
			sensor 				= (AsaCfwHwTest)egTest;
			// The first character is dropped whatever it is, so "+PrimaryUnit" looks up
			// "PrimaryUnit". An empty portNo throws here, is logged, and nothing is uploaded.
			realInfo			= portNo.substring(1,portNo.length());
			Hashtable dd 			= sensor.dd;

			if(dd == null)
				return;

			value				= (String)dd.get(realInfo);

			System.out.println("[CfwHardwareTest_DD].Ldev_status_dd() addLine value ==> "+value);
			if(value != null)
				addLine(value);

			// The upload runs even when no word was found and no line was added.
			uploadStatus		= uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus == true)
			{
				return;
			}
			else
				return;
		}
		catch(Exception ex)
		{
			logToErrorFile("[LtmVServerTest_DD].OperStatus_dd()", "Exception while uploading " + ex.toString());
			return;
		}
	}
}
