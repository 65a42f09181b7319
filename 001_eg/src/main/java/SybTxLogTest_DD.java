/*
 * Reports how ULC flushes are split by cause. It reads one comma-separated string from the first
 * column that "sp_egmonitor_dd 6" returns, requires exactly five values, and adds five labelled
 * lines before uploading. uploadSybDD stores the passed test in transLogTest, and
 * getTransactionDetails takes its connection settings from that field, so the cast must come
 * first.
 */
import com.sybase.jdbcx.SybConnection;
import com.sybase.jdbcx.SybStatement;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.StringTokenizer;

public class SybTxLogTest_DD extends EgTest_DD {

	boolean uploadStatus = false;
	private String driver = "com.sybase.jdbc2.jdbc.SybDriver";
	private SybTxLogTest transLogTest = null;

	public SybTxLogTest_DD(String testName) {
		super(testName);
	}

	public void Ulc_flushes_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost,
			String msmtTime, String state, EgTest test) {
		// Arguments pass through in order; uploadSybDD's parameter names differ, but the values
		// reach uploadResults in this same order.
		uploadSybDD(methodName, measureName, reportingName, portNo, siteName,
				info, msmtHost, msmtTime, state, test, 0);
	}

	/**
	 * Returns "" when there is no connection, no row or a query error. A null column is returned
	 * as null, which makes the tokenizer in uploadSybDD throw into its catch.
	 */
	private String getTransactionDetails() {
		String val = "";
		SybConnection conn = getConnection(transLogTest.targetHost,
				transLogTest.portNo, transLogTest.user, transLogTest.pwd);
		if (conn == null)
			return val;
		ResultSet rs = null;
		SybStatement stmt = null;
		String sql = "sp_egmonitor_dd 6";

		try {
			stmt = (SybStatement) conn.createStatement();
			rs = stmt.executeQuery(sql);

			if (rs.next()) {
				val = rs.getString(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return val;
		} finally {
			closeRs(rs);
			closeStmt(stmt);
			closeConn(conn);
		}
		return val;
	}

	/**
	 * Returns null on any failure, and the caller then returns "".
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

	private void uploadSybDD(String uploadUrl, String machineName,
			String server, String instance, String instance_type,
			String version, String platform, String serverIP, String machineIP,
			EgTest test, int iTab) {
		try {

			transLogTest = (SybTxLogTest) test;
			if (transLogTest.timeSinceLastTest < 0)
				return;
			String tranDetail = getTransactionDetails();
			StringTokenizer stOut = new StringTokenizer(tranDetail, ",");
			// For example, "10,4,0,2,1" gives five tokens. The "" from a failed fetch gives none,
			// and "10,,0,2,1" gives four because empty tokens are skipped, so both cases upload
			// nothing.
			if (stOut.countTokens() != 5)
				return;

			// Tokens are taken in order, so the k-th value gets the k-th label; values are neither
			// trimmed nor parsed.
			addLine("By Full ULC" + fieldSep + stOut.nextToken());
			addLine("By End Transaction" + fieldSep + stOut.nextToken());
			addLine("By Change of Database" + fieldSep + stOut.nextToken());
			addLine("By System Log Record" + fieldSep + stOut.nextToken());
			addLine("By Other" + fieldSep + stOut.nextToken());

			uploadStatus = uploadResults(uploadUrl, machineName, server,
					instance, instance_type, version, platform, serverIP,
					machineIP);
			if (!uploadStatus) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
