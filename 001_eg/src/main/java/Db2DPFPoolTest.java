/*
 * Polls a Db2 partitioned database for buffer pool, prefetch, page-cleaning and catalog/package
 * cache counters for each database partition, and turns them into nine percentage measures per
 * partition. computeMeasures calls getBufferPoolStats. That method opens a connection, picks the
 * snapshot table function by the server version, and builds one key of the form DB_NAME_partition
 * for each returned row. getVersion reads the server version once and caches it. Each ratio comes
 * from the change in thirteen raw counters since the previous poll, stored per key in prevValues,
 * so the first poll for a key reports -5.0 for every measure.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Extends GenericTest, from which targetHost, portNo, debug, getValueForParam, addNewMeasure and
 * logToErrorFile are used here. An instance keeps state between polls in prevValues,
 * activeDatabases, Db2Version, validCheckDone and query, so the same object has to be reused for
 * the deltas to mean anything.
 */
public class Db2DPFPoolTest extends GenericTest {
    /**
     * Length of every list reported per partition, and the count passed to setMeasureCount. The
     * thirteen raw counters kept in prevValues are a separate, longer list, which is why that list
     * is sized MEASURES_COUNT + 4.
     */
    private static final int MEASURES_COUNT = 9;

    /** Holds value of property user. */
    private String user;

    /** Holds value of property password. */
    private String password;

    /** Holds value of property database. */
    private String dbName;

    /**
     * Maps each DB_NAME_partition key to a 13-element list of raw counters from the last poll, at
     * fixed indexes 0 to 12 in the order they are read from the result set. The indexes used for
     * reading and for updating must stay in step.
     */
    private Hashtable prevValues = null;

    /** Database/partition keys returned by the last poll. */
    private ArrayList activeDatabases;

    /**
     * Version parsed by getVersion as major.minor, for example 10.5. It selects which snapshot
     * table function the query uses.
     */
    private double Db2Version = 0.0;

    /**
     * Set by getVersion once a non-empty service level has been read. It stays false after an
     * exception before that point, so the version lookup is retried on the next poll.
     */
    private boolean validCheckDone = false;

    /**
     * Kept as a field, so when Db2Version falls outside every range tested in getBufferPoolStats
     * (for example 9.0), the text from the previous poll is executed again. On the first poll that
     * text is the empty string.
     */
    String query = "";

    /** Creates a new instance of Db2DPFPoolTest */
    public Db2DPFPoolTest(String args[]) {
        super(args);
        // Marks the measures as keyed by dynamically discovered names (the DB_NAME_partition keys)
        // rather than a fixed set.
        isDynamicInfoTest = true;
        // Tells the base class that each reported list holds nine values, matching the lists built
        // in getBufferPoolStats and getNotAvailableMeasures.
        this.setMeasureCount(MEASURES_COUNT);
        user = getValueForParam("user");
        password = getValueForParam("password");
        dbName = getValueForParam("database");
        // debug is switched off when the parameter is absent and on for "true" or "yes" in any
        // case. Any other value leaves whatever debug already held unchanged.
        String verboseNode = getValueForParam("debug");
        if (verboseNode == null) {
            debug = false;
        }
        if ((verboseNode != null)
                && (verboseNode.equalsIgnoreCase("true") || verboseNode
                        .equalsIgnoreCase("yes"))) {
            debug = true;
        }
        // Created empty here, so every partition starts without a baseline and its first poll only
        // records counters.
        prevValues = new Hashtable();
    }

    /**
     * Drives one poll: it fetches the per-partition ratio lists and passes each one to
     * addNewMeasure under its DB_NAME_partition key. A null result (no connection) or an empty map
     * (no rows, or a failure before the first row) reports nothing for this poll.
     */
    public void computeMeasures(Hashtable params) {
        Hashtable measureDt = getBufferPoolStats();
        if (debug) {
            System.out.println("[Db2DPFPoolTest]measureDt====>" + measureDt);
        }
        if (measureDt == null || measureDt.size() == 0)
            return;
        // add the measures of every database partition
        Enumeration dbEnum = measureDt.keys();

        while (dbEnum.hasMoreElements()) {
            String strDbName = (String) dbEnum.nextElement();
            // Holds the nine values in the order built by getBufferPoolStats: overall, data and
            // index hit ratios, prefetch ratio, log, dirty-page and victim clean percentages, then
            // catalog and package cache hit ratios.
            ArrayList currValues = (ArrayList) measureDt.get(strDbName);
            if (debug) {
                System.out.println("[Db2DPFPoolTest]strDbName======>"
                        + strDbName);
                System.out.println("[Db2DPFPoolTest]activeDatabases======>"
                        + activeDatabases);
            }

            // activeDatabases is rebuilt during the same getBufferPoolStats call. A key not in it
            // is reported with the all -5.0 list instead of its computed values.
            if (activeDatabases.contains(strDbName)) {
                addNewMeasure(strDbName, currValues);
            } else {
                addNewMeasure(strDbName, getNotAvailableMeasures());
            }

        }
    }

    /**
     * Reads the buffer pool counters per database partition and computes the
     * ratios from the change since the previous poll.
     */
    public Hashtable getBufferPoolStats() {
        // Current raw counters for the row being processed. They are overwritten for each row of
        // the result set.
        double currPOOL_DATA_L_READS = 0.0;
        double currPOOL_DATA_P_READS = 0.0;
        double currPOOL_INDEX_L_READS = 0.0;
        double currPOOL_INDEX_P_READS = 0.0;

        double currPOOL_ASYNC_DATA_READS = 0.0;
        double currPOOL_ASYNC_INDEX_READS = 0.0;
        double currPOOL_LSN_GAP_CLNS = 0.0;
        double currPOOL_DRTY_PG_STEAL_CLNS = 0.0;
        double currPOOL_DRTY_PG_THRSH_CLNS = 0.0;
        double currCAT_CACHE_INSERTS = 0.0;
        double currCAT_CACHE_LOOKUPS = 0.0;
        double currPKG_CACHE_INSERTS = 0.0;
        double currPKG_CACHE_LOOKUPS = 0.0;
        // Minus 5.0 is the value reported when a ratio cannot be computed yet, the same value
        // getNotAvailableMeasures fills in.
        double bufferPoolHitRatio = -5.0;
        double bufferPoolHitRatioData = -5.0;
        double bufferPoolHitRatioIndex = -5.0;
        double prefetchRatio = -5.0;
        double pctLogCleans = -5.0;
        double pctDirtyPageCleans = -5.0;
        double pctVictimCleans = -5.0;
        double catalogCacheHitRatio = -5.0;
        double packageCacheHitRatio = -5.0;
        String strDbInfo = null;
        Statement stmt = null;
        ResultSet rSet = null;
        Connection conn = null;
        // Result map from DB_NAME_partition to its nine-value list. Rows read before an exception
        // stay in it and are still returned.
        Hashtable bufferpoolDetails = new Hashtable();

        // A fresh helper and connection are made on every poll. The connection is closed before
        // the method returns, except on the early null return.
        DB2JdbcHelper jdbcHelper = new DB2JdbcHelper(targetHost, portNo,
                user, password, dbName);
        conn = jdbcHelper.getConnection();
        // Returning null here, rather than an empty map, still makes computeMeasures skip the
        // poll. Without a connection no counters or baselines change.
        if (conn == null) {
            System.out.println("Error in getting database connection");
            return null;
        }

        // getVersion opens its own second connection. Once validCheckDone is set, the cached
        // Db2Version is reused and the lookup is not repeated.
        if (!validCheckDone) {
            Db2Version = getVersion();
        }
        // The four SQL texts differ only in the table function name. The ranges are closed
        // intervals with gaps between them, for example 9.45 or 9.0 match none, and 10.0 and above
        // share the unversioned function. Every branch selects the same fifteen columns, ordered
        // by partition number.
        if (Db2Version >= 9.1 && Db2Version <= 9.4) {
            // use the V91 snapshot table function
            query = "SELECT DBPARTITIONNUM,DB_NAME, POOL_DATA_P_READS, "
                    + "POOL_INDEX_P_READS,POOL_DATA_L_READS,POOL_INDEX_L_READS,"
                    + "CAT_CACHE_INSERTS, CAT_CACHE_LOOKUPS,POOL_ASYNC_DATA_READS,"
                    + "POOL_ASYNC_INDEX_READS,POOL_LSN_GAP_CLNS,POOL_DRTY_PG_STEAL_CLNS,"
                    + "POOL_DRTY_PG_THRSH_CLNS,PKG_CACHE_INSERTS,PKG_CACHE_LOOKUPS "
                    + "FROM TABLE(SNAP_GET_DB_V91(CAST (NULL AS VARCHAR(128)))) DB order by DBPARTITIONNUM";
        } else
        // Db2 version 9.5 - 9.6
        if (Db2Version >= 9.5 && Db2Version <= 9.6) {
            // use the V95 snapshot table function
            query = "SELECT DBPARTITIONNUM,DB_NAME, POOL_DATA_P_READS, "
                    + "POOL_INDEX_P_READS,POOL_DATA_L_READS,POOL_INDEX_L_READS,"
                    + "CAT_CACHE_INSERTS, CAT_CACHE_LOOKUPS,POOL_ASYNC_DATA_READS,"
                    + "POOL_ASYNC_INDEX_READS,POOL_LSN_GAP_CLNS,POOL_DRTY_PG_STEAL_CLNS,"
                    + "POOL_DRTY_PG_THRSH_CLNS,PKG_CACHE_INSERTS,PKG_CACHE_LOOKUPS "
                    + "FROM TABLE(SNAP_GET_DB_V95(CAST (NULL AS VARCHAR(128)))) DB order by DBPARTITIONNUM";
        } else
        // Db2 version 9.7 - 9.9
        if (Db2Version >= 9.7 && Db2Version <= 9.9) {
            // use the V97 snapshot table function
            query = "SELECT DBPARTITIONNUM,DB_NAME, POOL_DATA_P_READS, "
                    + "POOL_INDEX_P_READS,POOL_DATA_L_READS,POOL_INDEX_L_READS,"
                    + "CAT_CACHE_INSERTS, CAT_CACHE_LOOKUPS,POOL_ASYNC_DATA_READS,"
                    + "POOL_ASYNC_INDEX_READS,POOL_LSN_GAP_CLNS,POOL_DRTY_PG_STEAL_CLNS,"
                    + "POOL_DRTY_PG_THRSH_CLNS,PKG_CACHE_INSERTS,PKG_CACHE_LOOKUPS "
                    + "FROM TABLE(SNAP_GET_DB_V97(CAST (NULL AS VARCHAR(128)))) DB order by DBPARTITIONNUM";
        }
        // DB2 version 10.0 or later
        else if (Db2Version >= 10.0) {
            // use the unversioned snapshot table function
            query = "SELECT DBPARTITIONNUM,DB_NAME, POOL_DATA_P_READS, "
                    + "POOL_INDEX_P_READS,POOL_DATA_L_READS,POOL_INDEX_L_READS,"
                    + "CAT_CACHE_INSERTS, CAT_CACHE_LOOKUPS,POOL_ASYNC_DATA_READS,"
                    + "POOL_ASYNC_INDEX_READS,POOL_LSN_GAP_CLNS,POOL_DRTY_PG_STEAL_CLNS,"
                    + "POOL_DRTY_PG_THRSH_CLNS,PKG_CACHE_INSERTS,PKG_CACHE_LOOKUPS "
                    + "FROM TABLE(SNAP_GET_DB(CAST (NULL AS VARCHAR(128)))) DB order by DBPARTITIONNUM";
        }
        try {
            stmt = conn.createStatement();
            rSet = stmt.executeQuery(query);
            if (debug) {
                System.out.println("[Db2DPFPoolTest]query====>" + query);
            }
            // Rebuilt only after executeQuery succeeds. If the statement fails, the list from the
            // previous poll (or null on the first poll) is left in place, but computeMeasures then
            // receives an empty map and never reads it.
            activeDatabases = new ArrayList();

            while (rSet.next()) {
                String dbpartitionNum = rSet.getString("DBPARTITIONNUM");
                String strDbName1 = rSet.getString("DB_NAME");

                // Key combining database name and partition number, for example "SALES" on
                // partition 1 gives "SALES_1". It is used for prevValues, activeDatabases and the
                // result map alike.
                strDbInfo = strDbName1 + "_" + dbpartitionNum;
                currPOOL_DATA_L_READS = rSet.getDouble("POOL_DATA_L_READS");
                currPOOL_DATA_P_READS = rSet.getDouble("POOL_DATA_P_READS");
                currPOOL_INDEX_L_READS = rSet.getDouble("POOL_INDEX_L_READS");
                currPOOL_INDEX_P_READS = rSet.getDouble("POOL_INDEX_P_READS");

                currPOOL_ASYNC_DATA_READS = rSet
                        .getDouble("POOL_ASYNC_DATA_READS");
                currPOOL_ASYNC_INDEX_READS = rSet
                        .getDouble("POOL_ASYNC_INDEX_READS");
                currPOOL_LSN_GAP_CLNS = rSet.getDouble("POOL_LSN_GAP_CLNS");
                currPOOL_DRTY_PG_STEAL_CLNS = rSet
                        .getDouble("POOL_DRTY_PG_STEAL_CLNS");
                currPOOL_DRTY_PG_THRSH_CLNS = rSet
                        .getDouble("POOL_DRTY_PG_THRSH_CLNS");
                currCAT_CACHE_INSERTS = rSet.getDouble("CAT_CACHE_INSERTS");
                currCAT_CACHE_LOOKUPS = rSet.getDouble("CAT_CACHE_LOOKUPS");
                currPKG_CACHE_INSERTS = rSet.getDouble("PKG_CACHE_INSERTS");
                currPKG_CACHE_LOOKUPS = rSet.getDouble("PKG_CACHE_LOOKUPS");

                if (debug) {
                    System.out.println("[Db2DPFPoolTest]curr POOL_DATA_L_READS=====>"
                            + currPOOL_DATA_L_READS + "  info====>" + strDbInfo);
                    System.out.println("[Db2DPFPoolTest]curr POOL_DATA_P_READS=====>"
                            + currPOOL_DATA_P_READS + "  info====>" + strDbInfo);
                    System.out.println("[Db2DPFPoolTest]curr POOL_INDEX_L_READS=====>"
                            + currPOOL_INDEX_L_READS
                            + "  info====>"
                            + strDbInfo);
                    System.out.println("[Db2DPFPoolTest]curr POOL_INDEX_P_READS=====>"
                            + currPOOL_INDEX_P_READS
                            + "  info====>"
                            + strDbInfo);
                    System.out.println("[Db2DPFPoolTest]curr POOL_ASYNC_DATA_READS=====>"
                            + currPOOL_ASYNC_DATA_READS
                            + "  info====>"
                            + strDbInfo);
                    System.out.println("[Db2DPFPoolTest]curr POOL_ASYNC_INDEX_READS=====>"
                            + currPOOL_ASYNC_INDEX_READS
                            + "  info====>"
                            + strDbInfo);
                    System.out.println("[Db2DPFPoolTest]curr POOL_LSN_GAP_CLNS=====>"
                            + currPOOL_LSN_GAP_CLNS
                            + "  info====>"
                            + strDbInfo);
                    System.out.println("[Db2DPFPoolTest]curr POOL_DRTY_PG_STEAL_CLNS=====>"
                            + currPOOL_DRTY_PG_STEAL_CLNS
                            + "  info====>"
                            + strDbInfo);
                    System.out.println("[Db2DPFPoolTest]curr POOL_DRTY_PG_THRSH_CLNS=====>"
                            + currPOOL_DRTY_PG_THRSH_CLNS
                            + "  info====>"
                            + strDbInfo);

                    System.out.println("[Db2DPFPoolTest]curr CAT_CACHE_INSERTS=====>"
                            + currCAT_CACHE_INSERTS
                            + "  info====>"
                            + strDbInfo);
                    System.out.println("[Db2DPFPoolTest]curr CAT_CACHE_LOOKUPS=====>"
                            + currCAT_CACHE_LOOKUPS
                            + "  info====>"
                            + strDbInfo);
                    System.out.println("[Db2DPFPoolTest]curr PKG_CACHE_INSERTS=====>"
                            + currPKG_CACHE_INSERTS
                            + "  info====>"
                            + strDbInfo);
                    System.out.println("[Db2DPFPoolTest]curr PKG_CACHE_LOOKUPS=====>"
                            + currPKG_CACHE_LOOKUPS
                            + "  info====>"
                            + strDbInfo);

                }
                activeDatabases.add(strDbInfo);
                // Reset for each row so one partition's ratios never carry over to the next. A row
                // with no baseline then reports -5.0 for all nine measures.
                bufferPoolHitRatio = bufferPoolHitRatioData = bufferPoolHitRatioIndex = -5.0;
                prefetchRatio = pctLogCleans = pctDirtyPageCleans = pctVictimCleans = -5.0;
                catalogCacheHitRatio = packageCacheHitRatio = -5.0;
                // Deltas default to zero. They are only computed when a previous sample exists for
                // this key.
                double deltaPOOL_DATA_L_READS = 0.0;
                double deltaPOOL_DATA_P_READS = 0.0;
                double deltaPOOL_INDEX_L_READS = 0.0;
                double deltaPOOL_INDEX_P_READS = 0.0;
                double deltaPOOL_ASYNC_DATA_READS = 0.0;
                double deltaPOOL_ASYNC_INDEX_READS = 0.0;
                double deltaPOOL_LSN_GAP_CLNS = 0.0;
                double deltaPOOL_DRTY_PG_STEAL_CLNS = 0.0;
                double deltaPOOL_DRTY_PG_THRSH_CLNS = 0.0;
                double deltaCAT_CACHE_INSERTS = 0.0;
                double deltaCAT_CACHE_LOOKUPS = 0.0;
                double deltaPKG_CACHE_INSERTS = 0.0;
                double deltaPKG_CACHE_LOOKUPS = 0.0;
                double tot = 0.0;
                // The stored list is mutated in place with set, so the object kept in prevValues
                // is updated directly. The later put re-stores the same list.
                ArrayList prevList = (ArrayList) prevValues.get(strDbInfo);
                // On the first sample all ratios stay at -5.0, because no interval exists yet to
                // measure change over.
                if (prevList == null) {
                    // First sample for this database partition: keep the raw
                    // counters as the baseline for the next poll
                    prevList = new ArrayList(MEASURES_COUNT + 4);
                    prevList.add(new Double(currPOOL_DATA_L_READS));
                    prevList.add(new Double(currPOOL_DATA_P_READS));
                    prevList.add(new Double(currPOOL_INDEX_L_READS));
                    prevList.add(new Double(currPOOL_INDEX_P_READS));
                    prevList.add(new Double(currPOOL_ASYNC_DATA_READS));
                    prevList.add(new Double(currPOOL_ASYNC_INDEX_READS));
                    prevList.add(new Double(currPOOL_LSN_GAP_CLNS));
                    prevList.add(new Double(currPOOL_DRTY_PG_STEAL_CLNS));
                    prevList.add(new Double(currPOOL_DRTY_PG_THRSH_CLNS));
                    prevList.add(new Double(currCAT_CACHE_INSERTS));
                    prevList.add(new Double(currCAT_CACHE_LOOKUPS));
                    prevList.add(new Double(currPKG_CACHE_INSERTS));
                    prevList.add(new Double(currPKG_CACHE_LOOKUPS));
                } else {
                    // Reads the thirteen baseline values from indexes 0 to 12 in the same order
                    // they were added and are later set. Changing that order on one side only
                    // would pair the wrong counters.
                    double prevval = 0.0;
                    int index = 0;
                    prevval = ((Double) prevList.get(index)).doubleValue();
                    double prevPOOL_DATA_L_READS = prevval;
                    index++;
                    prevval = ((Double) prevList.get(index)).doubleValue();
                    double prevPOOL_DATA_P_READS = prevval;
                    index++;
                    prevval = ((Double) prevList.get(index)).doubleValue();
                    double prevPOOL_INDEX_L_READS = prevval;
                    index++;
                    prevval = ((Double) prevList.get(index)).doubleValue();
                    double prevPOOL_INDEX_P_READS = prevval;
                    index++;
                    prevval = ((Double) prevList.get(index)).doubleValue();
                    double prevPOOL_ASYNC_DATA_READS = prevval;
                    index++;
                    prevval = ((Double) prevList.get(index)).doubleValue();
                    double prevPOOL_ASYNC_INDEX_READS = prevval;
                    index++;
                    prevval = ((Double) prevList.get(index)).doubleValue();
                    double prevPOOL_LSN_GAP_CLNS = prevval;
                    index++;
                    prevval = ((Double) prevList.get(index)).doubleValue();
                    double prevPOOL_DRTY_PG_STEAL_CLNS = prevval;
                    index++;
                    prevval = ((Double) prevList.get(index)).doubleValue();
                    double prevPOOL_DRTY_PG_THRSH_CLNS = prevval;
                    index++;
                    prevval = ((Double) prevList.get(index)).doubleValue();
                    double prevCAT_CACHE_INSERTS = prevval;
                    index++;
                    prevval = ((Double) prevList.get(index)).doubleValue();
                    double prevCAT_CACHE_LOOKUPS = prevval;
                    index++;
                    prevval = ((Double) prevList.get(index)).doubleValue();
                    double prevPKG_CACHE_INSERTS = prevval;
                    index++;
                    prevval = ((Double) prevList.get(index)).doubleValue();
                    double prevPKG_CACHE_LOOKUPS = prevval;

                    // Each delta is the growth of a counter since the previous poll, so the ratios
                    // describe activity during the interval, not since the counters began.
                    deltaPOOL_DATA_L_READS = currPOOL_DATA_L_READS
                            - prevPOOL_DATA_L_READS;
                    deltaPOOL_DATA_P_READS = currPOOL_DATA_P_READS
                            - prevPOOL_DATA_P_READS;
                    deltaPOOL_INDEX_L_READS = currPOOL_INDEX_L_READS
                            - prevPOOL_INDEX_L_READS;
                    deltaPOOL_INDEX_P_READS = currPOOL_INDEX_P_READS
                            - prevPOOL_INDEX_P_READS;
                    deltaPOOL_ASYNC_DATA_READS = currPOOL_ASYNC_DATA_READS
                            - prevPOOL_ASYNC_DATA_READS;
                    deltaPOOL_ASYNC_INDEX_READS = currPOOL_ASYNC_INDEX_READS
                            - prevPOOL_ASYNC_INDEX_READS;
                    deltaPOOL_LSN_GAP_CLNS = currPOOL_LSN_GAP_CLNS
                            - prevPOOL_LSN_GAP_CLNS;
                    deltaPOOL_DRTY_PG_STEAL_CLNS = currPOOL_DRTY_PG_STEAL_CLNS
                            - prevPOOL_DRTY_PG_STEAL_CLNS;
                    deltaPOOL_DRTY_PG_THRSH_CLNS = currPOOL_DRTY_PG_THRSH_CLNS
                            - prevPOOL_DRTY_PG_THRSH_CLNS;
                    deltaCAT_CACHE_INSERTS = currCAT_CACHE_INSERTS
                            - prevCAT_CACHE_INSERTS;
                    deltaCAT_CACHE_LOOKUPS = currCAT_CACHE_LOOKUPS
                            - prevCAT_CACHE_LOOKUPS;
                    deltaPKG_CACHE_INSERTS = currPKG_CACHE_INSERTS
                            - prevPKG_CACHE_INSERTS;
                    deltaPKG_CACHE_LOOKUPS = currPKG_CACHE_LOOKUPS
                            - prevPKG_CACHE_LOOKUPS;

                    // Overall hit ratio is logical reads over all logical plus physical reads. For
                    // example, data logical 900, index logical 100, data physical 50 and index
                    // physical 50 give 1000 / 1100 × 100 ≈ 90.91.
                    tot = deltaPOOL_DATA_L_READS + deltaPOOL_INDEX_L_READS
                            + deltaPOOL_DATA_P_READS + deltaPOOL_INDEX_P_READS;
                    if (tot > 0) {
                        double num = deltaPOOL_DATA_L_READS
                                + deltaPOOL_INDEX_L_READS;
                        tot = num / tot;
                        bufferPoolHitRatio = 100 * tot;
                        // A computed zero, meaning physical reads but no logical reads in the
                        // interval, is reported as 100. The same rule applies to the data and
                        // index ratios.
                        if (bufferPoolHitRatio == 0) {
                            bufferPoolHitRatio = 100;
                        }
                    } else {

                        // With no reads in the interval (tot not above zero), the ratio is
                        // reported as 100 rather than dividing by zero.
                        bufferPoolHitRatio = 100;
                    }

                    // Data-only ratio. With the numbers above, 900 / (900 + 50) × 100 ≈ 94.74.
                    tot = deltaPOOL_DATA_P_READS + deltaPOOL_DATA_L_READS;
                    if (tot > 0) {
                        tot = deltaPOOL_DATA_L_READS
                                / (deltaPOOL_DATA_P_READS + deltaPOOL_DATA_L_READS);
                        bufferPoolHitRatioData = 100 * tot;
                        if (bufferPoolHitRatioData == 0) {
                            bufferPoolHitRatioData = 100;
                        }
                    } else {
                        bufferPoolHitRatioData = 100;
                    }
                    // Index-only ratio. With the numbers above, 100 / (100 + 50) × 100 ≈ 66.67.
                    tot = deltaPOOL_INDEX_P_READS + deltaPOOL_INDEX_L_READS;
                    if (tot > 0) {
                        tot = deltaPOOL_INDEX_L_READS
                                / (deltaPOOL_INDEX_P_READS + deltaPOOL_INDEX_L_READS);
                        bufferPoolHitRatioIndex = 100 * tot;
                        if (bufferPoolHitRatioIndex == 0) {
                            bufferPoolHitRatioIndex = 100;
                        }
                    } else {
                        bufferPoolHitRatioIndex = 100;
                    }
                    // The denominator here is logical reads only, unlike the hit ratios.
                    tot = deltaPOOL_DATA_L_READS + deltaPOOL_INDEX_L_READS;
                    if (tot > 0) {
                        // Physical reads minus asynchronous reads, taken as a percentage of
                        // logical reads. For example, physical 50 + 50 and asynchronous 60 + 20
                        // give 20, and 20 / 1000 × 100 = 2.0. With no logical reads the value is
                        // 100.
                        double num = (deltaPOOL_DATA_P_READS
                                + deltaPOOL_INDEX_P_READS - (deltaPOOL_ASYNC_DATA_READS + deltaPOOL_ASYNC_INDEX_READS));
                        prefetchRatio = (num / tot) * 100;
                    } else {
                        prefetchRatio = 100;
                    }
                    // The three clean counts are shares of their total, so the three percentages
                    // add up to 100 whenever tot is positive.
                    tot = deltaPOOL_LSN_GAP_CLNS + deltaPOOL_DRTY_PG_STEAL_CLNS
                            + deltaPOOL_DRTY_PG_THRSH_CLNS;
                    if (tot > 0) {
                        pctLogCleans = 0.0;
                        pctDirtyPageCleans = 0.0;
                        pctVictimCleans = 0.0;
                        // The threshold count feeds pctDirtyPageCleans and the steal count feeds
                        // pctVictimCleans. For example, LSN gap 2, steal 1 and threshold 1 give
                        // 50, 25 and 25. With no cleans in the interval all three are 0, not 100.
                        pctLogCleans = (deltaPOOL_LSN_GAP_CLNS * 100 / tot);
                        pctDirtyPageCleans = (deltaPOOL_DRTY_PG_THRSH_CLNS * 100 / tot);
                        pctVictimCleans = (deltaPOOL_DRTY_PG_STEAL_CLNS * 100 / tot);

                    } else {
                        pctLogCleans = 0;
                        pctDirtyPageCleans = 0;
                        pctVictimCleans = 0;
                    }
                    // Hit ratio is 100 minus the share of lookups that needed an insert. For
                    // example, 10 inserts over 200 lookups give (1 − 0.05) × 100 = 95. With no
                    // lookups the value is 100.
                    if (deltaCAT_CACHE_LOOKUPS > 0) {
                        catalogCacheHitRatio = (1 - (deltaCAT_CACHE_INSERTS / deltaCAT_CACHE_LOOKUPS)) * 100;
                    } else {
                        catalogCacheHitRatio = 100;
                    }
                    // Same formula as the catalog cache, applied to the package cache counters.
                    if (deltaPKG_CACHE_LOOKUPS > 0) {
                        packageCacheHitRatio = (1 - (deltaPKG_CACHE_INSERTS / deltaPKG_CACHE_LOOKUPS)) * 100;
                    } else {
                        packageCacheHitRatio = 100;
                    }
                    if (debug) {
                        System.out.println("[Db2DPFPoolTest]prev POOL_DATA_L_READS=====>"
                                + currPOOL_DATA_L_READS
                                + "  info====>"
                                + strDbInfo);
                        System.out.println("[Db2DPFPoolTest]prev POOL_DATA_P_READS=====>"
                                + currPOOL_DATA_P_READS
                                + "  info====>"
                                + strDbInfo);
                        System.out.println("[Db2DPFPoolTest]prev POOL_INDEX_L_READS=====>"
                                + currPOOL_INDEX_L_READS
                                + "  info====>"
                                + strDbInfo);
                        System.out.println("[Db2DPFPoolTest]prev POOL_INDEX_P_READS=====>"
                                + currPOOL_INDEX_P_READS
                                + "  info====>"
                                + strDbInfo);
                        System.out.println("[Db2DPFPoolTest]prev POOL_ASYNC_DATA_READS=====>"
                                + currPOOL_ASYNC_DATA_READS
                                + "  info====>"
                                + strDbInfo);
                        System.out.println("[Db2DPFPoolTest]prev POOL_ASYNC_INDEX_READS=====>"
                                + currPOOL_ASYNC_INDEX_READS
                                + "  info====>"
                                + strDbInfo);
                        System.out.println("[Db2DPFPoolTest]prev POOL_LSN_GAP_CLNS=====>"
                                + currPOOL_LSN_GAP_CLNS
                                + "  info====>"
                                + strDbInfo);
                        System.out.println("[Db2DPFPoolTest]prev POOL_DRTY_PG_STEAL_CLNS=====>"
                                + currPOOL_DRTY_PG_STEAL_CLNS
                                + "  info====>"
                                + strDbInfo);
                        System.out.println("[Db2DPFPoolTest]prev POOL_DRTY_PG_THRSH_CLNS=====>"
                                + currPOOL_DRTY_PG_THRSH_CLNS
                                + "  info====>"
                                + strDbInfo);
                        System.out.println("[Db2DPFPoolTest]prev CAT_CACHE_INSERTS=====>"
                                + currCAT_CACHE_INSERTS
                                + "  info====>"
                                + strDbInfo);
                        System.out.println("[Db2DPFPoolTest]prev CAT_CACHE_LOOKUPS=====>"
                                + currCAT_CACHE_LOOKUPS
                                + "  info====>"
                                + strDbInfo);
                        System.out.println("[Db2DPFPoolTest]prev PKG_CACHE_INSERTS=====>"
                                + currPKG_CACHE_INSERTS
                                + "  info====>"
                                + strDbInfo);
                        System.out.println("[Db2DPFPoolTest]prev PKG_CACHE_LOOKUPS=====>"
                                + currPKG_CACHE_LOOKUPS
                                + "  info====>"
                                + strDbInfo);
                    }
                    // Stores this sample's raw counters as the baseline, so the next poll's deltas
                    // cover only the interval since now.
                    prevList.set(0, new Double(currPOOL_DATA_L_READS));
                    prevList.set(1, new Double(currPOOL_DATA_P_READS));
                    prevList.set(2, new Double(currPOOL_INDEX_L_READS));
                    prevList.set(3, new Double(currPOOL_INDEX_P_READS));
                    prevList.set(4, new Double(currPOOL_ASYNC_DATA_READS));
                    prevList.set(5, new Double(currPOOL_ASYNC_INDEX_READS));
                    prevList.set(6, new Double(currPOOL_LSN_GAP_CLNS));
                    prevList.set(7, new Double(currPOOL_DRTY_PG_STEAL_CLNS));
                    prevList.set(8, new Double(currPOOL_DRTY_PG_THRSH_CLNS));
                    prevList.set(9, new Double(currCAT_CACHE_INSERTS));
                    prevList.set(10, new Double(currCAT_CACHE_LOOKUPS));
                    prevList.set(11, new Double(currPKG_CACHE_INSERTS));
                    prevList.set(12, new Double(currPKG_CACHE_LOOKUPS));
                }

                if (debug) {
                    System.out.println("[Db2DPFPoolTest]Buffer_pool_hit_ratio=====>"
                            + bufferPoolHitRatio
                            + "  info====>"
                            + strDbInfo);
                    System.out.println("[Db2DPFPoolTest]Buffer_pool_hit_ratio(data)=====>"
                            + bufferPoolHitRatioData
                            + "  info====>"
                            + strDbInfo);
                    System.out.println("[Db2DPFPoolTest]Buffer_pool_hit_ratio(index)=====>"
                            + bufferPoolHitRatioIndex
                            + "  info====>"
                            + strDbInfo);
                    System.out.println("[Db2DPFPoolTest]Prefetch_ratio=====>"
                            + prefetchRatio + "  info====>" + strDbInfo);
                    System.out.println("[Db2DPFPoolTest]Pct_log_cleans=====>"
                            + pctLogCleans + "  info====>" + strDbInfo);
                    System.out.println("[Db2DPFPoolTest]Pct_dirty_page_cleans=====>"
                            + pctDirtyPageCleans
                            + "  info====>"
                            + strDbInfo);
                    System.out.println("[Db2DPFPoolTest]Pct_victim_cleans=====>"
                            + pctVictimCleans + "  info====>" + strDbInfo);

                    System.out.println("[Db2DPFPoolTest]Catalog_cache_hit_ratio=====>"
                            + catalogCacheHitRatio
                            + "  info====>"
                            + strDbInfo);
                    System.out.println("[Db2DPFPoolTest]Package_cache_hit_ratio=====>"
                            + packageCacheHitRatio
                            + "  info====>"
                            + strDbInfo);
                }
                // Needed for the first sample, where prevList is a new list not yet held in
                // prevValues.
                prevValues.put(strDbInfo, prevList);
                // The order of the nine adds below defines what each position means to
                // addNewMeasure. It must match the measure order known to the base class and the
                // size MEASURES_COUNT.
                ArrayList tmpBufferpoolValues = new ArrayList(MEASURES_COUNT);

                tmpBufferpoolValues.add(new Double(bufferPoolHitRatio));
                tmpBufferpoolValues.add(new Double(bufferPoolHitRatioData));
                tmpBufferpoolValues.add(new Double(bufferPoolHitRatioIndex));
                tmpBufferpoolValues.add(new Double(prefetchRatio));
                tmpBufferpoolValues.add(new Double(pctLogCleans));
                tmpBufferpoolValues.add(new Double(pctDirtyPageCleans));
                tmpBufferpoolValues.add(new Double(pctVictimCleans));
                tmpBufferpoolValues.add(new Double(catalogCacheHitRatio));
                tmpBufferpoolValues.add(new Double(packageCacheHitRatio));

                // A repeated key in one result set would replace the earlier list, and prevValues
                // would already hold the later row's counters.
                bufferpoolDetails.put(strDbInfo, tmpBufferpoolValues);
            }
        } catch (Exception e) {
            // Any SQL or conversion failure ends the loop. Partitions processed so far keep their
            // updated baselines and results, and the rest keep their old baselines for the next
            // poll.
            e.printStackTrace();
            System.out.println("Exception occured in Db2DPFPoolTest " + e);
        } finally {
            // Close the in memory objects
            jdbcHelper.closeResultSet(rSet);
            // The connection is closed after this block. The exception is already caught, so that
            // line still runs on failure.
            jdbcHelper.closeStatement(stmt);
        }
        // Close the connection to the database
        jdbcHelper.closeConnection(conn);

        return bufferpoolDetails;
    }

    /**
     * Builds a nine-element list of -5.0, the same value reported for a partition before its first
     * interval is measured.
     */
    private ArrayList getNotAvailableMeasures() {
        if (debug) {
            System.out.println("[Db2DPFPoolTest]getNotAvailableMeasures........");
        }
        ArrayList notavailmeasures = new ArrayList(MEASURES_COUNT);

        for (int i = 0; i < MEASURES_COUNT; i++) {
            notavailmeasures.add(new Double(-5.0));
        }
        return notavailmeasures;
    }

    /**
     * Reads the server's service level and returns major.minor as a double. It falls back to 9.1
     * when the text is empty, has too few dot-separated parts, or the lookup throws.
     */
    private double getVersion() {
        Statement stmt = null;
        ResultSet rSet = null;
        String queryString = "";
        String version = "";
        // default Db2 version 9.1
        double intversion = 9.1;
        // Declared outside the try so the finally block can reach it.
        DB2JdbcHelper jdbcHelper = null;
        String queryStr = "SELECT service_level FROM "
                + "TABLE (sysproc.env_get_inst_info()) " + "as INSTANCEINFO";

        Connection m_con = null;
        try {
            // Uses its own connection, separate from the one held by getBufferPoolStats during the
            // call.
            jdbcHelper = new DB2JdbcHelper(targetHost, portNo, user, password,
                    dbName);
            // Get the connection to the database
            m_con = jdbcHelper.getConnection();

            // Create the SQL statement
            stmt = m_con.createStatement();

            // Execute the query to read the service level
            rSet = stmt.executeQuery(queryStr);

            // keep the last service level returned
            while ((rSet != null) && rSet.next()) {
                // If several rows come back, only the last row's service level is kept.
                queryString = rSet.getString(1);
            }

            // Close the in memory objects
            jdbcHelper.closeResultSet(rSet);
            // These objects are closed here on the normal path, and the finally block closes them
            // again.
            jdbcHelper.closeStatement(stmt);
            // Close the connection to the database
            jdbcHelper.closeConnection(m_con);
            if (debug) {
                System.out.println("[DB2ActivityTest] querystring Version=====>"
                        + queryString);

            }
            // An empty or blank service level still sets validCheckDone, so the 9.1 default is
            // cached and not retried.
            if (queryString != null && queryString.trim().length() != 0) {
                // Set before parsing, so a NumberFormatException from parseDouble below also
                // leaves the 9.1 default cached for later polls.
                validCheckDone = true;

                String queryString1 = queryString.toUpperCase().trim();
                String majorversion = "";
                String remVersion = "";
                StringTokenizer st = new StringTokenizer(queryString1, ".");
                // More than two tokens are required. A level like "10.5" has only two and is
                // logged, leaving the 9.1 default.
                if (st.countTokens() > 2) {
                    majorversion = st.nextToken();
                    remVersion = st.nextToken();
                    if (majorversion.indexOf("DB2 V") > -1) {
                        // The offset 5 is the length of "DB2 V", so "DB2 V10" becomes "10".
                        // Combined with the second token, this gives "10.5", which parses to 10.5.
                        majorversion = majorversion
                                .substring(majorversion.indexOf("DB2 V") + 5);
                    }
                    queryString1 = majorversion + "." + remVersion;
                    if (queryString1 != null && queryString1.length() > 0) {
                        intversion = Double.parseDouble(queryString1);
                    }
                } else {
                    logToErrorFile("DB22ActivityTest:", "Version of Db2 is ",
                            queryString1);
                }
            } else {
                logToErrorFile("DB22ActivityTest:",
                        "Query  select @@version returning null ", "");
                // This path returns from inside the try, so the finally block still closes the
                // result set and statement again, while the connection was already closed above.
                validCheckDone = true;
                return intversion;
            }
        } catch (Exception e) {
            // An exception before validCheckDone is set, for example from a null connection or a
            // failed query, returns 9.1 for this poll only and leaves the lookup to be retried.
            e.printStackTrace();
            System.out.println("Exception occured in Db2DBFActivityTest " + e);
            // Close the connection to the database
            if (m_con != null) {
                // The null check covers a failure in getConnection or earlier, where there is
                // nothing to close.
                jdbcHelper.closeConnection(m_con);
            }
            return intversion;
        } finally {
            // Close the in memory objects
            jdbcHelper.closeResultSet(rSet);
            jdbcHelper.closeStatement(stmt);
        }
        // Close the connection to the database
        jdbcHelper.closeConnection(m_con);
        // Reached after a successful parse, or when the level had too few parts, in which case it
        // returns the 9.1 default.
        return intversion;
    }

}
