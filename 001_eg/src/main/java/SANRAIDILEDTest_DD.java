/*
 * Copies the detail lines stored in the given SANRAIDILEDTest's table under a key taken from info,
 * adds them as output lines, then uploads the results.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class SANRAIDILEDTest_DD extends EgTest_DD{

	boolean uploadStatus = false;
	Hashtable genericSMISILEDDDHashtable = null;

	public SANRAIDILEDTest_DD(String testName){
		super(testName);
	}

	public void color_dd (String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info,
			String msmtHost, String msmtTime, String state, EgTest test) {

		try {
			genericSMISILEDDDHashtable = ((SANRAIDILEDTest)test).genericSMISILEDDDHashtable;
			String key = "";
			// Only a leading plus is stripped, so "+disk1" gives key "disk1"; any other info
			// leaves the key empty.
			if(info.startsWith("+")) {
				key = info.substring(1,info.length());
			}
			ArrayList dataList = (ArrayList)genericSMISILEDDDHashtable.get(key);

			// Returning here also skips the upload below.
			if(dataList == null || dataList.size() < 1) {
				return;
			}

			for(int i=0;i<dataList.size();i++) {
				addLine((String)dataList.get(i));
			}
		}
		catch (Exception e) {
			// A failed lookup or cast is only printed, and the upload still runs.
			System.out.println("Exception in " + this.getClass().getName() + " color_dd(): " + e.toString());
			e.printStackTrace();
		}

		// upload data driven results.
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus){}
		}
		catch(Exception e) {
			logToErrorFile("Error","Exception while uploading " + this.getClass().getName());
		}

	}
}
