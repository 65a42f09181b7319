/*
 * Collects per-session Oracle wait-event counters by joining V$SESSION_EVENT to V$SESSION for user
 * sessions, and reports how much each event grew since the previous poll. Each poll builds a table
 * keyed by event name and then by session id, and compares it with the snapshot kept from the last
 * successful poll. For every event present in both polls it reports four values: summed increases
 * in waits and timeouts, average seconds waited per new wait, and the largest max-wait in seconds.
 * Sessions whose waits or timeouts grew are also kept in DDhash for the detailed-diagnosis
 * formatter. The first poll that reaches the query reports nothing, because the snapshot starts
 * empty and that poll only seeds it.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraSessionWaitTest extends GenericTest {
    private String oraSid = "", userName, userPasswd = null;
    private String queryStmt;
    /**
     * Snapshot from the last successful poll, mapping event name to a Hashtable of Integer sid to
     * that session's raw row list; it is reset to empty after any exception so the next poll only
     * rebuilds the baseline.
     */
    Hashtable previous = new Hashtable();
    /**
     * Rebuilt on every poll that gets query results, mapping event to (sid to [sid, username,
     * waits delta, timeouts delta, seconds waited, max wait seconds]); the _DD class reads it
     * after measures are computed.
     */
    public Hashtable DDhash;
    /**
     * Event names skipped before storage, matched exactly and case-sensitively; stays null when no
     * exclude parameter is given or it is "none".
     */
    ArrayList excludeInfo;
    private double defValue = -1;
    boolean versionFound = false;
    private boolean isOracle12c=false, isCDB=false;
    /**
     * Throttles the CDB info message: it logs when the counter is 0 or above 3, so it logs on
     * calls 1, 5, 9 and so on.
     */
    private int msgLogCounter = 0;
    private boolean isMultitenantDb = false, isDataguardEnabled=false;
    private int version=8;
    /**
     * Stays true until version detail is found, so a failed lookup is retried on each poll.
     */
    private boolean isInitCheckNeeded = true;
    
    public static void main(String args[]) {
        OraSessionWaitTest Obj = new OraSessionWaitTest(args);
        Obj.executeTest();
    }

    public void freeTest() {
        this.DDhash =  new Hashtable();
    }

    public OraSessionWaitTest(String args[]) {
        super(args);
        // Default of four matches the four values reported per event; it is replaced by the
        // configured measurement count when one exists.
        setMeasureCount(4);
        isNewDynamicInfoTest = true;

        userName = getValueForParam("user");
        userPasswd = getValueForParam("password");
        // The "info" parameter takes precedence, and "sid" is used only when "info" is absent.
        oraSid = getValueForParam("info");
        if(oraSid==null)
           oraSid = getValueForParam("sid");
        setSid(oraSid);
        String exclude = getValueForParam("exclude");
        
        // Splits on "|" and trims each token, so "a | b" gives ["a", "b"].
        if (exclude != null && !exclude.equalsIgnoreCase("none")) {
            StringTokenizer st = new StringTokenizer(exclude,"|");
            excludeInfo = new ArrayList();
            while (st.countTokens() > 0)
                excludeInfo.add(st.nextToken().trim());
        }

        EgThresholdInfo egInfo = new EgThresholdInfo("agent");
        String[] measureCountArray = egInfo.getMeasurementsForTest("OraSessionWaitTest");

        if (measureCountArray != null) {
            setMeasureCount(measureCountArray.length);
        }

        egInfo = null;
        // Default query, kept for versions below 10, which also counts idle events; rows are
        // ordered by event and then sid.
        queryStmt = "SELECT A.SID, B.USERNAME, A.EVENT, A.TOTAL_WAITS,"
            + "A.TOTAL_TIMEOUTS, A.TIME_WAITED,A.MAX_WAIT"
            + " FROM V$SESSION_EVENT A, V$SESSION B"
            + " WHERE A.SID=B.SID AND B.USERNAME IS NOT NULL ORDER BY EVENT,SID";

        if (isPassive) {
            defValue = -5;
        }
        
    }

    /**
     * Reads banner rows that contain ORACLE and, for each space-separated token holding a dot,
     * parses the first numeric dot part, so "19.3.0.0.0" gives 19.0. A non-numeric part sets 8.0
     * and the next part is tried. Later tokens overwrite earlier ones. It returns 0.0 when there
     * is no connection or the query throws.
     */
    public double findVersion() {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String stmtStr = "select * from V$version where instr(upper(banner),'ORACLE')>0";
        double value = 0.0;
        try {
            conn = ConnectionManager.getConnection(entity,targetHost, portNo,     oraSid , userName,  userPasswd, debug);

            if (conn == null) {
                return 0.0;
            }
            stmt = conn.createStatement();
            rs = stmt.executeQuery(stmtStr);
            while (rs.next()) {
                String buf = rs.getString(1);
                StringTokenizer stok = new StringTokenizer(buf, " ");
                while (stok.hasMoreTokens()) {
                    String temp = stok.nextToken();
                    StringTokenizer stok1 = new StringTokenizer(temp, ".");
                    if (stok1.countTokens() > 1) {
                        while (stok1.hasMoreTokens()) {
                            try {
                                value = Double.parseDouble(stok1.nextToken());
                                break;
                            } catch (Exception e) {
                                value = 8.0;
                            }
                        }
                    }
                }
            }
            rs.close();
            stmt.close();
            conn.close();
        } catch (Exception e) {
            e.printStackTrace();
            errorMsg = new String(
                "Exception while executing  OraSessionWaitTest for target: "
                    + targetHost);
            try {
                conn.close();
            } catch (Exception ex) {}
        }

        return value;
    }

    public void computeMeasures(Hashtable params) {
        
      // Version detail must hold at least three entries: [0] the Integer version, [1] the CDB
      // flag, and [2] the multitenant flag, which is read only for version 12 and above. Returning
      // before isInitCheckNeeded is cleared makes the next poll retry.
      if(isInitCheckNeeded){      
       isDataguardEnabled=ConnectionManager.checkDataguardAvailability(entity, targetHost,portNo,oraSid,userName,userPasswd,debug,reportingName);
       ArrayList versionInfo = new ArrayList();
       versionInfo = ConnectionManager.getOracleVersionDetail(reportingName + ":" +  oraSid);
      if(versionInfo==null || versionInfo.size()<=2){
        logToErrorFile("Error  :", entity, "Failed to find the Oracle version detail for targetHost:" + targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
        return;   
       }
      int  versionNumber = (Integer)versionInfo.get(0);
       if(((String)versionInfo.get(1)).equalsIgnoreCase("true"))
         isCDB = true;
      if(versionNumber >= 12){
        isOracle12c = true;
        if(((String)versionInfo.get(2)).equalsIgnoreCase("true"))
           isMultitenantDb = true;
       }
      version = versionNumber;
      isInitCheckNeeded = false;
    }
      
      // A Data Guard instance that is not PRIMARY and is MOUNTED is skipped, as is one with no
      // status entry, and the snapshot is left unchanged.
      if(isDataguardEnabled){
        Hashtable dataGuardStatus=ConnectionManager.getDataGuardStatus(entity, targetHost,portNo,oraSid,userName,userPasswd,debug,reportingName);
        if(dataGuardStatus==null || dataGuardStatus.size()==0)
            return; 
        ArrayList details=(ArrayList)dataGuardStatus.get(reportingName + ":"  + oraSid);
        if(details==null || details.size()<=0)
            return;        
        String role=(String)details.get(2);
        String mode= (String)details.get(3);
        if(!role.equalsIgnoreCase("PRIMARY") && mode.equalsIgnoreCase("MOUNTED"))
            return;
      } 
                  
        Connection conn = null;
        
        // Runs once, after the init check has set version; for 10 and above the query also drops
        // the Idle wait class.
        if (!versionFound) {
            if (version >= 10) {
                   queryStmt = "SELECT A.SID, B.USERNAME, A.EVENT,"
                            + " A.TOTAL_WAITS, A.TOTAL_TIMEOUTS,"
                            + " A.TIME_WAITED, A.MAX_WAIT"
                            + " FROM V$SESSION_EVENT A, V$SESSION B"
                            + " WHERE A.SID=B.SID"
                            + " AND B.USERNAME IS NOT NULL"
                            + " AND A.WAIT_CLASS<>'Idle'"
                            + " ORDER BY EVENT,SID";
            }
            versionFound = true;
        }
                  
        // The -5 values are replaced with 0 for each event that has a previous snapshot.
        double totIonWaits = -5, totIonTimeout = -5, ionWaittime = -5;
        double maxWait = -5;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            
            // On a multitenant database the CDB root is skipped with a throttled log message, and
            // a pluggable database uses the service connection; otherwise a plain connection is
            // used.
            if(isMultitenantDb){ 
                if(isCDB){
                   if(msgLogCounter>3 || msgLogCounter==0){
                     logToErrorFile("INFO", "OraSessionWaitTest doesnot run for CDB : ", "targetHost:" + targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
                     msgLogCounter=0;
                    }
                   msgLogCounter++;
                   return;
                }
                else{
                  conn = ConnectionManager.getOraServiceConn(entity,targetHost, portNo,     oraSid , userName,  userPasswd, debug);
                  
                }
            }    
            else
              conn = ConnectionManager.getConnection(entity,targetHost, portNo,     oraSid , userName,  userPasswd, debug);
            
            if (conn == null){
                logToErrorFile("Error  :", entity, "Connection is null targetHost:" + targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
                return;
            }
            // If statement creation fails, the connection is closed and the method returns,
            // leaving previous untouched.
            try {
                stmt = conn.createStatement();
            } 
            catch (Exception e) {
                logToErrorFile("Error :", "OraSessionWaitTest Failed to Create Statement targetHost:" + targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,e.toString());
                e.printStackTrace();
                try {
                    if (conn != null)
                        conn.close();
                } catch (Exception e2) {
                }
                return;
            }

            rs = stmt.executeQuery(queryStmt);

            Enumeration keys;
            // Maps event to (sid to [sid, username, waits, timeouts, time_waited, max_wait]),
            // holding the raw cumulative values from the view.
            Hashtable eveSesTab = new Hashtable();
            ArrayList result = new ArrayList();
            Hashtable sesTab = new Hashtable();
            while (rs.next()) {
                ArrayList measures = new ArrayList();
                sesTab = new Hashtable();
                String event = rs.getString("event");
                double tot_waits = rs.getDouble("Total_waits");
                double tot_timeouts = rs.getDouble("total_timeouts");
                double time_waited = rs.getDouble("time_waited");
                int sid = rs.getInt("sid");
                String username = rs.getString("username");
                double max_wait = rs.getDouble("Max_wait");
                // Excluded events are neither reported nor stored in the snapshot.
                if (excludeInfo != null && excludeInfo.size() > 0) {
                    if (excludeInfo.contains(event)) {
                        continue;                 
                    }
                }
                measures.add(new Integer(sid));
                measures.add(username);
                measures.add(new Double(tot_waits));
                measures.add(new Double(tot_timeouts));
                measures.add(new Double(time_waited));
                measures.add(new Double(max_wait));
                // Holds one entry per sid per event, so a repeated sid for the same event replaces
                // the earlier row.
                if (!eveSesTab.containsKey(event)) {
                    sesTab = new Hashtable();
                    sesTab.put(new Integer(sid), measures);
                    eveSesTab.put(event, sesTab);
                    
                } else {
                    sesTab = (Hashtable) eveSesTab.get(event);
                    sesTab.put(new Integer(sid), measures);
                    eveSesTab.put(event, sesTab);
                }
            }

            rs.close();
            stmt.close();
            conn.close();            
            // Replaced before the delta loop, so DDhash holds only this poll's sessions.
            DDhash = new Hashtable();
            for (keys = eveSesTab.keys(); keys.hasMoreElements();) {
                String event = (String) keys.nextElement();
                Hashtable newses = (Hashtable) eveSesTab.get(event);
                Hashtable oldses = (Hashtable) previous.get(event);
                // An event first seen in this poll is stored in the snapshot and reported from the
                // next poll on.
                if (oldses == null)
                    continue;
                totIonWaits = 0;
                totIonTimeout = 0.0;
                ionWaittime = 0;
                maxWait = 0.0;
                Enumeration enms = newses.keys();
                Hashtable resSes = new Hashtable();
                while (enms.hasMoreElements()) {
                    int sid = ((Integer) enms.nextElement()).intValue();
                    ArrayList ses1list = (ArrayList) newses.get(new Integer(sid));
                    ArrayList ses2list = (ArrayList) oldses.get(new Integer(sid));
                    // A session present in only one of the two polls adds nothing to the totals.
                    if(ses1list==null || ses2list==null)
                    	continue;
                    double sestot_waits = 0.0;
                    double sestot_timeouts = 0.0;
                    double sesiontime_waited = 0.0;
                    double sesimax_wait = 0.0;                                  
                    // List indexes 2 to 5 hold waits, timeouts, time waited and max wait.
                    double diffTotwaits = ((Double) ses1list.get(2)).doubleValue();
                    double diffOldwaits = ((Double) ses2list.get(2)).doubleValue();
                    double diffToutwaits = ((Double) ses1list.get(3)).doubleValue();
                    double diffoldToutwaits = ((Double) ses2list.get(3)).doubleValue();
                    double diffTimewaited = ((Double) ses1list.get(4)).doubleValue();
                    double diffTimeOldwaited = ((Double) ses2list.get(4)).doubleValue();
                    double diffMaxWait = ((Double) ses1list.get(5)).doubleValue();
                    ((Double) ses2list.get(5)).doubleValue();
                    
                    // a counter lower than its previous value yields no delta
                    if(diffTotwaits<0 || diffOldwaits<0) ;
                    else if (diffTotwaits >= diffOldwaits)   sestot_waits = diffTotwaits - diffOldwaits;
                    totIonWaits += sestot_waits;
                    if(diffToutwaits<0 || diffoldToutwaits<0) ;
                    else if (diffToutwaits >= diffoldToutwaits) sestot_timeouts = diffToutwaits - diffoldToutwaits;
                    totIonTimeout += sestot_timeouts;
                    // The time-waited delta is in centiseconds and becomes seconds through * 0.01,
                    // so 250 becomes 2.5; the running total is rounded to four places at each
                    // step.
                    if (diffTimewaited >= 0 && diffTimeOldwaited >= 0) {
                        if (diffTimewaited >= diffTimeOldwaited) sesiontime_waited = diffTimewaited - diffTimeOldwaited;
                        sesiontime_waited = sesiontime_waited * 0.01;
                        if (Double.isNaN(sesiontime_waited)) {
                               sesiontime_waited = 0.0;
                        }
                        ionWaittime = Double.parseDouble(round(ionWaittime+sesiontime_waited,4));
                    }
                    // Max wait is not a delta: the current cumulative MAX_WAIT is scaled to
                    // seconds (120 becomes 1.2), and the largest across sessions is kept.
                    if (diffMaxWait > 0) {
                        sesimax_wait = diffMaxWait;
                        if (sesimax_wait >= 0 ) {
                            sesimax_wait = sesimax_wait * 0.01;
                        }
                        if (sesimax_wait >= maxWait)
                            maxWait = sesimax_wait;
                    }
                    ArrayList resSesList = new ArrayList();
                    String sesUserName = (String)ses1list.get(1);
                    // Only sessions with new waits or timeouts go into the detailed-diagnosis
                    // table.
                    if (sestot_waits > 0 || sestot_timeouts > 0) {
                        double seswaitTime = Double.parseDouble(round(sesiontime_waited,4));
                        double sesiwaitTime = Double.parseDouble(round(sesimax_wait,4));
                        resSesList.add(new Integer(sid));
                        resSesList.add(sesUserName);
                        resSesList.add(new Double(sestot_waits));
                        resSesList.add(new Double(sestot_timeouts));
                        resSesList.add(new Double(seswaitTime));
                        resSesList.add(new Double(sesiwaitTime));
                        resSes.put(new Integer(sid), resSesList);
                    }
                }
                if(resSes.size()>0)
                  DDhash.put(event,resSes);
                // Turns total seconds into a per-wait average: 2.5 s and 1.5 s over 8 new waits
                // gives 4.0 / 8 = 0.5.
                if(ionWaittime>0 && totIonWaits>0)
                	ionWaittime = ionWaittime/totIonWaits;
                maxWait = Double.parseDouble(round(maxWait,4));
                ionWaittime = Double.parseDouble(round(ionWaittime,4));
                // totIonWaits was reset to 0 and only gains non-negative deltas, so each event
                // present in both polls is reported, including one whose deltas are all zero.
                if (totIonWaits >= 0) {
                    result = new ArrayList();
                    result.add(new Double(totIonWaits));
                    result.add(new Double(totIonTimeout));
                    result.add(new Double(ionWaittime));
                    result.add(new Double(maxWait));
                    addNewMeasure(event, result);
                }
            }
            // This poll's table becomes the baseline; a new eveSesTab is built on each poll.
            previous = (Hashtable) eveSesTab.clone();
        } catch (Exception ex) {
        	logToErrorFile("Error  :", entity+ " ComputeMeasures() exception while uploading targetHost:" + targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,ex.toString());
        	ex.printStackTrace();
            errorMsg = new String(
                "Exception while executing  OraSessionWaitTest for target: "
                    + targetHost);
            System.out.println("OraSessionWaitTest - Error " + errorMsg);
            try {
                conn.close();
            } catch (Exception ex1) {            	
            }
            // Clearing the baseline makes the next successful poll only re-seed, instead of
            // diffing against a snapshot from before the failure.
            previous = new Hashtable();
        }finally{
            if(rs != null)
               try { rs.close();   } catch (Exception e) {              
               }
            if(stmt != null)
               try { stmt.close(); } catch (Exception e) {              
               }  
            if(conn != null)
               try { conn.close(); } catch (Exception e) {              
               } 
        }
    
    }
    
    /**
     * Formats val rounded half away from zero to the given number of places. For example,
     * round(2.34567, 4) adds 0.00005 to get 2.34572, prints the integer 2, and (1.34572 * 10000)
     * truncates to 13457, whose text without its first digit gives "2.3457". When places is 0 or
     * less it returns the rounded integer.
     */
    public String round(double val, int places) {
       String strVal="";  
       if(places<=0){
           strVal = strVal+""+(int) (val + ((val > 0) ? 0.5 : -0.5));
           return strVal;
       }
       // The sign is printed separately so that the digit logic below works on a non-negative
       // value.
       if(val<0){
          strVal =strVal +"-";
          val = -val;       
       }
       val = val + 0.5*Math.pow(10,-places);
       long dec=0;
       // Values of 1 and above take the integer path; below 1 prints "0" and keeps the fraction.
       if(val>=1){
          dec = (long)val;  
          strVal = strVal+""+dec;
          val = val - dec;
       }
       else
          strVal= strVal +"0";
       
       if(val> 0){
           // Adding 1 before scaling keeps leading zeros in the fraction: 0.0501 becomes "10501",
           // and dropping the first digit leaves "0501".
           String  decAppend = ""+(long)((val+1)*Math.pow(10,places));
           strVal = strVal + "."+decAppend.substring(1);
       }
       return strVal;
   } 

}
