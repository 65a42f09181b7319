/*
 * Collects thread-pool statistics from a WebLogic server and reports seven values per pool line.
 * computeMeasures reads the connection parameters and builds the base URL and protocol. It then
 * settles the server version from the "version" parameter or by calling discovery(), and for
 * version 6 and above calls returnMeasures. returnMeasures either runs the "getThreadPoolsStats"
 * command through WLCommandExecute against a weblogic.jar path, or requests a JSP over HTTP or
 * HTTPS through a ConnectionThread, waiting on it with checkForTimeout. Each returned line
 * starting with "eGurkhaThreadPool" is parsed into seven numbers for addNewMeasure. Fields such as
 * user, password, url, protocol and b_useWarFile are rewritten by computeMeasures and read by
 * returnMeasures, so that order is required.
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

public class WLThreadPoolTest extends GenericTest 
{
       /**
        * Path of the JSP, appended to url after a slash to form the request URL.
        */
       private String uri="egurkha/egurkhaThreadPool.jsp"; 
    	private String user="system";
		private String s_useWarFile="Yes";
    	/**
    	 * True selects the HTTP/JSP route in returnMeasures; false selects the external command
    	 * route using weblogicJarLoc.
    	 */
    	private boolean b_useWarFile = true ;
    	private String weblogicJarLoc="";
		/**
		 * Passed to the command route only; set to "t3s" whenever ssl is on.
		 */
		private String protocol="t3";
    	private String password="weblogic";
       /**
        * Zero means unknown; once it is nonzero it is kept across calls, so parsing and discovery
        * run again only while it stays zero.
        */
       private int version = 0;
    	private int reRun = 0;
    	private int reDiscoveryCount=12;
    	private boolean isSsl=false;
    	ArrayList serverName;
    	Hashtable prevRequests=new Hashtable();
    	private WebLogicHelperThread sh;

    	/**
    	 * Bounds both checkForTimeout and discovery; the constructor sets it, so it is always two
    	 * minutes here.
    	 */
    	private long timeout;
    	int discCount=0;

       private boolean isWindowsOS=false;
       private String server = "";
    	private String url="";
    	
    	private String tempHost = "";
    
    /**
     * Exits the process with a usage message when fewer than five arguments are given; declares
     * seven measures per reported row.
     */
    public WLThreadPoolTest(String[] aRguments)
	{
        super(aRguments);
        setMeasureCount(7);		
        isDynamicInfoTest = true;	

		if (aRguments.length < 5)
		{
			System.err.println("Usage: java " + "WLThreadPoolTest" + " -host <targetHost> -port <Port> -user <user> -password <password> ");
			System.exit(0);
		}			
	
		if(timeout==0)
		{
			timeout = EgConfigInfo.msecPerMin * 2;
		}
		String os_name = System.getProperty("os.name");
		if(os_name.toLowerCase().indexOf("win")>=0)
		{
			isWindowsOS=true;
		}		
	
    }
    
    
    // Actual collection of measurements takes place here
    public void computeMeasures(Hashtable params)
	{
		
    	user = (String)params.get("user");
        password = (String)params.get("password");
    	
    	server = (String)params.get("server");
        s_useWarFile = (String)params.get("useWarFile");
	    // Any value other than "Yes" or "true" (case ignored) switches to the command route; a
	    // missing parameter falls to the else branch and keeps the JSP route.
	    if((s_useWarFile !=null) && (!s_useWarFile.equalsIgnoreCase("Yes")) && (!s_useWarFile.equalsIgnoreCase("true"))){
		 b_useWarFile = false;
		 weblogicJarLoc = getValueForParam("weblogicJarLocation");
		 if((weblogicJarLoc == null) || (weblogicJarLoc.trim().length()==0)){
		 	weblogicJarLoc = "" ;
		 }
		 // Backslashes become forward slashes before the jar name is appended, e.g. "C:\bea\lib"
		 // becomes "C:/bea/lib/weblogic.jar"; an empty location gives "/weblogic.jar".
		 weblogicJarLoc = WLCommandExecute.findAndReplaceString(weblogicJarLoc,"\\","/");
		 weblogicJarLoc = weblogicJarLoc + "/weblogic.jar";
		}else{
		b_useWarFile = true;
		}
			
     if(server==null)
    	{
    	 server="";
    	}
    	
	
	url=(String)params.get("url");
	String encrypt=getValueForParam("encryptPass");
	if(encrypt!=null && encrypt.equalsIgnoreCase("true"))
	{
	// From here on the value held in password is the EgCrypt.encrypt result, and both routes send
	// that value.
	password=EgCrypt.encrypt(password,true);
	}
	
	String temp =  (String)params.get("ssl");
	if(temp!=null)
	{
	// Boolean's string constructor yields true only for "true" in any case; anything else turns
	// ssl off.
	isSsl = new Boolean(temp).booleanValue();
	}
	tempHost = IPV6Helper.getValidIPAddress(targetHost);
	// Without an explicit url, one is built from the IPV6Helper-normalised host and the port, with
	// the scheme and protocol following the ssl flag.
	if((url==null) || (url.equals("")))
	{

		if(isSsl){
		url = "https://" + tempHost + ":" + portNo;
		protocol="t3s";
		}
		else
		{
		url = "http://" + tempHost + ":" + portNo;
		protocol="t3";
		}
	}
	else{
			url=url.toLowerCase();
			if(isSsl){
					if((url.indexOf("https")<0))
						url= findAndReplaceString(url,"http","https");
					protocol="t3s";
			         }
	}
	

    	
	if( version == 0 )
	{
           String version1 = getValueForParam("version");
           // "none" skips parsing and leaves discovery to decide; otherwise only the part before
           // the first dot is parsed, e.g. "8.1" gives 8, and a parse failure gives 0.
           if(!version1.equalsIgnoreCase("none")){
             int index = version1.indexOf(".");
             if(index >=0){
             	version1 = version1.substring(0,index);
             }
             try{
                   version = Integer.parseInt(version1);
             	
             }catch(Exception e)
             {
             	version = 0;
             }
           }
		if (version == 0)
		{
			// discovery returns 0 on timeout, so version stays unknown and the whole lookup
			// repeats on the next call.
			version = discovery();
		}
	}
       	int percentDeployed = 0;
    	int percentIdle=0;
    	int percentInUse=0;
    	int maxQueueSize;
    	int totalQueueSize;
    	int hoggingThreads = 0;

    	int socketCount = 0;
    	int idleThreads=0;
    	double queueLength=0;
    	
		ArrayList ArrList;
		// Versions below 6 produce no measures at all.
		if(version >= 6){
			ArrList = new ArrayList();
			StringBuffer sb = new StringBuffer().append(siteName).append(siteAndInfoSeparator).
				append(infoFieldSeparator);
					

				ArrayList al_list = returnMeasures(); //get measures from the weblogic server
				// Null signals any failure in returnMeasures; no row is added for this cycle.
				if( al_list == null )
				{
					return ;
				} 

					int size = al_list.size();
		
					for(int index = 0;index < size ;index++)
					{
						String str = (String) al_list.get(index);
						if(str != null && str.startsWith("eGurkhaThreadPool") )
						{
							if(str.startsWith("eGurkhaThreadPool"))
							{
								// Strips everything up to the first colon, e.g.
								// "eGurkhaThreadPool:50,10,40,15,200,2,3.5" leaves the seven
								// comma-separated values in the order read below; fewer tokens or
								// a non-numeric one throws out of computeMeasures.
								str = str.substring(str.indexOf(":") + 1 ,str.length());
							}
							// remove PoolName from list.
							StringTokenizer ststrMeas = new StringTokenizer(str,",") ;							
							percentDeployed = Integer.parseInt(ststrMeas.nextToken());
							percentIdle = Integer.parseInt(ststrMeas.nextToken());
							percentInUse = Integer.parseInt(ststrMeas.nextToken());
							maxQueueSize = Integer.parseInt(ststrMeas.nextToken());
							totalQueueSize = Integer.parseInt(ststrMeas.nextToken());
							hoggingThreads = Integer.parseInt(ststrMeas.nextToken());
							queueLength = Double.parseDouble(ststrMeas.nextToken());						

							// The list order fixes which measure each value lands in, so it must
							// match the seven measures declared in the constructor.
							ArrayList al_measure_list = new ArrayList();
								al_measure_list.add(new Double(percentDeployed));
								al_measure_list.add(new Double(percentIdle));
								al_measure_list.add(new Double(percentInUse));
								al_measure_list.add(new Double(maxQueueSize));
								al_measure_list.add(new Double(totalQueueSize));
								al_measure_list.add(new Double(hoggingThreads));
								al_measure_list.add(new Double(queueLength));
								if(debug)
								{
									System.out.println("[WLThreadPoolTest]-Final Measure : al_measure_list=======" + al_measure_list);
								}
							addNewMeasure(al_measure_list);

						}
					}
				}
	}
       /**
        * Gives -1 for null or empty input and otherwise parses the string, so a non-numeric value
        * throws NumberFormatException.
        */
       private int parse(Object value)
       {
           int socketcount=-1;
           if(value!=null && !((String)value).equals(""))
           {
                  socketcount= Integer.parseInt((String)value);
           }
           return socketcount;
        }
        
        /**
         * Same contract as parse, but yielding a long.
         */
        private long longParse(String value)
       {
    	   long socketcount=-1;
           if(value!=null && !value.equals(""))
           {
				socketcount= Long.parseLong(value);
           }
           return socketcount;
        }

	/**
	 * Returns the raw response lines for computeMeasures to parse, or null when arguments are
	 * invalid, the wait times out, the status is not 200, or the body is empty.
	 */
	private ArrayList returnMeasures(){
		if(!b_useWarFile){
			// The command route needs host, port, server and user to be non-blank; password only
			// has to be non-null.
			if(targetHost==null || targetHost.trim().length()==0
					|| portNo==null || portNo.trim().length()==0
					|| server ==null || server.trim().length()==0
					|| user == null || user.trim().length()==0
					|| password==null)
					{
						logToErrorFile("Error","getThreadPoolsStats.computeMeasures","Invalid arguments "+targetHost+" "+ portNo+" "+server +" " + user );
						return null;
					}
			WLCommandExecute wlCommandStat = new WLCommandExecute();
			ArrayList al_measure_list =  wlCommandStat.executeProgram(weblogicJarLoc,targetHost,portNo,user,password,server,protocol,"getThreadPoolsStats");
			return al_measure_list;
		}else{
			String urlNew = "";
			HttpURLConnection httpcon = null;
						ArrayList al_measures = new ArrayList();
						// SSL connection
						if (isSsl){
						try{
							// Query values are URL-encoded as UTF-8, while portNo is appended as
							// it stands.
							urlNew = url + "/" + uri + "?name=egurkha&name1=monitoring" + "&user=" +EgURLEncoder.encode(user, "UTF-8")+"&password="+EgURLEncoder.encode(password, "UTF-8")+"&host="+EgURLEncoder.encode(targetHost, "UTF-8")+"&port="+portNo ;
						}catch (UnsupportedEncodingException uEx){
							uEx.printStackTrace();                                                                      
						}
						// The server parameter is sent only when one is configured, so an empty
						// server leaves it out of the query.
						if(!(server.equals(""))) //add server param only when it is not blank
    					{
    					    urlNew = urlNew + "&server=" + java.net.URLEncoder.encode(server, java.nio.charset.StandardCharsets.UTF_8);
    					}
						// Registers the com.sun.net.ssl provider and handler package so that the
						// https URL opens a connection this code can configure with its own socket
						// factory.
						Security.addProvider(new Provider());			
						System.setProperty("java.protocol.handler.pkgs",
                   					"com.sun.net.ssl.internal.www.protocol");
						
						SSLSocketFactory sf = (SSLSocketFactory)SSLSocketFactory.getDefault();

               					TrustManager tm = null;
								
						// the query string carries the password, so it is not printed
						System.out.println("[measureUri ]- " + url + "/" + uri);
									
   			    	try
   					        {	

		                            // The SSLContext is built with no key managers and a single
		                            // MyX509TrustManager, and MyHostnameVerifier is installed as
		                            // the default for com.sun.net.ssl connections.
		                            tm = (TrustManager)new MyX509TrustManager();
               					    KeyManager km[] = null;   
               					    TrustManager tm_a[] = { tm };
						    SSLContext sslContext = SSLContext.getInstance("SSL");
						    sslContext.init(km, tm_a, new SecureRandom());

						    //validates the host name from the url against the host the certificate came from
						    HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());

								URL url1 = new URL(urlNew);

								httpcon  = (HttpURLConnection)url1.openConnection();
								// Whichever HttpsURLConnection class the handler returns, it gets
								// the socket factory from the custom context.
								if (httpcon instanceof HttpsURLConnection) ((HttpsURLConnection) httpcon).setSSLSocketFactory(sslContext.getSocketFactory());
								else if (httpcon instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) httpcon).setSSLSocketFactory(sslContext.getSocketFactory());

								httpcon.connect();
								// ConnectionThread fills done, code and data; code and data are
								// read only after checkForTimeout reports done.
								ConnectionThread connThread = new ConnectionThread(httpcon,false,"WLThreadPoolTest");

								//wait for the connection thread, bounded by the timeout
								 int threadResponseCode = 0;
								ArrayList threadData = null;

								boolean gotConnection = checkForTimeout(connThread);

									 if(gotConnection) {
									 threadResponseCode = connThread.code;
									 threadData = connThread.data;
									}


								// The connection is closed on both the success and timeout paths
								// before the result is judged.
								httpcon.disconnect();

								httpcon = null;

								if(!gotConnection) return  null ;

	
								if(threadResponseCode != HttpURLConnection.HTTP_OK)
								{
								return null ;
								}

								if(threadData == null || threadData.size() == 0 ) return null ;
								
								for(int index = 0;index<threadData.size();index++)
								{
									String str = (String)threadData.get(index);
									
									if((str != null) || (str.length()!=0))
									{

										
										if(str.startsWith("eGurkhaThreadPool"))
										{
												if(str.startsWith("eGurkhaThreadPool"))
											{
												// Besides the whole line, each space-separated token
												// is added with its text up to the first colon and
												// any trailing comma removed; these extra entries do
												// not start with "eGurkhaThreadPool", so
												// computeMeasures skips them.
												al_measures.add(str);
												ArrayList allTokens = myTokenizer(str," ");
												for(int innIdx = 0 ;innIdx < allTokens.size() ; innIdx++ )
												{
													String tempResp = (String)allTokens.get(innIdx);     
													if(tempResp != null && tempResp.length() != 0)
													{
														tempResp = tempResp.substring(tempResp.indexOf(":") + 1 ,tempResp.length()).trim();
														
														if(tempResp.endsWith(","))
														{
														tempResp = tempResp.substring(0,tempResp.length() - 1);																												
														}
														al_measures.add(tempResp);
													}
												}
											}
										}

									}
								}
								return al_measures;

					 	  }
					        catch (Exception uEx)
						  {

							if(httpcon != null) httpcon.disconnect();

							return null;
						 }
					}else{// without ssl
						try{
							urlNew = url + "/" + uri + "?name=egurkha&name1=monitoring" + "&user=" +EgURLEncoder.encode(user, "UTF-8")+"&password="+EgURLEncoder.encode(password, "UTF-8")+"&host="+EgURLEncoder.encode(targetHost, "UTF-8")+"&port="+portNo ;						
						}catch (UnsupportedEncodingException uEx){
							uEx.printStackTrace();                                                                      
						}
						if(!(server.equals(""))) //add server param only when it is not blank
    					{
    					    urlNew = urlNew + "&server=" + java.net.URLEncoder.encode(server, java.nio.charset.StandardCharsets.UTF_8);
    					}
					try {
						URL url1 = new URL(urlNew);

						httpcon  = (HttpURLConnection)url1.openConnection();
						httpcon.connect();
						ConnectionThread connThread = new ConnectionThread(httpcon,false);

						//wait for the connection thread, bounded by the timeout
						 int threadResponseCode = 0;
						ArrayList threadData = null;

						boolean gotConnection = checkForTimeout(connThread);

							 if(gotConnection) {
							 threadResponseCode = connThread.code;
							 threadData = connThread.data;
							}
							
						httpcon.disconnect();

						httpcon = null;

						if(!gotConnection) return  null ;
						
						// end of timeout part.				
						if(threadResponseCode != HttpURLConnection.HTTP_OK)
						{
								return null ;
						}		
						if(threadData == null || threadData.size() == 0 ) return null ;
						
						for(int index = 0;index<threadData.size();index++)
						{
							String str = (String)threadData.get(index);
							
							if((str != null) || (str.length()!=0))
							{
								if(str.startsWith("eGurkhaThreadPool"))
								{
									// Unlike the SSL branch, only the whole matching lines are
									// kept.
									al_measures.add(str);							
								}
							}
						}
						return al_measures;
					}
					catch (Exception e) {
					
						if(httpcon != null) httpcon.disconnect();
					
						return null;
					}
		}
	}
	}

	/**
	 * Polls every 250 ms, or EgAgentCommon.minimumSleep if that is larger, and returns true as
	 * soon as the thread is done; once the waits add up to timeout it interrupts and stops the
	 * thread and returns false, so a two-minute timeout allows at most 480 polls of 250 ms.
	 */
	private boolean checkForTimeout(ConnectionThread connThread)
	{
				
		long msecWaitTotal = 0; // running total; always <  timeout

		long msecWait = 250L; // 0 = Exit loop; > 0 => Wait until this and retry

		do
		{
			
			if (msecWait < EgAgentCommon.minimumSleep)
			{
				msecWait = EgAgentCommon.minimumSleep;
			}
			//sleep msecWait
			suspendForPeriod(msecWait);
			//done ?
			if (connThread.done)
			{
				return true; //connection established, data should be here !
			}
			//dont waste too much time
			msecWaitTotal += msecWait;

			if (msecWaitTotal >= timeout)
			{
				connThread.interrupt();
				Thread.currentThread().yield();
				connThread.stop();
				return false;             //connect timeout
			}
			//sleep point: min (msecWait, whatever is left of timeout)
			if ((timeout - msecWaitTotal) < msecWait) {
				msecWait = timeout - msecWaitTotal;
			}

		}
		while (msecWait > 0);

		// we already exceeded timeout and did sleep some more
		connThread.interrupt();
		Thread.currentThread().yield();
		connThread.stop();
		return false; //connect timeout
	}

	
	/**
	 * Starts a WebLogicHelperThread and waits with doubling sleeps of 5, 10, 20 ms and so on,
	 * returning its version when done. With a 120000 ms timeout, fourteen sleeps total 81915 ms,
	 * and the fifteenth is capped at the remaining 38085 ms. After it, 0 is returned without
	 * checking done again.
	 */
	public int discovery()
	{
		sh = new WebLogicHelperThread(targetHost, Integer.parseInt(portNo),isSsl);
		
		long msecWaitTotal = 0; // running total; always <  timeout
		long msecWait = 5L; // 0 = Exit loop; > 0 => Wait until this and retry
		do
		{	
			if (sh.done)
			{
				return sh.version;
			}
			//sleep msecWait
			suspendForPeriod(msecWait);
			//dont waste too much time
			msecWaitTotal += msecWait;

			if (msecWaitTotal >= timeout)
			{
				sh.stop();
				sh = null; // sh.stop does not clear the reference
				return 0; //connect timeout
			}
			//sleep point: min (2*msecWait, whatever is left of timeout)
			msecWait *= 2;

			if ((timeout - msecWaitTotal) < msecWait) {
				msecWait = timeout - msecWaitTotal;
			}
		}
		while (msecWait > 0);

		// we already exceeded timeout and did sleep some more
		sh.stop();
		sh = null; // sh.stop does not clear the reference
		return 0; //connect timeout
	}

    // see: JDK's Thread.sleep does not guarantee minimum sleep period;
    //      it may sleep "msec" or less than "msec"; same for InterruptedException
    private void suspendForPeriod(long msec)
    {
        // Sleeps again for whatever time remains until the wall-clock deadline, so an early wakeup
        // or an interrupt does not shorten the pause.
        long msecExitTime = System.currentTimeMillis() + msec;

        for (long ms = msec; ms > 0; ms = (msecExitTime - System.currentTimeMillis()))
        {
            try
            {
                Thread.sleep(ms);
            }
            catch (Exception exc)
            {
            	exc.printStackTrace();
            }
        }
    }


	/**
	 * Splits on each occurrence of the delimiter and keeps empty pieces, e.g. "a  b" on " " gives
	 * "a", "" and "b"; empty or null input gives an empty list, and the index advances by one, so
	 * the delimiter is treated as a single character.
	 */
	private static ArrayList myTokenizer(String s, String sDelimiter)
	{
		if(s == null || s.length() == 0) return new ArrayList();
		ArrayList vec = new ArrayList();
	
		String w = null;
		int i = 0;
		int k = 0;
	
		k = s.indexOf(sDelimiter);
		while(k >= 0)
		{
			w     = s.substring(i,k);
			vec.add(w);
			i    = k+1;
			k    = s.indexOf(sDelimiter, i);			
		}
		w   = s.substring(i);
		vec.add(w);
		return vec;
	}                                   


	private String findAndReplaceString(String contents,String sourceString,String destinationString){
                StringBuffer fileString = new StringBuffer();
                while ((contents.indexOf(sourceString))>-1){
                fileString.append(contents.substring(0,contents.indexOf(sourceString)));
                fileString.append(destinationString);
                contents=contents.substring(contents.indexOf(sourceString)+sourceString.length(),contents.length());
                }
                if(contents.length()>0) {
                fileString.append(contents);
                }
                return fileString.toString();
    }	

}
