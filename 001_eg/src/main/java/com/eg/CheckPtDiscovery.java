/*
 * Decides whether each of one or more ports on a host responds. startTest reads a fixed-order
 * option string, turns the port value into an int array and calls doesSocketExist for each port.
 * doesSocketExist creates a HelperThread for the host and port and polls its done and status
 * fields, using sleeps that double from 5 ms. It gives up once the timeout is spent. Results go
 * into the output array, one slot per port after a header; timeOut, portNos, output and ph are
 * instance fields overwritten by each call.
 */
package com.eg;

import java.util.StringTokenizer;

public class CheckPtDiscovery
{
	String hostName;
	String serverType;
	String hostIp;
	int[] portNos;
	int timeOut;
	String[] output;
	HelperThread ph;


/**
 * Probes one sample port with a 2000 ms timeout and prints every slot, so a port that did not
 * answer prints as null.
 */
public static void main(String[] args) 
{
	CheckPtDiscovery cObj=new CheckPtDiscovery();
	 String[] out=cObj.startTest("-timeout 2000 -server Atg_server -hostIp 192.168.10.7 -hostName 192.168.10.7 -port 8840");
      
	  for(int i=0;i<out.length;i++)
	  System.out.println(out[i]);
	  
}
 EgDateInfo dateInfo=new EgDateInfo();  

public String[] startTest(String args)
{
	  
	   
	   String temp;
	   // No token count is checked, so an option string that ends early makes nextToken throw
	   // NoSuchElementException. An option name found out of order prints a message and returns
	   // null.
	   StringTokenizer st=new StringTokenizer(args," ");
	   temp=st.nextToken();
	   if(temp.equals("-timeout"))
	   {
		 // Extract the timeout
		 timeOut = Integer.parseInt(st.nextToken());
			
		   // Extract the serverType
		   temp=st.nextToken();
		   if(temp.equals("-server"))
		   {
			  serverType = new String(st.nextToken());
			  
			  // Extract the hostIp
			  temp=new String(st.nextToken());
			  
			  if(temp.equals("-hostIp"))
			  {
				  hostIp = new String(st.nextToken());
			      // Extract the hostName
			      temp=new String(st.nextToken());
		  
			       if(temp.equals("-hostName"))
			       {
				      // The rows built below take the host name from this local variable.
				      String hostName = new String(st.nextToken());
			           temp =new String(st.nextToken());
			           if(temp.equals("-port"))
			           {
                                        
					temp=st.nextToken();
					
					// NULL in any letter case means there is no port to probe, so only the header
					// is returned.
					if(temp.equalsIgnoreCase("NULL"))
					{
					    	output = new String[1];
						output[0]="Format:name=serverType,hostIp,hostName";
					    
						return output;
					}
					else if(temp.indexOf(":") != -1)
					{
					         // A colon list such as 8840:8841 becomes two ports; a non-numeric
					         // piece makes Integer.parseInt throw NumberFormatException.
					         StringTokenizer st1=new StringTokenizer(temp,":");
					         int num=st1.countTokens();
					         portNos=new int[num];
                                                   
					         for(int i=0;i<portNos.length;i++)
					         portNos[i]=Integer.parseInt(st1.nextToken().trim());
					}
					else
					{
					          
					          portNos=new int[1];
					          portNos[0]=Integer.parseInt(temp.trim());
					}          
				   // Sized as one slot per port plus the header, so slot i+1 always reports port
				   // i. A port that does not answer leaves its slot null rather than shrinking the
				   // array.
				   output=new String[portNos.length+1];
				   output[0]="Format:name=serverType,hostIp,hostName,portNo,isPassive";

					   for(int i=0;i<portNos.length;i++)
					   {
					       // Ports are probed one after another, so the worst-case wait is roughly
					       // the timeout multiplied by the number of ports.
					       if(doesSocketExist(hostIp,portNos[i]))
						   {
						  	//Pass the output
						  	output[i+1] = new String(serverType + ":" + hostName + ":" +  "NULL" + "=" +serverType + "," + hostIp + "," +  hostName +  "," + "NULL" +"," + "no");		  	
					    	}	 
					    	else
					    	{
						    	//Return null 
						    	output[i+1] = null;
					    	}
					   }
						 
				   return output;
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

}


     /**
      * Returns the helper's status if it reports done within timeOut milliseconds; otherwise it
      * interrupts the helper and returns false. For timeOut 2000 the sleeps are 5, 10, 20, 40, 80,
      * 160, 320 and 640 ms, totalling 1275. The next doubled step of 1280 is then cut to the
      * remaining 725, so the total lands on 2000.
      */
     public boolean doesSocketExist(String host,int port)
      {
		ph = new HelperThread(host,port,timeOut);
		
		long duration = 0L;
		long increment = 5L;
		// Poll the helper thread with a doubling interval until it finishes or the timeout elapses
		while (true)
		{
			suspendForPeriod(increment);
			if (ph.done)
			{
				
				return ph.status;
			}
			duration += increment;
			
			// Elapsed time is counted as the sum of requested sleeps, so real time can run
			// slightly longer than timeOut.
			if (duration >= timeOut) {
				ph.interrupt();
				Thread.currentThread();
				Thread.yield();
				// Clearing the field drops this object's reference to the abandoned helper; the
				// next probe creates a new one.
				ph = null;
				return false;
			}

			increment *= 2L;
			// Capping the step at what is left keeps the final sleep from going past timeOut.
			if (timeOut - duration < increment)
				increment = (timeOut - duration);
			if (increment <= 0L) {
				ph.interrupt();
				Thread.currentThread();
				Thread.yield();
				ph = null;
				return false;
			}
		}	
		
		
	}
	/**
	 * Any exception from the sleep, including an interrupt, is swallowed, so the caller just gets
	 * a shorter pause and keeps polling.
	 */
	private void suspendForPeriod(long suspendPeriodInMilli) {
		try {
			Thread.sleep(suspendPeriodInMilli);
		} catch (Exception e) {
		}
	}
}
