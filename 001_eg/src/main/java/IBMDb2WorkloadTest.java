/*
 * Connects to a DB2 database over JDBC and runs five snapshot queries. Each query ranks the top
 * ddCount statement rows, joined to their application rows, by one metric: user CPU, system CPU,
 * elapsed time, direct read rate or direct write rate. Each row becomes a separator-joined detail
 * line. computeMeasures opens one connection and one Statement, calls the five getters in a fixed
 * order on that Statement, and then hands measureList to addNewMeasure. Each getter normally
 * appends one value to the shared measureList: the top row's metric, 0.0 when no rows come back,
 * or -5.0 on failure. The detail lists end up in the public fields, and freeTest empties them.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class IBMDb2WorkloadTest extends GenericTest {
	/**
	 * Used for two things: the measure count given to setMeasureCount, and the default row limit
	 * per query when ddCount is not supplied.
	 */
	private static final int MEASURES_COUNT = 5;

	private String user;
	private String password;
	private String dbName;
	/**
	 * Holds the most recent detail line built by any getter; every row of every query overwrites
	 * it.
	 */
	private String ddLine = "";
	/**
	 * Static and shared by all instances; it stays empty until the first constructor fills it from
	 * EgTesterInfo.
	 */
	private static String fieldSep = new String("");
	/**
	 * Monitor object for the one-time fill of fieldSep in the constructor.
	 */
	private static String lock = new String("x");
	private Connection conn = null;
	/**
	 * Row limit concatenated into each query's FETCH FIRST clause, so each detail list has at most
	 * this many lines.
	 */
	private int ddCount = MEASURES_COUNT;
	/**
	 * These five public lists hold the detail lines from the latest computeMeasures run, one list
	 * per getter.
	 */
	public ArrayList usrCpuTime = new ArrayList();
	public ArrayList sysCpuTime = new ArrayList();
	public ArrayList elapsedTime = new ArrayList();
	public ArrayList directReads = new ArrayList();
	public ArrayList directWrites = new ArrayList();
	/**
	 * Shared by all five getters; values land in call order, so position 0 is user CPU and
	 * position 4 is the direct write rate.
	 */
	private ArrayList measureList = new ArrayList();
	DB2JdbcHelper jdbc = null;

	/**
	 * Only the five detail lists are replaced; measureList and ddLine keep their contents until
	 * the next computeMeasures.
	 */
	public void freeTest() {
		usrCpuTime = new ArrayList();
		sysCpuTime = new ArrayList();
		elapsedTime = new ArrayList();
		directReads = new ArrayList();
		directWrites = new ArrayList();
	}

	/**
	 * Runs a single measurement cycle from command-line arguments; computeMeasures does not read
	 * the map it is given.
	 */
	public static void main(String[] args) {
		IBMDb2WorkloadTest test = new IBMDb2WorkloadTest(args);
		Hashtable dynamicInfoMap = new Hashtable();
		test.computeMeasures(dynamicInfoMap);
	}

	public IBMDb2WorkloadTest(String[] args) {
		super(args);
		isDynamicInfoTest = true;
		setMeasureCount(MEASURES_COUNT);

		user = getValueForParam("user");
		password = getValueForParam("password");
		dbName = getValueForParam("database");
		String ddCountStr = getValueForParam("ddCount");
		// An absent user or a value of "NULL" or "none" in any case becomes an empty string before
		// it reaches DB2JdbcHelper; the password below gets the same treatment.
		if ((user == null) || (user.equalsIgnoreCase("NULL")) || (user.equalsIgnoreCase("none"))) {
			user = "";
		}
		if ((password == null) || (password.equalsIgnoreCase("NULL")) || (password.equalsIgnoreCase("none"))) {
			password = "";
		}
		// ddCount keeps its default of 5 when the parameter is absent or "none". A non-numeric
		// value also falls back to 5, after printing the parse error. Any parsed integer, zero or
		// negative included, goes into the queries as it is.
		if ((ddCountStr == null) || (ddCountStr.equalsIgnoreCase("none")))
			;
		else {
			try {
				ddCount = Integer.parseInt(ddCountStr);
			} catch (NumberFormatException ne) {
				ddCount = MEASURES_COUNT;
				ne.printStackTrace();
			}
		}

		// The outer check skips the lock once the separator is set. The inner check stops a second
		// constructor that waited on the lock from fetching it again. If the fetched separator is
		// itself empty, later constructors fetch again.
		if (fieldSep.length() == 0) {
			synchronized (lock) {
				if (fieldSep.length() == 0) {
					fieldSep = new EgTesterInfo("agent").getDDSeparator1();
				}
			}
		}
	} // IBMDb2WorkloadTest

	public void computeMeasures(Hashtable params) {
		Statement stmt = null;
		// Resetting conn and measureList here keeps values from an earlier run out of this run's
		// measures.
		conn = null;
		measureList = new ArrayList();
		try {
			jdbc = new DB2JdbcHelper(targetHost, portNo, user, password, dbName);
			System.out.println("IBMDb2WorkloadTest before getting connection " + "targetHost:" + targetHost
					+ " CurrentTime:" + new Date());
			conn = jdbc.getConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When no connection is obtained, the method returns before any getter runs, so
		// addNewMeasure is not called and the detail lists keep their previous contents.
		if (conn == null) {
			System.out.println("IBMDb2WorkloadTest Connection is null " + "targetHost:" + targetHost + " CurrentTime:"
					+ new Date());
			return;
		} else {
			System.out.println("IBMDb2WorkloadTest after getting connection " + "targetHost:" + targetHost
					+ " CurrentTime:" + new Date());
		}
		try {
			System.out.println("IBMDb2WorkloadTest before creating statement " + "targetHost:" + targetHost
					+ " CurrentTime:" + new Date());
			stmt = conn.createStatement();
			System.out.println("IBMDb2WorkloadTest after creating statement " + "targetHost:" + targetHost
					+ " CurrentTime:" + new Date());
			// This call order fixes the measureList positions: user CPU, system CPU, elapsed time,
			// read rate, write rate.
			usrCpuTime = getUsrCpuTime(stmt);
			sysCpuTime = getSysCpuTime(stmt);
			elapsedTime = getElapsedTime(stmt);
			directReads = getDirectReads(stmt);
			directWrites = getDirectWrites(stmt);
			System.out.println("measureList:" + measureList);

			addNewMeasure(measureList);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			jdbc.closeStatement(stmt);
			jdbc.closeConnection(conn);
		}

	}

	// get user CPU utilization
	private ArrayList getUsrCpuTime(Statement stmt) {
		// Lists the ddCount statements with the most user CPU seconds. It builds one detail line
		// per row, and records the first row's combined user CPU time in measureList. The
		// Statement from computeMeasures is reused, and a new one is created only when null is
		// passed.
		ResultSet rs = null;
		String agentID, dbname, stmt_txt;
		// These defaults matter only when no row is read; the value recorded in that case is the
		// initial 0.
		double userSTime = 0;
		double userMTime = 0;
		double sysSTime = 0;
		double sysMTime = 0;
		double elapsedSTime = 0;
		double elapsedMTime = 0;
		double dirRds = 0;
		double dirWrts = 0;
		String requestType = "";
		String outputSize = "";
		String outputRate = "";
		String fetchCounts = "";
		String rowsReturned = "";
		String binaryInputSize = "";
		boolean firstTime = true;
		boolean isEnoughData = false;

		ArrayList resultList = new ArrayList();
		// The statement snapshot (a) is joined to the application snapshot (t) on AGENT_ID. Rows
		// with zero user CPU seconds are dropped, and the rest are sorted by whole seconds,
		// largest first. Because the sort uses the seconds column alone, rows with equal seconds
		// come back in no set order of their fractional part.
		String getUsrCpuQuery = "select \ta.AGENT_ID,"
				+ "a.DB_NAME,a.STMT_USR_CPU_TIME_S,a.STMT_USR_CPU_TIME_MS,a.STMT_SYS_CPU_TIME_S,"
				+ "a.STMT_SYS_CPU_TIME_MS,a.STMT_ELAPSED_TIME_S,a.STMT_ELAPSED_TIME_MS,a.STMT_TEXT,"
				+ "t.DIRECT_READS,t.DIRECT_WRITES" + " from TABLE(SNAP_GET_STMT"
				+ "(CAST (NULL AS VARCHAR(128)),-2)) as a" + " inner join TABLE(SNAP_GET_APPL"
				+ "(CAST (NULL AS VARCHAR(128)),-2)) AS T" + " on a.AGENT_ID = t.AGENT_ID"
				+ " where STMT_USR_CPU_TIME_S > 0" + " order by STMT_USR_CPU_TIME_S DESC" + " FETCH FIRST " + ddCount
				+ " ROWS ONLY";

		try {
			if (conn == null) {
				System.out.println("IBMDb2WorkloadTest connection is null in getUsrCpuTime " + "targetHost:"
						+ targetHost + " CurrentTime:" + new Date());
				// -5.0 marks a failed measure in measureList, in place of a real time.
				measureList.add(new Double(-5.0));
				return resultList;
			}
			if (stmt == null) {
				stmt = conn.createStatement();
			}
			System.out.println("IBMDb2WorkloadTest before executing getUsrCpuTime query " + "targetHost:" + targetHost
					+ " CurrentTime:" + new Date());
			rs = stmt.executeQuery(getUsrCpuQuery);
			System.out.println("IBMDb2WorkloadTest after executing getUsrCpuTime query " + "targetHost:" + targetHost
					+ " CurrentTime:" + new Date());
			// Column positions 1 to 11 follow the order of the select list; getDouble returns 0
			// for SQL NULL.
			while (rs.next()) {
				agentID = rs.getString(1);
				dbname = rs.getString(2);
				userSTime = rs.getDouble(3);
				userMTime = rs.getDouble(4);
				sysSTime = rs.getDouble(5);
				sysMTime = rs.getDouble(6);
				elapsedSTime = rs.getDouble(7);
				elapsedMTime = rs.getDouble(8);
				stmt_txt = rs.getString(9);
				dirRds = rs.getDouble(10);
				dirWrts = rs.getDouble(11);

				// Blank statement text, or the literal text "null", becomes "-" so the last field
				// of the line is never empty.
				if ((stmt_txt == null) || (stmt_txt.trim().equalsIgnoreCase("null"))
						|| (stmt_txt.trim().length() == 0)) {
					stmt_txt = "-";
				}

				if (userMTime > 0) {
					// The fractional column is divided by one million and added to the seconds:
					// with 2 seconds and 350000 in the _MS column, 2 + 350000/1000000 gives 2.35.
					userSTime = userSTime + (userMTime / 1000000);
				}
				if (sysMTime > 0) {
					sysSTime = sysSTime + (sysMTime / 1000000);
				}
				if (elapsedMTime > 0) {
					elapsedSTime = elapsedSTime + (elapsedMTime / 1000000);
				}

				// The rounded strings are used only in the detail line; measureList receives the
				// unrounded double.
				String formattedUserSTime = round(userSTime, 4);
				String formattedSysSTime = round(sysSTime, 4);
				String formattedElapsedTime = round(elapsedSTime, 4);

				// Only the first row, which has the most user CPU seconds under the query's
				// ordering, feeds measureList; later rows only add detail lines.
				if (firstTime) {
					firstTime = false;
					isEnoughData = true;
					measureList.add(new Double(userSTime));
				}

				// Field order: agent, database, user CPU, system CPU, elapsed, direct reads,
				// direct writes, statement text. Reads and writes are appended as doubles, so they
				// print with a decimal part, such as 12.0.
				ddLine = agentID + fieldSep + dbname + fieldSep + formattedUserSTime + fieldSep + formattedSysSTime
						+ fieldSep + formattedElapsedTime + fieldSep + dirRds + fieldSep + dirWrts + fieldSep + stmt_txt;

				resultList.add(ddLine);
				System.out.println("DDline is:" + resultList);

			}
			// No row was read, so userSTime still holds its initial 0 and the measure recorded is
			// 0.0.
			if (!isEnoughData) {
				// add the measure
				measureList.add(new Double(userSTime));
			}
			// clean up database resources
			jdbc.closeResultSet(rs);
			// Clearing rs stops the finally block from closing the same result set a second time.
			rs = null;

		} // end of try
		catch (Exception e) {
			e.printStackTrace();
			// Any SQL or conversion error records -5.0. The lines already built are still
			// returned, and an error after the first row leaves both that row's value and -5.0 in
			// measureList.
			measureList.add(new Double(-5.0));
			return resultList;
		} finally {
			if (rs != null) {
				jdbc.closeResultSet(rs);
			}
		}
		return resultList;
	}// getUsrCpuTime

	// get System CPU utilization
	private ArrayList getSysCpuTime(Statement stmt) {
		// Same flow as getUsrCpuTime, but rows are filtered and ranked by system CPU seconds, the
		// measure is the top row's combined system CPU time, and system time comes first in each
		// line.
		ResultSet rs = null;
		String agentID, dbname, stmt_txt;
		double userSTime = 0;
		double userMTime = 0;
		double sysSTime = 0;
		double sysMTime = 0;
		double elapsedSTime = 0;
		double elapsedMTime = 0;
		double dirRds = 0;
		double dirWrts = 0;
		String requestType = "";
		String outputSize = "";
		String outputRate = "";
		String fetchCounts = "";
		String rowsReturned = "";
		String binaryInputSize = "";
		boolean firstTime = true;
		boolean isEnoughData = false;

		ArrayList resultList = new ArrayList();

		// Same join and columns as the user CPU query; only the WHERE filter and the ORDER BY use
		// STMT_SYS_CPU_TIME_S.
		String getSysCpuQuery = "select \ta.AGENT_ID,a.DB_NAME,a.STMT_USR_CPU_TIME_S,"
				+ "a.STMT_USR_CPU_TIME_MS,a.STMT_SYS_CPU_TIME_S,a.STMT_SYS_CPU_TIME_MS,"
				+ "a.STMT_ELAPSED_TIME_S,a.STMT_ELAPSED_TIME_MS,a.STMT_TEXT,"
				+ "t.DIRECT_READS,t.DIRECT_WRITES from TABLE(SNAP_GET_STMT"
				+ "(CAST (NULL AS VARCHAR(128)),-2)) as a" + " inner join TABLE(SNAP_GET_APPL"
				+ "(CAST (NULL AS VARCHAR(128)),-2)) AS T" + " on a.AGENT_ID = t.AGENT_ID"
				+ " where STMT_SYS_CPU_TIME_S > 0" + " order by STMT_SYS_CPU_TIME_S DESC" + " FETCH FIRST " + ddCount
				+ " ROWS ONLY";

		try {
			if (conn == null) {
				System.out.println("IBMDb2WorkloadTest connection is null in getSysCpuTime " + "targetHost:"
						+ targetHost + " CurrentTime:" + new Date());
				measureList.add(new Double(-5.0));
				return resultList;
			}
			if (stmt == null) {
				stmt = conn.createStatement();
			}
			System.out.println("IBMDb2WorkloadTest before executing getSysCpuTime query " + "targetHost:" + targetHost
					+ " CurrentTime:" + new Date());
			rs = stmt.executeQuery(getSysCpuQuery);
			System.out.println("IBMDb2WorkloadTest after executing getSysCpuTime query " + "targetHost:" + targetHost
					+ " CurrentTime:" + new Date());
			while (rs.next()) {
				agentID = rs.getString(1);
				dbname = rs.getString(2);
				userSTime = rs.getDouble(3);
				userMTime = rs.getDouble(4);
				sysSTime = rs.getDouble(5);
				sysMTime = rs.getDouble(6);
				elapsedSTime = rs.getDouble(7);
				elapsedMTime = rs.getDouble(8);
				stmt_txt = rs.getString(9);
				dirRds = rs.getDouble(10);
				dirWrts = rs.getDouble(11);

				if ((stmt_txt == null) || (stmt_txt.trim().equalsIgnoreCase("null"))
						|| (stmt_txt.trim().length() == 0)) {
					stmt_txt = "-";
				}
				if (userMTime > 0) {
					userSTime = userSTime + (userMTime / 1000000);
				}
				if (sysMTime > 0) {
					sysSTime = sysSTime + (sysMTime / 1000000);
				}
				if (elapsedMTime > 0) {
					elapsedSTime = elapsedSTime + (elapsedMTime / 1000000);
				}

				String formattedUserSTime = round(userSTime, 4);
				String formattedSysSTime = round(sysSTime, 4);
				String formattedElapsedTime = round(elapsedSTime, 4);

				if (firstTime) {
					firstTime = false;
					isEnoughData = true;
					// Records the combined system CPU seconds of the highest-ranked row.
					measureList.add(new Double(sysSTime));

				}

				// System CPU precedes user CPU here, the reverse of the user CPU lines, so
				// anything reading these lines must know which list a line came from.
				ddLine = agentID + fieldSep + dbname + fieldSep + formattedSysSTime + fieldSep + formattedUserSTime
						+ fieldSep + formattedElapsedTime + fieldSep + dirRds + fieldSep + dirWrts + fieldSep + stmt_txt;

				resultList.add(ddLine);
				System.out.println("DDline is:" + resultList);

			}
			// An empty result records the initial 0 as 0.0.
			if (!isEnoughData) {
				// add the measure
				measureList.add(new Double(sysSTime));

			}
			// clean up database resources
			jdbc.closeResultSet(rs);
			rs = null;

		} // end of try
		catch (Exception e) {
			e.printStackTrace();
			// A failure records -5.0 in the second measure slot, or after the first row's value if
			// that was already added.
			measureList.add(new Double(-5.0));
			return resultList;
		} finally {
			if (rs != null) {
				jdbc.closeResultSet(rs);
			}
		}
		return resultList;
	}// getSysCpuTime

	// get Elapsed time
	private ArrayList getElapsedTime(Statement stmt) {
		// Same flow again, with rows ranked by elapsed seconds; the measure is the top row's
		// combined elapsed time, and elapsed time leads the time fields of each line.
		ResultSet rs = null;
		String agentID, dbname, stmt_txt;
		double userSTime = 0;
		double userMTime = 0;
		double sysSTime = 0;
		double sysMTime = 0;
		double elapsedSTime = 0;
		double elapsedMTime = 0;
		double dirRds = 0;
		double dirWrts = 0;
		String requestType = "";
		String outputSize = "";
		String outputRate = "";
		String fetchCounts = "";
		String rowsReturned = "";
		String binaryInputSize = "";
		boolean firstTime = true;
		boolean isEnoughData = false;

		ArrayList resultList = new ArrayList();
		// Filters on STMT_ELAPSED_TIME_S > 0 and sorts it descending; the rest of the query
		// matches the CPU queries.
		String getElapsedTimeQry = "select \ta.AGENT_ID,a.DB_NAME,a.STMT_USR_CPU_TIME_S,"
				+ "a.STMT_USR_CPU_TIME_MS,a.STMT_SYS_CPU_TIME_S,a.STMT_SYS_CPU_TIME_MS,"
				+ "a.STMT_ELAPSED_TIME_S,a.STMT_ELAPSED_TIME_MS,a.STMT_TEXT,"
				+ "t.DIRECT_READS,t.DIRECT_WRITES" + " from TABLE(SNAP_GET_STMT"
				+ "(CAST (NULL AS VARCHAR(128)),-2)) as a" + " inner join TABLE(SNAP_GET_APPL"
				+ "(CAST (NULL AS VARCHAR(128)),-2)) AS T" + " on a.AGENT_ID = t.AGENT_ID"
				+ " where STMT_ELAPSED_TIME_S > 0" + " order by STMT_ELAPSED_TIME_S DESC" + " FETCH FIRST " + ddCount
				+ " ROWS ONLY";

		try {
			if (conn == null) {
				System.out.println("IBMDb2WorkloadTest connection is null in getElapsedTime " + "targetHost:"
						+ targetHost + " CurrentTime:" + new Date());
				measureList.add(new Double(-5.0));
				return resultList;

			}
			if (stmt == null) {
				stmt = conn.createStatement();
			}
			System.out.println("IBMDb2WorkloadTest before executing getElapsedTime query " + "targetHost:" + targetHost
					+ " CurrentTime:" + new Date());
			rs = stmt.executeQuery(getElapsedTimeQry);
			System.out.println("IBMDb2WorkloadTest after executing getElapsedTime query " + "targetHost:" + targetHost
					+ " CurrentTime:" + new Date());
			while (rs.next()) {
				agentID = rs.getString(1);
				dbname = rs.getString(2);
				userSTime = rs.getDouble(3);
				userMTime = rs.getDouble(4);
				sysSTime = rs.getDouble(5);
				sysMTime = rs.getDouble(6);
				elapsedSTime = rs.getDouble(7);
				elapsedMTime = rs.getDouble(8);
				stmt_txt = rs.getString(9);
				dirRds = rs.getDouble(10);
				dirWrts = rs.getDouble(11);

				if ((stmt_txt == null) || (stmt_txt.trim().equalsIgnoreCase("null"))
						|| (stmt_txt.trim().length() == 0)) {
					stmt_txt = "-";
				}
				if (userMTime > 0) {
					userSTime = userSTime + (userMTime / 1000000);
				}
				if (sysMTime > 0) {
					sysSTime = sysSTime + (sysMTime / 1000000);
				}
				if (elapsedMTime > 0) {
					elapsedSTime = elapsedSTime + (elapsedMTime / 1000000);
				}

				String formattedUserSTime = round(userSTime, 4);
				String formattedSysSTime = round(sysSTime, 4);
				String formattedElapsedTime = round(elapsedSTime, 4);

				if (firstTime) {
					firstTime = false;
					isEnoughData = true;
					// The elapsed value includes the fractional column, so 4 seconds with 125000
					// in the _MS column gives 4.125.
					measureList.add(new Double(elapsedSTime));

				}

				// Field order: agent, database, elapsed, user CPU, system CPU, direct reads,
				// direct writes, statement text.
				ddLine = agentID + fieldSep + dbname + fieldSep + formattedElapsedTime + fieldSep + formattedUserSTime
						+ fieldSep + formattedSysSTime + fieldSep + dirRds + fieldSep + dirWrts + fieldSep + stmt_txt;

				resultList.add(ddLine);
				System.out.println("DDline is:" + resultList);

			}
			// An empty result records 0.0 for the elapsed measure.
			if (!isEnoughData) {
				// add the measure
				measureList.add(new Double(elapsedSTime));

			}
			// clean up database resources
			jdbc.closeResultSet(rs);
			rs = null;
		} // end of try
		catch (Exception e) {
			e.printStackTrace();
			measureList.add(new Double(-5.0));
			return resultList;

		} finally {
			if (rs != null) {
				jdbc.closeResultSet(rs);
			}
		}
		return resultList;
	}// getElapsedTime

	// get Direct Read rate
	private ArrayList getDirectReads(Statement stmt) {
		// Ranks rows by a direct read rate the query computes itself, adding a twelfth column to
		// the shared eleven. The first row's rate becomes the fourth measure.
		ResultSet rs = null;
		String agentID, dbname, stmt_txt;
		double userSTime = 0;
		double userMTime = 0;
		double sysSTime = 0;
		double sysMTime = 0;
		double elapsedSTime = 0;
		double elapsedMTime = 0;
		double dirRds = 0;
		double dirWrts = 0;
		String requestType = "";
		String outputSize = "";
		String outputRate = "";
		String fetchCounts = "";
		String rowsReturned = "";
		String binaryInputSize = "";
		// Holds column 12. It is 0 until a row is read, so an empty result records 0.0.
		double directReadRate = 0;
		boolean firstTime = true;
		boolean isEnoughData = false;
		ArrayList resultList = new ArrayList();

		// The rate is direct_read_time divided by 1000 and then by direct_reads, taken from the
		// application row. For example, 5000 and 10 give 5000/1000/10 = 0.5. The filter
		// direct_reads > 0 keeps the divisor non-zero, and the CAST to DOUBLE keeps the division
		// from truncating. Every statement row joined to the same application carries the same
		// rate.
		String getDirectReadQry = "select \ta.AGENT_ID,a.DB_NAME,a.STMT_USR_CPU_TIME_S,"
				+ "a.STMT_USR_CPU_TIME_MS,a.STMT_SYS_CPU_TIME_S," + "\ta.STMT_SYS_CPU_TIME_MS,"
				+ "\ta.STMT_ELAPSED_TIME_S," + "\ta.STMT_ELAPSED_TIME_MS,\ta.STMT_TEXT," + "t.DIRECT_READS,"
				+ "\tt.DIRECT_WRITES,((CAST(t.direct_read_time AS DOUBLE)/1000)/t.direct_reads) direct_read_rate from"
				+ "\tTABLE(SNAP_GET_STMT(CAST (NULL AS VARCHAR(128)),-2)) as a"
				+ " inner join TABLE(SNAP_GET_APPL(CAST (NULL AS VARCHAR(128)),-2)) AS T"
				+ " on a.AGENT_ID = t.AGENT_ID" + " where direct_reads > 0"
				+ " order by direct_read_rate DESC FETCH FIRST " + ddCount + " ROWS ONLY";
		try {
			if (conn == null) {
				System.out.println("IBMDb2WorkloadTest connection is null in getDirectReads " + "targetHost:"
						+ targetHost + " CurrentTime:" + new Date());
				measureList.add(new Double(-5.0));
				return resultList;

			}
			if (stmt == null) {
				stmt = conn.createStatement();
			}
			System.out.println("IBMDb2WorkloadTest before executing getDirectReads query " + "targetHost:" + targetHost
					+ " CurrentTime:" + new Date());
			rs = stmt.executeQuery(getDirectReadQry);
			System.out.println("IBMDb2WorkloadTest after executing getDirectReads query " + "targetHost:" + targetHost
					+ " CurrentTime:" + new Date());
			while (rs.next()) {
				agentID = rs.getString(1);
				dbname = rs.getString(2);
				userSTime = rs.getDouble(3);
				userMTime = rs.getDouble(4);
				sysSTime = rs.getDouble(5);
				sysMTime = rs.getDouble(6);
				elapsedSTime = rs.getDouble(7);
				elapsedMTime = rs.getDouble(8);
				stmt_txt = rs.getString(9);
				dirRds = rs.getDouble(10);
				dirWrts = rs.getDouble(11);
				// Column 12 is the computed direct_read_rate alias, read as a double.
				directReadRate = rs.getDouble(12);

				if ((stmt_txt == null) || (stmt_txt.trim().equalsIgnoreCase("null"))
						|| (stmt_txt.trim().length() == 0)) {
					stmt_txt = "-";
				}
				if (userMTime > 0) {
					userSTime = userSTime + (userMTime / 1000000);
				}
				if (sysMTime > 0) {
					sysSTime = sysSTime + (sysMTime / 1000000);
				}
				if (elapsedMTime > 0) {
					elapsedSTime = elapsedSTime + (elapsedMTime / 1000000);
				}

				String formattedUserSTime = round(userSTime, 4);
				String formattedSysSTime = round(sysSTime, 4);
				String formattedElapsedTime = round(elapsedSTime, 4);

				if (firstTime) {
					firstTime = false;
					isEnoughData = true;
					// The measure is the top rate as returned by the query, not rounded.
					measureList.add(new Double(directReadRate));

				}

				// This layout differs from the time queries: direct reads, direct writes and the
				// rate come right after the database name, then user, system and elapsed times,
				// then the statement text. The rate is appended unrounded.
				ddLine = agentID + fieldSep + dbname + fieldSep + dirRds + fieldSep + dirWrts + fieldSep + directReadRate
						+ fieldSep + formattedUserSTime + fieldSep + formattedSysSTime + fieldSep + formattedElapsedTime
						+ fieldSep + stmt_txt;

				resultList.add(ddLine);
				System.out.println("DDline is:" + resultList);

			}
			// No qualifying row leaves directReadRate at 0, so 0.0 is recorded.
			if (!isEnoughData) {
				// add the measure
				measureList.add(new Double(directReadRate));

			}
			// clean up database resources
			jdbc.closeResultSet(rs);
			rs = null;
		} // end of try
		catch (Exception e) {
			e.printStackTrace();
			measureList.add(new Double(-5.0));
			return resultList;

		} finally {
			if (rs != null) {
				jdbc.closeResultSet(rs);
			}
		}
		return resultList;
	}// getDirectReads

	// get Direct Write rate
	private ArrayList getDirectWrites(Statement stmt) {
		// Mirrors getDirectReads for writes: rows are ranked by a computed direct write rate, and
		// the first row's rate becomes the fifth and last measure.
		ResultSet rs = null;
		String agentID, dbname, stmt_txt;
		double userSTime = 0;
		double userMTime = 0;
		double sysSTime = 0;
		double sysMTime = 0;
		double elapsedSTime = 0;
		double elapsedMTime = 0;
		double dirRds = 0;
		double dirWrts = 0;
		String requestType = "";
		String outputSize = "";
		String outputRate = "";
		String fetchCounts = "";
		String rowsReturned = "";
		String binaryInputSize = "";
		double directWriteRate = 0;
		boolean firstTime = true;
		boolean isEnoughData = false;
		ArrayList resultList = new ArrayList();
		// The rate is direct_write_time divided by 1000 and then by DIRECT_WRITES: 3000 and 4 give
		// 3000/1000/4 = 0.75. Only applications with direct_writes > 0 appear, so the division
		// never meets zero.
		String getDirectWriteQry = "select \ta.AGENT_ID,a.DB_NAME,a.STMT_USR_CPU_TIME_S,"
				+ "a.STMT_USR_CPU_TIME_MS,a.STMT_SYS_CPU_TIME_S," + "\ta.STMT_SYS_CPU_TIME_MS,"
				+ "\ta.STMT_ELAPSED_TIME_S," + "\ta.STMT_ELAPSED_TIME_MS,\ta.STMT_TEXT," + "t.DIRECT_READS,"
				+ "\tt.DIRECT_WRITES,((CAST(t.direct_write_time AS DOUBLE)/1000)/t.DIRECT_WRITES) direct_write_rate from"
				+ "\tTABLE(SNAP_GET_STMT(CAST (NULL AS VARCHAR(128)),-2)) as a"
				+ " inner join TABLE(SNAP_GET_APPL(CAST (NULL AS VARCHAR(128)),-2)) AS T"
				+ " on a.AGENT_ID = t.AGENT_ID" + " where direct_writes > 0"
				+ " order by direct_write_rate DESC FETCH FIRST " + ddCount + " ROWS ONLY";
		try {
			if (conn == null) {
				System.out.println("IBMDb2WorkloadTest connection is null in getDirectWrites " + "targetHost:"
						+ targetHost + " CurrentTime:" + new Date());
				measureList.add(new Double(-5.0));
				return resultList;

			}
			if (stmt == null) {
				stmt = conn.createStatement();
			}
			System.out.println("IBMDb2WorkloadTest before executing getDirectWrites query " + "targetHost:" + targetHost
					+ " CurrentTime:" + new Date());
			rs = stmt.executeQuery(getDirectWriteQry);
			System.out.println("IBMDb2WorkloadTest after executing getDirectWrites query " + "targetHost:" + targetHost
					+ " CurrentTime:" + new Date());
			while (rs.next()) {
				agentID = rs.getString(1);
				dbname = rs.getString(2);
				userSTime = rs.getDouble(3);
				userMTime = rs.getDouble(4);
				sysSTime = rs.getDouble(5);
				sysMTime = rs.getDouble(6);
				elapsedSTime = rs.getDouble(7);
				elapsedMTime = rs.getDouble(8);
				stmt_txt = rs.getString(9);
				dirRds = rs.getDouble(10);
				dirWrts = rs.getDouble(11);
				// Column 12 is the direct_write_rate alias computed in the query.
				directWriteRate = rs.getDouble(12);
				if ((stmt_txt == null) || (stmt_txt.trim().equalsIgnoreCase("null"))
						|| (stmt_txt.trim().length() == 0)) {
					stmt_txt = "-";
				}
				if (userMTime > 0) {
					userSTime = userSTime + (userMTime / 1000000);
				}
				if (sysMTime > 0) {
					sysSTime = sysSTime + (sysMTime / 1000000);
				}
				if (elapsedMTime > 0) {
					elapsedSTime = elapsedSTime + (elapsedMTime / 1000000);
				}

				String formattedUserSTime = round(userSTime, 4);
				String formattedSysSTime = round(sysSTime, 4);
				String formattedElapsedTime = round(elapsedSTime, 4);

				if (firstTime) {
					firstTime = false;
					isEnoughData = true;
					// Only the highest write rate is recorded; the remaining rows go only into the
					// detail list.
					measureList.add(new Double(directWriteRate));

				}

				// Same field layout as the read-rate lines, with the write rate in the fifth
				// field.
				ddLine = agentID + fieldSep + dbname + fieldSep + dirRds + fieldSep + dirWrts + fieldSep + directWriteRate
						+ fieldSep + formattedUserSTime + fieldSep + formattedSysSTime + fieldSep + formattedElapsedTime
						+ fieldSep + stmt_txt;

				resultList.add(ddLine);
				System.out.println("DDline is:" + resultList);

			}
			// An empty result records 0.0, so measureList still gets its fifth value.
			if (!isEnoughData) {
				// add the measure
				measureList.add(new Double(directWriteRate));

			}
			// clean up database resources
			jdbc.closeResultSet(rs);
			rs = null;

		} // end of try
		catch (Exception e) {
			e.printStackTrace();
			// A failure here records -5.0; addNewMeasure then runs on whatever measureList holds
			// once all five getters have returned.
			measureList.add(new Double(-5.0));
			return resultList;

		} finally {
			if (rs != null) {
				jdbc.closeResultSet(rs);
			}
		}
		return resultList;
	}// getDirectWrites

}// class
