/*
 * Collects per-database statement statistics from a Sybase server's monSysStatement monitoring
 * table over jConnect and reports them as measures to the GenericTest framework. The constructor
 * reads connection and tuning parameters. It then builds five queries that share one grouped base
 * query and differ only in which total they filter on and sort by. Each computeMeasures call looks
 * up the server charset once, opens one connection and one statement, and runs the five queries
 * through matching helper methods. Each helper folds its rows into a per-database [sum, max,
 * count] list and also keeps a limited number of raw rows in one of the public dd hashtables.
 * computeMeasures then merges the database names from all five results and reports ten averages
 * and maxima per database through addNewMeasure, while the dd hashtables persist across calls
 * until freeTest replaces them.
 */
import com.sybase.jdbcx.SybConnection;
import com.sybase.jdbcx.SybStatement;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Each measure key is a database name. Its value list holds, in order, the average and maximum of
 * CPU time, logical reads, physical reads, pages modified and wait time.
 */
public class SybStmtStatsTest extends GenericTest {

    private String        user;
    private String    passwd;
    private String     ddrowcount;
    /**
     * Raw text of the isdebug parameter. Boolean's String constructor yields true only for the
     * word true in any letter case, and false for anything else including null, so that is the
     * only value that turns on the debug prints.
     */
    private String s_debug = "false";
    private boolean isDebug = false;

    private String driver =     "com.sybase.jdbc2.jdbc.SybDriver";

    /**
     * Passed to setMeasureCount in the constructor; it equals the ten values that computeMeasures
     * puts into every measure list.
     */
    private static final int  i_measureCount = 10;

    /**
     * Integer form of dd_row_count, assigned in computeMeasures. The helper methods compare their
     * running row index against it to decide how many raw result rows to keep as detail strings.
     */
    int d_ddrowcount;
    /**
     * Detail tables, one per query, mapping a database name to a list of raw row strings. They are
     * not cleared by computeMeasures; an entry is replaced only when a later scan keeps a row for
     * the same database, and freeTest swaps in empty tables.
     */
    public  Hashtable ddCpuHash = new Hashtable();
    public  Hashtable ddLogicalReadHash = new Hashtable();
    public  Hashtable ddPhyReadHash = new Hashtable();
    public  Hashtable ddPageModifyHash = new Hashtable();
    public  Hashtable ddLongWaitedHash = new Hashtable();

    /**
     * SQL text for the five helper methods, set once by the constructor and only read afterwards.
     */
    private String s_cpuQuery           = "";
    private String s_logicalReadQuery   = "";
    private String s_phyReadQuery       = "";
    private String s_pageModifyQuery    = "";
    private String s_longWaitedQuery    = "";

    /**
     * Stays true until a non-empty charset name has been obtained, so the charset lookup is
     * retried on every computeMeasures call until one succeeds.
     */
    private boolean isFirstTime         = true;
    /**
     * Charset passed to the driver by getConnection; it is replaced by the server's own value
     * after the first successful lookup.
     */
    private String  defaultCharSet      = "iso_1";

    /**
     * Reads parameters through the superclass helpers and builds all query strings up front, so
     * each measurement cycle only executes them.
     */
    public SybStmtStatsTest(String param[])
    {
        super(param);
        setMeasureCount(i_measureCount);
        isDynamicInfoTest = true;
        user    = getValueForParam("user");
        passwd  = getValueForParam("password");

        // Defaults to five when missing or empty. The text is not parsed until computeMeasures, so
        // a non-numeric value shows up there as a caught NumberFormatException, and that cycle
        // adds no measures.
        ddrowcount  = getValueForParam("dd_row_count");
        s_debug     = getValueForParam("isdebug");
        try{
            isDebug = new Boolean(s_debug).booleanValue();
        }catch(Exception e){
            e.printStackTrace();
            isDebug = false;
        }
        if(ddrowcount == null || ddrowcount.length() == 0)
            ddrowcount = "5";

        /*
         *  Here generating the queries for retriving SQL info from MDA tables.
         */
        StringBuffer sb_base = new StringBuffer();

        // Derived table a sums all monSysStatement rows per database, batch and procedure, so each
        // result row stands for one batch or procedure. The resulting column order is 1 DBID, 2
        // database name, 3 BatchID, 4 ProcedureID, then 5 to 9 the CPU, logical read, physical
        // read, page modify and wait totals, and the helpers read these columns by index.
        sb_base.append(" select * from  ");
        sb_base.append(" (select DBID, db_name(DBID) db_name, BatchID,ProcedureID, ");
        sb_base.append("  TotCpuTime =sum(CpuTime), TotLogicalReads =sum(LogicalReads), ");
        sb_base.append("  TotPhysicalReads =sum(PhysicalReads), ");
        sb_base.append("  TotPagesModified =sum(PagesModified), TotWaitTime = sum(WaitTime)  ");
        sb_base.append(" from monSysStatement ");
        sb_base.append("  group by DBID, db_name(DBID),BatchID,ProcedureID) a ");

        // Each query copies the base text and adds a filter and a descending sort on one total.
        // The helpers rely on that sort, because the first row they meet for a database carries
        // its largest value, which they keep as the maximum. Rows whose chosen total is zero are
        // dropped, so they count toward neither the sum nor the row count of that metric.
        StringBuffer sb_cpuQuery = new StringBuffer(sb_base.toString());
        sb_cpuQuery.append(" where a.TotCpuTime > 0 order by TotCpuTime desc");
        StringBuffer sb_logicalReadQuery = new StringBuffer(sb_base.toString());
        sb_logicalReadQuery.append(" where a.TotLogicalReads > 0 order by TotLogicalReads desc ");
        StringBuffer sb_phyReadQuery = new StringBuffer(sb_base.toString());
        sb_phyReadQuery.append(" where a.TotPhysicalReads > 0 order by TotPhysicalReads desc ");
        StringBuffer sb_pageModifyQuery = new StringBuffer(sb_base.toString());
        sb_pageModifyQuery.append(" where a.TotPagesModified > 0 order by TotPagesModified desc ");
        StringBuffer sb_longWaitedQuery = new StringBuffer(sb_base.toString());
        sb_longWaitedQuery.append(" where a.TotWaitTime > 0 order by TotWaitTime desc ");

        s_cpuQuery          = sb_cpuQuery.toString();
        s_logicalReadQuery  = sb_logicalReadQuery.toString();
        s_phyReadQuery      = sb_phyReadQuery.toString();
        s_pageModifyQuery   = sb_pageModifyQuery.toString();
        s_longWaitedQuery   = sb_longWaitedQuery.toString();
    }

    /**
     * Drops all detail rows gathered so far by assigning new tables. The aggregate tables are
     * locals of computeMeasures and need no reset here.
     */
    public void freeTest()
    {
        ddCpuHash       = new Hashtable();
        ddLogicalReadHash   = new Hashtable();
        ddPhyReadHash       = new Hashtable();
        ddPageModifyHash    = new Hashtable();
        ddLongWaitedHash    = new Hashtable();
    }

    /**
     * Union of the database names found in the current cycle's five result tables; computeMeasures
     * rebuilds it and getKeys fills it without duplicates.
     */
    ArrayList allInfoList = new ArrayList();

    /**
     * Runs one measurement cycle: charset lookup, connection, the five queries, cleanup, and then
     * one addNewMeasure call per database. An early return when there is no charset, no connection
     * or no statement ends the cycle without any measures.
     */
    public void computeMeasures(Hashtable params)
    {
        /*
         * Getting the default charset name
         */
        if(isFirstTime){
            // The charset must be known before getConnection builds its properties. If the lookup
            // returns null or an empty name, the method returns now and the lookup runs again on
            // the next call.
            String charSet = SybDbStats.getCharSetName(targetHost, portNo, user, passwd);
            if(charSet != null && charSet.length() > 0){
                defaultCharSet = charSet;
                isFirstTime     = false;
            }else{
                isFirstTime = true;
                return;
            }
        }
        /*
         *  Getting the Connection/Statement
         */
        SybConnection conn = null;
        SybStatement  stmt = null;

        // getConnection logs the failure and returns null, so a null here simply ends this cycle.
        conn =  getConnection(targetHost, portNo, user, passwd);

        if(conn == null)
            return;

        // If the statement cannot be created, the connection is closed here, because the cleanup
        // further down is never reached on this path.
        try{
            stmt = (SybStatement)conn.createStatement();
        }catch(Exception e){
            e.printStackTrace();
            if(conn != null)
                closeConn(conn);
            return;
        }

        if(isDebug){
            System.out.println("[" +getClass().getName()+"]-cpuQuery String           :: "+s_cpuQuery);
            System.out.println("[" +getClass().getName()+"]-logicalReadQuery  String  :: "+s_logicalReadQuery);
            System.out.println("[" +getClass().getName()+"]-phyReadQuery  String      :: "+s_phyReadQuery);
            System.out.println("[" +getClass().getName()+"]-pageModifyQuery  String   :: "+s_pageModifyQuery);
            System.out.println("[" +getClass().getName()+"]-longWaitedQuery  String   :: "+s_longWaitedQuery);
        }

        /*
         * Executing the queries and catching the output in respective HashTables.
         */
        Hashtable cpuHash = getCpuTime(stmt,s_cpuQuery);
        // All five queries reuse the one statement in sequence, and each helper closes its own
        // ResultSet in a finally block before the next executeQuery. A helper that fails returns
        // what it gathered so far, so one failing query does not stop the others or the measure
        // step.
        Hashtable logicalReadHash = getLogicalRead(stmt,s_logicalReadQuery);
        Hashtable phyReadHash = getPhyRead(stmt,s_phyReadQuery);
        Hashtable pageModifyHash = getPageModified(stmt,s_pageModifyQuery);
        Hashtable longWaitedHash = getLongWaited(stmt,s_longWaitedQuery);

        /*
         * Closing the stmt/conn.
         */
        if(stmt != null)
            closeStmt(stmt);
        // Both are closed before the measures are built, since everything after this point works
        // only on the in-memory tables.
        if(conn != null )
            closeConn(conn);

        if(isDebug){
            System.out.println("[" +getClass().getName()+"]-cpuhash output        ==>"+cpuHash);
            System.out.println("[" +getClass().getName()+"]-logicalReadHash output ==>"+logicalReadHash);
            System.out.println("[" +getClass().getName()+"]-phyReadHash output    ==>"+phyReadHash);
            System.out.println("[" +getClass().getName()+"]-pageModifyHash output ==>"+pageModifyHash);
            System.out.println("[" +getClass().getName()+"]-longWaitedHash output ==>"+longWaitedHash);
        }

        // Rebuilt each cycle, so a database seen only in an earlier cycle is not reported again.
        allInfoList = new ArrayList();

        // Merges the keys in query order. Hashtable enumeration order is not defined, so neither
        // the order of database names nor the order of the addNewMeasure calls is fixed.
        getKeys(cpuHash);
        getKeys(logicalReadHash);
        getKeys(phyReadHash);
        getKeys(pageModifyHash);
        getKeys(longWaitedHash);

        try{
            // A parse failure jumps to the catch at the end before any addNewMeasure call, so the
            // cycle reports nothing.
            d_ddrowcount = Integer.parseInt(ddrowcount);

            // Preparing the measures based on the SQL Info retrived .
            ArrayList finalArrList = new ArrayList();

            for(int i=0;i < allInfoList.size() ;i++ ){

                ArrayList measureList  = new ArrayList();
                String sqlInfo = (String)allInfoList.get(i);

                // A database can be missing from some tables, because each query drops rows whose
                // own total is zero. A null list leaves that metric's average and maximum at 0.0.
                ArrayList cpuList      =  (ArrayList)cpuHash.get(sqlInfo);
                ArrayList logicalList  =  (ArrayList)logicalReadHash.get(sqlInfo);
                ArrayList phyList      =  (ArrayList)phyReadHash.get(sqlInfo);
                ArrayList pageList     =  (ArrayList)pageModifyHash.get(sqlInfo);
                ArrayList waitList     =  (ArrayList)longWaitedHash.get(sqlInfo);


                // Each list holds [sum, max, count]. For example, CPU totals of 50, 30 and 20 for
                // one database arrive in that order and give [100, 50, 3], so avgCpu is 100 / 3 ≈
                // 33.33 and maxCpu is 50.
                double totCpuSum = 0.0, maxCpu = 0.0, avgCpu = 0.0, rowCount = 0.0;
                if(cpuList != null){
                    totCpuSum   = ((Double)cpuList.get(0)).doubleValue(); //sum of cpuTime
                    maxCpu      = ((Double)cpuList.get(1)).doubleValue();
                    rowCount    = ((Double)cpuList.get(2)).doubleValue(); // count of rows with same dbname
                    // Guards the division; the helpers store a count of at least 1 for every
                    // database they add.
                    if(rowCount != 0)
                        avgCpu = totCpuSum/rowCount;
                }
                // The order of values in measureList is fixed as average then maximum for CPU,
                // logical reads, physical reads, pages modified and wait time, which makes ten
                // values and matches i_measureCount.
                measureList.add(new Double(avgCpu));
                measureList.add(new Double(maxCpu));

                double totLogicalReadSum = 0.0, maxLogicalRead = 0.0, avgLogicalRead = 0.0, logicalrowcount = 0.0;
                if(logicalList != null){
                    totLogicalReadSum   = ((Double)logicalList.get(0)).doubleValue();
                    maxLogicalRead      = ((Double)logicalList.get(1)).doubleValue();
                    logicalrowcount     = ((Double)logicalList.get(2)).doubleValue();
                    if(logicalrowcount != 0)
                        avgLogicalRead  = totLogicalReadSum/logicalrowcount;
                }
                measureList.add(new Double(avgLogicalRead));
                measureList.add(new Double(maxLogicalRead));

                double totPagePhySum = 0.0, maxPhy  = 0.0, avgPhy = 0.0, phyRowCount = 0.0;
                if(phyList != null){
                    totPagePhySum   = ((Double)phyList.get(0)).doubleValue();
                    maxPhy          = ((Double)phyList.get(1)).doubleValue();
                    phyRowCount     = ((Double)phyList.get(2)).doubleValue();
                    if(phyRowCount != 0)
                        avgPhy      = totPagePhySum/phyRowCount;
                }
                measureList.add(new Double(avgPhy));
                measureList.add(new Double(maxPhy));

                double totModifySum = 0.0, maxModify = 0.0, avgModify = 0.0,modifyRowCount = 0.0;
                if(pageList != null){
                    totModifySum    = ((Double)pageList.get(0)).doubleValue();
                    maxModify       = ((Double)pageList.get(1)).doubleValue();
                    modifyRowCount  = ((Double)pageList.get(2)).doubleValue();
                    if(modifyRowCount != 0)
                        avgModify = totModifySum/modifyRowCount;
                }
                measureList.add(new Double(avgModify));
                measureList.add(new Double(maxModify));

                double  totWaitSum  = 0.0, maxWait  = 0.0, avgWait  = 0.0, waitRowCount = 0.0;
                if(waitList != null){
                    totWaitSum      =  ((Double)waitList.get(0)).doubleValue();
                    maxWait         = ((Double)waitList.get(1)).doubleValue();
                    waitRowCount    = ((Double)waitList.get(2)).doubleValue();
                    if(waitRowCount != 0)
                        avgWait     = totWaitSum/waitRowCount;
                }
                measureList.add(new Double(avgWait));
                measureList.add(new Double(maxWait));

                if(isDebug){
                    System.out.println("["+getClass().getName()+"]-Final MeasureList"+" "+"==>"+sqlInfo+"-->"+measureList);
                }
                // One measure per database name, carrying the ten-value list.
                addNewMeasure(sqlInfo,measureList);
            }
        }catch(Exception e){
            e.printStackTrace();
        }                            // end of try .. catch for the measure preparing code.
    }                                // end of computeMeasures function

    /**
     * Appends each key of h to allInfoList unless it is already present; the contains check scans
     * the whole list each time.
     */
    private void getKeys(Hashtable h){

        Enumeration enu = h.keys();
        String key;
        while(enu.hasMoreElements()){
            key =(String)enu.nextElement();
            if(!allInfoList.contains(key))
                allInfoList.add(key);
        }
    }

    /*
     * Function for executing cpuTime Query and adding/inserting into
     * the respective hashtable
     * Returning the sum of CPUtime for a given DB
     */
    private Hashtable getCpuTime(SybStatement stmt, String query){

        // Runs the CPU query and folds its rows into database name -> [sum of TotCpuTime,
        // first-seen TotCpuTime, row count], where the descending sort makes the first-seen value
        // the maximum. It also stores formatted rows for the first d_ddrowcount + 1 result rows in
        // ddCpuHash and returns the aggregate table, which is empty if the query fails at once.
        ResultSet rs;
        rs = null;
        String queryString = new String(query);
        int rowCount = 0;
        Hashtable cpuTimeHash = new Hashtable();

        try{

            String checkKey     = "";
            String dbname       = "";
            String info         = "";
            String batchid      = "";
            String procid       = "" ;
            String rowString    = "";

            double cpuTime=0.0 , logicalRead =0.0;
            double physical  = 0.0, pagemodified = 0.0;
            double longwaited = 0.0;

            rs = stmt.executeQuery(queryString);            // gets the SQL info

            while (rs.next()) {

                String dbid         = rs.getString(1);
                dbname              = rs.getString(2);
                batchid             = rs.getString(3);
                procid              = rs.getString(4);
                cpuTime             = rs.getDouble(5);
                logicalRead         = rs.getDouble(6);
                physical            = rs.getDouble(7);
                pagemodified         = rs.getDouble(8);
                longwaited          = rs.getDouble(9);

                // rowCount is a running index over the whole result, not per database, and the
                // post-increment compares the old value. With d_ddrowcount at 5, rows at index 0
                // to 5 are kept, six in all, and every later row gets an empty string. The nine
                // fields are joined with ~!~ in result column order.
                if( rowCount++ <= d_ddrowcount )
                    rowString = dbid + "~!~" + dbname + "~!~" + batchid + "~!~" + procid + "~!~" + cpuTime + "~!~" + logicalRead + "~!~" + physical+ "~!~"+pagemodified+"~!~"+longwaited;
                else
                    rowString = "";

                // Existing database: add this row's value to the sum and raise the count. The
                // stored maximum is left as is, because the sort already put the largest value
                // first.
                if( cpuTimeHash.containsKey(dbname)){

                    ArrayList arrList = (ArrayList)cpuTimeHash.get(dbname);

                    double tmpSum = ((Double)arrList.get(0)).doubleValue();
                    double max   = ((Double)arrList.get(1)).doubleValue();
                    double rowCnt = ((Double)arrList.get(2)).doubleValue();
		    
                    tmpSum = tmpSum + cpuTime;
                    rowCnt = rowCnt + 1;

                    // A new list is built and put back instead of updating the old one in place;
                    // the stored entry ends up with the same values.
                    ArrayList l_arrList = new ArrayList();
                    l_arrList.add(new Double(tmpSum));
                    l_arrList.add(new Double(max));
                    l_arrList.add(new Double(rowCnt));

                    cpuTimeHash.put(dbname,l_arrList);

                    //put into ddcpuhash
                    if( ( rowString != null ) && ( rowString.length()>0 ) ){
                        // This get cannot return null. Kept rows form a prefix of the result, so
                        // if this row is kept, the database's first row was kept as well and the
                        // else branch created the list.
                        ArrayList l_ddList = (ArrayList)ddCpuHash.get(dbname);
                        l_ddList.add(rowString);
                        ddCpuHash.put(dbname,l_ddList);
                    }

                }else{

                    // First row for this database: the sum and the maximum both start at its value
                    // and the count at 1. When the row is kept, the put below replaces any list
                    // left in ddCpuHash from an earlier cycle.
                    double  rowCnt= 1.0;
                    ArrayList arrList = new ArrayList();
                    arrList.add(new Double(cpuTime));
                    arrList.add(new Double(cpuTime));
                    arrList.add(new Double(rowCnt));

                    cpuTimeHash.put(dbname,arrList);

                    //put into ddcpuhash
                    if( ( rowString != null ) && ( rowString.length()>0 ) ){
                        ArrayList l_ddList = new ArrayList();
                        l_ddList.add(rowString);
                        ddCpuHash.put(dbname,l_ddList);
                    }
                }
            }                                                       // end of while
        }catch(Exception e) {
            // Logs the error and returns the rows aggregated before the failure. A null database
            // name also ends up here, because Hashtable throws NullPointerException for null keys.
            logToErrorFile("Error :","SybStmtStatsTest execute Query ",e.toString());
            e.printStackTrace();
            return cpuTimeHash;
        }finally{
            // Closes the result set on every path, so the shared statement can run the next query.
            if(rs != null)
                closeRs(rs);
        }

        return cpuTimeHash;

    }                                                    //end of getCpuTime

    /*
     * Function for executing getLogicalRead Query and adding into
     * the respective hashtable
     * Returning the sum of LogicalRead for a given DB.
     */

    private Hashtable getLogicalRead(SybStatement stmt, String query){

        // Same aggregation as getCpuTime, but over TotLogicalReads in column 6, with detail rows
        // going to ddLogicalReadHash. The index cut-off, the prefix rule and the first-row maximum
        // work the same way.
        ResultSet rs;

        rs = null;
        String queryString = new String(query);
        int rowCount = 0;
        Hashtable logicalReadHash = new Hashtable();

        try{

            String checkKey     = "";
            String dbname       = "";
            String info         = "";
            String batchid      = "";
            String procid       = "";
            String rowString    = "";

            double cpuTime      = 0.0;
            double logicalRead  = 0.0;
            double physical     = 0.0;
            double pagemodified = 0.0;
            double longwaited   = 0.0;

            rs = stmt.executeQuery(queryString);

            while (rs.next()) {

                String dbid         = rs.getString(1);
                dbname              = rs.getString(2);
                batchid             = rs.getString(3);
                procid              = rs.getString(4);
                cpuTime             = rs.getDouble(5);
                logicalRead         = rs.getDouble(6);
                physical            = rs.getDouble(7);
                pagemodified        = rs.getDouble(8);
                longwaited          = rs.getDouble(9);
                // The cut-off counts rows across all databases, so with d_ddrowcount at 5 only the
                // six highest rows of the whole result are kept as detail.
                if( rowCount++ <= d_ddrowcount )
                    rowString = dbid + "~!~" + dbname + "~!~" + batchid + "~!~" + procid + "~!~" + cpuTime + "~!~" + logicalRead + "~!~" + physical+ "~!~"+pagemodified+"~!~"+longwaited;
                else
                    rowString = "";

                // Existing database: the sum and count grow, and the maximum stays at the first,
                // largest value.
                if(logicalReadHash.containsKey(dbname)){

                    ArrayList arrList = (ArrayList)logicalReadHash.get(dbname);
                    double tmpSum = ((Double)arrList.get(0)).doubleValue();
                    double max  = ((Double)arrList.get(1)).doubleValue();
                    double rowCnt =((Double)arrList.get(2)).doubleValue();

                    tmpSum = tmpSum + logicalRead;
                    rowCnt = rowCnt + 1;

                    ArrayList l_arrList = new ArrayList();
                    l_arrList.add(new Double(tmpSum));
                    l_arrList.add(new Double(max));
                    l_arrList.add(new Double(rowCnt));

                    logicalReadHash.put(dbname,l_arrList);

                    //put into ddLogicalReadHash
                    if( ( rowString != null ) && ( rowString.length()>0 ) ){
                        // Non-null for the same prefix reason as in getCpuTime.
                        ArrayList l_ddList = (ArrayList)ddLogicalReadHash.get(dbname);
                        l_ddList.add(rowString);
                        ddLogicalReadHash.put(dbname, l_ddList);
                    }

                }else{

                    // First row for this database: the sum and maximum start at its logical reads
                    // and the count at 1.
                    double  rowCnt= 1.0;
                    ArrayList arrList = new ArrayList();
                    arrList.add(new Double(logicalRead));
                    arrList.add(new Double(logicalRead));
                    arrList.add(new Double(rowCnt));
                    logicalReadHash.put(dbname,arrList);

                    //put into ddLogicalReadHash
                    if( ( rowString != null ) && ( rowString.length()>0 ) ){
                        ArrayList l_ddList = new ArrayList();
                        l_ddList.add(rowString);
                        ddLogicalReadHash.put(dbname, l_ddList);
                    }

                }
            }
        }catch(Exception e) {
            logToErrorFile("Error :","SybStmtStatsTest execute query ",e.toString());
            e.printStackTrace();
            // Returns the partial table, so computeMeasures still reports whatever was read before
            // the error.
            return logicalReadHash;
        }finally{
            if(rs != null)
                closeRs(rs);
        }
        return logicalReadHash;
    }                                    // end of getLogicalRead function

    /*
     * Function for executing phyRead Query and adding into the
     * respective Hashtable.
     * Returning the sum of Physical Reads for a given DB.
     */
    private Hashtable getPhyRead(SybStatement stmt, String querystring){

        // Same aggregation over TotPhysicalReads in column 7, with detail rows in ddPhyReadHash.
        // For example, physical reads of 40 then 10 for one database give [50, 40, 2].
        ResultSet rs;
        rs = null;
        String queryString = new String(querystring);
        int rowCount = 0;
        Hashtable physicalReadHash = new Hashtable();

        try
        {
            String checkKey     = "";
            String dbname       = "";
            String infoString   = "";
            String batchid      = "";
            String procid       = "" ;
            String rowString    ="";

            double cpuTime      = 0.0;
            double logicalRead  = 0.0;
            double physical     = 0.0;
            double pagemodified = 0.0;
            double longwaited   = 0.0;

            rs = stmt.executeQuery(queryString);

            while (rs.next()) {

                String dbid         = rs.getString(1);
                dbname              = rs.getString(2);
                batchid             = rs.getString(3);
                procid              = rs.getString(4);
                cpuTime             = rs.getDouble(5);
                logicalRead         = rs.getDouble(6);
                physical            = rs.getDouble(7);
                pagemodified        = rs.getDouble(8);
                longwaited          = rs.getDouble(9);

                if(rowCount++ <= d_ddrowcount)
                    rowString  = dbid + "~!~" + dbname + "~!~" + batchid + "~!~" + procid + "~!~" + cpuTime + "~!~" + logicalRead + "~!~" + physical + "~!~"+ pagemodified + "~!~"+longwaited;
                else
                    rowString = "";

                // Existing database: add this row's physical reads and raise the count; the
                // maximum already holds the first, largest value.
                if(  physicalReadHash.containsKey(dbname)){

                    ArrayList arrList = (ArrayList)physicalReadHash.get(dbname);
                    double tmpSum = ((Double)arrList.get(0)).doubleValue();
                    double max   = ((Double)arrList.get(1)).doubleValue();
                    double rowCnt = ((Double)arrList.get(2)).doubleValue();

                    tmpSum = tmpSum + physical;
                    rowCnt = rowCnt+1;

                    ArrayList l_arrList = new ArrayList();
                    l_arrList.add(new Double(tmpSum));
                    l_arrList.add(new Double(max));
                    l_arrList.add(new Double(rowCnt));

                    physicalReadHash.put(dbname,l_arrList);

                    // put into ddPhyReadHash
                    if( ( rowString != null ) && ( rowString.length()>0 )){
                        // Non-null because the kept rows form a prefix, as in getCpuTime.
                        ArrayList l_ddList = (ArrayList)ddPhyReadHash.get(dbname);
                        l_ddList.add(rowString);
                        ddPhyReadHash.put(dbname, l_ddList);
                    }

                }else{

                    // First row for this database starts the sum and maximum at its physical
                    // reads.
                    double rowCnt = 1.0;
                    ArrayList arrList = new ArrayList();
                    arrList.add(new Double(physical));
                    arrList.add(new Double(physical));
                    arrList.add(new Double(rowCnt));
                    physicalReadHash.put(dbname,arrList);

                    // put into ddPhyReadHash
                    if( ( rowString != null ) && ( rowString.length()>0 )){
                        ArrayList l_ddList = new ArrayList();
                        l_ddList.add(rowString);
                        ddPhyReadHash.put(dbname, l_ddList);
                    }
                }
            }
        }catch(Exception e) {
            logToErrorFile("Error :","SybStmtStatsTest execute Query ",e.toString());
            e.printStackTrace();
            return physicalReadHash;
        }finally{
            if(rs != null)
                closeRs(rs);
        }
        return physicalReadHash;
    }                        // end of getPhyRead function

    /*
     * Function for executing pageModified Query and adding into the
     * respective Hashtable.
     * Returning the sum of pagemodified for a given DB.
     */
    private Hashtable getPageModified(SybStatement stmt, String querystring){

        // Same aggregation over TotPagesModified in column 8, with detail rows in
        // ddPageModifyHash.
        ResultSet rs;
        rs = null;
        String queryString = new String(querystring);
        int rowCount = 0;
        Hashtable pageModifiedHash = new Hashtable();

        try{
            String checkKey     = "";
            String dbname       = "";
            String infoString   = "";
            String batchid      = "";
            String procid       = "";
            String rowString    = "";

            double cpuTime      = 0.0;
            double logicalRead  = 0.0;
            double physical     = 0.0;
            double pagemodified = 0.0;
            double longwaited   = 0.0;

            rs = stmt.executeQuery(queryString);

            while (rs.next()) {

                String dbid         = rs.getString(1);
                dbname              = rs.getString(2);
                batchid             = rs.getString(3);
                procid              = rs.getString(4);
                cpuTime             = rs.getDouble(5);
                logicalRead         = rs.getDouble(6);
                physical            = rs.getDouble(7);
                pagemodified        = rs.getDouble(8);
                longwaited          = rs.getDouble(9);

                if(rowCount++ <= d_ddrowcount)
                    rowString  = dbid + "~!~" + dbname + "~!~" + batchid + "~!~" + procid + "~!~" + cpuTime + "~!~" + logicalRead + "~!~" + physical+ "~!~"+pagemodified+"~!~"+longwaited;
                else
                    rowString = "";

                if(  pageModifiedHash.containsKey(dbname)){

                    ArrayList arrList = (ArrayList)pageModifiedHash.get(dbname);
                    double tmpSum = ((Double)arrList.get(0)).doubleValue();
                    double max  = ((Double)arrList.get(1)).doubleValue();
                    // Named rowCount1 because rowCount, the running row index, is already in scope
                    // in this method and Java forbids redeclaring it inside the block.
                    double rowCount1 = ((Double)arrList.get(2)).doubleValue();

                    tmpSum    = tmpSum + pagemodified;
                    rowCount1 = rowCount1+ 1.0;

                    ArrayList l_arrList = new ArrayList();
                    l_arrList.add(new Double(tmpSum));
                    l_arrList.add(new Double(max));
                    l_arrList.add(new Double(rowCount1));

                    pageModifiedHash.put(dbname,l_arrList);

                    // put into ddPageModifyHash
                    if( ( rowString != null ) && ( rowString.length()>0 )){
                        // Non-null because the kept rows form a prefix, as in getCpuTime.
                        ArrayList l_ddList = (ArrayList)ddPageModifyHash.get(dbname);
                        l_ddList.add(rowString);
                        ddPageModifyHash.put(dbname, l_ddList);
                    }

                }else{

                    // First row for this database starts the sum and maximum at its pages
                    // modified.
                    double rowCnt= 1.0;
                    ArrayList arrList = new ArrayList();
                    arrList.add(new Double(pagemodified));
                    arrList.add(new Double(pagemodified));
                    arrList.add(new Double(rowCnt));
                    pageModifiedHash.put(dbname,arrList);

                    // put into ddPageModifyHash
                    if( ( rowString != null ) && ( rowString.length()>0 )){
                        ArrayList l_ddList = new ArrayList();
                        l_ddList.add(rowString);
                        ddPageModifyHash.put(dbname, l_ddList);
                    }
                }
            }
        }catch(Exception e) {
            logToErrorFile("Error :","SybStmtStatsTest execute Query ",e.toString());
            e.printStackTrace();
            return pageModifiedHash;
        }finally{
            if(rs != null)
                closeRs(rs);
        }
        return pageModifiedHash;
    }                            // end of getPageModified function

    /*
     * Function for executing LongWaited Query and adding into the
     * Respective Hashtable.
     * Returning the sum of WaitTime for a given DB.
     */
    private Hashtable getLongWaited(SybStatement stmt,String querystring) {


        // Same aggregation over TotWaitTime in column 9, with detail rows in ddLongWaitedHash.
        ResultSet rs;
        rs = null;
        Hashtable timeHash = new Hashtable();

        String queryString = new String(querystring);
        int rowCount = 0;

        try{

            String checkKey     = "";
            String dbname       = "";
            String infoString   = "";
            String batchid      = "";
            String procid       = "";
            String rowString    = "";

            double cpuTime      = 0.0;
            double logicalRead  = 0.0;
            double physical     = 0.0;
            double pagemodified = 0.0;
            double longwaited   = 0.0;

            rs = stmt.executeQuery(queryString);

            while (rs.next()) {

                String dbid         = rs.getString(1);
                dbname              = rs.getString(2);
                batchid             = rs.getString(3);
                procid              = rs.getString(4);
                cpuTime             = rs.getDouble(5);
                logicalRead         = rs.getDouble(6);
                physical            = rs.getDouble(7);
                pagemodified        = rs.getDouble(8);
                longwaited          = rs.getDouble(9);

                if( rowCount++ <= d_ddrowcount )
                    rowString = dbid + "~!~" + dbname + "~!~" + batchid + "~!~" + procid + "~!~" + cpuTime + "~!~" + logicalRead + "~!~" + physical+ "~!~"+pagemodified+"~!~"+longwaited;
                else
                    rowString = "";

                // Existing database: add this row's wait time and raise the count; the maximum
                // stays at the first value seen.
                if(timeHash.containsKey(dbname)){

                    ArrayList arrList = (ArrayList)timeHash.get(dbname);
                    double tmpSum = ((Double)arrList.get(0)).doubleValue();
                    double    max  = ((Double)arrList.get(1)).doubleValue();
		    
                    double count = ((Double)arrList.get(2)).doubleValue();

                    tmpSum=tmpSum + longwaited ;
                    count = count+1;

                    ArrayList l_arrList = new ArrayList();
                    l_arrList.add(new Double(tmpSum));
                    l_arrList.add(new Double(max));
                    l_arrList.add(new Double(count));

                    timeHash.put(dbname, l_arrList);

                    // put into ddLongWaitedHash
                    if( ( rowString != null ) && ( rowString.length()>0 )){
                        // Non-null because the kept rows form a prefix, as in getCpuTime.
                        ArrayList l_ddList = (ArrayList)ddLongWaitedHash.get(dbname);
                        l_ddList.add(rowString);
                        ddLongWaitedHash.put(dbname, l_ddList);
                    }

                }else{

                    // First row for this database starts the sum and maximum at its wait time.
                    double count = 1.0;
                    ArrayList arrList = new ArrayList();
                    arrList.add(new Double(longwaited));
                    arrList.add(new Double(longwaited));
                    arrList.add(new Double(count));
                    timeHash.put(dbname,arrList);

                    // put into ddLongWaitedHash
                    if( ( rowString != null ) && ( rowString.length()>0 )){
                        ArrayList l_ddList = new ArrayList();
                        l_ddList.add(rowString);
                        ddLongWaitedHash.put(dbname, l_ddList);
                    }
                }
            }                            // end of while rs.next
        }catch(Exception e) {
            logToErrorFile("Error :","SybStmtStatsTest execute Query ",e.toString());
            e.printStackTrace();
            return timeHash;
        }finally{
            if(rs != null)
                closeRs(rs);
        }
        return  timeHash;
    }                                    // end of getLongWaited function

    /**
     * Opens a jConnect connection to host:port with the given credentials and the current
     * defaultCharSet, with auto-commit turned off. On any failure, including a driver class that
     * cannot be loaded, it logs the error and returns null.
     */
    private SybConnection getConnection(String targetHost1,String portNo1, String user, String password)
    {
        SybConnection con = null;

        try
        {
            // Loads the driver class named in driver, which registers it with DriverManager before
            // the lookup below.
            Class.forName(driver);
            StringBuffer buf = new StringBuffer();
            // Builds the URL as jdbc:sybase:Tds:host:port; for example, host db1 and port 5000
            // give jdbc:sybase:Tds:db1:5000.
            buf.append("jdbc:sybase:Tds:");
            buf.append(targetHost1); buf.append(":"); buf.append(portNo1);
            String url = buf.toString();

            Properties props = new Properties();
            props.put("user",user);
            props.put("password",password);
            // defaultCharSet holds the server's charset once computeMeasures has looked it up,
            // which is why the lookup must come before the first connection.
            props.put("charset",defaultCharSet);
            props.put("IS_CLOSED_TEST","INTERNAL");
            props.put("REPEAT_READ","false");

            con=(SybConnection)DriverManager.getConnection(url,props);
            // The cast and setAutoCommit also run inside the try, so a failure here is logged and
            // yields null as well.
            con.setAutoCommit(false);

        }catch (Exception e)
        {
             logToErrorFile("Error :","Exception while Connection ",e.toString());
             e.printStackTrace();
             return null;
        }

        return con;
    }

    /**
     * Closes quietly; any error from close is ignored.
     */
    private void closeRs(ResultSet rs){
        if (rs != null){
            try{
                rs.close();
                rs = null;
            }catch(Exception e){}
        }
    }

    /**
     * Prints close errors without rethrowing them, so computeMeasures still reaches closeConn
     * after a failed statement close.
     */
    private void closeStmt(SybStatement stmt){

        if( stmt != null ){
            try{
                stmt.close();
                stmt = null;
            }catch(Exception e){
              e.printStackTrace();
            }catch(Throwable t){
              t.printStackTrace();
            }
        }
    }

    /**
     * Prints close errors without rethrowing them; callers check for null before calling.
     */
    private void closeConn(SybConnection con){

        if( con != null ){
            try{
                con.close();
                con = null;
            }catch(Exception e){
              e.printStackTrace();
            }catch(Throwable t){
              t.printStackTrace();
            }
        }
    }

    /**
     * Runs one measurement cycle with the command-line parameters and passes computeMeasures an
     * empty Hashtable.
     */
    public static void main(String[] args)
    {
        SybStmtStatsTest sybStmtStatsTestobj = new SybStmtStatsTest(args);
        Hashtable h = new Hashtable();
        sybStmtStatsTestobj.computeMeasures(h); //for Testing
    }

}
