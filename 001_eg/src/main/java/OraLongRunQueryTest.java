/*
 * Finds SQL statements whose average elapsed time per execution is above a set threshold and whose
 * cursor belongs to a current user session. The count of such statements is the single measure,
 * and up to ten formatted rows per run are kept for detail display. The constructor normalises the
 * parameters and loads a field separator that all instances share. On its first successful call,
 * computeMeasures detects the server version and Data Guard setup, then picks one of several query
 * texts, runs it and appends rows to RunningList. A companion detail class reads RunningList, and
 * freeTest replaces it with an empty list.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class OraLongRunQueryTest extends GenericTest
{
	public String user ;
	public String passwd ;
	public String oraSid ;
	/**
	 * Threshold in whole seconds, kept as text because it is pasted into the SQL as a literal;
	 * defaults to 6.
	 */
	public String seconds;
	public String DDQueryFullText;
	/**
	 * True when displayQuery_FullText is "true" or "yes" in any case; it selects the sql_fulltext
	 * variant of the non-multitenant version-10 query.
	 */
	private boolean QueryTextvalue=false;
	private static final int i_measureCount 		= 1;
	/**
	 * Shared by every instance and loaded lazily in the constructor; an empty value means it has
	 * not been loaded yet.
	 */
	private static String fieldSep					= new String("");
	/**
	 * Lock object for the one-time load of fieldSep.
	 */
	private static String sync0						= new String("x"); 
	/**
	 * Holds rows of eleven fieldSep-joined fields; computeMeasures only appends, so the list grows
	 * across calls until freeTest replaces it.
	 */
	public ArrayList RunningList = new ArrayList();
	private boolean foundVersion = false;
	private boolean isSql9 = false;
	private boolean isSql10 = false;
	private boolean isOracle12c = false;
	private boolean isCDB = false;
	/**
	 * Counts skipped runs against a container database so that the info message is logged on the
	 * first skip and then once every four skips.
	 */
	private int msgLogCounter = 0;
	private boolean isMultitenantDb = false;
	private boolean isDataguardEnabled = false;
	/**
	 * Stays true until the version lookup succeeds, so a failed lookup is retried on the next
	 * call.
	 */
	private boolean isInitCheckNeeded = true;
	
	public void freeTest(){
		RunningList = new ArrayList();
	}
		
	public OraLongRunQueryTest(String param[])
	{
		super(param);
		setMeasureCount(i_measureCount);
		user				= this.getValueForParam("user");
		passwd 				= this.getValueForParam("password");
		oraSid				= this.getValueForParam("info");
		seconds				= this.getValueForParam("elapsed_time");
		DDQueryFullText		= this.getValueForParam("displayQuery_FullText");
		if(DDQueryFullText!=null && (DDQueryFullText.equalsIgnoreCase("true") || DDQueryFullText.equalsIgnoreCase("yes")))
		{
			QueryTextvalue =true;
		}
		// elapsed_seconds is a fallback name, read only when elapsed_time is absent.
		if (seconds == null){
			seconds = this.getValueForParam("elapsed_seconds");
		}
		// Null, "NULL" or "none" in any case mean no value: credentials and SID become empty, and
		// the threshold becomes 6.
		if(user == null || user.equalsIgnoreCase("NULL") || user.equalsIgnoreCase("none"))
			user = "";
		if(passwd == null || passwd.equalsIgnoreCase("NULL") || passwd.equalsIgnoreCase("none"))
			passwd = "";
		if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
			oraSid = "";	
		if(seconds == null || seconds.equalsIgnoreCase("NULL") || seconds.equalsIgnoreCase("none"))
			seconds = "6";
		
		setSid(oraSid);
		isNewDynamicInfoTest = true;
		
		/******  get the runningQuery field separator from EgTesterInfo update it with synchronized block ******/
		if (fieldSep.length() == 0){
			synchronized(sync0){
				if (fieldSep.length() == 0){
					EgTesterInfo ti = new EgTesterInfo("agent");
					fieldSep = ti.getDDSeparator1();
				}
			}
		}
		
	}

	public void computeMeasures(Hashtable hash)
	{
		 
        // First-call setup; Data Guard availability is stored even if the version lookup below
        // fails.
        if(isInitCheckNeeded){
            isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, user, passwd, debug, reportingName);
		
		ArrayList oracleVersionDetailList = new ArrayList();
		String key = (reportingName + ":" + oraSid).toString();
		oracleVersionDetailList = ConnectionManager.getOracleVersionDetail(key);
		
			// The list needs at least three entries: [0] the major version as an Integer, [1]
			// "true" for a container database, and [2] "true" for multitenant, which is read only
			// from version 12.
			if(oracleVersionDetailList != null && oracleVersionDetailList.size()>2){
				int oracleVersion = (Integer) oracleVersionDetailList.get(0);
				String oracleVersionString = (String) oracleVersionDetailList.get(1);
				if(oracleVersionString.equalsIgnoreCase("true")){
					isCDB = true;
				}
				
				if(oracleVersion >= 12){
					isOracle12c  = true;
					String multitenantString = (String) oracleVersionDetailList.get(2);
					if(multitenantString.equalsIgnoreCase("true")){
						isMultitenantDb = true;
					}
				}
				// Version 10 and up sets isSql10 and version 9 sets isSql9. Below 9 both stay
				// false, which the check after the Data Guard block turns into the -5 measure.
				if(oracleVersion >= 10)
				{
					isSql10  = true;
				}
				else if(oracleVersion < 9)
					isSql9  = false;
				else if(oracleVersion == 9)
					isSql9  = true;
				 foundVersion = true;
			} else {
				// No measure is added and isInitCheckNeeded stays true, so the lookup repeats on
				// the next call.
				logToErrorFile("Error  :" , entity, "Failed to find the Oracle version detail for targetHost:"+targetHost+" reportingName :"+reportingName + " Port :"+portNo + " SID :"+oraSid);
				return;
			}		
			isInitCheckNeeded = false;
		}
		
		// With Data Guard the run is skipped in three cases: no status is returned, this
		// reportingName:oraSid has no entry, or the role at index 2 is not PRIMARY while the
		// status at index 3 is MOUNTED.
		if(isDataguardEnabled){
			Hashtable dgRoleStatus = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, user, passwd, debug, reportingName);
			if(dgRoleStatus == null || dgRoleStatus.size() ==0){
             	return;
			}else{
				ArrayList dgStatusList = (ArrayList) dgRoleStatus.get(reportingName+":"+oraSid);
				if(dgStatusList != null && dgStatusList.size() >0){
					String dgRole = (String) dgStatusList.get(2);
					String dgStatus = (String) dgStatusList.get(3);
					if(!dgRole.equalsIgnoreCase("PRIMARY") && dgStatus.equalsIgnoreCase("MOUNTED")){
						return;
					}
				}else{
					return;
				}
			}
		}
		ArrayList valuesOC = new ArrayList();

		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		int totalRows = 0;
		// After a successful setup foundVersion is true, so this fires for versions below 9 and
		// reports -5 in place of a row count.
		if(foundVersion && !isSql9 && !isSql10)
		{
			valuesOC.add(new Double(-5));
			addNewMeasure(valuesOC);
			return;
		}
		
		String sid = "";
		String serial = "";
		String terminal = "";
		String username = "";
		String osuser = "";
		String machine = "";
		String program = "";
		String elapsed_time = "";
		String avg_elapsed_time = "";
		String executions = "";
		String sql_text = "";
		
		String elapsed_sec = "";
		// Appending six zeros turns whole seconds into microseconds, the unit of v$sqlarea
		// elapsed_time. For example "6" becomes "6000000", so statements averaging more than six
		// seconds per execution match.
		String tempString = seconds + "000000";
		// Version 9 query: joins sessions to cursors by address and hash value, and decode turns
		// zero executions into null so the division yields null instead of failing.
		StringBuffer query = new StringBuffer("select "
			+		"se.sid,"
			+		"se.serial#,"
			+		"se.terminal,"
			+		"se.username,"
			+		"se.osuser,"
			+		"se.machine,"
			+		"se.program,"
			+		"sq.address,"
			+		"sq.hash_value,"
			+		"sq.elapsed_time,"
			+		"sq.executions,"
			+		"round((sq.elapsed_time/sq.executions)/(1000*1000),4) avg_time_per_exec_secs,"
			+		"sq.sql_text sql_text "
			+		"from  "
			+		         "(select sid,serial#"
			+		         ", sql_hash_value,sql_address,nvl(username,NULL) as username,osuser,machine,program,terminal "
			+		         "from v$session where username IS NOT NULL ) se, "
			+		         	"(select sql_text,address,hash_value,decode(executions,0,null,executions) executions,  elapsed_time from  v$sqlarea where  executions is not null ) sq "
			+		         "where se.sql_address=sq.address "
			+		         "and se.sql_hash_value=sq.hash_value "
			+		         "and (sq.elapsed_time/sq.executions) > "+tempString+" order by sq.elapsed_time/sq.executions desc ");

		// Version 10 and later also join on sql_id and keep only cursors with executions > 0.
		if(isSql10 )
		{
			query = new StringBuffer("SELECT "
				+		"se.sid,"		
				+		"se.serial#,"	
				+		"se.terminal,"	
				+		"se.username,"	
				+		"se.osuser,"	
				+		"se.machine,"	
				+		"se.program,"	
				+		"sq.address,"	
				+		"sq.hash_value,"	
				+		"sq.elapsed_time,"	
				+		"sq.executions,"	
				+		"round(sq.avg_time_per_exec_micsec/(1000*1000),4) avg_time_per_exec_secs,"	
				+		"sq.sql_text sql_text "	
				+		"FROM "	
				+		"(select sql_text,sql_id,address,hash_value,elapsed_time/executions avg_time_per_exec_micsec,elapsed_time,EXECUTIONS from v$sqlarea WHERE executions > 0) sq,"	
				+		"(select sid,serial#,sql_id,sql_hash_value,sql_address,nvl(username,NULL) as username,osuser,machine,program,terminal from v$session where username IS NOT NULL) se "	
				+		"where sq.sql_id=se.sql_id and sq.hash_value=se.sql_hash_value and sq.address=se.sql_address and "	
				+		"avg_time_per_exec_micsec > "+tempString
				+		" ORDER BY avg_time_per_exec_micsec desc");
			if(QueryTextvalue)
			{
				 // Same query with sql_fulltext aliased as sql_text, so the row-reading code below
				 // does not change.
				 query = new StringBuffer("SELECT "
					+		"se.sid,"		
					+		"se.serial#,"	
					+		"se.terminal,"	
					+		"se.username,"	
					+		"se.osuser,"	
					+		"se.machine,"	
					+		"se.program,"	
					+		"sq.address,"	
					+		"sq.hash_value,"	
					+		"sq.elapsed_time,"	
					+		"sq.executions,"	
					+		"round(sq.avg_time_per_exec_micsec/(1000*1000),4) avg_time_per_exec_secs,"	
					+		"sq.sql_fulltext sql_text "	
					+		"FROM "	
					+		"(select sql_fulltext,sql_id,address,hash_value,elapsed_time/executions avg_time_per_exec_micsec,elapsed_time,EXECUTIONS from v$sqlarea WHERE executions > 0) sq,"	
					+		"(select sid,serial#,sql_id,sql_hash_value,sql_address,nvl(username,NULL) as username,osuser,machine,program,terminal from v$session where username IS NOT NULL) se "	
					+		"where sq.sql_id=se.sql_id and sq.hash_value=se.sql_hash_value and sq.address=se.sql_address and "	
					+		"avg_time_per_exec_micsec > "+tempString
					+		" ORDER BY avg_time_per_exec_micsec desc");
	
			}  
			
		}

		try 
		{
			Properties props = new Properties();			
			props.put("user", user);
			props.put("password", passwd);
			props.put("SetBigStringTryClob", "true");

			if(isMultitenantDb){
				// A container database is never queried. Trace: counter 0 logs and becomes 1,
				// calls two to four raise it to 4 silently, and the fifth call sees 4 > 3, logs
				// and restarts, so one message appears per four skips.
				if(isCDB){
					if(msgLogCounter > 3 || msgLogCounter == 0){                    
						logToErrorFile("INFO" , "OraLongRunQueryTest doesnot run for CDB : ", "targetHost:"+targetHost+" reportingName :"+reportingName + " Port :"+portNo + " SID :"+oraSid);
						msgLogCounter = 0;					
					}
					msgLogCounter = msgLogCounter + 1 ;
					return;
				}
				
				// For pluggable databases the version-10 query is restricted to con_id > 0 in both
				// views and opened through getOraServiceConn instead of getConnection.
				query = new StringBuffer("SELECT "
				+		"se.sid,"		
				+		"se.serial#,"	
				+		"se.terminal,"	
				+		"se.username,"	
				+		"se.osuser,"	
				+		"se.machine,"	
				+		"se.program,"	
				+		"sq.address,"	
				+		"sq.hash_value,"	
				+		"sq.elapsed_time,"	
				+		"sq.executions,"	
				+		"round(sq.avg_time_per_exec_micsec/(1000*1000),4) avg_time_per_exec_secs,"	
				+		"sq.sql_text sql_text "	
				+		"FROM "	
				+		"(select sql_text,sql_id,address,hash_value,elapsed_time/executions avg_time_per_exec_micsec,elapsed_time,EXECUTIONS from v$sqlarea WHERE con_id>0 and executions > 0) sq,"	
				+		"(select sid,serial#,sql_id,sql_hash_value,sql_address,nvl(username,NULL) as username,osuser,machine,program,terminal from v$session where con_id>0 and username IS NOT NULL) se "	
				+		"where sq.sql_id=se.sql_id and sq.hash_value=se.sql_hash_value and sq.address=se.sql_address and "	
				+		"avg_time_per_exec_micsec > "+tempString
				+		" ORDER BY avg_time_per_exec_micsec desc");
				
				if(QueryTextvalue)
				{
					query = new StringBuffer("SELECT "
					+		"se.sid,"		
					+		"se.serial#,"	
					+		"se.terminal,"	
					+		"se.username,"	
					+		"se.osuser,"	
					+		"se.machine,"	
					+		"se.program,"	
					+		"sq.address,"	
					+		"sq.hash_value,"	
					+		"sq.elapsed_time,"	
					+		"sq.executions,"	
					+		"round(sq.avg_time_per_exec_micsec/(1000*1000),4) avg_time_per_exec_secs,"	
					+		"sq.sql_text sql_text "	
					+		"FROM "	
					+		"(select sql_text,sql_id,address,hash_value,elapsed_time/executions avg_time_per_exec_micsec,elapsed_time,EXECUTIONS from v$sqlarea WHERE con_id > 0 and executions > 0) sq,"	
					+		"(select sid,serial#,sql_id,sql_hash_value,sql_address,nvl(username,NULL) as username,osuser,machine,program,terminal from v$session where con_id>0 and username IS NOT NULL) se "	
					+		"where sq.sql_id=se.sql_id and sq.hash_value=se.sql_hash_value and sq.address=se.sql_address and "	
					+		"avg_time_per_exec_micsec > "+tempString
					+		" ORDER BY avg_time_per_exec_micsec desc");
				}  
				con = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, props, debug);		
			}else{
				con = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, props, debug);			
			}
			
			if(con == null)
			{
				logToErrorFile("Error  :" , entity, "Connection is null targetHost:"+targetHost+" reportingName :"+reportingName + " Port :"+portNo + " SID :"+oraSid);
				return;
			}
	
	
			try
			{
				// A scrollable result set is needed so that last() can count rows before the loop
				// rewinds with beforeFirst().
				stmt = con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			}
			catch(Exception zz1)
			{
				// The connection is closed here and the method returns without adding a measure;
				// the finally block still runs.
				logToErrorFile("Error :" , "OraLongRunQuery Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName + " Port :"+portNo + " SID :"+oraSid, zz1.toString());
				zz1.printStackTrace();
				try{
					if(con != null){
						con.close();
					}
				}catch(Exception e1){}
				return;
			}
			rs = stmt.executeQuery(query.toString()); 
			// last() returns false on an empty result, leaving totalRows at 0.
			if (rs.last())
			  	totalRows = rs.getRow();
			rs.beforeFirst();
			String rowValue = null;
	        int eachElement = 0;
			while (rs.next())
			{
				// Replaced on every row, so after the loop valuesOC holds only the row count added
				// below.
				valuesOC = new ArrayList();

				sid						= rs.getString("sid");
				serial					= rs.getString("serial#");
				terminal                = rs.getString("terminal");
				if(terminal == null || terminal.trim().length() == 0 || terminal.trim().equalsIgnoreCase("null"))
					terminal = "-";
				username				= rs.getString("username");
				osuser					= rs.getString("osuser");
				if(osuser == null  || osuser.trim().length() == 0 || osuser.trim().equalsIgnoreCase("null"))
					osuser = "-";
				machine					= rs.getString("machine");
				if(machine == null || machine.trim().length() == 0 || machine.trim().equalsIgnoreCase("null"))
					machine = "-";
				program					= rs.getString("program");
				if(program == null || program.trim().length() == 0 || program.trim().equalsIgnoreCase("null"))
					program = "-";
				elapsed_time			= rs.getString("elapsed_time");
				// A missing time becomes "-", which fails to parse below and gives elapsed_sec
				// "0".
				if(elapsed_time == null || elapsed_time.trim().length() == 0 || elapsed_time.trim().equalsIgnoreCase("null"))
					elapsed_time = "-";
				elapsed_sec				= " ";
				avg_elapsed_time		= rs.getString("avg_time_per_exec_secs");
				executions				= rs.getString("executions");
				// Converts microseconds to seconds: 12345678 becomes 12.345678 before round to
				// four places.
				try{
					if (elapsed_time != null && elapsed_time.trim().length() > 0)
						elapsed_sec =round((Double.parseDouble(elapsed_time)/1000000),4);
				}catch(Exception e){
					elapsed_sec = "0";
				}
				sql_text				= rs.getString("sql_text");
				
				// join the statement lines into a single line
				if (sql_text != null && sql_text.length() > 0){
					StringBuffer sbuffer = new StringBuffer();
					StringTokenizer st = new StringTokenizer( sql_text, "\n");
					while ( st.hasMoreTokens()) {
					    sbuffer.append((st.nextToken()).trim());
					}
					sql_text = sbuffer.toString();					
				}
				if(sql_text == null || sql_text.trim().equalsIgnoreCase("null") || sql_text.trim().length() == 0)
					sql_text = "-";
				// Eleven fields with serial before sid; the detail class passes each string to
				// addLine unchanged.
				rowValue = serial + fieldSep + sid + fieldSep + terminal + fieldSep + username + fieldSep + osuser + fieldSep + machine + fieldSep + program + fieldSep + avg_elapsed_time + fieldSep + executions + fieldSep + elapsed_sec + fieldSep + sql_text;
				RunningList.add(rowValue);
				eachElement++;
				// The query sorts by average time descending, so only the ten slowest statements
				// are kept while totalRows still counts them all.
				if(eachElement == 10 )
				{
					break;
				}
			}
			// The measure is the full count of matching statements, not the number of rows kept.
			valuesOC.add(new Double(totalRows));
			addNewMeasure(valuesOC);
			
		}
		catch(Exception ze)
		{
			// On failure no measure is added, and rows already appended stay in RunningList.
			logToErrorFile("Error  :" , entity+" ComputeMeasures() exception while uploading targetHost:"+targetHost+" reportingName :"+
			reportingName + " Port :"+portNo + " SID :"+oraSid, ze.toString());
			System.out.println("Exception occurred in OraLongRunQueryTest.computeMeasures() targetHost:"+targetHost+" reportingName :"+reportingName + " Port :"+portNo + " SID :"+oraSid+" "+ze.toString());
			ze.printStackTrace();
		}
		finally
		{
		    // Closes in reverse order of opening, skipping anything not opened; errors during
		    // closing are ignored.
		    try {
		    	if(rs != null)  { rs.close();  }
		    	if(stmt != null)  { stmt.close();  }
		    	if(con != null)  { con.close(); }
		    } catch(Exception ze5)  {}
		} // finally
	}
	
	/**
	 * Runs one collection with the command-line parameters and an empty hash.
	 */
	public static void main(String args[])
	{ 
		Hashtable hash = new Hashtable();
		OraLongRunQueryTest OraLongRunQueryobj = new OraLongRunQueryTest(args);
		OraLongRunQueryobj.computeMeasures(hash);
	}
	
}
