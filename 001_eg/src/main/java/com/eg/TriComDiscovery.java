/*
 * Reads a fixed-order option string, then tries each colon-separated SNMP community in turn
 * against one fixed OID using the inherited runSnmpCmdForOid. The result always has two elements:
 * the format header, and either a discovery line or null. The device is reported when a query
 * succeeds and the inherited lhs array is non-empty.
 */
package com.eg;

import java.util.StringTokenizer;

public class TriComDiscovery extends EgSnmpDiscovery {
	String serverType;
	String commName;
	String hostName;
	String hostIp;
	String TriComDiscoveryOid=".1.3.6.1.4.1.43.45.1.2.23.1.18.1.4.0";		
	String whoami="manager";
	private String snmpCommunityStrings;
	private String[] communityStrings;
	private int timeOut; // in milli second

	/**
	 * Reuses one instance for both addresses, so fields such as communityStrings are overwritten
	 * by the second call.
	 */
	public static void main(String[] args) {
		TriComDiscovery tk=new TriComDiscovery();
		String[] outputs= new String[1];
		String args1="-timeout 250 -server Cisco_WAP -hostIp 203.0.113.10 -hostName 203.0.113.10 -port NULL -snmpCommunity public:private:SNMP_COMMUNITY";
		outputs=tk.startTest(args1);
		if(outputs!=null){
			for(int i=0; i<outputs.length;i++){
				System.out.println(outputs[i]);
			}
		}
		args1="-timeout 250 -server Cisco_WAP -hostIp 203.0.113.11 -hostName 203.0.113.11 -port NULL -snmpCommunity public:private:SNMP_COMMUNITY";
		outputs=tk.startTest(args1);
		if(outputs!=null){
			for(int i=0; i<outputs.length;i++){
				System.out.println(outputs[i]);
			}
		}
	}

	public String[] startTest(String args) {
		StringTokenizer tokens = new StringTokenizer(args, " ");
		// Twelve tokens are needed for the six option and value pairs; with fewer, null is
		// returned without any parsing.
		if (tokens.countTokens() < 12) return null;
		if (tokens.nextToken().equals("-timeout")) {
			timeOut = Integer.parseInt(tokens.nextToken());
		} else {
			// Unlike the checks below, a wrong first flag only prints the message. Parsing
			// continues with timeOut left at its previous value.
			System.out.println("Usage:Cisco_WAP -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
		}
		if (tokens.nextToken().equals("-server")) {
			serverType = tokens.nextToken();
		} else {
			System.out.println("Usage:Cisco_WAP -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return  null;
		}
		if (tokens.nextToken().equals("-hostIp")) {
			hostIp = tokens.nextToken();
		} else {
			System.out.println("Usage:Cisco_WAP -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}
		if (tokens.nextToken().equals("-hostName")) {
			hostName = tokens.nextToken();
		} else {
			System.out.println("Usage:Cisco_WAP -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}
		// the -port option and its value are skipped
		tokens.nextToken();
		tokens.nextToken();
		if (tokens.nextToken().equals("-snmpCommunity")) {
			snmpCommunityStrings = tokens.nextToken();
		} else {
			System.out.println("Usage:Cisco_WAP -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}
		// key[1] stays null unless some community produces a match.
		String[] key=new String[2];
		key[0]="Format:name=serverType,hostIp,hostName,portNo,isPassive";
		key[1]=null;
		// An empty value or "none" returns the header plus a null entry, and no SNMP query is
		// made.
		if(snmpCommunityStrings==null || snmpCommunityStrings.equals("") || snmpCommunityStrings.equals("none")){
			return key;
		}
		// "public:private:X" becomes three trimmed strings, and a value without ':' becomes a
		// single one.
		if(snmpCommunityStrings.indexOf(":")<0){
			communityStrings=new String[1];
			communityStrings[0]=snmpCommunityStrings.trim();
		}else{
			StringTokenizer tempTokens=new StringTokenizer(snmpCommunityStrings,":");
			communityStrings=new String[tempTokens.countTokens()];
			for(int i=0;i<communityStrings.length;i++){
				communityStrings[i]=tempTokens.nextToken().trim();
			}
		}
		boolean snmpConnectionExists=false;
		for(int i=0;i<communityStrings.length;i++){
			// Each query uses the parsed timeout. If a query succeeds but lhs is empty, the loop
			// moves on to the next community.
			snmpConnectionExists=runSnmpCmdForOid(TriComDiscoveryOid,hostIp,timeOut,communityStrings[i]);
			if(snmpConnectionExists){
				if(lhs!=null && lhs.length>0){
					// The port field is the literal NULL. For server type S, host h and IP i this
					// gives "S:h:NULL=S,i,h,NULL,no".
					key[1]=serverType+":"+hostName+":NULL="+serverType+","+hostIp+","+hostName+","+"NULL,no";	
					break;
				}
			}				
		}
		return key;
	}
}
