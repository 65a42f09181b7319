/*
 * Polls a WebLogic server for JTA transaction counters and reports one current-count value plus
 * nine per-interval rates for each data line. computeMeasures reads the parameters, settles the
 * server version (from the version parameter, otherwise by discovery), and builds the base URL and
 * t3/t3s protocol. It then calls returnMeasures, which either runs WLCommandExecute against
 * weblogic.jar or fetches a JSP over HTTP(S) through a ConnectionThread bounded by
 * checkForTimeout. Each parsed line is compared with counters kept in the *_last fields, so the
 * rates depend on successive calls on the same instance.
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

public class WLJTATest extends GenericTest
{
	/**
	 * Sent as the name and name1 query parameters of the page request; EGURKHA_NAME also prefixes
	 * the page path in uri.
	 */
	static final String EGURKHA_NAME = "egurkha";	
	static final String EGURKHA_MONITOR = "monitoring";
	
	private String user = "system";
	private String password = "weblogic";
	private boolean isSsl = false;
	/**
	 * Replaced by the JMX page once useJMX is set, and nothing sets useJMX back to false.
	 */
	private String uri = EGURKHA_NAME+"/WLJTATest.jsp";
	private String server = "";
	/**
	 * Set to two minutes by the constructor; it bounds both version discovery and each page fetch.
	 */
	private long timeout ;
	/**
	 * Returned by discovery when the helper thread does not finish within timeout.
	 */
	private int defVersion = 6;
	/**
	 * Zero means the version is not yet known; computeMeasures settles it only while it is zero
	 * and keeps it for later calls.
	 */
	private int version = 0;
	private String url;
	private String ssl;
	private String host;
	private String port;
	/**
	 * Passed to WLCommandExecute; switched to t3s whenever SSL is on.
	 */
	private String protocol = "t3";
	protected boolean useJMX = false;
	private WebLogicHelperThread sh;
		    
	/**
	 * Counter values from the previous poll; -5 marks that no poll has stored values yet, and only
	 * tx_abandoned_count_last is tested for it.
	 */
	double tx_abandoned_count_last = -5;    
	double tx_rolled_back_App_last = -5;
	double tx_rolled_back_Resource_last = -5;
	double tx_rolled_back_System_last = -5;
	double tx_rolled_back_timeout_last = -5;
	double tx_committed_last  = -5;
	double tx_Heuristics_total_last  = -5;
	double tx_rolled_back_total_last = -5;
	double tx_total_count_last = -5;
	
	/**
	 * A missing value, "Yes" or "true" selects the HTTP page; any other value runs the command
	 * against weblogic.jar.
	 */
	private String s_useWarFile = "Yes";
	private boolean b_useWarFile = true;
	private String weblogicJarLoc = "";
	private String tempHost = "";

	
	/**
	 * Constructor
	 */
	public WLJTATest (String [] args)
	{
		super (args);
		// 10 measures: one value reported as is, nine rates computed against the previous poll
		setMeasureCount (10);
		// 2 minutes
		if (timeout == 0)
			timeout = 2 * EgConfigInfo.msecPerMin;
	} // WLJTATest


	/**
	 * This is the core method that computes the measures
	 */
	public void computeMeasures (Hashtable params)
	{
	    	// Read afresh on every call, overwriting the field defaults, so a missing key leaves
	    	// the field null.
	    	user = (String)params.get("user");
		password = (String)params.get("password");
		server = (String)params.get("server");
		ssl = (String)params.get("ssl");
		url = (String)params.get("url");

		s_useWarFile = (String) params.get ("useWarFile");
		if ( s_useWarFile == null || s_useWarFile.equalsIgnoreCase ("Yes") || s_useWarFile.equalsIgnoreCase ("true") )
		{
			b_useWarFile = true;
		}
		else
		{
			b_useWarFile = false;
			weblogicJarLoc = (getValueForParam ("weblogicJarLocation"));
			if ( weblogicJarLoc == null || weblogicJarLoc.trim().length() == 0 )
				weblogicJarLoc = "";
			// Backslashes become slashes before the jar name is appended, e.g. "C:\bea\lib" gives
			// "C:/bea/lib/weblogic.jar"; an empty location gives "/weblogic.jar".
			weblogicJarLoc = WLCommandExecute.findAndReplaceString (weblogicJarLoc, "\\", "/");
			weblogicJarLoc += "/weblogic.jar";
		}

		String encPassParam = getValueForParam("encryptPass");
		if (encPassParam != null && encPassParam.equalsIgnoreCase("true")) {
			// The password is replaced before any use, so both the page request and the jar
			// command receive the EgCrypt output.
			password = EgCrypt.encrypt(password, true);
		}
		
		if (server == null)	
			server = "";
		
		if (ssl != null)	
			isSsl = new Boolean(ssl).booleanValue();

		if (version == 0) {
			String verStr = getValueForParam("version");

			if (!verStr.equalsIgnoreCase("none")) {
				// Only the major number is kept, e.g. "10.3" becomes "10" and then 10; an
				// unparsable value leaves 0 so discovery runs.
				int dotIndex = verStr.indexOf(".");
				if (dotIndex >= 0)
					verStr = verStr.substring(0, dotIndex);
				try {
					version = Integer.parseInt(verStr);
				} catch (Exception e) {
					version = 0;
				}
			}

			if (version == 0) {
				version = discovery();
			}
		}
		
		// tempHost is used only for a default URL; the query string still carries targetHost.
		tempHost = IPV6Helper.getValidIPAddress(targetHost);
		
		if (url == null || url.equals(""))
		{
			if (isSsl)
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
			// If the given URL has no "https", each "http" in it becomes "https".
			if (isSsl) {
				if (url.indexOf("https") < 0)
					url = findAndReplaceString(url, "http", "https");				
				protocol = "t3s";
			}
		}
		
		// Version 12 and above use the JMX variant of both the JSP page and the jar program.
		if (version >= 12) {
			useJMX = true;
		}
		
		if (useJMX) {
			uri = EGURKHA_NAME+"/WLJTATestUsingJMX.jsp";
		}		
		// Each line of data is <name>:<ten comma-separated values>.
		// The first value is reported as is, the other nine are turned into rates.
		double tx_current_count = 0;
		double tx_abandoned_count = 0;    
		double tx_rolled_back_App = 0;
		double tx_rolled_back_Resource = 0;
		double tx_rolled_back_System = 0;
		double tx_rolled_back_timeout = 0;
		double tx_committed = 0;
		double tx_Heuristics_total = 0;
		double tx_rolled_back_total = 0;
		double tx_total_count = 0;

		// Versions below 6 return without adding any measure.
		if (version < 6)
			return;
				
		ArrayList measures = new ArrayList();
		// returnMeasures returns null on any failure, which is recorded as a single null measure.
		ArrayList data = returnMeasures();
		
		// if an error
		if (data == null || data.size() == 0)
		{
			addNewMeasure(null);
			return;
		}

		// A bad line adds a null measure and stops the loop, leaving measures from earlier lines
		// in place; all lines share one set of *_last fields.
		for (int i = 0; i < data.size(); i++) {
			String curMeasure = (String) data.get(i);
			if (curMeasure == null) {
				addNewMeasure(null);
				return;
			}

			StringTokenizer st = new StringTokenizer(curMeasure, ":");
			// A line such as "WLJTATest:3,0,1,…" must split into exactly two parts around ':'.
			if (!(st.countTokens() == 2)) {
				addNewMeasure(null);
				return;
			}

			String instName = st.nextToken();
			String measureList = st.nextToken();
			st = new StringTokenizer(measureList, ",");
			// Exactly ten values are required; a non-numeric one makes Double.parseDouble throw
			// out of computeMeasures.
			if (!(st.countTokens() == 10)) {
				addNewMeasure(null);
				return;
			}

			tx_current_count = Double.parseDouble(st.nextToken());
			tx_abandoned_count = Double.parseDouble(st.nextToken());
			tx_rolled_back_App = Double.parseDouble(st.nextToken());
			tx_rolled_back_Resource = Double.parseDouble(st.nextToken());
			tx_rolled_back_System = Double.parseDouble(st.nextToken());
			tx_rolled_back_timeout = Double.parseDouble(st.nextToken());
			tx_committed = Double.parseDouble(st.nextToken());
			tx_Heuristics_total = Double.parseDouble(st.nextToken());
			tx_rolled_back_total = Double.parseDouble(st.nextToken());
			tx_total_count = Double.parseDouble(st.nextToken());
			
			ArrayList values = new ArrayList();
			values.add(new Double(tx_current_count));
			
			// Each rate is the counter's growth divided by timeSinceLastTest, e.g. committed going
			// from 100 to 160 over 60 gives 1.0; a counter that fell, such as after a restart,
			// gives -5.
			if (tx_abandoned_count_last != -5) {
				double rate = tx_abandoned_count - tx_abandoned_count_last;
				values.add(new Double(rate >= 0 ? rate / timeSinceLastTest : -5));
				rate = tx_rolled_back_App - tx_rolled_back_App_last ;
				values.add(new Double(rate >= 0 ? rate / timeSinceLastTest : -5));

				rate = tx_rolled_back_Resource - tx_rolled_back_Resource_last; 
				values.add(new Double(rate >= 0 ? rate / timeSinceLastTest : -5));
				rate = tx_rolled_back_System - tx_rolled_back_System_last;
				values.add(new Double(rate >= 0 ? rate / timeSinceLastTest : -5));

				rate = tx_rolled_back_timeout - tx_rolled_back_timeout_last;
				values.add(new Double(rate >= 0 ? rate / timeSinceLastTest : -5));
				rate = tx_committed - tx_committed_last;
				values.add(new Double(rate >= 0 ? rate / timeSinceLastTest : -5));

				rate = tx_Heuristics_total - tx_Heuristics_total_last;
				values.add(new Double(rate >= 0 ? rate / timeSinceLastTest : -5));
				rate = tx_rolled_back_total - tx_rolled_back_total_last;
				values.add(new Double(rate >= 0 ? rate / timeSinceLastTest : -5));

				rate = tx_total_count - tx_total_count_last;
				values.add(new Double(rate >= 0 ? rate / timeSinceLastTest : -5));
			}
			else {
				// Without a previous poll, nine -5 values keep the measure at ten entries.
				values.add(new Double(-5));
				values.add(new Double(-5));
				values.add(new Double(-5));
				values.add(new Double(-5));
				values.add(new Double(-5));
				values.add(new Double(-5));
				values.add(new Double(-5));
				values.add(new Double(-5));
				values.add(new Double(-5));
			}
			
			addNewMeasure(values);

			// Stored after the measure is added, so the next line or poll compares against these
			// values.
			tx_abandoned_count_last = tx_abandoned_count;
			tx_rolled_back_App_last = tx_rolled_back_App;
			tx_rolled_back_Resource_last = tx_rolled_back_Resource;
			tx_rolled_back_System_last = tx_rolled_back_System;
			tx_rolled_back_timeout_last = tx_rolled_back_timeout;
                        tx_committed_last = tx_committed;
                        tx_Heuristics_total_last = tx_Heuristics_total;
                        tx_rolled_back_total_last = tx_rolled_back_total;
                        tx_total_count_last = tx_total_count;

		}

	} // computeMeasures


	/**
	 * This method makes the connection with the given host and downloads the JSP 
	 * This method returns the value that we got from the request
	 */
	private ArrayList returnMeasures( )
	{
		// The jar path needs non-blank host, port, server and user; the password may be empty but
		// not null.
		if ( !b_useWarFile )
		{
			if ( targetHost == null || targetHost.trim().length() == 0 || portNo == null || portNo.trim().length() == 0 ||
			  server == null || server.trim().length() == 0 || user == null || user.trim().length() == 0 || password == null )
			{
				logToErrorFile ("Error", "getWLJTATest.computeMeasures", "Invalid arguments " + targetHost + " " + portNo + " " + server + " " + user);
				return null;
			}
			else {
				WLCommandExecute cmdExec = new WLCommandExecute();
				if (useJMX)
					return cmdExec.executeProgram (weblogicJarLoc, targetHost, portNo, user, password, server, protocol, "getWLJTATestUsingJMX");
				else
					return cmdExec.executeProgram (weblogicJarLoc, targetHost, portNo, user, password, server, protocol, "getWLJTATest");
			}
		} 	
		
		// the url connection
		HttpURLConnection hcCon = null;
		
		ArrayList measures = new ArrayList();
		ArrayList data = null;

		// actual URL to connect
		String requestUrl = null;
		try {
			// Only the password is URL-encoded; if encoding fails, requestUrl stays null, so
			// opening the URL throws and the catch returns null.
			requestUrl =  url  + "/" + uri+"?name=" + EGURKHA_NAME + "&name1=" + EGURKHA_MONITOR + "&user=" + user + "&password=" + EgURLEncoder.encode(password,"UTF-8")+ "&host=" + targetHost + "&port=" + portNo +  "&server=" + server;
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }
		// same URL with the password masked, for logging
		String measureUri = url + "/" + uri+"?name=" + EGURKHA_NAME + "&name1=" + EGURKHA_MONITOR + "&user=" + user + "&password=" + "*********"+ "&host=" + targetHost + "&port=" + portNo +  "&server=" + server;
		// Same request with the password replaced by asterisks, for the log output.
		System.out.println("[" + reportingName + ":" + entity + "]  measureUri : " + measureUri);
		
		System.out.println(""+entity+":"+reportingName+" Version " + version +"  URL :"+measureUri);
		
		if (isSsl) {
			// Registers the provider and protocol handler package for the whole JVM, on every SSL
			// call.
			Security.addProvider(new Provider());
			System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");

			SSLSocketFactory sf = (SSLSocketFactory)SSLSocketFactory.getDefault();

			MyX509TrustManager trustManager = null;
			try {
				trustManager = new MyX509TrustManager();

				KeyManager km[] = null;
				TrustManager tm[] = { trustManager };
				// The context has no key managers and uses MyX509TrustManager; the default
				// hostname verifier is set process-wide to MyHostnameVerifier.
				SSLContext sc = SSLContext.getInstance("SSL");
				sc.init(km, tm, new SecureRandom());

				HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());

				hcCon = (HttpURLConnection)(new URL(requestUrl)).openConnection();
				// The factory is set on whichever HttpsURLConnection type the URL handler
				// returned.
				if (hcCon instanceof HttpsURLConnection) ((HttpsURLConnection) hcCon).setSSLSocketFactory(sc.getSocketFactory());
				else if (hcCon instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) hcCon).setSSLSocketFactory(sc.getSocketFactory());

				// Make a connection
				hcCon.connect();
				// get the data associated with this connection
				ConnectionThread ct = new ConnectionThread(hcCon, false);
				data = null;
				
				int resLoadCode = 0;
				// Waits for the ConnectionThread to read the response; false means it was stopped
				// at the timeout, so its code and data are not read.
				boolean tunnelCreated = checkForTimeout(ct);
				if (tunnelCreated ){
					resLoadCode = ct.code;
					data = ct.data;
				}
				
				// Disconnect the connection.
				hcCon.disconnect();
				hcCon = null;
				
				// A timeout or any status other than 200 counts as failure.
				if (!tunnelCreated || resLoadCode != 200)
				{
					return null;
				}
				if ((data == null) || (data.size() == 0))
					return null;
				else {
					// Only lines beginning with "WLJTATest" are kept; if none match, the empty
					// list makes computeMeasures add a null measure.
					for (int j = 0; j < data.size(); j++) {

						String curIns = (String)data.get(j);
						if (curIns.startsWith("WLJTATest"))	
							measures.add(curIns);
					}
				}
				
				return measures;
			} catch (Exception e) {
				if (hcCon != null) hcCon.disconnect();
				return null;
			}
		}
		else
		{
			try {

				// get the connection
				hcCon = (HttpURLConnection)(new URL(requestUrl)).openConnection();

				// Make a connection
				hcCon.connect();
				// get the data associated with this connection
				ConnectionThread ct = new ConnectionThread(hcCon, false);
				data = null;
				
				int resLoadCode = 0;
				boolean tunnelCreated = checkForTimeout(ct);
				if (tunnelCreated ){
					resLoadCode = ct.code;
					data = ct.data;
				}
				
				// Disconnect the connection.
				hcCon.disconnect();
				hcCon = null;
				
				if (!tunnelCreated || resLoadCode != 200)
				{
					return null;
				}
				if ((data == null) || (data.size() == 0))
					return null;
				else {
					for (int j = 0; j < data.size(); j++) {

						String curIns = (String)data.get(j);
						if (curIns.startsWith("WLJTATest"))	
							measures.add(curIns);
					}
				}
				
				return measures;
			} catch (Exception ex) {
				if (hcCon != null) hcCon.disconnect();
				return null;
			}
		}
	} // returnMeasures



	public int discovery() {
		
		// Integer.parseInt throws if portNo is not numeric.
		sh = new WebLogicHelperThread(targetHost, Integer.parseInt(portNo), isSsl);
		
		long elapsedTime = 0;
		long baseSleepTime = 5;
		
		// Sleeps of 5, 10, 20 ms and so on, capped to the remaining time; with a 120000 ms
		// timeout, fourteen sleeps reach 81915 ms, the next is cut to 38085, and the version falls
		// back to defVersion.
		for (;;) {
			if (sh.done)
				return sh.version;
			else {
				suspendForPeriod(baseSleepTime);
				elapsedTime += baseSleepTime;
				if (elapsedTime >= timeout) {
					sh.stop();
					sh = null;
					return defVersion;
				}
				else {
					baseSleepTime *= 2;
					
					if ((timeout - elapsedTime) < baseSleepTime)
						baseSleepTime= timeout - elapsedTime;
						
					if (baseSleepTime <= 0) {
						sh.stop();
						sh = null;
						return defVersion;
					}
				}
			}
		}	
	}
	

	/*
	 * Suspend the thread for a given amount of time
	 */
	private void suspendForPeriod (long thePeriod)
	{
    		// Sleeps again for the rest of the period if it woke early or was interrupted, so the
    		// full period always passes.
    		long endTime = System.currentTimeMillis () + thePeriod;
		while (thePeriod > 0)
		{
			try
			{
	   	   		Thread.sleep (thePeriod);
			}
			catch (Exception e)
			{
				System.out.println (e);
			}
			thePeriod = endTime - System.currentTimeMillis ();
		}
	}
	
	// Polls the connection thread at a fixed interval until it is done or the timeout expires
	private boolean checkForTimeout(ConnectionThread ct) {
		// Unlike discovery, the interval stays fixed at 250 ms or EgAgentCommon.minimumSleep,
		// whichever is larger; the check comes after the sleep, so at least one sleep always
		// happens.
		long elapsedTime = 0;
		long baseSleepTime = 250;

		for (;;) {
			if (baseSleepTime < EgAgentCommon.minimumSleep)
				baseSleepTime = EgAgentCommon.minimumSleep;
			
			suspendForPeriod(baseSleepTime);
			if (ct.done)
				return true;
			else {
				elapsedTime += baseSleepTime;
				if (elapsedTime >= timeout) {
					// The thread is interrupted and then stopped so that a read still blocked past
					// the timeout does not keep running.
					ct.interrupt();
					Thread.currentThread().yield();
					ct.stop();
					return false;
				}
				else {
					if ((timeout - elapsedTime) < baseSleepTime)
						baseSleepTime = timeout - elapsedTime;
						
					if (baseSleepTime <= 0) {
						ct.interrupt();
						Thread.currentThread().yield();
						ct.stop();
						return false;
					}
				}
			}			
		} // for
	}	

    // this replaces all occurrences of pat with rep within a scource string
	private String findAndReplaceString(String source, String pat, String rep)
	{
		StringBuffer newPath = new StringBuffer();
		int startingScanIndex = source.length(), pathLen = pat.length();

		while ((startingScanIndex = source.indexOf(pat)) > -1)
		{
			newPath.append(source.substring(0, source.indexOf(pat)) + rep);
			source = source.substring(source.indexOf(pat) + pathLen, source.length());
		}

		if (source.length() > 0)
			newPath.append(source);

		return newPath.toString();
	}

	
}
