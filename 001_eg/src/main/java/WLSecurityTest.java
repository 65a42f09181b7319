/*
 * Measures login-security counters for each WebLogic server runtime and turns cumulative counters
 * into rates and per-run deltas. Each computeMeasures call reads its parameters and settles the
 * version, from the version parameter or else from discovery, plus the URL and protocol, before it
 * calls returnMeasures. returnMeasures runs a command through WLCommandExecute, or fetches a JSP
 * over HTTP or HTTPS through a ConnectionThread that checkForTimeout waits on. Each returned line
 * of the form "name:v1,...,v6" becomes one row of six measures. The four *_last fields carry the
 * previous totals between runs, with -5 meaning no earlier sample. From version 12 on, the JMX
 * variants of the JSP and command are used.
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
import java.util.Vector;

import javax.net.ssl.SSLSocketFactory;

public class WLSecurityTest extends GenericTest
{
	/**
	 * constant for the name of egurkha folder.
	 */
	final static String EGURKHA_NAME = "egurkha";

	/**
	 * Name of the monitoring folder
	 */
	final static String EGURKHA_MONITOR = "monitoring";

	/**
	 * stores the user name.
	 */
    private String user = "system";

	/**
	 * stores the password for the weblogic server.
	 */
    private String password = "weblogic";

	/**
	 * stores whether using ssl or not.
	 */
    private boolean isSsl = false;

	/**
	 * stores the path to the jsp file
	 */
    private String uri = EGURKHA_NAME + "/" + "WLSecurityTest.jsp";

	/**
	 * stores the server which is monitoring.
	 */
    private String server = "";

	/**
	 * stores the time out value
	 */
    private long timeout;

	/**
	 * Returned by discovery when it runs out of time.
	 */
	private int defVersion = 6;
	/**
	 * Zero means unknown; once a nonzero version is found it is kept, so the version parameter and
	 * discovery are only consulted while it is zero.
	 */
	private int version = 0;

	/**
	 * stores the url of the target
	 */
    private String url;

	/**
	 * stores whether using ssl
	 */
	private String ssl;

	private String protocol = "t3";

	Hashtable prevRequests = new Hashtable();

	private WebLogicHelperThread sh;

	/**
	 * -5 means no earlier sample, so the first run reports -5 for the rate and the three deltas.
	 */
	double invalid_login_attempts_last = -5;
	double attempts_while_locked_last = -5;
	double unlocked_users_last = -5;
	double user_lockouts_last = -5;
	private String s_useWarFile = "Yes";
	private boolean b_useWarFile = true;
	private String weblogicJarLoc = "";
	private String tempHost = "";
	/**
	 * Set once the version is 12 or more; it picks the JMX JSP and the JMX command.
	 */
	protected boolean useJMX = false;


    /**
     * Constructor
     */
    public WLSecurityTest(String[] args)
    {
        super(args);
	setMeasureCount(6);
	// The field has no initializer, so this always sets the wait limit to twice
	// EgConfigInfo.msecPerMin for discovery and checkForTimeout.
	if (timeout == 0)
	{
	    timeout = 2 * EgConfigInfo.msecPerMin;
	}


	isCount = new Vector();
	isCount.add(new Boolean(false));
	isCount.add(new Boolean(false));
	isCount.add(new Boolean(true));
	isCount.add(new Boolean(true));
	isCount.add(new Boolean(true));




    }

    /**
     * Computes values for all of the measures in this group and adds
     * the measure to the measureList for this group.
     */
    public void computeMeasures(Hashtable params)
    {

	// These are re-read from params on every run, so a missing key becomes null, and a null params
	// table throws here.
	user = (String)params.get("user");
        password = (String)params.get("password");
	server = (String)params.get("server");
	ssl = (String)params.get("ssl");
	url = (String)params.get("url");
	s_useWarFile = (String)params.get("useWarFile");
	if(s_useWarFile == null || s_useWarFile.equalsIgnoreCase("Yes") || s_useWarFile.equalsIgnoreCase("true"))
	{
		b_useWarFile = true;
	}
	else
	{
		b_useWarFile = false;
		// The path is not checked for an existing suffix, so "/weblogic.jar" is always appended;
		// an empty location gives "/weblogic.jar".
		weblogicJarLoc = getValueForParam("weblogicJarLocation");
		if(weblogicJarLoc == null || weblogicJarLoc.trim().length() ==0)
		{
			weblogicJarLoc = "";
		}
		weblogicJarLoc = WLCommandExecute.findAndReplaceString(weblogicJarLoc, "\\","/");
		weblogicJarLoc = weblogicJarLoc+"/weblogic.jar";
	}
	// Encryption is applied to the freshly read password on each run.
	String valueForParam = getValueForParam("encryptPass");
	if(valueForParam != null && valueForParam.equalsIgnoreCase("true"))
	{
		password = EgCrypt.encrypt(password,true);
	}

        if( server == null ) {
           server = "";
        }
	if( ssl != null ) {
	    isSsl = (new Boolean(ssl)).booleanValue();
	}

    // A version like "10.3" is cut at the first dot to "10"; "none" skips parsing, and unparsable
    // text gives 0, so both fall through to discovery.
    if( version == 0 ) {
		String szVersion = getValueForParam("version");

		if( !szVersion.equalsIgnoreCase( "none" ) ) {
			int dot = szVersion.indexOf(".");
			if( dot >= 0 ) {
				szVersion = szVersion.substring( 0, dot );
			}

			try {
				version = Integer.parseInt(szVersion);
			} catch (Exception e) {
				version = 0;
			}
		}

		if( version == 0 ) {
			version = discovery();
		}
	}
	tempHost = com.eg.IPV6Helper.getValidIPAddress( targetHost );

	// With no url one is built each run from the address form of targetHost and portNo, which come
	// from GenericTest.
	if( url == null || url.equals("") )
	{
	    if( isSsl )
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
		if( isSsl )
		{
			if( url.indexOf("https") < 0 )
			{
				url = findAndReplaceString(url,"http","https");
			}
			protocol = "t3s";
		}
	}

 	if( version >= 12 ) {
		useJMX = true;
	}

	if( useJMX ) {
		uri = "egurkha/WLSecurityTestUsingJMX.jsp";
	}

	double invalid_login_attempts = 0;
	double locked_attempts = 0;
	double unlocked_users = 0;
	double user_lockouts = 0;
	double invalid_login_attempts_total = 0;
	double attempts_while_locked = 0;

	ArrayList measureList = new ArrayList();


	// Versions below 6 return without adding any row.
	if( version < 6 )
	{
		return ;
	}
	else
	{
		ArrayList measureKeyValue = null;
        measureKeyValue = returnMeasures();

		// No data, a null line or a malformed line ends the run with a single addNewMeasure(null),
		// and rows added earlier in the loop remain.
		if( measureKeyValue ==  null || measureKeyValue.size() == 0 )
		{
			addNewMeasure(null);
			return;
		}

		for( int i = 0; i < measureKeyValue.size(); i++ )
		{
			String measureVal = (String) measureKeyValue.get(i);
			if( measureVal == null )
			{
				addNewMeasure(null);
				return;
			}
			// Each line must split into exactly two ":" tokens; e.g.
			// "WLServerSecurity1:120,4,1,3,2,5" gives a name and six comma-separated values, while
			// a name containing ":" is rejected.
			StringTokenizer st = new StringTokenizer(measureVal, ":");
			if( st.countTokens() != 2 )
			{
				addNewMeasure(null);
				return;
			}

			String serverRuntimeName = st.nextToken();
			String values = st.nextToken();

			st = new StringTokenizer(values,",");
			if( st.countTokens() != 6 )
			{
				addNewMeasure(null);
				return;
			}

			// The order is fixed: total invalid logins, current invalid logins, locked attempts,
			// attempts while locked, unlocked users, user lockouts.
			invalid_login_attempts_total = Double.parseDouble(st.nextToken());
			invalid_login_attempts = Double.parseDouble(st.nextToken());
			locked_attempts = Double.parseDouble(st.nextToken());
			attempts_while_locked = Double.parseDouble(st.nextToken());
			unlocked_users = Double.parseDouble(st.nextToken());
			user_lockouts = Double.parseDouble(st.nextToken());

			ArrayList ar = new ArrayList();
			// The first measure is a rate rather than a difference: with a total of 120, a
			// previous total of 100 and timeSinceLastTest of 10 it gives 2.0, and it is not
			// clamped.
			if( invalid_login_attempts_last != -5 )
			{
				ar.add( new Double((invalid_login_attempts_total - invalid_login_attempts_last)/timeSinceLastTest) );
			}
			else
			{
				ar.add( new Double(-5) );
			}

			ar.add( new Double(invalid_login_attempts) );
			ar.add( new Double(locked_attempts) );

			// Negative differences, as after a counter reset, become -5; e.g. unlocked users 3
			// after 5 gives -5, and 7 after 5 gives 2.
			if( attempts_while_locked_last != -5 )
			{
				double value = (attempts_while_locked - attempts_while_locked_last);
				value = (value >= 0)?value:-5;
				ar.add( new Double(value) );

				value = (unlocked_users - unlocked_users_last);
				value = (value >= 0)?value:-5;
				ar.add( new Double(value) );

				value = (user_lockouts - user_lockouts_last);
				value = (value >= 0)?value:-5;
				ar.add( new Double(value) );
			}
			else
			{
				ar.add( new Double(-5) );
				ar.add( new Double(-5) );
				ar.add( new Double(-5) );
			}
			this.addNewMeasure(ar);
			// The *_last fields are shared by all lines, so with several server lines each row is
			// compared with the line before it.
			invalid_login_attempts_last = invalid_login_attempts_total;
			attempts_while_locked_last = attempts_while_locked;
			unlocked_users_last = unlocked_users;
			user_lockouts_last = user_lockouts;
		}
	}
    }

    /**
     * Returns the lines that start with "WLServerSecurity", or null on missing arguments, a
     * non-200 status, a timeout or an exception.
     */
    private ArrayList returnMeasures()
	{
	    HttpURLConnection connection = null;
		// The jar path also requires a non-blank server name; the command name is picked by
		// useJMX.
		if(!b_useWarFile)
		{
			 if(( targetHost == null ) || (targetHost.trim().length()==0) ||(portNo == null ) || (portNo.trim().length()==0) || (server == null) || (server.trim().length()==0) || (user == null) || (user.trim().length()==0) || (password == null)){

					logToErrorFile("Error","getWLSecurityTest.computeMeasures","Invalid arguments "+targetHost+" "+portNo+" "+server+" "+user);
					return null;
			  }
			 WLCommandExecute cmdExecute = new WLCommandExecute();
			   if(useJMX)
			  {
				return cmdExecute.executeProgram(weblogicJarLoc, targetHost, portNo, user, password, server, protocol,"getWLSecurityTestUsingJMX");
			  }
	          else
			 {
				return cmdExecute.executeProgram(weblogicJarLoc, targetHost, portNo, user, password, server, protocol,"getWLSecurityTest");
			 }

		}
	    ArrayList measureList = new ArrayList();

			 String measureUri = null;

	        try
            {
				// Only the password is URL-encoded; if encoding throws, measureUri stays null and
				// opening the connection then fails into the null return.
				measureUri = url + "/" + uri + "?name=" + EGURKHA_NAME + "&name1=" + EGURKHA_MONITOR + "&user=" + user + "&password=" + EgURLEncoder.encode(password, "UTF-8")+"&host="+targetHost+"&port="+portNo+"&server="+server;
            }catch(UnsupportedEncodingException e){ e.printStackTrace(); }

			String tmpURLToHit = url + "/" + uri + "?name=" + EGURKHA_NAME + "&name1=" + EGURKHA_MONITOR + "&user=" + user + "&password=*********&host="+targetHost+"&port="+portNo+"&server="+server;
		    System.out.println("[" + reportingName + ":" + entity + "]  measureUri : " + tmpURLToHit);

			String tmpuri = measureUri;

		    System.out.println(entity + ":" + reportingName + " Version : " + version +" URL : " + tmpURLToHit);


		    boolean gotData = false;
		    // The provider, the protocol handler property and the default hostname verifier set
		    // here apply to the whole process, not just this connection.
		    if( isSsl )
			{
				Security.addProvider(new com.sun.net.ssl.internal.ssl.Provider());
				System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");
				javax.net.ssl.SSLSocketFactory factory  = (javax.net.ssl.SSLSocketFactory) javax.net.ssl.SSLSocketFactory.getDefault();
				TrustManager[] tm = null;
				try
				{
					MyX509TrustManager x509trm = new MyX509TrustManager();
					KeyManager[] akm = null;
					tm = new TrustManager[] {x509trm};
					SSLContext sslc = SSLContext.getInstance("SSL");
					sslc.init(akm,tm,new SecureRandom());
					HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
					connection = (HttpURLConnection) (new URL(tmpuri)).openConnection();
					// The SSL context with MyX509TrustManager is attached to whichever
					// HttpsURLConnection type the URL handler returned.
					if (connection instanceof HttpsURLConnection) ((HttpsURLConnection) connection).setSSLSocketFactory(sslc.getSocketFactory());
					else if (connection instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) connection).setSSLSocketFactory(sslc.getSocketFactory());
					connection.connect() ;

 					// The response is read through ConnectionThread; if checkForTimeout gives up,
 					// code stays 0 and the method returns null.
 					ConnectionThread conT = new ConnectionThread(connection, false);
					ArrayList responseData = null;
					int code = 0;

					if(checkForTimeout(conT))
					{
						code = conT.code;
						responseData = conT.data;
					}

					connection.disconnect();
					connection = null;

				    // Only HTTP 200 counts; redirects and errors return null.
				    if(( code == HttpURLConnection.HTTP_OK ) )
					{
						gotData = true;
					}else{
					 return null;
					}

					if( !gotData || (responseData == null) || (responseData.size() == 0 ) )
			            return null;

					 String tempValue;
					 // Only lines starting with "WLServerSecurity" are passed on, which is the
					 // form computeMeasures parses.
					 for( int i = 0; i < responseData.size(); i++ )
					 {
						tempValue = (String)responseData.get(i);
						if( tempValue.startsWith("WLServerSecurity"))
						{
							measureList.add(tempValue);
						}
				     }
				 	return measureList;
                 }
                 catch (Exception ex)
                 {
					// Any failure disconnects if a connection is still open and returns null.
					if( connection != null )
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
					connection = (HttpURLConnection) (new URL(tmpuri)).openConnection();
					connection.connect() ;
					ArrayList responseData = null;
					ConnectionThread conT = new ConnectionThread(connection, false);
					int code = 0;
					if(checkForTimeout(conT))
					{
						code = conT.code;
						responseData = conT.data;
					}

					connection.disconnect();
					connection = null;

				    if(( code == HttpURLConnection.HTTP_OK ) )
					{
						gotData = true;
					}else{
					 return null;
					}
					if( !gotData || (responseData == null) || (responseData.size() == 0 ) )
			            return null;

					 String tempValue;
					 for( int i = 0; i < responseData.size(); i++ )
					 {
						tempValue = (String)responseData.get(i);
						if( tempValue.startsWith("WLServerSecurity"))
						{
							measureList.add(tempValue);
						}
				     }
				 	return measureList;
             	}
            	catch (Exception ex1)
				{
					 if( connection != null )
				     {
						connection.disconnect();
					 }
                   return null;
				}
			}
    }


	/**
	 * Discovers the WebLogic version, falling back to the default version on timeout.
	 */
	public int discovery()
	{
		// portNo must be numeric, or parseInt throws out of discovery.
		sh = new WebLogicHelperThread( targetHost, Integer.parseInt( portNo ), isSsl );

		long currentTime = 0;
		long deltaTime = 5;

		// Polls the helper thread with doubling sleeps of 5, 10, 20 ms and so on, trimming the
		// last sleep to the time left, and returns defVersion once the total reaches timeout.
		while (true)
		{
			if( sh.done )
			{
				return sh.version;
			}

			suspendForPeriod(deltaTime);


			currentTime += deltaTime;
			if (currentTime >= timeout)
			{
				sh.stop();
				sh = null;
				return defVersion;
			}

			deltaTime = deltaTime * 2;
			if (timeout - currentTime < deltaTime)
			{
				deltaTime = timeout - currentTime;
			}
			if (deltaTime <= 0)
			{
				sh.stop();
				sh = null;
				return defVersion;
			}
		}
	}

	/**
	 * Sleeps for the given number of milliseconds.
	 */
	private void suspendForPeriod(long period)
	{
		// Sleeping again for the remainder means an early wake-up or an interrupt still waits out
		// the full period; zero or less returns at once.
		long endForPeriod = System.currentTimeMillis() + period;
		while (period > 0)
		{
			try
			{
				Thread.sleep(period);
			}
		        catch (Exception e)
			{
				System.out.println(e);
			}
			period = endForPeriod - System.currentTimeMillis();
		}
	}



	/**
	 * Waits for the connection thread; stops it and returns false on timeout.
	 */
	private boolean checkForTimeout( ConnectionThread trT )
	{
		// Polls every 250 ms, or EgAgentCommon.minimumSleep if larger, with a fixed step; e.g. a
		// 120000 ms timeout allows 480 polls before the thread is interrupted and stopped.
		long currentTime = 0;
		long deltaTime = 250;

		while ( true )
		{
			if( deltaTime < EgAgentCommon.minimumSleep )
			{
				deltaTime = EgAgentCommon.minimumSleep;
			}
			suspendForPeriod(deltaTime);

			if (trT.done)
			{
				return true;
			}

			currentTime += deltaTime;
			if (currentTime >= timeout)
			{
				trT.interrupt();
				Thread.currentThread().yield();
				trT.stop();
				return false;
			}

			if (timeout - currentTime < deltaTime)
			{
				deltaTime = timeout - currentTime;
			}
			if (deltaTime <= 0)
			{
				trT.interrupt();
				Thread.currentThread().yield();
				trT.stop();
				return false;
			}

		}
	}

	   private String findAndReplaceString(String sMainString, String sToBeReplace, String sToBeReplacedBy )
		{
			StringBuffer oRtnStrBff = new StringBuffer();
			while(sMainString.indexOf(sToBeReplace)>-1)
			{
				oRtnStrBff.append(sMainString.substring(0,sMainString.indexOf(sToBeReplace)));
				oRtnStrBff.append(sToBeReplacedBy);
				sMainString = sMainString.substring(sMainString.indexOf(sToBeReplace) + sToBeReplace.length(),sMainString.length());
			}
			if(sMainString.length()>0)
			{
				oRtnStrBff.append(sMainString);
			}
			return oRtnStrBff.toString();
		}

}
