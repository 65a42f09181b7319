/*
 * Reports each container of an Oracle 12 or later database: its name, open mode, restricted flag
 * and open time, all from v$containers. The constructor takes host and port from inherited fields
 * and the SID, user and password from parameters. computeMeasures gets version details from
 * ConnectionManager.checkOracleVersion, repeating this on later calls until it gets a usable
 * answer. It then returns early for releases before 12 and for pluggable databases, logging those
 * skips only now and then. Otherwise it connects, reads every container row and adds one measure
 * per container, keyed by the container name. Any failure is logged with the target details, and
 * the JDBC resources are closed in finally.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class OraCdbStatusTest_cf extends GenericTest  
{	
	private String strDriver;
	private String strDbHost;
	private String strDbPort;
	private String strOraSid;
	private String strUserName;
	private String strPassword;
	private String strUrl;
	private String strQuery;
	
	/**
	 * These version flags are kept across calls and are set only by the one version check that
	 * succeeds.
	 */
	private boolean isOracle12c = false;	
	private boolean checkOracleVersion = true;
	private boolean isCDB = false;
	private boolean isMessageLogged = false;
	private boolean isMultitenantDb = false;
	/**
	 * One counter paces the log for both skip paths.
	 */
	private int msgLogCounter = 0;
	
	public OraCdbStatusTest_cf(String args[])
	{
		super(args);
		setMeasureCount(5);
		strDbHost = targetHost;
		strDbPort = portNo;
		strOraSid = getValueForParam("info");
		strUserName = getValueForParam("user");
		strPassword = getValueForParam("password");
		strDriver = "oracle.jdbc.driver.OracleDriver";
		strUrl = "jdbc:oracle:thin:@"+strDbHost+":"+strDbPort+":"+strOraSid;
		// The rows are read by position, 1 to 4, so the order of the selected columns decides
		// which value lands in each measure slot.
		strQuery = "select name container_name, open_mode containter_open_mode, restricted is_Cdb_restricted, open_time from v$containers"; 
		setConfigInfoTestFlag(true);
		setSid(strOraSid);
	}

	public void computeMeasures(Hashtable ht) 
	{
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		ArrayList resultList = new ArrayList();
		
		if(checkOracleVersion) {
			ArrayList OraVersionList;				
			OraVersionList = ConnectionManager.checkOracleVersion(entity, strDbHost, strDbPort, strOraSid, strUserName, strPassword, debug);
			// The version check runs until it succeeds; a null or short result is tried again on
			// the next call.
			if((OraVersionList != null) && (OraVersionList.size()>2)){
				checkOracleVersion = false;
				// Index 0 holds the major version as an Integer and index 1 is "true" for a CDB.
				// Index 2 is "true" for a multitenant database and is checked only for release 12
				// and later.
				int intVersion = ((Integer)OraVersionList.get(0)).intValue();
				if(((String)OraVersionList.get(1)).equalsIgnoreCase("true")){
					isCDB = true;
				}
				if(intVersion>=12){
					isOracle12c = true;
					if(((String)OraVersionList.get(2)).equalsIgnoreCase("true")){
						isMultitenantDb = true;
					}
				}
			}
		}
		
		if(!isOracle12c) {
			//log this only on every fourth run
			if(msgLogCounter>3||msgLogCounter==0) {
				logToErrorFile("INFO :"," OraCdbStatusTest_cf support from Oracle12C onwards ","targetHost:"+targetHost+"  reportingName :"+reportingName+" Port :"+portNo+" SID :"+strOraSid);
				msgLogCounter = 0;
			}
			msgLogCounter++;
			return;
		}
		
		// Multitenant but not a CDB means a pluggable database, and the container view is not
		// queried there.
		if(isMultitenantDb && !isCDB) {
			//log this only on every fourth run
			if(msgLogCounter>3||msgLogCounter==0) {
				logToErrorFile("INFO","OraCdbStatusTest_cf doesnot run for PDB : ","targetHost:"+targetHost+"  reportingName :"+reportingName+" Port :"+portNo+" SID :"+strOraSid);
				msgLogCounter = 0;
			}
			msgLogCounter++;
			return;
		}
		
		conn = ConnectionManager.getConnection(entity, strDbHost, strDbPort, strOraSid, strUserName, strPassword, debug);

		try 
		{
			// A null connection is logged with the target details, and no measures are added.
			if(conn == null) {
				logToErrorFile("Error  :",entity,"Connection is null targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+strOraSid);
				return;	
			}
			
			// If the statement cannot be created, the connection is closed here and the call
			// returns. finally then tries to close it again.
			try {
				stmt = conn.createStatement();
			} catch(Exception e) {
				logToErrorFile("Error :","OraCdbStatusTest_cf Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+strOraSid,e.toString());
				e.printStackTrace();
				closeConn(conn);
				return;
			}
				
			rs = stmt.executeQuery(strQuery); 
			while (rs.next()) 
			{
				ArrayList al = new ArrayList();
				
				// Each column is checked on its own; a null, empty or "none" value becomes "-" so
				// every measure holds four strings.
				String strContainerName = rs.getString(1);
				if(strContainerName == null || strContainerName.length() == 0 || strContainerName.equalsIgnoreCase("none"))
				{
					strContainerName = "-";
				}
				
				String strOpenMode = rs.getString(2);
				if(strOpenMode == null || strOpenMode.length() == 0 || strOpenMode.equalsIgnoreCase("none"))
				{
					strOpenMode = "-";
				}
				
				String strRestricted = rs.getString(3);
				if(strRestricted == null || strRestricted.length() == 0 || strRestricted.equalsIgnoreCase("none"))
				{
					strRestricted = "-";
				}
				
				String strOpenTime = rs.getString(4);
				if(strOpenTime == null || strOpenTime.length() == 0 || strOpenTime.equalsIgnoreCase("none"))
				{
					strOpenTime = "-";
				}
				al.add(strContainerName);
				al.add(strOpenMode);
				al.add(strRestricted);
				al.add(strOpenTime);

				// The container name is the descriptor, so two rows whose names both become "-"
				// would share one descriptor.
				addNewMeasure(strContainerName, al);
			}
			closeRs(rs);
			closeStmt(stmt); 
			closeConn(conn);
		} 
		catch(Exception e)
		{
			e.printStackTrace();
			// A failure in the query or while reading rows ends the loop. Measures already added
			// stay, and the error is logged with the target details.
			logToErrorFile("Error  :",entity+" ComputeMeasures() exception while uploading "+"reportingName :"+reportingName+" Port :"+portNo+" SID :"+strOraSid,e.toString());
		}
		finally
		{
			try
			{				
				closeRs(rs);
				closeStmt(stmt); 
				closeConn(conn);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Closes the result set if it is not null and swallows any failure, so cleanup in finally does
	 * not throw.
	 */
	private void closeRs(ResultSet rset)
	{
		if(rset != null)
		{
			try{
				rset.close();
				rset = null;
			}
			catch(Exception e){}
		}		
	}
	/**
	 * Prints rather than rethrows any failure, so the connection can still be closed after it.
	 */
	private void closeStmt(Statement stmt)
	{
		if(stmt != null)
		{
			try{
				stmt.close();
				stmt = null;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			catch (Throwable th)
			{
				th.printStackTrace ();
			}
		}
	}
	private void closeConn(Connection conn)
	{
		if(conn != null)
		{
			try{
				conn.close();
				conn = null;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			catch (Throwable th)
			{
				th.printStackTrace ();
			}
		}
	}
	
	/**
	 * Builds the test from the command-line arguments and runs one measurement with an empty
	 * parameter table.
	 */
	public static void main(String[] args) 
	{
		OraCdbStatusTest_cf  objOracdbstatustest_cf = new OraCdbStatusTest_cf(args);
		objOracdbstatustest_cf.computeMeasures(new Hashtable());
	}
}
