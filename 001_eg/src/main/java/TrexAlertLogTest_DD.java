/*
 * Uploads detailed-diagnosis lines for one measure. It looks up the info key in the test's pattern
 * table, flattens the nested lists of strings found there into trimmed lines, and sends them with
 * uploadResults.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class TrexAlertLogTest_DD extends EgTest_DD {

    boolean uploadStatus = false;

    public TrexAlertLogTest_DD(String test) {
        super(test);
    }

    public void Num_messages_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest egtst) {
        TrexAlertLogTest TD = (TrexAlertLogTest)egtst;
        Hashtable h_patternsAL = TD.h_patternsAL;
        // A null or empty table, an absent key or a null entry all return before any upload, so no
        // diagnosis is sent for that measure.
        if ((h_patternsAL == null) || (h_patternsAL.size() == 0)) {
            return;
        }
        if (!TD.h_patternsAL.containsKey(info)) {
            return;
        }
        ArrayList Patterns = (ArrayList)TD.h_patternsAL.get(info);
        if (Patterns == null) {
            return;
        }
        // Each entry is a list of lists of strings. Null inner lists are skipped, and a string
        // that trims to empty, such as "  ", adds no line.
        for (int i = 0; i < Patterns.size(); i++) {
            ArrayList Pattern = (ArrayList)Patterns.get(i);
            if (Pattern == null) {
                continue;
            }
            for (int j = 0; j < Pattern.size(); j++) {
                String array = (String)Pattern.get(j);
                String line = array.trim();
                if (line.length() > 0) {
                    addLine(line);
                }
            }
        }
        try {
            // The status is kept in the field. A failed upload or an exception is only printed or
            // logged and is never passed on to the caller.
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
            if (uploadStatus) {
                return;
            } else {
                System.out.println("TrexAlertLogTest : Upload results failed");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("TrexAlertLogTest : Exception while uploading : " + e.toString());
            logToErrorFile("Error", "TrexAlertLogTest : Exception while uploading : " + e.toString());
            return;
        }
    }
}
