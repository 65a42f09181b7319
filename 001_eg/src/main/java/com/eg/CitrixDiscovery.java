/*
 * Parses a fixed-order flag string, probes the given TCP ports on the host and returns discovery
 * records of the form key=serverType,hostIp,hostName,portNo,isPassive, preceded by a format header
 * line. startTest fills the timeOut, serverType, hostIp and portNos fields that doesSocketExist
 * and the probe loop then read, so timeOut must be parsed before any probe. Each probe creates a
 * HelperThread and polls its done and status fields through suspendForPeriod until it finishes or
 * timeOut runs out. When called from agent discovery with a reachable port, the list is extended
 * with AgentDiscoveryHelper results, skipping duplicates.
 */
package com.eg;

import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class CitrixDiscovery{

	String hostName;
	String serverType;	
	String hostIp;	
	int [] portNos; 
	String output[]; 
	HelperThread ph; 
	int timeOut;
	EgDateInfo dateInfo = new EgDateInfo();
	/**
	 * Second port probed once the first configured port answers; its result is computed but both
	 * branches below add the same record.
	 */
	private int IMAport = 2512;	
	
	public static void main(String args[]){
		
		CitrixDiscovery cd = new CitrixDiscovery();
		String result[] = cd.startTest("-timeout 2000 -server Atg_server -hostIp 192.168.10.28 -hostName mf -port 1494");
		
		for(int i=0;i<result.length;i++){
		
			System.out.println(result[i]);
		
		}
	
	}
		
	/**
	 * Flags must appear in exactly this order: -timeout, -server, -hostIp, -hostName, -port; any
	 * mismatch prints a message and returns null, and a missing value token throws from nextToken.
	 */
	public String[] startTest(String arguments) {
		String fromAgentDiscovery = "false";
		String isPortBased = "false";
		String isNonPortBased = "false";	
		String isDependencyBased = "false";
		// This local shadows the hostName field, so the records below use the parsed name while
		// the field is left unset.
		String hostName;
		int isPassive = 1;
		StringTokenizer st =new StringTokenizer(arguments," ");
		int count = st.countTokens();
		String temp = st.nextToken();

		if(temp.equals("-timeout")){
			timeOut = Integer.parseInt(st.nextToken());	 
			temp=st.nextToken(); 
		}else{
			System.out.println("please pass the proper argument");
			return null;
		}

		if( temp.equals("-server")){	
			serverType = new String(st.nextToken());	
			temp=new String(st.nextToken());
		}else{
			System.out.println("please pass the proper argument");
			return null;			
		}

		if( temp.equals("-hostIp")){
			hostIp = new String(st.nextToken());	 
			temp=new String(st.nextToken());
		}else{
			System.out.println("please pass the proper argument");
			return null;			
		}

		if( temp.equals("-hostName")){
			hostName = new String(st.nextToken());	
			temp=new String(st.nextToken());
		}else{
			System.out.println("please pass the proper argument");
			return null;			
		}

		if( temp.equals("-port"))
		{
			String ports = st.nextToken();
			// A port value of NULL returns only the short format header, with no probing.
			if (ports.equalsIgnoreCase("NULL")){
				output = new String[1];
				output[0] = "Format:name=serverType,hostIp,hostName,portNo";
				return output;
			}			
			// Several ports are colon-separated, e.g. "1494:2598" gives portNos {1494, 2598}; a
			// non-numeric entry throws NumberFormatException.
			if(ports.indexOf(":")!=-1)
			{
				StringTokenizer portTokens=new StringTokenizer(ports,":");
				int portCount = portTokens.countTokens();
				portNos = new int[portCount];
				for(int i=0 ; i<portCount ;i++){
					int res=Integer.parseInt(portTokens.nextToken().trim());
					portNos[i]=res;			
				}
			}else{
				portNos = new int[1];
				portNos[0] = Integer.parseInt(ports.trim());
			}			
		}else{
			System.out.println("please pass the proper argument");
			return null;			
		}

		// The five required flag pairs take ten tokens, so the four optional flag pairs are read
		// only when more than twelve tokens were given; they too must come in this fixed order.
		if(st.hasMoreTokens() && count >12){
			String temp1=new String (st.nextToken());
			if(temp1.equals("-fromAgentDiscovery")){	
				fromAgentDiscovery = new String(st.nextToken());	
			}else{
				System.out.println("please pass the proper argument");
				return null;			
			}	

			String temp2=new String (st.nextToken());
			if(temp2.equals("-isPortBased")){	
				isPortBased = new String(st.nextToken());	
			}else{
				System.out.println("please pass the proper argument");
				return null;			
			}	


			String temp3=new String (st.nextToken());
			if(temp3.equals("-isNonPortBased")){	
				isNonPortBased = new String(st.nextToken());	
			}else{
				System.out.println("please pass the proper argument");
				return null;			
			}			

			String temp4=new String (st.nextToken());
			if(temp4.equals("-isDependencyBased")){	
				isDependencyBased = new String(st.nextToken());	
			}else{
				System.out.println("please pass the proper argument");
				return null;			
			}	

		}

		if(fromAgentDiscovery != null && fromAgentDiscovery.equals("true")){
			isPassive = 0;
		}

		ArrayList list = new ArrayList();
		list.add("Format:name=serverType,hostIp,hostName,portNo,isPassive");
		boolean socketExists = false;
		boolean IMASocketExists = false;

		// Ports are probed only for port-based discovery or agent discovery; otherwise the result
		// holds just the header.
		if((isPortBased != null && isPortBased.equals("true")) ||(isPassive == 0) ){		
			for (int index=0 ; index <portNos.length ;index++)
			{
				// Once one port answers, later ports are skipped, so at most one server record is
				// produced.
				if(socketExists == false)
				{
					if(doesSocketExist(hostIp, portNos[index]))
					{
						if(IMASocketExists == false){
							IMASocketExists = doesSocketExist(hostIp, IMAport);
						}
						socketExists = true;
						// The running state of the queried Windows service decides which of the
						// two type strings is reported.
						serverType = "Citrix_XcXenApp_server";
						boolean isService = getServiceType();
						if(isService){
							serverType = "Citrix_server";
						}

						if(IMASocketExists){
							// E.g. serverType Citrix_server, hostName h1, port 1494 gives
							// "Citrix_server:h1:1494=Citrix_server,<hostIp>,h1,1494,no".
							list.add(serverType + ":" +hostName+":"+portNos[index]+"="+serverType+","+hostIp+","+hostName+","+portNos[index]+","+"no");
						}else{
							list.add(serverType + ":" +hostName+":"+portNos[index]+"="+serverType+","+hostIp+","+hostName+","+portNos[index]+","+"no");
						}
					}
				}
			}//for loop			
		}

		if(fromAgentDiscovery != null && fromAgentDiscovery.equals("true")){
			// A size above one means a port record exists beyond the header, which is required
			// before either helper lookup runs.
			if(list.size() > 1){

				if(isNonPortBased != null && isNonPortBased.equals("true")){	
					AgentDiscoveryHelper hh = new AgentDiscoveryHelper();
					ArrayList result = hh.componentDiscover(serverType,hostName,hostIp);

					if(result != null && result.size() > 0){
						for(int i=0;i<result.size();i++){
							String res = (String )result.get(i);
							if(!list.contains(res)){
								list.add(res);
							}
						}

					}
				}

				if(isDependencyBased != null && isDependencyBased.equals("true") && list.size() > 1){						
					AgentDiscoveryHelper hh = new AgentDiscoveryHelper();
					ArrayList result = hh.discoverDependentComponents (serverType,hostName,hostIp);
					if(result != null && result.size() > 0){
						for(int i=0;i<result.size();i++){
							String res = (String )result.get(i);
							if(!list.contains(res)){
								list.add(res);
							}
						}
					}
				}			
			}
		}

		String[] finalResult = new String[list.size()];
		for (int i=0;i<list.size();i++){
			finalResult[i] = (String)list.get(i);
		}
		return finalResult;
	}

	public boolean doesSocketExist(String ip, int portNo){

		// Waits 5, 10, 20 ms and so on, doubling each time but capped to the time left. With
		// timeOut 2000 the waits are 5 through 640 (total 1275), then 725 instead of 1280; the
		// total reaches 2000 and the probe is interrupted and reported as false.
		ph = new HelperThread(ip,portNo,timeOut);
		// poll the helper thread with a doubling wait until it finishes or timeOut elapses
		long responseTimeout=5;
		long totalWaitTime=0;
		while (true)
		{
			suspendForPeriod(responseTimeout);
			if(ph.done)
			{
				return ph.status;
			}else{
				totalWaitTime=totalWaitTime+responseTimeout;
				if (totalWaitTime>=timeOut)
				{
					ph.interrupt();
					Thread.currentThread();
					Thread.yield();

					ph = null;

					return false;
				}
				responseTimeout=responseTimeout*2;
			}
			if((timeOut-totalWaitTime)<responseTimeout)
			{
				responseTimeout=(timeOut-totalWaitTime);

			}
			// Guard for a non-positive remaining time, which would otherwise make the next wait a
			// no-op.
			if(responseTimeout<=0)
			{
				ph.interrupt();
				Thread.currentThread();
				Thread.yield();
				ph = null;

				return false;

			} 
		}
	}

	private void suspendForPeriod(long timeOutPeriod)
	{
		// Sleeping is repeated against a fixed end time, so an interrupted or early wakeup
		// (exceptions are swallowed) still waits out the full period.
		long endTime  = dateInfo.egetUTCDate() + timeOutPeriod ;
		while ( timeOutPeriod > 0 )
		{
			try
			{
				Thread.sleep(timeOutPeriod);

			}
			catch (Exception e)
			{
			}

			timeOutPeriod = endTime - dateInfo.egetUTCDate();
		}

	}	
	
	public boolean getServiceType(){
		boolean result = false;
		// The find filter keeps only the STATE line when the service is running, so a match means
		// the service is active.
		String command = "sc query \"IMAAdvanceSrv\" | find \"RUNNING\""; 
		ArrayList output = EgUtilities.createInstance().getExecOutputLines(command);
		// getExecOutputLines returns a list whose first element is the list of output lines; at
		// least two elements are required before it is read.
		if(output != null && output.size() >= 2){	
			ArrayList outs = (ArrayList)output.get(0);
			String line ="";
			for(int i=0;i<outs.size();i++){
				line = (String) outs.get(i);
				line = line.trim();
				// A match at index 0 does not count; on a state line the word follows the STATE
				// label, e.g. "STATE : 4 RUNNING".
				if(line.indexOf("RUNNING") > 0){
					result = true;
					break;
				}
			}
		}

		return result;
	}

	
}
