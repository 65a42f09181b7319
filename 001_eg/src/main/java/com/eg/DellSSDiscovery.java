/*
 * Checks whether one host answers an SNMP query for a fixed OID under any of a colon-separated
 * list of community strings, and reports it as one discovery line. startTest parses a fixed-order
 * option string into fields, then calls the inherited runSnmpCmdForOid for each community in turn
 * and reads the inherited lhs field after a success. Unless the options are rejected with null,
 * the result is a two-entry array holding a header and either a row or null.
 */
package com.eg;

import java.util.StringTokenizer;

public class DellSSDiscovery extends EgSnmpDiscovery {
	
	/**
	 * Passed to runSnmpCmdForOid for every community string tried.
	 */
	String DellSSDiscoveryOid = ".1.3.6.1.4.1.6027.3.26.1.3.1.0"; 
	String whoami="manager";
       	String serverType,commName,hostName,hostIp;
	private String snmpCommunityStrings;
        private String []communityStrings; 
        private int timeOut;
	public static void main(String[] arg) {

		DellSSDiscovery ds = new DellSSDiscovery();
		String dellSS[] = new String[1];

		String inputString = "-timeout 250 -server DellSSDiscovery " +
					"-hostIp 203.0.113.10 -hostName 203.0.113.10 " +
					"-port NULL -snmpCommunity public:private:COMMUNITY_PLACEHOLDER";
		dellSS = ds.startTest(inputString);
		if(dellSS != null) {
			for (int i = 0; i < dellSS.length; i++) {
			System.out.println(dellSS[i]);
			}
		}

		inputString =  "-timeout 250 -server DellSSDiscovery " +
					"-hostIp 203.0.113.20 -hostName 203.0.113.20 " +
					"-port NULL -snmpCommunity public:private:COMMUNITY_PLACEHOLDER";
		dellSS = ds.startTest(inputString);
		if(dellSS != null) {
			for (int i = 0; i < dellSS.length; i++) {
			System.out.println(dellSS[i]);
			}
		}
	}
	
        public String[] startTest(String confMsg)
         {
          StringTokenizer inputMsg = new StringTokenizer(confMsg," ");
	  // Six flag/value pairs make twelve tokens; fewer returns null up front, and with twelve or
	  // more the nextToken calls below cannot run out.
	  if (inputMsg.countTokens() < 12) return null;	

          String tempToken = inputMsg.nextToken();
          // A wrong first flag only prints the usage text and goes on with timeOut unchanged; its
          // value is not consumed, so the following token is tested as the -server flag.
          if ((tempToken != null)&&(tempToken.equals("-timeout"))) {
            timeOut = Integer.parseInt(inputMsg.nextToken());
          } else {
            System.out.println("Usage:DellSSDiscovery -timeout <timeout> " +
                               "-server <serverType> -hostIp <hostIp> " +
                               "-hostName <hostName> -port <port> " +
                               "-snmpCommunity <snmpCommunity>");
          }
          tempToken = inputMsg.nextToken();
          if ((tempToken != null)&&(tempToken.equals("-server"))) {
            serverType = inputMsg.nextToken();
          } else {
           System.out.println("Usage:DellSSDiscovery -timeout <timeout> " +
                              "-server <serverType> -hostIp <hostIp> " +
                              "-hostName <hostName> -port <port> " +
                              "-snmpCommunity <snmpCommunity>");
           return null;
          }

          tempToken= inputMsg.nextToken();
          if ((tempToken != null)&&(tempToken.equals("-hostIp"))) {
            hostIp = inputMsg.nextToken();
          } else {
            System.out.println("Usage:DellSSDiscovery -timeout <timeout> " +
                               "-server <serverType> -hostIp <hostIp> " +
                               "-hostName <hostName> -port <port> " +
                               "-snmpCommunity <snmpCommunity>");
            return null;
          }

          tempToken = inputMsg.nextToken();
          if ((tempToken != null)&&(tempToken.equals("-hostName"))) {
            hostName = inputMsg.nextToken();
          } else {
            System.out.println("Usage:DellSSDiscovery-timeout <timeout> " +
                               "-server <serverType> -hostIp <hostIp> " +
                               "-hostName <hostName> -port <port> " +
                               "-snmpCommunity <snmpCommunity>");
            return null;
          }

          // The -port flag and its value are skipped without any check; the row always carries
          // NULL as its port.
          tempToken=inputMsg.nextToken(); //for port
          tempToken=inputMsg.nextToken(); //get the port value
          tempToken=inputMsg.nextToken(); // for snmpcommunity

          if ((tempToken != null)&&(tempToken.equals("-snmpCommunity"))) {
            snmpCommunityStrings = inputMsg.nextToken();
          } else {
            System.out.println("Usage:DellSSDiscovery -timeout <timeout> " +
                               "-server <serverType> -hostIp <hostIp> " +
                               "-hostName <hostName> -port <port> " +
                               "-snmpCommunity <snmpCommunity>");
            return null;
          }

          String[] temp = new String[2];

          temp[0] = "Format:name=serverType,hostIp,hostName,portNo,isPassive";
          temp[1] = null;
	
	 // A missing, empty or none community list returns the header with a null second entry and
	 // sends no query.
	 if ((snmpCommunityStrings == null) ||
              (snmpCommunityStrings.equals("")) ||
              (snmpCommunityStrings.equals("none")))
                        return temp;

                if (snmpCommunityStrings.indexOf(":") < 0) {
                        //This is the case where we have just
                        //one commString
                        communityStrings = new String[1];
                        communityStrings[0] = (snmpCommunityStrings).trim();
                } else {
                        //This is the case where we have more than
                        //one commStrings specified.
                        StringTokenizer data = new StringTokenizer(snmpCommunityStrings,":");
                        communityStrings = new String[data.countTokens()];

                        for (int i = 0; i < communityStrings.length; i++) {
                                communityStrings[i] = (data.nextToken()).trim();
                        }
                }

               // Stops at the first community whose query succeeds and leaves lhs non-empty; if
               // none does, temp[1] stays null.
               for (int commNo=0; commNo < communityStrings.length; commNo++) {
                        boolean isReachable = runSnmpCmdForOid(DellSSDiscoveryOid,hostIp,timeOut,communityStrings[commNo]);
                        if (isReachable) {
                                if ((lhs != null) && (lhs.length > 0)) {
                                        // For server type T and host h this gives
                                        // T:h:NULL=T,hostIp,h,NULL,no.
                                        temp[1] = serverType + ":" +
                                                  hostName + ":" + "NULL" +
                                                  "=" + serverType + ","+
                                                  hostIp+","+hostName+","+
                                                  "NULL,no";
                                        break;
                                }
                        }
                }
	return temp;
	}
}
