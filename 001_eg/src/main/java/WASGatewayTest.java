/*
 * Polls a servlet on the target host, over HTTP or HTTPS, for lines of the form
 * "gateway:v1,v2,v3,v4". For each gateway it reports how much each of the four counters grew since
 * the previous poll. The constructor reads and encodes the parameters once. Each computeMeasures
 * call runs returnMeasures, which builds the query URL, opens the connection and waits on a
 * ConnectionThread through checkForTimeout, then compares every returned line with the raw values
 * kept for that gateway in lastMeasure. That table lives across polls, so a gateway yields numbers
 * only from its second poll onward.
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
import java.util.StringTokenizer;

import javax.net.ssl.SSLSocketFactory;

import compat.misc.BASE64Encoder;

/**
 * This class gets the statistics for the gateways in the WAS.
 */
public class WASGatewayTest extends GenericTest {

	/**
	 * Servlet path placed after host and port; module, host, connector port, credentials, server
	 * and node go in the query string.
	 */
	private String uri = "egurkha/egurkha/EgWebSphere";
	private String webServerPort = "80";
	private String url = "";
	private String connectorport = "none";
	private String user = "none";
	private String password = "none";
	private String serverHostName = null;
	private String serverName = null;
	private String nodeName = null;
	private String ssl = null;
	public boolean isSsl = false;
	
	
	/**
	 * Maps each gateway name to the raw comma-separated values from its last usable poll; these
	 * are the baseline for the next deltas, and the table is replaced with an empty one when a
	 * poll returns nothing.
	 */
	private Hashtable lastMeasure = new Hashtable();
	
	/**
	 * Constructor.
	 * 
	 */
	public WASGatewayTest(String [] args){
		super(args);
		setMeasureCount(4);
		isDynamicInfoTest = true;
//			Parse the input parameters
		webServerPort = getValueForParam("appport");
		serverHostName = getValueForParam("serverhostname");
		nodeName = getValueForParam("nodename");
		serverName = getValueForParam("servername");
		connectorport = getValueForParam("connectorport");
		user = getValueForParam("user");
		password = getValueForParam("password");
		ssl = getValueForParam("ssl");
		// Only "true", in any case, selects HTTPS; any other value, including null, gives HTTP.
		if("true".equalsIgnoreCase(ssl)){
			url = "https://";
			isSsl = true;
		}else {
			url = "http://";
		}
		// These values go straight into the query string, so they are URL-encoded once here; user
		// is decoded again when the Basic header is built.
		nodeName = URLEncoder.encode(nodeName);
		serverHostName = URLEncoder.encode(serverHostName);
		serverName = URLEncoder.encode(serverName);
		user = URLEncoder.encode(user);
		// The password is kept in the form returned by EgCrypt.encrypt; it is URL-encoded for the
		// query and passed through EgCrypt.decrypt for the Authorization header.
		password = EgCrypt.encrypt(password,true);
	}

	public static void main(String[] args) {
	}
	/**
	 * Method to compute the measures on the specified targetHost.
	 * This method gets the measures from the JSP and calculates
	 * the differences from the previous values.
	 */
	public void computeMeasures(Hashtable params) {
		// Null or empty when the request failed, timed out, got a non-200 code or returned no
		// lines.
		ArrayList servletMeasures = returnMeasures();
		
		if(servletMeasures != null && servletMeasures.size() !=0 ){
			for(int i=0;i<servletMeasures.size();i++) {
				ArrayList measureValues = new ArrayList();
				String line = (String)servletMeasures.get(i);
				if(line != null && line.length() > 0){
					// Only the first two tokens are used, so any text after a second colon is
					// ignored.
					StringTokenizer st = new StringTokenizer(line,":");
					if(st.countTokens() < 2) {
						System.out.println("Error in WASGatewayTest for line "+line+" for "+targetHost+" "+portNo);
						continue;
					}
					String gatewayName = st.nextToken();
					String currentValues = st.nextToken();
					String previousValues = (String)lastMeasure.get(gatewayName);
					// On the first sighting of a gateway its values become the baseline and a null
					// measure is reported instead of a delta.
					if(previousValues == null || previousValues.length() <= 0){
						this.addNewMeasure(null);
						lastMeasure.put(gatewayName,currentValues);
						continue;
					}
					StringTokenizer currValues = new StringTokenizer(currentValues,",");
					StringTokenizer prevValues = new StringTokenizer(previousValues,",");
					try{
					// If either list does not have exactly four values the line is skipped without
					// moving the baseline, so the next poll compares against the older values
					// again.
					if(currValues.countTokens()!= 4 || prevValues.countTokens() != 4){
						continue;
					}
					double currentNumber = Double.parseDouble(currValues.nextToken());
					double previousNumber = Double.parseDouble(prevValues.nextToken());
					
					// Each delta stays -5 when either reading is negative or the counter went
					// down. Example: previous "10,2,3,4" and current "15,5,3,1" give 5, 3, 0 and
					// -5.
					double averagerequestprocessingsize = -5 ;
					if((currentNumber >= 0 ) && (previousNumber >= 0) && (currentNumber - previousNumber >=0)){
						averagerequestprocessingsize = currentNumber - previousNumber; 
					}
					
					currentNumber = Double.parseDouble(currValues.nextToken());
					previousNumber = Double.parseDouble(prevValues.nextToken());
					
					double averagerequestprocessingtime = -5 ;
					if((currentNumber >= 0 ) && (previousNumber >= 0) && (currentNumber - previousNumber >=0)){
						averagerequestprocessingtime = currentNumber - previousNumber; 
					}
					
					currentNumber = Double.parseDouble(currValues.nextToken());
					previousNumber = Double.parseDouble(prevValues.nextToken());
					
					double averageconcurrentrequests = -5 ;
					if((currentNumber >= 0 ) && (previousNumber >= 0) && (currentNumber - previousNumber >=0)){
						averageconcurrentrequests = currentNumber - previousNumber; 
					}
					
					currentNumber = Double.parseDouble(currValues.nextToken());
					previousNumber = Double.parseDouble(prevValues.nextToken());
					
					double installedwebcontainercount = -5 ;
					if((currentNumber >= 0 ) && (previousNumber >= 0) && (currentNumber - previousNumber >=0)){
						installedwebcontainercount = currentNumber - previousNumber; 
					}
					
					
					// Values are added in a different order from parsing: third, fourth, first,
					// then second field. With the example above the list is 0, -5, 5, 3.
					measureValues.add(new Double(averageconcurrentrequests));
					measureValues.add(new Double(installedwebcontainercount));
					measureValues.add(new Double(averagerequestprocessingsize));
					measureValues.add(new Double(averagerequestprocessingtime));
					
					this.addNewMeasure(gatewayName,measureValues);
					lastMeasure.put(gatewayName,currentValues);
				}catch(Exception e){
					System.out.println("Exception line is "+line);
					e.printStackTrace();
				}
				}
				
			} 
			
		} else {
			// After a failed poll every baseline is cleared, so on the next poll each gateway
			// again reports a null measure first.
			this.addNewMeasure(null);
			lastMeasure = new Hashtable();
		}
		
	}
	
	
	/**
	 * Returns the response lines, or null on any exception, timeout, non-200 code or empty body.
	 */
	private ArrayList returnMeasures(){
		// We will use only one thread to handle the connection
				// As the logic will not go further till we get a response
		
				HttpURLConnection myConn = null;
				ArrayList ret = new ArrayList();
				String bkp = url+targetHost+":"+webServerPort;
				
				String measureurl = null;
				try {
					// The stored password is URL-encoded as UTF-8 before it enters the query; if
					// that encoding fails, measureurl stays null.
					measureurl = bkp+"/"+uri+"?module=wsgwModule&hostname="+serverHostName+
							"&connectorport="+connectorport+"&user="+user+"&password="+EgURLEncoder.encode(password, "UTF-8")+
							"&server="+serverName+"&nodename="+nodeName;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				URL url= null;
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
						// The context is built with MyX509TrustManager and no key managers, so no
						// client certificate is offered.
						SSLContext sc= SSLContext.getInstance("SSL");
						sc.init(keyManagers, trustManagers, new SecureRandom());
						url = new URL(measureurl);
				
					myConn = (HttpURLConnection)url.openConnection();
					// Depending on the protocol handler, the connection is either the legacy or
					// the javax HttpsURLConnection. Either type gets the context's socket factory
					// and MyHostnameVerifier; the javax type gets the verifier wrapped in
					// VerifierAdapter.
					if (myConn instanceof HttpsURLConnection) ((HttpsURLConnection) myConn).setSSLSocketFactory(sc.getSocketFactory());
					else if (myConn instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) myConn).setSSLSocketFactory(sc.getSocketFactory());
					if (myConn instanceof HttpsURLConnection) ((HttpsURLConnection) myConn).setHostnameVerifier(new MyHostnameVerifier());
					else if (myConn instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) myConn).setHostnameVerifier(new com.sun.net.ssl.VerifierAdapter(new MyHostnameVerifier()));
					/*Make the connection with the specified targetHost */
					if(user != null && !user.equalsIgnoreCase("none")){
						// Basic authentication uses the decoded user name and the result of
						// EgCrypt.decrypt; it is skipped when user is "none".
						String authenticationstr = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
						String encoding =new BASE64Encoder().encode(authenticationstr.getBytes());
						myConn.setRequestProperty  ("Authorization", "Basic " + encoding);
					}
					// Here timeout bounds only the connection setup; the wait for the response is
					// bounded by checkForTimeout.
					myConn.setConnectTimeout((int) timeout);
					myConn.connect();
					ConnectionThread myReaderThread = new ConnectionThread(myConn,false);
					ArrayList response = null;
					int responseCode =0;
					// Code and data are read from the reader thread only if it finished in time;
					// otherwise they stay 0 and null, and the method returns null.
					boolean checkTimout = checkForTimeout(myReaderThread);
					if(checkTimout){
						responseCode = myReaderThread.code;
						response = myReaderThread.data;
					}
					myReaderThread=null;
					myConn.disconnect();
					myConn = null;
						if(checkTimout && responseCode == 200){
							if ( response != null && response.size() !=0 ) {
									for ( int i = 0 ; i< response.size() ; i++ ) {
										String record = (String)response.get(i);
										// Unlike the plain HTTP branch, repeated lines are dropped
										// here and only the first occurrence is kept.
										if(!ret.contains(record)){ret.add(record);}
									}
									return ret;
							}else{
								return null;
							}	
						}else {
							
							return null;}
					} catch ( Exception e ) {
						if(myConn != null){myConn.disconnect();}
						e.printStackTrace();
						// The password parameter is masked before the URL is logged.
						System.out.println("WASGatewayTest Error "+e.toString()+" "+String.valueOf(url).replaceAll("&password=[^&]*", "&password=****"));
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
						myConn.setConnectTimeout((int) timeout);
						myConn.connect();
						ConnectionThread myReaderThread = new ConnectionThread(myConn,false);
						ArrayList response = null;
						int responseCode =0;
						boolean checkTimout = checkForTimeout(myReaderThread);
						if(checkTimout){
							responseCode = myReaderThread.code;
							response = myReaderThread.data;
						}
						myReaderThread=null;
						myConn.disconnect();
						myConn = null;
							if(checkTimout && responseCode == 200){
								if ( response != null && response.size() !=0 ) {
										for ( int i = 0 ; i< response.size() ; i++ ) {
											String record = (String)response.get(i);
											ret.add(record);
										}
										return ret;
								}else{
									return null;
								}	
							}else {
								
								return null;}
						} catch ( Exception e ) {
							if(myConn != null) {myConn.disconnect();}
							e.printStackTrace();
							System.out.println("WASGatewayTest Error "+e.toString()+" "+String.valueOf(url).replaceAll("&password=[^&]*", "&password=****"));
							return null;
					}	
				}	
	}
	
	
	/**
	 * Sleeps in steps of at most 250 ms until the thread reports done, or until the summed sleep
	 * time reaches timeout, in which case the thread is interrupted and stopped. Example with
	 * timeout 600: sleeps of 250, 250 and 100, then false at 600 unless done was seen.
	 */
	private boolean checkForTimeout(ConnectionThread thread) {
        long time = 0;
        long waitPeriod = 250;
        do {
              suspendForPeriod(waitPeriod);
              if (thread.done) {
                    return true;
              }
              time += waitPeriod;
              if (time >= timeout) {
                    // an interrupt alone would let the thread run past the timeout,
                    // so it is stopped as well
                    thread.interrupt();
                    Thread.currentThread().yield();
                    thread.stop();
                    return false;
              }
              // The last step is shortened so the summed waits never pass timeout.
              waitPeriod = (timeout - time);
              waitPeriod = (waitPeriod < 250) ? waitPeriod : 250;
        } while (waitPeriod > 0);

        // just in case the while loop runs with 0 or -ve value
        thread.interrupt();
        Thread.currentThread().yield();
        thread.stop();
        return false;
  }
	
	/**
	 * Rounds half up to the given number of decimal places and returns the result as a string.
	 */
	public String round(double d, int decimalPlace){
		String integers = "";
		String fractions = "";
		// With no decimals the value is rounded half away from zero by a cast, e.g. 2.5 gives 3
		// and -2.5 gives -3.
		if (decimalPlace <= 0) {
			int response = (int)(d>0 ? d + .5 : d - .5) ;
			return "" + response;
		}
		String result = "";
		// The sign is written first, so the rounding below works on the magnitude.
		if (d < 0) {
			result = result + "-";
			d = -d;
		}
		// Adding half a unit of the last kept digit turns the later truncation into rounding; e.g.
		// 3.7 with one place becomes 3.75.
		double temp = d + .5*Math.pow(10, -decimalPlace);
		if (temp >= 1 ) {
			long number = (long)temp;
			integers = "" + number;
			temp = temp - number;
			result = result + integers;
		}else result = result + "0";
		if (temp > 0) {
			// A leading 1 keeps leading zeros of the fraction through the long conversion, and
			// substring(1) then drops it. Example: 0.75 becomes 1.75, then 17, then "7", giving
			// "3.7"; 0.05 with two places becomes 0.055, then 105, then "05", giving "0.05".
			temp = temp + 1;
			fractions = "" + (long)(temp * Math.pow(10, decimalPlace));
			result = result+"."+fractions.substring(1);
		}
		return result;	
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
