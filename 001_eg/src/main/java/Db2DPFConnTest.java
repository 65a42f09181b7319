/*
 * Reports connection counts for each DB2 partition from the SNAP_GET_DBM() snapshot.
 * computeMeasures opens a new connection, reads the server name once per instance, then hands each
 * row to addNewMeasure under a key made of server name, underscore and partition number. All
 * values are current snapshot values, so apart from the server name no state is kept between
 * calls.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class Db2DPFConnTest extends GenericTest
{
    /**
     * Matches the five values added for each row below.
     */
    private static final int MEASURES_COUNT = 5;

    private String user;
    private String password;
    private String dbName;
    private String dbInfo;
    /**
     * Set to true before the server-name query runs, so that query is attempted only once per
     * instance whether or not it succeeds.
     */
    private boolean isValid = false;

    public Db2DPFConnTest(String[] args)
    {
        super(args);
        isDynamicInfoTest = true;
        setMeasureCount(MEASURES_COUNT);
        user = getValueForParam("user");
        password = getValueForParam("password");
        dbName = getValueForParam("database");
        String strDebug = getValueForParam("debug");
        // Only a case-insensitive true or yes turns debug on, and a missing value turns it off;
        // any other value leaves debug unchanged.
        if(strDebug == null)
            debug = false;
        if(strDebug != null && (strDebug.equalsIgnoreCase("true") || strDebug.equalsIgnoreCase("yes")))
            debug = true;
    }

    public void computeMeasures(Hashtable hTable)
    {
        Connection con = null;
        Statement smt = null;
        ResultSet rs = null;
        ArrayList alQuery = null;
        double localCons = -5D;
        double remCons = -5D;
        double localExec = -5D;
        double remExec = -5D;
        double totalCons = -5D;

        DB2JdbcHelper jdbcHelper = new DB2JdbcHelper(targetHost, portNo, user, password, dbName);
        con = jdbcHelper.getConnection();

        if(con == null)
        {
            System.out.println("Error in getting database connection");
            return;
        }

        // The server name is read once and used as prefix of every partition key
        if(!isValid)
            try
            {
                isValid = true;
                String query = "SELECT CURRENT SERVER FROM SYSIBM.SYSDUMMY1"; 
                smt = con.createStatement();
                rs = smt.executeQuery(query);
                
                while(rs.next())
                    dbInfo = rs.getString(1);

            }
            catch(Exception exception1)
            {
                System.out.println("Exception1 occured in Db2DPFConnTest " + exception1);
            }
            finally
            {
                jdbcHelper.closeStatement(smt);
                jdbcHelper.closeResultSet(rs);
            }

        String query = "SELECT DBPARTITIONNUM,LOCAL_CONS,REM_CONS_IN,LOCAL_CONS_IN_EXEC,REM_CONS_IN_EXEC FROM table(SNAP_GET_DBM()) DBM order by DBPARTITIONNUM";

        try
        {
            smt = con.createStatement();
            rs = smt.executeQuery(query);

            if(debug)
                System.out.println("[Db2DPFConnTest]query=======>" + query);

            // Each row is reported as soon as it is read, so rows before a failure are already
            // recorded when the catch block runs.
            for(alQuery = null; rs.next();)
            {
                alQuery = new ArrayList();
                String partNo = rs.getString("DBPARTITIONNUM");
                String strDbName = dbInfo + "_" + partNo;
                localCons = rs.getDouble("LOCAL_CONS");
                remCons = rs.getDouble("REM_CONS_IN");
                localExec = rs.getDouble("LOCAL_CONS_IN_EXEC");
                remExec = rs.getDouble("REM_CONS_IN_EXEC");
                // Total connections are local plus remote inbound, e.g. 12 local and 3 remote give
                // 15; the executing counts are not added in.
                totalCons = localCons + remCons;
                if(debug)
                {
                    System.out.println("[Db2DPFConnTest]LOCAL_CONS===>" + localCons + "  info====>" + strDbName);
                    System.out.println("[Db2DPFConnTest]REM_CONS_IN===>" + remCons + "  info====>" + strDbName);
                    System.out.println("[Db2DPFConnTest]LOCAL_CONS_IN_EXEC===>" + localExec + "  info====>" + strDbName);
                    System.out.println("[Db2DPFConnTest]REM_CONS_IN_EXEC===>" + remExec + "  info====>" + strDbName);
                    System.out.println("[Db2DPFConnTest]totalCons===>" + totalCons + "  info====>" + strDbName);
                }
                // Measure order: total, local, remote inbound, local executing, remote executing.
                alQuery.add(new Double(totalCons));
                alQuery.add(new Double(localCons));
                alQuery.add(new Double(remCons));
                alQuery.add(new Double(localExec));
                alQuery.add(new Double(remExec));
                addNewMeasure(strDbName, alQuery);
            }

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            jdbcHelper.closeStatement(smt);
            jdbcHelper.closeResultSet(rs);
        }
        // Runs after the finally block has closed the statement and result set, on both the normal
        // and the failure path.
        jdbcHelper.closeConnection(con);
    }
}
