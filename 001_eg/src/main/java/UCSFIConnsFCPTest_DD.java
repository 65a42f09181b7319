import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Writes one detailed-diagnosis line of port descriptors for the key being uploaded.
 */
public class UCSFIConnsFCPTest_DD extends EgTest_DD {
	
	boolean uploadStatus = false;
	
	public UCSFIConnsFCPTest_DD(String args) { 
		super(args);
	}
	/**
	 * A key without a leading "+" leaves keyStr empty, so no line is added and the method returns
	 * before the upload, which would have had nothing to send.
	 */
	public void OperState_dd(String methodName, String measureName, String targetHost,String reportingName, String portNo,String siteName, String info,String msmtHost, String msmtTime, String state, EgTest egTestobj) {
		String keyStr = null;
		try {
			keyStr = "";
			if (info.startsWith("+")) keyStr = info.substring(1);
			Hashtable ddHash = ((UCSFIConnsFCPTest)egTestobj).fcPortsDDHash;
			if (ddHash == null || ddHash.size() == 0) return;
			if (!ddHash.containsKey(keyStr)) return;
			ArrayList list = (ArrayList)ddHash.get(keyStr);
			// Fewer than seven entries would make the positional reads below fail, so the line is
			// skipped.
			if (list == null || list.size() < 7) return;
	        String portId = "-", slotId = "-", ifType = "-", typeStr = "-", transportStr = "-", wwnStr = "-", modeStr = "-";
			portId = (String)list.get(0);
	        slotId = (String)list.get(1);
	        ifType = (String)list.get(2);
	        typeStr = (String)list.get(3);
	        transportStr = (String)list.get(4);
	        wwnStr = (String)list.get(5);
	        modeStr = (String)list.get(6);
	        addLine(portId + fieldSep + slotId + fieldSep + ifType + fieldSep + typeStr + fieldSep +
						 transportStr + fieldSep + wwnStr + fieldSep + modeStr);
		} catch (Exception e) {
		    String strErr = EgInstallInfo.getStackTraceAsString(e);
		    logToErrorFile("ERROR", "UCSFIConnsFCPTest_DD", strErr);
			e.printStackTrace();
		}
        // Runs when the descriptor step added its line or threw; an early return above skips it,
        // and then no line was added, so uploadResults would have had nothing to send.
        try {
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
            if(uploadStatus == true){
            }
        }catch (Exception e) {
            e.printStackTrace();
            logToErrorFile("Error","Exception while uploading");
        }	
	}
}
