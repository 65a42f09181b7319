/*
 * Checks that a MySQL server can be reached and queried with the supplied credentials, and records
 * the outcome as readable messages. The constructor parses "-name:value" arguments into fields and
 * then runs validate(). validate() calls checkMySqlConnectivity(), which first calls
 * getDatabaseVersion() to choose a status query. On failure, validate() narrows the cause with
 * inherited host and port checks, and the SQL error path may call the user-level and
 * database-level privilege checks. Messages pass between these methods through validationErrorMap,
 * and validate() appends "label$#$result" lines to validationMsgs.
 */
import com.eg.EgSpecsInfo;
import com.eg.IPV6Helper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class MySqlValidator extends EgServerValidator {
	public String reportingName="";
	public String test="";
	public String host="";
	public String port="";
	public String user="";
	public String password="";
	public String domain="";
	public String isAgentLess="";
	public String alMode="";
	public String alUser="";
	public String alPassword="";
	/**
	 * Starts true and is cleared by any failure in checkMySqlConnectivity() or by an SQLException
	 * in getDatabaseVersion(); checkMySqlConnectivity() returns it.
	 */
	public boolean isConnectivityOk=true;
	public boolean isExternalTest=false;
	public boolean meAgentLess=false;
    /**
     * Only the value "true" (any case) appends "?useSSL=true" to the connection URLs; every other
     * value leaves plain URLs.
     */
    private String ssl="false";

	/**
	 * Schema named in the connectivity and version URLs and used as the db parameter of the
	 * database-privilege query; "-db" overrides it.
	 */
	private String dbName="mysql";
	
	public String validationErrorMsg="";
	/**
	 * Stays null until the constructor assigns it after argument parsing, just before validate()
	 * appends to it.
	 */
	public ArrayList validationMsgs=null;
	/**
	 * Holds the messages that the check methods store for later steps under the keys
	 * "MySql_Connectivity", "MySql_User_privileges" and "MySql_DB_privileges".
	 */
	public Hashtable validationErrorMap=new Hashtable();
	EgSpecsInfo specsInfo=new EgSpecsInfo("manager");
	
	/**
	 * Runs the whole validation inside construction, so results are ready as soon as the object
	 * exists.
	 */
	public MySqlValidator(String[] str,Boolean isAddOn){
		super(str);
			if((str!=null) && (str.length>0)){
				for(int i=0;i<str.length;i++){
					String inLine=str[i];
					// Each argument must contain a colon, or substring(0,-1) throws and
					// construction fails; the value keeps everything after the first colon, so
					// "-password:a:b" yields "a:b".
					String argType=inLine.substring(0,inLine.indexOf(":"));
					String argValue=inLine.substring(inLine.indexOf(":")+1);
					
					// Keys are trimmed and matched case-insensitively, unknown keys are ignored,
					// and a repeated key keeps its last value.
					if((argType!=null) && (argType.trim().equalsIgnoreCase("-host")))
						host=argValue;
					else if((argType!=null) && (argType.trim().equalsIgnoreCase("-port")))
						port=argValue;
					else if((argType!=null) && (argType.trim().equalsIgnoreCase("-db")))
						dbName=argValue;
					else if((argType!=null) && (argType.trim().equalsIgnoreCase("-rptname")))
						reportingName=argValue;
					else if((argType!=null) && (argType.trim().equalsIgnoreCase("-test"))){
						test=argValue;
						// isExternalTest is only ever set to true here, when specsInfo classifies
						// the test name as external.
						if(specsInfo.isExternalTest(test))
							isExternalTest=true;
					
					} else if((argType!= null) && (argType.trim().equalsIgnoreCase("-userName"))){
						user=argValue;
					} else if((argType!=null) && (argType.trim().equalsIgnoreCase("-password"))){
						password=argValue;
					}
					else if((argType!= null) && (argType.trim().equalsIgnoreCase("-agentless"))){
						isAgentLess=argValue;
					 // Only "y" (any case) turns agentless mode on and keeps the raw value; any
					 // other value is replaced by "false".
					 if((isAgentLess != null) && (isAgentLess.equalsIgnoreCase("y")))
					 	meAgentLess=true;
					 else
					 	isAgentLess="false";
					} else if((argType!=null) && (argType.trim().equalsIgnoreCase("-almode"))){
								alMode=argValue;
					} else if((argType!=null) && (argType.trim().equalsIgnoreCase("-aluser"))){
								alUser=argValue;
					} else if((argType!=null) && (argType.trim().equalsIgnoreCase("-alpassword"))){
								alPassword=argValue;
                    } else if((argType!=null) && (argType.trim().equalsIgnoreCase("-ssl"))){
                                ssl=argValue;
					}
				}
				
			}
		// The list must exist before validate() runs, because every branch of validate() appends
		// to it.
		validationMsgs=new ArrayList();
		validate();
	}
	
	public void validate(){
		boolean testsuccess=false;
		
		try{
				  // Success adds three OK lines; on failure the cause is narrowed in order:
				  // unreachable host first, then a closed port, otherwise the SQL-level message
				  // stored under "MySql_Connectivity".
				  testsuccess=checkMySqlConnectivity();
					 
					if(!testsuccess ){
						
						// isIPReachable() and isPortReachable() are inherited; they decide which
						// of the three lines carries the failure.
						boolean isReachable = isIPReachable();
						if (!isReachable) {
							validationMsgs.add("MySQL Server Connectivity$#$Failed");
							validationMsgs.add("Host IP/Name$#$" + "Host IP/Name  '" + host + "' is invalid or Host IP/Name is unreachable");
							validationMsgs.add("Port$#$NA");
						} else {
							isReachable = isPortReachable();
							if (!isReachable) {
								validationMsgs.add("MySQL Server Connectivity$#$Failed");
								validationMsgs.add("Host IP/Name$#$OK");
								validationMsgs.add("Port$#$Port settings is incorrect");
							} else {
								// Uses whichever message getDatabaseVersion() or
								// checkMySqlConnectivity() stored last under this key.
								String conError = (String) validationErrorMap.get("MySql_Connectivity");
								validationMsgs.add("MySQL Server Connectivity$#$" + conError);
								validationMsgs.add("Host IP/Name$#$OK");
								validationMsgs.add("Port$#$OK");
							}
						}
						
						
						
					} else{
						validationMsgs.add("MySQL Server Connectivity$#$OK");
						validationMsgs.add("Host IP/Name$#$OK");
						validationMsgs.add("Port$#$OK");
						
					}
		}catch (Exception e){
			// An exception is only printed, so validationMsgs may end up with fewer than the usual
			// three lines.
			e.printStackTrace();
		}
		
	}
	public boolean checkMySqlConnectivity(){
		ResultSet rs=null;
		Statement st=null;
		Connection con=null;
		int errorCode=0;
		String stError="";
		boolean isValidation=false;
		String validationMsg="";
		String agentQuery="show tables";
		// The version is read over its own connection before the main one is opened; a result of 0
		// or less means that lookup failed or could not be parsed, so no second connection is
		// tried.
		double dbVersion=getDatabaseVersion();
		
		String url="";
		String privileges="";
		String dbprivileges="";
		// Example: version 5.7 runs "show global status", while 4.1 runs "show status".
		if(dbVersion<=0.00)
			return false;
		else if(dbVersion>=5)
			agentQuery="show global status";
		else
			agentQuery="show status";
		
		try{
			
			// Overwrites the host field with what IPV6Helper returns, so the privilege checks
			// called later build their URLs from the same value.
			host=IPV6Helper.getValidIPAddress(host);
			// The driver is loaded by class name; if it cannot be found, the general Exception
			// branch records the error.
			Class<?> c=Class.forName("org.gjt.mm.mysql.Driver");

            url="jdbc:mysql://"+host+":"+port+"/"+dbName;
            if(ssl != null && "true".equalsIgnoreCase(ssl)) {
                url = url + "?useSSL=true";
            }

			String urlStr=new String(url);
			
			Properties connectionProperties=new Properties();
			connectionProperties.put("user",user);
			
			connectionProperties.put("password",password);
			
		 	con=DriverManager.getConnection(urlStr,connectionProperties); 
			// Auto-commit is off, so the read-only work is committed explicitly before close.
			con.setAutoCommit(false);
  		con.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
	        st=con.createStatement();
	        
	          // Success only requires that the status query runs and its first row can be read;
	          // the value read is discarded.
	          rs=st.executeQuery(agentQuery);
	        if(rs.next()){
	        	String tableNames=rs.getString(1);
	        }
						rs.close();
						st.close();
						con.commit();
						con.close();
										
		}catch(SQLException e){
				e.printStackTrace();
				isConnectivityOk=false;
				errorCode=e.getErrorCode();
				validationMsg=e.getMessage();
				stError=getStackTraceAsString(e);
				// Privilege diagnosis runs only for version 5 and later. The user-level check
				// comes first, and only when it says "NO" is the database-level check consulted;
				// its message replaces the user-level one when it also says "NO".
				if(dbVersion>=5){
					privileges=checkMySqlUserPrivilleges();
					if((privileges !=null) && (privileges.equalsIgnoreCase("NO"))){
						validationMsg=(String)validationErrorMap.get("MySql_User_privileges");
						dbprivileges=checkDBPrivilleges();
						if((dbprivileges !=null) && (dbprivileges.equalsIgnoreCase("NO"))){
							validationMsg=(String)validationErrorMap.get("MySql_DB_privileges");
						}
						isValidation=true;
					}
				}
				
				// keep only the text before the first stack frame
				String validationErrorStText=stError;
				if((stError != null) && (stError.indexOf("at")>0))
					validationErrorStText=stError.substring(0,stError.indexOf("at"));
				else
					validationErrorStText=stError;
					
				// isValidation selects a privilege message over the driver's error text.
				if(isValidation){
					validationErrorMsg=validationMsg.trim();
				}
				else
					validationErrorMsg=validationErrorStText;
				// Splits at every colon, trims each piece and joins the pieces with single spaces,
				// e.g. "Access denied: bad login" becomes "Access denied bad login"; a colon at
				// index 0 alone does not trigger this.
				if((validationErrorMsg != null) && (validationErrorMsg.indexOf(":")>0)){
					StringTokenizer st1=new StringTokenizer(validationErrorMsg,":");
					StringBuffer errBuffer=new StringBuffer();
					while(st1.hasMoreTokens()){
						String error=st1.nextToken();
						errBuffer.append(error.trim()+" ");
					}
					validationErrorMsg=errBuffer.toString();
					validationErrorMsg=validationErrorMsg.trim();
				}
				// Stored so that validate() can report it when host and port both prove reachable.
				validationErrorMap.put("MySql_Connectivity",validationErrorMsg);
				if(rs != null){
					try{
						rs.close();
					}catch(Exception e1){}
				}
				if(st != null){
					try{
						st.close();
					}catch(Exception e1){}
				}
				// No null check here; a null connection throws inside the try and the exception is
				// swallowed.
				try{
					con.close();
				}catch(Exception e1){}
		}catch (Exception e){
				isConnectivityOk=false;
				stError=getStackTraceAsString(e);
				String validationErrorStText=stError;
				if((stError != null) && (stError.indexOf("at")>0))
					validationErrorStText=stError.substring(0,stError.indexOf("at"));
				else
					validationErrorStText=stError;
				validationErrorMsg=validationErrorStText;
				
				validationErrorMap.put("MySql_Connectivity",validationErrorMsg);
		}finally{
				if(rs != null){
					try{
						rs.close();
					}catch(Exception e){}
				}
				if(st != null){
					try{
						st.close();
					}catch(Exception e_st){}
				}
				if(con != null){
					try{
						con.close();
					}catch(Exception e_con){}
				}
		}
		return isConnectivityOk;
	}
	/**
	 * Returns major.minor as a double, or 0.0 when the connection fails or the version text cannot
	 * be parsed; both connection-failure branches store a message under "MySql_Connectivity".
	 */
	public double getDatabaseVersion(){
		Connection con = null;
      double currentVersion = 0.00;
      String currentDBVersion = "";
      String errorText = "";
      boolean isError=false;
      String validationErrorStText="";
      int errorCode=0;
     
      try{
      	host=IPV6Helper.getValidIPAddress(host);
      	Class.forName("org.gjt.mm.mysql.Driver");
         // Credentials are passed directly here, and this URL never gets the useSSL option.
         con = DriverManager.getConnection("jdbc:mysql://"+host+":"+port+"/"+dbName,user,password);
          currentDBVersion = con.getMetaData().getDatabaseProductVersion();
      }catch(SQLException e){
      	e.printStackTrace();
      	errorCode=e.getErrorCode();
      	validationErrorStText=e.getMessage();
      	isConnectivityOk=false;
      	String stError=getStackTraceAsString(e);
      	// Four vendor error codes map to fixed messages (1146 shares the message of 1044); any
      	// other code keeps the trimmed stack text.
      	switch(errorCode){
						case 1045:{
										errorText=" Invalid username/password; logon denied Or User Permission denied on database";
										isError=true;
										break;
						}
						case 1044:{
										errorText=" User '"+user+"' doesn't have privilege to access database";
										isError=true;
										break;
						}
						case 1146:{
										errorText=" User '"+user+"' doesn't have privilege to access database";
										isError=true;
										break;
						}
						case 1049:{
										errorText=" Invalid database Or database unavailable";
										isError=true;
										break;
						}
				}
				
				validationErrorStText=stError;
				if((stError != null) && (stError.indexOf("at")>0))
					validationErrorStText=stError.substring(0,stError.indexOf("at"));
				else
					validationErrorStText=stError;
				if(isError)
					validationErrorMsg=errorText.trim();
				else
					validationErrorMsg=validationErrorStText;
				if((validationErrorMsg != null) && (validationErrorMsg.indexOf(":")>0)){
					StringTokenizer st=new StringTokenizer(validationErrorMsg,":");
					StringBuffer errBuffer=new StringBuffer();
					while(st.hasMoreTokens()){
						String error=st.nextToken();
						errBuffer.append(error.trim()+" ");
					}
					validationErrorMsg=errBuffer.toString();
					validationErrorMsg=validationErrorMsg.trim();
				}
				validationErrorMap.put("MySql_Connectivity",validationErrorMsg);
      }catch(Exception e){
      	String stError=getStackTraceAsString(e);
				
				validationErrorStText=stError;
				if((stError != null) && (stError.indexOf("at")>0))
					validationErrorStText=stError.substring(0,stError.indexOf("at"));
				else
					validationErrorStText=stError;
				validationErrorMsg=validationErrorStText;
				validationErrorMap.put("MySql_Connectivity",validationErrorMsg);
      }finally{
      	try{
          // con is null when getConnection failed; the resulting exception is swallowed.
          con.close();
         }catch(Exception err){}
      }
      System.out.println("[EGMySqlStatTest]-dbversion : "+currentDBVersion);
      // currentDBVersion is still empty after a failure, which yields no tokens, an empty string
      // and 0.00.
      StringTokenizer tokens = new StringTokenizer(currentDBVersion, ".");
      String majorVersion;
      String minorVersion;
      String patchVersion;
      int numTokens=tokens.countTokens();
      majorVersion = "";
      if (tokens.hasMoreTokens())
      {
         majorVersion = tokens.nextToken();
      }
      minorVersion = "";
      if (tokens.hasMoreTokens())
      {
         minorVersion = tokens.nextToken();
      }
      patchVersion = "";
      String dbVersion="";
      // Example: "5.7.31-log" has three tokens and becomes "5.7", giving 5.7; "8.0" has two tokens
      // and keeps only "8", giving 8.0; a single token such as "5-log" fails to parse and returns
      // 0.0.
      if(numTokens >= 3)
      	dbVersion = majorVersion + "." + minorVersion;
      else
      	dbVersion = majorVersion;
      dbVersion=dbVersion.trim();
      try{
      	if(dbVersion != null && dbVersion.length()>0)
      		currentVersion=Double.parseDouble(dbVersion);
      }catch(Exception e1){
      	return 0.0;
      }
      return currentVersion;
	}
	/**
	 * Returns "NO" and stores a message when any of SELECT, PROCESS or RELOAD is missing, and "NA"
	 * on failure; when all three are present it also returns "NA", never "YES". Callers test only
	 * for "NO".
	 */
	public String checkMySqlUserPrivilleges(){
		ResultSet rs=null;
		PreparedStatement st=null;
		String qstr="";
		Connection con=null;
		int errorCode=0;
		String validationErrorStText="";
		
		boolean isSelectPrivilege=false;
		boolean isProcessPrivilege=false;
		boolean isReloadPrivilege=false;
		String privileges="NA";
		qstr="select PRIVILEGE_TYPE,IS_GRANTABLE from USER_PRIVILEGES where GRANTEE in(?,?)";
		try{
			Class<?> c=Class.forName("org.gjt.mm.mysql.Driver");
			// Connects to information_schema rather than dbName, with the same SSL rule as the
			// main connection.
			String url="jdbc:mysql://"+host+":"+port+"/information_schema";

            if(ssl != null && "true".equalsIgnoreCase(ssl)) {
                url = url + "?useSSL=true";
            }
            String urlStr=new String(url);
            
            Properties connectionProperties=new Properties();
            connectionProperties.put("user",user);
            
            connectionProperties.put("password",password);
            
            con=DriverManager.getConnection(urlStr,connectionProperties); 
    			
	        con.setAutoCommit(false);
	  		con.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
		        st=con.prepareStatement(qstr);
		        // Binds two grantee strings in the quoted 'user'@'host' form, one with the
		        // configured host and one with localhost, so a grant to either one counts.
		        st.setString(1,"'"+user+"'@'"+host+"'");
		        st.setString(2,"'"+user+"'@'localhost'");
		        
		          rs=st.executeQuery();
		        	while(rs.next()){
		        		 String privilegeType=rs.getString(1);
		        		 String isGrantable=rs.getString(2);
		        		 if(privilegeType != null){
			        		 if(privilegeType.equalsIgnoreCase("SELECT")){
			        		 		// A privilege counts whenever a row grants it, with or
			        		 		// without the grant option.
			        		 		if(isGrantable != null)
			        		 			isSelectPrivilege=true;
			        		 }else if(privilegeType.equalsIgnoreCase("PROCESS")){
			        		 		if(isGrantable != null)
			        		 			isProcessPrivilege=true;
			        		 }else if(privilegeType.equalsIgnoreCase("RELOAD")){
			        		 		if(isGrantable != null)
			        		 			isReloadPrivilege=true;
			        		 }
		        		 }
		        	}
		        	String erroMsg="";
		        	
		        	// Message example: with Select and Process missing, the text becomes "User
		        	// lacks in  Select ,Process,Reload Privileges" if Reload is missing too, or
		        	// "User lacks in  Select ,Process Privileges" if Reload is present.
		        	if(!isSelectPrivilege){
		        		erroMsg="User lacks in  Select ";
		        	}
		        	if(!isProcessPrivilege){
		        		if(!isSelectPrivilege)
		        			erroMsg=erroMsg+",Process";
		        		else
		        			erroMsg="User lacks in Process Privilege";
		        	}
		        	if(!isReloadPrivilege){
		        		if(isSelectPrivilege && isProcessPrivilege)
		        			erroMsg="User lacks in  Reload Privilege";
		        		else
		        			erroMsg=erroMsg+",Reload";
		        	}
		        	if(!(isSelectPrivilege && isProcessPrivilege && isReloadPrivilege)){
		        			erroMsg=erroMsg+" Privileges";
		        			validationErrorMap.put("MySql_User_privileges",erroMsg);
		        			privileges="NO";
		        	}
		        	
		        	
							 rs.close();
							 st.close();
							 con.commit();
							 
							con.close();
			
		}catch(SQLException e){
			errorCode=e.getErrorCode();
			validationErrorStText=e.getMessage();
			String stErr=getStackTraceAsString(e);
			
			privileges="NA";
		}catch (Exception e){
			
			String stError=getStackTraceAsString(e);
			
			validationErrorStText=stError;
			
			privileges="NA";
			
		}finally{
				if(rs != null){
					try{
						rs.close();
					}catch(Exception e){}
				}
				if(st != null){
					try{
						st.close();
					}catch(Exception e_st){}
				}
				if(con != null){
					try{
						con.close();
					}catch(Exception e_con){}
				}
		}
		return privileges;
	}
	/**
	 * Returns "YES" when any matching row in the mysql schema's db table has select_priv equal to
	 * "YES" (any case), "NO" with a stored message when the query ran without such a row, and "NA"
	 * on any failure.
	 */
	public String checkDBPrivilleges(){
		
		ResultSet rs=null;
		PreparedStatement st=null;
		String qstr="";
		Connection con=null;
		int errorCode=0;
		String validationErrorStText="";
		boolean isSelectPrivilege=false;
		String privileges="NA";
		
		qstr="select select_priv from db"+" where"+" db=? and user+':'+host in (?,?)";
		try{
			Class<?> c=Class.forName("org.gjt.mm.mysql.Driver");
			String url="jdbc:mysql://"+host+":"+port+"/mysql";
			if(ssl != null && "true".equalsIgnoreCase(ssl)) {
                url = url + "?useSSL=true";
            }
            String urlStr=new String(url);
            
            Properties connectionProperties=new Properties();
            connectionProperties.put("user",user);
            
            connectionProperties.put("password",password);
            
            con=DriverManager.getConnection(urlStr,connectionProperties); 
    			
	        con.setAutoCommit(false);
	  		con.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
		        st=con.prepareStatement(qstr);
		        // The first parameter is dbName, so the check concerns the schema the validator
		        // was asked to use.
		        st.setString(1,dbName);
		        st.setString(2,"'"+user+"'+':'+'"+host+"'");
		        st.setString(3,"'"+user+"'+':'+'localhost'");
		        
		          rs=st.executeQuery();
		        	while(rs.next()){
		        		 String privilegeType=rs.getString(1);
		        		 if(privilegeType != null){
			        		 if(privilegeType.equalsIgnoreCase("YES")){
			        		 		isSelectPrivilege=true;
			        		 		privileges="YES";
			        		 }
		        		 }
		        	}
		        	String erroMsg="";
		        	
		        	if(!isSelectPrivilege){
		        		erroMsg="User doesn't  Select Privilege on '"+dbName+"'"+" database ";
		        		validationErrorMap.put("MySql_DB_privileges",erroMsg);
		        		privileges="NO";
		        	}
		        	
							 rs.close();
							 
							 st.close();
							 con.commit();
							con.close();
			
		}catch(SQLException e){
			errorCode=e.getErrorCode();
			
			validationErrorStText=e.getMessage();
			String stErr=getStackTraceAsString(e);
			privileges="NA";
			
		}catch (Exception e){
			
			String stError=getStackTraceAsString(e);
			
			validationErrorStText=stError;
			privileges="NA";
		}finally{
				if(rs != null){
					try{
						rs.close();
					}catch(Exception e){}
				}
				if(st != null){
					try{
						st.close();
					}catch(Exception e_st){}
				}
				if(con != null){
					try{
						con.close();
					}catch(Exception e_con){}
				}
		}
		return privileges;
		
	}
	/**
	 * Returns the list filled during construction; it also prints the list to standard output.
	 */
	public ArrayList getValidationMsgs(){
		
		System.out.println("########getting Validation Hashtable---->"+validationMsgs);
		return validationMsgs;
	}
	
	
}
