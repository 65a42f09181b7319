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

public class WASListenerPorts_cf extends GenericTest
{
	//app port and connection details are parameters from the config file	
	private String uri = "egurkha/egurkha/EgWASConfigAPI";
	private String webServerPort = "80";	
	private String url = "";
	private String connectorPort = "none";
	private String serverName = null ;
	private String nodeName = null ;
	private String user = "none";
	private String password = "none";
	private String serverHostName = null;
	private String ssl = null;
	public boolean isSsl = false;
	String dmgrHostName = "none";
	String dmgrConnectorPort = "none";
	
	long timout = 10;
	
	boolean debug = false;

	/** 
 	The constructor for the WASListenerPorts_cf test.
 	Call the constructor of the super class first
 	The entire argument should be passed as is to
 	the super class. An optional parameter may be used
	for specifying the timeout

 	timeout is specified in minutes
 	This parameter is optional - the default value is 10
 */
	public WASListenerPorts_cf(String argsArray[]) 
	{
		super(argsArray);
		//Number of values reported per record, the first being the record name
		setMeasureCount(3);
		
		setConfigInfoTestFlag(true);

		//Get the port of the web server
		webServerPort = getValueForParam("appport");
		serverHostName = getValueForParam("serverhostname");
		nodeName = getValueForParam("nodename");
		serverName = getValueForParam("servername");
		connectorPort = getValueForParam("connectorport");
		user = getValueForParam("user");
		password  = getValueForParam("password");
		ssl = getValueForParam("ssl");
		dmgrHostName = getValueForParam("dmgrhostname");
		dmgrConnectorPort = getValueForParam("dmgrconnectorport");
		if(dmgrHostName==null || dmgrHostName.trim().length()==0 ||
				dmgrHostName.equalsIgnoreCase("NONE") || dmgrHostName.equalsIgnoreCase("NULL"))
			dmgrHostName = serverHostName;
		if(dmgrConnectorPort==null || dmgrConnectorPort.trim().length()==0 ||
				dmgrConnectorPort.equalsIgnoreCase("NONE") || dmgrConnectorPort.equalsIgnoreCase("NULL"))
			dmgrConnectorPort = connectorPort;
		String timoutVal = getValueForParam("timeout");

		if (timoutVal != null && timoutVal.length()!= 0)
		{
			try 
			{
				timeout = Long.parseLong(timoutVal);
			} 
			catch(Exception e) {}
		}//end of if
		else
		{
			timeout = 10L;
		}//end of else
		
		timeout = timeout * 60 * 1000L; //convert to milliseconds

		String str = getValueForParam("debug");
		if(str!=null && str.equalsIgnoreCase("true"))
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
		
		serverHostName=URLEncoder.encode(serverHostName);
		user = URLEncoder.encode(user);
		password = EgCrypt.encrypt(password, true);
		dmgrHostName = URLEncoder.encode(dmgrHostName);
		
	}//end of constructor

	/**
 	This method is called by the eG framework to retrieve the test results
	The result is an attribute value pair retrieved using the method
 	addNewMeasure. Note that we do not need to cmpute anything here
 	*/
	public void computeMeasures(Hashtable params)
	{
		try
		{
			//Retrieve a list of the return values
			ArrayList returnArrayList = returnValues();
			//Temp list to send the measures as one vector
			ArrayList al = new ArrayList();

			if(returnArrayList!=null)
			{
				//Iterate through the return values and assemble the values
				//in the arrays of measures
				int count = returnArrayList.size();

				int index = -1;

				int value = 0;

				String name = null;
				
				for(int i=0;i<count;i++)
				{
					String actualLine = (String)returnArrayList.get(i);
					String currLine = actualLine.trim();
					int lineLength = currLine.length(); 
					
					if(currLine.startsWith("[eGMeasure]"))
					{
						String currMeasure = currLine.substring(11, lineLength);
						try
						{
							if(currMeasure != null) 
							{
								if (currMeasure.startsWith("[") && currMeasure.endsWith("]")) 
								{
									currMeasure = currMeasure.substring(1, currMeasure.length()-1);
								}
			
								if (currMeasure != null && currMeasure.length() == 0)
								{					
									currMeasure = "-";				
								}
			
							}//end of if(currMeasure!=null)
						}
						catch(Exception e)
						{
							currMeasure = "-";
						}

						al.add(currMeasure);
						value++;
					}

					if(value==3)
					{
						value = 0;
						name = (String) al.get(0);
						al.remove(0);
						//Assemble the measures and reinitialize 
						addNewMeasure(name,al);
						
						al = new ArrayList();
					}//end of if(value==3)

				}//end of for loop

			}//end of if(returnArrayList!=null)
			else
			{
				configError = true;
			}//end of else
		}					
		catch(Exception e)
		{
			configError = true;
			System.out.println("Exception: WASListenerPorts_cf.computeMeasures():"+e.toString());
			e.printStackTrace();
		}

	}//end of computeMeasures(Hashtable params)



	/**
 		This method returns a list of values from the implementation
 	*/

	private ArrayList returnValues()
	{        
		//If there is any exception in hitting the webpage
		//or in reading from the webpage
		//disconnect the http connection.
		HttpURLConnection con = null;

		Hashtable jspReturnHash = null;

		ArrayList result = new ArrayList();

		String urlValue = url + 
						targetHost + ":" + webServerPort;
						
		String newurl = null;
		try{
			newurl = urlValue +  "/" + uri + "?beanName=ServerEntry"+"&hostname="+dmgrHostName+"&connectorport="
							+ dmgrConnectorPort + "&user=" + user + "&password=" +  EgURLEncoder.encode(password, "UTF-8") +"&server=" + serverName + "&nodename="+nodeName;
		} catch(UnsupportedEncodingException e)
		{
			
			e.printStackTrace();
		}
		System.out.println("Measure url for WASListenerPorts_cf = "+String.valueOf(newurl).replaceAll("password=[^&]*", "password=****"));
		URL urlData = null;
		
		int responseCode = 0;
		ArrayList items = null;
		
		if(isSsl)
		{
			Security.addProvider(new Provider());
			System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");

			SSLSocketFactory f = (SSLSocketFactory)SSLSocketFactory.getDefault();
			ArrayList results = null;
			
			try
			{
				TrustManager xtmArray[] = new TrustManager[1];
				xtmArray[0] = new MyX509TrustManager();

				KeyManager[] kmArray = null;
				TrustManager[] xtmArray1 = xtmArray;

				SSLContext sslcontext1 =  SSLContext.getInstance("SSL");
				sslcontext1.init(kmArray, xtmArray1, new SecureRandom());
				

				urlData = new URL(newurl);

							
				con = (HttpURLConnection)urlData.openConnection();
				if (con instanceof HttpsURLConnection) ((HttpsURLConnection) con).setSSLSocketFactory(sslcontext1.getSocketFactory());
				else if (con instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) con).setSSLSocketFactory(sslcontext1.getSocketFactory());
				if (con instanceof HttpsURLConnection) ((HttpsURLConnection) con).setHostnameVerifier(new MyHostnameVerifier());
				else if (con instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) con).setHostnameVerifier(new com.sun.net.ssl.VerifierAdapter(new MyHostnameVerifier()));
					
				if(user != null && !user.equalsIgnoreCase("none"))
				{
					String authStr = URLDecoder.decode(user) + ":"+EgCrypt.decrypt(password);
					String encoding =  new BASE64Encoder().encode (authStr.getBytes());
					con.setRequestProperty("Authorization", "Basic "+encoding);
				}
				
				con.connect();
			
				ConnectionThread connThread = new ConnectionThread(con,false);
				items = null;
				items=null;
				boolean success = checkForTimeout(connThread);
				
				if(success)
				{
					responseCode = connThread.code;
					items = connThread.data;
				}				
				
				con.disconnect();
				con = null;

				if(success)
				{
					if(responseCode == HttpURLConnection.HTTP_OK)
					{
						if(items==null || items.size() == 0)
						{
							if(debug)
								System.out.println("WASListenerPorts_cf data null or empty data");
							return null;
						}
						for(int i=0;i<items.size();i++)
						{
							result.add((String)items.get(i));
						}
					}
					else
					{
						if(debug)
							System.out.println("WASListenerPorts_cf timing out or invalid response code:"+responseCode);
						return null;
					}
				}
				else
				{
					if(debug)
						System.out.println("WASListenerPorts_cf timing out or invalid response code:"+responseCode);
					return null;
				}
			}
			catch(Exception e)
			{
				if (con != null)
					con.disconnect();
				e.printStackTrace();
				System.out.println(" WASListenerPorts_cf Error "+e.toString()+" "+urlData.toString().replaceAll("password=[^&]*", "password=****"));
				return null;
			}
		}
		else{
			try
			{
				urlData = new URL(newurl);
								
				con = (HttpURLConnection)urlData.openConnection();
					
				if(user != null && !user.equalsIgnoreCase("none"))
				{
					String authStr = URLDecoder.decode(user) + ":"+EgCrypt.decrypt(password);
					String encoding =  new BASE64Encoder().encode (authStr.getBytes());
					con.setRequestProperty("Authorization", "Basic "+encoding);
				}
				
				con.connect();
			
				ConnectionThread connThread = new ConnectionThread(con,false);
				items = null;
				items=null;
				boolean success = checkForTimeout(connThread);
				
				if(success)
				{
					responseCode = connThread.code;
					items = connThread.data;
				}				
				
				con.disconnect();
				con = null;

				if(success)
				{
					if(responseCode == HttpURLConnection.HTTP_OK)
					{
						if(items==null || items.size() == 0)
						{
							if(debug)
								System.out.println("WASListenerPorts_cf data null or empty data");
							return null;
						}
						for(int i=0;i<items.size();i++)
						{
							result.add((String)items.get(i));
						}
					}
					else
					{
						if(debug)
							System.out.println("WASListenerPorts_cf timing out:"+timout+" or invalid response code:"+responseCode);
						return null;
					}
				}
				else
				{
					if(debug)
						System.out.println("WASListenerPorts_cf timing out:"+timout+" or invalid response code:"+responseCode);
					return null;
				}
			}
			catch(Exception e)
			{
				if (con != null)
					con.disconnect();
				e.printStackTrace();
				System.out.println("WASListenerPorts_cf Error "+e.toString()+" "+urlData.toString().replaceAll("password=[^&]*", "password=****"));
				return null;
			}
		}		
		
		//Finally return the values
		System.out.println("The measures from the jsp are "+result);
		return result;
	}//end of returnValues()--------------------------------------------
	
	private boolean checkForTimeout(ConnectionThread connThread)
	{
		long elapsed = 0;
		long sleepTime = 250;
		if(debug)
			System.out.println("WASEJBTimer_cf Check for timeout begin:"+System.currentTimeMillis());
		
		while (true)
		{
			//suspend execution for the sleepTime
			suspendForPeriod(sleepTime);
				
			if(connThread.done)
			{
				if(debug)
					System.out.println("WASEJBTimer_cf Executed Successfully :"+System.currentTimeMillis());
				return true;
			}
			elapsed += sleepTime;
			
			if (elapsed >= timeout) break;
		}//end of while loop	
		
		if(debug)
				System.out.println("WASEJBTimer_cf Timed and killed the thread :"+System.currentTimeMillis());
		
		connThread.interrupt();	
		
		//yield to the interrupted thread
		Thread.currentThread().yield();
		//stop the thread
		connThread.stop();
		//Return value as timeout
		if(debug)
			System.out.println("WASEJBTimer_cf Timed out and hence going to kill the thread :"+System.currentTimeMillis());
		return false;
	}
		
	/**
The method makes the current thread to go to sleep until the time period specified. Hence that thread
doesnt take the CPU, though it is alive
 @param timeInMillis long value for which the thread has to sleep , specified in millis
 */
	private void suspendForPeriod(long timeInMillis)
	{
		long startTime = System.currentTimeMillis();
		long sleepTime = timeInMillis;
		long endTime = startTime + sleepTime;

		while(sleepTime > 0)
		{
			try
			{
				Thread.sleep(sleepTime);
			}
			catch(Exception e)
			{
				System.out.println(e);
			}//end of catch

			long newCurrentTime = System.currentTimeMillis();
			sleepTime = endTime - newCurrentTime ;
		}//end of while(sleepTime > 0)
	}//end of suspendForPeriod(long timeInMillis)



/** 	This main method is used to test the
* 	functionality of this test.
	Pass the target host on the command line	

 	This will be executed only while running from the
	command line

 	@param argsArray String array containing input args
 */
	public static void main(String argsArray[])
	{
		WASListenerPorts_cf wasjvm = new WASListenerPorts_cf(argsArray);

		Hashtable ht = new Hashtable();
		
		wasjvm.computeMeasures(ht);

	}//end of main(String argsArray[])

}//end of class
