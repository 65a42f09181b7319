/*
 * Builds the drill-down for one drive reported by HiVSPGxDriveStTest. It takes info without its
 * first character as the drive name, reads the drive's raw status and message from the test's
 * public tables, and joins them with fieldSep into one line before uploading.
 */
import java.util.Hashtable;

/*
 * Drill down class of HiVSPGxDriveStTest: adds the drive status and message
 * line before uploading the results.
 */
public class HiVSPGxDriveStTest_DD extends EgTest_DD {

    boolean uploadStatus = false;
    private HiVSPGxDriveStTest sensor = null;

    public HiVSPGxDriveStTest_DD(String testName) {
        super(testName);
    }

    public void Drive_status_dd(String methodName, String measureName, String targetHost, String reportingName,
            String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest testObj) {
        try {
            // The cast throws for any other test type; that exception is logged and nothing is
            // uploaded.
            sensor = (HiVSPGxDriveStTest) testObj;
            // drop the leading character to get the descriptor key
            String ddKey = info.substring(1, info.length());
            // The key must equal the drive name stored by computeMeasures; for example, info
            // "xHDD00" gives "HDD00".
            Hashtable ct = sensor.ddDeviceSts;
            Hashtable ch = sensor.ddDeviceMsg;
            // Both tables are null only before freeTest has run, and then the method returns
            // without uploading.
            if (ct == null || ch == null)
                return;
            String driveSts = (String) ct.get(ddKey);
            String driveMsg = (String) ch.get(ddKey);
            // A missing or empty status or message leaves out the line, but the upload below still
            // runs.
            if (driveSts != null && driveMsg != null && driveSts.length() > 0 && driveMsg.length() > 0) {
                addLine(driveSts + fieldSep + driveMsg);
            }

            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info,
                msmtHost, msmtTime, state);
            if (uploadStatus) {
                return;
            }
        } catch (Exception e) {
            logToErrorFile("[HiVSPGxDriveStTest_DD].Drive_status_dd()",
                    "Exception while uploading " + e.toString());
        }
    }

}
