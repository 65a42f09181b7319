/*
 * Uploads detail lines for an Oracle blocker measure. Each of the two methods casts the passed
 * EgTest to OraBlockerTest and reads one of its string lists: the blocking list or the blocked
 * list. It adds the non-null entries found among the first ten as lines through addLine, then
 * calls uploadResults with the given measure details. Both methods overwrite the shared block and
 * uploadStatus fields on every call. Any exception, including a failed cast, is logged through
 * logToErrorFile and ends the call.
 */
import java.util.ArrayList;

public class OraBlockerTest_DD extends EgTest_DD
{
	/**
	 * Holds the result of the latest uploadResults call made by either method.
	 */
	boolean uploadStatus=false;
	/**
	 * Set to the test passed in on each call; neither method reads it from an earlier call.
	 */
	private OraBlockerTest block = null;

	public OraBlockerTest_DD(String testName)
	{
		super(testName);
	
	}
	
	public void Num_Of_blockers_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest EgTestName)
	{

		try
		{
			 block = (OraBlockerTest)EgTestName;
			
			info.substring(1, info.length());
			
			// A null list means there is nothing to report, so the method returns before adding
			// lines or uploading.
			ArrayList a2 = block.blockingddlist;		
			
			if(a2 == null)
				return;			
			
			// at most 10 lines are uploaded
			for(int i = 0, j=0; i<a2.size(); i++)
			{
				String temp = (String) a2.get(i);
				System.out.println("[OraBlockerTest_DD].Number_of_lock_dd() addLine value ==> " + temp);
				
				if(temp != null)
					addLine(temp);
					
				// j rises for every entry, nulls included, so the cap counts entries rather than
				// added lines. For example, with 15 entries and the third one null, only nine
				// lines are added.
				if(++j == 10)
					break;
					
			}
			
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);				
							
			if(!uploadStatus)
				return;
		}
		catch(Exception e)
		{
			logToErrorFile("[OraBlockerTest_DD].Number_of_lock_dd()", "Exception while uploading " + e.toString());					
			return;									 
		}	
	}
	
	public void Num_Of_blocked_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest EgTestName)
	{
		try
		{
			block = (OraBlockerTest)EgTestName;
			
			info.substring(1, info.length());
			// Same flow as the blocking method, but it reads the blocked list.
			ArrayList a2 = block.blockedddList;
			
			if(a2 == null)
				return;
			
			// at most 10 lines are uploaded
			for(int i = 0, j=0; i<a2.size(); i++)
			{
				String temp =(String) a2.get(i);
				System.out.println("[OraBlockerTest_DD].Number_of_lock_dd() addLine value ==> " + temp);
				
				if(temp != null)
					addLine(temp);
					
				// Null entries still use up one of the ten slots.
				if(++j == 10)
					break;
			}
			
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);				
			if(!uploadStatus)
				return;
		}
		catch(Exception e)
		{
			logToErrorFile("[OraBlockerTest_DD].Number_of_lock_dd()", "Exception while uploading " + e.toString());					
			return;									 
		}			
	}

}
