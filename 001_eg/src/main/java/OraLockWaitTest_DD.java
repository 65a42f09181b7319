import java.util.ArrayList;
import java.util.Hashtable;

public class OraLockWaitTest_DD extends EgTest_DD {

    boolean uploadStatus = false;

    public OraLockWaitTest_DD(String name) {
        super(name);
    }

    /**
     * Uploads the detail rows that the last computeMeasures run stored under info; it reads
     * the test object's ddHash directly, so it must run after that method on the same instance.
     */
    public void Num_of_lock_waits_dd(String methodName, String measureName, String targetHost,
                                     String reportingName, String portNo, String siteName,
                                     String info, String msmtHost, String msmtTime,
                                     String state, EgTest egtObj) {

        Hashtable ddHash = ((OraLockWaitTest)egtObj).ddHash;

        // No data, or no rows for this measure key, means nothing is added and no upload is
        // attempted.
        if (ddHash == null || ddHash.size() == 0) {
            return;
        }

        ArrayList ddRows = (ArrayList)ddHash.get(info);

        if (ddRows == null || ddRows.size() == 0) {
            return;
        }
        for (int i = 0; i < ddRows.size(); i++) {
            this.addLine((String)ddRows.get(i));
        }
        try {
            this.uploadStatus =
                    this.uploadResults(methodName, measureName, reportingName, portNo, siteName, info,
                                       msmtHost, msmtTime, state);
            if (this.uploadStatus) {
            } else {
            }
        } catch (Exception ue) {
            ue.printStackTrace();
            logToErrorFile("Error", "Exception while uploading");
        }
        return;

    }

}
