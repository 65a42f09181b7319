import java.util.ArrayList;
import java.util.Hashtable;

public class TPDDiskTest_DD extends EgTest_DD {

    boolean uploadStatus = false;
    Hashtable genericSMISDiskDDHashtable = null;

    public TPDDiskTest_DD(String sid) {
        super(sid);
    }

    /**
     * Looks up the detail rows cached by the given TPDDiskTest under sName1 minus a leading "+". A
     * name without "+" leaves the key empty, so only rows stored under "" are emitted.
     */
    public void healthState_dd(String sid, String runid, String ddid, String testType, String version, String sDomainType, String sName1, String sName2, String sName3, String net_dirType, EgTest objEgTest) {
        try {
            genericSMISDiskDDHashtable = ((TPDDiskTest) objEgTest).genericSMISDiskDDHashtable;
            String key = "";

            if (sName1.startsWith("+")) {
                key = sName1.substring(1, sName1.length());
            }

            ArrayList arrayList2 = (ArrayList) genericSMISDiskDDHashtable.get(key);
            // No cached rows means nothing is uploaded at all, since the upload step below is
            // skipped by this return.
            if (arrayList2 == null || arrayList2.size() < 1) {
                return;
            }

            int arrayListSize2 = arrayList2.size();
            for (int i = 0; i < arrayListSize2; i++) {
                String DDString = (String) arrayList2.get(i);
                addLine(DDString);
            }
        } catch (Exception ex) {
            System.out.println("Exception in " + getClass().getName() + " healthState_dd(): " + ex.toString());
            ex.printStackTrace();
        }

        // Runs even after a failure above, so any lines already added are still uploaded.
        try {
            uploadStatus = uploadResults(sid, runid, testType, version, sDomainType, sName1, sName2, sName3, net_dirType);
            if (uploadStatus) {
                return;
            }
        } catch (Exception ex) {
            logToErrorFile("Error", "Exception while uploading " + getClass().getName());
        }
    }
}
