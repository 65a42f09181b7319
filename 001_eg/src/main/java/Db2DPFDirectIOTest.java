/*
 * Polls DB2 snapshot counters for every database partition over JDBC and turns them into direct
 * read, direct write and bufferpool I/O rates. computeMeasures calls getIoStats, which opens a
 * connection, resolves the server version through getVersion until that check is marked done, and
 * picks the matching snapshot table function. Cumulative counters from each poll are kept in
 * prevValues under a "DBNAME_PARTITION" key, so rates only appear from the second poll of a key
 * onward; before that, or when a delta is negative, the key reports -5. getIoStats also rebuilds
 * activeDatabases, which computeMeasures then checks for each key.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * DB2 Partition Direct IO Test implementation via JDBC
 * Measures obtained are :
 * 1. Direct reads per second
 * 2. Direct writes per second
 * 3. Total bufferpool i/os per second
 */


public class Db2DPFDirectIOTest extends GenericTest
{
    //Previous counter values per database partition, in this order:
    //DIRECT_READS, DIRECT_WRITES, POOL_DATA_P_READS, POOL_DATA_WRITES,
    //POOL_INDEX_P_READS, POOL_INDEX_WRITES
    private Hashtable prevValues = null;

    /**
     * Number of values per reported entry, in this order: direct read rate, direct write rate,
     * bufferpool I/O rate.
     */
    private static final int MEASURES_COUNT = 3;

    private String user;
    private String password;
    private String dbName;
    /**
     * Keys seen in the most recent getIoStats poll; it is replaced on every successful query, so
     * computeMeasures must run after getIoStats.
     */
    private ArrayList activeDatabases;
    /**
     * Version as major.release, for example 9.7; it selects the snapshot function used in
     * getIoStats.
     */
    private double Db2Version = 0;
    /**
     * Set by getVersion once the version query has returned, so later polls reuse Db2Version
     * instead of querying again.
     */
    private boolean validCheckDone = false;

    /**
     * Snapshot SQL chosen in getIoStats; it is kept between calls and reused when no version range
     * matches.
     */
    String query = "";

    /**
     * Constructor. It reads the connection and debug parameters of the test.
     */


    public Db2DPFDirectIOTest(String[] args)
    {
        super(args);
        isDynamicInfoTest = true;
        setMeasureCount(MEASURES_COUNT);
        user = getValueForParam("user");
        password = getValueForParam("password");
        dbName = getValueForParam( "database" );
        String strDebug = getValueForParam("debug");
        // A missing debug parameter turns tracing off, "true" or "yes" (any case) turns it on, and
        // any other value leaves debug as the superclass set it.
        if (strDebug == null)
        {
           debug = false;
        }
        if (strDebug != null && (strDebug.equalsIgnoreCase("true") || strDebug.equalsIgnoreCase("yes")))
        {
            debug = true;
        }
        prevValues = new Hashtable();
    }

    /**
     * main method
     *
     * @param args  test arguments
     */

    public static void main(String args[])
    {
        // Runs a single poll from the command line; the new instance has an empty prevValues, so
        // every partition reports -5.
        Db2DPFDirectIOTest test = new Db2DPFDirectIOTest(args);
        Hashtable dt = new Hashtable();
        test.computeMeasures(dt);
    }

    /**
     * Computes the measures and fills measures in Hashtable
     *
     * @param params  -
     */

    public void computeMeasures(Hashtable params)
    {
        // getIoStats returns null when no connection is made and an empty table when the query
        // yields no rows; both end the poll with no measures added.
        Hashtable dt = getIoStats();
        if (debug) {
           System.out.println("[Db2DPFDirectIOTest]measureDt=====>" + dt );
        }

        if (dt==null || dt.size() == 0)
            return;
        
        Enumeration enums = dt.keys();
        while( enums.hasMoreElements() )
	{
             String strDbName = (String)enums.nextElement();
             if (debug)
             {
                 System.out.println("[Db2DPFDirectIoTest]strDbName======>" + strDbName );
                 System.out.println("[Db2DPFDirectTest]activeDatabases======>" + activeDatabases );
             }
             ArrayList valList = (ArrayList)dt.get(strDbName);
             // Keys found in this poll get their computed rates; any other key gets three -5
             // values from getNotAvailableMeasures.
             if ( activeDatabases.contains( strDbName) )
             {
               //return measures
               addNewMeasure(strDbName , valList);
             }
             else
             {
               //return -5
               addNewMeasure(strDbName,getNotAvailableMeasures());
             }
        }
    }

    /**
     * Runs the snapshot query and computes the rates per database partition
     *
     * @return  Hashtable containing the DB Names as the key and ArrayList containing the
      * following measures as the value, or null if no connection could be obtained
     * 1. Direct reads per second
     * 2. Direct writes per second
     * 3. Total bufferpool i/os per second
     */

    public Hashtable getIoStats()
    {

        // -5 marks a measure as not available; these values are reset for each row.
        double directReadRate = -5;
        double directWriteRate = -5;
        double bufferpoolIoRate = -5;
        double currDirectReads=0;
        double prevDirectReads=0;
        double currDirectWrites=0;
        double prevDirectWrites=0;
        double currBpoolData=0;
        double prevBpoolData=0;
        double currBpoolIndex=0;
        double prevBpoolIndex=0;

        Statement stmt = null;
        ResultSet rs = null;
        ArrayList arrList = null;

        Hashtable retVal = new Hashtable();
        Hashtable tmpHash = new Hashtable();
        // A new helper and connection are made on every poll and closed before returning.
        DB2JdbcHelper db2Help = new DB2JdbcHelper( targetHost, portNo, user, password, dbName);
        Connection con = db2Help.getConnection();

        if(con == null)
        {
            //return null for all measures, the machine is not available
            System.out.println("Error in getting database connection");
            return null;
        }
        // The version lookup runs until getVersion marks it done, so a failed lookup is retried on
        // the next poll.
        if (!validCheckDone){
           Db2Version = getVersion();
        }

        // Chooses the snapshot function for the detected version: 9.1 to 9.4, 9.5 to 9.6, or 9.7
        // and later. All three queries return the same columns ordered by partition number.
        if ((Db2Version >= 9.1) &&(Db2Version<=9.4) ){
            query = "SELECT DBPARTITIONNUM,DB_NAME, DIRECT_READS, DIRECT_WRITES, POOL_DATA_P_READS, POOL_DATA_WRITES,"
                    + "POOL_INDEX_P_READS, POOL_INDEX_WRITES FROM TABLE(SNAP_GET_DB_V91(CAST (NULL AS VARCHAR(128)))) AS T order by DBPARTITIONNUM";
           }
        else if ((Db2Version >= 9.5) &&(Db2Version<=9.6) ){
            query = "SELECT DBPARTITIONNUM,DB_NAME, DIRECT_READS, DIRECT_WRITES, POOL_DATA_P_READS, POOL_DATA_WRITES,"
                    + "POOL_INDEX_P_READS, POOL_INDEX_WRITES FROM TABLE(SNAP_GET_DB_V95(CAST (NULL AS VARCHAR(128)))) AS T order by DBPARTITIONNUM";
           }
        else if (Db2Version >= 9.7){
            query = "SELECT DBPARTITIONNUM,DB_NAME, DIRECT_READS, DIRECT_WRITES, POOL_DATA_P_READS, POOL_DATA_WRITES,"
                    + "POOL_INDEX_P_READS, POOL_INDEX_WRITES FROM TABLE(SNAP_GET_DB_V97(CAST (NULL AS VARCHAR(128)))) AS T order by DBPARTITIONNUM";
           }
        try
        {
            stmt = con.createStatement();
            rs = stmt.executeQuery(query);

            if (debug) {
               System.out.println("[Db2DPFDirectIoTest]query=====>" + query);
            }
            // Rebuilt from scratch here, so partitions that stopped reporting drop out of the
            // active list.
            activeDatabases = new ArrayList();
            String strDbName = null;
            while (rs.next())
            {
                //a partition without previous values reports -5
                directReadRate = -5;
                // Reset per row so one partition's rates never carry over to the next row.
                directWriteRate = -5;
                bufferpoolIoRate = -5;
                String dbPartNum = rs.getString("DBPARTITIONNUM");
                String tmpDbName = rs.getString("DB_NAME");
                // The partition number is appended so that each partition of one database keeps
                // its own history; for example "SAMPLE" on partition 0 becomes "SAMPLE_0".
                strDbName = tmpDbName + "_" + dbPartNum;
                double DIRECT_READS = rs.getDouble("DIRECT_READS");
                double DIRECT_WRITES = rs.getDouble("DIRECT_WRITES");
                double POOL_DATA_P_READS = rs.getDouble("POOL_DATA_P_READS");
                double POOL_DATA_WRITES = rs.getDouble("POOL_DATA_WRITES");
                double POOL_INDEX_P_READS = rs.getDouble("POOL_INDEX_P_READS");
                double POOL_INDEX_WRITES = rs.getDouble("POOL_INDEX_WRITES");

                if (debug)
                {
                    System.out.println("[Db2DPFDirectIoTest]curr DIRECT_READS===>" + DIRECT_READS + "  info====>" + strDbName );
                    System.out.println("[Db2DPFDirectIoTest]curr DIRECT_WRITES===>" + DIRECT_WRITES + "  info====>" + strDbName );
                    System.out.println("[Db2DPFDirectIoTest]curr POOL_DATA_P_READS===>" + POOL_DATA_P_READS + "  info====>" + strDbName );
                    System.out.println("[Db2DPFDirectIoTest]curr POOL_DATA_WRITES===>" + POOL_DATA_WRITES + "  info====>" + strDbName );
                    System.out.println("[Db2DPFDirectIoTest]curr POOL_INDEX_P_READS===>" + POOL_INDEX_P_READS + "  info====>" + strDbName );
                    System.out.println("[Db2DPFDirectIoTest]curr POOL_INDEX_WRITES===>" + POOL_INDEX_WRITES + "  info====>" + strDbName );
                }

                // Listed as active even on its first poll, when its rates are still -5.
                activeDatabases.add(strDbName);
                arrList = (ArrayList) prevValues.get(strDbName);
                // First sight of this key: its counters are only stored, and all three rates stay
                // -5.
                if (arrList == null)
                {
                  arrList = new ArrayList(6);
                  arrList.add(new Double(DIRECT_READS));
                  arrList.add(new Double(DIRECT_WRITES));
                  arrList.add(new Double(POOL_DATA_P_READS));
                  arrList.add(new Double(POOL_DATA_WRITES));
                  arrList.add(new Double(POOL_INDEX_P_READS));
                  arrList.add(new Double(POOL_INDEX_WRITES));
                }
                else
                {
                     prevDirectReads =  ((Double)arrList.get(0)).doubleValue();
                     prevDirectWrites =  ((Double)arrList.get(1)).doubleValue();
                     double prevPoolDataReads = ((Double)arrList.get(2)).doubleValue();
                     double prevPoolDataWrites =  ((Double)arrList.get(3)).doubleValue();
                     double prevPoolIndexReads =  ((Double)arrList.get(4)).doubleValue();
                     double prevPoolIndexWrites =  ((Double)arrList.get(5)).doubleValue();

                     // Sums the four bufferpool counter deltas, for example data reads +40, data
                     // writes +10, index reads +30 and index writes +20 give 100.
                     double bpIOs = (POOL_DATA_P_READS - prevPoolDataReads ) + (POOL_DATA_WRITES - prevPoolDataWrites) + (POOL_INDEX_P_READS - prevPoolIndexReads)  + ( POOL_INDEX_WRITES  - prevPoolIndexWrites);
                         // With a positive interval, reads going from 1000 to 1600 over an
                         // interval of 300 give 2.0. A zero or negative interval reports 0 instead
                         // of dividing.
                         if (timeSinceLastTest >0)
                         {
                           directReadRate = (DIRECT_READS - prevDirectReads)/timeSinceLastTest;
                           directWriteRate = (DIRECT_WRITES - prevDirectWrites)/timeSinceLastTest;
                           bufferpoolIoRate = bpIOs/timeSinceLastTest;
                         }
                         else
                         {
                           directReadRate =             0;
                           directWriteRate =           0;
                           bufferpoolIoRate =         0;
                          }

             if (debug) {
               System.out.println("[Db2DPFDirectIoTest]prev DIRECT_READS===>" + prevDirectReads  + "  info====>" + strDbName);
               System.out.println("[Db2DPFDirectIoTest]prev DIRECT_WRITES===>" + prevDirectWrites  + "  info====>" + strDbName);
               System.out.println("[Db2DPFDirectIoTest]prev POOL_DATA_P_READS===>" + prevPoolDataReads  + "  info====>" + strDbName);
               System.out.println("[Db2DPFDirectIoTest]prev POOL_DATA_WRITES===>" + prevPoolDataWrites  + "  info====>" + strDbName);
               System.out.println("[Db2DPFDirectIoTest]prev POOL_INDEX_P_READS===>" + prevPoolIndexReads  + "  info====>" + strDbName);
               System.out.println("[Db2DPFDirectIoTest]prev POOL_INDEX_WRITES===>" + prevPoolIndexWrites  + "  info====>" + strDbName);
              }
                      // Overwrites the stored list in place; positions must match the order used
                      // when the list was first filled.
                      arrList.set(0, new Double(DIRECT_READS));
                      arrList.set(1, new Double(DIRECT_WRITES));
                      arrList.set(2, new Double(POOL_DATA_P_READS));
                      arrList.set(3, new Double(POOL_DATA_WRITES));
                      arrList.set(4, new Double(POOL_INDEX_P_READS));
                      arrList.set(5, new Double(POOL_INDEX_WRITES));
                   }
                if (debug) {
              System.out.println("[Db2DPFDirectIoTest]Direct_read_rate===>" + directReadRate  + "  info====>" + strDbName);
              System.out.println("[Db2DPFDirectIoTest]Direct_write_rate===>" + directWriteRate  + "  info====>" + strDbName);
              System.out.println("[Db2DPFDirectIoTest]Buffer_pool_io_rate===>" + bufferpoolIoRate  + "  info====>" + strDbName);
                 }
                // Stores the list so the next poll computes deltas against this poll's counters.
                prevValues.put(strDbName, arrList);
                ArrayList m = new ArrayList(MEASURES_COUNT);
                
               // A negative rate, for example after counters drop between polls, is reported as -5
               // rather than as a negative value.
               m.add(new Double(directReadRate >= 0 ? directReadRate : -5));
               m.add(new Double(directWriteRate >= 0 ? directWriteRate : -5));
               m.add(new Double(bufferpoolIoRate >= 0 ? bufferpoolIoRate  : -5));
               tmpHash.put(strDbName, m);
            }
        }
        catch( Exception e )
        {
            // An error mid-loop keeps the rows already processed, so the returned table may hold
            // only some partitions.
            System.out.println("Exception occured in IBMDb2DirectIOTest " + e);
        }
        finally
        {
           // The result set and statement are closed on both success and error; the connection is
           // closed after this block.
           db2Help.closeResultSet(rs);
           db2Help.closeStatement(stmt);
        }

        db2Help.closeConnection(con);
        return tmpHash;
    }

   /**
    * Builds a list of MEASURES_COUNT entries that are all -5, used for keys that did not report in
    * this poll.
    */
   private ArrayList getNotAvailableMeasures()
   {
       if (debug)
         System.out.println("[Db2DPFDirectIoTest]getNotAvailableMeasures........");
       ArrayList m = new ArrayList(MEASURES_COUNT);
       for( int i = 0 ; i < MEASURES_COUNT; i++)
           m.add(new Double(-5));
       return m;
  }


    /**
     * Reads the instance service level and parses it into major.release as a double, falling back
     * to 9.1 when the string is empty, too short or fails to parse.
     */
    private double getVersion(  ) {
        Statement stmt = null;
        ResultSet rs = null;
        String strVersion = "" ,errCode = "";
        double retVal = 9.1;
        DB2JdbcHelper db2Help = null;
        /**
        * db2 => select service_level from table (sysproc.env_get_inst_info()) as INSTANCEINFO
         */
        String queryString = "SELECT service_level FROM TABLE (sysproc.env_get_inst_info()) as INSTANCEINFO";
        Connection con = null;
        try {
            db2Help = new DB2JdbcHelper( targetHost, portNo, user, password, dbName);
             con  = db2Help.getConnection();
            // getConnection is not checked for null here; any exception raised on this path is
            // caught below and returns the 9.1 default.
            stmt = con.createStatement();
            rs = stmt.executeQuery(queryString);
            // Keeps the last row's value if the function returns several rows.
            while (rs != null && rs.next())
            {
                strVersion = rs.getString(1);
            }
           db2Help.closeResultSet(rs);
           db2Help.closeStatement(stmt);
            db2Help.closeConnection(con);
            if( debug )
                System.out.println( "[DB2ActivityTest] querystring Version=====>"+ strVersion);

            // An empty service level still marks the check done, so 9.1 is used from then on
            // without another query.
            if (strVersion == null || strVersion.trim().length() == 0) {
                logToErrorFile( "DB22ActivityTest:", "Query  select @@version returning null ",errCode );
                validCheckDone = true;
                return retVal;
            }
           validCheckDone = true;
           String  DB2Version = strVersion.toUpperCase().trim();
            String versionNumber = "" , Version = "";
           StringTokenizer strTok = new StringTokenizer(DB2Version, ".");
            if (strTok.countTokens()  > 2)
            {
              String majorVersion = strTok.nextToken();
              String releaseLevel = strTok.nextToken();

               // Strips everything up to and including "DB2 V", so "DB2 V9" becomes "9"; with
               // release "7" the result is 9.7.
               if( majorVersion.indexOf( "DB2 V" ) > -1 )
                   majorVersion = majorVersion.substring( majorVersion.indexOf( "DB2 V") + 5 );

            versionNumber = majorVersion + "." + releaseLevel;
                // A parse failure here happens after validCheckDone was set, so 9.1 stays in use
                // and the lookup is not retried.
                if (versionNumber!= null && versionNumber.length() > 0)
                   retVal = Double.parseDouble(versionNumber);
            }
            else
                logToErrorFile( "DB22ActivityTest:", "Version of Db2 is ",DB2Version);
        }
        catch (Exception ex) {
        // Any failure returns the 9.1 default; unless the check was already marked done, the next
        // poll queries the version again.
        ex.printStackTrace();
            System.out.println("Exception occured in Db2DBFActivityTest " + ex);
            db2Help.closeConnection(con);
            return retVal;
        }
        finally{
          // Closes the result set and statement again on every path, including those where they
          // were already closed in the try block.
          db2Help.closeResultSet(rs);
          db2Help.closeStatement(stmt);
        }
        db2Help.closeConnection(con);
        return retVal;
    }
}
