/*
 * Reads a fixed-order, space-separated option string, then checks each listed port with two
 * probes: a plain HTTP request and an HTTPS request. Each probe runs on its own thread, and the
 * caller polls it with growing sleeps until the thread finishes or the time budget runs out. The
 * result array always starts with a format header. After it comes at most one discovery line for
 * the host, and, when the agent flags ask for it, the lines from AgentDiscoveryHelper that are not
 * already present. Both probe helpers write the shared isTomcat field when their thread finishes,
 * and startTest reads it straight after each probe call.
 */
package com.eg;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class TomcatDiscovery {

	String hostName;
	String serverType;
	String hostIp;
	/**
	 * Filled from the -port value: "210:7077" gives {210, 7077}, and "80" gives {80}.
	 */
	int[] portNos;
	String[] output;
	TomcatDiscoveryThread sh;
	TomcatSSLDiscoveryThread sslsh;
	/**
	 * Only updated when a probe thread reports done, so a timed-out probe leaves the value from
	 * the previous probe in place.
	 */
	private boolean isTomcat;
	//helperthread timeout 
	int timeOut; // in milli second

	/**
	 * Runs one sample probe against a fixed address and prints each returned line.
	 */
	public static void main(String[] args) {
		TomcatDiscovery obj = new TomcatDiscovery();
		String[] outobj = obj.startTest("-timeout 2000 -server Web_server -hostIp 192.168.10.248 -hostName 192.168.10.248 -port 210:7077");
		for (int i = 0; i < outobj.length; i++) {
			System.out.println(outobj[i]);
		}
	}

	/**
	 * Options must appear in exactly this order. A wrong flag prints a message and returns null, a
	 * missing value throws NoSuchElementException, and a non-numeric timeout or port throws
	 * NumberFormatException.
	 */
	public String[] startTest(String args) {
		String fromAgentDiscovery = "false";
		String isPortBased = "false";
		String isNonPortBased = "false";
		String isDependencyBased = "false";
		boolean besideClassPs = true;
		String hostName;
		StringTokenizer tokens = new StringTokenizer(args, " ");
		// Counted before any token is consumed. The ten mandatory tokens plus the eight optional
		// flag tokens make 18, which is what the check further down relies on.
		int noToks = tokens.countTokens();
		if (tokens.nextToken().equals("-timeout")) {
			timeOut = Integer.parseInt(tokens.nextToken());
		} else {
			System.out.println("please pass the proper argument 1");
			return null;
		}
		if (new String(tokens.nextToken()).equals("-server")) {
			serverType = new String(tokens.nextToken());
		} else {
			System.out.println("please pass the proper argument 2 ");
			return  null;
		}
		if (new String(tokens.nextToken()).equals("-hostIp")) {
			hostIp = new String(tokens.nextToken());
		} else {
			System.out.println("please pass the proper argument 3");
			return  null;
		}
		if (new String(tokens.nextToken()).equals("-hostName")) {
			hostName = new String(tokens.nextToken());
		} else {
			System.out.println("please pass the proper argument 4");
			return null;
		}
		if (new String(tokens.nextToken()).equals("-port")) {
			String tempPortNo = tokens.nextToken();
			// "-port NULL" skips all probing and returns only the four-field format line.
			if (tempPortNo.equalsIgnoreCase("NULL")) {
				output = new String[1];
				output[0] = "Format:name=serverType,hostIp,hostName,portNo";
				return output;
			}
			if (tempPortNo.indexOf(":") != -1) {
				StringTokenizer tempTokens = new StringTokenizer(tempPortNo, ":");
				int tokenCount = tempTokens.countTokens();
				portNos = new int[tokenCount];
				for (int i = 0; i < tokenCount; i++) {
					portNos[i] = Integer.parseInt(tempTokens.nextToken().trim());
				}
			} else {
				portNos = new int[1];
				portNos[0] = Integer.parseInt(tempPortNo.trim());
			}
		} else {
			System.out.println("please pass the proper argument 5");
			return null;
		}

		// The optional agent flags are parsed only when the whole string had more than 12 tokens.
		// With 11 or 12 tokens, the extra tokens are left unread.
		if (tokens.hasMoreTokens() && noToks > 12) {
			if(new String(tokens.nextToken()).equals("-fromAgentDiscovery")){
				fromAgentDiscovery = new String(tokens.nextToken());
			}else{
				System.out.println("please pass the proper argument 6");
				return null;
			}
			if(new String(tokens.nextToken()).equals("-isPortBased")){
				isPortBased = new String(tokens.nextToken());
			}else{
				System.out.println("please pass the proper argument 7");
				return null;
			}
			if(new String(tokens.nextToken()).equals("-isNonPortBased")){
				isNonPortBased = new String(tokens.nextToken());
			}else{
				System.out.println("please pass the proper argument 8");
				return null;
			}
			if(new String(tokens.nextToken()).equals("-isDependencyBased")){
				isDependencyBased = new String(tokens.nextToken());
			}else{
				System.out.println("please pass the proper argument 9");
				return null;
			}
		}

		// When called from agent discovery, the port probes are skipped unless isPortBased is also
		// "true".
		if(fromAgentDiscovery!=null && fromAgentDiscovery.equals("true")){
			besideClassPs=false;
		}
		ArrayList list = new ArrayList();
		list.add("Format:name=serverType,hostIp,hostName,portNo,isPassive");
		if ( (isPortBased!= null && isPortBased.equals("true")) || besideClassPs ) {
			// only the first Tomcat found over all ports is reported
			boolean tomcatFound = false;
			for (int i = 0; i < portNos.length; i++ ) {
				// The probe call comes first in the condition, so isTomcat already holds that
				// probe's result when it is read. Both probes still run for every port after a
				// match, because the calls come before the !tomcatFound test.
				if (doesConnectionExist(hostIp, portNos[i]) && !tomcatFound && isTomcat) {
					tomcatFound = true;
					list.add("Tomcat_server:" + hostName + ":" + portNos[i] + "=" + "Tomcat_server" + "," +hostIp + "," + hostName + "," +
						portNos[i] +",no");
				}
				// The HTTPS probe can overwrite isTomcat. A match here on a port the plain probe
				// already reported adds nothing, because tomcatFound is already set.
				if (doesSSLConnectionExist(hostIp, portNos[i]) && !tomcatFound && isTomcat) {
					tomcatFound = true;
					list.add("Tomcat_server:" + hostName + ":" + portNos[i] + "=" + "Tomcat_server" + "," +hostIp + "," + hostName + "," +
						portNos[i] +",no");
				}
			}
		}

		if(fromAgentDiscovery!=null && fromAgentDiscovery.equals("true")){
			if(isNonPortBased!=null && isNonPortBased.equals("true")){
				AgentDiscoveryHelper kh = new AgentDiscoveryHelper();
					// Agent results are appended in their own order, and a string already in the
					// list is not added twice.
					ArrayList list3=kh.componentDiscover(serverType,hostName,hostIp);
					if(list3!= null && list3.size()>0){
						for(int k=0;k<list3.size();k++){
							String str = (String)list3.get(k);
							if(!list.contains(str))
							list.add(str);
						}
					}				
			}
			if(isDependencyBased!=null && isDependencyBased.equals("true")){
	
			}
		}
		
		// The header at index 0 means the returned array always has at least one element.
		String key[] = new String[list.size()];
		for(int i=0;i<list.size();i++){
			key[i] = (String)list.get(i);
		}
		return key;
	}

	/**
	 * Sleeps 5, 10, 20, 40 ms and so on, doubling each time but clipped to the time left. With
	 * timeOut 2000 the sleeps are 5, 10, 20, 40, 80, 160, 320 and 640 (1275 in total), then 725,
	 * which reaches 2000.
	 */
	private boolean doesConnectionExist(String hostIP, int port) {
		sh = new TomcatDiscoveryThread(hostIP, port, timeOut);
		long totalDuration = 0;
		long duration = 5;
		for (;;) {
			suspendForPeriod(duration);
			if (sh.done) {
				isTomcat = sh.isTomcat;
				return sh.status;
			}
			totalDuration += duration;
			if (totalDuration >= timeOut) {
				sh.interrupt();
				Thread.currentThread();
				Thread.yield();
				// On timeout the port still counts as reachable if the thread has already captured
				// a Server header line. isTomcat is not updated on this path.
				if(sh.serverHeader!=null && sh.serverHeader.length()>0){
					sh = null;
					return true;
				}else{
					sh = null;
					return false;
				}
			}
			duration *= 2;
			if (duration > timeOut - totalDuration) {
				duration = timeOut - totalDuration;
			}
			if (duration <= 0) {
				sh.interrupt();
				Thread.currentThread();
				Thread.yield();
				sh = null;
				return false;
			}
		}
	}

	/**
	 * The wait budget is four times timeOut when timeOut is at most 1000 ms, and twice it
	 * otherwise. So 250 gives 1000 and 2000 gives 4000.
	 */
	private boolean doesSSLConnectionExist(String hostIP, int port) {

		sslsh = new TomcatSSLDiscoveryThread(hostIP, port, timeOut);
		long specifiedTimeout = 0;
		long totalDuration = 0;
		long duration = 5;
        specifiedTimeout = timeOut;
        if(specifiedTimeout<=1000) specifiedTimeout = 4*specifiedTimeout;
		else specifiedTimeout = 2*specifiedTimeout;
		for (;;) {
			suspendForPeriod(duration);
			if (sslsh.done) {
				isTomcat = sslsh.isTomcat;
				return sslsh.status;
			}
			totalDuration += duration;
			if (totalDuration >= specifiedTimeout) {
				sslsh.interrupt();
				Thread.currentThread();
				Thread.yield();
				sslsh = null;
				return false;
			}
			duration *= 2;
			// Capping the doubling at 15 ms means the sleeps run 5, 10, 15, 15 and so on, so the
			// thread is polled every 15 ms.
			if (duration > 15)
				duration = 15;

			if (duration > specifiedTimeout - totalDuration) {
				duration = specifiedTimeout - totalDuration;
			}
			if (duration <= 0) {
				sslsh.interrupt();
				Thread.currentThread();
				Thread.yield();
				sslsh = null;
				return false;
			}
		}
	}

	/**
	 * Any interruption or other exception is swallowed, so the sleep can simply end early.
	 */
	private void suspendForPeriod(long duration) {
		try {
			Thread.sleep(duration);
		} catch (Exception e) {
		}
	}
}
