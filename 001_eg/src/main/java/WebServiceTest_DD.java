/*
 * Turns the fault operations that a WebServiceTest holds for one service into raw data lines and
 * uploads them with the measurement details. The service name comes from siteName. Each of its
 * "~"-separated fault operation strings is rejoined with fieldSep and added as a line when
 * non-empty. uploadResults is then called once for the whole batch.
 */
import java.util.ArrayList;
import java.util.StringTokenizer;

public class WebServiceTest_DD extends EgTest_DD {

    private boolean uploadStatus = false;

    public WebServiceTest_DD(String testName) {
        super(testName);
    }

    // Translate the fault operations of the service availability
    // test into raw data lines and upload them.
    public void Service_availability_dd(String methodName, String measureName,
            String targetHost, String reportingName, String portNo, String siteName,
            String info, String msmtHost, String msmtTime, String state, EgTest test) {

        int i;
        Object key = null;
        String matchServiceName = "";
        String serviceName = new String(siteName);

        // A leading "+" is not part of the service name
        if (siteName.startsWith("+")) {
            serviceName = siteName.substring(1, siteName.length());
        }
        // The service name to match is the part before the first ':'
        if ((serviceName).indexOf(":") > -1) {
            matchServiceName = serviceName.substring(0, serviceName.indexOf(":"));
        }

        // test must be a WebServiceTest, otherwise this cast throws ClassCastException.
        ArrayList faultOperations = ((WebServiceTest) test).getFaultOperations(matchServiceName);
        // Nothing is added or uploaded when the service has no fault operations.
        if (faultOperations == null || faultOperations.size() == 0) {
            return;
        }

        String faultOperArray = "";

        int size = faultOperations.size();
        for (i = 0; i < size; i++) {
            String entry = "";
            faultOperArray = ((String) faultOperations.get(i)).toString();

            // StringTokenizer skips empty tokens, so "a~~b" becomes "a", fieldSep, "b". A string
            // made only of '~' gives an empty entry that the length check drops.
            StringTokenizer tokenizer = new StringTokenizer(faultOperArray, "~");
            boolean first = true;
            while (tokenizer.hasMoreTokens()) {
                if (first) {
                    entry = entry + tokenizer.nextToken();
                    first = false;
                } else {
                    entry = entry + fieldSep + tokenizer.nextToken();
                }

            }
            if (entry.length() > 0) {
                addLine(entry);
            }
        }

        try {
            // Runs once after all lines are added; a failure is only printed, and uploadStatus
            // then keeps its previous value.
            uploadStatus = uploadResults(methodName, measureName,
                    reportingName, portNo, siteName, info,
                    msmtHost, msmtTime, state);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return;
    }

}
