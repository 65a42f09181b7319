import java.util.ArrayList;
import java.util.Hashtable;

public class RZDApInfoTest_DD extends EgTest_DD {

	boolean uploadStatus = false;

	private RZDApInfoTest obj = null;

	public RZDApInfoTest_DD(String arg) {
		super(arg);
	}

	/**
	 * Writes the detail lines that the test stored for this AP, then uploads, even when no lines
	 * were added or the lookup failed.
	 */
	public void Total_radio_dd(String entityName, String dataType, String time,
			String ipAddress, String strType, String entityName1, String keyNew,
			String Key, String severity, String node, EgTest EgomniTest) {

		try {

			obj = (RZDApInfoTest) EgomniTest;

			Hashtable ddHash = obj.ddHash;

			String key0 = "";

			// A key without a leading "+" leaves key0 empty, so no list is found and only the
			// upload runs.
			if (keyNew.startsWith("+")) {

				key0 = keyNew.substring(1, keyNew.length());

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
			uploadStatus = uploadResults(entityName, dataType, ipAddress,
					strType, entityName1, keyNew, Key, severity, node);
			if (uploadStatus) {
			} else {
			}
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
	}

}
