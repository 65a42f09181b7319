/*
 * Counts Oracle sessions whose login age exceeds a configured number of minutes, grouped by
 * database user, and keeps a list of session detail lines for each user. The constructor
 * normalizes the connection and filter arguments and splits the include and exclude lists.
 * computeMeasures checks the version and Data Guard state, opens a connection and runs the
 * v$session query. It then filters and tallies each row and reports one measure per user plus a
 * SUMMARY total. OraLoginSessTest_DD later reads the ddHash filled on each run to upload one
 * user's detail lines.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class OraLoginSessTest extends GenericTest {
 	//member variables
 	private String username = "";
 	private String password = "";
 	private String oraSid="";
 	/**
 	 * Minimum session age in minutes, kept as text; it defaults to "0" and is converted with
 	 * getDoubleValue when the query is built.
 	 */
 	private String userLogintime ="";
 	/**
 	 * Comma-separated user names from the include_user and exclude_user arguments; "none" means no
 	 * list.
 	 */
 	private String includeUser="";
 	private String excludeUser="";
 	/**
 	 * Maps each counted user name to an ArrayList of detail lines; OraLoginSessTest_DD reads it
 	 * directly from outside this class.
 	 */
 	public  Hashtable ddHash = null;
  /**
   * Maps each counted user name to its session count as an Integer; it is rebuilt together with
   * ddHash.
   */
  private Hashtable measureHash=null;
 	private ArrayList includeList=null;
 	private ArrayList excludeList=null;
 	/**
 	 * Separator placed between detail fields. It is static, so once set it is shared by every
 	 * instance, with sync0 as the lock object for the first lookup.
 	 */
 	private static String fieldSep = new String("");
    private static String sync0   = new String("x");
	private boolean isOracle12c = false;
	private boolean isCDB = false;
  /**
   * Counts skipped runs on a container database, so the info message is logged only on every
   * fourth call.
   */
  private int msgLogCounter=0;
	private boolean isMultitenantDb = false;
	private boolean isDataguardEnabled = false;
	/**
	 * Gates the version and Data Guard lookup at the start of computeMeasures.
	 */
	private boolean isInitCheckNeeded = true;

 	public OraLoginSessTest( String args[] ) {
		super(args);
		setMeasureCount(1);
		username  = getValueForParam("username");
		// The "user" argument is the fallback when "username" is absent.
		if (username == null )
		username = getValueForParam("user");
		password  = getValueForParam("password");
		oraSid    = getValueForParam("info");
		userLogintime      = getValueForParam("user_login_time");
		includeUser  	   = getValueForParam("include_user");
		excludeUser        = getValueForParam("exclude_user");
		isNewDynamicInfoTest = true;
		// A null value or the word "NULL" or "none" in any case turns the credentials and SID into
		// empty strings, the login time into "0" and the user filters into "none".
		if (username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none")) {
			username = "";
		}
		if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) {
			password = "";
		}
		if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) {
			oraSid = "";
		}
		if (userLogintime == null || userLogintime.equalsIgnoreCase("NULL") || userLogintime.equalsIgnoreCase("none")) {
			userLogintime = "0";
   	    }
    if (includeUser == null || includeUser.equalsIgnoreCase("NULL") || includeUser.equalsIgnoreCase("none")) {
    	includeUser = "none";
    }
    if (excludeUser == null || excludeUser.equalsIgnoreCase("NULL") || excludeUser.equalsIgnoreCase("none")) {
    	excludeUser = "none";
    }
    setSid(oraSid);
    includeList = new ArrayList();
    excludeList = new ArrayList();
    // Tokens are split on commas only and not trimmed, so "SYS, SCOTT" yields "SYS" and " SCOTT"
    // with a leading space; StringTokenizer drops empty tokens, so "SYS,,SCOTT" yields two names.
    if (includeUser != null && !includeUser.equalsIgnoreCase("none")) {
    	StringTokenizer st = new StringTokenizer(includeUser,",");
    	while( st.hasMoreTokens() ) {
    		String name = st.nextToken();
    		includeList.add(name);
    	}
    }
    if (excludeUser != null && !excludeUser.equalsIgnoreCase("none")) {
    	StringTokenizer st = new StringTokenizer(excludeUser,",");
    	while( st.hasMoreTokens() ) {
    		String name = st.nextToken();
    		excludeList.add(name);
    	}
    }
    setSid(oraSid);
    // The check is made outside and again inside the lock, so only the first constructor that
    // finds the separator empty reads it from EgTesterInfo. If the value it reads is itself empty,
    // the lookup repeats on the next construction.
    if (fieldSep.length()==0)
    {
  	  synchronized(sync0)
  	  {
  		  if (fieldSep.length()==0)
  		  {
  			  EgTesterInfo tester = new EgTesterInfo("agent");
  			  fieldSep = tester.getDDSeparator1();
  			  tester = null;
  		  }
  	  }
    }

 	}
  /**
   * Early returns add no measures. Returns before line-level setup leave the previous run's ddHash
   * in place; later returns leave it freshly emptied.
   */
  public void computeMeasures( Hashtable params) {
	  if(isInitCheckNeeded)
	{
		isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
		ArrayList versionDetailList = new ArrayList();
		versionDetailList
				= ConnectionManager.getOracleVersionDetail(reportingName + ":" + oraSid);
		// The version list is read by position: index 0 is the major version as an Integer, index
		// 1 the container flag and index 2 the multitenant flag as "true"/"false" strings. For
		// example, [19, "false", "true"] sets isOracle12c and isMultitenantDb but not isCDB, which
		// routes to the pluggable-database query. A version of 11 never sets the multitenant flag.
		if (versionDetailList != null && versionDetailList.size() > 2) {
			int version = (Integer) versionDetailList.get(0);
			if(((String) versionDetailList.get(1)).equalsIgnoreCase("true")){
				isCDB = true;
			}
			if (version >= 12) {
				isOracle12c = true;
				if (((String) versionDetailList.get(2))
						.equalsIgnoreCase("true")) {
					isMultitenantDb = true;
				}
			}
		} else {
			// Without version details the flags keep their previous values (false on the first
			// call), and the plain v$session query is used.
			logToErrorFile(
					"Error  :",
					entity,
					"Failed to find the Oracle version detail for targetHost:" + targetHost + " reportingName :" +
							reportingName + " Port :" + portNo + " SID :" + oraSid);
		}

	}

	// With Data Guard, the status list gives the role at index 2 and the state at index 3. A
	// primary always continues, and a non-primary in MOUNTED state returns without collecting. A
	// missing status table or list also ends the run with no measures.
	if (isDataguardEnabled) {
		Hashtable userInfo = ConnectionManager
				.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);

		if (userInfo == null || userInfo.size() == 0) {
			return;
		}
		ArrayList dataGuardRoleArrayList = (ArrayList) userInfo.get(reportingName + ":" + oraSid);
		if (dataGuardRoleArrayList == null || dataGuardRoleArrayList.size() <= 0) {
			return;
		}
		String dbRole = (String) dataGuardRoleArrayList.get(2);
		String dbStatus = (String) dataGuardRoleArrayList.get(3);

		if (dbRole.equalsIgnoreCase("PRIMARY")) {
			//do nothing
		} else if (dbStatus.equalsIgnoreCase("MOUNTED")) {
			return ;
		}
	}
		// Object variables
		Connection dbConnection = null;
		Statement stmt = null;
		String query =  "";
		ResultSet sessionRs = null;
		Properties loginInfo = new Properties();
		// the configured login time is passed as a number so no SQL text can be injected
		query = "select sid,serial#,username, machine, program, status, (sysdate-logon_time)*24*60 as session_time_mins from v$session where (sysdate-logon_time)*24*60 > " + getDoubleValue(userLogintime) +" order by username";
		loginInfo.put("user",username);
        loginInfo.put("password",password);
        loginInfo.put("SetBigStringTryClob", "true");
        // Both tables are replaced rather than cleared, so each run starts with no users and no
        // detail lines.
        measureHash = new Hashtable();
        ddHash = new Hashtable();
        try {
        	if(isMultitenantDb)
			{
				if(isCDB)
				{
          // The message is logged when the counter is 0 or above 3, and the counter is then
          // incremented. Calls 1, 5, 9 and so on log, calls 2 to 4 stay silent, and every call
          // returns without querying.
          if(msgLogCounter > 3 || msgLogCounter == 0) {
          logToErrorFile("INFO", "OraLoginSessTest doesnot run for "+ "CDB : ", targetHost);
            msgLogCounter = 0;
          }
          msgLogCounter++;
					return;
				}
				else {
					// The pluggable-database query selects only rows with con_id above zero and
					// uses the configured login time as the threshold.
					query = "select sid,serial#,username, machine, program, status, (sysdate-logon_time)*24*60 as session_time_mins from v$session where con_id > 0 and (sysdate-logon_time)*24*60 > " + getDoubleValue(userLogintime) + " order by username";
					// Pluggable databases connect through getOraServiceConn; every other case
					// connects through getConnection.
					dbConnection = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, loginInfo, debug);
				}
			}
			else{
					dbConnection = ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,loginInfo,debug);
			}
			// A null connection is logged and ends the run with both tables empty and no measures.
			if (dbConnection == null) {
				logToErrorFile("Error  :", entity,"Connection is null targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
				return;
			}
            // Statement creation has its own catch, so the connection is closed and a more
            // specific message is logged before returning.
            try {
                stmt = dbConnection.createStatement();
            } catch(Exception e) {
            	logToErrorFile("Error :", "OraLoginSessTest Failed to Create Statement targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" +  oraSid , e.toString());
            	e.printStackTrace();
            	closeConn(dbConnection);
            	return;
            }
				sessionRs = stmt.executeQuery(query);
				while(sessionRs.next()) {
					String sid = sessionRs.getString(1);
					String serial = sessionRs.getString(2);
					String user = sessionRs.getString(3);
					String host = sessionRs.getString(4);
					String program = sessionRs.getString(5);
					String status = sessionRs.getString(6);
					String login_time = sessionRs.getString(7);
                	// Each column that is null, empty, or the text "null" or "NaN" in any case
                	// becomes "-". For login_time, getDoubleValue then turns "-" into 0.0 before
                	// it reaches round.
                	if (sid == null || sid.equalsIgnoreCase("null") || sid.equalsIgnoreCase("")  || sid.equalsIgnoreCase("NaN") || sid.length()==0) {
                		sid = "-";
                	}
                	if (serial == null || serial.equalsIgnoreCase("null") || serial.equalsIgnoreCase("")  || serial.equalsIgnoreCase("NaN") || serial.length()==0) {
                		serial = "-";
                	}
                	if (user == null || user.equalsIgnoreCase("null") || user.equalsIgnoreCase("")  || user.equalsIgnoreCase("NaN") || user.length()==0) {
                		user = "-";
                	}
                	if (host == null || host.equalsIgnoreCase("null") || host.equalsIgnoreCase("")  || host.equalsIgnoreCase("NaN") || host.length()==0) {
                		host = "-";
                	}
                	if (program == null || program.equalsIgnoreCase("null") || program.equalsIgnoreCase("")  || program.equalsIgnoreCase("NaN") || program.length()==0) {
                		program = "-";
                	}
                	if (status == null || status.equalsIgnoreCase("null") || status.equalsIgnoreCase("")  || status.equalsIgnoreCase("NaN") || status.length()==0) {
                		status = "-";
                	}
                	if (login_time == null || login_time.equalsIgnoreCase("null") || login_time.equalsIgnoreCase("") || login_time.equalsIgnoreCase("NaN") || login_time.length()==0) {
                		login_time = "-";
                	}
                	login_time = round(getDoubleValue(login_time),4);
                	// The user name is left out of the line because it is the ddHash key; the
                	// fields run sid, serial, host, program, status, minutes.
                	String tmpLine = sid + fieldSep + serial + fieldSep + host + fieldSep + program + fieldSep + status + fieldSep + login_time;
                	// A non-empty include list takes precedence: only listed users count, and the
                	// exclude list is ignored. The exclude list applies only when no include names
                	// were given; with neither list, every user counts. Rows whose user is "-" are
                	// never counted. ArrayList.contains matches case-sensitively, so with include
                	// "SCOTT" a row for "scott" is skipped.
                	if (includeList != null && user != null && includeList.size() > 0 && !user.equals("-")) {
					if (includeList.contains(user)) {
               	   		if (measureHash.containsKey(user)) {
               	   			int val = ((Integer) measureHash.get(user)).intValue()+1;
               	   			measureHash.put(user,new Integer(val));
               	   		} else {
               	   			measureHash.put(user,new Integer(1));
               	   		}
                  	 	if (ddHash.containsKey(user)) {
                  	 		ArrayList tempList = (ArrayList) ddHash.get(user);
                    		tempList.add(tmpLine);
                    		ddHash.put(user,tempList);
                  	 	} else {
                    		ArrayList tempList = new ArrayList();
                    		tempList.add(tmpLine);
                    		ddHash.put(user,tempList);
                  	 	}
					}
                	} else if (excludeList != null  && user != null && excludeList.size() > 0 && !user.equals("-")) {
					if (!excludeList.contains(user)) {
               	   		if (measureHash.containsKey(user)) {
               	   			int val = ((Integer) measureHash.get(user)).intValue()+1;
               	   			measureHash.put(user,new Integer(val));
               	   		} else {
               	   			measureHash.put(user,new Integer(1));
               	   		}
                  	 	if (ddHash.containsKey(user)) {
                  	 		ArrayList tempList = (ArrayList) ddHash.get(user);
                    		tempList.add(tmpLine);
                    		ddHash.put(user,tempList);
                  	 	} else {
                    		ArrayList tempList = new ArrayList();
                    		tempList.add(tmpLine);
                    		ddHash.put(user,tempList);
                  	 	}
					}
                	} else {
                       	if (user != null && !user.equals("-")) {
                    	   if (measureHash.containsKey(user)) {
                	    	   int val = ((Integer) measureHash.get(user)).intValue()+1;
                	   			measureHash.put(user,new Integer(val));
                    	   } else {
                    		   measureHash.put(user,new Integer(1));
                    	   }

                    		if (ddHash.containsKey(user)) {
                    	 		ArrayList tempList = (ArrayList) ddHash.get(user);
                      		tempList.add(tmpLine);
                      		ddHash.put(user,tempList);
                    	 	} else {
                      		ArrayList tempList = new ArrayList();
                      		tempList.add(tmpLine);
                      		ddHash.put(user,tempList);
                    	 	}
                       	}
                	}
				}
				// Per-user measures are reported in ascending string order of user name, each
				// count as a Double. SUMMARY adds them, so SCOTT 2 and SYS 3 give SUMMARY 5; with
				// no matching rows only SUMMARY 0 is reported.
				ArrayList keyset = new ArrayList(measureHash.keySet());
				Collections.sort(keyset);
				int total = 0;
				ArrayList tempList = null;
				for (int i=0;i < keyset.size(); i++) {
					String username = (String)keyset.get(i);
					int cnt = ((Integer) measureHash.get(username)).intValue();
					total += cnt;
					tempList = new ArrayList();
					tempList.add(new Double(cnt));
					System.out.println("[OraLoginSessTest]====> Key====>" + username + "===tempList====>" + tempList);
                	addNewMeasure(username,tempList);
				}
				tempList = new ArrayList();
				tempList.add(new Double(total));
				System.out.println("[OraLoginSessTest]====> Key====>SUMMARY===tempList====>" + tempList);
				addNewMeasure("SUMMARY",tempList);
				// These resources are closed here and again in finally; under the JDBC API,
				// closing an already closed object has no effect.
				closeRs(sessionRs);
				closeStmt(stmt);
				closeConn(dbConnection);
		} catch(Exception e) {
			logToErrorFile("Error  :", entity + " ComputeMeasures() exception while uploading targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, e.toString());
			e.printStackTrace();
			return;
		} finally {
            try {
            	closeRs(sessionRs);
            	closeStmt(stmt);
            	closeConn(dbConnection);
            } catch(Exception e) {
            	e.printStackTrace();
            }
		}

  }

  // ResultSet
  private void closeRs(ResultSet rs) {
  	if (rs!=null) {
  		try {
  			rs.close();
  			rs = null;
  		} catch(Exception e) {
  			e.printStackTrace();
  		}
  	}
  }
  // Statement
  private void closeStmt(Statement stmt) {
  	// Close failures, including Errors, are only printed, so closing of the remaining resources
  	// still goes ahead.
  	if (stmt!=null) {
  		try {
  			stmt.close();
  			stmt = null;
  		} catch(Exception e) {
  			e.printStackTrace();
  		} catch(Throwable t) {
  			t.printStackTrace();
  		}
  	}
  }
  private void closeConn(Connection dbConnection) {
    if (dbConnection != null) {
		try {
			dbConnection.close();
			dbConnection = null;
		} catch(Exception e) {
			e.printStackTrace();
		} catch(Throwable t) {
			t.printStackTrace();
		}
	}
  }
  /**
   * Replaces ddHash with an empty table, dropping the lines OraLoginSessTest_DD would read;
   * measureHash is left as it is.
   */
  public void freeTest() {
	  ddHash = new Hashtable();
  }
  /**
   * Returns 0.0 for null, empty, "none" or text that Double.parseDouble rejects; for example, "30"
   * gives 30.0 and "-" gives 0.0.
   */
  private double getDoubleValue(String value) {
	  double anyDouble = 0.0;
 	  try {
 			 if (value!=null && value.length() != 0 && !value.equalsIgnoreCase("none")) {
 				 anyDouble = Double.parseDouble(value);
 			 }
 		} catch (Exception e) {
 			return anyDouble;
 		}
 		return anyDouble;
  }
 	/**
 	 * Runs one pass with an empty params table, which computeMeasures does not read.
 	 */
 	public static void main( String args[] ) {
		(new OraLoginSessTest(args)).computeMeasures(new Hashtable());
	}
}
