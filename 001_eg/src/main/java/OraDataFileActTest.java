/*
 * Collects the average read and write time of each Oracle datafile and reports these two values
 * under each file name. Until the version lookup succeeds once, every computeMeasures call first
 * detects Data Guard and reads the Oracle version details. It then skips the run for a mounted
 * non-primary database or a container database. Otherwise it opens the connection type that fits
 * the database and adds one measure list per query row. Connection parameters are read once, in
 * the constructor.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class OraDataFileActTest extends GenericTest {
    public String username = "";
    public String password = "";
    public String oraSid = "";
    /**
     * Each datafile reports two values: read time first, then write time, in the order they are
     * added below.
     */
    private static final int i_measureCount = 2;
    private boolean isOracle12c = false;
    private boolean isCDB = false;
    private int msgLogCounter = 0;
    private boolean isMultitenantDb = false;
    private boolean isDataguardEnabled = false;
    /**
     * Stays true until the version lookup returns usable details, so the Data Guard and version
     * checks run again on every call until then.
     */
    private boolean isInitCheckNeeded = true;

    public OraDataFileActTest(String args[]){
	super(args);
	setMeasureCount(i_measureCount);
	username = getValueForParam("username");
	// When no username parameter is given, the user parameter is tried instead.
	if (username == null) username = getValueForParam("user");
	password = getValueForParam("password");
	oraSid = getValueForParam("info");
	// The words NULL and none, in any case, count as not set and become empty strings.
	if (username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none")) username="";
	if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) password="";
	if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) oraSid="";
	setSid(oraSid);
	isNewDynamicInfoTest = true;
    }
    public void computeMeasures(Hashtable params){
	if (isInitCheckNeeded)
	{
	     isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid,username,password,debug,reportingName);
	     ArrayList oraVersionInfoList = new ArrayList();
	     oraVersionInfoList = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
	     // The list needs at least three entries: version number, container flag and multitenant
	     // flag. A null or shorter list is logged, and the check runs again on the next call.
	     if (oraVersionInfoList == null || oraVersionInfoList.size() <= 2){
	    	 logToErrorFile("Error  :", entity, "Failed to find the Oracle version detail for targetHost:"+targetHost+" reportingName :"+reportingName +" Port :"+portNo+" SID :"+oraSid);
	     }else{
	    	 int oraVersion = (Integer)oraVersionInfoList.get(0);
	    	 String cdbVerInfo = ((String)oraVersionInfoList.get(1));
	    	 if (cdbVerInfo.equalsIgnoreCase("true"))
	    		 isCDB = true;
	    	 // The multitenant flag at index 2 is read only for version 12 or higher, so older
	    	 // databases stay non-multitenant.
	    	 if (oraVersion >= 12){
	    		 isOracle12c = true;
	    		 String mulityTenantDbInfo = ((String)oraVersionInfoList.get(2));
	    		 if (mulityTenantDbInfo.equalsIgnoreCase("true"))
	    			 isMultitenantDb = true;
	    	 }
	    	 isInitCheckNeeded = false;
	     }
	}
	if(isDataguardEnabled){
    		Hashtable dgResultHash = ConnectionManager.getDataGuardStatus(entity,targetHost,portNo,oraSid,username,password,debug,reportingName);
    		// If no Data Guard status comes back, the run ends without adding any measures.
    		if (dgResultHash == null || dgResultHash.size() == 0 )
    			return;
    		ArrayList dgInfo = (ArrayList) dgResultHash.get(reportingName+":"+oraSid);
    		if (dgInfo != null && dgInfo.size() > 0){
			// For the reportingName:SID entry, the role is read from index 2 and the database
			// status from index 3.
			String dgRole = (String)dgInfo.get(2);
			String dbStatus = (String)dgInfo.get(3);
			// a mounted standby database is not queried
			if (!dgRole.equalsIgnoreCase("PRIMARY") && dbStatus.equalsIgnoreCase("MOUNTED"))
			{
			    return;
			}

		}
	}
	
	Connection conn 		= null;
	Statement  stmt 		= null;
	ResultSet  rs 			= null;
	String sqlStr = "select b.name,a.average_read_time,a.average_write_time  from v$filemetric a,v$datafile b where a.file_id=b.file#";
	String fileName;
	try{
	       if (isMultitenantDb)
	       {
	    	   if(isCDB){
	    		// The message is logged on the first skipped call and then on every fourth. The
	    		// counter goes 1, 2, 3, 4; when it reaches 4, the message is logged and the
	    		// counter starts again at 1.
	    		if(msgLogCounter > 3 || msgLogCounter == 0){
	    		   logToErrorFile("INFO","[OraDataFileActTest] doesnot run for CDB : ","targetHost:"+targetHost+" reportingName :"+reportingName +" Port :"+portNo+" SID :"+oraSid);
	    		   msgLogCounter = 0;
	    		   }
	    		msgLogCounter++;
	    		return;
	    	   }
	    	   else
	    	   {
		    		// A non-container database in a multitenant setup is reached through a service
		    		// connection, and every other database uses a plain connection.
		    		conn   = ConnectionManager.getOraServiceConn(entity,targetHost,portNo,oraSid,username,password,debug);   
	    	   }
	    	   
	       } 
	       else
	       {
	    	   conn   = ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,username,password,debug);
	       }
	       if(conn == null){
	    	   logToErrorFile("Error  :", entity, "Connection is null targetHost:"+targetHost+" reportingName :"+reportingName +" Port :"+portNo+" SID :"+oraSid);
	    	   return;
	       }
	       try{
	       	stmt = conn.createStatement();
	       }catch(Exception e){
	       	logToErrorFile("Error :", "OraDataFileActTest Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName +" Port :"+portNo+" SID :"+oraSid, e.toString());
	       	e.printStackTrace();
	       	try {
	       	    if (conn != null)
	       	    	conn.close();
	       	} catch (Exception ee) {
	       	}
	       	return;
	       }
	    
	      rs = stmt.executeQuery(sqlStr);
	      double maxVal       = -5.0;
	      while(rs.next()){
	    	  fileName = rs.getString(1);
		// The value -5.0 is kept whenever a column is null or not a number, so a bad value never
		// drops the file from the results.
		double readTime = -5.0;
		try{		
		   readTime = Double.parseDouble(rs.getString(2));
		}catch(Exception e){
		   readTime = -5.0;
		}
		double writeTime = -5.0;
		try{		
		   writeTime = Double.parseDouble(rs.getString(3));
		}catch(Exception e){
		   writeTime = -5.0;
		}
		ArrayList internalArrayList           = new ArrayList();
		internalArrayList.add(new Double(readTime));
		internalArrayList.add(new Double(writeTime));
		// Each row adds one measure keyed by datafile name, holding the read time and then the
		// write time.
		addNewMeasure(fileName,internalArrayList);
		System.out.println("File name "+fileName+"  Measure List "+internalArrayList);
	      }
	 }catch(Exception e){
	       logToErrorFile("Error :", "OraDataFileActTest.computeMeasures()  targetHost:"+targetHost+" reportingName :"+reportingName +" Port :"+portNo+" SID :"+oraSid, e.toString());
	       System.out.println("Exception Occured in OraDataFileActTest.computeMeasures() :"+e.toString());
	 } finally {
	       // Resources are closed in reverse order of opening. If one close throws, the remaining
	       // closes are skipped and the exception is only printed.
	       try {
		   if (rs != null)	  
		      rs.close();
		   if (stmt != null)	   
		      stmt.close();
		   if (conn != null){
		      conn.close();
		   }
	      }catch(Exception e1){
		 System.out.println("Exception Occured in OraDataFileActTest.computeMeasures() - finally block :"+e1.toString());
	      }	   
	 }
    } 
    public static void main(String args[]) {
       // Runs one collection pass with the command-line arguments and an empty parameter table.
       OraDataFileActTest oraDataFileActTest   = new OraDataFileActTest(args);
       oraDataFileActTest.computeMeasures(new Hashtable());
    }
}
