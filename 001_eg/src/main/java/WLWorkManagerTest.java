/*
 * Collects three measures for each work manager, keyed domain:workmanager, either through
 * WLCommandExecute with weblogic.jar or by calling a JSP over HTTP or HTTPS. computeMeasures reads
 * its settings and builds the URL and protocol. It then settles the server version, first from a
 * parameter and then by discovery, calls returnMeasures and parses each returned row. Network
 * calls run on helper threads that checkForTimeout or discovery poll, and stop once timeout
 * elapses. prevMeasuresHT carries each work manager's pending count to the next call, so the first
 * measure is the change since the last run.
 */
import com.eg.EgURLEncoder;
import com.eg.IPV6Helper;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.net.ssl.SSLSocketFactory;

public class WLWorkManagerTest extends GenericTest {
    /**
     * JSP path, relative to url, that is queried when the WAR path is used.
     */
    private String uri = "egurkha/egurkhaWorkManagerTest.jsp";

    private String user = "system";

    private String s_useWarFile = "Yes";

    private boolean b_useWarFile = true;

    private String weblogicJarLoc = "";

    private String protocol = "t3";

    private String password = "weblogic";

    private int version = 0;

    private int reRun = 0;

    private int reDiscoveryCount = 12;

    private boolean isSsl = false;

    /**
     * Maps domain:workmanager to the pending count seen on the previous call; entries are only
     * added or replaced here.
     */
    private Hashtable prevMeasuresHT = new Hashtable();

    ArrayList serverName;

    Hashtable prevRequests = new Hashtable();

    private WebLogicHelperThread sh;

    /**
     * Milliseconds; it bounds both the wait for the JSP response in checkForTimeout and version
     * discovery.
     */
    private long timeout;

    int discCount = 0;

    private boolean isWindowsOS = false; 

    private String server = ""; 
    private String url = "";
    private String tempHost = "";

    /**
     * Creates a new instance of WLWorkManagerTest
     */
    public WLWorkManagerTest(String args[]) {
        super(args);
        // Three values per row: change in pending count, completed count and pending total.
        setMeasureCount(3);
        
        isDynamicInfoTest = true;
        
        // Fewer than five arguments prints a usage line and exits the JVM with status 0.
        if (args.length < 5) {
            System.err
                    .println("Usage: java WebLogicThreadTest -host <targetHost> -port <Port> -user <user> -password <password> ");
            System.exit(0);
        }
        
        // The field is still 0 when the constructor body runs, so timeout is always set here.
        if(timeout == 0)
            timeout = 2*EgConfigInfo.msecPerMin;

        // detect whether os is windows or UNIX-Flavour
        String osName = System.getProperty("os.name");
        // Any os.name that contains "win", in any case, sets the Windows flag.
        if (osName.toLowerCase().indexOf("win") > -1 || osName.toLowerCase().indexOf("win") >= 0)
            isWindowsOS = true;
    }

    /**
     * Collects the work manager measures.
     */
    public void computeMeasures(Hashtable params) {
    
       // get the userName, password, server details from the parameter
        user = (String) params.get("user");
        // Like user, the password, server, useWarFile, url and ssl come from the params table,
        // while the jar location, encryptPass and version come from getValueForParam instead.
        password = (String) params.get("password");
        server = (String) params.get("server");
        s_useWarFile = (String) params.get("useWarFile");
        

        // Null, Yes or true selects the JSP path; any other value selects weblogic.jar.
        if (s_useWarFile == null || s_useWarFile.equalsIgnoreCase("Yes") || s_useWarFile.equalsIgnoreCase("true")) {
            b_useWarFile = true;
        } else {
            b_useWarFile = false;

            // normalise the jar location and point it at weblogic.jar
            weblogicJarLoc = getValueForParam("weblogicJarLocation");
            if (weblogicJarLoc == null || weblogicJarLoc.trim().length() == 0) {
                weblogicJarLoc = "";
            }

            // Backslashes become forward slashes before /weblogic.jar is appended, e.g. C:\bea\lib
            // becomes C:/bea/lib/weblogic.jar, and a blank location becomes /weblogic.jar.
            weblogicJarLoc = WLCommandExecute.findAndReplaceString(weblogicJarLoc, "\\", "/");

            weblogicJarLoc = weblogicJarLoc + "/weblogic.jar";

        }
         
        
        // An empty server means no server= parameter is added to the JSP query.
        if(server == null) {
            server = "";
        }
                                
        url = (String) params.get("url");

        String encryptPass = getValueForParam("encryptPass");
        if (encryptPass != null && encryptPass.equalsIgnoreCase("true")) {
            // The password is read fresh from params on each call, so it is encrypted again on
            // each call.
            password = EgCrypt.encrypt(password, true);
        }

        String ssl = (String) params.get("ssl");
        if (ssl != null) {
            // Boolean(String) is true only for "true" in any case.
            isSsl = new Boolean(ssl).booleanValue();
        }
        // get the ip address
        tempHost=IPV6Helper.getValidIPAddress(targetHost);
        // Without a url, one is built from the adjusted target host and portNo, with the protocol
        // set to match SSL.
        if (url == null || url.equals("")) {
            if (isSsl) {
                url = "https://" + tempHost + ":" + portNo; 
                protocol = "t3s";
            } else {
                url = "http://" + tempHost + ":" + portNo; 
                protocol = "t3";
            }
        } else {
            url = url.toLowerCase();
            if (isSsl) {
                if (url.indexOf("https") < 0) {
                    url = findAndReplaceString(url, "http", "https");
                      
                }
                protocol = "t3s";
            }
        }
        
                
        // Once the version is known it stays in the field and is not looked up again on later
        // calls.
        if(version == 0)
        {
            // try to read the version from the test parameters
            // if the version is not found then compute
            // the version
            String ver = getValueForParam("version");
            if( !(ver.equalsIgnoreCase("none")) ){
                
                int i;
                // Only the part before the first dot is used, e.g. 10.3 gives 10; text that is not
                // numeric gives 0.
                if( (i = ver.indexOf(".")) >= 0) {
                    ver = ver.substring(0, i);
                }
                
                try {
                    version = Integer.parseInt(ver);
                }catch(Exception e) {
                    // just neutralize the exception
                    // by setting the version to 0
                    version = 0;                    
                }
            }
            
            // discovery returns 0 on timeout; a discovered 10 is stored as 9 and logged.
            if(version == 0) { 
                version = discovery();
                if(version == 10) {
                    version = 9;
                    System.out.println("[WLWorkManagerTest] couldn't find weblogic version hence assuming that weblogic version is 9 or above 9 for host " + targetHost); 
                    logToErrorFile("Info :", "[WLWorkManagerTest] couldn't find weblogic version hence assuming that weblogic version is 9 or above 9 for host ", targetHost); 
                }
            }
        }
        // initialize the values for the no. of currenttasks,totaltasks,pending requests
        double S_PendingRequestsCurrentCount = 0;
        double S_CompletedRequestsCount = 0;
        double S_PendingRequestsTotalCount = 0;
        
        // Versions below 6, including 0 after a failed discovery, produce no measures.
        if(version >= 6 ) { 
            
             StringBuffer dataToAppend = new StringBuffer();
			 ArrayList al_values = new ArrayList();	
			 String delimiter = null;
		
              delimiter = dataToAppend.append(siteName).append(siteAndInfoSeparator).append(infoFieldSeparator).toString();
             al_values = returnMeasures();

            // Null or empty results add nothing, and prevMeasuresHT stays as it was.
            if(al_values==null ||  al_values.size()==0)
            {
                 return;
            }
            System.out.println("[WLWorkManagerStats] al_values : " + al_values);

			// Parse the results row by row
			int size = al_values.size();
			for (int k=0; k<size; k++){
            	String al_eachRow = (String) al_values.get(k);
            	
            	// Only rows with the work-manager prefix are parsed, and the text up to the first
            	// colon is dropped.
            	if (al_eachRow == null || !al_eachRow.startsWith("eGurkhaWorkManager")) continue;
            	
               	if(al_eachRow.startsWith("eGurkhaWorkManager")) {
            		al_eachRow = al_eachRow.substring(al_eachRow.indexOf(":")+1, al_eachRow.length());
                }
            	
            	// After the colon, a row is expected to hold domain, work manager, pending current
            	// count, completed count and pending total, separated by commas; a missing or
            	// non-numeric field throws out of computeMeasures.
            	StringTokenizer st1 = new StringTokenizer(al_eachRow, ",");
            	
            	String domaiName =  st1.nextToken();
            	String workmanagerName = st1.nextToken();
            	
           		String subGroupName = domaiName + ":" + workmanagerName;

            	double pending_request_current_count = Double.parseDouble(st1.nextToken());
                double completed_requests = Double.parseDouble(st1.nextToken());
                double pending_request_total = Double.parseDouble(st1.nextToken());
                
                ArrayList measures = new ArrayList();
				
            	if (subGroupName == null || subGroupName.length() <= 0) continue;

                // -5.0 is reported when there is no earlier, readable, non-negative count for this
                // work manager, such as on the first call that sees it.
                double S_Pending_request_current_count = -5.0;
            	if (prevMeasuresHT.containsKey(subGroupName)) {
            		double S_Pending_request_previous_count = -5.0;
                                
                	try {
                		S_Pending_request_previous_count = ((Double)(prevMeasuresHT.get(subGroupName))).doubleValue();
                	}catch(Exception e){ }
                                
            		// For example, a previous count of 3 and a current count of 7 give 4, and a
            		// fall from 7 to 5 gives -2.
            		if(S_Pending_request_previous_count >= 0)
            			S_Pending_request_current_count = pending_request_current_count - S_Pending_request_previous_count;
            	}
            	// Stored after the comparison, so the next call compares against this call's
            	// count.
            	prevMeasuresHT.put(subGroupName, new Double(pending_request_current_count));
            	
          	    measures.add(new Double(S_Pending_request_current_count));
                measures.add(new Double(completed_requests));
                measures.add (new Double(pending_request_total));
             	
                // The completed and total counts are passed through unchanged.
                addNewMeasure(subGroupName, measures);
            }
        }
        
    }

    
    /**
     * Null or "" gives -1; any other text goes to Integer.parseInt, which throws
     * NumberFormatException if it is not an integer.
     */
    private int parse(Object obj){
		String value = (String) obj;
		
		if(value == null || value.equals("")){
			return -1;
		}else{
			return (Integer.parseInt(value));
		}
	}
	
	/**
	 * Same rule as parse, for long values.
	 */
	private long longParse(String obtainedString){
		if(obtainedString == null || obtainedString.equals("")){
			return -1;
		}else{
			return (Long.parseLong(obtainedString));
		}
	}
	
	
    private ArrayList returnMeasures() { 
        
        // Jar mode requires a non-blank host, port, server and user and a non-null password;
        // otherwise an error is logged and null is returned.
        if(!b_useWarFile) {       
            if ((targetHost != null)
                    && (targetHost.trim().length() != 0)
                    && (portNo != null)
                    && (portNo.trim().length() != 0) 
                    && (server != null) 
                    && (server.trim().length() != 0)
                    && (user != null)
                    && (user.trim().length() != 0)
                    && (password != null)) {

            	// An unknown version is passed to the command as 9.
            	if(version == 0)
                	version = 9;
            		
                WLCommandExecute ce = new WLCommandExecute();
                return (ce.executeProgram(weblogicJarLoc, targetHost, portNo, user, password,server, protocol, "getWLWorkManagerStats", version));                    

            } else {
                logToErrorFile("Error", "getWLWorkManagerStats.computeMeasures",
                        "Invalid arguments " + targetHost + " " + portNo + " " + server + " " + user);
                return null;
            }
        } else {
            // below code for using war file

        	HttpURLConnection conn = null;
        	String data = "";
        	ArrayList al_data = new ArrayList();
        	
            String measureUri = null;
            
            // The SSL and plain branches build the same query, and server is appended only when it
            // is non-empty.
            if (isSsl) {
            	try{
            		// Only the password is URL-encoded, as UTF-8.
            		measureUri = url + "/" + uri
            		+ "?name=egurkha&name1=monitoring&user=" + user + "&password="
            		+ EgURLEncoder.encode(password,"UTF-8") + "&host=" + targetHost + "&port=" + portNo;
            	}catch(UnsupportedEncodingException uce){
            		uce.printStackTrace();
            	}
                         	
            	if (!server.equals("")) measureUri += "&server=" + server;
                         	
            	// Registers the provider and the protocol handler property for the whole JVM, on
            	// every SSL call.
            	Security.addProvider(new Provider());
	            System.setProperty("java.protocol.handler.pkgs",
	                               "com.sun.net.ssl.internal.www.protocol");
                SSLSocketFactory sslFactory =(SSLSocketFactory)SSLSocketFactory.getDefault();
                System.out.println("[measureUri ]- " + url + "/" + uri);
	            try {
	
	                // The SSL context has no key managers and MyX509TrustManager as its only trust
	                // manager; MyHostnameVerifier becomes the default verifier for com.sun.net.ssl
	                // connections.
	                TrustManager tm[] = new TrustManager[] { new MyX509TrustManager() };
	                SSLContext context = null;
	                KeyManager km[] = null;
	                context = SSLContext.getInstance("SSL");			 
	                context.init( km, tm, new SecureRandom( ) );
	
	                HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
	
	                URL url = new URL(measureUri);
	                conn = (HttpURLConnection) url.openConnection();
	                // The context's socket factory is applied to whichever HttpsURLConnection type
	                // the handler returned.
	                if (conn instanceof HttpsURLConnection) ((HttpsURLConnection) conn).setSSLSocketFactory(context.getSocketFactory());
	                else if (conn instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) conn).setSSLSocketFactory(context.getSocketFactory());
	
	            
	                conn.connect();
	                int responseCode = 0;
	                ArrayList responseData = null;
			 		boolean timeout = true;

                    // The response is read on a separate thread so checkForTimeout can bound the
                    // wait; code and data are read only after it reports completion.
                    ConnectionThread conect = new ConnectionThread(conn, false, "WLWorkManagerTest");
                    timeout = checkForTimeout(conect);
                    if(timeout){
                    	responseCode = conect.code;
                    	responseData = conect.data;
					}else{
						responseCode = 0;
						responseData = null;
					}	
                    conn.disconnect();
                    conn = null;
                        		    	                   
                    // if time-out happened or the jsp did not answer with 200
                    // then no further processing
                    // and it is equivalent to no data is received for that pattern
                    if(!timeout || responseCode != 200){                    
                        return null;
                    }
            
                    if (responseCode == 200) {
                            // reading output from jsp.
                        if(responseData == null || responseData.size() == 0) {
                            return null;
                        }
						else{
                            // Matching lines are split on single spaces, and each non-empty piece
                            // is trimmed, loses one trailing comma and becomes its own list entry.
                            for(int i=0; i<responseData.size();i++){
                                String temp = (String) responseData.get(i);
                                if(temp != null || temp.length() != 0){
                                    if(temp.startsWith("eGurkhaWorkManager")){
                                        if(temp.startsWith("eGurkhaWorkManager")){
                                            ArrayList tokens = myTokenizer(temp, " ");
                                            
                                            for(int k=0; k<tokens.size();k++){
                                                temp = (String) tokens.get(k);
                                                if(temp != null && temp.length() != 0){
													temp = temp.trim();
													if(temp.endsWith(",")){
														temp = temp.substring(0, temp.length()-1);
													}
                                                    al_data.add(temp);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                            
                    }
						
		    }catch (Exception e) {
			    // Any exception disconnects an open connection and returns null.
			    if(conn != null) conn.disconnect();
		    return null;
			 }
                

          } else {
                    
	                try{
	                measureUri = url + "/" + uri
	                + "?name=egurkha&name1=monitoring&user=" + user + "&password="
	                + EgURLEncoder.encode(password,"UTF-8") + "&host=" + targetHost + "&port=" + portNo;
	                }catch(UnsupportedEncodingException uce){
	                	uce.printStackTrace();
	                }
                 
		                if (!server.equals("")) measureUri += "&server=" + server;
		                 
		                 
		                try {
			                URL url = new URL(measureUri);
	
			                boolean timeout = true;
                            int responseCode = 0;
                            ArrayList responseData = null;
	                        conn = (HttpURLConnection) url.openConnection();
	                       	 	conn.connect();
	
	                            // Same polling as the SSL branch, without the test name.
	                            ConnectionThread conect = new ConnectionThread(conn, false);                        
	                            timeout = checkForTimeout(conect);
	
                                if(timeout){
                                    responseCode = conect.code;
                                    responseData = conect.data;
                                }else{
                                    responseCode = 0;
                                    responseData = null;
                                }
								
                                //disconnect connection
	                            conn.disconnect();
	                            conn = null;
	                        
	                        // if time-out happened or the jsp did not answer with 200
	                        // then no further processing
	                        // and it is equivalent to no data is received for that pattern
                            if(!timeout || responseCode != 200){                    
                                return null;
                            }							
							
		                     if (responseCode == 200) {
		                            
		                            // reading output from jsp.
		                            if(responseData == null || responseData.size() == 0) {
		                                return null;
		                            }
		
									else{
										// Here each matching line is added whole, whereas the SSL
										// branch splits it into pieces.
										for(int i=0; i<responseData.size();i++){
												String temp = (String) responseData.get(i);
                                                if(temp != null || temp.length() != 0){
													if(temp.startsWith("eGurkhaWorkManager")){
                                                        if(temp.startsWith("eGurkhaWorkManager"))
															al_data.add(temp);
													
												}
											}
									}
								}
						}
		                 
		     }catch (Exception e) {
			     	if(conn != null) conn.disconnect();
		             return null;
		     }
                    
            }   
        // returning the values
            return al_data;
        }

    }

    /**
     * Returns true once the connection thread reports done and false after timeout. It polls every
     * 250 ms, or every EgAgentCommon.minimumSleep if that is larger, and never sleeps past the
     * remaining timeout. E.g. with timeout 1000 and a smaller minimum, it checks at 250, 500, 750
     * and 1000 ms and gives up after the fourth check.
     */
    private boolean checkForTimeout(ConnectionThread conect){
        long loopTimer = 0;
        long sleepFor = 250;
            
        do{
            if(sleepFor < EgAgentCommon.minimumSleep)
                sleepFor = EgAgentCommon.minimumSleep;

            // check every 250 ms, but never sleep less than the minimum
            suspendForPeriod(sleepFor);
    
            // if the call to 'jsp' returned
            // properly then the data is ready
            if(conect.done){
                return true;
            }
    
            loopTimer += sleepFor;
            // if the call to 'jsp' is not yet 
            // complete then timed-out
            if(loopTimer >= timeout){
                // On timeout the thread is interrupted and then forcibly stopped.
                conect.interrupt();
                Thread.currentThread().yield();
                conect.stop();
                return false;
            }
            
            long l_sleepFor = sleepFor;
            if((timeout - loopTimer) < l_sleepFor ){
                l_sleepFor = timeout - loopTimer;
            }
            
            sleepFor = l_sleepFor;
        } while (sleepFor > 0);
    
        // if code execution has come this far then
        // surely timeout has occurred
        // hence interrupting the thread
        conect.interrupt();
        Thread.currentThread().yield();
        conect.stop();
        return false;
    }
    
    
    
    /**
     * Starts WebLogicHelperThread against the target host and port, and returns its version once
     * done or 0 if it does not finish within timeout; a non-numeric portNo makes Integer.parseInt
     * throw. Sleeps double each time, e.g. with timeout 100 it sleeps 5, 10, 20 and 40, then 25,
     * and at 100 ms it stops the thread.
     */
    public int discovery()
    {
        sh = new WebLogicHelperThread(
                                targetHost,
                                Integer.parseInt(portNo),
                                isSsl);
        
        // poll for completion, starting at 5 ms
        long loopTimer = 0;
        long sleepFor = 5;
        do 
        {
            // done is checked before each sleep, so a thread that has already finished is read
            // without waiting.
            if(sh.done)
                return sh.version;
            
            suspendForPeriod(sleepFor);
            loopTimer += sleepFor;
            
            if(loopTimer >= timeout) {
                // time-out: stop the discovery and release it
                    sh.stop();
                    sh = null;
                return 0;
            }
            // the sleep time is doubled for every iteration,
            // but never beyond the remaining time-out

            long l_sleepFor = sleepFor * 2;
            if((timeout - loopTimer) < l_sleepFor ){
                l_sleepFor = timeout - loopTimer;
            }
            sleepFor = l_sleepFor;
        } while(sleepFor > 0);
        
        sh.stop();
        sh = null;
        
        return 0;
    }
    
    
    /**
     * Sleeps until the wall-clock end time even if Thread.sleep returns early or is interrupted,
     * sleeping again for whatever remains; interrupts are swallowed.
     */
    private void suspendForPeriod(long howLong){
        long endHere = System.currentTimeMillis() + howLong;
        while(howLong > 0){
            try{
                Thread.sleep(howLong);
            }
            catch(Exception e){ /* ignore*/ }
            howLong = endHere - System.currentTimeMillis();
        }
    }
    
    /**
     * Splits on every occurrence of the delimiter and keeps empty pieces, e.g. "a  b" gives "a",
     * "", "b"; the search resumes one character after each match, which fits the one-character
     * delimiter the caller passes. Null or empty input gives an empty list.
     */
    private static ArrayList myTokenizer(String sentence, String delmeter) {
		if (sentence == null || sentence.length() == 0) return new ArrayList();
		ArrayList tokens = new ArrayList();
		String temp = null;
		int fromIndex = 0;
		int index = sentence.indexOf(delmeter);
		while (index >= 0) {
			temp = sentence.substring(fromIndex, index);
			tokens.add(temp);
			fromIndex = index+1;
			index = sentence.indexOf(delmeter, fromIndex);
		}
		temp = sentence.substring(fromIndex);
		tokens.add(temp);
		return tokens;
	}
    
    private String findAndReplaceString(String inputString, String findThis, String replaceWithThis) {
    
        StringBuffer sb = new StringBuffer();
        int indexToExtract;
        while( inputString.indexOf(findThis) > -1 ) {   
            indexToExtract = inputString.indexOf(findThis);
            sb.append(inputString.substring(0, indexToExtract)).append(replaceWithThis);
            inputString = inputString.substring(indexToExtract+findThis.length(), inputString.length());
        }
        if(inputString.length() > 0) {
            sb.append(inputString);
        }
        
        return sb.toString();
    }
}
