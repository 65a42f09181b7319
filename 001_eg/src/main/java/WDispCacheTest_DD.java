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
     * @param measureName name of the measure
     */
    public WDispCacheTest_DD(String measureName)
    {
        super(measureName);
    }
    

    /**
     * This method sends data for the measure.
     * 
     * @param epoch Time in epoch seconds for the mesure
     * @param entityName The entity for which the measure data is collected
     * @param agentName The streams receiving the data 
     * @param tpName The thread pool in which the entity resides.
     * @param measureName The measure for which data is sent
     * @param UOM The unit of measurement
     * @param agtHost The host from which the connection is opened
     * @param tstype The test type for which data is collected
	 * @param trcode The transaction code for which the data is reported
	 * @param userName The user name
     * @param test The Test instance running in the system
     */
    public void totSize_dd(String epoch, String entityName, String agentName, String tpName, 
    		String measureName, String UOM, String tstype, String trcode, String userName, 
    		String agtHost, EgTest test)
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
            uploadStatus = uploadResults(epoch, entityName, 
            		                                       tpName, measureName, UOM,tstype,trcode,userName,agtHost);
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
