/*
 * Fetches data source configuration from an HTTP or HTTPS endpoint and groups the marked lines of
 * the response into rows of 27 values. The constructor resolves the host and connector port for
 * the request, falling back to the server's own, reads a timeout given in minutes and a debug
 * flag, and keeps the password encrypted. computeMeasures calls returnValues, which builds the
 * query, adds Basic authentication when a user is set and waits on a ConnectionThread through
 * checkForTimeout and suspendForPeriod. Each complete row is reported under its first value, and a
 * failed fetch sets configError.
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

public class WASDataSource_cf extends GenericTest {

	private String uri = "egurkha/egurkha/EgWASConfigAPI";
	private String webServerPort = "80";
	private String url = "";
	private String connectorPort = "none" ;
	private String serverName  = null;
	private String nodeName = null;
	private String user = "none" ;
	private String password = "none" ;
	private String serverHostName = null;
	private String ssl = null;
	public boolean isSsl = false;

	String dmgrHostName = "none" ; 
	String dmgrConnectorPort = "none" ; 
	long timout = 6;
	boolean debug = false;

	public WASDataSource_cf(String[] parameters)
	{
		super(parameters);
		// 27 is the count of marked lines that computeMeasures collects into one row before
		// reporting it.
		setMeasureCount(27);
		setConfigInfoTestFlag(true);
		this.webServerPort = this.getValueForParam("appport");
		this.serverHostName = this.getValueForParam("serverhostname");
		this.nodeName = this.getValueForParam("nodename");
		this.serverName = this.getValueForParam("servername");
		this.connectorPort = this.getValueForParam("connectorport") ;
		this.user = this.getValueForParam("user") ;
		this.password = this.getValueForParam("password") ;
		this.ssl = this.getValueForParam("ssl") ;	

		dmgrHostName = this.getValueForParam("dmgrhostname") ;
		dmgrConnectorPort =  this.getValueForParam("dmgrconnectorport");

		// Empty, "NONE" or "NULL" all mean unset, and the request then goes to serverHostName; the
		// port below falls back to connectorPort in the same way.
		if ( dmgrHostName == null || dmgrHostName.trim().length() == 0 ||
			dmgrHostName.equalsIgnoreCase("NONE") || dmgrHostName.equalsIgnoreCase("NULL"))
			dmgrHostName = serverHostName;

		if ( dmgrConnectorPort == null || dmgrConnectorPort.trim().length() == 0 ||
			dmgrConnectorPort.equalsIgnoreCase("NONE") || dmgrConnectorPort.equalsIgnoreCase("NULL"))
			dmgrConnectorPort = connectorPort;
		
		// timeout is given in minutes
		String timeoutStr = getValueForParam("timeout");
		// If parsing fails, timeout keeps the value it already had and is still scaled below.
		if ( timeoutStr == null || timeoutStr.length() == 0 )
			timeout = 6;
		else
		{
			try
			{
				timeout = Long.parseLong(timeoutStr);
			}catch (Exception eee){}
		}

		// Minutes to milliseconds: the default 6 becomes 360000, and "2" becomes 120000.
		timeout = timeout * 60 * 1000;

		// to use the debug parameter in the configuration	
		String debugStr = getValueForParam("debug");
		// Only "true", in any case, turns on the extra timing and failure messages.
		if ( debugStr != null && debugStr.equalsIgnoreCase("true"))
			debug = true;
	
		if("true".equalsIgnoreCase(ssl)){
			url = "https://";
			isSsl = true;
		}
		else
		{
			url = "http://";
		}
		this.serverHostName = URLEncoder.encode(this.serverHostName);
		this.user = URLEncoder.encode(this.user);
		this.password = EgCrypt.encrypt(password, true);

		this.dmgrHostName = URLEncoder.encode(this.dmgrHostName);
	}


	/** virtual method
	*
	*/
	public void computeMeasures(Hashtable parameters)
	{
		try
		{
			ArrayList values = returnValues();
			ArrayList line = new ArrayList();
			if(values != null){
				int size = values.size();
				int pollNumber = -1;
				int measureCount = 0;

				for ( int i = 0 ; i < size ; i++ )
				{
					String value = ((String)values.get(i)).trim();
					int numValue = value.length();

					String line1;
					if ( value.startsWith("[eGMeasure]"))
					{
						// The marker prefix is 11 characters long, so line1 is what follows it;
						// "[eGMeasure][ds1]" gives "ds1" once the brackets are stripped, and
						// "[eGMeasure][]" gives "-".
						line1 =  value.substring(11,numValue);
						try{
							if ( line1 != null && line1.startsWith("[") && line1.endsWith("]") )
								line1 = line1.substring(1, line1.length() - 1 );

							if ( line1 != null && line1.length() == 0  )
								line1 = "-";

						}catch(Exception ee){ line1 = "-" ; }
						line.add(line1);
						measureCount++;
					}

					// Unmarked lines do not advance measureCount, so they are skipped without
					// breaking a row; a trailing row with fewer than 27 values is never reported.
					if ( measureCount == 27 )
					{
						measureCount = 0;
						// The first value of each row becomes its key, so addNewMeasure receives
						// the remaining 26.
						String eGInfo = (String)line.get(0);
						line.remove(0);
						addNewMeasure(eGInfo,line);
						line = new ArrayList();
					}
				}
			}else{
				// Only a null fetch or an exception sets configError; a response with no complete
				// row reports nothing and leaves it unset.
				this.configError = true;
			}
		}catch(Exception e){
			this.configError = true;
			System.out.println("Exception: WASDataSource_cf.computeMeasures():"+e.toString());
			e.printStackTrace();
		}
	}

	/**
	* private method.
	* Action this method returns the lines of the JSP response
	*/

	private ArrayList returnValues()
	{
		HttpURLConnection uc = null;
		ArrayList values = new ArrayList();
		URL u = null;

		String str = url +  targetHost +":"+webServerPort;
		String connectURI = null;

		try{
			// If encoding throws, connectURI stays null and the URL construction in the request
			// fails, so returnValues returns null.
			connectURI = str + "/" +uri  +"?beanName=DataSource&hostname="+dmgrHostName+"&connectorport="+ dmgrConnectorPort+"&user="+user+"&password="+ EgURLEncoder.encode(password, "UTF-8") +  "&server="+ serverName +"&nodename="+ nodeName;
		}catch(UnsupportedEncodingException ex){ex.printStackTrace();}
		// same as connectURI, with the password masked for logging
		String logURI = str + "/" +uri  +"?beanName=DataSource&hostname="+dmgrHostName+"&connectorport="+ dmgrConnectorPort+"&user="+user+"&password=****&server="+ serverName +"&nodename="+ nodeName;
		System.out.println("Measure url for WASDataSource_cf  = " + logURI);
		// As in the plain branch, null from here tells computeMeasures to set configError.
		if (isSsl){
			//SSL CUSTOMIZATION
		    Security.addProvider(new Provider());
		    System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");

		     SSLSocketFactory sslsocketfactory = (SSLSocketFactory)SSLSocketFactory.getDefault();
		try {
		KeyManager[] keyManagers = null;
		TrustManager[] trustManagers = null;

			SSLContext sc  = SSLContext.getInstance("SSL");
			// Null key and trust manager arrays make the context use the provider's default
			// managers, and the next line installs its factory for all later connections made
			// through this HttpsURLConnection class.
			sc.init(keyManagers, trustManagers, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

			u = new URL(connectURI);

			uc = (HttpURLConnection)u.openConnection();
			// user was URL-encoded in the constructor, so it is decoded here and the password
			// decrypted to form the Basic credentials.
			if ( user != null && !user.equalsIgnoreCase("none") )
			{
				String up =  URLDecoder.decode(user) + ":" +  EgCrypt.decrypt(password);
                		String encodedUP = new BASE64Encoder().encode(up.getBytes());
                		uc.setRequestProperty("Authorization", "Basic " +  encodedUP);
			}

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
			// A wait that timed out leaves code at 0, so the same test covers both timeout and a
			// bad status.
			if ( ! completed || (code != 200 ))
			{	if ( debug ){ System.out.println("WASDataSource_cf timing out or invalid response code:"+code); }
				return null;}

			if ( lines == null || lines.size() == 0){
				if ( debug ){ System.out.println("WASDataSource_cf data null or empty data"); }
				return null;
			}
			// Every line is kept, duplicates included, so computeMeasures can count the marked
			// lines in order.
			for ( int i = 0; i < lines.size(); i++ )
			{
				String mesr = (String)lines.get(i);
				values.add(mesr);
			}
		}
		catch (Exception e)
		{
			if (uc != null) uc.disconnect();
			e.printStackTrace();
			System.out.println( "WASDataSource_cf Error " + e.toString()  + " " +  logURI );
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
				{	if ( debug ){ System.out.println("WASDataSource_cf timing out or invalid response code:"+code); }
					return null;}

				if ( lines == null || lines.size() == 0){
					if ( debug ){ System.out.println("WASDataSource_cf data null or empty data"); }
					return null;
				}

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
			System.out.println( "WASDataSource_cf Error " + e.toString()  + " " +  logURI );
			return null;

			  }
		}
		System.out.println("The WASDataSource_cf measures from the jsp are " + values);
		return values;
	}

	/**
	 * Checks the thread every 250 ms until done or until the summed waits reach timeout, then
	 * interrupts and stops it and returns false. As timeout is a whole number of minutes in
	 * milliseconds, a multiple of 250, the steps land on it exactly: 6 minutes takes 1440 checks.
	 */
	private boolean checkForTimeout(ConnectionThread theThread)
	{
		long amountTime = 0;
		long waitfor = 250;

		if ( debug ){ System.out.println("WASDataSource_cf Check for timeout begin:" + System.currentTimeMillis()); }

		while (true)
		{
			suspendForPeriod(waitfor);
			if (theThread.done)
			{
				if ( debug ) { System.out.println("WASDataSource_cf Executed Successfully :" + System.currentTimeMillis()); }
				return true;
			}
			amountTime +=waitfor;
			if (amountTime < timeout)
			{
				continue;
			}
			break;
		}
		if ( debug ){ System.out.println("WASDataSource_cf Timed and killed the thread :" + System.currentTimeMillis()); }
		theThread.interrupt();
		Thread.currentThread().yield();
		theThread.stop();
		if ( debug ){ System.out.println("WASDataSource_cf Timed out and hence going to kill the thread :" + System.currentTimeMillis()); }
		return false;
	}

	/**
	 * Sleeps until the clock reaches start plus waitfor1, sleeping again for the rest if woken
	 * early; an interrupt is printed and ignored, and a period of zero or less returns at once.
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

	public static void main(String[] parameters)
	{
		// Builds the test from the command-line parameters and runs one poll with an empty
		// parameter table.
		WASDataSource_cf id = new WASDataSource_cf(parameters);
		Hashtable skip = new Hashtable();
		id.computeMeasures(skip);
	}


}
