/*
 * Supplies the detailed diagnosis for the health-state measure: it reads the lines that
 * BobiCRPSStTest stored for one server, adds each with addLine, then uploads the result through
 * uploadResults.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class BobiCRPSStTest_DD extends EgTest_DD {

    boolean uploadStatus = false;
    Hashtable crpServerHealthStHT = new Hashtable();

    public BobiCRPSStTest_DD(String testName) {
        super(testName);

    } // BobiCRPSStTest_DD


    public void healthState_dd(String methodName, String measureName, String targetHost, String reportingName,
                         String portNo, String siteName, String info,
                         String msmtHost, String msmtTime, String state, EgTest t) {

        try {

            // The cast requires t to be a BobiCRPSStTest; any other type throws, the exception is
            // printed, and the upload below still runs.
            crpServerHealthStHT = ((BobiCRPSStTest) t).crpServerHealthStHT;

            String ddName = "";
            // info carries the server key after a leading "+", e.g. "+Regular/srv1" becomes
            // "Regular/srv1", the form of key used in crpServerHealthStHT.
            if (info.startsWith("+")) {
                ddName = info.substring(1, info.length());
            }
            ArrayList list = (ArrayList) (crpServerHealthStHT.get(ddName));

            // Returns before uploading when no lines are stored for this server.
            if (list == null || list.size() < 1) { // nothing to show
                return; // not an error
            }

            for (int i = 0; i < list.size(); i++) {
                String ddValue = (String) list.get(i);
                addLine(ddValue);
            }

        } catch (Exception e) {
            System.out.println("Exception in " + getClass().getName() + " :" + e.toString());
            e.printStackTrace();
        }

        // Reached after the lines are added or after an exception in the block above.
        try {
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo,
                    siteName, info, msmtHost, msmtTime, state);

            if (uploadStatus) {
                return;
            }

        } catch (Exception e) {
            logToErrorFile("Error", "Exception while uploading " + getClass().getName());
        }
    } // healthState_dd

} // BobiCRPSStTest_DD

// EOF
