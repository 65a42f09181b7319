/*
 * Collects JMS statistics from a WebLogic server for each JMS entry the server reports. It reaches
 * the server either over HTTP(S) through a deployed JSP or through WLCommandExecute running a
 * program against weblogic.jar. computeMeasures reads the parameters, settles the server version
 * from the version parameter or by timed discovery, builds the base URL, then calls returnMeasures
 * and turns each returned line into twelve measures. Two of these are rates derived from the
 * change in cumulative byte and message counters since the previous run, kept per entry name in
 * lastMeasures between calls. Discovery and the HTTP fetch each wait on a helper object for at
 * most the timeout field.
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
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.net.ssl.SSLSocketFactory;

public class WLJMSTest extends GenericTest
{
	static final String EGURKHA_NAME = "egurkha";//Deployed web application name
	static final String EGURKHA_MONITOR = "monitoring";//Parameter to interface with jsp

	private String user = "system";
	private String password = "weblogic";
	private boolean isSsl = false;
	/**
	 * Path of the JSP appended to the base URL; it is switched to the JMX variant once the version
	 * is 12 or higher.
	 */
	private String uri = "egurkha/WLJMSTest.jsp" ; 
	private String server = "";
	/**
	 * Milliseconds allowed for discovery and for each HTTP fetch; the constructor sets two minutes
	 * when it is zero.
	 */
	private long timeout;
	private int defVersion = 6; // Version used when discovery does not finish.
	/**
	 * Zero means not yet known; once nonzero, later calls to computeMeasures skip both the version
	 * parameter and discovery.
	 */
	private int version = 0;
	private String url;
	private String ssl;
	private String host;
	private String port;
	/**
	 * WebLogic protocol passed to WLCommandExecute; t3s is chosen when SSL is on.
	 */
	private String protocol = "t3";
	private String tempHost = "";
	private WebLogicHelperThread sh;

	/**
	 * Maps each entry name to the previous run's counters as "bytes,messages"; newLastMeasures
	 * collects this run's values and is assigned to lastMeasures at the end of computeMeasures.
	 */
	Hashtable lastMeasures = new Hashtable();
	Hashtable newLastMeasures = new Hashtable();
	
	/**
	 * -5 marks that no previous sample exists, which makes the matching rate measure report -5
	 * too.
	 */
	double bytesReceivedCount_last = -5;
	double messagesReceivedCount_last = -5;

	private String s_useWarFile = "Yes";
	private boolean b_useWarFile = true;
	private String weblogicJarLoc = "";
	
	protected boolean useJMX = false;
	
  public WLJMSTest(String[] args)
  {
	super(args);
	// Twelve matches the length of each measure line built in computeMeasures.
	setMeasureCount(12);
    isDynamicInfoTest = true;

	//Set default timeout value to 2 min for Discovery.
	if (timeout == 0)
	{
		timeout = 2 * EgConfigInfo.msecPerMin;
	}
  }

  public void computeMeasures(Hashtable params)
  {
    user = (String) params.get("user");
    password = (String) params.get("password");
    server = (String) params.get("server");
	ssl = (String) params.get("ssl");
	url = (String) params.get("url");
	s_useWarFile = (String) params.get("useWarFile");

	// A missing useWarFile parameter counts as Yes, so the JSP over HTTP is the default path.
	if(s_useWarFile==null || s_useWarFile.equalsIgnoreCase("Yes") || s_useWarFile.equalsIgnoreCase("true"))
	{
		b_useWarFile = true;
	}
	else
	{
		b_useWarFile = false;

		weblogicJarLoc = getValueForParam("weblogicJarLocation");

		if(weblogicJarLoc==null || weblogicJarLoc.trim().length()==0)
			weblogicJarLoc = "";

		// Backslashes become forward slashes before weblogic.jar is appended, e.g. C:\bea\lib
		// gives C:/bea/lib/weblogic.jar, and an empty location gives /weblogic.jar.
		weblogicJarLoc = WLCommandExecute.findAndReplaceString(weblogicJarLoc,"\\","/");
		weblogicJarLoc = weblogicJarLoc + "/" + "weblogic.jar";
	}
	
	String encryptPass = getValueForParam("encryptPass");
	if (encryptPass != null && encryptPass.equalsIgnoreCase("true"))
	{
		password = EgCrypt.encrypt(password, true);
	}
	
	if(server == null)
		server = "";

	// Boolean parsing treats anything other than a case-insensitive true as false.
	if(ssl!=null)
		isSsl = (new Boolean(ssl)).booleanValue();

	if(version==0)
	{
		String cp_version = getValueForParam("version");
		if(!cp_version.equalsIgnoreCase("none"))
		{
			// Only the major number is kept, e.g. 10.3 becomes 10; a non-numeric value leaves
			// version at 0, which falls through to discovery.
			int pos = cp_version.indexOf(".");
			if(pos>=0)
			{
				cp_version = cp_version.substring(0,pos);
			}

			try{ version = Integer.parseInt(cp_version); }catch(Exception e){version = 0;}
		}

		if(version == 0)
			version = discovery();
	}

	//We will first check version and then frame URL.
	tempHost = IPV6Helper.getValidIPAddress(targetHost);

	if(url != null && !url.equals(""))
	{
		url = url.toLowerCase();
		if(isSsl)
		{
			if(url.indexOf("https") < 0)
			{
				url = findAndReplaceString(url, "http", "https");
			}

			protocol = "t3s";
		}
	}
	else
	{
		if(isSsl)
		{
			url = "https://"+tempHost + ":"+portNo;
			protocol = "t3s";
		}
		else
		{
			url = "http://"+tempHost + ":"+portNo;
			protocol = "t3";
		}
	}

	// useJMX is only ever turned on here, so once version 12 is seen the JMX JSP and JMX program
	// stay in use for this instance.
	if(version >= 12)
	{
		useJMX = true;
	}

	if(useJMX)
		uri = "egurkha/WLJMSTestUsingJMX.jsp" ;

	double m_timeSinceLastTest=0;//timeSinceLastTest
	double m_bytesPendingCount_JMSStatistics = 0;
	double m_bytesReceivedCount_JMSStatistics = 0;
	double m_connectionsCurrentCount_JMSStatistics = 0;
	double m_connectionsHighCount_JMSStatistics = 0;
	double m_connectionsTotalCount_JMSStatistics = 0;
	double m_messagesPendingCount_JMSStatistics = 0;
	double m_messagesReceivedCount_JMSStatistics = 0;
	double m_messagesThresholdTime_JMSStatistics = 0;
	double m_connectionsThresholdTime_JMSStatistics = 0;
	double m_messagesReceivedAvgCount_JMSServer = 0;
	double m_throughoutput_JMSStatistics = 0;
	double m_megabytesReceivedCount_JMSStatistics = 0;

    // Versions below 6 report nothing, though lastMeasures is still replaced after this block.
    if(version>=6)
    {
		ArrayList measuresAll = new ArrayList();

		ArrayList measures = returnMeasures();
		// An empty or missing reply reports an empty result and drops every stored counter, so the
		// next run restarts the rates.
		if(measures == null || measures.size() ==0)
		{
			lastMeasures = new Hashtable();
			addNewMeasure(null, null);
			return;
		}

			for(int h=0; h < measures.size(); h++) 
			{
				String measure = null;
				measure = (String)measures.get(h);

				if(measure==null) 
				{
					addNewMeasure(null, null);
					return;
				}


				// Each line must be prefix:name followed by twelve comma-separated numbers; any
				// malformed line ends the run, while lines already processed stay reported.
				StringTokenizer tokens = new StringTokenizer(measure, ":");
				if(tokens.countTokens() != 2) 
				{
					lastMeasures = new Hashtable();
					addNewMeasure(null, null);
					return;
				}

				tokens.nextToken(); // instance name

				String message = tokens.nextToken();
				StringTokenizer stz = new StringTokenizer(message, ",");
				if( stz.countTokens() != 13 ) {
					lastMeasures = new Hashtable();
					addNewMeasure(null, null);
					return;
				}

				String tempmsg = stz.nextToken(); // name
				double m_bytesReceivedCount = Double.parseDouble(stz.nextToken());
				double m_byteValue1 = Double.parseDouble(stz.nextToken());
				double m_byteValue2 = Double.parseDouble(stz.nextToken());
				double m_byteValue3 = Double.parseDouble(stz.nextToken());
				double m_messagesReceivedCount = Double.parseDouble(stz.nextToken());
				double m_value1 = Double.parseDouble(stz.nextToken());
				double m_value2 = Double.parseDouble(stz.nextToken());
				double m_value3 = Double.parseDouble(stz.nextToken());
				double m_value4 = Double.parseDouble(stz.nextToken());
				double m_value5 = Double.parseDouble(stz.nextToken());
				double m_value6 = Double.parseDouble(stz.nextToken());
				double m_value7 = Double.parseDouble(stz.nextToken());

				// Loads this entry's previous counters into the *_last fields, or -5 when none
				// exist, so the rates below are computed per entry.
				populateLastMeasures(tempmsg);

				ArrayList measureLine = new ArrayList();

				//first check for rate measures
				// If they have never been computed before.
				if(bytesReceivedCount_last != -5)
				{
					// Example: previous bytes 10240, current 30720, timeSinceLastTest 10 gives
					// 20480/1024/10 = 2.0; a counter that went down yields -5 instead of a
					// negative rate.
					double byte_recv = ( m_bytesReceivedCount - bytesReceivedCount_last);
					if(byte_recv >= 0)
						measureLine.add(new Double(byte_recv/1024./(timeSinceLastTest)));
					else
						measureLine.add(new Double(-5));
					
					double message_recv = ( m_messagesReceivedCount - messagesReceivedCount_last);
					if(message_recv >= 0)
						measureLine.add(new Double(message_recv/(timeSinceLastTest)));
					else
						measureLine.add(new Double(-5));
				}
				else
				{
						measureLine.add(new Double(-5));
						measureLine.add(new Double(-5));
				}

				// The current counters become the values saveLastMeasures stores for this entry
				// below.
				bytesReceivedCount_last = m_bytesReceivedCount;
				messagesReceivedCount_last = m_messagesReceivedCount;
				
				// The three byte values are divided by 1024 and the seven others pass through
				// unchanged, giving twelve measures together with the two rates.
				measureLine.add(new Double(m_byteValue1/1024.));
				measureLine.add(new Double(m_byteValue2/1024.));
				measureLine.add(new Double(m_byteValue3/1024.));
				measureLine.add(new Double(m_value1));
				measureLine.add(new Double(m_value2));
				measureLine.add(new Double(m_value3));
				measureLine.add(new Double(m_value4));
				measureLine.add(new Double(m_value5));
				measureLine.add(new Double(m_value6));
				measureLine.add(new Double(m_value7));
					
				addNewMeasure(tempmsg,measureLine);
		
				saveLastMeasures(tempmsg);
			}//for 
		}
		lastMeasures = newLastMeasures;
	}
  
  /**
   * Restores one entry's previous counters from lastMeasures; a missing entry, or a value without
   * exactly two comma-separated parts, sets both to -5.
   */
  private void populateLastMeasures( String msgname)
  {
    boolean mPresent = false;
    if ( lastMeasures.isEmpty() ) {
      mPresent = false;
    }
    else
    if(lastMeasures.containsKey(msgname))
    {
      mPresent = true;
    }

    if (mPresent)
    {
			String entity = (String) lastMeasures.get(msgname);
			StringTokenizer details = new StringTokenizer( entity , ",");

			if( details.countTokens() == 2 )
      {
        String temp_bytesReceivedCount_last = details.nextToken();
        String temp_messagesReceivedCount_last = details.nextToken();
        
        bytesReceivedCount_last = Double.parseDouble( temp_bytesReceivedCount_last );
        messagesReceivedCount_last = Double.parseDouble(temp_messagesReceivedCount_last );
				return;		
      }
	  }
	  
	  bytesReceivedCount_last = -5;
	  messagesReceivedCount_last = -5;
  }

	/**
	 * Stores the current counters under the entry name, e.g. "30720.0,15.0", in newLastMeasures
	 * for the next run.
	 */
	private void saveLastMeasures(String msgname)
	{
    String newLastEntity = ""+bytesReceivedCount_last+","+
												messagesReceivedCount_last
												;

		newLastMeasures.put(msgname, newLastEntity);
	}

	/**
	 * Fetches raw measure lines from WLCommandExecute or from the JSP. Returns null on invalid
	 * arguments, a timeout, a non-200 status, an empty reply or any exception; otherwise only
	 * lines starting with WLJMSTest are kept.
	 */
	private ArrayList returnMeasures()
	{

		if(b_useWarFile == false)
		{
				//call WLCommandExecute here
				if( targetHost ==null || targetHost.trim().length() ==0 ||
													portNo ==null || portNo.trim().length() ==0 ||
													server ==null || server.trim().length() ==0 ||
													user ==null || user.trim().length() ==0 ||
													password ==null )
				{
					logToErrorFile("Error","getWLJMSTest.computeMeasures","Invalid arguments "+targetHost+" "+portNo+" "+server+" "+user);
					return null;
				}

				WLCommandExecute wlce = new WLCommandExecute();
				if(useJMX)
					return wlce.executeProgram(weblogicJarLoc, targetHost,portNo,user,password,server,protocol, "getWLJMSTestUsingJMX");
				else
					return wlce.executeProgram(weblogicJarLoc, targetHost,portNo,user,password,server,protocol, "getWLJMSTest");
		}
		else
		{
			HttpURLConnection connection = null ;
			Object o = null ;
			Object o1 = null; 
			ArrayList returnData = new ArrayList();

			String measureUri = null;			
			try
			{
				// Only the password is URL-encoded; the other query values are inserted as they
				// are.
				measureUri =  url + "/" + uri + "?name=" + EGURKHA_NAME + "&name1=" + EGURKHA_MONITOR + "&user=" + user + "&password=" + EgURLEncoder.encode(password, "UTF-8")+"&host=" + targetHost + "&port=" + portNo + "&server=" + server;
			}
			catch(UnsupportedEncodingException exp)
			{
				exp.printStackTrace();
			}
			
			// Same URL with the password masked, for logging.
			String measureUri1 =  url + "/" + uri + "?name=" + EGURKHA_NAME + "&name1=" + EGURKHA_MONITOR + "&user=" + user + "&password=*********&host=" + targetHost + "&port=" +portNo + "&server=" + server;
			System.out.println("["+reportingName+":"+entity+"]  measureUri : "+measureUri1);
			
			Object in = null ;
			
			System.out.println(entity+":"+reportingName+" Version  " + version + "  URL: "+measureUri1 );
    	if ( !isSsl) 
    	{
							try
							{
								connection = (HttpURLConnection)(new URL(measureUri)).openConnection() ;
								connection.connect();								
								ConnectionThread connThread = new ConnectionThread(connection , false);
							
								int code = 0;
								ArrayList data = null;
								// Waits up to timeout for the connection thread; code and data are
								// read only if it finished.
								boolean done = checkForTimeout (connThread);
								if (done)
								{
									code = connThread.code;
									data = connThread.data;
        		            	}
								
								
								in = null;
    	            	
							// The connection is closed before the outcome is checked, so each path
							// out of this block releases it.
							connection.disconnect();
							connection = null;
    	            		   	            	
							if ( ! done )
								return null ;
    	            	
							if (code == 200)
							{
								if (data == null || data.size() == 0)
									return null;
									
								for(int i = 0; i < data.size(); i++)
								{
									String m = (String)data.get(i);
									if(m.startsWith("WLJMSTest"))
										returnData.add(m);
								}
								
								return returnData;
							}
    	           		}//if
    	           		catch (Exception ee)
    	           		{
    	            		if ( connection != null )
    	            		{
    	            			connection.disconnect();            		
    	            		}	
    	            	
    	            		return null ;            		
    	            	}
    	            return null;
			}// if  
			else 
			{
    			
				//ssl......			
				Provider provider = new Provider();

				Security.addProvider(provider);
				// This property tells java.net.URL which package to search for protocol handlers,
				// which decides the connection class returned below.
				System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");

				SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory
					.getDefault();

				SSLContext sc = null; 

				try 
				{
	            // The context is built with MyX509TrustManager and no key managers of its own.
	            MyX509TrustManager tm = new MyX509TrustManager();
  	          	KeyManager[] km = null;
    	        TrustManager[] tma = new TrustManager[1];
    	        tma[0] = tm;
        	    sc = SSLContext.getInstance("SSL");
            	sc.init(km, tma, new SecureRandom());
	            // Hostname verifier for the HTTPS connection
  	          	MyHostnameVerifier hv =
    	            new MyHostnameVerifier();
				
        	    HttpsURLConnection.setDefaultHostnameVerifier(hv);

        	    connection = (HttpURLConnection)(new URL(measureUri)).openConnection() ;
        	    // Either HttpsURLConnection type may come back depending on the handler in use, so
        	    // the socket factory is set on whichever it is.
        	    if (connection instanceof HttpsURLConnection) ((HttpsURLConnection) connection).setSSLSocketFactory(sc.getSocketFactory());
        	    else if (connection instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) connection).setSSLSocketFactory(sc.getSocketFactory());
            
					connection.connect();
											
					ConnectionThread connThread = new ConnectionThread(connection , false);
					int code = 0;
					ArrayList data = null;
					boolean done = checkForTimeout (connThread);
					if (done)
					{
						code = connThread.code;
						data = connThread.data;
       	  	}
					
							
            	in = null;							
							
							
						connection.disconnect() ; 		
            	connection = null; 
	               
   
        		if ( ! done )               					
      				return null ;

					if (code == 200)
					{
						if (data == null || data.size() == 0)
							return null;
								
						for(int i = 0; i < data.size(); i++)
						{
							String m = (String)data.get(i);
							if(m.startsWith("WLJMSTest"))
								returnData.add(m);
						}
							
						return returnData;
					}
				} 
				catch (Exception exc) 
				{
							if ( connection != null )
    	      			{
    		        			connection.disconnect();            		    	        		        	
    	      			}				          
	              	 	return null ;							
		  		} 	      	
			} 


				
		}
		return null;
	}

	  public int discovery() 
	  {
			// Creates a WebLogicHelperThread for the target and polls its done flag, doubling the
			// wait each round: 5, 10, 20 ms and so on.
			sh = new WebLogicHelperThread(targetHost,Integer.parseInt(portNo),isSsl);
		
			long elapsedTime = 0;
			long deltaTime = 5;
			do 
			{
				if (sh.done) 
				{
					return sh.version;
				}
				suspendForPeriod(deltaTime);
				elapsedTime += deltaTime;
		    	if (elapsedTime >= timeout) 
		    	{
					sh.stop();
					sh = null;
					return defVersion;
			    }				
					// Trace with the two-minute timeout: waits sum to 81915 ms after the 40960 ms
					// step, the next 81920 is cut to the remaining 38085, elapsed reaches 120000
					// and defVersion is returned. done is checked only before each wait.
					deltaTime = deltaTime * 2;
				if (timeout - elapsedTime < deltaTime)
			    	deltaTime = timeout - elapsedTime;
				
			} while (deltaTime>0);

			sh.stop();
			sh = null;

    		return defVersion;	
	  }

	/**
	 * Sleeps until a wall-clock end time, sleeping again for the remainder if woken early;
	 * exceptions are printed and waiting continues, and zero or negative time returns at once.
	 */
	private void suspendForPeriod(long time)
	{	
		long endTime = System.currentTimeMillis() + time;
		
		while(time>0)      	
		{
		  try
		  {
			Thread.sleep(time);
		  }
		  catch(Exception e) 
		  { 
		  	System.out.println(e); 
		  }
		  time = endTime  - System.currentTimeMillis();
		}	
	}


	/**
	 * Polls the connection thread every 250 ms, or EgAgentCommon.minimumSleep if larger, sleeping
	 * before each check. Returns true once it is done; after timeout it interrupts and stops the
	 * thread and returns false.
	 */
	private boolean checkForTimeout (ConnectionThread connThread) 
	{
		long elapsedTime = 0;
		long deltaTime = 250;
		do {
			// The raise to minimumSleep also applies to the final shortened step, so the total
			// wait can pass timeout slightly.
			if(deltaTime < EgAgentCommon.minimumSleep) {
				deltaTime = EgAgentCommon.minimumSleep;
			}		  
			suspendForPeriod(deltaTime);
			if (connThread.done) 
			{
				return true; // Thread completed successfully.
			}
			elapsedTime += deltaTime;
			if (elapsedTime >= timeout) 
			{
				connThread.interrupt();
				Thread.currentThread().yield();
				connThread.stop();
				return false;
			}

			if (timeout - elapsedTime < deltaTime)
				deltaTime = timeout - elapsedTime;
		
		} while (deltaTime>0);

		connThread.interrupt();
		Thread.currentThread().yield();
		connThread.stop();		
		return false;

	}

	private String findAndReplaceString(String line, String find, String replace)
	{
		int startindex = 0;

		StringBuffer formatMsg = new StringBuffer();

		while(line.indexOf(find) > -1)
		{
			formatMsg.append((line.substring(startindex, line.indexOf(find)) + replace));
			line = line.substring(line.indexOf(find)+find.length(), line.length());
		}

		if(line.length() > 0)
			formatMsg.append(line);

		return formatMsg.toString();
	}

}
