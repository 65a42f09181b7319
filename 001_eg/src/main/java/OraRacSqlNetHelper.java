/*
 * Runs one connect-and-query probe on its own thread for an OraRacSqlNetTest and writes the
 * timings and availability into that test's fields. The constructor starts the thread at once. run
 * connects through ConnectionManager with the test's settings, executes test.queryStmt, and
 * collects the NAME and value columns into names and values. Where it records a failure, it uses
 * -5 for times and 0 for connection availability, and done marks that run has ended.
 */
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;


public class OraRacSqlNetHelper extends Thread
{
	/**
	 * Set on every path through run that ends normally or by an Exception, so a caller can tell
	 * the probe has finished.
	 */
	public boolean done = false;
	
	private OraRacSqlNetTest test = null;
	
    	/**
    	 * Filled in row order, so names[i] matches values[i]. Left null when run fails with an
    	 * exception, and partly filled if reading rows stops early.
    	 */
    	public ArrayList names = null;
    	public ArrayList values = null;

	public OraRacSqlNetHelper(OraRacSqlNetTest oratest)
	{
		test = oratest;
		// The thread starts inside the constructor, so test must already hold its connection
		// settings.
		start();
	}

	public void run()
	{
		Statement statement =  null;
		ResultSet resultset = null;

		Connection connection = null;
		
		try {
			// Start of the whole probe: connection time and responseTime are both measured from
			// here.
			long connStartTime = System.currentTimeMillis();
			try{
				
				 connection = ConnectionManager.getOraClstrConn(this.getClass().getName().toString(),	
				 		test.targetHost, test.portNo, test.oraSid, test.service, test.serviceName, 
				 		test.userName, test.userPasswd,false );
			}catch(Exception e1){
				
				test.dbConnAvailable = 0;
				test.dbConnTime = -5;
				done = true;
			}
			
			// A null connection returns without touching test's fields, unless the connection call
			// threw.
			if( connection == null ){
					done = true;
					return;
					
			}
			long connEndTime = 0;
			long queryStartTime = 0;
			/*
			 * calculating the time take to get the connection
			 */
			if (connection != null) {
				test.dbConnAvailable = 100;
				connEndTime = System.currentTimeMillis();

				// Milliseconds to seconds: 1500 ms gives 1.5.
				test.dbConnTime = ((double) (connEndTime - connStartTime)) / 1000;
				queryStartTime = System.currentTimeMillis();
				statement = connection.createStatement();
				if (statement != null) {
					resultset = statement.executeQuery(test.queryStmt);
				}
			}
			if (resultset != null) {
				test.qryProAvailable = 100;
				long queryEndTime = System.currentTimeMillis();

				test.qryExeTime = ((double) (queryEndTime - queryStartTime)) / 1000;
				names = new ArrayList();
				values = new ArrayList();
				String tmpStr;
				double tmpDbl;
				try {
					while (resultset.next()) {
						tmpStr = resultset.getString("NAME");
			            tmpDbl = resultset.getDouble("value");
						names.add(tmpStr);
				        values.add(new Double(tmpDbl));
					}		
				} catch (Exception ignore) {
				}
			} else {
				test.qryProAvailable = -5;
				test.qryExeTime = -5;
			}
			/*
			 * If  the connection is not null and the result set is also not null
			 * calculate the following parameters
			 */
			if (test.dbConnAvailable == 100 && test.qryProAvailable == 100) {
				test.availability = 100;
			} else {
				test.availability = 0;
			}	
			resultset.close();
			statement.close();
			connection.close();
			long testEndTime = System.currentTimeMillis();
			if (test.availability == 100) {
				// Covers connecting, querying, reading rows and closing, in seconds.
				test.responseTime = ((double) (testEndTime - connStartTime)) / 1000;
			} else {
				test.responseTime = -5;
			}
			done = true;
		} catch (Exception e) {
			try{if(resultset != null) resultset.close(); }catch(Exception e1){}
			try{if(statement != null) statement.close(); }catch(Exception e1){}
			try{if(connection != null) connection.close(); }catch(Exception e1){}
			names = null;
			values = null;
			done = true;
		}
	}

	

	/**
	 * Loads the driver class by name, registers it, connects with url and props, and deregisters
	 * it in finally. On any failure it prints the message and returns null. The 60-second message
	 * appears only when the failed attempt itself took that long.
	 */
	private Connection newConnection(String url, Properties props) throws SQLException
	{
		Connection con = null;
		long started = System.currentTimeMillis();
		Driver driver = null;
		try {
            driver = (Driver)Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
			DriverManager.registerDriver(driver); 
			con = driver.connect(url, props);	
		} catch (Exception e) {
			System.out.println("Error  while getting connection for ORA SQLNET Test..." + e.getMessage());
	    
			long currentTime = System.currentTimeMillis() ;
			if ( (currentTime -started) >= 60000 ){
				System.out.println("ORA SQLNET  test got stuck while getting connection...");
				started = currentTime;
			}		
		} finally { try { DriverManager.deregisterDriver(driver); } catch (SQLException e) {} }
		return con;
	}
}
