/*
 * Discovers a Blue Coat ProxySG server over SNMP. startTest reads a fixed-order option string into
 * fields and splits the colon-separated community list. It then probes one OID on the host with
 * each community in turn through the inherited runSnmpCmdForOid. The first community whose probe
 * returns true and leaves the inherited lhs array non-empty produces one discovery row; otherwise
 * that row stays null. Every field is instance state that each call overwrites, which is how main
 * reuses one object for two hosts.
 */
package com.eg;

import java.util.StringTokenizer;

/**
 * This is BLUECOAT_SG_SERVER snmp based discovery.
 */


public class BluecoatSGDiscovery extends EgSnmpDiscovery {


  String serverType;
  String commName;
  String hostName;
  String hostIp;
  /**
   * Object identifier read from the device; a successful read of it is what marks the host as this
   * server type.
   */
  String BluecoatSGDiscoveryOid = ".1.3.6.1.4.1.3417.2.11.1.4";
  String whoami = "manager";
  private String snmpCommunityStrings;
private String[] communityStrings;
private int timeOut;

  /**
   * Runs two sample discoveries with three candidate communities each and prints the returned
   * slots, printing nothing when startTest returns null.
   */
  public static void main(String[] args)
  {
	  BluecoatSGDiscovery discobj=new BluecoatSGDiscovery();
	  String[] s=new String[1];
	    s = discobj.startTest("-timeout 250 -server Bluecoat_ProxySG_Server -hostIp 203.0.113.10 -hostName 203.0.113.10 -port NULL -snmpCommunity public:private:community");
    
	    if(s!=null)
	    for(int i=0;i<s.length;i++)
	    System.out.println(s[i]);
	    
	    s = discobj.startTest("-timeout 250 -server Bluecoat_ProxySG_Server -hostIp 203.0.113.20 -hostName 203.0.113.20 -port NULL -snmpCommunity public:private:community");
	    if(s!=null)
	    for(int i=0;i<s.length;i++)
	    System.out.println(s[i]);
  }

  public String[] startTest(String args) 
  {
	  StringTokenizer st = new StringTokenizer(args, " ");
	  
	  // Twelve tokens are the six option names plus their values. With fewer, the later nextToken
	  // calls would run out, so null is returned before any field changes.
	  if(st.countTokens() < 12)
	  {
		return null;  
	  }
	  String temp=st.nextToken();
	  // A non-numeric timeout value makes Integer.parseInt throw NumberFormatException out of
	  // startTest.
	  if(temp.equals("-timeout"))
	  {
		  // Extract the timeout
		  timeOut = Integer.parseInt(st.nextToken());
	  }
	  else
	  {
		  System.out.println("Usage:Bluecoat_ProxySG_Server -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
		  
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
			  System.out.println("Usage:Bluecoat_ProxySG_Server -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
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
			  System.out.println("Usage:Bluecoat_ProxySG_Server -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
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
			  System.out.println("Usage:Bluecoat_ProxySG_Server -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			  return null;
		  }
	  }

	  {
		  // Skip the port option and its value; the port is not used
		  temp=st.nextToken();
		  // Both tokens are consumed whatever their text, so the option name is not checked at
		  // this position.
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
			  System.out.println("Usage:Bluecoat_ProxySG_Server -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			  return null;
		  }
	  }
	  
      // Slot 0 is the header describing the row layout and slot 1 the single discovery row; a null
      // slot 1 means nothing was found.
      String[] snmpV2TestResult = new String[2];
      snmpV2TestResult[0] = "Format:name=serverType,hostIp,hostName,portNo,isPassive";
      snmpV2TestResult[1] = null;
	  // All communitystrings are separated by :
			if(snmpCommunityStrings == null || snmpCommunityStrings.equals("") || snmpCommunityStrings.equals("none"))
			{
			// An empty community value, or the word none, skips probing entirely and returns only
			// the header with a null row.
			return snmpV2TestResult;  
			}
			else if(snmpCommunityStrings.indexOf(":") < 0)
			{
				communityStrings = new String[1];
				communityStrings[0] = snmpCommunityStrings.trim();
			}
			else
			{
				// StringTokenizer drops empty pieces, so public::private yields two communities,
				// and each piece is trimmed of surrounding spaces.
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
				test = runSnmpCmdForOid(BluecoatSGDiscoveryOid, hostIp,timeOut, communityStrings[in]);
				// A false probe moves on to the next community; a true one still needs lhs to be
				// filled before it counts.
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
      
      
      // Returned whether or not any community matched; callers tell the outcomes apart by testing
      // slot 1 for null.
      return snmpV2TestResult;
  }

}
