/*
 * Discovers a Cisco Nexus switch over SNMP. startTest checks and copies six option pairs into
 * fields and splits the community value on colons. It then reads one OID from the host with each
 * community until one succeeds, using the inherited runSnmpCmdForOid. Success needs both a true
 * result and a non-empty inherited lhs array, and the first success fills the single discovery
 * row. The fields are rewritten on every call, so the same instance can discover several hosts one
 * after another, as main does.
 */
package com.eg;

import java.util.StringTokenizer;

/**
 * This is CISCO NEXUS SWITCH snmp based discovery.
 */


public class CisNexusDiscovery  extends EgSnmpDiscovery  {


  String serverType;
  String commName;
  String hostName;
  String hostIp;
  /**
   * The OID whose successful read identifies the host as a Nexus switch.
   */
  String NexusDiscoveryOid = ".1.3.6.1.4.1.9.9.109.1.1.1.1.2";
  String whoami = "manager";
  private String snmpCommunityStrings;
private String[] communityStrings;
private int timeOut;

  /**
   * Runs two sample discoveries against different addresses with the same three communities and
   * prints each slot when a result comes back.
   */
  public static void main(String[] args)
  {
	  CisNexusDiscovery discobj=new CisNexusDiscovery();
	  String[] s=new String[1];
	    s = discobj.startTest("-timeout 250 -server Cisco_Nexus_Switch -hostIp 203.0.113.10 -hostName 203.0.113.10 -port NULL -snmpCommunity public:private:community");
    
	    if(s!=null)
	    for(int i=0;i<s.length;i++)
	    System.out.println(s[i]);
	    
	    s = discobj.startTest("-timeout 250 -server Cisco_Nexus_Switch -hostIp 203.0.113.20 -hostName 203.0.113.20 -port NULL -snmpCommunity public:private:community");
	    if(s!=null)
	    for(int i=0;i<s.length;i++)
	    System.out.println(s[i]);
  }

  public String[] startTest(String args) 
  {
	  StringTokenizer st = new StringTokenizer(args, " ");
	  
	  // The six options and their values make exactly twelve tokens. Checking first guarantees the
	  // fixed sequence of nextToken calls below cannot run out, and returns null with no field
	  // touched.
	  if(st.countTokens() < 12)
	  {
		return null;  
	  }
	  String temp=st.nextToken();
	  // A wrong first option only prints usage and parsing continues. A timeout value that is not
	  // an integer throws NumberFormatException from parseInt.
	  if(temp.equals("-timeout"))
	  {
		  // Extract the timeout
		  timeOut = Integer.parseInt(st.nextToken());
	  }
	  else
	  {
		  System.out.println("Usage:CisNexusDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
		  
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
			  System.out.println("Usage:CisNexusDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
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
			  System.out.println("Usage:CisNexusDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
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
			  System.out.println("Usage:CisNexusDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			  return null;
		  }
	  }

	  {
		  // Skip the port option and its value; the port is not used
		  temp=st.nextToken();
		  // The option name and its value are discarded without checking, so any token pair is
		  // accepted in the port position.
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
			  System.out.println("Usage:CisNexusDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			  return null;
		  }
	  }
	  
      // Slot 0 holds the header that names the row fields; slot 1 stays null unless some community
      // succeeds.
      String[] snmpV2TestResult = new String[2];
      snmpV2TestResult[0] = "Format:name=serverType,hostIp,hostName,portNo,isPassive";
      	snmpV2TestResult[1] = null;
	  // All communitystrings are separated by :
			if(snmpCommunityStrings == null || snmpCommunityStrings.equals("") || snmpCommunityStrings.equals("none"))
			{
			// An absent or empty community value, or none, returns the header only, without any
			// SNMP request.
			return snmpV2TestResult;  
			}
			else if(snmpCommunityStrings.indexOf(":") < 0)
			{
				communityStrings = new String[1];
				communityStrings[0] = snmpCommunityStrings.trim();
			}
			else
			{
				// Empty pieces between colons are skipped by StringTokenizer and each piece is
				// trimmed, so " a : b " gives a and b.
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
				test = runSnmpCmdForOid(NexusDiscoveryOid, hostIp,timeOut, communityStrings[in]);
				// A failed read tries the next community; a successful one still needs lhs to be
				// non-empty.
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
			
      
      // The same two-slot array is returned on success and on failure; only slot 1 differs.
      return snmpV2TestResult;
  }
}
