/*
 * Checks whether a host accepts connections on any of five fixed ports and reports it as a
 * discovered server. startTest reads a space-separated argument string in a fixed order: -timeout,
 * -server, -hostIp, -hostName, -port. doesSocketExist creates a HelperThread for each probe and
 * polls its done and status fields until it finishes or the timeout runs out. The result array
 * holds a format header, then either one discovery line or nulls.
 */
package com.eg;

import java.util.StringTokenizer;

public class vCenterDiscovery{
	String hostName;
	String serverType;
	String hostIp;
	int portNos[];
	String output[];
    HelperThread helper;
    int timeOut;
	
	public vCenterDiscovery(){
	}
	
	public static void main(String args[]){
		vCenterDiscovery vcDisc = new vCenterDiscovery();
		String srvr = "-timeout 2000 -server Atg_server -hostIp 203.0.113.10 -hostName 203.0.113.10 -port 80";
		String flag[] = vcDisc.startTest(srvr);
		for(int i=0; i<flag.length;i++){
			System.out.println(flag[i]);
		}
	}
	
	/**
	 * Each keyword must appear exactly in sequence; any mismatch prints a message and returns
	 * null.
	 */
	public String[] startTest(String srv){
			StringTokenizer st = new StringTokenizer(srv," ");
			if(st.nextToken().equals("-timeout")){
				timeOut = Integer.parseInt(st.nextToken());
				if(st.nextToken().equals("-server")){
					serverType = new String (st.nextToken());
					if((new String (st.nextToken()).equals("-hostIp"))){
						hostIp = new String(st.nextToken());
						if(new String (st.nextToken()).equals("-hostName")){
							String hostName = new String (st.nextToken());
							if(new String (st.nextToken()).equals("-port")){
								String str2 = st.nextToken();
								if(str2.equalsIgnoreCase("NULL")){
									output = new String[1];
									output[0] = new String("Format:name=serverType,hostIp,hostName,portNo");
									return output;
								}
								// "80:443" becomes portNos {80,443}, and the output array then has
								// length 3.
								if(str2.indexOf(":")!=-1){
									StringTokenizer stt = new StringTokenizer(str2,":");
									int len = stt.countTokens();
									portNos = new int[len];
									for(int i= 0; i<len; i++){
									 	portNos[i] = Integer.parseInt(stt.nextToken().trim());
									}
								}else{
									portNos = new int[1];
									portNos[0] = Integer.parseInt(str2.trim());
								}
								output = new String[portNos.length+1];
								output[0] = new String("Format:name=serverType,hostIp,hostName,portNo,isPassive");
								for(int i=0; i < portNos.length; i++){
									if((doesSocketExist(hostIp,7009))|| (doesSocketExist(hostIp,7080)) || (doesSocketExist(hostIp,7444)) || (doesSocketExist(hostIp,10080)) || (doesSocketExist(hostIp,10443))){
										output[i+1] = new String(serverType+":"+hostName+":"+"NULL"+"="+serverType+","+hostIp+","+hostName+","+"NULL"+","+"no");
										break;
									}else{
										output[i+1] = null;
									}
								}
								return output;
							}
							System.out.println("please pass the proper argument");
							return null;
						}	
						System.out.println("please pass the proper argument");
						return null;
					}
					System.out.println("please pass the proper argument");
					return null;
				}
				System.out.println("please pass the proper argument");
				return null;
			}
			System.out.println("please pass the proper argument");						
			return null;
	}
		 		
	public boolean doesSocketExist(String hostIp , int port){
		helper = new HelperThread(hostIp,port,timeOut);
    	long elapsedTime = 0;
    	long pauseTime = 5;
    	boolean success = false;
    	// Sleeps grow 5, 10, 15 ms and then stay at 15, trimmed to the time left. A timeout of 0
    	// ends after the first 5 ms sleep and returns false.
    	while (true) {
    		suspendForPeriod(pauseTime);
    		if (helper.done) {
    			success = helper.status;
    			break;
    		}
    		elapsedTime += pauseTime;
    		if (elapsedTime >= timeOut) { // HelperThread attempt timed out
    			helper.interrupt(); // tell HelperThread task is over
       			Thread.currentThread().yield(); // give HelperThread a chance
    			helper = null;
    			break;
    		}
    		// Increase pause time while still in time loop. Max pause is 15 ms.
    		pauseTime *= 2;
    		if (pauseTime > 15) pauseTime = 15;
    		if ((timeOut - elapsedTime) < pauseTime) {
    			pauseTime = timeOut - elapsedTime; // Don't sleep exceed time left
    		}
    		if (pauseTime <= 0) {
    			helper.interrupt(); // tell HelperThread task is done
       			Thread.currentThread().yield(); // give HelperThread a chance
    			helper= null;
    			break;
    		}
    	}
    	return success;
	}
	
	// Use Thread.sleep() to suspend thread for ms time period
	private void suspendForPeriod(long ms) {
		try {
    		Thread.sleep(ms);
		} catch (Exception e) {
		}
	}

	/**
	 * The timeout is in milliseconds and is used both by the polling loop and by each new
	 * HelperThread; startTest overwrites it from -timeout.
	 */
	public void setSocketTimeout(int ms) {
   		timeOut = ms;
	}
	
	public int getSocketTimeout() {
   		return timeOut;
	}
}
