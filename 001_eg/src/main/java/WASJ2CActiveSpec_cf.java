/*
 * Fetches J2C activation spec configuration from a config servlet on the target host and reports
 * one named record per spec. The constructor resolves the deployment manager host and port,
 * converts the timeout to milliseconds and prepares the credentials. computeMeasures calls
 * returnValues, which queries the servlet and waits on a ConnectionThread through checkForTimeout.
 * It then groups the lines marked "[eGMeasure]" into records of five. A null response or any
 * exception sets configError, and then no further records are added.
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

/* Fetches the J2C activation spec configuration from the WAS config servlet.
 */

public class WASJ2CActiveSpec_cf extends GenericTest {

	/**
	 * Config servlet path; the kind of bean is chosen with the beanName query parameter.
	 */
	private String  uri = "egurkha/egurkha/EgWASConfigAPI";
	private String  webServerPort = "80";
	private String  url = "";
	private String  connectorPort = "none";
	private String 	serverName = null;
	private String 	nodeName = null;
	private String  user = "none";
	private String  password = "none";
	private String  serverHostName = null;
	private String  ssl = null;
	public boolean isSsl = false;
	
	String dmgrHostName         = "none";
	String dmgrConnectorPort    = "none";
	long timout =6;
	boolean debug = false;
	
	public WASJ2CActiveSpec_cf(String [] args){
		super(args);
		setMeasureCount(5);
		setConfigInfoTestFlag(true);
		webServerPort     = getValueForParam("appport");
		serverHostName    = getValueForParam("serverhostname");
		nodeName          = getValueForParam("nodename");
		serverName        = getValueForParam("servername");
		connectorPort     = getValueForParam("connectorport");
		user              = getValueForParam("user");
		password          = getValueForParam("password");
		ssl               = getValueForParam("ssl");
		dmgrHostName      = getValueForParam("dmgrhostname");
		dmgrConnectorPort = getValueForParam("dmgrconnectorport");
		// An empty, "none" or "null" value, in any case, falls back to the server's own host; the
		// connector port below falls back the same way.
		if (dmgrHostName == null || dmgrHostName.trim().length() == 0 || dmgrHostName.equalsIgnoreCase("NONE") || dmgrHostName.equalsIgnoreCase("NULL")){
			dmgrHostName = serverHostName;
		}
		if (dmgrConnectorPort == null || dmgrConnectorPort.trim().length() == 0 || dmgrConnectorPort.equalsIgnoreCase("NONE") || dmgrConnectorPort.equalsIgnoreCase("NULL")){
			dmgrConnectorPort = connectorPort;
		}
		String timeoutParam = getValueForParam("timeout");
		// Example: "6" becomes 6*60*1000 = 360000 ms, the limit checkForTimeout uses. If the value
		// does not parse as a long, the inherited timeout is kept and is still multiplied below.
		if(timeoutParam != null && timeoutParam.length() != 0){
			try{
                    timeout = Long.parseLong(timeoutParam);
			}catch(Exception e){
			}
		}else{
			timeout =6;
		}
		// the timeout is given in minutes
		timeout = timeout*60*1000;
		String debugTemp = getValueForParam("debug");
		// Enables extra progress output in returnValues and checkForTimeout.
		if(debugTemp != null && debugTemp.equalsIgnoreCase("true")){
			this.debug = true;
		}
		if("true".equalsIgnoreCase(ssl)){
			url="https://";
			isSsl=true;
		}else{
			url="http://";
		}
		// Only the host names and the user are URL-encoded here; serverName and nodeName enter the
		// query as given. dmgrHostName is encoded after the fallback, so a substituted value is
		// encoded too.
		serverHostName = URLEncoder.encode(serverHostName);
		user = URLEncoder.encode(user);
		// Kept as returned by EgCrypt.encrypt; it is passed through EgCrypt.decrypt only to build
		// the Basic header.
		password = EgCrypt.encrypt(password,true);
		dmgrHostName = URLEncoder.encode(dmgrHostName);
}

	public static void main(String[] args){

		// Runs a single poll with an empty parameter table.
		WASJ2CActiveSpec_cf J2CCF = new WASJ2CActiveSpec_cf(args);
		J2CCF.computeMeasures(new Hashtable());
	}
	
	/*
	* Method to compute the measures on the specified targetHost. This
	* method gets the measures from the servlet and adds to the agent's measure vector
	*/
	public void computeMeasures (Hashtable params) {
		try {
			// Null when the request failed, timed out, got a non-200 code or returned no lines.
			ArrayList response = returnValues();  //get response from the servlet
			ArrayList measures = new ArrayList();
			if ( response != null) {
				int responseSize = response.size();
				int prev=-1;
				int current=0;
				for ( int i=0 ; i<responseSize ; i++) {
					String Record = null;
					Record = (String)response.get(i);
					if(Record != null ) Record = Record.trim();
					int length = Record.length();
					// Only trimmed lines starting with the marker count; other lines are skipped
					// but still reach the group check below.
					if ( Record.startsWith("[eGMeasure]")) {
						// 11 is the length of "[eGMeasure]". One pair of surrounding brackets is
						// then stripped, and an empty value becomes "-". Example:
						// "[eGMeasure][spec1]" gives "spec1" and "[eGMeasure][]" gives "-".
						String updatedRecord = Record.substring(11,length);
						try {
							if(updatedRecord != null && (updatedRecord.startsWith("[") && updatedRecord.endsWith("]"))){
								updatedRecord = updatedRecord.substring(1,(updatedRecord.length()-1));
							}
							if(updatedRecord != null && updatedRecord.length()==0){
								updatedRecord = "-";
							}
						}catch(Exception e) {
							updatedRecord = "-";
						}
						measures.add(updatedRecord);
						current++;
					}
					/*
					 * The number 5 must match the number of values
					 * the jsp outputs per record (the name followed by its measures)
					 */
					if (current == 5) {
						current = 0;

						// The first value of each group of five is the record name and the other
						// four are its values; a last group with fewer than five marked lines is
						// never reported.
						String name = (String)measures.get(0);
						measures.remove(0);
						addNewMeasure(name,measures);
						measures = new ArrayList();

					}
				}
			} else {
				// With no response the poll is flagged as a configuration error and no records are
				// added.
				configError = true;
			}
		} catch ( Exception e ) {
			configError = true;
			System.out.println ( "Exception: WASJ2CActiveSpec_cf.computeMeasures():" + e.toString() );
			e.printStackTrace();
		}
	}

	/**
	 * Returns all response lines in order, or null on any exception, timeout, non-200 code or
	 * empty body.
	 */
	private ArrayList returnValues(){
            // We will use only one thread to handle the connection
            // As the logic will not go further till we get a response

            HttpURLConnection myConn = null;
            ArrayList ret = new ArrayList();
            String bkp = url+targetHost+":"+webServerPort;

            String measureurl = null;
            try {
			// The query targets the deployment manager host and connector port, not the server's
			// own ones.
			measureurl = bkp+"/"+uri+"?beanName=J2CActivationSpec&hostname="+dmgrHostName+
					"&connectorport="+dmgrConnectorPort+"&user="+user+"&password="+EgURLEncoder.encode(password, "UTF-8")+
					"&server="+serverName+"&nodename="+nodeName;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

            URL url= null;
            // The password parameter is masked before the URL is logged.
            System.out.println("Measure url for WASJ2CActiveSpec_cf  = "+String.valueOf(measureurl).replaceAll("&password=[^&]*", "&password=****"));
            if(isSsl){
                    // The provider and the java.protocol.handler.pkgs property are set on every
                    // SSL poll and apply to the whole JVM.
                    Security.addProvider(new Provider());
                    String protocol = "com.sun.net.ssl.internal.www.protocol";
                    System.setProperty("java.protocol.handler.pkgs", protocol);
                    SSLSocketFactory factory=(SSLSocketFactory)SSLSocketFactory.getDefault();



                    try {
                            MyX509TrustManager mgr = new MyX509TrustManager();
                            KeyManager[] keyManagers = null;
                            TrustManager[] trustManagers = new TrustManager[]{mgr};
                            // The context is built with MyX509TrustManager and no key managers, so
                            // no client certificate is offered.
                            SSLContext sc= SSLContext.getInstance("SSL");
                            sc.init(keyManagers, trustManagers, new SecureRandom());
                            url = new URL(measureurl);
                            myConn = (HttpURLConnection)url.openConnection();
                            // Depending on the protocol handler, the connection is either the
                            // legacy or the javax HttpsURLConnection; either type gets the socket
                            // factory and MyHostnameVerifier, the javax type through
                            // VerifierAdapter.
                            if (myConn instanceof HttpsURLConnection) ((HttpsURLConnection) myConn).setSSLSocketFactory(sc.getSocketFactory());
                            else if (myConn instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) myConn).setSSLSocketFactory(sc.getSocketFactory());
                            if (myConn instanceof HttpsURLConnection) ((HttpsURLConnection) myConn).setHostnameVerifier(new MyHostnameVerifier());
                            else if (myConn instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) myConn).setHostnameVerifier(new com.sun.net.ssl.VerifierAdapter(new MyHostnameVerifier()));
                            /*Make the connection with the specified targetHost */
                            if(user != null && !user.equalsIgnoreCase("none")){
                                // Basic authentication uses the decoded user name and the result
                                // of EgCrypt.decrypt; it is skipped when user is "none".
                                String authenticationstr = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
                                String encoding =new BASE64Encoder().encode(authenticationstr.getBytes());
                                myConn.setRequestProperty  ("Authorization", "Basic " + encoding);
                            }
                            // No connect timeout is set here; the wait is bounded only by
                            // checkForTimeout, which starts after connect() returns.
                            myConn.connect();
                            ConnectionThread myReaderThread = new ConnectionThread(myConn,false);
                            ArrayList response = null;
                            int responseCode =0;
                            // Code and data are read only if the reader thread finished in time;
                            // otherwise they stay 0 and null and the method returns null.
                            boolean checkTimout = checkForTimeout(myReaderThread);
                            if(checkTimout){
                                responseCode = myReaderThread.code;
                                response = myReaderThread.data;
                            }
                            myReaderThread=null;
                            myConn.disconnect();
                            myConn = null;
                            if(checkTimout && responseCode == 200){
                                if ( response == null || response.size() == 0 ) {
                                    if(debug)System.out.println("WASJ2CActiveSpec_cf data null or empty data");
                                    return null;
                                }else{
                                    for ( int i = 0 ; i< response.size() ; i++ ) {
                                            String record = (String)response.get(i);
                                            ret.add(record);
                                    }
                                }
                            }else {
                                if(debug) System.out.println("WASJ2CActiveSpec_cf timing out or invalid response code:"+responseCode);
                                return null;
                            }
                    } catch ( Exception e ) {
                            // Releases the connection if it was opened before the failure.
                            if(myConn != null){myConn.disconnect();}
                            e.printStackTrace();
                            System.out.println("WASJ2CActiveSpec_cf Error "+e.toString()+" "+String.valueOf(url).replaceAll("&password=[^&]*", "&password=****"));
                            return null;
                    }
            }else {
                    try {
                            url = new URL(measureurl);
                            myConn = (HttpURLConnection)url.openConnection();
                            /*Make the connection with the specified targetHost */
                            if(user != null && !user.equalsIgnoreCase("none")){
                                String authenticationstr = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
                                String encoding =new BASE64Encoder().encode(authenticationstr.getBytes());
                                myConn.setRequestProperty  ("Authorization", "Basic " + encoding);
                            }
                            myConn.connect();
                            ConnectionThread myReaderThread = new ConnectionThread(myConn,false);
                            ArrayList response = null;
                            int responseCode =0;
                            boolean checkTimout = checkForTimeout(myReaderThread);
                            if(checkTimout){
                                responseCode = myReaderThread.code;
                                response = myReaderThread.data;
                            }
                            myReaderThread = null;
                            myConn.disconnect();
                            myConn = null;
                            if(checkTimout && responseCode == 200){
                                if ( response != null && response.size() !=0 ) {
                                        for ( int i = 0 ; i< response.size() ; i++ ) {
                                                String record = (String)response.get(i);
                                                ret.add(record);
                                        }
                                }else{
                                        if(debug) System.out.println("WASJ2CActiveSpec_cf data null or empty data");
                                        return null;
                                }
                            }else {
                                    if(debug) System.out.println("WASJ2CActiveSpec_cf timing out or invalid response code:"+responseCode);
                                    return null;
                            }
                    } catch ( Exception e ) {
                            if(myConn != null) {myConn.disconnect();}
                            e.printStackTrace();
                            return null;
                    }
            }
            // On every successful poll the whole list of lines is printed once.
            System.out.println("The measures from the jsp are "+ret);
            return ret;
	}

	/**
	 * Sleeps in fixed 250 ms steps until the thread reports done, or until the summed sleep time
	 * reaches timeout, in which case the thread is interrupted and stopped. The last step is not
	 * shortened, so the wait can run up to 250 ms past timeout. Example with timeout 600: three
	 * sleeps, then false at 750.
	 */
	private boolean checkForTimeout(ConnectionThread thread) {
		long time = 0,waitPeriod = 250;
		if(debug) System.out.println("WASJ2CActiveSpec_cf Check for timeout begin:"+System.currentTimeMillis());
		do {
			suspendForPeriod(waitPeriod);
			if (thread.done) {
				if(debug) System.out.println("WASJ2CActiveSpec_cf Executed Successfully :"+System.currentTimeMillis());
				return true;
			}
			time += waitPeriod;
		} while (time < timeout);

		if(debug) System.out.println("WASJ2CActiveSpec_cf Timed and killed the thread :"+System.currentTimeMillis());
		// an interrupt alone would let the thread run past the timeout,
		// so it is stopped as well
		thread.interrupt();
		Thread.currentThread().yield();
		thread.stop();
		if(debug) System.out.println("WASJ2CActiveSpec_cf Timed out and hence going to kill the thread :"+System.currentTimeMillis());
		return false;
	}
	
	/**
	 * Sleeps until timeFrame milliseconds have passed on the wall clock; if a sleep ends early
	 * with an exception such as an interrupt, it sleeps again for the rest.
	 */
	private  void suspendForPeriod (long timeFrame) {
		long endTime = System.currentTimeMillis() + timeFrame;
		while ((timeFrame) > 0) {
			try {
				Thread.sleep(timeFrame);
			} catch (Exception e) {
				System.out.println(e);
			}
			timeFrame = endTime - System.currentTimeMillis();
		}
	}
}
