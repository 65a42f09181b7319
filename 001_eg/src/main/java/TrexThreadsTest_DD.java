/*
 * Uploads the running-thread detail rows gathered by TrexThreadsTest. running_dd must be called
 * after that test's debugComputeMeasures has filled runningDDList; it adds each row as a line and
 * then uploads them with the measurement details passed in.
 */
import java.util.ArrayList;

public class TrexThreadsTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;

	public TrexThreadsTest_DD(String entity)
	{
		super(entity);
	}

	public void running_dd(String methodName,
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
		ArrayList runningDDList = ((TrexThreadsTest)test).runningDDList;
		// A null list returns without uploading; an empty list still reaches the upload with no
		// lines added.
		if (runningDDList == null)
			return;

		String ddStr = null;

		for (int i = 0; i < runningDDList.size(); i++)
		{
			ddStr = (String)runningDDList.get(i);
	        System.out.println("TrexThreadsTest : running_dd :  Added DD line " + ddStr);
            addLine(ddStr);
		}
        
		System.out.println("TrexThreadsTest : running_dd :  Added DD line " + ddStr);

        try
        {
            // uploadStatus keeps the last result across calls; a false result or an exception is
            // only printed and logged, never rethrown.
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
                System.out.println("TrexThreadsTest : running_dd :  Upload results failed");
         }
         catch (Exception e)
         {
             e.printStackTrace();
             System.out.println("TrexThreadsTest : running_dd : Exception while uploading : " + e.toString());
		     logToErrorFile("Error", "TrexThreadsTest : running_dd : Exception while uploading : " + e.toString());
        }
       
    }
    
}
