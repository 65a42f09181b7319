/*
 * Polls an HTTP or HTTPS endpoint for connection pool data and turns each response line into eight
 * numeric measures under that line's key. The constructor reads the test parameters, picks the
 * scheme and URL-encodes the identity fields, while the password is kept in encrypted form.
 * computeMeasures calls returnMeasures, which builds the query, adds Basic authentication when a
 * user is configured, and waits on a ConnectionThread through checkForTimeout and
 * suspendForPeriod. Most values are differences against the previous line for the same key held in
 * lastMeasure, so a key needs two successful polls before it yields numbers, and any failed or
 * empty fetch clears every stored line.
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

public class WASConnPoolTest extends GenericTest {

	private String uri = "egurkha/egurkha/EgWebSphere";
	private String webServerPort = "80";
	private String url = "";
	private String connectorport = "none" ;
	private String user = "none" ;
	private String password = "none" ;
	private String serverHostName  = null;
	private String serverName = null;
	private String nodeName = null;
	private String ssl = null;
	/**
	 * Set from the ssl parameter; returnMeasures uses it to choose between the HTTPS and the plain
	 * branch.
	 */
	public boolean isSsl = false;

	// key is the first token of a line, value is the rest of the line from the last poll
	private Hashtable lastMeasure = new Hashtable();

	public WASConnPoolTest(String[] parameters)
	{
		super(parameters);
		// Eight matches the eight Doubles that computeMeasures adds for each key.
		setMeasureCount(8);
		this.webServerPort = this.getValueForParam("appport");
		this.serverHostName = this.getValueForParam("serverhostname");
		this.nodeName = this.getValueForParam("nodename");
		this.serverName = this.getValueForParam("servername");
		this.connectorport = this.getValueForParam("connectorport") ;
		this.user = this.getValueForParam("user") ;
		this.password = this.getValueForParam("password") ;
		this.ssl = this.getValueForParam("ssl") ;
		// Only the text "true", in any case, enables HTTPS; null or any other value gives plain
		// http.
		if("true".equalsIgnoreCase(ssl)){
			url = "https://";
			isSsl = true;
		}
		else
		{
			url = "http://";
		}
		// Encoded once here so the values can be appended straight into the query string;
		// returnMeasures decodes user again before building the Basic header.
		this.nodeName = URLEncoder.encode(this.nodeName);
		this.serverHostName = URLEncoder.encode(this.serverHostName);
		this.serverName = URLEncoder.encode(this.serverName);
		this.user = URLEncoder.encode(this.user);
		// From here on password holds the encrypted form; returnMeasures URL-encodes that form
		// into the query and decrypts it only for the Authorization header.
		this.password = EgCrypt.encrypt(password, true);
	}

	public static void main(String[] parameters)
	{
	}
	
	/** virtual method
	*
	*/
	public void computeMeasures(Hashtable parameters)
	{
		ArrayList values = returnMeasures();
		// A failed poll reports an empty measure and drops every stored line, so the next good
		// poll starts each key again from a baseline instead of diffing across the gap.
		if(values == null || values.size() == 0)
		{
			this.addNewMeasure(null) ;
			this.lastMeasure = new Hashtable();
			return;

		}
		for(int i=0; i < values.size(); i++)
		{
		    ArrayList measures = new ArrayList();
		    String value = (String)values.get(i);
		    if ( value == null || value.length() <= 0){continue;}
		    // Only the first two colon-separated tokens are used: "pool1:a:b" gives key "pool1"
		    // and line "a", and the rest is ignored.
		    StringTokenizer stringTokenizer = new StringTokenizer (value,":");
		    if(stringTokenizer.countTokens() < 2)
			{
				System.out.println("Error in WASConnPoolTest for line " +value + " for "+ targetHost+ " " + portNo);
				continue;
			}
		    String key  = stringTokenizer.nextToken();
	                String line = stringTokenizer.nextToken(); 
		    String oldLine = (String)lastMeasure.get(key);
		    // First sighting of a key: its line is stored as the baseline and only an empty
		    // measure is reported, because there is nothing to subtract yet.
		    if ( oldLine == null || oldLine.length() <= 0 )
			{
				this.addNewMeasure(null) ;
			this.lastMeasure.put(key,line);
				continue;
			}

		                StringTokenizer stringTokenizer1 = new StringTokenizer (line,",");
		                StringTokenizer oldStringTokenizer = new StringTokenizer (oldLine,",");

		    try
		    {
				// A line with a count other than eight is skipped without replacing the stored
				// line, so the next poll diffs against the older baseline.
				if(stringTokenizer1.countTokens() != 8 || oldStringTokenizer.countTokens() != 8)
				{
					continue;
				}
				// values 1-5 and 8 are reported as the change since the last poll,
				// values 6 and 7 as they are

				{
				double pC =   Double.parseDouble(stringTokenizer1.nextToken());
				double oldPc =   Double.parseDouble(oldStringTokenizer.nextToken());
				// Example: pC 120 and oldPc 100 give 20; a drop such as 10 after 100, or any
				// negative input, gives the marker value -5.
				double poolCount = (pC >= 0 && oldPc >= 0 && (pC - oldPc >= 0))  ?  (pC - oldPc): -5;
				
		                double ac =   Double.parseDouble(stringTokenizer1.nextToken());
				double oldAc =   Double.parseDouble(oldStringTokenizer.nextToken());
				double allocateCount = (ac >= 0 && oldAc >= 0 && (ac - oldAc >= 0))  ? (ac - oldAc) : -5;
				
				double rc  =   Double.parseDouble(stringTokenizer1.nextToken());
				double oldRc =   Double.parseDouble(oldStringTokenizer.nextToken());
				double returnCount = (rc >= 0 && oldRc >= 0  && (rc - oldRc >= 0))  ? (rc - oldRc) : -5;
			
				double twc  =   Double.parseDouble(stringTokenizer1.nextToken());
				double oldTwc =   Double.parseDouble(oldStringTokenizer.nextToken());
				double threadsWaiting = (twc >= 0 && oldTwc >= 0 && (twc - oldTwc >= 0)) ?  (twc - oldTwc) : -5;
				
				double ttc =   Double.parseDouble(stringTokenizer1.nextToken());
				double oldTtc =   Double.parseDouble(oldStringTokenizer.nextToken());
				double threadTtt = (ttc >= 0 && oldTtc >= 0 && (ttc - oldTtc >= 0)) ?  (ttc - oldTtc)  : -5;

				double fsi =   Double.parseDouble(stringTokenizer1.nextToken());
				// The old value is parsed only to advance the old tokenizer in step and to fail on
				// non-numeric text; only the current value is reported.
				Double.parseDouble(oldStringTokenizer.nextToken());
			        double formSize = fsi;

				double lsi =   Double.parseDouble(stringTokenizer1.nextToken());
				Double.parseDouble(oldStringTokenizer.nextToken());
			        double liveSessions = lsi;

				double tli =   Double.parseDouble(stringTokenizer1.nextToken());
				double tlii =   Double.parseDouble(oldStringTokenizer.nextToken());
				double requestTime = (tli >= 0 && tlii >= 0 && (tli - tlii >= 0)) ? (tli - tlii) : -5;
				
				// Only a positive difference is scaled: 2345 becomes 2.345 and round gives
				// "2.3450", parsed back to 2.345; 0 and -5 pass through unchanged.
				if (requestTime > 0 )
				{
					requestTime = Double.parseDouble(round(requestTime/(1000),4) );
				}
				measures.add(new Double(poolCount));
				measures.add(new Double(allocateCount));
				measures.add(new Double(returnCount));
				measures.add(new Double(threadsWaiting));
				measures.add(new Double(threadTtt));
				measures.add(new Double(formSize));
				measures.add(new Double(liveSessions));
				measures.add(new Double(requestTime));

				// The stored line is replaced only after all eight values parse; if a parse
				// throws, the catch below leaves the previous baseline in place.
				addNewMeasure(key,measures);
				this.lastMeasure.put(key,line);
		         	 }
		    }
		    catch (Exception e2)
		    {
				System.out.println("Exception line is " + value);
				e2.printStackTrace();
		    }
		}	
		return;
	}
	/** 
	* private method. 
	* Action this method returns the lines of the JSP response
	*/

	private ArrayList returnMeasures()
	{
		// Returns null on exception, timeout, a status other than 200 or an empty body;
		// computeMeasures treats null and an empty list alike.
		HttpURLConnection uc = null;
		ArrayList values = new ArrayList();
		URL u = null;

		String str = url +  targetHost +":"+webServerPort;
		String connectURI = null;

		try{
			// If encoding throws, connectURI stays null, new URL then fails in the try below, and
			// the method returns null.
			connectURI = str + "/" +uri +"?module=connectionPoolModule&hostname="+serverHostName+"&connectorport="+connectorport+"&user="+user+"&password="+ EgURLEncoder.encode(password, "UTF-8") +  "&server="+ serverName +"&nodename="+ nodeName;
		}catch(UnsupportedEncodingException ex){ex.printStackTrace();}
		// same as connectURI, with the password masked for logging
		String logURI = str + "/" +uri +"?module=connectionPoolModule&hostname="+serverHostName+"&connectorport="+connectorport+"&user="+user+"&password=****&server="+ serverName +"&nodename="+ nodeName;
		System.out.println("Measure url for WASConnPoolTest  = " + logURI);
		// Registering the provider and the handler package are JVM-wide settings, repeated on
		// every HTTPS poll.
		if (isSsl){
			//SSL CUSTOMIZATION
		    Security.addProvider(new Provider());
		    System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
	
		     SSLSocketFactory sslsocketfactory = (SSLSocketFactory)SSLSocketFactory.getDefault();
		try {
		KeyManager[] keyManagers = null;
		TrustManager[] trustManagers = null;

			SSLContext sc  = SSLContext.getInstance("SSL");
			// With null key and trust manager arrays the context falls back to the provider's
			// default managers.
			sc.init(keyManagers, trustManagers, new SecureRandom());
			// This sets the default factory for all later connections made through this
			// HttpsURLConnection class, not just this one.
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

			u = new URL(connectURI);

			uc = (HttpURLConnection)u.openConnection();
			// The header is sent only when a user other than "none" is configured; user is
			// URL-decoded and password decrypted to rebuild the plain "user:password" pair.
			if ( user != null && !user.equalsIgnoreCase("none") )
			{
				String up =  URLDecoder.decode(user) + ":" +  EgCrypt.decrypt(password);
                		String encodedUP = new BASE64Encoder().encode(up.getBytes());
                		uc.setRequestProperty("Authorization", "Basic " +  encodedUP);
			}
			
		            // timeout, in milliseconds, bounds the connect here and the wait for the
		            // response in checkForTimeout.
		            uc.setConnectTimeout((int) timeout);
		            uc.connect();

			// code and data are read from the thread only when checkForTimeout reports it finished
			// in time.
			ConnectionThread theThread = new ConnectionThread(uc,false);
			ArrayList lines = null;
			int code = 0;
			boolean completed = checkForTimeout(theThread);
			if (completed)
			{
					code = theThread.code;
					lines = theThread.data;

			}
			uc.disconnect();
			uc = null;
			if ( ! completed || (code != 200 ))
			{	return null;}

			if ( lines == null || lines.size() == 0){return null;}
			for ( int i = 0; i < lines.size(); i++ )
			{
				String mesr = (String)lines.get(i);
				// In the HTTPS branch a repeated line is kept once; the plain branch below keeps
				// every line.
				if (!values.contains(mesr))	
					values.add(mesr);
			}
		}
		catch (Exception e) 
		{
			if (uc != null) uc.disconnect();
			e.printStackTrace();
			System.out.println( "WASConnPoolTest Error " + e.toString()  + " " +  logURI );
			return null;
		}
		}
		    //Normal connection
		else
		{
			try
			{	
				u = new URL(connectURI);			
				uc = (HttpURLConnection)u.openConnection(); 
				if ( user != null && !user.equalsIgnoreCase("none") )
				{
					String up =  URLDecoder.decode(user) + ":" +  EgCrypt.decrypt(password);
            		String encodedUP = new BASE64Encoder().encode(up.getBytes());
                  	uc.setRequestProperty("Authorization", "Basic " +  encodedUP);
				}

			   	uc.setConnectTimeout((int) timeout);
			   	uc.connect();
				ConnectionThread theThread = new ConnectionThread(uc,false);
				ArrayList lines = null;
				int code = 0;
				boolean completed = checkForTimeout(theThread);
				if (completed)
				{
					code = theThread.code;
					lines = theThread.data;
				}

				uc.disconnect();
				uc = null;
				if ( ! completed || (code != 200 ))
				{	return null;}

				if ( lines == null || lines.size() == 0){return null;}

				for ( int i = 0; i < lines.size(); i++ )
				{
					values.add((String)lines.get(i));
				}
				
			}
		catch (Exception e) 
			{
			if (uc != null)
					uc.disconnect();
			e.printStackTrace();
			System.out.println( "WASConnPoolTest Error " + e.toString()  + " " +  logURI );
			return null;

			  }
		}
		System.out.println("The measures from the jsp are " + values);
		return values;
	}
		
	/**
	 * Sleeps in steps of at most 250 ms and returns true on the first check that finds the thread
	 * done. Example with timeout 600: waits 250, 250, then a trimmed 100, and on reaching 600
	 * interrupts and stops the thread and returns false. At least one 250 ms step always runs,
	 * even with a timeout of 0.
	 */
	private boolean checkForTimeout(ConnectionThread theThread)
	{
	        long amountTime = 0;
		long waitfor1 = 250;
		while (true)
		{
			suspendForPeriod(waitfor1);
			if (theThread.done)
				return true;
			amountTime +=waitfor1;
			if (amountTime < timeout)
			{
				long toWaitNow = waitfor1;
				// fill the gap
				long toGo = timeout - amountTime;	
				if (toGo < toWaitNow)
					toWaitNow = toGo;
				waitfor1 = toWaitNow;
				if (waitfor1 <= 0)
				{
					theThread.interrupt();
					Thread.currentThread().yield();
					theThread.stop();
					return false;
				}
			}
			else
			{
				theThread.interrupt();
	                    		Thread.currentThread().yield();
				theThread.stop();
				return false;
			}
		}
	}

    /**
     * Returns the value as text rounded half up on magnitude, with the sign kept apart. Example:
     * 2.0 at 4 places becomes 2.00005, elem2 0.00005 gives 10000 and then "2.0000", so the padding
     * step keeps elem2 above zero and the digits are always printed.
     */
    public String round(double dbl, int places)
    {
        String result = "";
        if (places <= 0)
        {
            if (dbl > 0)
            {
                // 0.49 --> (int) (0.99) --> 0
                // 0.50 --> (int) (1.00) --> 1
                result = result + (int) (dbl + 0.5);
            }
            else
            {
                // -0.49 --> (int) -(0.49 + 0.5) --> 0
                // -0.50 --> (int) -(0.50 + 0.5) --> -1
                result = "" + (int) -(-dbl + 0.5);
            }
        }
        else
        {
            // if number is negative put minus sign at the start
            if (dbl < 0)
            {
                // Working on the magnitude makes the padding below round -1.23456 to "-1.2346"
                // rather than toward zero.
                result = result + "-";
                dbl = -dbl;
            }

            // pad to accomadate rounding
            dbl += 0.5 * Math.pow(10, -places);
            // put up to here value before decimal
            long elem1 = (long) dbl;
            // remove left hand side
            double elem2 = dbl - elem1;
            // add the left hand side
            result = result + elem1;

            // if there is anything after decimal point
            // add 1 to it so that leading zeros survive the conversion
            // to a whole number, then strip that 1 again
            // i.e.,    places  =  4
            //          elem2   =  0.0256
            // 1.0256 * 10000 gives 10256
            // on stripping of 1st digit results 0256
            if (elem2 > 0)
            {
                elem2 = elem2 + 1;
                // remove anything after places
                elem2 = elem2 * Math.pow(10, places);
                //
                long num = (long)elem2;
                // The string always starts with the added 1, so substring(1) keeps exactly the
                // requested places digits.
                String elem3 = "" + num;
                // place a . after first digit
                result = result + "." + elem3.substring(1);
            }

        }
        return result;
    }

	/**
	 * Sleeps until the clock reaches start plus waitfor1; if sleep ends early, for example by
	 * interrupt, it sleeps again for the rest. A zero or negative period returns at once, and an
	 * interrupt is printed and otherwise ignored.
	 */
	private void suspendForPeriod(long waitfor1)
	{
		long wakeAt =System.currentTimeMillis() + waitfor1; 
		boolean go = waitfor1 > 0;
		while (go)
		{	
			try
			{
				Thread.sleep(waitfor1);
			}
			catch (Exception e2)
			{
				System.out.println(e2);
			}
    			long toGo =  wakeAt - System.currentTimeMillis();
			if ( toGo > 0)
			{
				waitfor1 = toGo;
			}
			else
			{
				go = false;	
			}
		}
		return;
	}
}
