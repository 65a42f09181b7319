import java.util.Hashtable;

/*
 * Drill down class of HiVSPGxCntrlStTest: adds the controller status and message
 * line before uploading the results.
 */
public class HiVSPGxCntrlStTest_DD extends EgTest_DD {

    boolean uploadStatus = false;
    private HiVSPGxCntrlStTest sensor = null;

    public HiVSPGxCntrlStTest_DD(String lib) {
        super(lib);
    }

    public void Controller_status_dd(String hostName, String testIndex, String statTime, String statDate,
            String monitorName, String ddName, String keyCol, String className, String valueCol, String scalarData, EgTest testObj) {
        try {
            sensor = (HiVSPGxCntrlStTest) testObj;
            // drop the leading character to get the descriptor key
            String ddKey = keyCol.substring(1, keyCol.length());
            Hashtable ct = sensor.ddDeviceSts;
            Hashtable ch = sensor.ddDeviceMsg;
            if (ct == null || ch == null)
                return;
            String controllerSts = (String) ct.get(ddKey);
            String controllerMsg = (String) ch.get(ddKey);
            // Both status and message must be non-empty before a line is added; the upload happens
            // regardless.
            if (controllerSts != null && controllerMsg != null && controllerSts.length() > 0 && controllerMsg.length() > 0) {
                addLine(controllerSts + fieldSep + controllerMsg);
            }

            uploadStatus = uploadResults(hostName, testIndex, statDate, monitorName, ddName, keyCol,
                className, valueCol, scalarData);

            if (uploadStatus) {
                return;
            }
        } catch (Exception e) {
            logToErrorFile("[HiVSPGxCntrlStTest_DD].Controller_status_dd()",
                    "Exception while uploading " + e.toString());
        }
    }
}
