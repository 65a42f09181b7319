/*
 * Builds the detail line for one entry. Operability_dd takes the name after a leading "+" in info
 * and fetches the five strings UCSFIConnsTest left in chassisFIConnsDDHash. It joins them with
 * fieldSep for addLine, then calls uploadResults.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class UCSFIConnsTest_DD extends EgTest_DD {

	boolean uploadStatus = false;

	public UCSFIConnsTest_DD(String args) {
		super(args);

	}

	public void Operability_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost,
			String msmtTime, String state, EgTest testObj) {
		String nline = null;
		try {

			String rptingName = "";

			// Any other info looks up the empty string, which exists in the table only if some key
			// trimmed to it, such as "x/".
			if (info.startsWith("+")) {
				rptingName = info.substring(1);
			}

			// testObj must be a UCSFIConnsTest; otherwise the cast fails into the catch below and
			// the upload still runs.
			Hashtable overallHash = ((UCSFIConnsTest) testObj).chassisFIConnsDDHash;

			// These returns leave the method, so neither addLine nor uploadResults runs.
			if ((overallHash == null) || (overallHash.size() == 0)) {
				return;
			}

			if (!overallHash.containsKey(rptingName)) {
				return;
			}

			ArrayList arrList = (ArrayList) overallHash.get(rptingName);

			if ((arrList == null) || (arrList.size() < 5))
				return;
			String id = (String) arrList.get(0);

			String model = (String) arrList.get(1);

			String revision = (String) arrList.get(2);

			String serial = (String) arrList.get(3);

			String vendor = (String) arrList.get(4);

			nline = id + fieldSep + model + fieldSep + revision + fieldSep
					+ serial + fieldSep + vendor;

			addLine(nline);

		} catch (Exception e) {
			String error = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", "UCSFIConnsTest_DD", error);
			e.printStackTrace();
		}

		// Reached after addLine or after an exception above, but never after the early returns.
		try {

			uploadStatus = uploadResults(methodName, measureName,
					reportingName, portNo, siteName, info, msmtHost,
					msmtTime, state);

			if (uploadStatus) {

			} else {

			}
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}

	}

}
