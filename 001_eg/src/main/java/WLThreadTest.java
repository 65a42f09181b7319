/*
 * Collects per-thread-pool statistics from a WebLogic server and reports four measures for each
 * pool. computeMeasures reads the run's parameters into fields, works out the transport (a
 * deployed JSP over HTTP or HTTPS, or a weblogic.jar command), the t3/t3s protocol and the server
 * version. It then calls returnMeasures for raw "eGurkhaWLTHREAD" lines and parses them.
 * prevRequests keeps each pool's last queue counter between runs so a rate can be derived, and it
 * is cleared whenever a run yields no usable data.
 */
import com.eg.EgURLEncoder;
import com.eg.IPV6Helper;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.net.ssl.SSLSocketFactory;

public class WLThreadTest extends GenericTest 
{  
	/**
	 * JSP path used below version 9; computeMeasures overwrites it for 9 and above and again for
	 * 12 and above.
	 */
	private String uri = "egurkha/egurkhaThread.jsp";
	private String user = "system";
	
	/**
	 *  Unless set to "Yes" or "true", the measures are collected through weblogic.jar
	 *  instead of the deployed JSP.
	 */
	private String s_useWarFile = "Yes";
	/**
	 * Derived from s_useWarFile in computeMeasures; chooses between the JSP path and the
	 * weblogic.jar path in returnMeasures.
	 */
	private boolean b_useWarFile = true;
	private String weblogicJarLoc = "";

	private String protocol = "t3";
	private String password = "weblogic";
	private int version = 0;

	private int reRun = 0;
	private int reDiscoveryCount = 12;
	private boolean isSsl = false;
	ArrayList serverName;
	/**
	 * Maps a thread pool name to the queue counter seen on the previous run, as a Long.
	 */
	Hashtable prevRequests = new Hashtable();

  private WebLogicHelperThread sh;
	private long timeout;
	int discCount = 0;
	
	private boolean isWindowsOS = false;
	private String server = "";
	private String url = "";
	private String tempHost = "";
	private boolean useJMX = false;
  // Constructor
	public WLThreadTest(String[] args) 
	{
		super(args);
		setMeasureCount(4);
		isDynamicInfoTest = true;
		// Fewer than five arguments prints usage and ends the JVM.
		if (args.length < 5) 
		{
			System.err.println("Usage: java WebLogicThreadTest "+
				"-host <targetHost> "+
				"-port <Port> "+
				"-user <user> "+
				"-password <password> "+
        ""
			);
			System.exit(0);
		}
		// A zero timeout falls back to two minutes; checkForTimeout and discovery both use this
		// bound.
		if (timeout==0)
			timeout = 2*EgConfigInfo.msecPerMin;
		String osName = System.getProperty("os.name");
		if (osName.toLowerCase().indexOf("win")>=0)
			isWindowsOS = true;
	}

	public void computeMeasures(Hashtable params) 
	{
		user = (String)params.get("user");
		password = (String)params.get("password");
		server			 = (String) params.get("server");
		
		s_useWarFile = (String)params.get("useWarFile");
		// A null value keeps the JSP path; any value other than "Yes" or "true" switches to
		// weblogic.jar.
		if(s_useWarFile!=null && !s_useWarFile.equalsIgnoreCase("Yes") && !s_useWarFile.equalsIgnoreCase("true") )
		{
			b_useWarFile = false;
			weblogicJarLoc = getValueForParam("weblogicJarLocation");
			if(weblogicJarLoc==null || weblogicJarLoc.trim().length()==0)
			{
				weblogicJarLoc = "";
			}
			// Backslashes become forward slashes before "/weblogic.jar" is appended, so
			// "C:\bea\lib" gives "C:/bea/lib/weblogic.jar" and an empty location gives
			// "/weblogic.jar".
			weblogicJarLoc =  WLCommandExecute.findAndReplaceString(weblogicJarLoc,"\\","/");
			weblogicJarLoc = weblogicJarLoc + "/weblogic.jar";
		}else{
			b_useWarFile = true;
		}

		if(server==null)
			server = "";
			
		url = (String) params.get("url");

		String encryptPass = getValueForParam("encryptPass");

		// When requested, the password is replaced by EgCrypt.encrypt's result before any request
		// is built.
		if (encryptPass != null && encryptPass.equalsIgnoreCase("true")) {
	    	      password = EgCrypt.encrypt(password,true);

        }
		
		String s = (String) params.get("ssl");
		if(s != null)
			isSsl = new Boolean(s).booleanValue();

		tempHost = IPV6Helper.getValidIPAddress(this.targetHost);
		
		if ((url != null) && (!url.equals("")))
		{
			url = url.toLowerCase();
			if(isSsl){
				
				if(url.indexOf("https")<0){
					url = findAndReplaceString(url,"http","https");
				}
				protocol = "t3s";
			}
		}
		else 
		{
				if(isSsl){
	
						// Without a URL, one is built from the target host as returned by
						// IPV6Helper.getValidIPAddress and the port.
						url = "https://"+ tempHost+":"+portNo;
						protocol = "t3s";					
				}
				else
				{
						url = "http://"+ tempHost+":"+portNo;
						protocol = "t3";
				}
		}
		
		// The version is only derived while it is still 0, so a value found on one run is kept for
		// later runs.
		if (version==0)
		{
			String s1 = getValueForParam("version");
			if (s1.equalsIgnoreCase("none"))
				version = 0;
			else 
			{
				// Only the major part is kept: "10.3" becomes "10"; "none" or a non-numeric value
				// leaves 0 and triggers discovery.
				int point = s1.indexOf(".");
				if (point>=0) 
					s1 = s1.substring(0,point);
				try 
				{
					version = Integer.parseInt(s1);
				} 
				catch (Exception e) 
				{
					version = 0;
				}
			}
			if (version == 0)
			{
				version = discovery();
				// A discovered 10 is stored as 9, which selects the same 9.x JSP.
				if(version  == 10)
				{
					version = 9;
					System.out.println("[WLThreadTest] couldn't find weblogic version hence assuming that weblogic version is 9 or above 9 for host " + targetHost );
					logToErrorFile("Info :","[WLThreadTest] couldn't find weblogic version hence assuming that weblogic version is 9 or above 9 for host ", targetHost );
				}
			}
		}
		InputStream in = null;
		long totalCurrentThreadCount = 0, totalExecuteThreadWaiting = 0;
		long totCount = 0, stdCount = 0;
		double upTime=0,avrUpTime = 0;
		 
		System.out.println(entity+":"+reportingName+"  version "+version); 
		// Below version 6 nothing is collected and prevRequests is left as it was.
		if (version>=6) 
		{
			if (version >= 9) 
				uri = "egurkha/egurkhaThread9x.jsp";
			if (version >= 12)
				uri = "egurkha/egurkhaThreadUsingJMX.jsp";
			ArrayList measures = new ArrayList();
			String contextKey = siteName +siteAndInfoSeparator+infoFieldSeparator;
			
			ArrayList al = returnMeasures();
      System.out.println(entity+":"+reportingName+" Al values    and value is :"+al); 
			if (al == null) 
			{
				prevRequests = new Hashtable();
				return;
			}

			int xlength = al.size();
			boolean found=false;

			for (int index = 0; index < xlength; index++)
			{
				double requestsPerSec = -5.0;
				String aline = (String) al.get(index);
				// Expected form is "eGurkhaWLTHREAD:name,total,current,waiting,queue"; any line
				// with a wrong token count aborts the whole run and clears prevRequests.
				if(aline!=null && (aline.indexOf("eGurkhaWLTHREAD:") >= 0))
				{
					found=true;
					StringTokenizer st2=new StringTokenizer(aline,":");
					if ( st2.countTokens()!=2 ) 
					{
						prevRequests = new Hashtable();
						return;
					}
					String useless=st2.nextToken();

					String instring=st2.nextToken();
					st2=new StringTokenizer(instring,","); // Content
					if ( st2.countTokens()!=5 ) 
					{
						prevRequests = new Hashtable();
						return;
					}
					String threadName=st2.nextToken();

					String threadTotal=st2.nextToken();
					String threadCur=st2.nextToken();
					String threadW=st2.nextToken();
					String q=st2.nextToken();

					long provider=Long.parseLong(threadTotal);
					double currentThread= Double.parseDouble(threadCur);
					long totalReq= Long.parseLong(threadW);
					long qlength= Long.parseLong(q);
					
					// -5.0 marks an unavailable rate: first sight of a pool, a counter that went
					// down, or a non-positive interval.
					if (!prevRequests.containsKey(threadName)) 
					{
						prevRequests.put(threadName,new Long(qlength));
						requestsPerSec = -5.0;
					}
					else
					{
						long oldRequests = ((Long)prevRequests.get(threadName)).longValue();
						if ( (oldRequests>qlength) || (timeSinceLastTest<=0) )
							requestsPerSec = -5.0;
						else
							requestsPerSec = ((double)qlength - oldRequests)/timeSinceLastTest;
						prevRequests.put(threadName,new Long(qlength));
					}
					ArrayList measureList = new ArrayList();
					// The socket Muxer pool still updates prevRequests but is never reported; each
					// other pool reports total, current, waiting and the rate, in that order.
					if(!threadName.equalsIgnoreCase("weblogic.socket.Muxer"))
					{
						measureList.add(new Double(provider));
						measureList.add(new Double(currentThread));
						measureList.add(new Double(totalReq));
						measureList.add(new Double(requestsPerSec));
						addNewMeasure(threadName,measureList);

					}
	
				}
			}
			// If no line matched, old counters are discarded so the next run starts fresh.
			if(!found)
				prevRequests = new Hashtable();
		}
	}
	
	/**
	 * Null or empty gives -1; other non-numeric text throws NumberFormatException.
	 */
	private int parse(Object aVal) 
	{
		if ( (aVal==null)||((String)aVal).equals("") )
			return -1;
		return Integer.parseInt((String)aVal);
	}

	private long longParse(String aVal)
	{
		if ( (aVal==null)||(aVal.equals("")) )
			return -1;
		return Long.parseLong(aVal);
	}

	/**
	 * Returns the raw measure lines, or null on invalid arguments, a failed connection, a timeout,
	 * a non-200 response or an empty body.
	 */
	private ArrayList returnMeasures()
	{
		if(!b_useWarFile)
		{
			//Do all processing for weblogic.jar
			if(targetHost!=null && targetHost.trim().length()!=0 && 
			portNo!=null && portNo.trim().length()!=0  &&
			server!=null && server.trim().length()!=0  &&
			user!=null && user.trim().length()!=0 && 
			password!=null)
			{
				// The jar path needs a version, so 0 is replaced by 9 and that change persists in
				// the field.
				if(version==0)version=9;
				WLCommandExecute wlc = new WLCommandExecute();
				return wlc.executeProgram(weblogicJarLoc,targetHost,portNo,user,password,server,protocol,"getThreadStats",version);
			}else{
				logToErrorFile("Error","getThreadStats.computeMeasures","Invalid arguments "+targetHost+" "+ portNo+" "+server+" "+  user);
				return null;
			}
		}else{
				//Do all processing for war file ie. jsp

			String uriDeployed = "";
			HttpURLConnection conn=null;
			InputStream data=null;
			OutputStream wr=null;
			ArrayList po = new ArrayList();
			String measureUri = null;
			String urlToHit = null;
			if(isSsl){		
				try 
				{
					// Only the password is URL-encoded; uriSent is the same query with the
					// password masked, used only for logging.
					measureUri = url + "/"+ uri+"?name=egurkha&name1=monitoring&user=" + user + "&password=" + EgURLEncoder.encode(password, "UTF-8" ) + "&host=" + targetHost + "&port=" + portNo;
					System.out.println(entity+":"+reportingName+" Version :"+version+" URL :"+url + "/"+ uri);
				} catch(UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String uriSent = url +"/"+ uri+"?name=egurkha&name1=monitoring&user=" + user + "&password=*******"  + "&host=" + targetHost + "&port=" + portNo;
				if(!server.equals(""))
				{
					measureUri = measureUri + "&server=" + server;
					uriSent = uriSent +  "&server=" + server;
				}
				System.out.println("["+reportingName + ":"+entity + "]  measureUri : " + uriSent ); 			
				// Registers the SSL provider and protocol handler, then builds an SSL context from
				// MyX509TrustManager and sets MyHostnameVerifier as the default before the
				// connection opens.
				Security.addProvider(new Provider());		
			    java.lang.System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");
			    SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
					InputStream input = null;
					try
					{
						MyX509TrustManager tm = new MyX509TrustManager();						
						KeyManager[] km = null;
						TrustManager[] tma = new TrustManager[1];
						tma[0] = tm;
						SSLContext sc = SSLContext.getInstance("SSL");
						sc.init(km, tma, new SecureRandom());
						HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
						conn = (HttpURLConnection) (new URL(measureUri)).openConnection();
						// The connection may belong to either HttpsURLConnection class, so the
						// socket factory is set on whichever one matches.
						if (conn instanceof HttpsURLConnection) ((HttpsURLConnection) conn).setSSLSocketFactory(sc.getSocketFactory());
						else if (conn instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) conn).setSSLSocketFactory(sc.getSocketFactory());
						conn.connect();
						// The response is read on a separate ConnectionThread so that
						// checkForTimeout can bound the wait by the timeout field.
						ConnectionThread ct = new ConnectionThread(conn, false, "WLThreadTest");
						ArrayList data2= null;
						int respCode = 0;
						boolean completed = checkForTimeout(ct);
						
						if (completed)  {
							respCode = ct.code;
							data2 = ct.data;
						}
				        data=null;			    
						conn.disconnect();
						conn=null;
						
						if (!completed || (respCode!=HttpURLConnection.HTTP_OK) )
						{return null;}
						
						if(data2==null || data2.size()==0){return null;}
						
						// Only lines starting with "eGurkhaWLTHREAD" are kept; computeMeasures
						// then checks the colon and commas.
						for(int i=0;i<data2.size();i++)
						{
							String s = (String)data2.get(i);
							if(s.startsWith("eGurkhaWLTHREAD"))
								po.add(s);
						}
											
					}//END OF TRY
					catch(Exception ee )
					{									 
						if(conn!=null) conn.disconnect();
						conn=null;
						return null;    	
					}//END OF CATCH				

			}else{
			    try
			    {
				    	measureUri = url + "/"+ uri+"?name=egurkha&name1=monitoring&user=" + user + "&password=" + EgURLEncoder.encode(password, "UTF-8" ) + "&host=" + targetHost + "&port=" + portNo;
			    	System.out.println(entity+":"+reportingName+" URI : "+url + "/"+ uri+" version : "+version); 
			    } catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String uriSent = url + "/"+ uri+"?name=egurkha&name1=monitoring&user=" + user + "&password=*******"  + "&host=" + targetHost + "&port=" + portNo;
				if(!server.equals("")){
					measureUri = measureUri + "&server=" + server;
					uriSent = uriSent +  "&server=" + server;
				}
				System.out.println("["+reportingName + ":"+entity + "]  measureUri : " + uriSent );
			try 
			{
				conn = (HttpURLConnection) (new URL(measureUri)).openConnection();
				conn.connect();
				ConnectionThread ct = new ConnectionThread(conn, false);
				ArrayList data2= null;
				int respCode = 0;
				boolean completed = checkForTimeout(ct);
				
				if (completed)  {
					respCode = ct.code;
					data2 = ct.data;
				}
		        data=null;			    
				conn.disconnect();
				conn=null;

				if (!completed || (respCode!=HttpURLConnection.HTTP_OK) )
				{
					return null;
				}
				
				if(data2==null || data2.size()==0){return null;}
				
				for(int i=0;i<data2.size();i++)
				{
					String s = (String)data2.get(i);
					if(s.startsWith("eGurkhaWLTHREAD"))
									po.add(s);					
				}

			} //END OF TRY
			catch(Exception ee)
			{
				if(conn!=null) conn.disconnect();
				conn=null;	
				return null; 
			}//END OF CATCH
				}
			
			return po;
			
		} //End of else
	}//End of returnMeasures

	/**
	 * Polls ct.done in steps of 250 ms, or EgAgentCommon.minimumSleep if that is larger, so a
	 * 120000 ms timeout allows about 480 checks. When the total reaches the timeout, the thread is
	 * interrupted and stopped and false is returned.
	 */
	private boolean checkForTimeout(ConnectionThread ct) 
	{
		long totalSlept = 0;
		long millisToSleep = 250;
		boolean completed = false;
		do 
		{
			if (millisToSleep<EgAgentCommon.minimumSleep)
				millisToSleep = EgAgentCommon.minimumSleep;
			suspendForPeriod(millisToSleep);
			if (ct.done)
			{
				completed = true;
				break;
			}
			totalSlept += millisToSleep;
			if (totalSlept>=timeout) 
			{
				ct.interrupt();
				Thread.currentThread(); 
				Thread.yield();
				ct.stop();
				return false;
			}
			millisToSleep *= 1;
			// The last step is clipped to the time still left, so the total sleep never goes
			// beyond the timeout.
			millisToSleep = (timeout-totalSlept < millisToSleep) ? (timeout-totalSlept) : millisToSleep;
		} 
		while (millisToSleep>0);
		if (!completed)
		{
			ct.interrupt();
			Thread.currentThread(); 
			Thread.yield();
			ct.stop();
		}
		return completed;		
	}

	// Discovers the WebLogic version using a helper thread
	public int discovery()
	{
		// Starts a WebLogicHelperThread and waits for it, checking done before each sleep; it
		// returns the helper's version, or 0 if the timeout passes first.
		sh = new WebLogicHelperThread(targetHost,Integer.parseInt(portNo),isSsl);
		long totalSlept = 0;
		long millisToSleep = 5;
		int version = 0;
	
		do 
		{
			if (sh.done) 
			{
				return sh.version;
			}

			suspendForPeriod(millisToSleep);
			totalSlept += millisToSleep;
			if (totalSlept>=timeout) 
			{
				sh.stop();
				sh = null;
				return version;
			}

			// Sleeps double each time, 5, 10, 20 ms and so on, so a finished probe is noticed
			// quickly without polling tightly for the whole wait.
			millisToSleep *= 2;
			millisToSleep = (timeout-totalSlept < millisToSleep) ? (timeout-totalSlept) : millisToSleep;
		} 
		while (millisToSleep>0);
    sh.stop();
    sh = null;
    return version;
	}

	/**
	 * Sleeps until a fixed wake time, recomputing what remains after each wake, so an early wake
	 * or an interrupt does not shorten the pause.
	 */
	private void suspendForPeriod(long millis)
	{
		long wakeTime = System.currentTimeMillis() + millis;
		while (millis>0) 
		{
			try 
			{
				Thread.sleep(millis);
			}
      catch (Exception ex) 
      {
      }
			millis = wakeTime-System.currentTimeMillis();
		}
	}
	/**
	 * Replaces each occurrence of from, scanning left to right without overlap, and appends
	 * whatever remains after the last match.
	 */
	private String findAndReplaceString(String orig,String from,String to)
	{
		StringBuffer result = new StringBuffer();

		while( orig.indexOf(from) > -1 )
		{
			result.append(orig.substring(0,orig.indexOf(from))+to);
			orig = orig.substring(orig.indexOf(from) + from.length(), orig.length());
		}

		if( orig.length() > 0 )
			result.append(orig);
		
		return result.toString();
	}

}
