/*
 * Reads DB2 instance-level agent counters with one JDBC query per call and reports five measures:
 * registered agents, idle agents, percentage of agents waiting on a token, agent pool hit ratio
 * and agents stolen per second. The pool hit ratio and stolen rate come from differences against
 * the counters kept in the three last* fields from the previous call on the same instance, so they
 * stay -5 until a second call. computeMeasures forwards the list only when getAgentsStats returns
 * one; a missing connection or a query error yields null.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class IBMDb2AgentsTest
    extends GenericTest
{
  private static final int MEASURES_COUNT = 5;
  private String user;
  private String password;
  private String dbName;
  /**
   * -1 marks that no previous sample exists; set in the constructor and replaced after each query
   * that does not throw.
   */
  private double lastAgentsFromPool;
  private double lastAgentsCreatedEmptyPool;
  private double lastAgentsStolen;

  public static void main(String args[])
  {
    (new IBMDb2AgentsTest(args)).computeMeasures(null);
  }

  public IBMDb2AgentsTest(String params[])
  {
    super(params);
    lastAgentsFromPool = -1D;
    lastAgentsCreatedEmptyPool = -1D;
    lastAgentsStolen = -1D;
    setMeasureCount(MEASURES_COUNT);
    user = getValueForParam("user");
    password = getValueForParam("password");
    dbName = getValueForParam("database");
  }

  public void computeMeasures(Hashtable params)
  {
    ArrayList arraylist = getAgentsStats();
    if(arraylist != null)
      addNewMeasure(arraylist);
  }

  private ArrayList getAgentsStats()
  {
    Object obj = null;
    Statement statement = null;
    ResultSet rs = null;
    Connection con = null;
    ArrayList arraylist = null;
    // Every measure starts at -5, so a missing row or an absent previous sample reports -5.
    double agentsRegistered = -5D;
    double pctAgentsWaiting = -5D;
    double idleAgents = -5D;
    double poolHitRatio = -5D;
    double stolenRate = -5D;
    double unusedMeasure1 = -5D;
    double agentsFromPool = -5D;
    double agentsCreatedEmptyPool = -5D;
    double agentsStolen = -5D;
    double unusedMeasure2 = -5D;
    DB2JdbcHelper DB2hdl = new DB2JdbcHelper(targetHost,portNo, user, password, dbName);
    con = DB2hdl.getConnection();
    if(con == null)
    {
      System.out.println("Error in getting database connection");
      return null;
    }
    String query1 = DB2hdl.getDbmSnapshotFunction(con);
    System.out.println((new StringBuffer()).append("snapshotTable for ").append(entity).append(" = ").append(query1).toString());
    String query = (new StringBuffer()).append("SELECT AGENTS_REGISTERED,AGENTS_WAITING_ON_TOKEN,IDLE_AGENTS,AGENTS_FROM_POOL,AGENTS_CREATED_EMPTY_POOL,AGENTS_STOLEN ").append("FROM table(").append(query1).append(") DBM").toString();
    try
    {
      statement = con.createStatement(); 
      rs = statement.executeQuery(query);
      if(rs.next())
      {
        agentsRegistered = rs.getDouble("AGENTS_REGISTERED");
        double agentsWaiting = rs.getDouble("AGENTS_WAITING_ON_TOKEN");
        idleAgents = rs.getDouble("IDLE_AGENTS");
        agentsFromPool = rs.getDouble("AGENTS_FROM_POOL");
        agentsCreatedEmptyPool = rs.getDouble("AGENTS_CREATED_EMPTY_POOL");
        agentsStolen = rs.getDouble("AGENTS_STOLEN");
        // With zero registered agents, this double division yields NaN or infinity instead of
        // throwing.
        pctAgentsWaiting = agentsWaiting / agentsRegistered * 100D;
      }
      // Deltas against the previous run are only available from the second run on
      if(lastAgentsFromPool != -1D && lastAgentsCreatedEmptyPool != -1D && lastAgentsStolen != -1D)
      {
        double fromPoolDiff = agentsFromPool - lastAgentsFromPool;
        // Example: pool hits rising from 100 to 190 and empty-pool creations rising from 10 to 20
        // give 90 of 100 new agents, a ratio of 90.
        double totalDiff = fromPoolDiff + (agentsCreatedEmptyPool - lastAgentsCreatedEmptyPool);
        if(totalDiff > 0.0D)
          poolHitRatio = (fromPoolDiff / totalDiff) * 100D;
        else
          poolHitRatio = 100D;
        // No new agents is also reported as 100.
        if(totalDiff <= 0.0D)
	  poolHitRatio = 100D;
	double stolenDiff = agentsStolen - lastAgentsStolen;
	// A falling counter or a non-positive interval leaves the rate at -5.
	if(stolenDiff >= 0.0D && timeSinceLastTest > 0.0D)
          stolenRate = stolenDiff / timeSinceLastTest;
      }
      // Updated even when no row was returned; in that case the -5 defaults become the previous
      // sample.
      lastAgentsFromPool = agentsFromPool;
      lastAgentsCreatedEmptyPool = agentsCreatedEmptyPool;
      lastAgentsStolen = agentsStolen;
    }
    catch(Exception e)
    {
      e.printStackTrace();
      // The connection is closed here because the early return skips the close below; the finally
      // block closes the statement and result set.
      DB2hdl.closeConnection(con);
      return null;
    }
    finally
    {
      DB2hdl.closeStatement(statement); 
      DB2hdl.closeResultSet(rs);
    }
    DB2hdl.closeConnection(con);
    // Output order is registered, idle, percent waiting, pool hit ratio, stolen rate.
    arraylist = new ArrayList(5);
    arraylist.add(new Double(agentsRegistered));
    arraylist.add(new Double(idleAgents));
    arraylist.add(new Double(pctAgentsWaiting));
    arraylist.add(new Double(poolHitRatio));
    arraylist.add(new Double(stolenRate));
    return arraylist;
  }
}
