/*
 * Reads the database-wide NLS settings of an Oracle instance so subclasses can report them. The
 * constructor takes host and port from inherited fields and the SID, user and password from
 * parameters, checking each in turn. computeValues then calls collectNLSMeasures, which connects
 * through ConnectionManager, queries database_properties for fifteen NLS names and returns them as
 * a name-to-value Properties map. Failures set the inherited configError flag, and checkNull
 * normalizes single values for display.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

public class OraNlsServerBase extends GenericTest {
    String strDriver = "oracle.jdbc.driver.OracleDriver";
    String strDbHost = "";
    String strDbPort = "";
    String strOraSid = "";
    String strUserName = "";
    String strPassword = "";
    String strQuery = "";
    /**
     * Holds the collected NLS properties for subclasses; this class never assigns it.
     */
    Properties datacoll;

    /**
     * Each failed check throws and is caught below, so a bad value does not stop construction, but
     * assignments after it are skipped: a missing USER leaves strUserName null and strPassword
     * empty.
     */
    public OraNlsServerBase(String[] argsArray) {
        super(argsArray);
        try {
            // Host and port come from fields inherited from GenericTest; the SID, user and
            // password come from the INFO, USER and PASSWORD parameters.
            strDbHost = this.targetHost;
            if (strDbHost == null)
                throw new Exception("Db Host cannot be null");
            if (strDbHost.length() == 0)
                throw new Exception("Db Host cannot be empty");
            strDbPort = this.portNo;
            if (strDbPort == null)
                throw new Exception("Db Port cannot be null");
            if (strDbPort.length() == 0)
                throw new Exception("Db Port cannot be empty");
            strOraSid = getValueForParam("INFO");
            if (strOraSid == null)
                throw new Exception("Oracle sid cannot be null");
            if (strOraSid.length() == 0)
                throw new Exception("Oracle sid cannot be empty");
            strUserName = getValueForParam("USER");
            if (strUserName == null)
                throw new Exception("User name cannot be null");
            if (strUserName.length() == 0)
                throw new Exception("User name cannot be empty");
            strPassword = getValueForParam("PASSWORD");
            if (strPassword == null)
                throw new Exception("Password connot be null");
            if (strPassword.length() == 0)
                throw new Exception("Password cannot be empty");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes if non-null and ignores any exception; closeST and closeCon follow the same pattern.
     */
    private void closeRS(ResultSet rsObj) {
        try {
            if (rsObj != null)
                rsObj.close();
            rsObj = null;
        } catch (Exception e) {
            rsObj = null;
        }
    }

    private void closeST(Statement stmtObj) {
        try {
            if (stmtObj != null)
                stmtObj.close();
            stmtObj = null;
        } catch (Exception e) {
            stmtObj = null;
        }
    }

    private void closeCon(Connection connObj) {
        try {
            if (connObj != null)
                connObj.close();
            connObj = null;
        } catch (Exception e) {
            connObj = null;
        }
    }



    /**
     * Returns the map from collectNLSMeasures, or null when no connection was obtained.
     */
    public Properties computeValues() {
        Properties retTablePcodb = collectNLSMeasures();
        return retTablePcodb;
    }

    /**
     * Null, empty, or a value reading null or none in any case becomes -; otherwise measObj, when
     * given, is appended after a space: ("8", "MB") gives "8 MB" and ("none", "MB") gives "-".
     */
    public String checkNull(String retParamObj, String measObj) {
        if (retParamObj == null || "".equals(retParamObj) || "null".equalsIgnoreCase(retParamObj)
                || "none".equalsIgnoreCase(retParamObj)) {
            retParamObj = "-";
        } else {
            if (measObj != null)
                retParamObj = retParamObj + " " + measObj;
        }
        return retParamObj;

    }

    /**
     * Runs one collection from command-line arguments and discards the result.
     */
    public static void main(String[] argsArray) throws Exception {
        Hashtable argsTable = new Hashtable();

        OraNlsServerBase obj = new OraNlsServerBase(argsArray);

        obj.collectNLSMeasures();

    }

    private Properties collectNLSMeasures() {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        Properties retTablePcodb = null;
        String strURL = "jdbc:oracle:thin:@" + strDbHost + ":" + strDbPort + ":" + strOraSid;
        retTablePcodb = new Properties();
        // The IN list names the same fifteen NLS properties that OraNlsInfo_cf reads; the closing
        // parenthesis is appended on the next line.
        String queryStmt =
                "select property_name,property_value from database_properties where property_name in ("+ "'NLS_CALENDAR','NLS_CURRENCY','NLS_DATE_FORMAT','NLS_DATE_LANGUAGE','NLS_DUAL_CURRENCY','NLS_ISO_CURRENCY','NLS_LANGUAGE','NLS_LENGTH_SEMANTICS','NLS_NUMERIC_CHARACTERS','NLS_SORT','NLS_TERRITORY','NLS_TIME_FORMAT','NLS_TIME_TZ_FORMAT','NLS_TIMESTAMP_FORMAT','NLS_TIMESTAMP_TZ_FORMAT'";
        queryStmt = queryStmt + ")";

        try {
            conn = ConnectionManager.getConnection(entity, strDbHost, strDbPort, strOraSid, strUserName, strPassword,
                    debug);
            // No connection sets configError and returns null, which callers take as nothing
            // collected.
            if(conn == null) {
                configError = true;
                return (null);
            }
            stmt = conn.createStatement();
            rs = stmt.executeQuery(queryStmt);
            ArrayList dataLst = new ArrayList();
            while (rs.next()) {
                String param_name = rs.getString(1);
                String param_val = rs.getString(2);
                // A null value is stored as -, since a Properties map cannot hold null values.
                if (param_val == null) {
                    param_val = "-";
                }

                retTablePcodb.put(param_name, param_val);
            }
        } catch (Exception e) {
            configError = true;
            e.printStackTrace();
            return (retTablePcodb);
        } finally {
            // Closes in reverse order of opening: result set, statement, connection.
            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                if (stmt != null)
                    stmt.close();
                if (conn != null)
                    conn.close();
            } catch (Exception closerExp) {
                closerExp.printStackTrace();
            }
        }
        return (retTablePcodb);
    }// collectNLSMeasures end

}
