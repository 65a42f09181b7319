/*
 * Counts Oracle datafile headers that need recovery or carry an error, reports that count as the
 * single measure, and keeps one text line per such file in ddMeasures. The first call fetches Data
 * Guard and version flags from ConnectionManager and repeats until the version detail is found. A
 * mounted non-primary database, or one flagged as a CDB, ends the call without measures. For a
 * multitenant database both queries gain a con_id condition and the connection comes from
 * getOraServiceConn. Both queries share one Statement, and the three close helpers swallow their
 * own exceptions so the finally block can call them on anything still open.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class OraDatFileErTest extends GenericTest {

    public String username      = "";
    public String password      = "";
    public String oraSid        = "";
    private static String fieldSep = new String("");  // No separation everything is in plane text format.
    /**
     * Detail lines of the last call that reached the count query; it is replaced only after that
     * query has run, so an earlier return leaves the previous call's lines in place.
     */
    public ArrayList ddMeasures = new ArrayList();

    private boolean isOracle12c          = false;
    private boolean isCDB                = false;
    private int msgLogCounter            = 0;
    private boolean isMultitenantDb      = false;
    private boolean isDataguardEnabled   = false;
    /**
     * Stays true until the version detail is found, so the Data Guard and version checks run again
     * on each call until then.
     */
    private boolean isInitCheckNeeded    = true;

    /**
     * Maps a null, NULL or none username, password or service id to an empty string, with user as
     * the fallback parameter for username.
     */
    public OraDatFileErTest(String[] arg)
    {
        super(arg);
        setMeasureCount(1);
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
    }

    public void computeMeasures(Hashtable arg)
    {

        if (isInitCheckNeeded ) {
            isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
            ArrayList oraDbVersion = new ArrayList();
            oraDbVersion = ConnectionManager.getOracleVersionDetail(reportingName +":"+ oraSid );
            // At least three entries are needed: the major version as an Integer and two strings
            // compared with "true"; otherwise an error is logged and the check is retried next
            // call.
            if (oraDbVersion != null && oraDbVersion.size() > 2) {
                int majVersion = (Integer)oraDbVersion.get(0);
                String isPdb   = (String)oraDbVersion.get(1);

                if (isPdb.equalsIgnoreCase("true")) {
                    isCDB = true;
                }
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
        // No status or no entry for reportingName:oraSid ends the call; a non-PRIMARY role at
        // index 2 with MOUNTED at index 3 is skipped as well.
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
            if (! databaseRole.equalsIgnoreCase("PRIMARY") && openMode.equalsIgnoreCase("MOUNTED"))
                return;
        }

        Connection conn          = null;
        Statement stmt           = null;
        ResultSet rset           = null;
        ResultSet rset1          = null;
        // A COUNT query yields one row, so the loop below leaves fileno holding that count as
        // text.
        String logArcQuery          = "SELECT count(file#) l_missing_media_files"
        +" FROM v$datafile_header WHERE recover ='YES'"
        +" OR error is not null";

        // Lists the files matched by the count query, one row each, for the detail lines.
        String logArcQuery_DD       = "SELECT FILE# as fileno, STATUS, ERROR, RECOVER, TABLESPACE_NAME, NAME "
        +" FROM   V$DATAFILE_HEADER "
        +" WHERE  RECOVER = 'YES' OR error is not null";


        System.out.println(" OraDatFileErTest: queryStmt            \t"+logArcQuery);
        try
        {
            if (isMultitenantDb) {
                if (isCDB) {
                    // The test is not run against the CDB itself
                    if (msgLogCounter > 3 || msgLogCounter == 0) {
                        // Logging happens on calls 1, 5, 9 and so on, since each logged call
                        // resets the counter to 0 before it is raised to 1.
                        logToErrorFile("INFO","OraDatFileErTest doesnot run for CDB : ","targetHost:"+targetHost +" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
                        msgLogCounter=0;
                    }
                    msgLogCounter += 1;
                    return;             
                }
                // Both queries are rebuilt with a con_id > 0 condition for a multitenant database
                // that is not a CDB.
                logArcQuery     =  "SELECT count(file#) l_missing_media_files"
                +" FROM v$datafile_header WHERE con_id > 0 and recover ='YES'"
                +" OR error is not null";
                logArcQuery_DD  =  "SELECT FILE# as fileno, STATUS, ERROR, RECOVER, TABLESPACE_NAME, NAME "
                +" FROM   V$DATAFILE_HEADER "
                +" WHERE con_id > 0 and RECOVER = 'YES' OR error is not null";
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
                logToErrorFile("Error :", "OraDatFileErTest Failed to Create Statement targetHost:"+targetHost +" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid, e.toString());
                e.printStackTrace();
                // The connection is released before returning, and the finally block still runs
                // afterwards.
                closeConn(conn); 
                
                return;
            }

            rset = stmt.executeQuery(logArcQuery);
            ArrayList arraylist =  new ArrayList();

            String fileno = "";
            String status = "";

            // Cleared only here, after the count query has succeeded.
            ddMeasures = new ArrayList();

            if (rset == null) {
                System.out.println("OraDatFileErTest==>   rset==null ");
            }

            while(rset.next()){
                fileno = rset.getString("L_MISSING_MEDIA_FILES");
                System.out.println("OraDatFileErTest===>   count   \t"+fileno);
            }
            closeRset(rset);
            rset = null;


            // The count text is trimmed and parsed, so "3" becomes 3.0 as the single measure
            // value.
            if(fileno != null)
                arraylist.add(new Double(fileno.trim()));

            // The count is reported before the detail query runs, so a failure in the detail step
            // still leaves this measure added.
            addNewMeasure(arraylist);

            // The same Statement runs the second query; the first result set was already closed.
            rset1 = stmt.executeQuery(logArcQuery_DD);

            if (rset1 == null) {
                System.out.println("OraDatFileErTest===>   dd query null   \t");
            }

            String filestatus         = "";
            String fileError          = "";
            String filerecover        = "";
            String file_ts            = "";
            String file_name          = "";
            String ddFileErrors       = ""; 

            while(rset1.next())
            {
                System.out.println("OraDatFileErTest===>   inside rset1 while loop   \t");
                fileno          =   rset1.getString("fileno");

                filestatus    =   rset1.getString("status");
                fileError      =   rset1.getString("error");
                filerecover    =   rset1.getString("recover");
                file_ts        =   rset1.getString("tablespace_name");
                file_name      =   rset1.getString("name");

                // With fieldSep empty the six fields run together: file 7 with status ONLINE gives
                // a line starting "7ONLINE", and a NULL column prints as "null".
                ddFileErrors = fileno  +    OraDatFileErTest.fieldSep
                +filestatus +    OraDatFileErTest.fieldSep
                +fileError  +    OraDatFileErTest.fieldSep
                +filerecover+    OraDatFileErTest.fieldSep
                +file_ts    +    OraDatFileErTest.fieldSep
                +file_name;

                System.out.println("OraDatFileErTest===>   ddLine    \t"+ddFileErrors);
                ddMeasures.add(ddFileErrors);
            }
            // Each resource is closed and nulled on success, so the finally block finds only nulls
            // and does nothing.
            closeRset(rset1);
            rset1 = null;
            closeStmt(stmt);
            stmt = null;
            closeConn(conn);
            conn = null;

        }catch(SQLException  e)
        {
            // A SQLException is only printed to standard output, while any other exception is
            // written to the error file.
            System.out.println("OraDatFileErTest==> Could not connect to the database: "+e.getMessage());
        }catch(Exception  e)
        {
            logToErrorFile("ERROR : [OraDatFileErTest] compute Measure()","Exception while uploading targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid, e.toString());
        }
        finally
        {
            try
            {
            	// Each helper skips a null argument, so it does no harm to call all four whichever
            	// step failed.
            	closeRset(rset);
            	closeRset(rset1);
            	closeStmt(stmt);
            	closeConn(conn); 
              
            }catch(Exception  e)
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * Closes the result set and ignores any failure; callers set their own variable to null
     * afterwards.
     */
    void closeRset(ResultSet prset) {
        try {
          if(prset != null) prset.close();
          prset = null;
        }
        catch(Exception  e)
        {
        }
    }

    /**
     * Closes the statement and ignores any failure.
     */
    void closeStmt(Statement pstmt) {
        try {
            if(pstmt != null) pstmt.close();
            pstmt = null;
        }catch(Exception  e)
        {
        }
    }

    /**
     * Closes the connection and ignores any failure.
     */
    void closeConn(Connection pConn) {
        try {
            if(pConn != null) pConn.close();
            pConn = null;
        }catch(Exception  e)
        {
        }
    }



    /**
     * Runs one measurement with the command-line arguments as test parameters.
     */
    public static void main(String[] args)
    {
        Hashtable results = new Hashtable();
        new OraDatFileErTest(args).computeMeasures(results);
    }
}
