/**
 * Uploads the login and authorization data held by an SmServicesTest as measurement results. Each
 * method reads its data string from the test object, returns early on null, adds the string with
 * addLine, and then calls uploadResults. Any exception from the upload is printed and logged to
 * the error file.
 */
public class SmServicesTest_DD extends EgTest_DD
{

	/**
	 * Holds the outcome of the most recent upload from either method; an exception leaves the
	 * previous value unchanged.
	 */
	boolean uploadStatus = false;
	public SmServicesTest_DD(String testName)
	{
		super(testName);
	}
	public void User_login_status_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost, String msmtTime, String state, EgTest testobj)
	{
		// The cast throws ClassCastException unless testobj is an SmServicesTest.
		String tmpval = ((SmServicesTest)testobj).getauthData();
		if (tmpval == null){
			return;
		}
		addLine(tmpval);
		try
		{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		}
		catch (Exception oex)
		{
			oex.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
	}

	public void User_az_status_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost, String msmtTime, String state, EgTest testobj)
	{
		// Same cast and null check as the login method, but this reads the authorization data
		// instead.
		String tmpval = ((SmServicesTest)testobj).getazData();
		if (tmpval == null){
			return;
		}
		addLine(tmpval);
		try
		{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		}
		catch (Exception oex)
		{
			oex.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}		
	}
}
