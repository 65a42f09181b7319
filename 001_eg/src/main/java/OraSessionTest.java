/*
 * Collects Oracle session counts and per-session detail records for one database instance,
 * reporting the counts through addNewMeasure and the records as grouped string lists in
 * dataForDDTable. The constructor reads the user, password and SID parameters and picks either a
 * detailed per-session query or a grouped count query depending on numOutputFields. Each
 * computeMeasures call resets both tables and reads the version and Data Guard details through
 * ConnectionManager until they are found. It may stop early for a mounted standby or a container
 * database; otherwise it runs the query, sorts the rows into status lists and counts them. The
 * connection, statements and result sets are opened and closed within each call.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class OraSessionTest extends GenericTest
{
    /**
     * Set to an empty string when the "info" parameter is missing, "NULL" or "none"; it is also
     * part of the "reportingName:oraSid" key used for the version and Data Guard lookups.
     */
    public String oraSid;

    public String userName;

    public String userPasswd;

    /**
     * Chosen in the constructor; computeMeasures may replace it with the container-aware query or
     * the left-outer-join query before it runs.
     */
    private String queryStmt;

    private String oracleVersion = "-";

    /**
     * The session counters are reset at the start of each successful query and set to defValue
     * when an exception occurs.
     */
    public double numActive;

    public double numInactive;

    public double numTotal;

    public double numKilled;

    public double numCached;

    public double numSniped;

    public double numBlocked;

    public double numBackground;

    /**
     * Maps a category name (ACTIVE, INACTIVE, KILLED, CACHED, SNIPED, TOTAL, BLOCKED, BACKGROUND)
     * to the list of record strings built in the last computeMeasures call.
     */
    public Hashtable dataForDDTable = null;

    /**
     * Maps a waiting session id to the id of the session blocking it; it is filled either by the
     * separate lock query or from the blocking_session column.
     */
    public Hashtable blockerTable = null;

    /**
     * Reported for every count when the query fails; the constructor changes it to -5 for a
     * passive test.
     */
    private double defValue = -1;

    private boolean isOracle12c = false;

    private boolean isCDB = false;

    /**
     * Never reassigned in this class, so the checks on versionNum == 9 reduce to checks on
     * numOutputFields.
     */
    private int versionNum = 9;

    /**
     * Throttles the container-database info message: it is logged on calls 1, 5, 9 and so on, so
     * once every four calls.
     */
    private int msgLogCounter = 0;

    private boolean isMultitenantDb = false;

    private boolean isDataguardEnabled = false;

	/**
	 * Stays true, so the version and Data Guard lookups are repeated, until a version entry with
	 * more than two elements is returned.
	 */
	private boolean isInitCheckNeeded = true;
    
    /**
     * Runs a single collection cycle from the command line; the empty table is passed only because
     * computeMeasures takes a parameter, and it is never read.
     */
    public static void main(String s[]){
	OraSessionTest oraSessionTest = new OraSessionTest(s);
	Hashtable dummy = new Hashtable();
	oraSessionTest.computeMeasures(dummy);
    }

    public OraSessionTest(String s[])
    {
        super(s);
        // At least two measures are always reported (total and active), so the count is raised to
        // 2 if it is lower.
        if(measureCount < 2)
        		setMeasureCount(2);
        
        userName = getValueForParam("user");
        userPasswd = getValueForParam("password");
        oraSid = getValueForParam("info");

        if(userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none"))
            userName = "";
        if(userPasswd == null || userPasswd.equalsIgnoreCase("NULL") || userPasswd.equalsIgnoreCase("none"))
            userPasswd = "";
        if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
            oraSid = "";

        setSid(oraSid);
        isNewDynamicInfoTest = true;

        // The detailed query returns 13 columns: status, type, sid, serial#, username, osuser,
        // machine, terminal, program, module, last_call_et, blocking_session and the SQL text. The
        // second branch of the union all repeats every session with a null SQL text, so sessions
        // with a matching cursor come back twice; computeMeasures keeps only the first row seen
        // per sid.
        if(numOutputFields > 2)
        {
            queryStmt = "select " + 
                            " se.status, se.type, se.sid, se.serial#, se.username," + 
                            " se.osuser,se.machine, se.terminal, se.program, se.module," + 
                            " se.last_call_et,se.blocking_session, sq.sql_fulltext " + 
                            "from " +
                            " v$session se,v$sql sq " +
                            "where " +
                            " se.sql_address = sq.address and" +
                            " se.sql_id = sq.sql_id  and " +
                            " se.sql_child_number = sq.child_number and " +
                            " se.sql_hash_value = sq.hash_value " +
                            "union all " +
                            "select " + 
                            " se.status, se.type, se.sid, se.serial#, se.username," + 
                            " se.osuser,se.machine, se.terminal, se.program, se.module," + 
                            " se.last_call_et,se.blocking_session, null sql_fulltext " + 
                            "from  v$session se " +
                            "order  by 1,2" ;
        } else
        {
            // Returns one row per distinct status;;username;;osuser;;program combination, with a
            // null field shown as '-', together with its session count, largest count first.
            // Sessions without a username are left out.
            queryStmt = "select distinct (status ||';;' || nvl(username,'-') || ';;' ||  nvl(osuser,'-') || ';;' || nvl(program,'-')) as data, count (*) from v$session where username is not null group by (status ||';;' || nvl(username,'-') || ';;' ||  nvl(osuser,'-') || ';;' || nvl(program,'-')) order by 2 desc";
        }
        // This check runs after the query choice above, so a value of 0 or 1 still gets the
        // grouped query but is then treated as 2.
        if(numOutputFields <=2){
        	numOutputFields = 2;
        }
        if(isPassive)
        {
            defValue = -5;
        }
    }

    public void computeMeasures(Hashtable params)
    {
        // Fresh tables are created on each call, so an early return leaves them empty rather than
        // holding the previous cycle's data.
        dataForDDTable = new Hashtable();
        blockerTable = new Hashtable();

		if(isInitCheckNeeded){//true until the version detail has been read from ConnectionManager
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, userName, userPasswd, debug, reportingName);

			ArrayList thisver=new ArrayList();
			thisver = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);

			if(thisver!=null && thisver.size()>2){
				// The version list holds the major version at index 0, the CDB flag at index 1 and
				// the multitenant flag at index 2; the multitenant flag is read only for version
				// 12 and later.
				int ver = (Integer)thisver.get(0);
				String isCdbStr =(String)thisver.get(1);
				if(isCdbStr.equalsIgnoreCase("true")){
					isCDB = true;
				}
				if(ver >=12){
					isOracle12c = true;
					String mtStr =(String)thisver.get(2);
                                        if(mtStr.equalsIgnoreCase("true")){
                                                isMultitenantDb = true;
                                        }
				}
				isInitCheckNeeded = false;
			}else{//retried on the next run
	      			logToErrorFile( "Error  :", entity, "Failed to find the Oracle version detail for targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
			}
		}

	        // A standby database that is only mounted cannot be queried for sessions, so the call
	        // returns without adding a measure. It also returns when no Data Guard entry is found
	        // for "reportingName:oraSid".
	        if (isDataguardEnabled)
        	{
	                Hashtable utilDgTable = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, userName, userPasswd, debug, reportingName);
        	        if (utilDgTable == null || utilDgTable.size() == 0)
                        	return;

	                ArrayList theDgData = (ArrayList) utilDgTable.get(reportingName+":"+oraSid);
        	        if (theDgData == null || theDgData.size() <= 0)
                        	return;

                	String dbRole = (String) theDgData.get(2);
                	String dbState = (String) theDgData.get(3);    
                	// skip a mounted standby database
                	if (!(dbRole.equalsIgnoreCase("PRIMARY")) && dbState.equalsIgnoreCase("MOUNTED"))
				return;
		}

        Connection con = null;
        Statement stmt = null;
        Statement stmt1 = null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        try
        {
            // A multitenant container database is skipped entirely. For a multitenant pluggable
            // database the query is limited to rows with con_id > 0 and opened through a service
            // connection.
            if(isMultitenantDb){
                if(isCDB){
				if (msgLogCounter >3 || msgLogCounter == 0){
					logToErrorFile("INFO", "OraSessionTest doesnot run for CDB : ", "targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
					msgLogCounter = 0;
				}
				msgLogCounter ++;
			    	// The finally block still runs on this return, but con is still null at this
			    	// point, so nothing is closed.
			    	return; 
			}
			queryStmt = "select " + 
                            		" se.status, se.type, se.sid, se.serial#, se.username," + 
                            		" se.osuser,se.machine, se.terminal, se.program, se.module," + 
                            		" se.last_call_et,se.blocking_session, sq.sql_fulltext " + 
                            		"from " +
                            		" v$session se,v$sql sq " +
                            		"where " +
                            		" se.con_id > 0 and sq.con_id > 0 and" +
					" se.sql_address = sq.address and" +
                            		" se.sql_id = sq.sql_id  and " +
                            		" se.sql_child_number = sq.child_number and " +
                            		" se.sql_hash_value = sq.hash_value " +
                            		"union all " +
                            		"select " + 
                            		" se.status, se.type, se.sid, se.serial#, se.username," + 
                            		" se.osuser,se.machine, se.terminal, se.program, se.module," + 
                            		" se.last_call_et,se.blocking_session, null sql_fulltext " + 
                            		"from  v$session se " +
                            		"order  by 1,2" ;
                	con = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, userName, userPasswd, debug);
		}else
		{
	                con = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, userName, userPasswd, debug);
		}
            	if(con == null){
            	   	logToErrorFile("Error  :", entity, "Connection is null targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
                	return;
            	}

                // Because versionNum stays 9, this replaces any earlier query whenever detail
                // output is requested. It returns 12 columns with no blocking_session, so the
                // blocker ids come from the lock query that follows.
                if(numOutputFields > 2 && versionNum == 9)
                {
                    queryStmt = "select se.status, se.type, se.sid, se.serial#, se.username, se.osuser, " + "se.machine, se.terminal, se.program, se.module, se.last_call_et, " + "sq.sql_text from v$session se left outer join v$sql sq on " + "decode(se.sql_address,'00',se.prev_sql_addr,se.sql_address)=sq.address " + "and decode(se.sql_hash_value,0, se.prev_hash_value, se.sql_hash_value)=sq.hash_value order by se.status, se.sid";
                }		

                if(numOutputFields > 2 && versionNum == 9)
                {
		    try
                    {
                        // maps each waiting session id to the session id blocking it
                        String blockedSQLSID = null;
                        String blockerSQLSID = null;
                        // Pairs each lock holder that is blocking (block = 1) with a session
                        // requesting the same resource (matching id1 and id2). The waiting sid is
                        // column 1 and the blocker sid is column 2.
                        String blockerQuery = "SELECT /*+ORDERED */lock2.sid, lock1.sid AS blockers " + "FROM v$lock lock1 INNER JOIN v$lock lock2 ON lock1.id1 = lock2.id1 " + " AND	lock1.id2 = lock2.id2 " + " WHERE lock1.block = 1 and lock2.request > 0";
                        try
                        {
                            stmt = con.createStatement();
                        }
                        catch (Exception exception3)
                        {
                            logToErrorFile("Error :", "OraSessionTest Failed to Create Statement targetHost:"+targetHost+"  reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid, exception3.toString());
                            exception3.printStackTrace();
                            return;
                        }
                        rs = stmt.executeQuery(blockerQuery);
                        // The put runs after each row is read, so every waiting sid is stored with
                        // its blocker. If one sid waits on several blockers, the last row wins.
                        for(; rs.next(); blockerTable.put(blockedSQLSID, blockerSQLSID))
                        {
                            blockedSQLSID = rs.getString(1);
                            blockerSQLSID = rs.getString(2);
                        }

                    }
                    catch(Exception exception1)
                    {
                        System.out.println("Exception while getting blocked / blocking session");
                    }
                    finally
                    {
                        try
                        { if(rs != null) rs.close();
                          if(stmt != null) stmt.close();
                        } catch(Exception excep1){};
                    }
                }

            try{
        	stmt = con.createStatement();
            } catch (Exception exception3){
                    logToErrorFile( "Error :", "OraSessionTest Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid, exception3.toString());
                    exception3.printStackTrace();
                    return;
            }

            // rs and stmt are reused after being closed above, so the outer finally closes only
            // this second statement and its result set.
            rs = stmt.executeQuery(queryStmt);

            int columnCount = rs.getMetaData().getColumnCount();
            ArrayList active = new ArrayList();
            ArrayList inactive = new ArrayList();
            ArrayList killed = new ArrayList();
            ArrayList cached = new ArrayList();
            ArrayList sniped = new ArrayList();
            ArrayList total = new ArrayList();
            ArrayList blocked = new ArrayList();

            ArrayList background = new ArrayList();

            // Deduplicates by session id. The union all query can return a session twice, and only
            // the first row seen is turned into a record.
            Set<String> sidSet = new TreeSet<String>();
            
            numActive = 0.0D;
            numInactive = 0.0D;
            numKilled = 0.0D;
            numCached = 0.0D;
            numSniped = 0.0D;
            numTotal = 0.0D;
            numBlocked = 0.0D;
            numBackground = 0.0;
            if(numOutputFields > 2)
               {
                while(rs.next()) {
                    StringBuffer sb = new StringBuffer();
                    boolean isBlocked = false;
                    String statusValue = rs.getString(1);
                    String typeValue = rs.getString(2);
                    String sessionId = rs.getString(3);
                    if(sidSet.contains(sessionId))
                            continue;
                    sidSet.add(sessionId);
                    sb.append(sessionId + "~");
                    // Both column layouts produce the same 11-field record:
                    // sid~serial#~username~osuser~machine~terminal~program~module~last_call_et~blocker~sqltext.
                    // Null, blank, "null" or "unknown" values in columns 4 to 12 become "-".
                    if(columnCount == 13)
                    {
                        for(int cnt = 4; cnt <= columnCount; cnt++)
                        {
                            String temp = rs.getString(cnt);

                            if(temp == null)
                                temp = "-";
                            else if((temp.trim()).length() == 0 || temp.equalsIgnoreCase("null") || temp.equalsIgnoreCase("unknown"))
                                temp = "-";

                            // Column 12 is blocking_session. For example, session 45 with
                            // blocking_session 17 stores 45 -> 17 and counts as blocked.
                            if(cnt == (columnCount - 1) && !(temp.equals("-"))) {
                                blockerTable.put(sessionId, temp);
                                isBlocked = true;
                            }

                            sb.append(temp);
                            if(cnt != columnCount)
                                sb.append("~");
                        }
                    } else if(columnCount == 12)
                    {

                        for(int cnt = 4; cnt <= columnCount - 1; cnt++)
                        {
                            String temp = rs.getString(cnt);

                            if(temp == null)
                                temp = "-";
                            else if((temp.trim()).length() == 0 || temp.equalsIgnoreCase("null") || temp.equalsIgnoreCase("unknown"))
                                temp = "-";
                            sb.append(temp);
                            sb.append("~");
                        }

                        // The 12-column query has no blocker column, so the blocker is taken from
                        // blockerTable as filled by the lock query, or "-" if none was found.
                        String temp1 = "-";
                        if(blockerTable.containsKey(sessionId)){ 
                        	temp1 = (String)blockerTable.get(sessionId);
                        	isBlocked = true;
                        }
                        sb.append(temp1);
                        sb.append("~");

                        String sqlTextTemp = rs.getString(columnCount);
                        // Only null is replaced here; blank SQL text is kept as it is, unlike the
                        // other columns.
                        if(sqlTextTemp == null)
                            sqlTextTemp = "-";
                        sb.append(sqlTextTemp);
                    }
                    String recordValue = sb.toString();

                    // Background sessions are counted only as background, whatever their status.
                    // Any status other than the five listed is not added to a list and is left out
                    // of the total.
                    if (typeValue.equalsIgnoreCase("BACKGROUND")){
                        background.add(recordValue);
                    }else if(statusValue.equalsIgnoreCase("ACTIVE"))
                        active.add(recordValue);
                    else if(statusValue.equalsIgnoreCase("INACTIVE"))
                        inactive.add(recordValue);
                    else if(statusValue.equalsIgnoreCase("KILLED"))
                        killed.add(recordValue);
                    else if(statusValue.equalsIgnoreCase("CACHED"))
                        cached.add(recordValue);
                    else if(statusValue.equalsIgnoreCase("SNIPED"))
                        sniped.add(recordValue);

                    // A blocked session is also in its status list, so it is counted twice across
                    // the lists.
                    if(isBlocked)
                            blocked.add(recordValue);
                }

                numActive = active.size();
                numInactive = inactive.size();
                numKilled = killed.size();
                numCached = cached.size();
                numSniped = sniped.size();
                numBlocked = blocked.size();

                numBackground = background.size();

		// numBlocked is left out of the total because those sessions are already counted under
		// their status.
		numTotal = numActive + numInactive + numKilled + numCached + numSniped + numBackground;
            } else
            {
                while(rs.next()) 
                {
                    StringBuffer sb = new StringBuffer();
                    String recordData = rs.getString(1);
                    // StringTokenizer treats each ';' as a delimiter and skips empty tokens. For
                    // example, "ACTIVE;;APP;;osu;;prog" gives four tokens. A value that itself
                    // contains ';' gives more than four tokens, and that row is ignored.
                    StringTokenizer st = new StringTokenizer(recordData, ";;");
                    StringBuffer sb1 = new StringBuffer();

                    if(st.countTokens() == 4)
                    {
                        String statusValue = st.nextToken();
                        String userValue = st.nextToken();
                        String osuserValue = st.nextToken();
                        String programValue = st.nextToken();
                        String temp = rs.getString(2);
                        double tempTotalVal = Double.parseDouble(temp);
                        // With a count of 3, the active record becomes "APP;;osu;;prog;;3", and
                        // the total record "APP;;osu;;ACTIVE;;prog;;3" also keeps the status.
                        sb.append(userValue + ";;" + osuserValue + ";;" + programValue + ";;" + temp);
                        sb1.append(userValue + ";;" + osuserValue + ";;" + statusValue + ";;" + programValue + ";;" + temp);
                        String recordValue = sb.toString();

                        // In grouped mode the counts are summed session counts rather than list
                        // sizes. Only ACTIVE and TOTAL get entries, and the other counters stay 0.
                        numTotal += tempTotalVal;
                        total.add(sb1.toString());

                        if(statusValue.equalsIgnoreCase("ACTIVE"))
                        {
                            numActive += tempTotalVal;
                            active.add(recordValue);
                        }
                    }
                }
            }

            dataForDDTable.put("ACTIVE", active);
            dataForDDTable.put("INACTIVE", inactive);
            dataForDDTable.put("KILLED", killed);
            dataForDDTable.put("CACHED", cached);
            dataForDDTable.put("SNIPED", sniped);
            dataForDDTable.put("TOTAL", total);

            dataForDDTable.put("BLOCKED", blocked);
            dataForDDTable.put("BACKGROUND", background);
        }
        catch(Exception exception)
        {
            // Every count becomes defValue, but the return below skips addNewMeasure, so no
            // measure is reported for this cycle.
            numActive = defValue;
            numInactive = defValue;
            numKilled = defValue;
            numCached = defValue;
            numSniped = defValue;
            numTotal = defValue;
            numBlocked = defValue;
	    numBackground = defValue;
            System.out.println("Exception Occured in computeMeasure of OraSessionTest");
            logToErrorFile( "Error  :", (new StringBuffer()).append(entity).append(" ComputeMeasures() exception while uploading targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid).toString(), exception.toString());
            exception.printStackTrace();
            return;
        }
        finally
        {
            // Each close is guarded for null because an early return or exception can leave any of
            // these unset. rs1 and stmt1 are never assigned, so those checks find null.
            try
            {
                if(rs != null)
                    rs.close();
                if(rs1 != null)
                    rs1.close();
                if(stmt != null)
                    stmt.close();
                if(stmt1 != null)
                    stmt1.close();
                if(con != null)
                    con.close();
            }
            catch(Exception exception2) { }
        }

        // The measure order is total, then active, followed in detail mode by background,
        // inactive, killed, cached, sniped and blocked: 2 or 8 values in all.
        ArrayList alist = new ArrayList();
        alist.add(new Double(numTotal));
        alist.add(new Double(numActive));
        if(numOutputFields > 2)
        {
            alist.add(new Double(numBackground));
            alist.add(new Double(numInactive));
            alist.add(new Double(numKilled));
            alist.add(new Double(numCached));
            alist.add(new Double(numSniped));
            alist.add(new Double(numBlocked));
        }
        addNewMeasure(alist);
        return;
    }

    /**
     * Drops the collected records and blocker pairs by replacing both tables with empty ones.
     */
    public void freeTest(){
	dataForDDTable = new Hashtable();
        blockerTable = new Hashtable();
    }
}
