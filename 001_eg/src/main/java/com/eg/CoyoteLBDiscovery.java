/*
 * Parses a fixed-order option string and checks over SNMP whether the host answers a fixed OID,
 * trying each configured community string in turn. The SNMP query is made by the inherited
 * runSnmpCmdForOid, and a match also needs the inherited lhs array to be non-empty afterwards. The
 * result holds a format header and one record slot, which stays null when no community matched.
 * main runs two sample invocations and prints what they return.
 */
package com.eg;

import java.util.StringTokenizer;

public class CoyoteLBDiscovery extends EgSnmpDiscovery{

	
	String hostName;
	String	serverType;
	String	hostIp;
	String CoyoteLBDiscoveryOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.10.20";
	String whoami = "manager";
	 private String	snmpCommunityStrings;
	
	 private	String[] communityStrings;
		
		private	int	timeOut;
	 
	
	 public	static	void	main(String	args[]){
			CoyoteLBDiscovery d = new CoyoteLBDiscovery();
			String output[]	= new String[1];
			output = d.startTest("-timeout 250 -server Juniper_srx_node -hostIp 203.0.113.10 -hostName 203.0.113.10 -port NULL -snmpCommunity public:private:COMMUNITY_PLACEHOLDER");
			if(output	!= null){
				for(int	i = 0; i <	output.length; i++)
					System.out.println(output[i]);
			}
			
			output = d.startTest("-timeout 250 -server Juniper_srx_node -hostIp 203.0.113.20 -hostName 203.0.113.20 -port NULL -snmpCommunity public:private:COMMUNITY_PLACEHOLDER");
			if(output	!= null){
				for(int	i = 0; i <	output.length; i++)
					System.out.println(output[i]);
			}
	 }
		
	 public	String[] startTest(String input) {
       
			  StringTokenizer st = new StringTokenizer(input," ");
			  String result[] = null;
			  int nTokens = st.countTokens();
			  // Fewer than twelve tokens, meaning six option-value pairs, returns null before any
			  // parsing.
			  if(nTokens < 12) 
				  return result;
		       if(st.nextToken().equals("-timeout")){
		    	   this.timeOut = Integer.parseInt(st.nextToken());
		       }
		       else{
		       	 System.out.println("Usage:CoyoteLBDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");   
		           
		       }
		       if(st.nextToken().equals("-server")){
		    	   this.serverType = st.nextToken();
		       }
		       else{
		       	 System.out.println("Usage:CoyoteLBDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");   
		           return null;
		       }
		      
		      
		       if(st.nextToken().equals("-hostIp")){
		    	   this.hostIp = st.nextToken();
		       }
		       else{
		       	 System.out.println("Usage:CoyoteLBDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");   
		           return null;    
		       }
		       if(st.nextToken().equals("-hostName")){
		    	   this.hostName = st.nextToken();
		       }
		       else{
		       	 System.out.println("Usage:CoyoteLBDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");   
		           return null;    
		       }
		       // the -port option and its value are skipped
		       st.nextToken();
		       st.nextToken();
		     
		       // result is created only after -snmpCommunity matches, so every earlier return
		       // yields null.
		       if(st.nextToken().equals("-snmpCommunity")){
		    	   this.snmpCommunityStrings = st.nextToken();
	    		    result = new String[2];
		    		 result[0] = "Format:name=serverType,hostIp,hostName,portNo,isPassive";
		    		 result[1] = null;
		    		 // An empty or "none" value skips SNMP and leaves result[1] null. A colon list
		    		 // such as "public:private" becomes trimmed entries {"public", "private"}.
		    		 if(this.snmpCommunityStrings != null && !this.snmpCommunityStrings.equals("") && !this.snmpCommunityStrings.equals("none")){
						  	if(snmpCommunityStrings.indexOf(":") <0){
						  		this.communityStrings = new String[1];
						  		this.communityStrings[0] = snmpCommunityStrings.trim();
						  	}
						  	else{
						  		StringTokenizer st2 = new StringTokenizer(snmpCommunityStrings,":");
						  		this.communityStrings = new String[st2.countTokens()];
						  			for(int x=0;x<this.communityStrings.length;x++){
						  				this.communityStrings[x] = st2.nextToken().trim();
						  		}
						  	}

							 // Communities are tried in order, and the first success fills
							 // result[1] as
							 // "serverType:hostName:NULL=serverType,hostIp,hostName,NULL,no" and
							 // stops, so later communities are not queried.
							 for(int m=0; m<this.communityStrings.length;m++){
								 if(this.runSnmpCmdForOid(this.CoyoteLBDiscoveryOid, this.hostIp, this.timeOut, this.communityStrings[m]) && (lhs != null && lhs.length > 0)){
									 result[1] = this.serverType+":"+this.hostName+":NULL"+"="+serverType+","+hostIp+","+hostName+","+"NULL"+","+"no";
	        						break;
								 }
							}
		    		 }
		        }
		       	 else{
				       	 System.out.println("Usage:CoyoteLBDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");   
				           return null;
		        	 }
		    	   // Callers get a two-element array whose second entry may be null.
		    	   return result;
	       }
	
}
