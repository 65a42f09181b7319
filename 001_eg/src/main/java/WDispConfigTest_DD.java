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
     * @param testName name of the test
     */
    public WDispConfigTest_DD(String testName)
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
     * @param info The measure info; a leading '+' is stripped to find the DD data
     * @param msmtHost The measurement host.
	 * @param msmtTime The measurement time.
	 * @param state The state.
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
            // The detail key is info without its leading '+'. Without a '+', the key is the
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
