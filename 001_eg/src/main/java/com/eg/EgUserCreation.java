/*
 * Command-line tool that connects to a database, using the driver and URL from the manager's
 * database ini file, and runs the statements of a given SQL file. main checks fourteen flag/value
 * arguments, the constructor stores them and loads the ini files, and createUser then connects,
 * probes the server, reads statements with getData and runs them one by one. When the sid argument
 * is "NULL" it looks for a database named with an eGurkha prefix. Otherwise it reads the server's
 * major version and container setting to skip or shorten alter and create statements. Failures
 * leave a message in errorMsg for main to print; success prints "TRUE".
 */
package com.eg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

public class EgUserCreation{
	static String entity ="setup_manager";
	private EgConfigInfo configInfo = new EgConfigInfo("manager");

	File file;

	Connection conn = null;
	Statement stmt = null;
	/**
	 * host, sid and port are static, so every instance shares the last values set.
	 */
	static String host; //Hostname
	static String sid;
	static String port;
	String url;
	String user;
	String password;
	String pathDir;
	String dbName;
	String ntlmV2;
	String fileName;

	String errorMsg =" ";
    
        /**
         * Static ini handles filled by createSetupFile; getInfo reads iniDBFile, so it must run
         * after construction.
         */
        static IniFile iniFile;
        static IniFile iniDBFile;       

        public String dbDriver; 
        public String dbUrl; 

    public static void main(String[] args){

		//Disable JSSE CBC protection
         System.setProperty("jsse.enableCBCProtection","false");


		// Exactly fourteen arguments are required: seven flags at even positions, each followed by
		// its value.
		if(args.length != 14) {
           System.out.println("Please pass 14 arguments to execute ...");
           return;
		}

		// Flags must appear in this fixed order; any mismatch falls through to the usage text.
		if(args[0].equals("-host") && args[2].equals("-port") && args[4].equals("-sid")
			&& args[6].equals("-dbauser") && args[8].equals("-dbapassword") && args[10].equals("-filepath") && args[12].equals("-ntlmv2")  ){
		    sid = args[5];
		    File f = new File(args[11]);
			// The SQL file named by args[11] must already exist.
			if(!f.isFile()){
			   System.out.println("File  "+args[11]+" is Not Found ");
			   return;
			}

         EgUserCreation cr = new EgUserCreation(args);
          if(!cr.createUser()){
	         System.out.println(cr.errorMsg);
         } else {
             System.out.println("TRUE" );  
		 }
	        return;
		}

	  System.out.println("Usage:- java EgUserCreation "+
	  "-host <hostname>  "+
	  "-port <portNo> "+
	  "-sid<Database Instance Name> "+
	  "-dbauser <DbUser>  "+
	  "-dbapassword <UserPasswd> "+
	  "-filepath <source path of SQL Files> "+
	  "-ntlmv2 <true / false>");
	}

 //Constructor taking the command line arguments
    public EgUserCreation(String[] args) {

		host =args[1];//hostname
		port = args[3];
		sid = args[5];
		user = args[7];
		password = args[9];
		fileName =args[11];
		ntlmV2 = args[13];

        // Load the setup and database ini files
        createSetupFile();
    }
    
    /**
     * Both ini files come from paths given by a "manager" EgConfigInfo.
     */
    public void createSetupFile() {
        EgConfigInfo egconfigInfo = new EgConfigInfo("manager");
		iniFile = new IniFile(egconfigInfo.getSetupFile(), true);
		iniDBFile = new IniFile(egconfigInfo.getDbFile(), true);

     }

	/**
	 * Calls sp_databases and returns true on the first database whose name starts with "eGurkha",
	 * leaving that name in dbName; any exception gives false.
	 */
	public boolean getDatabaseInfo(Connection  conn){
			try {
				CallableStatement cstmt = conn.prepareCall("sp_databases");
				cstmt.executeQuery();

				ResultSet rs = cstmt.executeQuery();
				boolean flag = false;
				while(rs.next()) {
					dbName = rs.getString("DATABASE_NAME");
					if(dbName.startsWith("eGurkha")) {
						flag = true;
						break;
					}
				}

				rs.close();
				cstmt.close();
				return flag;
			} catch (Exception e) {
				return false;
			}
	}



	//Runs the statements of the SQL file against the database
	 boolean createUser() {

		boolean dbFound = false;
		// A failed connect has already put its message into errorMsg.
		if(!connect()) return false;

		ResultSet rs = null;
        String version = "";
        int version_is_12 = 0;
        int is_Cdb = 0;
		String ver_str = "select version from v$instance";
        String cdb_str = "select CDB from v$database";
		try{
                        stmt = conn.createStatement() ; 
						// The literal sid "NULL" selects the database-list check; only this path
						// can set dbFound.
						if(sid.equals("NULL")){
								//No SID: check for an existing eGurkha database
								dbFound = 	 getDatabaseInfo(conn);
						} else {
			                rs = stmt.executeQuery(ver_str);

				          // If several rows come back, the last version string wins.
				          while(rs.next()){
                            version = rs.getString(1);
                          }
                          rs.close();
                          // For example "12.1.0.2.0" gives 12 and sets the flag, while
                          // "11.2.0.4.0" gives 11 and clears it.
                          if(majorVersion(version) >= 12){
                               version_is_12 = 1;
                          } else {
                                  version_is_12 = 0;
                          }

                          if(version_is_12 == 1) {
                                rs = stmt.executeQuery(cdb_str);
                                 while(rs.next()){
                                         String tmp = rs.getString(1);
                                         // The CDB column is compared with "yes" ignoring case.
                                         if(tmp.equalsIgnoreCase("yes") ){
                                                 is_Cdb = 1;
                                         }
                                 }
                                 rs.close();
                          }
						}


			Vector actions = new Vector();
			// A file name not ending in .sql runs nothing, and createUser still returns true.
			if(fileName.endsWith(".sql")){
				actions = getData(fileName);
				if(actions == null || actions.size() == 0) return false;
		
				for(int i=0 ; i < actions.size() ; i++){
				  String qryStr = (String)actions.get(i);
				 
					  //Run drop database statements only if the database exists.
					  if(!dbFound && qryStr.trim().startsWith("drop database")) continue;
					  
					  //Adjust alter/create statements to the database version and CDB setting
					  		if(!sid.equals("NULL")) { 
							  // alter statements run only on version 12 or later, and those naming
							  // container= also need a container database.
							  if(qryStr.startsWith("alter")){
									  if(version_is_12 == 0){
											 //skip
											 continue;
									  }else if(is_Cdb == 0 && qryStr.indexOf("container=") != -1) {
											 continue;
									  }
							 } else if(qryStr.startsWith("create")) {
							     // Cutting at nine characters before the first "=" removes a
							     // trailing clause such as "container=all". For example, "create
							     // user u identified by p container=all" becomes "create user u
							     // identified by p ".
							     int pos = qryStr.indexOf("=");
							     String str3 = qryStr;
							     if(pos != -1) {
							             str3 = str3.substring(0,(pos-9));
							     }

							     // The shortened text is used below version 12 or on a
							     // non-container database; otherwise the statement runs unchanged.
							     if(version_is_12 == 0){
								  qryStr =	str3;
							     } else {
								  if(is_Cdb == 0) {
								              qryStr = str3;
		 
								  }
							     }
							 }
						}

	      				try {
							stmt.execute(qryStr);
						} catch (SQLException e) {
					              String msg = e.toString();

								  // An error saying the user, group or role already exists is
								  // ignored, and the next statement runs.
								  if (msg.indexOf("User, group, or role")
										   >= 0
										   && msg.indexOf("already exists "
												+ "in the current database")
										   >= 0) {
								  } else {
								  // Any other SQL error stops the run at this statement, with the
								  // driver message appended.
								  errorMsg = "Error when sql queries are executed ..";
								  errorMsg = errorMsg+(e.getMessage());
								  while (( e = e.getNextException())!= null)
										{
								  	}
								  return false;
					                       }
				             }
				    }

			    }
		} catch(Exception e) {
			// Errors outside a single statement, such as a failed version query, end the run with
			// the exception's message.
			errorMsg =e.getMessage();
			try {
			    if (rs != null) {
				rs.close();
			    }
			} catch (Exception f) {
                f.printStackTrace();
			}
		    return false;
		}


        // Reached only when every statement ran or its error was tolerated.
        closeConnection();
		return true;
	}

	/**
	 * Parses the trimmed text before the first dot as the major version; text that is not a number
	 * gives 0, which counts as below 12.
	 */
	private static int majorVersion(String version) {
		int dot = version.indexOf('.');
		try {
			return Integer.parseInt((dot < 0 ? version : version.substring(0, dot)).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	void closeConnection(){
			try{
				if(stmt != null )stmt.close();
				if(conn != null ) conn.close();
			} catch(Exception e) {
				errorMsg = "Error closing  database connection..";
			}
	}

    public void getInfo() {
        dbDriver = iniDBFile.getValue("DB_PROPERTIES","sql.driver");
        dbUrl = iniDBFile.getValue("DB_PROPERTIES","sql.url");
    }

	/**
	 * Loads the driver class, then connects with user and password, or with a properties set when
	 * the user carries a domain prefix.
	 */
	boolean connect() {
			try {
               getInfo();
               Class.forName(dbDriver).newInstance();

			   //Treat placeholder password values as an empty password
			   if(password.equals("NULL") || password.equals("null") || password.equals("none") || password.equals("NONE")) password = "";

				String domain = "";
				// A backslash is looked for first, then a slash. For example, dom\svc gives domain
				// "dom" and user "svc", and the user field keeps the shortened name.
				int pos1 = user.indexOf("\\");
				if(pos1 < 0)
					pos1 = user.indexOf("/");
				if(pos1 < 0) {
					conn = DriverManager.getConnection(dbUrl, user, password);
				} else {
					domain = user.substring(0,pos1);
					user = user.substring(pos1+1);
					Properties dbProp = new Properties();
					dbProp.put("user",user);
					dbProp.put("password",password);
					dbProp.put("domain", domain);
					// useNTLMv2 is added only for the exact value "true".
					if (ntlmV2 != null && ntlmV2.equals("true")) {
						dbProp.put("useNTLMv2", ntlmV2);
					}
					conn = DriverManager.getConnection(dbUrl,dbProp);
				}

				return true;
			} catch(Exception e) {
				errorMsg =e.toString();

				// Known error codes in the exception text are mapped to short messages; anything
				// else gets a generic one.
				if(errorMsg.indexOf("ORA-12514") >= 0){
					errorMsg = "Database connection failed due to invalid SID/SERVICENAME (ORA-12514)...";
			     } else if(errorMsg.indexOf("ORA-12505") >= 0){
					errorMsg = "Database connection failed due to invalid SID/SERVICENAME (ORA-12505)...";
			  } else if(errorMsg.indexOf("ORA-01017") >= 0){
					errorMsg = "Database connection failed due to invalid USERNAME/PASSWORD (ORA-01017) ...";
			  } else if(errorMsg.indexOf("Cannot open database") >= 0){
					errorMsg = "Cannot open database or Database doesn't exist ...";
			  } else {
					errorMsg = "Database connection failed ...";
				}
				return false;
			}
	}


	/**
	 * Joins non-empty lines, each with a leading space, until the text holds a ";". It then stores
	 * that text with every ";" turned into a space and trimmed; e.g. lines "create user u" and
	 * "identified by p;" give "create user u identified by p". Text after the last ";" is stored
	 * only if a later ";" arrives.
	 */
	public Vector getData(String fileName) {
		BufferedReader br = null;
		StringBuffer msg = null;
		int  i = 1;
		String prevStr = " Null";
		EgUDConfigInfo eudConfigInfo = null ;
		String qryStr = "";
		String line;
		int cur =0;
		Vector gData = new Vector();

		try {
				br = new BufferedReader(new FileReader(fileName));
			} catch (FileNotFoundException e2) {
					// A missing file returns null, which createUser treats as failure.
					errorMsg = "/opt/egurkha/bin/create_user.sql  file not Found ..";
					return null;
				}
		try{
			 while ((line = br.readLine()) != null) {
                                int length0 = line.length();
                                if (length0>0) {
			            //Append the String
			  		    qryStr = qryStr + " "+line;
						int pos = qryStr.indexOf(";");
					    if(pos != -1) {
							gData.addElement((qryStr.replace(';',' ')).trim());
							qryStr = "";
						}
					  }
	   }
		br.close();
		return gData;
		} catch(Exception e) {
			// A read error returns the statements gathered so far.
			return gData;
		}

	}

}
