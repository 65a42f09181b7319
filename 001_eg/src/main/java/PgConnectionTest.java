/*
 * Polls a PostgreSQL server's pg_stat_activity view and turns each session row into per-user
 * counts of total, idle, active and waiting sessions, plus a "Summary" entry that sums them across
 * users. The constructor reads the connection parameters once and builds the JDBC URL and
 * properties. On its first successful run, computeMeasures picks one of three queries by server
 * version. Each call then opens a fresh connection, runs the query and files a separator-joined
 * detail row for each session into the shared idleHash, actHash or waitHash maps. It reports four
 * values per user through addNewMeasure. freeTest resets the three detail maps, which otherwise
 * keep growing across calls.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

/**
 * Relies on GenericTest for targetHost, portNo, entity, reportingName, isDynamicInfoTest,
 * getValueForParam, logToErrorFile and addNewMeasure.
 */
public class PgConnectionTest extends GenericTest
{
/**
 * Connection settings taken from the test parameters, where a missing value or the words "NULL" or
 * "none" are turned into an empty string.
 */
private  String pgsqlURL="",pgsqlUser="",pgsqlPW="",pgsqlDbName="";
private String ssl = "false";
private String debugFlag="";
private String totQuery = "";
private String pgsqlDriver="";
/**
 * Holds the query text while it is built; after the first run only totQuery is used.
 */
StringBuffer strBuff = null;
/**
 * Shared by every instance and filled once per JVM, so all instances join detail rows with the
 * same separator.
 */
private static String fieldSep = new String("");
/**
 * A single fixed object that serves only as the monitor guarding the one-time fill of fieldSep.
 */
private static String lock = new String("x");

 /** commom properties object , will be 
 used for all SQL connections
 */
private Properties props=null;

/**
 * Per-username lists of idle, active and waiting detail rows; each computeMeasures call appends to
 * them and only freeTest clears them.
 */
public Hashtable idleHash = new Hashtable();
public Hashtable actHash  = new Hashtable();
public Hashtable waitHash  = new Hashtable();

/**
 * Used only to read the server version string before the first query is built.
 */
private  PgHelper help=null;

private boolean debug=false;

/**
 * Stays 8.0 when the version string cannot be parsed, which selects the oldest query form.
 */
private double psgrsVersion = 8.0;
/**
 * Cleared only after a version has been read, so a failed version lookup is retried on the next
 * call.
 */
private boolean isFirstTime = true;
private boolean isPostgresAbove95 = false;



/**
 * Performs no database work; the first connection is made in computeMeasures.
 */
public PgConnectionTest(String[] args)
{	
        super(args);
        // Four values per user, in this order: total, idle, active, wait; the lists built below
        // follow the same order.
        setMeasureCount(4);
      	isDynamicInfoTest=true;
        help=new PgHelper(args);

       
// get the connection params for Postgres
 props=new Properties();
  pgsqlUser=getValueForParam("username");
  pgsqlPW=getValueForParam("password");
  pgsqlDbName=getValueForParam("dbName");
  debugFlag=getValueForParam("debug");
  ssl=getValueForParam("ssl");
  pgsqlDriver="org.postgresql.Driver";
// Any of null, "NULL" or "none" (case-insensitive) means no user, so the driver receives an empty
// user property.
if (pgsqlUser == null || pgsqlUser.equalsIgnoreCase("NULL") || pgsqlUser.equalsIgnoreCase("none"))
{
	pgsqlUser="";
}
	
if (pgsqlDbName == null || pgsqlDbName.equalsIgnoreCase("NULL") || pgsqlDbName.equalsIgnoreCase("none"))
{
	pgsqlDbName="";
}
	
if (pgsqlPW == null || pgsqlPW.equalsIgnoreCase("NULL") || pgsqlPW.equalsIgnoreCase("none"))
{
	pgsqlPW="";	
}
//in case of debug param missing use default = false
        if(debugFlag == null)
         	debug=false;
        else if(debugFlag != null && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes")))
         	debug=true;
        else
        	debug=false;
         
  // Postgres SQL JDBC URL
  pgsqlURL="jdbc:postgresql://"+targetHost+":"+portNo+"/"+pgsqlDbName;
  props.setProperty("user",pgsqlUser);  // set user name in properties object
  props.setProperty("password",pgsqlPW);  // set password also
  // The ssl property is only set for the value "true"; any other value leaves it out of the
  // properties.
  if (ssl != null && ssl.equalsIgnoreCase("true"))
	  { 
	props.setProperty("ssl",ssl);
	  }
  // Double-checked fill: the outer test skips locking once the value is set, and the inner test
  // stops a second thread that waited on the lock from fetching the separator again.
  if (fieldSep.length() == 0) {
      synchronized (lock) {
          if (fieldSep.length() == 0)
              fieldSep = new EgTesterInfo("agent").getDDSeparator1();

      }
  }
 
  
}


/** method to retrieve values for all the data group variables
*/
 public void computeMeasures(Hashtable params)
 {

	 
	 // build the pg_stat_activity query once, based on the server version
	 if(isFirstTime) {
         // Returns the version as text, for example "9.6", which must parse as a double for the
         // comparisons below.
         String dbVersion = help.getDBVersion(pgsqlDriver,props, pgsqlURL);
         // Leaves isFirstTime true, so no query is built and the next call tries the version
         // lookup again.
         if (dbVersion == null) {
             logToErrorFile("INFO", entity + " failed to find version detail for URL:" + pgsqlURL, targetHost);
             return;
         }
         try {
             // A parse failure is swallowed, and the previous value, 8.0 at first, decides the
             // query form.
             psgrsVersion = Double.parseDouble(dbVersion);
         }catch (Exception e){}
         boolean isVersion92Plus = false;
         // Worked cases: "9.1" gives the procpid/current_query form; "9.5" gives pid/state with
         // the waiting column; "9.6" or "10" (10.0 > 9.5) gives the wait_event_type and wait_event
         // form.
         if(psgrsVersion >= 9.2) {
             isVersion92Plus = true;
             if(psgrsVersion > 9.5){
             	isPostgresAbove95 = true;
             }
         }
         
         System.out.println("pgconnectiontest isPostgresabove92  -----:"+isVersion92Plus);
         // The 9.6+ query returns twelve columns (wait type and event at 7 and 8), while the other
         // two forms return eleven with a True/False/Unknown waiting column at 7, so the read
         // loops below index the columns differently.
         if(isVersion92Plus) {
        	 if(isPostgresAbove95) {
        		  strBuff = new StringBuffer("select datid database_id, datname database_name, pid process_id,");
                  strBuff.append("usesysid user_id, usename username, (CASE WHEN state = 'idle' THEN '<IDLE>' ELSE query END) AS query, wait_event_type , wait_event,");
                  strBuff.append("query_start last_query_starts_time, backend_start login_time, client_addr, ");
                  strBuff.append("client_port from pg_stat_activity");
        	 }else {
        		 strBuff = new StringBuffer("select datid database_id, datname database_name, pid process_id,");
                 strBuff.append("usesysid user_id, usename username, (CASE WHEN state = 'idle' THEN '<IDLE>' ELSE query END) AS query,  (CASE WHEN waiting = 'f' THEN 'False' WHEN waiting = 't' THEN 'True' ELSE 'Unknown' END) AS waiting, ");
                 strBuff.append("query_start last_query_starts_time, backend_start login_time, client_addr, ");
                 strBuff.append("client_port from pg_stat_activity");
        	 }
             
         } else {
             // The pre-9.2 form reads current_query directly, so a session counts as idle only if
             // that text contains "<IDLE>".
             strBuff = new StringBuffer("select datid database_id, datname database_name, procpid process_id,");
             strBuff.append("usesysid user_id, usename username, current_query,  (CASE WHEN waiting = 'f' THEN 'False' WHEN waiting = 't' THEN 'True' ELSE 'Unknown' END) AS waiting, ");
             strBuff.append("query_start last_query_starts_time, backend_start login_time, client_addr, ");
             strBuff.append("client_port from pg_stat_activity");
         }
       
         // Built once and reused on every later call, as the server version is read only once per
         // instance.
         totQuery = strBuff.toString();
         isFirstTime = false;
     }
	 
 Connection connection = null;
Statement statement = null;
ResultSet resultSet = null;

try
{
	 // Loading the class registers the driver with DriverManager; if it is absent, the
	 // ClassNotFoundException handler below prints the error.
	 Class.forName(pgsqlDriver);
	 try
		{
	   // A failed connect is swallowed here, so it shows up only as the null check and log entry
	   // that follow.
	   connection = DriverManager.getConnection(pgsqlURL, props);
	   
	 } 
	 catch(Exception e)
       {
           
         
	 }
	 // Returns before any measure is added, so a failed connect reports nothing for this cycle,
	 // not even a zero summary.
	 if(connection == null)
     {
		         logToErrorFile("ERROR",entity," Connection is null for for targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo);
    	         return;
     }
      
// Execute a query
		try{
            // On failure the connection is closed at once and the method returns; the finally
            // block closes it again, which the close helpers tolerate.
            statement = connection.createStatement();
		}
		catch(Exception e){
			closeST(statement);
			closeConn(connection);
			e.printStackTrace();
			return;
		}           
       	 
		Hashtable userMeasures=new Hashtable();
		
		String databaseID= "",	databaseName = "",	username = "",	waiting = "";
		String processID= "",	userID = "",	query = "",	queryStartTime = "",	loginTime = ""; 
		String rssID = "",	srvInfo = ""; 
	
	 
	// Per-row scratch counters, reset after each row, so each row adds its own counts to the
	// user's running totals.
	int numRec = 0,idleCount = 0,activeCount =0,waitCount= 0;
	 double summaryTotal=0.0,summaryIdle=0.0,summaryActive=0.0,summaryWait=0.0;
	 

	System.out.println(entity+"totQuery::"+totQuery);
	 // A SQLException from the query goes to the handler that prints "Could not connect"; measures
	 // already filed into the three maps during a partial read stay there.
	 resultSet = statement.executeQuery(totQuery);
	// Uses the version flag set when the query was built, so the column layout read here matches
	// the query that ran.
	if(isPostgresAbove95) {
		 String waitType = "", waitEvent = "";
		while (resultSet.next()) {
			
			databaseID = resultSet.getString(1);
			databaseName = resultSet.getString(2);
			processID = resultSet.getString(3);
			userID = resultSet.getString(4);
			username = resultSet.getString(5);
			query = resultSet.getString(6);
			waitType = resultSet.getString(7);
			waitEvent = resultSet.getString(8);
			queryStartTime = resultSet.getString(9);
			loginTime = resultSet.getString(10);
			rssID = resultSet.getString(11);
			srvInfo = resultSet.getString(12);
			
			// A session counts as waiting when it has a wait event and a non-empty wait type;
			// otherwise waiting stays "False".
			waiting = "False";
			if(waitEvent == null || waitType.length() == 0)
				waiting = "False";
			else
				waiting = "True";
			
			// Every field is normalised so that null, an empty string, "null" or "NaN" becomes
			// "-", which keeps each joined row at a fixed twelve fields.
			if(databaseID == null || databaseID.equalsIgnoreCase("null") || databaseID.equalsIgnoreCase("") || databaseID.equalsIgnoreCase("NaN") || databaseID.length() == 0) {
				databaseID =  "-";
			}
			if(databaseName == null || databaseName.equalsIgnoreCase("null") || databaseName.equalsIgnoreCase("") || databaseName.equalsIgnoreCase("NaN") || databaseName.length() == 0) {
				databaseName =  "-";
			}
			if(processID == null || processID.equalsIgnoreCase("null") || processID.equalsIgnoreCase("") || processID.equalsIgnoreCase("NaN") || processID.length() == 0) {
				processID =  "-";
			}
			if(userID == null || userID.equalsIgnoreCase("null") || userID.equalsIgnoreCase("") || userID.equalsIgnoreCase("NaN") || userID.length() == 0) {
				userID =  "-";
			}
			if(query == null || query.equalsIgnoreCase("null") || query.equalsIgnoreCase("") || query.equalsIgnoreCase("NaN") || query.length() == 0) {
				query =  "-";
			}
			if(waitEvent == null || waitEvent.equalsIgnoreCase("null") || waitEvent.equalsIgnoreCase("") || waitEvent.equalsIgnoreCase("NaN") || waitType.length() == 0) {
				waitEvent =  "-";
			}
			if(waitType == null || waitType.equalsIgnoreCase("null") || waitType.equalsIgnoreCase("") || waitType.equalsIgnoreCase("NaN") || waitType.length() == 0) {
				waitType =  "-";
			}
			if(queryStartTime == null || queryStartTime.equalsIgnoreCase("null") || queryStartTime.equalsIgnoreCase("") || queryStartTime.equalsIgnoreCase("NaN") || queryStartTime.length() == 0) {
				queryStartTime =  "-";
			}
			if(loginTime == null || loginTime.equalsIgnoreCase("null") || loginTime.equalsIgnoreCase("") || loginTime.equalsIgnoreCase("NaN") || loginTime.length() == 0) {
				loginTime =  "-";
			}
			if(rssID == null || rssID.equalsIgnoreCase("null") || rssID.equalsIgnoreCase("") || rssID.equalsIgnoreCase("NaN") || rssID.length() == 0) {
				rssID =  "-";
			}
			if(srvInfo == null || srvInfo.equalsIgnoreCase("null") || srvInfo.equalsIgnoreCase("") || srvInfo.equalsIgnoreCase("NaN") || srvInfo.length() ==0) {
				srvInfo =  "-";
			}
			
			
			// The query column carries "<IDLE>" when the CASE in the query found state 'idle', so
			// this is the idle test.
			if( query.indexOf("<IDLE>") > -1)
			{
				 ArrayList tmpRes = new ArrayList();
				 // Idle rows store "-" in place of the query text and "-" for both wait fields; a
				 // row reads databaseID, name, pid, userID, query, waiting, query start, login
				 // time, client address, client port, wait event, wait type.
				 String tmpStr = databaseID + fieldSep + databaseName + fieldSep + processID + fieldSep + userID + fieldSep + "-" + fieldSep + waiting + fieldSep + queryStartTime + fieldSep + loginTime+ fieldSep + rssID +fieldSep + srvInfo+ fieldSep + "-"+ fieldSep + "-";;
				 if(idleHash.containsKey(username) ){
					tmpRes = (ArrayList)idleHash.get(username);
					tmpRes.add(tmpStr);
					idleHash.put(username,tmpRes);
				     }
				 else
				   {
				     tmpRes.add(tmpStr);
					 idleHash.put(username,tmpRes);
			       }
			 
			}
			else
			{
				// A non-idle row goes to actHash only when it is not waiting; a waiting row is
				// filed by the block below instead.
				if (!waiting.equalsIgnoreCase("true"))// not waiting
				{
					// this record is active
					ArrayList tmpRes = new ArrayList();
	      		    String tmpStr = databaseID + fieldSep + databaseName + fieldSep + processID + fieldSep + userID + fieldSep + query + fieldSep + waiting + fieldSep + queryStartTime + fieldSep + loginTime+ fieldSep + rssID +fieldSep + srvInfo+ fieldSep + "-"+ fieldSep + "-";;

	      		     if(actHash.containsKey(username))
	      		      {
	      		        tmpRes = (ArrayList)actHash.get(username);
	      		        tmpRes.add(tmpStr);
	      		        actHash.put(username,tmpRes);
	      			    }
	      		     else
	      		      {
	      		        tmpRes.add(tmpStr);
	      		        actHash.put(username,tmpRes);
	      			    }
		
				}
			}
				
			// Runs apart from the idle test, so an idle session that is also waiting lands in both
			// idleHash and waitHash.
			if ( waiting != null && waiting.equalsIgnoreCase("true") ) 
								{
									ArrayList tmpRes = new ArrayList();
	                                // Unlike the idle and active rows, waiting rows carry the real
	                                // wait event and wait type in the last two fields.
	                                String tmpStr = databaseID + fieldSep + databaseName + fieldSep + processID + fieldSep + userID + fieldSep + query + fieldSep + waiting + fieldSep + queryStartTime + fieldSep + loginTime+ fieldSep + rssID +fieldSep + srvInfo+ fieldSep + waitEvent + fieldSep + waitType ;
	                                if(waitHash.containsKey(username)){
	                                   tmpRes = (ArrayList)waitHash.get(username);
	                                   tmpRes.add(tmpStr);
	                                   waitHash.put(username,tmpRes);
	                                 }
	                                 else
	                                   {
	                                       tmpRes.add(tmpStr);
	                                       waitHash.put(username,tmpRes);
	     			                    }
								}
			
			
					// Each list holds Doubles at index 0 total, 1 idle, 2 active, 3 wait; an
					// existing list is replaced by a new one holding the sums.
					if( userMeasures.containsKey(username))
					{
					
					if( query.indexOf("<IDLE>") > -1)
					    {
							idleCount ++;
					    }
					else if (!waiting.equalsIgnoreCase("true"))// not waiting
						{
							activeCount ++;
						}
					// Any value other than "false", including "-" from a null column in the older
					// layout, counts toward wait.
					if ( !waiting.equalsIgnoreCase("false") ) 
					    {
							waitCount ++;
					    }
					// Row total is the sum of its flags: an idle session that is also waiting adds
					// 2 here, while a plain active row adds 1.
					numRec = activeCount+idleCount+waitCount;
					ArrayList tmpRes = new ArrayList();
				    ArrayList tmpList = (ArrayList)userMeasures.get(username);
				    // Example: a stored [1,1,0,0] for a user plus an active row (0,1 idle 0,
				    // active 1) gives [2,1,1,0].
				    double numRecords    = ((Double)tmpList.get(0)).doubleValue() + numRec;
				    double idleCounts    = ((Double)tmpList.get(1)).doubleValue() + idleCount;
				    double acitvecounts  = ((Double)tmpList.get(2)).doubleValue() + activeCount;
					double waitcounts  = ((Double)tmpList.get(3)).doubleValue() + waitCount;

				    tmpRes.add(new Double(numRecords));
				    tmpRes.add(new Double(idleCounts));
				    tmpRes.add(new Double(acitvecounts));
					tmpRes.add(new Double(waitcounts));
					userMeasures.put(username,tmpRes);
					// numRec is not reset here, but it is recomputed from the counters before each
					// use, so the stale value is never read.
					idleCount = activeCount = waitCount = 0;
					
					}
				else
					{
					// First row seen for this user: the list is seeded with this row's counts
					// alone, e.g. [1,0,1,0] for an active session.
					if( query.indexOf("<IDLE>") > -1)
					{
						idleCount ++;
					}
					else if (!waiting.equalsIgnoreCase("true"))// not waiting
						{
							activeCount ++;
						}
					if ( !waiting.equalsIgnoreCase("false") ) 
					{
						waitCount ++;
					}
					ArrayList tmpRes = new ArrayList();
					numRec = activeCount+idleCount+waitCount;
					tmpRes.add(new Double(numRec));
					tmpRes.add(new Double(idleCount));
					tmpRes.add(new Double(activeCount));
					tmpRes.add(new Double(waitCount));
					userMeasures.put(username,tmpRes);//new rec
					numRec=0;idleCount=activeCount=waitCount = 0;
				     }
			 }
			
			              
	 }
 else
 {
	 // Older layout: waiting comes straight from column 7 as "True", "False" or "Unknown", and
	 // there are no wait event columns.
	 while (resultSet.next()) {
		 
		 databaseID = resultSet.getString(1);
			databaseName = resultSet.getString(2);
			processID = resultSet.getString(3);
			userID = resultSet.getString(4);
			username = resultSet.getString(5);
			query = resultSet.getString(6);
			waiting = resultSet.getString(7);
			queryStartTime = resultSet.getString(8);
			loginTime = resultSet.getString(9);
			rssID = resultSet.getString(10);
			srvInfo = resultSet.getString(11);
     	 		
     	 	if(databaseID == null || databaseID.equalsIgnoreCase("null") || databaseID.equalsIgnoreCase("") || databaseID.equalsIgnoreCase("NaN") || databaseID.length() == 0) {
				databaseID =  "-";
			}
			if(databaseName == null || databaseName.equalsIgnoreCase("null") || databaseName.equalsIgnoreCase("") || databaseName.equalsIgnoreCase("NaN") || databaseName.length() == 0) {
				databaseName =  "-";
			}
			if(processID == null || processID.equalsIgnoreCase("null") || processID.equalsIgnoreCase("") || processID.equalsIgnoreCase("NaN") || processID.length() == 0) {
				processID =  "-";
			}
			if(userID == null || userID.equalsIgnoreCase("null") || userID.equalsIgnoreCase("") || userID.equalsIgnoreCase("NaN") || userID.length() == 0) {
				userID =  "-";
			}
			if(query == null || query.equalsIgnoreCase("null") || query.equalsIgnoreCase("") || query.equalsIgnoreCase("NaN") || query.length() == 0) {
				query =  "-";
			}
			// A null waiting value becomes "-", which then fails the "true" test for waitHash but
			// still counts toward waitCount below.
			if(waiting == null || waiting.equalsIgnoreCase("null") || waiting.equalsIgnoreCase("") || waiting.equalsIgnoreCase("NaN") || waiting.length() == 0) {
				waiting =  "-";
			}
			if(queryStartTime == null || queryStartTime.equalsIgnoreCase("null") || queryStartTime.equalsIgnoreCase("") || queryStartTime.equalsIgnoreCase("NaN") || queryStartTime.length() == 0) {
				queryStartTime =  "-";
			}
			if(loginTime == null || loginTime.equalsIgnoreCase("null") || loginTime.equalsIgnoreCase("") || loginTime.equalsIgnoreCase("NaN") || loginTime.length() == 0) {
				loginTime =  "-";
			}
			if(rssID == null || rssID.equalsIgnoreCase("null") || rssID.equalsIgnoreCase("") || rssID.equalsIgnoreCase("NaN") || rssID.length() == 0) {
				rssID =  "-";
			}
			if(srvInfo == null || srvInfo.equalsIgnoreCase("null") || srvInfo.equalsIgnoreCase("") || srvInfo.equalsIgnoreCase("NaN") || srvInfo.length() == 0) {
				srvInfo =  "-";
			}
			
			
			// Same filing rules as the 9.6+ loop, but both wait-detail fields are always "-",
			// including in waiting rows.
			if( query.indexOf("<IDLE>") > -1)
			{
				 ArrayList tmpRes = new ArrayList();
				 String tmpStr = databaseID + fieldSep + databaseName + fieldSep + processID + fieldSep + userID + fieldSep + "-" + fieldSep + waiting + fieldSep + queryStartTime + fieldSep + loginTime+ fieldSep + rssID +fieldSep + srvInfo+ fieldSep + "-"+ fieldSep + "-";;
				 if(idleHash.containsKey(username) ){
					tmpRes = (ArrayList)idleHash.get(username);
					tmpRes.add(tmpStr);
					idleHash.put(username,tmpRes);
				     }
				 else
				   {
				     tmpRes.add(tmpStr);
					 idleHash.put(username,tmpRes);
			       }
			 
			}
			else
			{
				if (!waiting.equalsIgnoreCase("true"))// not waiting
				{
					// this record is active
					ArrayList tmpRes = new ArrayList();
	      		    String tmpStr = databaseID + fieldSep + databaseName + fieldSep + processID + fieldSep + userID + fieldSep + query + fieldSep + waiting + fieldSep + queryStartTime + fieldSep + loginTime+ fieldSep + rssID +fieldSep + srvInfo+ fieldSep + "-"+ fieldSep + "-";;

	      		     if(actHash.containsKey(username))
	      		      {
	      		        tmpRes = (ArrayList)actHash.get(username);
	      		        tmpRes.add(tmpStr);
	      		        actHash.put(username,tmpRes);
	      			    }
	      		     else
	      		      {
	      		        tmpRes.add(tmpStr);
	      		        actHash.put(username,tmpRes);
	      			    }
		
				}
			}
				
			if ( waiting != null && waiting.equalsIgnoreCase("true") ) 
								{
									ArrayList tmpRes = new ArrayList();
	                                String tmpStr = databaseID + fieldSep + databaseName + fieldSep + processID + fieldSep + userID + fieldSep + query + fieldSep + waiting + fieldSep + queryStartTime + fieldSep + loginTime+ fieldSep + rssID +fieldSep + srvInfo+ fieldSep + "-"+ fieldSep + "-";
	                                if(waitHash.containsKey(username)){
	                                   tmpRes = (ArrayList)waitHash.get(username);
	                                   tmpRes.add(tmpStr);
	                                   waitHash.put(username,tmpRes);
	                                 }
	                                 else
	                                   {
	                                       tmpRes.add(tmpStr);
	                                       waitHash.put(username,tmpRes);
	     			                    }
								}
			
			
					// Same per-user accumulation as in the 9.6+ loop, keyed by username; a null
					// username is not handled before it is used as a Hashtable key.
					if( userMeasures.containsKey(username))
					{
					
					if( query.indexOf("<IDLE>") > -1)
					    {
							idleCount ++;
					    }
					else if (!waiting.equalsIgnoreCase("true"))// not waiting
						{
							activeCount ++;
						}
					if ( !waiting.equalsIgnoreCase("false") ) 
					    {
							waitCount ++;
					    }
					numRec = activeCount+idleCount+waitCount;
					ArrayList tmpRes = new ArrayList();
				    ArrayList tmpList = (ArrayList)userMeasures.get(username);
				    double numRecords    = ((Double)tmpList.get(0)).doubleValue() + numRec;
				    double idleCounts    = ((Double)tmpList.get(1)).doubleValue() + idleCount;
				    double acitvecounts  = ((Double)tmpList.get(2)).doubleValue() + activeCount;
					double waitcounts  = ((Double)tmpList.get(3)).doubleValue() + waitCount;

				    tmpRes.add(new Double(numRecords));
				    tmpRes.add(new Double(idleCounts));
				    tmpRes.add(new Double(acitvecounts));
					tmpRes.add(new Double(waitcounts));
					userMeasures.put(username,tmpRes);
					idleCount = activeCount = waitCount = 0;
					
					}
				else
					{
					if( query.indexOf("<IDLE>") > -1)
					{
						idleCount ++;
					}
					else if (!waiting.equalsIgnoreCase("true"))// not waiting
						{
							activeCount ++;
						}
					if ( !waiting.equalsIgnoreCase("false") ) 
					{
						waitCount ++;
					}
					ArrayList tmpRes = new ArrayList();
					numRec = activeCount+idleCount+waitCount;
					tmpRes.add(new Double(numRec));
					tmpRes.add(new Double(idleCount));
					tmpRes.add(new Double(activeCount));
					tmpRes.add(new Double(waitCount));
					userMeasures.put(username,tmpRes);//new rec
					numRec=0;idleCount=activeCount=waitCount = 0;
				     }
			 }
			
 }
     
	 String key = "";
	     // Closing here, before the measures are added, frees the connection early; the finally
	     // block repeats the closes as a fallback.
	     closeRS(resultSet);
		 closeST(statement);
		 closeConn(connection); 
		 
		//Adding the Records from Userwise Catagory to the New data model.
	 if(userMeasures != null && userMeasures.size() > 0) {
		 // Hashtable iteration order is unspecified, so users are reported in no fixed order.
		 Set keySet = userMeasures.keySet();
	     Iterator iter = keySet.iterator();
             ArrayList measureList = null;
	     while(iter.hasNext()) {
                 key = (String)iter.next();
		 measureList = (ArrayList)userMeasures.get(key);
		 if(debug)
		     System.out.println("[PgConnectionTest]====> info====>" + key + "=====>measureList====>" + measureList);
		 // The summary is the column-wise sum of every user's four values, e.g. users [2,1,1,0]
		 // and [1,0,0,1] give [3,1,1,1].
		 summaryTotal  += ((Double)measureList.get(0)).doubleValue();
		 summaryIdle   += ((Double)measureList.get(1)).doubleValue();
		 summaryActive += ((Double)measureList.get(2)).doubleValue();
		 summaryWait   += ((Double)measureList.get(3)).doubleValue();
		 // Reports the user's four Doubles under the username as the row key.
		 addNewMeasure(key,measureList);
		 measureList = null;
	     }
	 }
	 
    //Adding the summary Records to the new data model.
	 ArrayList summaryBuf = new ArrayList();
	 // Added even when no rows came back, in which case all four summary values are 0.0.
	 summaryBuf.add(new Double(summaryTotal));
	 summaryBuf.add(new Double(summaryIdle));
	 summaryBuf.add(new Double(summaryActive));
	 summaryBuf.add(new Double(summaryWait));
	 // "Summary" shares the key space with usernames, so a database user with that name would
	 // produce a row with the same key.
	 addNewMeasure("Summary",summaryBuf);
}

 catch(ClassNotFoundException e){ //catch block for exception
        System.out.println("Could not load database driver:"+e.getMessage());
        e.printStackTrace();
       } 
 catch(SQLException ex){
        System.out.println("Could not connect to the database: "+ex.getMessage());
        ex.printStackTrace();
       }
       catch(Exception e){
       	logToErrorFile("["+"PgConnectionTest] compute Measure()","Exception while uploading ",e.toString());
       }

       finally{
       	// Runs after every path, including the early returns, so the close helpers must accept
       	// null and already-closed objects.
       	try{
       		closeRS(resultSet);
       		closeST(statement);
       		closeConn(connection);
       	}
       	catch(Exception e1){
       		e1.printStackTrace();
       	}
       }
}

	 
 /**
  * Gives each detail map a new empty Hashtable; the per-user measures are rebuilt on every call
  * and need no reset.
  */
 public void freeTest()
 {
	idleHash = new Hashtable();
	actHash = new Hashtable();
	waitHash = new Hashtable();
			
}

/**
 * Closes the result set if present and swallows any error, so cleanup never throws; assigning null
 * only clears the local parameter.
 */
void closeRS(ResultSet resultSet){
	try{
		if(resultSet!=null)
			resultSet.close();
		resultSet=null;
	}
	catch(Exception ex1){
		resultSet=null;
	}
}

/**
 * Same pattern as closeRS for a Statement: close if non-null, ignore any failure.
 */
void closeST(Statement statement){
	try{
		if(statement!=null)
			statement.close();
		statement=null;
	}
	catch(Exception ex1){
		statement=null;
	}
}

/**
 * Same pattern for the Connection; errors from close are ignored so that later cleanup still runs.
 */
void closeConn(Connection connection){
	try{
		if(connection!=null)
			connection.close();
		connection=null;
	}
	catch(Exception ex1){
		connection=null;
	}
}


 /**
  * Runs one collection cycle from the command line; the parameters come from args through the
  * GenericTest and PgHelper constructors, and the passed Hashtable is not read by computeMeasures.
  */
 public static void main(String args[])
 {
	 Hashtable result=new Hashtable();
	 PgConnectionTest pt=new PgConnectionTest(args);
	 pt.computeMeasures(result);
 }
}
