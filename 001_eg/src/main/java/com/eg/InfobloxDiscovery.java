/*
 * Parses a fixed option string and checks for an Infoblox appliance by asking one OID through the
 * inherited runSnmpCmdForOid. Each configured SNMP community is tried in turn. The first query
 * that succeeds with a non-empty lhs becomes a single result row. The method returns a two-element
 * array holding a format header and that row or null, or null when the options are malformed.
 */
package com.eg;

import java.util.StringTokenizer;

public class InfobloxDiscovery extends EgSnmpDiscovery
{
    String serverType;
	String commName;
    String hostName;
    String hostIp;
    /**
     * The OID sent with every community attempt.
     */
    String InfobloxDiscoveryOid = ".1.3.6.1.4.1.7779.3.1.1.2.1.4";
    String whoami = "manager";
    private String snmpCommunityStrings ;
    private String communityStrings[] ;
    private int timeOut;
   
    /**
     * Probes two sample addresses and prints the elements of each non-null result.
     */
    public static void main(String[] args)
    {
		InfobloxDiscovery ibDisc = new InfobloxDiscovery();
		String[] hoststr = new String[1];

		hoststr = ibDisc.startTest("-timeout 250 -server Infoblox -hostIp 203.0.113.10 -hostName 203.0.113.10 -port NULL -snmpCommunity public:private:example");
		if (hoststr !=null)
		{
			for(int i=0;i<hoststr.length;i++)
				System.out.println(hoststr[i]);
		}

		hoststr = ibDisc.startTest("-timeout 250 -server Infoblox -hostIp 203.0.113.20 -hostName 203.0.113.20 -port NULL -snmpCommunity public:private:example");
		if (hoststr != null)
		{
			for(int i=0;i<hoststr.length;i++)
				System.out.println(hoststr[i]);
		}
    }
   
    /**
     * The 12-token minimum matches exactly the tokens consumed below: six option/value pairs
     * ending with -snmpCommunity and its value. Any tokens after those are ignored.
     */
    public String[] startTest(String str)
    {
        StringTokenizer st = new StringTokenizer(str," ");
		if(st.countTokens()<12)
            return null;

		StringBuffer outLine =null;
        
		if((st.nextToken()).equals("-timeout"))
           timeOut = Integer.parseInt(st.nextToken());
        else
            System.out.println("Usage:InfobloxDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
        if((st.nextToken()).equals("-server"))
        {
            serverType = st.nextToken();
            if((st.nextToken()).equals("-hostIp"))
            {
            	hostIp = st.nextToken();
                if((st.nextToken()).equals("-hostName"))
                {
                	hostName = st.nextToken();
                	StringTokenizer tok = null;
                	String[] returnString = null;
					int countTokens=0;
					
                	// the -port option and its value are skipped, they are not used
                	st.nextToken();
                	st.nextToken();
                	if((st.nextToken()).equals("-snmpCommunity"))
                	{
						snmpCommunityStrings = st.nextToken();
                		returnString = new String[2];					
                		returnString[0] = "Format:name=serverType,hostIp,hostName,portNo,isPassive";
						// The second element is null when probing is disabled or no community gets
						// an answer.
						returnString[1] = null; 				
                		// Skips probing for an empty community value or the word "none".
                		if((snmpCommunityStrings) != null && !(snmpCommunityStrings.equals("")) && (!snmpCommunityStrings.equals("none")))
						{	
							String t[] = null;
							String tmpString = null;
							// Without a colon, the whole trimmed value is the only community.
							// Otherwise each colon-separated piece is trimmed and kept in order,
							// and empty pieces are dropped by StringTokenizer.
							if ( (snmpCommunityStrings.indexOf(":")) < 0)
							{
								t = new String[1];
								tmpString = snmpCommunityStrings.trim();
								t[0] = tmpString;
							}
							else
							{
								tok = new StringTokenizer(snmpCommunityStrings, ":");
								countTokens = tok.countTokens();
								t = new String[countTokens];
								for ( int i = 0; i < t.length; i++ )
								{
										tmpString = tok.nextToken();
										tmpString = tmpString.trim();
										t[i] = tmpString;
								}
							}
							communityStrings = t;
							int i = 0;
							while ( i < communityStrings.length ) 
							{				
								// The first community that both succeeds and fills lhs wins, and
								// the loop breaks. A failed or empty result moves on to the next
								// community.
								if ( runSnmpCmdForOid(InfobloxDiscoveryOid, hostIp, timeOut, communityStrings[i]) ) 
								{
									if ( lhs != null && lhs.length > 0 ) 
									{
										outLine = new StringBuffer(serverType);
										outLine.append(":");
										outLine.append(hostName);	
										outLine.append(":");
										outLine.append("NULL");	
										outLine.append("=");	
										outLine.append(serverType);
										outLine.append(",");
										outLine.append(hostIp);
										outLine.append(",");
										outLine.append(hostName);
										outLine.append(",");
										
										outLine.append("NULL");
										outLine.append(",");
										outLine.append("no");

										returnString[1] = outLine.toString();
										break;
									}
								}
								i++;
							}
                		}
                		return returnString;
                	}
                	else
                	{
                		System.out.println("Usage:InfobloxDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
                		return null;
                	}
                }
                else
                {
                	System.out.println("Usage:InfobloxDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
                	return null;
                }
            }
            else
            {
            	System.out.println("Usage:InfobloxDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
                return null;
            }
        }
        else
        {
        	System.out.println("Usage:InfobloxDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
            return null;
        }
    }
}
