/*
 * Collects connection-pool figures for the JDBC pools of an application server and reports eleven
 * values per pool through the result-set methods inherited from EgTest. The constructor parses the
 * command-line options, builds the base HTTP or HTTPS URL and, when no usable -version is given,
 * calls discovery to get the server's major version from a helper thread. executeTest then takes
 * one of two paths. For version 6 or later, returnMeasures fetches lines from a monitoring page,
 * and three cumulative counters are turned into per-run deltas kept in hashtables. For version 5,
 * runSnmpCmdForOid walks SNMP subtrees and refills the shared lhs and rhs arrays, which
 * findWlsJdbc, findWlsJdbcEntries and assignValues read straight after each walk; any other
 * version flushes empty result sets.
 */
import com.eg.EgURLEncoder;
import com.eg.IPV6Helper;
import com.eg.snmpgetsubtree;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.SSLSocketFactory;

/**
 * Fields used here but not declared, such as targetHost, portNo, siteName, errorMsg,
 * reportingName, measurementHost and isCount, together with initTest, addValueToResultSet and
 * updateAllResultSets, are inherited from EgTest.
 */
public class WebLogicJdbcTest extends EgTest {

    /**
     * SNMP settings. The username, auth and encryption fields go into the command only when
     * snmpVersion is neither v1 nor v2, and community is used only for v1 and v2.
     */
    public String community = "public";
    public String username = "none";
    public String authPass = "none";
    public String authType = "none";
    public String snmpVersion = "v1";
    public String encryptType = "none";
    public String encryptPass = "none";
    public boolean isEncryptionEnabled = false;
    /**
     * Used only in the error text that runSnmpCmdForOid builds when a walk returns nothing.
     */
    private String snmpWalkCmd = "snmpgetsubtree";
    /**
     * Path appended after url and a slash when returnMeasures builds the request.
     */
    private String uri = "egurkha/egurkhaJdbcTest.jsp";

    private String user = "system"; // login username
    private String password = "weblogic"; // login password
    /**
     * OID of the most recent walk; runSnmpCmdForOid uses it to pick the output lines and to strip
     * them down to their index suffix.
     */
    private String mibName;
    /**
     * Subtree roots passed to runSnmpCmdForOid on the version-5 path; which table each one feeds
     * is set by the order of calls in findWlsJdbc and findWlsJdbcEntries.
     */
    private static String jdbcPoolNameOid = ".1.3.6.1.4.1.140.600.50.1.5";
    private static String jdbcPoolServerOid = ".1.3.6.1.4.1.140.600.50.1.10";
    private static String jdbcMaxOid = ".1.3.6.1.4.1.140.600.50.1.15";
    private static String jdbcCurrInUseOid = ".1.3.6.1.4.1.140.600.50.1.30";
    private static String jdbcPendingConnOid = ".1.3.6.1.4.1.140.600.50.1.35";
    private static String listenServerNamesOid = ".1.3.6.1.4.1.140.600.30.1.5";
    private static String listenServerPortsOid = ".1.3.6.1.4.1.140.600.30.1.20";
    /**
     * Column positions in each instance's result row. The eleven positions match numOutputFields
     * and the eleven isCount flags set in the constructor.
     */
    static int pctConnInUseIndex = 0;
    static int pendingConnIndex = 1;
    static int maxConnIndex = 2;
    static int currConnIndex = 3;
    static int poolStateIndex = 4;
    static int failReconnIndex = 5;
    static int connsCountIndex = 6;
    static int connsDelayIndex = 7;
    static int leakConnsIndex = 8;
    static int activeConnsIndex = 9;
    static int waitingConnsIndex = 10;
    /**
     * Rewritten for every pool before being reported, so the value left from a previous pool or
     * run is never used.
     */
    double pctConnInUse = 0;
    int pendingConn = 0;
    /**
     * Parallel arrays from the latest walk: lhs[k] is the index suffix after the OID and rhs[k] is
     * its value. Every runSnmpCmdForOid call replaces both.
     */
    private String[] lhs;
    private String[] rhs;
    /**
     * Run counter for the version-5 path. Full discovery happens only while it is 0, and it wraps
     * to 0 after passing reDiscoveryCount.
     */
    private int reRun = 0;
    private int reDiscoveryCount = 12;
    /**
     * SNMP agent port, passed after -p. It can be overridden with -snmpPort.
     */
    private String snmpPortNo = "5000";
    /**
     * Per-pool values, each aligned by position with serverPoolIndex. An entry stays null when its
     * index has no row in the walk.
     */
    String jdbcPoolName[];
    String jdbcMax[];
    String jdbcInUse[];
    String jdbcPending[];
    /**
     * Index suffixes of the pools whose server column equals serverName, in walk order.
     */
    ArrayList serverPoolIndex;
    String serverName = null;
    String serverPortIndex = null;
    private WebLogicHelperThread helperThread;
    /**
     * Starts at 0 and is set in the constructor, because no option assigns it; discovery and
     * checkForTimeout both wait against it.
     */
    private long timeout; // milliseconds
    /**
     * Major server version; 0 means not yet known and makes the constructor and each executeTest
     * call try discovery.
     */
    private int version = 0;
    private boolean isSsl = false;
    /**
     * Last raw counter per pool name, kept across executeTest calls so the next run can report the
     * difference.
     */
    Hashtable rfTable = new Hashtable();
    Hashtable lcTable = new Hashtable();
    Hashtable tcTable = new Hashtable();
    private boolean isWindowsOS = false;
    private String url = "";
    private String server = "";
    /**
     * Holds the -encryptPass value; only "true", in any case, makes the constructor encrypt
     * password.
     */
    private String encryptPassFlag = null;
    /**
     * Timeout handed to snmpgetsubtree. It is separate from the millisecond timeout used for HTTP
     * and discovery.
     */
    int timeOut = 10;
    private String tempHost = "";


    /**
     * Runs a single collection pass with the command-line arguments.
     */
    public static void main(String[] argv) {
        WebLogicJdbcTest instance = new WebLogicJdbcTest(argv);
        instance.executeTest();
    }

    /**
     * Parses the options, derives url, timeout and version, and sets the per-column isCount flags.
     * The options must be followed by a run of executeTest.
     */
    public WebLogicJdbcTest(String args[]) {
        super(args);

        // Set the number of fields reported by this test
        numOutputFields = 11;

        // Check for required arguments
        if (args.length < 2 || !args[0].equalsIgnoreCase("-host")) {
            // -host has to be the first argument; otherwise the JVM exits before anything else is
            // set.
            System.err.println("Usage: WebLogicJdbcTest -host <targetHost> -port <Port> -snmpPort <snmpPort> -snmpCommunity <community> -uri <uri>");
            System.exit(-1);
        }

        // Init args
        targetHost = new String(args[1]);

        // Get snmpversion argument, if present
        if (args.length > 2) {
            // A first pass reads only -snmpversion, so that the v3-only options in the second pass
            // are recognised wherever they appear on the command line.
            for (int i = 2; i < args.length; i++) {
                if (args[i].equalsIgnoreCase("-snmpversion")) {
                    // A flag with no value returns from the constructor early, so the URL,
                    // timeout, discovery and isCount steps after the loops do not run.
                    if (++i >= args.length) {
                        System.err.println("Usage: EgSnmpTest -host <targetHost> -port <Port> -snmpPort <snmpPort> -snmpCommunity <community>");
                        return;
                    }
                    snmpVersion = new String(args[i]);
                }
            }
        }

        if (args.length > 2) {
            for (int i = 2; i < args.length; i++) {
                // Keeps only the part before the first dot, so "8.1" gives 8. A missing value or
                // "none" leaves version at 0, and text that is not a number sets 0, so discovery
                // decides instead.
                if (args[i].equalsIgnoreCase("-version")) {
                    if (++i >= args.length) {
                        continue;
                    }
                    if (args[i].equalsIgnoreCase("none")) {
                        continue;
                    }
                    String versionText = args[i];
                    int dotIndex = versionText.indexOf(".");
                    if (dotIndex >= 0) {
                        versionText = versionText.substring(0, dotIndex);
                    }
                    try {
                        version = Integer.parseInt(versionText);
                    } catch (Exception e) {
                        version = 0;
                    }
                    continue;
                }
                if (args[i].equalsIgnoreCase("-port")) {
                    if (++i >= args.length) {
                        System.err.println("Usage:WebLogicJdbcTest -host <targetHost> -port <port> -snmpPort <snmpPort> -snmpCommunity <community> -uri <uri>");
                        return;
                    }
                    portNo = new String(args[i]);
                    continue;
                }
                if (args[i].equalsIgnoreCase("-snmpPort")) {
                    if (++i >= args.length) {
                        System.err.println("Usage:WebLogicJdbcTest -host <targetHost> -port <port> -snmpPort <snmpPort> -snmpCommunity <community> -uri <uri>");
                        return;
                    }
                    snmpPortNo = new String(args[i]);
                    continue;
                }
                if (args[i].equalsIgnoreCase("-snmpCommunity")) {
                    if (++i >= args.length) {
                        System.err.println("Usage:WebLogicJdbcTest -host <targetHost> -port <port> -snmpPort <snmpPort> -snmpCommunity <community> -uri <uri>");
                        return;
                    }
                    community = new String(args[i]);
                    continue;
                }
                if (args[i].equalsIgnoreCase("-uri")) {
                    if (++i >= args.length) {
                        System.err.println("Usage:WebLogicJdbcTest -host <targetHost> -port <port> -snmpPort <snmpPort> -snmpCommunity <community> -uri <uri>");
                        return;
                    }
                    uri = new String(args[i]);
                    continue;
                }
                if (args[i].equalsIgnoreCase("-url")) {
                    if (++i >= args.length) {
                        System.err.println("Usage:WebLogicJdbcTest -host <targetHost> -port <port> -snmpPort <snmpPort> -snmpCommunity <community> -uri <uri>");
                        return;
                    }
                    url = new String(args[i]);
                    continue;
                }
                if (args[i].equalsIgnoreCase("-server")) {
                    if (++i >= args.length) {
                        System.err.println("Usage:WebLogicTest -host <targetHost> -port <port> -snmpPort <snmpPort> -snmpCommunity <community> ");
                        return;
                    }
                    server = new String(args[i]);
                    continue;
                }
                if (args[i].equalsIgnoreCase("-user")) {
                    if (++i >= args.length) {
                        System.err.println("Usage:WebLogicTest -host <targetHost> -port <port> -snmpPort <snmpPort> -snmpCommunity <community> ");
                        return;
                    }
                    user = new String(args[i]);
                    continue;
                }
                if (args[i].equalsIgnoreCase("-password")) {
                    if (++i >= args.length) {
                        System.err.println("Usage:WebLogicTest -host <targetHost> -port <port> -snmpPort <snmpPort> -snmpCommunity <community> ");
                        return;
                    }
                    password = new String(args[i]);
                    continue;
                }
                if (args[i].equalsIgnoreCase("-ssl")) {
                    if (++i >= args.length) {
                        System.err.println("Usage:WebLogicTest -host <targetHost> -port <port> -snmpPort <snmpPort> -snmpCommunity <community> ");
                        return;
                    }
                    // Boolean.valueOf yields true only for "true" in any case; any other text
                    // turns SSL off.
                    isSsl = Boolean.valueOf(args[i]).booleanValue();
                    continue;
                }
                if (args[i].equalsIgnoreCase("-egMeasHost")) {
                    if (++i >= args.length) {
                        System.err.println("Usage:WebLogicTest -host <targetHost> -port <port> -snmpPort <snmpPort> -snmpCommunity <community> ");
                        return;
                    }
                    measurementHost = args[i];
                    continue;
                }
                if (args[i].equalsIgnoreCase("-encryptPass")) {
                    if (++i >= args.length) {
                        System.err.println("Usage:WebLogicTest -host <targetHost> -port <port> -snmpPort <snmpPort> -snmpCommunity <community> ");
                        return;
                    }
                    encryptPassFlag = args[i];
                    continue;
                }
                // These options count only when snmpVersion is v3, in any case; in other modes
                // they are skipped like unknown flags. No branch here ends with continue, so each
                // later test sees the argument after any value just taken.
                if (snmpVersion.equalsIgnoreCase("v3")) {
                    if (args[i].equalsIgnoreCase("-username")) {
                        if (++i >= args.length) {
                            System.err.println("Usage:\njava com/eg/snmpgetsubtree -o -w 2 -v 3 -u <username> -a <md5> -A <authpass> -x <encrypttype> -X <encryptpass> targethost oid");
                            return;
                        }
                        username = new String(args[i]);
                    }
                    if (args[i].equalsIgnoreCase("-authpass")) {
                        if (++i >= args.length) {
                            System.err.println("Usage:\njava com/eg/snmpgetsubtree -o -w 2 -v 3 -u <username> -a <md5> -A <authpass> -x <encrypttype> -X <encryptpass> targethost oid");
                            return;
                        }
                        // The auth and privacy passwords arrive encrypted and are decrypted with
                        // EgCrypt.decrypt before use.
                        authPass = EgCrypt.decrypt(new String(args[i]));
                    }
                    if (args[i].equalsIgnoreCase("-authtype")) {
                        if (++i >= args.length) {
                            System.err.println("Usage:\njava com/eg/snmpgetsubtree -o -w 2 -v 3 -u <username> -a <md5> -A <authpass> -x <encrypttype> -X <encryptpass> targethost oid");
                            return;
                        }
                        authType = new String(args[i]);
                    }
                    if (args[i].equalsIgnoreCase("-encryptflag")) {
                        if (++i >= args.length) {
                            System.err.println("Usage:\njava com/eg/snmpgetsubtree -o -w 2 -v 3 -u <username> -a <md5> -A <authpass> -x <encrypttype> -X <encryptpass> targethost oid");
                            return;
                        }
                        isEncryptionEnabled = Boolean.valueOf(args[i]).booleanValue();
                    }
                    // -encrypttype and -encryptpassword are honoured only if "-encryptflag true"
                    // came earlier in the argument list.
                    if (isEncryptionEnabled) {
                        if (args[i].equalsIgnoreCase("-encrypttype")) {
                            if (++i >= args.length) {
                                System.err.println("Usage:\njava com/eg/snmpgetsubtree -o -w 2 -v 3 -u <username> -a <md5> -A <authpass> -x <encrypttype> -X <encryptpass> targethost oid");
                                return;
                            }
                            encryptType = new String(args[i]);
                        }
                        if (args[i].equalsIgnoreCase("-encryptpassword")) {
                            if (++i >= args.length) {
                                System.err.println("Usage:\njava com/eg/snmpgetsubtree -o -w 2 -v 3 -u <username> -a <md5> -A <authpass> -x <encrypttype> -X <encryptpass> targethost oid");
                                return;
                            }
                            encryptPass = EgCrypt.decrypt(new String(args[i]));
                        }
                    }
                }
            }
        }

        // Encrypts password with EgCrypt.encrypt before returnMeasures URL-encodes it into the
        // query string.
        if (encryptPassFlag != null && encryptPassFlag.equalsIgnoreCase("true")) {
            password = EgCrypt.encrypt(password, true);
        }

        // The address from IPV6Helper.getValidIPAddress is used only in the default URL below; the
        // SNMP commands and the query string use targetHost as given.
        tempHost = IPV6Helper.getValidIPAddress(targetHost);
        if (url == null || url.equals("")) {
            if (isSsl) {
                url = "https://" + tempHost + ":" + portNo;
            } else {
                url = "http://" + tempHost + ":" + portNo;
            }
        } else {
            url = url.toLowerCase();
            if (isSsl && url.indexOf("https") < 0) {
                url = findAndReplaceString(url, "http", "https");
            }
        }

        // No option sets timeout, so this always gives two times EgConfigInfo.msecPerMin.
        if (timeout == 0L) {
            timeout = 2L * EgConfigInfo.msecPerMin;
        }

        // Discovery blocks the constructor for up to timeout when no usable -version was given.
        if (version == 0) {
            version = discovery();
        }

        if (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0) {
            isWindowsOS = true;
        }

        // One flag per output column, in index order; only failReconn, connsCount, connsDelay and
        // leakConns (indexes 5 to 8) are flagged true.
        isCount = new Vector();
        isCount.add(new Boolean(false));
        isCount.add(new Boolean(false));
        isCount.add(new Boolean(false));
        isCount.add(new Boolean(false));
        isCount.add(new Boolean(false));
        isCount.add(new Boolean(true));
        isCount.add(new Boolean(true));
        isCount.add(new Boolean(true));
        isCount.add(new Boolean(true));
        isCount.add(new Boolean(false));
        isCount.add(new Boolean(false));
    }

    /**
     * Gathers the measures once for the known version and always calls updateAllResultSets before
     * returning true, even when nothing was found.
     */
    public boolean executeTest() {

        String nodeName, instanceName, metricString;
        String inforMetric, pendingString, maxString, inUseString, poolStateString, rfString, tcString, resString, lcString, activeString, waitingString;
        int maxConn, currConn;

        initTest();

        // While the version is still unknown, discovery is tried again on each run; a version of 0
        // or 1 to 4 matches neither branch below.
        if (version == 0) {
            version = discovery();
        }

        if (version >= 6) {
            // Each instance is named siteName + siteAndInfoSeparator + infoFieldSeparator + the
            // pool name.
            metricString = new String(siteName + siteAndInfoSeparator + infoFieldSeparator);
            ArrayList al = returnMeasures();

            // returnMeasures returns null on a timeout, error or non-200 status; that case and an
            // empty list both flush without values.
            if ((al == null) || (al.size() == 0)) {
                updateAllResultSets();
                return true;
            }

            StringTokenizer st;
            StringTokenizer st2;
            int activeConns, waitingConns, rfValue, tcValue, lcValue;
            double poolState, connsDelay, leakConns, failReconn, connsCount;
            for (int j = 0; j < al.size(); j++) {
                inforMetric = (String) al.get(j);
                // A usable line has exactly one colon and then eleven comma fields in this order:
                // name, pending, max, in use, pool state, the three counters rf, tc and lc with
                // the delay field res between tc and lc, then active and waiting. Any other line
                // is skipped. The name before the colon is overwritten by the first comma field.
                st = new StringTokenizer(inforMetric, ":");
                if (st.countTokens() == 2) {
                    nodeName = st.nextToken();
                    inforMetric = st.nextToken();
                    st2 = new StringTokenizer(inforMetric, ",");
                    if (st2.countTokens() == 11) {
                        poolState = 0;
                        nodeName = st2.nextToken();
                        pendingString = st2.nextToken();
                        maxString = st2.nextToken();
                        inUseString = st2.nextToken();
                        poolStateString = st2.nextToken();
                        // Pool state is reported as 100 for "true", in any case, and as 0 for
                        // anything else.
                        if (poolStateString.equalsIgnoreCase("true")) {
                            poolState = 100;
                        }
                        rfString = st2.nextToken();
                        tcString = st2.nextToken();
                        resString = st2.nextToken();
                        lcString = st2.nextToken();
                        activeString = st2.nextToken();
                        waitingString = st2.nextToken();
                        instanceName = new String(metricString + nodeName);
                        // The raw delay is divided by 1000, so 2500 gives 2.5. An empty field
                        // parses to -1, giving -0.001, which is clamped to -1 like any negative
                        // result. Text that is not an integer makes parse throw, and that is not
                        // caught here.
                        connsDelay = parse(resString) / 1000.0;
                        if (connsDelay < 0) {
                            connsDelay = -1;
                        }
                        // Counter values are reported as the change since the previous run
                        rfValue = parse(rfString);
                        // The first sighting of a pool reports -1. Otherwise the report is the
                        // rise since the last run, so 7 then 10 gives 3, and a drop such as a
                        // counter reset gives -1.
                        failReconn = -1;
                        if (rfTable.containsKey(nodeName)) {
                            failReconn = rfValue - ((Integer) rfTable.get(nodeName)).intValue();
                            if (failReconn < 0) {
                                failReconn = -1;
                            }
                        }
                        // The raw value is stored only after the comparison, so the next run
                        // compares against this run. The same pattern is repeated for the tc and
                        // lc counters.
                        rfTable.put(nodeName, new Integer(rfValue));
                        tcValue = parse(tcString);
                        connsCount = -1;
                        if (tcTable.containsKey(nodeName)) {
                            connsCount = tcValue - ((Integer) tcTable.get(nodeName)).intValue();
                            if (connsCount < 0) {
                                connsCount = -1;
                            }
                        }
                        tcTable.put(nodeName, new Integer(tcValue));
                        lcValue = parse(lcString);
                        leakConns = -1;
                        if (lcTable.containsKey(nodeName)) {
                            leakConns = lcValue - ((Integer) lcTable.get(nodeName)).intValue();
                            if (leakConns < 0) {
                                leakConns = -1;
                            }
                        }
                        lcTable.put(nodeName, new Integer(lcValue));
                        maxConn = parse(maxString);
                        currConn = parse(inUseString);
                        // For example, 15 in use out of a maximum of 20 gives 75.0. A maximum of 0
                        // reports 0, and a missing field on either side reports -1.
                        if (maxConn == -1 || currConn == -1) {
                            pctConnInUse = -1;
                        } else {
                            if (maxConn == 0) {
                                pctConnInUse = 0;
                            } else {
                                pctConnInUse = currConn * 100.0 / maxConn;
                            }
                        }

                        pendingConn = parse(pendingString);
                        activeConns = parse(activeString);
                        waitingConns = parse(waitingString);
                        // Each pool gets all eleven columns at the fixed index constants.
                        addValueToResultSet(instanceName, pctConnInUseIndex, pctConnInUse);
                        addValueToResultSet(instanceName, pendingConnIndex, pendingConn);
                        addValueToResultSet(instanceName, maxConnIndex, maxConn);
                        addValueToResultSet(instanceName, currConnIndex, currConn);
                        addValueToResultSet(instanceName, poolStateIndex, poolState);
                        addValueToResultSet(instanceName, failReconnIndex, failReconn);
                        addValueToResultSet(instanceName, connsCountIndex, connsCount);
                        addValueToResultSet(instanceName, connsDelayIndex, connsDelay);
                        addValueToResultSet(instanceName, leakConnsIndex, leakConns);
                        addValueToResultSet(instanceName, activeConnsIndex, activeConns);
                        addValueToResultSet(instanceName, waitingConnsIndex, waitingConns);
                    }
                }
            }
        } else if (version == 5) {
            // Full discovery runs when reRun is 0. A success sets reRun to 1, and later runs count
            // it up to 13, where it resets, so discovery runs on runs 1, 14, 27 and so on. A
            // failed discovery leaves reRun at 0, flushes empty results and tries again next run.
            if (reRun != 0 || findWlsJdbc()) {
                reRun += 1;
                if (reRun > reDiscoveryCount) {
                    reRun = 0;
                }
                // In-use and pending counts are walked on every run, while pool names and maximums
                // are refreshed only when discovery runs.
                findWlsJdbcEntries();
            } else {
                updateAllResultSets();
                return true;
            }

            metricString = new String(siteName + siteAndInfoSeparator + infoFieldSeparator);
            if ((serverPoolIndex == null) || (serverPoolIndex.size() == 0)) {
                updateAllResultSets();
                return true;
            }

            // Relies on jdbcPoolName, jdbcMax, jdbcInUse and jdbcPending all being aligned with
            // serverPoolIndex. A null entry parses to -1, and a null name appears as "null" in the
            // instance name.
            for (int i = 0; i < serverPoolIndex.size(); i++) {
                instanceName = new String(metricString + jdbcPoolName[i]);
                maxConn = parse(jdbcMax[i]);
                currConn = parse(jdbcInUse[i]);
                if (maxConn == -1 || currConn == -1) {
                    pctConnInUse = -1;
                } else {
                    if (maxConn == 0) {
                        pctConnInUse = 0;
                    } else {
                        pctConnInUse = currConn * 100.0 / maxConn;
                    }
                }
                pendingConn = parse(jdbcPending[i]);
                addValueToResultSet(instanceName, pctConnInUseIndex, pctConnInUse);
                addValueToResultSet(instanceName, pendingConnIndex, pendingConn);
                addValueToResultSet(instanceName, maxConnIndex, maxConn);
                addValueToResultSet(instanceName, currConnIndex, currConn);
                // The SNMP path supplies only the first four measures; the other seven are
                // reported as 0.0.
                addValueToResultSet(instanceName, poolStateIndex, 0.0);
                addValueToResultSet(instanceName, failReconnIndex, 0.0);
                addValueToResultSet(instanceName, connsCountIndex, 0.0);
                addValueToResultSet(instanceName, connsDelayIndex, 0.0);
                addValueToResultSet(instanceName, leakConnsIndex, 0.0);
                addValueToResultSet(instanceName, activeConnsIndex, 0.0);
                addValueToResultSet(instanceName, waitingConnsIndex, 0.0);
            }
        }
        updateAllResultSets();

        return true;
    }

    /**
     * Chains four lookups, each walk refilling lhs and rhs. It finds the listen-port row whose
     * value equals portNo, reads the server name at that same index, collects every pool index
     * whose server column holds that name, then loads pool names and maximums for those indexes.
     * It returns false when the port or name is not found.
     */
    public boolean findWlsJdbc() {
        runSnmpCmdForOid(listenServerPortsOid);
        // Searches the values for portNo and returns the matching index suffix.
        serverPortIndex = findString(portNo, lhs, rhs);
        if (serverPortIndex == null) {
            return false;
        }
        runSnmpCmdForOid(listenServerNamesOid);
        // The arguments are swapped here: it searches the index suffixes for serverPortIndex and
        // returns the value at that index, which is the server name.
        serverName = findString(serverPortIndex, rhs, lhs);
        if (serverName == null) {
            return false;
        }
        runSnmpCmdForOid(jdbcPoolServerOid);
        // findIndexString returns an empty list rather than null when nothing matches, so an
        // unmatched server name leads to the empty-list check in executeTest.
        serverPoolIndex = findIndexString(serverName, lhs, rhs);

        if (serverPoolIndex == null) {
            return false;
        }
        runSnmpCmdForOid(jdbcPoolNameOid);
        // Each assignValues call has to come straight after its own walk, because it reads
        // whatever lhs and rhs the last walk left.
        jdbcPoolName = assignValues();

        runSnmpCmdForOid(jdbcMaxOid);
        jdbcMax = assignValues();

        return true;
    }

    /**
     * Returns a copy of tempLhs at the first position where tempRhs equals str, or null when none
     * does. Both arrays are expected to have equal length.
     */
    private String findString(String str, String tempLhs[], String tempRhs[]) {
        String string = null;
        int i;
        for (i = 0; i < tempRhs.length; i++) {
            if (str.equals(tempRhs[i])) {
                string = new String(tempLhs[i]);
                break;
            }
        }
        return string;
    }

    /**
     * Collects, in order, the lhs entries at every position whose tempRhs value equals str.
     * Duplicates are kept and the result is never null.
     */
    public ArrayList findIndexString(String str, String tempLhs[], String tempRhs[]) {
        ArrayList ind = new ArrayList();
        for (int i = 0; i < tempRhs.length; i++) {
            if (str.equals(tempRhs[i])) {
                ind.add(lhs[i]);
            }
        }
        return ind;
    }

    /**
     * Walks the two per-run measures and aligns them with serverPoolIndex.
     */
    public void findWlsJdbcEntries() {
        runSnmpCmdForOid(jdbcCurrInUseOid);
        jdbcInUse = assignValues();

        runSnmpCmdForOid(jdbcPendingConnOid);
        jdbcPending = assignValues();
    }

    /**
     * Null or empty text gives -1, which callers treat as missing. Anything else goes to
     * Integer.parseInt, which throws NumberFormatException for text such as "2.5" or " 3".
     */
    private int parse(String s) {
        if ((s == null) || s.equals("")) {
            return -1;
        }
        return Integer.parseInt(s);
    }

    /**
     * For each index in serverPoolIndex, takes the value of the first lhs entry equal to it. With
     * serverPoolIndex ["3","7"], lhs ["3","5","7"] and rhs ["a","b","c"], the result is ["a","c"];
     * an index with no match leaves null.
     */
    public String[] assignValues() {
        String jdbc[] = new String[serverPoolIndex.size()];
        int i, j;
        for (i = 0; i < serverPoolIndex.size(); i++) {
            for (j = 0; j < lhs.length; j++) {
                if (lhs[j].equals((String) serverPoolIndex.get(i))) {
                    jdbc[i] = new String(rhs[j]);
                    break;
                }
            }
        }
        return jdbc;
    }

    /**
     * Builds the snmpgetsubtree argument list for the configured SNMP version, runs the walk and
     * splits each "oid.suffix=value" line into the lhs and rhs fields. It returns true only when
     * at least one pair was parsed.
     */
    public boolean runSnmpCmdForOid(String thisMibName) {
        snmpgetsubtree s = null;
        String[] tempArgs;
        String nextLine;

        // v1 and v2 use nine arguments: port, community, -o, the version digit, host and OID.
        if (snmpVersion.equalsIgnoreCase("v1") || snmpVersion.equalsIgnoreCase("v2")) {
            tempArgs = new String[9];
            tempArgs[0] = new String("-p");
            tempArgs[1] = new String(snmpPortNo + "");
            tempArgs[2] = new String("-c");
            tempArgs[3] = new String(community);
            tempArgs[4] = new String("-o");
            tempArgs[5] = new String("-v");
            if (snmpVersion.equalsIgnoreCase("v1")) {
                tempArgs[6] = new String("1");
            } else {
                tempArgs[6] = new String("2");
            }
            tempArgs[7] = new String(targetHost);
            tempArgs[8] = new String(thisMibName);

        } else {
            // v3 uses 15 arguments, or 19 with the privacy type and password when encryption is
            // enabled. The host and OID always come last.
            if (isEncryptionEnabled) {
                tempArgs = new String[19];
                tempArgs[0] = new String("-o");
                tempArgs[1] = new String("-w");
                tempArgs[2] = new String("2");
                tempArgs[3] = new String("-v");
                tempArgs[4] = new String("3");
                tempArgs[5] = new String("-p");
                tempArgs[6] = new String(snmpPortNo + "");
                tempArgs[7] = new String("-u");
                tempArgs[8] = new String(username);
                tempArgs[9] = new String("-a");
                tempArgs[10] = new String(authType);
                tempArgs[11] = new String("-A");
                tempArgs[12] = new String(authPass);
                tempArgs[13] = new String("-x");
                tempArgs[14] = new String(encryptType);
                tempArgs[15] = new String("-X");
                tempArgs[16] = new String(encryptPass);
                tempArgs[17] = new String(targetHost);
                tempArgs[18] = new String(thisMibName);
            } else {
                tempArgs = new String[15];
                tempArgs[0] = new String("-o");
                tempArgs[1] = new String("-w");
                tempArgs[2] = new String("2");
                tempArgs[3] = new String("-v");
                tempArgs[4] = new String("3");
                tempArgs[5] = new String("-p");
                tempArgs[6] = new String(snmpPortNo + "");
                tempArgs[7] = new String("-u");
                tempArgs[8] = new String(username);
                tempArgs[9] = new String("-a");
                tempArgs[10] = new String(authType);
                tempArgs[11] = new String("-A");
                tempArgs[12] = new String(authPass);
                tempArgs[13] = new String(targetHost);
                tempArgs[14] = new String(thisMibName);
            }
        }

        // getSubTree returns the walk output as a list of text lines.
        s = new snmpgetsubtree(tempArgs, timeOut);
        ArrayList a = s.getSubTree();
        // Both arrays are cleared before the result is checked, so after a failed walk lhs and rhs
        // are null.
        lhs = null;
        rhs = null;
        ArrayList rhsArr = new ArrayList();
        ArrayList lhsArr = new ArrayList();
        mibName = thisMibName;
        // An empty walk sets errorMsg, prints it and returns false.
        if (a == null || a.size() <= 0) {
            errorMsg = new String("Failed to run " + snmpWalkCmd + " for " + reportingName + " with community " + community + " and MIB=" + mibName);
            System.out.println("From EgSnmpTest :" + errorMsg);
            return false;
        } else {
            int len = a.size();

            for (int i = 0; i < len; i++) {
                nextLine = ((String) a.get(i)).trim();
                // Only lines starting with the walked OID and containing '=' are kept.
                if (nextLine.startsWith(mibName)) {
                    int eqIndex = nextLine.indexOf('=');

                    if (eqIndex >= 0) {
                        String lhs = nextLine.substring(0, eqIndex);
                        String rhs = nextLine.substring(eqIndex + 1);
                        // Removes every occurrence of the OID and then the next character, the
                        // separating dot, so "<oid>.12=\"poolA\"" gives the suffix "12".
                        lhs = replace(lhs, mibName, "");
                        if (lhs.length() > 0) {
                            lhs = new String(lhs.substring(1));
                        }
                        // Quoted values may continue over the following lines
                        if (rhs.startsWith("\"")) {
                            // lastIndexOf returns 0 when only the opening quote is present.
                            // Following lines are then joined with spaces until a closing quote
                            // lies past position 0 or the lines run out. The joined lines are
                            // consumed, because i advances, and then the quotes are stripped, so
                            // "\"a" followed by "b\"" becomes "a b".
                            int lasteqIndex = rhs.lastIndexOf("\"");
                            while ((lasteqIndex <= 0) && (++i < len)) {
                                nextLine = (String) a.get(i);
                                if (nextLine == null) {
                                    break;
                                }
                                rhs = rhs + " " + nextLine;
                                lasteqIndex = rhs.lastIndexOf("\"");
                            }
                            rhs = new String(lasteqIndex > 0 ? rhs.substring(1, lasteqIndex) : rhs.substring(1));
                        }

                        rhsArr.add(rhs);
                        lhsArr.add(lhs);

                    }
                }
            }
            // The lists are copied into arrays, and both arrays stay the same length and are
            // aligned by position.
            Object tempArrString[] = rhsArr.toArray();
            rhs = new String[tempArrString.length];

            for (int i = 0; i < tempArrString.length; i++) {
                rhs[i] = tempArrString[i].toString();
            }
            tempArrString = lhsArr.toArray();
            lhs = new String[tempArrString.length];
            for (int i = 0; i < tempArrString.length; i++) {
                lhs[i] = tempArrString[i].toString();
            }
            if (lhs.length > 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Rescans from the start after each replacement, so it ends only when pattern is non-empty and
     * replace does not contain it; here it is called with an OID and an empty string.
     */
    private String replace(String string, String pattern,
            String replace) {
        int index;

        do {
            index = string.indexOf(pattern);
            if (index != -1) {
                String prefix = string.substring(0, index);
                string = prefix + replace + string.substring(index + pattern.length());
            }
        } while (index != -1);
        return string;

    }

    /**
     * Sends the query with the user, the password, the host, the port and an optional server name.
     * It waits up to timeout for the response and returns only the lines that start with the fixed
     * prefix checked below. It returns null on any exception, timeout, non-200 status or empty
     * body.
     */
    private ArrayList returnMeasures() {
        ArrayList filteredAl = new ArrayList();
        HttpURLConnection con = null;
        ConnectionThread ct = null;
        // The SSL branch differs from the plain one only in registering the provider and the
        // protocol handler property before opening the URL.
        if (isSsl) {

            String command = null;
            try {
                // Only the password is URL-encoded; user, host, port and server are appended as
                // given.
                command = (url + "/" + uri + "?n1=egurkha&n2=monitoring&user=" + user + "&password=" + EgURLEncoder.encode(password, "UTF-8") + "&host=" + targetHost + "&port=" + portNo);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (!server.equals("")) {
                command = command + "&server=" + server;
            }
            // Adds the provider and sets the JVM-wide handler property on every SSL call.
            Security.addProvider(new Provider());
            System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
            SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
            try {
                URL url = new URL(command);

                con = (HttpURLConnection) url.openConnection();
                con.connect();
                // ct.code and ct.data are read only when checkForTimeout sees ct.done become true
                // within timeout.
                ct = new ConnectionThread(con, false);
                ArrayList a = null;
                boolean isRealResponse = false;
                boolean result = checkForTimeout(ct);
                int code = 0;

                if (result == true) {
                    isRealResponse = true;
                    code = ct.code;
                    a = ct.data;
                }
                // The connection is closed before the response is examined, and con is nulled so
                // the catch block does not disconnect it again.
                con.disconnect();
                con = null;

                if (isRealResponse == true) {
                    // A status other than HTTP_OK gives null, which executeTest treats like an
                    // empty result.
                    if (code != HttpURLConnection.HTTP_OK) {
                        return null;
                    } else {
                        if ((a == null) || (a.size() == 0)) {
                            return null;
                        }
                        filteredAl = new ArrayList();
                        int i;
                        String nextLine = "";
                        for (i = 0; i < a.size(); i++) {
                            nextLine = (String) a.get(i);
                            // Lines without the prefix are dropped, so an HTTP_OK page with no
                            // matching lines returns an empty list.
                            if (nextLine.startsWith("eGurkhaWLJDBC")) {
                                filteredAl.add(nextLine);
                            }
                        }
                        return filteredAl;
                    }
                } else {
                    return null;
                }

            } catch (Exception e) {
                if (con != null) {
                    con.disconnect();
                }
                return null;
            }
        } else {
            // Same request, wait and filtering as the SSL branch, without the provider setup.
            String command = null;
            try {
                command = (url + "/" + uri + "?n1=egurkha&n2=monitoring&user=" + user + "&password=" + EgURLEncoder.encode(password, "UTF-8") + "&host=" + targetHost + "&port=" + portNo);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (!server.equals("")) {
                command = command + "&server=" + server;
            }
            try {
                URL url = new URL(command);
                con = (HttpURLConnection) url.openConnection();
                con.connect();
                ct = new ConnectionThread(con, false);
                ArrayList a = null;
                boolean isRealResponse = false;
                boolean result = checkForTimeout(ct);
                int code = 0;

                if (result == true) {
                    isRealResponse = true;
                    code = ct.code;
                    a = ct.data;
                }
                con.disconnect();
                con = null;

                if (isRealResponse == true) {
                    if (code != HttpURLConnection.HTTP_OK) {
                        return null;
                    } else {
                        if ((a == null) || (a.size() == 0)) {
                            return null;
                        }
                        filteredAl = new ArrayList();
                        int i;
                        String nextLine = "";
                        for (i = 0; i < a.size(); i++) {
                            nextLine = (String) a.get(i);
                            if (nextLine.startsWith("eGurkhaWLJDBC")) {
                                filteredAl.add(nextLine);
                            }
                        }

                        return filteredAl;
                    }
                } else {
                    return null;
                }

            } catch (Exception e) {
                if (con != null) {
                    con.disconnect();
                }
                return null;
            }
        }
    }

    /**
     * Polls ct.done every 250 ms and shortens the last wait to the time left. With a timeout of
     * 600 it waits 250, 250 and then 100, and at an elapsed 600 it interrupts and stops ct and
     * returns false. It returns true as soon as done is seen.
     */
    private boolean checkForTimeout(ConnectionThread ct) {

        boolean done = false;
        long elapsed = 0;
        long millisPingWait = 250;

        while (true) {
            suspendForPeriod(millisPingWait);
            done = ct.done;
            if (done == true) {
                break;
            }
            elapsed += millisPingWait;

            if (elapsed >= timeout) {
                // On timeout, ct is interrupted and given a chance to run via yield, and then it
                // is forcibly stopped.
                ct.interrupt();
                Thread.currentThread();
                Thread.yield();
                ct.stop();
                return false;
            }

            long toWaitMillis = timeout - elapsed;
            millisPingWait = (millisPingWait < toWaitMillis)
                    ? (millisPingWait)
                    : toWaitMillis;

            if (millisPingWait <= 0) {
                break;
            }
        }
        if (done) {
            return true;
        } else {
            ct.interrupt();
            Thread.currentThread();
            Thread.yield();
            ct.stop();
            return false;
        }
    }

    /**
     * Polls the helper's done flag at doubling intervals of 5, 10, 20 ms and so on, capped by the
     * time left, and returns its version when set. With a timeout of 120000, fourteen waits reach
     * 81915 ms, and the last is cut to 38085 ms; at 120000 the helper is stopped and 0 is
     * returned.
     */
    public int discovery() {
        int ver = 0;
        // portNo must hold an integer, or parseInt throws out of discovery and out of the
        // constructor.
        helperThread = new WebLogicHelperThread(targetHost, Integer.parseInt(portNo), isSsl);

        long elapsedTime = 0;
        long timeToPing = 5;

        do {
            suspendForPeriod(timeToPing);
            if (helperThread.done) {
                return helperThread.version;
            }
            elapsedTime += timeToPing;
            if (elapsedTime >= timeout) {
                helperThread.stop();
                helperThread = null;
                return ver;
            }
            timeToPing *= 2;
            long toWaitTime = timeout - elapsedTime;
            timeToPing = (timeToPing < toWaitTime) ? timeToPing : toWaitTime;
        } while (timeToPing > 0);
        helperThread.stop();
        helperThread = null;

        return ver;
    }

    /**
     * Sleeps until the wall-clock finish time. Exceptions from sleep are swallowed and the
     * remainder is slept again, and a period of zero or less returns at once.
     */
    private void suspendForPeriod(long millis) {
        long finishTime;
        finishTime = System.currentTimeMillis() + millis;
        while (millis > 0) {
            try {
                Thread.sleep(millis);
            } catch (Exception ex) {
            }
            millis = finishTime - System.currentTimeMillis();
        }
    }

    private String findAndReplaceString(String aStr, String sPart, String rPart) {
        StringBuffer aSb = new StringBuffer();
        while (aStr.indexOf(sPart) > -1) {
            aSb.append(aStr.substring(0, aStr.indexOf(sPart)) + rPart);
            aStr = aStr.substring(aStr.indexOf(sPart) + sPart.length(), aStr.length());
        }
        if (aStr.length() > 0) {
            aSb.append(aStr);
        }
        return aSb.toString();
    }
}
