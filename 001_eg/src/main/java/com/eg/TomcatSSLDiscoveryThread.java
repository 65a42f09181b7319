/*
 * First checks that a plain TCP socket can be opened to the port and closes it at once. It then
 * sends an HTTPS request to the same host and port through an SSL context built with
 * MyX509TrustManager and MyHostnameVerifier. The response's Server header is tested against the
 * same substrings as the plain probe. Results reach the poller through status, isTomcat and done,
 * with done written after the others on every path.
 */
package com.eg;

import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.net.Socket;
import java.net.URL;
import java.security.SecureRandom;
import java.security.Security;

import javax.net.ssl.SSLSocketFactory;

public class TomcatSSLDiscoveryThread extends Thread {
        private String hostIp;
	private int portNo;
        public Socket sd;
	private int timeOut;
	
	public volatile boolean status;
        public volatile boolean done;
        public boolean isTomcat=false;
        
        public TomcatSSLDiscoveryThread(String hostIP,int portNo,int timeOut) {
		this.hostIp = hostIP;
		this.portNo = portNo;
		// Stores 90% of the given value, e.g. 2000 becomes 1800.
		this.timeOut = (int) (timeOut * 0.9);
		start();
    }
    public void run(){
		try{
			// This connect has no timeout of its own. How long it is waited on is limited only by
			// the caller's polling budget.
			sd = new Socket(hostIp,portNo);
			sd.setSoTimeout(timeOut);
		}catch (Exception e) {
			status = false;
			done=true;
			cleanup();
			return;
		}
		status = true;
		// This socket only proves the port is reachable and is closed here. The HTTPS request
		// below opens its own connection.
		cleanup();
		try {
			// Both the provider registration and the system property apply to the whole JVM, not
			// just this thread.
			Security.addProvider(new Provider());
			System.setProperty(
					"java.protocol.handler.pkgs",
					"com.sun.net.ssl.internal.www.protocol");
			SSLSocketFactory factory = (SSLSocketFactory)SSLSocketFactory.getDefault();
			MyX509TrustManager myTrustManager = null;
			myTrustManager = new MyX509TrustManager();
			KeyManager[] kmArray = null;
			TrustManager[] tmArray = {myTrustManager};
			SSLContext tmpContext = SSLContext.getInstance("SSL");
			tmpContext.init(kmArray,tmArray, new SecureRandom());
			URL url = new URL("https://" + hostIp + ":" + portNo);
			java.net.URLConnection con = url.openConnection();
			// Which connection class comes back depends on the protocol handler in effect. Both
			// branches install the same factory and verifier, and the javax branch wraps the
			// verifier in VerifierAdapter.
			if (con instanceof HttpsURLConnection) {
				((HttpsURLConnection) con).setSSLSocketFactory(tmpContext.getSocketFactory());
				((HttpsURLConnection) con).setHostnameVerifier(new MyHostnameVerifier());
			} else if (con instanceof javax.net.ssl.HttpsURLConnection) {
				((javax.net.ssl.HttpsURLConnection) con).setSSLSocketFactory(tmpContext.getSocketFactory());
				((javax.net.ssl.HttpsURLConnection) con).setHostnameVerifier(new com.sun.net.ssl.VerifierAdapter(new MyHostnameVerifier()));
			}
			// Reading a header field makes the URLConnection connect and send the request. A
			// handshake or I/O failure lands in the catch, which sets status to false.
			String serverHeader=con.getHeaderField("Server");
			if(serverHeader!=null && ((serverHeader.indexOf("Apache")>=0 && serverHeader.indexOf("Coyote")>=0) ||(serverHeader.indexOf("Apache")>=0 && serverHeader.indexOf("HTTP")>=0) 
				||serverHeader.indexOf("atalina") >=0 || serverHeader.indexOf("Tomcat")>=0)){
					isTomcat = true;
				}
			cleanup();
			done=true;
		} catch (Exception e) {
			status=false;
			done=true;
			cleanup();
		}
    }
    public void cleanup() {
		try { if (sd != null) sd.close(); } catch (Exception e) {}
		// Nulling sd makes any later cleanup call do nothing.
		sd = null;         
    }
}
