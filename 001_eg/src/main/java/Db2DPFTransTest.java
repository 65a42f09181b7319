/*
 * Gathers per-partition transaction counters from DB2 database snapshots and reports commit,
 * rollback and transaction rates for each database partition. computeMeasures calls
 * getTransactionStats, which picks the snapshot table function by the server version that
 * getVersion reads once and caches. getTransactionStats then differences each row's cumulative
 * counters against the previous run's values, which are held in lastValues under a
 * "DBNAME_PARTITION" key. Rates are only produced from the second sighting of a key onward. The
 * activeDatabases list rebuilt during the query is checked by computeMeasures before each measure
 * set is added.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;


public class Db2DPFTransTest extends GenericTest{
    //Constants
    private static final int MEASURES_COUNT=3;

    //Class attributes
    private String user;
    private String password;
    private String dbName;

    //Internal attributes
    private Hashtable lastValues;
    /**
     * Keys returned by the latest successful query; read by computeMeasures to decide which
     * measure list to add.
     */
    private ArrayList activeDatabases;
    /**
     * Cached server version, filled by the first getVersion call and reused while validCheckDone
     * is true.
     */
    private double Db2Version=0;
    private boolean validCheckDone = false;
    /**
     * Query text selected per version; it keeps its previous value when the version matches no
     * range.
     */
    String query="";

    /**
     * Runs one measurement pass from the command-line parameters with an empty parameter table.
     */
    public static void main(String[] arg)
    {
        Db2DPFTransTest test = new Db2DPFTransTest(arg);
        Hashtable h =new Hashtable();
        test.computeMeasures(h);
    }

    /**
     * Takes credentials and database name from test parameters; debug output is enabled only for
     * "true" or "yes", in any case.
     */
    public Db2DPFTransTest(String[] args)
    {
        super(args);

        this.isDynamicInfoTest=true;
        setMeasureCount(MEASURES_COUNT);

        user=getValueForParam("user");
        password=getValueForParam("password");
        dbName=getValueForParam("database");

        String bDebug=getValueForParam("debug");
        if(bDebug==null)
            debug=false;

        if(bDebug!=null)
        {
            if(bDebug.equalsIgnoreCase("true")||bDebug.equalsIgnoreCase("yes"))
            {
                debug=true;
            }   
        }

        lastValues = new Hashtable();

    }

    /**
     * Nothing is added when the stats call returned null because no connection could be opened, or
     * when it found no rows.
     */
    public void computeMeasures(Hashtable paramHashTable)
    {
        Hashtable measureDt = getTransactionStats();
        if(debug) System.out.println("[Db2DPFTransTest]measureDt======>"+measureDt);
        if (measureDt != null){
            if (measureDt.size() == 0){
                return;
            }
        }else{
            return;
        }        
        for (Enumeration e = measureDt.keys(); e.hasMoreElements() ;) {
            String strDbName =(String) e.nextElement();
            ArrayList measureDta = (ArrayList)measureDt.get(strDbName);
            if (debug) System.out.println("[Db2DPFTransTest]strDbName======>"+strDbName);
            if (debug) System.out.println("[Db2DPFTransTest]activeDatabases======>"+activeDatabases);
            if (activeDatabases.contains(strDbName))
                addNewMeasure(strDbName,measureDta);
            else
                addNewMeasure(strDbName,getNotAvailableMeasures());
        }    
    }

    /**
     * Returns a table from "DBNAME_PARTITION" to the three rates, or null without a connection. A
     * rate is -5 on a key's first sample, when no time has elapsed, or when its delta is negative.
     */
    public  Hashtable getTransactionStats(){
        double Commit_rate=-5;
        double Rollback_rate=-5;
        double Transaction_rate=-5;
        ResultSet resultSet1Arry=null,rs=null;
        Statement stmt=null;
        String strDbName=null;
        Hashtable traceTable=new  Hashtable();
        ArrayList measureData=null;
        String strRowName=null;
        double dCommit_sql_statemtnts=0;
        double dCommit_rate=-5;
        double dInt_commits=0;
        double dPre_commit_sql_statemtnts=-5;
        double dPre_int_commits=-5;
        double dRollback_sql_statemtnts=0;
        double dRollback_rate=-5;
        double dInt_rollbacks=0;
        double dPre_rollback_sql_statemtnts=-5;
        double dPre_int_rollbacks=-5;
        double dInt_deadlock_rollbacks=0;
        double dPre_int_deadlock_rollbacks=-5;
        double dTransactionRate=-5;      
        // A new connection per call, closed after the statement and result set.
        DB2JdbcHelper dbHelper = new DB2JdbcHelper(targetHost,portNo,user,password,dbName);
        Connection tempConn=dbHelper.getConnection();
        if(tempConn==null)
        {
            System.out.println("Error in getting database connection");
            return null;
        }
        // getVersion uses a connection of its own, and only the first successful lookup is cached.
        if (validCheckDone == false){
            Db2Version=getVersion();
        }
        // Any version of 9.7 or above, including 10.x, uses SNAP_GET_DB_V97. A version between the
        // listed ranges selects nothing.
        if (Db2Version >= 9.1 && Db2Version <= 9.4) {
            query="SELECT DBPARTITIONNUM,DB_NAME, COMMIT_SQL_STMTS,INT_COMMITS,ROLLBACK_SQL_STMTS,INT_ROLLBACKS,INT_DEADLOCK_ROLLBACKS FROM TABLE(SNAP_GET_DB_V91(CAST (NULL AS VARCHAR(128)))) AS T order by DBPARTITIONNUM";
        } else if (Db2Version >= 9.5 && Db2Version <= 9.6) {
            query="SELECT DBPARTITIONNUM,DB_NAME, COMMIT_SQL_STMTS,INT_COMMITS,ROLLBACK_SQL_STMTS,INT_ROLLBACKS,INT_DEADLOCK_ROLLBACKS FROM TABLE(SNAP_GET_DB_V95(CAST (NULL AS VARCHAR(128)))) AS T order by DBPARTITIONNUM";
        } else if (Db2Version >= 9.7){
            query="SELECT DBPARTITIONNUM,DB_NAME, COMMIT_SQL_STMTS,INT_COMMITS,ROLLBACK_SQL_STMTS,INT_ROLLBACKS,INT_DEADLOCK_ROLLBACKS FROM TABLE(SNAP_GET_DB_V97(CAST (NULL AS VARCHAR(128)))) AS T order by DBPARTITIONNUM";
        }  
            
        try
        {
            stmt = tempConn.createStatement();
            resultSet1Arry = stmt.executeQuery(query);
            if(debug) System.out.println("[Db2DPFTransTest]query========>"+query);
            // Replaced only after the query has executed, so a failed query leaves the earlier
            // list.
            activeDatabases = new ArrayList();
          
            while(resultSet1Arry.next())
            {
                String Db_Partition_Num=resultSet1Arry.getString("DBPARTITIONNUM");
                String Db_Name=resultSet1Arry.getString("DB_NAME");
                // Each database partition gets its own key, for example "SAMPLE_0", and its own
                // counter history.
                String nameKey=Db_Name+"_"+Db_Partition_Num;            
                dCommit_sql_statemtnts=resultSet1Arry.getDouble("COMMIT_SQL_STMTS");
                dInt_commits=resultSet1Arry.getDouble("INT_COMMITS");
                dRollback_sql_statemtnts=resultSet1Arry.getDouble("ROLLBACK_SQL_STMTS");
                dInt_rollbacks=resultSet1Arry.getDouble("INT_ROLLBACKS");
                dInt_deadlock_rollbacks= resultSet1Arry.getDouble("INT_DEADLOCK_ROLLBACKS");
                if(debug) System.out.println("[Db2DPFTransTest]curr COMMIT_SQL_STMTS===>"+dCommit_sql_statemtnts+ "  info====>"+nameKey);
                if(debug) System.out.println("[Db2DPFTransTest]curr INT_COMMITS===>"+dInt_commits+ "  info====>"+nameKey);
                if(debug) System.out.println("[Db2DPFTransTest]curr ROLLBACK_SQL_STMTS===>"+dRollback_sql_statemtnts+ "  info====>"+nameKey);
                if(debug) System.out.println("[Db2DPFTransTest]curr INT_ROLLBACKS===>"+dInt_rollbacks+ "  info====>"+nameKey);
                if(debug) System.out.println("[Db2DPFTransTest]curr INT_DEADLOCK_ROLLBACKS===>"+dInt_deadlock_rollbacks+ "  info====>"+nameKey);
                activeDatabases.add(nameKey);
                // Reset per row so rates from the previous row never carry over to a new key.
                dCommit_rate=-5; dRollback_rate=-5; dTransactionRate=-5;
                ArrayList times = (ArrayList) lastValues.get(nameKey);
                // The first sample for a key only records its five counters in order: commit
                // statements, internal commits, rollback statements, internal rollbacks and
                // deadlock rollbacks.
                if (times ==null){
                    times = new ArrayList(5);
                    times.add(new Double(dCommit_sql_statemtnts));
                    times.add(new Double(dInt_commits));
                    times.add(new Double(dRollback_sql_statemtnts));
                    times.add(new Double(dInt_rollbacks));
                    times.add(new Double(dInt_deadlock_rollbacks));
                }else{
                    dPre_commit_sql_statemtnts= ((Double) times.get(0)).doubleValue();
                    dPre_int_commits= ((Double) times.get(1)).doubleValue();
                    dPre_rollback_sql_statemtnts= ((Double) times.get(2)).doubleValue();
                    dPre_int_rollbacks= ((Double) times.get(3)).doubleValue();
                    dPre_int_deadlock_rollbacks= ((Double) times.get(4)).doubleValue();

                    // Commit rate counts both application commit statements and internal commits.
                    // Example: commits going from 1000 to 1060 and internal commits from 0 to 6
                    // over a timeSinceLastTest of 30 give 66/30 = 2.2.
                    if(timeSinceLastTest>0)  dCommit_rate=(dCommit_sql_statemtnts-dPre_commit_sql_statemtnts+(dInt_commits-dPre_int_commits))/timeSinceLastTest;
                    else dCommit_rate=-5;
                    // A negative result, from counters that were reset, is reported as -5 instead
                    // of a negative rate.
                    dCommit_rate=dCommit_rate<0?-5:dCommit_rate;

                    // Rollback rate adds the deltas of rollback statements, internal rollbacks and
                    // deadlock-caused rollbacks before dividing by the interval.
                    if(timeSinceLastTest>0) dRollback_rate=(dRollback_sql_statemtnts-dPre_rollback_sql_statemtnts+(dInt_rollbacks-dPre_int_rollbacks)+(dInt_deadlock_rollbacks-dPre_int_deadlock_rollbacks))/timeSinceLastTest;
                    else dRollback_rate=-5;
                    dRollback_rate=dRollback_rate<0?-5:dRollback_rate;

                    // Transaction rate uses only application commit and rollback statements,
                    // without the internal counts. Example: 60 commits and 15 rollbacks over 30
                    // give 2.5.
                    if(timeSinceLastTest>0)  dTransactionRate=(dCommit_sql_statemtnts-dPre_commit_sql_statemtnts+(dRollback_sql_statemtnts-dPre_rollback_sql_statemtnts))/timeSinceLastTest;
                    else dTransactionRate=-5;
                    dTransactionRate=dTransactionRate<0?-5:dTransactionRate;

                    if(debug) System.out.println("[Db2DPFTransTest]prev COMMIT_SQL_STMTS===>"+dPre_commit_sql_statemtnts+ "  info====>"+nameKey);
                    if(debug) System.out.println("[Db2DPFTransTest]prev INT_COMMITS===>"+dPre_int_commits+ "  info====>"+nameKey);
                    if(debug) System.out.println("[Db2DPFTransTest]prev ROLLBACK_SQL_STMTS===>"+dPre_rollback_sql_statemtnts+ "  info====>"+nameKey);
                    if(debug) System.out.println("[Db2DPFTransTest]prev INT_ROLLBACKS===>"+dPre_int_rollbacks+ "  info====>"+nameKey);
                    if(debug) System.out.println("[Db2DPFTransTest]prev INT_DEADLOCK_ROLLBACKS===>"+dPre_int_deadlock_rollbacks+ "  info====>"+nameKey);
                    // The history is updated in place only after all three rates have used the
                    // previous values.
                    times.set(0, new Double(dCommit_sql_statemtnts));
                    times.set(1, new Double(dInt_commits));
                    times.set(2, new Double(dRollback_sql_statemtnts));
                    times.set(3, new Double(dInt_rollbacks));
                    times.set(4, new Double(dInt_deadlock_rollbacks));
                }
                Commit_rate=dCommit_rate;
                Rollback_rate=dRollback_rate;
                Transaction_rate=dTransactionRate;
                if(debug) System.out.println("[Db2DPFTransTest]Commit_rate======>"+Commit_rate+ "  info===>"+nameKey);
                if(debug) System.out.println("[Db2DPFTransTest]Rollback_rate======>"+Rollback_rate+ "  info====>"+nameKey);
                if(debug) System.out.println("[Db2DPFTransTest]Transaction_rate======>"+Transaction_rate+ "  info=====>"+nameKey);
                // Storing the list here also registers the history of a key seen for the first
                // time.
                lastValues.put(nameKey, times);
                // Measure order, commit, rollback and transaction rate, must stay aligned with
                // MEASURES_COUNT.
                measureData = new ArrayList(MEASURES_COUNT);
                measureData.add(new Double(Commit_rate));
                measureData.add(new Double(Rollback_rate));
                measureData.add(new Double(Transaction_rate));
                traceTable.put(nameKey, measureData);
            }
        }
        catch (Exception e2){
            System.out.println("Exception occured in Db2DPFTransTest "+ e2);
        }
        finally{
            dbHelper.closeResultSet(resultSet1Arry);
            dbHelper.closeStatement(stmt);
        }
        dbHelper.closeConnection(tempConn);
        return traceTable;
    }

    /**
     * Produces MEASURES_COUNT copies of -5.
     */
    private ArrayList getNotAvailableMeasures(){
        if(debug) System.out.println("[Db2DPFTransTest]getNotAvailableMeasures........");
        ArrayList measureData = new ArrayList(MEASURES_COUNT);
        for (int i = 0;i<MEASURES_COUNT;i++)
            measureData.add(new Double(-5));
        return measureData;
    }

    /**
     * Parses the instance service level into a major.minor number, defaulting to 9.1 when the
     * value is empty, unparseable or the lookup fails.
     */
    private double getVersion(){
        ResultSet resultSet1Arry=null, rs = null;
        Statement stmt = null;
        String queryString = "";
        String qry = "";
        String strVersion ="";
        double dbVersion = 9.1;
        Connection conn =null;
        DB2JdbcHelper dbHelper=null;
        String qrySrvLevel = "SELECT service_level FROM TABLE (sysproc.env_get_inst_info()) as INSTANCEINFO";  
        
        try{
            
            dbHelper= new DB2JdbcHelper(targetHost,portNo,user,password,dbName);
            
            conn= dbHelper.getConnection();
            stmt =  conn.createStatement();
            rs = stmt.executeQuery(qrySrvLevel);
            // Only the last row's service level is kept when several rows are returned.
            while (rs != null && rs.next()) {
                queryString = rs.getString(1);
            }
            dbHelper.closeResultSet(rs);
            dbHelper.closeStatement(stmt);
            
            dbHelper.closeConnection(conn);
            if(debug) System.out.println("[DB2ActivityTest] querystring Version=====>"+queryString);
            // An empty level marks the check as done, so the 9.1 default stays cached for later
            // runs.
            if (queryString==null || queryString.trim().length() == 0){
                logToErrorFile("DB22ActivityTest:", "Query  select @@version returning null ", "");
                validCheckDone = true;

                return dbVersion;
            }
            // Marked done before parsing, so a level that cannot be parsed is not retried either.
            // Failures before this point leave the flag unset, and the next run repeats the
            // lookup.
            validCheckDone = true;
            strVersion=queryString.toUpperCase().trim();       
            String dbVersionNum = "";
            String temp="";
            StringTokenizer strToken= new StringTokenizer(strVersion,".");
            if (strToken.countTokens()>2) {
                String strPrimary = strToken.nextToken();
                String strSecondary = strToken.nextToken();
                if (strPrimary.indexOf("DB2 V") > -1) {
                    strPrimary = strPrimary.substring(strPrimary.indexOf("DB2 V") + 5);
                }
                dbVersionNum = strPrimary+"."+strSecondary;
                if (dbVersionNum != null && dbVersionNum.length() > 0){
                    dbVersion = Double.parseDouble(dbVersionNum);
                }
                
            }else{
                logToErrorFile("DB22ActivityTest:", "Version of Db2 is ", strVersion);
            }
        }catch (Exception e){
            e.printStackTrace();
            System.out.println("Exception occured in Db2DBFActivityTest "+ e);
            dbHelper.closeConnection(conn);
            return dbVersion;
        }
        finally{
            dbHelper.closeResultSet(rs);
            dbHelper.closeStatement(stmt);            
           } 
        dbHelper.closeConnection(conn);
        return dbVersion;
    }
}
