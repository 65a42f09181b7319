/*
 * Measures Sybase availability and response time. On each executeTest call it opens a connection,
 * runs one query and counts the rows returned. The constructor reads host, port, user, password,
 * measure count and query from command-line style arguments. executeTest stores availability and
 * total response time under one key. When numOutputFields is 3 or more it also stores connection
 * availability and time, query availability and time, and the row count. -5 marks a value that was
 * not measured. A failed connection or an exception still publishes the values gathered so far.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

/**
 * SybResponseTest class gets the no_of_avaibility for the given case and upload
 * results into the datastore.
 * 
 */

public class SybResponseTest extends EgTest {

	String driver = "com.sybase.jdbc2.jdbc.SybDriver";
	String user = "";

	String password = "";
	/**
	 * Default query, replaced by the -query argument.
	 */
	String query = "select * from sysobjects";

	/**
	 * Key under which the results are stored.
	 */
	String index = "";

	// /Int Value

	private int avaibility = 0;
	// Double Value
	private double responseTime = -5;
	

	/**
	 * Public results of the latest run, reset at the start of executeTest. Availability values are
	 * 0 or 100 and times are in seconds.
	 */
	public double dbConnAvailable = -5;
	public double dbConResTime = -5;
	public int qryProAvailable = -5;
	public double qryExecTime = -5;
	public int noOfRecords = -5;

	// index values
	private int avaibilityIndex = 0;
	/**
	 * Positions within the result row for index; positions 2 to 6 are written only when
	 * numOutputFields is at least 3.
	 */
	private int responseTimeIndex = 1;
	private int dbConnAvilIndex = 2;

	private int dbConnTimeIndex = 3;

	private int qryProAvailIndex = 4;

	private int qryExeTimeIndex = 5;

	private int noOfRecordsIndex = 6;
	/**
	 * True until the server character set is found; while it is true, executeTest retries the
	 * lookup.
	 */
	private boolean isFirstTime = true;

	private String defaultCharSet = "iso_1";

	/**
	 * Parses the command line parameters.
	 * 
	 * @param args
	 *            - command line parameters.
	 */
	public SybResponseTest(String args[]) {
		super(args);
		// Two outputs by default. -mCount changes this, and a non-numeric value keeps 2.
		this.numOutputFields = 2;
		// Arguments must begin with -host and its value, as in -host h -port 5000 -user u
		// -password p; otherwise the process exits.
		if (args.length < 2 || !args[0].equalsIgnoreCase("-host")) {
			System.err
			.println("Usage: SybResponseTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
			System.exit(-1);
		}

		targetHost = new String(args[1]);

		if (args.length > 2) {
			// The remaining flags are matched ignoring case, and each is followed by its value. A
			// flag with no value prints usage and stops parsing, keeping what was read so far;
			// unknown arguments are skipped.
			for (int i = 2; i < args.length; i++) {
				if (args[i].equalsIgnoreCase("-port")) { // port
					i++;
					if (i >= args.length) {
						System.err
						.println("Usage: SybResponseTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
						return;
					}
					portNo = new String(args[i]);
				} else if (args[i].equalsIgnoreCase("-User")) { // user
					i++;
					if (i >= args.length) {
						System.err
						.println("Usage: SybResponseTest -host <hostName> -port <portNo>  -User <userName> -Password <passwd>");
						return;
					}
					user = new String(args[i]);
				} else if (args[i].equalsIgnoreCase("-Password")) { // password
					i++;
					if (i >= args.length) {
						System.err
						.println("Usage: SybResponseTest -host <hostName> -port <portNo>  -User <userName> -Password <passwd>");
						return;
					}
					password = new String(args[i]);
				} else if (args[i].equalsIgnoreCase("-mCount")) { // mCount
					i++;
					if (i >= args.length) {
						System.err
						.println("Usage: SybResponseTest -host <hostName> -port <portNo>  -User <userName> -Password <passwd>");
						return;
					}
					try {
						this.numOutputFields = Integer.parseInt(args[i]);
					} catch (Exception e) {

					}
				} else if (args[i].equalsIgnoreCase("-query")) { // query
					i++;
					if (i >= args.length) {
						System.err
						.println("Usage: SybResponseTest -host <hostName> -port <portNo>  -User <userName> -Password <passwd>");
						return;
					}
					try {
						query = new String(args[i]);
					} catch (Exception e) {

					}
				}

			}

		}
	}

	public static void main(String args[]) {
		System.out.println("Starting test ........");
		SybResponseTest test = new SybResponseTest(args);
		// Runs 20 measurements 1.5 seconds apart.
		for (int i = 0; i < 20; i++) {
			test.executeTest();
			try {
				Thread.sleep(1500);

			} catch (Exception e) {

			}
		}
	}

	/**
	 * Called by the test to update the measures.
	 */
	public boolean executeTest() {
		// To initialize result storage hashtable
		initTest();
		// With no character set, the method returns true without storing any values and retries on
		// the next call.
		if (isFirstTime) {
			String charSetName = SybDbStats.getCharSetName(targetHost,portNo , user,
					password);
			if (charSetName == null || charSetName.length() <= 0) {
				isFirstTime = true;
				return true;
			} else {
				defaultCharSet = charSetName;
				isFirstTime = false;
			}
		}
		ResultSet rs = null;
		Statement statement = null;
		Connection conn = null;
		// Reset so values from the previous run never carry over; -5 marks a value not measured.
		avaibility = 0;
		responseTime = -5.0;
		dbConnAvailable = -5.0;
		dbConResTime = -5;
		qryProAvailable = -5;
		qryExecTime = -5;
		noOfRecords = -5;
		long endTime = 0;
		long startStmtTime = 0;
		Properties props;

		// connect to sybase server
		try {
			Class.forName(driver);

			props = new Properties();
			props.put("user", user);
			props.put("password", password);
			props.put("charset", defaultCharSet);
			props.put("IS_CLOSED_TEST", "INTERNAL");

			index = siteName + siteAndInfoSeparator + infoFieldSeparator;

			// Timing starts before the connection attempt, so the connection time and the total
			// response time both include it.
			long startTime = System.currentTimeMillis();
			String url = "jdbc:sybase:Tds" + ":" + targetHost + ":" + portNo;
			// To calculate total connection available and response time
			try {
				// A failed connection only zeroes connection availability; conn stays null and is
				// handled just below.
				conn = DriverManager.getConnection(url, props);
			} catch (Exception e) {
				dbConnAvailable = 0;
				dbConResTime = -5;
				closeConn(conn);
			}
			// On connection failure it publishes availability 0, response time -5, dbConnAvailable
			// 0 and the query values at -5, and the call still returns true.
			if (conn == null) {
				addValueToResultSet(index, avaibilityIndex, avaibility);
				addValueToResultSet(index, responseTimeIndex, responseTime);
				if (numOutputFields >= 3) {
					addValueToResultSet(index, dbConnAvilIndex, dbConnAvailable);
					addValueToResultSet(index, dbConnTimeIndex, dbConResTime);

					addValueToResultSet(index, qryProAvailIndex, qryProAvailable);
					addValueToResultSet(index, qryExeTimeIndex, qryExecTime);
					addValueToResultSet(index, noOfRecordsIndex, noOfRecords);

				}
				updateAllResultSets();
				return true;
			}

			// /To calculate total connection Avaibility and response time
			if (conn != null) {
				dbConnAvailable = 100;
				endTime = System.currentTimeMillis();
				avaibility = 100;
				qryProAvailable = 0;
				// Elapsed milliseconds become seconds, e.g. 300 ms gives 0.3.
				dbConResTime = (System.currentTimeMillis() - startTime) / 1000.00;
				startStmtTime = System.currentTimeMillis();
				statement = conn.createStatement();
				if (statement != null) {
					rs = statement.executeQuery(query);
				}
			}

			if (rs != null) {
				noOfRecords = 0;
				qryProAvailable = 100;
				// Query time is taken when executeQuery returns, before any rows are read, so
				// fetching is not included.
				qryExecTime = (System.currentTimeMillis() - startStmtTime) / 1000.00;
				try {
					// An error while reading rows sets the count to 0 but leaves query
					// availability at 100.
					while (rs.next()) {
						noOfRecords++;
					}
				} catch (Exception e) {
					noOfRecords = 0;
				}
			} else {
				qryProAvailable = 0;
				qryExecTime = -5;
			}
			try {
				closeRs(rs);
				closeStmt(statement);
				closeConn(conn);
			} catch (Exception e) {

			}
			endTime = System.currentTimeMillis();

			if (avaibility == 100) {
				// Total response time spans connecting, querying, reading rows and closing; a
				// start at 0 ms and an end at 1250 ms give 1.25.
				responseTime = (endTime - startTime) / 1000.00;
			} else {
				responseTime = -5;
			}

			addValueToResultSet(index, avaibilityIndex, avaibility);
			addValueToResultSet(index, responseTimeIndex, responseTime);
			if (numOutputFields >= 3) {
				addValueToResultSet(index, dbConnAvilIndex, dbConnAvailable);
				addValueToResultSet(index, dbConnTimeIndex, dbConResTime);
				addValueToResultSet(index, qryProAvailIndex, qryProAvailable);
				addValueToResultSet(index, qryExeTimeIndex, qryExecTime);
				addValueToResultSet(index, noOfRecordsIndex, noOfRecords);

			}
			updateAllResultSets();
			return true;
		} catch (Exception e) {
			// Reached when, for example, createStatement or executeQuery throws. Resources are
			// closed, the total response time falls back to the connection time, and the values
			// gathered so far are published before returning false.
			e.printStackTrace();
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception f) {

				}
			}
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception f) {

				}
			}

			if (conn != null) {
				try {
					conn.close();

				} catch (Exception f) {

				}
			}
			responseTime = dbConResTime;
			addValueToResultSet(index, avaibilityIndex, avaibility);
			addValueToResultSet(index, responseTimeIndex, responseTime);
			if (numOutputFields >= 3) {
				addValueToResultSet(index, dbConnAvilIndex, dbConnAvailable);
				addValueToResultSet(index, dbConnTimeIndex, dbConResTime);
				addValueToResultSet(index, qryProAvailIndex, qryProAvailable);
				addValueToResultSet(index, qryExeTimeIndex, qryExecTime);
				addValueToResultSet(index, noOfRecordsIndex, noOfRecords);

			}
			updateAllResultSets();
			errorMsg = new String("Exception " + e.toString() + " while"
					+ "executing SybResponseTest for target: " + targetHost);
			return false;

		}
	}

	/**
	 * Frees the resources occupied for the result set.
	 */
	private void closeRs(ResultSet rs) {
		// Close errors are silently ignored here, while closeStmt and closeConn print theirs.
		if (rs != null) {
			try {
				rs.close();
				rs = null;
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Frees the resources occupied for the statement.
	 */
	private void closeStmt(Statement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
				stmt = null;
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable t) {
				t.printStackTrace();
			}

		}
	}

	/**
	 * Close the connection once you are done.
	 */
	private void closeConn(Connection conn) {
		if (conn != null) {
			try {
				conn.close();
				conn = null;
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

}
