/*
 * Collects long-running cursor statistics from a Microsoft SQL Server instance, one measure set
 * per client program. The constructor normalizes the connection parameters, builds the program
 * exclusion list and obtains from ConnectionManager a connection option string and properties that
 * later calls reuse. Each computeMeasures run checks the server once, opens a connection, runs the
 * cursor query, groups rows by program name, and reports cursor count, average and maximum elapsed
 * seconds per program. Alongside, it appends one separator-joined detail row per cursor to the
 * public ddhash table, which MsSqlAppLCursorTest_DD reads by program name when uploading detailed
 * diagnosis.
 */
import com.eg.IPV6Helper;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/** Executes a query on Microsoft SQL Server data and stores
 * the query result measures
 *
 *
 */
public class MsSqlAppLCursorTest extends GenericTest
{
    /**
     * Three measures per program, in this order: cursor count, average elapsed seconds, maximum
     * elapsed seconds.
     */
    private static final int i_measureCount = 3;
    /**
     * Maps the program name, in the case the server returned it, to a list of detail rows; only
     * freeTest replaces it, so rows from successive computeMeasures calls accumulate until then.
     */
    public Hashtable ddhash = new Hashtable();
    private String user = new String("");
    private String passwd = new String("");
    private String instance = new String("");
    private String domain = new String("");
    private String ssl = "false";
    private java.sql.Connection conn = null;
    private boolean isvalidTest = false;
    private boolean validCheckDone = false;

    /**
     * Shared by all instances and filled once, under sync0, from the agent's first
     * detailed-diagnosis separator; it joins the fields of each detail row.
     */
    private static String fieldSep = new String("");
    private static String sync0 = new String("x");
    private double version = 0.0;

    /**
     * Upper-cased, trimmed program names to skip; stays null when exclude_info is empty or "none",
     * which turns filtering off.
     */
    ArrayList excludeInfo;

    /**
     * Scratch fields for the per-program aggregation in computeMeasures; they are reset before
     * each program, so no value carries over from one program to the next.
     */
    int length = 0;
    double total = 0.0;
    double avgvalue = 0.0;
    double maximum = 0.0;
    double temp = 0.0;

    String s_query = "";

    private boolean isNTLMv2 = false;
    public String useoption = "";
    private boolean firstTime = true;

    /**
     * Built once in the constructor and passed with useoption to every checkVersion and
     * getConnection call.
     */
    private Properties infoProperties;
    /**
     * Limits the unsupported-server message to the first failing run.
     */
    private boolean isMessageLogged=false;

    public MsSqlAppLCursorTest(String[] targs)
    {
        super(targs);
        setMeasureCount(i_measureCount);

        isDynamicInfoTest = true;

        user = getValueForParam("user");
        passwd = getValueForParam("password");
        instance = getValueForParam("instance");
        domain = getValueForParam("domain");
        ssl = getValueForParam("ssl");

        String exclude_info = getValueForParam("exclude_info");
        // Build the list of excluded program names, trimmed and upper-cased
        if (exclude_info != null && exclude_info.length() > 0 &&
            ! exclude_info.equalsIgnoreCase("none"))
        {
            // Any exception here is logged and leaves excludeInfo holding the names added so far,
            // or null if it failed before the list was created.
            try
            {
                StringTokenizer tok = new StringTokenizer(exclude_info, ",");
                excludeInfo = new ArrayList();
                while (tok.countTokens() > 0)
                {
                    String ti = tok.nextToken().trim().toUpperCase();
                    excludeInfo.add(ti);
                }
            }
            catch (Exception ex)
            {
                logToErrorFile("Error :", " MsSqlAppLcursorTest StringTokenizer error ", ex.toString());
                ex.printStackTrace();
            }
        }

        // The values "NULL" and "none", in any case, are treated like a missing parameter and
        // become an empty string; the same holds for password, instance and domain below.
        if (user == null || user.equalsIgnoreCase("NULL") || user.equalsIgnoreCase("none"))
        {
            user = "";
        }

        if (passwd == null || passwd.equalsIgnoreCase("NULL") || passwd.equalsIgnoreCase("none"))
        {
            passwd = "";
        }

        if (instance == null || instance.equalsIgnoreCase("NULL") || instance.equalsIgnoreCase("none") )
        {
            instance = "";
        }

        if (domain == null || domain.equalsIgnoreCase("NULL") || domain.equalsIgnoreCase("none"))
        {
            domain = "";
        }

        // Lists cursors older than 0 ms joined with their sessions; this column order fixes the
        // rs.getString indexes 1 to 10 used in computeMeasures.
        s_query= "SELECT creation_time as cursor_creation_time,datediff(ms, c.creation_time,getdate()) as cursor_elapsed_time_ms, name as cursor_name, c.session_id, s.login_name,s.program_name, c.is_open,c.worker_time,c.reads as num_disk_reads, c.writes as num_disk_writes FROM sys.dm_exec_cursors(0) AS c JOIN sys.dm_exec_sessions AS s ON c.session_id = s.session_id WHERE DATEDIFF(ms, c.creation_time, GETDATE()) > 0 order by cursor_elapsed_time_ms";

        // Double-checked initialization: the outer test avoids locking once the separator is set,
        // and the inner test stops a thread that waited on sync0 from creating a second
        // EgTesterInfo.
        if (fieldSep.length() == 0)
        {
            synchronized(sync0)
            {
                if (fieldSep.length() == 0)
                {
                    EgTesterInfo egti = new EgTesterInfo("agent");
                    fieldSep = egti.getDDSeparator1();
                }
            }
        }

        // Any of "true", "yes" or "y", trimmed and in any case, enables NTLMv2; anything else,
        // including a missing parameter, disables it.
        String tmp1 = getValueForParam("isntlmv2");
        if ( tmp1 != null && (tmp1.trim().equalsIgnoreCase("true") ||
                              tmp1.trim().equalsIgnoreCase("yes") ||
                              tmp1.trim().equalsIgnoreCase("y")) )
        {
            this.isNTLMv2 = true;
        } else {
            this.isNTLMv2 = false;
        }

        // Maps "y" or "yes" to "true"; other values, such as "false" or null, are passed on
        // unchanged.
        if (ssl != null && (ssl.trim().equalsIgnoreCase("y") ||
                            ssl.trim().equalsIgnoreCase("yes")))
        {
            ssl = "true";
        }
        targetHost  = IPV6Helper.getValidIPAddress(targetHost);

        // The returned option string, together with infoProperties, is what the later version
        // check and connection calls use; the database named here is master.
        useoption = ConnectionManager.establishConnection(entity, targetHost, user, passwd, instance, "master", portNo, ssl,  this.isNTLMv2, domain, debug);

        infoProperties = ConnectionManager.getProperties(user, passwd, domain,this.isNTLMv2);

        needAgentlessDD = true;
    } //constructor


    public void computeMeasures( Hashtable params )
    {
        // The server check runs only on the first call; its result is kept for the life of the
        // instance.
        if (!validCheckDone)
        {
            isvalidTest = ConnectionManager.checkVersion(entity, targetHost, useoption, infoProperties, debug);
            validCheckDone = true;
        }

        if (!isvalidTest)
        {
            if(!isMessageLogged)
            {
              isMessageLogged = true;
              logToErrorFile("Info :", " MsSqlAppLCursorTest support from MsSql server 2005 onwards ", targetHost);
            }
            // Sets isNewDynamicInfoTest and returns, so this run adds no measures.
            isNewDynamicInfoTest = true;
            return;
        }

        java.sql.Statement st = null;
        java.sql.ResultSet rs = null;

        // A fresh connection is taken on every run and closed either after a statement failure or
        // in the finally block.
        conn = ConnectionManager.getConnection(entity, targetHost, useoption, infoProperties, debug);
        if (conn == null)
        {
            logToErrorFile("ERROR:", entity, " connection is null for targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " Instance : " + instance);
            return;
        }

        try
        {
            st = conn.createStatement();
        } catch (Exception exe) {
            logToErrorFile("ERROR:", entity + " Failed to Create Statement targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " Instance : " + instance, exe.toString());
            closeStmt(st);
            closeConn(conn);
            exe.printStackTrace();
            return;
        }

        try
        {

            Hashtable hash = new Hashtable();

            rs = st.executeQuery(s_query);

            if (debug)
            {
                System.out.println("[MsSqlAppLcursorTest]query===>" + s_query);
            }
            while(rs.next())
            {
                if (debug)
                {
                    System.out.println("[MsSqlAppLcursorTest]inside resultset");
                }
                String cursor_creation_time = rs.getString(1);

                String cursor_elapsed_time = rs.getString(2);
                // A null, blank or "null" elapsed time counts as 0 ms.
                if (cursor_elapsed_time == null || cursor_elapsed_time.trim().equals("") || cursor_elapsed_time.equalsIgnoreCase("null"))
                {
                    cursor_elapsed_time = "0";
                }

                // Converts milliseconds to seconds, e.g. 2500 ms becomes 2.5; a value that does
                // not parse throws, which ends the loop and skips every addNewMeasure call of this
                // run.
                double lisoTime = Double.parseDouble(cursor_elapsed_time);
                lisoTime = lisoTime / 1000;

                String cursor_name = rs.getString(3);
                String session_id = rs.getString(4);
                String login_name = rs.getString(5);

                String program_name = rs.getString(6);

                // Cursors without a program name are dropped from both the measures and the detail
                // rows.
                if (program_name == null || program_name.trim().length() == 0)
                {
                    continue;
                }
                // The exclusion check uses the upper-cased name, so "sqlcmd" in exclude_info also
                // removes "SQLCMD" and "SqlCmd".
                String key = program_name.toUpperCase();
                if (excludeInfo != null && excludeInfo.size() > 0 &&
                    excludeInfo.contains(key))
                {
                    continue;
                }

                String is_open = rs.getString(7);
                // is_open arrives as text; only "1" is reported as True, anything else, including
                // null, as False.
                if(is_open != null && is_open.equals("1"))
                {
                    is_open = "True";
                }
                else
                {
                    is_open = "False";
                }

                String worker_time = rs.getString(8);
                String disk_read = rs.getString(9);
                String disk_writes = rs.getString(10);

                String lisoKey_val = EgTest.getValidValue(login_name, 64);
                String cur_name = EgTest.getValidValue(cursor_name, 64);
                String cur_creation_time = EgTest.getValidValue(cursor_creation_time, 64);
                String cur_elapsed_time = EgTest.getValidValue(""+lisoTime, 64);

                // Detail row field order: session id, login, cursor name, creation time, elapsed
                // seconds, open flag, worker time, reads, writes; the detailed-diagnosis class
                // uploads these rows as they are.
                String val  = session_id+fieldSep+lisoKey_val+fieldSep+cur_name+fieldSep+cur_creation_time+fieldSep+cur_elapsed_time+fieldSep+is_open+fieldSep+worker_time+fieldSep+disk_read+fieldSep+disk_writes;

                if (debug)
                {
                    System.out.println("[MsSqlAppLcursorTest]Session_id====>"+session_id);
                    System.out.println("[MsSqlAppLcursorTest]cursor_name====>"+cur_name);
                    System.out.println("[MsSqlAppLcursorTest]Cursor_creation_time====>"+cur_creation_time);
                    System.out.println("[MsSqlAppLcursorTest]Cursor_Elapsed_Time====>"+lisoTime);
                    System.out.println("[MsSqlAppLcursorTest]Isopen====>"+is_open);
                    System.out.println("[MsSqlAppLcursorTest]worker_time====>"+worker_time);
                    System.out.println("[MsSqlAppLcursorTest]Disk_read====>"+disk_read);
                    System.out.println("[MsSqlAppLcursorTest]Disk_write====>"+disk_writes);
                }

                // Both tables are keyed by the original-case program name, so names differing only
                // in case form separate entries.
                if (! ddhash.containsKey(program_name))
                {
                    ArrayList al = new ArrayList();
                    al.add(val);
                    ddhash.put(program_name, al);
                } else {
                    ArrayList al = (ArrayList)ddhash.get(program_name);
                    al.add(val);
                    ddhash.put(program_name, al);
                }

                // hash holds only this run's elapsed seconds per program, used for the aggregates
                // below.
                if (! hash.containsKey(program_name))
                {
                    ArrayList al = new ArrayList();
                    al.add(new Double(lisoTime));
                    hash.put(program_name, al);
                } else {
                    ArrayList al = (ArrayList)hash.get(program_name);
                    al.add(new Double(lisoTime));
                    hash.put(program_name, al);
                }

                if (debug)
                {
                    System.out.println("[MsSqlAppLcursorTest]hash====>"+hash);
                    System.out.println("[MsSqlAppLcursorTest]ddhash===>"+ddhash);
                }

            }

            if (hash != null)
            {
                for ( Enumeration e = hash.keys(); e.hasMoreElements(); )
                {
                    String  qry = (String)e.nextElement();
                    ArrayList al = (ArrayList)hash.get(qry);

                    // reset the values
                    this.length = 0;
                    this.total = 0;
                    this.maximum = 0;
                    this.temp = 0;
                    this.avgvalue = 0;

                    // length is at least 1, since a key is only created together with its first
                    // value, so the average below never divides by zero.
                    this.length = al.size();

                    for(int j=0; j<this.length ; j++)
                    {
                        this.temp = ((Double)al.get(j)).doubleValue();
                        this.total = this.total + this.temp;
                        // maximum starts at 0, and elapsed values are positive because the query
                        // keeps only elapsed times above 0; for 2.0, 4.0 and 3.0 the result is
                        // count 3, average 3.0, maximum 4.0.
                        if(this.maximum < this.temp)
                        {
                            this.maximum = this.temp;
                        }
                    }
                    this.avgvalue = this.total/this.length;
                    ArrayList al1 = new ArrayList();
                    al1.add(new Double(this.length));
                    al1.add(new Double(this.avgvalue));
                    al1.add(new Double(this.maximum));

                    if (debug)
                    {
                        System.out.println("[MsSqlAppLcursorTest]info===>" + qry + " measure===>" + al1);
                    }

                    // The program name serves as the descriptor for this measure set.
                    addNewMeasure(qry, al1);
                }
            }



        } catch (Exception e) {
            // Measures already added for earlier programs in the loop stay in place when a later
            // step fails.
            logToErrorFile("Error :", entity + " computeMeasures targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " Instance : " + instance, e.toString());
            e.printStackTrace();
        } finally {
            // Result set, statement and connection are closed in that order whatever happened
            // above.
            if (rs != null)
            {
                closeRs(rs);
            }

            if (st != null)
            {
                closeStmt(st);
            }


            if (conn != null)
            {
                closeConn(conn);
            }
        }
    } // computeMeasures

    /**
     * Replaces the detail table, dropping all rows collected so far.
     */
    public void freeTest()
    {
        ddhash = new Hashtable();
    } // freeTest


    /**
     * Close failures are ignored here, while closeStmt and closeConn print theirs.
     */
    private void closeRs(java.sql.ResultSet rs)
    {

        if (rs != null)
        {
          try {
              rs.close();
              rs = null;
          } catch (Exception e) {
          };
        }
    } // end closeRs

    private void closeStmt(java.sql.Statement st)
    {
        if (st != null)
        {
          try {
              st.close();
              st = null;
          } catch (java.sql.SQLException e){
            e.printStackTrace();
          } catch (Throwable th){
            th.printStackTrace();
          }
        }
    } // end closeStmt

    private void closeConn(java.sql.Connection conn)
    {
        if (conn != null)
        {
          try {
              conn.close();
              conn = null;
          } catch (java.sql.SQLException e){
            e.printStackTrace();
          } catch (Throwable th){
            th.printStackTrace();
          }
        }
    } // end closeConn

    /**
     * Builds the test from the command-line arguments and runs a single measurement with empty
     * parameters.
     */
    public static void main(String[] args)
    {
        MsSqlAppLCursorTest test = new MsSqlAppLCursorTest(args);
        test.computeMeasures(new Hashtable());

    }
}
