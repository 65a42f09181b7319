/*
 * Samples the cumulative workload counters (executions, compilations, update transactions,
 * commits, rollbacks) that the database's m_workload view holds for one host, and reports how they
 * changed since the previous sample. The constructor reads connection and remote-access
 * parameters. On its first successful run, computeMeasures finds the host name to filter on,
 * either locally or by running hostname on the target over SSH or rexec, and then caches it. Each
 * call queries one row per host and port, keys the rows as host:port and compares them with the
 * previous call's rows in prevhash. It then passes eleven values per key to addNewMeasure.
 */
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

public class HanaDbWorkloadTest extends GenericTest {

	/**
	 * Eleven measures per key: five counter deltas, the rollback percentage and five rates, in the
	 * order built at both addNewMeasure call sites.
	 */
	private static final int DB_WORKLOAD_MEASURE_COUNT = 11;
	private String userName = ""; 
	private String password = ""; 
	/**
	 * Last sample, keyed host:port, each value a list of five Doubles in query column order; it is
	 * replaced only after a query completes without an exception.
	 */
	private Hashtable prevhash = new Hashtable();
	/**
	 * Kept lowercase so it matches lower(host) in the query.
	 */
	private String hostNameToFilter = "";
	/**
	 * Stays true until a host name is found, so resolution is retried on each call until it
	 * succeeds and then skipped.
	 */
	private boolean checkHostName=true;

	public HanaDbWorkloadTest(String[] arg) {
		super(arg);
		setMeasureCount(DB_WORKLOAD_MEASURE_COUNT);
		needAgentlessDD = true;
		String debugStr="";
		String isSSHStr="";
		String isRexecStr="";
		String alosStr="";
		String sshPortStr="";
		String meAgentlessStr = "";
		String isPerfmonStr = "";
		
		// A null value, or the literal NULL or none in any case, becomes an empty string.
		userName = getValueForParam("user");
		password = getValueForParam("password");
		debugStr = getValueForParam("debug");
		isSSHStr = getValueForParam("isSSH");
		isRexecStr = getValueForParam("isRexec");		
		alosStr = getValueForParam("alos");
		sshPortStr = getValueForParam("sshPort");
		meAgentlessStr = getValueForParam("meAgentless");		
		isPerfmonStr = getValueForParam("isPerfmon");
		
		if (userName == null || userName.equalsIgnoreCase("NULL") ||  userName.equalsIgnoreCase("none"))userName = "";
		if (password == null || password.equalsIgnoreCase("NULL") ||  password.equalsIgnoreCase("none"))password = "";
		// Each flag is only ever switched on, by "true" or "yes" in any case after trimming; other
		// values leave the inherited default.
		if (debugStr != null  && (debugStr.trim().equalsIgnoreCase("true") || debugStr.trim().equalsIgnoreCase("yes") )) {
			debug = true;
		}
		if (isSSHStr != null  && (isSSHStr.trim().equalsIgnoreCase("true") || isSSHStr.trim().equalsIgnoreCase("yes") )) {
			isSSH = true;
		}
		if (isRexecStr != null  && (isRexecStr.trim().equalsIgnoreCase("true") || isRexecStr.trim().equalsIgnoreCase("yes") )) {
			isRexec = true;
		}
		if (alosStr != null) {
			alos = alosStr.trim();
		}	
		// The value is not trimmed, so " 22" fails parseInt and, like a missing or non-numeric
		// value, gives 7077.
		if (sshPortStr != null) {
			try {
				sshPort = Integer.parseInt(sshPortStr);
			} catch (Exception e) {
				sshPort = 7077;
			}
		} else {
			sshPort = 7077;
		}
		
		if (meAgentlessStr != null  && (meAgentlessStr.trim().equalsIgnoreCase("true") || meAgentlessStr.trim().equalsIgnoreCase("yes") )) {
			meAgentless = true;
		}
		if (isPerfmonStr != null  && (isPerfmonStr.trim().equalsIgnoreCase("true") || isPerfmonStr.trim().equalsIgnoreCase("yes") )) {
			isPerfmon = true;
		}
	}

	public void computeMeasures(Hashtable hash) {

		String protocol ="";
		// Host name resolution runs only while checkHostName is true.
		if(checkHostName){
			if(!meAgentless){
				try{
					// Without agentless mode the code runs on the database host itself, so the
					// local host name is the filter.
					InetAddress inet = InetAddress.getLocalHost();
					hostNameToFilter = inet.getHostName();
					if(hostNameToFilter == null || hostNameToFilter.length() <= 0 ){				
						return;
					}
					hostNameToFilter = hostNameToFilter.toLowerCase().trim();
					System.out.println(entity + " hostNameToFilter::" + hostNameToFilter);
				} catch (Exception e) {				
					logToErrorFile("Error :", entity, "Failed to find the Hostname for targetHost:" + targetHost);	
					e.printStackTrace();
					// Leaves checkHostName true so the next call tries again, and returns before
					// querying.
					checkHostName=true;
					return;
				}
			}else{
				
				if(isSSH || isRexec) {
					// This only logs; the method carries on with the resolution below.
					if(alos.equalsIgnoreCase("none") || aluser.equalsIgnoreCase("NONE")){
						errorMsg=entity + " is configured in Agentless and os/aluser can't "+" be NONE for " + targetHost;
						logToErrorFile("ERROR :", entity, errorMsg);
						System.out.println("[" + entity + "]  Error    " + errorMsg);	 
					}
					if (isSSH) {
						protocol = "ssh";
					}else if (isRexec){
						protocol = "rexec";
					}
					// Upper-casing makes the WIN prefix test case-insensitive; for a WIN target no
					// command runs, so an empty filter ends in the return below.
					alos = alos.toUpperCase();
					if(!alos.startsWith("WIN")){
						// getHostName gives null on failure and "" when the output is not one
						// line, and the check below catches both.
						hostNameToFilter = getHostName( protocol, targetHost, sshPort, aluser, alpassword);
					}
					if (hostNameToFilter == null || hostNameToFilter.length() == 0) {
						logToErrorFile("Error :", entity, "Failed to find the Hostname for targetHost:" + targetHost);
						checkHostName=true;
						return;
					}
				}			
				System.out.println(entity +" hostNameToFilter::" + hostNameToFilter);
			}		
			// Reached only when no early return happened, so later calls reuse hostNameToFilter.
			checkHostName=false;
			if (  (hostNameToFilter != null) && (hostNameToFilter.length() > 0) ){
				hostNameToFilter = hostNameToFilter.toLowerCase().trim();
			}
		}
		
		
		ArrayList resultList = new ArrayList();
		Hashtable saphash = new Hashtable();

		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement st = null;
				
		double executionCount = 0.0;
		double compilationCount =0.0;
		double updateTransactionCount =0.0;
		double commitCount =0.0;
		double rollbackCount =0.0;				
		double rollbackPercentage =0.0;		
		double executionRate =0.0;
		double compilationRate =0.0;
		double updateTransactionRate =0.0;
		double commitRate =0.0;
		double rollbackRate =0.0;
		
		String host = "";
		String dbPORT = "";
		
		String key1 = "";		
		
		StringBuffer queryBuf = new StringBuffer();
		queryBuf.append("Select   host,  port,  execution_count,  compilation_count,  update_transaction_count,  ");
		// The bound host name is lowercase and the column is lowered, so the match ignores case.
		queryBuf.append(" commit_count,rollback_count    from  m_workload where lower(host)=?");
		String query = queryBuf.toString();
		try {
			// A null connection is logged and the call ends without touching prevhash.
			conn = ConnectionManager.getConnection( entity,  targetHost,  portNo,   userName,  password, debug);		
			if (conn == null) {
				logToErrorFile("Error :", entity, "Connection is null");
				return;
			}
			st = conn.prepareStatement(query);
			st.setString(1, hostNameToFilter);
			rs = st.executeQuery();

			while (rs.next()) {
				ArrayList values = new ArrayList();
			
				host = rs.getString(1);
				dbPORT = rs.getString(2);
				// For example, host hana1 and port 30003 give the key "hana1:30003"; a repeated
				// key overwrites the earlier row in saphash.
				key1 = host + ":" + dbPORT;	
				
				// getDoubleValue turns null, empty, none or unparseable text into 0, so one bad
				// column does not drop the row.
				executionCount = getDoubleValue(rs.getString(3));				
				compilationCount = getDoubleValue(rs.getString(4));
				updateTransactionCount = getDoubleValue(rs.getString(5));
				commitCount = getDoubleValue(rs.getString(6));
				rollbackCount = getDoubleValue(rs.getString(7));				
				
				values.add(new Double(executionCount));
				values.add(new Double(compilationCount));
				values.add(new Double(updateTransactionCount));
				values.add(new Double(commitCount));
				values.add(new Double(rollbackCount));				
				System.out.println("ArrayList values are  without rates calculation  "+ values);
				saphash.put(key1, values);
			}// while()
			
			
			if(saphash !=null){
				Enumeration keys = saphash.keys();
				while (keys.hasMoreElements()) {
					key1 = (String) keys.nextElement();
					
					// An empty prevhash means this is the first sample, or the previous query
					// returned no rows; every key then gets -5 values.
					if ((prevhash != null) && (prevhash.size() > 0)) {
						ArrayList prevkeyvalues = (ArrayList) prevhash.get(key1);
						ArrayList currkeyvalues = (ArrayList) saphash.get(key1);

						// A key that was absent from the previous sample gets no measure this
						// round; it is compared next time.
						if ((prevkeyvalues != null) && (currkeyvalues != null)) {

							double currexecutionCount= ((Double) currkeyvalues.get(0)).doubleValue();
							double currcompilationCount= ((Double) currkeyvalues.get(1)).doubleValue();
							double currupdateTransactionCount= ((Double) currkeyvalues.get(2)).doubleValue();
							double currcommitCount= ((Double) currkeyvalues.get(3)).doubleValue();
							double currrollbackCount= ((Double) currkeyvalues.get(4)).doubleValue();							
							
							double prevexecutionCount= ((Double) prevkeyvalues.get(0)).doubleValue();
							double prevcompilationCount= ((Double) prevkeyvalues.get(1)).doubleValue();
							double prevupdateTransactionCount= ((Double) prevkeyvalues.get(2)).doubleValue();
							double prevcommitCount= ((Double) prevkeyvalues.get(3)).doubleValue();
							double prevrollbackCount= ((Double) prevkeyvalues.get(4)).doubleValue();
														
							double diffexecutionCount = currexecutionCount- prevexecutionCount;
							double diffcompilationCount = currcompilationCount- prevcompilationCount;
							double diffupdateTransactionCount = currupdateTransactionCount- prevupdateTransactionCount;
							double diffcommitCount = currcommitCount- prevcommitCount;
							// No clamping: a current count below the previous one yields a
							// negative delta. Example: 5 more rollbacks and 95 more commits give
							// 5/(5+95)*100 = 5%.
							double diffrollbackCount = currrollbackCount- prevrollbackCount;
							// When rollbacks and commits are both unchanged between runs nothing
							// was rolled back, so the percentage is 0 rather than 0/0.
							double diffrollbackPercentage=(diffrollbackCount +diffcommitCount) == 0 ? 0 : (diffrollbackCount/(diffrollbackCount +diffcommitCount))*100;
							
														
							// Rates are deltas divided by timeSinceLastTest, e.g. 300 more
							// executions over 60 gives 5.0; when it is not positive no measure is
							// added for the key, but prevhash is still replaced.
							if (timeSinceLastTest > 0) {

								executionRate = diffexecutionCount/ timeSinceLastTest;
								executionRate=roundDouble(executionRate);
								compilationRate = diffcompilationCount/timeSinceLastTest;
								compilationRate=roundDouble(compilationRate);
								updateTransactionRate = diffupdateTransactionCount/timeSinceLastTest;
								updateTransactionRate=roundDouble(updateTransactionRate);
								commitRate= diffcommitCount/timeSinceLastTest;
								commitRate=roundDouble(commitRate);
								rollbackRate=diffrollbackCount/timeSinceLastTest;
								rollbackRate=roundDouble(rollbackRate);
								
								System.out.println("["+entity +"]Diff executionCount ======>" + diffexecutionCount);
								System.out.println("["+entity +"]Diff compilationCount======>" + diffcompilationCount);
								System.out.println("["+entity +"]Diff updateTransactionCount======>" + diffupdateTransactionCount);
								System.out.println("["+entity +"]Diff commitCount======>" + diffcommitCount);
								System.out.println("["+entity +"]Diff rollbackCount ==========>" + diffrollbackCount);
								System.out.println("["+entity +"]Diff rollbackPercentage ======>" + diffrollbackPercentage);
								System.out.println("["+entity +"]Diff executionRate======>" + executionRate);
								System.out.println("["+entity +"]Diff compilationRate======>" + compilationRate);
								System.out.println("["+entity +"]Diff updateTransactionRate======>" + updateTransactionRate);
								System.out.println("["+entity +"]Diff commitRate ==========>" + commitRate);
								System.out.println("["+entity +"]Diff rollbackRate ==========>" + rollbackRate);

								// Positions 0 to 4 are deltas, 5 is the rollback percentage and 6
								// to 10 are the rates; they must stay in this order.
								ArrayList values = new ArrayList();
								values.add(new Double(diffexecutionCount));
								values.add(new Double(diffcompilationCount));
								values.add(new Double(diffupdateTransactionCount));
								values.add(new Double(diffcommitCount));
								values.add(new Double(diffrollbackCount));
								values.add(new Double(diffrollbackPercentage));
								values.add(new Double(executionRate));
								values.add(new Double(compilationRate));
								values.add(new Double(updateTransactionRate));
								values.add(new Double(commitRate));
								values.add(new Double(rollbackRate));

								System.out.println("["+entity +"] key1====>" + key1 + " value1===>" + values);

								addNewMeasure(key1, values);
							}// time diff
						}// checkNull
					} else { // for first time

						// Every one of the eleven positions is -5, because there is no earlier
						// sample to take differences from.
						ArrayList values = new ArrayList();	
						values.add(new Double(-5));
						values.add(new Double(-5));
						values.add(new Double(-5));
						values.add(new Double(-5));
						values.add(new Double(-5));
						values.add(new Double(-5));
						values.add(new Double(-5));
						values.add(new Double(-5));
						values.add(new Double(-5));
						values.add(new Double(-5));
						values.add(new Double(-5));
						
						System.out.println("["+entity +"]NotAvaliablevalue key==>" + key1 + " value===>" + values);
						addNewMeasure(key1, values);
					}// firsttime
				}// while
				// Runs after every key is handled; saphash is built fresh on each call, so sharing
				// its lists with the clone affects nothing.
				prevhash = (Hashtable) saphash.clone();
				System.out.println("["+entity +"]previoushash======>" + prevhash);
			}//null

		} catch (SQLException e) {
			
			// An exception skips the prevhash update, so the next call still compares against the
			// last completed sample.
			logToErrorFile("ERROR :", entity + " SQL Error in computeMeasures" + " targetHost :" + targetHost + " reportingName :" + reportingName+ " Port :" + portNo , e.toString());			
			System.out.println("ERROR : Exception occured in "+ entity + "targetHost :" + targetHost + " reportingName :" + reportingName+ " Port :" + portNo +" Exception:" + e.toString());
			e.printStackTrace();
		
		} catch (Exception e) {
			
			logToErrorFile("ERROR :", entity + " computeMeasures" + " targetHost :" + targetHost + " reportingName :" + reportingName+ " Port :" + portNo , e.toString());
			System.out.println("ERROR : Exception occured in "+ entity + "targetHost :" + targetHost + " reportingName :" + reportingName+ " Port :" + portNo +" Exception:" + e.toString());
			e.printStackTrace();
		
		} finally {
			// Closes in reverse order of opening; each helper swallows its own exception so the
			// later closes still run.
			try {
				closeRs(rs);
				closeSt(st);
				closeConn(conn);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Returns 0 for null, empty, none (any case) or text that does not parse, e.g. "12.5 " gives
	 * 12.5 and "abc" gives 0.
	 */
	private double getDoubleValue(String value) {		
		double dblValue = 0.0;		
		try {
			if( value == null || value.length() == 0 || value.equalsIgnoreCase("none")){
				value = "0";
			}
			dblValue = Double.parseDouble(value.trim());

		} catch (Exception e) {
			dblValue = 0;
		}		
		return dblValue;
	}

	private double roundDouble(double d) {
		// Rounds to at most four decimal places, for example 10.123456 becomes 10.1235; format
		// always uses a dot as the decimal separator, so parseDouble can read it.
		d = Double.parseDouble((new DecimalFormat(".####", new DecimalFormatSymbols(Locale.US))).format(d));
		return d;
	}
	
	/**
	 * Closes only a non-null result set and ignores any failure, so cleanup never throws.
	 */
	private void closeRs(ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
			rs = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Same pattern as closeRs, applied to a statement.
	 */
	private void closeSt(Statement st) {
		try {
			if (st != null) {
				st.close();
			}
			st = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Same pattern as closeRs, applied to the connection.
	 */
	private void closeConn(Connection conn) {
		try {
			if (conn != null) {
				conn.close();
			}
			conn = null;
		} catch (Exception e) {
		}
	}	

	/**
	 * Runs the hostname command on the target host over SSH or rexec and
	 * returns its output when it is a single line.
	 * 
	 * @param protocol
	 * @param targetHost
	 * @param sshPort
	 * @param username
	 * @param password
	 * @return the host name, "" if the output is not a single line, or null on failure
	 */
	private String getHostName(String protocol, String targetHost, int sshPort, String username, String password) {
		// These locals hide the inherited flags; only the protocol argument decides the path, and
		// any other value leaves the output null, so null is returned.
		boolean isSSH = false;
		boolean isRexec = false;
		String outData = "";
		ArrayList cmdOutputArrayList = null;
		int outArraySize = 0;
		String cmd = "hostname";
		if (protocol.equalsIgnoreCase("ssh")) {
			isSSH = true;
		} else if (protocol.equalsIgnoreCase("rexec")) {
			isRexec = true;
		}

		try {
			if (isSSH) {
				// Output comes from EgJavaSSH when the agent flag is set and from EgSSHUtil
				// otherwise; from EgJavaSSH the first element is used as the output lines only
				// when exactly two elements come back.
				if(EgMainAgent.bUseJavaSshForRemoteAgent){
					ArrayList inputs = new ArrayList();
					EgJavaSSH egJsch = new EgJavaSSH(targetHost, sshPort, username, password,alencrypt,alkeyfile,EgMainAgent.TIME_OUT_JavaSsh);
					inputs = egJsch.executeCommand(cmd);
					if(inputs != null && inputs.size()==2 ){
						cmdOutputArrayList = (ArrayList)inputs.get(0);
					}
				} else{
					cmdOutputArrayList = EgSSHUtil.getExecResults( targetHost, sshPort, username, password, cmd);
				}
			} else if (isRexec) {
				// The rexec path uses the same port argument as SSH.
				cmdOutputArrayList = EgRexecUtil.getExecResults(targetHost, sshPort, username, password, cmd);
			}
			System.out.println("cmdOutputArrayList:" + cmdOutputArrayList);
			if (cmdOutputArrayList != null) 
			    outArraySize = cmdOutputArrayList.size();						
			// An empty or missing output counts as failure and is logged, and null is returned.
			if (outArraySize <= 0) {
                System.out.println("Problem while executing the command " +cmd + " for " + targetHost);             
                logToErrorFile("ERROR  :",entity,"Problem while executing the command " +cmd + " for " + targetHost);
                cmdOutputArrayList=null;
			}
		} catch (Exception e) {
			e.printStackTrace();
            System.out.println("Problem while executing the command " +cmd + " for " + targetHost);             
			logToErrorFile("ERROR  :",entity,"Problem while executing the command " +cmd + " for " + targetHost);
			cmdOutputArrayList=null;
		}
		System.out.println( entity + " getHostName() outdata:"+cmdOutputArrayList  + " for "+ targetHost);
		if(cmdOutputArrayList==null){
			return(null);
		}
		// Only output of exactly one line is used; several lines give "", which the caller also
		// treats as failure.
		if(cmdOutputArrayList.size()==1){
			outData=(String)cmdOutputArrayList.get(0);
		}
		
		return (outData);
	}

/**
 * Runs two samples ten seconds apart: the first yields the -5 values and the second the deltas and
 * rates.
 */
public static void main(String args[]) {
		
		HanaDbWorkloadTest test= new HanaDbWorkloadTest(args);
			
			int loop = 0;
			while (loop < 2) {
				try {
					Hashtable dpHash = new Hashtable();
					test.computeMeasures(dpHash);

					Thread.sleep(10000);
					// An exception before this point skips the increment, so that iteration is
					// repeated.
					loop++;

				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}
		
	}
	
}
