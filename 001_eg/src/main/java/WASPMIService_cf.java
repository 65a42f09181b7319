/*
 * Collects PMI service metrics for one application server by calling the EgWASConfigAPI with
 * beanName=PMIService and turns the reply into one row of three measures. Construction resolves
 * the parameters, substituting the server host and connector port for absent administration
 * values, and prepares the scheme, encoded user and encrypted password. computeMeasures drives
 * returnValues, which sends the request, hands the connection to a ConnectionThread and waits
 * through checkForTimeout and suspendForPeriod. The tagged reply lines become the row given to
 * addNewMeasure, while a null result sets configError.
 */
import com.eg.EgURLEncoder;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.net.ssl.SSLSocketFactory;

import compat.misc.BASE64Encoder;

/**
 * WASPMIService_cf extends GenericTest class and is used to connect to the EgWASConfigAPI over HTTP(S) and to get the PMI service metrics.<br>
 *<pre>
 * Parameters:
 *
 * appport : Port of the web server hosting the EgWASConfigAPI.<br>
 * serverhostname : Application Server host name; used when no dmgrhostname is given.<br>
 * nodename : Application Server Node name, for which the PMI metrics has to be collected.<br>
 * servername : Application Server name running in a node.<br>
 * connectorport : Application Server connector port; used when no dmgrconnectorport is given.<br>
 * user : Application Server Admin Name.<br>
 * password : Application Server Admin Password.<br>
 * dmgrhostname : Is the administration server hostname for the target server (used for clustered setup).<br>
 * dmgrconnectorport : Is the administration server connector port for the target server (used for clustered setup).<br>
 * timeout : Maximum time in minutes to wait for the call to complete.<br>
 * ssl : Set true when secure connection is used.<br>
 * debug : Set true to print debug messages.
 * </pre>
 *
 * @see GenericTest
 */
public class WASPMIService_cf extends GenericTest {
  /**
   * API path placed after host:port and before the query string.
   */
  private String uri = "egurkha/egurkha/EgWASConfigAPI";
  private String webServerPort = "80";
  private String url = "";
  private String connectorPort = "none";
  private String serverName = null;
  private String nodeName = null;
  private String user = "none";
  private String password = "none";
  private String serverHostName = null;
  private String ssl = null;
  /**
   * Set true when the ssl parameter is "true" ignoring case; it selects the HTTPS branch of
   * returnValues.
   */
  public boolean isSsl = false;
  String dmgrHostName="none";
  String dmgrConnectorPort="none";
  //Default timeout in minutes
  long timeout = 6;
  boolean debug = false;


  /**
   * All parameters are read here once; setMeasureCount(3) matches the three-value check in
   * computeMeasures.
   */
  public WASPMIService_cf(String args[]) {
    super(args);
    setMeasureCount(3);
    webServerPort = getValueForParam("appport");
    serverHostName = getValueForParam("serverhostname");
    nodeName = getValueForParam("nodename");
    serverName = getValueForParam("servername");
    connectorPort = getValueForParam("connectorport");
    user = getValueForParam("user");
    password = getValueForParam("password");
    ssl = getValueForParam("ssl");
    
    dmgrHostName = getValueForParam("dmgrhostname");
    dmgrConnectorPort = getValueForParam("dmgrconnectorport");
    
    
    // An absent administration host ("none", "null", blank or null) falls back to serverhostname,
    // and an absent administration port falls back to connectorport.
    if((dmgrHostName == null) || (dmgrHostName.trim().length() == 0) || dmgrHostName.equalsIgnoreCase("NONE")
        || dmgrHostName.equalsIgnoreCase("NULL"))
    {
    	dmgrHostName = serverHostName;
    }
    
    if((dmgrConnectorPort == null) || (dmgrConnectorPort.trim().length() == 0) || dmgrConnectorPort.equalsIgnoreCase("NONE")
        || dmgrConnectorPort.equalsIgnoreCase("NULL"))
    {
    	dmgrConnectorPort = connectorPort;
    }
    // Without a timeout the default is 6 minutes; a non-numeric value keeps the initial 6; the
    // result is stored in milliseconds, for example 2 becomes 120000.
    String tempStr = getValueForParam("timeout");
    if (tempStr == null || tempStr.length()==0) timeout = 6;
    else {
      try {
    	  timeout = Long.parseLong(tempStr);
      }catch (Exception ex){}
    }
    //convert minutes to milliseconds
    timeout = timeout * 60 * 1000;

    tempStr = getValueForParam("debug");
    if (tempStr != null && tempStr.equalsIgnoreCase("true"))debug = true;

    if ("true".equalsIgnoreCase(ssl)){
      url = "https://";
      isSsl = true;
    } else {
      url = "http://";
    }
    // The user is URL-encoded now and decoded again for the Basic header; the password is stored
    // as EgCrypt.encrypt output and URL-encoded once more with EgURLEncoder when put in the query.
    serverHostName = URLEncoder.encode(serverHostName);
    user = URLEncoder.encode(user);
    password = EgCrypt.encrypt(password, true);
    dmgrHostName = URLEncoder.encode(dmgrHostName);
    
  }


  /**
   * ComputeMeasures function is used to compute the metrics<br>
   */
  public void computeMeasures(Hashtable params) {
    try {
      ArrayList jsoutp = returnValues();
      ArrayList outp = new ArrayList();
      if (jsoutp != null) {
        int count = jsoutp.size();
        String tempStr = null;
        int start = -1;
        int measCount = 0;
        int measIndex = 0;
        // Each line starting with [eGMeasure] gives one value after the 11-character tag and any
        // surrounding brackets are removed; "[eGMeasure][7]" gives "7" and an empty value gives
        // "-".
        for (int i=0;i<count;i++){
          tempStr = ((String) jsoutp.get(i)).trim();
          int length = tempStr.length();
          if (tempStr.startsWith("[eGMeasure]")) {
            tempStr = tempStr.substring(11,length);
            try{
              if (tempStr!= null && tempStr.startsWith("[") && tempStr.endsWith("]"))tempStr = tempStr.substring(1,tempStr.length()-1); 
              if (tempStr!= null && tempStr.length() == 0) tempStr = "-"; 
            }catch(Exception ex){
              tempStr = "-";
            }  
            outp.add(tempStr);
            measCount++;
          }
        }
        // Only exactly three tagged values produce a row; any other count adds nothing and leaves
        // configError unset.
        if (measCount == 3) {
          addNewMeasure(outp);
          outp = new ArrayList();
        }
      } else {
        // A null list means the fetch failed through timeout, a non-200 code, empty data or an
        // exception.
        configError = true;
      }
    } catch (Exception ex) {
        configError = true;
        System.out.println("Exception: WASPMIService_cf.computeMeasures():"+ ex.toString());
        ex.printStackTrace();
    } 
  }
  
  /**
   * This function is used to get output metrics to addNewMeasure.<br>
   * 
   * @return ArrayList This Arraylist contains the lines returned by the server.<br>
   *         null on timeout, invalid response code, empty data or any Exception.<br>
   */
  private ArrayList returnValues() {
	    HttpURLConnection connection=null;
	    URL u = null;
	    ArrayList<String> sysoutout = new ArrayList<String>();
	    // targetHost is inherited from GenericTest and names the web server; the application
	    // server host only travels in the query.
	    String urlBase = url + targetHost + ":" + webServerPort;
	    String tmpUrl = null;
	    try {
	    	 tmpUrl = urlBase + "/" + uri + "?beanName=PMIService&hostname=" + dmgrHostName +  "&connectorport=" + dmgrConnectorPort +
	                 "&user=" + user + "&password=" + EgURLEncoder.encode(password, "UTF-8") + "&server=" + serverName + "&nodename=" + nodeName;

	    } catch (UnsupportedEncodingException e) {
			// On an encoding failure tmpUrl remains null, and the URL construction below then
			// throws into the catch that returns null.
			e.printStackTrace();
		}
	    // Only the base URL and path are printed, so the query with its credentials never reaches
	    // the log.
	    System.out.println("Measure url for WASPMIService_cf  = "+urlBase + "/" + uri);

	    if (isSsl){
	      // The com.sun.net.ssl provider, the protocol handler property and the default socket
	      // factory are set up each time before the HTTPS connection is opened.
	      Security.addProvider(new Provider());
	      System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
	      SSLSocketFactory factory = (SSLSocketFactory)SSLSocketFactory.getDefault();

	      try {
	        HttpsURLConnection.setDefaultSSLSocketFactory(factory);
	        u = new URL(tmpUrl);
	        connection = (HttpURLConnection) u.openConnection();
	      // The Authorization header is added only for a user other than "none" in any case, as
	      // Base64 of user:password.
	      if ((user != null) && (!user.equalsIgnoreCase("none"))) {
	        String usr = URLDecoder.decode(user)+":"+EgCrypt.decrypt(password);
	        String encodeString = null;
	        BASE64Encoder encoder = new BASE64Encoder();
	        encodeString = encoder.encode(usr.getBytes());
	        connection.setRequestProperty("Authorization","Basic "+encodeString);
	      }
	        connection.connect();

	        // Code and data are taken from the thread only when checkForTimeout reports it done;
	        // after a timeout rc stays 0 and the call counts as failed.
	        ConnectionThread cthread = new ConnectionThread(connection, false);
	        boolean fnd = false;
	        ArrayList rd = null;
	        int rc = 0;

	        fnd = checkForTimeout(cthread);
	        if (fnd) {
	          rc = cthread.code;
	          rd = cthread.data;
	        }

	        // Disconnecting happens before the outcome is checked, on success and failure alike.
	        connection.disconnect();
	        connection = null;
	        if (fnd && (rc == HttpURLConnection.HTTP_OK)) {
	          if ((rd == null) || (rd.size() == 0)) {
	            if(debug)System.out.println("WASPMIService_cf data null or empty data");
	            return null;
	          } else {
	            for(int i=0; i<rd.size(); i++){
	              sysoutout.add((String)rd.get(i));
	            }
	          }
	        } else {
	          if(debug)System.out.println("WASPMIService_cf timing out or invalid response code:"+rc);
	          return null;
	        }
	      } catch (Exception e) {
	    	// Any exception closes an existing connection and logs only the base URL and path.
	    	if(null != connection) 
	    	connection.disconnect();
	        e.printStackTrace();
	        System.out.println("WASPMIService_cf Error "+e.toString()+" "+urlBase + "/" + uri);
	        return null;
	      }
	    } else {
		 try {
			 // Plain HTTP follows the same header, wait and result rules, with no SSL setup.
			 u = new URL(tmpUrl);
			 connection = (HttpURLConnection) u.openConnection();
			  if ((user != null) && (!user.equalsIgnoreCase("none"))) {
			        String usr = URLDecoder.decode(user)+":"+EgCrypt.decrypt(password);
			        String encodeString = null;
			        BASE64Encoder encoder = new BASE64Encoder();
			        encodeString = encoder.encode(usr.getBytes());
			        connection.setRequestProperty("Authorization","Basic "+encodeString);
			      }
			        connection.connect();
			        ConnectionThread cthread = new ConnectionThread(connection, false);
			        boolean fnd = false;
			        ArrayList rd = null;
			        int rc = 0;

			        fnd = checkForTimeout(cthread);
			        if (fnd) {
			          rc = cthread.code;
			          rd = cthread.data;
			        }

			        connection.disconnect();
			        connection = null;
			        if (fnd && (rc == HttpURLConnection.HTTP_OK)) {
			          if ((rd == null) || (rd.size() == 0)) {
			            if(debug)System.out.println("WASPMIService_cf data null or empty data");
			            return null;
			          } else {
			            for(int i=0; i<rd.size(); i++){
				              sysoutout.add((String)rd.get(i));
				            }
			          }
			        } else {
			          if (debug)System.out.println("WASPMIService_cf timing out or invalid response code:" + rc);
			          return null;
			        }
		        } catch (Exception e) {
			    	if(null !=connection) 
				    	connection.disconnect();
			        e.printStackTrace();
			        System.out.println("WASPMIService_cf Error "+e.toString()+" "+urlBase + "/" + uri);
			        return null;
			      }
	    }
	    System.out.println("The measures from the jsp are " + sysoutout);
	    return sysoutout;
	  }
  
  /**
   * Checks the done flag after each 250 ms wait, up to the timeout; with the default 360000 ms
   * that is at most 1440 checks, and a timeout of 0 still allows one wait.
   */
  private boolean checkForTimeout(ConnectionThread thread) {
    long timeElapsed = 0;
    long sleepQuantity = 250;
    if (debug) System.out.println("WASPMIService_cf Check for timeout begin:"+System.currentTimeMillis());
    do {
      suspendForPeriod(sleepQuantity);
      if (thread.done) {
          if (debug) System.out.println("WASPMIService_cf Executed Successfully :"+System.currentTimeMillis());
          return true;
      }
      // Only the nominal sleep length is added, not measured clock time.
      timeElapsed += sleepQuantity;
    } while (timeElapsed < timeout);

    //kill the thread
    if (debug) System.out.println("WASPMIService_cf Timed and killed the thread :"+System.currentTimeMillis());
    // A thread still running at timeout is interrupted, then stopped outright, and false is
    // returned so its data is ignored.
    thread.interrupt();    
    Thread.currentThread().yield();
    thread.stop();
     if (debug) System.out.println("WASPMIService_cf Timed out and hence going to kill the thread :"+System.currentTimeMillis());
    return false;
  }

  /**
   * Waits until a deadline set on entry, sleeping again for the remainder whenever a sleep ends
   * early with an exception.
   */
  private void suspendForPeriod (long sleepQuantity){
    long fixDelay = System.currentTimeMillis() + sleepQuantity;
    while (sleepQuantity > 0){
      try{
      Thread.sleep(sleepQuantity);
      }catch(Exception ex){
        System.out.println(ex);
      }
      sleepQuantity = fixDelay -  System.currentTimeMillis();
    }  
  }

  /**
   * The main function to execute the code.
   */
  public static void main(String args[]) {
    // Command-line entry: parameters come from args via GenericTest, then one collection runs with
    // an empty table.
    WASPMIService_cf dMod = new WASPMIService_cf(args);
    dMod.computeMeasures(new Hashtable());
  }
}
