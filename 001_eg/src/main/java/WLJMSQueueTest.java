/*
 * Collects WebLogic JMS queue statistics and reports one measure per queue, each with seven
 * values. computeMeasures reads credentials, server, URL and SSL settings from params, settles the
 * server version from the version parameter or by discovery, then calls returnMeasures. That
 * method either runs an external program against weblogic.jar or fetches a JSP page over HTTP or
 * HTTPS. A fetched page is read by a ConnectionThread that checkForTimeout polls against the
 * shared timeout field, and only lines carrying the performance prefix are kept. computeMeasures
 * then splits each kept line into a queue name and seven numbers for addNewMeasure.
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

public class WLJMSQueueTest extends GenericTest  {
    private String uri = "egurkha/egurkhaJMSDestinationTest.jsp";	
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
    ArrayList serverName;
    Hashtable prevRequests = new Hashtable();
    private WebLogicHelperThread sh;
    /**
     * Bounds both the page fetch in checkForTimeout and version discovery, in milliseconds.
     */
    private long timeout;
    int discCount = 0;
    private boolean isWindowsOS =false;
    private String server = "";
    private String url = "";
    private String tempHost = "";
	
	
    public static void main( String[] args ) {
        WLJMSQueueTest iis = new WLJMSQueueTest (args);
        Hashtable criticalErrors = new Hashtable();
		iis.computeMeasures( criticalErrors );
	}
	
    public WLJMSQueueTest (String[] args) {
        super( args );
		setMeasureCount(7);
        isDynamicInfoTest = true;
        // Fewer than five arguments prints the usage text and ends the whole process with status
        // 0.
        if (args.length < 5) {
            System.err.println("Usage: java WLJMSQueueTest -host <targetHost> -port <Port> -user <user> -password <password> ");
            System.exit(0);
        }		
        // With no timeout set yet, it falls back to two units of EgConfigInfo.msecPerMin.
        if (timeout == 0L) {
            timeout = 2L * EgConfigInfo.msecPerMin;
        }		
        String OSName = System.getProperty("os.name").toLowerCase();
        if( OSName.indexOf("win") >= 0)	{
            isWindowsOS = true;
        }			
	}
		
    public void computeMeasures(Hashtable params ) {
        user = (String) params.get("user");		
        password = (String) params.get("password");	
        server = (String) params.get("server");		
        s_useWarFile = (String) params.get("useWarFile");
        // A null value, or Yes or true in any case, selects the JSP page. Any other value selects
        // the weblogic.jar program, whose path is built from weblogicJarLocation with backslash
        // arguments replaced and /weblogic.jar appended.
        if( s_useWarFile == null || s_useWarFile.equalsIgnoreCase("Yes") || s_useWarFile.equalsIgnoreCase("true")) {
            b_useWarFile = true;
        }			
        else {
            b_useWarFile = false;
            weblogicJarLoc = getValueForParam("weblogicJarLocation");
            if( weblogicJarLoc == null || weblogicJarLoc.trim().length() == 0) {
                weblogicJarLoc = "";
            }
            weblogicJarLoc = WLCommandExecute.findAndReplaceString( weblogicJarLoc, "\\" , "/");
            weblogicJarLoc += "/weblogic.jar";
        }
        if( server == null) {
            server = "";
        }			
        url = (String)params.get("url");
        String encryptPass = getValueForParam("encryptPass");
        // With encryptPass true, the password is passed through EgCrypt.encrypt before any request
        // uses it.
        if (encryptPass != null && encryptPass.equalsIgnoreCase("true")) {
            password = EgCrypt.encrypt(password, true);
        }		
        String ssl = (String)params.get("ssl");
        if (ssl != null) {
            // Boolean of a string is true only for true in any case, so any other value leaves SSL
            // off.
            Boolean SSL = new Boolean(ssl);
            isSsl = SSL.booleanValue();
        }			
        tempHost = IPV6Helper.getValidIPAddress(targetHost);
        if( ( url == null ) || ( url.equals( "" ) ) ) {
            if (isSsl) {
                url = "https://"+tempHost+":"+portNo;
                protocol = "t3s";
            }			
            else {
                url = "http://"+tempHost+":"+portNo;
                protocol = "t3";
            }
        }		
        else {
            // A given URL is lower-cased. Under SSL, a URL without https has every http turned
            // into https by findAndReplaceString.
            url = url.toLowerCase();
            if (isSsl) {
                if (url.indexOf("https") < 0) {
                    url = findAndReplaceString(url,"http","https");
                }				
                protocol = "t3s";				
            }			
        }		
        // Version text such as 10.3 is cut at the first dot and parsed to 10. The value none, or
        // text that does not parse, leaves 0 and triggers discovery.
        if( version == 0 ) {
            String Version = getValueForParam( "version" );
            if( !( Version.equalsIgnoreCase( "none" ) ) ) {	
                int iTmp = Version.indexOf(".");
                if (iTmp >= 0 ) {
                    Version = Version.substring(0,iTmp);
                }
                try {		
                    version = Integer.parseInt( Version );
                }
                catch (Exception e) {
                    version = 0;
                }			
            }			
            if( version == 0 ) {	
                version = discovery();
            }
        }
        double invTotal = -5;
        double bytesRcvd = -5;
        double bytesSent = -5;
        double pendingMsg = -5;
        double msgsRcvd = -5;
        double bytesPendingMag = -5;
        double bytesThresholdTime = -5;	
        // Measures are produced only for version 6 or above, so a discovery that returns 0 reports
        // nothing.
        if (version >= 6) {
            ArrayList al_values = new ArrayList();
            String noDataPrefix = siteName + siteAndInfoSeparator + infoFieldSeparator;		
            // A null from returnMeasures, whether from a timeout, a non-200 reply, an error or bad
            // arguments, ends the run with no measures.
            al_values = returnMeasures();
            if(al_values == null) {
                return;
            }
            System.out.println("[WLJMSQueueTest] al_values : " + al_values );
            String tmp_name = "";
            int size = al_values.size();
            for(int i=0;i<size;i++) {			
                tmp_name = (String)al_values.get(i);
                // Lines without the performance prefix are skipped, and the text up to the first
                // colon is removed. For example, prefix:Q1,1,2,3,4,5,6,7 leaves Q1,1,2,3,4,5,6,7.
                if(tmp_name == null || !tmp_name.startsWith("eGurkhaNEWPERF")) {
                    continue;
                }
                if(tmp_name.startsWith("eGurkhaNEWPERF") ) {
                    tmp_name = tmp_name.substring(tmp_name.indexOf(":")+1,tmp_name.length());
                }
                // The first comma token is the queue name and the next seven must parse as
                // doubles. The fifth and sixth are divided by 1024, so 2048 becomes 2.0.
                StringTokenizer st = new StringTokenizer(tmp_name, ",");
                String measureName = st.nextToken();
                double AvgOfLastTimeMessagesWaitedOnQueue = Double.parseDouble(st.nextToken());
                double AvgOfLastTimeMessagesWaitingInQueue = Double.parseDouble(st.nextToken());
                double CountOfBytesReceived = Double.parseDouble(st.nextToken());
                double CountOfBytesSent = Double.parseDouble(st.nextToken());
                double CountOfMessageDeleted = Double.parseDouble(st.nextToken())/ 1024.0;
                double CountOfMessagesPending = Double.parseDouble(st.nextToken())/ 1024.0;
                double CountOfMessageReceived = Double.parseDouble(st.nextToken());
				
                ArrayList tmp_values = new ArrayList();
                tmp_values.add( new Double(AvgOfLastTimeMessagesWaitedOnQueue) );
                tmp_values.add( new Double(AvgOfLastTimeMessagesWaitingInQueue) );
                tmp_values.add( new Double(CountOfBytesReceived) );
                tmp_values.add( new Double(CountOfBytesSent) );
                tmp_values.add( new Double(CountOfMessageDeleted) );
                tmp_values.add( new Double(CountOfMessagesPending) );
                tmp_values.add( new Double(CountOfMessageReceived) );
                if (debug) {
                    System.out.println("[WLJMSQueueTest]-Final Measure : "+measureName +"="+tmp_values);
                }					
                addNewMeasure(measureName, tmp_values);	
            }			
        }		
    }
    /**
     * Empty or null text gives -1, and other text must parse as an int.
     */
    private int parse(Object val) {
        String sval = (String)val;
        if (sval == null || sval.equals(""))
            return -1;
        else {
            return Integer.parseInt(sval);
        }
    }	
    private long longParse(String val) {
        if (val == null || val.equals(""))
            return -1;
        else {
            return Long.parseLong(val);
        }
    }	
    /** Returns the measure values
     * @return measure values */
    private ArrayList returnMeasures() {
        // The weblogic.jar path needs non-blank host, port, server and user, and a non-null
        // password. Otherwise it logs the arguments and returns null.
        if(!b_useWarFile) {
            if( targetHost != null && targetHost.trim().length() != 0 && 
                    portNo != null && portNo.trim().length() != 0 && 
                    server != null && server.trim().length() != 0 && 
                    user != null && user.trim().length() != 0 &&
                    password != null ) {
		WLCommandExecute wle = new WLCommandExecute();            
		if( version == 0 ) {
                    version = 9;
		}
                // The program runs with the queue destination statistics command, and its output
                // list goes straight back to computeMeasures.
                return wle.executeProgram(weblogicJarLoc, targetHost, portNo, user, password, server, protocol, "getWLJMSDestinationsStats-Queue");
            }
            else {
                logToErrorFile("Error", "getJMSQueueStats.computeMeasures","Invalid arguments "+targetHost+" "+portNo+" "+server+" "+user);
                return null;
            }			
        }
        else {
	String readLine = "";
	HttpURLConnection con=null;
	ArrayList inputData=null;
	ArrayList returnList=new ArrayList();
	String measureUri=null;
	int respCode=0;
	// The HTTPS request sends credentials, host, port and userDestName=Queue to the JSP, plus
	// server when one is set.
	if (isSsl) { 	
            try {
                measureUri =  url + "/" + uri + "?name=egurkha&name1=monitoring&user=" + user + "&password=" +EgURLEncoder.encode(password, "UTF-8")+ "&host=" + targetHost + "&port="+portNo + "&userDestName=Queue";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if( !( server.equals("") ) ) {		 
                measureUri += "&server=" + server ;  
            }
            // This registers the com.sun.net.ssl provider and protocol handler package, so the
            // instanceof checks below can match either HttpsURLConnection class.
            Security.addProvider(new Provider());
            System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");
            SSLSocketFactory factory = null;
            factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
            HttpsURLConnection httpsCon = null;
            // the query string carries the password, so only the page address is logged
            System.out.println("[measureUri ]- "+ url + "/" + uri); 
            try {
                // The SSL context has no key managers and uses MyX509TrustManager for trust.
                // MyHostnameVerifier becomes the default verifier, and the context's socket
                // factory is applied to this connection.
                TrustManager[] trustCerts = new TrustManager[1];		
                trustCerts[0] = new MyX509TrustManager();	 
                KeyManager[] kmk = null;
                SSLContext sc = SSLContext.getInstance("SSL");				
                sc.init(kmk,trustCerts, new SecureRandom());
		HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
                con = (HttpURLConnection) new URL(measureUri).openConnection();
                if (con instanceof HttpsURLConnection) ((HttpsURLConnection) con).setSSLSocketFactory(sc.getSocketFactory());
                else if (con instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) con).setSSLSocketFactory(sc.getSocketFactory());
                con.connect();
		// The thread reads the reply. Its code and data are read only if checkForTimeout reports
		// it finished in time.
		ConnectionThread cthread = new ConnectionThread(con,false,"WLJMSQueueTest");
                ArrayList retVal = null;
                int iResponseCode = 0;
                boolean withinTimeout = checkForTimeout(cthread);
                if( withinTimeout ) {
                    iResponseCode = cthread.code;
                    retVal = cthread.data;
                }
                // The connection is released before the result is judged, so the timeout, error
                // and success paths all disconnect.
                con.disconnect();
		con=null;	
                if( !withinTimeout || iResponseCode != 200 ) {
                    return null;
                }
                if(retVal == null || retVal.size() == 0 ) {
                    return null;
                }
                for( int i1=0; i1<retVal.size(); i1++ ) {
                    String rLine =  (String)retVal.get(i1);
                    if(rLine == null || rLine.length() == 0 ) {
                        continue;
                    }
                    // Each prefixed line is split on single spaces. Each non-empty token keeps the
                    // text after its first colon, trimmed and without a trailing comma, and is
                    // re-prefixed, so Q1:1,2, becomes prefix:Q1:1,2 with the colon text Q1
                    // dropped, that is prefix:1,2.
                    if( !(rLine.startsWith("eGurkhaNEWPERF") )) {
                        continue;
                    }
                    if(rLine.startsWith("eGurkhaNEWPERF") ) {
                        ArrayList tmpPars = new ArrayList();
                        tmpPars = myTokenizer(rLine, " ");
                        String tmp_par = "";
                        for(int o=0;o<tmpPars.size();o++) {
                            tmp_par = (String)tmpPars.get(o);
                            if(tmp_par == null || tmp_par.length() == 0) {
                                continue;
                            }
                            tmp_par = tmp_par.substring(tmp_par.indexOf(":")+1,tmp_par.length());
                            tmp_par = tmp_par.trim();
                            if (tmp_par.endsWith(",")) {
                                tmp_par = tmp_par.substring(0,tmp_par.length()-1);
                            }							
                            returnList.add("eGurkhaNEWPERF:" + tmp_par);
                        }
                    }
                }
                return returnList;
            }
            catch(Exception e) {
                if(con != null) {
                    con.disconnect();
                }
                return null;
            }			
	}
	// The plain HTTP path sends the same query, but keeps prefixed lines whole instead of
	// splitting them into tokens.
	try {
            measureUri = url+"/" +uri + "?name=egurkha&name1=monitoring&user="+user+"&password="+EgURLEncoder.encode(password, "UTF-8")+"&host="+targetHost+"&port="+portNo + "&userDestName=Queue";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }		
        if( !( server.equals("") ) ) {		 
            measureUri += "&server=" + server; 
        }	
	try {
            con =  (HttpURLConnection) new URL(measureUri).
                 openConnection();
            con.connect();
            System.out.println("[WLJMSQueueTest] measureUri : " + url + "/" + uri);
            // This thread is built without the test-name argument that the HTTPS path passes.
            ConnectionThread cthread = new ConnectionThread(con,false);
            ArrayList retVal = null;
            int iResponseCode = 0;
            boolean withinTimeout = checkForTimeout(cthread);
            if( withinTimeout ) {
                iResponseCode = cthread.code;
                retVal = cthread.data;
            }
            con.disconnect();
            con=null;
            if( !withinTimeout || iResponseCode != 200 ) {
                return null;
            }
            if(retVal == null || retVal.size() == 0 ) {
                return null;
            }
            for( int i1=0; i1<retVal.size(); i1++ ) {
                String rLine =  (String)retVal.get(i1);
                if(rLine == null || rLine.length() == 0 ) {
                    continue;
                }
                if(rLine.startsWith("eGurkhaNEWPERF") ) {
                    returnList.add(rLine);
                }	
            }
            return returnList;			
        }
        catch(Exception e) {
            if(con != null) {
                con.disconnect();
            }
	}
            return null;			
        }
    }
    /**
     * Polls the thread in steps of 250 ms, raised to EgAgentCommon.minimumSleep when that is
     * larger, and returns true once it is done. When the total slept reaches timeout, it
     * interrupts and stops the thread and returns false. For a 600 ms timeout it sleeps 250, 250,
     * then a final step clipped to 100.
     */
    private boolean checkForTimeout(ConnectionThread cthread) {
        long time = 250;		
        long timeSlept = 0;
        do {
            long lTimeSleep = (time < EgAgentCommon.minimumSleep)?
                    EgAgentCommon.minimumSleep:time;
            suspendForPeriod(lTimeSleep);
            if( cthread.done ) {
                return true;
            }
            timeSlept += lTimeSleep;
            if(timeSlept >= timeout) {	
                cthread.interrupt();
                Thread.yield();
                cthread.stop();	
                return false;
            }
            // The last step is shortened to the time remaining so the total wait does not pass
            // timeout, unless minimumSleep forces a longer step.
            long timeoutPending = timeout - timeSlept;
            if (time > timeoutPending)	{
                time = timeoutPending;
            }			
        } while (time > 0);	
        cthread.interrupt();
        Thread.yield();
        cthread.stop();				
        return false;
    }	
    /**
     * Starts a WebLogicHelperThread and returns its version once done. Waits double from 5 ms (5,
     * 10, 20, and so on) and are clipped to the time left. When timeout runs out, the thread is
     * stopped and 0 is returned.
     */
    public int discovery() {
	sh = new WebLogicHelperThread(targetHost,Integer.parseInt(portNo), isSsl);
	long time = 5;
	long timeSlept = 0;
	long timeoutPending = timeout - timeSlept;
	do	{
            // done is checked before each sleep, so a version already found costs no wait.
            if (sh.done) {
                return sh.version;
            }			
            suspendForPeriod(time);
            timeSlept += time;
            if(timeSlept >= timeout) {	
                sh.stop();
                sh = null;
                return 0;
            }
            timeoutPending = timeout - timeSlept;
            time = time*2;
            if (time > timeoutPending)	{
                time = timeoutPending;
            }
	}
	while (time > 0);
	sh.stop();
	sh = null;
	return 0;
    }
	
    /**
     * Sleeps until the wall-clock deadline, repeating after early wakeups. Interruptions are
     * swallowed, and zero or negative periods return at once.
     */
    private void suspendForPeriod(long msec)	{
        long t = msec + System.currentTimeMillis();
        long dwt = t - System.currentTimeMillis();
        while (true) {
            while (dwt > 0)	{
                try	{Thread.sleep(dwt); }
                catch (Exception ex)	{}
                dwt = t - System.currentTimeMillis();	
            }
            break;
        }
    }
    /**
     * Splits on each separator and skips only one character past it, so it suits one-character
     * separators such as a space. Empty pieces are kept, so a  b gives a, an empty string, and b.
     */
    private static ArrayList myTokenizer(String in, String seperator) {
        if (in == null || in.length() == 0)
            return new ArrayList();
        int oldPos = 0;
        ArrayList strs = new ArrayList();
        String tmp = null;
        int pos = in.indexOf(seperator);
        while (pos >= 0) {
            strs.add(in.substring(oldPos,pos));
            oldPos = pos+1;
            pos  = in.indexOf(seperator,oldPos);
        }
        strs.add(in.substring(oldPos));
        return strs;
    } 	
    private String findAndReplaceString(String inputString,String findStr, String replaceStr) {
        StringBuffer returnStr = new StringBuffer();   
        while(inputString.indexOf(findStr) > -1 ) {
            returnStr.append(   inputString.substring(0,inputString.indexOf(findStr)) + replaceStr  );
            inputString =  inputString.substring( inputString.indexOf(findStr) + findStr.length(),inputString.length() )  ;
       }
       if(inputString.length() > 0) {
           returnStr.append(inputString);           
       }
       return returnStr.toString();     
    }    	
}
