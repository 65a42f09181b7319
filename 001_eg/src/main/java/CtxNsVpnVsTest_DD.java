import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Writes the dynamic detail line for one vserver from the details the test stored during
 * computeMeasures.
 */
public class CtxNsVpnVsTest_DD extends EgTest_DD {
    boolean uploadStatus = false ;
    private CtxNsVpnVsTest obj = null ;
    public CtxNsVpnVsTest_DD(String aName) {
        super(aName) ;
    }

    public void Server_state_dd(String measureValue4Test, String theEgDB,
                           String ipAddr,
                           String NTest,
                           String aTestid,
                           String grpName,
                           String serverName,
                           String statTime,
                           String eTime,
                           String measureLabel, EgTest egTest) {
        try {
            obj = (CtxNsVpnVsTest) egTest ;
            // The cast assumes the test passed in is a CtxNsVpnVsTest; any other type throws and
            // is logged, and the upload still runs.
            Hashtable tmpHash = obj.ddHash ;
            // nothing is uploaded when no details are available
            if( tmpHash == null || tmpHash.size() == 0 ) {
                return ;
            }
            String tmpVserver = serverName ;
            // A leading "+" on the server name is stripped before lookup since details are keyed
            // by the bare name.
            if( serverName.startsWith("+") ) {
                tmpVserver = serverName.substring(1,serverName.length()) ;
            }

            ArrayList tmpVal = (ArrayList) tmpHash.get(tmpVserver) ;

            if( tmpVal == null || tmpVal.size() < 3 ) {
                return ;
            }
            String dynDet = (String) tmpVal.get(0) ;
            Integer countI = (Integer) tmpVal.get(1) ;
            String expr = (String) tmpVal.get(2) ;

            // Null or empty fields are written as "-" so the line always has three separated
            // fields.
            dynDet = (dynDet == null || dynDet.length() == 0) ? "-" : dynDet ;
            String count = countI == null ? "-" : countI.intValue() + "" ;
            expr = (expr == null || expr.length() == 0) ? "-" : expr ;
            addLine(dynDet + fieldSep + count + fieldSep + expr);

        } catch (Exception e) {
            logToErrorFile("Error", " CtxNsVpnVsTest_DD " + e.toString());
            e.printStackTrace();
        }



        try {
            // The upload runs even when no line was added because of an early return only within
            // the first try block.
            uploadStatus = uploadResults(measureValue4Test, theEgDB, NTest, aTestid,
                                            grpName, serverName, statTime, eTime, measureLabel);

            if (uploadStatus == true) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            logToErrorFile("Error", "Exception while uploading");
            return;
        }

    }


}
