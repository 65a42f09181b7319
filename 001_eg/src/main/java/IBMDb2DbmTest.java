/*
 * Reads four cumulative DB2 sort and hash-join counters through a snapshot table function chosen
 * by DB2JdbcHelper, turns them into rates and a percentage, and passes the four values to
 * addNewMeasure. main builds the test from the command-line arguments and calls computeMeasures
 * once. computeMeasures delegates to getDbmStats, which opens a new connection on each call. The
 * last* fields carry raw readings from one call to the next, so the first call only primes them
 * and reports the starting -5 values; derived values appear from the second call on the same
 * instance.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class IBMDb2DbmTest extends GenericTest {

    /**
     * Passed to setMeasureCount and used to size the list built at the end of getDbmStats, so
     * adding a measure means changing this constant and that sequence of adds together.
     */
    private static final int MEASURES_COUNT = 4;
    /**
     * Read once in the constructor from the named parameters and handed to each DB2JdbcHelper
     * created in getDbmStats.
     */
    private String user, password, dbName;

    /*
     * Previous values of Numbers
     */
    private double lastPostThresholdSorts = -1,
            lastPipedSortsRequested = -1, lastPipedSortsAccepted = -1,
            lastPostThresholdHashJoins = -1;

    public static void main(String argv[]) {
        IBMDb2DbmTest ibmDb2DbmTest = new IBMDb2DbmTest(argv);
        // Passing null is possible because computeMeasures never reads its argument.
        ibmDb2DbmTest.computeMeasures(null);
    }

    public IBMDb2DbmTest(String argv[]) {
        super(argv);
        setMeasureCount(MEASURES_COUNT);
        user = getValueForParam("user");
        password = getValueForParam("password");
        dbName = getValueForParam("database");

    }

    /**
     * Nothing is reported for this run when getDbmStats returns null, which happens when no
     * connection is made or the query throws.
     */
    public void computeMeasures(Hashtable ht) {
        ArrayList vect = getDbmStats();
        if (vect != null) {
            addNewMeasure(vect);
        }
         }

    /**
     * Returns the four values in a fixed order, or null when the connection or the query fails;
     * the previous readings are updated only when the query succeeds.
     */
    private ArrayList getDbmStats() {
        String snapshotTable = null;
        Connection con = null;
        ResultSet result = null;
        String query = null;
        Statement stmt = null;
        double postThresholdSorts = 0.0,
                pipedSortsRequested = 0.0, pipedSortsAccepted = 0.0,
                postThresholdHashJoins = 0.0;
        // Each result starts at -5 and keeps that value when there is no previous reading, when
        // timeSinceLastTest is not positive (for the three rates), or when a counter is lower than
        // its stored reading.
        double numSorts = -5, pipedSortsRateVal = -5, pipedSortsAcceptedPer = -5,
                hashJoins = -5;
        ArrayList measuresList = null;
        DB2JdbcHelper helper = new DB2JdbcHelper(targetHost, portNo, user,
                password, dbName);
        con = helper.getConnection();
        if (con == null) {
            System.out.println("Error in getting database connection");
            return null;
        }
        // The returned function text is spliced directly into the FROM clause below, so the query
        // is only as valid as what the helper returns.
        snapshotTable = helper.getDbmSnapshotFunction(con);
        System.out.println("snapshotTable for " + entity + " = " +
                snapshotTable);
        query = "SELECT POST_THRESHOLD_SORTS," +
                "PIPED_SORTS_REQUESTED," +
                "PIPED_SORTS_ACCEPTED," +
                "POST_THRESHOLD_HASH_JOINS" +
                "   FROM TABLE(" + snapshotTable + ") DBM";
                try {
                    stmt = con.createStatement();
                    result = stmt.executeQuery(query);
                    // Only the first row is read; with no row, all four counters stay 0.0 and are
                    // still saved as the previous values.
                    if (result.next()) {
                        postThresholdSorts = result.getDouble("POST_THRESHOLD_SORTS");
                        pipedSortsRequested = result.
                                getDouble("PIPED_SORTS_REQUESTED");
                        pipedSortsAccepted = result.getDouble("PIPED_SORTS_ACCEPTED");
                        postThresholdHashJoins = result.getDouble(
                                "POST_THRESHOLD_HASH_JOINS");
                    }

                    //Only compute once previous values are available
                    if (lastPostThresholdSorts != -1 &&
                            lastPipedSortsRequested != -1 &&
                            lastPipedSortsAccepted != -1 &&
                            lastPostThresholdHashJoins != -1) {
                        // The piped-sort differences also feed the percentage below, which does
                        // not depend on timeSinceLastTest: 50 more requested and 40 more accepted
                        // gives (50 - 40) * 100 / 50 = 20, and no new requests gives 0 instead of
                        // a division by zero.
                        double postThresholdSortsDiff = postThresholdSorts -
                                lastPostThresholdSorts;
                        double pipedSortsRequestedDiff = pipedSortsRequested -
                                lastPipedSortsRequested;
                        double pipedSortsAcceptedDiff = pipedSortsAccepted -
                                lastPipedSortsAccepted;
                        double postThresholdHashJoinsDiff = postThresholdHashJoins -
                                lastPostThresholdHashJoins;

                        //Calculate the rate of change of Params; negative differences are skipped
                        if (timeSinceLastTest > 0) {
                            // A negative difference leaves -5 in place of a negative rate; for
                            // example, 120 more post-threshold sorts over a timeSinceLastTest of
                            // 60 gives 2.
                            if (postThresholdSortsDiff >= 0)
                                numSorts = postThresholdSortsDiff / timeSinceLastTest;
                            if (pipedSortsRequestedDiff >= 0)
                                pipedSortsRateVal = pipedSortsRequestedDiff /
                                        timeSinceLastTest;
                            if (postThresholdHashJoinsDiff >= 0)
                                hashJoins = postThresholdHashJoinsDiff /
                                        timeSinceLastTest;
                        }
                        //evaluate percentage of rejected piped sorts since last query
                        if (pipedSortsRequestedDiff > 0)
                            pipedSortsAcceptedPer = ( (pipedSortsRequestedDiff -
                                    pipedSortsAcceptedDiff) * 100) / pipedSortsRequestedDiff;
                        else
                            pipedSortsAcceptedPer = 0;
                    }
                    //save the values for next computation
                    lastPostThresholdSorts = postThresholdSorts;
                    // The new readings are saved even when the rates were skipped, so the next
                    // call measures from here; an exception thrown earlier in the try leaves all
                    // four unchanged.
                    lastPipedSortsRequested = pipedSortsRequested;
                    lastPipedSortsAccepted = pipedSortsAccepted;
                    lastPostThresholdHashJoins = postThresholdHashJoins;
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure the connection is closed here, because the closeConnection call
                    // below is reached only on the normal path.
                    helper.closeConnection(con);
                    // Returning null makes computeMeasures skip reporting, while the finally block
                    // still closes the statement and result set.
                    return null;
                } finally {
                    // Either may still be null here if createStatement or executeQuery threw
                    // before the assignment.
                    helper.closeStatement(stmt);
                    helper.closeResultSet(result);
                }
                helper.closeConnection(con);

                // The positions are sorts rate, piped sorts requested rate, percentage, then hash
                // joins rate.
                measuresList = new ArrayList(MEASURES_COUNT);
                //Put values in arraylist in sequence...
                measuresList.add(new Double(numSorts));
                measuresList.add(new Double(pipedSortsRateVal));
                measuresList.add(new Double(pipedSortsAcceptedPer));
                measuresList.add(new Double(hashJoins));
                return measuresList;
                }
                }
