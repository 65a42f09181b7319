/*
 * Decides, for each listed port, whether a host runs HP-UX. Each check starts an OSHelperThread
 * and polls its start, done and status fields until it finishes or the timeout passes. A port
 * counts as a match only if the OS name the helper reports contains "hpux". The result array holds
 * a format header followed by one slot per port, either a row or null.
 */
package com.eg;

import java.util.StringTokenizer;

public class HpuxDiscovery 
{
	int timeOut;
	int[] portNos;
	String sd;
	String result;
	String hostIp;
	String[] output;
	String hostName;
	String serverType;
	boolean status=false;
	boolean	fromAgentDiscovery = false;
	OSHelperThread osHelp;
	private final String lineBreaker = "hpux";
	public HpuxDiscovery()
	{
   
	}
   
	public String[] startTest(String str)
	{
		StringTokenizer st = new StringTokenizer(str," ");
		if((st.nextToken()).equals("-timeout"))
		{
			timeOut = Integer.parseInt(st.nextToken());
			// The timeout is at least 1000 ms, so a value of 250 becomes 1000.
			if(timeOut<1000)
				timeOut = 1000;
			if((st.nextToken()).equals("-server"))
			{
				serverType = new String(st.nextToken());
				if((new String(st.nextToken())).equals("-hostIp"))
				{
					hostIp = new String(st.nextToken());
					if((new String(st.nextToken())).equals("-hostName"))
					{					
						String host = new String(st.nextToken());
						if((new String(st.nextToken())).equals("-port"))
						{
							String tmp = null;
							StringTokenizer tok = null;
							tmp = st.nextToken();
							// "22:23" gives ports [22, 23], while "22" gives a single port. A
							// non-numeric piece throws NumberFormatException out of startTest.
							if (tmp.indexOf(":") != -1) 
							{
								tok = new StringTokenizer(tmp, ":");
								int countTokens = tok.countTokens();
								portNos = new int[countTokens];
								for ( int i = 0; i < countTokens; i++ ) 
								{
									portNos[i] = Integer.parseInt(tok.nextToken().trim());
								}
							}
							else
							{
								portNos = new int[1];
								portNos[0] = Integer.parseInt(tmp.trim());
							}
							output = new String[portNos.length+1];
							// The trailing flag is optional. true or yes (in any case) sets it,
							// and any other value clears it. If the flag is absent, the value from
							// an earlier call on the same instance is kept.
							if ( st.hasMoreTokens() ) 
							{
								String agentDisc = st.nextToken();
								if (agentDisc.equalsIgnoreCase("-fromAgentDiscovery") && st.hasMoreTokens() ) 
								{
									String newTok = st.nextToken();
									if ( newTok.equalsIgnoreCase("true") || newTok.equalsIgnoreCase("yes") ) 
									{
										fromAgentDiscovery = true;
									}
									else 
									{
										fromAgentDiscovery = false;
									}
								}
							}
							output[0] = "Format:name=ServerType,hostIp,hostName,portNo,isPassive";
							for(int i=0;i<portNos.length;i++)
							{
								if(doesSocketExist(hostIp,portNos[i]))
								{
									// Every matching port produces the same row, because the port
									// field is written as NULL.
									output[i+1] = serverType + ":" + host + ":NULL" + "=" + serverType + "," + hostIp + "," + host + ",NULL,no";
								}
								else
								{
									output[i+1] = null;
								}
							}
						}
						else
						{
							System.out.println("please pass the proper argument");
							return null;
						}
					}
					else
					{
						System.out.println("please pass the proper argument");
						return null;
					}
				}
				else
				{
					System.out.println("please pass the proper argument");
					return null;
				}
			}
			else
			{
				System.out.println("please pass the proper argument");
				return null;
			}
		}
		else
		{
			System.out.println("please pass the proper argument");
			return null;
		}
		return output;
	}
	public boolean doesSocketExist(String ip,int portNo)
	{	
		// In agent discovery mode, a JVM whose own os.name starts with "hp" is accepted without
		// any network probe.
		if (fromAgentDiscovery) 
		{	
			String os_name = System.getProperty("os.name");
			if ( os_name !=null && os_name.toLowerCase().startsWith("hp")) 
			{
				return true;
			}
		}
		osHelp = new OSHelperThread(ip,portNo,timeOut, lineBreaker);
		int retryCount=0;
		// Waits up to about 50 × 20 ms, roughly one second, for the helper to record its start
		// time. If it never does, timing starts from now.
		while(true) 
		{
			if(osHelp.start > 0 || retryCount++>=50)
				break;                                
			try
			{
				Thread.currentThread().sleep(20);
			}
			catch(Exception e1){}
		}

		long st=osHelp.start;
		if(st==0) st = System.currentTimeMillis();

		while(true) 
		{
			if(osHelp.done)	
			{
				status=osHelp.status;
				break;
			}
			// When the deadline passes, the helper is interrupted and then stopped, and the port
			// counts as a non-match.
			if(((System.currentTimeMillis()-st)>timeOut)) 
			{
				status=false;
				try { osHelp.interrupt(); }
				catch(Exception e) {}
				try {osHelp.stop();}
				catch (Exception e) {}
				break;
			} 
			else 
			{
				try
				{
					// The poll interval is one twentieth of the timeout, but at least 50 ms: 1000
					// gives 50 and 4000 gives 200.
					long waitTime=timeOut/20;	
					if(waitTime<50) 
						waitTime=50;
					Thread.currentThread().sleep(waitTime);
				}
				catch(Exception e) {}
			}
		}
		if(status) 
		{
			// The match is a case-insensitive substring check for "hpux" in the OS name.
			if((osHelp.getOSName()).toLowerCase().indexOf("hpux")>-1)
				return true;
			else
				return false;
		}
		else
		{
			return false;
		}
	}
}
