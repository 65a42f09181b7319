/*
 * Collects per-database statistics from PostgreSQL's pg_stat_database view and turns them into 13
 * measures per database plus a Summary row. The constructor reads connection parameters and builds
 * the JDBC URL and the SQL query, with an optional exclusion list prepared by handleMultipleDb.
 * computeMeasures connects, reads one row per database into curHash and compares it with preHash,
 * the snapshot kept from the previous call. Counters become deltas through getDiff and, when
 * timeSinceLastTest is positive, rates; size and process count are reported as read. Calls must
 * repeat: the first call reports only -5 values per database, and ddHash gathers detail lines that
 * PgDBStatsTest_DD reads later.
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

public class PgDBStatsTest extends GenericTest
{
	private String pgsqlURL = "";
	private String pgsqlUser = "";
	private String pgsqlPW = "";
	private String pgsqlDbName = "";
	private String ssl = "false";
	private String debugFlag = "";
	private String query="";
	private String pgsqlDriver = "";
	/**
	 * Shared by all instances and filled once from EgTesterInfo in the constructor; sync0 is the
	 * lock guarding that first fill.
	 */
	private static String fieldSep =new String("");
	private static String sync0=new String("x");
	/**
	 * Scratch references reused while reading rows and comparing snapshots; curHash maps database
	 * name to the current row's list and preHash holds the previous call's copy.
	 */
	private	ArrayList curList = null;
	private ArrayList preList=null;
	private Hashtable curHash=null;
	private Hashtable preHash=null;
	private Properties props = null;
	/**
	 * Maps database name to a detail line of raw deltas joined by fieldSep; written by
	 * computeMeasures, read by PgDBStatsTest_DD, and emptied only by freeTest.
	 */
	public Hashtable ddHash = new Hashtable();
	private boolean debug=false;
	private String excludeDB="";
	private boolean isMultipleDb=false;

	public PgDBStatsTest(String[] args)
	{
		super(args);

		// Must match the 13 values that each measure list and the summary list carry.
		this.setMeasureCount(13);

		this.props = new Properties();
		this.curHash = new Hashtable();
		this.preHash = new Hashtable();
		
		this.pgsqlUser = getValueForParam("username");
		this.pgsqlPW = getValueForParam("password");
		this.pgsqlDbName = getValueForParam("dbName");
		
		this.debugFlag = getValueForParam("debug");
		this.ssl = getValueForParam("ssl");
		this.excludeDB=getValueForParam("exclude_db");
		
		StringBuffer sb=new StringBuffer();
		
		this.pgsqlDriver = "org.postgresql.Driver";

		// The strings NULL and none, in any case, count as no value and become empty.
		if(this.pgsqlUser == null || this.pgsqlUser.equalsIgnoreCase("NULL") || this.pgsqlUser.equalsIgnoreCase("none")) this.pgsqlUser = "";
		if(this.pgsqlDbName == null || this.pgsqlDbName.equalsIgnoreCase("NULL") || this.pgsqlDbName.equalsIgnoreCase("none")) this.pgsqlDbName = "";
		if(this.pgsqlPW == null || this.pgsqlPW.equalsIgnoreCase("NULL") || this.pgsqlPW.equalsIgnoreCase("none")) this.pgsqlPW = "";

		if(this.debugFlag == null) this.debug=false;
		else if(this.debugFlag != null && (this.debugFlag.equalsIgnoreCase("true")||this.debugFlag.equalsIgnoreCase("yes"))) this.debug=true;
		else this.debug=false;
		
		this.pgsqlURL = "jdbc:postgresql://" + this.targetHost + ":" + this.portNo + "/" + this.pgsqlDbName;

		this.props.setProperty("user", pgsqlUser);
		this.props.setProperty("password", pgsqlPW);

		// ssl is passed to the driver only when it is true; any other value leaves the property
		// unset.
		if(this.ssl != null && ssl.equalsIgnoreCase("true")){
			this.props.setProperty("ssl",this.ssl);
		}
		// After this, none is the single marker for no exclusion, so the branch below can test for
		// it alone.
		if(this.excludeDB==null || excludeDB.equalsIgnoreCase("NULL") || excludeDB.equalsIgnoreCase("none"))
			this.excludeDB="none";
		// Checked again inside the lock so that the separator is read only by the first thread to
		// get there.
		if(fieldSep.length()==0)
		{
			synchronized(sync0)
			{
				if(fieldSep.length()==0)
				{
					EgTesterInfo tinfo=new EgTesterInfo("agent");
					fieldSep=tinfo.getDDSeparator1();
				}
			}
		}
		
		if(this.excludeDB.equalsIgnoreCase("none"))
		{
			sb.append("select datid database_id,datname database_name,numbackends num_of_srv_process,");
			sb.append("xact_commit transaction_commit,xact_rollback transaction_rollback,blks_read blocks_read,");
			sb.append("blks_hit blocks_hit,tup_returned row_returned,tup_fetched row_fetched,tup_inserted row_inserted,");
			// pg_database_size returns bytes, so dividing by 1024 gives kB; the 13 columns must
			// keep this order because computeMeasures reads them by position.
			sb.append("tup_updated row_updated,tup_deleted row_deleted,pg_database_size(datid)/1024 as size_kb ");
			sb.append("from pg_stat_database where datname is not null");
			query=sb.toString();
		}
		else
		{
			// handleMultipleDb rewrites excludeDB into quoted SQL literals and sets isMultipleDb;
			// input "a, b" yields where datname not in ('a','b'), while "test" yields where
			// datname !='test'.
			handleMultipleDb();
			String str="";
			if(isMultipleDb)
				str="where datname not in ("+this.excludeDB+")";
			else
				str="where datname !="+this.excludeDB;
			
			sb.append("select datid database_id,datname database_name,numbackends num_of_srv_process,");
			sb.append("xact_commit transaction_commit,xact_rollback transaction_rollback,blks_read blocks_read,");
			sb.append("blks_hit blocks_hit,tup_returned row_returned,tup_fetched row_fetched,tup_inserted row_inserted,");
			sb.append("tup_updated row_updated,tup_deleted row_deleted,pg_database_size(datid)/1024 as size_kb ");
			sb.append("from pg_stat_database "+str);
			query=sb.toString();
		}
	}


	/**
	 * Runs one collection pass: connects, reads all rows, reports measures per database and a
	 * Summary, then saves the rows as preHash for the next pass.
	 */
	public void computeMeasures(Hashtable params)
	{
		Connection connection = null;
		Statement test_smt = null;
		ResultSet test_rs = null;
		System.out.println(entity + " query::" + query);

		try 
		{
				// Loading the driver class registers it with DriverManager; a missing class throws
				// into the outer catch and nothing is reported.
				Class.forName(this.pgsqlDriver);
			try{
				connection = DriverManager.getConnection(this.pgsqlURL, this.props);
			}
			catch(Exception e){
				// connection stays null and is reported below
			}
			// Returning here still runs the finally block, whose close helpers accept null.
			if(connection == null){
				logToErrorFile("INFO", entity+ " Connection is null for URL:"+pgsqlURL, this.targetHost);
				return;
			}
			
			try
			{
				test_smt = connection.createStatement();
			}
			catch(Exception e)
			{
				closeST(test_smt);
				closeConn(connection);
				return;
			}

			// Totals for the Summary row; they include only databases that had rows in both this
			// and the previous pass.
			double sumDatabaseSize = 0;
			double sumNumOfSrvProcess = 0;
			double sumTransactionInsert = 0;
			double sumTransactionUpdate = 0;
			double sumTransactionDelete = 0;
			double sumTransactionCommit = 0;
			double sumTransactionRollBack = 0;
			double sumCacheHitRead = 0;
			double sumCacheHitHit = 0;
			double sumRecordsFecthRead = 0;
			double sumRecordsFecthFetch = 0;
			
			// An SQL error, or a non-numeric value reaching new Double below, ends the pass in the
			// outer catch; preHash then keeps the previous snapshot because it is replaced only
			// after the loop.
			test_rs =  test_smt.executeQuery(query);
			// Cleared so that a database missing from this result set is not compared on the next
			// pass.
			curHash.clear();
			while(test_rs.next())
			{
				curList=new ArrayList();

				String database_id_key = test_rs.getString(1);
				String database_name = test_rs.getString(2);
				String num_of_srv_process = test_rs.getString(3);
				String transaction_commit = test_rs.getString(4);
				String transaction_rollback = test_rs.getString(5);
				String blocks_read = test_rs.getString(6);
				String blocks_hit = test_rs.getString(7);
				String row_returned = test_rs.getString(8);
				String row_fetched = test_rs.getString(9);
				String row_inserted = test_rs.getString(10);
				String row_updated = test_rs.getString(11);
				String row_deleted = test_rs.getString(12);
				// Column 13 is the database size in kB, for example "8192".
				String size_kb = test_rs.getString(13);
				if(size_kb!=null) size_kb=size_kb.trim();
				// keep only the leading number if the text carries anything after it
				if(size_kb!=null && size_kb.indexOf(" ")>-1){
					size_kb=size_kb.substring(0, size_kb.indexOf(" "));
				}

				// Missing markers such as null, empty text or NaN become 0 so that new Double
				// below does not fail on them; the id gets - instead.
				if(size_kb == null || size_kb.equalsIgnoreCase("null")|| size_kb.equalsIgnoreCase("") || size_kb.equalsIgnoreCase("NaN") || size_kb.length()==0)
				{
					size_kb ="0";
				}
				if(num_of_srv_process == null || num_of_srv_process.equalsIgnoreCase("null")|| num_of_srv_process.equalsIgnoreCase("") || num_of_srv_process.equalsIgnoreCase("NaN") || num_of_srv_process.length()==0)
				{
					num_of_srv_process ="0";
				}
				if(row_inserted == null || row_inserted.equalsIgnoreCase("null")|| row_inserted.equalsIgnoreCase("") || row_inserted.equalsIgnoreCase("NaN") || row_inserted.length()==0)
				{
					row_inserted ="0";
				}
				if(row_updated == null || row_updated.equalsIgnoreCase("null")|| row_updated.equalsIgnoreCase("") || row_updated.equalsIgnoreCase("NaN") || row_updated.length()==0)
				{
					row_updated ="0";
				}
				if(row_deleted == null || row_deleted.equalsIgnoreCase("null")|| row_deleted.equalsIgnoreCase("") || row_deleted.equalsIgnoreCase("NaN") || row_deleted.length()==0)
				{
					row_deleted ="0";
				}
				if(transaction_commit == null || transaction_commit.equalsIgnoreCase("null")|| transaction_commit.equalsIgnoreCase("") || transaction_commit.equalsIgnoreCase("NaN") || transaction_commit.length()==0)
				{
					transaction_commit ="0";
				}
				if(transaction_rollback == null || transaction_rollback.equalsIgnoreCase("null")|| transaction_rollback.equalsIgnoreCase("") || transaction_rollback.equalsIgnoreCase("NaN") || transaction_rollback.length()==0)
				{
					transaction_rollback ="0";
				}
				if(blocks_read == null || blocks_read.equalsIgnoreCase("null")|| blocks_read.equalsIgnoreCase("") || blocks_read.equalsIgnoreCase("NaN") || blocks_read.length()==0)
				{
					blocks_read ="0";
				}
				if(blocks_hit == null || blocks_hit.equalsIgnoreCase("null")|| blocks_hit.equalsIgnoreCase("") || blocks_hit.equalsIgnoreCase("NaN") || blocks_hit.length()==0)
				{
					blocks_hit ="0";
				}
				if(row_returned == null || row_returned.equalsIgnoreCase("null")|| row_returned.equalsIgnoreCase("") || row_returned.equalsIgnoreCase("NaN") || row_returned.length()==0)
				{
					row_returned ="0";
				}
				if(row_fetched == null || row_fetched.equalsIgnoreCase("null")|| row_fetched.equalsIgnoreCase("") || row_fetched.equalsIgnoreCase("NaN") || row_fetched.length()==0)
				{
					row_fetched ="0";
				}
				if(database_id_key == null || database_id_key.equalsIgnoreCase("null")|| database_id_key.equalsIgnoreCase("") || database_id_key.equalsIgnoreCase("NaN") || database_id_key.length()==0)
				{
					database_id_key ="-";
				}
				
				
				// List layout by index: 0 size in kB, 1 server processes, 2 to 4 rows inserted,
				// updated and deleted, 5 commits, 6 rollbacks, 7 blocks read, 8 blocks hit, 9 rows
				// returned, 10 rows fetched, 11 the id as text.
				curList.add(new Double(size_kb));
				curList.add(new Double(num_of_srv_process));
				curList.add(new Double(row_inserted));
				curList.add(new Double(row_updated));
				curList.add(new Double(row_deleted));
				curList.add(new Double(transaction_commit));
				curList.add(new Double(transaction_rollback));
				curList.add(new Double(blocks_read));
				curList.add(new Double(blocks_hit));
				curList.add(new Double(row_returned));
				curList.add(new Double(row_fetched));
				curList.add(database_id_key);
				
				// Entries are keyed by database name, so a later row with the same name replaces
				// the earlier one. curHash is cleared before each run, so names that leave the
				// result set drop out of curHash and, on the next run, of preHash.
				curHash.put(database_name, curList);
			}
			
			if(curHash!=null && curHash.size()>0)
			{
				Set s=curHash.keySet();
				Iterator itr=s.iterator();
				while(itr.hasNext())
				{
					String key=(String)itr.next();
					// An empty preHash means there is no earlier snapshot, as on the first pass,
					// so every database gets 13 values of -5.
					if(preHash!=null && preHash.size()>0)
					{
						curList=(ArrayList)curHash.get(key);
						preList=(ArrayList)preHash.get(key);
						// A database that was not in the previous snapshot gets no measures on
						// this pass; it is compared from the next one.
						if(preList!=null && curList!=null)
						{
							System.out.println("key:"+key);
							ArrayList measureList = new ArrayList();
							
							double curDatabaseSize=((Double)curList.get(0)).doubleValue();
							double curNumOfSrvProcess=((Double)curList.get(1)).doubleValue();
							double curTransactionInsert=((Double)curList.get(2)).doubleValue();
							double curTransactionUpdate=((Double)curList.get(3)).doubleValue();
							double curTransactionDelete=((Double)curList.get(4)).doubleValue();
							double curTransactionCommit=((Double)curList.get(5)).doubleValue();
							double curTransactionRollback=((Double)curList.get(6)).doubleValue();
							double curCacheHitRead=((Double)curList.get(7)).doubleValue();
							double curCacheHitHit=((Double)curList.get(8)).doubleValue();
							double curRecordsFetchRead=((Double)curList.get(9)).doubleValue();
							double curRecordsFetchFetch=((Double)curList.get(10)).doubleValue();
							String curDatabaseID=(String)curList.get(11);
							
							// Only counters get a previous value; size and process count are
							// current readings and are reported as they are.
							double preTransactionInsert=((Double)preList.get(2)).doubleValue();
							double preTransactionUpdate=((Double)preList.get(3)).doubleValue();
							double preTransactionDelete=((Double)preList.get(4)).doubleValue();
							double preTransactionCommit=((Double)preList.get(5)).doubleValue();
							double preTransactionRollback=((Double)preList.get(6)).doubleValue();
							double preCacheHitRead=((Double)preList.get(7)).doubleValue();
							double preCacheHitHit=((Double)preList.get(8)).doubleValue();
							double preRecordsFetchRead=((Double)preList.get(9)).doubleValue();
							double preRecordsFetchFetch=((Double)preList.get(10)).doubleValue();
							
							
							// getDiff yields 0 when a counter is lower than before or the previous
							// value is negative, so none of these deltas is negative.
							double diffTransactionInsert=this.getDiff(curTransactionInsert,preTransactionInsert);
							double diffTransactionUpdate=this.getDiff(curTransactionUpdate,preTransactionUpdate);
							double diffTransactionDelete=this.getDiff(curTransactionDelete,preTransactionDelete);
							double diffTransactionCommit=this.getDiff(curTransactionCommit,preTransactionCommit);
							double diffTransactionRollback=this.getDiff(curTransactionRollback,preTransactionRollback);
							double diffCacheHitRead=this.getDiff(curCacheHitRead,preCacheHitRead);
							double diffCacheHitHit=this.getDiff(curCacheHitHit,preCacheHitHit);
							double diffRecordsFetchRead=this.getDiff(curRecordsFetchRead,preRecordsFetchRead);
							double diffRecordsFetchFetch=this.getDiff(curRecordsFetchFetch,preRecordsFetchFetch);
							
							double cacheHitRatio =0;
							double commitToRoolbackRatio = 0;
							
							// The ratio uses raw deltas, before they become rates; e.g. 900 hits
							// and 100 reads give 900/(1000+1e-06)*100, about 90. With no new hits
							// the ratio is -5 and ddHash keeps whatever line it already had for
							// this database.
							if(diffCacheHitHit > 0)
							{
								cacheHitRatio = (diffCacheHitHit/(diffCacheHitRead + diffCacheHitHit + 1e-06) * 100);
								// detailed diagnosis line for this database
								String hashValue = curDatabaseID + fieldSep + key + fieldSep + curNumOfSrvProcess + fieldSep + diffTransactionCommit + fieldSep + diffTransactionRollback + fieldSep + diffTransactionInsert + fieldSep + diffTransactionUpdate + fieldSep + diffTransactionDelete;
								// Fields in order: id, name, process count, then raw deltas of
								// commits, rollbacks, inserts, updates and deletes.
								this.ddHash.put(key, hashValue);
							}
							else
							{
							  	cacheHitRatio = -5;
							}
							if(diffTransactionCommit > 0)
							{
								// Share of commits among finished transactions, e.g. 95 commits
								// and 5 rollbacks give about 95; -5 when there are no new commits.
								commitToRoolbackRatio = (diffTransactionCommit/(diffTransactionRollback + diffTransactionCommit + 1e-06) * 100);
							}
							else
							{
								commitToRoolbackRatio = -5;
							}
							
							if(curDatabaseSize >= 0)
								sumDatabaseSize+=curDatabaseSize;
							if(curNumOfSrvProcess >= 0)
								sumNumOfSrvProcess+=curNumOfSrvProcess;
							System.out.println("cacheHitRatio::"+cacheHitRatio);
							System.out.println("commitRatio::"+commitToRoolbackRatio);
							measureList.add(new Double(curDatabaseSize));
							measureList.add(new Double(cacheHitRatio));
							measureList.add(new Double(commitToRoolbackRatio));
							measureList.add(new Double(curNumOfSrvProcess));
							
							// Each delta is divided by timeSinceLastTest from GenericTest to give
							// a rate, e.g. 600 commits over 60 gives 10; the rates, not the raw
							// deltas, go into the sums. Without a positive interval all nine rate
							// slots are -5 and the sums stay unchanged.
							if(timeSinceLastTest > 0)
							{
								if(diffTransactionInsert >= 0)
								{
									diffTransactionInsert/=timeSinceLastTest;
									measureList.add(new Double(diffTransactionInsert));
									sumTransactionInsert+=diffTransactionInsert;
								}
								else
									measureList.add(new Double(-5));
								if(diffTransactionUpdate >= 0)
								{
									diffTransactionUpdate/=timeSinceLastTest;
									measureList.add(new Double(diffTransactionUpdate));
									sumTransactionUpdate+=diffTransactionUpdate;
								}
								else
									measureList.add(new Double(-5));
								if(diffTransactionDelete >= 0)
								{
									diffTransactionDelete/=timeSinceLastTest;
									measureList.add(new Double(diffTransactionDelete));
									sumTransactionDelete+=diffTransactionDelete;
								}
								else
									measureList.add(new Double(-5));
								if(diffTransactionCommit >= 0)
								{
									diffTransactionCommit/=timeSinceLastTest;
									measureList.add(new Double(diffTransactionCommit));
									sumTransactionCommit+=diffTransactionCommit;
								}
								else
									measureList.add(new Double(-5));
								if(diffTransactionRollback >= 0)
								{
									diffTransactionRollback/=timeSinceLastTest;
									measureList.add(new Double(diffTransactionRollback));
									sumTransactionRollBack+=diffTransactionRollback;
								}
								else
									measureList.add(new Double(-5));
								if(diffCacheHitRead >= 0)
								{
									diffCacheHitRead/=timeSinceLastTest;
									measureList.add(new Double(diffCacheHitRead));
									sumCacheHitRead+=diffCacheHitRead;
								}
								else
									measureList.add(new Double(-5));
								if(diffCacheHitHit >= 0)
								{
									diffCacheHitHit/=timeSinceLastTest;
									measureList.add(new Double(diffCacheHitHit));
									sumCacheHitHit+=diffCacheHitHit;
								}
								else
									measureList.add(new Double(-5));
								if(diffRecordsFetchRead >= 0)
								{
									diffRecordsFetchRead/=timeSinceLastTest;
									measureList.add(new Double(diffRecordsFetchRead));
									sumRecordsFecthRead+=diffRecordsFetchRead;
								}
								else
									measureList.add(new Double(-5));
								if(diffRecordsFetchFetch >= 0)
								{
									diffRecordsFetchFetch/=timeSinceLastTest;
									measureList.add(new Double(diffRecordsFetchFetch));
									sumRecordsFecthFetch+=diffRecordsFetchFetch;
								}
								else
									measureList.add(new Double(-5));
							}
							else
							{
								measureList.add(new Double(-5));//transactionInsert
								measureList.add(new Double(-5));//transactionUpdate
								measureList.add(new Double(-5));//transactionDelete
								measureList.add(new Double(-5));//transactionCommit
								measureList.add(new Double(-5));//transactionRollBack
								measureList.add(new Double(-5));//cacheHitRead
								measureList.add(new Double(-5));//cacheHitHit
								measureList.add(new Double(-5));//recordsFecthRead
								measureList.add(new Double(-5));//recordsFecthFetch
							
							}
							if(this.debug)
								System.out.println("[PgDBStatsTest]====> info====>" + key+"=====>measureList====>"+measureList);
							// Measure order: size, cache hit ratio, commit ratio, process count,
							// then the nine rates in the order of the diffs above.
							addNewMeasure(key,measureList);
						}
					}
					else
					{
						ArrayList measureList = new ArrayList();
						
						measureList.add(new Double(-5));
						measureList.add(new Double(-5));
						measureList.add(new Double(-5));
						measureList.add(new Double(-5));
						measureList.add(new Double(-5));
						measureList.add(new Double(-5));
						measureList.add(new Double(-5));
						measureList.add(new Double(-5));
						measureList.add(new Double(-5));
						measureList.add(new Double(-5));
						measureList.add(new Double(-5));
						measureList.add(new Double(-5));
						measureList.add(new Double(-5));
						
						if(this.debug)
							System.out.println("[PgDBStatsTest]====> info====>" + key+"=====>measureList====>"+measureList);
						addNewMeasure(key,measureList);
					}
				}
				
			}
			// clone gives preHash its own table, so clearing curHash on the next pass leaves it
			// intact; each row list was made fresh in the loop and is not changed afterwards.
			this.preHash=(Hashtable)this.curHash.clone();
			// These closes free the connection before reporting; the finally block closes again,
			// which JDBC treats as a no-op on already closed objects.
			closeRS(test_rs);
			closeST(test_smt);
			closeConn(connection);
			ArrayList summaryList = new ArrayList();

			// Summary uses the same 13 slots; the two ratio slots are -5 because no ratio is
			// summed.
			summaryList.add(new Double(sumDatabaseSize));
			summaryList.add(new Double(-5));
			summaryList.add(new Double(-5));
			summaryList.add(new Double(sumNumOfSrvProcess));
			summaryList.add(new Double(sumTransactionInsert));
			summaryList.add(new Double(sumTransactionUpdate));
			summaryList.add(new Double(sumTransactionDelete));
			summaryList.add(new Double(sumTransactionCommit));
			summaryList.add(new Double(sumTransactionRollBack));
			summaryList.add(new Double(sumCacheHitRead));
			summaryList.add(new Double(sumCacheHitHit));
			summaryList.add(new Double(sumRecordsFecthRead));
			summaryList.add(new Double(sumRecordsFecthFetch));
			addNewMeasure("Summary",summaryList);
		} 
		catch (Exception e) 
		{
			logToErrorFile("[PgDBStatsTest] compute Measure()", "Exception while uploading ", e.toString());
			e.printStackTrace();
		}
		finally
		{
			try {
				closeRS(test_rs);
				closeST(test_smt);
				closeConn(connection);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The close helpers swallow any exception so that the remaining closes in a sequence still
	 * run.
	 */
	void closeRS(ResultSet rs)
	{
		try
		{
			if(rs!=null)
				rs.close();
			rs = null;
		}
		catch(Exception e)
		{
			rs = null;
		}
	}
	void closeST(Statement st)
	{
		try
		{
			if(st!=null)
				st.close();
			st = null;
		}
		catch(Exception e)
		{
			st = null;
		}
	}
	void closeConn(Connection conn)
	{
		try 
		{
			if(conn!=null)
				conn.close();
			conn = null;
		} 
		catch (Exception e) 
		{
			conn = null;
		}
	}
	
	/**
	 * Turns the raw exclude_db text into SQL string literals, doubling single quotes so that o'x
	 * becomes 'o''x'. Any comma switches to list mode: blank tokens are skipped, each token is
	 * trimmed and quoted, and the trailing comma is cut, so " a, ,b" becomes 'a','b'. Errors are
	 * only logged.
	 */
	private void handleMultipleDb()
	{
		try
	  	{
  			if(excludeDB == null)
  				return;
  			if(excludeDB.indexOf(",")!=-1)
  			{
  		  		isMultipleDb=true;
  	   			StringTokenizer str = new StringTokenizer(excludeDB, ",");
  	   			excludeDB="";
  	   			
  	   			String strTbl = "";
  	   			while(str.hasMoreTokens())
  		   			{
  		   				strTbl = str.nextToken();
  		   				
  		   				if(strTbl == null || strTbl.trim().length()==0)
  		   					continue;
  		   				
  		   				strTbl = strTbl.trim().replace("'", "''");
  		   				excludeDB = excludeDB+"'"+strTbl+"',";
  		   				excludeDB= excludeDB.trim();
  		   			}
  		  			if(excludeDB != null && excludeDB.indexOf(",") > 0)
  		  				excludeDB = excludeDB.substring(0, excludeDB.lastIndexOf((",")));
  		  			if(debug)
  		  			System.out.println("["+this.getClass().getName()+"]-handleMultipleDb()-excludeDB ==>" + excludeDB);
  			}
  			else
  			{
  				excludeDB = excludeDB.trim();
  				String excldTblSpcStr = excludeDB;
  				excludeDB = "'"+excldTblSpcStr.replace("'", "''")+"'";
  				System.out.println("["+this.getClass().getName()+"]-handleMultipleTableSpaces() else-excludeTblSpce ==>" + excludeDB);
  			}
	  	}
	  	catch(Exception e)
	  	{
	  			logToErrorFile("Error : ", entity + "handleMultipleTableSpaces() Incorrect tablespace string targetHost :" + this.targetHost + " reportingName :" + reportingName +" Port :" + this.portNo, e.toString());
	  	}
  		return;
   	}
	/**
	 * Drops all detail lines by replacing ddHash with a new table; until then, entries from
	 * earlier passes stay.
	 */
	public void freeTest(){
		this.ddHash=new Hashtable();
	}
	/**
	 * Returns cur minus pre when pre is not negative and cur is at least pre, else 0; e.g. pre 100
	 * and cur 150 give 50, while cur 80 gives 0.
	 */
	private double getDiff(double curVal,double preVal)
	{
		double diff=0;
		if(preVal >= 0)
		{
			if(curVal >= preVal)
			{
				diff=curVal - preVal;
				if(diff<0)
					diff=-5;
			}
		}
		return diff;
	}
	/**
	 * Runs a single pass; with no earlier snapshot each database gets only -5 values and the
	 * summary totals are 0.
	 */
	public static void main(String[] args)
	{
		PgDBStatsTest pgDBStatsTest = new PgDBStatsTest(args);
		Hashtable inDataHash = new Hashtable();
		pgDBStatsTest.computeMeasures(inDataHash);
	}

}
