/*
 * Builds the drill-down for one controller reported by HiVSPGxCntrlStTest. It strips the first
 * character of info to get the controller name, reads that controller's raw status and message
 * from the test's public tables, and adds them as one fieldSep-separated line before uploading the
 * results.
 */
import java.util.Hashtable;

/*
 * Drill down class of HiVSPGxCntrlStTest: adds the controller status and message
 * line before uploading the results.
 */
public class HiVSPGxCntrlStTest_DD extends EgTest_DD {

    boolean uploadStatus = false;
    private HiVSPGxCntrlStTest sensor = null;

    public HiVSPGxCntrlStTest_DD(String testName) {
        super(testName);
    }

    public void Controller_status_dd(String methodName, String measureName, String targetHost, String reportingName,
            String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest testObj) {
        try {
            // A testObj of another type makes the cast throw; the error is logged and no upload
            // happens.
            sensor = (HiVSPGxCntrlStTest) testObj;
            // drop the leading character to get the descriptor key
            String ddKey = info.substring(1, info.length());
            // The key must match the name stored by computeMeasures; for example, info "xCTL1"
            // yields "CTL1".
            Hashtable ct = sensor.ddDeviceSts;
            Hashtable ch = sensor.ddDeviceMsg;
            // Null tables mean no poll has run yet, so the method returns without uploading.
            if (ct == null || ch == null)
                return;
            String controllerSts = (String) ct.get(ddKey);
            String controllerMsg = (String) ch.get(ddKey);
            // If either value is missing or empty, no line is added, but uploadResults is still
            // called.
            if (controllerSts != null && controllerMsg != null && controllerSts.length() > 0 && controllerMsg.length() > 0) {
                addLine(controllerSts + fieldSep + controllerMsg);
            }

            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info,
                msmtHost, msmtTime, state);

            if (uploadStatus) {
                return;
            }
        } catch (Exception e) {
            logToErrorFile("[HiVSPGxCntrlStTest_DD].Controller_status_dd()",
                    "Exception while uploading " + e.toString());
        }
    }
}
