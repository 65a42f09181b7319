/*
 * Collects per-statement workload figures from DB2 snapshot table functions and reports them as
 * five measures plus five lists of detail lines. The constructor reads the connection parameters
 * and the row limit, and loads the field separator shared by all instances. computeMeasures then
 * opens one connection and one statement and runs the five getters in a fixed order. Each getter
 * runs one ranked join query and turns up to ddCount rows into separator-joined lines, which it
 * returns. It also appends its top value to measureList, so the order of the getter calls fixes
 * the order of the measures handed to addNewMeasure.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 * This test retrieves per statement workload information from the DB2
 * snapshot functions: user / system CPU time, elapsed time and
 * direct reads / writes.
 */
public class Db2DPFWorkloadTest extends GenericTest {

    /**
     * Matches the five getters run by computeMeasures, each of which adds one value to measureList
     * in the normal path.
     */
    private static final int MEASURES_COUNT = 5;

    private String user;
    private String password;
    private String dbName;

    /**
     * Scratch field reused by every getter to build the current detail line; afterwards it holds
     * only the last line built.
     */
    private String ddLine = "";

    /**
     * Shared by all instances and filled lazily by the constructor; the empty initial value is
     * what marks it as not yet loaded.
     */
    private static String fieldSep = new String("");
    /**
     * A distinct String object used only as the lock for loading fieldSep; new String keeps it
     * from being the interned literal that other code could also lock on.
     */
    private static String sync0 = new String("x");

    private Connection conn = null;

    /**
     * Row limit placed into every query's FETCH FIRST clause, so each detail list holds at most
     * this many lines; it is 5 unless the ddCount parameter sets it.
     */
    private int ddCount = 5;
    
    /**
     * Detail lists that computeMeasures fills from the getters' return values, in the same order
     * as the measures; freeTest replaces them with empty lists.
     */
    public ArrayList usrCpuTime = new ArrayList();
    public ArrayList sysCpuTime = new ArrayList();
    public ArrayList elapsedTime = new ArrayList();
    public ArrayList directReads = new ArrayList();
    public ArrayList directWrites = new ArrayList();
    
    /**
     * Measures in call order: top user CPU seconds, top system CPU seconds, top elapsed seconds,
     * top direct read rate and top direct write rate. A getter whose query fails, or that finds no
     * connection, appends -5.
     */
    private ArrayList measureList = new ArrayList();

    /**
     * Created anew by each computeMeasures call. Getters close their result sets through it, and
     * computeMeasures closes the statement and connection through it.
     */
    DB2JdbcHelper jdbc = null;

    /**
     * Replaces the five detail lists with empty ones; measureList is left as it is, and
     * computeMeasures resets it itself on its next call.
     */
    public void freeTest() {
        usrCpuTime = new ArrayList();
        sysCpuTime = new ArrayList();
        elapsedTime = new ArrayList();
        directReads = new ArrayList();
        directWrites = new ArrayList();
    }

    /**
     * Runs one measurement from the command line; computeMeasures gets an empty table and works
     * from the fields the constructor set.
     */
    public static void main(String argv[]) {

        Db2DPFWorkloadTest cpuTot = new Db2DPFWorkloadTest(argv);
        cpuTot.computeMeasures(new Hashtable());
    }

    /**
     * Reads its settings through getValueForParam from the argument list handed to the base
     * constructor, so super(argv) has to run first.
     */
    public Db2DPFWorkloadTest(String argv[]) {
        super(argv);

        // Sets the base-class flag and passes MEASURES_COUNT to the base class before any measures
        // are produced.
        isDynamicInfoTest = true;
        setMeasureCount(MEASURES_COUNT);

        user = getValueForParam("user");
        password = getValueForParam("password");
        dbName = getValueForParam("database");
        String ddCountS = getValueForParam("ddCount");
        
        // A missing user, or one written as NULL or none in any case, becomes the empty string, so
        // the helper receives an empty user rather than null or a literal word.
        if (user == null ||
            user.equalsIgnoreCase("NULL") ||
            user.equalsIgnoreCase("none")) {
            user = "";
        }
        if (password == null ||
            password.equalsIgnoreCase("NULL") ||
            password.equalsIgnoreCase("none")) {
            password = "";
        }
        
        // ddCount keeps its default when the parameter is missing or none. A value such as abc
        // fails to parse, prints the trace and falls back to 5, while 10 makes each query return
        // up to 10 rows.
        if (ddCountS != null && 
            !ddCountS.equalsIgnoreCase("none")) {
            try {
                ddCount = Integer.parseInt(ddCountS);
            } catch (NumberFormatException nf) {
                ddCount = 5;
                nf.printStackTrace();
            }
        }

        // Double check: the outer test skips the lock once the separator is loaded, and the inner
        // test stops a constructor that waited on the lock from loading it a second time.
        if (fieldSep.length() == 0) {
            synchronized (sync0) {
                if (fieldSep.length() == 0) {
                    EgTesterInfo egTesterInfo = new EgTesterInfo("agent");
                    fieldSep = egTesterInfo.getDDSeparator1();
                }
            }
        }
    }

    /**
     * Clears measureList, connects, runs the five getters on one shared statement, then hands
     * measureList to addNewMeasure.
     */
    public void computeMeasures(Hashtable params) {
        
        Statement statement = null;
        ResultSet resultset = null;
        // Reset so that a failed connect in this cycle leaves null and is caught below, rather
        // than an earlier connection being reused.
        conn = null;
        measureList = new ArrayList();
        try {
            // A new helper for each cycle, built from the target host and port held by the base
            // class and the credentials set in the constructor. Any exception here is only printed
            // and leaves conn null.
            jdbc = new DB2JdbcHelper(targetHost, portNo, user, password, dbName);
            System.out.println("Db2DPFWorkloadTest before getting connection targetHost:" + targetHost + " CurrentTime:" + new Date());
            conn = jdbc.getConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without a connection nothing is measured: addNewMeasure is not called and measureList
        // stays empty for this cycle.
        if (conn == null) {
            System.out.println("Db2DPFWorkloadTest Connection is null targetHost:" + targetHost + " CurrentTime:" + new Date());
            return;
        }
        System.out.println("Db2DPFWorkloadTest after getting connection targetHost:" + targetHost + " CurrentTime:" + new Date());

        try {
            System.out.println("Db2DPFWorkloadTest before creating statement targetHost:" + targetHost + " CurrentTime:" + new Date());
            statement = conn.createStatement();
            System.out.println("Db2DPFWorkloadTest after creating statement targetHost:" + targetHost + " CurrentTime:" + new Date());

            // Call order fixes measure order, because each getter appends to measureList before
            // the next one runs; reordering these lines reorders the measures.
            usrCpuTime = getUsrCpuTime(statement);
            sysCpuTime = getSysCpuTime(statement);
            elapsedTime = getElapsedTime(statement);
            directReads = getDirectReads(statement);
            directWrites = getDirectWrites(statement);
            
            System.out.println("measureList:"+measureList);

            // If createStatement throws, the getters and this call are skipped and only the
            // closing in finally runs.
            addNewMeasure(measureList);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Runs on success and failure alike, so the statement and connection opened for this
            // cycle are closed either way.
            jdbc.closeStatement(statement);
            jdbc.closeConnection(conn);
        }
    }


    /**
     * Ranks statements by whole user CPU seconds, highest first, and returns one detail line per
     * row. The other four getters share this shape and differ only in filter, sort key, measured
     * value and field order.
     */
    private ArrayList getUsrCpuTime(Statement statement) {

        ResultSet resultset = null;
        double usrSeconds = 0;
        double usrMicroSeconds = 0;
        double sysSeconds = 0;
        double sysMicroSeconds = 0;
        double elapsedTimeS = 0;
        double elapsedTimeMS = 0;
        double directReads = 0;
        double directWrites = 0;
        String agentID = "";
        String dbName = "";
        String partN = "";
        String stmText = "";
        int max = 1;
        String query = "";
        String usrCPUTime = "";
        String sysCPUTime = "";
        String elpsTime = "";
        ArrayList  oneSet = new ArrayList();

        // Selects twelve columns, and the reads below go by position, so columns 1 to 12 must
        // match this list. The WHERE keeps only rows whose user CPU seconds column is above zero.
        query = "select a.AGENT_ID,a.DB_NAME,a.STMT_USR_CPU_TIME_S,a.STMT_USR_CPU_TIME_MS,a.STMT_SYS_CPU_TIME_S,a.STMT_SYS_CPU_TIME_MS,a.STMT_ELAPSED_TIME_S,a.STMT_ELAPSED_TIME_MS,a.STMT_TEXT,t.DIRECT_READS,t.DIRECT_WRITES,a.DBPARTITIONNUM from TABLE(SNAP_GET_STMT(CAST (NULL AS VARCHAR(128)))) as a inner join TABLE(SNAP_GET_APPL(CAST (NULL AS VARCHAR(128)))) AS T on a.AGENT_ID = t.AGENT_ID where STMT_USR_CPU_TIME_S > 0 order by STMT_USR_CPU_TIME_S DESC FETCH FIRST " + ddCount + " ROWS ONLY";

        try {

          // computeMeasures already returns on a null connection; here the case still records -5,
          // so this getter keeps its entry in measureList.
          if (conn == null) {
            System.out.println("Db2DPFWorkloadTest connection is null in getUsrCpuTime targetHost:" + targetHost + " CurrentTime:" + new Date());
            measureList.add(new Double(-5));
            return oneSet;
          }

          // A null statement is replaced by a new one from conn, so the getter also works when it
          // is called without one.
          if (statement == null) {
              statement = conn.createStatement();
          }

          System.out.println("Db2DPFWorkloadTest before executing getUsrCpuTime query targetHost:" + targetHost + " CurrentTime:" + new Date());
          resultset = statement.executeQuery(query);
          System.out.println("Db2DPFWorkloadTest after executing getUsrCpuTime query targetHost:" + targetHost + " CurrentTime:" + new Date());

            // Each row overwrites the same locals; only the first row's values reach measureList,
            // while every row produces a detail line.
            while(resultset.next()) {

                agentID = resultset.getString(1);
                dbName = resultset.getString(2);
                usrSeconds = resultset.getDouble(3);    // number of seconds that have been spent executing statements
                usrMicroSeconds = resultset.getDouble(4);
                sysSeconds = resultset.getDouble(5);    // number of seconds that have been spent executing statements
                sysMicroSeconds = resultset.getDouble(6);
                elapsedTimeS = resultset.getDouble(7);
                elapsedTimeMS = resultset.getDouble(8);
                stmText = resultset.getString(9);       // text of the statement
                directReads = resultset.getDouble(10);
                directWrites = resultset.getDouble(11);
                partN = resultset.getString(12);

                // Missing, blank or literal null statement text becomes a dash, so the last field
                // of the line is never empty.
                if (stmText == null  ||
                    stmText.trim().equalsIgnoreCase("null") ||
                    stmText.trim().length() == 0)  {
                    stmText = "-";
                }
                // The fractional columns are divided by one million and added to the whole
                // seconds: 3 seconds with 250000 gives 3.25. Zero or negative fractions are
                // ignored.
                if (usrMicroSeconds > 0) usrSeconds += (usrMicroSeconds / 1000000);
                if (sysMicroSeconds > 0) sysSeconds += (sysMicroSeconds / 1000000);
                if (elapsedTimeMS > 0) elapsedTimeS += (elapsedTimeMS / 1000000);

                // String forms used only in the detail line; the measure uses the unrounded
                // double.
                usrCPUTime = round(usrSeconds, 4);
                sysCPUTime = round(sysSeconds, 4);
                elpsTime = round(elapsedTimeS, 4);

               if (max == 1) { 
                 max = 0;
                 // Only the first row feeds the measure. Rows come back in descending order of
                 // STMT_USR_CPU_TIME_S, so this is the highest whole-second user CPU time among the
                 // rows that match.
                 measureList.add(new Double(usrSeconds));
               }

               // Field order for this getter: partition, agent, database, user CPU, system CPU,
               // elapsed, direct reads, direct writes and statement text. The ranked metric sits
               // fourth, and the two direct counts print as doubles such as 12.0.
               ddLine = partN + fieldSep + agentID + fieldSep + dbName + fieldSep + usrCPUTime + fieldSep + sysCPUTime + fieldSep + elpsTime + fieldSep + directReads + fieldSep + directWrites + fieldSep + stmText;
               oneSet.add(ddLine);
               System.out.println("DDline is:" + oneSet);

            }
	    
            // No rows came back, so max is still 1 and usrSeconds still holds its initial 0; the
            // measure becomes 0.0 rather than being left out.
            if(max == 1) {
               measureList.add(new Double(usrSeconds));
            }

            // Closed here on success and then set to null so the finally block does not close it a
            // second time; after an exception the finally block closes it instead.
            jdbc.closeResultSet(resultset);
            resultset = null;

        } catch(Exception e) {
            // Any failure while querying or reading rows is printed and appends -5 to measureList.
            e.printStackTrace();
            measureList.add(new Double(-5));
        } finally {
          if (resultset != null) {
              jdbc.closeResultSet(resultset);
          }
        }
        return oneSet;
    }

    /**
     * Same flow as getUsrCpuTime, but ranked by whole system CPU seconds; the measure is the top
     * row's system CPU seconds with the fraction included.
     */
    private ArrayList getSysCpuTime(Statement statement) {

        ResultSet resultset = null;
        double usrSeconds = 0;
        double usrMicroSeconds = 0;
        double sysSeconds = 0;
        double sysMicroSeconds = 0;
        double elapsedTimeS = 0;
        double elapsedTimeMS = 0;
        double directReads = 0;
        double directWrites = 0;
        String agentID = "";
        String dbName = "";
        String partN = "";
        String stmText = "";
        int max = 1;
        String query = "";
        String usrCPUTime = "";
        String sysCPUTime = "";
        String elpsTime = "";
        ArrayList oneSet = new ArrayList();

        // Same twelve columns as the user CPU query; only the filter and sort column change, and
        // the tab after select is plain whitespace to SQL.
        query = "select \ta.AGENT_ID,a.DB_NAME,a.STMT_USR_CPU_TIME_S,a.STMT_USR_CPU_TIME_MS,a.STMT_SYS_CPU_TIME_S,a.STMT_SYS_CPU_TIME_MS,a.STMT_ELAPSED_TIME_S,a.STMT_ELAPSED_TIME_MS,a.STMT_TEXT,t.DIRECT_READS,t.DIRECT_WRITES,a.DBPARTITIONNUM from TABLE(SNAP_GET_STMT(CAST (NULL AS VARCHAR(128)))) as a inner join TABLE(SNAP_GET_APPL(CAST (NULL AS VARCHAR(128)))) AS T on a.AGENT_ID = t.AGENT_ID where STMT_SYS_CPU_TIME_S > 0 order by STMT_SYS_CPU_TIME_S DESC FETCH FIRST " + ddCount + " ROWS ONLY";

        try {

            if (conn == null) {
                System.out.println("Db2DPFWorkloadTest connection is null in getSysCpuTime targetHost:" + targetHost + " CurrentTime:" + new Date());
                measureList.add(new Double(-5));
                return oneSet;
            }

            if (statement == null) {
                statement = conn.createStatement();
            }

            System.out.println("Db2DPFWorkloadTest before executing getSysCpuTime query targetHost:" + targetHost + " CurrentTime:" + new Date());
            resultset = statement.executeQuery(query);
            System.out.println("Db2DPFWorkloadTest after executing getSysCpuTime query targetHost:" + targetHost + " CurrentTime:" + new Date());

            while(resultset.next()) {

                agentID = resultset.getString(1);
                dbName = resultset.getString(2);
                usrSeconds = resultset.getDouble(3);    // number of seconds that have been spent executing statements
                usrMicroSeconds = resultset.getDouble(4);
                sysSeconds = resultset.getDouble(5);    // number of seconds that have been spent executing statements
                sysMicroSeconds = resultset.getDouble(6);
                elapsedTimeS = resultset.getDouble(7);
                elapsedTimeMS = resultset.getDouble(8);
                stmText = resultset.getString(9);       // text of the statement
                directReads = resultset.getDouble(10);
                directWrites = resultset.getDouble(11);
                partN = resultset.getString(12);

                if (stmText == null || 
                    stmText.trim().equalsIgnoreCase("null") || 
                    stmText.trim().length() == 0) {
                    stmText = "-";
                }
                if (usrMicroSeconds > 0) usrSeconds += (usrMicroSeconds / 1000000);
                if (sysMicroSeconds > 0) sysSeconds += (sysMicroSeconds / 1000000);
                if (elapsedTimeMS > 0) elapsedTimeS += (elapsedTimeMS / 1000000);

                usrCPUTime = round(usrSeconds, 4);
                sysCPUTime = round(sysSeconds, 4);
                elpsTime = round(elapsedTimeS, 4);

               if (max == 1) { 
                 max = 0;
                 // The descending sort on the system seconds column puts the largest value first,
                 // so this records the top system CPU time.
                 measureList.add(new Double(sysSeconds));
               }

               // System CPU moves to the fourth field, ahead of user CPU, so the ranked value
               // comes right after the partition, agent and database.
               ddLine = partN + fieldSep + agentID + fieldSep + dbName + fieldSep + sysCPUTime + fieldSep + usrCPUTime + fieldSep + elpsTime + fieldSep + directReads + fieldSep + directWrites + fieldSep + stmText;
               oneSet.add(ddLine);
               System.out.println("DDline is:" + oneSet);
            }

            // An empty result records 0.0, the initial value of sysSeconds.
            if (max == 1) {
               measureList.add(new Double(sysSeconds));
            }

            jdbc.closeResultSet(resultset);
            resultset = null;
        } catch (Exception e) {
            e.printStackTrace();
            measureList.add(new Double(-5));
        } finally {
          if (resultset != null) {
              jdbc.closeResultSet(resultset);
          }
        }
        return oneSet;
    }

    /**
     * Same flow again, ranked by whole elapsed seconds; the measure is the top row's elapsed time
     * with the fractional column added.
     */
    private ArrayList getElapsedTime(Statement statement) {

        ResultSet resultset = null;
        double usrSeconds = 0;
        double usrMicroSeconds = 0;
        double sysSeconds = 0;
        double sysMicroSeconds = 0;
        double elapsedTimeS = 0;
        double elapsedTimeMS = 0;
        double directReads = 0;
        double directWrites = 0;
        String agentID = "";
        String dbName = "";
        String partN = "";
        String stmText = "";
        String usrCPUTime = "";
        String sysCPUTime = "";
        String elpsTime = "";
        int max = 1;
        String query = "";
        ArrayList oneSet = new ArrayList();

        // Filters and sorts on STMT_ELAPSED_TIME_S; the column positions read below are the same
        // as in the two CPU queries.
        query = "select \ta.AGENT_ID,a.DB_NAME,a.STMT_USR_CPU_TIME_S,a.STMT_USR_CPU_TIME_MS,a.STMT_SYS_CPU_TIME_S,a.STMT_SYS_CPU_TIME_MS,a.STMT_ELAPSED_TIME_S,a.STMT_ELAPSED_TIME_MS,a.STMT_TEXT,t.DIRECT_READS,t.DIRECT_WRITES,a.DBPARTITIONNUM from TABLE(SNAP_GET_STMT(CAST (NULL AS VARCHAR(128)))) as a inner join TABLE(SNAP_GET_APPL(CAST (NULL AS VARCHAR(128)))) AS T on a.AGENT_ID = t.AGENT_ID where STMT_ELAPSED_TIME_S > 0 order by STMT_ELAPSED_TIME_S DESC FETCH FIRST " + ddCount + " ROWS ONLY";

        try {
            if (conn == null) {
                System.out.println("Db2DPFWorkloadTest connection is null in getElapsedTime targetHost:" + targetHost + " CurrentTime:" + new Date());
                measureList.add(new Double(-5));
                return oneSet;
            }

            if (statement == null) { 
                statement = conn.createStatement();
            }

            System.out.println("Db2DPFWorkloadTest before executing getElapsedTime query targetHost:" + targetHost + " CurrentTime:" + new Date());
            resultset = statement.executeQuery(query);
            System.out.println("Db2DPFWorkloadTest after executing getElapsedTime query targetHost:" + targetHost + " CurrentTime:" + new Date());
  
            while (resultset.next()) {
                agentID = resultset.getString(1);
                dbName = resultset.getString(2);
                usrSeconds = resultset.getDouble(3);    // number of seconds that have been spent executing statements
                usrMicroSeconds = resultset.getDouble(4);
                sysSeconds = resultset.getDouble(5);    // number of seconds that have been spent executing statements
                sysMicroSeconds = resultset.getDouble(6);
                elapsedTimeS = resultset.getDouble(7);
                elapsedTimeMS = resultset.getDouble(8);
                stmText = resultset.getString(9);       // text of the statement
                directReads = resultset.getDouble(10);
                directWrites = resultset.getDouble(11);
                partN = resultset.getString(12);

                if(stmText == null || 
                   stmText.trim().equalsIgnoreCase("null") || 
                   stmText.trim().length() == 0) {
                    stmText = "-";
                }
                if (usrMicroSeconds > 0) usrSeconds += (usrMicroSeconds / 1000000);
                if (sysMicroSeconds > 0) sysSeconds += (sysMicroSeconds / 1000000);
                // The elapsed fraction uses the same divisor as the CPU fractions: 1 second with
                // 500000 gives 1.5.
                if (elapsedTimeMS > 0)   elapsedTimeS += (elapsedTimeMS / 1000000);

                usrCPUTime = round(usrSeconds, 4);
                sysCPUTime = round(sysSeconds, 4);
                elpsTime = round(elapsedTimeS, 4);

               if (max == 1) { 
                 max = 0;
                 measureList.add(new Double(elapsedTimeS));
               }

               // Elapsed time comes fourth, followed by user CPU and then system CPU; reads,
               // writes and text keep their places.
               ddLine = partN + fieldSep + agentID + fieldSep + dbName + fieldSep + elpsTime + fieldSep + usrCPUTime + fieldSep + sysCPUTime + fieldSep + directReads + fieldSep + directWrites + fieldSep + stmText;
               oneSet.add(ddLine);
               System.out.println("DDline is:" + oneSet);

            }
	    
            // No rows: records elapsedTimeS, which is still 0.0.
            if(max == 1) {
              measureList.add(new Double(elapsedTimeS));
            }

            jdbc.closeResultSet(resultset);
            resultset = null;
        } catch (Exception e) {
            e.printStackTrace();
            measureList.add(new Double(-5));
        } finally {
          if (resultset != null) {
              jdbc.closeResultSet(resultset);
          }
        }
        return oneSet;
    }

    /**
     * Ranks statements by a per-read rate computed in SQL rather than by a time column, and
     * records the top rate as its measure.
     */
    private ArrayList getDirectReads(Statement statement) {

        ResultSet resultset = null;
        double usrSeconds = 0;
        double usrMicroSeconds = 0;
        double sysSeconds = 0;
        double sysMicroSeconds = 0;
        double elapsedTimeS = 0;
        double elapsedTimeMS = 0;
        double directReads = 0;
        double directWrites = 0;
        double directReadRate = 0;
        String agentID = "";
        String dbName = "";
        String partN = "";
        String stmText = "";
        String usrCPUTime = "";
        String sysCPUTime = "";
        String elpsTime = "";
        int max = 1;
        String query = "";
        ArrayList oneSet = new ArrayList();

        // Adds a thirteenth column: direct read time as a double, divided by 1000 and then by the
        // read count, so a time of 4000 over 8 reads gives 0.5. The WHERE on direct_reads above
        // zero keeps the divisor from being zero, and the partition number moves to position 13.
        query = "select \ta.AGENT_ID,a.DB_NAME,a.STMT_USR_CPU_TIME_S,a.STMT_USR_CPU_TIME_MS,a.STMT_SYS_CPU_TIME_S,\ta.STMT_SYS_CPU_TIME_MS,\ta.STMT_ELAPSED_TIME_S,\ta.STMT_ELAPSED_TIME_MS,\ta.STMT_TEXT,t.DIRECT_READS,\tt.DIRECT_WRITES,((CAST(t.direct_read_time AS DOUBLE)/1000)/t.direct_reads) direct_read_rate,a.DBPARTITIONNUM from\tTABLE(SNAP_GET_STMT(CAST (NULL AS VARCHAR(128)))) as a inner join TABLE(SNAP_GET_APPL(CAST (NULL AS VARCHAR(128)))) AS T on a.AGENT_ID = t.AGENT_ID where direct_reads > 0 order by direct_read_rate DESC FETCH FIRST " + ddCount + " ROWS ONLY";

        try {

            if (conn == null) {
                System.out.println("Db2DPFWorkloadTest connection is null in getDirectReads targetHost:" + targetHost + " CurrentTime:" + new Date());
                measureList.add(new Double(-5));
                return oneSet;
            }

            if (statement == null) {
                statement = conn.createStatement();
            }

            System.out.println("Db2DPFWorkloadTest before executing getDirectReads query targetHost:" + targetHost + " CurrentTime:" + new Date());
            resultset = statement.executeQuery(query);
            System.out.println("Db2DPFWorkloadTest after executing getDirectReads query targetHost:" + targetHost + " CurrentTime:" + new Date());

            while (resultset.next()) {

                agentID = resultset.getString(1);
                dbName = resultset.getString(2);
                usrSeconds = resultset.getDouble(3);    // number of seconds that have been spent executing statements
                usrMicroSeconds = resultset.getDouble(4);
                sysSeconds = resultset.getDouble(5);    // number of seconds that have been spent executing statements
                sysMicroSeconds = resultset.getDouble(6);
                elapsedTimeS = resultset.getDouble(7);
                elapsedTimeMS = resultset.getDouble(8);
                stmText = resultset.getString(9);       // text of the statement
                directReads = resultset.getDouble(10);
                directWrites = resultset.getDouble(11);
                // Rate and partition are read from positions 12 and 13 here, unlike the CPU
                // getters, where the partition is at 12.
                directReadRate = resultset.getDouble(12);
                partN = resultset.getString(13);

                if (stmText == null ||
                    stmText.trim().equalsIgnoreCase("null") ||
                    stmText.trim().length() == 0) {
                    stmText = "-";
                }
                if (usrMicroSeconds > 0) usrSeconds += (usrMicroSeconds / 1000000);
                if (sysMicroSeconds > 0) sysSeconds += (sysMicroSeconds / 1000000);
                if (elapsedTimeMS > 0) elapsedTimeS += (elapsedTimeMS / 1000000);

                usrCPUTime = round(usrSeconds, 4);
                sysCPUTime = round(sysSeconds, 4);
                elpsTime = round(elapsedTimeS, 4);

               if (max == 1) { 
                 max = 0;
                 // The first row is the one with the highest direct read rate because of the
                 // descending ORDER BY.
                 measureList.add(new Double(directReadRate));
               }

               // Detail layout differs from the CPU getters: partition, agent, database, direct
               // reads, direct writes and read rate, then user CPU, system CPU, elapsed and text.
               ddLine = partN + fieldSep + agentID + fieldSep + dbName + fieldSep + directReads + fieldSep + directWrites + fieldSep + directReadRate + fieldSep + usrCPUTime + fieldSep + sysCPUTime + fieldSep + elpsTime + fieldSep + stmText;
               oneSet.add(ddLine);
               System.out.println("DDline is:" + oneSet);

            }
	    
            // No rows: the measure is 0.0 from the initial directReadRate.
            if(max == 1) {
               measureList.add(new Double(directReadRate));
            }

            jdbc.closeResultSet(resultset);
            resultset = null;
        } catch (Exception e) {
            e.printStackTrace();
            measureList.add(new Double(-5));
        } finally {
          if (resultset != null) {
              jdbc.closeResultSet(resultset);
          }
        }
        return oneSet;
    }

    /**
     * Mirror of getDirectReads over writes: the rate is direct write time divided by 1000 and by
     * the write count, and its top value becomes the last measure.
     */
    private ArrayList getDirectWrites(Statement statement) {

        ResultSet resultset = null;
        double usrSeconds = 0;
        double usrMicroSeconds = 0;
        double sysSeconds = 0;
        double sysMicroSeconds = 0;
        double elapsedTimeS = 0;
        double elapsedTimeMS = 0;
        double directReads = 0;
        double directWrites = 0;
        double directWriteRate = 0;
        String agentID = "";
        String dbName = "";
        String partN = "";
        String stmText = "";
        String usrCPUTime = "";
        String sysCPUTime = "";
        String elpsTime = "";
        int max = 1;
        String query = "";
        ArrayList oneSet = new ArrayList();

        // Only rows with direct writes above zero are kept, so the divisor in the rate column is
        // nonzero; a time of 300 over 3 writes gives 0.1.
        query = "select \ta.AGENT_ID,a.DB_NAME,a.STMT_USR_CPU_TIME_S,a.STMT_USR_CPU_TIME_MS,a.STMT_SYS_CPU_TIME_S,\ta.STMT_SYS_CPU_TIME_MS,\ta.STMT_ELAPSED_TIME_S,\ta.STMT_ELAPSED_TIME_MS,\ta.STMT_TEXT,t.DIRECT_READS,\tt.DIRECT_WRITES,((CAST(t.direct_write_time AS DOUBLE)/1000)/t.DIRECT_WRITES) direct_write_rate,a.DBPARTITIONNUM from\tTABLE(SNAP_GET_STMT(CAST (NULL AS VARCHAR(128)))) as a inner join TABLE(SNAP_GET_APPL(CAST (NULL AS VARCHAR(128)))) AS T on a.AGENT_ID = t.AGENT_ID where direct_writes > 0 order by direct_write_rate DESC FETCH FIRST " + ddCount + " ROWS ONLY";

        try {
            if (conn == null) {
                System.out.println("Db2DPFWorkloadTest connection is null in getDirectWrites targetHost:" + targetHost + " CurrentTime:" + new Date());
                measureList.add(new Double(-5));
                return oneSet;
            }

            if (statement == null) {
                statement = conn.createStatement();
            }

            System.out.println("Db2DPFWorkloadTest before executing getDirectWrites query targetHost:" + targetHost + " CurrentTime:" + new Date());
            resultset = statement.executeQuery(query);
            System.out.println("Db2DPFWorkloadTest after executing getDirectWrites query targetHost:" + targetHost + " CurrentTime:" + new Date());

            while(resultset.next()) {
                agentID = resultset.getString(1);
                dbName = resultset.getString(2);
                usrSeconds = resultset.getDouble(3);    // number of seconds that have been spent executing statements
                usrMicroSeconds = resultset.getDouble(4);
                sysSeconds = resultset.getDouble(5);    // number of seconds that have been spent executing statements
                sysMicroSeconds = resultset.getDouble(6);
                elapsedTimeS = resultset.getDouble(7);
                elapsedTimeMS = resultset.getDouble(8);
                stmText = resultset.getString(9);       // text of the statement
                directReads = resultset.getDouble(10);
                directWrites = resultset.getDouble(11);
                directWriteRate = resultset.getDouble(12);
                partN = resultset.getString(13);

                if (stmText == null || 
                    stmText.trim().equalsIgnoreCase("null") || 
                    stmText.trim().length() == 0) {
                    stmText = "-";
                }
                if (usrMicroSeconds > 0) usrSeconds += (usrMicroSeconds / 1000000);
                if (sysMicroSeconds > 0) sysSeconds += (sysMicroSeconds / 1000000);
                if (elapsedTimeMS > 0) elapsedTimeS += (elapsedTimeMS / 1000000);

                usrCPUTime = round(usrSeconds, 4);
                sysCPUTime = round(sysSeconds, 4);
                elpsTime = round(elapsedTimeS, 4);

               if (max == 1) {
                 max = 0;
                 // The first row has the highest write rate because of the descending sort on
                 // direct_write_rate.
                 measureList.add(new Double(directWriteRate));
               }

               // Same field order as the read lines, with the write rate in the sixth field in
               // place of the read rate.
               ddLine = partN + fieldSep + agentID + fieldSep + dbName + fieldSep + directReads + fieldSep + directWrites + fieldSep + directWriteRate + fieldSep + usrCPUTime + fieldSep + sysCPUTime + fieldSep + elpsTime + fieldSep + stmText;
               oneSet.add(ddLine);
               System.out.println("DDline is:" + oneSet);
            }

            // No rows: records directWriteRate, which is still 0.0.
            if (max == 1) {
               measureList.add(new Double(directWriteRate));
            }

            jdbc.closeResultSet(resultset);
            resultset = null;
        } catch (Exception e) {
            e.printStackTrace();
            measureList.add(new Double(-5));
        } finally {
          if (resultset != null) {
              jdbc.closeResultSet(resultset);
          }
        }
        return oneSet;
    }

}
