/*
 * Reports the agent's startup details to the manager's AgentInfoServlet with an HTTP POST, and
 * first records the same details in the counter ini through EgCheckAgent. The no-argument upload()
 * builds a normalised OS label and reads the JRE version. It then writes the ini through
 * writeInfoForEgCheckAgent and posts through the matching upload overload, chosen by whether a JRE
 * version is known. The POST's wait is bounded by checkForTimeout, which polls a ConnectionThread.
 * Two fields carry state between calls: agentInfoUploaded holds the last upload result, and p
 * holds the loaded ini properties. getCounterToContactManager reads p, so p must be loaded before
 * it runs.
 */
import com.eg.EgDebugInfo;
import com.eg.IniFile;
import com.egurkha.util.EgUtilities;

import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Random;

import compat.misc.BASE64Encoder;

/******************************************************************************************
 * * Class UploadAgentInfo
 * This class is responsible for sending the agent startup information to the manager
 * This information is needed for agent upgrades
 ********************************************************************************************/


public class UploadAgentInfo{	
        /**	Field agentInfoUploaded */
		private boolean agentInfoUploaded = true;
		
		/**	Field p */
		public Properties p;
	
		/**
		 * Constructor UploadAgentInfo
		 */
		public UploadAgentInfo(EgMainAgent agent){
			super(); 
			// Only this constructor sets mainAgent, and upload() and both writeInfoForEgCheckAgent
			// methods read mainAgent.configInfo, mainAgent.getHostName() or
			// mainAgent.highSecurity.
			mainAgent = agent;
		}
	
	/**
	 * Constructor UploadAgentInfo
	 */
	public UploadAgentInfo(){}

	/**
	 * Method upload
	 * Writes the agent details for EgCheckAgent and calls upload with the proper parameters
	 */
	public boolean upload(){
		
		String upgradeURLString = null;
		// The JVM's os.name is the starting value; the steps below may replace it with a
		// normalised label.
		String os = System.getProperty("os.name");
		String jre = null;
		
		upgradeURLString = EgInstallInfo.urlPrefix + "//" + EgMainAgent.mgrIp + ":" + EgMainAgent.port + mainAgent.configInfo.egMgrUrl;
	
		//For Windows
		if(os.toLowerCase().indexOf("win") >= 0){
			// On Windows, the helper's result replaces os.name only when it is non-blank;
			// otherwise the JVM value is kept.
			WindowsOsHelper windowsOsHelper = new WindowsOsHelper();
			String os1 = windowsOsHelper.setOs();
			if(os1!=null && os1.trim().length()>0){
				os = os1.trim();
			}
		}
		String osLower = os.toLowerCase();
		// The branches are checked in order and the first match wins. "windows 10" has no "7",
		// "2008" or "vista", so it reaches " 10" and becomes Windows2012. "windows server 2016"
		// matches nothing before "2016". "windows nt" becomes WindowsNT, and any name that matches
		// nothing becomes Windows2003.
		if (osLower.indexOf("windows") > -1){				
			if( osLower.indexOf("vista") >= 0 || osLower.indexOf("2008") >= 0 || osLower.indexOf(" 7") >= 0 || osLower.indexOf("7") >= 0){
				os = "Windows2008";						
			}else if( osLower.indexOf("2012") >= 0 || osLower.indexOf(" 8") >= 0 || osLower.indexOf("8") >= 0 || osLower.indexOf(" 10") >= 0 ){
				os = "Windows2012";
			}else if( osLower.indexOf("2016") >= 0 ){
				os = "Windows2016";
			}else if( osLower.indexOf("xp") >= 0 || osLower.indexOf("2003") >= 0 ){
				os = "Windows2003";
			}else if( osLower.indexOf("2000") > -1 ){
				os = "Windows2000";
			}else if( osLower.indexOf("nt") > -1 ){
				os = "WindowsNT";		
			}else
				os = "Windows2003";	// default								
		}
		else if(os.equalsIgnoreCase("sunos"))
			os = "Solaris";
		else if(os.equalsIgnoreCase("HP-UX") || os.equalsIgnoreCase("HPUX"))	
			os = "HPUX"; 
		
		// A null java.version selects the overloads that neither store nor post a JRE line.
		jre = System.getProperty("java.version");
        boolean status;
		
		// The ini is written before the POST, so the AgentInfoUploaded value stored there is the
		// flag from before this call. That is true on a fresh instance, or otherwise the previous
		// upload's result on this instance.
		if(jre != null){
            writeInfoForEgCheckAgent((EgInstallInfo.urlPrefix + "//" + EgMainAgent.mgrIp + ":" + EgMainAgent.port + mainAgent.configInfo.egMgrUrl),os, jre);
			// The authentication flag passed here is true only when a proxy is set and it also
			// requires authentication.
			status = upload(EgMainAgent.ipStr, EgInstallInfo.getAgentVersion(), mainAgent.getHostName(), os, (EgInstallInfo.urlPrefix + "//" + EgMainAgent.mgrIp + ":" + EgMainAgent.port + mainAgent.configInfo.egMgrUrl),((EgMainAgent.isProxySet && EgMainAgent.isAuthenticationRequired)? true:false),EgMainAgent.proxyUsername,EgMainAgent.proxyPassword,jre);
		}else{
            writeInfoForEgCheckAgent((EgInstallInfo.urlPrefix + "//" + EgMainAgent.mgrIp + ":" + EgMainAgent.port + mainAgent.configInfo.egMgrUrl),os);
			status = upload(EgMainAgent.ipStr, EgInstallInfo.getAgentVersion(), mainAgent.getHostName(), os, (EgInstallInfo.urlPrefix + "//" + EgMainAgent.mgrIp + ":" + EgMainAgent.port + mainAgent.configInfo.egMgrUrl),((EgMainAgent.isProxySet && EgMainAgent.isAuthenticationRequired)? true:false),EgMainAgent.proxyUsername,EgMainAgent.proxyPassword);
		}
		// A desktop agent reports success whatever the POST returned.
		if(EgMainAgent.isDesktopAgent()) status = true;
		return status;
	}
	
	/**
	 * The agent instance supplies the manager path, host name and highSecurity setting that the
	 * methods here read.
	 */
	private EgMainAgent mainAgent;

	/**
	 * Method upload
	 * This method makes a connection with the servlet and sends the information to it
	 */
	public boolean upload(String ipStr, String version, String host, String agentOs, String urlString, boolean isAuthenticationRequired, String usrName, String password,String jre){
		// The flag is reset to true first. It becomes false only on an exception, or when the wait
		// times out and ct.code is 404. A timeout with any other code therefore still returns
		// true.
		agentInfoUploaded=true;
		// The servlet name is appended straight to the manager base with no separator, so the
		// base's last character decides the final path.
		String upgradeURLString=(EgInstallInfo.urlPrefix + "//" + EgMainAgent.mgrIp + ":" + EgMainAgent.port + mainAgent.configInfo.egMgrUrl) + "com.eg.AgentInfoServlet";
		
		URL servletURL = null;
		try{
			servletURL = new URL(upgradeURLString); 
		}catch(MalformedURLException e) {
			// A malformed URL returns false without opening a connection; the flag keeps the true
			// it was just reset to.
			writeDebugInfo("Malformed URL " + upgradeURLString);
			return false;
		}

		writeDebugInfo("new     UploadAgentInfo.upload() : url is created");

		HttpURLConnection connection =null;
		try{
			PrintWriter outStream = null;
			
			if(EgMainAgent.isProxySet){
				InetSocketAddress addr = null;
				// The proxy port stays 0 when proxyPort is null or is not a number, because the
				// parse failure is swallowed.
				int pPort = 0;
				try{
					if(EgMainAgent.proxyPort!=null)
					pPort = Integer.parseInt(EgMainAgent.proxyPort.trim());
				}catch(Exception te){}
				addr = new InetSocketAddress(EgMainAgent.proxyHost,pPort);
				connection = (HttpURLConnection) servletURL.openConnection(new Proxy(Proxy.Type.HTTP,addr));
			}else{
				connection =  (HttpURLConnection) servletURL.openConnection();		//opening connection
			}
			// doOutput must be set before getOutputStream is called, or the connection refuses to
			// give an output stream for the body.
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestProperty("Content-Type", "text/html");
			outStream = new java.io.PrintWriter(connection.getOutputStream());
			// The body is one value per line in a fixed order: the marker, IP, host, OS, agent
			// version, the literal "a", the JRE version, then the processor type. Reordering these
			// lines changes what each position holds for the receiver.
			outStream.println("AgentStartup");		// Posting parameter to com.eg.AgentInfoServlet
			outStream.println(ipStr);
			outStream.println(host);
			outStream.println(agentOs);
			outStream.println(version);
			outStream.println("a");
			outStream.println(jre);
			// getOsProcType never returns null; on failure it gives "N/A", so this line is always
			// written.
			String osProcType = getOsProcType();
			if ( osProcType != null)
				outStream.println(osProcType);
			// Closing the writer flushes the body into the request before the response is awaited.
			outStream.close();
			
			// getOutputStream has already opened the connection, so this call adds nothing when
			// the connection is already open.
			connection.connect();				// connecting
			writeDebugInfo("UploadAgentInfo.upload() : Connected to servlet");

			// checkForTimeout polls ct.done, and after a timeout ct.code decides between 404
			// failure and the true default.
			ConnectionThread ct = new ConnectionThread(connection, false);
			boolean responseReceived = checkForTimeout(ct);
			if(responseReceived == true)  return true;
			if (ct.code==404){
				agentInfoUploaded = false;
			}
		}catch(ConnectException conExcp){
			writeDebugInfo("ConnectException while writing agent startup info to AgentInfoServlet"+
							conExcp.toString());
			agentInfoUploaded = false;	
		}catch(Exception e){
			writeDebugInfo("Exception while writing agent startup info to AgentInfoServlet"+
							e.toString());
			e.printStackTrace();
			agentInfoUploaded = false;	
		}finally{
			if(connection!=null)
			connection.disconnect();
		}
		return agentInfoUploaded;
	}
	
	/**
	 * Method upload
	 * This method makes a connection with the servlet and sends the information to it
	 */
	public boolean upload(String ipStr, String version, String host, String agentOs, String urlString, boolean isAuthenticationRequired, String usrName, String password){
		// Same flow as the overload above, but the body ends after the "a" line, with no JRE
		// version and no processor type.
		agentInfoUploaded=true;
		String upgradeURLString=(EgInstallInfo.urlPrefix + "//" + EgMainAgent.mgrIp + ":" + EgMainAgent.port + mainAgent.configInfo.egMgrUrl) + "com.eg.AgentInfoServlet";
		
		URL servletURL = null;
		try{
			servletURL = new URL(upgradeURLString); 
		}catch(MalformedURLException e) {
			writeDebugInfo("Malformed URL " + upgradeURLString);
			return false;
		}

		writeDebugInfo("UploadAgentInfo.upload() : url is created");

		HttpURLConnection connection =null;
		try{
			PrintWriter outStream = null;
			
			if(EgMainAgent.isProxySet){
				InetSocketAddress addr = null;
				int pPort = 0;
				try{
					if(EgMainAgent.proxyPort!=null)
					pPort = Integer.parseInt(EgMainAgent.proxyPort.trim());
				}catch(Exception te){}
				addr = new InetSocketAddress(EgMainAgent.proxyHost,pPort);
				connection = (HttpURLConnection) servletURL.openConnection(new Proxy(Proxy.Type.HTTP,addr));
			}else{
				connection =  (HttpURLConnection) servletURL.openConnection();		//opening connection
			}
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestProperty("Content-Type", "text/html");
			outStream = new java.io.PrintWriter(connection.getOutputStream());
			outStream.println("AgentStartup");		// Posting parameter to com.eg.AgentInfoServlet
			outStream.println(ipStr);
			outStream.println(host);
			outStream.println(agentOs);
			outStream.println(version);
			outStream.println("a");
			// The body here has six lines: the marker, IP, host, OS, version and "a".
			outStream.close();
			
			connection.connect();				// connecting
			writeDebugInfo("UploadAgentInfo.upload() : Connected to servlet");

			ConnectionThread ct = new ConnectionThread(connection, false);
			boolean responseReceived = checkForTimeout(ct);
			if(responseReceived == true)  return true;
			// As above, only a 404 code after a timeout turns the result false; other timed-out
			// codes return true.
			if (ct.code==404){
				agentInfoUploaded = false;
			}
		}catch(ConnectException conExcp){
			writeDebugInfo("ConnectException while writing agent startup info to AgentInfoServlet" +
							conExcp.toString());
			agentInfoUploaded = false;	
		}catch(Exception e){
			writeDebugInfo("Exception while writing agent startup info to AgentInfoServlet" +
							e.toString());
			e.printStackTrace();
			agentInfoUploaded = false;	
		}finally{
			if(connection!=null)
			connection.disconnect();
		}
		return agentInfoUploaded;
	}
	/**
	 * Method encode
	 * This method converts the user name and password into BASE64-encoded string
	 * in the format of "username:password".
	 * @param String userName
	 * @param String password
	 * @return String
	 */
	private String encode(String usrName, String password){
		// A null argument is joined as the text "null" by string concatenation, for example a null
		// user with password "pw" gives "null:pw".
		String toBeEncoded = usrName + ":" + password;
		BASE64Encoder encode = new BASE64Encoder();
		// getBytes() uses the platform default charset, so non-ASCII credentials encode
		// differently on different hosts.
		String encodedUserPswd = encode.encode(toBeEncoded.getBytes());
		encodedUserPswd = "Basic " + encodedUserPswd;
		return encodedUserPswd;
	}
	/*---------------------------------(checkForTimeout)-------------------->*/

	/**
	 * This method checks for a response from AgentInfoServlet. If a response is not received
	 * within the configured response code timeout, then it returns false.
	 */
	private boolean checkForTimeout(ConnectionThread ct) {
		// Check for time out
		EgConfigInfo egtmp = new EgConfigInfo("agent");
		// The wait budget in milliseconds is read from a fresh agent EgConfigInfo on each call.
		long totalMilliSeconds = egtmp.getResponseCodeTimeout;
		long MilliSecondsForInitialCheck = 250;
		long milliSecondsUsed = 0;
		long beforeSuspendTime;
		boolean responseReceived = false;
		boolean connectionTimedOut = false;
		long loopInterval;

		while (true) {
			beforeSuspendTime = System.currentTimeMillis(); // to be used to decided the time took for suspend
			// The loop sleeps 250 ms per pass and checks done right after each sleep, so a
			// response that arrives during the last sleep still counts. With a budget of 600, the
			// passes sleep 250, 250, then the remaining 100, and time out at 600.
			suspendForPeriod(MilliSecondsForInitialCheck);
			if (ct.done) {
				responseReceived = true;
				break;
			}
			// Real elapsed time is added rather than the requested sleep, so an interrupted short
			// sleep is still counted correctly.
			loopInterval = System.currentTimeMillis() - beforeSuspendTime;	//time for loop exection
			milliSecondsUsed += loopInterval;

			// A negative elapsed time, as when the clock moves backwards, ends the wait as a
			// timeout.
			if (milliSecondsUsed >= totalMilliSeconds || loopInterval < 0) {
				connectionTimedOut = true;
				break;
			} else {
				long minInterval = MilliSecondsForInitialCheck;
				//reduce the suspending time to the remaining timeout allowed
				if ((totalMilliSeconds - milliSecondsUsed) < minInterval) {
					minInterval = totalMilliSeconds - milliSecondsUsed;
				}

				if (minInterval <= 0) {
					connectionTimedOut = true;
					break;
				}
				MilliSecondsForInitialCheck = minInterval;
			}

		}
		if (connectionTimedOut) {
			// On timeout, the thread is interrupted, the current thread yields, and then the
			// ConnectionThread is stopped before false is returned.
			ct.interrupt();				// time out, hence interrupt the thread
			Thread.currentThread();
			Thread.yield();
			ct.stop();
			return false;				//returning false, from here
		}
		// Past the timeout branch, every path returns true.
		if (responseReceived) {
			return true;
		}
		return true;
	}

	/*---------------------------------(suspendForPeriod)-------------------->*/

	/**
	 * Suspends the current thread so as to release the processor time for a small period.
	 */
	private void suspendForPeriod(long duration) {
		try {
			// An interrupt ends the sleep early and is swallowed; callers measure the time
			// actually used.
			Thread.sleep(duration);
		} catch (InterruptedException ie) {
			//no implementation required
		}
	}
	
	/**
	 * Method writeInfoForEgCheckAgent
	 */
	private void writeInfoForEgCheckAgent(String urlString, String os){
		//If AgentInfo is uploaded successfully to the manager, then set AgentInfoUploaded = TRUE, else set AgentInfoUploaded = FALSE 			
		String ipStr = EgMainAgent.ipStr;
		// The local named version holds the host name and is stored under HostName.
		String version = mainAgent.getHostName();
		String InstallDir = EgInstallInfo.getInstallDir();
		String agentVersion = EgInstallInfo.getAgentVersion();
		writeDebugInfo(ipStr+", "+EgInstallInfo.urlPrefix + "//" + EgMainAgent.mgrIp + ":" + EgMainAgent.port + mainAgent.configInfo.egMgrUrl+", "+InstallDir+", "+os+", "+agentVersion);
			// The existing counter ini is loaded and the listed keys are overwritten; keys not set
			// here, such as an existing UpgradeCounter, are kept.
			p = EgCheckAgent.loadEgCounterIniFile();
			p.setProperty("AgentID", ipStr);
			p.setProperty("AgentVersion", agentVersion);
			p.setProperty("AgentOS", os);
			p.setProperty("HostName", version);
			p.setProperty("URLString",EgInstallInfo.urlPrefix + "//" + EgMainAgent.mgrIp + ":" + EgMainAgent.port + mainAgent.configInfo.egMgrUrl);
			p.setProperty("EgInstallDir", InstallDir);
			// This stores the flag's current value, which no upload has changed yet in this run of
			// upload().
			p.setProperty("AgentInfoUploaded", agentInfoUploaded ? "true" : "false");
			p.setProperty("IsProxySet", EgMainAgent.isProxySet ? "true" : "false");
			p.setProperty("IsAuthenticationRequired", EgMainAgent.isAuthenticationRequired ? "true" : "false");
			
			String proxyHost = null;
			// A null or empty proxy host, port, user or password is stored as "none".
			proxyHost = EgMainAgent.proxyHost != null ? EgMainAgent.proxyHost.length() > 0 ? EgMainAgent.proxyHost : "none" : "none";
			String proxyPort = null;
			proxyPort = EgMainAgent.proxyPort != null ? EgMainAgent.proxyPort.length() > 0 ? EgMainAgent.proxyPort : "none" : "none";
			String proxyUsername = null;
			proxyUsername = EgMainAgent.proxyUsername != null ? EgMainAgent.proxyUsername.length() > 0 ? EgMainAgent.proxyUsername : "none" : "none";
			String proxyPassword = null;
			proxyPassword = EgMainAgent.proxyPassword != null ? EgMainAgent.proxyPassword.length() > 0 ? EgMainAgent.proxyPassword : "none" : "none";
			
			p.setProperty("Ssl", EgInstallInfo.isSSL() ? "true" : "false");
			p.setProperty("HighSecurity", mainAgent.highSecurity ? "true" : "false");
			p.setProperty("ProxyHost", proxyHost);
			p.setProperty("ProxyPort", proxyPort);
			p.setProperty("ProxyUsername", proxyUsername);
			p.setProperty("ProxyPassword", proxyPassword);
			String upgradeCounter = p.getProperty("UpgradeCounter");
			// UpgradeCounter is set to "0" only when it is absent or empty, so an existing count
			// is kept.
			if (upgradeCounter == null || upgradeCounter.equals("")) {
				p.setProperty("UpgradeCounter", (new Integer(0)).toString());
			}
			// This must come after p is loaded, because getCounterToContactManager reads and
			// updates p.
			p.setProperty("StartUpgradeProcessAt", getCounterToContactManager());
			
			// Writes every change made to p, including GenerateUpgradeCounter updates, back
			// through EgCheckAgent.
			EgCheckAgent.storeEgCounterIniFile(p);
	}
	
	/**
	 * Method writeInfoForEgCheckAgent
	 */
	private void writeInfoForEgCheckAgent(String urlString, String os, String jreVersion){
		//If AgentInfo is uploaded successfully to the manager, then set AgentInfoUploaded = TRUE, else set AgentInfoUploaded = FALSE 			
		String ipStr = EgMainAgent.ipStr;
		String version = mainAgent.getHostName();
		String InstallDir = EgInstallInfo.getInstallDir();
		String agentVersion = EgInstallInfo.getAgentVersion();
		writeDebugInfo(ipStr+", "+EgInstallInfo.urlPrefix + "//" + EgMainAgent.mgrIp + ":" + EgMainAgent.port + mainAgent.configInfo.egMgrUrl+", "+InstallDir+", "+os+", "+agentVersion);
			p = EgCheckAgent.loadEgCounterIniFile();
			p.setProperty("AgentID", ipStr);
			p.setProperty("AgentVersion", agentVersion);
			p.setProperty("AgentOS", os);
			p.setProperty("HostName", version);
			//This field added to write JREVersion in eg_counter.ini file
			p.setProperty("JREVersion", jreVersion);
			p.setProperty("URLString",EgInstallInfo.urlPrefix + "//" + EgMainAgent.mgrIp + ":" + EgMainAgent.port + mainAgent.configInfo.egMgrUrl);
			p.setProperty("EgInstallDir", InstallDir);
			p.setProperty("AgentInfoUploaded", agentInfoUploaded ? "true" : "false");
			p.setProperty("IsProxySet", EgMainAgent.isProxySet ? "true" : "false");
			p.setProperty("IsAuthenticationRequired", EgMainAgent.isAuthenticationRequired ? "true" : "false");
			
			String proxyHost = null;
			proxyHost = EgMainAgent.proxyHost != null ? EgMainAgent.proxyHost.length() > 0 ? EgMainAgent.proxyHost : "none" : "none";
			String proxyPort = null;
			proxyPort = EgMainAgent.proxyPort != null ? EgMainAgent.proxyPort.length() > 0 ? EgMainAgent.proxyPort : "none" : "none";
			String proxyUsername = null;
			proxyUsername = EgMainAgent.proxyUsername != null ? EgMainAgent.proxyUsername.length() > 0 ? EgMainAgent.proxyUsername : "none" : "none";
			String proxyPassword = null;
			proxyPassword = EgMainAgent.proxyPassword != null ? EgMainAgent.proxyPassword.length() > 0 ? EgMainAgent.proxyPassword : "none" : "none";
			
			p.setProperty("Ssl", EgInstallInfo.isSSL() ? "true" : "false");
			p.setProperty("HighSecurity", mainAgent.highSecurity ? "true" : "false");
			p.setProperty("ProxyHost", proxyHost);
			p.setProperty("ProxyPort", proxyPort);
			p.setProperty("ProxyUsername", proxyUsername);
			p.setProperty("ProxyPassword", proxyPassword);
			String upgradeCounter = p.getProperty("UpgradeCounter");
			if (upgradeCounter == null || upgradeCounter.equals("")) {
				p.setProperty("UpgradeCounter", (new Integer(0)).toString());
			}
			// As above, p must already be loaded here, and the stored value may be reused or newly
			// drawn.
			p.setProperty("StartUpgradeProcessAt", getCounterToContactManager());
			EgCheckAgent.storeEgCounterIniFile(p);
	}
	
	
	/*************************************************************************************
	 * Method writeDebugInfo
	 * This function prints the debug information to the console, if debug mode is set to ON.
	****************************************************************************************/

	private void writeDebugInfo(String debugInfo)	{

		// Output goes to standard out only while agent debug is on.
		if(EgDebugInfo.getAgentdebug())
			System.out.println(debugInfo);
	}
	
/*************************************************************************************************
 * Method getCounterToContactManager
 * This method is used to generate a random number between 0 and the AutoUpgradeInterval
 * configured in 'eg_autoupgrade.ini' or 'eg_tests.ini'
 ************************************************************************************************/
	public String getCounterToContactManager(){
		// A missing or empty GenerateUpgradeCounter defaults to "true", which means a new value is
		// drawn.
		if(p.getProperty("GenerateUpgradeCounter") == null || p.getProperty("GenerateUpgradeCounter").equals("")){
			p.setProperty("GenerateUpgradeCounter", "true");
		}
		//It means the value is already generated, so no need to generate again
		if( p.getProperty("GenerateUpgradeCounter").equalsIgnoreCase("false") && p.getProperty("StartUpgradeProcessAt") != null ){
			//It was false and StartUpgradeProcessAt is not null, then its sure that p.getProperty("StartUpgradeProcessAt") having the value, so set this to true
			p.setProperty("GenerateUpgradeCounter", "true");
			// When the flag is "false" and a stored value exists, the stored value is reused and
			// the flag is set to "true". For example, "false" with "57" returns "57", and the next
			// call draws a new number.
			return p.getProperty("StartUpgradeProcessAt");
		}
			// 288 is the fallback bound when neither ini gives a usable interval.
			int intervalTime = 288;
			//Read from eg_autoupgrade.ini, falling back to eg_tests.ini
			String instDir = EgInstallInfo.getInstallDir();
			// A separator is appended only if missing, so the config path has exactly one
			// separator either way.
			if ( ! instDir.endsWith(System.getProperty("file.separator")) )
				instDir += System.getProperty("file.separator");
			String pFileStr = instDir + "agent" + System.getProperty("file.separator") + "config" + System.getProperty("file.separator");
			IniFile egAgentName = new IniFile(pFileStr + "eg_tests.ini");
			IniFile egAgentAuto = new IniFile(pFileStr + "eg_autoupgrade.ini");
			// AutoUpgradeInterval in AGENT_SETTINGS is read from eg_autoupgrade.ini first, and
			// from eg_tests.ini only when that value is missing or empty.
			String intTime = egAgentAuto.getValue("AGENT_SETTINGS", "AutoUpgradeInterval");
			if(intTime == null || intTime.equals("")){
				intTime = egAgentName.getValue("AGENT_SETTINGS", "AutoUpgradeInterval");
			}
			
			if( intTime != null && !intTime.equals("")){
				// A non-numeric value throws NumberFormatException out of this method and through
				// the writeInfoForEgCheckAgent caller.
				intervalTime = Integer.parseInt(intTime);
			}
			// Zero or negative values fall back to 288, which also keeps nextInt's bound positive.
			if(intervalTime <= 0){
				intervalTime = 288;
			}
			Random rand = new Random();
			// nextInt(n) draws from 0 to n−1, so the default gives a value from 0 to 287, returned
			// as a string.
			return (new Integer(rand.nextInt(intervalTime))).toString();
	}
    
    /**
     * Runs uname on SunOS and HP-UX, or java -version elsewhere, then scans the output for a
     * processor label. The labels are sparc or i86, ia64 or risc, and 64bit or 32bit; "N/A" is
     * returned when the command or its output fails the checks.
     */
    public static String getOsProcType(){
    	
    	String win32 = "";
    	String osProcVersionBeforeReturn = "";
        String osProcVersionReturnVal = "N/A";
        try{
        	String command = "";
        	EgUtilities egutilities = EgUtilities.createInstance();
      	   	String os = System.getProperty("os.name");
        	// The name is lowercased, but the comparisons below ignore case anyway.
        	os = os.toLowerCase();
        	if(os.equalsIgnoreCase("SUNOS")){
        		command = "/sbin/uname -p";
        		// On SunOS, this extra java -version run only prints its result when two lists
        		// come back; the label comes from the uname run below.
        		ArrayList<?> aListOuter = egutilities.getExecOutputLines(EgInstallInfo.getInstallDir()+"/jre/bin/java -version");
                if(aListOuter != null && aListOuter.size() == 2){
                	System.out.println(aListOuter);	
                }
        	}
        	else if (os.equalsIgnoreCase("HP-UX") || os.equalsIgnoreCase("HPUX")){
        		command = "/sbin/uname -m";
        		ArrayList<?> aListOuter = egutilities.getExecOutputLines(EgInstallInfo.getInstallDir()+"/jre/bin/java -version");
                if(aListOuter != null && aListOuter.size() == 2){
                	System.out.println(aListOuter);	
                }
        	}
        	else if (os.indexOf("windows") > -1){
        		// On Windows, java -version is launched through cmd.exe /c.
        		command = "cmd.exe /c "+EgInstallInfo.getInstallDir()+"/jre/bin/java -version";        		
        	}
        	else{
        		command = EgInstallInfo.getInstallDir()+"/jre/bin/java -version";
        	}
        	
        	// The output is treated as a list of two lists; fewer than two entries counts as
        	// failure.
        	ArrayList<?> aListOuter = egutilities.getExecOutputLines(command);
            if(aListOuter == null || aListOuter.size() < 2){
            	System.out.println("Failed to get Os Processor type...");
            	return osProcVersionReturnVal;
            }
            
            ArrayList<?> aList1Parse = (ArrayList<?>)aListOuter.get(0);
            ArrayList<?> aList2Parse = (ArrayList<?>)aListOuter.get(1);

                        
            // A java -version command must produce a non-empty second list. A uname command must
            // leave the second list empty and the first non-empty.
            if(command != null && command.endsWith("java -version")){
            	if(aList2Parse == null || aList2Parse.size() == 0){
                	System.out.println("Failed to get Os Processor type...");
                	return osProcVersionReturnVal;
                }
            }
            else{
            	if(aList2Parse != null && aList2Parse.size() > 0){
            		System.out.println("Failed to get Os Processor type...");
                	return osProcVersionReturnVal;
            	}
            	if(aList1Parse == null || aList1Parse.size() == 0){
            		System.out.println("Failed to get Os Processor type...");
                	return osProcVersionReturnVal;
            	}
            }
            
            ArrayList<Object> aListParseList =new ArrayList<Object>();
            
            // java -version output is read from the second list, uname output from the first
            if(command != null && command.endsWith("java -version")){
            	// java -version lines are scanned from the second list, and uname lines from the
            	// first.
            	aListParseList.addAll(aList2Parse);
            }
            else {
            	aListParseList.addAll(aList1Parse);
            }
            
            System.out.println("aListParse ____________"+aListParseList);
            //Based on aListParseList we differentiate
            String os1 = System.getProperty("os.name");
            os1 = os1.toLowerCase();

        	// Each non-null line first sets the default label for the OS, and a match sets the
        	// specific label and stops the scan. A line such as "Java HotSpot(TM) 64-Bit Server
        	// VM" gives 64bit; if every line is null the result stays "N/A".
        	for(int aCnt=0; aCnt<aListParseList.size(); aCnt++){
        		String curLine = (String)aListParseList.get(aCnt);
        		if(curLine != null){
	        		curLine = curLine.trim();
	        		if(os1.equalsIgnoreCase("SUNOS")){
		            	osProcVersionReturnVal = "i86";
		            	if(curLine.toUpperCase().indexOf("SPARC") > -1){
		            		osProcVersionReturnVal = "sparc";
		            		break;
		            	}
		        	}
		        	else if (os1.equalsIgnoreCase("HP-UX") || os1.equalsIgnoreCase("HPUX")){
		                osProcVersionReturnVal = "risc";
		                // The match is an exact, case-insensitive comparison with the trimmed
		                // line, not a substring search.
		                if( curLine.equalsIgnoreCase("ia64") ){
		                	osProcVersionReturnVal = "ia64";
		                	break;
		                }    	
		            }
		            else{
		            	osProcVersionReturnVal = "32bit";
		            	if( curLine.startsWith("Java HotSpot") && curLine.indexOf("64-Bit") > -1 ){
		            		osProcVersionReturnVal = "64bit";
		            		break;
		            	}
		        	}
            	}
        	}
          }catch (Exception e){
        	// Any exception, including a failed cast of the output lists, prints a stack trace and
        	// gives "N/A".
        	System.out.println("Execution of command for Os Processor type failed!");
        	e.printStackTrace();
        	return "N/A";
        }
        return osProcVersionReturnVal;
    }
   
}
