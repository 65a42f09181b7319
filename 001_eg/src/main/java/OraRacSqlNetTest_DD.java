/*
 * Collects the ten heaviest non-system SQL statements from an Oracle instance and hands one
 * formatted line per statement to addLine, followed by a single uploadResults call.
 * ResponseTime_dd is the entry point: it connects once to read the instance version, caches the
 * result on the OraRacSqlNetTest object, and passes newer versions to New_response_time_dd. Both
 * methods run the same pipeline: run a top-10 query, join the statement addresses into an IN list,
 * fetch the text pieces for those addresses, reassemble each text, close the connection, then emit
 * lines and upload. Only New_response_time_dd reports CPU, elapsed and plan-cost figures and reads
 * an ordering clause from eg_tests.ini.
 */
import com.eg.IniFile;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class OraRacSqlNetTest_DD extends EgTest_DD  {

	/**
	 * Holds the result of the most recent uploadResults call from either method; as an instance
	 * field it keeps that value between calls.
	 */
	boolean uploadStatus = false;

	/**
	 * Sorting happens inside the subquery so that ROWNUM < 11 keeps the first ten rows after
	 * ordering, giving at most ten statements parsed by users other than SYS and SYSTEM.
	 */
	private static String q1 = "SELECT * FROM " +
	"(SELECT address,username parsing_user,executions,loads, DISK_READS, " +
	"BUFFER_GETS, ROWS_PROCESSED from v$sqlarea a, dba_users b where " +
	"a.PARSING_USER_ID = b.user_id and " +
	"b.username NOT IN ('SYS','SYSTEM') " +
	"order by DISK_READS desc, ROWS_PROCESSED desc, " +
	"BUFFER_GETS desc, username)"
	+ " WHERE ROWNUM < 11";

	/**
	 * q2 and q3 bracket a comma-separated list of quoted addresses; ORDER BY piece returns each
	 * statement's text fragments in sequence so they can be appended in order.
	 */
	private static String q2 = "SELECT sql_text,address from v$sqltext WHERE address IN ( ";
	private static String q3 = ") ORDER BY piece";

	/**
	 * Sums plan cpu_cost and io_cost per address, with nvl turning nulls into 0, and divides
	 * cpu_time and elapsed_time by 1000. It is an inner join, so statements with no v$sql_plan
	 * rows drop out. The string has no ORDER BY of its own: the clause read from the ini file is
	 * inserted between nq1 and nq12.
	 */
	private static String nq1 = "SELECT * FROM (" +
	"SELECT /*+ordered USE_hash(a c) */ b.username parsing_user,a.executions,a.loads,a.DISK_READS,a.BUFFER_GETS,a.ROWS_PROCESSED,(a.cpu_time/1000) \"cpu_time\",(a.elapsed_time/1000) \"Execution_time\",c.cpu_cost,c.io_cost," +
	"a.address from sys.v_$sqlarea a,dba_users b," +
	"(select sum(cpu_cost) cpu_cost,sum(io_cost) io_cost,address from " +
	"(select /*+RULE*/ nvl(cpu_cost,0) cpu_cost,nvl(io_cost,0) io_cost, address from v$sql_plan) sp " +
	"group by address) c " +
	"where a.PARSING_USER_ID = b.user_id and  a.address=c.address and " +
	"b.username NOT IN ('SYS','SYSTEM')";

	/**
	 * Closes the subquery opened in nq1 and limits the result to ten rows, taken in whatever order
	 * the inserted clause gives.
	 */
	private static String nq12 = ")" +
	"WHERE ROWNUM < 11";


	public OraRacSqlNetTest_DD(String testName) {
		super(testName);
	}

	/**
	 * This function collects the top SQL statements for OraRacSqlNetTest
	 * (including cpu and elapsed time and plan costs) and uploads them.
	 */
	public void New_response_time_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info,
			String msmtHost, String msmtTime,
			String state, EgTest theTest ) {


		// Throws ClassCastException if theTest is not an OraRacSqlNetTest; the connection settings
		// and availability are read from this object.
		OraRacSqlNetTest test =
			(OraRacSqlNetTest)theTest;

		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;

		String conStr = "";
		// With availability zero or below, nothing is queried and nothing is uploaded.
		if ( test.availability <= 0 ) {
			return;
		}

		String orderbyClause = "";
		try {
			String OraRacSqlNetTestOrderbyClause = null;

			String file = EgInstallInfo.getInstallDir();
			file = file + "/agent/config/eg_tests.ini";

			// Reads key OraRacSqlNetTestOrderbyClause from section AGENT_TEST_DEFINITIONS; the
			// value is pasted directly after the WHERE conditions of nq1.
			IniFile ini = new IniFile (file);
			OraRacSqlNetTestOrderbyClause = ini.getValue("AGENT_TEST_DEFINITIONS","OraRacSqlNetTestOrderbyClause");

			if (OraRacSqlNetTestOrderbyClause != null)
				orderbyClause = OraRacSqlNetTestOrderbyClause;

		} catch(Exception exid) {
			System.out.println("Exception in OraRacSqlNetTest_DD. reading eg_tests.ini");
		}

		if(orderbyClause == null){
			orderbyClause = "";
		}

		// With clause " order by DISK_READS desc", q11 ends "...NOT IN ('SYS','SYSTEM') order by
		// DISK_READS desc)WHERE ROWNUM < 11".
		String q11 = nq1 + orderbyClause + nq12;

		try {
			Class.forName("oracle.jdbc.driver.OracleDriver");
			// Service form gives jdbc:oracle:thin:@//host:1521/svc; SID form gives
			// jdbc:oracle:thin:@host:1521:ORCL.
			if (test.service) {//connect using ServiceName
				conStr = new String("jdbc:oracle:thin:@//"+ targetHost + ":"+  portNo + "/" + test.serviceName );
			} else {//connection using OraSid
				conStr = new String("jdbc:oracle:thin:@" + targetHost + ":"+ portNo + ":" + test.oraSid);

			} //end if condition

			con = DriverManager.getConnection(conStr,test.userName,test.userPasswd);
		} catch ( Exception e) {
			try {
				if (stmt != null)
					stmt.close();
			} catch(Exception ee) {
			}
			try {
				if (con != null)
					con.close();
			} catch(Exception ee) {
			}
			return;
		}

		ArrayList addrList;
		ArrayList parsinguserlist;
		ArrayList loadsList, executionsList, diskReadsList,
		bufferGetsList, rowsProcessedList , cpuTimeList , elapsedTimeList , cpuCostList , ioCostList;

		ArrayList sqlList = null;

		try {
			stmt = con.createStatement();
			rs = stmt.executeQuery(q11); // get parsing usr address list
			addrList = new ArrayList();
			parsinguserlist = new ArrayList();
			executionsList = new ArrayList();
			loadsList = new ArrayList();
			diskReadsList = new ArrayList();
			bufferGetsList = new ArrayList();
			rowsProcessedList = new ArrayList();
			cpuTimeList = new ArrayList();
			elapsedTimeList = new ArrayList();
			cpuCostList = new ArrayList();
			ioCostList = new ArrayList();

			// Every column is read as a string, and all eleven lists grow together, so index i
			// refers to the same statement in each list.
			while (rs.next()) {
				addrList.add(rs.getString("address"));
				parsinguserlist.add(rs.getString("parsing_user"));
				executionsList.add(rs.getString("executions"));
				loadsList.add(rs.getString("loads"));
				diskReadsList.add(rs.getString("disk_reads"));
				bufferGetsList.add(rs.getString("buffer_gets"));
				rowsProcessedList.add(rs.getString("rows_processed"));
				cpuTimeList.add(rs.getString("cpu_time"));
				elapsedTimeList.add(rs.getString("Execution_time"));
				cpuCostList.add(rs.getString("cpu_cost"));
				ioCostList.add(rs.getString("io_cost"));
			}
			rs.close();

			int asize = addrList.size();
			// An empty result closes everything and returns without calling uploadResults.
			if ( asize == 0) {
				try { if (stmt != null) stmt.close(); } catch(Exception ee){}
				try { if (con != null) con.close(); }
				catch(Exception ee){}
				return ;
			}

			conStr = ""; // just reuse string for address list in the query
			// Addresses A1 and B2 become 'A1','B2', so q22 reads "... address IN ( 'A1','B2')
			// ORDER BY piece".
			for (int i=0; i < asize; i++) {
				conStr = conStr + "'"+(String)addrList.get(i)+"'";
				if (i != (asize-1))
					conStr = conStr + ",";
			}

			if ( conStr.trim().length() == 0 ) { // this should not happen
				try { if (stmt != null) stmt.close(); } catch(Exception ee){}
				try { if (con != null) con.close(); }
				catch(Exception ee){}
				return;
			}

			String q22 = q2 + conStr + q3; // get sql text for these addresses

			try {
				rs = stmt.executeQuery(q22);
			} catch ( Exception eee) {
				eee.printStackTrace();
				try { if (stmt != null) stmt.close(); } catch(Exception ee){}
				try { if (con != null) con.close(); }
				catch(Exception ee){}
				return ;
			}

			// read sql texts - the pieces of one address are concatenated in order
			try {
				String newaddr, xx;
				// Keyed by address; rows for different addresses may interleave, but because of
				// ORDER BY piece each address's fragments arrive in ascending piece order, so
				// appending rebuilds the full text.
				Hashtable sqlTbl = new Hashtable();
				while ( rs.next()) {
					newaddr = rs.getString(2);
					xx = (String)sqlTbl.get(newaddr);
					if ( xx == null) { // first text
						sqlTbl.put(newaddr, rs.getString(1));
					} else {
						xx += rs.getString(1);
						sqlTbl.put(newaddr, xx);
					}
				}
				rs.close();

				sqlList = new ArrayList();
				for (int i=0; i < asize; i++) {
					xx =  (String) sqlTbl.get((String)addrList.get(i));
					// missing texts stay as null so indexes match the metric lists
					sqlList.add(xx);
				}

			} catch ( Exception eee) {
				eee.printStackTrace();
				try { if (stmt != null) stmt.close(); } catch(Exception ee){}
				try { if (con != null) con.close(); }
				catch(Exception ee){}
				return ;
			}

			// The connection is released before the output lines are formatted and before the
			// upload, so it is not held during either step.
			stmt.close();
			stmt = null;
			rs = null;
			con.close();
			con = null;
			String s;

			int bsize = sqlList.size();

			// Field order is user, disk reads, buffer gets, loads, executions, rows processed, CPU
			// time, elapsed time, CPU cost, IO cost, text, which differs from the column order of
			// the query.
			for (int i = 0; i < bsize; i++) {
				s = (String) sqlList.get(i);
				if (s== null  || s.length() == 0)
					continue;

				addLine( (String)parsinguserlist.get(i) + fieldSep
						+ (String)diskReadsList.get(i)      + fieldSep
						+ (String)bufferGetsList.get(i)        + fieldSep
						+ (String) loadsList.get(i)       + fieldSep
						+ (String)executionsList.get(i)       + fieldSep
						+ (String)rowsProcessedList.get(i)   + fieldSep
						+ round((Double.parseDouble((String)cpuTimeList.get(i))),4)     +fieldSep
						+ round((Double.parseDouble((String)elapsedTimeList.get(i))),4)     +fieldSep
						+ round((Double.parseDouble((String)cpuCostList.get(i))),4)     +fieldSep
						+ round((Double.parseDouble((String)ioCostList.get(i))),4)     +fieldSep
						+s    );
			}

		} catch (Exception e ) {
			// Any failure after connecting closes whatever is still open and returns without
			// uploading.
			if (rs != null) {
				try {
					rs.close();
				} catch(Exception eee){}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch(Exception eee){}
			}
			if (con != null) {
				try {
					con.close();
				} catch(Exception eee){}
			}
			e.printStackTrace();
			return ;
		}

		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo,
					siteName, info, msmtHost,
					msmtTime , state );
			// An upload that returns false simply reaches the end of the method; only an exception
			// is written to the error file.
			if (uploadStatus == true) { // upload successful
				return;
			}
		} catch ( Exception e) {
			e.printStackTrace();
			this.logToErrorFile("Error", "Exception while uploading");
		}
	} // end method - new response_time()


	/**
	 * This function determines the Oracle version, collects the top SQL
	 * statements for OraRacSqlNetTest and uploads them. Versions newer than
	 * 8 are handled by New_response_time_dd.
	 */
	public void ResponseTime_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info,
			String msmtHost, String msmtTime,
			String state, EgTest theTest ) {


		OraRacSqlNetTest test =
			(OraRacSqlNetTest)theTest;

		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		String conStr = "";

		if ( test.availability <= 0 ) {
			return;
		}

		// The version is looked up only until it has been found once; foundVersion and isSql9
		// persist on the test object, so later runs skip this connection.
		if ( test.foundVersion == false ) {
			try {
				Class.forName("oracle.jdbc.driver.OracleDriver");
				if (test.service) {//connect using ServiceName
					conStr = new String("jdbc:oracle:thin:@//"+ targetHost + ":"+  portNo + "/" + test.serviceName );
				} else {//connection using OraSid
					conStr = new String("jdbc:oracle:thin:@" + targetHost + ":"+ portNo + ":" + test.oraSid);

				} //end if condition
				con = DriverManager.getConnection(conStr,test.userName,test.userPasswd);
			} catch (Exception ee){
				ee.printStackTrace();
				try{
					if(stmt != null){
						stmt.close();
					}
				} catch (Exception e){
				}
				try{
					if(con != null){
						con.close();
					}
				} catch(Exception e){
				}
				return;
			}

			try {
				stmt = con.createStatement();
				rs = stmt.executeQuery("select version from v$instance");
				if (rs != null && rs.next()) {
					String vers = rs.getString("version");
					if (vers != null){
						test.foundVersion = true;
						// Only the first character is checked: "8.1.7" sets isSql9 false, while
						// "9.2" and "10.2.0" (starting with "1") both set it true.
						if ( vers.startsWith("6") || vers.startsWith("7") || vers.startsWith("8") )
							test.isSql9= false;
						else
							test.isSql9 = true;
					}
				}
				rs.close();
				rs = null;
				stmt.close();
				stmt = null;
				con.close();
				con = null;

			} catch(Exception e) {
				System.out.println("OraRacSqlNetTest - Failed to find version for "+ reportingName);
				e.printStackTrace();
				try {
					if (rs != null)
						rs.close();
				} catch(Exception ee) {
				}

				try {
					if (stmt != null)
						stmt.close();
				} catch(Exception ee) {
				}

				try {
					if (con != null)
						con.close();
				} catch(Exception ee) {
				}
				return;
			} // end catch for finding version

		} // end finding version code

		// Reached when the version query returned no row or a null version, so foundVersion was
		// never set.
		if (test.foundVersion == false) { // failed to get version
			System.out.println("did not find version for Oracle!!!!");
			return;
		}

		// New_response_time_dd repeats the availability check and opens its own connection,
		// because the version connection is already closed.
		if (test.isSql9) {
			New_response_time_dd( methodName,measureName,targetHost,reportingName,
					portNo,siteName,info,
					msmtHost,msmtTime,state,
					theTest);
			return;
		}

		// This path serves only versions starting with 6, 7 or 8, and it opens a new connection
		// for the q1 query.
		try {
			Class.forName("oracle.jdbc.driver.OracleDriver");
			if (test.service) {//connect using ServiceName
				conStr = new String("jdbc:oracle:thin:@//"+ targetHost + ":"+  portNo + "/" + test.serviceName );
			} else {//connection using OraSid
				conStr = new String("jdbc:oracle:thin:@" + targetHost + ":"+ portNo + ":" + test.oraSid);
			} //end if condition
			con = DriverManager.getConnection(conStr,test.userName,test.userPasswd);
		} catch ( Exception e) {
			try {
				if (stmt != null)
					stmt.close();
			} catch(Exception ee) {
			}
			try {
				if (con != null)
					con.close();
			} catch(Exception ee) {
			}
			return;
		}

		ArrayList addrList;
		ArrayList parsinguserlist;
		ArrayList loadsList, executionsList, diskReadsList,bufferGetsList,
		rowsProcessedList;
		ArrayList sqlList = null;

		try {
			stmt = con.createStatement();
			// q1 has a fixed ordering (disk reads, then rows processed, then buffer gets, then
			// user), so no ini clause is used here.
			rs = stmt.executeQuery(q1); // get parsing usr address list
			addrList = new ArrayList();
			parsinguserlist = new ArrayList();
			executionsList = new ArrayList();
			loadsList = new ArrayList();
			diskReadsList = new ArrayList();
			bufferGetsList = new ArrayList();
			rowsProcessedList = new ArrayList();
			// not available for older versions, reported as "-"
			ArrayList cpuTimeList, elapsedTimeList, cpuCostList, ioCostList;
			cpuTimeList = new ArrayList();
			elapsedTimeList = new ArrayList();
			cpuCostList = new ArrayList();
			ioCostList = new ArrayList();


			while (rs.next()) {
				addrList.add(rs.getString("address"));
				parsinguserlist.add(rs.getString("parsing_user"));
				executionsList.add(rs.getString("executions"));
				loadsList.add(rs.getString("loads"));
				diskReadsList.add(rs.getString("disk_reads"));
				bufferGetsList.add(rs.getString("buffer_gets"));
				rowsProcessedList.add(rs.getString("rows_processed"));
				// Placeholders keep every line at the same eleven fields that New_response_time_dd
				// produces.
				cpuTimeList.add("-");
				elapsedTimeList.add("-");
				cpuCostList.add("-");
				ioCostList.add("-");

			}
			rs.close();

			int asize = addrList.size();
			// As in New_response_time_dd, no rows means no lines and no upload.
			if ( asize == 0) {
				try { if (stmt != null) stmt.close(); } catch(Exception ee){}
				try { if (con != null) con.close(); } catch(Exception ee){}
				return ;
			}

			conStr = ""; // just reuse string for address list in the query
			for (int i=0; i < asize; i++) {
				conStr = conStr + "'"+(String)addrList.get(i)+"'";
				if (i != (asize-1))
					conStr = conStr + ",";
			}

			if ( conStr.trim().length() == 0 ) { // this should not happen
				try { if (stmt != null) stmt.close(); } catch(Exception ee){}
				try { if (con != null) con.close(); } catch(Exception ee){}
				return;
			}

			String q22 = q2 + conStr + q3; // get sql text for these addresses

			try {
				rs = stmt.executeQuery(q22);
			} catch ( Exception eee) {
				eee.printStackTrace();
				try { if (stmt != null) stmt.close(); } catch(Exception ee){}
				try { if (con != null) con.close(); } catch(Exception ee){}
				return ;
			}

			// read sql texts - the pieces of one address are concatenated in order
			try {
				String newaddr, xx;
				Hashtable sqlTbl = new Hashtable();
				while ( rs.next()) {
					newaddr = rs.getString(2);
					xx = (String)sqlTbl.get(newaddr);
					if ( xx == null) { // first text
						sqlTbl.put(newaddr, rs.getString(1));
					} else {
						xx += rs.getString(1);
						sqlTbl.put(newaddr, xx);
					}
				}
				rs.close();

				sqlList = new ArrayList();
				for (int i=0; i < asize; i++) {
					xx =  (String) sqlTbl.get((String)addrList.get(i));
					// missing texts stay as null so indexes match the metric lists
					sqlList.add(xx);
				}

			} catch ( Exception eee) {
				eee.printStackTrace();
				try { if (stmt != null) stmt.close(); } catch(Exception ee){}
				try { if (con != null) con.close(); } catch(Exception ee){}
				return ;
			}

			stmt.close();
			stmt = null;
			rs = null;
			con.close();
			con = null;
			String s;

			int bsize = sqlList.size();
			for (int i = 0; i < bsize; i++) {
				s = (String) sqlList.get(i);
				if (s== null  || s.length() == 0)
					continue;

				// No rounding is applied here because the four time and cost fields are the
				// literal "-".
				addLine(    (String)parsinguserlist.get(i) + fieldSep
						+ (String)diskReadsList.get(i)      + fieldSep
						+ (String)bufferGetsList.get(i)        + fieldSep
						+ (String) loadsList.get(i)       + fieldSep
						+ (String)executionsList.get(i)       + fieldSep
						+ (String)rowsProcessedList.get(i) + fieldSep
						+ (String)cpuTimeList.get(i)     +fieldSep
						+ (String)elapsedTimeList.get(i)     +fieldSep
						+ (String)cpuCostList.get(i)     +fieldSep
						+ (String)ioCostList.get(i)     +fieldSep
						+s
				);
			}

		} catch (Exception e ) {
			// Closes any open resource and returns before the upload step, so a failure part-way
			// through produces no partial upload.
			if (rs != null) {
				try {
					rs.close();
				} catch(Exception eee){}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch(Exception eee){}
			}
			if (con != null) {
				try {
					con.close();
				} catch(Exception eee){}
			}
			e.printStackTrace();
			return ;
		}

		// Lines are uploaded only after every row has been formatted; a false result is not
		// retried.
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo,
					siteName, info, msmtHost,
					msmtTime , state );
			if (uploadStatus == true) { // upload successful
				return;
			}
		} catch ( Exception e) {
			e.printStackTrace();
			this.logToErrorFile("Error", "Exception while uploading");
		}
	} // end method - ResponseTime()


} // end class
