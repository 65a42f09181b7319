/*
 * Collects per-partition sort statistics from DB2 database snapshots and reports five sort
 * measures for each database partition. On each run, computeMeasures calls getSortStats, which
 * opens a connection and picks the snapshot table function that matches the server version. The
 * version is read once by getVersion and cached in fields. getSortStats then reads one row per
 * database and partition and turns the cumulative counters into rates and averages, using the
 * counters kept in lastValues from the previous run. The activeDatabases list it rebuilds is then
 * consulted by computeMeasures before each set of measures is added under its
 * database-and-partition key.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;


public class Db2DPFSortTest extends GenericTest
{
    /**
     * Number of values in every measure list, in the order sort heap allocated, average heap per
     * active sort, sort rate, overflow fraction, average sort time.
     */
    private static final int MEASURES_COUNT=5;

    private String user;
    private String password;
    private String dbName;
    /**
     * Maps each "DBNAME_PARTITION" key to a three-element list of the previous cumulative total
     * sorts, sort overflows and total sort time, so the next run can compute deltas.
     */
    private HashMap lastValues;
    /**
     * Keys seen in the latest getSortStats run; replaced with a new list each time a query
     * succeeds, and read by computeMeasures.
     */
    private ArrayList activeDatabases;
    /**
     * Cached server version; stays 0 until getVersion has been called, and getVersion's result is
     * reused while validCheckDone is true.
     */
    private double Db2Version=0;
    private boolean validCheckDone = false;
    /**
     * Snapshot query chosen by version; kept as a field, so a version outside every range keeps
     * whatever query was set before.
     */
    String query="";

    /**
     * Reads connection credentials and the target database from test parameters; debug output is
     * switched on only for the values "true" or "yes", in any case.
     */
    public Db2DPFSortTest(String[] args)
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

        lastValues = new HashMap();

    }

    /**
     * Adds one measure set per key returned by getSortStats; a null result, which means no
     * connection could be opened, or an empty map adds nothing for this run.
     */
    public void computeMeasures(Hashtable paramHashTable)
    {
        HashMap stats = getSortStats();
        if(debug) System.out.println("[Db2DPFSortTest]stats=======>"+stats);
        if (stats!=null&&stats.size()>0)
        {
            Set set = stats.keySet();
            Iterator  iterator= set.iterator();

            while(iterator.hasNext())
            {
                String strDbName = (String) iterator.next();
                ArrayList measureDta = (ArrayList)stats.get(strDbName);
                if (debug) System.out.println("[Db2DPFSortTest]strDbName======>"+strDbName);
                if (debug) System.out.println("[Db2DPFSortTest]activeDatabases======>"+activeDatabases);
                if (activeDatabases.contains(strDbName))
                    addNewMeasure(strDbName,measureDta);
                else
                    addNewMeasure(strDbName,getNotAvailableMeasures());
            }
        }
    }

    /**
     * Returns a map from "DBNAME_PARTITION" to five Double measures, or null when no connection
     * can be opened. Counter-based measures stay at -5, the same value getNotAvailableMeasures
     * uses, until a key has a previous sample.
     */
    public HashMap getSortStats(){
        ResultSet resultSet1Arry=null,rs=null;
        Statement stmtResultSet=null,stmt=null;
        ArrayList measureData=null;
        HashMap resultMap = new HashMap();
        String strRowName=null;
        double Sort_heap_allocated,Avg_sort_heap_space_used,Sort_rate,Pct_sort_overflow,Avg_sort_time=0;
        double cur_sort_heap_allocated=0;
        double cur_active_sorts=0;
        double cur_total_sorts=0;
        double cur_sort_overflows=0;
        double cur_total_sort_time=0;
        double pre_total_sorts=-5;
        double pre_sort_overflows=-5;
        double pre_total_sort_time=-5;
        Sort_rate=-5;
        Pct_sort_overflow=-5;
        Avg_sort_time=-5;
        // A fresh connection is opened on every call and closed before returning.
        DB2JdbcHelper dbHelper = new DB2JdbcHelper(targetHost,portNo,user,password,dbName);
        Connection tempConn=dbHelper.getConnection();
        if(tempConn==null)
        {
            System.out.println("Error in getting database connection");
            return null;
        }   
        // The version lookup opens its own separate connection and runs only until it sets
        // validCheckDone, so later runs reuse the cached version.
        if (validCheckDone == false){
            Db2Version=getVersion();
        }
        // Each version range maps to its snapshot table function: for example, 9.7 selects
        // SNAP_GET_DB_V97, and 10.0 or above selects SNAP_GET_DB. Rows are ordered by partition
        // number.
        if (Db2Version >= 9.1 && Db2Version <= 9.4) {
            query="SELECT DBPARTITIONNUM,DB_NAME,SORT_HEAP_ALLOCATED,ACTIVE_SORTS,TOTAL_SORTS,SORT_OVERFLOWS,TOTAL_SORT_TIME FROM table(SNAP_GET_DB_V91(CAST (NULL AS VARCHAR(128)))) AS DB order by DBPARTITIONNUM";
        } else if (Db2Version >= 9.5 && Db2Version <= 9.6) {
            query="SELECT DBPARTITIONNUM,DB_NAME,SORT_HEAP_ALLOCATED,ACTIVE_SORTS,TOTAL_SORTS,SORT_OVERFLOWS,TOTAL_SORT_TIME FROM table(SNAP_GET_DB_V95(CAST (NULL AS VARCHAR(128)))) AS DB order by DBPARTITIONNUM";
        } else if (Db2Version >= 9.7 && Db2Version <= 9.9){
            query="SELECT DBPARTITIONNUM,DB_NAME,SORT_HEAP_ALLOCATED,ACTIVE_SORTS,TOTAL_SORTS,SORT_OVERFLOWS,TOTAL_SORT_TIME FROM table(SNAP_GET_DB_V97(CAST (NULL AS VARCHAR(128)))) AS DB order by DBPARTITIONNUM";
        } else if (Db2Version >= 10.0){
            query="SELECT DBPARTITIONNUM,DB_NAME,SORT_HEAP_ALLOCATED,ACTIVE_SORTS,TOTAL_SORTS,SORT_OVERFLOWS,TOTAL_SORT_TIME FROM table(SNAP_GET_DB(CAST (NULL AS VARCHAR(128)))) AS DB order by DBPARTITIONNUM";            
        } 
      
        try
        {           
            stmt = tempConn.createStatement();           
            stmt.execute(query);           
            if(debug) System.out.println("[Db2DPFSortTest]query=======>"+query);
            resultSet1Arry = stmt.executeQuery(query);
            // Rebuilt only after the statement has been created and the query executed, so a
            // failing query leaves the previous list in place.
            activeDatabases = new ArrayList();
            while(resultSet1Arry.next())
            {
                String Db_Partition_Num=resultSet1Arry.getString("DBPARTITIONNUM");
                String Db_Name=resultSet1Arry.getString("DB_NAME");
                // A database spread over partitions 0 and 1 yields separate keys such as
                // "SAMPLE_0" and "SAMPLE_1", so each partition keeps its own history.
                String nameKey=Db_Name+"_"+Db_Partition_Num;
                cur_sort_heap_allocated=resultSet1Arry.getDouble("SORT_HEAP_ALLOCATED");
                cur_active_sorts=resultSet1Arry.getDouble("ACTIVE_SORTS");
                cur_total_sorts=resultSet1Arry.getDouble("TOTAL_SORTS");
                cur_sort_overflows=resultSet1Arry.getDouble("SORT_OVERFLOWS");
                cur_total_sort_time=resultSet1Arry.getDouble("TOTAL_SORT_TIME");                
                if(debug) System.out.println("[Db2DPFSortTest]cur SORT_HEAP_ALLOCATED=======>"+cur_sort_heap_allocated+"  info=====>"+nameKey);
                if(debug) System.out.println("[Db2DPFSortTest]cur ACTIVE_SORTS=======>"+cur_active_sorts+"  info=====>"+nameKey);
                if(debug) System.out.println("[Db2DPFSortTest]cur TOTAL_SORTS=======>"+cur_total_sorts+"  info=====>"+nameKey);
                if(debug) System.out.println("[Db2DPFSortTest]cur SORT_OVERFLOWS=======>"+cur_sort_overflows+"  info=====>"+nameKey);
                if(debug) System.out.println("[Db2DPFSortTest]cur TOTAL_SORT_TIME=======>"+cur_total_sort_time+"  info=====>"+nameKey);
                activeDatabases.add(nameKey);
                // Reset for every row, so a key without history never inherits rates computed for
                // the previous row.
                Sort_rate=-5; Pct_sort_overflow=-5; Avg_sort_time=-5;
                ArrayList sortLastValue = (ArrayList) lastValues.get(nameKey);
                // First sighting of a key only stores the counters; its rate, overflow and time
                // measures remain -5 for this run.
                if (sortLastValue == null){
                    sortLastValue =new ArrayList(3);
                    sortLastValue.add(new Double(cur_total_sorts));
                    sortLastValue.add(new Double(cur_sort_overflows));
                    sortLastValue.add(new Double(cur_total_sort_time));
                }else {
                    //Filling pre-values
                    pre_total_sorts = ((Double) sortLastValue.get(0)).doubleValue();
                    pre_sort_overflows = ((Double) sortLastValue.get(1)).doubleValue();
                    pre_total_sort_time = ((Double) sortLastValue.get(2)).doubleValue();
                    // Computing measures
                    double tmpValue1=cur_total_sorts-pre_total_sorts;
                    if(tmpValue1<0) tmpValue1=0;
                    // Example: total sorts going from 100 to 160 over a timeSinceLastTest of 30
                    // gives a sort rate of 2. If no time has passed, the rate stays -5.
                    if(timeSinceLastTest>0) {Sort_rate=tmpValue1/timeSinceLastTest;}
                    
                    double tmpValue2=0;
                    double tmpValue3=0;
                    // Per-sort ratios are computed only when new sorts occurred. With no new
                    // sorts, both ratios stay 0 rather than -5.
                    if (tmpValue1>0)
                    {
                        // Overflow measure is a fraction, not a percentage: overflows rising from
                        // 10 to 13 over 60 new sorts gives 0.05. Sort time rising from 500 to 800
                        // gives 300/60 = 5 per sort.
                        tmpValue2=(cur_sort_overflows-pre_sort_overflows)/tmpValue1;
                        tmpValue3=(cur_total_sort_time-pre_total_sort_time)/tmpValue1;
                    }    
                    // A negative delta, from a counter that decreased, is reported as -5.
                    Avg_sort_time=tmpValue3<0?-5:(tmpValue3);
                    Pct_sort_overflow=tmpValue2<0?-5:tmpValue2;
                    if(debug) System.out.println("[Db2DPFSortTest]pre TOTAL_SORTS=======>"+pre_total_sorts+"  info=====>"+nameKey);
                    if(debug) System.out.println("[Db2DPFSortTest]pre SORT_OVERFLOWS=======>"+pre_sort_overflows+"  info=====>"+nameKey);
                    if(debug) System.out.println("[Db2DPFSortTest]pre TOTAL_SORT_TIME=======>"+pre_total_sort_time+"  info=====>"+nameKey);
                    //Update last values
                    sortLastValue.set(0,new Double(cur_total_sorts));
                    sortLastValue.set(1,new Double(cur_sort_overflows));
                    sortLastValue.set(2,new Double(cur_total_sort_time));
                }
                  
                // Average heap per active sort; 0 when no sort is active, which avoids dividing by
                // zero.
                double tmpValue=0;
                if(cur_active_sorts>0)
                    tmpValue=cur_sort_heap_allocated/cur_active_sorts;
                Avg_sort_heap_space_used=tmpValue;
                Sort_heap_allocated=cur_sort_heap_allocated;     
                if(debug) System.out.println("[Db2DPFSortTest]Sort_heap_allocated=======>"+Sort_heap_allocated+"  info=====>"+nameKey);
                if(debug) System.out.println("[Db2DPFSortTest]Avg_sort_heap_space_used=======>"+Avg_sort_heap_space_used+"  info=====>"+nameKey);
                if(debug) System.out.println("[Db2DPFSortTest]Sort_rate=======>"+Sort_rate+"  info=====>"+nameKey);
                if(debug) System.out.println("[Db2DPFSortTest]Pct_sort_overflow=======>"+Pct_sort_overflow+"  info=====>"+nameKey);
                if(debug) System.out.println("[Db2DPFSortTest]Avg_sort_time=======>"+Avg_sort_time+"  info=====>"+nameKey);
                //Fill sort last values
                lastValues.put(nameKey, sortLastValue);
                // Order must match the five measures the test declares.
                measureData = new ArrayList(MEASURES_COUNT);
                measureData.add(new Double(Sort_heap_allocated));
                measureData.add(new Double(Avg_sort_heap_space_used));
                measureData.add(new Double(Sort_rate));
                measureData.add(new Double(Pct_sort_overflow));
                measureData.add(new Double(Avg_sort_time));
                resultMap.put(nameKey, measureData);
            }
        }   
        catch (Exception e2)
        {
            e2.printStackTrace();
        }
        finally
        {
            dbHelper.closeResultSet(resultSet1Arry);
            dbHelper.closeStatement(stmt);
        }
        dbHelper.closeConnection(tempConn);
        return resultMap;
    }
    /**
     * Builds a list of MEASURES_COUNT entries, each -5.
     */
    private ArrayList getNotAvailableMeasures(){
        if(debug) System.out.println("[Db2DPFSortTest]getNotAvailableMeasures........");
        ArrayList measureData = new ArrayList(MEASURES_COUNT);
        for (int i = 0;i<MEASURES_COUNT;i++)
            measureData.add(new Double(-5));
        return measureData;
    }

    /**
     * Reads the instance service level and converts its first two dot-separated parts into a
     * number. Returns 9.1 when the level is empty or cannot be read.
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
            // When several rows come back, only the last row's value is kept.
            while (rs != null && rs.next()) {
                queryString = rs.getString(1);
            }
            dbHelper.closeResultSet(rs);
            dbHelper.closeStatement(stmt);            
            dbHelper.closeConnection(conn);
            if(debug) System.out.println("[DB2ActivityTest] querystring Version=====>"+queryString);
            // An empty service level still sets validCheckDone, so the default 9.1 is cached and
            // never queried again.
            if (queryString==null || queryString.trim().length() == 0){
                logToErrorFile("DB22ActivityTest:", "Query  select @@version returning null ", "");
                validCheckDone = true;            
                return dbVersion;
            } 
                
            // Set before parsing, so a level that fails to parse also leaves the default cached.
            // An exception thrown earlier leaves the flag false, and the next run retries.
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
            if (dbHelper != null && conn != null) dbHelper.closeConnection(conn);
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
