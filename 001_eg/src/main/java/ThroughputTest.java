/*
 * Measures upload and download throughput against two servlets under a configured base URL, and
 * reports availability plus Kbps for each direction. The constructor parses the sizes, base URL
 * and timeout, and for https URLs it installs process-wide SSL defaults before any connection
 * opens. computeMeasures calls getUpLink and then getDownLink. Each opens a POST connection, hands
 * it to a LinkConnThread and polls that thread's done flag every 100 ms until it finishes or the
 * timeout passes. The four resulting values are added as one measure row, uplink first.
 */
import com.sun.net.ssl.HostnameVerifier;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class ThroughputTest extends GenericTest {
	String strUrl;
	/**
	 * Timeout in milliseconds for both polling loops; it stays 0 when no timeout parameter is
	 * given.
	 */
	long tout = 0;
	/**
	 * Transfer sizes in bytes; a size of zero or less makes computeMeasures skip that direction.
	 */
	long 	numBytes_upload	= 0;
	long 	numBytes_download	= 0;
	
	public ThroughputTest(String[] args) {
		super(args);
		setMeasureCount(4);
		String strUploadSize = getValueForParam("uploadsize");
		String strDownloadSize = getValueForParam("downloadsize");
		// Sizes are given in kilobytes, so 10 becomes 10240 bytes.
		numBytes_upload	= Long.parseLong(strUploadSize) * 1024;
		numBytes_download	= Long.parseLong(strDownloadSize) * 1024 ;
		
		strUrl = getValueForParam("URL");
		// Remove the trailing '/' in the url
		if (strUrl.endsWith("/"))
			strUrl = strUrl.substring(0, (strUrl.length()-1));
		// Only https base URLs turn on the SSL setup, which runs here so it is in place before
		// either direction opens a connection.
		if (strUrl.startsWith("https:")) 	{
			enableSsl();
		}
			
		// The timeout is given in seconds and stored in milliseconds, so 30 becomes 30000.
		String strtmp = getValueForParam("timeout");
		if (strtmp != null)
			tout = Integer.parseInt(strtmp)*1000;			
	}
	
	/**
	 * Times one upload to the uplink servlet. It returns {100, rate} when the thread finished with
	 * status 200, {0, -5} otherwise, and null on an exception.
	 */
	public double[] getUpLink() {	
		double endTime = 0;
		URL url = null;	
		HttpURLConnection conn = null;		
		String finalURL = strUrl + "/final/servlet/com.eg.UpLinkTestServlet";
		try {
			LinkConnThread thread;
			url = new URL(finalURL );
			int code =0;
			// The start time is taken before the connection opens, so connection setup counts
			// toward the measured duration.
			long startTime = System.currentTimeMillis();
			conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);			
			conn.setDoInput(true);
			// Unlike getDownLink, connect() is not called before the connection goes to
			// LinkConnThread, whose done, code and endTime fields are polled and read below.
			thread = new LinkConnThread(conn, numBytes_upload, false);			
			long timeElapsed = 0;
			// Polls every 100 ms, and timeElapsed counts only the sleeps. The loop leaves once
			// timeElapsed reaches tout, so with a tout of 0 it stops after the first poll whether
			// or not the thread is done.
			while (!thread.done) {
				try {
					int pollTime=100;
					Thread.currentThread().sleep(pollTime);
					timeElapsed += pollTime;
					if (timeElapsed >= tout)
						break;
				}catch (Exception e) { 
				}
			}
			// A status code is taken only from a finished thread; after a timeout, code stays 0
			// and the result becomes {0, -5}.
			if (thread.done) code = thread.code;
			// endTime is read even after a timeout, but in that case the code check below discards
			// the rate.
			endTime = thread.endTime;
			thread = null;
			conn.disconnect();
			conn = null;		
			double timeTakenInSeconds = ((endTime) - startTime)/1000.0;
			double throughputInKbps = -5.0;
			if (timeTakenInSeconds > 0) {
				// The rate is bits divided by seconds times 1024: 102400 bytes in 2 s gives 819200
				// / 2048 = 400 Kbps. A zero or negative elapsed time leaves the rate at -5.
				throughputInKbps = ((numBytes_upload*8)/(timeTakenInSeconds*1024));
			}			
			//since code = 200 meaning it was available
			if (code != 200) {
				return new double[] { 0, -5};	
			} 
			return new double[] { 100, throughputInKbps};			
		}catch (MalformedURLException e) {
			System.err.println(e.toString());
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			// Releases the connection if the failure came after it was opened.
			if(conn != null) {
				conn.disconnect();
			}
			return null;
		}		
	}
	
	/**
	 * Uses the same timing and polling scheme as getUpLink, but asks the downlink servlet for
	 * numBytes_download bytes through the noofbytes query parameter.
	 */
	public double[] getDownLink() {	
		double endTime = 0;
		URL url = null;
		HttpURLConnection conn = null;		
		String finalURL = strUrl + "/final/servlet/com.eg.DownLinkTestServlet?noofbytes=" + numBytes_download;
		try {
			LinkConnThread thread;
			url = new URL(finalURL );
			int code =0;
			long startTime = System.currentTimeMillis();
			conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);			
			conn.setDoInput(true);
			// Connecting here puts the connection handshake before LinkConnThread starts, while
			// still inside the timed interval.
			conn.connect();		
			thread = new LinkConnThread(conn, numBytes_download, true);
			long timeElapsed = 0;
			while (!thread.done) {
				try {
					int pollTime=100;
					Thread.currentThread().sleep(pollTime);
					timeElapsed += pollTime;
					if (timeElapsed >= tout)
						break;
				}catch (Exception e) { 
				}
			}
			if (thread.done) code = thread.code;
			endTime = thread.endTime;
			thread = null;
			conn.disconnect();
			conn = null;		
			double timeTakenInSeconds = ((endTime) - startTime)/1000.0;
			double throughputInKbps = -5.0;
			if (timeTakenInSeconds > 0) {
				throughputInKbps = ((numBytes_download*8)/(timeTakenInSeconds*1024));
			}			
			// Only status 200 counts as available; any other code, including 0 after a timeout,
			// yields {0, -5}.
			if (code != 200) {
				return new double[] { 0, -5};	
			}
			return new double[] { 100, throughputInKbps};			
			
		}catch (MalformedURLException e) {
			System.err.println(e.toString());
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			if(conn != null) {
				conn.disconnect();
			}
			return null;
		}		
	}
	/**
	 * Runs each direction only when its size is positive and otherwise fills that pair with -5. A
	 * null result from a failed run is also replaced with -5 values, so the row keeps its order:
	 * uplink availability, uplink Kbps, downlink availability, downlink Kbps, matching
	 * setMeasureCount(4).
	 */
	public void computeMeasures(Hashtable params) {
		double[] arruplink = new double[2];
		double[] arrdownlink = new double[2];		
		if (numBytes_upload <= 0)
		{ 
			arruplink[0] = -5;
			arruplink[1] = -5;
		}	
		else 
		{
			arruplink = getUpLink();
			if (arruplink == null) {
				arruplink = new double[2];
				arruplink[0] = -5;
				arruplink[1] = -5;
			}
			System.out.println ("Uplink status: Availability: "+arruplink[0]+"; Throughput (Kbps): "+ arruplink[1]);
		}
		if (numBytes_download <= 0)
		{
			arrdownlink[0] = -5;
			arrdownlink[1] = -5;
		} 
		else 
		{
			arrdownlink = getDownLink();
			if (arrdownlink == null) {
				arrdownlink = new double[2];
				arrdownlink[0] = -5;
				arrdownlink[1] = -5;				
			}
			System.out.println ("Downlink status: Availability: "+arrdownlink[0]+"; Throughput (Kbps): "+ arrdownlink[1]);
		}
		ArrayList values = new ArrayList();
		values.add(new Double(arruplink[0]));
		values.add(new Double(arruplink[1]));		
		values.add(new Double(arrdownlink[0]));
		values.add(new Double(arrdownlink[1]));		
		addNewMeasure(values);
	}
	
	private void enableSsl()
	{
		// Changes JVM-wide state: registers the JSSE provider and points the https URL handler at
		// the com.sun.net.ssl implementation, so the HttpsURLConnection defaults set below apply
		// to later https URLs.
		Security.addProvider(new Provider());
	
		System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");

		SSLSocketFactory factory = (SSLSocketFactory)SSLSocketFactory.getDefault();

		SSLSocket c = null;
		
		try 
		{
			MyX509TrustManager itmyx509trustmanagerimpl = new MyX509TrustManager(); 
			KeyManager akeymanager[] = null; 
			TrustManager atrustmanager[] = {
				itmyx509trustmanagerimpl
			};
			// The context is built with no key managers and a single MyX509TrustManager. Its
			// socket factory and MyHostnameVerifier become the defaults for every later
			// HttpsURLConnection. Failures are only printed.
			SSLContext sslcontext = SSLContext.getInstance("SSL");
			sslcontext.init(akeymanager, atrustmanager, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());
			HostnameVerifier hv = new MyHostnameVerifier();
			HttpsURLConnection.setDefaultHostnameVerifier(hv);
		} catch(Exception e)
		{
			System.out.println("Exception in ThroughputTest of enableSsl ... "+e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Runs one measurement pass from the command line; computeMeasures does not read the empty
	 * Hashtable.
	 */
	public static void main(String[] args) {
	    ThroughputTest app = new ThroughputTest(args);
		Hashtable dummyHt = new Hashtable();	
	    app.computeMeasures(dummyHt);	    
	}		
	
}
