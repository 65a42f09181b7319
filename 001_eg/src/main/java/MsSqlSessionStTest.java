/*
 * Reports the running user sessions of a SQL Server instance, grouped by program name, as one
 * measure set per program plus per-session detail lines. The constructor reads and normalizes the
 * parameters, prepares the connection options through ConnectionManager and resolves the shared
 * field separator once. Each computeMeasures call checks the server version on its first run, runs
 * s_query1 and skips excluded programs. It then sums seven values per program in one table and
 * collects session lines per program in another, trims those lines into ddhash and passes the
 * totals to addNewMeasure. The public ddhash is what the detailed diagnosis class reads, and
 * freeTest replaces it with an empty table.
 */
import com.eg.IPV6Helper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Test reporting the running MS SQL Server user sessions,
 * grouped by program name.
 */
class MsSqlSessionStTest extends GenericTest {

	String s_query1 = "";

	private String ssl = "false";
	private String user = new String("");
	private String passwd = new String("");
	private String instance = new String("");
	private String domain = new String("");

	/**
	 * Static lock object that guards the one-time fill of the static fieldSep, which every
	 * instance of this class shares.
	 */
	private static String sync0 = new String("x");
	private static String fieldSep = new String("");

	private double version = 0.0;
	private Connection conn = null;
	private boolean isvalidTest = false;
	private boolean validCheckDone = false;

	ArrayList excludeInfo;

	/**
	 * Seven measures, matching the seven Doubles built per program in computeMeasures.
	 */
	private static final int i_measureCount = 7;
	/**
	 * Caps the number of detail lines kept per program. It stays 0 when top_n_session is absent or
	 * empty, so no lines are kept, and it becomes 10 when the value is not a number.
	 */
	private int topvalue = 0;

	public Hashtable ddhash = new Hashtable();
	private boolean isNTLMv2 = false;
	public String useoption = "";
	private boolean firstTime = true;
	private Properties infoProperties;
	private boolean isMessageLogged = false;

	/**
	 * constructor.
	 * @param args String array of arguments
	 */
	public MsSqlSessionStTest (String[] args)   {
		super(args);
		setMeasureCount(i_measureCount);

		user = getValueForParam("user");

		passwd = getValueForParam("password");

		instance = getValueForParam("instance");

		domain = getValueForParam("domain");

		ssl = getValueForParam("ssl");

		// NTLMv2 authentication flag
		String isntlmv2 = getValueForParam("isntlmv2");
		// The value is trimmed and compared without case, and only true, yes or y enable NTLMv2.
		if ( isntlmv2 != null && ( isntlmv2.trim().equalsIgnoreCase("true") || isntlmv2.trim().equalsIgnoreCase("yes") || isntlmv2.trim().equalsIgnoreCase("y") ) )
			isNTLMv2 = true;
		else
			isNTLMv2 = false;

		// Only y or yes are rewritten to "true"; any other value, including null, is passed on
		// unchanged.
		if ( ssl != null && ( ssl.trim().equalsIgnoreCase("y") || ssl.trim().equalsIgnoreCase("yes") ) )
			ssl = "true";

		String Info = getValueForParam("exclude_info");	

		// The names are upper-cased so they can be matched against the upper-cased program name in
		// computeMeasures, e.g. "appA, AppB" becomes [APPA, APPB]; "none" leaves excludeInfo null,
		// so nothing is excluded.
		if ( Info != null && Info.length() > 0 ) {
			if ( !Info.equalsIgnoreCase("none") ) {
				try {
					StringTokenizer st1 = new StringTokenizer(Info, ",");
					excludeInfo = new ArrayList();
					while ( st1.countTokens() > 0 ) {
						String userValue = st1.nextToken().trim().toUpperCase();
						excludeInfo.add(userValue);
					}
				} 
				catch (Exception e) {
					logToErrorFile("Error :", " MsSqlSessionStTest StringTokenizer error ",e.toString());
					e.printStackTrace();
				}
			}
		}

		String limit = getValueForParam("top_n_session");	

		if ( limit != null && limit.length() > 0 ) {
			try {
				topvalue = Integer.parseInt(limit);
			} 
			catch (Exception e) {
				topvalue = 10;
			}
		}

		// null and the words NULL or none, in any case, all mean an empty value for the four
		// connection parameters.
		if ( (user == null) || user.equalsIgnoreCase("NULL") || user.equalsIgnoreCase("none") ) {
			user = "";
		}

		if ( (passwd == null) || passwd.equalsIgnoreCase("NULL") || passwd.equalsIgnoreCase("none") ) {
			passwd = "";
		}

		if ( (instance == null) || instance.equalsIgnoreCase("NULL") || instance.equalsIgnoreCase("none") ) {
			instance = "";
		}

		if ( (domain == null) || domain.equalsIgnoreCase("NULL") || domain.equalsIgnoreCase("none") ) {
			domain = "";
		}

		// Returns one row per running user session, ordered by elapsed time and then CPU time,
		// both descending. The left outer joins keep sessions that have no transactions, cursors
		// or requests, so several sums can come back null; getValue later turns these into "0".
		// computeMeasures reads the columns by position, so the order of the select list must not
		// change.
		s_query1 = "select sys.dm_exec_sessions.session_id, max(sys.dm_exec_sessions.login_name) as login_name, max(sys.dm_exec_sessions.program_name) as program_name, max(sys.dm_exec_sessions.status) as status, sum(convert(bigint, isnull(dm_tran_session_transactions.transactioncount,0))) as opentrancount, sum(convert(bigint, isnull(dm_exec_cursors.opencursorcount,0))) as opencursorcount, isnull(sum(dm_exec_blockrequests.blockingrequestcount),0) as blockingrequestcount, sum(dm_exec_requests.activereqcount) as activereqcount, sum(dm_exec_requests.open_resultset_count) as openresultsetcount, sum(dm_exec_requests.blockedreqcount) as blockedreqcount, sum(dm_exec_requests.cpu_time) as cputime, sum(dm_exec_requests.total_elapsed_time) as elapsedtime, sum(dm_exec_requests.reads) as reads, sum(dm_exec_requests.writes) as writes, sum(dm_exec_requests.logical_reads) as logicalreads, sum(dm_exec_requests.row_count) as [rowcount], sum(dm_exec_requests.granted_query_memory) as grantedquerymemorykb from sys.dm_exec_sessions left outer join ( select session_id, count(*) as connectioncount from sys.dm_exec_connections group by session_id ) as dm_exec_connections on sys.dm_exec_sessions.session_id=dm_exec_connections.session_id left outer join ( select session_id, count(*) as transactioncount from sys.dm_tran_session_transactions group by session_id ) as dm_tran_session_transactions on sys.dm_exec_sessions.session_id=dm_tran_session_transactions.session_id left outer join ( select blocking_session_id, count(*) as blockingrequestcount from sys.dm_exec_requests group by blocking_session_id ) as dm_exec_blockrequests on sys.dm_exec_sessions.session_id=dm_exec_blockrequests.blocking_session_id left outer join ( select session_id, sum(case when is_open=1 then 1 else 0 end) as opencursorcount, sum(case when is_open=0 then 1 else 0 end) as closedcursorcount from sys.dm_exec_cursors (0) group by session_id ) as dm_exec_cursors on sys.dm_exec_sessions.session_id=dm_exec_cursors.session_id left outer join ( select session_id, sum(convert(bigint, open_transaction_count)) as open_transaction_count, sum(convert(bigint, open_resultset_count)) as open_resultset_count, sum(case when total_elapsed_time is null then 0 else 1 end) as activereqcount, sum(case when blocking_session_id <> 0 then 1 else 0 end) as blockedreqcount, sum(convert(bigint, wait_time)) as wait_time, sum(convert(bigint, cpu_time)) as cpu_time, sum(convert(bigint, total_elapsed_time)) as total_elapsed_time, sum(convert(bigint, reads)) as reads, sum(convert(bigint, writes)) as writes, sum(convert(bigint, logical_reads)) as logical_reads, sum(convert(bigint, row_count)) as row_count, sum(convert(bigint, granted_query_memory*8)) as granted_query_memory from sys.dm_exec_requests group by session_id )as dm_exec_requests on sys.dm_exec_sessions.session_id=dm_exec_requests.session_id where sys.dm_exec_sessions.is_user_process=1 and sys.dm_exec_sessions.status = 'running' group by sys.dm_exec_sessions.session_id order by elapsedtime desc,cputime desc";
	
		// The normalized host is used to build the connection options; the returned useoption and
		// the properties are reused on every computeMeasures call.
		targetHost = IPV6Helper.getValidIPAddress( targetHost );	
		useoption = ConnectionManager.establishConnection ( entity, targetHost, user, passwd, instance, "master", portNo, ssl , isNTLMv2, domain, debug );
		
		infoProperties = ConnectionManager.getProperties( user, passwd, domain, isNTLMv2 );

		// Double-checked fill: only the first instance to get the lock loads the separator, and
		// later instances find it non-empty and skip the lock.
		if ( fieldSep.length() == 0 ) {
			synchronized(sync0) {
				if ( fieldSep.length() == 0 ) {
					EgTesterInfo e3 = new EgTesterInfo("agent");
					fieldSep = e3.getDDSeparator1();
				}
			}
		}
		needAgentlessDD = true; 
	}

	/**
	 * ComputeMeasures method which contains code to get measures.
	 * @param params The test's parameter table
	 */

	public void computeMeasures(Hashtable params) {

		// The version check runs only once per object, and its result is cached for all later
		// calls.
		if ( !validCheckDone ) {

			isvalidTest = ConnectionManager.checkVersion(entity, targetHost, useoption, infoProperties, debug);

			validCheckDone = true;
		}


		// On an unsupported server the message is logged only once, isNewDynamicInfoTest is set
		// and no measures are reported.
		if ( !isvalidTest ) {
			if ( !isMessageLogged ) {
				isMessageLogged = true;
				logToErrorFile("Info :", " MsSqlSessionStTest support from MsSql server 2005 onwards ", targetHost );
			}
			isNewDynamicInfoTest = true;
			return;
		}

		Statement s1 = null;
		ResultSet r1 = null;

		String login_name = "";
		String openresultsetcount = "";
		String waiting_queries_count = "";
		String extra4 = "";
		String extra5 = "";
		String extra6 = "";
		String extra7 = "";
		String extra8 = "";
		String extra9 = "";
		String extra10 = "";
		String extra11 = "";
		String extra12 = "";
		String extra13 = "";
		String extra14 = "";
		String extra15 = "";
		String extra16 = "";

		double cputime = 0.0;
		double elapsedtime = 0.0;
		double rtt = 0.0;

		double spareNumber1 = 0.0;
		double spareNumber2 = 0.0;
		double spareNumber3 = 0.0;
		double spareNumber4 = 0.0;
		double spareNumber5 = 0.0;
		double spareNumber6 = 0.0;
		double spareNumber7 = 0.0;

		// A new connection is taken on each call and closed in the finally block below.
		conn = ConnectionManager.getConnection( entity, targetHost, useoption, infoProperties, debug );

		if ( conn == null ) {
			logToErrorFile("ERROR:", entity, " connection is null for targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " Instance : " + instance );
			return;
		}
		String program_name = "";
		try {

			s1 = conn.createStatement();

		} 
		catch (Exception e) {
			logToErrorFile("ERROR:", entity + " Failed to Create Statement targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " Instance : " + instance , e.toString());
			// The statement and the connection are closed here because the return skips the later
			// finally block.
			closeStmt(s1);
			closeConn(conn);
			e.printStackTrace();
			return;
		}

		try {

			int i=0;

			r1 = s1.executeQuery(s_query1);

			if ( debug ) {
				System.out.println("[MsSqlSessionStTest]query====>" + s_query1);
			}

			int srno=0;

			Hashtable  hash = new Hashtable();

			Hashtable  mainhash = new Hashtable(); 

			while ( r1.next() ) {

				if ( debug ) {
					System.out.println("[MsSqlSessionStTest]inside resultset");
				}	

				// Column positions follow the select list: 1 session_id, 2 login_name, 3
				// program_name, 4 status, 5 to 10 the counts, 11 CPU time, 12 elapsed time and 13
				// to 16 the I/O values.
				String session_id = r1.getString(1);
				login_name = r1.getString(2);
				String polo_name = login_name;
				program_name = r1.getString(3);

				if ( program_name == null ) {
					program_name = "";
				}

				// Only the exclusion test uses the upper-cased copy. The grouping key keeps its
				// original case, so "App" and "APP" form two separate groups.
				String tempprogram = new String(program_name.toUpperCase());

				if ( excludeInfo != null && excludeInfo.size() > 0 ) {
					if ( excludeInfo.contains(tempprogram) ) {
						continue;
					}

				}

				String status = r1.getString(4);
				String opentran = r1.getString(5);

				// getValue maps null, blank or "null" to "0" so that parseDouble does not throw
				// for sessions with no requests.
				opentran = getValue(opentran);

				double t_opentran = Double.parseDouble(opentran);
				String opencursor = r1.getString(6);
				opencursor = getValue(opencursor);
				double t_opencursor = Double.parseDouble(opencursor);
				String blockingreq = r1.getString(7);
				blockingreq = getValue(blockingreq);
				double t_blockingreq = Double.parseDouble(blockingreq);
				String activereq = r1.getString(8);
				activereq = getValue(activereq);
				double t_activereq = Double.parseDouble(activereq);
				String openresultset = r1.getString(9);
				openresultset = getValue(openresultset);
				double t_openresultset = Double.parseDouble(openresultset);
				String blockedreq = r1.getString(10);
				blockedreq = getValue(blockedreq);
				double t_blockedreq = Double.parseDouble(blockedreq);
				String cputime_t = r1.getString(11);
				cputime_t = getValue(cputime_t);
				String elapsedtime_t = r1.getString(12);
				elapsedtime_t = getValue(elapsedtime_t);
				// The elapsed time from the query is divided by 1000, e.g. 2500 becomes 2.5; CPU
				// time is reported as read.
				elapsedtime = Double.parseDouble(elapsedtime_t) / 1000;
				String reads = r1.getString(13);
				reads = getValue(reads);
				String writes = r1.getString(14);
				writes = getValue(writes);
				String logicalreads = r1.getString(15);
				logicalreads = getValue(logicalreads);
				String rowcount = r1.getString(16);
				rowcount = getValue(rowcount);

				polo_name = getValidValue(polo_name,64);

				status = getValidValue(status,64);

				// Each detail line holds 15 fields in a fixed order, joined by fieldSep: session
				// id, login, status, elapsed seconds, CPU time, open transactions, open cursors,
				// active requests, blocking requests, open result sets, blocked requests, reads,
				// writes, logical reads and row count.
				String line = session_id + fieldSep + polo_name + fieldSep + status + fieldSep + elapsedtime + fieldSep + cputime_t + fieldSep + opentran + fieldSep + opencursor + fieldSep + activereq + fieldSep + blockingreq + fieldSep + openresultset + fieldSep + blockedreq + fieldSep + reads + fieldSep + writes + fieldSep + logicalreads + fieldSep + rowcount;

				// The per-program list holds, by index: 0 session count, 1 open transactions, 2
				// open cursors, 3 active requests, 4 blocking requests, 5 open result sets, 6
				// blocked requests. Note that active and blocking requests are stored in the
				// opposite order to the query columns. For example, two sessions of one program
				// with 1 and 2 open transactions give [2.0, 3.0, ...].
				if ( hash.containsKey(program_name)  )  {

					ArrayList t_arrlist = (ArrayList)hash.get(program_name);

					double t_hash_opentran = ((Double)t_arrlist.get(1)).doubleValue();
					double t_hash_opencursor = ((Double)t_arrlist.get(2)).doubleValue();
					double t_hash_activereq = ((Double)t_arrlist.get(3)).doubleValue();
					double t_hash_blockingreq = ((Double)t_arrlist.get(4)).doubleValue();
					double t_hash_openresultset = ((Double)t_arrlist.get(5)).doubleValue();
					double t_hash_blockedreq = ((Double)t_arrlist.get(6)).doubleValue();
					double value1 = ((Double)t_arrlist.get(0)).doubleValue();
					value1++;

					// The totals list is rebuilt and put back in place of the old one, while the
					// detail list below is appended to in place.
					ArrayList arrlist = new ArrayList();

					arrlist.add(new Double(value1));

					t_hash_opentran = t_hash_opentran + t_opentran;
					arrlist.add(new Double(t_hash_opentran));

					t_hash_opencursor = t_hash_opencursor + t_opencursor;
					arrlist.add(new Double(t_hash_opencursor));

					t_hash_activereq = t_hash_activereq + t_activereq;
					arrlist.add(new Double(t_hash_activereq));

					t_hash_blockingreq = t_hash_blockingreq + t_blockingreq;
					arrlist.add(new Double(t_hash_blockingreq));

					t_hash_openresultset = t_hash_openresultset + t_openresultset;
					arrlist.add(new Double(t_hash_openresultset));

					t_hash_blockedreq = t_hash_blockedreq + t_blockedreq;
					arrlist.add(new Double(t_hash_blockedreq));


					hash.put(program_name , arrlist);

					ArrayList ddlist = (ArrayList)mainhash.get(program_name);

					ddlist.add(line);

					mainhash.put(program_name, ddlist);

				}
				else {

					ArrayList arrlist = new ArrayList();

					// A first session of a program starts the count at 1 and uses its own values
					// as the starting totals.
					arrlist.add(new Double(1)); // for no of process
					arrlist.add(new Double(t_opentran));
					arrlist.add(new Double(t_opencursor));
					arrlist.add(new Double(t_activereq));
					arrlist.add(new Double(t_blockingreq));
					arrlist.add(new Double(t_openresultset));
					arrlist.add(new Double(t_blockedreq));

					hash.put(program_name, arrlist);

					ArrayList ddlist = new ArrayList();

					ddlist.add(line);

					mainhash.put(program_name, ddlist);
				}

				if ( debug ) {
					System.out.println("[MsSqlSessionStTest]hash===>" + mainhash);
				}

			} // while

			// Lines stay in query order, so the lines kept are the sessions with the longest
			// elapsed time. For example, with topvalue 3 and 5 lines, the first 3 are kept.
			if ( mainhash != null ) {
				Enumeration enu_ddprofileinfo = mainhash.keys();
				while ( enu_ddprofileinfo.hasMoreElements() ) {
	
					String info = (String)enu_ddprofileinfo.nextElement();

					ArrayList arrlist = (ArrayList)mainhash.get(info);

					int value = 0;
					String empty = "";
					ArrayList sublist = new ArrayList();

					System.out.println("[Session]topvalue===>" + topvalue);

					// keep only the first topvalue lines per program
					for ( int l=0; l<arrlist.size(); l++ ) {

						String str = (String)arrlist.get(l);

						if ( value < topvalue ) {

							sublist.add(str);

							value++;
						}
					}	

					// Entries are replaced per program, but ddhash is not cleared here, so
					// programs missing from this round keep their old lines until freeTest runs.
					ddhash.put(info,sublist);

				}
			} // mainhash

			if ( hash != null ) {

				Enumeration enu = hash.keys();

				while ( enu.hasMoreElements() ) {

					String info = (String)enu.nextElement();

					ArrayList arrlist = (ArrayList)hash.get(info);

					if ( debug ) { 
						System.out.println("[MsSqlSessionStTest]info====>" + info + "value===>" + arrlist);
					}

					// Each program name is reported with its seven-Double totals list.
					addNewMeasure(info,arrlist);
				}
			} // hash

		} catch (Exception e) {

			// Any SQL or number-parsing error ends the round early; the finally block still closes
			// the result set, statement and connection.
			logToErrorFile("Error :", entity + " computeMeasures targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " Instance : " + instance , e.toString());
			e.printStackTrace();
			return;

		} finally  {

			if ( r1 != null ) {
				closeRs(r1);
			}
			if ( s1 != null ) {
				closeStmt(s1);
			}
			if ( conn != null ) {
				closeConn(conn);
			}
		}
	}

	/**
	 * Returns "0" for null, blank or the text "null" in any case; any other string is returned
	 * untouched, including ones with surrounding spaces.
	 */
	private String getValue(String str) {
		if ( str != null ) {
			if( (str.trim()).equals("") || str.equalsIgnoreCase("null") )
				str = "0";
		}
		else
			str = "0";



		return str;
	}



	/**
	 * Resets the detailed diagnosis data.
	 */
	public void freeTest() {
		// Discards the detail lines left from earlier rounds.
		ddhash = new Hashtable();
	}

	// to close resultset object
	private void closeRs(ResultSet res_set) {
		// Close errors are ignored; setting the parameter to null changes only the local copy, not
		// the caller's reference.
		if ( (res_set != null) ) {
			try {
				res_set.close();
				res_set = null;
			} catch (Exception ex) {
				res_set = null;
			}
		}
	}

	/**
	 * Close failures, including Errors, are printed and not thrown, so a cleanup step cannot stop
	 * the steps after it.
	 */
	private void closeStmt(Statement stmt_set) {
		if ((stmt_set != null)) {
			try {
				stmt_set.close();
				stmt_set = null;
			} 
			catch (Exception ex) {
				ex.printStackTrace();
			}
			catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Like closeStmt, this prints any failure instead of throwing it.
	 */
	private void closeConn(Connection conn_set) {
		if ((conn_set != null)) {
			try {
				conn_set.close();
				conn_set = null;
			} 
			catch (Exception ex) {
				ex.printStackTrace();
			}
			catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Main Program for test.
	 */
	public static void main(String args[]) {

		// Runs a single measurement round; the empty table passed in is not read by
		// computeMeasures.
		Hashtable measures = new Hashtable();
		MsSqlSessionStTest be = new MsSqlSessionStTest(args);
		be.computeMeasures(measures);
	}

} // MsSqlSessionStTest end
