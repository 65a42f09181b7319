import java.util.ArrayList;
import java.util.StringTokenizer;

public class TcpNewPortTest_DD extends EgTest_DD {

    boolean uploadStatus = false;

    public static void main(String[] args) throws Exception {
        TcpNewPortTest_DD t1 = new TcpNewPortTest_DD("HPUX");
    }

    public TcpNewPortTest_DD(String flag) {

        super(flag);
    }

    public void PortsinUse_dd(String sid, String runid, String ddid, String testType, String version, String sDomainType, String sName1, String sName2, String sName3, String net_dirType, EgTest objEgTest) {
        // Reads the rows left by the last TcpNewPortTest run; each holds exactly four
        // space-separated fields: protocol, local, remote and state.
        java.util.ArrayList arr_DD = ((TcpNewPortTest) objEgTest).arr_DD;
        int iSize = arr_DD.size();
        String strTemp = null;
        for (int i = 0; i < iSize; i++) {
            strTemp = (String) arr_DD.get(i);

            StringTokenizer str = new StringTokenizer(strTemp, " ");
            String Protocol = str.nextToken().trim();
            String Local = str.nextToken().trim();
            String Remote = str.nextToken().trim();
            String State = str.nextToken().trim();
            addLine(Protocol + fieldSep + Local + fieldSep + Remote + fieldSep + State);
        }

        // Upload runs even when no rows exist.
        try {
            uploadStatus = uploadResults(sid, runid, testType, version, sDomainType, sName1, sName2, sName3, net_dirType);
            if (uploadStatus) {
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logToErrorFile("Error", "Exception while uploading");
        }
    }
}
