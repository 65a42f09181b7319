/*
 * Copies the detail lines gathered by an OraRacClstrStTest pass into this uploader and sends them
 * through uploadResults.
 */
import java.util.ArrayList;

public class OraRacClstrStTest_DD extends EgTest_DD
{
    boolean uploadStatus=false ;

    public OraRacClstrStTest_DD(String testName)
    {
        super(testName);
        
    }

    /**
     * The cast sits outside the try, so test must be an OraRacClstrStTest. Nothing is uploaded
     * when its ddList is null or empty.
     */
    public void Available_node_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,String siteName,String info,String msmtHost,String msmtTime, String state, EgTest test )
    {
    	ArrayList ddList = ((OraRacClstrStTest)test).ddList;
		
		if(ddList!=null && ddList.size() >= 1)
		{
			for(int i=0;i<ddList.size();i++)
            {
				String ddLine=(String)ddList.get(i);
				addLine(ddLine);
            }
			
			try
			{
				
				// uploadStatus keeps the outcome of the latest upload; an exception leaves it
				// unchanged and is logged.
				uploadStatus = uploadResults( methodName,  measureName, reportingName,  portNo, siteName, info, msmtHost, msmtTime, state);
			}
			catch(Exception e)
			{
				e.printStackTrace();	
				logToErrorFile("Error", "Exception while uploading" );
			}	
		}
		
    }
}
