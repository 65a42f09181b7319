import java.util.ArrayList;

/**
 * This class is responsible for uploading detailed data for the
 * WDispCacheTest data collector.
 */
public final class WDispCacheTest_DD extends EgTest_DD
{
    boolean uploadStatus = false;
    private WDispCacheTest cacheTest = null;        
    

    /**
     * Constructor
     * 
     * @param testName name of the test
     */
    public WDispCacheTest_DD(String testName)
    {
        super(testName);
    }
    

    /**
     * This method sends data for the measure.
     * 
     * @param methodName The measure key.
     * @param measureName The detailed-diagnosis measure names.
     * @param targetHost The target host.
     * @param reportingName The reporting name.
     * @param portNo The port number.
     * @param siteName The site name.
     * @param info The info (descriptor).
     * @param msmtHost The measurement host.
	 * @param msmtTime The measurement time.
	 * @param state The state.
     * @param test The Test instance running in the system
     */
    public void totSize_dd(String methodName, String measureName, String targetHost, String reportingName, 
    		String portNo, String siteName, String info, String msmtHost, String msmtTime, 
    		String state, EgTest test)
    {
        try
        {
            // The cast requires the test to be a WDispCacheTest; any other type throws, which is
            // logged, and the upload below still runs.
            cacheTest = (WDispCacheTest)test;
            ArrayList ddList = cacheTest.ddList;
            
            // With no detail rows there is nothing to send, and the method returns before any
            // upload.
            if(ddList==null || ddList.size()<1)
            {
                return;
            }
            
            for(int i=0;i<ddList.size();i++)
            {
            	// Each entry is one separator-joined line built in computeMeasures.
            	addLine((String)ddList.get(i));
            }
        }
        catch(Exception e)
        {
        	logToErrorFile("Error","WDispCacheTest_DD " + e.toString());
            e.printStackTrace();
        }
        
        //upload to agent
        try
        {
            // Runs even when adding lines failed, so the upload can go out with only the lines
            // added before the error.
            uploadStatus = uploadResults(methodName, measureName, 
            		                                       reportingName, portNo, siteName,info,msmtHost,msmtTime,state);
            if(!uploadStatus)
            {
                return;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            logToErrorFile("Error",
                    "Exception while uploading");
        }
    }

}
