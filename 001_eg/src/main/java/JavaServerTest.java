/*
 * Polls a JSP page on a Java server and reports three values: the active thread count, total
 * memory and free memory. computeMeasures builds the URL from the "eguri" parameter and the page
 * path, then reads the response line by line. It takes the text after the first "=" in each
 * non-empty line and assigns the first three to the fields in order. The fields persist across
 * calls, so a response with fewer lines republishes earlier values or 0. For the first https URL,
 * enableSsl sets process-wide SSL defaults once per instance.
 */
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.net.ssl.SSLSocketFactory;

public class JavaServerTest extends GenericTest {

	/**
	 * Page path and query string appended to the base URL.
	 */
	private String s_jsp="EgPerfTest.jsp?uname=egurkha";

	private URL url=null;
	private HttpURLConnection url_conn=null;
	private InputStream is=null;
	private BufferedReader br=null;
	
	/**
	 * Kept across calls rather than reset each period.
	 */
	private double Active_thread_cnt=0;
	private double Total_memory=0;
	private double Free_memory=0;
	private Hashtable h=new Hashtable();
	
	private boolean ssl_enabled=false;
	
	// Constructor
	public JavaServerTest (String args[]){
		super(args);
		setMeasureCount(3);
		}


	// Compute measures for this period and populate measurements
	public void computeMeasures(Hashtable measureParams) {

			try {
				int cnt = 0;
				
				// Without the base URL an error message is set and nothing is published.
				if(!measureParams.containsKey("eguri")) {
					setErrorMessage("URL value not set");
					return;
					}
				
				String u = null;
				
				u = (String)measureParams.get("eguri");
				
				System.out.println("[JavaServerTest] - eguri - "+u);

				// ssl_enabled ensures the SSL defaults are installed only once per instance, even
				// if enableSsl failed.
				if(!ssl_enabled && (u.startsWith("https:"))) {
					System.out.println("[JavaServerTest] - enable ssl called");
					enableSsl();
					ssl_enabled=true;
					}
				
				// Avoids a doubled slash whether or not the base URL ends with "/".
				if(u.endsWith("/")){
					u += (s_jsp);
					}
				else{
					u += ("/"+s_jsp);
					}
				
				System.out.println("[JavaServerTest] - final URL - "+u);

				/**
				 * Open a connection to the URL.
				 */
				url = new URL(u);
				url_conn = (HttpURLConnection) url.openConnection();
				url_conn.connect();
				
				System.out.println("[JavaServerTest] - after connect ");
				
				// read the response code
				int code =url_conn.getResponseCode();
				// The code is only logged; for error statuses getInputStream throws instead, and
				// the catch below publishes nothing.
				System.out.println("[JavaServerTest] - code is " +code);

				is = url_conn.getInputStream();
				br = new BufferedReader(new InputStreamReader(is));
				String s="";
				
				/**
				 * Read the measure values from the response, one per line
				 */
				while((s=br.readLine())!=null){
					System.out.println("[JavaServerTest] - line is " + s);
					if(s.length()>0){
						// With no "=" indexOf returns -1, so the whole line is used; "threads=12"
						// gives "12".
						String new_s = s.substring(s.indexOf("=")+1,s.length());
						System.out.println("[JavaServerTest] - new line "+ new_s);
						// Lines after the third still advance cnt but are ignored.
						switch (++cnt) {
							case 1:
									// A non-numeric value throws, skipping addNewMeasure for this
									// period.
									Active_thread_cnt=Double.parseDouble(new_s);
									System.out.println("[JavaServerTest] Active_thread_cnt "+Active_thread_cnt);
									break;
							case 2:
									Total_memory=Double.parseDouble(new_s);
									System.out.println("[JavaServerTest] Total_memory "+Total_memory);
									break;
							case 3:
									Free_memory=Double.parseDouble(new_s);
									System.out.println("[JavaServerTest] Free_memory "+Free_memory);
									break;
							}
						}
					}

				/**
				 * Set new Measure
				 */
					ArrayList list = new ArrayList();
					list.add(new Double(Active_thread_cnt));
					list.add(new Double(Total_memory));
					list.add(new Double(Free_memory));
				System.out.println("[JavaServerTest] - measures " + list);
				// Published before the streams are closed, so a close failure does not lose the
				// measure.
				addNewMeasure(list);
				try {
					if(br!=null){
						br.close();
						}
					if(is!=null){
						is.close();
						}
					} 
				catch(IOException e){
					System.out.println("The exception is "+e.toString());
					}
				url_conn.disconnect();

			} catch (Exception e) {
				// Any failure before addNewMeasure leaves this period without measures; the
				// streams and connection are still released.
				e.printStackTrace();
				try {
					if(br!=null){
						br.close();
					}
					if(is!=null){
						is.close();
					}
				} 
				catch(IOException e1){
					System.out.println("The exception is "+e1.toString());
					} 
				if(url_conn!=null){
					url_conn.disconnect();
				}
			}		
				
		}
		
    private void enableSsl() {

	        // Registers the provider and the protocol-handler property for the whole JVM, not only
	        // this test.
	        java.security.Security.addProvider( new com.sun.net.ssl.internal.ssl.Provider() );
		System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");

	        SSLSocketFactory fac = (SSLSocketFactory)SSLSocketFactory.getDefault();

		SSLContext sslc = null;

		try {
			TrustManager[] tm = { new MyX509TrustManager() };
			KeyManager[] km = null;
            		// No key managers are given, so no client certificate is presented.
            		sslc = SSLContext.getInstance("SSL");
			sslc.init(km, tm, new java.security.SecureRandom());
			// Sets the defaults used by all later connections of this HttpsURLConnection class in
			// the process.
			HttpsURLConnection.setDefaultSSLSocketFactory(
				sslc.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());

			}
        	catch (Exception e) {
            		// A failure is only printed; the caller still marks SSL as enabled.
            		e.printStackTrace();
        }

      }
	}
