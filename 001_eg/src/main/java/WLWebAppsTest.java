/*
 * Gathers four per-application figures from a WebLogic server on each check: requests, new
 * sessions, a destroyed-sessions delta and open sessions. The constructor reads the parameters and
 * builds the base URL and the t3/t3s protocol. computeMeasures settles the server version, from
 * the parameter or from discovery(), and gets raw lines from returnMeasures, either by running a
 * program against weblogic.jar or by an HTTP(S) request to a JSP. It then parses each line into
 * one measure row per name. The destroyed-session count for each name is carried between checks
 * through lastMeasures/newLastMeasures, and -5 marks a value that is not available.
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
import java.util.Vector;

import javax.net.ssl.SSLSocketFactory;

public class WLWebAppsTest extends GenericTest
{
	
	static final String EGURKHA_NAME = "egurkha";
	static final String EGURKHA_MONITOR = "monitoring";
	private String user = "system";
	private String password = "password";
	private boolean isSsl = false;
    private String uri = "egurkha/WLWebAppsTest.jsp";
    private String server = "";
    private long timeout; // measured in milliseconds
	private int defVersion = 6; // used when discovery does not finish in time
	private int version = 0;
    private String url;
    private String ssl;
    private String protocol = "t3";
    
    /**
     * lastMeasures holds the destroyed-session count saved by the previous check for each name, as
     * a string. newLastMeasures collects this check's values and replaces lastMeasures at the end
     * of computeMeasures.
     */
    private Hashtable lastMeasures = new Hashtable();
    private Hashtable newLastMeasures = new Hashtable();
    
    private Vector servletsToBeMonitored;
    private Hashtable servletGroups;

    /**
     * Shared scratch value for the name being parsed: populateLastMeasures loads it,
     * computeMeasures uses it and overwrites it, and saveLastMeasures stores it; -5 means there is
     * no earlier value.
     */
    private double total_open_sessions_last = 0; 

    private WebLogicHelperThread helperThread;
    
    private String s_useWarFile = "Yes";
    private boolean b_useWarFile = true;
    private String weblogicJarLoc ="";
    private String tempHost="";
    protected boolean useJMX = false;
    
    public WLWebAppsTest(String[] args)
	{
		super(args);
		// Four measures, in the same order as the isCount flags set at the end of the constructor
		// and the rows built in computeMeasures.
		setMeasureCount(4);
		isDynamicInfoTest= true;
		user = getValueForParam("user");
		password = getValueForParam("password");
		server = getValueForParam("server");
		ssl = getValueForParam("ssl");
		url = getValueForParam("url");
		
		String encryptPass = getValueForParam("encryptPass");
        // When encryptPass is "true" in any case, the password goes through EgCrypt.encrypt before
        // it is used in a URL or a command.
        if( encryptPass != null && encryptPass.equalsIgnoreCase("true") ){
            password = EgCrypt.encrypt(password,true);
        }
        
		if(server == null)
		{
			server = "";
		}
		if(ssl != null)
		{
			// new Boolean(String) is true only for "true" ignoring case, so "yes" or "1" leave SSL
			// off.
			isSsl = new Boolean(ssl).booleanValue();
		}
		
		tempHost = IPV6Helper.getValidIPAddress(targetHost);
		
		if(url == null || url.equals("") )
		{
			if(isSsl)
			{
				url = "https://" + tempHost + ":" + portNo;
				protocol = "t3s";
			}
			else
			{
				url = "http://" + tempHost + ":" + portNo;
				protocol = "t3";
			}
		}
		else
		{
			url = url.toLowerCase();
			if(isSsl)
			{
				if(url.indexOf("https") < 0)
				{
					url = findAndReplaceString(url, "http", "https");
				}
				protocol = "t3s";
			}
		}
		
		// timeout is still 0 at this point, so it always becomes two minutes' worth of
		// milliseconds.
		if(timeout == 0)
		{
			timeout = 2L * EgConfigInfo.msecPerMin;
		}
		if(version == 0)
		{
			String tmp = getValueForParam("version");
			if(tmp != null && !tmp.equalsIgnoreCase("none") )
			{
				// Only the major number is kept, e.g. "10.3" becomes 10. "none", a missing value
				// or an unparsable one leaves 0, so computeMeasures tries again and may fall back
				// to discovery().
				int i = tmp.indexOf(".");
				if (i >= 0)
				{
					tmp = tmp.substring(0, i);
				}
				try
				{
					version = Integer.parseInt(tmp);
				}
				catch (Exception e)
				{
					version = 0;
				}
			}
		}
		
		isCount = new Vector();
        isCount.add( new Boolean(false) );// Requests
        isCount.add( new Boolean(false) );// Servlet_invocations
        isCount.add( new Boolean(true) );// Open_sessions
        isCount.add( new Boolean(false) );// Java_errors
	}

	/**
	 * Runs one check. It re-reads useWarFile, resolves the version once, fetches the lines and
	 * adds one measure row per well-formed line. The -5 sentinel replaces negative inputs.
	 */
	public void computeMeasures(Hashtable h)
	{
		
		// null, "Yes" or "true" select the JSP route. Any other value selects the program route
		// with the jar path, e.g. C:\bea\server\lib becomes C:/bea/server/lib/weblogic.jar.
		s_useWarFile = getValueForParam("useWarFile");
		if(s_useWarFile ==null || s_useWarFile.equalsIgnoreCase("Yes")||s_useWarFile.equalsIgnoreCase("true"))
	    {
			b_useWarFile = true;
	    }
	    else
	    {
	    	b_useWarFile = false;
	    	weblogicJarLoc = getValueForParam("weblogicJarLocation");
			if(weblogicJarLoc == null || weblogicJarLoc.trim().length() ==0)
			{
				weblogicJarLoc = "";
			}
			weblogicJarLoc =  WLCommandExecute.findAndReplaceString(weblogicJarLoc, "\\","/");
			weblogicJarLoc = weblogicJarLoc+ "/weblogic.jar";
	    }
		
		// The version is resolved only while it is 0. discovery() can block for up to timeout and
		// returns 6 when it does not finish.
		if (version == 0)
		{
			int i;

			String tmp = getValueForParam("version");
			if (tmp != null && !tmp.equalsIgnoreCase("none")) {
				i = tmp.indexOf(".");
				if (i >= 0) {
					tmp = tmp.substring(0, i);
				}
				try {
					version = Integer.parseInt(tmp);
				} catch (Exception e) {
					version = 0;
				}
			}

			if (version == 0) {
				version = discovery();
			}
		}
		
		// Version 12 and above use the JMX variant of both the JSP and the executed program.
		if (version >= 12) {
			useJMX = true;
		}

		if (useJMX)
			this.uri = "egurkha/WLWebAppsTestUsingJMX.jsp";

		String measureUri = "";
		double currentRequestsCount = 0;
		double newSessions = 0, total_open_sessions_current = 0; 
		double destroyed_sessions = 0;

		// Fresh table each check, so names that do not appear this time lose their saved value
		// when it replaces lastMeasures.
		newLastMeasures = new Hashtable();
		// Versions below 6 add no rows, and lastMeasures ends up empty.
		if(version >= 6)
		{
			
			ArrayList measureList = returnMeasures();
            // No data clears all history, so the next check starts every delta at -5.
            if( measureList == null || measureList.size() == 0 ){
            	lastMeasures = new Hashtable();
    			addNewMeasure(null);
    			return;
            }
			for(int ml=0; ml< measureList.size(); ml++)
			{
				String measureValue = (String)measureList.get(ml);
				System.out.println("Value = "+measureValue);
				if(measureValue !=null)
				{
					// Each line is expected as "prefix:name,requests,newSessions,destroyed,open".
					// Only the text after the first colon is read, and lines without a colon or
					// without exactly five comma fields are skipped.
					StringTokenizer st = new StringTokenizer(measureValue, ":");
					if(st.countTokens() >= 2)
					{
						st.nextToken();	
						
						String value = st.nextToken();
						StringTokenizer st1 = new StringTokenizer(value, ",");
						
						if(st1.countTokens() == 5)
						{
							String serverName =	st1.nextToken().trim();
							currentRequestsCount = Double.parseDouble(st1.nextToken() );
							newSessions = Double.parseDouble(st1.nextToken() );
							destroyed_sessions = Double.parseDouble(st1.nextToken() );
							total_open_sessions_current = Double.parseDouble(st1.nextToken() );
							
							populateLastMeasures(serverName); // load the value saved in the previous check
							
							ArrayList aMeasureList = new ArrayList();
											
							currentRequestsCount = (currentRequestsCount < 0 ) ? -5 : currentRequestsCount ;
							
							newSessions = (newSessions < 0) ? -5 : newSessions ;
                
							// The delta is this check's destroyed count minus the one saved last
							// time, e.g. 40 then 55 gives 15. It is -5 when either value is
							// unknown or the count went down, e.g. 40 then 30.
							double sessionsDelta = -5;
							if( (total_open_sessions_last >=0 ) && (destroyed_sessions >=0) )
							{
								sessionsDelta = destroyed_sessions - total_open_sessions_last< 0 ?-5:(destroyed_sessions- total_open_sessions_last);
							}
							
							total_open_sessions_current = (total_open_sessions_current < 0) ? -5 : total_open_sessions_current ;
							
							aMeasureList.add(new Double(currentRequestsCount) );
							aMeasureList.add(new Double(newSessions) );
							aMeasureList.add(new Double(sessionsDelta) );
                
							aMeasureList.add(new Double(total_open_sessions_current) );
							total_open_sessions_last=destroyed_sessions; // set new values to global variables which will be used for next extraction.
							addNewMeasure(serverName, aMeasureList);
							// Stores the destroyed count just assigned above, keyed by the name
							// from the line.
							saveLastMeasures(serverName);
							
						}
					}
				}
			}
		}
		
		lastMeasures = newLastMeasures;
		return;
	}
	
	/**
	 * Returns the raw result lines, or null when the arguments are invalid, the request fails, it
	 * times out, the status is not 200 or no line matches.
	 */
	private ArrayList returnMeasures()
	{		
	
		if(!b_useWarFile)
		{
			// The program route needs a non-blank host, port, server and user, and a non-null
			// password. On failure it clears history and adds a null measure here; computeMeasures
			// then does the same again on the null return.
			if( targetHost == null || targetHost.trim().length() == 0 || portNo == null || portNo.trim().length() == 0
					||server == null|| server.trim().length() == 0 
					|| user == null || user.trim().length() == 0 
					|| password == null )
			{
				logToErrorFile("Error", "getWLWebAppsTest.computeMeasures","Invalid arguments "+ targetHost+" "+ portNo+" "+ server+" "+ user);
				lastMeasures = new Hashtable();
				addNewMeasure(null);
				return  null;
			}

		  	WLCommandExecute x = new WLCommandExecute();
		  	ArrayList measureList = new ArrayList();
			if(useJMX)
				measureList = x.executeProgram(weblogicJarLoc, targetHost, portNo , user, password, server, protocol, "getWLWebAppsTestUsingJMX");
			else
				measureList = x.executeProgram(weblogicJarLoc, targetHost, portNo , user, password, server, protocol, "getWLWebAppsTest");
			return measureList;
		}
		
		ArrayList values = new ArrayList();
		

		HttpURLConnection httpConn = null;
		
		String measureUri = null;
		     try {
				// Only the password is URL-encoded. If encoding fails, measureUri stays null, and
				// opening it throws inside the try below, so the method returns null.
				measureUri = url+"/"+uri+"?name="+EGURKHA_NAME+"&name1="+EGURKHA_MONITOR+"&user="+user+"&password="+EgURLEncoder.encode(password, "UTF-8")+"&host="+targetHost+"&port="+portNo+"&server="+server;
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
        
		     // The same URL with the password masked, used only for the console log.
		     String tmpMeasureUri = url+"/"+uri+"?name="+EGURKHA_NAME+"&name1="+EGURKHA_MONITOR+"&user="+user+"&password=*******&host="+targetHost+"&port="+portNo+"&server="+server;
        
		     System.out.println("[" + reportingName + ":" + entity
				+ "]  measureUri : " + tmpMeasureUri);
		
      	URL measureURL = null;
 
      	
      	String body = null;
		String tmpUrl = null;
		System.out.println(entity + ":" + reportingName + " Version :"+ version + "  URL :" + tmpMeasureUri);
		if(isSsl)
		{
		   
		    // Registers the provider and sets the URL handler property for the whole JVM, not just
		    // for this connection.
		    Security.addProvider(new com.sun.net.ssl.internal.ssl.Provider());
		    // Using the SUN implementation to handle https
	      	System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
	      	// The default socket factory
	      	SSLSocketFactory factory = (SSLSocketFactory)SSLSocketFactory.getDefault();
	      	
	      	try {
	      		MyX509TrustManager tm = new MyX509TrustManager();
	      		KeyManager[] km = null;
	            TrustManager[] trust = new TrustManager[1];
	            trust[0] = tm;
	            // The SSL context has no key managers and a single MyX509TrustManager. Its socket
	            // factory is set on whichever of the two HttpsURLConnection types the handler
	            // returned.
	            SSLContext sc = SSLContext.getInstance("SSL");
	            sc.init(km, trust, new SecureRandom());
	            HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
	            httpConn = (HttpURLConnection)new URL(measureUri).openConnection();
	            if (httpConn instanceof HttpsURLConnection) ((HttpsURLConnection) httpConn).setSSLSocketFactory(sc.getSocketFactory());
	            else if (httpConn instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) httpConn).setSSLSocketFactory(sc.getSocketFactory());
	            httpConn.connect();
	            
	            // A ConnectionThread reads the response, and checkForTimeout waits for it. The
	            // code and data are read only if it finished in time.
	            ConnectionThread connThread = new ConnectionThread(httpConn, false);
	            boolean success = checkForTimeout(connThread);

	            int rc = 0;
	            if (success)
	            {
	            	rc = connThread.code;
	            	values = connThread.data;
	            }

				body = null;
	            
	            httpConn.disconnect();
	            httpConn = null;
	            
	            if (success)
	            {
		            switch (rc)
		            {
		            // On 200 only lines starting with "WLWebAppsTest" are kept. Any other code
		            // throws, and the catch below turns it into a null return.
		            case HttpURLConnection.HTTP_OK:
			           if(values == null || values.size() == 0){
			        	   return null;
			           }
			           ArrayList retValue = new ArrayList();
			           for(int i=0; i< values.size(); i++){
			        	   String tmp1 = (String)values.get(i);
			        	   if (tmp1.startsWith("WLWebAppsTest"))
			        		   retValue.add(tmp1);
			           }
			           return retValue;
		            default:
		                throw new Exception ("Invalid code: " + rc);
		            }
	            }
	    }
	    catch(Exception e)
	    {
	    	if (httpConn != null)
	    	{
	    		httpConn.disconnect();
	    		httpConn = null;
			}
	    }
	    
	    }	
		else
		{
			try
			{
				// Plain-HTTP path with the same connect, wait, filter and error handling as the
				// SSL path.
				httpConn = (HttpURLConnection)new URL(measureUri).openConnection();
				httpConn.connect();

				ConnectionThread connThread = new ConnectionThread(httpConn, false);
	            boolean success = checkForTimeout(connThread);

	            int rc = 0;
	            if (success)
	            {
	            	rc = connThread.code;
	            	values = connThread.data;
	            }
				
	            body = null;
	            
	            httpConn.disconnect();
	            httpConn = null;
	            
	            if (success)
	            {
		            switch (rc)
		            {
		            case HttpURLConnection.HTTP_OK:
		            	if(values == null || values.size() == 0){
				        	   return null;
				           }
				           ArrayList retValue = new ArrayList();
				           for(int i=0; i< values.size(); i++){
				        	   String tmp1 = (String)values.get(i);
				        	   if (tmp1.startsWith("WLWebAppsTest"))
				        		   retValue.add(tmp1);
				           }
				           return retValue;
			            
		            default:
		                throw new Exception ("Invalid code: " + rc);
		            }
	            }
			}
			catch(Exception e)
			{
				if (httpConn != null)
		    	{
		    		httpConn.disconnect();
		    		httpConn = null;
		    	}
			}
		
		}
		
	    return null;
	}

	/**
	 * Starts a WebLogicHelperThread and polls its done flag. Sleeps double from 5 ms (5, 10, 20,
	 * ...) and the last one is cut to the time left. It returns the thread's version if it
	 * finishes, otherwise it stops the thread and returns defVersion.
	 */
	public int discovery()
	{
		this.helperThread = new WebLogicHelperThread(targetHost, Integer.parseInt(portNo), isSsl);
		long sleepTime = 0L;
		long timeOutPeriod = 5L;
		do
		{
			if (this.helperThread.done)
				return this.helperThread.version;
			suspendForPeriod(timeOutPeriod);
			sleepTime += timeOutPeriod;
			if (sleepTime >= this.timeout)
			{
				this.helperThread.stop();
				this.helperThread = null;
				return this.defVersion;
			}
			timeOutPeriod *= 2L;
			if (this.timeout - sleepTime < timeOutPeriod)
				timeOutPeriod = this.timeout - sleepTime;
		}while (timeOutPeriod > 0L);
		this.helperThread.stop();
		this.helperThread = null;
		return this.defVersion;
	}
	
	/**
	 * Sleeps until the target time is reached even if sleep ends early. Exceptions are printed and
	 * the remaining time is recomputed.
	 */
	private void suspendForPeriod(long sleepLength)
	{
		long targetTime = System.currentTimeMillis() + sleepLength;
		while (sleepLength > 0L)
		{
			try
			{
				Thread.sleep(sleepLength);
			}
			catch (Exception e)
			{
				System.out.println(e);
			}
			sleepLength = targetTime - System.currentTimeMillis();
		}
	}
	
	/**
	 * An empty table or an unknown name gives -5. A stored null or empty string also becomes -5.
	 */
	private void populateLastMeasures(String serverName){
		// lastMeasures holds the values saved during the previous check period.
		if ( lastMeasures.isEmpty() || !lastMeasures.containsKey(serverName) ){
	        total_open_sessions_last = -5;
			return;
		}
		String tmpStr = (String)lastMeasures.get(serverName);
		
		if( tmpStr == null || tmpStr.length() <= 0 ){
			tmpStr = "-5";
		}
		total_open_sessions_last = Double.parseDouble(tmpStr);
	}
	
	private void saveLastMeasures(String serverName){
		// Stored as the double's string, e.g. 55.0, which Double.parseDouble reads back in the
		// next check.
		String tmpStr = total_open_sessions_last+""; // saving for future.
		newLastMeasures.put(serverName, tmpStr);
	}
	
	/**
	 * Polls the thread in fixed 250 ms steps, or EgAgentCommon.minimumSleep if that is larger, and
	 * checks done after each sleep. The last step is cut to the remaining timeout. Once the steps
	 * add up to timeout, it interrupts and stops the thread and returns false.
	 */
	private boolean checkForTimeout(ConnectionThread connThread)
    {
        long sleepLength = 0L;
        long period = 250L;
        do
        {
            if (period < EgAgentCommon.minimumSleep) {
                period = EgAgentCommon.minimumSleep;
            }
            suspendForPeriod(period);
            if (connThread.done) {
                return true;
            }
            sleepLength += period;
            if (sleepLength >= this.timeout) {
                break;
            }
            long sp = period;
            if (this.timeout - sleepLength < sp) {
                sp = this.timeout - sleepLength;
            }
            period = sp;
        } while (period > 0L);
        connThread.interrupt();
        Thread.currentThread();
        Thread.yield();
        connThread.stop();
        
        return false;
    }
	
	private String findAndReplaceString(String astrSource, String astrX, String astrY)
	  {
	    StringBuffer sb = new StringBuffer();
	    while (astrSource.indexOf(astrX) > -1)
	    {
	      sb.append(astrSource.substring(0, astrSource.indexOf(astrX)) + astrY);
	      astrSource = astrSource.substring(astrSource.indexOf(astrX) + astrX.length(), astrSource.length());
	    }
	    if (astrSource.length() > 0)
	      sb.append(astrSource);
	    return sb.toString();
	  }
}
