/*
 * Collects buffer-pool and cache statistics for each database row returned by a DB2 snapshot table
 * function and reports nine percentages per database. computeMeasures calls getBufferPoolStats,
 * which opens a connection through DB2JdbcHelper and asks it for the snapshot function name. It
 * then queries thirteen counters per row and turns them into ratios using the change since the
 * counters saved in prevValues on the previous run. A database's first run only stores its
 * counters and yields -5 for every measure. getBufferPoolStats also rebuilds activeDatabases,
 * which computeMeasures reads afterwards to choose, per database, between the computed list and
 * nine -5 values.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/*
 * Class that computes the buffer pool stats of all active databases
 */
public class IBMDb2PoolTest extends GenericTest {
        /**
         * Number of values in every measures list; it matches the nine entries added for each row
         * in getBufferPoolStats and the length built by getNotAvailableMeasures.
         */
        private static  final int MEASURES_COUNT = 9;
        private String user, password;
        /**
         * Database used to open the connection; results are keyed by each snapshot row's DB_NAME,
         * not by this value.
         */
        private String dbName;
        /**
         * Keyed by DB_NAME, each entry is a list of the thirteen raw counters from the previous
         * run, in this order: data logical, data physical, index logical, index physical, async
         * data, async index, LSN gap, steal, threshold, catalog inserts, catalog lookups, package
         * inserts, package lookups. It lives across runs so deltas can be taken.
         */
        private Hashtable prevValues = null;
        /**
         * Rebuilt by getBufferPoolStats with the DB_NAME of each row it reads, and read by
         * computeMeasures afterwards, so it stays null until a query has succeeded once.
         */
        private  ArrayList activeDatabases;

        public IBMDb2PoolTest(String args[]) {
                super(args);
                setMeasureCount(MEASURES_COUNT);
                user = getValueForParam("user");
                password = getValueForParam("password");
                this.dbName = getValueForParam("database");
                prevValues = new Hashtable();
        }
        /*
         * @see GenericTest#computeMeasures( Hashtable)
         */
        public void computeMeasures(Hashtable params) {
                // Null means no connection could be opened, and an empty table means the query
                // failed or returned no rows; in both cases nothing is reported this run.
                Hashtable resultMeasures = getBufferPoolStats();
                if(resultMeasures == null || resultMeasures.size() == 0) {
                        return;
                }
                Enumeration keys = resultMeasures.keys();
                while(keys.hasMoreElements()) {
                        String dbName = (String)keys.nextElement();
                        ArrayList measures = (ArrayList)resultMeasures.get(dbName);
                        // activeDatabases was filled by the getBufferPoolStats call above, so this
                        // check must come after it; a name missing from it is reported with nine
                        // -5 values.
                        if(activeDatabases.contains(dbName)) {
                                addNewMeasure(dbName, measures);
                        }else{
                                addNewMeasure(dbName, getNotAvailableMeasures());
                        }
                }

        }
        /*
         * calculates buffer pool stats for all active databases
         * @return Hashtable
         */
        public Hashtable getBufferPoolStats() {
                // Raw counters from the current snapshot row; only their change since the previous
                // run enters the ratios.
                double poolDataPReads = 0.0, poolDataLReads = 0.0, poolIndexPReads = 0.0, poolIndexLReads = 0.0, catCacheInserts = 0.0,
                catCacheLookups = 0.0, poolAsyncDataReads = 0.0, poolAsyncIndexReads = 0.0, poolLsnGapClns = 0.0, poolDrtyThrshClns = 0.0,
                poolDrtyStealClns = 0.0, pkgCacheInserts = 0.0, pkgCacheLookups = 0.0;

                // -5 marks a measure with no value yet, and it survives only when the delta branch
                // below is skipped.
                double pctHitRatio = -5.0, dataPctHitRatio = -5, idxPctHitRatio = -5, pctAsyncReads = -5,
                pctLsnGapClns = -5, pctStealClns = -5, pctThrshClns = -5, catCacheRatio = -5, pkgCacheRatio = -5;

                ArrayList values = null;
                Statement stmt = null;
                ResultSet rs = null;
                DB2JdbcHelper jdbcHelper = null;
                Hashtable resultMeasures= new Hashtable();

                // A new helper and connection are made on every call, and the connection is closed
                // before the method returns.
                jdbcHelper = new DB2JdbcHelper(targetHost, portNo, user, password, dbName);
                Connection conObj = jdbcHelper.getConnection();
                if (conObj == null) {
                        System.out.println("Error in getting database connection");
                        return null;
                }
                // The FROM clause is built from the function name this helper reports for the
                // connection, so the query text depends on that call.
                String snapshotTable = jdbcHelper.getDbSnapshotFunction(conObj);
                System.out.println( "snapshotTable for " + entity + " = " + snapshotTable);
                StringBuffer query = new StringBuffer();
                query.append("SELECT DB_NAME, POOL_DATA_P_READS, ");
                query.append("POOL_INDEX_P_READS,");
                query.append("POOL_DATA_L_READS,");
                query.append("POOL_INDEX_L_READS,");
                query.append("CAT_CACHE_INSERTS, ");
                query.append("CAT_CACHE_LOOKUPS,");
                query.append("POOL_ASYNC_DATA_READS,");
                query.append("POOL_ASYNC_INDEX_READS,");
                query.append("POOL_LSN_GAP_CLNS,");
                query.append("POOL_DRTY_PG_STEAL_CLNS,");
                query.append("POOL_DRTY_PG_THRSH_CLNS,");
                query.append("PKG_CACHE_INSERTS,");
                query.append("PKG_CACHE_LOOKUPS ");
                // Columns are read by name below, so their order here need not match the order of
                // the stored counter list.
                query.append("FROM TABLE(").append(snapshotTable).append(")").append(" DB");

                try {
                        stmt = conObj.createStatement();
                        rs = stmt.executeQuery(query.toString());
                        // Created only after executeQuery succeeds; if the query throws, the
                        // earlier list (or null) stays in place and resultMeasures stays empty.
                        activeDatabases = new ArrayList();
                        while (rs.next()) {
                                String currentValue = rs.getString("DB_NAME");
                                poolDataLReads = rs.getDouble("POOL_DATA_L_READS");
                                poolDataPReads = rs.getDouble("POOL_DATA_P_READS");
                                poolIndexLReads = rs.getDouble("POOL_INDEX_L_READS");
                                poolIndexPReads = rs.getDouble("POOL_INDEX_P_READS");

                                poolAsyncDataReads = rs.getDouble("POOL_ASYNC_DATA_READS");
                                poolAsyncIndexReads = rs.getDouble("POOL_ASYNC_INDEX_READS");
                                poolLsnGapClns = rs.getDouble("POOL_LSN_GAP_CLNS");
                                poolDrtyStealClns = rs.getDouble("POOL_DRTY_PG_STEAL_CLNS");
                                poolDrtyThrshClns = rs.getDouble("POOL_DRTY_PG_THRSH_CLNS");
                                catCacheInserts = rs.getDouble("CAT_CACHE_INSERTS");
                                catCacheLookups = rs.getDouble("CAT_CACHE_LOOKUPS");
                                pkgCacheInserts = rs.getDouble("PKG_CACHE_INSERTS");
                                pkgCacheLookups = rs.getDouble("PKG_CACHE_LOOKUPS");
                                activeDatabases.add(currentValue);
                                // Reset for each row so ratios left from the previous database are
                                // not reported for a database seen for the first time.
                                pctHitRatio = dataPctHitRatio = idxPctHitRatio = pctAsyncReads = -5;
                                pctLsnGapClns = pctStealClns = pctThrshClns = catCacheRatio = pkgCacheRatio = -5;

                                /******************* Delta Calculations section ******************/
                                //we need to compute the delta values for all the parameters
                                values = (ArrayList)prevValues.get(currentValue);
                                // With no stored counters for this DB_NAME, the current ones are
                                // stored and all nine measures stay at -5, because one sample
                                // gives no interval.
                                if(values == null) { //first iteration
                                        values = new ArrayList(13);
                                        values.add(new Double(poolDataLReads));
                                        values.add(new Double(poolDataPReads));
                                        values.add(new Double(poolIndexLReads));
                                        values.add(new Double(poolIndexPReads));
                                        values.add(new Double(poolAsyncDataReads));
                                        values.add(new Double(poolAsyncIndexReads));
                                        values.add(new Double(poolLsnGapClns));
                                        values.add(new Double(poolDrtyStealClns));
                                        values.add(new Double(poolDrtyThrshClns));
                                        values.add(new Double(catCacheInserts));
                                        values.add(new Double(catCacheLookups));
                                        values.add(new Double(pkgCacheInserts));
                                        values.add(new Double(pkgCacheLookups));
                                }else {
                                        //calculate the deltas and update the values collection
                                        double prevPoolDataLReads = ((Double)values.get(0)).doubleValue();
                                        double prevPoolDataPReads = ((Double)values.get(1)).doubleValue();
                                        double prevPoolIndexLReads = ((Double)values.get(2)).doubleValue();
                                        double prevPoolIndexPReads = ((Double)values.get(3)).doubleValue();
                                        double prevPoolAsyncDataReads = ((Double)values.get(4)).doubleValue();
                                        double prevPoolAsyncIndexReads = ((Double)values.get(5)).doubleValue();
                                        double prevPoolLsnGapClns = ((Double)values.get(6)).doubleValue();
                                        double prevPoolDrtyStealClns = ((Double)values.get(7)).doubleValue();
                                        double prevPoolDrttThrshClns = ((Double)values.get(8)).doubleValue();
                                        double prevCatCacheInserts =((Double)values.get(9)).doubleValue();
                                        double prevCatCacheLookups = ((Double)values.get(10)).doubleValue();
                                        double prevPkgCacheInserts = ((Double)values.get(11)).doubleValue();
                                        double prevPkgCacheLookups = ((Double)values.get(12)).doubleValue();

                                        // Change of each counter over the interval; for example,
                                        // 5000 logical data reads last run and 5900 now give a
                                        // delta of 900.
                                        double deltaPoolDataLReads = poolDataLReads - prevPoolDataLReads;
                                        double deltaPoolDataPReads = poolDataPReads - prevPoolDataPReads;
                                        double deltaPoolIndexLReads = poolIndexLReads - prevPoolIndexLReads;
                                        double deltaPoolIndexPReads = poolIndexPReads - prevPoolIndexPReads;
                                        double deltaPoolAsyncDataReads = poolAsyncDataReads - prevPoolAsyncDataReads;
                                        double deltaPoolAsyncIndexReads = poolAsyncIndexReads - prevPoolAsyncIndexReads;
                                        double deltaPoolLsnGapClns = poolLsnGapClns - prevPoolLsnGapClns;
                                        double deltaPoolDrtyStealClns = poolDrtyStealClns - prevPoolDrtyStealClns;
                                        double deltaPoolDrttThrshClns = poolDrtyThrshClns - prevPoolDrttThrshClns;
                                        double deltaCatCacheInserts = catCacheInserts - prevCatCacheInserts;
                                        double deltaCatCacheLookups = catCacheLookups - prevCatCacheLookups;
                                        double deltaPkgCacheInserts = pkgCacheInserts - prevPkgCacheInserts;
                                        double deltaPkgCacheLookups = pkgCacheLookups - prevPkgCacheLookups;

                                        //OverallHitRatio calculation
                                        double overallLogical = deltaPoolDataLReads + deltaPoolIndexLReads;
                                        double overallPhysical = deltaPoolDataPReads + deltaPoolIndexPReads;
                                        double overall = overallLogical + overallPhysical;
                                        // The overall hit ratio is logical reads over logical plus
                                        // physical reads, for data and index pages together. For
                                        // example, logical deltas 900 + 100 and physical deltas 80
                                        // + 20 give 100 × 1000 / 1100 ≈ 90.9. An interval with no
                                        // reads, or a result of exactly 0, is reported as 100.
                                        if(overall > 0) {
                                                pctHitRatio =100*(overallLogical/overall);
                                                if(pctHitRatio == 0)
                                                        pctHitRatio = 100;
                                        }else {
                                                pctHitRatio = 100;
                                        }

                                        //DataPageHitRatio calculation
                                        if((deltaPoolDataPReads + deltaPoolDataLReads) > 0) {
                                                // Same formula for data pages alone: 900 logical and
                                                // 80 physical give 100 × 900 / 980 ≈ 91.8. A zero
                                                // result or an idle interval gives 100.
                                                double dataPageHit = 100*(deltaPoolDataLReads/(deltaPoolDataPReads + deltaPoolDataLReads));
                                                if(dataPageHit == 0)
                                                        dataPageHit = 100;
                                                dataPctHitRatio = dataPageHit;
                                        }else {
                                                dataPctHitRatio = 100.0;
                                        }

                                        //IndexPageHitRatio calculation
                                        if((deltaPoolIndexPReads + deltaPoolIndexLReads) > 0) {
                                                // Index pages alone: 100 logical and 20 physical
                                                // give 100 × 100 / 120 ≈ 83.3.
                                                double indexPageHit = 100*(deltaPoolIndexLReads/(deltaPoolIndexPReads+ deltaPoolIndexLReads));
                                                if(indexPageHit == 0)
                                                        indexPageHit = 100.0;
                                                idxPctHitRatio = indexPageHit;
                                        }else {
                                                idxPctHitRatio = 100;
                                        }

                                        //Async Reads: proportion of page Vs Async page reads
                                        if((deltaPoolDataPReads + deltaPoolIndexPReads) > 0)
                                                pctAsyncReads = 100*(deltaPoolAsyncDataReads + deltaPoolAsyncIndexReads)/(deltaPoolDataPReads + deltaPoolIndexPReads);
                                        else
                                                pctAsyncReads = 100;

                                        //pct cleaner triggers
                                        if((deltaPoolLsnGapClns + deltaPoolDrtyStealClns + deltaPoolDrttThrshClns) > 0) {
                                                // Each cleaner trigger's share of all cleaner
                                                // activity in the interval, so the three values add
                                                // up to 100. For example, LSN gap 2, steal 1 and
                                                // threshold 7 give 20, 10 and 70. With no cleaner
                                                // activity all three are 0, not 100.
                                                pctLsnGapClns = 100*(deltaPoolLsnGapClns/(deltaPoolLsnGapClns + deltaPoolDrtyStealClns + deltaPoolDrttThrshClns));
                                                pctThrshClns = 100*(deltaPoolDrttThrshClns/(deltaPoolLsnGapClns + deltaPoolDrtyStealClns + deltaPoolDrttThrshClns));
                                                pctStealClns = 100*(deltaPoolDrtyStealClns/(deltaPoolLsnGapClns + deltaPoolDrtyStealClns + deltaPoolDrttThrshClns));
                                        }else {
                                                pctLsnGapClns = 0;
                                                pctThrshClns = 0;
                                                pctStealClns = 0;
                                        }

                                        //CatCacheHitRatio calculation
                                        if(deltaCatCacheLookups > 0) {
                                                // Each insert counts as a miss: 5 inserts over 50
                                                // lookups give (1 − 0.1) × 100 = 90, and no lookups
                                                // gives 100. The package cache ratio below uses the
                                                // same formula.
                                                catCacheRatio = (1-(deltaCatCacheInserts/deltaCatCacheLookups))*100;
                                        }else {
                                                catCacheRatio = 100;
                                        }


                                        //PkgCacheHitRatio calculation
                                        if( deltaPkgCacheLookups > 0)
                                                pkgCacheRatio = (1-(deltaPkgCacheInserts/deltaPkgCacheLookups))*100;
                                        else
                                                pkgCacheRatio = 100;

                                        // Overwrites the stored counters in the same index order
                                        // used when adding and reading them, so the next run
                                        // measures from this sample.
                                        values.set(0, new Double(poolDataLReads));
                                        values.set(1, new Double(poolDataPReads));
                                        values.set(2, new Double(poolIndexLReads));
                                        values.set(3, new Double(poolIndexPReads));
                                        values.set(4, new Double(poolAsyncDataReads));
                                        values.set(5, new Double(poolAsyncIndexReads));
                                        values.set(6, new Double(poolLsnGapClns));
                                        values.set(7, new Double(poolDrtyStealClns));
                                        values.set(8, new Double(poolDrtyThrshClns));
                                        values.set(9, new Double(catCacheInserts));
                                        values.set(10, new Double(catCacheLookups));
                                        values.set(11, new Double(pkgCacheInserts));
                                        values.set(12, new Double(pkgCacheLookups));
                                }

                                //Remember the raw values of this database for the next delta calculation
                                prevValues.put(currentValue, values);
                                // Order of the measures: overall, data and index hit ratios, async
                                // read share, then the LSN gap, threshold and steal cleaner
                                // shares, then the catalog and package cache ratios.
                                ArrayList measures = new ArrayList(MEASURES_COUNT);
                                measures.add(new Double(pctHitRatio));
                                measures.add(new Double(dataPctHitRatio));
                                measures.add(new Double(idxPctHitRatio));
                                measures.add(new Double(pctAsyncReads));
                                measures.add(new Double(pctLsnGapClns));
                                measures.add(new Double(pctThrshClns));
                                measures.add(new Double(pctStealClns));
                                measures.add(new Double(catCacheRatio));
                                measures.add(new Double(pkgCacheRatio));
                                //Add measures for this iteration to hashtable of results
                                resultMeasures.put(currentValue, measures);
                        }
                } catch (Exception ex) {
                        ex.printStackTrace();
                        System.out.println("Exception occured in IBMDb2BuffPoolTest " + ex);
                } finally{
                        jdbcHelper.closeStatement(stmt);
                        jdbcHelper.closeResultSet(rs);
                }
                // Reached both after success and after a caught exception, so the connection is
                // closed in both cases.
                jdbcHelper.closeConnection(conObj);
                // Holds one measures list per row read; rows handled before an exception are kept.
                return resultMeasures;
        }
        /*
         * gets the default "not available" values for different measures
         * because no data is available they are initialized with -5 to show
         * that the specific test could not be run
         */
        private ArrayList getNotAvailableMeasures() {
                // Nine -5 entries, one per measure slot, the same marker a first run leaves in
                // every measure.
                ArrayList values = new ArrayList(MEASURES_COUNT);
                for(int i = 0 ; i < MEASURES_COUNT ; i++) {
                        values.add(new Double(-5));
                }
                return values;
        }

}
