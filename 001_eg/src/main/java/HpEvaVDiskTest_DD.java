/*
 * Supplies the detailed diagnosis for the HP EVA virtual disk test. Read_hit_requests_dd drops the
 * first character of siteName to get a config name, looks up that config's virtual disk group in
 * the test's ddVirDisk table, adds the group as a line and uploads the result.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class HpEvaVDiskTest_DD extends EgTest_DD {

    boolean uploadStatus = false;

    private HpEvaVDiskTest disc = null;

    public HpEvaVDiskTest_DD(String args) {
        super(args);
    }

    public void Read_hit_requests_dd(String methodName, String measureName, String targetHost,
            String reportingName, String portNo, String siteName, String info,
            String msmtHost, String msmtTime,
            String state, EgTest test) {
        try {
            HpEvaVDiskTest disc = (HpEvaVDiskTest) test;

            // Strips the first character of siteName to get the config name used as the key in
            // ddVirDisk.
            String keyName = siteName.substring(1, siteName.length());
            // ddVirDisk is filled by the last computeMeasures run. A key with no entry makes the
            // lookup below throw, so the error is logged and nothing is uploaded.
            Hashtable valuesTable = disc.ddVirDisk;
            if (valuesTable != null) {
                String vDisk_Group = (String) ((ArrayList) valuesTable.get(keyName)).get(0);
                if (vDisk_Group != null) {
                    addLine(vDisk_Group);
                }
            }

            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName,
                    info, msmtHost, msmtTime, state);
            if (uploadStatus) {
                return;
            }
        } catch (Exception ex) {
            logToErrorFile("Error", "HpEvaVDiskTest_DD.Read_hit_requests_dd-->" + ex.toString());
        }
    }
}
