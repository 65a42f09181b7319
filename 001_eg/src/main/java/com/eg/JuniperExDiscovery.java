/*
 * Decides whether a host answers a fixed SNMP OID under any of several community strings and, if
 * so, reports it as a discovered server. startTest parses option pairs in a fixed order and splits
 * the community list. It then calls the inherited runSnmpCmdForOid once per community until one
 * succeeds with a non-empty lhs. Whenever an array is returned it has two slots: the format header
 * first, then the entry or null. A null return means the parameters were rejected.
 */
package com.eg;

import java.util.StringTokenizer;

public class JuniperExDiscovery extends EgSnmpDiscovery{
	
    String serverType;
    String commName;
    String hostName;
    String hostIp;
	 /**
	  * OID queried for every community string tried.
	  */
	 String JuniperExDiscoveryOid=".1.3.6.1.4.1.2636.3.1.13.1.8";
	 String whoami="manager";
    private String snmpCommunityStrings;
	private String[] communityStrings;
	/**
	 * Parsed from -timeout and passed unchanged to runSnmpCmdForOid.
	 */
	private int timeOut;

    public static void main(String [] a){

    	JuniperExDiscovery mt = new JuniperExDiscovery();
    	
       String test[]= new String[1];
       test=mt.startTest("-timeout 250 -server Juniper_srx_node -hostIp 203.0.113.10 -hostName 203.0.113.10 -port NULL -snmpCommunity public:private:changeme");
       if (test!=null){for(int i = 0;i<test.length;i++){	System.out.println(test[i]);}}
       test=mt.startTest("-timeout 250 -server Juniper_srx_node -hostIp 203.0.113.11 -hostName 203.0.113.11 -port NULL -snmpCommunity public:private:changeme");
       if (test!=null){for(int i = 0;i<test.length;i++){	System.out.println(test[i]);}}
    }

    public  String[] startTest(String parm)
    {
             StringTokenizer parmsToken=new StringTokenizer(parm," ");
             // Six option/value pairs make twelve tokens; with fewer, null is returned before
             // anything is read.
             if (parmsToken.countTokens()<(12))
             {
            	 return null;
             }
             if(parmsToken.nextToken().equals("-timeout"))
             {
            	 // When the first token is not -timeout, only usage is printed and parsing goes
            	 // on, leaving timeOut at its previous value.
            	 timeOut=Integer.parseInt(parmsToken.nextToken());
             }
             else
             {
             System.out.println("Usage:JuniperExDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
             }

             if(parmsToken.nextToken().equals("-server"))
             {
             this.serverType=parmsToken.nextToken();
             if(parmsToken.nextToken().equals("-hostIp"))
             {
             this.hostIp=parmsToken.nextToken();
             if(parmsToken.nextToken().equals("-hostName"))
             {
             hostName=parmsToken.nextToken();
                 // the port option and its value are skipped unchecked
                 parmsToken.nextToken();
                 parmsToken.nextToken();
                 if(parmsToken.nextToken().equals("-snmpCommunity"))
                 {
                     snmpCommunityStrings=parmsToken.nextToken();
         		String oss[] = new String [2]; 
         		oss[0] = new String("Format:name=serverType,hostIp,hostName,portNo,isPassive");
         		oss[1] = null;
                     	// An empty or "none" community list skips probing and returns the header
                     	// with a null second slot.
                     	if (snmpCommunityStrings == null || snmpCommunityStrings.equals("") || snmpCommunityStrings.equals("none")) {
                     		return oss;
                     	}
                     	else {
           	    		int t = -1;
           	    		t = snmpCommunityStrings.indexOf(":");
           	    		if (t < 0) {
           	    			communityStrings = new String[1];
           	    			communityStrings[0] = snmpCommunityStrings.trim();          	    			
           	    		}
            	    	else {
            	    		// Colon-separated list, each part trimmed: "public:private:changeme"
            	    		// gives three communities tried in that order.
            	    		StringTokenizer st2 = new StringTokenizer(snmpCommunityStrings,":");
           	    	    communityStrings = new String[st2.countTokens()];
           	    	    for(int i = 0; i < communityStrings.length; i++) {
           	    	    	communityStrings[i] = st2. nextToken().trim();
           	    	    }
            	    	}
          	    	
                     }
                     for (int k = 0; k < communityStrings.length; k++) {
                            // Success needs both a true return and a non-empty inherited lhs; the
                            // loop stops at the first community that gives it.
                            if (this.runSnmpCmdForOid(JuniperExDiscoveryOid,hostIp,timeOut,communityStrings[k]) && (lhs!= null) && lhs.length > 0) {
                                // With serverType S, hostName H and hostIp A the entry reads
                                // "S:H:NULL=S,A,H,NULL,no", with the port always written as NULL.
                                oss[1]=new String(serverType+":"+hostName+":NULL"+"="+serverType+","+hostIp+","+hostName+","+"NULL"+",no");
                              break; 
                            }
                     }
		      // If no community succeeded, oss[1] stays null.
		      return oss;
                 }
             else {
             System.out.println("Usage:JuniperExDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
             return null;
             }
             }
             else {
             System.out.println("Usage:JuniperExDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
             return null;
             }
             }
             else {
             System.out.println("Usage:JuniperExDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
             return null;
             }
             }
             else {
             System.out.println("Usage:JuniperExDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
             return null;
             }
    }
    
    
}
