/*
 * Fetches the ObjectRequestBroker configuration values over HTTP or HTTPS and reports them as one
 * row of 15 measures. The constructor resolves the parameters, falling back from the dmgr host and
 * port to the server's own, and turns the timeout parameter from minutes into milliseconds.
 * computeMeasures calls returnValues, which builds the query URL, runs the request on a
 * ConnectionThread and waits through checkForTimeout and suspendForPeriod, then keeps only the
 * tagged lines of the reply. A reply is reported only when it holds exactly 15 tagged values.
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

public class WASORBService_cf extends GenericTest 
{
	private String uri = "egurkha/egurkha/EgWASConfigAPI";
	private String webServerPort = "80";
	private String url = "";
	private String connectorPort = "none";
	private String serverName = null;
	private String nodeName = null;
	private String user = "none";
	private String password = "none";
	private String serverHostName = null;
	private String ssl = null;
	public boolean isSsl = false;
	String dmgrHostName	=	"none";
	String dmgrConnectorPort = "none";	
	long timout = 6L;
	boolean debug = false;

	public WASORBService_cf (String[] args)
	{
		super (args);

		//Store the number of expected measures.
		setMeasureCount (15);
	
		
		webServerPort = getValueForParam ("appport");
		serverHostName = getValueForParam ("serverhostname");
		nodeName = getValueForParam("nodename");
		serverName = getValueForParam("servername");
		connectorPort = getValueForParam("connectorport");
		user = getValueForParam ("user");
		password = getValueForParam ("password");
		ssl = getValueForParam ("ssl");
		dmgrHostName = getValueForParam("dmgrhostname");
		dmgrConnectorPort = getValueForParam("dmgrconnectorport");
		// A dmgr host that is null, blank, "none" or "null" in any case falls back to
		// serverHostName, read before that value is encoded, so the host is URL-encoded exactly
		// once below; the connector port falls back the same way.
		if(dmgrHostName==null||dmgrHostName.trim().length()==0||dmgrHostName.equalsIgnoreCase("NONE")||dmgrHostName.equalsIgnoreCase("NULL")) 
		{
		dmgrHostName = serverHostName;
		}
		if(dmgrConnectorPort==null||dmgrConnectorPort.trim().length()==0||dmgrConnectorPort.equalsIgnoreCase("NONE")||dmgrConnectorPort.equalsIgnoreCase("NULL")) 
		{
		dmgrConnectorPort = connectorPort;
		}
		// The timeout parameter is read as minutes: "5" gives 5*60*1000 = 300000 ms, an empty or
		// missing value gives the 6-minute default of 360000 ms, and a non-numeric value leaves
		// timeout at its earlier value before the same scaling.
		String to = getValueForParam ("timeout");
		if (to != null && to.length() != 0) 
		{
			try {
				timeout = Long.parseLong (to);
			}
			catch (Exception e) { }
		}
		else
		{
			timeout = 6L; //default to 6 minutes
		}
		timeout = timeout * 60 * 1000;

		String dbg = getValueForParam ("debug");
		// Only "true" in any case turns on the extra progress output in returnValues and
		// checkForTimeout.
		if (dbg != null && dbg.equalsIgnoreCase ("true")) {
			debug = true;
		}
		if ("true".equalsIgnoreCase(ssl)) {
			url = "https://";
			isSsl = true;
		}
		else
		url = "http://";
	
		serverHostName = URLEncoder.encode(serverHostName);
		user = URLEncoder.encode(user);
		// The password is kept in the form EgCrypt.encrypt returns; returnValues sends it in the
		// query and decrypts it for the Basic header.
		password = EgCrypt.encrypt(password, true);
		dmgrHostName = URLEncoder.encode(dmgrHostName);
	}
	
	
	public void computeMeasures (Hashtable params)
	{
		try{
			ArrayList al = returnValues();
			ArrayList rawMeasures = new ArrayList();
             // A null list from returnValues, meaning a timed-out, non-200, empty or failed reply,
             // sets configError; so does any exception, such as a null line in the list.
             if (al != null) { 
				String line;
				 int size = al.size();
				int measureCount = 0;
				for (int i=0; i<size; i++) 
				{
					line = ((String)al.get(i)).trim();
					int s = line.length();
					// Only lines that begin with the 11-character tag "[eGMeasure]" count; other
					// lines are ignored.
					if (line.startsWith("[eGMeasure]")) 
					{
						line = line.substring(11,s);
						
						// Remove extra [] braces from the final Value sent to server
						try
						{
							// One pair of outer brackets is removed and an empty value becomes
							// "-", e.g. "[eGMeasure][42]" gives "42" and "[eGMeasure][]" gives
							// "-".
							if(line != null && line.startsWith("[") && line.endsWith("]"))
							{
								line = line.substring( 1, line.length() - 1 );
							}
										
							if (line != null && line.length() == 0)
								line = "-";
							
						}
						catch(Exception e) { line = "-"; }
						
						rawMeasures.add(line);
						measureCount++;
					}
					
				}
				// A reply with any other number of tagged values reports nothing and does not set
				// configError; the values are added in reply order as one row.
				if (measureCount == 15) 
				{
					int measureIterCount = 0;
					
					addNewMeasure(rawMeasures);
				}
				
			}
			else {
				//flag a configuration error
				configError = true;
			}
		} catch (Exception e) {
			configError = true;
			System.out.println ("Exception: WASORBService_cf.computeMeasures():"+e.toString());
			e.printStackTrace();
		}
	}

	private ArrayList returnValues()
	{
		HttpURLConnection conn = null; URL theURL= null; 
		// The request goes to targetHost on webServerPort, while hostname and connectorport in the
		// query carry the dmgr values resolved in the constructor.
		String theBaseURL = url + this.targetHost + ":" + this.webServerPort;
	 	String u=null; 
		ArrayList al = null;
		ArrayList temp = new ArrayList();

		try 
		{
			u = theBaseURL + "/" + uri + "?beanName=ObjectRequestBroker&hostname="+dmgrHostName+"&connectorport="+dmgrConnectorPort+"&user="+user+"&password="+EgURLEncoder.encode(password, "UTF-8")+"&server="+serverName+"&nodename="+nodeName ;
		}
		catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		System.out.println ("Measure url for WASORBService_cf  = " + hidePassword(u));
		
		if (isSsl) 
		{
			// Each possible HttpsURLConnection type gets the socket factory of a context built on
			// MyX509TrustManager with no key managers, and a MyHostnameVerifier.
			Provider p = new Provider();
			Security.addProvider(p);

			// Modify java.protocol.handler.pkgs property
			System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");

			SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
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
				if(user!=null && !user.equalsIgnoreCase("none")) 
				{
					String userPassword = URLDecoder.decode(user)+":"+EgCrypt.decrypt( password );
					String encoding = new BASE64Encoder().encode ( userPassword.getBytes() );
					conn.setRequestProperty  ("Authorization", "Basic " + encoding);
				}
			
				// The wait for the response is bounded by checkForTimeout; code and data are read
				// from the thread only if it finished in time.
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
				// A timeout, a status other than 200 or an empty body returns null, which
				// computeMeasures treats as a configuration error.
				if (!exePerformed || code != 200) {
					if(debug) {
					System.out.println("WASORBService_cf timing out or invalid response code:"+code);
					}
					return null;
				}
				
				//No data returned
				if (al == null || al.size() == 0) {
					if(debug) {
					System.out.println("WASORBService_cf data null or empty data");
					}
					return null;
				}
				// Every line is copied in order, duplicates included; the list is printed in full
				// before it is returned.
				for (int count = 0; count < al.size(); count++) 
				{
						String aConnectMeasure = (String)al.get (count);
						
						temp.add (aConnectMeasure);
				
				}                                      
				

			}
			catch (Exception e) {
				if(conn!=null) {
					conn.disconnect();
				}
				e.printStackTrace();
				System.out.println("WASORBService_cf Error " + e.toString() + " " +hidePassword(theURL.toString()) );
				return null;
			}
		}
		else 
		{
			try 
			{
				theURL =new URL(u);
				conn = (HttpURLConnection)theURL.openConnection();
				// Basic authentication is added only when a user was given; the URL-decoded user
				// and decrypted password are joined as "user:password" and Base64-encoded.
				if(user!=null && !user.equalsIgnoreCase("none")) {
					String userPassword = URLDecoder.decode(user)+":"+EgCrypt.decrypt( password );
					String encoding = new BASE64Encoder().encode ( userPassword.getBytes() );
					conn.setRequestProperty  ("Authorization", "Basic " + encoding);
				}
			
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
					if(debug) {
					System.out.println("WASORBService_cf timing out or invalid response code:"+code);
					}
					return null;
				}
				
				//No data returned
				if (al == null || al.size() == 0) {
					if(debug) {
					System.out.println("WASORBService_cf data null or empty data");
					}
					return null;
				}
				
				for (int count = 0; count < al.size(); count++) 
				{
						String aConnectMeasure = (String)al.get (count);
						
						temp.add (aConnectMeasure);
				
				}                                      
				

			}
			catch (Exception e) {
				if(conn!=null) {
					conn.disconnect();
				}
				e.printStackTrace();
				System.out.println("WASORBService_cf Error " + e.toString() + " " + hidePassword(theURL.toString()));
				return null;
			}

		}	

		System.out.println("The measures from the jsp are "+temp);
		return temp;
	}

	//Masks the password parameter of a URL before it is logged
	private String hidePassword(String s)
	{
		if (s == null)
			return null;
		// Masks everything from "password=" to the next "&" or the end before a URL is printed.
		return s.replaceAll("password=[^&]*", "password=****");
	}
	
	
	/**
	 * Polls the thread's done flag every 250 ms and returns true once it is set. Each step adds a
	 * full 250 ms to the count, so with the default 360000 ms the thread gets 1440 polls; after
	 * that it is interrupted and stopped and false is returned.
	 */
	private boolean checkForTimeout(ConnectionThread task)
	{
		long total_time = 0;
		
		long sleepPeriod = 250;    //250 ms
		if(debug) {
					System.out.println("WASORBService_cf Check for timeout begin:"+System.currentTimeMillis());
					}
		while( true )
		{
			//Wait sleepPeriod time
			suspendForPeriod( sleepPeriod );
			
			//Is the thread done yet? If so return true.
			
			if ( task.done ){
				if(debug) {
				System.out.println("WASORBService_cf Executed Successfully :"+System.currentTimeMillis());
				}
				return true;
			   }
			// total amount of time we have already slept
			total_time += sleepPeriod;

			//Still running. Check for timeout. If we are timed_out, exit loop.
			if ( total_time >= timeout )
				break;
		}
		if(debug) {
					System.out.println("WASORBService_cf Timed and killed the thread :"+System.currentTimeMillis());
					}
         


		//Thread no longer needed
		task.interrupt();
		Thread.currentThread().yield();
		task.stop();
		if(debug) {
					System.out.println("WASORBService_cf Timed out and hence going to kill the thread :"+System.currentTimeMillis() );
					}
            
    	//Timed out
    	return false;
    }


 /**
  * Returns val as text with places decimals by adding half a unit in the last place and
  * truncating; e.g. round(1.23456, 4) adds 0.00005 to get 1.23461, writes the whole part "1", then
  * (0.23461+1)*10000 = 12346 loses its leading 1 to give "2346", so "1.2346".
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

   
   
   private void suspendForPeriod( long suspend_time )
    {
        
        //Find the critical suspend time
        long critical_suspend_time =
                             System.currentTimeMillis() + suspend_time;

        // Sleeps until the deadline fixed on entry; an interrupted or early wake-up recomputes
        // what is left and sleeps again, so it never returns early.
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
	/**
	 * Builds the test from the command-line arguments and runs a single poll with an empty
	 * parameter table, which computeMeasures does not read.
	 */
	public static void main(String[] args)
	{
		//test the Measure
		WASORBService_cf l = new WASORBService_cf (args);
		l.computeMeasures (new Hashtable());
	}
}
