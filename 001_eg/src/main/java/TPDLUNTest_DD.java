/*
 * Writes the detailed-diagnosis rows for a LUN health measure and uploads them. It reads the
 * genericSMISLUNDDHashtable cached by a TPDLUNTest, adds each row of the selected list through
 * addLine, and then calls uploadResults. objEgTest must be a TPDLUNTest. A failed cast is printed
 * and the method goes on to the upload.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class TPDLUNTest_DD extends EgTest_DD {

    boolean uploadStatus = false;
    Hashtable genericSMISLUNDDHashtable = null;

    public TPDLUNTest_DD(String testName) {
        super(testName);
    }

    /**
     * Same as the disk variant: rows come from the TPDLUNTest cache keyed by info without its
     * leading "+", and an empty or absent list returns before uploading.
     */
    public void healthState_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest objEgTest) {
        try {
            // This shares the test's table by reference, so it reflects the rows from that test's
            // latest run.
            genericSMISLUNDDHashtable = ((TPDLUNTest) objEgTest).genericSMISLUNDDHashtable;
            String key = "";

            if (info.startsWith("+")) {
                key = info.substring(1, info.length());
            }

            ArrayList arrayList2 = (ArrayList) genericSMISLUNDDHashtable.get(key);
            if (arrayList2 == null || arrayList2.size() < 1) {
                return;
            }

            int arrayListSize2 = arrayList2.size();
            for (int i = 0; i < arrayListSize2; i++) {
                String DDString = (String) arrayList2.get(i);
                addLine(DDString);
            }
        } catch (Exception ex) {
            // A null info or a null table is caught here, and control still reaches the upload
            // block below.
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
