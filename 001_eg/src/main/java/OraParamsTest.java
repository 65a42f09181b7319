/*
 * Collects one measure: the number of Oracle instance parameters marked ISDEFAULT='FALSE' in
 * V$PARAMETER. The constructor reads the credentials and SID from the arguments and fixes the
 * query. Each computeMeasures call first fetches version, CDB and multitenant details, and whether
 * data guard is available. It repeats that check until the version details come back complete. It
 * then skips a mounted non-primary database and the CDB of a multitenant database. Otherwise it
 * connects, runs the count and adds the result as the measure.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

/*
 Test used for capturing the count of non default Parameters of an Oracle Database SID on server.
 */

public class OraParamsTest extends GenericTest
{
	public String oraSid, userName, userPasswd;
	private String queryStmt;
    private double defValue = -1;
    public boolean isOracle12c = false;
    public boolean isCDB = false;
    private int msgLogCounter = 0;
    public boolean isMultitenantDb = false;
    /**
     * Whether data guard is available for this database.
     */
    private boolean isDataguardEnabled = false;
	private boolean isInitCheckNeeded = true;

	
	// This method is used for testing
	public static void main(String[] args)
	{
		Hashtable testInfo = new Hashtable();
		OraParamsTest oraParamsTest = new OraParamsTest(args);
		oraParamsTest.computeMeasures(testInfo);
		
	}
	public OraParamsTest(String[] args)
	{
		super(args);
		setMeasureCount(1);
		userName = getValueForParam("username");
		if (userName == null) userName = getValueForParam("user");
		userPasswd = getValueForParam("password");
		oraSid = getValueForParam("info");
		// Null and the words "NULL" or "none", in any case, all become an empty string, so the
		// later connection calls never receive null credentials or SID.
		if(userName==null ||userName.equalsIgnoreCase("NULL")||userName.equalsIgnoreCase("none"))userName="";
		if(userPasswd==null ||userPasswd.equalsIgnoreCase("NULL")||userPasswd.equalsIgnoreCase("none"))userPasswd="";
		if(oraSid==null ||oraSid.equalsIgnoreCase("NULL")||oraSid.equalsIgnoreCase("none"))oraSid="";
		setSid(oraSid);
		queryStmt = "SELECT COUNT(*) FROM V$PARAMETER WHERE ISDEFAULT='FALSE'";	
		isNewDynamicInfoTest = true;
        if (isPassive) defValue = -5.0;     
	}
	
	public void computeMeasures(Hashtable params)
	{
		if(isInitCheckNeeded){
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid,userName,userPasswd,debug,reportingName);
			ArrayList versionInfo = new ArrayList();			
			versionInfo = ConnectionManager.getOracleVersionDetail(reportingName + ":" + oraSid);
			// The list must hold at least three entries: version, CDB flag and multitenant flag.
			// With fewer, isInitCheckNeeded stays true, so the whole check, including the data
			// guard lookup, runs again on the next call.
			if(versionInfo == null || versionInfo.size() <= 2){
				logToErrorFile("Error  :", entity, "Failed to find the Oracle version detail for "
						+ "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :"+ portNo 
						+" SID :"+ oraSid);
			}else{
				int version = (Integer)versionInfo.get(0);
				String isCDBStr = (String)versionInfo.get(1);
				if(isCDBStr.equalsIgnoreCase("true"))isCDB = true;
				// The multitenant flag is read only for version 12 or later. On older versions
				// isMultitenantDb stays false even when the CDB flag is true.
				if(version >= 12){
					isOracle12c = true;
					String isMultitenantDbStr =(String)versionInfo.get(2);
					if(isMultitenantDbStr.equalsIgnoreCase("true"))isMultitenantDb = true;
				}
				isInitCheckNeeded = false;
			}
		}
		/*
		 *  If this instance of agent is a data guard database then we need to check its database-role and open-mode.
		 *  If it is not a primary database and open-mode is mounted then we should not run query to get all the non default parameter..
		 */
		if(isDataguardEnabled)
		{
			Hashtable infoTable = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, userName, userPasswd, debug, reportingName);
			if(infoTable == null || infoTable.size() == 0) return;			
			ArrayList infoList = (ArrayList)infoTable.get(reportingName + ":" + oraSid);
			if(infoList == null || infoList.size() <= 0) return;
			// Entries 2 and 3 hold the role and open mode. Only the pair non-primary and MOUNTED
			// skips the run. A role such as "PHYSICAL STANDBY" with mode "READ ONLY" still runs
			// the query.
			String newDBRole = (String)infoList.get(2);
			String newOpenMode = (String)infoList.get(3);	
			if(!newDBRole.equalsIgnoreCase("PRIMARY") && newOpenMode.equalsIgnoreCase("MOUNTED"))
				return;
		}
		Connection conn = null;
		Statement stmt = null;
		ResultSet resultSet = null;
		ArrayList resultList = null;
		try{
			if(isMultitenantDb){
				if(isCDB){
					// Throttles the skip message. The counter moves 0→1 on the first skip and
					// logs. Skips two to four raise it to 4 silently, and the fifth skip finds 4 >
					// 3, logs and resets it. So a message appears on every fourth skipped call.
					if(msgLogCounter > 3 || msgLogCounter == 0){
						logToErrorFile("INFO", "OraParamsTest doesnot run for CDB : ", "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :"+ portNo 
								+" SID :"+ oraSid);
						msgLogCounter = 0;
					}
					msgLogCounter++;
					return;
				}			
				conn = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, userName, userPasswd, debug);
			}else{
				conn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, userName, userPasswd, debug);
            }
			if (conn == null){
                logToErrorFile("Error  :", entity,  "Connection is null " + "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :"+ portNo 
					+" SID :"+ oraSid);
                return;
            }
			// When the statement cannot be created, the connection is closed and the method
			// returns. No measure is added and errorMsg is left unchanged.
			try {
				stmt = conn.createStatement();						
			} catch (Exception e) {
				logToErrorFile("Error :", "OraParamsTest Failed to Create Statement " + "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :"+ portNo 
						+" SID :"+ oraSid, e.toString());
				e.printStackTrace();
				try{
					if(conn!=null) conn.close();
				}catch (Exception ee) {}
				return;
			}
			resultSet = stmt.executeQuery(queryStmt);
			
			// COUNT(*) returns exactly one row, so exactly one single-value measure is added. This
			// matches setMeasureCount(1).
			while (resultSet.next())
	        {
	           resultList = new ArrayList();
	           double result = resultSet.getDouble(1);	           	    
			   resultList.add(new Double(result));
	           addNewMeasure(resultList);
	        }
	        resultSet.close();
	        stmt.close();
	        conn.close();
		} catch (Exception e) {
           e.printStackTrace();           
           logToErrorFile("Error  :", entity+" ComputeMeasures() exception while uploading"+ " targetHost:"
        		   			+ targetHost + " reportingName :" + reportingName + " Port :"+ portNo 
						   +" SID :"+ oraSid, e.toString());
           try{if(resultSet!= null) resultSet.close();}catch (Exception e1) {}
           try{if(stmt!= null) stmt.close();}catch (Exception e1) {}
           try{
	            if(conn!= null) conn.close();
           }catch (Exception ex) {}
           errorMsg = new String("Exception while executing OraParamsTest for target: " + targetHost);
		   return;
		}finally{
			/* Last try to clean up in case something is still open.
			In the normal case these are already closed and closing again may throw, which is ignored. */
		    try{if(resultSet!= null) resultSet.close();}catch (Exception e) {}
		    try{if(stmt!= null) stmt.close();}catch (Exception e) {}
		    try{if(conn!= null) conn.close();}catch (Exception e) {}
		}
	}
	
}
