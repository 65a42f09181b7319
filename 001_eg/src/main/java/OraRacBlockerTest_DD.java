/*
 * Uploads detailed diagnosis for the RAC blocker test. Each method reads one of the detail lists
 * that OraRacBlockerTest.computeMeasures filled on the same test object, adds at most ten of its
 * lines, and then uploads them under the given measure. If computeMeasures has not built the list
 * yet, it is null and nothing is uploaded.
 */
import java.util.ArrayList;

public class OraRacBlockerTest_DD extends EgTest_DD{
	boolean uploadStatus = false;
	private OraRacBlockerTest block = null;
	
public OraRacBlockerTest_DD(String testName){
		super( testName );
	} 
		
public void Num_Of_blockers_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info ,String msmtHost,String msmtTime,String state,EgTest test ) 
{
	try
	{
		block=(OraRacBlockerTest)test;
       	// The substring result is not kept; a null or empty info makes this throw, the catch logs
       	// it, and nothing is uploaded.
       	info.substring(1,info.length());
          ArrayList tmpList=block.blockingddlist;
	   		if(tmpList==null){
	   			return;
	   		}
	   		String asciiData = "";
	   		int tmpcnt =0;
	   		for(int tmp=0;tmp<tmpList.size();tmp++){
	   			asciiData=(String)tmpList.get(tmp);
	   			if(asciiData!=null){
					addLine(asciiData);
				}
				tmpcnt =tmpcnt+1;
				// The limit counts list entries, not added lines, so null entries still use up
				// part of the ten.
				if(tmpcnt==10){
					break;
				}
	   		}
			
		uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime,state );
		if(!uploadStatus ){
			return;
		} 	
	}
	catch(Exception e)
	{
		logToErrorFile("[OraRacBlockerTest_DD].Num_Of_blockers_dd()","Exception while uploading "+e.toString());			
		return;
	}
}

public void Num_Of_blocked_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info ,String msmtHost,String msmtTime,String state,EgTest test ) 
{
	try
	{
		block=(OraRacBlockerTest)test;
       	info.substring(1,info.length());
    ArrayList tmpList=block.blockedddList;
	   		if(tmpList==null){
	   			return;
	   		}
	   		String asciiData = "";
	   		int tmpcnt =0;
	   		for(int tmp=0;tmp<tmpList.size();tmp++){
	   			asciiData=(String)tmpList.get(tmp);
	   			if(asciiData!=null){
					addLine(asciiData);
				}
				tmpcnt =tmpcnt+1;
				if(tmpcnt==10){
					break;
				}
	   		}

		uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime,state );
	if(!uploadStatus ){
			return;
		}	
	}
	catch(Exception e)
	{
		logToErrorFile("[OraRacBlockerTest_DD].Num_Of_blocked_dd()","Exception while uploading "+e.toString());			
		return;
	}
}
}
