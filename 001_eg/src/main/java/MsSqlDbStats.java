/*
 * Gathers Microsoft SQL Server monitoring figures over one jTDS JDBC connection, conn: space per
 * database and per file group, log sizes, server-wide CPU, IO, network and disk rates, the
 * heaviest client programs and blocking sessions. Some constructors connect at once; the others
 * only store details, and setConnection must then run before any query. With conn null the query
 * methods return false, null, an empty table or a default figure instead of throwing.
 * executeDbSpace fills six arrays aligned with dbNames and the fileGrpHash that getDbSpacedetails
 * groups by, so it must run first; -5 marks a figure that could not be obtained.
 */
import com.eg.IPV6Helper;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class MsSqlDbStats {
	
	/**
	 * Every constructor sets the jTDS driver class and URL prefix; getConnection appends host,
	 * port or instance, database and options to firstUrl.
	 */
	private String driver = "";
	private String firstUrl= "";
	/**
	 * executeQuery resets this to 0 and then sets it to every row the query returned, including
	 * rows past maxLimit that were not kept.
	 */
	public int rowCount = 0;	// used for sql execution
	public boolean dbccUpdate = false;	// used by getSpaceUsageFor

	/**
	 * Shared by every query method. It stays null when connecting failed, or when a storing
	 * constructor was used and setConnection has not run; the getConnection overloads assign it
	 * directly as well as returning it.
	 */
	private Connection conn = null;

	// public info collected..
	public String[] dbNames ;
	public String[] instanceName ;

	// all db sizes are in mb..for each db
	private double dbSize[] ;
	/**
	 * Each array has the same length and order as dbNames, so slot i describes dbNames[i]; dbUtil
	 * holds reserved space as a percentage of the size, capped at 100. A slot holds -5 when no
	 * figure was obtained for that database.
	 */
	private double dbUtil[] ;
	private double dbReserved[] ;
	private double dbData[] ;
	private double dbIndex[] ;
	private double dbUnused[] ;

	// this is for sp_monitor
	private ArrayList sp_monitorStats = null;

	// exclude a specific db from being shown..
	private String excludeDb = "none";
	/**
	 * Names from setExcludeDb, matched exactly and case-sensitively by contains; null means no
	 * database is left out.
	 */
	private ArrayList al_excludeDbs ;
	// log file size of each db
	private Hashtable Logdata = new Hashtable();
	/**
	 * Together with gotBlockedDetails, decides whether getCommandFor still tries the SQL text
	 * lookup: once gotBlockedDetails is true, that lookup is repeated only while blockedDetails
	 * stays true, otherwise DBCC INPUTBUFFER is used directly.
	 */
	public boolean  blockedDetails = false;
	public  boolean gotBlockedDetails = false;
	/**
	 * Filled lazily from productSeries of getVersion(true) the first time getBlockers or
	 * getCommandFor needs it; a value starting with "7." or "8." picks the queries against the
	 * older system tables.
	 */
	private String version = ""; // product version, decides which query to execute
	/**
	 * Connection details kept by the storing constructors so setConnection can connect later; svr
	 * holds the result of IPV6Helper.getValidIPAddress rather than the raw argument.
	 */
	private String svr = null;
	private String port = null;
	private String db = null;
	private String pass = null;
	private String user = null;
	private String domain = null;
	private String instance = null;
	private String ssl = null;
	private boolean isNTLMv2 = false;
    
    /**
     * Counter readings from the previous executeQueryMonitor sample, counted in ticks; -5 until
     * the first sample stores a baseline.
     */
    private double ioMicro = -5 ;
	private double idleMicro = -5 ;
	private double cpuMicro = -5 ;
	
	/**
	 * Previous packet and disk counters; each new sample subtracts these to get a per-second rate.
	 */
	private double packtsrcvd = -5 ;
	private double packetsent = -5 ;
	private double packteerror = -5 ;
	private double read = -5 ;
	private double write = -5 ;
	private double error = -5 ;
		
	/**
	 * Wall-clock milliseconds of the previous sample, used to turn counter differences into
	 * per-second rates.
	 */
	private long prevTime = -5 ;
	/**
	 * True until a baseline is stored; set back to true when a sample has no result set or shows
	 * negative counters, so the next call stores a fresh baseline instead of reporting.
	 */
	private boolean isFirstTime = true;
	/**
	 * Set only by the constructor that takes it; left at 0, the CPU, IO and idle percentages of
	 * both monitor methods become -5.
	 */
	private int noOfProcessor ;
	public String useoption = "";
	private boolean firstTime = true ;
	/**
	 * Database name mapped to a table from file group id, as text, to "database:groupname"; filled
	 * by getSpaceUsageFor and read by getDbSpacedetails.
	 */
	private Hashtable fileGrpHash = new Hashtable();
	/**
	 * Static lock and map shared by all instances, holding a process id per reporting name as set
	 * through setSqlServerProcessID.
	 */
	static String mssqlSync = new String("mssqlSync");
	static Hashtable sqlActiveClusterHash = new Hashtable();
	
	/**
	 * Connects at once by host and port, without an instance name and with NTLMv2 off. When
	 * connecting fails the error is logged and conn stays null, so the object is still built and
	 * later calls return their empty results.
	 */
	public MsSqlDbStats(String svr, String port, String db, String user,
			String pass,String domain,String ssl) {
			
		driver = "net.sourceforge.jtds.jdbc.Driver";
		firstUrl = "jdbc:jtds:sqlserver://";		
		String host = IPV6Helper.getValidIPAddress(svr);
		conn =  getConnection(host, port, db, user,pass,domain,ssl);
		if ( conn == null ) {
			logToErrorFile("ERROR:", getClass().getName(), " connection is null for targetHost :" + host + " Port :" +port + " Instance : "+instance );
			return ;
		}
	}
	/**
	 * Stores the details only, with instance left null, so setConnection later connects by host
	 * and port.
	 */
	public MsSqlDbStats(String svr, String port, String db, String user,
			String pass,String domain,String ssl,boolean isNTLMv2) {
			
		driver = "net.sourceforge.jtds.jdbc.Driver";
		firstUrl = "jdbc:jtds:sqlserver://";		
		this.svr = svr;
		this.port = port;
		this.db = db;
		this.user = user;
		this.pass = pass;
		this.domain = domain;
		this.ssl = ssl;
		this.isNTLMv2 = isNTLMv2;
		this.svr = IPV6Helper.getValidIPAddress(svr);
	}
	/**
	 * Must be called after a storing constructor and before any query. With instance null the URL
	 * uses host:port; otherwise the instance name is tried first and the port second. Calling it
	 * again replaces conn.
	 */
	public void setConnection() {	
			if(instance == null)
				conn =  getConnection(svr, port, db, user,pass,domain, ssl,isNTLMv2);
			else
				conn =  getConnection(svr, port, db, user,pass,domain, instance, ssl,isNTLMv2);
			if ( conn == null ) {
				logToErrorFile("ERROR:", getClass().getName(), " connection is null for targetHost :" + svr + " Port :" + port + " Instance : "+instance);
				return ;
			}
	}
	/**
	 * Connects at once; an instance name that is null, empty, "default" or "none" makes
	 * getConnection use the port instead.
	 */
	public MsSqlDbStats(String host, String port, String db, String user,
			String pass,String domain, String instance,String ssl,boolean isNTLMv2) {
			
		driver = "net.sourceforge.jtds.jdbc.Driver";
		firstUrl = "jdbc:jtds:sqlserver://";		
		host = IPV6Helper.getValidIPAddress(host);
		this.isNTLMv2 =  isNTLMv2;
		conn =  getConnection(host, port, db, user,pass,domain, instance, ssl,isNTLMv2);
		if ( conn == null ) {
			logToErrorFile("ERROR:", getClass().getName(), " connection is null for targetHost :" + host + " Port :" +port + " Instance : "+instance );
			return ;
		}
	}
	/**
	 * Stores the details, including the instance name, for a later setConnection.
	 */
	public MsSqlDbStats(String svr, String port, String db, String user,
			String pass,String domain, String instance,String ssl,boolean val,boolean isNTLMv2) {
		
		driver = "net.sourceforge.jtds.jdbc.Driver";
		firstUrl = "jdbc:jtds:sqlserver://";		
		this.svr = svr;
		this.port = port;
		this.db = db;
		this.user = user;
		this.pass= pass;
		this.domain = domain;
		this.instance = instance;
		this.ssl = ssl ;
		this.isNTLMv2 = isNTLMv2;
		this.svr = IPV6Helper.getValidIPAddress(svr);
	}
	
	/**
	 * Like the storing constructor above, but also records the processor count that
	 * executeSpMonitor and executeQueryMonitor divide their percentages by.
	 */
	public MsSqlDbStats(String svr, String port, String db, String user,
			String pass,String domain, String instance,String ssl,boolean val,boolean isNTLMv2,int noOfProcessor) {
		
		driver = "net.sourceforge.jtds.jdbc.Driver";
		firstUrl = "jdbc:jtds:sqlserver://";		
		this.svr = svr;
		this.port = port;
		this.db = db;
		this.user = user;
		this.pass= pass;
		this.domain = domain;
		this.instance = instance;
		this.ssl = ssl ;
		this.isNTLMv2 = isNTLMv2;
		this.noOfProcessor =  noOfProcessor;	
		this.svr = IPV6Helper.getValidIPAddress(svr);	
		System.out.println("Msdbstatstest noOfProcessor:::" + this.noOfProcessor); 
	}

	//HashTable to used for db log
	public void setLogTable(Hashtable LogTable) {
		// The copy keeps later changes to the caller's table from reaching this object. Keys are
		// database names and values Double log sizes in KB, as getLogFile returns them;
		// getSpaceUsageFor subtracts them from database sizes.
		this.Logdata = (Hashtable) LogTable.clone();
	}

	// if not required..better specify "none"..
	public void setExcludeDb(String excludeDb) {
		// A null or "none" value leaves any earlier list in place; any other value replaces it.
		if ( excludeDb == null || excludeDb.equalsIgnoreCase("none") )
			return;
		
		al_excludeDbs = new ArrayList();

		// Comma, colon and semicolon all separate names, so "tempdb;model" gives two entries;
		// spaces stay part of a name.
		StringTokenizer st = new StringTokenizer(excludeDb,",:;");
		while ( st.hasMoreTokens() ) {
			String db = st.nextToken();
			al_excludeDbs.add(db);
		}
	}
	

	/**
	 * This only refreshes dbNames, leaving the exclusions out. The size arrays are realigned to the
	 * new names: a database seen before keeps its earlier figures, and any other gets -5.
	 */
	public boolean executeLogSpace() {
		if ( conn == null )
			return false;

		ArrayList al = getDatabases(conn);
		if ( al == null )  {
			dbNames = null;
			return false;
		}
		if (  al_excludeDbs != null &&  al_excludeDbs.size()  > 0 ) {
			ArrayList newList = new ArrayList();
			for (int i=0; i < al.size() ; i++ ) {
				String db = (String)al.get(i);
				if ( al_excludeDbs.contains(db) )
					continue;
				else
					newList.add(db);
			}
			 al = newList; 
		}
		int len = al.size();

		// The old arrays are captured before dbNames is replaced, so each figure can follow its
		// database to a new position. Example: old names [a, b] with dbSize [10, 20] and new names
		// [b, c] give dbSize [20, -5].
		String[] oldNames = dbNames;
		double[][] oldStats = { dbSize, dbUtil, dbReserved, dbData, dbIndex, dbUnused };
		double[][] newStats = new double[6][len];
		dbNames =  new String[len] ;

		for(int i=0; i < len; i++) {
			String db = (String ) al.get(i);
			dbNames[i] =  db; 
			int oldIdx = -1;
			for (int k=0; oldNames != null && k < oldNames.length; k++) {
				if ( oldNames[k] != null && oldNames[k].equals(db) ) {
					oldIdx = k;
					break;
				}
			}
			// The null and length checks cover the first call, when the arrays do not exist yet,
			// and arrays shorter than the old name list.
			for (int s=0; s < 6; s++)
				newStats[s][i] = (oldIdx >= 0 && oldStats[s] != null && oldIdx < oldStats[s].length) ? oldStats[s][oldIdx] : -5;
		}
		dbSize = newStats[0];
		dbUtil = newStats[1];
		dbReserved = newStats[2];
		dbData = newStats[3];
		dbIndex = newStats[4];
		dbUnused = newStats[5];
			return true;
		}

	
	/**
	 * Rebuilds dbNames and all six arrays from scratch, then runs getSpaceUsageFor for each
	 * database, so every figure is fresh; it returns true even when single databases end up with
	 * -5. A null database list clears dbNames and returns false.
	 */
	public boolean executeDbSpace() {
		if ( conn == null )
			return false;

		ArrayList al = getDatabases(conn);
		if ( al == null )  {
			dbNames = null;
			return false;
		}
		if (  al_excludeDbs != null &&  al_excludeDbs.size()  > 0 ) {
			ArrayList newList = new ArrayList();
			for (int i=0; i < al.size() ; i++ ) {
				String db = (String)al.get(i);
				if ( al_excludeDbs.contains(db) )
					continue;
				else
					newList.add(db);
			}
			 al = newList; 
		}
		int len = al.size();

		dbNames =  new String[len] ;
		dbSize =   new double[len] ;
		dbUtil =  new double[len] ;
		dbReserved =   new double[len] ;
		dbData =   new double[len] ;
		dbIndex =   new double[len] ;
		dbUnused =  new double[len] ;

		// getSpaceUsageFor issues USE for each database, so afterwards the connection's current
		// database is the last one in the list, which changes what later unqualified table names
		// refer to.
		for(int i=0; i < len; i++) {
			String db = (String ) al.get(i);
			dbNames[i] =  db; 

			// fetch the space usage of each db..
			getSpaceUsageFor(conn,db,i) ;
		}
			return true;
		}
	// runs a query and returns each row as one string, the columns joined by the separator
	public ArrayList executeQuery(String qry, String separator,int maxLimit) {
		// Reset first so a failed or skipped call never leaves the count of an earlier query.
		rowCount = 0;
		if ( conn == null )
			return null;

		Statement stmt = null;
		ResultSet rs = null;
		int rsFetchSize = 0;
		// A maxLimit of -1 keeps every row; any other value presizes the list to that many rows.
		ArrayList listOfRows = (maxLimit == -1) ? new ArrayList() : new ArrayList(maxLimit);		
		try {
			
			try{
				stmt = conn.createStatement();
			}catch(Exception ex){
				logToErrorFile("ERROR:", getClass().getName() +" Failed to Create Statement targetHost :" + svr + " Port :" + port + " Instance : "+instance,ex.toString());
				ex.printStackTrace();
				return null;
			}
			rsFetchSize = stmt.getFetchSize();
			conn.setAutoCommit(false);
			// Rows are fetched from the server ten at a time; the statement's original fetch size
			// is put back after the loop.
			stmt.setFetchSize(10);

			rs = stmt.executeQuery(qry);

			if ( rs == null ) {
				closeStmt(stmt);
				return null;
			}

			ResultSetMetaData rsmd = rs.getMetaData();
			int cols = rsmd.getColumnCount();

			int i = 0;
			boolean addToList = true;
			rs.setFetchSize(10);
			while ( rs.next() ) {
				String oneRow = "";
				
				// Once the limit is passed, remaining rows are still read and counted but not
				// kept. Example: maxLimit 2 and 5 rows give a list of 2 rows and rowCount 5.
				if ( addToList ) {
					String val = "";
					StringBuffer colSb = new StringBuffer();

					for (int j=1; j <= cols; j++) {
						try{
							val = rs.getString(j);
                            if ( val != null )
                                val = val.trim();
						}catch(Exception ex){
							ex.printStackTrace();
						}
						// A null column becomes "-" so each row keeps one field per column; with
						// separator "|" the values 5, null and x give "5|-|x". Values are trimmed
						// first.
						if ( val != null )
							colSb.append(val);
						else
							colSb.append("-");
						if (j < cols )
							colSb.append(separator);

					}
					oneRow = colSb.toString();
				}
				i++;
				// if noOfrows to be limited..
				if ( i > maxLimit && maxLimit != -1) {
					addToList = false;
				} else {
					listOfRows.add(oneRow);
				}
			}

			rowCount = i;
            stmt.setFetchSize(rsFetchSize);	
			closeRs(rs);
			closeStmt(stmt);
		} catch(Exception ex) {
			// null is returned on any failure, which lets callers tell an error apart from an
			// empty list meaning no rows.
			logToErrorFile("ERROR:", getClass().getName() + " Exception in executeQuery() targetHost :" + svr + " Port :" + port + " Instance : "+instance,ex.toString());
			ex.printStackTrace();
			closeRs(rs);
			closeStmt(stmt);
			return null;
		}

		return listOfRows;

        }
	// top applications by cpu usage
	public ArrayList getTopApps() {
		Statement stmt = null;
		ResultSet rs = null;


		// Groups user sessions (spid above 50, excluding the login this object connects with) by
		// program name, summing CPU and the seconds each session has been connected; the login is
		// quoted with escapeSql.
		String qry = "SELECT convert(varchar(64), program_name) as Program, count(*) as CliCount, " +
					"sum(convert(bigint,cpu)) as cpu," +
					"sum(convert(bigint,datediff(second, login_time, getdate() ) ))  time_in_secs " +
					"FROM master.dbo.sysprocesses with (NOLOCK) WHERE datediff(second, login_time, getdate() ) > 0 and spid > 50 " +
					" and loginame<> '" + escapeSql(user) + "' GROUP BY convert(varchar(64), program_name)";

		ArrayList listOfRows = new ArrayList();
		try {
			if ( conn != null ){
				try{
					stmt = conn.createStatement();
				}catch(Exception ex){
					logToErrorFile("ERROR:", getClass().getName(), " Failed to create statement targetHost :" + svr + " Port :" + port + " Instance : "+instance);
					ex.printStackTrace();
					return null;
				}
			}
			if (stmt != null)
				rs = stmt.executeQuery(qry);

			if ( rs == null ) {
				closeStmt(stmt);
				return null;
			}
			while (rs.next() ) {
				String oneRow = "";
				ArrayList info = new ArrayList();
				String pgmName = rs.getString(1).trim();
				double cliCount =rs.getDouble(2);
				double cpu =rs.getDouble(3);
				double timesecs= rs.getDouble(4);
				double cpuscore=0.0;
				// cpu becomes CPU per connected second and cpuscore that figure per client.
				// Example: cpu 6000, 300 s and 3 clients give cpu 20 and cpuscore about 6.67; with
				// 0 seconds cpu stays the raw sum and cpuscore stays 0.
				if(timesecs >0) {
					cpu = cpu/timesecs;
					cpuscore=cpu;
				}
				if(cliCount >0)
					cpuscore =cpuscore/cliCount;
				// Only programs with a name are reported; each row is [name, client count, CPU per
				// second, score]. If an exception stops the loop, the rows read so far are still
				// returned.
				if(pgmName != null && pgmName.length() > 0)
				{
					info.add(pgmName);
					info.add(new Double(cliCount));
					info.add(new Double(cpu));
					info.add(new Double(cpuscore));

					listOfRows.add(info);
				}
			}
			closeRs(rs);
			closeStmt(stmt);
		} catch (Exception ex) {
			System.out.println("exception =  " + ex);
			ex.printStackTrace();
			closeRs(rs);
			closeStmt(stmt);
		}
		return listOfRows;
	}

	// for InstanceTop Users.
	public ArrayList getAppDetails() {
		Statement stmt = null;
		ResultSet rs = null;
	
		// The ten user sessions with the highest PScore, CPU divided by connected seconds,
		// excluding the login this object connects with.
		String qry = "SELECT TOP 10 spid, convert(varchar(64),db_name(dbid)) as DBName, cpu, " +
					"datediff(second,login_time, getdate()) as Secs, " +
					"convert(float, cpu / datediff(second,login_time, getdate())) as PScore, " +
					"convert(varchar(64), hostname) as Host, " +
					"convert(varchar(128), program_name) as Program, " +
					"convert(varchar(64), loginame) as Login," +
					"convert(varchar (64), NT_username) as NTUser, " +
					"convert(varchar (64), NT_Domain) as NTDomain " +
					"FROM master.dbo.sysprocesses with (NOLOCK) WHERE " +
					"datediff(second,login_time, getdate()) > 0 and spid > 50 " +
					"and loginame<> '" + escapeSql(user) + "' "+
					"ORDER BY pscore desc";
		ArrayList listOfRows = new ArrayList();
		try {
			if ( conn != null ){
				try{
					stmt = conn.createStatement();
				}catch(Exception ex){
					logToErrorFile("ERROR:", getClass().getName(), " Failed to create statement targetHost :" + svr + " Port :" + port + " Instance : "+instance);
					ex.printStackTrace();
					return null;
				}
			}
			if (stmt != null)
				rs = stmt.executeQuery(qry);
			if ( rs == null ) {
				closeStmt(stmt);
				return null;
			}
			while (rs.next() ) {
				String oneRow = "";
				ArrayList info = new ArrayList();
				String spid = rs.getString(1).trim();
				String dbName = rs.getString(2).trim();
				double cpu = rs.getDouble(3);
				double secs = rs.getDouble(4);
				double pscore = rs.getDouble(5);
				String hostname= rs.getString(6).trim();
				String pgmName= rs.getString(7).trim();
				String login = rs.getString(8).trim();
				String ntuser = rs.getString(9);
				// An NT user or domain that is null or blank is reported as "-".
				if ( ntuser == null)
					ntuser ="-";
				else
				{
					ntuser =ntuser.trim();
					if(ntuser.length() ==0)
						ntuser="-";
				}
				String ntdomain = rs.getString(10);
				if ( ntdomain == null)
					ntdomain ="-";
				else
				{
					ntdomain =ntdomain.trim();
					if(ntdomain.length() ==0)
						ntdomain="-";
				}
				String M_ntuser = ntuser.trim();
				String M_ntdomain = ntdomain.trim();
				
				// Row layout: spid, database, host, program, login, cpu, seconds, pscore, NT user,
				// NT domain; the command text is appended later at index 10.
				info.add(spid);		
				info.add(dbName);
				
				info.add(hostname);
				info.add(pgmName);
				info.add(login);
				info.add(new Double(cpu));
				info.add(new Double(secs));			
				info.add(new Double(pscore));
				info.add(M_ntuser);
				info.add(M_ntdomain);


				listOfRows.add(info);
			}
			closeRs(rs);
			closeStmt(stmt);
		} catch (Exception ex) {
			ex.printStackTrace();
			closeRs(rs);
			closeStmt(stmt);
		}

		// The command lookups run only after the result set is closed, one extra query per row,
		// and can append null when no text is found.
		for(int i=0; i< listOfRows.size() ;i++) {
			ArrayList oneRow = (ArrayList) listOfRows.get(i);
			oneRow.add(getCommandFor( (String) oneRow.get(0) ) );
			}
			return listOfRows;	
	}
	
	
		
	/**
	 * Lists head blockers: sessions that are not blocked themselves (blocked = 0) but appear in
	 * the blocked column of another session.
	 */
	public ArrayList getBlockers() {
		Statement stmt = null;
		ResultSet rs = null;
		HashMap verInfo;
		String query = "";
		
		boolean toShowExtra = false;
		ArrayList result = null;
		
		if ( (version.trim().length() == 0) ) {
			verInfo = getVersion(true);
			if ( verInfo != null && verInfo.get("productSeries") != null ) {
				version = (String )verInfo.get("productSeries");
			}
		}
		// Versions 7 and 8 read sysprocesses alone; later versions join sys.dm_exec_requests,
		// which keeps only sessions with a running request, sort by elapsed time descending and
		// report memusage times 8 as KB.
		if ( version.trim().startsWith("8.") || version.trim().startsWith("7.") ) { // older version
			query = "SELECT distinct spid,loginame,DB_NAME(dbid),cmd,physical_io,memusage from master.dbo.sysprocesses with (NOLOCK) WHERE blocked = 0 AND spid in (select blocked from master.dbo.sysprocesses with (NOLOCK) ) ";					
		} else {
			query = "SELECT distinct a.spid,a.loginame,DB_NAME(a.dbid),a.cmd,a.physical_io,(a.memusage*8) as memory_usage_kb,a.Sql_handle, a.program_name,b.total_elapsed_time as total_elapsed_time_millsec from master.dbo.sysprocesses as a with (NOLOCK) , sys.dm_exec_requests as b WHERE blocked = 0 and a.spid = b.session_id AND spid in (select blocked from master.dbo.sysprocesses with (NOLOCK)) order by b.total_elapsed_time desc";
			toShowExtra = true;	
		}
		result = new ArrayList();
		try {
			if ( conn != null )
				stmt = conn.createStatement();
			if ( stmt != null)
				rs = stmt.executeQuery(query);

			if ( rs == null ) {
				closeStmt(stmt);
				return null;
			}
			while (rs.next() ) {
				String oneRow = "";
				ArrayList info = new ArrayList();
				String spid = rs.getString(1).trim();
				String loginName = rs.getString(2).trim();
				String dbName = rs.getString(3).trim();
				String cmd = rs.getString(4);
				double IO = rs.getDouble(5);
				double mem = rs.getDouble(6);
				info.add(spid);		
				info.add(loginName);
				info.add(dbName);
				info.add(cmd);
				info.add(new Double(IO));
				info.add(new Double(mem));
				// Rows are spid, login, database, command, physical IO, memory, program and
				// elapsed milliseconds; on older versions the last two are the string "N/A".
				if ( toShowExtra ) {
					String progName = rs.getString(8);
					double elapsedTime = rs.getDouble(9);
					info.add(progName.trim());
					info.add(new Double(elapsedTime));
				} else {
					info.add("N/A");
					info.add("N/A");
				}
				result.add(info);
			}
			closeRs(rs);
			closeStmt(stmt);
		} catch (Exception ex) {
			ex.printStackTrace();
			closeRs(rs);
			closeStmt(stmt);
		}
		for (int i=0; i< result.size() ;i++)
		{
			ArrayList oneRow = (ArrayList) result.get(i);
			// Index 3 starts as the short command type and is replaced by the full text from
			// getCommandFor, or by null when none is found.
			oneRow.set(3,getCommandFor( (String)oneRow.get(0) ) );
					
		}
		return  result;
	}

	// to isolate a db space usage ...
	public ArrayList getDbSpaceStats(String dbName) {
		// Six figures are returned in the order size, utilisation, reserved, data, index, unused;
		// all are -5 when no names are loaded or the name, compared exactly, is not among them.
		int len = 6;
		if ( dbNames == null || dbNames.length == 0 ) {
			ArrayList al = new ArrayList();
			for (int i=0; i < len;i++)
					al.add(new Double(-5));

			return al;
		}

		int matchedIdx = -1;

		for (int i=0; i < dbNames.length; i++ ) {
			String curDbName = dbNames[i];
			if ( curDbName.equals(dbName) ) 	{
				matchedIdx = i;
				break;
			}
		}
		// means not found..
		if ( matchedIdx < 0 ) {
			ArrayList al = new ArrayList();

			for (int i=0; i < len ;i++)
					al.add(new Double(-5));

			return al;
		}

		ArrayList al = new ArrayList();
		al.add(new Double(dbSize[matchedIdx]));
		al.add(new Double(dbUtil[matchedIdx]));
		al.add(new Double(dbReserved[matchedIdx]));
		al.add(new Double(dbData[matchedIdx]));
		al.add(new Double(dbIndex[matchedIdx]));
		 al.add(new Double(dbUnused[matchedIdx]));
		return al;
	}

	/**
	 * The nine Doubles from the last successful executeSpMonitor or executeQueryMonitor, in the
	 * order CPU, IO, idle, packets received, packets sent, packet errors, reads, writes, errors;
	 * null before either has succeeded.
	 */
	public ArrayList getSpMonitorStats() {
		return sp_monitorStats;
	}

	// just to get the command for the process..
	public String getCommandFor(String spid) {
		// Text from each row is joined with "<br>" after line breaks become spaces, so the result
		// fits on one line of HTML.
		if ( conn == null )
			return null;

		Statement stmt = null;
		ResultSet rs = null;
		HashMap verInfo;
		String query =null;
		StringBuffer commandText = new StringBuffer();
		// the sql text lookup is tried first and kept on only while it returns text
		if ( !gotBlockedDetails || blockedDetails ) {
			// The batch looks up the session's sql_handle and reads its text with fn_get_sql on
			// versions 7 and 8, or with sys.dm_exec_sql_text later; spid is placed into the batch
			// as given.
			if((version.trim().length() == 0) ) {
				verInfo = getVersion(true);
				if ( verInfo != null && verInfo.get("productSeries") != null ) {
					version = (String )verInfo.get("productSeries");
				}
			}
			if( version.trim().startsWith("8.") || version.trim().startsWith("7.") ) { // older version
				query = "DECLARE @handle binary(20)\n SELECT @handle = sql_handle FROM master..sysprocesses WHERE spid = " +spid+ 
						"\nSELECT [text]    FROM ::fn_get_sql(@handle)";
			} else {
				query = "DECLARE @handle binary(20)\n SELECT @handle = sql_handle FROM master..sysprocesses WHERE spid = " +spid+ 
					"\nSELECT [text]     FROM sys.dm_exec_sql_text(@handle)";
				}
			// Set before the attempt, so from now on the text lookup is retried only while
			// blockedDetails is true; a failure or an empty result on the first try leaves
			// blockedDetails false and moves every later call to DBCC INPUTBUFFER.
			gotBlockedDetails = true;
			try {
				stmt = conn.createStatement();
				if ( !gotBlockedDetails) {
					blockedDetails = false;
					}
				stmt.execute(query);
				rs = stmt.getResultSet();
			
				if ( rs == null ) {
					closeStmt(stmt);
					return null;
				}
			
				String commandline ="";
				while (rs.next() ) {
					commandline = rs.getString(1).trim();
					commandline = commandline.replace('\n',' ');
					commandline = commandline.replace('\r',' ');
					commandText.append(commandline).append("<br>");
					if(commandText.length() > 0)
						blockedDetails = true;
				}
				closeRs(rs);
				closeStmt(stmt);
				// When an earlier call set blockedDetails and this one finds no text, the empty
				// string is returned without trying the fallback.
				if ( blockedDetails ) {
					return commandText.toString();
				}
			}
			catch (Exception ex) {
				closeRs(rs);
				closeStmt(stmt);
				blockedDetails = false;
			}
		}
		// The fallback reads the EventInfo column of DBCC INPUTBUFFER; it returns "" when there
		// are no rows and null when the command fails.
		if (!blockedDetails)  { // fall back to the input buffer of the process
			query = "DBCC INPUTBUFFER(" + spid + ")";
			try {
				stmt = conn.createStatement();
				stmt.execute(query);
				rs = stmt.getResultSet();
				if ( rs == null ) {
					closeStmt(stmt);
					return null;
				}
				String commandline = "";
				while (rs.next() ) {
					String cmd = rs.getString("EventInfo").trim();
					cmd = cmd.replace('\n',' ');
					cmd = cmd.replace('\r',' ');
						commandline = commandline + cmd + "<br>";
				}
				closeRs(rs);
				closeStmt(stmt);
				return commandline;
			}catch (Exception ex) {
				closeRs(rs);
				closeStmt(stmt);
				return null;
			}

		}return null;
	}

	/**
	 * sp_monitor returns several result sets in turn: seconds since its previous run, then
	 * cpu_busy, io_busy and idle, then packet counts, then disk counts. Each is reached with
	 * getMoreResults, and when one is missing the later figures stay -5 while the method still
	 * returns true.
	 */
	public boolean executeSpMonitor() {
		if ( conn == null )
			return false;
		Statement stmt = null;
		ResultSet rs = null;
		String qry = "sp_monitor";
		double cpuUsage = -5;
		double ioRate = -5;
		double idleness = -5;
			
		double readRate = -5; 
		double writeRate = -5;
		double errorRate = -5; 
	 
		double packetsRcvRate = -5; 
		double packetSentRate = -5; 
		double packetErrRate = -5; 
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(qry);
			if ( rs == null ) {
				closeStmt(stmt);
				return false;
			}

			  String seconds = "", cpu_busy = "", io_busy = "", idle = "";
			  String packets_received = "",packets_sent = "",
				packet_errors = "",total_read = "",total_write = "",total_errors = "";
			long elapsedSecs = 0;
			while (rs.next() ) {
							
				seconds = rs.getString("seconds");
				// These elapsed seconds divide every packet and disk count below.
				elapsedSecs = Long.parseLong(seconds);
				
			}
			closeRs(rs);
			
		if ( stmt.getMoreResults() ) {  // cpu / io / idle
				rs = stmt.getResultSet();
				if ( rs == null ) {
					closeStmt(stmt);
					return false;
							}		
			while (rs.next() ) {
						cpu_busy    = rs.getString("cpu_busy");
						io_busy     = rs.getString("io_busy");
						idle        = rs.getString("idle");
					}
			closeRs(rs);

			 // parse_spmon keeps the percentage after the dash, so a value such as "1200(30)-25%"
			 // gives 25.
			 double cpubusy = parse_spmon(cpu_busy);
			 double iobusy  = parse_spmon(io_busy);
			 double ioidle  = parse_spmon(idle);
			 double totbusy = 0 ;
			// The three percentages are rescaled so their positive parts add to 100, then divided
			// by the processor count. Example: 6, 2 and 2 become 60, 20 and 20, and with 4
			// processors 15, 5 and 5.
			if ( cpubusy > 0 )
				totbusy += cpubusy;
			if ( iobusy > 0 )
				totbusy += iobusy;
			if ( ioidle > 0 )
				totbusy += ioidle;
				
			// to convert to percentage ..scale of 100..
				if ( totbusy > 0 ) {
					cpubusy = cpubusy / totbusy * 100;
					iobusy = iobusy / totbusy * 100;
					ioidle = ioidle / totbusy * 100;
				} 
				if ((noOfProcessor > 0)){
				cpubusy= cpubusy / noOfProcessor;
				iobusy= iobusy/noOfProcessor;
				ioidle= ioidle/noOfProcessor;
				}
				else{
					cpubusy=-5;
					iobusy=-5;
					ioidle=-5;
				}
				cpuUsage = cpubusy; 
				ioRate = iobusy  ; 
				idleness = ioidle  ; 
			if ( stmt.getMoreResults() ) {  // packets
				rs = stmt.getResultSet();
				if ( rs == null ) {
					closeStmt(stmt);
					return false;
							}		
			while (rs.next() ) {
						packets_received    = rs.getString("packets_received");
						packets_sent     = rs.getString("packets_sent");
						packet_errors        = rs.getString("packet_errors");
					}
			closeRs(rs);
		// parse_spmon2 takes the number in brackets, the count since the previous sp_monitor run;
		// 120 packets over 60 s give 2 per second.
		if (elapsedSecs > 0 ) {
					packetsRcvRate = (double) parse_spmon2(packets_received) / elapsedSecs ;
					packetSentRate = (double) parse_spmon2(packets_sent) / elapsedSecs  ;
					packetErrRate = (double) parse_spmon2(packet_errors) / elapsedSecs  ;
				}
			if ( stmt.getMoreResults() ) {  // reads / writes / errors
				rs = stmt.getResultSet();
				if ( rs == null ) {
					closeStmt(stmt);
					return false;
							}		
			while (rs.next() ) {
						total_read    = rs.getString("total_read");
						total_write     = rs.getString("total_write");
						total_errors        = rs.getString("total_errors");
					}
			closeRs(rs);

			
				if (elapsedSecs > 0 ) {
					readRate = (double) parse_spmon2(total_read) / elapsedSecs ;
				writeRate = (double) parse_spmon2(total_write) / elapsedSecs ;
				errorRate = (double) parse_spmon2(total_errors) / elapsedSecs ;
			
				}
				
			}//total_read ends here
			}//packet_received ends here			
			}// cpu_busy ends here
			closeStmt(stmt);
			// Any negative result, including the -1 the parsers return for unreadable text, is
			// reported as -5.
			cpuUsage = cpuUsage < 0 ? -5.0 : cpuUsage;
			ioRate = ioRate < 0 ? -5.0 : ioRate;
			idleness = idleness < 0 ? -5.0 : idleness;
			readRate = readRate < 0 ? -5.0 : readRate;				
			writeRate = writeRate < 0 ? -5.0 : writeRate;
			errorRate = errorRate < 0 ? -5.0 : errorRate;
			packetsRcvRate = packetsRcvRate < 0 ? -5.0 : packetsRcvRate;			
			packetSentRate = packetSentRate < 0 ? -5.0 : packetSentRate;
			packetErrRate = packetErrRate < 0 ? -5.0 : packetErrRate;				

			sp_monitorStats = new ArrayList(9);
			sp_monitorStats.add(new Double(cpuUsage));
			sp_monitorStats.add(new Double(ioRate));
			sp_monitorStats.add(new Double(idleness));

			sp_monitorStats.add(new Double(packetsRcvRate));
			sp_monitorStats.add(new Double(packetSentRate));
			sp_monitorStats.add(new Double(packetErrRate));
			
			sp_monitorStats.add(new Double(readRate));
			sp_monitorStats.add(new Double(writeRate));
			sp_monitorStats.add(new Double(errorRate));
				
					
		} catch (Exception ex) {
			ex.printStackTrace();
			closeRs(rs);
			closeStmt(stmt);
			return false;
	}
			return true;
		}
		
		
	// to get  the following stats ..by obtaining diff b/w prev and now..for counter values.. 
	// CPU  / IO / IDLE / Pkts Read / Pkts Sent / Pkt error / Reads / Writes / Errors   -- in order..
	public boolean executeQueryMonitor(int interval,String reportingName) {
			// The first successful call, and the first after a reset, only stores a baseline and
			// returns false; each later call reports rates for the time since the previous call.
			if ( conn == null ){
				logToErrorFile("ERROR:", getClass().getName(), " connection is null for reportingName : "+ reportingName + " targetHost :" + svr + " Port :" + port + " Instance : "+instance);
				return false;
			}
			Statement stmt = null;
			ResultSet rs = null;
			String query = "select @@IO_BUSY AS 'IO microseconds',@@IDLE AS 'Idle microseconds',"+ 
				"@@CPU_BUSY AS 'CPU microseconds',@@PACK_RECEIVED AS 'Packets Received',@@PACK_SENT AS 'Pack Sent',"+
				"@@PACKET_ERRORS AS 'Packet Errors',@@CONNECTIONS AS 'Login Attempts',"+
				"@@TOTAL_ERRORS AS 'Errors',@@TOTAL_READ AS 'Reads', @@TOTAL_WRITE AS 'Writes',"+
				"@@TIMETICKS AS 'Time Picks'";
			double IO ,idle, cpu,packtsrcvd,packetsent, packteerror,read,write, error;
			IO = idle = cpu =packtsrcvd =packetsent = packteerror =read=write= error = -1 ;
			// @@TIMETICKS gives microseconds per tick; @@CPU_BUSY, @@IO_BUSY and @@IDLE are
			// counted in ticks.
			double ticks = -1; // microseconds per tick
			long timeNow = System.currentTimeMillis();
			long elapsedSecs = 0;

			// to store the results
			double cpuRate = -5; // cost
			double ioRate = -5; // cost
			double idleness = -5; //perf

			double readRate = -5; 
			double writeRate = -5;
			double errorRate = -5; 
			double packetsRcvRate = -5; // cost
			double packetSentRate = -5; // cost
			double packetErrRate = -5; // perf
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(query);
			if ( rs == null ) {
				closeStmt(stmt);
				isFirstTime = true;
				return false;
							}		

			while (rs.next() ) {
						IO    = rs.getDouble(1);
						idle     = rs.getDouble(2);
						cpu        = rs.getDouble(3);
						packtsrcvd= rs.getDouble(4);
						packetsent     = rs.getDouble(5);
						packteerror        = rs.getDouble(6);
						error        = rs.getDouble(8);
						read     = rs.getDouble(9);
						write        = rs.getDouble(10);
						ticks        = rs.getDouble(11);
					}
			closeRs(rs);
			closeStmt(stmt);
			// Baseline only: the current readings and time become the reference, and false tells
			// the caller that no rates exist yet.
			if ( isFirstTime ) {
				isFirstTime = false;
				ioMicro = IO; 
				idleMicro = idle; //perf
				cpuMicro = cpu; 
				this.packtsrcvd = packtsrcvd; // cost
				this.packetsent = packetsent;
				this.packteerror = packteerror; // perf
				this.read = read ; 
				this.write = write;
				this.error = error ; 
				prevTime = timeNow;
				// read records which will be the first set ..and then exit
				return false;
			}
			// else we have some records which can be compared..go ahead
			elapsedSecs = (timeNow - prevTime)/1000;
			
			// A negative CPU, IO or idle reading resets the baseline so the next call starts
			// fresh; the logged text names overflow as the likely cause.
			if ( ! (cpu >= 0 && IO >= 0 && idle >= 0))
			{
			isFirstTime = true;
			logToErrorFile("Error :", "MsSqlEngineTest executeQueryMonitor", "Possible Error code could be msg:8115 Arithmetic overflow error in "+reportingName);
			return false;}
				double tot1, tot2,tot3, totalVal;
			// Each difference in ticks is turned into microseconds, scaled by 100 and divided by
			// the elapsed whole seconds times one million. Example: 2000 more CPU ticks at 31.25
			// microseconds over 60 s give 62500 × 100 / 60000000, about 0.10 percent.
			tot1 = (cpu - cpuMicro) * ticks; // we have start and ending values for each.. so  subract and mult by ticks
				tot2 = (IO - ioMicro) *  ticks;
				tot3 = (idle - idleMicro) *  ticks;

			tot1 *= 100; // to scale as 100
			tot2 *= 100;
			tot3 *= 100;
					
			tot1 /= elapsedSecs*1000*1000;
			tot2 /= elapsedSecs*1000*1000;
			tot3 /= elapsedSecs*1000*1000;

			totalVal = 0;
			if ( tot1 > 0 )
				totalVal += tot1;
			if ( tot2 > 0 )
				totalVal += tot2;
			if ( tot3 > 0 )
				totalVal += tot3;
			// As in executeSpMonitor, the positive parts are rescaled to add to 100 before
			// dividing by the processor count, so each result is its share of the three.
			if ( totalVal > 0 ) { // for normalizing it
				tot1 = (tot1 / totalVal) * 100;// to scale as 100
				tot2 = (tot2 / totalVal) * 100;
				tot3 = (tot3 / totalVal) * 100;
			}		
			if((noOfProcessor > 0)) {
				cpuRate=tot1 / noOfProcessor;
				ioRate=tot2 / noOfProcessor;
				idleness=tot3 / noOfProcessor;
			}
			else {
				cpuRate=-5;
				ioRate=-5;
				idleness=-5;
			}

			// for packet read and others..

			if ( elapsedSecs > 0 ) 	{
				// Packet and disk figures are plain counters: the difference from the stored
				// reading divided by elapsed seconds, so 6000 more packets over 60 s give 100 per
				// second. A counter that went backwards yields a negative rate, reported as -5.
				if ( packtsrcvd >=  0 ) 
					packetsRcvRate = (packtsrcvd - this.packtsrcvd)  / elapsedSecs  ; // cost
				if ( packetsent >=  0 ) 
					packetSentRate = (packetsent - this.packetsent)  / elapsedSecs  ; // cost
				if ( packteerror >=  0 ) 
					packetErrRate = ( packteerror - this.packteerror)  / elapsedSecs ; // perf
				
				}

			if ( elapsedSecs > 0 ) 	{
				if ( read >=  0 ) 
					readRate = (read - this.read)  / elapsedSecs ;
				if ( write >=  0 ) 
					writeRate = (write - this.write ) / elapsedSecs ;
				if ( error >=  0 ) 
					errorRate = (error - this.error )  / elapsedSecs ;
				}
			cpuRate = cpuRate < 0 ? -5.0 : cpuRate;
			ioRate = ioRate < 0 ? -5.0 : ioRate;
			idleness = idleness < 0 ? -5.0 : idleness;
			readRate = readRate < 0 ? -5.0 : readRate;				
			writeRate = writeRate < 0 ? -5.0 : writeRate;
			errorRate = errorRate < 0 ? -5.0 : errorRate;
			packetsRcvRate = packetsRcvRate < 0 ? -5.0 : packetsRcvRate;			
			packetSentRate = packetSentRate < 0 ? -5.0 : packetSentRate;
			packetErrRate = packetErrRate < 0 ? -5.0 : packetErrRate;													
			// Only a complete sample becomes the new baseline; early returns and exceptions do not
			// update it.
			ioMicro = IO; 
			idleMicro = idle; //perf
			cpuMicro = cpu; 
			this.packtsrcvd = packtsrcvd; // cost
			this.packetsent = packetsent;
			this.packteerror = packteerror; // perf
			this.read = read ; 
			this.write = write;
			this.error = error ; 
			prevTime = timeNow;
			

			sp_monitorStats = new ArrayList();
			sp_monitorStats.add(new Double(cpuRate));
			sp_monitorStats.add(new Double(ioRate));
			sp_monitorStats.add(new Double(idleness));
			sp_monitorStats.add(new Double(packetsRcvRate));
			
			sp_monitorStats.add(new Double(packetSentRate));
			sp_monitorStats.add(new Double(packetErrRate));
			sp_monitorStats.add(new Double(readRate));
			sp_monitorStats.add(new Double(writeRate));
		
			sp_monitorStats.add(new Double(errorRate));
				
		} catch (Exception ex) {
			ex.printStackTrace();
			closeRs(rs);
			closeStmt(stmt);
			return false;
			}
			return true;
	}

	// close the connection
	public void close() {
		if ( conn == null )
			return;

		try {
			conn.close();
		} catch (Exception ex) { }
	}

	// parses the sp_monitor result
	private int parse_spmon(String s) {
		if ( s == null )
			return -1;

		int val = -1;

		// Returns -1 when there is no dash, when the text after it is not an integer once % is
		// removed, or when the number is negative.
		int idx = s.indexOf("-");

		if ( idx >= 0 ) {
			String s1 = s.substring(idx +1);
			s1 = s1.replace('%',' ');
			s1 = s1.trim();
			try { 
				val = Integer.parseInt(s1); 
			} catch (Exception ex) { 
				val = -1 ;
				};
			if ( val < 0 )
				val = -1;

			return val;
		}
		return -1;
	}
// parses the value in brackets of an sp_monitor result
private int parse_spmon2(String s) {
		if ( s == null )
			return -1;

		int val = -1;

		// Same rules as parse_spmon with the opening bracket as the marker: "5000(120)" gives 120,
		// and text without a bracket gives -1.
		int idx = s.indexOf("(");

		if ( idx >= 0 ) {
			String s1 = s.substring(idx +1);
			s1 = s1.replace(')',' ');
			s1 = s1.trim();
			try { 
				val = Integer.parseInt(s1); 
			} catch (Exception ex) { 
				val = -1 ;
				};
			if ( val < 0 )
				val = -1;

			return val;
		}
		return -1;
	}

	// get space usage details for a given db..
	// first use the db then run sp_spaceused on it
	private void getSpaceUsageFor(Connection con, String db, int idx) {
		Statement stmt = null;
		ResultSet rs = null;

		// The name is double-quoted as an identifier; USE switches the connection's database so
		// that sp_spaceused and the file group query below describe this database.
		String qry1 = "USE \"" + db + "\"";
		String qry2 = "sp_spaceused";
		String val1 = "";

		String val2 = "";
		String val3 = "";
		String val4 = "";
		String val5 = "";
		String val6 = "";
        String updateUsage = "";
		double logMb = -5;

		double maxUsage = -5;
		boolean doNow = true;
		// Maps each file's group id to its file group name, which getDbSpacedetails later uses to
		// key space per file group.
		String filegrpQry = "SELECT  b.groupname AS 'File Group', [Filename],a.groupid FROM sys.sysfiles a (NOLOCK) JOIN "+
			"sys.sysfilegroups b (NOLOCK) ON a.groupid = b.groupid ORDER BY b.groupname";
		try {
           // updateusage corrects the counts reported by sp_spaceused
            if ( dbccUpdate ) {
                updateUsage = " @updateusage = 'TRUE'";
            }
			if ( con != null )
				stmt = con.createStatement();
			if ( stmt != null ) {
				stmt.execute(qry1);
				// The first result set of sp_spaceused holds database_size; the second, reached
				// with getMoreResults, holds reserved, data, index_size and unused.
				rs = stmt.executeQuery(qry2 + updateUsage);
			}
			// With no result set, all six figures of this slot become -5 and doNow makes the
			// method return after the file group step.
			if ( rs == null ) {
                dbSize[idx] = -5;
				dbUtil[idx] = -5;
                dbReserved[idx] = -5;
                dbData[idx] = -5;
                dbIndex[idx] = -5;
                dbUnused[idx] = -5;
				
				doNow = false;
			}
			
				if(doNow){
				while (rs.next() ) {
					val1    = rs.getString("database_size");
				}
				closeRs(rs);
				if ( stmt.getMoreResults() ) {  // second result set holds the usage
					rs = stmt.getResultSet();
					if ( rs == null ) 
						doNow = false;
					if( doNow ) {			
								while (rs.next() ) {
									val2    = rs.getString("reserved");
									val3   = rs.getString("data");
									val4        = rs.getString("index_size");
									val5 = rs.getString("unused");
								}
								closeRs(rs);
				}
				}
				} 
			// fetches the filegroup of each file of the db
			if ( stmt != null )
			{
				Hashtable fgrptable = new Hashtable();
				// Runs even when sp_spaceused gave nothing; the group id text becomes the key and
				// "database:group" the value, and the table replaces any earlier one for this
				// database.
				rs = stmt.executeQuery(filegrpQry);
				String filegrpname,data,groupid;
				filegrpname =  data = groupid = "";
				if ( rs == null ) {
					logToErrorFile(getClass().getName() , " Result set is null for filegroup usage of a DB  " , " getSpaceUsageFor method");
				}
				else{
					while (rs.next() ) {
					filegrpname = rs.getString(1).trim();
					rs.getString(2).trim();
					data =(db + ":" + filegrpname );
					groupid = rs.getString(3).trim();
					fgrptable.put( groupid, data);
				}
			closeRs(rs);
			fileGrpHash.put(db , fgrptable);
				
				}
			}
			
			closeRs(rs);
			closeStmt(stmt);
			if(!doNow)
				return;

            // When Logdata has entries, a database missing from it counts as 0 KB of log; when
            // Logdata is empty, logMb stays -5 and no log is subtracted.
            if ( Logdata != null && Logdata.size() > 0 ) {
                Double dbSize = (Double)Logdata.get(db);
                if ( dbSize != null)
                    logMb = dbSize.doubleValue();
                else
                    logMb = 0;
            }
			double tbdata = -5,tbindex= -5,tbreserve = -5,tbunused = -5;
			// Example: database_size "100.00 MB" and 20480 KB of log give 100 - 20 = 80 MB.
			double tbsize = parse(val1);
			// the log size is in KB, the db size in MB
			if ( logMb >= 0 )
				tbsize = tbsize - ( logMb / 1024) ;
			tbdata = parse(val3);
			tbreserve = parse(val2);
			tbindex = parse(val4);
			tbunused = parse(val5);
			maxUsage =   -5;
			// Utilisation is reserved space over the size without log, capped at 100: reserved
			// "40960 KB" is 40 MB, so against 80 MB the slot gets 50. A size of 0 leaves -5.
			if (tbsize !=0 )
				maxUsage = tbreserve  * 100 / tbsize;
			if ( maxUsage >= 100 ) 
				maxUsage = 100;

            dbSize[idx] = tbsize;
				dbUtil[idx] = maxUsage;
                dbReserved[idx] = tbreserve;
                dbData[idx] = tbdata;
                dbIndex[idx] = tbindex;
                dbUnused[idx] = tbunused;

			
		} catch (Exception ex) {
			// Any failure, including in the file group query, sets all six figures of this slot to
			// -5 even when sp_spaceused had succeeded.
			ex.printStackTrace();
			closeRs(rs);
			closeStmt(stmt);
			dbSize[idx] = -5;
				dbUtil[idx] = -5;
                dbReserved[idx] = -5;
                dbData[idx] = -5;
                dbIndex[idx] = -5;
                dbUnused[idx] = -5;
		}
	}

	/**
	 * Reads "<number> <unit>" text from sp_spaceused and returns megabytes: "2048 KB" gives 2.0
	 * and "15.5 MB" gives 15.5; text without MB or KB, with one token, or with a bad number gives
	 * -5.
	 */
	private double parse(String s) {
		double val = -5;

		try {
			if ( s == null || s.length() == 0 )
				return -5;
			if ( s.indexOf("MB") < 0  &&  s.indexOf("KB") < 0 )
				return -5;

			StringTokenizer st = new StringTokenizer(s);
			if ( st.countTokens() < 2 )
				return -5;
			String fval = st.nextToken().trim();
			val = Double.parseDouble(fval);
			String unit = st.nextToken().trim();
			if ( unit.equalsIgnoreCase("KB") )
				val = val / 1024.0;

			return val;
		} catch (Exception e) {
			return -5;
		}
	}
	/**
	 * Returns -5 when the text is null or not a number.
	 */
	private double parseDouble(String val1) {
		double val = -5;
		try
		{
			val = Double.parseDouble(val1.trim());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return val;
	}
	/**
	 * Both close helpers accept null and swallow errors, so they can be called from catch blocks
	 * without throwing.
	 */
	private void closeStmt(Statement st) {
		if ( st == null )
			return;

		try { st.close(); } catch (Exception e) { }
	}

	private void closeRs(ResultSet rs) {
		if ( rs == null )
			return;

		try { rs.close(); } catch (Exception e) { }
	}

	// doubles the quotes of a value put into a sql string literal
	private static String escapeSql(String s) {
		if ( s == null )
			return null;
		// Doubles each single quote, so a'b becomes a''b inside a quoted literal.
		return s.replace("'", "''");
	}

	// ssl "true" adds ssl=request to the connection url

	private Connection getConnection(String host, String port, String db, String user,String pass,String domain,String ssl) {
		    
		// Same as the full overload with NTLMv2 off.
		return getConnection( host,  port,  db,  user, pass, domain, ssl, false);
	
	}
	/**
	 * A null domain is treated as "none"; with a real domain the properties add domain and
	 * useNTLMv2, which makes the jTDS driver log in with Windows authentication.
	 */
	private Connection getConnection(String host, String port, String db, String user,String pass,String domain,String ssl, boolean isntlm ) {
		
		try {
			//name of the driver
			if ( domain == null )
				domain = "none";			
			Class.forName(driver);
			Properties props = new Properties();
			if(domain!=null && !domain.equalsIgnoreCase("none")) {
				props.put("user",user);			
				props.put("password",pass);
				props.put("domain",domain);
				props.put("useNTLMv2",isntlm + "");
			}
			else
			{
				props.put("user",user);			
				props.put("password",pass);
			}
			String firstPart = firstUrl + host + ":"+port+"/";
			String sp = firstPart + db;
			sp = sp + ";charset=utf8";
			if ( ssl != null && "true".equalsIgnoreCase(ssl) ) {
				sp = sp + ";ssl=request";
			}
			System.out.println("SQL DB URL  " + sp );
			String urlStr = new String(sp);
			// create a connection to the database
			conn = newConnection(urlStr ,props);
			if ( conn == null ){
				logToErrorFile(getClass().getName(), " MsSql db Connection  is null  " , " Host IP Address is  " + host);
				return null;
			}
			
			// Every connection runs with autocommit off and read-uncommitted isolation, so these
			// reads do not wait on locks held by other sessions.
			conn.setAutoCommit(false);
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			
		} catch(Exception e) {
			System.err.println( "Failed to establish a MsSql db connection with "+host);
			e.printStackTrace();
			return null;
		}
		return conn;
    }
	
	private String getConString(String sp,String ssl) {
		if ( "true".equalsIgnoreCase(ssl) ) {
			sp = sp + ";ssl=request";
			}
			return new String(sp);
    }
	/**
	 * domain must not be null here; callers turn null into "none". The useNTLMv2 value comes from
	 * the isNTLMv2 field set by the constructors.
	 */
	private Properties getvalue(String user,String pass,String domain,boolean isntlm) {
		Properties props = new Properties();
		if(!domain.equalsIgnoreCase("none")) {
			props.put("user",user);			
			props.put("password",pass);
			props.put("domain",domain);
			props.put("useNTLMv2",this.isNTLMv2 + "");
			
		}
		else
		{
			props.put("user",user);			
			props.put("password",pass);
		}
		return props;
	}
	private Connection getConnection(String host, String port, String db, String user,String pass,String domain,String processNo,String ssl) {
		return getConnection( host,  port,  db,  user, pass,  domain, processNo, ssl,false);
		
	}
	private Connection getConnection(String host, String port, String db, String user,String pass,String domain,String processNo,String ssl, boolean isntlm) {
		String urlStr = null;
		try {
			//name of the driver
			
			if ( domain == null )
				domain = "none";			
			Class.forName(driver);
			if ( processNo == null || processNo.length() == 0 || processNo.equalsIgnoreCase("default") || processNo.equalsIgnoreCase( "none")) {
				urlStr = firstUrl + host + ":"+port+"/" +db +";charset=utf8" ;
			} else {
				urlStr = firstUrl + host +"/"+db +";INSTANCE=" + processNo + ";charset=utf8" ;
				}
			if ( ssl != null && "true".equalsIgnoreCase( ssl) ) {
					urlStr = urlStr + ";ssl=request";
				}
			String sp = urlStr;
			Properties props = getvalue(user, pass, domain, isntlm);	
			conn = newConnection(sp,props);
			
			if ( conn == null ) {
				logToErrorFile(getClass().getName(), " MsSql db Connection  is null  " , " Host IP Address is  " + host + "Url :"+urlStr);
				// When the instance URL fails and a port is known, the port URL is tried once,
				// unless it equals the URL already tried; a port of null or "NULL" ends with null.
				if ( port == null || port.equalsIgnoreCase("NULL")) {
					return null;
				} else {
					// retry with the port instead of the instance
					urlStr=null;
					urlStr = firstUrl + host + ":"+port+"/" +db +";charset=utf8" ;
					if ( ssl != null && "true".equalsIgnoreCase( ssl) ) 
						urlStr = urlStr + ";ssl=request";
					if(!urlStr.equalsIgnoreCase(sp))
						conn = newConnection(urlStr,props);
					if ( conn == null ) {
						logToErrorFile(getClass().getName(), " MsSql db Connection  is null  " , " Host IP Address is  " + host);
						return null;
					}
				}
			}
			
			conn.setAutoCommit(false);
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			
		} catch(Exception e) {
			System.err.println( "Failed to establish a MsSql db connection with "+host);
			e.printStackTrace();
			return null;
		}
		return conn;
	}
	
	
	/**
	 * Names come from master.dbo.sysdatabases with duplicates dropped; the list is empty when no
	 * statement could be made, and null on any error, which callers take as failure.
	 */
	private ArrayList getDatabases(Connection con) {
		Statement stmt = null;
		ResultSet rs = null;
		ArrayList al = new ArrayList();
		String masterQuery = "SELECT name FROM master.dbo.sysdatabases with (NOLOCK)";
		try {
			if ( con != null )
				stmt = con.createStatement();
			if (stmt != null)
				rs = stmt.executeQuery(masterQuery);

            while ( rs != null && rs.next() ) {
                String s=rs.getString(1);
                if ( al.indexOf(s) < 0 ) {
                	al.add(s);
                }
			}

			closeRs(rs);
			closeStmt(stmt);

			return al;
		} catch (Exception e) {
			e.printStackTrace();
			closeRs(rs);
			closeStmt(stmt);
			return null;
		}
        }
        
	// gets the version details, the flag is not used
	public HashMap getVersion(boolean val) {
		Statement stmt = null;
		ResultSet rs = null;

        double defLevel = 80;		// by default.....the minimum compatibility level. 
		// The map gets "connection", "productSeries", "servicePack" and "compatibilityLevel"; it
		// is null when conn is null, and holds only the keys read so far when a query fails.
		String qry = "SELECT SERVERPROPERTY('productversion'),SERVERPROPERTY('productlevel')";
		String lvlqry = "";
		String val1, val2, connectionFlag;
		val1 = "7.";
		val2 = "";
		connectionFlag = "true";
		double val3 = 0;
		HashMap hm = new HashMap();
		try {
			if ( conn == null ) {
				logToErrorFile("MsSqlDbStats:getVersion()", "Connection is null", " for targetHost" +svr);
				hm.put("connection","false");			 		
                return null;
            }
			hm.put("connection",connectionFlag);

			stmt = conn.createStatement();
			if (stmt != null)
				rs = stmt.executeQuery(qry);

			while ( rs.next() ) {
			
				val1 = rs.getString(1);
				val2 = rs.getString(2);
				hm.put("productSeries",val1); //add the value in the hashmap...
				hm.put("servicePack",val2); //add the value in the hashmap...
			}

			closeRs(rs);
			// A product version starting with 7. or 8. reads cmptlevel from sysdatabases; later
			// ones read compatibility_level from sys.databases.
			if(( val1.trim().startsWith("8.") || val1.trim().startsWith("7.") )) { // older version 
				lvlqry = "select cmptlevel from sysdatabases where name='master'";
			}else{
					lvlqry = "select compatibility_level from sys.databases where name='master'";
			}
				if (stmt != null)
					rs = stmt.executeQuery(lvlqry);
			while(rs.next())
				{
						val3 = rs.getDouble(1);	
						hm.put("compatibilityLevel",new Double(val3));
					}
				closeRs(rs);
			
	
			closeStmt(stmt);
						return hm;

			} catch (Exception e) {
				e.printStackTrace();
				closeRs(rs);
				closeStmt(stmt);
				return hm;
			}
	
	}

	public double getVersion() {
		Statement stmt = null;
		ResultSet rs = null;

		String qry = "select @@version";
		String val1;
		val1 = "";
		String vStr = "Microsoft SQL Server ";
		int vLen = vStr.length();
		
		double val = 0;
		try {			
			if ( conn != null )
				stmt = conn.createStatement();
			if (stmt != null)
				rs = stmt.executeQuery(qry);
			
            while ( rs != null && rs.next() ) {
                val1 = rs.getString(1);
				// Microsoft SQL Server 2000 - 8.00.297 (Intel X86)	Feb 19 2002 10:59:20
				
				StringTokenizer st = new StringTokenizer(val1,"-");
				while ( st.hasMoreTokens() ) {
					String s = st.nextToken();
					// @@version is cut at each dash; only a part starting with the product name is
					// parsed, and the first one that parses ends the search of that row.
					if ( s.startsWith(vStr) ) 	{
						try {
							String s2 = s.substring(vLen,s.length());
							s2 = s2.trim();
							val = Double.parseDouble(s2);
							break;
						} catch (Exception e) {
							// if it is starting only with the word - microsoft sql server...then assume 2000 db. 
							val = 2000;
						}
					}
				}
			}
			closeRs(rs);
			closeStmt(stmt);
			return val;
		} catch(Exception ex) {
			ex.printStackTrace();
			closeRs(rs);
			closeStmt(stmt);
			return -1;
		}
	}
	/**
	 * A new driver instance is registered, used to connect and deregistered in the finally block
	 * whether or not the connection succeeded. Any exception gives null after logging.
	 */
	private Connection newConnection(String sp,Properties props) throws SQLException {
		Connection db = null;
		final long actualTimeTaken = System.currentTimeMillis();
		Driver driver = null;
		try
		{
					driver = (Driver)Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
					DriverManager.registerDriver(driver);
					db =  driver.connect(sp,props);
			}
		catch(Exception ex){
				
				ex.printStackTrace();			
								
				System.out.println("Error  while getting connection for   "+ getClass().getName() +"    Test..." + ex.getMessage());
				logToErrorFile(getClass().getName(), " MsSql db Connection  is null  " , " Host IP Address is  " + svr);
				final long totalTimeTaken = System.currentTimeMillis();
				// A failed attempt that took 60 seconds or more is reported on standard output as
				// stuck.
				if((totalTimeTaken - actualTimeTaken) >= 60000L)
				{
					System.out.println(getClass().getName() + " test got stuck while getting connection..." );
					final long stipulatedTime = actualTimeTaken;
				}
				return null;
				}
		finally { try { DriverManager.deregisterDriver(driver); } catch (SQLException e) {} }
		return db;

    }

    // code for logToerror messages....
	private static synchronized void logToErrorFile(String type,String functionName,String message) {
		// Static and synchronized so lines from concurrent callers are not interleaved; each call
		// appends one line of date, type, function name and message to the file named by
		// EgConfigInfo.egAgentErrorFile, and a null message writes nothing.
		String encDec = "agent";
		com.eg.EgDateInfo egDateInfo = new com.eg.EgDateInfo();
		EgConfigInfo egconfiginfo = new EgConfigInfo(encDec);
		
		if ( message == null)
			return;
		String dateStr = egDateInfo.egetDate();
			PrintWriter db_pw = null;
			try {
		db_pw = new PrintWriter(new FileWriter(EgConfigInfo.egAgentErrorFile,true)); // true for append mode..
			} catch (Exception e)			{
				System.err.println("Cannot open log file ");
			return;
		}
		db_pw.println(new String(dateStr + " " +type +" " + functionName +": "+ message));
		db_pw.close();
		db_pw = null;
    }
    
    /**
     * Totals data-file space per file group for each database. The result maps a database name to
     * a list of one-entry tables, each from "database:group" to [max MB, used MB, growth], growth
     * being 100 when any file of the group can grow and 0 otherwise. It relies on fileGrpHash from
     * executeDbSpace; databases without an entry there are left out.
     */
    public Hashtable getDbSpacedetails(){
    	
    String drive = ""; 
    String dbname = ""; 
    double maxSize   = -5 ; 
    double usedSize   = -5;
    String autogrow = ""; 
    int count = 0;
    double per = -5; 
    double maxdrv  = -5;
	Hashtable groupbyfilegrpHash = new Hashtable();
    Hashtable groupByHash = new Hashtable();
    Hashtable outerHash = new Hashtable();
	String dataspace_id="";
	ResultSet rs = null ;
	Statement stmt = null;
	
	
    	
    // Log files, which have data_space_id 0, are skipped. For a file with unlimited max_size (-1)
    // the used and maximum sizes come from its volume; otherwise from the file's own pages at 8 KB
    // each.
    String qry ="select s.volume_mount_point as 'drive',db_name(s.database_id) as 'database name'," +
    	"case when mf.max_size=-1 then (s.total_bytes-s.available_bytes)/(1024*1024) when mf.max_size>0 then (size*8)/1024 end" +
    	" as used_size_mb,case when mf.max_size=-1 then s.total_bytes/(1024*1024) when mf.max_size > 0 then (max_size*8)/1024 " +
    	" end as max_file_size, case when growth=0 then 'no' when growth > 0 then 'yes' end as is_growth_enabled," +
    	"max_size,mf.physical_name,mf.data_space_id  " +
    	"from  sys.master_files as mf cross apply sys.dm_os_volume_stats(mf.database_id, mf.file_id) as s where mf.data_space_id <> 0 ";
    Hashtable groupByDataHash;
    try{
    	if ( conn != null ) {
				stmt = conn.createStatement();
			}

			if ( stmt == null ){return outerHash;}
			
			rs = stmt.executeQuery(qry);
		while(rs.next()){
			
			drive  = rs.getString(1);
			dbname = rs.getString(2);
			usedSize = rs.getDouble(3);
			maxSize = rs.getDouble(4);
			autogrow  = rs.getString(5);
			maxdrv =  rs.getDouble(6);
			dataspace_id = rs.getString(8);
			if(autogrow.equalsIgnoreCase("yes"))
				per = 100;
			else
				per = 0;
			// The key switches from the database name to "database:group", and groupbyfilegrpHash
			// remembers which database it belongs to.
			Hashtable filegrpname = (Hashtable)fileGrpHash.get(dbname);
			if ( filegrpname != null)
			{
				String grpname = (String)filegrpname.get(dataspace_id);
				if ( grpname != null)
				{
					String temp = dbname;
					dbname =  grpname;
					groupbyfilegrpHash.put(dbname,temp);
				}
			}
			// groupByHash maps each key to a table from drive to [max, used, growth, raw
			// max_size], so files of one group on one drive merge into a single entry.
			groupByDataHash =(Hashtable) groupByHash.get(dbname);
			if ( groupByDataHash == null)
			{   groupByDataHash = new Hashtable();
                ArrayList innerInfo = new ArrayList();

                innerInfo.add(new Double(maxSize));
				innerInfo.add(new Double(usedSize));
				innerInfo.add(new Double(per));
                innerInfo.add(new Double(maxdrv));

                // add all these to the hashtable against drive..
                groupByDataHash.put(drive,innerInfo);

                // now add this again to this hashtable..on db
                groupByHash.put(dbname,groupByDataHash);
			}
			else{

				  ArrayList al = (ArrayList ) groupByDataHash.get(drive);
                ArrayList innerInfo;
                if (al == null) {
                  innerInfo = new ArrayList();
                  innerInfo.add(new Double(maxSize));
                  innerInfo.add(new Double(usedSize));
                  innerInfo.add(new Double(per));
                  innerInfo.add(new Double(maxdrv));
                }
                else{
                  Double maxSizeomg = (Double)al.get(0);
                  Double usedSizeomg = (Double)al.get(1);
                  Double per1= (Double)al.get(2);
                  Double maxdrv1= (Double)al.get(3);
                  // Files with a fixed max_size add their sizes. A file with unlimited size
                  // reports the whole volume, so two unlimited files on one drive are not added:
                  // the later one replaces the entry. An unlimited file joining fixed ones adds
                  // once and marks the entry -1.
                  if( maxdrv1>= 0 && maxdrv < 0){
                	  maxSize = maxSize + maxSizeomg;
                	  usedSize = usedSize + usedSizeomg;
                	  maxdrv = 		-1;
                  }
                  if(maxdrv >=0 ){
                  	  maxSize = maxSize + maxSizeomg;
                	  usedSize = usedSize + usedSizeomg;
                  }
                  
                  if((per1.doubleValue()==100))
                  	per=100;
                  else if (per==100)
                  	per=100;
                  
                innerInfo = new ArrayList();

                innerInfo.add(new Double(maxSize));
				innerInfo.add(new Double(usedSize));
				innerInfo.add(new Double(per));
                innerInfo.add(new Double(maxdrv));
                }
                groupByDataHash.put(drive,innerInfo);

			}
			
		}
		// Second pass: each key's drive entries are summed into one [max, used, growth] triple.
		Enumeration grpnames = groupByHash.keys();
		while(grpnames.hasMoreElements()){
			String filegroupname = (String)grpnames.nextElement();
			Hashtable filegrphash = (Hashtable)groupByHash.get(filegroupname);
            double tmaxSize = 0,tusedSize = 0;
			
			Double tmaxsizeomg,tusedsizeomg;
            boolean findGrowth=true;
			double maxgrowth=0;
            Enumeration f = filegrphash.keys(); 
			while(f.hasMoreElements()){
				
				String dbName = (String)f.nextElement();
                ArrayList dbLvlInfo = (ArrayList)filegrphash.get(dbName);
				
				tmaxsizeomg= (Double)dbLvlInfo.get(0);
				tusedsizeomg= (Double)dbLvlInfo.get(1);
				// growth becomes the first positive value met, so 100 when any drive entry allows
				// growth; otherwise the last value, 0.
				double grow = ((Double)dbLvlInfo.get(2)).doubleValue();
				// keep the first positive growth value
				if(findGrowth) {
					maxgrowth = grow;
					if(maxgrowth > 0)
						findGrowth = false;
				}
				tmaxSize += tmaxsizeomg.doubleValue();
				tusedSize += tusedsizeomg.doubleValue();
			
			}
				Hashtable innerInfo = new Hashtable();
				ArrayList al_val = new ArrayList();
				al_val.add(new Double(tmaxSize));
				al_val.add(new Double(tusedSize));
				al_val.add(new Double(maxgrowth));

				innerInfo.put(filegroupname,al_val);
				// Keys never mapped back to a database, that is files whose database had no file
				// group data, are skipped here.
				dbname = (String)groupbyfilegrpHash.get(filegroupname);
				if(dbname == null)
					continue;
				ArrayList al = (ArrayList ) outerHash.get(dbname);
				if ( al == null ) {
					al = new ArrayList();
					al.add(innerInfo);
				}else {
					al.add(innerInfo);
				}
				outerHash.put(dbname, al);
			
			}
		
		}
    	catch(Exception ex)
    	{
    		// On error the tables built so far are still returned.
    		logToErrorFile("Error :", "MsSqlSpaceTest execute query ", ex.toString());
    		ex.printStackTrace();
    	}
		finally{
			closeRs(rs);
			closeStmt(stmt);
			}
    	
    	return outerHash;
    }
    
    /**
     * Reads the 'Log File(s) Size (KB)' counter for each database from the performance counters of
     * the named instance (object MSSQL$name) or of a default instance (SQLServer), returning
     * database name to KB, the form setLogTable expects; empty when conn is null or the query
     * fails.
     */
    public Hashtable getLogFile(String processno){
    	Hashtable tbL = new Hashtable();
   	 	ResultSet rs = null;
   	 	Statement stmt = null;
   	 	if ( conn == null ) {
   	 		System.out.println("connection is null in MsSqlSpaceTest");
   	 	return tbL;
   	 	}
   	 	else{
   	 		
    	try {
   	 			stmt = conn.createStatement();
   	 		if ( stmt == null )
   	 			return tbL;
   	 		
   	 		String  log = "select object_name,counter_name,instance_name,cntr_value from sys.dm_os_performance_counters where counter_name " +
   	 				"in ('Log File(s) Size (KB)') and object_name in('MSSQL$" + escapeSql(processno) + ":Databases','SQLServer:Databases')";
   	 	
   	 		rs = stmt.executeQuery(log);
   	 		
   	 		while(rs.next()){
   	 			String db = rs.getString(3).trim();
   	 			double value = rs.getDouble(4);
   	 			tbL.put(db, new Double(value));
   	 			
   	 		}	
   	 		closeRs(rs);
   	 		closeStmt(stmt);
	}catch(Exception ex){
		ex.printStackTrace();
		return tbL;
	}
	finally{
		closeRs(rs);
		closeStmt(stmt);
	}
   	 	return tbL;
    	}
    }

	/**
	 * Returns "" when the name is blank, has no entry, or maps to a blank id; reads happen under
	 * the mssqlSync lock shared with setSqlServerProcessID.
	 */
	public static String getSqlServerProcessID(String reportingName) {
		if ( reportingName == null || reportingName.trim().length() == 0 ) {
			logToErrorFile("INFO :", "MsSqlDbStats", " Method getSqlServerProcessID reporting Name is empty or null");
			return "";
		}
		synchronized (mssqlSync) {
			String returnVal = "";
			try {
				if ( sqlActiveClusterHash == null || sqlActiveClusterHash.size() == 0 || ! sqlActiveClusterHash.containsKey(reportingName)   ) {
					return "";
				}
				String val = (String) sqlActiveClusterHash.get (reportingName);
				if(val == null || val.trim().length() == 0)
					return "";
				return val;
			} catch (Exception e) {
				logToErrorFile("INFO :", " MsSqlDbStats Exception getting the mssql cluster process id   reportingName :" + reportingName, e.toString());
			}
			return returnVal;
		}
	}

	public static void setSqlServerProcessID(String reportingName , String processID) {
		if ( reportingName == null || reportingName.trim().length() == 0 ) {
			logToErrorFile("INFO :", " MsSqlDbStats", "reporting Name is empty or null  ");
			return;
		}
		synchronized (mssqlSync)  {
			if ( sqlActiveClusterHash == null )
				sqlActiveClusterHash = new Hashtable();
			// A blank id is ignored and leaves any earlier entry in place, so an id can be
			// replaced here but never cleared.
			if ( processID == null || processID.trim().length() <= 0 )
				return;
			else
				sqlActiveClusterHash.put(reportingName,processID);
		}
	}
}
