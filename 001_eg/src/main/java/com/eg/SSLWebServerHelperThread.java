package com.eg;

import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.security.Security;

import javax.net.ssl.SSLSocketFactory;

/**
 * This class extends Thread, whose job is to probe a web server over SSL
 * and identify its type from the response
 * 
 * @param String
 *            ip,port No
 */

public class SSLWebServerHelperThread extends Thread {
    private String hostIp;

    private int portNo;

    public Socket sd;

    private int timeOut;

    public volatile boolean status,
             done, isIIS = false,
             isApache = false,
             isNfuse = false,
             isWebLogic = false,
             isJRun = false,
             isXen = false,
             isXD = false;

    /**
     * Constructor, stores the target and starts the probing thread.
     * 
     * @param String
     *            ip,int portNo,int sockettimeout
     */

    public SSLWebServerHelperThread(String ip, int port, int time) {
        hostIp = ip;
        portNo = port;
        timeOut = (int) (time * .9); // slight allowance to account for
        // synchronisation
        // thread delays

        start();
    }

    /**
     * This method connects to the web server
     * 
     * @param none
     * @return void
     */
    public void run() {

//-------------------------------------------------------------------------------------

        try {
            sd = new Socket(hostIp, portNo);

            sd.setSoTimeout(timeOut);

        } catch (Exception e1) {
            status = false;
            done = true;
            cleanup();
            return;

        }
        status = true;
        cleanup();

//-------------------------------------------------------------------------------------

        try {

            Security.addProvider(new Provider());
            System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");

            SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();	
// set up a TrustManager that trusts everything	
            Object trustManager = null;
            trustManager = new MyX509TrustManager();
            KeyManager[] keyManagers = null;
            TrustManager[] trustManagers = {(TrustManager) trustManager};

// prepare a Secure SSLContext.	
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(keyManagers, trustManagers, new SecureRandom());
			
//Create a new HTTPS factory, to be set on the probe connection only.	
            
            SSLSocketFactory probeFactory = sc.getSocketFactory();
			
//Create a new HostnameVerifier, to be set on the probe connection only.	
			 MyHostnameVerifier probeVerifier = new MyHostnameVerifier();
//-------------------------------------------------------------------------------------
        String str = null;
        
        URL url = new URL("https://" + hostIp + ":" + portNo);
        
        URLConnection urlcon = url.openConnection();
        urlcon.setConnectTimeout(timeOut);
        urlcon.setReadTimeout(timeOut);
        if (urlcon instanceof HttpsURLConnection) {
            ((HttpsURLConnection) urlcon).setSSLSocketFactory(probeFactory);
            ((HttpsURLConnection) urlcon).setHostnameVerifier(probeVerifier);
        } else if (urlcon instanceof javax.net.ssl.HttpsURLConnection) {
            ((javax.net.ssl.HttpsURLConnection) urlcon).setSSLSocketFactory(probeFactory);
            ((javax.net.ssl.HttpsURLConnection) urlcon).setHostnameVerifier(new com.sun.net.ssl.VerifierAdapter(probeVerifier));
        }
        str = urlcon.getHeaderField("Server");
			
		if ((str!=null)&&((str.indexOf("Microsoft") >= 0)|| (str.indexOf("IIS") >= 0))&&(!(str.indexOf("HTTPAPI") >= 0 ))) 
			isIIS = true;
		else if(str!=null)
		{
	            if (str.indexOf("Apache/") >= 0) 
	                isApache = true;
	            else if ((str.indexOf("WebLogic") >= 0)) 
	                isWebLogic = true;
	            else if ((str.indexOf("Citrix") >=0)) 
	                isNfuse = true;
	            else if  ((str.indexOf("JRun") >=0)) 
	                isJRun = true;
		}
			
		if ( (!isIIS) && !isApache && !isWebLogic && !isNfuse && !isJRun ) 
		{
				// to check for XenServer or Citrix virtual server 
		    try
			{
				BufferedReader br = new BufferedReader(new InputStreamReader(urlcon.getInputStream()));
				String strLine = null;
				while((strLine = br.readLine()) != null) {
					if(strLine.indexOf("<address>Xapi Server</address>") >= 0)
					{	isXen = true;	break;	}
				}
				if(br!=null) br.close();	
			}
			catch(Exception e)	{/*No Xen Server also*/}
							
		}
		else if ( isIIS && !isApache && !isWebLogic && !isNfuse && !isJRun ) 
		{
				// to check for the Citrix Xen Desktop server
		    try
			{
				BufferedReader br = new BufferedReader(new InputStreamReader(urlcon.getInputStream()));
				String strLine = null;
				while((strLine = br.readLine()) != null) {
				    if(strLine.indexOf("/Citrix/DesktopWeb") >= 0) {
						isXD = true;
				    }
				}
				if(br!=null) br.close();
			}
		    catch(Exception e) {/*Not a Citrix Xen Desktop server*/}
		}

		cleanup();
		done = true;
	}					
		catch (Exception e) {
	            status = false;
	            done = true;
	            cleanup();
	           
		}
		
	}

 	/**
         * Closes the connections after all transactions
         * 
         * @param none
         * @return void
         */

    public void cleanup() {
        try {
            if (sd != null)
                sd.close();

        } catch (Exception e) {
        }

        sd = null;
    }

    

}
