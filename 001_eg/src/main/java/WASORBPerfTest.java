/*
 * Polls an HTTP or HTTPS endpoint for ORB performance lines and turns each line into four measures
 * keyed by a test name. The constructor reads and encodes the connection parameters once.
 * computeMeasures calls returnMeasures, which builds the query URL, runs the request on a
 * ConnectionThread and waits for it through checkForTimeout and suspendForPeriod. Three of the
 * four measures are differences from the previous line for the same test, so lastMeasure carries
 * state between calls and the first sample of each test only seeds it.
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

public class WASORBPerfTest extends GenericTest
{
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
	
	//Hashtable to keep hold of the previous values
	private Hashtable lastMeasure = new Hashtable();

	public WASORBPerfTest(String[] args)
	{
		super(args);

		//Store the number of expected measures.
		setMeasureCount(4);
	
		// Each parameter is read before any encoding; the host, node, server and user values are
		// URL-encoded afterwards because returnMeasures pastes them into the query string
		// unchanged.
		webServerPort = getValueForParam ("appport");
		serverHostName = getValueForParam ("serverhostname");
		nodeName = getValueForParam ("nodename");
		serverName = getValueForParam ("servername");
		connectorport = getValueForParam ("connectorport");
		user = getValueForParam ("user");
		password = getValueForParam ("password");
		ssl = getValueForParam ("ssl");
		if ("true".equalsIgnoreCase(ssl)) 
		{
			url = "https://";
			isSsl = true;
		}
		else
		{
			url = "http://";
		}
		nodeName = URLEncoder.encode(nodeName);
		serverHostName = URLEncoder.encode(serverHostName);
		serverName = URLEncoder.encode(serverName);
		user = URLEncoder.encode(user);
		// The password is kept only in the form EgCrypt.encrypt returns; returnMeasures sends that
		// form in the query and calls EgCrypt.decrypt when it builds the Basic authorization
		// header.
		password = EgCrypt.encrypt(password, true);
	}

	public static void main(String[] args)
	{
	}

	public void computeMeasures (Hashtable params)
	{
		//Get the data using the connect method.
		ArrayList al = returnMeasures();
		// A failed or empty poll reports one blank measure and drops every stored previous value,
		// so differences are never taken across a gap in the data.
		if (al == null || al.size() == 0)
		{
			//generate a blank measure
			addNewMeasure((ArrayList)null);
			//Clear the lastMeasure stuff as well
			lastMeasure = new Hashtable();
			return;
		}

		//Each line holds the 4 raw values of one test
		for (int line = 0; line < al.size(); line++)
		{
			String s = (String)al.get(line);
			ArrayList measures = new ArrayList();
			if (s != null && s.length() > 0)
			{
				//Now try to get the previously stored measure rawValue
				StringTokenizer st = new StringTokenizer (s, ":");

				// A line must hold a test name and a value part separated by a colon, e.g.
				// "t1:3500,12,800,9000"; anything shorter is logged and skipped.
				if (st.countTokens() < 2)
				{
					System.out.println ("Error in WASORBPerfTest for line "+s+" for "+targetHost+" "+portNo);
					continue;
				} 
				String testName = st.nextToken();
                 
                String subject = st.nextToken();
				String oldSubject = (String)lastMeasure.get (testName);

				// First sample for this test: a blank measure is reported and the value part is
				// stored so the next poll has something to subtract.
				if (oldSubject == null || oldSubject.length() <= 0)
				{
					//this is the first time, so lastMeasure 
					//will be blank - this is first sample, so
					//just save the measure as lastMeasure
					addNewMeasure((ArrayList)null);
					lastMeasure.put (testName, subject);
					continue;
				}

				StringTokenizer oldSubjectTokens = new StringTokenizer (oldSubject, ",");
				StringTokenizer newSubjectTokens = new StringTokenizer (subject, ",");
				
				try
				{
                    // Both the new and the stored value parts need exactly four comma-separated
                    // numbers; otherwise the line is skipped without reporting and without
                    // replacing the stored value.
                    if (newSubjectTokens.countTokens() != 4 || oldSubjectTokens.countTokens() != 4)
                    {
                        continue;
                    }
    				double newRval = Double.parseDouble (newSubjectTokens.nextToken());
	    			double oldRval = Double.parseDouble (oldSubjectTokens.nextToken());
		    		// -5 marks a value that cannot be given: either raw value is negative or the
		    		// counter went down since the last poll.
		    		double myRval = -5;
                    if(newRval>=0 && oldRval>=0) {
                       if ((newRval - oldRval) >= 0)
                       {
			              myRval = (newRval - oldRval);
		               }
                    }   
                    if (myRval >= 0)
			    	{
				    	// Only a valid difference is scaled; e.g. old 1000 and new 3500 give 2500,
				    	// then 2.5 after dividing by 1000, which round keeps to four places. The
				    	// fourth number below is handled the same way.
				    	myRval = myRval / 1000;
					    String myRvalS = round (myRval, 4);
				    	myRval = Double.parseDouble (myRvalS);
			    	}

                    newRval = Double.parseDouble (newSubjectTokens.nextToken());
			    	oldRval = Double.parseDouble (oldSubjectTokens.nextToken());
                    double myRval2 = -5;
                    if(newRval>=0 && oldRval>=0) {
                       if ((newRval - oldRval) >= 0)
                       {
			              myRval2 = (newRval - oldRval);
     		           }
                    }   

                    // The third number is reported as read, not as a difference, but the stored
                    // token is still consumed so both tokenizers stay aligned for the fourth
                    // number.
                    double bytesReceived = Double.parseDouble(newSubjectTokens.nextToken());
                    //Ignore the old value of bytesReceived
                    Double.parseDouble(oldSubjectTokens.nextToken());
                    double myRval3 = bytesReceived; 

                    newRval = Double.parseDouble (newSubjectTokens.nextToken());
                    oldRval = Double.parseDouble (oldSubjectTokens.nextToken());
                    double myRval4 = -5;
                    if(newRval>=0 && oldRval>=0) {
                       if ((newRval - oldRval) >= 0)
                       {
			             myRval4 = (newRval - oldRval);
  		               }
                   }  
                   if (myRval4 >= 0)
	    			{
		    			myRval4 = myRval4 / 1000;
			    		String myRvalS = round (myRval4, 4);
				    	myRval4 = Double.parseDouble (myRvalS);
			    	}
					// Measures are added in the order second difference, third raw value, first
					// scaled difference, fourth scaled difference, so the reported order differs
					// from the order of the numbers in the line.
					measures.add (new Double (myRval2));
                    measures.add (new Double (myRval3));
                    measures.add (new Double (myRval));
                    measures.add (new Double (myRval4));
   				    // The measure is reported and the stored value part advanced only after all
   				    // four numbers parse; a parse failure jumps to the catch and leaves the old
   				    // value for the next poll.
   				    addNewMeasure (testName, measures);

					//Update lastMeasure with subject
					lastMeasure.put (testName, subject);
				}
				catch (Exception e)
				{
					System.out.println ("Exception line is "+s);
					e.printStackTrace();
				}	
			}
		}
	}
	/**
	 * Connect to the URL and load the page to get the measure lines
	 */
	private ArrayList returnMeasures()
	{
		HttpURLConnection conn = null;
		URL theURL = null;
		String u = null;
		ArrayList al = null;
		ArrayList connectValue = new ArrayList();
		
		String theBaseURL = url + this.targetHost + ":" + this.webServerPort;
		try 
		{
			u = theBaseURL + "/" + uri + "?module=orbPerfModule&hostname="+serverHostName+"&connectorport="+connectorport+"&user="+user+"&password="+EgURLEncoder.encode(password, "UTF-8")+"&server="+serverName+"&nodename="+nodeName ;
		}
		catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		System.out.println ("Measure url = " + hidePassword(u));
		
		
		if (isSsl) 
		{
		// The provider and protocol handler package are set before the connection is opened, so
		// the connection may be either the com.sun.net.ssl or the javax.net.ssl HttpsURLConnection
		// type; both are handled below.
		Provider p = new Provider();
		Security.addProvider(p);

        // Modify java.protocol.handler.pkgs property
        System.setProperty("java.protocol.handler.pkgs",
        "com.sun.net.ssl.internal.www.protocol");

        SSLSocketFactory factory =
            (SSLSocketFactory) SSLSocketFactory.getDefault();
        SSLContext sc = null;
			try 
			{
				MyX509TrustManager trustManager = new MyX509TrustManager();
				KeyManager[] km = null;
                TrustManager[] tm = new TrustManager[1];
				tm[0] = trustManager;
				sc = SSLContext.getInstance("SSL");
				sc.init(km, tm, new SecureRandom());


				theURL =new URL(u);
				conn = (HttpURLConnection)theURL.openConnection();
				if (conn instanceof HttpsURLConnection) ((HttpsURLConnection) conn).setSSLSocketFactory(sc.getSocketFactory());
				else if (conn instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) conn).setSSLSocketFactory(sc.getSocketFactory());
				/* Set the Hostname Verifier */
				if (conn instanceof HttpsURLConnection) ((HttpsURLConnection) conn).setHostnameVerifier(new MyHostnameVerifier());
				else if (conn instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) conn).setHostnameVerifier(new com.sun.net.ssl.VerifierAdapter(new MyHostnameVerifier()));
				// Basic authentication is sent only when a user was given; the user is URL-decoded
				// back and the password decrypted, then "user:password" is Base64-encoded.
				if(user!=null && !user.equalsIgnoreCase("none")) 
				{
					String userPassword = URLDecoder.decode(user)+":"+EgCrypt.decrypt( password );
					String encoding = new BASE64Encoder().encode ( userPassword.getBytes() );
					conn.setRequestProperty  ("Authorization", "Basic " + encoding);
				}
			
				conn.setConnectTimeout((int) timeout);
				conn.connect();
				ConnectionThread ct = new ConnectionThread(conn,false);
				int code = 0;
				// Code and data are read from the thread only if it finished in time; a timeout, a
				// status other than 200 or an empty body all return null.
				boolean exePerformed = checkForTimeout(ct);
				if (exePerformed) {
					code = ct.code;
					al = ct.data;
				}
				ct = null;
				conn.disconnect();
				conn = null;
				if (!exePerformed || code != 200) {
					return null;
				}
				
				//No data returned
				if (al == null || al.size() == 0) {
					return null;
				}
				// In this HTTPS branch repeated lines are dropped, keeping the first occurrence;
				// the plain HTTP branch keeps every line.
				for (int count = 0; count < al.size(); count++) 
				{
						String aConnectMeasure = (String)al.get (count);
						if (!connectValue.contains (aConnectMeasure))
							connectValue.add (aConnectMeasure);
				
				}                                      
				return connectValue;
			}
			catch (Exception e) {
				if(conn!=null) {
					conn.disconnect();
				}
				e.printStackTrace();
				System.out.println("WASORBPerfTest Error " + e.toString() + " " +hidePassword(theURL.toString()) );
				return null;
			}
		}
		else 
		{
			try 
			{
				theURL =new URL(u);
				conn = (HttpURLConnection)theURL.openConnection();
				if(user!=null && !user.equalsIgnoreCase("none")) {
					String userPassword = URLDecoder.decode(user)+":"+EgCrypt.decrypt( password );
					String encoding = new BASE64Encoder().encode ( userPassword.getBytes() );
					conn.setRequestProperty  ("Authorization", "Basic " + encoding);
				}
			
				conn.setConnectTimeout((int) timeout);
				conn.connect();
				ConnectionThread ct = new ConnectionThread(conn,false);
				int code = 0;
				boolean exePerformed = checkForTimeout(ct);
				if (exePerformed) {
					code = ct.code;
					al = ct.data;
				}
				ct = null;
				conn.disconnect();
				conn = null;
				if (!exePerformed || code != 200) {
					return null;
				}
				
				//No data returned
				if (al == null || al.size() == 0) {
					return null;
				}
				for (int count = 0; count < al.size(); count++) 
				{
						connectValue.add ((String)al.get (count));
				}
				return connectValue;

			}
			catch (Exception e) {
				if(conn!=null) {
					conn.disconnect();
				}
				e.printStackTrace();
				System.out.println("WASORBPerfTest Error " + e.toString() + " " + hidePassword(theURL.toString()));
				return null;
			}
		}
	}

	//Masks the password parameter of a URL before it is logged
	private String hidePassword(String s)
	{
		if (s == null)
			return null;
		// Replaces everything from "password=" up to the next "&" or the end, e.g.
		// "&password=abc&server=s1" becomes "&password=****&server=s1".
		return s.replaceAll("password=[^&]*", "password=****");
	}

	 /**
	  * Polls the thread's done flag every 250 ms until it is set (true) or the slept total reaches
	  * timeout (false). The last sleep is shortened so the total lands on timeout, e.g. timeout
	  * 600 sleeps 250, 250, then 100. On timeout the thread is interrupted and stopped before
	  * returning.
	  */
	 private boolean checkForTimeout(ConnectionThread task)
	{
		long total_time = 0;
		
		long sleepPeriod = 250;    //250 ms

		while( true )
		{
			//Wait sleepPeriod time
			suspendForPeriod( sleepPeriod );
			
			//Is the thread done yet?  If so return true.
			if ( task.done )
				return true;

			// total amount of time we have already slept
			total_time += sleepPeriod;

			//Still running.  Check for timeout.  If we are timed_out, exit loop.
			if ( total_time >= timeout )
				break;
				
			
			//Check if less than sleep_period amount of time remaining
			long max_new_sleep = timeout - total_time;
			if ( max_new_sleep < sleepPeriod )
				sleepPeriod = max_new_sleep;


			if ( sleepPeriod <= 0 )
				break;
		}

		//Thread no longer needed
		task.interrupt();
		Thread.currentThread().yield();
		task.stop();
		
    	//Timed out
    	return false;
    }



	/**
	 * Formats val with exactly places decimals by adding half a unit in the last place and
	 * truncating. The +1 before scaling keeps leading zeros of the fraction: round(0.05, 4) gives
	 * 0.05005, then 1.05005*10000 = 10500, and "10500" minus its first digit is "0500", so
	 * "0.0500". For places <= 0 it rounds half away from zero to an int, e.g. 2.6 gives "3".
	 */
	public String round ( double val, int places) // This rounds upto given no of decimal places
	{
		String outVal = "";
		if (places <= 0)
		{
			return ("" + (int)(val+ (val > 0 ? 0.5 : -0.5)));
		}

		if (val < 0) 
		{
			outVal = outVal + "-";
			val = -val;
		}
	
		long value;

		val = val + 0.5 * Math.pow (10, -places);
	
		if (val >= 1)
		{	
			value = (long) val;
			outVal = outVal + value ;
			val = val - value;
		}
		else
		{
			outVal = outVal + "0";
		}

		if (val > 0)
		{
			value = (long) ((val + 1) * Math.pow (10, places));
			outVal = outVal + "." + ("" + value).substring(1);
		}
		return outVal;
	}

	/**
     * This method is used to suspend execution for designated intervals
     */
    private void suspendForPeriod( long suspend_time )
    {
        
        //Find the critical suspend time
        long critical_suspend_time =
                             System.currentTimeMillis() + suspend_time;

        // Sleeps until the deadline fixed on entry passes: an interrupted or early wake-up just
        // recomputes the remaining time and sleeps again, so the call never returns before
        // suspend_time has elapsed.
        while( true )
        {
            try
            {
                //If the thread is active, the following line will cause
                //the thread to suspend for suspend_time ms
                Thread.sleep( suspend_time );
            }
            catch (Exception e) {System.out.println( e );}
            finally
            {
                //Check if we have suspended long enough
                long current_time = System.currentTimeMillis();

                //Suspend_time is the amount of time needed to sleep
                suspend_time = critical_suspend_time - current_time;
                if ( suspend_time <= 0 )
                    break;
            }
        }       	
	}

}
