import java.util.Hashtable;

/*
 * Drill down class of HiVSPGxDriveStTest: adds the drive status and message
 * line before uploading the results.
 */
public class HiVSPGxDriveStTest_DD extends EgTest_DD {

    boolean uploadStatus = false;
    private HiVSPGxDriveStTest sensor = null;

    public HiVSPGxDriveStTest_DD(String lib) {
        super(lib);
    }

    public void Drive_status_dd(String hostName, String testIndex, String statTime, String statDate,
            String monitorName, String ddName, String keyCol, String className, String valueCol, String scalarData, EgTest testObj) {
        try {
            sensor = (HiVSPGxDriveStTest) testObj;
            // drop the leading character to get the descriptor key
            String ddKey = keyCol.substring(1, keyCol.length());
            Hashtable ct = sensor.ddDeviceSts;
            Hashtable ch = sensor.ddDeviceMsg;
            if (ct == null || ch == null)
                return;
            String driveSts = (String) ct.get(ddKey);
            String driveMsg = (String) ch.get(ddKey);
            // A line is added only when both values are non-empty; results upload either way.
            if (driveSts != null && driveMsg != null && driveSts.length() > 0 && driveMsg.length() > 0) {
                addLine(driveSts + fieldSep + driveMsg);
            }

            uploadStatus = uploadResults(hostName, testIndex, statDate, monitorName, ddName, keyCol,
                className, valueCol, scalarData);
            if (uploadStatus) {
                return;
            }
        } catch (Exception e) {
            logToErrorFile("[HiVSPGxDriveStTest_DD].Drive_status_dd()",
                    "Exception while uploading " + e.toString());
        }
    }

}
