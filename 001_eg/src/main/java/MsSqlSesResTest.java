/*
 * Samples the requests running on a SQL Server instance, groups them by client program name, and
 * reports for each program the average and maximum of memory, CPU time, wait time and I/O wait
 * time. The constructor normalizes the parameters and registers a connection. Each computeMeasures
 * call checks the server version once, opens a connection and statement, and builds four queries
 * on its first pass. It then hands the statement to four collectors, each returning a map from
 * program to an [average, maximum] pair while filling a shared table of up to five detail lines
 * per program and the shared program set. computeMeasures merges the four maps into one
 * eight-value list per program, and freeTest empties the shared tables and set.
 */
import com.eg.IPV6Helper;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Builds on GenericTest, whose fields (targetHost, entity, portNo, debug, reportingName) and
 * helpers (logToErrorFile, round, addNewMeasure) it uses. An instance keeps the query texts, the
 * first-pass flag, the version result and the detail tables between computeMeasures calls.
 */
class MsSqlSesResTest extends GenericTest {
	/**
	 * Passed to the connection setup as text. The constructor turns "y" or "yes" into "true" and
	 * passes any other value, null included, unchanged.
	 */
	private String ssl = "false";
	/**
	 * <code>user</code> - to hold the user name for the given MS SQL server
	 * instance.
	 */
	private String user = new String("");
	/**
	 * <code>passwd</code> - to hold the password for the given user.
	 */
	private String passwd = new String("");
	/**
	 * <code>instance</code> - to hold the Microsoft SQL instance to be
	 * connected with.
	 */
	private String instance = new String("");

	private String domain = new String("");
	/**
	 * Shared monitor used only for the one-time fill of fieldSep.
	 */
	private static String syncLock = new String("x");
	/**
	 * Separator between the fields of each detail line. It is static, so every instance uses the
	 * same value, and it stays empty until a constructor that finds it empty fills it through
	 * EgTesterInfo.
	 */
	private static String fieldSep = new String("");

	/**
	 * Connection for the current computeMeasures call. It is fetched at the start of the call and
	 * closed in the call's cleanup, so this class keeps no connection between calls.
	 */
	private Connection conn = null;
	/**
	 * isvalidTest caches the version check result, and validCheckDone ensures that check runs only
	 * on the first computeMeasures call.
	 */
	private boolean isvalidTest = false;
	private boolean validCheckDone = false;
	private boolean isNTLMv2 = false;
	/**
	 * Returned by ConnectionManager.establishConnection and handed back to it for the version
	 * check and for every getConnection call.
	 */
	public String useoption = "";
	/**
	 * True until the four queries are built. getCpuCount sets it back to true when the CPU lookup
	 * fails, so the next call repeats the lookup and rebuilds the queries.
	 */
	private boolean firstTime = true;
	/**
	 * Scratch field for the detail line being assembled; each collector overwrites it for every
	 * row it stores.
	 */
	private String ddLine = "";
	/**
	 * These four query texts are built once from the shared SELECT in computeMeasures. They embed
	 * cpuCount, so they change only when firstTime forces a rebuild.
	 */
	private String s_memQuery = "";
	private String s_cpuQuery = "";
	private String s_waitTimeQuery = "";
	private String s_ioWaitTimeQuery = "";
	/**
	 * Built in the constructor from the user, password, domain and NTLMv2 flag, and passed to
	 * every ConnectionManager call after setup.
	 */
	private Properties infoProperties = null;
	/**
	 * Maps a program name to an ArrayList of at most five detail lines from the memory query; the
	 * next three tables do the same for the CPU, wait and I/O wait queries. They survive across
	 * calls until freeTest replaces them, so a program that already holds five lines gets no new
	 * ones.
	 */
	public Hashtable ddMemHashtable = new Hashtable();
	public Hashtable ddCpuHashtable = new Hashtable();
	public Hashtable ddWaitTimeHashtable = new Hashtable();
	public Hashtable ddIOWaitTimeHashtable = new Hashtable();
	/**
	 * Holds every program name any collector has seen since the last freeTest. computeMeasures
	 * reports one measure per entry, using zeros for the collectors that did not see the program
	 * in the current call.
	 */
	public HashSet program_name_list = new HashSet();
	/**
	 * Limits the unsupported-version note to one log entry per instance.
	 */
	private boolean isMessageLogged = false;
	/**
	 * CPU count read from sys.dm_os_sys_info, defaulting to 1. It divides cpu_time in the SELECT
	 * and sets the MAXDOP hint of every query.
	 */
	private int cpuCount = 1;
	private String s_cpuCountQuery = "";

	/**
	 * Returns a MsSqlSesResTest object.
	 * 
	 * @param parms
	 *            the test parameters.
	 * 
	 */
	public MsSqlSesResTest(String parms[]) {
		super(parms);
		setMeasureCount(measureCount);
		
		// Each parameter is read by name, and the values are normalized below before they reach
		// the connection setup.
		user = getValueForParam("user");
		passwd = getValueForParam("password");
		instance = getValueForParam("instance");
		domain = getValueForParam("domain");
		ssl = getValueForParam("ssl");
		String isntlmv2 = getValueForParam("isntlmv2");
		// Any of "true", "yes" or "y", trimmed and case-insensitive, turns NTLMv2 on. Anything
		// else, including a missing value, leaves it off.
		if (isntlmv2 != null && 
				(isntlmv2.trim().equalsIgnoreCase("true") || 
						isntlmv2.trim().equalsIgnoreCase("yes") || 
						isntlmv2.trim().equalsIgnoreCase("y"))) {
			isNTLMv2 = true;
		}
		else
		{
			isNTLMv2 = false;
		}
		
		// Only "y" and "yes" are rewritten, so the connection layer gets "true" for them and the
		// raw text for every other value.
		if (ssl != null && (ssl.trim().equalsIgnoreCase("y") || ssl.trim().equalsIgnoreCase("yes"))) {
			ssl = "true";
		}

		// A missing value, or the word NULL or none in any case, becomes the empty string. The
		// same rule applies to the password, instance and domain, so the connection layer never
		// sees these placeholders.
		if (user == null || user.equalsIgnoreCase("NULL")|| user.equalsIgnoreCase("none"))
			user = "";
		if (passwd == null || passwd.equalsIgnoreCase("NULL") || passwd.equalsIgnoreCase("none"))
			passwd = "";
		if (instance == null || instance.equalsIgnoreCase("NULL") || instance.equalsIgnoreCase("none"))
			instance = "";
		if (domain == null || domain.equalsIgnoreCase("NULL") || domain.equalsIgnoreCase("none"))
			domain = "";
		// Double-checked fill of the shared separator. The outer test skips the lock once the
		// separator is set, and the inner test stops a thread that waited on syncLock from
		// repeating the lookup.
		if (fieldSep.length() == 0) {
			synchronized (syncLock) {
				if (fieldSep.length() == 0) {
					EgTesterInfo testerInfo = new EgTesterInfo("agent");
					fieldSep = testerInfo.getDDSeparator1();
				}
			}
		}
		// Read by getCpuCount on the first computeMeasures call, before the other queries are
		// built.
		s_cpuCountQuery = "select cpu_count from sys.dm_os_sys_info";
		// The host is normalized by IPV6Helper before it is used for the connection and in log
		// messages.
		targetHost = IPV6Helper.getValidIPAddress(targetHost);
		// Sets up the connection against the master database. The returned option string is kept
		// for the later getConnection and checkVersion calls.
		useoption = ConnectionManager.establishConnection(entity,
				targetHost, user, passwd, instance, "master", portNo,ssl, isNTLMv2, domain, debug);
		infoProperties = ConnectionManager.getProperties(user, passwd, domain, isNTLMv2);
		needAgentlessDD=true;
	}

	/**
	 * This is implemented to gather active sessions CPU and Memory Usage
	 * measurements.
	 * 
	 */
	public void computeMeasures(Hashtable props) {
		// The version check runs once per instance, and its result is cached even when false. An
		// unsupported server is therefore never checked again by this object.
		if (!validCheckDone) {
			isvalidTest = ConnectionManager.checkVersion(entity,
					targetHost, useoption, infoProperties, debug);
			validCheckDone = true;
		}

		// On an unsupported server nothing is queried: a note is logged once, isNewDynamicInfoTest
		// is set, and the call returns without adding measures.
		if (!isvalidTest)
		{
			if (!isMessageLogged)
			{
				isMessageLogged = true;
				logToErrorFile("Info :"," MsSqlSesResTest support from MsSql server 2005 onwards "
						,targetHost);
			}
			isNewDynamicInfoTest = true;
			return;
		}
		
		Statement stmt = null;
		ResultSet rs = null;

		// A connection is fetched on every call. A null result is logged with the host, port and
		// instance and ends the call without measures.
		conn = ConnectionManager.getConnection(entity, targetHost, useoption, infoProperties, debug);
		if (conn == null) {
			logToErrorFile("ERROR:", entity,
					" connection is null for targetHost :"+targetHost +" reportingName :"+reportingName+" Port :"+portNo+" Instance : "+instance);
			return;
		}
		// Statement creation has its own try so a failure can close the connection and return
		// early. The finally below covers only the collection step.
		try {
			stmt = conn.createStatement();
		} catch (Exception ex) {
			logToErrorFile("ERROR:",
					entity+ " Failed to Create Statement"+" targetHost :"+targetHost +" reportingName :"+reportingName+" Port :"+portNo+" Instance : "+instance, ex.toString());
			closeStmt(stmt);
			closeConn(conn);
			ex.printStackTrace();
			return;
		}
		try {
			ArrayList memUtilList = new ArrayList();
			// The queries are built only on the first pass. firstTime is cleared before the CPU
			// lookup so that a failed lookup can set it back and trigger a rebuild next time.
			if (firstTime) {
				firstTime = false;
				// The CPU count must be known before the SQL is built because it is written into
				// the text. If the lookup fails, this pass builds the queries with 1.
				cpuCount = getCpuCount(stmt, s_cpuCountQuery);
				StringBuffer sb = new StringBuffer();
				// Common SELECT shared by all four queries. Every collector reads its 18 columns
				// by position, so their order must stay as written.
				sb.append("SELECT sder.session_id AS [Session ID],  sdes.login_name AS [Login Name],  sd.name AS [DBName], ");
				sb.append("sder.start_time AS [Request Start Time],  sder.status AS [Status],  sder.wait_type AS [Wait_Type], ");
				// cpu_time is divided by the CPU count on the server as integer division. For
				// example, 8001 ms on 4 CPUs gives 2000.
				sb.append("sder.wait_time AS [Wait Time MillSecs],  sder.cpu_time/" + cpuCount + " AS [CPU Time Millsecs], ");
				sb.append("sder.total_elapsed_time AS [Total Elpsd Time Millsecs],  sder.reads AS [Reads], sder.writes AS [Writes], ");
				// memory_usage counts 8 KB pages, so multiplying by 8 gives kilobytes; 25 pages
				// become 200 KB.
				sb.append("sder.logical_reads AS [Logical Reads],  sdes.memory_usage*8 as [Memory_Usage_KB],  ");
				// datediff(ss, start_time, getdate()) gives the seconds since the request started.
				// The collectors divide reads and writes by this value to get per-second rates.
				sb.append("sdes.login_time as [Login Time], datediff(ss,sder.start_time,getdate()) as [Connect Total Time Secs], ");
				sb.append("sdet.text AS [SQL Text],sdes.host_name as [Host Name], sdes.program_name as [Program Name] FROM sys.dm_exec_requests sder CROSS APPLY  sys.dm_exec_sql_text(sql_handle) AS sdet JOIN  sys.dm_exec_sessions sdes ");
				sb.append("on sder.session_id = sdes.session_id JOIN  sys.databases sd on sder.database_id = sd.database_id ");
				StringBuffer memQuery = new StringBuffer(sb.toString());
				// Each query keeps only rows where its own metric is positive and sorts by that
				// metric in descending order. The collectors rely on this order, because the first
				// row seen for a program is kept as its maximum. The MAXDOP hint caps parallelism
				// at the CPU count.
				memQuery.append("where sdes.memory_usage*8 > 0 order by sdes.memory_usage desc  option (maxdop " + cpuCount + ")");
				s_memQuery = memQuery.toString();
				StringBuffer cpuQuery = new StringBuffer(sb.toString());
				cpuQuery.append("where sder.cpu_time > 0 order by sder.cpu_time desc option (maxdop " + cpuCount + ")");
				s_cpuQuery = cpuQuery.toString();
				StringBuffer waitQuery = new StringBuffer(sb.toString());
				waitQuery.append("where sder.wait_time > 0 order by sder.wait_time desc option (maxdop " + cpuCount + ")");
				s_waitTimeQuery = waitQuery.toString();
				StringBuffer ioWaitQuery = new StringBuffer(sb.toString());
				// Keeps requests that have waited, done at least one read or write, and sit in one
				// of the listed I/O-related wait types. Ties on wait time are ordered by reads
				// plus writes.
				ioWaitQuery.append( "where sder.wait_time > 0 and"+
						"\tsder.reads+sder.writes > 0 and"+
						"\tsder.wait_type in ('ASYNC_IO_COMPLETION','ASYNC_NETWORK_IO','DISKIO_SUSPEND','IO_COMPLETION','PAGEIOLATCH_DT','PAGEIOLATCH_EX','PAGEIOLATCH_KP','PAGEIOLATCH_SH','PAGEIOLATCH_UP')"+
						" order by sder.wait_time desc,sder.reads+sder.writes desc option (maxdop " + cpuCount + ")");
				s_ioWaitTimeQuery = ioWaitQuery.toString();
			}

			// The four collectors share one Statement and run one after another, each closing its
			// own ResultSet. A collector that fails returns its map as filled so far, which is
			// empty if the failure came while rows were being read, and the collectors after it
			// still run.
			Hashtable memUsage = getMemUsage(stmt, s_memQuery);
			Hashtable cpuTime = getCpuTime(stmt, s_cpuQuery);
			Hashtable waitTime = getWaitTime(stmt, s_waitTimeQuery);
			Hashtable ioWaitTime = getIOWaitTime(stmt, s_ioWaitTimeQuery);

			// Builds one measure per known program, including programs seen only in earlier calls
			// since the last freeTest. Each list holds eight values in a fixed order: memory
			// average and maximum in KB, then CPU, wait and I/O wait average and maximum in
			// seconds. A 0.0 pair stands in for any map that lacks the program.
			for(java.util.Iterator itr = program_name_list.iterator();itr.hasNext();)
			{
				String programName = (String) itr.next();
				ArrayList memList = (ArrayList) memUsage.get(programName);
				ArrayList cpuList = (ArrayList) cpuTime.get(programName);
				ArrayList waitList = (ArrayList) waitTime.get(programName);
				ArrayList ioWaitList = (ArrayList) ioWaitTime.get(programName);
				if(memList == null){
					memUtilList = new ArrayList();
					memUtilList.add(new Double(0.0));
					memUtilList.add(new Double(0.0));
				}
				else{
					// Cloned so that appending the other six values leaves the list held in
					// memUsage unchanged.
					memUtilList = (ArrayList) memList.clone();
				}
				if(cpuList == null){
					memUtilList.add(new Double(0.0));
					memUtilList.add(new Double(0.0));
				}
				else{
					memUtilList.add(cpuList.get(0));
					memUtilList.add(cpuList.get(1));
				}
				if(waitList == null){
					memUtilList.add(new Double(0.0));
					memUtilList.add(new Double(0.0));
				}
				else{
					memUtilList.add(waitList.get(0));
					memUtilList.add(waitList.get(1));
				}
				if(ioWaitList == null){
					memUtilList.add(new Double(0.0));
					memUtilList.add(new Double(0.0));
				}
				else{
					memUtilList.add(ioWaitList.get(0));
					memUtilList.add(ioWaitList.get(1));
				}
				addNewMeasure(programName, memUtilList);
			}
		} catch (Exception ex) {
			logToErrorFile("Error :", entity
					+ " computeMeasures"+" targetHost :" + targetHost  +" reportingName :"+reportingName+" Port :"+portNo+" Instance : "+instance, ex.toString());
			ex.printStackTrace();
			return;
		} finally {
			// The statement and connection are closed on both success and failure, so no
			// connection outlives the call.
			if (rs != null)
				closeRs(rs);
			if (stmt != null)
				closeStmt(stmt);
			if (conn != null)
				closeConn(conn);
		}
	}

	/**
	 * Returns the value from the last row read, or 1 when no row comes back or the query fails. On
	 * failure it also sets firstTime so the next computeMeasures tries again.
	 */
	private int getCpuCount(Statement stmt,String query)
	{
		ResultSet rs = null;
		int totalCpu = 1;
		try {
			rs = stmt.executeQuery(query);
			while (rs.next()) { totalCpu = rs.getInt(1);}
		} catch (Exception ex) {
			logToErrorFile("Error :", entity
					+ " getCpuCount() failed to find the CPU count"+" targetHost :"+targetHost  +" reportingName :"+reportingName+" Port :"+portNo+" Instance : "+instance, ex.toString());
			ex.printStackTrace();
			firstTime = true;
		} finally {
			if (rs != null)
				closeRs(rs);
		}
		System.out.println("  [MsSqlSesResTest]-getCpuCount() totalCpu ==>"+totalCpu);
		return totalCpu;
	}

	/**
	 * Reads the memory query and returns a map from program name to [average KB, maximum KB]. For
	 * each row it derives the seconds and per-second values for the detail line and skips rows
	 * with no program name. It keeps a running maximum, sum and count per program; for example,
	 * rows of 400, 300 and 200 KB give [300.0, 400.0].
	 */
	private Hashtable getMemUsage(Statement stmt, String query) {
		ResultSet rs = null;
		query = new String(query);
		ArrayList memUtilList = new ArrayList();
		Hashtable memUsageHash = new Hashtable();
		Hashtable avgMemUsageHash = new Hashtable();

		try {
			String sessionId = "";
			String loginName = "";
			String dbName = "";
			String requestStartTime = "";
			String status = "";
			String waitType = "";
			String cpuTimeMillSecs = "";
			String totalElpsdTimeMillSecs = "";
			String reads = "";
			String writes = "";
			String logicalReads = "";
			String loginTime = "";
			String connectTotalTimeSecs = "";
			String sqlText = "";
			String host_name = "";
			String program_name = "";
			double reads_dbl = 0.0;
			double writes_dbl = 0.0;
			double logicalReads_dbl = 0.0;
			double reads_dbl_second = 0.0;
			double writes_dbl_second = 0.0;
			double logicalReads_dbl_second = 0.0;
			double connectTotalTimeSecs_dbl = 0.0;
			String s_readsPerSecond = "0.0";
			String s_writesPerSecond = "0.0";
			String s_logic0alReadsPerSecond = "0.0";
			double waitTimeMillSecs_dbl_secs = 0.0;

			// Numeric columns are read as strings and converted with getDoubleValue, so a NULL or
			// unparsable value counts as 0.0 instead of raising an exception.
			rs = stmt.executeQuery(query);
			if (debug)  System.out.println("  [MsSqlSesResTest]-memQuery ==>"+query);
			while (rs.next()) {
				sessionId = getStringValue(rs.getString(1));
				loginName = getStringValue(rs.getString(2));
				dbName = getStringValue(rs.getString(3));
				requestStartTime = getStringValue(rs.getString(4));
				status = getStringValue(rs.getString(5));
				waitType = getStringValue(rs.getString(6));
				String waitTimeMillSecs = rs.getString(7);
				cpuTimeMillSecs = rs.getString(8);
				totalElpsdTimeMillSecs = rs.getString(9);
				reads = rs.getString(10);
				reads_dbl = getDoubleValue(reads);
				writes = rs.getString(11);
				writes_dbl = getDoubleValue(writes);
				logicalReads = rs.getString(12);
				logicalReads_dbl = getDoubleValue(logicalReads);
				String memUsage = rs.getString(13);
				double memUsedKb = getDoubleValue(memUsage);
				loginTime = getStringValue(rs.getString(14));
				String connectTotalTimeSecsStr = rs.getString(15);
				connectTotalTimeSecs_dbl = getDoubleValue(connectTotalTimeSecsStr);
				connectTotalTimeSecs = connectTotalTimeSecsStr;
				// Multi-line SQL text is folded onto one line before it becomes the last field of
				// the detail line.
				sqlText = getStringValue(getCompleteText(rs.getString(16)));
				host_name = getStringValue(rs.getString(17));
				program_name = getStringValue(rs.getString(18));

				// The request's total elapsed time converted from ms to seconds, so 2500 ms becomes
				// 2.5.
				double totalElapsedSecs = getDoubleValue(totalElpsdTimeMillSecs);
				totalElapsedSecs = totalElapsedSecs/1000;
				String totalElapsedSecsStr = "";
				// A negative elapsed time is shown as "0.0". Zero and positive values keep
				// Double's text form, such as "2.5".
				if (totalElapsedSecs < 0.0)
				{
					totalElapsedSecsStr = "0.0";
				}
                else
                {
                   totalElapsedSecsStr = ""+totalElapsedSecs;
                }
                // Each rate is a count divided by the seconds since the request started, so 500
                // reads over 100 s give "5". With zero or negative seconds the raw count is shown
                // instead, as "500.0", which avoids dividing by zero.
                if (connectTotalTimeSecs_dbl > 0.0) 
                {
            	    reads_dbl_second = reads_dbl/connectTotalTimeSecs_dbl;
            	    writes_dbl_second = writes_dbl/connectTotalTimeSecs_dbl;
            	    logicalReads_dbl_second = logicalReads_dbl/connectTotalTimeSecs_dbl;
            	    s_readsPerSecond = removeExpAndRound(reads_dbl_second);
            	    s_writesPerSecond = removeExpAndRound(writes_dbl_second);
            	    s_logic0alReadsPerSecond = removeExpAndRound(logicalReads_dbl_second);
                } 
                else 
                {
            	    s_readsPerSecond = Double.toString(reads_dbl);
            	    s_writesPerSecond = Double.toString(writes_dbl);
            	    s_logic0alReadsPerSecond = Double.toString(logicalReads_dbl);
                }
                
                if (debug) {
                	System.out.println("Session_ID   is  " + sessionId);
                	System.out.println("Login_Name= " + loginName);
                	System.out.println("DBName=  " + dbName);
                	System.out.println("Request_Start_Time= " + requestStartTime);
                	System.out.println("Status= " + status);
                	System.out.println("Wait_Type= " + waitType);
                	System.out.println("Wait_Time_MillSecs= " + waitTimeMillSecs);
                	System.out.println("CPU_Time_Millsecs= " + cpuTimeMillSecs);
                	System.out.println("Total_Elpsd_Time_secs= " + totalElapsedSecsStr);
                	System.out.println("Reads Per Sec= " + s_readsPerSecond);
                	System.out.println("Writes Per Sec = " + s_writesPerSecond);
                	System.out.println("Logical_Reads Per Sec = " + s_logic0alReadsPerSecond);
                	System.out.println("Memory_Usage_KB= " + memUsedKb);
                	System.out.println("Login_Time= " + loginTime);
                	System.out.println("Connect_Total_Time_Secs= " + connectTotalTimeSecs);
                	System.out.println("SQL_Text= " + sqlText);
                }
                // getStringValue mapped a missing program name to "-". Such rows are printed in
                // debug mode but otherwise ignored, adding to no total and no detail list.
                if (program_name.equalsIgnoreCase("-"))
                {
                	 continue;
                }
                // The program is recorded before its totals, so computeMeasures reports it from
                // then on even if a later step in this call fails.
                program_name_list.add(program_name);
                double waitTimeMillSecs_dbl = getDoubleValue(waitTimeMillSecs);
                waitTimeMillSecs_dbl_secs = waitTimeMillSecs_dbl/1000;
                
                // CPU time in seconds; 1234 ms becomes 1.234 and is rounded to four places.
                double cpuTimeSecs = getDoubleValue(cpuTimeMillSecs);
                cpuTimeSecs = cpuTimeSecs/1000;
                String waitTimeMillSecs_dbl_secs_str = round(waitTimeMillSecs_dbl_secs, 4);
                String cpuTimeSecsStr = round(cpuTimeSecs, 4);
                	
                // A program with no detail list yet starts its totals here. Its first row is the
                // largest under the query's descending order, so that row becomes the maximum.
                ArrayList ddDetailList = (ArrayList) ddMemHashtable.get(program_name);
                if(ddDetailList == null)
		        {
		            ArrayList mainddList = new ArrayList();
		            double localMax = memUsedKb;
		            double sumOfMemUtilForAProgram = memUsedKb;
		            ArrayList memUtilAverageList = new ArrayList();
					double ddCount = 1.0;
		            memUtilAverageList.add(new Double(localMax));
					memUtilAverageList.add(new Double(sumOfMemUtilForAProgram));
					memUtilAverageList.add(new Double(ddCount));
					avgMemUsageHash.put(program_name, memUtilAverageList);
                    
					// Seventeen fields in fixed order: database, session, host, login, start time,
					// status, wait type, wait seconds, CPU seconds, elapsed seconds, reads, writes
					// and logical reads per second, raw memory KB, login time, seconds since
					// start, and SQL text.
					ddLine = dbName			+fieldSep+
											sessionId+fieldSep+
											host_name+fieldSep+
											loginName+fieldSep+
											requestStartTime+fieldSep+
											status	+fieldSep+
											waitType+fieldSep+
											waitTimeMillSecs_dbl_secs_str+fieldSep+
											cpuTimeSecsStr+fieldSep+
											totalElapsedSecsStr+fieldSep+
											s_readsPerSecond	+fieldSep+
											s_writesPerSecond+fieldSep+
											s_logic0alReadsPerSecond+fieldSep+
											memUsage+fieldSep+
											loginTime+fieldSep+
											connectTotalTimeSecs_dbl+fieldSep+
											sqlText;
		            
					mainddList.add(ddLine);
		            ddMemHashtable.put(program_name,mainddList);
		        }
                else
                {
					// This branch also runs when the detail list is left from an earlier call.
					// getAverageList then starts a fresh [v, 0, 0] entry, and the additions below
					// turn it into [v, v, 1], the same result as the first-row branch.
					ArrayList memUtilAverageList = getAverageList(avgMemUsageHash, program_name, memUsedKb);
					Double localMaxIn = (Double)memUtilAverageList.get(0);
					Double sumOfMemUtilForAProgIn = (Double)memUtilAverageList.get(1);
					Double ddCountIn = (Double)memUtilAverageList.get(2);
					
					ArrayList memUtilAverageListArray = new ArrayList();
					double sumOfMemUtilForAProgIns = sumOfMemUtilForAProgIn.doubleValue() + memUsedKb;
					double ddCounts = ddCountIn.doubleValue() + 1.0;
					// The maximum is carried over unchanged, which is correct only because rows
					// arrive in descending memory order.
					memUtilAverageListArray.add(localMaxIn);
					memUtilAverageListArray.add(new Double(sumOfMemUtilForAProgIns));
					memUtilAverageListArray.add(new Double(ddCounts));
					avgMemUsageHash.put(program_name, memUtilAverageListArray);
					
					// at most five detail lines are kept per program
					if(ddDetailList.size() < 5)
					{
						ddLine = dbName			+fieldSep+
												sessionId+fieldSep+
												host_name+fieldSep+
												loginName+fieldSep+
												requestStartTime+fieldSep+
												status	+fieldSep+
												waitType+fieldSep+
												waitTimeMillSecs_dbl_secs_str+fieldSep+
												cpuTimeSecsStr+fieldSep+
												totalElapsedSecsStr+fieldSep+
												s_readsPerSecond	+fieldSep+
												s_writesPerSecond+fieldSep+
												s_logic0alReadsPerSecond+fieldSep+
												memUsage+fieldSep+
												loginTime+fieldSep+
												connectTotalTimeSecs_dbl+fieldSep+
												sqlText;
						// Rows past the fifth still count toward the sum and count, so a program
						// with seven rows keeps five lines but averages all seven.
						ddDetailList.add(ddLine);
						ddMemHashtable.put(program_name, ddDetailList);
					}
                }
			}
			
			// Turns each running total into [sum/count, max]. Memory stays in KB here, while the
			// other three collectors divide by 1000.
			for(Enumeration keys = avgMemUsageHash.keys();keys.hasMoreElements();)
			{
				String programName = (String) keys.nextElement();
				ArrayList avgList = (ArrayList)avgMemUsageHash.get(programName);
				ArrayList finalList = new ArrayList();
				double max = ((Double)avgList.get(0)).doubleValue();
				double sum = ((Double)avgList.get(1)).doubleValue();
				double ddCount = ((Double)avgList.get(2)).doubleValue();
				double avg = sum/ddCount;
				finalList.add(new Double(avg));
				finalList.add(new Double(max));
				memUsageHash.put(programName, finalList);
			}
		
		} catch (Exception ex) {
			logToErrorFile("Error :", entity
					+ " getMemUsage()"+" targetHost :" + targetHost  +" reportingName :"+reportingName+" Port :"+portNo+" Instance : "+instance, ex.toString());
			ex.printStackTrace();
			// Program names added before a failure remain in program_name_list, so computeMeasures
			// still reports them, with zeros where this map lacks them.
			return memUsageHash;
		} finally {
			if (rs != null)
				closeRs(rs);
		}
		return memUsageHash;
	}

	/**
	 * Follows the same flow as getMemUsage over the CPU query, totalling per-CPU cpu_time in
	 * milliseconds. The summary converts to seconds, so rows of 3000 and 1000 ms give [2.0, 3.0].
	 */
	private Hashtable getCpuTime(Statement stmt, String query)
	{
		ResultSet rs = null;
		query = new String(query);
		ArrayList memUtilList = new ArrayList();
		Hashtable memUsageHash = new Hashtable();
		Hashtable avgMemUsageHash = new Hashtable();

		try {
			String sessionId = "";
			String loginName = "";
			String dbName = "";
			String requestStartTime = "";
			String status = "";
			String waitType = "";
			String cpuTimeMillSecs = "";
			String totalElpsdTimeMillSecs = "";
			String reads = "";
			String writes = "";
			String logicalReads = "";
			String memUsage = "";
			String loginTime = "";
			String connectTotalTimeSecs = "";
			String sqlText = "";
			String host_name = "";
			String program_name = "";
			double reads_dbl = 0.0;
			double writes_dbl = 0.0;
			double logicalReads_dbl = 0.0;
			double reads_dbl_second = 0.0;
			double writes_dbl_second = 0.0;
			double logicalReads_dbl_second = 0.0;
			double connectTotalTimeSecs_dbl = 0.0;
			String s_readsPerSecond = "0.0";
			String s_writesPerSecond = "0.0";
			String s_logic0alReadsPerSecond = "0.0";

			rs = stmt.executeQuery(query);
			if (debug)
			{
				System.out.println("  [MsSqlSesResTest]-CpuTime Query ==>"+query);
			}
			while (rs.next()) {
				sessionId = getStringValue(rs.getString(1));
				loginName = getStringValue(rs.getString(2));
				dbName = getStringValue(rs.getString(3));
				requestStartTime = getStringValue(rs.getString(4));
				status = getStringValue(rs.getString(5));
				waitType = getStringValue(rs.getString(6));
				String waitTimeMills = rs.getString(7);
				cpuTimeMillSecs = rs.getString(8);
				// Parsed once and reused for the totals, the debug output and the seconds value in
				// the detail line.
				double cpuTimeMills_dbl = getDoubleValue(cpuTimeMillSecs);
				totalElpsdTimeMillSecs = rs.getString(9);
				reads = rs.getString(10);
				reads_dbl = getDoubleValue(reads);
				writes = rs.getString(11);
				writes_dbl = getDoubleValue(writes);
				logicalReads = rs.getString(12);
				logicalReads_dbl = getDoubleValue(logicalReads);
				memUsage = rs.getString(13);
				loginTime = getStringValue(rs.getString(14));
				String connectTotalTimeSecsStr = rs.getString(15);
				connectTotalTimeSecs_dbl = getDoubleValue(connectTotalTimeSecsStr);
				connectTotalTimeSecs = connectTotalTimeSecsStr;
				sqlText = getStringValue(getCompleteText(rs.getString(16)));
				host_name = getStringValue(rs.getString(17));
				program_name = getStringValue(rs.getString(18));

				double totalElapsedSecs = getDoubleValue(totalElpsdTimeMillSecs);
				totalElapsedSecs = totalElapsedSecs/1000;
				String totalElapsedSecsStr = "";
				if (totalElapsedSecs < 0.0)
				{
					totalElapsedSecsStr = "0.0";
				}
                else
                {
                   totalElapsedSecsStr = ""+totalElapsedSecs;
                }
                if (connectTotalTimeSecs_dbl > 0.0) 
                {
            	    reads_dbl_second = reads_dbl/connectTotalTimeSecs_dbl;
            	    writes_dbl_second = writes_dbl/connectTotalTimeSecs_dbl;
            	    logicalReads_dbl_second = logicalReads_dbl/connectTotalTimeSecs_dbl;
            	    s_readsPerSecond = removeExpAndRound(reads_dbl_second);
            	    s_writesPerSecond = removeExpAndRound(writes_dbl_second);
            	    s_logic0alReadsPerSecond = removeExpAndRound(logicalReads_dbl_second);
                } 
                else 
                {
            	    s_readsPerSecond = Double.toString(reads_dbl);
            	    s_writesPerSecond = Double.toString(writes_dbl);
            	    s_logic0alReadsPerSecond = Double.toString(logicalReads_dbl);
                }
                
                if (debug) {
                	System.out.println("Session_ID   is  " + sessionId);
                	System.out.println("Login_Name= " + loginName);
                	System.out.println("DBName=  " + dbName);
                	System.out.println("Request_Start_Time= " + requestStartTime);
                	System.out.println("Status= " + status);
                	System.out.println("Wait_Type= " + waitType);
                	System.out.println("Wait_Time_MillSecs= " + waitTimeMills);
                	System.out.println("CPU_Time_Millsecs= " + cpuTimeMills_dbl);
                	System.out.println("Total_Elpsd_Time_Millsecs= " + totalElapsedSecsStr);
                	System.out.println("Reads Per Sec= " + s_readsPerSecond);
                	System.out.println("Writes Per Sec= " + s_writesPerSecond);
                	System.out.println("Logical_Reads Per Sec= " + s_logic0alReadsPerSecond);
                	System.out.println("Memory_Usage_KB= " + memUsage);
                	System.out.println("Login_Time= " + loginTime);
                	System.out.println("Connect_Total_Time_Secs= " + connectTotalTimeSecs);
                	System.out.println("SQL_Text= " + sqlText);
                }
                if (program_name.equalsIgnoreCase("-"))
                {
                	 continue;
                }
                program_name_list.add(program_name);
                double waitTimeMills_dbl = getDoubleValue(waitTimeMills);
                waitTimeMills_dbl = waitTimeMills_dbl/1000;
                // cpuTimeMills_dbl stays in milliseconds for the totals; only the detail line uses
                // this seconds value.
                double cpuTimeSecs_dbl = cpuTimeMills_dbl/1000;
                String waitTimeMillsSecs_str = round(waitTimeMills_dbl, 4);
                String cpuTimeSecsStr = round(cpuTimeSecs_dbl, 4);
                	
                ArrayList ddDetailList = (ArrayList) ddCpuHashtable.get(program_name);
                if(ddDetailList == null)
		        {
		            ArrayList mainddList = new ArrayList();
		            // This is the program's first row under the descending cpu_time order, so it
		            // is its largest CPU time in this result.
		            double localMax = cpuTimeMills_dbl;
		            double sumOfMemUtilForAProgram = cpuTimeMills_dbl;
		            ArrayList memUtilAverageList = new ArrayList();
					double ddCount = 1.0;
		            memUtilAverageList.add(new Double(localMax));
					memUtilAverageList.add(new Double(sumOfMemUtilForAProgram));
					memUtilAverageList.add(new Double(ddCount));
					avgMemUsageHash.put(program_name, memUtilAverageList);
                    
					ddLine = dbName			+fieldSep+
											sessionId+fieldSep+
											host_name+fieldSep+
											loginName+fieldSep+
											requestStartTime+fieldSep+
											status	+fieldSep+
											waitType+fieldSep+
											waitTimeMillsSecs_str+fieldSep+
											cpuTimeSecsStr+fieldSep+
											totalElapsedSecsStr+fieldSep+
											s_readsPerSecond	+fieldSep+
											s_writesPerSecond+fieldSep+
											s_logic0alReadsPerSecond+fieldSep+
											memUsage+fieldSep+
											loginTime+fieldSep+
											connectTotalTimeSecs_dbl+fieldSep+
											sqlText;
		            
					mainddList.add(ddLine);
		            ddCpuHashtable.put(program_name,mainddList);
		        }
                else
                {
                	// Also runs when the detail list is left from an earlier call, in which case
                	// getAverageList starts the totals from this row.
                	ArrayList memUtilAverageList = getAverageList(avgMemUsageHash, program_name, cpuTimeMills_dbl);
					Double localMaxIn = (Double)memUtilAverageList.get(0);
					Double sumOfMemUtilForAProgIn = (Double)memUtilAverageList.get(1);
					Double ddCountIn = (Double)memUtilAverageList.get(2);
					
					ArrayList memUtilAverageListArray = new ArrayList();
					double sumOfMemUtilForAProgIns = sumOfMemUtilForAProgIn.doubleValue() + cpuTimeMills_dbl;
					double ddCounts = ddCountIn.doubleValue() + 1.0;
					memUtilAverageListArray.add(localMaxIn);
					memUtilAverageListArray.add(new Double(sumOfMemUtilForAProgIns));
					memUtilAverageListArray.add(new Double(ddCounts));
					avgMemUsageHash.put(program_name, memUtilAverageListArray);
					
					// at most five detail lines are kept per program
					if(ddDetailList.size() < 5)
					{
						ddLine = dbName			+fieldSep+
												sessionId+fieldSep+
												host_name+fieldSep+
												loginName+fieldSep+
												requestStartTime+fieldSep+
												status	+fieldSep+
												waitType+fieldSep+
												waitTimeMillsSecs_str+fieldSep+
												cpuTimeSecsStr+fieldSep+
												totalElapsedSecsStr+fieldSep+
												s_readsPerSecond	+fieldSep+
												s_writesPerSecond+fieldSep+
												s_logic0alReadsPerSecond+fieldSep+
												memUsage+fieldSep+
												loginTime+fieldSep+
												connectTotalTimeSecs_dbl+fieldSep+
												sqlText;
						// Once the program has five lines, only its totals change.
						ddDetailList.add(ddLine);
						ddCpuHashtable.put(program_name, ddDetailList);
					}
                }
			}
			
			for(Enumeration keys = avgMemUsageHash.keys();keys.hasMoreElements();)
			{
				String programName = (String) keys.nextElement();
				ArrayList avgList = (ArrayList)avgMemUsageHash.get(programName);
				ArrayList finalList = new ArrayList();
				double max = ((Double)avgList.get(0)).doubleValue();
				double sum = ((Double)avgList.get(1)).doubleValue();
				double ddCount = ((Double)avgList.get(2)).doubleValue();
				double avg = sum/ddCount;
				// The totals were kept in milliseconds, so dividing by 1000 reports the average
				// and maximum in seconds.
				finalList.add(new Double(avg/1000));
				finalList.add(new Double(max/1000));
				memUsageHash.put(programName, finalList);
			}
		
		} catch (Exception ex) {
			logToErrorFile("Error :", entity
					+ " getCpuTime()"+" targetHost :" + targetHost  +" reportingName :"+reportingName+" Port :"+portNo+" Instance : "+instance, ex.toString());
			ex.printStackTrace();
			return memUsageHash;
		} finally {
			if (rs != null)
				closeRs(rs);
		}
		return memUsageHash;
	}
	
	/**
	 * Follows the same flow over the wait query, totalling wait_time in milliseconds per program
	 * and returning [average, maximum] in seconds. For example, waits of 1500 and 500 ms give
	 * [1.0, 1.5].
	 */
	private Hashtable getWaitTime(Statement stmt, String query)
	{
		ResultSet rs = null;
		query = new String(query);
		ArrayList memUtilList = new ArrayList();
		Hashtable memUsageHash = new Hashtable();
		Hashtable avgMemUsageHash = new Hashtable();

		try {
			String sessionId = "";
			String loginName = "";
			String dbName = "";
			String requestStartTime = "";
			String status = "";
			String waitType = "";
			String cpuTimeMillSecs = "";
			String totalElpsdTimeMillSecs = "";
			String reads = "";
			String writes = "";
			String logicalReads = "";
			String memUsage = "";
			String loginTime = "";
			String connectTotalTimeSecs = "";
			String sqlText = "";
			String host_name = "";
			String program_name = "";
			double reads_dbl = 0.0;
			double writes_dbl = 0.0;
			double logicalReads_dbl = 0.0;
			double reads_dbl_second = 0.0;
			double writes_dbl_second = 0.0;
			double logicalReads_dbl_second = 0.0;
			double connectTotalTimeSecs_dbl = 0.0;
			String s_readsPerSecond = "0.0";
			String s_writesPerSecond = "0.0";
			String s_logic0alReadsPerSecond = "0.0";

			rs = stmt.executeQuery(query);
			if (debug) System.out.println("  [MsSqlSesResTest]-waitTime Query ==>"+query);
			while (rs.next()) {
				sessionId = getStringValue(rs.getString(1));
				loginName = getStringValue(rs.getString(2));
				dbName = getStringValue(rs.getString(3));
				requestStartTime = getStringValue(rs.getString(4));
				status = getStringValue(rs.getString(5));
				waitType = getStringValue(rs.getString(6));
				String waitTimeMillSecs = rs.getString(7);
				// Parsed up front because it feeds the totals, the seconds value and the debug
				// print.
				double waitTimeMills_dbl = getDoubleValue(waitTimeMillSecs);
				cpuTimeMillSecs = rs.getString(8);
				totalElpsdTimeMillSecs = rs.getString(9);
				reads = rs.getString(10);
				reads_dbl = getDoubleValue(reads);
				writes = rs.getString(11);
				writes_dbl = getDoubleValue(writes);
				logicalReads = rs.getString(12);
				logicalReads_dbl = getDoubleValue(logicalReads);
				memUsage = rs.getString(13);
				loginTime = getStringValue(rs.getString(14));
				String connectTotalTimeSecsStr = rs.getString(15);
				connectTotalTimeSecs_dbl = getDoubleValue(connectTotalTimeSecsStr);
				connectTotalTimeSecs = connectTotalTimeSecsStr;
				sqlText = getStringValue(getCompleteText(rs.getString(16)));
				host_name = getStringValue(rs.getString(17));
				program_name = getStringValue(rs.getString(18));

				double totalElapsedSecs = getDoubleValue(totalElpsdTimeMillSecs);
				totalElapsedSecs = totalElapsedSecs/1000;
				String totalElapsedSecsStr = "";
				if (totalElapsedSecs < 0.0)
				{
					totalElapsedSecsStr = "0.0";
				}
                else
                {
                   totalElapsedSecsStr = ""+totalElapsedSecs;
                }
                if (connectTotalTimeSecs_dbl > 0.0) 
                {
            	    reads_dbl_second = reads_dbl/connectTotalTimeSecs_dbl;
            	    writes_dbl_second = writes_dbl/connectTotalTimeSecs_dbl;
            	    logicalReads_dbl_second = logicalReads_dbl/connectTotalTimeSecs_dbl;
            	    s_readsPerSecond = removeExpAndRound(reads_dbl_second);
            	    s_writesPerSecond = removeExpAndRound(writes_dbl_second);
            	    s_logic0alReadsPerSecond = removeExpAndRound(logicalReads_dbl_second);
                } 
                else 
                {
            	    s_readsPerSecond = Double.toString(reads_dbl);
            	    s_writesPerSecond = Double.toString(writes_dbl);
            	    s_logic0alReadsPerSecond = Double.toString(logicalReads_dbl);
                }
                
                if (debug) {
                	System.out.println("Session_ID   is  " + sessionId);
                	System.out.println("Login_Name= " + loginName);
                	System.out.println("DBName=  " + dbName);
                	System.out.println("Request_Start_Time= " + requestStartTime);
                	System.out.println("Status= " + status);
                	System.out.println("Wait_Type= " + waitType);
                	System.out.println("Wait_Time_MillSecs= " + waitTimeMills_dbl);
                	System.out.println("CPU_Time_Millsecs= " + cpuTimeMillSecs);
                	System.out.println("Total_Elpsd_Time_secs= " + totalElapsedSecsStr);
                	System.out.println("Reads Per Sec= " + s_readsPerSecond);
                	System.out.println("Writes Per Sec= " + s_writesPerSecond);
                	System.out.println("Logical_Reads Per Sec= " + s_logic0alReadsPerSecond);
                	System.out.println("Memory_Usage_KB= " + memUsage);
                	System.out.println("Login_Time= " + loginTime);
                	System.out.println("Connect_Total_Time_Secs= " + connectTotalTimeSecs);
                	System.out.println("SQL_Text= " + sqlText);
                }
                if (program_name.equalsIgnoreCase("-"))
                {
                	 continue;
                }
                program_name_list.add(program_name);
                double cpuTimeSecs = getDoubleValue(cpuTimeMillSecs);
                cpuTimeSecs = cpuTimeSecs/1000;
                double waitTimeSecs_dbl = waitTimeMills_dbl/1000;
                String cpuTimeSecsStr = round(cpuTimeSecs, 4);
                String waitTimeMillsSecs_str = round(waitTimeSecs_dbl, 4);
                	
                ArrayList ddDetailList = (ArrayList) ddWaitTimeHashtable.get(program_name);
                if(ddDetailList == null)
		        {
		            ArrayList mainddList = new ArrayList();
		            // The program's largest wait in this result, given the descending wait_time
		            // order.
		            double localMax = waitTimeMills_dbl;
		            double sumOfMemUtilForAProgram = waitTimeMills_dbl;
		            ArrayList memUtilAverageList = new ArrayList();
					double ddCount = 1.0;
		            memUtilAverageList.add(new Double(localMax));
					memUtilAverageList.add(new Double(sumOfMemUtilForAProgram));
					memUtilAverageList.add(new Double(ddCount));
					avgMemUsageHash.put(program_name, memUtilAverageList);
                    
					ddLine = dbName			+fieldSep+
											sessionId+fieldSep+
											host_name+fieldSep+
											loginName+fieldSep+
											requestStartTime+fieldSep+
											status	+fieldSep+
											waitType+fieldSep+
											waitTimeMillsSecs_str+fieldSep+
											cpuTimeSecsStr+fieldSep+
											totalElapsedSecsStr+fieldSep+
											s_readsPerSecond	+fieldSep+
											s_writesPerSecond+fieldSep+
											s_logic0alReadsPerSecond+fieldSep+
											memUsage+fieldSep+
											loginTime+fieldSep+
											connectTotalTimeSecs_dbl+fieldSep+
											sqlText;
		            
					mainddList.add(ddLine);
		            ddWaitTimeHashtable.put(program_name,mainddList);
		        }
                else
                {
                	// Runs for the program's later rows, or when its detail list remains from an
                	// earlier call.
                	ArrayList memUtilAverageList = getAverageList(avgMemUsageHash, program_name, waitTimeMills_dbl);
					Double localMaxIn = (Double)memUtilAverageList.get(0);
					Double sumOfMemUtilForAProgIn = (Double)memUtilAverageList.get(1);
					Double ddCountIn = (Double)memUtilAverageList.get(2);
					
					ArrayList memUtilAverageListArray = new ArrayList();
					double sumOfMemUtilForAProgIns = sumOfMemUtilForAProgIn.doubleValue() + waitTimeMills_dbl;
					double ddCounts = ddCountIn.doubleValue() + 1.0;
					memUtilAverageListArray.add(localMaxIn);
					memUtilAverageListArray.add(new Double(sumOfMemUtilForAProgIns));
					memUtilAverageListArray.add(new Double(ddCounts));
					avgMemUsageHash.put(program_name, memUtilAverageListArray);
					
					// at most five detail lines are kept per program
					if(ddDetailList.size() < 5)
					{
						ddLine = dbName			+fieldSep+
												sessionId+fieldSep+
												host_name+fieldSep+
												loginName+fieldSep+
												requestStartTime+fieldSep+
												status	+fieldSep+
												waitType+fieldSep+
												waitTimeMillsSecs_str+fieldSep+
												cpuTimeSecsStr+fieldSep+
												totalElapsedSecsStr+fieldSep+
												s_readsPerSecond	+fieldSep+
												s_writesPerSecond+fieldSep+
												s_logic0alReadsPerSecond+fieldSep+
												memUsage+fieldSep+
												loginTime+fieldSep+
												connectTotalTimeSecs_dbl+fieldSep+
												sqlText;
						ddDetailList.add(ddLine);
						// Once the program has five lines, further rows change only the totals.
						ddWaitTimeHashtable.put(program_name, ddDetailList);
					}
                }
			}
			
			for(Enumeration keys = avgMemUsageHash.keys();keys.hasMoreElements();)
			{
				String programName = (String) keys.nextElement();
				ArrayList avgList = (ArrayList)avgMemUsageHash.get(programName);
				ArrayList finalList = new ArrayList();
				double max = ((Double)avgList.get(0)).doubleValue();
				double sum = ((Double)avgList.get(1)).doubleValue();
				double ddCount = ((Double)avgList.get(2)).doubleValue();
				double avg = sum/ddCount;
				// Milliseconds to seconds for both the average and the maximum.
				finalList.add(new Double(avg/1000));
				finalList.add(new Double(max/1000));
				memUsageHash.put(programName, finalList);
			}
		
		} catch (Exception ex) {
			logToErrorFile("Error :", entity
					+ " getWaitTime()"+" targetHost :" + targetHost  +" reportingName :"+reportingName+" Port :"+portNo+" Instance : "+instance, ex.toString());
			ex.printStackTrace();
			return memUsageHash;
		} finally {
			if (rs != null)
				closeRs(rs);
		}
		return memUsageHash;
	}
	
	public void freeTest()
	{
		// Replaces the four detail tables and the program set with empty ones. The next
		// computeMeasures then reports only the programs it sees again and can store five fresh
		// lines for each. The query texts, CPU count and version result are kept.
		ddMemHashtable = new Hashtable();
		ddCpuHashtable = new Hashtable();
		ddWaitTimeHashtable = new Hashtable();
		ddIOWaitTimeHashtable = new Hashtable();
		program_name_list = new HashSet();
	}
	
	/**
	 * Returns the per-call maximum, sum and count list for a program; when this call has none yet,
	 * the given value becomes the maximum with a zero sum and count.
	 */
	private ArrayList getAverageList(Hashtable avgHash, String programName, double firstValue)
	{
		// With no entry, the new list [v, 0.0, 0.0] is not stored here. The caller adds v and 1
		// and stores the result, so v = 200 becomes [200, 200, 1].
		ArrayList list = (ArrayList) avgHash.get(programName);
		if (list == null)
		{
			list = new ArrayList();
			list.add(new Double(firstValue));
			list.add(new Double(0.0));
			list.add(new Double(0.0));
		}
		return list;
	}

	/**
	 * Returns the text unchanged, or "-" for null, empty or "none" in any case. The collectors
	 * treat "-" as a missing program name.
	 */
	private String getStringValue(String inputStr)
	{
		String retValue = "";
		if (inputStr != null && inputStr.length() != 0 && !inputStr.equalsIgnoreCase("none"))
		{
			retValue = inputStr;
		} else
		{
			retValue = "-".toString();
		}
		return retValue;
	}

	/**
	 * Parses a number and gives 0.0 for null, empty, "none" or unparsable text. For example,
	 * "12.5" gives 12.5 and "abc" gives 0.0.
	 */
	private double getDoubleValue(String inputStr)
	{
		double retValue = 0.0;
		if (inputStr != null && inputStr.length() != 0 && !inputStr.equalsIgnoreCase("none"))
		{
			try
			{
				retValue = Double.parseDouble(inputStr);
			} 
			catch (Exception ex)
			{
				retValue = 0.0;
			}
		} else
		{
				retValue = 0.0;
		}
		return retValue;
	}
	
	/**
	 * Formats a rate with at most four decimals and no exponent: 10/3 gives "3.3333" and 5.0 gives
	 * "5". NaN or infinity makes the BigDecimal constructor throw, and the result is then "0.0".
	 */
	private static String removeExpAndRound(double inputValue) {
		String stringValue = "0.0";
		String returnValue = "0.0";
		try {
			DecimalFormat decimalFormatter = new DecimalFormat("#.####");
			double d = new BigDecimal(inputValue).doubleValue();
			returnValue = decimalFormatter.format(d).toString();
		} catch (Exception ex) {
			stringValue = "0.0";
			returnValue = stringValue;
		}
		return returnValue;
	}

	/**
	 * close this result set object.
	 * 
	 */
	private void closeRs(ResultSet rs) {
		// Close failures are ignored, so cleanup in the callers' finally blocks always goes on.
		if (rs != null) {
			try {
				rs.close();
				rs = null;
			} catch (Exception exe) {
			}
		}
	}

	/**
	 * close this statement object.
	 * 
	 */
	private void closeStmt(Statement stmt) {
		// Failures, Errors included, are printed instead of thrown, so the connection is still
		// closed after the statement.
		if (stmt != null) {
			try {
				stmt.close();
				stmt = null;
			} catch (Exception exception) {
				exception.printStackTrace();
			} catch (Throwable error) {
				error.printStackTrace();
			}
		}
	}

	/**
	 * close this connection object.
	 * 
	 */
	private void closeConn(Connection conn) {
		// Errors are printed instead of thrown, so a failed close cannot replace the outcome of
		// computeMeasures.
		if (conn != null) {
			try {
				conn.close();
				conn = null;
			} catch (Exception exception) {
				exception.printStackTrace();
			} catch (Throwable error) {
				error.printStackTrace();
			}
		}
	}
	
	/**
	 * Follows the same flow over the I/O wait query, totalling wait_time in milliseconds and
	 * returning [average, maximum] in seconds. Unlike the other collectors, its detail line
	 * carries the login time and seconds-since-start exactly as read, without the "-" placeholder
	 * or numeric conversion, and no rows are printed in debug mode.
	 */
	private Hashtable getIOWaitTime(Statement stmt, String query)
	{
		ResultSet rs = null;
		query = new String(query);
		ArrayList memUtilList = new ArrayList();
		Hashtable memUsageHash = new Hashtable();
		Hashtable avgMemUsageHash = new Hashtable();

		String sessionId = "";
		String loginName = "";
		String dbName = "";
		String requestStartTime = "";
		String status = "";
		String waitType = "";
		String cpuTimeMillSecs = "";
		String totalElpsdTimeMillSecs = "";
		String reads = "";
		String writes = "";
		String logicalReads = "";
		String memUsage = "";
		String loginTime = "";
		String connectTotalTimeSecs = "";
		String sqlText = "";
		String host_name = "";
		String program_name = "";
		double reads_dbl = 0.0;
		double writes_dbl = 0.0;
		double logicalReads_dbl = 0.0;
		double reads_dbl_second = 0.0;
		double writes_dbl_second = 0.0;
		double logicalReads_dbl_second = 0.0;
		double connectTotalTimeSecs_dbl = 0.0;
		int read_write = 1;
		String s_readsPerSecond = "0.0";
		String s_writesPerSecond = "0.0";
		String s_logic0alReadsPerSecond = "0.0";

		try{
			rs = stmt.executeQuery(query);
			
			
			if (debug)
			{
				System.out.println("  [MsSqlSesResTest]-waitTime Query ==>"+query);
			}
			if (rs != null)
			{
				double waitTimeMills_dbl = 0.0;
				double cpuTimeSecs = 0.0;
				double totalElapsedSecs = 0.0;
				while (rs.next())
				{
					sessionId = getStringValue(rs.getString(1));
					loginName = getStringValue(rs.getString(2));
					dbName = getStringValue(rs.getString(3));
					requestStartTime = getStringValue(rs.getString(4));
					status = getStringValue(rs.getString(5));
					waitType = getStringValue(rs.getString(6));
					String waitTimeMillSecs = rs.getString(7);
					waitTimeMills_dbl = getDoubleValue(waitTimeMillSecs);
					cpuTimeMillSecs = rs.getString(8);
					totalElpsdTimeMillSecs = rs.getString(9);
					reads = rs.getString(10);
					reads_dbl = getDoubleValue(reads);
					writes = rs.getString(11);
					writes_dbl = getDoubleValue(writes);
					logicalReads = rs.getString(12);
					logicalReads_dbl = getDoubleValue(logicalReads);
					memUsage = rs.getString(13);
					loginTime = rs.getString(14);
					String connectTotalTimeSecsStr = rs.getString(15);
					connectTotalTimeSecs_dbl = getDoubleValue(connectTotalTimeSecsStr);
					connectTotalTimeSecs = connectTotalTimeSecsStr;
					sqlText = getStringValue(getCompleteText(rs.getString(16)));
					host_name = getStringValue(rs.getString(17));
					program_name = getStringValue(rs.getString(18));

					totalElapsedSecs = getDoubleValue(totalElpsdTimeMillSecs);
					totalElapsedSecs = totalElapsedSecs/1000;
					String totalElapsedSecsStr = "";
					if (totalElapsedSecs < 0.0)
					{
						totalElapsedSecsStr = "0.0";
					} else
					{
							totalElapsedSecsStr = "" + totalElapsedSecs;
					}
					if (connectTotalTimeSecs_dbl > 0.0) 
					{
						reads_dbl_second = reads_dbl / connectTotalTimeSecs_dbl;
						writes_dbl_second = writes_dbl / connectTotalTimeSecs_dbl;
						logicalReads_dbl_second = logicalReads_dbl / connectTotalTimeSecs_dbl;
						s_readsPerSecond = removeExpAndRound(reads_dbl_second);
						s_writesPerSecond = removeExpAndRound(writes_dbl_second);
						s_logic0alReadsPerSecond = removeExpAndRound(logicalReads_dbl_second);
					} else 
					{
						s_readsPerSecond = Double.toString(reads_dbl);
						s_writesPerSecond = Double.toString(writes_dbl);
						s_logic0alReadsPerSecond = Double.toString(logicalReads_dbl);
					}

					if (program_name.equalsIgnoreCase("-"))
					{
						continue;
					}
					program_name_list.add(program_name);
					cpuTimeSecs = getDoubleValue(cpuTimeMillSecs);
					cpuTimeSecs = cpuTimeSecs/1000;
					double waitTimeSecs_dbl = waitTimeMills_dbl/1000;
					String cpuTimeSecsStr = round(cpuTimeSecs, 4);
					String waitTimeMillsSecs_str = round(waitTimeSecs_dbl, 4);

					ArrayList ddDetailList = (ArrayList) ddIOWaitTimeHashtable.get(program_name);
					if(ddDetailList == null)
					{
						ArrayList mainddList = new ArrayList();
						// This is the program's first row, which is its largest wait under the
						// query's ordering.
						double localMax = waitTimeMills_dbl;
						double sumOfMemUtilForAProgram = waitTimeMills_dbl;
						ArrayList memUtilAverageList = new ArrayList();
						double ddCount = 1.0;
						memUtilAverageList.add(new Double(localMax));
						memUtilAverageList.add(new Double(sumOfMemUtilForAProgram));
						memUtilAverageList.add(new Double(ddCount));
						avgMemUsageHash.put(program_name, memUtilAverageList);
					
						ddLine = dbName			+fieldSep+
												sessionId+fieldSep+
												host_name+fieldSep+
												loginName+fieldSep+
												requestStartTime+fieldSep+
												status	+fieldSep+
												waitType+fieldSep+
												waitTimeMillsSecs_str+fieldSep+
												cpuTimeSecsStr+fieldSep+
												totalElapsedSecsStr+fieldSep+
												s_readsPerSecond	+fieldSep+
												s_writesPerSecond+fieldSep+
												s_logic0alReadsPerSecond+fieldSep+
												memUsage+fieldSep+
												loginTime+fieldSep+
												connectTotalTimeSecs+fieldSep+
												sqlText;
										
						mainddList.add(ddLine);
						ddIOWaitTimeHashtable.put(program_name,mainddList);
					}
					else
					{
						// Also runs when the detail list is left from an earlier call, in which
						// case the totals restart from this row.
						ArrayList memUtilAverageList = getAverageList(avgMemUsageHash, program_name, waitTimeMills_dbl);
						Double localMaxIn = (Double)memUtilAverageList.get(0);
						Double sumOfMemUtilForAProgIn = (Double)memUtilAverageList.get(1);
						Double ddCountIn = (Double)memUtilAverageList.get(2);
						
						ArrayList memUtilAverageListArray = new ArrayList();
						double sumOfMemUtilForAProgIns = sumOfMemUtilForAProgIn.doubleValue() + waitTimeMills_dbl;
						double ddCounts = ddCountIn.doubleValue() + 1.0;
						memUtilAverageListArray.add(localMaxIn);
						memUtilAverageListArray.add(new Double(sumOfMemUtilForAProgIns));
						memUtilAverageListArray.add(new Double(ddCounts));
						avgMemUsageHash.put(program_name, memUtilAverageListArray);
						
						// at most five detail lines are kept per program
						if(ddDetailList.size() < 5)
						{
							ddLine = dbName			+fieldSep+
													sessionId+fieldSep+
													host_name+fieldSep+
													loginName+fieldSep+
													requestStartTime+fieldSep+
													status	+fieldSep+
													waitType+fieldSep+
													waitTimeMillsSecs_str+fieldSep+
													cpuTimeSecsStr+fieldSep+
													totalElapsedSecsStr+fieldSep+
													s_readsPerSecond	+fieldSep+
													s_writesPerSecond+fieldSep+
													s_logic0alReadsPerSecond+fieldSep+
													memUsage+fieldSep+
													loginTime+fieldSep+
													connectTotalTimeSecs+fieldSep+
													sqlText;
													
							// Once the program has five lines, further rows change only the
							// totals.
							ddDetailList.add(ddLine);
							ddIOWaitTimeHashtable.put(program_name, ddDetailList);
						}
					}
				}
			}
				
			for(Enumeration keys = avgMemUsageHash.keys();keys.hasMoreElements();)
			{
				String programName = (String) keys.nextElement();
				ArrayList avgList = (ArrayList)avgMemUsageHash.get(programName);
				ArrayList finalList = new ArrayList();
				double max = ((Double)avgList.get(0)).doubleValue();
				double sum = ((Double)avgList.get(1)).doubleValue();
				double ddCount = ((Double)avgList.get(2)).doubleValue();
				double avg = sum/ddCount;
				// Milliseconds to seconds, as in getWaitTime.
				finalList.add(new Double(avg/1000));
				finalList.add(new Double(max/1000));
				memUsageHash.put(programName, finalList);
			}
					
			// The result set is closed here on success and again in finally. Closing an already
			// closed JDBC ResultSet has no effect.
			closeRs(rs);
		
		} catch (Exception ex) {
			logToErrorFile("Error :", entity
					+ " getIOWaitTime()" + " targetHost :" + targetHost + " reportingName :" + reportingName
					+ " Port :" + portNo + " Instance : " + instance, ex.toString());
			ex.printStackTrace();
			return memUsageHash;
		} finally {
			if (rs != null)
				closeRs(rs);
		}
		return memUsageHash;
	}
	
	/**
	 * Folds multi-line text onto one line by splitting on newlines, trimming each line and joining
	 * them with single spaces. For example, "SELECT a\r\n  FROM t" becomes "SELECT a FROM t",
	 * since trim also drops the carriage return. Null or empty input is returned as it is.
	 */
	private String getCompleteText(String aText){
		String newStr = aText;
		if (aText != null && aText.length() > 0){
			StringBuffer sbuf = new StringBuffer();
			StringTokenizer st = new StringTokenizer(aText,"\n");
			while (st.hasMoreTokens()) {
				sbuf.append(st.nextToken().trim());
				if (st.hasMoreTokens())
					sbuf.append(" ");
			}
			newStr = sbuf.toString();
		}	
		return newStr;
	}

	/**
	 * This method is for testing this class by developer.
	 * 
	 */
	public static void main(String args[]) {
		// Builds a test from the command-line parameters and runs one collection pass with an
		// empty property table.
		MsSqlSesResTest testerObj = new MsSqlSesResTest(args);
		testerObj.computeMeasures(new Hashtable());
	}
	
}
