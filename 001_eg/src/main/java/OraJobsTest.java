/*
 * Collects two measures for an Oracle database from the dba_jobs view: how many jobs have failures
 * but are not broken, and how many are broken. The constructor reads the connection parameters
 * once. Each computeMeasures call first detects the version and Dataguard setup, then skips
 * standby or container databases, runs both queries and reports the two counts through
 * addNewMeasure. Along the way it fills failedJobsList_dd and brokenJobsList_dd with '#'-joined
 * job records, which OraJobsTest_DD reads afterwards to build its detail rows.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class OraJobsTest extends GenericTest
{
 /**
  * Taken from the "info" parameter; it is an empty string when that parameter is missing or is
  * "NULL" or "none".
  */
 public String oraSid = "";
 public String username = "";
 public String password = "";
 private final static int i_measureCount = 2;//number of data collected from this test per instance of this test in a node entity
 /**
  * Each entry holds six '#'-separated fields (user, job, last date, next date, failures, job
  * text), and OraJobsTest_DD.Num_failed_jobs_dd reads it.
  */
 public ArrayList failedJobsList_dd = null;
 /**
  * Each entry holds five '#'-separated fields (user, job, last date, broken flag, job text).
  */
 public ArrayList brokenJobsList_dd = null;
 //added for 12c multi tenant db.
 private boolean isOracle12c = false;
 /**
  * Set from the second element of the version detail; on a multitenant database it makes
  * computeMeasures return before connecting.
  */
 private boolean isCDB = false;
 /**
  * Throttles the CDB info message: it is logged when the counter is 0 or above 3, then reset, so
  * the message appears on the 1st, 5th, 9th… skipped call.
  */
 private int msgLogCounter = 0;
 private boolean isMultitenantDb = false;
 private boolean isDataguardEnabled = false;
 /**
  * Stays true until the version detail is found, so version and Dataguard detection are retried on
  * every call until then.
  */
 private boolean isInitCheckNeeded = true;


 /**
  * Gives both detail lists new, empty instances.
  */
 public void freeTest()
 {
    failedJobsList_dd = new ArrayList();
    brokenJobsList_dd = new ArrayList();
 }


 public OraJobsTest(String[] args)
 {

  super(args);

  setMeasureCount(i_measureCount);



  //get Oracle Paramters
     username = getValueForParam("username");
     // Falls back to the "user" parameter when "username" is absent.
     if ( username == null )
        username = getValueForParam("user");

    password = getValueForParam("password");
    oraSid   = getValueForParam("info");

    // Missing values and the literal words "NULL" or "none" (any case) all become empty strings.
    if ( username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none") )
     username = "";
    if ( password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none") )
     password = "";
    if ( oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none") )
     oraSid  = "";
    setSid(oraSid);
    isNewDynamicInfoTest = true;


 }


 public void computeMeasures(Hashtable ht)
 {

  /* Initailizing the version of Oracle Server */
     if (isInitCheckNeeded) {
       isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,targetHost, portNo, oraSid, username, password, debug,reportingName);//No I18N
       ArrayList tempAl = new ArrayList();
       ArrayList oraVerAl = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);//No I18N
       // Indexes 0 to 2 are read, so more than two elements are required. Example: [12, "false",
       // "true"] sets isOracle12c and isMultitenantDb but not isCDB, so the later connection goes
       // through getOraServiceConn.
       if((oraVerAl != null) && (oraVerAl.size() > 2)){
         int oraVer = ((Integer)oraVerAl.get(0)).intValue();
         if (((String)oraVerAl.get(1)).equalsIgnoreCase("true")) {//No I18N
           isCDB = true;
         }
         if(oraVer >= 12){
           isOracle12c = true;
           if (((String)oraVerAl.get(2)).equalsIgnoreCase("true")) {//No I18N
             isMultitenantDb = true;
           }
          }
          isInitCheckNeeded = false;
       }else {
           logToErrorFile("Error  :",entity,"Failed to find the Oracle version detail for targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+ " SID :" +oraSid);//No I18N
       }
     }

     // Index 2 of the status list is the Dataguard role and index 3 is the database state. No
     // measure is added when the status is unavailable or when a non-primary database is MOUNTED.
     if (isDataguardEnabled) {//skip mounted databases that are not the primary
       Hashtable oraDbStatus = null;
       oraDbStatus = ConnectionManager.getDataGuardStatus(entity,targetHost, portNo, oraSid, username, password, debug,reportingName);
       if(oraDbStatus == null || oraDbStatus.size() == 0)
        return;
       ArrayList tempAL = (ArrayList) oraDbStatus.get(reportingName+":"+oraSid); //No I18N
       if(tempAL == null || tempAL.size() <= 0)
        return;
       String dgRole = (String)tempAL.get(2);
       String dbStatus = (String)tempAL.get(3);
       if(!(dgRole.equalsIgnoreCase("PRIMARY")) && (dbStatus.equalsIgnoreCase("MOUNTED"))){
         return;
       }
     }


  String failedJobsSql,brokenJobsSql;
  // Failed means failures > 0 on a job that is not broken. Both dates are turned into text so that
  // they can be joined into the '#' record.
  failedJobsSql = "Select log_user,job,to_char(last_date, 'mon dd, YYYY hh:mi:ss') last_date,to_char(next_date, 'mon dd, YYYY hh:mi:ss') next_date,failures,broken,what as jobname from dba_jobs where failures>0 and broken = 'N' ";//No I18N
  brokenJobsSql = "Select log_user,job,to_char(last_date, 'mon dd, YYYY hh:mi:ss') last_date,next_date,failures,broken,what as jobname from dba_jobs where broken = 'Y' ";//No I18N

  ArrayList measuresVector = new ArrayList();
  int numfailedJobs = 0,numBrokenJobs = 0;
  // Both lists are replaced only here, after the Dataguard checks, so the returns above leave the
  // previous run's lists in place.
  failedJobsList_dd = new ArrayList();
  brokenJobsList_dd = new ArrayList();

  String failedJobsRecord = "";


  Connection connection = null;
  Statement statement = null;
  ResultSet results = null;
  try {

    // A CDB on a multitenant database is skipped. Other multitenant databases connect through the
    // service connection, and non-multitenant databases use the plain connection.
    if(isMultitenantDb)
    {
      if(isCDB)
      {
        if ((msgLogCounter > 3) || (msgLogCounter == 0))
        {
          logToErrorFile("INFO","OraJobsTest doesnot run for CDB : ",
                            "targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+
                              portNo+ " SID :" +oraSid);//No I18N
          msgLogCounter = 0;
        }
        msgLogCounter++;
        return;
      }
      else{
        connection = ConnectionManager.getOraServiceConn(entity,targetHost, portNo, oraSid, username, password, debug);
      }
    }
    else
    {
        connection = ConnectionManager.getConnection(entity,targetHost, portNo, oraSid, username, password, debug);
    }
    if (connection == null)
    {
      logToErrorFile("Error  :",entity,"Connection is null targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+ " SID :" +oraSid);//No I18N
      return;
    }
    // If the statement cannot be created, the connection is closed here and the method returns
    // without adding a measure.
    try{
      statement = connection.createStatement();
    }
    catch(Exception e)
    {
      logToErrorFile("Error :","OraJobsTest Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+ " SID :" +oraSid,e.toString());//No I18N
      e.printStackTrace();
      try{
        if(connection != null)
          connection.close();
      }catch(Exception e1){
      }
      return;
    }

    results = statement.executeQuery(failedJobsSql);

    String job_log_user = "";
    String job_job = "";
    String job_last_date = "";
    String job_next_date = "";
    String job_failures = "";
    String job_what = "";
    String job_broken = "";

    while(results.next())
    {

      job_log_user = results.getString(1);
      job_job = results.getString(2);
      job_last_date  = results.getString(3);
      job_next_date = results.getString(4);
      job_failures = results.getString(5);
      job_what = results.getString(7);

      // A null column becomes the text "null". A '#' inside the job text would add extra tokens,
      // and the DD side then outputs an empty line for that record.
      failedJobsRecord = job_log_user + "#" + job_job + "#" + job_last_date + "#" + job_next_date + "#" + job_failures + "#" + job_what;
      failedJobsList_dd.add(failedJobsRecord);
      numfailedJobs++;
    }
    try{
      if(results != null){
        results.close();
      }
    }catch(Exception e){

    }
    // The first result set is closed before the same statement runs the second query.
    results = null;

    results = statement.executeQuery(brokenJobsSql);

    while(results.next())
    {
      // Only columns 1, 2, 3, 6 and 7 are read for broken jobs.
      job_log_user  = results.getString(1);
      job_job  = results.getString(2);
      job_last_date  = results.getString(3);
      job_broken = results.getString(6);
      job_what = results.getString(7);

      failedJobsRecord  = job_log_user + "#" + job_job + "#" + job_last_date + "#" + job_broken + "#" + job_what;
      brokenJobsList_dd.add(failedJobsRecord);
      numBrokenJobs++;

    }

    // The order (failed count, then broken count) fills the two measure slots declared by
    // i_measureCount.
    measuresVector.add(new Double(numfailedJobs));
    measuresVector.add(new Double(numBrokenJobs));

    addNewMeasure(measuresVector);
  }
  catch(Exception e)
  {
    logToErrorFile("Error  :",entity+" ComputeMeasures() exception while uploading targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+ " SID :" +oraSid,e.toString());//No I18N
    System.out.println("Exception Occured in OraJobsTest.computeMeasures():"+e.toString()); //NO I18N
    // In passive mode, -5 is reported for both measures when any step throws. Otherwise nothing is
    // added for this run.
    if (isPassive) {
        measuresVector = new ArrayList();
        measuresVector.add(new Double(-5));
        measuresVector.add(new Double(-5));
        addNewMeasure(measuresVector);
    } // set default value.
  }
  finally
  {
    // Runs on every exit from the try, including the CDB skip and the null-connection return, and
    // closes in reverse order of opening.
    try
    {
      if(results != null)
        results.close();
      if( statement != null)
        statement.close();
      if( connection != null)
        connection.close();
    }catch(Exception e)
    {
      System.out.println("Exception Occured in OraJobsTest.computeMeasures() - finally block:"+e.toString()); //NO I18N
    }
  }

 }


 /**
  * Builds a test from the command-line parameters and computes the measures once.
  */
 public static void main(String[] args)
 {
  OraJobsTest ot = new OraJobsTest(args);
  Hashtable ht = new Hashtable();
  ot.computeMeasures(ht);
 }//Method main

}
