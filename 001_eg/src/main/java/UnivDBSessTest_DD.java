/*
 * Adds detail lines for two session measures and then uploads them. The lines come from two
 * hashtables, interActiveDDHT and backgroundDDHT, held by the UnivDBSessTest instance passed in as
 * eo. Each table maps a descriptor key to an ArrayList of prepared strings, so that test must have
 * filled the tables before a handler is called. Both handlers work the same way: cast eo, turn
 * info into a key, addLine each stored string, then call uploadResults.
 */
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
     * Returns without uploading when the table is null or empty, or has no rows for the key. If
     * anything before the upload throws, for example a ClassCastException when eo is not a
     * UnivDBSessTest or a NullPointerException on a null info, the error is logged and
     * uploadResults still runs.
     */
    public void interactiveSessions_dd( String methodName, String measureName, String targetHost, String reportingName, String portNo,
            String siteName, String info, String msmtHost, String msmtTime, String state, EgTest eo ) {
        try {
            obj = (UnivDBSessTest) eo;
            Hashtable interActiveDDHT = obj.interActiveDDHT;
            if( interActiveDDHT == null || interActiveDDHT.isEmpty() || interActiveDDHT.size() == 0 ) {
                return;
            }
            String tkey = "";
            // For info "+abc" the key is "abc". Without the leading plus sign, tkey stays empty
            // and the empty string is looked up.
            if( info.startsWith( "+" ) ) {
                tkey = info.substring( 1, info.length() );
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
        // Runs only after every stored line has been added. Its result is kept in uploadStatus,
        // and the method ends the same way whether it is true or false.
        try {
            uploadStatus =
                    uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,
                    msmtTime, state);
            if( uploadStatus ) {
                return;
            }
        } catch( Exception e ) {
            e.printStackTrace();
            logToErrorFile("Error", this.getClass().getName() + "    Exception while uploading");
        }
    }
    /**
     * Same steps as interactiveSessions_dd, but reads backgroundDDHT.
     */
    public void backgroundSessions_dd( String methodName, String measureName, String targetHost, String reportingName, String portNo,
            String siteName, String info, String msmtHost, String msmtTime, String state, EgTest eo ) {
        try {
            obj = (UnivDBSessTest) eo;
            Hashtable backgroundDDHT = obj.backgroundDDHT;
            if( backgroundDDHT == null || backgroundDDHT.isEmpty() || backgroundDDHT.size() == 0 ) {
                return;
            }
            String tkey = "";
            if( info.startsWith( "+" ) ) {
                tkey = info.substring( 1, info.length() );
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
        try {
            uploadStatus =
                    uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,
                    msmtTime, state);
            if( uploadStatus ) {
                return;
            }
        } catch( Exception e ) {
            e.printStackTrace();
            logToErrorFile("Error", this.getClass().getName() + "    Exception while uploading");
        }
    }
} // End of the class UnivDBSessTest_DD
