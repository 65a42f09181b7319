/*
 * Polls a remote web page for per-key web application statistics and turns each key's cumulative
 * counters into interval values against the previous poll. The constructor reads the parameters,
 * picks http or https, URL-encodes the identifiers and encrypts the password. computeMeasures
 * calls returnMeasures, which builds the query URL, adds a Basic Authorization header and waits on
 * a ConnectionThread through checkForTimeout. Each returned line "key:v1,...,v6" is diffed against
 * the copy kept in lastMeasure from the last poll, and seven values are reported per key.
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

public class WASWebAppsTest extends GenericTest{

	private String uri = "egurkha/egurkha/EgWebSphere";
	private String webServerPort = "80";
	private String url = "";
	private String connectorport = "none";
	/**
	 * The value "none" means no Authorization header is sent; the constructor replaces this
	 * default with the "user" parameter.
	 */
	private String user                         = "none";
	private String password                     = "none";
	private String serverHostName 				= null;
	private String serverName 					= null;
	private String nodeName 					= null;
	private String ssl					= null;

	public boolean isSsl					= false;

	/**
	 * Maps each key to its raw comma-separated counter string from the previous poll; it persists
	 * across calls to computeMeasures and is the baseline for every delta.
	 */
	private Hashtable lastMeasure       = new Hashtable();


	public WASWebAppsTest(String []params) {
		super(params);
		// Matches the seven values that computeMeasures adds for each key.
		setMeasureCount(7);

		webServerPort = getValueForParam("appport");
		serverHostName = getValueForParam("serverhostname");
		nodeName = getValueForParam("nodename");
		serverName = getValueForParam("servername");
		connectorport = getValueForParam("connectorport");
		user = getValueForParam("user");
		password = getValueForParam("password");
		ssl = getValueForParam("ssl");

		// Any other ssl value, including null, selects plain http.
		if ("true".equalsIgnoreCase(ssl)) {
			url = "https://";
			isSsl = true;
		} else {
			url = "http://";

		}



		// Encoded once here because these values are concatenated directly into the query string;
		// user is decoded again when the Basic header is built.
		nodeName = URLEncoder.encode(nodeName);
		serverHostName = URLEncoder.encode(serverHostName);
		serverName = URLEncoder.encode(serverName);
		user = URLEncoder.encode(user);
		// The password is held encrypted; returnMeasures URL-encodes it for the query and decrypts
		// it only for the Authorization header.
		password = EgCrypt.encrypt(password,true);


	}


	public static void main(String[] args) {
	}


	public void computeMeasures(Hashtable params) {
		ArrayList workload = returnMeasures();

		// A failed or empty poll reports a null measure and clears every baseline, so the next
		// successful poll only stores baselines again.
		if ((workload == null) || (workload.size() == 0)) {
			addNewMeasure(null);
			lastMeasure = new Hashtable();	// Start over
			return;
		}

		for (int i=0; i<workload.size(); i++) {
			ArrayList measure = new ArrayList();
			String line = (String)workload.get(i);
			if (line == null) continue;
			if (line.length() <= 0) continue;
			StringTokenizer st = new StringTokenizer(line, ":");
			if (st.countTokens() < 2) {
				System.out.println("Error in WASWebAppsTest for line " + line
						+ " for " + targetHost + " " + portNo);
				continue;
			}

			String key = st.nextToken();
			String newValues = st.nextToken();

			String oldValues = (String)lastMeasure.get(key);
			// First sighting of a key: only its baseline is stored and a null measure is reported.
			if ((oldValues == null) || (oldValues.length() <= 0)) {
				addNewMeasure(null);
				lastMeasure.put(key, newValues);
				continue;
			}

			StringTokenizer newSt = new StringTokenizer(newValues, ",");
			StringTokenizer oldSt = new StringTokenizer(oldValues, ",");
			double roundedAvg = -5;
			double roundedTotal = -5;
			double roundedCpu = -5;

			try {

				// Both strings must have exactly six fields; otherwise nothing is reported and
				// lastMeasure keeps the old baseline for this key.
				if (newSt.countTokens() == 6 && oldSt.countTokens() == 6) {

					double refNew = Double.parseDouble(newSt.nextToken());
					double refOld = Double.parseDouble(oldSt.nextToken());
					double loadedAvg = -5;
					// -5 marks a value that cannot be computed, either a negative raw counter or a
					// counter that went backwards, such as new 10 against old 40.
					if (refNew >= 0 && refOld >= 0 && (refNew - refOld) >= 0) {
						loadedAvg = (refNew - refOld);
					}

					refNew = Double.parseDouble(newSt.nextToken());
					refOld = Double.parseDouble(oldSt.nextToken());                            
					double unloadedAvg = -5;
					if (refNew >= 0 && refOld >= 0 && (refNew - refOld) >= 0) {
						unloadedAvg = (refNew - refOld);
					}

					refNew = Double.parseDouble(newSt.nextToken());
					refOld = Double.parseDouble(oldSt.nextToken());                            
					double numInOut = -5;
					if (refNew >= 0 && refOld >= 0 && (refNew - refOld) >= 0) {
						numInOut = (refNew - refOld);
					}

					// current value is reported as is, not as a delta
					roundedAvg = Double.parseDouble(newSt.nextToken());
					// The old fourth field is read only to keep both tokenizers on the same field.
					refOld = Double.parseDouble(oldSt.nextToken());

					refNew = Double.parseDouble(newSt.nextToken());
					refOld = Double.parseDouble(oldSt.nextToken());                     
					if (refNew >= 0 && refOld >= 0 && (refNew - refOld) >= 0) {
						roundedTotal = (refNew - refOld);
					}

					refNew = Double.parseDouble(newSt.nextToken());
					refOld = Double.parseDouble(oldSt.nextToken());                     
					// The sixth field's delta is divided by the third field's delta to give a
					// per-call value; requiring numInOut > 0 avoids dividing by zero. Example: a
					// delta of 50000 over 20 calls gives 2500, which the next step turns into 2.5.
					if (refNew >= 0 && refOld >= 0 && numInOut > 0 && (refNew - refOld) >= 0) {
						roundedCpu = (refNew - refOld);
						roundedCpu = roundedCpu / numInOut;
					}     

					// Only positive values are scaled and rounded, so -5 and 0 pass through
					// unchanged.
					if (roundedCpu > 0) roundedCpu = Double.parseDouble(round(roundedCpu/1000.0, 4));

					double invokeRate = -5;
					// Calls per unit of timeSinceLastTest; for example, 20 calls over 300 gives
					// about 0.0667.
					if (numInOut > 0 && timeSinceLastTest > 0) {
						invokeRate = numInOut / timeSinceLastTest;
					}                    

					// The order of these adds fixes the order of the seven measures.
					measure.add(new Double(loadedAvg));
					measure.add(new Double(unloadedAvg));
					measure.add(new Double(numInOut));
					measure.add(new Double(roundedAvg));
					measure.add(new Double(roundedTotal));
					measure.add(new Double(roundedCpu));
					measure.add(new Double(invokeRate));
					addNewMeasure(key, measure);
					lastMeasure.put(key, newValues);
				}
			} catch (Exception e) {
				// A parse failure skips this key without updating its baseline, so the next poll
				// diffs against the older values.
				System.out.println("Exception line is " + line);
				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns the response lines, or null on an exception, a timeout, a non-200 code or an empty
	 * body.
	 */
	private ArrayList returnMeasures() {
		HttpURLConnection con = null;
		ArrayList results = new ArrayList();

		String str = url+targetHost+":"+webServerPort;
		String str1 = null;
		try {
			// Only the password is URL-encoded here; the other fields were encoded in the
			// constructor.
			str1 = str + "/" + uri + "?module=webAppModule"
			+ "&hostname="+serverHostName + "&connectorport="+connectorport + 
			"&user="+ user + "&password="+ EgURLEncoder.encode(password,"UTF-8") + "&server="+ serverName + "&nodename="+nodeName;
		} catch (UnsupportedEncodingException e1){
			//Should not reach here
			e1.printStackTrace();
		}

		URL url = null;
		if (isSsl) {
			// The provider and the handler package are registered on every https poll, before the
			// URL is opened.
			Security.addProvider(new Provider());
			System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");

			SSLSocketFactory defaultSSLSocketFactory =
				(SSLSocketFactory) SSLSocketFactory.getDefault();
			HttpURLConnection conn = null;
			try {
				url = new URL(str1);
				conn = (HttpURLConnection) url.openConnection();
				if(user != null && ! user.equalsIgnoreCase("none")){
					// The user was URL-encoded in the constructor, so it is decoded back before
					// "user:password" is Base64-encoded.
					String userpassword = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
					BASE64Encoder encoder = new BASE64Encoder();
					String encodedAuthorization = encoder.encode( userpassword.getBytes() );
					conn.setRequestProperty("Authorization","Basic " +encodedAuthorization);
				}
				conn.setConnectTimeout((int) timeout);
				conn.connect();

				// The thread reads the response, and checkForTimeout polls its done flag; code and
				// data are read only when it finished in time.
				ConnectionThread connectionThread = new ConnectionThread(conn, false);
				ArrayList response = null;
				int responseCode = 0;
				boolean available = checkForTimeout(connectionThread);
				if(available){
					responseCode = connectionThread.code;
					response = connectionThread.data;
				}      


				conn.disconnect();
				conn = null;
				if(available && responseCode == HttpURLConnection.HTTP_OK ){
					// Process web page response

					//get final value
					ArrayList finalres = new ArrayList();

					// This branch drops repeated lines and keeps the first occurrence of each in
					// order; the plain http branch keeps duplicates.
					if( response != null && response.size() != 0){
						for(int i= 0 ;i< response.size();i++){
							String value = (String) response.get(i);
							if(! finalres.contains(value)){
								finalres.add(value);
							}
						}

					}else{
						// An empty body becomes null, which computeMeasures treats as a failed
						// poll.
						finalres = null;
					}

					response = finalres;

					return response; 
				}else{

					return null;
				}         
			} catch (Exception e) {
				if (conn != null) {
					conn.disconnect();
				}

				e.printStackTrace();

				// the query string carries the credentials, so it is left out
				System.out.println("WASWebAppsTest Error "+ e.toString()
						+ " " + url.getProtocol() + "://" + url.getAuthority() + url.getPath());
				return null;
			}       

		} else {
			try{

				url = new URL(str1);

				con = (HttpURLConnection) url.openConnection();
				if(user != null && ! user.equalsIgnoreCase("none")){
					String userpassword = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
					BASE64Encoder encoder = new BASE64Encoder();
					String encodedAuthorization = encoder.encode( userpassword.getBytes() );
					con.setRequestProperty("Authorization","Basic " +encodedAuthorization);
				}
				con.setConnectTimeout((int) timeout);
				con.connect();


				ConnectionThread connectionThread = new ConnectionThread(con, false);
				ArrayList response = null;
				int responseCode = 0;
				boolean available = checkForTimeout(connectionThread);
				if(available){
					responseCode = connectionThread.code;
					response = connectionThread.data;
				}      


				con.disconnect();
				con = null;
				if(available && responseCode == HttpURLConnection.HTTP_OK){
					// Process web page response

					//get final value

					if( response != null && response.size() != 0){
						for(int i= 0 ;i< response.size();i++){
							String value = (String) response.get(i);
							results.add(value);
						}

					}else{
						results = null;
					}
					return results;
				}else{
					return null;
				}

			}catch (Exception e) {
				if (con != null) {
					con.disconnect();
				}

				e.printStackTrace();

				// the query string carries the credentials, so it is left out
				System.out.println("WASWebAppsTest Error "+ e.toString()
						+ " " + url.getProtocol() + "://" + url.getAuthority() + url.getPath());
				return null;
			}
		}
	}



	/**
	 * Sleeps in 250 ms slices and checks the done flag after each one, so at least one slice
	 * always passes. With a timeout of 600 it sleeps 250 and 250, then shrinks the slice to 100;
	 * once delta reaches 600 it interrupts and stops the thread and returns false.
	 */
	private boolean checkForTimeout(ConnectionThread thread) {
		// Waits for the worker thread to finish, stopping it once the
		// timeout has elapsed.

		long delta = 0;
		long sleepSlice = 250;  // in milliseconds
		while (true)
		{
			// sleep (milliseconds), then loop
			suspendForPeriod( sleepSlice );

			// check for done flag that should indicate that the worker
			// thread has completed
			if (thread.done == true)
			{
				return true;
			}

			// increment delta by sleep interval
			delta += sleepSlice;
			if (delta >= timeout)
			{
				// If we've gotten this far, then we've timed out

				// First interrupt the threads underlying run method
				thread.interrupt();

				// Forces a context switch, so this thread gets CPU resources
				Thread.currentThread();
				Thread.yield();

				// Now stop the worker thread
				thread.stop();
				return false;
			}

			// Used so we don't wait too long if the total wait time isn't
			// a multiple of sleepSlice
			long remainder = timeout-delta;
			if (remainder < sleepSlice) sleepSlice = remainder;

			// back around for another go
		}
	}

	/**
	 * Rounds half up to the given number of decimals by adding half a unit in the last place,
	 * splitting off the integer part and printing the fraction. Example: 2.5 with 4 places gives
	 * diff 2.50005, integer part 2, and 1.50005 * 10000 truncates to 15000, so the result is
	 * "2.5000". A places value of zero or less rounds half away from zero to an int.
	 */
	public String round(double val, int places) {   
		if ( places <= 0 ) {
			// no decimal point
			return "" + (int) (val + ((val > 0) ? 0.5 : -0.5));
		}
		String str = "";
		if (val < 0) {
			str = str + "-";
			val = -val;
		} 
		// Adding half a unit in the last place before truncating is what makes the result round
		// rather than cut off.
		double diff = val + 0.5*Math.pow(10.0, -places);
		String result;
		if (diff >= 1) {
			long iPart = (long) diff;
			result = str + iPart;
			diff -= iPart;
		} else {
			result = str + "0";
		}
		if (diff > 0) {
			// a leading 1 keeps the fraction's leading zeros and is cut off again
			String fraction = "" + (long) ((diff + 1.0) * Math.pow(10.0, places));
			result = result + "." + fraction.substring(1);
		}
		return result;
	}

	/**
	 * Sleeps until a fixed deadline, going back to sleep for the remaining time if sleep returns
	 * early; an interrupt is printed and not passed on.
	 */
	private void suspendForPeriod(long milliseconds) {
		long endSleep = System.currentTimeMillis() + milliseconds;
		while (milliseconds > 0)
		{
			try
			{
				Thread.sleep(milliseconds);
			}
			catch (Exception ignore)
			{
				System.out.println(ignore);
			}
			milliseconds = endSleep - System.currentTimeMillis();
		}
	}

}
