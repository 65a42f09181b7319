/*
 * Decides whether a host counts as a network node, either by delegating to AgentDiscoveryHelper or
 * by matching the standard MIB-II system description over SNMP against a keyword list. startTest
 * reads a fixed-order option string; after the port pair comes either a community list or a
 * fromAgentDiscovery flag, optionally followed by three flags. When fromAgentDiscovery is true the
 * SNMP path is skipped and the helper's results are returned. Otherwise each community is tried in
 * order, the description is lowercased and searched for any keyword from EgServicesInfo, and the
 * first match yields a result line. Parsed values live in instance fields that each call
 * overwrites.
 */
package com.eg;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class NetworkNodeDiscovery extends EgSnmpDiscovery {
	String serverType;
	String commName;
	String hostName;
	String hostIp;
	private static String  networknodeOid     =  ".1.3.6.1.2.1.1.1";
	private static String whoami = "manager";

	private java.lang.String snmpCommunityStrings;
private String[] communityStrings;
private int timeOut;

	/**
	 * Runs two sample SNMP probes with three community strings each and prints the returned lines.
	 */
	public static void main (String[] args) {
	    NetworkNodeDiscovery d = new NetworkNodeDiscovery();
	   String[] strArr = new String[1];
           strArr = d.startTest("-timeout 250 -server Network_node -hostIp 203.0.113.10 -hostName 203.0.113.10 -port NULL -snmpCommunity public:private:community");
           if ( strArr != null) {
                 for (int i = 0; i < strArr.length ; ++i)
	            System.out.println(strArr[i]);
           }
           strArr = d.startTest("-timeout 250 -server Network_node -hostIp 203.0.113.20 -hostName 203.0.113.20 -port NULL -snmpCommunity public:private:community");
           if ( strArr != null) {
                 for (int i = 0; i < strArr.length ; ++i)
	            System.out.println(strArr[i]);
           }
}

 /**
     * Main entry point for running tests
     *
     * @param  test the input to the commandline.
     * @return  String[]  Array of strings of valid discovered servers
     */
    public String[] startTest (String test) {
    	// Local defaults: any flag that is not supplied stays false, which the equals("true")
    	// tests below rely on.
    	java.lang.String fromAgentDiscovery = "false";
        java.lang.String isPortBased = "false";
        java.lang.String isNonPortBased = "false";
        java.lang.String isDependencyBased = "false";
        StringTokenizer tokenizer = new StringTokenizer (test, " ");
        /* Syntax:
         * -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port>
         *   (-snmpCommunity <snmpCommunity> | -fromAgentDiscovery <true|false>)
         *   [-isPortBased <b> -isNonPortBased <b> -isDependencyBased <b>]
         */
		java.lang.String tmpStr;
        // The minimum of 12 tokens holds for both the community form and the fromAgentDiscovery
        // form.
        if (tokenizer.countTokens() < 12 ) {
            return null;
        }

        // Only a timeout mismatch lets parsing continue; the other required flags return null on
        // mismatch.
        if (tokenizer.nextToken().equals("-timeout")) {
            timeOut = Integer.parseInt(tokenizer.nextToken());
        } else {
            System.out.println("Usage:NetworkNodeDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
        }

        if (tokenizer.nextToken().equals("-server")) {
            serverType = tokenizer.nextToken();
        } else {
            System.out.println("Usage:NetworkNodeDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
            return null;
        }

        if (tokenizer.nextToken().equals("-hostIp")) {
            hostIp = tokenizer.nextToken();
        } else {
            System.out.println("Usage:NetworkNodeDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
            return null;
        }

        if (tokenizer.nextToken().equals("-hostName")) {
            hostName = tokenizer.nextToken();
        } else {
            System.out.println("Usage:NetworkNodeDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
            return null;
        }

					/* skip the -port option and its value */
        tokenizer.nextToken();
        tokenizer.nextToken();
		// The option after the port pair picks the branch: a community list for SNMP probing or a
		// true/false flag for agent-based discovery.
		java.lang.String option = tokenizer.nextToken();
		
        if (option.equals("-snmpCommunity")) {
			snmpCommunityStrings = tokenizer.nextToken();
        } else if ( option.equals("-fromAgentDiscovery"))
		{
			tmpStr = tokenizer.nextToken();
			fromAgentDiscovery = new java.lang.String(tmpStr);
		}else
		{
            System.out.println("Usage:NetworkNodeDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
            return null;
		}
		
		// The three trailing flags are all-or-nothing and must appear in this exact order; any
		// wrong name returns null.
		if (tokenizer.hasMoreTokens())
		{
			java.lang.String optionStr = new java.lang.String(tokenizer.nextToken());
			if (optionStr.equals("-isPortBased"))
			{
				tmpStr = tokenizer.nextToken();
				isPortBased = new java.lang.String(tmpStr);
				
			}else
			{
				System.out.println ("please pass the proper argument");
				return null;
			}

			optionStr = new java.lang.String(tokenizer.nextToken());	
			if (optionStr.equals("-isNonPortBased"))
			{
				tmpStr = tokenizer.nextToken();
				isNonPortBased = new java.lang.String(tmpStr);
			}else
			{
				System.out.println ("please pass the proper argument");
				return null;
			}

			optionStr = new java.lang.String (tokenizer.nextToken());
			if (optionStr.equals("-isDependencyBased"))
			{
				tmpStr = tokenizer.nextToken();
				isDependencyBased = new java.lang.String(tmpStr);
			}else
			{
				System.out.println ("please pass the proper argument");
				return null;
			}
		}
        // Built after all parsing, so a null return above never carries a partial result.
        String retString[] = new String[2];
        retString[0] = "Format:name=serverType,hostIp,hostName,portNo,isPassive";
        retString[1]=null;

        // Agent path: no SNMP request is made and any community option is ignored.
        if ( (fromAgentDiscovery != null ) && (fromAgentDiscovery.equals("true") ))
        {
			ArrayList al = new ArrayList();
			al.add("Format:name=serverType,hostIp,hostName,portNo,isPassive");

			// Since && binds tighter than ||, this reads as three separate is-true tests ORed
			// together; if none is true only the header is returned.
			if ( (isPortBased != null) && (isPortBased.equals("true")) || (isNonPortBased != null) && (isNonPortBased.equals("true")) || (isDependencyBased != null) && (isDependencyBased.equals("true")) )
			{
                                AgentDiscoveryHelper oeips = new AgentDiscoveryHelper();
				// Each returned entry is copied after the header, so with two entries the array
				// has three elements; a null or empty list leaves just the header.
				ArrayList outRetVal = oeips.componentDiscover (serverType, hostName, hostIp);
				if (outRetVal != null && outRetVal.size() > 0)
				{
					for (int k = 0; k < outRetVal.size(); ++k)
					{
							al.add((String)outRetVal.get(k));	
					}
				} 			
			}

			String[] returnArray = new String[al.size()];
			for (int i = 0; i < al.size(); ++i)
			{
				returnArray[i] = (String)al.get(i);
			}
			return returnArray;
        }

		// On the SNMP path, an empty or none community list returns the header with element 1
		// null.
		if ((snmpCommunityStrings == null ) || (snmpCommunityStrings.equals("")) || (snmpCommunityStrings.equals("none"))) {
				return retString;
		}
		

		// Example: public:private:community yields three trimmed communities; a value without a
		// colon yields one.
		if (snmpCommunityStrings.indexOf(":") < 0) {
			communityStrings = new String[1];
			communityStrings[0] = snmpCommunityStrings.trim();
		} else {
			StringTokenizer commTok = new StringTokenizer(snmpCommunityStrings,":");
			communityStrings = new String[commTok.countTokens()];
			for (int i = 0; i < communityStrings.length; ++i) {
				communityStrings[i] = commTok.nextToken().trim();
			}
		}
		// The keyword source is created lazily, once per call, only after the first non-empty
		// reply, so hosts that never answer do not trigger it.
		EgServicesInfo egInfoObj = null;
		ArrayList nodeKeywords = null;
		boolean foundKw = false;
		for (int i =0; i< communityStrings.length;i++){
			// Queries the standard system description subtree for each community until a keyword
			// matches.
			if ( runSnmpCmdForOid (networknodeOid, hostIp, timeOut, communityStrings[i] ) ) {
				if ( lhs != null && lhs.length > 0 ) {
					if (egInfoObj == null) {
						egInfoObj = new EgServicesInfo("manager");
						nodeKeywords = egInfoObj.getNetworkNodeTypes();
					}
					// Only the first returned value is searched, after lowercasing; the keywords
					// are not lowercased here, so a keyword containing capitals cannot match text
					// with letters.
					String sysDescr = rhs[0].toLowerCase();
					foundKw = false;
					// A null keyword list means no reply can match, so every community is tried
					// and element 1 stays null.
					if (nodeKeywords != null ) {
						for (int kwIx = 0; kwIx < nodeKeywords.size(); ++kwIx) {
							if (sysDescr.indexOf((String) nodeKeywords.get(kwIx)) >= 0) {
								foundKw = true;
								break;
							}
						}
					}
					// A non-matching reply does not end the loop; the next community is still
					// tried.
					if (foundKw) {
						retString[1]= new StringBuffer().append(serverType)
						.append(":").append(hostName).append(":")
						.append("NULL").append('=')
						.append(serverType).append(",")
						.append(hostIp).append(",")
						.append(hostName).append(",")
						.append("NULL").append(",")
						.append("no").toString();
						break;
					}
				}
			}
		}
		return retString;
	}
}
