/*
 * Measures SQL Server uptime over JDBC and reports three values per run in a fixed order: a reboot
 * flag, the uptime change since the last run (or the new uptime after a restart), and the total
 * uptime in minutes. The constructor normalises the parameters, picks the connection option and
 * sets the path of a per-target file that keeps the last uptime seen. computeMeasures checks the
 * server version once through getVersion, queries the uptime in seconds, compares it with the
 * value in the file and writes the new value back. When the uptime drops, it builds ddLine from
 * the last-seen time, the restart time, the downtime in minutes and a maintenance flag, and
 * MsSqlUptimeTest_DD reads that line.
 */
import com.eg.IPV6Helper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

public class MsSqlUptimeTest extends GenericTest {
	private String user = "";

	private String passwd = "";

	private String instance = "";

	private String domain = "";

	/**
	 * Sent to the connection manager as text; the constructor rewrites a "y" or "yes" parameter to
	 * "true".
	 */
	private String ssl = "false";

	/**
	 * Diagnosis line for the latest restart, with its fields joined by fieldSep; it is set only
	 * when a restart with positive downtime is found, and freeTest clears it.
	 */
	public String ddLine = "";

	/**
	 * Stays true until the first uptime row arrives; that first row is stored without being
	 * compared with the file.
	 */
	private boolean isFirst = true;

	private boolean isNTLMv2 = false;

	public String useoption = "";

	private boolean isvalidTest = false;

	/**
	 * Set before getVersion runs; getVersion clears it again on a connection or query failure, so
	 * the check is retried on the next run.
	 */
	private boolean validCheckDone = false;

	private Connection connection = null;

	private Properties infoProperties;

	double prevValue = 0;

	double diffuptime = 0;

	double rebooted = 0;

	private DataOutputStream dos = null;

	private DataInputStream dis = null;

	/**
	 * Holds the last uptime as one double; its modification time marks when the previous run
	 * sampled the server.
	 */
	private File f = null;

	private boolean isReportMgrTime = true;

	private String installdir = "";

	private static com.eg.EgDateInfo dateInfo = new com.eg.EgDateInfo();

	/**
	 * Static, so every instance shares it; it is loaded once under lock by a double-checked test
	 * in the constructor.
	 */
	private static String fieldSep = new String("");

	/**
	 * new String gives a distinct object rather than the shared literal, so this monitor is
	 * private to the class.
	 */
	private static String lock = new String("x");

	private String reportMgrTime = new String("");

	public MsSqlUptimeTest(String args[]) {
		super(args);
		// Every list passed to addNewMeasure holds three values: reboot flag, uptime change and
		// uptime in minutes.
		setMeasureCount(3);
		user = getValueForParam("user");
		passwd = getValueForParam("password");
		instance = getValueForParam("instance");
		domain = getValueForParam("domain");
		ssl = getValueForParam("ssl");
		portNo = getValueForParam("port");
		isNewDynamicInfoTest = true;
		// A missing parameter or the text "NULL" or "none" in any case becomes an empty string;
		// the same rule applies to passwd, instance and domain.
		if (user == null || user.equalsIgnoreCase("NULL")
				|| user.equalsIgnoreCase("none")) {
			user = "";
		}
		if (passwd == null || passwd.equalsIgnoreCase("NULL")
				|| passwd.equalsIgnoreCase("none")) {
			passwd = "";
		}
		if (instance == null || instance.equalsIgnoreCase("NULL")
				|| instance.equalsIgnoreCase("none")) {
			instance = "";
		}
		if (domain == null || domain.equalsIgnoreCase("NULL")
				|| domain.equalsIgnoreCase("none")) {
			domain = "";
		}
		// isntlmv2 param
		String ntlmv2Option = getValueForParam("isntlmv2");
		// Only "true", "yes" or "y", trimmed and in any case, turn NTLMv2 on; anything else,
		// including a missing value, leaves it off.
		if (ntlmv2Option != null
				&& (ntlmv2Option.trim().equalsIgnoreCase("true") || ntlmv2Option
						.trim().equalsIgnoreCase("yes") || ntlmv2Option.trim()
						.equalsIgnoreCase("y"))) {
			isNTLMv2 = true;
		} else {
			isNTLMv2 = false;
		}

		//** converting [yes/no] for ssl params **//
		if (ssl != null
				&& (ssl.trim().equalsIgnoreCase("y") || ssl.trim()
						.equalsIgnoreCase("yes"))) {
			ssl = "true";
		}
		// file holding the last seen uptime
		installdir = EgInstallInfo.getInstallDir() + "/agent/logs/sqluptime_"
				+ targetHost + "_" + portNo + "_" + instance + ".log";

		// The path uses targetHost as configured, because the IPv6 conversion happens further
		// down.
		f = new File(installdir);

		fixedTestPeriod = true;
		reportMgrTime = getValueForParam("reportmanagertime");

		// Only "no" or "false" switch report-manager time off, so a missing parameter keeps it on.
		if (reportMgrTime != null
				&& (reportMgrTime.equalsIgnoreCase("no") || reportMgrTime
						.equalsIgnoreCase("false"))) {
			isReportMgrTime = false;
		} else {
			isReportMgrTime = true;
		}
		if (fieldSep.length() == 0) {
			synchronized (lock) {
				if (fieldSep.length() == 0) {
					EgTesterInfo etI = new EgTesterInfo("agent");
					fieldSep = etI.getDDSeparator1();
				}
			}
		}
		//added for ipv6 problem
		targetHost = IPV6Helper.getValidIPAddress(targetHost);
		//getting useoption
		useoption = ConnectionManager.establishConnection(entity, targetHost,
				user, passwd, instance, "master", portNo, ssl, isNTLMv2,
				domain, debug);
		// getConnection uses these properties with useoption on every run.
		infoProperties = ConnectionManager.getProperties(user, passwd, domain,
				isNTLMv2);
	}

	public void computeMeasures(Hashtable params) {

		ResultSet rs = null;

		ArrayList arrlist = new ArrayList();

		String val = "";

		double valueOfMeasure = -5.0;

		double[] multiMeasures = new double[1];

		// Read before this run writes the file, so it gives the time the previous run stored its
		// uptime, which serves as the last moment the server was seen up.
		long prevModified = f.lastModified();

		if (!validCheckDone) {
			validCheckDone = true;
			isvalidTest = getVersion();
		}
		// An unsupported server gets -5.0 for all three measures on every run.
		if (!isvalidTest) {
			isDynamicInfoTest = true;
			ifnotcompatible();
			return;
		}
		connection = ConnectionManager.getConnection(entity, targetHost,
				useoption, infoProperties, debug);
		if (connection == null) {
			logToErrorFile("ERROR:", entity, " connection is null for targetHost :"
					+ targetHost + " reportingName :" + reportingName
					+ " Port :" + portNo + " Instance : " + instance);
			defaultMeasure();
			return;
		}
		Statement stmt = null;
		try {
			stmt = connection.createStatement();

		} catch (Exception eee) {
			logToErrorFile("ERROR:", entity + " Failed to Create Statement targetHost :"
					+ targetHost + " reportingName :" + reportingName
					+ " Port :" + portNo + " Instance : " + instance,
					eee.toString());
			// The statement could not be created, so the run ends with no measures added.
			closeConn(connection);
			eee.printStackTrace();
			return;
		}
		try {
			// uptime of the server in seconds
			String myquery = "Select  DateDiff(SS, sqlserver_start_time, GetDate()) Uptime_minutes From sys.dm_os_sys_info";
			rs = stmt.executeQuery(myquery);
			if (debug) {
				System.out.println("Select Query is  :" + myquery);
			}
			while (rs.next()) {
				val = rs.getString(1);
				multiMeasures[0] = stringtoDouble(val);

				//check for reboot and downtime capturing
				if (isFirst) {
					isFirst = false;
					double currDt = multiMeasures[0];
					writeDoubleToFile(currDt);
					measures.add(new Double(0.0));
					measures.add(new Double(-5.0));
					measures.add(new Double(currDt / 60.0));
					addNewMeasure(arrlist);
				} else //check for reboot and downtime capturing
				{
					double currDt = multiMeasures[0];
					// uptime stored by the previous run
					prevValue = readDoubleFromFile();
					// A missing file makes readDoubleFromFile return -5, so no restart is seen;
					// example of a drop: 86400 stored, 120 now, giving 1.0, 120.0 and 2.0.
					if (currDt < prevValue) {

						// uptime dropped, so the server was restarted
						measures.add(new Double(1.0));
						measures.add(new Double(currDt));
						measures.add(new Double(currDt / 60.0));
						addNewMeasure(arrlist);

						SimpleDateFormat sdf = new SimpleDateFormat(
								"dd/MM/yyyy HH:mm:ss");
						double downduration = 0;
						String maintenaceFlag = "No";
						long prevTime = 0;
						long currTime = 0;
						String prevTimeStr = "";
						String currTimeStr = "";
						long currTm = System.currentTimeMillis();
						// The last-seen time is moved onto the report manager's clock by
						// subtracting the local time since the file was written from its UTC time.
						// The restart time is that clock minus the uptime.
						if (isReportMgrTime) {
							// times are expressed in the report manager's clock
							long oceanTime = dateInfo.egetUTCDate();

							// length of time from last stop to till date
							long odiffTime = (currTm - prevModified);

							// find out last stop in reportManger time
							prevTime = oceanTime - odiffTime;

							//Convert it into date string
							prevTimeStr = dateInfo.egetDate(prevTime);
							long downTime = (dateInfo.egetUTCDate() - (long) currDt * 1000);
							currTime = downTime;
							currTimeStr = dateInfo.egetDate(downTime);
						} else {
							prevTime = prevModified;
							prevTimeStr = sdf.format(new Date(prevTime));
							long downTime = (currTm - (long) currDt * 1000);
							currTime = downTime;
							currTimeStr = sdf.format(new Date(downTime));
						}

						//down duration in milliseconds
						downduration = (double) (currTime - prevTime);
						long tmp = currTime - prevTime;
						System.out.println("this is down duratio" + tmp);
						// With zero or negative downtime, ddLine keeps whatever value it already
						// held.
						if (downduration > 0) {

							downduration = downduration / 1000;

							//down duration in minutes
							downduration = downduration / 60;

							if (checkMaintenance()) {
								maintenaceFlag = "Yes";
							}
							// Example: "01/02/2024 10:00:00", the separator, "01/02/2024
							// 10:05:00", the separator, 5.0 and "No".
							ddLine = prevTimeStr
									+ fieldSep
									+ currTimeStr
									+ fieldSep
									+ round(downduration, 4)
									+ fieldSep
									+ maintenaceFlag;
							if (debug)
								System.out.println("MsSqlUptimeTest ddLine : "
										+ ddLine);
						}
					} else {
						//calculating the difference of previous and current values
						diffuptime = currDt - prevValue;
						double min = (currDt / (60));
						// Example: 3600 s stored and 3900 s now gives the values 0.0, 300.0 and
						// 65.0.
						arrlist.add(new Double(0.0));
						arrlist.add(new Double(diffuptime));
						arrlist.add(new Double(min));

						addNewMeasure(arrlist);
						if (debug)
							System.out.println("MsSqlUptimeTest measure--->"
									+ arrlist);
					}
				}
				//take the value for the second time
				writeDoubleToFile(multiMeasures[0]);
			}
		} catch (Exception ex) {
			// A query or read failure is logged and the run adds no measures; the finally block
			// still closes all three resources.
			logToErrorFile("Error :", entity + " computeMeasures targetHost :"
					+ targetHost + " reportingName :" + reportingName
					+ " Port :" + portNo + " Instance : " + instance, ex.toString());
			ex.printStackTrace();
			return;
		} finally {
			closeRs(rs);
			closeStmt(stmt);
			closeConn(connection);
		}
	}

	/**
	 * Any text that is null or not a number gives -5.0, because the exception is caught.
	 */
	public double stringtoDouble(String valueOfMeasure) {
		double ffu = -5.0;
		try {
			ffu = Double.parseDouble(valueOfMeasure);
		} catch (Exception dlf) {
			return -5.0;
		}
		return ffu;
	}

	/**
	 * Used when no connection is available, so the run still reports three values, each -5.0.
	 */
	public void defaultMeasure() {
		ArrayList array = new ArrayList();
		array.add(new Double(-5.0));
		array.add(new Double(-5.0));
		array.add(new Double(-5.0));

		addNewMeasure(array);
	}

	public void ifnotcompatible() {
		ArrayList array = new ArrayList();
		array.add(new Double(-5.0));
		array.add(new Double(-5.0));
		array.add(new Double(-5.0));
		addNewMeasure(array);
	}

	/**
	 * Returns false only on a connection or query failure or on text naming major version 8 or 9.
	 * For example, "... - 9.00.5000 ..." is rejected and "... - 10.50 ..." passes. The connection
	 * it opens is closed before it returns, so computeMeasures opens its own.
	 */
	public boolean getVersion() {

		Statement stmt = null;

		ResultSet rs = null;

		String aQuery = "select @@version";

		String myStr = "";

		double value = 0;

		try {
			connection = ConnectionManager.getConnection(entity, targetHost,
					useoption, infoProperties, debug);
		} catch (Exception e) {
			closeConn(connection);
			logToErrorFile("MsSqlUptimeTest:", "getVersionMethod",
					"Unable to getconnection for server " + reportingName
							+ " " + e.toString());
			e.printStackTrace();
			validCheckDone = false;
			return false;
		}
		if (connection == null) {
			validCheckDone = false;
			return false;
		}
		try {
			stmt = connection.createStatement();
			rs = stmt.executeQuery(aQuery);
			while (rs != null && rs.next()) {
				myStr = rs.getString(1);
			}
			closeRs(rs);
			closeStmt(stmt);
			closeConn(connection);
			// An empty or null version string is taken as supported.
			if (myStr == null || myStr.trim().length() == 0) {
				logToErrorFile("MsSqlUptimeTest:",
						"Query  select @@version returning null ",
						"Hence assuming that this mssql server " + reportingName
								+ " is 2008 and above 2008 version ");
				return true;
			} else {
				String vs = myStr.toUpperCase();
				// The major version follows the " - " after the product name, so only a
				// "- 9." or "- 8." there rejects the server.
				if (vs.indexOf("- 9.") > -1 || vs.indexOf("- 8.") > -1) {
					System.out
							.println("This test will support from Microsoft sql server 2008 onwards");
					return false;
				}
			}
		} catch (Exception e) {
			closeRs(rs);
			closeStmt(stmt);
			closeConn(connection);
			logToErrorFile("Error :", " MsSqlUptimeTest execute query ", e.toString());
			e.printStackTrace();
			validCheckDone = false;
			return false;
		}
		return true;
	}

	/**
	 * Close errors are ignored; the caller's variable is not changed.
	 */
	private void closeRs(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
				rs = null;
			} catch (Exception ex) {
			}
		}
	}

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

	private void closeConn(Connection connection) {
		if (connection != null) {
			try {
				connection.close();
				connection = null;
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Replaces the file's contents with one eight-byte double, which also updates its modification
	 * time for the next run's prevModified.
	 */
	private void writeDoubleToFile(double currUptime) {
		try {
			dos = new DataOutputStream(new FileOutputStream(f));
			dos.writeDouble(currUptime);
			dos.flush();

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {

				dos.close();
			} catch (Exception exx) {
			}
			dos = null;
		}
	}

	/**
	 * A missing file gives -5. A read error gives 0, and is printed. With no stream opened, the
	 * close in finally fails and is silently caught.
	 */
	private double readDoubleFromFile() {
		double currUptime = 0;
		try {
			if (f.exists()) {
				dis = new DataInputStream(new FileInputStream(f));
				currUptime = dis.readDouble();
			} else {
				currUptime = -5;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {

				dis.close();
			} catch (Exception exx) {
			}
			dis = null;
		}
		return currUptime;
	}

	/**
	 * Clears ddLine, so the diagnosis class finds nothing to add until another restart sets it.
	 */
	public void freeTest() {
		ddLine = new String();
	}

	/**
	 * Runs one measurement with an empty parameter table.
	 */
	public static void main(String args[]) {
		new MsSqlUptimeTest(args).computeMeasures(new Hashtable());

	}
}
