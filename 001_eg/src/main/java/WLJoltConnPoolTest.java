/*
 * Reports six measures for each connection pool: an active flag, maximum, current and free
 * capacity, and used and free percentages. Each pool's measures are added under the pool's name.
 * computeMeasures reads the parameters, resolves the server version and builds url and protocol.
 * It must set these before returnMeasures reads them to fetch pool lines, either over HTTP(S) from
 * a JSP or by running an external program. discovery and checkForTimeout poll helper threads with
 * sleeps limited by the timeout field. suspendForPeriod sleeps for at least the requested time,
 * and findAndReplaceString rewrites the URL scheme.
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

public class WLJoltConnPoolTest extends GenericTest
{
	static final String EGURKHA_NAME = "egurkha";
	static final String EGURKHA_MONITOR = "monitoring";

	private String user = "system";
	private String password = "weblogic";
	private boolean isSsl = false;
	/**
	 * This path is appended to url when the JSP request is built.
	 */
	private String uri = EGURKHA_NAME + "/" + "WLJoltConnPoolTest.jsp";
	private String server = "";
	/**
	 * Shared limit in milliseconds for both version discovery and waiting on the JSP response.
	 */
	private long timeout;
	/**
	 * The version that discovery returns when the helper thread does not finish within the
	 * timeout.
	 */
	private int defVersion = 6;
	/**
	 * Zero means the version is not yet known; once it is set, later calls keep it.
	 */
	private int version = 0;
	private String url;
	private String ssl;
	private String protocol = "t3";
	private String s_useWarFile = "Yes";
	private boolean b_useWarFile = true;
	private String weblogicJarLoc = "";
	private String tempHost = "";

	public static void main(String[] commandline) 
	{
		WLJoltConnPoolTest ob = new WLJoltConnPoolTest (commandline);
		ob.executeTest();
	}

	public WLJoltConnPoolTest(String[] args) 
	{
		super(args);
		setMeasureCount(6);
		// A timeout still at its default of 0 is set to two minutes, expressed in milliseconds.
		if (timeout == 0) 
		{
			timeout = 2L * EgConfigInfo.msecPerMin;
		}
	}

	private WebLogicHelperThread sh;

	public void computeMeasures(Hashtable params) 
	{
		user = (String) params.get("user");
		password = (String) params.get("password");
		server = (String) params.get("server");
		ssl = (String) params.get("ssl");
		url = (String) params.get("url");
		String encrypt = getValueForParam("encryptPass");
		s_useWarFile = (String) params.get("useWarFile");
		// Same choice as in the JVM test: a null value, "yes" or "true" uses the JSP; anything
		// else runs a program with a built jar path.
		if ((s_useWarFile == null) || (s_useWarFile.equalsIgnoreCase("Yes") || s_useWarFile.equalsIgnoreCase("true")))
		{
			b_useWarFile = true;
		}
		else
		{
			b_useWarFile = false;
			weblogicJarLoc = getValueForParam("weblogicJarLocation");

			if (weblogicJarLoc == null || weblogicJarLoc.trim().length()==0)
			{
				weblogicJarLoc = "";
			}
			weblogicJarLoc = WLCommandExecute.findAndReplaceString(weblogicJarLoc,"\\","/");
			weblogicJarLoc = weblogicJarLoc+"/weblogic.jar"; 
		}
		if (encrypt != null && encrypt.equalsIgnoreCase("true")) 
		{
			password = EgCrypt.encrypt(password, true);
		}

		if (server == null) 
		{
			server = "";
		}

		if (ssl != null) 
		{
			// Boolean(String) is true only for "true" in any letter case, so a value such as "yes"
			// turns SSL off.
			isSsl = new Boolean(ssl).booleanValue();
		}

		if (version == 0) 
		{
			String v = getValueForParam("version");
			if (!v.equalsIgnoreCase("none")) {
				// values could be come like 6.1.0.5, strip everything after first "."
				int idx = v.indexOf(".");
				if (idx >= 0) {
					v = v.substring(0, idx);
				}

				try {
					version = Integer.parseInt(v);
				} catch (Exception e) {
					version = 0;
				}
			}
			if (version == 0) {
				version = discovery();
			}
		}

		tempHost= IPV6Helper.getValidIPAddress(targetHost);

		if (url == null || url.equals("")) 
		{
			if (isSsl) 
			{
				url = "https://" + tempHost + ":" + portNo;
				protocol = "t3s";
			} 
			else
			{
				url = "http://" + tempHost + ":" + portNo;
				protocol = "t3";
			}
		} 
		else 
		{
			url = url.toLowerCase();
			if (isSsl) 
			{
				if (url.indexOf("https") < 0) 
				{
					// the target is same as target host with https instead of http
					url = findAndReplaceString(url, "http", "https");
				}
				protocol = "t3s";
			}
		}

		// Versions below 6 add no measures at all.
		if (version >= 6) 
		{
			ArrayList fields = new ArrayList();
			ArrayList mylist = returnMeasures();
			if (mylist == null || mylist.size()==0 )
			{
				logToErrorFile( "Error", "WLJoltConnPoolTest.computeMeasures", " output is null targetHost:" + targetHost + " reportingName:"+ reportingName );	
				return;
			}
			for(int i=0 ; i< mylist.size();i++)
			{
				fields = new ArrayList();
				String in = (String)mylist.get(i);
				if (in == null)
				{
					logToErrorFile( "Error", "WLJoltConnPoolTest.computeMeasures", " output value is null targetHost:" + targetHost + " reportingName:"+ reportingName );	
					return;
					
				}
				StringTokenizer st = new StringTokenizer(in, ":");
				// Each line must split into exactly two colon-separated parts. A failure returns
				// at once, and pools from earlier lines keep the measures already added.
				if (st.countTokens() != 2){
					System.out.println("WLJoltConnPoolTest less than 2 tokens delmiter colon "+in);
					logToErrorFile( "Error", "WLJoltConnPoolTest.computeMeasures", " output is less than 2 tokens targetHost:" + targetHost + " reportingName:"+ reportingName );	
					return;
				}
				
				st.nextToken();
				String value = st.nextToken();
				
				StringTokenizer st2 = new StringTokenizer(value, ",");
				// The five values are, in order: pool name, state, maximum capacity, current
				// capacity and free capacity.
				if (st2.countTokens() != 5) {
					System.out.println("WLJoltConnPoolTest less than 7 tokens delimiter coma "+value);
					logToErrorFile( "Error", "WLJoltConnPoolTest.computeMeasures", " output is less than 5 tokens targetHost:" + targetHost + " reportingName:"+ reportingName );	
					return;
				}
				  
				String subCompName = st2.nextToken();
				String isActive = st2.nextToken();
				
				// A blank or whitespace-only pool name skips the line without adding measures.
				if(subCompName != null && subCompName.trim().length() != 0)
				{
					double active = 0.0;
					// The active flag is 1.0 only when the state is "active" in any letter case;
					// every other state gives 0.0.
					if( isActive.trim().equalsIgnoreCase("active") )
					{
						active = 1.0;
					}
					double maxCapacity = Double.parseDouble(st2.nextToken());
					double currCapacity = Double.parseDouble(st2.nextToken());
					double freePool = Double.parseDouble(st2.nextToken());
					double usedPercent = -5.0;
					double freePercent = -5.0;
					// Example: a maximum of 20, current 5 and free 15 give 25 and 75. A maximum of
					// zero or less leaves both percentages at -5.
					if(maxCapacity > 0)
					{
						usedPercent = (currCapacity/maxCapacity)*100;
						freePercent = (freePool/maxCapacity)*100;
					}
					
					fields.add(new Double(active));
					fields.add(new Double(maxCapacity));
					fields.add(new Double(currCapacity));
					fields.add(new Double(freePool));
					fields.add(new Double(usedPercent));
					fields.add(new Double(freePercent));

					addNewMeasure(subCompName, fields);		
				}
			}//end of for
		}	
	}

	/**
	 * Returns the pool lines, or null when the request times out, throws, gets a non-200 code or
	 * an empty body, or when the arguments for the program path are invalid. On the JSP path, only
	 * response lines starting with "WLJoltConnPoolTest" are kept. On the program path, the
	 * program's output is returned as it is.
	 */
	private ArrayList returnMeasures()
	{
		if(b_useWarFile)
		{
			String inf = EGURKHA_NAME;
			String service = EGURKHA_MONITOR;
			String measures = "";
			HttpURLConnection connection = null;
			ConnectionThread ct = null;
			ArrayList in = null;
			ArrayList fields = new ArrayList();
			String targetURL = null;
			try 
			{
				// Of the query values, only the password is URL-encoded, as UTF-8.
				targetURL = url + "/" + uri 
					+ "?name=" + inf
					+ "&name1=" + service
					+ "&user=" + user
					+ "&password=" + EgURLEncoder.encode(password, "UTF-8")
					+ "&host=" + targetHost
					+ "&port=" + portNo
					+ "&server=" + server;
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			}
			String property = null;

			if (isSsl) 
			{
				// The provider, the handler package property and the default hostname verifier are
				// all set process-wide on every SSL call. The per-connection context uses
				// MyX509TrustManager and no key managers.
				Security.addProvider(new Provider());
				System.setProperty("java.protocol.handler.pkgs",
						"com.sun.net.ssl.internal.www.protocol");
				SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
				SSLContext ctx;
				TrustManager[] myTm = null;
				try 
				{
					MyX509TrustManager tm = new MyX509TrustManager();
					KeyManager [] km = null;
					myTm = new TrustManager[]{tm};
					ctx = SSLContext.getInstance("SSL");
					ctx.init(km, myTm, new SecureRandom());
					HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());  
					connection = (HttpURLConnection)new URL(targetURL).openConnection();
					// The connection's class depends on which handler package is active, so both
					// the older and the javax HttpsURLConnection types are checked before the
					// socket factory is installed.
					if (connection instanceof HttpsURLConnection) ((HttpsURLConnection) connection).setSSLSocketFactory(ctx.getSocketFactory());
					else if (connection instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) connection).setSSLSocketFactory(ctx.getSocketFactory());
					connection.connect();
					ct = new ConnectionThread(connection, false);
					String data = "";
					int code = 0;
					// ConnectionThread reads the response while checkForTimeout polls it; the code
					// and data are read only after the thread reports that it is done.
					boolean isFinished = checkForTimeout(ct);
					if (isFinished) {
						code = ct.code;
						in = ct.data;
					}
					data = null;
					connection.disconnect();
					connection = null;
					// A timeout returns null at once. A non-200 code or an empty body falls
					// through to the null return at the end of the method.
					if (!isFinished) { // we could not talk for whatever reason
						return null;
					} else if (code == 200) {
						if(in != null && in.size() !=0)
						{
							for(int i=0;i<in.size();i++)
							{
								String value = (String)in.get(i);
								if( value.startsWith("WLJoltConnPoolTest") )
								{
									fields.add(value);
								}
							}
							return fields;
						}
					} 
				} 
				catch (Exception e) 
				{ 
					if (connection != null)
					{
						connection.disconnect();
					}
					return null;
				}	
			} 
			else 
			{
				try 
				{
					connection = (HttpURLConnection)new URL(targetURL).openConnection();
					connection.connect();
					ct = new ConnectionThread(connection, false);
					String data = "";
					int code = 0;
					boolean isFinished = checkForTimeout(ct);
					if (isFinished) 
					{
						code = ct.code;
						in = ct.data;
					}
					data = null;
					connection.disconnect();
					connection = null;
					if (!isFinished) 
					{ // we could not talk for whatever reason
						return null;
					} 
					else if (code == 200) 
					{
						if( in != null && in.size() !=0 )
						{
							
							for(int i=0;i<in.size();i++)
							{
								String value = (String)in.get(i);
								if( value.startsWith("WLJoltConnPoolTest") )
								{
									fields.add(value);
								}
							}
							return fields;
						}
					} 
				} 
				catch (Exception e) 
				{ 
					if (connection != null)
					{
						connection.disconnect();
					}
					return null;
				}
			}	
			return null;
		}
		else
		{
			// The program path requires the same host, port, server, user and password checks as
			// the JVM test.
			if (targetHost == null || targetHost.trim().length() == 0 ||
			    portNo == null || portNo.trim().length() == 0 ||
			    server == null || server.trim().length() == 0 ||
			    user == null || user.trim().length() == 0 || password == null ) {
				logToErrorFile("Error", "WLJoltConnPoolTest.computeMeasures", "Invalid arguments " + targetHost + " " + portNo + " " + server + " " + user);
				return null;
			}
			WLCommandExecute wlcomexe = new WLCommandExecute();
			return wlcomexe.executeProgram(weblogicJarLoc,targetHost,portNo,user,password,server,protocol,"getWLJoltConnPoolTest");
		}
	}

	/**
	 * Starts a helper thread that probes the host and polls its done flag. The sleeps double at
	 * each step (5, 10, 20, 40 ms and so on) but never exceed the time left. Returns the thread's
	 * version, or defVersion once the elapsed sleep reaches the timeout.
	 */
	public int discovery() 
	{
		sh = new WebLogicHelperThread(targetHost, Integer.parseInt(portNo), isSsl);
		long elapsedDiscoveryTime = 0;
		long sleepTime = 5; // 5milliseconds		
		while (true) 
		{
			if (sh.done) 
			{
				return sh.version;
			}
			suspendForPeriod(sleepTime);
			elapsedDiscoveryTime += sleepTime;
			if (elapsedDiscoveryTime >= timeout) {
				sh.stop();
				sh = null;
				return defVersion;
			}
			sleepTime = sleepTime * 2;
			// Limits the next sleep to what remains. For example, with 120000 ms allowed and
			// 100000 ms used, a doubled sleep of 40960 ms is cut to 20000 ms.
			long tempsleepTime = timeout - elapsedDiscoveryTime;
			if (tempsleepTime < sleepTime) 
			{ //don't sleep more than timeout
				sleepTime = tempsleepTime;
			}
			if (sleepTime <= 0) 
			{
				// we have used up the full time
				sh.stop();
				sh = null;
				return defVersion;
			}
		}
	}
	
	/**
	 * Sleeps until the wall clock reaches the end time. After an interrupted sleep, the remaining
	 * time is recomputed and the wait continues, so the call never returns early.
	 */
	private void suspendForPeriod(long delay) 
	{
		long endTime = System.currentTimeMillis() + delay;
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
			delay = endTime - System.currentTimeMillis();
		}
	}

	/**
	 * Sleeps first and then checks the thread's done flag. Steps are 250 ms, raised to
	 * minimumSleep if that is larger, and the last step is cut to the remaining time. When the
	 * timeout is used up, the thread is interrupted and stopped, and false is returned. For
	 * example, with a two-minute timeout and 250 ms steps, the flag is checked up to 480 times.
	 */
	private boolean checkForTimeout(ConnectionThread ct_local) 
	{
		long elapsedDiscoveryTime = 0;
		long sleepTime = 250;
		while (true) {
			if (sleepTime < EgAgentCommon.minimumSleep) 
			{
				sleepTime = EgAgentCommon.minimumSleep;
			}
			suspendForPeriod(sleepTime);
			if (ct_local.done) 
			{
				return true;
			}
			elapsedDiscoveryTime += sleepTime;

			if (elapsedDiscoveryTime >= timeout) 
			{
				ct_local.interrupt();
				Thread.currentThread().yield();
				ct_local.stop();
				return false;
			}
			long tempsleepTime = sleepTime;
			if (timeout - elapsedDiscoveryTime < tempsleepTime) 
			{ //don't sleep more than timeout
				tempsleepTime = timeout - elapsedDiscoveryTime;
			}
			sleepTime = tempsleepTime;
			if (sleepTime <= 0) 
			{
				// we have used up the full time
				ct_local.interrupt();
				Thread.currentThread().yield();
				ct_local.stop();
				return false;
			}
		}
	}

	private String findAndReplaceString (String Line,String srchString,String rplString)
	{
		StringBuffer rtnString = new StringBuffer() ;

		String partString = Line;
		for ( ; partString.indexOf(srchString)>-1; partString = partString.substring (partString.indexOf(srchString) + srchString.length(),partString.length()))
		{
			rtnString.append (partString.substring(0,partString.indexOf(srchString)) + rplString);
		}

		if (partString.length() >0)
		{
			rtnString.append (partString);
		}

		return rtnString.toString();
	}
}
