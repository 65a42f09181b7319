/*
 * Counts Sybase server processes per login, split by status, and adds one measure per login
 * holding total, running, sleeping and infected counts. The constructor reads parameters and
 * builds a query that groups master.dbo.sysprocesses. computeMeasures first looks up the server
 * charset, repeating the lookup on each call until it succeeds, then connects with that charset,
 * runs the query and folds its rows into per-login totals. The three public hashtables map each
 * login to the formatted rows seen for that status and keep them across calls until freeTest
 * replaces them.
 */
import com.sybase.jdbcx.SybConnection;
import com.sybase.jdbcx.SybStatement;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class SybUserProcsTest extends GenericTest {
	private String user = "";
	private String passwd = "";

	private String s_debug = "false";
	private String excludeUser = "none";
	private ArrayList al_excludeUsers = new ArrayList();
	private boolean isDebug = false;
	private String driver = "com.sybase.jdbc2.jdbc.SybDriver";
	private final static int i_measureCount = 4;
	/**
	 * Maps login to a list of "~!~"-joined row strings for running or runnable rows;
	 * sleepingDDHash and infectedDDHash do the same for their statuses.
	 */
	public Hashtable runningDDHash = new Hashtable();
	public Hashtable sleepingDDHash = new Hashtable();
	public Hashtable infectedDDHash = new Hashtable();
	private String query = "";
	private boolean isFirstTime = true;
	private String defaultCharSet = "iso_1";

	public SybUserProcsTest(String args[]) {
		super(args);
		setMeasureCount(i_measureCount);
		isDynamicInfoTest = true;
		user = getValueForParam("user");
		passwd = getValueForParam("password");
		excludeUser = getValueForParam("excludeUser");
		s_debug = getValueForParam("isdebug");

		try {
			// The Boolean constructor gives true only for "true" in any case; any other text,
			// including null, gives false.
			isDebug = new Boolean(s_debug).booleanValue();
		} catch (Exception e) {
			e.printStackTrace();
			isDebug = false;
		}
		StringBuffer pQuery = new StringBuffer();
		// Grouping by login, status, program and host means one login can return several rows, and
		// column 2 is the process count of that group.
		pQuery.append(" SELECT suser_name(suid) AS login_name,count(suid), ");
		pQuery.append(" status,program_name,hostname  ");
		pQuery.append(" from master.dbo.sysprocesses where suser_name(suid) <> NULL ");
		pQuery.append(" group by suid,status,program_name,hostname  ");
		query = pQuery.toString();

	}

	public void freeTest() {
		runningDDHash = new Hashtable();
		sleepingDDHash = new Hashtable();
		infectedDDHash = new Hashtable();

	}

	public void computeMeasures(Hashtable params) {

		// A null or empty charset leaves isFirstTime true and returns with no measures, so the
		// next call tries again.
		if (isFirstTime) {
			String sCharset = SybDbStats.getCharSetName(targetHost, portNo,
					user, passwd);
			if (sCharset == null || sCharset.length() <= 0) {
				isFirstTime = true;
				return;

			} else {
				defaultCharSet = sCharset;
				isFirstTime = false;
			}

		}
		SybConnection conn = getConnection(targetHost, portNo, user, passwd);

		SybStatement stmt = null;
		ResultSet rs = null;

		if (isDebug) {
			System.out.println("[" + getClass().getName()
					+ "]- Query String :: " + query);
		}
		// The exclude list is parsed again on every call.
		if (excludeUser != null) {
			setExcludeUser(excludeUser);

		}
		if (conn == null)
			return;
		try {

			stmt = (SybStatement) conn.createStatement();

		} catch (Exception e) {

			e.printStackTrace();
			if (conn != null)
				closeConn(conn);
			return;
		}

		try {
			Hashtable hr_Result = new Hashtable();
			ArrayList al_Result = new ArrayList();
			int liAct = 0;
			int liSleep = 0;
			int liDed = 0;
			int liSpin = 0;
			String lsUser = "", lsstatus = "", pname = "", s_hoatName = "";
			rs = stmt.executeQuery(query);
			while (rs.next()) {
				ArrayList al_output = new ArrayList();

				lsUser = rs.getString(1);
				int totCount = rs.getInt(2);
				lsstatus = rs.getString(3);
				pname = rs.getString(4);
				s_hoatName = rs.getString(5);
				if (isDebug) {
					System.out.println("[" + getClass().getName()
							+ "]-output- LogineName   : " + lsUser);
					System.out.println("[" + getClass().getName()
							+ "]-output- LogineStatus : " + lsstatus);
					System.out.println("[" + getClass().getName()
							+ "]-output- LogineCount  : " + totCount);
					System.out.println();
				}

				// The check uses the login name exactly as returned, before the trim below.
				if (al_excludeUsers.contains(lsUser))
					continue;

				if (lsUser != null && lsUser.length() != 0)
					lsUser = lsUser.trim();

				if (lsstatus != null && lsstatus.length() != 0)
					lsstatus = lsstatus.trim();

				if (pname != null && pname.length() != 0)
					pname = pname.trim();

				if (s_hoatName != null && s_hoatName.length() != 0)
					s_hoatName = s_hoatName.trim();

				// For example, "u1~!~3~!~sleeping~!~p1~!~h1".
				String s_value = lsUser + "~!~" + totCount + "~!~" + lsstatus
						+ "~!~" + pname + "~!~" + s_hoatName;
				ArrayList al_dd = new ArrayList();
				al_dd.add(s_value);

				// A later row for the same login adds to the counts stored at indexes 1 to 3. For
				// example, a prior [5,2,3,0] plus a sleeping row of 4 gives liSleep 7, liAct 2 and
				// a total of 9.
				if (hr_Result.containsKey(lsUser)) {
					ArrayList al_prev = (ArrayList) hr_Result.get(lsUser);

					int iRunCnt = ((Double) al_prev.get(1)).intValue();
					int iSleepCnt = ((Double) al_prev.get(2)).intValue();
					int iInfectCnt = ((Double) al_prev.get(3)).intValue();
					// start from this user's counts collected so far
					liAct = iRunCnt;
					liSleep = iSleepCnt;
					liDed = iInfectCnt;
					// A null status makes equalsIgnoreCase throw, which ends the whole row loop
					// through the catch below.
					if (lsstatus.equalsIgnoreCase("running")
							|| lsstatus.equalsIgnoreCase("runnable")) {
						liAct = iRunCnt + totCount;
						ArrayList al_tmp = (ArrayList) runningDDHash
								.get(lsUser);
						if (al_tmp == null) {
							al_tmp = new ArrayList();
							al_tmp.add(s_value);
						} else {
							al_tmp.add(s_value);
						}
						runningDDHash.put(lsUser, al_tmp);
					} else if (lsstatus.equalsIgnoreCase("sleeping")
							|| lsstatus.equalsIgnoreCase("recv sleep")) {
						liSleep = iSleepCnt + totCount;
						ArrayList al_tmp = (ArrayList) sleepingDDHash
								.get(lsUser);
						if (al_tmp == null) {
							al_tmp = new ArrayList();
							al_tmp.add(s_value);
						} else {
							al_tmp.add(s_value);
						}
						sleepingDDHash.put(lsUser, al_tmp);
					} else if (lsstatus.equalsIgnoreCase("infected")) {
						liDed = iInfectCnt + totCount;
						ArrayList al_tmp = (ArrayList) infectedDDHash
								.get(lsUser);
						if (al_tmp == null) {
							al_tmp = new ArrayList();
							al_tmp.add(s_value);
						} else {
							al_tmp.add(s_value);
						}
						infectedDDHash.put(lsUser, al_tmp);

					}

				}

				else {
					// A first row whose status matches none of these still creates a measure of
					// all zeros. The puts here replace any list kept for this login from an
					// earlier call, while the branch above appends.
					liAct = 0;
					liSleep = 0;
					liDed = 0;
					if (lsstatus.equalsIgnoreCase("running")
							|| lsstatus.equalsIgnoreCase("runnable")) {
						liAct = totCount;
						runningDDHash.put(lsUser, al_dd);

					} else if (lsstatus.equalsIgnoreCase("sleeping")
							|| lsstatus.equalsIgnoreCase("recv sleep")) {
						liSleep = totCount;
						sleepingDDHash.put(lsUser, al_dd);

					} else if (lsstatus.equalsIgnoreCase("infected")) {
						liDed = totCount;
						infectedDDHash.put(lsUser, al_dd);

					}

				}

				// The order is total, running, sleeping, infected: four values to match
				// i_measureCount, and later rows read indexes 1 to 3 back.
				al_output.add(new Double(liAct + liSleep + liDed));
				al_output.add(new Double(liAct));
				al_output.add(new Double(liSleep));
				al_output.add(new Double(liDed));

				hr_Result.put(lsUser, al_output);

			}

			// The finally block closes the result set again; by JDBC rules, closing a closed
			// result set has no effect.
			closeRs(rs);

			Enumeration codes = hr_Result.keys();
			while (codes.hasMoreElements()) {
				String key = (String) codes.nextElement();
				ArrayList valuesCPU = (ArrayList) hr_Result.get(key);
				if (isDebug) {
					System.out.println("[" + getClass().getName()
							+ "]-Final Measure :" + key + "-->" + valuesCPU);

				}
				// One measure is added per login; the order follows Hashtable enumeration, which
				// is unspecified.
				addNewMeasure(key, valuesCPU);

			}

		} catch (Exception e) {
			logToErrorFile("Error :", " SybUserProcsTest execute query ",
					e.toString());
			e.printStackTrace();
		} finally {
			if (rs != null)
				closeRs(rs);
			if (stmt != null)
				closeStmt(stmt);
			if (conn != null)
				closeConn(conn);
		}

	}

	/**
	 * Splits on comma, colon or semicolon without trimming, so "a,b;c" gives [a, b, c]. Null or
	 * "none" keeps the previous list.
	 */
	private void setExcludeUser(String query) {

		if (query != null && !query.equalsIgnoreCase("none")) {
			al_excludeUsers = new ArrayList();
			StringTokenizer st_users = new StringTokenizer(query, ",:;");
			while (st_users.hasMoreTokens()) {
				al_excludeUsers.add(st_users.nextToken());
			}

		}

	}

	/**
	 * Uses the charset found on the first successful lookup and turns autocommit off. It logs any
	 * failure and returns null.
	 */
	private SybConnection getConnection(String hostName, String portNo,
			String user, String pwd) {
		SybConnection conn = null;
		try {
			Class.forName(driver);
			String url = "jdbc:sybase:Tds:" + hostName + ":" + portNo;
			Properties props = new Properties();
			props.put("user", user);
			props.put("password", pwd);
			props.put("charset", defaultCharSet);
			props.put("IS_CLOSED_TEST", "INTERNAL");
			props.put("REPEAT_READ", "false");
			conn = (SybConnection) DriverManager.getConnection(url, props);
			conn.setAutoCommit(false);
		} catch (Exception e) {
			logToErrorFile("Error :", "Exception while Connection ", e
					.toString());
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

	/**
	 * Runs a single collection with empty parameters.
	 */
	public static void main(String[] args) {

		SybUserProcsTest t = new SybUserProcsTest(args);
		t.computeMeasures(new Hashtable());

	}

}
