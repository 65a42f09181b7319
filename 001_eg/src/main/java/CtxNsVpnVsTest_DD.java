/*
 * Writes and uploads the detail line for one server. Server_state_dd looks up the triple
 * CtxNsVpnVsTest stored in ddHash under the server name, replaces null or empty parts with -, adds
 * them as one fieldSep-separated line and then calls uploadResults. It returns without uploading
 * when ddHash is empty or has no entry of at least three items for the server.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsVpnVsTest_DD extends EgTest_DD {
    boolean uploadStatus = false ;
    private CtxNsVpnVsTest obj = null ;
    public CtxNsVpnVsTest_DD(String aName) {
        super(aName) ;
    }

    public void Server_state_dd(String methodName, String measureName,
                           String targetHost,
                           String reportingName,
                           String portNo,
                           String siteName,
                           String info,
                           String msmtHost,
                           String msmtTime,
                           String state, EgTest egTest) {
        try {
            // An egTest of another type throws ClassCastException; the catch logs it and the
            // upload below still runs.
            obj = (CtxNsVpnVsTest) egTest ;
            Hashtable tmpHash = obj.ddHash ;
            // nothing is uploaded when no details are available
            if( tmpHash == null || tmpHash.size() == 0 ) {
                return ;
            }
            String tmpVserver = info ;
            // A leading + is stripped so the key matches the plain server name, e.g. +vs1 looks up
            // vs1. A null info throws, is logged, and the upload still runs.
            if( info.startsWith("+") ) {
                tmpVserver = info.substring(1,info.length()) ;
            }

            ArrayList tmpVal = (ArrayList) tmpHash.get(tmpVserver) ;

            if( tmpVal == null || tmpVal.size() < 3 ) {
                return ;
            }
            String dynDet = (String) tmpVal.get(0) ;
            Integer countI = (Integer) tmpVal.get(1) ;
            String expr = (String) tmpVal.get(2) ;

            dynDet = (dynDet == null || dynDet.length() == 0) ? "-" : dynDet ;
            // For example, detail d, a null count and an empty expression give d, - and - joined
            // by fieldSep.
            String count = countI == null ? "-" : countI.intValue() + "" ;
            expr = (expr == null || expr.length() == 0) ? "-" : expr ;
            addLine(dynDet + fieldSep + count + fieldSep + expr);

        } catch (Exception e) {
            logToErrorFile("Error", " CtxNsVpnVsTest_DD " + e.toString());
            e.printStackTrace();
        }



        try {
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo,
                                            siteName, info, msmtHost, msmtTime, state);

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
