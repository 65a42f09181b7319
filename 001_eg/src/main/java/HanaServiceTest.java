/*
 * Collects per-service statistics from a SAP HANA database and reports them as measures, one set
 * per service. The constructor turns the test parameters into flags and a per-host, per-port file
 * path. computeMeasures finds the monitored host's name once: remotely over SSH or rexec in
 * agentless mode, otherwise from the local machine. It then queries m_service_statistics for that
 * host and builds one measure list per row. Uptimes are saved to the file after each row so the
 * next poll can tell whether a service's uptime went down.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

public class HanaServiceTest extends GenericTest{

	private String userName	= "";
	private String password	= "";
	/**
	 * Position in this list is the numeric status reported by statusCheck, so the order of the
	 * adds in the constructor must not change.
	 */
	private ArrayList statusArrayList=new ArrayList();
	private DataOutputStream dos = null;
	private DataInputStream dis = null;
	private File logFile = null;
	/**
	 * Holds the full path of the uptime file, not a directory.
	 */
	private String installdir = "";
	/**
	 * Service name to uptime in minutes (as text), merged in from the uptime file; entries are
	 * never removed.
	 */
	private Hashtable prevHashUptime = new Hashtable();
	/**
	 * Service name to the uptime in minutes from the latest row of each service; every entry is
	 * rewritten to the uptime file.
	 */
	private Hashtable curUptime = new Hashtable();
	boolean isFirstTime = true;
	private String hanaHostName = "";
	private String finalQuery = null;
	
	/**
	 * Lowercased host name compared with lower(host) in the query; empty until a lookup succeeds.
	 */
	private String hostNameToFilter = "";
	/**
	 * While true, computeMeasures looks up the host name before querying; it is set false only
	 * after the lookup path finishes without returning early.
	 */
	private boolean checkHostName = true;

	public HanaServiceTest(String[] testArgs){
		super(testArgs);
		needAgentlessDD=true;
		userName	= getValueForParam("user");
		password	= getValueForParam("password");
		String sDebug		= getValueForParam("debug");

		//<Start>addedfor_agentless
		String sSSH = getValueForParam("isSSH");
		String sRexec = getValueForParam("isRexec");
		String aluser = getValueForParam("alos");
		String s_sshPort = getValueForParam("sshPort");
		String s_isMe = getValueForParam("meAgentless");
		//<End>addedfor_agentless

		String isperfmon = getValueForParam("isPerfmon");

		// "NULL" or "none" in any case means no credential, and null is treated the same way.
		if(userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none"))
			userName = "";
		if(password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))
			password = "";
		if(sDebug != null && (sDebug.trim().equalsIgnoreCase("true") || sDebug.trim().equalsIgnoreCase("yes")))
			debug = true;

		if(sSSH != null && (sSSH.trim().equalsIgnoreCase("true") || sSSH.trim().equalsIgnoreCase("yes")))
			isSSH = true;
		if(sRexec != null && (sRexec.trim().equalsIgnoreCase("true") || sRexec.trim().equalsIgnoreCase("yes")))
			isRexec = true;
		if(aluser != null) alos = aluser.trim();
		// A missing or non-numeric sshPort gives 7077.
		if(s_sshPort != null){
				try{
					sshPort = Integer.parseInt(s_sshPort);
				}catch(Exception e){
					sshPort = 7077;
				}
		}
		else
			sshPort = 7077;

		if(s_isMe != null && (s_isMe.trim().equalsIgnoreCase("true") || s_isMe.trim().equalsIgnoreCase("yes")))
			meAgentless = true;


		if(isperfmon != null && (isperfmon.trim().equalsIgnoreCase("true") || isperfmon.trim().equalsIgnoreCase("yes")))
			isPerfmon = true;

		// One uptime file per target host and port, so tests on different ports of the same host
		// keep separate histories.
		installdir = EgInstallInfo.getInstallDir()+"/agent/logs/hanaserviceuptime_"+targetHost+"_"+portNo+".log";
		logFile  = new File(installdir);
		fixedTestPeriod = true;
		isDynamicInfoTest = true;
		// Indexes give NO=0, YES=1, UNKNOWN=2, STARTING=3, STOPPING=4.
		statusArrayList.clear();
		statusArrayList.add("NO");
		statusArrayList.add("YES");
		statusArrayList.add("UNKNOWN");
		statusArrayList.add("STARTING");
		statusArrayList.add("STOPPING");
	}

	public void computeMeasures(Hashtable params){
		
			String connectionType = "";
			if(checkHostName){
				if(meAgentless){// Logic for Agentless
					if(isSSH || isRexec){
						if(alos.equalsIgnoreCase("none") || aluser.equalsIgnoreCase("NONE")){
							errorMsg = entity+" is configured in Agentless and os/aluser can't  be NONE for "+targetHost;
							logToErrorFile("ERROR :", entity, errorMsg );
							System.out.println("["+entity+"]"+"  "+"Error "+"   "+errorMsg );
						}
						if(isSSH) connectionType = "ssh";
						else if(isRexec) connectionType = "rexec";
						alos = alos.toUpperCase();								
						// No remote lookup is done for an OS name starting with WIN, so the filter
						// stays empty and the check below returns.
						if(!alos.startsWith("WIN"))								
							hostNameToFilter = getHostName(connectionType, targetHost, sshPort, aluser, alpassword);						
						if(hostNameToFilter == null || hostNameToFilter.length() == 0){
							logToErrorFile("Error :",entity , "Failed to find the Hostname for targetHost:"+targetHost);
							// Leaving the flag true makes the next poll retry the lookup.
							checkHostName = true;
							return;
						}			
					}
					System.out.println(entity+"hostNameToFilter::"+hostNameToFilter);						
				}
				
				else{
					// Logic for NON Agentless DD
					try{
						
						// In the non-agentless case the host name comes from the machine this code
						// runs on.
						hostNameToFilter = InetAddress.getLocalHost().getHostName();
						
						if (hostNameToFilter != null && hostNameToFilter.length() > 0){
							hostNameToFilter = hostNameToFilter.toLowerCase().trim();
							System.out.println(entity+"hostNameToFilter::"+hostNameToFilter);
						}else{
							return;
						}	
						
					}catch(Exception ex){
						logToErrorFile("Error :",entity , "Failed to find the Hostname for targetHost:"+targetHost);
						ex.printStackTrace();
						checkHostName = true;
						return;
					}									
				}
				checkHostName = false;
				// Lowercasing here matches the lower(host) comparison in the query, so a name such
				// as "HanaDB01" matches rows stored as "hanadb01".
				if (hostNameToFilter != null && hostNameToFilter.length() > 0){
					hostNameToFilter = hostNameToFilter.toLowerCase().trim();
				}
			}
			
				Connection conn = null;
				ResultSet rs = null;
				Statement st = null;
				StringBuffer queryBuffer = new StringBuffer();
				queryBuffer.append("select  host, port, service_name, process_id, active_status,to_char(start_time,'YYYY/MM/DD HH24:MI:SS') start_time, ");
				// seconds_between gives the uptime in seconds. It is converted to minutes further
				// down.
				queryBuffer.append("to_char(current_timestamp,'YYYY/MM/DD HH24:MI:SS')time,seconds_between (start_time,current_timestamp)  uptime_sec, requests_per_sec, ");
				queryBuffer.append("response_time,  active_request_count, pending_request_count, active_thread_count, thread_count, ");
				// single quotes are doubled so the host name stays a string literal
				queryBuffer.append("open_file_count from  m_service_statistics where response_time > -1 and lower(host)='"+hostNameToFilter.replace("'", "''")+"'");

				String query = queryBuffer.toString();
				System.out.println(entity+"==>Query:"+query+" targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo);
				
				String host 		= "";
				String port 			= "";
				String service_name="";
				
				String process_id 	= "";
				double active_status = 0.0;
				String start_time		= "";
				String current_ts 		= "";
				double uptime_sec 	= 0.0;
				
				double req_per_sec 	= 0.0;
				double resp_time 		= 0.0;
				double actv_req_count= 0.0;
				double pending_req_count= 0.0;
				double active_thread_count	  = 0.0;
				double thread_count 		  = 0.0;
				double open_file_count 		  = 0.0;
				
				int rowCount 				= 0;
				double uptimeDropped 		= 0.0;
				double tempactive_status 	= 0.0;
				double tempuptime_sec    	= 0.0;

				try
				{
					// Any early return after this point still runs the finally block, which closes
					// the result set, statement and connection.
					conn = ConnectionManager.getConnection(entity, targetHost, portNo, userName, password, debug);
				
					if(conn == null)
					{
						logToErrorFile("ERROR :", entity, "Connection is null for targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo);
						return;
					}

					try
					{
						st = conn.createStatement();
					}
					catch(Exception e)
					{
						logToErrorFile("ERROR:",entity + " Failed to Create Statement targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo, e.toString());
						closeSt(st);
						closeConn(conn);
						e.printStackTrace();
						return;
					}
					

					rs = st.executeQuery(query);
					System.out.println("["+reportingName+" ]:["+targetHost+"]:[" + entity + "]  : Lower case final query :" + finalQuery);
					System.out.println("HanaServiceTest after executing query targetHost:"+targetHost+" portNo:"+portNo +" reportingName:"+reportingName + " currentTime:"+new Date());
					while(rs.next())
					{
						rowCount++;
						uptimeDropped		     = 0.0;
						host 				     = rs.getString(1);
						port   		             = rs.getString(2);
						// service_name keys both the uptime maps and the measure set, so rows with
						// the same service name share one entry.
						service_name		     = rs.getString(3).trim();
						process_id 		         = rs.getString(4);
						// Status text maps through statusArrayList; matching is exact and
						// case-sensitive, so "yes" does not count as YES.
						active_status 		     = statusCheck(rs.getString(5));

						//uptime related calculations

						start_time   = getStringValue(rs.getString(6));
						current_ts 	 = getStringValue(rs.getString(7));
						// Seconds become minutes rounded to two places, e.g. 7265 s / 60 =
						// 121.0833 -> 121.08.
						uptime_sec 	 = roundDouble(getDoubleValue(rs.getString(8)) / 60);
						String tempUpTime = Double.toString(uptime_sec);


						req_per_sec         = getDoubleValue(rs.getString(9));
						resp_time 	        = getDoubleValue(rs.getString(10));
						actv_req_count      = getDoubleValue(rs.getString(11));
						pending_req_count   = getDoubleValue(rs.getString(12));
						active_thread_count = getDoubleValue(rs.getString(13));
						thread_count  	    = getDoubleValue(rs.getString(14));
						open_file_count     = getDoubleValue(rs.getString(15));

						// This stores this row's uptime before the file is read. The file still
						// holds the previous poll's value for this service because the write
						// happens only after the comparison.
						curUptime.put(service_name, new String(tempUpTime));
						// The file is read again for every row, so prevHashUptime also takes in
						// values written for earlier rows of the same poll.
						readDoubleFromFile();

						String prevUpTime = (String)prevHashUptime.get(service_name);
						if(prevUpTime == null){
								System.out.println("Previous up time is null in HanaServiceTest");
						}
						else{
							 double previousUpTime = Double.parseDouble(prevUpTime);
							 // An uptime lower than the saved one means the service started again
							 // between polls. For example, saved 500.0 and now 3.5 gives
							 // uptimeDropped = 1.
							 if (uptime_sec < previousUpTime){
								 uptimeDropped = 1;
							 }
						}

						// The file is truncated and rewritten with all curUptime entries after
						// each row.
						writeDoubleToFile();
						// Measure order: status, uptime, requests/s, response time, active
						// requests, pending requests, active threads, threads, open files, then
						// optionally uptime dropped.
						ArrayList resultList =new ArrayList();
						resultList.add(new Double(active_status));
						resultList.add(new Double(uptime_sec));
						resultList.add(new Double(req_per_sec));
						resultList.add(new Double(resp_time));
						resultList.add(new Double(actv_req_count));
						resultList.add(new Double(pending_req_count));
						resultList.add(new Double(active_thread_count));
						resultList.add(new Double(thread_count));
						resultList.add(new Double(open_file_count));

						// The tenth value is added only when more than nine measures are
						// configured.
						if (measureCount > 9){
							resultList.add(new Double(uptimeDropped));
						}
						System.out.println("activeStatus       " +active_status);
						System.out.println("upTime  \t       " +uptime_sec);
						System.out.println("reqPerSec          " +req_per_sec);
						System.out.println("responceTime       " +resp_time);
						System.out.println("activeReqCount     " +actv_req_count);
						System.out.println("pendingReqCount    " +pending_req_count);
						System.out.println("activeThreadCount  " +active_thread_count);
						System.out.println("threadCount        " +thread_count);
						System.out.println("openFilecount      " +open_file_count);
						
						System.out.println("Arraylist values are ");


						System.out.println("INFO" + "  " +info+  "  "+ "Measures" +"  " +resultList);
						// Each service becomes its own measure set, keyed by service name.
						addNewMeasure(service_name,resultList);

					}//while(rs.next())

				}//Try
				catch(SQLException e)
				{
					logToErrorFile("ERROR :",entity + " SQL Error in computeMeasures targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo, e.toString());
					System.out.println("ERROR : Exception occured in "+entity+ "targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" Exception:" + e.toString());
					e.printStackTrace();
					return;
				}
				catch(Exception e)
				{
					logToErrorFile("ERROR :",entity +" computeMeasures targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo, e.toString());
					System.out.println("ERROR : Exception occured in "+entity+ "targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" Exception:" + e.toString());
					e.printStackTrace();
					return;
				}
				finally
				{
					try{
						closeRs(rs);
						closeSt(st);
						closeConn(conn);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
		}

	/**
	 * Null, empty or "none" (any case) becomes "-"; anything else is returned unchanged.
	 */
	private String getStringValue(String value)
	{
		String str = "";
		if(value == null || value.length() == 0 || value.equalsIgnoreCase("none"))
			str =  "-".toString();
		else str = value;
		return str;
	}

	/**
	 * Null, empty, "none" or text that fails to parse after trimming all give 0.0, so a missing
	 * column reads as zero.
	 */
	private double getDoubleValue(String value)
	{
		double num = 0.0;
		if(value == null || value.length() == 0 || value.equalsIgnoreCase("none"))
			num =  0.0;
		else
		{
			try
			{
				num = Double.parseDouble(value.trim());
			}
			catch(Exception e)
			{
				num = 0.0;
			}
		}
		return num;
	}

	private double statusCheck(String status)
	{
		double stat = 0.0;
		int index=-1;
		try{
					// indexOf uses equals, so null or unlisted text gives -1, which maps to 0.0
					// like "NO".
					index=statusArrayList.indexOf(status);
					if(index==-1 || index==0)
						stat=0.0;
					else if(index==1)
						stat=1.0;
					else if(index==2)
						stat=2.0;
					else if(index==3)
						stat=3.0;
					else if(index==4)
						stat=4.0;

		}catch(Exception ex){
			return stat;
		}
		if(debug) System.out.println("["+entity+"]  "+"DB Status is   :"+statusArrayList.get(index));
		return stat;
	}
	private void closeRs(ResultSet rs){
    try { if (rs != null) { rs.close(); rs = null;}} catch (Exception e) { }
  }

	private void closeSt(Statement st){
    try { if (st != null) { st.close(); st = null;}} catch (Exception e) { }
  }

	private void closeConn(Connection conn){
    try { if (conn != null) { conn.close(); conn = null;}} catch (Exception e) { }
  }

	/**
	 * Reads lines of the form name=uptime into prevHashUptime. A missing file leaves the map
	 * unchanged. A line without "=" throws at the second nextToken, which ends the reading for
	 * this call, but entries already read are kept.
	 */
	private void readDoubleFromFile(){

		try{

			if(!logFile.exists()){return;}
			dis = new DataInputStream(new FileInputStream(logFile));
			String line = null;

			while((line = dis.readLine()) != null){
				 StringTokenizer st = new StringTokenizer(line,"=");
				 String hostname = st.nextToken();
				 String uptime = st.nextToken();
				 prevHashUptime.put(hostname,new String(uptime));
			}


		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				// If the file could not be opened, dis is null and the close throws, which the
				// empty catch absorbs.
				dis.close();
			}catch(Exception ex){

			}
				dis = null;
		}

	}

	 /**
	  * Writes one name=uptime line per curUptime entry, in Hashtable enumeration order, replacing
	  * the file's previous contents.
	  */
	 private void writeDoubleToFile(){


		try{
			// Opening without append truncates the file, so only the current map's entries
			// survive.
			dos = new DataOutputStream(new FileOutputStream(logFile));
			String hostname = "";
			for(Enumeration e = curUptime.keys(); e.hasMoreElements();){
				hostname = (String)e.nextElement();
				String uptime = (String)curUptime.get(hostname);
				String temp = hostname+"="+uptime;
				dos.writeBytes(temp);
				dos.writeBytes("\n");
				dos.flush();
			}


		}catch(Exception e){
			e.printStackTrace();
		}
		finally{

			try{
				dos.close();
			}catch(Exception e){

			}
			dos = null;

		}
	}
	/**
	 * Locale.ROOT makes the format use '.' as the decimal separator, so parseDouble can read it
	 * back on any default locale. DecimalFormat rounds HALF_EVEN by default.
	 */
	private double roundDouble(double val){
		DecimalFormat decimal = new DecimalFormat(".##", DecimalFormatSymbols.getInstance(Locale.ROOT));
		val = Double.parseDouble(decimal.format(val));
		return val;
	}

	/*
		 Splits str at every occurrence of delim, where delim is matched as a
		 whole string. Empty pieces are kept; a null or empty str gives an
		 empty list.
 		 */
		protected ArrayList myTokenizer(String str, String delim)
		{
		if ((str == null) || (str.length() == 0))
			return (new ArrayList());
		ArrayList ret = new ArrayList();
		int last  = 0;
		// Example: str "a::b::" and delim "::" gives "a" (pos 1, last 3), then "b" (pos 4, last
		// 6), then the empty tail, so ["a","b",""].
		int pos   = str.indexOf(delim);
		int len   = delim.length();
		while (pos >= 0)
		{
			ret.add(str.substring(last,pos));
			last  = pos + len;
			pos   = str.indexOf(delim, last);
		}
		// The text after the last delimiter is always added, so a string with no delimiter gives a
		// one-element list.
		ret.add(str.substring(last));
		return ret;
	}
	
	/**
	 * Runs "hostname" on the target over SSH or rexec. Returns null when there is no output or an
	 * error, the single output line when there is exactly one, and "" when there are several.
	 */
	private String getHostName(String connectionType, String targetHost, int port, String user, String password){
		String path = "";
		String connectiontype = connectionType;
		String targethost = targetHost;
		int targetport = port;
		String alUser = user;
		String alpwd = password;
		boolean isSSH = connectiontype.equalsIgnoreCase("ssh");
		boolean isRexec = connectiontype.equalsIgnoreCase("rexec");
		String command = "hostname";
		ArrayList outData = null;
		try{
			
			if(isSSH){
				
				// With the Java SSH client the result must be a two-element list; its first
				// element is taken as the command output.
				if(EgMainAgent.bUseJavaSshForRemoteAgent){
					EgJavaSSH e = new EgJavaSSH(targethost,targetport,alUser,alpwd,alencrypt, alkeyfile, EgMainAgent.TIME_OUT_JavaSsh);
  	        ArrayList<ArrayList> temp = null;
  	        temp = e.executeCommand( command );
					if(temp != null && temp.size() == 2)
					outData = temp.get(0);
				 }else{
					outData = EgSSHUtil.getExecResults(targethost,targetport,alUser,alpwd,command);
				 }
			}
			else if(isRexec){
				outData = EgRexecUtil.getExecResults(targethost,targetport,alUser,alpwd,command);
			}
			int count = 0;
			if(outData != null)
				count = outData.size();
			// An empty output is logged and turned into null, so the caller sees it as a failed
			// lookup.
			if(count <= 0){
				
				System.out.println("Problem while executing the command "+command+" for "+targethost);
				logToErrorFile("ERROR  :", entity, "Problem while executing the command "+command+" for "+targethost);
				outData = null;
			}
		}catch(Exception e){
				e.printStackTrace();
				System.out.println("Problem while executing the command "+command+" for "+targethost);
				logToErrorFile("ERROR  :", entity, "Problem while executing the command "+command+" for "+targethost);
			outData = null;
		}
		System.out.println(entity+" getHostName() outdata:"+outData+" for "+targethost);		
		if(outData == null)			
			return null;					
		else if(outData.size() == 1)
			path = (String)outData.get(0);			
		return path;
	}
	

	//main method start
	public static void main(String args[]){
		// Runs a single poll with an empty parameter table.
		HanaServiceTest hInst = new HanaServiceTest(args);
		Hashtable measureHash = new Hashtable();
		hInst.computeMeasures(measureHash);
	}
	//main method end
}
