/*
 * Turns the conflicting LUN paths gathered by NAUSDLunConfigTest into lines. Each string in the
 * test object's ddlist is passed to addLine in list order, and the lines are then sent with
 * uploadResults.
 */
import java.util.ArrayList;

public class NAUSDLunConfigTest_DD extends EgTest_DD
{

    boolean uploadStatus = false;


    /**
     * Holds the test object from the latest call.
     */
    private NAUSDLunConfigTest system = null;

    public NAUSDLunConfigTest_DD(String testName)
    {
        super(testName);
    }


    public void Lun_conflict_dd(String methodName,
           String measureName, String targetHost,
                                String reportingName, String portNo, 
                                String siteName,
                                String info,
                                String msmtHost, String msmtTime,
                                String state,
                                EgTest testObj

    )
    {
        try
        {
            // A test object of another type throws ClassCastException here; the catch below logs
            // it and returns without an upload.
            system = (NAUSDLunConfigTest)testObj;
            ArrayList customDDList = system.ddlist;
            // With no conflicting paths, nothing is uploaded at all.
            if ((customDDList == null) || (customDDList.size() == 0))
            {
                return;
            }
            
            // the test stores the conflicting LUN paths directly in ddlist
            ArrayList tempList = customDDList;
            if(tempList !=null)
            {
                
                for(int i=0;i<tempList.size();i++)
                {
                    String TmpTxt = (String)tempList.get(i);
                    addLine(TmpTxt);
                }
            }
            
            // uploadStatus is kept in the field; success and failure both end the method here.
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo,
                    siteName, info, msmtHost, msmtTime, state);
            if (uploadStatus)
            {
                return;
            }
        }
        catch (Exception e)
        {
            logToErrorFile("[NAUSDLunConfigTest_DD].OperStatus_dd()",
					"Exception while uploading " + e.toString());
            return;
        }
    }


}
