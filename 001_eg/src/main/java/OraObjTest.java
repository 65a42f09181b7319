/*
 * Counts, for each owner account named in the info parameter, how many Oracle objects are not
 * VALID and how many had DDL since the previous run, and reports the two counts as one measure per
 * account. The constructor parses the credentials, SID and account list. computeMeasures first
 * looks up the version and Data Guard availability, repeating this on each call until the version
 * detail is found. It then connects, runs the invalid-object query and, from the second successful
 * run on, the recently-modified query. Rows go into public parallel lists that the detail class
 * reads later, and lastTime carries the previous run's time from one call to the next.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraObjTest extends GenericTest {
    private String oraSid;
    private String userName;
    private String userPasswd;
    /**
     * Query fragments are joined in computeMeasures; the owner comparison (= or IN) is appended
     * right after UPPER(OWNER).
     */
    private static String queryStmt = "SELECT OWNER, OBJECT_NAME, OBJECT_TYPE FROM DBA_OBJECTS WHERE UPPER(OWNER)";
    private static String inQuery = " IN (";
    private static String eqQuery = "=";
    private static String restStmt = " AND STATUS <>'VALID'";
    /**
     * The day count after sysdate- is appended at run time as "(seconds/86400)", so only objects
     * whose LAST_DDL_TIME falls after the previous run are returned.
     */
    private static String queryStmt2 = "SELECT OWNER, OBJECT_NAME, OBJECT_TYPE, TO_CHAR(LAST_DDL_TIME,'MM:DD:YYYY HH:MI:SS')"
        + "FROM DBA_OBJECTS WHERE LAST_DDL_TIME>sysdate-";
    private static String restStmt2 = " AND UPPER(OWNER)";
    /**
     * The invalid lists and the mod lists are parallel: index i across the lists of one group
     * describes the same row, and OraObjTest_DD relies on this alignment.
     */
    public ArrayList invalidOwner = new ArrayList();
    public ArrayList invalidName = new ArrayList();
    public ArrayList invalidType = new ArrayList();
    public ArrayList modOwner = new ArrayList();
    public ArrayList modName = new ArrayList();
    public ArrayList modType = new ArrayList();
    public ArrayList modTime = new ArrayList();
    /**
     * Stays -1 until a run gets past the queries, and is set back to -1 after an exception; while
     * it is not positive, the modified-object query is skipped.
     */
    private long lastTime = -1;
    /**
     * Starts empty, so a missing or blank info parameter makes computeMeasures log and return
     * without measures.
     */
    private String[] acctList = new String[] {};
    private long defValue = -1;
    private boolean isOracle12c = false;

    private boolean isCDB = false;
    private int msgLogCounter = 0;
    private boolean isMultitenantDb = false;
    private boolean isDataguardEnabled = false;

    /**
     * Stays true until the version detail is found, so a failed lookup is retried on the next
     * call.
     */
    private boolean isInitCheckNeeded = true;

    public static void main(String args[]) {
        OraObjTest objTest = new OraObjTest(args);
        objTest.computeMeasures(new Hashtable());
    }

    public OraObjTest(String args[]) {
        super(args);

        setMeasureCount(measureCount);
        userName = getValueForParam("username");
        if (userName == null) {
            userName = getValueForParam("user");
        }
        userPasswd = getValueForParam("password");
        oraSid = getValueForParam("sid");
        if (oraSid == null) oraSid = getValueForParam("info");
        // the info parameter holds the comma separated list of accounts (owners) to check; it
        // names the SID only where no -sid is given
        String tmpParam = null;
        tmpParam = getValueForParam("info");

        if (tmpParam != null && tmpParam.trim().length() > 0) {

            // Tokens are split on commas and kept exactly as given; "SCOTT,HR" yields two
            // accounts, each reported as its own measure.
            StringTokenizer strTok = new StringTokenizer(tmpParam, ",");

            acctList = new String[strTok.countTokens()];
            for (int i = 0; i < acctList.length; i++) {
                acctList[i] = strTok.nextToken();
            }

        }
        // The literals NULL and none, in any case, are treated like an absent parameter and become
        // empty strings.
        if (userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none")) {
            userName = "";
        }
        if (userPasswd == null || userPasswd.equalsIgnoreCase("NULL") || userPasswd.equalsIgnoreCase("none")) {
            userPasswd = "";
        }
        if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) {
            oraSid = "";
        }

        setSid(oraSid);
        isNewDynamicInfoTest = true;
        if (isPassive) {
            defValue = -5;
        }

    }

    public void computeMeasures(Hashtable params) {

        if (isInitCheckNeeded) {
            isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid,
                userName, userPasswd, debug, reportingName);
            ArrayList versionDetail = new ArrayList();
            versionDetail = ConnectionManager.getOracleVersionDetail(reportingName + ":" + oraSid);
            // The detail list must have at least three entries: index 0 is the version number as
            // an Integer, 1 the CDB flag, and 2 the container flag, which is read only for version
            // 12 and above.
            if (versionDetail != null && versionDetail.size() > 2) {
                int versionNo = ((Integer)versionDetail.get(0)).intValue();
                String isCDB1 = (String)versionDetail.get(1);
                if(isCDB1.equalsIgnoreCase("true")){
                    isCDB = true;
                }
                if(versionNo>=12){
                    isOracle12c = true;
                    String isContainer = (String)versionDetail.get(2);
                    if(isContainer.equalsIgnoreCase("true")){
                        isMultitenantDb = true;
                    }
                }
                isInitCheckNeeded = false;

            } else {
                logToErrorFile("Error  :",entity, "Failed to find the Oracle version detail for targetHost:" + targetHost + " reportingName :"
                    + reportingName + " Port :" + portNo + " SID :" + oraSid);
            }
        }

        // On a Data Guard setup, a missing status entry or a standby open only as MOUNTED ends the
        // run without measures; entries 2 and 3 of the status row hold the role and open mode.
        if (isDataguardEnabled) {
            Hashtable dataguardInfo =
                ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, userName, userPasswd, debug,
                    reportingName);
            if (dataguardInfo == null || dataguardInfo.size() == 0) {
                return;
            }
            ArrayList tabledetail = (ArrayList)dataguardInfo.get(reportingName + ":" + oraSid);

            if (tabledetail == null || tabledetail.size() <= 0) {
                return;
            }

            String role = (String)tabledetail.get(2);
            String openMode = (String)tabledetail.get(3);
            // a mounted standby database cannot be queried
            if (!role.equalsIgnoreCase("PRIMARY") && openMode.equalsIgnoreCase("MOUNTED")) {

                return;
            }

        }

        ResultSet result = null;
        Statement stmt = null;
        Connection dbConn = null;
        try {
            if (acctList == null || acctList.length == 0) {
                logToErrorFile("INFO","OraObjTest account list is null : ", targetHost);
                return;
            }



            if (isMultitenantDb) {
                if (isCDB) {
                    // Logs on the first call and then once every fourth call: the counter goes
                    // 0→log→1, 2, 3, 4→log→1, so repeated runs on a CDB do not flood the error
                    // file.
                    if (msgLogCounter > 3 || msgLogCounter == 0) {
                        logToErrorFile("INFO","OraObjTest doesnot run for CDB : ", "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
                        msgLogCounter = 0;
                    }
                    msgLogCounter++;
                    return;

                } else {
                    // A multitenant non-CDB target is reached through the service connection; all
                    // other targets use the plain connection.
                    dbConn = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, userName, userPasswd, debug);
                }
            }else{
                dbConn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, userName, userPasswd, debug);
            }

            if (dbConn == null) {
                logToErrorFile("ERROR",entity,
                    "Oracle connection  is null targetHost:" + targetHost + " reportingName :" + reportingName
                        + " Port :" + portNo + " SID :" + oraSid);
                return;
            }
            try {
                stmt = dbConn.createStatement();
            } catch (Exception err) {
                logToErrorFile("Error :","OraObjTest Failed to Create Statement " + "targetHost:" + targetHost + " reportingName :" + reportingName
                                + " Port :" + portNo + " SID :" + oraSid, err.toString());
                err.printStackTrace();
                if (dbConn != null) {
                    dbConn.close();
                }
                return;
            }
            String query = queryStmt;
            // Owner names are upper-cased and single quotes doubled, so O'Brien becomes
            // 'O''BRIEN'. One account gives UPPER(OWNER)='SCOTT' and two give UPPER(OWNER) IN
            // ('SCOTT','HR'), both followed by the STATUS filter.
            if (acctList.length == 1) {
                query += eqQuery;
                query += "'" + acctList[0].toUpperCase().replace("'", "''") + "' ";
            } else {
                query += inQuery;
                for (int i = 0; i < acctList.length; i++) {
                    query += "'" + acctList[i].toUpperCase().replace("'", "''") + "'";
                    if (i < (acctList.length - 1)) {
                        query += ",";
                    }
                }
                query += ")";
            }
            query += restStmt ;
            System.out.println("QUERY1 " + query );
            result = stmt.executeQuery(query);
            // Fresh lists replace the old ones rather than clearing them, so a detail object that
            // still holds the previous lists keeps the previous rows.
            invalidOwner = new ArrayList();
            invalidName = new ArrayList();
            invalidType = new ArrayList();
            while (result.next()) {
                String owner = result.getString(1);
                String name = result.getString(2);
                String type = result.getString(3);

                invalidOwner.add(owner);
                invalidName.add(name);
                invalidType.add(type);
            }
            result.close();
            long delta = (long)-1;
            long currTime = System.currentTimeMillis();
            double diff = 0;
            // seconds since the previous run, used to find objects modified in between
            if (lastTime > 0) {
                // The millisecond gap is divided as a long, so fractions of a second are dropped
                // before the value becomes a double: 300500 ms gives 300.0, and the query ends in
                // sysdate-(300.0/86400).
                diff = (currTime - lastTime) / (1000);
            }

            // On the first run lastTime is -1, so this block is skipped and the modified lists
            // stay empty, which makes every modified count 0.
            if (lastTime > 0 && diff > 0) {
                query = queryStmt2 + "(" + diff + "/86400)" + restStmt2;
                if (acctList.length == 1) {
                    query += "='" + acctList[0].toUpperCase().replace("'", "''") + "'";
                } else {
                    query += inQuery;
                    for (int i = 0; i < acctList.length; i++) {
                        query += "'" + acctList[i].toUpperCase().replace("'", "''") + "'";
                        if (i < (acctList.length - 1)) {
                            query += ",";
                        }
                    }
                    query += ")";
                }
                System.out.println("QUERY2 " + query);
                modOwner = new ArrayList();
                modName = new ArrayList();
                modType = new ArrayList();
                modTime = new ArrayList();
                result = stmt.executeQuery(query);
                while (result.next()) {
                    String owner = result.getString(1);
                    String name = result.getString(2);
                    String type = result.getString(3);
                    String time = result.getString(4);
                    modOwner.add(owner);
                    modName.add(name);
                    modType.add(type);
                    modTime.add(time);
                }
                result.close();
            }
            // Set only after both queries succeed, so the next run's window starts at this run's
            // time.
            lastTime = currTime;
            stmt.close();
            dbConn.close();
            // Counts are matched by case-insensitive owner name, so rows returned as SCOTT count
            // toward an account given as scott.
            int[] invalidCount = new int[acctList.length];
            for (int i = 0; i < acctList.length; i++) {
                int tmpCount = 0;
                for (int j = 0; j < invalidOwner.size(); j++) {
                    if (((String)invalidOwner.get(j)).equalsIgnoreCase(acctList[i])) {
                        tmpCount++;
                    }
                }
                invalidCount[i] = tmpCount;
            }
            int[] modCount = new int[acctList.length];
            for (int i = 0; i < acctList.length; i++) {
                int tmpCount = 0;
                for (int j = 0; j < modOwner.size(); j++) {
                    if (((String)modOwner.get(j)).equalsIgnoreCase(acctList[i])) {
                        tmpCount++;
                    }
                }
                modCount[i] = tmpCount;
            }
            // Each account gets a measure of two values in fixed order: the invalid count first,
            // then the modified count.
            for (int i = 0; i < acctList.length; i++) {
                ArrayList tmpData = new ArrayList();
                tmpData.add(new Double(invalidCount[i]));
                tmpData.add(new Double(modCount[i]));
                addNewMeasure(acctList[i], tmpData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            
            logToErrorFile("Error  :",entity+" ComputeMeasures() exception while uploading targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid,e.toString());
            if (result != null) {
                try {
                    result.close();
                } catch (Exception ex) {
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception ex) {
                }
            }
            if (dbConn != null) {
                try {
                    dbConn.close();
                } catch (Exception ex) {
                }
            }
            // Resetting lastTime makes the next successful run skip the modified-object query,
            // since there is no reliable start for the time window.
            lastTime = -1;
            errorMsg = new String("Exception while executing " + " OraObjTest" + " for target: " + targetHost);
        } finally{
            // Also runs after a normal finish, when these objects are already closed; JDBC treats
            // close on a closed object as a no-op.
            if (result != null) {
                try {
                    result.close();
                } catch (Exception ex) {
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception ex) {
                }
            }
            if (dbConn != null) {
                try {
                    dbConn.close();
                } catch (Exception ex) {
                }
            }
        }
    }
}
