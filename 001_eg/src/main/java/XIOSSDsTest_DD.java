/*
 * Copies the detail lines that the calling XIOSSDsTest stored for one measurement into this
 * object, then uploads them with the measurement fields. If no lines are stored for the name, it
 * returns without uploading. An exception during the lookup is printed, and the upload still runs.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class XIOSSDsTest_DD extends EgTest_DD {

	boolean uploadStatus = false;
	Hashtable ssdDDHashtable = null;

	public XIOSSDsTest_DD(String testName) {
		// calling base
		super(testName);
		System.out.println(this.getClass().getName() + " constructor");
	}

	public void ssdHealthState_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime, String state,
			EgTest caller) {

		try {
			// The caller must be an XIOSSDsTest. If it is not, the cast throws, the exception is
			// printed, and control falls through to the upload with no lines added.
			ssdDDHashtable = ((XIOSSDsTest) caller).ssdDDHashtable;

			String key = "";

			// The table is keyed by the name without its leading "+". An info without "+" looks up
			// the empty key.
			if (info.startsWith("+"))
				key = info.substring(1, info.length());

			ArrayList ddArrayList = (ArrayList) ssdDDHashtable.get(key);

			if (ddArrayList == null || ddArrayList.size() < 1)
				return;

			// ddArrayList will contain lines of strings required for the DD
			// upload. add all the
			// lines to addLine
			for (int i = 0; i < ddArrayList.size(); i++)
				this.addLine((String) ddArrayList.get(i));

		} catch (Exception e) {
			System.out.println("Exception in " + this.getClass().getName()
					+ " ssdHealthState_dd(): " + e.toString());
			e.printStackTrace();
		}

		// Making a call to upload the DD results
		try {

			// A failing upload is logged to the error file rather than rethrown.
			uploadStatus = this.uploadResults(methodName, measureName, reportingName,
					portNo, siteName, info, msmtHost, msmtTime, state);

			if (uploadStatus == true)
				;
			else {
			}

		} catch (Exception e) {
			this.logToErrorFile("Error",
					"Exception while uploading " + this.getClass().getName());
		}

	}

}
