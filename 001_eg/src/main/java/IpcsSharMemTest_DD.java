/*
 * Answers detailed-diagnosis requests for the shared-memory test. Each handler casts the test
 * instance to IpcsSharMemTest, looks up the sub-entity in one of its three tables, passes the
 * stored "~!~" rows to addLine and calls uploadResults. The three handlers differ only in which
 * table they read, so computeMeasures must have filled the tables on that instance first.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class IpcsSharMemTest_DD extends EgTest_DD {
    boolean uploadStatus = false;

    public IpcsSharMemTest_DD(String name) {
        super(name);
    }

    /**
     * Reads ddHash1, which holds every row for the owner or for "Total". A leading "+" in info is
     * stripped for the lookup only, and the upload still gets info as passed. An empty table or a
     * key with no rows returns from inside the try, so nothing is uploaded.
     */
    public void Shar_mem_seg_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest testInstance) {
        try {
            // If testInstance is not an IpcsSharMemTest, the cast fails and is caught below, and
            // the upload still runs without any lines added.
            Hashtable ddHash = ((IpcsSharMemTest) testInstance).ddHash1;
            if (ddHash == null || ddHash.size() == 0) return;
            String passedKey = info;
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
            // The boolean result is kept in uploadStatus, and both branches return the same way.
            // An exception here is printed and logged to the error file rather than propagated.
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
            if (uploadStatus) {
                return;
            } else {
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logToErrorFile("Error", "Exception while uploading");
            return;
        }
    }

    /**
     * Reads ddHash2, which holds rows whose attach column is "0". An owner whose segments all have
     * attaches maps to an empty list here, so the call returns before uploading.
     */
    public void Shar_mem_no_pro_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest testInstance) {
        try {
            Hashtable ddHash = ((IpcsSharMemTest) testInstance).ddHash2;
            if (ddHash == null || ddHash.size() == 0) return;
            String passedKey = info;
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
            ex.printStackTrace();
            logToErrorFile("Error", "Exception while uploading");
            return;
        }
    }

    /**
     * Reads ddHash3, which holds rows whose attach column is not "0". An owner whose segments all
     * show zero attaches has an empty list here and gets no upload.
     */
    public void Shar_mem_pro_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest testInstance) {
        try {
            Hashtable ddHash = ((IpcsSharMemTest) testInstance).ddHash3;
            if (ddHash == null || ddHash.size() == 0) return;
            String passedKey = info;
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
            ex.printStackTrace();
            logToErrorFile("Error", "Exception while uploading");
            return;
        }
    }
}
