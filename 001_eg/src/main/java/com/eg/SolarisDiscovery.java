/*
 * Discovers a Solaris server by probing the requested ports. startTest parses the same ordered
 * options as the other discovery classes, plus an optional -fromAgentDiscovery flag. It then calls
 * doesSocketExist for each port. doesSocketExist runs an OSHelperThread and accepts a port only if
 * the helper finishes before timeOut and reports an OS name containing "sun". A virtual-server
 * line is added when zoneadm lists several zones.
 */
package com.eg;

import com.egurkha.util.EgUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class SolarisDiscovery {
	boolean fromAgentDiscovery = false;
	int timeOut;
	int portNos[];
	String sd;
	String result;
	String hostIp;
	String output[];
	String hostName;
	String serverType;
	boolean status=false;

	OSHelperThread osHelp;
	private final String lineBreaker = "sun";
	
	public static void main(String[] args){
		SolarisDiscovery sol = new SolarisDiscovery();
		String testArgs = "-timeout 250 -server Web_server -hostIp 192.168.10.8 -hostName 192.168.10.8 -port 23";
		String[] results = sol.startTest(testArgs);
		for(int i=0;i<results.length;i++)
			System.out.println(results[i]);
	}

	public String[] startTest(String parameters){
		String hostName;
		StringTokenizer st=new StringTokenizer(parameters," ");
		if(st.nextToken().equals("-timeout"))
		{
			timeOut=Integer.parseInt(st.nextToken());
			
			// The timeout is raised to at least 1000 ms, so "-timeout 250" becomes 1000.
			if(timeOut<1000)
				timeOut = 1000;

			if(st.nextToken().equals("-server"))
			{
				serverType=new String(st.nextToken());
				if(new String(st.nextToken()).equals("-hostIp"))
				{
					hostIp=new String(st.nextToken());
					if(new String(st.nextToken()).equals("-hostName"))
					{
						hostName=new String(st.nextToken());
						if(new String(st.nextToken()).equals("-port"))
						{
							String str=st.nextToken();
							if(str.indexOf(":")!=-1)
							{
								StringTokenizer st1=new StringTokenizer(str,":");
								int nm=st1.countTokens();
								portNos=new int[nm];
								for(int i=0;i<nm;i++)
								{
									portNos[i]=Integer.parseInt(st1.nextToken().trim());
								} 
							}
							else
							{
								portNos=new int[1];
								portNos[0]=Integer.parseInt(str.trim());
							}

						} else {
							System.out.println("please pass the proper argument");
							return null;
						}
					} else {
						System.out.println("please pass the proper argument");
						return null;
					}
				}else {
					System.out.println("please pass the proper argument");
					return null;
				}
			}else {
				System.out.println("please pass the proper argument");
				return null;
			}	
		}else {
			System.out.println("please pass the proper argument");
			return null;
		}
		if(st.hasMoreTokens()) {
			// The flag keyword matches in any case, and its value turns agent discovery on only
			// for "true" or "yes". A missing value leaves the flag off.
			if(st.nextToken().equalsIgnoreCase("-fromAgentDiscovery")) {
				if(st.hasMoreTokens()) {
					String sd = st.nextToken();
					if(sd.equalsIgnoreCase("true") || sd.equalsIgnoreCase("yes")) {
						fromAgentDiscovery = true;
					} else {
						fromAgentDiscovery = false;
					}
				}
			}
		}
		
		ArrayList results = new ArrayList();
		results.add("Format:name=ServerType,hostIp,hostName,portNo,isPassive");
		
		boolean isPing = false;
		
		// Each reachable port adds the same line, "type:host:NULL=type,ip,host,NULL,no", so
		// several reachable ports produce identical lines.
		for(int i=0;i<portNos.length;i++)
		{
			boolean b=doesSocketExist(hostIp,portNos[i]);
			if (b) {
				results.add(new String(serverType+":"+hostName+":NULL="+serverType+","+hostIp+","+hostName+","+"NULL"+","+"no"));
				isPing = true;
			}
		}
		// more than one zone listed means the host also runs Solaris zones
		if(isPing && fromAgentDiscovery && new File("/usr/sbin/zoneadm").exists() ) {
			String cmd = "/usr/sbin/zoneadm list -pc";
			ArrayList cmdOp = EgUtilities.createInstance().getExecOutputLines(cmd);
			if(cmdOp != null && cmdOp.size() > 0) {
				ArrayList op = (ArrayList) cmdOp.get(0);
				if(op != null && op.size() > 1) {
					String servermgrname = "Solaris_virtual_server";
					results.add(new String("Solaris_virtual_server"+":"+hostName+":NULL="+servermgrname+","+hostIp+","+hostName+","+"NULL"+","+"no"));
				}
			}
			
			
		}
		if(results.size() == 0) {
			return new String[]{};
		}
		
		String[] result = new String[results.size()];
		for(int i=0;i<result.length;i++) {
			result[i] = (String)results.get(i);
		}
		return result;		
	}

	public boolean doesSocketExist(String ip,int port){
		
		// During agent discovery on a local OS whose name starts with "sun", this returns true
		// without starting a helper thread or probing the port.
		if (fromAgentDiscovery) {
			String os = System.getProperty("os.name");
			if (os!=null && os.toLowerCase().startsWith("sun")) return true;
		}
		osHelp=new OSHelperThread(ip,port,timeOut,lineBreaker);
		// wait briefly for the helper thread to record its start time
		int i = 0;
		while (osHelp.start <= 0 && i < 50) {
			try {
				Thread.currentThread();
				Thread.sleep(20);
			} catch(Exception e) {
			}
			i++;
		}
		// If the helper never recorded a start time within about 50 × 20 ms, the current time is
		// used as the start of the timeout window instead.
		long start = osHelp.start;
		if (start == 0) start = System.currentTimeMillis();
		while(true){
			if(osHelp.done){
				this.status=osHelp.status;
				break;

			}else if(System.currentTimeMillis()-start>timeOut){
				this.status=false;
				try {
					osHelp.interrupt();
				} catch (Exception e) {
				}
				try {
					osHelp.stop();
				} catch (Exception e) {
				}
				break;
			}
			try {
				// The poll interval is one twentieth of the timeout, with a minimum of 50 ms. For
				// example, a timeout of 1000 gives 50 ms and a timeout of 4000 gives 200 ms.
				long sleepTime = timeOut/20;
				if(sleepTime<50) sleepTime = 50;
				Thread.currentThread();
				Thread.sleep(sleepTime);
			}catch(Exception e){

			}
		}
		// A finished probe counts only if the helper's reported OS name contains "sun", ignoring
		// case.
		if(status==true)
		{
			String os=osHelp.getOSName();
			if(os.toLowerCase().indexOf("sun")>-1)
				return true;
			else
				return false;
		}else{
			return false;
		}
	}
}
