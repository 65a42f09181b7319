/*
 * Reports whether an Oracle database runs in archive log mode as one measure: 100 for on and 0 for
 * off, as mapped by the DECODE in each query. The constructor reads the connection parameters
 * once. On its first successful pass, computeMeasures loads Data Guard availability and version
 * details from ConnectionManager and caches them in instance fields, so later calls skip that
 * step. Each call may then return early for a mounted standby or a pluggable database. Otherwise
 * it picks the archive query from the cached major version, runs it on a new connection and passes
 * the value from the first row to addNewMeasure. findVersion is a separate path that reads the
 * major version straight from v$instance.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class OraArchiveTest extends GenericTest
{
  public String oraSid;
  public String userName;
  public String userPasswd;
  private String queryStmt;
  /**
   * Starts at -1 and becomes -5 for passive tests; after a successful query it holds the last
   * archive value that was fetched.
   */
  private double defValue = -1;
  /**
   * Field to store parameter 'version'
   
   */
  double version = 0;
  /**
   * Field to check if the archive query has already been chosen for the Oracle version
   */
  boolean versionFound=false;
  private boolean isOracle12c=false;
  private boolean isCDB=false;
  /**
   * Throttles the PDB skip message: it is logged when the counter is 0 or above 3, and the counter
   * is then reset, so repeated calls log on calls 1, 5, 9 and so on.
   */
  private int msgLogCounter = 0;
  private boolean isMultitenantDb=false;
  private boolean isDataguardEnabled = false;
  /**
   * Stays true until a version lookup succeeds, so a failed lookup is tried again on the next
   * call.
   */
  private boolean isInitCheckNeeded = true;

/**
 * Method main
 * @param args the command line arguments

 */
  public static void main(String args[])
  {
    OraArchiveTest oraArchivetest = new OraArchiveTest(args);
    oraArchivetest.computeMeasures(new Hashtable());
  }

  public OraArchiveTest(String args[])
  {
    super(args);
    setMeasureCount(measureCount);
    
    // The "username" parameter takes precedence; "user" is read only when it is absent.
    userName = getValueForParam("username");
    if (userName == null)
    {
      userName = getValueForParam("user");
    }
    userPasswd = getValueForParam("password");
    oraSid = getValueForParam("info");
   
  
    // Null, "NULL" and "none" (any case) all become an empty string, so later string use never
    // meets null.
    if (userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none"))
    {
      userName = "";
    }
    
    if (userPasswd == null || userPasswd.equalsIgnoreCase("NULL") || userPasswd.equalsIgnoreCase("none"))
    {
      userPasswd = "";
    }
    
    if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
    {
      oraSid = "";
    }
   	
	setSid(oraSid);
	
	isNewDynamicInfoTest = true;
	if(isPassive)
		defValue = -5;
  }

 /**
  * Opens its own connection and parses the number before the first dot of the version string, so
  * "19.3.0.0.0" gives 19.0. It returns 0 when no connection is obtained, and it returns whatever
  * was parsed so far if an exception is caught.
  */
 public double findVersion()
 {
		Connection dBCxn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String queryStmtForVersion = "select version from v$instance";
		double version_a = 0;
		String versionStr="";
		try
		{
			
			dBCxn = ConnectionManager.getConnection(entity, targetHost, portNo,oraSid,userName, userPasswd, debug);
			if(dBCxn == null)
			{
				
			
				logToErrorFile("Error  :", entity, "Connection is null "+"targetHost:"+targetHost+" reportingName :"+ reportingName+" Port :"+portNo+" SID :"+ oraSid);
				return 0;
			}
			
			try
			{
			  stmt = dBCxn.createStatement();
			 }
			catch(Exception e)
			{ 
				logToErrorFile("Error :","OraArchiveTest Failed to Create Statement targetHost:"+targetHost+" reportingName :"+ reportingName+" Port :"+portNo+" SID :"+ oraSid, e.toString());
				e.printStackTrace();
	
				try
				{
					if (dBCxn != null)
					{
						dBCxn.close();
					}
				}
				catch (Exception exception) { }
				
			}
			rs = stmt.executeQuery(queryStmtForVersion);
			// If several rows come back, the last one decides the result.
			while (rs.next())
			{ 
				versionStr=  rs.getString(1);
				// major version is the part before the first dot
				version_a=Double.parseDouble(versionStr.substring(0,versionStr.indexOf(".")));
				
			}
			rs.close();
			stmt.close();
			dBCxn.close();
		

		}
		catch (Exception e)
		{
			 e.printStackTrace();
			errorMsg = new String("Exception while executing  OraArchiveTest for target: " + targetHost);
			try
			{
				
				if(rs!=null)
				{
					rs.close();
				}
				if (stmt != null)
				{
					stmt.close();
				}
				if (dBCxn != null)
				{
					dBCxn.close();
				}
			}
			catch (Exception exception) { }
		}
		return version_a;
 }


  public void computeMeasures(Hashtable hash){
	  
	  if (isInitCheckNeeded) {
			// dataguard availability flag from the db manager
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid,
					userName, userPasswd, debug, reportingName);

			ArrayList oracleVersionInfo = new ArrayList();
			oracleVersionInfo = ConnectionManager.getOracleVersionDetail(reportingName + ":" + oraSid);

			// Index 0 must hold the major version as an Integer, index 1 the CDB flag and index 2
			// the multitenant flag, so fewer than three entries aborts the call. isInitCheckNeeded
			// is left true in that case.
			if (null == oracleVersionInfo || oracleVersionInfo.size() <= 2) {
				logToErrorFile("Error  :", entity, "Failed to find the Oracle version detail for targetHost:"
						+ targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
				return;
			}

			int majorVersionToConsider = (int) oracleVersionInfo.get(0);

			if (((String) oracleVersionInfo.get(1)).equalsIgnoreCase("true"))
				isCDB = true;

			if (majorVersionToConsider >= 12) {
				isOracle12c = true;
				// The multitenant flag is only consulted for major version 12 and above.
				if (((String) oracleVersionInfo.get(2)).equalsIgnoreCase("true")) {
					isMultitenantDb = true;
				}
			}

			version = majorVersionToConsider;

			isInitCheckNeeded = false;
		}

		// Data Guard status is fetched on every call. Index 2 of the per-database list is the role
		// and index 3 is the open mode.
		if (isDataguardEnabled) {
			Hashtable dataGuardStatusTable = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, 
					userName, userPasswd, debug, reportingName);
			
			if(null == dataGuardStatusTable || dataGuardStatusTable.size() == 0){
				return;
			}
			
			ArrayList dataGuardStatus = (ArrayList) dataGuardStatusTable.get(reportingName+":"+oraSid);
			if(null == dataGuardStatus || dataGuardStatus.size() <= 0){
				return;
			}
			String databaseRole = (String) dataGuardStatus.get(2);
			String databaseOpenMode = (String) dataGuardStatus.get(3);
			
			// skip a mounted standby database
			if(!databaseRole.equalsIgnoreCase("PRIMARY")){
				if(databaseOpenMode.equalsIgnoreCase("MOUNTED")){
					return;
				}
			}
		}
	  Statement stmt = null;
	  ResultSet rs = null;

	  // A multitenant database that is not the container root is treated as a PDB and produces no
	  // measure.
	  if (isMultitenantDb && !isCDB) {
			if (msgLogCounter > 3 || msgLogCounter==0) {
				logToErrorFile("INFO", "OraArchiveTest doesnot run for PDB : ", "targetHost:"
						+ targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
			
				msgLogCounter = 0;
			}
			msgLogCounter++;
			return;
		}
	  
	  // Versions 2 to 9 read the log_archive_start parameter and versions 10 and above read
	  // log_mode from v$database, so version 19 uses the second query. versionFound fixes the
	  // choice for the life of the object.
	  if(!versionFound)
	  {
		  
		  
		  System.out.println("[OraArcheiveTest]version=====>"+version);
		  if(version >1 && version <=9)
		  {
			   queryStmt = "SELECT DECODE(VALUE,'TRUE',100, 'FALSE',0,0) AS ARCHIVE_LOG_ON FROM V$PARAMETER WHERE NAME='log_archive_start'";
			}
		 else if(version>=10)
		 {
				queryStmt = "SELECT DECODE(log_mode,'ARCHIVELOG',100,'NOARCHIVELOG',0,0) AS ARCHIVE_LOG_ON FROM V$database";
		 }
		  versionFound = true;
	  }
	  Connection dBCxn = null;
	  

	  try
	    {
	      
	dBCxn = ConnectionManager.getConnection(entity, targetHost, portNo,oraSid,userName, userPasswd, debug);
	if(dBCxn == null)
	{
		logToErrorFile("Error  :", entity, "Connection is null "+"targetHost:"+targetHost+" reportingName :"+ reportingName+" Port :"+portNo+" SID :"+ oraSid);
		return;
	}
	try
	{
	  stmt = dBCxn.createStatement();
	 }
	catch(Exception e)
	{ 
		logToErrorFile("Error :","OraArchiveTest Failed to Create Statement reportingName :"+ reportingName+" Port :"+portNo+" SID :"+ oraSid, e.toString());
		e.printStackTrace();

		try
		{
			if (dBCxn != null)
			{
				dBCxn.close();
			}
		}
		catch (Exception exception) { }
		return;
		
	}
	// Only the first row is used; an empty result adds no measure for this call.
	rs = stmt.executeQuery(queryStmt);
	if (rs.next())
	{ 
		defValue = rs.getDouble(1);
		 ArrayList arrayObj = new ArrayList();
		 arrayObj.add(new Double(defValue));
		addNewMeasure(arrayObj);
	}
		
		
		
			
			 // The finally block closes these again, and each of those close calls is wrapped, so
			 // closing twice raises nothing.
			 rs.close();
			 stmt.close();
			 dBCxn.close();
		

	}
	catch (Exception e)
	{
	 
		e.printStackTrace();
		logToErrorFile("Error  :", entity + " ComputeMeasures() exception while uploading "+"targetHost:"+targetHost+" reportingName :"+ reportingName+" Port :"+portNo+" SID :"+ oraSid, e.toString());
		
		if(rs!=null)
		{
			try
			{
				rs.close();
			}
			catch (Exception exception) { }
		}
		if (stmt != null)
		{
			try
			{
				stmt.close();
			}
			catch (Exception exception) { }
		}
		if (dBCxn != null)
		{
			try
			{
				dBCxn.close();
			}
			catch (Exception exception) { }
		}
		errorMsg = new String("Exception while executing OraArchiveTest for target: " + targetHost);
	}
  finally
  {
	  if(rs!=null)
	  {
		  try
		  {
			  rs.close();
		  }
		  catch (Exception exception) { }
	  }
	  if (stmt != null)
	  {
		  try
		  {
			  stmt.close();
		  }
		  catch (Exception exception) { }
	  }
	  if (dBCxn != null)
	  {
		  try
		  {
			  dBCxn.close();
		  }
		  catch (Exception exception) { }
	  }
  }


  }//method
}
