/*
 * Decides whether hosts run AIX by probing each listed port with a helper thread and checking the
 * OS name it reports. startTest parses a fixed-order argument line, clamps the timeout and expands
 * a colon-separated port list. It then calls doesSocketExist once per port and collects a header
 * plus one entry or null per port. doesSocketExist can skip the probe when the call comes from
 * agent discovery on an AIX machine. Otherwise it waits on OSHelperThread's start and done fields,
 * bounded by timeOut.
 */
package com.eg;

import java.util.StringTokenizer;

public class AixDiscovery {
	boolean fromAgentDiscovery = false;
	int timeOut;
	int[] portNos;
	String serverType;
	String[] output;
	String result;
	String sd;
	String hostIp;
	String hostName;
	boolean status=false;
	OSHelperThread osHelp;
	private final String lineBreaker = "aix";
	
	public String[] startTest(String arg) {
	
		//Argument Format : -timeout timeoutvalue -server ServerType -hostIp hostip -hostName HostName -port portno [-fromAgentDiscovery true|false]
		StringTokenizer st0 = new StringTokenizer(arg," ");
		if(st0.nextToken().equals("-timeout"))
		{
		timeOut=Integer.parseInt(st0.nextToken());
		// Timeouts below 1000 ms are raised to 1000, so for example -timeout 250 waits up to one
		// second.
		if(timeOut < 1000)
			timeOut = 1000;
		}
		else
		{
		System.out.println("please pass the proper argument");
		return null;	
		}
		
		if(new String(st0.nextToken()).equals("-server"))
		{
		serverType=new String(st0.nextToken());							
		}
		else
		{
		System.out.println("please pass the proper argument");
		return null;
		}
		
		if(new String(st0.nextToken()).equals("-hostIp"))
		{
		hostIp = new String(st0.nextToken());//contains hostip							
		}
		else
		{
		System.out.println("please pass the proper argument");
		return null;	
		}
		
		String shostName;
		String sport;
				
		if(new String(st0.nextToken()).equals("-hostName"))
		{
			shostName = new String(st0.nextToken()); //contains hostname							
		}	
		else
		{
		System.out.println("please pass the proper argument");
		return null;
		}
		
		
		if(new String(st0.nextToken()).equals("-port"))
		{
			sport = st0.nextToken().trim();//contains port no							
	
			// A port value such as 22:23 yields the ports 22 and 23; each must parse as an int or
			// parseInt throws.
			if(sport.indexOf(":") != -1)				
			{
				StringTokenizer st1 = new StringTokenizer(sport,":");
				portNos=new int[st1.countTokens()];
				for(int i=0;i<portNos.length;i++)
				portNos[i] = Integer.parseInt(st1.nextToken().trim());
			}
			else
			{
				portNos = new int[1];
				portNos[0] = Integer.parseInt(sport.trim());
			}						
		}
		else
		{
		System.out.println("please pass the proper argument");
		return null;	
		}

		if(st0.hasMoreTokens()) {
			if(st0.nextToken().equalsIgnoreCase("-fromAgentDiscovery")) {
				if(st0.hasMoreTokens()) {
					String fromAgentDiscovery = st0.nextToken();
					// Only true or yes, in any case, enables the local shortcut; any other value,
					// or a missing value, leaves it false.
					if( fromAgentDiscovery.equalsIgnoreCase("true") || fromAgentDiscovery.equalsIgnoreCase("yes")) {
						this.fromAgentDiscovery = true;
					}
					else {
						this.fromAgentDiscovery = false;
					}
				}
			}
		}
		
		
		// The array has one slot per port after the header; a port whose probe fails keeps a null
		// slot in its position.
		output=new String[portNos.length+1];
		output[0]="Format:name=ServerType,hostIp,hostName,portNo,isPassive";
		for(int i=0;i<portNos.length;i++)
		{
		if(doesSocketExist(hostIp,portNos[i])){
		output[i+1]=new String(serverType+":"+shostName+":"+"NULL"+"="+serverType+","+hostIp+","+shostName+",NULL,no");
		}
		else
		{
		   output[i+1]=null;
		}
		}
		return output;

	}
	
	public boolean doesSocketExist(String hostip, int port) {

		// When called from agent discovery on a local machine whose os.name starts with aix, any
		// host and port is reported as AIX without probing.
		if(fromAgentDiscovery) {
			String osName = System.getProperty("os.name");
			
			if(osName != null) {
				String osNameToLowerCase = osName.toLowerCase();
				if(osNameToLowerCase.startsWith("aix")) {
					
					return true;
				}
			}
		}
		osHelp = new OSHelperThread(hostip, port, timeOut, lineBreaker);
		int counter=0;
		// Polls every 20 ms, up to 50 times (about one second), for the helper to record its start
		// time; if it never does, the current time is used instead.
		while(osHelp.start<=0&&counter<50){
		try{Thread.currentThread().sleep(20);}catch(Exception e){}
		counter++;
		}

		long startTime = osHelp.start;
		if(startTime == 0) {
			startTime = System.currentTimeMillis();
		}
		// wait until the OSHelperThread is done or until elapsed
		// time > timeout
		while (true) {
			if (osHelp.done) {

			status=osHelp.status;

			break;
			}
			// Elapsed time is measured from the helper's start, and on timeout the helper is
			// interrupted and then stopped, with both calls' exceptions ignored.
			if((System.currentTimeMillis() - startTime) > timeOut) {

			status=false;

			try{
			osHelp.interrupt();
			}
			catch(Exception e){}

			try{
			osHelp.stop();
			}
			catch(Exception e){}

			break;

			}
			else{
			
			// Sleeps timeOut/20 between checks with a 50 ms floor, for example 50 ms at 1000 and
			// 200 ms at 4000.
			try{long sleepTime=(timeOut/20);if(sleepTime<50)sleepTime=50;Thread.currentThread().sleep(sleepTime);}catch(Exception e){}

			}
		}
		if (status) {

			String result=null;
			result=osHelp.getOSName();

			// A successful probe counts as AIX only if the reported OS name contains aix in any
			// case.
			if(result.toLowerCase().indexOf("aix")>-1) return true;
			else return false;
			
		} else {

		return false;
		}

	}
}
