/*
 * Collects connection settings for an application-server check from "-name:value" argument
 * strings, then immediately runs a reachability check whose outcome is a list of "label$#$status"
 * messages. The constructor fills the public fields, URL-encodes some of them and replaces the
 * password, derives the key and timeout, and calls validate. validate walks the inherited host,
 * port and connector-port checks in order. getNBTName resolves a host through nbtstat, with
 * isIpAddress steering which nbtstat switch it uses. checkForTimeout and suspendForPeriod poll a
 * ConnectionThread until it finishes or the timeout runs out.
 */
import com.eg.EgSpecsInfo;
import com.egurkha.util.EgUtilities;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class WebsphereValidator extends EgServerValidator {
	public String reportingName = "";
	public String test = "";
	public String host = "";
	public String port = "";	
	public String isAgentLess = "";
	public String alMode = "";
	public String alUser ="";
	public String alPassword ="";
	public String uri = "egurkha/Websphere.jsp";
	public String webServerPort = "80";
	public String url = "";
	
	/**
	 * These three keep the default "none" when no matching argument arrives. Once any argument is
	 * given, user is URL-encoded and password is replaced by EgCrypt.encrypt output.
	 */
	public String connectorport = "none";
	public String user = "none";
	public String password = "none";
	public String serverHostName = null;
	public String serverName = null;
	public String nodeName = null;
	public String ssl = null;
	
	
	/**
	 * Never assigned from arguments, so the constructor always sets it to twice
	 * EgConfigInfo.msecPerMin; checkForTimeout compares accumulated sleep against it.
	 */
	private long timeout;
	public boolean isConnectivityOk = false;
        public boolean isTableInfoComing = true;
	public boolean isExternalTest = false;
	public boolean meAgentLess = false;
	public boolean isSsl = false;
	
	public String connectivityMsg = "";
	public String subject = "WORKING_TESTS";
	public String key = "";
	public String errorMsg = "error";
	
	
	public String validationMsg = "";
	public String validationErrorMsg = "";
	
	public boolean isFromManager = false;
	/**
	 * Cleared when host is not a dotted quad; getNBTName uses it to pick nbtstat -a for names and
	 * -A for addresses.
	 */
	public boolean isTargetIp = true;	
	
	public ArrayList validationMsgs=null;
	public Hashtable validationErrorMap = new Hashtable();	
	
	EgSpecsInfo specsInfo = new EgSpecsInfo("manager");
	EgUtilities egutil = EgUtilities.createInstance();	
	
	public WebsphereValidator(String[] message, Boolean fromManager) 
	{
		super(message);
		
		if (null != message && message.length > 0) {
			for (int i = 0; i < message.length; i++) {
				String data = message[i];
				// Splits at the first colon only, so "-password:a:b" gives key "-password" and
				// value "a:b". The name is trimmed but the value is not, and an entry with no
				// colon makes substring throw.
				String name = data.substring(0, data.indexOf(":"));
				String value = data.substring(data.indexOf(":")+1);
				String key = name.trim();				
		
				if(key != null && key.equalsIgnoreCase("-host")) {
					host = value;
					
				} else if(key != null && key.equalsIgnoreCase("-port")) {
					port = value;
					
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
				}else if(key != null && key.equalsIgnoreCase("-appport")) {
					webServerPort = value;
					// Also copied into the inherited app_port field, as connectorport is into
					// connector_port below.
					app_port = value;
				} else if(key != null && key.equalsIgnoreCase("-serverhostname")) {
					serverHostName = value;					
				} else if(key != null && key.equalsIgnoreCase("-nodename")) {
					nodeName = value;					
				} else if(key != null && key.equalsIgnoreCase("-servername")) {
					serverName = value;					
				}else if(key != null && key.equalsIgnoreCase("-connectorport")) {
					connectorport = value;
					connector_port = value;
				}else if(key != null && key.equalsIgnoreCase("-ssl")) {
					ssl = value;			
				} else if(key != null && key.equalsIgnoreCase("-agentless")) {
					// Any value other than y, in either case, is rewritten to "false" and leaves
					// meAgentLess unset.
					isAgentLess = value;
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
				}
				// Rechecked on every entry, so after the loop the scheme reflects the final ssl
				// value; with no entries url stays empty.
				if ( "true".equalsIgnoreCase(ssl)) { 
					url="https://";
					isSsl = true;
				} else {
					 url="http://";
					}
				}
				
			// Encoding runs once after every entry is read, so argument order does not affect it.
			if (nodeName != null) nodeName = URLEncoder.encode(nodeName);
			if (serverHostName != null) serverHostName = URLEncoder.encode(serverHostName);
			if (serverName != null) serverName = URLEncoder.encode(serverName);
			user = URLEncoder.encode(user);
			password = EgCrypt.encrypt(password,true);
			
			}
        if (timeout == 0) {
           timeout =  2 * EgConfigInfo.msecPerMin ;
        }
        // Empty hosts and host names fail the four-part test, so isTargetIp becomes false.
        if (!isIpAddress(host)) {
            isTargetIp = false;
        }
        // Example: test T, name R, port 9080 and host h give "T#~#R:9080:h".
        this.key = test+"#~#"+reportingName+":"+port+":"+host;
        this.validationMsgs = new ArrayList();
        
        // validate runs before isFromManager is assigned, so it sees false during construction.
        validate();
        isFromManager = fromManager;		
	}
	
	  private void suspendForPeriod(long period)
	   {
	      // Sleeps against a fixed end time, so an interrupted sleep resumes for what remains: a
	      // 250 ms request woken after 100 ms sleeps about 150 more. Zero or negative periods
	      // return at once.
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
	 * Each check runs only if the previous one passed; the first failing check gets its message
	 * and later ones are marked NA. The all-passing branch adds a fifth entry asking to check
	 * credentials. Exceptions are printed and swallowed, keeping any messages already added.
	 */
	public void validate() {
		
		try
		{
	if(isIPReachable()) {	
			if(isPortReachable()) {	
				if(isConnectorPortReachable()) {
						validationMsgs.add("Websphere Server Connectivity$#$NA");
		        	  	validationMsgs.add("Host IP/Name$#$OK");
		        	  	validationMsgs.add("Port$#$OK");
		        	  	validationMsgs.add("Websphere SOAP Connector Port$#$OK");
		        	  	validationMsgs.add("Specific_Error_Msg$#$Please validate Websphere Username/Password and other related params!");
				}else {
					
						validationMsgs.add("Websphere Server Connectivity$#$NA");
		        	  	validationMsgs.add("Host IP/Name$#$OK");
		        	  	validationMsgs.add("Port$#$OK");
		        	  	validationMsgs.add("Websphere SOAP Connector Port$#$Websphere SOAP Connector Port Settings  is incorrect");
				}
			}else {
	    	  validationMsgs.add("Websphere Server Connectivity$#$NA");
	    	  validationMsgs.add("Host IP/Name$#$OK");
	    	  validationMsgs.add("Port$#$Port settings is incorrect or Websphere is down");
	    	  validationMsgs.add("Websphere SOAP Connector Port$#$NA");
	      	}  
		}else {	    		  
				  String hostInfo = this.host;
	              // url is never null here, so the message names the inherited admin_host rather
	              // than host.
	              if(url != null || !url.equals("")) {
	            	  hostInfo = admin_host;
	              } 
				  validationMsgs.add("Websphere Server Connectivity$#$NA");
	    		  validationMsgs.add("Host IP/Name$#$Host IP/Name  '"+hostInfo+"' is invalid or Host IP/Name is unreachable");
	    		  validationMsgs.add("Port$#$NA");
	    		  validationMsgs.add("Websphere SOAP Connector Port$#$NA");
			}
			
			if(isFromManager) {
				return;				
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Returns the first UNIQUE <00> entry from nbtstat, lowercased; if none qualifies, the input
	 * name comes back unchanged.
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
          // The first element of the exec result is taken as the list of output lines.
          dataVec = (ArrayList)data.get(0);                    
          if (dataVec != null) {
                rowSize =  dataVec.size();
                if (rowSize <= 0) 
                  return nbtName;                
                 out:
                  for (rowIndex = 0; rowIndex < rowSize; rowIndex++) {
                    tab = (String)dataVec.get(rowIndex);         
                    if (tab != null && tab.length() != 0 ) {
                          // Header and separator lines are skipped.
                          if (tab.equalsIgnoreCase("Name") || tab.startsWith("-")){
                            continue;
                          }
                          st = new StringTokenizer(tab); 
                          // Example: "SERVER01 <00> UNIQUE Registered" has four tokens and both
                          // markers, so the first token becomes "server01".
                          if ((st.countTokens() >= 3) && (tab.indexOf("<00>") > 0) && (tab.indexOf("UNIQUE") > 0)) {
                                nbtName = st.nextToken();
                                
                                if (nbtName.endsWith("<00>"))                                  
                                  nbtName = nbtName.substring(0, nbtName.indexOf("<00>"));
                                // A name containing ~ is not accepted and the scan goes on, but
                                // nbtName keeps that value if no later line qualifies.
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
		 * Returns true as soon as the thread reports done. Otherwise it stops the thread and
		 * returns false once the total requested sleep reaches timeout.
		 */
		private boolean checkForTimeout( ConnectionThread agentThread)
    {
        
        long timeSlept = 0;
        long sleepMsec = 250;

        
		  while (true)
        {          
           // Each poll waits at least EgAgentCommon.minimumSleep, which can raise even the trimmed
           // final wait.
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
	 * Returns the list validate filled, not a copy, so callers see and can change the same
	 * entries.
	 */
	public ArrayList getValidationMsgs() {
		return validationMsgs;
	}
	
}
