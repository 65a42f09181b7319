/*
 * Reports, for each cluster instance, the change in the 'Global Cache Blocks Corrupted' metric
 * since the previous poll. computeMeasures reads the metric from gv$sysmetric, keys each value by
 * instance and subtracts the value kept from the last poll in prevMeasure_ht. It then adds one
 * measure per instance, and the current values become the next baseline. The first poll, or any
 * poll after one that returned no rows, reports -5 for every instance.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class OraGblCBCrptTest extends GenericTest {
    public String username = "";
    public String password = "";
    public String oraSid = "";


    /**
     * Per-instance values from the last completed poll, each an ArrayList holding one Double;
     * empty before the first poll.
     */
    Hashtable prevMeasure_ht = new Hashtable();

    /**
     * Cleared when servicename is absent, empty, NULL or none; passed with serviceName to the
     * cluster connection helper.
     */
    private boolean service = true;
    private String serviceName = "";
    
  public OraGblCBCrptTest(String[] args){
    super(args);
    setMeasureCount(1);
    username = getValueForParam("username");
    if(username == null) username = getValueForParam("user");
    password = getValueForParam("password");
    oraSid = getValueForParam("orasid");
    serviceName = getValueForParam("servicename");
    isDynamicInfoTest = true;

    if( (username == null) || username.equalsIgnoreCase("NULL")||
                                      username.equalsIgnoreCase("none") || username.length() == 0)
      username = "";
    if( (password == null) || password.equalsIgnoreCase("NULL")||
                                      password.equalsIgnoreCase("none") || password.length() == 0)
      password = "";


    if( (oraSid == null) ||  oraSid.equalsIgnoreCase("NULL") ||
                               oraSid.equalsIgnoreCase("none") || oraSid.length() == 0)
      oraSid = "";

    if( (serviceName == null) ||  serviceName.equalsIgnoreCase("NULL") ||
                               serviceName.equalsIgnoreCase("none") || serviceName.length() == 0)
      service = false;
    // debug becomes true for 'true' or 'yes' in any case and false when the parameter is absent;
    // any other value leaves the inherited setting.
    String deb = getValueForParam("debug");
    if(deb == null )
      debug = false;
   if((deb != null) && (deb.equalsIgnoreCase("true")||deb.equalsIgnoreCase("yes")))
    debug = true;
  }

  public void computeMeasures(Hashtable ht){
    Connection conn_poll = null;
    Statement stmt = null;
    ResultSet rs = null;
    // Each row's instance label is 'DB0' followed by inst_id, so instance 2 becomes 'DB02'.
    String queryStmt = "select 'DB0'||inst_id as Instance,metric_name, value from gv$sysmetric "+
                         " where metric_name = 'Global Cache Blocks Corrupted'";


    if(debug)
      System.out.println("OraGblCBCrptTest===>         queryStmt    \t"+queryStmt);
    try {

    conn_poll = ConnectionManager.getOraClstrConn(entity, targetHost,
                                           portNo, oraSid, service,
                                           serviceName, username,
                                           password, debug);
      if(conn_poll == null)  {
        System.out.println("Connection is null ");
        return;
      }
      stmt = conn_poll.createStatement();
      rs =  stmt.executeQuery(queryStmt);
      Hashtable cntPerInfo_ht = new Hashtable();
      String instance = "";
      String metricName = "";
      String value = "";

      while(rs.next()) {
       ArrayList metricList = new ArrayList();
        instance = rs.getString("Instance");
        metricName = rs.getString("METRIC_NAME");
        value = rs.getString("VALUE");
        // A null or non-numeric VALUE throws here; the general catch logs it, no measures are
        // added, and prevMeasure_ht keeps the earlier baseline.
        metricList.add(new Double(value));

       // Rows with a null instance are dropped, and a repeated instance label keeps the last row
       // read.
       if("Global Cache Blocks Corrupted".equals(metricName) && instance != null)
         cntPerInfo_ht.put(instance,metricList);
      }
      if(debug)
        System.out.println("OraGblCBCrptTest===>    cntPerInfo_ht    \t"+cntPerInfo_ht);

     // Closed before the measures are built; the finally block closes them again, and the helpers
     // swallow any exception from that.
     closeRset(rs);
     closeStmt(stmt);
     closeConn(conn_poll);

     Enumeration keyset = cntPerInfo_ht.keys();
     double currentValue = 0;
     double previousValue = 0;
     while(keyset.hasMoreElements()) {
       String tmpKey = (String)keyset.nextElement();
       ArrayList currentList = (ArrayList) cntPerInfo_ht.get(tmpKey);
       currentValue = 0;
       previousValue = 0;
       if(currentList != null)
         currentValue = (Double)currentList.get(0);
       if(prevMeasure_ht != null && prevMeasure_ht.size() > 0){
         double finalValue = 0;
         ArrayList previousList = new ArrayList();
         ArrayList measurelist = new ArrayList();
         // An instance missing from the last poll gets a previous value of 0, so its full current
         // value is reported.
         previousList = (ArrayList) prevMeasure_ht.get(tmpKey);
         if(previousList  != null)
           previousValue = (Double)previousList.get(0);

         // Example: previous 3 and current 7 give 4; a current value of 0 gives 0; current 2 after
         // previous 5 gives -3.
         if(currentValue > 0 && previousValue >= 0){
           finalValue = currentValue - previousValue;
         }
         measurelist.add(new Double(finalValue));
         if(debug)
            System.out.println("OraGblCBCrptTest===>    measureList    \t"+measurelist);
         addNewMeasure(tmpKey, measurelist);

       }else{
         // first run: no previous values to compare with
         ArrayList measurelist = new ArrayList();
         measurelist.add(new Double(-5));
         addNewMeasure(tmpKey, measurelist);
       }
     }
     // A shallow copy of this poll's map becomes the next baseline, so an instance absent from
     // this poll is dropped from it.
     prevMeasure_ht     = (Hashtable)cntPerInfo_ht.clone();
    }  catch(SQLException e) {
          System.out.println("Could not connect to the database: " +
                                      e.getMessage());
    }catch(Exception e) {
         logToErrorFile("[OraGblCBCrptTest] compute Measure()","Exception while uploading ",e.toString());
         return;
    }finally {
      try {
        closeRset(rs);
        closeStmt(stmt);
        closeConn(conn_poll);
      }catch(Exception e) {
        e.printStackTrace();
        return;
      }

    }
  }

  /**
   * Closes the result set if present and ignores any failure; setting the parameter to null does
   * not change the caller's variable.
   */
  void closeRset(ResultSet pResultSet) {
    try {
        if(pResultSet!=null)
            pResultSet.close();
        pResultSet = null;
    } catch(Exception ex) {
        pResultSet = null;
    }
  }

  /**
   * Same pattern as closeRset, applied to a Statement.
   */
  void closeStmt(Statement pStatement) {
      try {
          if(pStatement!=null)
              pStatement.close();
          pStatement = null;
      } catch(Exception ex) {
          pStatement = null;
      }
  }

  /**
   * Same pattern as closeRset, applied to a Connection.
   */
  void closeConn(Connection pConn) {
      try {
          if(pConn!=null)
              pConn.close();
          pConn = null;
      } catch(Exception ex) {
          pConn = null;
      }
  }
  /**
   * Runs a single poll with the command-line parameters.
   */
  public static void main(String args[]){
    OraGblCBCrptTest oraGblCBCrptTest = new OraGblCBCrptTest(args);
    oraGblCBCrptTest.computeMeasures(new Hashtable());
  }

}
