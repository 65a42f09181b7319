/*
 * Probes a database over jTDS from the command line and prints one line of seven comma-separated
 * measures. The constructor parses the options into fields, builds the connection Properties with
 * getvalue, and then calls executeQuery once. On the first call, executeQuery gets its URL from
 * EstablishConnection, which may test-connect and caches the URL in useoption; on later calls it
 * rewrites the database part of that cached URL. Both methods connect only through newConnection.
 * The measure fields are shared state: executeQuery fills them, resetValue overwrites them on
 * failure, and executeQuery's finally block prints them.
 */
import com.eg.EgUtils;
import com.eg.IPV6Helper;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

public class SqlNetExec
{
private String userName;
private String userPasswd;
private String domain = "none";
private String instance = "default";
private String ssl = "false";

/**
 * Last URL built by EstablishConnection; executeQuery calls after the first reuse it with only the
 * database segment swapped.
 */
public String useoption = "";

/**
 * True until EstablishConnection has settled a URL; it stays true only when a named instance with
 * a port failed to connect both ways, so the next executeQuery probes again.
 */
private boolean firstTime = true;
private boolean isNTLMv2 = false;
/**
 * When true, resetValue sets every measure to -5.
 */
private boolean isPassive = false;
private boolean isDebug = false;

private boolean flag=true;

String targetHost="";
String portNo="";
String dbName="";

String queryStmt="";
/**
 * executeQuery starts each of these at -5 (availability at 0), so any measure a run does not reach
 * is printed as -5; times are in seconds and availabilities are 0 or 100.
 */
int availability=0;
double responseTime=0;
int dbConnAvailable=0;
double dbConResTime=0;
int qryProAvailable=0; 
double qryExecTime=0;
int noOfRecords=0;
/**
 * Filled by the constructor: dbs from the -database value split on '|' or ';', and queries from
 * the query split on ';' and padded to at least the size of dbs.
 */
ArrayList dbs = new ArrayList();
ArrayList queries = new ArrayList();

/**
 * Built once by getvalue and passed to every connect attempt.
 */
private Properties infoProperties;
PrintWriter pw = null;
	public SqlNetExec(String[] args)
	{
		// Anything other than "-host <name>" first prints the usage line and nothing else; no
		// connection is made and no measures are printed.
		if ((args.length >= 2) && (args[0].equalsIgnoreCase("-host")))
		{
                  StringBuffer queryBuff = null;
                  targetHost=new String(args[1]);
                  // args[3] is read before the loop only when args[2] is "-port"; "-port" later in
                  // the loop overrides it.
                  if ((args.length >= 4) && (args[2].equalsIgnoreCase("-port")))
                    portNo=new String(args[3]);
                  // Default query, kept when -query is absent or given as none.
                  queryStmt = "SELECT * FROM MASTER.DBO.SPT_MONITOR with (NOLOCK)";
                  if (args.length > 2)
                  {
                    // Each option that takes a value advances i past it. A missing value for
                    // -port, -user, -password, -instance, -database or -mCount prints usage and
                    // returns before any connection, while -domain, -ssl, -isntlmv2 and -debug
                    // ignore it and unknown options are skipped.
                    for (int i = 2; i < args.length; i++)
                    {
                      if (args[i].equalsIgnoreCase("-port"))
                      {
                        i++;
                        if (i >= args.length) {
                          System.err.println("Usage:1 MsSqlNetTest -host <hostName> -port <portNo>  -user <userName> -password <passwd>");
                          return;
                        }
                        this.portNo = new String(args[i]);
                      }
                      else if (args[i].equalsIgnoreCase("-user"))
                      {
                        i++;
                        if (i >= args.length) {
                          System.err.println("Usage:2 MsSqlNetTest -host <hostName> -port <portNo>  -user <userName> -password <passwd>");
                          return;
                        }
                        this.userName = new String(args[i]);
                      }
                      else if (args[i].equalsIgnoreCase("-password"))
                      {
                        i++;
                        if (i >= args.length) {
                          System.err.println("Usage:3 MsSqlNetTest -host <hostName> -port <portNo>  -user <userName> -password <passwd>");
                          return;
                        }
                        this.userPasswd = new String(args[i]);
                        // NULL or none, in any case, means an empty password.
                        if ((this.userPasswd.equalsIgnoreCase("NULL")) || (this.userPasswd.equalsIgnoreCase("none")))
                        {
                          this.userPasswd = "";
                        }
                      }
                      else if (args[i].equalsIgnoreCase("-instance"))
                      {
                          i++;
                          if (i >= args.length) {
                            System.err.println("Usage:4 MsSqlNetTest -host <hostName> -port <portNo>  -user <userName> -password <passwd>");
                            return;
                          }
                          this.instance = new String(args[i]);
                        }
						
                      else if (args[i].equalsIgnoreCase("-database"))
                        {
                          i++;
                          if (i >= args.length) {
                            System.err.println("Usage:5 MsSqlNetTest -host <hostName> -port <portNo>  -user <userName> -password <passwd>");
                            return;
                          }
                          this.dbName = new String(args[i]);
                        }
						
                      else if (args[i].equalsIgnoreCase("-query"))
                        {
                        String msg = "";
                          // Collects words up to the next one starting with '-' or the end,
                          // stepping i back so the outer loop sees that option; e.g. "-query
                          // SELECT a|b FROM t -user x" gives "SELECT a,b FROM t". A query word
                          // that itself starts with '-' ends the query.
                          while (true)
                          {
                            i++;
                            if (i >= args.length) {
                              break;
                            }
                            if (args[i].startsWith("-"))
                            {
                              i--;
                              break;
                            }
                            msg = msg + " " + args[i];
                          }
                          String queryString = msg.trim();
                          // An empty word list is not "none", so a bare -query leaves queryStmt
                          // empty.
                          if (!(queryString.equalsIgnoreCase("none"))) 
                          {
                            this.queryStmt = queryString;
                          }
                          // Every '|' in the query becomes ','.
                          this.queryStmt = this.queryStmt.replace('|', ',');    
                        }
                      else if (args[i].equalsIgnoreCase("-domain"))
                        {
                          i++;
                          if (i < args.length) {
                            this.domain = new String(args[i]);
                            if (this.domain == null) {
                              this.domain = "none";
                            }
                          }
                        }
                      else if (args[i].equalsIgnoreCase("-ssl"))
                        {
                          i++;
                          if (i < args.length) 
                          {
                            this.ssl = new String(args[i]);
                            if (this.ssl == null)
                            {
                              this.ssl = "false";
                            }
                          }
                        }
                      else if (args[i].equalsIgnoreCase("-isntlmv2"))
                        {
                          i++;
                          if (i < args.length) {
                            String str = "";
                            str = new String(args[i]);
                            // "true" or "yes", trimmed and in any case, turns NTLMv2 on; any other
                            // value turns it off.
                            if ((str != null) && ((str.trim().equalsIgnoreCase("true")) || (str.trim().equalsIgnoreCase("yes"))))
                            {
                              this.isNTLMv2 = true;
                            }
                            else {
                              this.isNTLMv2 = false;
                            }
                          }
                        }
                      else if (args[i].equalsIgnoreCase("-mCount"))
                        {
                          i++;
                          if (i >= args.length) {
                            System.err.println("Usage:6 MsSqlNetTest -host <hostName> -port <portNo>  -user <userName> -password <passwd>");
                            return;
                          }
                        }
                      else if (args[i].equalsIgnoreCase("-debug"))
                        {
                        i++;
                        if(i < args.length)
                        {
                        	 String str = args[i];
                        	 // Only "true", in any case, turns debug logging on; any other value
                        	 // leaves it off.
                        	 if (str != null && str.equalsIgnoreCase("true"))
                        	 {
                        		 this.isDebug = true;
                        	 }
                        }
                        }
                      
                    }
                  }

                  StringTokenizer st = null;
                  // '|' is checked before ';'; with neither, the whole value, even an empty one,
                  // becomes one entry. E.g. "a|b" gives [a, b].
                  if(dbName.indexOf("|")> -1)
    				st = new StringTokenizer(dbName,"|");
                  else if(dbName.indexOf(";")> -1)
                	  st = new StringTokenizer(dbName,";");
                  if(st != null)
    				while(st.hasMoreTokens()){
    					dbs.add(st.nextToken());
    				}
                  else
                	  dbs.add(dbName);    
    			
                  // "~#~" becomes ';' before the split, so "q1~#~q2" gives queries [q1, q2];
                  // queryStmt itself keeps the ';'.
                  queryStmt = findAndReplaceString(queryStmt, "~#~", ";");
                  st = new StringTokenizer(queryStmt,";");
                  while(st.hasMoreTokens()){
                  	queries.add(st.nextToken());
                  }
                  
                  
                  
                  int queryCount = queries.size();
                  int count = dbs.size();
                  String query=null;
                  if(queryCount > 0)
                  	query = (String)queries.get(0);
                  else
                  	query = "SELECT * FROM MASTER.DBO.SPT_MONITOR with (NOLOCK)";
                  // Pads queries with the first query, or the default when there is none, until
                  // there is one per database; e.g. 3 databases and 1 query give [q, q, q].
                  while(queryCount<count){
                  	queries.add(query);
                  	queryCount = queries.size();
                  }
                  // Must run after parsing, because it reads userName, userPasswd, domain and
                  // isNTLMv2, and before executeQuery, which connects with the result.
                  infoProperties = getvalue();
                  if(isDebug){
                	try{	
                		// The log is opened in append mode under the install directory; if opening
                		// fails, pw stays null.
                		pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(EgInstallInfo.getInstallDir() + "/agent/logs/SQLNetLog" ,true)));	                
                	}catch(Exception e){
                		e.printStackTrace();
                	}
                  }
                   if(queryStmt!=null && queryStmt.length()>0)
                   {
                   	queryBuff = new StringBuffer(512);
                   	// The tokens EgUtils.getTokens returns for "#~#" are joined with single spaces
                   	// and trimmed, and this joined text is the query that gets executed.
                   	String[] tokens = EgUtils.getTokens(queryStmt,"#~#");
                   	if(tokens!=null && tokens.length>0)
                   	{
                   		for(int i=0;i<tokens.length;i++)
                    	{
                    		query = tokens[i];
                    		queryBuff.append(query+" ");
                    	}
                    }
                 	if(queryBuff!=null)
                 	{
                 		queryStmt = queryBuff.toString();
                 		queryStmt= queryStmt.trim();
                 	}
                   }
                     // One probe is run, with the -database value as given and the rewritten
                     // queryStmt.
                     executeQuery(dbName,queryStmt);
		}
		else 
		{
		System.err.println("Usage:6 MsSqlNetTest -host <hostName> -port <portNo>  -user <userName> -password <passwd>");
		}	
		
	}
	
	/**
	 * Appends ";ssl=request" when ssl is "true" in any case. Only the named-instance URLs tried
	 * with a port pass through here.
	 */
	private String getConString(String str)
	{
		if("true".equalsIgnoreCase(ssl)){
		str = str + ";ssl=request";
		}
	
	return new String(str);
	}
	
	public static void main(String[] args)
	{
		new SqlNetExec(args);
	}

	/**
	 * User and password are always set, so -user and -password must have been given: Properties is
	 * a Hashtable and throws NullPointerException on a null value. domain and useNTLMv2 are added
	 * only when domain is not "none".
	 */
	private Properties getvalue()
	{
		Properties info = new Properties();
		if (!(this.domain.equalsIgnoreCase("none")))
		{
			info.put("user", this.userName);
			info.put("password", this.userPasswd);
			info.put("domain", this.domain);
			info.put("useNTLMv2", this.isNTLMv2 + "");
			return info;
		}
		else
		{
				info.put("user", this.userName);
				info.put("password", this.userPasswd);
				return info;
		}
	}
	
	/**
	 * Returns the URL that executeQuery should use, or null when a default instance has no usable
	 * port, and sets firstTime false except in one case.
	 */
	private String EstablishConnection(String targetHost, String instance, String dbName, String portNo)
	{
		
		String targetHostname = IPV6Helper.getValidIPAddress(targetHost);	
		
		// null, empty, default, none or NULL all mean the default instance, which is addressed by
		// port.
		if ((instance == null) || (instance.length() == 0) || (instance.equalsIgnoreCase("default")) || (instance.equalsIgnoreCase("none"))  || (instance.equalsIgnoreCase("NULL")))
		{				
			if ((portNo != null) && (!(portNo.equalsIgnoreCase("NULL"))))
			{
				this.firstTime = false;
				// No test connection is made here, and no ssl suffix is added.
				this.useoption = "jdbc:jtds:sqlserver://" + targetHostname  + ":" + portNo + "/" + dbName;
			}
			else
			{
				this.firstTime = false;
				return null;
			}
		}
		else
		{
			// With a named instance and a port, the host:port URL is tried first, then the
			// ;INSTANCE= URL.
			if ((portNo != null) && (!(portNo.equalsIgnoreCase("NULL"))))
			{
				Connection dbCon = null;

				useoption = "jdbc:jtds:sqlserver://" + targetHostname + ":" + portNo + "/" + dbName;
				useoption = getConString(useoption);
				try{
				// Exceptions are dropped; a null connection means this URL failed.
				dbCon = newConnection(useoption, infoProperties);}catch(Exception e){}
				if(dbCon == null)
				{
					// port-based URL failed, fall back to the named instance
					useoption = "jdbc:jtds:sqlserver://" + targetHostname + "/" + dbName + ";INSTANCE=" + instance;
					useoption = getConString(useoption);
					try {
						dbCon = newConnection(useoption, infoProperties);
					} catch (Exception e) {
					}
				}
				// The test connection is closed at once and only the URL is kept. If both attempts
				// failed, firstTime stays true and the instance URL is still returned below.
				if(dbCon != null)
				{
					firstTime = false;
					try {
						dbCon.close();
					} catch (Exception e) {
					}
					return useoption;
				}
			}
			else
			{
				this.firstTime = false;
				// Without a port, the instance URL is returned without a test connection and
				// without the ssl suffix.
				useoption = "jdbc:jtds:sqlserver://" + targetHostname + "/" + dbName + ";INSTANCE=" + instance;
				return useoption;
			}
		
		}


		return this.useoption;
		
	}

	/**
	 * Always returns true, because the finally block returns true; the result is the line of
	 * measures it prints.
	 */
	public boolean executeQuery(String dbName,String queryStmt) 
	{
		if(isDebug)
		{
		pw.println("Going to execute the Query for_________"+dbName+"query_________"+queryStmt+" "+new Date());
		}
		Connection con = null;
		Statement statement = null;
		ResultSet rs = null;
                String finalUrl = "";
                try 
		{
                // Every run starts from these values, so no measure carries over from an earlier
                // call.
                availability=0;
                responseTime=-5;
                dbConnAvailable=-5;
                dbConResTime=-5;
                qryProAvailable=-5;
                qryExecTime=-5;
                noOfRecords=-5;
                  if(firstTime){
                        finalUrl=EstablishConnection(this.targetHost,instance,dbName,this.portNo);
                        }
                  else{		  
                        // swap the database part of the cached URL for the requested one
                        String connUrl=this.useoption; 
                        int uLast = connUrl.lastIndexOf('/');
                        int iLast = connUrl.indexOf(';');
                        if(iLast >= 0)
                        	finalUrl = findAndReplaceString(connUrl, connUrl.substring(uLast+1, iLast),  dbName);
                        else
                        	finalUrl = findAndReplaceString(connUrl, connUrl.substring(uLast+1),  dbName);
                  	}	
                  // EstablishConnection returns null only for a default instance with no usable
                  // port.
                  if (finalUrl == null)
                  {
                        resetValue();
                        return true;
                  }
                  try {
                        // This connection is opened and closed before tempStartTime is taken, so
                        // its time counts in neither dbConResTime nor responseTime.
                        con = newConnection(finalUrl, infoProperties);
                        if(con != null)con.close();
                  } 
                  catch (Exception e) 
                  {
                        if (con != null) 
                        {
                              try 
                              {
                              con.close();
                              } catch (Exception ie) {}
                        }// end if
                  }//end catch
                   long  tempStartTime = System.currentTimeMillis();
                  if(isDebug)
                		  pw.println(" Response time  is being computed from for db "+dbName+"  ____________"+new Date()+" Milli secs "+new Date());

				  try 
				  {
				  if(isDebug)
					  pw.println(" Going to get connection_________"+new Date());	
				  // newConnection returns null instead of throwing when the connect fails, so the
				  // null check below is what detects a failure.
				  con = newConnection(finalUrl, infoProperties);
				  if(isDebug)
				  	pw.println(" After getting connection_________"+new Date());
				  } 
				  catch(Exception e) 
				  {
				  dbConnAvailable=0;
				  dbConResTime=-5;
				  } 
                if (con == null) {
                 //there is no point in continuing further. Return now.
                 	resetValue();
                 	return true;
               
                }
                  if(isDebug)pw.println("Going to set transaction params_________"+new Date());
                  // The probe runs without auto-commit at READ_UNCOMMITTED, and con.commit below
                  // ends the transaction; both setting calls fall inside the connection time.
                  con.setAutoCommit(false);
                  con.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
                  if(isDebug)pw.println("After setting transaction params_________"+new Date());
                  dbConnAvailable = 100;
                  // Seconds since tempStartTime; e.g. 250 ms gives 0.25.
                  dbConResTime=(System.currentTimeMillis() - tempStartTime)/1000.0;
                 if(dbConnAvailable == 100)availability=100;
                  	else availability=0;  
                   if(isDebug){
                		  pw.println(" DB Response time  computed from for db "+dbName+"  ____________"+dbConResTime);
                		  pw.println(" Going to create statement object_________"+new Date());
                  }
			statement = con.createStatement();
			if(isDebug)pw.println("Statement object created________"+new Date());
			long queryStartTime = System.currentTimeMillis();
                  // Executing the query
                  if(statement != null)
                  {
			rs = statement.executeQuery(queryStmt);
                  }
			if(isDebug)pw.println("After Query exection_______"+rs+" time is "+new Date());
		    	if(rs != null)
		    	{
		    		// Query is getting executed
		    		noOfRecords = 0;
		    		qryProAvailable=100;
		    		// Taken before the rows are read, so row counting is left out of qryExecTime
		    		// but included in responseTime.
		    		qryExecTime=(System.currentTimeMillis() - queryStartTime)/1000.0;		    		
				// A failure while reading rows sets noOfRecords to 0 but keeps qryProAvailable at
				// 100.
				try{
				// Trying to retrieve records from resultset 
		    			while(rs.next()) 
		    			{
		    				noOfRecords++;	
		    			}
		    		}
		    		catch(Exception e){noOfRecords=0;}
		    	}
		    	else
		    	{
		    		// Query is not getting executed
		    		qryProAvailable=0;
		    		qryExecTime=-5;
		    	}
		         long tempEndTime =  System.currentTimeMillis();
		          // Covers connecting, the transaction settings, the query and the row count.
		          if(availability == 100)
		          	responseTime=(tempEndTime-tempStartTime)/1000.0;
		          else
		          	responseTime=-5;     
		          if(isDebug)
		        	  pw.println(" Total  Response time  computed from for db "+dbName+"  ____________"+responseTime);	   
			rs.close();
			statement.close();
			con.commit();
			con.close();
			}
		 catch (Exception e) 
		{
                  
                  // Any exception after the connection was made ends here, and resetValue then
                  // copies dbConResTime into responseTime. E.g. a failed query after a 0.3 s
                  // connect prints "100,0.3,100,0.3,0,-5.0,-5".
                  e.printStackTrace();
                 if(rs!=null){
                  	try{
                     		  rs.close();
                  	}
                  	catch(Exception ex){e.printStackTrace();}
                  }
                  if(statement!=null){
                  	try{
                  	    	statement.close();
                  	}
                  	catch(Exception ex){	e.printStackTrace(); }
                  }
                  	try{
                  
                   		con.close();
                   }catch(Exception ex){e.printStackTrace();}
                 resetValue();
                 flag=true;
                 return true;
                
            } finally {
		//availability,responseTime,dbConnAvailable,dbConResTime,qryProAvailable,qryExecTime,noOfRecords
		if(isDebug)pw.println("Final results  : db "+dbName+" availability "+availability+"Total  responseTime "+responseTime+" dbConnAvailable "+dbConnAvailable+" dbConResTime "+dbConResTime+" qryProAvailable "+qryProAvailable+" qryExecTime  "+qryExecTime+" noOfRecords "+noOfRecords);
		// Printed exactly once per call on every path, including the early returns; e.g.
		// "100,0.41,100,0.25,100,0.12,3".
		System.out.println(availability+","+responseTime+","+dbConnAvailable+","+dbConResTime+","+qryProAvailable+","+qryExecTime+","+noOfRecords );
		// The debug log is closed at the end of the call.
		if(pw!=null)
			pw.close();
		return true;
			}
	 }
		
	
       
	/**
	 * Used on every failure path. responseTime takes the connection time, which is still -5 when
	 * no connection was made, and the query is marked unavailable.
	 */
	private void resetValue()
	{
	
	responseTime = dbConResTime;
	qryProAvailable=0;
	if(isPassive){
		availability=-5;
		responseTime= -5;
		dbConResTime=-5;
		qryProAvailable=-5;
		qryExecTime=-5;  
		noOfRecords=-5;
		}

	}
  	
	/**
	 * Loads the jTDS driver reflectively, registers it, connects through the Driver itself rather
	 * than DriverManager, and deregisters it in finally. Any exception gives null, and so does a
	 * URL the driver does not accept, because Driver.connect returns null then.
	 */
	private Connection newConnection(final String dbUrl, final Properties dbAttrs)
			throws SQLException {
	
		Connection dbCon = null;
		long started = System.currentTimeMillis();
		Driver driver = null;
		try {

			// A new driver instance is registered on every call and deregistered in the finally.
			driver = (Driver) Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
			DriverManager.registerDriver(driver);
			
			dbCon = driver.connect(dbUrl, dbAttrs);
		} catch (Exception ex) {
		long ended = System.currentTimeMillis();
			if ((ended - started) >= 60000) {
				started = ended;

			}
			dbCon = null;
		} finally { try { DriverManager.deregisterDriver(driver); } catch (SQLException e) {} }
		
		return dbCon;
	}

/**
 * Replaces each non-overlapping occurrence from left to right; e.g. ("a~#~b~#~", "~#~", ";") gives
 * "a;b;". The final check only skips appending an empty remainder.
 */
private String findAndReplaceString(String inputStr, String strFindText,String strReplaceText)
{
        int startPos = -1;
        StringBuffer StrBuffer = new StringBuffer();
        String remainingStr = inputStr;

        while((startPos = remainingStr.indexOf(strFindText)) > -1)
        {
                StrBuffer.append(remainingStr.substring(0,remainingStr.indexOf(strFindText))+strReplaceText);
                remainingStr = remainingStr.substring(remainingStr.indexOf(strFindText)+strFindText.length(), remainingStr.length());
        }
        if(remainingStr.length()>0)
        {
                StrBuffer.append(remainingStr);
        }
        return StrBuffer.toString();
    }
}
