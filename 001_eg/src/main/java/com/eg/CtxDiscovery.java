/*
 * Parses a fixed-order option string, probes each listed TCP port on one host with a bounded wait,
 * and returns discovery lines, one per port, with null where the port did not answer. startTest
 * fills the timeOut, serverType, hostIp and portNos fields, which doesSocketExist and the row
 * building then read, so timeOut must be parsed before any probe runs. Each probe is a
 * HelperThread whose public done and status flags are polled from the calling thread. When a
 * listed port answers, a second probe of IMAport picks which of two server labels that row gets.
 */
package com.eg;

import java.util.StringTokenizer;

public class CtxDiscovery{
	EgDateInfo dateInfo=new EgDateInfo();
	String hostName,serverType,hostIp;

	/**
	 * Extra port probed after a listed port answers; a reply selects the first label in the row,
	 * no reply the second.
	 */
	private int IMAport = 2512;

	int timeOut;
	int[] portNos;
	String[] output;
	/**
	 * Holds the most recent probe only; each doesSocketExist call replaces it.
	 */
	HelperThread helperThread;

        public static void main(String args[]){
                CtxDiscovery ctxDiscoveryObj = new CtxDiscovery();
                String[] outFile = ctxDiscoveryObj.startTest("-timeout 2000 -server Atg_server -hostIp 192.168.10.28 -hostName mf -port 1494");
		for (int i = 0; i<outFile.length;i++){
			System.out.println(outFile[i]);
		}
        }

         /**
          * Options must come in the order -timeout, -server, -hostIp, -hostName, -port, each
          * followed by its value. A wrong flag prints a message and returns null, while a missing
          * token or a non-numeric number throws from nextToken or parseInt.
          */
         public String[] startTest(String confMsg) {
		StringTokenizer argToken= new StringTokenizer(confMsg," ");
		String tempChar = argToken.nextToken();

		if (tempChar.equals("-timeout") ) {
		timeOut = Integer.parseInt(argToken.nextToken());
		} else {
		   System.out.println("please pass the proper argument");
		   return null;
		}

		tempChar = argToken.nextToken();
		if (tempChar.equals("-server") ) {
		serverType = new String(argToken.nextToken());
		} else {
		   System.out.println("please pass the proper argument");
                   return null;
		}

		tempChar = new String(argToken.nextToken());
		if (tempChar.equals("-hostIp") ) {
		hostIp = new String(argToken.nextToken());
		} else {
		   System.out.println("please pass the proper argument");
                   return null;
		}

		// the host name is only used for the output lines, not stored in the field
		String hostNameArg;
		tempChar = new String(argToken.nextToken());
		if (tempChar.equals("-hostName") ) {
                hostNameArg = new String(argToken.nextToken());
		}else {
		   System.out.println("please pass the proper argument");
                   return null;
		}

		tempChar = new String(argToken.nextToken());
		if (tempChar.equals("-port") ) {
		String temp = argToken.nextToken();
		// A port value of NULL, in any letter case, skips all probing and returns only the header
		// line.
		if (temp.equalsIgnoreCase("NULL") ){
		output=new String[1];
        	output[0]="Format:name=serverType,hostIp,hostName,portNo,isPassive";
	        return output;
		}
		// For example "1494:2598" gives portNos {1494, 2598}; each piece is trimmed before
		// parsing.
		if( temp.indexOf(":") != -1){
                                     //This is the case where we have more than
                                     //one port specified.
                        StringTokenizer portToken = new StringTokenizer(temp,":");
                        int numOfPorts = portToken.countTokens();
                        portNos = new int[numOfPorts];

                        for (int i = 0; i < numOfPorts; i++) {
                        portNos[i] = Integer.parseInt((portToken.nextToken()).trim());
                        }
                } else {
                        portNos=new int[1];
                        portNos[0]= Integer.parseInt(temp.trim());
                }

		}else {
		   System.out.println("please pass the proper argument");
                   return null;
		}

                // Slot 0 holds the header, so the row for port i goes to slot i+1.
                output=new String[portNos.length+1];
                output[0]="Format:name=serverType,hostIp,hostName,portNo";

		int imaChecks = 0;
		boolean imaStatus = false;
		for (int i = 0; i < portNos.length; i++) {
				if (doesSocketExist(hostIp, portNos[i])) {
				
				// imaChecks is not changed anywhere here, so this test holds on every pass and
				// IMAport is probed again for each listed port that answers.
				if (imaChecks == 0){
				imaStatus = doesSocketExist(hostIp, IMAport);
				}

				if(imaStatus) {
				// For port 1494 on host mf this gives label:mf:1494=label,hostIp,mf,1494,no.
				output[i+1] = new String("Citrix_MF_XP:"+hostNameArg+":"+portNos[i]+"="+"Citrix_MF_XP,"+hostIp+","+hostNameArg+
                                                                                                        ","+portNos[i]+","+"no");
				} else {
				output[i+1] = new String("Citrix_MF:"+hostNameArg+":"+portNos[i]+"="+"Citrix_MF,"+hostIp+","+hostNameArg+
                                                                                                        ","+portNos[i]+","+"no");
				}
				} else {
				output[i+1]=null;
				}
		}
		return output;

        }

         /**
          * Polls the helper's done flag with sleeps that double from 5 ms and are cut to the time
          * left. With timeOut 2000 the sleeps are 5, 10, 20, 40, 80, 160, 320, 640, then 725
          * instead of 1280, so waiting ends at exactly 2000 ms and false is returned if the helper
          * is still running.
          */
         public boolean doesSocketExist(String hostIp, int portNo) {
                helperThread = new HelperThread(hostIp, portNo, timeOut);

                long timeElapsed = 0;
                long tryAgainAfter = 5;
                while( true ) {
                        suspendForPeriod(tryAgainAfter);
                        if( helperThread.done ){
                                return helperThread.status;
                        }

                        timeElapsed += tryAgainAfter;
                        if( timeElapsed >= timeOut) {
                                // On timeout the helper is interrupted and dropped, and the port
                                // counts as closed.
                                helperThread.interrupt();
                                Thread.currentThread().yield();
                                helperThread=null;
                                return false;
                        }

                        tryAgainAfter *= 2;
                        if( (timeOut - timeElapsed) < tryAgainAfter )
                                tryAgainAfter = timeOut - timeElapsed;
                        if( tryAgainAfter <=0 )
                        {
                                helperThread.interrupt();
                                Thread.currentThread().yield();
                                helperThread=null;
                                return false;
                        }
                }
        }
        /**
         * An interrupted sleep is swallowed, so polling resumes at once.
         */
        private void suspendForPeriod(long period) {
                try{
                        Thread.sleep(period);
                }
                catch( Exception e ){}
        }
}
