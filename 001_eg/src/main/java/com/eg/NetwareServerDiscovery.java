/*
 * Probes one host over SNMP and reports it as discovered when any listed community string gets a
 * non-empty reply to one fixed OID; the reply's content is never inspected. startTest reads a
 * fixed-order option string into instance fields, splits the community list on colons, and sends
 * one request per community until one answers. Each call overwrites the fields, so one instance
 * can be reused for successive hosts, as main does. The result is null on bad syntax, otherwise a
 * two-element array whose second element holds a result line only on success.
 */
package com.eg;

import java.util.StringTokenizer;

public class NetwareServerDiscovery extends EgSnmpDiscovery {
	String serverType;
	String commName;
	String hostName;
	String hostIp;
	private static String  netwareserverOid =	".1.3.6.1.4.1.23.2.28.2.13";
	    private static String whoami = "manager";

	private java.lang.String snmpCommunityStrings;
private String[] communityStrings;
private int timeOut;

	/**
	 * Runs two sample probes with three community strings each, printing every returned line.
	 */
	public static void main (String[] args) {
	    NetwareServerDiscovery d = new NetwareServerDiscovery();
	   String[] strArr = new String[1];
           strArr = d.startTest("-timeout 250 -server Netware_Server -hostIp 203.0.113.10 -hostName 203.0.113.10 -port NULL -snmpCommunity public:private:community");
           if ( strArr != null) {
                 for (int i = 0; i < strArr.length ; ++i)
	            System.out.println(strArr[i]);
           }
           strArr = d.startTest("-timeout 250 -server Netware_Server -hostIp 203.0.113.20 -hostName 203.0.113.20 -port NULL -snmpCommunity public:private:community");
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
        StringTokenizer tokenizer = new StringTokenizer (test, " ");
        /* Syntax:
         * -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>
         */
        if (tokenizer.countTokens() < 12 ) {
            return null;
        }

        // A missing timeout flag prints usage but does not stop parsing; the flags after it do
        // stop it with null.
        if (tokenizer.nextToken().equals("-timeout")) {
            timeOut = Integer.parseInt(tokenizer.nextToken());
        } else {
            System.out.println("Usage:NetwareServerDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
        }

        if (tokenizer.nextToken().equals("-server")) {
            serverType = tokenizer.nextToken();
        } else {
            System.out.println("Usage:NetwareServerDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
            return null;
        }

        if (tokenizer.nextToken().equals("-hostIp")) {
            hostIp = tokenizer.nextToken();
        } else {
            System.out.println("Usage:NetwareServerDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
            return null;
        }

        if (tokenizer.nextToken().equals("-hostName")) {
            hostName = tokenizer.nextToken();
        } else {
            System.out.println("Usage:NetwareServerDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
            return null;
        }

                /* skip the -port option and its value */
        tokenizer.nextToken();
        tokenizer.nextToken();
        // The option following the port pair is read before the result array exists and must be
        // the community flag.
        String commOption = tokenizer.nextToken();
        String retString[] = new String[2];
        // Header naming the comma-separated fields of the line placed in element 1.
        retString[0] = "Format:name=serverType,hostIp,hostName,portNo,isPassive";
        retString[1]=null;

        if (commOption.equals("-snmpCommunity")) {
			snmpCommunityStrings = tokenizer.nextToken();
        } else {
            System.out.println("Usage:NetwareServerDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
            return null;
        }
        // Empty or none means SNMP is not tried: the header is returned with element 1 null.
        if ((snmpCommunityStrings == null ) || (snmpCommunityStrings.equals("")) || (snmpCommunityStrings.equals("none"))) {
	    return retString;
        }

       // Example: public:private:community gives three entries tried left to right; public alone
       // gives one.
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
	for (int i =0; i< communityStrings.length;i++){
         	// Each community is tried with the same hostIp and timeOut; a false return moves on to
         	// the next.
         	if ( runSnmpCmdForOid (netwareserverOid, hostIp, timeOut, communityStrings[i] ) ) {
				// Any non-empty lhs counts as a match, whatever the returned values say.
				if ( lhs != null && lhs.length > 0 ) {
                		retString[1]= new StringBuffer().append(serverType)
                	               .append(":").append(hostName).append(":")
                	               .append("NULL").append('=')
                	               .append(serverType).append(",")
                	               .append(hostIp).append(",")
                	               .append(hostName).append(",")
                	               .append("NULL").append(",")
                	               .append("no").toString();
			// Stops at the first community that answers, so element 1 is written at most once.
			break;
		}
       	}
	}
	// Element 1 is still null here if no community answered.
	return retString;
    }
}
