/*
 * Uploads the detailed-diagnosis lines for one cluster instance from the session strings an
 * OraRacActSesTest run stored.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class OraRacActSesTest_DD extends EgTest_DD {

    boolean uploadStatus = false;
    private OraRacActSesTest conn = null;

    public OraRacActSesTest_DD(String str) {
	super(str);
    }

    public void Session_count_dd(String appContextName, String siteName,
	    String hostName, String StDate, String StTime, String appQuery,
	    String contextName, String queryName, String sqlText, EgTest test) {
	ArrayList addLine = null;
	String Info_String = "";
	try {
	    // A test of another type throws here, and the exception is logged below.
	    conn = (OraRacActSesTest) test;
	    String sql = appQuery;
	    String db = "";
	    // The instance label follows the first '+', so "x+DB02" gives "DB02"; with no '+' the
	    // whole query text is the label.
	    if (sql != null && sql.indexOf("+") > -1)
		db = sql.substring(sql.indexOf("+") + 1, sql.length());
	    else
		db = sql;
	    Hashtable ddHash = conn.ddHash;
	    if (ddHash == null)
		return;

	    addLine = (ArrayList) ddHash.get(db);
	    System.out
		    .println("[OraRacActSesTest_DD].Session_count_dd() addLine value ==> "
			    + addLine + " info=======>" + db);
	    // When the instance has no list, no lines are added but the upload still runs.
	    if (addLine != null && addLine.size() > 0) {
		for (int i = 0; i < addLine.size(); i++) {
		    Info_String = (String) addLine.get(i);
		    Info_String = Info_String.trim();

		    if (Info_String != null)
			this.addLine(Info_String);
		}

	    }

	    uploadStatus = this.uploadResults(appContextName, siteName,
		    StDate, StTime, appQuery, contextName, queryName, sqlText,
		    hostName);
	} catch (Exception e) {
	    this.logToErrorFile(
		    "[OraRacActSesTest_DD].Session_count_dd()",
		    "Exception while uploading " + e.toString());
	}
    }
}
