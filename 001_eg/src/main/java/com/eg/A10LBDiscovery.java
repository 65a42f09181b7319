/*
 * Checks over SNMP whether a host answers a fixed OID and, if it does, emits a discovery entry for
 * it as an A10 load balancer. startTest reads a space-separated line of six flag/value pairs into
 * fields and splits the colon-separated community list. It then tries each community through the
 * inherited runSnmpCmdForOid until one returns true with a non-empty lhs. The result is a
 * two-element array: a format header, then either the entry or null.
 */
package com.eg;

import java.util.StringTokenizer;

public class A10LBDiscovery extends EgSnmpDiscovery{
	String serverType;
	String commName ;
	String hostName ;
	String hostIp ;
	String A10LBDiscoveryOid = " .1.3.6.1.4.1.22610.2.4.1.6.2";
	String whoami = "manager";
	private String snmpCommunityStrings;
	private String[] communityStrings;
	private int timeOut;
	
/**
 * Runs two sample argument lines through one instance and prints each returned line; the parsed
 * fields are overwritten on every startTest call.
 */
public static void main(String[] args) {
	A10LBDiscovery lbD = new A10LBDiscovery();

	String[] str = new String[1];
	str[0] = "-timeout 250 -server A10_Load_Balancer -hostIp 203.0.113.1 -hostName 203.0.113.1 -port NULL -snmpCommunity public:private:changeme";
	String[] s = lbD.startTest(str[0]);

	if(s != null){	
		for (int i=0; i<s.length; i++)
			System.out.println(s[i]); 
	}

	str[0] = "-timeout 250 -server A10_Load_Balancer -hostIp 203.0.113.2 -hostName 203.0.113.2 -port NULL -snmpCommunity public:private:changeme";
	s = lbD.startTest(str[0]);

	if(s != null){	
		for (int i=0; i<s.length; i++)
			System.out.println(s[i]);
	}
}

public  String[] startTest(String arg){

	StringTokenizer stz = new StringTokenizer(arg," ");

	// Six flag/value pairs make twelve tokens; a shorter line yields null without printing the
	// usage text.
	if(stz.countTokens() < 12)
	return null;

	if(stz.nextToken().equals("-timeout"))
		 timeOut = Integer.parseInt(stz.nextToken());
	else	
		System.out.println("Usage:A10LBDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
	
	if(stz.nextToken().equals("-server"))
		serverType = stz.nextToken();
	else	
		{System.out.println("Usage:A10LBDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");return null;}

	if(stz.nextToken().equals("-hostIp"))
		hostIp = stz.nextToken();
	else	
		{System.out.println("Usage:A10LBDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");return null;}

	if(stz.nextToken().equals("-hostName"))
		hostName = stz.nextToken();
	else	
		{System.out.println("Usage:A10LBDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");return null;}

	
    	 // The port pair is consumed without checking the flag text, because the emitted entry
    	 // always carries NULL as its port.
    	 stz.nextToken(); // -port
    	 stz.nextToken(); // port value
		
		if(stz.nextToken().equals("-snmpCommunity"))
			snmpCommunityStrings = stz.nextToken();
		else
		{
			System.out.println("Usage:A10LBDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}
		
		String[] result = new String[2];
		result[0] = "Format:name=serverType,hostIp,hostName,portNo,isPassive";
		result[1] = null;
		
		// With no usable community (null, empty or "none") no SNMP query is made and result[1]
		// stays null.
		if(snmpCommunityStrings == null || snmpCommunityStrings.equals("") || snmpCommunityStrings.equals("none"))
		{
			return result;
		}
		
		if(snmpCommunityStrings.indexOf(":") < 0)
		{
			communityStrings = new String[1];
			communityStrings[0] = snmpCommunityStrings.trim();
		}
		else
		{
			// For example public:private:changeme yields three trimmed communities, tried in that
			// order.
			StringTokenizer elements = new StringTokenizer(snmpCommunityStrings,":");
			communityStrings = new String[elements.countTokens()];			
			for(int i = 0; i < communityStrings.length; i++)
				communityStrings[i] = elements.nextToken().trim();
		}
		
		
		for(int i = 0; i < communityStrings.length; i++)
		{
			if(runSnmpCmdForOid(A10LBDiscoveryOid,hostIp,timeOut,communityStrings[i]))
			{
				if(this.lhs != null && lhs.length > 0)
				{
					
					result[1] = new StringBuffer().append(this.serverType).append(":")
					.append(this.hostName).append(":NULL=").append(this.serverType)
					.append(",").append(hostIp).append(",").append(this.hostName)
					.append(",").append("NULL,no").toString();
					
					// The first community that gets a reply decides the entry; the remaining
					// communities are not tried.
					break;
					
				}
			}
		}

	return result;
}



}
