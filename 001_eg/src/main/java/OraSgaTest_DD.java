/*
 * Uploads the per-component SGA lines held by an OraSgaTest. Sga_curr_usage_dd adds each
 * sgaUsageList entry as a line, then calls uploadResults and keeps its outcome in uploadStatus.
 */
import java.util.ArrayList;

public class OraSgaTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;

	public OraSgaTest_DD(String testName)
	{
		super(testName);
		System.out.println("oraSgaDDtest enter");
	}

	public void Sga_curr_usage_dd(String methodName,String measureName,String targetHost,
								  String reportingName,String portNo,String siteName,
								  String info,String msmtHost, String msmtTime,
								  String state,EgTest testObj)
	{
		try
		{
			ArrayList sgaUsageList = ((OraSgaTest)testObj).sgaUsageList;

			// A null or empty list returns without uploading and leaves uploadStatus unchanged.
			if(sgaUsageList == null || sgaUsageList.size() < 1)
				return;

			for (int i = 0; i < sgaUsageList.size();i++)
				addLine((String)sgaUsageList.get(i));

			// targetHost is not passed to the upload.
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);

			return;
		}
		catch(Exception e)
		{
			// Any exception, including a testObj that is not an OraSgaTest, is printed and
			// swallowed.
			System.out.println("Exception in OraSgaTest_DD:" +  e.toString());
			e.printStackTrace();
			return;
		}
	}
}
