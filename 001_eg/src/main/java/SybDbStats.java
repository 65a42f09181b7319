/*
 * Gathers performance statistics from a Sybase server over one JDBC connection, which the
 * constructor opens. It reports per-database space use (through sp_spaceused or a direct query on
 * sysusages), the busiest client programs and processes from sysprocesses, and blocking processes
 * along with the SQL text they run. The server character set is looked up once per host:port over
 * a separate short-lived connection, cached in a static table, and passed to the main connection.
 * executeDbSpace fills parallel arrays by database position, so getDbSpaceStats only returns real
 * values after it has run. Most failures are printed and turned into null, -1 or partial results
 * rather than thrown.
 */
import com.eg.IniFile;
import com.sybase.jdbcx.SybConnection;
import com.sybase.jdbcx.SybMessageHandler;
import com.sybase.jdbcx.SybPreparedStatement;
import com.sybase.jdbcx.SybStatement;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * performance stats for Sybase DB Server. Works with the Sybase jdbc2 driver
 */
public class SybDbStats {

	/**
	 * Driver class name, loaded with Class.forName inside getConnection before the connection is
	 * requested.
	 */
	private String driver = "";
	
	private String firstUrl = "";
	
	/**
	 * Filled by parseMessage from the message handler while getCommandFor runs its dbcc statement,
	 * and reset at the start of each call.
	 */
	private String sqlText="";
	
	/**
	 * The single connection shared by every query method; it stays null when connecting failed,
	 * which is why the public methods test it first.
	 */
	private SybConnection conn = null;
	
	/**
	 * Parallel arrays: slot i of every array below describes dbNames[i]. executeDbSpace
	 * reallocates all of them together, and -1 marks a database that could not be measured.
	 */
	public String[] dbNames; //db names
	private double[] dbSize; //db sizes in MB
	private double[] dbUtil; //db utilization percent
	private double[] dbReserved; // db reserverd MB
	private double[] dbData; //data size for each db
	private double[] dbIndex; // index used
	private double[] dbUnused; //unused
	
	/**
	 * Static cache from "host:port" to the server's character set name, shared by all instances;
	 * only getCharSetName writes to it.
	 */
	private static Hashtable sybCharsetHash = new Hashtable();
	
	/**
	 * Constructor - create the SybDbStats object using connection parameters
	 * @param host host where database is located
	 * @param port port where database listens for connection
	 * @param dbName database name
	 * @param user user name
	 * @param passwd password for the user
	 */
	public SybDbStats(String host, String port, String dbName, String user, String passwd){
		
		// The connection is opened right away; a failure leaves conn null instead of throwing from
		// the constructor.
		driver = "com.sybase.jdbc2.jdbc.SybDriver";
		firstUrl = "jdbc:sybase:Tds:";
		conn = getConnection(host, port, user, passwd);
	}
	 
	/**
	 * calulates the stats for the database
	 * return true or false
	 */
	public boolean executeDbSpace(){
		
		if(conn==null) {
			System.out.println("SybDbStats: ExecuteDBSpace :Failed to establish a connection!");
			return false;
		}
		
		// getDatabases returns null only when the listing query fails; an empty server gives
		// zero-length arrays and a true result.
		ArrayList dbList = getDatabases(conn);
		
		if(dbList==null){
			dbNames = null;
			return false;
		}
		
		int num = dbList.size();
		dbNames = new String[num];
		dbSize = new double[num];
		dbUtil = new double[num];
		dbReserved = new double[num];
		dbData = new double[num];
		dbIndex = new double[num];
		dbUnused = new double[num];
		
		//for each database, get the db space usage stats
		for(int i=0; i<num; i++){
			String name = (String) dbList.get(i);
			dbNames[i] = name;
			
			// getSpaceUsageFor writes slot i of every array and stores -1 values on failure, so
			// one bad database does not stop the loop.
			getSpaceUsageFor(conn, name,i);
		}
		
		return true;
	}
	
	/**
	 * calculate db stats
	 * @return true or false
	 */
	public boolean executeDbSpace(ArrayList dbsToInclude, ArrayList dbsToExclude){
		
		if(conn==null) {
			System.out.println("SybDbStats: ExecuteDBSpace :Failed to establish a connection!");
			return false;
		}
		
		ArrayList dbList = new ArrayList();
		// A non-empty include list wins and the exclude list is then ignored. The list is cloned
		// so the caller's object is not filled or altered, and names that are not on the server
		// get -1 values later.
		if(dbsToInclude!=null && dbsToInclude.size()>0){  //include all these databases
			dbList = (ArrayList) dbsToInclude.clone();
			
		}else{ //exclude the databases, then include rest
			ArrayList allDbs = getDatabases(conn);
			
			if(allDbs==null){
				dbNames = null;
				return false;
			}
		
			for(int i=0; i<allDbs.size(); i++){
				String name = (String)  allDbs.get(i);
				
				// Example: all databases [master, tempdb, sales] with exclude [tempdb] gives
				// [master, sales]; a null exclude list keeps every database.
				if(dbsToExclude!=null && dbsToExclude.contains(name)) {
					continue;
				}
				dbList.add(name);
			}
		}
		
		
		if(dbList==null){
			dbNames = null;
			return false;
		}
		
		int num = dbList.size();
		dbNames = new String[num];
		dbSize = new double[num];
		dbUtil = new double[num];
		dbReserved = new double[num];
		dbData = new double[num];
		dbIndex = new double[num];
		dbUnused = new double[num];
		
		//for each database, get the db space usage stats
		for(int i=0; i<num; i++){
			String name = (String) dbList.get(i);
			dbNames[i] = name;
			
			getSpaceUsageFor(conn, name,i);
		}
		
		return true;
	}
	
	/**
	 * calling program will call executeDbSpace method to calculate stats, it can then invoke
	 * this method to retrieve the dbspace for each database.
	 * @return ArrayList - containing values for dbSize, util, reserved, data,index,unused
	 */
	public ArrayList getDbSpaceStats(String dbName){
		
		// Values always come back in this order: size MB, utilization percent, reserved, data,
		// index, unused.
		int num = 6; //number of entities to add
		
		if(dbNames!=null && dbNames.length!=0){
			
			// Linear search with case-sensitive equals; the first matching slot is used.
			int k = -1;
			
			for(int i=0; i<dbNames.length; i++){
				if(dbNames[i].equals(dbName)) {
					k = i;
					break;
				}
			}
			
			// An unknown name gets six -1.0 values, the same as the not-yet-calculated case below,
			// so callers cannot tell the two apart.
			if(k<0){ //dbName not found in the stored arrays
				ArrayList stats = new ArrayList(num);
				for(int i=0; i<num; i++) stats.add(new Double(-1.0));
				
				return stats;
			}
			
			ArrayList stats = new ArrayList(num);
			stats.add(new Double(dbSize[k]) );
			stats.add(new Double(dbUtil[k]) );
			stats.add(new Double(dbReserved[k]) );
			stats.add(new Double(dbData[k]) );
			stats.add(new Double(dbIndex[k]) );
			stats.add(new Double(dbUnused[k]) );
			
			return stats;
				
		}
			
		ArrayList stats = new ArrayList(num);
		for(int i=0; i<num; i++) stats.add(new Double(-1.0));
				
		return stats;
	}
		
	
	/**
	 * for the given query, return an arraylist of results with delimiter. 
	 * @param query
	 * @param delim
	 * @return arraylist of results
	 */
	public ArrayList executeQuery(String query, String delim){
		
		if(conn==null) {
			System.out.println("SybDbStats: execute Query : Failed to establish a connection!");
			return null;
		}
		
		Statement stmt=null;
		ResultSet rs=null;
		
		ArrayList results = new ArrayList();
		
		try{

			stmt = conn.createStatement();
			rs = stmt.executeQuery(query);
			
			if(rs==null){
				closeStmt(stmt);
				return null;
			}

			
			ResultSetMetaData meta = rs.getMetaData();
			int numCols = meta.getColumnCount();
			while(rs.next()) {
                String tempStr =  "";
                StringBuffer buff = new StringBuffer();
                
                // JDBC columns are 1-based. Each value is trimmed and joined with delim, with no
                // delimiter after the last; row (a, b, c) with "|" becomes "a|b|c".
                for(int ind = 1; ind<=numCols ; ind++) {
                    try {
                        tempStr = rs.getString(ind);
                        tempStr = tempStr.trim();
                        
                    }catch(Exception ex){}
                    buff.append(tempStr);
                    
                    if(ind<numCols) buff.append(delim);
                }
                results.add(buff.toString());
            }

			closeRs(rs);
            closeStmt(stmt);
			
		}catch(Exception ex){
			ex.printStackTrace();
			closeRs(rs);
            closeStmt(stmt);
		}

		return results;
	}
	
	
	/**
	 * executes the query 
	 * @param query
	 */
	
	public void execute(String query){
		
		if(conn==null) {
			System.out.println("SybDbStats: execute : Failed to establish a connection!");
			return;
		}
		
		Statement stmt=null;
		
		try{

			stmt = conn.createStatement();
			// Any result is discarded; the class uses this to issue dbcc traceon before reading
			// SQL text.
			stmt.execute(query);
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			closeStmt(stmt);
		}
	}

	
	/**
	 * closes the connection object
	 */
	public void close(){

		if(conn==null) return;

		try{
			conn.close();
		}catch(Exception ex){}

	}
	
	private SybConnection getConnection(String hostname, String port, 
		String username, String passwd){

		// Without a database name the URL is just host and port, so the server's default database
		// applies.
		return getConnection( hostname,  port,  username,  passwd, false);
	}

	private SybConnection getConnection(String hostname, String port, 
		String username, String passwd, boolean useDBName){
		
		try{

			String iniFileName = "";
			String dbName = "";
			
			// Fallback character set, used when the server's own cannot be obtained.
			String charsetVal = "iso_1";
			
			String charKey = new StringBuffer().append(hostname).append(":").append(port).toString();
			
			// A cached entry for this host:port is used directly; otherwise getCharSetName asks
			// the server, and a non-empty answer replaces the fallback.
			if(sybCharsetHash != null && 
				sybCharsetHash.size() > 0) {
					
				if(sybCharsetHash.containsKey(charKey)) {
					charsetVal = (String)sybCharsetHash.get(charKey);
				}
				else {
					String tempCharset = getCharSetName(hostname,port,username,passwd);
					if(tempCharset != null && tempCharset.length() > 0) { 
						charsetVal = tempCharset;
					}
				}
			}
			else {
				String tempCharset = getCharSetName(hostname,port,username,passwd);
				if(tempCharset != null && tempCharset.length() > 0) { 
						charsetVal = tempCharset;
				}
				
			}
			
			
			Class.forName(driver);

			String url = ""; 
			// With useDBName, DB_NAME is read from section EG_SYBASE of eg_sybase.ini in the agent
			// config directory and appended to the URL; host h, port 5000, database x gives
			// jdbc:sybase:Tds:h:5000/x.
			if(useDBName) {
				iniFileName = new StringBuffer().append(EgConfigInfo.egAgentConfigDir).append("eg_sybase.ini").toString();
				IniFile iniFile = new IniFile(iniFileName);
			
				dbName = iniFile.getValue("EG_SYBASE","DB_NAME");
				
				url = new StringBuffer("jdbc:sybase:Tds:").append(hostname).append(":").append(port).append("/").append(dbName).append("").toString();
			}
			else {
				url = new StringBuffer("jdbc:sybase:Tds:").append(hostname).append(":").append(port).toString();
			}

			Properties props = new Properties();
			props.put("user", username);
			props.put("password", passwd);
			props.put("charset",charsetVal);
			props.put("IS_CLOSED_TEST","INTERNAL");
			
			
			// The connection is stored in the field as well as returned.
			conn = (SybConnection) DriverManager.getConnection(url, props);
		
			return conn;

		}catch(Exception ex){
			// A refused connection gets an extra console message. Every exception prints its stack
			// trace, and conn keeps its previous value.
			if(ex.toString().indexOf("java.net.ConnectException")>=0)
			System.out.println("\nConnection could not be established with the Sybase Adaptive server.\n");
			ex.printStackTrace();
		}
		

		return conn;
	}
	
	/**
	 * returns the SQL text of the given spid, captured from the messages
	 * produced by dbcc sqltext
	 * @param spid
	 * @return the SQL text
	 */
	
	public String  getCommandFor(String spid){
		if(conn == null) return null;
		
		String query;
		try{
			// The spid is parsed as an integer so only a number is placed in the dbcc text; a
			// non-numeric spid returns null without running anything.
			query = "dbcc sqltext("+Integer.parseInt(spid)+")";
		}catch(NumberFormatException nfe){
			return null;
		}
		
		SybStatement stmt = null;
		
		// Cleared so that text captured for an earlier spid cannot be returned for this one.
		sqlText = "";
		
		try{
			// dbcc sqltext output arrives as server messages rather than rows, so the handler
			// passes each message to parseMessage and returns the same exception object it was
			// given.
			conn.setSybMessageHandler(new SybMessageHandler()				
			{
				public SQLException messageHandler(SQLException e)				
				{						
					String sqlTextStr = "";
					
					if (e != null) {
						parseMessage(e.getMessage());
					}
					return(e);
				}			
			});			
			stmt = (SybStatement) conn.createStatement();
			// executeUpdate is used because the command yields messages, not a result set.
			stmt.executeUpdate(query);
		} catch (Exception exc) {
			System.err.println(exc);
			exc.printStackTrace();
		}
		finally
		{				
			if (stmt != null)
			try						
			{							
				stmt.close();							
					stmt = null;
				}						
				catch  (Exception exc)						
				{							
					exc.printStackTrace();						
				}							
		}	
		
		// sqlText is a field that is cleared before the statement runs. If no "SQL Text:"
		// message arrives, an empty string is returned.
		if(sqlText != null && sqlText.length() > 0) { 
			// Line breaks become spaces so the text is one line; "select *\r\nfrom t" becomes
			// "select *  from t".
			sqlText = sqlText.replace('\r',' ');
			sqlText = sqlText.replace('\n',' ');
		}
		
		return sqlText;
	}
	
	
	/**
	 * Only messages starting with "SQL Text:" (any case, after leading whitespace) are kept.
	 * Everything after the first colon is stored, so " SQL Text: select 1" gives " select 1"; a
	 * later matching message overwrites an earlier one.
	 */
	private void parseMessage(String sMessage) {
		
		if(sMessage.trim().toUpperCase().startsWith("SQL TEXT:")) {
			sqlText = "";
			sqlText = sMessage;

			int colonIndex = sqlText.indexOf(":");
		
			if(colonIndex != -1) sqlText = sqlText.substring(colonIndex + 1);				
		}
	}
	
	
	/**
	 * Groups sysprocesses by program. Score is total cpu divided by total seconds logged in, and
	 * the badness factor is score per client. Two clients with cpu 100 and 50, logged in 100 and
	 * 50 seconds, give score 150/150 = 1.0 and factor 0.5. Rows are ordered by score, highest
	 * first.
	 */
	public ArrayList getTopApps(){

		Statement stmt = null;
        ResultSet rs = null;
		
		String query = "" +
		"SELECT convert(varchar(64), program_name) as Program, count(*) as CliCount, " +
		"convert(float, sum(cpu)) / convert(float, sum(datediff(second, loggedindatetime, getdate()))) as score,  " +
		"convert(float, sum(cpu)) / convert(float, sum(datediff(second, loggedindatetime, getdate()))) / count(*) as ProgramBadnessFactor " +
		"FROM master.dbo.sysprocesses " +
		"WHERE datediff(second,loggedindatetime, getdate()) > 0 and spid > 10 and program_name!='' " +
		"GROUP BY  convert(varchar(64), program_name) " +
		"ORDER BY score DESC";
		
        ArrayList sharedArrayList = new ArrayList();
        String val = "";
		
        try{
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            
            if(rs==null){
                closeStmt(stmt);
                return null;
            }

            
			// one entry per program: name, client count, score and badness factor
            while(rs.next()){
                val="";
				
				ArrayList temp = new ArrayList();

                String programName = rs.getString(1).trim();
                long clientsCount = rs.getLong(2);
                double score = rs.getDouble(3);
                double badnessFactor = rs.getDouble(4);

				temp.add(programName);
				temp.add(new Long(clientsCount));
				temp.add(new Double(score));
				temp.add(new Double(badnessFactor));
				
				sharedArrayList.add(temp);
				
            }
            
			closeRs(rs);
            closeStmt(stmt);

        }catch(Exception ex){
            ex.printStackTrace();
            closeRs(rs);
            closeStmt(stmt);
        }
		
		// Each entry is a four-element list; after an exception the entries gathered so far are
		// returned.
		return sharedArrayList;
	}
	
	/**
	 * Lists each qualifying process with PScore = cpu / seconds since login, highest first, then
	 * adds its current SQL text.
	 */
	public ArrayList getAppDetails(){
		System.err.println("Inside the getAppDetails");
		Statement stmt = null;
        ResultSet rs = null;
		
		String query = "SELECT spid, convert(varchar(64),db_name(dbid)) as DBName, "+
						"cpu, datediff(second,loggedindatetime, getdate()) as Secs, " +
						"convert(float, cpu) / datediff(second,loggedindatetime, getdate()) as PScore, " +
						"convert(varchar(64), hostname) as Host, " +
						"convert(varchar(128), program_name) as Program, " +
						"convert(varchar(12), suser_name(suid)) as Login " +
						"FROM master.dbo.sysprocesses " +
						"WHERE datediff(second,loggedindatetime, getdate()) > 0 and spid > 10 and program_name !='' " +
						"ORDER BY PScore desc";
		
		if(conn == null) {
			System.out.println("SybDbStats: getAppDetails :Failed to establish a connection!");
			return null;
		}
		
		ArrayList sharedArrayList = new ArrayList();
		
		try{
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            if(rs==null){
                closeStmt(stmt);
                return null;
            }
			
			String val = "";
			
            while(rs.next()){
                val = "";
                ArrayList temp = new ArrayList();

                String spid = rs.getString(1).trim();
                String databaseName = rs.getString(2).trim();
                double cpuUsage = rs.getDouble(3);
                double execTime = rs.getDouble(4);
                double dcs = rs.getDouble(5);
                // hostname may be null, which is reported as "-".
                String clientName = rs.getString(6);
				if(clientName != null) {
					clientName = clientName.trim();
				}
				else { 
					clientName = "-";
				}
               
				String programName = rs.getString(7).trim();
				
				// Entry layout: spid, database, host, program, cpu, seconds, PScore; the SQL text
				// is appended later as index 7.
				temp.add(spid);
				temp.add(databaseName);
				temp.add(clientName);
				temp.add(programName);
				temp.add(new Double(cpuUsage));
				temp.add(new Double(execTime));
				temp.add(new Double(dcs));
				
				sharedArrayList.add(temp);
			}
			
			if(sharedArrayList != null) {
				if(sharedArrayList.size() > 0) {
					// The trace command is issued once on the same connection before any dbcc
					// sqltext call, and only when there is at least one process.
					execute("dbcc traceon(3604,1)");
					for(int i=0; i<sharedArrayList.size(); i++){
						ArrayList temp = (ArrayList)sharedArrayList.get(i);
						// getCommandFor may add null (connection missing or spid not numeric) or
						// an empty string when no text message arrived.
						temp.add(getCommandFor((String)temp.get(0)));
					}
				}
			}

			// The result set is closed only after the getCommandFor calls, which run while it is
			// still open.
			closeRs(rs);
            closeStmt(stmt);

        }catch(Exception ex){
            ex.printStackTrace();
            closeRs(rs);
            closeStmt(stmt);
        }
		return sharedArrayList;
	}
	
	/**
	 * Returns processes that hold locks, are not blocked themselves, and block another process
	 * whose time_blocked exceeds 30. The trailing print statements produce messages, not rows.
	 */
	public ArrayList getBlockers(){
		
		Statement stmt = null;
        ResultSet rs = null;
		
		String query1 = "select distinct 'blocker' = p.spid, " +
					"'login' = convert(varchar(12), suser_name(p.suid)), " +
					"'Time' = getdate(), " +
					"'database' = convert(varchar(12), " +
					" db_name(p.dbid)), " +
					"cmd, " +
					"physical_io, " +
					"memusage, " +
					"hostprocess " +
					"from master..syslocks l, master..sysprocesses p " +
					"where p.spid = l.spid " +
					"and p.blocked=0 " +
					"and exists " +
					" (select * from master..sysprocesses p2 " +
					"\twhere p2.blocked = p.spid " +
					"\tand time_blocked > 30 " +
					"\t) " +
					"if @@rowcount > 0 " +
					"begin " +
					"print '' " +
					"print 'Some blocking is normal.  If blocking persists, record the' " +
					"print 'information above and use the kill SPID command to kill the' " +
					"print 'blocking process.  Use the SPID from the blocker column.' " +
					"end " +
					"else " +
					"print 'No blocking detected at this time.'";
					
		
	
		if(conn == null) {
			System.out.println("SybDbStats: getBlockers :Failed to establish a connection!");
			return null;
		}
		
		ArrayList sharedArrayList = new ArrayList();
		
		try{
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query1);
            if(rs==null){
                closeStmt(stmt);
                return null;
            }
			
			String val = "";
			
            while(rs.next()){
                val = "";
                ArrayList temp = new ArrayList();

                String blocker = rs.getString(1).trim();
                String login = rs.getString(2).trim();
                String time = rs.getString(3).trim();
                String database = rs.getString(4).trim();
                String cmd = rs.getString(5);
				double physicalIO = rs.getDouble(6);
				double memusage = rs.getDouble(7);
				String host = rs.getString(8);
               
				
				// Entry layout: blocker spid, login, database, cmd, physical I/O, memory use; cmd
				// is replaced below.
				temp.add(blocker);
				temp.add(login);
				temp.add(database);
				temp.add(cmd);
				temp.add(new Double(physicalIO));
				temp.add(new Double(memusage));
				
				
				sharedArrayList.add(temp);
            }
			
			if(sharedArrayList != null) {
				if(sharedArrayList.size() > 0) {
					execute("dbcc traceon(3604,1)");
					for(int i=0; i<sharedArrayList.size(); i++){
						ArrayList secondLevelArrayList = (ArrayList)sharedArrayList.get(i);
						// replace the cmd column with the SQL text of the blocker
						secondLevelArrayList.set(3,getCommandFor((String)secondLevelArrayList.get(0)));
					}
				}
			}
			
			
			closeRs(rs);
            closeStmt(stmt);

        }catch(Exception ex){
            ex.printStackTrace();
            closeRs(rs);
            closeStmt(stmt);
        }
		
		return sharedArrayList;
	}
	
	/**
	 * Switches the connection's current database with USE and runs sp_spaceused, which returns two
	 * result sets: first database_size, then reserved, data, index_size and unused. Later
	 * statements on conn run in the last database measured here.
	 */
	private void getSpaceUsageFor(SybConnection sybConn, String dbName, int ind){
		
		SybStatement stmt = null;
		ResultSet rs = null;
		
		
		String useStmt = "USE ";
		String sp_db_stmt = "sp_spaceused";
		
		String db_size_str = "";
		String overhead_str = "";
		String reserved_str = "";
		String data_str = "";
		String index_size_str = "";
		String unused_str = "";
		
		
		
		// isDatabaseOnServer reruns the full database listing for each database checked.
		if(!isDatabaseOnServer(sybConn, dbName)){
			dbSize[ind] = -1;
			dbUtil[ind] = -1;
			dbReserved[ind] = -1;
			dbData[ind] = -1;
			dbIndex[ind] = -1;
			dbUnused[ind] = -1;
			
			return ;
		}
		
		String useStr = new StringBuffer(useStmt).append(dbName).toString();
		
		try{

			stmt = (SybStatement) sybConn.createStatement();
			stmt.execute(useStr);
			rs = stmt.executeQuery(sp_db_stmt);
			
			if(rs==null){
				closeStmt(stmt);
				
				dbSize[ind] = -1;
				dbUtil[ind] = -1;
				dbReserved[ind] = -1;
				dbData[ind] = -1;
				dbIndex[ind] = -1;
				dbUnused[ind] = -1;
				
				return ;
			}
			
			
			// If several rows come back, the last row's value is kept.
			while(rs.next()){
				db_size_str = rs.getString("database_size");
			}
			
			closeRs(rs);

			// Moves to the second result set; if there is none, the four strings stay empty and
			// parse to -1.
			boolean never_mind = stmt.getMoreResults();

			if(never_mind) {
				rs = stmt.getResultSet();
				if(rs==null){
					closeStmt(stmt);
					// This return leaves slot ind holding the 0.0 defaults from array creation.
					return;
				}
				
				while(rs.next()){
				
					reserved_str = rs.getString("reserved");
					data_str = rs.getString("data");
					index_size_str = rs.getString("index_size");
					unused_str = rs.getString("unused");
					
				}
				
				closeRs(rs);
				
			}

			closeStmt(stmt);
			
			double d_db_size = -1;
			double d_db_utilized_size = -1;
			double d_db_reserved = -1;
			double d_db_data = -1;
			double d_db_index = -1;
			double d_db_unused = -1;
			
			d_db_size = parse(db_size_str);
			
			d_db_reserved = parse(reserved_str);
			
			d_db_data = parse(data_str);
			
			d_db_index = parse(index_size_str);
			
			d_db_unused = parse(unused_str);
			
			// Utilization is reserved as a percentage of size: 100 MB size with 25 MB reserved
			// gives 25.0. A zero size leaves it at -1.
			if(d_db_size != 0) {
				d_db_utilized_size = (d_db_reserved*100.0)/d_db_size;
			}
			
			dbSize[ind] = d_db_size;
			dbUtil[ind] = d_db_utilized_size;
			dbReserved[ind] = d_db_reserved;
			dbData[ind] = d_db_data;
			dbIndex[ind] = d_db_index;
			dbUnused[ind] = d_db_unused;
		
		}catch(Exception ex){
			ex.printStackTrace();
			System.out.println("Exception === " + ex.getMessage());
			closeRs(rs);
			closeStmt(stmt);
			
			dbSize[ind] = -1;
			dbUtil[ind] = -1;
			dbReserved[ind] = -1;
			dbData[ind] = -1;
			dbIndex[ind] = -1;
			dbUnused[ind] = -1;
			
			return ;
		}
		
		return ;
	}
	
	
	private boolean isDatabaseOnServer(SybConnection sybConn, String dbName){
		if(dbName==null) return false;
		ArrayList names = getDatabases(sybConn);
		return names!=null && names.contains(dbName);
	}
	
	/**
	 * Expects "<number> <unit>" and returns megabytes: "12.5 MB" gives 12.5 and "2048 KB" gives
	 * 2.0. Empty text, text without MB or KB, or fewer than two tokens gives -1. A non-numeric
	 * first token throws NumberFormatException, which getSpaceUsageFor catches.
	 */
	private double parse(String db_size_str) {
		
		if(db_size_str==null || db_size_str.length()==0) return -1;
		
		double db_size = -1;
		
		// The unit is detected anywhere in the text, but only the second token decides whether KB
		// scaling applies.
		if(db_size_str.indexOf("MB")>=0 || db_size_str.indexOf("KB")>=0){			
			StringTokenizer tok = new StringTokenizer(db_size_str);
			if(tok.countTokens()<2) return -1;
			
			String d_db_size = tok.nextToken();
			db_size = Double.parseDouble(d_db_size);
			
			String typ = tok.nextToken();
			if(typ.equalsIgnoreCase("KB")) {
				db_size = db_size/1024;	
			}
					
			return db_size;
		}

		
		
		return db_size;
	}
	
	/**
	 * Close errors are ignored.
	 */
	private void closeStmt(Statement st){
		if(st!=null)
		try{
			st.close();
			st = null;
		}catch(Exception ex){}
	}
	
	private void closeRs(ResultSet rs){
		if(rs!=null)
		try{
			rs.close();
			rs = null;
		}catch(Exception ex){}
	}

	/**
	 * Returns names in server order with duplicates skipped; null means the query failed, while an
	 * empty list means no rows.
	 */
	private ArrayList getDatabases(SybConnection sybConn){
		
		SybStatement stmt = null;
		ResultSet rs = null;
		
		ArrayList dbnames = new ArrayList();
		
		String databases = "SELECT name FROM master.dbo.sysdatabases";
		
		try{
			
			stmt = (SybStatement) sybConn.createStatement();
			rs = stmt.executeQuery(databases);
			while(rs!=null && rs.next()){
				String name = rs.getString(1);
				
				if(dbnames.indexOf(name)>=0) continue;
				dbnames.add(name);
			}

			closeRs(rs);
			closeStmt(stmt);
			
		}catch(Exception ex){
			ex.printStackTrace();
			System.out.println("Exception === " + ex.getMessage());
			closeRs(rs);
			closeStmt(stmt);
			return  null;
		}

		return dbnames;

	}
	
	/**
	 * executes the query to get db space utilization, using the include-exclude list.
	 */
	public Hashtable executeDbSpaceUsingQuery(ArrayList dbsToInclude, ArrayList dbsToExclude){
		
		// One query sums sysusages rows per database. Rows with segmap other than 4 count toward
		// size and reserved space, and unused space sums all rows. str() returns the figures as
		// text, which getDoubleValue turns back into numbers.
		Hashtable spaceUtil = new Hashtable();
		
		SybStatement stmt = null;
		ResultSet rs = null;
		
		String query = "select Database_name = convert(char(20),db_name(d.dbid)),"+
                  		"database_size=str(sum(case when u.segmap != 4 then "+
                  			"u.size*4096/1048576 end),10,1),"+
                "reserved_data=str(sum(case "+
                    "when u.segmap != 4 then "+
                    "size-curunreservedpgs(u.dbid,u.lstart,u.unreservedpgs) "+
                	"end)*4096/1048576,10,1),"+
                "unused_space=str(sum(curunreservedpgs(u.dbid,u.lstart,u.unreservedpgs))*4096/1048576,10,1) "+
                "FROM master.dbo.sysdatabases d,master.dbo.sysusages u "+
                "WHERE u.dbid = d.dbid GROUP BY d.dbid ORDER BY db_name(d.dbid)";

		if(conn==null) {
			System.out.println("SybDbStats: executeDbSpaceUsingQuery :Failed to establish a connection!");
			return null;
		}

		try{

			stmt = (SybStatement) conn.createStatement();
			rs = stmt.executeQuery(query);
			
			String db_name_str = "";
			String db_size_str = "";
			String reserved_str = "";
			String unused_str = "";
			
			/* -5 marks a value that is not applicable */ 
			
			double db_size = -5;
			double res_size = -5;
			double unused_size = -5;
			double util = -5;

			while(rs!=null && rs.next()){
				
				db_name_str = rs.getString(1);
				db_size_str = rs.getString(2);
				reserved_str = rs.getString(3);
				unused_str = rs.getString(4);
				
				// A non-empty include list drops every name not in it, and the exclude list is
				// still checked for the names kept: include [a, b] with exclude [b] keeps only a.
				if(dbsToInclude!=null && dbsToInclude.size()>0 && 
					!dbsToInclude.contains(db_name_str)) {
						continue;
				}
				else if(dbsToExclude!=null && dbsToExclude.size()>0 &&
					dbsToExclude.contains(db_name_str)) {
						continue;
				}
				
				db_size = getDoubleValue(db_size_str);
					
				res_size = getDoubleValue(reserved_str);
				unused_size = getDoubleValue(unused_str);
				
				// util is only recomputed when the size is non-zero.
				if(db_size!=0)
					util = (res_size*100.0)/db_size;
				
				ArrayList stats = new ArrayList();
				
				// Same six-slot layout as getDbSpaceStats, with data and index set to -5 because
				// this query does not produce them.
				stats.add(new Double(db_size));
				stats.add(new Double(util));
				stats.add(new Double(res_size));
				stats.add(new Double(-5));
				stats.add(new Double(-5));
				stats.add(new Double(unused_size));
			
				spaceUtil.put(db_name_str,stats);
			}

			closeRs(rs);
			closeStmt(stmt);

		}catch(Exception ex){
			ex.printStackTrace();
			System.out.println("Exception === " + ex.getMessage());
			closeRs(rs);
			closeStmt(stmt);
			return  null;
		}

		return spaceUtil;
	}
	
	/**
	 * null, empty, "none" or unparseable text all give 0.0. Double.parseDouble ignores the leading
	 * spaces that str() pads with.
	 */
	private double getDoubleValue(String str){
		
		double d = 0.0;
		
		if(str==null || str.length()==0 || str.equalsIgnoreCase("none")) return d;
		
		try{
			d = Double.parseDouble(str);
		}catch(Exception ex){
			d = 0.0;
		}
		
		return d;
		
	}
	
	/**
	 * returns the default character set of the server
	 */
	public static String getCharSetName(String host, 
												 String port, String user, String pwd) {

		// Same "host:port" key format as getConnection.
		String charKey = new StringBuffer().append(host).append(":").append(port).toString();
		String serverCharset = "";
		
		// A cached answer is returned without opening a connection.
		if(sybCharsetHash != null && sybCharsetHash.size() > 0) { 
			if(sybCharsetHash.containsKey(charKey)) {
				serverCharset = (String)sybCharsetHash.get(charKey);
				return serverCharset;
			}
		}		
		
		SybConnection con = null;
        SybPreparedStatement cs = null;
        ResultSet rs = null;
        String url = "jdbc:sybase:Tds:" + host + ":" + port;
		
        try{
			Class.forName ("com.sybase.jdbc2.jdbc.SybDriver");

            Properties props = new Properties();
			props.put( "user", user);
			props.put( "password", pwd);
			// Connects with iso_1 because the server's own character set is not known yet.
			props.put( "charset", "iso_1" );
			props.put( "IS_CLOSED_TEST", "INTERNAL");
			props.put("REPEAT_READ", "false");
					
			try {
				con = (SybConnection)DriverManager.getConnection(url,props);
			}
			catch (Exception e) {
                System.out.println("Connection failed for targetHost :"+host);
				System.out.println("Returning charset as empty for targetHost :"+host);
				
				e.printStackTrace(); 
				return null;	
			}		
			if (con == null)
			{
				System.out.println("Connection is null for targetHost :"+host);
				System.out.println("Returning charset as empty for targetHost :"+host);
				
				return null;
			}
			con.setAutoCommit(false );
			try{
				// sp_serverinfo server_csname returns the character set name; if it returns
				// several rows, the first column of the last row is kept.
				cs = (SybPreparedStatement)con.prepareCall("{"+"call sp_serverinfo server_csname"+"}");

			}catch(Exception sqle){
				sqle.printStackTrace();
                if(con != null){
                    try{
                        con.close();
                        con = null;
                    }catch(Exception ex){
                        ex.printStackTrace();
						return null;
                    }
                }
                return null;
			}
			rs = cs.executeQuery();

			while ( rs.next() )
			{
				serverCharset = rs.getString( 1 );
			}
			
			// Cached under host:port so later calls for the same server skip this extra
			// connection.
			sybCharsetHash.put(charKey,serverCharset);
			System.out.println("Default CharacterSet :: " +serverCharset + " For the index :"+charKey);
            
        }catch(Exception e){
           // An error after connecting is printed, and the value read so far is returned without
           // being cached if the failure came before the put.
           e.printStackTrace();
           
        }
        finally{

            // The result set, statement and connection are closed in that order, each on its own
            // so that one failure does not skip the others.
            if (rs != null)
			{
				try
				{
					rs.close();
					rs = null;
				}
				catch  (Exception exc)
				{
				}
			}

            if (cs != null)
			{
				try
				{							
					cs.close();							
					cs = null;
				}
				catch  (Exception exc)
				{				
					exc.printStackTrace();
				}
			}

             if(con != null)
			{
				try
				{
					con.close();
					con = null;
				}
				catch  (Exception exc)
				{
					exc.printStackTrace();
				}
			}
		}
		
		return serverCharset;
	}
}
