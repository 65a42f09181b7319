import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This class is responsible to populate the dd values for the data receieved in the EgTest
 */

public class XIOSlotsTest_DD extends EgTest_DD {

	boolean uploadStatus = false;
	Hashtable ddHashtable = null;
	String className = this.getClass().getName();
	
	public XIOSlotsTest_DD(String testName) {
		// calling base
		super(testName);
		System.out.println(className + " constructor");
	}

	public void slotState_dd(String methodName, String measureName, String
			targetHost, String reportingName, String portNo, String
			siteName, String info, String msmtHost, String msmtTime,
			String state, EgTest egtest) {

		try {
			// The caller must be an XIOSlotsTest; its table is keyed by the "brick/slot" name
			// built during the poll.
			ddHashtable = ((XIOSlotsTest) egtest).xioSlotsDDHashtable;

			String key = "";

			// The key is info without its leading "+"; other names look up the empty key and add
			// no lines.
			if (info.startsWith("+")) {
				key = info.substring(1, info.length());
			}

			
			ArrayList ddArrayList = (ArrayList) ddHashtable.get(key);


			if (ddArrayList == null || ddArrayList.size() < 1)
				return;

			for (int i = 0; i < ddArrayList.size(); i++) {
				String str = (String) ddArrayList.get(i);
				this.addLine(str);
			}

		} catch (Exception e) {
			// reportingName is only used in messages here and passed through to the upload.
			System.out
					.println("Exception in " + reportingName + ":"
							+ this.getClass().getName()
							+ ".slotState_dd():" + e.toString());
			e.printStackTrace();
		}

		// to upload results DD
		try {
			// Runs even when no lines were added, as an early return happens only when the list is
			// missing.
			uploadStatus = this.uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if (uploadStatus) {
			} else {
			}
		} catch (Exception e) {
			this.logToErrorFile("Error", "Exception while uploading " + reportingName + ":" +className);
		}

	}

}
