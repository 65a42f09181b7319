/*
 * Turns the idle session details gathered by an OraIdleSessionTest run into detail lines and
 * uploads them. The test object passed in must be an OraIdleSessionTest whose computeMeasures has
 * filled idleSessionDetailsDD. Each entry becomes one line of SID, username and idle minutes
 * joined by fieldSep.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class OraIdleSessionTest_DD extends EgTest_DD {

    /**
     * Result of the last upload; it keeps its previous value when the upload throws.
     */
    boolean uploadStatus = false;

    public OraIdleSessionTest_DD(String testName) {
        super(testName);

    }

    public void Tot_no_of_idle_session_dd(String methodName, String measureName, String targetHost, String reportingName,
            String portNo, String siteName, String info,
            String msmtHost, String msmtTime, String state, EgTest thisObject) {
        
        ArrayList idleSessionAL = null;

        Hashtable idleSessionHT = ((OraIdleSessionTest) thisObject).idleSessionDetailsDD;
        if (idleSessionHT != null && idleSessionHT.size() > 0) {
            Enumeration idleSessionENU = idleSessionHT.keys();
            String sessionID = null;
            while (idleSessionENU.hasMoreElements()) {
                sessionID = (String) idleSessionENU.nextElement();
                idleSessionAL = (ArrayList) idleSessionHT.get(sessionID);

                // Values are read by position, in the order OraIdleSessionTest stores them; lines
                // follow Hashtable key order, not idle time.
                if (idleSessionAL != null && idleSessionAL.size() > 0) {
                    sessionID = (String) idleSessionAL.get(0);
                    String userName = (String) idleSessionAL.get(1);
                    Double idleTime = (Double) idleSessionAL.get(2);
                    addLine(new StringBuffer().append(sessionID).append(fieldSep).append(userName).append(fieldSep).append(idleTime).toString());
                }
            }
        }

        // The upload happens even when no lines were added, and a failure is logged without the
        // exception details.
        try {
            uploadStatus = uploadResults(methodName, measureName, reportingName,
                    portNo, siteName, info,
                    msmtHost, msmtTime, state);

        } catch (Exception e) {
            logToErrorFile("Error", "Exception while uploading");
        }
    }
}
