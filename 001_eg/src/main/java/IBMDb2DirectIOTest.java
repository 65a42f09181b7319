/*
 * Reads direct I/O and buffer pool physical I/O counters for every database row of a DB2 snapshot
 * table function. For each database name it reports three rates: direct reads, direct writes, and
 * the pool data and index reads and writes taken together. computeMeasures calls getIoStats, which
 * opens a connection on each call, rebuilds activeDatabases from the rows it reads, and keeps the
 * last six raw counters for each name in prevValues. Because a rate needs a stored reading, the
 * first time a database appears on an instance it reports only -5 values. Later calls report the
 * change divided by timeSinceLastTest.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class IBMDb2DirectIOTest extends GenericTest {

    /**
     * Length of every list passed to addNewMeasure, including the one from
     * getNotAvailableMeasures; it must match the three adds per row in getIoStats.
     */
    private static final int MEASURES_COUNT = 3;
    private String user, password, dbName;

    /**
     * Maps each database name to a six-element list of Double in the order direct reads, direct
     * writes, pool data reads, pool data writes, pool index reads, pool index writes; entries are
     * updated in place and are never removed.
     */
    private Hashtable prevValues = null;
    /**
     * Replaced with a new list during each query, so it holds only the names from the latest
     * getIoStats call, and it is null until the first query reaches that point.
     */
    private ArrayList activeDatabases;

    public IBMDb2DirectIOTest(String argv[]) {
        super(argv);
        setMeasureCount(MEASURES_COUNT);
        user = getValueForParam("user");
        password = getValueForParam("password");
        dbName = getValueForParam("database");

        prevValues = new Hashtable(); //For storing the Previous Value, HashTable(DB_NAME , ArrayList)
    }

    public static void main(String argv[]) {
        IBMDb2DirectIOTest ibmDb2DirectIOTest = new IBMDb2DirectIOTest(argv);
        Hashtable ht = new Hashtable();
        ibmDb2DirectIOTest.computeMeasures(ht);
    }

    /**
     * getIoStats must run first because it rebuilds activeDatabases; a null or empty map, from a
     * failed connection or from a failure before any row, reports nothing, and ht is never read.
     */
    public void computeMeasures(Hashtable ht) {
        Hashtable databases = getIoStats();
        if (databases ==null || databases.size() == 0)
            return;

        Enumeration en = databases.keys();
        String key = null;
        while(en.hasMoreElements()) {
            key = (String) en.nextElement();
            ArrayList list = (ArrayList) databases.get(key);
            if (activeDatabases.contains(key))
                addNewMeasure(key, list);
            else
                addNewMeasure(key, getNotAvailableMeasures());
         }
     }

    /**
     * Returns null only when no connection can be made; an exception while reading rows is
     * printed, and the map built so far is returned, so some databases can be missing from that
     * run.
     */
    public Hashtable getIoStats() {
        double currentReads = 0, currentWrites = 0;
        double currentDataRead = 0, currentDataWritten = 0, currentIdxRead = 0, currentIdxWritten = 0;
        double reads = -5, writes = -5, pool = -5;
        String dbname = null, snapshotTable = null;
        Connection con = null;
        ResultSet result = null;
        String query = null;
        Statement stmt = null;
        Hashtable databases = new Hashtable();
        ArrayList prev = null; //Store the previous value of DirectReads, DirectWrites
        DB2JdbcHelper helper = new DB2JdbcHelper(targetHost, portNo, user, password, dbName);
        con = helper.getConnection();
        if (con == null) {
            System.out.println("Error in getting database connection");
            return null;
        }
        // The returned function text is spliced straight into the FROM clause of the query.
        snapshotTable = helper.getDbSnapshotFunction(con);
        System.out.println("snapshotTable for " + entity + " = " + snapshotTable);
        query = "SELECT DB_NAME, " +
                "DIRECT_READS, " +
                "DIRECT_WRITES, " +
                "POOL_DATA_P_READS, " +
                "POOL_DATA_WRITES, " +
                "POOL_INDEX_P_READS, " +
                "POOL_INDEX_WRITES " +
                "FROM TABLE(" + snapshotTable + ") AS T";
                try {
                    stmt = con.createStatement();
                    result = stmt.executeQuery(query);
                    activeDatabases = new ArrayList();
                    while (result.next()) {
                        // Reset on every row so that a database with no stored reading never
                        // reports the rates of the row before it.
                        reads = -5;
                        writes = -5;
                        pool = -5;
                        dbname = result.getString("DB_NAME");
                        currentReads = result.getDouble("DIRECT_READS");
                        currentWrites = result.getDouble("DIRECT_WRITES");
                        currentDataRead = result.getDouble("POOL_DATA_P_READS");
                        currentDataWritten = result.getDouble("POOL_DATA_WRITES");
                        currentIdxRead = result.getDouble("POOL_INDEX_P_READS");
                        currentIdxWritten = result.getDouble("POOL_INDEX_WRITES");

                        // Added before any rate math, so every name placed in databases is also in
                        // activeDatabases.
                        activeDatabases.add(dbname);
                        //Get the status of the current DB
                        prev = (ArrayList) prevValues.get(dbname);
                        ArrayList cur;
                        //new DB value added
                        if (prev == null) {
                            // First sighting: only the raw counters are stored, and all three
                            // rates stay at -5.
                            cur = new ArrayList(6);
                            cur.add(new Double(currentReads));
                            cur.add(new Double(currentWrites));
                            cur.add(new Double(currentDataRead));
                            cur.add(new Double(currentDataWritten));
                            cur.add(new Double(currentIdxRead));
                            cur.add(new Double(currentIdxWritten));
                        } else {
                            // Indexes 0 to 5 follow the order in which the first-sighting branch
                            // added the counters.
                            double lastReads = ( (Double) prev.get(0)).doubleValue();
                            double lastWrites = ( (Double) prev.get(1)).doubleValue();
                            double lastDataRead = ( (Double) prev.get(2)).doubleValue();
                            double lastDataWritten = ( (Double) prev.get(3)).doubleValue();
                            double lastIdxRead = ( (Double) prev.get(4)).doubleValue();
                            double lastIdxWritten = ( (Double) prev.get(5)).doubleValue();
                            // Example: 600 more direct reads over a timeSinceLastTest of 300 gives
                            // reads = 2, and pool sums the four buffer pool differences before
                            // dividing; a timeSinceLastTest that is not positive sets all three
                            // rates to 0 rather than leaving them at -5.
                            if (timeSinceLastTest > 0) {
                                reads = (currentReads - lastReads) / timeSinceLastTest;
                                writes = (currentWrites - lastWrites) / timeSinceLastTest;
                                pool = ( ( (currentDataRead - lastDataRead) + (currentDataWritten - lastDataWritten) +
                                          (currentIdxRead - lastIdxRead) + (currentIdxWritten - lastIdxWritten)) /
                                        timeSinceLastTest);
                            } else {
                                reads = 0;
                                writes = 0;
                                pool = 0;
                            }
                            // The stored list is overwritten in place with the current readings,
                            // so the put below stores the same object again.
                            prev.set(0, new Double(currentReads));
                            prev.set(1, new Double(currentWrites));
                            prev.set(2, new Double(currentDataRead));
                            prev.set(3, new Double(currentDataWritten));
                            prev.set(4, new Double(currentIdxRead));
                            prev.set(5, new Double(currentIdxWritten));

                            cur = prev;

                        }
                        prevValues.put(dbname, cur);
                        // A negative rate, which comes from a counter lower than its stored
                        // reading, is replaced by -5, so each entry is either -5 or a non-negative
                        // rate.
                        ArrayList list = new ArrayList(MEASURES_COUNT);
                        //Put the Values in List in sequence
                        if (reads < 0) {
                            list.add(new Double(-5));
                        } else {
                            list.add(new Double(reads));
                        }
                        if (writes < 0) {
                            list.add(new Double(-5));
                        } else {
                            list.add(new Double(writes));
                        }
                        if (pool < 0) {
                            list.add(new Double(-5));
                        } else {
                            list.add(new Double(pool));
                        }

                        // If a name appears in two rows, only the later row's list is kept here,
                        // while prevValues has been advanced by both rows.
                        databases.put(dbname, list);
                    }
                } catch (Exception e1) {
                    // Rows processed before the failure keep their entries and their prevValues
                    // updates, and the connection is still closed below because the exception is
                    // not rethrown.
                    System.out.println("Exception occured in IBMDb2DirectIOTest " + e1);
                } finally {
                    helper.closeStatement(stmt);
                    helper.closeResultSet(result);
                }
                helper.closeConnection(con);
                return databases;
                }

                /**
                 * Builds a list of MEASURES_COUNT entries, each -5, with the same length as a list
                 * from getIoStats.
                 */
                private ArrayList getNotAvailableMeasures() {
                    ArrayList list = new ArrayList(MEASURES_COUNT);
                    for (int i = 0; i < MEASURES_COUNT; i++)
                        list.add(new Double( -5));
                    return list;
                }
                }
