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
     * @param testName name of the measure
     */
    public WDispCacheTest_DD(String testName)
    {
        super(testName);
    }
    

    /**
     * This method sends data for the measure.
     * 
     * @param methodName Time in epoch seconds for the mesure
     * @param portNo The entity for which the measure data is collected
     * @param targetHost The streams receiving the data 
     * @param reportingName The thread pool in which the entity resides.
     * @param portNo The measure for which data is sent
     * @param siteName The unit of measurement
     * @param state The host from which the connection is opened
     * @param info The test type for which data is collected
	 * @param msmtHost The transaction code for which the data is reported
	 * @param msmtTime The user name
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
