/*
 * Collects WAS server measures by sending one HTTP or HTTPS GET to a config servlet with
 * beanName=Server and parsing the lines it returns. The constructor reads the parameters, lets a
 * blank dmgr host or port fall back to the server ones, converts the timeout to milliseconds and
 * encodes the credentials. computeMeasures asks returnValues for the lines; returnValues connects,
 * and checkForTimeout polls a ConnectionThread until it finishes or time runs out. Every 6 marked
 * lines form one measure, and a null reply sets configError.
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
import java.security.Security;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.net.ssl.SSLSocketFactory;

import compat.misc.BASE64Encoder;

public class WASServer_cf extends GenericTest 
{

	/**
	 * Servlet path placed after host and port in every request.
	 */
	private String uri						= "egurkha/egurkha/EgWASConfigAPI";	//custom Servlet
	/**
	 * The default is replaced in the constructor by the appport parameter.
	 */
	private String webServerPort 			= "80";  							// App server Port Number
	private String url 						= ""; 								// URL scheme prefix
	
	private String connectorPort 			= "none"; 							// WAS Port Number
	private String serverName 				= null; 							// WAS Server Name
	private String nodeName 				= null; 							// WAS Node Name
	private String user 					= "none"; 							// WAS Userid
	private String password 				= "none"; 							// WAS Password
	private String serverHostName   		= null; 							// WAS Machine Name
	private String ssl 						= null; 							// Is the URL on SSL?
	/**
	 * True only for ssl=true, ignoring case; it chooses the HTTPS branch of returnValues.
	 */
	public boolean isSsl 					= false; 							// Is the URL on SSL?
	/**
	 * Passed as hostname and connectorport in the query string.
	 */
	String dmgrHostName                     = "none";
	String dmgrConnectorPort                = "none";
	

	long timout								= 6;
	/**
	 * When true, timing and failure messages are printed.
	 */
	boolean debug 				            = false;

	
	public WASServer_cf(String[] argsArray)
	{
		super(argsArray);
		// Six is also the size of the marked-line group that computeMeasures turns into one
		// measure.
		setMeasureCount(6);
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
		
		// Blank, none or null values fall back, e.g. dmgrconnectorport=null with
		// connectorport=8880 sends connectorport=8880.
		if(dmgrHostName == null || dmgrHostName.trim().length() == 0 
				|| dmgrHostName.equalsIgnoreCase("NONE") || dmgrHostName.equalsIgnoreCase("NULL"))
			dmgrHostName = serverHostName;
		
		if(dmgrConnectorPort == null || dmgrConnectorPort.trim().length() == 0 
				|| dmgrConnectorPort.equalsIgnoreCase("NONE") || dmgrConnectorPort.equalsIgnoreCase("NULL"))
			dmgrConnectorPort = connectorPort;
		
		// A value that fails to parse is ignored, leaving timeout as it was before.
		String strTimeout = getValueForParam("timeout");
		if(strTimeout != null && strTimeout.length() != 0)
		{
			try{
				timeout = Long.parseLong(strTimeout);
			}catch(Exception e){}
		}else{
			timeout = 6;
		}

		// Minutes to milliseconds, e.g. 6 gives 360000 ms for checkForTimeout.
		timeout = timeout*60*1000;
		
		String debugStr = getValueForParam("debug");
		if(debugStr != null && debugStr.equalsIgnoreCase("true"))
		{
			debug = true;
		}
		
		//Determine if the relay has an SSL stub
		if("true".equalsIgnoreCase(ssl)){
			url = "https://";
			isSsl = true;
		}else{
			url = "http://";
		}

		//URL-encode the request parameters
		serverHostName = URLEncoder.encode(serverHostName);
		// Encoded for the query string; returnValues decodes it again for the authorization
		// header.
		user = URLEncoder.encode(user);
		// Kept encrypted; it is sent URL-encoded in the query and decrypted only when the Basic
		// header is built.
		password = EgCrypt.encrypt(password,true);
		dmgrHostName  = URLEncoder.encode(dmgrHostName);
	}

	/**
	 * Only lines starting with [eGMeasure] are kept and counted; all others are skipped.
	 */
	public void computeMeasures(Hashtable arg)
	{	
		try{
			ArrayList returnList = returnValues();
			ArrayList vector = new ArrayList();
			if(returnList != null){
				int measureCount = 0;
				int returnListSize = returnList.size();
				int startIndex = -1;
				/**
				 * This is for pulling one measure... Each measure:
				 * 5 attributes. Measure Name is the first one.
				 */
				for(int i = 0; i < returnListSize; i++){
					String currLine = ((String)returnList.get(i)).trim();
					int currLineLen = currLine.length();
					//Read only measure lines. Filter others
					if(currLine.startsWith("[eGMeasure]")){
				        // Strips the 11-character marker, then one bracket pair, e.g.
				        // "[eGMeasure][Running]" gives "Running"; an empty value becomes "-".
				        currLine = currLine.substring(11, currLineLen);
				        try{
				        	if(currLine != null && currLine.startsWith("[") && currLine.endsWith("]"))
				        		currLine = currLine.substring(1, currLine.length() - 1);
					        if(currLine != null && currLine.length() == 0)
					        	currLine = "-";
				        }catch(Exception e){
				        		currLine = "-";
				        }
				        vector.add(currLine);
				        measureCount++;
					}
					
					// The first of each 6 lines names the measure and the remaining 5 are its
					// values. Leftover lines short of 6 at the end are dropped.
					if(measureCount == 6){
						measureCount = 0;
				        String measureName = ((String)vector.get(0));
				        vector.remove(0);
				        addNewMeasure(measureName,vector);
				        vector = new ArrayList();
					} 
				}
			} else {
				// returnValues gives null on any request failure, timeout, non-200 status or empty
				// body.
				configError = true;
			}
		} catch(Exception e){
			configError = true;
			System.out.println("Exception: WASServer_cf.computeMeasures():"+e.toString());
			e.printStackTrace();
		}
	}


	// Hides the password parameter of a request URL before it is logged
	private static String maskPassword(String urlText)
	{
		if(urlText == null)
			return null;
		// Replaces everything after "password=" up to the next & with ****, e.g.
		// "password=x1&user=u" becomes "password=****&user=u".
		return urlText.replaceAll("password=[^&]*", "password=****");
	}


	/**
	 * Returns the servlet response as a list of lines, or null. The HTTPS and HTTP branches differ
	 * only in the SSL setup done first.
	 */
	private ArrayList returnValues() 
	{
		HttpURLConnection conn = null;
		URL urlObj = null;
		ArrayList retVal = new ArrayList();
		String urlPrefix = url + targetHost + ":" + webServerPort;
		String urlString = null;
		
		try
		{
			// If encoding throws, urlString remains null and creating the URL later fails.
			urlString = urlPrefix+"/"+uri+"?beanName=Server"+"&hostname="+dmgrHostName+"&connectorport="+dmgrConnectorPort+"&user="+user+"&password="+EgURLEncoder.encode(password, "UTF-8")+"&server="+serverName+"&nodename="+nodeName;
		}
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		
		System.out.println("Measure url for WASServer_cf  = " + maskPassword(urlString));

		if(isSsl)
		{
			// Sets the process-wide default HTTPS socket factory from an SSLContext with null key
			// and trust managers, so the provider defaults are used for this and later
			// connections.
			Security.addProvider(new  com.sun.net.ssl.internal.ssl.Provider());
			System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
			SSLSocketFactory sslfactory = (SSLSocketFactory)SSLSocketFactory.getDefault();
			try 
			{
				//This is deprecated.No way around
				KeyManager[] kms = null;
				TrustManager[] tms = null;
				SSLContext sc = null;
				sc = SSLContext.getInstance("SSL");
				sc.init(kms, tms, new java.security.SecureRandom());
				HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
				urlObj = new URL(urlString);
				conn = (HttpURLConnection)urlObj.openConnection();
				// Adds a Basic header made from the decoded user and the decrypted password unless
				// the user is none.
				if(user != null && !user.equalsIgnoreCase("none")){
					String userPass = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
					String encoding = new BASE64Encoder().encode ( userPass.getBytes() );
					conn.setRequestProperty ("Authorization", "Basic " + encoding);
				}


				conn.connect();

				/**
				 * Here,
				 * Either you get a valid 200 response ,then you are ok 
				 * or you recieve a timeout
				 */
				
				ConnectionThread monitor_thread = new ConnectionThread(conn,false);
				boolean bTimedOut = false;
				ArrayList line = null;
				int code = 0;
				// A true result means the thread completed before timeout, so its status code and
				// data can be read.
				bTimedOut = checkForTimeout(monitor_thread);

				if(bTimedOut)
				{
					code = monitor_thread.code;
					line = monitor_thread.data;
				}
				monitor_thread = null;
				conn.disconnect();
				conn = null;
			
				// Any result other than a completed thread with status 200 is treated as no data.
				if(!bTimedOut || code != 200)
				{
					if(debug)
						System.out.println("WASServer_cf timing out or invalid response code:"+code);
					return null;
				}
				else
				{
					if(line == null || line.size() == 0)
					{
					    if(debug)
							System.out.println("WASServer_cf data null or empty data");
						return null;
					}
						
					for(int i = 0;i < line.size();i++)
						retVal.add((String)line.get(i));
				}
				
			}
			catch (Exception e) 
			{
				// Disconnects any open connection and returns null, so computeMeasures records a
				// config error.
				if(conn != null) conn.disconnect();
				e.printStackTrace();
				System.out.println("WASServer_cf Error "+e.toString()+" "+maskPassword(urlObj.toString()));
				return null;
			}
		}
		else
		{
			try
			{
				urlObj = new URL(urlString);
				conn = (HttpURLConnection) urlObj.openConnection();
				if(user != null && !user.equalsIgnoreCase("none"))
				{
					String userPass = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
					String encoding = new BASE64Encoder().encode ( userPass.getBytes() );
					conn.setRequestProperty ("Authorization", "Basic " + encoding);
				}

				conn.connect();

				/**
				 * Here,
				 * Either you get a valid 200 response ,then you are ok 
				 * or you receive a timeout
				 */
				
				ConnectionThread monitor_thread = new ConnectionThread(conn,false);
				boolean bTimedOut = false;
				ArrayList line = null;
				int code = 0;
				bTimedOut = checkForTimeout(monitor_thread);

				if(bTimedOut)
				{
					code = monitor_thread.code;
					line = monitor_thread.data;
				}
				monitor_thread = null;
				conn.disconnect();
				conn = null;

				if(!bTimedOut || code != 200)
				{
					if(debug)
						System.out.println("WASServer_cf timing out or invalid response code:"+code);
					return null;
				}
				else
				{
					if(line == null || line.size() == 0)
					{
						if(debug)
							System.out.println("WASServer_cf data null or empty data");
						return null;
					}
						
					for(int i = 0;i < line.size();i++)
						retVal.add((String)line.get(i));
				}
			} 
			catch(Exception e) 
			{
				if(conn != null) conn.disconnect();
				e.printStackTrace();
				System.out.println("WASServer_cf Error "+e.toString()+" "+maskPassword(urlObj.toString()));
				return null;
			}
		} 

		//Print the measures from the JSP. 
		System.out.println("The measures from the jsp are " + retVal);
		return retVal;
	}


	/**
	 * Sleeps in 250 ms steps, checking thread.done after each one, until timeWaited reaches
	 * timeout. It returns true on completion; otherwise it interrupts and then stops the thread
	 * and returns false. At least one 250 ms wait always happens.
	 */
	private boolean checkForTimeout(ConnectionThread thread)
	{
		long waitPeriod = 250;
		long timeWaited = 0;
		if(debug)
			System.out.println("WASServer_cf Check for timeout begin:"+System.currentTimeMillis());
		do{
			suspendForPeriod(waitPeriod);
			//Connection ended quicker so that we can go ahead and compute
			if(thread.done)
			{
				if(debug)
					System.out.println("WASServer_cf Executed Successfully :"+System.currentTimeMillis());
				return true;
			}
			timeWaited = timeWaited + waitPeriod;
		}while(timeWaited < timeout);
		if(debug)
			System.out.println("WASServer_cf Timed and killed the thread :"+System.currentTimeMillis());
		thread.interrupt();
		Thread.currentThread().yield();
		thread.stop();
		if(debug)
			System.out.println("WASServer_cf Timed out and hence going to kill the thread :"+System.currentTimeMillis());
		return false;
	}

	private void suspendForPeriod(long l)
	{
		long dueTime = System.currentTimeMillis() + l;


		// Loops until the deadline set on entry has passed, so an interrupted or early-waking
		// sleep continues for only the remaining milliseconds.
		for(long suspendFor = l; suspendFor > 0; suspendFor = dueTime - System.currentTimeMillis())
			try
			{		 
				Thread.currentThread().sleep(suspendFor);
			}
			catch(Exception e)
			{
				System.out.println(e);
			}
   }
   
   
  public static void main(String argsArray[])
  {
  	// Runs the test once from the command line with an empty argument table.
  	new WASServer_cf(argsArray).computeMeasures(new Hashtable());
  }
	
}
