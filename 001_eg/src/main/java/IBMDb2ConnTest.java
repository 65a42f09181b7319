/*
 * Reads DB2 instance connection counts with one JDBC query per call and reports five measures:
 * total, local and remote connections, plus local and remote connections in execution.
 * computeMeasures adds the list only when getConnectionsStats returns one, which happens unless no
 * connection could be opened. No state is kept between calls.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class IBMDb2ConnTest
    extends GenericTest
{
  private static final int MEASURES_COUNT = 5;
  private String user;
  private String password;
  private String dbName;

  public static void main(String args[])
  {
    (new IBMDb2ConnTest(args)).computeMeasures(null);
  }

  public IBMDb2ConnTest(String params[])
  {
    super(params);
    setMeasureCount(MEASURES_COUNT);
    user = getValueForParam("user");
    password = getValueForParam("password");
    dbName = getValueForParam("database");
  }

  public void computeMeasures(Hashtable params)
  {
    ArrayList arraylist = getConnectionsStats();
    if(arraylist != null)
      addNewMeasure(arraylist);
  }

  public ArrayList getConnectionsStats()
  {
    Object obj = null;
    Statement statement = null;
    ArrayList arraylist = null;
    ResultSet rs = null;
    Connection con = null;
    // -5 marks not available; if the query fails or returns no row, the list is still returned
    // with these values.
    double localCons = -5D;
    double remoteCons = -5D;
    double localConsInExec = -5D;
    double remoteConsInExec = -5D;
    double totalCons = -5D;
    DB2JdbcHelper DB2hdl = new DB2JdbcHelper(targetHost,portNo, user, password, dbName);
    con = DB2hdl.getConnection();
    if(con == null)
    {
      System.out.println("Error in getting database connection");
      return null;
    }
    String query1 = DB2hdl.getDbmSnapshotFunction(con);
    System.out.println((new StringBuffer()).append("snapshotTable for ").append(entity).append(" = ").append(query1).toString());
    String query = (new StringBuffer()).append("SELECT LOCAL_CONS,REM_CONS_IN,LOCAL_CONS_IN_EXEC,REM_CONS_IN_EXEC ").append("FROM table(").append(query1).append(") DBM").toString();
    try
    {
      statement = con.createStatement();

      rs = statement.executeQuery(query); 

      if(rs.next())
      {
        localCons = rs.getDouble("LOCAL_CONS");
        remoteCons = rs.getDouble("REM_CONS_IN");
        localConsInExec = rs.getDouble("LOCAL_CONS_IN_EXEC");
        remoteConsInExec = rs.getDouble("REM_CONS_IN_EXEC");
        // Total counts local plus remote connections; connections in execution are not added to
        // it.
        totalCons = localCons + remoteCons;
      }
    }
    catch(Exception e)
    {
      // The error is only printed, so the -5 defaults for unread values are still reported.
      e.printStackTrace();
    }
    finally
    {
      DB2hdl.closeStatement(statement); 
      DB2hdl.closeResultSet(rs);
    }
    // Closed after the finally block has closed the statement and result set.
    DB2hdl.closeConnection(con);
    // Output order is total, local, remote, local in execution, remote in execution.
    arraylist = new ArrayList(5);
    arraylist.add(new Double(totalCons));
    arraylist.add(new Double(localCons));
    arraylist.add(new Double(remoteCons));
    arraylist.add(new Double(localConsInExec));
    arraylist.add(new Double(remoteConsInExec));
    return arraylist;
  }
}
