/*
 * Fetches the configuration of the JMS connection factories on a WebSphere server from the
 * EgWASConfigAPI page and reports each as a named measure. The constructor normalises the
 * parameters into fields that returnValues uses to build the query URL. returnValues opens an HTTP
 * or HTTPS connection, optionally with Basic auth, and waits on a ConnectionThread through
 * checkForTimeout. computeMeasures splits the returned lines into groups of 25, one name plus 24
 * values, and sets configError when no data comes back.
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

/**
 * Each run depends on the constructor having set the scheme, encoded user and host, and processed
 * password before computeMeasures is called.
 */
public class WASJMSConnFactory_cf extends GenericTest
{
   /**
    * Page path placed after host and port; returnValues adds beanName=JMSConnectionFactory to
    * select what is reported.
    */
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
   /**
    * Deployment manager host and port for the query; blank, NONE or NULL values fall back to
    * serverhostname and connectorport.
    */
   String dmgrHostName = "none";
   String dmgrConnectorPort = "none";
   long timout=6;
   boolean debug=false;

   public WASJMSConnFactory_cf(String args[])
   {
      super(args);
      // Twenty-five equals the group size computeMeasures gathers before each addNewMeasure call.
      setMeasureCount(25);
      setConfigInfoTestFlag(true);
      webServerPort = getValueForParam("appport");
      serverHostName = getValueForParam("serverhostname");
      nodeName = getValueForParam("nodename");
      serverName = getValueForParam("servername");
      connectorPort=getValueForParam("connectorport");
      user= getValueForParam("user");
      password= getValueForParam("password");
      ssl = getValueForParam("ssl");
      dmgrHostName = getValueForParam("dmgrhostname");
      dmgrConnectorPort = getValueForParam("dmgrconnectorport");
      if(dmgrHostName == null || dmgrHostName.trim().length() == 0 || dmgrHostName.equalsIgnoreCase("NONE") || dmgrHostName.equalsIgnoreCase("NULL"))
      {
          dmgrHostName = serverHostName;
      }
      if(dmgrConnectorPort == null || dmgrConnectorPort.trim().length() == 0 ||  dmgrConnectorPort.equalsIgnoreCase("NONE") || dmgrConnectorPort.equalsIgnoreCase("NULL"))
      {
          dmgrConnectorPort = connectorPort;
      }
	  // An unparsable value keeps the timeout already held, which is still multiplied below; with
	  // no value the default of 6 minutes becomes 360000 ms.
	  String timeoutStr = getValueForParam("timeout");
      if(timeoutStr != null && timeoutStr.length() != 0)
	  {
		try
		{
			timeout = Long.parseLong(timeoutStr);    
		}catch(Exception e)
		{
			
		}
	  }
	  else
	  {
		 timeout = 6;
	  }
	  // timeout is given in minutes
	  timeout = timeout * 60000L;
	  
	  String debugVal = getValueForParam("debug");
	  if(debugVal != null && debugVal.equalsIgnoreCase("true"))
		  debug = true;
      
      if("true".equalsIgnoreCase(ssl))
      {
          url = "https://";
          isSsl = true;
      }
      else
      {
          url = "http://";
      }
      // The URL-encoded host and user are ready for the query string; the user is decoded again,
      // and the password passed through EgCrypt.decrypt, when the Basic auth header is built.
      serverHostName = URLEncoder.encode(serverHostName);
      user = URLEncoder.encode(user);
      password = EgCrypt.encrypt(password,true);
      dmgrHostName = URLEncoder.encode(dmgrHostName);

   }
    /**
	 * Queries the JMS connection factories configured in WAS.
	 * This is a server side test that is run through the JSP component (EgWASConfigAPI.jsp)
	 * deployed on the WebSphere server.
	**/

	/****
	*
	* This queries the JSP on the WAS server to obtain the data and
	* adds the values as measures in groups of 25, the first of each group being the name.
	*
	****/
	public void computeMeasures(Hashtable ht)
	{
		try
		{
			String line;
			String measureName = null;
			ArrayList measureGroup = new ArrayList();
			int i, size, measureSize;

			ArrayList arrayMeasure = returnValues();
			int count=0;

			if(arrayMeasure != null)
			{
				size = arrayMeasure.size();
				for(i=0; i<size;i++)
				{
					line = ((String)arrayMeasure.get(i)).trim();
					measureSize = line.length();
					// Lines without the 11-character tag are ignored. For example, "[eGMeasure][]"
					// yields "[]", stripping the brackets leaves an empty string, and that is
					// stored as "-".
					if(line.startsWith("[eGMeasure]") )
					{
						measureName = line.substring(11, measureSize);
						try
						{
							if (measureName != null && measureName.startsWith("[") &&  measureName.endsWith("]"))
							{
								measureName = measureName.substring(1,measureName.length()-1);
							}

							if(measureName != null && measureName.length()==0)
								measureName="-";
						}catch(Exception et)
						{
							measureName = "-";
						}

						measureGroup.add(measureName);
						count++;
					}

					// Only tagged lines advance count, so every 25th value closes a group: its
					// first entry becomes the measure name and the other 24 are passed to
					// addNewMeasure. A final group of fewer than 25 values is dropped.
					if(count==25)
					{
						count=0;
						measureName = (String)measureGroup.get(0);
						measureGroup.remove(0);
						addNewMeasure(measureName,measureGroup);
						measureGroup = new ArrayList();
					}
				
				}
			}
			else
			{
				// A null from returnValues, whether from a bad code, an empty body, a timeout or
				// an exception, is reported only by this flag.
				configError=true;
			}
		}catch(Exception ex)
		{
			configError=true;
			System.out.println("Exception: WASJMSConnFactory_cf.computeMeasures():"+ex.toString());
			ex.printStackTrace();
		}
	}

	/**
	* Measure values for computemeasures are returned through this function.
	**/

	private ArrayList returnValues()
	{
        HttpURLConnection connection = null;
        ArrayList valueArray = new ArrayList();
        // The connection goes to targetHost on the app port; the deployment manager host and port
        // are only sent as query values.
        String measureURL = url + targetHost + ":" +webServerPort+"/";
		URL webPageURL = null;
        try
		{
			measureURL += uri+"?beanName=JMSConnectionFactory&hostname="+dmgrHostName + "&connectorport="+dmgrConnectorPort + "&user="+user+"&password="+EgURLEncoder.encode(password, "UTF-8") + "&server="+serverName+"&nodename="+nodeName;
		}catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
		
		// The regex masks the password value up to the next & before logging.
		System.out.println("Measure url for WASJMSConnFactory_cf  = " + measureURL.replaceAll("&password=[^&]*", "&password=****"));
		if(isSsl)
		{
			// The provider and handler package are registered so that both com.sun.net.ssl and
			// javax.net.ssl HttpsURLConnection types can come back from openConnection; the checks
			// below handle each.
			Security.addProvider(new Provider());
			System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");
			SSLSocketFactory defaultsf = (SSLSocketFactory)SSLSocketFactory.getDefault();
			MyX509TrustManager x509tm= null;
			try
			{
				x509tm = new MyX509TrustManager();
				KeyManager[] km=null; // No need to authenticate client
				TrustManager[] tm = { x509tm};
				// No key managers are given, so no client certificate is sent; MyX509TrustManager
				// judges server certificates.
				SSLContext sslcontext = SSLContext.getInstance("SSL");
				sslcontext.init(km, tm, new java.security.SecureRandom());
				// Used to verify specified hostname against hostname
				// in certificate recieved from SSL connection
				MyHostnameVerifier hnv = new MyHostnameVerifier();

				webPageURL = new URL(measureURL);
				connection = (HttpURLConnection) webPageURL.openConnection();
				if (connection instanceof HttpsURLConnection) ((HttpsURLConnection) connection).setSSLSocketFactory(sslcontext.getSocketFactory());
				else if (connection instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) connection).setSSLSocketFactory(sslcontext.getSocketFactory());
				// The javax connection type takes the com.sun.net.ssl verifier only through
				// VerifierAdapter.
				if (connection instanceof HttpsURLConnection) ((HttpsURLConnection) connection).setHostnameVerifier(hnv);
				else if (connection instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) connection).setHostnameVerifier(new com.sun.net.ssl.VerifierAdapter(hnv));
				//adding basic authentication to it
				if(user!=null && !user.equalsIgnoreCase("none"))
				{
					// Only when a user other than none is set: the header is Base64 of the decoded
					// user, a colon and the decrypted password.
					String userPass = URLDecoder.decode(user)+":"+EgCrypt.decrypt(password);
					String encoded = new BASE64Encoder().encode(userPass.getBytes());
					connection.setRequestProperty ("Authorization", "Basic " + encoded);
				}

				connection.connect();

				// The thread's code and data are copied only if checkForTimeout sees done;
				// otherwise code stays 0 and the method returns null below.
				ConnectionThread checkTime = new ConnectionThread(connection,false);
				ArrayList data = null;
				int code = 0;
				if(checkForTimeout(checkTime))
				{
					code = checkTime.code;
					data = checkTime.data;
				}

				checkTime = null;
				connection.disconnect();
				connection=null;

				// Only a 200 with at least one line fills valueArray; every other outcome returns
				// null.
				if(code == HttpURLConnection.HTTP_OK)
				{
					if(data!=null && data.size()!=0)
					{
						for(int i=0; i<data.size();i++)
						{
							String line = (String)data.get(i);
							valueArray.add(line);
						}				
					}
					else
					{
						if(debug)
							System.out.println("WASJMSConnFactory_cf data null or empty data");
						return null;
					}
				}
				else
				{
					if(debug)
						System.out.println("WASJMSConnFactory_cf timing out or invalid response code:"+code);
					return null;
				}
			}catch(Exception ex)
			{
				if(connection!=null)
					connection.disconnect();
				ex.printStackTrace();
				System.out.println("WASJMSConnFactory_cf Error "+ex.toString()+" "+ webPageURL.toString().replaceAll("&password=[^&]*", "&password=****"));
				return null;
			}
		}
		else
		{
			try
			{
				webPageURL = new URL(measureURL);
				connection = (HttpURLConnection) webPageURL.openConnection();
				//adding basic authentication to it
				if(user!=null && !user.equalsIgnoreCase("none"))
				{
					String userPass = URLDecoder.decode(user)+":"+EgCrypt.decrypt(password);
					String encoded = new BASE64Encoder().encode(userPass.getBytes());
					connection.setRequestProperty ("Authorization", "Basic " + encoded);
				}

				connection.connect();

				ConnectionThread checkTime = new ConnectionThread(connection,false);
				ArrayList data = null;
				int code = 0;
				if(checkForTimeout(checkTime))
				{
					code = checkTime.code;
					data = checkTime.data;
				}

				checkTime = null;
				connection.disconnect();
				connection=null;

				if(code == HttpURLConnection.HTTP_OK)
				{
					if(data!=null && data.size()!=0)
					{
						for(int i=0; i<data.size();i++)
						{
							String line = (String)data.get(i);
							valueArray.add(line);
						}				
					}
					else
					{
						if(debug)
							System.out.println("WASJMSConnFactory_cf data null or empty data");
						return null;
					}
				}
				else
				{
					if(debug)
						System.out.println("WASJMSConnFactory_cf timing out or invalid response code:"+code);
					return null;
				}
			}catch(Exception ex)
			{
				// This handler closes the connection and prints the stack trace but does not log
				// the URL, unlike the SSL branch.
				if(connection!=null)
					connection.disconnect();
				ex.printStackTrace();
				return null;
			}
		}
		// The list is printed in full each run before it is returned.
		System.out.println("The measures from the jsp are "+valueArray);
		return valueArray;
	}

	/**
	 * Sleeps 250 ms per poll and adds only the slept intervals, so 360000 ms allows 1440 polls.
	 * When the limit is reached the thread is interrupted, then stopped, and false is returned.
	 */
	private boolean checkForTimeout(ConnectionThread connectionThread)
	{
			long totalSleep = 0;
			long sleepTime = 250;
			if(debug)
			{
				System.out.println("WASJMSConnFactory_cf Check for timeout begin:"+System.currentTimeMillis());
			}

			while(true)
			{
				suspendForPeriod(sleepTime);
				if(connectionThread.done)
				{
					if(debug)
						System.out.println("WASJMSConnFactory_cf Executed Successfully :"+System.currentTimeMillis());
					return true;
				}
				else 
					totalSleep = totalSleep + sleepTime;

				if(totalSleep >= timeout)
				{
					if(debug)
						System.out.println("WASJMSConnFactory_cf Timed and killed the thread :"+System.currentTimeMillis());
					connectionThread.interrupt();
					Thread.currentThread().yield();
					connectionThread.stop();
					if(debug)
					{
						System.out.println("WASJMSConnFactory_cf Timed out and hence going to kill the thread :"+System.currentTimeMillis());
					}	
					return false;
				}
			}
	}

	/**
	 * Sleeps until the deadline fixed at entry, recomputing the remainder after each sleep that
	 * ends early.
	 */
	private void suspendForPeriod(long sleepTime) 
	{
		long endTime = System.currentTimeMillis() + sleepTime;
		for (; sleepTime > 0; sleepTime = endTime - System.currentTimeMillis()) 
		{
			try	
			{
				Thread.sleep(sleepTime);
			} catch (Exception e)	
			{
				System.out.println(e);
			}		 
		}
	}

	/**
	 * Runs the test once for debugging.
     */
   public static void main(String args[])
   {
      // Runs one collection with the given arguments; the empty table is not read by
      // computeMeasures.
      WASJMSConnFactory_cf measureObj = new WASJMSConnFactory_cf(args);
      Hashtable ht = new Hashtable();
      measureObj.computeMeasures(ht);
   }
    
}
