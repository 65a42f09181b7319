/*
 * Collects archive and apply log sequence figures for each active archive destination of an Oracle
 * database running Data Guard, and reports them as measures keyed by destination name. The
 * constructor reads the connection parameters and fills a separator that all instances share. On
 * the first successful run, computeMeasures checks for Data Guard and reads the version details,
 * then caches the resulting flags. Every run after that queries v$archive_dest_status and turns
 * each row into four values: archived sequence, applied sequence, gap and a coded gap status.
 * Destinations whose gap status is positive also get their synchronization status stored in
 * ddLogGapHash, which the drilldown class reads.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Test reporting the archived and applied log sequence gap of the active
 * archive destinations of a Data Guard enabled Oracle database.
 */

public class OraDgLogGapTest extends GenericTest {
	private String oraSid = "";
	private String username = "";
	private String password = "";
	private boolean isOracle12c = false;
	private boolean isCDB = false;
	/**
	 * Static, so every instance shares it; the constructor fills it only while it is still empty.
	 */
	private static String fieldSep = new String("");
	private static String syncLock = new String("x");
	/**
	 * Maps a destination name to a one-element list holding its synchronization status, only for
	 * destinations with a gap status of 1 to 4; it is replaced with a fresh table on each
	 * collection run and in freeTest.
	 */
	public Hashtable ddLogGapHash = new Hashtable();
	private boolean isOracleAbove10G = false;
	private boolean isDataguardEnabled = false;
	private boolean isMultitenantDb = false;
	/**
	 * Throttles the message logged when Data Guard is not enabled; see the trace where it is used.
	 */
	private int msgLogCounter = 0;
	/**
	 * Set to false only once the version details are found, so a failed lookup repeats both the
	 * Data Guard check and the version lookup on the next run.
	 */
	private boolean isInitCheckNeeded  = true;

	
	public OraDgLogGapTest(String parameters[]){
		super(parameters);
		setMeasureCount(measureCount);
		username = getValueForParam("username");
		// The parameter name "user" is accepted when "username" is absent.
		if (username == null) {
			username = getValueForParam("user");
		}
		password = getValueForParam("password");
		oraSid = getValueForParam("info");
		// A missing value or the text "NULL" or "none", in any case, is treated as an empty
		// string.
		if (username == null || username.equalsIgnoreCase("NULL")
				|| username.equalsIgnoreCase("none")) {
			username = "";
		}
		if (password == null || password.equalsIgnoreCase("NULL")
				|| password.equalsIgnoreCase("none")) {
			password = "";
		}
		if (oraSid == null || oraSid.equalsIgnoreCase("NULL")
				|| oraSid.equalsIgnoreCase("none")) {
			oraSid = "";
		}
		setSid(oraSid);
		isNewDynamicInfoTest=true;
		// The outer check skips the lock once the separator is filled; the inner check stops a
		// thread that waited on the lock from reading it a second time.
		if (fieldSep.length() == 0) {
			synchronized (syncLock) {
				if (fieldSep.length() == 0) {
					EgTesterInfo egObj = new EgTesterInfo("agent");
					fieldSep = egObj.getDDSeparator1();
				}
			}
		}

	}

	/**
	 * this method will compute measures for all the instances with valid
	 * connection
	 * */
	public void computeMeasures(Hashtable arg0) {
		if (isInitCheckNeeded) {
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(
					entity, targetHost, portNo, oraSid, username, password,
					debug, reportingName);
			ArrayList oracleInfoArr = new ArrayList();
			oracleInfoArr = ConnectionManager
					.getOracleVersionDetail((new StringBuffer(String
							.valueOf(reportingName))).append(":").append(oraSid)
							.toString());
			// At least three entries are needed: index 0 is the numeric version, 1 the CDB flag
			// and 2 the multitenant flag.
			if (oracleInfoArr == null || oracleInfoArr.size() <= 2) {
				logToErrorFile("Error  :", entity, (new StringBuffer(String
					.valueOf("Failed to find the Oracle version detail for targetHost:"))).append(targetHost)
					.append(" reportingName :").append(reportingName).append(" Port :")
					.append(portNo).append(" SID :").append(oraSid).toString());
				return;
			} else {
				int ver = ((Integer) oracleInfoArr.get(0)).intValue();
				if(((String) oracleInfoArr.get(1)).equalsIgnoreCase("true")){
					isCDB = true;
				}
				// Version 11 and later add the gap_status column to the query. With version 10,
				// for example, no row reads column 8 and every gap status stays at -5.
				if (ver > 10) {
					isOracleAbove10G = true;	
				}
				if(ver >=12){
					isOracle12c = true;
					if(((String) oracleInfoArr.get(2)).equalsIgnoreCase("true")){
						isMultitenantDb = true;
					}
				}
				isInitCheckNeeded = false;
			}

		}
		if (isDataguardEnabled) {
			Hashtable dataGuardStatusHash = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid,
					username, password, debug, reportingName);
			if (dataGuardStatusHash == null || dataGuardStatusHash.size() == 0) {
				return;
			} else {
				// The status list is looked up by "reportingName:oraSid"; index 2 holds the
				// database role and index 3 the open mode.
				ArrayList dgStatusArr = (ArrayList) dataGuardStatusHash
						.get((new StringBuffer(String.valueOf(reportingName)))
								.append(":").append(oraSid).toString());
				if (dgStatusArr == null || dgStatusArr.size() <= 0) {
					return;
				} else {
					String role = (String) dgStatusArr.get(2);
					String openMode = (String) dgStatusArr.get(3);
					// A standby that is only mounted is skipped. A primary, or a standby in any
					// other open mode, goes on to the query.
					if (!role.equalsIgnoreCase("PRIMARY")
							&& openMode.equalsIgnoreCase("MOUNTED")) {
						return;
					}
					String epochTime = "";
					// A new table on each run means a destination whose gap has closed no longer
					// appears in the drilldown data.
					ddLogGapHash = new Hashtable();
					Connection con = null;
					Statement stmt = null;
					ResultSet rs = null;
					try {
						// A multitenant database that is not a CDB is reached through a service
						// connection; every other case uses the regular connection.
						if (isMultitenantDb && !isCDB) {
							con = ConnectionManager.getOraServiceConn(entity,
									targetHost, portNo, oraSid, username,
									password, debug);
						} else {
							con = ConnectionManager.getConnection(entity,
									targetHost, portNo, oraSid, username,
									password, debug);
						}
						if (con == null) {
							logToErrorFile("Error  :", entity,
									(new StringBuffer(String
											.valueOf("Connection is null targetHost:")))
											.append(targetHost)
											.append(" reportingName :")
											.append(reportingName)
											.append(" Port :").append(portNo)
											.append(" SID :").append(oraSid)
											.toString());
							return;
						}
						// The loop below reads columns by position, so this column order must be
						// kept, with gap_status as column 8.
						String query = "select dest_name,  archived_seq# \"AR S#\",";
						query += " applied_seq# \"AP S#\",";
						query += "(archived_seq# - applied_seq#) log_gap,";
						query += " standby_logfile_count \"LOG CNT\",";
						query += " standby_logfile_active \"LOG ACT\",";
						query += "synchronization_status";

						if (isOracleAbove10G) {
							query += ", gap_status  ";
							query += " from v$archive_dest_status where status <> 'INACTIVE'";
						} else {
							query += "  from v$archive_dest_status where status <> 'INACTIVE'";
						}
						try {
							stmt = con.createStatement();
						} catch (Exception e2) {
							logToErrorFile("Error :", (new StringBuffer(String
									.valueOf("OraDgLogGapTest Failed to Create Statement targetHost:")))
									.append(targetHost).append(" reportingName :")
									.append(reportingName).append(" Port :")
									.append(portNo).append(" SID :").append(oraSid)
									.toString(), e2.toString());
							e2.printStackTrace();
							closeConn(con);
							return;
						}
						rs = stmt.executeQuery(query);

						while (rs.next()) {
							String destApp = rs.getString(1);
							int archiverSN = rs.getInt(2);
							int appliedSN = rs.getInt(3);
							int log_gap = rs.getInt(4);
							String syncStatus = rs.getString(7);
							// The value stays -5 when the gap_status column is not queried or is
							// null or empty, and also when it holds text not matched below.
							int gap_status = -5;
						
							if (isOracleAbove10G) {
								String tempStatus = rs.getString(8);
								if (tempStatus != null && tempStatus.length() > 0) {
									if (tempStatus.equalsIgnoreCase("NO GAP")) {
										gap_status = 0;
									} else if (tempStatus
											.equalsIgnoreCase("RESOLVABLE GAP")) {
										gap_status = 1;
									} else if (tempStatus
											.equalsIgnoreCase("LOG SWITCH GAP")) {
										gap_status = 2;
									} else if (tempStatus
											.equalsIgnoreCase("UNRESOLVABLE GAP")) {
										gap_status = 3;
									} else if (tempStatus
											.equalsIgnoreCase("LOCALLY UNRESOLVABLE GAP")) {
										gap_status = 4;
									}

									// Only codes 1 to 4 are recorded, so "NO GAP" (0) and the -5
									// default leave no drilldown entry.
									if (gap_status > 0) {
										if (syncStatus == null
												|| syncStatus.length() == 0
												|| syncStatus
														.equalsIgnoreCase("none")) {
											// An empty, null or "none" status is shown as "-".
											syncStatus = "-";
										}
										ArrayList dataArr = new ArrayList();
										dataArr.add(syncStatus);
										ddLogGapHash.put(destApp, dataArr);
									}
								}
							}
							// Values are added in the order archived sequence, applied sequence,
							// log gap, gap status.
							ArrayList logInfoArr = new ArrayList();
							logInfoArr.add(new Double(archiverSN));
							logInfoArr.add(new Double(appliedSN));
							logInfoArr.add(new Double(log_gap));
							logInfoArr.add(new Double(gap_status));
							addNewMeasure(destApp, logInfoArr);

						}
						closeRs(rs);
						closeStmt(stmt);
						closeConn(con);

					} catch (Exception e) {
						// A failure in the query or in reading rows ends the run after logging;
						// the finally block still closes whatever was opened.
						System.out.println((new StringBuffer(String.valueOf("Exception Occured in ["))).append(getClass().getName())
								.append("].computeMeasures():").append(e.toString()).toString());
						e.printStackTrace();
						logToErrorFile("Error  :",
								(new StringBuffer(String.valueOf(entity)))
										.append(" ComputeMeasures() exception while uploading targetHost:")
										.append(targetHost).append(" reportingName :")
										.append(reportingName).append(" Port :")
										.append(portNo).append(" SID :").append(oraSid)
										.toString(), e.toString());
						return;

					} finally {
						try {
							if (rs != null) {
								rs.close();
							}
							rs = null;
							if (stmt != null) {
								stmt.close();
							}
							stmt = null;
							if (con != null) {
								con.close();
							}
							con = null;
						} catch (Exception e) {
							System.out
									.println((new StringBuffer(String
											.valueOf("Exception Occured in [")))
											.append(getClass().getName())
											.append("].computeMeasures() - finally block :")
											.append(e.toString()).toString());
						}
					}
				}
			}
		} else {
			// The message is logged on the first call and then whenever the counter passes 3. The
			// counter runs 1, 2, 3, 4 and then resets, so the message appears on calls 1, 5, 9 and
			// so on.
			if (msgLogCounter > 3 || msgLogCounter == 0) {
				logToErrorFile("INFO",
						"OraDgLogGapTest will run only for  Data guard enabled Oracle database  ", "targetHost:"
								+ targetHost + " reportingName :" + reportingName
								+ " Port :" + portNo + " SID :" + oraSid);
				msgLogCounter = 0;
			}
			msgLogCounter++;

		}
		return;
	}

	/**
	 * Any exception on close is ignored without logging.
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

	/** this method is used to close the statement , provided as input
	*    @param  stmt Statement 
	* */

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

	/** this method is used to close the connection , provided as input
	*    @param  conn localconnection 
	* */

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

	/**
	 * Clears the drilldown data that the last collection run left.
	 */
	public void freeTest() {
		ddLogGapHash = new Hashtable();
	}

	/**
	 * Runs a single collection, with the command-line arguments used as the test parameters.
	 */
	public static void main(String[] args) {
		Hashtable hash = new Hashtable();
		OraDgLogGapTest testObj = new OraDgLogGapTest(args);
		testObj.computeMeasures(hash);
		return;
	}
}
