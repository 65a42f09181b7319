/*
 * Base class for the agent's measurement tests: it parses a test's command-line arguments, decides
 * when the test should run, collects measured values into EgResultSet objects keyed by "site#info"
 * index strings, and closes out each cycle. A cycle runs initTest (resets result sets and works
 * out timeSinceLastTest and testDateAndTime), then subclass code that calls addValueToResultSet,
 * then updateAllResultSets. That last step fills in missing values, sends reset markers, applies
 * maintenance windows, runs detailed diagnosis and corrective actions, and sets nextExecutionTime,
 * which isExecutionTime checks later. Static hashtables are shared by every test instance. They
 * cache detailed-diagnosis classes, methods and mappings per test name, and resolved NetBIOS names
 * per target host.
 */
import com.eg.EgAggregateInfo;
import com.eg.EgCompositeInfo;
import com.eg.EgDbInfo;
import com.eg.EgDebugInfo;
import com.eg.EgMaintenanceInfo;
import com.eg.EgVmInfo;
import com.eg.IniFile;
import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public class EgTest {
	public boolean setExecTimeBasedOnEndTime = false;
	/**
	 * Starts ten minutes in the past. With vmUpdateTime at 15 minutes, the first time-checked VM
	 * info write can happen about five minutes after construction.
	 */
	public long lastVmTime = System.currentTimeMillis() - 600000;
	/**
	 * Minimum gap between time-checked VM info writes. It is static, so one value applies to every
	 * test, while lastVmTime is kept per instance.
	 */
	public static long vmUpdateTime = EgConfigInfo.msecPerMin * 15;
	private boolean isStateless = false;
	private boolean toGetFirstMeasure = true;
	public boolean isRunning=false, isReporting=false, toEnd=false,
		egPrint = false, cacheTestResults = EgMainAgent.isCacheResultEnabled;
	public long minMeasurePeriod = 0;
	public long realStartTime=System.currentTimeMillis();
	public long startTime=System.currentTimeMillis();

	public static Hashtable nbtSyncHash = new Hashtable();
	public static Hashtable lastNbtCheckTime = new Hashtable();
	public static Hashtable lastNbtCheckVal = new Hashtable();

	public static String dummyInfo = "+";
	public static String resetInfo = "+*", siteAndInfoSeparator = "#";
	/**
	 * Index of the reset marker result set for tests without a SID. updateAllResultSets compares
	 * result-set indexes against this, or against a copy rebuilt with the SID, so it can drop the
	 * marker set instead of filling it with defaults.
	 */
	public static String resetIndex = EgConfigInfo.defaultSite +
		siteAndInfoSeparator  +  EgConfigInfo.infoFieldSeparator + resetInfo;
	/**
	 * onePlus is 1.1 and oneMinus is 0.9. getNextPeriod uses them to spread a 300000 ms period
	 * over the range 270000 to 330000 ms.
	 */
	private static double randomizeFactor = 0.10,
		onePlus = 1.0+randomizeFactor,  oneMinus = 1.0-randomizeFactor;
	public boolean isDynamicInfoTest = false, isNewDynamicInfoTest = false;
	/**
	 * Timeout in milliseconds. The -timeout argument is given in seconds and multiplied by 1000.
	 */
	public long timeout = 10000, defaultTimeout = -5;
	public long maxThreads=1, measurePeriod=0;
	public boolean fixedTestPeriod = false, disableTest = false,
		disableReported=false;
	private ArrayList excludeInfo = new ArrayList();
	private static double UNKNOWN_VALUE = -1;
	/**
	 * Kept equal to excludeInfo.size() by the -exclude parsing. addValueToResultSet skips all
	 * exclusion matching while it is zero.
	 */
	private int numExclude = 0; // = excludeInfo.size()
	public String reportingName = "";
	public String[] arguments = new String[0];
	public boolean cleanResults = false;
	public boolean isFilter = false;

	/**
	 * is disableInfo true?
	 */
	public boolean disableInfo=false;

	/**
	 * infoList is List of all information names that this test cannot report on.
	 */
	public ArrayList infoList = new ArrayList();

	/**
	 * infos is String of all infoList that
	 * this test cannot report on AND that are not site specific.
	 */
	public String infos="";

	/**
	 * sid is an OracleDb SID -- to mark disabled information.
	 */
	public String target, sid="", state="";

	/**
	 * How long checkNbt skips name resolution for a host recorded in badNbts.
	 */
	private static long badNbtTimeOut= EgConfigInfo.msecPerMin * 15;

	/**
	 * hashtable for mapping site#info keys back to user specified keys
	 */
	public Hashtable indexMap = new Hashtable();

	/**
	 * Value written into result sets that received no fresh value in a cycle, unless
	 * defaultFinalValues gives one per field.
	 */
	public long eg_default_value = -5;

	public boolean isPassive = false;

	public static Hashtable nbtnames = new Hashtable();
	/**
	 * Maps a target host to the time its NetBIOS lookup was recorded as failed, which checkNbt
	 * compares with badNbtTimeOut.
	 */
	public static Hashtable badNbts = new Hashtable();

	public static String disableSection = "DISABLE_DESCRIPTORS";

	/**
	 * true until the first results of this test have been reported
	 */
	public boolean startingTest = true;

	/**
	 * Daily run time as "HH:MM", parsed by handleDailyTest. The -executionTime parser sets it back
	 * to null for the hourly values.
	 */
	public String executionTime = null;

	/**
	 * Zero means not yet computed, so isExecutionTime computes it lazily. A negative value makes
	 * isExecutionTime run the test at once.
	 */
	public long nextExecutionTime = 0;

	/**
	 * Window in ms before nextExecutionTime in which isExecutionTime still allows a run. It is 5%
	 * of measurePeriod for ordinary tests and zero for fixed-time and *_ag style tests.
	 */
	private long gracePeriod = 0;
	public boolean executeNow = true;
	/**
	 * Set only by the fixed-time schedule handlers when called with updateLast. For ordinary
	 * periodic tests it stays -1, so the "too close to last run" checks never block them.
	 */
	private long lastExecutionTime = -1;

	/**
	 * Lock for creating per-host lock vectors and for updating nbtMap. new String gives a distinct
	 * object rather than the shared interned literal.
	 */
	private static String nbtSync = new String("nbt");

	/**
	 * infos of this test that are disabled for the current target
	 */
	public ArrayList infoTable;

	/**
	 * Shared by every test. populateInfoTable polls it with checkForUpdate and lastModified to
	 * decide when to reload the disabled-info table.
	 */
	public static EgTestInfo testInfo = new EgTestInfo("agent");

	/**
	 * Forces populateInfoTable to load infoTable on its first call, even if the test info file has
	 * not changed.
	 */
	boolean firstTime=true;

	/**
	 * current working state
	 */
	boolean working=false;

	/**
	 * name of this test
	 */
	public String entity; // it can be obtained from the object name

	long lastCheckTime = 0;

	public static boolean debug=EgDebugInfo.getAgentdebug();

	/**
	 *  isValid is set to false by a test that cannot run
	 *  on this particular target host.
	 */
	public boolean isValid=true;

    private static String whoami = "agent";
    public static EgConfigInfo configInfo = new EgConfigInfo(whoami);

	public String measurementHost = null;

	public String targetHost;

	public String siteName = EgConfigInfo.defaultSite;

	/**
	 * NOT the database SID.
	 */
	public String portNo = EgConfigInfo.defaultPort;

	public boolean isApache = false; // flag value for Apache

	public String hostIpAddress;

	/**
	 * info is the name of the thing to be checked
	 */
	public String info = EgConfigInfo.defaultInfo;

	public String os;

	public static String noneValue="none";

	/**
	 * ... thresholds are vectors like this "hostname port site info ..."
	 */
	public Vector thresholds,globalDescThresholds;

    public boolean isConfigTest = false;

	/**
	 * EgDateInfo allows us to get the date in the required format
	 */
	public static com.eg.EgDateInfo dateInfo = new com.eg.EgDateInfo();

	/**
	 * EgTesterInfo gives access to tester settings such as global thresholds
	 */
	public static com.eg.EgTesterInfo testerInfo = new com.eg.EgTesterInfo(whoami);

	/**
	 * last modification time of the test info seen by populateInfoTable
	 */
	private long lastTestInfoModTime = 0;

	public String testDateAndTime;

	public String errorMsg;

	/**
	 * this process must be provided to the destroy() function.
	 */
	public Process process = null;

	/**
	 * lastTestTime is negative if no test has been done, otherwise the time of last measure;
	 * current time - lastTestTime gives time since last test.
	 */
	private long lastTestTime = -1;
	private long currentTestTime; // will give time since last test
	/** seconds elapsed since last test ... this is set in initTest() */
	public double timeSinceLastTest;
	/** this hastable is mapped from index String -> EgResultSet object */
	public Hashtable results = new Hashtable();


	/**
	 * number of output fields in an EgResultSet
	 */
	public int numOutputFields;

	// thresholds info
	private String[] thresholdMeasurements;
	/**
	 * Default threshold settings stored by setThresholdProperties. updateThresholdFor uses them
	 * when no component or global threshold line applies.
	 */
	private String[] upperBound, lowerBound;
	private int[] windowSize, numCrossings;

	public static String egConfigDir=EgConfigInfo.egAgentConfigDir;
	public static String infoFieldSeparator=EgConfigInfo.infoFieldSeparator;
	// this is a search string for sites+info for Oracle tests
	public static String isOraSearch = siteAndInfoSeparator + infoFieldSeparator;

	public String[] ipAddresses;

	public boolean needAgentlessDD = false;

	public String aluser, alpassword, alos, alencrypt, alkeyfile;

	/**
	 * Per-index counters for detailedDiagnosis: cycles since the last normal-frequency run, and
	 * position within the bad-state cycle. Entries for indexes that are no longer reported are
	 * pruned in updateAllResultSets for agentless tests.
	 */
	public Hashtable reportCountHash=new Hashtable();
	public Hashtable badCountHash=new Hashtable();
	public boolean isClassLoaded=false;

	/**
	 * s_site is the site of the result set under detailed diagnosis
	 */
	public String s_site = "";

	/**
	 * s_info is the info name of the result set under detailed diagnosis
	 */
	public String s_info = "";

	public double[] defaultFinalValues;
	/**
	 * The static maps from here on are keyed by test class name and filled once per name by
	 * setDdForTest. They hold the measure names, whether each measure has a diagnosis mapping,
	 * measure-to-Method references, the _DD class constructor, the _DD class, and whether that
	 * class loaded.
	 */
	public static Hashtable measureMap = new Hashtable();
	public static Hashtable measureBooleanMap = new Hashtable();
	public static Hashtable orgDDRefsMap = new Hashtable();
	public static Hashtable objectMap = new Hashtable();
	public static Hashtable classMap = new Hashtable();
	public static Hashtable loadClassMap = new Hashtable();

	public boolean isCorrectiveActionEnabled=false;
	public ArrayList corrScriptList=new ArrayList();

	/**
	 * State table handed to EgCorrectiveAction on each reported result set. putPreviousState
	 * replaces it.
	 */
	private Hashtable prevStates = new Hashtable();

	/**
	 * Limits setDdForTest to one attempt per instance every 30 minutes.
	 */
	private long lastDdLoadTime=0;

	private EgMaintenanceInfo maintenancePeriod = EgMainAgent.maintenancePeriod;

//	properties for agentless monitoring
	public boolean isPerfmon=false;
	public boolean isSSH=false;
	public boolean isRexec=false;
	public boolean isSNMP = false;
	public int sshPort=22, remotePort=22;
	public String nbtName=null; // netbios name of remote host
	public boolean meAgentless=false;
	protected int discCount = 0, maxDiscCount = 6;
	protected static Hashtable nbtMap = new Hashtable();
	/**
	 * infoTable as seen by the previous updateAllResultSets. It is compared with the current one
	 * to find infos that became disabled since then.
	 */
	private ArrayList prevInfoTable = null;

	/**
	 * Indexes whose result sets addValueToResultSet dropped because their info is disabled.
	 * initTest clears it each cycle.
	 */
	private ArrayList removedIndex=new ArrayList();


	/**
	 * Last name resolved by checkNbt(true). It is kept apart from nbtName, which may hold the
	 * targetHost fallback.
	 */
	private String realNbtName=null;

	/**
	 * Keys removed from results in this cycle. updateAllResultSets re-reports them with -5 in
	 * every field, then clears the list.
	 */
	private ArrayList deletedInfos = new ArrayList();

	/**
	 * Per-measure Boolean flags, by value index. Measures flagged true are divided by the number
	 * of elapsed periods in addValueToResultSet.
	 */
	public java.util.Vector isCount=null;

	public long myBadFreq=-1, myNormalFreq=-1;
	/**
	 * dontRunDD is set by "-ddFreq none". localDdSet is set when -ddFreq gave two parseable
	 * "normal:bad" counts. myBadFlag is set when the normal count is zero, which stops
	 * normal-frequency diagnosis.
	 */
	private boolean dontRunDD=false, localDdSet=false, myBadFlag=false;

	// holds old results:
	public Hashtable lastResults=new Hashtable();

	/**
	 * zonenames is a list of zones to execute this test in (if it is a Solaris zone test)
	 * if list is empty:
	 *   If localZone is false then this test will be executed in all running zones
	 *   else this test will be executed in the local zone.
	 */
	protected ArrayList zonenames=new ArrayList();

	protected EgUtilities util;

	/**
	 * localZone is true if test should only be run local zone ( when zonenames is empty )
	 * if not using zones then always true.
	 */
	protected boolean localZone=true;

	/*
	* sendDiffs is true if this test can send the _diff file values.
	*/
	public boolean sendDiffsOnly=false;

	/*
	* eg_s_time  will be used for fixed testing frequency => local to eg_test.
	*/
	private long eg_s_time=0;

	/*
	* isDaily  This is used to set the next exec time, so as to execute
	* at a fixed time every day.
	*/
	private boolean isDaily=false;

	/*
	* isHourly  This is used to set the next exec time, so as to execute
	* every hr.
	*/
	private boolean isHourly=false;

	/*
	* isExecuteAtFixedTime  This is used to set the next exec time, so as to execute
	* at fixed hours every day.
    */
	private boolean isExecuteAtFixedTime = false;

	/**
	 * When true, the fixed-time schedules measure time of day from dateInfo.egetUTCDate(false);
	 * otherwise they use the local System.currentTimeMillis().
	 */
	private boolean useMgrTime = true;

	/**
	 * flags from the -fixedTestPeriod and -reportUnknown arguments
	 */
	boolean isFpSet = false,ftPeriod = false,isRuSet = false,ruValue = false;

	/**
	 * aggregate and composite test flags
	 */
	public boolean isAggregateTest = false, isCompositeTest = false, isSplAggregateTest = false;

	/**
	 * Set by -isVM. Together with EgMainAgent.isVMWareDetailed, it allows detailed diagnosis for
	 * agentless tests.
	 */
	private boolean isVMGuest = false;

	/**
	 * possible that url or node can be ip address
	 */
	public boolean isTargetIp = true;

	/**
	 * Set for test measures that can report negative values.
	 */
	public boolean allowNegativeValues[] = null;

	/**
	 * prepares the test for a new run
	 */
	public void initTest() {
		// A fresh list each cycle, so only keys removed since this run began are re-reported by
		// updateAllResultSets.
		deletedInfos = new ArrayList();
		isRunning = true;
		toEnd = false;
		isReporting = false;
		// Start time of this run. setNextExecutionTime adds the next period to it unless
		// setExecTimeBasedOnEndTime re-bases it at the end of the run.
		eg_s_time = dateInfo.egetUTCDate(false);
		// The -fixedTestPeriod and -reportUnknown settings are reapplied on every run, so they
		// override any change a subclass made to these fields in between.
		if (isFpSet)
			fixedTestPeriod = ftPeriod;
		if (isRuSet) {
			isNewDynamicInfoTest = ruValue;
			isDynamicInfoTest = false;
		}
		// Plain tests are stamped with the current time. Composite and aggregate tests are stamped
		// a number of measure periods in the past, given by the configured time lag.
		if (!isAggregateTest && !isCompositeTest && !isSplAggregateTest) {
			testDateAndTime = dateInfo.egetDate();
		}
		else if (isCompositeTest) {
			// Components whose type starts with "Agg_" are shifted back twice as far. For example,
			// timeLag 2 and measurePeriod 300000 give 1200000 ms (20 minutes) against 600000 ms
			// for other components.
			EgCompositeInfo compositeInfo = new EgCompositeInfo("agent");
			String componentType = compositeInfo.getComponentTypeForTest(entity);
			long timeLag = compositeInfo.getTimeLag();
			testDateAndTime = dateInfo.egetDate();
			long utcTime = dateInfo.egetUTCDate(testDateAndTime);
			// aggregate components lag twice as many periods
			if (componentType != null && componentType.startsWith("Agg_"))
				testDateAndTime = dateInfo.egetDate(utcTime - timeLag * 2 * measurePeriod);
			else
				testDateAndTime = dateInfo.egetDate(utcTime - timeLag * measurePeriod);
		}
		else {
			// Aggregate tests use the lag from EgAggregateInfo. With timeLag 3 and a 300000 ms
			// period, the stamp is 900000 ms before now.
			long timeLag = new EgAggregateInfo("agent").getTimeLag();
			testDateAndTime = dateInfo.egetDate();
			long utcTime = dateInfo.egetUTCDate(testDateAndTime);
			testDateAndTime = dateInfo.egetDate(utcTime - timeLag * measurePeriod);
		}
		removedIndex = new ArrayList();
		// When the previous updateAllResultSets asked for cleaning, result sets whose flag is
		// false are dropped here. Every remaining set is reinitialized for the new cycle.
		Enumeration keys = results.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			EgResultSet rs = (EgResultSet) results.get(key);
			if (rs == null)
				continue;
			if (cleanResults && !rs.flag) {
				results.remove(key);
				continue;
			}
			rs.initialize();
		}
		// Cleaning applies only to the initTest that directly follows a cleaning
		// updateAllResultSets.
		cleanResults = false;
		// On the first run timeSinceLastTest is -1. Later it is whole seconds, because the long
		// division happens before the assignment to double: 2500 ms gives 2.0.
		if (lastTestTime < 0) {
			timeSinceLastTest = -1;
			lastTestTime = System.currentTimeMillis();
		}
		else {
			currentTestTime = System.currentTimeMillis();
			timeSinceLastTest = (currentTestTime - lastTestTime) / 1000;
			lastTestTime = currentTestTime;
		}
		// Rebuilt each cycle so that invokeDetailedDiagnosis sees only the user keys mapped during
		// this run.
		indexMap = new Hashtable();
	}

	/**
	 * Time-checked form: a call made within vmUpdateTime of the last write is dropped, not queued.
	 */
	public void setVmInfo(String section, String name, String value) {
		setVmInfo(section, name, value, true);
	}

	/**
	 * With checkTime false the write always happens and lastVmTime is left alone, so it does not
	 * delay the next time-checked write.
	 */
	public void setVmInfo(String section, String name, String value, boolean checkTime) {
		if (checkTime) {
			long currTime = System.currentTimeMillis();
			if (currTime - lastVmTime < vmUpdateTime)
				return;
			lastVmTime = currTime;
		}
		new EgVmInfo();
		EgVmInfo.setValue(section, name, value);
	}

	public void deleteVmInfo(String section, String prefix) {
		deleteVmInfo(section, prefix, true);
	}

	public void deleteVmInfo(String section, String prefix, boolean checkTime) {
		if (checkTime) {
			long currTime = System.currentTimeMillis();
			if (currTime - lastVmTime < vmUpdateTime)
				return;
			lastVmTime = currTime;
		}
		new EgVmInfo();
		EgVmInfo.deleteVariablesStartWith(section, prefix);
	}

	/**
	 * Lets a caller test the interval once, write several sections with checkTime false, and then
	 * mark the time with setVmInfoTime.
	 */
	public boolean isItVmInfoTime() {
		if (System.currentTimeMillis() - lastVmTime < vmUpdateTime)
			return false;
		return true;
	}

	/**
	 * Restarts the vmUpdateTime interval without writing anything.
	 */
	public void setVmInfoTime() {
		lastVmTime = System.currentTimeMillis();
	}

	/**
	 * The Vector form is always time-checked and writes all name and value pairs in one call.
	 */
	public void setVmInfo(String section, Vector names, Vector values) {
		long currTime = System.currentTimeMillis();
		if (currTime - lastVmTime < vmUpdateTime)
			return;
		lastVmTime = currTime;
		new EgVmInfo();
		EgVmInfo.setValues(section, names, values);
	}

	/**
	 * Returns true only for a non-empty array. updateAllResultSets then uses its entries, by field
	 * position, as final values for unreported sets.
	 */
	public boolean isDefaultSet() {
		if (defaultFinalValues != null && defaultFinalValues.length != 0)
			return true;
		return false;
	}

	/**
	 * Stores the array reference itself. Later changes to the caller's array are seen here.
	 */
	public void setDefaultFinalValues(double[] defaultFinalValues) {
		this.defaultFinalValues = defaultFinalValues;
	}

	/**
	 * Detailed diagnosis counts as switched off when both the global normal and bad frequencies
	 * are zero.
	 */
	private boolean isDdWorking() {
		if (EgMainAgent.normalFreq == 0 && EgMainAgent.badFreq == 0)
			return false;
		return true;
	}

	/**
	 * this() runs first, so entity, the config-test flag, the first detailed-diagnosis setup and
	 * the disabled-descriptor lookup are all done before any argument is read. meAgentless is
	 * therefore still false during that setup.
	 */
	public EgTest(String[] arguments) {
		this();
		this.arguments = arguments;
		reportingName = null;
		if (arguments != null && arguments.length > 0) {
			for (int i = 0; i < arguments.length; i++) {
				// options checked with "++i < arguments.length" are handled only if a value follows
				if (arguments[i].equalsIgnoreCase("-host") && ++i < arguments.length) {
					// A host that is not a dotted IPv4 address clears isTargetIp. getNBTName then
					// uses "nbtstat -a" (name) instead of "-A" (address).
					targetHost = arguments[i];
					if (!isIpAddress(targetHost))
						isTargetIp = false;
				}
				else if (arguments[i].equalsIgnoreCase("-rptName") && ++i < arguments.length) {
					reportingName = arguments[i];
				}
				else if (arguments[i].equalsIgnoreCase("-correct") && ++i < arguments.length) {
					if (arguments[i].equalsIgnoreCase("yes") || arguments[i].equalsIgnoreCase("true"))
						isCorrectiveActionEnabled = true;
					else
						isCorrectiveActionEnabled = false;
				}
				else if (arguments[i].equalsIgnoreCase("-statelessAlerts") && ++i < arguments.length) {
					if (arguments[i].equalsIgnoreCase("yes") || arguments[i].equalsIgnoreCase("true"))
						isStateless = true;
					else
						isStateless = false;
				}
				else if (arguments[i].equalsIgnoreCase("-exclude") && ++i < arguments.length) {
					// The value is a '|' separated list of info patterns, which may contain '*'
					// wildcards for pMatch. "none" leaves any earlier list in place.
					if (!arguments[i].equalsIgnoreCase("none")) {
						StringTokenizer st = new StringTokenizer(arguments[i], "|");
						excludeInfo = new ArrayList();
						numExclude = 0;
						while (st.countTokens() > 0)
							excludeInfo.add(st.nextToken().trim());
						numExclude = excludeInfo.size();
					}
				}
				else if (arguments[i].equalsIgnoreCase("-egPrint")) {
					i++;
					String value = arguments[i];
					if (value != null && (value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true")))
						egPrint = true;
					else
						egPrint = false;
				}
				else if (arguments[i].equalsIgnoreCase("-zonename")) {
					// "none" keeps the local zone. "all" asks zoneadm for every running non-global
					// zone. Any other value is a '|' separated list of zone names.
					i++;
					if (arguments[i].equalsIgnoreCase("none")) {
						localZone = true;
					}
					else if (arguments[i].equalsIgnoreCase("all")) {
						localZone = false;
						zonenames = discoverRunningZones();
					}
					else {
						localZone = false;
						zonenames = new ArrayList();
						StringTokenizer st = new StringTokenizer(arguments[i], "|");
						while (st.hasMoreTokens())
							zonenames.add(st.nextToken());
					}
				}
				else if (arguments[i].equalsIgnoreCase("-useMgrTime") && ++i < arguments.length) {
					// Only "no" or "false" changes the setting. Any other value leaves the default
					// of true.
					String value = arguments[i];
					if (value.equalsIgnoreCase("no") || value.equalsIgnoreCase("false"))
						useMgrTime = false;
				}
				else if (arguments[i].equalsIgnoreCase("-mCount")) {
					// Sets the number of value fields in each new result set. A non-numeric value
					// is ignored and the previous count is kept.
					i++;
					try {
						numOutputFields = Integer.parseInt(arguments[i]);
					}
					catch (Exception e) {}
				}
				else if (arguments[i].equalsIgnoreCase("-agentless") && ++i < arguments.length) {
					// Any value starting with "n", in any case, means not agentless. Every other
					// value turns agentless mode on.
					String value = arguments[i];
					if (value == null)
						meAgentless = false;
					else if (value.toLowerCase().startsWith("n"))
						meAgentless = false;
					else
						meAgentless = true;
				}
				else if (arguments[i].equalsIgnoreCase("-aluser")) {
					i++;
					if (i < arguments.length) {
						aluser = new String(arguments[i]);
						aluser = aluser.trim();
					}
				}
				else if (arguments[i].equalsIgnoreCase("-alpassword")) {
					// Decrypted with EgCrypt as it is read. argumentsForLog masks the raw argument
					// that follows "-alpassword".
					i++;
					if (i < arguments.length) {
						alpassword = new String(arguments[i]);
						alpassword = EgCrypt.decrypt(alpassword.trim());
					}
				}
				else if (arguments[i].equalsIgnoreCase("-alencrypt")) {
					i++;
					if (i < arguments.length) {
						alencrypt = new String(arguments[i]);
						alencrypt = alencrypt.trim();
					}
				}
				else if (arguments[i].equalsIgnoreCase("-alkeyfile")) {
					i++;
					if (i < arguments.length) {
						alkeyfile = new String(arguments[i]);
						alkeyfile = alkeyfile.trim();
					}
				}
				else if (arguments[i].equalsIgnoreCase("-isVM")) {
					i++;
					if (i < arguments.length
						&& (arguments[i].equalsIgnoreCase("yes") || arguments[i].equalsIgnoreCase("true")))
						isVMGuest = true;
				}
				else if (arguments[i].equalsIgnoreCase("-os")) {
					// Older and newer Windows names are folded into server versions: xp becomes
					// 2003, win7 becomes 2008, and win8 or win10 become 2012. The result is stored
					// in alos.
					i++;
					if (i < arguments.length) {
						String value = new String(arguments[i]);
						if (value.equalsIgnoreCase("xp"))
							value = "2003";
						if (value.equalsIgnoreCase("win7"))
							value = "2008";
						if (value.equalsIgnoreCase("win8") || value.equalsIgnoreCase("win10"))
							value = "2012";
						alos = new String(value);
					}
				}
				else if (arguments[i].equalsIgnoreCase("-almode")) {
					// Sets at most one of the four transport flags. An unknown mode leaves them
					// all false.
					i++;
					if (i < arguments.length) {
						String value = new String(arguments[i]);
						if (value.equalsIgnoreCase("perfmon"))
							isPerfmon = true;
						else if (value.equalsIgnoreCase("ssh"))
							isSSH = true;
						else if (value.equalsIgnoreCase("rexec"))
							isRexec = true;
						else if (value.equalsIgnoreCase("snmp"))
							isSNMP = true;
					}
				}
				else if (arguments[i].equalsIgnoreCase("-sshPort") || arguments[i].equalsIgnoreCase("-remotePort")) {
					// Both option names set both port fields to the same value.
					i++;
					sshPort = Integer.parseInt(arguments[i]);
					remotePort = sshPort;
				}
				else if (arguments[i].equalsIgnoreCase("-timeout")) {
					// Converted from seconds, so 30 becomes 30000 ms. Zero or negative input falls
					// back to 10000 ms, and defaultTimeout keeps the resulting value.
					i++;
					timeout = Long.parseLong(arguments[i]) * 1000;
					if (timeout <= 0)
						timeout = 10000;
					defaultTimeout = timeout;
				}
				else if (arguments[i].equalsIgnoreCase("-egMeasHost")) {
					i++;
					measurementHost = arguments[i];
				}
				else if (arguments[i].equalsIgnoreCase("-isPassive")) {
					i++;
					String value = arguments[i];
					if (value != null && (value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true")))
						isPassive = true;
				}
				else if (arguments[i].equalsIgnoreCase("-executeAtFixedTime") && ++i < arguments.length) {
					String value = arguments[i];
					if (value != null && (value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true")))
						isExecuteAtFixedTime = true;
					else
						isExecuteAtFixedTime = false;
				}
				else if (arguments[i].equalsIgnoreCase("-executionTime") && ++i < arguments.length) {
					// "hourly" or "hour" selects the top-of-hour schedule and clears
					// executionTime. Any other value is kept as a daily "HH:MM" time for
					// handleDailyTest.
					executionTime = arguments[i];
					if (executionTime.equalsIgnoreCase("hourly") || executionTime.equalsIgnoreCase("hour")) {
						isHourly = true;
						gracePeriod = 0;
						executionTime = null;
					}
					else {
						isDaily = true;
						gracePeriod = 0;
					}
				}
				else if (arguments[i].equalsIgnoreCase("-egMeasPeriod") && ++i < arguments.length) {
					// Converted from seconds. Grace periods are set only if -executionTime came
					// earlier in the arguments and chose no fixed schedule. For 300 seconds, names
					// ending _ag, _agx or _rx (or the one named test) get 330000 ms and no grace;
					// other tests keep 300000 ms with a 15000 ms grace.
					measurePeriod = Long.parseLong(arguments[i]) * 1000;
					if (!isHourly && !isDaily) {
						if (entity.endsWith("_ag") || entity.endsWith("_agx") || entity.endsWith("_rx")
							|| entity.equalsIgnoreCase("CtxXcXDUserExpTest")) {
							gracePeriod = 0;
							measurePeriod += (long) (0.1 * measurePeriod);
						}
						else
							gracePeriod = (long) (0.05 * measurePeriod);
					}
				}
				else if (arguments[i].equalsIgnoreCase("-correctivescript")) {
					// The '|' separated script names go into corrScriptList. The argument is then
					// rewritten in place with commas, and this modified array is what
					// EgCorrectiveAction receives later.
					i++;
					String value = arguments[i];
					if (!value.equalsIgnoreCase("none")) {
						StringTokenizer st = new StringTokenizer(value, "|");
						while (st.hasMoreTokens())
							corrScriptList.add(st.nextToken().trim());
					}
					arguments[i] = arguments[i].replace('|', ',');
				}
				else if (arguments[i].equalsIgnoreCase("-ddFreq")) {
					// "none" turns diagnosis off for this test. "N:M" sets local normal and bad
					// frequencies, and localDdSet becomes true only after both numbers parse.
					i++;
					String value = arguments[i];
					if (value.equalsIgnoreCase("none")) {
						dontRunDD = true;
					}
					else if (value.indexOf(":") >= 0) {
						StringTokenizer st = new StringTokenizer(value, ":");
						if (st.countTokens() >= 2) {
							try {
								myNormalFreq = Long.parseLong(st.nextToken().trim());
								myBadFreq = Long.parseLong(st.nextToken().trim());
								localDdSet = true;
								if (myNormalFreq == 0)
									myBadFlag = true;
								else
									myBadFlag = false;
							}
							catch (Exception e) {}
						}
					}
				}
				else if (arguments[i].equalsIgnoreCase("-fixedTestPeriod")) {
					// Stored now and applied to fixedTestPeriod by each initTest.
					i++;
					String value = arguments[i];
					if (value != null) {
						isFpSet = true;
						if (value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true"))
							ftPeriod = true;
						else
							ftPeriod = false;
					}
				}
				else if (arguments[i].equalsIgnoreCase("-reportUnknown")) {
					// A "yes" or "true" value stores false, and any other value stores true.
					// initTest copies the stored value into isNewDynamicInfoTest.
					i++;
					String value = arguments[i];
					if (value != null) {
						isRuSet = true;
						if (value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true"))
							ruValue = false;
						else
							ruValue = true;
					}
				}
			}
		}
		if (isPassive)
			eg_default_value = -5;
		// A constructor given an array always gets here. Missing values are logged with the
		// password masked.
		if (reportingName == null && arguments != null)
			logToErrorFile("ERROR", entity, "Reporting name not defined for test " + entity
				+ " ... Arguments for test are " + argumentsForLog());
		if (measurementHost == null && arguments != null)
			logToErrorFile("ERROR", entity, "Measurement host not defined for test " + entity
				+ " ... Arguments for test are " + argumentsForLog());
		// Falls back to the reporting name, which may itself still be null.
		if (measurementHost == null) {
			measurementHost = reportingName;
			logToErrorFile("WARN", entity, "Setting measurementHost for " + entity + " to " + reportingName);
		}
	}

	/**
	 * arguments as a printable list, with the agentless password hidden
	 */
	private String argumentsForLog() {
		// Masks a copy, so the arguments passed to the test are not changed. The loop stops one
		// element early because it masks the element after the flag: [-alpassword, x] becomes
		// [-alpassword, *****].
		String[] shown = arguments.clone();
		for (int i = 0; i < shown.length - 1; i++) {
			if ("-alpassword".equalsIgnoreCase(shown[i]))
				shown[i + 1] = "*****";
		}
		return Arrays.asList(shown).toString();
	}

	/**
	 * Entity is the runtime class name, so a subclass gets its own name here. Config tests send
	 * only differences, which updateAllResultSets treats like reset markers and drops when
	 * unreported.
	 */
	public EgTest() {
		entity = getClass().getName();
		isConfigTest = EgInstallInfo.isConfigTest(entity);
		if (isConfigTest)
			sendDiffsOnly = true;
		if (EgMainAgent.ddEnabled && isDdWorking()) {
			if (meAgentless) {
				if (EgMainAgent.isVMWareDetailed || EgMainAgent.isRemoteDetailed)
					setDdForTest();
			}
			else
				setDdForTest();
		}
		// descriptors of this test may be disabled in the tests file
		String testsFile = configInfo.getTestsFile(whoami);
		// An entry in DISABLE_DESCRIPTORS whose name equals this test's class name and whose value
		// is "true" turns on disableInfo. addValueToResultSet then only records the infos it sees.
		// The first matching non-empty value ends the search, whatever it is.
		IniFile file = new IniFile(testsFile);
		String[] variables = file.getVariables(disableSection);
		if (variables != null && variables.length != 0) {
			for (int i = 0; i < variables.length; i++) {
				if (!variables[i].equals(entity))
					continue;
				String value = file.getValue(disableSection, variables[i]);
				if (value != null && value.length() != 0) {
					if (value.equals("true")) {
						disableInfo = true;
						infoList = new ArrayList();
						infos = "";
					}
					break;
				}
			}
		}
	}

	/**
	 * returns true if the timing (measurePeriod,gracePeriod) is enough to run test.
	 */
	public boolean isExecutionTime() {
		// Decides whether to run now. A negative schedule means at once, and a time already past
		// is due. Otherwise the test runs only when the scheduled time is no more than gracePeriod
		// ahead, and no recent or overly close previous run blocks it.
		executeNow = false;
		if (nextExecutionTime == 0)
			setNextExecutionTime(false);

		// Negative values come from fixed-time schedules that could not compute a time, for
		// example a malformed daily "HH:MM".
		if (nextExecutionTime < 0) {
			executeNow = true;
			return true;
		}

		long  currTime = dateInfo.egetUTCDate(false);
	
		if(nextExecutionTime < currTime) {
			executeNow = true;
			return true;
		}

		// Here currTime is not after nextExecutionTime, so diff is the time still to wait. The
		// sign flip only makes it positive.
		long diff = currTime - nextExecutionTime;
		if(diff < 0)
			diff *= -1;
		// Example: period 300000 and grace 15000, with the next run 10000 ms away. The test runs
		// unless the last fixed-time run was within 15000 ms, or the scheduled run is less than
		// 270000 ms after the last one.
		if(diff <= gracePeriod) {
			if(lastExecutionTime > 0 && (currTime - lastExecutionTime <=
				gracePeriod || (measurePeriod > 0 && nextExecutionTime-lastExecutionTime <
				0.90 * measurePeriod)) ) {
				executeNow = false;
				return false;
			}
			executeNow = true;
			return true;
		}

		executeNow = false;
		return false;
	}
	
	/**
	 * Called with updateLast true at the end of every cycle. The fixed-time handlers then also
	 * record now as lastExecutionTime.
	 */
	public void setNextExecutionTime(boolean updateLast){
		// compute nextExecutionTime based upon measurePeriod
		if (setExecTimeBasedOnEndTime)  eg_s_time = dateInfo.egetUTCDate(false);
		// Starts at -1 so that if none of the fixed-time handlers applies, isExecutionTime treats
		// the test as due.
		if (executionTime != null || isHourly || isExecuteAtFixedTime) {
			nextExecutionTime = -1;
			if (isHourly) handleHourlyTest (updateLast);
			else if (isExecuteAtFixedTime) handleHourlyTestWithFixedFrequency(updateLast);
			else if (isDaily) handleDailyTest(updateLast);
		}
		else {
			// External and agentless agents never schedule into the past: a time at or before now
			// is moved to 5 seconds from now. Local tests keep the computed time even if it has
			// already passed, which makes isExecutionTime run them at once.
			if (EgMainAgent.isExternalAgent || meAgentless) {
				long currTime = dateInfo.egetUTCDate(false);
				nextExecutionTime = eg_s_time + getNextPeriod(measurePeriod);
				if (nextExecutionTime <= currTime)
					nextExecutionTime = currTime + 5000;
			}
			else
				nextExecutionTime = eg_s_time + getNextPeriod(measurePeriod);
		}
	}
	

	/**
	 * gets next randomized measurePeriod (in msec) within randomizeFactor
	 * of a passed in "average" period
	 */
	public long getNextPeriod(long period) {
		// With fixedTestPeriod the period is used exactly. Otherwise EgMainAgent.getRandom scales
		// it between 0.9 and 1.1 of the period; for a factor between 0 and 1, 300000 gives 270000
		// + factor × 60000.
		double alpha=0;
		if( fixedTestPeriod) {
			alpha = period;
		} else {
			double max, min;
			max = period * onePlus;
			min = period * oneMinus;
			alpha = min + EgMainAgent.getRandom() * (max - min);
		}
		return ((long) alpha );
	}

	/*
	* handle case when isHourlyTest=true and isExecuteAtFixedTime =false
	*
	*/

	private void handleHourlyTest(boolean updateLast) {

		// Schedules the next run at the next full hour of the day. For example, 10:20 into the day
		// leaves a 40-minute remainder, so the next run is 40 minutes away. Exactly on the hour
		// gives a full hour.
		if (updateLast) lastExecutionTime = dateInfo.egetUTCDate(false);

		long hr = -1, nextExecTimeLimit = 0,measureTime = 0;
		if (useMgrTime)  measureTime = dateInfo.egetUTCDate(false);
		else measureTime = System.currentTimeMillis();

		// Offset from the start of the day. Dividing by the hour length and subtracting the whole
		// hours leaves the minutes and seconds into the current hour.
		long timeFromDayStart = measureTime - dateInfo.trimTimeToDay(useMgrTime);
		long hrFromDayStart = timeFromDayStart/EgConfigInfo.msecPerHour;
		long t = hrFromDayStart * EgConfigInfo.msecPerHour;
		timeFromDayStart = timeFromDayStart - t;

		// Time left until the next hour boundary. It is added to the manager clock even when
		// measureTime came from the local clock.
		nextExecTimeLimit = EgConfigInfo.msecPerHour - timeFromDayStart;

		nextExecutionTime = dateInfo.egetUTCDate(false) + nextExecTimeLimit;
	}

	/*
	* handle case when isExecuteAtFixedTime=true && measurePeriod > 1 hr *
	* for example  measurePeriod is 2 hr , first exec  at 00:00 hr
	*/

	private void handleHourlyTestWithFixedFrequency(boolean updateLast) {
		// Runs at whole multiples of measurePeriod hours from midnight. With a 2-hour period at
		// 05:30, the first multiple after hour 5 is 6, so the next run is 30 minutes away.
		if (updateLast) lastExecutionTime = dateInfo.egetUTCDate(false);

		long timeFromDayStart = 0,nextExecTimeLimit = 0,hrFromDayStart=0,hr = -1;
		long totalExec =0,next=-1;

		if (useMgrTime) {
			timeFromDayStart = dateInfo.egetUTCDate(false) -
				dateInfo.trimTimeToDay(useMgrTime);
		}
		else timeFromDayStart = System.currentTimeMillis() -
			dateInfo.trimTimeToDay(useMgrTime);
		hrFromDayStart = timeFromDayStart/EgConfigInfo.msecPerHour;

		// Whole hours in the period. With a period under one hour, totalExec stays 0 and
		// nextExecTimeLimit stays 0, so the result is the start of the current day.
		hr = measurePeriod/3600000;
		if(hr > 0)
			totalExec =  24/hr;

		// Finds the first multiple of hr that is beyond the current hour. At 23:30 with hr 2, the
		// multiple 24 gives midnight.
		for(int i=1;i<=totalExec ;i++) {
			next = hr*i;
			if(next > hrFromDayStart)  {
				nextExecTimeLimit = next*EgConfigInfo.msecPerHour;
				break;
			}
		}

		nextExecutionTime = dateInfo.egetUTCDate(false) + nextExecTimeLimit -
			timeFromDayStart;
		// If that slot lies within 90% of a period of the last run, the run moves one more
		// multiple forward. With a 2-hour period, a slot 1 hour after the last run becomes 3 hours
		// after it.
		if(lastExecutionTime > 0) {
			// too close to the last execution
			long diff = nextExecutionTime-lastExecutionTime;
			if (diff < 0) diff = -1*diff;
			if(diff < 0.9*measurePeriod) {
				// then execute at next fixed frequency
				next = next + hr;
				nextExecTimeLimit = next*EgConfigInfo.msecPerHour;
				nextExecutionTime = dateInfo.egetUTCDate(false) +
					nextExecTimeLimit - timeFromDayStart;
			}
		}
	}

	/**
	 * Schedules the daily "HH:MM" run. For "02:30" at 01:00, the offset is 9000000 - 3600000, so
	 * the run is 1.5 h away. At 03:00 the time has passed, so the run is tomorrow: now + 86400000
	 * - 10800000 + 9000000, which is 23.5 h away.
	 */
	private void handleDailyTest(boolean updateLast) {
		if (updateLast) lastExecutionTime = dateInfo.egetUTCDate(false);

		long timeFromDayStart = 0;
		if (useMgrTime) {
			 timeFromDayStart = dateInfo.egetUTCDate(false) - dateInfo.trimTimeToDay(useMgrTime);
		}
		else{
			timeFromDayStart = System.currentTimeMillis() - dateInfo.trimTimeToDay(useMgrTime);
		}

		// Incase when time goes beyond  24 hrs(in  days)
		if(timeFromDayStart > EgConfigInfo.msecPerDay ) {
			// Keeps the offset within one day if the day start returned lies more than a day back.
			timeFromDayStart = timeFromDayStart%EgConfigInfo.msecPerDay;
		}
		// Anything other than exactly two ':'-separated parts, or a part that does not parse to a
		// non-negative number, gives -1 (run at once).
		StringTokenizer st = new StringTokenizer(executionTime,":");
		if(st.countTokens() != 2) {
			nextExecutionTime = -1;
			return;
		}
		String hrs = st.nextToken();
		String min = st.nextToken();
		int hour=-1,mt = -1;
		try {
			hour = Integer.parseInt(hrs);
		}
		catch(Exception e) {}
		try {
		mt = Integer.parseInt(min);
		}
		catch(Exception e) {}
		if(hour < 0 || mt <0) {
			nextExecutionTime = -1;
			return;
		}

		long set = hour*EgConfigInfo.msecPerHour + mt*EgConfigInfo.msecPerMin;
		// A time equal to the current offset still counts as today.
		if(set >= timeFromDayStart) {
			nextExecutionTime = dateInfo.egetUTCDate(false) + (set - timeFromDayStart);

			// check for the difference of measurePeriod
			if(lastExecutionTime > 0) {
				// If today's slot is closer than one measurePeriod to the last run, today is
				// skipped and tomorrow's slot is used.
				long diff = nextExecutionTime-lastExecutionTime;
				if (diff < 0) diff = -1*diff;
				if(diff < measurePeriod) {
					// then execute at next fixed frequency
					nextExecutionTime = dateInfo.egetUTCDate(false) + EgConfigInfo.msecPerDay
						- timeFromDayStart + set;
				}
			}
		}
		else {
			nextExecutionTime = dateInfo.egetUTCDate(false) + EgConfigInfo.msecPerDay
				- timeFromDayStart + set;
		}
	}

	/**
	 * Floors a time to the start of its hour: 5400000 becomes 3600000.
	 */
	private long trimTimeToHr(long measureTm) {
		return (measureTm - (measureTm % EgConfigInfo.msecPerHour));
	}

	/**
	 * Overridden by subclasses; the base implementation always returns true.
	 */
	public boolean executeTest() {
		return true;
	}

	public void setSmartDdForTest() {
		setDdForTest();
	}

	/**
	 * enables detailed diagnosis for the test
	 */
	private void setDdForTest()
	{
		// Config tests (names ending _cf or _cf_ex) and EgManagementTest never load diagnosis data
		// here.
		if(entity.endsWith("_cf") || entity.endsWith("_cf_ex"))
			return;
		if(entity.equals("EgManagementTest")) return;

		// The 30-minute throttle is per instance. The containsKey check below makes the loading
		// happen only once per test name across all instances.
		long currTime = System.currentTimeMillis();
		if(currTime-lastDdLoadTime < 30*EgConfigInfo.msecPerMin)
			return;

		// The lock on ddHash makes concurrent instances of the same test load the mapping once.
		// The order matters: measureBooleanMapTable reads the ddHash and measureMap entries just
		// stored, and getDDMethodRefs needs classMap, which loadDDClass fills.
		synchronized(EgMainAgent.ddHash)
		{
			if(!EgMainAgent.ddHash.containsKey(entity))
			{
				Hashtable ddmap = getDDMapping(entity);
				EgMainAgent.ddHash.put(entity,ddmap);
				Object obj =null;
				EgThresholdInfo egthresholdinfo = new EgThresholdInfo(whoami);
				String measurementNames[] = egthresholdinfo.getMeasurementsForTest(entity);

				if(measurementNames != null) {
					measureMap.put(entity,measurementNames);

					measureBooleanMapTable(entity);

					isClassLoaded = loadDDClass(entity);
					loadClassMap.put(entity,new Boolean(isClassLoaded));
					Hashtable reference = getDDMethodRefs(entity);
					orgDDRefsMap.put(entity,reference);
				}
				else {
					// Without measure names the test is marked as having no diagnosis class, so
					// updateAllResultSets skips diagnosis for it.
					isClassLoaded = false;
					loadClassMap.put(entity,new Boolean(isClassLoaded));
				}

			}
		}
		lastDdLoadTime = currTime;
	}

	/**
	 * Expects the process from executeProgram. A null argument throws.
	 */
	public void destroy(Process process) {
		process.destroy();
	}

	/**
	 * Hook for subclasses that need to kill their process; does nothing by default.
	 */
	public void killProcess() {
	}

	public void updateAllResultSets() {
		updateAllResultSets(true);
	}

	/**
	 * Closes out a cycle. It does the self-monitoring bookkeeping, the maintenance checks, the
	 * reset markers, the defaults for unreported sets, diagnosis and corrective actions, and
	 * re-reports deleted and newly disabled infos. Scheduling runs in a separate try, so the next
	 * run is planned even if the first part throws.
	 */
	public void updateAllResultSets(boolean cleanResults) {

		try {
		// self monitoring
		if (timeSinceLastTest > 0 && EgMainAgent.is_eGAgentMonitoringEnabled) {
			// Self-monitoring entry per test name: [0] sum of elapsed-to-period ratios, [1] run
			// count, [2] minimum and [3] maximum elapsed seconds, [4] total seconds, [5] reporting
			// names, [6] reporting name of the slowest run. Example: 600 s elapsed with a 300000
			// ms period adds a ratio of 2.0.
			double timeDiff=0, newRate=0;
			timeDiff = timeSinceLastTest;
			long runFreq = measurePeriod / 1000 * 1;
			newRate = timeDiff / runFreq;
			long count=0, countOfTestsWithTheSameName=0;
			double rateSum=0, minTime=0, maxTime=0, totalTimeOfAllRuns=0;
			ArrayList completeList = null;
			ArrayList namesList = null;
			String maxTimeTest = null;
			if (EgMainAgent.ht_AgentSelfTestInfo.containsKey(entity))
				completeList = (ArrayList)
					EgMainAgent.ht_AgentSelfTestInfo.get(entity);
			// A missing or too short entry is started again from this run alone.
			if (completeList == null || completeList.size()<6) {
				rateSum = newRate;
				count = 1;
				namesList = new ArrayList();
				namesList.add(reportingName);
				completeList = new ArrayList(7);
				completeList.add(new Double(rateSum));
				countOfTestsWithTheSameName = 1;
				completeList.add(new Long(countOfTestsWithTheSameName));
				minTime = timeSinceLastTest;
				completeList.add(new Double(minTime));
				maxTime = timeSinceLastTest;
				completeList.add(new Double(maxTime));
				totalTimeOfAllRuns = timeSinceLastTest;
				completeList.add(new Double(totalTimeOfAllRuns));
				completeList.add(namesList);
				maxTimeTest = reportingName;
				completeList.add(maxTimeTest);
			}
			else {
				Double tempDou = (Double) completeList.get(0);
				if ( tempDou != null )
					rateSum = tempDou.doubleValue();
				Long tempLon = (Long) completeList.get(1);
				if (tempLon != null)
					count = tempLon.longValue();
				Double tempDou2 = (Double) completeList.get(2);
				Double tempDou3 = (Double) completeList.get(3);
				Double tempDou4 = (Double) completeList.get(4);
				if (tempDou4 != null)
					totalTimeOfAllRuns = tempDou4.doubleValue();
				namesList = (ArrayList)completeList.get(5);
				if (namesList == null) {
					namesList = new ArrayList();
				}
				maxTimeTest = (String) completeList.get(6);
				minTime = tempDou2.doubleValue();
				if (timeSinceLastTest < minTime) {
					minTime = timeSinceLastTest;
				}
				maxTime = tempDou3.doubleValue();
				if (timeSinceLastTest > maxTime) {
					maxTime = timeSinceLastTest;
					maxTimeTest = reportingName;
				}
				rateSum = rateSum + newRate;
				count = count + 1;
				totalTimeOfAllRuns = totalTimeOfAllRuns + timeSinceLastTest;
				if ( !namesList.contains(reportingName) )
					namesList.add(reportingName);
				completeList.set(0, new Double(rateSum));
				completeList.set(1, new Long(count));
				completeList.set(2, new Double(minTime));
				completeList.set(3, new Double(maxTime));
				completeList.set(4, new Double(totalTimeOfAllRuns));
				completeList.set(5, namesList);
				completeList.set(6, maxTimeTest);
			}
			EgMainAgent.ht_AgentSelfTestInfo.put(entity,completeList);
		}
		// self monitoring ... end

		isReporting = true;
		isRunning = true;
		toEnd = false;
		// Thresholds, maintenance and info lookups key on reportingName, so the target host stands
		// in when it is unset.
		if (reportingName == null) {
			reportingName = targetHost;
		}

		// for each test get the maintenance time
		boolean maintenanceTime = false, ddloaded=false;

		// Maintenance is checked by test, then by component (name, port, SID), then by test and
		// component together. Any match marks the whole cycle.
		if(!isConfigTest) {
			maintenanceTime = maintenancePeriod.isItMaintenanceTime(entity, testDateAndTime);
			if( !maintenanceTime)
				maintenanceTime =
					maintenancePeriod.isItMaintenanceTime(testDateAndTime,
						reportingName, portNo, sid);
			if( !maintenanceTime)
				maintenanceTime = maintenancePeriod.isItMaintenanceTime(entity,testDateAndTime,reportingName, portNo, sid);
			// If the diagnosis class is not loaded yet, loading is tried again here, subject to
			// the 30-minute throttle. The flag is read again afterwards.
			if(loadClassMap.containsKey(entity)) ddloaded = ((Boolean)loadClassMap.get(entity)).booleanValue();
			if( !isConfigTest && !ddloaded && !dontRunDD && EgMainAgent.ddEnabled && isDdWorking()) {
				if ( meAgentless ) {
					if (EgMainAgent.isRemoteDetailed || EgMainAgent.isVMWareDetailed || needAgentlessDD) {
						setDdForTest();
						if(loadClassMap.containsKey(entity)) ddloaded = ((Boolean)loadClassMap.get(entity)).booleanValue();
					}
				}
				else {
					setDdForTest();
					if(loadClassMap.containsKey(entity)) ddloaded = ((Boolean)loadClassMap.get(entity)).booleanValue();
				}
			}
		}


		// Remembered for the next initTest, which prunes unreported sets when this is true.
		this.cleanResults = cleanResults;

		ArrayList resIndex=new ArrayList();
		int nRes = 0;
		if ( results != null )
			nRes = results.size();
		else {
			System.err.println("Results null for test "+entity);
			results = new Hashtable();
		}


		// setup an array of indexes to be reported ->
		if (nRes==0 && isPassive) {
			// A passive test with nothing to report still sends a dummy index with 0 in every
			// field, so the cycle carries data.
			String indx = siteName + siteAndInfoSeparator;
			if (sid !=null && sid.trim().length()>0) indx += sid;
			indx += infoFieldSeparator + dummyInfo;
			for (int i = 0; i < numOutputFields; i++)
				addValueToResultSet(indx,i,0);
		}
		boolean sentResetInfo=false;
		// Dynamic-info tests send the reset marker with -5 in every field on their first report.
		// startingTest is cleared further down, after the loop.
		if (nRes>=0 && (isDynamicInfoTest || isNewDynamicInfoTest ) ) {
			// startingTest is true until the first results have been reported
			if(startingTest) {
				String trigger = siteName + siteAndInfoSeparator;
				if ( sid!=null && sid.length()>0)
					trigger += sid;
				trigger += infoFieldSeparator + resetInfo;
				for (int i = 0; i < numOutputFields; i++)
					addValueToResultSet(trigger,i,-5.0);
				sentResetInfo = true;
			}
		}
		// Other non-config tests send the same first-report marker unless the dynamic branch
		// already did.
		if(!isConfigTest && !sentResetInfo ) {
			// startingTest is true until the first results have been reported
			if(startingTest) {
				String trigger = siteName + siteAndInfoSeparator;
				if ( sid!=null && sid.length()>0)
					trigger += sid;
				trigger += infoFieldSeparator + resetInfo;
				for (int i = 0; i < numOutputFields; i++)
					addValueToResultSet(trigger,i,-5.0);
				sentResetInfo = true;
				startingTest = false;
			}
		}

		// This local copy hides the static resetIndex. With a SID it is rebuilt to include it, so
		// marker sets carrying a SID are still recognised.
		String resetIndex=EgTest.resetIndex;
		String dummyIndex="";
		if (sid != null && sid.length()>0) {
			resetIndex = EgConfigInfo.defaultSite +
				siteAndInfoSeparator + sid + EgConfigInfo.infoFieldSeparator
				+ resetInfo;
			dummyIndex = EgConfigInfo.defaultSite +
				siteAndInfoSeparator + sid + EgConfigInfo.infoFieldSeparator
				+ dummyInfo;
		}
		else {
			dummyIndex = EgConfigInfo.defaultSite +
				siteAndInfoSeparator + EgConfigInfo.infoFieldSeparator
				+ dummyInfo;
		}
		// all resultsets are clean up when updateAllResultSets called
		java.util.Enumeration enum1 = results.keys();
		// Each set is either filled or removed. A set whose flag is false got no value in this
		// cycle.
		while(enum1.hasMoreElements()) {
			boolean isMaintenance = false;
			String key = (String) enum1.nextElement();
			EgResultSet rs = (EgResultSet) results.get(key);
			if ( ! rs.flag ) {
				if ( this.cleanResults ) {
					// When cleaning, unreported sets get final values: defaultFinalValues by
					// field, or eg_default_value for passive tests or fields the array does not
					// cover. Diff-only tests and the reset marker are removed instead and recorded
					// in deletedInfos.
					if(!sendDiffsOnly && !rs.index.equalsIgnoreCase(resetIndex) ) {
						for (int i = 0; i < rs.values.length; i++) {
							if(isPassive || defaultFinalValues == null || defaultFinalValues.length <= i)
								rs.addFinalValue(i, eg_default_value);
							else
								rs.addFinalValue(i,defaultFinalValues[i]);
						} // end of for
					}
					else {
						results.remove(key);
						deletedInfos.add(key);
					}
				} // end of if clean Results
				else {
					// Without cleaning, unreported sets get eg_default_value as an ordinary value
					// and still count as reported for the diagnosis counters.
					if(!sendDiffsOnly && !rs.index.equalsIgnoreCase(resetIndex) ) {
						resIndex.add(rs.index);
						for (int i = 0; i < rs.values.length; i++)
							if (allowNegativeValues != null && allowNegativeValues[i])
								rs.addValue(i, eg_default_value, allowNegativeValues[i]);
							else
								rs.addValue(i, eg_default_value);
					} else {
						results.remove(key);
						deletedInfos.add(key);
					}
				}
			} else {
				resIndex.add(rs.index);
				// Diagnosis needs a loaded _DD class. Agentless tests also need remote or per-test
				// diagnosis enabled, or VMware diagnosis on a VM guest.
				if(!isConfigTest && EgMainAgent.ddEnabled &&
					!dontRunDD && ddloaded)
				{
					if(meAgentless) {
						if(EgMainAgent.isRemoteDetailed || ( EgMainAgent.isVMWareDetailed && isVMGuest) || needAgentlessDD)
							detailedDiagnosis(rs,entity);
					}
					else detailedDiagnosis(rs,entity);
				}
				// perform corrective action
				if(!isConfigTest && isCorrectiveActionEnabled && !maintenanceTime && !meAgentless)
				{
					// A new EgCorrectiveAction is built for each reported set. It is skipped
					// during maintenance and for agentless tests.
					EgCorrectiveAction corr = new EgCorrectiveAction(this);
					corr.performCorrectiveAction(rs,entity,prevStates,siteAndInfoSeparator,arguments,indexMap);
				}
			}
			// Per-descriptor maintenance uses the info part of the index. For "site#+disk1" the
			// leading '+' is stripped, giving "disk1". With a SID, everything up to the first '+'
			// is also dropped, so "ORCL+tbs" gives "tbs".
			if(!maintenanceTime) {
				String siteinfo[] = getSiteAndInfo(rs.index);
				String info = siteinfo[1];
				if(info != null && !info.equals("+")){
					if(info.startsWith("+")) {
						info = info.substring(1,info.length());
					}
					if(sid !=null && sid.length()>0)	{
						int pos = info.indexOf("+");
						info = info.substring(pos+1,info.length());
					}
					isMaintenance = maintenancePeriod.isItMaintenanceTime(entity, testDateAndTime,info);
					if(!isMaintenance) {
						isMaintenance = maintenancePeriod.isItMaintenanceTime(entity,testDateAndTime,reportingName,portNo,sid,info);
					}
				}
			}
			// check whether in maintenance
			if(isMaintenance || maintenanceTime) {
				// During maintenance every threshold of the set is forced to the good state, so no
				// alarm comes from this cycle.
				if( rs.thresholds != null ) {
					for(int j=0;j < rs.thresholds.length;j++) {
						rs.thresholds[j].setGoodState();
					}
				}
			}
		}

		// Marker indexes are left out so they are not re-reported as deleted.
		if ( deletedInfos.size() > 0 ) {
			deletedInfos.remove(resetIndex);
			deletedInfos.remove(dummyIndex);
		}

		// Each removed index is added back with -5 in every field. This recreates its result set,
		// so the removal itself is reported once.
		if( !isConfigTest && !sentResetInfo ) {
			if(deletedInfos.size() > 0) {
				String trigger = siteName + siteAndInfoSeparator;
				if ( sid!=null && sid.length()>0)
					trigger += sid;
				for(int i=0;i< deletedInfos.size();i++ ) {
					String index = (String) deletedInfos.get(i);
					for (int ii = 0; ii < numOutputFields; ii++)
						addValueToResultSet(index,ii,-5.0);
				}
			}
		}
		// Cleared here as well, which covers the dynamic-info branch that does not clear it.
		startingTest = false;
		deletedInfos = new ArrayList();

		// reported .. loop
		if(!isConfigTest) {
			// Diagnosis counters of agentless tests are dropped for indexes not reported this
			// cycle, so a descriptor that comes back starts counting again.
			if( EgMainAgent.ddEnabled && !dontRunDD && meAgentless) {
				if( !EgMainAgent.isRemoteDetailed && (EgMainAgent.isVMWareDetailed
						|| needAgentlessDD)) {
					// check for reportcount and badcount hashtable
					java.util.Enumeration e = reportCountHash.keys() ;
					while ( e.hasMoreElements() ) {
						String key = (String)e.nextElement();
						if ( resIndex.indexOf(key) <0 ) {
							reportCountHash.remove(key);
							badCountHash.remove(key);
						}
					}
				}
				else if( EgMainAgent.isRemoteDetailed ) {
					java.util.Enumeration e = reportCountHash.keys() ;
					while ( e.hasMoreElements() ) {
						String key = (String)e.nextElement();
						if ( resIndex.indexOf(key) <0 ) {
							reportCountHash.remove(key);
							badCountHash.remove(key);
						}
					}
				}
			}
		}

		// The first call only records the table. Later calls find infos newly added to infoTable;
		// when the previous table was empty, all entries count as new.
		if ( !isConfigTest ) {
			if ( prevInfoTable == null ) {
				prevInfoTable = infoTable;
				if ( prevInfoTable == null )
					prevInfoTable = new ArrayList();
			}
			else {
				ArrayList newTable = new ArrayList();
				if ( infoTable != null ) {
					int sz =infoTable.size();
					if(sz > 0) {
						//when the current prevInfo table is empty
						if(prevInfoTable.size()==0)
							newTable = infoTable;
						else {

							for(int n=0;n<sz;n++) {
								String str = (String)infoTable.get(n);
								if ( ! prevInfoTable.contains(str) )
									newTable.add(str);
							}
						}

						// A removed index ending in the separator plus the new info gets one fresh
						// set with default finals. For example, "disk2" newly disabled with
						// "site#+disk2" in removedIndex reports that index once more with
						// eg_default_value.
						for(int i=0;i<newTable.size();i++) {
							String infotable = (String)newTable.get(i);
							String temp2="",resString=null;
							temp2 = EgConfigInfo.infoFieldSeparator + infotable;
							for (int j =0; j< removedIndex.size();j++) {
								resString = (String)removedIndex.get(j);
								if(resString.endsWith(temp2))
									break;
								else
									resString = null;
							}
							if( resString != null ) {
								EgResultSet thisrs = new EgResultSet(resString,numOutputFields);
								thisrs.initializeThresholds(null,null,null,null,null);
								for (int k = 0; k < thisrs.values.length; k++)
									thisrs.addFinalValue(k,eg_default_value);
								results.put(thisrs.index,thisrs);
							}
						}
					}
				}
				prevInfoTable = infoTable;
				if(prevInfoTable==null)
					prevInfoTable = new ArrayList();
			}
		}
		} catch (Exception e) {
			// Only the exception text is logged. Processing continues with scheduling below.
			logToErrorFile("WARNING", entity,"Exception occured in updateAllResultSets for "
				+ entity +" ... stackTrace is "+ e.toString());
		}

		// The next run is computed from now, with updateLast set, and freeTest is called last.
		// toGetFirstMeasure is re-armed so the next value added may send the stateless marker
		// first.
		try {
			setNextExecutionTime(true);
			freeTest();
			toGetFirstMeasure = true;
			startingTest = false;
		} catch (Exception e) {
			logToErrorFile("WARNING", entity,"Exception occured in updateAllResultSets for "
				+ entity +" ... e2 stackTrace is "+ e.toString());
		}
	}

	/**
	 * Hook for subclasses, called after each updateAllResultSets. The base version does nothing.
	 */
	public void freeTest() {
	}

	/**
	 * Creates an empty set with thresholds for a new key. An existing key keeps its set and its
	 * values.
	 */
	public void addIndexToResultSet(String key)
	{
		EgResultSet test = (EgResultSet) results.get(key);
		if(test != null)
		{
			return;
		}
		EgResultSet rs = new EgResultSet(key, numOutputFields);
		updateThresholdFor(rs);
		results.put(key,rs);
	}

	/**
	 * True when the tester's global threshold list names this test. updateThresholdFor then reads
	 * the global format instead of the per-component lines.
	 */
	public boolean isGlobalThresholdTest(String name) {
		ArrayList gloThreshTests = testerInfo.getGlobalThresholds();
		boolean ret = false;
		if(gloThreshTests != null)
		{
			ret = gloThreshTests.contains(name);
		}
		return ret;
	}

	/**
	 * set threshold info for this measure for this site# info
	 *
	 * @param rs
	 *            result set whose thresholds are initialized
	 */
	private  void updateThresholdFor(EgResultSet rs)
	{
		// Thresholds apply only when lines were supplied. An index without '#' keeps no thresholds
		// at all.
		if (thresholds != null && thresholds.size() > 0) {
			int pos = rs.index.indexOf(siteAndInfoSeparator);
			if (pos < 0) return;
			String site = rs.index.substring(0,pos);
			String info = rs.index.substring(pos + 1);
			// Reset markers such as "++*", including "SID++*" (checked from the first '+'), get -1
			// for both bounds so they never cross.
			boolean isReset = false;
			if(info.equals("++") || info.equals("++*"))
			{
				isReset = true;
			}
			else
			{
				int plusPos = info.indexOf("+");
				String tail = info.substring(plusPos);
				if(tail.equals("++") || tail.equals("++*"))
				{
					isReset = true;
				}
			}
			String ubList[] = new String[thresholdMeasurements.length];
			String lbList[] = new String[thresholdMeasurements.length];
			int windows[] = new int[thresholdMeasurements.length];
			int crossings[] = new int[thresholdMeasurements.length];
			boolean isGlobal = isGlobalThresholdTest(entity);
			if( reportingName == null )
			{
				reportingName = targetHost;
			}
			// Per-component lines start with reportingName, port, site and info separated by tabs,
			// compared without case.
			String search = (reportingName + "\t" + portNo + "\t" + site + "\t" + info + "\t").toLowerCase();
			for (int j = 0; j < thresholds.size(); j++) {
				String threshold = (String) thresholds.get(j);
				if(isGlobal == false)
				{
					if (threshold.toLowerCase().startsWith(search)) {
						StringTokenizer dd = new StringTokenizer(threshold,
							"\t");
						// The first five tab fields are skipped. What remains must be three tokens
						// per measure: all lower and upper bounds as pairs, then one
						// "window,crossings" or NULL per measure. For two measures that is lb1 ub1
						// lb2 ub2 w1 w2. Lines of any other length are skipped.
						dd.nextToken();
						dd.nextToken();
						dd.nextToken();
						dd.nextToken();
						dd.nextToken();
						if(dd.countTokens() != (thresholdMeasurements.length*3) )
						{
							continue;
						}
						for (int k = 0; k < thresholdMeasurements.length; k++) {
							lbList[k] = dd.nextToken();
							ubList[k] = dd.nextToken();
							if(isReset)
							{
								lbList[k] = "-1";
								ubList[k] = "-1";
							}
						}
						// NULL gives a window and crossing count of 0. Otherwise "5,3" gives a
						// window of 5 and 3 crossings.
						for (int k = 0; k < thresholdMeasurements.length;
							k++) {
							String dd1 = dd.nextToken();
							if(dd1.equals("NULL"))
							{
								windows[k] = 0;
								crossings[k] = 0;
							}
							else
							{
								int ii = dd1.indexOf(",");
								if(ii < 0)
								{
									return;
								}
								windows[k] = Integer.parseInt(dd1.substring(0,ii));
								crossings[k] = Integer.parseInt(dd1.substring(ii+1));
							}
						}
						rs.initializeThresholds(thresholdMeasurements, ubList, lbList, windows,crossings);
						return;
					}
				}
				else
				{
					// The global format starts from the current threshold line. A
					// globalDescThresholds entry "pattern=value" replaces it when the pattern
					// matches the info without its first character. An exact match stops the
					// search, while a wildcard match keeps looking so a later entry can override
					// it.
					if(!isReset)
					{
						String temp = info.substring(1);
						if(globalDescThresholds != null && globalDescThresholds.size() >0)
						{
							for(int k=0;k < globalDescThresholds.size(); k++)
							{
								String thr = (String) globalDescThresholds.get(k);
								String firstString = thr.substring(0,thr.indexOf("="));
								String secString = thr.substring(thr.indexOf("=")+1);
								if(thr != null && thr.length() >0 )
								{
									if(temp.equalsIgnoreCase(firstString))
									{
										if( secString != null && secString.length() >0)
										{
											threshold = secString;
											break;
										}
										else
										{
											break;
										}
									}
									else if(EgUtilities.isMatch(temp,firstString) )
									{
										if( secString != null && secString.length() >0)
										{
											threshold = secString;
										}
										else
										{
											continue;
										}
									}
								}

							}
						}
					}
					// The chosen value must hold one ','-separated token per measure. Each token
					// has six ':' fields: two skipped, the lower bound, the upper bound,
					// "window#crossings", and a sixth field that is not read.
					StringTokenizer dd = new StringTokenizer(threshold,",");
					int numTokens = dd.countTokens();
					if(thresholdMeasurements.length  == numTokens)
					{
						for(int k=0;k < thresholdMeasurements.length; k++)
						{
							String t = dd.nextToken();
							StringTokenizer dd1 = new StringTokenizer(t,":");
							if(dd1.countTokens() != 6)
							{
								return;
							}
							dd1.nextToken();
							dd1.nextToken();
							lbList[k] = dd1.nextToken();
							ubList[k] = dd1.nextToken();
							if(isReset)
							{
								lbList[k] = "-1";
								ubList[k] = "-1";
							}
							String window = dd1.nextToken();
							int ii = window.indexOf("#");
							if(ii < 0)
							{
								return;
							}
							windows[k] = Integer.parseInt(window.substring(0,ii).trim());
							crossings[k] = Integer.parseInt(window.substring(ii+1).trim());
						}
						rs.initializeThresholds(thresholdMeasurements, ubList, lbList, windows,crossings);
						return;
					}
				}
			}
		}
		// Reached when no line applied, or only lines of the wrong length were found.
		rs.initializeThresholds(thresholdMeasurements, upperBound, lowerBound,windowSize,numCrossings);
	}

	/**
	 * replaces every occurrence of oldString in info with newString
	 */

	public static String findAndReplaceInfoString(String info,String oldString,String newString) {
		// Replaces every occurrence, working left to right on what is left: ("a,b,c", ",", "")
		// gives "abc".
		String s1="",s2="";
		StringBuffer buffer=new StringBuffer() ;
		while( info.indexOf(oldString) > -1){
			s1=info.substring(0,info.indexOf(oldString));
			buffer.append(s1 +newString);
			s2=info.substring(info.indexOf(oldString) + oldString.length(),info.length());
			info=s2;
		}
		if(info.length() > 0)
			buffer.append(info);
		return buffer.toString();
	}

	public int getMeasurementsLength() {
		return ((thresholdMeasurements == null) ? 0 : thresholdMeasurements.length);
	}

	public static String getValidIndex(String index)
	{
		// Sanitises a descriptor. Spaces become '_' unless allowed, commas and double quotes are
		// removed, single quotes become '_', '|' becomes ':', and extra '#' become ':'. For
		// example "site#a#b|c" gives "site#a:b:c".
		String str = index.trim();
		if( ! EgMainAgent.useSpaceInDescriptor ) {
			str = str.replace(' ','_');
		}
		str = findAndReplaceInfoString(str,",","");
		str = str.replace('\'','_');
		str = findAndReplaceInfoString(str,"\"","");
		// replace pipe with colon
		str = str.replace('|',':');
		// only the first hash is kept, later ones become colons
		if (!EgMainAgent.allowHashInDesc) {
			int firstHash = str.indexOf("#");
			if (firstHash != str.lastIndexOf("#")) {
				String s1 = str.substring(0,firstHash +1);
				String s2 = str.substring(firstHash + 1);
				s2 = s2.replace('#',':');
				str = s1 +s2;
			}
		}
		// Over 128 characters, only the first 127 are kept.
		if(str.length() > 128)
		{
			str = str.substring(0,127);
		}

		str = str.trim();
		return str;
	}


	public void addValueToResultSet(String index, int valueIndex, double value) {
		// The first value after a report sends, for stateless-alert tests, a "NULL#++*" marker
		// with -5 in every field. The flag is cleared before the recursive calls so they do not
		// trigger it again.
		if(toGetFirstMeasure) {
			toGetFirstMeasure = false;
			if (isStateless) {
				for (int i = 0; i < numOutputFields; i++)
					addValueToResultSet("NULL#++*",i,-5.0);
			}
		}
		// logic to check negative or invalid values.
		boolean neValNotAllowed=true;
		if (allowNegativeValues != null && allowNegativeValues[valueIndex])
			neValNotAllowed = false;
		// Unless negatives are allowed for this field, values below -10 become -5. Values from -10
		// up to 0 are kept, so -3 stays -3 and -20 becomes -5.
		if (neValNotAllowed && value < 0) {
			if (value < -10)
				value = -5.0;
		}
		// scale count data down when more than one measure period has passed
		if (isCount != null && isCount.size() > valueIndex) {
			// timeSinceLastTest is in seconds but measurePeriod is in milliseconds, so the seconds
			// are converted to milliseconds first. For example, 600 s over a 300000 ms period
			// gives 2.0 periods.
			double timePeriods = timeSinceLastTest*1000/measurePeriod;
			// Scaling starts only at 1.5 periods. Two periods turn a count of 100 into 50, while
			// 1.2 periods leave it unchanged.
			if (timePeriods >= 1.5 && ((Boolean)isCount.get(valueIndex)).booleanValue() && value > 0
				&& timePeriods > 0)
				value = value/timePeriods;
		}
		// Exclusion, the index map and result storage all use the sanitised index.
		String validIndex = getValidIndex(index);

		// check if this index should be excluded or not
		if( numExclude > 0) {
			// Each exclusion pattern is matched with pMatch against the info after the first field
			// separator. One match drops the value.
			String info = "";
			int pos = validIndex.indexOf(EgConfigInfo.infoFieldSeparator);
			if (pos >=0) {
				info = validIndex.substring(pos+1);
				if(excludeInfo != null) {
					for( int j=0;j<excludeInfo.size();j++) {
						if ( pMatch(info,(String)excludeInfo.get(j)) )
							return;
					}
				}
			}
		}

		// map the key back to the user specified key
		if (!validIndex.equals(index))
			indexMap.put(validIndex,index);

		EgResultSet test = null;
		// With descriptors disabled for the test, infos are only recorded and no value is stored.
		// Indexes without an info part still fall through.
		if (disableInfo && addToDisabledInfo(validIndex)) {
			return;
		}
		// An info that is disabled for this target also loses any set already stored, and its
		// index is remembered so updateAllResultSets can report it once more.
		if (infoDisabledFor(validIndex)) {
			EgResultSet rset = (EgResultSet) results.get(validIndex);
			if (rset !=null) {
				// delete this index
				results.remove(validIndex);
				if(!removedIndex.contains(validIndex))
					removedIndex.add(validIndex);
			}
			return;
		}
		EgResultSet rs = (EgResultSet) results.get(validIndex);
		if (rs != null) {
			if (allowNegativeValues != null && allowNegativeValues[valueIndex])
				rs.addValue(valueIndex, value, allowNegativeValues[valueIndex]);
			else
				rs.addValue(valueIndex, value);
			return;
		}

		// New sets get thresholds unless the test is a config test. A new set always has
		// numOutputFields fields.
		EgResultSet newrs = new EgResultSet(validIndex, numOutputFields);
		results.put(validIndex, newrs);

		// update threshold information
		if(!isConfigTest)
			updateThresholdFor(newrs);

		if (allowNegativeValues != null && allowNegativeValues[valueIndex])
			newrs.addValue(valueIndex, value, allowNegativeValues[valueIndex]);
		else
			newrs.addValue(valueIndex, value);
	}

	/**
	 * Unlike the double form, this one matches exclusions by exact info text, not wildcards. It
	 * also sends no stateless marker and does no negative-value or count scaling.
	 */
	public void addValueToResultSet(String index, int valueIndex, String value) {
		String validIndex = getValidIndex(index);

		// check if info is to be excluded or not
		if( numExclude > 0) {
			String info = "";
			int pos = validIndex.indexOf(EgConfigInfo.infoFieldSeparator);
			if (pos >=0) {
				info = validIndex.substring(pos+1);
				if( excludeInfo.contains(info) ) {
					return;
				}
			}
		}

		// map the key back to the user specified key
		if (!validIndex.equals(index)) indexMap.put(validIndex,index);

		EgResultSet test=null;
		if (disableInfo && addToDisabledInfo(validIndex)) {
			return;
		}
		if (infoDisabledFor(validIndex)) {
			EgResultSet rset = (EgResultSet)results.get(validIndex);
			if (rset!=null) {
				// delete this index
				results.remove(validIndex);
				if(!removedIndex.contains(validIndex))
					removedIndex.add(validIndex);
			}
			return;
		}
		EgResultSet rs = (EgResultSet) results.get(validIndex);
		if (rs != null) {
			rs.addValue(valueIndex, value);
			return;
		}

		EgResultSet newrs = new EgResultSet(validIndex, numOutputFields);
		results.put(validIndex, newrs);

		// update threshold info
		if(!isConfigTest)
			updateThresholdFor(newrs);
		newrs.addValue(valueIndex, value);
	}

	/**
	 * records the info part of this index as disabled; returns false if the
	 * index has no info part
	 */
	public boolean addToDisabledInfo(String index) {
		// Takes the part after '#'. When a SID comes before the separator it is stored in this.sid
		// as a side effect, and the rest is added once to infoList and to the comma-ended infos
		// string. For "site#ORCL<sep>tbs", sid becomes ORCL and infos gains "tbs,".
		int pos = index.indexOf(siteAndInfoSeparator);
		if (pos < 0) return false;
		index = index.substring(pos + 1);
		pos = index.indexOf(infoFieldSeparator);
		if (pos < 0) return false;
		// if 'info' has a SiD
		if (pos > 0) sid = index.substring(0,pos);
		String temp = index.substring(pos+1);
		if (temp.length() == 0) return false;
		if ( infoList == null)return false;
		if (infoList.indexOf(temp)< 0) {
			infoList.add(temp);
			infos +=(temp + ",");
		}
		return true;
	}

	/**
	 * Reloads the table if needed, then looks up the text after the first field separator of the
	 * full index. A match also sets working, which lets later reloads skip the isValidFor check.
	 */
	public boolean infoDisabledFor( String index) {
		populateInfoTable(index);
		if ( infoTable == null || infoTable.size()==0) return false;
		// check for index
		if (index == null || index.length() == 0) return false;
		int pos = index.indexOf(infoFieldSeparator);
		if ( pos < 0 ) return false;
		// trim
		index = index.substring(pos + 1);
		if (infoTable.indexOf(index) < 0) return false;
		working = true;
		return true;
	}

	/**
	 * Reloads only on the first call or when the test info file's modification time changes. Early
	 * returns for malformed indexes leave firstTime set, so the next call tries again.
	 */
	public void populateInfoTable(String index) {

		boolean newFile=false;
		// check for update
		long currTime = System.currentTimeMillis();
		testInfo.checkForUpdate();
		if (testInfo.lastModified() != lastTestInfoModTime) {
			newFile = true;
			lastTestInfoModTime = testInfo.lastModified();
		}

		if (firstTime || newFile) {
			// A test the info file does not list is skipped without a reload, unless
			// infoDisabledFor has already matched an info.
			if (!working && !testInfo.isValidFor(entity)) {
				firstTime=false;
				return;
			}
			working = false;
			infoTable=null;
			String rname = null,site="";
			if(reportingName == null)
				reportingName = targetHost;
			// The lookup key is reportingName, plus ":port" unless the port is "NULL", plus
			// ":site" when the index has a site. For example "host1:8080:ORCL".
			rname = reportingName;
			if (!portNo.equals("NULL"))
				rname += ":"+portNo;
			// Indexes with an empty site before the separator, and a null index, add no site to
			// the key.
			if (index != null && index.indexOf(isOraSearch) < 0) {
				int pos = index.indexOf(siteAndInfoSeparator);
				if (pos < 0) return;
				index = index.substring(pos + 1);
				pos = index.indexOf(infoFieldSeparator);
				if (pos < 0) return;
				site = index.substring(0, pos);
				if (site.length()>0)
					rname += ":"+site;
			}
			infoTable = testInfo.getTestInfo(entity,rname);
			firstTime = false;
		}
	}

	/**
	 * gets hostname for this machine
	 *
	 * @return hostname
	 */
	public String getHostName() {
		return EgInstallInfo.getHostName();
	}

	/**
	 * executes command and returns its output readers
	 * @param    str    command to execute
	 * @return   array of BufferedReaders: [1] is stdout, [2] is stderr, [0] is unused;
	 *           null if the command could not be started
	 */
	public BufferedReader[] executeProgram(String str) {
		// Slot 1 reads stdout and slot 2 reads stderr, and the process is kept in the field for
		// destroy. The caller must drain both, for example with closeReader.
		Runtime runtime = Runtime.getRuntime();
		BufferedReader[] ret = new BufferedReader[3];
		try {
			process = runtime.exec(str);

			ret[2] = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			ret[1] = new BufferedReader(new InputStreamReader(process.getInputStream()));

			return ret;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads to the end before closing, so the child process is not left blocked on a full pipe.
	 * Errors during reading and closing are ignored.
	 */
	public void closeReader(BufferedReader in) {
		if(in == null)
			return;
		try {
			while(in.readLine() != null) {
			}
		} catch (Exception e) {
		}
			try {
				in.close();
			} catch (Exception e) {
			}
	}

	public void setThresholdProperties( String[] measurements, String[] upperBound, String[] lowerBound, int[] windowSize, int[] numCrossings) {
		thresholdMeasurements = measurements;
		this.upperBound = upperBound;
		this.lowerBound = lowerBound;
		this.windowSize = windowSize;
		this.numCrossings = numCrossings;
	}

	/**
	 * Runs the detailed diagnosis methods of the test for a result set, once
	 * every normal frequency runs, or when a measure turns bad at the bad frequency.
	 *
	 * @param rs
	 *            Test results.
	 * @param testName
	 *            name of the test
	 */
	public void detailedDiagnosis(EgResultSet rs, String testName) {

		// Runs diagnosis on the first sighting of an index, then every normalfreq calls, unless
		// badFlag is set. It also runs on the first bad cycle and again every badfreq bad cycles.
		// With badfreq 3, consecutive bad calls count 1,2,3,1, so the 1st and 4th fire.
		if(EgMainAgent.normalFreq == 0 && EgMainAgent.badFreq == 0)
			return;
		if(localDdSet && myNormalFreq == 0 && myBadFreq == 0)
			return;
		long normalfreq=-1;
		long badfreq=-1;
		boolean badFlag = false;
		// Frequencies from -ddFreq replace the global ones for this test.
		if(localDdSet) {
			normalfreq = myNormalFreq;
			badfreq = myBadFreq;
			badFlag = myBadFlag;
		}
		else {
			normalfreq = EgMainAgent.normalFreq;
			badfreq = EgMainAgent.badFreq;
			badFlag = EgMainAgent.badFlag;
		}

		Hashtable reference= new Hashtable();
		String site="";
		String info="";

		int pos = rs.index.indexOf(siteAndInfoSeparator);
		if (pos < 0) return;
		s_site = rs.index.substring(0, pos);
		s_info = rs.index.substring(pos + 1);

		boolean bad = false;
		// Any bad measure marks the set bad. state is left at the last measure's state, and it is
		// passed to the diagnosis methods.
		for (int i = 0; i < rs.values.length; i++) {
			state = rs.thresholds[i].state;
			if (EgConfigInfo.isBad(state))
				bad = true;
		}

		int count =1;
		int badCount = 0;
		// An unseen index starts at normalfreq, so its first call runs diagnosis at once.
		if(!reportCountHash.containsKey(rs.index)) {
			count=(int)normalfreq;//setting count to normalfreq so that it will cause the function to be executed
		}
		else {
			count =((Integer)reportCountHash.get(rs.index)).intValue()+1;
		}
		if(!badCountHash.containsKey(rs.index))
			badCount = 0;
		else
			badCount = ((Integer)badCountHash.get(rs.index)).intValue();

		if(bad) {
			badCount++;
			if(badCount > badfreq)
				badCount = 1;
		}

		// A normal-frequency run resets count but leaves badCount as it is.
		if( count >=normalfreq && !badFlag ) {
			count =0;
			if( orgDDRefsMap.containsKey(testName)) {
				reference = (Hashtable)orgDDRefsMap.get(testName);
				if ( reference != null && !reference.isEmpty()) {
					Enumeration enum1 = reference.keys();
					while ( enum1.hasMoreElements() ) {
						String methodRef = (String) enum1.nextElement();
						String mappedDD =  (String)((Hashtable) EgMainAgent.ddHash.get(testName)).get(methodRef);
						if (mappedDD == null) mappedDD = methodRef;
						invokeDetailedDiagnosis(testName,methodRef,mappedDD);
					}
				}
			}
		}
		else if(bad && badCount == 1) {
			// Both branches call every diagnosis method of the test, not only those of the bad
			// measures.
			count = 0;
			if( orgDDRefsMap.containsKey(testName)) {
				reference = (Hashtable)orgDDRefsMap.get(testName);
				if ( reference != null && !reference.isEmpty()) {
					Enumeration enum1 = reference.keys();
					while ( enum1.hasMoreElements() ) {
						String methodRef = (String) enum1.nextElement();
						String mappedDD =  (String)((Hashtable) EgMainAgent.ddHash.get(testName)).get(methodRef);
						if (mappedDD == null) mappedDD = methodRef;
						invokeDetailedDiagnosis(testName,methodRef,mappedDD);
					}
				}
			}
		}
		// Counters are stored every call, whether or not diagnosis ran.
		reportCountHash.put(rs.index,new Integer(count));
		badCountHash.put(rs.index,new Integer(badCount));
	}

	/**
	 * Builds a measure-to-descriptor map from MEASURE_DIAGNOSIS_MAPPING entries named
	 * "test:measure". Measures that share a descriptor already present as a key are appended as a
	 * comma-separated list. Entries mapping a measure to itself are skipped.
	 */
	public Hashtable getDDMapping(String testName) {
		Hashtable ret = new Hashtable();
		String key="";
		String testFile = configInfo.getTestsFile(whoami);
		IniFile iFile = new IniFile(testFile);
		String mappings[] = iFile.getVariables("MEASURE_DIAGNOSIS_MAPPING");
		for(int i=0;mappings != null && i<mappings.length;i++)
		{
			// This is a prefix match, so entries of other tests whose names start with this one
			// are also read.
			if(mappings[i].startsWith(testName))
			{
				StringTokenizer st = new StringTokenizer(mappings[i],":");
				st.nextToken();
				String measure = st.nextToken();
				String descriptor = iFile.getValue("MEASURE_DIAGNOSIS_MAPPING",mappings[i]);
				if(!measure.equals(descriptor) && !ret.containsKey(measure) && !ret.containsValue(measure))
				{
					if(!ret.containsKey(descriptor))
					{
						if(!ret.containsValue(descriptor))
						{
							// When an existing value contains the descriptor past its first
							// character, the measure is appended to that value's key. The key is
							// found by walking keys() to the same position as values(). Otherwise
							// the measure gets its own entry.
							Collection values = ret.values();
							if(!values.isEmpty())
							{
								Vector vector = new Vector(values);
								for(int j=0;j < vector.size(); j++)
								{
									String temp = (String)vector.get(j);
									if(temp.indexOf(descriptor) > 0)
									{
										// key at the same position as this value
										Enumeration enum1 = ret.keys();
										int k = 0;
										while(enum1.hasMoreElements())
										{
											key = (String)enum1.nextElement();
											if(k == j)
												break;
											k++;
										}
										ret.put(key,new StringBuffer().append(temp).append(",").append(measure).toString());
									}
									else
										ret.put(measure,descriptor);
								}
							}
							else
								ret.put(measure,descriptor);
						}
						else
						{
							if(!((String)ret.get(descriptor)).equals(measure))
							{
								String temp = (String)ret.get(descriptor);
								ret.put(descriptor,temp +","+ measure);
							}
						}
					}
					else
					{
						if(!((String)ret.get(descriptor)).equals(measure))
						{
							String temp = (String)ret.get(descriptor);
							ret.put(descriptor,temp +","+ measure);
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Needs a class named test+"_DD", or EgManagementTest_DD for management tests, with a public
	 * String constructor. Any failure returns false and leaves classMap untouched.
	 */
	private boolean loadDDClass(String testname) {
		String value=null;
		Class clas=null;
		Constructor cons =null;
		try {
			String ddclass = testname+"_DD";
			if( isManagementTest()) ddclass = "EgManagementTest_DD";
			clas = Class.forName(ddclass);
			cons = clas.getConstructor(Class.forName("java.lang.String"));
			objectMap.put(testname,cons);
		}
		catch(Exception e) {
			return false;
		}
		classMap.put(testname,clas);
		return true;

	}

	/**
	 * Marks each measure true when it is a key of the test's mapping or appears as a substring of
	 * any mapped value, and false otherwise. It needs measureMap to hold the test's measures,
	 * which setDdForTest stores first.
	 */
	public void measureBooleanMapTable(String testName) {
		Hashtable temp = new Hashtable();
		Hashtable ddhash = new Hashtable();
		String[] measures = null;
		if(EgMainAgent.ddHash.containsKey(testName)) ddhash =(Hashtable) EgMainAgent.ddHash.get(testName);

		Collection coll = ddhash.values();
		Vector vector = new Vector(coll);

		if(measureMap.containsKey(testName)) {
			measures = (String[])measureMap.get(testName);
		}
		for(int i=0;i<measures.length;i++) {
			if(ddhash.isEmpty()) {
				temp.put(measures[i],new Boolean(false));
			}
			if( ddhash.containsKey( measures[i] )) {
				temp.put( measures[i], new Boolean(true));
			}
		}
		for(int i=0;i<measures.length;i++) {

			if(coll != null) {
				for(int j=0;j < vector.size(); j++) {
					String text = (String)vector.get(j);
					if(text.indexOf(measures[i]) >=0) {
						temp.put(measures[i],new Boolean(true));
					}
					else if(!temp.containsKey(measures[i]))
						temp.put(measures[i],new Boolean(false));
				}
			}
		}
		measureBooleanMap.put(testName,temp);
	}

/**
 * Returns the detailed diagnosis methods available for this test, keyed by
 * measure name.
 */
	public Hashtable getDDMethodRefs(String testName) {
		// Both branches look up "measure_dd" by the measure name, so the result maps a measure to
		// its Method wherever the _DD class defines one.
		Hashtable reference = new Hashtable();
		Hashtable boolMap = new Hashtable();
		Hashtable ddmap = new Hashtable();
		String measure;
		Method method;
		if(measureBooleanMap.containsKey(testName))
			boolMap = (Hashtable)measureBooleanMap.get(testName);

		Enumeration enum2 = boolMap.keys();
		while(enum2.hasMoreElements()) {
			measure = (String)enum2.nextElement();
			if(EgMainAgent.ddHash.containsKey(testName)) {
				ddmap = (Hashtable)EgMainAgent.ddHash.get(testName);
			}
			if(ddmap.containsKey(measure)) {
				String ddMeasure = (String)ddmap.get(measure);
				method = isDDMethodExists(measure);
				if(method != null)
					reference.put(measure,method);
			}
			else {
				method = isDDMethodExists(measure);
				if(method != null)
					reference.put(measure,method);
			}
		}
		return reference;
	}

	/**
	 * Management tests are those whose TEST_MAPPING entry in the tester settings is
	 * EgManagementTest.
	 */
	public boolean isManagementTest() {
		boolean ret = false;
		String mappingVal = testerInfo.getValueFor("TEST_MAPPING",entity);
		if( mappingVal != null && mappingVal.equals("EgManagementTest")) ret = true;
		return ret;
	}

	public Method isDDMethodExists(String measure)
	{
		Class classes[] = null;
		String ddmethodName = measure+"_dd";
		// For management tests, a "yes" for entity:measure in eg_management.ini makes the measure
		// use the shared method Eg_Measurename_dd.
		if(isManagementTest())
		{
			IniFile ffif = new IniFile(new StringBuffer().append(EgInstallInfo.getInstallDir()).append("/agent/config/eg_management.ini").toString());
			String val = ffif.getValue("TEST_MEASURE_DD_MAPPING",entity+":"+measure);
			if(val != null && val.length() > 0)
			{
				if(val.equalsIgnoreCase("yes"))
				{
					ddmethodName = "Eg_Measurename_dd";
				}
			}
		}
		try
		{
			// Ten String parameters and an EgTest. This matches the eleven arguments built in
			// invokeDetailedDiagnosis, so a method with any other signature is not found.
			classes = new Class[]{Class.forName("java.lang.String"),Class.forName("java.lang.String"),Class.forName("java.lang.String"),Class.forName("java.lang.String"),Class.forName("java.lang.String"),Class.forName("java.lang.String"),Class.forName("java.lang.String"),Class.forName("java.lang.String"),Class.forName("java.lang.String"),Class.forName("java.lang.String"),Class.forName("EgTest")};
			if(!classMap.containsKey(entity)) return null;
			Method method = ((Class)classMap.get(entity)).getMethod(ddmethodName, classes);
			if( method != null)
			{
				return method;
			}
		}
		catch(Exception e)
		{
		}
		return null;
	}

	/**
	 * Returns true when diagnosis is disabled or no references exist, and false when the method or
	 * constructor is missing or the call throws. Each call creates a new _DD instance from the
	 * stored constructor.
	 */
	public boolean invokeDetailedDiagnosis(String testName,String key,String methodName) {

		if(testInfo.isDDDisabled(testName)) return true;

		// temp is the SID, meaning the text before the field separator, when s_info does not start
		// with the separator. It is used for the per-component disable check.
		String temp = null;
		if(!s_info.startsWith(EgConfigInfo.infoFieldSeparator)) {
			int ind = s_info.indexOf(EgConfigInfo.infoFieldSeparator);
			temp = s_info.substring(0,ind);
		}

		if(testInfo.isDDDisabled(reportingName,portNo,temp,testName))
			return true;

		boolean pass=false;
		Hashtable reference=new Hashtable();
		Object[] obj=null;
		try {
			// The diagnosis method receives the user's original info key when addValueToResultSet
			// had to sanitise it.
			String indexstr = s_site+""+siteAndInfoSeparator+""+s_info;
			String mapKey = (String)indexMap.get(indexstr);
			String info = null;
			if( mapKey == null)
				info = s_info;
			else {
				int pos = mapKey.indexOf(siteAndInfoSeparator);
				if (pos < 0) info = s_info;
				else info = mapKey.substring(pos + 1);
			}

			if(orgDDRefsMap.containsKey(testName)) {
				Method method;
				// The argument order must match the _DD method parameters: key, method name,
				// target host, reporting name, port, site, info, measurement host, test time,
				// state and this test.
				obj = new Object[] { key,methodName,targetHost,reportingName,portNo,s_site,info,measurementHost,testDateAndTime,state,this };
				reference = (Hashtable) orgDDRefsMap.get(testName);
				method  = (Method) reference.get(key);

				if (method == null) return false;

				if(objectMap.containsKey(testName)) {
					Constructor constructor = (Constructor)objectMap.get(testName);

					if ( constructor != null ) {
						Object obj1 = constructor.newInstance(testName);
						method.invoke(obj1,obj);
						pass = true;
					}
					else
						return false;
				}
				else
					return true;
			}
			else
				return true;

		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}
		return pass;
	}

	/**
	 * Appends one line, "date mode test: info", to the agent error file. Synchronisation is per
	 * instance, so one test's lines do not interleave.
	 */
	public synchronized void logToErrorFile(String mode, String testName, String info) {

		if(info == null)
			return;

		String newInfo = info;
		String dt = dateInfo.egetDate();
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(new FileWriter(EgConfigInfo.egAgentErrorFile,true));
		}
		catch (Exception e) {
			System.err.println("Cannot open log file ");
			return;
		}

		String outstr = new String(dt + " " + mode + " "
				+ testName + ": " + newInfo);

		writer.println(outstr);
		writer.close();
		writer = null;

	}

	/**
	 * The table is kept by reference and later handed to EgCorrectiveAction.
	 */
	public void putPreviousState(Hashtable fromAgent) {
		prevStates = fromAgent;
	}

	/**
	 * Stop the Test
	 *
	 */
	public void stopTest() {
	}

	public boolean isIpAddress(String ipAddress) {
		StringTokenizer st = new StringTokenizer(ipAddress,".");
		if( st.countTokens() != 4) return false;

		int countTokens = st.countTokens();
		for(int i=0;i<countTokens;i++) {
			try {
				int val = Integer.parseInt(st.nextToken());
				if( val > 255 || val < 0) return false;
			}
			catch(Exception ex) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Uses the first output line that has at least three tokens, "<00>" and "UNIQUE". Its first
	 * token is stripped of "<00>" and returned in lower case, unless it contains '~'. Without such
	 * a line the target host itself is returned.
	 */
	public String getNBTName(String targetHost) {
		EgUtilities egUtil = EgUtilities.createInstance();
		ArrayList list = null;
		String command = "nbtstat -A ";
		if(! isTargetIp)
			command = "nbtstat -a ";
		command = command + targetHost;
		list = egUtil.getExecOutputLines(command);

		String nbtName = targetHost;
		if(list == null) return nbtName;
		ArrayList outputList = null;
		// The first element of the command result is taken as the list of output lines.
		outputList = (ArrayList) list.get(0);
		if(outputList == null) return nbtName;

		int outputCount = outputList.size();
		if(outputCount <= 0) return nbtName;

		for(int i=0;i<outputCount;i++) {
			String temp = (String) outputList.get(i);
			if(temp == null || temp.length() == 0) continue;
			if(temp.equalsIgnoreCase("Name")) continue;
			if(temp.startsWith("-")) continue;

			StringTokenizer st = new StringTokenizer(temp);
			if( st.countTokens() >= 3 && temp.indexOf("<00>") > 0 &&
				temp.indexOf("UNIQUE") > 0) {
				nbtName = st.nextToken();
				if(nbtName.endsWith("<00>"))
					nbtName = nbtName.substring(0,nbtName.indexOf("<00>"));
				if(nbtName.indexOf("~") < 0)
					return nbtName.toLowerCase().trim();
			}
		}


		return nbtName;
	}

	/**
	 * With check, the earlier resolved name is restored first, so checkNbt only resolves again
	 * when none exists. The result is saved in realNbtName, while nbtName falls back to the target
	 * host for use.
	 */
	public void checkNbt(boolean check) {
		if (EgMainAgent.isUseIPForWinAgentless) {
			nbtName = targetHost;
			return;
		}

		if(!check) checkNbt();
		else {
			nbtName = realNbtName;
			checkNbt();
			realNbtName  = nbtName;
			if(nbtName == null)
				nbtName = targetHost;
		}
	}

	/**
	 * The name counts as valid when a remote "hostname" command returns a list of at least two
	 * elements whose first element is non-empty.
	 */
	public boolean checkValidNbt(String nbt) {
		boolean ret = false;
		ArrayList list = null;
		String cmd = "hostname";
		XCmdGeneric xcmd = new XCmdGeneric(nbt);
		list = xcmd.executeRemoteCommand(cmd);
		if(list == null || list.size() < 2) return ret;
		ArrayList output = (ArrayList)list.get(0);
		if(output == null || output.size() <= 0) return ret;

		return true;
	}

	/**
	 * Resolves once per instance, while nbtName is null. Order: a recent failure skips it, the
	 * shared nbtMap cache is reused, then nbtstat runs, then the name may be validated remotely.
	 * Both the name and targetHost are tried, and validation results are cached per host for 15
	 * minutes.
	 */
	public void checkNbt() {
		if (EgMainAgent.isUseIPForWinAgentless) {
			nbtName = targetHost;
			return;
		}

		if(nbtName == null) {
			Long lob = (Long) badNbts.get(targetHost);

			if(lob != null) {
				if(( System.currentTimeMillis() - lob.longValue()) < badNbtTimeOut) {
					return;
				}
			}

			if(targetHost == null) return;
			// Once one test has resolved a host, every other test for that host reuses the name
			// from nbtMap.
			if(nbtMap != null && nbtMap.containsKey(targetHost)) {
				nbtName = (String)nbtMap.get(targetHost);
				return;
			}
			String nb = getNBTName(targetHost);

			if( nb == null || nb.trim().length() == 0) {
				nbtName = null;
				return;
			}

			if(EgMainAgent.runNbtTest) {
				Vector sync = null;
				long curr = System.currentTimeMillis();
				Long lastTime = (Long) lastNbtCheckTime.get(targetHost);
				String nbVal = (String) lastNbtCheckVal.get(targetHost);
				// An empty cached value records a failed validation. Within 15 minutes it makes
				// the name null without running the remote command again.
				if(nbVal == null || lastTime == null || ( curr - lastTime.longValue()) >  EgConfigInfo.msecPerMin *15){
					// the name has to be checked again
					sync = (Vector)nbtSyncHash.get(targetHost);
					// Each host gets its own lock vector, created under nbtSync with a second
					// lookup, so only one thread validates a host at a time.
					if( sync == null) {
						synchronized(nbtSync) {
							if( sync == null) {
								sync = (Vector)nbtSyncHash.get(targetHost);

								if(sync == null) {
									sync = new Vector();
									nbtSyncHash.put(targetHost,sync);
								}
							}
						}
					}

					// After taking the host lock the cache is read again. A thread that waited
					// uses the value the first thread stored.
					synchronized(sync) {
						lastTime = (Long) lastNbtCheckTime.get(targetHost);
						nbVal = (String) lastNbtCheckVal.get(targetHost);
						if(nbVal != null && lastTime != null && ( curr - lastTime.longValue()) <=
							EgConfigInfo.msecPerMin *15){
							// checked meanwhile by another thread
							if( nbVal.length() == 0) {
								nbtName = null;
								return;
							}
							nb = nbVal;
						}
						else {
							// If the nbtstat name fails validation, the target host is tried. The
							// outcome is cached whether it succeeded or not.
							boolean nbtVal = checkValidNbt(nb);
							if(!nbtVal) {
								nb = targetHost;
								nbtVal = checkValidNbt(nb);
							}
							lastNbtCheckTime.put(targetHost,new Long(
								System.currentTimeMillis()));
							if(nbtVal) lastNbtCheckVal.put(targetHost,new String(nb));
							else lastNbtCheckVal.put(targetHost,new String(""));

							if( !nbtVal) {
								nbtName = null;
								return;
							}
						}
					}// end of synch
				}
				else {
					if( nbVal == null || nbVal.length() == 0) {
						nbtName = null;
						return;
					}
					else
						nb = nbVal;

				}
			}

			// The resolved name is published to the shared cache, and any earlier failure record
			// for the host is cleared.
			boolean passed = true;
			synchronized(nbtSync) {
				if( passed ) {
					nbtName = nb;
					nbtMap.put(targetHost,nbtName);
					badNbts.remove(targetHost);
				}
				else {
					System.out.println( "oooops ... NO NBT for "+targetHost+ " "+nb);
					badNbts.put(targetHost,new Long(System.currentTimeMillis()));
					nbtMap.remove(targetHost);
					nbtName = null;
				}
			}
		}
	}

	/**
	 * used to compare the instances of a table that has been stored and
	 * one which has been retrieved.
	 * @param one instances retrieved
	 * @param two instances stored
	 * @return true if the two instances are different
	 */
	public boolean diffInstances(String one[], String two[])
	{
		// Compares the arrays as sets: same length and every element present in the other. Order
		// and repeat counts are ignored, so [a,a,b] and [a,b,b] count as equal.
		boolean ret = false;
		if(one == null && two == null) return ret;
		if(one == null && two != null) return true;
		if(two == null && one != null) return true;


		if( one.length != two.length) return true;
		for(int i=0;i< one.length; i++)
		{
			boolean passed = false;
			for(int j=0;j< two.length;j++)
			{
				if(two[ j].equals(one[i]))
				{
					passed = true;
					break;
				}
			}
			if( !passed) return true;
		}

		for(int i=0;i< two.length; i++)
		{
			boolean passed = false;
			for(int j=0;j< one.length;j++)
			{
				if(one[ j].equals(two[i]))
				{
					passed = true;
					break;
				}
			}
			if( !passed) return true;
		}
		return false;
	}

	/**
	 * Pattern matching with * as wildcard.
	 * @param name string upon which the matching has to be done
	 * @param pattern actual pattern
	 * @return boolean value indicating wether the there is a match or not.
	 */
	private boolean pMatch(String name,String pattern) {
		// Splits the pattern at '*'. The name must start with the first piece unless the pattern
		// starts with '*', and end with the last piece unless the pattern ends with '*'. Then the
		// pieces must appear in order. Example: "disk*" matches "disk1" and "*tmp*" matches
		// "/var/tmp/x".
		boolean match = false;
		boolean start=false, end=false;
		if( !pattern.startsWith("*")) start=true;
		if( !pattern.endsWith("*")) end=true;

		StringTokenizer st = new StringTokenizer(pattern ,"*");
		int countTokens = st.countTokens();
		String tempname = new String(name);
		String sumString[] = new String[countTokens];
		// A pattern made only of '*' has no pieces and matches nothing.
		if ( countTokens<= 0 ) return false;
		for(int i=0 ;i<countTokens;i++) {
			sumString[i] = st.nextToken();
		}

		int cnt =0;
		if ( start && !tempname.startsWith(sumString[0])) return false;
		if ( end && !tempname.endsWith(sumString[countTokens-1])) return false;
		String subst = null;
		for( int i=0;i<countTokens;i++) {
			// A piece containing '.' is searched only up to its last '.'. For "a.log", "a" must be
			// found before the search moves past it.
			int pos = sumString[i].lastIndexOf(".");
			if( pos >= 0) subst = sumString[i].substring(0,pos);
			else subst = sumString[i];
			if ((pos = tempname.indexOf(subst)) == -1) return false;
			else match = true;
			int str = pos+subst.length();
			tempname = new String(tempname.substring(str));
		}
		return match;
	}

	/**
	 * Method to sleep the test for the given period
	 */
	public void suspendTestForPeriod( long period) {
		// Sleeps until the end time, sleeping again after interrupts or early wake-ups. Each sleep
		// lasts at least EgAgentCommon.minimumSleep, and a period of zero or less returns at once.
		long finalTime=System.currentTimeMillis()+ period;
		while( period >  0) {
			if ( period < EgAgentCommon.minimumSleep)
				period = EgAgentCommon.minimumSleep;
			try {
				Thread.currentThread().sleep(period);
			}
			catch(InterruptedException e) {}
			period =   finalTime - System.currentTimeMillis();
		}
	}

	/**
	 * checks for the zones on the machine and returns the list of running zones
	 * @return list of running zones
	 */
	protected ArrayList discoverRunningZones() {
		// Lists zones from "zoneadm list", except "global". It uses the first element of the
		// command result as output lines and needs at least two elements.
		ArrayList arrayList=new ArrayList();
		String command="zoneadm list";
		util = EgUtilities.createInstance();
		ArrayList response=util.getExecOutputLines(command);

 		if(response!=null && response.size()>=2) {
			ArrayList responseInfo = (ArrayList)response.get(0);

			if(responseInfo != null && responseInfo.size() !=0 ) {
				int size = responseInfo.size();
				String name=null;

				for(int index=0;index<size;index++) {
					name=(String)responseInfo.get(index); // process the output here.
					if(name!=null && name.length()!=0) {
						name=name.trim();
						if(!"global".equalsIgnoreCase(name))
							arrayList.add(name);
					}//end of if.
				} //end of for.
			} //end of if.
		} //end of if.

		util = null;
		return arrayList;
	}

	/**
	 * With zero places it rounds half away from zero to an integer: 2.5 gives "3" and -2.5 gives
	 * "-3".
	 */
	public  String round(double val, int places) {
		if ( places <= 0)
			return ""+(int)(val + ((val>0) ? 0.5:-0.5));
		String result="";
		if (val<0) {
 			result+='-';
			val=-val;
		}
		// Half a unit in the last place is added before truncation, so 1.005 with 2 places gives
		// "1.01" subject to double rounding.
		val+=(0.5*Math.pow(10.0,-places));
		long wholePart;
		if (val>=1.0) {
			wholePart=(long)val;
			result+=wholePart;
			val-=wholePart;
		} else
			result+='0';

		// Example: 3.14159 with 2 places becomes 3.14659 after the half-unit is added. The whole
		// part 3 is taken, then (1.14659 × 100) truncates to 114, whose last two digits give
		// "3.14". A value of 2.0 gives "2.00" the same way.
		if (val>0.0) {
			// the added 1.0 keeps the leading zeros of the fraction; its digit is dropped
			String fraction=""+(long)((val+1.0)*Math.pow(10.0,places));
			result+="."+fraction.substring(1);
		}

		// EgDbInfo.formatValue may reformat the text. A null or blank result keeps the string
		// built here.
		String tempResult=EgDbInfo.formatValue(result);
		if (tempResult!=null && tempResult.trim().length()!=0)
			return tempResult;
		else
			return result;
	}

	/**
	 * Makes the same three test- and component-level checks as updateAllResultSets, without the
	 * per-descriptor check.
	 */
	public boolean checkMaintenance() {
		boolean isMaintenance = maintenancePeriod.isItMaintenanceTime(entity, testDateAndTime);
		if(! isMaintenance )
			isMaintenance = maintenancePeriod.isItMaintenanceTime(testDateAndTime, reportingName, portNo, sid);
		if(! isMaintenance)
			isMaintenance = maintenancePeriod.isItMaintenanceTime(entity, testDateAndTime,reportingName,portNo,sid);
		return isMaintenance;
	}

	/**
	 * Reads space-separated hex octets as a big-endian number: "0x01 0x00" gives 1 × 256 + 0 =
	 * 256. Any parse error returns 0.
	 */
	public double OctetToInteger(String octetString) {
		double val = 0;
		StringTokenizer st;
		String octetString1;
		Integer retValue;
		int exp =0,decInt=0;
		try {
			st=new StringTokenizer(octetString," ");
			exp=st.countTokens();
			while(st.hasMoreTokens()) {
				decInt++;
				octetString1 = st.nextToken().trim();
				// Only the two characters after "0x" are used. Octets without the prefix are
				// parsed whole as hex.
				if(octetString1.startsWith("0x")) {
					int start =2, end =4;
					octetString1=octetString1.substring(start,end);
				}
				retValue=Integer.valueOf(octetString1,16);
				val=val+retValue.intValue()*Math.pow(256,exp-decInt);
			}
			return val ;
		}
		catch ( Exception e) {
			return 0;
		}
	}
	
	public static boolean isMatch(String line,String pattern){
		return EgUtilities.isMatch(line, pattern);
	}
	
	public static boolean isMatch(String line,String pattern,boolean caseSen){
		return EgUtilities.isMatch(line, pattern, caseSen);
	}
	
	public static boolean isPatternMatch(String line,String pattern){
		return EgUtilities.isMatch(line, pattern);
	}
	
	 /**
	  * Strings longer than size keep size-1 characters: "abcdef" with size 4 gives "abc".
	  */
	 public static String getValidValue(String source,int size) {
	    	if(source!= null && source.length()>size){
	    		source = source.substring(0, size-1);
	    	}
	    	return source;
	    }
	 
	 /**
	  * Creates a String array from index String
	  * @param index
	  * @return String[]
	  */
	 public String[] getSiteAndInfo(String index){
				// Splits at the first '#' into site and info. Returns null when there is no '#'.
				int pos=-1;
				String[] strings = new String[2];
				pos=index.indexOf(siteAndInfoSeparator);
				if(pos < 0) return null;
				strings[0]= index.substring(0,pos);
				strings[1]= index.substring(pos + 1);
				return strings;
			}

	 /**
	  * Reports values from eg_staticdata.ini instead of measuring, when STATIC_DATA has "true" or
	  * "yes" for "entity-reportingName". Both STATIC_DATA and DEBUG values must be present. It
	  * calls updateAllResultSets itself and returns whether a value was added.
	  */
	 protected boolean uploadStaticData1() {

		Object obj = null;
		StaticTestData staticData = null;
		String noInfoIndex = "NULL#+";
		String indexStr = null;
		String staticDataPath = EgInstallInfo.getInstallDir()+"/agent/config/eg_staticdata.ini";
		IniFile file = new IniFile(staticDataPath);

		// flag that marks tests whose measures come from eg_staticdata.ini
		String staticDataEnabled = file.getValue( "STATIC_DATA" , entity+"-"+reportingName );

		System.out.println("===================> staticDataEnabled ----     entity-reportingName is "+ entity+"-"+reportingName+"=======> "+ staticDataEnabled );

		String debugEnabledVal = file.getValue( "DEBUG" , entity );
		if( staticDataEnabled.equalsIgnoreCase("true") || staticDataEnabled.equalsIgnoreCase("yes")){
			if( debugEnabledVal.equalsIgnoreCase("true") || debugEnabledVal.equalsIgnoreCase("yes") )
				staticData = new StaticTestData(entity, reportingName, true);
			else
				staticData = new StaticTestData(entity, reportingName, false);
		}else{
			return false;
		}

		int numOfInfos = 0;
		// The data maps each measure name to a list of Double values, one per field. Each list
		// becomes the field values of one index.
		Hashtable hasht = staticData.getMeasureData();
		if(hasht != null && hasht.size()>0) {
			boolean valueAdded = false;
			Set keySet = hasht.keySet();
			Iterator iter = keySet.iterator();
			String measureName = null;

			while(iter.hasNext()) {
				measureName = (String)iter.next();
				indexStr = "NULL#+"+measureName;

				// OraProcessTest uses the measure name itself as the full index, without the
				// "NULL#+" prefix.
				if(entity.equalsIgnoreCase("OraProcessTest"))
					indexStr = measureName;

				ArrayList list = (ArrayList)hasht.get(measureName);

				// A "NO-INFO" entry is reported under "NULL#+" and ends the upload at once.
				// Entries not reached yet are ignored.
				if(measureName.equals("NO-INFO")){
					for( int i=0; i < list.size(); i++) {
						addValueToResultSet(noInfoIndex, i , ((Double)list.get(i)).doubleValue());
					}
					updateAllResultSets();
					return true;
				}else{
					for( int i=0; i < list.size(); i++) {
						addValueToResultSet(indexStr, i , ((Double)list.get(i)).doubleValue());
						valueAdded = true;
					}
				}
			}
			// One update closes the cycle for all the indexes added above.
			updateAllResultSets();
			return valueAdded;
		}
		return false;
	}

}
