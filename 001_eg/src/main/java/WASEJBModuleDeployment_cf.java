/*
 * Reads the EJB module deployment settings of a WebSphere server from an HTTP or HTTPS endpoint on
 * the target host and reports them as measures. The constructor gathers the parameters, chooses
 * the scheme, URL-encodes the user and host names and encrypts the password. computeMeasures calls
 * returnValues, which sends the request with optional Basic authentication, waits on a
 * ConnectionThread through checkForTimeout, and returns the reply lines. Lines tagged
 * "[eGMeasure]" are grouped three at a time into a key and two values for addNewMeasure. When no
 * usable reply arrives, configError is set.
 */
import com.eg.EgURLEncoder;
import com.sun.net.ssl.HttpsURLConnection;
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

public class WASEJBModuleDeployment_cf extends GenericTest {
	/**
	 * Endpoint path placed after host and port; the query string names the EJBModuleDeployment
	 * bean.
	 */
	private String uri = "egurkha/egurkha/EgWASConfigAPI"; 
	private String webServerPort = "80";
	private String url = "";
	private String connectorPort = "none";
	private String user = "none";
	private String serverName = null;
	private String nodeName = null;
	private String password = "none";
	private String serverHostName = null;
	private String ssl=null;
	public boolean isSsl=false;
	/**
	 * Host and port sent in the query string in place of the server's own values, unless the
	 * parameters leave them blank.
	 */
	String dmgrHostName = "none";
	String dmgrConnectorPort = "none";
	
	long timout = 6;
	boolean debug = false;
 
	public WASEJBModuleDeployment_cf(String[] params) {
		super(params);
		// Each row has three values, a key and two measures, matching the group size in
		// computeMeasures.
		setMeasureCount(3);
		setConfigInfoTestFlag(true);		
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
		
		// A blank, "none" or "null" value (in any case) copies the server host and connector port.
		// The host encoding runs afterwards, so a copied host is encoded exactly once.
		if ((dmgrHostName == null) || (dmgrHostName.trim().length() == 0) || (dmgrHostName.equalsIgnoreCase("NONE")) || (dmgrHostName.equalsIgnoreCase("NULL"))) dmgrHostName = serverHostName; 
		if ((dmgrConnectorPort == null) || (dmgrConnectorPort.trim().length() == 0) || (dmgrConnectorPort.equalsIgnoreCase("NONE")) || (dmgrConnectorPort.equalsIgnoreCase("NULL"))) dmgrConnectorPort = connectorPort; 

		// The timeout is given in minutes, 6 by default, and a value that fails to parse leaves
		// timeout as it was. After the conversion, 6 minutes is 360000 ms.
		String strTimeout = getValueForParam("timeout");
		
		if (strTimeout == null || strTimeout.length() == 0) {
			timeout = 6;
		} else {
			try {
				timeout = Long.parseLong(strTimeout);
			} catch (Exception ex) {}
		}
		
		// to convert it to millis
		timeout = timeout * 60 * 1000;
		
		String debugval = getValueForParam("debug");
		
		if (debugval != null && debugval.equalsIgnoreCase("true")) {
			debug = true;
		}
		
		// Only "true", in any case, selects HTTPS; null or any other text gives plain HTTP.
		if("true".equalsIgnoreCase(ssl))
		{
					 url += "https://"; 
		 			 isSsl=true;
		}else{
					 url+="http://"; 
		}
		
		serverHostName = URLEncoder.encode(serverHostName);
		// The user is stored URL-encoded so it goes into the query string unchanged. returnValues
		// decodes it again for the Basic header, so the header carries the plain name.
		user = URLEncoder.encode(user);
		// The password is kept encrypted. The query string carries this encrypted form
		// URL-encoded, and it is decrypted only for the Authorization header.
		password = EgCrypt.encrypt(password, true);
		dmgrHostName = URLEncoder.encode(dmgrHostName);
	} 

	public void computeMeasures(Hashtable params) {
		try {
			ArrayList rawData = returnValues();
			ArrayList resultList = new ArrayList();
			if(rawData!=null){			
				
	            int size = rawData.size();
				
	            int instNo = -1;
				int count = 0;
				for (int i=0; i<size; i++) {
					String trimmedVal = ((String)rawData.get(i)).trim();
					int sLen = trimmedVal.length();
					// The 11-character tag is cut off, and one pair of surrounding brackets is
					// removed. For example, "[eGMeasure][Started]" becomes "Started", and
					// "[eGMeasure][]" becomes "-".
					if (trimmedVal.startsWith("[eGMeasure]")) {
						String s = trimmedVal.substring(11, sLen);
						try{
						if(s!=null && s.startsWith("[") && s.endsWith("]")){
							s= s.substring(1,s.length()-1);							
						}
						if(s!=null && s.length() == 0){
							s="-";
						}
						}catch(Exception e){
							s="-";
						}
						resultList.add(s);
						count++;
					}
					
					// When three values are collected, the first is removed and used as the key,
					// and the remaining two are passed to addNewMeasure. A trailing group of one
					// or two values is dropped.
					if (count == 3) { 
						count = 0;
						String key = (String)resultList.get(0);
						resultList.remove(0);
						addNewMeasure(key, resultList);
						resultList = new ArrayList();
					}
				}
			}
			else{
				// A null reply covers a timeout, a non-200 status, an empty body and an exception,
				// and all of them are flagged as a configuration error.
				configError=true;
			}
			
		} catch (Exception ex) {
			configError = true;
			System.out.println("Exception: WASEJBModuleDeployment_cf.computeMeasures():" + ex.toString());
			ex.printStackTrace();
		}
	}

	private ArrayList returnValues() {
		HttpURLConnection conn=null;
		ArrayList contents = new ArrayList();
		String urlStr =url + targetHost + ":" + webServerPort;
		URL url=null;	
		
		try {
			urlStr += "/" + uri + "?beanName=EJBModuleDeployment"
								+ "&hostname=" + dmgrHostName
								+ "&connectorport=" + dmgrConnectorPort
								+ "&user=" + user
								+ "&password=" + EgURLEncoder.encode(password, "UTF-8")
								+ "&server=" + serverName
								+ "&nodename=" + nodeName; 
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The password parameter is replaced with "****" before printing.
		System.out.println("Measure url for WASEJBModuleDeployment_cf  = "+urlStr.replaceAll("&password=[^&]*", "&password=****"));

		if(isSsl)
		{
			// Adding the provider and setting the handler package property change the whole JVM,
			// not just this connection.
			Security.addProvider(new Provider());
			System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
			SSLSocketFactory sslfactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
		}
		try {			
			if (isSsl)
				{
				   url = new URL(urlStr); 
					conn = (HttpURLConnection) url.openConnection(); 
					// The check compares the encoded user name. "user:password" is built from the
					// decoded name and the decrypted password, then Base64-encoded as the Basic
					// credential.
					if (user != null && !user.equalsIgnoreCase("none")) {
						String userPassword = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
						String encoding = null;
						BASE64Encoder encoder = new BASE64Encoder();
						encoding = encoder.encode (userPassword.getBytes());
						conn.setRequestProperty("Authorization", "Basic " + encoding);        
					}
					conn.connect();
					// After connect, the connection is handed to a ConnectionThread. The status
					// code and data are taken only if checkForTimeout reports that the thread
					// finished.
					ConnectionThread ct = new ConnectionThread(conn, false);
					ArrayList resArray = null;
					int code = 0;			
					boolean beenexecuted = checkForTimeout(ct);
					if (beenexecuted) {
						code = ct.code;
						resArray = ct.data;
					}
					
					ct = null;
					// The connection is released before the outcome is tested, so the early
					// returns below leave nothing open.
					conn.disconnect();
					conn = null;
		
					// A timed-out call leaves code at 0, so it fails the same way as a status
					// other than 200.
					if (!beenexecuted || code != 200) {
						if (debug) {
							System.out.println("WASEJBModuleDeployment_cf timing out or invalid response code:" + code);
						}				
						return null;
					} else {
						if (resArray == null || resArray.size() == 0) {
							if (debug) {
								System.out.println("WASEJBModuleDeployment_cf data null or empty data");
							}				
							return null;
						}
			
						for (int i=0; i<resArray.size(); i++) {
							contents.add((String)resArray.get(i));
						}
					}
					
				} else
							{
								// Same steps as the HTTPS branch, but here the failure messages
								// below are printed whether or not debug is set.
								url = new URL(urlStr); 
								conn = (HttpURLConnection) url.openConnection();
					
								if (user != null && !user.equalsIgnoreCase("none")) {
									String userPassword = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
									String encoding = null;
									BASE64Encoder encoder = new BASE64Encoder();
									encoding = encoder.encode (userPassword.getBytes());
									conn.setRequestProperty("Authorization", "Basic " + encoding);        
								}
								conn.connect();
					
								ConnectionThread ct = new ConnectionThread(conn, false);
								ArrayList resArray = null;
								int code = 0;
					
								boolean beenexecuted = checkForTimeout(ct);
								if (beenexecuted) {
									code = ct.code;
									resArray = ct.data;
								}
					
								ct = null;
					
								 
								conn.disconnect();
								conn = null;
					
								if (!beenexecuted || code != 200) {
										System.out.println("WASEJBModuleDeployment_cf timing out or invalid response code:" + code);
									return null;
								} else {
									if (resArray == null || resArray.size() == 0) {
											System.out.println("WASEJBModuleDeployment_cf timing data null or empty data");
																	return null;
									}
										
									for (int i=0; i<resArray.size(); i++) {
										contents.add((String)resArray.get(i));
									}
								}	 
					    }
			} catch (Exception ex) {
			// conn is still set only if the failure happened before the normal disconnect, so only
			// then is it closed here.
			if (conn != null) {
				conn.disconnect();
			}
			ex.printStackTrace();
			// url here is the local URL object, which is null if building it failed, and then
			// prints as "null".
			System.out.println("WASEJBModuleDeployment_cf Error " + ex.toString() + " " + String.valueOf(url).replaceAll("&password=[^&]*", "&password=****"));
			return null;
		} 
		
		System.out.println("The measures from the jsp are "+contents);
		return contents;
	}

	/**
	 * Method - checkForTimeout
	 * @param conn - ConnectionThread
	 * It checks whether the thread has been executed within the given timeout period
	 * if executed return TRUE else return FALSE and kills the executing thread
	 */ 
	private boolean checkForTimeout(ConnectionThread  conn) {	 
		// Because the check follows the sleep, success is seen no sooner than 250 ms. A 360000 ms
		// timeout allows up to 1440 checks, and a zero timeout still allows one.
		long diff = 0;
		long interval = 250;
	 
		if (debug) {
			System.out.println("WASEJBModuleDeployment_cf Check for timeout begin:" + System.currentTimeMillis());
		}

		do {
			suspendForPeriod(interval);
			if (conn.done) {
				if (debug) {
					System.out.println("WASEJBModuleDeployment_cf Executed Successfully :" + System.currentTimeMillis());
				}
				return true;
			}
			diff += interval;		 
		} while (diff<timeout);	 
		
		if (debug) {
			System.out.println("WASEJBModuleDeployment_cf Timed and killed the thread :" + System.currentTimeMillis());
		}
		// A thread that overran is interrupted, then stopped, and false tells the caller to ignore
		// its results.
		conn.interrupt();
		Thread.currentThread().yield();
		conn.stop();
		
		if (debug) {
			System.out.println("WASEJBModuleDeployment_cf Timed out and hence going to kill the thread :" + System.currentTimeMillis());
		}
		return false;
	}

	/**
	 * Method - suspendForPeriod
	 * @param interval - long value
	 * It suspends for a period of time
	 */  
	private void suspendForPeriod(long interval) {
		// The end time is fixed once, so after an early wake-up only the remainder is slept. For
		// example, waking at 100 of 250 ms leaves about 150 ms.
		long expectedFinishTime = System.currentTimeMillis() + interval;
		long sleepLeft = interval;
		 
		while (sleepLeft > 0) {
			try {
				Thread.sleep(sleepLeft);
			} catch (Exception e) {
				System.out.println(e);
			}
			sleepLeft = expectedFinishTime - System.currentTimeMillis();
		}
	}

	/**
	 * Standalone entry: the arguments become the constructor's parameters, and computeMeasures is
	 * called with an empty table.
	 */
	public static void main(String[] args) {
		GenericTest fb = new WASEJBModuleDeployment_cf(args);
		Hashtable params = new Hashtable();
		fb.computeMeasures(params);
	}  
}
