/*
 * Serves two drill-down requests for a node test. Each takes the table that the passed test object
 * holds and reads the agent key from info. It adds every string stored under that key as an output
 * line, then uploads the result. The two methods differ only in which table they read from
 * XIOSCNodeTest and in the text of their error message.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class XIOSCNodeTest_DD extends EgTest_DD
{
    /**
     * Holds the flag returned by the latest uploadResults call; each request overwrites it, and it
     * is read only right after being set.
     */
    boolean uploadStatus = false;
	/**
	 * Taken afresh from the test on each nodeMgrConnSt_dd call instead of being cached, so it
	 * reflects the table the test holds at that moment.
	 */
	Hashtable xioNMConnMgrErrDDHashtable = null;
	Hashtable xioNodeStopDDHashtable = null;
    public XIOSCNodeTest_DD(String testName)
    {
        super(testName);
        System.out.println(getClass().getName()+ " constructor");
    }

     /**
      * Lines are looked up by the agent name carried in info after a leading "+". With no "+",
      * the key stays "" and usually finds nothing, but the upload still runs.
      */
     public void nodeMgrConnSt_dd(String methodName,
                     String measureName, String targetHost, String reportingName,
                     String portNo, String siteName, String info,
                     String msmtHost, String msmtTime, String state,EgTest test)
    {
      try
        {
            // The cast throws for any test that is not an XIOSCNodeTest; the catch below logs it
            // and execution moves on to the upload block.
            xioNMConnMgrErrDDHashtable = ((XIOSCNodeTest)test).xioNMConnMgrErrDDHashtable;
            String agentName = "";
            if (info.startsWith("+")) {
	                    // For info "+node1" the key becomes "node1"; only the first character is
	                    // dropped, so any further "+" or spaces stay in the key.
	                    agentName = info.substring(1, info.length());
	                }

            ArrayList errorList = (ArrayList)xioNMConnMgrErrDDHashtable.get(agentName);
            // A missing or empty list returns from the whole method, so the upload in the second
            // try block is skipped for this request.
            if(errorList == null || errorList.size() < 1)
              return ;
            
            for(int i=0 ; i<errorList.size() ; i++) {
                String error = (String)errorList.get(i);
                addLine(error);
			}
        }
        catch(Exception e)
        {
            // A null info or a failed cast lands here; it is only printed, and control still
            // reaches the upload below.
            System.out.println("Exception in " + reportingName + ":" + getClass().getName()+" nodeMgrConnErrorReason_dd(): "+e.toString());
            e.printStackTrace();
        }
		
		try
        {
            // Reached after the lines are added or after an exception in the lookup.
            uploadStatus =  uploadResults( methodName , measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
            if(uploadStatus)
                return;
        }
        catch(Exception e)
        {
            logToErrorFile("Error","Exception while uploading "+getClass().getName());
        }
    }
	
	
	public void nodeStopType_dd(String methodName,
                     String measureName, String targetHost, String reportingName,
                     String portNo, String siteName, String info,
                     String msmtHost, String msmtTime, String state,EgTest test)
    {
      try
        {
            xioNodeStopDDHashtable = ((XIOSCNodeTest)test).xioNodeStopDDHashtable;
            String agentName = "";
            if (info.startsWith("+")) 
			{
                agentName = info.substring(1, info.length());
            }
            ArrayList errorList = (ArrayList)xioNodeStopDDHashtable.get(agentName);
            // As in nodeMgrConnSt_dd, an absent or empty list ends the method before any upload.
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
            System.out.println("Exception in " + reportingName + ":" + getClass().getName()+" nodeStopReason_dd(): "+e.toString());
            e.printStackTrace();
        }
		
		try
        {
            uploadStatus =  uploadResults( methodName , measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
            if(uploadStatus)
                return;
        }
        catch(Exception e)
        {
            logToErrorFile("Error","Exception while uploading "+reportingName+":"+getClass().getName());
        }
    }
 }
