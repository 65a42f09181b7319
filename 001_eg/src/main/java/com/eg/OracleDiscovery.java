/*
 * Parses a space-separated argument string that describes a server, probes its listed ports, and
 * collects discovery lines in a fixed text format. startTest checks the flags in a set order and
 * returns null after printing a message when one is out of place. It then calls doesSocketExist
 * for each port when port-based or passive checks apply. doesSocketExist polls a HelperThread's
 * done and status fields with growing sleeps until the timeout. Results from AgentDiscoveryHelper
 * are merged in when agent discovery is requested.
 */
package com.eg;

import java.net.Socket;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class OracleDiscovery 
{
	Socket sd;
        String hostName;
	String serverType;
	String hostIp;
	/**
	 * Filled by startTest from the colon-separated -port value.
	 */
	int[] portNos;
	String[] output;
	HelperThread ph; 
	/**
	 * Read from -timeout; passed to HelperThread and used by doesSocketExist as a polling budget
	 * in Thread.sleep milliseconds.
	 */
	int timeOut ;
    
	public static void main(String[] args) {
            
	}
    
	/**
	 * Flags must appear in the order shown below, and the four optional flags must appear
	 * together. A missing token throws NoSuchElementException, and a non-numeric timeout or port
	 * throws NumberFormatException.
	 */
	public String[] startTest ( String input )
	{   
		String fromAgentDiscovery = "false";
		String isPortBased = "false";
		String isNonPortBased = "false";
		String isDependencyBased = "false";
		boolean isPassive = true;
		// This local, not the field, carries the -hostName value into the output lines.
		String hostName;
		
		//-timeout <n> -server <serverType> -hostIp <ipAddress> -hostName <machineName> -port <port1>:<port2>:...:<portn> -fromAgentDiscovery <boolean> -isPortBased <boolean> -isNonPortBased <boolean> -isDependencyBased <boolean> 
		StringTokenizer st = new StringTokenizer(input," ");
		// The count is taken before any token is consumed. The required part uses ten tokens, but
		// the optional flags are read only when the total is above 12, so with 11 or 12 tokens the
		// extras stay unread.
		int noOfTokens = st.countTokens();
		if(st.nextToken().equals("-timeout"))
		{
			timeOut = Integer.parseInt(st.nextToken());
			if(st.nextToken().equals("-server"))
			{
				serverType = new String(st.nextToken());
				if(new String(st.nextToken()).equals("-hostIp"))
				{
					hostIp = new String(st.nextToken());
					if(new String(st.nextToken()).equals("-hostName"))
					{
						hostName = new String(st.nextToken());
						if(new String(st.nextToken()).equals("-port"))
                                                {  
                                                       String str = st.nextToken();
                                                        // For example, 1521:1522 gives portNos {1521, 1522},
                                                        // and a single value gives a one-element array.
                                                        if(str.indexOf(":") != -1)
                                                        { 
                                                          StringTokenizer st1 = new StringTokenizer(str,":");
                                                          int tokensLength = st1.countTokens();
                                                          portNos = new int[tokensLength];
                                                          for(int i=0;i<tokensLength;i++)
                                                          {
                                                             portNos[i] = Integer.parseInt((st1.nextToken()).trim());
                                                          }
                                                        }
                                                        else
                                                        {   
                                                            portNos = new int[1];
                                                            portNos[0] =  Integer.parseInt(str.trim());
                                                        }
							if(st.hasMoreTokens() )
							{
                                                          if(noOfTokens > 12)
                                                          {
							 	if(new String(st.nextToken()).equals("-fromAgentDiscovery"))
							 	{
						 			fromAgentDiscovery = new String(st.nextToken()); 
						 			if(new String(st.nextToken()).equals("-isPortBased"))
                                                                        {  
									 	isPortBased = new String(st.nextToken()); 
										if(new String(st.nextToken()).equals("-isNonPortBased"))
										{
										    isNonPortBased = new String(st.nextToken());
										    if(new String(st.nextToken()).equals("-isDependencyBased"))
										    {
											    isDependencyBased = new String(st.nextToken());
										    }
										    else
										    {
											    System.out.println("please pass the proper argument 9");
											    return null;
										    }
										}
										else
										{
											System.out.println("please pass the proper argument 8");
											return null;
									 	}
								 	}
                                                                        else
                                                                        {
									       System.out.println("please pass the proper argument 7");
									       return null;
								 	}
                                                        }
                                                        else
                                                        {
                                                            System.out.println("please pass the proper argument 6");
												    return null;
                                                        }          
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
                
		// isPassive stays true unless -fromAgentDiscovery is exactly "true".
		if(fromAgentDiscovery != null && fromAgentDiscovery.equals("true"))
		{
		    isPassive = false;
		}
		
		ArrayList outputArray = new ArrayList();
                  outputArray.add("Format:name=serverType,hostIp,hostName,portNo,isPassive");
		// Parsed as (isPortBased is true) or isPassive, so passive runs probe the ports whatever
		// isPortBased says.
		if(isPortBased != null && isPortBased.equals("true") || isPassive)
		{
		   for (int i=0; i<portNos.length; i++)
                   {
		     boolean result = doesSocketExist (hostIp, portNos[i] );
		     if ( result )
                     {  
		       outputArray.add(serverType+":"+hostName+":"+portNos[i]+"="+serverType+","+hostIp+","+hostName+","+portNos[i]+",no");
		    
		   }
		 }
		}
                
	        // Agent results are added only for non-passive runs. Strings already present are
	        // skipped, so the header stays first and no line repeats.
	        if(fromAgentDiscovery != null && fromAgentDiscovery.equals("true"))
	        {
	          if(isNonPortBased != null && isNonPortBased.equals("true"))
	          {
		        AgentDiscoveryHelper adh = new AgentDiscoveryHelper();
		        ArrayList componentArray = adh.componentDiscover(serverType,hostName,hostIp);
		        if(componentArray != null && componentArray.size() > 0)
		        {
		         for(int i=0;i<componentArray.size();i++)
		         {
		          String outputStr = (String)componentArray.get(i);
		           if(!outputArray.contains(outputStr))
		            {
		             outputArray.add(outputStr);
		            }
		         }
		        }
	          }
                  if(isDependencyBased != null && isDependencyBased.equals("true"))
		  {
		          AgentDiscoveryHelper adh = new AgentDiscoveryHelper();
		          ArrayList dependentArray = adh.discoverDependentComponents(serverType,hostName,hostIp);
		          if(dependentArray != null && dependentArray.size() >0)
		          {
		            for(int i=0;i<dependentArray.size();i++)
		            {
		              String outputStr = (String)dependentArray.get(i);
		              if(!outputArray.contains(outputStr))
		              {       
		                 outputArray.add(outputStr);
		              }
		           } 
		         }
                   }
		}
		 // The first element is always the format header line, even when no port answered.
		 output = new String[outputArray.size()];
		 for(int i=0;i<outputArray.size();i++)
		 {
		    output[i] = (String)outputArray.get(i);
		 }
		 return output;
            }       
       
            		
	//check the socket availability
	public boolean doesSocketExist (String hostIp,int portNo )
	{
		// Returns the helper's status once its done flag is set, or false when timeOut elapses
		// first.
		boolean result = false;
		
		ph =  new HelperThread ( hostIp, portNo, timeOut );
		long start = 0;
		// The sleep doubles each round and is capped at the remaining time. With timeOut 100 the
		// sleeps are 5, 10, 20, 40 and 25, after which the probe gives up at 100.
		long suspendInterval = 5;
		while (true) 
		{
			suspendForPeriod(suspendInterval);   //Results specify the helper thread to done
			if ( ph.done ) 
			{
				result = ph.status;
				break;
			}
			start += suspendInterval;
			if ( start >= timeOut ) 
			{
				// On timeout the helper is interrupted and dropped, and the port counts as not
				// answering.
				ph.interrupt();
				Thread.currentThread().yield();
				ph = null;
                                result = false;
				break;
			}
			suspendInterval *= 2;
			if ( timeOut - start < suspendInterval)
				suspendInterval = timeOut - start;
		}
		return result ;	
	}
	
	/**
	 * Failures of the sleep, including interruption, are ignored, so a wait may end early.
	 */
	private void suspendForPeriod(long timeInterval) 
	{
		try 
		{
			Thread.sleep(timeInterval);
		} 
		catch(Exception ex) {}
	}
}
