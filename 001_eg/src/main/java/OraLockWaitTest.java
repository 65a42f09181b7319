/*
 * Collects Oracle lock-wait figures for each requested lock mode from V$LOCK and gathers
 * per-session detail rows for those modes. The constructor reads and normalizes the connection
 * parameters and the include and exclude lock-type lists, then builds two SQL strings whose
 * placeholders match those lists. computeMeasures may refresh Data Guard and version flags, skips
 * work for container or mounted standby targets, opens a connection and runs the summary query to
 * add a wait count and an average wait per mode. It then runs the detail query to fill ddHash.
 * bindLockTypes must bind values in the same order the constructor appended the markers.
 */
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraLockWaitTest extends GenericTest {

    /**
     * Missing parameters, or the literals NULL and none, become empty strings. inList and
     * notInList hold quoted lists that are only tested for emptiness, because the actual lock
     * types are bound through placeholders.
     */
    public String oraSid, userName, userPasswd, notInList = "", inList = "";
    /**
     * queryStmt is built once per instance; waitTime is bound unchanged as the last parameter, for
     * CTIME >= ?.
     */
    private String queryStmt, waitTime;
    private double defValue = -5;
    public double totalWaits = 0;
    /**
     * The five modes, in this order, index setFlags and drive the zero-filled measures for modes
     * with no row.
     */
    private ArrayList types = new ArrayList();
    private ArrayList includedLockTypes = new ArrayList();
    private ArrayList excludedLockTypes = new ArrayList();
    /**
     * The prefix ends inside an open subquery over V$LOCK. With no filters the constructor
     * completes it as "... FROM V$LOCK WHERE REQUEST > 0 GROUP BY SID, REQUEST) D WHERE
     * A.OBJECT_ID=B.OBJECT_ID ...".
     */
    private String ddQuery = " "
                             +
                             "SELECT A.ORACLE_USERNAME ,A.OS_USER_NAME ,decode(D.REQUEST,0,'NONE',1,'NULL',2,'ROW SHARE',3,'ROW EXCLUSIVE',4,'SHARE',5,'SHARE ROW EXCLUSIVE',6,'EXCLUSIVE') as REQUEST_MODE,"
                             + "B.OBJECT_NAME ,B.OBJECT_TYPE ,B.OWNER ,C.MACHINE "
                             +
                             ",C.TERMINAL ,C.PROGRAM ,D.CTIME "
                             +
                             "FROM V$LOCKED_OBJECT A , DBA_OBJECTS B , V$SESSION C , "
                             +
                             "(SELECT SID,REQUEST, SUM(CTIME) AS CTIME FROM V$LOCK ";
    /**
     * Keys are oraSid + "+" + mode; each value is a list of field-separated detail rows. The map
     * is replaced at the start of every computeMeasures call.
     */
    public Hashtable ddHash = new Hashtable();

    /** variable to check if the target is Oracle12C or not */
    private boolean isOracle12c = false;

    /** Variable to check whether it is a Container database */
    private boolean isCDB = false;

    /** Variable to avoid writing the same message again and again */
    private int msgLogCounter = 0;

    //This variable is used to check the target instance is an individual instance or Multi-tenant instance.
    private boolean isMultitenantDb = false;

    /**
     * Set by the init check; when true, each run fetches the Data Guard role and open mode before
     * measuring.
     */
    private boolean isDataguardEnabled = false;

    private boolean isInitCheckNeeded = true;

    /**
     * Runs a single measurement from command-line arguments with an empty parameter table.
     */
    public static void main(String[] args) {
        OraLockWaitTest test = new OraLockWaitTest(args);
        Hashtable hash = new Hashtable();
        test.computeMeasures(hash);
    }

    public OraLockWaitTest(String[] strArr) {

        super(strArr);

        // Two values are reported per mode, in order: the number of lock waits and the average
        // wait time.
        setMeasureCount(2);
        ArrayList notInLockTypes = new ArrayList();
        ArrayList inLockTypes = new ArrayList();
        isNewDynamicInfoTest = true;

        //  ROW SHARE='RS',SHARE='S',ROW EXCLUSIVE='RX',SHARE ROW EXCLUSIVE='SRX',EXCLUSIVE='X'
        types.add("ROW SHARE");
        types.add("SHARE");
        types.add("ROW EXCLUSIVE");
        types.add("SHARE ROW EXCLUSIVE");
        types.add("EXCLUSIVE");

        // "username" takes precedence; "user" is read only when "username" is absent.
        userName = getValueForParam("username");
        if (userName == null) {
            userName = getValueForParam("user");
        }
        userPasswd = getValueForParam("password");
        oraSid = getValueForParam("info");
        String notInLockType = getValueForParam("excludeLocks");
        String inLockType = getValueForParam("includeLocks");
        waitTime = getValueForParam("waitTime");

        if (userName == null || userName.equalsIgnoreCase("NULL") ||
            userName.equalsIgnoreCase("none")) {
            userName = "";
        }
        if (userPasswd == null || userPasswd.equalsIgnoreCase("NULL") ||
            userPasswd.equalsIgnoreCase("none")) {
            userPasswd = "";
        }
        if (oraSid == null || oraSid.equalsIgnoreCase("NULL") ||
            oraSid.equalsIgnoreCase("none")) {
            oraSid = "";
        }
        // Splits on commas, trims each token and drops "none" and exact duplicates. For example,
        // "TX, TM,TX,none" gives [TX, TM]. The duplicate check is case-sensitive, so "tx" and "TX"
        // are both kept.
        if (!(notInLockType == null || notInLockType.trim().length() <= 0)) {
            StringTokenizer st =
                new StringTokenizer(notInLockType, ",");
            while (st.hasMoreTokens()) {
                String val = st.nextToken().trim();
                if (val.equalsIgnoreCase("none")) {
                } else {
                    if (!notInLockTypes.contains(val)) {
                        notInLockTypes.add(val);
                    }
                }
            }
        }
        // Applies the same parsing as above, but "all" is dropped too, so "all" leaves the IN
        // filter out entirely.
        if (!(inLockType == null || inLockType.trim().length() <= 0)) {
            StringTokenizer st1 = new StringTokenizer(inLockType, ",");
            while (st1.hasMoreTokens()) {
                String val = st1.nextToken().trim();
                if (val.equalsIgnoreCase("all") ||
                    val.equalsIgnoreCase("none")) {
                } else {
                    if (!inLockTypes.contains(val)) {
                        inLockTypes.add(val);
                    }
                }
            }
        }

        if (isPassive)
            defValue = -5;

        // For [TX, TM] this builds 'TX','TM'; an empty list leaves an empty string and no NOT IN
        // clause.
        notInList = "";
        for (int i = 0, size = notInLockTypes.size(); i < size; i++) {
            notInList +=
                    "\'" + (String)notInLockTypes.get(i) + "\'"; //No I18N
            if (i != size - 1)
                notInList += ","; //No I18N
        }

        //  ROW SHARE='RS',SHARE='S',ROW EXCLUSIVE='RX',SHARE ROW EXCLUSIVE='SRX',EXCLUSIVE='X'
        inList = "";
        for (int i = 0, size = inLockTypes.size(); i < size; i++) {
            inList +=
                    "\'" + (String)inLockTypes.get(i) + "\'"; //No I18N
            if (i != size - 1)
                inList += ","; //No I18N
        }

        // The inner select counts and sums ctime per request code and ctime from v$lock. The outer
        // select sums those values per decoded mode and orders the modes by total wait, highest
        // first.
        queryStmt =
                "SELECT  x.request_mode as \"REQUEST MODE\", sum(x.number_of_locks_requested) AS \"NUMBER OF LOCK WAITS\", sum(x.wait_time) AS \"TOTAL_WAIT_TIME\" FROM (select /*+ordered*/decode(request,0,'NONE',1,'NULL',2,'ROW SHARE',3,'ROW EXCLUSIVE',4,'SHARE',5,'SHARE ROW EXCLUSIVE',6,'EXCLUSIVE') as \"REQUEST_MODE\", count(request) AS \"NUMBER_OF_LOCKS_REQUESTED\", sum(ctime) AS \"WAIT_TIME\" from v$lock "; //No I18N

        // These lists supply the bound values, so their order must stay the same as the markers
        // added below.
        includedLockTypes = inLockTypes;
        excludedLockTypes = notInLockTypes;

        boolean found = false;
        // With include [TX] and exclude [TM], both queries get "WHERE TYPE IN (?) AND TYPE NOT IN
        // (?) AND". With neither list, they get only "WHERE". The REQUEST filter is appended after
        // this in both cases.
        if (inList.length() > 0) {
            found = true;
            queryStmt += " WHERE TYPE IN (" + bindMarkers(includedLockTypes.size()) + ") ";
            ddQuery += " WHERE TYPE IN (" + bindMarkers(includedLockTypes.size()) + ") "; // No I18N
        }
        if (notInList.length() > 0) {
            if (found == false) {
                queryStmt += " WHERE ";
                found = true;
                ddQuery += " WHERE ";
            } else {
                queryStmt += " AND ";
                ddQuery += " AND ";
            }
            queryStmt += " TYPE NOT IN (" + bindMarkers(excludedLockTypes.size()) + ") ";
            ddQuery += " TYPE NOT IN (" + bindMarkers(excludedLockTypes.size()) + ") "; // No I18N
        }
        if (found) {
            queryStmt += "AND ";
            ddQuery += "AND ";
        } else {
            queryStmt += "WHERE ";
            ddQuery += "WHERE ";
        }
        // Only the summary query has the CTIME >= ? placeholder. ddQuery holds type placeholders
        // alone, so its binding stops after the lock types.
        queryStmt +=
                " REQUEST >0  AND CTIME >= ? group by request," + "\tctime" + //No I18N
                ") x " + "GROUP BY x.request_mode " + "ORDER by total_wait_time desc";
        System.out.println("QUERY " + queryStmt);

        ddQuery +=
                " REQUEST > 0 " + "GROUP BY SID, REQUEST) D WHERE A.OBJECT_ID=B.OBJECT_ID " +
                "AND A.SESSION_ID=C.SID " + "AND D.SID=A.SESSION_ID";
        setSid(oraSid);
        System.out.println("DD Query " + ddQuery);
    }

    /**
     * Builds a comma-joined run of placeholders. For example, 3 gives "?,?,?" and 0 gives "".
     */
    private static String bindMarkers(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0)
                sb.append(","); //No I18N
            sb.append("?"); //No I18N
        }
        return sb.toString();
    }

    /**
     * Binds the included types, then the excluded types, starting at index 1, and returns the next
     * free index. With two included and one excluded type it fills indexes 1 to 3 and returns 4.
     */
    private int bindLockTypes(PreparedStatement ps) throws SQLException {
        int index = 1;
        for (int i = 0; i < includedLockTypes.size(); i++) {
            ps.setString(index++, (String)includedLockTypes.get(i));
        }
        for (int i = 0; i < excludedLockTypes.size(); i++) {
            ps.setString(index++, (String)excludedLockTypes.get(i));
        }
        return index;
    }

    /**
     * Adds one measure pair per lock mode and rebuilds ddHash. Every early return leaves no
     * measures for the run.
     */
    public void computeMeasures(Hashtable params) {

        if (isInitCheckNeeded) {
            // Check DB Dataguard availablity
            isDataguardEnabled =
                    ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid,
                                                                 userName, userPasswd, debug, reportingName);

            // The list is read as index 0 for the Integer version, index 1 for the CDB flag and
            // index 2 for the multitenant flag. It needs at least three entries, and the
            // multitenant flag is used only for version 12 or later.
            ArrayList versionDetail = new ArrayList();
            versionDetail =
                    ConnectionManager.getOracleVersionDetail(reportingName + ":" + oraSid);
            if ((versionDetail != null) && (versionDetail.size() > 2)) {
                int version = (Integer)versionDetail.get(0);
                String IsCdb = (String)versionDetail.get(1);
                String isMultitenantInstance = "";
                if (IsCdb.equalsIgnoreCase("true")) {
                    isCDB = true;
                }
                if (version >= 12) {
                    isOracle12c = true;

                    isMultitenantInstance = (String)versionDetail.get(2);
                    if (isMultitenantInstance.equalsIgnoreCase("true")) {
                        isMultitenantDb = true;
                    }
                }

            } else {
                logToErrorFile("Error  :", entity,  //No I18N
                               "Failed to find the Oracle version detail for targetHost:" +
                               targetHost + " reportingName :" + //No I18N
                               reportingName + " Port :" + portNo + " SID :" + //No I18N
                               oraSid);
            }
        }

        // Skips the run when no status row exists, or when the role is not PRIMARY and the mode is
        // MOUNTED. Index 2 of the row is the role and index 3 is the open mode.
        if (isDataguardEnabled) {
            // Skip when no status is available or a non-primary database is only mounted
            Hashtable dgInfo =
                ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, userName,
                                                     userPasswd, debug, reportingName);
            if (dgInfo == null || dgInfo.size() == 0) {
                return;
            }
            ArrayList row = (ArrayList)dgInfo.get(reportingName + ":" + oraSid);
            if (row == null || row.size() <= 0) {
                return;
            }
            String DB_ROLE = (String)row.get(2);
            String DB_MODE = (String)row.get(3);
            if ((!DB_ROLE.equalsIgnoreCase("PRIMARY")) &&
                (DB_MODE.equalsIgnoreCase("MOUNTED"))) {
                return;
            }

        }

        double totNumOfLocks = 0.0f;
        double avg_wait_time = 0.0;
        double totWaitTime = 0.0;

        PreparedStatement stmt = null;
        ResultSet rs = null;
        // The map is replaced before connecting, so details from an earlier run never remain after
        // a skipped or failed run.
        ddHash = new Hashtable();
        String DDReport = "";
        Connection dbCon = null;

        try {
            // A multitenant CDB target is skipped. A multitenant non-CDB target gets a service
            // connection, and any other target gets a plain connection.
            if (isMultitenantDb) {
                // The test does not run on a container database
                if (isCDB) {
                    // This limits repeated logging. Starting from 0, the first skip logs and the
                    // counter becomes 1. Calls at 1, 2 and 3 stay silent, and at 4 it logs again
                    // and resets, so the message appears once every four skips.
                    if (msgLogCounter > 3 || msgLogCounter == 0) {

                        logToErrorFile("INFO", "OraLockWaitTest doesnot run for CDB : ", //NO I18N
                                       "targetHost:" + targetHost + " reportingName :" + //No I18N
                                       reportingName + " Port :" + portNo + " SID :" + oraSid); //No I18N
                        msgLogCounter = 0;
                    }
                    msgLogCounter++;
                    return;
                } else {
                    //get the connection to individual database if it is Multitenant db
                    dbCon =
                            ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid,
                                                                userName, userPasswd, debug);
                }
            } else {
                dbCon =
                        ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, userName,
                                                        userPasswd, debug);

            }
            // Without a connection nothing is measured; the log line records host, port and SID.
            if (dbCon == null) {
                logToErrorFile("Error  :", entity,  //No I18N
                               "Connection is null targetHost:" + targetHost + " " +
                               "reportingName :" + //No I18N
                               reportingName + " Port :" + portNo + " SID :" + oraSid);
                return;
            }

            // REQUEST_MODE
            // ROW SHARE	RS
            // SHARE		S
            // ROW EXCLUSIVE	RX
            // SHARE ROW EXCLUSIVE	SRX
            // EXCLUSIVE	X

            try {
                // On a prepare failure the method returns, and the finally block still closes the
                // connection.
                stmt = dbCon.prepareStatement(queryStmt);
            } catch (Exception e) {
                logToErrorFile("Error :",
                               "OraLockWaitTest Failed to Create Statement" + " " +
                               "targetHost:" + targetHost + " reportingName :" + //No I18N
                               reportingName + " Port :" + portNo + " SID :" + //No I18N
                               oraSid, e.toString());
                e.printStackTrace();
                return;
            }

            //------------- Block to retrieve the Values for the given Query ------//
            int waitTimeIndex = bindLockTypes(stmt);
            stmt.setString(waitTimeIndex, waitTime);
            rs = stmt.executeQuery();

            boolean hasRowAsBeenReturned = false;

            // Marks which of the five modes produced a row, so the missing ones can be zero-filled
            // afterward.
            boolean[] setFlags = new boolean[types.size()];
            for (int k = 0; k < setFlags.length; k++)
                setFlags[k] = false;

            while (rs.next()) {
                hasRowAsBeenReturned = true;
                double p = 0.0;
                double q = 0.0;
                double numOfLocks = 0.0;
                String mode = rs.getString(1);
                // Rows decoded as NONE or NULL, and codes outside 0 to 6, which decode to null,
                // add no measure.
                if (mode == null) {
                    continue;
                }
                if (mode.equalsIgnoreCase("NONE")) {
                    continue;
                }
                if (mode.equalsIgnoreCase("NULL")) {
                    continue;
                }

                // A mode string outside types still gets a measure but sets no flag.
                int index = types.indexOf(mode);
                if (index >= 0) {
                    setFlags[index] = true;
                }

                p = rs.getDouble(2);
                q = rs.getDouble(3);

                // The average is total wait over lock count. For example, p = 4 and q = 20 gives
                // 5. A count of zero or less gives 0, which avoids dividing by zero.
                if (p <= 0)
                    avg_wait_time = 0;
                else
                    avg_wait_time = q / p;
                // totalWaits is a field and is not reset within this method, so it sums across
                // calls.
                totalWaits += p;

                ArrayList valList = new ArrayList();
                valList.add(new Double(p));
                valList.add(new Double(avg_wait_time));
                addNewMeasure(mode, valList);
            }
            rs.close();

            // The detail query runs only when the summary returned rows; modes absent from the
            // summary get the pair 0, 0.
            if (hasRowAsBeenReturned) {
                String splitter = EgTest_DD.fieldSep;
                for (int i = 0; i < setFlags.length; i++) {
                    if (setFlags[i] == false) {
                        String mode = (String)types.get(i);
                        ArrayList valList = new ArrayList();
                        valList.add(new Double(0));
                        valList.add(new Double(0));
                        addNewMeasure(mode, valList);
                    }
                }

                //------------- Block to retrieve the Values for the given DD Query ------//
                stmt.close();
                stmt = dbCon.prepareStatement(ddQuery);
                // The returned index is not needed, because ddQuery has no wait-time placeholder.
                bindLockTypes(stmt);
                rs = stmt.executeQuery();

                while (rs.next()) {
                    String orcl_user = rs.getString(1);
                    String os_user = rs.getString(2);
                    String lock_req_mode = rs.getString(3);
                    String object_name = rs.getString(4);
                    String object_type = rs.getString(5);
                    String obj_owner = rs.getString(6);
                    String machine = rs.getString(7);
                    String terminal = rs.getString(8);
                    // Null, blank or literal "null" values for terminal and program become "-", so
                    // the joined row keeps all ten fields.
                    if (terminal == null ||
                        terminal.trim().equalsIgnoreCase("null") ||
                        terminal.trim().length() == 0) {
                        terminal = "-";
                    }
                    String program = rs.getString(9);
                    if (program == null ||
                        program.trim().equalsIgnoreCase("null") ||
                        program.trim().length() == 0) {
                        program = "-";
                    }
                    String waitTime = rs.getString(10);
                    // The row joins user, OS user, mode, object, type, owner, machine, terminal,
                    // program and wait time with EgTest_DD.fieldSep.
                    String dd_row =
                        orcl_user + splitter + os_user + splitter + lock_req_mode + splitter +
                        object_name + splitter + object_type + splitter + obj_owner + splitter +
                        machine + splitter + terminal + splitter + program + splitter + waitTime;
                    // For example, SID ORCL and mode EXCLUSIVE give the key "ORCL+EXCLUSIVE". All
                    // rows for that pair collect in one list.
                    String measure = oraSid + "+" + lock_req_mode;
                    ArrayList ddList = (ArrayList)ddHash.get(measure);
                    if (ddList == null)
                        ddList = new ArrayList();
                    ddList.add(dd_row);
                    ddHash.put(measure, ddList);
                }
                rs.close();
            } else {
                // When no summary rows came back, all five modes report 0, 0 and ddHash stays
                // empty.
                for (int i = 0; i < types.size(); i++) {
                    String mode = (String)types.get(i);
                    ArrayList valList = new ArrayList();
                    valList.add(new Double(0));
                    valList.add(new Double(0));
                    addNewMeasure(mode, valList);
                }
            }

            stmt.close();
            dbCon.close();
        } catch (Exception e) {
            e.printStackTrace();
            logToErrorFile("Error  :",
                           entity + " ComputeMeasures() exception while uploading" + " " +
                           "targetHost:" + targetHost + " " + "reportingName :" + //No I18N
                           reportingName + " Port :" + portNo + " SID :" + oraSid, e.toString());
            try {
                if (rs != null)
                    rs.close();
            } catch (Exception ex) {}
            try {
                if (stmt != null)
                    stmt.close();
            } catch (Exception ex) {}
            try {
                if (dbCon != null)
                    dbCon.close();
            } catch (Exception eobj1) {}

            errorMsg =
                    new String("Exception while executing OraLockWaitTest for target: " +
                               targetHost);
        } finally { // close connection
            try {
                if (rs != null)
                    rs.close();
            } catch (Exception e) {}
            try {
                if (stmt != null)
                    stmt.close();
            } catch (Exception ex) {}
            try {
                if (dbCon != null)
                    dbCon.close();
            } catch (Exception ex) {}
        }
        return;
    }
}
