/*
 * Collects measure rows by sending one HTTP or HTTPS GET to a configuration page on the target
 * host and parsing the lines that come back. The constructor reads the test parameters, falls back
 * to the server's host and port for the deployment-manager values, converts the timeout to
 * milliseconds and encodes or encrypts the credentials. computeMeasures calls returnValues, which
 * builds the query, hands the open connection to a ConnectionThread and polls it through
 * checkForTimeout and suspendForPeriod until it finishes or the limit passes. Lines tagged
 * [eGMeasure] are grouped in sixes, the first of each group being the measure name, and passed to
 * addNewMeasure.
 */
import com.eg.EgURLEncoder;
import com.sun.net.ssl.HostnameVerifier;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.DataInputStream;
import java.io.DataOutputStream;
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

public class WASJMSProvider_cf extends GenericTest
{

	/**
	 * Path appended after host and port to form the request URL.
	 */
	private String uri;
	private String webServerPort;
	private String url;
	private String connectorPort;
	private String serverName;
	private String nodeName;
	private String user;
	private String password;
	private String serverHostName;
	/**
	 * Raw parameter text; only a case-insensitive "true" selects https and sets isSsl.
	 */
	private String ssl;
	public boolean isSsl;
	String  dmgrHostName;
	String dmgrConnectorPort;
	long timout;
	boolean debug ;

	/**
	 * The defaults assigned first are replaced by whatever getValueForParam returns, which may be
	 * null.
	 */
	public WASJMSProvider_cf(String args[]) {
		super(args);
	    uri= "egurkha/egurkha/EgWASConfigAPI";
		webServerPort = "80";
		url="";
		connectorPort="none";
		serverName=null;
		nodeName=null;
		user="none";
		password="none";
		serverHostName = null;
		ssl=null;
		isSsl = false;
		dmgrHostName="none";
		dmgrConnectorPort="none";
		timout = 6;
		debug =false;

		setMeasureCount(6);
		setConfigInfoTestFlag(true);

		// Check for Web Http Port
		webServerPort = getValueForParam("appport");

		serverHostName = getValueForParam("serverhostname");
		nodeName = getValueForParam("nodename");
		serverName = getValueForParam("servername");
		connectorPort = getValueForParam("connectorport");
		user = getValueForParam("user");
		password = getValueForParam("password");
		ssl = getValueForParam("ssl");
		dmgrHostName=getValueForParam("dmgrhostname");
		dmgrConnectorPort=getValueForParam("dmgrconnectorport");


		// Fall back to the server's values when no DMGR is specified
		if (dmgrHostName==null || dmgrHostName.trim().length()==0|| dmgrHostName.equalsIgnoreCase("NONE")||dmgrHostName.equalsIgnoreCase("NULL")) {
			dmgrHostName=serverHostName;
		}
		if (dmgrConnectorPort==null || dmgrConnectorPort.trim().length()==0|| dmgrConnectorPort.equalsIgnoreCase("NONE")||dmgrConnectorPort.equalsIgnoreCase("NULL")) {
			dmgrConnectorPort=connectorPort;
		}

		// The timeout parameter is in minutes: empty or missing gives 6, and text that does not
		// parse leaves timeout at the value it already held.
		String writetimeout = getValueForParam("timeout");
		if (writetimeout == null || writetimeout.length() == 0) {
			timeout = 6;
		} else {
			try {
				timeout = Long.parseLong(writetimeout);
			} catch (Exception e){}
		}
		// Milliseconds, compared against the sleep time added up in checkForTimeout; for example
		// "10" gives 10*60*1000 = 600000.
		timeout = timeout*60*1000;

		String debugNow = getValueForParam("debug");
		if (debugNow != null && debugNow.equalsIgnoreCase("true")) {
			debug = true;
		}


		if ("true".equalsIgnoreCase(ssl))
		{
			url = "https://";
			isSsl = true;
		}
		else
			url = "http://";

		// URLEncoder.encode throws on null, so serverHostName and user must be set; dmgrHostName
		// is non-null whenever serverHostName is. The encrypted password goes into the query, and
		// it is decrypted again for the Basic header in returnValues.
		serverHostName = URLEncoder.encode(serverHostName);
		user = URLEncoder.encode(user);
		password = EgCrypt.encrypt(password, true);
		dmgrHostName = URLEncoder.encode(dmgrHostName);
	}

	/**
	 * A null result from returnValues marks a configuration error. Otherwise each value is trimmed
	 * of its outer brackets, with an empty value replaced by "-".
	 */
	public void computeMeasures(Hashtable params)
	{
		try {
			//Retrieving the string array
			ArrayList lines = returnValues();
			ArrayList measure = new ArrayList();


			if(lines != null){
				int len = lines.size();
				int state = -1,count=0;
				String line;
				for(int i=0;i<len;i++)
				{
					line = (String)lines.get(i);
					line = line.trim();
					int length = line.length();
					if (line.startsWith("[eGMeasure]"))
					{
						// The tag "[eGMeasure]" is 11 characters long, so "[eGMeasure][Q1]" gives
						// "[Q1]" and then "Q1", while "[eGMeasure][]" ends up as "-".
						String value = line.substring(11,length);

						try
						{
							if(value != null && value.startsWith("[") && value.endsWith("]"))
							{
								value = value.substring(1,(value.length()-1));
							}

							if(value!=null && value.length() == 0)
							{
								value = "-";
							}
						}
						catch(Exception v)
						{
							value = "-";
						}


						measure.add(value);
						count++;
					}

					// Every 6 values form one measure: the name followed by its values
					if (count == 6)
					{
						count = 0;
						// Removing the name leaves five values in the list that is handed over,
						// and a fresh list is started for the next group. Values left over after
						// the last complete group of six are dropped when the loop ends.
						String name = (String)measure.get(0);
						measure.remove(0);
						addNewMeasure(name,measure);
						measure = new ArrayList();
					}


				}//end of for
                       }
			else
			{
				configError=true;

			}
		}
		catch(Exception e)
		{
			configError=true;
			System.out.println("Exception: WASJMSProvider_cf.computeMeasures():"+e.toString());
			e.printStackTrace();

		}
	}	//end of computeMeasures()


	/**
	 * Returns the response lines, or null on a timeout, a non-200 code, an empty body or any
	 * exception.
	 */
	private ArrayList returnValues(){

		HttpURLConnection con= null;
	    DataOutputStream wr =null;
        DataInputStream rd = null;
        ArrayList data = new ArrayList();
		// The host comes from the inherited targetHost, while the port is the appport parameter.
		String baseurl = url + targetHost + ":" + webServerPort;
		String urlStr=null;


			try {
// Every value except the encrypted password is placed as already encoded; the password is
// URL-encoded here as UTF-8.
urlStr=baseurl+"/"+uri+"?beanName=JMSProvider"+"&hostname="+dmgrHostName+"&connectorport="+dmgrConnectorPort+"&user="+user+"&password="+ EgURLEncoder.encode(password,"UTF-8")+"&server="+serverName+"&nodename="+nodeName;
			} catch ( UnsupportedEncodingException pass) {
				pass.printStackTrace();
			}
			System.out.println("Measure url for WASJMSProvider_cf  = " + maskPassword(urlStr));
                        URL url =null;

			if (isSsl) {

				// The handler package property selects the https handler, so the connection may be
				// either HttpsURLConnection type; that is why each setting below checks both
				// types.
				Security.addProvider(new Provider());
				System.setProperty("java.protocol.handler.pkgs",
						 "com.sun.net.ssl.internal.www.protocol");
				SSLSocketFactory factory=(SSLSocketFactory)SSLSocketFactory.getDefault();


				HttpsURLConnection https=null;
				try {


					// Create a trust manager that does not validate certificate chains
					MyX509TrustManager mtm=new MyX509TrustManager();
					KeyManager km[]=null;
					TrustManager tm[]={mtm};


					// The all-trusting trust manager is set on this connection only, below
					SSLContext sc=SSLContext.getInstance("SSL");
					// With a null key-manager array, the context supplies no client certificate.
					sc.init(km, tm, new java.security.SecureRandom());


					// Host name verifier that matches the URL host against the certificate's name
					HostnameVerifier hv = new MyHostnameVerifier();

					url= new URL(urlStr.toString());
					con = (HttpURLConnection)url.openConnection();
					if (con instanceof HttpsURLConnection) ((HttpsURLConnection) con).setSSLSocketFactory(sc.getSocketFactory());
					else if (con instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) con).setSSLSocketFactory(sc.getSocketFactory());
					if (con instanceof HttpsURLConnection) ((HttpsURLConnection) con).setHostnameVerifier(hv);
					else if (con instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) con).setHostnameVerifier(new com.sun.net.ssl.VerifierAdapter(hv));

					// A user of "none" sends no header. Otherwise the header value is "Basic "
					// followed by the Base64 of the decoded user, a colon and the decrypted
					// password.
					if((user!=null)&&(!user.equalsIgnoreCase("none"))) {
						String username=URLDecoder.decode(user)+":"+EgCrypt.decrypt(password);
						String encoding = (new compat.misc.BASE64Encoder()).encode(username.getBytes());
						con.setRequestProperty( "Authorization", "Basic " + encoding );
					}


					con.connect();
					// The thread's done, code and data fields are read only after checkForTimeout
					// reports completion; if it times out, the response code stays 0.
					ConnectionThread ct = new ConnectionThread (con, false);
					ArrayList dataAL = null;
					int responseCode = 0;
					boolean processedCompletely = checkForTimeout(ct);
					if (processedCompletely) {
						responseCode = ct.code;
						dataAL = ct.data;
					}
					rd = null;
					con.disconnect();
					con = null;
					// Only a 200 response with at least one line is copied into data; every other
					// case returns null.
					if(processedCompletely && responseCode == 200)  {
						if (dataAL==null || dataAL.size()==0){
							if (debug)
								System.out.println("WASJMSProvider_cf data null or empty data");
							return null;
						}
						for(int i = 0; i < dataAL.size(); i++ )	{
							data.add((String)dataAL.get(i));
						}
					} else {
						if (debug)
							System.out.println("WASJMSProvider_cf timing out or invalid response code:" + responseCode);
						return null;
					}
} catch (Exception e) {


					if ( con != null ) con.disconnect();
					e.printStackTrace();
					System.out.println("WASJMSProvider_cf Error "+e.toString()+" "+maskPassword(url.toString()));
					return null;
				}
			} else {
				try {
					URL testurl= new URL(urlStr.toString());
					con = (HttpURLConnection)testurl.openConnection();

					// The same Basic header is built here as on the https path.
					if((user!=null)&&(!user.equalsIgnoreCase("none"))) {
						String username=URLDecoder.decode(user)+":"+EgCrypt.decrypt(password);
						String encoding = (new compat.misc.BASE64Encoder()).encode(username.getBytes());
						con.setRequestProperty( "Authorization", "Basic " + encoding );
					}

					con.connect();
					ConnectionThread ct = new ConnectionThread (con, false);
					ArrayList dataAL = null;
					int responseCode = 0;
					boolean processedCompletely = checkForTimeout(ct);
					if (processedCompletely) {
						responseCode = ct.code;
						dataAL = ct.data;
					}
					rd = null;
					con.disconnect();
					con = null;
					if(processedCompletely && responseCode == 200)  {
						if (dataAL==null || dataAL.size()==0){
						if (debug)
							System.out.println("WASJMSProvider_cf data null or empty data");
						return null;
					}
					for(int i = 0; i < dataAL.size(); i++ )	{
						data.add((String)dataAL.get(i));
					}
					} else {
						if (debug)
							System.out.println("WASJMSProvider_cf timing out or invalid response code:" + responseCode);
						return null;
					}

				}//end of try
				catch(Exception e)		{
					if ( con != null) con.disconnect();
					e.printStackTrace();
					return null;
				}//end of catch
			}
		System.out.println("The measures from the jsp are "+data);
		return data;
	}//end of returnValues

	// Hides the password parameter of a request URL before it is logged
	private static String maskPassword(String urlText) {
		// A null URL string gives back null.
		if (urlText == null) {
			return null;
		}
		// Example: "&password=xyz&server=s1" becomes "&password=****&server=s1".
		return urlText.replaceAll("&password=[^&]*", "&password=****");
	}


	/**
	 * Polls every 250 ms and counts only the nominal sleep time. The first check comes after 250
	 * ms, and a 6-minute timeout of 360000 ms allows at most 1440 polls. It returns false after
	 * interrupting and stopping the thread.
	 */
	private boolean checkForTimeout(ConnectionThread ct) {
		long suspensePeriod = 0;
		long suspendFor = 250;
		if (debug)
			System.out.println("WASJMSProvider_cf Check for timeout begin:" + System.currentTimeMillis());
		while (true) {
			suspendForPeriod(suspendFor);
		if(ct.done == true) {
			if (debug)
				System.out.println("WASJMSProvider_cf Executed Successfully :" + System.currentTimeMillis());
			return true;
		}
		suspensePeriod = suspensePeriod + suspendFor;
		if(suspensePeriod >= timeout) {
			if (debug) {
				System.out.println("WASJMSProvider_cf Timed and killed the thread :" + System.currentTimeMillis());
			}
			ct.interrupt();
			Thread t = Thread.currentThread();
			t.yield();
			ct.stop();
			if (debug) {
				System.out.println("WASJMSProvider_cf Timed out and hence going to kill the thread :" + System.currentTimeMillis());
			}
			return false;
		}
		}

    }

	/**
	 * Sleeps until the end time fixed at entry: after an early wake-up the remaining time is
	 * computed again, and an interruption is printed, not passed on. A zero or negative interval
	 * returns at once.
	 */
	private void suspendForPeriod(long timerinterval) {
		long endTime = System.currentTimeMillis() + timerinterval;
		while ( timerinterval > 0 ) {
			try {
				Thread.sleep (timerinterval);
			} catch ( Exception e ) {
				System.out.println(e);
			}
			timerinterval = endTime - System.currentTimeMillis();
		}
	}

	/**
	 * Runs one collection with the command-line arguments and an empty parameter table.
	 */
	public static void main(String[] args) {

		WASJMSProvider_cf wascf=new WASJMSProvider_cf(args);
		Hashtable ht= new Hashtable();
		wascf.computeMeasures(ht);
	}
}
