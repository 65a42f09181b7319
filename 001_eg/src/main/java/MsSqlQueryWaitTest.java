/*
 * Samples SQL Server requests that are suspended in a wait state, counts them and reports their
 * wait times grouped by wait type. The constructor reads and normalizes the connection settings,
 * parses the exclude list, opens the connection options once and loads the shared field separator.
 * Each computeMeasures pass checks the server version once, runs one query, and skips excluded
 * wait types. It builds one detail line per request into ddhash and adds a count, average and
 * maximum wait per wait type. MsSqlQueryWaitTest_DD later reads ddhash by wait type, and freeTest
 * replaces it.
 */
import com.eg.IPV6Helper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 *
 * for Sql Queries under wait state.
 *
 *  variations<br>
 *      a)user (need to set up)
 *      b)password (need to set up)
 *      c)instance (not required)
 *      d)domain (required in case of NTLM authentication)
 *      e)ssl (required if ssl connectivity needed)
 *      f)exclude_info (iformation on wait_type of sessions you do not wish to be monitored)
 */

public class MsSqlQueryWaitTest extends GenericTest
{

    // Number of measures required for this test
    private static final int i_measureCount = 3;

    /**
     * Maps each wait type, spelled as the server returned it, to an ArrayList of detail lines.
     * Passes add to it and never clear it, so lines build up until freeTest swaps in a new table.
     */
    public Hashtable       ddhash               = new Hashtable();
    public Hashtable       top10dd              = new Hashtable();
    private String         user                 = new String("");
    private String         passwd               = new String("");
    private String         instance             = new String("");
    private String         domain               = new String("");
    /**
     * Replaced in the constructor by the "ssl" parameter, with "y" or "yes" turned into "true".
     */
    private String         ssl                  = "false";
    private Connection     conn                 = null;
    private boolean        isvalidTest          = false;
    private boolean        validCheckDone       = false;
    /**
     * Upper-cased wait types whose rows are skipped. Stays null when exclude_info is absent, empty
     * or "none", and then nothing is skipped.
     */
    ArrayList                excludeInfo;
    /**
     * Static, so all instances share one separator; it is loaded only while it is still empty.
     */
    private static String fieldSep              = new String("");
    /**
     * Lock object used only to guard the one-time load of fieldSep.
     */
    private static String sync0                 = new String("x");
    private double         version              = 0.0;
    private boolean        isNTLMv2             = false;
    public String          useoption            = "";
    private boolean        firstTime            = true;

    private Properties infoProperties;

    String s_query  = "";

    private boolean        isMessageLogged    = false;

    /**
     * Reads parameters in a set order: credentials and flags first, then the exclude list, the
     * query and the connection. The connection step needs the normalized user, password, instance
     * and domain.
     */
    public MsSqlQueryWaitTest(String[] config)
    {

        super(config);
        setMeasureCount(i_measureCount);

        isNewDynamicInfoTest = true;
        user = getValueForParam("user");
        passwd = getValueForParam("password");
        instance = getValueForParam("instance");
        domain = getValueForParam("domain");
        ssl = getValueForParam("ssl");

        String ntlmv2_str = getValueForParam("isntlmv2");

        // Only "true", "yes" or "y" (any case, trimmed) turn NTLMv2 on; anything else, or a
        // missing value, leaves it off.
        if ( (ntlmv2_str != null) &&   (ntlmv2_str.trim().equalsIgnoreCase("true") || ntlmv2_str.trim().equalsIgnoreCase("yes") || ntlmv2_str.trim().equalsIgnoreCase("y") ) ) {
            isNTLMv2 = true;
        } else {
            isNTLMv2 = false;
        }

        // Other values, including "true" and null, pass through unchanged.
        if ( (ssl != null) && (ssl.trim().equalsIgnoreCase("y") || ssl.trim().equalsIgnoreCase("yes")) ) {
            ssl = "true";
        }

        String exclude_info_str = getValueForParam("exclude_info");

        // Example: "lck_m_s, PageIOLatch_SH" becomes [LCK_M_S, PAGEIOLATCH_SH], since each token
        // is trimmed and upper-cased.
        if ( (exclude_info_str != null) && (exclude_info_str.length() > 0 ) && ( ! exclude_info_str.equalsIgnoreCase("none") ) ) {

            try {
                StringTokenizer st = new StringTokenizer(exclude_info_str ,",");
                excludeInfo = new ArrayList();

                while( st.countTokens() > 0 ){
                    String xv = st.nextToken().trim();
                    xv = xv.toUpperCase();
                    excludeInfo.add(xv);
                }

            } catch (Exception e) {
                logToErrorFile("Error :", " MsSqlQueryWaitTest StringTokenizer " , e.toString() );
                e.printStackTrace();
            }
        }

        // The literal values "NULL" and "none", in any case, are treated like a missing value.
        if ( (user == null) || user.equalsIgnoreCase("NULL") || user.equalsIgnoreCase("none")) {
            user = "";
        }

        if ( (passwd == null) || passwd.equalsIgnoreCase("NULL") || passwd.equalsIgnoreCase("none") ) {
            passwd = "";
        }

        if ( (instance == null) || instance.equalsIgnoreCase("NULL") || instance.equalsIgnoreCase("none") ) {
            instance = "";
        }

        if ( (domain == null) || domain.equalsIgnoreCase("NULL") || domain.equalsIgnoreCase("none")) {
            domain = "";
        }

        // computeMeasures reads these columns by position 1 to 8, so their order here must stay in
        // step with the getString indexes. Rows come longest wait first.
        s_query = "SELECT a.session_id as session_id," +
                "b.login_name," +
                "b.host_name," +
                "b.program_name ," +
                "a.wait_type ," +
                "a.wait_time as wait_time_mls ," +
                "a.transaction_id, " +
                "st.text as Query_text " +
                "FROM sys.dm_exec_requests a " +
                "CROSS APPLY sys.dm_exec_sql_text(a.sql_handle) st, sys.dm_exec_sessions b " +
                "WHERE a.status = 'suspended' and a.session_id = b.session_id ORDER BY WAIT_TIME DESC";

        targetHost = IPV6Helper.getValidIPAddress(targetHost);

        // The returned option string is kept and passed to checkVersion and getConnection on every
        // pass.
        useoption = ConnectionManager.establishConnection(entity,targetHost,user,passwd,instance,"master",portNo,ssl,isNTLMv2,domain,debug);

        infoProperties = ConnectionManager.getProperties(user,passwd,domain,isNTLMv2);

        // Double-checked so only the first instance loads the separator under the lock, and later
        // instances skip the lock.
        if(fieldSep.length()==0) {
            synchronized(sync0) {
                if(fieldSep.length()==0)
                    fieldSep = (new EgTesterInfo("agent")).getDDSeparator1();
            }
        }

        needAgentlessDD = true;
    }


    /**
     * One sampling pass. It fills ddhash with detail lines and registers one set of three measures
     * per wait type through addNewMeasure.
     */
    public void computeMeasures(Hashtable params)
    {
        Statement stmt = null;
        ResultSet rs = null;

        // The version check runs only on the first pass, and its result is reused afterwards.
        if(!validCheckDone) {
            isvalidTest = ConnectionManager.checkVersion(entity,targetHost,useoption,infoProperties,debug);

            validCheckDone = true;
        }

        // On an unsupported server, each pass returns early with no measures, and the message is
        // logged only once per instance.
        if(!isvalidTest) {
            if( ! isMessageLogged) {
                isMessageLogged = true;
                logToErrorFile("Info :"," MsSqlQueryWaitTest support from MsSql server 2005 onwards " ,targetHost);
            }
            isNewDynamicInfoTest =true;
            return;
        }

        String Session_id = "";
        String login_name = "";
        String host_name = "";
        String wait_type = "";
        String wait_type_upper = "";
        String wait_time = "0";
        String wait_time_sec = "";
        String program_name = "";
        String transaction_id = "";
        String query_text = "";

        double sum_wt_sec = 0;
        double sec_wt_sec = 0;
        double max_wt_sec = 0;
        double wait_time_mls = 0;
        double wt_in_sec =0;
        double total_wt_in_sec = 0;

        // A new connection is taken on every pass and closed in the finally block, or on the early
        // return below.
        conn = ConnectionManager.getConnection(entity,targetHost,useoption,infoProperties,debug);

        if(conn == null) {
                logToErrorFile("ERROR:" ,
                               entity, " connection is null for targetHost :"
                              +targetHost +" reportingName :"
                              + reportingName + " Port :"+portNo+" Instance : "+instance);
            return;
        }

        // If no statement can be created, the connection is closed here because the finally block
        // below is not reached.
        try {
            stmt = conn.createStatement();
        } catch(Exception e) {
            logToErrorFile("ERROR:" ,entity + " Failed to Create Statement " +
                          "targetHost :" + targetHost
                          +" reportingName :"+reportingName
                          +" Port :"+portNo +" Instance : "+instance, e.toString());
            closeStmt(stmt);
            closeConn(conn);
            e.printStackTrace();
            return;
        }


        try {
            rs = stmt.executeQuery(s_query);

            if(debug) {
                System.out.println("[MsSqlQueryWaitTest]query=====>"+s_query);
            }

            // Per-pass list of wait seconds for each wait type, used only for the measures. Unlike
            // ddhash, it starts empty on every pass.
            Hashtable hash = new Hashtable();

            while(rs.next()) {

                if (debug) {
                    System.out.println("[MsSqlQueryWaitTest]inside result set");
                }

                Session_id = rs.getString(1);
                login_name = rs.getString(2);
                host_name = rs.getString(3);
                program_name = rs.getString(4);
                wait_type = rs.getString(5);
                // A null wait_type throws here. The outer catch then ends the pass, so no measures
                // are added for any wait type.
                wait_type_upper = wait_type.toUpperCase();

                // Matching is case-insensitive because both sides are upper-cased.
                if( (excludeInfo != null) && (excludeInfo.size() > 0 ) && (excludeInfo.contains(wait_type_upper))) {
                    continue;
                }

                wait_time = rs.getString(6);

                // A null, blank or "null" wait time counts as 0 ms. A non-numeric value makes
                // parseDouble throw and ends the pass.
                if( wait_time == null || wait_time.trim().equals("") || wait_time.equalsIgnoreCase("null")){
                    wait_time = "0";
                }

                wait_time_mls = Double.parseDouble(wait_time);
                // Example: 2500 ms becomes 2.5 seconds.
                wt_in_sec = ( wait_time_mls/1000);

                transaction_id = rs.getString(7);
                query_text = rs.getString(8);
                if (query_text == null) {
                    query_text = "-";
                }

                StringBuffer sb = new StringBuffer();
                // Line breaks in the query text are collapsed to single spaces, so each detail
                // record stays on one line. A null query_text is shown as "-".
                StringTokenizer st = new StringTokenizer(query_text,"\n");

                while(st.hasMoreTokens()) {
                    String tmp = st.nextToken().trim();
                    sb.append(tmp);

                    if(st.hasMoreTokens()) {
                        sb.append(" ");
                    }
                }

                query_text = sb.toString();

                // Session_id and query_text are not passed through getValidValue; only these five
                // fields are.
                login_name = EgTest.getValidValue(login_name,64);
                host_name = EgTest.getValidValue(host_name,64);
                program_name = EgTest.getValidValue(program_name,64);
                wait_time_sec = EgTest.getValidValue(wt_in_sec+"",64);
                transaction_id = EgTest.getValidValue(transaction_id,64);

                // Fields follow the query's column order. wait_type is left out because it becomes
                // the ddhash key.
                String dline = (Session_id +
                               fieldSep +
                               login_name+
                               fieldSep +
                               host_name +
                               fieldSep +
                               program_name +
                               fieldSep +
                               wait_time_sec +
                               fieldSep +
                               transaction_id +
                               fieldSep +
                               query_text);

                if(debug) {
                    System.out.println("[MsSqlQueryWaitTest]Session_id======>"+Session_id);
                    System.out.println("[MsSqlQueryWaitTest]Login_name======>"+login_name);
                    System.out.println("[MsSqlQueryWaitTest]Host_name======>"+host_name);
                    System.out.println("[MsSqlQueryWaitTest]Program_name======>"+program_name);
                    System.out.println("[MsSqlQueryWaitTest]Wait_type======>"+wait_type);
                    System.out.println("[MsSqlQueryWaitTest]Wait_time======>"+wait_time);
                    System.out.println("[MsSqlQueryWaitTest]Transaction_id======>"+transaction_id);
                    System.out.println("[MsSqlQueryWaitTest]query_text======>"+query_text);
                }

                // Lines are added in query order, so each wait type's list keeps the longest waits
                // first.
                if(! (ddhash.containsKey(wait_type))) {
                    ArrayList al = new ArrayList();
                    al.add(dline);

                    ddhash.put(wait_type,al);

                } else {
                    ArrayList al = (ArrayList)ddhash.get(wait_type);
                    al.add(dline);

                    ddhash.put(wait_type,al);
                }

                if(!(hash.containsKey(wait_type))) {

                    ArrayList measures = new ArrayList();
                    measures.add(new Double(wt_in_sec));
                    hash.put(wait_type, measures);

                }else {

                    ArrayList measures = (ArrayList)hash.get(wait_type);
                    measures.add(new Double(wt_in_sec));
                    hash.put(wait_type,measures);

                }

                if(debug) {
                    System.out.println("[MsSqlQueryWaitTest]hash======>"+hash);
                    System.out.println("[MsSqlQueryWaitTest]ddhash======>"+ddhash);
                }

            }

            // For each wait type, computes the count, the average and the maximum of its wait
            // seconds.
            if (hash != null) {

                Enumeration enu = hash.keys();

                while (enu.hasMoreElements()) {

                    String key = (String) enu.nextElement();

                    ArrayList measures = (ArrayList)hash.get(key);

                    int size = measures.size();
                    int count = 0;
                    double sum = 0;
                    double max = 0;
                    double avg = 0;

                    double min_wt_sec = 0;


                    // Example: waits of 2.5 and 1.0 s give sum 3.5, max 2.5 and average 1.75. size
                    // is never 0, since a key is only created together with its first value.
                    for(int i = 0; i < size; i++)
                    {
                        double value = ((Double)measures.get(i)).doubleValue();

                        sum = sum + value;

                        if(max < value)
                            max = value;
                    }

                    avg = sum/size;

                    ArrayList finalMeasures = new ArrayList();

                    // Three values in the order count, average and maximum, matching
                    // i_measureCount.
                    finalMeasures.add(new Double(size));
                    finalMeasures.add(new Double(avg));
                    finalMeasures.add(new Double(max));

                    if(debug) {
                        System.out.println("[MsSqlQueryWaitTest]info===>"+key+" measure===>"+finalMeasures);
                    }

                    // The wait type becomes the info for these measures. MsSqlQueryWaitTest_DD
                    // uses the same string to look up ddhash.
                    addNewMeasure(key,  finalMeasures);

                }
            }
        }catch(Exception ee) {
            // Any failure inside the row loop stops the pass here. Detail lines added earlier stay
            // in ddhash, but no measures are registered.
            logToErrorFile("Error :" ,entity +" computeMeasures " + "targetHost :"
                          +targetHost + " reportingName :"
                          +reportingName + " Port :"+portNo
                          + " Instance : "+instance,ee.toString());

            ee.printStackTrace();
        } finally {
            // Runs on success and on failure, closing the result set, statement and connection for
            // this pass.
            if(rs != null)  closeRs(rs);
            if(stmt != null)  closeStmt(stmt);
            if(conn != null)  closeConn(conn);
        }
    }



    /**
     * Drops every detail line collected so far by replacing ddhash with a new, empty table.
     */
    public void freeTest(){
        ddhash = new Hashtable();
    }



    /**
     * Close failures are silently ignored.
     */
    private void closeRs(ResultSet rs){

        if (rs != null){
            try{
                rs.close();
                rs=null;
            }catch (Exception e){
            }
        }
    }

    /**
     * Close failures, including Errors, are printed and not rethrown.
     */
    private void closeStmt(Statement stmt){

        if (stmt != null){
            try{
                stmt.close();
                stmt= null;
            }catch (Exception e){
                e.printStackTrace();
            }catch (Throwable er){
                er.printStackTrace();
            }
        }
    }


    private void closeConn(Connection conn){

        if (conn != null){
            try{
                conn.close();
                conn= null;
            }catch (Exception e){
                e.printStackTrace();
            }catch (Throwable er){
                er.printStackTrace();
            }
        }
    }

    /**
     * Builds the test from command-line arguments and runs one pass with an empty parameter table.
     */
    public static void main (String[] args) {
        MsSqlQueryWaitTest mobj = new MsSqlQueryWaitTest(args);
        Hashtable hash = new Hashtable();
        mobj.computeMeasures(hash);
    }
}
