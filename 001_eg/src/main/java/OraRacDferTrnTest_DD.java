/*
 * Uploads the detail lines that OraRacDferTrnTest gathered, with one method for the transaction
 * lines and one for the error lines. Each method casts the given test to OraRacDferTrnTest, passes
 * every stored line to addLine and then calls uploadResults. A null or empty list returns before
 * anything is added or uploaded.
 */
import java.util.ArrayList;

/**
 * Class to upload the OraRacDferTrnTest_DD to the server
 *
 */
public class OraRacDferTrnTest_DD extends EgTest_DD {

    boolean uploadStatus = false; //Upload status

    public OraRacDferTrnTest_DD(String testName) {
        super(testName);
    }

    /**
     * Meant to run after computeMeasures on the same test instance; a test of another type makes
     * the cast throw ClassCastException, which is outside the try and so propagates.
     */
    public void Defer_trans_count_dd(String methodName,
            String measureName,
            String targetHost,
            String reportingName,
            String portNo,
            String siteName,
            String info,
            String msmtHost,
            String msmtTime,
            String state, EgTest test) {


        ArrayList ddMeasures = ((OraRacDferTrnTest) test).ddMeasures;
        if (ddMeasures == null || ddMeasures.size() == 0) {
            return;
        }
        // Lines are added in the order computeMeasures produced them, newest transaction first.
        for (int i = 0; i < ddMeasures.size(); i++) {
            //add line
            String sLine = (String) ddMeasures.get(i);
            addLine(sLine);
        }
        // The result is kept in the uploadStatus field; any exception is logged and printed, not
        // rethrown.
        try {//finally upload the result
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
            if (!uploadStatus) {
                return;
            }
        } catch (Exception e) {
            logToErrorFile("Error: OraRacDferTrnTest_DD", "Exception while uploading" + e.toString());
            e.printStackTrace();
        }
    }

    public void Defer_trans_errcount_dd(String methodName,
            String measureName,
            String targetHost,
            String reportingName,
            String portNo,
            String siteName,
            String info,
            String msmtHost,
            String msmtTime,
            String state, EgTest test) {

        // Error lines are in the error query's order, oldest first, with ten fields each.
        ArrayList err_ddMeasures = ((OraRacDferTrnTest) test).err_ddMeasures;
        if (err_ddMeasures == null || err_ddMeasures.size() == 0) {
            return;
        }
        for (int i = 0; i < err_ddMeasures.size(); i++) {
            //add line
            String sLine = (String) err_ddMeasures.get(i);
            addLine(sLine);
        }
        try {//finally upload the result
            // Shares uploadStatus with the transaction upload, so the field holds whichever upload
            // ran last.
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
            if (!uploadStatus) {
                return;
            }
        } catch (Exception e) {
            logToErrorFile("Error: OraRacDferTrnErTest_DD", "Exception while uploading" + e.toString());
            e.printStackTrace();
        }
    }
} // class
