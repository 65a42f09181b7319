/**
 * Adds the descriptive line that TrexIndexTest prepared for a measurement's info key, then uploads
 * the results. The key is the info value with any leading "+" removed. Nothing is added or
 * uploaded when ddTbl has not been built or has no line for that key.
 */
public class TrexIndexTest_DD 
	extends
		EgTest_DD
{
	/**
	 * Holds the result of the most recent upload attempt.
	 */
	boolean uploadStatus = false;
	public TrexIndexTest_DD (String testName)
	{
		super (testName);
	}
	
	public void state_dd (String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime,
			String state, EgTest test)
	{
		TrexIndexTest trex_test = (TrexIndexTest) test;
		if (trex_test.ddTbl == null)
			return;
		
		String key = info;
		if (key.startsWith ("+"))
			key = key.substring (1);
		String line = (String) trex_test.ddTbl.get (key);
		if (line == null)
			return;
		addLine (line);
		System.out.println ("TrexIndexTest : state_dd :  Added DD line " + line);
		// Upload failures and exceptions are printed and logged but not rethrown, so the caller
		// continues.
		try
		{
			// targetHost is not passed on to the upload.
			uploadStatus = uploadResults (methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if (!uploadStatus)
				System.out.println ("TrexIndexTest : state_dd :  Upload results failed");			
		}
		catch (Exception e)
		{
			e.printStackTrace ();
			System.out.println ("TrexIndexTest : state_dd : Exception while uploading : " + e.toString ());
			logToErrorFile ("Error", "TrexIndexTest : state_dd : Exception while uploading : " + e.toString ());
		}
		
	}
}
