/*
 * Sends a serialized request object to the manager's AggregateHelperServlet in an HTTP POST and
 * returns the reply's first element as a Hashtable. Each public fetch builds the URL with
 * getManagerURL, which also copies proxy settings from the parent agent into the fields that
 * getConnection reads. It then connects, writes the payload and wraps the connection in a
 * ConnectionThread whose done flag checkForTimeout polls within a bounded wait. Every failure path
 * in the public fetches returns null rather than throwing.
 */
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import compat.misc.BASE64Encoder;

public class EgAggregateHelper {
    /**
     * Scales the response wait in checkForTimeout through the factor maxBurst/25, which is 1 at
     * this value.
     */
    private static int maxBurst = 25;
    private static AgentClusterHelper agentClusterHelper = null;
    /**
     * Shared by all instances; only the cluster branch of getManagerURL assigns it, and
     * getConnection reads the proxy host and port from it.
     */
    private static EgMainAgent parent = null;
    private boolean useProxy = false;
    private boolean authentication = false;
    private String proxyUser = "none";
    private String proxyPassword = "none";
    private String urlString = null;

    /**
     * Returns null if the URL is empty, the connection fails, the reply is not HTTP 200, the
     * worker does not finish in time or anything throws. A null vector sends only the
     * serialization stream header but still waits for a reply.
     */
    public Hashtable getAggregateData(Vector classesV) {
	Hashtable result = null;
	ObjectOutputStream oos = null;

	try {
	    String managerUrl;
	    managerUrl = getManagerURL();
	    if (managerUrl == null || managerUrl.trim().length()==0) {
		return null;
	    }

	    HttpURLConnection congenator = getConnection(managerUrl);
	    if (congenator == null) {
		return result;
	    }

	    // The stream header is written when this stream is built, and closing it ends the request
	    // body before the reply is read.
	    oos = new ObjectOutputStream(congenator.getOutputStream());
	    if (oos != null && classesV != null) {
		oos.writeObject(classesV);
		oos.flush();
		oos.close();
	    }
		
	    // Only the worker's done, code and data fields are read here, and only after
	    // checkForTimeout returns.
	    ConnectionThread wt = new ConnectionThread(congenator, true);
	    ArrayList list = null;
	    int code = 0;
	    boolean done = checkForTimeout(wt);
	    
	    if (done) {
		code = wt.code;
		if (wt.code == HttpURLConnection.HTTP_OK && wt.done) {
		    list = wt.data;
		    if (list != null) {
			if (list.size() > 0) {
			    // A first element that is not a Hashtable throws ClassCastException, which the
			    // catch below turns into a null result.
			    result = (Hashtable) list.get(0);
			}
		    }
		}
	    }
	}
	catch (Exception e) {
	    e.printStackTrace();
	}
	return result;
    }
    /**
     * Same exchange as getAggregateData, but with a Hashtable payload.
     */
    public Hashtable getDataForMainTest(Hashtable classesHashTable) {
	Hashtable result = null;
	ObjectOutputStream oos = null;

	try {
	    String managerUrl;
	    managerUrl = getManagerURL();
	    if (managerUrl == null || managerUrl.trim().length()==0) {
		return null;
	    }

	    HttpURLConnection congenator = getConnection(managerUrl);
	    if (congenator == null) {
		return result;
	    }

	    oos = new ObjectOutputStream(congenator.getOutputStream());
	    if (oos != null && classesHashTable != null) {
		oos.writeObject(classesHashTable);
		oos.flush();
		oos.close();
	    }
		
	    ConnectionThread wt = new ConnectionThread(congenator, true);
	    ArrayList list = null;
	    int code = 0;
	    boolean done = checkForTimeout(wt);
	    
	    if (done) {
		code = wt.code;
		if (wt.code == HttpURLConnection.HTTP_OK && wt.done) {
		    list = wt.data;
		    if (list != null) {
			if (list.size() > 0) {
			    result = (Hashtable) list.get(0);
			}
		    }
		}
	    }
	}
	catch (Exception e) {
	    e.printStackTrace();
	}
	return result;
    }
    /**
     * Besides building the URL from urlPrefix, the parent's manager host and port, and a path that
     * depends on cluster support, this loads the proxy flag, credentials and authentication flag
     * into this instance for getConnection. Credentials are refreshed only when a proxy is set, so
     * earlier values stay otherwise.
     */
    private String getManagerURL() {
	if (EgInstallInfo.isClusterSupported) {
	    if (agentClusterHelper == null) {
		agentClusterHelper = AgentClusterHelper.getInstance();
	    }
	    // In cluster mode the parent is read again on every call, so a new parent from
	    // AgentClusterHelper takes effect on the next request.
	    parent = agentClusterHelper.getParent();
	    useProxy = parent.isProxySet;
	    if(useProxy) {
		this.proxyUser = parent.proxyUsername;
		this.proxyPassword = parent.proxyPassword;
		this.authentication = parent.isAuthenticationRequired;
	    }
	  
	    urlString = new String(EgInstallInfo.urlPrefix + "//" 
				   + parent.mgrIp + ":" + parent.port + parent.configInfo.egMgrUrl 
				   + "com.eg.AggregateHelperServlet");
	    
	} else {
	  
	    // This branch reads parent without setting it; the fields it reads are static, so a
	    // null parent still reads them.
	    useProxy = parent.isProxySet;
	    if(useProxy) {
		this.proxyUser = parent.proxyUsername;
		this.proxyPassword = parent.proxyPassword;
		this.authentication = parent.isAuthenticationRequired;
	    }
	  
	    urlString = new String( EgInstallInfo.urlPrefix + "//" +
				    parent.mgrIp + ":" + parent.port + "/final/servlet/" 
				    + "com.eg.AggregateHelperServlet" );
	}
	
	return urlString;
    }

    /**
     * Opens a POST connection with input and output enabled, through an HTTP proxy when useProxy
     * is set, and connects it; a malformed URL or any I/O failure yields null.
     */
    private HttpURLConnection getConnection(String urlAddress) {
	if (urlAddress == null) {
	    return null;
	}
	URL url = null;
	try {
	    url = new URL(urlAddress);
	}
	catch (MalformedURLException e) {
	    return null;
	}

	try {
	    HttpURLConnection congenator = null;
	    if (this.useProxy) {
		// A missing or unparsable proxy port leaves the port at 0.
		int pPort = 0;
		try {
		    if (this.parent.proxyPort != null) {
			pPort = Integer.parseInt(this.parent.proxyPort.trim());
		    }
		}
		catch (Exception e) {
		}

		InetSocketAddress addr = new InetSocketAddress(this.parent.proxyHost, pPort);
		Proxy p = new Proxy(Proxy.Type.HTTP, addr);
		congenator = (HttpURLConnection) url.openConnection(p);
	    }
	    else {
		congenator = (HttpURLConnection) url.openConnection();
	    }
	    
	    congenator.setRequestMethod("POST");
	    congenator.setDoOutput(true);
	    congenator.setDoInput(true);
	    congenator.setRequestProperty("Content-Type", "text/html");
	    congenator.connect();
	    return congenator;
	}
	catch (Exception e) {
	    return null;
	}    
    }	

    /**
     * Returns true only if the worker reported done before the wait ran out. On expiry or a
     * backwards clock it interrupts the worker, allows 50 ms, then stops it.
     */
    private boolean checkForTimeout(ConnectionThread wt) {

	// wait time in milliseconds, scaled by the burst size and
	// kept between one and five minutes
	EgConfigInfo egConfigInfo = new EgConfigInfo( "agent" );
	
	// With maxBurst at 25 this is twice getResponseCodeTimeout, so a timeout of 20000 gives 40000
	// before being clamped between msecPerMin and five times msecPerMin.
	long waitTime = (EgConfigInfo.getResponseCodeTimeout * 2L * maxBurst) / 25L;
	long maxLimit = egConfigInfo.msecPerMin * 5L;
	if (waitTime > maxLimit) {
	    waitTime = maxLimit;
	}
	else {
	    if (waitTime < egConfigInfo.msecPerMin) {
		waitTime = egConfigInfo.msecPerMin;
	    }
	}

	boolean done = false;
	long startTime = 0;
	long totalTime = 0;
	long sleepTime = 250; // milliseconds
	// Elapsed time is measured around each sleep rather than assumed, so a late wakeup counts
	// toward the limit.
	while (true) {
	    startTime = System.currentTimeMillis();
		
	    // keep the sleep time within the agent's limits
	    if (sleepTime < EgAgentCommon.minimumSleep) {
		sleepTime = EgAgentCommon.minimumSleep;
	    }
	    else if (sleepTime > EgAgentCommon.maxSleep) {
		sleepTime = EgAgentCommon.maxSleep;
	    }
	    try {
		Thread.currentThread().sleep(sleepTime);
	    }
	    catch (Exception e1) {
	    }
	    done = wt.done;
	    if (done) {
		break;
	    }
	    long currentSlept = System.currentTimeMillis() - startTime;
	    totalTime += currentSlept;
	    if (totalTime >= waitTime) {
		wt.interrupt();
		try {
		    Thread.currentThread().sleep(50);
		}
		catch (Exception e) {
		}
		wt.stop();
		break;
	    }
	    // the clock went backwards
	    if (currentSlept<0) {
		wt.interrupt();
		try {
		    Thread.currentThread().sleep(50);
		}
		catch (Exception e) {
		}
		wt.stop();
		break;
	    }
	    // don't sleep past the wait limit
	    if (waitTime - totalTime < sleepTime) {
		sleepTime = waitTime - totalTime;
	    }
	    if (sleepTime<=0) {
		wt.interrupt();

		// give the thread some time to finish before stopping it
		try {
		    Thread.currentThread().sleep(50);
		}
		catch (Exception e) {
		}
		wt.stop(); // it is not thread safe this is last try!!
		break;
	    }
	}
	if (done) {
	    return true;
	}
	else {
	    return false;
	}
    }

    /**
     * Builds a Basic authorization header value: the user and password joined by a colon, taken as
     * bytes in the platform default charset and base64-encoded.
     */
    public String encode(String authUser, String authPassword) {

	String pw = authUser + ":" + authPassword;
	BASE64Encoder mime = new BASE64Encoder();
	String encodedPassword = mime.encode(pw.getBytes());
	return "Basic " + encodedPassword;

    }

}
