/*
 * Collects per-session CPU and memory usage for an Oracle instance by joining the instance's
 * session views with a local ps listing, and reports summary measures along with
 * detailed-diagnosis lines. The constructor reads the connection parameters and loads the shared
 * diagnosis separator. When meAgentless is false, computeMeasures runs a one-time version, CDB and
 * Data Guard probe, skips some targets, and runs ps to fill cmdOutHash keyed by pid. It then calls
 * getCpuDDQuery and getMemDDQuery, which look up each session's OS pid in that map. Those two
 * methods set maxCpuUtil, maxMemUtil and memCount as side effects, so computeMeasures reads these
 * fields only after both calls return.
 */
import com.egurkha.util.EgUtilities;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraSesResourceTest
    extends GenericTest {

    /**
     * Instance identifier from the "info" parameter. It is empty when that parameter is missing,
     * "NULL" or "none".
     */
    public String oraSid = "";
    public String username = "";
    public String password = "";
    /**
     * Defaults to 10. It is replaced by the "dd_count" parameter when that parameter is present,
     * not "none" and parses as an int. On a parse error it falls back to 10.
     */
    public int ddCount = 10;
    private String ddColsCount = "";

    /**
     * Static and shared by all instances. It stays empty until the first constructor loads it, and
     * it is placed between every field of the diagnosis records built below.
     */
    private static String fieldSep = new String("");
    /**
     * Lock object used only to make the one-time separator load happen in a single thread.
     */
    private static String sync0 = new String("x");

    //TOP Sessions
    public ArrayList ddCpu_List = new ArrayList();
    /**
     * Memory diagnosis records appended by getMemDDQuery. They accumulate until freeTest replaces
     * the list.
     */
    public ArrayList ddMem_List = new ArrayList();
    /**
     * Maps a ps pid string to a three-item list: pcpu, sz, and the first word of the command. The
     * query methods look up each session's OS_PID here.
     */
    public Hashtable cmdOutHash = new Hashtable();
    /**
     * Number of sessions that matched a ps entry in the last getMemDDQuery run. It is used as the
     * divisor for the memory average and as the optional fifth measure.
     */
    public double memCount = 0.0;
    /**
     * Highest single-session pcpu seen by the last getCpuDDQuery. It is reset to 0 at the start of
     * that method.
     */
    public double maxCpuUtil = 0.0;
    /**
     * Highest single-session memory value seen by the last getMemDDQuery. It is reset at the start
     * of that method.
     */
    public double maxMemUtil = 0.0;
    public double currMemUtil = 0.0;

    //For Server Ram Size
    public static int ramSize = -1;
    /**
     * Page size from the install info. getMemDDQuery multiplies the ps sz value by it before
     * dividing by 1024.
     */
    public static int pageSize = EgInstallInfo.pageSize;

    private boolean isOracle12c = false;
    private boolean isCDB = false;
    /**
     * Major version from the version probe. The value 9 selects the query variants that avoid
     * sql_id and sql_fulltext.
     */
    private int versionNum = 9;
    /**
     * Counts skipped runs on a multitenant CDB so that the info message is logged only every
     * fourth run.
     */
    private int msgLogCounter = 0;
    private boolean isMultitenantDb = false;
    private boolean isDataguardEnabled = false;
    /**
     * Stays true until the version probe succeeds, so a failed probe is retried on the next
     * computeMeasures call.
     */
    private boolean isInitCheckNeeded = true;

    public OraSesResourceTest(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        username = getValueForParam("user");
        password = getValueForParam("password");
        oraSid = getValueForParam("info");

        // setSid receives the raw parameter value, before the NULL/none normalization below.
        setSid(oraSid);

        // ramSize is static, so the RAM lookup runs only while it is still negative, normally once
        // per process.
        if (ramSize < 0) {
            ramSize = EgInstallInfo.findRamSize();
        }

        ddColsCount = getValueForParam("dd_count");
        if ( (ddColsCount != null) && !ddColsCount.equalsIgnoreCase("none")) {
            try {
                ddCount = Integer.parseInt(ddColsCount);
            }
            catch (NumberFormatException e) {
                ddCount = 10;
                e.printStackTrace();
            }
        }
        // Each credential or identifier that is null, "NULL" or "none" in any case becomes an
        // empty string, so the code below never handles a null value.
        if (oraSid == null || oraSid.equalsIgnoreCase("NULL") ||
            oraSid.equalsIgnoreCase("none")) {
            oraSid = "";
        }
        if (username == null || username.equalsIgnoreCase("NULL") ||
            username.equalsIgnoreCase("none")) {
            username = "";
        }
        if (password == null || password.equalsIgnoreCase("NULL") ||
            password.equalsIgnoreCase("none")) {
            password = "";
        }

        //read the detailed diagnosis separator once for all instances
        if (fieldSep.length() == 0) {
            synchronized (sync0) {
                if (fieldSep.length() == 0) {
                    EgTesterInfo stInfo = new EgTesterInfo("agent");
                    fieldSep = stInfo.getDDSeparator1();
                }
            }
        }
    }

    /**
     * Builds and reports one set of measures per call. Each early return before the collection
     * step adds no measure for that run. When meAgentless is true, nothing is collected.
     */
    public void computeMeasures(Hashtable argHash) {
        if (isInitCheckNeeded) {
            //Check Dataguard Availability
            isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password,debug,reportingName);

            //Check Multitenant Db availability
            ArrayList versionDetails = new ArrayList();

            // The version detail is looked up by the key "reportingName:oraSid". It needs at least
            // three entries: index 0 is an Integer major version, index 1 is the CDB flag string,
            // and index 2 is the multitenant flag string.
            versionDetails = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
            if(versionDetails == null || versionDetails.size() <= 2) {
                logToErrorFile("Error  :", entity, "Failed to find the Oracle version detail for targetHost:"
                               +targetHost+" reportingName :"+reportingName+ " Port :"+portNo+" SID :"+oraSid);
                // This return happens before isInitCheckNeeded is cleared, so the whole probe,
                // including the Data Guard check, repeats on the next run.
                return;
            }
            versionNum = (Integer) versionDetails.get(0);
            if(((String)versionDetails.get(1)).equalsIgnoreCase("true")) {
                isCDB=true;
            }

            if(versionNum >= 12) {
                isOracle12c=true;
                // The multitenant flag is read only for version 12 or later. On older versions
                // isMultitenantDb stays false.
                if(((String)versionDetails.get(2)).equalsIgnoreCase("true")) {
                    isMultitenantDb=true;
                }
            }
            isInitCheckNeeded = false;
        }

        if(isDataguardEnabled) {
            // Data Guard status is fetched on every run, not only at init, so a role or mode
            // change is seen by the next collection.
            Hashtable dgStatus = ConnectionManager.getDataGuardStatus(entity,targetHost,portNo,oraSid,username,password,debug,reportingName);
            if(dgStatus == null || dgStatus.size() == 0) {
                return;
            }
            ArrayList dgStatusList = (ArrayList) dgStatus.get(reportingName+":"+oraSid);
            if(dgStatusList == null || dgStatusList.size() <= 0) {
                return;
            }
            // In the status list, index 2 holds the database role and index 3 holds its open mode.
            String dbRole = (String)dgStatusList.get(2);
            String dbMode = (String)dgStatusList.get(3);
            //Skip collection on a non-primary database that is only mounted.
            if(!dbRole.equalsIgnoreCase("PRIMARY") && dbMode.equalsIgnoreCase("MOUNTED")) {
                return;
            }
        }

        if(isMultitenantDb && isCDB) {
            // The log runs when the counter is 0 or above 3, and the counter then resets and
            // increments. Runs 1, 5, 9 and so on log, while runs 2 to 4 stay silent.
            if(msgLogCounter > 3 || msgLogCounter == 0) {
                logToErrorFile("INFO", "[OraSesResourceTest] doesnot run for CDB : ", targetHost);
                msgLogCounter=0;
            }
            msgLogCounter+=1;
            return;
        }

        if (!meAgentless) {
            String poolId = "";
            String cpuId = "";
            String osUser = "";
            String ucpuCon = "";
            String kcpuCon = "";
            String psResLine = "";
            //Store it in inner list
            ArrayList measures_List = new ArrayList();
            ArrayList psSpareList = new ArrayList();

            // The ps columns are pid, user, pcpu, sz and args, and grep keeps only lines that
            // contain "oracle". The call passes true as its second argument.
            psSpareList = EgUtilities.createInstance().
                getCommandOutputLines(
                    "UNIX95=ps ps -e -o pid,user,pcpu,sz,args | grep oracle",
                    true);
            // With no ps output there is nothing to match sessions against, so all measures are
            // reported as -5.0.
            if (psSpareList == null || psSpareList.size() == 0) {
                defaultMeasure();
                return;
            }
            System.out.println(
                "[OraSesResourceTest]:PS command output ArrayList=======>" +
                psSpareList);
            try {
                if (psSpareList != null && psSpareList.size() > 0) {
                    for (int i = 0; i < psSpareList.size(); i++) {
                        ArrayList psArgs = new ArrayList();
                        psResLine = (String) psSpareList.get(i);
                        // Tokens are split on single spaces. The fifth token is only the first
                        // word of args, so the stored command drops its arguments.
                        StringTokenizer tokenize1 = new StringTokenizer(
                            psResLine, " ");
                        if (tokenize1.hasMoreTokens()) {
                            // A line with fewer than five tokens throws from nextToken. The catch
                            // below then ends the loop, so later lines are not parsed.
                            poolId = tokenize1.nextToken();
                            osUser = tokenize1.nextToken();
                            cpuId = tokenize1.nextToken();
                            ucpuCon = tokenize1.nextToken();
                            kcpuCon = tokenize1.nextToken();
                            psArgs.add(cpuId);
                            psArgs.add(ucpuCon);
                            psArgs.add(kcpuCon);
                            // A repeated pid overwrites the earlier entry. The value list holds
                            // pcpu at index 0, sz at index 1 and the command at index 2.
                            cmdOutHash.put(poolId, psArgs);
                        }
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // Each query method returns -5.0 on a connection or query failure. That value is
            // passed through unchanged as the first or second measure.
            double topCpuSum = getCpuDDQuery();
            double topMemSum = getMemDDQuery();

            measures_List.add(new Double(topCpuSum));
            // The memory measure is an average over matched sessions when both the sum and the
            // count are positive. For example, three sessions with 2.0, 1.0 and 3.0 give 6.0 / 3 =
            // 2.0. Otherwise the raw sum, which may be 0.0 or -5.0, is used.
            if (memCount > 0.0 && topMemSum > 0.0) {
                double memAvg = topMemSum / memCount;
                measures_List.add(new Double(memAvg));                 
            }
            else {
                measures_List.add(new Double(topMemSum));
            }          	
            // A maximum of 0 means no matched session had a positive value, and -5.0 is reported
            // in its place.
            if (maxCpuUtil > 0.0) {
                measures_List.add(new Double(maxCpuUtil));
            }
            else {
                measures_List.add(new Double(-5.0));
            }
            if (maxMemUtil > 0.0) {
                measures_List.add(new Double(maxMemUtil));
            }
            else {
                measures_List.add(new Double(-5.0));
            }

            // The list always holds exactly four values at this point, so memCount is added as a
            // fifth value only when the test expects more than four measures. defaultMeasure uses
            // the same shape.
            if (measures_List.size() == 4 && measureCount > 4) {
                measures_List.add(new Double(memCount));
            }
            System.out.println("[OraSesResourceTest]!MeAgentLess [Windows to other os  HPUX Agentbased] measureList======>" +
                               measures_List);
            addNewMeasure(measures_List);
        }
    }

    /**
     * Sums the ps pcpu of every database session with positive CPU use whose OS pid appears in
     * cmdOutHash, and adds one diagnosis record per matched session. Sessions with no ps entry are
     * skipped entirely. For example, matched pcpu values of 12.5 and 3.0 return 15.5 and set
     * maxCpuUtil to 12.5. On a connection, statement or query failure it returns -5.0.
     */
    private double getCpuDDQuery() {
        Connection con = null;
        Statement s = null;
        ResultSet resultSet = null;
        String ussername = "";
        String ssid = "";
        String sosid = "";
        String micCpuSec = "";
        String scosid = "";
        String shpval = "";
        String sqltext = "";
        String sprogramm = "";
        String smach = "";
        String suserarg = "";

        String sqlStr = "";
        double cpuDDQuerySum = 0.0;
        maxCpuUtil = 0;

        // The version 9 form returns a constant '-' as sql_id and reads sql_text. The other form
        // joins on sql_id and reads sql_fulltext. Both return the same column names, so the row
        // loop below works for either.
        if(versionNum == 9) {
            sqlStr =
                "SELECT se.username,ss.sid,se.os_pid,value/100 " +
                "\"CPU Usage(seconds)\",se.program,se.machine," +
                "'-' as sql_id,se.sql_address,se.sql_hash_value," +
                "se.sql_text " +
                "FROM (select a.sid,(select c.spid from v$process c where a.paddr=c.addr) os_pid,a.username,a.program,a.machine,'-' as sql_id,sql_address,sql_hash_value,b.sql_text from v$session a,v$sql b where a.sql_address=b.address  and a.sql_hash_value=b.hash_value and b.child_number=0 )se," +
                "v$sesstat ss," + "v$statname st " +
                "WHERE ss.statistic# = st.statistic# "
                + "AND name = 'CPU used by this session' "
                + "AND se.sid = ss.SID " + "AND se.username IS NOT NULL "
                + "AND ss.value/100 > 0" +
                " ORDER BY value DESC";
        }
        else {
        sqlStr = "SELECT se.username,ss.sid,se.os_pid,value/100 "
            + "\"CPU Usage(seconds)\",se.program,se.machine,"
            + "se.sql_id,se.sql_address,se.sql_hash_value," + "se.sql_text "
            + "FROM (select a.sid,(select c.spid from v$process c "
            + "where a.paddr=c.addr) os_pid,a.username,a.program,a.machine," +
                    "a.sql_id,a.sql_address,a.sql_hash_value,b.sql_fulltext sql_text from v$session a," +
            "v$sql b where a.sql_id=b.sql_id and a.sql_address=b.address and " +
            "a.sql_hash_value=b.hash_value and b.child_number=0)se,"
            + "v$sesstat ss,v$statname st WHERE ss.statistic# = st.statistic# "
            + "AND name = 'CPU used by this session' "
            + "AND se.sid = ss.SID "
            + "AND se.username IS NOT NULL "
            + "AND ss.value/100 > 0 "
            + "ORDER BY value DESC";
        }

        try {
            // Multitenant targets use the service-based connection, and all others use the plain
            // SID connection. getMemDDQuery makes the same choice.
            if(isMultitenantDb) {
                con = ConnectionManager.getOraServiceConn(entity,targetHost,portNo,oraSid,username,password,debug);
            }
            else {
                con = ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,username,password,debug);
            }
            if(con == null) {
                logToErrorFile("ERROR", "[OraSesResourceTest] getCpuDDQuery() Connection Not Established ", "targetHost:"+targetHost+
                               " reportingName :"+reportingName+ " Port :"+portNo+" SID :"+oraSid);
                return -5.0;
            }
            try {
                s = con.createStatement();
            }
            catch (Exception e3) {
                logToErrorFile("Error :",
                               "OraSesResourceTest getCpuDDQuery() Failed to Create Statement targetHost:"+
                               targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid, e3.toString());
                e3.printStackTrace();
                // Only the connection exists at this point, so only the connection is closed
                // before returning.
                closeConn(con);
                return -5.0;
            }

            // Each column below is read by its alias, so renaming an alias in either query string
            // breaks the matching getString call.
            resultSet = s.executeQuery(sqlStr);
            System.out.println("OraSesResourceTest:Cpu Query==>" + sqlStr);

            while (resultSet.next()) {
                ussername = resultSet.getString("USERNAME");
                ssid = resultSet.getString("SID");
                sosid = resultSet.getString("OS_PID");
                micCpuSec = resultSet.getString("CPU Usage(seconds)");
                sprogramm = resultSet.getString("PROGRAM");
                smach = resultSet.getString("MACHINE");
                suserarg = resultSet.getString("SQL_ID");
                scosid = resultSet.getString("SQL_ADDRESS");
                shpval = resultSet.getString("SQL_HASH_VALUE");
                sqltext = resultSet.getString("SQL_TEXT");
                StringBuffer stlocal = new StringBuffer();
                StringTokenizer tokenize2 = new StringTokenizer(sqltext, "\n");

                while (tokenize2.hasMoreTokens()) {
                    stlocal.append(tokenize2.nextToken().trim());
                }
                stlocal.toString();

                // Each missing, blank or literal "null" value becomes "-", so every record field
                // is non-empty.
                if (ussername == null ||
                    ussername.trim().equalsIgnoreCase("null") ||
                    ussername.trim().length() == 0) {
                    ussername = "-";
                }
                if (ssid == null || ssid.trim().equalsIgnoreCase("null") ||
                    ssid.trim().length() == 0) {
                    ssid = "-";
                }
                if (sosid == null || sosid.trim().equalsIgnoreCase("null") ||
                    sosid.trim().length() == 0) {
                    sosid = "-";
                }
                if (micCpuSec == null ||
                    micCpuSec.trim().equalsIgnoreCase("null") ||
                    micCpuSec.trim().length() == 0) {
                    micCpuSec = "-";
                }
                if (sprogramm == null ||
                    sprogramm.trim().equalsIgnoreCase("null") ||
                    sprogramm.trim().length() == 0) {
                    sprogramm = "-";
                }
                if (smach == null || smach.trim().equalsIgnoreCase("null") ||
                    smach.trim().length() == 0) {
                    smach = "-";
                }
                if (suserarg == null ||
                    suserarg.trim().equalsIgnoreCase("null") ||
                    suserarg.trim().length() == 0) {
                    suserarg = "-";
                }
                if (scosid == null ||
                    scosid.trim().equalsIgnoreCase("null") ||
                    scosid.trim().length() == 0) {
                    scosid = "-";
                }
                if (shpval == null ||
                    shpval.trim().equalsIgnoreCase("null") ||
                    shpval.trim().length() == 0) {
                    shpval = "-";
                }
                if (sqltext == null ||
                    sqltext.trim().equalsIgnoreCase("null") ||
                    sqltext.trim().length() == 0) {
                    sqltext = "-";
                }
                //ps output of the session's OS process: pcpu, sz, command
                ArrayList psResultList = (ArrayList)cmdOutHash.get(sosid);
                if(psResultList != null) {
                    String pcpu = (String)psResultList.get(0);
                    String psCmd = (String)psResultList.get(2);

                    // The record has 14 fields in this order: user, sid, os pid, ps pcpu, CPU
                    // seconds, two "-" placeholders, program, machine, sql_id, sql address, hash
                    // value, command and SQL text.
                    String aRecord1 =
                        ussername +
                        fieldSep + ssid + fieldSep + sosid +
                        fieldSep + pcpu + fieldSep +
                        micCpuSec + fieldSep + "-" + fieldSep +
                        "-" + fieldSep + sprogramm + fieldSep + smach + fieldSep +
                        suserarg + fieldSep + scosid + fieldSep + shpval +
                        fieldSep + psCmd +
                        fieldSep + sqltext;
                    System.out.println("[OraSesResourceTest]:Cpu ddline=======>" + aRecord1);

                    ddCpu_List.add(aRecord1);
                    double dcpuD = 0.0;
                    try {
                        // A missing or unparseable pcpu counts as 0. That session still gets a
                        // record but adds nothing to the sum or the maximum.
                        if(pcpu != null && pcpu.length()>0){
                          dcpuD = Double.parseDouble(pcpu);
                        }
                    }
                    catch(Exception ed) {

                    }

                    if(dcpuD > maxCpuUtil ) {
                        maxCpuUtil = dcpuD;
                    }
                    cpuDDQuerySum = cpuDDQuerySum + dcpuD;
                    System.out.println("OraSesResourceTest:Total cpu value==>" + cpuDDQuerySum);
                }
                psResultList = null;
                }
            // These closes are repeated in the finally block. Closing a ResultSet, Statement or
            // Connection that is already closed has no effect under JDBC.
            closeRs(resultSet);
            closeStmt(s);
            closeConn(con);
        }
        catch (ArithmeticException e2) {
            logToErrorFile("[OraSesResourceTest]Cpu Query:",
                           "Arithmatic Exception:",
                           "Divide by Zero Error targetHost:" + targetHost +
                           " reportingName :" + reportingName + " Port :" +
                           portNo + " SID :" + oraSid + " " + e2.toString());
            closeRs(resultSet);
            closeStmt(s);
            closeConn(con);
            // Every failure path returns -5.0, so the caller cannot tell a failure apart from
            // other results except by that value.
            return -5.0;
        }
        catch (SQLException e1) {
            logToErrorFile("[OraSesResourceTest]CPU Query",
                           "Query ResultSet is Empty ",
                           "Query Result null targetHost:" + targetHost +
                           " reportingName :" + reportingName + " Port :" +
                           portNo + " SID :" + oraSid + " " + e1.toString());
            closeRs(resultSet);
            closeStmt(s);
            closeConn(con);
            return -5.0;
        }
        catch (Exception e3) {
            logToErrorFile("[OraSesResourceTest]cpu Query",
                           "Exception while uploading targetHost:" + targetHost +
                           " reportingName :" + reportingName + " Port :" +
                           portNo + " SID :" + oraSid, e3.toString());

            e3.printStackTrace();
            closeRs(resultSet);
            closeStmt(s);
            closeConn(con);
            return -5.0;
        }
        finally {
            try {
                closeRs(resultSet);
                closeStmt(s);
                closeConn(con);
            }
            catch (Exception e1) {
              e1.printStackTrace();
            }
        }

        return cpuDDQuerySum;
    }

    /**
     * Mirrors getCpuDDQuery for memory. It selects sessions with positive 'session uga memory'
     * shown in MB, and for each one matched in cmdOutHash it converts the ps sz value into a share
     * of RAM. It sums those values, counts the matches in memCount and tracks the highest in
     * maxMemUtil. It returns -5.0 on any connection or query failure.
     */
    private double getMemDDQuery() {
        Connection con = null;
        Statement s = null;
        ResultSet resultSet = null;
        String ussername = "";
        String ssid = "";
        String sosid = "";
        String spareCpu = "";
        String scosid = "";
        String shpval = "";
        String sqltext = "";
        String sprogramm = "";
        String smach = "";
        String suserarg = "";

        String sqlStr = "";
        double memDDQuerySum = 0.0;
        double memUsage = 0.0;
        double fd1 = 0.0;

        // These fields are reset on every call, so values from an earlier run never leak into this
        // run's average or maximum.
        memCount = 0.0;
        maxMemUtil = 0.0;

        // As in the CPU query, version 9 gets '-' for sql_id and reads sql_text, and later
        // versions join on sql_id and read sql_fulltext.
        if(versionNum == 9) {
            sqlStr =
                "SELECT se.username, ss.sid, se.os_pid, value/(1024*1024) " +
                "\"Memory_Usage(MB)\", se.program, se.machine, " +
                "'-' as sql_id, se.sql_address, se.sql_hash_value, se.sql_text " +
                "FROM" +
                " (select a.sid, (select c.spid from v$process c " +
                "where a.paddr=c.addr) os_pid, a.username, a.program, " +
                "a.machine, '-' as sql_id, sql_address, " +
                "sql_hash_value, b.sql_text " +
                " from v$session a, v$sql b where a.sql_address=b.address " +
                "and a.sql_hash_value=b.hash_value and b.child_number=0 ) se, " +
                "v$sesstat ss, " +
                "v$statname st " +
                "WHERE ss.statistic# = st.statistic# " +
                "AND name = 'session uga memory' " +
                "AND se.sid =  ss.SID " +
                "AND se.username IS NOT NULL " +
                "AND ss.value/(1024*1024) > 0" +
                " ORDER BY value DESC";
        }
        else {
        sqlStr = "SELECT se.username,ss.sid, se.os_pid,value/(1024*1024) "
            + "\"Memory_Usage(MB)\",se.program,se.machine,"
            + "se.sql_id,se.sql_address,se.sql_hash_value," + "se.sql_text "
            + "FROM (select a.sid,(select c.spid from v$process c "
            + "where a.paddr=c.addr) os_pid,a.username,a.program,a.machine," +
                "a.sql_id,a.sql_address,a.sql_hash_value,b.sql_fulltext sql_text " +
                "from v$session a," +
            "v$sql b where a.sql_id=b.sql_id and a.sql_address=b.address and " +
            "a.sql_hash_value=b.hash_value and b.child_number=0)se,"
            + "v$sesstat ss,v$statname st WHERE ss.statistic# = st.statistic# "
            + "AND name = 'session uga memory' "
            + "AND se.sid = ss.SID "
            + "AND se.username IS NOT NULL "
            + "AND ss.value/(1024*1024) > 0 "
            + "ORDER BY value DESC";
        }

        try {
            if(isMultitenantDb) {
                con = ConnectionManager.getOraServiceConn(entity,targetHost,portNo,oraSid,username,password,debug);
            }
            else {
                con = ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,username,password,debug);
            }
            if(con == null) {
                logToErrorFile("ERROR", "[OraSesResourceTest] getMemDDQuery() Connection not Established", "targetHost:"+targetHost+
                               " reportingName :"+reportingName+ " Port :"+portNo+" SID :"+oraSid);
                return -5.0;
            }
            try {
                s = con.createStatement();
            }
            catch (Exception e3) {
                logToErrorFile("Error :",
                               "OraSesResourceTest getMemDDQuery() Failed to Create Statement targetHost:"+
                               targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid, e3.toString());
                e3.printStackTrace();
                closeConn(con);
                return -5.0;
            }
            resultSet = s.executeQuery(sqlStr);
            System.out.println("[OraSesResourceTest]:Memory Query===>" + sqlStr);

            while (resultSet.next()) {

                ussername = resultSet.getString("USERNAME");
                ssid = resultSet.getString("SID");
                sosid = resultSet.getString("OS_PID");
                // This column holds the database-side session memory in MB. It goes into the
                // record as text next to the computed ps-based value.
                spareCpu = resultSet.getString("Memory_Usage(MB)");
                sprogramm = resultSet.getString("PROGRAM");
                smach = resultSet.getString("MACHINE");
                suserarg = resultSet.getString("SQL_ID");
                scosid = resultSet.getString("SQL_ADDRESS");
                shpval = resultSet.getString("SQL_HASH_VALUE");
                sqltext = resultSet.getString("SQL_TEXT");

                StringBuffer stlocal = new StringBuffer();
                StringTokenizer strk = new StringTokenizer(sqltext, "\n");

                while (strk.hasMoreTokens()) {
                    stlocal.append(strk.nextToken().trim());
                }
                stlocal.toString();

                if (ussername == null || ussername.trim().equalsIgnoreCase("null") ||
                    ussername.trim().length() == 0) {
                    ussername = "-";
                }
                if (ssid == null || ssid.trim().equalsIgnoreCase("null") || ssid.trim().length() == 0) {
                    ssid = "-";
                }
                if (sosid == null || sosid.trim().equalsIgnoreCase("null") || sosid.trim().length() == 0) {
                    sosid = "-";
                }
                if (sprogramm == null || sprogramm.trim().equalsIgnoreCase("null") || sprogramm.trim().length() == 0) {
                    sprogramm = "-";
                }
                if (suserarg == null || suserarg.trim().equalsIgnoreCase("null") || suserarg.trim().length() == 0) {
                    suserarg = "-";
                }
                if (spareCpu == null || spareCpu.trim().equalsIgnoreCase("null") || spareCpu.trim().length() == 0) {
                    spareCpu = "-";
                }
                if (scosid == null || scosid.trim().equalsIgnoreCase("null") || scosid.trim().length() == 0) {
                    scosid = "-";
                }
                if (shpval == null || shpval.trim().equalsIgnoreCase("null") || shpval.trim().length() == 0) {
                    shpval = "-";
                }
                if (sqltext == null || sqltext.trim().equalsIgnoreCase("null") || sqltext.trim().length() == 0) {
                    sqltext = "-";
                }
                //ps output of the session's OS process: pcpu, sz, command
                ArrayList psResultList = (ArrayList) cmdOutHash.get(sosid);
                if (psResultList != null) {

                    // Index 1 of the ps entry is the sz column, not CPU.
                    String procSize = (String) psResultList.get(1);
                    String psCmd = (String) psResultList.get(2);

                    if(procSize != null && procSize.length()>0) {
                      try {
                         // memUsage is declared outside the loop. If this parse is skipped or
                         // fails, the value from the previous row is used.
                         memUsage = Double.parseDouble(procSize);
                      }
                      catch (Exception ed) {

                      }
                    }

                    //process size in pages converted to KB
                    fd1 = memUsage * pageSize;
                    fd1 = fd1 / 1024.0;

                    if (ramSize > 0) {
                        // Converts to a percentage of ramSize. For example, 2560 pages with a
                        // 4096-byte page size give 10240 after dividing by 1024, and with a
                        // ramSize of 1048576 that is about 0.98. When ramSize is not positive,
                        // memUsage keeps the raw sz value.
                        memUsage = (fd1 / ramSize) * 100.0;
                    }
                    // The record has 14 fields. The ps percentage sits in the sixth position and
                    // the MB figure in the seventh, while the CPU columns of getCpuDDQuery become
                    // "-" placeholders.
                    String aRecord1 =
                        ussername + fieldSep + ssid + fieldSep +
                        sosid + fieldSep + "-" + fieldSep +
                        "-" + fieldSep + memUsage + fieldSep +
                        spareCpu + fieldSep + sprogramm + fieldSep +
                        smach + fieldSep + suserarg + fieldSep + scosid + fieldSep +
                        shpval + fieldSep + psCmd + fieldSep +
                        sqltext;
                    System.out.println(
                        "OraSesResourceTest:Memory ddline=======>" +
                        aRecord1);

                    ddMem_List.add(aRecord1);
                    if (memUsage > maxMemUtil) {
                        maxMemUtil = memUsage;
                    }
                    memDDQuerySum += memUsage;

                    // Only sessions matched to a ps entry are counted, so memCount can be smaller
                    // than the number of rows the query returned.
                    memCount = memCount + 1.0;
                    System.out.println(
                        "OraSesResourceTest:Total Memory value:" +
                        memDDQuerySum);

                }
                psResultList = null;
            }
            closeRs(resultSet);
            closeStmt(s);
            closeConn(con);
        }
        catch (ArithmeticException e2) {
            logToErrorFile("[OraSesResourceTest]MEMORY ",
                           "Arithmatic Exception: ",
                           "Divide by Zero Error targetHost:" + targetHost +
                           " reportingName :" + reportingName + " Port :" +
                           portNo + " SID :" + oraSid + " " + e2.toString());
            closeRs(resultSet);
            closeStmt(s);
            closeConn(con);
            return -5.0;
         }
        catch (SQLException e1) {
            logToErrorFile("[OraSesResourceTest]MEMORY Query",
                           "Query ResultSet is Empty ", "Query Result null targetHost:" + targetHost +
                           " reportingName :" + reportingName + " Port :" +
                           portNo + " SID :" + oraSid + " " + e1.toString());
            closeRs(resultSet);
            closeStmt(s);
            closeConn(con);
            return -5.0;
        }
        catch (Exception e3) {
            logToErrorFile("[OraSesResourceTest]Memory Query",
                           "Exception while uploading targetHost:" + targetHost +
                           " reportingName :" + reportingName + " Port :" +
                           portNo + " SID :" + oraSid, e3.toString());

            e3.printStackTrace();
            closeRs(resultSet);
            closeStmt(s);
            closeConn(con);
            return -5.0;
        }
        finally {
            try {
                closeRs(resultSet);
                closeStmt(s);
                closeConn(con);
            }
            catch (Exception e1) {
              e1.printStackTrace();
            }
        }
        return memDDQuerySum;
    }

    ///flush the local lists
    public void freeTest() {
        // New lists are assigned rather than cleared, so any reference taken earlier to the old
        // lists keeps their contents.
        ddCpu_List = new ArrayList();
        ddMem_List = new ArrayList();
    }

    /**
     * Returns the text of the v$instance version up to its first dot, for example "19.3.0.0.0"
     * gives "19". It returns null when no connection is obtained. When an exception is caught,
     * including a version with no dot, it returns "".
     */
    private String getVersion() {
        Connection con = null;
        Statement s = null;
        ResultSet rs = null;
        String ver = "";
        String sqlQuery = "select version from v$instance";

        try {
            // This always uses the plain SID connection, even for multitenant targets.
            con = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password, debug);
            if(con == null) {
                logToErrorFile("[OraSesResourceTest]Connection Established","Empty ResultSet()",
                               "Empty ResultSet");
                return null;
            }
            s = con.createStatement();
            rs = s.executeQuery(sqlQuery);
            System.out.println("OraSesResourceTest:Oracle version query:" + sqlQuery);
            if (rs != null && rs.next()) {
                int majVerIndex = 0;
                String orgVer = rs.getString("version");
                majVerIndex = orgVer.indexOf(".");
                String majVer = orgVer.substring(0,majVerIndex);
                if (majVer != null) {
                    ver = majVer;
                    System.out.println("OraSesResourceTest:Oracle version:" + ver);
                }
            }
            closeRs(rs);
            closeStmt(s);
            closeConn(con);
        }
        catch (Exception exc) {
            logToErrorFile("OracleVersion:", "getVersion()",
                           "Unable to getconnection for server " +
                           exc.toString());
            exc.printStackTrace();
            closeRs(rs);
            closeStmt(s);
            closeConn(con);
        }
        finally {
            try {
                closeRs(rs);
                closeStmt(s);
                closeConn(con);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ver;
    }

    /**
     * Closes the result set when it is non-null and prints any error rather than throwing, so
     * cleanup can be called repeatedly from both the catch and finally paths.
     */
    private void closeRs(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
                rs = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also catches Throwable, so even errors raised by close are printed and never propagate out
     * of cleanup.
     */
    private void closeStmt(Statement stmt) {
        try {
            if (stmt != null) {
                stmt.close();
                stmt = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        } catch(Throwable t) {
            t.printStackTrace();
        }
    }

    private void closeConn(Connection con) {
        try {
            if (con != null) {
                con.close();
                con = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        } catch(Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Reports four -5.0 values, plus a fifth when more than four measures are expected. This
     * matches the shape built in computeMeasures.
     */
    private void defaultMeasure() {
        ArrayList measures_List = new ArrayList();
        measures_List.add(new Double( -5.0));
        measures_List.add(new Double( -5.0));
        measures_List.add(new Double( -5.0));
        measures_List.add(new Double( -5.0));
        if (measureCount > 4) {
            measures_List.add(new Double( -5.0));
        }
        addNewMeasure(measures_List);
    }

    /**
     * Runs a single collection from the command line with an empty argument table.
     */
    public static void main(String[] args) {

        OraSesResourceTest test = new OraSesResourceTest(args);
        Hashtable h = new Hashtable();
        test.computeMeasures(h);
    }

}
