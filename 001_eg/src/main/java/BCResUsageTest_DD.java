/*
 * Builds the detail line for one resource-usage result and uploads it. Resource_Usage_dd takes the
 * running BCResUsageTest, drops the first character of info to get the resource name and looks
 * that name up in the test's ddHash. It adds the text as a line if one exists, then calls
 * uploadResults. Any exception, such as a wrong test type or an empty info string, is logged
 * instead of thrown.
 */
import java.util.Hashtable;

public class BCResUsageTest_DD extends EgTest_DD
{
    boolean upload_status = false;
    private BCResUsageTest res_Usa = null;
    public BCResUsageTest_DD(String testName) {
        super(testName);
    }
//==================================================
    public void Resource_Usage_dd(String methodName,String measureName, String targetHost,String reportingName, String portNo, String siteName,
                                  String info, String msmtHost,String msmtTime,
                                  String state,EgTest tObj) {
        try{
            res_Usa =  (BCResUsageTest)tObj;
            String tempLine = "";
            String resourceName = info.substring(1,info.length());
            Hashtable dd_hash_temp = res_Usa.ddHash;
            if(dd_hash_temp == null){
                return ;
            }
            else{
                tempLine = (String)dd_hash_temp.get(resourceName);
            }
            System.out.println("[BCResUsageTest_DD].Ldev_status_dd() addLine value ==> "+tempLine);
            if(tempLine != null){
                addLine(tempLine);
            }

            upload_status = uploadResults(methodName,measureName, reportingName, portNo, siteName,
                    info,  msmtHost,msmtTime,
                    state);
            if(upload_status)
            {
                return ;
            }
        }catch(Exception e){
            logToErrorFile("[BCResUsageTest_DD].OperStatus_dd()","Exception while uploading "+e.toString());
        }
    }
}// end of  class BCResUsageTest_DD extends egTest_DD
