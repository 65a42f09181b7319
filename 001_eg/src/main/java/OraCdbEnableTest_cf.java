/*
 * Reports whether an Oracle database is a container database, read from the cdb column of
 * v$database. The constructor takes host and port from inherited fields and the SID, user and
 * password from parameters. computeMeasures first asks ConnectionManager.checkOracleVersion for
 * version details, repeating this on later calls until it gets a usable answer. It then skips
 * releases before 12 and pluggable databases, and the informational log for those skips fires only
 * now and then. Otherwise it connects, runs the query and adds one measure per row, holding the
 * cdb value or "-".
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class OraCdbEnableTest_cf extends GenericTest 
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
	 * These version flags are kept across calls and change only on the one call whose version
	 * check succeeds.
	 */
	private boolean isOracle12c = false;	
	private boolean checkOracleVersion = true;
	private boolean isCDB = false;
	private boolean isMessageLogged = false;
	private boolean isMultitenantDb = false;
	/**
	 * One counter paces the log for both skip paths, so switching from one path to the other does
	 * not reset it.
	 */
	private int msgLogCounter = 0;
	
	public OraCdbEnableTest_cf(String args[])
	{
		super(args);
		setMeasureCount(1);
		strDbHost = targetHost;
		strDbPort = portNo;
		strOraSid = getValueForParam("info");
		strUserName = getValueForParam("user");
		strPassword = getValueForParam("password");
		strDriver = "oracle.jdbc.driver.OracleDriver";
		strUrl = "jdbc:oracle:thin:@"+strDbHost+":"+strDbPort+":"+strOraSid;
		strQuery = "select name instance_name, cdb from v$database";
		setConfigInfoTestFlag(true);
		setSid(strOraSid);
	}

	public void computeMeasures(Hashtable ht) 
	{
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		ArrayList resultList = new ArrayList();
		
		// The version check runs until it succeeds; if it fails or returns fewer than three
		// entries it is tried again on the next call.
		if(checkOracleVersion) {
			ArrayList OraVersionList;				
			OraVersionList = ConnectionManager.checkOracleVersion(entity, strDbHost, strDbPort, strOraSid, strUserName, strPassword, debug);
			if((OraVersionList != null) && (OraVersionList.size()>2)){
				checkOracleVersion = false;
				// Layout of the list: index 0 is the major version as an Integer, index 1 is
				// "true" for a CDB, and index 2 is "true" for a multitenant database. Index 2 is
				// read only for release 12 and later.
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
				logToErrorFile("INFO :"," OraCdbEnableTest_cf support from Oracle12C onwards ","targetHost:"+targetHost+"  reportingName :"+reportingName+" Port :"+portNo+" SID :"+strOraSid);
				msgLogCounter = 0;
			}
			msgLogCounter++;
			return;
		}
		
		// A multitenant database that is not a CDB is a pluggable database, which this test skips.
		if(isMultitenantDb && !isCDB) {
			//log this only on every fourth run
			if(msgLogCounter>3||msgLogCounter==0) {
				logToErrorFile("INFO","OraCdbEnableTest_cf doesnot run for PDB : ","targetHost:"+targetHost+"  reportingName :"+reportingName+" Port :"+portNo+" SID :"+strOraSid);
				msgLogCounter = 0;
			}
			msgLogCounter++;
			return;
		}
		
		// The connection is opened outside the try, but the null check and all closing happen
		// inside it or in finally.
		conn = ConnectionManager.getConnection(entity, strDbHost, strDbPort, strOraSid, strUserName, strPassword, debug);

		try 
		{
			if(conn == null) {
				logToErrorFile("Error  :",entity,"Connection is null targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+strOraSid);
				return;	
			}
			
			// If the statement cannot be created, the error is logged, the connection is closed
			// and the call ends with no measures.
			try {
				stmt = conn.createStatement();
			} catch (Exception e) {
				logToErrorFile("Error :","OraCdbEnableTest_cf Failed to Create Statement "+"reportingName :"+reportingName+" Port :"+portNo+" SID :"+strOraSid,e.toString());
				e.printStackTrace();
				closeConn(conn);   
				return;
			}


			rs = stmt.executeQuery(strQuery); 
			while (rs.next()) 
			{
				ArrayList al = new ArrayList();
				
				String strCdb = rs.getString(2);
				// A null, empty or "none" value is reported as "-".
				if(strCdb == null || strCdb.length() == 0 || strCdb.equalsIgnoreCase("none"))
				{
					strCdb = "-";
				}		
				
				al.add(strCdb);

				// The measure has no descriptor; each row adds one single-value list.
				addNewMeasure(al);
			}
			closeRs(rs);
			closeStmt(stmt); 
			closeConn(conn);
		} 
		catch(Exception e)
		{
			e.printStackTrace();		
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
	 * Closes the result set if it is not null and ignores any failure. The statement and
	 * connection helpers below print failures instead.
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
		OraCdbEnableTest_cf  objOracdbenablestest_cf = new OraCdbEnableTest_cf(args);
		objOracdbenablestest_cf.computeMeasures(new Hashtable());
	}
}
