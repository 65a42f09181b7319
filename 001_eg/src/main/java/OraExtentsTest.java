/*
 * Counts Oracle segments that may fail to grow and segments with more extents than a configured
 * limit, and reports both counts as one measure per run. The constructor reads the connection
 * parameters and builds the SQL. computeMeasures then checks the version, Data Guard and container
 * state, opens a connection and runs up to three queries on one Statement. The matching rows are
 * stored as separator-joined strings in outList and largeList. Those lists and the two counts stay
 * in public fields after the call so a detail writer can read them; each call that gets past the
 * early returns rebuilds them.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class OraExtentsTest extends GenericTest  {
  public   String oraSid ;
  public   String userName ;
  public   String userPasswd ;
  public   String viewName ;

  /**
   * Shared by all instances and set only once, by the first constructor that finds it null; every
   * row string in outList and largeList is joined with it.
   */
  public static String fieldSep = null;

  public ArrayList outList = null;
  public ArrayList largeList = null;
  /**
   * Extent threshold spliced into the large-extent query; -1 when the maxExtent parameter is
   * absent or not a whole number.
   */
  private long maxExtents =-1l;

  /**
   * Static, so each constructor call overwrites the query text that every instance then runs.
   */
  private static String q1 = "";

  /**
   * Head and tail of the large-extent query, with maxExtents concatenated between them:
   * maxExtent=100 yields '... WHERE 100< EXTENTS AND ...', and rows come back sorted by ascending
   * extent count.
   */
  private static String q2f="SELECT TABLESPACE_NAME,OWNER,SEGMENT_NAME,SEGMENT_TYPE,EXTENTS FROM (SELECT /* +no_unnest */ TABLESPACE_NAME,OWNER,SEGMENT_NAME,SEGMENT_TYPE,EXTENTS FROM DBA_SEGMENTS WHERE EXTENTS IS NOT NULL) a WHERE  ";
  private static String q2l= "< EXTENTS AND SEGMENT_TYPE IN ('TABLE', 'INDEX', 'ROLLBACK')"+
  "AND OWNER NOT IN ('SYS', 'SYSTEM')"+
  "ORDER BY EXTENTS";

  /**
   * Reported for a count whose query did not run or failed: -1 by default, -5 when isPassive is
   * set at construction.
   */
  private long defValue = -1;
  public long outExtents = defValue;
  public long largeExtents = defValue;

  /**
   * Filled from the version details on the first successful init check and kept for later calls.
   */
  private boolean isOracle12c = false;
  private boolean isCDB = false;
  /**
   * Throttles the message that CDB targets are skipped.
   */
  private int msgLogCounter = 0;
  private boolean isMultitenantDb = false;
  private boolean isDataguardEnabled = false;
  /**
   * Stays true until a version detail list with more than two entries arrives, so the Data Guard
   * and version lookups repeat on every call until then.
   */
  private boolean isInitCheckNeeded = true;

 public OraExtentsTest(String[] args){
    super(args);
    setMeasureCount(measureCount);
    // 'user' is read only as a fallback when 'username' is absent.
    userName = getValueForParam("username");
    if(userName == null) userName = getValueForParam("user");
    userPasswd = getValueForParam("password");
    oraSid = getValueForParam("info");

    String mex = getValueForParam("maxExtent");
    viewName = getValueForParam("alternate_view");

    // Absent values and the words NULL or none, in any case, all become empty strings.
    if( (userName == null) || userName.equalsIgnoreCase("NULL") ||
                                (userName.equalsIgnoreCase("none")) )
      userName = "";
    if( (userPasswd == null) || userPasswd.equalsIgnoreCase("NULL")||
                                 userPasswd.equalsIgnoreCase("none") )
      userPasswd = "";

    if( (oraSid == null) ||  oraSid.equalsIgnoreCase("NULL") ||
                               oraSid.equalsIgnoreCase("none"))
      oraSid = "";
    this.setSid(this.oraSid);

    try {
     // parseLong throws on null or non-numeric text, which leaves -1.
     maxExtents = Long.parseLong(mex);
    }
    catch(Exception e) {
      maxExtents = -1;
    }

    // Both branches build the same query and differ only in the free-space source. It lists
    // segments in dictionary-managed, user-allocated tablespaces whose next extent exceeds the
    // largest free chunk. Only tablespaces with at least one non-autoextensible data file are
    // considered. A tablespace with no free-space rows gets a null size through the (+) outer
    // join, so NEXT_EXTENT > NULL is not true and its segments are left out.
    if( !(viewName == null) && !viewName.equals("") &&
        !viewName.equalsIgnoreCase("NULL") && !viewName.equalsIgnoreCase("none")) {
      /*
       * Segments in dictionary-managed tablespaces whose next extent is larger
       * than the largest free chunk reported by the configured view.
       */

      q1 = " SELECT X.tablespace_name, X.owner, X.segment_name, X.segment_type, X.NEXT_EXTENT, Y.MAX_AVAIL_SIZE " +
       "FROM " +
        "(SELECT  " +
            "C.tablespace_name,   " +
            "C.owner,   " +
            "C.segment_name,   " +
            "C.segment_type,   " +
            "C.next_extent AS NEXT_EXTENT " +
            "FROM (select tablespace_name, owner, segment_name, segment_type, next_extent from dba_segments where next_extent is not null) C, dba_tablespaces D " +
            "WHERE C.TABLESPACE_NAME=D.TABLESPACE_NAME " +
            "AND D.EXTENT_MANAGEMENT='DICTIONARY' " +
            "AND D.ALLOCATION_TYPE='USER' " +
            "AND UPPER(C.segment_type) IN ( 'TABLE','INDEX','ROLLBACK') " +
        ") X, " +
        "(SELECT   " +
           "A.TABLESPACE_NAME,   " +
           "B.BYTES AS MAX_AVAIL_SIZE " +
        "FROM " +
           "(SELECT DISTINCT TABLESPACE_NAME,0 AS BYTES   " +
           "FROM DBA_DATA_FILES  " +
           "WHERE AUTOEXTENSIBLE<>'YES' ) A, " +
           "(SELECT TABLESPACE_NAME,  " +
           "MAX(BYTES) AS BYTES " +
           "FROM "+viewName +"   " +
           "where bytes is not null "+
           "GROUP BY TABLESPACE_NAME " +
           ") B " +
        "WHERE A.TABLESPACE_NAME = B.TABLESPACE_NAME (+)" +
        ") Y " +
        "WHERE X.TABLESPACE_NAME = Y.TABLESPACE_NAME " +
        "AND X.NEXT_EXTENT>Y.MAX_AVAIL_SIZE ";
    }
    else {
      // Without a usable alternate_view, free-chunk sizes come from dba_free_space.
      q1 = " SELECT X.tablespace_name, X.owner, X.segment_name, X.segment_type, X.NEXT_EXTENT, Y.MAX_AVAIL_SIZE " +
       "FROM " +
        "(SELECT  " +
            "C.tablespace_name,   " +
            "C.owner,   " +
            "C.segment_name,   " +
            "C.segment_type,   " +
            "C.next_extent AS NEXT_EXTENT " +
            "FROM (select tablespace_name, owner, segment_name, segment_type, next_extent from dba_segments where next_extent is not null) C, dba_tablespaces D " +
            "WHERE C.TABLESPACE_NAME=D.TABLESPACE_NAME " +
            "AND D.EXTENT_MANAGEMENT='DICTIONARY' " +
            "AND D.ALLOCATION_TYPE='USER' " +
            "AND UPPER(C.segment_type) IN ( 'TABLE','INDEX','ROLLBACK') " +
        ") X, " +
        "(SELECT   " +
           "A.TABLESPACE_NAME,   " +
           "B.BYTES AS MAX_AVAIL_SIZE " +
        "FROM " +
           "(SELECT DISTINCT TABLESPACE_NAME,0 AS BYTES   " +
           "FROM DBA_DATA_FILES  " +
           "WHERE AUTOEXTENSIBLE<>'YES' ) A, " +
           "(SELECT TABLESPACE_NAME,  " +
           "MAX(BYTES) AS BYTES " +
           "FROM dba_free_space   " +
           "where bytes is not null "+
           "GROUP BY TABLESPACE_NAME " +
           ") B " +
        "WHERE A.TABLESPACE_NAME = B.TABLESPACE_NAME (+)" +
        ") Y " +
        "WHERE X.TABLESPACE_NAME = Y.TABLESPACE_NAME " +
        "AND X.NEXT_EXTENT>Y.MAX_AVAIL_SIZE ";
    }
    
    // If the lookup also returns null, ';' is used.
    if(fieldSep == null){
      EgTesterInfo egtInfo = new EgTesterInfo("agent");
      fieldSep = egtInfo.getDDSeparator1();  // for agent (seperator1)
      egtInfo = null;
    }
    if(fieldSep == null)
      fieldSep = ";";
    isNewDynamicInfoTest = true;
    // Only later resets of outExtents and largeExtents pick up -5; the field initializers above
    // already ran with -1.
    if(isPassive)  defValue = -5;
  }

  public void computeMeasures(Hashtable ht){

      if(isInitCheckNeeded){
         isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, userName, userPasswd, debug, reportingName);
         ArrayList VersionDetails_al = new ArrayList();
         VersionDetails_al = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
         // Index 0 holds the major version and index 1 the CDB flag. Index 2 holds the multitenant
         // flag and is read only for version 12 or later.
         if(VersionDetails_al != null && VersionDetails_al.size()>2){
          int ver = (Integer)VersionDetails_al.get(0);
          String isCdb = (String)VersionDetails_al.get(1);
          if(isCdb.equalsIgnoreCase("true"))
            isCDB = true;
          if(ver >= 12){
           isOracle12c = true;
           String isMultiTnt = (String)VersionDetails_al.get(2);
           if(isMultiTnt.equalsIgnoreCase("true"))
             isMultitenantDb = true;
          }
          isInitCheckNeeded = false;
         }
         else
           logToErrorFile("Error  :",entity, "Failed to find the Oracle version detail for targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+ " SID :"+oraSid);

       }
        // The call returns without a measure in three cases: the status table is empty, it has no
        // entry for the reportingName:oraSid key, or the entry shows a role other than PRIMARY
        // (index 2) with open mode MOUNTED (index 3).
        if(isDataguardEnabled){

          Hashtable dataguardHT = new Hashtable();
          dataguardHT = ConnectionManager.getDataGuardStatus(entity,targetHost,portNo,oraSid,userName,userPasswd,debug, reportingName);
          if(dataguardHT==null || dataguardHT.size() ==0)
            return;
          ArrayList arrList  = new ArrayList();
          arrList = (ArrayList)dataguardHT.get(reportingName+":"+oraSid);
          if(arrList == null  || arrList.size() <= 0)
            return;

          String dataBaseRole = (String)arrList.get(2);
          String openMode = (String)arrList.get(3);
          if(!dataBaseRole.equalsIgnoreCase("PRIMARY") && openMode.equalsIgnoreCase("MOUNTED"))
            return;
        }


	ResultSet rs2Tab_rs = null;
        Connection conn = null;
        Statement stmt = null;

// Both counts start each call at defValue, and a count keeps that value when its query fails.
outExtents = defValue;
largeExtents = defValue;
int doOutRun = 0;

outList = new ArrayList();
largeList = new ArrayList();
// Used only to learn whether any dictionary-managed tablespace exists; the cannot-extend query
// runs only then.
String query = "select tablespace_name, extent_management from dba_tablespaces where extent_management = 'DICTIONARY'";
try{
      // Multitenant CDB targets are skipped entirely, and other multitenant targets use a service
      // connection.
      if(isMultitenantDb){
        if(isCDB){
          // Logs on the first skipped call and then on every fourth. The counter goes from 0 (log)
          // to 1, then stays silent at 1, 2 and 3. At 4 it logs, resets to 0 and becomes 1 again.
          if(msgLogCounter > 3 || msgLogCounter == 0){
           logToErrorFile("INFO","OraExtentsTest doesnot run for CDB : ",
                         "targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+
						" SID :"+oraSid);
           msgLogCounter = 0;
          }
          msgLogCounter = msgLogCounter + 1;
          return;
        }
         conn = ConnectionManager.getOraServiceConn(entity, targetHost,
                                                           portNo, oraSid, userName,
                                                           userPasswd, debug);
      }
      else
         conn = ConnectionManager.getConnection(entity, targetHost,
                                                           portNo, oraSid, userName,
                                                           userPasswd, debug);

      if (conn == null) {
          logToErrorFile("Error  :",entity, "Connection is null targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
          return;
      }
      try{
        stmt = conn.createStatement();
      }
       catch(Exception e){
        logToErrorFile("Error :","OraExtentsTest Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid, e.toString());
        e.printStackTrace();
        try {
          if (conn != null) conn.close();
        } catch (Exception e3) { // ignore exceptions on close
        }
        return;
       }

try{
  rs2Tab_rs = stmt.executeQuery(query);
  while(rs2Tab_rs.next()){
    doOutRun = 1;
   }
  // Set to 0 even when no dictionary tablespace exists, so a successful probe reports 0 rather
  // than defValue.
  outExtents = 0;
  rs2Tab_rs.close();
  rs2Tab_rs = null;
 }
  catch(Exception e) {
   e.printStackTrace();
    if(rs2Tab_rs != null){
    try {
      rs2Tab_rs.close();
    } catch (Exception e1) { // ignore exceptions on close
    }
  }
  }
  if(doOutRun != 0)  {
   try{
      rs2Tab_rs = stmt.executeQuery(q1);
      while(rs2Tab_rs.next()){
        String p1 = rs2Tab_rs.getString(1);
        String p2 = rs2Tab_rs.getString(2);
        String p3 = rs2Tab_rs.getString(3);
        String p4 = rs2Tab_rs.getString(4);

        // Example: tablespace USERS, owner APP, segment ORDERS and type TABLE give
        // 'USERS;APP;ORDERS;TABLE' with the default separator.
        outList.add(p1+fieldSep+p2+fieldSep+p3+fieldSep+p4);
      }
      // If this query fails, outList becomes null while outExtents keeps the 0 set after the
      // probe.
      outExtents = outList.size();
      rs2Tab_rs.close();
      rs2Tab_rs = null;
   }
    catch(Exception e) {
      e.printStackTrace();
      outList = null;
      if(rs2Tab_rs != null){
        try {
          rs2Tab_rs.close();
        } catch (Exception e1) { // ignore exceptions on close
        }
      }
    }
  }
try{
          // Runs whether or not any dictionary-managed tablespace exists; on failure largeList
          // becomes null and largeExtents keeps defValue.
          rs2Tab_rs = stmt.executeQuery(q2f+maxExtents+q2l);
          while(rs2Tab_rs.next()){
            String p1 = rs2Tab_rs.getString(1);
            String p2 = rs2Tab_rs.getString(2);
            String p3 = rs2Tab_rs.getString(3);
            String p4 = rs2Tab_rs.getString(4);
            String p5 = rs2Tab_rs.getString(5);

        // Five fields: the same four as above plus the extent count.
        largeList.add(p1+fieldSep+p2+fieldSep+p3+fieldSep+p4+fieldSep+p5);
      }
       largeExtents = largeList.size();
       rs2Tab_rs.close();
       rs2Tab_rs = null;
    }
    catch(Exception e){
      e.printStackTrace();
      largeList = null;
      if(rs2Tab_rs != null){
      try {
      rs2Tab_rs.close();
      } catch (Exception e1) { // ignore exceptions on close
      }
    }
    }

    stmt.close();
    conn.close();
          // The measure is added only on this path; an exception anywhere above skips it and sets
          // errorMsg instead. The first value is the cannot-extend count and the second the
          // large-extent count.
          ArrayList aList0 = new ArrayList();
          aList0.add(new Double(outExtents));
          aList0.add(new Double(largeExtents));
          addNewMeasure(aList0);
  }

  catch(Exception e) {
    if (rs2Tab_rs != null) {
      try {
        rs2Tab_rs.close();
      } catch (Exception e1) { // ignore exceptions on close
      }
    }
    if (stmt != null) {
      try {
        stmt.close();
      } catch (Exception e1) { // ignore exceptions on close
      }
    }
    if (conn != null) {
      try {
        conn.close();
      } catch (Exception e1) { // ignore exceptions on close
      }
    }
    e.printStackTrace();
    logToErrorFile("Error :","OraExtentsTest computeMeasures() targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid, e.toString());
    errorMsg = new String("Exception while executing  OraExtentsTest for target: "+targetHost);
  }
  finally {
    if (rs2Tab_rs != null) {
      try {
        rs2Tab_rs.close();
      } catch (Exception e) { // ignore exceptions on close
      }
    }
    if (stmt != null) {
      try {
        stmt.close();
      } catch (Exception e) { // ignore exceptions on close
      }
    }
    if (conn != null) {
      try {
        conn.close();
      } catch (Exception e) { // ignore exceptions on close
      }
    }
  }


  }

  /**
   * Runs a single measurement with the command-line parameters.
   */
  public static void main(String args[]){
    OraExtentsTest oet = new OraExtentsTest(args);
    oet.computeMeasures(new Hashtable());
  }


}
