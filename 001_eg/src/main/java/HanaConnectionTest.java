/*
 * Reports HANA database connections per user for one host, plus a total, on each poll. The
 * constructor reads the credentials and the agentless settings from the arguments. The first
 * successful computeMeasures call fixes the host name, cached in hostNameToFilter and guarded by
 * checkHostName: the local machine's name, or in agentless mode the output of getHostName, which
 * runs hostname remotely. Each poll then queries m_connections for that host and groups the rows
 * by user into four-value lists. It emits those lists and a Total list through addNewMeasure.
 */
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 Class for monitoring HanaConnectionTest related systems.
 *****************************************************************************
*/
public class HanaConnectionTest extends GenericTest {

    /**
     * Passed to ConnectionManager; the constructor turns a missing value, or NULL or none in any
     * case, into an empty string.
     */
    private String userName = "";
    private String password = "";
    /**
     * Per-user measures are emitted only when this is YES, TRUE or Y in any case; a missing, NULL
     * or none value falls back to YES.
     */
    private String showUser = "YES";
    /**
     * Matches the four values in every measure list: connection count, idle count, running count
     * and longest uptime in seconds.
     */
    private static final int CONNECTION_MEASURE_COUNT = 4;
    /**
     * Compared with lower(host) in the query, so it is stored lower-cased and trimmed.
     */
    private String hostNameToFilter = "";
    /**
     * Stays true until a lookup succeeds, so a failed lookup is retried on the next poll and later
     * polls skip it.
     */
    private boolean checkHostName = true;

    /**
     * constructor
     *
     * @param argsArray
     */
    public HanaConnectionTest(String argsArray[]) {
	super(argsArray);
	this.setMeasureCount(CONNECTION_MEASURE_COUNT);
	needAgentlessDD = true;
	userName = getValueForParam("user");
	password = getValueForParam("password");
	showUser = getValueForParam("showUser");

	// Each flag below is set only when its trimmed value is true or yes in any case; any other
	// value leaves the inherited default.
	String debugStr = getValueForParam("debug");
	String sshAuth = getValueForParam("isSSH");
	String isRexecStr = getValueForParam("isRexec");
	String alosStr = getValueForParam("alos");
	String sshPortStr = getValueForParam("sshPort");
	String meAgentlessStr = getValueForParam("meAgentless");
	String isPerfmon = getValueForParam("isPerfmon");

	if (userName == null ||
	    userName.equalsIgnoreCase("NULL") ||
	    userName.equalsIgnoreCase("none")) {
	    userName = "";
	}

	if (password == null ||
	    password.equalsIgnoreCase("NULL") ||
	    password.equalsIgnoreCase("none")) {
	    password = "";
	}

	if (showUser == null ||
	    showUser.equalsIgnoreCase("NULL") ||
	    showUser.equalsIgnoreCase("none")) {
	    showUser = "YES";
	}

	if (debugStr != null &&
	    (debugStr.trim().equalsIgnoreCase("true") ||
	     debugStr.trim().equalsIgnoreCase("yes"))) debug = true;

	if (sshAuth != null &&
	    (sshAuth.trim().equalsIgnoreCase("true") ||
	     sshAuth.trim().equalsIgnoreCase("yes")))
	    isSSH = true;

	if (isRexecStr != null &&
	    (isRexecStr.trim().equalsIgnoreCase("true") ||
	     isRexecStr.trim().equalsIgnoreCase("yes")))
	    isRexec = true;

	if (alosStr != null)
	    alos = alosStr.trim();

	// A missing or non-numeric port falls back to 7077, e.g. "abc" makes parseInt throw and gives
	// 7077; getHostName also uses this port for rexec.
	if (sshPortStr != null) {
	    try {
		sshPort = Integer.parseInt(sshPortStr);
	    } catch (Exception vsshPort) {
		sshPort = 7077;
	    }
	} else {
	    sshPort = 7077;
	}
	if (meAgentlessStr != null &&
	    (meAgentlessStr.trim().equalsIgnoreCase("true") ||
	     meAgentlessStr.trim().equalsIgnoreCase("yes")))
	    meAgentless = true;

	if (isPerfmon != null &&
	    (isPerfmon.trim().equalsIgnoreCase("true") ||
	     isPerfmon.trim().equalsIgnoreCase("yes")))
	    this.isPerfmon = true;

    }

    /**
    * This method gets call for every poll.

    @param param Hashtable
    */
    public void computeMeasures(Hashtable param) {
	String protocol = "";
	if (checkHostName) {
	    // With an agent, the name of the machine running this code is used; in agentless mode the
	    // name comes from targetHost itself.
	    if (!meAgentless) {
		try {
		    hostNameToFilter =
		    InetAddress.getLocalHost().getHostName();
		    if (hostNameToFilter != null &&
		        hostNameToFilter.length() > 0) {
			hostNameToFilter =
			hostNameToFilter.toLowerCase().trim();
		    } else {
			// An empty name returns with checkHostName still true, so the lookup repeats next
			// poll.
			return;
		    }
		    System.out.println(entity + "hostNameToFilter::" +
		                       hostNameToFilter);
		} catch (Exception e) {
		    logToErrorFile("Error :", entity, "Failed to find the" +
		                   " Hostname for targetHost:" + targetHost);
		    e.printStackTrace();
		    checkHostName = true;
		    return;
		}
	    } else {
		if (isSSH || isRexec) {
		    // The configuration error is only logged; the lookup below still runs.
		    if (alos.equalsIgnoreCase("none") ||
			aluser.equalsIgnoreCase("NONE")) {
			errorMsg =
			entity + " is configured in Agentless and " +
			"os/aluser can't  be NONE for " + targetHost;
			logToErrorFile("ERROR :", entity, errorMsg);
			System.out.println("[" + entity + "]  " + "Error" +
					   "    " + errorMsg);
		    }
		    if (isSSH)
			protocol = "ssh";
		    else if (isRexec)
			protocol = "rexec";

		    alos = alos.toUpperCase();
		    // For Windows targets no remote lookup runs and hostNameToFilter keeps its earlier
		    // value, which is empty on the first poll, so the check below returns.
		    if (!alos.startsWith("WIN")) {
			hostNameToFilter =
			getHostName(protocol, targetHost, sshPort, aluser,
			            alpassword);
		    }
		    if (hostNameToFilter == null ||
		        hostNameToFilter.length() == 0) {
			logToErrorFile("Error :", entity, "Failed to" +
			               " find the Hostname for targetHost:" +
				       targetHost);
			checkHostName = true;
			return;
		    }
		}
		System.out.println(entity + "hostNameToFilter::" +
		                   hostNameToFilter);
	    }
	    // From here on the host name is cached for every later poll.
	    checkHostName = false;
	    if (hostNameToFilter != null && hostNameToFilter.length() > 0) {
		hostNameToFilter = hostNameToFilter.toLowerCase().trim();
	    }
	}

	Connection hanaConnection = null;
	ResultSet rs = null;
	Statement st = null;
	String sQuery = "";
	String str1 = "";
	String str2 = "";
	String str3 = "";
	String str4 = "";
	String reason = "";
	double measureVal = 0;
	double tempMax = 0;
	Hashtable userInfo = new Hashtable();
	StringBuffer sBuff = new StringBuffer();
	// Selects user, status, start time, current time and uptime in seconds, oldest connection
	// first; only columns 1, 2 and 5 are read below.
	sBuff.append("select user_name, connection_status, to_char(start_time,'YYYY/MM/DD HH24:MI:SS') start_time,");
	sBuff.append("  to_char(current_timestamp,'YYYY/MM/DD HH24:MI:SS') as system_time ,");
	// the host name is embedded in a SQL literal, so quotes are doubled
	sBuff.append("" + " seconds_between (start_time,current_timestamp) uptime_sec from m_connections where connection_id > 0 and client_pid > 0 and lower(host)='")
	    .append(String.valueOf(hostNameToFilter).replace("'", "''")).append("' order by start_time,user_name ");

	sQuery = sBuff.toString();
	System.out.println(entity + "==>Query:" + sQuery + " targetHost :" +
			   targetHost + " reportingName :" + reportingName +
			   " Port :" + portNo);
	try {
	    hanaConnection = ConnectionManager.getConnection(entity, targetHost,
	                     portNo, userName, password, debug);

	    // Returning inside the try still runs the finally block.
	    if (hanaConnection == null)	{
		logToErrorFile("ERROR :", entity, "Connection is null for " +
		               "targetHost :" + targetHost + " reportingName :" +
			       reportingName + " Port :" + portNo);
		//skipping computation measures since conn is null
		return;
	    }

	    try {
		// A failed createStatement closes the connection and returns.
		st = hanaConnection.createStatement();
	    } catch (Exception exp) {
		logToErrorFile("ERROR:", entity + " Failed to Create Statement" +
		               " targetHost :" + targetHost + " reportingName :" +
			       reportingName + " Port :" + portNo, exp.toString());
		closeSt(st);
		closeConn(hanaConnection);
		exp.printStackTrace();
		return;
	    }

	    rs = st.executeQuery(sQuery);

	    while (rs.next()) {
		str1 = rs.getString(1);
		// A null status throws NullPointerException, which the generic catch logs, so that poll
		// adds no measures.
		str2 = rs.getString(2).toUpperCase();
		str3 = rs.getString(3);
		str4 = rs.getString(4);
		measureVal = getDoubleValue(rs.getString(5));
		// For a known user the list is rebuilt with the count plus one, idle or running plus one
		// by status, and the stored uptime copied unchanged; e.g. rows IDLE 300 s then RUNNING 120
		// s give [2, 1, 1, 300].
		if (userInfo.containsKey(str1)) {
		    ArrayList al = (ArrayList) userInfo.get(str1);
		    double tcc = ((Double) al.get(0)).doubleValue();
		    double tcidle = ((Double) al.get(1)).doubleValue();
		    double tcrunning = ((Double) al.get(2)).doubleValue();
		    tempMax = ((Double) al.get(3)).doubleValue();
		    al = new ArrayList();
		    al.add(new Double(tcc + 1));
		    if (str2.equalsIgnoreCase("IDLE"))
			al.add(new Double(tcidle + 1));
		    else
			al.add(new Double(tcidle));

		    if (str2.equalsIgnoreCase("RUNNING"))
			al.add(new Double(tcrunning + 1));
		    else
			al.add(new Double(tcrunning));
		    al.add(new Double(tempMax));
		    userInfo.put(str1, al);
		} else {
		    ArrayList al = new ArrayList();
		    al.add(new Double(1));
		    if (str2.equalsIgnoreCase("IDLE"))
			al.add(new Double(1));
		    else
			al.add(new Double(0));

		    if (str2.equalsIgnoreCase("RUNNING"))
			al.add(new Double(1));
		    else
			al.add(new Double(0));
		    // Rows come in ascending start_time, so a user's first row is the oldest connection,
		    // and its uptime is the largest for that user.
		    al.add(new Double(measureVal));
		    userInfo.put(str1, al);
		}
	    }

	    double totalConnection = 0;
	    double totalIdle = 0;
	    double totalRunning = 0;
	    double totalMaxCPull = 0;

	    if (userInfo != null) {
		// Counts are summed across users and the uptime is the maximum; e.g. A [2,1,1,300] and B
		// [1,0,0,50] give Total [3,1,1,300].
		Enumeration en = userInfo.keys();
		while (en.hasMoreElements()) {
		    String key = (String) en.nextElement();
		    ArrayList al = (ArrayList) userInfo.get(key);

		    double tcc = ((Double) al.get(0)).doubleValue();
		    totalConnection += tcc;

		    double tcidle = ((Double) al.get(1)).doubleValue();
		    totalIdle += tcidle;

		    double tcrunning = ((Double) al.get(2)).doubleValue();
		    totalRunning += tcrunning;

		    tempMax = ((Double) al.get(3)).doubleValue();
		    if (totalMaxCPull < tempMax)
			totalMaxCPull = tempMax;

		    if (showUser.equalsIgnoreCase("YES") ||
			showUser.equalsIgnoreCase("TRUE") ||
			showUser.equalsIgnoreCase("Y")) {
			// The user name is the measure key, and the list keeps the four-value order.
			addNewMeasure(key, al);
			System.out.println("[ " + entity + " ] info====>  " +
					   key + "  value===>  " + al);
		    }

		}

	    }
	    ArrayList al = new ArrayList();
	    al.add(new Double(totalConnection));
	    al.add(new Double(totalIdle));
	    al.add(new Double(totalRunning));
	    al.add(new Double(totalMaxCPull));
	    System.out.println("Total measures  " + al);
	    // Total is added even when no rows match, giving [0, 0, 0, 0].
	    addNewMeasure("Total", al);

	}
	catch (SQLException e)
	{
	    logToErrorFile("ERROR :", entity + " SQL Error in computeMeasures" +
	                   " targetHost :" + targetHost + " reportingName :" +
	                   reportingName + " Port :" + portNo, e.toString());
	    System.out.println("ERROR : Exception occured in " + entity +
			       "targetHost :" + targetHost + " reportingName :" +
			       reportingName + " Port :" + portNo +
	                       " Exception:" + e.toString());
	    e.printStackTrace();
	}
	catch(Exception e)
	{
	    logToErrorFile("ERROR :", entity + " computeMeasures" +
			   " targetHost :" + targetHost + " reportingName :" +
			   reportingName + " Port :" + portNo, e.toString());
	    System.out.println("ERROR : Exception occured in " + entity +
			       "targetHost :" + targetHost + " reportingName :" +
			       reportingName + " Port :" + portNo +
			       " Exception:" + e.toString());
	    e.printStackTrace();
	} finally {
	    try {
		// close ResultSet, Statement, Connection safely
		closeRs(rs);
		closeSt(st);
		closeConn(hanaConnection);

	    } catch (Exception eSql) {
		eSql.printStackTrace();
	    }
	}
    }

    private double getDoubleValue(String sVal) {
	// Returns 0 for null, empty, none or unparseable input; the value is trimmed first, so " 42 "
	// gives 42.0.
	if (sVal != null && sVal.length() != 0 &&
	    !sVal.equalsIgnoreCase("none")) {
	    try {
		return Double.parseDouble(sVal.trim());
	    } catch (Exception e) {
		return 0;
	    }
	}
	return 0;
    }

    /** This method is used as helper method for closing ResultSet */
    private void closeRs(ResultSet rs) {
	// Close errors are ignored so callers in finally blocks are not interrupted.
	try {
	    if (rs != null) {
		rs.close();
		rs = null;
	    }

	} catch (Exception eRs) {
	}
    }

    /** This method is used as helper method for closing Statement */
    private void closeSt(Statement st) {
	try {
	    if (st != null) {
		st.close();
		st = null;
	    }
	} catch (Exception eSt) {
	}
    }

    /** This method is used as helper method for closing Connection */
    private void closeConn(Connection conn) {
	try {
	    if (conn != null) {
		conn.close();
		conn = null;
	    }
	} catch (Exception eConn) {
	}
    }

    /**
     * Runs hostname on the target over SSH or rexec. Returns null when the command fails or gives
     * no output, the single line when there is exactly one line, and an empty string when there
     * are more.
     */
    private String getHostName(String protocol, String targetHost_i, int sshport_i,
                               String username_i, String password_i) {

	String response_h = "";
	String protocol_h = protocol;
	String targetHost_h = targetHost_i;
	int sshport_h = sshport_i;
	String username_h = username_i;
	String password_h = password_i;
	// Local flags derived from the protocol argument; a protocol other than ssh or rexec runs
	// nothing and leads to a null result.
	int isSSH = 0;
	int isRexec = 0;
	if (protocol_h.equalsIgnoreCase("ssh"))
	    isSSH = 1;
	else if (protocol_h.equalsIgnoreCase("rexec"))
	    isRexec = 1;

	String cmd = "hostname";
	ArrayList cmdOutputArrayList_h = null;
	try {
	    if (isSSH == 1) {
		// A static agent flag chooses between the Java SSH client, which also takes the encryption
		// setting and key file, and EgSSHUtil.
		if (EgMainAgent.bUseJavaSshForRemoteAgent) {
		    ArrayList commandJavaSsh_arl = new
		    EgJavaSSH(targetHost_h, sshport_h, username_h, password_h,
			      alencrypt, alkeyfile,
			      EgMainAgent.TIME_OUT_JavaSsh).executeCommand(cmd);
		    // The Java SSH result is used only when it has exactly two elements; the first is
		    // taken as the list of output lines.
		    if (commandJavaSsh_arl != null &&
			commandJavaSsh_arl.size() == 2)
			cmdOutputArrayList_h = (ArrayList) commandJavaSsh_arl.get(0);
		} else {
		    cmdOutputArrayList_h =
		    EgSSHUtil.getExecResults(targetHost_h, sshport_h, username_h,
					     password_h, cmd);
		}
	    } else if (isRexec == 1) {
		cmdOutputArrayList_h =
		EgRexecUtil.getExecResults(targetHost_h, sshport_h, username_h,
					   password_h, cmd);
	    }
	    System.out.println("cmdOutputArrayList:" + cmdOutputArrayList_h);
	    int sizeNew;
	    if (cmdOutputArrayList_h != null) {
		sizeNew = cmdOutputArrayList_h.size();
	    } else {
		sizeNew = 0;
	    }

	    if (sizeNew <= 0) {
		System.out.println("Problem while executing the command " + cmd +
				   " for " + targetHost_h);
		logToErrorFile("ERROR  :", entity, "Problem while executing" +
			       " the command " + cmd + " for " + targetHost_h);
		cmdOutputArrayList_h = null;
	    }

	} catch (Exception excep) {
	    excep.printStackTrace();
	    System.out.println("Problem while executing the command " + cmd +
			       " for " + targetHost_h);
	    logToErrorFile("ERROR  :", entity, "Problem while executing " +
		           "the command " + cmd + " for " + targetHost_h);
	    cmdOutputArrayList_h = null;
	}
	ArrayList data = cmdOutputArrayList_h;
	System.out.println(entity + " getHostName() outdata:" + data +
			   " for " + targetHost_h);
	if (data == null) {
	    return null;
	} else {
	    // Output of more than one line leaves response_h empty, which computeMeasures treats as a
	    // failed lookup.
	    if (data.size() == 1)
		response_h = (String) data.get(0);
	}

	return response_h;
    }

    /**
     * Builds the test from the command-line arguments and runs one poll; computeMeasures never
     * reads the Hashtable it is given.
     */
    public static void main(String args[]) {
	HanaConnectionTest objTest = new HanaConnectionTest(args);
	objTest.computeMeasures(new Hashtable());
    }
}
