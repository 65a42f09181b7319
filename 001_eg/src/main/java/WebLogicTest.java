/*
 * Collects one set of performance figures per run for the application server on targetHost. It
 * reports throughput, percent heap used, execute queue length, total heap in MB and free heap in
 * MB through the inherited result-set calls. The constructor turns command-line options into
 * connection, SNMP and SSL settings. executeTest then settles the server version, either from the
 * arguments or from a background helper thread in discovery, and picks a data source from it. For
 * version 6 and up, returnMeasures fetches one delimited stats line, and request counters kept
 * from earlier runs turn totals into rates. For version 5, SNMP subtree walks fill the shared
 * lhs/rhs arrays, which assignLhsAndRhs and assignRhs copy into index-aligned lists.
 */
import com.eg.EgURLEncoder;
import com.eg.IPV6Helper;
import com.eg.snmpgetsubtree;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.net.ssl.SSLSocketFactory;

/**
 * One instance is built per invocation from the argument array. Its fields carry state between the
 * constructor, executeTest and the SNMP and HTTP helpers.
 */
public class WebLogicTest extends EgTest
{
    /**
     * Holds the OID of the most recent runSnmpCmdForOid call, so that the failure message can name
     * it.
     */
    private String mibName = "";
    /**
     * SNMP timeout in seconds, passed to snmpgetsubtree. It is distinct from the millisecond field
     * timeout, which bounds the HTTP worker and discovery waits.
     */
    int timeOut = 10;

    public String community = "public";
    public String username = "none";
    public String authPass = "none";
    public String authType = "none";
    public String snmpVersion = "v1";

    public String encryptType = "none";
    public String encryptPass = "none";
    public boolean isEncryptionEnabled = false;
    /**
     * Used only to build the text of the SNMP failure message; the " -t <seconds> " suffix is
     * appended in the constructor.
     */
    private String snmpWalkCmd = "snmpgetsubtree";
    /**
     * Page path appended to url in WAR mode. executeTest switches it to the JMX page when useJMX
     * is set.
     */
    private String uri = "egurkha/egurkhaTest.jsp";
    private String user   = "system";
    private String password = "weblogic";
    private int version = 0;
    /**
     * The raw "-useWarFile" value. Only "Yes" or "true", in any case, keeps b_useWarFile true; any
     * other value selects the command-execution path in returnMeasures.
     */
    private String s_useWarFile = "Yes";
    private boolean b_useWarFile =true;
    /**
     * Set from "-weblogicJarLocation" and always ends in "/weblogic.jar" once that option is
     * given. It stays empty otherwise.
     */
    private String weblogicJarLoc = "";
    // t3, or t3s when SSL is enabled
    private String protocol             = "t3";

    /**
     * Version-5 SNMP subtrees. The three server-table OIDs are walked against indexNumber, and the
     * three listen-table OIDs against listenIndex.
     */
    private static String wlsServerNameOid  = ".1.3.6.1.4.1.140.600.20.1.10";
    private static String wlsServerHeapUsedPctOid  = ".1.3.6.1.4.1.140.600.20.1.65";
    private static String wlsServerCurrQLenOid  = ".1.3.6.1.4.1.140.600.20.1.70";
    private static String wlsServerTPNameOid = ".1.3.6.1.4.1.140.600.20.1.75";
    private static String listenServerNamesOid = ".1.3.6.1.4.1.140.600.30.1.5";
    private static String listenServerPortsOid = ".1.3.6.1.4.1.140.600.30.1.20";
    private static String listenServerIpsOid = ".1.3.6.1.4.1.140.600.30.1.15";

    /**
     * Bytes per megabyte (1048576), used to turn heap byte counts into MB; for example 536870912
     * bytes gives 512.0.
     */
    private static double MBtoB = 1024*1024;

    /**
     * Column positions in the result set. The five values 0 to 4 match numOutputFields = 5 set in
     * the constructor.
     */
    private static int throughputIndex = 0;
    private static int pctHeapUsedIndex = 1;
    private static int executeQLenIndex = 2;
    private static int totalHeapIndex = 3;
    private static int heapFreeIndex = 4;
    private String ipAddress= null;
    private int portNumber= 0;


    /**
     * Version-5 per-server values, overwritten for each matching server before they are added to
     * the result set.
     */
    private long tPut = 0;
    private long heapUsedPct = 0;
    private long lenOfExecQ = 0;

    /**
     * Parallel arrays from the last runSnmpCmdForOid: lhs[k] is the index suffix after the OID and
     * rhs[k] is its value. Both are null after a walk that returned nothing.
     */
    private String[] lhs;
    private String[] rhs;
    /**
     * Runs since the last version-5 server discovery; 0 means discovery happens on this run.
     */
    private int reRun = 0;
    private int reDiscoveryCount = 12; // servers are rediscovered every 12 runs
    private String snmpPortNo = "5000";
    private boolean isSsl = false;

    /**
     * Version-5 lists. serverName, throughput, pctHeapUsed and currQLength share positions with
     * indexNumber, and listenNames, listenPorts and listenIps share positions with listenIndex.
     */
    ArrayList serverName;
    ArrayList indexNumber;
    ArrayList throughput;
    ArrayList pctHeapUsed;
    ArrayList currQLength;
    ArrayList listenIndex;
    ArrayList listenNames;
    ArrayList listenPorts;
    ArrayList listenIps;
    /**
     * Request total from the previous egWLPerf-style run; -1 means there is no baseline yet, so
     * the next run reports -1 throughput.
     */
    long prevRequests = 0;

    private WebLogicHelperThread sh;
    /**
     * Millisecond limit for checkForTimeout and discovery. It is set to 2 *
     * EgConfigInfo.msecPerMin in the constructor.
     */
    private long timeout;

    int discCount = 0;
    private boolean isWindowsOS = false;
    private String url = "";
    private String server = "";
    /**
     * Raw "-encryptPass" value; only "true", in any case, makes the constructor pass password
     * through EgCrypt.encrypt.
     */
    private String encryptPassFlag = null;
    private String tempHost = "";
	/**
	 * Maps each request-count name from a newPerformance-style line to its last count, so that
	 * each run can take per-name deltas.
	 */
	private Hashtable prevReqMap = new Hashtable();
    /**
     * True for version 9 and up. It selects the JMX page in WAR mode.
     */
    boolean useJMX = false;

    /**
     * Reads options only when args starts with "-host <name>". Any option that lacks its value
     * prints a usage line and returns at once, skipping the SSL, URL and timeout setup below.
     */
    public WebLogicTest(String args[])
    {
        super(args);
        numOutputFields = 5;
        isDynamicInfoTest = true;

        String strSSL = "";
        if (args.length >= 2 && args[0].equalsIgnoreCase("-host")) // getting targethost
        {
            targetHost = new String(args[1]);

            // A first pass reads only "-snmpversion", so that the v3-only options in the second
            // pass are recognised wherever "-snmpversion" appears.
            if (args.length > 2) // getting snmp version
            {
                for (int i = 2; i < args.length; i++)
                {
                    if (args[i].equalsIgnoreCase("-snmpversion"))
                    {
                        i++;
                        if (i >= args.length)
                        {
                            System.err.println("Usage: EgSnmpTest -host <targetHost> -port <Port> -snmpPort <snmpPort> -snmpCommunity <community>");
                            return;
                        }
                        else
                        {
                            snmpVersion = new String(args[i]);
                        }
                    }
                }
            }

            if (args.length > 2)
            {
                for (int i = 2; i < args.length; i++)
                {
                    if (args[i].equalsIgnoreCase("-version"))
                    {
                        i++;
                        // "none" leaves version at 0, which makes executeTest call discovery.
                        // Otherwise everything from the first dot on is dropped, so "10.3" becomes
                        // 10; text that still fails to parse also gives 0.
                        if (i < args.length && !args[i].equalsIgnoreCase("none"))
                        {
                            String aStr = args[i];
                            int x = aStr.indexOf(".");
                            if(x >= 0)
                            aStr = aStr.substring(0,x);

                            try {
                                version = Integer.parseInt(aStr);
                            } catch (Exception e) {
                                version=0;
                            }
                        }
                    }
                    else if(args[i].equalsIgnoreCase("-port"))
                    {
                        i++;
                        if (i >= args.length)
                        {
                            System.err.println("Usage:WebLogicTest -host <targetHost> -port <port> -snmpPort <snmpPort> -snmpCommunity <community> ");
                            return;
                        }
                        else
                        {
                            portNo = new String(args[i]);
                        }
                    }
                    else if(args[i].equalsIgnoreCase("-snmpPort"))
                    {
                        i++;
                        if (i >= args.length)
                        {
                            System.err.println("Usage:WebLogicTest -host <targetHost> -port <port> -snmpPort <snmpPort> -snmpCommunity <community> ");
                            return;
                        }
                        else
                        {
                            snmpPortNo = new String(args[i]);
                        }
                    }
                    else if (args[i].equalsIgnoreCase("-snmpCommunity"))
                    {
                        i++;
                        if (i >= args.length)
                        {
                            System.err.println("Usage: EgSnmpTest -host <targetHost> -port <Port> -snmpPort <snmpPort> -snmpCommunity <community>");
                            return;
                        }
                        else
                        {
                            community = new String(args[i]);
                        }
                    }
                    else if (args[i].equalsIgnoreCase("-url"))
                    {
                        i++;
                        if (i >= args.length)
                        {
                            System.err.println("Usage:WebLogicTest -host <targetHost> -port <port> -snmpPort <snmpPort> -snmpCommunity <community> ");
                            return;
                        }
                        else
                        {
                            url = new String(args[i]);
                        }
                    }
                    else if (args[i].equalsIgnoreCase("-server"))
                    {
                        i++;
                        if (i >= args.length)
                        {
                            System.err.println("Usage:WebLogicTest -host <targetHost> -port <port> -snmpPort <snmpPort> -snmpCommunity <community> ");
                            return;
                        }
                        else
                        {
                            server = new String(args[i]);
                        }
                    }

                    else if (args[i].equalsIgnoreCase("-uri"))
                    {
                        i++;
                        if (i >= args.length)
                        {
                            System.err.println("Usage:WebLogicTest -host <targetHost> -port <port> -snmpPort <snmpPort> -snmpCommunity <community> ");
                            return;
                        }
                        else
                        {
                            uri = new String(args[i]);
                        }
                    }
                     else if (args[i].equalsIgnoreCase("-user"))
                    {
                        i++;
                        if (i >= args.length)
                        {
                            System.err.println("Usage:WebLogicTest -host <targetHost> -port <port> -snmpPort <snmpPort> -snmpCommunity <community> ");
                            return;
                        }
                        else
                        {
                            user = new String(args[i]);
                        }
                    }
                     else if (args[i].equalsIgnoreCase("-password"))
                    {
                        i++;
                        if (i >= args.length)
                        {
                            System.err.println("Usage:WebLogicTest -host <targetHost> -port <port> -snmpPort <snmpPort> -snmpCommunity <community> ");
                            return;
                        }
                        else
                        {
                            password = new String(args[i]);
                        }
                    }

                    else if (args[i].equalsIgnoreCase("-ssl"))
                    {
                        i++;
                        if (i >= args.length)
                        {
                            System.err.println("Usage:WebLogicTest -host <targetHost> -port <port> -snmpPort <snmpPort> -snmpCommunity <community> ");
                            return;
                        }
                        else
                        {
                            strSSL = new String(args[i]);
                        }
                    }
                      else if (args[i].equalsIgnoreCase("-encryptPass"))
                    {
                        i++;
                        if (i >= args.length)
                        {
                            System.err.println("Usage:WebLogicTest -host <targetHost> -port <port> -snmpPort <snmpPort> -snmpCommunity <community> ");
                            return;
                        }
                        else
                        {
                            encryptPassFlag = args[i];
                        }
                    }
                    else if (args[i].equalsIgnoreCase("-egMeasHost"))
                    {
                        i++;
                        if (i >= args.length)
                        {
                            System.err.println("Usage:WebLogicTest -host <targetHost> -port <port> -snmpPort <snmpPort> -snmpCommunity <community> ");
                            return;
                        }
                        else
                        {
                            measurementHost =  args[i];
                        }
                    }
                    //For handling the local war deployment for WLS test
                    else if (args[i].equalsIgnoreCase("-useWarFile"))
                    {
                        i++;
                        if (i >= args.length)
                        {
                            System.err.println("Usage:WebLogicTest -host <targetHost> -port <port> -snmpPort <snmpPort> -snmpCommunity <community> -useWarFile <Yes/No>");
                            return;
                        }
                        else
                        {
                           s_useWarFile = args[i];
				   // Any value other than Yes or true, such as "No", turns WAR mode off.
				   if(s_useWarFile.equalsIgnoreCase("Yes") || s_useWarFile.equalsIgnoreCase("true")){
					b_useWarFile = true;
				}
				else{
					b_useWarFile = false;
				}
	
                        }
                    }
		    else if (args[i].equalsIgnoreCase("-weblogicJarLocation")){
                        i++;
                        if (i < args.length)
                        {
                            weblogicJarLoc =args[i];
                            // A path containing spaces arrives as several arguments. Following
                            // tokens are joined with single spaces until one starts with "-", and
                            // i is advanced past each one, so "C:\Program" "Files\bea" becomes
                            // "C:\Program Files\bea".
                            int tempIndex=i+1;
                            // the location may contain spaces and span several arguments
                            for(int j=tempIndex; j<args.length;j++){
                                if(!args[j].startsWith("-")){
                                    weblogicJarLoc = weblogicJarLoc+" "+args[j];
                                    i=i+1;
                                }else{
                                    break;
                                }
                            }

                              if(weblogicJarLoc ==null ||weblogicJarLoc.trim().length() ==0){
                                  weblogicJarLoc = "";
                              }

                               // The joined path goes through
                               // WLCommandExecute.findAndReplaceString with backslash and slash,
                               // and then "/weblogic.jar" is appended.
                               weblogicJarLoc = WLCommandExecute.findAndReplaceString(weblogicJarLoc,"\\","/");
                               weblogicJarLoc = weblogicJarLoc +"/weblogic.jar";
                          }
                     }else if(snmpVersion.equalsIgnoreCase("v3")){
                    if (args[i].equalsIgnoreCase("-authuser")) { //snmp version 3 user
                    i++;
                    if (i >= args.length)
                    {
                        System.err.println("Usage:\njava com/eg/snmpgetsubtree -o -w 2 -v 3 -u <username> -a <md5> -A <authpass> -x <encrypttype> -X <encryptpass> targethost oid");
                        return;
                    }
                    else
                    {
                        username = new String(args[i]);
                    }
                    }
                    if (args[i].equalsIgnoreCase("-authpass")) { //snmp version 3 auth password
                    i++;
                    if (i >= args.length)
                    {
                        System.err.println("Usage:\njava com/eg/snmpgetsubtree -o -w 2 -v 3 -u <username> -a <md5> -A <authpass> -x <encrypttype> -X <encryptpass> targethost oid");
                        return;
                    }
                    else
                    {
                        // The auth password arrives encrypted and is decoded with EgCrypt.decrypt
                        // before it is passed to snmpgetsubtree.
                        authPass = EgCrypt.decrypt(new String(args[i]));
                    }
                    }
                    if (args[i].equalsIgnoreCase("-authtype")) { //snmp version 3 auth types md5 and sha
                    i++;
                    if (i >= args.length)
                    {
                        System.err.println("Usage:\njava com/eg/snmpgetsubtree -o -w 2 -v 3 -u <username> -a <md5> -A <authpass> -x <encrypttype> -X <encryptpass> targethost oid");
                        return;
                    }
                    else
                    {
                        authType = new String(args[i]);
                    }
                    }
                    if (args[i].equalsIgnoreCase("-encryptflag")) { //snmp version 3 encryption flag
                        i++;
                        if (i >= args.length) {
                            System.err.println("Usage:\njava com/eg/snmpgetsubtree -o -w 2 -v 3 -u <username> -a <md5> -A <authpass> -x <encrypttype> -X <encryptpass> targethost oid");
                            return;
                        } else {
                            // Boolean parsing gives true only for "true" in any case, so any other
                            // value turns encryption off.
                            isEncryptionEnabled = new Boolean(args[i]).booleanValue();
                        }
                    }
                    // "-encrypttype" and "-encryptpassword" are recognised only once a
                    // "-encryptflag true" has come earlier in args.
                    if(isEncryptionEnabled)
                    {
                        if (args[i].equalsIgnoreCase("-encrypttype")) { //snmp version 3 encrypttypes AES or DES
                        i++;
                        if (i >= args.length)
                        {
                            System.err.println("Usage:\njava com/eg/snmpgetsubtree -o -w 2 -v 3 -u <username> -a <md5> -A <authpass> -x <encrypttype> -X <encryptpass> targethost oid");
                            return;
                        }
                        else
                        {
                            encryptType = new String(args[i]);
                        }
                        }
                        if (args[i].equalsIgnoreCase("-encryptpassword")) { // snmp version 3 encryptpassword
                        i++;
                        if (i >= args.length)
                        {
                            System.err.println("Usage:\njava com/eg/snmpgetsubtree -o -w 2 -v 3 -u <username> -a <md5> -A <authpass> -x <encrypttype> -X <encryptpass> targethost oid");
                            return;
                        }
                        else
                        {
                            encryptPass = EgCrypt.decrypt(new String(args[i]));
                        }
                        }

                    }
                    }
                    }
			}

                // Runs after all options are read, so the password is encrypted whichever order
                // "-password" and "-encryptPass" came in.
                if (encryptPassFlag != null && encryptPassFlag.equalsIgnoreCase("true")) {
                    password=  EgCrypt.encrypt(password, true);
                }
                // "true" or "yes", trimmed and in any case, enables SSL; any other or missing
                // "-ssl" value leaves it off.
                if (strSSL != null && (strSSL.trim().equalsIgnoreCase("true") || strSSL.trim().equalsIgnoreCase("yes"))) {
                    this.isSsl = true;
                } else {
                    this.isSsl = false;
                }
                // tempHost is the host as returned by IPV6Helper.getValidIPAddress. It is used
                // only to build the default URL below.
                tempHost = IPV6Helper.getValidIPAddress(targetHost);

                if (url != null && !url.equals ("")) {
                    url = url.toLowerCase();
                    if(this.isSsl == true){
                        if(url.indexOf("https") < 0)
                        {
                            url = findAndReplaceString(url, "http", "https");
                        }
                        protocol = "t3s";
                    }
                }
                else {

                    if(this.isSsl == true){

                        url  = "https://"+tempHost+":"+portNo;
                        protocol = "t3s";
                    }else{
                        url  = "http://"+tempHost+":"+portNo;
                        protocol = "t3";
                    }


                }

                // The "-timeout" name must match exactly in case, and the whole argument list is
                // scanned from the start. A value that is not a number throws
                // NumberFormatException out of the constructor.
                timeOut = 10; // default time out in seconds
                boolean isTimeoutArgPresent = false;
                if (args != null) {
                    for (int i = 0; i < args.length; i++) {
                        if (args[i].equals("-timeout")) {
                            timeOut = Integer.parseInt(args[i + 1]);
                            isTimeoutArgPresent = true;
                            break;
                        }
                    }
                }

                // Without "-timeout", the SNMPTIMEOUT system property is used. If it is set but
                // cannot be parsed, 10 is used.
                if (isTimeoutArgPresent == false) {
                    String valStr = System.getProperty("SNMPTIMEOUT");

                    if (valStr != null) {
                        int x = 10;
                        try {
                            x = Integer.parseInt(valStr);
                        } catch (Exception e) {
                        }
                        timeOut = x;
                    }
                }
                snmpWalkCmd = snmpWalkCmd + " -t " + timeOut + " ";

                // timeout is not set before this point, so the helper waits get the two-minute
                // default.
                if(timeout ==0){
                    timeout = 2 * EgConfigInfo.msecPerMin;//in mSeconds
                }

                // The isWindowsOS flag depends only on whether os.name contains "win".
                if (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0) {
                    isWindowsOS = true;
                }

            return;
        }
        else
        {
            // Without a leading "-host <name>", nothing is parsed and every field keeps its
            // default.
            System.err.println("Usage: WebLogicTest -host <targetHost> -port <Port> -snmpPort <snmpPort> -snmpCommunity <community> ");
            return;
        }
    }

    /**
     * Runs a single test cycle for the given arguments.
     */
    public static void main(String args[])
    {

        WebLogicTest nt = new WebLogicTest(args);
        nt.executeTest();
    }

    /**
     * Returns false only when an exception reaches the outer catch, for example a
     * NumberFormatException from parse or longParse. Every other outcome returns true after
     * updateAllResultSets, including runs that add no values.
     */
    public boolean executeTest()
    {
        try
        {
            initTest();
            // With no usable "-version", discovery asks the server. A result of 10 is treated as
            // 9, and a result of 0 falls through to the "unknown" branch below.
            if(version == 0)
            {
                version = discovery();
				
				if (version == 10) {
					version = 9;
					System.out.println("[WebLogicTest] couldn't find weblogic version hence assuming that weblogic version is 9 or above 9 for host " + targetHost);
					logToErrorFile("Info :","[WebLogicTest] couldn't find weblogic version hence assuming that weblogic version is 9 or above 9 for host " , targetHost);
					
				}
            }
            if(version >= 9)
            {
                useJMX = true;
            }
            // The JMX page replaces any "-uri" value for version 9 and up.
            if(useJMX){
                uri = "egurkha/egurkhaTestUsingJMX.jsp";
            }
            if (version >= 6)
            {

			String newPerformance = "eGurkhaNEWPERF";
			String egWLPerf = "eGurkhaWLPERF";
                // All values go under this one siteInfo key, built from siteName and the two
                // separators.
                String siteInfo = siteName + siteAndInfoSeparator + infoFieldSeparator;

                String measures = returnMeasures();
				
			// A line with the newPerformance prefix is expected as
			// "<prefix>:<queue>,<counts>,<heapSize>,<heapFree>[,...]". If there are not exactly
			// two ':' parts or fewer than four ',' fields, prevReqMap is cleared and no values are
			// added.
			if(measures != null && measures.startsWith(newPerformance)){
                    StringTokenizer tokenizer = new StringTokenizer(measures, ":");
                    if (tokenizer.countTokens() != 2 )
                    {
                         		 prevReqMap = new Hashtable();  
                            updateAllResultSets();
                            return true;

                    }
                    else{
                       String temp =  tokenizer.nextToken();
                       String stats = tokenizer.nextToken();
                       StringTokenizer tokenizer1 = new StringTokenizer(stats, ",");
                       if(tokenizer1.countTokens() < 4){

				   prevReqMap = new Hashtable();
                            updateAllResultSets();
                            return true;
                       }else{
                         String exeQlen = tokenizer1.nextToken();
                         String countsCurcUrl = tokenizer1.nextToken();
                         String heapSize = tokenizer1.nextToken();
                         String heapFree = tokenizer1.nextToken();
				 double totalRequest = 0;
                         double aHeapUsedPct = 0;
                         // For example heapSize 1000 and heapFree 250 give 100 - 25 = 75.0. A size
                         // of 0, or a missing size (parsed as -1), reports -5.
                         if(longParse(heapSize) > 0){
                         aHeapUsedPct = 100.0-((longParse(heapFree)*100.0)/longParse(heapSize));
                         }else{
                        aHeapUsedPct = -5;
                         }

				 		// An empty queue field gives -1. A non-numeric one throws and ends the run
				 		// with false.
				 		lenOfExecQ = parse(exeQlen);

				 	boolean isValid = false;
				        // Counts come as "name#count" pairs joined by '|'. Each pair adds (count -
				        // previous count) to totalValue, and negative deltas are skipped. For
				        // example, previous values a=40 and b=50 with current a=100 and b=50 give
				        // 60, and with timeSinceLastTest 30 that gives 2.0.
				        double aThroughput = 0;

				        // request counts come as name#count pairs separated by '|'
				        if(countsCurcUrl.indexOf("#") >= 0){
				          StringTokenizer tokenizer2 = new StringTokenizer(countsCurcUrl, "|");
				          double totalValue = 0;
				          long curValue = -1;
				          while (tokenizer2.hasMoreTokens()){
				          		boolean isValidObj = true;
				              String countDetail = tokenizer2.nextToken();
				              int index = countDetail.indexOf("#");
				              // Entries without '#' or with a non-numeric count are skipped, and
				              // they do not update prevReqMap.
				              if(index < 0){
				                 continue;
				              }
				              String mName = countDetail.substring(0,index);
				              String countStr = countDetail.substring(index + 1);

				              try{
				                   curValue = Long.parseLong(countStr);
				              }catch(Exception e){
				                  isValidObj = false;
				              }

				              if(!isValidObj){
				                  continue;
				              }

				            Long prevValueLong = (Long)prevReqMap.get(mName);

				            // The first time a name appears, its count is only stored as a
				            // baseline, so a run with no earlier baselines reports -5.
				            if(prevValueLong == null){
				                prevReqMap.put(mName,new Long(curValue));
				              }else{
				                  long prevValue = prevValueLong.longValue();
				                  long totRequestLocal = curValue - prevValue;
				                 if(totRequestLocal >= 0){
				                   isValid = true;
				                  totalValue = totalValue + totRequestLocal;
				                  }
				                 prevReqMap.put(mName,new Long(curValue));
				              }

				           }
				           // -5 is reported when no name had a non-negative delta, or when
				           // timeSinceLastTest is not positive.
				           if(!isValid || timeSinceLastTest <= 0){
				               aThroughput = -5;

				           }else{
				              aThroughput = totalValue/timeSinceLastTest;
				              if(aThroughput < 0){
				                  aThroughput = -5;
				              }
				           }

				        } else{
				                 aThroughput = -5;
				         }
                    // These stay -5 when the field was empty, which longParse turns into -1.
                    // Otherwise the byte counts are divided by MBtoB.
                    double aHeapSize = -5;
                    double alive_Threadpool_threadCount = -5;
                    if(longParse(heapSize) >= 0){
                        aHeapSize = longParse(heapSize)/MBtoB;
                    }if(longParse(heapFree) >= 0){
                    alive_Threadpool_threadCount = longParse(heapFree)/MBtoB;
                    }

		       addValueToResultSet(siteInfo, throughputIndex, aThroughput);
			addValueToResultSet(siteInfo, pctHeapUsedIndex, aHeapUsedPct);
			addValueToResultSet(siteInfo, executeQLenIndex, lenOfExecQ);
			addValueToResultSet(siteInfo, totalHeapIndex, aHeapSize);
		       // The value in the free-heap column is heapFree in MB, even though it is held in
		       // alive_Threadpool_threadCount.
		       addValueToResultSet(siteInfo, heapFreeIndex, alive_Threadpool_threadCount);

                    	}
                    }
            }else if(measures != null && measures.startsWith(egWLPerf)){
                    // A line with the egWLPerf prefix needs exactly two ':' parts and exactly four
                    // ',' fields. Anything else clears the baseline (prevRequests = -1) and adds
                    // no values.
                    StringTokenizer tokenizer = new StringTokenizer(measures, ":");
                    if (tokenizer.countTokens() != 2 )
                    {

                        prevRequests = -1;
                            updateAllResultSets();
                            return true;

                    }
                    else{
                       String temp =  tokenizer.nextToken();
                       String stats = tokenizer.nextToken();
                       StringTokenizer tokenizer1 = new StringTokenizer(stats, ",");
                       if(tokenizer1.countTokens() != 4){

                           prevRequests = -1;
                            updateAllResultSets();
                            return true;
                       }else{
                         String exeQlen = tokenizer1.nextToken();
                         String countsCurcUrl = tokenizer1.nextToken();
                         String heapSize = tokenizer1.nextToken();
                         String heapFree = tokenizer1.nextToken();
                         double aHeapUsedPct = 0;
                         // Unlike the other format, a non-positive heap size leaves the heap
                         // percentage at 0 instead of -5.
                         if(longParse(heapSize) > 0){
                         aHeapUsedPct = 100.0-((longParse(heapFree)*100.0)/longParse(heapSize));
                         }
                         lenOfExecQ = parse(exeQlen);
                        double aThroughput = 0;
                        // Throughput is (current total - prevRequests) / timeSinceLastTest. -1 is
                        // reported when there is no baseline, when timeSinceLastTest is 0 or -1,
                        // or when the total went down.
                        if((timeSinceLastTest != 0 && timeSinceLastTest != -1) && (prevRequests >=0)){
                                aThroughput =  ((longParse(countsCurcUrl)-prevRequests)/timeSinceLastTest);
                                if(aThroughput < 0){
                                 aThroughput = -1;
                                }
                        }else{
                            aThroughput = -1;
                        }

                        double aHeapSize = -5;
			    double alive_Threadpool_threadCount = -5;
                        if(longParse(heapSize) >= 0){
                             aHeapSize = longParse(heapSize)/MBtoB;
                        }if(longParse(heapFree) >= 0){
                        	alive_Threadpool_threadCount = longParse(heapFree)/MBtoB;
                        }
                        // Stores the current total as the next run's baseline. An empty field
                        // stores -1, which blocks the next rate.
                        prevRequests = longParse(countsCurcUrl);
			    	addValueToResultSet(siteInfo, throughputIndex, aThroughput);
			    	addValueToResultSet(siteInfo, pctHeapUsedIndex, aHeapUsedPct);
			    	addValueToResultSet(siteInfo, executeQLenIndex, lenOfExecQ);
			    	addValueToResultSet(siteInfo, totalHeapIndex, aHeapSize);
			    	addValueToResultSet(siteInfo, heapFreeIndex, alive_Threadpool_threadCount);
                      	}
   	
                    }
		}else{
              // When returnMeasures gives null, an empty string or an unknown prefix, nothing is
              // added and the egWLPerf baseline is cleared; prevReqMap is kept.
              prevRequests = -1;
              }
                }

            else if (version == 5)
            {

                // Discovery runs when reRun is 0. For example, runs 1 and 13 discover and runs 2
                // to 12 reuse the lists, because run 12 takes reRun from 11 to 12 and resets it to
                // 0.
                if (reRun == 0)
                {
                    findWlsServers();
                }
                // With no servers found, reRun stays 0 so that the next run tries discovery again.
                if(serverName.size() == 0)
                {
                    updateAllResultSets();
                    reRun = 0;
                    return true;
                }

                else
                {
                    reRun++;
                    if(reRun >= reDiscoveryCount)
                    {
                        reRun = 0;
                    }
                    // The stats must be fetched after findWlsServers, because assignRhs aligns
                    // them to indexNumber.
                    findWlsServerStats();
                    String siteInfo = null;
                    int isFound = 0;

                    // A server is reported only when a listen entry has the same name and its port
                    // string equals portNo exactly and parses above 0. For example, "7001" matches
                    // "-port 7001", but "07001" does not.
                    for (int i = 0; i < serverName.size(); i++)
                    {
                        for (int j = 0; j < listenNames.size(); j++)
                        {
                            if (((String)listenNames.get(j)).equals((String)serverName.get(i)))
                            {
                                // A listen port that is empty or not a number throws here and ends
                                // the run with false.
                                if (parse(listenPorts.get(j)) > 0 && ((String)listenPorts.get(j)).equals(portNo))
                                {
                                    siteInfo = siteName + siteAndInfoSeparator + infoFieldSeparator;

                                    // Both branches store the parsed value, so a missing stat
                                    // (parsed as -1) is reported as -1.
                                    String aStr = (String)throughput.get(i);
                                    long aLong = longParse(aStr);
                                    if (aLong > 0)
                                    {
                                        tPut = aLong;
                                    }
                                    else
                                    {
                                        tPut = aLong;
                                    }


                                    aStr = (String)pctHeapUsed.get(i);
                                    aLong = longParse(aStr);
                                    if (aLong > 0)
                                    {
                                        heapUsedPct = aLong;
                                    }
                                    else
                                    {
                                        heapUsedPct = aLong;
                                    }


                                    aStr = (String)currQLength.get(i);
                                    aLong = longParse(aStr);
                                    if (aLong > 0)
                                    {
                                        lenOfExecQ = aLong;
                                    }
                                    else
                                    {
                                        lenOfExecQ = aLong;
                                    }


                                    addValueToResultSet(siteInfo, throughputIndex, tPut);
                                    addValueToResultSet(siteInfo, pctHeapUsedIndex, heapUsedPct);
                                    addValueToResultSet(siteInfo, executeQLenIndex, lenOfExecQ);
                                    // The total-heap and free-heap columns are always 0.0 for
                                    // version 5.
                                    addValueToResultSet(siteInfo, totalHeapIndex,0.0);
                                    addValueToResultSet(siteInfo, heapFreeIndex,0.0);

                                }

                            }
                        }
                    }
                }
            }
            else
            {
                // Reached for versions 1 to 4, or when discovery returned 0; only
                // updateAllResultSets follows.
                System.out.println("WebLogic version number is unknown!");
            }
            updateAllResultSets();
            return true;
        }

        catch (Exception e)
        {
            // Any exception is logged and the run reports failure; already-added values are not
            // flushed.
            logToErrorFile("Error", "WebLogicTest===executeTest() methods...", e.toString());
            return false;
        }
    }

    /**
     * Rebuilds all discovery lists, so servers that have disappeared drop out. The listen table is
     * walked only when at least one server name was found.
     */
    public void findWlsServers(){

        indexNumber = new ArrayList();
        serverName = new ArrayList();
        listenIndex = new ArrayList();
        listenNames = new ArrayList();
        listenPorts = new ArrayList();
        listenIps = new ArrayList();
        // get the server names
        runSnmpCmdForOid(wlsServerNameOid); //.1.3.6.1.4.1.140.600.20.1.10
        // Fills both lists straight from the walk, so indexNumber[k] is the table index of
        // serverName[k].
        assignLhsAndRhs(indexNumber, serverName);

        if (serverName.size() > 0)
        {
            findListenEntries();
        }

    }

    /**
     * Each walk is lined up with indexNumber. A server missing from a walk gets "" at its
     * position, so the lists keep the same length as serverName.
     */
    public void findWlsServerStats(){

        runSnmpCmdForOid(wlsServerTPNameOid); //.1.3.6.1.4.1.140.600.20.1.75
        throughput = new ArrayList();
        assignRhs(throughput, indexNumber);
        runSnmpCmdForOid(wlsServerHeapUsedPctOid); //.1.3.6.1.4.1.140.600.20.1.65
        pctHeapUsed = new ArrayList();
        assignRhs(pctHeapUsed, indexNumber);
        runSnmpCmdForOid(wlsServerCurrQLenOid);
        currQLength = new ArrayList();
        assignRhs(currQLength, indexNumber);

    }

    /**
     * Names fill listenIndex and listenNames directly; ports and IPs are then aligned to
     * listenIndex.
     */
    public void findListenEntries(){

        runSnmpCmdForOid(listenServerNamesOid); //.1.3.6.1.4.1.140.600.30.1.5
        assignLhsAndRhs(listenIndex, listenNames);
        runSnmpCmdForOid(listenServerPortsOid); //.1.3.6.1.4.1.140.600.30.1.20
        assignRhs(listenPorts, listenIndex);
        runSnmpCmdForOid(listenServerIpsOid); //.1.3.6.1.4.1.140.600.30.1.15
        assignRhs(listenIps, listenIndex);

    }

    /**
     * Turns null or "" into -1 and everything else into an int. The argument must be a String, and
     * non-numeric text throws NumberFormatException.
     */
    private int parse(Object o1)
    {
        int num = 0;
        if ((String)o1 == null || ((String)o1).equals(""))
        {
            num = -1;
        }
        else
        {
            num = Integer.parseInt((String)o1);
        }

        return (num);
    }
    /**
     * Same rule as parse but returns a long: null or "" give -1, and other text must be a valid
     * long or it throws.
     */
    private long longParse(String val)
    {
        long num = 0;
        if (val==null || (val).equals(""))
        {
            num = -1;
        }
        else
        {
            num = Long.parseLong(val);
        }

        return (num);
    }

    /**
     * For each key in l, appends the rhs value whose lhs entry matches, or "" when none does, so
     * the result lines up with l. For example, l=["1","2"], lhs=["2"] and rhs=["80"] give
     * ["","80"]. lhs and rhs must come from a walk that found data.
     */
    public void assignRhs(ArrayList a, ArrayList l)
    {

        for (int i = 0; i < l.size(); i++)
        {
            boolean   flag = false;

            for (int j = 0; j < (lhs).length; j++)
            {

                if (lhs[j].equals((String)l.get(i)))
                {
                    a.add(rhs[j]);
                    flag = true;
                    break;
                }
            }

            if (flag == false)
            {
                a.add("");
            }
        }
    }
    /**
     * Copies the last walk's indices and values, in walk order, onto the two lists. The arrays
     * must be non-null, which means the last runSnmpCmdForOid must have found data.
     */
    public void assignLhsAndRhs(ArrayList lhsList, ArrayList rhsList)
    {

        for (int i = 0; i < lhs.length; i++)
        {
            lhsList.add(lhs[i]);
        }
        for (int i = 0; i < rhs.length; i++)
        {
            rhsList.add(rhs[i]);
        }
    }

    /**
     * Walks one OID subtree with snmpgetsubtree and leaves the parsed result in lhs and rhs.
     * Returns true only when at least one line began with the OID and contained '='; on an empty
     * walk it sets errorMsg and returns false with lhs and rhs null.
     */
    public boolean runSnmpCmdForOid(String mibName)
    {
        ArrayList subTree = null;
        String[] args = null;

        // Only "v1" and "v2" take the community-based form. Any other snmpVersion value takes the
        // v3 form, which adds the -x/-X pair when encryption is enabled.
        if (snmpVersion.equalsIgnoreCase ("v1") || snmpVersion.equalsIgnoreCase ("v2"))
        {
            args = new String[9];
            args[0] = "-p";
            args[1] = ""+snmpPortNo;
            args[2] = "-c";
            args[3] = community;
            args[4] = "-o";
            args[5] = "-v";
            if (snmpVersion.equalsIgnoreCase ("v1"))
            {
                args[6] = "1";
            }
            else
            {
                args[6] = "2";
            }
            args[7] = targetHost;
            args[8] = mibName;
        }
        else
        {
            if (!isEncryptionEnabled)
            {
                args = new String[15];
                args[0] = "-o";
                args[1] = "-w";
                args[2] = "2";
                args[3] = "-v";
                args[4] = "3";
                args[5] = "-p";
                args[6] = ""+snmpPortNo;
                args[7] = "-u";
                args[8] = username;
                args[9] = "-a";
                args[10] = authType;
                args[11] = "-A";
                args[12] = authPass;
                args[13] = targetHost;
                args[14] = mibName;
            }
            else
            {
                args = new String[19];
                args[0] = "-o";
                args[1] = "-w";
                args[2] = "2";
                args[3] = "-v";
                args[4] = "3";
                args[5] = "-p";
                args[6] = ""+snmpPortNo;
                args[7] = "-u";
                args[8] = username;
                args[9] = "-a";
                args[10] = authType;
                args[11] = "-A";
                args[12] = authPass;
                args[13] = "-x";
                args[14] = encryptType;
                args[15] = "-X";
                args[16] = encryptPass;
                args[17] = targetHost;
                args[18] = mibName;
            }


        }

        snmpgetsubtree t1 = new snmpgetsubtree(args, timeOut);
        subTree = t1.getSubTree();
        // Cleared first, so a failed walk cannot leave the previous OID's data in place.
        lhs = null;
        rhs = null;
        ArrayList values = new ArrayList();
        ArrayList mibInd = new ArrayList();
        this.mibName = mibName;

        if (subTree == null || subTree.size() <= 0)
        {
            errorMsg = new String("Failed to run " + snmpWalkCmd + " for " + reportingName + " with community " + community + " and MIB=" + this.mibName);
            System.out.println("From EgSnmpTest :" + errorMsg);
            return false;
        }

        // First parse the subtree and obtain the data
        String aStr;
        int len = subTree.size();
        for (int i = 0; i < len; i++)
        {
            // remove leading and trailing blank spaces
            aStr = ((String)subTree.get(i)).trim();

            // check if it starts with the requested OID
            boolean  val = aStr.startsWith(mibName);
            // Lines that do not start with the requested OID or that have no '=' are dropped.
            if (val == false)
                continue;
            // find out the equal-to (=) position
            int pos = aStr.indexOf('=');
            if (pos < 0)
                continue;

            String  mibIndex = aStr.substring(0, pos);
            String  value = aStr.substring(pos + 1);
            // Every occurrence of the OID is removed, and then the leading character, expected to
            // be '.', is dropped. For example, a line shaped "<mibName>.3=\"abc\"" gives index
            // "3".
            mibIndex = replace(mibIndex, mibName, "");
            if (mibIndex.length() > 0)
            {
                mibIndex = new String(mibIndex.substring(1));
                // remove '.' from the begining of mibIndex
            }
            int endPos;
            // obtain the actual value in quotes
            boolean stringMode = false;
            if (value.startsWith("\""))
            {
                // string values are in quotes. Handle
                stringMode = true;
            }
            // A quoted value with no closing quote pulls in the following lines, each joined with
            // a space, until one closes it. i advances past them so they are not parsed again.
            // lastIndexOf returns 0 when only the opening quote is present, which is why the loop
            // tests for endPos <= 0.
            if (stringMode == true)
            {
                endPos = value.lastIndexOf("\"");
                while (endPos <= 0 && ++i < len)
                {
                    //loop if the string values contain more than one segment
                    aStr = (String)subTree.get(i);
                    if (aStr == null)
                        break;
                    value = value + " " + aStr;
                    endPos = value.lastIndexOf("\"");
                }
                // The surrounding quotes are removed. If no closing quote was ever found, only the
                // opening one is dropped.
                value = new String(endPos > 0 ? value.substring(1, endPos) : value.substring(1));
            }
            // add the value and mibIndex
            values.add(value);
            mibInd.add(mibIndex);
        }

        // Now copy values and mibInd into regular arrays
        Object ob[] = values.toArray();
        // Copies the values into rhs and the indices into lhs, so that rhs[k] pairs with lhs[k].
        rhs = new String[ob.length];
        for (int i = 0; i < ob.length; i++)
        {
            rhs[i] = ob[i].toString();
        }

        Object ob1[] = mibInd.toArray();
        lhs = new String[ob1.length];

        for (int i = 0; i < ob1.length; i++)
        {
            lhs[i] = ob1[i].toString();
        }
        if(lhs.length > 0)
            return true;
        else
            return false;

    }

    /**
     * Replaces every occurrence of pattern, scanning again from the start after each change. A
     * replacement that contains the pattern would therefore keep matching.
     */
    private String replace(String str, String pattern, String replace)
    {
        int e = 0;

        do
        {
            if ((e = str.indexOf(pattern)) != -1)
            {
                str = str.substring(0, e) + replace + str.substring(e + pattern.length());
            }
        }
        while (e != -1);
        return str;
    }

    /**
     * Returns the first received line starting with either stats prefix. Command mode returns ""
     * when arguments are missing or nothing matches. HTTP mode returns null on timeout, a non-200
     * code, no data or any exception, and "" when a 200 reply has no matching line.
     */
    private String returnMeasures() {
        try {
            if (!b_useWarFile) {
                // Command mode needs host, port, server and user to be non-blank and password to
                // be non-null; otherwise it logs and returns "".
                if (targetHost == null || targetHost.trim().length() == 0 || portNo == null || portNo.trim().length() == 0 || server == null || server.trim().length() == 0 || user == null || user.trim().length() == 0 || password == null) {
                    logToErrorFile("Error", "WebLogicTest", "Invalid arguments " + targetHost + " " + portNo + " " + server + " " + user);
                    return new String();
                }

                // Version 0 is passed as 9 to WLCommandExecute, and the field keeps that value for
                // later runs.
                if (version == 0) {
                    version = 9;
                }
                WLCommandExecute execTests = new WLCommandExecute();
                ArrayList returnList = new ArrayList();
                // The command receives the jar path, connection details and the t3 or t3s protocol
                // chosen in the constructor, and it returns its output lines.
                returnList = execTests.executeProgram(weblogicJarLoc, targetHost, portNo, user, password, server, protocol, "getWeblogicTestStats", version);
                String measures = "";

                if (returnList == null || returnList.size() == 0) {
                    return measures;
                }
                for (int i = 0; i < returnList.size(); i++) {
                    String message = (String) returnList.get(i);
                    if (message.startsWith("eGurkhaWLPERF")||message.startsWith("eGurkhaNEWPERF")) {
                        measures = new String(message);
                        break;
                    }
                }
                return measures;

            } else {
                ConnectionThread wlsWa = null;
                String measures = "";
                URL aUrl = null;
                int respCode = 0;
                HttpURLConnection urlCon = null;
                URL hUrl = null;
                HttpURLConnection httpCon = null;

                if (this.isSsl) {
                    // The query carries user, URL-encoded password, host and port, with server
                    // added only when "-server" was given.
                    String tURL = url + "/" + uri + "?name=egurkha&name1=monitoring&user=" + user + "&password=" + EgURLEncoder.encode(password, "UTF-8") + "&host=" + targetHost + "&port=" + portNo;
                    System.out.println(entity+":"+reportingName+" Version : "+version+" URL : "+url + "/" + uri);
                    if (!server.equals("")) {
                        tURL += "&server=" + server;
                    }

                    // Registers the SSL provider and the protocol-handler property on every SSL
                    // run. The instanceof checks below cover either HttpsURLConnection type that
                    // openConnection can return, so the context's socket factory is installed on
                    // both.
                    Provider p = new Provider();
                    Security.addProvider(p);
                    System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");
                    SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                    HttpURLConnection httpsCon = null;
                    try {
                        TrustManager[] trustAllCerts = new TrustManager[1];
                        TrustManager tm = new MyX509TrustManager();
                        trustAllCerts[0] = tm;
                        KeyManager[]    km  = null;

                        // The SSL context has no key managers and uses MyX509TrustManager.
                        // MyHostnameVerifier is installed as the default verifier before the
                        // connection opens.
                        SSLContext sc = SSLContext.getInstance("SSL");
                        sc.init(km, trustAllCerts, new SecureRandom());
                        HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
                        hUrl = new URL(tURL);
                        httpsCon = (HttpURLConnection) hUrl.openConnection();
                        if (httpsCon instanceof HttpsURLConnection) ((HttpsURLConnection) httpsCon).setSSLSocketFactory(sc.getSocketFactory());
                        else if (httpsCon instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) httpsCon).setSSLSocketFactory(sc.getSocketFactory());
                        httpsCon.connect();

                        // The reply is read by a ConnectionThread. checkForTimeout waits for its
                        // done flag within timeout.
                        wlsWa = new ConnectionThread(httpsCon, false);
                        ArrayList sockCommands = null;
                        int respondingCode = 0;

                        boolean isSockTimedOut = checkForTimeout(wlsWa);

                        // checkForTimeout returns true when the worker finished, so code and data
                        // are read only then. A stopped worker leaves respondingCode 0, and the
                        // method returns null.
                        if (isSockTimedOut == true) {
                            respondingCode = wlsWa.code;
                            sockCommands = wlsWa.data;
                        }
                        wlsWa = null;
                        httpsCon.disconnect();
                        httpsCon = null;
                        if (isSockTimedOut == true && respondingCode == 200) {
                            if (sockCommands == null || sockCommands.size() == 0) {
                                return null;
                            }
                            for (int i = 0; i < sockCommands.size(); i++) {
                                String message = (String) sockCommands.get(i);
                                if (message.startsWith("eGurkhaWLPERF")||message.startsWith("eGurkhaNEWPERF")) {
                                    measures = new String(message);
                                    break;
                                }
                            }
                            return measures;
                        }
                        return null;
                    } catch (Exception e) {
                        if (httpsCon != null) {
                            httpsCon.disconnect();
                        }
                        return null;
                    }
                } else {
                    // The plain HTTP request uses the same query and reply handling as the SSL
                    // request, without the socket-factory setup.
                    String tURL = url + "/" + uri + "?name=egurkha&name1=monitoring&user=" + user +
                            "&password=" + EgURLEncoder.encode(password, "UTF-8") + "&host=" + targetHost + "&port=" + portNo;
                    System.out.println(entity+":"+reportingName+" version : "+version+" URL : "+url + "/" + uri);
                    if (!server.equals("")) {
                        tURL += "&server=" + server;
                    }

                    try {
                        urlCon = null;
                        hUrl = new URL(tURL);

                        urlCon = (HttpURLConnection) hUrl.openConnection();

                        urlCon.connect();

                        wlsWa = new ConnectionThread(urlCon, false);
                        ArrayList sockCommands = null;
                        int respondingCode = 0;

                        boolean isSockTimedOut = checkForTimeout(wlsWa);

                        if (isSockTimedOut == true) {
                            respondingCode = wlsWa.code;
                            sockCommands = wlsWa.data;
                        }
                        wlsWa = null;
                        urlCon.disconnect();
                        urlCon = null;
                        if (isSockTimedOut == true && respondingCode == 200) {
                            if (sockCommands == null || sockCommands.size() == 0) {
                                return null;
                            }
                            for (int i = 0; i < sockCommands.size(); i++) {
                                String message = (String) sockCommands.get(i);
                                if (message.startsWith("eGurkhaWLPERF") || message.startsWith("eGurkhaNEWPERF")) {
                                    measures = new String(message);
                                    break;
                                }
                            }
                            return measures;
                        }
                        return null;
                    } catch (Exception e) {
                        if (urlCon != null) {
                            urlCon.disconnect();
                        }
                        return null;
                    }
                }
            }
        } catch (Exception ex){
            // Errors outside the two inner try blocks, such as from WLCommandExecute, are logged
            // and give null.
            logToErrorFile("Error","WebLogicTest===returnMeasures() methods...",ex.toString());
            return null;
        }
    }

    /**
     * Polls the worker's done flag and returns true once it is set. Otherwise it stops the worker
     * and returns false after about timeout milliseconds. For example, with timeout 1000 and a 250
     * ms step (and minimumSleep no larger), the checks at 250, 500 and 750 wait again and the one
     * at 1000 gives up.
     */
    private boolean checkForTimeout(ConnectionThread urlTimer) {
        long totalTime = 0;
        long maxTimeOut = timeout;
        long waitInc = 250;

        while (true) {
            // The step is never shorter than EgAgentCommon.minimumSleep.
            if (waitInc < EgAgentCommon.minimumSleep) {
                waitInc = EgAgentCommon.minimumSleep;
            }
            // suspend for waitInc time
            suspendForPeriod(waitInc);
            if (urlTimer.done == true) //urlTimer run completed
            {
                return (true);
            }
            // urlTimer did not complete.
            totalTime += waitInc;
            // The worker is interrupted first and then stopped, so a thread blocked on a socket is
            // ended either way.
            if (totalTime >= maxTimeOut) {
                urlTimer.interrupt(); // interrupt it
                Thread.currentThread().yield();
                urlTimer.stop();
                return (false);
            }
            // do not wait past the overall timeout
            if (((maxTimeOut - totalTime) < waitInc)) {
                // Trims the last step so the total wait does not go past maxTimeOut.
                waitInc = (maxTimeOut - totalTime);
            }
            if (waitInc <=0){
                    urlTimer.interrupt();
                    Thread.currentThread().yield();
                    urlTimer.stop();
                    return(false);

            }
        }
    }

    /**
     * Starts a WebLogicHelperThread for host, port and SSL and waits for its done flag. It returns
     * the helper's version, or 0 if timeout runs out. portNo must be numeric or parseInt throws.
     */
    public int discovery() {
        sh = new WebLogicHelperThread(targetHost, Integer.parseInt(portNo),isSsl);

        long totalTime = 0;
        long maxTimeOut = timeout;
        // The wait doubles each time and is capped at the time left. With timeout 100, the waits
        // are 5, 10, 20, 40 and then 25, reaching 100 and returning 0.
        long waitInc = 5;

        while (true) {
            // done is checked before the first wait, so an already finished helper is not delayed.
            if (sh.done == true) {
                return sh.version;
            }
            suspendForPeriod(waitInc);
            totalTime += waitInc;
            if (totalTime >= maxTimeOut) {
                sh.stop();
                sh = null;
                return 0;
            }
            waitInc = waitInc * 2;
            if (((maxTimeOut - totalTime) < waitInc)) {
                waitInc = (maxTimeOut - totalTime);
            }
            if ( waitInc <= 0){
                sh.stop();
                sh = null;
                return 0;

            }

        }

   }
    /**
     * Sleeps the full period even if sleep returns early, for example on interrupt. The remaining
     * time is recomputed from a fixed end time until none is left.
     */
    private void suspendForPeriod(long milliSecs) {
        long endTime = System.currentTimeMillis() + milliSecs;
        while (milliSecs > 0) {
            try {
                Thread.sleep(milliSecs);
            } catch (Exception e) {
            }

            milliSecs = endTime - System.currentTimeMillis();
        }
    }

    private String findAndReplaceString(String source, String findString, String replaceString) {
		StringBuffer xBuf = new StringBuffer();
		boolean textExists = true;
		int index;
		while (textExists) {
			index = source.indexOf(findString);
			if (index > -1) {
				xBuf.append(source.substring(0, source.indexOf(findString)) + replaceString);
				source = source.substring(source.indexOf(findString) + findString.length(), source.length());
			} else {
				textExists = false;
			}
		}
		if (source.length() > 0) {
			xBuf.append(source);
		}
		return xBuf.toString();
	}
}
