import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Drill-down handler for the PSU test. It emits the stored string for the agent named in token5.
 */
public class XIOSCPSUSTest_DD extends EgTest_DD {

    boolean uploadStatus = false;
	Hashtable xioSCPSUSDDHashtable = null;

    public XIOSCPSUSTest_DD(String ddToken)
    {
        super(ddToken);
        System.out.println(getClass().getName()+ " constructor");
    }

 
	
	public void enableState_dd(String ddToken,
                     String token0, String token1, String token2,
                     String token3, String token4, String token5,
                     String token6, String errCodeToken, String errMsgToken,EgTest test)
    {
      try
        {
          // The table is read from the test instance on every call, so it reflects the last
          // measurement run or an empty table after freeTest.
          xioSCPSUSDDHashtable = ((XIOSCPSUSTest)test).xioSCPSUSDDHashtable;
          
           String agentName = "";
            if (token5.startsWith("+")) {
	                    agentName = token5.substring(1, token5.length());
	                }
            
            ArrayList errorList = (ArrayList)xioSCPSUSDDHashtable.get(agentName);
            // Returning here also skips uploadResults, so nothing is uploaded when no entry exists
            // for the agent.
            if(errorList == null || errorList.size() < 1)
              return ;

            for(int i=0 ; i<errorList.size() ; i++) {
                String error = (String)errorList.get(i);
                addLine(error);
			}
            
        }
        catch(Exception e)
        {
            System.out.println("Exception in " + token2 + ":" + getClass().getName()+" enableState_dd(): "+e.toString());
            e.printStackTrace();
        }

      try
        {
            uploadStatus =  uploadResults( ddToken , token0,token2,token3,token4,token5,token6,errCodeToken,errMsgToken);
            if(uploadStatus)
                return;
        }
        catch(Exception e)
        {
            logToErrorFile("Error","Exception while uploading "+token2+":"+getClass().getName());
        }
    }

}
