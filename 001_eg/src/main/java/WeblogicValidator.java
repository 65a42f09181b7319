/*
 * Checks whether a WebLogic server described by "-name:value" arguments can be reached and
 * monitored, by requesting a status JSP of the egurkha web application on that server and reading
 * its reply. The constructor parses the arguments into fields, builds the status key and
 * immediately runs validate(), so results exist as soon as the object is built. validate() calls
 * checkWeblogicConnectivity(), which fetches the page through a ConnectionThread bounded by
 * checkForTimeout(). It then turns the outcome, plus the inherited host and port reachability
 * checks, into "label$#$status" entries in validationMsgs. validationErrorMsg carries the failure
 * reason from the connectivity check to validate().
 */
import com.eg.EgSpecsInfo;
import com.eg.EgURLEncoder;
import com.eg.IPV6Helper;
import com.egurkha.util.EgUtilities;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Security;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.net.ssl.SSLSocketFactory;

public class WeblogicValidator extends EgServerValidator {
	public String reportingName = "";
	public String test = "";
	public String host = "";
	public String port = "";
	public String sid= "";
	public String user = "";
	public String password = "";
	public String domain = "";
	public String version = "";
	public String isAgentLess = "";
	public String alMode = "";
	public String alUser ="";
	public String alPassword ="";
	public String useWarFile = "";
	public String url = "";
	/**
	 * Stays "t3" unless the URL is built from host and port with SSL on, which switches it to
	 * "t3s"; a URL given through -url leaves it unchanged.
	 */
	public String protocol = "t3";
	static final String EGURKHA_NAME = "egurkha";
	static final String EGURKHA_MONITOR = "monitoring";
	public String weblogicJarLoc = "";
	
	/**
	 * Milliseconds to wait for the status page; it starts at zero, so the constructor always sets
	 * it to two minutes.
	 */
	private long timeout;
	/**
	 * Set only by checkWeblogicConnectivity(), which returns it; true only when a reply line
	 * contains "RUNNING".
	 */
	public boolean isConnectivityOk = false;
	public boolean isSqlInstanceOk = false;
        public boolean isTableInfoComing = true;
	public boolean isExternalTest = false;
        public boolean isAdminRole = true;
	public boolean meAgentLess = false;
	public boolean isSsl = false;
	
	private String server = "";
	private String ssl = "false";
	
	
	public String connectivityMsg = "";
	public String subject = "WORKING_TESTS";
	/**
	 * Status-file key of the form test#~#rptname:port:server, e.g. test "WL", rptname "wl1", port
	 * "7001", server "Admin" gives "WL#~#wl1:7001:Admin".
	 */
	public String key = "";
	public String errorMsg = "error";
	
	
	public String validationMsg = "";
	/**
	 * Reason for the last connectivity failure, shown by validate() when host and port are both
	 * reachable.
	 */
	public String validationErrorMsg = "";
	
	public boolean isFromManager = false;
	public boolean isTargetIp = true;
	
	/**
	 * Created in the constructor before validate() runs, since validate() adds to it without a
	 * null check.
	 */
	public ArrayList validationMsgs=null;
	public Hashtable validationErrorMap = new Hashtable();
	/**
	 * Filled only when the URL is built from host; validate() uses its emptiness to tell that a
	 * -url value supplied the host shown in error messages.
	 */
	private String tempHost="";
	
	EgSpecsInfo specsInfo = new EgSpecsInfo("manager");
	EgUtilities egutil = EgUtilities.createInstance();	
	
	public WeblogicValidator(String[] message, Boolean fromManager) {
		super(message);
		
		if (null != message && message.length > 0) {
			for (int i = 0; i < message.length; i++) {
				String data = message[i];
				String name = data.substring(0, data.indexOf(":"));
				String value = data.substring(data.indexOf(":")+1);
				String key = name.trim();				
				
				if(key != null && key.equalsIgnoreCase("-host")) {
					host = value;
					
				} else if(key != null && key.equalsIgnoreCase("-port")) {
					port = value;
					
				}else if(key != null && key.equalsIgnoreCase("-server")) {
					server = value;
					
				} else if(key != null && key.equalsIgnoreCase("-rptname")) {
					reportingName = value;
					
				} else if(key != null && key.equalsIgnoreCase("-test")) {
					test = value;
                                        if ( specsInfo.isExternalTest(test)) {
                                            isExternalTest = true;
                                        }
				}else if(key != null && key.equalsIgnoreCase("-user")) {
					user = value;					
				} else if(key != null && key.equalsIgnoreCase("-password")) {
					password = value;					
				}else if(key != null && key.equalsIgnoreCase("-domain")) {
					domain = value;
				}else if(key != null && key.equalsIgnoreCase("-version")) {
					version = value;
				} else if(key != null && key.equalsIgnoreCase("-agentless")) {
					isAgentLess = value;
					// Only "y", in any case, marks the target agentless; any other value is
					// replaced by "false".
					if(isAgentLess != null && isAgentLess.equalsIgnoreCase("y")) {
						meAgentLess= true;
					}else {
						isAgentLess = "false";
					}
				} else if(key != null && key.equalsIgnoreCase("-almode")) {
					alMode = value;
				} else if(key != null && key.equalsIgnoreCase("-aluser")) {
					alUser = value;
				} else if(key != null && key.equalsIgnoreCase("-alpassword")) {
					alPassword = value;
				} else if(key != null && key.equalsIgnoreCase("-ssl")) {
					ssl = value;
					if(ssl != null && ssl.equalsIgnoreCase("true")) {
						isSsl = true;
					}	
				} else if(key != null && key.equalsIgnoreCase("-useWarFile")) {
					useWarFile = value;
					
				} else if(key != null && key.equalsIgnoreCase("-url")) {
					url = value;
					
				} else if(key != null && key.equalsIgnoreCase("-weblogicJarLocation")) {
					weblogicJarLoc = value;
					
				} 
			}			
		}
        if (timeout == 0) {
           timeout =  2 * EgConfigInfo.msecPerMin ;
        }        
     
        // isTargetIp later picks between "nbtstat -a" and "nbtstat -A" in getNBTName().
        if(!isIpAddress(host)) {
        	isTargetIp = false;
        }               
        this.key = test+"#~#"+reportingName+":"+port+":"+server;
        

        this.validationMsgs = new ArrayList();
        
		// isFromManager is assigned after this call, so the check inside validate() sees its
		// default false during construction.
		validate();
		isFromManager = fromManager;
		
		
	}
	
	  /**
	   * Sleeps until an absolute end time, so an early wake-up from an interrupt only re-sleeps
	   * for what remains rather than cutting the pause short.
	   */
	  private void suspendForPeriod(long period)
	   {
	      long endTime = System.currentTimeMillis() + period;

	      while (period > 0)
	      {
	         try
	         {
	            Thread.sleep(period);
	         }
	         catch (Exception e)
	         {
	        	 System.out.println(e); 
	         }
	         period = endTime - System.currentTimeMillis();
	      }
	   }
	

	/**
	 * Three entries are always added, for connectivity, host and port. Failures narrow the cause
	 * by testing host reachability first, then the port, and only then reporting the page's own
	 * error.
	 */
	public void validate() {
		
		try
		{
			if(checkWeblogicConnectivity()) {
				validationMsgs.add("Weblogic Server Connectivity$#$OK");
				validationMsgs.add("Host IP/Name$#$OK");
				validationMsgs.add("Port$#$OK");
			} else {
            	  // Switches the status subject so the failure is logged under ERROR_TESTS with
            	  // this instance's key.
            	  subject = "ERROR_TESTS";
				logMsgToStatusFile(subject,this.key, errorMsg);
        	  	if(!isIPReachable()) {
                  String hostInfo = this.host;
                  if (url != null && !url.equals("") && tempHost.equals("")) {
                          hostInfo = admin_host;
                  } 
        	  	  validationMsgs.add("Weblogic Server Connectivity$#$Failed");
        	  	  validationMsgs.add("Host IP/Name$#$Host IP/Name  '"+hostInfo+"' is invalid or Host IP/Name is unreachable");
        		  validationMsgs.add("Port$#$NA");
        	  	}  else if(!isPortReachable()) {
        	  	  validationMsgs.add("Weblogic Server Connectivity$#$Failed");
        	  	  validationMsgs.add("Host IP/Name$#$OK");
        	  	  validationMsgs.add("Port$#$Port settings is incorrect or Weblogic is down");
        	  	} 
        		else {
        		  validationMsgs.add("Weblogic Server Connectivity$#$"+validationErrorMsg);
        	  	  validationMsgs.add("Host IP/Name$#$OK");
        	  	  validationMsgs.add("Port$#$OK");
        		}
			}
			
			if(isFromManager) {
				return;
				
			}
		} catch(Exception e) {
			e.printStackTrace();
			
		}
	}

	/**
	 * Calls the egurkha test page deployed on the server and checks the reported server state.
	 */
	public boolean checkWeblogicConnectivity() {
		isWebLogic = true;

        if ( url != null && !url.equals("")) {
                int portSep = url.lastIndexOf(":");
                if (portSep < url.indexOf(":")+3 || portSep < url.lastIndexOf("]")) {
                        portSep = url.length();
                }
                admin_host = url.substring(url.indexOf(":")+3,portSep).trim();
                if(admin_host != null && admin_host.length() != 0) {
                        if (admin_host.startsWith("[") && admin_host.endsWith("]")) {
                                admin_host = admin_host.substring(1,admin_host.length()-1);
                        }
                }        
                if (portSep < url.length()) {
                        admin_port = url.substring(portSep+1,url.length()).trim();
                } else {
                        // Without an explicit port, the default is taken from the scheme: 443 for
                        // https, otherwise 80.
                        admin_port = url.toLowerCase().startsWith("https") ? "443" : "80";
                }
        }
        else {
        	// The host is passed through IPV6Helper.getValidIPAddress before being placed in the
        	// URL, and the URL replaces the empty url field.
        	tempHost = IPV6Helper.getValidIPAddress(host);
        	if (isSsl) {
        		url = "https://"+tempHost+":"+port;
        		 this.protocol = "t3s";
        	}
        	else {
        		url = "http://"+tempHost+":"+port;
        		this.protocol = "t3";
        	}
        }
		
        HttpURLConnection connection = null;
        ArrayList data = new ArrayList();
        String connectionUrl = null;
        boolean isJMXURL = false;
        
       // Version "12", in any case, selects the JMX variant of the status page; every other value
       // uses WLServerTest.jsp.
       if(version != null && version.trim().length() > 0) {
    	   if(version.equalsIgnoreCase("12"))
    		   isJMXURL = true;
       }
       
       try {
    	   if(isJMXURL)
			   connectionUrl = url +"/"+EGURKHA_NAME+"/WLServerTestUsingJMX.jsp?name="+EGURKHA_NAME+"&name1="+EGURKHA_MONITOR+"&user="+EgURLEncoder.encode(user, "UTF-8")+"&password="+EgURLEncoder.encode(password, "UTF-8")+"&host="+EgURLEncoder.encode(host, "UTF-8")+"&port="+port+"&server="+EgURLEncoder.encode(server, "UTF-8")+"&debug=true";
		   else
			   connectionUrl = url +"/"+EGURKHA_NAME+"/WLServerTest.jsp?name="+EGURKHA_NAME+"&name1="+EGURKHA_MONITOR+"&user="+EgURLEncoder.encode(user, "UTF-8")+"&password="+EgURLEncoder.encode(password, "UTF-8")+"&host="+EgURLEncoder.encode(host, "UTF-8")+"&port="+port+"&server="+EgURLEncoder.encode(server, "UTF-8")+"&debug=true";
		} catch (UnsupportedEncodingException e1) {
			
			e1.printStackTrace();
		}
		boolean isAgentTimeOut = false;
		SSLSocketFactory factory = null;
        try {
          
	        if(isSsl) {			
				// Registers the provider and the protocol handler package system-wide before the
				// HTTPS URL is opened.
				Security.addProvider(new Provider());
				
				System.setProperty("java.protocol.handler.pkgs",
						"com.sun.net.ssl.internal.www.protocol");
				
				factory = (SSLSocketFactory)SSLSocketFactory.getDefault();
			}
			
			URL url = new URL(connectionUrl);
	
	        connection = (HttpURLConnection) url.openConnection();
	        connection.connect();
	        
	        	
	        // The reply is read through a ConnectionThread so that a server that never answers can
	        // be abandoned after the timeout.
	        ConnectionThread connThread = new ConnectionThread(connection, false);
	        int respCode = 0;
        	
	        // Despite its name, isAgentTimeOut is true when the thread finished in time; only then
	        // are its response code and lines read.
	        isAgentTimeOut = checkForTimeout(connThread);
	        if(isAgentTimeOut) {
        		respCode = connThread.code;
        		data = connThread.data;
        		
        	}
			
			 connection.disconnect();
			 connection = null;
		        // Any non-200 code, or no reply at all, is a failure; 500, 404 and 503 get
		        // specific messages and other codes a generic one.
		        if (!isAgentTimeOut || respCode != 200 )
		        {
		        	 isConnectivityOk = false;
		            if(!isAgentTimeOut) {
		            	validationErrorMsg="No Response from server";
		        	}
		            else if(respCode == 500) {
		            	validationErrorMsg="Error 500 - No Response from server due to internal server error";
		        	} else if(respCode == 404) {
		        		validationErrorMsg="Error 404 - No Response from server due to 'egurkha' application is not found on the server";
		        	} else if(respCode == 503) {
		        		validationErrorMsg="Error 503 - The server is currently unavailable or not started";
		        	}else {
		        		validationErrorMsg="Oops ! Please validate other params for the weblogic like SSL,JarLocation etc";
		        	} 		            
		            		            
		        }
		        else
		        {	
		        	// checks if data available or null
		        	if(data == null || data.size()==0) {
		        		isConnectivityOk = false;		            	
			            validationErrorMsg="No data has been receieved";
		        	}else {  
		        		
		        		outer:
		        		for(int i=0;i<data.size();i++) {
		        			String tabData = (String)data.get(i);
		        			if(tabData != null && !tabData.equals("")) {
		        				
						        
						        // indexOf must be greater than zero, so "RUNNING" at the very
						        // start of a line does not count.
						        if(tabData != null && tabData.indexOf("RUNNING")>0) {
						        	isConnectivityOk = true;
						        	break outer;
											        	
						        } else if(tabData.indexOf("javax.security.auth.login.FailedLoginException:") > -1 ||
						        		tabData.indexOf("javax.naming.AuthenticationException:") > -1 ) {
						        	
						        	validationErrorMsg="Invalid username/password; logon denied";	
						        	isConnectivityOk = false;
						        	break outer;
						        } else if(tabData.indexOf("javax.naming.NameNotFoundException:") > -1 ||
						        		tabData.indexOf("javax.management.InstanceNotFoundException:") > -1 ) {
						        	
						        	validationErrorMsg="Connection Failed; Invalid Server Name ' "+server+" '";
						        	isConnectivityOk = false;
						        	break outer;
						        }else {
						        	// Lines matching none of the cases keep overwriting the
						        	// message, so the last non-empty unmatched line is reported if
						        	// nothing later decides.
						        	validationErrorMsg=tabData;
						        }
				        
			        	}	        	
		        }
		        
		        }
		        }
		        
        } catch (Exception e) {
        	if (connection != null) {
		        	connection.disconnect();
		        }
        	// Keeps only the exception text before the first stack frame line, e.g.
        	// "java.net.ConnectException: Connection refused".
        	String detailedMsg = getStackTraceAsString(e);
        	int atIndex = detailedMsg.indexOf("\tat ");
        	this.validationErrorMsg = (atIndex > -1 ? detailedMsg.substring(0,atIndex) : detailedMsg).trim();
        	isConnectivityOk = false;
        }
		return isConnectivityOk;
	}	
	
	/**
	 * Returns the input unchanged unless nbtstat output has a suitable line. The first element of
	 * getExecOutputLines() is treated as the list of output lines.
	 */
	public String getNBTName(String name) {
        
        EgUtilities egu = egutil.createInstance();
        String nbtstatCmd = null;
        if (!isTargetIp) {
                nbtstatCmd = "nbtstat -a " + name;
        } else {
                nbtstatCmd = "nbtstat -A " + name;
    }    
        String nbtName = name;
       ArrayList data  = egu.getExecOutputLines(nbtstatCmd);
       StringTokenizer st = null;
       String tab = null;
       ArrayList dataVec=null;
       int rowIndex,rowSize;
       if (data != null) {
          dataVec = (ArrayList)data.get(0);                    
          if (dataVec != null) {
                rowSize =  dataVec.size();
                if (rowSize <= 0) 
                  return nbtName;                
                 out:
                  for (rowIndex = 0; rowIndex < rowSize; rowIndex++) {
                    tab = (String)dataVec.get(rowIndex);         
                    if (tab != null && tab.length() != 0 ) {
                          // Skips the "Name" header and dashed separator lines of the nbtstat
                          // table.
                          if (tab.equalsIgnoreCase("Name") || tab.startsWith("-")){
                            continue;
                          }
                          st = new StringTokenizer(tab); 
                          // Picks a row like "SRV01  <00>  UNIQUE  Registered": at least three
                          // tokens, with "<00>" and "UNIQUE" not at the start. Its first token
                          // "SRV01" becomes "srv01".
                          if ((st.countTokens() >= 3) && (tab.indexOf("<00>") > 0) && (tab.indexOf("UNIQUE") > 0)) {
                                nbtName = st.nextToken();
                                
                                if (nbtName.endsWith("<00>"))                                  
                                  nbtName = nbtName.substring(0, nbtName.indexOf("<00>"));
                                // Names containing "~" do not end the search, so a later
                                // qualifying row can replace them; if none does, the "~" name is
                                // returned as found.
                                if (nbtName.indexOf("~") < 0) {
                                          nbtName = nbtName.toLowerCase();
                                          nbtName  = nbtName.trim();
                                          break out;
                                }       
                          }
                    }                   
                }   
            }
      }    
    return nbtName;      
  }
	
	 public boolean isIpAddress(String ipaddress) {
    	  
         StringTokenizer st = new StringTokenizer(ipaddress,".");   
         String token;
         int i=0;
         int ipAddTokenSize;
         int temp=0;
         
         if(st.countTokens()!=4) {
                 return false;
         } else {
                 ipAddTokenSize=st.countTokens();
                 while(i<ipAddTokenSize){
                         token=st.nextToken();                                             
                         try {
                                 temp=Integer.parseInt(token);
                                 if (temp >255 || temp<0 ) {
                                         return false;
                                 }                                             
                         
                         }catch(Exception e) {
                                 return false;
                         }
                         i++;
                 }                 
         }
         return true;
    }  
	 
		/**
		 * Polls the thread's done flag after each sleep, so even a fast reply waits at least one
		 * sleep. Returns true on completion, or interrupts and stops the thread and returns false
		 * once timeout is used up.
		 */
		private boolean checkForTimeout( ConnectionThread agentThread)
    {
        
        long timeSlept = 0;
        long sleepMsec = 250;

        while (true)
        {          
           // The 250 ms step is raised to EgAgentCommon.minimumSleep whenever that is larger.
           if (sleepMsec < EgAgentCommon.minimumSleep)
           {
              sleepMsec = EgAgentCommon.minimumSleep;
           }

           suspendForPeriod(sleepMsec);

           if (agentThread.done)
           {   		   
              return true;
           }
           
           timeSlept += sleepMsec;

           // With the two-minute default and 250 ms steps, this is reached after 480 sleeps.
           if (timeSlept >= timeout)
           {
              agentThread.interrupt();
              Thread.currentThread().yield();
              agentThread.stop();     
              return false;
 
           }

           // Don't wait longer than the timeout value
           if (timeout - timeSlept < sleepMsec)
           {
              sleepMsec = timeout - timeSlept;
           }

           if (sleepMsec <= 0)
              break;
        }
        agentThread.interrupt();
        Thread.currentThread().yield();
        agentThread.stop();        
        return false;
    }


	/**
	 * Returns the list filled during construction; entries are "label$#$status" strings.
	 */
	public ArrayList getValidationMsgs() {
		return validationMsgs;
	}
	
}
