import java.util.ArrayList;
import java.util.Hashtable;

public class BobiCRPSStTest_DD extends EgTest_DD {

    boolean uploadStatus = false;
    Hashtable crpServerHealthStHT = new Hashtable();

    public BobiCRPSStTest_DD(String Args) {
        super(Args);

    } // BobiCRPSStTest_DD


    public void healthState_dd(String nodeName, String entityType, String entity, String brokenThreshold,
                         String description, String severity, String callingObjectId,
                         String callingObjectNm, String path, String id, EgTest t) {

        try {

            // Reads the table filled by BobiCRPSStTest, so t must be that type; a cast failure is
            // caught below.
            crpServerHealthStHT = ((BobiCRPSStTest) t).crpServerHealthStHT;

            String ddName = "";
            // A calling object id of "+<key>" is looked up by the key without the plus sign; any
            // other id looks up the empty key.
            if (callingObjectId.startsWith("+")) {
                ddName = callingObjectId.substring(1, callingObjectId.length());
            }
            ArrayList list = (ArrayList) (crpServerHealthStHT.get(ddName));

            if (list == null || list.size() < 1) { // nothing to show
                // Returns before uploading, so no result is uploaded when there are no lines.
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

        // Runs even when building the lines failed, so a partial result can still be uploaded.
        try {
            uploadStatus = uploadResults(nodeName, entityType, brokenThreshold, description,
                    severity, callingObjectId, callingObjectNm, path, id);

            if (uploadStatus) {
                return;
            }

        } catch (Exception e) {
            logToErrorFile("Error", "Exception while uploading " + getClass().getName());
        }
    } // healthState_dd

} // BobiCRPSStTest_DD

// EOF
