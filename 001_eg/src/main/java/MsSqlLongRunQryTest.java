/*
 * Collects long-running SQL Server queries for each user database and reports two measures per
 * database: the mean and the largest per-execution elapsed time, in seconds. The constructor
 * normalises the configuration and builds the SQL text and connection options once.
 * computeMeasures then lists the databases, runs the joined statistics query, and fills both a
 * per-database totals table and longRunDDHash. longRunDDHash holds field-separated detail rows
 * keyed by database name, which MsSqlLongRunQryTest_DD reads when it uploads details; freeTest
 * empties it. Each call opens and closes its own connection, while the version check result is
 * kept on the instance.
 */
import com.eg.IPV6Helper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class MsSqlLongRunQryTest extends GenericTest{
	/**
	 * Threshold in microseconds that is spliced into s_query3; the default of 1000000 is one
	 * second, and it is also used when the configured value fails to parse.
	 */
	public String avgElapsedExec = "1000000";
	
	/**
	 * Two measures per database: mean elapsed time, then longest elapsed time.
	 */
	private static final int i_measureCount = 2;
	/**
	 * Maps a database name to an ArrayList of detail row strings, capped at noOfRecords per
	 * database; computeMeasures never clears it, so rows stay until freeTest replaces the table.
	 */
	public Hashtable longRunDDHash = new Hashtable();
	
	private String user = new String("");
	private String passwd = new String("");
	private String instance = new String("");
	private String domain = new String("");	
    private String ssl = "false";
    private String recordsCount = "";
    private String avgElapsedPerExec = "";
    private Connection conn = null;
    /**
     * isvalidTest is only meaningful once validCheckDone is true, because the version check runs
     * on the first computeMeasures call only.
     */
    private boolean isvalidTest = false;
    private boolean validCheckDone = false;
    /**
     * Shared by every instance and filled once from EgTesterInfo under the sync0 lock in the
     * constructor; an empty value means it is not loaded yet.
     */
    private static String fieldSep = new String("");
	private static String sync0 = new String("x");
	/**
	 * Upper-cased database names to skip; stays null when exclude_info is empty or none.
	 */
	ArrayList excludeInfo;
	String s_query1 = "";
	String s_query2 = "";
	String s_query3 = "";
    StringBuffer sb_query = null;
    private boolean isNTLMv2 = false;
    public String useoption = "";
    private boolean firstTime= true;
    private Properties infoProperties;
    /**
     * Keeps the unsupported-version message to a single log entry per instance.
     */
    private boolean isMessageLogged = false;

	public MsSqlLongRunQryTest(String[] arguments) {
		super(arguments);
		setMeasureCount(i_measureCount);
  		user   = getValueForParam ("user");
  		passwd = getValueForParam ("password");
  		instance = getValueForParam ("instance");
  		domain = getValueForParam ("domain");
  		ssl = getValueForParam ("ssl");
  		recordsCount = getValueForParam("top_n_query");
  		avgElapsedPerExec = getValueForParam ("avg_elapsed_per_exec");
        // A missing value or none keeps the one-second default. The setting is in seconds and is
        // scaled to microseconds to match the statistics columns, e.g. 0.5 becomes 500000 before
        // round is applied.
        if (avgElapsedPerExec != null && !avgElapsedPerExec.equalsIgnoreCase("none")){
        	try{
//        	 convert to microsecond
            	avgElapsedExec = round(Double.parseDouble(avgElapsedPerExec)*1000000,4);      		    	
            }catch(NumberFormatException nEx){
            	avgElapsedExec = "1000000";
            	nEx.printStackTrace();
            }
         }	

  		// Comma-separated list; each name is trimmed and upper-cased so it compares with
  		// upper-cased database names, e.g. " Sales , hr" yields SALES and HR.
  		String s_includeInfo = getValueForParam ("exclude_info");
  		if ( s_includeInfo != null && s_includeInfo.length()>0 && !s_includeInfo.equalsIgnoreCase("none") ) {
  			try{
				StringTokenizer st = new StringTokenizer (s_includeInfo, ",");
				excludeInfo =new ArrayList();
				while (st.countTokens() > 0) {
					String s_temp = st.nextToken().trim().toUpperCase();
					excludeInfo.add(s_temp);
				}
  			}catch(Exception ex ) {
  				logToErrorFile("Error :"," MsSqlQueryWaitTest StringTokenizer ", ex.toString());
				ex.printStackTrace();
  			}
		}
  		String isntlmv2_config = getValueForParam("isntlmv2");
		// Accepts true, yes or y in any case; anything else, including null, turns NTLMv2 off.
		if ( isntlmv2_config !=null && (isntlmv2_config.trim().equalsIgnoreCase("true") || isntlmv2_config.trim().equalsIgnoreCase("yes") || isntlmv2_config.trim().equalsIgnoreCase("y")))
			isNTLMv2 =true;
		else
			isNTLMv2 =false;
  	
		// Only y and yes are rewritten to true; other values, such as true or false, pass through
		// unchanged.
		if( ssl != null && (ssl.trim().equalsIgnoreCase("y") || ssl.trim().equalsIgnoreCase("yes")) ) {
			ssl="true";
		}

		// A missing value, or NULL or none in any case, means an empty credential field; an unset
		// top_n_query becomes 10.
		if ( user == null || user.equalsIgnoreCase("NULL") || user.equalsIgnoreCase("none"))
			user = "";
		if ( passwd == null || passwd.equalsIgnoreCase("NULL") || passwd.equalsIgnoreCase("none"))
			passwd = "";
		if ( instance == null || instance.equalsIgnoreCase("NULL") || instance.equalsIgnoreCase("none"))
			instance = ""; 
		if ( domain == null || domain.equalsIgnoreCase("NULL") || domain.equalsIgnoreCase("none"))
			domain = ""; 
		if ( recordsCount == null || recordsCount.equalsIgnoreCase("NULL") || recordsCount.equalsIgnoreCase("none"))
			recordsCount="10";
//		 get values from dmv tables
		s_query1 ="select name,database_id from sys.databases where name not in ('master','tempdb','model','msdb','ReportServer','ReportServerTempDB')";
		// Inner select of the long-run query: it joins cached query statistics to currently
		// executing requests and their sessions, and cuts the running statement out of the batch
		// text. Statement offsets count bytes of two-byte text, hence the division by 2, and an
		// end offset of -1 means the end of the text.
		sb_query = new StringBuffer();
		sb_query.append("select * from ");
		sb_query.append("( ");
		sb_query.append("select db_name(er.database_id) as dbname,");
		sb_query.append("er.database_id as dbid,");
		sb_query.append("er.session_id as session,");
		sb_query.append("es.login_name as login,");
		sb_query.append("es.host_name as hostname,");
		sb_query.append("es.program_name as program,");
		sb_query.append("es.client_interface_name as client,");
		sb_query.append("qs.sql_handle as sql_handle,");
		sb_query.append("qs.execution_count as exec_count ,");		
		sb_query.append("qs.total_elapsed_time as total_elapsed_time_MicSec,");
		// Per-execution averages divide the totals by execution_count; the times in the statistics
		// view are microseconds.
		sb_query.append("qs.total_physical_reads/execution_count AS Avg_Phy_Reads ,");
		sb_query.append("qs.total_logical_reads/execution_count AS Avg_Logical_Reads,");
		sb_query.append("qs.total_logical_writes/execution_count AS Avg_Logical_Writes,");
		sb_query.append("qs.total_worker_time/execution_count AS Avg_CPU_Time_MicSec,");
		sb_query.append("qs.total_elapsed_time / execution_count as Avg_Elapsed_Time_MicSec,");
		sb_query.append("qs.last_execution_time AS last_execution_time, ");
		sb_query.append("SUBSTRING(st.text, (qs.statement_start_offset/2) + 1,");
		sb_query.append("((CASE qs.statement_end_offset WHEN -1 THEN DATALENGTH(st.text) ELSE qs.statement_end_offset END - qs.statement_start_offset)/2) + 1) AS statement_text ");
		sb_query.append("FROM ");
		sb_query.append("sys.dm_exec_query_stats AS qs ");
		sb_query.append("inner join sys.dm_exec_requests as er on er.sql_handle = qs.sql_handle ");
		sb_query.append("inner join sys.dm_exec_sessions as es on es.session_id= er.session_id ");
		sb_query.append("CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as st ");		
		s_query2 =sb_query.toString();
		// The outer filter keeps only queries whose average elapsed time exceeds the threshold,
		// slowest first, so the per-database cap in computeMeasures keeps the slowest rows.
		s_query3 = new StringBuffer().append(" ) a where Avg_Elapsed_Time_MicSec>")
				.append(avgElapsedExec)
				.append(" ORDER BY Avg_Elapsed_Time_MicSec DESC ").toString();
		

		targetHost = IPV6Helper.getValidIPAddress(targetHost);
		// Connection options are resolved once here against master; computeMeasures reuses
		// useoption and infoProperties to open a fresh connection on every call.
		useoption= ConnectionManager.establishConnection(entity, targetHost, user, passwd, instance, "master", portNo, ssl, isNTLMv2, domain, debug);
		infoProperties = ConnectionManager.getProperties(user, passwd, domain, isNTLMv2);

		// Checked twice, so only the first instance loads the separator; the inner test stops a
		// thread that waited on the lock from loading it again.
		if(fieldSep.length()==0){
			synchronized(sync0){
				if(fieldSep.length()==0){
					EgTesterInfo tobj = new EgTesterInfo("agent");		
					fieldSep = tobj.getDDSeparator1();
				}
			}
		}  		
		needAgentlessDD = true;
	}

	/**
	 * Runs one measurement cycle. On an unsupported server, or when no user database remains after
	 * exclusions, it sets isNewDynamicInfoTest and reports nothing.
	 */
	public void computeMeasures(Hashtable params) {
		
		if( !validCheckDone ){
			isvalidTest =ConnectionManager.checkVersion(entity,targetHost,useoption,infoProperties,debug);
			validCheckDone = true;
		}
	    if(!isvalidTest){
	    	if(!isMessageLogged){
	    		isMessageLogged=true;
		    	logToErrorFile("Info :"," MsSqlLongRunQryTest support from MsSql server 2005 onwards "
		    			, targetHost);
	    	}
	    	isNewDynamicInfoTest = true;
			return;
		}		
		Statement stmt=null;
		ResultSet rs = null;
		String s_utilizing = "";
		Hashtable hash_dbName_AvgElapsedTime = new Hashtable();
		String s_data="";
		String s_totalElapsedTime = "";
		String s_lastExecTime ="";
        String s_statement= "";
        String s_sqlHandle = "";
        String s_execCount = "";
		String m_avgPhyreads = "";
		String m_avgLogicalReads = "";
		String m_avgLogicalWrites = "";
		String m_avgCPUtime = "";
		String m_avgElapsedTime = "";		
		double session_avg_physical_reads = 0d;
		double session_avg_logical_reads =0d;
		double session_avg_logicalwrites= 0d;
		double session_avg_cpu_time = 0d;
		double session_avg_elapsedtime = 0d;	
		
		String rCount = "";
        
		int avg_loops = 0;
		int recordsUsed = 0;
		
		// A top_n_query that is not an integer falls back to 10 rows per database.
		int noOfRecords =10;
		try{
	    	   noOfRecords = Integer.parseInt(recordsCount);
	        }catch(Exception ex){
	     	   noOfRecords =10;
	        }
	
		ArrayList al_sessionID = new ArrayList();
		ArrayList al_dbId = new ArrayList();
		ArrayList al_dbName = new ArrayList();
		conn= ConnectionManager.getConnection(entity, targetHost, useoption, infoProperties, debug);
		if (conn == null) {
			logToErrorFile("ERROR:",entity," connection is null for targetHost :"+ targetHost +
					" reportingName :" + reportingName + " Port :" + portNo +" Instance : "+instance);
			return;
		}
		try {
			stmt = conn.createStatement();
		} catch (Exception e) {
			logToErrorFile("ERROR:",entity+" Failed to Create Statement targetHost :"+ targetHost +
					" reportingName :" + reportingName + " Port :" + portNo +" Instance : "+instance,e.toString());
			closeStmt(stmt);
			closeConn(conn);
			e.printStackTrace();
			return;
		}
		try {
			rs = stmt.executeQuery( s_query1 );
			if (debug) System.out.println("[MsSqlLongRunQryTest] firstquery====>"+s_query1);
				al_sessionID =new ArrayList();
			// Collects database ids and names into parallel lists, skipping any name whose
			// upper-cased form is in excludeInfo.
			while(rs.next()) {
				
				String s_dbname = rs.getString(1);
				String dbname = s_dbname.toUpperCase();
				if( excludeInfo != null && excludeInfo.size() > 0 && excludeInfo.contains( dbname ) ){
					continue;
				}
				al_dbId.add(rs.getString(2));
				al_dbName.add(s_dbname);
				
			} // end while
		}catch(Exception ex ) {
			logToErrorFile("Error :"," MssqlLongRunQryTest execute  first query ", ex.toString());
			closeRs(rs);
			closeStmt(stmt);
			closeConn(conn);
			ex.printStackTrace();
			
		}
		// Continues only when at least one user database survived; otherwise the else branch
		// closes resources and reports nothing.
		if( al_dbId != null && al_dbId.size() != 0 ){
			closeRs(rs);
	//		 STEP 2 iterate on available dbids
			int sessionID = 0;
    	
		try{
			// Seeds each database with [sum of elapsed seconds, longest elapsed seconds, row
			// count], so a database with no long-running query still reports 0 and 0.
			for(int i=0;i<al_dbId.size();i++){
				String s_dbName = (String)al_dbName.get(i);
				ArrayList al_avgElapsedtime_info = new ArrayList();
				al_avgElapsedtime_info.add(new Double(0.0));//avg elapsed time in sec
				al_avgElapsedtime_info.add(new Double(0.0));//longest query in sec
				al_avgElapsedtime_info.add(new Double(0.0));// avg count
				hash_dbName_AvgElapsedTime.put(s_dbName,al_avgElapsedtime_info);
			}
				
			double d_avgElapsedTime = 0d;// for each db avg elapsed time
			double total_d_avgElapsedTime = 0d;//sum of avg elapsed times
			double total_count = 0d;//number of queries summed
			double longest_query = 0d; //longest query after check the config
			ArrayList tempList =new ArrayList();
			String secQuery = new StringBuffer().append(s_query2).append(s_query3).toString();
			System.out.println("[MsSqlLongRunTest]- secQuery : "+secQuery);
			rs = stmt.executeQuery(secQuery);
			int trackId=1;
			// Rows arrive slowest first. Each text field is cut to its column width, and a blank
			// host, program or client becomes a dash.
			while(rs.next()){
				
				String dbName =rs.getString(1).trim();	
				String fullDbName = dbName;
				if(dbName.length() > 32) dbName = dbName.substring(0,31);				
				String dbid = rs.getString(2);
				if(dbid.length() > 32) dbid = dbid.substring(0,31);
				String sessionId = rs.getString(3);
				if(sessionId.length() > 32) sessionId = sessionId.substring(0,31);				
				String loginName = rs.getString(4);
				if(loginName.length() > 64) loginName = loginName.substring(0,63);
				String hostname = rs.getString(5);
				if(hostname == null || hostname.trim().length() == 0) hostname = "-";
				if(hostname.length() > 64) hostname = hostname.substring(0,63);				
				String program = rs.getString(6);
				if(program == null || program.trim().length() == 0) program = "-";
				if(program.length() > 32) program = program.substring(0,31);				
				String client = rs.getString(7);
				if(client == null || client.trim().length() == 0) client = "-";
				if(client.length() > 32) client = client.substring(0,31);				
				String executionCnt = rs.getString(9);
				if(executionCnt.length() > 32) executionCnt = executionCnt .substring(0,31);  
				// convert to sec
				double total_elapsed_timeMilliSec = rs.getDouble(10);		
				// The statistics columns are in microseconds, and dividing by 1000 twice gives
				// seconds, e.g. 2500000 becomes 2.5. Column 15, the per-execution average, drives
				// both measures.
				total_elapsed_timeMilliSec = total_elapsed_timeMilliSec/1000/1000d;				
				String total_elapsed_timeSec = round(total_elapsed_timeMilliSec,4);		
				if(total_elapsed_timeSec.length() > 32) total_elapsed_timeSec = total_elapsed_timeSec .substring(0,31);
				// convert to sec
				double cpuTimeMilliSec = rs.getDouble(14);
				cpuTimeMilliSec = cpuTimeMilliSec/1000/1000d;
				String cpuTimeSec = round(cpuTimeMilliSec,4);
				if(cpuTimeSec.length() > 32) cpuTimeSec = cpuTimeSec .substring(0,31);				
				// convert to sec
				double elapsedTimeMilliSec = rs.getDouble(15);
				elapsedTimeMilliSec = elapsedTimeMilliSec/1000/1000d;
				String elapsedTimeSec = round(elapsedTimeMilliSec,4);
				if(elapsedTimeSec.length() > 32) elapsedTimeSec = elapsedTimeSec .substring(0,31);
				String lastExecTime = rs.getString(16);
				if(lastExecTime.length() > 32) lastExecTime = lastExecTime .substring(0,31);				
				// Re-formats the server timestamp for display; text that will not parse is kept as
				// it is.
				lastExecTime = this.getDateFormat(lastExecTime.trim());
				String statement_Text = rs.getString(17);
				statement_Text = getCompleteText(statement_Text);
								
				loginName = EgTest.getValidValue(loginName, 64);
				hostname = EgTest.getValidValue(hostname, 64);
				program = EgTest.getValidValue(program, 32);
				elapsedTimeSec = EgTest.getValidValue(elapsedTimeSec, 32);
				total_elapsed_timeSec = EgTest.getValidValue(total_elapsed_timeSec, 32);
				cpuTimeSec = EgTest.getValidValue(cpuTimeSec, 32);
				client = EgTest.getValidValue(client, 32);
				executionCnt = EgTest.getValidValue(executionCnt, 32);
				lastExecTime = EgTest.getValidValue(lastExecTime, 32);				
				// Field order: dbid, session, login, host, program, average elapsed, total
				// elapsed, CPU, client, execution count, last execution time, statement. The
				// database name is not part of the row; it is the key in longRunDDHash.
				String  one_record_data = new StringBuffer().append(dbid).append(fieldSep)
					.append(sessionId).append(fieldSep)
					.append(loginName).append(fieldSep)
					.append(hostname).append(fieldSep)
					.append(program).append(fieldSep)
					.append(elapsedTimeSec).append(fieldSep)					
					.append(total_elapsed_timeSec).append(fieldSep)
					.append(cpuTimeSec).append(fieldSep)
					.append(client).append(fieldSep)				
					.append(executionCnt).append(fieldSep)
					.append(lastExecTime).append(fieldSep)
					.append(statement_Text).toString();

				// Key built from the truncated database name and the session id; a row whose key
				// was already seen in this call is skipped entirely, for both the totals and the
				// detail rows.
				String temp_key = new StringBuffer().append(dbName.trim()).append("#").append(sessionId.trim()).append("#").append(s_sqlHandle.trim()).toString();
				if(!tempList.contains(temp_key)){
					tempList.add(temp_key);
					String dbname = fullDbName;
					// Looked up by the untruncated name. Databases absent from the first query,
					// such as excluded or system ones, have no entry here, so their rows add
					// detail lines but no totals.
					ArrayList temp_info = (ArrayList)hash_dbName_AvgElapsedTime.get(dbname);
					if(temp_info !=null){
						total_d_avgElapsedTime = ((Double)temp_info.get(0)).doubleValue();
						longest_query = ((Double)temp_info.get(1)).doubleValue();
						total_count= ((Double)temp_info.get(2)).doubleValue();
						// Example: rows of 3.0 and 5.0 seconds for one database leave sum 8.0,
						// longest 5.0 and count 2.
						if(elapsedTimeMilliSec>longest_query)
							longest_query = elapsedTimeMilliSec;								
						// add all the avg elapsed time in sec.
						total_d_avgElapsedTime = total_d_avgElapsedTime + elapsedTimeMilliSec;
						total_count= total_count+1;
					
						temp_info.set(0,new Double(total_d_avgElapsedTime));
						temp_info.set(1,new Double(longest_query));
						temp_info.set(2,new Double(total_count));
						hash_dbName_AvgElapsedTime.put(dbname,temp_info);
					}
					if(debug) System.out.println("[MsSqlLongRunTest]-tempList : "+tempList);

				// The first row for a database is always stored. Later rows are added only while
				// the list is shorter than noOfRecords, and because the list persists across calls
				// it fills up until freeTest runs.
				if(!longRunDDHash.containsKey(dbname)){
					ArrayList temp_longrunDDlist =new ArrayList();
					temp_longrunDDlist.add(one_record_data);
					longRunDDHash.put(dbname,temp_longrunDDlist);
				}else{
					ArrayList temp_longrunDDlist =(ArrayList)longRunDDHash.get(dbname);		
					if(temp_longrunDDlist.size()<noOfRecords){
						temp_longrunDDlist.add(one_record_data);
						longRunDDHash.put(dbname,temp_longrunDDlist);
					}
				}
			System.out.println("longRunDDHash:"+longRunDDHash);	
			}
	}
			if(rs != null ){
				closeRs(rs);
			}
			rs = null;	
			if(debug)
				System.out.println("[MssqlLongRunQryTest] longRunDDHash===>"+longRunDDHash);
			//	prepare measure for utilizing dbs
			Enumeration enum_utilizing = hash_dbName_AvgElapsedTime.keys();
			String dbname = "";
			while(enum_utilizing.hasMoreElements()){
				avg_loops = 0;
				d_avgElapsedTime = 0.0d;
				dbname =(String)enum_utilizing.nextElement();
				ArrayList alValues = (ArrayList)hash_dbName_AvgElapsedTime.get(dbname);
				total_d_avgElapsedTime = ((Double)alValues.get(0)).doubleValue();
				longest_query = 	((Double)alValues.get(1)).doubleValue();
				total_count= ((Double)alValues.get(2)).doubleValue();
				// Mean = sum / count, e.g. 8.0 / 2 = 4.0; with no rows it stays 0 instead of
				// dividing by zero.
				if(total_count>0)				
					d_avgElapsedTime = total_d_avgElapsedTime/total_count;				
				
				ArrayList alMeasureInfo = new ArrayList();
				alMeasureInfo.add(new Double(d_avgElapsedTime));
				alMeasureInfo.add(new Double(longest_query));
				System.out.println("info:"+ dbname+" measure:"+alMeasureInfo);
				// The two values match i_measureCount: the mean, then the longest elapsed seconds.
				addNewMeasure(dbname,alMeasureInfo);		
			}
		}catch(Exception ex){
			logToErrorFile("Error :",entity+" computeMeasures targetHost :"+ targetHost +
					" reportingName :" + reportingName + " Port :" + portNo +" Instance : "+instance,ex.toString());
			ex.printStackTrace();

		} finally {
			// Releases whatever is still open, whether the loop finished or threw.
			if(rs!=null) closeRs(rs);
			if(stmt!=null) closeStmt(stmt);
			if(conn!=null) closeConn(conn);
		}
		}else{
			// No user database to report on.
			isNewDynamicInfoTest = true;
			closeRs(rs);
			closeStmt(stmt);
			closeConn(conn);
			return;
		}		
	} // end computeMeasures

	/**
	 * Turns "yyyy-MM-dd HH:mm:ss" into " MMM dd, yyyy HH:mm:ss". Input that will not parse is
	 * returned unchanged.
	 */
	private String getDateFormat(String s_date){
		String sRes = "";
		try {
			Date today = new Date();
			// parse reads only the leading pattern, so trailing fractional seconds are ignored.
			Date for_format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s_date);			
			SimpleDateFormat formatter = new java.text.SimpleDateFormat(" MMM dd, yyyy HH:mm:ss");
  			sRes = formatter.format(for_format);
		}catch (Exception ex) {
			System.out.println("ERROR :["+getClass().getName()+"]=>"+ex.toString());
			return s_date;
		}
		return sRes;		
	}

	public void freeTest() {
		// Replacing the table drops all stored detail rows, so the next cycle starts with empty
		// per-database lists.
		longRunDDHash = new Hashtable();
	}
	
	/**
	 * Flattens multi-line SQL into one line so it fits a single separator-delimited field. Each
	 * line is trimmed and the lines are joined by one space, e.g. "SELECT a\n  FROM t" becomes
	 * "SELECT a FROM t". Blank lines vanish because StringTokenizer skips empty tokens, and null
	 * or empty text becomes a dash.
	 */
	private String getCompleteText(String s_text){
		StringBuffer st_buffer = new StringBuffer();
		StringTokenizer st_token = null;
		String sa_eg_results = "";
		if(s_text !=null && s_text.length()>0){
			st_token = new StringTokenizer(s_text,"\n");
			while (st_token.hasMoreTokens()) {
				st_buffer.append(st_token.nextToken().trim());
				if (st_token.hasMoreTokens()) {
					st_buffer.append(" ");
				}
			}
			sa_eg_results = st_buffer.toString();
		}else
			sa_eg_results= "-";
		return sa_eg_results;		
	}  
	/**
	 * Close failures are swallowed without any output.
	 */
	private void closeRs(ResultSet rs){
		if( rs != null ) {
			try {
				rs.close();
				rs = null;
			}catch (Exception e){
			}
		}	
}

/**
 * closeStmt and closeConn print any failure, Throwable included, and never rethrow.
 */
private void closeStmt(Statement stmt){
	if(stmt != null ) {
		try {
			stmt.close();
			stmt = null;
		}catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
private void closeConn(Connection con){
	if(con != null ) {
		try {
			con.close();
			con = null;
		}catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
	/**
	 * Runs a single cycle with the command-line arguments as the test parameters.
	 */
	public static void main(String[] args) {
    	MsSqlLongRunQryTest obj = new MsSqlLongRunQryTest(args);
    	obj.computeMeasures(new Hashtable());

		
	}
}
