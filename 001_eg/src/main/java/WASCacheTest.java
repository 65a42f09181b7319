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
 * Polls a jsp for WebSphere cache statistics and reports, per cache name, the change in ten
 * counters since the previous poll.
 */
public class WASCacheTest extends GenericTest {

	/**
	 * The uri path to the jsp which will be invoked either through http or https.
	 */
	private String uri = "egurkha/egurkha/EgWebSphere";

	/**
	 * The web server port used to invoke the jsp.
	 */
	private String webServerPort = "80";

	/**
	 * The http protocol http or https used to invoke the jsp.
	 */
	private String url = "";

	/**
	 * The connector port of the WebSphere Application Server.
	 */
	private String connectorport = "none";
	
	/**
	 * The user name for connection to the system pointed to by the exlip.
	 */
	private String user = "none";

	/**
	 * The password for connection to the system pointed by the exlip.
	 */
	private String password = "none";
	
	/**
	 * The host name of the WebSphere Application Server.
	 */
	private String serverHostName = null;
	
	/**
     * The name of the node, on which the server is running.  
     */
	private String nodeName = null;

	/**
     * The name of the WebSphere Application Server. 
     */
	private String serverName = null;
	
	/**
	 * Used to know whether the system pointed to by the exlip is to be communicated to via http or https protocol.
	 */
	private String ssl = null;
	
	/**
	 * True if the system pointed is to be communicated to via https protocol.
	 */
	public boolean isSsl = false;
	
	/**
	 * The last statistics line seen per cache name, used to compute the differences.
	 */
	private Hashtable lastMeasure = new Hashtable();
	
	/**
	 * Constructor.
	 */	
	public WASCacheTest(String[] args) {
		super(args);
		// Matches the ten comma-separated counters carried by each cache line.
		setMeasureCount( 10 );
		
		webServerPort = getValueForParam("appport");

		serverHostName = getValueForParam("serverhostname");
		nodeName = getValueForParam("nodename");
		serverName = getValueForParam("servername");

		connectorport = getValueForParam("connectorport");
		user = getValueForParam("user");
		password = getValueForParam("password");
		ssl = getValueForParam("ssl");
		
		// Any value other than "true" in any letter case, including a missing value, selects plain
		// http.
		if( ssl == null || false == ssl.equalsIgnoreCase("true")){
			this.url = "http://";
		}else {
			this.url = "https://";
			isSsl = true;			
		}
		
		// These values are appended to the query string as they are, so they are URL-encoded once
		// here. The user is decoded again when the Authorization header is built.
		nodeName = URLEncoder.encode(nodeName);
		serverHostName = URLEncoder.encode(serverHostName);
		serverName = URLEncoder.encode(serverName);
		user = URLEncoder.encode(user);
		// The field holds the encrypted form. It goes into the query string and is reversed with
		// EgCrypt.decrypt only when building the Authorization header.
		password = EgCrypt.encrypt(password,true);
	}
	public static void main(String[] args) {	
	}
	
	/**
	 * Each line is expected as "cacheName:c1,c2,...,c10", and each reported value is the current
	 * counter minus the previous one.
	 */
	public void computeMeasures(Hashtable params) {
		double difference;
		double cur;
		double prev;
		
		ArrayList measureLines = returnMeasures();
		if (measureLines == null || measureLines.size() == 0) {
			addNewMeasure(null);
			// Dropping every baseline means each cache needs two more successful polls before
			// differences are reported again.
			lastMeasure = new Hashtable();
			return;
		}
		
		for (int i = 0; i < measureLines.size(); i++) {
			ArrayList values = new ArrayList();
			String line = (String ) measureLines.get(i);
			if(line == null || line.length() <= 0 ){
				continue;
			}
			
			// Only the first two tokens are used. StringTokenizer skips empty tokens, so a line
			// such as ":x" has a single token and is rejected.
			StringTokenizer str = new StringTokenizer(line,":");
			if( str.countTokens() < 2 ){
				System.out.println("Error in WASCacheTest for line "+line+" for "+targetHost+" "+portNo);
				continue;
			}
			String cacheName = str.nextToken();
			String latestCacheStats = str.nextToken();
			String cachePrevStats = (String)lastMeasure.get(cacheName);
			// The first sighting of a cache only records a baseline, because there is nothing to
			// subtract from yet.
			if( cachePrevStats == null || cachePrevStats.length() <= 0){
				addNewMeasure(null);
				lastMeasure.put(cacheName,latestCacheStats);
					continue;
			}
				
			StringTokenizer stat1 = new StringTokenizer(latestCacheStats,",");
			StringTokenizer stat2 = new StringTokenizer(cachePrevStats,",");
			
			try{	
			// A malformed line is skipped without replacing the baseline, so the next good line is
			// compared with the older stats.
			if( stat1.countTokens() != 10 || stat2.countTokens() != 10 ){
					continue;
			}
			
				// a negative value or a decrease is reported as -5
				cur=Double.parseDouble(stat1.nextToken());
				prev=Double.parseDouble(stat2.nextToken());
				
				// The negated comparisons also catch NaN, because NaN >= 0 is false. For example,
				// cur 12 and prev 7 give 5, while cur 3 and prev 7 give -5.
				if( !(cur >= 0)|| !(prev >= 0)|| !(cur-prev >= 0)){
					difference =-5;
				}else{	
				difference =  cur - prev;
				}
				values.add(new Double(difference));
				
				cur=Double.parseDouble(stat1.nextToken());
				prev=Double.parseDouble(stat2.nextToken());
				if( !(cur >= 0)|| !(prev >= 0)|| !(cur-prev >= 0)){
					difference =-5;
				}else{	
				difference =  cur - prev;
				}				
				values.add(new Double(difference));
				
			cur=Double.parseDouble(stat1.nextToken());
			prev=Double.parseDouble(stat2.nextToken());
			if( !(cur >= 0)|| !(prev >= 0)|| !(cur-prev >= 0)){
				difference =-5;
			}else{	
			difference =  cur - prev;
			}			values.add(new Double(difference));
			
			cur=Double.parseDouble(stat1.nextToken());
			prev=Double.parseDouble(stat2.nextToken());
			if( !(cur >= 0)|| !(prev >= 0)|| !(cur-prev >= 0)){
				difference =-5;
			}else{	
			difference =  cur - prev;
			}
			values.add(new Double(difference));
			
			cur=Double.parseDouble(stat1.nextToken());
			prev=Double.parseDouble(stat2.nextToken());
			if( !(cur >= 0)|| !(prev >= 0)|| !(cur-prev >= 0)){
				difference =-5;
			}else{	
			difference =  cur - prev;
			}
			values.add(new Double(difference));
			
			cur=Double.parseDouble(stat1.nextToken());
			prev=Double.parseDouble(stat2.nextToken());
			if( !(cur >= 0)|| !(prev >= 0)|| !(cur-prev >= 0)){
				difference =-5;
			}else{	
			difference =  cur - prev;
			}
			values.add(new Double(difference));
			
			cur=Double.parseDouble(stat1.nextToken());
			prev=Double.parseDouble(stat2.nextToken());
			if( !(cur >= 0)|| !(prev >= 0)|| !(cur-prev >= 0)){
				difference =-5;
			}else{	
			difference =  cur - prev;
			}
			values.add(new Double(difference));
			
			cur=Double.parseDouble(stat1.nextToken());
			prev=Double.parseDouble(stat2.nextToken());
			if( !(cur >= 0)|| !(prev >= 0)|| !(cur-prev >= 0)){
				difference =-5;
			}else{	
			difference =  cur - prev;
			}
			values.add(new Double(difference));
			
			cur=Double.parseDouble(stat1.nextToken());
			prev=Double.parseDouble(stat2.nextToken());
			if( !(cur >= 0)|| !(prev >= 0)|| !(cur-prev >= 0)){
				difference =-5;
			}else{	
			difference =  cur - prev;
			}
			values.add(new Double(difference));
			
			cur=Double.parseDouble(stat1.nextToken());
			prev=Double.parseDouble(stat2.nextToken());
			if( !(cur >= 0)|| !(prev >= 0)|| !(cur-prev >= 0)){
				difference =-5;	
			}else{	
			difference =  cur - prev;
			}
			values.add(new Double(difference));
		
			// The baseline moves forward only after all ten counters parsed, so a failure in the
			// catch below keeps the previous stats.
			addNewMeasure(cacheName, values);
			lastMeasure.put(cacheName,latestCacheStats);
		      }catch(Exception e){
		    	// A parse failure drops this cache for the current poll only; other lines are
		    	// still processed.
		    	System.out.println("Exception line is "+line);
        		e.printStackTrace();        		}
		}	
	}

	/**
	 * Returns the lines from the jsp, or null on an exception, a timeout, a non-200 response or an
	 * empty body.
	 */
	private ArrayList returnMeasures() {

		HttpURLConnection con = null;
        ConnectionThread ct = null;
		
		URL url1 = null;
		ArrayList cacheStats = new ArrayList();
		
		String measurURL = url + targetHost + ":" + webServerPort ;
		String tempurl =  null;
		try{
			tempurl = measurURL + "/" + uri + "?module=cacheModule"+"&hostname=" + serverHostName + "&connectorport=" + connectorport +"&user=" + user +
					"&password=" +  EgURLEncoder.encode(password,"UTF-8") + "&server=" + serverName + "&nodename=" + nodeName;
		}catch(UnsupportedEncodingException e1){
			e1.printStackTrace();
		}

		measurURL = tempurl;
		
		if( isSsl ) {
			Provider sslProvider = new Provider();
			// These settings affect the whole JVM, not just this request, and they are applied
			// again on every https poll.
			Security.addProvider(sslProvider);
			System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
			SSLSocketFactory sf = (SSLSocketFactory) SSLSocketFactory.getDefault();
			SSLContext sc = null;
			
			try {
				KeyManager[] km = null;
				TrustManager[] xtmArray = null;
				sc = SSLContext.getInstance("SSL");
				// Null key and trust manager arrays make init use the defaults of the installed
				// providers.
				sc.init(km, xtmArray, new SecureRandom());
				
				// This sets the default factory for every later HttpsURLConnection in the process.
				HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
				
				String measURL = measurURL;				
				url1 = new URL(measURL);
				con = (HttpURLConnection) url1.openConnection();
				
				if (user != null && !user.equalsIgnoreCase("none")) {
					// The header carries the decoded user and the decrypted password,
					// Base64-encoded as Basic authentication requires.
					String userpassword = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
					String encodedAuthorization = new BASE64Encoder().encode(userpassword.getBytes());
					con.setRequestProperty("Authorization", "Basic " + encodedAuthorization);
				}
				// Only the connect step uses this limit. Reading the response is bounded by
				// checkForTimeout, which also treats timeout as milliseconds.
				con.setConnectTimeout((int) timeout);
				con.connect();
                ct = new ConnectionThread( con, false ) ;
                int responseCode = 0;
                ArrayList data = null;				
                // ct.code and ct.data are read only when the thread finished; otherwise it has
                // been stopped and its fields are ignored.
                boolean connSuccess = checkForTimeout( ct ) ;
                if( connSuccess ) {
                    responseCode = ct.code;
                    data = ct.data;
                }

                ct = null ;
                con.disconnect();
                con = null;
                
                if( !connSuccess || responseCode != HttpURLConnection.HTTP_OK ) {
                	return null;
                }
                if (data != null && data.size() != 0) {
            		for (int i = 0; i < data.size(); i++) {
            			String measureLine = (String) data.get(i);
            			// Repeated lines are kept once, in first-seen order.
            			if( !cacheStats.contains(measureLine) ) {
            				cacheStats.add(measureLine);
            			}
            		}
            		return cacheStats;
            	}
			} catch (java.lang.Exception e) {
				if(con != null){
					con.disconnect();
				}		
				e.printStackTrace();
				// The password parameter is masked before the URL is logged.
				System.out.println("WASCacheTest Error " + e.toString() + " " + url1.toString().replaceAll("&password=[^&]*", "&password=****"));
				
				return null;
			}
		} else {
			try {
				url1 = new URL(measurURL );
				con = (HttpURLConnection) url1.openConnection();
				if (user != null && !user.equalsIgnoreCase("none")) {
					String userpassword = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
					String encodedAuthorization = new BASE64Encoder()
					.encode(userpassword.getBytes());
					con.setRequestProperty("Authorization", "Basic " + encodedAuthorization);
				}
				con.setConnectTimeout((int) timeout);
				con.connect();
				
                ct = new ConnectionThread( con, false ) ;
                int responseCode = 0;
                ArrayList data = null;				
                boolean connSuccess = checkForTimeout( ct ) ;
                if( connSuccess ) {
                    responseCode = ct.code;
                    data = ct.data;
                }

                ct = null ;
                con.disconnect();
                con = null;
                
                if( !connSuccess || responseCode != HttpURLConnection.HTTP_OK ) {
                	return null;
                }
                

               if (data != null && data.size() != 0) {
            		for (int i = 0; i < data.size(); i++) {
    				cacheStats.add((String) data.get(i));
    			}
            	return cacheStats;

               } 
			} catch (java.lang.Exception e) {
				if(con != null){
					con.disconnect();
				}
				e.printStackTrace();
				System.out.println("WASCacheTest Error " + e.toString() + " " + url1.toString().replaceAll("&password=[^&]*", "&password=****"));			
			return null;
			}
		}
	// Reached on a 200 response with no lines; computeMeasures handles it like a failed poll.
	return null;
	}
	
	  /**
	   * Waits in 250 ms steps and shortens the last step to land exactly on timeout. With timeout
	   * 600 the waits are 250, 250 and 100, and then the thread is stopped. At least one 250 ms
	   * wait always happens, even when timeout is zero or negative.
	   */
	  private boolean checkForTimeout( ConnectionThread ct ) {
	        long waitedFor = 0L ;
	        long waitInterval = 250 ;
	        long timeLeft;

	        do {
	            suspendForPeriod( waitInterval ) ;

	            if( ct.done ) {
	                return true ;
	            }

	            waitedFor += waitInterval ;

	            if( waitedFor >= timeout ) {
	                // The thread is interrupted and then stopped so that it cannot keep its
	                // connection busy after the result has been abandoned.
	                ct.interrupt() ;
	                Thread.currentThread().yield();
	                ct.stop() ;
	                return false ;
	            }
	            waitInterval = 250 ;
	            timeLeft = timeout - waitedFor;
	            if (timeLeft < waitInterval    ) {
	            	waitInterval = timeLeft;
							}

	        } while ( waitInterval > 0 ) ;

	        ct.interrupt() ;
	        Thread.currentThread().yield();
	        ct.stop() ;
	        return false ;
	    }
		/**
	     * Rounds a double argument to an integer (if places <= 0), or to a decimal number with the designated number of digits
	     * after the decimal point.  The result is a string.
	     * @param d  The double value to be rounded.
	     * @param places  The number of decimal places. If less than or equal to zero, the double is rounded to the nearest
	     *        integer.
	     * @return  The rounded value as a string.
	     */
	    public String round( double d,int places ) {

	        String ret = "";

	        /* first, if places <= 0, just return it rounded to the nearest
	        integer
	        */
	        if( places <= 0 ) {
	            // Halves round away from zero: 2.5 gives "3" and -2.5 gives "-3".
	            return( ret + (int)(d + ( ( d > 0 ) ? 0.5 : -0.5 ) ) );
	        }

	        /* otherwise, if it is negative, remember that and make it
	        positive for the calculations that follow; then add half of
	        the last requested decimal digit, e.g., 0.0005 if places is 3 */
	        if( d < 0 ) {
	            ret += "-";
	            d = -d;
	        }

	        // A small negative value keeps its sign: round(-0.001, 2) gives "-0.00".
	        d += 0.5 * Math.pow( 10.0, -places );

	        /* now, we truncate d to get the number before the decimal
	        point, using ret */
	        if( d >= 1 ) {
	            long whole = (long)d;
	            ret += whole;
	            d -= whole;
	        } else {
	            ret += "0";
	        }

	        /* next, if d > 0, the user asked for a non-integer, so add
	         the digits after the decimal place; a leading 1 keeps the
	         leading zeros and is then cut off */
	        if( d > 0 ) {

	            // round(3.04, 2) leaves d near 0.045 here. Then 1.045 * 100 truncates to 104, and
	            // cutting the "1" keeps "04"; without it the result would read "3.4".
	            ret += "."+( "" + (long)( ( d + 1.0 ) * Math.pow( 10.0,places ) ) ).substring( 1 );

	        }
	        return ret;
	    }	
/**
	 * Blocks a thread for a specified time period 
	 */
	private void suspendForPeriod(long time)
	{
		// Sleeps until the deadline, sleeping again for the remainder if woken early; interrupts
		// are printed and do not end the wait.
		long enddate = System.currentTimeMillis()+ time;
		
		while (time > 0)
		{
		    try {Thread.currentThread().sleep(time);}
			catch(Exception exp){System.out.println(exp);}
			time = enddate-System.currentTimeMillis();
		}
	}	
 
}
