import java.util.Hashtable;

public class BCResUsageTest_DD extends EgTest_DD
{
    boolean upload_status = false;
    private BCResUsageTest res_Usa = null;
    public BCResUsageTest_DD(String ret) {
        super(ret);
    }
//==================================================
    public void Resource_Usage_dd(String sn,String nc, String ip,String userName, String passwd, String hostName,
                                  String alias, String ddName,String classType,
                                  String groupColor,EgTest tObj) {
        try{
            res_Usa =  (BCResUsageTest)tObj;
            String tempLine = "";
            String resourceName = alias.substring(1,alias.length());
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

            upload_status = uploadResults(sn,nc, userName, passwd, hostName,
                    alias,  ddName,classType,
                    groupColor);
            if(upload_status)
            {
                return ;
            }
        }catch(Exception e){
            logToErrorFile("[BCResUsageTest_DD].OperStatus_dd()","Exception while uploading "+e.toString());
        }
    }
}// end of  class BCResUsageTest_DD extends egTest_DD
