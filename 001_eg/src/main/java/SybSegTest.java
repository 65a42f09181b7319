/*
 * Reports space usage for chosen segments: the include_segments parameter lists dbName:segmentName
 * pairs, split once in the constructor into two parallel lists. Each computeMeasures call first
 * needs a non-empty server character set from SybDbStats, and returns without measuring until one
 * is found. It then connects, switches to each database and runs sp_helpsegment to collect page
 * counts into a table keyed "db:segment". The server's page size is read once per object, the
 * connection is closed, and each entry is converted to gigabytes and percentages and reported
 * under its key.
 */
import com.sybase.jdbcx.SybConnection;
import com.sybase.jdbcx.SybStatement;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class SybSegTest extends GenericTest {
  private String user  ;
  private String passwd;
  private String segment = "";
  private  String debugParam;
  private boolean debugFlag = false;
  private String driver = "com.sybase.jdbc2.jdbc.SybDriver";

  /**
   * Six values per segment, in the order added below: total, used, reserved and free space in GB,
   * then used and free percentages.
   */
  private static final int i_measureCount = 6;
  private ArrayList dbNameList = new ArrayList();
  private ArrayList segmentList= new ArrayList();
  private double maxPageSize = 0.0;
  /**
   * isFirstTime gates the one-time page size query; isFirstCheck gates the character set lookup
   * that must succeed before any connection is opened.
   */
  private boolean isFirstTime = true, isFirstCheck = true;
  private String defaultCharSet = "iso_1";

  public SybSegTest(String[] args){
    super(args);
    /** Set the measure Count */
    this.setMeasureCount(i_measureCount);
    this.isDynamicInfoTest = true;
    user       = getValueForParam ("user");
    passwd     = getValueForParam ("password");
    segment    = getValueForParam ("include_segments");
    debugParam = getValueForParam ("isdebug");

    // Debug output is on only for "true" or "yes", in any case, after trimming.
    if((debugParam != null) &&
       ((debugParam.trim().equalsIgnoreCase("true"))  || (debugParam.trim().equalsIgnoreCase("yes")))){
      debugFlag = true;
    }

    // An absent user, or one given as "NULL" or "none" in any case, is sent to the driver as an
    // empty string; the password is treated the same way below.
    if((user == null) || (user.equalsIgnoreCase("NULL")) || (user.equalsIgnoreCase("none"))){
      user = "";
    }
    if((passwd == null) || (passwd.equalsIgnoreCase("NULL")) || (passwd.equalsIgnoreCase("none"))){
      passwd = "";
    }

    // An empty value yields zero tokens, so no segment is measured.
    StringTokenizer st = new StringTokenizer(segment,",");
    int tokenCount  = st.countTokens();

    ArrayList segList = new ArrayList();
    for(int i=0;i<tokenCount;i++){
      segList.add(st.nextToken());
    }

    if(debugFlag){System.out.println("include segment list:"+segList);}
    int segCount = segList.size();
    // each entry has the form dbName:segmentName
    for(int i=0;i<segCount;i++){
      // Only the first two colon-separated parts are used, so "sales:data:x" gives database
      // "sales" and segment "data". An entry without a colon makes the second nextToken throw
      // NoSuchElementException, which ends the constructor.
      StringTokenizer st1 = new StringTokenizer((String)segList.get(i),":");
      String dbName  = new String(st1.nextToken());
      String segment = new String(st1.nextToken());
      dbNameList.add(dbName);
      segmentList.add(segment);
    }
    if(debugFlag) {System.out.println(" dbNameList value is :"+dbNameList+ " segmentList value is :"+segmentList);}

  }


  public void computeMeasures(Hashtable table) {

    // The character set found here goes into the connection properties, so it must be known before
    // getConnection; an empty result leaves the flag set and retries on the next call.
    if(isFirstCheck) {
      String szDbCharSet = SybDbStats.getCharSetName(targetHost, portNo, user, passwd);
      if( (szDbCharSet != null) && (szDbCharSet.length() > 0)){
        defaultCharSet = szDbCharSet;
        isFirstCheck = false;
      }else{
        isFirstCheck = true;
        return;
      }
    }

    SybConnection conn = null;
    conn = getConnection(this.targetHost,this.portNo,this.user,this.passwd);

    SybStatement stmt = null;
    SybStatement stmt1 = null;
    ResultSet rs   = null,rs1 = null;
    ArrayList measureList = new ArrayList();
    Hashtable segTable = new Hashtable();
    // -5.0 is the value reported for any figure the procedure's results did not supply.
    double totalPages = -5.0,
           freePages  = -5.0,
           usedPages  = -5.0,
           reservepages =-5.0,
           usedSpacePercent=-5.0,
           freeSpacePercent=-5.0;

    if(conn == null) return;
    try
    {
      int segArrlen = dbNameList.size();
      String dbName ="";

      for(int i=0;i<segArrlen;i++) {

        // The reset keeps one segment's figures from carrying over to the next when its result
        // sets lack the totals row.
        totalPages = -5.0; freePages  = -5.0; usedPages  = -5.0; reservepages =-5.0; usedSpacePercent=-5.0; freeSpacePercent=-5.0;
        if(rs != null)closeRs(rs);

        // A fresh statement is made for each segment and closed once its result sets have been
        // read.
        if(conn != null) stmt = (SybStatement)conn.createStatement();

        dbName = (String)dbNameList.get(i);

        String segName = (String)segmentList.get(i);
        // The database name goes through a sysdatabases lookup, and only the name found there is
        // put into the USE text. An unknown name throws SQLException, which the outer catch
        // handles, so no measure is added for any segment in that poll.
        String query = "USE "+lookupDbName(conn, dbName);
        String segDbName = dbName+":"+segName;

        // The segment name is passed as a quoted literal with embedded quotes doubled, so o'brien
        // becomes 'o''brien'.
        String query1 = "sp_helpsegment "+quoteLiteral(segName);

        if(debugFlag) {System.out.println("query1 :"+query1+" query:"+query);}

        stmt.execute(query);
        rs  = stmt.executeQuery(query1);
        closeRs(rs);

        // sp_helpsegment returns several result sets; the page totals are in the fifth one
        if(stmt.getMoreResults()){
          rs = stmt.getResultSet();
          // A missing result set ends the whole poll before any measure is added.
          if(rs == null){
            closeStmt(stmt);
            return;
          }
          closeRs(rs);
        }//if

        if(stmt.getMoreResults()){
          rs = stmt.getResultSet();
          if(rs == null){
            closeStmt(stmt);
            return;
          }
          closeRs(rs);
        }//if

        if(stmt.getMoreResults()){
          rs = stmt.getResultSet();
          if(rs == null){
            closeStmt(stmt);
            return;
          }
          closeRs(rs);
        }//if

        if(stmt.getMoreResults()){
          rs = stmt.getResultSet();
          if(rs == null){
            closeStmt(stmt);
            return;
          }
          // If several rows come back, the last row's figures are kept.
          while(rs.next()){
            totalPages   = rs.getDouble ("total_pages");
            freePages    = rs.getDouble ("free_pages");
            usedPages    = rs.getDouble ("used_pages");
            reservepages = rs.getDouble ("reserved_pages");
          }//while
          closeRs(rs);
        }//if


        closeStmt(stmt);

        /****** Page counts for the segment ********/

        ArrayList segDbList = new ArrayList();
        segDbList.add(new Double(totalPages));
        segDbList.add(new Double(usedPages));
        segDbList.add(new Double(reservepages));
        segDbList.add(new Double(freePages));

        // Two entries with the same database and segment share one key, so the later one replaces
        // the earlier.
        segTable.put(segDbName,segDbList);

        if(debugFlag){
          System.out.println("The value of measurelist:"+segDbList+ " info :"+segDbName);
        }

      }//for(i=0)

      // The page size is read only once; if the query fails, isFirstTime stays true and it is
      // tried again on the next poll.
      if(isFirstTime){
        try{
          try{
            stmt1  = (SybStatement)conn.createStatement();
          }catch(Exception e){
            e.printStackTrace();
            if(conn != null)closeConn(conn);
            return;
          }

          rs1 = stmt1.executeQuery("select @@maxpagesize");

          while(rs1.next()){
            maxPageSize = rs1.getDouble(1);
          }//while
          isFirstTime = false;

          if(debugFlag) {System.out.println("maxpagesize is :"+maxPageSize); }

          closeRs(rs1);
          closeStmt(stmt1);
        }catch(Exception e){
          System.out.println("ebterklasfhla");
          e.printStackTrace();
          if(rs1 != null)closeRs(rs1);
          if(stmt1 != null)closeStmt(stmt1);
        }
      }//if
      // Everything after this is arithmetic on segTable, so the connection is closed before it.
      closeConn(conn);
      /*** Convert page counts to GB and compute percentages ***/

      Enumeration keysEn = segTable.keys();
      while(keysEn.hasMoreElements()){
        String info = (String)keysEn.nextElement();

        ArrayList dbList = (ArrayList)segTable.get(info);

        if(dbList != null){
          double pageTotal =(Double)dbList.get(0);
          double pageUsed  =(Double)dbList.get(1);
          double pageReserve  =(Double)dbList.get(2);
          double pageFree  =(Double)dbList.get(3);

          // Example: 51200 total pages at 2048 bytes each give 104857600 bytes, divided by
          // 1073741824, which is 0.09765625 GB.
          totalPages = (pageTotal * maxPageSize)/(1024*1024*1024);
          usedPages  = (pageUsed * maxPageSize)/(1024*1024*1024);
          reservepages  = (pageReserve * maxPageSize)/(1024*1024*1024);
          freePages    = (pageFree * maxPageSize)/(1024*1024*1024);
          // The page size cancels in these ratios: 25600 used of 51200 total pages gives 50.0
          // percent.
          usedSpacePercent = (usedPages/totalPages)*100.0;
          freeSpacePercent= (freePages/totalPages)*100.0;

        }

        ArrayList segNew = new ArrayList();
        segNew.add(new Double(totalPages));
        segNew.add(new Double(usedPages));
        segNew.add(new Double(reservepages));
        segNew.add(new Double(freePages));
        segNew.add(new Double(usedSpacePercent));
        segNew.add(new Double(freeSpacePercent));
        addNewMeasure(info,segNew);
      }
    }catch (Exception e) {
      // Measures are added only after the loop, so an exception anywhere in it means nothing is
      // reported for this poll.
      logToErrorFile("Error :", " SybSegTest execute query ", e.toString());
      e.printStackTrace();
      try {
        if(rs != null)closeRs(rs);
        if(stmt != null) closeStmt(stmt);
        if(conn != null)closeConn(conn);
        return;
      } catch (Exception ee) {
        ee.printStackTrace();
        return;
      }
    }
  }

  /**
   * Opens a TDS connection using the character set found earlier, with auto-commit turned off. On
   * any failure it logs the exception and returns null, which computeMeasures treats as a reason
   * to skip the poll.
   */
  private SybConnection getConnection(String host, String port,
                                      String user, String password){
    SybConnection conn = null;
    try {
      Class.forName (driver);
      String url = "";
      url = "jdbc:sybase:Tds:"+ host + ":" + port;
      Properties props = new Properties();
      props.put("user", user);
      props.put("password", password);
      props.put("charset", defaultCharSet);
      props.put("IS_CLOSED_TEST","INTERNAL");
      props.put("REPEAT_READ","false");
      conn = (SybConnection)DriverManager.getConnection(url, props);
      conn.setAutoCommit(false);
      return conn;
    }
    catch (Exception e) {
      logToErrorFile("Error :", "Exception while Connection ", e.toString());
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Binds the given name as a parameter and returns the spelling stored in master..sysdatabases.
   * If no row matches it throws SQLException.
   */
  private String lookupDbName(SybConnection conn, String name) throws SQLException {
    PreparedStatement ps = conn.prepareStatement("select name from master..sysdatabases where name = ?");
    try {
      ps.setString(1, name);
      ResultSet nameRs = ps.executeQuery();
      try {
        if(nameRs.next()){
          return nameRs.getString(1);
        }
      } finally {
        nameRs.close();
      }
    } finally {
      ps.close();
    }
    throw new SQLException("Unknown database: " + name);
  }

  /**
   * Wraps the value in single quotes and doubles any single quote inside it.
   */
  private String quoteLiteral(String value){
    return "'" + value.replace("'", "''") + "'";
  }

  /**
   * Any error while closing is ignored without output.
   */
  private void closeRs(ResultSet rs){
    try {
      if(rs!=null){ rs.close(); rs = null; }
    } catch(Exception e){
    }
  }
  /**
   * Close errors are printed and not rethrown, so cleanup goes on after a failure.
   */
  private void closeStmt(SybStatement stmt){
    try {
      if(stmt!=null){ stmt.close(); stmt = null; }
    } catch(Exception e){
      e.printStackTrace();
    }catch(Throwable t){
      t.printStackTrace();
    }
  }
  private void closeConn(SybConnection conn){
    try {
      if(conn!=null){ conn.close(); conn = null; }
    } catch(Exception e){
      e.printStackTrace();
    }catch(Throwable t){
      t.printStackTrace();
    }
  }

  /**
   * Runs a single poll with an empty table, for use from the command line.
   */
  public static void main(String args[]) {
    SybSegTest segTest = new SybSegTest(args);
    segTest.computeMeasures(new Hashtable());
  }
}
