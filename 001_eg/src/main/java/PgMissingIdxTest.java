/*
 * Collects, for each PostgreSQL database on the target server, the non-unique indexes that have
 * been scanned fewer than 200 times, and counts them. The constructor reads the connection
 * settings and builds the query. computeMeasures picks the database list, runs the query in each
 * database, and records the row count as that database's measure. It also stores every formatted
 * row in ddHash under the database name. PgMissingIdxTest_DD later reads those rows from ddHash,
 * and freeTest replaces ddHash with an empty table.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class PgMissingIdxTest extends GenericTest {
	private String pgsqlURL="";
	private String pgsqlUser="";
	private String pgsqlPW="";
	private String pgsqlDbName="";
        private String ssl = "false";
	private String debugFlag="";
	private String includeDB="";
	private String excludeDB="";
	private String query="";
	private String pgsqlDriver="";
	private ArrayList curList = null;
	private ArrayList preList = null;
    	/**
    	 * Maps a database name to an ArrayList of formatted index rows. Each computeMeasures call
    	 * appends rows, and they are dropped only when freeTest replaces the table.
    	 */
    	public Hashtable ddHash = new Hashtable();
        private java.util.Properties props = null;
        /**
         * Shared by all instances. It starts empty and is filled from EgTesterInfo by the first
         * constructor that finds it empty. It separates the eight fields of each row stored in
         * ddHash.
         */
        private static String fieldSep = new String("");
        /**
         * Lock object that guards the one-time set-up of fieldSep.
         */
        private static String sync0 = new String("x");
	private boolean debug = false;
	private PgHelper help = null;

	public PgMissingIdxTest(String[] args)
	{
		super(args);
                help = new PgHelper(args);
		setMeasureCount(1);
		this.isDynamicInfoTest = true;
                props = new java.util.Properties();
		
		pgsqlUser = getValueForParam("username");
		pgsqlPW = getValueForParam("password");
		pgsqlDbName = getValueForParam("dbName");
		debugFlag = getValueForParam("debug");
		ssl = getValueForParam("ssl");
                includeDB=getValueForParam("include_db");
                excludeDB=getValueForParam("exclude_db");
		// Non-unique indexes scanned fewer than 200 times
		StringBuffer sb = new StringBuffer() ;
		sb.append("SELECT idstat.schemaname AS schema_name, idstat.relname AS table_name, ") ;
                // table_size measures the table through idstat.relid, while index_size measures
                // the index itself through indexrelid; pg_size_pretty formats both as readable
                // text such as 8192 bytes.
                sb.append("indexrelname AS index_name, idstat.idx_scan AS times_used, pg_size_pretty(pg_relation_size(idstat.relid)) AS table_size, "); 
                // num_writes adds the table's updated, inserted and deleted row counts, e.g. 10 +
                // 5 + 2 = 17.
                sb.append("pg_size_pretty(pg_relation_size(indexrelid)) AS index_size, n_tup_upd + n_tup_ins + n_tup_del as num_writes, indexdef AS definition ");
                sb.append("FROM pg_stat_user_indexes AS idstat JOIN pg_indexes ON indexrelname = indexname AND idstat.schemaname = pg_indexes.schemaname JOIN pg_stat_user_tables AS tabstat ON idstat.relid = tabstat.relid ") ;
                // indexdef !~* 'unique' is a case-insensitive regex test that drops any index
                // whose definition contains UNIQUE. order by 4 sorts on times_used, so the
                // least-used indexes come first.
                sb.append("WHERE idstat.idx_scan < 200 AND indexdef !~* 'unique' order by 4");
	
		query = sb.toString() ;

		pgsqlDriver = "org.postgresql.Driver";
		
		// Null, NULL or none in any letter case all mean no value, so the user, database name and
		// password fall back to an empty string.
		if (pgsqlUser==null || pgsqlUser.equalsIgnoreCase("NULL") || 
		pgsqlUser.equalsIgnoreCase("none"))
			pgsqlUser="";
		if (pgsqlDbName==null || pgsqlDbName.equalsIgnoreCase("NULL") || 
		pgsqlDbName.equalsIgnoreCase("none"))
			pgsqlDbName="";
		if (pgsqlPW==null || pgsqlPW.equalsIgnoreCase("NULL") || 
		pgsqlPW.equalsIgnoreCase("none"))
			pgsqlPW="";
		if (debugFlag==null)
			debug = false;
		else if ((debugFlag!=null) && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes"))) {
			debug = true;
		} else  {
			debug = false;
		}
		// For the database filters the no-value marker is the word none, which computeMeasures
		// tests to decide whether to apply the filter.
		if (includeDB==null || includeDB.equalsIgnoreCase("NULL") ||
		includeDB.equalsIgnoreCase("none"))
		includeDB="none";
		if (excludeDB==null || excludeDB.equalsIgnoreCase("NULL") ||
		excludeDB.equalsIgnoreCase("none"))
		excludeDB="none" ;
			
		// This URL names the configured database and is used only to fetch the database list;
		// computeMeasures queries each database through its own URL.
		pgsqlURL = "jdbc:postgresql://"+targetHost+":"+portNo+"/"+pgsqlDbName;
                props.setProperty("user", pgsqlUser);
                props.setProperty("password", pgsqlPW);
                // The ssl property is set only when the parameter is true; otherwise the driver
                // gets no ssl setting.
                if (ssl != null && ssl.equalsIgnoreCase("true")) {
                        props.setProperty("ssl",ssl);
                }

                // Double-checked test: the outer check skips locking once the separator is set,
                // and the inner check stops a thread that waited on sync0 from fetching it a
                // second time.
                if(fieldSep.length() == 0){
                  synchronized(sync0){
                    if(fieldSep.length() == 0){
                      EgTesterInfo egtesterinfo = new EgTesterInfo("agent");
                      fieldSep = egtesterinfo.getDDSeparator1();
                    }
                  }
                }
	} 
	
	
	public void computeMeasures(Hashtable paramList) {

		Connection connection=null;
		Statement statement=null;
		ResultSet resultSet=null;
		// Asks PgHelper for the database names using the configured URL and credentials. When it
		// returns null or an empty list, nothing is queried and no measure is added.
		ArrayList dbVector = help.getDBName(pgsqlDriver,props,pgsqlURL);
                if (dbVector != null && dbVector.size() > 0 ) {
                        // A non-none include list replaces the discovered names. For example,
                        // include a,b,c with exclude b leaves a and c. The include list is applied
                        // only when discovery found at least one database.
                        if (includeDB != null && !includeDB.equalsIgnoreCase("none")) {
                                dbVector.clear();
                                StringTokenizer stk = new StringTokenizer(includeDB,",");
                                while (stk.hasMoreTokens())
                                        dbVector.add(stk.nextToken());
                        }

                        if (excludeDB != null && !excludeDB.equalsIgnoreCase("none")) {
                                StringTokenizer stk = new StringTokenizer(excludeDB,",");
                                while (stk.hasMoreTokens())
                                        dbVector.remove(stk.nextToken());
                        }
			for (int i =0; i < dbVector.size();i++)
                        {
                                String dbName = (String)dbVector.get(i);
				String dbURL = "jdbc:postgresql://"+targetHost+":"+portNo+"/"+dbName;
				// Holds exactly one value, this database's row count, which matches the single
				// measure set by setMeasureCount(1).
				ArrayList countList = new ArrayList();
				int rowCount = 0;
				try {
				Class.forName(pgsqlDriver);
				// Reset so that a connection closed in an earlier iteration is not mistaken for a
				// live one when getConnection fails.
				connection = null;
				 try{
                                	connection = DriverManager.getConnection(dbURL,props);
                                }catch(Exception e){
                                }
	
                // A failed connection is logged, and the loop moves on to the next database
                // without adding a measure for this one.
                if (connection == null) {
                logToErrorFile ("INFO", entity + " Connection is null for Database:" + dbName , "targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo  );
                continue;
                }

				try {
				statement = connection.createStatement();
				} catch (Exception e) {
				closeST(statement);
				closeConn(connection);
				e.printStackTrace();
				// Returning here ends computeMeasures, so databases later in the list are not
				// queried in this run; the finally block still runs.
				return ;
				}
				
				resultSet = statement.executeQuery(query);
					while (resultSet.next())
					{
					    curList = new ArrayList();
						String line = "";
						String schema_name = resultSet.getString(1);
						String table_name = resultSet.getString(2);
						String index_name   = resultSet.getString(3);
						String times_used = resultSet.getString(4);
						String table_size = resultSet.getString(5);
						String index_size = resultSet.getString(6);
						String num_writes = resultSet.getString(7);
						String indexdef = resultSet.getString(8);
						
						// Each column follows the same rule: null, empty, or the text null or NaN
						// in any letter case becomes -, so every row keeps eight non-empty fields.
						if (!(schema_name != null && !schema_name.equalsIgnoreCase("null") &&
						 !schema_name.equalsIgnoreCase("")&& !schema_name.equalsIgnoreCase("NaN") && 
						 schema_name.length()!=0))
						 		schema_name = "-";
				        
					  	
					  	if (!(table_name != null && !table_name.equalsIgnoreCase("null") &&
						 	!table_name.equalsIgnoreCase("")&& !table_name.equalsIgnoreCase("NaN") && 
						 	table_name.length()!=0))
						 		table_name = "-";
					  	
					  	if (!(index_name != null && !index_name.equalsIgnoreCase("null") &&
						 !index_name.equalsIgnoreCase("")&& !index_name.equalsIgnoreCase("NaN") && 
						 index_name.length()!=0))
						 		index_name = "-";
					  	
					  	if (!(times_used != null && !times_used.equalsIgnoreCase("null") &&
						 !times_used.equalsIgnoreCase("")&& !times_used.equalsIgnoreCase("NaN") && 
						 times_used.length()!=0))
						 		times_used = "-";
					  	
					  	if (!(table_size != null && !table_size.equalsIgnoreCase("null") &&
						 !table_size.equalsIgnoreCase("")&& !table_size.equalsIgnoreCase("NaN") && 
						 table_size.length()!=0))
						 		table_size = "-";
					  	
					  	if (!(index_size != null && !index_size.equalsIgnoreCase("null") &&
						 !index_size.equalsIgnoreCase("")&& !index_size.equalsIgnoreCase("NaN") && 
						 index_size.length()!=0))
						 		index_size = "-";
					  	
					  	
					  	if (!(num_writes != null && !num_writes.equalsIgnoreCase("null") &&
						 !num_writes.equalsIgnoreCase("")&& !num_writes.equalsIgnoreCase("NaN") && 
						 num_writes.length()!=0))
						 		num_writes = "-";
					  	
					  	if (!(indexdef != null && !indexdef.equalsIgnoreCase("null") &&
						 !indexdef.equalsIgnoreCase("")&& !indexdef.equalsIgnoreCase("NaN") && 
						 indexdef.length()!=0))
						 		indexdef = "-";
						
						
						// Fields are joined in query column order, schema first and index
						// definition last, with fieldSep between each pair.
						line = schema_name + fieldSep + table_name + fieldSep + index_name + fieldSep + times_used
						+ fieldSep + table_size + fieldSep + index_size + fieldSep + num_writes + fieldSep +
						indexdef ;
				// Rows for the same database append to one list; the put in this branch stores the
				// same list object again.
				if (ddHash.containsKey(dbName)) {
					ArrayList  temp = (ArrayList) ddHash.get(dbName);
					temp.add(line);
					ddHash.put(dbName,temp);
				}
				else{
					ArrayList temp = new ArrayList();
					temp.add(line);
					ddHash.put(dbName,temp);
				}
				rowCount++ ;
					}

				// A database with no matching indexes still reports a count of 0.
				countList.add(new Double(rowCount));
				if (debug) System.out.println("[PgMissingIdxTest]====> countList====>"+countList);
				// The measure is keyed by dbName, the same key under which the rows were stored in
				// ddHash.
				addNewMeasure(dbName, countList);
				closeRS(resultSet);
				closeST(statement);
				closeConn(connection);
				} 
				catch (Exception e) {
				 // Query failures are logged and the loop goes on with the next database; the
				 // finally block closes whatever was opened.
				 logToErrorFile ( "[PgMissingIdxTest] compute Measure()","Exception while uploading ", e.toString() );
				} finally  {
				try {
				closeRS(resultSet);
				closeST(statement);
				closeConn(connection);
				} catch (Exception e) {
				e.printStackTrace();
				}
				}
				
			}
		
	}
	
	} 
	/**
	 * Each close helper skips a null argument and swallows exceptions, so callers can run it after
	 * partial set-up or a second time.
	 */
	void closeRS(ResultSet rs)
	{
		try
		{
			if(rs!=null)
			{
				rs.close();
			}
			rs=null;
		}
		catch(Exception e)
		{
			rs=null;
		}
	}
	void closeST(Statement st)
	{
		try
		{
			if(st!=null)
			{
				st.close();
			}
			st=null;
		}
		catch(Exception e)
		{
			st=null;
		}
	}
	void closeConn(Connection connection)
	{
		try
		{
			if(connection!=null)
			{
				connection.close();
			}
			connection=null;
		}
		catch(Exception e)
		{
			connection=null;
		}
	}
	
	
	
	/**
	 * Replaces ddHash with an empty table, which discards every row gathered so far.
	 */
	public void freeTest() {
	ddHash = new Hashtable() ;
    }
	/**
	 * Runs one collection pass from the command line; computeMeasures does not read the table it
	 * is passed.
	 */
	public static void main(String[] args)
    {
	PgMissingIdxTest pgt = new PgMissingIdxTest(args);
	Hashtable h = new Hashtable();
	pgt.computeMeasures(h);
    }
}
