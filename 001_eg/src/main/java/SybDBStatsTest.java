/*
 * Reports per-database Sybase statistics as a dynamic-info test. Each computeMeasures call opens a
 * fresh connection, runs two monitoring-table queries, merges their rows by database name and
 * passes five values per database to addNewMeasure. Until SybDbStats returns a character set,
 * every call returns without measuring. Database names build up in allInfoList across calls, so a
 * database once seen keeps being reported, with -5 for any value absent from the current results.
 */
import com.sybase.jdbcx.SybConnection;
import com.sybase.jdbcx.SybStatement;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class SybDBStatsTest extends GenericTest{
	private String user;
	private String passwd;
	private String s_debug = "false";
	private boolean isDebug = false;

	// We use this driver with Sybase servers
	private String driver = "com.sybase.jdbc2.jdbc.SybDriver";

	/**
	 * Order per database: memory in MB, last backup failed, transaction log full, append log
	 * requests, append log waits.
	 */
	private static final int
		i_measureCount = 5; //Number of Measures
	/**
	 * Union of database names from all calls so far; it is never cleared.
	 */
	ArrayList allInfoList = new ArrayList();
	
	private String memUseQuery = "";
	private String query = "";

	private boolean isFirstTime = true;
	private String defaultCharSet = "iso_1";


	public SybDBStatsTest(String[] args) {
		super(args);
		setMeasureCount(i_measureCount); // Set the Measure Count
		isDynamicInfoTest = true;
		// get *Database* user ID and passwd
		user=getValueForParam("user");
		passwd=getValueForParam("password");
		s_debug = getValueForParam("isdebug");
		try {
		    // Only "true", in any case, gives true; null or any other text gives false.
		    isDebug =(new Boolean(s_debug)).booleanValue();
		}catch (Exception e) {
			e.printStackTrace();
		     isDebug = false;
		}

		// Memory usage per database, keyed by database name
		StringBuffer qry = new StringBuffer();
		qry.append(" \tselect DBName = db_name(DBID) , ");
		qry.append(" sum(MemUsageKB) TotMemUsageKB  ");
		qry.append(" from monSysStatement group by db_name(DBID) ");
		
		StringBuffer sb = new StringBuffer();

		// Fetch those "Databases" only which are "Open"

		sb.append(" select DBID, DBName, LastBackupFailed, ");
		sb.append("  TransactionLogFull, AppendLogRequests,");
		sb.append("  AppendLogWaits from monOpenDatabases");
		
		memUseQuery = qry.toString();
		query = sb.toString();
	}
	
	
/**
 *
 * All User defined Test classes have to call the "base" method "addNewMeasure"
 *  - -For Measure VALUES
 * to update measure values in the data structure that stores the info
 */

	public void computeMeasures(Hashtable params) {
		if(isFirstTime) // Get the default char set
		{
			// The lookup repeats on every call until it returns a non-empty name, and that name is
			// then used for every later connection.
			String charSet = SybDbStats.getCharSetName(targetHost,portNo,user,passwd);
			if(charSet != null && charSet.length() > 0)
			{
				defaultCharSet = charSet;
				isFirstTime = false;
			}
			else
			{
				isFirstTime = true;
				return;
			}
		}
		// A new connection is made on each call with autocommit off, and it is closed in the
		// finally after the second query.
		SybConnection connection = getConnection(targetHost,portNo, user, passwd);
		SybStatement statement = null;
  		ResultSet rs1 = null;
		ResultSet rs2 = null;

		if(connection == null){
			return;
		}
		try {

			// Create Statements
			statement = (SybStatement)connection.createStatement();
		} catch(Exception e) {
			e.printStackTrace();
			if(connection != null) closeConn(connection);
			return;
		}

		Hashtable rs1ListByName = new Hashtable();
		ArrayList rs2List = null;
		String key = "";
		double memUseKB = 0.0;
		try {
			//Execute Query
			rs1 = statement.executeQuery(memUseQuery);
			while(rs1.next()) {
				// Fetch Data
				key = rs1.getString(1);
				memUseKB = rs1.getDouble(2);
				rs1ListByName.put(key, new Double(memUseKB));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}finally{
			if(rs1 != null) closeRs(rs1);
		}

		Hashtable rs2ListByName = new Hashtable();
		key = "";
		
		double isLastBackupFail = 0.0;
		double isTransLogFull = 0.0;
		double appLogReq = 0.0;
		double appLogWait =0.0;
		try {
			
			//Execute Query
			rs2 = statement.executeQuery(query);
			while(rs2.next()) {
				rs2List = new ArrayList();
				// DBID is read but its value is not kept.
				rs2.getString(1);
				key = rs2.getString(2);
				isLastBackupFail =  rs2.getDouble(3);
				isTransLogFull = rs2.getDouble(4);
				appLogReq = rs2.getDouble(5);
				appLogWait = rs2.getDouble(6);

				rs2List.add(new Double(isLastBackupFail));
				rs2List.add(new Double(isTransLogFull));
				rs2List.add(new Double(appLogReq));
				rs2List.add(new Double(appLogWait));
				// A repeated database name overwrites the earlier row.
				rs2ListByName.put(key, rs2List);
			}
		} catch(Exception e) {
			logToErrorFile("Error :", " SybDBStatsTest execute query ", e.toString());
			e.printStackTrace();
		}finally{
			if(rs2 != null) closeRs(rs2);
			if(statement != null) closeStmt(statement);
			if(connection != null) closeConn(connection);
		}
		// Adds names from both result sets so that a database present in only one query is still
		// reported.
		getKeys(rs1ListByName);
		getKeys(rs2ListByName);
		int counter = 0;
		if(allInfoList != null){
			counter = allInfoList.size();
		}
		for(int i=0;i < counter;i++) {
			ArrayList tmplist =new ArrayList();
			String	alldbName = (String)allInfoList.get(i);
			double totMemByDb = 0.0;
			if(rs1ListByName.containsKey(alldbName))
			{
				totMemByDb= ((Double)rs1ListByName.get(alldbName)).doubleValue();
			}
			// Converts KB to MB, e.g. 2048 becomes 2.0; a zero, negative or missing value becomes
			// -5.
			if(totMemByDb>0.0){
				// In MB
				totMemByDb = totMemByDb / 1024;
			}else{
				totMemByDb = -5.0;
			}
			
			double isLastBackupFailed = -5.0;
			double isTransLogFulled =-5.0;
			double appLogReqested =-5.0;
			double appLogWaited =-5.0;
			
			ArrayList al = (ArrayList)rs2ListByName.get(alldbName);
			if(al != null && al.size() > 0)
			{
				isLastBackupFailed =((Double)al.get(0)).doubleValue();
				isTransLogFulled = ((Double)al.get(1)).doubleValue();
				appLogReqested  = ((Double)al.get(2)).doubleValue();
				appLogWaited = ((Double)al.get(3)).doubleValue();
				
			}
			tmplist.add(new Double(totMemByDb));
			tmplist.add(new Double(isLastBackupFailed));
			tmplist.add(new Double(isTransLogFulled));
			tmplist.add(new Double(appLogReqested));
			tmplist.add(new Double(appLogWaited));
			if(isDebug)
			{
				System.out.println("["+this.getClass().getName()+"] " +"-Final Measurelist ==>"+alldbName +"-->"+tmplist);
			}
			
			addNewMeasure(alldbName,tmplist);
			
		}
	}
	/**
	 * Appends unseen keys in enumeration order; the contains check keeps each name once.
	 */
	private void getKeys(Hashtable table)
	{
		Enumeration eNum = table.keys();
		while(eNum.hasMoreElements())
		{
			String key = (String)eNum.nextElement();
			if(!allInfoList.contains(key))
				allInfoList.add(key);
		}
	}
	
	/**
	 * To Connect to database with given host, port, username and password
	 */
	private SybConnection getConnection(String host,String port,String user,String pwd) {
		
		SybConnection connection = null;
       	try {
			Class.forName(driver);
			String dbURL = "jdbc:sybase:Tds:" + host + ":" + port;
			Properties props = new Properties();
        	props.put( "user", user);
        	props.put( "password", pwd);
			props.put( "charset", defaultCharSet);
			props.put("IS_CLOSED_TEST", "INTERNAL"); // setup property
			connection = (SybConnection)DriverManager.getConnection(dbURL,props);
			// set Auto COMMIT off
			connection.setAutoCommit(false);
		}catch (Exception e) {
			logToErrorFile("Error :", "Exception while Connection ", e.toString());
			e.printStackTrace();
			return null;
		}
		return connection;
	}

	/**
	 * To close ResultSet object
	 */
	private void closeRs(ResultSet rs)
	{
		if(rs != null)
		{
			try
			{
				rs.close();
				rs = null;
			}
			catch(Exception e)
			{
			}
		}
	}

	/**
	 * To close Statement object
	 */
	private void closeStmt(SybStatement stmt)
	{
		if(stmt != null)
		{
			try
			{
				stmt.close();
				stmt = null;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
		}
	}

	/**
	 * To close Connection object
	 */
	private void closeConn(SybConnection conn)
	{
		if(conn != null)
		{
			try
			{
				conn.close();
				conn = null;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
		}
	}
	/**
	 * Runs a single measurement with an empty params table.
	 */
	public static void main(String[] s)
	{
		Hashtable ht = new Hashtable();
		SybDBStatsTest sybDBStatsTest = new SybDBStatsTest(s);
		sybDBStatsTest.computeMeasures(ht);
	}
}
