/*
 * Collects index usage counters from the PostgreSQL databases on the target host and reports them
 * per table as rates between successive runs. The constructor reads connection settings and the
 * include/exclude filters, turns placeholder values into defaults, and builds the listing URL, the
 * connection properties and the statistics query. Each computeMeasures call gets the database
 * names from the helper, applies the filters, sums the counters per database and table, and
 * compares the sums with those kept from earlier runs. While no earlier sums exist, a table gets
 * -5.0 placeholders instead of rates.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

public class PgIndexStatsTest extends GenericTest{

	private String pgsqlURL = "";
	private String pgsqlUser = "";
	private String pgsqlPW = "";
	private String pgsqlDbName = "";
	private String ssl = "false";
	private String debugFlag = "";
	private String includeDB = "";
	private String excludeDB = "";

	private String query = "";

	private String pgsqlDriver = "";

	/**
	 * Baseline counters from earlier runs, keyed "database:table". Entries are added or
	 * overwritten but never removed, so a database skipped in one run keeps its older sums.
	 */
	private Hashtable preHash = new Hashtable();
	/**
	 * Rebuilt for each database inside computeMeasures and then copied into preHash.
	 */
	private Hashtable curHash = null;

	/**
	 * Working slots for the current and previous three-value lists of the table being compared.
	 */
	private ArrayList curList = null;
	private ArrayList preList = null; 

	private Properties props = null;

	private boolean debug = false;

	private PgHelper help = null;

	public PgIndexStatsTest(String args[])
	{
		super(args);

		help = new PgHelper(args);

		// Three measures per list, in order: index scans, index rows read and index rows fetched.
		this.setMeasureCount(3);
		this.isDynamicInfoTest = true;

		props = new Properties();

		curList = new ArrayList();
		preList = new ArrayList();

		pgsqlUser = this.getValueForParam("username");	
		pgsqlPW = this.getValueForParam("password");	
		pgsqlDbName = this.getValueForParam("dbName");
		debugFlag = this.getValueForParam("debug");
		ssl = this.getValueForParam("ssl"); 		
		includeDB = this.getValueForParam("include_db");
		excludeDB = this.getValueForParam("exclude_db");

		// The columns are read by position in computeMeasures, so their order matters. The
		// idx_scan > 0 filter leaves out indexes that were never scanned.
		StringBuffer qry = new StringBuffer("SELECT");
		qry.append(" schemaname schema_name,");
		qry.append(" relname object_name,");
		qry.append(" indexrelname index_name,");
		qry.append(" idx_scan num_idx_scan,");
		qry.append(" idx_tup_read num_idx_row_read,"); 
		qry.append(" idx_tup_fetch num_idx_row_fetch");
		qry.append(" FROM pg_stat_user_indexes");
		qry.append(" where idx_scan > 0");

		query = qry.toString();         

		pgsqlDriver = "org.postgresql.Driver";

		Connection pConn = null;


		// "NULL" or "none", in any case, counts as unset and becomes an empty string.
		if(pgsqlUser == null || pgsqlUser.equalsIgnoreCase("NULL") || pgsqlUser.equalsIgnoreCase("none") )
		{
			pgsqlUser = "";
		}
		if( pgsqlDbName == null || pgsqlDbName.equalsIgnoreCase("NULL") || pgsqlDbName.equalsIgnoreCase("none") )
		{
			pgsqlDbName = "";
		}
		if( pgsqlPW == null || pgsqlPW.equalsIgnoreCase("NULL") || pgsqlPW.equalsIgnoreCase("none") )
		{
			pgsqlPW = "";
		}

		if( debugFlag == null )
		{
			debug = false;			
		}
		else if(debugFlag != null && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes")) )
		{
			debug = true;
		}
		else
		{
			debug = false;
		}
		// "none" is the sentinel that computeMeasures treats as "no filter".
		if( includeDB == null || includeDB.equalsIgnoreCase("NULL")|| includeDB.equalsIgnoreCase("none") )
		{
			includeDB = "none";
		}
		if( excludeDB == null || excludeDB.equalsIgnoreCase("NULL")|| excludeDB.equalsIgnoreCase("none") )
		{
			excludeDB = "none";
		}

		// Built with the configured database name and used only to list databases through the
		// helper.
		pgsqlURL = new StringBuffer("jdbc:postgresql://").append(this.targetHost).append(":").append(this.portNo).append("/").append(pgsqlDbName).toString();

		// NOTE: DEFINE THE CONNECTION PROPERTIES.
		props.setProperty("user",pgsqlUser);
		props.setProperty("password",pgsqlPW);  

		// DEFINED THE ADDITIONAL  CONNECTION PROPERTIES, IF SSL IS DEFINED.
		if(ssl != null && ssl.equalsIgnoreCase("true"))
		{
			props.setProperty("ssl",ssl);
		}
	}

	public void computeMeasures(Hashtable params)
	{
		Connection con = null;
		Statement stmt = null;
		ResultSet rset = null;
		// If this list is null or empty, nothing is reported, not even the Summary.
		ArrayList dbList = help.getDBName(pgsqlDriver,props,pgsqlURL);

		String dbName = "";
		String schemaName = "";
		String objectName = "";
		String indexName = "";
		String numIdxScan = "";
	 	String numIdxRowRead = "";
	 	String numIdxRowFetch = "";
		double curNumIdxScan = 0.0;
		double curNumIdxRowRead = 0.0;
		double curNumIdxRowFetch = 0.0;
		double preNumIdxScan = 0.0;
		double preNumIdxRowRead = 0.0;
		double preNumIdxRowFetch = 0.0;
		double diffNumIdxScan = 0.0;
		double diffNumIdxRowRead = 0.0;
		double diffNumIdxRowFetch = 0.0;
		double aggNumIdxScan = 0.0;
		double aggNumIdxRowRead = 0.0;
		double aggNumIdxRowFetch = 0.0;
 
		if( dbList != null && dbList.size() > 0)
		{
			// An include list replaces the discovered names outright. For example, "a,b" leads to
			// querying exactly a and b. Tokens are not trimmed.
			if(includeDB != null && !includeDB.equalsIgnoreCase("none"))
			{
				dbList.clear();
				StringTokenizer strTok = new StringTokenizer(includeDB, ",");
				while(strTok.hasMoreTokens())
				{
					dbList.add(strTok.nextToken());
				}
			}
			// Each token removes the first exactly equal name, case-sensitive. So "a, b" tries to
			// remove " b" with its leading space.
			if(excludeDB != null && !excludeDB.equalsIgnoreCase("none"))
			{
				StringTokenizer strTok = new StringTokenizer(excludeDB, ",");
				while(strTok.hasMoreTokens())
				{
					dbList.remove(strTok.nextToken());
				}
			}

			for(int i=0;i<dbList.size();i++)
			{
				con = null;
				dbName = (String)dbList.get(i);
				// Each database gets its own URL; the one built in the constructor is kept for the
				// database listing.
				String dbURL = "jdbc:postgresql://" + this.targetHost + ":" + this.portNo + "/" + dbName;         
		
				try{
					Class.forName(pgsqlDriver);

					try{
			
						con = DriverManager.getConnection(dbURL,props);

					} 
					catch (Exception e2)
					{
						// a failed connection is reported below as a null connection
					}	
					// A failed connection only logs an INFO line and moves on. Nothing is recorded
					// for that database in preHash.
					if(con == null)
					{
						logToErrorFile("INFO",new StringBuffer().append(entity).append(" Connection is null for Database:").append(dbName).toString(),new StringBuffer("targetHost :").append(this.targetHost).append(" reportingName :").append(this.reportingName).append(" Port :").append(this.portNo).toString());
						continue;
					}

					try{
						stmt = con.createStatement();
					}
					catch(Exception ex)
					{
						closeST(stmt);
						closeConn(con);
						ex.printStackTrace();
						continue ;
					}

					curHash = new Hashtable();
				
					rset = stmt.executeQuery(this.query);
					while(rset.next())
					{
						ArrayList measureList = new ArrayList();
						schemaName = rset.getString(1);
						objectName = rset.getString(2);
						indexName=rset.getString(3);
						numIdxScan = rset.getString(4);
						numIdxRowRead = rset.getString(5);
						numIdxRowFetch = rset.getString(6);

						// A null, empty, "null" or "NaN" value counts as zero, so Double parsing
						// below does not fail on these.
						if(numIdxScan == null || numIdxScan.equalsIgnoreCase("null") || numIdxScan.equalsIgnoreCase("") || numIdxScan.equalsIgnoreCase("NaN") || numIdxScan.length() == 0)
						{
							numIdxScan = "0";
						}
						if(numIdxRowRead == null || numIdxRowRead.equalsIgnoreCase("null") || numIdxRowRead.equalsIgnoreCase("") || numIdxRowRead.equalsIgnoreCase("NaN") || numIdxRowRead.length() == 0)
						{
							numIdxRowRead = "0";
						}
						if(numIdxRowFetch == null || numIdxRowFetch.equalsIgnoreCase("null") || numIdxRowFetch.equalsIgnoreCase("") || numIdxRowFetch.equalsIgnoreCase("NaN") || numIdxRowFetch.length() == 0)
						{
							numIdxRowFetch = "0";
						}

						// The schema and index names are not part of the key. All indexes of one
						// table, and same-named tables in different schemas, are summed together.
						// For example, two indexes with 4 and 6 scans give 10.
						String targetKey = new StringBuffer().append(dbName).append(":").append(objectName).toString();
						if(curHash.containsKey(targetKey))
						{

							ArrayList tempList = (ArrayList)curHash.get(targetKey);
							double sumNumIdxScan = ((Double)tempList.get(0)).doubleValue();
							double sumNumIdxRowRead = ((Double)tempList.get(1)).doubleValue();
							double sumNumIdxRowFetch = ((Double)tempList.get(2)).doubleValue();
							ArrayList targetList = new ArrayList();
							sumNumIdxScan = sumNumIdxScan + Double.parseDouble(numIdxScan);
							sumNumIdxRowRead = sumNumIdxRowRead + Double.parseDouble(numIdxRowRead);
							sumNumIdxRowFetch = sumNumIdxRowFetch + Double.parseDouble(numIdxRowFetch);	
							targetList.add(new Double(sumNumIdxScan));
							targetList.add(new Double(sumNumIdxRowRead));
							targetList.add(new Double(sumNumIdxRowFetch));
							curHash.put(targetKey,targetList);
						}
						else
						{
							measureList.add(new Double(numIdxScan));
							measureList.add(new Double(numIdxRowRead));
							measureList.add(new Double(numIdxRowFetch));
							curHash.put(targetKey,measureList);
						}
					}
	
					if(curHash != null && curHash.size() > 0)
					{
						for(Iterator  mKey = curHash.keySet().iterator();mKey.hasNext();)
						{
							String targetName = (String)mKey.next();

							// When preHash is empty, every table gets -5.0. Once the first
							// database has been stored, later databases in the same call take the
							// other branch.
							if(preHash == null || preHash.size() <= 0)
							{
								ArrayList measureList = new ArrayList();
								measureList.add(new Double(-5.0));
								measureList.add(new Double(-5.0));
								measureList.add(new Double(-5.0));
								// NOTE : ADD PER OBJECT METRICS FOR THE SPECIFIC REPORTING ENTITY / OBJECT
								if(debug)
								{
									System.out.println("[PgIndexStatsTest]====> info====>"+targetName+"=====>measureList====>"+measureList);
								}
								addNewMeasure(targetName,measureList); 
								continue ;
							}
							else
							{
								curList = (ArrayList)curHash.get(targetName);
								preList = (ArrayList)preHash.get(targetName);

								// A key missing from preHash, such as a new table or a database
								// seen for the first time, is skipped this run and reported next
								// time.
								if(preList == null || curList == null)
								{
									continue;
								}

								ArrayList measureList = new ArrayList();
	
								curNumIdxScan = ((Double)curList.get(0)).doubleValue();
								curNumIdxRowRead = ((Double)curList.get(1)).doubleValue();
								curNumIdxRowFetch = ((Double)curList.get(2)).doubleValue();
	

								preNumIdxScan = ((Double)preList.get(0)).doubleValue();
								preNumIdxRowRead = ((Double)preList.get(1)).doubleValue();
								preNumIdxRowFetch = ((Double)preList.get(2)).doubleValue();
	

								diffNumIdxScan = getDiff(curNumIdxScan, preNumIdxScan);
								diffNumIdxRowRead = getDiff(curNumIdxRowRead, preNumIdxRowRead);
								diffNumIdxRowFetch = getDiff(curNumIdxRowFetch, preNumIdxRowFetch);	
	
								// A negative value is reported as -5.0. Only non-negative rates
								// are added to the Summary totals, which span all databases.
								if(diffNumIdxScan >=  0)
								{
									aggNumIdxScan = aggNumIdxScan + diffNumIdxScan;
									measureList.add(new Double(diffNumIdxScan));
								}
								else
								{
									measureList.add(new Double(-5.0));
								}
	
								if(diffNumIdxRowRead >=  0)
								{
									aggNumIdxRowRead = aggNumIdxRowRead + diffNumIdxRowRead;
									measureList.add(new Double(diffNumIdxRowRead));
								}
								else
								{
									measureList.add(new Double(-5.0));
								}
	
								if(diffNumIdxRowFetch >=  0)
								{
									aggNumIdxRowFetch = aggNumIdxRowFetch + diffNumIdxRowFetch;
									measureList.add(new Double(diffNumIdxRowFetch));
								}
								else
								{
									measureList.add(new Double(-5.0));
								}
	
								// NOTE : ADD PER OBJECT METRICS FOR THE SPECIFIC REPORTING ENTITY / OBJECT
	
								if(debug)
								{
									System.out.println("[PgIndexStatsTest]====> info====>"+targetName+"=====>measureList====>"+measureList);
								}
								addNewMeasure(targetName,measureList); 
							}
						}
					}		
	
					// Current sums become the baseline for the next call. This happens only after
					// this database's measures are built, so the comparison above sees the
					// previous run.
					if(curHash != null && curHash.size() > 0)
					{
						for(Iterator mKey = curHash.keySet().iterator();mKey.hasNext();)
						{
							String targetName = (String)mKey.next();
							ArrayList measureList = (ArrayList)curHash.get(targetName);
							preHash.put(targetName,measureList);	
						}
					}
					// These objects are closed again in the finally block. Closing an already
					// closed JDBC object has no effect.
					closeRS(rset);
					closeST(stmt); 
					closeConn(con); 
				}
				catch(Exception ex)
				{
					logToErrorFile("ERROR",entity + " compute Measure()  Exception while uploading ",ex.toString());
					ex.printStackTrace();
					
				}
				finally {
					try
					{
						closeRS(rset);
						closeST(stmt);
						closeConn(con);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}			


			// Added whenever the database list was non-empty, even when every table got a
			// placeholder and all totals are 0.
			ArrayList measureList = new ArrayList();
			measureList.add(new Double(aggNumIdxScan));
			measureList.add(new Double(aggNumIdxRowRead));
			measureList.add(new Double(aggNumIdxRowFetch));
			this.addNewMeasure("Summary",measureList); 
			// NOTE : ADD SUMMARY METRICS FOR THE SPECIFIC REPORTING ENTITY / OBJECT
		}
	}
		
	/**
	 * Returns 0 when the previous value is negative or the counter went down, for example after a
	 * statistics reset. Otherwise it returns the increase divided by timeSinceLastTest when that
	 * is positive: cur 150, pre 100 and 10 give 5.0. If timeSinceLastTest is not positive, the raw
	 * increase is returned.
	 */
	private double getDiff(double cur, double pre) {
		double diff = 0.0;
		if (!(pre >= 0 && cur >= pre)) {
			return diff;
		}
		diff = cur - pre;
		if (this.timeSinceLastTest > 0) {
			diff = diff / this.timeSinceLastTest;
		}
		if (diff < 0) {
			diff = -5.0;
		}
		return diff;
	}

	/**
	 * Close errors are swallowed, so cleanup of the statement and connection still runs.
	 */
	void closeRS(ResultSet rset) {
		try{
			if(rset != null) rset.close(); rset = null;
		}
		catch(Exception e) {
			rset = null;
		}
	}
	void closeST(Statement st) {
		try{
			if(st != null) st.close(); st = null;
		}
	        catch(Exception e) {
			st = null;
		}
	}
	void closeConn(Connection con) {
		try{
			if(con != null) con.close(); con = null;
		}
		catch(Exception e) {
			con = null;
		}
	}	


	/**
	 * Runs a single cycle with empty parameters. Since preHash starts empty, only placeholder and
	 * Summary measures can come out of this call.
	 */
	public static void main(String args[])
	{

		PgIndexStatsTest pIST = new PgIndexStatsTest(args);
	
		Hashtable h = new Hashtable();
	
		pIST.computeMeasures(h);
	}
}
