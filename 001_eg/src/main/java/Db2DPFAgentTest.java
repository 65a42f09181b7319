/*
 * Collects per-partition agent statistics from a DB2 database manager snapshot and reports five
 * measures for each partition. computeMeasures calls getTransactionStats, which opens a new
 * connection, reads the server name once per instance, then queries SNAP_GET_DBM() and builds a
 * table keyed by server name plus partition number. The pool and stolen-agent columns are
 * cumulative counters, so each partition's previous reading is kept in lastValues across calls,
 * and those two ratios come from the change between two calls. activeDatabases is rebuilt on every
 * getTransactionStats call and read by computeMeasures right after it.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class Db2DPFAgentTest extends GenericTest
{
    /**
     * Length of every measure list handed to addNewMeasure; getTransactionStats and
     * getNotAvailableMeasures both build lists of this size in the same fixed order.
     */
    private static final int MEASURES_COUNT = 5;

    private String user;
    private String password;
    private String dbName;
    /**
     * Result of CURRENT SERVER, joined with an underscore to each partition number to form the
     * measure key, e.g. server name S and partition 2 give S_2.
     */
    private String dbInfo;
    /**
     * Set to true before the server-name query runs, so that query is attempted only once per
     * instance whether or not it succeeds.
     */
    private boolean isValid = false;

    /**
     * Maps each partition key to a three-element list of the last raw counters: agents from pool,
     * agents created on an empty pool, agents stolen. Entries are kept for the life of the
     * instance and never removed.
     */
    private Hashtable lastValues;
    /**
     * Partition keys read in the latest getTransactionStats call; computeMeasures checks each
     * result key against this list.
     */
    private ArrayList activeDatabases;

    public Db2DPFAgentTest(String[] args)
    {
        super(args);
        isDynamicInfoTest = true;
        setMeasureCount(MEASURES_COUNT);
        user = getValueForParam("user");
        password = getValueForParam("password");
        dbName = getValueForParam("database");
        // Only a case-insensitive true or yes turns debug on, and a missing value turns it off;
        // any other value leaves debug unchanged.
        String strDebug = getValueForParam("debug");
        if(strDebug == null)
            debug = false;
        if(strDebug != null && (strDebug.equalsIgnoreCase("true") || strDebug.equalsIgnoreCase("yes")))
            debug = true;
        // Created once here rather than per call, so previous counters survive between
        // computeMeasures calls on the same instance.
        lastValues = new Hashtable();
    }

    
	public static void main(String args[])
    {
        // Runs one collection pass; with a single pass no previous counters exist, so the
        // from-pool and stolen measures come out as -5.
        new Db2DPFAgentTest(args).computeMeasures(new Hashtable());
    }

    public void computeMeasures(Hashtable hTable)
    {
        // Null means no connection could be opened, and an empty table means no rows were read; in
        // both cases nothing is reported for this pass.
        Hashtable measureDt = getTransactionStats();
        if(debug)
            System.out.println("[Db2DPFTransTest]measureDt=========>" + measureDt);
        if(measureDt == null || measureDt.size() == 0)
            return;
        for(Enumeration e = measureDt.keys(); e.hasMoreElements();)
        {
            String strDbName = (String)e.nextElement();
            ArrayList measures = (ArrayList)measureDt.get(strDbName);
            if(debug)
            {
                System.out.println("[Db2DPFAgentTest]strDbName======>" + strDbName);
                System.out.println("[Db2DPFAgentTest]activeDatabases======>" + activeDatabases);
            }
            // A key missing from the current partition list is reported with the all -5 list
            // instead of its computed values.
            if(activeDatabases.contains(strDbName))
                addNewMeasure(strDbName, measures);
            else
                addNewMeasure(strDbName, getNotAvailableMeasures());
        }

    }

    public Hashtable getTransactionStats()
    {
        // -5 is the value getNotAvailableMeasures fills lists with, so any measure not computed
        // below is reported the same way as a missing one.
        double agents_registered = -5D;
        double agents_waiting_on_token = -5D;
        double idle_agents = -5D;
        double agents_from_pool = -5D;
        double agents_created_empty_pool = -5D;
        double agents_stolen = -5D;
        double agents_waiting_on_token_per = -5D;
        double agents_stolen_per = -5D;
        double agents_from_pool_per = -5D;
        double agents_created_empty_pool_per = -5D;
        Connection con = null;
        Statement smt = null;
        ResultSet rs = null;
        Hashtable hTable = new Hashtable();
        ArrayList alQuery = null;
        // A new connection is opened on each call and closed before the method returns.
        DB2JdbcHelper jdbcHelper = new DB2JdbcHelper(targetHost, portNo, user, password, dbName);
        con = jdbcHelper.getConnection();

        if(con == null)
        {
            System.out.println("Error in getting database connection");
            return null;
        }
 
        // The server name is read once and used as prefix of every partition key
        if(!isValid)
            try
            {
                isValid = true;
                String query = "SELECT CURRENT SERVER FROM SYSIBM.SYSDUMMY1"; 
                smt = con.createStatement();
                rs = smt.executeQuery(query);
                 
                // SYSIBM.SYSDUMMY1 holds one row, so this loop reads the server name once.
                while(rs.next())
                   dbInfo = rs.getString(1);

            }
            catch(Exception exception2)
            {
                System.out.println("Exception1 occured in Db2DPFAgentTest " + exception2);
            }
            finally
            {
                jdbcHelper.closeStatement(smt);
                jdbcHelper.closeResultSet(rs);
            }
        String query = "SELECT DBPARTITIONNUM,AGENTS_REGISTERED,AGENTS_WAITING_ON_TOKEN,IDLE_AGENTS,AGENTS_FROM_POOL,AGENTS_CREATED_EMPTY_POOL,AGENTS_STOLEN FROM table(SNAP_GET_DBM()) DBM order by DBPARTITIONNUM";
        try
        {
            smt = con.createStatement();
            rs = smt.executeQuery(query); 
            if(debug)
                System.out.println("[Db2DPFAgentTest]query=======>" + query);
            // Rebuilt on each pass so partitions absent from this snapshot drop out of the list.
            activeDatabases = new ArrayList();  
            for(ArrayList tempTable = null; rs.next();)
            {
                String partNo = rs.getString("DBPARTITIONNUM");
                String strDbName = dbInfo + "_" + partNo;
                // The two delta-based values are reset for each row, so a partition seen for the
                // first time reports -5 rather than the previous row's result.
                agents_from_pool_per = -5D;
                agents_stolen_per = -5D;
                agents_registered = rs.getDouble("AGENTS_REGISTERED");
                agents_waiting_on_token = rs.getDouble("AGENTS_WAITING_ON_TOKEN");
                idle_agents = rs.getDouble("IDLE_AGENTS");
                agents_from_pool = rs.getDouble("AGENTS_FROM_POOL");
                agents_created_empty_pool = rs.getDouble("AGENTS_CREATED_EMPTY_POOL");
                agents_stolen = rs.getDouble("AGENTS_STOLEN");
                // Percentage of registered agents waiting on a token, e.g. 5 waiting of 50
                // registered gives 10; with 0 registered the double division yields NaN or
                // Infinity rather than an exception.
                agents_waiting_on_token_per = (agents_waiting_on_token / agents_registered) * 100D;
                if(debug)
                {
                    System.out.println("[Db2DPFAgentTest]curr AGENTS_REGISTERED===>" + agents_registered + "  info====>" + strDbName);
                    System.out.println("[Db2DPFAgentTest]curr AGENTS_WAITING_ON_TOKEN===>" + agents_waiting_on_token + "  info====>" + strDbName);
                    System.out.println("[Db2DPFAgentTest]curr IDLE_AGENTS===>" + idle_agents + "  info====>" + strDbName);
                    System.out.println("[Db2DPFAgentTest]curr AGENTS_FROM_POOL===>" + agents_from_pool + "  info====>" + strDbName);
                    System.out.println("[Db2DPFAgentTest]curr AGENTS_CREATED_EMPTY_POOL===>" + agents_created_empty_pool + "  info====>" + strDbName);
                    System.out.println("[Db2DPFAgentTest]curr AGENTS_STOLEN===>" + agents_stolen + "  info====>" + strDbName);
                }
                activeDatabases.add(strDbName);
                
                // Previous counters per partition, used to compute deltas between runs
                if((tempTable = (ArrayList)lastValues.get(strDbName)) == null)
                {
                    // First reading for this partition: only the baseline counters are stored and
                    // both ratios stay at -5.
                    tempTable = new ArrayList(3);
                    tempTable.add(new Double(agents_from_pool));
                    tempTable.add(new Double(agents_created_empty_pool));
                    tempTable.add(new Double(agents_stolen));
                } else
                {
                    double prev_value = ((Double)tempTable.get(0)).doubleValue();
                    double prev_value2 = ((Double)tempTable.get(1)).doubleValue();
                    double prev_value3 = ((Double)tempTable.get(2)).doubleValue();
                    double diff_value = agents_from_pool - prev_value;
                    double diff_value2 = agents_created_empty_pool - prev_value2;
                    double diff_value3 = agents_stolen - prev_value3;
                    // Share of newly assigned agents taken from the pool, e.g. from-pool counter
                    // 100 to 130 and empty-pool counter 10 to 20 give 30 / 40 * 100 = 75; if the
                    // two changes sum to zero or less, the ratio is 100.
                    double tempVal = diff_value + diff_value2;
                    if(tempVal > 0.0D)
                        agents_from_pool_per = (diff_value / tempVal) * 100D;
                    else
                        agents_from_pool_per = 100D;
                    // Stolen agents per unit of timeSinceLastTest, e.g. 6 more stolen over 60
                    // gives 0.1; a counter that went down or no elapsed time leaves -5.
                    if(diff_value3 >= 0.0D && timeSinceLastTest > 0.0D)
                        agents_stolen_per = diff_value3 / timeSinceLastTest;
                    if(debug)
                    {
                        System.out.println("[Db2DPFAgentTest]prev AGENTS_FROM_POOL===>" + prev_value + "  info====>" + strDbName);
                        System.out.println("[Db2DPFAgentTest]prev AGENTS_CREATED_EMPTY_POOL===>" + prev_value2 + "  info====>" + strDbName);
                        System.out.println("[Db2DPFAgentTest]prev AGENTS_STOLEN===>" + prev_value3 + "  info====>" + strDbName);
                    }
                    // The stored list is updated in place; the put below stores the same object
                    // again, which also registers a newly built list.
                    tempTable.set(0, new Double(agents_from_pool));
                    tempTable.set(1, new Double(agents_created_empty_pool));
                    tempTable.set(2, new Double(agents_stolen));
                }
                if(debug)
                {
                    System.out.println("[Db2DPFAgentTest]Total_agents===>" + agents_registered + "  info====>" + strDbName);
                    System.out.println("[Db2DPFAgentTest]Agents_idle===>" + idle_agents + "  info====>" + strDbName);
                    System.out.println("[Db2DPFAgentTest]Agents_waiting_on_token===>" + agents_waiting_on_token_per + "  info====>" + strDbName);
                    System.out.println("[Db2DPFAgentTest]Agents_creation_ratio===>" + agents_from_pool_per + "  info====>" + strDbName);
                    System.out.println("[Db2DPFAgentTest]Agents_stolen===>" + agents_stolen_per + "  info====>" + strDbName);
                }
                lastValues.put(strDbName, tempTable);
                // Measure order: registered agents, idle agents, waiting-on-token percent,
                // from-pool percent, stolen rate.
                alQuery = new ArrayList(MEASURES_COUNT);
                alQuery.add(new Double(agents_registered));
                alQuery.add(new Double(idle_agents));
                alQuery.add(new Double(agents_waiting_on_token_per));
                alQuery.add(new Double(agents_from_pool_per));
                alQuery.add(new Double(agents_stolen_per));
                hTable.put(strDbName, alQuery);
            }

        }
        catch(Exception exception)
        {
            // Rows read before the failure stay in hTable and lastValues, so they are still
            // returned and reported.
            System.out.println("Exception occured in Db2DPFAgentTest " + exception);
        }
         finally
        {
            jdbcHelper.closeStatement(smt);
            jdbcHelper.closeResultSet(rs);
        }
        jdbcHelper.closeConnection(con);
         
        return hTable;
    }



    /**
     * Builds MEASURES_COUNT entries of -5, used for a partition key that has no current values.
     */
    private ArrayList getNotAvailableMeasures()
    {
        if(debug)
            System.out.println("[Db2DPFAgentTest]getNotAvailableMeasures........");
        ArrayList list = new ArrayList(MEASURES_COUNT);
        for(int i = 0; i < MEASURES_COUNT; i++)
            list.add(new Double(-5D));

        return list;
    }
}
