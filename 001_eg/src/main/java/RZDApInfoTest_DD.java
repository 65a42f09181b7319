/*
 * Writes the radio detail lines that RZDApInfoTest gathered for one AP and then uploads the
 * result. Total_radio_dd takes the AP name from info and looks it up in that test's public ddHash.
 * It adds each line with addLine, then calls uploadResults in a separate try, so the upload still
 * runs when reading the lines fails.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class RZDApInfoTest_DD extends EgTest_DD {

	boolean uploadStatus = false;

	private RZDApInfoTest obj = null;

	public RZDApInfoTest_DD(String arg) {
		super(arg);
	}

	public void Total_radio_dd(String methodName, String measureName, String targetHost,
			String reportingName, String portNo, String siteName, String info,
			String msmtHost, String msmtTime, String state, EgTest EgomniTest) {

		try {

			// Any other test type throws ClassCastException, which the catch below logs before the
			// upload still runs.
			obj = (RZDApInfoTest) EgomniTest;

			Hashtable ddHash = obj.ddHash;

			String key0 = "";

			// key0 is set only when info starts with a plus sign: "+AP1" gives AP1.
			if (info.startsWith("+")) {

				key0 = info.substring(1, info.length());

			}

			if (ddHash != null && ddHash.size() > 0) {
				
				ArrayList ddList = (ArrayList) ddHash.get(key0);
				
				if (ddList != null && ddList.size() > 0) {

					for (int j = 0; j < ddList.size(); j++) {
						String ddLine = "";
						ddLine= (String) ddList.get(j);		
						addLine(ddLine);
					}
				}
			}

		}

		catch (Exception e) {
			logToErrorFile("Error",
					" ruckus_APinfo_ex_DD " + e.toString());
			e.printStackTrace();
		}

		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName,
					portNo, siteName, info, msmtHost, msmtTime, state);
			if (uploadStatus) {
			} else {
			}
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
	}

}
