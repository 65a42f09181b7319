/*
 * Serves the enable-state drill-down for XIOSCPSUSTest. That test fills its table per storage
 * controller name with a one-element list. The list holds the status LED, FRU replace failure
 * reason, firmware version error and power failure texts joined by a field separator. This handler
 * looks up the name after "+" in info, adds each stored string as a line, then uploads the result.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Drill-down handler for the PSU test. It emits the stored string for the agent named in info.
 */
public class XIOSCPSUSTest_DD extends EgTest_DD {

    boolean uploadStatus = false;
	/**
	 * Fetched from the test on each call, so a new table installed by XIOSCPSUSTest.freeTest is
	 * picked up.
	 */
	Hashtable xioSCPSUSDDHashtable = null;

    public XIOSCPSUSTest_DD(String testName)
    {
        super(testName);
        System.out.println(getClass().getName()+ " constructor");
    }

 
	
	public void enableState_dd(String methodName,
                     String measureName, String targetHost, String reportingName,
                     String portNo, String siteName, String info,
                     String msmtHost, String msmtTime, String state,EgTest test)
    {
      try
        {
          xioSCPSUSDDHashtable = ((XIOSCPSUSTest)test).xioSCPSUSDDHashtable;
          
           String agentName = "";
            if (info.startsWith("+")) {
	                    agentName = info.substring(1, info.length());
	                }
            
            ArrayList errorList = (ArrayList)xioSCPSUSDDHashtable.get(agentName);
            // A controller with no stored entry returns here, before the upload step.
            if(errorList == null || errorList.size() < 1)
              return ;

            for(int i=0 ; i<errorList.size() ; i++) {
                String error = (String)errorList.get(i);
                addLine(error);
			}
            
        }
        catch(Exception e)
        {
            // A null info or a test that is not an XIOSCPSUSTest is caught here, and execution
            // continues to the upload.
            System.out.println("Exception in " + reportingName + ":" + getClass().getName()+" enableState_dd(): "+e.toString());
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
