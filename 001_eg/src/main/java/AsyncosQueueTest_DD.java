/*
 * Attaches AsyncosQueueTest's queue status text to an upload: Availability_dd adds the first entry
 * of that test's status list as a line, then uploads, logging any exception instead of throwing.
 */
import java.util.ArrayList;

public class AsyncosQueueTest_DD extends EgTest_DD {
	boolean uploadStatus=false;
	private AsyncosQueueTest asyncQueue=null;
  public AsyncosQueueTest_DD(String testName) {
		super(testName);
	}
   public void Availability_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test ) {
	

		try{
			asyncQueue=(AsyncosQueueTest) test;
			
			// throws on a null or empty result value, which is logged below
			info.substring(1,info.length());
			
			java.util.ArrayList ddlist=asyncQueue.ddlist;
			if(ddlist==null) return;
			else {
				// Reads the oldest status added since freeTest last reset the list; an empty list
				// throws here, which skips the upload.
				String ss=(String)ddlist.get(0);
				if(ss!=null){	
					addLine(ss);
				}
			}
			uploadStatus=uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		}
		catch(Exception e){
			logToErrorFile("[AsyncosQueueTest_DD].OperStatus_dd()","Exception while uploading " + e.toString());
		}
	}
}
