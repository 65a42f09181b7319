import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Writes the detailed-diagnosis lines that a drive test stored, then uploads the status row.
 */
public class SolFireDrivTest_DD extends EgTest_DD {

    boolean uploadStatus = false;

    // expose EG test's hashtable
    Hashtable ddHashtable = null;

    String className = this.getClass().getName();

    /**
     * Constructor
     *
     * @param testName String
     */
    public SolFireDrivTest_DD(String testName) {
        super(testName);
        System.out.println(className + " constructor");
    }// end of constructor



    /**
     * Adds status (dd) lines to the dd database
     *
     * @param methodName String
     * @param measureName String
     * @param targetHost String
     * @param reportingName String
     * @param portNo String
     * @param siteName String
     * @param info String
     * @param msmtHost String
     * @param msmtTime String
     * @param state String
     * @param test EgTest
     */
    public void status_dd(String methodName, String measureName,
            String targetHost, String reportingName,
            String portNo, String siteName,
            String info, String msmtHost,
            String msmtTime, String state, EgTest test) {


        try {

            // take the dd hashtable from the test
            ddHashtable = ((SolFireDrivTest) test).solidFireDriveDDHT;

          
            // get the match key value from the dd hashtable, if it exists
            String ddKey = "";
            // A key is taken only from an algorithm value that starts with "+". The key is the
            // text after the "+". Any other value leaves the key as "".
            if (info.startsWith("+")) {
                ddKey = info.substring(1,info.length());
            }

            // get the list for the key

            ArrayList schedulerAlogithmDDAL = (ArrayList) ddHashtable.get( ddKey );

            // Returning here also skips the upload below, so when there are no diagnosis lines, no
            // status is uploaded.
            if (schedulerAlogithmDDAL == null || schedulerAlogithmDDAL.size() < 1) {
                return;
            }

            for (int i = 0; i < schedulerAlogithmDDAL.size(); i++) {
                // Each stored line is added unchanged, in list order.
                String testLine = (String)schedulerAlogithmDDAL.get(i) ;    // just add the raw data
                addLine(testLine);
            }


        } catch (Exception e) {
            System.out.println("Exception in " + className +
                               ".status_dd():" +
                               e.toString());
            e.printStackTrace();
        }

        // upload local status to main status db
        try {
            // This runs even when the block above threw, because that exception is only printed.
            uploadStatus = uploadResults(methodName, measureName,
                                         reportingName, portNo,
                                         siteName, info,
                                         msmtHost, msmtTime,
                                         state);

            if (uploadStatus == false) return;
        } catch (Exception e) {
            logToErrorFile("Error", "Exception while uploading " + className);
        }

    }

}
