public class SmServicesTest_DD extends EgTest_DD
{

	boolean uploadStatus = false;
	public SmServicesTest_DD(String engineName)
	{
		super(engineName);
	}
	public void User_login_status_dd(String datetime, String testee, String testid, String testdesc, String param,
			String productcomponent, String subcomponent, String severitytype, String tag, String errortype, EgTest testobj)
	{
		String tmpval = ((SmServicesTest)testobj).getauthData();
		if (tmpval == null){
			return;
		}
		addLine(tmpval);
		try
		{
			uploadStatus = uploadResults(datetime, testee, testdesc, param, productcomponent, subcomponent, severitytype, tag, errortype);
		}
		catch (Exception oex)
		{
			oex.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
	}

	public void User_az_status_dd(String datetime, String testee, String testid, String testdesc, String param,
			String productcomponent, String subcomponent, String severitytype, String tag, String errortype, EgTest testobj)
	{
		String tmpval = ((SmServicesTest)testobj).getazData();
		if (tmpval == null){
			return;
		}
		addLine(tmpval);
		try
		{
			uploadStatus = uploadResults(datetime, testee, testdesc, param, productcomponent, subcomponent, severitytype, tag, errortype);
		}
		catch (Exception oex)
		{
			oex.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}		
	}
}
