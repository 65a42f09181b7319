/*
 * Collects work manager statistics by calling an HTTP or HTTPS endpoint that answers with text
 * lines, then turning every twelve marked lines into one named measure row. The constructor reads
 * and normalises the test parameters and encodes host names, user and password once, so they can
 * go into the request query. computeMeasures calls returnValues, which builds the request, sends
 * Basic authentication and waits on a ConnectionThread through checkForTimeout. A null result from
 * returnValues marks a configuration error. The timeout field is turned into milliseconds in the
 * constructor and spent by checkForTimeout.
 */
import com.eg.EgURLEncoder;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;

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

public class WASWorkManager_cf extends GenericTest
{
	private String uri = "egurkha/egurkha/EgWASConfigAPI";
	private String webServerPort = "80";
	private String url = "";
	private String connectorPort = "none";
	private String serverName=null;
	private String nodeName=null;
	private String user = "none";
	private String password = "none";
	private String serverHostName=null;	
	private String ssl = null;
	public boolean isSsl = false;
	String dmgrHostName = "none";
	String dmgrConnectorPort = "none";
	long timout = 6;
	boolean debug = false;

	public WASWorkManager_cf(String[] args)
	{
		super(args);
		setMeasureCount(12);
		setConfigInfoTestFlag(true);

		webServerPort = getValueForParam("appport");
		serverHostName = getValueForParam("serverhostname");
		nodeName = getValueForParam("nodename");
		serverName = getValueForParam("servername");
		connectorPort = getValueForParam("connectorport");
		user = getValueForParam("user");
		password = getValueForParam("password");
		ssl = getValueForParam("ssl");
		dmgrHostName = getValueForParam("dmgrhostname");
		dmgrConnectorPort = getValueForParam("dmgrconnectorport");

		// A blank, "none" or "null" deployment-manager host falls back to the server host, so the
		// query uses that host instead.
		if ((dmgrHostName == null) || (dmgrHostName.trim().length() == 0) || (dmgrHostName.equalsIgnoreCase("NONE")) || (dmgrHostName.equalsIgnoreCase("NULL")))
		{
			dmgrHostName = serverHostName;
		}

		// Likewise a blank, "none" or "null" deployment-manager port falls back to the connector
		// port.
		if ((dmgrConnectorPort == null) || (dmgrConnectorPort.trim().length() == 0) || (dmgrConnectorPort.equalsIgnoreCase("NONE")) || (dmgrConnectorPort.equalsIgnoreCase("NULL")))
		{
			dmgrConnectorPort = connectorPort;
		}

		
		// The timeout parameter is read in minutes; an empty value gives 6, and an unparsable one
		// keeps the field's earlier value.
		String tempTimeout = getValueForParam("timeout");
		if(tempTimeout == null || tempTimeout.length() == 0){
			this.timeout = 6;
		}else{
			try{
				this.timeout = Long.parseLong(tempTimeout);
			}catch(Exception ex){}
		}
		// Converted to milliseconds for checkForTimeout, so the default 6 minutes becomes 6 * 60 *
		// 1000 = 360000 ms.
		this.timeout = this.timeout * 60 * 1000;

		tempTimeout = getValueForParam("debug");
		if((tempTimeout != null) && (tempTimeout.equalsIgnoreCase("true"))){
			this.debug = true;
		}
		
		// Only the word true, in any case, selects HTTPS; any other value, including null, gives
		// plain HTTP.
		if("true".equalsIgnoreCase(ssl))
		{
		    url="https://";
			isSsl =true;
		}
		else
		{
			url="http://";
		}	
		// Host names and user are URL-encoded once here for the query string, and returnValues
		// decodes the user again for the Authorization header. The password stays encrypted and is
		// decrypted only when that header is built.
		serverHostName = URLEncoder.encode(serverHostName);		
		user = URLEncoder.encode(user);
		password = EgCrypt.encrypt(password,true);
		dmgrHostName = URLEncoder.encode(dmgrHostName);		
	}

	public void computeMeasures( Hashtable params)
	{
		try
		{	
			// Null means the request threw, timed out, returned a non-200 code or returned no
			// lines, and each of these sets configError.
			ArrayList data = returnValues();
			
			if(data != null )
                        {
				int count = data.size();
                                int i=0;
                                ArrayList ar = new ArrayList();
				int registered = -1;

                                int matchcount;
				// matchcount counts marked lines in the current group of twelve; lines without the
				// marker are skipped and do not advance it.
				for (matchcount = 0, i=0; i < count; i++)
				{	
					String datum = ((String) data.get(i)).trim();
					int index = datum.length();

					if (datum.startsWith("[eGMeasure]"))
					{
						// The marker is 11 characters long, so "[eGMeasure][Default]" yields
						// "[Default]", then "Default" once the brackets are stripped; an empty
						// value is reported as "-".
						String measValue = datum.substring(11, index);

						try	
						{
							if((measValue != null) && (measValue.startsWith("[")) && (measValue.endsWith("]")))
								measValue = measValue.substring(1, measValue.length() - 1);
							if((measValue != null ) && (measValue.length() == 0)) measValue = "-";
						}
						catch(Exception ex) {measValue = "-";}
							
						ar.add(measValue);

						matchcount++;
					}
					// Once 12 values are collected, the first one names the row
					if(matchcount == 12)
					{
						matchcount = 0;
						String listname = (String)ar.get(0);
						ar.remove(0);
						// The eleven remaining values become the row's measures; a last group with
						// fewer than twelve marked lines is never added.
						addNewMeasure(listname, ar);
					
						ar = new ArrayList();
					}
				}
			}
			else configError = true;
		}
		catch(Exception e)
		{
			// Any exception, such as a non-string element in the response, marks the run as a
			// configuration error.
			configError = true;
			System.out.println("Exception: WASWorkManager_cf.computeMeasures():"+e.toString());
			e.printStackTrace();
		}			
	}

	private ArrayList returnValues()
	{	
		HttpURLConnection huc = null;
		ArrayList ar = new ArrayList();

		// targetHost comes from the base class; the request goes to the web server port, and the
		// connector details travel as query parameters.
		String urlString = this.url + this.targetHost + ":" + webServerPort;

		String urlEnd = null;

		try
		{
			// The encrypted password is URL-encoded again as UTF-8 so its characters survive in
			// the query; if encoding fails, urlEnd stays null and the URL constructor below
			// throws, which the catch turns into a null result.
			urlEnd = urlString + "/" + uri + "?beanName=WorkManagerInfo&hostname=" + dmgrHostName + "&connectorport=" + dmgrConnectorPort + "&user=" + user + "&password=" + EgURLEncoder.encode(password, "UTF-8") + "&server=" + serverName + "&nodename=" + nodeName;
		}
		catch(UnsupportedEncodingException ex)
		{
			ex.printStackTrace();
		}

		// The password value is masked before the URL is printed.
		System.out.println("Measure url for WASWorkManager_cf  = "+String.valueOf(urlEnd).replaceAll("&password=[^&]*", "&password=****"));

		URL url = null;
		//SSL
		if(this.isSsl)
		{
			// Registers the JSSE provider and its protocol handler package before the URL is
			// created, so an https URL is opened through that handler.
			Security.addProvider(new com.sun.net.ssl.internal.ssl.Provider());
			System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");

			SSLSocketFactory ssf = (SSLSocketFactory) SSLSocketFactory.getDefault();
			try
			{
				url = new URL(urlEnd);
				huc  = (HttpURLConnection) url.openConnection();

				if(user!= null && !user.equalsIgnoreCase("none"))
				{
					// The user was URL-encoded and the password encrypted in the constructor, so
					// both are reversed here to form user:password for Basic authentication.
					String authString = URLDecoder.decode(user) + ":"+  EgCrypt.decrypt(password);
					BASE64Encoder encoder = new BASE64Encoder();
					String encodedAuthString = encoder.encode(authString.getBytes());
					huc.setRequestProperty("Authorization", "Basic " + encodedAuthString);
				}

				huc.connect();

				// ConnectionThread reads the response on its own thread; its code and data are
				// read only after checkForTimeout reports it done.
				ConnectionThread ct = new ConnectionThread(huc, false);

				int responseCode = 0;
				ArrayList o = null;

				boolean valid = checkForTimeout(ct);

				if(valid)
				{
					responseCode = ct.code;
					o = ct.data;
							
				}

				huc.disconnect();
				huc = null;						

				// A timed-out request leaves responseCode at 0, so both cases log the same message
				// and return null.
				if((!valid) || (responseCode != 200))
				{
					if (debug)
					{
						System.out.println("WASWorkManager_cf timing out or invalid response code:" + responseCode);
					}
					return null;
				}
				
				if(o == null || o.size() == 0)
				{
					if (debug)
					{
						System.out.println("WASWorkManager_cf data null or empty data");
					}
					return null;
				}
				else
				{	
					// Copies the lines into this method's own list, casting each to String.
					for(int cnt = 0;cnt<o.size();cnt++){
						ar.add((String)o.get(cnt));
					}
				}	
			}
			catch(Exception ex)
			{
				// huc is set to null after the normal disconnect, so this disconnects only when
				// the failure came earlier.
				if(huc != null)
				{
					huc.disconnect();
				}
				ex.printStackTrace();
				System.out.println("WASWorkManager_cf Error " + ex.toString() + " " + String.valueOf(url).replaceAll("&password=[^&]*", "&password=****"));
				return null;
			}
			
		}
		else
		{
			// Same flow as the HTTPS branch, without the provider setup.
			try
			{
				url = new URL(urlEnd);
				huc = (HttpURLConnection)url.openConnection();

				if(user!= null && !user.equalsIgnoreCase("none"))
				{
					String authString = URLDecoder.decode(user) + ":"+  EgCrypt.decrypt(password);
					BASE64Encoder encoder = new BASE64Encoder();
					String encodedAuthString = encoder.encode(authString.getBytes());
					huc.setRequestProperty("Authorization", "Basic " + encodedAuthString);
				}

				huc.connect();
				ConnectionThread ct = new ConnectionThread(huc, false);

				int responseCode = 0;
				ArrayList o = null;

				boolean valid = checkForTimeout(ct);

				if(valid)
				{
					responseCode = ct.code;
					o = ct.data;
							
				}

				huc.disconnect();
				huc = null;						

				if((!valid) || (responseCode != 200))
				{
					if (debug)
					{
						System.out.println("WASWorkManager_cf timing out or invalid response code:" + responseCode);
					}
					return null;
				}
				
				if(o == null || o.size() == 0)
				{
					if (debug)
					{
						System.out.println("WASWorkManager_cf data null or empty data");
					}
					return null;
				}
				else
				{	
					for(int cnt = 0;cnt < o.size(); cnt++){
						ar.add((String)o.get(cnt));
					}
				}	
			}
			catch(Exception ex)
			{
				if(huc != null)
				{
					huc.disconnect();
				}
				ex.printStackTrace();
				System.out.println("WASWorkManager_cf Error " + ex.toString() + " " + String.valueOf(url).replaceAll("&password=[^&]*", "&password=****"));
				return null;
			}
		}

		System.out.println("The measures from the jsp are "+ar);
		return(ar);
	}

	/**
	 * Polls ct.done every 250 ms until it finishes or timeout ms have been counted. totalTime adds
	 * the intended 250 ms per round, not the measured time, so the default 360000 ms allows 1440
	 * rounds. On timeout it interrupts and then stops the thread and returns false, so the caller
	 * never reads its partial results.
	 */
	private boolean checkForTimeout(ConnectionThread ct)
	{
		if (debug)
		{
			System.out.println("WASWorkManager_cf Check for timeout begin:" + System.currentTimeMillis());
		}
		long totalTime = 0;
		long wait = 250;

		while(true)
		{
			suspendForPeriod(wait);

			if(ct.done)
			{
				if (debug)
				{
					System.out.println("WASWorkManager_cf Executed Successfully :" + System.currentTimeMillis());
				}
				return(true);
			}
			wait = 250;
			totalTime += wait;
			if(totalTime >= timeout)
			{
				if (debug)
				{
					System.out.println("WASWorkManager_cf Timed and killed the thread :" + System.currentTimeMillis());
				}
				ct.interrupt();
				Thread.currentThread();
                                Thread.yield();
                                ct.stop();
				if (debug)
				{
					System.out.println("WASWorkManager_cf Timed out and hence going to kill the thread :" + System.currentTimeMillis());
				}
				return(false);
			}
		}
	}

	/**
	 * Sleeps the full period even if sleep returns early or is interrupted, by recomputing what is
	 * left until the wake-up time; a sleep that returns after 100 of 250 ms is followed by one of
	 * about 150 ms.
	 */
	private void suspendForPeriod(long period)
	{
		long wakeUpTime = System.currentTimeMillis() + period;

		while(period > 0)
		{
			try{Thread.sleep(period);}catch(Exception e){System.out.println(e);}
			period = wakeUpTime - System.currentTimeMillis();
		}
	}		


	/**
	 * Runs one collection with an empty parameter table, passing the command-line arguments to the
	 * constructor.
	 */
	public static void main(String args[])
        {
                WASWorkManager_cf testObj = new WASWorkManager_cf(args);
                Hashtable masterThreadArgs = new Hashtable();
                testObj.computeMeasures(masterThreadArgs);
        }


}
