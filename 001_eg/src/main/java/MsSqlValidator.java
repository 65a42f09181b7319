/*
 * Checks that a SQL Server target can be reached and logged into over jTDS before its tests run,
 * and records the outcome both as a status-file entry and as "label$#$status" rows for display.
 * The constructor parses "-name:value" arguments into the public fields, builds the status key and
 * then calls validate() straight away. validate() asks checkMsSqlConnectivity() for the result;
 * when it fails, validate() probes the host and port to choose which rows to report.
 * checkMsSqlConnectivity() passes the reason to validate() through validationErrorMap under
 * "Sql_Connectivity" and the isInstanceBased flag. checkMsSqlVersion() and getNBTName() are
 * separate lookups that reuse the same connection fields.
 */
import com.eg.EgSpecsInfo;
import com.eg.IPV6Helper;
import com.egurkha.util.EgUtilities;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class MsSqlValidator extends EgServerValidator {

	public  String reportingName="";
	public  String test = "";
	public  String host="";
	public  String port="";
	public  String sid="";
	public  String user="";
	public  String password="";
	public  String domain = "";
	public  String isAgentLess="";
	public  String oracle_homeDir = "";
	public  String alMode="";
	public  String alUser="";
	public  String alPassword="";
	public  String NTLMv2 = "";
	public  String sqlVersion ="";
	public  boolean isConnectivityOk=true;
	public  boolean isSqlInstanceOk=false;
	public  boolean isTableInfoComing=true;
	public  boolean isExternalTest=false;
	public  boolean isAdminRole=true;
	public  boolean meAgentLess = false;
	public  boolean isNTLMv2=false;
	public  boolean isSystemAdminRole=false;
	/**
	 * "default" or "none" (or empty) means a host:port URL is used; any other value names a SQL
	 * Server instance and the port is left out.
	 */
	private String instance="default";
	private String ssl="false";
	/**
	 * Every connection opens the master database.
	 */
	private String dbName="master";
	public  String connectivityMsg = "";
	public  String subject = "WORKING_TESTS";
	public  String key = "";
	public  String errorMsg = "error";
	public  String validationMsg = "";
    public  String validationErrorMsg = "";
	public  boolean isFromManager=false;
	public  boolean isTargetIp = true;

	/**
	 * Rows have the form "label$#$status", for example "Port$#$OK", and are filled only by
	 * validate().
	 */
	public  ArrayList validationMsgs = null;
	
	/**
	 * Holds the human-readable failure reason under "Sql_Connectivity", written by
	 * checkMsSqlConnectivity() and read by validate().
	 */
	public Hashtable validationErrorMap = new Hashtable();
	
	private boolean isInstanceBased = false;
	
	EgSpecsInfo specsInfo = new EgSpecsInfo("manager");

	public MsSqlValidator(String args[],Boolean fromManager) {

		super(args);
		if(args != null && args.length>0){
			for(int i=0;i<args.length;i++){
				String data = "";
				String name="";
				String value="";

				data = args[i];
				// Each argument must contain a colon and is split at the first one, so
				// "-host:fe80::1" gives name "-host" and value "fe80::1"; an argument with no
				// colon throws out of the constructor.
				name = data.substring(0, data.indexOf(":"));
				value = data.substring(data.indexOf(":") + 1);
				String param = name.trim();
				if(param != null && param.equalsIgnoreCase("-host")){
					host = value;
				}else if(param != null && param.equalsIgnoreCase("-port")){
					port = value;
				}else if(param != null && param.equalsIgnoreCase("-instance")){
					instance = value;
				}
				else if(param != null && param.equalsIgnoreCase("-rptname")){
					reportingName = value;
				}
				else if(param != null && param.equalsIgnoreCase("-test")){
					test = value;
					// The -test value must contain '@'; the part before it is the test name.
					String testName = value.substring(0, value.indexOf("@"));
					if(specsInfo.isExternalTest(test)){
						isExternalTest=true;
					}
					// Only these two tests require the login to hold the sysadmin role, which
					// checkMsSqlConnectivity() then queries.
					if(testName.equalsIgnoreCase("MsSqlSpaceTest") || testName.equalsIgnoreCase("MsSqlEngineTest")){
						isSystemAdminRole=true;
					}
				}
				else if(param != null && param.equalsIgnoreCase("-user")){
					user = value;
				}
				else if(param != null && param.equalsIgnoreCase("-password")){
					password = value;
				}
				else if(param != null && param.equalsIgnoreCase("-domain")){
					domain = value;
				}				
				else if(param != null && param.equalsIgnoreCase("-agentless")){
					isAgentLess = value;
					// Any value other than "y" leaves meAgentLess false and rewrites isAgentLess
					// to "false".
					if(isAgentLess != null && isAgentLess.equalsIgnoreCase("y")){
						meAgentLess = true;
					}else{
					isAgentLess="false";
					}
				}
				else if(param != null && param.equalsIgnoreCase("-almode")){
					alMode = value;
				}
				else if(param != null && param.equalsIgnoreCase("-aluser")){
					alUser = value;
				}
				else if(param != null && param.equalsIgnoreCase("-alpassword")){
					alPassword = value;
				}
				else if(param != null && param.equalsIgnoreCase("-ssl")){
					ssl 	= value;
				}
				else if(param != null && param.equalsIgnoreCase("-isntlmv2")){
					NTLMv2  = value;
					if(NTLMv2 != null && (NTLMv2.trim().equalsIgnoreCase("true") || NTLMv2.trim().equalsIgnoreCase("yes")))
					{
						isNTLMv2 = true;
					}
				}
			}
		}

		if(!isIpAddress(host)){
			isTargetIp=false;
		}
		// For example, test "T@x", report name "db1", port "1433" and the default instance give
		// "T@x#~#db1:1433:default".
		key = test+"#~#"+reportingName+":"+port+":"+instance;
		validationMsgs = new ArrayList();
		// Validation runs inside the constructor, so every field it reads must be assigned before
		// this point.
		this.validate();
		isFromManager=fromManager;
	}

	public  void validate(){
		try{

			// isInstanceBased is set during this call, so the branch below must come after it.
			if(!checkMsSqlConnectivity()){
				subject = "ERROR_TESTS";
				logMsgToStatusFile(subject,key,this.errorMsg);
				// A named-instance URL carries no port, so the port row is reported as "NA" and no
				// port probe is made.
				if(isInstanceBased){
					if(!isIPReachable()){
						validationMsgs.add("SQL Server Connectivity$#$Failed");
						validationMsgs.add("Host IP/Name$#$Host IP/Name  '"+host+"' is invalid or Host IP/Name is unreachable");
						validationMsgs.add("Port$#$NA");
					}
					else{
						String errorMsg = (String) validationErrorMap.get("Sql_Connectivity");
						validationMsgs.add("SQL Server Connectivity$#$"+errorMsg);
						validationMsgs.add("Host IP/Name$#$OK");
						validationMsgs.add("Port$#$NA");
					}
				}
				else{
					if(!isIPReachable()){
						validationMsgs.add("SQL Server Connectivity$#$Failed");
						validationMsgs.add("Host IP/Name$#$Host IP/Name  '"+host+"' is invalid or Host IP/Name is unreachable");
						validationMsgs.add("Port$#$NA");
					}
					else if(port != null && !port.equalsIgnoreCase("NULL") && !isPortReachable()){
						validationMsgs.add("SQL Server Connectivity$#$Failed");
						validationMsgs.add("Host IP/Name$#$OK");
						validationMsgs.add("Port$#$Port settings is incorrect or doesn't exist");	     						
					} else{
						String errorMsg = (String) validationErrorMap.get("Sql_Connectivity");
						validationMsgs.add("SQL Server Connectivity$#$"+errorMsg);
						validationMsgs.add("Host IP/Name$#$OK");
						validationMsgs.add("Port$#$OK");
					}
				}
				// Only when isFromManager is true does a failed check go on to the OK log call
				// below, with the subject still "ERROR_TESTS".
				if(!isFromManager)
					return;
			}
			else{
				validationMsgs.add("SQL Server Connectivity$#$OK");
				validationMsgs.add("Host IP/Name$#$OK");
				validationMsgs.add("Port$#$OK");
			}
			logMsgToStatusFile(subject,key,"OK#"+getCurrentTime());

		}catch(Exception e){
			e.printStackTrace();

		}
	}

	public  boolean checkMsSqlConnectivity(){
		boolean isSysAdmin = true;
		// The host field itself is overwritten, so later calls such as checkMsSqlVersion() use the
		// adjusted address.
		host = IPV6Helper.getValidIPAddress(host);
		String errorMsg = "";
		ResultSet rsBytes = null;
		Statement st = null;
		Connection conn = null;
		Driver jdbcDriver = null;
		String msSqlStatServerQuery = "SELECT IS_SRVROLEMEMBER('sysadmin')";

		try{
			String DRIVER = "net.sourceforge.jtds.jdbc.Driver";
			Class.forName(DRIVER);
			String msSQLURL = "";
			if(instance !=null && instance.length() != 0 && !instance.equalsIgnoreCase("default") && !instance.equalsIgnoreCase("none")){
				msSQLURL = "jdbc:jtds:sqlserver://"+host+"/"+dbName+";INSTANCE="+instance;
				isInstanceBased = true;
			}else{
				msSQLURL = "jdbc:jtds:sqlserver://"+host+":"+port+"/"+dbName;
			}
			if("true".equalsIgnoreCase(ssl))msSQLURL+=";ssl=request";
			String conStr=new String(msSQLURL);
			Properties properties = new Properties();
			// Only the literal "none" selects a plain SQL login; the default empty domain still
			// sends the domain and useNTLMv2 properties.
			if(!domain.equalsIgnoreCase("none")){
				properties.put("user",user);
				properties.put("password",password);
				properties.put("domain",domain);
				properties.put("useNTLMv2",""+isNTLMv2);
			}else{
				properties.put("user",user);
				properties.put("password",password);
			}
			Class jdbcDriverClass = Class.forName(DRIVER);
			// A driver instance is created, registered and used directly, and the finally block
			// deregisters the same instance.
			jdbcDriver = (Driver) jdbcDriverClass.newInstance();
			DriverManager.registerDriver(jdbcDriver);
			conn = jdbcDriver.connect(conStr,properties);
			conn.setAutoCommit(false);
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
		     //to identify whether SysAdmin rights are there
			 if(isSystemAdminRole){
       		  st = conn.createStatement();
       		  rsBytes = st.executeQuery(msSqlStatServerQuery);
       		  if(rsBytes.next()){
       			  if(rsBytes.getString(1).equalsIgnoreCase("0"))
       				  isSysAdmin = false;
       		  }
          	  rsBytes.close();
          	  st.close();
          	  conn.commit();
          	 }
			conn.close();

		}catch(SQLException e ){
			int errorCode=e.getErrorCode();
			String message=e.getMessage();
			isConnectivityOk=false;
			String stackTrace = getStackTraceAsString(e);
			boolean hasMsg=false;
			// Codes 18452 and 18456 get fixed login messages; code 0 is matched by message text,
			// and any other code falls back to the stack-trace text.
			switch(errorCode){
			case 18452 : message = "Invalid username/password; or Domain Doesn't Exist ; logon denied";hasMsg=true; break;
			case 18456 : System.out.println("inside error code 18456 ");
			message = "Invalid username/password; logon denied";hasMsg = true;break;
			case 0 : {
				if(message.indexOf("has no instance")>-1)  {
					message = " SQL Instance '"+instance+"' not running or unavailable";
					hasMsg=true;
					break;
				}else if(message.indexOf("Unable to get information from SQL Server:")>-1){
					message = " Unable to get Infomation from SQL server due to some errors";
					hasMsg=true;
					break;
				}else if(message.indexOf("DB server closed connection")>-1){
					message = "DB server closed connection due to some errors";
					hasMsg=true;
					break;
				}else if(message.indexOf("SQL Server Browser service is not running")>-1){
					message = "SQL Server Browser service is not running or unavailable";
					hasMsg= true;
					break;
				}
			}
			}
			// Keeps the stack-trace text before the first "at", which is normally the exception's
			// class and message line.
			String stackTr = stackTrace.substring(0,stackTrace.indexOf("at"));
			if(hasMsg){
				validationErrorMsg = message.trim();
			}
			else{
				validationErrorMsg = stackTr;
			}          

			// Colons are removed so the stored reason stays a single "$#$" field; for example
			// "java.sql.SQLException: Login failed" becomes "java.sql.SQLException Login failed".
			if(validationErrorMsg != null && validationErrorMsg.indexOf(":")>0){
				StringTokenizer st1  = new StringTokenizer(validationErrorMsg,":");
				StringBuffer sb = new StringBuffer();
				while(st1.hasMoreTokens()){
					String temp = st1.nextToken();
					sb.append(temp.trim() +" ");
				}
				validationErrorMsg = sb.toString();
				validationErrorMsg = validationErrorMsg.trim();
			}

			validationErrorMap.put("Sql_Connectivity",validationErrorMsg);

			// The status-file entry is '#'-separated: message, stack trace, then the current time.
			this.errorMsg	= message.trim()+"#"+"Stack Trace:"+e.getMessage().trim()+" "+stackTrace.trim()+"#"+getCurrentTime();
			if(rsBytes != null ){
				try{rsBytes.close();}catch(Exception ignore){}
			}
			if(st != null){
				try{st.close();}catch(Exception ignore){}
			}
			try{conn.close();}catch(Exception ignore){}
		}catch(Exception e){
			isConnectivityOk=false;
			String stackTrace = getStackTraceAsString(e);
			// This is the local errorMsg, still empty here, so for non-SQL failures the
			// connectivity row carries no reason text.
			validationErrorMsg= errorMsg;
			validationErrorMap.put("Sql_Connectivity",validationErrorMsg);
			this.errorMsg= "Stack Trace:"+e.getMessage().trim()+" "+stackTrace.trim()+"#"+getCurrentTime();
		}
		finally{
			if(rsBytes != null ){
				try{rsBytes.close();}catch(Exception ignore){}
			}
			if(st != null){
				try{st.close();}catch(Exception ignore){}
			}
			if(conn != null ){
				try{conn.close();}catch(Exception ignore){}
			}
			try{DriverManager.deregisterDriver(jdbcDriver);}catch(Exception ignore){}

		}

		// A missing sysadmin role replaces any stored reason and makes the method return false
		// even when connectivity succeeded.
		if(!isSysAdmin) {
			validationErrorMsg = "User '"+user+"' doesn't have  SysAdmin role";
			validationErrorMap.put("Sql_Connectivity",validationErrorMsg);
			return false;
		}else{
			return isConnectivityOk;
		}
	}



	public  String checkMsSqlVersion(){
		host = IPV6Helper.getValidIPAddress(host);
		ResultSet rsBytes = null;
		Statement st = null;
		Connection conn = null;
		String msSqlVersionQuery = "select @@version";
		String versionOut = "Microsoft SQL Server ";
		try{
			String DRIVER = "net.sourceforge.jtds.jdbc.Driver";
			Class.forName(DRIVER);
			String msSQLURL = "";
			if(instance !=null && instance.length() != 0 && !instance.equalsIgnoreCase("default") && !instance.equalsIgnoreCase("none")){
				msSQLURL = "jdbc:jtds:sqlserver://"+host+"/"+dbName+";INSTANCE="+instance;
			}else{
				msSQLURL = "jdbc:jtds:sqlserver://"+host+":"+port+"/"+dbName;
			}
			if("true".equalsIgnoreCase(ssl))msSQLURL+=";ssl=request";
			String conStr=new String(msSQLURL);
			Properties properties = new Properties();
			if(!domain.equalsIgnoreCase("none")){
				properties.put("user",user);
				properties.put("password",password);
				properties.put("domain",domain);
				properties.put("useNTLMv2",""+isNTLMv2);
			}else{
				properties.put("user",user);
				properties.put("password",password);
			}
			// Unlike checkMsSqlConnectivity(), this goes through DriverManager and relies on
			// Class.forName having loaded the jTDS driver.
			conn = DriverManager.getConnection(conStr,properties);
			conn.setAutoCommit(false);
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			st = conn.createStatement();
			rsBytes = st.executeQuery(msSqlVersionQuery);

			while(rsBytes.next()){

				versionOut = rsBytes.getString(1);
			}
			rsBytes.close();
			st.close();
			conn.commit();
			conn.close();
		}catch(Exception e ){
			e.printStackTrace();
		}
		finally{
			if(rsBytes != null ){
				try{rsBytes.close();}catch(Exception ignore){}
			}
			if(st != null){
				try{st.close();}catch(Exception ignore){}
			}
			if(conn != null ){
				try{conn.close();}catch(Exception ignore){}
			}

		}
		return versionOut;
	}

	public  boolean isIpAddress(String ip){
		int parsedVal =0;
		StringTokenizer st = new StringTokenizer(ip,".");
		if(st.countTokens() != 4)return false;
		int len = st.countTokens();
		for(int i = 0; i < len; i++){
			try{
				parsedVal = Integer.parseInt(st.nextToken());
				if(parsedVal > 255 || parsedVal < 0) return false;
			}catch(Exception e){
				return false;
			}
		}
		return true;
	}


	/**
	 * Resolves a NetBIOS name with nbtstat, returning the input unchanged when the syntax check
	 * fails or no usable line is found.
	 */
	public  String getNBTName(String nbtHost){

		EgUtilities utility = EgUtilities.createInstance();
		String nbtCommand = null;
		ArrayList nbtResult = null;
		String targetName = nbtHost;
		// Only names made of the characters in isHostNameSyntax reach the command line.
		if(!isHostNameSyntax(nbtHost)) return targetName;
		// isTargetIp, set in the constructor, picks "-A" for an IP address and "-a" for a name.
		if(!isTargetIp) nbtCommand = "nbtstat -a " +nbtHost;
		else nbtCommand = "nbtstat -A " +nbtHost;
		nbtResult = utility.getExecOutputLines(nbtCommand);
		ArrayList temp = null;
        if(nbtResult != null){
		 // The result's first element is taken as the list of output lines.
		 temp = (ArrayList)nbtResult.get(0);
       
		if(temp != null){
             int tempSize = temp.size();
             if(tempSize <= 0) return targetName;
             for(int i=0;i < tempSize;i++){
            	 String inputStr = (String)temp.get(i);
            	 if(inputStr == null || inputStr.length() == 0) continue;
            	 String compare = "Name";
            	 if(inputStr.equalsIgnoreCase(compare))continue;
            	 if(inputStr.startsWith("-"))continue;
            	 StringTokenizer st = new StringTokenizer(inputStr);
            	 int len = st.countTokens();
            	 if(len < 3)continue;
            	 // Only lines that contain both "<00>" and "UNIQUE" after their first character
            	 // count as candidate names.
            	 if(inputStr.indexOf("<00>") <= 0 ||  inputStr.indexOf("UNIQUE") <= 0)
            		 continue;
            	 targetName = st.nextToken();
            	 if(targetName.endsWith("<00>")) targetName = targetName.substring(0,targetName.indexOf("<00>"));
            	 // names containing '~' are skipped and the search goes on
            	 if(targetName.indexOf("~") < 0) return targetName.toLowerCase().trim();
    	      }
		}
      }
      return targetName;
	}

	private static boolean isHostNameSyntax(String name){
		// The first character cannot be '-', so the value can never start with an option flag.
		return name != null && name.matches("[A-Za-z0-9_.:%\\[\\]][A-Za-z0-9_.:%\\[\\]-]*");
	}

	public  ArrayList getValidationMsgs(){
		System.out.println("########getting Validation Hashtable---->"+this.validationMsgs);
		// Returns the live list, not a copy.
		return this.validationMsgs;
	}
}
