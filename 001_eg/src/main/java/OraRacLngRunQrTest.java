/*
 * Collects, for each instance of an Oracle cluster, how many user sessions are currently running a
 * SQL statement whose average elapsed time per execution is above a threshold. Each call to
 * computeMeasures opens one connection and, the first time, lists the cluster's instances and
 * reads the server version. It then runs one joined session/SQL-area query and walks the rows in
 * descending order of average time. It reports two measures per instance through addNewMeasure and
 * fills ddHash with per-instance detail lines that OraRacLngRunQrTest_DD later uploads.
 */
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Instance state persists across computeMeasures calls: the instance list, version flags and
 * first-call flag are filled once and reused on later calls.
 */
public class OraRacLngRunQrTest extends GenericTest {

    // Exported variables
    private String user, passwd, oraSid, seconds, DDQueryFullText;
    /**
     * True only when displayQuery_FullText is "true" or "yes", in any letter case.
     */
    private boolean QueryTextvalue=false;  
    // End of exported variables
    private static final int i_measureCount = 2;
    /**
     * Static, so one separator is shared by every instance of this test; it is loaded once, under
     * the sync0 lock, by the first constructor that finds it empty.
     */
    private static String fieldSep = new String("");
    private static String sync0 = new String("x");
    private ArrayList RunningList = new ArrayList();
    /**
     * Maps an instance name such as "DB01" to a list of detail lines joined with fieldSep; it is
     * read by OraRacLngRunQrTest_DD and is reset only by freeTest, not at the start of
     * computeMeasures.
     */
    public Hashtable ddHash = new Hashtable();
    /**
     * Set only after the version string has been parsed, so detection is retried on the next call
     * if it fails.
     */
    private boolean foundVersion = false;
    private boolean isSql9 = false;
    private boolean isSql10 = false;
    /**
     * Becomes false when no usable servicename parameter is given; it is passed to the connection
     * manager together with serviceName.
     */
    private boolean service = true;
    private String serviceName="";
    /**
     * Instance names of the form "DB0" followed by inst_id, filled once from gv$instance; measures
     * are reported only for names in this list.
     */
    private ArrayList instanceList = new ArrayList();
    /**
     * Stays true until the instance query returns at least one row, so an empty result makes the
     * next call query again.
     */
    private boolean isFirstTime = true;

    /**
     * Drops the detail lines and running list by replacing them with fresh empty collections.
     */
    public void freeTest() {
            
              RunningList = new ArrayList();
              ddHash = new Hashtable();
    }    
            
    public OraRacLngRunQrTest(String[] args) {
        super(args);
        setMeasureCount(i_measureCount);
        user = getValueForParam("username");
        passwd = getValueForParam("password");
        oraSid = getValueForParam("orasid");
        serviceName = getValueForParam("servicename");
        // The threshold in whole seconds; elapsed_seconds is used as a fallback parameter name.
        seconds = getValueForParam("elapsed_time");
        DDQueryFullText=getValueForParam("displayQuery_FullText");
        if(DDQueryFullText!=null && (DDQueryFullText.equalsIgnoreCase("true") || DDQueryFullText.equalsIgnoreCase("yes") ))
        {
            QueryTextvalue=true;            
        } 
         if (seconds == null) {
                    seconds = getValueForParam("elapsed_seconds");
        }
                
        // A missing value or the words NULL or none count as empty, here and for the next three
        // parameters.
        if (user == null || user.equalsIgnoreCase("NULL") || user.equalsIgnoreCase("none")) 
        {
            user  = "";
        }
        if (passwd  == null || passwd.equalsIgnoreCase("NULL") || passwd.equalsIgnoreCase("none")) 
        {
            passwd  = "";
        }
       if (oraSid  == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) 
        {
            oraSid  = "";
        }
        // With no threshold given, only statements averaging more than 6 seconds per execution are
        // counted.
        if (seconds  == null || seconds.equalsIgnoreCase("NULL") || seconds.equalsIgnoreCase("none")) 
        {
            seconds  = "6";
        }
        if (serviceName  == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length() == 0) 
        {
            service = false;
        }
        isNewDynamicInfoTest = true;
        // Double-checked so that only the first constructor takes the lock and reads the separator
        // from EgTesterInfo.
        if (fieldSep.length() == 0) {
            synchronized (sync0) {
                if (fieldSep.length() == 0) {
                    EgTesterInfo ti = new EgTesterInfo("agent");
                    fieldSep = ti.getDDSeparator1();
                }
            }
        }
        needAgentlessDD = true;
    }

    /**
     * The argument h is not read. Any failure after the connection is opened is printed, and the
     * finally block then closes the result set, statement and connection.
     */
    public void computeMeasures(Hashtable h) {
        Connection conn = null;
        Statement selectStmt = null;
        ResultSet rsDB = null;
        double count = 0;
        double avg = 0;
        Hashtable countHash = new Hashtable();
        int intElapsed = 0;
        // Versions already classified as older than 9 get the value -5 for both measures on every
        // instance, and no query is run.
        if (foundVersion && !isSql9 && !isSql10) {
            for (int i = 0; i < instanceList.size(); i++) {
                String instanceName = (String) instanceList.get(i);
                ArrayList alTemp = new ArrayList();
                    alTemp.add(new Double(-5.0));
                    alTemp.add(new Double(-5.0));
                addNewMeasure(instanceName, alTemp);
            }
            return;
        }

        String sqlfullText = "";
        String elapsed = "";
        String cpuTime = "";
        String diskReads = "";
        String buffGets = "";
        String sid = "";
        String serial = "";
        String osuser = "";
        String machine = "";
        String program = "";
        String instanceId = "";
        String terminal="";
        String executions="";
         String username="";
         String avgElapsedTime = "";
        String targetServer = "";
        // Appending six zeros turns seconds into microseconds, e.g. "6" becomes "6000000",
        // matching the microsecond elapsed_time columns the query compares against.
        String seconds1 = seconds + "000000"; //MicroSec conversion
String avgElTime="";
        ArrayList alTemp;
	try {
            Properties dbProp = new Properties();
            dbProp.put("user", user);
            dbProp.put("password", passwd);
             dbProp.put("SetBigStringTryClob", "true");
             
            System.out.println("OraRacLngRunQrTest before getting connection targetHost:"+targetHost+" CurrentTime:"+new Date());
            // If no connection can be obtained, the method returns without reporting any measures
            // for this call.
            conn = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid,service, serviceName,dbProp, debug);
            if (conn == null) {
                System.out.println("OraRacLngRunQrTest connection is null targetHost:"+targetHost+" CurrentTime:"+new Date());
                return;
            }
            System.out.println("OraRacLngRunQrTest before getting connection targetHost:"+targetHost+" CurrentTime:"+new Date());
            if (isFirstTime) {
                                            try {
                                                selectStmt = conn.createStatement();
                                                System.out.println("OraRacLngRunQrTest statement is created targetHost:"+targetHost+" CurrentTime:"+new Date());
                                                System.out.println("OraRacLngRunQrTest before executing query targetHost:"+targetHost+" CurrentTime:"+new Date());
                                                rsDB = selectStmt.executeQuery("select 'DB0'||inst_id from gv$instance");
                                                System.out.println("OraRacLngRunQrTest after executing query targetHost:"+targetHost+" CurrentTime:"+new Date());
                                                while(rsDB.next()) {
                                                    // Set inside the loop so the flag only clears when
                                                    // at least one instance row came back.
                                                    isFirstTime = false;
                                                    String instanceName = rsDB.getString(1);
                                                    instanceList.add(instanceName);
                                                }
                                                rsDB.close();
                                                rsDB = null;
                                                selectStmt.close();
                                                selectStmt = null;
                                            } catch (Exception eQuery) {
                                                eQuery.printStackTrace();
                                                if (rsDB != null)
                                                {
                                                       try{
                                                    rsDB.close();}catch(Exception e){}
                                                }
                                                if (selectStmt != null)
                                                {
                                                    try{
                                                    selectStmt.close();}catch(Exception e){}
                                                }
                                                // A failed instance query ends the call without
                                                // measures; discovery is tried again next time
                                                // because isFirstTime is still true.
                                                return;
                                            }
                                        }
            
              
            if (!foundVersion) {
            try {
                    selectStmt = conn.createStatement();
                    rsDB = selectStmt.executeQuery("select version from v$instance");

                    if (rsDB != null && rsDB.next()) {
                        String versionFull = rsDB.getString("version");
                        // Keeps the text before the first dot, e.g. "10.2.0.4.0" gives "10" and
                        // "9.2.0.8.0" gives "9"; a version without a dot makes substring throw,
                        // which the catch below handles by returning.
                        String version = versionFull.substring(0, versionFull.indexOf("."));
                        if (version != null) 
                        {
                            double aversion = Double.parseDouble(version);
                            foundVersion = true;
                            // Leading 6, 7 or 8 leaves both flags false (the -5 path), 9 selects
                            // the older query, and any major number of 10 or more selects the
                            // sql_fulltext query.
                            if (version.startsWith("6") || version.startsWith("7") || version.startsWith("8")) 
                            {
                                isSql9 = false;
                            } 
                            else if (version.startsWith("9")) 
                            {
                                isSql9 = true;
                            } 
                            else if (aversion >= 10) 
                            {
                                isSql10 = true;
                            }
                        }
                    }
                    rsDB.close();
                    rsDB = null;
                    selectStmt.close();
                    selectStmt = null;
                } catch (Exception eQuery) {
                    System.out.println("OraRacLngRunQrTest - Failed to find version for " + reportingName);
                    eQuery.printStackTrace();
                    if (rsDB != null)
                    {
                          try{
                        rsDB.close();
                     }catch(Exception e){}
                    }
                    if (selectStmt != null)
                    {
                         try{
                        selectStmt.close();
                     }catch(Exception e){}
                    }
                    return;
                }
                // On the call that first detects a pre-9 version, the -5 values are reported here,
                // since the check at the top of the method only applies from the next call onward.
                if (foundVersion && !isSql9 && !isSql10) {
                    for (int i = 0; i < instanceList.size(); i++) {
                        String instanceName = (String) instanceList.get(i);
                        alTemp = new ArrayList();
                        alTemp.add(new Double(-5.0));
                        alTemp.add(new Double(-5.0));
                        addNewMeasure(instanceName, alTemp);
                    }
                    return;
                }
            }

            String query = "";
            // For version 10 and later the average is computed in an inner select on rows with
            // executions above zero, and sessions are matched on sql_id, hash value and address.
            if (isSql10) {
            if (QueryTextvalue==true){                
                query =
                    "SELECT 'DB0'||se.inst_id,se.sid,se.serial#,se.terminal,se.username,se.osuser,se.machine,se.program,sq.address,sq.hash_value,sq.elapsed_time,sq.executions,round(sq.avg_time_per_exec_micsec/(1000*1000),4) avg_time_per_exec_secs,"+
                    "sq.sql_fulltext sql_text "+
                    "FROM "+
                    "(select inst_id,sql_fulltext,sql_id,address,hash_value,elapsed_time/executions avg_time_per_exec_micsec,elapsed_time,EXECUTIONS from gv$sqlarea WHERE executions > 0) sq,"+
                    "(select inst_id,sid,serial#,sql_id,sql_hash_value,sql_address,nvl(username,NULL) as username,osuser,machine,program,terminal from gv$session where username IS NOT NULL) se "+
                    "where sq.inst_id=se.inst_id and sq.sql_id=se.sql_id and sq.hash_value=se.sql_hash_value and sq.address=se.sql_address and avg_time_per_exec_micsec > ? ORDER BY avg_time_per_exec_micsec desc";
            
            }
            else{
                query =
                "SELECT 'DB0'||se.inst_id,se.sid,se.serial#,se.terminal,se.username,se.osuser,se.machine,se.program,sq.address,sq.hash_value,sq.elapsed_time,sq.executions,round(sq.avg_time_per_exec_micsec/(1000*1000),4) avg_time_per_exec_secs,"+
                "sq.sql_fulltext sql_text "+
                "FROM "+
                "(select inst_id,sql_fulltext,sql_id,address,hash_value,elapsed_time/executions avg_time_per_exec_micsec,elapsed_time,EXECUTIONS from gv$sqlarea WHERE executions > 0) sq,"+
                "(select inst_id,sid,serial#,sql_id,sql_hash_value,sql_address,nvl(username,NULL) as username,osuser,machine,program,terminal from gv$session where username IS NOT NULL) se "+
                "where sq.inst_id=se.inst_id and sq.sql_id=se.sql_id and sq.hash_value=se.sql_hash_value and sq.address=se.sql_address and avg_time_per_exec_micsec >  ? ORDER BY avg_time_per_exec_micsec desc";
            } 
        }
        else {
                    // For version 9 the join has no sql_id. decode turns zero executions into
                    // null, so those rows get a null average and never pass the > filter.
                    query = "select 'DB0'||se.inst_id,se.sid,se.serial#,se.terminal,se.username,se.osuser,se.machine,se.program,sq.address,sq.hash_value,sq.elapsed_time,sq.executions,round((sq.elapsed_time/sq.executions)/(1000*1000),4) avg_time_per_exec_secs,"+
                    "sq.sql_text sql_text "+
                    "from  (select inst_id,sid,serial#, sql_hash_value,sql_address,nvl(username,NULL) as username,osuser,machine,program,terminal from gv$session where username IS NOT NULL ) se, "+ 
                    "(select inst_id,sql_text,address,hash_value,decode(executions,0,null,executions) executions,  elapsed_time from  gv$sqlarea where  executions is not null ) sq "+
                    "where se.inst_id=sq.inst_id and se.sql_address=sq.address and se.sql_hash_value=sq.hash_value and (sq.elapsed_time/sq.executions) > ? order by sq.elapsed_time/sq.executions desc " ;
        }
            System.out.println("OraRacLngRunQrTest before executing dd query targetHost:"+targetHost+" CurrentTime:"+new Date());
            // A scrollable result set is requested because the rows are first positioned on the
            // last row and then rewound with beforeFirst before being read.
            PreparedStatement ddStmt = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_SENSITIVE,
                                                  ResultSet.CONCUR_READ_ONLY);
            selectStmt = ddStmt;
            // The microsecond threshold is bound as text, e.g. "6000000", against the
            // per-execution average.
            ddStmt.setString(1, seconds1);
            rsDB = ddStmt.executeQuery();
            System.out.println("OraRacLngRunQrTest after executing dd query targetHost:"+targetHost+" CurrentTime:"+new Date());

                if (rsDB.last()) {
                    rsDB.getRow();
                }

                rsDB.beforeFirst();
                // Rows arrive slowest first, so the first row seen for an instance carries the
                // largest average for that instance.
                while (rsDB.next()) {
                    alTemp = new ArrayList();
                    instanceId = rsDB.getString(1);
                    sid = rsDB.getString("sid");
                    serial = rsDB.getString("serial#");
                    terminal= rsDB.getString("terminal");
                    // Null, blank or literal "null" values become "-" so every detail line keeps
                    // the same number of fields; the same applies to osuser, machine, program and
                    // elapsed.
                    if(terminal==null || terminal.trim().length()==0 || terminal.trim().equalsIgnoreCase("null"))
                    {
                        terminal="-";
                        
                    }
                    username=rsDB.getString("username");
                    osuser = rsDB.getString("osuser");
                    if ((osuser == null) || (osuser.trim().length() == 0) || (osuser.trim().equalsIgnoreCase("null"))) {
                        osuser = "-";
                    }
                    machine = rsDB.getString("machine");
                    if ((machine == null) || (machine.trim().length() == 0) || (machine.trim().equalsIgnoreCase("null"))) {
                        machine = "-";
                    }
                    program = rsDB.getString("program");
                    if ((program == null) || (program.trim().length() == 0) ||
                        (program.trim().equalsIgnoreCase("null"))) {
                        program = "-";
                    }
                    elapsed = rsDB.getString("elapsed_time");
                    if ((elapsed == null) || (elapsed.trim().length() == 0) ||
                        (elapsed.trim().equalsIgnoreCase("null"))) {
                        elapsed = "-";
                    }
                    executions=" ";
                    avgElapsedTime=rsDB.getString("avg_time_per_exec_secs");                      
                    executions=rsDB.getString("executions");                        
                    try {
                        if (elapsed != null && elapsed.trim().length() > 0) {
                            round(Double.parseDouble(elapsed) / 1000000, 4);
                        }
                    } catch (Exception e) {
                    }
                    
                    sqlfullText = rsDB.getString("sql_text");                    
                    if(sqlfullText!=null && sqlfullText.length()>0)
                    {
                        // join the lines of the statement into one line
                        StringBuffer toReplace = new StringBuffer();
                        // Lines are trimmed and concatenated with nothing between them, e.g.
                        // "select a\n  from t" becomes "select afrom t", so a detail line never
                        // contains a newline.
                        StringTokenizer st = new StringTokenizer(sqlfullText, "\n");
                        while(st.hasMoreTokens()) {
                            toReplace.append(st.nextToken().trim());
                        }
                        sqlfullText = toReplace.toString();
                }
                    
                    
                    if (sqlfullText == null || sqlfullText.trim().equalsIgnoreCase("null") || sqlfullText.trim().length() == 0) {
                        sqlfullText = "-";
                    }

                    // Instances are looked up in ddHash, but the count comes from countHash, which
                    // is rebuilt on every call.
                    alTemp = (ArrayList) ddHash.get(instanceId);
                    if (alTemp == null) {
                        // first query found for this instance

                        ArrayList alCount = new ArrayList();
                        ArrayList alQueryInfo = new ArrayList();
                        
                        // The entry holds the count, starting at 1, and the average of this first
                        // and slowest row, which stays the reported average for the instance.
                        count = 1;
                        alCount.add(new Double(count));
                        // second measure: average elapsed seconds per execution
                        alCount.add(new Double(avgElapsedTime));
                        countHash.put(instanceId, alCount);
                        
                        // Field order is serial, sid, terminal, username, osuser, machine,
                        // program, average seconds, executions, SQL text; the DD upload relies on
                        // this order.
                        alQueryInfo.add(serial + fieldSep + sid + fieldSep + terminal + fieldSep + username + fieldSep + osuser + fieldSep + machine + fieldSep + program + fieldSep + avgElapsedTime + fieldSep + executions + fieldSep + sqlfullText);
                        ddHash.put(instanceId, alQueryInfo);
                    } else {
                        // Every further matching row raises the count, even after the detail list
                        // is full.
                        ArrayList tempCount = (ArrayList) countHash.get(instanceId);
                        count = ((Double) tempCount.get(0)).doubleValue();
                        count = count + 1;
                        tempCount.set(0, new Double(count));
                        //updating the count and storing again
                        countHash.put(instanceId, tempCount);
                        // at most five query lines are kept per instance
                        if(count<6)
                        {
                                StringBuffer ddline = new StringBuffer();
                                ddline.append(serial).append(fieldSep);
                                ddline.append(sid).append(fieldSep);
                                ddline.append(terminal).append(fieldSep);
                                ddline.append(username).append(fieldSep);
                                ddline.append(osuser).append(fieldSep);
                                ddline.append(machine).append(fieldSep);
                                ddline.append(program).append(fieldSep);
                                ddline.append(avgElapsedTime).append(fieldSep);
                                ddline.append(executions).append(fieldSep);
                                ddline.append(sqlfullText);
                                alTemp.add(ddline.toString());
                                ddHash.put(instanceId, alTemp);
                        }
                    }

                }
                rsDB.close();
                selectStmt.close();
                conn.close();
                countHash.keys();
                // Instances with no matching row report 0 and 0; the others report their [count,
                // average] pair from countHash.
                for (int i = 0; i < instanceList.size(); i++) {
                    String instanceName = (String) instanceList.get(i);
                    alTemp = (ArrayList) countHash.get(instanceName);
                    if(alTemp==null)
                    {
                        alTemp = new ArrayList();
                        alTemp.add(new Double(0));
                        alTemp.add(new Double(0));
                        addNewMeasure(instanceName, alTemp);
                    }
                    else{
                        addNewMeasure(instanceName, alTemp);
                    }
                    
                }
        } catch (Exception e) {
            System.out.println("Exception occurred in OraRacLngRunQrTest.computeMeasures():" + e.toString());
            e.printStackTrace();
        } finally {
            try {
                if (rsDB != null) {
                    rsDB.close();
                }
                if (selectStmt != null) {
                    selectStmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {}
        }
    } 

    /**
     * Runs the test once from the command line with an empty measure table.
     */
    public static void main(String[] args) 
    {
        OraRacLngRunQrTest m = new OraRacLngRunQrTest(args);
        m.computeMeasures(new Hashtable());
    }

}
