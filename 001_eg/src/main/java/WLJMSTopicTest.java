/*
 * Collects WebLogic JMS topic statistics and reports seven values for each destination host.
 * computeMeasures reads its settings from the supplied table and derives a base URL and a t3 or
 * t3s protocol. It resolves the server version from a parameter or by discovery, then calls
 * returnMeasures. returnMeasures either runs a command-line helper against weblogic.jar or fetches
 * a JSP over HTTP or HTTPS on a ConnectionThread that checkForTimeout bounds. Lines starting
 * "eGurkhaNEWPERF" are split into a host and numbers, and each is handed to addNewMeasure. Fields
 * such as url, protocol and version stay set between calls.
 */
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.net.ssl.SSLSocketFactory;

public 	class WLJMSTopicTest extends GenericTest{

private String uri = "egurkha/egurkhaJMSDestinationTest.jsp";
private String user = "system";;
private String s_useWarFile = "Yes";
/**
 * True selects the JSP-over-HTTP path in returnMeasures; false selects the weblogic.jar
 * command-line path.
 */
private boolean b_useWarFile = true;
private String weblogicJarLoc = "";
private String protocol = "t3";
private String password = "weblogic";
/**
 * Zero means unknown; computeMeasures resolves the version only while this is zero, so a value
 * found once is reused on later calls.
 */
private int version = 0;
private int reRun = 0;
private int reDiscoveryCount =12;
private boolean isSsl = false;
ArrayList serverName;
Hashtable prevRequests = new Hashtable();
private WebLogicHelperThread sh;
/**
 * Milliseconds that checkForTimeout and discovery wait for their worker threads.
 */
private long timeout;
int discCount = 0;
private boolean isWindowsOS = false;
private String server = "";
private String url = "";
private String tempHost = "";

public WLJMSTopicTest(String arr[]) {

	super(arr);
	// Seven matches the seven values added per host in computeMeasures.
	setMeasureCount(7);
	isDynamicInfoTest = true;
	// Fewer than five arguments ends the process before any measuring starts.
	if (arr.length < 5) {
		System.err.println("Usage: java WLJMSTopicTest -host <targetHost> -port <Port> -user <user> -password <password> ");
		System.exit(0);
	}
	
	// Only this class assigns timeout, so it is still zero here and becomes two minutes.
	if (timeout == 0) {
		timeout = 2*EgConfigInfo.msecPerMin; // 2 minutes
	}

	if (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0) {
		isWindowsOS = true;
	}
}

public void computeMeasures(Hashtable ht) {

	// These are re-read on every call, so a key missing from the table leaves the field null for
	// this run.
	user = (String) ht.get("user");
	password = (String) ht.get("password");
	server = (String) ht.get("server");
	s_useWarFile = (String)ht.get("useWarFile");
	// A missing useWarFile setting counts as "Yes".
	if( s_useWarFile == null ||  s_useWarFile.equalsIgnoreCase("Yes") || s_useWarFile.equalsIgnoreCase("true") ){
		b_useWarFile = true;
	}else{
		b_useWarFile = false;
		// A blank location becomes "", so the jar path ends up as "/weblogic.jar".
		weblogicJarLoc = getValueForParam("weblogicJarLocation");
		if( weblogicJarLoc == null  ||  weblogicJarLoc.trim().length() == 0 ){weblogicJarLoc = "";}
		// Backslashes become forward slashes before the jar name is appended, e.g. "C:\bea\lib"
		// gives "C:/bea/lib/weblogic.jar".
		weblogicJarLoc = WLCommandExecute.findAndReplaceString(weblogicJarLoc,"\\","/");
		weblogicJarLoc = weblogicJarLoc+"/weblogic.jar";
	}
	
	if (server == null){
		server = "";
	}
	
	url = (String) ht.get("url");
	String encrypt = getValueForParam("encryptPass");
	if (encrypt != null && encrypt.equalsIgnoreCase("true")) {
		password = EgCrypt.encrypt(password, true);
	}
	String sslStr = (String) ht.get("ssl");
	if(sslStr != null){
		// Boolean parsing is true only for "true" in any case; any other text means plain HTTP.
		isSsl = new Boolean(sslStr).booleanValue();
	}
	tempHost = com.eg.IPV6Helper.getValidIPAddress(targetHost);
	if (url == null || url.equals("")) {
		if (isSsl) {
			url = "https://" + tempHost + ":" +portNo ;
			protocol = "t3s";
		} else {
			url = "http://" + tempHost + ":" +portNo ;
			protocol = "t3";
		}
	} else {
		// A supplied URL is lowercased; under SSL each "http" becomes "https" unless "https"
		// already appears, and the protocol switches to t3s.
		url = url.toLowerCase();
		if(isSsl)  {
			if (url.indexOf("https") < 0) {
				url =	findAndReplaceString(url,"http","https");
			}
			protocol = "t3s";
		}
	} 
	if(version == 0) {
		String ver = getValueForParam("version");
		// Only the major part is kept, e.g. "10.3" gives 10; text that does not parse gives 0,
		// which leads to discovery.
		if (!ver.equalsIgnoreCase("none")){
			int i = ver.indexOf(".");
			if(i >= 0){
				ver = ver.substring(0, i);
			}
			try {
				this.version = Integer.parseInt(ver);
			} catch(Exception e) {
				this.version = 0;
			}
		}

		if (this.version == 0) {
			// discovery the version - incase version is none
			this.version = discovery();
		}
	}
	
	// -5.0 is the starting value for each measure and is replaced once a line is parsed.
	double massagesInCurrentQueue = -5.0;
	double consumersCurrentConnected = -5.0;
	double totalMassageSize = -5.0;
	double massagesCurrentPending = -5.0;
	double bytesCurrentPending = -5.0;
	double pooledProducers = -5.0;
	double pooledConsumers = -5.0;
	double activeProducers = -5.0;
	double activeConsumers = -5.0;
	// Measures are parsed and reported only for version 6 or higher.
	if (version >= 6){
		ArrayList values = new ArrayList();
		String key = siteName + siteAndInfoSeparator + infoFieldSeparator;
		ArrayList al_values = returnMeasures();
		// A null result means no measures are added on this call.
		if(al_values == null ){
			return;
		}
		System.out.println("[WLJMSTopicTest] al_values : "+al_values);
		int size = al_values.size();
		for(int ii=0; ii < size; ii++){
			String str = (String)al_values.get(ii);
			if(str != null && str.startsWith("eGurkhaNEWPERF")){
				if(str.startsWith("eGurkhaNEWPERF")){
					// Drops everything up to the first colon, so "eGurkhaNEWPERF:host,1,2,..."
					// becomes "host,1,2,...".
					str = str.substring(str.indexOf(":")+1, str.length());
				}
				// Expects a host followed by at least seven numbers; fewer tokens throw
				// NoSuchElementException and non-numeric ones throw NumberFormatException.
				StringTokenizer st = new StringTokenizer(str, ",");
				String host = st.nextToken();
				massagesInCurrentQueue = Double.parseDouble(st.nextToken());
				consumersCurrentConnected = Double.parseDouble(st.nextToken());
				totalMassageSize = Double.parseDouble(st.nextToken());
				massagesCurrentPending = Double.parseDouble(st.nextToken());
				bytesCurrentPending = Double.parseDouble(st.nextToken());
				// Divided by 1024, e.g. 2048 pending bytes are reported as 2.0; the next field is
				// divided the same way.
				bytesCurrentPending/=1024;
				pooledProducers = Double.parseDouble(st.nextToken()) / 1024;
				pooledConsumers = Double.parseDouble(st.nextToken());
			
				// A new list is built for each host so each addNewMeasure call gets its own seven
				// values in fixed order.
				values = new ArrayList();
				values.add(new Double(massagesInCurrentQueue));
				values.add(new Double(consumersCurrentConnected));
				values.add(new Double(totalMassageSize));
				values.add(new Double(massagesCurrentPending));
				values.add(new Double(bytesCurrentPending));
				values.add(new Double(pooledProducers));
				values.add(new Double(pooledConsumers));
				if(debug){System.out.println("[WLJMSTopicTest]"+"-Final Measure : "+host+"="+values);}
				addNewMeasure(host, values);
			}
		}
	
	}
}

/**
 * Null or empty input gives -1; otherwise the text must be a valid integer or parseInt throws.
 */
private int parse(Object o) {
	if (!((String) o == null || ((String) o).equals(""))) {
		return Integer.parseInt((String) o);
	} else 
		return -1;
}

/**
 * Same rule as parse, for long values.
 */
private long longParse(String str){
	if (str == null || str.equals("")) {
		return -1;
	}
	return Long.parseLong(str);
}


/**
 * Returns the "eGurkhaNEWPERF" lines for computeMeasures to parse, or null on bad arguments, an
 * exception, a timeout, a non-200 reply or an empty reply.
 */
private ArrayList returnMeasures(){
	if (!b_useWarFile) {
		
		// The jar path needs host, port, server and user to be non-blank; the password may be
		// empty but not null.
		if( targetHost == null  || targetHost.trim().length() == 0 ||
			portNo == null  ||	portNo.trim().length() == 0 ||
			server == null   || server.trim().length() == 0 ||	
			user == null   || user.trim().length() == 0   ||
			password == null  ){
			logToErrorFile("Error", "getJMSTopicStats.computeMeasures","Invalid arguments "+targetHost+" "+portNo+" "+server+" "+user);
			return null;
		}
		// An unknown version is treated as 9 for the command-line call.
		if(version == 0){
			version = 9;
		}
		WLCommandExecute wcExec = new WLCommandExecute();
		// The helper's output is returned unfiltered; computeMeasures skips lines without the
		// prefix.
		ArrayList al_server = wcExec.executeProgram(weblogicJarLoc, targetHost, portNo, user, password, server, protocol,"getWLJMSDestinationsStats-Topic");
		return 	al_server;
	}
	String measureStr = "";
	HttpURLConnection connection = null;
	ArrayList al = new ArrayList();
	String measureURL = null;
	if(isSsl){
		try {
			// The password is URL-encoded for the query string; the other values are appended as
			// they stand.
			measureURL = url+"/"+uri+"?name=egurkha&name1=monitoring&user="+user+"&password="+com.eg.EgURLEncoder.encode(password, "UTF-8")+"&host="+targetHost+"&port="+portNo+"&userDestName=Topic";
			} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			}

		if (!server.equals("")){
			measureURL = measureURL + "&server="+server;
		}
		// Registering this provider and handler package can make URL return the com.sun.net.ssl
		// HttpsURLConnection, so both connection types are checked below.
		java.security.Security.addProvider(new com.sun.net.ssl.internal.ssl.Provider());
        System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
        SSLSocketFactory defaultSocketFactory = (SSLSocketFactory)SSLSocketFactory.getDefault();
        URL url = null;
        
        // The regular expression replaces the password value up to the next "&" so the log never
        // shows it.
        System.out.println("[measureUri ]- " + String.valueOf(measureURL).replaceAll("&password=[^&]*", "&password=*********"));
        try{
        	
        	MyX509TrustManager tm = new MyX509TrustManager();
          	KeyManager [] appKeyManagerArray = null;
			TrustManager [] appTrustManagerArray = {tm};

			// The context gets no key managers and MyX509TrustManager; its socket factory is set
			// on whichever HTTPS connection type was returned.
			SSLContext sc =  SSLContext.getInstance("SSL");
		    sc.init(appKeyManagerArray, appTrustManagerArray, new java.security.SecureRandom());

	        HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());

			url = new URL(measureURL);
			connection = (HttpURLConnection)url.openConnection();		
			if (connection instanceof HttpsURLConnection) ((HttpsURLConnection) connection).setSSLSocketFactory(sc.getSocketFactory());
			else if (connection instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) connection).setSSLSocketFactory(sc.getSocketFactory());
			connection.connect();
			// The thread reads the reply; code and data are taken from it only when
			// checkForTimeout reports it finished in time.
			ConnectionThread ct = new ConnectionThread(connection, false,"WLJMSTopicTest");
			boolean success = false;
			int code = 0;
			ArrayList data = null;
			success = checkForTimeout(ct);
			if (success) {
				code = ct.code;
				data = ct.data;
			}
			ct = null;
			connection.disconnect();
			connection = null;
			if (success && (code == HttpURLConnection.HTTP_OK)) {
				if(data != null && data.size() != 0){		
					for (int i = 0; i < data.size(); i++) {
						String line = (String)data.get(i);
						if( (line == null  ||  line.length() == 0) ){
							continue;
						} 
						if(line.startsWith("eGurkhaNEWPERF")){	
							if(line.startsWith("eGurkhaNEWPERF")){
								// The reply may hold several records on one line separated by
								// spaces. Each has its prefix and a trailing comma removed and is
								// re-prefixed, e.g. "eGurkhaNEWPERF:t1,1,2, eGurkhaNEWPERF:t2,3"
								// gives "eGurkhaNEWPERF:t1,1,2" and "eGurkhaNEWPERF:t2,3".
								ArrayList values = myTokenizer(line, " ");
								for(int j = 0; j < values.size(); j++){
									String str = (String)values.get(j);
									if(str == null || str.length() == 0){
										continue;
									}
									String strip = str.substring(str.indexOf(":")+1, str.length()).trim();
									if (strip.endsWith(",")) {
										strip = strip.substring(0, strip.length() - 1);
									}
									al.add("eGurkhaNEWPERF:" + strip);
								}
							}
						}
					}
					// The list is returned even if no line matched, as long as the reply had
					// lines.
					return al;
				}
			}
		} catch (Exception e) {
			// Any failure while connecting or reading disconnects and gives null.
			if (connection != null) {
				connection.disconnect();
			}
			return null;
		}
	} else {
		try {
			measureURL = url+"/"+uri+"?name=egurkha&name1=monitoring&user="+user+"&password="+com.eg.EgURLEncoder.encode(password, "UTF-8")+"&host="+targetHost+"&port="+portNo+"&userDestName=Topic";
			} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			}

		if (!server.equals("")){
			measureURL = measureURL + "&server="+server;
		}
		try {
			connection = (HttpURLConnection)(new URL(measureURL).openConnection());		
			connection.connect();
			System.out.println("[WLJMSTopicTest] measureUri : "+String.valueOf(measureURL).replaceAll("&password=[^&]*", "&password=*********"));
			ConnectionThread ct = new ConnectionThread(connection, false);
			boolean success = false;
			int code = 0;
			ArrayList data = null;
			success = checkForTimeout(ct);
			if (success) {
				code = ct.code;
				data = ct.data;
			}
			ct = null;
			connection.disconnect();
			connection = null;
			if (success && (code == HttpURLConnection.HTTP_OK)) {
				if(data != null && data.size() != 0){		
					for (int i = 0; i < data.size(); i++) {
						String line = (String)data.get(i);
						if( (line == null  ||  line.length() == 0) ){
							continue;
						} 
						if(line.startsWith("eGurkhaNEWPERF")){			
							// On plain HTTP each matching line is kept whole.
							al.add(line);
						}
					}
					return al;
				}
			}
		} catch (Exception e) {
			if (connection != null) {
				connection.disconnect();
			}
			return null;
		}
	}
	
	return null;
}

/**
 * Polls the thread's done flag at a fixed interval of 250 ms, or EgAgentCommon.minimumSleep if
 * that is larger. The last wait is cut to the time left, and once the summed waits reach timeout
 * the thread is interrupted and stopped and false is returned. With a two-minute timeout and 250
 * ms this is at most 480 polls.
 */
private boolean checkForTimeout(ConnectionThread ct) {
	long start = 0;
	long backoffInterval = 250;
	while(true){		
		if(backoffInterval < EgAgentCommon.minimumSleep)
			backoffInterval = EgAgentCommon.minimumSleep;
		suspendForPeriod(backoffInterval);
		if(ct.done) {
			return true;
		}
		start += backoffInterval;
		if (start >= timeout) {
			ct.interrupt();

			// kill ct if it's blocked on a native system call
			Thread.currentThread().yield();
			ct.stop();
			return false;
		}
		backoffInterval*=1;
		if ((timeout - start) < backoffInterval)
			backoffInterval = timeout - start;
		if(backoffInterval <=0){
			break;

		}
	}
	ct.interrupt();
	// kill ct if it's blocked on a native system call
	Thread.currentThread().yield();
	ct.stop();			
	return false;
}

/* Following method will perform discovery of the version */

public int discovery() {
	sh = new WebLogicHelperThread(targetHost, Integer.parseInt(portNo), isSsl);
	long start = 0;
	long backoffInterval = 5;
	while (true) {
		if (sh.done) {
				return sh.version;
		}
		suspendForPeriod(backoffInterval);
		start += backoffInterval;
		if (start >= timeout) {
				sh.stop();
				sh = null;
				return 0;
		}
		backoffInterval *= 2;
		if ((timeout - start) < backoffInterval)
				backoffInterval = timeout - start;
		if (backoffInterval <= 0) {
				break;
		}
	}
	sh.stop();
	sh = null;
	return 0;
}

/**
 * Sleeps until the wall-clock end time, sleeping again for the remainder after an early wake or
 * interrupt; zero or a negative value returns at once.
 */
private void suspendForPeriod(long ms) {
	long endTracker = System.currentTimeMillis() + ms;
	long delta = ms;
	while (delta > 0) {
		try {
			Thread.sleep(delta);
		} catch(Exception e) {}

		delta = endTracker - System.currentTimeMillis();
	}
	return;
}

/**
 * Splits on the literal delimiter and keeps empty tokens, e.g. "a  b" on " " gives "a", "", "b";
 * null or empty input gives an empty list.
 */
private static ArrayList myTokenizer(String str, String delimiter) {
	if (str == null || str.length() == 0) {
		return new ArrayList();
	}
	final ArrayList a_tokens = new ArrayList();
	int delimLength = delimiter.length();
	int start = 0, end = str.indexOf(delimiter, start);
	while(end >= 0) {
		a_tokens.add(str.substring(start,end));
	   	start = end + delimLength;
		end = str.indexOf(delimiter, start);
	}
	a_tokens.add(str.substring(start));
	return a_tokens;
}

private String findAndReplaceString(String host, String findStr,String replaceStr){
		StringBuffer	sb	=	new	StringBuffer();
		while(host.indexOf(findStr) > -1){
			sb.append( host.substring(0,host.indexOf(findStr)) + replaceStr );
			host	=	host.substring( host.indexOf(findStr) + findStr.length() ,	host.length());
	}
	if(host.length() > 0){ sb.append(host); }
	return sb.toString();
}
} // EOC
