/*
 * Samples the cumulative background-writer counters of a PostgreSQL server over JDBC and reports
 * how much each one grew since the previous sample. The constructor turns run parameters into a
 * connection URL, login properties and a fixed seven-column query. computeMeasures then opens a
 * connection on each call, reads the row, turns blank values into zero and subtracts the counters
 * saved from the prior call. The previous sample lives in preList, so real differences come only
 * from calling the same instance repeatedly; the first call reports placeholders. The three close
 * helpers serve both the normal path and the finally block.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Measures the background writer statistics (pg_stat_bgwriter) of a
 * PostgreSQL server as differences between two runs.
 */
public class PgBgWritStatTest extends GenericTest{
	private String pgsqlURL = "";
	private String pgsqlUser = "";
	private String pgsqlPW = "";
	private String pgsqlDbName = "";
	private String ssl = "false";
	private String debugFlag = "";
	private String query = "";
	private String pgsqlDriver = "";
	/**
	 * Raw counter values from the last call that got past the comparison, in query column order.
	 * It starts empty, which is what makes the first call report placeholders.
	 */
	private ArrayList preList = null;
	/**
	 * Connection properties handed to DriverManager: user, password and, only when requested, ssl.
	 */
	private Properties props = null;
	private boolean debug = false;

	/**
	 * Reads its settings through getValueForParam and prepares the query, URL and properties;
	 * nothing contacts the database until computeMeasures runs.
	 */
	public PgBgWritStatTest(String args[]) {
		super(args);
		// Seven measures per run, matching the seven query columns and the seven entries added to
		// each result list.
		setMeasureCount(7);
		props = new Properties();
		preList = new ArrayList();
		pgsqlUser = getValueForParam("username");
		pgsqlPW = getValueForParam("password");
		pgsqlDbName = getValueForParam("dbName");
		debugFlag = getValueForParam("debug");
		ssl = getValueForParam("ssl");
		
		StringBuffer s = new StringBuffer();
		// Column order matters: values are read by position 1 to 7 and stored at list indexes 0 to
		// 6, so adding or reordering a column means changing the reads, the list indexes and the
		// measure count together.
		s.append("SELECT checkpoints_timed checkpoints_timedout, checkpoints_req checkpoints_request, ");
		s.append("buffers_checkpoint buffers_freed_by_checkpoints, ");
		s.append("buffers_clean buffers_cleaned_by_checkpoints, ");
		s.append("maxwritten_clean maxwritten_before_complete_clean, buffers_backend buffers_freed_by_connectinos, ");
		s.append("buffers_alloc buffers_allocated ");
		s.append("FROM pg_stat_bgwriter");
		query = s.toString();
		pgsqlDriver = "org.postgresql.Driver";
		Connection con = null;
		// The literal words NULL and none, in any case, count as no value, so a parameter set to
		// "None" becomes an empty user name.
		if (pgsqlUser == null || pgsqlUser.equalsIgnoreCase("NULL") || pgsqlUser.equalsIgnoreCase("none")) {
			pgsqlUser = "";
		}
		if (pgsqlDbName == null || pgsqlDbName.equalsIgnoreCase("NULL") || pgsqlDbName.equalsIgnoreCase("none")) {
			pgsqlDbName = "";
		}
		if (pgsqlPW == null || pgsqlPW.equalsIgnoreCase("NULL") || pgsqlPW.equalsIgnoreCase("none")) {
			pgsqlPW = "";
		}
		// Only true or yes, in any case, turn debug printing on; any other value, including a
		// missing one, leaves it off.
		if (debugFlag == null) {
			debug = false;
		} else if (debugFlag != null && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes"))) {
			debug = true;
		} else {
			debug = false;
		}

		pgsqlURL = "jdbc:postgresql://" + targetHost + ":" + portNo + "/" + pgsqlDbName;
		props.setProperty("user", pgsqlUser);
		props.setProperty("password", pgsqlPW);
		// The ssl property is set only for the value true; any other value leaves it out rather
		// than passing false.
		if (ssl != null && ssl.equalsIgnoreCase("true")) {
			props.setProperty("ssl", ssl);
		}
	}

	/**
	 * Takes one sample per call on a fresh connection. When a connection, statement or query
	 * fails, it returns without adding a measure and without touching preList.
	 */
	public void computeMeasures(Hashtable params) {
		ArrayList measureList = null;
		ArrayList resultList = null;
		Connection con = null;
		Statement statement = null;
		ResultSet rs = null;

		try {
			// Loads the PostgreSQL driver class by name; if it is not on the classpath, the
			// ClassNotFoundException handler below prints a message and no measure is added.
			Class.forName(pgsqlDriver);
			try{
				// Connection errors are swallowed here; the null check below turns them into one
				// error-log line, and the finally block still runs on that return.
				con = DriverManager.getConnection(pgsqlURL, props);
			}catch(Exception e){
				
			}
			if (con == null) {
				logToErrorFile("ERROR", entity, " Connection is null for for targetHost :" + targetHost + " reportingName :" + reportingName + " Port :"+ portNo);
				return;
			}
			
			try {
				statement = con.createStatement();
			} catch (Exception e) {
				closeST(statement);
				closeConn(con);
				e.printStackTrace();
				return;

			}
			rs = statement.executeQuery(query);
			// Each row replaces measureList, so with several rows only the last one's values
			// survive; with no rows, measureList stays null and the placeholder branch is taken.
			while (rs.next()) {
				measureList = new ArrayList();
				String checkpoints_timedout	= rs.getString(1);
				String checkpoints_request	= rs.getString(2);
				String buffers_freed_by_checkpoints = rs.getString(3);
				String buffers_cleaned_by_checkpoints = rs.getString(4);
				String maxwritten_before_complete_clean = rs.getString(5);
				String buffers_freed_by_connectinos	= rs.getString(6);
				String buffers_allocated = rs.getString(7);
	
				// SQL NULL, the text null, an empty string or NaN, in any case, becomes 0 so the
				// Double conversion below does not fail on them. Any other non-numeric text throws
				// NumberFormatException, which the generic handler logs.
				if (checkpoints_timedout == null || checkpoints_timedout.equalsIgnoreCase("null")
						|| checkpoints_timedout.equalsIgnoreCase("") || checkpoints_timedout.equalsIgnoreCase("NaN")
						|| checkpoints_timedout.length() == 0) {
					checkpoints_timedout = "0";
				}
	
				if (checkpoints_request == null || checkpoints_request.equalsIgnoreCase("null")
						|| checkpoints_request.equalsIgnoreCase("") || checkpoints_request.equalsIgnoreCase("NaN")
						|| checkpoints_request.length() == 0) {
					checkpoints_request = "0";
				}
	
				if (buffers_freed_by_checkpoints == null || buffers_freed_by_checkpoints.equalsIgnoreCase("null")
						|| buffers_freed_by_checkpoints.equalsIgnoreCase("") || buffers_freed_by_checkpoints.equalsIgnoreCase("NaN")
						|| buffers_freed_by_checkpoints.length() == 0) {
					buffers_freed_by_checkpoints = "0";
				}
				
				if (buffers_cleaned_by_checkpoints == null || buffers_cleaned_by_checkpoints.equalsIgnoreCase("null")
						|| buffers_cleaned_by_checkpoints.equalsIgnoreCase("") || buffers_cleaned_by_checkpoints.equalsIgnoreCase("NaN")
						|| buffers_cleaned_by_checkpoints.length() == 0) {
					buffers_cleaned_by_checkpoints = "0";
				}
				
				if (maxwritten_before_complete_clean == null || maxwritten_before_complete_clean.equalsIgnoreCase("null")
						|| maxwritten_before_complete_clean.equalsIgnoreCase("") || maxwritten_before_complete_clean.equalsIgnoreCase("NaN")
						|| maxwritten_before_complete_clean.length() == 0) {
					maxwritten_before_complete_clean = "0";
				}
				
				if (buffers_freed_by_connectinos == null || buffers_freed_by_connectinos.equalsIgnoreCase("null")
						|| buffers_freed_by_connectinos.equalsIgnoreCase("") || buffers_freed_by_connectinos.equalsIgnoreCase("NaN")
						|| buffers_freed_by_connectinos.length() == 0) {
					buffers_freed_by_connectinos = "0";
				}
				
				if (buffers_allocated == null || buffers_allocated.equalsIgnoreCase("null")
						|| buffers_allocated.equalsIgnoreCase("") || buffers_allocated.equalsIgnoreCase("NaN")
						|| buffers_allocated.length() == 0) {
					buffers_allocated = "0";
				}
				// Indexes 0 to 6 here are the positions the difference code reads back from both
				// measureList and preList.
				measureList.add(new Double(checkpoints_timedout));
				measureList.add(new Double(checkpoints_request));
				measureList.add(new Double(buffers_freed_by_checkpoints));
				measureList.add(new Double(buffers_cleaned_by_checkpoints));
				measureList.add(new Double(maxwritten_before_complete_clean));
				measureList.add(new Double(buffers_freed_by_connectinos));
				measureList.add(new Double(buffers_allocated));
			}
	
			// Counters are reported as the difference to the previous run; -5 when there is no previous run or a counter went back
			if (measureList != null && measureList.size() > 0 && preList != null && preList.size() > 0) {
				resultList = new ArrayList();
				double curr_checkpoints_timedout  = ((Double)measureList.get(0)).doubleValue();
				double curr_checkpoints_request  = ((Double)measureList.get(1)).doubleValue();
				double curr_buffers_freed_by_checkpoints  	= ((Double)measureList.get(2)).doubleValue();
				double curr_buffers_cleaned_by_checkpoints  = ((Double)measureList.get(3)).doubleValue();
				double curr_maxwritten_before_complete_clean  	= ((Double)measureList.get(4)).doubleValue();
				double curr_buffers_freed_by_connectinos  	= ((Double)measureList.get(5)).doubleValue();
				double curr_buffers_allocated  		= ((Double)measureList.get(6)).doubleValue();
	
				double prev_checkpoints_timedout  = ((Double)preList.get(0)).doubleValue();
				double prev_checkpoints_request  = ((Double)preList.get(1)).doubleValue();
				double prev_buffers_freed_by_checkpoints  	= ((Double)preList.get(2)).doubleValue();
				double prev_buffers_cleaned_by_checkpoints  = ((Double)preList.get(3)).doubleValue();
				double prev_maxwritten_before_complete_clean  	= ((Double)preList.get(4)).doubleValue();
				double prev_buffers_freed_by_connectinos  	= ((Double)preList.get(5)).doubleValue();
				double prev_buffers_allocated  		= ((Double)preList.get(6)).doubleValue();
	
	
				// Worked example: prev 120 and curr 125 give 5. After the server's counters are
				// reset, curr 3 minus prev 120 gives -117, which the checks below replace with -5.
				// A difference of exactly 0 is kept as 0.
				double checkpoints_timedout  = curr_checkpoints_timedout - prev_checkpoints_timedout;
				double checkpoints_request  = curr_checkpoints_request - prev_checkpoints_request;
				double buffers_freed_by_checkpoints  	= curr_buffers_freed_by_checkpoints - prev_buffers_freed_by_checkpoints;
				double buffers_cleaned_by_checkpoints  	= curr_buffers_cleaned_by_checkpoints - prev_buffers_cleaned_by_checkpoints;
				double maxwritten_before_complete_clean  		= curr_maxwritten_before_complete_clean - prev_maxwritten_before_complete_clean;
				double buffers_freed_by_connectinos  	= curr_buffers_freed_by_connectinos - prev_buffers_freed_by_connectinos;
				double buffers_allocated  		    = curr_buffers_allocated - prev_buffers_allocated;
	
	
				if (checkpoints_timedout >= 0) {
					resultList.add(new Double(checkpoints_timedout));
				} else {
					resultList.add(new Double(-5));
				}
				if (checkpoints_request >= 0) {
					resultList.add(new Double(checkpoints_request));
				} else {
					resultList.add(new Double(-5));
				}
				if (buffers_freed_by_checkpoints >= 0) {
					resultList.add(new Double(buffers_freed_by_checkpoints));
				} else {
					resultList.add(new Double(-5));
				}
		
				if (buffers_cleaned_by_checkpoints >= 0) {
					resultList.add(new Double(buffers_cleaned_by_checkpoints));
				} else {
					resultList.add(new Double(-5));
				}
				if (maxwritten_before_complete_clean >= 0) {
					resultList.add(new Double(maxwritten_before_complete_clean));
				} else {
					resultList.add(new Double(-5));
				}
				
				if (buffers_freed_by_connectinos >= 0) {
					resultList.add(new Double(buffers_freed_by_connectinos));
				} else {
					resultList.add(new Double(-5));
				}
		
				if (buffers_allocated >= 0) {
					resultList.add(new Double(buffers_allocated));
				} else {
					resultList.add(new Double(-5));
				}
		
				if (debug) {
					System.out.println("[PgBgWritStatTest]====> measureList====>" + resultList);
				}

				addNewMeasure(resultList);

			} else {

				// Reached on the first call, when preList is still empty, or when no row came
				// back; all seven measures get -5.
				resultList = new ArrayList();
				resultList.add(new Double(-5));
				resultList.add(new Double(-5));
				resultList.add(new Double(-5));
				resultList.add(new Double(-5));
				resultList.add(new Double(-5));
				resultList.add(new Double(-5));
				resultList.add(new Double(-5));
				
				if (debug) {
					System.out.println("[PgBgWritStatTest]====> measureList====>" + resultList);
				}
				addNewMeasure(resultList);

			}
			// Saves this call's raw counters, not the differences, as the baseline for the next
			// call. It runs after the measure is added, so the comparison above always uses the
			// prior sample. A shallow copy is enough because Double values cannot change.
			preList = (ArrayList)measureList.clone();

			// These closes run again in the finally block; the helpers skip nulls and swallow
			// errors, so closing twice does not throw.
			closeRS(rs);
			closeST(statement);
			closeConn(con);	
		} catch (ClassNotFoundException cnfe) {
			System.out.println("Could not load database driver:" + cnfe.getMessage());
			return;
		} catch (SQLException se) {
			System.out.println("Could not connect to the database: " + se.getMessage());
			return;
		} catch (Exception e) {
			// Any other exception, such as a failed number conversion, is written to the error
			// log, and that call adds no measure.
			logToErrorFile("[PgBgWritStatTest] compute Measure()", "Exception while uploading " , e.toString());
			return;
		} finally{
			try{
				closeRS(rs);
				closeST(statement);
				closeConn(con);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

	}

	/**
	 * Closes a result set if there is one and swallows any error, so it can be called from the
	 * finally block and after an earlier close without throwing; closeST and closeConn do the same
	 * for statements and connections.
	 */
	void closeRS(ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
				rs = null;
			}
		} catch (Exception noproblem) {
			rs = null;
		}
	}
	
	void closeST(Statement st) {
		try {
			if (st != null) {
				st.close();
				st = null;
			}
		} catch (Exception noproblem) {
			st = null;
		}
	}
	
	void closeConn(Connection con) {
		try {
			if (con != null) {
				con.close();
				con = null;
			}
		} catch (Exception noproblem) {
			con = null;
		}
	}

	/**
	 * Runs a single sample from the command line; since preList starts empty, that one call
	 * reports -5 for all seven measures.
	 */
	public static void main(String args[]) {
		PgBgWritStatTest e = new PgBgWritStatTest(args);
		e.computeMeasures(new Hashtable());
	}

}
