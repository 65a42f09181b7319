/*
 * Gathers per-instance cluster data from one Oracle connection using three queries. The first
 * reads the interconnects and maps is_public to a value: 100 for NO, 0 for YES, -5 when null. The
 * second reads cumulative logons and turns them into a delta against the counts kept from the
 * previous call. The third reads session and process limits as a current value and a percent of
 * the limit. Rows are built in tableLogon1, keyed by 'DB0'||inst_id, and one measure is added per
 * instance. The measure is labelled instance_ip unless hide_ip is set or no address is known.
 * Throughout, -5 stands for a value that is not available.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class OraClstrIntrConTest extends GenericTest {

	public String username = "";
	public String password = "";
	public String oraSid = "";
	/**
	 * Turned off when no service name is given, and passed with serviceName to
	 * ConnectionManager.getOraClstrConn.
	 */
	private boolean service = true;
	private boolean hideIp = false;
	private String serviceName = "";
	private String hide_ip = "";

	/**
	 * Holds the last logon counts per instance across calls, each as a one-element list of Double.
	 * It is replaced after every successful logon query.
	 */
	public Hashtable prevLoginCount = new Hashtable();

	public OraClstrIntrConTest(String[] args) {
		super(args);

		username = getValueForParam("username");
		if (username == null) {
			// "user" is read only when "username" is absent altogether, not when it is empty.
			username = getValueForParam("user");
		}
		password = getValueForParam("password");
		oraSid = getValueForParam("orasid");
		serviceName = getValueForParam("servicename");
		hide_ip = getValueForParam("hide_ip");

		// "NULL", "none" (in any case) and the empty string are all treated as absent and become
		// "".
		if (username == null || username.equalsIgnoreCase("NULL")
				|| username.equalsIgnoreCase("none") || username.length() == 0)
			username = "";
		if (password == null || password.equalsIgnoreCase("NULL")
				|| password.equalsIgnoreCase("none") || password.length() == 0)
			password = "";
		if (oraSid == null || oraSid.equalsIgnoreCase("NULL")
				|| oraSid.equalsIgnoreCase("none") || oraSid.length() == 0)
			oraSid = "";
		if (serviceName == null || serviceName.equalsIgnoreCase("NULL")
				|| serviceName.equalsIgnoreCase("none")
				|| serviceName.length() == 0) {
			service = false;
		}
		if (hide_ip != null
				&& (hide_ip.trim().equalsIgnoreCase("true") || hide_ip.trim()
						.equalsIgnoreCase("yes")))
			hideIp = true;
		else
			hideIp = false;

		/* reading debug parameter */
		String debug_value = getValueForParam("debug");

		// A debug value other than true or yes leaves the inherited debug flag as it was.
		if (debug_value == null)
			debug = false;
		if (debug_value != null
				&& (debug_value.equalsIgnoreCase("true") || debug_value
						.equalsIgnoreCase("yes")))
			debug = true;
	}

	public void computeMeasures(Hashtable arg) 
	{
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;

		String queryStmt = "select 'DB0'||inst_id as Instance,name,ip_address,is_public,source from gv$cluster_interconnects";
		String queryStmt1 = "select 'DB0'||inst_id,value as count_in_number from gv$sysstat where lower(name) ='logons cumulative'";
		String queryStmt2 = "select 'DB0'||inst_id,resource_name,initial_allocation,current_utilization,max_utilization,limit_value from gv$resource_limit where resource_name in ('sessions','processes') ";

		Hashtable tableLogon1 = new Hashtable();
		Hashtable htRes = new Hashtable();
		Hashtable htIps = new Hashtable();
		if (debug)
			System.out.println("OraClstrIntrConTest===>         queryStmt    \t"
					+ queryStmt);

		try {

			System.out
					.println("OraClstrIntrConTest before getting connection targetHost:"
							+ targetHost + " CurrentTime:" + new Date());

			conn = ConnectionManager.getOraClstrConn(entity, targetHost,
					portNo, oraSid, service, serviceName, username, password,
					debug);

			if (conn == null) {

				System.out
						.println("OraClstrIntrConTest =>Connection is null ");

			} else {

				System.out
						.println("OraClstrIntrConTest connection is established targetHost:"
								+ targetHost + " CurrentTime:" + new Date());

				// Create the statement object to execute the sql query
				stmt = conn.createStatement();

				System.out
						.println("OraClstrIntrConTest statement is created targetHost:"
								+ targetHost + " CurrentTime:" + new Date());

				System.out
						.println("OraClstrIntrConTest before excuting query1 targetHost:"
								+ targetHost + " CurrentTime:" + new Date());

				rset = stmt.executeQuery(queryStmt);

				System.out
						.println("OraClstrIntrConTest after excuting query1 targetHost:"
								+ targetHost + " CurrentTime:" + new Date());

				String instance = "";
				String ipaddress = "";
				String isPublic = "";
				String source = "";
				// Declared outside the loop, so an IS_PUBLIC other than YES or NO keeps the
				// previous row's value (0.0 on the first row).
				double publicVal = 0.0;

				while (rset.next()) {

					instance = rset.getString("Instance");

					ipaddress = rset.getString("IP_ADDRESS");
					isPublic = rset.getString("IS_PUBLIC");

					// Keyed by instance, so when an instance has several interconnects the last
					// row read wins, both here and in tableLogon1.
					htIps.put(instance, (instance + "_" + ipaddress).trim());

					if (isPublic == null) {
						publicVal = -5.0;
					} else {
						if ("NO".equals(isPublic))
							publicVal = 100;
						else if ("YES".equals(isPublic))
							publicVal = 0;
					}// end of else (isPublic == null )

					ArrayList row1 = new ArrayList();

					row1.add(new Double(publicVal));

					if (debug)
						System.out
								.println("OraClstrIntrConTest===>         queryStmt    \t"
										+ queryStmt);

					tableLogon1.put(instance, row1);

				}// end of while

				closeRset(rset) ;
				rset = null;

				// The logon and resource queries run only when more than one measure is
				// configured; otherwise the statement and connection are closed right away.
				if (measureCount > 1) {
					try {

						// Measure 2
						if (conn == null) {
							System.out
									.println("OraClstrIntrConTest===>connection is null");
						} else {

							String instId = "";
							double countnum = 0.0;

							if (stmt == null)
								stmt = conn.createStatement();

							System.out
									.println("OraClstrIntrConTest before excuting query2 targetHost:"
											+ targetHost
											+ " CurrentTime:"
											+ new Date());

							rset = stmt.executeQuery(queryStmt1);

							System.out
									.println("OraClstrIntrConTest after excuting query2 targetHost:"
											+ targetHost
											+ " CurrentTime:"
											+ new Date());

							// Built fresh on each call and copied into prevLoginCount afterwards,
							// so instances that drop out of the query lose their stored count.
							Hashtable prevLoginCountLocal = new Hashtable();

							if (rset == null)
								System.out
										.println("OraClstrIntrConTest===>      rset==null     ");

							while (rset.next()) {

								ArrayList row3 = new ArrayList();
								countnum = rset.getDouble("count_in_number");
								instId = rset.getString(1);

								row3.add(new Double(countnum));
								prevLoginCountLocal.put(instId, row3);

							}
							
							closeRset(rset);
							rset = null ;

							try {

								if(prevLoginCountLocal!=null)
								{
								Enumeration enuminsts = prevLoginCountLocal
										.keys();
								double loginCount = 0.0;

								while (enuminsts.hasMoreElements()) {
									String inst = (String) enuminsts
											.nextElement();
									if (prevLoginCount != null	&& prevLoginCount.get(inst) != null) 
									{
										ArrayList loginCounts = (ArrayList) prevLoginCount
												.get(inst);
										ArrayList loginCountsLocal = (ArrayList) prevLoginCountLocal
												.get(inst);
										if (loginCounts != null && loginCountsLocal!=null ) 
										{
											Double countNew = (Double) loginCountsLocal
													.get(0);
											Double countOld = (Double) loginCounts
													.get(0);

											// The logon measure is the change since the last call,
											// for example 10500 now minus 10200 before gives 300.
											loginCount = countNew - countOld;

											ArrayList al = (ArrayList) tableLogon1
													.get(inst);

											// An instance with no interconnect row gets -5 in the
											// first slot, so the logon delta still lands in the
											// second slot.
											if (al == null) 
											{
												al = new ArrayList();
												al
														.add(new Double(
																-5.0));
												al.add(new Double(loginCount));
												tableLogon1.put(inst, al);
											}// if ( al == null )
											 // adding new value
											else {
												al.add(new Double(loginCount));

												tableLogon1.put(inst, al);

											}
										}

									}// if ( prevLoginCount.size() > 0 )
									else {

										// Without an earlier sample for this instance, the
										// logon measure is -5.
										ArrayList al = (ArrayList) tableLogon1
												.get(inst);
										if (al == null) {
											al = new ArrayList();
											al.add(new Double(
													-5.0));
											al
													.add(new Double(
															-5.0));
											tableLogon1.put(inst, al);
										}// if ( al == null )
										// adding new value
										else {
											al
													.add(new Double(
															-5.0));
											tableLogon1.put(inst, al);

										}

									}
								}
							}	
							}
							 catch (Exception e) 
							 {
									
								e.printStackTrace();
							}

							// Saved even when delta calculation failed above, so the next call
							// compares against this call's counts.
							prevLoginCount = (Hashtable)prevLoginCountLocal.clone();

						}// end else // if ( conn == null )

					} catch (SQLException e) 
					{
						// A failure in the logon query is only logged, and the resource query
						// below still runs on the same connection.
						System.out
								.println("OraClstrIntrConTest==>  Could not connect to the database: "
										+ e.getMessage());
						e.printStackTrace();

					} catch (Exception e) {
						logToErrorFile("[OraClstrIntrConTest] compute Measure()",
								"Exception while uploading ", e.toString());
						e.printStackTrace();
					}
				

					try {

						// Measure 3
						if (conn == null) 
						{
							System.out.println("OraClstrIntrConTest===>connection is null");
							
						} else 
						{

							if (stmt == null)
								stmt = conn.createStatement();

							System.out
									.println("OraClstrIntrConTest before excuting query3 targetHost:"
											+ targetHost
											+ " CurrentTime:"
											+ new Date());

							rset = stmt.executeQuery(queryStmt2);

							System.out
									.println("OraClstrIntrConTest after excuting query3 targetHost:"
											+ targetHost
											+ " CurrentTime:"
											+ new Date());

							String resourceName = null;

							String inst1 = "";
							double result = 0.0;
							double currentUtil = 0.0;
							double initicalAllocation = 0.0;
							double maxUtal = 0.0;
							double mLimitValue = 0.0;
							double mInitValue = 0.0;
							double mMaxUt = 0.0;

							while (rset.next()) 
							{

								ArrayList row2 = new ArrayList();
								inst1 = rset.getString(1);
								resourceName = rset.getString(2);
								// Columns are read as strings and parsed. A non-numeric value
								// throws and is caught below, which drops the remaining rows.
								initicalAllocation = Double.parseDouble(rset
										.getString(3));
								currentUtil = Double.parseDouble(rset
										.getString(4));
								maxUtal = Double
										.parseDouble(rset.getString(5));
								mLimitValue = Double
										.parseDouble(rset.getString(6));

								String resource = (inst1 + ":" + resourceName);

								// The percent of the limit is current over limit times 100, for
								// example 150 of 300 gives 50.0. A limit of 0 yields Infinity or
								// NaN rather than an exception.
								result = (currentUtil / mLimitValue) * 100;

								row2.add(new Double(currentUtil));
								row2.add(new Double(result));

								Hashtable resUtilInfo = (Hashtable) htRes
										.get(inst1);
								if (resUtilInfo == null) 
								{
									Hashtable tblResUtilInfo = new Hashtable();
									tblResUtilInfo.put(resourceName, row2);
									htRes.put(inst1, tblResUtilInfo);
								} 
								else 
								{
									ArrayList exitArray = (ArrayList) resUtilInfo
											.get(resourceName);
									// Only the first row for a given instance and resource name is
									// kept; later duplicates are ignored.
									if (exitArray == null)
										resUtilInfo.put(resourceName, row2);
									htRes.put(inst1, resUtilInfo);
								}

							}// end of while

							closeRset(rset);

							// Closed here and again in the finally block. Closing an already
							// closed JDBC statement or connection has no effect.
							closeStmt(stmt) ;
							closeConn(conn);

						}

					} // end outer try
					catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					closeStmt(stmt);
					closeConn(conn);
				}

				double processesC = 0.0;
				double processesP = 0.0;
				double sessionsC = 0.0;
				double sessionsP = 0.0;

				Enumeration e = htRes.keys();

				while (e.hasMoreElements()) 
				{

					String instKey = (String) e.nextElement();

					Hashtable perInstIpInfo = (Hashtable) htRes.get(instKey);

					if (perInstIpInfo != null) {
						String processKey = "processes";
						String sessionKey = "sessions";
						ArrayList processArr = (ArrayList) perInstIpInfo
								.get(processKey);
						ArrayList sessionArr = (ArrayList) perInstIpInfo
								.get(sessionKey);

						// A resource missing from the query result is reported as -5 for both its
						// current value and its percent.
						if (processArr == null) 
						{

							processesC = -5.0;
							processesP = -5.0;
						} 
						else 
						{
							processesC = ((Double) processArr.get(0))
									.doubleValue();
							processesP = ((Double) processArr.get(1))
									.doubleValue();

						}

						if (sessionArr == null) 
						{
							sessionsC = -5.0;
							sessionsP = -5.0;

						} else 
						{
							sessionsC = ((Double) sessionArr.get(0))
									.doubleValue();
							sessionsP = ((Double) sessionArr.get(1))
									.doubleValue();

						}

					}

					ArrayList perInstAl = (ArrayList) tableLogon1
							.get(instKey);
					// An instance seen only in the resource query gets -5 in every slot, one slot
					// or six depending on measureCount. Its resource values are not used.
					if (perInstAl == null) 
					{
						perInstAl = new ArrayList();
						perInstAl
								.add(new Double(-5.0));
						if (measureCount > 1) {
							perInstAl.add(new Double(
									-5.0));
							perInstAl.add(new Double(
									-5.0));
							perInstAl.add(new Double(
									-5.0));
							perInstAl.add(new Double(
									-5.0));
							perInstAl.add(new Double(
									-5.0));
						}

						tableLogon1.put(instKey, perInstAl);
					} 
					else 
					{

						// For instances that have a logon row, the values follow in this order:
						// processes current, sessions current, processes percent, sessions
						// percent.
						perInstAl.add(new Double(processesC));
						perInstAl.add(new Double(sessionsC));
						perInstAl.add(new Double(processesP));
						perInstAl.add(new Double(sessionsP));

						tableLogon1.put(instKey, perInstAl);

					}
				}// 1st while

				// relate the IP address to the instances
				Enumeration en = tableLogon1.keys();

				while (en.hasMoreElements()) {
					String key = (String) en.nextElement();

					String value = (String) htIps.get(key);

					// value will not be null as it will have atleast -5(N.A.)
					ArrayList list = (ArrayList) tableLogon1.get(key);
					if (list == null) {
						list = new ArrayList();
						list.add(new Double(-5.0));
						if (measureCount > 1) {
							list.add(new Double(-5.0));
							list.add(new Double(-5.0));
							list.add(new Double(-5.0));
							list.add(new Double(-5.0));
							list.add(new Double(-5.0));
						}
					}
					// The measure key is instance_ip when an address is known and hiding is off;
					// otherwise it is the bare instance name.
					if (hideIp || value == null) {
						addNewMeasure(key, list);
					} else {
						addNewMeasure(value, list);
					}
				}

			}// end of else conn = null
		}// try
		catch (SQLException e) 
		{
			System.out.println("Could not connect to the database: "
					+ e.getMessage());
			e.printStackTrace();

		} catch (Exception e) {
			// Other exceptions are written to the error log without a stack trace, and no measures
			// are added for this call.
			logToErrorFile("[OraClstrIntrConTest] compute Measure()",
					"Exception while uploading ", e.toString());
		} finally {
			// Runs on every path, so the result set, statement and connection opened above are
			// released even after a failure.
			try {
				
				closeRset(rset) ;
				closeStmt(stmt) ;
				closeConn(conn);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return;
	}

	void closeRset(ResultSet r) {

		try {
			if (r != null)
				r.close();
			r = null;
		} catch (Exception e) {
			r = null;
		}
	}
	
	void closeStmt(Statement r) {

		try {
			if (r != null)
				r.close();
			r = null;
		} catch (Exception e) {
			r = null;
		}
	}
	
	void closeConn(Connection r) {

		try {
			if (r != null)
				r.close();
			r = null;
		} catch (Exception e) {
			r = null;
		}
	}

	/**
	 * Runs one collection with the command-line arguments as test parameters.
	 */
	public static void main(String[] na) {
		OraClstrIntrConTest obj = new OraClstrIntrConTest(na);
		obj.computeMeasures(new Hashtable());
	}

}
