/*
 * Probes a host for an SAP Web Dispatcher by requesting a configured URL path on each listed port
 * and checking whether the HTTP Server header contains "ICM". startTest parses a fixed-order
 * argument string, reads colon-separated path suffixes from an eg_tests.ini file, and tries port
 * and suffix pairs until the first hit, which becomes the only discovered line. Each try goes
 * through doesConnectionExist, which starts a nested helper thread and polls its volatile done and
 * status flags against a budget derived from the timeout. The helper first checks the port with a
 * plain socket, then issues the HTTP or HTTPS request.
 */
package com.eg;

import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.net.ssl.SSLSocketFactory;

public class SapWebDispatcherDiscovery {
	
	/**
	 * hostName comes from -hostName and is written into the result line; serverType is the -server
	 * value and names the discovered entry.
	 */
	String hostIp, hostName, serverType;
	int[] portNos;
	/**
	 * suffix holds the URL paths read from the ini file; output is the array that startTest
	 * returns.
	 */
	String[] output, suffix;
	int timeOut;

	/**
	 * Helper for the attempt in progress; replaced on every attempt and set to null after a
	 * timeout.
	 */
	SapWebDispatcherHelperThread swdt = null;
	
	/**
	 * Runs one sample discovery over four ports and prints the returned lines.
	 */
	public static void main(String[] args) {
	
		SapWebDispatcherDiscovery sapWebDispDisc = new SapWebDispatcherDiscovery();
	
		
		String arg1 = "-timeout 2000 -server SAP_WEB_DISP -hostIp 192.168.10.126 -hostName 192.168.10.126 -port 80:8080:4533:443";
		
		String str[] = sapWebDispDisc.startTest(arg1);
		
		for(int i=0;i<str.length;i++){
			System.out.println(str[i]);
		}
	}
	
	/**
	 * Returns null for a flag out of place, a blank ini suffix, or a parse failure before output
	 * is first set; otherwise returns a format line plus at most one discovered line.
	 */
	public String[] startTest(String arg) {
		
		ArrayList output_vector = new ArrayList();
		
		// The four optional flags default to the string "false" and are compared only against
		// "true".
		String data = null, fromAgentDiscovery = "false", isPortBased="false", isNonPortBased="false", isDependencyBased="false";
		
		StringTokenizer st = new StringTokenizer(arg, " ");
		
		// Cleared when -fromAgentDiscovery is "true"; while it stays 1, probing happens even
		// without -isPortBased true.
		int isDefaultValue = 1; //this is a flag	
		// Counted before any token is consumed. The five mandatory pairs make 10 tokens, so the
		// optional block below runs only when more than 12 are present and then expects all four
		// pairs in order.
		int totalTokens = st.countTokens();
		
		// Any exception, such as a bad port number or a missing token, is swallowed by the catch
		// below, and the current output field is returned.
		try {
			        //read timeout	
			if ((st.nextToken()).equals("-timeout")) {
				timeOut = Integer.parseInt(st.nextToken());
			}
			else {
				System.out.println("please pass the proper argument (timeout) : "+data );
				return null;
			}
				//read server_type
			if ((new String(st.nextToken())).equals("-server")) {
				serverType = new String(st.nextToken());
			}
			else {
				System.out.println("please pass the proper argument (server) : "+data );
				return null;
			}
				//read ip
			if ((new String(st.nextToken())).equals("-hostIp")) {
				hostIp = new String(st.nextToken());
			}
			else {
				System.out.println("please pass the proper argument (host ip) : "+data );
				return null;
			}
				//read host name
			if ((new String(st.nextToken())).equals("-hostName")) {
				hostName = new String(st.nextToken());
			}
			else {
				System.out.println("please pass the proper argument (host name) : "+data );
				return null;
			}
				//read port nos.
			if ((new String(st.nextToken())).equals("-port")) {
			
				String temp = st.nextToken();
				if(temp.equalsIgnoreCase("NULL"))
	            {
	            	output = new String[1];
	                String data1 = "Format:name=serverType,hostIp,hostName,portNo";
	                output[0] = data1;
	                return output;
	            }
	            else
	            {
		            if(temp.indexOf(":") != -1)
		            {
		            	StringTokenizer portst = new StringTokenizer(temp, ":");
		            	int portToken = portst.countTokens();
		            	portNos = new int [portToken];
		            	for(int p=0;p<portToken;p++)
		            		portNos[p] = Integer.parseInt((portst.nextToken()).trim());
		            }
		            else
		            {
		            	portNos = new int [1];
		            	portNos[0] = Integer.parseInt(temp.trim());
		            }
	            }
			}
			else {
				System.out.println("please pass the proper argument (port) : "+data );
				return null;
			}
				//read the rest arguments
			if ((st.hasMoreTokens())&&(totalTokens > 12)) {
				//read fromAgentDiscovery
				if ((new String(st.nextToken())).equals("-fromAgentDiscovery")) {
					fromAgentDiscovery = new String(st.nextToken());
				}
				else {
					System.out.println("please pass the proper argument (fromAgentDiscovery)" );
					return null;
				}
				//read isPortBased
				if ((new String(st.nextToken())).equals("-isPortBased")) {
					isPortBased = new String(st.nextToken());
				}
				else {
					System.out.println("please pass the proper argument (isPortBased)" );
					return null;
				}
				//read isNonPortBased
				if ((new String(st.nextToken())).equals("-isNonPortBased")) {
					isNonPortBased = new String(st.nextToken());
				}
				else {
					System.out.println("please pass the proper argument (isNonPortBased)" );
					return null;
				}
				//read isDependencyBased
				if ((new String(st.nextToken())).equals("-isDependencyBased")) {
					isDependencyBased = new String(st.nextToken());
				}
				else {
					System.out.println("please pass the proper argument (isDependencyBased)" );
					return null;
				} 
			}
	
			if((fromAgentDiscovery != null) && (fromAgentDiscovery.equals("true")))
				isDefaultValue = 0;
			output_vector.add("Format:name=hostIp,hostName,portNo,suffix,isPassive");
			
			// With -fromAgentDiscovery true and -isPortBased not true, nothing is probed and only
			// the format line is returned.
			if(((isPortBased != null) && (isPortBased.equals("true"))) || (isDefaultValue != 0)) {
				
				String iniPath1 = null;
				
				// -isPortBased true reads the agent config; every other case reads the manager
				// config under the install directory reported by EgInstallInfo.
				if(isPortBased.equals("true")) iniPath1 = EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini";
				else if(isDefaultValue != 0) iniPath1 = EgInstallInfo.getInstallDir() + "/manager/config/eg_tests.ini";
				else iniPath1 = EgInstallInfo.getInstallDir() + "/manager/config/eg_tests.ini";
	
				IniFile ini = new IniFile(iniPath1);
				
				// The value is a colon-separated list of URL paths, for example "a:b", which
				// becomes {"a", "b"}.
				String suffix_temp = ini.getValue("SAP_DISCOVERY", "SAP_WEB_DISP");
				
				if(suffix_temp == null || suffix_temp.trim().length() == 0){
					System.out.println("please pass the proper argument (suffix) : "+suffix_temp );
					System.out.println("eg_tests.ini path : "+iniPath1 );
					return null;
				}
				else {
					if(suffix_temp.indexOf(":") != -1)
		            {
		            	StringTokenizer suffix_temp_st = new StringTokenizer(suffix_temp, ":");
		            	int suffix_Token = suffix_temp_st.countTokens();
		            	suffix = new String [suffix_Token];
		            	for(int p=0;p<suffix_Token;p++)
		            		suffix[p] = new String((suffix_temp_st.nextToken()).trim());
		            }
		            else
		            {
		            	suffix = new String [1];
		            	suffix[0] = new String(suffix_temp.trim());
		            }
				}
				
				// Set on the first successful attempt and used to leave the port loop as well, so
				// at most one discovered line is added.
				boolean flag1 = false;
				// Ports are tried in the given order and, within each port, every suffix. With
				// ports 80:8080 and suffixes a:b the order is 80/a, 80/b, then 8080/a plain,
				// 8080/a SSL, and so on until the first hit.
				for(int i=0; i<portNos.length; i++)	
				{				
					for(int j=0; j<suffix.length; j++)
					{
						// Port 80 is tried only over plain HTTP and port 443 only over HTTPS.
						if (portNos[i] == 80) {
							boolean ret = doesConnectionExist(hostIp, portNos[i], false, suffix[j]);
							if(ret)
							{
								flag1 = true;
								output_vector.add(serverType + ":" + hostName + ":" + portNos[i] + "=" + serverType + "," + hostIp + "," + hostName + "," + portNos[i] + "," + suffix[j] + "," + "no");
								break;
							}
						}
						else if (portNos[i] == 443){
							boolean ret = doesConnectionExist(hostIp, portNos[i], true, suffix[j]);
							if(ret)
							{
								flag1 = true;
								output_vector.add(serverType + ":" + hostName + ":" + portNos[i] + "=" + serverType + "," + hostIp + "," + hostName + "," + portNos[i] + "," + suffix[j] + "," + "no");
								break;
							}
						}
						else
						{
							/* Try Connecting to port in Non ssl Mode */
							boolean ret1 = doesConnectionExist(hostIp, portNos[i], false, suffix[j]);
							
							/* Fall back to SSL mode if the plain connection failed */
							if (ret1) {
								// Any other port is tried over plain HTTP first; the SSL attempt
								// below runs only when that fails.
								flag1 = true;
								output_vector.add(serverType + ":" + hostName + ":" + portNos[i] + "=" + serverType + "," + hostIp + "," + hostName + "," + portNos[i] + "," + suffix[j] + "," + "no");
								break;
							}
							else if(!ret1)
							{
								boolean ret2 = doesConnectionExist(hostIp,portNos[i],true,suffix[j]);
								if(ret2)
								{
									flag1 = true;
									output_vector.add(serverType + ":" + hostName + ":" + portNos[i] + "=" + serverType + "," + hostIp + "," + hostName + "," + portNos[i] + "," + suffix[j] + "," + "no");
									break;
								}
							}
						}	
					}
					// Stops scanning further ports after the first hit.
					if(flag1) break;
				}
			}

			// Copies the collected lines, format line first, into the returned array.
			output = new String[output_vector.size()];
			
			for (int i=0;i < output_vector.size();i++)
				output[i] = (String)output_vector.get(i);
		}
		catch(Exception e3) {
		}

		return output;
	}
	
	/**
	 * Starts one attempt for a single port, protocol and suffix and polls until it ends; returns
	 * the helper's status, or false when the budget runs out.
	 */
	private boolean doesConnectionExist(String ip, int portNo, boolean ssl, String suffix) {
		long time_left;
		
		swdt = new SapWebDispatcherHelperThread(this, ip, portNo, timeOut, ssl, suffix);
		long currentInterval = 5;
		long timeOutTime;
		// A timeout of 2000 gives a 4000 ms budget; 500 gives 2000 ms.
		if (timeOut <= 1000) // ping timeout= sockettimeout*4
			timeOutTime = ((long) timeOut * 4);
		else // ping timeout= sockettimeout*2
			timeOutTime = ((long) timeOut * 2);
			
		time_left = timeOutTime;
			
		while (true) {
			suspendForPeriod(currentInterval);
				
			// Unlike the plain HTTPS discovery, no server-type flags are copied; only status
			// matters.
			if (swdt.done) {
					// Do house keeping
				return (swdt.status);
			}
			time_left -= currentInterval;
			// Socket has to timeout if it has not, time to cleanup.
			if (time_left <= 0) {
				// The abandoned helper is interrupted and dropped; each attempt builds a new
				// helper, so a late result cannot leak into the next attempt.
				swdt.interrupt();
				Thread.currentThread().yield();
				// Things could be screwed, but nothing more can be done, system
				// is pathetic.
				swdt = null;
				return (false);
			}
			
			// Waits grow 5, 10, 15 ms and then stay at 15 ms.
			currentInterval *= 2;
			if (currentInterval > 15)
				currentInterval = 15;
			
			// Trims the last wait so the total sleep matches the budget.
			if ((time_left - currentInterval) < 0) {
					// Cant afford to wait the whole interval, reduce it to time
					// left
				currentInterval = time_left;
			}
			
				// Now time left >= currentInterval in any case
			if (currentInterval <= 0)
				break;	
		}
			// We timed out.
		swdt.interrupt();
		Thread.currentThread().yield();
			// Things could be screwed, but nothing more can be done, system is
			// pathetic.
		swdt = null;
		return (false);
			
	}
		
	private void suspendForPeriod(long period) {
		try {
			// An interrupted sleep is ignored and just ends the wait early.
			Thread.sleep(period);
		} catch (Exception e2) {
		}
	} // end of function suspendForPeriod
		
	/**
	 * Runs one attempt on its own thread and publishes the outcome through the volatile status and
	 * done fields, which the poller reads; done is set on every path that leaves run.
	 */
	static class SapWebDispatcherHelperThread extends Thread {
			private String hostIp, strURL;
		
			private int portNo, timeOut;
		
			public Socket sd;
		
			public volatile boolean status, done;
		
			/**
			 * When true, the URL uses https and the connection gets the custom socket factory and
			 * hostname verifier.
			 */
			private boolean sslStatus = false;
        	public String SERVER_TYPE;

		
		public SapWebDispatcherHelperThread(SapWebDispatcherDiscovery sapWebDispDisc, String ip, int port, int time, boolean ssl, String suffix) {
			hostIp = ip;
			portNo = port;
			// Uses 90% of the caller's timeout for the socket, so a socket timeout can take effect
			// inside the poller's budget.
			timeOut = (int) (time * .9); // slight allowance to account for synchronisation thread delays
			sslStatus = ssl;
			if(ssl) strURL = "https://"+hostIp+":"+portNo+"/"+suffix;
			else strURL = "http://"+hostIp+":"+portNo+"/"+suffix;
			System.out.println("DEBUG : SapWebDispatcherDiscovery >> ping to url => "+strURL);
			// The thread starts from the constructor, so callers only construct it and then poll.
			start();
		}
		
		public void run() {
			try {
					// A plain TCP connect first checks that the port is open; if it fails, the
					// attempt ends with status false without any HTTP request.
					sd = new Socket(hostIp, portNo);
					sd.setSoTimeout(timeOut);
			}
			catch (Exception e) {
					status = false;
					done = true;
					cleanup();
					return;	
			}
			// Status is provisionally true here but is overwritten below by the Server header
			// check.
			status = true;
			cleanup();
				
			SSLSocketFactory probeFactory = null;
			try {
				// The SSL provider and the SSLContext, built with a MyX509TrustManager and no key
				// managers, are set up only for HTTPS attempts.
				if(sslStatus){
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
				    probeFactory = sc.getSocketFactory();
				}
		//-------------------------------------------------------------------------------------
			String str = null;
			URL url = new URL(strURL);
			URLConnection urlcon = url.openConnection();
			// The factory and verifier are applied to whichever HttpsURLConnection type the
			// handler returns; for plain HTTP, probeFactory is null and neither branch runs.
			if (probeFactory != null && urlcon instanceof HttpsURLConnection) {
				((HttpsURLConnection) urlcon).setSSLSocketFactory(probeFactory);
				((HttpsURLConnection) urlcon).setHostnameVerifier(new MyHostnameVerifier());
			} else if (probeFactory != null && urlcon instanceof javax.net.ssl.HttpsURLConnection) {
				((javax.net.ssl.HttpsURLConnection) urlcon).setSSLSocketFactory(probeFactory);
				((javax.net.ssl.HttpsURLConnection) urlcon).setHostnameVerifier(new com.sun.net.ssl.VerifierAdapter(new MyHostnameVerifier()));
			}
			// Reading a header field sends the request; a connection or HTTP failure throws and
			// lands in the catch below with status false.
			str = urlcon.getHeaderField("Server");
			
			if(str!=null){
				// A Server header containing "ICM" marks a hit; any other header, or none, leaves
				// status false.
				if((str.indexOf("ICM")>=0)){
					SERVER_TYPE = "SAP_WEB_DISP";
					status = true;
				}
				else{
					status = false;
		         }
			}
			
			if(str==null) status = false;

			// done is set only after status is final, so the poller never reads a provisional
			// status.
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
		 * Closes the connectivity-check socket if it is still open and ignores close errors; it
		 * can be called more than once.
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
}
