/*
 * Writes the detailed-diagnosis rows for a disk health measure and then uploads them.
 * healthState_dd takes the row lists that a TPDDiskTest has already cached, picks the list for the
 * current info value, adds each row through addLine, and then calls uploadResults with the
 * caller's measurement context. objEgTest must be a TPDDiskTest. Otherwise the cast fails, the
 * exception is printed, and the upload still runs.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class TPDDiskTest_DD extends EgTest_DD {

    boolean uploadStatus = false;
    Hashtable genericSMISDiskDDHashtable = null;

    public TPDDiskTest_DD(String testName) {
        super(testName);
    }

    /**
     * Looks up the detail rows cached by the given TPDDiskTest under info minus a leading "+". A
     * name without "+" leaves the key empty, so only rows stored under "" are emitted.
     */
    public void healthState_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest objEgTest) {
        try {
            // This assigns a reference to the test's own table, so the rows are whatever that test
            // stored most recently.
            genericSMISDiskDDHashtable = ((TPDDiskTest) objEgTest).genericSMISDiskDDHashtable;
            String key = "";

            if (info.startsWith("+")) {
                key = info.substring(1, info.length());
            }

            ArrayList arrayList2 = (ArrayList) genericSMISDiskDDHashtable.get(key);
            // Returning here also skips uploadResults, so nothing is uploaded for a key that has
            // no rows.
            if (arrayList2 == null || arrayList2.size() < 1) {
                return;
            }

            int arrayListSize2 = arrayList2.size();
            for (int i = 0; i < arrayListSize2; i++) {
                String DDString = (String) arrayList2.get(i);
                addLine(DDString);
            }
        } catch (Exception ex) {
            // A null info or a null table also lands here. The method then falls through to the
            // upload with any lines already added.
            System.out.println("Exception in " + getClass().getName() + " healthState_dd(): " + ex.toString());
            ex.printStackTrace();
        }

        try {
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
            if (uploadStatus) {
                return;
            }
        } catch (Exception ex) {
            logToErrorFile("Error", "Exception while uploading " + getClass().getName());
        }
    }
}
