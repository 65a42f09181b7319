/*
 * Samples per-index block read and hit counters from each selected PostgreSQL database and turns
 * the change since the previous call into three measures per index plus a running "Summary".
 * PgHelper supplies the database list, and the constructor builds the connection properties and
 * the fixed statistics query. computeMeasures then connects to each database in turn, keys rows as
 * "database:index", compares them with the samples kept in preHash and stores the new samples
 * back. preHash lives across calls on the same object, so no deltas appear until the second call.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

public class PgIndexIOTest extends GenericTest {
	
	private String pgsqlURL = "";
	private String pgsqlUser = ""; 
	private String pgsqlPW = "";
	private String pgsqlDbName = "";
	private String ssl = "false";
	private String debugFlag = "";
	private String includeDB = "";
	private String excludeDB = "";
	private String query = "";
	private String pgsqlDriver	= "";
	/**
	 * Samples for the database being processed: key "database:index" maps to a list of block reads
	 * then block hits.
	 */
	private Hashtable curHash = null;
	/**
	 * Samples from earlier runs under the same keys; never cleared, so an index that stops
	 * appearing keeps its last sample.
	 */
	private Hashtable preHash = new Hashtable();
	private ArrayList curList = null;
	private ArrayList preList = null;	
	private Properties props = null;	
	private boolean debug = false;	
	//add a new  Helper
	private PgHelper help = null;
	
	
	/**
	 * Treats "NULL" or "none" in any case as empty credentials or database name, and as "none" for
	 * the include and exclude lists; the URL built here is used only to list databases.
	 */
	public PgIndexIOTest(String[] args){
		super(args);
		//Instatiate the help class
		help = new PgHelper(args);
		//initialise the measure count
		setMeasureCount(3);
		//enable dyanimc info test for the test
		isDynamicInfoTest = true;
		props = new Properties();
		curList = new ArrayList();
		preList = new ArrayList();
		pgsqlUser = getValueForParam( "username" );
		pgsqlPW = getValueForParam( "password" );
		pgsqlDbName = getValueForParam( "dbName" );
		debugFlag = getValueForParam("debug");
		ssl = getValueForParam("ssl");
		includeDB = getValueForParam( "include_db" );
		excludeDB = getValueForParam( "exclude_db" );
		
		StringBuffer TsBuff = new StringBuffer("SELECT schemaname, relname, indexrelname, idx_blks_read, idx_blks_hit ");
		// Only indexes outside pg_catalog with at least one block read from disk come back, so an
		// index served wholly from cache never gets a key.
		TsBuff.append("FROM pg_statio_user_indexes where schemaname != 'pg_catalog'::name and idx_blks_read > 0");			
		query = TsBuff.toString();
		pgsqlDriver = "org.postgresql.Driver";
		Connection conn = null;
		if ( pgsqlUser == null || pgsqlUser.equalsIgnoreCase( "NULL" ) || pgsqlUser.equalsIgnoreCase( "none" ) )
		{
			pgsqlUser = "";	
		}
		if ( pgsqlDbName == null || pgsqlDbName.equalsIgnoreCase( "NULL" ) || pgsqlDbName.equalsIgnoreCase( "none" ) )
		{
			pgsqlDbName = "";
		}
		if ( pgsqlPW == null ||pgsqlPW.equalsIgnoreCase( "NULL" ) || pgsqlPW.equalsIgnoreCase( "none" ) )
		{
			pgsqlPW = "";	
		}
		if(debugFlag == null){
			debug = false;
		} else if(debugFlag != null && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes"))){
			debug = true;
		} else {
			debug = false;
		}
		
		if ( includeDB == null || includeDB.equalsIgnoreCase( "NULL" ) || includeDB.equalsIgnoreCase( "none" ) )
			includeDB = "none";
		if ( excludeDB == null || excludeDB.equalsIgnoreCase( "NULL" ) || excludeDB.equalsIgnoreCase( "none" ) )
			excludeDB = "none";
		
		pgsqlURL = "jdbc:postgresql://" + targetHost + ":"+ portNo  + "/" + pgsqlDbName;
		props.setProperty("user",pgsqlUser);
		props.setProperty("password",pgsqlPW);
		// The ssl property is set only for "true"; any other value leaves it out.
		if(ssl != null){
			if(ssl.equalsIgnoreCase("true")){
				props.setProperty("ssl",ssl);
			}
		}		
	}
	/**
	 * Nothing is measured when the database list is null or empty. An include list replaces the
	 * discovered names outright; the exclude list then removes one exact-case match per token.
	 */
	public void computeMeasures( Hashtable params )
	{
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;	
		
		//call the getDBName to get the list of database from the Postgres
		ArrayList dbList = help.getDBName(pgsqlDriver,props,pgsqlURL);
		if(dbList == null || dbList.size() <= 0){
		} else {
			if ( includeDB != null && !includeDB.equalsIgnoreCase("none") )
			{
				dbList.clear();
				StringTokenizer st = new StringTokenizer( includeDB, "," );
				while( st.hasMoreTokens() )
				{
					dbList.add( st.nextToken() );
				}
			}
			if( excludeDB != null && !excludeDB.equalsIgnoreCase("none") )
			{
				StringTokenizer st = new StringTokenizer( excludeDB, "," );
				while( st.hasMoreTokens() )
				{
					dbList.remove( st.nextToken() );
				}
			}	
			double idxSumCnt = 0.0;
			double lstIdxCnt = 0.0;
			int dbCnt = dbList.size();					
			for(int i = 0;  i < dbCnt; i++ )
			{
				String curDB = (String)dbList.get(i);
				
				// Builds a local URL so each database gets its own connection URL.
				String dbURL = "jdbc:postgresql://" + targetHost + ":"+ portNo  + "/" + curDB;
				try {				
					curHash = new Hashtable();
					Class.forName(pgsqlDriver);
					conn = null;	
					try {						
						conn = DriverManager.getConnection(dbURL,props);
					} catch(Exception f) {					
						//a failed connection is reported below
					}
					// continue still runs finally but skips the Summary update at the end of the
					// loop for this database.
					if(conn == null){
					    //If conn is null write an error mesage to error
					    // log and go on with the next database
					    logToErrorFile("INFO",entity+" Connection is null for Database:"+curDB,"targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo);
						continue;
					} 
					try {											
						stmt = conn.createStatement();
					}catch( Exception e) {
						closeST(stmt);
						closeConn(conn);
						e.printStackTrace();
						continue;
					}						
					rs = stmt.executeQuery(query); 
					while (rs.next()) {	
						ArrayList curList = new ArrayList();
						String IndQlfryNm = rs.getString(3);
						String BlkRead = rs.getString(4);
						String BlkHit = rs.getString(5);
						// Null, empty, "null" or "NaN" text becomes "0", so a missing counter
						// counts as zero.
						if( BlkRead == null || BlkRead.equalsIgnoreCase("null") || BlkRead.equalsIgnoreCase("")
							|| BlkRead.equalsIgnoreCase("NaN") || BlkRead.length() == 0)
								BlkRead = "0";
						
						if( BlkHit == null || BlkHit.equalsIgnoreCase("null") || BlkHit.equalsIgnoreCase("")
							|| BlkHit.equalsIgnoreCase("NaN") || BlkHit.length() == 0)
								BlkHit = "0";
						
						curList.add(new Double( BlkRead) );
						curList.add(new Double( BlkHit) );
						StringBuffer key = new StringBuffer();
						key.append(curDB);
						key.append(":");
						key.append(IndQlfryNm);

						curHash.put(key.toString(),curList);
					}
					if(curHash == null || curHash.size() <= 0)
					{
						//no index rows for this database
					}
					else
					{
						Set keySet = curHash.keySet();
						Iterator it = keySet.iterator();
						while(it.hasNext())
						{
							String key = (String)it.next();
							// preHash is shared by all databases. On a first call only the first
							// database with rows gets the -5.0 placeholder triplet; after that,
							// keys with no earlier sample produce no measure until the next call.
							if(preHash == null || preHash.size() <= 0){
								// no previous values, assign inital samples
								ArrayList measureList =  new ArrayList();
								measureList.add(new Double(-5.0));	
								measureList.add(new Double(-5.0));
								measureList.add(new Double(-5.0));
								if(debug){
									System.out.println("[PgIndexIOTest]====> info====>"+key+"=====>measureList====>"+measureList);
								}			
								addNewMeasure(key,measureList);			
							} else {
								curList = (ArrayList)curHash.get(key);
								preList = (ArrayList)preHash.get(key);
								if(preList != null && curList != null)	{
									ArrayList measureList = new ArrayList();
									double curRead = 0.0;
									double curHit = 0.0;
									double preRead = 0.0;
									double preHit = 0.0;
									double diffRead = 0.0;
									double diffHit = 0.0;
									double hitRatio = 0.0;
									curRead = ((Double)curList.get(0)).doubleValue();
									curHit = ((Double)curList.get(1)).doubleValue();												
									preRead = ((Double)preList.get(0)).doubleValue();
									preHit = ((Double)preList.get(1)).doubleValue();					
									diffHit = getDiff(curHit,preHit);
									diffRead = getDiff(curRead,preRead);
									// The ratio uses the raw deltas before dividing by the
									// interval, and the tiny addend avoids division by zero.
									// Example: 10 reads and 90 hits give 90/100.000001*100, about
									// 90.0. No new hits gives -5.0 even if reads rose.
									if(diffHit > 0.0){
										hitRatio = (diffHit/(diffRead + diffHit + 0.000001))*100.0;
									} else {
										hitRatio = -5.0;
									}
									System.out.println("hitRatio::"+hitRatio);
									// With timeSinceLastTest 30, those deltas become about 0.333
									// reads and 3.0 hits per unit of that interval; a zero
									// interval leaves the raw deltas.
									if(timeSinceLastTest > 0){
										diffHit = diffHit/timeSinceLastTest;
										diffRead = diffRead/timeSinceLastTest;									        
									}										
									// Rates are added to the cross-database totals reported under
									// Summary.
									if(diffRead >= 0)									{
										idxSumCnt = idxSumCnt + diffRead;
										measureList.add(new Double(diffRead));
									} else {
										measureList.add(new Double(-5.0));
									}
									
									if(diffHit >= 0)		{
										lstIdxCnt = lstIdxCnt + diffHit;
										measureList.add(new Double(diffHit));		
									} else {
										measureList.add(new Double(-5.0));
									}

									if(hitRatio >= 0){
										measureList.add(new Double(hitRatio));		
									} else {
										measureList.add(new Double(-5.0));
									}
									if(debug){
										System.out.println("[PgIndexIOTest]====> info====>"+key+"=====>measureList====>"+measureList);
									}
									System.out.println("key::"+key+"measureList......"+measureList);
									addNewMeasure(key,measureList);
								} //if pre != null
							}
						}
					}
					//assign the previous values.
					if(curHash == null || curHash.size() <= 0){
					} else {
						// Samples are stored only after this database's measures are computed, so
						// each comparison above sees the earlier run's values.
						Set keySet = curHash.keySet();
						Iterator it = keySet.iterator();
						while(it.hasNext()){
							String key = (String)it.next();
							ArrayList measureList = (ArrayList)curHash.get(key);
							preHash.put(key,measureList);
						}
					}				
					closeRS(rs);
					closeST(stmt);
					closeConn(conn);
				}catch (Exception e) {
					e.printStackTrace();					
					logToErrorFile("[PgIndexIOTest] compute Measure()","Exception while uploading ",e.toString());					
				} finally {
					try	{
						closeRS(rs);
						closeST(stmt);
						closeConn(conn);
					}catch( Exception e )
					{
						e.printStackTrace();
					}
				}
				// Summary is re-added after every database with the running totals so far: summed
				// read rates, summed hit rates, and -5.0 in the ratio slot.
				ArrayList measureList = new ArrayList();
				measureList.add(new Double(idxSumCnt));
				measureList.add(new Double(lstIdxCnt));
				measureList.add(new Double(-5.0));
				addNewMeasure("Summary",measureList);
			}
		}
	}
	void closeRS( ResultSet ref )
	{
		try	{
			if( ref!=null ) ref.close();
			ref = null;
		} catch( Exception e ) {
			ref = null;
		}
	}

	void closeST ( Statement ref )
	{
		try	{
			if( ref!=null ) ref.close();
			ref = null;
		} catch( Exception e ) {
			ref = null;
		}
	}

	void closeConn ( Connection ref )
	{
		try	{
			if( ref!=null ) ref.close();
			ref = null;
		} catch( Exception e ) {
			ref = null;
		}
	}

	/**
	 * Returns cur - pre when pre is non-negative and the counter has not gone down, otherwise 0.
	 * For example, cur 50 and pre 80 after a statistics reset give 0 rather than -30.
	 */
	private double getDiff(double cur,double pre) {
		double diff =0.0;
		if(pre >= 0.0 && cur >= pre){
			diff = cur-pre;
			if(diff < 0.0) diff = -5.0;
		}
		return diff;
	}
		
	public static void main(String[] args) {
		Hashtable x = new Hashtable();
		new PgIndexIOTest(args).computeMeasures(x);
	}
}
