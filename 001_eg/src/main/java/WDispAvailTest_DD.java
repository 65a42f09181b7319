/*
 * Uploads the detail lines that WDispAvailTest gathered in ddList, one line per entry, as the
 * detail for a status measure.
 */
import java.util.ArrayList;

public final class WDispAvailTest_DD extends EgTest_DD{
	
	boolean uploadStatus  = false;
	private WDispAvailTest obj = null;

	public WDispAvailTest_DD(String args)
	{
		super(args);		
		
	}
	
	public void status_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test)
	{
		try {
			obj = (WDispAvailTest)test;
			ArrayList ddList = obj.ddList;
			// A missing or empty list returns before any upload; a failed cast or read is logged,
			// and the upload still runs.
			if(ddList == null || ddList.size()<1){
				return ;
		}
		for(int i=0; i < ddList.size(); i++){
			addLine((String)ddList.get(i));
		}
		} catch (Exception e) {
				logToErrorFile("Error", "WDispAvailTest_DD "+e.toString());
				e.printStackTrace();
		}
		
		try{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(!uploadStatus){
				return;
		}
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");		
		}
	
	}

}
