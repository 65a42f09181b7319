import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Writes one detailed-diagnosis line of fan module descriptors for the key being uploaded.
 */
public class UCSFIConnsFanMTest_DD extends EgTest_DD {
	
	boolean uploadStatus = false;
	
    public UCSFIConnsFanMTest_DD(String args) {
        super(args);
    }

    public void OperState_dd(String methodName, String measureName, String targetHost,String reportingName, String portNo,String siteName, String info,String msmtHost, String msmtTime, String state, EgTest egTestobj) {
        String keyStr = null;
        try {
            keyStr = "";
            // A key without a leading "+" leaves keyStr empty and adds no line; the method then
            // returns before the upload, which would have had nothing to send.
            if (info.startsWith("+")) keyStr = info.substring(1);
            Hashtable ddHash = ((UCSFIConnsFanMTest)egTestobj).FIFanModuleDDHash;
            if (ddHash == null || ddHash.size() == 0) return;
            if (!ddHash.containsKey(keyStr)) return;
            ArrayList list = (ArrayList)ddHash.get(keyStr);
            // Fewer than six entries would make the positional reads fail, so the line is skipped.
            if (list == null || list.size() < 6) return;
            String id = "-", model = "-", revision = "-", serialStr = "-", trayStr = "-", vendor = "-";
            id = (String)list.get(0);
            model = (String)list.get(1);
            revision = (String)list.get(2);
            serialStr = (String)list.get(3);
            trayStr = (String)list.get(4);
            vendor = (String)list.get(5);
            addLine(id + fieldSep + model + fieldSep + revision
                    + fieldSep + serialStr + fieldSep + trayStr + fieldSep +  vendor);
        } catch (Exception e) {
            String strErr = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile("ERROR", "UCSFIConnsFanMTest_DD", strErr);
            e.printStackTrace();
        }
        // Runs when a line was added or the step above threw; an early return above skips it,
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
