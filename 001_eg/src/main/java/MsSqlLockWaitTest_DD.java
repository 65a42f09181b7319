/*
 * Supplies the detail rows behind a lock measure: No_of_locks_dd takes the MsSqlLockWaitTest
 * instance passed in, reads its detail table by the lock description carried in info after a
 * leading "+", adds each stored line, then uploads the results.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class MsSqlLockWaitTest_DD extends EgTest_DD {
    boolean uploadStatus = false;
    public MsSqlLockWaitTest_DD(String testName)
    {
        super( testName );
    }

    public void No_of_locks_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
    	try
		{
       		Hashtable sqlLockWaitTableDD = ((MsSqlLockWaitTest)test).sqlLockWaitTableDD;
       		String testRec = "";
			// Only an info value starting with "+" yields a lookup key; otherwise the key stays
			// empty.
			if(info.startsWith("+"))
			{
				testRec = info.substring(1, info.length());
			}
			  
			ArrayList infoList = null;
			infoList = (ArrayList)sqlLockWaitTableDD.get(testRec);
			// With no stored lines the method returns before any upload.
			if(infoList == null || infoList.size() < 1) return;
			for(int i = 0; i < infoList.size(); i++)
			{
				addLine((String)infoList.get(i));
			}
  		} 
  		catch(Exception e) 
  		{
			System.out.println("Exception in MsSqlLockWaitTest_DD.No_of_lockwait_dd():" + e.toString());
			e.printStackTrace();		
  		}
		// The upload is still attempted after an exception in the block above; its own failures
		// are only logged.
		try{
		uploadStatus=uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		if(uploadStatus){
		}
		}catch(Exception e){
		logToErrorFile("Error","Exception while uploading");
		}
    }
}
