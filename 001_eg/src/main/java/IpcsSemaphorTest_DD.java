/*
 * Answers the detailed-diagnosis request for the semaphore test. It takes the rows that
 * IpcsSemaphorTest.computeMeasures stored in ddHash under the requested owner or "Total", passes
 * each to addLine, and then calls uploadResults.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class IpcsSemaphorTest_DD extends EgTest_DD {
    boolean uploadStatus = false;

    public IpcsSemaphorTest_DD(String name) {
        super(name);
    }

    public void No_semaphor_set_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest testInstance) {
        try {
            Hashtable ddHash = ((IpcsSemaphorTest) testInstance).ddHash;
            // An empty table or a key with no rows returns from inside the try, so nothing is
            // uploaded. Only an exception here falls through to the upload.
            if (ddHash == null || ddHash.size() == 0) return;
            String passedKey = info;
            // A leading "+" on the sub-entity is dropped before the lookup, so "+root" finds
            // "root". The original info is still passed to the upload.
            if (info.startsWith("+")) {
                passedKey = info.substring(1, info.length());
            }
            ArrayList vDDInfo = (ArrayList) ddHash.get(passedKey);
            if (vDDInfo == null || vDDInfo.size() == 0) return;
            int nInfo = vDDInfo.size();
            for (int i = 0; i < nInfo; i++) {
                String dd = (String) vDDInfo.get(i);
                if (dd == null || dd.length() == 0) continue;
                addLine(dd);
            }
        } catch (Exception ex) {
            // upload whatever lines were added
        }
        try {
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
            if (uploadStatus) {
                return;
            } else {
                return;
            }
        } catch (Exception ex) {
            // Upload exceptions are printed and logged to the error file, not rethrown.
            ex.printStackTrace();
            logToErrorFile("Error", "Exception while uploading");
            return;
        }
    }
}
