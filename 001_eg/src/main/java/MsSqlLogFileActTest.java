/*
 * Collects I/O statistics for the transaction log files of every database on a SQL Server instance
 * and reports them as per-file measures. The constructor normalises the test parameters, builds
 * the query and prepares connection settings through ConnectionManager. Each computeMeasures call
 * then runs the query and keys raw counters by a display name built from database and file path.
 * It reports differences against the counters kept from the previous call in prevhash. Calls must
 * be sequential on one instance, because prevhash carries state from one cycle to the next.
 */
import com.eg.IPV6Helper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class MsSqlLogFileActTest extends GenericTest {
	private static final int i_measureCount = 8;
	private Connection conn = null;
	private String user = new String("");
	private String passwd = new String("");
	private String instance = new String("");
	private String domain = new String("");
	private String ssl = "false";
	/**
	 * isvalidTest holds the result of the one-time server version check; validCheckDone makes sure
	 * that check runs only on the first computeMeasures call.
	 */
	private boolean isvalidTest = false;
	private boolean location = false;
	private boolean validCheckDone = false;
	/**
	 * Upper-cased names in the form DBNAME.PHYSICAL_PATH to skip; it stays null when exclude_info
	 * is absent, empty or "none".
	 */
	ArrayList excludeInfo;
	/**
	 * Shared by all instances and filled once, lazily, under the lock on sync0.
	 */
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");
	String s_query1 = "";
	/**
	 * Raw counter lists from the last successful cycle, keyed by the same display name used for
	 * addNewMeasure.
	 */
	public Hashtable prevhash = new Hashtable();

	private double version = 0.0;
	private boolean isNTLMv2 = false;
	public String useoption = "";
	private boolean firstTime = true;
	private Properties infoProperties;
	int defValue = -1;
	private boolean isMessageLogged = false;

	/**
	 * Reads every parameter once, so later cycles reuse the same credentials, connection option
	 * and properties.
	 */
	public MsSqlLogFileActTest(String[] args) {
		super(args);
		this.setMeasureCount(i_measureCount);
		user = getValueForParam("user");
		passwd = getValueForParam("password");
		instance = getValueForParam("instance");
		domain = getValueForParam("domain");
		ssl = getValueForParam("ssl");
		String excludeInfoTmp = getValueForParam("exclude_info");
		// Tokens are trimmed and upper-cased so that the later lookup against an upper-cased file
		// name ignores case, e.g. " tempdb.c:\log.ldf" becomes "TEMPDB.C:\LOG.LDF".
		if (excludeInfoTmp != null && excludeInfoTmp.length() > 0
				&& !excludeInfoTmp.equalsIgnoreCase("none")) {
			try {
				StringTokenizer st = new StringTokenizer(excludeInfoTmp, ",");
				excludeInfo = new ArrayList();
				while (st.countTokens() > 0) {
					String temp = st.nextToken().trim().toUpperCase();
					excludeInfo.add(temp);
				}
			} catch (Exception e) {
				logToErrorFile("Error :",
						" MsSqlLogFileActTest StringTokenizer error ", e.toString());
				e.printStackTrace();
			}
		}
		String isntlmv2 = getValueForParam("isntlmv2");
		// Only true, yes or y (any case, surrounding spaces ignored) turn NTLMv2 on; anything
		// else, including null, leaves it off.
		if (isntlmv2 != null
				&& (isntlmv2.trim().equalsIgnoreCase("true")
						|| isntlmv2.trim().equalsIgnoreCase("yes") || isntlmv2
						.trim().equalsIgnoreCase("y")))
			isNTLMv2 = true;
		else
			isNTLMv2 = false;

		String show_logfile_path = getValueForParam("show_logfile_path");
		if (show_logfile_path != null
				&& (show_logfile_path.trim().equalsIgnoreCase("true") || show_logfile_path
						.trim().equalsIgnoreCase("yes")))
			location = true;
		else
			location = false;
		
		// The literal values NULL and none stand for "not given" and become empty strings before
		// being passed to ConnectionManager.
		if (user == null || user.equalsIgnoreCase("NULL") || user.equalsIgnoreCase("none"))
			user = "";
		
		if (passwd == null || passwd.equalsIgnoreCase("NULL") || passwd.equalsIgnoreCase("none"))
			passwd = "";
		
		if (instance == null || instance.equalsIgnoreCase("NULL") || instance.equalsIgnoreCase("none"))
			instance = "";
		
		if (domain == null || domain.equalsIgnoreCase("NULL") || domain.equalsIgnoreCase("none"))
			domain = "";
		
		// y and yes are mapped to "true"; any other value is passed through as given.
		if (ssl != null && (ssl.trim().equalsIgnoreCase("y")|| ssl.trim().equalsIgnoreCase("yes")))
			ssl = "true";

		// Column order here fixes the rs.getXxx indexes used below: 1 database, 2 physical path, 3
		// to 10 the counters and the size in MB.
		s_query1 = "select db_name(mf.database_id) as database_name, mf.physical_name, vfs.num_of_writes, "
				+ "vfs.num_of_bytes_written, vfs.io_stall_write_ms, "
				+ "vfs.num_of_reads, vfs.num_of_bytes_read, vfs.io_stall_read_ms, "
				+ "vfs.io_stall, vfs.size_on_disk_bytes/(1024*1024) as size_on_disk_mb "
				+ "from sys.master_files mf join sys.dm_io_virtual_file_stats(NULL, NULL) vfs "
				+ "on mf.database_id=vfs.database_id and mf.file_id=vfs.file_id "
				+ "where mf.type_desc = 'LOG' "
				+ "order by vfs.num_of_bytes_written desc";
		
		// normalize the target host (e.g. an IPv6 address) into a valid IP address
		targetHost = IPV6Helper.getValidIPAddress(targetHost);
		
		// The returned option string and the properties are kept so that every cycle can call
		// getConnection without repeating this setup.
		useoption = ConnectionManager.establishConnection(entity, targetHost, user, passwd, instance, "master", portNo, ssl, isNTLMv2, domain, debug);
		infoProperties = ConnectionManager.getProperties(user, passwd, domain, isNTLMv2);

		// Double-checked so that only the first instance to reach this point reads the separator
		// from EgTesterInfo.
		if (fieldSep.length() == 0) {
			synchronized (sync0) {
				if (fieldSep.length() == 0) {
					EgTesterInfo info = new EgTesterInfo("agent");
					fieldSep = info.getDDSeparator1();
				}
			}
		}
		// In passive mode the default value becomes -5, the same marker used below for values that
		// are not available.
		if(isPassive){
			defValue = -5;
		}
	}

	/**
	 * The first call only reports -5 for every file, since no earlier counters exist; later calls
	 * report differences. The connection, statement and result set are closed on every path once
	 * the connection has been obtained.
	 */
	public void computeMeasures(Hashtable params) {
		
		// The version check runs once; when it fails, an info line is logged only once and every
		// later call returns straight away.
		if(!validCheckDone){
			isvalidTest = ConnectionManager.checkVersion(entity, targetHost, useoption, infoProperties, debug);
			validCheckDone = true;
		}
		if(!isvalidTest){
			if(!isMessageLogged){
				isMessageLogged = true;
				logToErrorFile("Info :" , " MsSqlLogFileActTest support from MsSql server 2005 onwards ", targetHost);
			}
			isNewDynamicInfoTest = true;
			return;
		}
		Statement stmt = null;
		ResultSet rs = null;
		String dbname = "";
		String fname = "";
		double v101 = 0;
		double v111 = 0;
		String v121 = "";
		double v201 = 0;
		double v211 = 0;
		String v221 = "";
		String v231 = "";
		String v241 = "";
		Hashtable currenthash = new Hashtable();

		// A fresh connection is taken each cycle and closed in the finally block.
		conn = ConnectionManager.getConnection(entity, targetHost, useoption, infoProperties, debug);
		if (conn == null) {
			logToErrorFile("ERROR:", entity, " connection is null for targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " Instance : " + instance);
			return;
		}
		try {
			stmt = conn.createStatement();
		} catch (Exception se) {
			logToErrorFile("ERROR:", entity + " Failed to Create Statement targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " Instance : " + instance, se.toString());
			closeStmt(stmt);
			closeConn(conn);
			se.printStackTrace();
			return;

		}
		try {
			if (debug)
				System.out
						.println("[MsSqlLogFileActTest] Query : " + s_query1);

			rs = stmt.executeQuery(s_query1);
			while (rs.next()) {
				if(debug)System.out.println("[MsSqlDataFileTest]inside resultset");

				// fname2 joins database and path with a dot; hcName keeps that joined form, with
				// its backslashes, for the exclusion lookup, while fnam2 has every backslash
				// turned into a slash.
				dbname = rs.getString(1);
				String fname1 = rs.getString(2);
				String fname2=dbname+"."+fname1;
				int dbnamelen = dbname.length();
				String hcName = fname2.toUpperCase();
				String fnam2 = myTokenizer(fname2, "\\");

				// Keeps only the database name and file name. E.g. "tempdb.C:/Data/templog.ldf"
				// gives segment ".C:/Data/", which is replaced by ":" to give
				// "tempdb:templog.ldf".
				if (!location) {
					int fname2Len = fnam2.length();
					String segment = fnam2.substring(dbnamelen, fnam2.lastIndexOf('/') + 1);
					segment = findAndReplaceString(fnam2, segment, ":");
					fname = segment;
				} else if (fnam2.length() > 128) {

					// Cuts names longer than 128 characters down to 127: the characters just
					// before the last slash are replaced by "..." and the slashes turned back into
					// backslashes. E.g. length 150 trims 26 characters, then adds 3.
					int totalLength = 124;
					int length2Trim = fnam2.length() - totalLength;
					int x = fnam2.lastIndexOf('/');

					String tempStr = fnam2.substring(x - length2Trim, x);

					String replace = "...";

					fnam2 = findAndReplaceString(fnam2, tempStr, replace);
					fnam2 = myTokenizer(fnam2, "/");
					fname = fnam2;
				}
				else {
					// With the path shown and at most 128 characters, the name keeps its original
					// backslashes.
					fname=fname2;
				}

				// An excluded file gets no entry in currenthash, so nothing is reported for it.
				if (excludeInfo != null && excludeInfo.size() > 0
						&& excludeInfo.contains(hcName)) {

				} else {
					// Columns 5, 8, 9 and 10 are read as strings and parsed by the Double
					// constructor, so every list holds eight Doubles in the order writes, bytes
					// written, write stall, reads, bytes read, read stall, total stall, size.
					v101 = rs.getDouble(3);
					v111 = rs.getDouble(4);
					v121 = rs.getString(5);
					v201 = rs.getDouble(6);
					v211 = rs.getDouble(7);
					v221 = rs.getString(8);
					v231 = rs.getString(9);
					v241 = rs.getString(10);
					ArrayList al = new ArrayList();
					al.add(new Double(v101));
					al.add(new Double(v111));
					al.add(new Double(v121));
					al.add(new Double(v201));
					al.add(new Double(v211));
					al.add(new Double(v221));
					al.add(new Double(v231));
					al.add(new Double(v241));
					// Two rows that give the same display name leave only the later row's values.
					currenthash.put(fname, al);
					


					if (debug) {
						System.out
								.println("[MsSqlLogFileActTest]Num_of_writes======>"
										+ v101);
						System.out
								.println("[MsSqlLogFileActTest]Num_of_bytes_written======>"
										+ v111);
						System.out
								.println("[MsSqlLogFileActTest]Io_stall_write======>"
										+ v121);
						System.out
								.println("[MsSqlLogFileActTest]Num_of_reads======>"
										+ v201);
						System.out
								.println("[MsSqlLogFileActTest]Num_of_bytes_read======>"
										+ v211);
						System.out
								.println("[MsSqlLogFileActTest]Io_stall_read======>"
										+ v221);
						System.out
								.println("[MsSqlLogFileActTest]Io_stall======>"
										+ v231);
						System.out
								.println("[MsSqlLogFileActTest]Size_on_disk======>"
										+ v241);
						System.out
								.println("[MsSqlLogFileActTest]currenthash======>"
										+ currenthash);
					}
				}
			}
			if (currenthash != null) {
				Enumeration keys = currenthash.keys();
				while (keys.hasMoreElements()) {
					Object key = keys.nextElement();

					// An empty prevhash means this is the first cycle, or the first since an empty
					// result; every file then gets eight -5 values.
					if (prevhash != null && prevhash.size() > 0) {
						ArrayList al1 = (ArrayList) prevhash.get(key);
						ArrayList al2 = (ArrayList) currenthash.get(key);
						// A file missing from the previous cycle is skipped this time and reported
						// from the next cycle on.
						if (al1 != null && al2 != null) {
							Double db1 = (Double) al2.get(0);
							double v10 = db1.doubleValue();
							db1 = (Double) al2.get(1);
							double v11 = db1.doubleValue();
							db1 = (Double) al2.get(2);
							double v12 = db1.doubleValue();
							db1 = (Double) al2.get(3);
							double v20 = db1.doubleValue();
							db1 = (Double) al2.get(4);
							double v21 = db1.doubleValue();
							db1 = (Double) al2.get(5);
							double v22 = db1.doubleValue();
							db1 = (Double) al2.get(6);
							double v23 = db1.doubleValue();
							db1 = (Double) al2.get(7);
							double v24 = db1.doubleValue();

							db1 = (Double) al1.get(0);
							double v30 = db1.doubleValue();
							db1 = (Double) al1.get(1);
							double v31 = db1.doubleValue();
							db1 = (Double) al1.get(2);
							double v32 = db1.doubleValue();
							db1 = (Double) al1.get(3);
							double v40 = db1.doubleValue();
							db1 = (Double) al1.get(4);
							double v41 = db1.doubleValue();
							db1 = (Double) al1.get(5);
							double v42 = db1.doubleValue();
							db1 = (Double) al1.get(6);
							double v43 = db1.doubleValue();
							// Bytes are turned into KB by dividing by 1024; the stall deltas
							// become averages per operation. E.g. 60 new writes with 300 more
							// write stall give 5 per write.
							double diffv10 = v10 - v30;
							double diffv11 = (v11 - v31) / 1024;
							double diffv12 = (v12 - v32);
							if (diffv10 > 0)
								diffv12 = diffv12 / diffv10;
							else
								diffv12 = 0;
							double diffv20 = v20 - v40;
							double diffv21 = (v21 - v41) / 1024;
							double diffv22 = (v22 - v42);
							if (diffv20 > 0)
								diffv22 = diffv22 / diffv20;
							else
								diffv22 = 0;
							double diffv23 = v23 - v43;
							// The total I/O count is taken before the rates are divided by
							// measurePeriod, so the average total stall is per raw operation. E.g.
							// 60 writes and 40 reads with a stall delta of 500 give 5.
							double io_tot_sec = -5;
							if (diffv10 >= 0 && diffv20 >= 0)
								io_tot_sec = diffv10 + diffv20;
							
							// Counts and KB become rates per unit of measurePeriod; e.g. 60 writes
							// over a period of 300 give 0.2. The stall averages are not divided.
							if(measurePeriod>0){
								double measurePeriodinDouble=(double)measurePeriod;
								diffv10=diffv10/measurePeriodinDouble;
								diffv11=diffv11/measurePeriodinDouble;
								diffv20=diffv20/measurePeriodinDouble;
								diffv21=diffv21/measurePeriodinDouble;
							}
							
							double io_tot;
							if (io_tot_sec > 0)
								io_tot = diffv23 / io_tot_sec;
							else
								io_tot = 0;

							// A negative difference, such as after counters start again from zero,
							// is reported as -5 instead.
							if (diffv10 < 0)
								diffv10 = -5;
							if (diffv11 < 0)
								diffv11 = -5;
							if (diffv12 < 0)
								diffv12 = -5;
							if (diffv20 < 0)
								diffv20 = -5;
							if (diffv21 < 0)
								diffv21 = -5;
							if (diffv22 < 0)
								diffv22 = -5;
							if (io_tot < 0)
								io_tot = -5;
							if (debug) {
								System.out
										.println("[MsSqlLogFileActTest]Diff_Num_of_writes======>"
												+ diffv10);
								System.out
										.println("[MsSqlLogFileActTest]Diff_Num_of_bytes_written======>"
												+ diffv11);
								System.out
										.println("[MsSqlLogFileActTest]Diff_Io_stall_write======>"
												+ diffv12);
								System.out
										.println("[MsSqlLogFileActTest]Diff_Num_of_reads======>"
												+ diffv20);
								System.out
										.println("[MsSqlLogFileActTest]Diff_Num_of_bytes_read======>"
												+ diffv21);
								System.out
										.println("[MsSqlLogFileActTest]Diff_Io_stall_read======>"
												+ diffv22);
								System.out
										.println("[MsSqlLogFileActTest]Diff_Io_stall======>"
												+ io_tot);
							}
							ArrayList a1 = new ArrayList();
							a1.add(new Double(diffv10));
							a1.add(new Double(diffv11));
							a1.add(new Double(diffv12));
							a1.add(new Double(diffv20));
							a1.add(new Double(diffv21));
							a1.add(new Double(diffv22));
							a1.add(new Double(io_tot));
							// The size is the current value in MB, not a difference.
							a1.add(new Double(v24));

							if (debug)System.out.println("[MsSqlLogFileActTest] key1====>" + key + " value1===>" + a1);
							addNewMeasure((String) key, a1);
						}
					} 
					else {
						ArrayList al3 = new ArrayList();
						al3.add(new Double(-5));
						al3.add(new Double(-5));
						al3.add(new Double(-5));
						al3.add(new Double(-5));
						al3.add(new Double(-5));
						al3.add(new Double(-5));
						al3.add(new Double(-5));
						al3.add(new Double(-5));
						if(debug)System.out.println("[MsSqlLogFileActTest]Notavaliable key==>" + key + " value===>" + al3);
						addNewMeasure((String) key, al3);
					}
				}
				if (debug)System.out.println("[MsSqlLogFileActTest]previoushash=====>" + prevhash);
				// Stored only when the whole cycle succeeds; after an exception the older counters
				// stay and the next difference covers two periods.
				prevhash = (Hashtable) currenthash.clone();
			}

		} catch (Exception e) {
			logToErrorFile("Error :", entity
					+ " computeMeasures targetHost :" + targetHost
					+ " reportingName :" + reportingName + " Port :" + portNo
					+ " Instance : " + instance, e.toString());
			e.printStackTrace();
		} finally {
			// Each resource is closed on its own, so a failure closing one does not stop the
			// others.
			if (rs != null)
				closeRs(rs);
			if (stmt != null)
				closeStmt(stmt);
			if (conn != null)
				closeConn(conn);
		}

	}

	/**
	 * Swaps one separator for the other: "/" becomes a backslash and any other separator becomes
	 * "/". E.g. "a\b\c" with a backslash gives "a/b/c"; null or empty input gives "".
	 */
	private static String myTokenizer(String stringToSplit, String seperator) {
		StringBuffer result = new StringBuffer();

		if (stringToSplit == null || stringToSplit.length() == 0) {
			return "";
		}
		int rest = 0; // position where the next search starts
		int pos = 0; // position where the separator was found
		String str = null; // holds the substring
		pos = stringToSplit.indexOf(seperator);
		int len = seperator.length();
		if (seperator.equals("/")) {
			while (pos >= 0) {

				str = stringToSplit.substring(rest, pos);
				result.append(str + "\\");
				rest = pos + len;
				pos = stringToSplit.indexOf(seperator, rest);
			}
			result.append(stringToSplit.substring(rest));
		} else {
			while (pos >= 0) {
				str = stringToSplit.substring(rest, pos);
				result.append(str + "/");
				rest = pos + len;
				pos = stringToSplit.indexOf(seperator, rest);
			}
			result.append(stringToSplit.substring(rest));
		}

		return result.toString();
	}

	/**
	 * Close errors are ignored, as the result set is no longer needed.
	 */
	private void closeRs(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
				rs = null;
			} catch (Exception ne) {
			}
		}
	}

	/**
	 * Close errors are only printed, so the caller can carry on closing the connection.
	 */
	private void closeStmt(Statement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
				stmt = null;
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Close errors are only printed, so a failed close never reaches computeMeasures.
	 */
	private void closeConn(Connection conTo) {
		if (conTo != null) {
			try {
				conTo.close();
				conTo = null;
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Replaces every non-overlapping match, scanning left to right; with no match the source is
	 * returned unchanged, and an empty source gives "".
	 */
	private String findAndReplaceString(String sourceString,
			String stringToReplace, String replacement) {
		StringBuffer returnString = new StringBuffer();
		if (sourceString.indexOf(stringToReplace) > -1) {
			while (sourceString.indexOf(stringToReplace) > -1) {
				returnString.append(sourceString.substring(0, sourceString
						.indexOf(stringToReplace))
						+ replacement);
				sourceString = sourceString.substring(sourceString
						.indexOf(stringToReplace)
						+ stringToReplace.length(), sourceString.length());
			}
		}
		if (sourceString.length() > 0)
			returnString.append(sourceString);
		return returnString.toString();
	}

	/**
	 * Builds the test from the command-line arguments and runs one cycle, which only reports -5
	 * values because no earlier counters exist.
	 */
	public static void main(String args[]) {

		MsSqlLogFileActTest oTrans = new MsSqlLogFileActTest(args);
		Hashtable measures = new Hashtable();
		oTrans.computeMeasures(measures);

	}
}
