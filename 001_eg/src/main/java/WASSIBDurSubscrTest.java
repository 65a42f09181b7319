/*
 * Polls an HTTP or HTTPS endpoint for durable subscription figures and reports them as measures.
 * The request carries the target server, node and credentials as query parameters.
 * `returnMeasures` fetches response lines, bounding the wait with `checkForTimeout` and
 * `suspendForPeriod`. `computeMeasures` splits each line into a key and four comma-separated
 * numbers. It reports two of those numbers as they stand and the other two as differences from the
 * previous poll for that key. So the `lastMeasure` table must survive between calls, and the first
 * poll for a key only records a baseline.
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

public class WASSIBDurSubscrTest extends GenericTest {
	/**
	 * Number of comma-separated values expected in both the current and the previous entry of a
	 * line; any other count makes the line report nothing.
	 */
	private final static int WAS_SIB_DURABLE_SUBSCRIPTION_MEASURE_COUNT = 4;
	
	private String uri = "egurkha/egurkha/EgWebSphere";
	/**
	 * Most of these defaults are overwritten in the constructor by whatever `getValueForParam`
	 * returns.
	 */
	private String webServerPort = "80";
	private String url = "";
	private String connectorport = "none";
	private String user = "none";
	private String password = "none";
	private String serverHostName=null;
	private String serverName=null;
	private String nodeName=null;
	private String ssl=null;
	public boolean isSsl=false;
	// when going in loop there is a need to store the last measure 
	private Hashtable lastMeasure = new Hashtable();

	/**
	 * Runs four polls five seconds apart: `++i<5` is true for i = 1 to 4. The first poll only
	 * builds baselines, so later polls are the ones that can report differences.
	 */
	public static void main(String[] args) {
		WASSIBDurSubscrTest t = new WASSIBDurSubscrTest(args);
		

        int i=0;
        while (++i<5)
        {
                t.computeMeasures(new Hashtable());
                try {
                                Thread.sleep(5000);
                } catch (InterruptedException e) {
                                e.printStackTrace();
                } //try
        } //while
} //main

	/**
	 * Reads every connection parameter once, so later calls to `returnMeasures` reuse the same
	 * prepared strings.
	 */
	public WASSIBDurSubscrTest(String[] args) {
		super(args);
		
		setMeasureCount(WAS_SIB_DURABLE_SUBSCRIPTION_MEASURE_COUNT);
		
		webServerPort = getValueForParam("appport");
		serverHostName=getValueForParam("serverhostname");
		nodeName=getValueForParam("nodename");
		serverName=getValueForParam("servername");
		connectorport=getValueForParam("connectorport");
		user=getValueForParam("user");
		password=getValueForParam("password");
		ssl=getValueForParam("ssl");
		// Only the exact text "true", in any case, selects HTTPS; any other value, including a
		// missing one, falls back to plain HTTP.
		if ("true".equalsIgnoreCase(ssl))
		{
			url = "https://";
			isSsl=true;
		}
		else
			url = "http://";
	
		//encoding those fields which might have special character
		nodeName=URLEncoder.encode(nodeName);
		// These values are inserted raw into the query string in `returnMeasures`. The user name
		// is turned back with `URLDecoder` before it goes into the Authorization header.
		serverHostName=URLEncoder.encode(serverHostName);
		serverName=URLEncoder.encode(serverName);
		user=URLEncoder.encode(user);
		
		// From here on the field holds the `EgCrypt.encrypt` result. `returnMeasures` sends that
		// form, URL-encoded, as a query parameter, and passes it to `EgCrypt.decrypt` only when
		// building Basic credentials.
		password = EgCrypt.encrypt(password, true);
	}

   /**
    * The argument is not read; all state comes from the fields and `lastMeasure`.
    */
   public void computeMeasures(Hashtable _h)
    {
        ArrayList totWasSIBDur=returnMeasures();
		
        // A failed or timed-out fetch reports no data and clears every baseline. The next
        // successful poll therefore only stores baselines again.
        if (totWasSIBDur==null)
        {
                        addNewMeasure(null);
                        lastMeasure = new Hashtable(); // Initializing here so that on next call compute measures will put proper info.
                        return;
        }
        
        String h_line = null;
        int len = totWasSIBDur.size();
		
        // An empty list is treated like a failed fetch in the else branch below.
        if (len!=0)
        {
               for (int i = 0;i < len; i++)
               {
                     String info = null;   
                     String measure = null;
                     ArrayList<Double> measures = new ArrayList<Double>();
					
                     h_line = (String)totWasSIBDur.get(i); 
                       //checking to avoid exception for empty list
                     if (h_line== null || 0 >= h_line.length())
                       continue;
                       
                     // Only the first two colon-separated tokens are used. A line such as "a:b:c"
                     // gives key "a" and values "b", and "c" is dropped.
                     StringTokenizer st = new StringTokenizer(h_line,":");
                       if (st.countTokens() <2)
                       {
                                System.out.println ("Error in WASSIBDurSubscrTest for line "+h_line + " for "+ targetHost+" "+portNo);
                       }
                       else
                       {
                                info =st.nextToken();
                                System.out.println("info :"+ info);
                                measure =st.nextToken();
                                System.out.println("Measure :"+ measure);
                                // Baselines are keyed by the text before the colon, so two lines
                                // with the same key in one response compare against each other in
                                // turn.
                                String last = (String) lastMeasure .get(info);
                                //no previous values yet: only remember the current ones
                                if (last==null || 0 >= last.length())
                                {        
                                        addNewMeasure(null);
                                        lastMeasure.put(info,measure);
                                        continue;
                                }
				StringTokenizer st1 = new StringTokenizer(measure,",");
                                System.out.println("st count :"+ st1.countTokens());

                                StringTokenizer st2 = new StringTokenizer(last,",");
                                System.out.println("st1 count :"+ st2.countTokens());
			    try
				{
                                        // Example: previous "10,2,5,4" and current "12,3,7,3" give
                                        // 12 and 3 as they are, 7-5=2 for the third value, and
                                        // 3-4=-1 for the fourth, which becomes -5. If either side
                                        // has the wrong count, nothing is reported and the
                                        // baseline stays unchanged.
                                        if(st1.countTokens() == WAS_SIB_DURABLE_SUBSCRIPTION_MEASURE_COUNT && st2.countTokens() == WAS_SIB_DURABLE_SUBSCRIPTION_MEASURE_COUNT)
                                        {     
                                                        
                                                        double currMeasure = 0.0;
                                                        double hungrySub = 0.0;
                                                        double emptySub = 0.0;
                                                        double orphanSub = 0.0;
                                                        
                                                        double valueTemp=0.0;
                                                        
                                                        //the first two values are reported as they are, the previous ones are only parsed
                                                        currMeasure = Double.parseDouble(st1.nextToken());
                                                        // Parsing still matters here: a non-numeric earlier
                                                        // value throws and sends the line to the catch
                                                        // below.
                                                        Double.parseDouble(st2.nextToken());
                                                        
                                                        hungrySub = Double.parseDouble(st1.nextToken());
                                                        Double.parseDouble(st2.nextToken());

                                                        emptySub = Double.parseDouble(st1.nextToken());
                                                        valueTemp = Double.parseDouble(st2.nextToken());
                                                       
                                                        //a negative value or a negative difference is reported as -5
                                                        if (emptySub >= 0 && valueTemp >= 0 && (emptySub-valueTemp) >= 0)
                                                           emptySub=emptySub-valueTemp;
                                                        else
                                                           emptySub = -5;

                                                        orphanSub = Double.parseDouble(st1.nextToken());
                                                        valueTemp = Double.parseDouble(st2.nextToken());
                                                        //a negative value or a negative difference is reported as -5
                                                      	if (orphanSub >= 0 && valueTemp >= 0 && (orphanSub-valueTemp) >= 0) 
                                                      	   orphanSub=orphanSub-valueTemp;
                                                      	else
                                                      	   orphanSub = -5;
                                                        
                                                        //add values to measures arraylist in the order
                                                        measures.add(new Double(currMeasure));
                                                        measures.add(new Double(hungrySub));
                                                        measures.add(new Double(emptySub));
                                                        measures.add(new Double(orphanSub));
                                                        System.out.println("Info :"+ info +"Measure ArrayList :"+ measures);
                                                        // The list order is fixed: current value, hungry
                                                        // count, empty difference, orphan difference.
                                                        addNewMeasure(info,measures);
                                                        // The baseline moves forward only after a full,
                                                        // successful comparison.
                                                        lastMeasure.put(info,measure);
                                
                                                }//if of countTokens() == 4 && st2.countTokens() == 4
                                        }//try
                                        catch(Exception e)
                                        {
                                                // A parse failure skips just this line; its old
                                                // baseline is kept and the loop goes on.
                                                System.out.println("Exception line is "+h_line);
                                                e.printStackTrace();
                                        }               

                        }//else of if(st.countTokens() <2)
                }//for
     }//if of len!=0
    else
    {
         //On GUI no measure is shown as not able to connect to host/port.
         addNewMeasure(null);                
         // Same reset as for a failed fetch, so stale baselines are never compared after an empty
         // poll.
         lastMeasure = new Hashtable();
    }
}//computemeasure()

	/**
	 * Returns the response lines, or null when the URL cannot be opened, the wait runs out, the
	 * status is not 200, or no lines come back. An empty list is never returned, since an empty
	 * response returns null.
	 */
	private ArrayList returnMeasures() {
		HttpURLConnection connection = null;
		ArrayList data = new ArrayList();

		// Form the URL
		String h_url = url + targetHost + ":" + webServerPort;

		String h_measureUrl = null;
		try
		{
			// The query names the module and passes host, connector port, user, the stored
			// password, server and node. It is appended to scheme, target host and port.
			h_measureUrl = h_url + "/" + uri+ "?module=SIBDurableSubscription"
				+ "&hostname=" + serverHostName +"&connectorport=" + connectorport+ "&user=" + user + "&password="+ EgURLEncoder.encode(password,"UTF-8")
				+ "&server="+serverName+"&nodename="+nodeName;
		}
        catch (UnsupportedEncodingException e)
        {
               e.printStackTrace();
        }
		// the password is masked before the URL is logged
		String h_logUrl = h_measureUrl == null ? null : h_measureUrl.replaceAll("&password=[^&]*", "&password=****");
		// The password parameter is masked in every log line this method writes, including the
		// error paths below.
		System.out.println("Measure url = " + h_logUrl);

		URL h_u = null;
		if (isSsl)
		{
			// Registers the provider and protocol handler property on every HTTPS poll before the
			// URL is opened, so the handler they name can serve the connection.
			Security.addProvider(new Provider());
			System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");
			SSLSocketFactory sslsocketfactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
	        try 
	        {
                // custom trust manager and hostname verifier for the server's certificate
                MyX509TrustManager xtm = new MyX509TrustManager();
                KeyManager[] km = null;
                TrustManager[] tm = { xtm };
                // The context takes no key managers, so no client certificate is offered; server
                // certificates are judged by `MyX509TrustManager`.
                SSLContext ctx = SSLContext.getInstance("SSL");
                ctx.init(km, tm, new SecureRandom());
                
                SSLSocketFactory sf = ctx.getSocketFactory();
               
	            h_u = new URL(h_measureUrl);
	
	            connection = (HttpURLConnection) h_u.openConnection();
	            // Depending on which protocol handler served the URL, the connection is one of the
	            // two `HttpsURLConnection` types, so both are checked for the socket factory and
	            // the hostname verifier.
	            if (connection instanceof HttpsURLConnection) ((HttpsURLConnection) connection).setSSLSocketFactory(sf);
	            else if (connection instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) connection).setSSLSocketFactory(sf);
	            if (connection instanceof HttpsURLConnection) ((HttpsURLConnection) connection).setHostnameVerifier(new MyHostnameVerifier());
	            else if (connection instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) connection).setHostnameVerifier(new com.sun.net.ssl.VerifierAdapter(new MyHostnameVerifier()));
	
		        if (user != null && !user.equalsIgnoreCase("none"))
		        {
					// Basic credentials are "user:password" in Base64, using the decoded user name
					// and the decrypted password. The header is sent only when a user other than
					// "none" is set.
					String userpassword = URLDecoder.decode(user) + ":"+ EgCrypt.decrypt(password);
					BASE64Encoder encoder = new BASE64Encoder();
					String encodedAuthorization = encoder.encode(userpassword.getBytes());
					connection.setRequestProperty("Authorization", "Basic "+ encodedAuthorization);
		        }
	            // The same timeout bounds the connect here and the read wait in `checkForTimeout`.
	            connection.setConnectTimeout((int) timeout);
	            connection.connect();
	
	            ConnectionThread connThread = new ConnectionThread(connection, false);
	
	            ArrayList timeoutData = null;
	            int timeoutCode = 0;
	
	            // The response is read on `ConnectionThread`, and its code and data are used only
	            // if that thread finished in time.
	            boolean success = checkForTimeout(connThread);
	            if (success)
	            {
	                timeoutCode = connThread.code;
	                timeoutData = connThread.data;
	            }
	
	            connThread = null;
	            connection.disconnect();
	            connection = null;
	
	            // Only HTTP 200 with at least one line counts as success.
	            if (!success || (timeoutCode != 200))
	            	return null;
	            if(timeoutData == null || timeoutData.size() == 0 )
	            	return null;
	            
	            // This branch drops repeated lines, keeping the first of each; the plain HTTP
	            // branch below keeps every line.
	            for(int i=0;i<timeoutData.size();i++)
		        {
		        	String temp = (String)timeoutData.get(i);
		        	if(!data.contains(temp))
		        		data.add(temp);
		        }
	            
	            
	           }
	        catch (Exception e)
	        {
	          // Any failure, including a malformed URL or a TLS setup error, closes the connection
	          // if one was opened and returns null.
	          if (connection != null)
	            connection.disconnect();
				e.printStackTrace();
				System.out.println("WASSIBDurSubscrTest Error " + e.toString() +" " + h_u.toString().replaceAll("&password=[^&]*", "&password=****"));
				return null;
	        }
		}
		else
		{
			// Same steps as the HTTPS branch without the socket factory and verifier setup.
			try
			{
				h_u = new URL(h_measureUrl);
				connection = (HttpURLConnection) h_u.openConnection();
				
				if (user != null && !user.equalsIgnoreCase("none"))
				{
					String userpassword = URLDecoder.decode(user) + ":"+ EgCrypt.decrypt(password);
					BASE64Encoder encoder = new BASE64Encoder();
					String encodedAuthorization = encoder.encode(userpassword.getBytes());
					connection.setRequestProperty("Authorization", "Basic "+ encodedAuthorization);
				}
				connection.setConnectTimeout((int) timeout);
				connection.connect();
	
				ConnectionThread connThread = new ConnectionThread(connection, false);
	
				ArrayList timeoutData = null;
				int timeoutCode = 0;
	
				boolean success = checkForTimeout(connThread);
				if (success)
				{
					timeoutCode = connThread.code;
					timeoutData = connThread.data;
				}
				connThread = null;
				connection.disconnect();
				connection = null;
	
				if (!success || (timeoutCode != 200))
				   return null;
				if (timeoutData == null || timeoutData.size() == 0 )
				   return null;
	            
				for(int i=0;i<timeoutData.size();i++)
				   data.add((String)timeoutData.get(i));
			 }
			catch (Exception e)
			{
				if (connection != null)
					connection.disconnect();
				e.printStackTrace();
				System.out.println("WASSIBDurSubscrTest Error " + e.toString() +" " + h_u.toString().replaceAll("&password=[^&]*", "&password=****"));
				return null;
			}
		}
		// Reached only when lines were read with status 200.
		return data;
	}

	/**
	 * Polls the reader thread in steps of 250 ms until it is done or `timeout` has passed. The
	 * last step is cut short to land on the limit: a 600 ms timeout checks at 250, 500 and 600 ms.
	 */
	private boolean checkForTimeout(ConnectionThread connThread) {
		long interval = timeout;
		long accumulated = 0;
		long INITIAL_TIMEOUT_INTERVAL = 250;
		long increment = INITIAL_TIMEOUT_INTERVAL;

		do
		{
			suspendForPeriod(increment);
			if (connThread.done)
				return true;

			accumulated += increment;
			// On timeout the thread is interrupted and then stopped, and false tells the caller to
			// ignore its code and data.
			if (accumulated >= interval)
			{
				connThread.interrupt();
				Thread.currentThread().yield();
				connThread.stop();
				return false;
			}
			// Shrinks the final sleep to the time left so the total wait does not overshoot
			// `timeout`.
			if ((interval - accumulated) < increment)
				increment = interval - accumulated;
		}
		while (increment > 0);
		connThread.interrupt();
		Thread.currentThread().yield();
		connThread.stop();
		return false;
	}

	/**
	 * Formats a number with the given count of decimals, rounding half away from zero.
	 */
	public String round(double val, int places) {
		if (places <= 0)
		{
			// With no decimals it rounds by adding or subtracting 0.5 and truncating: 2.4 gives
			// "2", and -2.5 gives "-3".
			return "" + (int) (val + (val > 0 ? 0.5 : -0.5));
		}

		double fraction = val;
		String answer = "";
		if (fraction < 0)
		{
			answer += "-";
			fraction = -fraction;
		}
		// Adding half a unit of the last decimal turns the later truncation into rounding: 1.25
		// with one place becomes 1.3.
		fraction = fraction + 0.5 * Math.pow(10, -places);

		if (fraction >= 1)
		{
			long intPart = (long) fraction;
			answer += intPart;
			fraction = fraction - intPart;
		}
		else
		{
			answer += "0"; // There is at least a zero to the left of the
			// decimal
		}

		// When nothing is left after the integer part, no decimal point is written.
		if (fraction > 0)
		{
			// Add in the fractional portion
			String fracString = "" + (long) ((fraction + 1) * Math.pow(10, places));
			// Adding 1 before scaling keeps leading zeros: a fraction of 0.07 at two places gives
			// 107, and "07" is kept after the first digit is cut.
			answer += "." + fracString.substring(1);
		}
		return answer;
	}

	/**
	 * Sleeps at least the given time, even if a sleep ends early.
	 */
	private void suspendForPeriod(long milliseconds) {
		long finish_time = System.currentTimeMillis() + milliseconds;
		long time_left = milliseconds;
		while (time_left > 0)
		{
			try
			{
			Thread.sleep(time_left);
			}
			catch (Exception e)
			{
				System.out.println(e);
			}
			// Recomputed from the fixed finish time, so an early wake-up sleeps only the time
			// still left.
			time_left = finish_time - System.currentTimeMillis();
		}

	}
}
