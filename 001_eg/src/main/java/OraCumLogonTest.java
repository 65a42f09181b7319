/*
 * Reports the rate of new Oracle logons. It reads the 'logons cumulative' counter from v$sysstat,
 * subtracts the reading kept from the previous run and divides by timeSinceLastTest. The first run
 * probes Dataguard and version details and caches them, in the same way as the corrupt-block test.
 * prevCount is the only value carried from one run to the next, and -5 marks both a missing
 * baseline and a rate that could not be worked out.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class OraCumLogonTest extends GenericTest {

	/**
	 * Null, "NULL" or "none" in any case all become "" for the username, password and SID; the
	 * username falls back to the "user" parameter.
	 */
	public OraCumLogonTest(String argStr[]) {
		super(argStr);
		setMeasureCount(1);
		username = getValueForParam("username");
		if(username == null)
			username = getValueForParam("user");
		password = getValueForParam("password");
		oraSid = getValueForParam("info");
		isNewDynamicInfoTest = true;
		if(username == null || username.equalsIgnoreCase("NULL") ||
				username.equalsIgnoreCase("none"))
			username = "";
		if(password == null || password.equalsIgnoreCase("NULL") ||
				password.equalsIgnoreCase("none"))
			password = "";

		if(oraSid == null || oraSid.equalsIgnoreCase("NULL") ||
				oraSid.equalsIgnoreCase("none"))
			oraSid = "";

		setSid(oraSid);
	}
	public String username = "";
	public String password = "";
	public String oraSid = "";
	/**
	 * -5 means there is no usable previous reading, so the first successful run reports -5 and
	 * only stores its reading as the baseline.
	 */
	double prevCount = -5;
	private boolean isOracle12c = false;
	private boolean isCDB = false;
	private boolean isMultitenantDb = false;
	private boolean isDataguardEnabled = false;
	/**
	 * Cleared only after a version list of at least three entries arrives, so a failed lookup
	 * makes the next run probe again.
	 */
	private boolean isInitCheckNeeded = true;

	public void computeMeasures(Hashtable ht) {

		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;

		if(isInitCheckNeeded){
			// logic to check if dataguard is enabled
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
			ArrayList oracleVersionList = new ArrayList();
			oracleVersionList = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
			// Index 0 is an Integer major version, and indexes 1 and 2 are strings compared with
			// "true". Multitenant is only set from version 12 up.
			if(oracleVersionList != null && oracleVersionList.size() > 2){
				int oracleLiveVersion = ((Integer)oracleVersionList.get(0)).intValue();
				String isCDBString = (String)oracleVersionList.get(1);
				String isMultitenantString = (String)oracleVersionList.get(2);

				if(isCDBString.equalsIgnoreCase("true"))
					isCDB = true;

				if(oracleLiveVersion >= 12){	// for 12c and above
					isOracle12c = true;
					if(isMultitenantString.equalsIgnoreCase("true"))
						isMultitenantDb = true;
				}		
				isInitCheckNeeded = false;
			}
			else
				logToErrorFile("Error  :",entity,"Failed to find the Oracle version detail for targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);//No I18N
		}

		// Stops with no measure when the Dataguard status is unavailable, or when the database is
		// non-primary and MOUNTED.
		if(isDataguardEnabled){

			Hashtable dataGuardMap = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
			if(dataGuardMap == null || dataGuardMap.size() == 0)
				return;
			ArrayList dataGuardList = (ArrayList)dataGuardMap.get(reportingName+":"+oraSid);
			if(dataGuardList == null || dataGuardList.size() <= 0)
				return;
			String databaseRole = (String)dataGuardList.get(2);
			String dbOpenMode = (String)dataGuardList.get(3);
			if(!(databaseRole.equalsIgnoreCase("PRIMARY")) && dbOpenMode.equalsIgnoreCase("MOUNTED"))
				return;
		}
		String queryStmt = "select value as count_in_number from v$sysstat where lower(name) ='logons cumulative'";//No I18N
		System.out.println("OraCumLogonTest===>       queryStmt \t"+queryStmt );//No I18N

		Hashtable ht_val = new Hashtable();
		ArrayList tlist = new ArrayList();
		String tmpCount   = "";
		double rate = 0;
		double tmpVal = 0;

		try {
			// A CDB root is queried here rather than skipped. Only a pluggable database in a
			// multitenant setup uses the service connection, and everything else uses
			// getConnection.
			if(isMultitenantDb && !isCDB){
				conn = ConnectionManager.getOraServiceConn(entity,targetHost,portNo,oraSid,username,password,debug);
			}
			else
				conn = ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,username,password,debug);

			if (null == conn) {
				logToErrorFile("Error  :",entity,"Connection is null targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);//No I18N
				return;
			}

			try {
				stmt = conn.createStatement();
			}
			catch (Exception ex) {
				logToErrorFile("Error :","OraCumLogonTest Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,ex.toString());//No I18N
				ex.printStackTrace();
				closeConn(conn);
				return;
			}
			rset = stmt.executeQuery(queryStmt);

			tmpCount  = "";
			rate = 0;
			tmpVal = 0;
			tlist = new ArrayList();

			if (rset == null)
				System.out.println("OraCumLogonTest===>      rset==null     ");//No I18N
			// Only the last row's value is kept; with no rows tmpCount stays "".
			while(rset.next())
			{
				tmpCount = rset.getString("count_in_number");
				System.out.println("OraCumLogonTest===>      tmpCount   \t"+tmpCount);//No I18N
			}

			closeRset(rset);
			closeStmt(stmt);
			closeConn(conn);

			// Examples. Previous 1000, current 1300 and timeSinceLastTest 60 give 300 / 60 = 5. A
			// counter that drops, say from 1300 to 40, gives -5, and 40 becomes the new baseline.
			// An empty reading sets both values to -5, but rate keeps its 0, so 0 is reported.
			try { 
				if (tmpCount == null || tmpCount.trim().length() == 0) 
				{ 
					tmpVal = -5; prevCount = -5; 
				} 
				else { try { tmpVal = Double.parseDouble(tmpCount);} catch(Exception e) {tmpVal = -5;} 
				if ((prevCount >= 0.0) && (tmpVal >= prevCount)) 
				{rate = tmpVal - prevCount;} 
				else 
					rate = -5; 
				} 
				// A zero or -5 rate is reported as it stands, and only a positive difference is
				// divided.
				if ( rate > 0.0 ) 
					rate = rate / timeSinceLastTest; 
			} 
			catch(Exception e) { 
				e.printStackTrace();tmpVal = -5;prevCount = -5; 
			} 
			// Runs on every path that reaches the measure, including unparseable input, where the
			// baseline becomes -5 and the next run reports -5.
			prevCount = tmpVal;

			tlist.add(new Double(rate));
			addNewMeasure(tlist);	
		} 
		catch (SQLException e) {
			// Failures here return before prevCount is updated, so the old baseline carries over
			// to the next run and no measure is added.
			logToErrorFile("ERROR : [OraCumLogonTest] compute Measure()","Could not connect to the database targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,e.toString());//No I18N
			System.out.println( "OraCumLogonTest==>  Could not connect to the database: "+e.getMessage());//No I18N
		}				
		catch (Exception ex) {		
			logToErrorFile("ERROR : [OraCumLogonTest] compute Measure()","Exception while uploading targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,ex.toString());//No I18N
		}
		finally { 
			try {
				closeRset(rset);
				closeStmt(stmt);
				closeConn(conn);
			} catch (Exception e) {
				e.printStackTrace() ;
			}
		}

	}

	/**
	 * Each closer skips null and swallows any close exception, so the finally block can close
	 * objects the try block already closed.
	 */
	void closeRset(ResultSet rset) {
		try {
			if (rset != null) rset.close();     
			rset = null;
		} catch(Exception e) {
			rset = null;
		}
	}

	void closeStmt(Statement stmt) {
		try {
			if (stmt != null) stmt.close();     
			stmt = null;
		} catch(Exception e) {
			stmt = null;
		}
	}

	void closeConn(Connection conn) {
		try {
			if (conn != null) conn.close();     
			conn = null;
		} catch(Exception e) {
			conn = null;
		}
	}

	/**
	 * Runs one measurement from command-line arguments with an empty table that computeMeasures
	 * does not read.
	 */
	public static void main (String[] args) {
		OraCumLogonTest p = new OraCumLogonTest(args);
		Hashtable oHtDynamicInfo = new Hashtable();
		p.computeMeasures(oHtDynamicInfo);
	}//main
}//classend
