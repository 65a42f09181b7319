/*
 * Samples per-database SQL statement counters from DB2 with one JDBC query and turns them into
 * seven measures per database: per-second rates of dynamic, select, UID and failed statements, and
 * the shares of failed, DDL and UID statements among static plus dynamic ones. computeMeasures
 * calls getSqlActivity, which opens a connection and reads one row per database. Each row is
 * compared with the counters kept for that database in lastValues by the previous call.
 * activeDatabases is rebuilt inside getSqlActivity, so computeMeasures must read it only after
 * that call returns a table. The first sample of a database yields -5 for every measure.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class IBMDb2ActivityTest
    extends GenericTest
{
  /**
   * Seven measures per database, matching the seven values that getSqlActivity puts in each list
   * and that getNotAvailableMeasures fills.
   */
  private static final int MEASURES_COUNT = 7;

  private String user;
  private String password;
  private String dbName;

  /**
   * Keyed by database name; each value holds the six raw counters of the last sample in the order
   * dynamic, select, UID, failed, static, DDL, and survives between computeMeasures calls so rates
   * can be taken from differences.
   */
  private Hashtable lastValues;
  /**
   * Names of the databases returned by the latest query; reassigned on each getSqlActivity call
   * once a connection is obtained, so it stays null until the first successful connection.
   */
  private ArrayList activeDatabases;

  public IBMDb2ActivityTest(String params[])
  {
    super(params);
    setMeasureCount(MEASURES_COUNT);

    user = getValueForParam("user");
    password = getValueForParam("password");
    dbName = getValueForParam("database");
    lastValues = new Hashtable();
  }

  public static void main(String args[])
  {
    (new IBMDb2ActivityTest(args)).computeMeasures(new Hashtable());
  }

  public void computeMeasures(Hashtable params)
  {
    Hashtable activity = null;
    // A null result means no connection, and an empty table means the query gave no rows or failed
    // before the first row; in both cases no measure is added.
    activity = getSqlActivity();
    if(activity == null || activity.size() == 0)
      return;
    // Hashtable key order is not defined, so databases are reported in no fixed order.
    Enumeration enumeration = activity.keys();
    do
    {
      if(!enumeration.hasMoreElements())
        break;
      String database = (String)enumeration.nextElement();
      ArrayList measures = (ArrayList)activity.get(database);
      // Databases seen in this query get their computed list; any other key gets a list of seven
      // -5 values.
      if(activeDatabases.contains(database))
        addNewMeasure(database, measures);
      else
        addNewMeasure(database, getNotAvailableMeasures());
    } while(true);
  }

  private Hashtable getSqlActivity()
  {
    double dynamicRate = -5D;
    double selectRate = -5D;
    double uidRate = -5D;
    double failedRate = -5D;
    double pctFailed = -5D;
    double pctDdl = -5D;
    double pctUid = -5D;
    Object obj = null;
    Statement statement = null;
    ResultSet rs = null;
    Connection con = null;
    Hashtable table = new Hashtable();
    // A new helper and connection are made on each call, and the connection is closed at the end
    // whether or not the query succeeds.
    DB2JdbcHelper DB2hdl = new DB2JdbcHelper(targetHost,portNo, user, password, dbName);
    con = DB2hdl.getConnection(); 
    if(con == null)
    {
      System.out.println("Error in getting database connection");
      return null;
    }
    String fnForDatabase = DB2hdl.getDbSnapshotFunction(con);
    System.out.println((new StringBuffer()).append("snapshotTable for ").append(entity).append(" = ").append(fnForDatabase).toString());
    // The innermost select adds dynamic and static counts into TOTAL_STATIC_DYNAMIC_STMTS. The
    // middle select replaces a total of 0 with 1 so the outer divisions never divide by zero; for
    // example, 0 failed over a total of 0 becomes 0/1. The outer select returns the raw counters
    // and the three ratios.
    String query = (new StringBuffer()).append("SELECT DB_NAME, DYNAMIC_SQL_STMTS, ").append("SELECT_SQL_STMTS, UID_SQL_STMTS, FAILED_SQL_STMTS,").append("(FAILED_SQL_STMTS)/(TOTAL_STATIC_DYNAMIC_STMTS) AS PCT_FAILED_SQL, ").append("(DDL_SQL_STMTS)/(TOTAL_STATIC_DYNAMIC_STMTS) AS PCT_DDL_SQL,").append("(UID_SQL_STMTS)/(TOTAL_STATIC_DYNAMIC_STMTS) AS PCT_UID_SQL,").append("STATIC_SQL_STMTS, DDL_SQL_STMTS FROM ").append(" ( SELECT DB_NAME, DDL_SQL_STMTS,").append("CASE TOTAL_STATIC_DYNAMIC_STMTS WHEN 0 THEN 1 ELSE TOTAL_STATIC_DYNAMIC_STMTS END AS ")      
.append(" TOTAL_STATIC_DYNAMIC_STMTS,").append("STATIC_SQL_STMTS, DYNAMIC_SQL_STMTS, FAILED_SQL_STMTS, SELECT_SQL_STMTS, UID_SQL_STMTS FROM (").append("SELECT DB_NAME, DDL_SQL_STMTS, (DYNAMIC_SQL_STMTS + STATIC_SQL_STMTS) AS TOTAL_STATIC_DYNAMIC_STMTS, ").append("DYNAMIC_SQL_STMTS, STATIC_SQL_STMTS, FAILED_SQL_STMTS, SELECT_SQL_STMTS, UID_SQL_STMTS FROM TABLE(").append(fnForDatabase).append(") AS T").append("\t) B").append("\t) A").toString();      
    // Reset before the query so that it lists only databases from this run; a database that drops
    // out of the snapshot is not carried over.
    activeDatabases = new ArrayList();
    try
    {
      statement = con.createStatement();
      System.out.println(query);
      rs = statement.executeQuery(query);
      java.lang.Double double2 = null;
      do
      {
        if(!rs.next())
          break;
        String dbname = rs.getString("DB_NAME");
        double dynamicStmts = rs.getDouble("DYNAMIC_SQL_STMTS");
        double selectStmts = rs.getDouble("SELECT_SQL_STMTS");
        double uidStmts = rs.getDouble("UID_SQL_STMTS");
        double failedStmts = rs.getDouble("FAILED_SQL_STMTS");
        double staticStmts = rs.getDouble("STATIC_SQL_STMTS");
        double ddlStmts = rs.getDouble("DDL_SQL_STMTS");
        // Added before its measures are computed, so a database is listed as active even if a
        // later step for this row throws.
        activeDatabases.add(dbname);
        // The rate variables are declared outside the loop and are reset to -5 for a database
        // on its first run, so it never reports values left by the previous row.
        ArrayList arraylist = (ArrayList)lastValues.get(dbname);
        if(arraylist == null)
        {
          dynamicRate = selectRate = uidRate = failedRate = pctFailed = pctDdl = pctUid = -5D;
          arraylist = new ArrayList(6);
          arraylist.add(new Double(dynamicStmts));
          arraylist.add(new Double(selectStmts));
          arraylist.add(new Double(uidStmts));
          arraylist.add(new Double(failedStmts));
          arraylist.add(new Double(staticStmts));
          arraylist.add(new Double(ddlStmts));
        } else
        {
          double lastDynamic = ((java.lang.Double)arraylist.get(0)).doubleValue();
          double lastSelect = ((java.lang.Double)arraylist.get(1)).doubleValue();
          double lastUid = ((java.lang.Double)arraylist.get(2)).doubleValue();
          double lastFailed = ((java.lang.Double)arraylist.get(3)).doubleValue();
          double lastStatic = ((java.lang.Double)arraylist.get(4)).doubleValue();
          double lastDdl = ((java.lang.Double)arraylist.get(5)).doubleValue();
          double dynamicDiff = dynamicStmts - lastDynamic;
          double selectDiff = selectStmts - lastSelect;
          double staticDiff = staticStmts - lastStatic;
          double failedDiff = failedStmts - lastFailed;
          double uidDiff = uidStmts - lastUid;
          double ddlDiff = ddlStmts - lastDdl;
          // Rates per second; a negative or undefined rate is reported as not available (-5)
          double rate = -1D;
          // Example: 300 more dynamic statements over a timeSinceLastTest of 60 gives 5 per
          // second. A drop in the counter makes the difference negative, and the rate becomes -5.
          if(timeSinceLastTest > 0.0D)
            rate = dynamicDiff / timeSinceLastTest;
          dynamicRate = rate;
          if(rate < 0.0D)
            dynamicRate = -5D;
          rate = -1D;
          if(timeSinceLastTest > 0.0D)
            rate = selectDiff / timeSinceLastTest;
          selectRate = rate;
          if(rate < 0.0D)
            selectRate = -5D;
          rate = -1D;
          if(timeSinceLastTest > 0.0D)
            rate = uidDiff / timeSinceLastTest;
          uidRate = rate;
          if(rate < 0.0D)
            uidRate = -5D;
          rate = -1D;
          if(timeSinceLastTest > 0.0D)
            rate = failedDiff / timeSinceLastTest;
          failedRate = rate;
          if(rate < 0.0D)
            failedRate = -5D;
          // Percentages use this interval's deltas, not the SQL ratios. With 5 new failed, 40 new
          // static and 60 new dynamic statements, the total is 100 and pctFailed is 5. An interval
          // with no new statements reports 0 for all three.
          double totalDiff = staticDiff + dynamicDiff;
          if(totalDiff > 0.0D)
            pctFailed = 100D * (failedDiff / totalDiff);
          else
            pctFailed = 0.0D;
          if(totalDiff > 0.0D)
            pctDdl = 100D * (ddlDiff / totalDiff);
          else
            pctDdl = 0.0D;
          if(totalDiff > 0.0D)
            pctUid = 100D * (uidDiff / totalDiff);
          else
            pctUid = 0.0D;
          // Stores the current counters so the next call measures from this sample.
          arraylist.set(0, new Double(dynamicStmts));
          arraylist.set(1, new Double(selectStmts));
          arraylist.set(2, new Double(uidStmts));
          arraylist.set(3, new Double(failedStmts));
          arraylist.set(4, new Double(staticStmts));
          arraylist.set(5, new Double(ddlStmts));
        }
        lastValues.put(dbname, arraylist);
        // Output order is the dynamic, select, UID and failed rates, then the failed, DDL and UID
        // percentages.
        ArrayList arraylist1 = new ArrayList(7);
        arraylist1.add(new Double(dynamicRate));
        arraylist1.add(new Double(selectRate));
        arraylist1.add(new Double(uidRate));
        arraylist1.add(new Double(failedRate));
        arraylist1.add(new Double(pctFailed));
        arraylist1.add(new Double(pctDdl));
        arraylist1.add(new Double(pctUid));
        table.put(dbname, arraylist1);
      } while(true);
    }
    catch(Exception e)
    {
      // Rows read before the error stay in the returned table; the remaining rows are lost for
      // this run.
      e.printStackTrace();
      System.out.println(new StringBuffer("Exception occured in Db2SqlActTest ")
        .append(e).toString()); 
    }
    finally
    {
      DB2hdl.closeStatement(statement); 
      DB2hdl.closeResultSet(rs);
    }
    // Closed after the finally block has closed the statement and result set.
    DB2hdl.closeConnection(con);
    return table;
  }

  /**
   * Seven -5 values, the not-available marker used throughout this class.
   */
  private ArrayList getNotAvailableMeasures()
  {
    ArrayList arraylist = new ArrayList(7);
    for(int i = 0; i < 7; i++)
      arraylist.add(new Double(-5D));

    return arraylist;
  }
}
