/*
 * Opens a JDBC connection to an Oracle database on its own thread, runs the test object's query
 * and writes connection and query availability, timings and response time back into that shared
 * test object. The constructor starts the thread at once, so every test field that run reads must
 * be set before construction. A polling caller watches the public done flag, then reads names and
 * values, which hold the NAME and value columns row by row in matching order, and ddString, which
 * holds a stack trace after a failure. Timings are in seconds, and -5 marks a step that did not
 * succeed.
 */
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

public class OraSqlNetHelper extends Thread{

	/**
	 * Set to true before run returns normally or after it catches an Exception, so a waiting
	 * caller can stop polling; it is never reset.
	 */
	public boolean done = false;
	private OraSqlNetTest test = null;
	/**
	 * Parallel lists: entry i of names is a row's NAME and entry i of values is that row's value
	 * as a Double. Both stay null when no result set was read and are set back to null after an
	 * exception.
	 */
	public ArrayList names = null;
	public ArrayList values = null;
	/**
	 * Stack trace text of the last connection or query failure; stays empty when none occurred.
	 */
	public String ddString = "";
	
		/**
		 * Because start is called here, run may begin before the caller gets the new object back.
		 */
		public OraSqlNetHelper(OraSqlNetTest test){
			this.test = test;
			start();		
		}	
			/**
			   Connects to the database, runs the query of the test and stores
			   the timings, availability and query results in the test object.
			 */
			public void run() {		
				  Connection connection = null;
				  ResultSet rs = null;
				  Statement stmt = null;
				  String connStr = "";
				try {					
					// A configured service name gives host:port/service. Otherwise a multitenant
					// database that is not the container database gets host:port/SID, and anything
					// else gets host:port:SID; for example host db1, port 1521 and SID ORCL give
					// jdbc:oracle:thin:@db1:1521:ORCL.
					if(test.service) {
				  		  connStr = new String("jdbc:oracle:thin:@//" + test.targetHost + ":" + test.portNo + "/" + test.serviceName);
					}else {
						if (test.isMultitenantDb && !test.isCDB ) 
							connStr = new StringBuffer().append("jdbc:oracle:thin:@").append(test.targetHost).append(":").append(test.portNo).append("/").append(test.oraSid).toString();
						else 
							connStr = new StringBuffer().append("jdbc:oracle:thin:@").append(test.targetHost).append(":").append(test.portNo).append(":").append(test.oraSid).toString();
					}
						  // Connection time is measured from here, so it includes building the
						  // properties and loading the driver.
						  long dbConnStartTime = System.currentTimeMillis();
				  		  Properties prop = new Properties();
						  prop.put("user", test.userName);
						  prop.put("password", test.userPasswd);
									
				  		  try {
				        	  // A failed attempt usually shows up as a null connection, because
				        	  // newConnection catches Exception itself.
				        	  connection = this.newConnection(connStr,prop); 
							// retry using the SID as a service name
							if (connection == null && connStr.indexOf("/") < 0) {
								// Only the host:port:SID form has no slash, so only that form is
								// retried, as host:port/SID.
								connStr  = new StringBuffer().append("jdbc:oracle:thin:@").append(test.targetHost).append(":").append(test.portNo).append("/").append(test.oraSid).toString();
								// The start time is reset so the failed first attempt is not
								// counted in the connection time.
								dbConnStartTime = System.currentTimeMillis();
								connection = this.newConnection(connStr,prop);
								// the SID works as a service name, so remember it as such
								if (connection != null) {
									// With service now true, the next run builds the service URL
									// from the start.
									test.service = true;
									test.serviceName = test.oraSid; 
								}
								
							}
						  } catch (Exception e) {
							  test.dbConnAvailable = 0;
							  test.dbConnTime = -5;
							  done = true;
						  } //end catch
						  // On failure run ends here with names and values still null, which the
						  // polling caller treats as a failed run.
						  if (connection == null) {
								done = true;
								return;
						  } //end if 

						  long qryStartTime = 0;  
						  if(connection != null) {
							test.dbConnAvailable = 100;
							long currTime = System.currentTimeMillis();
							// Elapsed milliseconds over 1000.0 give fractional seconds; 1250 ms
							// becomes 1.25.
							test.dbConnTime = ((currTime - dbConnStartTime)/1000.0);
						    qryStartTime = System.currentTimeMillis(); 
						    stmt = connection.createStatement();
						    if (stmt != null)
						        rs = stmt.executeQuery(test.queryStmt);
						  } //end if connection not null.
					  
						  if (rs != null) {											
							test.noOfRecords = 0;
							test.qryProAvailable = 100;
							long currTime = System.currentTimeMillis();
							test.qryExeTime = ((currTime - qryStartTime)/1000.0);
							names = new ArrayList();
							values = new ArrayList();							
							
							  try {
								// Each row must have NAME and value columns. A read error sets the
								// count to 0 but keeps the rows already added.
								while(rs.next()) {
									String name = rs.getString("NAME");
									double value = rs.getDouble("value");
									names.add(name);
									values.add(new Double(value));
									test.noOfRecords++;
									
								} //end while
							  } catch (Exception e) {
								  test.noOfRecords = 0;
						      } //end try catch
						  } else {
							  test.qryProAvailable = -5;
							  test.qryExeTime = -5;
						  } //end if else
						  // Overall availability is 100 only when both the connection and the
						  // query succeeded, otherwise 0.
						  if((test.dbConnAvailable == 100) && (test.qryProAvailable == 100)) {
							test.availability = 100;
						  } else {
							test.availability = 0;
						  }
							rs.close();
							stmt.close();
							connection.close();
							// Response time covers connection and query together and starts at
							// dbConnStartTime, which a retry may have moved later.
							long endTime = System.currentTimeMillis();
							if(test.availability == 100) {								
								test.responseTime = ((endTime - dbConnStartTime)/1000.0);
							} else {								
								test.responseTime = -5;
							} //end if else
							
							done = true;
				}catch(Exception e){
					System.out.println("OraSqlNetTest failed "+e.toString() + " "+connStr+" "+ test.userName);
					try {
						if (rs != null) {
							rs.close();
						}
					} catch (Exception ignore){}
					try {
						if (stmt != null) {
							stmt.close();
						}
					} catch (Exception ignore){}
					try {
						if (connection != null) {
							connection.close();
						}
					} catch (Exception ignore){}
					names = null;
					values = null;
					done = true;					
					ddString  = EgInstallInfo.getStackTraceAsString(e);
				}
			}
			
			/* create a new connection
			 */
			  private Connection newConnection(String connect, Properties prop) throws java.sql.SQLException {
				    // Loads the Oracle thin driver by class name, registers it, connects with the
				    // user and password properties, and deregisters the driver in finally. Any
				    // Exception is printed, its stack trace is stored in ddString, and null is
				    // returned.
				    Connection conn = null;
					long connectionStartTime = System.currentTimeMillis();
				    Driver dr = null;
				    try {
				      String jdbcDriver = "oracle.jdbc.driver.OracleDriver";
				      dr = (Driver) Class.forName(jdbcDriver).newInstance();
				      DriverManager.registerDriver(dr);
				      conn = dr.connect(connect,prop);
				      

				    } catch (Exception e) {				    	
				    	  System.out.println("Error  while getting connection for ORA SQLNET Test..."+e.getMessage());
				    	  ddString  = EgInstallInfo.getStackTraceAsString(e);								        	  
				    	  long currtime = System.currentTimeMillis();				    	  
				    	  // connectionStartTime is set at method entry, so this message appears
				    	  // only when the failed attempt itself took at least 60000 ms.
				    	  if((currtime - connectionStartTime) >= 60000) {
				    		  System.out.println("ORA SQLNET  test got stuck while getting connection...");
				    		  connectionStartTime = currtime;
				    	  }
				     } finally { try { DriverManager.deregisterDriver(dr); } catch (SQLException e) {} }
				   return conn;
				}
}
