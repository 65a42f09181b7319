/*
 * Collects four Oracle workload measures on each run, taken over the statements active since the
 * previous run: the top disk reads per execution, buffer gets per execution, CPU seconds per
 * execution and elapsed seconds per execution. The constructor reads the connection parameters.
 * computeMeasures checks the version and Data Guard state once, skips container databases and
 * mounted standby databases, opens a connection, reads the database clock and then calls the four
 * getters in a fixed order. Each getter runs a top-N query on V$SQLAREA joined to v$session and
 * returns detail lines built with a shared separator. On a normal pass it appends one value to
 * measureList, which computeMeasures hands to addNewMeasure.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class OraWorkloadTest extends GenericTest {
    private String oraSid = "";
    private String username = "";
    private String password = "";
    /**
     * How many top statements each of the four queries returns, used as the rownum bound. The
     * ddCount parameter overrides it, and a non-numeric value falls back to 5.
     */
    private int ddCount = 5;
    /**
     * Shared by computeMeasures and the four getters. The getters test this field, not their
     * statement argument, to decide whether to report -5.
     */
    private java.sql.Connection conn = null;
    private String ddLine = "";
    /**
     * Static lock and separator shared by all instances. The separator is loaded once from
     * EgTesterInfo and joins the fields of every detail line.
     */
    private static String syncLock = new String("x");
    private static String fieldSep = new String("");
    /**
     * Detail lines from the latest run of each getter, one per returned statement. They are
     * replaced on every pass and reset by freeTest.
     */
    public ArrayList disk_reads = new ArrayList();
    public ArrayList buffer_gets = new ArrayList();
    public ArrayList cpu_time = new ArrayList();
    public ArrayList elapsed_time = new ArrayList();
    /**
     * Values passed to addNewMeasure, in the order disk reads, buffer gets, CPU time, elapsed
     * time. A new list is made at each computeMeasures call.
     */
    private ArrayList measureList = new ArrayList();
    private boolean isFirstTime = true;
    /**
     * Database clock reading from the previous run. It is inserted into each query so that only
     * statements active after it are counted. It is assigned only after the four getters have run.
     */
    private String last_exec_time = "";
    private double defValue = -1;
    private boolean isOracle12c = false;
    private boolean isCDB = false;
    /**
     * Counts skipped runs on a container database so that the info message is logged only once
     * every four calls.
     */
    private int msgLogCounter = 0;
    private boolean isMultitenantDb = false;
    private boolean isDataguardEnabled = false;
    /**
     * Stays true until the version detail is found, so a failed lookup is retried on the next
     * call.
     */
    private boolean isInitCheckNeeded = true;

    public OraWorkloadTest(String[] params) {
        super(params);
        // Four measures, matching the four getters that each append to measureList.
        setMeasureCount(4);
        username = getValueForParam("user");
        password = getValueForParam("password");
        oraSid = getValueForParam("info");
        String ddCountParam = getValueForParam("ddCount");
        // A missing parameter, or NULL or none in any case, is treated as empty.
        if (username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none")) {
            username = "";
        }
        if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) {
            password = "";
        }

        if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) {
            oraSid = "";
        }
        setSid(oraSid);
        // A parse failure prints the trace and keeps the default of 5. For example, "abc" gives 5
        // and "10" gives 10.
        if ((ddCountParam != null) && (!ddCountParam.equalsIgnoreCase("none"))) {
            try {
                ddCount = Integer.parseInt(ddCountParam);
            } catch (NumberFormatException e) {
                ddCount = 5;
                e.printStackTrace();
            }
        }
        isNewDynamicInfoTest = true;
        // Double-checked lazy load. The outer test avoids taking the lock once the separator is
        // filled. The inner test stops a thread that waited on the lock from loading it a second
        // time.
        if (fieldSep.length() == 0) {
            synchronized (syncLock) {
                if (fieldSep.length() == 0) {
                    fieldSep = (new EgTesterInfo("agent")).getDDSeparator1();
                }
            }
        }
        // Passive mode switches the default value from -1 to -5.
        if (isPassive) {
            defValue = -5;
        }


    }

    public void computeMeasures(Hashtable params) {
        // The version detail is a list with the major version as an Integer at index 0, and
        // strings at indexes 1 and 2 that mark container and multitenant when equal to "true". A
        // list with fewer than three entries counts as not found and is logged.
        if (isInitCheckNeeded) {
            isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
            ArrayList oracleVersiondetail = new ArrayList();
            oracleVersiondetail = ConnectionManager.getOracleVersionDetail(reportingName + ":" + oraSid);
            if ((oracleVersiondetail != null) && (oracleVersiondetail.size() > 2)) {
                int version = ((Integer)oracleVersiondetail.get(0)).intValue();
                if (((String)oracleVersiondetail.get(1)).equalsIgnoreCase("true")) {
                    isCDB = true;

                }

                // The multitenant flag is read only for version 12 or later. For example, version
                // 11 with "true" at index 2 leaves isMultitenantDb false.
                if (version >= 12) {
                    isOracle12c = true;

                    if (((String)oracleVersiondetail.get(2)).equalsIgnoreCase("true")) {
                        isMultitenantDb = true;
                    }
                }
                isInitCheckNeeded = false;

            } else {
                logToErrorFile("Error  :", entity, "Failed to find the Oracle version detail for targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);

            }
        }
        /*skip this workloadtest for dataguard standby database
               if dataguard is enabled then check whether this is standby or not*/
        if (isDataguardEnabled) {
            // The status map is keyed by reportingName:oraSid. Entry 2 of its list is the database
            // role and entry 3 the open mode. A missing map or entry also ends the run without
            // reporting anything.
            Hashtable dgDetailHash = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
            if ((dgDetailHash == null) || (dgDetailHash.size() == 0)) {
                return;
            }
            ArrayList currentdgdetail = (ArrayList)dgDetailHash.get(reportingName + ":" + oraSid);
            if ((currentdgdetail == null) || (currentdgdetail.size() <= 0)) {
                return;
            }
            String currentdatabaserole = (String)currentdgdetail.get(2);
            String currentdatabaseopenmode = (String)currentdgdetail.get(3);
            // Only a database that is not primary and is just MOUNTED is skipped. A non-primary
            // database in any other open mode still runs, as does a primary in any mode.
            if (!currentdatabaserole.equalsIgnoreCase("PRIMARY") && currentdatabaseopenmode.equalsIgnoreCase("MOUNTED")) {

                return;
            }
        }

        java.sql.Statement stmt = null;
        java.sql.ResultSet rs = null;
        String dateTime = "";
        String dateTime1 = "";
        // The server's clock is read so that the next run's LAST_ACTIVE_TIME filter compares
        // against database time rather than agent time.
        String dbtimeQuery = "SELECT TO_CHAR (SYSDATE, 'YYYY-MM-DD HH24:MI:SS') FROM DUAL";
        measureList = new ArrayList();
        try {
            try {
                if (isMultitenantDb) {
                    if (isCDB) {
                        // Logs on the first call and then every fourth call. Counter 0 logs,
                        // resets to 0 and becomes 1. Calls that find 1, 2 or 3 only count up. At 4
                        // it logs again and restarts.
                        if ((msgLogCounter > 3) || (msgLogCounter == 0)) {

                            logToErrorFile("INFO", "OraWorkloadTest doesnot run for CDB : ", "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
                            msgLogCounter = 0;
                        }
                        msgLogCounter = msgLogCounter + 1;
                        return;
                    } else {

                        System.out.println("OraWorkloadTest before getting connection targetHost:" + targetHost + " CurrentTime:" + (new Date()));
                        // A multitenant database that is not the container gets a service
                        // connection. A non-multitenant database gets the plain connection.
                        conn = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, username, password, debug);
                    }
                } else {
                    System.out.println("OraWorkloadTest before getting connection targetHost:" + targetHost + " CurrentTime:" + (new Date()));
                    conn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password, debug);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            if (conn == null) {
                logToErrorFile("Error  :", entity, "Connection is null targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
                System.out.println("OraWorkloadTest Connection is null targetHost:" + targetHost + " CurrentTime:" + (new Date()));
                return;
            }
            System.out.println("OraWorkloadTest connection is established targetHost:" + targetHost + " CurrentTime:" + (new Date()));
            try {
                stmt = conn.createStatement();
            } catch (Exception e) {
                logToErrorFile("Error :", "OraWorkloadTest Failed to Create Statement targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, e.toString());
                e.printStackTrace();
                closeConn(conn);
                return;
            }
            System.out.println("OraWorkloadTest statement is created targetHost:" + targetHost + " CurrentTime:" + (new Date()));
            // If the clock query fails, dateTime stays empty and still becomes last_exec_time for
            // the next run. The getters in this run still use the previous value.
            try {
                System.out.println("OraWorkloadTest before executing query dbtime targetHost:" + targetHost + " CurrentTime:" + (new Date()));
                rs = stmt.executeQuery(dbtimeQuery);
                System.out.println("OraWorkloadTest after execting query dbtime targetHost:" + targetHost + " CurrentTime:" + (new Date()));
                // Only the last row is kept. DUAL returns a single row.
                while (rs.next()) {
                    dateTime = rs.getString(1);
                }
                closeRs(rs);

            } catch (Exception e) {
                System.out.println("Exception Occured in OraWorkloadTest.computeMeasures():" + e.toString());
                logToErrorFile("Error  :", entity + " ComputeMeasures() exception  targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, e.toString());
                e.printStackTrace();
            }

            // The order matters because each getter appends its value to measureList, and the
            // positions must stay disk reads, buffer gets, CPU time, elapsed time. All four
            // getters use last_exec_time from the previous run, since it is overwritten only on
            // the next line.
            disk_reads = getDiskReads(stmt);
            buffer_gets = getBufferGets(stmt);
            cpu_time = getCpuTime(stmt);
            elapsed_time = getElapsedTime(stmt);
            last_exec_time = dateTime;
            // On the first run, last_exec_time was still empty when the getters ran, so no earlier
            // window existed for their values.
            if (isFirstTime) {
                isFirstTime = false;
                // The values the four getters added are cleared first, so the first run reports
                // exactly four -5 entries.
                measureList.clear();
                measureList.add(new Double(-5));
                measureList.add(new Double(-5));
                measureList.add(new Double(-5));
                measureList.add(new Double(-5));
                addNewMeasure(measureList);
            } else {
                addNewMeasure(measureList);

            }
            closeStmt(stmt);
            closeConn(conn);
        } catch (Exception e) {
            e.printStackTrace();
            logToErrorFile("Error  :", entity + " ComputeMeasures() exception while uploading targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, e.toString());
        } finally {
            closeRs(rs);
            closeStmt(stmt);
            closeConn(conn);
        }
    }

    /*This method gets Top disk reads*/

    private ArrayList getDiskReads(java.sql.Statement stmt) {
        ResultSet rs = null;
        double diskReads = 0.0;
        double execution = 0.0;
        double cpuTime = 0.0;
        double elapsedTime = 0.0;
        double diskReadsPerExec = 0.0;
        double valueSTR = 0.0;
        double elasedtimePEXEC = 0.0;
        double elapseTimeSec = 0.0;
        boolean isFirst = true;
        String machine = "";
        String user = "";
        String sqlId = "";
        String sqlText = "";
        String sid = "";
        String program = "";
        String roundedCpuTime = "";
        String roundelasedtimePEXEC = "";
        String roundedelapseTimeSec = "";
        String dateTime = "";
        // Selects the top ddCount statements by disk reads per execution. A statement must join a
        // session on sql_id, have positive executions and disk reads (so the division never
        // divides by zero), and be last active after last_exec_time. The inner ORDER BY sorts
        // before rownum limits the rows, so the first row holds the largest value.
        String sqlquery = "select * from (select b.sid,b.USERNAME,b.machine,b.program,a.DISK_READS,a.EXECUTIONS,a.CPU_TIME,a.ELAPSED_TIME,a.sql_id,a.sql_text,(a.DISK_READS/a.EXECUTIONS) diskreadperexec from V$SQLAREA a,v$session b where a.sql_id=b.sql_id and Executions > 0 and DISK_READS > 0 and a.LAST_ACTIVE_TIME > to_date('" + last_exec_time + "','yyyy-mm-dd hh24:mi:ss')" + "order by diskreadperexec desc)where rownum <= " + ddCount + "";
        ArrayList ddList = new ArrayList();
        try {

            // A null shared connection reports -5 and returns no detail lines.
            if (conn == null) {

                System.out.println("OraWorkloadTest connection is null");
                measureList.add(new Double(-5));
                return ddList;
            }

            // A null statement argument is replaced by a new statement from the shared connection.
            if (stmt == null) {
                try {

                    stmt = conn.createStatement();
                } catch (Exception e) {
                    logToErrorFile("Error :", "OraWorkloadTest Failed to Create Statement reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, e.toString());

                    e.printStackTrace();
                    measureList.add(new Double(-5));
                    return ddList;
                }
            }
            System.out.println("OraWorkloadTest before executing diskreads query targetHost:" + targetHost + " CurrentTime:" + (new Date()));
            rs = stmt.executeQuery(sqlquery);
            System.out.println("OraWorkloadTest after executing diskreads query targetHost:" + targetHost + " CurrentTime:" + (new Date()));
            // Columns by position: 1 session id, 2 user, 3 machine, 4 program, 5 disk reads, 6
            // executions, 7 CPU time, 8 elapsed time, 9 sql_id, 10 text, 11 reads per execution.
            while (rs.next()) {
                sid = rs.getString(1);
                user = rs.getString(2);
                machine = rs.getString(3);
                program = rs.getString(4);
                diskReads = rs.getDouble(5);
                execution = rs.getDouble(6);
                cpuTime = rs.getDouble(7);
                elapsedTime = rs.getDouble(8);
                sqlId = rs.getString(9);
                sqlText = rs.getString(10);
                diskReadsPerExec = rs.getDouble(11);
                // A null value, a blank value or the text "null" is shown as a dash. Machine and
                // text are not normalised.
                if ((user == null) || (user.trim().equalsIgnoreCase("null")) || (user.trim().length() == 0)) {
                    user = "-";
                }
                if ((sid == null) || (sid.trim().equalsIgnoreCase("null")) || (sid.trim().length() == 0)) {
                    sid = "-";
                }
                if ((program == null) || (program.trim().equalsIgnoreCase("null")) || (program.trim().length() == 0)) {
                    program = "-";
                }
                if ((sqlId == null) || (sqlId.trim().equalsIgnoreCase("null")) || (sqlId.trim().length() == 0)) {
                    sqlId = "-";
                }

                // V$SQLAREA times are in microseconds, so the division gives seconds. For example,
                // 2,500,000 becomes 2.5.
                if (cpuTime > 0) {
                    cpuTime = cpuTime / 1000000;
                }
                if (elapsedTime > 0) {
                    elapsedTime = elapsedTime / 1000000;
                }

                roundedCpuTime = round(cpuTime, 4);
                // Holds disk reads per execution rounded to four places. It goes right after
                // executions in the line.
                roundelasedtimePEXEC = round(diskReadsPerExec, 4);
                roundedelapseTimeSec = round(elapsedTime, 4);
                // Rows arrive in descending order, so the first row's value is the maximum and
                // becomes the measure. For example, rows with 120 and 40 reads per execution
                // report 120.
                if (isFirst) {
                    isFirst = false;
                    measureList.add(new Double(diskReadsPerExec));
                }
                // Line fields: session, user, machine, program, disk reads, executions, reads per
                // execution, CPU seconds, elapsed seconds, sql_id, text.
                ddLine = sid + fieldSep + user + fieldSep + machine + fieldSep + program + fieldSep + diskReads + fieldSep + execution + fieldSep + roundelasedtimePEXEC + fieldSep + roundedCpuTime + fieldSep + roundedelapseTimeSec + fieldSep + sqlId + fieldSep + sqlText;
                ddList.add(ddLine);
            }
            // When no rows qualify, the initial 0.0 is reported.
            if (isFirst) {
                measureList.add(new Double(diskReadsPerExec));
            }
        } catch (Exception e) {
            // A query or read error reports -5 and returns the lines gathered so far.
            e.printStackTrace();
            measureList.add(new Double(-5));
            return ddList;
        } finally {
            // Only the result set is closed. The statement stays open because computeMeasures
            // passes it on to the next getter.
            closeRs(rs);
        }
        return ddList;
    }

    /*This method gets Top buffer gets*/
    private ArrayList getBufferGets(java.sql.Statement stmt) {
        ResultSet rs = null;
        double bufferGets = 0;
        double execution = 0;
        double cpuTime = 0;
        double elapsedTime = 0;
        double buffergetsPerExec = 0;
        double valueSTR = 0;
        double valueST = 0;
        boolean isFirst = true;
        String machine = "";
        String user = "";
        String sqlId = "";
        String sqlText = "";
        String sid = "";
        String program = "";
        String dateTime = "";
        // Same shape as the disk reads query, ranked by buffer gets per execution, with executions
        // and buffer gets both positive.
        String sqlquery = "select * from (select b.sid,b.USERNAME,b.machine,b.program,a.BUFFER_GETS,a.EXECUTIONS,a.CPU_TIME,a.ELAPSED_TIME,a.sql_id,a.sql_text ,(a.BUFFER_GETS/a.EXECUTIONS) getsperexec from V$SQLAREA a,v$session b where a.sql_id=b.sql_id and  Executions > 0 and BUFFER_GETS > 0 and a.LAST_ACTIVE_TIME > to_date('" + last_exec_time + "','yyyy-mm-dd hh24:mi:ss')" + "order by getsperexec desc)where rownum <= " + ddCount + "";
        ArrayList ddList = new ArrayList();
        try {
            if (conn == null) {
                System.out.println("OraWorkloadTest connection is null");
                measureList.add(new Double(-5));
                return ddList;
            }
            if (stmt == null) {
                try {
                    stmt = conn.createStatement();
                } catch (Exception e) {
                    logToErrorFile("Error :", "OraWorkloadTest Failed to Create Statement reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, e.toString());
                    e.printStackTrace();
                    measureList.add(new Double(-5));
                    return ddList;
                }
            }
            System.out.println("OraWorkloadTest before executing buffergets query targetHost:" + targetHost + " CurrentTime:" + (new Date()));
            rs = stmt.executeQuery(sqlquery);
            System.out.println("OraWorkloadTest after executing buffergets query targetHost:" + targetHost + " CurrentTime:" + (new Date()));
            // Columns by position: 1 to 4 session, user, machine, program; 5 buffer gets; 6
            // executions; 7 CPU time; 8 elapsed time; 9 sql_id; 10 text; 11 gets per execution.
            while (rs.next()) {
                sid = rs.getString(1);
                user = rs.getString(2);
                machine = rs.getString(3);
                program = rs.getString(4);
                bufferGets = rs.getDouble(5);
                execution = rs.getDouble(6);
                cpuTime = rs.getDouble(7);
                elapsedTime = rs.getDouble(8);
                sqlId = rs.getString(9);
                sqlText = rs.getString(10);
                buffergetsPerExec = rs.getDouble(11);

                if ((user == null) || (user.trim().equalsIgnoreCase("null")) || (user.trim().length() == 0)) {
                    user = "-";
                }
                if ((sid == null) || (sid.trim().equalsIgnoreCase("null")) || (sid.trim().length() == 0)) {
                    sid = "-";
                }
                if ((program == null) || (program.trim().equalsIgnoreCase("null")) || (program.trim().length() == 0)) {
                    program = "-";
                }
                if ((sqlId == null) || (sqlId.trim().equalsIgnoreCase("null")) || (sqlId.trim().length() == 0)) {
                    sqlId = "-";
                }
                // Microseconds to seconds. For example, 750,000 becomes 0.75.
                if (cpuTime > 0) {
                    cpuTime = (cpuTime / 1000000);
                }
                if (elapsedTime > 0) {
                    elapsedTime = (elapsedTime / 1000000);
                }

                String roundedgetsPerExec = round(buffergetsPerExec, 4);
                String roundedcputime = round(cpuTime, 4);
                String roundedelapsedTime = round(elapsedTime, 4);

                // The first row in descending order gives the measure, left as a raw count of gets
                // per execution.
                if (isFirst == true) {
                    isFirst = false;
                    measureList.add(new Double(buffergetsPerExec));
                }
                // Line fields: session, user, machine, program, buffer gets, executions, gets per
                // execution, CPU seconds, elapsed seconds, sql_id, text.
                ddLine = sid + fieldSep + user + fieldSep + machine + fieldSep + program + fieldSep + bufferGets + fieldSep + execution + fieldSep + roundedgetsPerExec + fieldSep + roundedcputime + fieldSep + roundedelapsedTime + fieldSep + sqlId + fieldSep + sqlText;
                ddList.add(ddLine);
            }
            // No qualifying rows reports the initial 0.
            if (isFirst) {
                measureList.add(new Double(buffergetsPerExec));
            }
        } catch (Exception e) {
            e.printStackTrace();
            measureList.add(new Double(-5));
            return ddList;
        } finally {
            closeRs(rs);
        }
        return ddList;
    }

    /*This method gets Top cpu time */
    private ArrayList getCpuTime(java.sql.Statement stmt) {
        ResultSet rs = null;
        double bufferGets = 0;
        double execution = 0;
        double cpuTime = 0;
        double elapsedTime = 0;
        double cpuTimePerExec = 0;
        double valueSTR = 0;
        double valueST = 0;
        boolean isFirst = true;
        String machine = "";
        String user = "";
        String sqlId = "";
        String sqlText = "";
        String sid = "";
        String program = "";
        String dateTime = "";
        // Ranked by CPU time per execution. This query has no raw count column, so the positions
        // shift down by one compared with the first two getters.
        String sqlquery = "select * from (select b.sid,b.USERNAME,b.machine,b.program,a.EXECUTIONS,a.CPU_TIME,a.ELAPSED_TIME,a.sql_id,a.sql_text ,(a.CPU_TIME/a.EXECUTIONS) cpuperexec from V$SQLAREA a,v$session b where a.sql_id=b.sql_id and Executions > 0 and CPU_TIME > 0 and a.LAST_ACTIVE_TIME > to_date('" + last_exec_time + "','yyyy-mm-dd hh24:mi:ss')" + "order by cpuperexec desc)where rownum <= " + ddCount + "";
        ArrayList ddList = new ArrayList();
        try {
            if (conn == null) {
                System.out.println("OraWorkloadTest connection is null");
                measureList.add(new Double(-5));
                return ddList;
            }
            if (stmt == null) {
                try {
                    stmt = conn.createStatement();
                } catch (Exception e) {
                    logToErrorFile("Error :", "OraWorkloadTest Failed to Create Statement reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, e.toString());
                    e.printStackTrace();
                    measureList.add(new Double(-5));
                    return ddList;
                }
            }
            System.out.println("OraWorkloadTest before executing cpu time query targetHost:" + targetHost + " CurrentTime:" + (new Date()));
            rs = stmt.executeQuery(sqlquery);
            System.out.println("OraWorkloadTest after executing cpu time query targetHost:" + targetHost + " CurrentTime:" + (new Date()));
            // Columns by position: 1 to 4 session, user, machine, program; 5 executions; 6 CPU
            // time; 7 elapsed time; 8 sql_id; 9 text; 10 CPU per execution.
            while (rs.next()) {
                sid = rs.getString(1);
                user = rs.getString(2);
                machine = rs.getString(3);
                program = rs.getString(4);
                execution = rs.getDouble(5);
                cpuTime = rs.getDouble(6);
                elapsedTime = rs.getDouble(7);
                sqlId = rs.getString(8);
                sqlText = rs.getString(9);
                cpuTimePerExec = rs.getDouble(10);

                if ((user == null) || (user.trim().equalsIgnoreCase("null")) || (user.trim().length() == 0)) {
                    user = "-";
                }
                if ((sid == null) || (sid.trim().equalsIgnoreCase("null")) || (sid.trim().length() == 0)) {
                    sid = "-";
                }
                if ((program == null) || (program.trim().equalsIgnoreCase("null")) || (program.trim().length() == 0)) {
                    program = "-";
                }
                if ((sqlId == null) || (sqlId.trim().equalsIgnoreCase("null")) || (sqlId.trim().length() == 0)) {
                    sqlId = "-";
                }
                // Converted to seconds without a sign check, since the query keeps only positive
                // CPU_TIME. For example, 350,000 microseconds per execution becomes 0.35.
                cpuTimePerExec = cpuTimePerExec / 1000000;
                cpuTime = cpuTime / 1000000;
                if (elapsedTime > 0) {
                    elapsedTime = (elapsedTime / 1000000);
                }
                String roundedCputimePerExec = round(cpuTimePerExec, 4);
                String roundedCpuTime = round(cpuTime, 4);
                String roundedElasped = round(elapsedTime, 4);

                // The measure is the top CPU seconds per execution, taken after the conversion.
                if (isFirst) {
                    isFirst = false;
                    measureList.add(new Double(cpuTimePerExec));
                }
                // Line fields: session, user, machine, program, CPU seconds, elapsed seconds,
                // executions, CPU seconds per execution, sql_id, text.
                ddLine = sid + fieldSep + user + fieldSep + machine + fieldSep + program + fieldSep + roundedCpuTime + fieldSep + roundedElasped + fieldSep + execution + fieldSep + roundedCputimePerExec + fieldSep + sqlId + fieldSep + sqlText;
                ddList.add(ddLine);
            }
            // No qualifying rows reports the initial 0.
            if (isFirst) {
                measureList.add(new Double(cpuTimePerExec));
            }
        } catch (Exception e) {
            e.printStackTrace();
            measureList.add(new Double(-5));
            return ddList;
        } finally {
            closeRs(rs);
        }
        return ddList;
    }

    /*This method gets Top elapsed time */
    private ArrayList getElapsedTime(java.sql.Statement stmt) {
        ResultSet rs = null;
        double execution = 0;
        double cpuTime = 0;
        double elapsedTime = 0;
        double elapsedTimePerExec = 0;
        double valueSTR = 0;
        boolean isFirst = true;
        String machine = "";
        String user = "";
        String sqlId = "";
        String sqlText = "";
        String sid = "";
        String program = "";
        String dateTime = "";
        // Ranked by elapsed time per execution, with the same column layout as the CPU time query.
        String sqlquery = "select * from (select b.sid,b.USERNAME,b.machine,b.program,a.EXECUTIONS,a.CPU_TIME,a.ELAPSED_TIME,a.sql_id,a.sql_text, (a.ELAPSED_TIME/a.EXECUTIONS) elapperexec from V$SQLAREA a,v$session b where a.sql_id=b.sql_id and Executions > 0 and ELAPSED_TIME > 0 and a.LAST_ACTIVE_TIME > to_date('" + last_exec_time + "','yyyy-mm-dd hh24:mi:ss')" + "order by elapperexec desc)where rownum <= " + ddCount + "";
        ArrayList ddList = new ArrayList();
        try {
            if (conn == null) {
                System.out.println("OraWorkloadTest connection is null");
                measureList.add(new Double(-5));
                return ddList;
            }
            if (stmt == null) {
                try {
                    stmt = conn.createStatement();
                } catch (Exception e) {
                    logToErrorFile("Error :", "OraWorkloadTest Failed to Create Statement reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, e.toString());
                    e.printStackTrace();
                    measureList.add(new Double(-5));
                    return ddList;
                }
            }
            System.out.println("OraWorkloadTest before executing elapsed time query targetHost:" + targetHost + " CurrentTime:" + (new Date()));
            rs = stmt.executeQuery(sqlquery);
            System.out.println("OraWorkloadTest after executing elapsed time query targetHost:" + targetHost + " CurrentTime:" + (new Date()));
            // Columns by position: 1 to 4 session, user, machine, program; 5 executions; 6 CPU
            // time; 7 elapsed time; 8 sql_id; 9 text; 10 elapsed per execution.
            while (rs.next()) {
                sid = rs.getString(1);
                user = rs.getString(2);
                machine = rs.getString(3);
                program = rs.getString(4);
                execution = rs.getDouble(5);
                cpuTime = rs.getDouble(6);
                elapsedTime = rs.getDouble(7);
                sqlId = rs.getString(8);
                sqlText = rs.getString(9);
                elapsedTimePerExec = rs.getDouble(10);

                if ((user == null) || (user.trim().equalsIgnoreCase("null")) || (user.trim().length() == 0)) {
                    user = "-";
                }
                if ((sid == null) || (sid.trim().equalsIgnoreCase("null")) || (sid.trim().length() == 0)) {
                    sid = "-";
                }
                if ((program == null) || (program.trim().equalsIgnoreCase("null")) || (program.trim().length() == 0)) {
                    program = "-";
                }
                if ((sqlId == null) || (sqlId.trim().equalsIgnoreCase("null")) || (sqlId.trim().length() == 0)) {
                    sqlId = "-";
                }
                // Microseconds to seconds. For example, 4,200,000 per execution becomes 4.2.
                elapsedTimePerExec = elapsedTimePerExec / 1000000;
                if (elapsedTime > 0) {
                    elapsedTime = (elapsedTime / 1000000);
                }
                cpuTime = cpuTime / 1000000;

                String roundedElapsedPerExec = round(elapsedTimePerExec, 4);
                String roundedElapsedTime = round(elapsedTime, 4);
                String roundedCpuTime = round(cpuTime, 4);

                // The measure is the top elapsed seconds per execution.
                if (isFirst) {
                    isFirst = false;
                    measureList.add(new Double(elapsedTimePerExec));

                }
                // Line fields: session, user, machine, program, CPU seconds, elapsed seconds,
                // executions, elapsed seconds per execution, sql_id, text.
                ddLine = sid + fieldSep + user + fieldSep + machine + fieldSep + program + fieldSep + roundedCpuTime + fieldSep + roundedElapsedTime + fieldSep + execution + fieldSep + roundedElapsedPerExec + fieldSep + sqlId + fieldSep + sqlText;
                ddList.add(ddLine);
            }
            // No qualifying rows reports the initial 0.
            if (isFirst) {
                measureList.add(new Double(elapsedTimePerExec));
            }
        } catch (Exception e) {
            e.printStackTrace();
            measureList.add(new Double(-5));
            return ddList;
        } finally {
            closeRs(rs);
        }
        return ddList;
    }


    /**
     * Replaces the detail lists and measures with empty lists, so nothing from the last run is
     * held.
     */
    public void freeTest() {
        disk_reads = new ArrayList();

        buffer_gets = new ArrayList();
        cpu_time = new ArrayList();
        elapsed_time = new ArrayList();
        measureList = new ArrayList();
    }

    /**
     * Ignores a null result set and discards any error from closing it.
     */
    private void closeRs(ResultSet rs) {

        if (rs != null) {
            try {
                rs.close();
                rs = null;

            } catch (Exception e) {
            }
        }
    }

    /**
     * Ignores a null statement. Any error or Throwable from closing is printed, not thrown, so
     * cleanup paths can call it more than once.
     */
    private void closeStmt(java.sql.Statement stmt) {

        if (stmt != null) {
            try {
                stmt.close();
                stmt = null;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ignores a null connection. Any error or Throwable from closing is printed, not thrown.
     */
    private void closeConn(java.sql.Connection conn) {

        if (conn != null) {
            try {
                conn.close();
                conn = null;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs one measurement with the command-line arguments as parameters and an empty parameter
     * table.
     */
    public static void main(String[] args) {
        OraWorkloadTest test = new OraWorkloadTest(args);
        test.computeMeasures(new Hashtable());
    }

}
