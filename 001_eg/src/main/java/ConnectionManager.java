/*
 * Opens JDBC connections to SQL Server through jTDS, to Oracle through the thin driver and to a
 * server through the com.sap.db driver, and runs version and Data Guard queries over them. Every
 * connection comes from newConnection, which logs failures, or from the quiet checkConnection
 * probe. Both load the driver by reflection, connect through that driver instance and deregister
 * it afterwards. The Oracle helpers try the "host:port:sid" URL first and fall back to
 * "host:port/sid". Static Hashtables keyed "<component>:<sid>" cache version detail, Data Guard
 * availability and Data Guard status; checkDataguardAvailability fills the version cache that
 * getDataGuardStatus later reads.
 */
import com.eg.EgDateInfo;
import com.eg.IPV6Helper;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

public  class ConnectionManager {
	//dataGuardHash maps "<component>:<sid>" to a list of guard_status, db_unique_name, database_role and open_mode from v$database.
	private static Hashtable lastTimeHash = new Hashtable();
	/**
	 * Lock object for the Data Guard status timing check; new String gives a distinct object
	 * rather than the shared interned literal, so no unrelated code can lock on the same instance.
	 */
	private static String orcldgsync = new String("orcldgsync");
	/**
	 * Shared scratch value: getLastExectionTime loads a key's time into it and setLastExectionTime
	 * stores it back, so it only holds the right key's value inside the orcldgsync block.
	 */
	private static long lastTime = 0;
	private static Hashtable dataGuardHash = new Hashtable();
	/**
	 * 300000 ms, which is five minutes; getDataGuardStatus remeasures once 90% of it, 270000 ms,
	 * has passed.
	 */
	private static long measureCalcPeriod = 300 * 1000;
	/**
	 * Maps "<component>:<sid>" to the list built by checkOracleVersion: [major version Integer,
	 * CDB root open "true"/"false", is CDB "true"/"false"].
	 */
	private static Hashtable dgVersionHash = new Hashtable();
	/**
	 * Maps "<component>:<sid>" to "yes" or "no" for whether log_archive_config holds a dg_config
	 * entry; once set, it is reused and not queried again.
	 */
	private static Hashtable dgAvailHash = new Hashtable();
	/**
	 * Distinct lock objects: orcldgavail guards checkDataguardAvailability and orclvers guards
	 * getOracleVersionDetail.
	 */
	private static String orcldgavail = new String("orcldgavail");
	private static String orclvers = new String("orclvers");


	/**
	 * Opens a SQL Server connection from a ready-made jTDS URL and returns it with auto-commit off
	 * and READ_UNCOMMITTED isolation, or null after logging if the connect or the setup fails.
	 */
	public static Connection getConnection(String modeName, String targetHostIp,
			String connectionUrl, Properties prop, boolean enableTraceLog){
		String url = "";
		Connection con = null;
		try{
			if (url == null)
				return null;
			else
				url = connectionUrl;
			if (enableTraceLog)
				System.out.println("URL is   " + url);
			// newConnection returns null both when the driver rejects the URL and when the connect
			// throws, so the null check below covers both cases.
			con = newConnection(modeName, "net.sourceforge.jtds.jdbc.Driver",
					url, prop, enableTraceLog);
			if (con == null){
				logToErrorFile("ERROR", modeName ,
						"MSSQL connection  is null for host " + targetHostIp+" Connection URL:"+url);
				return null;
			}
			// These settings run before the connection is returned, so callers read uncommitted
			// data without taking shared locks; if either call throws, the catch closes the
			// connection and returns null.
			con.setAutoCommit(false);
			con.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
		}
		catch (Exception e) {
			System.err.println("Failed to establish a MsSql db connection with "+ targetHostIp);
			logToErrorFile("ERROR", modeName ,"Failed to Establish MsSql database connection. Host IP Address is  " + targetHostIp +" URL is :"+url);
			e.printStackTrace();
			closeConn(con);
			return null;
		}
		return con;
	} // getConnection
	
	public static String establishConnection(String modeName,  String targetHostIp,
			String userName, String passWord,String instance, String databaseName, String targetExec, String sslSelected, boolean useNTLMV2,String domainName, boolean enableTraceLog)
    {
        String url = "jdbc:jtds:sqlserver://";// jdbc type 4 driver
        String useOptionSTring = "";
        Connection con=null;
        String ipAddress =IPV6Helper.getValidIPAddress(targetHostIp);
        // Treats empty, "default", "none" and "NULL" in any case as no named instance. In that
        // case the URL needs a port, so a missing or "NULL" port returns null.
        if ((instance == null) || (instance.length() == 0)|| instance.equalsIgnoreCase("default") || instance.equalsIgnoreCase("none")|| instance.equalsIgnoreCase("NULL"))
        {
            if ((targetExec == null) || (targetExec.equalsIgnoreCase("NULL")))
				return null;
            useOptionSTring = ";charset=utf8";
            url = url + ipAddress + ":" + targetExec + "/" + databaseName + useOptionSTring ;
            con = null;
        }
        else
        {
        	if ((targetExec == null) || (targetExec.equalsIgnoreCase("NULL"))){
                useOptionSTring = ";charset=utf8";
        		url = url + ipAddress + "/" + databaseName + ";INSTANCE=" + instance + useOptionSTring;
        	}
        	else
        	{
        		con = null;
        		useOptionSTring = ";charset=utf8";
        		url = url + ipAddress + ":" + targetExec + "/" + databaseName + useOptionSTring;
				// Named instance with a port: the port URL is tried with real credentials, and
				// ssl=request is added to the probe the same way it is added to the returned URL
				// below.
				Properties prop = getProperties( userName,passWord, domainName,useNTLMV2);
				//if sslSelected true append whole url with ;ssl=request
				String newUrl = "";
				if("true".equalsIgnoreCase(sslSelected)){
	        		newUrl = url + ";ssl=request" ;
	        	}else{
					newUrl =   url;
				}
				// Probe the port based URL; fall back to the named instance URL if it fails
				con = newConnection(modeName, "net.sourceforge.jtds.jdbc.Driver",newUrl, prop,enableTraceLog);
                // The port did not answer, so the returned URL switches to the instance-name form
                // and the port is dropped.
                if (con == null)
                {
                    url = "jdbc:jtds:sqlserver://" + ipAddress + "/" + databaseName + ";INSTANCE=" + instance + useOptionSTring;
                   
                }	
                // The probe worked, so the port URL is kept and the probe connection is closed;
                // callers open their own connection with the returned URL.
                if (con != null)
                {
                    try
                    {
                        con.close();
                    }
                    catch (Exception ex)
                    {
                    }
                }
        	}

        }
        // SSL is added last, so it applies to every URL form built above.
        if("true".equalsIgnoreCase(sslSelected)){
    		url = url + ";ssl=request" ;
    	}
        if (enableTraceLog)
        System.out.println("Useoption String   is " + url);
        return url;
    }

	/**
	 * Builds jTDS login properties. A domainName of "none", in any case, means SQL authentication.
	 * Any other value adds domain and useNTLMv2 so jTDS signs in through Windows authentication.
	 * domainName must not be null.
	 */
	public static Properties getProperties( String userId, String password, String domainName, boolean useNTLMV2){
		Properties prop = new Properties();
		if (!domainName.equalsIgnoreCase("none")){
			prop.put("user", userId);
			prop.put("password", password);
			prop.put("domain", domainName);
			prop.put("useNTLMv2", useNTLMV2+"");
		}else{
			prop.put("user", userId);
			prop.put("password", password);
		}
		return prop;
	}
	
	/**
	 * Closes a statement and prints any failure without rethrowing, so cleanup never hides the
	 * caller's result; setting the parameter to null does not affect the caller's reference.
	 */
	private static void closeStmt(Statement stmt){
		if (stmt != null){
			try {
				stmt.close();
				stmt = null;
			} catch (Exception ee) {
			    ee.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}		
	}
	/**
	 * Closes a result set and ignores any exception.
	 */
	private static void closeRs(ResultSet rs){
		if (rs != null){
			try {
				rs.close();
				rs = null;
			} catch (Exception ee) {		    
			}
		}		
	}	

	/**
	 * Closes a connection if present, printing rather than throwing any failure.
	 */
	private static void closeConn(Connection conn){
		if (conn != null) {
			try{
				conn.close();
				conn = null;
			}
			catch(Exception ee){
				ee.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns a map with productSeries, servicePack and compatibilityLevel of a SQL Server, or
	 * null when no connection opens. After a query error, it returns whatever keys were already
	 * filled.
	 */
	public static HashMap getVersion(String modeName, String targetHostIp, String connectionUrl, Properties prop, boolean enableTraceLog) {
		// Defaults are used only when the version query returns no row: productSeries then stays
		// "7." and picks the sysdatabases query below.
		String productSeries = "7.";
		String productLevel = "sp1";	
		double compatibilityLevel = 80;
		HashMap versionDetailMap = new HashMap();
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		// SERVERPROPERTY returns the version as text, for example "10.50.1600.1", and the level,
		// for example "SP1".
		String query = "SELECT SERVERPROPERTY('productversion'),SERVERPROPERTY('productlevel')";
		String tempQueryString = "";
		
		try {
		con  =  getConnection(modeName, targetHostIp, connectionUrl, prop, enableTraceLog);
		if (con == null) {
			logToErrorFile("ConnectionManager:getVersion()","Connection is null"," for targetHost"+targetHostIp);
			return null;
		}
		
		stmt = con.createStatement();
		if (stmt != null) {
			rs = stmt.executeQuery(query);
		}

		while(rs.next()){
			productSeries = rs.getString(1);			
			productLevel = rs.getString(2);
			versionDetailMap.put("productSeries", productSeries);
			versionDetailMap.put("servicePack", productLevel);
		}
		closeRs(rs);
			// SQL Server 7.0 and 2000 keep the compatibility level in sysdatabases, later versions in sys.databases
			if (productSeries.trim().startsWith("8.") || (productSeries.trim().startsWith("7.")))
			tempQueryString = "select cmptlevel from sysdatabases where name='master'";
			else
			tempQueryString = "select compatibility_level from sys.databases where name='master'";
		// The same statement is reused for the second query after the first result set is closed.
		if (stmt != null) {
			rs = stmt.executeQuery(tempQueryString);
		}
		// Example: "10.50.1600.1" does not start with "8." or "7.", so compatibility_level is read
		// from sys.databases and stored as a Double such as 100.0.
		while(rs.next()){
			compatibilityLevel = rs.getDouble(1);
			versionDetailMap.put("compatibilityLevel",new Double(compatibilityLevel));
		}
		closeRs(rs);
		closeStmt(stmt);
		closeConn(con);
		return versionDetailMap;
		}
		catch(Exception e){
			e.printStackTrace();
			closeRs(rs);
			closeStmt(stmt);
			closeConn(con);
			return versionDetailMap;
		}
	}
	/**
	 * Returns true when the SQL Server version is newer than the 7.x and 8.x lines, and false for
	 * 7.x, 8.x or any connect or query failure.
	 */
	public static boolean checkVersion(String moduleName, String targetHostIp,
			String connectionUrl, Properties prop, boolean enableTraceLog) {
		Connection con = null;
		Statement stmt = null;	
		ResultSet rs = null;
		String query = "SELECT SERVERPROPERTY('productversion')";
		String closeQuery = "Microsoft SQL Server ";
		String queryString = "";
		int posStart = closeQuery.length();
		con = getConnection(moduleName, targetHostIp, connectionUrl, prop, enableTraceLog);
		if(con == null) return false;
		try{
			stmt = con.createStatement();
			rs = stmt.executeQuery(query);
			// If several rows come back, only the last one's value is kept.
			while(rs != null && rs.next()){
				queryString = rs.getString(1);
			}
			closeRs(rs);
			closeStmt(stmt);
			closeConn(con);
			if (enableTraceLog) {
				System.out.println("[" + moduleName + "] " + "querystring=====>" + queryString);
			}
			// A null or blank version is treated as a newer server, so it returns true.
			if (queryString == null || queryString.trim().length() == 0) {
				logToErrorFile("ERROR", moduleName,
						"Query  SELECT SERVERPROPERTY('productversion') " + "returning null. Hence assuming that this mssql server " + targetHostIp + " is >2000 version ");
				return true;		
			
			}
			queryString = queryString.trim();
			// Example: "9.00.1399.06" starts with neither "7." nor "8.", so it returns true;
			// "8.00.760" falls through to false.
			if (!queryString.startsWith("7.") && !queryString.startsWith("8.")){
				return true;
			}
		}catch (Exception e) {
			closeRs(rs);
			closeStmt(stmt);
			closeConn(con);
			logToErrorFile("ERROR", moduleName, " execute  version query "+e.toString());
			e.printStackTrace();
			return false;
		}
		return false;
	}

	/**
	 * Oracle SID connection from a user name and password; the properties are handed to the
	 * overload that tries both URL forms.
	 */
	public static Connection getConnection(String moduleName, String targetHostIp, String port, String dbsid, String userId, String password, boolean enableTraceLog) {
		Properties connProp = null;
		connProp = new Properties();
		connProp.put("user", userId);
		connProp.put("password", password);
		return getConnection(moduleName, targetHostIp, port, dbsid, connProp, enableTraceLog);
	}

	/**
	 * Oracle connection by service name from a user name and password, with no SID fallback.
	 */
	public static Connection getOraServiceConn(String modeName, String targetHostIp, String port, String serviceName, String userId, String password, boolean enableTraceLog) {
		Properties connProp = null;
		connProp = new Properties();
		connProp.put("user", userId);
		connProp.put("password", password);
		return getOraServiceConn(modeName, targetHostIp, port, serviceName, connProp, enableTraceLog);
				
	}
	
	public static Connection getConnection(String modeName, String targetHostIp, String port, String dbsid, Properties prop, boolean enableTraceLog) {
		Connection con = null;
		String ipAddress =IPV6Helper.getValidIPAddress(targetHostIp);

		con =checkConnection("oracle.jdbc.driver.OracleDriver", "jdbc:oracle:thin:@" + ipAddress + ":" + port + ":" + dbsid,prop);
		if(con != null ) return con;
		else{
			con = checkConnection("oracle.jdbc.driver.OracleDriver", "jdbc:oracle:thin:@" + ipAddress + ":" + port + "/" + dbsid,prop);
			if(con != null ) return con;
			else{
				// Both probes failed, so the SID form is tried once more through newConnection,
				// which writes the failure to the error log; this repeat is what records the
				// error.
				con = newConnection(modeName, "oracle.jdbc.driver.OracleDriver", "jdbc:oracle:thin:@" + ipAddress + ":" + port + ":" + dbsid, prop, enableTraceLog);
			}
		}
		return con;		
	}

	public static Connection getOraServiceConn(String modeName, String targetHostIp, String port, String serviceName, Properties prop, boolean enableTraceLog) {
		Connection con = null;
		String ipAddress =IPV6Helper.getValidIPAddress(targetHostIp);
		con = newConnection(modeName, "oracle.jdbc.driver.OracleDriver", "jdbc:oracle:thin:@" + ipAddress + ":" + port + "/" + serviceName, prop, enableTraceLog);
		return con;		
	}
	
	/**
	 * Oracle cluster connection: with isOraRacServiceName the "@//ip:port/service" form is used
	 * and dbsid is ignored; otherwise the SID form is used and serviceName is ignored.
	 */
	public static Connection getOraClstrConn(String modeName, String targetHostIp, String port, String dbsid, boolean isOraRacServiceName, String serviceName, String userId, String password, boolean enableTraceLog) {
		Properties connProp = null;
		connProp = new Properties();
		connProp.put("user", userId);
		connProp.put("password", password);
		String url = "";
		String ipAddress =IPV6Helper.getValidIPAddress(targetHostIp);
		if(isOraRacServiceName){
			//jdbc:oracle:thin:@//hostname:port/service_name
			url = "jdbc:oracle:thin:@//" + ipAddress + ":" + port + "/" + serviceName;
		} else{
			//jdbc:oracle:thin:@hostname:port:sid
			url = "jdbc:oracle:thin:@" + ipAddress + ":" + port + ":" + dbsid;
		}
		return newConnection(modeName, "oracle.jdbc.driver.OracleDriver", url, connProp, enableTraceLog);
	}

	/**
	 * The overload with no SID goes to the com.sap.db driver, with "false" passed on as the
	 * reconnect URL option.
	 */
	public static Connection getConnection(String modeName, String targetHostIp,String port, String userId, String password, boolean enableTraceLog) {
		Properties connProp = null;
		connProp = new Properties();
		String isAutocommit = "false";
		connProp.put("user", userId);
		connProp.put("password", password);
		return getConnection(modeName, targetHostIp, port, connProp, isAutocommit, enableTraceLog);
	}

	public static Connection getConnection(String moduleName, String targetHostIp, String port, Properties prop, String autocommit, boolean enableTraceLog) {
		String ipAddress =IPV6Helper.getValidIPAddress(targetHostIp);
		return newConnection(moduleName, "com.sap.db.jdbc.Driver", "jdbc:sap://" + ipAddress + ":" + port + "?reconnect=" + autocommit, prop, enableTraceLog);
	}
	
	/**
	 * Loads the named driver class by reflection, connects through that instance and returns the
	 * connection, or null if the driver fails to load, rejects the URL or throws SQLException.
	 * Exceptions other than SQLException from connect are not caught here.
	 */
	public static Connection newConnection(String modeName, String driverClassName, String url, Properties prop, boolean enableTraceLog) {
		Connection con = null;
		Driver driver = null;
		long connStartTime = System.currentTimeMillis();
		try{
			// A new driver instance is created on every call; any load failure returns null before
			// registration, so no deregister is needed on that path.
			driver = (Driver)Class.forName(driverClassName).newInstance();
			if (enableTraceLog) System.out.println("Driver Name is " + driverClassName);
		}
		catch (InstantiationException e) {
			System.out.println("Error  while create Instance..." + e.getMessage() + " for the test  " + modeName);
			return con;
		}
		catch (IllegalAccessException  e) {
			System.out.println("IllegalAccessException..." + e.getMessage() + " for the test  " + modeName);
			return con;
		}
		catch (ClassNotFoundException e) {
			System.out.println("Driver class Not Found  " + e + " for the test  " + modeName);
			return con;
		}
	
		try{
			// A registration failure is only printed; the connect below uses the driver instance
			// directly and does not need DriverManager.
			DriverManager.registerDriver(driver);
		}
		catch (SQLException e) {
			System.out.println("Exception in registerDriver method" +e.getMessage() + " for the test  " + modeName);
		}
		try{
			if (enableTraceLog) System.out.println(" URL  in newConnection method  " + url);
			// Under JDBC, connect returns null rather than throwing when the driver does not
			// accept the URL form, so a null result is possible without any log entry.
			con = driver.connect(url, prop);
		}
		catch (SQLException e) {
			System.out.println("Error  while getting connection for " + modeName + "Test..." + e.getMessage() + "   URL  is " + url);
			logToErrorFile("ERROR", modeName ,"Error while getting connection  URL is::" + url+" Exception"+e.getMessage().toString());
			long connEndTime = System.currentTimeMillis();
			// A failure that took 60000 ms or more, for example from a network timeout, gets a
			// second log line marking the attempt as stuck.
			if ((connEndTime -  connStartTime) >= (60 * 1000)) {
				System.out.println(modeName + "  test got stuck while getting connection...");
				logToErrorFile("ERROR", modeName ,"got stuck while getting connection...  URL is::" + url+" Exception"+e.getMessage().toString());
				connStartTime= connEndTime;
			}
			return con;
		}
		finally{
			// Runs on success and failure alike, so each call's driver instance is removed again
			// and DriverManager does not keep one instance per attempt.
			deregister(driver);
		}
		return con;
	}

	/**
	 * Appends one line, "<date> <ModuleName> <modeName>: <errorMsg>", to the agent error file. The
	 * method is static synchronized, so concurrent callers write whole lines one at a time.
	 */
	private synchronized static void logToErrorFile(String ModuleName, String modeName, String errorMsg){
		String module = "agent";
		EgDateInfo dInfo = new EgDateInfo();
		EgConfigInfo egConfig = new EgConfigInfo(module);
		PrintWriter logFW = null;	
		if (errorMsg == null) return;
		String currentDateTimeStr = dInfo.egetDate();
		try{
			// The file is opened in append mode for each message and closed after one line; if it
			// cannot be opened, the message is dropped after a note on stderr.
			logFW = new PrintWriter(new FileWriter(EgConfigInfo.egAgentErrorFile, true));
		}catch(Exception e){
			System.err.println("Cannot open log file(ConnectionManager) ");
			return;
		}
		logFW.println(new String(currentDateTimeStr + " "+ ModuleName +  " " + modeName + ": " + errorMsg));
		logFW.close();
		logFW = null;
	}

	/**
	 * Same URL choice as the other getOraClstrConn, but it takes prepared properties so extra
	 * driver settings can be passed in.
	 */
	public static Connection getOraClstrConn(String modeName, String targetHostIp, String port, String dbsid, boolean isOraRacServiceName, String serviceName, Properties prop, boolean enableTraceLog) {
		String url = "";
		Connection con = null;
		String ipAddress = IPV6Helper.getValidIPAddress(targetHostIp);
		if(isOraRacServiceName){
			//jdbc:oracle:thin:@//hostname:port/service_name
			url = "jdbc:oracle:thin:@//" + ipAddress + ":" + port + "/" + serviceName;
		} else{
			//jdbc:oracle:thin:@hostname:port:sid
			url = "jdbc:oracle:thin:@" + ipAddress + ":" + port + ":" + dbsid;
		}
		con = newConnection(modeName, "oracle.jdbc.driver.OracleDriver", url, prop, enableTraceLog);
		return con;	
	}
	
	/**
	 * Quiet connection probe: any exception, including a missing driver class, returns null with
	 * no log entry, so callers can try another URL form without filling the error file.
	 */
	private static Connection checkConnection(String driverClassName, String url, Properties prop) {
		Connection con = null;
		Driver driver = null;
		long connStartTime = System.currentTimeMillis();
		try {
			driver = (Driver)Class.forName(driverClassName).newInstance();
			DriverManager.registerDriver(driver);			
            con = driver.connect(url, prop);
		} catch (Exception ex) { 
			return null;
		} finally {
			deregister(driver);
		}
		return con;
	}

	/**
	 * Removes a driver instance from DriverManager; a null driver from a failed load is skipped
	 * and deregistration errors are ignored.
	 */
	private static void deregister(Driver driver) {
		if (driver == null) return;
		try {
			DriverManager.deregisterDriver(driver);
		} catch (SQLException e) {
		}
	}

	/**
	 * Finds the Oracle home directory from the file path of the DBMS_SUMADV_LIB library; returns
	 * "" when no connection opens, the major version is below 9 or a query fails.
	 */
	public static String getOracleHome(String modeName,String targetHostIp, String port, String dbsid, String userId, String password, boolean enableTraceLog) {
		Connection con=null;
		Statement stmt=null;
		ResultSet rs=null;
		String oracleHome="";
		int majorVersion=8;
		String versionQuery="select version from v$instance";
		String dbmsAdvisorLibraryquery = "select FILE_SPEC from dba_libraries where library_name='DBMS_SUMADV_LIB'";
		con =  getConnection(modeName, targetHostIp, port, dbsid, userId, password, enableTraceLog);
		if(con==null) return oracleHome;
		try{
			stmt = con.createStatement();
			rs=stmt.executeQuery(versionQuery);
			if(rs != null && rs.next()){
				String versionDetail=rs.getString("version");
				// The major version is the text before the first dot, so "19.3.0.0.0" gives 19. A
				// version with no dot makes substring throw, which the outer catch turns into an
				// "" result.
				String version=versionDetail.substring(0,versionDetail.indexOf("."));
				if(version!=null){
					try{
						majorVersion=Integer.parseInt(version);
					}catch(Exception ex){
						majorVersion=8;
					}
				}
			}
			closeRs(rs);
			rs=null;
			// Example: FILE_SPEC "/opt/oracle/db/lib/libqsmashr.so" is cut at "/lib/" to
			// "/opt/oracle/db"; a Windows "\bin\" path is used only when no lib segment is found.
			if(majorVersion>=9){
				rs=stmt.executeQuery(dbmsAdvisorLibraryquery);
				while(rs != null && rs.next()){
					String oracleHomeTemp = rs.getString(1);
					// A blank FILE_SPEC stops the loop, keeping whatever an earlier row produced.
					if(oracleHomeTemp == null || oracleHomeTemp.trim().length() ==0) break;
					String oracleHomeLower = oracleHomeTemp.toLowerCase();
					// The search runs on the lower-cased copy, but the cut is taken from the
					// original text, so a directory such as "/LIB/" is found while the home keeps
					// its original case.
					int pathInd = oracleHomeLower.indexOf("/lib/");
					if(pathInd < 0) pathInd = oracleHomeLower.indexOf("\\lib\\");
					int pathInd1 = oracleHomeLower.indexOf("\\bin\\");
					if(pathInd1 < 0) pathInd1 = oracleHomeLower.indexOf("/bin/");
					if(pathInd > -1){ oracleHome = oracleHomeTemp.substring(0,pathInd);
					}else if(pathInd1 > -1){
						oracleHome = oracleHomeTemp.substring(0,pathInd1);
					}
				}
			}else{
				oracleHome="";
			}	
			closeRs(rs);
			closeStmt(stmt);
			closeConn(con);
			return oracleHome;
		}catch(Exception e){
			closeRs(rs);
			closeStmt(stmt);
			closeConn(con);
			logToErrorFile("ERROR", modeName, " execute  version query "+e.toString());
			e.printStackTrace();
			return oracleHome;
		}
	}
	/**
	 * Returns [major version, CDB root open, is CDB] as an Integer and two "true"/"false" strings;
	 * the list is empty when no connection opens and may hold only the version if a later query
	 * fails.
	 */
	public static ArrayList checkOracleVersion(String modeName,String targetHostIp, String port, String dbsid, String userId, String password, boolean enableTraceLog) {
		Connection con=null;
		Statement stmt=null;
		ResultSet rs=null;
		String orclDtbsIsCdbRootOpen = "false";
		String orclDtbsIsCdb = "false";
		ArrayList versionDetail=new ArrayList();
		Properties connProp = new Properties();
		int majorVersion=8;
		String versionQuery="select version from v$instance";
		String dbRootquery = "select name from V$CONTAINERS order by con_id";
		String url = "";
		String ipAddress =IPV6Helper.getValidIPAddress(targetHostIp);
		url = "jdbc:oracle:thin:@" + ipAddress + ":" + port + ":" + dbsid;
		connProp.put("user", userId);
		connProp.put("password", password);
		// Probe the SID form first; switch to the service name form if it fails
		Connection tempCon =checkConnection("oracle.jdbc.driver.OracleDriver", url,connProp);
		// The probe decides the URL form: the SID form when it connects, otherwise the slash form.
		if(tempCon ==null) {
			url = "jdbc:oracle:thin:@" + ipAddress + ":" + port + "/" + dbsid;
		} 
		// The probe connection is closed and a fresh one is opened on the chosen URL, so a working
		// SID URL is connected twice.
		closeConn(tempCon);
		con =checkConnection("oracle.jdbc.driver.OracleDriver", url,connProp);
		if(con ==null) {
			return versionDetail;
		} 
		try{
			stmt = con.createStatement();
			rs=stmt.executeQuery(versionQuery);
			if(rs != null && rs.next()){
				String versionDetailTemp=rs.getString("version");
				String version=versionDetailTemp.substring(0,versionDetailTemp.indexOf("."));
				if(version!=null){
					try{
						majorVersion=Integer.parseInt(version);
					}catch(Exception ex){
						majorVersion=8;
					}
				}
			}
			// The version goes in first even if parsing fails, in which case 8 is used, so callers
			// can read index 0 whenever the list is not empty.
			versionDetail.add(new Integer(majorVersion));
			closeRs(rs);
			rs=null;
			// v$database.cdb and V$CONTAINERS are only queried from major version 12 on; for older
			// versions both flags stay "false".
			if(majorVersion>=12){
				rs=stmt.executeQuery("select cdb from v$database");
				while(rs.next()) {
					 // If v$database returns more than one row, the last row decides the CDB flag.
					 if (rs.getString(1).trim().equalsIgnoreCase("yes")) {
						 orclDtbsIsCdb = "true";
					 } else {
						 orclDtbsIsCdb = "false";
					 }
				 }
				rs=null;
				if(orclDtbsIsCdb.equalsIgnoreCase("true")){
					rs=stmt.executeQuery(dbRootquery);
					while(rs != null && rs.next()) {
						// The root counts as open only when V$CONTAINERS lists CDB$ROOT (in any
						// case), which is what this session sees when it is connected to the root
						// container.
						if (rs.getString(1).trim().equalsIgnoreCase("cdb$root")) {
							orclDtbsIsCdbRootOpen = "true";
							break;
						} else {
							orclDtbsIsCdbRootOpen = "false";
						}
					}
				}
			}else{
				orclDtbsIsCdbRootOpen = "false";
			}	
			// Index 1 is the root-open flag and index 2 the CDB flag; the Data Guard methods read
			// them in that order.
			versionDetail.add(orclDtbsIsCdbRootOpen);
			versionDetail.add(orclDtbsIsCdb);
			closeRs(rs);
			closeStmt(stmt);
			closeConn(con);
			return versionDetail;
		}catch(Exception e){
			closeRs(rs);
			closeStmt(stmt);
			closeConn(con);
			logToErrorFile("ERROR", modeName, " execute  version query "+e.toString());
			e.printStackTrace();
			return versionDetail;
		}
	}
	
	/**
	 * Returns the shared dataGuardHash after refreshing this key's [guard_status, db_unique_name,
	 * database_role, open_mode] at most once per 270000 ms. It needs a version entry in
	 * dgVersionHash that checkDataguardAvailability has already filled; without one, the refresh
	 * fails inside the try and the timer is still advanced.
	 */
	public static Hashtable getDataGuardStatus(String modeName,
    		String targetHostIp, String port, String dbsid, String userId,
    		String password, boolean enableTraceLog,String inputCompString) {
    	String dgver = "";
    	String open_mode = "";
    	String db_unique_name = "";
    	String dgStatus = "";

    	// For a key with no cached status, setLastExectionTime stores 0 when the timing entry is
    	// new, which forces a measurement. If the status was dropped after a failed connect, it
    	// stores the current shared lastTime instead.
    	if (!dataGuardHash.containsKey(inputCompString+":"+dbsid)){
    		setLastExectionTime(inputCompString+":"+dbsid);
		}
		synchronized(orcldgsync){
			getLastExectionTime(inputCompString+":"+dbsid);
			long currentTime = System.currentTimeMillis();
			long timeDiff =  (currentTime - lastTime);
			// 300000 * 0.9 = 270000 ms. Example: last measured at T, so a call at T+280000
			// measures again while a call at T+200000 returns the cached hash.
			long realMeasureCalcPeriod = (long) (measureCalcPeriod * 0.9);
			boolean doMeasurements = false;

			// The time is stored before the queries run, so other threads that enter the block
			// during a slow measurement see it as recent and skip.
			if (timeDiff >= realMeasureCalcPeriod ) {  //time to remeasure DataGuardStatus
				doMeasurements = true;
				lastTime = currentTime;
				setLastExectionTime(inputCompString+":"+dbsid);
			}
			if (doMeasurements){
			    Connection con = null;
				Statement stmt = null;
				ResultSet rs = null;
				try{
					boolean versionGreaterthanTwelve=false;
					boolean cdbRoot_n_OpenMode=false;
					boolean cdbEnable =false;
					Properties connProp = null;
					connProp = new Properties();
					connProp.put("user", userId);
					connProp.put("password", password);
					// versionDetail index 1 is the CDB root open flag from checkOracleVersion, not
					// v$database's open_mode.
					ArrayList versionDetail =(ArrayList)dgVersionHash.get(inputCompString+":"+dbsid);
					int verNum=((Integer) versionDetail.get(0)).intValue();
					String openMode=(String)versionDetail.get(1);
					if(verNum>=12){
						versionGreaterthanTwelve=true;
						if(((String) versionDetail.get(2)).equalsIgnoreCase("true")){
							cdbEnable=true;
						}	
					}
					if(openMode.equalsIgnoreCase("true")){
						cdbRoot_n_OpenMode=true;
					}
					// A CDB whose root is not open is reached through the slash service form with
					// dbsid as the service name; otherwise the SID URL with slash fallback is
					// used.
					if(cdbEnable && !cdbRoot_n_OpenMode){
						con = getOraServiceConn(modeName,targetHostIp,port, dbsid,userId, password,enableTraceLog);
					}else{
						con = getConnection(modeName,targetHostIp,port, dbsid,connProp,enableTraceLog);
					}
					// A failed connect removes this key's stale status, so callers see no entry
					// rather than old values.
					if(con == null){
						if(dataGuardHash.containsKey(inputCompString+":"+dbsid))
							dataGuardHash.remove(inputCompString+":"+dbsid);
						logToErrorFile("ERROR: ", inputCompString+":"+dbsid, " Oracle connection  is null for host " + targetHostIp);
						return dataGuardHash;
					}
					try{
						stmt = con.createStatement();
					}catch(Exception e){
						e.printStackTrace();
						closeConn(con);
					}
					rs = stmt.executeQuery("select guard_status,db_unique_name, database_role, open_mode from v$database");
					while (rs.next()) {
						dgStatus = rs.getString(1);
						db_unique_name = rs.getString(2);
						dgver = rs.getString(3);
						open_mode = rs.getString(4);
				
						ArrayList dgStatusList = new ArrayList();
						dgStatusList.add(dgStatus);
						dgStatusList.add(db_unique_name);
						dgStatusList.add(dgver); 
						dgStatusList.add(open_mode);
						// Each row replaces the key's list, so if several rows come back, the last
						// one is kept.
						dataGuardHash.put(inputCompString+":"+dbsid,dgStatusList);
						System.out.println("Solution rptName:"+inputCompString+" ::dataGuardHash::"+dataGuardHash);
					}				
					closeRs(rs);
					closeStmt(stmt);
					closeConn(con);
				}catch(Exception e){
			    	e.printStackTrace();
					closeRs(rs);
					closeStmt(stmt);
					closeConn(con);
				}
				// The completion time is stored as well, so the next 270000 ms window counts from
				// the end of a slow measurement.
				lastTime = System.currentTimeMillis();
				setLastExectionTime(inputCompString+":"+dbsid);
			}
		}
    	return dataGuardHash;
    }   
    /**
     * Stores the shared lastTime for a key that already has an entry; a new key always gets 0,
     * whatever lastTime holds.
     */
    private static void setLastExectionTime(String canonicalPath){
    	if(lastTimeHash.containsKey(canonicalPath))
    		lastTimeHash.put(canonicalPath, new Long(lastTime));
    	else
    		lastTimeHash.put(canonicalPath, new Long(0));
    }
    
    /**
     * Loads a key's stored time into the shared lastTime; the key must already have an entry,
     * which getDataGuardStatus makes sure of before it calls this.
     */
    private static void getLastExectionTime(String canonicalPath){
    		lastTime= ((Long)lastTimeHash.get(canonicalPath)).longValue();
    }

	/**
	 * Returns true when the database's log_archive_config holds a dg_config entry. A cached
	 * "yes"/"no" is answered without connecting; otherwise it connects, caches the answer and
	 * fills dgVersionHash for getDataGuardStatus.
	 */
	public static boolean checkDataguardAvailability(String modeName,
			String targetHostIp, String port, String dbsid, String userId, String password, boolean enableTraceLog,String inputCompString) {
		boolean isExist = false;
		synchronized(orcldgavail){
			if(dgAvailHash != null && dgAvailHash.containsKey(inputCompString+":"+dbsid)){
			String orclDgAvlbl   ="";
			orclDgAvlbl = (String)dgAvailHash.get(inputCompString+":"+dbsid);
				if(orclDgAvlbl.equalsIgnoreCase("yes")){
					isExist = true;
				}
				return isExist;
			}else{
				boolean versionGreaterthanTwelve=false;
				boolean cdbRoot_n_OpenMode=false;
				boolean cdbEnable =false;
				ArrayList versionDetail = new ArrayList();
				Connection con = null;
				Statement stmt = null;
				ResultSet rs = null;
				String orclDgAvlbl   ="";
					try{
						Properties connProp = null;
						connProp = new Properties();
						connProp.put("user", userId);
						connProp.put("password", password);
						// A cached empty list from an earlier failed version lookup counts as
						// missing, so the version is looked up again on the next call.
						versionDetail=(ArrayList) dgVersionHash.get(inputCompString+":"+dbsid);
							if(versionDetail == null || versionDetail.size() == 0){
								versionDetail = new ArrayList();
								versionDetail = checkOracleVersion(modeName,targetHostIp,port, dbsid, userId, password, enableTraceLog);
								if(versionDetail != null && versionDetail.size() > 0){
										int verNum=((Integer) versionDetail.get(0)).intValue();
										String openMode=(String)versionDetail.get(1);
										if(openMode.equalsIgnoreCase("true")){
											cdbRoot_n_OpenMode=true;
										}
										if(verNum>=12){
											versionGreaterthanTwelve=true;
											if(((String) versionDetail.get(2)).equalsIgnoreCase("true")){
												cdbEnable=true;
											}	
										}
								}
								// The lookup result is cached even when it is empty.
								dgVersionHash.put(inputCompString+":"+dbsid,versionDetail);
							}else{
								int verNum=((Integer) versionDetail.get(0)).intValue();
								String openMode=(String) versionDetail.get(1);
								if(openMode.equalsIgnoreCase("true")){
									cdbRoot_n_OpenMode=true;
								}
								if(verNum>=12){
									versionGreaterthanTwelve=true;
									if(((String) versionDetail.get(2)).equalsIgnoreCase("true")){
										cdbEnable=true;
									}
								}
							}
						
						// Same connection choice as getDataGuardStatus: the service form with
						// dbsid for a CDB whose root is not open, otherwise the SID URL with slash
						// fallback.
						if(cdbEnable && !cdbRoot_n_OpenMode){
							con = getOraServiceConn(modeName,targetHostIp,port, dbsid,userId, password,enableTraceLog);
						}else{
							con = getConnection(modeName,targetHostIp,port, dbsid,connProp,enableTraceLog);
						}
						if(con == null){
							logToErrorFile("ERROR: ", inputCompString+":"+dbsid, " Oracle connection  is null for host " + targetHostIp);
							return isExist;
						}
						try{
							stmt = con.createStatement();
						}catch(Exception e){
							e.printStackTrace();
							closeConn(con);
						}
						// v$parameter returns one row for log_archive_config; the answer is cached
						// only when a row comes back, so connect or query failures leave the key
						// uncached and are retried on the next call.
						rs = stmt.executeQuery("select name,value from v$parameter where lower(name)='log_archive_config'");
						while (rs.next()) {
							String name = rs.getString(1);
							String currentValue = rs.getString(2);
							if(currentValue != null && currentValue.trim().length()>0){
								currentValue = currentValue.toLowerCase().trim();
								// Example: "DG_CONFIG=(prim,stby)" lower-cases to contain
								// "dg_config" and gives "yes"; a null, blank or other value gives
								// "no".
								if(currentValue.indexOf("dg_config")>-1){
									orclDgAvlbl = "yes";
								}else{
									orclDgAvlbl = "no";
								}
							}else{
								orclDgAvlbl = "no";
							}
							System.out.println("archiveValue====>"+currentValue+",orclDgState===>"+orclDgAvlbl);
							dgAvailHash.put(inputCompString+":"+dbsid, orclDgAvlbl);
						}
						System.out.println("Solution rptName:"+inputCompString+":"+dbsid+" ::orclDgState::"+orclDgAvlbl);
						
						closeRs(rs);
						closeStmt(stmt);
						closeConn(con);
					}catch(Exception e){
				    	e.printStackTrace();
						closeRs(rs);
						closeStmt(stmt);
						closeConn(con);
						logToErrorFile("ERROR: ", inputCompString+":"+dbsid, " Executing dataguard availability "+targetHostIp);
						return isExist;
					}
					// With no row returned, orclDgAvlbl stays "" and the result is false.
					if(orclDgAvlbl.equalsIgnoreCase("yes")){
						isExist = true;
					}
				return isExist;
			}
		}
	}
	
	/**
	 * Returns the cached version list for a "<component>:<sid>" key, or null when
	 * checkDataguardAvailability has not filled it yet.
	 */
	public static ArrayList getOracleVersionDetail(String inputCompStringPlusSid){
		synchronized(orclvers){
			if(dgVersionHash != null && dgVersionHash.containsKey(inputCompStringPlusSid)){
				return (ArrayList) dgVersionHash.get(inputCompStringPlusSid);
			}else{
				return null;
			}
		}
	}

}  // class ConnectionManager
