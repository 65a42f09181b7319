/*
 * Collects DB2 lock statistics for each database partition through one JDBC snapshot query and
 * turns each row into eight measures. computeMeasures calls getLockStats, which opens a
 * connection, reads the server version through getVersion until a check completes, and picks the
 * snapshot table function that matches that version. Each row's raw counters are compared with the
 * counters kept in lastValues from the previous call. The first sample for a partition key only
 * seeds lastValues, so its delta measures stay at -5. Keys from the latest result are listed in
 * activeDatabases, which computeMeasures checks before reporting a key's values.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

public class Db2DPFLocksTest extends GenericTest {

	
	/**
	 * Length of every measure list, including the all -5 list from getNotAvailableMeasures.
	 */
	private static final int MEASURES_COUNT = 8;

	public String user, password;

	private String dbName;
	/*
	 * map of array lists, where each array list contains the last values for the
	 * given database
	 */
	private HashMap lastValues;

	/**
	 * Rebuilt by each getLockStats call that reaches the query, and null before the first one;
	 * computeMeasures only reads it when stats is non-empty, which means the row loop has run.
	 */
	private ArrayList activeDatabases;
 	/**
 	 * Stays 0.0 until getVersion runs; 0.0 falls in none of the version ranges in getLockStats.
 	 */
 	private double	Db2Version =0.0;
	/**
	 * Set by getVersion once it has a service level string or has tried to parse one; while false,
	 * each getLockStats call queries the version again.
	 */
	private boolean	validCheckDone  =  false;
	/**
	 * Keeps the last chosen query between calls, so a version that matches no range reuses the
	 * previous text, or the empty string on the first call.
	 */
	String query = "";
	

	public Db2DPFLocksTest(String args[]) {
		
		super(args);

		isDynamicInfoTest = true;
		setMeasureCount(MEASURES_COUNT);
		user = getValueForParam("user");
		password = getValueForParam("password");
		dbName = getValueForParam("database");

		String debugStr = getValueForParam("debug");
		// Debug output is enabled only when the value is "true" or "yes", ignoring case.
		if (debugStr == null)
			debug = false;
		if (debugStr != null
				&& (debugStr.equalsIgnoreCase("true") || debugStr
						.equalsIgnoreCase("yes")))
			debug = true;
		lastValues = new HashMap();

	}

	public void computeMeasures(Hashtable params) {
		HashMap stats = getLockStats();
		if(debug)
			System.out.println("[Db2DPFLocksTest]stats====>"+stats);
		// A null result means the connection failed, so no measures are added for that run.
		if (stats != null && stats.size() > 0) {
			Set dbName = stats.keySet();
			Iterator iter = dbName.iterator();
			while (iter.hasNext()) {
				String strDbName = (String) iter.next();
				ArrayList vec = (ArrayList) stats.get(strDbName);
				
				if(debug)
				{
					System.out.println("[Db2DPFLockTest]strDbName======>"+strDbName);
					System.out.println("[Db2DPFLockTest]activeDatabases======>"+activeDatabases);
				}
				// Keys that were not seen in the latest query get a row of -5 values instead of
				// stale numbers.
				if (activeDatabases.contains(strDbName))
					addNewMeasure(strDbName, vec);
				else
					addNewMeasure(strDbName, getNotAvailableMeasures());
			}
		}
	}

	/**
	 * Returns a map from key "DBNAME_PARTITION" to eight Doubles in the order deadlocks, exclusive
	 * escalations, locks held, timeouts, escalations, percent of applications in lock wait, lock
	 * waits per time unit and average wait time. It returns null without a connection. If the
	 * query fails, it returns whatever rows were built before the exception.
	 */
	public HashMap getLockStats() {
		// get the jdbc connection to the passed host / port and other info.
	 
		Connection  con1 = null;
		Statement			stmt			= null;
			ResultSet 			rs				= null;
		HashMap m_locksMap = new HashMap();
		double locksHeld = 0;
		double current_Appl = 0;
		// computed measures; they stay at -5 until a previous sample exists
		double DeadLocks = -5;
		double Exclusive_lock_escalations = -5;
		double lock_escalations = -5;
		double lock_timeouts = -5;
		double Lock_waits = -5;
		double Avg_lock_wait_time = -5;
		
		double Pct_appl_in_lock_wait = -5;
		DB2JdbcHelper connect = new DB2JdbcHelper(targetHost, portNo, user, password, dbName);
		con1 = connect.getConnection();
		
		if(con1 == null)
		{
			System.out.println("Error in getting database connection");
			return null;
		}
		if( !validCheckDone)
		{
			Db2Version =	getVersion();
			
		}
	
		
		// The ranges leave gaps; for example, 9.45 or 9.05 matches none of them, and the query is
		// not reassigned.
		if((Db2Version>= 9.1 )&&(Db2Version<= 9.4 ))
		{
			
			query =	 "SELECT DBPARTITIONNUM,SUBSTR(DB_NAME,1,10) as DB_NAME,LOCKS_HELD,LOCK_ESCALS,X_LOCK_ESCALS,LOCK_TIMEOUTS,LOCK_WAITS,LOCK_WAIT_TIME,LOCKS_WAITING,APPLS_CUR_CONS,DEADLOCKS FROM table(SNAP_GET_DB_V91(CAST (NULL AS VARCHAR(128)))) DB order by DBPARTITIONNUM"; 
		}
		else if((Db2Version>= 9.5 )&&(Db2Version<= 9.6 ))
		{
			query =	"SELECT DBPARTITIONNUM,SUBSTR(DB_NAME,1,10) as DB_NAME,LOCKS_HELD,LOCK_ESCALS,X_LOCK_ESCALS,LOCK_TIMEOUTS,LOCK_WAITS,LOCK_WAIT_TIME,LOCKS_WAITING,APPLS_CUR_CONS,DEADLOCKS FROM table(SNAP_GET_DB_V95(CAST (NULL AS VARCHAR(128)))) DB order by DBPARTITIONNUM";
		}
		else if((Db2Version>= 9.7 )&&(Db2Version<= 9.9 ))
		{
			query =	"SELECT DBPARTITIONNUM,SUBSTR(DB_NAME,1,10) as DB_NAME,LOCKS_HELD,LOCK_ESCALS,X_LOCK_ESCALS,LOCK_TIMEOUTS,LOCK_WAITS,LOCK_WAIT_TIME,LOCKS_WAITING,APPLS_CUR_CONS,DEADLOCKS FROM table(SNAP_GET_DB_V97(CAST (NULL AS VARCHAR(128)))) DB order by DBPARTITIONNUM";
		}
		else if(Db2Version>= 10.0 )
		{
			query =	"SELECT DBPARTITIONNUM,SUBSTR(DB_NAME,1,10) as DB_NAME,LOCKS_HELD,LOCK_ESCALS,X_LOCK_ESCALS,LOCK_TIMEOUTS,LOCK_WAITS,LOCK_WAIT_TIME,LOCKS_WAITING,APPLS_CUR_CONS,DEADLOCKS FROM table(SNAP_GET_DB(CAST (NULL AS VARCHAR(128)))) DB order by DBPARTITIONNUM";
		}
		
		
		try 
		{
			stmt = con1.createStatement();
			rs = stmt.executeQuery(query);
			if(debug)
			System.out.println("[Db2DPFLocksTest]query====>"+query);
			String dbName = null;
			// Reset before reading rows, so it lists only the partitions in this result.
			activeDatabases =new ArrayList();
			while (rs.next()) 
			{
				String dbPartition = rs.getString("DBPARTITIONNUM");
				dbName = rs.getString("DB_NAME");
				// For example, DB_NAME "SALES" on partition "2" gives the key "SALES_2". SUBSTR
				// keeps ten characters, so names that differ only after the tenth character share
				// a key.
				String info = dbName + "_" + dbPartition;
				locksHeld = rs.getDouble("LOCKS_HELD");
				double cur_lock_escalations = rs.getDouble("LOCK_ESCALS");
				double cur_Exclusive_lock_escalations = rs.getDouble("X_LOCK_ESCALS");
				double cur_lock_timeouts = rs.getDouble("LOCK_TIMEOUTS");
				double cur_Lock_waits = rs.getDouble("LOCK_WAITS");
				double cur_lock_wait_time = rs.getDouble("LOCK_WAIT_TIME");
				double locks_waiting = rs.getDouble("LOCKS_WAITING");
				current_Appl = rs.getDouble("APPLS_CUR_CONS");
				double cur_DeadLocks = rs.getDouble("DEADLOCKS");
				if(debug)
				{
					System.out.println("[Db2DPFLocksTest]curr LOCK_ESCALS=====>"+cur_lock_escalations+"  info====>"+info);
					System.out.println("[Db2DPFLocksTest]curr X_LOCK_ESCALS======>"+cur_Exclusive_lock_escalations+"  info====>"+info);
					System.out.println("[Db2DPFLocksTest]curr LOCK_TIMEOUTS===>"+cur_lock_timeouts+"  info====>"+info);
					System.out.println("[Db2DPFLocksTest]curr LOCK_WAITS=====>"+cur_Lock_waits+"  info====>"+info);
					System.out.println("[Db2DPFLocksTest]curr LOCK_WAIT_TIME====>"+cur_lock_wait_time+"  info====>"+info);
					System.out.println("[Db2DPFLocksTest]curr DEADLOCKS=====>"+cur_DeadLocks+"  info====>"+info);
				}
				activeDatabases.add(info);
				// Reset for each row, so a first-seen key does not inherit the previous row's
				// derived values.
				DeadLocks = Exclusive_lock_escalations = lock_escalations = lock_timeouts = -5;
				Lock_waits = Avg_lock_wait_time = Pct_appl_in_lock_wait = -5;
				 
				// Each stored list holds six raw counters in a fixed order: escalations, exclusive
				// escalations, timeouts, waits, wait time and deadlocks. Indexes 0 to 5 below rely
				// on this order.
				ArrayList vec = (ArrayList) lastValues.get(info);
				if (vec == null) 
				{
					vec = new ArrayList(6);
					vec.add(new Double(cur_lock_escalations));
					vec.add(new Double(cur_Exclusive_lock_escalations));
					vec.add(new Double(cur_lock_timeouts));
					vec.add(new Double(cur_Lock_waits));
					vec.add(new Double(cur_lock_wait_time));
					vec.add(new Double(cur_DeadLocks));
					
				} 
				else 
				{
					double l_lock_escalations = 0;
					double l_Exclusive_lock_escalations = 0;
					double l_lock_timeouts = 0;
					double l_Lock_waits = 0;
					double l_Avg_lock_wait_time = 0;
					
					double l_Deadlocks = 0;
					l_lock_escalations = ((Double)vec.get(0)).doubleValue();
					l_Exclusive_lock_escalations = ((Double)vec.get(1)).doubleValue();
					l_lock_timeouts = ((Double)vec.get(2)).doubleValue();
					l_Lock_waits = ((Double)vec.get(3)).doubleValue();
					l_Avg_lock_wait_time = ((Double)vec.get(4)).doubleValue();
					
					l_Deadlocks = ((Double)vec.get(5)).doubleValue();
					
					// Lock waits become a rate over timeSinceLastTest; when that is zero or
					// negative, the value stays -5.
					if (timeSinceLastTest > 0)
					{
						Lock_waits = (cur_Lock_waits - l_Lock_waits)/ timeSinceLastTest;
					}
					
					// These are plain differences. A counter that drops, for example after a
					// restart, gives a negative value, which is turned into -5 when the measures
					// are built.
					DeadLocks =  cur_DeadLocks - l_Deadlocks;
					
					Exclusive_lock_escalations = cur_Exclusive_lock_escalations - l_Exclusive_lock_escalations ;
					
					lock_timeouts = cur_lock_timeouts - l_lock_timeouts;
					
					lock_escalations = cur_lock_escalations - l_lock_escalations ;
					
					double deltaAvg = cur_lock_wait_time - l_Avg_lock_wait_time;
					double deltaLockWaits = cur_Lock_waits - l_Lock_waits;
					// The ratio is wait time divided by lock waits, for example 50 more time units
					// over 10 more waits gives 5. A lock wait count that does not increase,
					// including after a counter reset, yields 0.
					if(deltaLockWaits > 0)
					Avg_lock_wait_time = deltaAvg/deltaLockWaits ; 
					else
						Avg_lock_wait_time = 0;
					
					
					// For example, 3 locks waiting with 12 connected applications gives 25. Like
					// the deltas, this is only computed once a previous sample exists.
					if(current_Appl >0)
						Pct_appl_in_lock_wait = (locks_waiting*100)/current_Appl;
					else
						Pct_appl_in_lock_wait =  0;
					
					
					
					if(debug)
					{
						System.out.println("[Db2DPFLocksTest]prev LOCK_ESCALS=====>"+l_lock_escalations+"  info====>"+info);
						System.out.println("[Db2DPFLocksTest]prev X_LOCK_ESCALS====>"+l_Exclusive_lock_escalations+"  info====>"+info);
						System.out.println("[Db2DPFLocksTest]prev LOCK_TIMEOUTS===>"+l_lock_timeouts+"  info====>"+info);
						System.out.println("[Db2DPFLocksTest]prev LOCK_WAITS====>"+l_Lock_waits+"  info====>"+info);
						System.out.println("[Db2DPFLocksTest]prev LOCK_WAIT_TIME====>"+l_Avg_lock_wait_time+"  info====>"+info);
						System.out.println("[Db2DPFLocksTest]prev DEADLOCKS=====>"+l_Deadlocks+"  info====>"+info);
					}
					
					
					 

					
					// The stored list is updated in place, so the next call compares against this
					// sample.
					vec.set(0, new Double(cur_lock_escalations));
					vec.set(1, new Double(cur_Exclusive_lock_escalations));
					vec.set(2, new Double(cur_lock_timeouts));
					vec.set(3, new Double(cur_Lock_waits));
					vec.set(4, new Double(cur_lock_wait_time));
					vec.set(5, new Double(cur_DeadLocks));
					 
				}
				if(debug)
				{
					System.out.println("[Db2DPFLocksTest]DeadLocks=====>"+DeadLocks+"  info====>"+info);
					System.out.println("[Db2DPFLocksTest]Exclusive_lock_escalations=====>"+Exclusive_lock_escalations+"  info====>"+info);
					System.out.println("[Db2DPFLocksTest]Locks_held===>"+locksHeld+"  info====>"+info);
					System.out.println("[Db2DPFLocksTest]Lock_timeouts====>"+lock_timeouts+"  info====>"+info);
					System.out.println("[Db2DPFLocksTest]Lock_escalations====>"+lock_escalations+"  info====>"+info);
					System.out.println("[Db2DPFLocksTest]Pct_appl_in_lock_wait=====>"+Pct_appl_in_lock_wait+"  info====>"+info);
					System.out.println("[Db2DPFLocksTest]Lock_waits=====>"+Lock_waits+"  info====>"+info);
					System.out.println("[Db2DPFLocksTest]Avg_lock_wait_time=====>"+Avg_lock_wait_time+"  info====>"+info);
				}

				lastValues.put(info, vec);
				ArrayList measures = new ArrayList(MEASURES_COUNT);
			 
				// Negative values are reported as -5. The percentage is added without this check
				// because it is never negative when both counts are non-negative.
				measures.add(new Double(DeadLocks < 0 ? -5 : DeadLocks));
				measures.add(new Double(
						Exclusive_lock_escalations < 0 ? -5
								: Exclusive_lock_escalations));
				measures.add(new Double(locksHeld < 0 ? -5 : locksHeld));
				measures.add(new Double(
						lock_timeouts < 0 ? -5 : lock_timeouts ));
				measures.add(new Double(
						lock_escalations < 0 ? -5
								: lock_escalations));
				measures.add(new Double( Pct_appl_in_lock_wait
						));
				measures.add(new Double(Lock_waits < 0 ? -5 : Lock_waits ));
				measures.add(new Double(Avg_lock_wait_time < 0 ? -5 : Avg_lock_wait_time ));
				
				
				m_locksMap.put(info, measures);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			// Closing happens even after a failure, because the catch does not rethrow, so the
			// connection is also closed below.
			connect.closeResultSet(rs);
			connect.closeStatement(stmt);
		}
		connect.closeConnection(con1);
		return m_locksMap;
	}

	/**
	 * Used for keys that were not returned by the latest query; each of the eight values is -5.
	 */
	private ArrayList getNotAvailableMeasures() {
		if(debug)
			System.out.println("[Db2DPFLockTest]getNotAvailableMeasures........");
		ArrayList vec = new ArrayList(MEASURES_COUNT);
		for (int i = 0; i < MEASURES_COUNT; i++)
			vec.add(new Double(-5));
		return vec;
	}
	/**
	 * Falls back to 9.1 whenever the service level cannot be read or does not split into at least
	 * three dot-separated parts.
	 */
	private double getVersion() {
		
		Statement 					statement		= null;
		ResultSet 					rs 				= null;
		String 						querystring 	= "";
		double						version         = 9.1;
		DB2JdbcHelper 				helper			= null;
		
		String Version = "SELECT service_level FROM TABLE (sysproc.env_get_inst_info()) as INSTANCEINFO" ;
		Connection conn = null;
		try {
			helper = new DB2JdbcHelper(targetHost, portNo, user, password, dbName);
			conn = helper.getConnection();
			statement = conn.createStatement();
			rs = statement.executeQuery(Version);
			// If several rows come back, the last one wins.
			while(rs != null && rs.next()) {
				querystring = rs.getString(1);
			} 
			helper.closeResultSet(rs);
			helper.closeStatement(statement);
			helper.closeConnection(conn);
			if(debug)
				System.out.println("[DB2ActivityTest] querystring Version=====>"+querystring);
			
			// An empty result still marks the check as done, so 9.1 is used from then on without
			// another query.
			if(querystring == null || querystring.trim().length() == 0) {
				
				logToErrorFile("DB22ActivityTest:", "Query  select @@version returning null ", "");
				validCheckDone = true;
				return version;
			}
			validCheckDone  = true;
			querystring = querystring.toUpperCase().trim();
			String tempQuery = "";
			String majorv = "";
			StringTokenizer st = new StringTokenizer(querystring, ".");
			int count = st.countTokens();
			if(count > 2) {
				
				 majorv =st.nextToken();
				 String minorv = st.nextToken();
				 if(majorv.indexOf("DB2 V") > -1)
					majorv =majorv.substring(majorv.indexOf("DB2 V") + 5); 
					
				 
				 tempQuery = majorv + "." +minorv;
				
				if(tempQuery != null && tempQuery.length() > 0) {
					version = Double.parseDouble(tempQuery);
				}
			}
			else {
				// With fewer than three tokens, the default of 9.1 is kept, and validCheckDone is
				// already true.
				logToErrorFile("DB22ActivityTest:", "Version of Db2 is ", querystring);
			}
			
		} catch(Exception e) {
			// On an early failure, validCheckDone remains false, so the next getLockStats call
			// queries the version again. A parse failure happens after the flag is set, so 9.1 is
			// kept for later calls.
			e.printStackTrace();
			System.out.println("Exception occured in Db2DBFActivityTest "+e);
			helper.closeConnection(conn);
			return version;
		}
		finally {
			helper.closeResultSet(rs);
			helper.closeStatement(statement);
		}
		helper.closeConnection(conn);
		return version;
		 
 }	
}
