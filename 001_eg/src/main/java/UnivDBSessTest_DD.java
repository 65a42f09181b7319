import java.util.ArrayList;
import java.util.Hashtable;

/**
  * dd for DB interactive and background sessions
  */
public class UnivDBSessTest_DD extends EgTest_DD {
    boolean uploadStatus =	false ;
    private UnivDBSessTest obj = null ;
    public UnivDBSessTest_DD( String nm ) {
        super( nm );
    }
    /**
     * Same pattern as lockCount_dd, but for interactive sessions. An empty or missing table
     * returns before the upload, while an empty detail list for the key also returns early.
     */
    public void interactiveSessions_dd( String reportingName, String reportingCategory, String layer, String format, String formatDetails,
            String subCategory, String dd, String recordId, String metaInfoAvailable, String metaInfo, EgTest eo ) {
        try {
            obj = (UnivDBSessTest) eo;
            Hashtable interActiveDDHT = obj.interActiveDDHT;
            if( interActiveDDHT == null || interActiveDDHT.isEmpty() || interActiveDDHT.size() == 0 ) {
                return;
            }
            String tkey = "";
            // Only descriptors prefixed with "+" are looked up. Any other name leaves tkey empty,
            // and the lookup then finds no rows.
            if( dd.startsWith( "+" ) ) {
                tkey = dd.substring( 1, dd.length() );
            }
            ArrayList tmpHighActivityArr = (ArrayList) interActiveDDHT.get(tkey);
            if( tmpHighActivityArr == null || tmpHighActivityArr.size() < 1 ) {
                return;
            }
            for( int i = 0 ; i < tmpHighActivityArr.size() ; i++ ) {
                addLine((String)tmpHighActivityArr.get(i));
            }
        } catch( Exception e ) {
            logToErrorFile("Error", this.getClass().getName() + " " + e.toString() );
            e.printStackTrace();
        }
        // This runs even after an exception while adding lines, so partial detail can still be
        // uploaded.
        try {
            uploadStatus =
                    uploadResults(reportingName, reportingCategory, format, formatDetails, subCategory, dd, recordId,
                    metaInfoAvailable, metaInfo);
            if( uploadStatus ) {
                return;
            }
        } catch( Exception e ) {
            e.printStackTrace();
            logToErrorFile("Error", this.getClass().getName() + "    Exception while uploading");
        }
    }
    /**
     * Same as interactiveSessions_dd, but reads backgroundDDHT.
     */
    public void backgroundSessions_dd( String reportingName, String reportingCategory, String layer, String format, String formatDetails,
            String subCategory, String dd, String recordId, String metaInfoAvailable, String metaInfo, EgTest eo ) {
        try {
            obj = (UnivDBSessTest) eo;
            Hashtable backgroundDDHT = obj.backgroundDDHT;
            if( backgroundDDHT == null || backgroundDDHT.isEmpty() || backgroundDDHT.size() == 0 ) {
                return;
            }
            String tkey = "";
            if( dd.startsWith( "+" ) ) {
                tkey = dd.substring( 1, dd.length() );
            }
            ArrayList tmpHighActivityArr = (ArrayList) backgroundDDHT.get(tkey);
            if( tmpHighActivityArr == null || tmpHighActivityArr.size() < 1 ) {
                return;
            }
            for( int i = 0 ; i < tmpHighActivityArr.size() ; i++ ) {
                addLine((String)tmpHighActivityArr.get(i));
            }
        } catch( Exception e ) {
            logToErrorFile("Error", this.getClass().getName() + " " + e.toString() );
            e.printStackTrace();
        }
        // This runs even after an exception while adding lines, so partial detail can still be
        // uploaded.
        try {
            uploadStatus =
                    uploadResults(reportingName, reportingCategory, format, formatDetails, subCategory, dd, recordId,
                    metaInfoAvailable, metaInfo);
            if( uploadStatus ) {
                return;
            }
        } catch( Exception e ) {
            e.printStackTrace();
            logToErrorFile("Error", this.getClass().getName() + "    Exception while uploading");
        }
    }
} // End of the class UnivDBSessTest_DD
