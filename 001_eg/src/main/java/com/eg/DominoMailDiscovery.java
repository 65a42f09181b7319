/*
 * Probes one or more TCP ports on a host to find Lotus Domino SMTP servers and returns discovery
 * lines for each one found. startTest parses a fixed-order flag string, then calls
 * doesConnectionExist for each port. Each of those calls starts a DominoMailServerHelperThread
 * that connects and reads the greeting, while this class polls its done flag until the timeout
 * runs out. The timeOut field set by startTest is shared by every probe, so startTest must parse
 * it before any probe runs.
 */
package com.eg;

import java.util.StringTokenizer;

public class DominoMailDiscovery {
	String hostName;
	String serverType;
	String hostIp;
	int portNos[];
	String output[];
	DominoMailServerHelperThread helperThread;
	private boolean isDominoMailServer = false;
	int timeOut;
	EgDateInfo dateInfo = new EgDateInfo();

	public static void main(String s[]){
		String tokens[];
		DominoMailDiscovery master = new DominoMailDiscovery();
		tokens = master.startTest("-timeout 2000 -server DominoMail_server -hostIp 192.168.10.40 -hostName 192.168.10.40 -port 25 ");
		for( int i=0;i<tokens.length;i++)
			System.out.println(tokens[i]);
	}
	/**
	 * Flags are read strictly in the order -timeout, -server, -hostIp, -hostName, -port. A flag
	 * out of place prints a message and returns null, while a string that simply ends early leaves
	 * the later values at their defaults.
	 */
	public String[] startTest(String strArgs){
		String str1 = "";
		String portNo="";
		String hostName="";
		StringTokenizer st = new StringTokenizer(strArgs," ");
		
		if (st.hasMoreTokens())
		{
			str1 = st.nextToken();
			if (str1.equals("-timeout"))
			{
				timeOut = Integer.parseInt(st.nextToken());
			}
			else
			{
				System.out.println("please pass the proper argument");
				return null;				
			}
		}

		if (st.hasMoreTokens())
		{
			str1 = st.nextToken();
			if (str1.equals("-server"))
			{
				serverType = new String(st.nextToken());
			}
			else
			{
				System.out.println("please pass the proper argument");
				return null;				
			}
		}

		if (st.hasMoreTokens())
		{
			str1 = new String(st.nextToken());
			if (str1.equals("-hostIp"))
			{
				hostIp = new String(st.nextToken());
				
			}
			else
			{
				System.out.println("please pass the proper argument");
				return null;				
			}
		}

		if ( st.hasMoreTokens() )
		{
			str1 = new String(st.nextToken());
			if (str1.equals("-hostName"))
			{
				hostName = new String(st.nextToken());
			}
			else
			{
				System.out.println("please pass the proper argument");
				return null;				
			}
		}

		if (st.hasMoreTokens())
		{
			str1 = new String(st.nextToken());
			if (str1.equals("-port"))
			{
				portNo = st.nextToken();
			}
			else
			{
				System.out.println("please pass the proper argument");
				return null;				
			}
		}		
			// A port of "NULL" asks only for the result format, so a one-element array holding
			// just the header is returned without probing.
			if (portNo.equalsIgnoreCase("NULL"))
			{
				output = new String[1];
				output[0] = "Format:name=serverType,hostIp,hostName,portNo";
				return output;
			}
			else if (portNo.indexOf(":") != -1)
			{
				// A colon-separated list such as "25:587" yields portNos {25, 587}; each piece is
				// trimmed before parsing.
				StringTokenizer st1 = new StringTokenizer(portNo,":");
				int count = st1.countTokens();
				portNos = new int[count];
				for(int i=0; i<count; i++)
				{
					portNos[i] = Integer.parseInt(st1.nextToken().trim());
				}
		 
			}
			else
			{
				portNos = new int[1];
				portNos[0] = Integer.parseInt(portNo.trim());
			}
			
			// Slot 0 holds the header and slot i+1 belongs to portNos[i]. A slot is filled only
			// when the port accepted a connection and its greeting identified Domino; otherwise it
			// stays null.
			output = new String[portNos.length+1];
			output[0] = "Format:name=serverType,hostIp,hostName,portNo,isPassive";
			for(int i=0; i<portNos.length; i++)
			{
				if (doesConnectionExist(hostIp,portNos[i]))
				{
					if (isDominoMailServer)
					output[i+1] = new String(serverType + ":" + hostName + ":" + portNos[i] + "=" + serverType + "," + hostIp + "," + hostName +"," + portNos[i]+",no");
				}
				else
				{
					output[i+1] = null;
				}
			}			
			return output;
	}


	/**
	 * Starts a probe thread and polls it with doubling sleeps capped at the time left. With
	 * timeOut 2000 the sleeps are 5, 10, 20, 40, 80, 160, 320, 640 and then 725, ending at exactly
	 * 2000 ms. A finished probe returns its connect status and copies its Domino flag; otherwise
	 * the thread is interrupted and false is returned.
	 */
	public boolean doesConnectionExist(String ip,int portNo){
		helperThread = new DominoMailServerHelperThread(ip,portNo,timeOut);
		long elapsedTime=0L;
		long chunkTime = 5L;

		// poll the helper thread with doubling wait intervals until it is done or the timeout is reached
		do {
			suspendForPeriod(chunkTime);
			if (helperThread.done) {
				isDominoMailServer = helperThread.isDominoMailServer;
				return helperThread.status;
			}
			elapsedTime += chunkTime;
			if (elapsedTime >= timeOut)
				break;
			chunkTime = Math.min(chunkTime * 2, (timeOut - elapsedTime));
		} while (chunkTime > 0L);

		helperThread.interrupt();
		Thread.currentThread().yield();
		helperThread = null;
		return false;

	}
	/**
	 * An interrupted sleep is swallowed, so the poll simply checks the probe earlier than planned.
	 */
	private void suspendForPeriod(long suspendTime) {
		try {
			Thread.sleep(suspendTime);
		} catch (Exception e) {
		}
	}
	
}
