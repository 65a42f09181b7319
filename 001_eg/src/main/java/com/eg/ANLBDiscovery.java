/*
 * Probes a host with SNMP for the OID in ANLBDiscoveryOid and reports it as a discovery entry when
 * some community gets an answer. startTest parses a fixed-order argument line into fields, expands
 * the colon-separated community list, and calls the inherited runSnmpCmdForOid once per community.
 * It stops at the first call that returns true while the inherited lhs is non-empty. Callers
 * always get either null for malformed input or a two-slot array holding a header and an entry or
 * null.
 */
package com.eg;

import java.util.StringTokenizer;

public class ANLBDiscovery extends EgSnmpDiscovery {
	String serverType;
	String commName;
	String hostName;
	String hostIp;
	String ANLBDiscoveryOid = ".1.3.6.1.4.1.7564.30.1.0";
	String whoami = "manager";
	private String snmpCommunityStrings;
	private String[] communityStrings;
	private int timeOut;

	/**
	 * Feeds two sample argument lines to the same instance and prints whatever each call returns;
	 * each call replaces the fields set by the previous one.
	 */
	public static void main(String[] args) {
		ANLBDiscovery lbD = new ANLBDiscovery();
		String[] str = new String[1];
		str[0] = "-timeout 250 -server ANLBDiscovery -hostIp 203.0.113.1 -hostName 203.0.113.1 -port NULL -snmpCommunity public:private:changeme";
		String[] s = lbD.startTest(str[0]);
		if (s != null) {
			for (int i = 0; i < s.length; i++)
				System.out.println(s[i]);
		}
		str[0] = "-timeout 250 -server ANLBDiscovery -hostIp 203.0.113.2 -hostName 203.0.113.2 -port NULL -snmpCommunity public:private:changeme";
		s = lbD.startTest(str[0]);
		if (s != null) {
			for (int i = 0; i < s.length; i++)
				System.out.println(s[i]);
		}
	}

	public String[] startTest(String arg) {
		StringTokenizer stz = new StringTokenizer(arg, " ");
		// Twelve tokens are the six required flag/value pairs; anything shorter returns null
		// straight away.
		if (stz.countTokens() < 12)
			return null;
		if (stz.nextToken().equals("-timeout"))
			timeOut = Integer.parseInt(stz.nextToken());
		else
			System.out.println("Usage:ANLBDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
		if (stz.nextToken().equals("-server"))
			serverType = stz.nextToken();
		else {
			System.out.println("Usage:ANLBDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}
		if (stz.nextToken().equals("-hostIp"))
			hostIp = stz.nextToken();
		else {
			System.out.println("Usage:ANLBDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;

		}
		if (stz.nextToken().equals("-hostName"))
			hostName = stz.nextToken();
		else {
			System.out.println("Usage:ANLBDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}

		// The port flag and value are skipped unchecked, since the entry built below always uses
		// NULL for the port.
		stz.nextToken(); // -port
		stz.nextToken(); // port value

		if (stz.nextToken().equals("-snmpCommunity")) {
			snmpCommunityStrings = stz.nextToken();
		} else {
			System.out.println("Usage:ANLBDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}
		String[] result = new String[2];
		result[0] = "Format:name=serverType,hostIp,hostName,portNo,isPassive";
		result[1] = null;
		// A missing, empty or "none" community list skips all SNMP traffic and leaves result[1] as
		// null.
		if (snmpCommunityStrings == null || snmpCommunityStrings.equals("")
				|| snmpCommunityStrings.equals("none")) {
			return result;
		}
		// A single community without a colon is used as is after trimming; otherwise
		// "public:private" becomes two trimmed entries.
		if (snmpCommunityStrings.indexOf(":") < 0) {
			communityStrings = new String[1];
			communityStrings[0] = snmpCommunityStrings.trim();
		} else {
			StringTokenizer elements = new StringTokenizer(
					snmpCommunityStrings, ":");
			communityStrings = new String[elements.countTokens()];
			for (int i = 0; i < communityStrings.length; i++)
				communityStrings[i] = elements.nextToken().trim();
		}
		for (int i = 0; i < communityStrings.length; i++) {
			if (runSnmpCmdForOid(ANLBDiscoveryOid, hostIp, timeOut,
					communityStrings[i])) {
				if (this.lhs != null && lhs.length > 0) {

					result[1] = new StringBuffer().append(this.serverType)
							.append(":").append(this.hostName)
							.append(":NULL=").append(this.serverType).append(
									",").append(hostIp).append(",").append(
									this.hostName).append(",").append(
									"NULL,no").toString();
					// Only the first answering community is used; later ones are never queried.
					break;
				}
			}
		}
		return result;

	}
}
