/*
 * Reads one set of configuration values from a remote HTTP endpoint and reports them as measures
 * of ten tagged lines each. The constructor collects the test parameters, falls back to the server
 * host and connector port when no deployment-manager values are set, scales the timeout from
 * minutes to milliseconds, URL-encodes the hosts and user and encrypts the password.
 * computeMeasures calls returnValues, which builds the query and opens the connection over http or
 * https. It then hands the connection to a ConnectionThread and lets checkForTimeout poll that
 * thread until it is done or the time budget runs out.
 */
import com.eg.EgURLEncoder;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.Security;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.net.ssl.SSLSocketFactory;

public class WASStream_cf extends GenericTest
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
	private String ssl=null;
	public boolean isSsl=false;
	String dmgrHostName = "none";
	String dmgrConnectorPort="none";

	long timout = 6;

	boolean debug=false;

	public WASStream_cf(String[] args)
	{
		super(args);

		// Ten is also the number of tagged lines computeMeasures gathers for each measure.
		setMeasureCount(10);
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

		// A missing, blank, NONE or NULL deployment-manager host (any case) makes the query name
		// the server host itself, and the port falls back the same way to connectorPort; the copy
		// is taken before the encoding at the end, so the host is URL-encoded once either way.
		if(dmgrHostName==null ||  dmgrHostName.trim().length()==0  ||  dmgrHostName.equalsIgnoreCase("NONE") || dmgrHostName.equalsIgnoreCase("NULL") )
		{
			dmgrHostName = serverHostName;
		}
		if(dmgrConnectorPort==null ||  dmgrConnectorPort.trim().length()==0  ||  dmgrConnectorPort.equalsIgnoreCase("NONE") || dmgrConnectorPort.equalsIgnoreCase("NULL") )
		{
			dmgrConnectorPort = connectorPort;

		}

		//get the timeout
		String tout = getValueForParam("timeout");
		// A missing or empty value gives 6 minutes; a value that does not parse leaves timeout as
		// it was. The result is then scaled, e.g. 2 becomes 120000 ms.
		if (tout==null || tout.length()==0)
		{
			timeout = 6;
		}
		else
		{
			try
			{
				timeout = Long.parseLong(tout);
			}
			catch(Exception e)
			{
			}
		}
		//in minutes so multiply by 60000
		timeout = timeout * 60000;

		String dbg = getValueForParam("debug");
		if(dbg!=null)
		{
			if(dbg.equalsIgnoreCase("true"))
			{
				debug=true;
			}
		}		

		// Only the word true, in any case, selects https and the isSsl branch of returnValues;
		// null or any other value gives http.
		if(("true").equalsIgnoreCase(ssl))
		{
			url="https://";
			isSsl=true;
		}
		else
		{
			url="http://";   
		}      

		// The password stays encrypted here; it is URL-encoded only when the query is built, and
		// decrypted again for the Basic header.
		serverHostName=URLEncoder.encode(serverHostName);
		user=URLEncoder.encode(user);			
		password= EgCrypt.encrypt(password,true);
		dmgrHostName = URLEncoder.encode(dmgrHostName);

	}

	/**
	 * A null result from returnValues, or any exception, sets configError and adds no measure. A
	 * group still short of ten tagged lines when the lines run out is dropped.
	 */
	public void computeMeasures(Hashtable params)
	{
		try
		{
			ArrayList values = returnValues();

			ArrayList config = new ArrayList();
			if(values==null)
			{
				configError = true;
			} 
			else
			{			
				int sz = values.size();
				String line = null;
				//the count runs across lines, every 10 values make up one measure
				int count=0;
				for(int i=0;i<sz;i++)
				{
					line = ((String)values.get(i)).trim();
					int ln = line.length();
					String str=null;
					if(line.startsWith("[eGMeasure]"))
					{
						// Strips the tag and one pair of surrounding brackets: [eGMeasure][Heap]
						// gives Heap, while [eGMeasure][] and a bare [eGMeasure] both give -, so
						// an empty value still holds its place in the group.
						str = line.substring("[eGMeasure]".length(),ln);
						try
						{
							if(str!=null && str.startsWith("[") && str.endsWith("]"))
							{
								str = str.substring(1,str.length()-1);
							}
							if(str!=null && str.length()==0)
							{
								str="-";
							}	
						}
						catch(Exception e)
						{	
							str="-";
						}    
						config.add(str);
						count++;
					}		

					// count only rises on tagged lines, so untagged lines between them neither
					// break nor shift a group.
					if(count==10)
					{
						count=0;
						//get the name
						String eVarName = (String)config.get(0) ;
						// The first value is the measure name; the other nine become its values,
						// and a fresh list starts the next group.
						config.remove(0);

						addNewMeasure(eVarName,config);
						config=new ArrayList();
					}					 			
				}			
			}
		}
		catch(Exception e)
		{
			configError = true;
			System.out.println("Exception: WASStream_cf.computeMeasures():" + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Returns null on an exception, a timeout, a status other than 200, or no data. The connection
	 * goes to targetHost on the app port, while the query names the deployment-manager host and
	 * port.
	 */
	private ArrayList returnValues()
	{
		HttpURLConnection my_connection = null;
		InputStream ips = null;
		ArrayList returnValues = new ArrayList();



		String properties = null;


		String beanNameValue= "StreamRedirect";

		String siteUrl = url + targetHost + ":" + webServerPort;

		String connectUrl=null;
		try 
		{
			// If this encoding throws, connectUrl stays null, new URL then fails inside the try
			// below and the method returns null.
			connectUrl = siteUrl +"/" + uri + "?beanName=" + beanNameValue + "&hostname=" + dmgrHostName + "&connectorport=" + dmgrConnectorPort + "&user=" + user + "&password=" + EgURLEncoder.encode(password,"UTF-8") + "&server=" + serverName + "&nodename=" + nodeName;
		} catch (UnsupportedEncodingException e1) 
		{
			e1.printStackTrace();
		}
		//the query holds the credentials, so only the address is logged
		System.out.println("Measure url for WASStream_cf  = " + siteUrl + "/" + uri);

		URL siteURL=null;
		if(isSsl)
		{
			// Registers the provider and protocol handler package, then installs a socket factory
			// from an SSL context built with null key and trust managers as the static default for
			// HttpsURLConnection before the URL is opened.
			Provider sslProvider = new Provider();
			Security.addProvider(sslProvider);
			System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");
			SSLSocketFactory sslFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
			ips=null;
			try
			{
				KeyManager[] km = null;
				TrustManager[] tma = null;

				SSLContext sslcontext = SSLContext.getInstance("SSL");
				sslcontext.init(km, tma, new java.security.SecureRandom());

				HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());

				siteURL = new URL(connectUrl);				
				my_connection = (HttpURLConnection) siteURL.openConnection();
				// Unless the user is none (any case), a Basic header carries user:password, with
				// the user decoded back from its URL form and the password decrypted.
				if(user!= null &&  !(user.equalsIgnoreCase("none") ) )
				{
					String name=URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);	
					compat.misc.BASE64Encoder encoder=new compat.misc.BASE64Encoder();
					String encodedAuthorization = encoder.encode(name.getBytes());
					my_connection.setRequestProperty("Authorization", "Basic "+encodedAuthorization);	
				}
				my_connection.connect();
				//use the thread to suck the data				
				ConnectionThread ct = new ConnectionThread(my_connection,false);				
				// True only if the thread set done in time; code and data are read only then, so
				// after a timeout code stays 0.
				boolean timeFlag = checkForTimeout(ct);	
				ArrayList returnVals=null;
				int code=0;
				if(timeFlag)
				{
					code = ct.code;
					returnVals = ct.data;
				}			
				ct=null;
				ips=null;
				my_connection.disconnect();
				my_connection=null;
				if(!timeFlag || code!=HttpURLConnection.HTTP_OK) 				
				{
					if(debug)
					{
						System.out.println("WASStream_cf timing out or invalid response code:"+code);
					}
					return null;	
				}
				if ((returnVals == null) || returnVals.size()==0) 
				{
					if(debug)
					{
						System.out.println("WASStream_cf data null or empty data");
					}					
					return null;
				}
				for (int i=0; i<returnVals.size(); i++)
				{
					returnValues.add((String)returnVals.get(i));
				}	

			}
			catch (Exception e)
			{
				if (my_connection!=null)
				{
					my_connection.disconnect();
				}
				e.printStackTrace();
				System.out.println("WASStream_cf Error " + e.toString() + " " + siteUrl + "/" + uri);
				return null;
			}
		}//end of if ssl
		else
		{
			// Same request, header, thread and checks as the https branch, without the SSL setup.
			try
			{
				siteURL = new URL(connectUrl);				
				my_connection = (HttpURLConnection) siteURL.openConnection();
				if(user!= null  &&   !(user.equalsIgnoreCase("none") ) )
				{
					String name=URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);	
					compat.misc.BASE64Encoder encoder=new compat.misc.BASE64Encoder();
					String encodedAuthorization = encoder.encode(name.getBytes());
					my_connection.setRequestProperty("Authorization", "Basic "+encodedAuthorization);	
				}
				my_connection.connect();
				ConnectionThread ct = new ConnectionThread(my_connection,false);				
				boolean timeFlag = checkForTimeout(ct);				
				ArrayList returnVals=null;
				int code=0;
				if(timeFlag)
				{
					code = ct.code;
					returnVals = ct.data;					
				}
				ct=null;
				ips=null;
				my_connection.disconnect();
				my_connection=null;
				if(!timeFlag || code!=HttpURLConnection.HTTP_OK) 				
				{
					if(debug)
					{
						System.out.println("WASStream_cf timing out or invalid response code:"+code);
					}
					return null;	
				}
				if ((returnVals == null) || returnVals.size()==0) 
				{
					if(debug)
					{
						System.out.println("WASStream_cf data null or empty data");
					}					
					return null;
				}
				for (int i=0; i<returnVals.size(); i++)
				{
					returnValues.add((String)returnVals.get(i));
				}
			}
			catch (Exception e)
			{
				if (my_connection!=null)
				{
					my_connection.disconnect();
				}

				e.printStackTrace();
				System.out.println("WASStream_cf Error " + e.toString() + " " + siteUrl + "/" + uri);
				return null;
			}
		}
		System.out.println("The measures from the jsp are " + returnValues);

		return returnValues;
	}//end of method returnValues

	/**
	 * Returns true when the ConnectionThread reports done, false once the counted sleep reaches
	 * timeout. Time is counted in 250 ms steps: 360000 ms allows up to 1440 polls, and a timeout
	 * of 0 still waits one step. done is checked before the step is counted, so a thread finishing
	 * during the last sleep still succeeds.
	 */
	private boolean checkForTimeout(ConnectionThread ct)
	{

		long sleep = timeout;
		long sleepConst = 250;
		long sleepVar=0;
		if(debug)
		{
			System.out.println("WASStream_cf Check for timeout begin:" + System.currentTimeMillis());
		}			
		while (true)
		{				
			suspendForPeriod(sleepConst);
			if(ct.done==true)
			{
				if(debug)
				{
					System.out.println("WASStream_cf Executed Successfully :" + System.currentTimeMillis());					
				}
				return true;
			}
			sleepVar = sleepVar + sleepConst;
			if(sleepVar<sleep)
			{							
			}				
			else
			{
				if(debug)
				{
					System.out.println("WASStream_cf Timed and killed the thread :" + System.currentTimeMillis());						
				}
				break;//break out of the while loop as the time time has expired.
			}	

		} //end of while(true)

		// On expiry the thread is interrupted and stopped, and the caller reads nothing from it.
		ct.interrupt();
		Thread.currentThread().yield();
		ct.stop();
		
		if(debug)
		{
			System.out.println("WASStream_cf Timed out and hence going to kill the thread :" + System.currentTimeMillis());			
		}	

		
		return false;  //false because the time time has expired.
	}
	/**
	 * Suspend for the number of milliseconds specified
	 * Prevent InterruptedException from interfering with the suspension length
	 *
	 * @param suspendMS Number of milliseconds to suspend this object
	 */
	private void suspendForPeriod(long suspendMS)
	{
		long stopTime = System.currentTimeMillis() + suspendMS;

		while (suspendMS > 0L)
		{
			try
			{
				Thread.sleep(suspendMS);
			}
			catch (Exception e)
			{
				System.out.println(e);
			}

			// The remaining time is taken from the fixed stop time, so a sleep cut short after 100
			// of 250 ms is followed by one of about 150 ms.
			suspendMS = stopTime - System.currentTimeMillis();
		}
	}

	public static void main(String[] args)
	{
		WASStream_cf my = new WASStream_cf(args);
		my.computeMeasures(new Hashtable());
	}
}
