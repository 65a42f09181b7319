import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Writes the detail lines that XIODAEsTest collected for one DAE and uploads them.
 */
public class XIODAEsTest_DD extends EgTest_DD {
	boolean uploadStatus = false;
	Hashtable xioDAEsDDHashtable = null;

	public XIODAEsTest_DD(String xmlDataFileStr) {
		super(xmlDataFileStr);
		System.out.println(getClass().getName() + " constructor");
	}

	public void fruLCState_dd(String dataFileName, String dataFileExt, String contentType, String itemName, String measureStr, String contentID, String ddCodeName, String arrayDataType, String compressType, String itemDetails, EgTest xioDAEObj) {
		try {
			xioDAEsDDHashtable = ((XIODAEsTest) xioDAEObj).xioDAEsDDHashtable;
			String key = "";
			// check 'ddCodeName' field to get DD name
			if (ddCodeName.startsWith("+")) {
				key = ddCodeName.substring(1, ddCodeName.length());
			}
			ArrayList ddArrayList = (ArrayList) xioDAEsDDHashtable.get(key);
			if (ddArrayList == null || ddArrayList.size() < 1) {
				return;
			}
			for (int i = 0; i < ddArrayList.size(); i++) {
				addLine((String) (ddArrayList.get(i)));
			}
		} catch (Exception e) {
			System.out.println("Exception in " + itemName + ":" + getClass().getName() + " fruLCState_dd(): " + e.toString());
			e.printStackTrace();
		}
		// The upload runs even when no lines were added or the lookup above threw, since it sits
		// outside the first try.
		try {
			uploadStatus = uploadResults(dataFileName, dataFileExt, itemName, measureStr, contentID, ddCodeName, arrayDataType, compressType, itemDetails);
		} catch (Exception e) {
			logToErrorFile("Error", "Exception while uploading " + itemName + ":" + getClass().getName());
		}
	}

}
