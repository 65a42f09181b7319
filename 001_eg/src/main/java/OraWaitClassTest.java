/*
 * Groups active Oracle sessions that are currently waiting by wait class, and reports for each
 * class the number of waiting sessions and the longest wait in seconds. computeMeasures first
 * learns the database version, multitenant state and Data Guard state, retrying until version
 * details are found. It skips non-primary instances that are only mounted, then runs one join of
 * v$session and v$sqlarea. It fills two tables keyed by wait class: counts and maximum waits,
 * which become measures through addNewMeasure, and up to five session detail lines in ddHashtable,
 * which OraWaitClassTest_DD reads and freeTest resets.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class OraWaitClassTest extends GenericTest{
    public String oraSid ="";
    public String username ="";
    public String password ="";

    int defValue = -1;
    /**
     * Shared by all instances and filled once from the agent's DD separator. sync0 serializes that
     * first fill, and the second length check inside the lock stops two threads from both loading
     * it.
     */
    private static String fieldSep = new String("");
    private static String sync0 = new String("x");


    private String ddLine = "";
    public Hashtable ddHashtable = new Hashtable();
    /**
     * Two values per wait class: the session count and the maximum seconds in wait.
     */
    private static final int WAIT_CLASS_MEASURE_COUNT=2;
	private boolean isOracle12c = false;
	private boolean isCDB = false;
	private boolean isMultitenantDb = false;
	private boolean isDataguardEnabled = false;
	/**
	 * Stays true until the version details are found, so the version and Data Guard checks repeat
	 * on each call until then.
	 */
	private boolean isInitCheckNeeded = true;
	
    /* constructor method for the test - gets param values */
    public OraWaitClassTest(String args[]){
        super(args);
        setMeasureCount(WAIT_CLASS_MEASURE_COUNT);
        
        username = getValueForParam("user"); //Connection username (db username)
        password = getValueForParam("password"); //Connection password (db passw)
        oraSid = getValueForParam("info");

        // NULL or none, in any letter case, and a missing value all become an empty string.
        if(username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none"))
            username = "";
        if(password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))
            password = "";
        if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
            oraSid = "";

        setSid(oraSid);

	isNewDynamicInfoTest=true;

        if(fieldSep.length()==0){
            synchronized(sync0){
                if(fieldSep.length()==0){
                    EgTesterInfo tInfo = new EgTesterInfo("agent");
                    fieldSep = tInfo.getDDSeparator1();
                }
            }
        }
        if(isPassive)	defValue=-5;

    } //constructor ends


    /* This is main executable method for the test */
    public void computeMeasures(Hashtable ht){

		// The version detail is a list of at least three entries: the major version as an Integer,
		// then "true" or "false" strings for CDB and multitenant. The multitenant flag is only
		// read for version 12 or above.
		if (isInitCheckNeeded) {
			
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug, this.reportingName );
			ArrayList oracleVersionDetail = new ArrayList();
			oracleVersionDetail = ConnectionManager.getOracleVersionDetail(this.reportingName+":"+oraSid);
			if(oracleVersionDetail != null && oracleVersionDetail.size()>2) {
				int oracleMajorVersion = (Integer)oracleVersionDetail.get(0);
				if(((String)oracleVersionDetail.get(1)).equalsIgnoreCase("true")) {
					isCDB = true;
				}
				if(oracleMajorVersion >= 12) {//Oracle 12c or above
					isOracle12c = true;
					if(((String)oracleVersionDetail.get(2)).equalsIgnoreCase("true")) {
						isMultitenantDb = true;
					}
				}
				isInitCheckNeeded = false;
			} else {
				logToErrorFile("Error  :",this.entity,"Failed to find the Oracle version detail for targetHost:"+targetHost+" reportingName :"+this.reportingName+" Port :"+portNo+" SID :"+oraSid);
			}
        }
		
		// For Data Guard, the status list under the reportingName:SID key holds the role at index
		// 2 and the open mode at index 3. A primary is queried, a non-primary is queried unless it
		// is MOUNTED, and a missing status skips the run.
		if(isDataguardEnabled) {
			Hashtable dgStatus = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug, this.reportingName);
			if(dgStatus == null || dgStatus.size() == 0) return;
			ArrayList dgStatusList = (ArrayList)dgStatus.get(this.reportingName+":"+oraSid);
			if(dgStatusList != null && dgStatusList.size() > 0) {
				String dgRole = (String)dgStatusList.get(2);
				String dgOpenMode = (String)dgStatusList.get(3);
				if(dgRole.equalsIgnoreCase("PRIMARY")) {
					//Executing the query
				} else {
					if(dgOpenMode.equalsIgnoreCase("MOUNTED")){
						//No query execution
						return;
					} else {
						//Executing the query
					}
				}
			} else {
				//No status for this instance, no query execution
				return;
			}
		}

        Connection dbConn = null;
        Statement stmt = null;
        ResultSet rs = null;
        double ACTIVE_SESSIONS=0;
        double MAXWAIT=0;
        String WAIT_CLASS="";
        String QUERY_TEXT = "";
        String SID="";
        String SERIAL="";
        String USER="";
        String OS_USER="";
        String MACHINE="";
        String PROGRAM="";
        String EVENT="";
        String SECONDS_IN_WAIT="";
        String SQL_ID="";
        ArrayList rsList_row;

        Hashtable wait_class_details = new Hashtable();
        String query="";
        ArrayList values;


        // Sessions with wait class number 6 are excluded. Only ACTIVE sessions with a positive
        // wait and a matching sql_id in v$sqlarea appear, longest wait first, so the first detail
        // lines kept per class are the longest waits.
        query = "select se.sid, se.serial#, se.username, se.osuser, se.machine, se.program," +
                "se.wait_class#,se.wait_class,se.event,se.seconds_in_wait, se.sql_id, sq.sql_fulltext " +
                "from v$session se, v$sqlarea sq " +
                "where se.wait_class# <> 6 and se.status='ACTIVE' and se.sql_id=sq.sql_id " +
                "and se.seconds_in_wait > 0 " +
                "order by se.seconds_in_wait desc";

	Connection con;
	try{
		// A multitenant database reached with a non-CDB flag gets a service connection; all other
		// cases use the plain connection.
		if(isMultitenantDb && !isCDB) {
			con = ConnectionManager.getOraServiceConn(entity,targetHost,portNo,oraSid,username,password,debug);
		} else {
			con = ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,username,password,debug);
		}
	} catch(Exception e) {
		e.printStackTrace();
		return;
	}
        if(con==null){
            logToErrorFile("Error  :",this.entity,"Connection is null targetHost:"+targetHost+" reportingName :"+this.reportingName+" Port :"+portNo+" SID :"+oraSid);
            return;
        } else{
                try{
                dbConn=con;
                stmt = con.createStatement();
                }catch(Exception ex){
                    logToErrorFile("Error :","OraWaitClassTest Failed to Create Statement targetHost:"+targetHost+" reportingName :"+this.reportingName+" Port :"+portNo+" SID :"+oraSid,ex.toString());	
       		    ex.printStackTrace();
                    closeConn(dbConn);
                    return;
                }
            try{
                rs = stmt.executeQuery(query);
                double val=0;

                // User I/O is seeded with a count and maximum wait of 0 and an empty detail list,
                // so it is reported even when no session waits on it.
                rsList_row=new ArrayList();
                rsList_row.add(new Double(0));
                rsList_row.add(new Double(0));
                String key = "User I/O";
                wait_class_details.put(key,rsList_row);
                ddHashtable.put(key, new ArrayList());
                double length = 0;
                while(rs.next()){
                    length =1;
                    SID=rs.getString(1);
                    SERIAL=rs.getString(2);
                    USER=rs.getString(3);
                    OS_USER=rs.getString(4);
                    MACHINE=rs.getString(5);
                    PROGRAM=rs.getString(6);
                    WAIT_CLASS=rs.getString(8);
                    EVENT=rs.getString(9);
                    SECONDS_IN_WAIT = rs.getString(10);
                    // A null, empty, none or non-numeric wait counts as 0.
                    MAXWAIT = getDoubleValue(SECONDS_IN_WAIT);
                    SQL_ID=rs.getString(11);
                    QUERY_TEXT = rs.getString(12);
                    values = (ArrayList)wait_class_details.get(WAIT_CLASS);
                    // On the first row of a new class the count is 1 and the maximum wait comes
                    // from this row. Its detail line is added only if ddHashtable has no list for
                    // the class yet; a list left from an earlier call, which stays until freeTest,
                    // is reused without this line.
                    if(values == null){
                        rsList_row = new ArrayList();
                        ArrayList data_row = null;
                        data_row = (ArrayList)ddHashtable.get(WAIT_CLASS);
                        if(data_row == null){
                            data_row = new ArrayList();
                            ddLine = SID+fieldSep+SERIAL+fieldSep+USER+fieldSep+OS_USER+fieldSep+
                                    MACHINE+fieldSep+PROGRAM+fieldSep+EVENT+fieldSep+
                                    SECONDS_IN_WAIT+fieldSep+SQL_ID+fieldSep+QUERY_TEXT;
                            data_row.add(ddLine);
                            ddHashtable.put(WAIT_CLASS, data_row);
                        }
                        rsList_row.add(new Double(length));
                        rsList_row.add(new Double(MAXWAIT));
                        wait_class_details.put(WAIT_CLASS,rsList_row);
                    } else {
                        // Later rows build a fresh list and put it back rather than changing the
                        // stored one. For example, waits of 12, 30 and 7 seconds in one class give
                        // [1,12], then [2,30], then [3,30].
                        rsList_row = new ArrayList();
                        ArrayList data_row = null;
                        data_row = (ArrayList)ddHashtable.get(WAIT_CLASS);
                        if(data_row == null){
                            data_row = new ArrayList();
                        }

                        // The count is the stored count plus one. Because User I/O starts at 0,
                        // its first session lands here with count 1 and gets a detail line.
                        val = ((Double)values.get(0)).doubleValue()+1;
                        if(val < 6)      {    // detail lines are kept only for the first 5 wait events
                            ddLine = SID+fieldSep+SERIAL+fieldSep+USER+fieldSep+OS_USER+fieldSep+
                                    MACHINE+fieldSep+PROGRAM+fieldSep+EVENT+fieldSep+
                                    SECONDS_IN_WAIT+fieldSep+SQL_ID+fieldSep+QUERY_TEXT;
                            data_row.add(ddLine);
                            ddHashtable.put(WAIT_CLASS, data_row);
                        }
// the count is still added for further wait events, even though they are not shown in DD
                        rsList_row.add(new Double(val));
                        // The max wait is the larger of the stored value and this row's wait.
                        rsList_row.add(new Double(Math.max(((Double)values.get(1)).doubleValue(), MAXWAIT)));
                        wait_class_details.put(WAIT_CLASS,rsList_row);
                    }
                }

                // Each class becomes one measure named after the class, holding its count and
                // maximum wait in that order; Hashtable iteration order is not fixed.
                Enumeration en = wait_class_details.keys();
                while(en.hasMoreElements()){
	                String temp = (String)en.nextElement();
			        addNewMeasure(temp,(ArrayList)wait_class_details.get(temp));
                }
                // Resources are closed here and again in finally; the helpers swallow or print
                // errors from the repeated close.
                closeRs(rs);closeStmt(stmt);closeConn(dbConn);
            }catch(Exception e){
                e.printStackTrace();
                logToErrorFile("Error  :",this.entity+" ComputeMeasures() exception while uploading targetHost:"+targetHost+" reportingName :"+this.reportingName+" Port :"+portNo+" SID :"+oraSid,e.toString());
                System.out.println("Exception Occured in OraWaitClassTest.computeMeasures():"+e.toString());
            } finally {
                closeRs(rs); closeStmt(stmt); closeConn(con);
            }
        }
    } //computeMeasures

    /**
     * Each close helper nulls only its own parameter, so the caller's reference is unchanged.
     */
    private void closeRs(ResultSet rs){
        try{
            if(rs != null){
                rs.close();
                rs=null;
            }
        }catch(Exception ex){}
    }

    private void closeStmt(Statement stmt){
         try{
            if(stmt != null){
                stmt.close();
                stmt=null;
            }
        }catch(Exception ex){
   	    ex.printStackTrace();
        }catch(Throwable th){
   	    th.printStackTrace();
        }
    }
    private void closeConn(Connection con){
         try{
            if(con != null){
                con.close();
                con=null;
            }
        }catch(Exception ex){
   	    ex.printStackTrace();
        }catch(Throwable th){
   	    th.printStackTrace();
        }
    }
    /**
     * Resets the detail table that OraWaitClassTest_DD reads; until this is called, the lists for
     * each class persist across calls.
     */
    public void freeTest(){
        ddHashtable = new Hashtable();
    }
    private double getDoubleValue(String values) {
        double value = 0;

        if(values == null ||values.length() == 0 || values.equalsIgnoreCase("none") ){
            value = 0;
        }else{
            try{
                value = Double.parseDouble(values);
            }catch(Exception ex){
                value = 0;
            }
        }
        return value;
    }


    /**
     * Runs one measurement from the command line with an empty parameter table.
     */
    public static void main(String args[]){
        OraWaitClassTest test = new OraWaitClassTest(args);
        test.computeMeasures(new Hashtable());
    }

}
