import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This class is responsible for uploading detailed data for the
 * WDispConfigTest data collector.
 */
public class WDispConfigTest_DD extends EgTest_DD
{
    boolean uploadStatus = false;
    private WDispConfigTest configTest = null;    
        
    
    /**
     * Constructor
     * 
     * @param testName name of the measure
     */
    public WDispConfigTest_DD(String testName)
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
     * @param info The measure info; a leading '+' is stripped to find the DD data
	 * @param msmtHost The transaction code for which the data is reported
	 * @param msmtTime The user name
     * @param test The Test instance running in the system
     */
    public void isAvailable_dd(String methodName, String measureName, String targetHost, String reportingName, 
    		String portNo, String siteName, String info, String msmtHost, String msmtTime, 
    		String state, EgTest test)
    {        
        try
        {
            // The cast requires the test to be a WDispConfigTest; a failure is logged and the
            // upload below still runs.
            configTest = (WDispConfigTest)test;
            Hashtable ddHash = configTest.ddHash;
            String measName = "";
            // The detail key is tstype without its leading '+'. Without a '+', the key is the
            // empty string.
            if(info.startsWith("+"))
            {
                measName = info.substring(1,info.length());
            }
            // Only measures that recorded an error have detail entries; every other measure
            // returns before the upload.
            ArrayList ddLst = (ArrayList)ddHash.get(measName);
            
            if((ddLst==null) || (ddLst.size()<1))
            {
                return;
            }
            
            for (int i = 0; i < ddLst.size(); i++)
            {
                addLine((String) ddLst.get(i));
            }
        }
        catch(Exception e)
        {
        	logToErrorFile("Error","WDispConfigTest_DD " + e.toString());
            e.printStackTrace();
        }
        
        //upload to agent
        try
        {
            // Reached after lines were added, or after an exception while adding them.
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
