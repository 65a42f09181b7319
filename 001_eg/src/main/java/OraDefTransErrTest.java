/*
 * Counts the errors waiting in an Oracle database's deferred-transaction error queue and keeps one
 * detail line for each error. The constructor resolves the login, SID and debug settings from the
 * test parameters and loads a shared field separator once per JVM. computeMeasures then connects
 * through ConnectionManager and runs one join query. Each row becomes a separator-joined line in
 * ddMeasures, and the row count goes to addNewMeasure. Anything reading ddMeasures has to run
 * after computeMeasures, because each successful query replaces the list.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class OraDefTransErrTest extends GenericTest 
{
  public String username = "";
  public String password = "";
  public String oraSid = "";

  /**
   * Shared by every instance and empty until the first constructor fills it; the emptiness checks
   * below rely on that to load it just once.
   */
  private static String fieldSep = new String("");
  /**
   * Static lock object, so that constructors running at the same time load the separator at most
   * once.
   */
  private static String sync0    = new String("sync"); 

  /**
   * Detail lines of the latest successful run, one per error row, oldest start time first.
   */
  public ArrayList ddMeasures = new ArrayList();

  public OraDefTransErrTest(String[] args)
  {
    super(args);
    setMeasureCount(1);

    
    // "user" is read only when "username" is absent; a value of "NULL" or "none" in any letter
    // case becomes an empty string below.
    username = getValueForParam("username");
    if (username == null )
      username = getValueForParam("user");
    password = getValueForParam("password");
    oraSid = getValueForParam("info");
    setSid(oraSid);
    if (username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none"))
       username = "";
    if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))
       password = "";
    if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
       oraSid = "";

	 // Only "true" or "yes" switch debugging on, and a missing value switches it off; any other
	 // value leaves the inherited debug setting unchanged.
	 String dbg = getValueForParam("debug");
	 if (dbg == null)
	 {
		debug = false;
	 }
	 if (dbg != null && (dbg.equalsIgnoreCase ("true") || dbg.equalsIgnoreCase ("yes")))
	 {
		debug = true;
	 }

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
   * Close errors are swallowed so that cleanup of the other resources goes on; assigning null only
   * clears the local parameter, not the caller's variable.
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

  // Runs the deferred transaction error query; the row count becomes the measure
  // and each error row is kept in ddMeasures for the detailed diagnosis
  public void computeMeasures(Hashtable params)
  {
    Connection con = null;
    Statement stmt = null; 
    ResultSet rs   = null;
    // Every error row is joined to the call in sys.defcall that caused it, so each error is
    // reported once with the procedure that failed.
    String queryStmt  =
      new String("select a.deferred_tran_id as deferred_tran_id, a.origin_tran_db as origin_tran_db"
           +  ",  a.origin_tran_id as origin_tran_id, a.callno as callno, a.destination as destination,"
            + "to_char(a.start_time,'mm/dd/yyyy HH24:MI:SS') as Stime, a.error_number as error_number, a.error_msg as error_msg"
            +",a.receiver as receiver,b.schemaname as schemaname, b.packagename as packagename, b.procname  as procname"
            +" from sys.deferror a, sys.defcall b where a.deferred_tran_id = b.deferred_tran_id and a.callno = b.callno order by a.start_time");
    // The query text is printed only in debug mode.
    if( debug  )
      System.out.println("OraDefTransErrTest:queryStmt : " + queryStmt);
    try 
     {
           // Host, port and entity come from the inherited test settings, and the SID and
           // credentials come from the constructor, so they may be empty strings.
           con = ConnectionManager.getConnection(entity, targetHost, portNo,oraSid, username, password, debug);
           stmt = con.createStatement();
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

           // The list is replaced only after the query has succeeded, so a failed connection or
           // query leaves the previous run's lines in place while no new measure is added.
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
        
           
           // Every null or blank column becomes "-", so each line always has ten fields; with ';'
           // as the separator, a row with a null receiver gives "...;ORA text;-;SCOTT;...".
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
          // message, receiver, schema, package and procedure; the two origin columns are not
          // included.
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
            // With no rows the measure is 0.0 and ddMeasures stays empty.
            lines = new ArrayList();
            lines.add(new Double( recordCount ));

            super.addNewMeasure(lines);
            closeRset(rs);
            closeStmt(stmt);
            closeConn(con);
    }  
      catch (SQLException e) { 
        // A SQLException from connecting or querying is only printed, and no measure is added for
        // that run; other exceptions go to the error log.
        System.out.println("OraDefTransErrTest==>   Could not connect to the database: " + e.getMessage());
        
     }catch( Exception ex1 ){
      logToErrorFile("[OraDefTransErrTest] compute Measure()", "Exception while uploading ", ex1.toString() );
      }finally{
        // Also runs after the closes at the end of the try block; under JDBC, closing an already
        // closed object does nothing.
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
        OraDefTransErrTest test = new OraDefTransErrTest(args);
        Hashtable report = new Hashtable();
        test.computeMeasures(report);
      }
   }
