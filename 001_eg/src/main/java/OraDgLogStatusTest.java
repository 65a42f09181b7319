/*
 * Reports, for each active archive destination of a Data Guard database, a status code and a
 * recovery-mode code, and keeps the error text of destinations in bad states for the detail
 * handler. On the first call, computeMeasures checks Data Guard availability and the Oracle
 * version detail, then caches the resulting flags so later calls skip this step. It then reads the
 * role and open mode, opens a connection, queries v$archive_dest_status and adds one measure per
 * row, keyed by destination name. ddLogStatusHash is rebuilt on each run that gets that far, and
 * OraDgLogStatusTest_DD reads it from the same instance.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Name of the EG : OraDgLogStatusTest.java
 *
 */

public class OraDgLogStatusTest extends GenericTest {

	/**
	 * Connection parameters come from the "info", "username" (or "user") and "password"
	 * parameters; a null value, "NULL" or "none" becomes an empty string.
	 */
	private String oraSid	  = ""	;
	private String username	  = ""  ;
	private String password	  = ""  ;

	//For Oracle 12c and CDB enabled database
	private boolean isOracle12c = false ;	
	private boolean isCDB       = false ;

	/**
	 * fieldSep is static, so all instances of this class share one copy, filled once under the
	 * sync0 lock; an empty string means it has not been loaded yet.
	 */
	private static String fieldSep   = new String("");
	private static String sync0		 = new String("x");

	/**
	 * Maps a destination name to a one-element list holding that row's error column, only for
	 * status codes above 2 (FULL, ERROR, DISABLED, BAD PARAM).
	 */
	public Hashtable ddLogStatusHash = new Hashtable();

	private boolean isDataguardEnabled = false;
	private boolean isMultitenantDb    = false ;

	private int    msgLogCounter      = 0 ;
	
	//If we have already validate ENG <-> value for Multitenant , Data guard etc
	private boolean isInitCheckNeeded = true ;

	public OraDgLogStatusTest(String[] as)
	{
		super(as);
		setMeasureCount(measureCount);
		//get username and password
		this.username	 = getValueForParam("username");
		// Falls back to the "user" parameter when "username" is absent.
		if(this.username == null){this.username = getValueForParam("user");}
		this.password	 = getValueForParam("password");
		this.oraSid		 = getValueForParam("info");

		if( this.username == null || this.username.equalsIgnoreCase("NULL") || this.username.equalsIgnoreCase("none")){
			this.username = "";
		}
		if( this.password == null || this.password.equalsIgnoreCase("NULL") || this.password.equalsIgnoreCase("none")){
			this.password = "";
		}
		if( this.oraSid == null || this.oraSid.equalsIgnoreCase("NULL") || this.oraSid.equalsIgnoreCase("none")){
			this.oraSid = "";
		}
		setSid(oraSid);
		isNewDynamicInfoTest = true ;

		// The length is checked again inside the lock, so two instances constructed at once load
		// the separator only once.
		if( fieldSep.length() == 0)
		{
			synchronized(sync0){
				if( fieldSep.length() == 0){
					EgTesterInfo tfx = new EgTesterInfo("agent");
					fieldSep			= tfx.getDDSeparator1();
					tfx = null ;
				}
			}
		}
	}

	public void computeMeasures(Hashtable hashtable)
	{
		Connection Oracon  = null;
		Statement stmt	   = null;
		ResultSet rs	   = null;
		String Query	   = null;

		// isInitCheckNeeded is cleared only at the end of this block, so a missing version detail
		// returns early and the whole check is retried on the next call.
		if(isInitCheckNeeded){
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,targetHost, portNo, oraSid, username, password, debug, reportingName);

			//Will check for MultiTenant enabled database  
			ArrayList oracleVersionDetail = new ArrayList();
			oracleVersionDetail = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);

			// Needs at least three entries: index 0 an Integer major version, index 1 the string
			// "true" for a CDB, and index 2 "true" for multitenant, which is read only from
			// version 12 on.
			if(oracleVersionDetail == null || oracleVersionDetail.size() <= 2)
			{
				logToErrorFile("Error  :", entity, "Failed to find the Oracle version detail for targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
				return;
			}
			int oracle_major_version = (Integer)oracleVersionDetail.get(0);  

			if(((String)oracleVersionDetail.get(1)).equalsIgnoreCase("true")){
				isCDB = true ;
			}
			//For Oracle 12c and CDB  enabled database
			if(oracle_major_version >= 12){
				isOracle12c = true ;		

				if(((String)oracleVersionDetail.get(2)).equalsIgnoreCase("true")){
					isMultitenantDb = true ;
				}
			}
			isInitCheckNeeded = false ;
		}

		if(!isDataguardEnabled){
			// Throttles the INFO message: call 1 logs with the counter at 0, calls 2 to 4 raise it
			// to 4 without logging, and call 5 sees 4 > 3, so it logs and resets. That gives one
			// message every four calls while Data Guard is off.
			if(msgLogCounter > 3 || msgLogCounter == 0){
				logToErrorFile("INFO", "OraDgLogStatusTest will run only for  Data guard enabled Oracle database  "  ,"targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
				msgLogCounter = 0 ;
			}
			msgLogCounter++;
			return ;
		}

		// The result is keyed by "reportingName:oraSid"; in the list, index 2 holds the database
		// role and index 3 the open mode.
		Hashtable ret = ConnectionManager.getDataGuardStatus(entity,targetHost, portNo, oraSid, username, password, debug, reportingName);
		if(ret == null || ret.size() == 0){
			return ;
		}

		ArrayList retVal = (ArrayList)ret.get(reportingName+":"+oraSid);

		if(retVal == null || retVal.size() <= 0){
			return ;
		}

		String dbRole 	  = (String)retVal.get(2);  /* Primary/Logical Standby/Physical Standby */
		String dbOpenMode = (String)retVal.get(3);
		
		// A non-primary database in MOUNTED mode returns before ddLogStatusHash is reset, so the
		// entries from the previous run stay in place.
		if(!dbRole.equalsIgnoreCase("PRIMARY") && dbOpenMode.equalsIgnoreCase("MOUNTED")){
			return ;
		}


		//Procedure release
		ret			   = null;
		retVal		   = null;

		// The map is reset before the query, so a failed connection or query leaves it empty for
		// the detail handler.
		this.ddLogStatusHash = new Hashtable();

		// Only columns 1 (dest_name), 3 (status), 6 (recovery_mode) and 13 (error) are read from
		// each row, and rows with status INACTIVE are filtered out.
		Query   ="select dest_name, destination, status, type archival_type, database_mode, recovery_mode, "+
		"standby_logfile_count \"LOG CNT\", standby_logfile_active \"LOG ACT\","+
		"archived_thread# \"AR T#\", applied_thread# \"AP T#\", archived_seq# \"AR S#\", applied_seq# \"AP S#\" ,error "+
		"from v$archive_dest_status where status <> 'INACTIVE'";

		try
		{
			// A multitenant database that is not a CDB is reached through getOraServiceConn; every
			// other case uses getConnection.
			if(isMultitenantDb && !isCDB ){
				Oracon = ConnectionManager.getOraServiceConn(entity,targetHost, portNo, oraSid, username, password , debug);
			}else{
				Oracon = ConnectionManager.getConnection(entity,targetHost, portNo, oraSid, username, password , debug);
			}
			

			if(Oracon == null)
			{
				logToErrorFile("Error  :", entity, "Connection is null "+"targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
				return;
			}
			try
			{
				stmt = Oracon.createStatement();
			}
			catch(Exception e)
			{
				// When the statement cannot be created, the connection is closed here and the
				// method returns; the finally block still runs afterwards.
				logToErrorFile("Error :","OraDgLogStatusTest Failed to Create Statement "+"targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,e.toString());
				e.printStackTrace();
				closeConn(Oracon);
				return;
			}

			rs = stmt.executeQuery(Query);
			
			while(rs.next())
			{
				String destination   = rs.getString(1);
				String status   = rs.getString(3);
				String recoveryMode = rs.getString(6);
				String Error = rs.getString(13);
				
				ArrayList al = new ArrayList();
				// -5 is kept for any status or recovery mode that matches none of the names below.
				int destinationHash = -5;
				int recoveryModeHash = -5;
		  
				// Status text maps to codes VALID 0, ALTERNATE 1, DEFERRED 2, FULL 3, ERROR 4,
				// DISABLED 5 and BAD PARAM 6; for example, "deferred" gives 2 because the
				// comparison ignores case.
				if(status.equalsIgnoreCase("VALID"))
				{
					destinationHash = 0;
				}
				else if(status.equalsIgnoreCase("ALTERNATE"))
				{
					destinationHash = 1;
				}
				else if(status.equalsIgnoreCase("DEFERRED"))
				{
					destinationHash = 2;
				}
				else if(status.equalsIgnoreCase("FULL"))
				{
					destinationHash = 3;
				}
				else if(status.equalsIgnoreCase("ERROR"))
				{
					destinationHash = 4;
				}
				else if(status.equalsIgnoreCase("DISABLED"))
				{
					destinationHash = 5;
				}
				else if(status.equalsIgnoreCase("BAD PARAM"))
				{
					destinationHash = 6;
				}
				// Recovery mode maps to MANAGED 0, MANAGED REAL TIME APPLY 1, LOGICAL REAL TIME
				// APPLY 2, LOGICAL APPLY 3 and IDLE 4.
				if(recoveryMode.equalsIgnoreCase("MANAGED"))
				{
					recoveryModeHash = 0;
				}
				else if(recoveryMode.equalsIgnoreCase("MANAGED REAL TIME APPLY"))
				{
					recoveryModeHash = 1;
				}
				else if(recoveryMode.equalsIgnoreCase("LOGICAL REAL TIME APPLY"))
				{
					recoveryModeHash = 2;
				}
				else if(recoveryMode.equalsIgnoreCase("LOGICAL APPLY"))
				{
					recoveryModeHash = 3;
				}
				else if(recoveryMode.equalsIgnoreCase("IDLE"))
				{
					recoveryModeHash = 4;
				}
				// A row with status ERROR (code 4) stores its error text under its destination
				// name, while VALID (0) stores nothing; a second row with the same name replaces
				// the first.
				if(destinationHash > 2)
				{
					ArrayList alErrorDetail = new ArrayList();
					alErrorDetail.add(Error);
					this.ddLogStatusHash.put(destination, alErrorDetail);
				}
		   
				// Each measure holds two values in fixed order, the destination code and then the
				// recovery code.
				al.add(new Double(destinationHash));
				al.add(new Double(recoveryModeHash));
				addNewMeasure(destination,al);
			}
			closeRs(rs);
			closeStmt(stmt);
			closeConn(Oracon);
	   
		}
		catch(Exception e)
		{
			System.out.println( "Exception Occured in [" + this.getClass().getName() + "].computeMeasures():" + e.toString() );
			e.printStackTrace();
			logToErrorFile("Error  :",entity+" ComputeMeasures() exception while uploading "+"targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,e.toString());
		}
		finally{
			// Closes whatever is still non-null, including after an exception in the try block; a
			// failure here is only printed.
			try{
				if(rs != null) rs.close(); rs = null;
				if(stmt != null) stmt.close(); stmt = null;
				if(Oracon != null) Oracon.close(); Oracon =null ;
			}
			catch(Exception e)
			{
				System.out.println("Exception Occured in [" + getClass().getName() + "].computeMeasures() - finally block :"+e.toString());
			}
		}		
	}

	/**
	 * Closes the result set quietly, and any exception is ignored.
	 */
	private void closeRs(ResultSet rs){
		try{
			if(rs != null){
				rs.close(); rs = null ; 			    
			}
		}catch(Exception e){}
	}
	private void closeStmt(Statement stmt){
		try{
			if(stmt != null){
				stmt.close() ; stmt = null ;
			}	
		}catch(Exception e){e.printStackTrace();
		} catch(Throwable e){e.printStackTrace();}
	}
	private void closeConn(Connection conn ){
		try{
			if(conn != null){
				conn.close(); conn = null ; 
			}
		}catch(Exception e){e.printStackTrace();
		} catch(Throwable e){e.printStackTrace();}
	}

	/*Free  the memory used by this object */
	public void freeTest(){
		// Drops the stored error texts by swapping in an empty map.
		this.ddLogStatusHash = new Hashtable();
	}

	public static void main(String args[])
	{
		Hashtable ht = new Hashtable();
		// Runs one cycle with the command-line arguments as test parameters.
		new OraDgLogStatusTest(args).computeMeasures(ht);
	}
}
