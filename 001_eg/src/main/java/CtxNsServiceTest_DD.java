import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Detailed diagnosis for CtxNsServiceTest: writes one line of unit, installed-by and comment for
 * the reported service.
 */
public class CtxNsServiceTest_DD extends EgTest_DD
{
	//user written code starts
	boolean uploadStatus=false;
	private CtxNsServiceTest objTest = null;
	//user written code ends

	//constructor for this class, will call constructor for super class
	public CtxNsServiceTest_DD(String testName)
	{
		super(testName);
	}

	// This function has the complete logic and calls the uploadResult method to upload the results.
	public void Server_state_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName , String info,String msmtHost,String msmtTime,String state,EgTest testInfo)
	{
		try
		{
			// testInfo must be a CtxNsServiceTest; any other type throws and is only logged.
			objTest = (CtxNsServiceTest)testInfo;
			Hashtable ddHash = objTest.ddHash;
			// An empty table skips the line but the upload below still runs.
			if(ddHash==null || ddHash.size()==0)
				return;

			String serviceName = info;
			// A leading "+" on the key is dropped so it matches the service names in ddHash.
			if(info.startsWith("+")) serviceName = info.substring(1,info.length());

			ArrayList lines = (ArrayList)ddHash.get(serviceName);
			if(lines!=null && lines.size()>=3)
			{
				String s1 = (String)lines.get(0);
				Integer s2 = (Integer)lines.get(1);
				String s3 = (String)lines.get(2);

				// Missing fields print as "-" so the line always has three fields.
				if(s1==null) s1="-";
				String s2S = "-";
				if(s2!=null) s2S=s2.intValue()+"";
				if(s3==null) s3="-";
		
				addLine(s1+fieldSep+s2S+fieldSep+s3);
			}//end of if
		}//end of try
		catch(Exception err)
		{
			logToErrorFile("Error"," CtxNsServiceTest_DD "+err.toString());
			err.printStackTrace();
		}//end of catch

		// Runs even when the lookup above failed, so the upload is always attempted.
		try
		{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName , info, msmtHost, msmtTime, state);

			if (uploadStatus == true)
			{

			}
		}// End of try
		catch (Exception e)
		{
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}// End of catch
	}// End of Server_state_dd
}// End of class
