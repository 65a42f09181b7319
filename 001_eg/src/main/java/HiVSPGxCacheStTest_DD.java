/*
 * Builds the drill-down for one entry reported by HiVSPGxCacheStTest. It derives the key from
 * info, reads that entry's raw status and configured message from the test object's public tables,
 * and joins them with fieldSep into one line before uploading.
 */
import java.util.Hashtable;

/*
 * Drill down class of HiVSPGxCacheStTest: adds the device status and message
 * line before uploading the results.
 */
public class HiVSPGxCacheStTest_DD extends EgTest_DD {

    boolean uploadStatus = false;
    private HiVSPGxCacheStTest sensor = null;

    public HiVSPGxCacheStTest_DD(String testName) {
        super(testName);
    }

    public void Cache_status_dd(String methodName, String measureName, String targetHost, String reportingName,
            String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest testObj) {
        try {
            // The cast fails unless testObj is a HiVSPGxCacheStTest; that exception is logged and
            // nothing is uploaded.
            sensor = (HiVSPGxCacheStTest) testObj;
            // drop the leading character to get the descriptor key
            String ddKey = info.substring(1, info.length());
            // The key must equal the name used in computeMeasures; for example, info "xDisk1"
            // gives "Disk1".
            Hashtable ct = sensor.ddDeviceSts;
            Hashtable ch = sensor.ddDeviceMsg;
            // The tables are null only before freeTest has first run, and in that case nothing is
            // uploaded.
            if (ct == null || ch == null)
                return;
            String DeviceSts = (String) ct.get(ddKey);
            String DeviceMsg = (String) ch.get(ddKey);
            // A missing or empty status or message skips the line, but the upload below still
            // happens.
            if (DeviceSts != null && DeviceMsg != null && DeviceSts.length() > 0 && DeviceMsg.length() > 0) {

                addLine(DeviceSts + fieldSep + DeviceMsg);
            }

            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info,
                msmtHost, msmtTime, state);
            if (uploadStatus) {
                return;
            }
        } catch (Exception e) {
            logToErrorFile("[HiVSPGxCacheStTest_DD].Cache_status_dd()",
                    "Exception while uploading " + e.toString());
        }
    }

}
