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
         * @param xmlFilename String
         */
        public FgFnSslVpnTest_DD(String xmlFilename)
        {
                super(xmlFilename);
        }

        /**
         *
         * @param testStartTime String
         * @param rpmDown String
         * @param extraParam String, not passed on to the upload
         * @param agentId String
         * @param profileId String
         * @param testId String
         * @param testInstId String
         * @param testName String
         * @param errorFile String
         * @param others String
         * @param measureLog EgTest
         */
        public void Act_tunnel_users_dd(String testStartTime,String rpmDown,String extraParam,String agentId, String profileId, String testId, String testInstId, String testName, String errorFile,String others, EgTest measureLog)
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
        		uploadStatus = uploadResults(testStartTime, rpmDown,
              		agentId, profileId, testId, testInstId,
              		testName, errorFile, others);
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
