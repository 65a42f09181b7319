/**
 * Sends the HTTP reason text captured by TrexWebTest as a detail line. httpCode_dd must run after
 * that test's debugComputeMeasures, and when no reason was found it returns without uploading.
 * Otherwise it adds the single line and uploads it with the given measurement details. The outcome
 * is kept in uploadStatus, and a false result or an exception is only printed and logged.
 */
public class TrexWebTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;

	public TrexWebTest_DD(String entity)
	{
		super(entity);
	}

    public void httpCode_dd(String methodName,
									   String measureName,
									   String targetHost,
									   String reportingName,
								       String portNo,
									   String siteName,
									   String info,
									   String msmtHost,
									   String msmtTime,
			    					   String state,
									   EgTest test)

	{
		TrexWebTest myTest = (TrexWebTest)test;
		if (myTest.httpReasonStr == null)
			return;

		addLine(myTest.httpReasonStr);

		System.out.println("TrexWebTest : httpCode_dd :  Added DD line " + myTest.httpReasonStr);

        try
        {
            uploadStatus = uploadResults(methodName,
                                 measureName,
                                 reportingName,
                                 portNo,
                                 siteName,
                                 info,
                                 msmtHost,
                                 msmtTime,
                                 state);

            if (uploadStatus == false)
                System.out.println("TrexWebTest : httpCode_dd :  Upload results failed");
         }
         catch (Exception e)
         {
             e.printStackTrace();
             System.out.println("TrexWebTest : httpCode_dd : Exception while uploading : " + e.toString());
		     logToErrorFile("Error", "TrexWebTest : httpCode_dd : Exception while uploading : " + e.toString());
        }

    }

}
