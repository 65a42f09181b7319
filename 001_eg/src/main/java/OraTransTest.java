/*
 * Measures Oracle transaction activity on each poll. It reads the cumulative user commit and user
 * rollback counters from V$SYSSTAT, turns them into deltas against the previous poll and adds a
 * rollback percentage. The constructor normalises the connection parameters once. Each
 * computeMeasures call resolves Data Guard and version details until a version lookup succeeds,
 * skips a mounted non-primary database, then picks a container-service or plain connection. The
 * prev fields carry state between calls, so results depend on earlier polls and failures.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class OraTransTest extends GenericTest
{
    private String oraSid;
    private String userName;
    private String userPasswd;
    
    /**
     * Both statistics are cumulative since instance start, which is why the previous reading is
     * kept.
     */
    private static String queryStmt2 = "SELECT NAME, VALUE FROM V$SYSSTAT WHERE  " +
	"NAME IN ('user commits','user rollbacks')";
    
    /**
     * -1 means no reading yet; a negative prev value marks the first poll or the first poll after
     * an error.
     */
    private double currCommits = -1;
    private double currRollbacks = -1;
    private double prevRollbacks = -1;
    private double prevCommits = -1;
    private double defValue = -1;
    
    private boolean isOracle12c = false;
    private boolean isCDB = false;
    private boolean isMultitenantDb = false;
    private boolean isDataguardEnabled = false;
    private boolean isInitCheckNeeded = true;
    
    /**
     * Runs a single measurement with an empty parameter table.
     */
    public static void main(String[] argv)
    {
	OraTransTest ot = new OraTransTest(argv);
	ot.computeMeasures(new Hashtable());
    }
    
    
    public OraTransTest(String[] argv)
    {
	super(argv);
	setMeasureCount(measureCount);
	userName = getValueForParam("username");	
	// Fall back to the "user" parameter.
	if ( userName == null )  {
	    userName = getValueForParam("user");
	}
	
	userPasswd = getValueForParam("password");
	
	oraSid = getValueForParam("info");	
	
	// The literal strings NULL and none, in any case, count as missing and become empty strings.
	if ( userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none") ) {
	    userName = "";
	}
	
	if ( userPasswd == null || userPasswd.equalsIgnoreCase("NULL") || userPasswd.equalsIgnoreCase("none") ) {
	    userPasswd = "";
	}
	
	if ( oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none") ) {
	    oraSid = "";
	}   
	
	setSid(oraSid);
	
	
	// Passive tests use -5 as the default value.
	if ( isPassive ) {
	    defValue= -5;
	}
	
	isNewDynamicInfoTest  = true;       
    }
    
    
    public void computeMeasures(Hashtable params)
    {	
	// Detect Data Guard and the Oracle version details until they are known.
	if ( isInitCheckNeeded)  {
	    // Repeated on every call until the version list is found, because isInitCheckNeeded is
	    // cleared only in the success branch.
	    isDataguardEnabled = 
		ConnectionManager.checkDataguardAvailability(
	        entity, targetHost, portNo, 
		oraSid, userName,userPasswd
		,debug, reportingName);
	    ArrayList oraVerList =  new ArrayList();
	    oraVerList = ConnectionManager.getOracleVersionDetail(reportingName + ":" + oraSid);
	    // Needs at least three entries: index 0 is the major version as Integer, and index 1 and
	    // index 2 are the CDB and multitenant flags as the strings true or false; the multitenant
	    // flag is read only for version 12 and above.
	    if (  oraVerList != null && oraVerList.size() > 2  )  {
		int majorVersion = ((Integer)oraVerList.get(0)).intValue();	
		
		if(((String)oraVerList.get(1)).equalsIgnoreCase("true")) {
		    isCDB = true;
		}
		if (majorVersion >= 12 ) {
		    isOracle12c = true;
		    if(((String)oraVerList.get(2)).equalsIgnoreCase("true")) {
			isMultitenantDb = true;
		    }
		}
		isInitCheckNeeded = false;
	    } else {
		logToErrorFile( "Error  :" , entity, "Failed to find the Oracle version detail " +
		"for targetHost:" + targetHost + " reportingName :" + reportingName + 
		" Port :" + portNo + " SID :" + oraSid);
	    }

	}
	if ( isDataguardEnabled ) {
	    Hashtable dataGuardStatusTab = ConnectionManager.getDataGuardStatus(
		entity, targetHost, portNo, oraSid, userName,userPasswd ,
	    debug, reportingName );
	    
	    // Return from this function if no row found in dataGuardStatus object.
	    if ( dataGuardStatusTab == null  || 
		dataGuardStatusTab.size() == 0 ) {
		return;		   
	    }
	    ArrayList dataGuardData = (ArrayList)dataGuardStatusTab.get(reportingName + ":" + oraSid);
	    if ( dataGuardData == null || dataGuardData.size() <= 0 ) {
		return;
	    }
	    // Index 2 holds the role and index 3 the status; a skipped call leaves the previous
	    // counters untouched.
	    String dbRole = (String)dataGuardData.get(2);	
	    String dbStatus = (String)dataGuardData.get(3);
	    
	    if (!dbRole.equalsIgnoreCase("PRIMARY") && dbStatus.equalsIgnoreCase("MOUNTED")) {
		return;
	    }
	}
	ResultSet rs2 = null;
	Statement stmt = null;
	Connection conn = null;
	
	try {
	    try
	    {
		// If oracle version is 12c and db is non CDB 
		// then we need to use connection to a service in the container.
		if ( isMultitenantDb  &&  !isCDB  ) {
		    conn = ConnectionManager.getOraServiceConn(entity,targetHost, portNo, oraSid,
			userName,userPasswd,debug);
		} else {
		    conn = ConnectionManager.getConnection(entity,targetHost, portNo, oraSid,
			userName, userPasswd, debug);
		}
		// Returns before any reading, so the prev fields keep their values and the next successful
		// poll reports the delta over both intervals.
		if(conn == null)  {
		    logToErrorFile( "Error  :" , entity, "Connection is null " + 
		    "targetHost:" + targetHost + " reportingName :" + reportingName + 
		    " Port :" + portNo + " SID :" + oraSid);
		    return;
		}
		
		try {
		    stmt = conn.createStatement();
		} catch(Exception e) {
		    logToErrorFile( "Error :" , "OraTransTest Failed to Create Statement " + 
		    "targetHost:" + targetHost + "  reportingName :" + reportingName + 
		    " Port :" + portNo + " SID :" + oraSid , e.toString());
		    e.printStackTrace();
		    try {
			if (conn != null) {
			    conn.close();
			}
		    } catch(Exception e1) {}
		    
		    return;
		}
	
		rs2 = stmt.executeQuery(queryStmt2); 
		
		String stName;
		// A statistic missing from the result leaves its curr field at the value from an earlier
		// call.
		while (rs2.next()) {
		    stName = rs2.getString(1);
		    if( stName.equalsIgnoreCase("user commits") )  {
			currCommits = rs2.getDouble(2);
		    }
		    else if(stName.equalsIgnoreCase("user rollbacks") ) {
			currRollbacks = rs2.getDouble(2);
		    }
		}
		
		rs2.close();
		stmt.close();     
		conn.close();
		
		// Example: prevCommits 1000 and currCommits 1030 give 30. On the first poll prev is -1, so
		// the result becomes -1 and then -5; a counter that fell, such as after an instance
		// restart, also ends as -5.
		double commits = currCommits - prevCommits;
		if ( prevCommits < 0)
		    commits = -1;
		
		double rollbacks = currRollbacks - prevRollbacks;
		if ( prevRollbacks < 0)
		    rollbacks = -1;
		
		if ( commits < 0) { 
		    commits = -5;
		}
		
		if ( rollbacks < 0 ) {
		    rollbacks = -5; 
		}
		
		// Updated only after a successful read, so the next poll measures from here.
		prevCommits = currCommits;
		prevRollbacks = currRollbacks;
		
		ArrayList dataStore = new ArrayList();
		
		dataStore.add(new Double(commits));
		dataStore.add(new Double(rollbacks));
		
		//compute rollback percentage
		if ( commits < 0 || rollbacks < 0 ) {
		    dataStore.add(new Double(-5));
		}
		else {
		    double sum = commits + rollbacks;
		    if ( sum == 0 )
			dataStore.add(new Double(0));
		    else {
			double rbp = (rollbacks * 100)/(sum);
			dataStore.add(new Double(rbp));
		    }
		}
		// Values in order: commits, rollbacks, rollback percentage.
		addNewMeasure(dataStore);
	    } catch(Exception e) {
		e.printStackTrace();
		logToErrorFile( "Error  :" ,entity + " ComputeMeasures() " + 
		"exception while uploading " + 
		"targetHost:" + targetHost + " reportingName :" + reportingName + 
		" Port :" + portNo + " SID :" + oraSid , e.toString());
		try {
		    if (rs2 != null){
			rs2.close();
		    }
		}catch (Exception e1) { }
		try {
		    if (stmt != null) {
			stmt.close();
		    }
		} catch (Exception e1) {}
		try {
		    if (conn != null) {
			conn.close();	    	  
		    }
		} catch (Exception e1) {}		
		
		// Resetting makes the next successful poll report -5 rather than a delta across the failed
		// interval.
		prevCommits = -1.0;
		prevRollbacks =-1.0;
		
		errorMsg = new String("Exception while executing  " +
		"OraTransTest for target: " + targetHost);
	    }
	} finally {
	    try {
		if (rs2 != null){
		    rs2.close();
		}
	    }catch (Exception e1) { }
	    try {
		if (stmt != null) {
		    stmt.close();
		}
	    } catch (Exception e1) {}
	    try {
		if (conn != null) {
		    conn.close();	    	  
		}
	    } catch (Exception e1) {}
	}
    }
}
