/*
 * Builds and uploads the detail line for one authentication server. Server_state_dd takes the
 * triple that CtxNsVsAuthTest left in ddHash for the server named by info, writes detail, count
 * and expression separated by fieldSep, then calls uploadResults. An empty ddHash stops it before
 * upload; a missing or short entry only skips the line, and the upload still runs.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsVsAuthTest_DD extends EgTest_DD {
    boolean uploadStatus = false ;
    private CtxNsVsAuthTest obj = null ;
    public CtxNsVsAuthTest_DD(String aName) {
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
            obj = (CtxNsVsAuthTest) egTest ;
            Hashtable tmpHash = obj.ddHash ;
            // nothing is uploaded when no details are available
            if( tmpHash == null || tmpHash.size() == 0 ) {
                return ;
            }
            String tmpVserver = info ;
            // Strips a leading + so +vs1 looks up vs1; a null info throws, is logged, and the
            // upload below still runs.
            if( info.startsWith("+") ) {
                tmpVserver = info.substring(1,info.length()) ;
            }

            ArrayList tmpVal = (ArrayList) tmpHash.get(tmpVserver) ;

            if( tmpVal != null && tmpVal.size() >= 3 ) {
                String dynDet = (String) tmpVal.get(0) ;
                Integer countI = (Integer) tmpVal.get(1) ;
                String expr = (String) tmpVal.get(2) ;

                String count = null ;
                // Only null parts become -; an empty detail or expression is written as is, so
                // detail "" with count 2 leaves the first field blank.
                if( dynDet == null ) { dynDet = "-" ; }
                if( countI == null ) { count = "-" ; } else { count = countI.intValue() +""; }
                if( expr == null ) { expr = "-" ; }
                addLine(dynDet + fieldSep + count + fieldSep + expr);
            }
        } catch (Exception e) {
            logToErrorFile("Error", " CtxNsVsAuthTest_DD " + e.toString());
            e.printStackTrace();
        }



        // Runs even when the block above threw or found no entry, so an upload happens after a
        // failed lookup too.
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
