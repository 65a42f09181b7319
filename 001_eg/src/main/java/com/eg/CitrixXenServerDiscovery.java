/*
 * Parses a fixed-order option string, probes each listed port for a XenServer response, and
 * returns discovery records as a String array headed by a format line. Each probe creates a
 * CitrixXenServerHelperThread and polls its public done and isXen fields with growing sleeps until
 * the thread finishes or the time budget runs out. The plain-socket probe runs first, and the
 * HTTPS probe runs only when the plain probe returns false. The fields sh, isXen and timeOut are
 * shared between startTest and the probe methods, and each probe overwrites them, so one instance
 * serves one test at a time.
 */
package com.eg;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class CitrixXenServerDiscovery {
	String hostName;;
	String	serverType;
	String	hostIp;
	int[]	portNos;
	String[] output;
	CitrixXenServerHelperThread sh;
	private boolean isXen;
	int timeOut;
	/**
	 * Options must come in this order: -timeout, -server, -hostIp, -hostName and -port, optionally
	 * followed by -fromAgentDiscovery, -isPortBased, -isNonPortBased and -isDependencyBased. A
	 * wrong option name prints a numbered message and returns null, and running out of tokens
	 * makes nextToken throw NoSuchElementException.
	 */
	public  String[] startTest(String args) {
    	ArrayList output = null;
    	String hostName;
    	
    	String fromAgentDiscovery = "false";
    	String isPortBased = "false";
    	String isNonPortBased = "false";
    	String isDependencyBased = "false";
    	int flag = 1;
       StringTokenizer st = new StringTokenizer(args," ");
       // The five mandatory option pairs use ten tokens, and the optional switches are read only
       // when more than twelve tokens were passed.
       int nTokens = st.countTokens();
       if(!st.nextToken().equals("-timeout")){
    	   System.out.println("please pass the proper argument 1");
    	   return null;
       }
       else{
    	   // The value is taken as milliseconds, because it later feeds both the Thread.sleep
    	   // polling budget and Socket.setSoTimeout.
    	   this.timeOut = Integer.parseInt(st.nextToken());
      }
       
       
       if(!(new String(st.nextToken())).equals("-server")){
    	   System.out.println("please pass the proper argument 2 ");
           return null;
       }
       
       else{
    	   this.serverType = new String(st.nextToken());
       }
       
       
       
      
      
       if(!(new String(st.nextToken())).equals("-hostIp")){
    	   System.out.println("please pass the proper argument 3");
           return null;
       }
       
       else{
    	   this.hostIp = new String(st.nextToken());
  
       }
       
       if(!(new String(st.nextToken())).equals("-hostName")){
    	   System.out.println("please pass the proper argument 4");
           return null;
       }
       else{
    	   hostName = new String(st.nextToken());

       }
       if(!(new String(st.nextToken())).equals("-port")){
    	   System.out.println("please pass the proper argument 5");
           return null;
       }
       
       else{
    	   String portnosStr = st.nextToken();
    	   // A value of "NULL" for -port returns only a header without the isPassive column, and
    	   // no probe is run.
    	   if(portnosStr.equalsIgnoreCase("NULL")){
   			   this.output = new String[1];
   			   this.output[0] = "Format:name=serverType,hostIp,hostName,portNo";
   			   return this.output;
   		   }
   		   else if(portnosStr.indexOf(":") != -1){
  			   StringTokenizer st1 = new StringTokenizer(portnosStr,":");
    		   this.portNos = new int[st1.countTokens()];
    		   for(int i=0;i<this.portNos.length;i++){
    			   this.portNos[i] = Integer.parseInt(st1.nextToken().trim());
    		   }
    	   }
    	   else{
    		   this.portNos = new int[1];
    		   this.portNos[0] = Integer.parseInt(portnosStr.trim());
    	   }
			if(st.hasMoreTokens() && nTokens>12){
				if(!(new String(st.nextToken())).equals("-fromAgentDiscovery")){
					System.out.println("please pass the proper argument 6");
					return null;
				}
				else{
					fromAgentDiscovery = new String(st.nextToken());
				}
				if(!(new String(st.nextToken())).equals("-isPortBased")){
	    			System.out.println("please pass the proper argument 7");
	    			return null;
	    		}
				else{
					isPortBased = new String(st.nextToken());
				}
				if(!(new String(st.nextToken())).equals("-isNonPortBased")){
	    			System.out.println("please pass the proper argument 8");
	    			return null;
	    		}
				else{
					isNonPortBased = new String(st.nextToken());
				}
				if(!(new String(st.nextToken())).equals("-isDependencyBased")){
	    			System.out.println("please pass the proper argument 9");
	    			return null;
	    		}
				else{
					isDependencyBased = new String(st.nextToken());
				}
			}
			// flag is 0 when called from agent discovery; otherwise the ports are always probed
			if(fromAgentDiscovery!= null && fromAgentDiscovery.equals("true")){
				flag = 0;
			}
    		 // The header is always the first entry; a detected host adds two records,
    		 // Xen_virtual_server and Xen_desktop_server, each keyed "type:hostName:NULL" with
    		 // values hostIp, hostName, port NULL and passive "no".
    		 output = new ArrayList();
    		 output.add("Format:name=serverType,hostIp,hostName,portNo,isPassive");
    		 boolean isConnectionExistflag = false;
    		   // Ports are probed when isPortBased is "true" or when not called from agent
    		   // discovery. The loop stops at the first port where either probe finds a XenServer
    		   // marker, so the two records are added at most once.
    		   if((isPortBased != null && isPortBased.equals("true")) || flag != 0){  
    		   for(int i=0;i<this.portNos.length && !isConnectionExistflag;i++){
    				   if(doesConnectionExist(this.hostIp,this.portNos[i])){
    					   if(this.isXen){
    						   output.add("Xen_virtual_server"+":"+hostName+":"+"NULL"+"="+"Xen_virtual_server"+",".concat(hostIp+",").concat(hostName+",").concat("NULL"+",").concat("no"));
    						   output.add("Xen_desktop_server"+":"+hostName+":"+"NULL"+"="+"Xen_desktop_server"+",".concat(hostIp+",").concat(hostName+",").concat("NULL"+",").concat("no"));
    						   isConnectionExistflag = true;
    					   }
    				   }
    				   else{
    					   // Reached only when the plain probe returned false, meaning it failed,
    					   // timed out or saw no marker; the HTTPS probe then gets its own, larger
    					   // budget.
    					   if(sslSocketConnectionExist(this.hostIp,this.portNos[i])){
    						   if(this.isXen){
    							   output.add("Xen_virtual_server"+":"+hostName+":"+"NULL"+"="+"Xen_virtual_server"+",".concat(hostIp+",").concat(hostName+",").concat("NULL"+",").concat("no"));
        						   output.add("Xen_desktop_server"+":"+hostName+":"+"NULL"+"="+"Xen_desktop_server"+",".concat(hostIp+",").concat(hostName+",").concat("NULL"+",").concat("no"));
        						   isConnectionExistflag = true;
    						   }
    					   }
    				   }
    		   }
    		   }
    		// Non-port discovery runs only under agent discovery; each component string from
    		// AgentDiscoveryHelper is appended unless an equal string is already in the list.
    		if(fromAgentDiscovery != null && fromAgentDiscovery.equals("true")){
    		   if(isNonPortBased != null && isNonPortBased.equals("true")){
   					 AgentDiscoveryHelper componentDiscover = new AgentDiscoveryHelper();
   					 ArrayList temp = componentDiscover.componentDiscover(this.serverType, hostName, this.hostIp);
   					 if(temp != null && temp.size() >0){
   						 for(int i=0;i<temp.size();i++){
   							 String nextComponent = (String)temp.get(i);
   		    				 if(!output.contains(nextComponent)){
   		    					 output.add(nextComponent);
   		    				 }
   		    			 }
   					 }
   				 }
   			if(isDependencyBased != null && isDependencyBased.equals("true")){
   			}
    		}
    		
    		String[] output1 = new String[output.size()];
    		for(int i=0;i<output.size();i++){
   			 output1[i] = (String)output.get(i);
   		    }
    		 return output1;
    	
       }
	}
	
	
	/**
	 * The HTTPS budget is four times timeOut when timeOut is at most 1000, otherwise twice it, so
	 * 250 gives 1000 and 3000 gives 6000. Sleeps go 5, 10, then 15 ms repeatedly, with the last
	 * one trimmed to fit the budget. On expiry the helper is interrupted and dropped, and the
	 * method returns false.
	 */
	private	boolean	sslSocketConnectionExist(String	hostIp,	int portno){
		long t = 0L;
		long t0 = 5L;
		int timeOutLocal = 0;
		if(this.timeOut<= 1000){
			timeOutLocal = this.timeOut*4;
		}
		else{
			timeOutLocal = this.timeOut*2;
		}

	    	// The helper calls start() in its constructor, so the probe is already running when
	    	// polling begins.
	    	this.sh = new CitrixXenServerHelperThread(hostIp,portno,timeOutLocal,true);
	        do{
			suspendForPeriod(t0);
			// Once the helper reports done, its verdict is copied into isXen, which startTest
			// checks before adding records.
			if(sh.done){
				this.isXen = this.sh.isXen;
				return this.isXen;
			}
			t+= t0;
			if(t>= timeOutLocal){
				 this.sh.interrupt();
	                Thread.currentThread();
	                Thread.yield();
	                this.sh = null;
	                return false;
			}
	            else{
		            t0 *= 2L;
		            if(t0 > 15L)
		                t0 = 15L;
		            if(timeOutLocal - t < t0)
		                t0 = timeOutLocal - t;
	            }
	        }	while(t0 > 0L);
	        this.sh.interrupt();
	        Thread.currentThread();
	        Thread.yield();
	        this.sh = null;
	        return false;
		
	}
	
	/**
	 * The plain probe's budget is timeOut itself, and sleeps double with no cap but are trimmed to
	 * the remaining time: timeOut 250 gives sleeps of 5, 10, 20, 40, 80 and 95. Unlike the HTTPS
	 * probe, on expiry it still returns true if the helper had already set isXen.
	 */
	private	boolean	doesConnectionExist(String	hostIp,	int portno){
        this.sh = new CitrixXenServerHelperThread(hostIp,portno,timeOut,false);
        long t = 0L;
        long t0 =5L;
        do{
		suspendForPeriod(t0);
		if(sh.done){
			this.isXen = this.sh.isXen;
			return this.isXen;
		}
		t+= t0;
		if(t>= timeOut){
			 this.sh.interrupt();
                Thread.currentThread();
                Thread.yield();
                if(this.sh.isXen){
                	this.sh = null;
                	return true;
                }else{
                	this.sh = null;
                	return false;
                }
                
		}
            else{
	            t0 *= 2L;
	           
	            if(timeOut - t < t0)
	                t0 = timeOut - t;
            }
        }	while(t0 > 0L);
        this.sh.interrupt();
        Thread.currentThread();
        Thread.yield();
        this.sh = null;
        return false;
	}
	
	
	/**
	 * An interrupted sleep is swallowed, and the callers still add the full delay to their elapsed
	 * total.
	 */
	private	void	suspendForPeriod(long	delayTime){
		try	{
			Thread.sleep(delayTime);
		}
		catch	(Exception	exception)	{}
	}
    
	
	
}
