/*
 * Tests one host over SNMP by asking for a fixed OID with each supplied community string in turn,
 * and builds a discovery record when any query returns data. startTest fills the instance fields
 * from a fixed-order flag string; the query itself and its result array lhs come from
 * EgSnmpDiscovery. The returned array holds the format header and a record or null; null alone
 * means the flags were malformed.
 */
package com.eg;

import java.util.StringTokenizer;

public class RSAAuthMgrDiscovery extends EgSnmpDiscovery
{
    String serverType;
    String commName;
    String hostName;
    String hostIp;
    /**
     * OID passed to runSnmpCmdForOid; a reply carrying data marks the host as found.
     */
    String RSAAuthMgrDiscoveryOid = ".1.3.6.1.4.1.2197.20.18.1.9";
    String whoami = "manager";
    private String snmpCommunityStrings;
    private String[] communityStrings;
    /**
     * Set from the -timeout value and passed to every SNMP query.
     */
    private int timeOut;
	public static void main(String args[] ){
		RSAAuthMgrDiscovery ti = new RSAAuthMgrDiscovery ();
		String s[] =new  String[1];
		String s1[] = null;
		// Both calls share one instance; the second overwrites all fields set by the first.
		s1 = ti.startTest("-timeout 250 -server RSA_Authentication_Manager -hostIp 203.0.113.10 -hostName 203.0.113.10 -port NULL -snmpCommunity public:private:sample");
		if (s1!=null){
			for (int i=0;i<s1.length;i++){
				System.out.println(s1[i]);
			}
		}	
		s1 = ti.startTest("-timeout 250 -server RSA_Authentication_Manager -hostIp 203.0.113.20 -hostName 203.0.113.20 -port NULL -snmpCommunity public:private:sample");
		if (s1!=null){
			for (int i=0;i<s1.length;i++){
				System.out.println(s1[i]);
			}
		}	
	}
	
	public String[] startTest(String strInputValues)
	{
		StringTokenizer st=null;
		String[] output=null;
		
		st = new StringTokenizer(strInputValues," ");
		// Fewer than 12 space-separated tokens returns null before any field is set.
		if (st.countTokens() < 12){ //This condition must be changed in any future version, especially if tokens added to strInputValues
			return null;
		}
		if((st.nextToken()).equals("-timeout")){
			// Integer.parseInt throws NumberFormatException on a non-numeric timeout, and it is
			// not caught here.
			timeOut=Integer.parseInt(st.nextToken());
		}
		else{
			System.out.println("Usage:"+"RSA_Authentication_Manager"+" -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
		}		
		if((st.nextToken()).equals("-server")){
			serverType=st.nextToken();
		}
		else{
			System.out.println("Usage:"+"RSA_Authentication_Manager"+" -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}
		if((st.nextToken()).equals("-hostIp")){
			hostIp=st.nextToken();
		}
		else{
			System.out.println("Usage:"+"RSA_Authentication_Manager"+" -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}
		if((st.nextToken()).equals("-hostName")){
			hostName=st.nextToken();
		}
		else{
			System.out.println("Usage:"+"RSA_Authentication_Manager"+" -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}
		st.nextToken(); //the argument -port
		 // The port value is discarded; the record always reports NULL as the port.
		 st.nextToken(); //the argument for -port
		 //since this is snmp, we are not bothered about the port value for this we are sending
		 //NULL as the port value
		//now don't treat the port number
		 if((st.nextToken()).equals("-snmpCommunity")){
			 this.snmpCommunityStrings=st.nextToken();
			 // Element 1 stays null unless a query succeeds.
			 output=new String[2];
				 output[0]="Format:name=serverType,hostIp,hostName,portNo,isPassive";
				 output[1]=null;
				 if(this.snmpCommunityStrings==null || this.snmpCommunityStrings.equals("") || snmpCommunityStrings.equals("none")){
					 return output;
				 }
				 // With no colon the whole value, trimmed, is the only community tried.
				 if(snmpCommunityStrings.indexOf(":")<0){
					 this.communityStrings=new String[1];
					 this.communityStrings[0]=snmpCommunityStrings.trim();
				 }
				 else{
					 StringTokenizer stLocal=new StringTokenizer(snmpCommunityStrings,":");
					 this.communityStrings=new String[stLocal.countTokens()];
					 for(int i=0;i<this.communityStrings.length;i++){
						 this.communityStrings[i]=stLocal.nextToken().trim();
					 }
				 }
				 // query the OID with each community string until one returns data
				 for(int i=0;i<this.communityStrings.length;i++){
					 if(runSnmpCmdForOid(RSAAuthMgrDiscoveryOid, this.hostIp, this.timeOut, this.communityStrings[i])){
					     if(lhs!=null && lhs.length>0){
					         // Fields follow the header order: serverType, hostIp, hostName, port
					         // NULL, isPassive no.
					         output[1]=new StringBuffer().append(serverType).append(":").append(this.hostName).append(":NULL=").append(serverType).append(",").append(this.hostIp).append(",").append(this.hostName).append(",").append("NULL,no").toString();
					         break;
					     }
					}
				 }
		 }
		 else{
			 System.out.println("Usage:"+"RSA_Authentication_Manager"+" -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			 return null;
		 }
	// Returns the header even when no community worked.
	return output;
	}	
    
}
