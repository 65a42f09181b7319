/*
 * Counts the deferred transactions in sys.deftran on an Oracle target and keeps one detail line
 * per transaction. The constructor reads the login and SID parameters, treats "NULL" or "none" as
 * empty, and loads the shared field separator once. Each computeMeasures call can first read the
 * Data Guard flag and version details. It skips a non-primary database in MOUNTED mode and a
 * pluggable database. Otherwise it queries the view, rebuilds ddMeasures and reports the row count
 * as its single measure. OraDeferTransTest_DD then reads ddMeasures to upload the detail lines.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This class computes the number of deferred transactions existing on a remote site.
 * 
 */
public class OraDeferTransTest extends GenericTest
{
  /**
   * The user name for logging into the database.
   */

  public String username="";

  /**
   * The password for logging into the database.
   */
  public String password="";

  /**
   * The SID for which it needs to be run.
   */
  public String oraSid ="";

  /**
   * One string per deferred transaction, holding four fields joined by fieldSep. It is replaced
   * only when the query succeeds, so a skipped or failed run leaves the previous lines here.
   */
  public ArrayList ddMeasures = new ArrayList();

  /**
   * Static, so all instances share it; an empty value means the separator has not been loaded yet.
   * sync0 is the lock used while loading it.
   */
  private static String fieldSep = new String("");
  private static String sync0 = new String("sync");

  private boolean isOracle12c=false;
  private boolean isCDB=false;
  /**
   * Throttles the pluggable-database message. It is logged when the counter is 0 or above 3 and is
   * then reset, which gives one log line every four skipped runs.
   */
  private int  msgLogCounter = 0;
  private boolean isMultitenantDb = false;
  private boolean isDataguardEnabled = false;
  /**
   * Set to false only after the version details are found, so until then the Data Guard and
   * version checks repeat on every run.
   */
  private boolean isInitCheckNeeded = true;

  public OraDeferTransTest(String args[])
  {
   super(args);
   setMeasureCount(1); // Number of measures, calculatable by this class.

   username = getValueForParam("username");
   if(username==null)
     username = getValueForParam("user");

   password = getValueForParam("password");
   oraSid = getValueForParam("info");
   isNewDynamicInfoTest = true;

   // The text "NULL" or "none", in any case, counts as no value, just like a missing parameter.
   if(username==null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none"))
    username="";

  if(password==null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))
    password="";

  if(oraSid==null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
    oraSid="";

  setSid(oraSid);

  // Double-checked load: the outer test avoids taking the lock once the value is set. The inner
  // test stops a second constructor that waited on the lock from loading it again.
  if (fieldSep.length() == 0)
   {
     synchronized (sync0)
        {
          if (fieldSep.length() == 0)
             {
               EgTesterInfo tInfo = new EgTesterInfo("agent");
               fieldSep = tInfo.getDDSeparator1();
             }
        }
   }
  }

  /**
   * This methods uploads the number of deferred transactions existing on the remote site
   * and collects the details of each deferred transaction.
   * <p>
   * The details are read from <code>sys.deftran</code>, ordered by start time.
   * @param params This parameter is not used and exists only to confirm to 
   * the <code>computeMeasures()</code> method of the super class.
   */
  public void computeMeasures(Hashtable params)
  {
	 
		if(isInitCheckNeeded){
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo,oraSid,username,password,debug,reportingName);
			ArrayList oracleVersionRes = new ArrayList();
	      	String verKey = new StringBuffer().append(reportingName).append(":").append(oraSid).toString();
			oracleVersionRes = ConnectionManager.getOracleVersionDetail(verKey);
			// At least three entries are needed: index 0 is the version as an Integer, 1 is the
			// CDB flag and 2 is the multitenant flag. On failure the run goes on with all flags
			// false.
			if (oracleVersionRes != null && oracleVersionRes.size() >2) {
				int version = ((Integer)oracleVersionRes.get(0)).intValue();
				String cdb = (String)oracleVersionRes.get(1);
				if (cdb.equalsIgnoreCase("true")){
					isCDB = true;
				}
				
				String mt_status = "";
				
				// The multitenant flag is read only for version 12 or later. For example, version
				// 11 leaves isOracle12c and isMultitenantDb false.
				if(version >=12){
					isOracle12c = true;
					mt_status = (String)oracleVersionRes.get(2);
					if(mt_status.equalsIgnoreCase("true")){
						isMultitenantDb = true;
					}
				}
				isInitCheckNeeded = false;
			}else{
				logToErrorFile("Error  :",entity,"Failed to find the Oracle version detail for targetHost:"+ targetHost +
													" reportingName :"+reportingName +
													" Port :"+    	portNo +
													" SID :"+        oraSid);
      
			}

		}
  	 // The Data Guard status table is keyed by "reportingName:oraSid". In each entry, index 2 is
  	 // the database role and index 3 is the open mode.
  	 if(isDataguardEnabled){
			/*Skip the test when a non-primary database is opened in MOUNTED mode.
			*/
			Hashtable dgStatus = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo,oraSid,username,password,debug,reportingName);
			if(dgStatus == null || dgStatus.size() == 0){      
			  return;
			}
			
			ArrayList dgRes = new ArrayList();
			String dgKey =  new StringBuffer().append(reportingName).append(":").append(oraSid).toString();
			dgRes = (ArrayList)dgStatus.get(dgKey);
			if(dgRes != null && dgRes.size() > 0){
				String db_role = (String)dgRes.get(2);
				String open_mode = (String)dgRes.get(3);
				//Run for a primary DB or a DB that is not mounted
				if(db_role.equalsIgnoreCase("PRIMARY") || !open_mode.equalsIgnoreCase("MOUNTED")){
					//nothing to do for this case primary DB should run continue it      
				}else{
					return;
				} 
			}else{
			  //No Data Guard status for this database, return.
			  return;
			}   
		  
		}
		
    Connection conn = null;
    Statement stmt =null;
    ResultSet rset = null;


    // Newest transactions come first. The start time is formatted as text under the alias Stime,
    // which the loop reads back by that name.
    String queryStmt = "select deferred_tran_id, delivery_order, destination_list, to_char(start_time,'mm/dd/yyyy HH24:MI:SS') as Stime from sys.deftran order by start_time desc";

    System.out.println("        queryStmt          \t"+queryStmt);

    try
    {
	
		//IF DB is Oracle 12c and it is pluggable   : do not run this	
	    if ( isMultitenantDb && !isCDB ) {				
			if(msgLogCounter > 3 || msgLogCounter == 0){
				logToErrorFile("INFO","OraDeferTransTest doesnot run for PDB : ",
					"targetHost:"+ targetHost +
					" reportingName :"+reportingName +
					" Port :"+    	portNo +
					" SID :"+        oraSid);
				msgLogCounter = 0;      
			}
			msgLogCounter++;							
			return;
		}
    conn = ConnectionManager.getConnection(
                                           entity,targetHost,
                                           portNo,
                                           oraSid,username,password,debug);

  
    // This return and the ones below sit inside the try, so the finally block still runs and
    // closes whatever is open.
    if (conn == null)
      {
        logToErrorFile("Error  :",entity,"Connection is null targetHost:"+ targetHost +
										" reportingName :"+reportingName +
										" Port :"+    	portNo +
										" SID :"+        oraSid);
         return;
      }


    try{
    stmt = conn.createStatement();
    }catch(Exception exc){
    		logToErrorFile("Error :","OraDeferTransTest Failed to Create Statement targetHost:"+ targetHost +	" reportingName :"+reportingName +	" Port :"+    	portNo +" SID :"+oraSid,exc.toString());
           exc.printStackTrace();
           try{
           if(conn!=null) conn.close();
           }catch(Exception e){
           //throw away
           }
           return;
        }



	// If executeQuery throws, ddMeasures is not reset and still holds the previous run's lines.
	rset = stmt.executeQuery(queryStmt);
    // Kept as a double because the measure is passed on as a Double.
    double numDeferredTrans = 0.0;
	
	String strDefId = "";
	String strDelOrder = "";
	String strDestList = "";
	String strTimeStamp = "";
	String tempfield = "";
    
    ddMeasures = new ArrayList();

    while(rset.next()){
    	numDeferredTrans++;
    	
    	strDefId = rset.getString("deferred_tran_id");
    	strDelOrder = rset.getString("delivery_order");
    	strDestList = rset.getString("destination_list");
    	strTimeStamp = rset.getString("Stime");
    	
    	// A null or blank column becomes "-", so every line keeps four fields in fixed positions.
    	if (strDefId == null || strDefId.trim().length() == 0){
    		strDefId = "-" ;
    	}
    	if (strDelOrder == null || strDelOrder.trim().length() == 0) {
    		strDelOrder = "-";
    	}
    	if (strDestList == null || strDestList.trim().length() == 0) {
    		strDestList = "-";
    	}
    	if (strTimeStamp == null || strTimeStamp.trim().length() == 0 ) {
    		strTimeStamp = "-";
    	}
    	
    	// For example, the values A, B and C with a null start time give A, sep, B, sep, C, sep,
    	// "-", where sep is fieldSep.
    	tempfield = new StringBuffer().append(strDefId).append(fieldSep).append(strDelOrder)
    				.append(fieldSep).append(strDestList).append(fieldSep)
    				.append(strTimeStamp).toString();
    	ddMeasures.add(tempfield);
    	
    }
    
    System.out.println("OraDeferTransTest: Number of transactions " + numDeferredTrans);
    java.util.ArrayList measure = new java.util.ArrayList();
    measure.add(new Double(numDeferredTrans));
    // This is the single measure declared by setMeasureCount(1). An empty view still reports 0.0.
    addNewMeasure(measure);
    
    }

    catch(SQLException e)
    {
    	// Any SQLException raised in the try lands here, including one from the query or a row
    	// read. No measure is added.
    	logToErrorFile("Error :","OraDeferTransTest Could not connect to the database: targetHost:"+ targetHost +	" reportingName :"+reportingName +	" Port :"+    	portNo +" SID :"+oraSid,e.toString());
    	System.out.println("[OraDeferTransTest] Could not connect to the database: " + e.getMessage());
        return;
    }
    catch (Exception exp)
      {
        logToErrorFile("Error :","OraDeferTransTest compute Measure() targetHost:"+ targetHost +	" reportingName :"+reportingName +	" Port :"+    	portNo +	" SID :"+oraSid,exp.toString());
        logToErrorFile("[OraDeferTransTest] compute Measure()","Exception while uploading ",exp.toString());
      }
    finally
      {
         try{
             // Each helper swallows its own exception, so a failure while closing the result set
             // does not stop the statement and connection from being closed.
             closeRset(rset);
             closeStmt(stmt);
             closeConn(conn);
        }catch(Exception ex){
        ex.printStackTrace();
        }

      }

  }




   /**
    * Closes the result set when it is not null and ignores any error from closing.
    */
   void closeRset(ResultSet rset){
          try{
          if (rset != null)
            {
              rset.close();
            }
              rset = null;
        }
        catch(Exception sexp)
          {
              rset = null;
          }
   }

  void closeStmt(Statement stmt){

          try{
          if (stmt != null)
            {
              stmt.close();
            }
              stmt = null;
          }
        catch(Exception sexp)
          {
              stmt = null;
          }
   }


  void closeConn(Connection conn){

          try{
          if (conn != null)
            {
              conn.close();
            }
              conn = null;
          }
        catch(Exception sexp)
          {
              conn = null;
          }
   }

  /**
   * Builds the test from the command-line arguments and runs one pass with an empty parameter
   * table.
   */
  public static void main(String args[])
  {
   OraDeferTransTest oratest = new OraDeferTransTest(args);
   oratest.computeMeasures(new Hashtable());
  }

 }
