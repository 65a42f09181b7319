/*
 * Runs the monitoring agent's main control thread. At startup it reads the manager settings from
 * the command line or from eg_setup.ini, waits for a usable host address, syncs its clock with the
 * manager and registers with it. It then downloads configuration files over HTTP or HTTPS and
 * starts, restarts or retires tester threads by reflection, driven by the agents file. The
 * constructor does the blocking startup and then starts this thread. run() fetches the remaining
 * files and loops forever: it refreshes settings from EgTesterInfo, rotates logs, rechecks
 * license, clock and addresses on their own timers, and redeploys tests when the agents file
 * changes. Public static fields serve as process-wide settings for testers and helper threads, and
 * every sleep goes through threadSleep, which also stamps a recovery file and restarts a stalled
 * uploader.
 */
import com.eg.EgAgentInfo;
import com.eg.EgDebugInfo;
import com.eg.EgJarFileLoader;
import com.eg.EgMaintenanceInfo;
import com.eg.EgManagerInfo;
import com.eg.EgSetupInfo;
import com.eg.IniFile;
import com.egurkha.util.EgUtilities;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Constructor;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.net.ssl.SSLSocketFactory;

/**
 * The class inherits logToErrorFile, the host-name and address lookups, generateMD, the sleep and
 * interrupt members (suspendTesterForPeriod, isInterrupted, syncFlag, maxSleep, defaultMaxSleep)
 * and start() from EgAgentCommon. main creates one instance, and the constructor stores it in the
 * static me before doing anything else.
 */
public class EgMainAgent extends EgAgentCommon {

    /**
     * These per-test hashtables are keyed by test name. When a test disappears from the agents
     * file, processSectionForThisAgent removes that test's entry from each of them while holding
     * the lastUpdateForTest lock.
     */
    public static Hashtable ht_TesterDetailHash = new Hashtable();
    public static Hashtable ht_AgentSelfTestInfo = new Hashtable();
    public static boolean is_eGAgentMonitoringEnabled = false;
    public static Hashtable ht_TotalTimeHash = new Hashtable();
    public static Hashtable ht_FinalTotalTimeHash = new Hashtable();
    /**
     * Recheck period for the agent performance thread. Each main-loop pass and each getTestInfo
     * call overwrite it from EgTesterInfo.
     */
    public static long egAgentPerfThreadTime = 900000L;
    public static Hashtable ht_SleepStartTimeHash = new Hashtable();
    public static Hashtable ht_TotalSleepTimeHash = new Hashtable();
    public static Hashtable ht_FinalTotalSleepTimeHash = new Hashtable();
    public static boolean isComputeForAllTest = false;
    /**
     * Lock guarding the creation and restart of mgrUpload.
     */
    public static String syncMgrUpload = new String("kimu");
    /**
     * Settings from here down to netstatCacheTime are plain defaults. The main loop,
     * processAgentsFile and getTestInfo overwrite them from the tester settings, so values edited
     * here survive only until the first refresh.
     */
    public static boolean allowHashInDesc = false;
    public static boolean useSpaceInDescriptor = false;
    /**
     * Default VM IP cache period. It is replaced by the EgTesterInfo value on each settings
     * refresh.
     */
    public static long workingVmIpCachePeriod = 0x36ee80L;
    public static long maxParalleleGRemote = 10L;
    public static boolean runNbtTest = false;
    /**
     * Netstat cache time in milliseconds. The refresh code multiplies the EgTesterInfo value by
     * 1000, which shows that the source value is in seconds.
     */
    public static long netstatCacheTime = 10000L;

    /**
     * Whether stdout and stderr are currently redirected into the output log. checkForDebugOnOff
     * uses it to act only when the ini setting changes state.
     */
    private static boolean currentDebug = false;
    /**
     * The original console streams, captured when the class loads so checkForDebugOnOff can put
     * them back after redirection.
     */
    private static PrintStream realOut = System.out;
    private static PrintStream realErr = System.err;
    /**
     * The open output-log stream while redirection is on, otherwise null. checkForDebugOnOff
     * closes it before restoring the console.
     */
    private static PrintStream debugOut = null;
    /**
     * Path of eg_output.ini, computed lazily on the first checkForDebugOnOff call and reused after
     * that.
     */
    private static String debugIni = null;

    /**
     * Names of running tester threads, in the form "test:...". When a test is retired, its first
     * matching entry moves from here to deleteThread under the instance lock.
     */
    public ArrayList runningThread = new ArrayList();
    public ArrayList deleteThread = new ArrayList();
    /**
     * Timeout settings refreshed from EgTesterInfo on every settings pass.
     */
    public static long TIME_OUT_JavaSsh = 60;
    public static long TIME_OUT_UPTIME = 3600;
    public static String strCScriptOptionalParamters = "";

    /**
     * run starts a route computation when the current time reaches this value and network
     * correlation is enabled.
     */
    public long nextRouteTime = 0L;
    public boolean debug = EgDebugInfo.getAgentdebug();
    /**
     * Set after startRecovery has been tried once, so the self-monitor scripts run at most once
     * per process.
     */
    private boolean recoveryStarted = false;
    /**
     * threadSleep sleeps in slices of this many milliseconds. Between slices it writes the
     * recovery time stamp, at most once per slice period, tracked through prev_stamp.
     */
    private long stampPeriod = 300000L;
    private long prev_stamp = 0L;
    /**
     * Count of testers started by testGenerator minus tests retired by processSectionForThisAgent.
     * Changed under the instance lock. A positive count makes threadsRunning true.
     */
    public int runningTesters = 0;
    public String measHosts = "";
    /**
     * Holds 22 until the first settings refresh replaces the array with EgTesterInfo's list.
     */
    public static int Ssh_Port[] = {
        22
    };
    public static String Ssh_key_file_location = "none";

    /**
     * When this flag and isProxySet are both true, run copies the proxy into the JVM-wide proxy
     * system properties through setProxy.
     */
    public static boolean setProxyForAllAgentCommunication = false;

    // Proxy Credentials
    public static boolean bUseJavaSshForRemoteAgent = true;
    /**
     * Proxy state. isProxySet becomes true when a proxy port is given on the command line, or when
     * eg_setup.ini holds both a host and a port. getHttpFileFromMgr then opens connections through
     * an HTTP proxy.
     */
    public static boolean isProxySet = false;
    /**
     * True when proxy credentials are known. Together with isProxySet, it makes the constructor
     * install EgMainAgentClosure as the default Authenticator.
     */
    public static boolean isAuthenticationRequired = false;
    public static String proxyHost;
    public static String proxyPort;
    public static String proxyUsername;
    /**
     * The decrypted proxy password. It is only written to eg_setup.ini in encrypted form, and it
     * is masked in the startup log line.
     */
    public static String proxyPassword;
    /**
     * Read from the timer at startup and again once per msecPerDay in the main loop.
     */
    public static boolean isEncryptionRequired = false;
    public static String encodeString;
    /**
     * Tester limits loaded by getTestInfo. activityTimeout is stored in milliseconds.
     */
    public int maxTestThreads = 1;
    public long activityTimeout = 10000L;
    /**
     * Static time stamp for maintenance updates. This class only declares it.
     */
    public static long maintenanceUpdateTime = 0L;
    public static boolean aesEncrypt = false;
    public static long maxDDLength = 200000L;
    public static boolean isDDB4Measure = true;
    public static long measureTimeOutForDD = 60000L;
    /**
     * The single running agent instance, set first thing in the constructor.
     */
    public static EgMainAgent me = null;
    // Lock for test class downloads
    public static String downloadSync = "down";
    /**
     * Plain strings used as lock objects. downloadSync serializes downloadNewClasses, and the
     * others are available to other components.
     */
    public static String controlSync = "ctrl";
    public static String testFileSync = "tests";
    public static boolean controlMode = false;
    public long lastErrorFileChangeTime = 0L;
    public long lastVirtualReported = 0L;
    public String ipList;
    /**
     * Static state for packet-capture tests. This class only declares it.
     */
    public static ArrayList winpcapTests = new ArrayList();
    public static boolean isRunningWinpcap = false;
    public static long winpCapRestart = 0L;
    /**
     * Process start time in milliseconds. readAgentStartTime stores it as the first-ever start
     * time when eg_agentTime.ini has none.
     */
    public static long agentStartTime = System.currentTimeMillis();
    public static long jsHandleCount = -1L;
    /**
     * Forces downloadNewClasses past its interval check. processSectionForThisAgent sets it before
     * starting tests, and the first successful download clears it.
     */
    private boolean needToDownload = false;
    /**
     * Current backoff delay used by validateAgent and waitForManagerStartup. It grows by 1.5 times
     * after each failed wait and is reset by reinitSleepTimes.
     */
    public long sleepPeriod;
    public long totalSleepPeriod = 0L;
    /**
     * Time of the last license validation. The main loop compares it against a random 0.5 to 1.5
     * day window to decide when to check again.
     */
    public long lastConnectionTime;
    public com.eg.EgConfigInfo configInfo;
    /**
     * Role strings passed to the configInfo path getters. They choose between the agent-side and
     * the manager-side path of each file.
     */
    public String local = "agent";
    public String remote = "manager";
    private String entity = "EgMainAgent";
    /**
     * The role used to read tester and threshold settings. It equals local.
     */
    private String whoami = local;
    /**
     * Parallel arrays built by getTestInfo: index i of testNames, testClasses and testModes
     * describes the same test. testsToRun holds the tests that apply to the sections of the local
     * agents file.
     */
    public String testNames[];
    public String testsToRun[];
    private String testClasses[];
    private String testModes[];
    private String testVals[];
    /**
     * Names of tests already deployed. While processSectionForThisAgent runs, its flags list stays
     * aligned with this list index for index.
     */
    public ArrayList currentTestNames = new ArrayList();
    /**
     * Manager host and port. eg_setup.ini overrides the command-line values when it has entries,
     * and both are passed to every tester constructor.
     */
    public static String mgrIp;
    public static String port = "8080";
    /**
     * Temporary path into which the agents file is downloaded before it is compared and renamed
     * over the local copy.
     */
    private String egAgentTempConfigFile;
    /**
     * True while at least one tester is running. It decides whether a new agents file is adopted
     * directly or compared with the current one first.
     */
    private boolean threadsRunning = false;
    public long downloadDiscoveryHelperFileTime;
    public long downloadExcaliburFileTime;
    public String os;
    private String hostName = getHostName();
    public static String ipAddresses[];
    /**
     * Identity string sent as the Ip= line of every manager request: the addresses joined with
     * ip_sep, then the nick or host name, with ipV6Identifier in front.
     */
    public static String urlString = "";
    public static String ipStr = "";
    /**
     * Digest of the first address, sent as the third line of each download request body.
     */
    public String idDigestStr = null;
    /**
     * Thread group handed to every tester constructor.
     */
    ThreadGroup group = new ThreadGroup("EgTests");
    /**
     * speriod is the retry delay after a failed agents-file download. lperiod is the normal update
     * interval and is also passed to each tester as a Long.
     */
    private long speriod;
    private long lperiod;
    /**
     * Ensures only one Thresholder is created, once the first test is deployed.
     */
    private boolean startedThresholding = false;
    public Thresholder thresholder;
    public TestInfoThread testInfoThread;
    public DownloadTest downloadTest;
    private String agent_File;
    private String agent_TempFile;
    public boolean highSecurity = false;
    /**
     * Index 0 is the agent config file and index 1 the topology file. configUpdateTime uses the
     * same indexes for the manager time stamps taken from download headers.
     */
    public String configFile[];
    public String testInfoFile;
    public long configUpdateTime[];
    /**
     * The time value parsed from the header line of the most recent successful download.
     */
    public long lastMgrFileDownloadTime;
    public long testInfoFileUpdateTime;
    public long downloadTestUpdateTime;
    public long downloadTestFileTime;
    public long downloadAutoUpgradeFileTime;
    public long downloadWebServiceFileTime;
    public long lastUpdateTime;
    private EgDateInfo dateInfo;
    private long sleepThreadPeriod = 5000L;
    /**
     * Queue of config files to refetch. run drains it each pass by swapping in a new list under
     * the instance lock.
     */
    public ArrayList filesToUpdate = new ArrayList();
    /**
     * Per-test arguments, start flags for stuck-tester detection, tester objects and measure
     * periods in milliseconds. restartTester reads them to recreate a tester.
     */
    public Hashtable argumentsForTest = new Hashtable();
    public long compositeFileDownloadTime = 0L;
    public Hashtable lastUpdateForTest = new Hashtable();
    public Hashtable testerForTest = new Hashtable();
    public Hashtable measurePeriodForTest = new Hashtable();
    /**
     * Agent timer used for clock sync, license validation, encryption and detailed-diagnosis
     * queries and virtual-info reports.
     */
    public EgAgentTimer timer;
    /**
     * Last hourly clock sync and last daily encryption refresh. Both start at construction time.
     */
    private long lastTimerUpdate = 0L;
    private long lastEncryptUpdate = 0L;
    public String osType = "";
    public long aggFileDownloadTime = 0L;
    public long dbFileDownloadTime = 0L;
    public long testerSuspendPeriod = 500L;
    public static Hashtable ddHash = new Hashtable();
    public static String managerIp = "";
    public static String managerPort = "";
    /**
     * Detailed-diagnosis state. The timer returns a mode string "normal,bad" from which normalFreq
     * and badFreq are parsed, and badFlag is true when normalFreq is 0.
     */
    public static boolean ddEnabled = false;
    public static int normalFreq = 0;
    public static int badFreq = 0;
    public static boolean badFlag = false;
    public String ddMode = "";
    public long lastDDUpdate = 0L;
    /**
     * Set when a nick is configured. allNicks then holds the nick split on ip_sep, which
     * getSectionsForHost matches against section names.
     */
    private boolean useNick = false;
    private String nickName = null;
    private String allNicks[] = null;
    /**
     * Normalized by the constructor to "true" or "false" and then published as a system property
     * and to EgInstallInfo.
     */
    public static String sslFlag = null;
    /**
     * Shared uploader, created under syncMgrUpload. writeCurrentLocalTime recreates it when its
     * lastUpdated stamp falls 20 minutes behind.
     */
    public static EgMgrUpload mgrUpload = null;
    /**
     * Minimum gap between routine test-class downloads. A forced download ignores it.
     */
    private long downloadTestInterval = EgConfigInfo.msecPerHour * 3L;
    public static Boolean synch = new Boolean(true);
    /**
     * Set just before the test-info thread starts, once all startup files are in place.
     */
    public static boolean startedMainAgent = false;
    public static long WmiInsideViewPort = 0xea61L;
    private static EgCorrectiveScriptDownloader correctiveScriptDownloader;
    /**
     * Rebuilt in run after the maintenance-periods file has been downloaded.
     */
    public static EgMaintenanceInfo maintenancePeriod = new EgMaintenanceInfo("agent");
    public int maxRemoteTestThreads = 1;
    public long remoteTimeout = 10L;
    public int maxDiscCount = 3;
    public static boolean isExternalAgent = false;
    public static long maxLineCount = 3000L;
    public static long agentMaxBurst = 50L;
    public long downloadMgrConfigFileTime;
    /**
     * Cluster helper. Startup loops call switchManager after failures and wait only when no
     * manager change occurred.
     */
    AgentClusterHelper helper = null;
    /**
     * IP change detection runs once every ipCheckTimeout. Once a change is seen, toRestart stops
     * threadSleep from writing fresh recovery stamps.
     */
    private long lastIpCheckTime = System.currentTimeMillis();
    private boolean toRestart = false;
    private long ipCheckTimeout = 2L * EgConfigInfo.msecPerHour;
    public static long ctxProcsRefresh = 30000L;
    public static long processInfoRefresh = 30000L;
    public static boolean isRemoteDetailed = false;
    public static boolean isVMWareDetailed = false;
    public static long cfDelayTime = 900000L;
    public static ArrayList noThresholdTests = new ArrayList();
    /**
     * uploadAgentInfo reports agent configuration to the manager. writeAgentConfig marks a failed
     * upload, which the main loop retries at the start of each pass.
     */
    private UploadAgentInfo uploadAgentInfo = null;
    private boolean writeAgentConfig = false;
    /**
     * Largest allowed clock offset from the manager, in seconds. A positive value makes the agent
     * exit when the offset exceeds it.
     */
    public static long maxTimer = 0L;
    private static String javaver = System.getProperty("java.version");
    public static long maxVmConns = 20L;
    private static boolean _isDesktopAgent = false;
    private long lastTimeDesktopRequest = 0L;
    /**
     * Plain string comparison of the Java version. For example "1.8" compares at or above "1.5",
     * so the flag is true.
     */
    public static boolean java15Version = System.getProperty("java.version").compareTo("1.5") >= 0;
    /**
     * Days after the first-ever start during which validateAgent caps its waits at ten minutes
     * instead of an hour. The value comes from the IncreaseAgentSleepTimeAfter setting.
     */
    private int sleepTimeIncreaseAfterDays = 2;
    public static boolean isRestartAgent = false;
    public static int agentRestartMemoryPct = 40;
    public static double vmgGetCpuCachePeriod = 20D;
    public static boolean isDDOptimized = false;
    public static boolean isCaseSensitiveConfigCompare = true;
    public static boolean isManagerConfigEnabled = false;
    public static boolean isCacheResultEnabled = false;
    public static long eGRemoteTimeout = 60L;
    public static double managerVersion = 5.6D;
    public static boolean isMoreInfoForXen = true;
    // Published Apps Rediscovery period
    public static long publishedAppsRediscoverPeriod = 0x41eb00L;
    public static ArrayList excludedAppsList = new ArrayList();
    public static boolean isReportByMsecs = false;
    public static boolean isShowFullName = false;
    public static boolean isShowUsernameInLowercase = false;
    public static boolean hasIPChangedToRestartAgent = true;
    public static long getCpuExecMemory = 256L;
    public static boolean isEvaluateICANetworkLatency = false;

    /**
     * Address separator. main copies it from EgInstallInfo before constructing the agent, because
     * the constructor builds ipStr with it.
     */
    public static String ip_sep = null;

    public static boolean intersectingThresholds = false;

    public static boolean isPreciseWindow = false;

    /**
     * Prefix prepended to ipStr.
     */
    public static String ipV6Identifier = null;

    public static boolean isUseIPForWinAgentless = false;
    public static int agentHeartbeatFreq = 300;
    public static boolean isAgentHeartbeatEnabled = false;
    /**
     * The value returned by numProcessors(String), whatever OS name is passed.
     */
    public static int numProcessors = 1;
    // Delay before the agent starts its tests, in msecs
    private static long agentDelayStartTime = 0L;

    /**
     * Reports the static desktop-agent flag, which starts as false.
     */
    public static boolean isDesktopAgent() {
        return _isDesktopAgent;
    }

    /**
     * Returns the CPU value unchanged.
     */
    public static double reportCpu(double actual) {
        return actual;
    }

    /**
     * Turns console redirection on or off to match the Output key of eg_output.ini. It acts only
     * when the setting differs from currentDebug. Turning it on opens agent/logs/output_log and
     * points both stdout and stderr at it. Turning it off closes that stream and restores the
     * original console streams.
     */
    public static void checkForDebugOnOff() {

        if (debugIni == null)
            debugIni = EgInstallInfo.getInstallDir() + "/agent/config/eg_output.ini";
        IniFile outputIni = new IniFile(debugIni);
        String value = outputIni.getValue("OUTPUT", "Output");
        boolean on = false;
        // yes, true and y enable output, in any letter case. Every other value disables it.
        if (value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("y"))
        {
            on = true;
        }
        if (currentDebug)
        {
            if (on)
                return;
            if (!on)
            {
                // Close errors are ignored. The stream is dropped either way, so a later enable
                // opens a fresh one.
                if (debugOut != null)
                {
                    try
                    {
                        debugOut.close();
                    }
                    catch (Exception exception) { }
                    debugOut = null;
                }
                System.setOut(realOut);
                System.setErr(realErr);
                currentDebug = false;
            }
        } else
        {
            if (!on)
                return;
            if (on)
                try
                {
                    // FileOutputStream without the append flag truncates, so each time output is
                    // switched on the log starts empty.
                    File f = new File(EgInstallInfo.getInstallDir() + "/agent/logs/output_log");
                    // Autoflush is on, so each println reaches the file without an explicit flush.
                    debugOut = new PrintStream(new BufferedOutputStream(new FileOutputStream(f)), true);
                    System.setErr(debugOut);
                    System.setOut(debugOut);
                    System.out.println("Log started: " + new Date());
                }
                catch (Exception ex)
                {
                    // If the file cannot be opened, debugOut is null but currentDebug still
                    // becomes true. Output then stays on the console until the setting is turned
                    // off and on again.
                    debugOut = null;
                }
            currentDebug = true;
        }
    }

    /**
     * The separator and IPv6 prefix must be set before the constructor runs, because it builds
     * ipStr from them. The constructor blocks through all of startup and starts the agent thread.
     * After that, main keeps the corrective-script downloader running forever.
     */
    public static void main(String args[]) {

        ip_sep = com.eg.EgInstallInfo.ipV6Sep;
        ipV6Identifier = com.eg.EgInstallInfo.ipV6Identifier;
        new EgMainAgent(args);

        System.setProperty("jsse.enableCBCProtection", "false");
        new EgJarFileLoader("agent");
        maintenancePeriod = new EgMaintenanceInfo("agent");
        correctiveScriptDownloader = new EgCorrectiveScriptDownloader();

        for (; ; )
        {
            try
            {
                // Each cycle waits 30 minutes, downloads recent scripts, then waits half of
                // msecPerDay. Exceptions are swallowed so the cycle never ends.
                Thread.sleep(EgConfigInfo.msecPerMin * 30L);
                correctiveScriptDownloader.downloadRecentScripts();
                Thread.sleep((long) (0.5D * (double) EgConfigInfo.msecPerDay));
            } catch (Exception exception) { }
        }
    }

    /**
     * Returns the downloader that main creates after the agent constructor returns. It is null
     * before that.
     */
    public static EgCorrectiveScriptDownloader getCorrectiveScriptDownloaderHandle() {
        return correctiveScriptDownloader;
    }

    private void checkIpAddress() {
        boolean validAddress = false;
        String ipAddrs[] = getIpAddressesOfHost();
        if (ipAddrs == null || ipAddrs.length == 0)
            return;
        ipAddresses = ipAddrs;
        for (int i = 0; i < ipAddresses.length; i++)
        {
            if (ipAddresses[i].equals("0.0.0.0"))
                continue;
            validAddress = true;
            break;
        }

        if (!validAddress)
            return;
        ipStr = "";
        for (int i = 0; i < ipAddresses.length; i++)
            if (i == ipAddresses.length - 1)
                ipStr = ipStr + ipAddresses[i];
            else
                ipStr = ipStr + new String(ipAddresses[i] + ip_sep);

        ipList = ipStr;
        // The nick is re-read on every call, so editing the nick file takes effect at the next
        // refresh.
        nickName = (new EgNick(null)).getNick();
        useNick = false;
        if (nickName != null && nickName.length() != 0)
        {
            ipStr = ipStr + ip_sep + nickName;
            useNick = true;
            // Several nicks may be given in one value, separated by ip_sep. Each becomes one entry
            // of allNicks.
            StringTokenizer nick = new StringTokenizer(nickName, ip_sep);
            allNicks = new String[nick.countTokens()];
            for (int k = 0; k < allNicks.length; k++)
                allNicks[k] = nick.nextToken();

        } else
        if (hostName != null && !hostName.equals(""))
            ipStr = ipStr + ip_sep + hostName;
        else
            ipStr = ipStr + ip_sep;

        ipStr = ipV6Identifier + ipStr;
        idDigestStr = generateMD(ipAddresses[0]);

    }

    /**
     * Performs all blocking startup. It parses arguments, settles the manager and proxy settings,
     * enables SSL, waits for an address, syncs the clock, validates the license and uploads agent
     * info, retrying as needed. It then starts the discovery, netstat, detailed-diagnosis uploader
     * and agent threads. Several of these loops never give up, so construction can block
     * indefinitely while the manager is unreachable.
     */
    public EgMainAgent(String args[]) {
        me = this;
        osType = new EgAgentTimer(this).getOSName();
        // By the expected argument layout, args[5] is the install directory. The PID file is only
        // written on these three OS names.
        if ((osType.equalsIgnoreCase("Linux") || osType.equalsIgnoreCase("SunOS") || osType.equalsIgnoreCase("HPUX"))
                && args.length > 5) {
            writePID(getPID(), args[5]);
        }
        /**
         * Run the auto nick script when no nick is configured.
         */
        try
        {
            // Any failure while reading eg_nick.ini or running the nick script is ignored, and
            // startup continues.
            String inifile = EgInstallInfo.getInstallDir() + "/agent/config/eg_nick.ini";
            IniFile ini = new IniFile(inifile);
            if (ini != null) {
                String nick = ini.getValue("NICKNAME", "Nick");
                if (nick == null || nick.trim().length() == 0) {
                    String autoAssignNickScript = EgInstallInfo.getInstallDir() + "/bin/setAutoNick.sh";
                    File script = new File(autoAssignNickScript);
                    if (script != null && script.exists()) {
                        // The script runs only when no nick is set and the script file exists. Its
                        // output lines are not used.
                        EgUtilities.createInstance().getExecOutputLines(autoAssignNickScript);
                    }
                }
            }
        } catch (Exception e) {
        }
        List jvmArgs = ManagementFactory.getRuntimeMXBean().getInputArguments();
        System.out.println("Agent JVM Settings = " + jvmArgs);
        // With no arguments, the usage line is printed and the process exits.
        if (args.length == 0) {
            System.out.println("Usage " + entity + " EgMainAgent -manager <managerHost> -port <port> -dir <path> -speriod <shortPeriod> -lperiod <longPeriod>");
            System.exit(-1);
        }

        if (args.length > 4) {
            // Positions are fixed: -manager host -port port -dir path. The directory in args[5]
            // must exist, or the agent logs an error and exits.
            if (args[0].equalsIgnoreCase("-manager") && args[2].equalsIgnoreCase("-port") && args[4].equalsIgnoreCase("-dir")) {
                mgrIp = new String(args[1]);
                port = new String(args[3]);
                File dirFile = new File(args[5]);
                if (!dirFile.exists()) {
                    logToErrorFile("ERROR", entity, "Install directory " + args[5] + " is not a valid Directory");
                    System.exit(-1);
                }
                // The install directory is published as a system property for other components.
                System.setProperty("egurkhaInstallDir", args[5]);
            } else {
                System.out.println("Usage " + entity + " EgMainAgent -manager <managerHost> -port <port> -dir <path> -speriod <shortPeriod> -lperiod <longPeriod>");
                System.exit(-1);
            }
            configInfo = new com.eg.EgConfigInfo("agent");
            downloadMgrConfigFileTime = 0L;
            // The retry period and the update period both come from the agent's config info, not
            // from command-line flags.
            speriod = configInfo.retryPeriod;
            lperiod = configInfo.agentUpdatePeriod;
            // Optional flag and value pairs follow from index 6, for example "-ssl true -proxyHost
            // h -proxyPort 3128". Each recognized flag consumes the next argument, a flag with no
            // value exits with usage, and unrecognized words are skipped.
            for (int i = 6; i < args.length; i++) {
                if (args[i].equals("-ssl")) {
                    i++;
                    if (i < args.length)
                        sslFlag = args[i];
                    else {
                        System.out.println("Usage " + entity + " EgMainAgent -manager <managerHost> -port <port> -dir <path> -speriod <shortPeriod> -lperiod <longPeriod> -ssl <ssl>");
                        System.exit(-1);
                    }
                } else if (args[i].equals("-proxyHost")) {
                    i++;
                    if (i < args.length) {
                        proxyHost = args[i];
                    } else {
                        System.out.println("Usage " + entity + " EgMainAgent -manager <managerHost> -port <port> -dir <path> -ssl <ssl> "
                                + "-proxyHost <proxyHost> -proxyPort <proxyPort> -proxyUserName <proxyusername> -proxyPassword <proxypassword>");
                        System.exit(-1);
                    }
                } else if (args[i].equals("-proxyPort")) {
                    i++;
                    if (i < args.length) {
                        proxyPort = args[i];
                        // Only -proxyPort turns the proxy on. A host given without a port leaves
                        // isProxySet false.
                        isProxySet = true;
                    } else {
                        System.out.println("Usage " + entity + " EgMainAgent -manager <managerHost> -port <port> -dir <path> -ssl <ssl> "
                                + "-proxyHost <proxyHost> -proxyPort <proxyPort> -proxyUserName <proxyusername> -proxyPassword <proxypassword>");
                        System.exit(-1);
                    }
                } else if (args[i].equals("-proxyUsername")) {
                    i++;
                    if (i < args.length) {
                        proxyUsername = args[i];
                    } else {
                        System.out.println("Usage " + entity + " EgMainAgent -manager <managerHost> -port <port> -dir <path> -ssl <ssl> "
                                + "-proxyHost <proxyHost> -proxyPort <proxyPort> -proxyUserName <proxyusername> -proxyPassword <proxypassword>");
                        System.exit(-1);
                    }
                } else if (args[i].equals("-highSecurity")) {
                    i++;
                    if (i < args.length) {
                        // Any value other than true, in any letter case, leaves highSecurity
                        // false.
                        if (args[i].equalsIgnoreCase("true")) {
                            highSecurity = true;
                        }
                    } else {
                        System.out.println("Usage " + entity + " EgMainAgent -manager <managerHost> -port <port> -dir <path> -ssl <ssl> "
                                + "-proxyHost <proxyHost> -proxyPort <proxyPort> -proxyUserName <proxyusername> -proxyPassword <proxypassword>");
                        System.exit(-1);
                    }

                } else if (args[i].equals("-proxyPassword")) {
                    i++;
                    if (i < args.length) {
                        proxyPassword = args[i];
                        // The password arrives encrypted and is decrypted immediately. Only this
                        // flag marks authentication as required.
                        proxyPassword = EgCrypt.decrypt(proxyPassword);
                        isAuthenticationRequired = true;
                    } else {
                        System.out.println("Usage " + entity + " EgMainAgent -manager <managerHost> -port <port> -dir <path> -ssl <ssl> "
                                + "-proxyHost <proxyHost> -proxyPort <proxyPort> -proxyUserName <proxyusername> -proxyPassword <proxypassword>");
                        System.exit(-1);
                    }
                }
            }

        } else {
            System.out.println("Usage " + entity + " EgMainAgent -manager <managerHost> -port <port> -dir <path> -speriod <shortPeriod> -lperiod <longPeriod>");
            System.exit(-1);
        }
        // Writing the manager info into file if not exists
        Hashtable mgrInfo = (new EgSetupInfo()).getMgrInfo();
        // A non-empty eg_setup.ini overrides every command-line value: manager, port, ssl, proxy
        // and highSecurity.
        if (mgrInfo != null && mgrInfo.size() > 0) {
            mgrIp = (String) mgrInfo.get("manager");
            port = (String) mgrInfo.get("port");
            sslFlag = (String) mgrInfo.get("ssl");

            // Normalizes ssl: null, empty, n, no or false, in any letter case, become "false", and
            // anything else becomes "true". For example "Y" becomes "true".
            if (sslFlag == null || sslFlag.length() == 0 || sslFlag.equalsIgnoreCase("n") || sslFlag.equalsIgnoreCase("no")
                    || sslFlag.equalsIgnoreCase("false")) {
                sslFlag = "false";
            } else {
                sslFlag = "true";
            }

            proxyHost = (String) mgrInfo.get("proxyHost");
            proxyPort = (String) mgrInfo.get("proxyPort");

            // Note: Setting the bool flag to use the proxy values
            if (proxyHost != null && proxyPort != null) {
                isProxySet = true;
            } else {
                isProxySet = false;
            }

            String highSecurityValue = (String) mgrInfo.get("highSecurity");
            if (highSecurityValue != null && highSecurityValue.equalsIgnoreCase("true")) {
                highSecurity = true;
            } else {
                highSecurity = false;
            }
            proxyUsername = (String) mgrInfo.get("proxyUsername");
            proxyPassword = (String) mgrInfo.get("proxyPassword");
            // Authentication is used only when both a user name and a password are stored.
            if (proxyUsername != null && proxyPassword != null) {
                isAuthenticationRequired = true;
            } else {
                isAuthenticationRequired = false;
            }

            // The password is printed as asterisks, or as null when none is set.
            System.out.println("Manager: " + mgrIp + " Port: " + port + " SslFlag: " + sslFlag + " proxyHost: " + proxyHost + " proxyPort: " + proxyPort + " proxyUser: " + proxyUsername + " proxyPassword: " + (proxyPassword == null ? null : "********")
                    + " highSecurity: "+ highSecurity);

        } else {
            // First run: the file is rebuilt from the command-line values in a single section
            // named "manager:port". Deleting it first leaves no stale sections behind.
            String filepath = EgInstallInfo.getInstallDir() + "/agent/config/eg_setup.ini";
            try {
                new File(filepath).delete();
            }
            catch (Exception ex) {
            }

            IniFile mgrIniFile = new IniFile(filepath, true);

            String sectionName = mgrIp + ":" + port;
            mgrIniFile.setValue(sectionName, "manager", mgrIp);
            mgrIniFile.setValue(sectionName, "port", port);
            mgrIniFile.setValue(sectionName, "ssl", sslFlag);
            mgrIniFile.setValue(sectionName, "highSecurity", "" + highSecurity);

            // Proxy keys are written only when a proxy port was given. Credentials are written
            // only when a password was also given.
            if (isProxySet) {
                mgrIniFile.setValue(sectionName, "proxyHost", proxyHost);
                mgrIniFile.setValue(sectionName, "proxyPort", proxyPort);

                if (isAuthenticationRequired) {
                    mgrIniFile.setValue(sectionName, "proxyUsername", proxyUsername);
                    // The password is stored encrypted, never in plain text.
                    mgrIniFile.setValue(sectionName, "proxyPassword", EgCrypt.encrypt(proxyPassword, true));
                }
            }

            mgrIniFile.saveFile();
        }

        // Publishes the proxy settings to EgManagerInfo for components that connect on their own.
        EgManagerInfo.isAgentProxySet = isProxySet;
        EgManagerInfo.agentProxyHost = proxyHost;
        EgManagerInfo.agentProxyPort = proxyPort;
        EgManagerInfo.agentProxyUserName = proxyUsername;
        EgManagerInfo.agentProxyPassword = proxyPassword;

        // Normalized again because a -ssl value from the command line is still raw at this point.
        // After this, sslFlag is exactly "true" or "false".
        if (sslFlag == null || sslFlag.length() == 0 || sslFlag.equalsIgnoreCase("n") || sslFlag.equalsIgnoreCase("no")
                || sslFlag.equalsIgnoreCase("false")) {
            sslFlag = "false";
        } else {
            sslFlag = "true";
        }

        // The URL prefix is derived from the SSL flag that was just set, so getHttpFileFromMgr
        // builds https or http URLs to match.
        System.setProperty("sslValue", sslFlag);
        EgInstallInfo.setSSLFlag(sslFlag);
        EgInstallInfo.setUrlPrefix();
        if (sslFlag.equalsIgnoreCase("true") || sslFlag.equalsIgnoreCase("y") || sslFlag.equalsIgnoreCase("yes"))
            enableSSL();

        if (isProxySet) {
        }

        // Set Authentication for HTTP Connections (If applicable))
        if (isProxySet && isAuthenticationRequired) {
            // Installs EgMainAgentClosure, constructed with this agent, as the JVM-wide default
            // Authenticator, but only when both a proxy and credentials are configured.
            Authenticator.setDefault(new EgMainAgentClosure(this));
        }

        // Toggles console redirection through MainAgentHelper's own check, before the timer and
        // date info are created.
        MainAgentHelper.checkForDebugOnOff();
        timer = new EgAgentTimer(this);
        dateInfo = new EgDateInfo();

        // Wait until the host has at least one address other than 0.0.0.0
        while (true) {
            ipAddresses = getIpAddressesOfHost();

            if (ipAddresses == null || ipAddresses.length == 0) {
                logToErrorFile("ERROR", entity, " Failed to find IP address of host ...");
                threadSleep(speriod);
                continue;
            }
            boolean validAddress = false;
            for (int i = 0; i < ipAddresses.length; i ++) {
                if (ipAddresses[i].equals("0.0.0.0")) {
                    continue;
                }
                validAddress = true;
                break;
            }

            if (validAddress) {
                break;
            }
            logToErrorFile("ERROR", entity, " Failed to find IP address of host ...");
            threadSleep(speriod);
        }

        // For example, addresses A and B with nick web1 give ipV6Identifier + "A" + ip_sep + "B" +
        // ip_sep + "web1". ipList keeps only the joined addresses.
        ipStr = "";
        for (int i = 0; i < ipAddresses.length; i ++) {
            if (i == ipAddresses.length - 1) {
                ipStr = ipStr + ipAddresses[i];
                break;
            }
            ipStr = ipStr + new String(ipAddresses[i] + ip_sep);
        }
        ipList = ipStr;
        nickName = (new EgNick(null)).getNick();
        useNick = false;
        if (nickName != null && !nickName.equals(""))
        {
            ipStr = ipStr + ip_sep + nickName;
            useNick = true;
            StringTokenizer nick = new StringTokenizer(nickName, ip_sep);
            allNicks = new String[nick.countTokens()];
            for (int k = 0; k < allNicks.length; k++)
                allNicks[k] = nick.nextToken();

        } else if (hostName != null && !hostName.equals(""))
            ipStr = ipStr + ip_sep + hostName;
        else
            ipStr = ipStr + ip_sep + " ";

        // Prepend the IPv6 identifier to ipStr
        ipStr = ipV6Identifier + ipStr;

        // The backoff for the manager waits below starts from the configured initial sleep period.
        sleepPeriod = configInfo.initialSleepPeriod;

        helper = AgentClusterHelper.getInstance();
        EgManagerInfo mgrToUpload = helper.getManagerToUpload(this);
        boolean syncAgentTimeToMgr = timer.syncAgentTime();
        // With a cluster manager available, each failed clock sync switches manager, and the agent
        // waits only when the switch did not change the manager. Without one, it simply waits and
        // retries. Both loops run until a sync succeeds.
        if (mgrToUpload != null && !syncAgentTimeToMgr) {
            while (!timer.syncAgentTime()) {
                helper.switchManager();
                boolean hasManagerChanged = helper.managerChangeOccured;

                if (!hasManagerChanged) {
                    waitForManagerStartup();
                }
            }
        } else if (!syncAgentTimeToMgr) {
            while (!timer.syncAgentTime()) {
                waitForManagerStartup();
            }
        }
        // Resets the backoff after each startup phase, so the next phase's waits start from the
        // initial period again.
        reinitSleepTimes();

        idDigestStr = generateMD(ipAddresses[0]);

        // Both files are queued, topology first, so the first main-loop pass fetches both.
        configFile = new String[2];
        configFile[0] = configInfo.egAgentConfigFile;
        configFile[1] = configInfo.egTopologyConfigFile;
        testInfoFile = configInfo.egTestInfoFile;
        configUpdateTime = new long[2];
        filesToUpdate.add(configFile[1]);
        filesToUpdate.add(configFile[0]);

        lastUpdateTime = System.currentTimeMillis();

        // Discovery and netstat threads start before license validation and keep running whatever
        // the later steps do.
        new AgentDiscovery(this).start();
        new EgNetStatDependencyThread(this).start();

        // Outside cluster mode, validateAgent loops internally until it succeeds or exits the
        // process. It can return -1 only in cluster mode, and here that triggers a manager switch
        // and a retry.
        int result = validateAgent();
        if (EgInstallInfo.isClusterSupported && result == -1) {
            while (validateAgent() == -1) {
                helper.switchManager();

                boolean hasManagerChanged = helper.managerChangeOccured;

                if (!hasManagerChanged) {
                    waitForManagerStartup();
                }
            }
        }
        reinitSleepTimes();
        if (EgInstallInfo.isClusterSupported) {
            // In cluster mode the manager ini file must download before startup continues,
            // switching managers after each failure.
            while (!getHttpFileFromMgr(configInfo.getManagerIniFile(remote), configInfo.getManagerIniFile(local))) {
                helper.switchManager();
                boolean hasManagerChanged = helper.managerChangeOccured;

                if (!hasManagerChanged) {
                    waitForManagerStartup();
                }

            }
        }
        reinitSleepTimes();
        isEncryptionRequired = timer.getEncryption();
        // Starts the hourly clock-sync, daily encryption and weekly error-file timers from this
        // moment.
        long now = System.currentTimeMillis();
        lastTimerUpdate = now;
        lastEncryptUpdate = now;
        lastErrorFileChangeTime = now;
        // Start the manager uploader once
        synchronized (syncMgrUpload) {
            // The uploader is created only if no instance exists yet. writeCurrentLocalTime may
            // later replace it.
            if (mgrUpload == null)
                mgrUpload = new EgMgrUpload(this);
        }
        uploadAgentInfo = new UploadAgentInfo(this);
        boolean sentConfig;
        // Outside cluster mode a failed upload is not retried here. writeAgentConfig starts false,
        // so the main loop does not retry it either.
        sentConfig = uploadAgentInfo.upload();
        if (EgInstallInfo.isClusterSupported && !sentConfig) {
            while (!uploadAgentInfo.upload()) {
                helper.switchManager();

                boolean hasManagerChanged = helper.managerChangeOccured;

                if (!hasManagerChanged)
                    waitForManagerStartup();
            }
        }
        reinitSleepTimes();
        try
        {
            // Creating a temp file checks that tmpDir is writable. Failure exits the process, and
            // run deletes the file at the start.
            egAgentTempConfigFile = File.createTempFile("Eg_", ".ini", new File(configInfo.tmpDir)).getAbsolutePath();
        }
        catch (Exception e)
        {
            logToErrorFile("ERROR", entity, " Failed to create temp file ");
            System.exit(-1);
        }
        /*
        Start the DD data uploader and the image uploader
        as two separate threads
         */
        MainAgentHelper helperInstance = new MainAgentHelper();
        // Both detailed-diagnosis uploaders share one MainAgentHelper instance.
        DDDataUploader ddUploader = new DDDataUploader(this, helperInstance);
        DDImageUploader ddimUploader = new DDImageUploader(this, helperInstance);
        ddUploader.start();
        ddimUploader.start();
        // Starts run() on the agent thread. The constructor returns to main only after this call.
        this.start();
    }

    /**
     * Gets this JVM's process id. `echo $PPID` in a child shell prints the id of the shell's
     * parent, which is this process. Remaining output is drained and the shell is awaited. Any
     * failure prints an error and exits the process.
     */
    private String getPID() {
        int pid = -1;
        try {
            Process p;
            String command[] = new String[3];
            String result;
            command[0] = "/bin/sh";
            command[1] = "-c";
            command[2] = "echo $PPID";
            p = Runtime.getRuntime().exec(command);
            BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
            pid = (new Integer(stdInput.readLine().trim())).intValue();
            while ((result = stdInput.readLine()) != null);
            try {
                stdInput.close();
            } catch (Exception e) {
            }
            p.waitFor();
        } catch (Exception e) {
            System.err.println("Failed to get process id, exception" + e);
            System.exit(-1);
            return null;
        }
        return "" + pid;
    }

    private void writePID(String pid, String installDir) {
        // Appends one "agent_pid=<pid>" line to bin/.eGurkha_pid under the install directory.
        // Failure exits the process.
        String pidFile = installDir + "/bin/.eGurkha_pid";
        try {
            FileWriter fos = new FileWriter(pidFile, true);
            fos.write("agent_pid=" + pid);
            fos.write("\n");
            fos.flush();
            fos.close();
            fos = null;
        } catch (Exception ex) {
            System.out.println("Failed to write pid to file " + ex.toString());
            System.exit(-1);
        }
    }

    /**
     * Reports whether the host's addresses differ from ipAddresses, ignoring order: [A,B] against
     * [B,A] gives false, a different count gives true, and any new address gives true. When only
     * one side is null it returns false. It does not update ipAddresses.
     */
    private boolean hasIpChanged() {
        String[] currAddresses = getIpAddressesOfHost();
        if ((currAddresses == null) && (ipAddresses != null)) {
            return false;
        }
        if ((ipAddresses == null) && (currAddresses != null)) {
            return false;
        }
        if (currAddresses.length != ipAddresses.length) {
            return true;
        }
        for (int i = 0; i < currAddresses.length; i++) {
            boolean found = false;
            for (int j = 0; j < ipAddresses.length; j++) {
                if (ipAddresses[j].equals(currAddresses[i])) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return true;
            }
        }
        return false;
    }

    /**
     * The agent thread. It first downloads the mandatory files, retrying forever, and the optional
     * ones once. It honors the configured start delay, builds the test table and then runs the
     * control loop. The loop refreshes settings, runs timed checks, and redeploys tests when the
     * agents file or the topology file is queued for update.
     */
    public void run() {
        long downloadFailedTime = 0L;
        boolean topology = true;
        boolean agent = true;
        // Every sleep in the control loop is capped at six hours by the two-argument threadSleep.
        long sleepCap = EgConfigInfo.msecPerHour * 6L;

        long now = 0L;

        try
        {
            // Unique temp names are reserved and then deleted right away. The names are kept so
            // later removeFile calls on these paths clean up any leftovers.
            File tmpFile = new File(configInfo.tmpDir);
            agent_File = File.createTempFile("Eg_", ".ini", tmpFile).getAbsolutePath();
            agent_TempFile = File.createTempFile("Eg_", ".ini", tmpFile).getAbsolutePath();
        }
        catch (Exception e)
        {
            logToErrorFile("ERROR", entity, " Failed to create temp file ");
            System.exit(-1);
        }

        removeFile(egAgentTempConfigFile);
        removeFile(agent_TempFile);
        removeFile(agent_File);

        // The database file must arrive before anything else. In cluster mode each failure
        // switches manager, and the agent waits only when no switch happened.
        while (!getHttpFileFromMgr(configInfo.getDbFile(remote), configInfo.getDbFile(local))) {
            if (EgInstallInfo.isClusterSupported) {
                helper.switchManager();
                boolean hasManagerChanged = helper.managerChangeOccured;

                if (!hasManagerChanged) {
                    waitForManagerStartup();
                }
            } else {
                waitForManagerStartup();
            }
        }
        // Records the header time of the database download for later comparison.
        dbFileDownloadTime = lastMgrFileDownloadTime;

        // These six downloads are evaluated left to right, so one failure retries the whole chain
        // from the thresholds file. Files already fetched are downloaded again but replace the
        // local copy only when their content differs.
        while (!getHttpFileFromMgr(configInfo.getThresholdsFile(remote), configInfo.getThresholdsFile(local)) ||
                !getHttpFileFromMgr(configInfo.getTestsFile(remote), configInfo.getTestsFile(local)) ||
                !getHttpFileFromMgr(configInfo.getAggregateFile(remote), configInfo.getAggregateFile(local)) ||
                !getHttpFileFromMgr(configInfo.getCompositeFile(remote), configInfo.getCompositeFile(local)) ||
                !getHttpFileFromMgr(configInfo.getAutoUpgradeFile(remote), configInfo.getAutoUpgradeFile(local)) ||
                !getHttpFileFromMgr(configInfo.getMaintenancePeriodsFile(remote), configInfo.getMaintenancePeriodsFile(local))) {
            if (EgInstallInfo.isClusterSupported) {
                helper.switchManager();
                boolean hasManagerChanged = helper.managerChangeOccured;

                if (!hasManagerChanged) {
                    waitForManagerStartup();
                }
            } else {
                waitForManagerStartup();
            }
        }

        // Rebuilt now that the maintenance-periods file is in place.
        maintenancePeriod = new EgMaintenanceInfo("agent");
        // Optional files are tried once each, and failures are ignored. The two time stamps take
        // whatever lastMgrFileDownloadTime holds after these calls, which is the header time of
        // the latest successful download.
        getHttpFileFromMgr(configInfo.getWebServiceFile(remote), configInfo.getWebServiceFile(local));
        getHttpFileFromMgr(configInfo.getDiscoveryHelperFile(remote), configInfo.getDiscoveryHelperFile(local));
        aggFileDownloadTime = lastMgrFileDownloadTime;
        compositeFileDownloadTime = lastMgrFileDownloadTime;
        getHttpFileFromMgr(configInfo.getExcaliburFile(remote), configInfo.getExcaliburFile(local));

        reinitSleepTimes();
        try {
            // AgentDelayedStartTime is in seconds. For example "120" gives a 120000 ms delay. A
            // value that does not parse counts as 0, and any error reading the file disables the
            // delay.
            IniFile testsFile = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini");
            if (testsFile != null) {
                String activationTime = testsFile.getValue("AGENT_SETTINGS", "AgentDelayedStartTime");
                if (activationTime != null && activationTime.trim().length() > 0) {
                    String value = activationTime.trim();
                    long activationTimeInSecs = 0L;
                    try {
                        activationTimeInSecs = Long.parseLong(value);
                    } catch (Exception ex) {
                    }
                    agentDelayStartTime = activationTimeInSecs * 1000;
                    //Note: we are converting to milliseconds
                }
            }
        } catch (Exception e) {
            agentDelayStartTime = 0L;
        }

        if (agentDelayStartTime > 0L) {
            try {
                logToErrorFile("Info", "EgMainAgent", "Agent delay start applied with secs =>" + agentDelayStartTime / 1000 + " and Current system time =>" + new Date());
                Thread.currentThread();
                Thread.sleep(agentDelayStartTime);
                logToErrorFile("Info", "EgMainAgent", "Agent delay start end with secs =>" + agentDelayStartTime / 1000 + " and Current system time =>" + new Date());
            } catch (Exception e) {
            }

            // After a delay, the clock is synced again with the same retry rules as the
            // constructor, because time has passed.
            EgManagerInfo mgrToUpload = helper.getManagerToUpload(this);
            boolean syncAgentTimeToMgr = timer.syncAgentTime();
            if (mgrToUpload != null && !syncAgentTimeToMgr) {
                while (!timer.syncAgentTime()) {
                    helper.switchManager();
                    boolean hasManagerChanged = helper.managerChangeOccured;

                    if (!hasManagerChanged) {
                        waitForManagerStartup();
                    }
                }
            } else if (!syncAgentTimeToMgr) {
                while (!timer.syncAgentTime()) {
                    waitForManagerStartup();
                }
            }
        }

        // Marks startup complete just before the test-info thread starts.
        startedMainAgent = true;
        testInfoThread = new TestInfoThread(this);
        testInfoThread.start();

        downloadTest = new DownloadTest(this);
        // The downloader is reset before the first class download that processSectionForThisAgent
        // triggers.
        downloadTest.reset();

        now = System.currentTimeMillis();
        // The periodic download timers count from now.
        downloadTestFileTime = now;
        downloadAutoUpgradeFileTime = now;
        downloadWebServiceFileTime = now;
        downloadDiscoveryHelperFileTime = now;
        downloadExcaliburFileTime = now;
        // For example, mode "1,5" gives normalFreq 1, badFreq 5 and badFlag false, while "0,3"
        // sets badFlag. At startup anything other than exactly two fields only logs a warning. The
        // daily refresh accepts two or more.
        ddEnabled = timer.getDetailedDiagnosis();
        if (ddEnabled) {
            managerIp = mgrIp;
            managerPort = port;
            lastDDUpdate = System.currentTimeMillis();
            ddMode = timer.getMode(ddEnabled);
            StringTokenizer tokenizer = new StringTokenizer(ddMode, ",");
            if (tokenizer.countTokens() != 2) {
                logToErrorFile("Warn", entity, "Detailed diagnosis mode != 2 problem");
            } else {
                normalFreq = Integer.parseInt(tokenizer.nextToken());
                badFreq = Integer.parseInt(tokenizer.nextToken());
                if (normalFreq == 0) {
                    badFlag = true;
                } else {
                    badFlag = false;
                }
            }
        } else {
            logToErrorFile("Warn", entity, "Detailed Diagnosis is not enabled with this agent");
        }
        // Builds the test name, class and mode tables that testGenerator and restartTester index
        // into.
        getTestInfo();
        // Applies the proxy JVM-wide only when the settings ask for it.
        if (isProxySet && setProxyForAllAgentCommunication) {
            setProxy(proxyHost, proxyPort);
        }
        /**
         * Enter a main loop that checks for file updates
         * and starts tests or updates the eg_agent.ini file, as the case may be.
         */
        String errorFile = EgInstallInfo.getInstallDir() + "/agent/logs/error_log";
        for (; ; ) {
            // Retries a failed agent-info upload at the start of each pass until it succeeds.
            if (writeAgentConfig)
            {
                if (uploadAgentInfo.upload())
                    writeAgentConfig = false;
            }
            now = System.currentTimeMillis();
            // Returns at once unless a download is forced or the interval has passed.
            downloadNewClasses();

            File f = new File(errorFile);
            // The error log is renamed to .1 once it reaches 5000000 bytes. This also resets the
            // weekly rotation timer.
            if (f.exists() && f.length() >= 5000000L) {
                EgInstallInfo.fileRename(errorFile, errorFile + ".1");
                lastErrorFileChangeTime = now;
            }

            // Tester settings are re-read on every pass, so edits to the settings file take effect
            // within one loop interval.
            EgTesterInfo testerInfo = new EgTesterInfo(whoami);
            cfDelayTime = testerInfo.getCFTestDelayTime();
            allowHashInDesc = testerInfo.getAllowHashInDescriptor();
            intersectingThresholds = testerInfo.getIntersectingThresholds();
            isPreciseWindow = testerInfo.getPreciseWindow();
            isDDB4Measure = testerInfo.isDDb4Measure();
            measureTimeOutForDD = testerInfo.getMeasureTimeOutForDD();
            useSpaceInDescriptor = testerInfo.getSpaceInDescriptor();
            maxParalleleGRemote = testerInfo.getMaxParalleleGRemote();
            workingVmIpCachePeriod = testerInfo.getWorkingVmIpCachePeriod();
            WmiInsideViewPort = testerInfo.getWmiInsideViewPort();
            Ssh_Port = testerInfo.getJavaSshPortForVm();
            Ssh_key_file_location = testerInfo.getEgJavaSSHKeyFile();
            runNbtTest = testerInfo.getRunNbtTest();
            maxVmConns = testerInfo.getMaxConnsForVmConnPool();
            TIME_OUT_JavaSsh = testerInfo.getTimeOutForJavaSsh();
            bUseJavaSshForRemoteAgent = testerInfo.hasToUseJavaSshForRemoteAgent();
            aesEncrypt = testerInfo.getEncryptUsingAES();
            maxDDLength = testerInfo.getMaxDDLength();
            // The setting is in seconds and is stored in milliseconds.
            netstatCacheTime = testerInfo.getNetstatCacheTime() * 1000L;
            maxLineCount = testerInfo.getMaxLineCount();
            agentMaxBurst = testerInfo.getMaxBurst();
            noThresholdTests = testerInfo.getNoThresholdTests();
            testerSuspendPeriod = testerInfo.getTesterSuspendPeriod();
            vmgGetCpuCachePeriod = testerInfo.getVmgGetCpuCachePeriod();
            isDDOptimized = testerInfo.isDDOptimizationEnabled();
            isCaseSensitiveConfigCompare = testerInfo.isCaseSensitiveConfigCompare();
            isManagerConfigEnabled = testerInfo.isManagerConfigEnabled();
            isCacheResultEnabled = testerInfo.isCacheResultEnabled();
            eGRemoteTimeout = testerInfo.getEgRemoteTimeout();
            managerVersion = testerInfo.getManagerVersion();
            isMoreInfoForXen = testerInfo.isMoreInfoForXen();
            publishedAppsRediscoverPeriod = testerInfo.getPublishedAppsRediscoverPeriod();
            excludedAppsList = testerInfo.getExcludedApps();
            agentHeartbeatFreq = testerInfo.getAgentHeartbeatFrequency();
            isAgentHeartbeatEnabled = testerInfo.isAgentHeartbeatEnabled();
            isReportByMsecs = testerInfo.isReportByMsecs();
            isShowFullName = testerInfo.isShowFullName();
            isShowUsernameInLowercase = testerInfo.isShowUsernameInLowercase();
            egAgentPerfThreadTime = testerInfo.getEgAgentPerfThreadRecheckTime();
            isComputeForAllTest = testerInfo.isComputeForAllTest();
            setProxyForAllAgentCommunication = testerInfo.isProxyForAllAgentCommunication();
            hasIPChangedToRestartAgent = testerInfo.hasIPChangedToRestartAgent();
            getCpuExecMemory = testerInfo.getGetCpuExecMemory();
            isEvaluateICANetworkLatency = testerInfo.isEvaluateICANetworkLatency();
            TIME_OUT_UPTIME = testerInfo.getTimeOutForUptime();
            maxTimer = testerInfo.getMaxTimer();

            // The process exits with status 0 when the clock offset exceeds maxTimer seconds. For
            // example, maxTimer 600 and an offset of -900000 ms give 900 seconds, which is over
            // the limit, so the agent exits.
            if (maxTimer > 0L) {
                if ((Math.abs(EgDateInfo.getTimeDiff()) / 1000L) > maxTimer) {
                    System.out.println("OOps!! Agent failed to get valid time from eG Manager!!!!");
                    System.exit(0);
                }
            }

            // A route is computed when nextRouteTime has passed and network correlation is
            // enabled.
            if (now >= nextRouteTime) {
                int updateRate = 0;
                if (testerInfo.getNetworkCorrelation()) {
                    new EgAgentRoute(this);
                }
            }

            // Once per msecPerHour: resync the clock, recheck the offset limit, then look for
            // testers whose last update is 30 minutes or more in the past.
            if (now - lastTimerUpdate >= configInfo.msecPerHour) {
                timer.syncAgentTime();
                if (maxTimer > 0L) {
                    if ((Math.abs(EgDateInfo.getTimeDiff()) / 1000L) > maxTimer) {
                        System.out.println("OOps!! Agent failed to get valid time from eG Manager!!!!");
                        System.exit(0);
                    }
                }
                lastTimerUpdate = now;
                synchronized (lastUpdateForTest) {
                    Enumeration tests = lastUpdateForTest.keys();
                    while (tests.hasMoreElements()) {
                        String testName = (String) tests.nextElement();
                        Long val = (Long) lastUpdateForTest.get(testName);
                        // A value of 0 means the tester has not reported since testGenerator
                        // seeded its entry, so it is not judged stuck.
                        if (val.longValue() == 0L)
                            continue;
                        long period = now - val.longValue();
                        if (period >= 30L * configInfo.msecPerMin) {
                            // For example, a test last updated 40 minutes ago passes this check.
                            // restartTester still restarts it only if 40 minutes is at least nine
                            // times its measurePeriod.
                            restartTester(testName, period);
                        }
                    }
                }
            }

            // The license recheck interval is randomized between half and one and a half
            // msecPerDay. For example, getRandom 0.5 gives exactly one day.
            long nextUpdatePeriod = getNextPeriod(1.5D * (double) configInfo.msecPerDay, 0.5D * (double) configInfo.msecPerDay);
            if (now - lastConnectionTime >= nextUpdatePeriod)
                checkLicense();
            // Every seven days the error file replaces any existing .1 copy, even if it is small.
            if (now - lastErrorFileChangeTime >= 7L * configInfo.msecPerDay) {
                try {
                    File errorString = new File(configInfo.egAgentErrorFile);
                    File errorFile1 = new File(configInfo.egAgentErrorFile + ".1");
                    if (errorFile1.exists())
                        errorFile1.delete();
                    if (EgInstallInfo.fileRename(errorString, new File(configInfo.egAgentErrorFile + ".1"))) {
                        try {
                            new File(configInfo.egAgentErrorFile).delete();
                        } catch (Exception ex) {
                        }
                        lastErrorFileChangeTime = now;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Encryption and detailed-diagnosis settings are refreshed once per msecPerDay.
            if (now - lastEncryptUpdate >= configInfo.msecPerDay) {
                isEncryptionRequired = timer.getEncryption();
                lastEncryptUpdate = now;
            }
            if (now - lastDDUpdate >= configInfo.msecPerDay) {
                ddEnabled = timer.getDetailedDiagnosis();
                lastDDUpdate = now;
                if (ddEnabled) {
                    // The mode is read and parsed under the timer lock, so readers holding the
                    // same lock see matching frequencies.
                    synchronized (timer) {
                        ddMode = timer.getMode(ddEnabled);
                        StringTokenizer tokenizer = new StringTokenizer(ddMode, ",");
                        if (tokenizer.countTokens() >= 2) {
                            normalFreq = Integer.parseInt(tokenizer.nextToken());
                            badFreq = Integer.parseInt(tokenizer.nextToken());
                            if (normalFreq == 0) {
                                badFlag = true;
                            } else {
                                badFlag = false;
                            }
                        }
                    }

                }
            }

            // Virtual-environment info is reported every quarter of msecPerDay.
            if (now - lastVirtualReported >= configInfo.msecPerDay / 0x4L) {
                timer.sendVirtualInfo(ipList, configInfo);
                lastVirtualReported = now;
            }

            now = System.currentTimeMillis();

            // When the addresses change, the recovery file gets a stamp 15 minutes in the past.
            // toRestart then stops threadSleep from writing newer stamps, so that stamp stays as
            // the last one written.
            if (now - lastIpCheckTime >= ipCheckTimeout) {
                if (hasIpChanged()) {
                    toRestart = true;
                    writeCurrentLocalTime(now - EgConfigInfo.msecPerMin * 15L);
                }
                lastIpCheckTime = System.currentTimeMillis();
            }
            // Nothing queued: sleep one update period, capped, and start a new pass.
            if (filesToUpdate.size() == 0) {
                threadSleep(lperiod, sleepCap);
                continue;
            }

            // The scan only sets flags to true. Flags are cleared only by a successful download
            // below.
            for (int i = 0; i < filesToUpdate.size(); i++) {
                String fileName = (String) filesToUpdate.get(i);
                if (fileName.equals(configInfo.egTopologyConfigFile)) {
                    topology = true;
                } else if (fileName.equals(configInfo.egAgentConfigFile)) {
                    agent = true;
                }
            }

            // The queue is replaced under the instance lock rather than cleared.
            synchronized (this) {
                filesToUpdate = new ArrayList();
            }
            if (!agent && !topology) {
                threadSleep(lperiod, sleepCap);
                continue;
            }
            // topology is cleared only after a successful download, so a failed fetch is retried
            // on the next pass.
            if (topology) {
                // get eg_topology.ini file
                if (getNewTopologyFile())
                    topology = false;
            }
            if (!agent) {
                threadSleep(lperiod, sleepCap);
                continue;
            }
            now = System.currentTimeMillis();
            // on failure to download, retry period is speriod
            if (now - downloadFailedTime < speriod) {
                // For example, with speriod 60000, a failure at t=1000 and now at t=21000, the
                // agent sleeps 40000 ms before retrying.
                threadSleep((downloadFailedTime + speriod) - now, sleepCap);
                continue;
            }

            try {
                File tmpFile = new File(configInfo.tmpDir);
                // A fresh temp name for each attempt, removed again if the download fails.
                egAgentTempConfigFile = File.createTempFile("Eg_", ".ini", tmpFile).getAbsolutePath();
            } catch (Exception e) {
                logToErrorFile("ERROR", entity, " Failed to create temp file " + e.toString());
                System.exit(-1);
            }

            if (!getHttpFileFromMgr(configInfo.getAgentsFile(remote), egAgentTempConfigFile)) {
                downloadFailedTime = System.currentTimeMillis();
                removeFile(egAgentTempConfigFile);
                if (!threadsRunning) {
                    File agentsFile = new File(configInfo.getAgentsFile(local));
                    // With no local agents file either, both files are requeued and retried after
                    // speriod.
                    if (!agentsFile.exists()) {
                        filesToUpdate.add(configFile[1]);
                        filesToUpdate.add(configFile[0]);
                        threadSleep(speriod, sleepCap);
                    } else {
                        // Falls back to the existing local agents file to start tests while the
                        // manager is unreachable.
                        processSectionForThisAgent(hostName, ipAddresses);
                        if (runningTesters > 0)
                            threadSleep(lperiod, sleepCap);
                        else {
                            filesToUpdate.add(configFile[1]);
                            filesToUpdate.add(configFile[0]);
                            threadSleep(lperiod, sleepCap);
                            // When no tester is running, both files are requeued and the address
                            // identity is refreshed, so the next request sends a current ipStr.
                            checkIpAddress();
                        }
                    }
                } else {
                    threadSleep(lperiod, sleepCap);
                }
                continue;
            }

            // Cleared only after a successful download, so a failed agents fetch is retried on
            // later passes.
            agent = false;

            // Rewrites the downloaded file in place, filling in defaults and the dummy tests,
            // before it is compared or adopted.
            processAgentsFile(egAgentTempConfigFile);

            // With no testers running, the new file is adopted and deployed without comparison.
            if (!threadsRunning) {
                EgInstallInfo.fileRename(egAgentTempConfigFile, configInfo.getAgentsFile(local));
                // go through agents file and look for sections for this host
                processSectionForThisAgent(hostName, ipAddresses);
                if (runningTesters > 0)
                    threadSleep(lperiod, sleepCap);
                else {
                    filesToUpdate.add(configFile[1]);
                    filesToUpdate.add(configFile[0]);
                    threadSleep(lperiod, sleepCap);
                    checkIpAddress();
                }
            } else {
                // A textual difference is confirmed against the ini structure first. Only
                // differences in sections, variables or values cause a redeploy and a new
                // agent-info upload.
                if (diffFile(egAgentTempConfigFile, configInfo.getAgentsFile(local)) == 1) {
                    if (debug) {
                        System.out.println("SOME DIFF EXISTS!");
                    }
                    if (diffIniFile(configInfo.getAgentsFile(local), egAgentTempConfigFile)) {
                        if (debug)
                            System.out.println("OUR DIFF EXISTS! -- STOPPING & STARTING");
                        EgInstallInfo.fileRename(egAgentTempConfigFile, configInfo.getAgentsFile(local));
                        // go through agents file and look for sections for this host
                        processSectionForThisAgent(hostName, ipAddresses);
                        lastUpdateTime = System.currentTimeMillis();
                        removeFile(agent_File);
                        removeFile(agent_TempFile);
                        if (uploadAgentInfo.upload())
                            writeAgentConfig = false;
                        else
                            writeAgentConfig = true;
                        if (runningTesters > 0)
                            threadSleep(lperiod, sleepCap);
                        else {
                            filesToUpdate.add(configFile[1]);
                            filesToUpdate.add(configFile[0]);
                            threadSleep(lperiod, sleepCap);
                            checkIpAddress();
                        }
                    } else {
                        // The text differs but the ini content is the same, for example in
                        // ordering, so the new file is adopted without touching running testers.
                        EgInstallInfo.fileRename(egAgentTempConfigFile, configInfo.getAgentsFile(local));
                        removeFile(agent_File);
                        removeFile(agent_TempFile);
                        threadSleep(lperiod, sleepCap);
                    }
                } else {
                    // The file is identical, so the download is discarded.
                    removeFile(egAgentTempConfigFile);
                    if (runningTesters > 0)
                        threadSleep(lperiod, sleepCap);
                    else {
                        filesToUpdate.add(configFile[1]);
                        filesToUpdate.add(configFile[0]);
                        threadSleep(lperiod, sleepCap);
                        checkIpAddress();
                    }
                }
            }
        }
    }

    /**
     * Refreshes the tester settings, then normalizes a downloaded agents file in place. Each
     * section is a measured host. Each value "mode, args, freq" gets runtime and home-directory
     * placeholders resolved, and -egMeasHost and -egMeasPeriod added when missing. Every section
     * that has variables also gets a dummy test entry. Errors in one variable are logged and the
     * rest are still processed.
     */
    private void processAgentsFile(String filepath) {
        EgTesterInfo testerInfo = new EgTesterInfo(local);
        try {
            cfDelayTime = testerInfo.getCFTestDelayTime();
            intersectingThresholds = testerInfo.getIntersectingThresholds();
            isPreciseWindow = testerInfo.getPreciseWindow();
            isDDB4Measure = testerInfo.isDDb4Measure();
            measureTimeOutForDD = testerInfo.getMeasureTimeOutForDD();
            useSpaceInDescriptor = testerInfo.getSpaceInDescriptor();
            maxParalleleGRemote = testerInfo.getMaxParalleleGRemote();
            Ssh_Port = testerInfo.getJavaSshPortForVm();
            Ssh_key_file_location = testerInfo.getEgJavaSSHKeyFile();
            workingVmIpCachePeriod = testerInfo.getWorkingVmIpCachePeriod();
            WmiInsideViewPort = testerInfo.getWmiInsideViewPort();
            runNbtTest = testerInfo.getRunNbtTest();
            maxVmConns = testerInfo.getMaxConnsForVmConnPool();
            TIME_OUT_JavaSsh = testerInfo.getTimeOutForJavaSsh();
            bUseJavaSshForRemoteAgent = testerInfo.hasToUseJavaSshForRemoteAgent();
            aesEncrypt = testerInfo.getEncryptUsingAES();
            testerSuspendPeriod = testerInfo.getTesterSuspendPeriod();
            vmgGetCpuCachePeriod = testerInfo.getVmgGetCpuCachePeriod();
            isDDOptimized = testerInfo.isDDOptimizationEnabled();
            isCaseSensitiveConfigCompare = testerInfo.isCaseSensitiveConfigCompare();
            isManagerConfigEnabled = testerInfo.isManagerConfigEnabled();
            isCacheResultEnabled = testerInfo.isCacheResultEnabled();
            eGRemoteTimeout = testerInfo.getEgRemoteTimeout();
            managerVersion = testerInfo.getManagerVersion();
            isMoreInfoForXen = testerInfo.isMoreInfoForXen();
            publishedAppsRediscoverPeriod = testerInfo.getPublishedAppsRediscoverPeriod();
            excludedAppsList = testerInfo.getExcludedApps();
            agentHeartbeatFreq = testerInfo.getAgentHeartbeatFrequency();
            isAgentHeartbeatEnabled = testerInfo.isAgentHeartbeatEnabled();
            isReportByMsecs = testerInfo.isReportByMsecs();
            isShowFullName = testerInfo.isShowFullName();
            isShowUsernameInLowercase = testerInfo.isShowUsernameInLowercase();
            egAgentPerfThreadTime = testerInfo.getEgAgentPerfThreadRecheckTime();
            isComputeForAllTest = testerInfo.isComputeForAllTest();
            setProxyForAllAgentCommunication = testerInfo.isProxyForAllAgentCommunication();
            hasIPChangedToRestartAgent = testerInfo.hasIPChangedToRestartAgent();
            getCpuExecMemory = testerInfo.getGetCpuExecMemory();
            isEvaluateICANetworkLatency = testerInfo.isEvaluateICANetworkLatency();
            TIME_OUT_UPTIME = testerInfo.getTimeOutForUptime();
        } catch (Exception e) {
            e.printStackTrace();
            logToErrorFile("ERROR", entity, "Exception processing processAgentsFile. Exception is: " + e.toString());
        }
        IniFile file = new IniFile(filepath, true);
        String sections[] = file.getSubjects();
        /**
         * Let us include a dummy host here.
         */
        if (sections == null || sections.length == 0) {
            if (!isAgentHeartbeatEnabled) {
                return;
            }
            String variable = "EgDummyTest::" + "EgDummyHost";
            String value = "-auto, -host EgDummyHost -rptName EgDummyHost -mCount 1 -egMeasHost EgDummy" + " -egMeasPeriod " + agentHeartbeatFreq + ", " + agentHeartbeatFreq;
            file.setValue("EgDummy", variable, value);
            sections = file.getSubjects();
        }
        // For example, sections h1 and h2 give "h1~|~h2".
        measHosts = "";

        for (int i = 0; i < sections.length; i++) {
            String measHost = sections[i];
            measHosts = measHosts + measHost;
            if (i != (sections.length - 1)) {
                measHosts = measHosts + "~|~";
            }
            String vars[] = file.getVariables(measHost);
            if (vars != null && vars.length != 0) {
                for (int j = 0; j < vars.length; j++) {
                    try {
                        String keyVal = file.getValue(measHost, vars[j]);
                        // The value is split at its first and last commas. For example "-auto,
                        // -host x, 300" gives "-auto", " -host x" and " 300". Without two distinct
                        // commas the variable is left unchanged.
                        int idx = keyVal.indexOf(',');
                        if (idx >= 0) {
                            String retVal[] = new String[3];
                            retVal[0] = keyVal.substring(0, idx);
                            int lastIndexComma = keyVal.lastIndexOf(',');
                            if (lastIndexComma < 0 || lastIndexComma <= idx) {
                                continue;
                            }
                            retVal[2] = keyVal.substring(lastIndexComma + 1);
                            retVal[1] = keyVal.substring(idx + 1, lastIndexComma);
                            // Resolve the String "(EG_RUNTIME) into corresponding process name.
                            if (retVal[1].indexOf("(EG_RUNTIME)") >= 0) {
                                // The testName will be the part before the colon.
                                String testWithServerType = vars[j];
                                // The variable name reads "test:serverType:...". The test is the
                                // text before the first colon and the server type the text between
                                // the first and second colons.
                                int idxForSem = testWithServerType.indexOf(":");
                                if (idxForSem >= 0) {
                                    String testName = testWithServerType.substring(0, idxForSem);
                                    String restOfStr = testWithServerType.substring(idxForSem + 1);
                                    idxForSem = restOfStr.indexOf(":");
                                    if (idxForSem >= 0) {
                                        String serverType = restOfStr.substring(0, idxForSem);
                                        String sid = "";
                                        // For oracle_server, the text after the last colon is the
                                        // sid, which replaces $sid in the process pattern.
                                        if(serverType.equalsIgnoreCase("oracle_server")) {
                                            idxForSem = restOfStr.lastIndexOf(":");
                                            if(idxForSem != -1) {
                                                sid = restOfStr.substring(idxForSem+1);
                                            }
                                        }
                                        String processPattern = testerInfo.getProcessPattern(osType, serverType, testName);
                                        if(serverType.equalsIgnoreCase("oracle_server") && sid.trim().length() > 0) {
                                            processPattern = replace(processPattern, "$sid", sid);
                                        }
                                        retVal[1] = replace(retVal[1], "(EG_RUNTIME)", processPattern);
                                    }
                                }
                            }

                            // Substitute EG_HOME_DIR with the install directory.
                            if (retVal[1].indexOf("(EG_HOME_DIR)") >= 0) {
                                // Every occurrence of (EG_HOME_DIR) is replaced with the install
                                // directory.
                                String egInstall = EgInstallInfo.getInstallDir();
                                retVal[1] = replace(retVal[1], "(EG_HOME_DIR)", egInstall);
                            }


                            /**
                             * START: If -egMeasHost is not defined, put it as apporpriate value.
                             */
                            if (retVal[1].indexOf("-egMeasHost") == -1) {
                                retVal[1] = retVal[1] + " -egMeasHost " + measHost;
                            }
                            /** END */

                            /**
                             * START: If -egMeasPeriod is not defined, put it as apporpriate value.
                             */
                            if (retVal[1].indexOf("-egMeasPeriod") == -1) {
                                retVal[1] = retVal[1] + " -egMeasPeriod " + retVal[2];
                            }
                            /** END */

                            keyVal = retVal[0] + ", " + retVal[1] + " , " + retVal[2];
                            file.setValue(measHost, vars[j], keyVal);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        logToErrorFile("ERROR", entity, "Exception processing " + measHost + " " + vars[j] + " val = " + file.getValue(measHost, vars[j]) + ". Exception is: " + e.toString());
                    }
                }
                // The dummy test in each section uses a fixed period of 300 and names the section
                // as its measured host.
                file.setValue(measHost, "EgDummyTest::" + "EgDummyHost", "-auto, -host EgDummyHost -rptName EgDummyHost -mCount 1 -egMeasHost " + measHost + " -egMeasPeriod 300, 300");
            }

        }
        // The normalized file is saved over the same path.
        file.saveFile();
        file = null;

    }

    /**
     * Wakes the Thresholder so it caches newly downloaded thresholds. startWork is checked again
     * under syncFlag, so only one caller sets it and interrupts the thread.
     */
    private void updateThresholder() {
        if (thresholder != null && !thresholder.startWork) {
            synchronized (thresholder.syncFlag) {
                if (!thresholder.startWork) {
                    thresholder.startWork = true;
                    thresholder.interrupt();
                }
            }
        }
    }

    /**
     * Compares two ini files by content, ignoring order: first the section sets, then each
     * section's variable sets, then every value. It returns true at the first difference. Counts
     * are checked first, so the one-way lookups are enough to match whole sets.
     */
    private boolean diffIniFile(String first, String second) {
        IniFile f1 = new IniFile(first);
        IniFile f2 = new IniFile(second);
        String mainVals[] = f1.getSubjects();
        String val[] = f2.getSubjects();
        if (mainVals.length != val.length) {
            return true;
        }
        for (int i = 0; i < mainVals.length; i++) {
            int j;
            for (j = 0; j < val.length && !mainVals[i].equals(val[j]); j++) {
                ;
            }

            if (j == val.length) {
                return true;
            }
        }

        for (int i = 0; i < mainVals.length; i++) {
            String v1[] = f1.getVariables(mainVals[i]);
            String v2[] = f2.getVariables(mainVals[i]);
            if (v1.length != v2.length) {
                return true;
            }
            for (int j = 0; j < v1.length; j++) {
                int k;
                for (k = 0; k < v2.length && !v1[j].equals(v2[k]); k++) {
                    ;
                }

                if (k == v2.length) {
                    return true;
                }
            }

            for (int j = 0; j < v1.length; j++) {
                if (!f1.getValue(mainVals[i], v1[j]).equals(f2.getValue(mainVals[i], v1[j]))) {
                    return true;
                }
            }

        }

        return false;
    }

    /**
     * Compares two files line by line. It returns 1 when they differ, 0 when they are identical
     * and -1 on a read error. Files of different lengths are reported as different without being
     * read, which covers a missing second file against a non-empty first one.
     */
    public int diffFile(String file1, String file2) {
        BufferedReader in1 = null;
        BufferedReader in2 = null;
        File f1 = null;
        File f2 = null;
        try {
            f1 = new File(file1);
            f2 = new File(file2);
            if (f1 == null && f2 != null) {
                return 1;
            }
            if (f1 != null && f2 == null) {
                return 1;
            }
            if (f1 == null && f2 == null) {
                return 0;
            }

            if (f1.length() != f2.length()) {
                return 1;
            }

            in1 = new BufferedReader(new FileReader(f1));
            in2 = new BufferedReader(new FileReader(f2));

            String str1, str2;
            // Reading stops when either file ends. If the first ends, the second must end too. If
            // the first still has a line after the second ended, the files differ.
            while (((str1 = in1.readLine()) != null) &&
                    ((str2 = in2.readLine()) != null)) {

                if (!str1.equals(str2)) {
                    in1.close();
                    in2.close();
                    return 1;
                }
            }
            if (str1 == null) {
                in1.close();
                if (in2.readLine() == null) {
                    in2.close();
                    return 0;
                } else {
                    in2.close();
                    return 1;
                }
            } else {
                in1.close();
                in2.close();
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            logToErrorFile("Warn", entity, "Exception in Diff!");

            try {
                in1.close();
            } catch (Exception ee) {
            }
            try {
                in2.close();
            } catch (Exception ee) {
            }
            return -1;
        }
    }

    /**
     * Copies into destinationFile the sections that apply to this host. With a nick, each nick
     * that has a section is taken. Otherwise the host name is taken, or, when it has no dot, every
     * section whose name starts with "hostname.". Then each name in testStrings that has a section
     * is added, and every variable of the chosen sections is written.
     */
    private void getSectionsForHost(String configFile, String destinationFile, String testStrings[]) {
        String hostVals[];
        IniFile file = new IniFile(configFile);
        IniFile destFile = new IniFile(destinationFile, true);

        String values[] = null;
        ArrayList hosts = new ArrayList();
        if (useNick) {
            if (allNicks != null) {
                for (int i = 0; i < allNicks.length; i++) {
                    hostVals = file.getVariables(allNicks[i]);
                    if (hostVals != null && hostVals.length > 0 &&
                            hosts.indexOf(allNicks[i]) < 0) {
                        hosts.add(allNicks[i]);
                    }
                }

            }
        } else if (hostName != null && !hostName.equals("")) {
            hostVals = file.getVariables(hostName);
            if (hostVals != null && hostVals.length > 0) {
                hosts.add(hostName);
            } else // try without the domain names
                if (hostName.indexOf(".") == -1) {
                    String upHosts[] = file.getSubjects();
                    String hstr = new String(hostName + ".");
                    for (int i = 0; i < upHosts.length; i++) {
                        if (upHosts[i].startsWith(hstr)) {
                            hosts.add(upHosts[i]);
                        }
                    }
                }
        }

        for (int i = 0; i < testStrings.length; i++) {
            hostVals = file.getVariables(testStrings[i]);
            if (hostVals != null && hostVals.length > 0) {
                hosts.add(testStrings[i]);
            }
        }

        if (hosts.size() > 0) {
            for (int i = 0; i < hosts.size(); i++) {
                String hn = (String) hosts.get(i);
                String settings[] = file.getVariables(hn);
                values = new String[settings.length];
                for (int j = 0; j < settings.length; j++) {
                    values[j] = new String(file.getValue(hn, settings[j]));
                    destFile.setValue(hn, settings[j], values[j]);
                }

            }

        }
        destFile.saveFile();
        file = null;
        destFile = null;
    }

    /**
     * Deletes the file and ignores whether the deletion happened.
     */
    private void removeFile(String s) {
        new File(s).delete();
    }

    /**
     * Downloads with time stamping enabled while waiting.
     */
    public boolean getHttpFileFromMgr(String remoteFile, String localFile) {
        return getHttpFileFromMgr(remoteFile, localFile, true);
    }

    /**
     * Fetches one manager file by POSTing three lines: Ip=ipStr, File=path and the identity
     * digest. path is remoteFile with configInfo.homeDir cut off, for example homeDir "/h" and
     * remoteFile "/h/cfg/a.ini" give "/cfg/a.ini". The response's first line is a header with a
     * time stamp, and the rest is the file body. The local file is replaced only when the content
     * differs. Returns false on timeout, bad response, empty data or write failure.
     */
    public boolean getHttpFileFromMgr(String remoteFile, String localFile, boolean group) {
        HttpURLConnection conn;
        URL url;
        String urlFile;
        String fname;
        String aesMode;
        File temp;
        PrintWriter outfile;
        temp = null;
        outfile = null;
        conn = null;
        fname = configInfo.homeDir;
        urlFile = remoteFile.substring(fname.length());
        try {
            aesMode = "";
            // A Java 1.3 runtime asks the manager for AESencrypt=false.
            if (javaver.indexOf("1.3") > -1) {
                aesMode = "AESencrypt=false";
            }

            if (hostName == null) {
                hostName = "";
            }
            if (aesMode.length() == 0) {
                url = new URL(EgInstallInfo.urlPrefix + "//" + mgrIp + ":" + port + configInfo.egMgrUrl + "com.eg.download?hostname=" + hostName);
            } else {
                url = new URL(EgInstallInfo.urlPrefix + "//" + mgrIp + ":" + port + configInfo.egMgrUrl + "com.eg.download?hostname=" + hostName + "&" + aesMode);
            }

        } catch (MalformedURLException e) {
            logToErrorFile("ERROR", entity, "Invalid url " + EgInstallInfo.urlPrefix + "//" + mgrIp + ":" + port + configInfo.egMgrUrl + "download");
            return false;
        }
        try {
            if (isProxySet) {
                // A proxy port that is missing or not a number becomes 0.
                int proxyPortActual = 0;
                try {
                    if (proxyPort != null) {
                        proxyPortActual = Integer.parseInt(proxyPort.trim());
                    }
                } catch (Exception ex) {
                }
                InetSocketAddress inaddrs = new InetSocketAddress(proxyHost, proxyPortActual);
                Proxy proxy = new Proxy(Proxy.Type.HTTP, inaddrs);

                conn = (HttpURLConnection) url.openConnection(proxy);
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }

            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);

            conn.setRequestProperty("Content-Type", "text/html;charset=UTF-8");
            PrintWriter printWriterXML = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
            printWriterXML.println("Ip=" + ipStr);
            printWriterXML.println("File=" + urlFile);
            printWriterXML.println(idDigestStr);
            printWriterXML.close();

            conn.connect();
            com.eg.ConnectionThread ct = new com.eg.ConnectionThread(conn, false);
            ArrayList outputData = null;
            int responseCode = 0;
            // A ConnectionThread collects the response, and checkForTimeout polls it for at least
            // three minutes. The group flag is passed on as the time-stamping flag for that wait.
            boolean ok = checkForTimeout(ct, group);
            if (ok) {
                responseCode = ct.code;
                outputData = ct.data;
            }
            ct = null;
            conn.disconnect();
            conn = null;
            if (!ok) {
                logToErrorFile("Warn", entity, "URL Connection timed out ... ");
                return false;
            }
            // A missing auto-upgrade file counts as success. Any other non-200 code refreshes the
            // address identity before failing, in case ipStr went stale.
            if (responseCode != 200) {
                if (urlFile != null && urlFile.indexOf(configInfo.egAgentAutoUpgradeConfigFile) > -1) {
                    logToErrorFile("Warn", entity, configInfo.egAgentAutoUpgradeConfigFile + " File was not found in the manager side, Please check it...");
                    return true;
                }
                logToErrorFile("Warn", entity, "URL Connection returned bad response; Error Code " + responseCode + ". " + "ipStr is " + ipStr);
                checkIpAddress();
                return false;
            }
            if (outputData == null || outputData.size() == 0)
                return false;
            File tmpFile = new File(configInfo.tmpDir);
            String outputFile = null;
            try
            {
                temp = File.createTempFile("Eg_a_", ".ini", tmpFile);
                outputFile = temp.getAbsolutePath();
                outfile = new PrintWriter(new OutputStreamWriter(new FileOutputStream(temp), "UTF-8"));
            }
            catch (Exception e) {
                logToErrorFile("ERROR", entity, "Cannot open output file " + outputFile + " " + e.toString());
                if (outfile != null)
                    outfile.close();
                if (temp != null)
                    try
                    {
                        temp.delete();
                        return false;
                    }
                    catch (Exception e2)
                    {
                        return false;
                    }
                else
                    return false;
            }
            String firstStr = (String) outputData.get(0);
            int nLines = outputData.size();
            for (int i = 1; i < nLines; i++) {
                outfile.println((String) outputData.get(i));
                if (outfile.checkError()) {
                    outfile.close();
                    try {
                        temp.delete();
                        return false;
                    } catch (Exception e2) {
                        return false;
                    }
                }
            }
            if (outfile != null)
                outfile.close();
            // The new file replaces the local one only when the content differs or the local copy
            // is missing. Identical content leaves the local file and its time stamp untouched.
            int nRet = diffFile(outputFile, localFile);
            if (nRet == 1) {
                EgInstallInfo.fileRename(outputFile, localFile);
            } else if (nRet == 0) {
                try {
                    temp.delete();
                } catch (Exception e2) {
                }
            } else if (nRet < 0)
                try {
                    temp.delete();
                    return false;
                } catch (Exception e2) {
                    return false;
                }
            if (firstStr != null) {
                int idx = firstStr.indexOf("=");
                if (idx >= 0) {
                    // For example, a header "Time=12345" sets lastMgrFileDownloadTime to 12345. If
                    // the path ends with the agent or topology config name, the matching
                    // configUpdateTime entry is updated under the instance lock.
                    long downloadTime = Long.parseLong(firstStr.substring(idx + 1));
                    lastMgrFileDownloadTime = downloadTime;
                    for (int i = 0; i < configFile.length; i++) {
                        if (urlFile.endsWith(configFile[i])) {
                            synchronized (this) {
                                configUpdateTime[i] = downloadTime;
                            }
                            return true;
                        }
                    }

                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (conn != null)
                conn.disconnect();
            logToErrorFile("Warn", entity, "UrlConnection Failed to " + url.toString());
            if (outfile != null)
                outfile.close();
            if (temp != null)
                try {
                    temp.delete();
                } catch (Exception e2) {
                }
            return false;
        }
        // Reached when the header line is null. The body has been handled, so this still counts as
        // success.
        return true;
    }

    /**
     * Points the JVM-wide proxy system properties, both plain and https, at host and port. If
     * setting a group fails, its previous values are put back. Only the result of the https group
     * is returned.
     */
    public boolean setProxy(String host, String port) {
        int nRet = 0;

        String proxyEnabled = null;
        String proxyHost = null;
        String proxyPort = null;
        try {
            proxyEnabled = (String) System.getProperties().get("proxySet");
            proxyHost = (String) System.getProperties().get("proxyHost");
            proxyPort = (String) System.getProperties().get("proxyPort");
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        try {
            System.getProperties().put("proxySet", "true");
            System.getProperties().put("proxyHost", host);
            System.getProperties().put("proxyPort", port);
            nRet = 1;
        } catch (Exception ex) {
            nRet = 0;
            ex.printStackTrace();
            System.getProperties().put("proxySet", proxyEnabled);
            System.getProperties().put("proxyHost", proxyHost);
            System.getProperties().put("proxyPort", proxyPort);
        }

        String httpsEnabled = null;
        String httpsHost = null;
        String httpsPort = null;

        try {
            httpsHost = (String) System.getProperties().get("https.proxyHost");
            httpsPort = (String) System.getProperties().get("https.proxyPort");
            httpsEnabled = (String) System.getProperties().get("https.proxySet");
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        boolean success = true;
        try {
            System.getProperties().put("https.proxySet", "true");
            System.getProperties().put("https.proxyHost", host);
            System.getProperties().put("https.proxyPort", port);
        } catch (Exception ex) {
            success = false;
            ex.printStackTrace();
            System.getProperties().put("https.proxySet", httpsEnabled);
            System.getProperties().put("https.proxyHost", httpsHost);
            System.getProperties().put("https.proxyPort", httpsPort);
        }


        return success;
    }

    /**
     * Loads the tester settings, then builds the parallel testNames, testClasses and testModes
     * arrays. For each threshold test, a loadable class named test plus "er" wins, for example
     * CpuTest maps to CpuTester. Otherwise a "mode,class" mapping from the settings is used.
     * Otherwise the code uses GenericTester for names ending in _ex and EgHelperContext for the
     * rest. EgDummyTest and any smart tests not listed yet are appended.
     */
    public void getTestInfo() {
        EgThresholdInfo eTflags = new EgThresholdInfo(whoami);
        String list[] = eTflags.getAllTests();

        EgTesterInfo egtestInfo = new EgTesterInfo(whoami);
        cfDelayTime = egtestInfo.getCFTestDelayTime();
        allowHashInDesc = egtestInfo.getAllowHashInDescriptor();
        intersectingThresholds = egtestInfo.getIntersectingThresholds();
        isPreciseWindow = egtestInfo.getPreciseWindow();
        isDDB4Measure = egtestInfo.isDDb4Measure();
        measureTimeOutForDD = egtestInfo.getMeasureTimeOutForDD();
        useSpaceInDescriptor = egtestInfo.getSpaceInDescriptor();
        maxParalleleGRemote = egtestInfo.getMaxParalleleGRemote();
        Ssh_Port = egtestInfo.getJavaSshPortForVm();
        Ssh_key_file_location = egtestInfo.getEgJavaSSHKeyFile();
        workingVmIpCachePeriod = egtestInfo.getWorkingVmIpCachePeriod();
        WmiInsideViewPort = egtestInfo.getWmiInsideViewPort();
        runNbtTest = egtestInfo.getRunNbtTest();
        maxVmConns = egtestInfo.getMaxConnsForVmConnPool();
        TIME_OUT_JavaSsh = egtestInfo.getTimeOutForJavaSsh();
        bUseJavaSshForRemoteAgent = egtestInfo.hasToUseJavaSshForRemoteAgent();
        aesEncrypt = egtestInfo.getEncryptUsingAES();
        maxDDLength = egtestInfo.getMaxDDLength();
        netstatCacheTime = egtestInfo.getNetstatCacheTime() * 1000L;
        maxTestThreads = egtestInfo.getTestThreads();
        // Both timeouts are configured in seconds and stored in milliseconds.
        activityTimeout = egtestInfo.getTimeout() * 1000;
        testerSuspendPeriod = egtestInfo.getTesterSuspendPeriod();
        maxRemoteTestThreads = egtestInfo.getRemoteTestThreads();
        remoteTimeout = egtestInfo.getRemoteTimeout() * 1000;
        maxDiscCount = egtestInfo.getNBTReDisc();
        maxLineCount = egtestInfo.getMaxLineCount();
        agentMaxBurst = egtestInfo.getMaxBurst();
        noThresholdTests = egtestInfo.getNoThresholdTests();
        ctxProcsRefresh = egtestInfo.getCtxProcsRefreshRate();
        processInfoRefresh = egtestInfo.getProcessInfoRefreshRate();
        vmgGetCpuCachePeriod = egtestInfo.getVmgGetCpuCachePeriod();
        isDDOptimized = egtestInfo.isDDOptimizationEnabled();
        isCaseSensitiveConfigCompare = egtestInfo.isCaseSensitiveConfigCompare();
        isManagerConfigEnabled = egtestInfo.isManagerConfigEnabled();
        isCacheResultEnabled = egtestInfo.isCacheResultEnabled();
        eGRemoteTimeout = egtestInfo.getEgRemoteTimeout();
        managerVersion = egtestInfo.getManagerVersion();
        isMoreInfoForXen = egtestInfo.isMoreInfoForXen();
        publishedAppsRediscoverPeriod = egtestInfo.getPublishedAppsRediscoverPeriod();
        excludedAppsList = egtestInfo.getExcludedApps();
        agentHeartbeatFreq = egtestInfo.getAgentHeartbeatFrequency();
        isAgentHeartbeatEnabled = egtestInfo.isAgentHeartbeatEnabled();
        isReportByMsecs = egtestInfo.isReportByMsecs();
        isShowFullName = egtestInfo.isShowFullName();
        isShowUsernameInLowercase = egtestInfo.isShowUsernameInLowercase();
        egAgentPerfThreadTime = egtestInfo.getEgAgentPerfThreadRecheckTime();
        isComputeForAllTest = egtestInfo.isComputeForAllTest();
        setProxyForAllAgentCommunication = egtestInfo.isProxyForAllAgentCommunication();
        hasIPChangedToRestartAgent = egtestInfo.hasIPChangedToRestartAgent();
        getCpuExecMemory = egtestInfo.getGetCpuExecMemory();
        isEvaluateICANetworkLatency = egtestInfo.isEvaluateICANetworkLatency();
        TIME_OUT_UPTIME = egtestInfo.getTimeOutForUptime();
        maxTimer = egtestInfo.getMaxTimer();
        isRemoteDetailed = egtestInfo.getRemoteDetailed();
        isVMWareDetailed = egtestInfo.getVMWareDetailed();

        // The maximum sleep is configured in minutes, for example 2.5 gives 150000 ms. A value of
        // zero or less falls back to defaultMaxSleep.
        double maxSleepPeriodInMins = egtestInfo.getMaxSleep();
        if (maxSleepPeriodInMins > 0) {
            maxSleep = (long) (maxSleepPeriodInMins * EgConfigInfo.msecPerMin);
        } else {
            maxSleep = defaultMaxSleep;
        }

        ArrayList allTestNames = new ArrayList();
        ArrayList allTestVals = new ArrayList();
        ArrayList allTestClass = new ArrayList();
        ArrayList allModes = new ArrayList();

        if (list != null && list.length > 0) {
            for (int i = 0; i < list.length; i++) {
                list[i] = list[i].trim();
                String classesesName = list[i] + "er";
                try {
                    Class.forName(classesesName);
                    allTestNames.add(list[i]);
                    allModes.add("java");
                    allTestClass.add(classesesName);
                } catch (Exception ex) {
                    String s = egtestInfo.getTesterForTest(list[i]);
                    if (s == null || s.equals("")) {
                        allTestNames.add(list[i]);
                        allModes.add("java");
                        if (list[i].endsWith("_ex")) {
                            allTestClass.add("GenericTester");
                        } else {
                            allTestClass.add("EgHelperContext");
                        }
                    } else {
                        StringTokenizer st = new StringTokenizer(s, ",");
                        // A mapping with fewer than two comma fields drops the test from the
                        // table.
                        if (st.countTokens() >= 2) {
                            allTestNames.add(list[i]);
                            allModes.add(st.nextToken().trim());
                            allTestClass.add(st.nextToken().trim());
                        }
                    }
                }
            }

            // EgDummyTest is added only when the threshold list is non-empty.
            allTestNames.add("EgDummyTest");
            allModes.add("java");
            allTestClass.add("EgHelperContext");
        }

        String allRTests[] = egtestInfo.getAllSmartTests();
        if (allRTests != null && allRTests.length > 0) {
            for (int i = 0; i < allRTests.length; i++) {
                // Smart tests already in the table keep their existing mapping.
                if (allTestNames.indexOf(allRTests[i]) < 0) {
                    allTestNames.add(allRTests[i]);
                    allModes.add("java");
                    allTestClass.add("GenericTester");
                }
            }
        }

        testNames = new String[allTestNames.size()];
        testClasses = new String[allTestNames.size()];
        testModes = new String[allTestNames.size()];
        for (int i = 0; i < allTestNames.size(); i++) {
            testNames[i] = (String) allTestNames.get(i);
            testClasses[i] = (String) allTestClass.get(i);
            testModes[i] = (String) allModes.get(i);
        }

    }

    // stop and start test which have been modified.
    // and start new tests, and stop deleted tests
    public void processSectionForThisAgent(String hostName, String ipAddress[]) {
        // Rebuilds the running test set from the local agents file. testGenerator starts new tests
        // and marks the ones still present. Every current test left unmarked is removed from the
        // shared maps, its running thread entry moves to deleteThread, and runningTesters drops by
        // one. It also updates threadsRunning and wakes or creates the Thresholder.
        boolean thUpdated = false;
        String section2 = "";
        isExternalAgent = new EgAgentInfo("agent").isExternalAgent();
        removeFile(configInfo.webAdapterLockFile);
        IniFile iniFile = new IniFile(configInfo.getAgentsFile(local));

        // one running flag per currently running test
        ArrayList flags = new ArrayList();
        // One false flag per deployed test. testGenerator sets the flag of each test still present
        // and appends a true flag for each new test.
        for (int i = 0; i < currentTestNames.size(); i++) {
            flags.add(new Boolean(false));
        }

        String testFound[] = iniFile.getSubjects();

        // Only tests that apply to the sections in the local file are eligible to run.
        testsToRun = (new EgAgentInfo("agent")).getAllTestsFor(testFound);

        // Forces a test-class download so the classes for the current test list exist before any
        // tester is constructed.
        needToDownload = true;
        downloadNewClasses();

        boolean toUpdateTh = testGenerator(iniFile, testFound, testNames, testClasses, testModes, flags, testsToRun);
        if (toUpdateTh) {
            thUpdated = true;
        }

        for (int i = 0; i < flags.size(); i++) { // means that test no longer exists in the sections for this agent
            // Removing at index i and then decrementing i keeps flags and currentTestNames
            // aligned. The next iteration looks at the element that moved into slot i.
            if (!((Boolean) flags.get(i)).booleanValue()) {
                String test = (String) currentTestNames.get(i);
                testerForTest.remove(test);
                synchronized (lastUpdateForTest) {
                    argumentsForTest.remove(test);
                    measurePeriodForTest.remove(test);
                    lastUpdateForTest.remove(test);
                    ht_AgentSelfTestInfo.remove(test);
                    ht_TotalTimeHash.remove(test);
                    ht_FinalTotalTimeHash.remove(test);
                    ht_SleepStartTimeHash.remove(test);
                    ht_TotalSleepTimeHash.remove(test);
                    ht_FinalTotalSleepTimeHash.remove(test);
                    ht_TesterDetailHash.remove(test);
                }
                if (debug) {
                    System.out.println("Removing test " + test);
                }

                flags.remove(i);
                currentTestNames.remove(i);

                int length = runningThread.size();
                section2 = test + ":";
                // Only the first running thread whose name starts with "test:" is moved to
                // deleteThread.
                for (int j = 0; j < length; j++) {
                    String runningNames = (String) runningThread.get(j);
                    if (runningNames.startsWith(section2)) {
                        synchronized (this) {
                            runningThread.remove(j);
                            deleteThread.add(runningNames);
                        }
                        break;
                    }
                }
                // one tester less is running
                synchronized (this) {
                    runningTesters--;
                    i--;
                }
            }
        }

        if (debug) {
            System.out.println("Running Testers " + runningTesters);
        }
        if (runningTesters > 0) {
            threadsRunning = true;
        } else {
            threadsRunning = false;
        }

        /**
         * If there is a threshold change in the manager, inform the Thresholder
         * so that any newly downloaded thresholds are cached.
         */
        if (thUpdated) {
            // New testers were started, so the Thresholder is woken to pick up fresh thresholds.
            updateThresholder();
        }

        // The Thresholder is created once, as soon as at least one test is deployed.
        if (currentTestNames.size() > 0 && !startedThresholding) {
            thresholder = new Thresholder(this);
            startedThresholding = true;
        }
    }

    /**
     * Starts testers for the tests that are both in testsToRun and configured in the ini.
     * agentTests, agentAdapters and modes are the parallel tables from getTestInfo. Each test's
     * arguments come from variables named "test:..." in any section, and its period is the lowest
     * frequency among them. Returns true if any new tester was started.
     */
    public boolean testGenerator(IniFile iniFile, String sectionStrings[], String agentTests[], String agentAdapters[], String modes[], ArrayList flags, String testsToRun[]) {
        int sleepInSecsForBatchChange = 10;
        int sleepInSecsForSmartAdvisor = 10;
        int minSleepBetweenTests = 1;
        boolean value = false;
        ArrayList list = new ArrayList();
        if (testsToRun != null) {
            for (int i = 0; i < testsToRun.length; i++) {
                list.add(testsToRun[i]);
            }
        }

        ArrayList testSections = new ArrayList();
        ArrayList subjectStrings = new ArrayList();
        for (int i = 0; i < sectionStrings.length; i++) {
            String settings[] = iniFile.getVariables(sectionStrings[i]);
            // Variables are shuffled within each section, so entries are collected in a varying
            // order from one run to the next.
            settings = shuffle(settings);
            for (int j = 0; j < settings.length; j++) {
                testSections.add(settings[j]);
                subjectStrings.add(sectionStrings[i]);
            }
        }
        String testSectionStrings[] = new String[testSections.size()];
        String testSStrings[] = new String[testSections.size()];
        for (int i = 0; i < testSectionStrings.length; i++) {
            testSectionStrings[i] = (String) testSections.get(i);
            testSStrings[i] = (String) subjectStrings.get(i);
        }

        String testStrings[] = new String[testSectionStrings.length];
        String vals[] = new String[testSectionStrings.length];
        String args[] = new String[testSectionStrings.length];
        int freq[] = new int[testSectionStrings.length];
        boolean automated[] = new boolean[testSectionStrings.length];
        for (int i = 0; i < testSectionStrings.length; i++) {
            testStrings[i] = new String(testSectionStrings[i]);
            vals[i] = iniFile.getValue(testSStrings[i], testStrings[i]);

            vals[i].trim();
            StringTokenizer tk = new StringTokenizer(vals[i], ",");
            if (tk.countTokens() != 0) {

                String retval = tk.nextToken();

                retval = retval.trim();
                // A first field of -auto, in any letter case, marks an automatically generated
                // entry.
                if (retval.equalsIgnoreCase("-auto")) {
                    automated[i] = true;
                } else {
                    automated[i] = false;
                }
                String retVal1 = new String(tk.nextToken().trim());

                // When the arguments mention a password, in any letter case, they are split into
                // key and value pairs. Values of keys ending in "password" are decrypted, and a
                // "|"-separated value is decrypted piece by piece, for example a|b becomes
                // decrypt(a) + "|" + decrypt(b). The pairs are then joined back with single
                // spaces.
                if (retVal1 != null && retVal1.toLowerCase().indexOf("password") != -1) {
                    String allPasswordArgs = "";
                    ArrayList passwordList = getParameterList(retVal1);
                    if (passwordList != null && !passwordList.isEmpty()) {
                        for (int pl = 0; pl < passwordList.size(); pl = pl + 2) {
                            String key = (String) passwordList.get(pl);
                            String passwordVal = (String) passwordList.get(pl + 1);
                            if (key.toLowerCase().endsWith("password")) {
                                String passwordVal1 = passwordVal;
                                String decryptedVal = "";
                                if (passwordVal1.indexOf("|") > -1) {
                                    StringTokenizer passwordTk = new StringTokenizer(passwordVal1, "|");
                                    while (passwordTk.hasMoreTokens()) {
                                        decryptedVal = decryptedVal + EgCrypt.decrypt(passwordTk.nextToken()) + "|";
                                    }
                                    decryptedVal = decryptedVal.substring(0, decryptedVal.length() - 1);
                                } else {
                                    decryptedVal = EgCrypt.decrypt(passwordVal1);
                                }
                                passwordVal = decryptedVal;
                            }
                            allPasswordArgs = allPasswordArgs + key + " " + passwordVal + " ";
                        }
                        retVal1 = allPasswordArgs.trim();
                    }
                }

                args[i] = retVal1;
                try {
                    retval = tk.nextToken();
                    retval = retval.trim();
                    // When the third field is missing or not a number, the hexadecimal default in
                    // the catch block is used.
                    freq[i] = (Integer.parseInt(retval));
                } catch (Exception e) {
                    freq[i] = 0x12c;
                }
            }
        }
        for (int i = 0; i < agentTests.length; i++) {
            if (list.contains(agentTests[i])) {
                String test = agentTests[i];
                ArrayList testArgsList = new ArrayList();
                ArrayList testFreq = new ArrayList();
                for (int j = 0; j < testStrings.length; j++) {
                    if (!testStrings[j].startsWith(agentTests[i] + ":"))
                        continue;
                    // Automatic entries whose arguments still contain " $" are left out. If no
                    // entries remain, the test is not started.
                    if (automated[j] && args[j].indexOf(" $") >= 0) {
                        continue;
                    }
                    testArgsList.add(args[j]); //aruguments
                    testFreq.add(new Integer(freq[j])); //MeasurePeriod
                }
                if (testArgsList.size() == 0)
                    continue;
                String arguments[] = new String[testArgsList.size()];
                for (int j = 0; j < testArgsList.size(); j++) {
                    arguments[j] = (String) testArgsList.get(j);
                }
                Object arr1[] = testFreq.toArray();
                // For example, frequencies 300, 60 and 600 give 60, stored as 60000 ms.
                int lowestFreq = ((Integer) arr1[0]).intValue();
                if (arr1.length > 1) {
                    for (int j = 1; j < arr1.length; j++) {
                        if (((Integer) arr1[j]).intValue() < lowestFreq) {
                            lowestFreq = ((Integer) arr1[j]).intValue();
                        }
                    }
                }

                // Arguments and period are stored even for running tests, so a later restartTester
                // uses the newest values. The 0 start entry keeps the stuck check from firing
                // until the tester reports.
                argumentsForTest.put(test, arguments);
                synchronized (lastUpdateForTest) {
                    lastUpdateForTest.put(test, new Long(0L));
                }
                measurePeriodForTest.put(test, new Integer(lowestFreq * 1000));
                int position = currentTestNames.indexOf(test);
                if (position >= 0) {
                    flags.set(position, new Boolean(true));
                    if (debug) {
                        System.out.println("Test " + test + " is already running!");
                    }
                } else {
                    if (debug) {
                        System.out.println("Test " + test + " is not running yet!");
                    }
                    try {
                        currentTestNames.add(test);
                        flags.add(new Boolean(true));
                        if (debug) {
                            System.out.println("ADDING " + agentTests[i]);
                        }

                        // The test is recorded as current before its mode is checked. Tests in
                        // other modes are marked but get no tester and no runningTesters
                        // increment.
                        if (modes[i].equalsIgnoreCase("java") || modes[i].equalsIgnoreCase("jre")) {
                            String testName = new String(test);
                            Class TesterClass = Class.forName(agentAdapters[i]);
                            // Every tester class must have a public constructor taking
                            // (ThreadGroup, String, EgMainAgent, String, String, Long). It is
                            // given the group, the test name, this agent, the manager host and
                            // port, and lperiod.
                            Constructor TesterConstructor = TesterClass.getConstructor(new Class[]{Class.forName("java.lang.ThreadGroup"), Class.forName("java.lang.String"), Class.forName("EgMainAgent"), Class.forName("java.lang.String"), Class.forName("java.lang.String"), Class.forName("java.lang.Long")});
                            Long layTime = new Long(lperiod);
                            Object arguments2[] = {group, testName, this, mgrIp, port, layTime};
                            Object TesterObject = TesterConstructor.newInstance(arguments2);
                            testerForTest.put(testName, TesterObject);

                            Class[] paramTypes = new Class[]{Class.forName("[Ljava.lang.String;"), Class.forName("java.lang.Integer")};
                            Object[] paramVals = new Object[]{arguments, new Integer(lowestFreq * 1000)};

                            try {
                                // A failing startTester is logged but still counted as a running
                                // tester.
                                TesterClass.getMethod("startTester", paramTypes).invoke(TesterObject, paramVals);
                            } catch (Exception ec) {
                                logToErrorFile("Warn", entity, ec.toString());
                                ec.printStackTrace();
                            }

                            synchronized (this) {
                                runningTesters++;
                                value = true;
                            }
                            try {
                                Thread.currentThread();
                                // Pauses for testerSuspendPeriod between tester starts.
                                Thread.sleep(testerSuspendPeriod);
                            } catch (Exception ex) {
                            }

                        }
                    } catch (Exception ex) {
                        logToErrorFile("WARN", entity, ex.toString());
                    }

                }

            }
        }

        return value;
    }

    /**
     * Sleeps with time stamping enabled.
     */
    private void threadSleep(long msecs) {
        threadSleep(msecs, true);
    }

    /**
     * Sleeps in slices of at most stampPeriod. Before each slice it may write the recovery time
     * stamp and, the first time, start the self-monitor. For example, 700000 ms with slices of
     * 300000 sleeps 300000, 300000 and then 100000. If the interrupt flag is set after a full
     * slice, the loop stops early and clears the flag under syncFlag.
     */
    private void threadSleep(long msecs, boolean stampTime) {
        long temp_stamp1 = 0;

        for (; ; ) {
            temp_stamp1 = System.currentTimeMillis();
            if ((temp_stamp1 - prev_stamp) >= stampPeriod) {
                if (!toRestart) {
                    writeCurrentLocalTime(temp_stamp1);
                }
                prev_stamp = temp_stamp1;
                if (!recoveryStarted) {
                    startRecovery();
                    recoveryStarted = true;
                }
            }
            if (msecs <= this.stampPeriod) {
                suspendTesterForPeriod(msecs, stampTime);
                return;
            }

            suspendTesterForPeriod(this.stampPeriod, stampTime);
            if (isInterrupted) {
                break;
            }
            msecs -= this.stampPeriod;
        }
        synchronized (syncFlag) {
            isInterrupted = false;
        }
    }

    /**
     * Returns a period within plus or minus 20 percent of the input. For example, 1000 with
     * getRandom 0.5 gives 800 + 0.5 × 400 = 1000.
     */
    public long getNextPeriod(int period) {
        double diff = .20D;
        double maxVal = period * (1 + diff);
        double minVal = period * (1 - diff);
        return (long) (minVal + getRandom() * (maxVal - minVal));
    }

    /**
     * Returns a value between minVal and maxVal. getRandom never returns less than 0.1, so the
     * result is never below the first tenth of the range.
     */
    public long getNextPeriod(double maxVal, double minVal) {
        return (long) (minVal + getRandom() * (maxVal - minVal));
    }

    /**
     * Fetches the topology file with the same rules as any other manager file.
     */
    public boolean getNewTopologyFile() {
        return getHttpFileFromMgr(configInfo.getTopologyFile(remote), configInfo.getTopologyFile(local));
    }

    /**
     * Waits with time stamping enabled.
     */
    private boolean checkForTimeout(com.eg.ConnectionThread c) {
        return checkForTimeout(c, true);
    }

    /**
     * Polls the connection thread every 250 ms, sleeping through threadSleep, until it is done or
     * the timeout passes. The timeout is getResponseCodeTimeout, raised to at least three minutes,
     * so 60000 becomes 180000. A clock that goes backwards during a sleep also ends the wait. On a
     * timeout, the thread is interrupted and then stopped, and false is returned.
     */
    private boolean checkForTimeout(com.eg.ConnectionThread c, boolean stampTime) {
        long timeout = configInfo.getResponseCodeTimeout;
        long minTimeOut = configInfo.msecPerMin * 3L;
        if (timeout < minTimeOut) {
            timeout = minTimeOut;
        }
        long totalTimeSlept = 0L;
        long sleepTime = 250L;
        for (; ; ) {
            long now = System.currentTimeMillis();
            threadSleep(sleepTime, stampTime);
            if (c.done) {
                return true;
            }
            long timeDiff = System.currentTimeMillis() - now;
            totalTimeSlept += timeDiff;
            if (totalTimeSlept >= timeout || timeDiff < 0L) {
                c.interrupt();
                Thread.currentThread();
                Thread.yield();
                c.stop();
                return false;
            }
            // The last sleep is shortened so the total does not overshoot the timeout.
            sleepTime = timeout - totalTimeSlept >= sleepTime ? sleepTime : timeout - totalTimeSlept;
            if (sleepTime <= 0L) {
                c.interrupt();
                Thread.currentThread();
                Thread.yield();
                c.stop();
                return false;
            }
        }
    }

    /**
     * Validates the license with the manager until it gets a usable answer. 0 exits the process. 2
     * means not monitored yet, so the agent waits with a 1.5 times growing delay, capped at ten
     * minutes during the first days after the first-ever start and at an hour after that. A
     * negative code returns at once in cluster mode and otherwise waits with the hourly cap. Any
     * other code resets the backoff and is returned.
     */
    private int validateAgent() {
        int nRet = -1;
        while (true) {
            nRet = timer.isValid(ipStr);
            lastConnectionTime = System.currentTimeMillis();
            if (nRet == 0) {
                logToErrorFile("ERROR", entity, "Incompatible product version! Please check your Product License...");
                System.exit(-1);
            } else if (nRet == 2) {
                logToErrorFile("WARN", entity, "Applications executing on this server are not currently monitored by  the manager. Waiting ... ");
                threadSleep(sleepPeriod);
                try
                {
                    sleepTimeIncreaseAfterDays = Integer.parseInt(new EgTesterInfo(local).getValueFor("AGENT_SETTINGS", "IncreaseAgentSleepTimeAfter"));
                } catch (Exception uex) {
                    sleepTimeIncreaseAfterDays = 2;
                }
                long firstSt = readAgentStartTime(agentStartTime);
                if ((lastConnectionTime - firstSt) > (sleepTimeIncreaseAfterDays * EgConfigInfo.msecPerDay)) {
                    // For example, 60000 grows to 90000 and then 135000, until the cap applies.
                    sleepPeriod = (long) (1.5 * sleepPeriod);
                    if (sleepPeriod > EgConfigInfo.msecPerHour) {
                        sleepPeriod = EgConfigInfo.msecPerHour;
                    }
                } else {
                    sleepPeriod = (long) (1.5 * sleepPeriod);
                    if (sleepPeriod > 10 * 60 * 1000) {
                        sleepPeriod = 10 * 60 * 1000;
                    }
                }

                totalSleepPeriod += sleepPeriod;
                checkIpAddress();
            } else if (nRet < 0) {
                if (EgInstallInfo.isClusterSupported) {
                    return nRet;
                }
                logToErrorFile("WARN", entity, "Manager could notbe contacted. Waiting ...");
                threadSleep(sleepPeriod);
                totalSleepPeriod += sleepPeriod;
                sleepPeriod = (long) (1.5 * sleepPeriod);
                if (sleepPeriod > EgConfigInfo.msecPerHour) {
                    sleepPeriod = EgConfigInfo.msecPerHour;
                }
                checkIpAddress();
            } else {
                sleepPeriod = configInfo.initialSleepPeriod;
                totalSleepPeriod = 0L;
                return nRet;
            }
        }

    }

    /**
     * Restores the initial backoff and clears the total.
     */
    private void reinitSleepTimes() {
        sleepPeriod = configInfo.initialSleepPeriod;
        totalSleepPeriod = 0L;
    }

    /**
     * Rechecks the license once. Only an incompatible-version answer matters, and it exits the
     * process.
     */
    private void checkLicense() {
        int nRet = timer.isValid(ipStr);
        lastConnectionTime = System.currentTimeMillis();
        if (nRet == 0) {
            logToErrorFile("ERROR", entity, "Incompatible product version! Please check your Product License...");
            System.exit(-1);
        }
    }

    /**
     * Replaces a tester that has gone at least nine times its measurePeriod without an update. It
     * stops the tester's tests, interrupts it over two rounds (up to ten tries per round while it
     * is inSync), removes its file-sync entries and stops the thread. It then builds a new tester
     * from the stored arguments and period. Tests whose mode is not java or jre are not rebuilt.
     */
    private void restartTester(String key, long stuck) {
        if (testNames == null) {
            return;
        }
        Thread tester = null;
        if (testerForTest.containsKey(key)) {
            tester = (Thread) testerForTest.get(key);
            EgTester et = (EgTester) tester;
            if (stuck < (9 * et.measurePeriod)) {
                return;
            }
            if (et.tests != null) {
                for (int i = 0; i < et.tests.length; i++) {
                    if (et.tests[i] != null) {
                        et.tests[i].stopTest();
                        et.tests[i] = null;
                    }
                }
                et.tests = null;
            }

            for (int i = 0; i < 2; i++) {
                if (et.inSync) {
                    for (int j = 0; j < 10; j++) {
                        try {
                            et.interrupt();
                        } catch (Exception ex) {
                        }
                        try {
                            Thread.currentThread();
                            Thread.sleep(testerSuspendPeriod);
                        } catch (Exception ex1) {
                        }
                        if (!et.inSync) {
                            break;
                        }
                    }
                } else {
                    try {
                        et.interrupt();
                    } catch (Exception ex) {
                    }
                    try {
                        Thread.currentThread();
                        Thread.sleep(testerSuspendPeriod);
                    } catch (Exception ex1) {
                    }
                }
            }
            // The sync entries are dropped so the new tester does not find the old one's entries.
            EgTester.dataFileSync.remove(key);
            EgTester.threshFileSync.remove(key);
            tester.stop();
        }

        for (int i = 0; i < testNames.length; i++) {
            if (testNames[i].equalsIgnoreCase(key)) {
                if (testModes[i].equalsIgnoreCase("java") || testModes[i].equalsIgnoreCase("jre")) {
                    try {
                        String testName = new String(key);
                        Class TesterClass = Class.forName(testClasses[i]);
                        Constructor TesterConstructor = TesterClass.getConstructor(new Class[]{Class.forName("java.lang.ThreadGroup"), Class.forName("java.lang.String"), Class.forName("EgMainAgent"), Class.forName("java.lang.String"), Class.forName("java.lang.String"), Class.forName("java.lang.Long")});
                        Long layTime = new Long(lperiod);
                        Object arguments2[] = {group, testName, this, mgrIp, port, layTime};
                        Object TesterObject = TesterConstructor.newInstance(arguments2);
                        testerForTest.put(key, TesterObject);

                        // The stored arguments and period from the last testGenerator pass are
                        // reused, so the replacement runs with the same configuration.
                        Class paramTypes[] = {Class.forName("[Ljava.lang.String;"), Class.forName("java.lang.Integer")};
                        Object paramVals[] = {argumentsForTest.get(key), (Integer) measurePeriodForTest.get(key)};

                        try {
                            TesterClass.getMethod("startTester", paramTypes).invoke(TesterObject, paramVals);
                        } catch (Exception ec) {
                            logToErrorFile("Warn", entity, ec.toString());
                            ec.printStackTrace();
                        }
                        return;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Runs the self-monitor stop command and then the start command, with their output sent to
     * /dev/null, reading each output to the end. threadSleep calls it once per process. A failure
     * only prints a message.
     */
    private void startRecovery() {
        BufferedReader output = null;
        try {
            String str = "/opt/egurkha/bin/start_eGAgentmon start 2>/dev/null >/dev/null";
            output = executeProgram("/opt/egurkha/bin/eGAgentmon stop 2>/dev/null >/dev/null");
            if (output != null) {
                try {
                    while (output.readLine() != null) {
                        ;
                    }
                    output.close();
                } catch (Exception e) {
                }
            }

            output = executeProgram(str);
            String line = null;
            if (output != null) {
                while ((line = output.readLine()) != null) {

                }
                output.close();
                output = null;
            }

        } catch (Exception e) {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception ex) {
                }

                output = null;
            }
            System.out.println("Failed to start eGurkha Agent self monitor!");
        }
    }

    /**
     * Checks the uploader's lastUpdated time. After 20 minutes without an update it interrupts the
     * uploader three times with pauses, stops it and creates a new one. It also creates one if
     * none exists. It then stores currentTime as CurrentTime in eg_recover.ini, replacing the
     * file's previous properties.
     */
    private void writeCurrentLocalTime(long currentTime) {
        long now = System.currentTimeMillis();

        synchronized (syncMgrUpload) {
            if (mgrUpload != null) {
                long ago = now - mgrUpload.lastUpdated;
                System.out.println("MgrUpload check currentTime " + new Date(now) + " last updated " + new Date(mgrUpload.lastUpdated) + ago);
                if (ago >= (20 * EgConfigInfo.msecPerMin)) {
                    for (int j = 0; j < 3; j++) {
                        try {
                            mgrUpload.interrupt();
                        } catch (Exception ex) {
                        }
                        try {
                            Thread.currentThread();
                            Thread.sleep(testerSuspendPeriod);
                        } catch (Exception ex1) {
                        }
                    }
                    try {
                        mgrUpload.stop();
                    } catch (Exception ex) {
                    }

                    System.out.println("To restart MgrUpload at ... " + new Date());
                    mgrUpload = new EgMgrUpload(this);
                    System.out.println("After restart MgrUpload at ... " + new Date());

                }
            } else {
                System.out.println("To start MgrUpload at ... " + new Date());
                mgrUpload = new EgMgrUpload(this);
                System.out.println("After start MgrUpload at ... " + new Date());
            }

        }

        try {
            Properties recover_p = new Properties();

            File folder_recover = new File(configInfo.egAgentConfigDir + "eg_recover.ini");
            if (!folder_recover.exists()) {
                folder_recover.createNewFile();
            }

            recover_p.setProperty("CurrentTime", currentTime + "");
            FileOutputStream out = new FileOutputStream(folder_recover);
            recover_p.store(out, null);
            out.close();
            out = null;
        } catch (Exception ne) {
            ne.printStackTrace();
        }
    }

    /**
     * Returns classPath with its duplicate entries removed, keeping the first occurrence of each,
     * followed by any .jar or .zip files in path not already listed. For example, directory /l
     * holding a.jar and b.txt with classPath "x:/l/a.jar" and separator ":" gives "x:/l/a.jar".
     * Returns null when the directory is missing or empty.
     */
    private static String getClasspath(String path, String classPath, String pathSeparator) {
        String files[] = (new File(path)).list();
        if (files == null || files.length == 0) {
            return null;
        }
        ArrayList list = new ArrayList();
        for (int i = 0; i < files.length; i++) {
            if (files[i].endsWith(".jar") || files[i].endsWith(".zip")) {
                String nfile = path + "/" + files[i];
                if (!list.contains(nfile)) {
                    list.add(nfile);
                }
            }
        }

        ArrayList finalVal = new ArrayList();
        StringTokenizer st = new StringTokenizer(classPath, pathSeparator);
        for (; st.hasMoreTokens(); ) {
            String val = st.nextToken();
            if (!finalVal.contains(val)) {
                finalVal.add(val);
            }
        }

        for (int i = 0; i < list.size(); i++) {
            if (!(finalVal.contains((String) list.get(i)))) {
                finalVal.add((String) list.get(i));
            }
        }
        String retVal = "";
        for (int i = 0; i < finalVal.size(); i++) {
            retVal += (String) finalVal.get(i);
            if (i < finalVal.size() - 1) {
                retVal += pathSeparator;
            }
        }
        return retVal;
    }

    /**
     * Replaces every occurrence of substr, scanning left to right. For example,
     * replace("a(X)b(X)", "(X)", "1") gives "a1b1". Text after the last match is appended
     * unchanged.
     */
    public static String replace(String s, String substr, String newstr) {
        StringBuffer ret = new StringBuffer();
        for (; s.indexOf(substr) > -1; s = s.substring(s.indexOf(substr) + substr.length(), s.length())) {
            ret.append(s.substring(0, s.indexOf(substr)) + newstr);
        }
        if (s.length() > 0) {
            ret.append(s);
        }
        return ret.toString();
    }

    /**
     * When SSL is on, registers the JSSE provider and the legacy https protocol handler and
     * touches the default socket factory. Unless highSecurity is set, it also makes
     * MyX509TrustManager and MyHostnameVerifier the defaults of the legacy HttpsURLConnection.
     */
    public void enableSSL() {
        if (sslFlag != null && sslFlag.equals("true")) {
            Provider p = new Provider();
            Security.addProvider(p);
            System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
            SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
            factory = null;
            if (!highSecurity) {
                try {
                    MyX509TrustManager tm = new MyX509TrustManager();
                    KeyManager km[] = null;
                    TrustManager tmm[] = {tm};
                    SSLContext ctx = SSLContext.getInstance("SSL");
                    ctx.init(km, tmm, new SecureRandom());
                    HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
                    HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Downloads the classes for testsToRun when forced, or when downloadTestInterval has passed
     * since downloadTestUpdateTime. The check is repeated under downloadSync so concurrent callers
     * do not download twice. Up to three attempts are made, and only success clears the forced
     * flag.
     */
    private void downloadNewClasses() {
        long now = System.currentTimeMillis();

        long elapsed = now - downloadTestUpdateTime;
        if (!needToDownload && elapsed < downloadTestInterval) {
            return;
        }
        if (testsToRun != null && testsToRun.length > 0) {
            synchronized (downloadSync) {
                long updatePeriod = now - downloadTestUpdateTime;
                if (!needToDownload) {
                    if (updatePeriod < downloadTestInterval || downloadTestUpdateTime == 0L) {
                        return;
                    }
                }
                for (int i = 0; i < 3; i++) {
                    if (downloadTest.download(testsToRun)) {
                        needToDownload = false;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sleeps for the smaller of the two values, always with time stamping. For example, ten hours
     * against a six-hour cap sleeps six hours.
     */
    private void threadSleep(long msecs, long maxSleep) {
        if (msecs < maxSleep) {
            threadSleep(msecs, true);
        } else {
            threadSleep(maxSleep, true);
        }
    }

    /**
     * Logs, sleeps for the current backoff, then multiplies it by 1.5 up to one msecPerHour, so
     * 60000 becomes 90000 and then 135000. It then refreshes the address identity for the next
     * attempt.
     */
    private void waitForManagerStartup() {
        logToErrorFile("WARN", entity, "Manager could notbe contacted. Waiting ...");
        threadSleep(sleepPeriod);
        totalSleepPeriod += sleepPeriod;
        sleepPeriod = (long) (sleepPeriod * 1.5);
        if (sleepPeriod > EgConfigInfo.msecPerHour) {
            sleepPeriod = EgConfigInfo.msecPerHour;
        }
        checkIpAddress();
    }

    /**
     * Takes the last two digits of the current millisecond time as a fraction. For example, a time
     * ending in 37 gives 0.37. Values below 0.1 are raised to 0.1, so the result is between 0.1
     * and 0.99.
     */
    public static double getRandom() {
        double val = (System.currentTimeMillis() % 100) * .01;
        if (val < .1) {
            val = .1;
        }
        return val;
    }

    /**
     * Builds a reordered copy by repeatedly taking an element at index (int)((size - 1) ×
     * getRandom()) from the remaining items. For example, with [a,b,c] and 0.5 the first pick is
     * index 1, which is b. Null or one-element input is returned as is, and any exception returns
     * the input unchanged.
     */
    private static String[] shuffle(String strings[]) {
        if (strings == null || strings.length == 1) {
            return strings;
        }
        try {
            ArrayList prev = new ArrayList();
            for (int i = 0; i < strings.length; i++) {
                prev.add(strings[i]);
            }

            ArrayList newArr = new ArrayList();
            for (int i = 0; i < strings.length; i++) {
                int lengthToBeUsed = prev.size() - 1;
                int index = (int) (lengthToBeUsed * getRandom());
                newArr.add((String) prev.get(index));
                prev.remove(index);
            }

            String retVal[] = new String[newArr.size()];
            for (int i = 0; i < retVal.length; i++) {
                retVal[i] = (String) newArr.get(i);
            }
            return retVal;
        } catch (Exception ex) {
            return strings;
        }
    }

    /**
     * Returns the first-ever start time stored in agent/logs/eg_agentTime.ini. If none is stored,
     * or reading fails, it writes agentStartTime there and returns that. It returns 0 only if that
     * write also fails.
     */
    private long readAgentStartTime(long agentStartTime) {
        long agentStartTimeInMillis = 0L;
        try
        {
            IniFile iniFile = new IniFile(EgInstallInfo.getInstallDir() + "/agent/logs/eg_agentTime.ini");
            String agentStartTimeStr = iniFile.getValue("AGENT_STARTTIME", "AgentFirstStartTime");
            if (agentStartTimeStr != null && agentStartTimeStr.trim().length() > 0) {
                agentStartTimeInMillis = (Long.parseLong(agentStartTimeStr));
            } else {
                iniFile = new IniFile(EgInstallInfo.getInstallDir() + "/agent/logs/eg_agentTime.ini", true);
                iniFile.setValue("AGENT_STARTTIME", "AgentFirstStartTime", agentStartTime + "");
                iniFile.saveFile();
                agentStartTimeInMillis = agentStartTime;
            }
        } catch (Exception ex) {
            try {
                IniFile iniFile = new IniFile(EgInstallInfo.getInstallDir() + "/agent/logs/eg_agentTime.ini", true);
                iniFile.setValue("AGENT_STARTTIME", "AgentFirstStartTime", agentStartTime + "");
                iniFile.saveFile();
                agentStartTimeInMillis = agentStartTime;
            } catch (Exception es1) {
            }
        }
        return agentStartTimeInMillis;
    }

    /**
     * Splits an argument string such as "-host h1 -password abc" into an alternating list of keys
     * and values: [-host, h1, -password, abc]. Parsing starts at the first "-". A quoted value
     * keeps its spaces up to the closing quote. A segment starting with "- " is appended to the
     * previous value. A final key with no value gets an empty string.
     */
    private ArrayList getParameterList(String retVal1) {

        String parameterList = retVal1;
        String dash = " -";
        ArrayList list = new ArrayList();
        String prevKey = "";
        parameterList = parameterList.substring(parameterList.indexOf("-"));
        int idx = parameterList.indexOf(dash);
        while (idx != -1) {
            String value = parameterList.substring(0, idx);
            // A segment with no space is a key without its value yet, so the text up to the next "
            // -" is joined onto it.
            if (value.trim().indexOf(" ") == -1) {
                String subStringToSearch = parameterList.substring(value.length() + 1);
                int nextDash = subStringToSearch.indexOf(dash);
                if (nextDash == -1) {
                    break;
                }
                String newArg = subStringToSearch.substring(0, nextDash);
                value = value + " " + newArg;
                idx = value.length();
            }
            if (value.indexOf("\"") != -1) {
                String subStr = parameterList.substring(idx);
                int closeQuote = (value.indexOf("\"", value.indexOf("\"") + 1) != -1) ? -1 : subStr.indexOf("\"");
                String quoteStr = subStr.substring(0, closeQuote + 1);
                value = value + quoteStr;

                String key = value.substring(0, value.indexOf(" "));
                String value1 = value.substring(value.indexOf(" ") + 1);

                key = key.trim();
                value1 = value1.trim();
                list.add(key);
                list.add(value1);

                parameterList = subStr.substring(closeQuote + 1).trim();

                if (parameterList.length() == 0) {
                    idx = -1;
                    continue;
                }
                idx = parameterList.indexOf(dash);
                continue;
            }
            if (value.startsWith("- ")) {
                int prevIdx = list.indexOf(prevKey);
                String prevVal = (String) list.get(prevIdx + 1);
                prevVal = prevVal + " " + value;
                list.remove(prevIdx + 1);
                list.add(prevVal);
                parameterList = parameterList.substring(value.length() + 1);
            } else {
                String key = value.substring(0, value.indexOf(" "));
                String value1 = value.substring(value.indexOf(" ") + 1);

                key = key.trim();
                value1 = value1.trim();
                list.add(key);
                list.add(value1);
                prevKey = key;
                parameterList = parameterList.substring(idx + 1);
            }

            idx = parameterList.indexOf(dash);
        }
        // The text after the last " -" becomes the final pair, or is appended to the previous
        // value when it starts with "- ".
        if (parameterList.length() > 0) {
            if (parameterList.startsWith("- ")) {
                int prevIdx = list.indexOf(prevKey);
                String prevVal = (String) list.get(prevIdx + 1);
                prevVal = prevVal + " " + parameterList;
                list.remove(prevIdx + 1);
                list.add(prevVal);
            } else if (parameterList.indexOf(" ") == -1) {
                list.add(parameterList.trim());
                list.add("");
            } else {
                String key = parameterList.substring(0, parameterList.indexOf(" "));
                String value = parameterList.substring(parameterList.indexOf(" ") + 1);

                key = key.trim();
                value = value.trim();
                list.add(key);
                list.add(value);
            }

        }
        return list;
    }
    
    /**
     * Ignores the OS name and returns the static numProcessors value.
     */
    public static int numProcessors(String simOS) {
		return numProcessors;
	}

}
