/*
 * Counts Oracle deferred-transaction errors for one database and skips databases where the check
 * does not apply. On its first run computeMeasures asks ConnectionManager whether Data Guard is
 * present, then keeps asking until it gets the version, CDB and multitenant details, which it
 * caches. A mounted standby or a pluggable database returns early with no measure. Otherwise the
 * method opens its own JDBC connection and runs the join query. It stores one separator-joined
 * line per error row in ddMeasures for the detail uploader and adds the row count as the single
 * measure.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class OraDeferTransErrTest extends GenericTest 
{
  public String username = "";
  public String password = "";
  public String oraSid = "";

  /**
   * Shared across instances and loaded once per JVM from the agent's separator setting; the empty
   * string marks it as not yet loaded.
   */
  private static String fieldSep = new String("");
  /**
   * Static lock guarding the one-time separator load.
   */
  private static String sync0    = new String("sync"); 

  /**
   * Lines from the latest successful query, read by the detailed-diagnosis class after
   * computeMeasures.
   */
  public ArrayList ddMeasures = new ArrayList();

   /**
    * Environment flags that are set once the version lookup succeeds and then kept for the life of
    * the instance.
    */
   private boolean isOracle12c = false;
   private boolean isCDB = false;
   /**
    * Counts consecutive skipped runs on a pluggable database, so that the skip message is not
    * logged on every run.
    */
   private int msgLogCounter = 0;
   private boolean isMultitenantDb = false;
   private boolean isDataguardEnabled = false;
   /**
    * Stays true until the version lookup succeeds, so a failed lookup, together with the Data
    * Guard check, is retried on the next run.
    */
   private boolean isInitCheckNeeded = true;

  public OraDeferTransErrTest(String[] args)
  {
    super(args);
    setMeasureCount(1);

    
    // "user" is read only when "username" is absent; "NULL" or "none" in any letter case becomes
    // an empty string below.
    username = getValueForParam("username");
    if (username == null )
      username = getValueForParam("user");
    password = getValueForParam("password");
    oraSid = getValueForParam("info");
    isNewDynamicInfoTest = true;

    if (username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none"))
       username = "";
    if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))
       password = "";
    if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
       oraSid = "";
    // The SID is passed on after normalization, so setSid sees "" rather than null or "none".
    setSid(oraSid);

    if (fieldSep.length() == 0) 
     {
      synchronized (sync0) 
      {
       // Checked again inside the lock because another thread may have loaded the separator while
       // this one waited.
       if (fieldSep.length() == 0) 
       {
        EgTesterInfo testerInfo = new EgTesterInfo("agent"); // to get the Events separator 
        fieldSep       = testerInfo.getDDSeparator1();  
       } 
      }
     }      
  }       

  /**
   * Close errors are swallowed so that cleanup goes on; assigning null only clears the local
   * parameter.
   */
  void closeRset(ResultSet rset)
  {
        try 
        {
                if (rset != null)
                        rset.close();
                rset  = null;
      } catch (Exception e) { rset  = null; };
  }

  void closeStmt(Statement stmt)
  {
        try 
        {
                if (stmt != null)
                        stmt.close();
                stmt  = null;
      } catch (Exception e) { stmt  = null; };
  }

  void closeConn(Connection conn)
  {
        try 
        {
         if (conn != null)
         conn.close();
                conn  = null;
    }catch(Exception e){conn = null;};
  }

  public void computeMeasures(Hashtable params)
  {
     // Getting Environmental Info

    if(isInitCheckNeeded){
         
     // Data Guard availability is asked again on every run until the version detail is found,
     // because both calls sit inside the same check.
     isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password,debug,reportingName);

     ArrayList oraVer =  new ArrayList();
     // Looked up by "reportingName:SID", such as "db1:ORCL"; the list holds the major version as
     // an Integer, then the CDB and multitenant flags as "true"/"false" strings.
     oraVer = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);

     // At least three entries are needed. For example, [12, "false", "true"] sets isOracle12c and
     // isMultitenantDb but not isCDB, so the run below is skipped as a pluggable database; with
     // version 11 the multitenant entry is never read.
     if(oraVer != null && oraVer.size() >2){
          int majorVersion = ((Integer)oraVer.get(0)).intValue();
          String isCdb = (String)oraVer.get(1);
            if(isCdb.equalsIgnoreCase("true")){
                isCDB = true;
            }
          if(majorVersion >= 12){
              isOracle12c = true;
             String isMultiTentant = (String)oraVer.get(2);
              if(isMultiTentant.equalsIgnoreCase("true")){
              isMultitenantDb = true;
             }
          }

          isInitCheckNeeded = false;
      }else {
           // Without version detail every flag stays false, so this run goes on as a
           // non-multitenant database and the lookup is repeated next time.
           logToErrorFile("Error  :",entity, "Failed to find the Oracle version detail for targetHost:"+targetHost+ " reportingName :"+reportingName+ " Port :"+portNo+" SID :"+oraSid);
     }

   }//end of isInitCheckNeeded


    if(isDataguardEnabled){
      // Fetched on every run; a missing status, or no entry for this database, ends the run
      // without a measure.
      Hashtable dataGuardStatus = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo,oraSid, username,password,debug,reportingName);
      if(dataGuardStatus == null || dataGuardStatus.size() ==0)
        return;
     ArrayList dataGuardDetail = (ArrayList)dataGuardStatus.get(reportingName+ ":"+oraSid);
    if(dataGuardDetail == null || dataGuardDetail.size() <= 0)
       return;
    // The third and fourth entries hold the role and the open mode. "PHYSICAL STANDBY" with
    // "MOUNTED" returns here, the same role with "READ ONLY" goes on to the query, and "PRIMARY"
    // goes on in any mode.
    String database_role = (String)dataGuardDetail.get(2);
    String open_mode = (String)dataGuardDetail.get(3);
    if(!database_role.equalsIgnoreCase("PRIMARY") && open_mode.equalsIgnoreCase("MOUNTED")){
      // a standby database in MOUNTED mode is skipped
      return;
    }
   }//end of isDataguardEnabled


    Connection con = null;
    Statement stmt = null; 
    ResultSet rs   = null;
    String queryStmt  =
      new String("select a.deferred_tran_id as deferred_tran_id, a.origin_tran_db as origin_tran_db"
           +  ",  a.origin_tran_id as origin_tran_id, a.callno as callno, a.destination as destination,"
            + "to_char(a.start_time,'mm/dd/yyyy HH24:MI:SS') as Stime, a.error_number as error_number, a.error_msg as error_msg"
            +",a.receiver as receiver,b.schemaname as schemaname, b.packagename as packagename, b.procname  as procname"
            +" from sys.deferror a, sys.defcall b where a.deferred_tran_id = b.deferred_tran_id and a.callno = b.callno order by a.start_time");
    // Printed on every run, whatever the debug setting.
    System.out.println("OraDeferTransErrTest:queryStmt : " + queryStmt);
    try 
    {
       // the test does not run for a pluggable database
       if(isMultitenantDb && !isCDB){
           // The first skip sees 0, logs, and leaves the counter at 1; skips two to four raise it
           // to 4 without logging; the fifth sees 4 > 3 and logs again, so the message appears on
           // skips 1, 5, 9 and so on.
           if(msgLogCounter > 3 || msgLogCounter ==0){
               logToErrorFile("INFO", "OraDeferTransErrTest doesnot run for PDB : ", "targetHost:"+targetHost+ " reportingName :"+reportingName+ " Port :"+portNo+" SID :"+oraSid);
                msgLogCounter =0;
            }
           msgLogCounter++;
          return;
       }

      // A missing Oracle driver class ends in the ClassNotFoundException handler below.
      Class.forName("oracle.jdbc.driver.OracleDriver");
      // Uses the SID form of the thin URL: host db1, port 1521 and SID ORCL give
      // "jdbc:oracle:thin:@db1:1521:ORCL"; the credentials may be empty strings after the
      // constructor's normalization.
      con = DriverManager.getConnection(new String("jdbc:oracle:thin:@" + targetHost + ":" + portNo + ":" + oraSid),username,password);
   
      if(con == null){
        logToErrorFile("Error  :",entity, "Connection is null targetHost:"+targetHost+ " reportingName :"+reportingName+ " Port :"+portNo+" SID :"+oraSid);
        System.out.println("[OraDeferTransErrTest] connection is null for:"+targetHost + " currentTime:"+new Date());
        return;
      }
       // If creating the statement fails, the connection is closed here and the method returns;
       // the finally block then runs the close helpers again, with only con non-null.
       try{
        stmt = con.createStatement();
       }catch(Exception ste){
         logToErrorFile("Error :",("OraDeferTransErrTest Failed to Create Statement"+ " targetHost:" +targetHost+" reportingName :"+reportingName+ " Port :"+portNo+" SID :"+oraSid), ste.toString());
         ste.printStackTrace();
         closeConn(con);
         return;
     }

    rs = stmt.executeQuery(queryStmt); 

           ArrayList lines = new ArrayList(); 
           double recordCount = 0;
           String deferTranId = "";
           String origTranDB = "";
           String origTranId ="";
           String callno ="";
           String destination ="";
           String startTime ="";
           String errorNumber ="";
           String errorMsg ="";
           String receiver ="";
	        String schemaName ="";
           String packageName ="";
           String procName ="";

           // The list is replaced only after the query succeeds, so any earlier failure keeps the
           // previous run's lines while no measure is added.
           ddMeasures = new ArrayList();
           String errLine = "";
          
         while (rs.next())   
         {
           recordCount ++;
           deferTranId = rs.getString("deferred_tran_id");
           callno = rs.getString("callno");

           destination = rs.getString("destination");
           startTime = rs.getString("Stime");
           errorNumber = rs.getString("error_number");
           errorMsg = rs.getString("error_msg");
           receiver = rs.getString("receiver");
           schemaName = rs.getString("schemaname");
           packageName = rs.getString("packagename");
           procName = rs.getString("procname");
        
           
           // Every null or blank column becomes "-", so each line always has ten fields in a fixed
           // position order.
           if (deferTranId  == null || deferTranId.trim().length() == 0)
               deferTranId= "-";
           if (callno  == null || callno.trim().length() == 0)
               callno= "-";
           if (destination  == null || destination.trim().length() == 0)
               destination= "-";
           if (startTime  == null || startTime.trim().length() == 0)
               startTime= "-";
           if (errorNumber  == null || errorNumber.trim().length() == 0)
               errorNumber= "-";
           if (errorMsg  == null || errorMsg.trim().length() == 0)
               errorMsg= "-";
           if (receiver  == null || receiver.trim().length() == 0)
               receiver= "-";
           if (schemaName  == null || schemaName.trim().length() == 0)
               schemaName= "-";
          if (packageName  == null || packageName.trim().length() == 0)
               packageName= "-";
          if (procName  == null || procName.trim().length() == 0)
               procName= "-";
      
          // Field order is transaction id, call number, destination, start time, error number,
          // message, receiver, schema, package and procedure; the origin columns are selected but
          // not written.
          errLine = deferTranId + fieldSep 
	   	     + callno+fieldSep 
               + destination   + fieldSep
               + startTime     + fieldSep
               + errorNumber   + fieldSep
               + errorMsg      + fieldSep
               + receiver      + fieldSep 
               + schemaName    + fieldSep
               + packageName   + fieldSep
               + procName;
          ddMeasures.add(errLine);
         }
            lines = new ArrayList();
            // The measure is the row count of the join: each error row is paired only with the
            // call that failed.
            lines.add(new Double( recordCount ));

            super.addNewMeasure(lines);
            closeRset(rs);
            closeStmt(stmt);
            closeConn(con);
    }  catch (ClassNotFoundException e) {
         // Driver-load failures are logged with host, reporting name, port and SID, then printed.
         logToErrorFile("Error :",("OraDeferTransErrTest compute Measure() Could not load database driver:"+ " targetHost:" +targetHost+" reportingName :"+reportingName+ " Port :"+portNo+" SID :"+oraSid), e.toString());     
          System.out.println("OraDeferTransErrTest==>   Could not load database driver:" + e.getMessage());
    }catch (SQLException e) {
         // Connection and query failures end the run with no measure, logged with the same
         // context.
         logToErrorFile("Error :",("OraDeferTransErrTest compute Measure() Could not connect to the database:"+ " targetHost:" +targetHost+" reportingName :"+reportingName+ " Port :"+portNo+" SID :"+oraSid), e.toString());
        System.out.println("OraDeferTransErrTest==>   Could not connect to the database: " + e.getMessage());
        
     }catch( Exception ex1 ){
         logToErrorFile("Error :",("OraDeferTransErrTest compute Measure()"+ " targetHost:" +targetHost+" reportingName :"+reportingName+ " Port :"+portNo+" SID :"+oraSid), ex1.toString());
      }finally{
        // Also runs on each early return inside the try block, when some or all of the resources
        // are still null.
        try{
          closeRset(rs);
          closeStmt(stmt);
          closeConn(con);
        }catch(Exception ex){
           ex.printStackTrace(); 
        }
      } //end of finally
  } // end of computeMeasures
    
      /**
       * Runs one measurement from the command-line arguments, passing an empty table.
       */
      public static void main(String[] args)
      {
        OraDeferTransErrTest test = new OraDeferTransErrTest(args);
        Hashtable report = new Hashtable();
        test.computeMeasures(report);
      }
}
