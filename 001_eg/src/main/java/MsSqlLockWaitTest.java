/*
 * Collects SQL Server lock-wait measures: each computeMeasures call opens a connection through
 * ConnectionManager, runs one query for sessions waiting on a lock held by another session, and
 * groups the rows by lock request mode. For each mode it counts the waiters and averages their
 * wait in seconds, then adds a two-value measure under the mode's description from descriptor;
 * described modes with no waiters get zeros. Every row is also joined with fieldSep into a detail
 * line and kept in sqlLockWaitTableDD by description, which MsSqlLockWaitTest_DD reads until
 * freeTest replaces the table. The constructor reads the connection parameters, while the server
 * version check runs only on the first computeMeasures call and, if it fails, every later call
 * returns without measures.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class MsSqlLockWaitTest extends GenericTest
{
/**
 * Each measure carries two values, the waiter count and the average wait in seconds, added in that
 * order.
 */
private static final int i_measureCount = 2 ; // Default Measure count.
   
	/**
	 * Maps a lock description such as "Exclusive" to an ArrayList of detail lines; computeMeasures
	 * only appends to it, so lines build up across calls until freeTest swaps in a new table.
	 */
	public Hashtable sqlLockWaitTableDD = new Hashtable() ;
	/**
	 * Filled with the defLocks codes on the first computeMeasures call; used to emit zero measures
	 * for modes that had no waiters in a poll.
	 */
	public ArrayList infolist = new ArrayList() ;

	private String user = new String("") ;
	private String passwd = new String("") ;
	private String instance = new String("") ;
	private String domain = new String("");
	private String ssl = "false";
	private Connection conn = null;
    private boolean firstTime = true ;
    /**
     * Shared by all instances and loaded once from EgTesterInfo in the constructor; it separates
     * the 21 fields of each detail line.
     */
    private static String fieldSep = new String("") ;	
    /**
     * Lock mode codes that get zero measures when they have no waiters; each code has an entry in
     * descriptor.
     */
    private static String [] defLocks = {"S","U","X","BU","IS","IX","SIX","IU","SIU","UIX","Sch-M","Sch-S"};
    /**
     * Filled by the first constructor to run; a mode code missing from it gets neither a measure
     * nor detail rows.
     */
    private static Hashtable descriptor = new Hashtable();
    /**
     * Used only as the monitor for loading fieldSep.
     */
    private static String fieldSepLock = new String("x");
    /**
     * Result of the one-time version check; validCheckDone keeps that check from running again.
     */
    private  boolean isvalidTest 		= false;
    private  boolean validCheckDone 	= false;
    private  boolean isNTLMv2 = false;
	public String useoption = "";
    public MsSqlLockWaitTest(String[] args)
    {
        super(args);
        setMeasureCount(i_measureCount) ;
		// The map is static, so only the first instance fills it.
		if(descriptor.size() == 0){
			descriptor.put("S","Shared");
			descriptor.put("U","Update");
			descriptor.put("X","Exclusive");
			descriptor.put("BU","Bulk Update");
			descriptor.put("IS","Intent Shared");
			descriptor.put("IX","Intent Exclusive");
			descriptor.put("SIX","Shared Intent Exclusive");
			descriptor.put("IU","Intent Update");
			descriptor.put("SIU","Shared Intent Update");
			descriptor.put("UIX","Update Intent Exclusive");
			descriptor.put("Sch-M","Schema Modification");
			descriptor.put("Sch-S","Schema Stability");
		}
		isNewDynamicInfoTest = true;
		this.user = getValueForParam("user") ;
		this.passwd = getValueForParam("password") ;
		this.instance = getValueForParam("instance") ;
		this.domain = getValueForParam("domain") ;
		this.ssl = getValueForParam("ssl");
		// "NULL" and "none" in any case mean the same as a missing value, namely an empty string.
		if(user == null || user.equalsIgnoreCase("NULL") || user.equalsIgnoreCase("none")) user = "" ;
		if(passwd == null || passwd.equalsIgnoreCase("NULL") || passwd.equalsIgnoreCase("none")) passwd = "" ;
		if(instance == null || instance.equalsIgnoreCase("NULL") || instance.equalsIgnoreCase("none")) instance = "" ;
		if(domain == null || domain.equalsIgnoreCase("NULL") || domain.equalsIgnoreCase("none")) domain = "";
		
		String isNTLMv2Str = getValueForParam("isntlmv2");
		// Only "true", "yes" or "y" (trimmed, any case) turn NTLMv2 on; a missing value leaves it
		// off.
		if (isNTLMv2Str != null && (isNTLMv2Str.trim().equalsIgnoreCase("true") || isNTLMv2Str.trim().equalsIgnoreCase("yes") || isNTLMv2Str.trim().equalsIgnoreCase("y")))
			isNTLMv2 = true;
		else
			isNTLMv2 = false;
		
		// "y" and "yes" are turned into "true"; any other value, including null, is passed on
		// unchanged.
		if(ssl != null && (ssl.trim().equalsIgnoreCase("y") || ssl.trim().equalsIgnoreCase("yes")) ){ ssl = "true";}
		// The returned option string is kept and passed to every later getConnection and
		// checkVersion call, always for the master database.
		useoption = ConnectionManager.establishConnection(entity, targetHost,user,passwd,instance,"master",portNo,ssl,isNTLMv2,domain, debug);
		infoProperties = ConnectionManager.getProperties(user, passwd, domain, isNTLMv2);

        //If DDinfo is needed
        if(fieldSep.length() == 0) {
            // The second check inside the lock stops a thread from reloading the separator after
            // another thread has set it.
            synchronized (fieldSepLock) {
                if(fieldSep.length() == 0) fieldSep = new EgTesterInfo("agent").getDDSeparator1();
            }
        }
        needAgentlessDD = true;
    }

	/**
	 * Ensures the unsupported-version message is logged once per instance, not on every poll.
	 */
	private boolean isMessageLogged = false;
	private Properties infoProperties;
    /**
     * The params table is not read; results go out through addNewMeasure and sqlLockWaitTableDD.
     */
    public void computeMeasures(Hashtable params)
    {
		//Check the server version once
		if(!validCheckDone){
			validCheckDone 	= true;
			// The message below says lock-wait support starts with SQL Server 2005.
			isvalidTest = ConnectionManager.checkVersion(entity, targetHost,useoption,infoProperties, debug);
			for (int e = 0; e < defLocks.length; e++)
			{
				String let = defLocks[e];
				infolist.add(let);
			}
		}
		if(!isvalidTest){					
			if(!isMessageLogged){
				isMessageLogged = true;
				logToErrorFile("Info :"," MsSqlLockWaitTest support from MsSql server 2005 onwards ", targetHost);
			}
			isNewDynamicInfoTest = true;
			return;
		}	
		
		Hashtable lockCount = new Hashtable();
		Hashtable lockWaitTime = new Hashtable();
        
		String wait_session_id = "" ;
		String wait_host_name = "";
		String wait_program_name = "";  
		String wait_client_interface_name = "" ;
		String wait_login_name = "";  
		String wait_nt_domain = "" ;
		String wait_nt_user_name = "" ;
		String db_name = "";
		String resource_type = "";
		String request_mode = "";
		String request_status = "" ;
		String request_owner_type = "" ;
		String wait_duration_mill_sec = "" ;
		String hold_session_id = "" ;
		String hold_host_name = "" ;
		String hold_program_name = "";
		String hold_client_interface_name = "" ;
		String hold_login_name = "" ;
		String hold_nt_domain = "" ;
		String hold_nt_user_name = "" ;
		String query_text = "";
		int lock_count = 0;
		double wait_duration_sec_d = 0.0D;
		double wait_avg_sec_d = -5.0D;
		String line = null;
		ResultSet rs = null ;
		// A new connection is taken on every call and closed in the finally block.
		conn = ConnectionManager.getConnection(entity, targetHost, useoption, infoProperties, debug);
		if (conn == null) {
			logToErrorFile("ERROR:",entity, " connection is null for targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " Instance : " + instance) ;
			return ;
		}
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
		} catch(Exception ex) {
			logToErrorFile("ERROR:",entity + " Failed to Create Statement targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " Instance : " + instance ,ex.toString());
			ex.printStackTrace() ;
			if(conn != null) closeConn(conn) ;
			return ;
		}
		
		try
		{
			//Query to get wait sessions
			rs = stmt.executeQuery("SELECT w.Session_id as Wait_Session_id, w.host_name as Wait_Host_Name, w.program_name as Wait_Program_Name, w.client_interface_name as Wait_Client_Interface_Name, w.login_name as Wait_Login_Name, w.nt_domain as Wait_NT_Domain, w.nt_user_name as Wait_NT_User_Name, DbName = DB_NAME(l.resource_database_id), l.resource_type as Resource_Type, l.request_mode as Request_Mode, l.request_status, l.request_owner_type, b.wait_duration_ms as Wait_Duration_MillSec, a.blocking_session_id as Hold_Session_id, h.host_name as Hold_Host_Name, h.program_name as Hold_Program_Name, h.client_interface_name as Hold_Client_Interface_Name, h.login_name as Hold_Login_Name, h.nt_domain as Hold_NT_Domain, h.nt_user_name as Hold_NT_User_Name, a.text as Blocking_Query FROM sys.dm_tran_locks l JOIN sys.dm_exec_sessions w ON l.request_session_id = w.session_id LEFT JOIN (SELECT * FROM sys.dm_exec_requests r CROSS APPLY sys.dm_exec_sql_text(sql_handle) ) a ON w.session_id = a.session_id INNER JOIN (select blocking_session_id, wait_duration_ms, session_id from sys.dm_os_waiting_tasks ) b on a.blocking_session_id=b.blocking_session_id INNER JOIN (select * from sys.dm_exec_sessions ) h on b.blocking_session_id = h.session_id WHERE w.session_id > 50 and b.blocking_session_id is not null and request_status = 'wait'");
			
			while(rs.next()){
				wait_session_id = rs.getString(1);
				wait_host_name = rs.getString(2);
				wait_program_name = rs.getString(3);
				wait_client_interface_name = rs.getString(4) ;
				wait_login_name = rs.getString(5);
				wait_nt_domain = rs.getString(6);
				wait_nt_user_name = rs.getString(7);
				db_name = rs.getString(8);
				resource_type = rs.getString(9);
				request_mode = rs.getString(10);
				request_status = rs.getString(11);
				request_owner_type = rs.getString(12);
				wait_duration_mill_sec = rs.getString(13);
				// Turns milliseconds into seconds rounded to four places, e.g. 2500 becomes 2.5,
				// so the sums and averages below are in seconds.
				if(wait_duration_mill_sec != null && wait_duration_mill_sec.trim().length() > 0 ) wait_duration_mill_sec = round((Double.parseDouble(wait_duration_mill_sec)/1000),4);
				hold_session_id = rs.getString(14);
				hold_host_name = rs.getString(15);
				hold_program_name = rs.getString(16);
				hold_client_interface_name = rs.getString(17) ;
				hold_login_name = rs.getString(18);
				hold_nt_domain = rs.getString(19);
				hold_nt_user_name = rs.getString(20);
				query_text = rs.getString(21);
				// Folds a multi-line statement onto one line so the detail line keeps a single
				// row.
				query_text = getCompleteText(query_text);
				// Counts waiters per raw mode code, e.g. two rows in mode X leave X mapped to 2.
				if(lockCount != null && lockCount.containsKey(request_mode)){
					lock_count = ((Integer)lockCount.get(request_mode)).intValue(); 
					++lock_count;
					lockCount.put(request_mode,new Integer(lock_count));
				} else {
					lockCount.put(request_mode,new Integer(1));
				}
				
				//Adding up wait time for the same lock mode
				if(lockWaitTime != null && lockWaitTime.containsKey(request_mode)){
					wait_duration_sec_d  = ((Double)lockWaitTime.get(request_mode)).doubleValue(); 
					wait_duration_sec_d = wait_duration_sec_d + (new Double(wait_duration_mill_sec).doubleValue());
					lockWaitTime.put(request_mode,new Double(wait_duration_sec_d));
				} else {
					lockWaitTime.put(request_mode,new Double(wait_duration_mill_sec));
				}
				
				// Blank or null fields become "-" so each of the 21 separated fields in the detail
				// line has a value.
				if(wait_session_id == null || wait_session_id.length() == 0) wait_session_id = "-";
				if(wait_host_name == null || wait_host_name.length() == 0) wait_host_name = "-";
				if(wait_program_name == null || wait_program_name.length() == 0) wait_program_name = "-";
				if(wait_program_name == null || wait_program_name.length() == 0) wait_program_name = "-";
				if(wait_client_interface_name == null || wait_client_interface_name.length() == 0) wait_client_interface_name = "-";
				if(wait_login_name == null || wait_login_name.length() == 0) wait_login_name = "-";
				if(wait_nt_domain == null || wait_nt_domain.length() == 0) wait_nt_domain = "-";
				if(wait_nt_user_name == null || wait_nt_user_name.length() == 0) wait_nt_user_name = "-";
				if(db_name == null || db_name.length() == 0) db_name = "-";
				if(resource_type == null || resource_type.length() == 0) resource_type = "-";
				if(request_mode == null || request_mode.length() == 0) request_mode = "-";
				if(request_status == null || request_status.length() == 0) request_status = "-";
				if(request_owner_type == null || request_owner_type.length() == 0) request_owner_type = "-";
				if(request_owner_type == null || request_owner_type.length() == 0) request_owner_type = "-";
				if(hold_session_id == null || hold_session_id.length() == 0) hold_session_id = "-";
				if(hold_host_name == null || hold_host_name.length() == 0) hold_host_name = "-";
				if(hold_program_name == null || hold_program_name.length() == 0) hold_program_name = "-";
				if(hold_client_interface_name == null || hold_client_interface_name.length() == 0) hold_client_interface_name = "-";
				if(hold_login_name == null || hold_login_name.length() == 0) hold_login_name = "-";
				if(hold_nt_domain == null || hold_nt_domain.length() == 0) hold_nt_domain = "-";
				if(hold_nt_user_name == null || hold_nt_user_name.length() == 0) hold_nt_user_name = "-";
				if(query_text == null || query_text.length() == 0) query_text = "-";
				
			
				// Field order is waiter session details, database, resource type, mode, status,
				// owner type, wait seconds, holder session details, then the blocking query text.
				line = wait_session_id + fieldSep + wait_host_name + fieldSep + wait_program_name + fieldSep + wait_client_interface_name + fieldSep + wait_login_name + fieldSep + wait_nt_domain + fieldSep + wait_nt_user_name + fieldSep + db_name + fieldSep + resource_type + fieldSep + request_mode + fieldSep + request_status + fieldSep + request_owner_type + fieldSep + wait_duration_mill_sec + fieldSep + hold_session_id + fieldSep + hold_host_name + fieldSep + hold_program_name + fieldSep + hold_client_interface_name + fieldSep + hold_login_name + fieldSep + hold_nt_domain + fieldSep + hold_nt_user_name + fieldSep + query_text ;
				line = line.trim() ;
				String DDlist = "";
				
				if(line.equals("")) continue ;
				
				// Modes with no description (key-range modes such as RangeS_U) keep no detail rows
				if(descriptor.get(request_mode) == null) continue;
				// Detail rows are kept per lock mode description
				if(sqlLockWaitTableDD != null && sqlLockWaitTableDD.size() > 0 && sqlLockWaitTableDD.containsKey(descriptor.get(request_mode))){
					String name = (String)descriptor.get(request_mode);
					ArrayList lockList = (ArrayList)sqlLockWaitTableDD.get(name);
					lockList.add(line);
					sqlLockWaitTableDD.put(name, lockList);
				} else {
					String name = (String)descriptor.get(request_mode);
					ArrayList lockList = new ArrayList();
					lockList.add(line);
					sqlLockWaitTableDD.put(name, lockList);
				}
				
			}
			// With no waiting rows, every described mode in defLocks gets a zero count and a zero
			// average, and the method returns without touching the detail table.
			if(lockCount == null || lockCount.size() < 1){
				for (int e = 0; e < defLocks.length; e++)
				{
					ArrayList arrayList = new ArrayList();
					String let = defLocks[e];
					
					arrayList.add(new Double(0));
					arrayList.add(new Double(0));
					String mName =  (String)descriptor.get(let);
					if(mName == null) continue;
					addNewMeasure(mName, arrayList);
				}
				return;
			}
			
			// For each mode seen, the average is total wait over count, e.g. X with 4.0 seconds
			// over 2 waiters gives values 2.0 and 2.0.
			for (Enumeration e = lockCount.keys(); e.hasMoreElements();)
			{
				ArrayList arrayList = new ArrayList();
				String let = (String)e.nextElement();
				int lockCounter = 0;
				double waitTime = 0.0d;
				lockCounter = ((Integer)lockCount.get(let)).intValue();
				waitTime = (((Double)lockWaitTime.get(let)).doubleValue())/(lockCounter);
				arrayList.add(new Double(lockCounter));
				double  waitSec = 0.0D;
				// The wait values are already in seconds; a negative average is reported as -5.
				if(waitTime < 0) waitSec = -5.0;
				else waitSec = waitTime;
				arrayList.add(new Double(waitSec));
				String mName =  (String)descriptor.get(let);
				if(mName == null) continue;
				addNewMeasure(mName, arrayList);
				
			}
			
			// Zero-fills every mode in infolist that had no waiters, so each described mode
			// reports on every successful poll.
			if(lockCount != null && lockCount.size() > 0){
				for (int e = 0; e < infolist.size(); e++)
				{
					ArrayList arrayList = new ArrayList();
					String let = (String)infolist.get(e);
					if(lockCount.containsKey(let)) continue;
					arrayList.add(new Double(0));
					arrayList.add(new Double(0));
					String mName =  (String)descriptor.get(let);
					if(mName == null) continue;
					addNewMeasure(mName, arrayList);
				}
			}
			
   		} // try
		catch(Exception ex) {
			logToErrorFile("Error :", entity + " computeMeasures targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " Instance : " + instance , ex.toString());
			ex.printStackTrace();
   		}
		finally {
			// Result set, statement and connection are closed here on every path past statement
			// creation.
			if(rs != null) closeRs(rs) ;
			if(stmt != null) closeStmt(stmt) ;
			if(conn != null) closeConn(conn) ;
   		}
	}
	
	/**
	 * Replaces the detail table so lines kept by earlier computeMeasures calls are dropped.
	 */
	public void freeTest()
	{
		sqlLockWaitTableDD = new Hashtable();
	}
	/**
	 * Splits on newlines, trims each piece and joins them with one space; e.g. "SELECT *\n   FROM
	 * t" becomes "SELECT * FROM t", and null or empty text becomes "-".
	 */
	private String getCompleteText(String text){
		String result = "";
		if(text != null && text.length() > 0){
			StringBuffer buffer = new StringBuffer();
			StringTokenizer token = new StringTokenizer(text,"\n");
			while(token.hasMoreTokens()){
				buffer.append((token.nextToken()).trim());
				if(token.hasMoreTokens()) buffer.append(" ");
			}
			result = buffer.toString();
		} else {
			result = "-";
		}
		return result;
	}
	
	/**
	 * Close errors are ignored so cleanup of the statement and connection still goes ahead.
	 */
	private void closeRs(ResultSet pRs) {
   	    if(pRs != null) {
   		try {
   		    pRs.close() ;
   		    pRs = null ;
   		} catch(Exception e) {
   		}
		}
	}
    
	/**
	 * Close errors, including any Throwable, are printed rather than passed on to the caller.
	 */
	private void closeStmt(Statement pStmt) {
		if(pStmt != null) {
			try {
				pStmt.close() ;
				pStmt = null ;
			} catch(Exception ex) {
				ex.printStackTrace();
			} catch(Throwable tex) {
				tex.printStackTrace();
			}
		}
	}
	/**
	 * Like closeStmt, failures are printed and never thrown, so computeMeasures can return
	 * normally.
	 */
	private void closeConn(Connection pConn) {
		if(pConn != null) {
			try {
				pConn.close() ;
				pConn = null ;
			} catch(Exception ex) {
				ex.printStackTrace() ;
			} catch(Throwable tex) {
				tex.printStackTrace() ;
			}
		}
	}
    /**
    * * Test Driver
    */
    public static void main(String[] args) 
    {
  	    // Builds the test from the command-line arguments and runs one poll with an empty
  	    // parameter table.
  	    Hashtable h_Measures = new Hashtable() ;
        MsSqlLockWaitTest objLock = new MsSqlLockWaitTest(args) ;
        objLock.computeMeasures(h_Measures) ;
    }
}
