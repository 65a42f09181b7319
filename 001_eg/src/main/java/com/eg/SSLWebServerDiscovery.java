/*
 * Detects which web server answers HTTPS on one or more ports of a host and turns each hit into a
 * discovery line of the form "type:host:port=type,ip,host,port,isPassive". startTest parses a
 * fixed-order argument string and then probes each port in turn through doesConnectionExist. That
 * method starts a fresh SSLWebServerHelperThread per port and polls its volatile done, status and
 * server-type flags until they are set or a time budget derived from the timeout runs out. The
 * flags it copies back decide which lines startTest adds for that port.
 */
package com.eg;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Gets the WebServer Details IIS, Apache,WebLogic,JRun,Citrix_Nfuse,Xen
 */
public class SSLWebServerDiscovery {

    String hostIp, hostName, serverType;

    /**
     * Ports parsed from the -port value, in the order given; startTest probes them in this order.
     */
    int[] portNos;

    String[] output;

    /**
     * Overwritten from the helper each time a probe finishes, and read by startTest only right
     * after a probe that returned true, so each port's lines reflect that port's own probe.
     */
    private boolean isIIS, isApache, isNfuse, isWebLogic, isJRun, isXen, isXD;

    /**
     * Socket timeout in milliseconds from -timeout; the helper uses 90% of it for its socket and
     * URL timeouts, and doesConnectionExist scales it into the overall wait budget.
     */
    int timeOut;

    /**
     * Helper for the probe in progress; replaced for every port and set to null once a probe times
     * out.
     */
    SSLWebServerHelperThread sh;

    /**
     * Runs one sample probe and prints the returned lines; the argument string shows the required
     * flag order.
     */
    public static void main(String[] args) {

        SSLWebServerDiscovery sD = new SSLWebServerDiscovery();

        String arg1 = "-timeout 250 -server Web_server -hostIp 192.168.10.23 -hostName 192.168.10.20 -port 8443";

        String[] str = sD.startTest(arg1);

        for (int i = 0; i < str.length; i++) {
            System.out.println(str[i]);
        }

    }

    /**
     * Intial function to get the details
     * 
     * @return string array
     */

    public String[] startTest(String arg) {

        // Arguments must come as five flag/value pairs in this exact order: -timeout, -server,
        // -hostIp, -hostName, -port; a wrong flag prints a message and returns null, while a
        // missing value makes the tokenizer throw NoSuchElementException.
        ArrayList output_vector = new ArrayList();

        // isPassive is never changed, so every line ends in "no"; webServer holds the -hostName
        // value used in each line.
        String webServer = null, isPassive = "no";

        StringTokenizer st = new StringTokenizer(arg, " ");

        if ((new String(st.nextToken())).equals("-timeout")) {
            // A non-numeric timeout throws NumberFormatException out of this method.
            timeOut = Integer.parseInt(st.nextToken());
        } else {
            System.out.println("please pass the proper argument");
            return null;
        }


        if ((new String(st.nextToken())).equals("-server")) {
            serverType = new String(st.nextToken());
        } else {
            System.out.println("please pass the proper argument");
            return null;

        }

        if ((new String(st.nextToken())).equals("-hostIp")) {
            hostIp = new String(st.nextToken());
        } else {
            System.out.println("please pass the proper argument");
            return null;
        }

        if ((new String(st.nextToken())).equals("-hostName")) {
            webServer = new String(st.nextToken());
        } else {
            System.out.println("please pass the proper argument");
            return null;
        }

        if ((new String(st.nextToken())).equals("-port")) {
        	
            String temp = st.nextToken();
            // "-port NULL" (any case) skips probing and returns only a format line, which lacks
            // the isPassive column.
            if(temp.equalsIgnoreCase("NULL"))
            {
            	output = new String[1];
                String data = "Format:name=serverType,hostIp,hostName,portNo";
                output[0] = data;
                return output;
            }
            else
            {
	            // "80:8443" becomes {80, 8443}; a value without a colon such as "8443" becomes
	            // {8443}; each part must parse as an int.
	            if(temp.indexOf(":") != -1)
	            {
	            	StringTokenizer portst = new StringTokenizer(temp, ":");
	            	int portToken = portst.countTokens();
	            	portNos = new int [portToken];
	            	for(int p=0;p<portToken;p++)
	            		portNos[p] = Integer.parseInt((portst.nextToken()).trim());
	            }
	            else
	            {
	            	portNos = new int [1];
	            	portNos[0] = Integer.parseInt(temp.trim());
	            }
            }
        }

        else {
            System.out.println("please pass the proper argument");
            return null;
        }

        output_vector.add("Format:name=serverType,hostIp,hostName,portNo,isPassive");
        for(int j=0;j<portNos.length;j++)
        {
	        // A port whose probe fails or times out adds no line at all.
	        if (doesConnectionExist(hostIp,portNos[j])) {
	
	            
	            if (isIIS)
	                output_vector.add("IIS_ssl_server:" + webServer + ":"
	                        + portNos[j] + "=" + "IIS_ssl_server,"
	                        + hostIp + "," + webServer + ","
	                        + portNos[j] + ","  + isPassive);
	            if (isApache)
	                output_vector.add("Apache_web_server:" + webServer
	                        + ":" + portNos[j] + "="
	                        + "Apache_web_server," + hostIp + ","
	                        + webServer + "," + portNos[j] + ","
	                        + isPassive);
	
	
	            if (isWebLogic)
	                output_vector.add("WebLogic_server:" + webServer + ":"
	                        + portNos[j] + "=" + "WebLogic_server,"
	                        + hostIp + "," + webServer + ","
	                        + portNos[j] + "," + isPassive);
	            if (isJRun)
	                output_vector.add("JRun_server:" + webServer + ":"
	                        + portNos[j] + "=" + "JRun_server," + hostIp
	                        + "," + webServer + "," + portNos[j] + ","
	                        + isPassive);
	            if (isNfuse)
	                output_vector.add("Citrix_Nfuse_server:" + webServer + ":"
	                        + portNos[j] + "=" + "Citrix_Nfuse_server,"
	                        + hostIp + "," + webServer + ","
	                        + portNos[j] + "," + isPassive);
	            // The two Xen lines use the literal NULL in place of the port number.
	            if (isXen) {
	                output_vector.add("Xen_virtual_server:" + webServer + ":"
	                        + "NULL" + "=" + "Xen_virtual_server,"
	                        + hostIp + "," + webServer + "," + "NULL"
	                        + "," + isPassive);
	                output_vector.add("Xen_desktop_server:" + webServer + ":"
	                        + "NULL" + "=" + "Xen_desktop_server," + hostIp
	                        + "," + webServer + "," + "NULL" + ","
	                        + isPassive);
	            }
	            if (isXD)
	                output_vector.add("Citrix_XenDesktop_server:" + webServer + ":"
	                        + portNos[j] + "=" + "Citrix_XenDesktop_server,"
	                        + hostIp + "," + webServer + ","
	                        + portNos[j] + "," + isPassive);
	
	            // The generic line uses the caller's serverType and is added whenever none of IIS,
	            // WebLogic, JRun, Xen or XD is set, so it also appears next to an Apache or Nfuse
	            // line.
	            if ( !isIIS && !isWebLogic && !isJRun && !isXen && !isXD)
	                output_vector.add(serverType + ":" + webServer + ":"
	                        + portNos[j] + "=" + serverType + "," + hostIp
	                        + "," + webServer + "," + portNos[j] + ","
	                        + isPassive);
	        }
        }

        String[] result = new String[output_vector.size()];

        for (int i = 0; i < output_vector.size(); i++) {
            result[i] = (String) output_vector.get(i);
        }

        return result;
    }

    /**
     * Starts the helper thread and checks the connection status
     * 
     * @return boolean value indicating status
     */

    private boolean doesConnectionExist(String ip, int port) {
        long time_left;

        // The helper's constructor calls start(), so the probe is already running when this
        // returns.
        sh = new SSLWebServerHelperThread(ip, port, timeOut);

        long currentInterval = 5;

        long timeOutTime;

        // Worked budget: a timeout of 250 gives 1000 ms to wait; 2000 gives 4000 ms.
        if (timeOut <= 1000) // ping timeout= sockettimeout*4
            timeOutTime = ((long) timeOut * 4);
        else
            // ping timeout= sockettimeout*2
            timeOutTime = ((long) timeOut * 2);

        time_left = timeOutTime;

        while (true) {
            // Sleeps before the first check so the helper has time to connect.
            suspendForPeriod(currentInterval);

            // The server-type flags are copied only when the helper has finished, so they are
            // never read half-set.
            if (sh.done) {
                // Do house keeping
                isIIS = sh.isIIS;
                isApache = sh.isApache;
                isNfuse = sh.isNfuse;
                isWebLogic = sh.isWebLogic;
                isJRun = sh.isJRun;
                isXen = sh.isXen;
                isXD = sh.isXD;
                return (sh.status);
            }
            time_left -= currentInterval;
            // Socket has to timeout if it has not, time to cleanup.
            if (time_left <= 0) {
                // The helper is interrupted and dropped; if it keeps running, its results are
                // never read, because the next probe builds a new helper.
                sh.interrupt();
                Thread.currentThread().yield();
                // Things could be screwed, but nothing more can be done, system
                // is pathetic.
                sh = null;
                return (false);
            }

            // Waits grow 5, 10, 15 and then stay at 15 ms, so a finished probe is noticed within
            // about 15 ms.
            currentInterval *= 2;
            if (currentInterval > 15)
                currentInterval = 15;

            // Shortens the last wait so the total never exceeds the budget; with 3 ms left the
            // next sleep is 3 ms.
            if ((time_left - currentInterval) < 0) {
                // Cant afford to wait the whole interval, reduce it to time
                // left
                currentInterval = time_left;
            }

            // Now time left >= currentInterval in any case
            if (currentInterval <= 0)
                break;

        }
        // We timed out.
        sh.interrupt();
        Thread.currentThread().yield();
        // Things could be screwed, but nothing more can be done, system is
        // pathetic.
        sh = null;
        return (false);
    }

    /**
     * Suspends the thread for the specified interval N milliseconds
     */

    private void suspendForPeriod(long period) {
        try {
            // An interrupted sleep is ignored and simply ends the wait early.
            Thread.sleep(period);
        } catch (Exception e2) {
        }
    } // end of function suspendForPeriod

}
