/*
 * Reports five sort statistics for each database row of a DB2 snapshot table function.
 * computeMeasures calls getSortStats, which connects through DB2JdbcHelper and reads the sort
 * figures of each DB_NAME. It compares the sort counters against those saved in lastValues on the
 * previous run. Heap allocated and heap per active sort come straight from the current row. Sorts
 * per second, overflows per sort and time per sort need a previous sample and are -5 on a
 * database's first run. getSortStats rebuilds activeDatabases, which computeMeasures reads
 * afterwards.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/** Class consisting of measures for sort test in IBM-DB2 database.
 */

public class IBMDb2SortTest extends GenericTest {

        /**
         * Five entries per list: heap allocated, heap per active sort, sorts per second, overflows
         * per sort and time per sort.
         */
        private static final int MEASURES_COUNT = 5;
	private String user, password;
	private String dbName;
	private HashMap lastValues;// key= DbName; value = list of sort Stats for that DB
	/**
	 * Rebuilt from each row's DB_NAME whenever the snapshot query succeeds; computeMeasures relies
	 * on getSortStats having set it.
	 */
	private  ArrayList activeDatabases;

	/**
	 * Constructor. 
	 * @param args command line arguments
	 */
	public IBMDb2SortTest(String args[]) {
		super(args);
		setMeasureCount(MEASURES_COUNT);
		user = getValueForParam("user");
		password = getValueForParam("password");
		this.dbName = getValueForParam("database");
		
		lastValues = new HashMap();
	}

	/**
	 * Runs one computation with null params, which computeMeasures does not read.
	 */
	public static void main(String args[]) {
		IBMDb2SortTest test = new IBMDb2SortTest(args);
		test.computeMeasures(null);
	}
	/*
	 * @see GenericTest#computeMeasures( Hashtable)
	 */
	public void computeMeasures(Hashtable params) {		

		HashMap resultMeasures = getSortStats();
		
		// Null (no connection) or empty (query failed or no rows) means nothing is reported this
		// run.
		if(resultMeasures != null && resultMeasures.size() > 0){
			Set keys = resultMeasures.keySet();
			Iterator keyIter = keys.iterator();
			while (keyIter.hasNext()) {
				String dbName = (String) keyIter.next();
                                ArrayList measures = (ArrayList)resultMeasures.get(dbName);
                                System.out.println(dbName + "=" + measures);
                                // The list was filled by the getSortStats call above; a name
                                // missing from it gets five -5 values.
                                if(activeDatabases.contains(dbName)) {
                                        addNewMeasure(dbName, measures);
                                }else{
                                        addNewMeasure(dbName, getNotAvailableMeasures());
                                }
                        }
		}		
	}
	/*
 	 * Method to get sort stats from database.
 	 * @return HashMap
 	 */
	public HashMap getSortStats() {
                ArrayList values = null;
		Statement stmt = null;
		ResultSet rs = null;
		HashMap dbSortValuesMap =new HashMap();
		// The last three are compared with the previous run, while heap allocated and active sorts
		// are used as read.
		double sortStatHeapAllocated = 0.0, activeSorts = 0.0, totalSorts = 0.0,  overFlows = 0.0, totalSortTime = 0.0;// snapshot variables of DB
		double totalSortTimeRatio = -5.0;//calculated
		double totalOverFlowRatio = -5.0;//calculated
		double avgSortHeapSizePerSort = -5.0;//calculated
		double avgSortsPerSecond = -5.0;//calculated
		DB2JdbcHelper jdbcHelper = new
                DB2JdbcHelper(targetHost, portNo, user, password, dbName);
		Connection conObj = jdbcHelper.getConnection();

		if (conObj == null) {
			System.out.println("Error in getting database connection");
			return null;
		}
		String snapshotTable = jdbcHelper.getDbSnapshotFunction(conObj);
		System.out.println( "snapshotTable for " + entity + " = "+ snapshotTable);
		String query = "SELECT DB_NAME";
		query += ",SORT_HEAP_ALLOCATED";
		query += ",ACTIVE_SORTS";
		query += ",TOTAL_SORTS";
		query += ",SORT_OVERFLOWS";
		query += ",TOTAL_SORT_TIME";
		query += " FROM table("+ snapshotTable + ") AS DB";
					
		try {
                        stmt = conObj.createStatement();
                        stmt.execute(query);
                        rs = stmt.executeQuery(query);
                        // Created only after the query succeeds, so a failed query leaves the
                        // earlier list or null.
                        activeDatabases = new ArrayList();

			while (rs.next()) {
				String dbNameDB2 = rs.getString("DB_NAME");
				sortStatHeapAllocated = rs.getDouble("SORT_HEAP_ALLOCATED");
	
				activeSorts = rs.getDouble("ACTIVE_SORTS");
				totalSorts = rs.getDouble("TOTAL_SORTS");
				overFlows = rs.getDouble("SORT_OVERFLOWS");
				totalSortTime = rs.getDouble("TOTAL_SORT_TIME");
                                activeDatabases.add(dbNameDB2);
                                // Reset for each row so a first-seen database does not inherit the
                                // previous row's delta measures; heap per sort is always
                                // recomputed below.
                                totalSortTimeRatio = totalOverFlowRatio = avgSortsPerSecond = -5.0;
                                values = (ArrayList)lastValues.get(dbNameDB2);
                                double deltaTotalSorts = 0.0;
                                // First sample for this DB_NAME: the three counters are stored and
                                // the three delta measures stay at -5.
                                if(values == null) { //first iteration
                                        values = new ArrayList(3);
                                        values.add(new Double(totalSorts));
                                        values.add(new Double(overFlows));
                                        values.add(new Double(totalSortTime));
                                }else {
                                        //calculate the deltas and update the values collection
                                        double prevTotalSorts = ((Double)values.get(0)).doubleValue();
                                        double prevOverFlows = ((Double)values.get(1)).doubleValue();
                                        double prevTotalSortTime = ((Double)values.get(2)).doubleValue();

                                        deltaTotalSorts = totalSorts - prevTotalSorts;
                                        // A drop in total sorts, such as 500 last run and 20 now,
                                        // becomes 0, so sorts per second is 0 and both per-sort
                                        // ratios take the zero branch.
                                        if(deltaTotalSorts < 0) //hack to avoid -ve measures
                                                deltaTotalSorts = 0.0;
                                        double deltaOverflowSorts;
                                        double deltaSortTime;

                                        //Average Sorts per second calculation
                                        if(timeSinceLastTest > 0)
                                                avgSortsPerSecond = deltaTotalSorts/timeSinceLastTest;
                                        // Both ratios are per sort, not percentages: 40 new sorts
                                        // with 4 more overflows and 200 more sort time give 0.1
                                        // and 5.
                                        if(deltaTotalSorts > 0) {
                                                //Sort OverFlow Ratio calculation
                                                deltaOverflowSorts = ((overFlows-prevOverFlows)/deltaTotalSorts);
                                                //Avg sort time per sort calculation
                                                deltaSortTime = ((totalSortTime-prevTotalSortTime)/deltaTotalSorts);
                                        }else {
                                                deltaOverflowSorts = 0.0;
                                                deltaSortTime = 0.0;
                                        }
                                        // A negative per-sort value, which comes from a counter
                                        // that went down, is reported as -5.
                                        if(deltaSortTime < 0) //hack to avoid -ve calculation
                                                totalSortTimeRatio = -5.0;
                                        else
                                                totalSortTimeRatio = deltaSortTime;
                                        if(deltaOverflowSorts < 0) //hack to avoid -ve calculations
                                                totalOverFlowRatio = -5.0;
                                        else
                                                totalOverFlowRatio = deltaOverflowSorts;
                                        // Stores this sample in the same index order read above,
                                        // for the next run's deltas.
                                        values.set(0, new Double(totalSorts));
                                        values.set(1, new Double(overFlows));
                                        values.set(2, new Double(totalSortTime));

                                }

                                //Avg Sort size
                                if(activeSorts  > 0) 
                                        avgSortHeapSizePerSort = sortStatHeapAllocated/activeSorts;
                                else
                                        avgSortHeapSizePerSort = 0.0;

                                //Remember the raw values of this database for the next delta calculation
                                lastValues.put(dbNameDB2, values);
                                // The order here must match the five-slot layout that
                                // getNotAvailableMeasures also fills.
                                ArrayList measures = new ArrayList(MEASURES_COUNT);
                                measures.add(new Double(sortStatHeapAllocated));
                                measures.add(new Double(avgSortHeapSizePerSort));
                                measures.add(new Double(avgSortsPerSecond));
                                measures.add(new Double(totalOverFlowRatio));
                                measures.add(new Double(totalSortTimeRatio));
                                //Add measures for this iteration to hashtable of results
                                dbSortValuesMap.put(dbNameDB2, measures);
                        }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
                        jdbcHelper.closeStatement(stmt);
                        jdbcHelper.closeResultSet(rs);
                }
		// Runs after the finally block whether or not the query failed, since every Exception is
		// caught above.
		jdbcHelper.closeConnection(conObj);

		// Holds one list per row read before any exception, or is empty if none were read.
		return dbSortValuesMap;
	}
        /*
         * gets the default "not available" values for different measures
         * because no data is available they are initialized with -5 to show
         * that the specific test could not be run
         */
        private ArrayList getNotAvailableMeasures() {
                // Five -5 entries, the same marker left in the delta measures on a first run.
                ArrayList values = new ArrayList(MEASURES_COUNT);
                for(int i = 0 ; i < MEASURES_COUNT ; i++) {
                        values.add(new Double(-5));
                }
                return values;
        }

}
