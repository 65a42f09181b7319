/*
 * Uploads the detail lines for one instance of the long-running query test. It takes the instance
 * key from the info string, reads that key's lines from the test's public ddHash, adds each
 * trimmed line, and then uploads everything with the given measurement details. Any exception is
 * logged to the error file rather than thrown.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class OraRacLngRunQrTest_DD extends EgTest_DD {

    boolean uploadStatus = false;
    private OraLongRunQueryTest sensor = null;

    public OraRacLngRunQrTest_DD(String name) {
        super(name);
    }

    /**
     * The sensor must be an OraRacLngRunQrTest, otherwise the cast throws and the error is logged.
     */
    public void No_of_long_running_query_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest sensor)
    {

        try {
            OraRacLngRunQrTest es = (OraRacLngRunQrTest) sensor;
            // the instance key is the part after '+'
            String instanceKey = info;
            if (info != null && info.indexOf("+") > -1) {
                instanceKey = info.substring(info.indexOf("+") + 1, info.length());
            }

            ArrayList ddList = null;
            Hashtable d1 = es.ddHash;
            if (d1 == null) {
                return;
            }
            ddList = (ArrayList) d1.get(instanceKey);
            if (ddList != null && ddList.size() > 0) {
                for (int i = 0; i < ddList.size(); i++) {
                    String query = (String) ddList.get(i);
                    query = query.trim();
                    if (query != null) {
                        addLine(query);
                    }
                }
            }

            // Runs even when there are no detail lines for the key, so the upload may carry no
            // lines.
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
        }

        catch (Exception ex) {
            logToErrorFile("[OraRacLngRunQrTest]", "Exception while uploading " + ex.toString());
        }

    }
}
