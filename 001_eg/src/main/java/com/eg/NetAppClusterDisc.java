/*
 * Probes one host over SNMP and reports it as discovered only when two replies match: the reply to
 * the first OID must contain the text 8.3 or Cluster-Mode, and the reply to the second OID must
 * contain the host's IP address. startTest parses a fixed-order option string into instance
 * fields, splits the community list, and tries each community in turn, stopping at the first that
 * passes both checks. Replies are read from the inherited lhs and rhs arrays that each
 * runSnmpCmdForOid call leaves behind, so each check must come right after its own call.
 */
package com.eg;

import java.util.StringTokenizer;

public class NetAppClusterDisc extends EgSnmpDiscovery {
	String serverType;
	String commName;
	String hostName;
	String hostIp;
	String NetAppClusterDiscoveryOid   =	".1.3.6.1.4.1.789.1.1.2";
	String NetAppAdminGuiUrl           =	".1.3.6.1.4.1.789.1.1.7";
	String whoami = "manager";

	private java.lang.String snmpCommunityStrings;
	private String[] communityStrings;
	private int timeOut;

	/**
	 * Runs two sample probes against documentation-range addresses with three community strings
	 * and prints each returned line.
	 */
	public static void main (String[] args) {

		NetAppClusterDisc egSysDiscovery = new NetAppClusterDisc();
		String[] strArr = new String[1];
		String testStr="-timeout 250 -server NetAppCluster -hostIp 203.0.113.10 -hostName 203.0.113.10 -port NULL -snmpCommunity public:private:community";

		strArr = egSysDiscovery.startTest(testStr);
		if ( strArr != null) {
			for (int i = 0; i < strArr.length ; ++i)
				System.out.println(strArr[i]);
		}

		strArr = egSysDiscovery.startTest("-timeout 250 -server NetAppCluster -hostIp 203.0.113.20 -hostName 203.0.113.20 -port NULL -snmpCommunity public:private:community");
		if ( strArr != null) {
			for (int i = 0; i < strArr.length ; ++i)
				System.out.println(strArr[i]);
		}

	}

	/**
	 * Main entry point for running tests
	 * 
	 * @param test
	 *            the input to the commandline.
	 * @return String[] Array of strings of valid discovered servers
	 */
	public String[] startTest(String test) {
		StringTokenizer tokenizer = new StringTokenizer(test, " ");
		/* Syntax:
		 * -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>
		 */
		if (tokenizer.countTokens() < 12) {
			return null;
		}

		// A wrong first flag only prints usage and parsing carries on, leaving timeOut at its
		// earlier value; every later flag mismatch returns null.
		if (tokenizer.nextToken().equals("-timeout")) {
			timeOut = Integer.parseInt(tokenizer.nextToken());
		} else {
			System.out
			.println("Usage:NetAppCluster -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
		}

		if (tokenizer.nextToken().equals("-server")) {
			serverType = tokenizer.nextToken();
		} else {
			System.out
			.println("Usage:NetAppCluster -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}

		if (tokenizer.nextToken().equals("-hostIp")) {
			hostIp = tokenizer.nextToken();
		} else {
			System.out
			.println("Usage:NetAppCluster -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}

		if (tokenizer.nextToken().equals("-hostName")) {
			hostName = tokenizer.nextToken();
		} else {
			System.out
			.println("Usage:NetAppCluster -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}

		/* skip the -port option and its value */
		tokenizer.nextToken();
		tokenizer.nextToken();
		// This token must be the community flag; it is checked below, after the result array is
		// built.
		String commOption = tokenizer.nextToken();
		// Element 0 is a header naming the fields of a result line; element 1 stays null unless
		// some community passes both checks.
		String retString[] = new String[2];
		retString[0] = "Format:name=serverType,hostIp,hostName,portNo,isPassive";
		retString[1]=null;

		if (commOption.equals("-snmpCommunity")) {
			snmpCommunityStrings = tokenizer.nextToken();
		} else {
			System.out
			.println("Usage:NetAppCluster -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}
		// With no community to try, the header-only result is returned without any SNMP request.
		if ((snmpCommunityStrings == null ) || (snmpCommunityStrings.equals("")) || (snmpCommunityStrings.equals("none"))) {
			return retString;
		}

		// Example: public:private:community splits into three trimmed strings tried in that order;
		// a value without a colon becomes a one-element array.
		if (snmpCommunityStrings.indexOf(":") < 0) {
			communityStrings = new String[1];
			communityStrings[0] = snmpCommunityStrings.trim();
		} else {
			StringTokenizer commTok = new StringTokenizer(snmpCommunityStrings,
			":");
			communityStrings = new String[commTok.countTokens()];
			for (int i = 0; i < communityStrings.length; ++i) {
				communityStrings[i] = commTok.nextToken().trim();
			}
		}

		/* 
		 * first login through community strings and check the version
		 * */
		for (int i=0 ; i<communityStrings.length ;i++){
			// A failed call or an empty lhs skips to the next community; rhs[0] is read only after
			// lhs is known to be non-empty.
			if ( runSnmpCmdForOid (NetAppClusterDiscoveryOid, hostIp, timeOut, communityStrings[i] ) ) {
				if ( lhs != null && lhs.length> 0 )
				{
					// Substring test on the first returned value, so any text containing either
					// piece passes.
					if (rhs[0].indexOf("8.3") >=0 || rhs[0].indexOf( "Cluster-Mode") >=0)
					{
						/* check if we can fetch the admin gui */
						if ( runSnmpCmdForOid (NetAppAdminGuiUrl, hostIp, timeOut, communityStrings[i] ) ) {
							if ( lhs != null && lhs.length> 0 ) {
								if ( rhs[0].indexOf(hostIp) >=0 ) {
									retString[1]= new StringBuffer().append(serverType)
									.append(":").append(hostName).append(":")
									.append("NULL").append('=')
									.append(serverType).append(",")
									.append(hostIp).append(",")
									.append(hostName).append(",")
									.append("NULL").append(",")
									.append("no").toString();
									// The first passing community ends the search, so later
									// communities are never tried.
									break;
								}
							}
						}
					}
				}
			}
		}	
		return retString;
	}
}
