/*
 * Builds a per-reason breakdown of Sybase task switches. It reads 16 numbers from the first row
 * that "sp_egmonitor_dd 7" returns, moves larger values toward the front while keeping each
 * value's original slot in a parallel array, and adds one labelled line for each positive value
 * before uploading. Task_switch_rate_dd stores the passed test in tasksTest, and
 * getTaskSwitchesDetail reads host, port and credentials from that field, so it must be set before
 * the query runs. The query opens its own connection and closes the result set, statement and
 * connection in a finally block.
 */
import com.sybase.jdbcx.SybConnection;
import com.sybase.jdbcx.SybStatement;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

public class SybTasksTest_DD extends EgTest_DD {
	boolean uploadStatus = false;
	private String driver = "com.sybase.jdbc2.jdbc.SybDriver";
	private final static int numOfReasons = 16;
	private SybTasksTest tasksTest = null;

	public SybTasksTest_DD(String testName) {
		super(testName);
	}

	public void Task_switch_rate_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost,
			String msmtTime, String state, EgTest t) {
		try {

			tasksTest = (SybTasksTest) t;
			// A negative time since the last test ends the call before any query or upload.
			if (tasksTest.timeSinceLastTest < 0)
				return;

			double[] details = getTaskSwitchesDetail();
			int stuffIndex[] = new int[numOfReasons];
			for (int i = 0; i < numOfReasons; i++)
				stuffIndex[i] = i;
			double tempd = 0.0;
			int temparrI = 0;
			// sort the values in descending order, keeping the reason indexes aligned
			for (int m = 0; m < (numOfReasons - 1); m++) {
				for (int l = 0; l < m; l++) {
					if (details[m] > details[l]) {
						tempd = details[m];
						details[m] = details[l];
						details[l] = tempd;
						temparrI = stuffIndex[m];
						stuffIndex[m] = stuffIndex[l];
						stuffIndex[l] = temparrI;
					}
				}
			}
			for (int j = 0; j < numOfReasons; j++) {
				double detail = details[j];
				// Zero values are left out, so only reasons with a recorded count produce a line.
				if (detail > 0) {
					// stuffIndex holds zero-based slots while getDesc expects 1 to 16, hence the
					// +1; for example, slot 0 becomes "Voluntary Yields".
					String task_reason = getDesc(stuffIndex[j] + 1);
					addLine(task_reason + fieldSep + detail);

				}
			}

			uploadStatus = uploadResults(methodName, measureName, reportingName,
					portNo, siteName, info, msmtHost, msmtTime,
					state);
			if (!uploadStatus) {

			}
		} catch (Exception e) {
			// Any failure, including a failed cast of t, is printed and swallowed, so the caller
			// sees no error.
			e.printStackTrace();
		}
	}

	/**
	 * Column i of the first row goes to slot i-1. A null or non-numeric column becomes 0.0, and
	 * the array stays all zeros when there is no connection, no row or a query error.
	 */
	private double[] getTaskSwitchesDetail() {
		double vals[] = new double[16];
		SybConnection conn = getConnection(tasksTest.targetHost,
				tasksTest.portNo, tasksTest.user, tasksTest.pwd);
		if (conn == null)
			return vals;
		ResultSet rs = null;
		SybStatement stmt = null;
		String sql = "sp_egmonitor_dd 7";

		try {
			stmt = (SybStatement) conn.createStatement();
			rs = stmt.executeQuery(sql);

			if (rs.next()) {
				for (int i = 1; i <= 16; i++) {
					String s = rs.getString(i);
					double val = 0.0;
					try {
						if (s != null)
							val = Double.parseDouble(s);
					} catch (Exception nfe) {
						val = 0.0;
					}
					vals[i - 1] = val;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return vals;
		} finally {
			closeRs(rs);
			closeStmt(stmt);
			closeConn(conn);
		}
		return vals;
	}

	/**
	 * Indexes outside 1 to 16 return an empty label. Trailing spaces in some labels are carried
	 * into the output line.
	 */
	private String getDesc(int index) {
		String desc = "";
		switch (index) {
		case 1:
			desc = "Voluntary Yields";
			break;
		case 2:
			desc = "Cache search misses ";
			break;
		case 3:
			desc = "System Disk Writes";
			break;
		case 4:
			desc = "I/O Pacing";
			break;
		case 5:
			desc = "Logical Lock Contention";
			break;
		case 6:
			desc = "Address Lock Contention";
			break;
		case 7:
			desc = "Latch Contention ";
			break;
		case 8:
			desc = "Log Semaphore Contention";
			break;
		case 9:
			desc = "PLC Lock Contention";
			break;
		case 10:
			desc = "Group Commit Sleeps";
			break;
		case 11:
			desc = "Last Log Page Writes";
			break;
		case 12:
			desc = "Modify Conflicts";
			break;
		case 13:
			desc = "I/O Device Contention";
			break;
		case 14:
			desc = "Network Packet Received";
			break;
		case 15:
			desc = "Network Packet Sent";
			break;
		case 16:
			desc = "Other causes";
			break;

		}
		return desc;
	}

	/**
	 * Returns null on any failure, including a driver that cannot be loaded, and callers check for
	 * null before querying.
	 */
	private SybConnection getConnection(String targetHost, String portNo,
			String user, String pwd) {
		SybConnection conn = null;
		try {
			Class.forName(driver);
			String url = "jdbc:sybase:Tds:" + targetHost + ":" + portNo;
			Properties props = new Properties();
			props.put("user", user);
			props.put("password", pwd);
			props.put("charset", "iso_1");
			props.put("IS_CLOSED_TEST", "INTERNAL");
			conn = (SybConnection) DriverManager.getConnection(url, props);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return conn;
	}

	/**
	 * Errors on close are ignored here; the other close helpers print theirs.
	 */
	private void closeRs(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
				rs = null;
			} catch (Exception e) {
			}
		}
	}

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
}
