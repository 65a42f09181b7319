/*
 * Measures how the waiting time of user sessions in an Oracle database splits across wait classes,
 * once per computeMeasures call. The first call asks ConnectionManager for Data Guard availability
 * and version flags, and later calls reuse them to skip a mounted non-primary database or one
 * flagged as a CDB. Session wait rows are read into two tables keyed by wait class. ddhash keeps
 * one text line per session for detail upload, and a local table keeps numbers that are summed per
 * class. Each class other than Idle is then reported as its percentage of the summed non-Idle
 * time, and ddhash keeps growing across calls until freeTest replaces it.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class OraDBTimeSpntTest extends GenericTest {

    /**
     * Connection credentials and service id, filled by the constructor; a missing value or the
     * text NULL or none, in any case, becomes an empty string.
     */
    public String username     = "";
    public String password     = "";
    public String oraSid       = "";

    /**
     * Holds the detail line last built in computeMeasures; every line built so far is also stored
     * in ddhash.
     */
    public String ddline = "";
    /**
     * Maps each wait class name to an ArrayList of detail lines, one per session row; only
     * freeTest empties it.
     */
    public Hashtable ddhash = new Hashtable();

    private final static int i_measureCount = 1;
    /**
     * Shared by all instances and loaded lazily in the constructor; a length of zero is what marks
     * it as not yet loaded.
     */
    private static String fieldSep = new String("");
    private static String sync0 = new String("x");   // for synchronization

    private boolean isOracle12c          = false;
    private boolean isCDB                = false;
    /**
     * Counts calls skipped for a CDB so that the INFO message is logged only on some of them.
     */
    private int msgLogCounter            = 0;
    private boolean isMultitenantDb      = false;
    private boolean isDataguardEnabled   = false;
    /**
     * Stays true until the version detail is found, so the Data Guard and version checks repeat on
     * every call until then.
     */
    private boolean isInitCheckNeeded    = true;

    /**
     * Reads username, falling back to the user parameter, then password and info, maps null, NULL
     * and none to empty, and passes the service id to setSid.
     */
    public OraDBTimeSpntTest(String[] arg)
    {
        super(arg);
        setMeasureCount(i_measureCount);

        username = getValueForParam("username");
        if (username == null) username = getValueForParam("user");
        password = getValueForParam("password");
        oraSid = getValueForParam("info");
        isNewDynamicInfoTest = true;
        if ((username== null)||(username.equalsIgnoreCase("NULL"))||(username.equalsIgnoreCase("none"))) {
            username = "";
        }
        if ((password== null)||(password.equalsIgnoreCase("NULL"))||(password.equalsIgnoreCase("none"))) {
            password = "";
        }
        if ((oraSid== null)||(oraSid.equalsIgnoreCase("NULL"))||(oraSid.equalsIgnoreCase("none"))) {
            oraSid = "";
        }
        setSid(oraSid);

        // Checked once without the lock and again inside it, so constructors running at the same
        // time fetch the separator from EgTesterInfo only once.
        if (OraDBTimeSpntTest.fieldSep.length()==0) {
            synchronized(OraDBTimeSpntTest.sync0) {
                if (OraDBTimeSpntTest.fieldSep.length()==0) {
                    EgTesterInfo sysinfo = new EgTesterInfo("agent");
                    OraDBTimeSpntTest.fieldSep=sysinfo.getDDSeparator1();
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void computeMeasures(Hashtable arg)
    {

        if (isInitCheckNeeded) {
            isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
            ArrayList oraDbVersion = new ArrayList();
            oraDbVersion = ConnectionManager.getOracleVersionDetail(reportingName +":"+ oraSid );
            // The detail must hold at least three entries: the major version as an Integer, then
            // two strings compared with "true". A shorter or null list logs an error and leaves
            // isInitCheckNeeded true.
            if (oraDbVersion != null && oraDbVersion.size() > 2) {
                int majVersion = (Integer)oraDbVersion.get(0);
                String isPdb   = (String)oraDbVersion.get(1);

                if (isPdb.equalsIgnoreCase("true")) {
                    isCDB = true;
                }
                // The third entry counts only from major version 12 up; version 11 with "true"
                // there stays non-multitenant.
                if (majVersion >= 12) {
                    isOracle12c = true;
                    if (((String)oraDbVersion.get(2)).equalsIgnoreCase("true")) {
                        isMultitenantDb = true;
                    }
                }
                isInitCheckNeeded = false;
            } else {
                logToErrorFile("Error  :",entity,"Failed to find the Oracle version detail for targetHost:"
                        +targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
            }
        }
        // The status entry for reportingName:oraSid supplies the role at index 2 and the open mode
        // at index 3; no status or no entry ends the call without measures.
        if (isDataguardEnabled) {
            Hashtable status = new Hashtable();
            status = ConnectionManager.getDataGuardStatus(entity,targetHost,portNo,oraSid,username,password, debug, reportingName);
            if (status == null || status.size() == 0) {
                return;
            }
            ArrayList detail = (ArrayList) status.get(reportingName + ":"+oraSid);
            if (detail == null || detail.size() <= 0) {
                return;
            }
            String databaseRole = (String)detail.get(2);
            String openMode     = (String)detail.get(3);
            // Only a non-PRIMARY database in MOUNTED mode is skipped; a standby open in any other
            // mode is still queried.
            if (! databaseRole.equalsIgnoreCase("PRIMARY") && openMode.equalsIgnoreCase("MOUNTED"))
                return;
        }
        Connection conn          = null;
        Statement stmt           = null;
        ResultSet rset           = null;

        ArrayList measureValue   = new ArrayList();
        String query1               = null;
        String sessionid            = null;
        String serial               = null;
        String sessUser             = null;
        String waitClass            = null;
        String program              = null;
        double totalWaits           = 0.0;
        double timeWaited           = 0.0;
        double classPrcnt           = -5.0;
        double mectupPrcnt          = -5.0;

        // In SQL a NULL username compared with '0' is never true, so sessions without a username
        // are dropped, as are rows with no time waited.
        query1 = "select a.sid,a.serial#,nvl(b.username,'0') username,b.machine,b.program,a.wait_class, a.total_waits, a.time_waited from v$session_wait_class a,v$session b where a.sid=b.sid and a.serial#=b.serial# and b.username > '0' and a.time_waited > 0";

        try
        {
            if (isMultitenantDb) {
                if (isCDB) {
                    // The message is logged when the counter is 0 or above 3, which means calls 1,
                    // 5, 9 and so on, because each logging call resets it to 0 before the
                    // increment to 1.
                    if (msgLogCounter > 3 || msgLogCounter == 0) {
                        logToErrorFile("INFO","OraDBTimeSpntTest doesnot run for CDB : ","targetHost:"+targetHost +" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
                        msgLogCounter=0;
                    }
                    msgLogCounter += 1;
                    return;                     
                }
                // A multitenant database that is not flagged as a CDB is reached through
                // getOraServiceConn; every other database uses getConnection.
                conn = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, username, password ,debug);
            } else {
                conn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password ,debug);
            }
            if(conn == null)
            {
                logToErrorFile("Error  :",entity,"Connection is null targetHost:"+targetHost +" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
                return;
            }

            try {
                stmt = conn.createStatement();
            } catch (Exception e) {
                logToErrorFile("Error :", "OraDBTimeSpntTest Failed to Create Statement targetHost:"+targetHost +" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid, e.toString());
                e.printStackTrace();
                // Closing and nulling conn here leaves nothing for the outer finally block to
                // close again after the return.
                try {if (conn!=null)conn.close();conn=null;} catch(Exception e2){};


                return;
            }

            // Per-session wait class totals of user sessions
            rset = stmt.executeQuery(query1);

            ArrayList tempList          = new ArrayList();

            query1       = "";
            waitClass    = "";
            sessionid    = "";
            serial       = "";
            sessUser     = "";
            program      = "";
            totalWaits   = 0.0;
            timeWaited   = 0.0;
            Hashtable groupbyitem = new Hashtable();
            ArrayList bytime = new ArrayList(); 

            while(rset.next())
            {
                // A fresh list per row holds sid at index 0, wait class at 1, total waits at 2,
                // time waited at 3, user at 4 and program at 5; the second pass reads them by
                // these positions.
                tempList                = new ArrayList();
                sessionid   = rset.getString("SID");
                serial      = rset.getString("SERIAL#");
                sessUser    = rset.getString("USERNAME");
                program     = rset.getString("PROGRAM");
                waitClass   = rset.getString("WAIT_CLASS");
                totalWaits  = rset.getDouble("TOTAL_WAITS");
                timeWaited  = rset.getDouble("TIME_WAITED");

                // An empty, blank or literal "null" program name is shown as "-".
                if (program == null || program.trim().equalsIgnoreCase("null") || program.trim().length() == 0 ) {
                    program ="-";
                }

                tempList.add(sessionid);
                tempList.add(waitClass);
                tempList.add(new Double (totalWaits));
                tempList.add(new Double (timeWaited));
                tempList.add(sessUser);
                tempList.add(program);

                // The fields run user, sid, serial#, total waits, time waited, program; the
                // doubles print with a decimal point, so 50 waits appears as "50.0".
                ddline = sessUser+OraDBTimeSpntTest.fieldSep
                +sessionid+OraDBTimeSpntTest.fieldSep
                +serial+OraDBTimeSpntTest.fieldSep
                +totalWaits+OraDBTimeSpntTest.fieldSep
                +timeWaited+OraDBTimeSpntTest.fieldSep
                +program;

                // Lines are appended per wait class, Idle included, and nothing clears ddhash
                // here, so a second call adds its lines to those of the first.
                if (! ddhash.containsKey(waitClass)) {
                    ArrayList arraytemp = new ArrayList();
                    arraytemp.add(ddline);
                    ddhash.put(waitClass,arraytemp);
                } else {
                    ArrayList arraytemp = (ArrayList)ddhash.get(waitClass);
                    arraytemp.add(ddline);
                    ddhash.put(waitClass,arraytemp);
                }

                // Group the session rows by wait class
                if(!groupbyitem.containsKey(waitClass))
                {
                    Hashtable tempHash = new Hashtable();
                    tempHash.put(sessionid,tempList);
                    groupbyitem.put(waitClass,tempHash);
                }else 
                {
                    Hashtable tempHash = (Hashtable)groupbyitem.get(waitClass); 
                    // Within one class the sid is the key, so a later row with the same sid
                    // replaces the earlier one in this grouping, while ddhash keeps both lines.
                    tempHash.put(sessionid,tempList);
                    groupbyitem.put(waitClass,tempHash);
                }
            }

            System.out.println("[OraDBTimeSpntTest]"+"First - HashTable --->>>>"+groupbyitem);

            try
            {
                // Resources are released before the arithmetic, and each variable is nulled so
                // that the finally block skips it.
                if(rset != null) rset.close();
                rset = null;
                if(stmt != null) stmt.close();
                stmt = null;
                if(conn != null) conn.close();
                conn = null;
            }catch(Exception  e){};

            Enumeration enum1 = groupbyitem.keys();
            Hashtable measureHash1 = new Hashtable();
            double totalTimeWaited  = 0;
            // First pass: for each wait class, sums the seconds waited and the per-session
            // averages over sessions whose wait count and time are both above zero.
            while(enum1.hasMoreElements())
            {
                double totaltimeWaited2sec  = 0.0;
                double execSeconds          = 0.0;
                double avgSecondPerEx       = 0.0;
                double sessCount            = 0;

                String currWaitClass = ""+enum1.nextElement();

                Hashtable sessGrpHash = (Hashtable) groupbyitem.get(currWaitClass);
                Enumeration enum2= sessGrpHash.keys();
                while(enum2.hasMoreElements())
                {
                    double avgSecondPerExNonZero = 0.0;
                    double totaltimeWaited2secNonZero = 0.0;
                    double execSecondsNonZero   = 0.0;
                    ArrayList groupitm = new ArrayList();
                    ArrayList tempgrp = (ArrayList) sessGrpHash.get(enum2.nextElement());
                    totalWaits   = (Double)tempgrp.get(2);
                    timeWaited   = (Double)tempgrp.get(3);
                    
                    groupitm.add(tempgrp.get(1));
                    groupitm.add(tempgrp.get(4));
                    groupitm.add(tempgrp.get(5));

                    if (totalWaits > 0.0 && timeWaited > 0.0)
                    {
                        sessCount = sessCount + 1;
                        // Dividing by 100 turns time_waited into seconds; 250 becomes 2.5 seconds,
                        // and with 50 waits that session adds 0.05 seconds per wait.
                        totaltimeWaited2secNonZero = (timeWaited/100);
                        totaltimeWaited2sec  = totaltimeWaited2sec + totaltimeWaited2secNonZero;
                        avgSecondPerExNonZero  = totaltimeWaited2secNonZero/totalWaits;
                        // This is a sum of per-session averages, not their mean: sessions at 0.05
                        // and 0.1 seconds per wait give 0.15.
                        avgSecondPerEx       = avgSecondPerEx+avgSecondPerExNonZero;
                    }
                }

                // This grand total leaves out the Idle class, so Idle does not count toward the
                // denominator of any reported percentage.
                if (!"Idle".equals(currWaitClass)) {
                    totalTimeWaited = totalTimeWaited + totaltimeWaited2sec;
                }
                // Per class the list holds the summed averages at index 0, total seconds at 1 and
                // the counted sessions at 2.
                tempList = new ArrayList();
                tempList.add(new Double (avgSecondPerEx));
                tempList.add(new Double (totaltimeWaited2sec));
                tempList.add(new Double (sessCount));

                measureHash1.put(currWaitClass,tempList);

                }

                // A second pass is needed because the non-Idle total that divides every class is
                // complete only after the first loop.
                enum1 = measureHash1.keys();
                while(enum1.hasMoreElements())
                {
                    measureValue   = new ArrayList();
                    String currWaitClass = ""+enum1.nextElement();
                    // Index 1 is the class's total seconds; 2.5 seconds against a non-Idle total
                    // of 10 gives 25.
                    double tmVal = (Double) ((ArrayList) measureHash1.get(currWaitClass)).get(1);

                    // Share of the wait class in the total time waited, as a percentage
                    mectupPrcnt = (tmVal/totalTimeWaited)*100;
                    measureValue.add(new Double(mectupPrcnt));

                    System.out.println("["+this.getClass().getName()+"]"+"- INFO-" +currWaitClass+"-MEASURELIST--"+measureValue);
                    if ("Idle".equals(currWaitClass)) {
                       // Idle wait time is not reported
                    } else {
                    	// One value per class is reported, with the wait class name as its key.
                    	addNewMeasure(currWaitClass,measureValue);
                    }  
            }
        }catch(Exception  e)
        {
            // Logs any SQL or cast failure and sets errorMsg, while the finally block closes
            // whatever is still open.
            logToErrorFile("Error :","OraDBTimeSpntTest computeMeasures() targetHost:"+targetHost +" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid, e.toString());
            e.printStackTrace();
            errorMsg = new String("Exception while executing  OraDBTimeSpntTest for target: " + targetHost );
        }
        finally
        {

            try
            {
                if(rset != null) rset.close();
                rset = null;
                if(stmt != null) stmt.close();
                stmt = null;
                if(conn != null) conn.close();
                conn = null;
            }catch(Exception  e)
            {
                System.out.println("Exception Occured in ["+this.getClass().getName()+"].computeMeasures() in finally block :"+e.toString());
            }

        }

    }
    /**
     * Replaces the detail table so that lines from earlier calls are dropped.
     */
    public void freeTest(){
        ddhash= new Hashtable();
    }
    /**
     * Runs one measurement with the command-line arguments as test parameters.
     */
    public static void main(String[] args)
    {
        Hashtable results = new Hashtable();
        new OraDBTimeSpntTest(args).computeMeasures(results);
    }
}
