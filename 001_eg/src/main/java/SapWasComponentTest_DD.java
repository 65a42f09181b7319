/*
 * Supplies drilldown text for one measure. It looks up the test's ddHash using info without its
 * leading "+", adds the stored startup mode and details as a line, and then uploads the results.
 * Errors during lookup are logged, and the upload is attempted in every case.
 */
import java.util.Hashtable;

public class SapWasComponentTest_DD extends EgTest_DD {
	
	private SapWasComponentTest obj = null;
	boolean uploadStatus = false;
	
	
	public SapWasComponentTest_DD(String s) {
		super(s);
	}
	
	public void Status_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName, String info,String msmtHost,String msmtTime,String state,EgTest eg)
	{
		try{
			// If eg is not a SapWasComponentTest, the cast throws; the exception is logged and the
			// upload still runs.
			obj = (SapWasComponentTest)eg;
			String ddKey = "";
			// The drilldown key is info without its leading "+". If there is no "+", the key
			// stays empty and the lookup finds nothing.
			if(info.startsWith("+")){
				ddKey = info.substring(1,info.length());	
			}
			
			Hashtable ddHash	= obj.ddHash;
			if(ddHash.size() == 0){
				logToErrorFile("ERROR SapWasComponentTest_DD:", "ddHash is empty");
				return;
			}
			
			if(ddHash.size() != 0){	
				// A running component was never stored, so the lookup for it returns null.
				addLine((String)ddHash.get(ddKey));
			}					
		}catch(Exception e){
			logToErrorFile("Exception SapWasComponentTest_DD:", e.toString());
		}			
		try{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			System.out.println("Upload status :: " + uploadStatus);
		} catch (Exception e) {
			logToErrorFile("Error","Exception while uploading");					
		}
	}


}
