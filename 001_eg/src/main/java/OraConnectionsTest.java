/*
 * Collects Oracle session counts for each database user and reports them as measures, one per user
 * plus a "Summary" entry, while keeping lists of session detail rows by status for drill-down. The
 * constructor reads the connection parameters and builds one of two queries: a per-session query
 * joined with v$sql when numOutputFields exceeds 3, or a count grouped by username, status,
 * program and machine. computeMeasures first loads the Dataguard and version flags, then may
 * return early for a mounted standby or a multitenant CDB. Otherwise it connects, runs the query,
 * builds rows joined by the shared fieldSep, groups them by user and passes each non-empty result
 * to addNewMeasure. freeTest swaps the drill-down tables for empty ones.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class OraConnectionsTest extends GenericTest {
	private String user = new String("");
	private String passwd = new String("");
	private String oraSid = new String("");
	private String query = new String("");

	/**
	 * Holds the raw exclude_user parameter, which setExcludeUser splits into al_excludeUsers on
	 * every computeMeasures call.
	 */
	private String excludeUser = "none";
	@SuppressWarnings("unchecked")
	private ArrayList al_excludeUsers = new ArrayList();

	/**
	 * Static, so every instance shares one separator; the constructor fills it only while it is
	 * still empty.
	 */
	private static String fieldSep =new String("");
	private static String syncLock  = new String("x");
	/**
	 * Drill-down key of the form oraSid+"+"+user; it is overwritten for each user handled.
	 */
	String sidWithUserName= "";
	private String oracleVersion = "-";
	/**
	 * Drill-down tables keyed by sidWithUserName; each value is a list of row strings with the
	 * leading status field removed, and the entries remain between calls until freeTest replaces
	 * the tables.
	 */
	public Hashtable activeDDHash		= new Hashtable();
	public Hashtable inactiveDDHash	= new Hashtable();
	public Hashtable killedDDHash = new Hashtable();
	public Hashtable cachedDDHash = new Hashtable();
	public Hashtable snipedDDHash = new Hashtable();
	public Hashtable blockedDDHash = new Hashtable();
	public Hashtable backgroundDDHash = new Hashtable();

	/**
	 * Maps a waiting session's sid to the sid blocking it; computeMeasures creates a fresh table
	 * on each call.
	 */
	public Hashtable blockerTable					= null;
	private boolean isOracle12c						= false;
	private boolean isCDB							= false;
	/**
	 * Only the value 9 selects the v$lock-based query and blocker lookup in computeMeasures.
	 */
	private int versionNum							= 8;
	/**
	 * Throttles the "doesnot run for CDB" info message so that it is not logged on every call.
	 */
	private int msgLogCounter 						= 0;
	private boolean isMultitenantDb					= false;
	private boolean isDataguardEnabled				= false;
	/**
	 * Stays true until the version detail has been read once; a failed read leaves it true, so the
	 * next call tries again.
	 */
	private boolean isInitCheckNeeded 				= true;

	//Constructor
	public OraConnectionsTest(String [] args) {
		super(args);					/*** Must be the first method call to handle command line parameters ***/

		isDynamicInfoTest = true;

		user	= getValueForParam("user");
		passwd	= getValueForParam("password");
		oraSid	= getValueForParam("info");
		excludeUser=getValueForParam("exclude_user");

		// The literal values "NULL" and "none" mean the parameter was not set, so each is mapped
		// to an empty string; an empty excludeUser later yields an empty exclusion list.
		if(user == null || user.equalsIgnoreCase("NULL") || user.equalsIgnoreCase("none")) user = "";
		if(passwd == null || passwd.equalsIgnoreCase("NULL") || passwd.equalsIgnoreCase("none")) passwd = "";
		if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) oraSid = "";
		if(excludeUser == null || excludeUser.equalsIgnoreCase("NULL") || excludeUser.equalsIgnoreCase("none")) excludeUser = "";
		setSid(oraSid);

		StringBuffer sb_query			= new StringBuffer();
		// Detailed mode: the first half of the union returns sessions matched to their SQL text,
		// and the second returns every session with null text, so a sid can appear twice;
		// computeMeasures keeps only the first row it reads for each sid.
		if(numOutputFields > 3) {
			sb_query.append("select  se.status, se.type, se.sid, se.serial#, se.username, se.osuser,");
			sb_query.append("se.machine, se.terminal, se.program, se.module, se.last_call_et,");
			sb_query.append("se.blocking_session, sq.sql_fulltext from  v$session se,v$sql sq where ");
			sb_query.append(" se.sql_address = sq.address and se.sql_id = sq.sql_id  and  se.sql_child_number = sq.child_number and ");
			sb_query.append(" se.sql_hash_value = sq.hash_value union all select  se.status, se.type, se.sid, se.serial#, se.username, se.osuser,");
			sb_query.append("se.machine, se.terminal, se.program, se.module, se.last_call_et,");
			sb_query.append("se.blocking_session, null sql_fulltext from  v$session se order  by 1,2");

		} else {
			// Grouped mode returns one count per username, status, program and machine;
			// computeMeasures reads these columns by their names.
			sb_query.append(" select username, count(username) tot_login, status, program, machine ");
			sb_query.append("  from v$session group by username, status, program, machine ");
		}
		query = sb_query.toString();
		// The check is repeated inside the lock so that only one instance loads the shared
		// separator from EgTesterInfo.
		if(fieldSep.length() == 0) {
			synchronized(syncLock) {
				if(fieldSep.length() == 0) {
					fieldSep 	= new EgTesterInfo("agent").getDDSeparator1();
				}
			}
		}

	}
	//Override GenericTest's.computeMeasure() to add our measures
	@SuppressWarnings("unchecked")
        @Override
	public void computeMeasures(Hashtable params) {

		// One-time setup: the Dataguard flag and the version and CDB flags are read here and
		// reused on later calls.
		if (isInitCheckNeeded)
		{
			isDataguardEnabled	= ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, user, passwd, debug, reportingName);
			@SuppressWarnings({"unchecked", "rawtypes"})
			ArrayList oraInitArr = new ArrayList();
			// The list is expected to hold the version as an Integer at index 0, the CDB flag at
			// index 1 and the multitenant flag at index 2; for example [12, "false", "true"] sets
			// isOracle12c and isMultitenantDb and leaves isCDB false.
			oraInitArr = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
			if (oraInitArr != null && oraInitArr.size() > 2)
			{
				int versionNo	= (Integer) oraInitArr.get(0);
				String cdbFlag	=  (String) oraInitArr.get(1);

				if (cdbFlag.equalsIgnoreCase("true"))
				{
					isCDB = true;
				}

				if (versionNo >= 12)
				{
					isOracle12c = true;
					String mtenantFlag=  (String) oraInitArr.get(2);
					if (mtenantFlag.equalsIgnoreCase("true"))
					{
						isMultitenantDb = true;
					}
				}
			} else
			{
				// The call returns without setting isInitCheckNeeded to false, so the version
				// lookup runs again on the next call.
				logToErrorFile("Error  :", entity, "Failed to find the Oracle version detail for targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
				return;
			}
			isInitCheckNeeded = false;
		}

		// When Dataguard is present, the entry for reportingName:oraSid gives the role at index 2
		// and the open mode at index 3; a missing entry or empty data stops the run.
		if(isDataguardEnabled)
		{
			Hashtable <String, ArrayList> readyBackupDataHash = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, user, passwd, debug, reportingName);
			if (readyBackupDataHash == null || readyBackupDataHash.size() == 0)
			{
				return;
			}

			ArrayList readyBackupDataArray = readyBackupDataHash.get(reportingName+":"+oraSid);
			if (readyBackupDataArray != null && readyBackupDataArray.size() > 0)
			{
				String role		= (String) readyBackupDataArray.get(2);
				String db_mode		= (String) readyBackupDataArray.get(3);
				// A database that is not PRIMARY and is only MOUNTED is skipped, since its v$
				// views are not queried here.
				if (!role.equalsIgnoreCase("PRIMARY") && db_mode.equalsIgnoreCase("MOUNTED"))
				return;
			}
			else
			{
				return;
			}
		}
		String query_new 								= "";
		String per_session_info_query 					= "";
		String queries_info_alldb 						= "";
		String sql_query 								= "";
		String userName									= "";
		int totalLogins									= 0;
		int activeSessions								= 0;
		int inactiveSessions							= 0;
		int killedSessions 								= 0;
		int cachedSessions 								= 0;
		int snipedSessions								= 0;
		int blockeSessions								= 0;
		int backgroundCount								= 0;

		ResultSet resultSet 					= null;
		@SuppressWarnings({"unchecked", "rawtypes"})
		ArrayList userNames						= new ArrayList();
		@SuppressWarnings({"unchecked", "rawtypes"})
		ArrayList oneRow						= new ArrayList();
		Hashtable <String, ArrayList> sessionInfo							= new Hashtable();
		blockerTable = new  Hashtable();
		@SuppressWarnings({"unchecked", "rawtypes"})
		ArrayList<String> dependencies					= new ArrayList();
		Connection serviceConnection 			= null;
		Statement serviceStatement 				= null;
		// The exclusion list is rebuilt from the parameter on each call.
		if(excludeUser != null) setExcludeUser(excludeUser);
		try {
			if(isMultitenantDb	== true)
			{
				if (isCDB == true)
				{
					// The message is logged when the counter is 0 or above 3; tracing the counter
					// shows it logs on the 1st, 5th, 9th and later calls in that pattern.
					if (msgLogCounter > 3 || msgLogCounter == 0)
					{
						logToErrorFile("INFO", "[OraConnectionsTest] doesnot run for CDB : ", "targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
						msgLogCounter = 0;
					}
					msgLogCounter ++;
					return;
				}

				// The replacement query adds con_id > 0 on both views; it overwrites the query
				// field, so the constructor's query is not used again after this point.
				if(numOutputFields > 3) {
				query = "select  se.status, se.type, se.sid, se.serial#, se.username, se.osuser,se.machine, se.terminal, se.program, se.module, se.last_call_et,se.blocking_session, ";
				
				query = query +"sq.sql_fulltext from  v$session se,v$sql sq where  se.con_id > 0 and sq.con_id > 0 and se.sql_address = sq.address and ";				
				query = query +"se.sql_id = sq.sql_id  and  se.sql_child_number = sq.child_number and ";
				query = query +" se.sql_hash_value = sq.hash_value union all select  se.status, se.type, se.sid, se.serial#, se.username, se.osuser,";				
				query = query +"se.machine, se.terminal, se.program, se.module, se.last_call_et,";				
				query = query +"se.blocking_session, null sql_fulltext from  v$session se order  by 1,2";
				}
				
				// Multitenant databases use a service connection; all others use the plain
				// connection from ConnectionManager.
				serviceConnection = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, user, passwd, debug);
			}
			else
			{
				serviceConnection = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, user, passwd, debug);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		if(serviceConnection == null) {
			logToErrorFile("Error  :", entity, "Connection is null targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
			return;
		}

		Statement blocked_session_statement 	= null;
		ResultSet blocked_session_rs 			= null;
		// Version-9 path: the query returns 12 columns with no blocking_session, so blockers are
		// taken from v$lock instead and stored in blockerTable for the 12-column branch below.
		if(numOutputFields > 3 && versionNum == 9) {
			query = "select se.status, se.type , se.sid, se.serial#, se.username, se.osuser, se.machine, se.terminal, se.program, se.module, se.last_call_et, sq.sql_text from v$session se left outer join v$sql sq on decode(se.sql_address,'00',se.prev_sql_addr,se.sql_address)=sq.address and decode(se.sql_hash_value,0, se.prev_hash_value, se.sql_hash_value)=sq.hash_value order by se.status, se.sid";
			
		// Pairs a lock that blocks (block = 1) with a request (request > 0) on the same id1/id2
		// resource, which gives the waiting sid and the blocking sid.
		String query_blocked_session_info = "SELECT /*+ORDERED */lock2.sid, lock1.sid AS blockers FROM v$lock lock1 INNER JOIN v$lock lock2 ON lock1.id1 = lock2.id1 " +" AND\tlock1.id2 = lock2.id2  WHERE lock1.block = 1 and lock2.request > 0";
			try {
				blocked_session_statement = serviceConnection.createStatement();
				blocked_session_rs = blocked_session_statement.executeQuery(query_blocked_session_info);
				while (blocked_session_rs.next() )
				{
					String waiting_sid 		= blocked_session_rs.getString(1);
					String blocker_sid 		= blocked_session_rs.getString(2);
					blockerTable.put(waiting_sid, blocker_sid );
				}
			}
			catch (Exception e){System.out.println("Exception while getting blocked / blocking session");}
			finally{
				try {
					if(blocked_session_rs != null) blocked_session_rs.close();
					if(blocked_session_statement != null) blocked_session_statement.close();
				}catch(Exception e){}
			}
		}

		try {
			serviceStatement = serviceConnection.createStatement();
		} catch(Exception sqlEx) {
			logToErrorFile("Error :", "OraConnectionsTest Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,sqlEx.toString());
			sqlEx.printStackTrace();
			try { if(serviceConnection != null) serviceConnection.close();} catch(Exception e) {} 
			return;
		}

		try {
			resultSet = serviceStatement.executeQuery(query);
			StringBuffer sb_oneRow;
			if(numOutputFields > 3) {
			// The column count chooses the row layout: 13 for the queries that include
			// blocking_session and 12 for the version-9 query.
			int columnCount = resultSet.getMetaData().getColumnCount();
			Hashtable<String, ArrayList<String>> sessionInfo_per_user = new Hashtable<String, ArrayList<String>>();
			Hashtable<String, ArrayList<String>> blockedsessionInfo = new Hashtable<String, ArrayList<String>>();
			// The set holds session ids rather than user names; it drops the second row a union
			// query gives for the same sid.
			Set <String> userNames_set = new TreeSet<String>();

				while(resultSet.next()) {

					sb_oneRow		= new StringBuffer();

					boolean isBlocker=false;
					String  status      = resultSet.getString(1);
					String  type      = resultSet.getString(2);
					String  sid         = resultSet.getString(3);
					String  serialNumber= resultSet.getString(4);
					String username 	= resultSet.getString(5);
					
					boolean isBackground = false;
					// Background sessions are grouped under the pseudo-user "_BACKGROUND" and keep
					// their type, not their status, as the first field, which later sends them to
					// the background list.
					if (type != null && type.equalsIgnoreCase("BACKGROUND"))
					{
						username = "_BACKGROUND";

						isBackground = true;
					}
					else
					{
						// A user session with no username is not counted.
						if(username == null || username.equalsIgnoreCase("null") || username.length() == 0) continue;
					}

					// Exclusion is checked before the sid is recorded, so an excluded session
					// never enters the set.
					if(al_excludeUsers.contains(username.toLowerCase())) continue;
					if(userNames_set.contains(sid)) continue;
					userNames_set.add(sid);

					if(serialNumber == null || serialNumber.equalsIgnoreCase("null") || serialNumber.length() == 0) serialNumber = "-";

					// The first field is a classification key that is cut off again when the rows
					// are sorted into status lists.
					if (isBackground)
					{
						sb_oneRow.append(type+fieldSep);
					}
					else
					{
						sb_oneRow.append(status+fieldSep);
					}

					// sid and serial# are each capped at 32 characters; the rest of the row
					// follows in column order.
					sb_oneRow.append(checkSize(sid, 32)+fieldSep+checkSize(serialNumber, 32)+fieldSep);

				    // Columns 6 to 13 are osuser, machine, terminal, program, module,
				    // last_call_et, blocking_session and sql_fulltext; null, blank, "null" and
				    // "unknown" values all become "-".
				    if(columnCount == 13)
				    {
					for(int l = 6; l <= columnCount; l++) {
						String oneField = resultSet.getString(l);
						if(oneField == null) { oneField = "-";}
						else if(oneField.trim().length() == 0 || oneField.equalsIgnoreCase("null") || oneField.equalsIgnoreCase("unknown")) { oneField = "-";}

						// the blocking_session column marks this session as blocked
						if		(l==columnCount-1)
						{
							if (!oneField.equals("-"))
							{
								// A session with a blocking_session value is recorded against that
								// blocker and also added to its user's blocked list.
								blockerTable.put(sid, oneField);
								isBlocker = true;
							}

						}
						if(!oneField.equals("-")) {
							// The text fields are capped at 128 characters, last_call_et and
							// blocking_session at 32, and the SQL text at 2048.
							if		(l==6 || l==7 || l==8 || l==9 || l==10)	oneField = checkSize(oneField, 128);
							else if (l==11 || l==12)	oneField = checkSize(oneField, 32);
							else if (l==13)				oneField = checkSize(oneField, 2048);
						}
						sb_oneRow.append(oneField);

						// Every field except the last is followed by the separator, so the row has
						// no trailing separator.
						if(l!=columnCount) sb_oneRow.append(fieldSep);
					}
				    	}
				    	else if(columnCount == 12)
				    {
				    	// Columns 6 to 11 are written here; the blocker from blockerTable and the
				    	// SQL text are added after them, giving the same field order as the
				    	// 13-column rows.
				    	for(int l = 6; l <= columnCount-1; l++)
				    	{
							String oneField = resultSet.getString(l);
							if(oneField == null) { oneField = "-";}
							else if(oneField.trim().length() == 0 || oneField.equalsIgnoreCase("null") || oneField.equalsIgnoreCase("unknown")) { oneField = "-";}
							if(!oneField.equals("-")) {
								if		(l==6 || l==7 || l==8 || l==9 || l==10)	oneField = checkSize(oneField, 128);
								else if (l==11 )				oneField = checkSize(oneField, 32);
							}
							
							sb_oneRow.append(oneField);
							sb_oneRow.append(fieldSep);
				    	}
				    	String blocking_sid = "-";
						if (blockerTable.containsKey(sid))
						{
							blocking_sid 	= (String)blockerTable.get(sid);
							isBlocker 	= true;
						}
						sb_oneRow.append(checkSize(blocking_sid, 32));
						sb_oneRow.append(fieldSep);
						// A null SQL text becomes "-".
						Object objSqlText = resultSet.getString(columnCount);
						String sql_info = "-";
						if(objSqlText != null)
						{
							sql_info = (String) objSqlText;
						}
						sb_oneRow.append(checkSize(sql_info, 2048));
				    }


					// Groups the full rows by user name; a blocked session is stored in both
					// tables.
					if (sessionInfo_per_user.containsKey(username))
					{
						ArrayList<String>infoArrayList = sessionInfo_per_user.get(username);
						infoArrayList.add(sb_oneRow.toString());
						sessionInfo_per_user.put(username, infoArrayList);
					}
					else
					{
						ArrayList<String>newArrayList = new ArrayList<String> ();
						newArrayList.add(sb_oneRow.toString());
						sessionInfo_per_user.put(username, newArrayList);
					}

					if (isBlocker)
					{
						if (blockedsessionInfo.containsKey(username))
						{
						ArrayList<String>infoArrayList = blockedsessionInfo.get(username);
						infoArrayList.add(sb_oneRow.toString());
						blockedsessionInfo.put(username, infoArrayList);
						}
						else
						{
							ArrayList<String>newArrayList = new ArrayList<String> ();
							newArrayList.add(sb_oneRow.toString());
							blockedsessionInfo.put(username, newArrayList);
						}
					}
				}

				// Splits each user's rows into lists by their first field; a status other than the
				// six listed is counted nowhere.
				Iterator userNamesIte = sessionInfo_per_user.keySet().iterator();
				while (userNamesIte.hasNext())
				{
					String userNameKey = (String)userNamesIte.next();
					ArrayList infoArrayListTmp = (ArrayList)sessionInfo_per_user.get(userNameKey);
					if (infoArrayListTmp == null || infoArrayListTmp.size() == 0) continue;

					ArrayList<String> activeSessions_ 		= new ArrayList<String>();
					ArrayList<String> inactiveSessions_ 	= new ArrayList<String>();
					ArrayList<String> killedSessions_ 		= new ArrayList<String>();
					ArrayList<String> cachedSessions_ 		= new ArrayList<String>();
					ArrayList<String> snipedSessions_  		= new ArrayList<String>();
					ArrayList<String> blockedSessions_ 		= new ArrayList<String>();
					ArrayList<String> backgroundSessions_ 		= new ArrayList<String>();
					for(int intIte = 0; intIte < infoArrayListTmp.size(); intIte ++)
					{
						String tmp_ = (String)infoArrayListTmp.get(intIte);
						// Separates the leading status from the rest; with a separator of ";", the
						// row "ACTIVE;12;345;..." gives "ACTIVE" and "12;345;...".
						String status_user = tmp_.substring(0, tmp_.indexOf(fieldSep));
						String ddData_user = tmp_.substring(tmp_.indexOf(fieldSep) + fieldSep.length());


						if (status_user.equalsIgnoreCase("BACKGROUND"))
						{
							backgroundSessions_.add(ddData_user);
						}
						else if (status_user.equalsIgnoreCase("ACTIVE"))
						{
							activeSessions_.add(ddData_user);
						}
						else if (status_user.equalsIgnoreCase("INACTIVE"))
						{
							inactiveSessions_.add(ddData_user);
						}
						else if (status_user.equalsIgnoreCase("KILLED"))
						{
							killedSessions_.add(ddData_user);
						}
						else if(status_user.equalsIgnoreCase("CACHED"))
						{
							cachedSessions_.add(ddData_user);
						}
						else if(status_user.equalsIgnoreCase("SNIPED"))
						{
							snipedSessions_.add(ddData_user);
						}
					}
					
					if (blockedsessionInfo.containsKey(userNameKey))
					{
						ArrayList<String> blockedListArray = blockedsessionInfo.get(userNameKey);
						if (blockedListArray != null && blockedListArray.size() > 0)
						{
							for(int intIte = 0; intIte < blockedListArray.size(); intIte ++)
							{
								String stringData = blockedListArray.get(intIte);
								// Blocked rows lose their status field the same way, so they match
								// the layout of the other lists.
								String ddData_user = stringData.substring(stringData.indexOf(fieldSep) + fieldSep.length());
								blockedSessions_.add(ddData_user);
							}
						}
					}


					// Replaces this user's lists from any earlier call with the lists built on
					// this call.
					sidWithUserName = oraSid+"+"+userNameKey;
					/*** Populate drillDown hashtables - start ***/
					activeDDHash.put(sidWithUserName, activeSessions_);
					inactiveDDHash.put(sidWithUserName, inactiveSessions_);
					killedDDHash.put(sidWithUserName, killedSessions_);
					cachedDDHash.put(sidWithUserName,cachedSessions_);
					snipedDDHash.put(sidWithUserName,snipedSessions_);
					blockedDDHash.put(sidWithUserName,blockedSessions_);
					backgroundDDHash.put(sidWithUserName,backgroundSessions_);
					/*** Populate drillDown hashtables - end ***/

					int numAcPerUser = activeSessions_.size();
					int numInPerUser = inactiveSessions_.size();
					int numKillPerUser = killedSessions_.size();
					int numCachePerUser = cachedSessions_.size();
					int numSnipePerUser = snipedSessions_.size();
					int numblockPerUser = blockedSessions_.size();
					int numbackGroundPerUser = backgroundSessions_.size();
					

					// The blocked count is left out of the total because each blocked row is
					// already counted in its status list; for example, 2 active rows of which 1 is
					// blocked give a total of 2.
					int user_sessions = numAcPerUser + numInPerUser + numKillPerUser + numCachePerUser + numSnipePerUser + numbackGroundPerUser;
					totalLogins += user_sessions;
					activeSessions += numAcPerUser;
					inactiveSessions += numInPerUser;
					killedSessions += numKillPerUser;
					cachedSessions += numCachePerUser;
					snipedSessions += numSnipePerUser;
					blockeSessions += numblockPerUser;
					backgroundCount += numbackGroundPerUser;

					// Eight values in a fixed order: total, active, inactive, killed, cached,
					// sniped, blocked and background; the Summary row uses the same order.
					ArrayList connectionArray = new ArrayList();
					connectionArray.add(new Double(user_sessions));
					connectionArray.add(new Double(numAcPerUser));
					connectionArray.add(new Double(numInPerUser));
					connectionArray.add(new Double(numKillPerUser));
					connectionArray.add(new Double(numCachePerUser));
					connectionArray.add(new Double(numSnipePerUser));
					connectionArray.add(new Double(numblockPerUser));
					connectionArray.add(new Double(numbackGroundPerUser));
					sessionInfo.put(userNameKey, connectionArray);
				}

				oneRow = new ArrayList();
				oneRow.add(new Double(totalLogins));
				oneRow.add(new Double(activeSessions));
				oneRow.add(new Double(inactiveSessions));
				oneRow.add(new Double(killedSessions));
				oneRow.add(new Double(cachedSessions));
				oneRow.add(new Double(snipedSessions));
				oneRow.add(new Double(blockeSessions));
				oneRow.add(new Double(backgroundCount));
				// The totals are stored under the key "Summary" in the same table as the per-user
				// rows.
				sessionInfo.put("Summary", oneRow);
				
				
			} else {
				// Grouped path: only the ACTIVE and INACTIVE statuses are counted; rows with any
				// other status still overwrite the user's entry, using the counts stored so far.
				while (resultSet.next ()) {
					String userName_ = resultSet.getString("username");
					// tot_login comes from count(username), so parseInt gets a whole number.
					int tempLogin   = Integer.parseInt(resultSet.getString("tot_login"));
					String status_ = resultSet.getString("status");
					String program_ = resultSet.getString("program");
					String machine_ = resultSet.getString("machine");
					int activesession = 0;
					int inactivesession = 0;

					if(userName_ != null && userName_.length() > 0) userName_ = userName_.trim();
					if(status_ != null && status_.length() > 0) status_ = status_.trim();
					if(program_ != null && program_.length() > 0) program_ = program_.trim();
					if(machine_ != null && machine_.length() > 0) machine_ = machine_.trim();


					// Users are trimmed before this test, so a name made only of spaces becomes
					// empty and is skipped.
					if(userName_ == null || userName_.equalsIgnoreCase("null") || userName_.length() == 0) continue;
					if(al_excludeUsers.contains(userName_.toLowerCase())) continue;
					if(status_ == null || status_.equalsIgnoreCase("null") || status_.length() == 0) 	status_ = "-";
					if(program_ == null || program_.equalsIgnoreCase("null") || program_.length() == 0) 	program_ = "-";
					if(machine_ == null || machine_.equalsIgnoreCase("null") || machine_.length() == 0) 	machine_ = "-";

					sb_oneRow = new StringBuffer();
					sb_oneRow.append(userName_ + fieldSep+tempLogin+fieldSep+status_+fieldSep+program_+fieldSep+machine_);
					ArrayList ddData = new ArrayList();
					ddData.add(sb_oneRow.toString());
					sidWithUserName = oraSid+"+"+userName_;
					// The grouped query can return several rows for one user, one per status,
					// program and machine. The stored counts are read back so that each row adds
					// to them. Each row adds only its own count to the running totals.
					if ((sessionInfo != null) && (sessionInfo.containsKey(userName_)))
					{
						ArrayList sessionInfo_prev = sessionInfo.get(userName_);
						if (sessionInfo_prev != null && sessionInfo_prev.size() > 0)
						{
							activesession = ((Double)sessionInfo_prev.get(1)).intValue();
							inactivesession = ((Double)sessionInfo_prev.get(2)).intValue();
						}
						// Example: a user with rows (ACTIVE, 3) and then (INACTIVE, 2) first
						// stores [3, 3, 0]; the second row reads back 3 and 0, adds 2 to the
						// inactive count and stores [5, 3, 2].
						if (status_.equalsIgnoreCase("ACTIVE"))
						{
							activesession += tempLogin;
							ArrayList dd_data_created =  (ArrayList)activeDDHash.get(sidWithUserName);
							// The list for this key may already exist from an earlier row or call;
							// the new row is appended to it.
							if (dd_data_created == null)
							{
								dd_data_created = new ArrayList();
								dd_data_created.add(sb_oneRow.toString());
								activeDDHash.put(sidWithUserName,dd_data_created);
							}
							else
							{
								dd_data_created.add(sb_oneRow.toString());
								activeDDHash.put(sidWithUserName,dd_data_created);
							}
						}
						else if (status_.equalsIgnoreCase("INACTIVE"))
						{
							inactivesession += tempLogin;
							ArrayList dd_data_created =  (ArrayList)inactiveDDHash.get(sidWithUserName);
							if (dd_data_created == null)
							{
								dd_data_created = new ArrayList();
								dd_data_created.add(sb_oneRow.toString());
								inactiveDDHash.put(sidWithUserName,dd_data_created);
							}
							else
							{
								dd_data_created.add(sb_oneRow.toString());
								inactiveDDHash.put(sidWithUserName,dd_data_created);
							}
						}
					}
					else
					{
						if (status_.equalsIgnoreCase("ACTIVE"))
						{
							activesession = tempLogin;
							
							// The first row seen for a user in this call replaces any list left
							// under that key by an earlier call.
							activeDDHash.put(sidWithUserName,ddData);
						}
						else if (status_.equalsIgnoreCase("INACTIVE"))
						{
							inactivesession = tempLogin;
							inactiveDDHash.put(sidWithUserName,ddData);
						}
					}
					// The running totals add only this row's count, so they never count the values
					// read back above a second time.
					if (status_.equalsIgnoreCase("ACTIVE")) activeSessions += tempLogin;
					else if (status_.equalsIgnoreCase("INACTIVE")) inactiveSessions += tempLogin;
					
					int tot_cat_sessions = activesession + inactivesession;
					oneRow = new ArrayList();
					oneRow.add(new Double(tot_cat_sessions));
					oneRow.add(new Double(activesession));
					oneRow.add(new Double(inactivesession));
					sessionInfo.put(userName_, oneRow);
				} // while
				// The Summary row holds total, active and inactive, matching the three-value rows
				// stored for each user.
				oneRow = new ArrayList();
				oneRow.add(new Double(activeSessions + inactiveSessions));
				oneRow.add(new Double(activeSessions));
				oneRow.add(new Double(inactiveSessions));
				sessionInfo.put("Summary", oneRow);
			}
		} catch (Exception sqle) {
			logToErrorFile("Error :", "OraConnectionsTest computeMeasure() targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,sqle.toString());
			sqle.printStackTrace();
		} finally {
			if(resultSet != null) 		{ closeRs( resultSet); 			}
			if(serviceStatement != null) { closeStmt(serviceStatement); }
			if(serviceConnection != null){ closeConn(serviceConnection);}
		}
		// Each key, whether a user or "Summary", becomes its own measure; empty lists are skipped.
		Enumeration keys = sessionInfo.keys();
		while (keys.hasMoreElements())
		{
			String key = (String) keys.nextElement();
			ArrayList test_ = sessionInfo.get(key);
			if (test_ == null || (test_ != null && test_.size() <= 0)) continue;
			this.addNewMeasure(key, test_);
		}
	} // compute measures

	/**
	 * Null or empty input gives "-"; longer input is cut to size-4 characters and ".." is added,
	 * so a 40-character value with size 32 becomes 28 characters plus "..", 30 in all.
	 */
	private String checkSize(String in, int size) {
		if(in == null || in.length() <= 0) {
			in = "-";
		} else {
			if(in.length() > size) {
				in = in.substring(0, size-4) + "..";
			}
		}
		return in;
	}
	/** @purpose  Removes the heavy datastructures
	 */
	public void freeTest(){
		// All eight tables are replaced with empty ones, so drill-down data built earlier is
		// dropped; blockerTable is created again on the next computeMeasures call.
		activeDDHash			= new Hashtable();
		inactiveDDHash			= new Hashtable();
		killedDDHash			= new Hashtable();
		cachedDDHash			= new Hashtable();
		snipedDDHash				= new Hashtable();
		blockedDDHash			= new Hashtable();
		backgroundDDHash		= new Hashtable();
		blockerTable			= new Hashtable();
	}


	/**
	 * Splits the parameter on commas, colons and semicolons and lower-cases each part, so
	 * "Sys:dbsnmp" gives "sys" and "dbsnmp"; for "none" the current list is kept.
	 */
	@SuppressWarnings("unchecked")
	private void setExcludeUser( String in){
		if(in != null && !in.equalsIgnoreCase("none") ){
			al_excludeUsers = new ArrayList();
			StringTokenizer st = new StringTokenizer(in , ",:;");
			while(st.hasMoreTokens()){
				al_excludeUsers.add(st.nextToken().toLowerCase());
			}
		}
	}

	/**
	 * Close errors are ignored here, while closeStmt and closeConn print theirs.
	 */
	private void closeRs(ResultSet rs) {
		if(rs != null) {
			try {
				 rs.close();
				rs = null;
			} catch(Exception e) {}
		}
	}

	private void closeStmt(Statement stmt) {
		if(stmt != null) {
			try {
				 stmt.close();
				stmt = null;
			} catch(Exception e) {
				e.printStackTrace();
			} catch(Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private void closeConn(Connection conn) {
		if(conn != null) {
			try {
				 conn.close();
				conn = null;
			} catch(Exception e) {
				e.printStackTrace();
			} catch(Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs one collection with an empty parameter table, using the parameters given on the command
	 * line.
	 */
	public static void main(String [] args) {
		OraConnectionsTest gt = new OraConnectionsTest(args);
		gt.computeMeasures(new Hashtable());
	}
}
