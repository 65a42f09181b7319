/*
 * Collects session counts per database user from an Oracle cluster and reports them as measures.
 * Each computeMeasures call opens a connection, reads the instance version on the first successful
 * try to choose between two session queries, and for version 9 builds a waiter-to-blocker map from
 * a lock query. Every session row becomes one separator-joined detail line, grouped by user and
 * then split by session status into the public per-user tables. The per-user counts and their sums
 * go to addNewMeasure as eight values each. freeTest replaces those tables, and the separator is
 * fetched while still empty and shared by all instances.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class OraRacConnTest extends GenericTest {
    
    /**
     * Connection settings read from parameters in the constructor, where null, "NULL" and "none"
     * in any case become the empty string.
     */
    private String user = new String ("");
    private String passwd = new String ("");
    private String oraSid = new String ("");
    /**
     * Session query. It starts as the 14-column form and is swapped for the 13-column 9i form once
     * the version read in computeMeasures starts with "9."; computeMeasures tells the two apart by
     * column count.
     */
    private String query = new String ("") ;
    /**
     * Raw exclusion parameter, and the lowercase user names that setExcludeUser splits from it at
     * the start of each computeMeasures.
     */
    private String excludeUser = "none";
    private ArrayList al_excludeUsers = new ArrayList () ;
    /**
     * Cleared in the constructor when servicename is absent, empty, "NULL" or "none"; passed with
     * serviceName to getOraClstrConn.
     */
    private boolean service= true;
    private String serviceName = "";
    /**
     * Field separator for every detail line. It is static, so all instances share the value
     * fetched by the first constructor that finds it empty.
     */
    private static String fieldSep = new String ("");
    
    /**
     * Lock object used only while filling fieldSep.
     */
    private static String syncLock = new String ("x");
    
    /**
     * Oracle version text. "-" means not yet read, so the version query runs on each call until
     * one read succeeds.
     */
    private String oracleVersion = "-" ;
    
    /**
     * Per-user lists of detail lines with the leading status field cut off: one table per status,
     * plus blocked and background. Keys from earlier calls stay until freeTest replaces the
     * tables.
     */
    public Hashtable activeDDHash = new Hashtable ();
    public Hashtable inactiveDDHash = new Hashtable ();
    public Hashtable killedDDHash = new Hashtable ();
    public Hashtable cachedDDHash = new Hashtable () ;
    public Hashtable snipedDDHash = new Hashtable ();
    public Hashtable blockedDDHash = new Hashtable () ;
    public Hashtable backgroundDDHash = new Hashtable () ;
    
    /**
     * Maps a waiting session's sid to the sid blocking it. It is rebuilt empty at the start of
     * each computeMeasures and filled either from the 9i lock query or from the blocking_session
     * column.
     */
    public Hashtable blockerTable = null;
    
    
    public OraRacConnTest (String args[]) {
        
        super (args);
        
        // Eight measures, matching the eight values added for each user and for the summary.
        this.setMeasureCount (8) ;
        this.isDynamicInfoTest = true ;
        user = this.getValueForParam("username");
        passwd = this.getValueForParam("password");
        oraSid = this.getValueForParam("orasid");
        this.excludeUser = this.getValueForParam("exclude_user");
        this.serviceName = this.getValueForParam("servicename") ;
        // Debug is on only for "true" or "yes" in any case; any other value, or none, turns it
        // off.
        String debugStr = this.getValueForParam("debug");
        if(debugStr==null){
            debug = false;
        } else if(debugStr!=null && ( debugStr.equalsIgnoreCase("true") || debugStr.equalsIgnoreCase("yes"))){
            debug = true;
        }else{
            debug = false;
        }
        
        
        if ( user == null || user.equalsIgnoreCase("NULL") || user.equalsIgnoreCase("none"))
        {
            user = "";
        }
        
        if ( passwd == null || passwd.equalsIgnoreCase("NULL") || passwd.equalsIgnoreCase("none"))
        {
            passwd = "";
        }
        
        if ( oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
        {
            oraSid = "";
        }
        
        if ( this.excludeUser == null || this.excludeUser.equalsIgnoreCase("NULL") || this.excludeUser.equalsIgnoreCase("none"))
        {
            this.excludeUser = "";
        }
        
        
        if ( serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none")
        || serviceName.length() == 0)
        {
            this.service = false ;
        }
        
        StringBuffer bufferSql = new StringBuffer () ;
        // Fourteen columns: status, type, sid, serial#, username, osuser, machine, terminal,
        // program, module, last_call_et, blocking_session, the SQL text, and an instance label
        // built from inst_id. The SQL text is that of the current statement or, when sql_id is
        // null, of the previous one. Rows come ordered by status, then sid.
        bufferSql.append("select se.status, se.type, se.sid, se.serial#, se.username ,se.osuser,se.machine, se.terminal,se.program,se.module, se.last_call_et ,se.blocking_session, sq.sql_fulltext,'DB0'||se.inst_id from gv$session se left outer join  gv$sql sq on  DECODE (se.sql_id, null, se.prev_sql_id, se.sql_id)=sq.sql_id order by se.status , se.sid");
        query = bufferSql.toString() ;
        
        // Checked again inside the lock, so a constructor that waited on it does not fetch the
        // separator a second time.
        if ( fieldSep.length() == 0)
	{
	    synchronized ( syncLock )
	    {
		if ( fieldSep.length() == 0)
		{
                        fieldSep = new EgTesterInfo("agent").getDDSeparator1() ;
		}
	    }
	}
        
        this.needAgentlessDD = true ;
        
    }

    /**
     * Runs one collection cycle on a new connection, which is closed before the measures are
     * reported.
     */
    public void computeMeasures (Hashtable params) {
        
        String query_instStatus = "";
        String query_instInfo  = "";
        String query_instHostName  = "";
        String query_instName =  ""  ;
        String query_instType  =  "";
        int status = 0 ;
        int instStatus_kitState  = 0 ;
        int instStatus_suspendState  = 0;
        int instType = 0 ;
        int inst_id = 0  ;
        
        double activeCntSum = 0.0d;
        double inactiveCntSum = 0.0d;
        double killedCntSum = 0.0d;
        double cachedCntSum = 0.0d;
        double snipedCntSum = 0.0d;
        double blockedCntSum = 0.0d;
        double backgroundCntSum = 0.0d;
        double totalSessCnt = 0.0d;
	
        ArrayList resList = new ArrayList();
        Hashtable summaryHash = new Hashtable () ;
        
        // Fresh on each call, so blockers from an earlier run never mark sessions in this one.
        blockerTable = new Hashtable () ;
        
        
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        // Rebuilds al_excludeUsers on each call. The constructor has already turned a missing
        // value into the empty string, which leaves the list empty.
        if(excludeUser!=null){
            setExcludeUser(excludeUser);
        }
        
        try {
            System.out.println("OraRacConnTest Before getting connection targetHost:"+this.targetHost+ " CurrentTime:"+new Date());
            // Any exception or a null connection ends the call with no measures added.
            conn = ConnectionManager.getOraClstrConn(entity, this.targetHost, this.portNo, this.oraSid, this.service, this.serviceName, this.user, this.passwd, this.debug);
        } catch ( Exception e ) {e.printStackTrace() ; return ;}
        if ( conn == null )
        {
            System.out.println("OraRacConnTest connection is null targetHost:"+this.targetHost+ " CurrentTime:"+new Date());
            return ;
        }
        
        System.out.println("OraRacConnTest connection established targetHost:"+this.targetHost+ " CurrentTime:"+new Date());
        
        try {
            stmt = null ;
            System.out.println("OraRacConnTest statement is created targetHost:"+this.targetHost+ " CurrentTime:"+new Date());
            System.out.println("OraRacConnTest before executing query targetHost:"+this.targetHost+ " CurrentTime:"+new Date());
            rs = null ;
            System.out.println("OraRacConnTest after executing query targetHost:"+this.targetHost+ " CurrentTime:"+new Date());
        } catch ( Exception e ) { e.printStackTrace() ;
        return ;}
        
        // Reading the version is tried only while it is still unknown. A failure closes the
        // connection and returns, leaving "-" so the next call tries again.
        if (this.oracleVersion.equals("-"))
	{
	    
	    try {
		String verQuery = "select version from v$instance" ;
		stmt = conn.createStatement ();
		rs = stmt.executeQuery (verQuery);
		if (rs.next()){
		    oracleVersion = rs.getString(1);
		    if (oracleVersion.startsWith("9."))
                    {   //for 9i
                        // Thirteen columns: the same as the main query without blocking_session.
                        // The SQL is matched by address and hash value, falling back to the
                        // previous statement when the current address is '00' or the hash is 0.
                        query = "select se.status, se.type , se.sid, se.serial#, se.username, se.osuser, se.machine, se.terminal, se.program, se.module, se.last_call_et, sq.sql_text,'DB0'||se.inst_id from gv$session se left outer join gv$sql sq on decode(se.sql_address,'00',se.prev_sql_addr,se.sql_address)=sq.address and decode(se.sql_hash_value,0, se.prev_hash_value, se.sql_hash_value)=sq.hash_value order by se.status, se.sid" ;
                    }
		}
	    } catch ( Exception e )
	    {
		System.out.println ( "Cann't find Oracle version in OraRacConnTest ....." );
		e.printStackTrace();
		closeConn( conn );
		return ;
	    }finally {
		
		try {
                    if (rs != null) { rs.close(); }
                    if (stmt != null) { stmt.close() ; }} catch ( Exception e ){}
                    // Resetting both to null keeps the closing code at the end of the method from
                    // acting on objects already closed here.
                    stmt = null ;
		rs = null ;
	    }
	    
	} 
        
         // For 9i, each v$lock row pairs a session waiting on a lock (request > 0) with the
         // session holding it (block = 1) on the same id1 and id2. A waiter with several blockers
         // keeps only the last pair read. A failure here is only logged, and the run goes on with
         // whatever was collected.
         if (oracleVersion.startsWith("9."))  {
             try {
		String verQuery = "SELECT /*+ORDERED */lock2.sid, lock1.sid AS blockers FROM v$lock lock1 INNER JOIN v$lock lock2 ON lock1.id1 = lock2.id1  AND\tlock1.id2 = lock2.id2  WHERE lock1.block = 1 and lock2.request > 0";
                stmt = conn.createStatement ();
                rs = stmt.executeQuery (verQuery);
		while (rs.next()) {
                    String sid= rs.getString(1); 
                    String blocker =rs.getString(2); 
                    blockerTable.put(sid, blocker);
                }
		}
	      catch ( Exception e )
	    {
		System.out.println ( "OraRacConnsTest:Exception while getting blocked / blocking session" );
	    }finally {
		
		try { if (rs != null) { rs.close(); } 
                if (stmt != null) { stmt.close() ; }} catch ( Exception e ){}
                    stmt = null ;
		rs = null ;
	    }
             
        }
        
        // A failure to create the main statement closes the connection and returns with no
        // measures.
        try {
            stmt = conn.createStatement();
        }
        catch(Exception e){e.printStackTrace() ; closeConn( conn ); return ;}
    
   
        try{
            
            rs = stmt.executeQuery(query);
            
            ResultSetMetaData rsmd = rs.getMetaData() ;
            // The count, 14 or 13, tells which query form ran, and the branches below index
            // columns by it.
            int columnCount = rsmd.getColumnCount() ;
            
            
            // session lines per user, and the blocked ones among them
            Hashtable  ddHash = new Hashtable();
            // Local table that hides the field of the same name; the field is written later
            // through this.
            Hashtable blockedDDHash = new Hashtable();            
            
            Set uniqueOSSIDs = new TreeSet () ;
            
            while(rs.next()){
                
                StringBuffer sessionDDLine = new StringBuffer ();
                
                boolean sessionIsBlocked = false ;
                
                // status_osid holds column 1, the session status, which becomes the first field of
                // the line; status_instance holds column 2, the session type.
                String status_osid = rs.getString(1) ;
                String status_instance = rs.getString(2) ;
		String status_sid = rs.getString(3) ;
		String osid_pid = rs.getString(4) ;                
                String status_username = rs.getString(5) ;
		String status_hostName = "" ;
		String sessionStatus = "" ;
                // The instance label is the last column: 14 in the main query, 13 in the 9i one.
                if ( columnCount > 13 )
                {
                    status_hostName = rs.getString(14) ;
                }
                else 
                {
                    status_hostName = rs.getString(13) ;
                }
                boolean isBackground = false ;
                
                // Background sessions are filed under the user "_BACKGROUND" and start their line
                // with the type instead of the status, so the later split puts them in the
                // background list. Other sessions without a user name are skipped.
                if ( status_instance != null && status_instance.equalsIgnoreCase("BACKGROUND"))
                {
                    
                    isBackground = true ;
                    status_username = "_BACKGROUND" ;
                }
                else if ( status_username == null || status_username.equalsIgnoreCase("null") || status_username.length() == 0 ) {
                    continue;
                }
                
                // Names are compared in lowercase, so "SYS" in the parameter also drops "sys", and
                // "_background" in the list drops all background sessions.
                if ( al_excludeUsers.contains(status_username.toLowerCase()) )
                {
                    continue ;
                }
                
                // A sid seen once already is skipped, so each sid adds one line at most. The key
                // is the instance label plus the sid, so equal sids from different instances each count.
                if(uniqueOSSIDs.contains(status_hostName + fieldSep + status_sid)){
                    continue;
                }
                else{
                    uniqueOSSIDs.add(status_hostName + fieldSep + status_sid);
                }
                
                // An empty serial# becomes "-". checkSize would do the same for null or empty, but
                // not for the text "null".
                if ( osid_pid == null || osid_pid.equalsIgnoreCase("null") || osid_pid.length() == 0 )
                {
                    osid_pid = "-" ;
                }
		
                if ( isBackground )
                {
                    sessionDDLine.append(status_instance+fieldSep) ;
                }
                else
                {
                    sessionDDLine.append(status_osid+fieldSep);	
                }
                // Fields so far: status or type, instance label, sid and serial#, with the last
                // two cut by checkSize to fit 32 characters.
                sessionDDLine.append(status_hostName+fieldSep+this.checkSize(status_sid,32)+fieldSep+this.checkSize(osid_pid,32)+fieldSep) ;
                
                // Main-query branch: columns 6 to 13 are appended in order, so the blocker comes
                // straight from blocking_session in column 12.
                if ( columnCount > 13 )
                {
                    for ( int ttCnt = 6 ; ttCnt <= columnCount-1; ttCnt++ )
                    {
                        
                        String tempVal = rs.getString(ttCnt) ;
                        
                        // Null, blank, "null" and "unknown" (any case) all become "-", and "-" is
                        // never shortened.
                        if ( tempVal == null )
                            tempVal = "-" ;
                        else if ( tempVal.trim().length() == 0 || tempVal.equalsIgnoreCase("null") || tempVal.equalsIgnoreCase("unknown"))
                            tempVal = "-" ;
                        
                        // Column 12 is blocking_session. A value there marks the session blocked
                        // and records it in blockerTable.
                        if ( ttCnt == columnCount - 2 && !tempVal.equals("-") )
                        {
                            this.blockerTable.put ( status_sid, tempVal );
                            sessionIsBlocked = true ;
                        }
                        
                        if ( !tempVal.equals("-"))
                        {
                            
                            // Limits are 128 for osuser through module, 32 for last_call_et and
                            // blocking_session, and 2048 for the SQL text. For example, a
                            // 40-character module stays whole, while a 200-character one becomes
                            // its first 124 characters plus "..".
                            if ( ttCnt == 6 || ttCnt == 7 || ttCnt == 8 || ttCnt == 9 || ttCnt == 10)
                            {
                                tempVal = this.checkSize(tempVal, 128) ;
                            }
                            else if ( ttCnt == 11 || ttCnt == 12)
                            {
                                tempVal = this.checkSize(tempVal, 32) ;
                            }
                            else if ( ttCnt == 13)
                            {
                                tempVal = this.checkSize(tempVal, 2048) ;
                            }
                        }
                        sessionDDLine.append(tempVal) ;
                        
                        // No separator follows the last field, so both branches end the line with
                        // the SQL text.
                        if ( ttCnt != columnCount-1 ) sessionDDLine.append(fieldSep);	
                    }
                }                
                else if ( columnCount > 12 )
                {
                    for ( int ttCnt = 6 ; ttCnt <= columnCount-2; ttCnt++ )
                    {
                        
                        String tempVal = rs.getString(ttCnt) ;
                        
                        if ( tempVal == null )
                            tempVal = "-" ;
                        else if ( tempVal.trim().length() == 0 || tempVal.equalsIgnoreCase("null") || tempVal.equalsIgnoreCase("unknown"))
                            tempVal = "-" ;
                        
                        if ( !tempVal.equals("-"))
                        {
                            
                            if ( ttCnt == 6 || ttCnt == 7 || ttCnt == 8 || ttCnt == 9 || ttCnt == 10)
                            {
                                tempVal = this.checkSize(tempVal, 128) ;
                            }
                            else if ( ttCnt == 11 )
                            {
                                tempVal = this.checkSize(tempVal, 32) ;
                            }
                                
                        }
                        sessionDDLine.append(tempVal) ;
                        sessionDDLine.append(fieldSep);	
                        
                    }
                    
                    String blocker = "-" ;
                    
                    if (this.blockerTable.containsKey(status_sid))
                    {
                        blocker = (String)this.blockerTable.get(status_sid) ;
                        sessionIsBlocked = true ;
                    }

                    sessionDDLine.append(this.checkSize(blocker, 32)) ;
                    sessionDDLine.append(fieldSep);	
                    
                    // Only null becomes "-" here, and checkSize does the same for an empty string.
                    // Blank text and the text "null" are kept, unlike in the other columns.
                    String sqlText = rs.getString(columnCount-1) ;
                    
                    if ( sqlText == null )
                        sqlText = "-" ;
                    
                    
                    
                    sessionDDLine.append(this.checkSize(sqlText, 2048)) ;
                    
                }
                
                // Each user keeps a list of its lines. Blocked sessions are also listed in
                // blockedDDHash, so they count once under their status and once as blocked.
                if ( ddHash.containsKey(status_username))
                {
                    ArrayList al_tempList = (ArrayList)ddHash.get(status_username);
                    al_tempList.add(sessionDDLine.toString()) ;
                    ddHash.put(status_username, al_tempList);
                }
                else
                {
                    ArrayList al_tempList = new ArrayList () ;
                    al_tempList.add(sessionDDLine.toString()) ;
                    ddHash.put(status_username, al_tempList);
                }                        
                
                if ( sessionIsBlocked )
                {
                    if ( blockedDDHash.containsKey(status_username))
                    {
                        ArrayList al_tempList = (ArrayList)blockedDDHash.get(status_username);
                        al_tempList.add(sessionDDLine.toString()) ;
                        blockedDDHash.put(status_username, al_tempList);
                    }
                    else
                    {
                        ArrayList al_tempList = new ArrayList () ;
                        al_tempList.add(sessionDDLine.toString()) ;
                        blockedDDHash.put(status_username, al_tempList);
                        
                    }	
                }
                                            
            }
            
            // Second pass: each user's lines are split by their leading field into status lists,
            // which replace that user's entries in the public tables.
            Set keySet = ddHash.keySet() ;
            
            Iterator itrUsers = keySet.iterator();
            while ( itrUsers.hasNext() )
            {
                String tempUserName = (String)itrUsers.next() ;
                
                ArrayList tempSessions = (ArrayList )ddHash.get(tempUserName);
                
                if (tempSessions == null || tempSessions.size() == 0)
                {
                    continue ;
                }
                
                ArrayList tempActiveSessions = new ArrayList ();
                ArrayList tempInactiveSessions = new ArrayList () ;
                ArrayList tempKilledSessions = new ArrayList () ;
                ArrayList tempCachedSessions = new ArrayList ();
                ArrayList tempSnipedSessions = new ArrayList () ;
                ArrayList tempBlockedSessions = new ArrayList () ;
                ArrayList tempBackgroundSessions = new ArrayList () ;
                
                
                for ( int cntTemp = 0 ; cntTemp < tempSessions.size() ; cntTemp++ )
                {
                    String tempSessionLine = (String)tempSessions.get(cntTemp) ;
                    
                    // the first field is the session status, the rest is the detail line
                    String tempStatus = tempSessionLine.substring(0,tempSessionLine.indexOf(fieldSep));
                    tempSessionLine = tempSessionLine.substring(tempSessionLine.indexOf(fieldSep) + fieldSep.length()) ;
                    
                    // A line whose first field is none of these six values lands in no list, and
                    // so in no count.
                    if ( tempStatus.equalsIgnoreCase("BACKGROUND"))
                    {
                        tempBackgroundSessions.add(tempSessionLine) ;
                    }
                    else if ( tempStatus.equalsIgnoreCase("ACTIVE"))
                    {
                        tempActiveSessions.add ( tempSessionLine) ;
                    }
                    else if ( tempStatus.equalsIgnoreCase("INACTIVE"))
                    {
                        tempInactiveSessions.add ( tempSessionLine ) ;
                    }
                    else if ( tempStatus.equalsIgnoreCase("KILLED"))
                    {
                        tempKilledSessions.add ( tempSessionLine ) ;
                    }
                    else if ( tempStatus.equalsIgnoreCase("CACHED"))
                    {
                        tempCachedSessions.add ( tempSessionLine) ;
                    }
                    else if ( tempStatus.equalsIgnoreCase("SNIPED"))
                    {
                        tempSnipedSessions.add ( tempSessionLine ) ;
                    }
                    
                }
                
                
                // Blocked lines still carry their status field in the local table, so it is cut
                // here too, giving the same format as the status lists.
                if ( blockedDDHash.containsKey(tempUserName))
                    {
                        ArrayList tempBlockedSessionList = (ArrayList)blockedDDHash.get(tempUserName);
                        if ( tempBlockedSessionList != null && tempBlockedSessionList.size() > 0 )
                        {
                            for ( int cntTemp = 0 ; cntTemp < tempBlockedSessionList.size() ; cntTemp++ )
                            {
                                String tempSessionLine = (String)tempBlockedSessionList.get(cntTemp) ;
                                
                                tempSessionLine = tempSessionLine.substring(tempSessionLine.indexOf(fieldSep) + fieldSep.length()) ;
                                
                                tempBlockedSessions.add ( tempSessionLine) ;
                            }
                        }
                    }
                
                
                
                activeDDHash.put(tempUserName, tempActiveSessions) ;
                inactiveDDHash.put(tempUserName, tempInactiveSessions);
                killedDDHash.put(tempUserName, tempKilledSessions) ;
                cachedDDHash.put(tempUserName, tempCachedSessions) ;
                snipedDDHash.put(tempUserName, tempSnipedSessions) ;
                // The this prefix is needed here because the local blockedDDHash hides the field.
                this.blockedDDHash.put(tempUserName, tempBlockedSessions) ;
                backgroundDDHash.put(tempUserName, tempBackgroundSessions) ;
                
                
                int userActiveCnt = tempActiveSessions.size();
                int userInactiveCnt = tempInactiveSessions.size();
                int userKilledCnt = tempKilledSessions.size();
                int userCachedCnt = tempCachedSessions.size() ;
                int userSnipedCnt = tempSnipedSessions.size();
                int userBlockedCnt = tempBlockedSessions.size();
                int userBackCnt = tempBackgroundSessions.size();
		// Blocked sessions are left out of the total because each one is already counted under its
		// status. Example: 3 ACTIVE and 2 INACTIVE lines, with one active session blocked, give
		// total 5, active 3, inactive 2 and blocked 1.
		int userTotalCnt = userActiveCnt + userInactiveCnt + userKilledCnt +
                userCachedCnt+userSnipedCnt+userBackCnt;
                
                activeCntSum += (double)userActiveCnt ;
                inactiveCntSum += (double)userInactiveCnt ;
                killedCntSum += (double)userKilledCnt ;
                cachedCntSum += (double)userCachedCnt ;
                snipedCntSum += (double)userSnipedCnt ;
                blockedCntSum += (double)userBlockedCnt ;
                backgroundCntSum += (double)userBackCnt ;
                totalSessCnt += (double)userTotalCnt ;
                
                
                // The eight values go in this order: total, active, inactive, killed, cached,
                // sniped, blocked, background. The summary list follows the same order.
                ArrayList al_data = new ArrayList () ;
                al_data.add(new Double((double)userTotalCnt)) ;
                al_data.add(new Double((double)userActiveCnt)) ;
                al_data.add(new Double((double)userInactiveCnt)) ;
                al_data.add(new Double((double)userKilledCnt)) ;
                al_data.add(new Double((double)userCachedCnt)) ;
                al_data.add(new Double((double)userSnipedCnt)) ;
                al_data.add(new Double((double)userBlockedCnt)) ;
                al_data.add(new Double((double)userBackCnt)) ;
                summaryHash.put(tempUserName, al_data);
                
            }
            
            ArrayList sumList = new ArrayList () ;
            sumList.add(new Double(totalSessCnt)) ;
            sumList.add(new Double(activeCntSum)) ;	
            sumList.add(new Double(inactiveCntSum)) ;	
            sumList.add(new Double(killedCntSum)) ;	
            sumList.add(new Double(cachedCntSum)) ;	
            sumList.add(new Double(snipedCntSum)) ;	
            sumList.add(new Double(blockedCntSum)) ;
            sumList.add(new Double(backgroundCntSum)) ;
            
            // Sums over all users go under the key "Summary", next to the user names.
            summaryHash.put("Summary", sumList);
            
            closeRs( rs );
            closeStmt( stmt );
            closeConn( conn );
        }
        catch(Exception e ){
            
            logToErrorFile("Error :", " OraRacConnTest execute query : ", e.toString());
            e.printStackTrace() ;
        }
        finally{
            // Reached on both the normal and the error path; on error, the objects still open are
            // closed here.
            if ( rs != null )
            {
                closeRs( rs );
            }
            if (stmt != null )
            {
                closeStmt( stmt );
            }
            if (conn != null )
            {
                closeConn( conn );
            }
        }
        
        // If the main query failed before any user was summed, summaryHash is empty and nothing is
        // reported.
        Enumeration e = summaryHash.keys();		
	
        while(e.hasMoreElements()){
            String tempUserMeasures = (String)e.nextElement();
            ArrayList measures = (ArrayList) summaryHash.get(tempUserMeasures);
            if(measures == null ) continue; 
            
            //Based on Argument  show measures or not
            if ( this.debug ) continue ;
            
            if(measures != null && measures.size() > 0)	{
	        addNewMeasure(tempUserMeasures, measures);
	    }
	}	
        
    }
    
    
    /**
     * Returns "-" for null or empty input. A value longer than size becomes its first size-4
     * characters plus "..", size-2 characters in all; for size 32, a 40-character sid becomes 28
     * characters plus "..", 30 in all. A value of exactly size characters is kept.
     */
    private String checkSize(String value, int size)
    {
        
        if ( value == null || value.length() <= 0)
        {
            value = "-" ;
        }
        else if ( value.length() > size )
        {
            value = value.substring(0,size-4)+".." ;
            
        }
        
        return value ;
    
    }
    
    /**
     * Replaces all per-user detail tables and the blocker map with empty ones, dropping users seen
     * in earlier calls.
     */
    public void freeTest () 
    {
        activeDDHash = new Hashtable();
        inactiveDDHash = new Hashtable ();
        killedDDHash = new Hashtable ();
        cachedDDHash = new Hashtable ();
        snipedDDHash = new Hashtable ();
        blockedDDHash = new Hashtable ();
        backgroundDDHash = new Hashtable () ;
        blockerTable = new Hashtable () ; 
    }
    
    /**
     * Splits on comma, colon and semicolon and lowercases each name; for example,
     * "SYS,System;DBSNMP" gives sys, system and dbsnmp. For null or "none" in any case, the list
     * is left as it was; an empty string gives an empty list.
     */
    private void setExcludeUser ( String pExcludeUser )
    {
    
        if ( pExcludeUser != null && !pExcludeUser.equalsIgnoreCase("none"))
        {
            al_excludeUsers = new ArrayList () ;
            
            StringTokenizer tok = new StringTokenizer ( pExcludeUser , ",:;") ;
            
            while ( tok.hasMoreTokens())
            {
                al_excludeUsers.add(tok.nextToken().toLowerCase()) ;
            }
        }
    }
    /**
     * Closes without reporting anything; any exception is ignored.
     */
    private void closeRs (ResultSet rs ) {
        
        try {
            if ( rs != null )
            {
                rs.close();
                rs = null ;
            }
            
        }
        catch ( Exception e ) {}
    
    }
    /**
     * Prints the stack trace of any exception or other Throwable from closing, then returns
     * normally.
     */
    private void closeStmt (Statement stmt ) {
        
        try {
            if ( stmt != null )
            {
                stmt.close();
                stmt = null ;
            }
            
        }
        catch ( Exception e ) { e.printStackTrace();}
        catch ( Throwable e1 ) { e1.printStackTrace();}
    
    }
    
    /**
     * Same handling as closeStmt: a failure while closing is printed and does not propagate.
     */
    private void closeConn (Connection conn ) {
        
        try {
            if ( conn != null )
            {
                conn.close();
                conn = null ;
            }
            
        }
        catch ( Exception e ) { e.printStackTrace();}
        catch ( Throwable e1 ) { e1.printStackTrace();}
    
    }  
    /**
     * Runs one computeMeasures with an empty parameter table; args are passed to the constructor.
     */
    public static void main(String args[]) {
        OraRacConnTest rdbt = new OraRacConnTest(args);
        Hashtable tab = new Hashtable();
        rdbt.computeMeasures(tab);
    }
    
}
