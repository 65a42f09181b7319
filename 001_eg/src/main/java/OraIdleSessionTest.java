/*
 * Counts Oracle sessions that have been inactive longer than a threshold in minutes and reports
 * that count as its single measure, keeping per-session details in idleSessionDetailsDD for a
 * detail reader. The constructor normalizes the connection parameters once. On each run,
 * computeMeasures does a one-time version and container check, skips mounted standbys under Data
 * Guard and root containers, connects, queries v$session and fills the detail table. The version
 * check is repeated on later runs until it succeeds, and the detail table is rebuilt on each run
 * that passes the Data Guard check.
 */
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class OraIdleSessionTest extends GenericTest {
	public java.lang.String	user;
	public java.lang.String	passwd;
	public java.lang.String	oraSid;
        public java.lang.String	inactive_period;
        /**
         * Idle threshold in minutes, compared against LAST_CALL_ET/60; it defaults to 10.
         */
        public int period;
	private static final int i_measureCount = 1;
    /**
     * Detail rows keyed by the SID string, each an ArrayList of SID, username and idle minutes as
     * a Double; OraIdleSessionTest_DD reads it after a run.
     */
    public Hashtable idleSessionDetailsDD;
    private boolean isOracle12c = false;
    private boolean isCDB = false;
    /**
     * Throttles the root-container skip message written in computeMeasures.
     */
    private int msgLogCounter = 0;
    private boolean isMultitenantDb = false;
    private boolean isDataguardEnabled = false;
    /**
     * Stays true until the Oracle version detail is found, so the version and Data Guard lookup is
     * retried on each run until then.
     */
    private boolean isInitCheckNeeded = true;

	/*
	 * Place resource free logic in the method
	 */
	public void freeTest() {
		
		// Replaces the detail table with an empty one, dropping the rows of the last run.
		idleSessionDetailsDD = new Hashtable();

		return;
	}

	public OraIdleSessionTest( String[] args ) {
		super( args );

		setMeasureCount( i_measureCount );

		user = getValueForParam( "user" );
		passwd = getValueForParam( "password" );
		oraSid = getValueForParam( "info" );
		// The sid parameter is used only when info is absent.
		if(oraSid == null)
                    oraSid = getValueForParam( "sid" );

		inactive_period = getValueForParam( "inactive_period" );
		// null, NULL or none, in any letter case, all mean not set and become the empty string.
		if ( (user == null) || user.equalsIgnoreCase( "NULL" ) || user.equalsIgnoreCase( "none" ) )
			user = "";
		if ( (passwd == null) || passwd.equalsIgnoreCase( "NULL" ) || passwd.equalsIgnoreCase( "none" ) ) 
			passwd = "";
		if ( (oraSid == null) || oraSid.equalsIgnoreCase( "NULL" ) || oraSid.equalsIgnoreCase( "none" ) )
			oraSid = "";

		// An unset inactive_period falls back to 10 minutes; a non-numeric value makes the Integer
		// constructor throw NumberFormatException out of this constructor.
		if ( (inactive_period == null) || inactive_period.equalsIgnoreCase( "NULL" ) || inactive_period.equalsIgnoreCase( "none" ) )
			period = 10;
		else
			period = ( new Integer( inactive_period) ).intValue();

		setSid( oraSid );
		isNewDynamicInfoTest = true;

	}



	public void computeMeasures( Hashtable htParams ) {
            //check the Dataguard availability
            if(isInitCheckNeeded){
                isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid,user,passwd,debug,reportingName);
                // The version detail is keyed by reportingName:oraSid and read by position: index
                // 0 is the major version as an Integer, index 1 the CDB flag and index 2 the
                // multitenant flag. A flag counts only when its string equals true ignoring case.
                // With fewer than three entries nothing is set and the check runs again next time.
                ArrayList uniqueIdContent = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
                if(uniqueIdContent != null && uniqueIdContent.size() > 2){
                   int oracleVersion = (Integer)uniqueIdContent.get(0);

                   if(((String)uniqueIdContent.get(1)).equalsIgnoreCase("true")){
                        isCDB = true;
                    }
                    // The multitenant flag is honoured only for version 12 or later; for example,
                    // version 11 with index 2 true leaves isMultitenantDb false.
                    if(oracleVersion >= 12) {
                        isOracle12c = true;
                        if(((String)uniqueIdContent.get(2)).equalsIgnoreCase("true")){
                          isMultitenantDb = true;
                        }
                    }
                    isInitCheckNeeded = false;
                }else{
                    logToErrorFile("Error  :",entity,"Failed to find the Oracle version detail for targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
                }
            }
            // For Dataguard enabled connections, skip databases that are not primary and only mounted
            if(isDataguardEnabled ){                
                // Role and open state come from positions 2 and 3 of the list stored under
                // reportingName:oraSid; an empty status table or a missing entry also ends the run
                // without a measure.
                Hashtable dgInformation = ConnectionManager.getDataGuardStatus(entity,targetHost,portNo,oraSid,user,passwd,debug,reportingName);
                if(dgInformation == null || dgInformation.size() == 0){
                    return;
                }else{
                    ArrayList dgRoleInformation = (ArrayList)dgInformation.get(reportingName+":"+oraSid);
                    
                    if(dgRoleInformation != null && dgRoleInformation.size() > 0 ){
                        
                        String databaseRole = (String)dgRoleInformation.get(2);
                        String databaseStatus = (String)dgRoleInformation.get(3);
                        // A database whose role is not PRIMARY and whose state is MOUNTED is
                        // skipped with no measure; a primary, or a non-primary in any other state,
                        // continues.
                        if(!databaseRole.equalsIgnoreCase("PRIMARY") && databaseStatus.equalsIgnoreCase("MOUNTED")){
                            return;
                        }
                        
                    }else{
                        return;
                    }
                }
            }
            
            idleSessionDetailsDD = new Hashtable();
            ArrayList alIdleSessionDetails = null;


            Connection conn = null;
            Statement stmt = null;	                	
            ResultSet rs = null;
            String query = null;
            int count = 0;
            alIdleSessionDetails = new ArrayList();

            // LAST_CALL_ET is in seconds, so dividing by 60 compares idle minutes with period. For
            // example, period 10 keeps a session idle for 601 seconds (10.0167 minutes) and drops
            // one idle for 600. Sessions without a username are excluded.
            query =     "SELECT  SID, USERNAME,(LAST_CALL_ET/60) idle_time FROM  v$session "
                    + "WHERE  username IS NOT NULL AND (LAST_CALL_ET / 60) > "+period+" AND  STATUS = 'INACTIVE' order by idle_time";

            try {
                // For multitenant databases the root container is skipped and the pluggable databases are queried
                if(isMultitenantDb){
                   if(isCDB){
                        // The skip message is written on the first skipped run and then every
                        // fourth one: the counter runs 0, 1, 2, 3, 4, logs at 0 and at 4, and is
                        // reset to 0 before being incremented.
                        if(msgLogCounter > 3 || msgLogCounter == 0){
                            logToErrorFile("INFO","OraIdleSessionTest doesnot run for CDB : ","targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid );
                            msgLogCounter = 0;
                        }
                        msgLogCounter = msgLogCounter + 1;
                        // A root container returns without adding a measure or querying.
                        return;
                    }else{
                        // Pluggable databases are queried through the service connection, limited
                        // to con_id > 0. This query uses the configured period as its threshold.
                        query = "SELECT  SID, USERNAME,(LAST_CALL_ET/60) idle_time,con_id FROM  v$session "
                         + "WHERE con_id > 0 and username IS NOT NULL AND (LAST_CALL_ET / 60) > "+period+" AND  STATUS = 'INACTIVE' order by idle_time";
                        // Pluggable databases go through the service connection from
                        // ConnectionManager, while other databases use the plain connection.
                        Connection oraServiceConnection = ConnectionManager.getOraServiceConn(entity,targetHost,portNo,oraSid,user,passwd,debug);
                        conn =  oraServiceConnection;
                    }
                }else{
                    conn = ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,user,passwd,debug);
                }
                
                // A missing connection ends the run without a measure; the finally block still
                // runs.
                if(conn == null){
                    logToErrorFile("Error  :",entity,"Connection is null targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
                    return;
                }
                
                // If creating the statement fails, the connection is closed and the run ends
                // without a measure.
                try {                    stmt = conn.createStatement();                }
                catch (Exception ex) {
                    logToErrorFile("Error :","OraIdleSessionTest Failed to Create Statement reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,ex.toString());
                    ex.printStackTrace();
                    try {
                        if(conn != null) {
                            conn.close();
                        }
                        return;
                    }
                    catch (Exception cex) {
                        return;
                    }
                }

                String sessionIdVal = null;
                rs = stmt.executeQuery(query);                
                    if(rs !=null){
                       // Rows arrive in ascending idle time, but the Hashtable keeps no order; a
                       // repeated SID replaces the earlier row while count still rises.
                       while ( rs.next() ) {
                           ArrayList alDefTblspcUsage = new ArrayList();
                           sessionIdVal = rs.getString( "SID" );
                           alDefTblspcUsage.add( sessionIdVal );
                           alDefTblspcUsage.add(rs.getString("USERNAME"));
                           double interDateDBL = rs.getDouble( "idle_time" );

                           // Idle minutes are rounded to two decimals, half-even; for example, 925
                           // seconds gives 15.41666... minutes and is stored as 15.42.
                           BigDecimal bigDec = new BigDecimal(interDateDBL).setScale ( 2, BigDecimal.ROUND_HALF_EVEN );
                           interDateDBL = bigDec.doubleValue();

                           alDefTblspcUsage.add( new Double( interDateDBL ) );

                           idleSessionDetailsDD.put(sessionIdVal,alDefTblspcUsage);
                           count++;
                       }
                    }
                    rs.close();
                    stmt.close();
                    // The single measure is the session count as a Double. It is added only when
                    // the query and loop complete, so any exception leaves the run with no
                    // measure.
                    alIdleSessionDetails.add(new Double(count));
                    addNewMeasure(alIdleSessionDetails);

            }
            catch ( Exception e ) {
                // The result set and statement are closed quietly here; the connection is closed
                // in finally on every path out of the try, including the early returns.
                try {
                    if(rs != null) rs.close();
                }catch (Exception rex) {}

                try {
                    if(stmt != null) stmt.close();
                }catch (Exception rex) {}
                logToErrorFile("Error :", "OraIdleSessionTest.computeMeasures() targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,e.toString());
                System.out.println("Exception Occured in OraIdleSessionTest.computeMeasures():"+e.toString());

            }finally{
                try {
                    if(conn != null) {
                        conn.close();
                    }
                } catch (Exception cex) {
                    System.out.println("Exception Occured in OraIdleSessionTest.computeMeasures().finally block:"+cex.toString());
                }
            }

    }

}
