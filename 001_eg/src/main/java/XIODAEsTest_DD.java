/*
 * Writes the stored detail lines for one DAE and then uploads them. fruLCState_dd takes the DAE
 * name from info after a leading "+". It looks that name up in the table of the XIODAEsTest
 * instance passed in and adds each string as a line before calling uploadResults.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class XIODAEsTest_DD extends EgTest_DD {
	boolean uploadStatus = false;
	Hashtable xioDAEsDDHashtable = null;

	public XIODAEsTest_DD(String testName) {
		super(testName);
		System.out.println(getClass().getName() + " constructor");
	}

	public void fruLCState_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest xioDAEObj) {
		try {
			xioDAEsDDHashtable = ((XIODAEsTest) xioDAEObj).xioDAEsDDHashtable;
			String key = "";
			// check 'info' field to get DD name
			if (info.startsWith("+")) {
				key = info.substring(1, info.length());
			}
			ArrayList ddArrayList = (ArrayList) xioDAEsDDHashtable.get(key);
			// With no stored line for this name the method returns here, so nothing is uploaded.
			// An exception above is only printed, and the upload still runs.
			if (ddArrayList == null || ddArrayList.size() < 1) {
				return;
			}
			for (int i = 0; i < ddArrayList.size(); i++) {
				addLine((String) (ddArrayList.get(i)));
			}
		} catch (Exception e) {
			System.out.println("Exception in " + reportingName + ":" + getClass().getName() + " fruLCState_dd(): " + e.toString());
			e.printStackTrace();
		}
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		} catch (Exception e) {
			logToErrorFile("Error", "Exception while uploading " + reportingName + ":" + getClass().getName());
		}
	}

}
