/*
 * Computes per-partition sort and hash join measures from a DB2 database manager snapshot.
 * computeMeasures calls getTransactionStats, which connects, reads the server name once per
 * instance, queries SNAP_GET_DBM() and returns a table from server_partition keys to four
 * measures. The snapshot columns are cumulative counters, so each partition's previous reading is
 * held in lastValues between calls; three measures are rates over timeSinceLastTest and the fourth
 * is a rejection percentage, and all four are -5 on the first call for a partition.
 * activeDatabases is rebuilt by getTransactionStats and read by computeMeasures right after it.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class Db2DPFDbmTest extends GenericTest
{
    /**
     * Four measures per partition; also the length of each counter list stored in lastValues.
     */
    private static final int MEASURES_COUNT = 4;

    private String user;
    private String password;
    private String dbName;
    private String dbInfo;
    /**
     * Set to true before the server-name query runs, so that query is attempted only once per
     * instance whether or not it succeeds.
     */
    private boolean isValid = false;

    /**
     * Maps each partition key to its last four raw counters in query column order; entries persist
     * for the instance's lifetime.
     */
    private Hashtable lastValues;
    /**
     * Partition keys read in the latest getTransactionStats call; computeMeasures checks each
     * result key against this list.
     */
    private ArrayList activeDatabases;

    public Db2DPFDbmTest(String[] args)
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
        lastValues = new Hashtable();
    }

	/**
	 * Runs one collection pass; with no previous counters every measure comes out as -5.
	 */
	public static void main(String args[])
    {
        new Db2DPFDbmTest(args).computeMeasures(new Hashtable());
    }

	public void computeMeasures(Hashtable hTable)
    {
        // Null means no connection, and an empty table means no rows were read; in both cases
        // nothing is reported.
        Hashtable measureDt = getTransactionStats();
        if(debug)
            System.out.println("[Db2DPFDbmTEST]measureDt=====>" + measureDt);
        if(measureDt == null || measureDt.size() == 0)
            return;
        for(Enumeration e = measureDt.keys(); e.hasMoreElements();)
        {
            String strDbName = (String)e.nextElement();
            ArrayList measures = (ArrayList)measureDt.get(strDbName);
            if(debug)
            {
                System.out.println("[Db2DPFDbmtTest]strDbName======>" + strDbName);
                System.out.println("[Db2DPFDbmTest]activeDatabases======>" + activeDatabases);
            }
            // A key missing from the current partition list is reported with the all -5 list
            // instead of its values.
            if(activeDatabases.contains(strDbName))
                addNewMeasure(strDbName, measures);
            else
                addNewMeasure(strDbName, getNotAvailableMeasures());
        }

	}

    public Hashtable getTransactionStats()
    {
        double pipedsortsrequestedrate = 0.0D;
        double pipedSortsAcceptedRate = 0.0D;
        double sort_overflowsrate = 0.0D;
        double lock_escrate = 0.0D;
        // Only these four values go into the result; -5 is the same value getNotAvailableMeasures
        // uses.
        double postThresholdSortsRate = -5D;
        double pipedSortsRequestedRate = -5D;
        double pipedSortsRejectedRate = -5D;
        double postThresholdHashJoinRate = -5D;
        Connection con = null;
        Statement smt = null;
        ResultSet rs = null;
        ArrayList alQuery = null;
        Hashtable hTable = new Hashtable();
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
                 
                while(rs.next())
                    dbInfo = rs.getString(1);

            }
            catch(Exception exception2)
            {
                System.out.println("Exception1 occured in Db2DbmTest " + exception2);
            }
            finally
            {
                jdbcHelper.closeStatement(smt);
                jdbcHelper.closeResultSet(rs);
            }

        String query = "SELECT DBPARTITIONNUM,POST_THRESHOLD_SORTS,PIPED_SORTS_REQUESTED,PIPED_SORTS_ACCEPTED,POST_THRESHOLD_HASH_JOINS " +
                       "  FROM TABLE(SNAP_GET_DBM()) DBM order by DBPARTITIONNUM";

        try
        {
            smt = con.createStatement();
            rs = smt.executeQuery(query);

            if(debug)
                System.out.println("[Db2DPFDbmTest]query=======>" + query);

            // Rebuilt on each pass so partitions absent from this snapshot drop out of the list.
            activeDatabases = new ArrayList();
            double post_threshold_sorts = 0.0D;
            double piped_sorts_requested = 0.0D;
            double piped_sorts_accepted = 0.0D;
            double post_threshold_hash_joins = 0.0D;
            for(ArrayList tempTable = null; rs.next();)
            {
                String partNo = rs.getString("DBPARTITIONNUM");
                String strDbName = dbInfo + "_" + partNo;
                // All four results are reset per row, so a new partition or a skipped rate reports
                // -5 instead of a value left over from the previous row.
                postThresholdSortsRate = pipedSortsRequestedRate = pipedSortsRejectedRate = postThresholdHashJoinRate = -5D;
                post_threshold_sorts = rs.getDouble("POST_THRESHOLD_SORTS");
                piped_sorts_requested = rs.getDouble("PIPED_SORTS_REQUESTED");
                piped_sorts_accepted = rs.getDouble("PIPED_SORTS_ACCEPTED");
                post_threshold_hash_joins = rs.getDouble("POST_THRESHOLD_HASH_JOINS");
                if(debug)
                {
                    System.out.println("[Db2DPFDbmTest]curr POST_THRESHOLD_SORTS======>" + post_threshold_sorts + "  info===>" + strDbName);
                    System.out.println("[Db2DPFDbmTest]curr PIPED_SORTS_REQUESTED======>" + piped_sorts_requested + "  info===>" + strDbName);
                    System.out.println("[Db2DPFDbmTest]PIPED_SORTS_ACCEPTED======>" + piped_sorts_accepted + "  info===>" + strDbName);
                    System.out.println("[Db2DPFDbmTest]POST_THRESHOLD_HASH_JOINS======>" + post_threshold_hash_joins + "  info===>" + strDbName);
                }
                activeDatabases.add(strDbName);
                // Previous counters per partition, used to compute rates between runs
                if((tempTable = (ArrayList)lastValues.get(strDbName)) == null)
                {
                    // First reading for this partition: only the baseline counters are stored and
                    // every result stays at -5.
                    tempTable = new ArrayList(MEASURES_COUNT);
                    tempTable.add(new Double(post_threshold_sorts));
                    tempTable.add(new Double(piped_sorts_requested));
                    tempTable.add(new Double(piped_sorts_accepted));
                    tempTable.add(new Double(post_threshold_hash_joins));
                } else
                {
                    double prev_post_threshold_sorts = ((Double)tempTable.get(0)).doubleValue();
                    double prev_piped_sorts_requested = ((Double)tempTable.get(1)).doubleValue();
                    double prev_piped_sorts_accepted = ((Double)tempTable.get(2)).doubleValue();
                    double prev_post_threshold_hash_joins = ((Double)tempTable.get(3)).doubleValue();
                    double diff_post_threshold_sorts = post_threshold_sorts - prev_post_threshold_sorts;
                    double diff_piped_sorts_requested = piped_sorts_requested - prev_piped_sorts_requested;
                    double diff_piped_sorts_accepted = piped_sorts_accepted - prev_piped_sorts_accepted;
                    double diff_post_threshold_hash_joins = post_threshold_hash_joins - prev_post_threshold_hash_joins;
                    // Rates need elapsed time, e.g. 30 more post-threshold sorts over a
                    // timeSinceLastTest of 60 give 0.5; a counter that went down keeps its rate at
                    // -5.
                    if(timeSinceLastTest > 0.0D)
                    {
                        if(diff_post_threshold_sorts >= 0.0D)
                            postThresholdSortsRate = diff_post_threshold_sorts / timeSinceLastTest;
                        if(diff_piped_sorts_requested >= 0.0D)
                            pipedSortsRequestedRate = diff_piped_sorts_requested / timeSinceLastTest;
                        if(diff_post_threshold_hash_joins >= 0.0D)
                            postThresholdHashJoinRate = diff_post_threshold_hash_joins / timeSinceLastTest;
                    }
                    // Rejected share of newly requested piped sorts: 50 requested and 40 accepted
                    // since the last call give (50 - 40) * 100 / 50 = 20. It does not depend on
                    // elapsed time, and no new requests gives 0.
                    if(diff_piped_sorts_requested > 0.0D)
                        pipedSortsRejectedRate = ((diff_piped_sorts_requested - diff_piped_sorts_accepted) * 100D) / diff_piped_sorts_requested;
                    else
                        pipedSortsRejectedRate = 0.0D;
                    if(debug)
                    {
                        System.out.println("[Db2DPFDbmTest]prev POST_THRESHOLD_SORTS======>" + prev_post_threshold_sorts + "  info===>" + strDbName);
                        System.out.println("[Db2DPFDbmTest]prev PIPED_SORTS_REQUESTED======>" + prev_piped_sorts_requested + "  info===>" + strDbName);
                        System.out.println("[Db2DPFDbmTest]prev PIPED_SORTS_ACCEPTED======>" + prev_piped_sorts_accepted + "  info===>" + strDbName);
                        System.out.println("[Db2DPFDbmTest]prev POST_THRESHOLD_HASH_JOINS======>" + prev_post_threshold_hash_joins + "  info===>" + strDbName);
                    }
                    // The stored list is updated in place; the put below stores the same object
                    // again, which also registers a newly built list.
                    tempTable.set(0, new Double(post_threshold_sorts));
                    tempTable.set(1, new Double(piped_sorts_requested));
                    tempTable.set(2, new Double(piped_sorts_accepted));
                    tempTable.set(3, new Double(post_threshold_hash_joins));
                }
                if(debug)
                {
                    System.out.println("[Db2DPFDbmTest]Post_threshold_sorts======>" + postThresholdSortsRate + "  info===>" + strDbName);
                    System.out.println("[Db2DPFDbmTest]Piped_sorts_requested======>" + pipedSortsRequestedRate + "  info===>" + strDbName);
                    System.out.println("[Db2DPFDbmTest]Piped_sorts_rejected======>" + pipedSortsRejectedRate + "  info===>" + strDbName);
                    System.out.println("[Db2DPFDbmTest]Post_threshold_hash_join======>" + postThresholdHashJoinRate + "  info===>" + strDbName);
                }
                lastValues.put(strDbName, tempTable);
                // Measure order: post-threshold sort rate, piped sort request rate, piped sort
                // rejection percent, post-threshold hash join rate.
                alQuery = new ArrayList(MEASURES_COUNT);
                alQuery.add(new Double(postThresholdSortsRate));
                alQuery.add(new Double(pipedSortsRequestedRate));
                alQuery.add(new Double(pipedSortsRejectedRate));
                alQuery.add(new Double(postThresholdHashJoinRate));
                hTable.put(strDbName, alQuery);
            }

        }
        catch(Exception exception)
        {
            // Rows read before the failure stay in hTable and lastValues and are still returned.
            System.out.println("Exception occured in Db2DPFDBMTest " + exception);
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
            System.out.println("[Db2DPFDbmTest]getNotAvailableMeasures........");
        ArrayList list = new ArrayList(MEASURES_COUNT);
        for(int i = 0; i < MEASURES_COUNT; i++)
            list.add(new Double(-5D));

        return list;
    }
}
