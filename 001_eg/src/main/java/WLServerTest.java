/*
 * Computes three measures for one monitored server per poll: a running status of 100 or 0, the
 * time to first servlet, and the sockets opened since the previous poll. The measure lines come
 * either from an HTTP or HTTPS request to a JSP on the server, with a timed wait on a
 * ConnectionThread, or from a command that WLCommandExecute runs against a weblogic.jar location.
 * computeMeasures resolves the version first, from the "version" parameter or from discovery, then
 * builds the URL and calls returnMeasures. The version and the last socket count stay in fields
 * between polls, so later polls reuse them.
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

public class WLServerTest extends GenericTest
{
  final static String EGURKHA_NAME = "egurkha";
  final static String EGURKHA_MONITOR = "monitoring";

  private String user = "system";
  private String password = "weblogic";
  private boolean isSsl = false;
  private String uri = EGURKHA_NAME + "/WLServerTest.jsp";
  private String server = "";

  /**
   * Starts at 0, so the constructor always replaces it with 2 * EgConfigInfo.msecPerMin; discovery
   * and checkForTimeout use it as their millisecond limit.
   */
  private long timeout;
  private int defVersion = 6;

  private int version = 0;
  private String url;
  private String ssl;
  private String protocol = "t3";
  private String s_useWarFile = "Yes";
  private boolean b_useWarFile = true;
  private String weblogicJarLoc = "";
  private String tempHost="";
  protected boolean useJMX = false;

  Hashtable prevRequests = new Hashtable();

  private WebLogicHelperThread sh;

  // to calculate deltas
  double sockets_opened_last = 0;

  public WLServerTest(String[] args)
  {
    super(args);

    setMeasureCount(3);

    if (timeout == 0)
      timeout = 2 * EgConfigInfo.msecPerMin;

    // Holds one flag per measure, in the order the rows are built: only the third one, the socket
    // delta, is true.
    isCount = new Vector();
    isCount.add(new Boolean(false));
    isCount.add(new Boolean(false));
    isCount.add(new Boolean(true));
    System.out.println("Loaded the class successfully");
  }

  public static void main(String[] args)
  {
    WLServerTest t = new WLServerTest(args);
    t.executeTest();
  }

  public void computeMeasures(Hashtable params)
  {
    user = (String) params.get("user");
    password = (String) params.get("password");
    server = (String) params.get("server");
    ssl = (String) params.get("ssl");
    url = (String) params.get("url");
    String encryptPass = getValueForParam("encryptPass");
    s_useWarFile =(String) params.get("useWarFile");
    // A missing value, "Yes" or "true" selects the JSP request; any other value selects the
    // command path, and an empty location yields just "/weblogic.jar".
    if (s_useWarFile == null || s_useWarFile.equalsIgnoreCase("Yes") || s_useWarFile.equalsIgnoreCase("true")){
	b_useWarFile = true;
    }else{
	b_useWarFile = false;
 	weblogicJarLoc = getValueForParam("weblogicJarLocation");
	if(weblogicJarLoc == null || weblogicJarLoc.trim().length()==0){
		weblogicJarLoc = "";
	}
	weblogicJarLoc = WLCommandExecute.findAndReplaceString(weblogicJarLoc,"\\","/");
	weblogicJarLoc = weblogicJarLoc + "/weblogic.jar";
    }

    if((encryptPass != null) && (encryptPass.equalsIgnoreCase("true"))){
       password = EgCrypt.encrypt(password,true);
    }
    if (server == null)
      server = "";
    if (ssl != null)
      isSsl = (new Boolean(ssl)).booleanValue();

    // The version is resolved only on the first poll and kept after that. For example, "12.2.1" is
    // cut to "12" and parsed as 12. "none" or an unparsable value leaves 0, which triggers
    // discovery.
    if (version == 0)
    {
      String tempVer = getValueForParam("version");
      if (!tempVer.equalsIgnoreCase("none"))
      {
        int dot = tempVer.indexOf(".");
        if (dot >= 0)
          tempVer = tempVer.substring(0, dot);
        try
        {
          version = Integer.parseInt(tempVer);
        }
        catch (Exception e) 
        {
          version = 0;
        }
      }
      if (version == 0) 
	version = discovery(); // want to do the discovery
    }
    tempHost = IPV6Helper.getValidIPAddress(targetHost);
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
          url = findAndReplaceString(url, "http", "https");
        }
        protocol = "t3s";
      }
    }

    // Nothing here sets useJMX back to false, so once it is true it stays true for later polls.
    if (version >= 12) useJMX = true;
    if(useJMX) uri = EGURKHA_NAME + "/WLServerTestUsingJMX.jsp";  

    double running = 0;
    double socketsOpened = 0;
    double timeToFirstServlet = 0;


    // Versions below 6 add no measure row at all.
    if (version >= 6)
    {

      /* collecting measurement(s) */
      ArrayList measurements = new ArrayList();

      measurements = returnMeasures();

      // The fallback row reports not running, with -5 for the other two measures.
      if (measurements == null || measurements.size() == 0)
      {
        // go with default
        ArrayList temp = new ArrayList();
        temp.add(new Double(0));
        temp.add(new Double(-5));
        temp.add(new Double(-5));
        addNewMeasure(temp);
        return;
      }

      for (int j = 0; j < measurements.size(); j++)
      {
        String result = (String)measurements.get(j);
        if (result != null)
        {
          // Each line must look like "WLServerTest:RUNNING,120,45": one colon, then exactly three
          // comma-separated values. Any other shape adds a null measure and ends the poll.
          StringTokenizer tokens = new StringTokenizer(result, ":");
          int numTokens = tokens.countTokens();
          if (numTokens != 2)
          {
		String errMsg = "WLServerTest less than 2 tokens delmiter colon "+result;
		addNewMeasure(null);
		System.out.println(errMsg);
		return;
          }

          String prefix = tokens.nextToken(); 	// discard prefix - WLServerTest
          result = tokens.nextToken();
          tokens = new StringTokenizer(result, ",");
          numTokens = tokens.countTokens();
          if (numTokens != 3)
          {
		String errMsg = "WLServerTest less than 3 tokens delimiter coma "+result;
		System.out.println(errMsg);
          	addNewMeasure(null);
		return;
          }
          String run = tokens.nextToken();	// running status
          if ((run != null) && (run.equalsIgnoreCase("starting") || run.equalsIgnoreCase("resuming") || run.equalsIgnoreCase("running")))
          {
            running = 100;
          }
          else
          {
            running = 0;
          }
          timeToFirstServlet = Double.parseDouble(tokens.nextToken());	// time to first servlet
          socketsOpened = Double.parseDouble(tokens.nextToken());	// sockets opened

	  ArrayList temp = new ArrayList();
	  temp.add(new Double(running));
	  temp.add(new Double(timeToFirstServlet));

	  // The delta is taken from the count on the previous poll, for example 45 - 40 = 5. A count
	  // lower than before, or a reported -1, gives -5. The first poll subtracts 0, so it reports
	  // the full count.
	  if (socketsOpened != -1)
          {
            temp.add(new Double((socketsOpened - sockets_opened_last) >= 0 ? (socketsOpened - sockets_opened_last) : -5));
          }
          else
          {
            temp.add(new Double(-5));
          }
          // Each valid line adds its own row. A null line instead adds the fallback row and stops
          // processing the rest.
          addNewMeasure(temp);

          sockets_opened_last = socketsOpened;

        }
        else
        {
          ArrayList temp = new ArrayList();
          temp.add(new Double(0));
          temp.add(new Double(-5));
          temp.add(new Double(-5));
          addNewMeasure(temp);
          return;
        }
      }
    }
  }

  private ArrayList returnMeasures()
  {
	ArrayList measurements = null;
	if(b_useWarFile){
		/* Opening connection to url and read the lines of output */
		String measureUri = null;
  		HttpURLConnection c = null;

  		ArrayList collected = new ArrayList();
		try{
		 // If encoding fails, measureUri stays null, and the later URL constructor throws; the
		 // catch below turns that into a null result.
		 measureUri = url + "/" + uri + "?name=" + EGURKHA_NAME + "&name1=" + EGURKHA_MONITOR + "&user=" + user + "&password=" + EgURLEncoder.encode(password,"UTF-8") + "&host=" + targetHost + "&port=" + portNo + "&server=" + server;
		}catch(UnsupportedEncodingException ue){
			ue.printStackTrace();
		}
		// same URI with the password masked, for logging
  		String measureUri1 = url + "/" + uri + "?name=" + EGURKHA_NAME + "&name1=" + EGURKHA_MONITOR + "&user=" + user + "&password=********" + "&host=" + targetHost + "&port=" + portNo + "&server=" + server;
  		System.out.println("["+reportingName+":"+entity+"]  measureUri : "+measureUri1);

 		System.out.println(entity + ":" + reportingName + " Version : " + version + " URL : " + measureUri1);

 		if (isSsl)
  		{
    			// Registers the legacy SSL provider and protocol handler so that openConnection
    			// can return the com.sun.net.ssl connection class. The factory is applied to
    			// whichever of the two HttpsURLConnection types comes back.
    			Security.addProvider(new Provider());
    			System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
    			SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
    			try
    			{
      				// set up a TrustManager that trusts everything
			 	MyX509TrustManager mytm = new MyX509TrustManager();
 				KeyManager[] keyManagers=null;
       				TrustManager[] trustManagers={mytm};  
      				SSLContext sc=SSLContext.getInstance("SSL");  
      				sc.init(keyManagers,trustManagers,new SecureRandom());  
      				// This default verifier is static, so it also applies to later connections in
      				// the same JVM.
      				HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());  
	              	        c = (HttpURLConnection) ((new URL(measureUri)).openConnection());
      				if (c instanceof HttpsURLConnection) ((HttpsURLConnection) c).setSSLSocketFactory(sc.getSocketFactory());
      				else if (c instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) c).setSSLSocketFactory(sc.getSocketFactory());
      				c.connect();
      				// The thread reads the response code and lines. They are read only if
      				// checkForTimeout reports that the thread finished in time.
      				ConnectionThread connect = new ConnectionThread(c, false);
			      		ArrayList measArray = null;
      				int respCode = 0;
 			      		boolean Isonline = checkForTimeout(connect);
      				if(Isonline) {
      					respCode = connect.code;
        				measArray = connect.data;
      				}
      				c.disconnect();
      				c = null;

				// A timeout or any status other than 200 returns null, and computeMeasures then
				// reports the fallback row.
				if (!Isonline || respCode != 200) return null;

	
     				if (measArray == null || measArray.size() == 0) return null;

		      		for(int i = 0; i < measArray.size(); i++)
      				{
        				String result = (String)measArray.get(i);
		        		// Only lines with the "WLServerTest" prefix are kept. If none match, the
		        		// list is empty, which also leads to the fallback row.
		        		if(result.startsWith("WLServerTest")) collected.add(result);
				}
			}
    	    	    	catch (Exception e)
			{
      			    if(c != null) c.disconnect();
  		      		return null;
  		    	}
  		}
  		else
  		{
			try
			{
				c = (HttpURLConnection) ((new URL(measureUri)).openConnection());
		      		c.connect();
			       	ConnectionThread connect = new ConnectionThread(c, false);
				ArrayList measArray = null;
				int respCode = 0;
			      	boolean Isonline = checkForTimeout(connect);
			        if(Isonline) {
			 	        respCode = connect.code;
	 	 		        measArray = connect.data;
			        }
				c.disconnect();
			        c = null;

  			        if (!Isonline || respCode != 200) return null;

			        if (measArray == null || measArray.size() == 0) return null;

			        for(int i = 0; i < measArray.size(); i++) 
				{
                                       String result = (String)measArray.get(i);
		        		if(result.startsWith("WLServerTest")) collected.add(result);
			        }
  			}
  			catch (Exception e)
			{
				if(c != null) c.disconnect();
				return null;
			}
 		}
 		measurements = collected;
	}else{
		// The command path needs a non-blank host, port, server and user; the password only has to
		// be non-null.
		if(targetHost == null || targetHost.trim().length()==0 || portNo == null || portNo.trim().length()==0
                   || server == null || server.trim().length()==0 || user == null || user.trim().length()== 0 || password == null) {
			logToErrorFile("Error","WLServerTest.computeMeasures","Invalid arguments "+targetHost+" "+portNo+" "+server+" "+user);
			return null;
		}
		WLCommandExecute commandExecute = new WLCommandExecute();
		if(useJMX){
        		// The command name is chosen by useJMX, so the version decides which variant runs.
        		measurements = commandExecute.executeProgram(weblogicJarLoc, targetHost, portNo, user, password, server, protocol, "getWLServerTestUsingJMX");
		}else{
        		measurements = commandExecute.executeProgram(weblogicJarLoc, targetHost, portNo, user, password, server, protocol, "getWLServerTest");
		}
	}
	return measurements;
  }

  /**
   * Starts a helper thread to probe the port and polls its done flag, returning its version as
   * soon as it finishes. Sleeps double each time (5, 10, 20 ms and so on), and the last sleep is
   * cut to the time left. When the timeout is used up, the thread is stopped and defVersion, 6, is
   * returned. Integer.parseInt throws if portNo is not numeric.
   */
  public int discovery() {
    sh = new WebLogicHelperThread(targetHost, Integer.parseInt(portNo), isSsl);
    
    long period = 5;
    long totalTime = 0;
    	do {
      		if (sh.done)
        		return sh.version;
      		suspendForPeriod(period);
      		totalTime += period;
      		if (totalTime >= timeout)
      		{
        		sh.stop();
        		sh = null;
        		return defVersion;
      		}

      		period = period*2;
		if (timeout - totalTime < period)
			period = timeout - totalTime;
      	} while (period > 0);

	sh.stop();
      	sh = null;

      	return defVersion;
  }

  /**
   * Sleeps until the computed end time. If a sleep ends early, the exception is printed and the
   * remaining time is slept, so the full period always passes.
   */
  private void suspendForPeriod(long period) {
    long end = System.currentTimeMillis() + period;
    while (period > 0L) {
      try {
        Thread.sleep(period);
      } catch (Exception e) {
        System.out.println(e);
      } 
      period  = end - System.currentTimeMillis();
    } 
  }

  /**
   * Polls the thread's done flag after each sleep, so at least one period always passes before a
   * true result. The period starts at 250 ms, raised to EgAgentCommon.minimumSleep if that is
   * larger. Multiplying by 1 keeps it constant, and only the final sleep is shortened to the time
   * left. On timeout the thread is interrupted and stopped, and false is returned.
   */
  private boolean checkForTimeout(ConnectionThread ct) {
    long totalTime = 0L;
    long period = 250L;
    do {
      if (period < EgAgentCommon.minimumSleep)
        period = EgAgentCommon.minimumSleep;
      suspendForPeriod(period);
      if (ct.done == true) 
        return true;
      totalTime += period;
      if (totalTime >= timeout) {
        ct.interrupt();
        Thread.currentThread();
        Thread.yield();
        ct.stop();
        return false;
      } 
      period = period * 1L;
      if (timeout - totalTime < period) 
        period = (timeout - totalTime); 
    } while (period > 0L);
    ct.interrupt();
    Thread.currentThread();
    Thread.yield();
    ct.stop();
    return false;
  }

  private String findAndReplaceString(String mainStr, String searchStr, String rplcStr) {

    StringBuffer finalString = new StringBuffer();

    while (mainStr.indexOf(searchStr) > -1) {
      finalString.append((mainStr.substring(0, mainStr.indexOf(searchStr)) + rplcStr));
      mainStr = mainStr.substring(mainStr.indexOf(searchStr) + searchStr.length(), mainStr.length());
    }

    if (mainStr.length() > 0)
      finalString.append(mainStr);
    return finalString.toString();
  }

}
