/*
 * Samples cumulative SQL statement counters from DB2 once per database partition and turns the
 * change since the previous sample into seven measures: four statement rates and three
 * percentages. computeMeasures calls getSqlActivity, which reads the server version once through
 * getVersion and picks a snapshot table function by that version. It then runs the query and
 * compares each row with the counters saved in lastValues under a "DBNAME_PARTITION" key. The rows
 * and the lastValues history are per instance, so rates appear only from the second cycle on;
 * until then every value is -5.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class Db2DPFActivityTest extends GenericTest
{
	/**
	 * Number of values in each measure list: four rates followed by three percentages.
	 */
	private static final int MEASURES_COUNT = 7;

	private String user;
	private String password;
	private String dbName	;
	/**
	 * Keyed by "DBNAME_PARTITION"; each value holds six raw counters in the order dynamic, select,
	 * UID, failed, static, DDL, kept between calls to compute deltas.
	 */
	private Hashtable lastValues;
	/**
	 * Rebuilt on each successful connection with the keys of the rows returned in that cycle.
	 */
	private ArrayList activeDatabases;
	/**
	 * Stays 0.0 until getVersion runs; getVersion returns 9.1 when the version cannot be read or
	 * parsed.
	 */
	private double Db2Version = 0.0;
	/**
	 * Set by getVersion once it gets a reply, so the version query runs at most once per
	 * successful read; a failed connection leaves it false and the read is retried next cycle.
	 */
	private boolean validCheckDone = false;

	 /**
	  * Holds the snapshot query chosen by version; a version outside every range below leaves the
	  * previous text in place.
	  */
	 String query = "";

	public Db2DPFActivityTest(String args[]){
		super(args);
		isDynamicInfoTest = true;
		setMeasureCount(MEASURES_COUNT);
		user = getValueForParam("user");
		password = getValueForParam("password");
		dbName = getValueForParam("database");

		// Only "true" or "yes", in any case, turns debug on; a missing value turns it off, and any
		// other value leaves the inherited setting unchanged.
		String dbg = getValueForParam("debug");
		if( dbg == null){
			debug = false;
		}
		if(dbg != null && ( (dbg.equalsIgnoreCase("true")) || dbg.equalsIgnoreCase("yes") ))
		    debug = true ;

		lastValues = new Hashtable();

	}

	/**
	 * A null or empty result, including a failed connection, ends the cycle without adding any
	 * measure; otherwise each key becomes one measure row.
	 */
	public void computeMeasures(Hashtable params){
		Hashtable ssData = getSqlActivity();

		if( debug )
			System.out.println("[Db2DPFActivityTest]measureDt=====>"+ssData);

		if( ssData == null || ssData.size() == 0 ){
			return;
		}

		Enumeration e = ssData.keys();
		while(e.hasMoreElements()){
			String strDbName = (String)e.nextElement();
			ArrayList alMeasures = (ArrayList)ssData.get(strDbName);

			if( debug ){
				System.out.println("[Db2DPFActivityTest]strDbName======>"+strDbName);
				System.out.println("[Db2DPFActivityTest]activeDatabases======>"+activeDatabases);
			}

			// Keys not seen in this cycle's rows are reported with seven -5 values from
			// getNotAvailableMeasures.
			if( activeDatabases.contains(strDbName) )
				addNewMeasure(strDbName,alMeasures);
			else
				addNewMeasure(strDbName,getNotAvailableMeasures());
		}
	}

	private Hashtable getSqlActivity(){
		ResultSet rs = null;
		Statement stmt = null;

		// -5 is the value reported when a measure cannot be computed, e.g. on the first sample or
		// a negative rate.
		double dynamicSqlRate = -5;
		double selectSqlRate = -5;
		double uidSqlRate = -5;
		double failedSqlRate = -5;
		double pctFailedSql = -5;
		double pctDdlSql = -5;
		double pctUidSql = -5;

		double currDynamicSql = 0;
		double currSelectSql = 0;
		double currUidSql = 0;
		double currFailedSql = 0;
		double currStaticSql = 0;
		double currDdlSql = 0;

		double prevDynamicSql = 0;
		double prevSelectSql = 0;
		double prevUidSql = 0;
		double prevFailedSql = 0;
		double prevStaticSql = 0;
		double prevDdlSql = 0;

		Connection  conn = null;
		DB2JdbcHelper helper = null;
		ArrayList alData = null;
		Hashtable retMeasures = new Hashtable();
		// A fresh helper and connection are opened each cycle and closed before returning.
		helper = new DB2JdbcHelper(targetHost,portNo,user,password,dbName);
		conn = helper.getConnection();
		if(conn == null){
			System.out.println("Error in getting database connection");
			return null;
		}
		activeDatabases = new ArrayList();

		// get the version of db2
		if(!validCheckDone)
			Db2Version = getVersion();

		// Each branch differs only in the snapshot table function; for example 9.7 selects
		// SNAP_GET_DB_V97 and 10.5 selects SNAP_GET_DB.
		if(Db2Version >= 9.1 && Db2Version <= 9.4 ){

			query="SELECT DBPARTITIONNUM,DB_NAME, DYNAMIC_SQL_STMTS, " +
			"SELECT_SQL_STMTS, UID_SQL_STMTS," +
			"FAILED_SQL_STMTS,(FAILED_SQL_STMTS)/(TOTAL_STATIC_DYNAMIC_STMTS)" +
			" AS PCT_FAILED_SQL,(DDL_SQL_STMTS)/(TOTAL_STATIC_DYNAMIC_STMTS)" +
			" AS PCT_DDL_SQL,(UID_SQL_STMTS)/(TOTAL_STATIC_DYNAMIC_STMTS)" +
			" AS PCT_UID_SQL,STATIC_SQL_STMTS,DDL_SQL_STMTS FROM  ( SELECT DBPARTITIONNUM,DB_NAME, DDL_SQL_STMTS," +
			"CASE TOTAL_STATIC_DYNAMIC_STMTS WHEN 0 THEN 1 ELSE TOTAL_STATIC_DYNAMIC_STMTS " +
			"END AS  TOTAL_STATIC_DYNAMIC_STMTS,STATIC_SQL_STMTS, DYNAMIC_SQL_STMTS," +
			" FAILED_SQL_STMTS, SELECT_SQL_STMTS, UID_SQL_STMTS FROM " +
			"(SELECT DBPARTITIONNUM,DB_NAME, DDL_SQL_STMTS, (DYNAMIC_SQL_STMTS + STATIC_SQL_STMTS) " +
			"AS TOTAL_STATIC_DYNAMIC_STMTS,DYNAMIC_SQL_STMTS, STATIC_SQL_STMTS, FAILED_SQL_STMTS, " +
			"SELECT_SQL_STMTS, UID_SQL_STMTS FROM TABLE(SNAP_GET_DB_V91(CAST (NULL AS VARCHAR(128)))) AS T ) B) A order by DBPARTITIONNUM";
		}else if( Db2Version >= 9.5 && Db2Version <= 9.6 ){

		query="SELECT DBPARTITIONNUM,DB_NAME, DYNAMIC_SQL_STMTS, " +
		"SELECT_SQL_STMTS, UID_SQL_STMTS," +
		"FAILED_SQL_STMTS,(FAILED_SQL_STMTS)/(TOTAL_STATIC_DYNAMIC_STMTS)" +
		" AS PCT_FAILED_SQL,(DDL_SQL_STMTS)/(TOTAL_STATIC_DYNAMIC_STMTS)" +
		" AS PCT_DDL_SQL,(UID_SQL_STMTS)/(TOTAL_STATIC_DYNAMIC_STMTS)" +
		" AS PCT_UID_SQL,STATIC_SQL_STMTS,DDL_SQL_STMTS FROM  ( SELECT DBPARTITIONNUM,DB_NAME, DDL_SQL_STMTS," +
		"CASE TOTAL_STATIC_DYNAMIC_STMTS WHEN 0 THEN 1 ELSE TOTAL_STATIC_DYNAMIC_STMTS " +
		"END AS  TOTAL_STATIC_DYNAMIC_STMTS,STATIC_SQL_STMTS, DYNAMIC_SQL_STMTS," +
		" FAILED_SQL_STMTS, SELECT_SQL_STMTS, UID_SQL_STMTS FROM " +
		"(SELECT DBPARTITIONNUM,DB_NAME, DDL_SQL_STMTS, (DYNAMIC_SQL_STMTS + STATIC_SQL_STMTS) " +
		"AS TOTAL_STATIC_DYNAMIC_STMTS,DYNAMIC_SQL_STMTS, STATIC_SQL_STMTS, FAILED_SQL_STMTS, " +
		"SELECT_SQL_STMTS, UID_SQL_STMTS FROM TABLE(SNAP_GET_DB_V95(CAST (NULL AS VARCHAR(128)))) AS T ) B) A order by DBPARTITIONNUM";

		}else if( Db2Version >= 9.7 && Db2Version <= 9.9 ){

			query="SELECT DBPARTITIONNUM,DB_NAME, DYNAMIC_SQL_STMTS, " +
			"SELECT_SQL_STMTS, UID_SQL_STMTS," +
			"FAILED_SQL_STMTS,(FAILED_SQL_STMTS)/(TOTAL_STATIC_DYNAMIC_STMTS)" +
			" AS PCT_FAILED_SQL,(DDL_SQL_STMTS)/(TOTAL_STATIC_DYNAMIC_STMTS)" +
			" AS PCT_DDL_SQL,(UID_SQL_STMTS)/(TOTAL_STATIC_DYNAMIC_STMTS)" +
			" AS PCT_UID_SQL,STATIC_SQL_STMTS,DDL_SQL_STMTS FROM  ( SELECT DBPARTITIONNUM,DB_NAME, DDL_SQL_STMTS," +
			"CASE TOTAL_STATIC_DYNAMIC_STMTS WHEN 0 THEN 1 ELSE TOTAL_STATIC_DYNAMIC_STMTS " +
			"END AS  TOTAL_STATIC_DYNAMIC_STMTS,STATIC_SQL_STMTS, DYNAMIC_SQL_STMTS," +
			" FAILED_SQL_STMTS, SELECT_SQL_STMTS, UID_SQL_STMTS FROM " +
			"(SELECT DBPARTITIONNUM,DB_NAME, DDL_SQL_STMTS, (DYNAMIC_SQL_STMTS + STATIC_SQL_STMTS) " +
			"AS TOTAL_STATIC_DYNAMIC_STMTS,DYNAMIC_SQL_STMTS, STATIC_SQL_STMTS, FAILED_SQL_STMTS, " +
			"SELECT_SQL_STMTS, UID_SQL_STMTS FROM TABLE(SNAP_GET_DB_V97(CAST (NULL AS VARCHAR(128)))) AS T ) B) A order by DBPARTITIONNUM";

		}else if( Db2Version >= 10.0 ){
			query="SELECT DBPARTITIONNUM,DB_NAME, DYNAMIC_SQL_STMTS, " +
			"SELECT_SQL_STMTS, UID_SQL_STMTS," +
			"FAILED_SQL_STMTS,(FAILED_SQL_STMTS)/(TOTAL_STATIC_DYNAMIC_STMTS)" +
			" AS PCT_FAILED_SQL,(DDL_SQL_STMTS)/(TOTAL_STATIC_DYNAMIC_STMTS)" +
			" AS PCT_DDL_SQL,(UID_SQL_STMTS)/(TOTAL_STATIC_DYNAMIC_STMTS)" +
			" AS PCT_UID_SQL,STATIC_SQL_STMTS,DDL_SQL_STMTS FROM  ( SELECT DBPARTITIONNUM,DB_NAME, DDL_SQL_STMTS," +
			"CASE TOTAL_STATIC_DYNAMIC_STMTS WHEN 0 THEN 1 ELSE TOTAL_STATIC_DYNAMIC_STMTS " +
			"END AS  TOTAL_STATIC_DYNAMIC_STMTS,STATIC_SQL_STMTS, DYNAMIC_SQL_STMTS," +
			" FAILED_SQL_STMTS, SELECT_SQL_STMTS, UID_SQL_STMTS FROM " +
			"(SELECT DBPARTITIONNUM,DB_NAME, DDL_SQL_STMTS, (DYNAMIC_SQL_STMTS + STATIC_SQL_STMTS) " +
			"AS TOTAL_STATIC_DYNAMIC_STMTS,DYNAMIC_SQL_STMTS, STATIC_SQL_STMTS, FAILED_SQL_STMTS, " +
			"SELECT_SQL_STMTS, UID_SQL_STMTS FROM TABLE(SNAP_GET_DB(CAST (NULL AS VARCHAR(128)))) AS T ) B) A order by DBPARTITIONNUM";
		}

		try{

			stmt = conn.createStatement();
			if( debug )
				System.out.println("[Db2DPFActivityTest]query======>"+query);

			rs = stmt.executeQuery(query);
			while( rs.next() )
			{

				String  strDbPartitions = rs.getString("DBPARTITIONNUM");
				String strDbName = rs.getString("DB_NAME");
				// Partitions of the same database get separate keys, e.g. database SAMPLE on
				// partition 2 becomes "SAMPLE_2".
				String strInfo = strDbName+"_"+strDbPartitions;

				currDynamicSql = rs.getDouble("DYNAMIC_SQL_STMTS");
				currSelectSql =  rs.getDouble("SELECT_SQL_STMTS");
				currUidSql = rs.getDouble("UID_SQL_STMTS");
				currFailedSql = rs.getDouble("FAILED_SQL_STMTS");
				currStaticSql = rs.getDouble("STATIC_SQL_STMTS");
				currDdlSql = rs.getDouble("DDL_SQL_STMTS");

				if( debug ){
					System.out.println("[Db2DPFActivityTest]curr DYNAMIC_SQL_STMTS===>"+currDynamicSql+"  info====>"+strInfo);
					System.out.println("[Db2DPFActivityTest]curr SELECT_SQL_STMTS===>"+currSelectSql+"  info====>"+strInfo);
					System.out.println("[Db2DPFActivityTest]curr UID_SQL_STMTS===>"+currUidSql+"  info====>"+strInfo);
					System.out.println("[Db2DPFActivityTest]curr FAILED_SQL_STMTS===>"+currFailedSql+"  info====>"+strInfo);
					System.out.println("[Db2DPFActivityTest]curr STATIC_SQL_STMTS===>"+currStaticSql+"  info====>"+strInfo);
					System.out.println("[Db2DPFActivityTest]curr DDL_SQL_STMTS===>"+currDdlSql+"  info====>"+strInfo);
				}

				activeDatabases.add(strInfo);
				// Reset for every row so values computed for the previous partition never leak
				// into this one.
				dynamicSqlRate = selectSqlRate = uidSqlRate = failedSqlRate = -5;
				pctFailedSql = pctDdlSql = pctUidSql = -5;

				alData = (ArrayList)lastValues.get(strInfo);
				// First sample for this key: the counters are stored as the baseline and all seven
				// measures stay -5.
				if( alData == null )
				{
					alData = new ArrayList(6);
					alData.add(new Double(currDynamicSql));
					alData.add(new Double(currSelectSql));
					alData.add(new Double(currUidSql));
	 				alData.add(new Double(currFailedSql));
					alData.add(new Double(currStaticSql));
					alData.add(new Double(currDdlSql));
				}
				else
				{
					prevDynamicSql = ((Double)alData.get(0)).doubleValue();
					prevSelectSql = ((Double)alData.get(1)).doubleValue();
					prevUidSql = ((Double)alData.get(2)).doubleValue();
	 				prevFailedSql = ((Double)alData.get(3)).doubleValue();
					prevStaticSql = ((Double)alData.get(4)).doubleValue();
					prevDdlSql = ((Double)alData.get(5)).doubleValue();

					// Deltas are the work done since the last sample, since the server counters
					// only accumulate.
					double deltaDynamic = currDynamicSql - prevDynamicSql;
					double deltaSelect = currSelectSql - prevSelectSql;
					double deltaStatic = currStaticSql - prevStaticSql;
					double deltaFailed = currFailedSql - prevFailedSql;
					double deltaUid = currUidSql - prevUidSql;
					double deltaDdl = currDdlSql - prevDdlSql;

					double tmpRate = -1;
					// compute dynamic sql rate
					// (newValue - oldValue)/timeSinceLastTest

					if( timeSinceLastTest > 0)
					    tmpRate = deltaDynamic/timeSinceLastTest;

					if( tmpRate < 0 )
						dynamicSqlRate = -5;
					else
						dynamicSqlRate = tmpRate;

					// compute select sql rate
					// (newValue - oldValue)/timeSinceLastTest

					tmpRate = -1;
					if( timeSinceLastTest > 0)
					    tmpRate = deltaSelect/timeSinceLastTest;

					if( tmpRate < 0 )
					   selectSqlRate = -5;
					else
						selectSqlRate = tmpRate;

					// compute uid sql rate
					// (newValue - oldValue)/timeSinceLastTest

					tmpRate = -1;
				    if( timeSinceLastTest > 0)
					    tmpRate = deltaUid/timeSinceLastTest;

					if( tmpRate < 0 )
					   uidSqlRate = -5;
					else
						uidSqlRate = tmpRate;

					// compute failed sql rate
					// (newValue - oldValue)/timeSinceLastTest

					tmpRate = -1;
					if( timeSinceLastTest > 0)
					    tmpRate = deltaFailed/timeSinceLastTest;

					if( tmpRate < 0 )
					  failedSqlRate = -5;
					else
						failedSqlRate = tmpRate;

					// Percentage of Failed sql statements
					// =failed sql/Total sql  where total sql = dynamic sql +static sql

					double totalStmts = deltaStatic + deltaDynamic;

					// With no statements since the last sample the percentage is 0 rather than -5.
					if( totalStmts > 0)
					    pctFailedSql = (deltaFailed/totalStmts)*100;
					else
					    pctFailedSql = 0;

					// Percentage of current DDL to total sql
					// =ddl sql*100/(static sql+dynamic sql)

					if( totalStmts > 0)
					    pctDdlSql = (deltaDdl/totalStmts)*100;
					else
					    pctDdlSql = 0; // if there are no sql statements, this % is zero

					// Percentage of current UID to total sql
					// =uid sql*100/(static sql+dynamic sql)

					if( totalStmts > 0)
					    pctUidSql = (deltaUid/totalStmts)*100;
					else
					    pctUidSql = 0; // if there are no sql statements, this % is zero


					if( debug )
					{
						System.out.println("[Db2DPFActivityTest]prev DYNAMIC_SQL_STMTS===>"+prevDynamicSql+"  info====>"+strInfo);
						System.out.println("[Db2DPFActivityTest]prev SELECT_SQL_STMTS===>"+prevSelectSql+"  info====>"+strInfo);
		 				System.out.println("[Db2DPFActivityTest]prev UID_SQL_STMTS===>"+prevUidSql+"  info====>"+strInfo);
						System.out.println("[Db2DPFActivityTest]prev FAILED_SQL_STMTS===>"+prevFailedSql+"  info====>"+strInfo);
						System.out.println("[Db2DPFActivityTest]prev STATIC_SQL_STMTS===>"+prevStaticSql+"  info====>"+strInfo);
						System.out.println("[Db2DPFActivityTest]prev DDL_SQL_STMTS===>"+prevDdlSql+"  info====>"+strInfo);
					}


					// store the values for next computation cycle
					alData.set(0,new Double(currDynamicSql));
					alData.set(1,new Double(currSelectSql));
					alData.set(2,new Double(currUidSql));
	 				alData.set(3,new Double(currFailedSql));
					alData.set(4,new Double(currStaticSql));
					alData.set(5,new Double(currDdlSql));
				}

				if( debug )
				{
					System.out.println("[Db2DPFActivityTest]Dynamic_sql_rate ===>"+dynamicSqlRate+"  info====>"+strInfo);
					System.out.println("[Db2DPFActivityTest]Select_sql_rate ===>"+selectSqlRate+"  info====>"+strInfo);
					System.out.println("[Db2DPFActivityTest]UID_sql_rate ===>"+uidSqlRate+"  info====>"+strInfo);
					System.out.println("[Db2DPFActivityTest]Failed_sql_rate ===>"+failedSqlRate+"  info====>"+strInfo);
					System.out.println("[Db2DPFActivityTest]Pct_failed_sql ===>"+pctFailedSql+"  info====>"+strInfo);
					System.out.println("[Db2DPFActivityTest]Pct_ddl_sql ===>"+pctDdlSql+"  info====>"+strInfo);
					System.out.println("[Db2DPFActivityTest]Pct_uid_sql ===>"+pctUidSql+"  info====>"+strInfo);
				}

				// Needed for the first sample, where alData is a new list not yet in lastValues.
				lastValues.put(strInfo,alData);
				ArrayList measures = new ArrayList(MEASURES_COUNT);
				measures.add(new Double(dynamicSqlRate));
				measures.add(new Double(selectSqlRate));
				measures.add(new Double(uidSqlRate));
				measures.add(new Double(failedSqlRate));
				measures.add(new Double(pctFailedSql));
				measures.add(new Double(pctDdlSql));
				measures.add(new Double(pctUidSql));
				// The list order here is the order the seven measures are reported in.
				retMeasures.put(strInfo,measures);

			}
	    } catch(Exception e)
		{ e.printStackTrace();
		    System.out.println("Exception occured in Db2DBFActivityTest "+e);

		} finally
		{
			helper.closeResultSet(rs);
			helper.closeStatement(stmt);
		}
		// Reached after success or a caught error, so the connection is closed either way.
		helper.closeConnection(conn);
		return retMeasures;
	}

	private ArrayList getNotAvailableMeasures(){
		if( debug )
			System.out.println("[Db2DPFActivityTest]getNotAvailableMeasures........");
		// Used for keys without data, giving the same length and -5 value as an unavailable
		// measure.
		ArrayList measures = new ArrayList(MEASURES_COUNT);
		for(int i=0;i<MEASURES_COUNT;i++){
		    measures.add(new Double(-5));
		}
		return measures;
	}

	private double getVersion()
	{
		Connection  conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String querystring ="";
		String version = "";
		// Default returned when the version is missing, unreadable or fails to parse.
		double db2version = 9.1;
		DB2JdbcHelper helper = null;

		// service_level holds the instance level text, parsed below into major.minor.
		String sqlStmt =
				"SELECT service_level FROM TABLE (sysproc.env_get_inst_info()) as INSTANCEINFO";
		try{
			helper = new DB2JdbcHelper(targetHost,portNo,user,password,dbName);
			conn = helper.getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sqlStmt);
			// If several rows come back, only the last one is kept.
			while(rs !=null && rs.next())
			{   querystring = rs.getString(1);
			}
			helper.closeResultSet(rs);
			helper.closeStatement(stmt);
			helper.closeConnection(conn);

			if( debug )
				System.out.println("[DB2ActivityTest] querystring Version=====>"+querystring);

			// An empty reply still marks the check done, so 9.1 is used from then on without
			// asking again.
			if( querystring == null || querystring.trim().length() == 0 )
			{  logToErrorFile("DB22ActivityTest:","Query "+" select @@version returning null ","");
			   validCheckDone = true;
			   return db2version;
			}
			else
			{
				validCheckDone = true;

			String query = querystring.toUpperCase().trim();
			version = "";
			String buildNo = "";
			// the version string needs at least three dot-separated parts
			StringTokenizer st = new StringTokenizer(query,".");
			// Fewer than three parts is logged and leaves the 9.1 default.
			if( st.countTokens() > 2 )
			{   String dt = st.nextToken();
				String version1= st.nextToken();
				if(dt.indexOf("DB2 V") > -1){
					// remove the characters before
					int ind = dt.indexOf("DB2 V");
					dt = dt.substring(ind+5);
				}
				version=dt+"."+version1;

				if(version!= null && version.length() > 0 )
				{
					db2version = Double.parseDouble(version);
				}
			}
			else
				logToErrorFile("DB22ActivityTest:","Version of Db2 is ",query);

			}

		} catch(Exception e)
		{ e.printStackTrace();
		   System.out.println("Exception occured in Db2DBFActivityTest "+e);
		   // The connection is closed here because the return skips the close after the finally
		   // block.
		   helper.closeConnection(conn);
		   return db2version;

		} finally
		{
			helper.closeResultSet(rs);
			helper.closeStatement(stmt);
		}
		helper.closeConnection(conn);
		return db2version;
    }

	/**
	 * Runs a single cycle; with no stored history every partition reports -5 values.
	 */
	public static void main(String[] args) {
		  Db2DPFActivityTest test = new Db2DPFActivityTest(args);
		  test.computeMeasures(new Hashtable());
	}

}
