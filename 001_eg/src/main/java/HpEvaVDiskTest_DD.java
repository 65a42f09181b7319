import java.util.ArrayList;
import java.util.Hashtable;

public class HpEvaVDiskTest_DD extends EgTest_DD {

    boolean uploadStatus = false;

    private HpEvaVDiskTest disc = null;

    public HpEvaVDiskTest_DD(String args) {
        super(args);
    }

    public void Read_hit_requests_dd(String controller_ID, String LUN, String stmanagedObjectID,
            String stmonitorID, String precedence, String instanceID, String Read_ReqTmp,
            String Write_ReqTmp, String Read_hit_requestsTmp,
            String Read_miss_requestsTmp, EgTest test) {
        try {
            HpEvaVDiskTest disc = (HpEvaVDiskTest) test;

            // Strips the first character of instanceID to get the config name used as the key in
            // ddVirDisk.
            String keyName = instanceID.substring(1, instanceID.length());
            Hashtable valuesTable = disc.ddVirDisk;
            if (valuesTable != null) {
                // A key missing from ddVirDisk throws a NullPointerException here, which is caught
                // below and logged, so nothing is uploaded for that instance.
                String vDisk_Group = (String) ((ArrayList) valuesTable.get(keyName)).get(0);
                if (vDisk_Group != null) {
                    addLine(vDisk_Group);
                }
            }

            uploadStatus = uploadResults(controller_ID, LUN, stmonitorID, precedence, instanceID,
                    Read_ReqTmp, Write_ReqTmp, Read_hit_requestsTmp, Read_miss_requestsTmp);
            if (uploadStatus) {
                return;
            }
        } catch (Exception ex) {
            logToErrorFile("Error", "HpEvaVDiskTest_DD.Read_hit_requests_dd-->" + ex.toString());
        }
    }
}
