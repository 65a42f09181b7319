/*
 * Reports I/O timings per file type for an Oracle instance from v$iostat_file by comparing each
 * run's cumulative counters with those kept from the run before. The constructor reads the
 * connection parameters. Each computeMeasures call first learns the version and container layout
 * once, then skips pre-12c instances, pluggable databases, and Data Guard databases that are
 * mounted but not primary. After the query, counter deltas from getDiffValue become per-request
 * service times, a sync read latency per request and a total I/O seconds delta, and six values per
 * file type go to addNewMeasure. The snapshot is then kept in prevHash for the next run, so a
 * first run can only report -5 for each measure.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class OraOtherFileIOTest extends GenericTest {

    /**
     * Connection parameters. The constructor turns a missing value, or the text NULL or none in
     * any case, into an empty string.
     */
    private String oraSid = "";
    private String username = "";
    private String password = "";
    /**
     * Starts at -1 and becomes -5 when the base class marks the test passive.
     */
    int defValue = -1;
    /**
     * Shared by all instances and filled once from EgTesterInfo in the constructor, with sync0 as
     * the lock object.
     */
    private static String fieldSep = new String("");
    private static String sync0 = new String("x");

    private String ddLine = "";
    /**
     * Last stored snapshot, keyed by file type name, where each value is an 11-element list in the
     * order the query rows are read. It stays empty until a run stores a non-empty result, and
     * while it is empty every run reports -5 for every measure.
     */
    private Hashtable prevHash = new Hashtable();

    /**
     * Set by the one-time check at the start of computeMeasures, and they decide whether a run
     * goes on to query.
     */
    private boolean isOracle12c = false;
    private boolean isCDB = false;
    private boolean isDataguardEnabled = false;
    /**
     * Shared by the pre-12c and pluggable database skips, so their message is logged on the first
     * skipped run and then on every fourth one.
     */
    private int msgLogCounter = 0;
    private boolean isMultitenantDb = false;
    /**
     * Cleared only after the version detail is read, so a failed lookup is retried on the next
     * run.
     */
    private boolean isInitCheckNeeded = true;

    public OraOtherFileIOTest(String[] argv) {
        super(argv);
        setMeasureCount(6);

        // The user parameter is read only when username is absent, and info is both the SID kept
        // here and the value handed to setSid.
        username = getValueForParam("username");
        if (null == username) {
            username = getValueForParam("user");
        }
        password = getValueForParam("password");
        oraSid = getValueForParam("info");
        setSid(oraSid);
        if (null == username || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none")) {
            username = "";
        }
        if (null == password || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) {
            password = "";
        }
        if (null == oraSid || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) {
            oraSid = "";
        }
        isNewDynamicInfoTest = true;
        // The length is checked again inside the lock, so when several instances are built at once
        // only the first thread to enter reads the separator.
        if (fieldSep.length() == 0) {
            synchronized (sync0) {
                if (fieldSep.length() == 0) {
                    EgTesterInfo egti = new EgTesterInfo("agent");
                    fieldSep = egti.getDDSeparator1();
                }
            }
        }
        if (isPassive) {
            defValue = -5;
        }
    }

    /**
     * Runs one collection cycle and does not read params. Every early return leaves prevHash
     * unchanged, so the next run that completes still compares against the last stored snapshot.
     */
    public void computeMeasures(Hashtable params) {

        Connection conn = null;
        if (isInitCheckNeeded) {
            isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
            ArrayList<Object> oracleKeyData = new ArrayList<Object>();
            oracleKeyData = ConnectionManager.getOracleVersionDetail(reportingName + ":" + oraSid);
            // Fewer than three entries means the layout cannot be read, so the run ends before
            // isInitCheckNeeded is cleared and the lookup repeats next time.
            if (oracleKeyData == null || oracleKeyData.size() <= 2) {
                logToErrorFile("Error  :", entity, "Failed to find the Oracle version detail for targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
                return;
            }
            // Entry 0 is the major version as an Integer and entry 1 says whether this is a
            // container database. Entry 2 says whether it is multitenant and is read only from
            // version 12 on; for example, 19, true, true sets all three flags.
            int oracleVersion = (Integer) oracleKeyData.get(0);
            if (((String) oracleKeyData.get(1)).equalsIgnoreCase("true")) {
                isCDB = true;
            }
            if (oracleVersion >= 12) {
                isOracle12c = true;
                if (((String) oracleKeyData.get(2)).equalsIgnoreCase("true")) {
                    isMultitenantDb = true;
                }
            }
            isInitCheckNeeded = false;
        }

        if (isDataguardEnabled) {
            // Role and status are fetched on every run, not only once, and a run with no entry for
            // this reportingName:SID key is skipped.
            Hashtable<String, ArrayList<Object>> dataGuardStatus = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
            if (dataGuardStatus == null || dataGuardStatus.size() == 0) {
                // if didn't get the status go for next run 
                return;
            }
            ArrayList<Object> dataGuardDetail = dataGuardStatus.get(reportingName + ":" + oraSid);
            if (dataGuardDetail == null || dataGuardDetail.size() <= 0) {
                return;
            }
            // Entry 2 is the role and entry 3 the database status. A database that is not primary
            // and only mounted is skipped, while a primary database or an open standby goes on.
            String dgRole = (String) dataGuardDetail.get(2);
            String dbstatus = (String) dataGuardDetail.get(3);
            if (!dgRole.equalsIgnoreCase("PRIMARY") && dbstatus.equalsIgnoreCase("MOUNTED")) {
                return;
            }
        }

        Statement stmt = null;
        ResultSet res = null;
        String query = "";

        double nrLarge = 0.0;
        double nrSmall = 0.0;
        double srLarge = 0.0;
        double srSmall = 0.0;

        double nwLarge = 0.0;
        double nwSmall = 0.0;
        double swLarge = 0.0;
        double swSmall = 0.0;

        double avgLsTime = 0.0;
        double avgLrTime = 0.0;
        double avgSsTime = 0.0;

        ArrayList val = null;
        Hashtable hashFileIOData = new Hashtable();

        if (!isOracle12c) {

            // With the counter at 0, the message is logged on skipped runs 1, 5, 9 and so on,
            // because each time it logs the counter is reset to 0 and then raised to 1.
            if ((msgLogCounter > 3) || (msgLogCounter == 0)) {
                logToErrorFile("INFO :", " OraOtherFileIOTest support from Oracle12C onwards ", "targetHost:" + targetHost + "  reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
                msgLogCounter = 0;
            }
            msgLogCounter++;
            return;
        }
        // A multitenant instance that is not the container database is skipped with the same
        // throttled message scheme and the same counter.
        if (isMultitenantDb && !isCDB) { // if true this instance is not CDB

            if ((msgLogCounter > 3) || (msgLogCounter == 0)) {
                logToErrorFile("INFO", "OraOtherFileIOTest doesnot run for PDB : ", "targetHost:" + targetHost + "  reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
                msgLogCounter = 0;
            }
            msgLogCounter++;
            return;
        }

        // Data for filetype_id 6 and 2 is left out and the rest is summed per filetype_name.
        // Columns 11 to 13 are small_sync_read_latency, total_io_seconds and small_sync_read_reqs,
        // and they are stored at indexes 8 to 10 under the names avgLsTime, avgLrTime and
        // avgSsTime.
        query = "select filetype_name,large_read_reqs,small_read_reqs,large_read_servicetime,small_read_servicetime,large_write_reqs,small_write_reqs,"
                + " large_write_servicetime,small_write_servicetime,"
                + "small_sync_read_reqs,small_sync_read_latency ,"
                + "round((  small_read_servicetime+large_read_servicetime + small_write_servicetime + large_write_servicetime)/ 1000, 2)  total_io_seconds,small_sync_read_reqs from "
                + "(select filetype_name,sum(large_read_reqs) large_read_reqs,"
                + "sum(large_read_servicetime) large_read_servicetime,"
                + "sum(large_write_reqs) large_write_reqs,"
                + "sum(large_write_servicetime) large_write_servicetime,"
                + "sum(small_read_reqs) small_read_reqs,"
                + "sum(small_read_servicetime) small_read_servicetime,"
                + "sum(small_sync_read_latency) small_sync_read_latency,"
                + "sum(small_sync_read_reqs) small_sync_read_reqs,"
                + "sum(small_write_reqs) small_write_reqs,"
                + "sum(small_write_servicetime) small_write_servicetime,"
                + "sum(retries_on_error) retries_on_error "
                + " from v$iostat_file "
                + " where filetype_id not in(6,2) "
                + "group by filetype_name)";

        try {
            // A failure to connect only prints the stack trace and ends the run, with nothing
            // written to the error log.
            conn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password, debug);
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        if (conn == null) {
            // A null connection is both logged and printed to standard output before the run ends.
            logToErrorFile("Error  :", entity, "Connection is null targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
            System.out.println("Connection is null in OraOtherFileIOTest:" + targetHost);
            return;
        }
        try {
            // If no statement can be made, the connection is closed here before returning.
            stmt = conn.createStatement();
        } catch (Exception ex) {
            logToErrorFile("Error :", "OraOtherFileIOTest Failed to Create Statement targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, ex.toString());
            ex.printStackTrace();
            closeConn(conn);
            return;
        }
        try {
            res = stmt.executeQuery(query);
            // The inner query groups by file type name, so each key appears once. The list is
            // filled in the index order 0 to 10 that the delta step reads back, and column 10 is
            // not read.
            while (res.next()) {
                val = new ArrayList();
                String key = res.getString(1);
                nrLarge = res.getDouble(2);
                nrSmall = res.getDouble(3);
                srLarge = res.getDouble(4);
                srSmall = res.getDouble(5);
                nwLarge = res.getDouble(6);
                nwSmall = res.getDouble(7);
                swLarge = res.getDouble(8);
                swSmall = res.getDouble(9);
                avgLsTime = res.getDouble(11);
                avgLrTime = res.getDouble(12);
                avgSsTime = res.getDouble(13);

                val.add(new Double(nrLarge));
                val.add(new Double(nrSmall));
                val.add(new Double(srLarge));
                val.add(new Double(srSmall));
                val.add(new Double(nwLarge));
                val.add(new Double(nwSmall));
                val.add(new Double(swLarge));
                val.add(new Double(swSmall));
                val.add(new Double(avgLsTime));
                val.add(new Double(avgLrTime));
                val.add(new Double(avgSsTime));
                hashFileIOData.put(key, val);
            }
            // Resources are released as soon as the rows are read, and the finally block calls the
            // same helpers again.
            closeRs(res);
            closeStmt(stmt);
            closeConn(conn);

            Enumeration enu = null;
            String TsName = "";
            ArrayList currentRecord = null;
            // When the query returns no rows nothing is reported, and prevHash keeps the older
            // snapshot.
            if (hashFileIOData != null && hashFileIOData.size() > 0) {
                enu = hashFileIOData.keys();
                while (enu.hasMoreElements()) {
                    TsName = (String) enu.nextElement();
                    currentRecord = (ArrayList) hashFileIOData.get(TsName);
                    if (prevHash != null && prevHash.size() > 0) {
                        // A file type absent from the earlier snapshot gets no measure this run
                        // and is compared from the next one.
                        ArrayList previousRecord = (ArrayList) prevHash.get(TsName);
                        if (previousRecord == null) {
                            continue;
                        }
                        double Large_read_requests_current = (Double) currentRecord.get(0);
                        double Small_read_requests_current = (Double) currentRecord.get(1);
                        double Large_sread_servicetime_current = (Double) currentRecord.get(2);
                        double Small_read_servicetime_current = (Double) currentRecord.get(3);
                        double Large_write_requests_current = (Double) currentRecord.get(4);
                        double Small_write_requests_current = (Double) currentRecord.get(5);
                        double Large_write_servicetime_current = (Double) currentRecord.get(6);
                        double Small_write_servicetime_current = (Double) currentRecord.get(7);
                        // Despite these names, index 8 holds the sync read latency, index 9 total
                        // I/O seconds and index 10 sync read requests.
                        double Average_large_write_request_time_current = (Double) currentRecord.get(8);
                        double Average_large_read_request_time_current = (Double) currentRecord.get(9);
                        double Average_small_write_request_time_current = (Double) currentRecord.get(10);

                        double Large_read_requests_prev = (Double) previousRecord.get(0);
                        double Small_read_requests_prev = (Double) previousRecord.get(1);
                        double Large_sread_servicetime_prev = (Double) previousRecord.get(2);
                        double Small_read_servicetime_prev = (Double) previousRecord.get(3);
                        double Large_write_requests_prev = (Double) previousRecord.get(4);
                        double Small_write_requests_prev = (Double) previousRecord.get(5);
                        double Large_write_servicetime_prev = (Double) previousRecord.get(6);
                        double Small_write_servicetime_prev = (Double) previousRecord.get(7);
                        double Average_large_write_request_time_prev = (Double) previousRecord.get(8);
                        double Average_large_read_request_time_prev = (Double) previousRecord.get(9);
                        double Average_small_write_request_time_prev = (Double) previousRecord.get(10);

                        // Every value is cumulative, so each delta is current minus previous, or
                        // -5 when the value went down.
                        double Large_read_requests_diff = getDiffValue(Large_read_requests_current, Large_read_requests_prev);
                        double Small_read_requests_diff = getDiffValue(Small_read_requests_current, Small_read_requests_prev);
                        double Large_sread_servicetime_diff = getDiffValue(Large_sread_servicetime_current, Large_sread_servicetime_prev);
                        double Small_read_servicetime_diff = getDiffValue(Small_read_servicetime_current, Small_read_servicetime_prev);
                        double Large_write_requests_diff = getDiffValue(Large_write_requests_current, Large_write_requests_prev);
                        double Small_write_requests_diff = getDiffValue(Small_write_requests_current, Small_write_requests_prev);
                        double Large_write_servicetime_diff = getDiffValue(Large_write_servicetime_current, Large_write_servicetime_prev);
                        double Small_write_servicetime_diff = getDiffValue(Small_write_servicetime_current, Small_write_servicetime_prev);
                        double Average_large_write_request_time_diff = getDiffValue(Average_large_write_request_time_current, Average_large_write_request_time_prev);
                        double Average_large_read_request_time_diff = getDiffValue(Average_large_read_request_time_current, Average_large_read_request_time_prev);
                        double Average_small_write_request_time_diff = getDiffValue(Average_small_write_request_time_current, Average_small_write_request_time_prev);

                        // Sync read latency delta (index 8) over sync read request delta (index 10);
                        // for example, 400 over 50 gives 8. A result below zero becomes -5.
                        if (Average_small_write_request_time_diff > 0) {
                            Average_large_write_request_time_diff = Average_large_write_request_time_diff / Average_small_write_request_time_diff;
                        }
                        if (Average_large_write_request_time_diff < 0) {
                            Average_large_write_request_time_diff = -5.0;
                        }
                        // Only positive service time deltas are divided by 1000, so a delta of 0
                        // or -5 passes through unchanged.
                        if (Large_sread_servicetime_diff > 0) {
                            Large_sread_servicetime_diff = Large_sread_servicetime_diff / 1000;
                        }
                        if (Small_read_servicetime_diff > 0) {
                            Small_read_servicetime_diff = Small_read_servicetime_diff / 1000;
                        }
                        if (Large_write_servicetime_diff > 0) {
                            Large_write_servicetime_diff = Large_write_servicetime_diff / 1000;
                        }
                        if (Small_write_servicetime_diff > 0) {
                            Small_write_servicetime_diff = Small_write_servicetime_diff / 1000;
                        }

                        // The request count is first turned into requests per service unit, and
                        // the next block then divides the service time by the request count. For
                        // example, a service time of 2 over 10 requests gives 0.2.
                        if (Large_read_requests_diff >= 0 && Large_sread_servicetime_diff > 0) {
                            Large_read_requests_diff = Large_read_requests_diff / Large_sread_servicetime_diff;
                        }
                        if (Small_read_requests_diff >= 0 && Small_read_servicetime_diff > 0) {
                            Small_read_requests_diff = Small_read_requests_diff / Small_read_servicetime_diff;
                        }
                        // The request delta variable now holds a ratio, so the divisor is
                        // recomputed from the raw counters with getDiffValue. The ratio being
                        // above zero serves as the check that requests were made.
                        if (Large_sread_servicetime_diff >= 0 && Large_read_requests_diff > 0) {
                            Large_sread_servicetime_diff = Large_sread_servicetime_diff / getDiffValue(Large_read_requests_current, Large_read_requests_prev);
                        }
                        if (Small_read_servicetime_diff >= 0 && Small_read_requests_diff > 0) {
                            Small_read_servicetime_diff = Small_read_servicetime_diff / getDiffValue(Small_read_requests_current, Small_read_requests_prev);
                        }

                        // Writes follow the same two steps as reads: the ratio first, then service
                        // time per request.
                        if (Large_write_requests_diff >= 0 && Large_write_servicetime_diff > 0) {
                            Large_write_requests_diff = Large_write_requests_diff / Large_write_servicetime_diff;
                        }
                        if (Small_write_requests_diff >= 0 && Small_write_servicetime_diff > 0) {
                            Small_write_requests_diff = Small_write_requests_diff / Small_write_servicetime_diff;
                        }
                        if (Large_write_servicetime_diff >= 0 && Large_write_requests_diff > 0) {
                            Large_write_servicetime_diff = Large_write_servicetime_diff / getDiffValue(Large_write_requests_current, Large_write_requests_prev);
                        }
                        if (Small_write_servicetime_diff >= 0 && Small_write_requests_diff > 0) {
                            Small_write_servicetime_diff = Small_write_servicetime_diff / getDiffValue(Small_write_requests_current, Small_write_requests_prev);
                        }

                        // Order sent: large and small read service time per request, large and
                        // small write service time per request, sync read latency per request,
                        // then the total I/O seconds delta.
                        ArrayList diffValue = new ArrayList();
                        diffValue.add(new Double(Large_sread_servicetime_diff));
                        diffValue.add(new Double(Small_read_servicetime_diff));
                        diffValue.add(new Double(Large_write_servicetime_diff));
                        diffValue.add(new Double(Small_write_servicetime_diff));
                        diffValue.add(new Double(Average_large_write_request_time_diff));
                        diffValue.add(new Double(Average_large_read_request_time_diff));
                        addNewMeasure(TsName, diffValue);

                    } else {
                        // With no earlier snapshot there is nothing to subtract, so every file
                        // type reports -5 for all six measures.
                        ArrayList diffValue = new ArrayList();
                        diffValue.add(new Double(-5));
                        diffValue.add(new Double(-5));
                        diffValue.add(new Double(-5));
                        diffValue.add(new Double(-5));
                        diffValue.add(new Double(-5));
                        diffValue.add(new Double(-5));
                        addNewMeasure(TsName, diffValue);
                    }
                }
                // A shallow copy is enough because hashFileIOData is built anew on each run and
                // not changed after this point.
                prevHash = (Hashtable) hashFileIOData.clone();
            }
        } catch (Exception e) {
            // Any failure while reading rows or reporting skips the snapshot update, so the next
            // run compares against the older prevHash.
            e.printStackTrace();
            System.out.println("Exception Occured in OraOtherFileIOTest.computeMeasures():" + e.toString());
            logToErrorFile("Error  :", entity + " ComputeMeasures() exception while uploading targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, e.toString());
        } finally {
            closeRs(res);
            closeStmt(stmt);
            closeConn(conn);
        }
    }

    /**
     * Closes the result set and ignores any error it raises.
     */
    private void closeRs(ResultSet res) {
        if (res != null) {
            try {
                res.close();
                res = null;
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Closes the statement and prints any Exception or other Throwable rather than passing it on,
     * so a failed close never stops the caller.
     */
    private void closeStmt(Statement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
                stmt = null;
            } catch (Exception exl) {
                exl.printStackTrace();
            } catch (Throwable thl) {
                thl.printStackTrace();
            }
        }
    }

    /**
     * Closes the connection with the same error handling as closeStmt.
     */
    private void closeConn(Connection conn) {
        if (conn != null) {
            try {
                conn.close();
                conn = null;
            } catch (Exception exl) {
                exl.printStackTrace();
            } catch (Throwable thl) {
                thl.printStackTrace();
            }
        }
    }

    /**
     * Parses a number from text, giving 0 for null, empty text, the word none in any case, or text
     * that does not parse. For example, 12.5 gives 12.5 and abc gives 0.
     */
    private double getDoubleValue(String valStr) {
        double val = 0;
        try {
            if (valStr == null || valStr.length() == 0 || valStr.equalsIgnoreCase("none")) {
                return 0;
            }
            val = Double.parseDouble(valStr);
        } catch (Exception ex) {
            val = 0;
        }
        return val;
    }

    /**
     * Returns how much a cumulative value grew, or -5 when the current value is smaller. For
     * example, 120 after 100 gives 20, and 90 after 100 gives -5.
     */
    private double getDiffValue(double currVal, double previousVal) {
        double diff = -5;
        if (currVal >= previousVal) {
            diff = currVal - previousVal;
            if (diff < 0) {
                diff = -5;
            }
        } else {
            diff = -5;
        }
        return diff;
    }

    /**
     * Builds the test from the command-line arguments and runs one cycle with an empty table,
     * which as a first run can only report -5 values.
     */
    public static void main(String[] argv) {
        Hashtable DateObject = new Hashtable();
        OraOtherFileIOTest objOraOtherFileIOTest = new OraOtherFileIOTest(argv);
        objOraOtherFileIOTest.computeMeasures(DateObject);
    }
}
