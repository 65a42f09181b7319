/*
 * Turns the connection entries collected by a TcpNewPortTest into detailed-diagnosis rows and
 * uploads them. PortsinUse_dd reads the test's arr_DD list, where each entry holds protocol, local
 * address, remote address and state separated by single spaces. It rejoins the four fields with
 * fieldSep, adds each result as a line, and then calls uploadResults.
 */
import java.util.ArrayList;
import java.util.StringTokenizer;

public class TcpNewPortTest_DD extends EgTest_DD {

    boolean uploadStatus = false;

    public static void main(String[] args) throws Exception {
        // This only constructs the object; nothing is computed or uploaded.
        TcpNewPortTest_DD t1 = new TcpNewPortTest_DD("HPUX");
    }

    public TcpNewPortTest_DD(String testName) {

        super(testName);
    }

    public void PortsinUse_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest objEgTest) {
        java.util.ArrayList arr_DD = ((TcpNewPortTest) objEgTest).arr_DD;
        int iSize = arr_DD.size();
        String strTemp = null;
        for (int i = 0; i < iSize; i++) {
            strTemp = (String) arr_DD.get(i);

            // Each entry must have at least four space-separated tokens. Fewer would make
            // nextToken throw, and that exception is not caught here.
            StringTokenizer str = new StringTokenizer(strTemp, " ");
            String Protocol = str.nextToken().trim();
            String Local = str.nextToken().trim();
            String Remote = str.nextToken().trim();
            String State = str.nextToken().trim();
            addLine(Protocol + fieldSep + Local + fieldSep + Remote + fieldSep + State);
        }

        try {
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
            if (uploadStatus) {
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logToErrorFile("Error", "Exception while uploading");
        }
    }
}
