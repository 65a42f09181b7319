/*
 * Reports two measures for each materialized view listed in dba_mview_analysis: minutes since its
 * last refresh and how long that refresh took in seconds. The constructor normalizes the
 * connection parameters. computeMeasures first runs the Data Guard and Oracle version checks
 * through ConnectionManager, and repeats them on each run until the version detail is found. On
 * each run it then skips a mounted non-primary standby and a multitenant CDB, connects, and adds
 * one measure row per view keyed by owner:view name. The close helpers release JDBC resources,
 * with a finally block as the last guard.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class OraMtrlzdVwTest extends GenericTest {
    /**
     * Connection credentials and SID; the constructor sets each to an empty string when the
     * parameter is absent or reads NULL or none in any case.
     */
    public String username = "";
    public String password = "";
    public String oraSid = "";
    /**
     * Set from the version detail: true for major version 12 or higher, and for a database
     * reported as a CDB.
     */
    private boolean isOracle12c = false;
    private boolean isCDB = false;
    /**
     * Counts runs skipped on a multitenant CDB, so the INFO message is logged on the first skip
     * and then once every four skips.
     */
    private int msgLogCounter = 0;
    /**
     * Read only when the major version is 12 or higher, so it stays false on older versions.
     */
    private boolean isMultitenantDb = false;
    /**
     * Result of the Data Guard availability check; when true, every run first checks the instance
     * role and open mode.
     */
    private boolean isDataguardEnabled = false;
    /**
     * Stays true until the version detail is found, so both the Data Guard and version checks
     * repeat on each run until one lookup succeeds.
     */
    private boolean isInitCheckNeeded = true;

    public OraMtrlzdVwTest(String[] argsArray) {
        super(argsArray);
        // Two measures per row: minutes since last refresh, then last refresh duration in seconds.
        setMeasureCount(2);
        this.username = getValueForParam("username");
        if (this.username == null)
            this.username = getValueForParam("user");
        this.password = getValueForParam("password");
        this.oraSid = getValueForParam("info");
        isNewDynamicInfoTest = true;

        if (this.username == null || this.username.equalsIgnoreCase("NULL") || this.username.equalsIgnoreCase("none"))
            this.username = "";
        if (this.password == null || this.password.equalsIgnoreCase("NULL") || this.password.equalsIgnoreCase("none"))
            this.password = "";
        if (this.oraSid == null || this.oraSid.equalsIgnoreCase("NULL") || this.oraSid.equalsIgnoreCase("none"))
            this.oraSid = "";
        setSid(this.oraSid);

    }

    /**
     * Returns without adding measures when the Data Guard status is missing, the instance is a
     * mounted non-primary, the database is a multitenant CDB, or no connection or statement is
     * obtained; query failures are logged rather than thrown.
     */
    public void computeMeasures(Hashtable params) {
        if (isInitCheckNeeded) {
            isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid,
                    username, password, debug, reportingName);
            ArrayList oracleVersionDetail = new ArrayList();
            // Version detail is looked up by reportingName:SID and needs at least three entries:
            // index 0 is the major version as an Integer, and indexes 1 and 2 are the CDB and
            // multitenant flags as strings.
            oracleVersionDetail = ConnectionManager.getOracleVersionDetail(reportingName + ":" + oraSid);
            if (oracleVersionDetail != null && oracleVersionDetail.size() > 2) {
                int oracleMajorVersion = (Integer) oracleVersionDetail.get(0);
                String CdbStatus = (String) oracleVersionDetail.get(1);
                if (CdbStatus.equalsIgnoreCase("true"))
                    isCDB = true;
                if (oracleMajorVersion >= 12) {
                    isOracle12c = true;
                    String mltTenantStatus = (String) oracleVersionDetail.get(2);
                    if (mltTenantStatus.equalsIgnoreCase("true"))
                        isMultitenantDb = true;
                }
                isInitCheckNeeded = false;
            } else {
                // isInitCheckNeeded stays true here, so the next run retries the lookup.
                logToErrorFile("Error  :", entity, "Failed to find the Oracle version detail for targetHost:"
                        + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
            }

        }
        if (isDataguardEnabled) {
            // The status table is keyed by reportingName:SID like the version detail; a missing or
            // empty table ends the run with no measures.
            Hashtable dataguardDbinfoTable = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid,
                    username, password, debug, reportingName);
            if (dataguardDbinfoTable == null || dataguardDbinfoTable.size() == 0)
                return;
            ArrayList dgInfoArr = (ArrayList) dataguardDbinfoTable.get(reportingName + ":" + oraSid);
            if (dgInfoArr != null && dgInfoArr.size() > 0) {
                // Index 2 holds the instance role and index 3 the open mode; any role other than
                // PRIMARY together with MOUNTED ends the run.
                String instanceRole = (String) dgInfoArr.get(2);
                String openMode = (String) dgInfoArr.get(3);
                // a mounted standby cannot be queried
                if (!instanceRole.equalsIgnoreCase("PRIMARY") && openMode.equalsIgnoreCase("MOUNTED")) {
                    return;
                }
            } else {
                return;
            }
        }
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        // Oracle date subtraction gives days, so multiplying by 24*60 gives minutes: a refresh
        // half a day ago yields 720.0. decode uses the incremental refresh time when the full
        // refresh time is 0, otherwise the full refresh time.
        String queryStmt =
                "select owner,mview_name,round(((sysdate-last_refresh_date)*24*60),2) as Interval_time_mins,decode(fullrefreshtim,0,increfreshtim,fullrefreshtim) last_refresh_duration_secs from dba_mview_analysis";
        System.out.println("         queryStmt       " + queryStmt);
        Hashtable retTable = new Hashtable();

        try {
            // A multitenant CDB is skipped entirely; other multitenant databases get a service
            // connection, and non-multitenant ones a plain connection.
            if (isMultitenantDb) {
                if (this.isCDB) {
                    // Trace: the first skip sees 0, logs, resets, and the counter becomes 1; skips
                    // at 1, 2 and 3 stay silent and leave it at 4; the next skip sees 4 > 3 and
                    // logs again.
                    if (msgLogCounter > 3 || msgLogCounter == 0) {
                        logToErrorFile("INFO", "[OraMtrlzdVwTest] doesnot run for CDB : ",
                                "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo
                                        + " SID :" + oraSid);
                        msgLogCounter = 0;
                    }
                    msgLogCounter++;
                    return;
                }
                conn = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, username, password,
                        debug);
            } else {
                conn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password, debug);
            }

            // A null connection is logged and the run ends without measures.
            if(conn == null) {
                logToErrorFile("Error  :", entity, "Connection is null targetHost:" + targetHost + " reportingName :"
                        + reportingName + " Port :" + portNo + " SID :" + oraSid);
                return;
            }

            try {
                stmt = conn.createStatement();
            } catch (Exception e) {
                logToErrorFile("Error :",
                        "OraMtrlzdVwTest Failed to Create Statement targetHost:" + targetHost + " reportingName :"
                                + reportingName + " Port :" + portNo + " SID :" + oraSid,
                        e.toString());
                e.printStackTrace();

                // Closed here because the return skips the rest of the try block; the finally
                // block closes it again.
                closeConn(conn);
                return;
            }

            rs = stmt.executeQuery(queryStmt);
            String temp_sid = "";
            String temp_instance_name = "";
            String temp_inst_number = "";
            String temp_instance_state = "";
            String constLine="";
            ArrayList row=new ArrayList();
            while (rs.next()) {
                ArrayList rowData = new ArrayList();
                String owner = rs.getString(1);
                String mview_name = rs.getString(2);
                // Each view is reported under owner:view name, for example HR:SALES_MV.
                String info=owner+":"+mview_name;
                String minutesSinceLastRefresh=rs.getString(3);
                String lastRefreshDurationSeconds=rs.getString(4);
                // A null column is replaced by -5, so that measure reads -5.0.
                if(minutesSinceLastRefresh == null || minutesSinceLastRefresh.length() < 0) {
                    minutesSinceLastRefresh="-5";
                }
                if(lastRefreshDurationSeconds == null || lastRefreshDurationSeconds.length() < 0) {
                    lastRefreshDurationSeconds="-5";
                }

                try {
                    // A value that is not a number prints its stack trace and is left out, so the
                    // row then holds fewer than two measures.
                    rowData.add(new Double(minutesSinceLastRefresh));
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                try {
                    rowData.add(new Double(lastRefreshDurationSeconds));
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                if (rowData != null) {
                    System.out.println("info --> "+info+" measures -> "+rowData);
                    // Adds one measure row under the owner:name info string.
                    addNewMeasure(info, rowData);
                }
            }

            // JDBC close on an already closed object has no effect, so closing these again in
            // finally does nothing further.
            closeRset(rs);
            closeStmt(stmt);
            closeConn(conn);
        } catch (SQLException sqeObj) {

            System.out.println("Could not connect to the database: " + sqeObj.getMessage());
            logToErrorFile("Error  :", entity + " ComputeMeasures() " + "Could not connect to the database targetHost:"
                    + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid,
                    sqeObj.toString());
            sqeObj.printStackTrace();

        } catch (Exception e) {
            logToErrorFile("Error  :", entity + " ComputeMeasures() " + "exception while uploading targetHost:"
                    + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid,
                    e.toString());
            e.printStackTrace();
        } finally {
            // Runs on every exit from the try, including the early returns, so resources from a
            // partial run are released.
            try {
                closeRset(rs);
                closeStmt(stmt);
                closeConn(conn);
            } catch (Exception closerExp) {
                closerExp.printStackTrace();
            }
        }
    }

    /**
     * Closes the result set if present and swallows any exception from close; closeStmt and
     * closeConn follow the same pattern.
     */
    void closeRset(ResultSet rsObj) {
        try {
            if (rsObj != null) {
                rsObj.close();
                rsObj = null;
            }
        } catch (Exception e) {
            rsObj = null;
        }
    }

    void closeStmt(Statement stmtObj) {
        try {
            if (stmtObj != null) {
                stmtObj.close();
                stmtObj = null;
            }
        } catch (Exception e) {
            stmtObj = null;
        }
    }

    void closeConn(Connection connObj) {
        try {
            if (connObj != null) {
                connObj.close();
                connObj = null;
            }
        } catch (Exception e) {
            connObj = null;
        }
    }

    /**
     * Builds the test from command-line arguments and runs one collection with an empty parameter
     * table.
     */
    public static void main(String[] argsArray) {
        OraMtrlzdVwTest oraObj = new OraMtrlzdVwTest(argsArray);
        Hashtable infoTable = new Hashtable();
        oraObj.computeMeasures(infoTable);
    }// end of main

}
