/*
 * Reads colon-separated arguments that describe an Oracle database target, then, from the
 * constructor, runs a staged reachability check and records one result per item. validate first
 * tries a JDBC login. If that fails, it probes the host, port, instance and service in that order
 * and stops at the first stage that fails. Each stage stores its error text in validationErrorMap
 * under a fixed key, and validate reads that text back. Results go into validationMsgs as
 * "label$#$status" strings, and a status line is logged under subject and key. The connection URL
 * depends on service, isSID and the CDB/multitenant flags, so checkOracleVersion must run before
 * the URL is built.
 */
import com.eg.EgExternalInfo;
import com.eg.EgSpecsInfo;
import com.eg.IPV6Helper;
import com.egurkha.util.EgUtilities;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

public class OracleValidator extends  EgServerValidator {

	
	public String reportingName			= "";
	public String test 					= "";
	public String host 					= "";
	public String port 					= "";		
	public String sid 					= "";
	public String user 					= "";
	public String password				 = "";
	public String domain 				= "";
	public String isAgentLess  			= "";
	public String oracle_homeDir		= "";
	public String alMode 				= "";	
	public String alUser 				= "";
	public String alPassword 			= "";	
	/**
	 * True when the -agentless value is "y" (any case) or when extInfo reports the reporting name
	 * as remote-based.
	 */
	public boolean meAgentLess 			= false;
	/**
	 * False when serviceName is empty, "NULL" or "none" (any case); when true, the URL uses the
	 * service-name form.
	 */
	public boolean service 				= true;
	public boolean isSID 				= true;
	public String serviceName 			= "";
	
	/**
	 * Holds the first row of the database's service_names parameter after a successful login; it
	 * stays empty if the login fails.
	 */
	public  String service_name 		= "";
	public  boolean isOracleInstanceOk 	= false;
	/**
	 * Starts true, so a service name that was never read counts as OK.
	 */
	public  boolean isServiceNameOk		= true;
	public  boolean isConnectivityOk	= true;
	public  boolean isMultitenantDb		= false;
 	public String connectivityMsg		= "";
 	/**
 	 * Switched to "ERROR_TESTS" when the login fails; the final status line is logged under this
 	 * subject.
 	 */
 	public String subject				= "WORKING_TESTS";
	public String key					="";
	/**
	 * Detail text for the status file; checkOracleConnectivity overwrites it as "message#Stack
	 * Trace:...#time".
	 */
	public String errorMsg				="error";
	public String validationMsg			= "";
	public String validationErrorMsg	= ""; 
	public boolean isFromManager		= false;
	/**
	 * False when host is not dotted IPv4; it chooses between the nbtstat -a and -A forms.
	 */
	public boolean isTargetIp			= true;
	public ArrayList validationMsgs		= null;
	/**
	 * Holds error text under the keys Oracle_Instance, Oracle_Service, Oracle_Connectivity and
	 * Oracle_Home, which validate reads by the same names.
	 */
	public Hashtable validationErrorMap	= new Hashtable();
	EgSpecsInfo specsInfo			= new EgSpecsInfo("agent");
	EgExternalInfo extInfo			= new EgExternalInfo("agent");

	/**
	 * Set only to true, and only by checkOracleVersion; together with isMultitenantDb it picks the
	 * URL form.
	 */
	boolean isCDB						= false;
	boolean isOracle12c					= false;

	
	/**
	 * Every argument must have the form -key:value. The key is the text before the first colon and
	 * the value is everything after it, so "-host:db1:x" gives the value "db1:x".
	 */
	public OracleValidator(String args[], Boolean fromManager){
		super(args);
		if (args != null && args.length > 0){
			for (int i=0; i <args.length; i++){
				String param= args[i];
				String key	= param.substring(0, param.indexOf(":"));
				String value= param.substring(param.indexOf(":") + 1);
				key				= key.trim();  
				// Keys match in any case, and a later argument overwrites an earlier one;
				// -user/-username share one field, and -info/-oraclesid/-orasid share another.
				if (key != null && key.equalsIgnoreCase("-host")) host	= value;
				
				else if (key != null && key.equalsIgnoreCase("-port")) port	= value;
				
				else if (key != null && key.equalsIgnoreCase("-info")) sid	= value;
				
				else if (key != null && key.equalsIgnoreCase("-rptname")) reportingName = value;
				
				else if(key != null && key.equalsIgnoreCase("-test")) test = value;
				
				else if(key != null && key.equalsIgnoreCase("-user")) user = value;
				
				else if(key != null && key.equalsIgnoreCase("-username")) user = value;
				
				else if(key != null && key.equalsIgnoreCase("-password")) password = value;
				
				else if(key != null && key.equalsIgnoreCase("-domain")) domain = value;
				
				else if(key != null && key.equalsIgnoreCase("-agentless")) 
				{
					isAgentLess = value;
					if(isAgentLess != null && isAgentLess.equalsIgnoreCase("y")) meAgentLess= true;
				}
				
				else if(key != null && key.equalsIgnoreCase("-almode")) alMode = value;
				else if(key != null && key.equalsIgnoreCase("-aluser")) alUser = value;
				else if(key != null && key.equalsIgnoreCase("-alpassword")) alPassword = value;
				else if(key != null && key.equalsIgnoreCase("-oracle_home")) oracle_homeDir = value;
				else if (key != null && key.equalsIgnoreCase("-oraclesid")) sid	= value;
				else if (key != null && key.equalsIgnoreCase("-orasid")) sid	= value;
				else if(key != null && key.equalsIgnoreCase("-servicename")) serviceName = value;
			}
		}
		// isIpAddress tokenizes host, so host must be non-null here.
		if (!isIpAddress(host)){
			isTargetIp = false;
		}
		// With test "OraTest", reportingName "db1", port "1521" and sid "ORCL", the key is
		// "OraTest#~#db1:1521:ORCL".
		key= test+ "#~#" + reportingName + ":" + port + ":" + sid;
		validationMsgs		= new ArrayList();
		if(serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none")  || serviceName.length() == 0) 
			service = false;
		if(sid == null || sid.equalsIgnoreCase("NULL") || sid.equalsIgnoreCase("none")  || sid.length() == 0) 
			isSID = false;
		// The remote-based check can turn on agentless mode even when -agentless was not "y".
		if(extInfo.isRemoteBased(reportingName)) meAgentLess= true;
		// validate runs before isFromManager is assigned, so during the constructor it sees the
		// default false.
		validate();
		isFromManager 		= fromManager;
	}
	
	public void validate(){
			try{
				// A failed login triggers the stage-by-stage diagnosis below; the error detail is
				// logged first.
				if (!checkOracleConnectivity()){
					subject= "ERROR_TESTS";
					logMsgToStatusFile(subject, key, errorMsg);					
					// isIPReachable and isPortReachable come from the superclass; the first
					// failing stage decides which rows are written.
					if (!isIPReachable ()){
						validationMsgs.add("Oracle Connectivity" + "$#$" + "Failed");
						validationMsgs.add("Host IP/Name" + "$#$" +  "Host IP/Name  '" + host + "' is invalid or Host IP/Name is unreachable" );
						validationMsgs.add("Port" + "$#$" +  "NA");
						validationMsgs.add("Oracle Service Name" + "$#$" +  "NA");
						validationMsgs.add("Oracle Instance Name" + "$#$" +  "NA");
					}
					else if (!isPortReachable()){
						validationMsgs.add("Oracle Connectivity" + "$#$" + "Failed");
						validationMsgs.add("Host IP/Name" + "$#$" +  "OK");
						validationMsgs.add("Port" + "$#$" + "Port is down or listener is down");
						validationMsgs.add("Oracle Service Name" + "$#$" +  "NA");
						validationMsgs.add("Oracle Instance Name" + "$#$" + "NA");
					}
					else if (!isOracleInstanceReachable()){
						String instanceError=(String)validationErrorMap.get("Oracle_Instance");						
						validationMsgs.add("Oracle Connectivity" + "$#$" + "Failed");
						validationMsgs.add("Host IP/Name" + "$#$" +  "OK");
						validationMsgs.add("Port" + "$#$" +  "OK");
						validationMsgs.add("Oracle Instance Name" + "$#$" + instanceError);
					}
					else if (!isOracleServiceReachable()){
						String serviceError=(String)validationErrorMap.get("Oracle_Service");
						validationMsgs.add("Oracle Connectivity" + "$#$" + "Failed");
						validationMsgs.add("Host IP/Name" + "$#$" +  "OK");
						validationMsgs.add("Port" + "$#$" +  "OK");
						validationMsgs.add("Oracle Service Name" + "$#$" +  serviceError );
					}
					else {
						// All probes passed but the login still failed, so the Oracle_Connectivity
						// text becomes the connectivity status.
						String connectivityError = (String)validationErrorMap.get("Oracle_Connectivity");
						String instanceError=(String)validationErrorMap.get("Oracle_Instance");						
						validationMsgs.add("Oracle Connectivity" + "$#$" + connectivityError);
						validationMsgs.add("Host IP/Name" + "$#$" +  "OK");
						validationMsgs.add("Port" + "$#$" +  "OK");
						validationMsgs.add("Oracle Service Name" + "$#$" +  "OK");  
						
						// In agentless service-less mode, isOracleInstanceReachable returned early
						// with "NA", and that is what is shown here.
						if(meAgentLess && !service){
							validationMsgs.add("Oracle Instance Name" + "$#$" + instanceError);
						}else validationMsgs.add("Oracle Instance Name" + "$#$" + "OK");  
					}
					// While isFromManager is false, a failure returns here, so the closing "OK"
					// status line is not logged.
					if (!isFromManager) return;
				}
				else{
					// On success, the service and instance rows show "NA" when no service name or
					// SID was configured.
					validationMsgs.add("Oracle Connectivity" + "$#$" + "OK");
					validationMsgs.add("Host IP/Name" + "$#$" +  "OK");
					validationMsgs.add("Port" + "$#$" +  "OK");
					if (service) validationMsgs.add("Oracle Service Name" + "$#$" +  "OK");
					else validationMsgs.add("Oracle Service Name" + "$#$" +  "NA");
					if (isSID) validationMsgs.add("Oracle Instance Name" + "$#$" +  "OK");
					else validationMsgs.add("Oracle Instance Name" + "$#$" +  "NA");
				}
				// Reached after a successful login, or after a failure only when isFromManager is
				// true.
				logMsgToStatusFile(subject, key, "OK" + "#" + getCurrentTime());
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		
}
	
	public ArrayList getValidationMsgs(){
		return validationMsgs;
	}
	
	public boolean isOracleInstanceReachable(){
				
		// Returns true with an "NA" entry whenever agentless mode, a service name or a SID is
		// configured.
		if(meAgentLess || service || isSID) {
			validationErrorMap.put("Oracle_Instance", "NA");
			return true;
		}
		EgUtilities utilities= EgUtilities.createInstance();		
		agentOS = agentOS.toLowerCase();
		ArrayList sidResults = new ArrayList();		
		getNBTName(host);
		String processName = "";
		if ( agentOS != null && agentOS.indexOf("windows") > -1 ){
			// On Windows the instance counts as running when a trimmed line of "net start" output
			// equals "oracleservice" plus the lowercased SID.
			processName = "oracleservice" + sid.toLowerCase(); 
			sidResults = utilities.getCommandOutputLines(" net start ");
			if (sidResults != null && !sidResults.isEmpty()) {
				Iterator itr = sidResults.iterator();
				while (itr.hasNext()) {
					String sidName = (String) itr.next();
					sidName = sidName.toLowerCase();
					sidName = sidName.trim();
					if (sidName != null && sidName.equalsIgnoreCase(processName)){
						isOracleInstanceOk = true;
						break;
					}
				}
			}
			if (!isOracleInstanceOk){
				validationErrorMsg= "Oracle Instance '" + sid + "' is not running or unavailable" ;
				validationErrorMap.put("Oracle_Instance", validationErrorMsg);
			}
		}
		else if (agentOS != null && (agentOS.indexOf("linux") > -1  || agentOS.indexOf("sunos") > -1 || agentOS.indexOf("hpux") > -1 || agentOS.indexOf("aix") > -1 || 
				agentOS.indexOf("osf1") > -1)){
			// On the listed Unix-like systems it greps ps output for the pmon process name, and a
			// trimmed output line must equal that name (any case).
			processName= "ora_pmon_" + sid;
			sidResults = utilities.getCommandOutputLines("ps -e | grep '" + processName + "'", true);
			if (sidResults != null && !sidResults.isEmpty()){
				Iterator itr = sidResults.iterator();
				while (itr.hasNext()) {
					String sidName = (String) itr.next();
					sidName = sidName.toLowerCase();
					sidName = sidName.trim();
					if (sidName != null && sidName.equalsIgnoreCase(processName)){
						isOracleInstanceOk = true;
						break;
					}
				}
			}
			if (!isOracleInstanceOk){
				validationErrorMsg= "Oracle Instance '" + sid + "' is not running or unavailable" ;
				validationErrorMap.put("Oracle_Instance", validationErrorMsg);
			}
		}		
		// On any other OS neither branch runs, so the result is false and no Oracle_Instance entry
		// is stored.
		return isOracleInstanceOk;		
	}
	
	private void setServiceName(String name){	    
	    this.service_name = name;
	  }
	  
	  private String getServiceName(){
		  return this.service_name;
	  }
	
	public boolean isOracleServiceReachable(){
		String s_name = getServiceName();			
		// The comparison is exact and case-sensitive. If the database reports "orcl,orclx" and
		// serviceName is "orcl", the check fails; an empty value read back passes.
		if (s_name != null && !s_name.equals("") && !s_name.equals(serviceName)) isServiceNameOk =false;
		if (!isServiceNameOk) {
			validationErrorMsg= "Oracle Service '" + serviceName + "' is not running or unavailable";
			validationErrorMap.put("Oracle_Service", validationErrorMsg);
		}
		return isServiceNameOk;
	}
	
	public boolean checkOracleConnectivity(){
		int code =0;
		int isInvlidCred=0;
		String errorMsg="";
		Connection conn = null;
		Statement stmt = null;	         
		ResultSet rset = null;
		try {
					// host is replaced by the normalized address, so later uses of the field see
					// that value.
					host = IPV6Helper.getValidIPAddress(host); 
					Class.forName("oracle.jdbc.driver.OracleDriver");
					String url = "" ;
					String hostInfo = "jdbc:oracle:thin:@";
					// There are three URL forms: "@//host:port/service" for a service name;
					// "@//host:port/sid" for a multitenant non-CDB target, where the SID is used
					// as a service; and "@host:port:sid" otherwise.
					if(service){
						url =hostInfo + "//" + host + ":" + port + "/" + serviceName ;
					}
					else{
						checkOracleVersion();
						if(isMultitenantDb && !isCDB){
							url = hostInfo+"//"+host+":"+port+"/"+sid;
						}else{
							url = hostInfo +"" + host + ":" + port + ":" + sid ;
						}
					}
					Properties props = new Properties();
					props.put("user", user);
					props.put("password", password);
					// The domain property is sent unless the value is "none" (any case).
					if (domain != null && !domain.equalsIgnoreCase("none")){
						props.put("domain", domain);
					}
					conn = DriverManager.getConnection(url,props);
					stmt = conn.createStatement();
					// Only the first row is read; setServiceName feeds the comparison in
					// isOracleServiceReachable.
					rset = stmt.executeQuery("select value from v$parameter where name='service_names'");
					while (rset.next()) {
						setServiceName(rset.getString("VALUE"));
						break;
					}
					rset.close();
					stmt.close();
					conn.close();
		}catch(SQLException sq){
				code = sq.getErrorCode();
				errorMsg = sq.getMessage();
				isConnectivityOk = false;
				// For the codes listed, isInvlidCred is set to 1, so the friendly message replaces
				// the raw exception text; any other code falls back to the stack-trace prefix.
				switch(code){
					case 1017: errorMsg = " Invalid username/password; logon denied";
					isInvlidCred=1;
					break;
					case 12505:errorMsg=" " +
							"Listener refused the connection due to 'Unknown  SID'";
					isInvlidCred=1;
					break;
					case 1045:errorMsg = "User '" + user + "' lacks CONNECT/CREATE SESSION privilege; logon denied";
					isInvlidCred=1;
					break;
					// On error 942 it opens a second connection to learn whether the
					// SELECT_CATALOG_ROLE grant is present.
					case 942:
						 boolean isRole= checkORAUserRoles();
						 if(!isRole)errorMsg="User '" + user + "' doesn't have " + " SELECT_CATALOG role";
						 else errorMsg = "User '" + user	+ "' has sufficient privileges error occurred while selecting with data dictionary. Please check with actual exception";
						isInvlidCred=1;
						break;
					case 12519:errorMsg = " Listener refused the connection due to ' TNS:no appropriate service handler found'";
					isInvlidCred=1;
					break;
					case 28000:errorMsg = "The account '" + user + "' is locked";
					isInvlidCred=1;
					break;
				}
				String stkTale  = getStackTraceAsString(sq);
				int indexOfAt = stkTale.indexOf("at");
				// Keeps the stack-trace text before the first "at", which is normally the
				// exception's own line.
				String sqlException = stkTale.substring(0, indexOfAt);
				if (isInvlidCred ==0) validationErrorMsg  = sqlException;
				else validationErrorMsg = errorMsg.trim();
				// Each colon becomes a single space, for example "ORA-01017: invalid" becomes
				// "ORA-01017 invalid", because the result is stored inside "label$#$text"
				// messages.
				if (validationErrorMsg != null && validationErrorMsg.indexOf(":")> 0){
					StringTokenizer  tokens = new StringTokenizer(validationErrorMsg, ":");
					StringBuffer sb = new StringBuffer();
					while (tokens.hasMoreTokens()) {
						String t = tokens.nextToken();							
						sb.append(t.trim() + " ");
					}
					validationErrorMsg = sb.toString();
					validationErrorMsg = validationErrorMsg.trim();
				}
				validationErrorMap.put("Oracle_Connectivity", validationErrorMsg);
				this.errorMsg = errorMsg.trim() + "#" + "Stack Trace:" + sq.getMessage().trim() +" "+ stkTale.trim() + "#" + getCurrentTime();
			}
			catch(Exception ex){
				// For non-SQL failures the local errorMsg is still "", so Oracle_Connectivity is
				// stored as an empty string.
				isConnectivityOk = false;				
				String stkTale  = getStackTraceAsString(ex);
				validationErrorMsg = errorMsg;
				validationErrorMap.put("Oracle_Connectivity", validationErrorMsg);
				this.errorMsg = "Stack Trace:" + ex.getMessage().trim() +" "+ stkTale.trim() + "#" + getCurrentTime();
			}
			finally{
				// Resources already closed in the try block are closed again here; the null checks
				// cover early exits.
				try {
						if (rset != null) {
							rset.close();
							rset = null;
						}
						if (stmt != null) {
							stmt.close();
							stmt = null;
						}
						if (conn != null) {
							conn.close();
							conn = null;
						}
				}catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		  return isConnectivityOk;
	}
	/**
	 * Builds its connection with the same URL rules as checkOracleConnectivity and returns true
	 * only if a granted role equals "SELECT_CATALOG_ROLE" exactly; any exception leaves the result
	 * false.
	 */
	public boolean checkORAUserRoles(){
		    boolean isValid= false;
			Connection conn = null;
			Statement stmt = null;	         
			ResultSet rset = null;
			try {
				   	host = IPV6Helper.getValidIPAddress(host); 
					Class.forName("oracle.jdbc.driver.OracleDriver");
					
					String url = "";
					if(service){
						url = "jdbc:oracle:thin:@" + "//" + host + ":" + port + "/" + serviceName ;
					}
					else{
						checkOracleVersion();
						if(isMultitenantDb && !isCDB){
							url = "jdbc:oracle:thin:@"+"//"+host+":"+port+"/"+sid;
						}else{url = "jdbc:oracle:thin:@" + host + ":" + port + ":" + sid ;}
					}
					Properties props = new Properties();
					props.put("user", user);
					props.put("password", password);
					if (domain != null && !domain.equalsIgnoreCase("none")){
						props.put("domain", domain);
					}
					conn = DriverManager.getConnection(url,props);
					stmt = conn.createStatement();
					rset = stmt.executeQuery("SELECT  GRANTED_ROLE  from user_role_privs");
					ArrayList roleList= new ArrayList ();
					while(rset.next()) {
						roleList.add(rset.getString(1));
				   	}
				   	if (roleList != null){
				   		if ( roleList.contains("SELECT_CATALOG_ROLE")) isValid = true;
				   	}
                   rset.close();
                   stmt.close();
                   conn.close();
		  }
		   catch(Exception ex){
			   ex.printStackTrace();
		   }
		   finally{
			   try {
				if (rset != null) {
							rset.close();
							rset = null;
				}
				if (stmt != null) {
							stmt.close();
							stmt = null;
				}
				if (conn != null) {
							conn.close();
							conn = null;
				}
			   }
			   catch(Exception ex)
			   {
				   ex.printStackTrace();
			   }
		   }
		  return isValid;
	}
	
	
	/**
	 * Stores "NA" under Oracle_Home when oracle_homeDir is empty or "null" (any case); otherwise
	 * it stores a message naming the directory.
	 */
	public boolean checkOracleHome(){
		boolean isValid =false;
		if(oracle_homeDir!=null && !oracle_homeDir.equals("") && !oracle_homeDir.equalsIgnoreCase("null")){
			
			if(!isValid){
				validationErrorMsg="Oracle Home Directory:Oracle Home Directory '"+oracle_homeDir+"' does not exist or corrupted ";
			}
		}
		else
			validationErrorMsg="NA";
		validationErrorMap.put("Oracle_Home", validationErrorMsg);
		return isValid;
	}
	
	/**
	 * Runs nbtstat and returns the first name on a line containing both "<00>" and "UNIQUE" that
	 * has no "~", lowercased, with "<00>" cut off; otherwise it returns running_host. For example,
	 * "DBHOST <00> UNIQUE Registered" gives "dbhost".
	 */
	public String getNBTName(String running_host){
		EgUtilities utilities	= EgUtilities.createInstance();
		String command = "";
		if (!isTargetIp) command= "nbtstat -a " + running_host;
        else
        	command= "nbtstat -A " + running_host;
        String host				= running_host;
        ArrayList outputLines	= utilities.getExecOutputLines(command);
        String line = null;
        String inFo = null;
        if (outputLines != null){
        	// The first element of the exec result is taken as the list of output lines.
        	ArrayList result	= (ArrayList)outputLines.get(0);
			if (result != null){
				int size = result.size() ;			
				if ( size <=0) return host;
				for(int i=0; i<size; i++){
					line= (String)result.get(i);
					if (line == null || line.length() == 0 || 
						 line.equalsIgnoreCase("Name") || line.startsWith("-") ) continue;
					StringTokenizer st= new StringTokenizer(line);
			        if (st.countTokens() >= 3){
			        	if (line.indexOf("<00>") > 0 && line.indexOf("UNIQUE") > 0){
			        		host	= st.nextToken();
			        		if(host.endsWith("<00>")){
		        				host = host.substring(0, host.indexOf("<00>"));
			        		}
			        		if (host.indexOf("~") < 0) {	
			        			int n = host.indexOf("~");
			        			host = host.toLowerCase();
			        			return host.trim();
			        		}
			        	}
			        }
				}
			}
        }
		return host;
	}
	
	public boolean isIpAddress(String ipAddress){
		StringTokenizer tokenizer = new StringTokenizer(ipAddress, ".");
		if(tokenizer.countTokens() != 4){
			return false;
		}
		int size = tokenizer.countTokens();
		for (int i = 0; i < size; i++){		
			try{
				int num = Integer.parseInt(tokenizer.nextToken());
				if(num > 255 || num < 0){
					return false;
				}
			}catch (Exception ex){
				return false;
			}
		}
		return true;	
	}
	/**
	 * Expects at least three entries: an Integer major version, a CDB flag string and a
	 * multitenant flag string. For [19, "false", "true"], isOracle12c and isMultitenantDb become
	 * true and isCDB stays false.
	 */
	public void checkOracleVersion(){
		ArrayList versionDetails=new ArrayList();
		versionDetails=ConnectionManager.checkOracleVersion("",host,port,sid,user,password,true);
		if(versionDetails != null && versionDetails.size() > 2){
			int i=(Integer)versionDetails.get(0);
			// The CDB flag is read whatever the version; the multitenant flag is read only for
			// version 12 or later.
			if(((String)versionDetails.get(1)).equalsIgnoreCase("true")) {isCDB=true;}
			if(i >= 12){
				isOracle12c=true;
				String imstance=(String)versionDetails.get(2);
				if(imstance != null && imstance.equalsIgnoreCase("true")) {isMultitenantDb=true;}
			}
		}
	}
	
	public static void main(String args[]) {
		 OracleValidator oValidator = new OracleValidator(args,new Boolean(false));
	}

}
