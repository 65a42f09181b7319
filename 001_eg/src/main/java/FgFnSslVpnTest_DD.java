import java.util.ArrayList;

/**
 * Publishes the SSL VPN user names gathered by the last FgFnSslVpnTest poll, then uploads them.
 */
public class FgFnSslVpnTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
	private FgFnSslVpnTest obj=null;

        /**
         * constructor
         * @param testName String
         */
        public FgFnSslVpnTest_DD(String testName)
        {
                super(testName);
        }

        /**
         *
         * @param methodName String
         * @param measureName String
         * @param targetHost String, not passed on to the upload
         * @param reportingName String
         * @param portNo String
         * @param siteName String
         * @param info String
         * @param msmtHost String
         * @param msmtTime String
         * @param state String
         * @param measureLog EgTest
         */
        public void Act_tunnel_users_dd(String methodName,String measureName,String targetHost,String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime,String state, EgTest measureLog)
        {
        	try
        	{
		   // The cast throws if measureLog is not an FgFnSslVpnTest; the catch below logs it and
		   // the upload still runs.
		   obj=(FgFnSslVpnTest)measureLog;
                   ArrayList   userList= obj.userList;
                   // An empty list adds no lines, but the upload below still runs.
                   if(userList !=null&&userList.size()>0)
                   {
                        for(int i=0;i<userList.size();i++)
                        {
                          String loginName=(String)userList.get(i);
                          System.out.println("userList :"+loginName);
                          addLine(loginName);
                        }
                   }
        	}
                catch(Exception e)
                {
                        logToErrorFile("Error","FgFnSslVpnTest_DD"+ e.toString());
                        System.out.println("[FgFnSslVpnTest_DD] index Exception:"+e.toString());
                        e.printStackTrace();
                }
        	// Kept apart from the block above so a failure while adding names does not stop the
        	// upload.
        	try
        	{
        		uploadStatus = uploadResults(methodName, measureName,
              		reportingName, portNo, siteName, info,
              		msmtHost, msmtTime, state);
			System.out.println("FgFnVpnLoginTest_DD uploadStatus:"+uploadStatus);
			if (uploadStatus == false)
		 		return;
        	} 
		catch (Exception e)
        	{
			e.printStackTrace();
                	logToErrorFile("Error", "Exception while uploading");
                	return;
        	}
        }
}
