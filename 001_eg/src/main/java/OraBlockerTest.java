/*
 * Measures Oracle lock blocking by joining v$lock with v$session to find sessions holding a lock
 * that another session waits for. It reports how many blocking sessions and blocked waits pass the
 * configured thresholds and, when a third measure is configured, the longest blocking time. The
 * constructor reads the credentials, the SID and the two thresholds, and loads the shared detail
 * separator. Each computeMeasures run first does a one-time version and Data Guard probe and picks
 * a query by version. It then groups result rows by blocking SID, filters and counts them. Rows
 * for qualifying SIDs stay in blockingddlist and blockedddList as separator-joined strings until
 * the next run or freeTest replaces them.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

public class OraBlockerTest extends GenericTest {

    private String userName = "";
    private String txtpassword = "";
    private String oraSidName = "";
    private boolean isTxnPWD = false;

    /**
     * Detail rows from the latest run: blockedddList holds one ten-field string per blocked wait
     * and blockingddlist one five-field string per qualifying blocking SID; computeMeasures and
     * freeTest replace both with new lists rather than clearing them.
     */
    public ArrayList blockedddList = null;
    public ArrayList blockingddlist = null;

    private ArrayList measureList = null;
    /**
     * Separator used to join detail fields; it is static, so all instances share it, and it is
     * loaded once from EgTesterInfo in the constructor under a lock on sync0.
     */
    private static String fieldSep = new String("");
    private static String sync0 = new String("x");

    private boolean foundVersion = false;
    private boolean isVersion10G = false;
    private boolean isVersion9G = false;

    /**
     * Static, so the count set by the most recently constructed instance applies to every
     * instance; it stays 2 unless EgThresholdInfo lists measures for this test, and it decides
     * whether the third measure is reported.
     */
    private static int numMeasures = 2;
    /**
     * Both thresholds default to 1 and stay at 1 when their parameter is missing, "none", blank or
     * not an integer.
     */
    private int threshold_blocked = 1;
    private int threshold_max_blocking_time = 1;

    private boolean isOracle12c = false;
    private boolean isCDB = false;
    /**
     * Counts runs skipped on a container database, so the skip message is not logged on every run.
     */
    private int logCount = 0;
    private boolean isMultitenantDb = false;
    private boolean isDgEnable = false;

    /**
     * Stays true until the version lookup succeeds, so a failed lookup is retried on the next
     * call.
     */
    private boolean isItFirstTimeModuleRun = true;

    public OraBlockerTest(String[] args) {
        super(args);
        EgThresholdInfo measureNames = new EgThresholdInfo("agent");
        // A non-null list of measure names replaces the default count of 2 with its length.
        String[] strArr = measureNames.getMeasurementsForTest("OraBlockerTest");

        if (strArr != null) {
            numMeasures = strArr.length;
        }
        setMeasureCount(numMeasures);

        userName = getValueForParam("username");
        // Falls back to the "user" parameter when "username" is absent.
        if (userName == null) {
            userName = getValueForParam("user");
        }

        txtpassword = getValueForParam("password");
        oraSidName = getValueForParam("info");

        String blocked_session_count = getValueForParam("blocked_session_count");
        String max_blocking_time_secs = getValueForParam("max_blocking_time_secs");

        isDynamicInfoTest = true;

        // The literal values NULL and none, in any case, are treated like a missing value and
        // become empty strings.
        if (userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none")) {
            userName = "";
        }
        if (txtpassword == null || txtpassword.equalsIgnoreCase("NULL") || txtpassword.equalsIgnoreCase("none")) {
            txtpassword = "";
        }
        if (oraSidName == null || oraSidName.equalsIgnoreCase("NULL") || oraSidName.equalsIgnoreCase("none")) {
            oraSidName = "";
        }
        // The blank check trims, but parseInt gets the raw text, so a value such as " 5" with a
        // leading space fails to parse and falls back to 1.
        if (!(blocked_session_count == null || blocked_session_count.equalsIgnoreCase("none") || blocked_session_count.trim().length() == 0)) {
            try {
                threshold_blocked = Integer.parseInt(blocked_session_count);
            } catch (NumberFormatException e) {
                threshold_blocked = 1;
            }
        }
        if (!(max_blocking_time_secs == null || max_blocking_time_secs.equalsIgnoreCase("none") || max_blocking_time_secs.trim().length() == 0)) {
            try {
                threshold_max_blocking_time = Integer.parseInt(max_blocking_time_secs);
            } catch (NumberFormatException e) {
                threshold_max_blocking_time = 1;
            }
        }

        setSid(oraSidName);

        // Checked again inside the lock so that only one thread loads the separator when several
        // instances are built at once.
        if (fieldSep.length() == 0) {
            synchronized (sync0) {
                if (fieldSep.length() == 0) {
                    EgTesterInfo egTester = new EgTesterInfo("agent");
                    fieldSep = egTester.getDDSeparator1();

                }
            }
        }
    }

    public void computeMeasures(Hashtable params) {
        Connection con = null;

        // The Data Guard check and the version lookup repeat on each call until the lookup
        // succeeds once; their results are then kept in fields for later runs.
        if (isItFirstTimeModuleRun) {
            isDgEnable = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSidName, userName, txtpassword, debug, reportingName);
            {
                ArrayList oracleVersionDetail = new ArrayList();
                oracleVersionDetail = ConnectionManager.getOracleVersionDetail(reportingName + ":" + oraSidName);
                // The list needs at least three entries (version number, CDB flag and multitenant
                // flag at indexes 0, 1 and 2); otherwise the run logs and returns with the
                // first-run flag still set.
                if (oracleVersionDetail == null || oracleVersionDetail.size() <= 2) {
                    logToErrorFile("Error  :", entity, "Connection is null " + "Failed to find the Oracle version detail for targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSidName);
                    return;
                }
                int version = (Integer) oracleVersionDetail.get(0);
                String cdbFlag = (String) oracleVersionDetail.get(1);
                if (cdbFlag.equalsIgnoreCase("true")) {
                    isCDB = true;
                }
                String isMulti = "";
                // The multitenant flag at index 2 is read only for version 12 and above.
                if (version >= 12) {
                    isOracle12c = true;
                    isMulti = (String) oracleVersionDetail.get(2);
                    if (isMulti.equalsIgnoreCase("true")) {
                        isMultitenantDb = true;
                    }
                }
                // This flag chooses the query below: versions 10 and above use the sql_id query,
                // and anything lower uses the hash-value query.
                if (version >= 10) {
                    isVersion10G = true;
                } else {
                    isVersion9G = true;
                }
            }
            isItFirstTimeModuleRun = false;
        } 
        // On Data Guard setups the status is fetched on every run; in the status list, index 2 is
        // the database role and index 3 the open mode.
        if (isDgEnable) {
            Hashtable dbStatus = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSidName, userName, txtpassword, debug, reportingName);
            if (dbStatus == null || dbStatus.size() == 0) {
                return;
            }
            ArrayList listOfDBStatus = (ArrayList) dbStatus.get(reportingName + ":" + oraSidName);
            if (listOfDBStatus != null && listOfDBStatus.size() > 0) {
                String databaseRole = (String) listOfDBStatus.get(2);
                String openMode = (String) listOfDBStatus.get(3);
                // A non-primary database that is only mounted is skipped; a primary, or a standby
                // in any other open mode, is measured.
                if (!databaseRole.equalsIgnoreCase("PRIMARY")) {
                    if (openMode.equalsIgnoreCase("MOUNTED")) {
                        return;
                    }
                }
            } else {
                // Having no status entry for the reportingName:SID key also ends the run without
                // measures.
                return;
            }
        }
        String sql = "";
        ArrayList<Double> tempList = new ArrayList<Double>();
        Hashtable<String, String> metricsHash = new Hashtable<String, String>();

        Hashtable blockingRowsBySid = new Hashtable();   // blocking rows
        Hashtable blockedRowsBySid = new Hashtable();    // blocked rows
        Hashtable ctimeBySid = new Hashtable();
        ArrayList blockingSids = new ArrayList();

        Object temp = null;
        Properties prop = new Properties();

        double dMaxBlockingTime = 0D;

        tempList = new ArrayList();

        measureList = new ArrayList();
        Statement stmt = null;
        ResultSet rs = null;

        prop.put("user", this.userName);
        prop.put("password", this.txtpassword);
        prop.put("SetBigStringTryClob", "true");

        int i = 0;

        // Both queries pair a lock with BLOCK=1 to a lock requested on the same id1/id2 resource.
        // Each returns ten columns in the same order: blocking user, ctime, SID, SQL id or hash,
        // and SQL text, then the same five for the waiter. Rows are sorted by blocking ctime in
        // descending order, which the grouping loop relies on.
        if (isVersion10G) {
            StringBuffer tmpBuf = new StringBuffer();
            tmpBuf.append("select s1.username blocking_username , l1.ctime blocking_ctime_secs,");
            tmpBuf.append(" s1.sid blocking_sid, DECODE (s1.sql_id, null, s1.prev_sql_id, s1.sql_id) blocking_sql_id,");
            tmpBuf.append(" (select sql_text from dba_hist_sqltext s where s.sql_id = DECODE (s1.sql_id, null, s1.prev_sql_id, s1.sql_id) ) blocking_sql_text,");
            tmpBuf.append(" s2.username waiting_username , l2.ctime waiting_ctime_secs, s2.sid waiting_sid,s2.sql_id waiting_sql_id, (select sql_fulltext sql_text ");
            tmpBuf.append(" from v$sqlarea where sql_id=s2.sql_id ) as waiting_sql_text from v$lock l1, v$session s1, v$lock l2, v$session s2 where s1.sid=l1.sid ");
            tmpBuf.append(" and s2.sid=l2.sid and l1.BLOCK=1 and l2.request > 0 and l1.id1 = l2.id1 and l1.id2 = l2.id2 order by blocking_ctime_secs desc");
            sql = tmpBuf.toString();
        } else if (isVersion9G) {
            StringBuffer tmpBuf = new StringBuffer();
            tmpBuf.append("select /*+ORDERED */s1.username blocking_username , l1.ctime blocking_ctime_secs, s1.sid blocking_sid,");
            tmpBuf.append(" decode(s1.sql_hash_value,0,s1.prev_hash_value,s1.sql_hash_value) blocking_sql_hash_value , ");
            tmpBuf.append(" (select sql_text from v$sqlarea where address=decode(s1.sql_address,null,s1.prev_sql_addr,s1.sql_address) ");
            tmpBuf.append(" and hash_value=decode(s1.sql_hash_value,0,s1.prev_hash_value,s1.sql_hash_value)) as blocking_sql_text,");
            tmpBuf.append(" s2.username waiting_username , l2.ctime waiting_ctime_secs, s2.sid waiting_sid,s2.sql_hash_value waiting_sql_hash_value ,");
            tmpBuf.append(" (select sql_text from v$sqlarea where address=s2.sql_address and hash_value=s2.sql_hash_value ");
            tmpBuf.append(" ) as waiting_sql_text from v$lock l1, v$session s1, v$lock l2, v$session s2 where s1.sid=l1.sid and s2.sid=l2.sid and l1.BLOCK=1 and l2.request > 0 ");
            tmpBuf.append(" and l1.id1 = l2.id1 and l1.id2 = l2.id2 order by blocking_ctime_secs desc");
            sql = tmpBuf.toString();
        }
        try {
            if (isMultitenantDb) {
                if (isCDB) {
                    // Logs on the first skipped run and then on every fourth one. logCount goes 0
                    // to 1 at the first skip and reaches 4 after the fourth; at the fifth skip it
                    // is above 3, so the message is logged, the counter resets and it becomes 1
                    // again.
                    if (logCount > 3 || logCount == 0) {
                        logToErrorFile("INFO", "[OraBlockerTest] doesnot run for CDB : ", "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSidName);
                        logCount = 0;
                    }
                    logCount++;
                    return;
                }
           
                // Multitenant non-CDB databases connect through getOraServiceConn, all others
                // through getConnection, with the same user and password properties.
                con = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSidName, prop, debug);
            } else {
                
                con = ConnectionManager.getConnection(entity, targetHost, portNo, oraSidName, prop, debug);
            }
            // Early returns inside this try still pass through the finally block, whose close
            // helpers skip null resources.
            if (con == null) {
                logToErrorFile("Error  :", entity, "Connection is null " + "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSidName);
                return;
            }

            try {
                
                stmt = con.createStatement();                
            } catch (Exception e) {
                logToErrorFile("Error :", "OraBlockerTest Failed to Create Statement targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSidName, e.toString());
                e.printStackTrace();
                closeConn(con);
                return;
            }
            rs = stmt.executeQuery(sql);
            int totalBlockingCount = 0;
            int totalBlockedCount = 0;

            blockedddList = new ArrayList();
            blockingddlist = new ArrayList();

            while (rs.next()) {
                String atBlockingUserName = rs.getString(1);
                String atBlocking_ctime_secs = rs.getString(2);
                String atBlocking_sid = rs.getString(3);

                String atBlocking_sql_id = rs.getString(4);
                String atBlocking_sql_text = rs.getString(5);
                String atWaitingUserName = rs.getString(6);
                String atWaiting_ctime_secs = rs.getString(7);
                String atWaiting_sid = rs.getString(8);
                String atWaiting_sql_id = rs.getString(9);
                String atWaiting_sql_text = rs.getString(10);

                // Each column that is null, empty, or the text "null" or "NaN" in any case becomes
                // "-", so every detail field has a value; a "-" ctime later parses as 0.
                atBlockingUserName = ((atBlockingUserName == null || atBlockingUserName.equalsIgnoreCase("null") || atBlockingUserName.equalsIgnoreCase("") || atBlockingUserName.equalsIgnoreCase("NaN") || atBlockingUserName.length() == 0) ? "-" : atBlockingUserName);
                atBlocking_ctime_secs = ((atBlocking_ctime_secs == null || atBlocking_ctime_secs.equalsIgnoreCase("null") || atBlocking_ctime_secs.equalsIgnoreCase("") || atBlocking_ctime_secs.equalsIgnoreCase("NaN") || atBlocking_ctime_secs.length() == 0) ? "-" : atBlocking_ctime_secs);
                atBlocking_sid = ((atBlocking_sid == null || atBlocking_sid.equalsIgnoreCase("null") || atBlocking_sid.equalsIgnoreCase("") || atBlocking_sid.equalsIgnoreCase("NaN") || atBlocking_sid.length() == 0) ? "-" : atBlocking_sid);
                atBlocking_sql_id = ((atBlocking_sql_id == null || atBlocking_sql_id.equalsIgnoreCase("null") || atBlocking_sql_id.equalsIgnoreCase("") || atBlocking_sql_id.equalsIgnoreCase("NaN") || atBlocking_sql_id.length() == 0) ? "-" : atBlocking_sql_id);
                atBlocking_sql_text = ((atBlocking_sql_text == null || atBlocking_sql_text.equalsIgnoreCase("null") || atBlocking_sql_text.equalsIgnoreCase("") || atBlocking_sql_text.equalsIgnoreCase("NaN") || atBlocking_sql_text.length() == 0) ? "-" : atBlocking_sql_text);

                atWaitingUserName = ((atWaitingUserName == null || atWaitingUserName.equalsIgnoreCase("null") || atWaitingUserName.equalsIgnoreCase("") || atWaitingUserName.equalsIgnoreCase("NaN") || atWaitingUserName.length() == 0) ? "-" : atWaitingUserName);
                atWaiting_ctime_secs = ((atWaiting_ctime_secs == null || atWaiting_ctime_secs.equalsIgnoreCase("null") || atWaiting_ctime_secs.equalsIgnoreCase("") || atWaiting_ctime_secs.equalsIgnoreCase("NaN") || atWaiting_ctime_secs.length() == 0) ? "-" : atWaiting_ctime_secs);
                atWaiting_sid = ((atWaiting_sid == null || atWaiting_sid.equalsIgnoreCase("null") || atWaiting_sid.equalsIgnoreCase("") || atWaiting_sid.equalsIgnoreCase("NaN") || atWaiting_sid.length() == 0) ? "-" : atWaiting_sid);
                atWaiting_sql_id = ((atWaiting_sql_id == null || atWaiting_sql_id.equalsIgnoreCase("null") || atWaiting_sql_id.equalsIgnoreCase("") || atWaiting_sql_id.equalsIgnoreCase("NaN") || atWaiting_sql_id.length() == 0) ? "-" : atWaiting_sql_id);
                atWaiting_sql_text = ((atWaiting_sql_text == null || atWaiting_sql_text.equalsIgnoreCase("null") || atWaiting_sql_text.equalsIgnoreCase("") || atWaiting_sql_text.equalsIgnoreCase("NaN") || atWaiting_sql_text.length() == 0) ? "-" : atWaiting_sql_text);

                // The blocking string holds the five blocking fields; the blocked string repeats
                // them and appends the five waiter fields, giving ten fields joined by fieldSep.
                String atSingleBlockingRowDD = atBlocking_sid + fieldSep + atBlockingUserName + fieldSep + atBlocking_ctime_secs + fieldSep + atBlocking_sql_id + fieldSep + atBlocking_sql_text;
                String atSingleBlockedRowDD = atBlocking_sid + fieldSep + atBlockingUserName + fieldSep + atBlocking_ctime_secs + fieldSep + atBlocking_sql_id + fieldSep + atBlocking_sql_text + fieldSep + atWaiting_sid + fieldSep + atWaitingUserName + fieldSep + atWaiting_ctime_secs + fieldSep + atWaiting_sql_id + fieldSep + atWaiting_sql_text;

                System.out.println("OracleBlockerTest=====ddStr1=======>"+atSingleBlockingRowDD);
                System.out.println("OracleBlockerTest=======ddStr2====>"+atSingleBlockedRowDD);
                
                // Keeps blocking SIDs in first-seen order, which follows the query's descending
                // ctime order.
                if (!blockingSids.contains(atBlocking_sid)) {
                    blockingSids.add(atBlocking_sid);
                }

                // Add the blocked atSingleBlockedRowDD String to a list
                ArrayList atBlockedRowList = (ArrayList) blockedRowsBySid.get(atBlocking_sid);
                // Every row is appended under its blocking SID, so the list size is the number of
                // waits that SID causes; for example, SID 42 blocking sessions 7 and 9 gives two
                // entries.
                if (atBlockedRowList == null) {
                    atBlockedRowList = new ArrayList();
                    atBlockedRowList.add(atSingleBlockedRowDD);

                    blockedRowsBySid.put(atBlocking_sid, atBlockedRowList);
                } else {
                    atBlockedRowList.add(atSingleBlockedRowDD); // Add the elements to the existing AryList...
                    blockedRowsBySid.put(atBlocking_sid, atBlockedRowList);
                }

                // Add the blocking atSingleBlockingRowDD String to a list.... if not added earlier...
                ArrayList atBlockingRowsList = (ArrayList) blockingRowsBySid.get(atBlocking_sid);
                // Only the first row of each blocking SID is stored, so each SID has one blocking
                // string and one ctime; because rows are sorted by blocking ctime in descending
                // order, that ctime is the largest among its locks.
                if (atBlockingRowsList == null) {
                    atBlockingRowsList = new ArrayList();

                    atBlockingRowsList.add(atSingleBlockingRowDD);
                    blockingRowsBySid.put(atBlocking_sid, atBlockingRowsList);
                    ctimeBySid.put(atBlocking_sid, atBlocking_ctime_secs);
                }
            }
            
            System.out.println("OracleBlockerTest=====blkCnt=======>"+totalBlockingCount);
            System.out.println("OracleBlockerTest=====blkedCnt=======>"+totalBlockedCount);
            
            // Turns the grouped rows into the reported lists, SID by SID, in first-seen order.
            for (int blockindex = 0; blockindex < blockingSids.size(); blockindex++) 
            {
                int atBlockedRowCount = 0;
                String atBlocking_sid = (String) blockingSids.get(blockindex);

                // Process BlockedRows for the blocking Session
                ArrayList blockedRows_atBlocking_sid = (ArrayList) blockedRowsBySid.get(atBlocking_sid);
                if (blockedRows_atBlocking_sid != null) 
                {
                    atBlockedRowCount = blockedRows_atBlocking_sid.size();
                }

                // A SID qualifies if it blocks at least threshold_blocked waits or has been
                // blocking for at least threshold_max_blocking_time seconds. With thresholds 3 and
                // 60, a SID with 2 waits at 45 s is left out, while 2 waits at 90 s or 3 waits at
                // 10 s are kept. With both thresholds at the default 1, any SID with a row is
                // kept.
                double dAtBlocking_ctime_secs = getDoubleValue((String) ctimeBySid.get(atBlocking_sid));
                
                /// Update Blocking & Blocked DD
                if (atBlockedRowCount >= threshold_blocked || dAtBlocking_ctime_secs >= threshold_max_blocking_time) 
                {
                  /*  Get  max blocking time */
                    if (dMaxBlockingTime < dAtBlocking_ctime_secs) {
                        // The maximum is taken only over qualifying SIDs and stays 0 when none
                        // qualify.
                        dMaxBlockingTime = dAtBlocking_ctime_secs;
                    }

                    // Copies the SID's stored rows into the public detail lists; the blocking list
                    // gains one entry per qualifying SID.
                    ArrayList blockingRows_atBlocking_sid = (ArrayList) blockingRowsBySid.get(atBlocking_sid);
                    if (blockedRows_atBlocking_sid != null)
                    { 
                        for (int blockedIndex = 0; blockedIndex < blockedRows_atBlocking_sid.size(); blockedIndex++) {
                            blockedddList.add(blockedRows_atBlocking_sid.get(blockedIndex));
                        }
                    }
                    if (blockingRows_atBlocking_sid != null)
                    { 
                        for (int blockingIndex = 0; blockingIndex < blockingRows_atBlocking_sid.size(); blockingIndex++) {
                            blockingddlist.add(blockingRows_atBlocking_sid.get(blockingIndex));
                        }                        
                    }
                }
            }
            // The first measure is therefore the number of qualifying blocking SIDs, and the
            // second the total blocked waits they cause.
            int blockingsize=blockingddlist.size();
            int blockedsize=blockedddList.size();
                    
            ArrayList valList = new ArrayList();
            valList.add(new Double(blockingsize));
            System.out.println("[OraBlockerTest]====> tempList====>"+valList);
           // Measures go in the order blocking count, blocked count, maximum blocking time; the
           // later ones are added only when numMeasures allows, matching the count passed to
           // setMeasureCount.
           if (numMeasures > 1) 
           {
              valList.add(new Double(blockedsize));
           }
           if (numMeasures >2) 
           {
              valList.add(new Double(dMaxBlockingTime));
           }        
            addNewMeasure(valList);
        } catch (Exception e) {
            // A query or read failure is logged, and the run ends without adding measures.
            logToErrorFile("Error", "OraBlockerTest error occured in computeMeasures :" + "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSidName, e.toString());            
            e.printStackTrace();
        } finally {
            // Closes in reverse order of opening: result set, then statement, then connection.
            try {
                closeRs(rs);
                closeStmt(stmt);
                closeConn(con);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Close errors are printed rather than thrown, so the later closes in the finally block still
     * run.
     */
    private void closeRs(ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
                rs = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void closeStmt(Statement stmt) {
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

    private void closeConn(Connection con) {
        if (con != null) {
            try {
                con.close();
                con = null;

            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts a ctime string to seconds: null, empty, "none" or unparsable text gives 0, so "120"
     * gives 120.0 and "-" gives 0.
     */
    private double getDoubleValue(String doubleStr) {
        double dResult = 0;

        if (doubleStr == null || doubleStr.length() == 0 || doubleStr.equalsIgnoreCase("none")) {
            dResult = 0;
        } else {
            try {
                dResult = Double.parseDouble(doubleStr);
            } catch (Exception e) {
                dResult = 0;
            }
        }
        return dResult;
    }

    /**
     * Replaces both detail lists with new empty ones; the next computeMeasures run rebuilds them.
     */
    public void freeTest() {
        //Free the blocked/blocking DD Arraylists...
         blockedddList = new ArrayList();
         blockingddlist = new ArrayList();
    }

    /**
     * Runs one collection from the command line; computeMeasures never reads the result table
     * passed in.
     */
    public static void main(String args[]) {
        Hashtable result = new Hashtable();
        OraBlockerTest mtest = new OraBlockerTest(args);
        mtest.computeMeasures(result);
    }

}
