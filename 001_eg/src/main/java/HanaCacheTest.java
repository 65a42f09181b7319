/*
 * Collects cache statistics from a HANA database for one host and reports one row of seven
 * measures per cache. The constructor reads the connection and remote-access settings from the
 * command-line parameters. On the first successful call, computeMeasures settles the host name to
 * filter on. It uses the local machine's name, or runs "hostname" on the target over SSH or rexec
 * through getHostName. It then queries m_caches for rows whose lower-cased host matches and hands
 * each row to addNewMeasure under a host:port:cache key. The host name and the checkHostName flag
 * persist between calls, so a failed lookup is retried on the next call.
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
import java.util.Hashtable;
import java.util.Locale;

/**
 * This implements the test for HANA caching
 */
public class HanaCacheTest extends GenericTest {

	//default measure count for hana caching
	private static final int CACHE_MEASURE_COUNT = 7;

	/**
	 * Blank until the constructor runs; a value of "NULL" or "none" is turned back into an empty
	 * string there.
	 */
	private String userName = "";
	private String password = "";
	/**
	 * Lower-cased host name bound into the query; it keeps its value across calls once resolved.
	 */
	private String hostNameToFilter = "";
	/**
	 * Stays true until a host name lookup succeeds, so lookup failures are retried on the next
	 * computeMeasures call.
	 */
	private boolean checkHostName = true;

	//constructor
	public HanaCacheTest(String[] args) {

		super(args);
		// Seven matches the seven values added per cache row in computeMeasures.
		setMeasureCount(CACHE_MEASURE_COUNT);
		this.needAgentlessDD=true;
		userName = getValueForParam("user");
		password = getValueForParam("password");
		String debugString = getValueForParam("debug");

		String isSSHStr = this.getValueForParam("isSSH");
		String isRexecStr = this.getValueForParam("isRexec");
		String strAlos = this.getValueForParam("alos");
		String sshPortStr = this.getValueForParam("sshPort");
		String strMeAgentless = this.getValueForParam("meAgentless");
		String strisPerfmon = this.getValueForParam("isPerfmon");


		// "NULL" and "none" in any case are treated as no credential and sent as an empty string.
		if (userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none")) {

			userName = "";

		}
		if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) {

			password = "";

		}

		// Each boolean flag accepts "true" or "yes" after trimming, ignoring case; any other value
		// leaves the inherited default.
		if (debugString != null && (debugString.trim().equalsIgnoreCase("true") || debugString.trim().equalsIgnoreCase("yes"))) {

			debug = true;

		}

		if (isSSHStr != null && (isSSHStr.trim().equalsIgnoreCase("true") || isSSHStr.trim().equalsIgnoreCase("yes"))) {

			isSSH = true;
		}
		if (isRexecStr != null && (isRexecStr.trim().equalsIgnoreCase("true") || isRexecStr.trim().equalsIgnoreCase("yes"))) {
			isRexec = true;

		}

		if (strAlos != null )
		{
			// Trimmed because computeMeasures compares it to "none" and tests for a "WIN" prefix.
			alos = strAlos.trim();
		}

		if (sshPortStr != null )
		{
			try {
				// A missing or non-numeric port such as "abc" falls back to 7077.
				sshPort=Integer.parseInt(sshPortStr);
			}catch(Exception e) {
				sshPort=7077;
			}
		}else {
			sshPort=7077;
		}

		if (strMeAgentless != null && (strMeAgentless.trim().equalsIgnoreCase("true") || strMeAgentless.trim().equalsIgnoreCase("yes"))) {
			meAgentless = true;
		}

		if ( strisPerfmon !=null && (strisPerfmon.trim().equalsIgnoreCase("true") || strisPerfmon.trim().equalsIgnoreCase("yes")))
		{
			isPerfmon = true;
		}

	}


	/**
	 * Resolves the host name to filter on and collects the cache measures
	 * reported for that host.
	 */

	public void computeMeasures(Hashtable params) {

        	// remote command type used to look up the host name
        	String cmdType="";

			if (checkHostName)
	        {
				// When not agentless, the code runs on the monitored host itself, so the local
				// machine name is the filter.
				if (!meAgentless)
				{
					try
					{
	        			hostNameToFilter = InetAddress.getLocalHost().getHostName();
	        			if (hostNameToFilter!=null && hostNameToFilter.length()>0)
						{
	        				hostNameToFilter=hostNameToFilter.toLowerCase().trim();
	        				System.out.println(entity + " hostNameToFilter::"+hostNameToFilter);
						}
						else
						{
							return;
						}
				    }
				    catch(Exception ex)
					{
	        			logToErrorFile("Error :", entity, "Failed to find the Hostname for targetHost:" + targetHost);
						ex.printStackTrace();
						checkHostName=true;
						return;
					}
				}
				else if(meAgentless)
				{
					// With neither SSH nor rexec enabled, no remote lookup runs and the filter
					// stays as it was.
					if( isSSH || isRexec )
					{
						/* Mandatory for Agentless Monitoring */
						if( alos.equalsIgnoreCase("none") || aluser.equalsIgnoreCase("NONE") )
						{
							errorMsg = entity+ " is configured in Agentless and os/aluser can't  be NONE for " + targetHost;
							logToErrorFile("ERROR :",entity, errorMsg);
							System.out.println("["+entity+"]  Error    " +errorMsg);
						}

						if(isSSH) {
							cmdType="ssh";
						}else if(isRexec) {
							cmdType="rexec";
						}
						// Upper-casing makes the "WIN" prefix test case-insensitive; for such
						// values getHostName is not called.
						alos = alos.toUpperCase();
						if(!alos.startsWith("WIN")) {
							hostNameToFilter = getHostName(cmdType, targetHost,sshPort, aluser, alpassword);
						}
						// A null or empty result returns before any query, leaving checkHostName
						// true for a retry.
						if (hostNameToFilter==null || hostNameToFilter.length()==0) {

							logToErrorFile("Error :", entity, "Failed to find the Hostname for targetHost:" + targetHost);
							// if hostName is null, we need to check it again and again.
							checkHostName=true;
							return;
						}
					}
					System.out.println(entity + " hostNameToFilter::"+hostNameToFilter);

				}
				// Reached only after the lookup paths above did not return, so the host name is
				// kept for later calls.
				checkHostName=false;

	        	if (hostNameToFilter!=null && hostNameToFilter.length()>0)
				{
					// Lower-cased to match lower(host) in the query, so "HANA01" and "hana01"
					// select the same rows.
					hostNameToFilter=hostNameToFilter.toLowerCase().trim();
				}

	        }

		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement st = null;
		String host="";
		String port="";
		String cacheId ="";

		double totalSize=0;
		double usedSize=0;
		double entryCount=0;
		double insertCount=0;
		double invalidateCount=0;
		double hitCount=0;
		double missCount=0;

		String key="";

		String query = "";
		String error = "";
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("select ");
		strBuf.append("  host, port, volume_id, cache_id, total_size total_size_bytes,");
		strBuf.append(" used_size used_size_bytes, entry_count, insert_count, invalidate_count, ");
		strBuf.append("hit_count, miss_count from ");
		strBuf.append(" m_caches where ");
		// The host name is bound as a parameter rather than joined into the SQL text.
		strBuf.append("lower(host)=?");
		query = strBuf.toString();

		try
		{
			conn = ConnectionManager.getConnection(entity, targetHost, portNo, userName, password, debug);

			if (conn != null)
			{
				try
				{
					st = conn.prepareStatement(query);
					// Binds the cached filter; an empty string matches no host and yields no rows.
					st.setString(1, hostNameToFilter);

				}
				catch(Exception e)
				{
					error = entity + " Failed to Create Statement" + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo;

					logToErrorFile("ERROR:", error, e.toString());

					closeSt(st);

					closeConn(conn);

					e.printStackTrace();

					return;
				}

				rs = st.executeQuery();

				while (rs.next()) {

					host=rs.getString(1);
					port = rs.getString(2);
					cacheId = rs.getString(4);
					totalSize=getDoubleValue(rs.getString(5));
					// Converts bytes to megabytes; for example 1073741824 bytes divided by 1048576
					// gives 1024.0.
					totalSize=totalSize/(1024*1024);
					totalSize=roundDouble(totalSize);

					usedSize=getDoubleValue(rs.getString(6));
					usedSize=usedSize/(1024*1024);
					usedSize=roundDouble(usedSize);

					entryCount=getDoubleValue(rs.getString(7));
					insertCount=getDoubleValue(rs.getString(8));
					invalidateCount=getDoubleValue(rs.getString(9));
					hitCount=getDoubleValue(rs.getString(10));
					missCount=getDoubleValue(rs.getString(11));

					// Combines host, port and cache id so caches on different ports of the same
					// host stay distinct, e.g. "hana01:30003:1".
					key =host+":"+port+":"+cacheId;

					System.out.println("host "+host);
					System.out.println("port   "+port);
					System.out.println("cacheID  "+cacheId);
					System.out.println("totalSizeMB  "+totalSize);
					System.out.println("usedSizeBytes  "+usedSize);
					System.out.println("entryCount  "+entryCount);
					System.out.println("insertCount  "+insertCount);
					System.out.println("invalidateCount  "+invalidateCount);
					System.out.println("hitCount  "+hitCount);
					System.out.println("missCount  "+missCount);

					// The order here defines the measure order: total MB, used MB, entries,
					// inserts, invalidations, hits, misses.
					ArrayList measure=new ArrayList();
					measure.add(new Double(totalSize));
					measure.add(new Double(usedSize));
					measure.add(new Double(entryCount));
					measure.add(new Double(insertCount));
					measure.add(new Double(invalidateCount));
					measure.add(new Double(hitCount));
					measure.add(new Double(missCount));

					System.out.println("["+entity+"]"+"info===>"+key+" measure===>"+measure);
					addNewMeasure(key, measure);

				}

				// Returning here still runs the finally block, which closes the result set,
				// statement and connection.
				return;
			}
			else
			{
				logToErrorFile("ERROR :", entity, "Connection is null for targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
			}
		} catch (SQLException e){
			error = entity + " SQL Error in computeMeasures" + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo;
			logToErrorFile("ERROR :", error, e.toString());

			System.out.println("ERROR : Exception occured in " + entity + "targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " Exception:" + e.toString() );
			e.printStackTrace();
		} catch (Exception e)
		{
			error = entity + " computeMeasures" + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo;
			logToErrorFile("ERROR :", error, e.toString());
			System.out.println("ERROR : Exception occured in " + entity + "targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " Exception:" + e.toString() );
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// Closed in reverse order of opening; each helper swallows its own exception so
				// the next close still runs.
				closeRs(rs);
				closeSt(st);
				closeConn(conn);
			}
			catch (Exception e){e.printStackTrace();}
		}

	}

	private void closeRs(ResultSet rs) {

		try{

			if(rs!=null){

				rs.close();

			}
		}catch (Exception e){}

	}

	private void closeSt(Statement st) {

		try{

			if(st!=null){

				st.close();

			}
		}catch (Exception e){}

	}

	private void closeConn(Connection conn) {

		try{

			if(conn!=null){

				conn.close();

			}
		}catch (Exception e){}

	}

	//returns 0 for null, empty or "none" input and when parsing fails
		private double getDoubleValue(String var) {

			// A null, empty, "none" or unparsable value yields 0.
			double doubleValue=0;

			if(var==null || var.length()==0|| var.equalsIgnoreCase("none"))
			{
				return doubleValue;
			}
			try{
				doubleValue=Double.parseDouble(var.trim());
			}catch (Exception e) {

				doubleValue=0;
			}
			return doubleValue;

		}

		private double roundDouble(double var) {

			// Rounds to at most two decimals, e.g. 12.3456 becomes 12.35; the US symbols keep a
			// '.' separator so Double.parseDouble can read the text back.
			DecimalFormat df = new DecimalFormat(".##", DecimalFormatSymbols.getInstance(Locale.US));
			String temp = df.format(var);
			return Double.parseDouble(temp);

		}

		/**
		 * Runs "hostname" on the target over SSH or rexec and returns its output line. It returns
		 * null when the command fails or gives no output. It returns an empty string when the
		 * output is not exactly one line.
		 */
		private String getHostName(String cmdType, String ip,int port, String user, String password) {

			String isSSH=cmdType;
			String targetHost=ip;
			int sshPort=port;
			String aluser=user;
			String alpassword=password;
			final ArrayList<?> cmdOutputArrayList;

			String hostCommand = "";
			ArrayList<?> outData = null;
			String hostName="";

			boolean isSSHUtil = false;
			boolean isRexecUtil = false;

			if(isSSH.equalsIgnoreCase("ssh")) {
				isSSHUtil=true;
			}
			else if(isSSH.equalsIgnoreCase("rexec")) {
				isRexecUtil=true;
			}

			hostCommand = "hostname";

			try {
				if (isSSHUtil) {

					// The Java SSH client returns a two-element list whose first element holds the
					// output lines; any other shape leaves outData null.
					if(EgMainAgent.bUseJavaSshForRemoteAgent) {

					ArrayList temp = new EgJavaSSH(targetHost, sshPort, aluser, alpassword, alencrypt, alkeyfile,
							EgMainAgent.TIME_OUT_JavaSsh).executeCommand(hostCommand);

					if (temp != null && temp.size() == 2) {

						outData = (ArrayList) temp.get(0);
					}
					}
					else {
						outData = EgSSHUtil.getExecResults(targetHost, sshPort, aluser, alpassword, hostCommand);
					}

				} else if (isRexecUtil) {

					outData = EgRexecUtil.getExecResults(targetHost,sshPort, aluser, alpassword, hostCommand);
				}

				System.out.println("cmdOutputArrayList:" + outData);

				// Null or empty output is normalised to null, which the method returns as null.
				if (outData == null
						|| (outData != null && outData.size() <= 0)) {
					System.out.println("Problem while executing the command " + hostCommand + " for " + targetHost);

					logToErrorFile("ERROR  :", entity, "Problem while executing the command " + hostCommand + " for " + targetHost);

					outData = null;

				}

			} // try
			catch (Exception exception) {
				exception.printStackTrace();
				System.out.println("Problem while executing the command " + hostCommand + " for " + targetHost);
				logToErrorFile("ERROR  :", entity, "Problem while executing the command " + hostCommand + " for " + targetHost);
				outData = null;
			}

			cmdOutputArrayList=outData;

			System.out.println(entity + " getHostName() outdata:" + cmdOutputArrayList +" for "+targetHost);


			if (cmdOutputArrayList==null)
				return null;

			if (cmdOutputArrayList.size() == 1) {

				hostName = (String) (cmdOutputArrayList
						.get(0));
			}

			return hostName;


			}



	public static void main(String[] args) {

		// Runs one collection pass with an empty parameter table, using only the command-line
		// arguments.
		HanaCacheTest hct = new HanaCacheTest(args);
		hct.computeMeasures(new Hashtable());


	}

}
