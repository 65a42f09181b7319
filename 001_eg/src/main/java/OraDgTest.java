/*
 * Reports the Data Guard state of the monitored database as four values: a protection-mode flag, a
 * role code, an open-mode code and a role-changed flag. It uses the same one-time version and
 * availability check and the same throttled INFO message as the archive-destination test, and it
 * takes every value from getDataGuardStatus without running its own query. The role and open mode
 * seen on the previous call are kept in the instance. When the role differs from the previous
 * call, a detail line is appended to ddDataGuardList for OraDgTest_DD.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 * Name of the EG : OraDgTest.java
 */

public class OraDgTest extends GenericTest {
	
	private String oraSid	  = ""	;
	private String username	  = ""  ;
	private String password	  = ""  ;
	
	private static String fieldSep   = new String("");
	private static String sync0		 = new String("x");
	public ArrayList ddDataGuardList = new ArrayList();
	/**
	 * These stay empty until the first successful run, so the first run can never report a role
	 * change.
	 */
	private String prevDbRole = "";
	private String prevDbOpenMode = "";
	private boolean isDataguardEnabled = false;
	
	/**
	 * Logs the INFO message once every four calls while Data Guard is off; the counter resets at 0
	 * and again after passing 3.
	 */
	private int    msgLogCounter    = 0 ;
	
	private boolean isOracle12c = false;
	private boolean isCDB = false;
	private boolean isMultitenantDb = false;

	//If we have already validate ENG <-> value for Multitenant , Data guard etc
	private boolean isInitCheckNeeded = true ;

	public OraDgTest(String[] as)
	{
		super(as);
		setMeasureCount(measureCount);
		//get username and password
		this.username	 = getValueForParam("username");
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
		setSid(oraSid) ;
		isNewDynamicInfoTest = true ;
		
		if( this.fieldSep.length() == 0)
		{
			synchronized(this.sync0){
				if( this.fieldSep.length() == 0){
					EgTesterInfo tfx = new EgTesterInfo("agent");
					this.fieldSep			= tfx.getDDSeparator1();
					tfx = null ;
				}
			}
		}
	}
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void computeMeasures(Hashtable hashtable)
	{
		// Returning on missing version detail leaves isInitCheckNeeded set, so the check runs
		// again on the next call.
		if(isInitCheckNeeded){
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(this.entity,this.targetHost, this.portNo, this.oraSid, this.username, this.password, debug, this.reportingName);

			//Will check for MultiTenant enabled database  
			ArrayList oracleVersionDetail = new ArrayList();
			oracleVersionDetail = ConnectionManager.getOracleVersionDetail(this.reportingName+":"+oraSid);

			if(oracleVersionDetail == null || oracleVersionDetail.size() <= 2)
			{
				logToErrorFile("Error  :", entity, "Failed to find the Oracle version detail for targetHost:"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
				return;
			}
			int oracle_major_version = ((Integer)oracleVersionDetail.get(0)).intValue();  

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
			if(msgLogCounter > 3 || msgLogCounter == 0){
				logToErrorFile("INFO", "OraDgTest will run only for  Data guard enabled Oracle database  ","targetHost:"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
				msgLogCounter = 0 ;
			}
			msgLogCounter++;
			return ;
		}
		
		// The list is reset only after the Data Guard check passes, so a call that returns early
		// above keeps the previous lines.
		this.ddDataGuardList = new ArrayList();
		ArrayList retVal 	 = new  ArrayList();
		String protectionMode= "" ;
		String dbName 		 = "";
		String dbRole		 = "" ;
		String dbOpenMode	 = "" ;
		double dgEnabled	 = 0  ;
		// -5 is kept when the role or open mode matches none of the names below.
		double dbRoleCode 	 = -5 ;
		double dbOpenModeCode= -5 ;
		double rolechanged	 = 0  ;
		ArrayList al		 = new ArrayList();

		Hashtable ret = ConnectionManager.getDataGuardStatus(entity,targetHost, portNo, oraSid, username, password, debug, reportingName);

		if(ret == null || ret.size() == 0){
			return ;
		}

		retVal = (ArrayList)ret.get(reportingName+":"+this.oraSid);
		if(retVal == null || retVal.size() <= 0){
			return ;
		}

		// List indexes are 0 protection mode, 1 database name, 2 role and 3 open mode.
		protectionMode = (String)retVal.get(0);  /* Maximum Protection/Maximum Performance/Maximum Availability/None */
		dbName  	   = (String)retVal.get(1);
		dbRole  	   = (String)retVal.get(2);  /* Primary/Logical Standby/Physical Standby */
		dbOpenMode     = (String)retVal.get(3);
		
		//Procedure release
		ret = null;
		retVal = null;
		
		try{
			// dgEnabled is 1 only when the protection mode is NONE, and 0 for any other mode.
			if( protectionMode.equalsIgnoreCase("NONE") ){
				dgEnabled = 1;
			}
			// Role maps to PRIMARY 0, PHYSICAL STANDBY 1, LOGICAL STANDBY 2 and SNAPSHOT STANDBY
			// 3, ignoring case.
			if( dbRole.equalsIgnoreCase("PRIMARY")){
				dbRoleCode = 0 ;
			}else if( dbRole.equalsIgnoreCase("PHYSICAL STANDBY")){
				dbRoleCode = 1 ;
			}else if( dbRole.equalsIgnoreCase("LOGICAL STANDBY")){
				dbRoleCode = 2 ;
			}else if( dbRole.equalsIgnoreCase("SNAPSHOT STANDBY")){
				dbRoleCode = 3 ;
			}	
			// Open mode maps to MOUNTED 0, READ WRITE 1, READ ONLY 2 and READ ONLY WITH APPLY 3.
			if( dbOpenMode.equalsIgnoreCase("MOUNTED") ){
				dbOpenModeCode = 0 ;
			}else if( dbOpenMode.equalsIgnoreCase("READ WRITE" )){
				dbOpenModeCode = 1 ;
			}else if( dbOpenMode.equalsIgnoreCase("READ ONLY") ){
				dbOpenModeCode = 2 ;
			}else if( dbOpenMode.equalsIgnoreCase("READ ONLY WITH APPLY" )){
				dbOpenModeCode = 3 ;
			}			
	
			//Check DataGuard Role
			if(this.prevDbRole != null && this.prevDbRole.length() > 0){
				// Example: the previous call saw PRIMARY opened READ WRITE and this one sees
				// PHYSICAL STANDBY MOUNTED, so rolechanged becomes 1 and the line is the name,
				// READ WRITE, MOUNTED and the agent's local time, joined by fieldSep.
				if( !dbRole.equalsIgnoreCase(this.prevDbRole) ){
					rolechanged = 1.0;
					String switchTime  	= "" ;
					String now          = "" ;
					Date date = new Date(System.currentTimeMillis());
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					now = sdf.format(date);
					
					String details = dbName+this.fieldSep+this.prevDbOpenMode+this.fieldSep+dbOpenMode + this.fieldSep+now;
					this.ddDataGuardList.add(details);
				}
			}
		
			// Saved after the comparison so the next call compares against this one; an exception
			// earlier in the try skips the update.
			this.prevDbRole = dbRole;
			this.prevDbOpenMode = dbOpenMode ;
		
			// The measure order is the protection flag, the role code, the open-mode code and then
			// the role-changed flag.
			al.add( new Double( dgEnabled) );
			al.add( new Double( dbRoleCode ));
			al.add( new Double( dbOpenModeCode ));
			al.add( new Double( rolechanged ));
			addNewMeasure(al);
		}catch(Exception e)
		{
			e.printStackTrace();
			logToErrorFile("Error  :",entity+" ComputeMeasures() exception while uploading "+"targetHost:"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid,e.toString());
		}
	}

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
		// Clears the pending role-change lines.
		this.ddDataGuardList = new ArrayList();
	}
	
	@SuppressWarnings({ "static-access", "rawtypes" })
	public static void main(String args[])
	{
		Hashtable ht = new Hashtable();
		new OraDgTest(args).computeMeasures(ht);
	}
}
