/*
 * Turns the JDBC URL of an open Connection into a Hashtable describing the database server,
 * normally under the keys SERVERTYPE, SERVERNAME, PORTNUMBER and DATABASENAME. getDBInfo reads the
 * URL and driver details from the connection metadata, chooses one static parser by URL prefix,
 * and logs the URL and the parsed table after passing both through maskPassword. The parsers share
 * no state and take only the URL string as input; several replace a localhost or empty host with
 * the local machine's host name. An exception that escapes a parser is caught in getDBInfo, which
 * then returns the empty table it started with.
 */
package com.eg.agent.trace.utils;

import com.eg.methodtrace.BtmLog;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Extracts database server details (type, host, port, database) from JDBC URLs.
 */
public class DataBaseUtils {

	/**
	 * Keys searched for only by getWeblogicDB2Info, in property text it has upper-cased first, so
	 * matching ignores case. Each ends with "=" so that DATABASE= cannot match inside
	 * DATABASENAME=, where the character after DATABASE is N.
	 */
	private static final String PORTNUMBER_KEY		 	= "PORTNUMBER=";
	private static final String SERVERNAME_KEY			= "SERVERNAME=";
	private static final String DATABASE_KEY			= "DATABASE=";
	private static final String DATABASENAME_KEY 		= "DATABASENAME=";
	private static final String LOCATIONNAME_KEY		= "LOCATIONNAME=";
	private static final String ALTERNATESERVERS_KEY	= "ALTERNATESERVERS=" ;
	

	/**
	 * Reads the URL, driver name and driver version from the connection metadata and routes the
	 * URL to exactly one parser by prefix; anything unmatched goes to getUnknownDBInfo. No two
	 * prefixes overlap, so the order of the tests does not change the result. A null connection or
	 * a metadata failure throws inside the try and leaves the empty table to be returned.
	 */
	public static Hashtable getDBInfo(Connection con) {
		
		// Returned as an empty table when an exception is thrown before a parser returns; a
		// parser's result replaces it only on normal return.
		Hashtable dbHash = new Hashtable();
		
		try {
			DatabaseMetaData dbLookup = null;
			dbLookup = con.getMetaData();
			String url 		= dbLookup.getURL();
			String driver 	= dbLookup.getDriverName();
			String version 	= dbLookup.getDriverVersion();
			// Used only in the debug message below; it has no effect on the returned table.
			String productName = "UnKnown";
			
			
			// jtds sybase URLs also go here; getSQLServerDBInfo tells the two apart and reports
			// Sybase_server for them.
			if(url.startsWith("jdbc:sqlserver:") || url.startsWith("jdbc:jtds:sqlserver:") || url.startsWith("jdbc:jtds:sybase:") || url.startsWith("jdbc:microsoft:sqlserver:")) {
				productName = "Microsoft SQL Server";
				dbHash = getSQLServerDBInfo(url);
			} else if(url.startsWith("jdbc:oracle:")) {
				productName = "Oracle";
				dbHash =  getOracleDBInfo(url);
			} else if(url.startsWith("jdbc:mysql:") || url.startsWith("jdbc:mariadb") ) {
				productName = "MySQL";
				dbHash = getMySQLDBInfo(url);
			} else if(url.startsWith("jdbc:db2:")){
				productName = "DB2";
				dbHash = getDB2Info(url);
			} else if(url.startsWith("jdbc:weblogic:db2:")){
					productName = "DB2";
					dbHash = getWeblogicDB2Info(url);
			} else if(url.startsWith("jdbc:hsqldb:")){
				productName = "HSQL";
				dbHash = getHSQLDBInfo(url);
			}else if(url.startsWith("jdbc:informix-sqli:")){
				productName = "Informix Dynamic Server";
				dbHash = getInformixDBInfo(url);
			}else if(url.startsWith("jdbc:postgresql:")){
				productName = "PostgreSQL";
				dbHash = getPostgreSQLDBInfo(url);
			}else{
				productName = "UNKnown";
				dbHash = getUnknownDBInfo(url);
			}
			
			// Both log lines pass the URL and the table through maskPassword, since a URL may
			// carry a password property or a user:password part.
			BtmLog.logger.debug("DataBaseUtils.getDBInfo :"+ maskPassword(url) + " ProductName :"+ productName );
			BtmLog.debugLogger.info(" Database Details - JDBC URL :" + maskPassword(url) + " Driver Name & Version : " + driver+ " " + version+ " DB Server Details : "+ maskPassword(String.valueOf(dbHash)));
			
		}  catch (Exception e) {
			BtmLog.debugLogger.error("[Exception Occured in DataBaseUtils - getDBInfo]", e);
		}
		
		// Runs after the catch as well, so the table is logged even when parsing failed, in which
		// case it is empty.
		BtmLog.logger.debug("DataBaseUtils.getDBInfo :"+ maskPassword(String.valueOf(dbHash)) );
		
		return dbHash;
	}

	/**
	 * Hides credentials that may be embedded in a JDBC URL before it is logged.
	 * @param text
	 * @return text with password values replaced
	 */
	private static String maskPassword(String text) {
		if (text == null) {
			return null;
		}
		// Matches password= in any case followed by its value up to the next ;, & or ), replacing
		// every occurrence, e.g. "h;Password=abc;db=d" becomes "h;Password=****;db=d".
		String masked = text.replaceAll("(?i)(password=)[^;&)]*", "$1****");
		// Hides the secret in a //user:secret@host authority, e.g. "//u:pw@h:1/d" becomes
		// "//u:****@h:1/d".
		masked = masked.replaceAll("(//[^/:@;]*:)[^/@;]*@", "$1****@");
		masked = masked.replaceAll("(:[^:/@]+/)[^@]*@", "$1****@");
		return masked;
	}
	
    /**
	   * This method returns DB server info for unknown JDBC driver type
	   * @param url
	   * @return DB Server info Hashtable with "-" as server info
	   */
		private static Hashtable getUnknownDBInfo(String url) {
			// The only parser that stores the raw URL, under JDBCURL, and it puts "-" for every
			// server field so all four standard keys still have a value. The URL stored here is
			// unmasked; getDBInfo masks it only in its log lines.
			try{
			Hashtable dbInfo = new Hashtable();
			dbInfo.put("SERVERTYPE", "-");
			dbInfo.put("DATABASENAME", "-");
			dbInfo.put("SERVERNAME", "-");
			dbInfo.put("PORTNUMBER", "-");
			dbInfo.put("JDBCURL", url);

			return dbInfo;
			}
			catch (UtilsException e) {
				return null;
			}
		}
		
		
		private static Hashtable getInformixDBInfo(String url) {

			Hashtable dbInfo = new Hashtable();
			dbInfo.put("SERVERTYPE","Informix_server");
			String database = null;
			String servername = null;
			String loginname = null;
			String Patchlevel = null;
			String servertype = null;
			// Default kept when the text after the last colon of the host part is neither numeric
			// nor the INFORMIXSERVER name.
			String portnumber = "1526";
			url = url.substring(url.indexOf("://")+3);
			// Everything from the first ';' on is dropped before the marker search, so
			// INFORMIXSERVER must appear before any ';'.
			int indexVal = url.indexOf(";");

			if (indexVal > 0) {
				url = url.substring(0, indexVal);
			}

			int informixServerIndex = url.indexOf("INFORMIXSERVER");
			String informixservernamestr = url.substring(informixServerIndex);
		    String informixServername = informixservernamestr.substring(informixservernamestr.indexOf("=")+1);
			url =  url.substring(0,url.indexOf(":INFORMIXSERVER"));

			int databaseIndex = url.indexOf("/");
			if ( databaseIndex> 0) {
				database = url.substring(databaseIndex + 1);
				url = url.substring(0,databaseIndex);
				// Any further colon-separated text after the database name is cut off at the first
				// colon.
				if (database.indexOf(":") > 0) {
					database = database.substring(0, database.indexOf(":"));
				}
			} else {
				database = "-";
			}

			// portFound is true only when the text after the last colon was taken as a port, that
			// is, when it is numeric or equal to the INFORMIXSERVER name. In that case the port is
			// stripped from the server name below.
			boolean portFound = false;
			int indexOfColon = url.lastIndexOf(":");
			if ((indexOfColon > 0)) {
				String portcheck;
				portcheck = url.substring(indexOfColon + 1);
				if ((portcheck != null) && (portcheck.length() > 0)) {
					if (portcheck.equals(informixServername)) {
							portnumber = portcheck;
							portFound = true;
					} else {
						try {
							// Only whether parsing succeeds matters; the original text, not the
							// parsed number, becomes the port.
							Integer.parseInt(portcheck);
							portnumber = portcheck;
							portFound = true;
						} catch (NumberFormatException e) {
							portFound=false;
						}
					}
				}
			}
			 
			// A "::" marks an IPv6 literal. A bracketed one is taken through its closing bracket;
			// an unbracketed one with a port, such as fe80::1:9088, is cut at the last colon,
			// giving server fe80::1 and port 9088.
			if (url.indexOf("::")>0) { 
				if (url.startsWith("[")) {
                  int closebraketIndex = url.indexOf("]");
                      if (closebraketIndex > 0) {
                      	servername = url.substring(0, closebraketIndex + 1);
                      }
                }
				else if (portFound) {
                          servername = url.substring(0,url.lastIndexOf(":"));
                 } else {
                          servername = url;
                      }
			} else {
				// Without a port the whole host part is the server name.
				if (portFound) {
                   servername = url.substring(0, url.lastIndexOf(":"));
				} else {
					servername = url;
				}
			}

			if ((servername != null) && (servername.trim().length()==0)) {
				servername = "127.0.0.1";
			}

			dbInfo.put("DATABASENAME",database);
			dbInfo.put("SERVERNAME",servername);
			dbInfo.put("PORTNUMBER",portnumber);
			dbInfo.put("INFORMIXSERVER",informixServername);

			 return dbInfo;
			}
		
		
		
		
	/**
	   * This method returns DB server info for Jdbc Weblogic:db2
	   * @param url
	   * @return DB Server info Hashtable
	   */
		private static Hashtable getWeblogicDB2Info(String url) {
			try{
			Hashtable dbInfo = new Hashtable();
			String dbType = "-", serverName = "-", dbPort = "-", dbName = "-";
			String tempUrl = "", keyStr = "";
			String dPort = null;
			int startindex = url.indexOf("://");
			if (startindex > 0) {
				String tempStr = url.substring(0, (startindex));
				url = url.substring((startindex + 3)).trim();

				// The type and the 50000 default port are set only for this prefix, which is the
				// only prefix getDBInfo routes here.
				if ((tempStr != null) && tempStr.startsWith("jdbc:weblogic:db2")) {
					dbType = "IBM_Db2_server";
					dPort = "50000";
				}

				int paramIndex = url.indexOf(";");

				if (paramIndex >= 0) {
					tempUrl = url.substring((paramIndex + 1));
					url = url.substring(0, paramIndex);
					boolean homeDirFormat = true;

					if ((url != null) && (url.length() > 0)) {
						// A connect string of ":port" has no host, so localhost is used with the
						// given port.
						if (url.startsWith(":")) {
							serverName = "localhost";
							dbPort = url.substring(1);
							homeDirFormat = false;
						}
					} else {
						serverName = "localhost";
						dbPort = dPort;
						homeDirFormat = false;
					}

					// Otherwise a bracketed IPv6 host is kept through its closing bracket, and a
					// plain host part is split at its last colon, e.g. h:50001 gives h and 50001;
					// with no colon it is all host and the port keeps its default.
					if (homeDirFormat == true) {
						// check for ipv6 address
						int endbracket = url.indexOf("]");
						if (endbracket > 0) {
							serverName = url.substring(0, (endbracket + 1));
							dbPort = dPort;
							int portColon = url.lastIndexOf(":");
							if (portColon > endbracket) {
								dbPort =  url.substring(portColon);
							}
						} else {
							serverName = "localhost"; dbPort = dPort;
							int portColon = url.lastIndexOf(":");
							if (portColon > 0) {
								serverName = url.substring(0, portColon);
								dbPort =  url.substring((portColon+1));
							} else {
								serverName = url;
							}
						}
					}

					if ((tempUrl != null) && tempUrl.length() > 0) {
						tempUrl = tempUrl.toUpperCase();
						
						// drop the alternate servers list from the properties
						int alternateServerIndex = tempUrl.indexOf(ALTERNATESERVERS_KEY);
						String alternateServerString = null;
						String alternateServerName = null ;
						// The list in parentheses and the ';' after it are removed and the rest
						// rejoined, so later key searches cannot pick a server or port from inside
						// the list. DATABASENAME=D;ALTERNATESERVERS=(H2:1);PORTNUMBER=5 becomes
						// DATABASENAME=D;PORTNUMBER=5. The key is removed only when it is not the
						// first property.
						if (alternateServerIndex > 0) {
							alternateServerString = tempUrl.substring(alternateServerIndex);
											
							int startbracketIndex = alternateServerString.indexOf("(");
							int endBracketIndex = alternateServerString.indexOf(")");
							
							String alternateServerTemp =  alternateServerString.substring((endBracketIndex + 1)).trim();
							
							if (alternateServerTemp != null) {
								if (alternateServerTemp.startsWith(";")) {
									alternateServerTemp =  alternateServerTemp.substring(1);
								}
							}
							
							
							
							if (startbracketIndex > 0 && endBracketIndex > 0 && endBracketIndex > startbracketIndex) {
								alternateServerName = alternateServerString.substring(startbracketIndex + 1, endBracketIndex);
								
							}
						
							String tempStr1 = tempUrl.substring(0,alternateServerIndex);
							
							if (alternateServerTemp != null) {
								if (alternateServerTemp.trim().length() > 0) {
									tempStr1 = tempStr1 + alternateServerTemp;
								}
							}
							
							
							
							tempUrl = tempStr1;
						}
						
						
						
						
						// check if LOCATIONNAME is present.
						boolean gotLocation = false;
						int locationNameIndex = tempUrl
								.indexOf(LOCATIONNAME_KEY);
						// LOCATIONNAME wins over any DATABASENAME or DATABASE; its value runs to
						// the next ';' or to the end of the text.
						if (locationNameIndex >= 0) {
							gotLocation = true;
							keyStr = tempUrl
									.substring(locationNameIndex
											+ LOCATIONNAME_KEY.length());
							int locanameEnd = keyStr.indexOf(";");
							if (locanameEnd > 0) 
								dbName = keyStr.substring(0, locanameEnd);
							else
								dbName = keyStr;							

						}

						
						
						// If location name is not specified get database name if
						// specified.
						if (gotLocation != true) {
							// check if DATABASENAME is present.
							int DATABASENAMEIndex = tempUrl
									.indexOf(DATABASENAME_KEY);
							int DATABASEIndex = tempUrl.indexOf(DATABASE_KEY);
							boolean gotDatabaseName=false, gotDatabase=false ;
							
							// When both keys appear, the one found later in the text is used:
							// DATABASE=A;DATABASENAME=B gives B, and DATABASENAME=B;DATABASE=A
							// gives A.
							if ( DATABASENAMEIndex >= 0 && DATABASEIndex >=0 ){
								if(DATABASENAMEIndex > DATABASEIndex) {
									gotDatabaseName = true;
								}else {
									gotDatabase = true;
								}
							}else{ 
								if ( DATABASENAMEIndex >= 0 ) {
									gotDatabaseName = true;
								} else if (DATABASEIndex >= 0) {
									gotDatabase = true;
								}
							}
							if (gotDatabaseName) {
								keyStr = tempUrl.substring(DATABASENAMEIndex
										+ DATABASENAME_KEY.length());
								int dbnameEnd = keyStr.indexOf(";");
								if (dbnameEnd > 0)
									dbName = keyStr.substring(0, dbnameEnd);
								else
									dbName = keyStr;
							} else if (gotDatabase) {
								keyStr = tempUrl.substring(DATABASEIndex
										+ DATABASE_KEY.length());
								int dbEnd = keyStr.indexOf(";");
								if (dbEnd > 0)
									dbName = keyStr.substring(0, dbEnd);
								else
									dbName = keyStr;
							}
						}
						
							
						//first check if servername key is present or not. If not present ignore this scenario.
						int _servernameIndex = tempUrl.indexOf(SERVERNAME_KEY);
						// A SERVERNAME property replaces the host from the connect string, but
						// only when a ';' follows its value; a value that ends the text is
						// ignored.
						if (_servernameIndex >= 0) {
							keyStr = tempUrl.substring(_servernameIndex + SERVERNAME_KEY.length());
							int snEnd = keyStr.indexOf(";");
							if (snEnd > 0) {
								serverName = keyStr.substring(0, snEnd);
							}
						}
						
						// checking for portnumber given other than at connect string
				   		int portIndex = tempUrl.indexOf(PORTNUMBER_KEY);
						// PORTNUMBER likewise needs a ';' after its value, and in addition is used
						// only when it is not the very first property.
						if (portIndex > 0) {
							keyStr = tempUrl.substring(portIndex + PORTNUMBER_KEY.length());
							int pend = keyStr.indexOf(";");
							if (pend > 0) {
								dbPort = keyStr.substring(0,pend);
							}
						}
					}
				}
			}
			dbInfo.put("SERVERTYPE", dbType);
			dbInfo.put("SERVERNAME", serverName);
			dbInfo.put("PORTNUMBER", dbPort);
			dbInfo.put("DATABASENAME", dbName);

			BtmLog.logger.debug("DataBaseUtils - getWeblogicDB2Info :" + dbInfo );

			return dbInfo;
			}
			catch (UtilsException e) {
				return null;
			}
		}	
		
		/**
		 * Gets database information from Postgre URL
		 * Format : jdbc:postgresql://host:port/database
		 * 
		 * @param url
		 * @return DB Server info Hashtable
		 */
		private static  Hashtable getPostgreSQLDBInfo(String url){
  		   boolean debugParseJdbc=true;
		   String hostname=null, port="5432", dbname=null;
		   Hashtable dbInfo=new Hashtable();
		   dbInfo.put("SERVERTYPE","PostgreSQL");
		   if(debugParseJdbc){
			 boolean isDbname=false,ipv6=false;
			 int dbname_index;
			 int x_index,y_index;
	
			 // Query parameters after '?' are dropped first, so a '/' inside them cannot be taken
			 // as the database separator.
			 int indexVal = url.indexOf("?");
			 if ( indexVal > 0) {
				 url = url.substring(0,indexVal);
			 }
	
			 BtmLog.logger.debug("getPostgreSQLDBInfo - INPUT : "+ url);
			 String jdbcType = "jdbc:postgresql:";
			 int typLen = jdbcType.length();
			 if(url.startsWith(jdbcType)){
				 // omit the jdbc:postgresql: part before parsing
				 url = url.substring(typLen);
			 }
			 //Extracting the database name from the url
			 String temp = url;
			 dbname_index = temp.lastIndexOf("/");
			 dbname = temp;
			 hostname="127.0.0.1";
			 port="5432";
			 if (dbname_index>0){
				 isDbname = true;
				 dbname = temp.substring(dbname_index+1);
				 //omitting the database name from the url to parse the hostname and the port.
				 temp = temp.substring(0, dbname_index);
			 }
			 if (isDbname){
				 //Check for ipv6
				 if(temp.startsWith("//[")){
					 ipv6=true;
				 }
				 // An IPv6 host is reported without its brackets, unlike in getDB2Info and
				 // getOracleDBInfo, which keep them; //[::1]:5433 gives host ::1 and port 5433.
				 if(ipv6){
					 x_index = temp.indexOf("]");
					 y_index = temp.indexOf("]:");
					 if (x_index>0) hostname =temp.substring(temp.indexOf("[")+1,temp.indexOf("]"));
					 if(y_index>0) {
						port = temp.substring(y_index+2);
					 }
				 }else{
	
					 indexVal = temp.indexOf(":");
					 //check if port info is available or not
					 if(indexVal > 0) {
						 port = temp.substring(indexVal + 1);
						 hostname = temp.substring(0,indexVal);
					 }else{
						 hostname = temp;
					 }
					 if(hostname.startsWith("//"))
						 hostname = hostname.substring(2);
				 }
			 }
			 if((hostname==null) || (hostname.equals("")) || (hostname.equalsIgnoreCase("localhost")) || (hostname.equalsIgnoreCase("127.0.0.1"))) {
			   hostname = "127.0.0.1";
			   try {
				   hostname =  InetAddress.getLocalHost().getHostName();
			   }catch (Exception e) {
			   }
			 }
		   }
	
		   dbInfo.put("DATABASENAME",dbname);
		   dbInfo.put("SERVERNAME", hostname);
		   dbInfo.put("PORTNUMBER", port);
	
		   BtmLog.logger.debug("DataBaseUtils - getPostgreSQLDBInfo :" + dbInfo );
		   return dbInfo ;
		 }	
		

	/**
	   * This method returns DB server info for JDBC url of type Hsql
	   * @param url
	   * @return DB Server info Hashtable
	   */
		private static Hashtable getHSQLDBInfo(String url) {
			// Recognizes in-process forms (mem, file, res or ".") and server forms whose type
			// starts with hsql or http. Anything else, including URLs with fewer than four
			// colon-separated tokens such as jdbc:hsqldb:test, gets only SERVERTYPE.
			Hashtable serverInfo = new Hashtable();
			serverInfo.put("SERVERTYPE", "HyperSQL");
			try {
				String hsqlDatabasePath, hsqlArg1, dbServerName, dbServerPort, dbName;
				hsqlDatabasePath = null;
				dbServerName = "-";
				dbServerPort = "-";
				dbName = "-";
				// Properties after the first ';' are dropped before tokenizing.
				int index = url.indexOf(";");
				if (index > 0) {
					url = url.substring(0, index);
				}
				StringTokenizer dbConnectArgs = new StringTokenizer(url, ":");
				int tokCount = dbConnectArgs.countTokens();
				if (tokCount > 3) {
					/*
					 * jdbc:hsqldb: <db_type>:<path> || [//][name:password@]host[:port]/<path1>/db_name
					 */
					dbConnectArgs.nextToken();
					dbConnectArgs.nextToken();
					hsqlArg1 = dbConnectArgs.nextToken();
					// For jdbc:hsqldb:mem:test the third token is mem; the server is the literal
					// hsqldb, the port field holds mem, and the database is test, the text after
					// the first colon following mem.
					if (hsqlArg1.equals("mem") || hsqlArg1.equals(".")
							|| hsqlArg1.equals("file")
							|| hsqlArg1.equals("res")) {
						hsqlDatabasePath = url.substring(url
								.indexOf(hsqlArg1));
						String dbNameStr = hsqlDatabasePath.substring(hsqlDatabasePath
								.indexOf(":") + 1);
						dbServerName = "hsqldb";
						dbServerPort = hsqlArg1;
						dbName = dbNameStr;
						serverInfo.put("SERVERNAME", dbServerName);
						serverInfo.put("PORTNUMBER", dbServerPort);
						serverInfo.put("DATABASENAME", dbName);

					} else if (hsqlArg1.startsWith("hsql") || hsqlArg1.startsWith("http")) { 

						hsqlDatabasePath = url.substring(url
								.indexOf(hsqlArg1));
						index = hsqlDatabasePath.indexOf("//");
						if (index > 0) {
							hsqlDatabasePath = hsqlDatabasePath
									.substring(index + 2);

							index = hsqlDatabasePath.lastIndexOf("/");
							if (index > 0) {
								dbName = hsqlDatabasePath.substring(index + 1);
								hsqlDatabasePath = hsqlDatabasePath.substring(
										0, index);
								serverInfo.put("DATABASENAME", dbName);
							}

							index = hsqlDatabasePath.lastIndexOf(":");
							// Defaults for a URL without a port: 9001, 443 for https types and 80
							// for other http types. https is tested first because it also starts
							// with http; an hsqls type keeps 9001.
							dbServerPort = "9001";
							if(hsqlArg1.startsWith("https")){
								dbServerPort = "443";
							}else if(hsqlArg1.startsWith("http")){
								dbServerPort = "80";
							}
							if (index > 0) {
								dbServerPort = hsqlDatabasePath
										.substring(index + 1);
								dbServerName = hsqlDatabasePath.substring(0,
										index);
							} else {
								dbServerName = hsqlDatabasePath;
							}
							if (dbServerName == null
									|| dbServerName.equals("")
									|| dbServerName
											.equalsIgnoreCase("localhost")) {
								dbServerName = "127.0.0.1";
								try {
									dbServerName = InetAddress
											.getLocalHost()
											.getHostName();
								} catch (Exception e) {
								}
							}
							serverInfo.put("PORTNUMBER", dbServerPort);
							serverInfo.put("SERVERNAME", dbServerName);
						}
					}
				}

			} catch (Exception e) {
				// Errors are logged and the partly filled table, which always holds SERVERTYPE, is
				// still returned.
				BtmLog.debugLogger.error("[Exception Occured in DataBaseUtils - getHSQLDBInfo]", e);
			}
			return serverInfo;
		}
		
		
	   /**
		   * This method returns DB server info for Jdbc url of type DB2
		   * @param url
		   * @return DB Server info Hashtable
		   */
			private static Hashtable getDB2Info(String url) {
				Hashtable dbInfo = new Hashtable();
				String servertype="IBM_Db2_server",database="Default*",servername="localhost",portnumber="50000";
				
				try {
					if (url!= null && url.startsWith("jdbc:db2:")) {
						//get substring from jdbc:db2: onwards
						url = url.substring((url.indexOf(":db2:") +5));
						int indexVal = url.startsWith("//") ? url.indexOf("/", 2) : url.lastIndexOf("/");
						// After a leading "//" the first "/" ends host and port, since a property
						// value may hold a slash. "//h:50001" has none: h is the host and the
						// database keeps its default.
						if (indexVal > 1) {
							database = url.substring(indexVal + 1);
							if ((database != null) && (database.indexOf(":") > -1)) {
								database = database.substring(0, database.indexOf(":"));
							}
							if ((database != null) && (database.indexOf(";") > -1)) {
								database = database.substring(0, database.indexOf(";"));
							}
							url = url.substring(0, indexVal);							
						}

						// check if database name is empty or length is zero
						if (database.length() == 0) {
							database = "Default*";
						}
						
						if (url != null && url.startsWith("//")){
							url = url.substring(2);
							int endBracket = url.indexOf("]");
							// A bracketed IPv6 host keeps its brackets; the port is read only when
							// a colon directly follows the closing bracket.
							if (endBracket > 0) {
								servername = url.substring(0, url.indexOf("]") + 1);
								String portColon = url.substring(url.indexOf("]")+1);
								if (portColon.startsWith(":")) {
									portnumber = portColon.substring(1);
								} 
							} else {
								// A plain host is split at its first colon; with no colon the
								// whole text is the server and the port keeps 50000.
								int v6PortColon = url.indexOf(":");
								if (v6PortColon > 0) {
									portnumber = url.substring(v6PortColon+1);
									servername = url.substring(0, v6PortColon);
								}else if (url!=null && url.length()>0){
									servername = url;
								}
							}
							
						}else{
							//database is only the contents in url
							database = url;
							if ((database != null) && (database.indexOf(":") > -1)) {
								database = database.substring(0, database.indexOf(":"));
							}
							if ((database != null) && (database.indexOf(";") > -1)) {
								database = database.substring(0, database.indexOf(";"));
							}
						}
						
						dbInfo.put("SERVERTYPE", servertype);
						dbInfo.put("SERVERNAME", servername);
						dbInfo.put("PORTNUMBER", portnumber);
						dbInfo.put("DATABASENAME", database);
					}

					
				
				} catch (Exception e) {
				// All puts come after the parsing, so a parse failure returns an empty table.
				BtmLog.debugLogger.error("[Exception Occured in DataBaseUtils - getDB2info]", e);
				}
				return dbInfo;
			}
			


	   /**
		   * This method returns DB server info for JDBC url's of type MSSQL
		   * @param url
		   * @return DB Server info Hashtable
		   */
			private static Hashtable getSQLServerDBInfo(String url) {
				Hashtable dbInfo = new Hashtable();

				try {
					String servername, servertype, database, portnumber;				
					
					if (url.startsWith("jdbc:sqlserver://") || url.startsWith("jdbc:microsoft:sqlserver://") ) {
						String tempUrl = url;
						int servernameEndIndex = url.indexOf(";");
						HashMap substringsHash;
						String keyStr;
						boolean serverNameKeyPresent =false;

						servertype = "MS_sql_server";
						servername = "localhost";
						portnumber = "1433";
						database = "Default*";

						String keyWordStr1, keyStr1;
						int startindex = tempUrl.indexOf("://");
						if (startindex > 0) {
							tempUrl = tempUrl.substring((startindex + 3));
							
							substringsHash = new HashMap();
							servernameEndIndex = tempUrl.indexOf(";");
														
							if (servernameEndIndex > -1) {
								keyStr = tempUrl.substring(servernameEndIndex + 1);
								tempUrl = tempUrl.substring(0, servernameEndIndex);
								if ((keyStr != null) && (keyStr.length() > 0)) {
									// Each ';'-separated token with '=' after its first character
									// becomes a map entry keyed by the lower-cased name, with the
									// text after the first '=' as value; a later duplicate key
									// overwrites an earlier one. databaseName=pay gives
									// databasename → pay.
									StringTokenizer nameToken = new StringTokenizer(keyStr, ";");

									while (nameToken.hasMoreTokens()) {
										keyWordStr1 = nameToken.nextToken();

										if ((keyWordStr1 != null) && (keyWordStr1.indexOf("=") > 0)) {
											keyStr1 = keyWordStr1.substring(0, keyWordStr1.indexOf("="));
											// A backslash in a key name cuts the key there.
											if (keyStr1.indexOf("\\") > -1) {
												keyStr1 = keyStr1.substring(0,keyStr1.indexOf("\\"));
											}
											keyWordStr1 = keyWordStr1.substring(keyWordStr1.indexOf("=") + 1);
											substringsHash.put(keyStr1.toLowerCase(), keyWordStr1);
										}
									}
								}
								if (substringsHash.containsKey("databasename")) {
									database = (String) substringsHash.get("databasename");
								}

								if (substringsHash.containsKey("servername")) {
									servername = (String)substringsHash.get("servername");
									serverNameKeyPresent=true;
								}

								if (substringsHash.containsKey("port")) {
									portnumber = (String)substringsHash.get("port");
								}
							}

							/*
							 * jdbc:sqlserver://<server>\<instance>:<port>;...
							 * a servername property takes precedence over the host in the url
							 */
							if ((tempUrl != null) && (tempUrl.length() > 0)) {
								// A port written in the URL replaces the port property because it
								// is read afterwards; a leading colon, as in :1444, yields only a
								// port. For h\inst:1444 the port is 1444 and the server h\inst,
								// cut to h below.
								int portColon = tempUrl.indexOf(":");
								if (portColon == 0) {
									portnumber = tempUrl.substring(portColon + 1);
								} else if (portColon > 0) {
									portnumber = tempUrl.substring(portColon + 1);
									if (!serverNameKeyPresent) {
										servername = tempUrl.substring(0, portColon);
									}
								} else if (portColon == -1 && !serverNameKeyPresent) {
									servername = tempUrl;
								}
							}

							// strip the instance name from the host
							if (servername.indexOf("\\") > 0) {
								servername = servername.substring(0, servername.indexOf("\\"));
							}

							dbInfo.put("SERVERTYPE", servertype);
							dbInfo.put("PORTNUMBER", portnumber);
							dbInfo.put("SERVERNAME", servername);
							dbInfo.put("DATABASENAME", database);
						}

					}
					
					else if(url.startsWith("jdbc:jtds:sqlserver://") || url.startsWith("jdbc:jtds:sybase://") ){
						
						servertype = "MS_sql_server";
						servername = "localhost";
						portnumber = "1433";
						database = "Default*";
						int servernameEndIndex = url.indexOf(";");

						String formatUrl = url;
						int urlIndex = url.indexOf("://");
						if (urlIndex > 0) {
							formatUrl = url.substring((urlIndex + 3));
							
							String typeStr = url.substring(0, urlIndex);
							if (typeStr.indexOf(":sqlserver") > 0 ) {
								servertype = "MS_sql_server";
							} else if (typeStr.indexOf(":sybase") > 0) {
								servertype = "Sybase_server";
							}
							
							servernameEndIndex = formatUrl.indexOf(";");
							String keyStr,keyWordStr,keyWord;
							HashMap substringsHash;
							if (servernameEndIndex > -1) {
								keyStr = formatUrl.substring(servernameEndIndex + 1);
								formatUrl = formatUrl.substring(0, servernameEndIndex);

								substringsHash = new HashMap();
								if (keyStr != null)
								{
									StringTokenizer nameToken = new StringTokenizer(keyStr, ";");
									while (nameToken.hasMoreTokens())
									{
										keyWordStr = nameToken.nextToken();
										if ((keyWordStr != null) && (keyWordStr.indexOf("=") > 0))
										{
											keyWord = keyWordStr.substring(0, keyWordStr.indexOf("="));
											if (keyWord.indexOf("\\") > -1)
											{
												keyWord = keyWord.substring(0, keyWord.indexOf("\\"));
											}
											keyWordStr = keyWordStr.substring(keyWordStr.indexOf("=") + 1);
											substringsHash.put(keyWord.toLowerCase(), keyWordStr);
										}
									}
								}

								if (substringsHash.containsKey("databasename"))
								{
									database = (String)substringsHash.get("databasename");
								}

								if (substringsHash.containsKey("servername"))
								{
									servername = (String)substringsHash.get("servername");
								
								}

								if (substringsHash.containsKey("port"))
								{
									portnumber = (String)substringsHash.get("port");
								}
							}

							// host may be an ipv6 address in brackets or a plain name,
							// optionally followed by a port and a database
							boolean isHost = false;
							int firstSlashIndex = formatUrl.lastIndexOf("/");
							// A slash directly after // means no host, so only the database is
							// set.
							if (firstSlashIndex == 0) {
								database = formatUrl.substring(firstSlashIndex + 1);
							} else if (firstSlashIndex > 0) {
								/*
								 * jdbc:jtds:sqlserver://<server>:<port>/<dbname>;
								 * ....
								 */
								
								database = formatUrl.substring(firstSlashIndex + 1);
								formatUrl = formatUrl.substring(0, firstSlashIndex);

								int index = formatUrl.indexOf("]");
								// A bracketed IPv6 host keeps its brackets, and isHost stops the
								// plain-host step from overwriting it; a port is then taken after
								// the next colon.
								if (index > -1) {
									servername = formatUrl.substring(0, index + 1);
									formatUrl = formatUrl.substring((index + 1));
									isHost = true;

								}

								index = formatUrl.indexOf(":");
								if (index > -1) {
									portnumber = formatUrl.substring((index+1));
									formatUrl = formatUrl.substring(0,index);
								}
	
								if (!isHost) {
									// If the host part still holds a slash, the server name is the
									// text before the first one.
									index = formatUrl.indexOf("/");
									if ((index) > 0) {
										servername = formatUrl.substring(0, index);
									} else if ((formatUrl != null) && (formatUrl.length() > 0)) {
										servername = formatUrl;
									}
								}
							} else if (firstSlashIndex == -1) {
								/*
								 * jdbc:jtds:sqlserver://<server>:<port>
								 */
								int index = formatUrl.indexOf("]");
								if (index > -1) {
									servername = formatUrl.substring(0, index + 1);
									formatUrl = formatUrl.substring((index + 1));
									isHost = true;
								}
								index = formatUrl.indexOf(":");
								if (index > -1) {
									portnumber = formatUrl.substring((index + 1));
									formatUrl = formatUrl.substring(0, index);
								}
	
								if (!isHost) {
									index = formatUrl.indexOf("/");
									if ((index) > 0) {
										servername = formatUrl.substring(0, index);
									} else if ((formatUrl != null) && (formatUrl.length() > 0)) {
										servername = formatUrl;
									}
								}
							}
						}

						dbInfo.put("SERVERTYPE",servertype);
						dbInfo.put("PORTNUMBER",portnumber);
						dbInfo.put("SERVERNAME",servername);
						dbInfo.put("DATABASENAME",database);
					}
					
					
					
				} catch (Exception e) {
				// Puts come last in each branch, so a parse failure returns an empty table.
				BtmLog.debugLogger.error("[Exception Occured in DataBaseUtils - getSQLDBInfo]", e);
				}
				return dbInfo;
			}


		/**
		   * This method returns DB server info for MySQL
		   * @param url
		   * @return DB Server info Hashtable
		   */
			private static Hashtable getMySQLDBInfo(String url) {
				
				Hashtable dbInfo = new Hashtable();

				try {	
					String servername,dbName,dbPort;
					dbInfo.put("SERVERTYPE","MySql_server");
					dbPort = "3306";
					if (url != null && url.indexOf("://")>0){
						url = url.substring(url.indexOf("://")+3);
						int indexValue = url.indexOf("?");
						if (indexValue > 0) {
							//to strip the properties in the url get only the protocol and connect string
							url = url.substring(0, indexValue);
						}
						
						// With no slash in the remainder the method returns early with only
						// SERVERTYPE set.
						int indexVal = url.lastIndexOf("/");
						if(indexVal >= 0) {
							dbName = url.substring(url.lastIndexOf("/")+1);
							servername = url.substring(0,url.lastIndexOf("/"));
						}else {
							return dbInfo;
						}
						
						
						// An empty name, as in h:3307/, becomes "-".
						if (dbName != null && (dbName.length() ==0)) {
							dbName = "-";
						}
	
						dbInfo.put("DATABASENAME",dbName);
	
						if(servername.indexOf("=") > 0) {
							//HOST AND PORT INFORMATION GIVEN AS KEY=VALUE PAIRS
							//jdbc:mysql://(host=<host>)(port=<port>)/<db>
	
							servername = servername.toLowerCase();
	
							int hostindex = servername.indexOf("(host=");
							int portindex = servername.indexOf("(port=");
	
							if(hostindex >= 0){
								String hostStr = servername.substring(hostindex + 6);
								dbInfo.put("SERVERNAME",hostStr.substring(0,hostStr.indexOf(")")));
							}else{
								dbInfo.put("SERVERNAME", "localhost");
							}
	
							if (portindex >= 0 ){
								String portStr = servername.substring(portindex + 6);
								dbInfo.put("PORTNUMBER",portStr.substring(0,portStr.indexOf(")")));
							}else{
								dbInfo.put("PORTNUMBER", dbPort);
							}
	
						}else if (servername.indexOf(":") >= 0) {
	
							//PORT PRESENT
							//jdbc:mysql://<host>:<port>/<db>
	
							StringTokenizer portIpInfo = new StringTokenizer(servername,":");
	
							int tokCount = portIpInfo.countTokens();
	
							if(tokCount == 1){
	
								dbPort = portIpInfo.nextToken();
								//jdbc:mysql://:<port>/<db>
								dbInfo.put("PORTNUMBER",dbPort);
								dbInfo.put("SERVERNAME","127.0.0.1");
	
							} else if ( tokCount == 2) {
	
								String hostServer = portIpInfo.nextToken();
								dbPort = portIpInfo.nextToken();
	
								dbInfo.put("PORTNUMBER",dbPort);
								if(hostServer == null || hostServer.equals("") || hostServer.equalsIgnoreCase("localhost")){
								   try{
									   dbInfo.put("SERVERNAME",java.net.InetAddress.getLocalHost().getHostName());
								   }catch (Exception e) {
									   dbInfo.put("SERVERNAME","127.0.0.1");
								   }
								}else{
									dbInfo.put("SERVERNAME",hostServer);
								}
							} 
						}else { 
							    //jdbc:mysql://<host>/<db> or jdbc:mysql:///<db>
								if (servername == null || servername.length() == 0) {
									servername = "127.0.0.1";
								}
								
								if (servername != null && servername.equalsIgnoreCase("localhost")) {
									try{
									   servername =  java.net.InetAddress.getLocalHost().getHostName();
								    }catch (Exception e) {
								   }
								}
								dbInfo.put("SERVERNAME",servername);
								dbInfo.put("PORTNUMBER",dbPort);
						}
					}	
				} catch (Exception e) {
				BtmLog.debugLogger.error("[Exception Occured in DataBaseUtils - getMySQLDBInfo]", e);
				}
				return dbInfo;
			}
		

	/**
	   * This method returns DB server info for JDBC url's of type oracle 
	   * @param url
	   * @return DB Server info Hashtable
	   */
	public static Hashtable getOracleDBInfo(String url) {
		// Public and callable directly; a URL not starting with jdbc yields an empty table. The
		// connection part is the text after '@', or for an oci URL without '@' the text after its
		// last colon. It is read as a connect descriptor, a bracketed IPv6 form, a
		// //host:port/service form, or colon-separated host:port:sid, with defaults localhost,
		// 1521 and an empty database name.
		Hashtable dbInfo = new Hashtable();
		if(url.startsWith("jdbc")) {
			String dbServerName="localhost", dbServerPort ="1521", dbName="";
			String  oracleConnectionStr = url;
			
			int thinIndex = url.indexOf("@");
			if (thinIndex > -1) {
				//It is thin type driver
				 oracleConnectionStr = url.substring ((url.indexOf("@") +1));
			} else {
				//It is covered the scenario of oci driver
				int ociIndex = url.indexOf(":oci:");
				if (ociIndex > -1) {
					// jdbc:oracle:oci:prod gives prod, later read as a lone database name.
					int l_index = url.lastIndexOf(":");
					oracleConnectionStr = url.substring((l_index+1));
				}  
			}
			if (oracleConnectionStr.startsWith("(")) {
				/*
				 * Connect descriptor format, e.g.
				 * jdbc:oracle:thin:@(DESCRIPTION=
				 *     (ADDRESS=(PROTOCOL=TCP)(HOST=<host>)(PORT=<port>))
				 *     (CONNECT_DATA=(SERVICE_NAME=<service>)))
				 * The first HOST and PORT entries are used; SID takes precedence over SERVICE_NAME.
				 */
				
			
				int hostNameIndex = oracleConnectionStr.indexOf("(HOST=");
				// Keys are matched in all upper or all lower case only; mixed case such as (Host=
				// is not found and the default stays.
				if (hostNameIndex == -1) {
					hostNameIndex = oracleConnectionStr.indexOf("(host=");
				}
				int portIndex = oracleConnectionStr.indexOf("(PORT=");
				if (portIndex == -1) {
					portIndex = oracleConnectionStr.indexOf("(port=");
				}
				int sidIndex = oracleConnectionStr.indexOf("(SID=");
				if (sidIndex == -1) {
					sidIndex = oracleConnectionStr.indexOf("(sid=");
				}
				int serviceIndex  = oracleConnectionStr.indexOf("(SERVICE_NAME=");
				if (serviceIndex == -1) {
					serviceIndex  = oracleConnectionStr.indexOf("(service_name=");
				}
				
				// Each value runs to its first ')', the offsets 6, 6, 5 and 14 being the lengths
				// of (HOST=, (PORT=, (SID= and (SERVICE_NAME=.
				// (DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=h)(PORT=1522))(CONNECT_DATA=(SERVICE_NAME=svc)))
				// gives h, 1522 and svc.
				if (hostNameIndex > 0) {
					dbServerName =  oracleConnectionStr.substring(hostNameIndex+6);
					dbServerName = dbServerName.substring(0,dbServerName.indexOf(")"));
				}
				
				if (portIndex > 0) {
					dbServerPort =  oracleConnectionStr.substring(portIndex+6);
					dbServerPort = dbServerPort.substring(0,dbServerPort.indexOf(")"));
				}
				if (sidIndex > 0) {
					dbName =  oracleConnectionStr.substring(sidIndex+5);
					dbName = dbName.substring(0,dbName.indexOf(")"));
				} else if (serviceIndex >0) {
					dbName =  oracleConnectionStr.substring(serviceIndex+14);
					dbName = dbName.substring(0,dbName.indexOf(")"));
				}
			} else if (oracleConnectionStr.indexOf("[") >= 0) {
				// This test precedes the // test, so //[::1]:1521/svc lands here and the text
				// before '[' is dropped; [::1] is the server, 1521 the port and svc the database.
				// Without a slash the last colon separates the name, as in [::1]:1521:orcl.
				if (oracleConnectionStr.indexOf("[") > 0) {
				   oracleConnectionStr = oracleConnectionStr.substring(oracleConnectionStr.indexOf("["));
				} 
				
				int endBracket = oracleConnectionStr.indexOf("]");
				String tempStr = oracleConnectionStr;
				if (endBracket >0) {
					  dbServerName =  tempStr.substring(0,endBracket+1);
					  tempStr = tempStr.substring(endBracket+1);
				 } 
				
				if (tempStr.startsWith(":")) {
					tempStr = tempStr.substring(1);
				}
				
				int indexOfSlash = tempStr.indexOf("/");
				if (indexOfSlash >= 0) {
					dbName = tempStr.substring(indexOfSlash+1);
					tempStr = tempStr.substring(0,indexOfSlash);
				} else {
					int indexOfColon = tempStr.lastIndexOf(":");
					 if(indexOfColon > 0) {
						 dbName = tempStr.substring(indexOfColon+1);
						 tempStr = tempStr.substring(0,indexOfColon);
					 }
				}
				 
				// Whatever remains is the port; if empty, the 1521 default is restored below.
				dbServerPort = tempStr;
			} else if (oracleConnectionStr.startsWith("//")) {
				 // For //h:1522/svc the colon splits off server h, and the first slash after it
				 // separates port 1522 from service svc.
				 oracleConnectionStr = oracleConnectionStr.substring(2);
				 int theColonIdx = oracleConnectionStr.indexOf(":");
				 if(theColonIdx> 0) {
					 dbServerName = oracleConnectionStr.substring(0, theColonIdx);
					 // check if port info is available or not
					 String tempStr = oracleConnectionStr.substring(theColonIdx+ 1);
					 
					 int firstSlashIdx = tempStr.indexOf("/");
	            	 
	            	 if (firstSlashIdx > 0) {
	            		 
	            		dbServerPort = tempStr.substring(0,firstSlashIdx);
	            		dbName = tempStr.substring(firstSlashIdx+1, tempStr.length());
	            		
	            	 }
				 } else if (theColonIdx == 0) {
					 //handling jdbc:oracle:thin:@//:3306/db
					 String tempStr = oracleConnectionStr;
					 int firstSlashIdx = tempStr.indexOf("/");
	            	 if (firstSlashIdx > 0) {
	            		dbServerPort = tempStr.substring(1,firstSlashIdx);
	            		dbName = tempStr.substring(firstSlashIdx+1, tempStr.length());
	            	 }
				 } else {
					 //no port in the url
					 String tempStr = oracleConnectionStr;
					 // Without a colon, //h/svc gives server h and service svc, and ///svc gives
					 // only the service.
					 int firstSlashIdx = tempStr.indexOf("/");
	            	 if (firstSlashIdx == 0) {
	            		 dbName = tempStr.substring(firstSlashIdx + 1);
	            	 }
           		 
	            	 if (firstSlashIdx > 0) {
	            		 dbServerName = tempStr.substring(0,firstSlashIdx);
	            		 dbName = tempStr.substring(firstSlashIdx+1, tempStr.length());
	            		
	            	 } 
				 }
			} else {
				// A space is prepended because the tokenizer skips empty tokens; :1521:orcl then
				// still splits into three tokens, the blank first one becoming localhost.
				if (oracleConnectionStr.startsWith(":")) {
					oracleConnectionStr = " " + oracleConnectionStr;
				}
				
				StringTokenizer tokenString = new StringTokenizer(oracleConnectionStr,":");
				int tokCount = tokenString.countTokens();
				// Three tokens are host, port and SID, e.g. h:1521:orcl.
				if(tokCount== 3) {
					dbServerName = tokenString.nextToken();
					dbServerName = dbServerName.trim();
					if (dbServerName.length() == 0) {
						dbServerName = "localhost";
					}
					dbServerPort = tokenString.nextToken().trim();
					if (dbServerPort.length() == 0) {
						dbServerPort = "1521";
					}
					dbName = tokenString.nextToken();
				}else if( tokCount == 2){
					dbServerName = tokenString.nextToken();
					String dbTempStr = tokenString.nextToken();
					if (dbTempStr.indexOf("/") > -1 ) {
						dbServerPort = dbTempStr.substring(0,dbTempStr.indexOf("/"));
						dbName = dbTempStr.substring(dbTempStr.indexOf("/") + 1);
					} else {
						try{
							//second token is either a port or a database name
							int intpn = Integer.parseInt(dbTempStr);
							// Formatting the parsed number drops leading zeros, e.g. 01521 becomes
							// 1521.
							dbServerPort =  Integer.toString(intpn);
						}catch (Exception e) {
							dbName = dbTempStr;
						}
					}
				} else if (tokCount == 1) {
					// A single token, as in jdbc:oracle:thin:@prod, is the database name; server
					// and port keep their defaults.
					dbName = tokenString.nextToken();
				}
			}
			
			if (dbServerPort == null || dbServerPort.equals("")) {
				dbServerPort = "1521";
			}
			
			if (dbServerName == null || dbServerName.equals("") || dbServerName.equalsIgnoreCase("localhost")) {
				dbServerName = "127.0.0.1";
			   try {
					dbServerName =  InetAddress.getLocalHost().getHostName();
				}catch (Exception e) {
					
				}
			}
			
			dbInfo.put("SERVERTYPE","Oracle_server");
			dbInfo.put("SERVERNAME", dbServerName);
			dbInfo.put("PORTNUMBER", dbServerPort);
			dbInfo.put("DATABASENAME", dbName);
		} 

		return dbInfo;
	 }
	
}
