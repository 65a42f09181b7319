/*
 * Sends each server line that SapMsgTest kept in ddArr during its latest run as one diagnosis
 * line, then uploads them with the given measure details.
 */
import java.util.ArrayList;

public class SapMsgTest_DD extends EgTest_DD
{
    boolean uploadStatus=false;

    public SapMsgTest_DD(String testName)
    {
        super(testName);
    }

    /**
     * targetHost is ignored, and obj must be a SapMsgTest.
     */
    public void Reachable_app_svrs_count_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state, EgTest obj)
    {
        // Nothing is uploaded when ddArr is missing or empty. Each line is added with addLine
        // before the single uploadResults call, and an exception from that call is logged before
        // the method returns.
        ArrayList ddArr = ((SapMsgTest)obj).ddArr;
        if (ddArr == null || ddArr.size() == 0) return;
 
        int size = ddArr.size();
        for (int i = 0; i<size; i++){
            addLine((String)ddArr.get(i));
        }
        try{
            uploadStatus=uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
            if(uploadStatus) return;
        }
        catch (Exception noe){
            logToErrorFile("Error","Exception while uploading");
            return;
        }
    }// Uploads the reachable application servers as detailed diagnosis
}
