/*
 * Opens a SQL Server connection through the jTDS driver, runs a caller-supplied index
 * fragmentation query inside a chosen database on a worker thread, and sorts the rows into high
 * and very-high buckets. setConnection fills the shared conn and stmt fields; executeThread then
 * starts a RunThread, which calls back into getFragmentationStatistics, while monitorThread polls
 * the worker every 10 seconds until it ends or the timeout passes. Results are left in the result
 * array rather than returned. On timeout or failure the shared statement is cancelled, the worker
 * interrupted and the connection released, so setConnection must be called again before the next
 * run.
 */
import com.eg.IPV6Helper;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

public class MsSqlIndexFragHelper extends EgTest {


	
	/**
	 * Set true by monitorThread only when the worker finished with SUCCESS, and false on each of
	 * its error paths; executeThread reads it afterwards to decide whether to release the
	 * connection.
	 */
	boolean executionFlag = false;
	
	/**
	 * conn, stmt and rs are shared between the caller thread and the RunThread worker, so
	 * monitorThread can cancel the statement the worker is executing.
	 */
	Connection conn = null;
	Statement stmt = null;
	ResultSet rs = null;
	public String useoption = "";
	private boolean firstTime = true;
	boolean debug = false;
	/**
	 * After a successful query: index 0 holds the two counts [high, very high] as Doubles, index 1
	 * the high rows, index 2 the very-high rows; all three are null after a failed query.
	 */
	ArrayList[] result = new ArrayList[3];
	
	
	/**
	 * Returns false only when getConnection yields null or throws; if createStatement fails the
	 * connection is released but true is still returned, leaving stmt null.
	 */
	public boolean setConnection(String host,String port,String username,String password,String domain,String instance,String ssl,boolean useNtlmV2) {
		
		try {
		
		// Always connects to master; the database to inspect is switched later with a USE
		// statement in getFragmentationStatistics.
		conn = getConnection(host,port, "master", username,password,domain,instance,ssl,useNtlmV2);
		// getConnection reports failure by returning null rather than throwing, so null is turned
		// into an exception to reach the common failure path.
		if(conn == null)
			throw new SQLException("Connection is null");
		
		if(debug)
		System.out.println("MsSqlIndexFragHelper: Database Connection Established Successfully" + host);
		
		try{
			stmt = conn.createStatement();
			
			
		}catch(Exception ee){
				ee.printStackTrace();
				logToErrorFile("ERROR:", "MsSqlIndexFragHelper Failed to Create Statement targetHost :" + host+" Port :"+ port+" Instance : "+ instance, ee.toString());
				this.releaseConnection();
		}
		
		return true;
	}catch(Exception e) {
		System.out.println("MsSqlIndexFragHelper: Database Connection Failed" + host);
		if(debug){
			System.out.println("MsSqlIndexFragHelper: Database Connection Failed" + host);
		}
		logToErrorFile("ERROR:", "MsSqlIndexFragHelper : Database Connection Failed targetHost :" + host+" Port :"+ port+" Instance : "+ instance, e.toString());
		e.printStackTrace();
		this.releaseConnection();
		return false;
	}
	}
	
	/**
	 * Each close sits in its own try so a failure on one resource does not skip the others; a
	 * field is nulled only when its close throws, otherwise it keeps a reference to the closed
	 * object.
	 */
	public void releaseConnection(){
		
		
		if(debug)
			System.out.println("MsSqlIndexFragHelper: release Connection called " + targetHost);
		if(rs !=null) {
      	  try{
      		  rs.close();
      	  }catch(Exception e){
      		  rs = null;
      	  }
        }
		if(stmt != null) {
			// Cancelling first stops a query that the worker thread may still be running before
			// the statement is closed.
			try{ stmt.cancel(); }catch(Exception e){}
          try {
        	  stmt.close();
          } catch (Exception e) {
        	  stmt = null;
          }
        } // end of if (stmt != null)
        if (conn != null) {
          try {
          conn.close();
          } catch (Exception e) {
        	  conn = null;
          
          }
        } // end of if (conn != null)
	}
	
	/**
	 * Blocks the caller until the worker finishes or the timeout passes. The sysPartitionId
	 * argument is handed to RunThread as the SQL text that getFragmentationStatistics executes;
	 * timeout is in milliseconds.
	 */
	public void executeThread(String schema, String sysPartitionId,String fieldSep,long timeout,double highlimit,double veryhighlimit) {
		RunThread ds =
	            new RunThread(this,schema, sysPartitionId,fieldSep,highlimit,veryhighlimit);
	    if(debug)
	    System.out.println("MsSqlIndexFragHelper: executeThread RunThread created for schema " + schema );
		try {
			if(debug)
			System.out.println("MsSqlIndexFragHelper: executeThread Going to create  monitorThread  for schema " + schema );
			monitorThread(ds, schema, timeout);
		} catch (Exception e) {
			if(debug)
			System.out.println("MsSqlIndexFragHelper: Exception while creating monitorThread for schema " + schema );
			e.printStackTrace();
		}
		
		// monitorThread throws on every error path, and that exception is swallowed above, so this
		// flag is the only signal of failure that reaches this point.
		if (executionFlag != true) {
			System.out.println("MsSqlIndexFragHelper: Execution flag is flase for  for schema " + schema );
			logToErrorFile("MsSqlIndexFragHelper", " Failed to estimate for schema ", schema);
			if(debug)
			System.out.println("MsSqlIndexFragHelper: Execution flag is flase for  for schema " + schema );
			logToErrorFile("MsSqlIndexFragHelper", " Failed to estimate for schema ", schema);
			this.releaseConnection();
		}
	}

	/**
	 * Sleeps 10 seconds before the first check, so even a fast query costs at least that long. The
	 * timeout is checked only between 10-second sleeps: with timeout 25000 the checks fall near 10
	 * s, 20 s and 30 s, so the worker may overrun by up to one interval.
	 */
	protected boolean monitorThread(RunThread ds, String entity, long timeout) throws Exception {
		ds.start();
		long start = System.currentTimeMillis();
		long waitInterval = 10000;
		try{
			Thread.sleep(waitInterval);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
		
		long elapsed=System.currentTimeMillis()-start;
		if(debug)
			System.out.println("Monitoring Thread for timeout started at " + new Date());
		while(ds.isAlive() && elapsed < timeout) {
			if(debug)
			System.out.println("MsSqlIndexFragHelper: Execution for "+ entity + " still alive"+" "+ new Date());
			try{
			Thread.sleep(waitInterval);
			}catch(InterruptedException e){
				if(debug)
				System.out.println("MsSqlIndexFragHelper: Exception  for "+ entity + " still alive"+" "+ new Date());
				e.printStackTrace();
			}
			elapsed=System.currentTimeMillis()-start;
		}
		
		if(debug)
			System.out.println("Monitoring Thread for timeout end at " + new Date());
		
		boolean err=false;
		String errmsg="";
		// Outcome table: worker still alive means timed out; finished with SUCCESS means success;
		// finished with ERR means it failed with an exception; finished still UNSET means run
		// ended without setting a status, such as an Error escaping its catch of Exception.
		if(ds.isAlive()) {
			if (ds.status==RunThread.ERR) {
				/*exception occured*/
				err=true;
				errmsg=" timed out with exception.";
				executionFlag = false;
			} else {
				err=true;
				errmsg=" timed out.";
				
			}
		} else {
			if(debug)
				System.out.println("Execution for "+ entity + " completed successfully in "
						+ (elapsed)+ " ms.");
			
			if(ds.status==RunThread.SUCCESS) {
				if(debug) 
				System.out.println("MsSqlIndexFragHelper: RunThread Success  for "+ entity + " Success"+" "+ new Date());
			} else if (ds.status==RunThread.ERR) {
				err=true;
				errmsg=" got done with exception.";
				if(debug) 
					System.out.println("MsSqlIndexFragHelper: Exception  for "+ entity + "  "+errmsg+" "+ new Date());
			} else {
				err=true;
				errmsg=" aborted without exception";
				if(debug) 
					System.out.println("MsSqlIndexFragHelper: Exception  for "+ entity + "  "+errmsg+" "+ new Date());
			}
		} 

		// Closing the result set and cancelling the statement unblocks the worker's JDBC call
		// before the interrupt; the thrown exception tells executeThread to release the
		// connection.
		if (err) {
			executionFlag = false;
			/* call cancel() on the running statement */
			try {
				if(rs !=null) {
		        	  try{
		        		  rs.close();
		        	  }catch(Exception e){
		        		  rs = null;
		        	  }
		          }
				if (stmt != null) {
					if(debug)
					System.out.println("MsSqlIndexFragHelper: Before calling calleaable statement.cancel " + new Date());
					stmt.cancel();
					System.out.println("MsSqlIndexFragHelper: After  calling calleaable statement.cancel " + new Date());
					if(debug)
						System.out.println("MsSqlIndexFragHelper: After  calling calleaable statement.cancel " + new Date());
				}
					
			} catch(Exception e) {
				if(debug)
				System.out.println("MsSqlIndexFragHelper: Exception  calling calleaable statement.cancel   " + new Date());
				e.printStackTrace();
			}
			
			ds.interrupt();
			Thread.currentThread().yield();
			System.out.println("Error: Thread "+errmsg);
			// this.entity is the object field, while the message text uses the entity parameter
			// passed in.
			logToErrorFile("ERROR", this.entity , "Object " + entity + errmsg);
			throw new Exception("Thread "+errmsg);
		}
		executionFlag = true;
		return executionFlag;

	}
	
	/**
	 * Carries one run's arguments to the worker and reports the outcome through status, which
	 * moves from UNSET to either SUCCESS or ERR.
	 */
	static class RunThread extends Thread {
		protected final static int UNSET=0;
		protected final static int SUCCESS=1;
		protected final static int ERR=-1;
		
		protected int status;
		String schema="";
		double highlimit=30;
		double veryhighlimit=50;
		String fieldSep="*";
		String query="";
		private final MsSqlIndexFragHelper owner;
		/**
		 * The field defaults assigned first are immediately overwritten by the constructor
		 * arguments.
		 */
		RunThread( MsSqlIndexFragHelper owner1,String schema, String query,String fieldSep,double highlimit1,double veryhighlimit1) {
			owner = owner1;
			status = UNSET;
			this.schema = "";
			this.highlimit = 30;
			this.veryhighlimit = 50;
			this.fieldSep = "*";
			this.query = "";
			
			this.schema = schema;
			this.query = query;
			this.fieldSep = fieldSep;
			this.highlimit = highlimit1;
			this.veryhighlimit = veryhighlimit1;
		
		}

		public void run() {
			try {
				
				// Without a connection the query is skipped and the run is reported as ERR.
				if(owner.conn == null){
					System.out.println("MsSqlIndexFragHelper:RunThread:run() method connection is null ");
					status = ERR;
					return;
				}
				// Internal debug block
				if(owner.debug)
				System.out.println("MsSqlIndexFragHelper: Before  before calling  statement.Exeuctee   " + schema +" "+ new Date());
				// Results go into owner.result. getFragmentationStatistics catches its own query
				// exceptions, so a failed query still reaches SUCCESS here, with all three result
				// entries null.
				owner.getFragmentationStatistics( schema,query, this.fieldSep,this.highlimit,this.veryhighlimit);
				// Internal debug block
				if(owner.debug)
				System.out.println("MsSqlIndexFragHelper: AFter  calling calleaable statement.Exeuctee   " + schema +" "+ new Date());

				status = SUCCESS;

			} catch (Exception e) {
				
				owner.logToErrorFile("ERROR", owner.entity, "Exception while executing index fragmentation check for object " + schema + "  "+e.toString());
				e.printStackTrace();
				status = ERR;
			}
		}
	}

	
	/**
	 * Nulling the parameter affects only the local copy; the caller's field keeps its reference.
	 */
	private void closeRS(ResultSet rs) {
	    if (rs != null) {
	      try {
	        rs.close();
	      } catch (Exception e) {
	        e.printStackTrace();
	      } finally {
	        rs = null;
	      }
	    }
	  }
	 
	 private void closeStmt(Statement st) {
	    if (st != null) {
	      try {
	        st.close();
	      } catch (Exception e) {
	        e.printStackTrace();
	      } catch (Throwable e) {
	        e.printStackTrace();
	      } finally {
	        st = null;
	      }
	    }
	  }
	 
	 private String getConString(String useSsl, String connectionString) {
	    String connString = null;
	    if ("true".equalsIgnoreCase(useSsl)) {
	      connString = connectionString + ";" + "ssl=request";
	    }
	    else {
	    	connString = connectionString;
	    }
	    return new String(connString);
	  }
	  
  	/**
  	 * Any domain other than "none" in any case adds the domain and the useNTLMv2 flag as the text
  	 * "true" or "false", which jTDS uses for Windows authentication; domain must not be null,
  	 * which getConnection ensures.
  	 */
  	private Properties getvalue(String userName, String Password, String domain,boolean useNtlmV2) {
      	Properties p = new Properties();
   
      	if (!(domain.equalsIgnoreCase("none"))) {
      		p.put("user", userName);
      		p.put("password", Password);
      		p.put("domain", domain);
      		p.put("useNTLMv2", useNtlmV2+"");
      		
      		return p;
      	} else {
      		p.put("user", userName);
      		p.put("password", Password);
      		return p;
      	}
      	
  		
      }
  	
  	/**
  	 * Returns null instead of throwing on every failure. The host is first passed through
  	 * IPV6Helper.getValidIPAddress before it is placed into the URL.
  	 */
  	private Connection getConnection(String host, String port, String database, String userName, 
      		String Password, String domain, String instance, String useSsl, boolean useNtlmV2) {
      
  		String validIPAddress = IPV6Helper.getValidIPAddress(host);
      	String url ="";
      	Connection con = null;


      	String driverName = "net.sourceforge.jtds.jdbc.Driver";
      	String mssql_url = "jdbc:jtds:sqlserver://";
      	try {
      		
      		if(domain == null)
      			domain = "none";
      		Class.forName(driverName);  
      		
      		if(instance !=null && (instance.length()!=0) && ! (instance.equalsIgnoreCase("default")) && ! (instance.equalsIgnoreCase("none")) ){
      		
      		url = mssql_url + validIPAddress + "/" + database + ";INSTANCE=" + instance + ";charset=utf8";
      		
	          }else{
	          	 url = mssql_url + validIPAddress + ":" + port + "/"+ database +  ";charset=utf8";
	          	
	          }
      		
      		if(useSsl != null && "true".equalsIgnoreCase(useSsl))
      			url = url+";ssl=request";
      		
      		String tempURL1 = url;
         
      		Properties props = getvalue(userName, Password, domain,useNtlmV2);
      		con = newConnection(url, props);

      		// Fallback: retry with the host:port form; the rebuilt URL differs from the first only
      		// when a named instance was used, so otherwise no second attempt is made.
      		if(con==null) {
      			logToErrorFile(this.getClass().getName(), " MsSql db Connection  is null in "+ "MsSqlIndexFragTest  ", " Host IP Address is  " + host);
      			if(port != null || !port.equalsIgnoreCase("NULL")){ 
      	          	 url = mssql_url + validIPAddress + ":" + port + "/"+ database + ";charset=utf8";
      	          	 if(useSsl != null && "true".equalsIgnoreCase(useSsl))
      	        		  url = url+";ssl=request";
      	          	 
      	          	 if(!url.equalsIgnoreCase(tempURL1)){ 
      	          		con = newConnection(url, props);
      	          	}
      	         if(con==null) {
      	      			logToErrorFile(this.getClass().getName(), " MsSql db Connection  is null in "+ "MsSqlIndexFragTest ", " Host IP Address is  " + host);
      	      			return null;
      	      			
      	         }
      		
      			}
      		}
  	     
      		// READ UNCOMMITTED lets the monitoring query read without waiting on locks held by
      		// other sessions.
      		con.setAutoCommit(false);
      		con.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
      		return con;
      		
      		
      	} catch (Exception e) {
      		System.err.println("Failed to establish a MsSql db connection with " + host);
      		e.printStackTrace();
      		logToErrorFile("Error : ", "MsSqlIndexFragTest ", " Failed to establish a MsSql db connection with " + host);
      		// A connection opened before the failure is closed so it does not leak when null is
      		// returned.
      		if (con!=null) {
      			try{
      				con.close();
      			} catch (Exception ex) {
      				con = null;
      			}
      		}
      		
      		return null;
      	} 
      }
  	
	
/**
 * dumpFileName names the database to switch into. The query must return, by position, database
 * (1), object (3), index (4), partition (5), index type (6) and average fragmentation percent (7);
 * column 2 is not read.
 */
public void  getFragmentationStatistics( String dumpFileName,String queryString,String fieldSepearator,double hilmt, double verhilmt) {
		
		

			if(conn == null){
				return;
			}
			
			ArrayList High = new ArrayList();
			ArrayList VeryHigh = new ArrayList();
			ArrayList counts = new ArrayList();
			// Resetting to nulls ensures a failed query never leaves the previous run's data in
			// result.
			result = new ArrayList[3];
			result[0] = null;
			result[1] = null;
			result[2] = null;
			int highCount = 0;
			
			int veryHighcount = 0;
			if (rs != null) {
		        try {
		          rs.close();
		        } catch (Exception e) {
		        	rs = null;
		        }
		      }
		     // Recreates the statement if setConnection could not create it; a failure here is
		     // ignored, so the later execute calls throw and are caught.
		     if(stmt == null){
		    	 try{
		    	 this.stmt = this.conn.createStatement();
		    	 }catch(Exception ee){}
		     }
			try{

				 // Internal debug block
				 
		          	System.out.println("MsSqlIndexFragHelper: getFragmentationStatistics method Before executeQuery:" + new Date());
		          	System.out.println("MsSqlIndexFragHelper:---------------------------> " + queryString);
		          	if(debug) 
		          		System.out.println("MsSqlIndexFragHelper: getFragmentationStatistics method Before executeQuery" + new Date());
		          	
		        	

		        // Internal debug block
		          if(debug) 
		          	System.out.println("MsSqlIndexFragHelper: getFragmentationStatistics method .Query  is "+ queryString);
		          	
		          // A failed USE is ignored, so the query then runs in whatever database the
		          // session is already in, master at first.
		          try{
		              // double quotes inside the quoted identifier are escaped by doubling them
		              this.stmt.execute("Use \""+ (dumpFileName == null ? null : dumpFileName.replace("\"", "\"\"")) + "\"");
		              
		            
		            }catch(Exception ee){}
		            System.out.println("Schema===================>>>>>>" + dumpFileName);
				rs = this.stmt.executeQuery(queryString);
				
				
				System.out.println("rs===================>>>>>>" + rs);
				
				 // Internal debug block
				 
		          	System.out.println("MsSqlIndexFragHelper: getFragmentationStatistics method After executeQuery:" + new Date());
		          	
		          	if(debug) 
		          		System.out.println("MsSqlIndexFragHelper: getFragmentationStatistics method After executeQuery" + new Date());
		          	

		        // Internal debug block
				
				String s1 = "";
				double check_val = -5.0;
				
				while(rs.next()) {
					String database_name = rs.getString(1);
					String object_name =rs.getString(3);
					String index_name =rs.getString(4);
					String partition_number =rs.getString(5);
					String index_type =rs.getString(6);
					String avg_frag_percent =rs.getString(7);
					// Values that do not parse as numbers become -5.0, which keeps them out of
					// both buckets unless the high limit is at or below -5.
					double i_avg_val=-5.0;
					
					try{
						i_avg_val = Double.parseDouble(avg_frag_percent);
					}catch(Exception e){
						i_avg_val = -5.0;
					}
					
					
					// Null, empty or the literal text "null" in any case are shown as "-".
					if (database_name == null || database_name.equalsIgnoreCase("null") || database_name.length() == 0)
						database_name = "-";
					
					if (object_name == null || object_name.equalsIgnoreCase("null") || object_name.length() == 0)
						object_name = "-";
					
					if (index_name == null || index_name.equalsIgnoreCase("null") || index_name.length() == 0)
						index_name = "-";
					
					if (partition_number == null || partition_number.equalsIgnoreCase("null") || partition_number.length() == 0)
						partition_number = "-";
					
					if (index_type == null || index_type.equalsIgnoreCase("null") || index_type.length() == 0)
						index_type = "-";
					
					if (avg_frag_percent == null || avg_frag_percent.equalsIgnoreCase("null") || avg_frag_percent.length() == 0)
						avg_frag_percent = "-";
					
					
					// Names longer than 64 characters are cut to 63, e.g. a 70-character name
					// keeps its first 63; exactly 64 characters is kept whole.
					if(index_name.length() > 64){
						index_name = index_name.substring(0,((64 -1)));
					}
					
					if(index_type.length() > 64){
						index_type = index_type.substring(0,((64 -1)));
					}
					
					// The database name is not part of the row; with the default separator a row
					// reads object*index*partition*type*percent.
					s1 = (object_name + fieldSepearator + index_name + fieldSepearator + partition_number+ fieldSepearator + index_type + fieldSepearator + avg_frag_percent);
					// With limits 30 and 50: 42.7 goes to High, 50 and above to VeryHigh, 12 is
					// dropped and counted nowhere.
					if(i_avg_val>=hilmt && i_avg_val<verhilmt) {
						highCount++;
						High.add(s1);
					} else if(i_avg_val>=verhilmt) {
						veryHighcount++;
						VeryHigh.add(s1);
					}  

				}


				
				
				counts.add(new Double((double)highCount));
				counts.add(new Double((double)veryHighcount));
				result[0] = counts;
				result[1] = High;
				result[2] = VeryHigh;
				
				// Passes the field rs, which closes the result set but leaves the field pointing
				// at it.
				closeRS(rs);
				
				return ;
				
			}catch(Exception e){
				e.printStackTrace();
				closeRS(rs);
				
				return ;
			}  // end of try-catch

		}
	


/**
 * Creates and registers a fresh jTDS driver, connects through it directly, then deregisters it in
 * finally; connect returns null when the driver does not accept the URL. Any exception is logged
 * and turned into a null return.
 */
private Connection newConnection(String url, Properties props) throws SQLException {
		Connection con = null;
		Driver driver = null;
		long start_tst = System.currentTimeMillis();

		try {

			driver = (Driver) Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();

			DriverManager.registerDriver(driver);
			con = driver.connect(url, props);

		} //end of try
		catch (Exception e) {
			System.out.println("Error  while getting connection for " + getClass().getName()+ " Test..." + e.getMessage());
			logToErrorFile("ERROR", "MsSqlIndexFragTest Error while getting connection  URL is::" + url + " Exception", e.getMessage().toString());
			long curr_tst = System.currentTimeMillis();
			// A failure that took a minute or more is logged a second time as a stuck connection
			// attempt.
			if ((curr_tst - start_tst) >= (60 * 1000)) {
				System.out.println(getClass().getName() + " test got stuck while getting connection...");
				logToErrorFile("ERROR", "MsSqlIndexFragTest test got stuck while getting connection... URL is::" + url + " Exception", e.getMessage().toString());
				start_tst = curr_tst;
			}
			return null;
		} //end of catch
		finally { try { DriverManager.deregisterDriver(driver); } catch (SQLException e) {} }


		return con;
	}
}
