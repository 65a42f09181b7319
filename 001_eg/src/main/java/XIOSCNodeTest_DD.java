import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Drill-down handler for node tests, which reads per-agent error lists that the owning
 * XIOSCNodeTest collected during measurement.
 */
public class XIOSCNodeTest_DD extends EgTest_DD
{
    boolean uploadStatus = false;
	Hashtable xioNMConnMgrErrDDHashtable = null;
	Hashtable xioNodeStopDDHashtable = null;
    public XIOSCNodeTest_DD(String ddToken)
    {
        super(ddToken);
        System.out.println(getClass().getName()+ " constructor");
    }

     /**
      * Lines are looked up by the agent name carried in token5 after a leading "+". With no "+",
      * the key stays "" and usually finds nothing, but the upload still runs.
      */
     public void nodeMgrConnSt_dd(String ddToken,
                     String token0, String token1, String token2,
                     String token3, String token4, String token5,
                     String token6, String errCodeToken, String errMsgToken,EgTest test)
    {
      try
        {
            // The cast throws ClassCastException if test is not an XIOSCNodeTest; the catch below
            // logs it and the upload step still runs.
            xioNMConnMgrErrDDHashtable = ((XIOSCNodeTest)test).xioNMConnMgrErrDDHashtable;
            String agentName = "";
            if (token5.startsWith("+")) {
	                    agentName = token5.substring(1, token5.length());
	                }

            ArrayList errorList = (ArrayList)xioNMConnMgrErrDDHashtable.get(agentName);
            // An early return here skips the upload step entirely, so a missing or empty list
            // sends no drill-down result at all.
            if(errorList == null || errorList.size() < 1)
              return ;
            
            for(int i=0 ; i<errorList.size() ; i++) {
                String error = (String)errorList.get(i);
                addLine(error);
			}
        }
        catch(Exception e)
        {
            System.out.println("Exception in " + token2 + ":" + getClass().getName()+" nodeMgrConnErrorReason_dd(): "+e.toString());
            e.printStackTrace();
        }
		
		// Upload runs after the first try block fails or completes, but not after its early
		// return.
		try
        {
            uploadStatus =  uploadResults( ddToken , token0,token2,token3,token4,token5,token6,errCodeToken,errMsgToken);
            if(uploadStatus)
                return;
        }
        catch(Exception e)
        {
            logToErrorFile("Error","Exception while uploading "+getClass().getName());
        }
    }
	
	
	/**
	 * Same flow as nodeMgrConnSt_dd, but it reads the node stop table instead of the connection
	 * manager table.
	 */
	public void nodeStopType_dd(String ddToken,
                     String token0, String token1, String token2,
                     String token3, String token4, String token5,
                     String token6, String errCodeToken, String errMsgToken,EgTest test)
    {
      try
        {
            xioNodeStopDDHashtable = ((XIOSCNodeTest)test).xioNodeStopDDHashtable;
            String agentName = "";
            if (token5.startsWith("+")) 
			{
                agentName = token5.substring(1, token5.length());
            }
            ArrayList errorList = (ArrayList)xioNodeStopDDHashtable.get(agentName);
            if(errorList == null || errorList.size() < 1)
              return ;
            
            for(int i=0 ; i<errorList.size() ; i++) 
			{
                String error = (String)errorList.get(i);
                addLine(error);
			}
        }
        catch(Exception e)
        {
            System.out.println("Exception in " + token2 + ":" + getClass().getName()+" nodeStopReason_dd(): "+e.toString());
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
