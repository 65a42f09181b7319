/*
 * Looks up WebLogic metrics over HTTP or HTTPS by calling a JSP under the /egurkha path of the
 * target server and collecting the measure names it returns. discovery() first fills in the base
 * URL and the server version, polling a WebLogicHelperThread with growing waits until it finishes
 * or the timeout is reached. getMeasuresFromJSP() then opens a connection through
 * getHTTPConnection(), which builds the query string from the shared user, password, server, ssl
 * and url fields. A ConnectionThread reads the response while checkForTimeout() polls it, and the
 * lines whose names match the JSP are kept.
 */
import com.eg.EgURLEncoder;
import com.eg.IPV6Helper;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;

import javax.net.ssl.SSLSocketFactory;

public class WLBaseTest extends GenericTest
{
	/**
	 * Stays 0 until discovery() runs; after that it holds either the version the helper thread
	 * found or the fallback value 6.
	 */
	protected int weblogicVersion = 0;

	protected static final String EGURKHA_NAME = "egurkha";
	protected static final String EGURKHA_MONITOR = "monitoring";
	protected String user  = "system";
	protected String password	= "password";
	protected String server	= "myserver";
	/**
	 * Kept as text and read with Boolean.valueOf, so only "true" in any letter case selects HTTPS;
	 * any other value, null included, means plain HTTP.
	 */
	protected String ssl	= "false";
	/**
	 * An empty or null value is replaced by a scheme, host and port URL, both in discovery() and
	 * in getHTTPConnection().
	 */
	protected String url	= "";
	private String tempHost	= "";
	protected boolean useJMX	= false;

	public WLBaseTest(String[] args)
	{
		super(args);
	}

	protected void discovery()
	{
		if ( server == null )
		{
			server = "localhome";
		}
		
		// Passes targetHost through IPV6Helper before it goes into the URL; the helper thread
		// below is still given the raw targetHost.
		tempHost = IPV6Helper.getValidIPAddress( targetHost );

		if ( ( url == null ) || url.equals("") )
		{
			if ( Boolean.valueOf( ssl ).booleanValue() )
			{
				url = "https://" + tempHost + ":" + portNo;
			}
			else
			{
				url = "http://" + tempHost + ":" + portNo;
			}
		}
		
		WebLogicHelperThread wlHelper = new WebLogicHelperThread( targetHost, Integer.parseInt( portNo ), 
				Boolean.valueOf( ssl ).booleanValue() );
		
		// Waits are in milliseconds, as suspendForPeriod uses them. They double from 5 ms and are
		// capped by the time left, so with a timeout of 100 the waits are 5, 10, 20, 40 and then
		// 25, and the loop gives up when elapsed reaches 100.
		long elapsed = 0;
		long delay = 5;
		// Fallback version that is stored when the helper thread does not finish in time.
		int version = 6;
		do
		{
			if ( wlHelper.done )
			{
				weblogicVersion = wlHelper.version;
				return;
			}
			
			suspendForPeriod( delay );
			elapsed += delay;

			//	If elapsed time exceeds timeout, we give up!
			if ( elapsed >= timeout )
			{
				// Stops the helper and records the fallback version, so callers always get a
				// non-zero version after discovery().
				wlHelper.stop();
				wlHelper = null;
				weblogicVersion = version;
				return;
			}
			
			//	Otherwise, keep trying with an ever increasing delay...
			delay *= 2;
			
			//	Check to see if the delay will make us exceed the timeout
			long timeLeft = timeout - elapsed;
			
			//	If it will, just use the time left in the delay
			if ( timeLeft < delay )
			{
				delay = timeLeft;
			}
		}
		while (delay > 0);

		wlHelper.stop();
		wlHelper = null;
		weblogicVersion = version;
	}

	/**
	 * Keeps sleeping until the wall clock reaches the end time. A sleep that is interrupted early
	 * is logged and resumed for the remaining time, so the call does not return before the full
	 * duration has passed.
	 */
	private void suspendForPeriod(long duration)
	{
		long startTime = System.currentTimeMillis();
		long endTime = startTime + duration;

		long delay = duration;
		while (delay > 0)
		{
			try
			{
				Thread.sleep(delay);
			}
			catch (Exception e)
			{
				System.out.println(e);
			}

			long now = System.currentTimeMillis();
			delay = endTime - now;
		}
	}

	protected ArrayList getMeasuresFromJSP(String jspFileName)
	{
		ArrayList list = new ArrayList();

		HttpURLConnection huc = getHTTPConnection(jspFileName);
		// Runs after the connection is built, and only when no timeout was set. It gives the
		// response read a default limit of two minutes, and checkForTimeout() uses the same field.
		if(timeout ==0)
		    timeout = 2 * EgConfigInfo.msecPerMin;
		try
		{
		    // If getHTTPConnection() returned null, this call throws, and the catch below makes
		    // the method return null.
		    huc.connect();
			ConnectionThread connectThread = new ConnectionThread(huc, false);
			int count = 0;
			ArrayList data = null;
			// The response code and data are read only after the thread is seen as done; on
			// timeout both keep their initial values, so the method returns null below.
			boolean completed = checkForTimeout(connectThread);
		    if(completed)
		    {
		    	count = connectThread.code;
	            data = connectThread.data;
		    }
		    connectThread=null;
		    huc.disconnect();
			huc = null;

            // A missing, non-200 or empty response gives null. Getting a list back, which may be
            // empty, means the JSP answered but perhaps with no matching names.
            if (!completed || count != HttpURLConnection.HTTP_OK)
            {
                return null;
            }
            if (data == null || data.isEmpty())
            {
                return null;
            }

            int measureCount = data.size();
			for (int i = 0; i < measureCount; i++)
			{
				String name = (String) data.get(i);
				// Keeps the lines that begin with the JSP name. For a name such as
				// "WLJDBCTestUsingJMX", it also accepts lines that begin with the part before
				// "UsingJMX", here "WLJDBCTest".
				if (name.startsWith(jspFileName))
				{
					list.add(name);
				}
				else if(jspFileName.indexOf("UsingJMX")>-1){
				    System.out.println("inside substring");
				    String jspSubFileName=jspFileName.substring(0,jspFileName.indexOf("UsingJMX"));
				    System.out.println(entity + " after substring JSP file to hit :" + jspSubFileName);
			    	if ( name.startsWith(jspSubFileName) )
			    	{
			      	    System.out.println(entity + " Measures to add the test file :" + name );
			    		list.add( name );
			  	    }
				}
			}
            return list;
		}
		catch (Exception e)
		{
			// A failure during the connect or the read ends the connection and gives null, the
			// same result as a failed response.
			if(huc!=null)
			    huc.disconnect();
			huc=null;
		}

		return null;
	}

	/**
	 * Returns null when the URL cannot be built or opened, and logs the error to the error file in
	 * that case.
	 */
	private HttpURLConnection getHTTPConnection(String jspName)
	{
		String tempUrl="";
		String tempPort;
		String tempIp;
		String measureUri = null;
		if ( ( url == null ) || url.equals("") )
			url = ( Boolean.valueOf( ssl ).booleanValue() ? "https://" : "http://" ) + IPV6Helper.getValidIPAddress( targetHost ) + ":" + portNo;
		if(jspName.equalsIgnoreCase("WLJDBCTest") ){
	        System.out.println("Calling WLJDBCTest.jsp...... ");
	        tempUrl=url;
	        // Removes one trailing slash and then one trailing backslash, so that the port can be
	        // taken from the text after the last colon.
	        if(tempUrl.endsWith("/") || tempUrl.endsWith("\\")){
	            if(tempUrl.endsWith("/")){
	                tempUrl=tempUrl.substring(0,tempUrl.length()-1);
	                System.out.println(tempUrl);
	            }
	            if(tempUrl.endsWith("\\")){
	                tempUrl=tempUrl.substring(0,tempUrl.length()-1);
	            }
	        }
	        int indextemp=tempUrl.lastIndexOf(":");
	        tempPort=tempUrl.substring(indextemp+1);
	        tempIp=tempUrl.substring(tempUrl.indexOf("//")+2,tempUrl.lastIndexOf(":"));
	        
	        System.out.println("WLJDBCTest  :Port :" + portNo + " changed into " + tempPort + " for WLJDBCTest" );
	        System.out.println("WLJDBCTest  :IP  :" + targetHost + " changed into " + tempIp + " for WLJDBCTest" );
	        
	        try{
	           
		       measureUri = url + "/" + EGURKHA_NAME + "/" + jspName + ".jsp" + "?name=" + EGURKHA_NAME +
				"&name1=" + EGURKHA_MONITOR + "&user=" + user + "&password=" + EgURLEncoder.encode(password, "UTF-8") + 
				"&host=" + tempIp + "&port=" + tempPort + "&server=" + server;
	        }
		       catch(UnsupportedEncodingException e)     	{ e.printStackTrace();}	       
		  }
	        else	if(jspName.equalsIgnoreCase("WLJDBCTestUsingJMX") ){
	            System.out.println("Calling WLJDBCTestUsingJMX.jsp...... ");
	            tempUrl=url;
	            if(tempUrl.endsWith("/") || tempUrl.endsWith("\\")){
	                if(tempUrl.endsWith("/")){
	                    tempUrl=tempUrl.substring(0,tempUrl.length()-1);
	                    System.out.println(tempUrl);
	                }
	                if(tempUrl.endsWith("\\")){
	                    tempUrl=tempUrl.substring(0,tempUrl.length()-1);
	                }
	            }
	            int indextemp=tempUrl.lastIndexOf(":");
	            tempPort=tempUrl.substring(indextemp+1);
	            tempIp=tempUrl.substring(tempUrl.indexOf("//")+2,tempUrl.lastIndexOf(":"));
	            
	            System.out.println("WLJDBCTestUsingJMX  :Port :" + portNo + " changed into " + tempPort + " for WLJDBCTestUsingJMX" );
	            System.out.println("WLJDBCTestUsingJMX  :IP  :" + targetHost + " changed into " + tempIp + " for WLJDBCTestUsingJMX" );
	
	           // Uses a fixed page name here, while the first branch uses jspName as the caller
	           // passed it.
	           String UsingJMXJspName="WLJDBCTestUsingJMX";
	        try{
	           
		       measureUri = url + "/" + EGURKHA_NAME + "/" + UsingJMXJspName + ".jsp" + "?name=" + EGURKHA_NAME +
				"&name1=" + EGURKHA_MONITOR + "&user=" + user + "&password=" + EgURLEncoder.encode(password, "UTF-8") + 
				"&host=" + tempIp + "&port=" + tempPort + "&server=" + server;
	        }
		       catch(UnsupportedEncodingException e)     	{ e.printStackTrace();}	       
		  
	 	}else{
	
		// For every other page, the query carries the configured targetHost and portNo. Only the
		// password is URL-encoded, as UTF-8.
		try {
			measureUri = url + "/" + EGURKHA_NAME + "/" + jspName + ".jsp" + "?name=" + EGURKHA_NAME +
				"&name1=" + EGURKHA_MONITOR + "&user=" + user + "&password=" + EgURLEncoder.encode(password, "UTF-8") + 
				"&host=" + targetHost + "&port=" + portNo + "&server=" + server;
		}
			catch(UnsupportedEncodingException e)
			{
				e.printStackTrace();
		   }
	}
		// Masks the password value before the URL is printed, so the log never shows it.
		System.out.println("measureUri  :" + (measureUri == null ? null : measureUri.replaceAll("&password=[^&]*", "&password=****")));

		try
		{
			HttpURLConnection connection;
			if ( Boolean.valueOf( ssl ).booleanValue() )
			{
		        // Create a context for the SSL socket factory
		        Security.addProvider(new Provider());
		        // Sets the com.sun.net.ssl protocol handler package. Because of this,
		        // openConnection may return either the legacy or the javax HttpsURLConnection
		        // type, and both are checked below.
		        System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
		        SSLSocketFactory factory = null;

		       	factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                        
		        // Trust managers for the SSL context
		        TrustManager[] trustAllCerts = new TrustManager[] { new MyX509TrustManager()  };
			    KeyManager[] km = null;
			    // Creates an SSL context with no key managers and with MyX509TrustManager. The
			    // socket factory it gives is set on this connection only.
			    SSLContext sslcontext = SSLContext.getInstance("SSL");
				sslcontext.init(km, trustAllCerts, new SecureRandom());
			    SSLSocketFactory sf = sslcontext.getSocketFactory();
			        
				HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier()); 
				URL url1 = new URL( measureUri );
				connection = ( HttpURLConnection ) url1.openConnection();
				if ( connection instanceof HttpsURLConnection ) ( ( HttpsURLConnection ) connection ).setSSLSocketFactory( sf );
				else if (connection instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) connection).setSSLSocketFactory(sf);
			}
			else
			{
				connection = ( HttpURLConnection ) ( new URL( measureUri ) ).openConnection();
			}
			return connection;
		}
		catch ( Exception e )
		{
			logToErrorFile( "Error", "WLBaseTest.getHTTPConnection: ", e.toString() );
			e.printStackTrace();
		}

		return null;
	}

	public int getWebLogicVersion()
	{
		return weblogicVersion;
	}

	public String getUser()
	{
		return user;
	}

	public String getPassword()
	{
		return password;
	}

	public String getServer()
	{
		return server;
	}

	public String getSsl()
	{
		return ssl;
	}

	public String getUrl()
	{
		return url;
	}
	
	/**
	 * Checks the connection thread every 250 ms, or every EgAgentCommon.minimumSleep ms if that is
	 * larger, until the thread is done or timeout ms have passed. With a timeout of 120000 and a
	 * minimum of no more than 250, it checks up to 480 times.
	 */
	private boolean checkForTimeout(ConnectionThread connectThread )
	{
		long elapsed = 0;
		long delay = 250;
	
		do
		{
			if	( delay < EgAgentCommon.minimumSleep )
			{
				delay = EgAgentCommon.minimumSleep;
			}
	
			suspendForPeriod( delay );
			if ( connectThread.done )
			{
				return true;
			}
			
			elapsed += delay;
	
			//	If elapsed time exceeds timeout, we give up!
			if ( elapsed >= timeout )
			{
				// Interrupts and then stops the reader, so that a stalled response does not leave
				// the thread running after the method returns false.
				connectThread.interrupt();
				Thread.currentThread().yield();
				connectThread.stop();
				return false;
			}

			long timeLeft = timeout - elapsed;
			//	Check to see if the delay will make us exceed the timeout
			//	If it will, just use the time left in the delay
			if (timeLeft < delay)
			{
				delay = timeLeft;
			}
		}
		while (delay > 0);
	
		// Reached only when the time left drops to zero without the timeout check above being met;
		// the thread is stopped in the same way.
		connectThread.interrupt();
		Thread.currentThread().yield();
		connectThread.stop();
		return false;
	}
}
