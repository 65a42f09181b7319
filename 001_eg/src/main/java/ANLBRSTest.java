/*
 * Collects per-real-service load-balancer statistics over SSH and reports them as twelve measures
 * per service on each poll. Each computeMeasures call opens or reuses a JSch session and shell
 * channel, sends the enable command, password and a statistics command, then copies the shell
 * output to a log file under the agent install directory. The same file is read back line by line
 * and parsed as a small state machine into one 16-entry list per service name. Counters are turned
 * into deltas against the previous poll's parsed data kept in preHash, so the first poll reports
 * only the non-delta values. A per-service dynamic-info string is also built with a shared field
 * separator.
 */
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Extends GenericTest, which supplies targetHost, entity, reportingName, getValueForParam,
 * addNewMeasure and logToErrorFile as used below.
 */
public class ANLBRSTest extends GenericTest  {
        
		/**
		 * SSH login name from the ssh_userName parameter, passed to connect by getSession.
		 */
		String userName = "";
        String password = "";
	    String portNumber = "";
	    /**
	     * Enable password sent right after the "en" command; computeMeasures blanks it when it is
	     * null, empty or "None", so a bare newline is sent instead.
	     */
	    String enPassword = "";
	    /**
	     * Cached across polls; getSession only builds a new one when this is null or no longer
	     * connected.
	     */
	    Session session;
	    /**
	     * Cached shell channel; the "exit" sent at the end of each command batch closes it, so
	     * getChannel normally opens a fresh one on the next poll.
	     */
	    ChannelShell channel;
	    /**
	     * Numeric form of portNumber, parsed once in the constructor and used by connect.
	     */
	    int port;
	    /**
	     * Divisor turning byte deltas into KB in getDiff, e.g. a delta of 3072 bytes becomes 3.0.
	     */
	    protected static final double BYTES_TO_KB = 1024.0;
	    /**
	     * Static, so every instance shares it; computeMeasures rebuilds it from the install
	     * directory and reportingName on each call.
	     */
	    private static String outputFilePath = null;
	    /**
	     * Same path as outputFilePath; readChannelOutput deletes and rewrites it, and
	     * readDataFromLog reads it back.
	     */
	    File tmpFile = null;
	   
	    //intialization
	    public Hashtable realDDHash = new Hashtable();
	    /**
	     * Replaced by a new list for each reported service, so after a poll it holds only the last
	     * service's string.
	     */
	    public ArrayList ddList = new ArrayList();
	    /**
	     * Snapshot of the previous poll's parsed data, keyed by service name with the same
	     * 16-entry layout; an empty table means no earlier poll, which switches reporting to the
	     * all -5 counter branch.
	     */
	    Hashtable preHash = new Hashtable();
	    /**
	     * Static separator placed between dynamic-info fields; filled once lazily in the
	     * constructor.
	     */
	    private static String fieldSep = new String("");
	    /**
	     * Separate String object used only as a lock, so the lazy setup of fieldSep is not done
	     * twice by constructors running at the same time.
	     */
	    private static String fieldSepLock = new String("x");
       
	    /**
	     * Reads the SSH parameters before anything else; Integer.parseInt throws
	     * NumberFormatException if ssh_port is not a whole number, so a bad port stops
	     * construction.
	     */
	    public ANLBRSTest(final String[] args) {
	        super(args);
	        this.userName = getValueForParam("ssh_userName");
	        this.password = getValueForParam("ssh_password");
	        this.enPassword = getValueForParam("ssh_enable_Password");
	        this.portNumber = getValueForParam("ssh_port");
	        this.port=Integer.parseInt(portNumber);
	        isNewDynamicInfoTest = true; 
	        needAgentlessDD = true;
	        // Twelve matches the size of both measure lists built in computeMeasures.
	        this.setMeasureCount(12);

	        // Double-checked setup: the outer test skips locking once the separator is set, and
	        // the inner test stops a second thread that waited on the lock from fetching it again.
	        if (fieldSep.length() == 0) {
                synchronized(fieldSepLock) {
                    if ( fieldSep.length() == 0 ) {
                         fieldSep = new EgTesterInfo("agent").getDDSeparator1();
                    }
                }
            }  
	    }
       
        /**
         * Runs one poll: execute the CLI commands, parse the captured output into
         * realServiceDataHash, then report measures and dynamic info per service and save the
         * parsed table as the baseline for the next poll. The props argument is not read here. Any
         * uncaught exception is logged and ends the poll without reporting further services.
         */
        public void computeMeasures(Hashtable props) {
        	   outputFilePath = new StringBuffer().append( com.eg.EgInstallInfo.getInstallDir() ).append("/agent/logs/").append(reportingName).append("_ANLBRSTestLog").toString();
               tmpFile = new File(outputFilePath);
        	try {     // main try 
                    // True while lines between a "Real service" header and the point where all
                    // twelve metric lines have been seen are being parsed; metric lines outside
                    // that window are ignored.
                    boolean realServiceStatusStart = false;
                    boolean mainHealthCheck = false;
                    // Each of these flags lets only the first matching line of a service block set
                    // its value, so repeated lines in one block cannot overwrite it.
                    boolean maxConnCount = false;
                    boolean currentConnCount = false;
                    boolean outstandingConnCount = false;
                    boolean totalHits = false;
                    boolean totalBytesIn = false;
                    boolean totalBytesOut = false;
                    boolean totalPacketsIn = false;
                    boolean totalPacketsOut = false;
                    boolean avgBandWidthIn = false;
                    boolean avgBandWidthOut = false;
                    boolean avgResponseTime = false;
                    // -5 marks a value that was not found or could not be parsed; getDiff treats
                    // any negative value as unknown.
                    double dMaxConnCount = -5;
                    double dCurrentConnCount = -5;
                    double dOutstandingConnCount = -5;
                    double dTotalHits = -5;
                    double dTotalBytesIn = -5;
                    double dTotalBytesOut = -5; 
                    double dTotalPacketsIn =-5; 
                    double dTotalPacketsOut = -5;
                    double dAvgBandWidthIn = -5;
                    double dAvgBandWidthOut = -5;
                    double dAvgResponseTime = -5;
                    double dServiceStatus = -5;
                    String virtualServiceName = null;
                    String virtualServiceIpAddress = null;
                    String virtualServicePort = null;
                    String serviceStatusStatus = null;
                    String serviceOperationStatus = null;
                    String mainHealthCheckStatus = null;
                    Hashtable realServiceDataHash = new Hashtable();            
               
                    // With no target host there is nothing to poll, so no commands are sent and no
                    // measures are added.
                    if(targetHost == null || targetHost.equals("")){    
                        return;
                    }
                
                    if(enPassword == null || enPassword.equals("") || enPassword.equalsIgnoreCase("None"))
                         enPassword =  "";
               
                    // "en" is special-cased by sendCommands, which follows it with the enable
                    // password.
                    ArrayList cmd = new ArrayList();
                    cmd.add("en");
                    cmd.add("show statistics slb real all");
                    // Blocks until the shell closes after "exit", so the log file is complete
                    // before it is read back on the next line.
                    executeCLICommands(cmd);
                    ArrayList logData = readDataFromLog();
                    if(logData != null && logData.size() > 0) {
                        String thisLine = null;
                        for(int i = 0;  i < logData.size() ; i++) {
                            thisLine = (String)logData.get(i);
                            if(thisLine == null || thisLine.trim().length() <= 0)
                                continue;
                        
                            // Header lines start a new service block, e.g. "Real service web1 <ip>
                            // 80 UP <op-state>", which must split into exactly seven whitespace
                            // tokens.
                            if(thisLine.trim().startsWith("Real service") || (thisLine.trim().indexOf("Real service") > -1)  && (realServiceStatusStart == false)) {
                                ArrayList serverNameStatusList = splitData(thisLine,"None",1,7);
                                // Cleared before the token check so that a malformed header leaves
                                // no name from the previous block to be stored against its
                                // metrics.
                                virtualServiceName = null;  
                                virtualServiceIpAddress = null;  
                                virtualServicePort = null;
                                serviceStatusStatus = null;
                                serviceOperationStatus = null;
                                dServiceStatus = -5;
                                if(serverNameStatusList != null && serverNameStatusList.size() == 7) {
                                    String firstString = (String)serverNameStatusList.get(0);
                                    String secondString = (String)serverNameStatusList.get(1);
                                    if(firstString.equals("Real") || (firstString.indexOf("Real") > -1) && secondString.equals("service")) {
                                        virtualServiceName = (String)serverNameStatusList.get(2);
                                        virtualServiceIpAddress = (String)serverNameStatusList.get(3);
                                        virtualServicePort = (String)serverNameStatusList.get(4);
                                        serviceStatusStatus = (String)serverNameStatusList.get(5);
                                        serviceOperationStatus = (String)serverNameStatusList.get(6);
                                        // Status UP gives code 1 and DOWN gives 2; any other word
                                        // leaves -5, and such services are skipped when measures
                                        // are reported.
                                        if(serviceStatusStatus != null && serviceStatusStatus.trim().length() > 0) {
                                            if(serviceStatusStatus.trim().equals("UP")) {
                                                dServiceStatus = 1;
                                            }   
                                            else if(serviceStatusStatus != null && serviceStatusStatus.trim().equals("DOWN")) {
                                                dServiceStatus = 2;
                                            }
                                        }
                                        // Combines both states for display, e.g. UP and an
                                        // operation state X give "UP-X".
                                        serviceStatusStatus = new StringBuffer().append(serviceStatusStatus).append("-").append(serviceOperationStatus).toString();
                                        realServiceStatusStart = true;
                                        // Resets every flag and value so that a new block starts
                                        // without carrying numbers from the previous service.
                                        mainHealthCheck = false;
                                        maxConnCount = false;
                                        currentConnCount = false;
                                        outstandingConnCount = false;
                                        totalHits = false;
                                        totalBytesIn = false;
                                        totalBytesOut = false;
                                        totalPacketsIn = false;
                                        totalPacketsOut = false;
                                        avgBandWidthIn = false;
                                        avgBandWidthOut = false;
                                        avgResponseTime = false;
                                        dMaxConnCount = -5;
                                        dCurrentConnCount = -5;
                                        dOutstandingConnCount = -5;
                                        dTotalHits = -5;
                                        dTotalBytesIn = -5;
                                        dTotalBytesOut = -5; 
                                        dTotalPacketsIn = -5; 
                                        dTotalPacketsOut = -5;
                                        dAvgBandWidthIn = -5;
                                        dAvgBandWidthOut = -5;
                                        dAvgResponseTime = -5;
                                        mainHealthCheckStatus = null;
                                    }
                                }
                            }
                            else {
                                try {
                                // when realServiceSatatus is true
                                    if (realServiceStatusStart == true) {
                                        // Expects "Main health check: a b STATUS d": splitting on
                                        // ':' must give exactly two parts, and the right part
                                        // exactly four words, of which the third is kept. The
                                        // while loop runs at most once because both tokens are
                                        // consumed on the first pass.
                                        if(thisLine.trim().startsWith("Main health check:") && mainHealthCheck == false) {
                                             StringTokenizer mainHealthChkTok = new StringTokenizer(thisLine,":");
                                             while( mainHealthChkTok.countTokens() == 2) {
                                                    String firstString = mainHealthChkTok.nextToken();
                                                    String secondString = mainHealthChkTok.nextToken();
                                                    if(firstString != null && firstString.trim().equals("Main health check")) {
                                                        StringTokenizer mainHealthChkTokSub = new StringTokenizer(secondString);
                                                        if(mainHealthChkTokSub.countTokens() == 4) {
                                                            mainHealthChkTokSub.nextToken();
                                                            mainHealthChkTokSub.nextToken();
                                                            mainHealthCheckStatus = mainHealthChkTokSub.nextToken();
                                                            mainHealthChkTokSub.nextToken();
                                                            mainHealthCheck = true;
                                                            break;
                                                        }
                                                    }
                                             }
                                        }
                                        // Each counter line is "Label: number"; getDataForService
                                        // returns -5 when the number is missing or the line splits
                                        // on ':' into more than two parts.
                                        if(thisLine.trim().startsWith("Max Conn Count:") && maxConnCount == false) {
                                            dMaxConnCount = getDataForService(thisLine,"Max Conn Count:", "None", 1, false);
                                            maxConnCount = true;
                                        }
                                        if(thisLine.trim().startsWith("Current Connection Count:") && currentConnCount == false) {
                                            dCurrentConnCount = getDataForService(thisLine,"Current Connection Count:", "None", 1, false);
                                            currentConnCount = true;
                                        }
                                        if(thisLine.trim().startsWith("Outstanding Request Count:") && outstandingConnCount == false) {
                                            dOutstandingConnCount = getDataForService(thisLine,"Outstanding Request Count:", "None", 1, false);
                                            outstandingConnCount = true;
                                        }
                                        if(thisLine.trim().startsWith("Total Hits:") && totalHits == false) {
                                            dTotalHits = getDataForService(thisLine,"Total Hits:", "None", 1, false);
                                            totalHits = true;
                                        }
                                        if(thisLine.trim().startsWith("Total Bytes In:") && totalBytesIn == false) {
                                            dTotalBytesIn = getDataForService(thisLine,"Total Bytes In:", "None", 1, false);
                                            totalBytesIn = true;
                                        }
                                        if(thisLine.trim().startsWith("Total Bytes Out:") && totalBytesOut == false) {
                                           dTotalBytesOut = getDataForService(thisLine,"Total Bytes Out:", "None", 1, false);
                                           totalBytesOut = true;
                                        }
                                        if(thisLine.trim().startsWith("Total Packets In:") && totalPacketsIn == false) {
                                            dTotalPacketsIn = getDataForService(thisLine,"Total Packets In:", "None", 1, false);
                                            totalPacketsIn = true;
                                        }
                                        if(thisLine.trim().startsWith("Total Packets Out:") && totalPacketsOut == false) {
                                            dTotalPacketsOut = getDataForService(thisLine,"Total Packets Out:", "None", 1, false);
                                            totalPacketsOut = true;
                                        }
                                        // Bandwidth and response-time lines carry a unit after the
                                        // number, and the value is kept only if the unit word
                                        // matches exactly ("bps" or "ms"); otherwise it stays -5.
                                        if(thisLine.trim().startsWith("Average Bandwidth In:") && avgBandWidthIn == false) {
                                            dAvgBandWidthIn = getDataForService(thisLine,"Average Bandwidth In:", "bps", 1, true);
                                            avgBandWidthIn = true;
                                        }
                                        if(thisLine.trim().startsWith("Average Bandwidth Out:") && avgBandWidthOut == false) {
                                            dAvgBandWidthOut = getDataForService(thisLine,"Average Bandwidth Out:", "bps", 1, true);
                                            avgBandWidthOut = true;
                                        }    
                                        if(thisLine.trim().startsWith("Average Response time:") && avgResponseTime == false) {
                                            dAvgResponseTime = getDataForService(thisLine,"Average Response time:", "ms", 1, true);
                                            avgResponseTime = true;
                                        }
                                        // Once all twelve items are found the block is closed, so
                                        // later lines are ignored until the next "Real service"
                                        // header.
                                        if(mainHealthCheck == true && maxConnCount == true && currentConnCount == true && outstandingConnCount == true && totalHits == true && totalBytesIn == true && totalBytesOut == true && totalPacketsIn == true 
                                            && totalPacketsOut == true && avgBandWidthIn == true && avgBandWidthOut == true && avgResponseTime == true) {
                                            realServiceStatusStart = false;
                                        }
                    
                                        // Runs after every parsed line, so the stored list is
                                        // rebuilt with the values found so far and the last line
                                        // of the block leaves the most complete version. A later
                                        // block with the same name replaces the earlier one.
                                        if((virtualServiceName != null && virtualServiceName.trim().length() > 0) && (virtualServiceIpAddress != null && virtualServiceIpAddress.trim().length() > 0) && 
                                            (virtualServicePort != null && virtualServicePort.trim().length() > 0) && (serviceStatusStatus != null && serviceStatusStatus.trim().length() > 0) && 
                                            (virtualServiceName != null && virtualServiceName.trim().length() > 0) && (mainHealthCheckStatus != null && mainHealthCheckStatus.trim().length() > 0)) { 
                                            // Fixed layout used by the reporting code and by
                                            // preHash: 0 ip, 1 port, 2 status text, 3 health
                                            // status, 4 status code, 5 max conn, 6 current conn, 7
                                            // outstanding, 8 hits, 9 bytes in, 10 bytes out, 11
                                            // packets in, 12 packets out, 13 bandwidth in, 14
                                            // bandwidth out, 15 response time.
                                            ArrayList realServiceDataList = new ArrayList();
                                            realServiceDataList.add(virtualServiceIpAddress);
                                            realServiceDataList.add(virtualServicePort);
                                            realServiceDataList.add(serviceStatusStatus);
                                            realServiceDataList.add(mainHealthCheckStatus);
                                            realServiceDataList.add(new Double(dServiceStatus));
                                            realServiceDataList.add(new Double(dMaxConnCount));
                                            realServiceDataList.add(new Double(dCurrentConnCount));
                                            realServiceDataList.add(new Double(dOutstandingConnCount));
                                            realServiceDataList.add(new Double(dTotalHits));
                                            realServiceDataList.add(new Double(dTotalBytesIn));
                                            realServiceDataList.add(new Double(dTotalBytesOut));
                                            realServiceDataList.add(new Double(dTotalPacketsIn));
                                            realServiceDataList.add(new Double(dTotalPacketsOut));
                                            realServiceDataList.add(new Double(dAvgBandWidthIn));
                                            realServiceDataList.add(new Double(dAvgBandWidthOut));
                                            realServiceDataList.add(new Double(dAvgResponseTime));
                                            realServiceDataHash.put(virtualServiceName,realServiceDataList);
                                        }
                                    }
                                } catch(Exception e) {
                                    // Closes the current block on a parse error so that no further
                                    // metric lines are attached to it; parsing picks up again at
                                    // the next header.
                                    realServiceStatusStart = false;
                                    e.printStackTrace();
                                    System.out.print(new StringBuffer().append(entity).append(",Exception occur in the parse the data ").append(e.toString()).append(",for host-").append(targetHost).toString());
                                }    
                            }
                        }
                    }     
                    else {
                        // Reached when the log file was empty or could not be read, for example
                        // when the SSH login or the command run failed.
                        System.out.print(new StringBuffer().append(entity).append(",ArrayList size is Empty or less than zero ").append(cmd).append(",for host-").append(targetHost).toString());
                        logToErrorFile("Error", new StringBuffer().append(",ArrayList size is Empty or less than zero ").append(cmd).append("").toString(), new StringBuffer().append("for").append(targetHost).toString());
					}
                    if((realServiceDataHash != null && !realServiceDataHash.isEmpty() && realServiceDataHash.size() > 0)){
                        Enumeration realServiceDataHashKeys = realServiceDataHash.keys();
                        while(realServiceDataHashKeys != null && realServiceDataHashKeys.hasMoreElements()) {
                            String virtualServiceNameString = (String)realServiceDataHashKeys.nextElement();
                            ArrayList realServiceDataList = (ArrayList)realServiceDataHash.get(virtualServiceNameString);
                            String vIpAddress = (String)realServiceDataList.get(0);
                            String vServicePort = (String)realServiceDataList.get(1);
                            String vServiceStatus = (String)realServiceDataList.get(2);
                            String vHealthCheckStatus = (String)realServiceDataList.get(3);
                            double vStstus = ((Double)realServiceDataList.get(4)).doubleValue();
                            // Only services whose header status was UP or DOWN are reported.
                            if(vStstus != 1 && vStstus != 2) { 
                                continue;
                            }
                            if((vStstus == 1 || vStstus == 2) && (vServiceStatus != null && vServiceStatus.trim().length() > 0)) {
                                   // Connection counts are gauges and are reported as read, not as
                                   // deltas.
                                   double maxConnCountDiff = ((Double)realServiceDataList.get(5)).doubleValue();
                                   double currentConnCountDiff = ((Double)realServiceDataList.get(6)).doubleValue();
                                   double outstandingsConnDiff = ((Double)realServiceDataList.get(7)).doubleValue();
                                   double pre = -5;
                                   double cur = -5;
                                   // Deltas are computed once any earlier poll left data; a
                                   // service new since then has no entry, so its pre values stay
                                   // -5 and getDiff returns -5 for each.
                                   if(preHash != null && !preHash.isEmpty() && preHash.size() > 0) {
                                     cur = ((Double)realServiceDataList.get(8)).doubleValue();
                                     double cur1 = ((Double)realServiceDataList.get(9)).doubleValue();
                                     double cur2 = ((Double)realServiceDataList.get(10)).doubleValue();
                                     double cur3 = ((Double)realServiceDataList.get(11)).doubleValue();
                                     double cur4 = ((Double)realServiceDataList.get(12)).doubleValue();
                                     double cur5 = ((Double)realServiceDataList.get(13)).doubleValue();
					                 double cur6 = ((Double)realServiceDataList.get(14)).doubleValue();
                                     double cur7 = ((Double)realServiceDataList.get(15)).doubleValue();
                                    
                                     double pre1 = -5;
                                     double pre2 = -5;
                                     double pre3 = -5;
                                     double pre4 = -5;
                                     if(preHash.containsKey(virtualServiceNameString)) {
					                       ArrayList preRealServiceDataList = (ArrayList)preHash.get(virtualServiceNameString);
                                           pre = ((Double)preRealServiceDataList.get(8)).doubleValue();
                                           pre1 = ((Double)preRealServiceDataList.get(9)).doubleValue();
                                           pre2 = ((Double)preRealServiceDataList.get(10)).doubleValue();
                                           pre3 = ((Double)preRealServiceDataList.get(11)).doubleValue();
                                           pre4 = ((Double)preRealServiceDataList.get(12)).doubleValue();
                                     }
                                     // Hits and packet deltas are raw counts; bytes in and out
                                     // (flag true) are converted to KB, e.g. 5120 now and 2048
                                     // before give 3.0.
                                     double diff = getDiff(cur, pre, false);
                                     double diff1 = getDiff(cur1, pre1, true);
                                     double diff2 = getDiff(cur2, pre2, true);
                                     double diff3 = getDiff(cur3, pre3, false);
                                     double diff4 = getDiff(cur4, pre4, false);
                                     String dynamicTreeData = "";
                                     String pollTimeElapsed = "";
                                     String linkChanged = "";
                                     // The dynamic info carries the current Total Hits value and
                                     // its delta since the last poll; negative values become "-"
                                     // below.
                                     double curDyn = cur;
                                     double curDynTime = diff;
                                     if (curDyn >= 0) 
                                         pollTimeElapsed =  String.valueOf(curDyn);
                                     if (curDynTime >= 0) 
                                         linkChanged = String.valueOf(curDynTime);
                                         if(vIpAddress == null || vIpAddress.trim().length() == 0)
                                             vIpAddress = "-";
                                         if(vServicePort == null || vServicePort.trim().length() == 0)
                                             vServicePort = "-";
                                        if(vServiceStatus == null || vServiceStatus.trim().length() == 0)
                                             vServiceStatus = "-";
                                         if(vHealthCheckStatus == null || vHealthCheckStatus.trim().length() == 0)
                                             vHealthCheckStatus = "-";
                                        if(pollTimeElapsed == null || pollTimeElapsed.trim().length() == 0)
                                             pollTimeElapsed = "-";
                                         if(linkChanged == null || linkChanged.trim().length() == 0)
                                             linkChanged = "-";    
				                    // Six fields joined by fieldSep: ip, port, status text, health
				                    // status, current hits and hits delta, each replaced by "-"
				                    // when empty.
				                    dynamicTreeData = new StringBuffer().append(vIpAddress).append(fieldSep).append(vServicePort).append(fieldSep).append(vServiceStatus).append(fieldSep).append(vHealthCheckStatus).append(fieldSep).append(pollTimeElapsed).append(fieldSep).append(linkChanged).toString();
                                     if(dynamicTreeData != null) {
                                        ddList = new ArrayList();
                                        ddList.add(dynamicTreeData);
                                        realDDHash.put(virtualServiceNameString,ddList);
                                     }
                                     // Twelve measures in order: status code, three connection
                                     // gauges, five counter deltas, then bandwidth in, bandwidth
                                     // out and response time as read.
                                     ArrayList measureList1 = new ArrayList();
                                     measureList1.add(new Double(vStstus));
                                     measureList1.add(new Double(maxConnCountDiff));
                                     measureList1.add(new Double(currentConnCountDiff));
                                     measureList1.add(new Double(outstandingsConnDiff));
                                     measureList1.add(new Double(diff));
                                     measureList1.add(new Double(diff1));
                                     measureList1.add(new Double(diff2));
                                     measureList1.add(new Double(diff3));
                                     measureList1.add(new Double(diff4));
                                     measureList1.add(new Double(cur5));
                                     measureList1.add(new Double(cur6));
                                     measureList1.add(new Double(cur7));
                                     System.out.println(new StringBuffer().append(entity).append(",measureList1====>").append(measureList1).append(",key===>").append(virtualServiceNameString).toString());
                                     addNewMeasure(virtualServiceNameString,measureList1);
                                     } else {
                                        // First poll: no baseline yet, so every counter delta and
                                        // also the bandwidth and response-time values are reported
                                        // as -5.
                                        ArrayList measureList2 = new ArrayList();
                                        measureList2.add(new Double(vStstus));
                                        measureList2.add(new Double(maxConnCountDiff));
                                        measureList2.add(new Double(currentConnCountDiff));
                                        measureList2.add(new Double(outstandingsConnDiff));
                                        measureList2.add(new Double(-5));
                                        measureList2.add(new Double(-5));
                                        measureList2.add(new Double(-5));
                                        measureList2.add(new Double(-5));
                                        measureList2.add(new Double(-5));
                                        measureList2.add(new Double(-5));
                                        measureList2.add(new Double(-5));
                                        measureList2.add(new Double(-5));
                                        System.out.println(new StringBuffer().append(entity).append(",measureList2====>").append(measureList2).toString());
                                        addNewMeasure(virtualServiceNameString,measureList2);
                                    }
                                }
                            }
                            // Hashtable.clone copies the table but not the lists, which are newly
                            // built on every poll anyway. Skipped when no service was parsed, so
                            // the earlier baseline stays.
                            preHash = (Hashtable)realServiceDataHash.clone();
                        }
                    }    
                    catch(Exception e) {
                        e.printStackTrace();
                        System.out.print(new StringBuffer().append(entity).append(",Exception occur in the computeMeasure,").append(e.toString()).append(",for host-").append(targetHost).toString());
                    }
               
                }
        /**
         * Returns current minus previous, divided by 1024 when flag is set. It returns -5 when the
         * previous value is unknown (negative) or the counter went down, e.g. current 100 and
         * previous 250 gives -5, so a counter reset never yields a negative delta.
         */
        private double getDiff(double current, double previous, boolean flag) {
                double diff = -5;
                if( (previous >= 0) && (current >= previous) ) {
                    diff = current - previous;
                    if(flag) {
                        diff = diff/BYTES_TO_KB;
                    }
                }
			 return diff;
		}
        /**
         * Parses the number after input's label. The line must split on ':' into exactly two parts
         * whose left side, trimmed, equals input without its trailing colon. With flag1 set the
         * right side must be exactly "number unit" with the unit equal to flag, e.g. " 2048 bps"
         * gives 2048; otherwise the whole right side is parsed. Only result 1 is handled; any
         * other value, or any mismatch, gives -5.
         */
        private double getDataForService(String thisLine,String input,
				String flag, int result, boolean flag1) {
			double value = -5;
			try {
				if ((result == 1)&& (thisLine != null)
						&& (thisLine.trim().length() > 0)
						&& (thisLine.trim().startsWith(input))) {
					ArrayList tempList = splitData(thisLine, ":", 2, 2);
					if (tempList != null && tempList.size() == 2) {
						String key = (String) tempList.get(0);
						String tempValue = (String) tempList.get(1);
						String tempVal = input.substring(0,input.length() - 1);
						if ((key != null) && (key.trim().equals(tempVal))) {
							if (flag1) {
								ArrayList valueList = splitData(tempValue,"None", 1, 2);
								if ((valueList != null)&& (valueList.size() == 2)) {
									String firstValue = (String) valueList.get(0);
									String secondValue = (String) valueList.get(1);
									if ((secondValue != null)&& (secondValue.equals(flag)))
										value = changeMyType(firstValue, 1);
								}
							} else
								value = changeMyType(tempValue, 1);
						}
					}
				}
			} catch (Exception e) {
				value = -5;
				e.printStackTrace();
				System.out.println(new StringBuffer().append(entity).append
                                (",Exception occur in getDataForService:").append(e.toString()).append
                                (",for host-").append(targetHost).toString());
			}
			return value;
		}
        /**
         * Converts text to a double when result is 1, giving -5 for null, blank or non-numeric
         * text; Double.parseDouble accepts the leading space left after the colon split.
         */
        private double changeMyType(String firstValue,int result) {
				double value = -5;

				if (result == 1) {
					try {
						if ((firstValue != null) &&(firstValue.trim().length() > 0))
							value = Double.parseDouble(firstValue);
						else
							value = -5;
						

					} catch (Exception e) {
						value = -5;
						e.printStackTrace();
						System.out.println(new StringBuffer().append(entity).append(",Exception occur in changeMyType:").append(e.toString()).append(",for host-").append(targetHost).toString());
					}
				}

				return value;
			}
        /**
         * Splits thisLine on whitespace (result 1) or on any character of flag (result 2) and
         * returns the tokens only when there are exactly count of them; otherwise, or for any
         * other result value, it returns an empty list. StringTokenizer merges runs of delimiters,
         * so no empty tokens appear.
         */
        private ArrayList splitData(String thisLine,String flag,int result,int count){
            ArrayList list = new ArrayList();
            try {
                if(result == 1) {  // for space or tab
                    StringTokenizer st = new StringTokenizer(thisLine);
                    if(st.countTokens() == count) {
                        while(st.hasMoreTokens())
                            list.add(st.nextToken());
                     }
                }
                else if(result == 2) { // split on the given delimiter
                    StringTokenizer st = new StringTokenizer(thisLine,flag);
                    if(st.countTokens() == count) {
                        while(st.hasMoreTokens())
                            list.add(st.nextToken());
                    }
                }
                }
                catch(Exception e) {
                    e.printStackTrace();
					System.out.print(new StringBuffer().append(entity).append(",Exception occur in splitData:").append(e.toString()).append(",for host-").append(targetHost).toString());
                }
            return list;
        }
        /**
         * Sending must come before reading: the reader loops until the channel closes, which
         * happens only after the "exit" that sendCommands writes last.
         */
        private void executeCLICommands(ArrayList cmds){
            try {
                 ChannelShell channel = getChannel();
                 System.out.println("Sending commands...");
				 sendCommands(channel, cmds);
				 readChannelOutput(channel);
				 System.out.println("Finished sending commands!");
               }
			   catch(Exception e) {
				e.printStackTrace();
                System.out.println(new StringBuffer().append(entity).append(",An error ocurred during executeCLICommands: ").append(e.toString()).append(",for host-").append(targetHost).toString());
			}
        }
        /**
         * Copies all shell output to tmpFile, replacing any earlier contents. Available bytes are
         * checked before the closed state, so data still buffered when the channel closes is
         * written out before the loop ends. It sleeps 100 ms between empty checks.
         */
        private void readChannelOutput(ChannelShell channel) { 
            byte[] buffer = new byte[5024];
            try {
                 if(tmpFile.exists()) {
                     tmpFile.delete();
                 }
                 BufferedWriter writer = new BufferedWriter(new FileWriter(tmpFile));
                 InputStream in = channel.getInputStream();
                 String line = "";
                 while (true){
                     if (in.available() > 0) {
                    	 // Reads at most the buffer length; each chunk is decoded with the
                    	 // platform default charset.
                    	 int i = in.read(buffer, 0, 5024);
					     
                         if (i >= 0) {
                             writer.write((new String(buffer, 0, i))); 
                             // Loops straight back while data keeps arriving, with no sleep.
                             continue;
					     }
                     }
                     if (channel.isClosed()) {
                         break;
                     }
                    
                     try {
                    	 Thread.sleep(100);
                       }
                     catch (Exception ee) {
                         ee.printStackTrace();
                         System.out.println(new StringBuffer().append(entity).append(",Exception occur in thread method:").append(ee.toString()).append(",for host-").append(targetHost).toString());
                        }
                     }
                 writer.close();
           }
           catch (Exception e) {
				e.printStackTrace();
				System.out.println(new StringBuffer().append(entity).append(",Error while reading channel output:").append(e.toString()).append(",for host-").append(targetHost).toString());
		     }
        }
        /**
         * Reads back the file written by readChannelOutput, one list entry per line; on any error,
         * such as a missing file, it returns the lines read so far, often none.
         */
        public ArrayList readDataFromLog() {
            ArrayList out = new ArrayList();
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(new StringBuffer().append(com.eg.EgInstallInfo.getInstallDir()).append("/agent/logs/").append(reportingName).append("_ANLBRSTestLog").toString())));
                String line = null;
                while((line = in.readLine()) != null) {
                    out.add(line);
                }
			   in.close();
            }catch(Exception e) {
                e.printStackTrace();
                System.out.println(new StringBuffer().append(entity).append(",Exception occur in read data from readDataFromLog:").append(e.toString()).append(",for host-").append(targetHost).toString());
            }
            return out;
        }
        /**
         * Each command is sent followed by an extra newline from println, so an empty line goes
         * after each one. The enable password follows "en" on its own line, and "exit" at the end
         * makes the remote shell close the channel.
         */
        private void sendCommands(ChannelShell channel,ArrayList cmds) {
            try {
                 PrintStream stream = new PrintStream(channel.getOutputStream());
                 String tmp = null;
                
                 for(int i = 0; i < cmds.size(); i++) {
                    tmp = (String)cmds.get(i);
                    if(tmp.trim().equals("en")) {
                         stream.print(new StringBuffer().append(tmp).append("\n").toString());
                         stream.println(new StringBuffer().append(enPassword).append("\n").toString());
                        }
                    else 
                         stream.println(new StringBuffer().append(tmp).append("\n").toString());
                    }
                    stream.println("exit");
                    stream.flush();
            }catch(Exception e) {
                e.printStackTrace();
                System.out.println(new StringBuffer().append(entity).append(",Error while sending commands:").append(e.toString()).append(",for host-").append(targetHost).toString());
             }
        }
        /**
         * Opens a shell channel without a pseudo-terminal only when the cached one is missing or
         * disconnected. On failure the error is logged and the cached value is returned, which may
         * be null or unconnected.
         */
        private ChannelShell getChannel() {
            try {
                 if(channel == null || channel.isConnected() == false) {
                     try {
                         channel = (ChannelShell)getSession().openChannel("shell");
                         channel.setPty(false);
                        
                         channel.connect();
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                            System.out.println(new StringBuffer().append(entity).append(",Error while opening channel:").append(e.toString()).append(",for host-").append(targetHost).toString());
                        }
                    }
            }catch(Exception e) {
                e.printStackTrace();
                System.out.println(new StringBuffer().append(entity).append(",Exception occur in channel creation,").append(e.toString()).append(",for host-").append(targetHost).toString());
            }
				
            return channel;
        }
        /**
         * Reuses the cached session while connected; otherwise connect builds a new one and also
         * stores it in the session field.
         */
        private Session getSession() {
            try {
                 if(session == null || session.isConnected() == false) {
                    session = connect(targetHost, userName, password);
                 }
            }catch(Exception e) {
                e.printStackTrace();
                System.out.println(new StringBuffer().append(entity).append(",Exception occur in session creation").append(e.toString()).append(",for host-").append(targetHost).toString());
            }
            return session;
        }
        /**
         * Uses the configured port. Setting StrictHostKeyChecking to "no" lets JSch connect
         * without a matching known-hosts entry. Errors are only logged, so the returned session
         * may be null or unconnected.
         */
        private Session connect(String host, String user, String pass) {
            JSch jsch = new JSch();

            try {
                 session = jsch.getSession(user, host, port); // configured ssh port
                 Properties config = new Properties();
                 config.put("StrictHostKeyChecking", "no");
                 session.setConfig(config);
                 session.setPassword(pass);
				 System.out.println(new StringBuffer().append("Connecting SSH to ").append(host).append(" - Please wait for few seconds... ").toString());
				 session.connect();
				 System.out.println("Connected!");
            }
            catch(Exception e) {
                e.printStackTrace();
		        System.out.println(new StringBuffer().append(entity).append(",An Error occurred while connecting to ").append(host).append(": ").append(e.toString()).toString());
            }
            return session;
        }
    
	    /**
	     * Runs a single poll from the command line with an empty property table.
	     */
	    public static void main(String[] args) { 
            ANLBRSTest aiLBRTest = new ANLBRSTest(args);
            try {
                Hashtable h = new Hashtable();
                aiLBRTest.computeMeasures(h);
             } catch(Exception e) {
                 e.printStackTrace();
                 System.out.println(new StringBuffer().append("Exception occur in the main method of the Array real service test:").append(e.toString()).toString());
            }  
        }
	}
