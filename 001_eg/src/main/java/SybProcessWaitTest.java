/*
 * Samples Sybase process wait statistics on each call. The query joins monProcessWaits with
 * monWaitEventInfo and monProcess, and the code turns the growth since the previous sample into
 * measures for each wait description. computeMeasures looks up the server character set once and
 * connects with it. It then groups the current rows by description and by SPID plus wait event id,
 * and compares each row with the table kept in previous from the last successful run. For each
 * description it reports the summed increase in waits and that description's share of the total
 * increase in wait time. It also fills DDhash with detail for each row, which
 * SybProcessWaitTest_DD reads. A description or row with no earlier sample is skipped, so the
 * first successful call only records a baseline.
 */
import com.sybase.jdbcx.SybConnection;
import com.sybase.jdbcx.SybStatement;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * SybProcessWaitTest class gets the no_of_waits for the given case and upload
 * results into the datastore.
 * 
 */

public class SybProcessWaitTest extends GenericTest {
	private String user;
	private String passwd;
	// ---Variables
	private String ddRowCount;
	/**
	 * Raw text of the isdebug parameter; only isDebug is consulted afterwards.
	 */
	private String s_debug = "false";
	private boolean isDebug = false;
	private String driver = "com.sybase.jdbc2.jdbc.SybDriver";

	/**
	 * Constant defining the number of measures to be computed by this test.
	 */
	private static final int i_measureCount = 2;

	/**
	 * Reference to the hashtable key previous value
	 */
	Hashtable previous = new Hashtable();

	/**
	 * Reference to the dd row count
	 */
	private int i_ddrowCount = 0;

	/**
	 * Detail rows from the latest run, keyed by description and then by SPID_waitEventId. Each row
	 * is a nine-element list: SPID, KPID, login, database, wait event id, description, wait-time
	 * increase, wait-count increase and their ratio.
	 */
	public Hashtable DDhash = null;

	/**
	 * Stays true until a non-empty character set name is obtained. While it is true,
	 * computeMeasures retries the lookup and produces nothing.
	 */
	private boolean isFirstTime = true;

	/**
	 * Character set passed to the driver; it is replaced by the server's own set once the lookup
	 * succeeds.
	 */
	private String defaultCharSet = "iso_1";

	/**
	 * Empties the detail table so no earlier rows are left for upload.
	 */
	public void freeTest()
	{
		DDhash = new Hashtable();
	}

	/**
	 * Built once in the constructor and run unchanged on every call.
	 */
	private String query = "";

	public SybProcessWaitTest(String args[]) {
		super(args);

		setMeasureCount(i_measureCount);
		user = getValueForParam("user");
		passwd = getValueForParam("password");
		ddRowCount = getValueForParam("dd_row_count");
		// debugging flag
		s_debug = getValueForParam("isdebug");
		try {
			// new Boolean(String) is true only for "true" in any case, so null or any other text
			// leaves debugging off.
			isDebug = new Boolean(s_debug).booleanValue();
		} catch (Exception exp) {
			exp.printStackTrace();
			isDebug = false;
		}

		// A missing or empty dd_row_count becomes 5. A non-numeric value is caught later, when
		// computeMeasures parses it.
		if (ddRowCount == null || ddRowCount.length() == 0) {
			ddRowCount = "5"; // default is 5
		}

		StringBuffer qStr = new StringBuffer();
		// Only waits with WaitTime above zero are returned. Each is matched to its process by both
		// SPID and KPID, and results are ordered by wait event id. Columns 7 and 8 hold the wait
		// time and wait count that are compared between runs.
		qStr.append(" Select x.SPID, x.KPID, y.Login, y.DBName, x.WaitEventID,  ");
		qStr.append("  x.Description, x.WaitTimeMillSec, x.Waits From ( Select a.SPID, a.KPID, ");
		qStr.append(" a.WaitEventID, b.Description, a.WaitTime as WaitTimeMillSec, ");
		qStr.append("  a.Waits From monProcessWaits a,  monWaitEventInfo b  ");
		qStr.append(" Where a.WaitEventID = b.WaitEventID ");
		qStr.append(" and a.WaitTime > 0 ) x, ( Select SPID, KPID, DBName, ");
		qStr.append("  Login, Application From monProcess ) y ");
		qStr.append(" Where x.SPID = y.SPID and x.KPID = y.KPID ");
		qStr.append(" and y.Login <> null order by x.WaitEventID ");
		query = qStr.toString();
	}

	/**
	 * Does the calculations.
	 */
	public void computeMeasures(
			Hashtable params)
	{
		// Sum of the wait-time increases over all descriptions; it is the denominator for each
		// description's share.
		double totalWait = 0.0;
		// get the character set for the current connection
		if (isFirstTime) {
			String charSetName = SybDbStats.getCharSetName(targetHost, portNo,
					user, passwd);
			// With no character set, the call returns before connecting. No measures are emitted,
			// previous is untouched, and the lookup is retried on the next call.
			if (charSetName == null || charSetName.length() <= 0) {
				isFirstTime = true;
				return;
			} else {
				defaultCharSet = charSetName;
				isFirstTime = false;
			}
		}
		try {
			// Parsed again on every call; a non-numeric value such as "abc" gives 5.
			i_ddrowCount = Integer.parseInt(ddRowCount);
		} catch (Exception e) {
			i_ddrowCount = 5;
		}

		// connect to sybase server
		SybConnection conn = getConnection(targetHost, portNo,
				user, passwd);
		SybStatement statement = null;
		ResultSet rs = null;

		if (isDebug) {
			System.out
			.println("[SybProcessWaitTest]-Query String :" + query);
		}

		// getConnection has already logged the failure. Returning here keeps previous intact, so
		// the next successful run compares against the older sample.
		if (conn == null) {
			return;
		}
		try {
			// The connection is closed here when the statement cannot be created, because the
			// finally block below belongs to the later try and is not reached.
			statement = (SybStatement) conn.createStatement();
		} catch (Exception e) {
			closeConn(conn);
			e.printStackTrace();
			return;
		}
		try {
			String spid = "";
			String kpid = "";
			String login = "";
			String dbname = "";
			String wid = "";
			String description = "";
			double wtime = 0.0;
			double waits = 0.0;
			Hashtable typeHashTable = new Hashtable();
			ArrayList waitList = new ArrayList();
			rs = statement.executeQuery(query);

			while (rs.next()) {
				ArrayList al = new ArrayList();
				spid = rs.getString(1);
				kpid = rs.getString(2);
				login = rs.getString(3);
				dbname = rs.getString(4);
				wid = rs.getString(5);
				description = rs.getString(6);
				wtime = rs.getDouble(7);
				waits = rs.getDouble(8);
				al.add(spid);
				al.add(kpid);
				al.add(login);
				al.add(dbname);
				al.add(wid);
				al.add(description);
				al.add(new Double(wtime));
				al.add(new Double(waits));
				// Within a description, rows are keyed by SPID and wait event id; SPID 12 with
				// event 150 gives "12_150". A later row with the same key replaces the earlier
				// one.
				String userWaitId = spid + "_" + wid;
				// typeHashTable maps each description to its keyed rows, each an eight-element
				// list in query column order.
				if (!typeHashTable.containsKey(description)) {
					Hashtable rowHashTable = new Hashtable();
					rowHashTable.put(userWaitId, al);
					typeHashTable.put(description, rowHashTable);
				} else {
					Hashtable rowHashTable = (Hashtable) typeHashTable
					.get(description);
					rowHashTable.put(userWaitId, al);
					typeHashTable.put(description, rowHashTable);
				}

			}
			// Replaced only once the query has run, so a call that fails earlier leaves the
			// previous detail in place.
			DDhash = new Hashtable();
			Hashtable measureTable = new Hashtable();
			Enumeration typeEnum = typeHashTable.keys();
			while (typeEnum.hasMoreElements()) {
				String typeKey = (String) typeEnum.nextElement();
				Hashtable rowHashTable = (Hashtable) typeHashTable.get(typeKey);
				Hashtable prevRowTable = (Hashtable) previous.get(typeKey);
				// A description absent from the last sample has nothing to compare against and
				// gives no measure this time.
				if (prevRowTable == null) {
					continue;
				}
				double totWaits = 0.0;
				double WTime = 0.0;
				Hashtable temp = new Hashtable();
				int ddFlagCount = 0;
				Enumeration rowHashEnum = rowHashTable.keys();
				while (rowHashEnum.hasMoreElements()) {
					String rowKey = (String) rowHashEnum.nextElement();
					ArrayList curList = (ArrayList) rowHashTable.get(rowKey);
					ArrayList prevList = (ArrayList) prevRowTable.get(rowKey);
					// A process and wait event pair that is new since the last sample is skipped
					// the same way.
					if (prevList == null) {
						continue;
					}

					double valOfList = 0.0;
					double valOfwtime = 0.0;
					double valOfwait = 0.0;
					if (prevList != null) {
						double nextVal = ((Double) curList.get(6))
						.doubleValue();
						double prevVal = ((Double) prevList.get(6))
						.doubleValue();
						double nextwaits = ((Double) curList.get(7))
						.doubleValue();
						double prevwaits = ((Double) prevList.get(7))
						.doubleValue();
						// An increase is taken only when both samples are non-negative and the
						// current one is not smaller. Wait time 200 then 350 gives 150, and waits
						// 10 then 14 give 4. A smaller current value leaves the increase at 0.
						if (nextVal >= 0 && prevVal >= 0) {
							if (nextVal >= prevVal)
							{
								valOfList = nextVal - prevVal;
							}
							else {
								valOfwtime = prevVal;
							}
						}
						if (nextwaits >= 0 && prevwaits >= 0)
						{
							if (nextwaits >= prevwaits) {
								valOfwait = nextwaits - prevwaits;
							} else {
								valOfwtime = prevwaits;
							}
						}
						ArrayList ddal = new ArrayList();
						spid = (String) curList.get(0);
						kpid = (String) curList.get(1);
						login = (String) curList.get(2);
						dbname = (String) curList.get(3);
						wid = (String) curList.get(4);
						description = (String) curList.get(5);
						// A row with no increase in either wait time or wait count adds nothing to
						// the totals and gives no detail row.
						if ((valOfList <= 0.0) && (valOfwait <= 0.0)) {
							continue;
						}
						totWaits = totWaits + valOfwait;
						WTime = WTime + valOfList;
						ddal.add(spid);
						ddal.add(kpid);
						ddal.add(login);
						ddal.add(dbname);
						ddal.add(wid);
						ddal.add(description);
						ddal.add(new Double(valOfList));
						ddal.add(new Double(valOfwait));
						// Ninth element: waits divided by wait time, e.g. 4 / 150 ≈ 0.027.
						ddal.add(new Double(valOfwait / valOfList));
						// Rows are kept while the count before incrementing is at most
						// i_ddrowCount, so with the default 5 up to six rows per description
						// survive, in hashtable enumeration order. The totals above still include
						// every qualifying row.
						if (ddFlagCount++ <= i_ddrowCount) {
							temp.put(rowKey, ddal);
						}
					}

				}
				// A description with no qualifying rows gets no detail entry but still gets a
				// measure, possibly of zeros.
				if (temp.size() > 0) {
					DDhash.put(typeKey, temp);
				}
				totalWait = totalWait + WTime;
				ArrayList wal = new ArrayList();
				wal.add(new Double(totWaits));
				wal.add(new Double(WTime));
				// Holds two values: the summed wait-count increase and the summed wait-time
				// increase for this description.
				measureTable.put(typeKey, wal);
			}
			if (isDebug) {

				System.out.println("[" + this.getClass().getName()
						+ "]-DD hash table  ==>" + DDhash);
			}

			Enumeration mtEnums = measureTable.keys();
			while (mtEnums.hasMoreElements()) {
				ArrayList measList = new ArrayList();
				String key = (String) mtEnums.nextElement();
				ArrayList vl = (ArrayList) measureTable.get(key);
				double nwio = 0.0;
				double per = 0.0;
				double percent = 0.0;
				if (vl != null) {
					nwio = ((Double) vl.get(0)).doubleValue();
					double ht = ((Double) vl.get(1)).doubleValue();
					// The second measure is the description's fraction of the total wait-time
					// increase; 150 out of 200 gives 0.75. With no increase anywhere it stays 0.
					if (totalWait > 0.0) {
						percent = ht / totalWait;
					}
					per = percent;
				}
				measList.add(new Double(nwio));
				measList.add(new Double(per));
				if (isDebug) {
					System.out.println("[" + this.getClass().getName()
							+ "]-Final Measure List  ==>" + key + "-->" + measList);
				}
				// Measures are stored under the description text: the wait-count increase first,
				// then the fraction.
				addNewMeasure(key, measList);
			}
			// The whole current sample becomes the baseline for the next call, including
			// descriptions and rows skipped above.
			previous = (Hashtable) typeHashTable.clone();
		} catch (Exception e) {
			logToErrorFile("Error :", " SybProcessWaitTest execute query ", e
					.toString());
			e.printStackTrace();
			errorMsg = new String(
					"Exception while executing  SybProcessWaitTest for target: "
					+ targetHost);

			// After a failure the baseline is dropped, so the next successful run can only record
			// a new one.
			previous = new Hashtable();
			return;
		} finally {
			// Closes in reverse order of opening; each closer catches its own errors.
			if (rs != null) {
				closeRs(rs);
			}
			if (statement != null) {
				closeStmt(statement);
			}
			if (conn != null) {
				closeConn(conn);
			}
		}
	}

	/**
	 * Gets the connection for the given parameters.
	 */
	private SybConnection getConnection(String dbHost, String port, String user,
			String passwd) {
		// Loads the driver and opens jdbc:sybase:Tds:host:port with the character set found
		// earlier. Any failure is logged and gives null, which computeMeasures checks.
		SybConnection conn = null;
		Properties props = null;
		String url = "";
		try {
			Class.forName(driver);
			url = "jdbc:sybase:Tds" + ":" + dbHost + ":" + port;
			props = new Properties();
			props.put("user", user);
			props.put("password", passwd);
			props.put("charset", defaultCharSet);
			props.put("IS_CLOSED_TEST", "INTERNAL");
			props.put("REPEAT_READ", "false");
			conn = (SybConnection) DriverManager.getConnection(url, props);
			conn.setAutoCommit(false);
		} catch (Exception e) {
			logToErrorFile("Error :", "Exception while Connection ", e.toString());
			e.printStackTrace();
			return null;
		}
		return conn;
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
	private void closeStmt(SybStatement stmt) {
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
	private void closeConn(SybConnection conn) {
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

	/**
	 * Unit test code.
	 */
	public static void main(String args[]) {
		// The first call can at most store a baseline, so only the second call, five seconds
		// later, can emit measures.
		SybProcessWaitTest processWaitTest = new SybProcessWaitTest(args);
		processWaitTest.computeMeasures(new Hashtable());
		try {
			Thread.sleep(5000);
		} catch (Exception e) {

		}
		processWaitTest.computeMeasures(new Hashtable());

	}

}
