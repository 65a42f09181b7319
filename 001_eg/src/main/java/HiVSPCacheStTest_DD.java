/*
 * Builds the detailed-diagnosis line for one cache status measure from the tables HiVSPCacheStTest
 * filled on its latest computeMeasures run, then uploads it. Passing any other test type fails the
 * cast, and the exception is logged.
 */
import java.util.Hashtable;

public class HiVSPCacheStTest_DD extends EgTest_DD {

	boolean uploadStatus = false;
	private HiVSPCacheStTest sensor = null;

	public HiVSPCacheStTest_DD(String testName) {
		super(testName);
	}

	public void Cache_status_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest objTest){
		try {
			sensor = (HiVSPCacheStTest) objTest;
			// Drops the first character of info, for example "xName" becomes "Name", which must
			// match a dirName key stored by the test.
			String key = info.substring(1,info.length());
			Hashtable deviceStatuses = sensor.ddDeviceSts;
			Hashtable deviceMessages = sensor.ddDeviceMsg;

			if(deviceStatuses == null || deviceMessages == null){
				return;
			}
			String strStatus = (String) deviceStatuses.get(key);
			String strMessage = (String) deviceMessages.get(key);
			// A line is added only when both status and message are non-empty, but uploadResults
			// runs either way.
			if((strStatus != null) && (strMessage != null) && (strStatus.length() > 0) && (strMessage.length() > 0)){
				addLine(strStatus + fieldSep + strMessage);
			}
			uploadStatus = uploadResults(methodName, measureName, reportingName,portNo, siteName, info,msmtHost, msmtTime, state);
			if(uploadStatus){
			}
		} catch (Exception e) {
			logToErrorFile("[HiVSPCacheStTest_DD].Cache_status_dd()","Exception while uploading "+e.toString());  
		}
	}
}
