/*
 * Discovers a Cisco wireless access point over SNMP. startTest parses a fixed six-option string
 * into fields and splits the colon-separated community list. It then reads one OID on the host
 * with each community in order through the inherited runSnmpCmdForOid. A community counts only if
 * the read returns true and the inherited lhs array comes back non-empty, and the first such
 * community produces the discovery row. Each call overwrites every field, which lets main reuse
 * one object for two hosts.
 */
package com.eg;

import java.util.StringTokenizer;

/**
 * This is CISCO WAP snmp based discovery.
 */


public class CiscoWAPDiscovery extends EgSnmpDiscovery {


  String serverType;
  String commName;
  String hostName;
  String hostIp;
  /**
   * OID read from the device to confirm it as this kind of access point.
   */
  String CiscoWAPDiscoveryOid = ".1.3.6.1.4.1.9.6.1.104.1.1.1.2";
  String whoami = "manager";
  private String snmpCommunityStrings;
private String[] communityStrings;
private int timeOut;

  /**
   * Tries two sample hosts with three candidate communities and prints whatever slots come back,
   * skipping a null result.
   */
  public static void main(String[] args)
  {
	  CiscoWAPDiscovery discobj=new CiscoWAPDiscovery();
	  String[] s=new String[1];
	    s = discobj.startTest("-timeout 250 -server Cisco_WAP -hostIp 203.0.113.10 -hostName 203.0.113.10 -port NULL -snmpCommunity public:private:community");
    
	    if(s!=null)
	    for(int i=0;i<s.length;i++)
	    System.out.println(s[i]);
	    
	    s = discobj.startTest("-timeout 250 -server Cisco_WAP -hostIp 203.0.113.20 -hostName 203.0.113.20 -port NULL -snmpCommunity public:private:community");
	    if(s!=null)
	    for(int i=0;i<s.length;i++)
	    System.out.println(s[i]);
  }

  public String[] startTest(String args) 
  {
	  StringTokenizer st = new StringTokenizer(args, " ");
	  
	  // Twelve tokens cover the six option names and their values. Anything shorter returns null
	  // at once, so the unconditional nextToken calls below never exhaust the tokenizer.
	  if(st.countTokens() < 12)
	  {
		return null;  
	  }
	  String temp=st.nextToken();
	  // When the first token is not -timeout, only the usage text is printed and parsing goes on;
	  // a bad number throws NumberFormatException.
	  if(temp.equals("-timeout"))
	  {
		  // Extract the timeout
		  timeOut = Integer.parseInt(st.nextToken());
	  }
	  else
	  {
		  System.out.println("Usage:Cisco_WAP -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
		  
	  }
	  {
		  // Extract the serverType
		  temp=st.nextToken();
		  if(temp.equals("-server"))
		  {
			  serverType = new String(st.nextToken());
		  }
		  else
		  {
			  System.out.println("Usage:Cisco_WAP -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			  return null;
			  
		  }
	  }
	  {
		  // Extract the hostIp
		  temp=st.nextToken();
		  if(temp.equals("-hostIp"))
		  {
			  hostIp = new String(st.nextToken());
		  }
		  else
		  {
			  System.out.println("Usage:Cisco_WAP -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			  return null;
		  }
	  }
	  {
		  // Extract the hostName
		  temp=st.nextToken();
		  if(temp.equals("-hostName"))
		  {
			  hostName = new String(st.nextToken());
		  }
		  else
		  {
			  System.out.println("Usage:Cisco_WAP -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			  return null;
		  }
	  }

	  {
		  // Skip the port option and its value; the port is not used
		  temp=st.nextToken();
		  // Two tokens are consumed here without looking at either, keeping the community option
		  // aligned at the next position.
		  temp=st.nextToken();
	  }

	  {
		 // Extract the snmpCommunity
		  temp=st.nextToken();
		  if(temp.equals("-snmpCommunity"))
		  {
			  snmpCommunityStrings=new String(st.nextToken());
		  }
		  else
		  {
			  System.out.println("Usage:Cisco_WAP -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			  return null;
		  }
	  }
	  
      // Header in slot 0, discovery row in slot 1; callers read a null slot 1 as not found.
      String[] snmpV2TestResult = new String[2];
      snmpV2TestResult[0] = "Format:name=serverType,hostIp,hostName,portNo,isPassive";
      snmpV2TestResult[1] = null;
	  // All communitystrings are separated by :
			if(snmpCommunityStrings == null || snmpCommunityStrings.equals("") || snmpCommunityStrings.equals("none"))
			{
			// Returns straight away with a null row when the community value is empty or none, so
			// no request is sent.
			return snmpV2TestResult;  
			}
			else if(snmpCommunityStrings.indexOf(":") < 0)
			{
				communityStrings = new String[1];
				communityStrings[0] = snmpCommunityStrings.trim();
			}
			else
			{
				// For public:private:community this gives three trimmed entries. Adjacent colons
				// produce no empty entry because StringTokenizer skips them.
				StringTokenizer stcomm = new StringTokenizer(snmpCommunityStrings,":");
				int ncomm = stcomm.countTokens();
				communityStrings = new String[ncomm];
				for(int ic=0;ic < communityStrings.length;ic++)
				{
					String commtemp = stcomm.nextToken();
					communityStrings[ic] = commtemp.trim();
				}
			}
			
			boolean test = false;
			for(int in=0;in < communityStrings.length;in++)
			{
				// Try each community string until one answers for the oid
				test = runSnmpCmdForOid(CiscoWAPDiscoveryOid, hostIp,timeOut, communityStrings[in]);
				// Unsuccessful reads move on to the next community; a successful read is accepted
				// only with a non-empty lhs.
				if(!test)
				{
					continue;
				}
				else 
				{
					if(lhs != null && lhs.length >0)
					{
						
						// PASS
						snmpV2TestResult[1] = serverType + ":" + hostName + ":" +  "NULL" + "=" + 
							serverType + "," + hostIp + "," +  hostName +  "," +  "NULL" + "," + "no";
						break;
					}
					else
					{
						//FAIL
					}
				}

			}
      
      
      // Reached after every community has been tried or on the first accepted one; slot 1 tells
      // which.
      return snmpV2TestResult;
  }

}
