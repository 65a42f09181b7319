/*
 * Builds the detail rows behind the three VPN login measures and uploads them. Each method casts
 * the given test to FgFnVpnLoginTest and reads the fields its last computeMeasures call left: the
 * per-user table, the new-user list, and the previous-run rows of disconnected users. Rows are
 * joined with the inherited fieldSep and added with addLine. They are then sent by uploadResults
 * in a separate try, so an upload is still attempted when building rows fails.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class FgFnVpnLoginTest_DD extends EgTest_DD {
    boolean uploadStatus = false;
    /**
     * Holds the test passed to the most recent call.
     */
    private FgFnVpnLoginTest obj = null;

    public FgFnVpnLoginTest_DD(String testName) {
        super(testName);
    }

    /**
     * Adds one line per logged-in user, leaving out the third detail column, and uploads the lines.
     */
    public void Tot_Logged_users_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest testCase) {
        try {
            obj = (FgFnVpnLoginTest) testCase;
            String line = "";
            Hashtable ddHashtable = obj.ddHashtable;
            for (Enumeration e = ddHashtable.keys(); e.hasMoreElements(); ) {
                String userName = (String) e.nextElement();
                ArrayList ddList = (ArrayList) ddHashtable.get(userName);
                if (ddList != null && ddList.size() > 0) {
                    StringBuffer strBuf = new StringBuffer();
                    for (int i = 0; i < ddList.size(); i++) {
                        // Index 2 is the current time set by computeMeasures. A four-element list
                        // therefore gives three fields: name, the time derived from the session
                        // duration, and minutes.
                        if (i != 2) {
                            line = (String) ddList.get(i);
                            strBuf.append(line + fieldSep);
                        }
                    }
                    line = strBuf.toString();
                    // Every field was followed by fieldSep, so cutting at its last occurrence
                    // drops only the trailing separator.
                    line = line.substring(0, line.lastIndexOf(fieldSep));
                    addLine(line);
                }
            }
        } catch (Exception e) {
            logToErrorFile("Error", "FgFnVpnLoginTest_DD" + e.toString());
            System.out.println("[FgFnVpnLoginTest_DD] index Exception:" + e.toString());
            e.printStackTrace();
        }
        try {
            // Runs even when the loop above failed, uploading whatever lines were added.
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
            System.out.println("FgFnVpnLoginTest_DD uploadStatus:" + uploadStatus);
            if (uploadStatus) {
            } else {
            }
        } catch (Exception e) {
            e.printStackTrace();
            logToErrorFile("Error", "Exception while uploading");
        }
    }

    public void New_users_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest testCase) {
        try {
            obj = (FgFnVpnLoginTest) testCase;
            Hashtable ddHashtable = obj.ddHashtable;
            // Null before the test's first computeMeasures; the size call then throws, the catch
            // logs it, and the upload still runs.
            ArrayList newusrlst = obj.newUsrList;
            // Empty on the test's first run, since no earlier user list exists, so no lines are
            // added then.
            if (newusrlst.size() > 0 && newusrlst != null) {
                for (Enumeration e = ddHashtable.keys(); e.hasMoreElements(); ) {
                    String userName = (String) e.nextElement();
                    ArrayList ddList = (ArrayList) ddHashtable.get(userName);
                    if (ddList != null && ddList.size() > 0) {
                        // Element 0 equals the table key, because computeMeasures stores each row
                        // under its user name; only the name is written.
                        String user1 = (String) ddList.get(0);
                        if (newusrlst.contains(user1)) {
                            addLine(user1);
                        }
                    }
                }
            }
        } catch (Exception e) {
            logToErrorFile("Error", "FgFnVpnLoginTest_DD" + e.toString());
            System.out.println("[FgFnVpnLoginTest_DD] index Exception:" + e.toString());
            e.printStackTrace();
        }
        try {
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
            System.out.println("FgFnVpnLoginTest_DD uploadStatus:" + uploadStatus);
            if (uploadStatus) {
            } else {
            }
        } catch (Exception e) {
            e.printStackTrace();
            logToErrorFile("Error", "Exception while uploading");
        }
    }

    public void Disconnected_users_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest testCase) {
        try {
            obj = (FgFnVpnLoginTest) testCase;
            String line = "";
            // These rows come from the previous run, holding the details last seen before each
            // user disappeared.
            Hashtable disconnhash = obj.disconnHash;
            ArrayList disConnectList = obj.disConnectList;
            if (disConnectList.size() > 0 && disConnectList != null) {
                for (Enumeration e = disconnhash.keys(); e.hasMoreElements(); ) {
                    String userName = (String) e.nextElement();
                    ArrayList ddList = (ArrayList) disconnhash.get(userName);
                    if (ddList != null && ddList.size() > 0) {
                        StringBuffer strBuf = new StringBuffer();
                        // All four fields are kept here, including the current-time column that
                        // logged-in rows leave out; it is the time of the run that last saw the
                        // user.
                        for (int i = 0; i < ddList.size(); i++) {
                            line = (String) ddList.get(i);
                            strBuf.append(line + fieldSep);
                        }
                        line = strBuf.toString();
                        line = line.substring(0, line.lastIndexOf(fieldSep));
                        // Line order follows Hashtable enumeration, not the order of disconnects.
                        addLine(line);
                    }
                }
            }
        } catch (Exception e) {
            logToErrorFile("Error", "FgFnVpnLoginTest_DD" + e.toString());
            System.out.println("[FgFnVpnLoginTest_DD] index Exception:" + e.toString());
            e.printStackTrace();
        }
        try {
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
            System.out.println("FgFnVpnLoginTest_DD uploadStatus:" + uploadStatus);
            if (uploadStatus) {
            } else {
            }
        } catch (Exception e) {
            e.printStackTrace();
            logToErrorFile("Error", "Exception while uploading");
        }
    }
}
