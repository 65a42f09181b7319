/*
 * Builds the detail line for one fan. OperState_dd takes the fan name from info and fetches the
 * seven strings UCSFIConnsFanTest left in fabricInconnsFanDDHash. It joins them with fieldSep into
 * a line for addLine, then calls uploadResults.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class UCSFIConnsFanTest_DD extends EgTest_DD {

	boolean uploadStatus = false;

	public UCSFIConnsFanTest_DD(String args) {
		super(args);

	}

	public void OperState_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost,
			String msmtTime, String state, EgTest testObj) {
		String nline = null;
		try {

			String rptingName = "";

			// Only an info value starting with "+" gives a name; for example, "+fan-1" gives
			// "fan-1". Any other info looks up the empty string.
			if (info.startsWith("+")) {
				rptingName = info.substring(1);
			}

			// testObj must be a UCSFIConnsFanTest; otherwise the cast fails into the catch below
			// and the upload still runs.
			Hashtable overallHash = ((UCSFIConnsFanTest) testObj).fabricInconnsFanDDHash;

			// These returns leave the method, so neither addLine nor uploadResults runs.
			if ((overallHash == null) || (overallHash.size() == 0)) {
				return;
			}

			if (!overallHash.containsKey(rptingName)) {
				return;
			}

			ArrayList tList = (ArrayList) overallHash.get(rptingName);

			if ((tList == null) || (tList.size() < 7))
				return;

			String id = (String) tList.get(0);

			String model = (String) tList.get(1);

			String module = (String) tList.get(2);

			String revision = (String) tList.get(3);

			String serial = (String) tList.get(4);

			String tray = (String) tList.get(5);

			String vendor = (String) tList.get(6);

			// The seven fields are joined in stored order, with "-" wherever the test found a
			// field empty.
			nline = id
					+ fieldSep + model 
					+ fieldSep + module
					+ fieldSep + revision
					+ fieldSep + serial
					+ fieldSep + tray
					+ fieldSep + vendor
					;
			
			addLine(nline);

		} catch (Exception e) {
			String error = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", "UCSFIConnsFanTest_DD", error);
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
