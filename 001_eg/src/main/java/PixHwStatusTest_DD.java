/*
 * Builds and uploads the detailed-diagnosis line for one component from the label and detail list
 * that PixHwStatusTest left in its ddHash.
 */
import java.util.ArrayList;

public class PixHwStatusTest_DD extends EgTest_DD{
	boolean uploadStatus = false;

	public PixHwStatusTest_DD(String testName) {
		super(testName);
	}

	public void Status_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost,
			String msmtTime, String state, EgTest egTest) {
		PixHwStatusTest egt = (PixHwStatusTest) egTest;
		// The key is info without its first character and has to equal a component description
		// used as a ddHash key.
		String key = info.substring(1);
		ArrayList ddList = (ArrayList) egt.ddHash.get(key);

		StringBuffer sb = new StringBuffer();
		if (ddList != null && ddList.size() > 0) {
			for (int i = 0; i < ddList.size(); i++) {
				String val = (String) ddList.get(i);
				sb.append(val + fieldSep);
			}
			String str = sb.toString();
			// Joins the items with fieldSep and cuts off the trailing separator, so [down, fan]
			// becomes down, fieldSep, fan. The upload below runs even when no line was added.
			addLine(str.substring(0, str.lastIndexOf(fieldSep)));
		}
		try {
			uploadStatus = uploadResults(methodName, measureName,
					reportingName, portNo, siteName,
					info, msmtHost, msmtTime, state);
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
		return;
	}
}
