import java.util.ArrayList;
import java.util.Hashtable;

public class MsSqlLockWaitTest_DD extends EgTest_DD {
    boolean uploadStatus = false;
    public MsSqlLockWaitTest_DD(String targetHost)
    {
        super( targetHost );
    }

    public void No_of_locks_dd(String funcId, String dbName, String tableName, String instance, String date, String time, String measureName, String nodeName, String resourceName, String subTest, EgTest test) {
    	try
		{
       		Hashtable sqlLockWaitTableDD = ((MsSqlLockWaitTest)test).sqlLockWaitTableDD;
       		String testRec = "";
			// The measure name has the form "+" plus the lock description. Without the leading
			// "+", testRec stays empty and no rows are found for it.
			if(measureName.startsWith("+"))
			{
				testRec = measureName.substring(1, measureName.length());
			}
			  
			ArrayList infoList = null;
			infoList = (ArrayList)sqlLockWaitTableDD.get(testRec);
			// Returning here also skips the upload below when there are no detail rows for this
			// lock mode.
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
		try{
		// The upload still runs if adding lines failed part way, with whatever lines were added
		// before the failure.
		uploadStatus=uploadResults(funcId, dbName, instance, date, time, measureName, nodeName, resourceName, subTest);
		if(uploadStatus){
		}
		}catch(Exception e){
		logToErrorFile("Error","Exception while uploading");
		}
    }
}
