/*
 * Sends the index names gathered by TrexConfChkExtTest as detailed-diagnosis lines for the
 * corrupt-indices measure. It reads corruptIdxDDList from the test instance, adds each non-empty
 * name with addLine and then calls uploadResults.
 */
import java.util.ArrayList;

public class TrexConfChkExtTest_DD extends EgTest_DD {

    boolean uploadStatus = false;

    public TrexConfChkExtTest_DD(String test) {
        super(test);
        System.out.println("TrexConfChkExtTest_DD  initialized");
    }

    public void corruptIndices_dd(String methodName, String measureName,
                                      String targetHost,
                                      String reportingName, String portNo, String siteName,
                                      String info, String msmtHost, String msmtTime,
                                      String state, EgTest egtst) {
        ArrayList corruptIdxDDList = null;
        try {
            String line = null;
            corruptIdxDDList = ((TrexConfChkExtTest)egtst).corruptIdxDDList;
            // An empty or missing list returns before uploading, so no diagnosis is sent when no
            // names were collected.
            if (corruptIdxDDList == null || corruptIdxDDList.isEmpty()
                || corruptIdxDDList.size() < 1) {
                return;
            }
            for (int i = 0; i < corruptIdxDDList.size(); i++) {
                line = (String)corruptIdxDDList.get(i);
                if (line != null && line.length() > 0) {
                    System.out.println("TrexConfChkExtTest_DD : "
                        + "DEBUG : Adding DD line " + line);
                    addLine(line);
                }
            }// end of for i
        } catch (Exception f) {
            // A failure while adding lines is logged and printed, and the upload below is still
            // attempted with whatever lines were already added.
            logToErrorFile("Error", "AsAbapBatchTest_ex_DD :  " + f.toString());
            System.out.println("TrexConfChkExtTest_DD addLine Exception : "
                + f.toString());
            f.printStackTrace();
        }
        try {

            // The result is kept in uploadStatus and printed. Both outcomes return the same way,
            // and an exception during upload is only logged and printed.
            uploadStatus = uploadResults(methodName, measureName,
                                         reportingName, portNo, siteName,
                                         info, msmtHost, msmtTime,
                                         state);
            System.out.println("TrexConfChkExtTest_DD.corruptIndices_dd ->"
                + "\tuploadStatus : " + uploadStatus);
            if (uploadStatus) {

                return;
            } else {

                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            logToErrorFile("Error", "Exception while uploading");
            System.out.println("TrexConfChkExtTest_DD "
                + "Exception while uploading : " + e.toString());
            return;
        }// end of try-catch
    }
}
