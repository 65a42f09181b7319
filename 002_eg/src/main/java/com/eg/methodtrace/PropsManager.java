/*
 * Holds the tracing engine's configuration as process-wide static state: a Properties table of raw
 * string values, plus typed fields and maps that the rest of the engine reads through getters. At
 * startup, loadDefaults seeds the table and loadPropsFile overlays btmOther.props, once
 * initFilePaths has set its path. loadFromProps then parses the stored values into the typed
 * fields and pushes settings to PatternRegistry, ThreadStats and CustomPointCutRegistry. Later,
 * updateFromAgent reads a positional list sent by the agent and compares each entry with the
 * stored string through the update helpers. It calls the matching applier only for values that
 * changed. Per-pattern slow and stalled thresholds are parsed into four maps, and lookups fall
 * back to the global thresholds.
 */
package com.eg.methodtrace;

import com.eg.jtm.log.AgentLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Every member is static, so all callers share one set of settings.
 */
public class PropsManager {

	public static final String separator = " @ ";

	/**
	 * Fallback for the four per-period URL limits when a value cannot be parsed as an int.
	 */
	private static final int defaultCount = 10;
	private static int maxSlowUrls = defaultCount;
	private static int maxErrorUrls = defaultCount;
	private static int maxHealthyUrls = defaultCount;
	private static int maxStalledUrls = defaultCount;
	/**
	 * Method and SQL execution cutoffs in milliseconds. updateMethodCutoff and updateSqlCutoff
	 * replace them and fall back to these same numbers on a parse failure.
	 */
	private static double methodCutoff = 250;
	private static double sqlCutoff = 10;
	private static boolean healthyTrace = false;

	public static String propsDir = "";
	public static int btmPort = -1;
	public static int previousPort = -1;

	public static boolean designatedAgentOnly = false;

	public static boolean portChanged = false;
	public static boolean measurePeriodChanged = false;

	public static boolean designatedAgentPending = false;

	/**
	 * Global slow-URL threshold in milliseconds. It is the fallback for per-pattern slow lookups
	 * and one operand of traceEnd. A parse failure in updateSlowThreshold sets 3000, not this
	 * initial 4000.
	 */
	private static double slowThreshold = 4000;

	/**
	 * Measure period in milliseconds. It stays 0 until updateMeasurePeriod first runs, so that
	 * first call always counts as a change and schedules the snapshot taker.
	 */
	private static long measurePeriod;

	/**
	 * Ten measure periods in milliseconds, set together with measurePeriod; it stays 0 before the
	 * first period arrives.
	 */
	public static long switchoverCutoff;



	/**
	 * updateExcludeChars clears and refills this same Vector, and getExcludeChars hands it out
	 * directly, so holders see later updates in place.
	 */
	private static Vector excludedChars = new Vector(); // to exclude the urlnames with this chars 

	/**
	 * Twelve names, the last three being the CPU, block and wait timings. Only the array length is
	 * read here, through totalCount.
	 */
	private static final String[] statusNames = {"ALL_URLS", "SLOW_URLS", "ERROR_URLS",
		"STALLED_URLS", "SQL", "FIRST_ALL", "FIRST_SLOW", "FIRST_ERROR", "FIRST_STALLED",
		"CPU_TIME","BLOCK_TIME","WAIT_TIME"};

	/**
	 * 12 minus 3 gives 9 until updateFromAgent sees a list carrying a CPU value, when it becomes
	 * 12. It returns to 9 for a list of 26 or fewer entries.
	 */
	private static int totalCount = statusNames.length-3;

	public static InetAddress designatedAgent;

	/**
	 * Raw string form of every setting, keyed by the *_KEY constants and a few literal keys. The
	 * update helpers compare new values against it, so it must hold the last applied value for
	 * change detection to work.
	 */
	private static Properties properties = new Properties();
	private static boolean enabled = true;
	private static boolean btmActive = false;
	private static int slowCheckCount = 3;
	public static int lazyTimePeriod = 180;

	private static long maxPojoTraceCount = 1000;
	private static long maxTraceTime = 10 * 1000;// Default : 10 * 1000 millisec
	/**
	 * Starts at maxTraceTime alone. recalcTraceEnd adds the slow threshold, giving 10000 + 4000 =
	 * 14000 ms with the defaults.
	 */
	private static long traceEnd = maxTraceTime; //SlowThreshold(millisec) + maxTraceTime(millisec) 
	private static long maxSqlTraceCount = 500;

	/**
	 * updateExceptionLines keeps -1 as given and raises any other value under 10 to 10.
	 */
	private static int maxExceptionLines = 10;

	private static int ddPerRequest = 100;
	private static long ddCollectionTime = 300000;// Default  : 5 minutes
	private static double sqlExecCutoffMs = 250;

	public static final String STALLED_THRESHOLD_PERIOD_KEY = "STALLED_THRESHOLD_PERIOD"; 
	/**
	 * Global stalled threshold, the fallback for per-pattern stalled lookups.
	 */
	private static long stalledThreshold = 60000;//60 seconds in msec..

	/**
	 * Parsed from Monitoring_Mode; an unparsable or null value resets it to 1.
	 */
	private static int monitoringMode = 1;
	private static final String MAX_POJO_CALL_TRACE_COUNT_KEY = "MAX_POJO_CALL_TRACE_COUNT";
	private static final String MAX_POJO_CALL_TRACE_TIME_KEY = "MAX_POJO_CALL_TRACE_TIME";
	private static final String MAX_SQL_QUERY_COUNT_KEY = "MAX_SQL_QUERY_COUNT";
	private static final String CHARS_TO_EXCLUDE_KEY = "Chars_TO_Exclude";
	private static final String IGNORE_EXCEPTIONS_KEY = "IGNORE_EXCEPTIONS";
	private static final String INCLUDE_EXCEPTIONS_KEY = "INCLUDE_EXCEPTIONS";
	private static final String MAX_EXCEPTION_TRACE_LINE_COUNT_KEY = "MAX_EXCEPTION_TRACE_LINE_COUNT";
	private static final String MAX_DD_QUERY_COUNT_PER_REQUEST_KEY = "MAX_DD_QUERY_COUNT_PER_REQUEST";
	private static final String MAX_FLOW_TEST_TIME_OUT_PERIOD_KEY = "MAX_FLOW_TEST_TIME_OUT_PERIOD";
	private static final String MAX_POINTCUT_LIMIT_KEY = "MAX_POINTCUT_LIMIT";
	private static final String RECURSION_TRACE_LIMIT_KEY = "RECURSION_TRACE_LIMIT";
	private static final String SHOW_CALLGRAPH_IN_LOG_KEY = "SHOW_CALLGRAPH_IN_LOG";

	private static final String MONITORING_MODE_KEY = "Monitoring_Mode";
	private static final String MAX_URL_SEGMENTS_KEY = "Max_URL_Segments";
	private static final String EXCLUDED_PATTERNS_KEY = "Excluded_Patterns";
	private static final String MANUAL_EXCLUDED_PATTERNS_KEY = "Manual_Excluded_Patterns";
	private static final String SLOW_URL_THRESHOLD_KEY = "Slow_URL_Threshold";
	private static final String STALLED_URL_THRESHOLD_KEY = "Stalled_URL_Threshold";
	private static final String METHOD_EXEC_CUTOFF_KEY = "Method_Exec_CutOff";
	private static final String SQL_EXEC_CUTOFF_KEY = "SQL_Exec_CutOff";
	private static final String MAX_SLOW_URLS_KEY = "Max_Slow_URLs_Per_Test_Period";
	private static final String MAX_ERROR_URLS_KEY = "Max_Error_URLs_Per_Test_Period";
	private static final String MAX_HEALTHY_URLS_KEY = "Max_Healthy_URLs_Per_Test_Period";
	private static final String MAX_STALLED_URLS_KEY = "Max_Stalled_URLs_Per_Test_Period";
	private static final String HEALTHY_URL_TRACE_KEY = "Healthy_URL_Trace";
	private static final String MEAS_PERIOD_KEY = "egMeasPeriod";
	private static final String URL_PATTERNS_KEY = "URL_Patterns";
	private static final String MAX_AUTO_GROUPED_URLS_KEY = "MAX_AUTO_GROUPED_URLS";
	private static final String MAX_MANUAL_GROUPED_URLS_KEY = "MAX_MANUAL_GROUPED_URLS";
	/**
	 * Used both as the seeded property value and as the fallback when the auto or manual grouping
	 * limit is zero, negative or unparsable.
	 */
	private static final int DEFAULT_GROUP_LIMIT = 50;
	private static int maxAutoGrouped = DEFAULT_GROUP_LIMIT;
	private static int maxManualGrouped = DEFAULT_GROUP_LIMIT;

	private static final String HTTP_STATUS_CODE_KEY = "HTTP_STATUS_CODE";
	private static final String HTTP_COOKIES_KEY = "HTTP_COOKIES";
	private static final String HTTP_HEADERS_KEY = "HTTP_HEADERS";
	private static boolean httpStatusEnabled = false;
	private static boolean httpHeadersEnabled = false;
	private static boolean httpCookiesEnabled = false;
	private static final int defaultCookieTtl = 120;
	private static int cookieExpiry = defaultCookieTtl;
	private static final String COOKIE_EXPIRY_KEY="COOKIE_EXPIRY";

	/**
	 * Trimmed names in first-seen order. Lookups use List.contains, so matching is exact and
	 * case-sensitive.
	 */
	private static ArrayList ignoredExceptions = new ArrayList();
	private static ArrayList includedExceptions = new ArrayList();
	/**
	 * updatePointcutLimit only lets values above 100 replace this limit. The recursion limit below
	 * accepts any int.
	 */
	private static int pointcutLimit = 1000;
	private static int recursionTraceLimit = 1000;
	private static boolean callGraphEnabled = false;

	//RUM specific props keys and data..
	private static final String RUMFLAG_KEY = "RUMFLAG";
	/**
	 * Set from the RUMFLAG property on the first loadFromProps call only; rumFlagLoaded stops
	 * later loads from changing it.
	 */
	private static boolean rumFlag = false;
	private static final String RUM_SCRIPT_KEY = "RUM_SCRIPT";
	private static final String RUM_EXCLUDE_URL_PATTERN_KEY = "Rum_Exclude_Url_Pattern";
	private static final String RUM_INCLUDE_URL_PATTERN_KEY = "Rum_Include_Url_Pattern";
	/**
	 * Replaced on every loadExtraProps call with the RUM_SCRIPT property, so it becomes null when
	 * the key is absent.
	 */
	public static String rumScript = null;
	private static boolean rumFlagLoaded = false;
	/**
	 * Both RUM URL lists are rebuilt by parseUrlList on each loadExtraProps call. Their order
	 * comes from a HashSet, not from the configuration text.
	 */
	private static ArrayList<String> rumExcludeUrls = new ArrayList<String>();
	private static ArrayList<String> rumIncludeUrls = new ArrayList<String>();

	//CPU_TIME props key and attributes...
	private static final String TRACK_CPU_TIME_KEY = "TRACK_CPU_TIME";	
	private static final String TRACK_BLOCKED_WAITED_TIME_KEY = "TRACK_BLOCKED_WAITED_TIME";
	
	/**
	 * Set to true when updateFromAgent finds a CPU value other than "-" at index 26.
	 */
	private static boolean v63Agent = false;

	/**
	 * Comma-separated wildcard list seeded as both the auto and the manual exclude patterns. It is
	 * stored as is here; dedupeList only applies to lists sent by the agent.
	 */
	private static final String staticExcludePatterns = "*.ttf,*.otf,*.woff,*.woff2,"+
			"*.eot,*.cff,*.afm,*.lwfn,*.ffil,*.fon,*.pfm,*.pfb,*.std,*.pro,*.xsf,*.jpg,"+
			"*.jpeg,*.jpe,*.jif,*.jfif,*.jfi,*.jp2,*.j2k,*.jpf,*.jpx,*.jpm,*.jxr,*.hdp,"+
			"*.wdp,*.mj2,*.webp,*.gif,*.png,*.apng,*.mng,*.tiff,*.tif,*.xbm,*.bmp,*.dib,"+
			"*.svg,*.svgz,*.mpg,*.mpeg,*.mpeg2,*.avi,*.wmv,*.mov,*.rm,*.ram,*.swf,*.flv,"+
			"*.ogg,*.webm,*.mp4,*.ts,*.mid,*.midi,*.rm,*.ram,*.wma,*.aac,*.wav,*.ogg,"+
			"*.mp3,*.mp4,*.css,*.js,*.ico,*.cur,/egurkha*";

	// BTM starts in the disabled state
	static {
		// This runs during class initialisation, before the fields declared below the block are
		// assigned. disable must therefore touch only the flags declared above it.
		disable();
	}

	public static File btmLogFile;
	public static File btmOtherFile;

	public static String btmLogPath;


	public static String btmOtherPath;

	public static Hashtable<String,String> patternValues = new Hashtable<String,String>();
	public static Hashtable<String,String> otherValues = new Hashtable<String,String>();

	public static Vector excludedPatterns = new Vector();
	public static Vector manualExcludedPatterns = new Vector();

	/**
	 * Per-pattern thresholds in milliseconds, filled by parseAutoThresholds and
	 * parseKeyThresholds. Entries are added or overwritten but never removed here, and a missing
	 * name falls back to the global threshold.
	 */
	private static Hashtable<String,Double> autoSlowThresholds = new Hashtable<String,Double>();
	private static Hashtable<String,Double> autoStalledThresholds = new Hashtable<String,Double>();
	private static Hashtable<String,Double> keySlowThresholds = new Hashtable<String,Double>();
	private static Hashtable<String,Double> keyStalledThresholds = new Hashtable<String,Double>();

	/**
	 * Seeds a value for each setting that updateFromAgent and loadFromProps read. It must run
	 * before loadPropsFile, because put overwrites and the file's values would otherwise be lost.
	 * RUMFLAG, RUM_SCRIPT, the RUM URL patterns, LazyTimePeriod, SHOW_CALLGRAPH_IN_LOG, Debug,
	 * BTM_Port and Designated_Agent get no default, so they exist only if the file supplies them.
	 */
	static void loadDefaults(){
		try{
			properties.put(MONITORING_MODE_KEY  , "1");
			properties.put(MAX_URL_SEGMENTS_KEY, "3");

			properties.put(EXCLUDED_PATTERNS_KEY, staticExcludePatterns);

			properties.put(SLOW_URL_THRESHOLD_KEY, "4000.0");
			properties.put(STALLED_URL_THRESHOLD_KEY,"60000.0");
			properties.put(METHOD_EXEC_CUTOFF_KEY  , "250.0");
			properties.put(SQL_EXEC_CUTOFF_KEY , "10.0");
			properties.put(MAX_SLOW_URLS_KEY      , "10");
			properties.put(MAX_ERROR_URLS_KEY     , "10");
			properties.put(MAX_STALLED_URLS_KEY   , "10");
			properties.put(MAX_HEALTHY_URLS_KEY   , "10");
			properties.put(HEALTHY_URL_TRACE_KEY  , "false");
			// Seconds; updateMeasurePeriod turns 300 into 300000 ms.
			properties.put(MEAS_PERIOD_KEY        , "300");

			//Manual Exclude patterns key
			properties.put(MANUAL_EXCLUDED_PATTERNS_KEY, staticExcludePatterns);
			//URL patterns key..
			properties.put(URL_PATTERNS_KEY, "None");
			properties.put(MAX_POJO_CALL_TRACE_COUNT_KEY, "1000");
			// Seconds, not milliseconds; setMaxTraceTime multiplies the value by 1000.
			properties.put(MAX_POJO_CALL_TRACE_TIME_KEY, "10");
			properties.put(RECURSION_TRACE_LIMIT_KEY, "1000");
			properties.put(MAX_POINTCUT_LIMIT_KEY, "1000");
			properties.put(MAX_EXCEPTION_TRACE_LINE_COUNT_KEY, "10");
			// updateIncludeExceptions gives "None" no special meaning, so it is stored as a
			// literal exception name; the same holds for IGNORE_EXCEPTIONS.
			properties.put(INCLUDE_EXCEPTIONS_KEY, "None");
			properties.put(IGNORE_EXCEPTIONS_KEY, "None");
			// The Java literal is a single backslash, which becomes a one-entry exclude list.
			properties.put(CHARS_TO_EXCLUDE_KEY, "\\");
			properties.put(MAX_AUTO_GROUPED_URLS_KEY, String.valueOf(DEFAULT_GROUP_LIMIT));
			properties.put(MAX_MANUAL_GROUPED_URLS_KEY, String.valueOf(DEFAULT_GROUP_LIMIT));
			properties.put(MAX_SQL_QUERY_COUNT_KEY, "500");
			properties.put(HTTP_STATUS_CODE_KEY, "false");
			properties.put(HTTP_COOKIES_KEY, "false");
			properties.put(HTTP_HEADERS_KEY, "false");
			properties.put(TRACK_CPU_TIME_KEY, "false");
			properties.put(TRACK_BLOCKED_WAITED_TIME_KEY, "false");
			
			new TimeZoneTracker();
		}
		catch(TrackerError te){}
	}

	/**
	 * Properties.load merges the file into the table: keys in btmOther.props replace the seeded
	 * defaults, and keys absent from the file keep them. btmOtherPath must already be set by
	 * initFilePaths. A missing file is logged and leaves the defaults in place.
	 */
	static void loadPropsFile(){
		try {
			FileInputStream fis = new FileInputStream(btmOtherPath);
			BufferedInputStream bis = new BufferedInputStream(fis);
			properties.load(bis);
			AgentLogger.logger.info("Using the following parameters from file " 
					+ btmOtherPath);
			AgentLogger.logger.info(properties.toString());
		}
		catch (FileNotFoundException fne) {
			AgentLogger.logger.error(" BTM props file not found." , fne);
		}
		catch (IOException e) {
			AgentLogger.logger.error(" IOException while trying to read from BTM "
					+ "props file ", e);
		}

	}

	/**
	 * Each value has the form "stalled/slow" and is split at the first slash; for example,
	 * "60000/4000" stores stalled 60000.0 and slow 4000.0 under the pattern name. A value without
	 * a slash, or one that starts with a slash, is skipped silently. If a part fails to parse, as
	 * in "60000/4000/5", the failure is logged and neither map is updated for that name.
	 */
	static void parseAutoThresholds(Hashtable thresholds) {

		Iterator iterator = thresholds.keySet().iterator();
		String patternName = null;
		String threshold = null;
		Double stalledValue,slowValue;
		while(iterator.hasNext()) {
			patternName = (String)iterator.next();
			threshold = (String)thresholds.get(patternName);
			int index = threshold.indexOf("/");

			// index>0 also rejects a leading slash, which would leave the stalled part empty.
			if(index>0) {
				String stalled = threshold.substring(0,index);  
				String slow = threshold.substring(index+1);
				try {
					stalledValue = Double.parseDouble(stalled);
					slowValue	= Double.parseDouble(slow);
					autoSlowThresholds.put(patternName,slowValue);
					autoStalledThresholds.put(patternName,stalledValue);
				}
				catch(NumberFormatException e) {
					AgentLogger.logger.warn("Invalid threshold for the pattern : "+patternName
							+" & Value :"+stalled+","+slow);
					AgentLogger.logger.warn(""+e);
				}
			}
		}
		AgentLogger.logger.info("Thresholds for Auto Patterns - Slow    :"+autoSlowThresholds);
		AgentLogger.logger.info("Thresholds for Auto Patterns - Stalled :"+autoStalledThresholds);

	}

	/**
	 * Uses the same "stalled/slow" format and skipping rules as parseAutoThresholds, but fills the
	 * key-pattern maps that are read when isKeyTransaction is true.
	 */
	static void parseKeyThresholds(Hashtable thresholds) {

		Iterator iterator = thresholds.keySet().iterator();
		String patternName = null;
		String threshold = null;
		Double stalledValue,slowValue;
		while(iterator.hasNext()) {
			patternName = (String)iterator.next();
			threshold = (String)thresholds.get(patternName);
			int index = threshold.indexOf("/");
			
			if(index>0) {
				String stalled = threshold.substring(0,index);  
				String slow = threshold.substring(index+1);
				try {
					stalledValue = Double.parseDouble(stalled);
					slowValue	= Double.parseDouble(slow);
					keySlowThresholds.put(patternName,slowValue);
					keyStalledThresholds.put(patternName,stalledValue);
				}
				catch(NumberFormatException e) {
					AgentLogger.logger.warn("Invalid threshold for the pattern : "+patternName
							+" & Value :"+stalled+","+slow);
				}
			}
		}
		AgentLogger.logger.info("Thresholds for Key Patterns - Slow    :"+keySlowThresholds);
		AgentLogger.logger.info("Thresholds for Key Patterns - Stalled :"+keyStalledThresholds);

	}
	/**
	 * Refresh BTM props with settings sent by the agent.
	 * If any value is different, it is stored and the
	 * method that deals with that setting is called.
	 */
	static void updateFromAgent(ArrayList paramsList,String testName) {

		AgentLogger.logger.info("Received props from agent: " + paramsList + " from " + testName);

		String value;

		// A BusinessTransTest list carries the auto-grouping settings at indexes 1, 2 and 21. Any
		// other test name carries the manual URL patterns, manual exclude patterns and manual
		// grouping limit there instead.
		boolean propsFromBtmConfigTest = false; 

		if(testName.equals("BusinessTransTest")) {
			propsFromBtmConfigTest = true;
		}

		int size = paramsList.size();

		// Positions 0 to 22 of paramsList are always read, so a list shorter than 23 throws
		// IndexOutOfBoundsException before this method finishes; indexes 23, 24 and 25 are read
		// inside try blocks and are optional.
		int trackIndex = 26; // Index of CPU_TIME prop value for version above 6.3. 
		value = (String) paramsList.get(0);// Updating Monitoring_Mode value from manager...
		if (updateIntProp(MONITORING_MODE_KEY, value)) {
			updateMonitoringMode(value);
		}

		if(propsFromBtmConfigTest){
			value = (String) paramsList.get(1);// getting  second argument from list..
			// The value is stored and applied only when the parsed int is 0 or more and differs
			// from the stored one.
			if(updateIntProp(MAX_URL_SEGMENTS_KEY, value)) {
				PatternRegistry.setTopNLimit(value);
			}
		}
		else{
			value = (String) paramsList.get(1);
			String patterns = value;
			// The stored string is the filtered list, which keeps only entries with exactly one
			// colon (or "None"), while configurePatterns receives the raw list. If no entry passes
			// the filter, updateStringProp rejects the empty result and the patterns are not
			// reconfigured.
			if (updateStringProp(URL_PATTERNS_KEY, filterUrlPatterns(patterns, true))) {
				PatternRegistry.configurePatterns(patterns);			                	   
			}
			// This runs on every call, even when the patterns did not change. "none" in any case
			// disables pattern matching, any other non-blank text enables it, and blank or null
			// leaves the state alone.
			if( (patterns != null ) && (patterns.trim().length() > 0) ) {
				if(patterns.equalsIgnoreCase("none")) {
					PatternRegistry.setEnabled(false);
				}
				else {
					PatternRegistry.setEnabled(true);
				}
			}

		}
		if(propsFromBtmConfigTest) {
			value = (String) paramsList.get(2);
			// The comparison uses the de-duplicated list, so a resend that only adds repeats
			// counts as no change. The setter still receives the raw string.
			if (updateStringProp(EXCLUDED_PATTERNS_KEY, dedupeList(value))) {
				PatternRegistry.setPatternFilter(value);
			}
		}
		else {
			value = (String) paramsList.get(2);
			if (updateStringProp(MANUAL_EXCLUDED_PATTERNS_KEY, dedupeList(value))) {
				PatternRegistry.setUrlFilter(value);
			}
		}
		value = (String) paramsList.get(3);
		// updateSlowThreshold also recomputes traceEnd, so a new threshold lengthens or shortens
		// the trace window at once.
		if (updateDoubleProp(SLOW_URL_THRESHOLD_KEY, value)) {
			updateSlowThreshold(value);
		}
		value = (String) paramsList.get(4);
		if (updateDoubleProp(STALLED_URL_THRESHOLD_KEY, value)) {
			updateStalledThreshold(value);
		}
		value = (String) paramsList.get(5);
		if (updateDoubleProp(METHOD_EXEC_CUTOFF_KEY, value)) {
			updateMethodCutoff(value);
		}
		value = (String) paramsList.get(6);
		if (updateDoubleProp(SQL_EXEC_CUTOFF_KEY, value)) {
			updateSqlCutoff(value);
		}
		value = (String) paramsList.get(7);
		if (updateIntProp(MAX_SLOW_URLS_KEY, value)) {
			updateMaxSlow(value);
		}
		value = (String) paramsList.get(8);	
		if (updateIntProp(MAX_ERROR_URLS_KEY, value)) {
			updateMaxError(value);
		}
		value = (String) paramsList.get(9);	
		if (updateIntProp(MAX_HEALTHY_URLS_KEY, value)) {
			updateMaxHealthy(value);
		}
		value = (String) paramsList.get(10);
		if (updateIntProp(MAX_STALLED_URLS_KEY, value)) {
			updateMaxStalled(value);
		}
		value = (String) paramsList.get(11);
		if (updateStringProp(HEALTHY_URL_TRACE_KEY, value)) {
			setHealthyTracing(value);
		}
		value = (String) paramsList.get(12);
		// The agent sends seconds here; a change reschedules the snapshot taker through
		// updateMeasurePeriod.
		if (updateLongProp(MEAS_PERIOD_KEY, value)) {
			updateMeasurePeriod(value);
		}
		value = (String) paramsList.get(13);
		if (updateLongProp(MAX_POJO_CALL_TRACE_COUNT_KEY, value)) {
			setMaxPojoTraceCount(value);
		}
		value = (String) paramsList.get(14);
		// The value is checked as an int but applied as seconds, so "10" becomes 10000 ms and
		// traceEnd is recalculated.
		if (updateIntProp(MAX_POJO_CALL_TRACE_TIME_KEY, value)) {
			setMaxTraceTime(value);
		}
		value = (String) paramsList.get(15);
		// updateLongProp accepts values beyond the int range, but updateRecursionLimit parses an
		// int and falls back to 1000 for them, for example for "3000000000".
		if (updateLongProp(RECURSION_TRACE_LIMIT_KEY, value)) {
			updateRecursionLimit(value);
		}
		value = (String) paramsList.get(16);
		if (updateLongProp(MAX_POINTCUT_LIMIT_KEY, value)) {
			updatePointcutLimit(value);
		}
		value = (String) paramsList.get(17);
		if (updateIntProp(MAX_EXCEPTION_TRACE_LINE_COUNT_KEY, value)) {
			updateExceptionLines(value);
		}   
		value = (String) paramsList.get(18);
		if (updateStringProp(INCLUDE_EXCEPTIONS_KEY, value)) {
			updateIncludeExceptions(value);
		}   
		value = (String) paramsList.get(19);
		if (updateStringProp(IGNORE_EXCEPTIONS_KEY, value)) {
			updateIgnoreExceptions(value);
		} 

		value = (String) paramsList.get(20);
		if (updateStringProp(CHARS_TO_EXCLUDE_KEY, value)) {
			updateExcludeChars(value);// exclude the urlnames with config chars
		} 

		if(propsFromBtmConfigTest) {
			value = (String) paramsList.get(21);
			if (updateIntProp(MAX_AUTO_GROUPED_URLS_KEY, value)) {
				updateAutoGrouped(value);
			}
		}
		else {
			value = (String) paramsList.get(21);
			if (updateIntProp(MAX_MANUAL_GROUPED_URLS_KEY, value)) {
				updateManualGrouped(value);
			}
		}
		value = (String) paramsList.get(22);
		// updateIntProp rejects negative values here, so the Math.abs in setMaxSqlTraceCount only
		// affects values loaded from the file.
		if (updateIntProp(MAX_SQL_QUERY_COUNT_KEY, value)) {
			setMaxSqlTraceCount(value);
		}
		// Each optional HTTP flag has its own try block, so a short list skips the missing flags
		// without affecting the others. The stored property keeps its earlier value whatever the
		// log text says.
		try{
			value = (String) paramsList.get(23);
			if (updateStringProp(HTTP_STATUS_CODE_KEY, value)) {
				updateHttpStatus(value);
			} 
		}
		catch(Exception e){
			AgentLogger.logger.warn("Problem while getting value for HTTP_STATUS_CODE , Assigning default value of \"false\"");
		}
		try{
			value = (String) paramsList.get(24);
			if (updateStringProp(HTTP_COOKIES_KEY, value)) {
				updateHttpCookies(value);
			} 
		}
		catch(Exception e){
			AgentLogger.logger.warn("Problem while getting value for HTTP_COOKIES , Assigning default value of \"false\"");
		}
		try{
			value = (String) paramsList.get(25);
			if (updateStringProp(HTTP_HEADERS_KEY, value)) {
				updateHttpHeaders(value);
			}
		}
		catch(Exception e){
			AgentLogger.logger.warn("Problem while getting value for HTTP_HEADERS , Assigning default value of \"false\"");
		}
		//CPU details updated for Agent version 6.3 or higher
		if(size > trackIndex) {			
			int paramIndex = trackIndex;
			try{
				value = (String) paramsList.get(paramIndex);
				// A "-" leaves totalCount and the summary arrays as they were. "-" is still stored
				// and passed to setCpuTimeEnabled when it differs from the stored value.
				if(!value.equalsIgnoreCase("-")) {
					v63Agent = true;// Checking Agent Version based on the valid value of CPU time
					// Grows to all 12 status names. padSummaryValues runs on every such call, not
					// only the first.
					totalCount = statusNames.length;//Including CPU,Block and wait time realted count to the array size
					URLPatternMeasure.padSummaryValues();
					AgentLogger.logger.info("eG Agent Version is 6.3 or higher !!!.");
				}
				if (updateStringProp(TRACK_CPU_TIME_KEY, value)) {
					ThreadStats.setCpuTimeEnabled(value);
				} 
			}
			catch(Exception e){
				AgentLogger.logger.warn("Problem while getting value for TRACK_CPU_TIME , Assigning default value of \"false\"");
			}
			paramIndex++;
			try{
				value = (String) paramsList.get(paramIndex);
				if (updateStringProp(TRACK_BLOCKED_WAITED_TIME_KEY, value)) {
					ThreadStats.setContentionEnabled(value);
				} 
			}
			catch(Exception e){
				AgentLogger.logger.warn("Problem while getting value for TRACK_BLOCKED_WAITED_TIME , Assigning default value of \"false\"");
			}
			
			
		}// Agent version less than 6.3
		else{
			AgentLogger.logger.info("eG Agent Version is less than 6.3 !!!.");
			// A list of 26 or fewer entries brings totalCount back to 9 and trims the summary
			// values.
			totalCount = statusNames.length-3;//WHen on older version Agent,No need for CPU/BLOCK/WAIT related details.
			URLPatternMeasure.trimSummaryValues();
		}
		
		// Empties the caller's list. This is skipped when an earlier mandatory read throws.
		paramsList.clear();
	}

	/**
	 * Applies every stored value it reads to the typed fields and collaborators without change
	 * detection, so it can run again after the table changes. URL_Patterns and
	 * Manual_Excluded_Patterns are not forwarded here; only the auto exclude list reaches
	 * PatternRegistry. A TrackerError from any step silently stops the remaining steps.
	 */
	static void loadFromProps(){
		try{
			//Setting Monitoring_Mode value from props file (btmOther.props).
			String modeProp = properties.getProperty(MONITORING_MODE_KEY);
			updateMonitoringMode(modeProp);
			PatternRegistry.setTopNLimit(properties.getProperty(MAX_URL_SEGMENTS_KEY));
			PatternRegistry.setPatternFilter(properties.getProperty(EXCLUDED_PATTERNS_KEY));
			updateSlowThreshold(properties.getProperty(SLOW_URL_THRESHOLD_KEY));
			updateStalledThreshold(properties.getProperty(STALLED_URL_THRESHOLD_KEY));
			updateMethodCutoff(properties.getProperty(METHOD_EXEC_CUTOFF_KEY));
			updateSqlCutoff(properties.getProperty(SQL_EXEC_CUTOFF_KEY));
			updateMaxSlow(properties.getProperty(MAX_SLOW_URLS_KEY));
			updateMaxError(properties.getProperty(MAX_ERROR_URLS_KEY));
			updateMaxHealthy(properties.getProperty(MAX_HEALTHY_URLS_KEY));
			updateMaxStalled(properties.getProperty(MAX_STALLED_URLS_KEY));
			setHealthyTracing(properties.getProperty(HEALTHY_URL_TRACE_KEY));
			// The stored value is in seconds and is converted to milliseconds.
			updateMeasurePeriod(properties.getProperty(MEAS_PERIOD_KEY));
			setMaxPojoTraceCount(properties.getProperty(MAX_POJO_CALL_TRACE_COUNT_KEY));
			setMaxTraceTime(properties.getProperty(MAX_POJO_CALL_TRACE_TIME_KEY));
			setMaxSqlTraceCount(properties.getProperty(MAX_SQL_QUERY_COUNT_KEY));

			updateExcludeChars(properties.getProperty(CHARS_TO_EXCLUDE_KEY));// exclude the urlnames with config chars

			updateRecursionLimit(properties.getProperty(RECURSION_TRACE_LIMIT_KEY));
			updatePointcutLimit(properties.getProperty(MAX_POINTCUT_LIMIT_KEY));
			updateExceptionLines(properties.getProperty(MAX_EXCEPTION_TRACE_LINE_COUNT_KEY));
			updateIncludeExceptions(properties.getProperty(INCLUDE_EXCEPTIONS_KEY));
			updateIgnoreExceptions(properties.getProperty(IGNORE_EXCEPTIONS_KEY));
			updateAutoGrouped(properties.getProperty(MAX_AUTO_GROUPED_URLS_KEY));
			updateManualGrouped(properties.getProperty(MAX_MANUAL_GROUPED_URLS_KEY));

			// Boolean.parseBoolean yields false for null, so a missing key disables the feature
			// instead of failing.
			updateHttpCookies(properties.getProperty(HTTP_COOKIES_KEY));
			updateHttpHeaders(properties.getProperty(HTTP_HEADERS_KEY));
			updateHttpStatus(properties.getProperty(HTTP_STATUS_CODE_KEY));
			ThreadStats.setCpuTimeEnabled(properties.getProperty(TRACK_CPU_TIME_KEY));
			ThreadStats.setContentionEnabled(properties.getProperty(TRACK_BLOCKED_WAITED_TIME_KEY));

			String rumFlagVal = properties.getProperty(RUMFLAG_KEY);			
			// Only the first load decides rumFlag. No value, or any value other than "true" in any
			// case, gives false, and rumFlagLoaded then blocks later reloads.
			if(!rumFlagLoaded){
				if(rumFlagVal != null && rumFlagVal.length() > 0){
					if(rumFlagVal.equalsIgnoreCase("true")){
						rumFlag = true;
						rumFlagLoaded = true;
					}
					else{
						rumFlag = false;
						rumFlagLoaded = true;
					}
				}
				else{
					rumFlag = false;
					rumFlagLoaded = true;
				}
			}
			// Runs last, after the standard settings, so custom pointcuts are loaded from the same
			// property table.
			loadExtraProps();
		}
		catch(TrackerError te){}
	}

	/**
	 * Reads settings that loadDefaults does not seed. LazyTimePeriod and SHOW_CALLGRAPH_IN_LOG
	 * keep their current values when the key is absent or empty. rumScript and both RUM URL lists
	 * are replaced on every call and become null or empty when their keys are missing.
	 */
	public static void loadExtraProps(){
		String lazyTime = properties.getProperty("LazyTimePeriod");
		if(lazyTime != null && lazyTime.length() > 0){
			try{
				// An unparsable value such as "3m" resets the period to 180 instead of keeping the
				// previous value.
				lazyTimePeriod = Integer.parseInt(lazyTime);
			}
			catch(Exception e){
				lazyTimePeriod = 180;
			}
		}
		String onOffValue = properties.getProperty(SHOW_CALLGRAPH_IN_LOG_KEY);
		if(onOffValue != null && onOffValue.length() > 0){
			if(onOffValue.equalsIgnoreCase("true")){
				setCallGraphEnabled(true);
			}
			else{
				setCallGraphEnabled(false);
			}
		}
		rumScript = properties.getProperty(RUM_SCRIPT_KEY);

		if(rumScript != null){
			rumScript = rumScript;
		}
		// The lists are separated by '|', for example "/login*|/home*".
		rumExcludeUrls = parseUrlList(properties.getProperty(RUM_EXCLUDE_URL_PATTERN_KEY), RUM_EXCLUDE_URL_PATTERN_KEY);
		rumIncludeUrls = parseUrlList(properties.getProperty(RUM_INCLUDE_URL_PATTERN_KEY), RUM_INCLUDE_URL_PATTERN_KEY);
		//Custome pointcuts value parsing and updating
		CustomPointCutRegistry.loadCustomPointCuts(properties);
	}

	public static int getCookieExpiry(){
		return cookieExpiry;
	}

	/**
	 * Initialize paths to props files
	 */

	public static void initFilePaths(){
		// Both paths join propsDir with the platform separator, so propsDir must be set before
		// this call. With the default empty string the paths start at the separator, for example
		// "/btmOther.props" where the separator is '/'.
		try{
			btmLogPath	= propsDir + File.separatorChar + "btmLogging.props";
			btmLogFile = new File(btmLogPath);

			btmOtherPath	= propsDir + File.separatorChar + "btmOther.props";
			btmOtherFile = new File(btmOtherPath);
		}
		catch(TrackerError te){}

	}

	/**
	 * True only for an existing regular file with at least one byte; null or a directory gives
	 * false.
	 */
	public static boolean isUsableFile(File filePath){
		try{
			if(filePath == null)
				return false;

			return (filePath.exists() &&
					filePath.isFile() &&
					filePath.length() != 0);
		}
		catch(TrackerError te){
			return false;
		}
	}

	/**
	 * Methods to update props with new values,
	 * used when updating BTM props obtained from the agent.
	 */

	private static boolean updateStringProp(String key, String value){
		// Returns true only when the value is non-null, non-empty and differs from the stored
		// string by exact, case-sensitive comparison. On true the table already holds the new
		// value and the caller applies it. A value of only whitespace counts as non-empty.
		String currentProp;

		if(value == null){
			return false;
		}

		if(value.length() == 0){
			AgentLogger.logger.warn("Cannot update property " + key
					+ " with blank value.");
			return false;
		}

		currentProp = properties.getProperty(key);
		if(!value.equals(currentProp)){
			properties.setProperty(key, value);
			AgentLogger.logger.info("Updated param " + key + " with " + value);
			return true;
		}

		return false;
	}

	/**
	 * Compares numerically, so "4000" and "4000.0" count as equal and neither store nor trigger
	 * the applier. Values that parse to -1 or below are logged as invalid and ignored, while 0 is
	 * accepted. The new and stored strings both go through CommonUtils.parseDoubleOrDefault, so
	 * its result for unparsable text decides whether such a value passes.
	 */
	private static boolean updateDoubleProp(String key, String value){
		String currentPropStr;
		double currentPropDbl, newPropDbl;

		try{
			if(value == null){
				return false;
			}

			newPropDbl = CommonUtils.parseDoubleOrDefault(value);
			currentPropStr = properties.getProperty(key);

			if(newPropDbl > -1){
				currentPropDbl = CommonUtils.parseDoubleOrDefault(currentPropStr);

				if(newPropDbl != currentPropDbl){
					properties.setProperty(key, value);
					AgentLogger.logger.info("Updated prop " + key + " with " + value);
					return true;  
				}
			}
			else{
				AgentLogger.logger.warn("Value from manager for prop " + key +"("+value+")"
						+ " was invalid. Using previous value ("+currentPropStr+")");
			}
			return false;  
		}
		catch(TrackerError te){
			return false;
		}
	}

	/**
	 * updateLongProp Method updates long value property to provided key
	 */
	private static boolean updateLongProp(String key, String value){
		// Follows the same rules as updateDoubleProp with long parsing; for example, "300" against
		// a stored "300" returns false and leaves the measure period untouched.
		String currentPropStr;
		long currentPropLong, newPropLong;

		try{
			if(value == null){
				return false;
			}

			newPropLong = CommonUtils.parseLongOrDefault(value);
			currentPropStr = properties.getProperty(key);

			if(newPropLong > -1){
				currentPropLong = CommonUtils.parseLongOrDefault(currentPropStr);

				if(newPropLong != currentPropLong){
					properties.setProperty(key, value);
					AgentLogger.logger.info("Updated prop " + key + " with " + value);
					return true;  
				}
			}
			else{
				AgentLogger.logger.warn("Value from manager for prop " + key +"("+value+")"
						+ " was invalid. Using previous value ("+currentPropStr+")");
			}
			return false;  
		}
		catch(TrackerError te){
			return false;
		}
	}
	/**
	 * Follows the same rules as updateDoubleProp with int parsing, except that a TrackerError is
	 * not caught here.
	 */
	private static boolean updateIntProp(String key, String value){
		String currentPropStr;
		int currentPropInt, newPropInt;

		if(value == null){
			return false;
		}

		newPropInt = CommonUtils.parseIntOrDefault(value);
		currentPropStr = properties.getProperty(key);

		if(newPropInt > -1){
			currentPropInt = CommonUtils.parseIntOrDefault(currentPropStr);

			if(newPropInt != currentPropInt){
				properties.setProperty(key, value);
				AgentLogger.logger.info("Updated prop " + key + " with " + value);
				return true;  
			}
		}
		else{
			AgentLogger.logger.warn("Value from manager for prop " + key +"("+value+")"
					+ " was invalid. Using previous value ("+currentPropStr+")");
		}
		return false;
	}

	/**
	 * Drops blank entries and exact repeats while keeping first-seen order; for example,
	 * "*.css,,*.js,*.css" gives "*.css,*.js". Entries are compared untrimmed, so "*.js" and "
	 * *.js" both stay. Null becomes "None", and "None" in any case passes through unchanged. A
	 * list of only blanks returns an empty string, which updateStringProp rejects.
	 */
	private static String dedupeList(String patternsList){
		if(patternsList == null)
			return "None";

		if(patternsList.trim().equalsIgnoreCase("None"))
			return patternsList;

		String[] patternsArr = patternsList.split(",");
		String patternStr;
		StringBuffer deduped = new StringBuffer();
		ArrayList patternsDone = new ArrayList();

		for(int i = 0; i < patternsArr.length; i++){
			patternStr = patternsArr[i];
			if(patternStr == null 
					|| patternStr.trim().length() <= 0 
					|| patternsDone.contains(patternStr)) continue;

			patternsDone.add(patternStr);

			if(deduped.length() == 0){
				deduped.append(patternStr);
			}
			else{
				deduped.append(",").append(patternStr);
			}
		}
		patternsDone.clear();
		return deduped.toString();
	}

	/**
	 * Keeps, in order, only the entries that isValidHostEntry accepts and joins them with commas;
	 * for example, "web1:8080,bad,web2:80" gives "web1:8080,web2:80". With respectNone, "None" in
	 * any case is returned as is. A null list returns null, which updateStringProp ignores.
	 */
	private static String filterUrlPatterns(String patternsList, boolean respectNone){
		if(patternsList == null)  return null;

		if(respectNone) {
			if(patternsList.trim().equalsIgnoreCase("None"))
				return patternsList;
		}

		String[] patterns = patternsList.split(",");
		StringBuffer validPatterns = new StringBuffer();

		// split returns an empty array for a string of only commas, which gives an empty result.
		if(patterns.length == 0) return validPatterns.toString();

		for(int i=0; i < patterns.length; i++){
			if(!isValidHostEntry(patterns[i])) continue;

			if(validPatterns.length() == 0){
				validPatterns.append(patterns[i]);
			}
			else{
				validPatterns.append(",").append(patterns[i]);
			}
		}
		return validPatterns.toString();
	}

	private static boolean isValidHostEntry(String line){

		int idx = line.indexOf(':');

		if(idx != -1){ // contains a colon for port num

			int secondIdx = line.substring(idx+1).indexOf(':'); // look for next colon

			if(secondIdx == -1)  // if no next colon, valid entry
				return true;
		}

		return false;
	}



	/**
	 * Sets both flags, whereas setEnabled changes only enabled. Both enable and disable print a
	 * timestamped line to standard output.
	 */
	public static void enable(){
		try{
			System.out.println(new Date()+" *** BTM is ENABLED ***");
			btmActive = true;
			enabled = true;
		}
		catch(TrackerError te){}
	}

	public static void disable(){
		try{
			System.out.println(new Date()+" *** BTM is DISABLED ***");
			btmActive = false;
			enabled = false;
		}
		catch(TrackerError te){}
	}

	public static double getSqlCutoff() {
		return sqlCutoff;
	}

	public static void setSqlCutoff(double sqlCutoff) {
		PropsManager.sqlCutoff = sqlCutoff;
	}

	public static long getMaxPojoTraceCount() {
		return maxPojoTraceCount;
	}

	/**
	 * Null or empty leaves the limit unchanged. Any int is accepted, including zero or a negative,
	 * and an unparsable value resets the limit to 1000.
	 */
	private static void updateRecursionLimit(String limit){

		if(limit != null && limit.length() > 0){
			try{
				int newRecLimit = Integer.parseInt(limit);
				int currentRecLimit = getRecursionTraceLimit();

				if(currentRecLimit != newRecLimit){
					PropsManager.recursionTraceLimit = newRecLimit;
				}
			}
			catch(Exception e){
				PropsManager.recursionTraceLimit = 1000;
			}
		}

	}
	/**
	 * Negative values are made positive, so "-500" gives 500. Empty or null keeps the current
	 * count, an unparsable value resets it to 1000, and the count is logged in every case.
	 */
	public static void setMaxPojoTraceCount(String value) {
		if(value != null && value.length() > 0){
			try{
				long newMaxPojoTraceCnt = Math.abs(Long.parseLong(value));
				long currentMaxPojoTraceCount = getMaxPojoTraceCount();

				if(currentMaxPojoTraceCount != newMaxPojoTraceCnt){
					PropsManager.maxPojoTraceCount = newMaxPojoTraceCnt;
				}
			}
			catch(Exception e){
				PropsManager.maxPojoTraceCount = 1000;
			}

		}
		AgentLogger.logger.info("Max POJO Trace count is changed to "+getMaxPojoTraceCount());
	}
	/**
	 * Takes seconds and stores milliseconds, so "15" gives 15000 and "-15" also gives 15000.
	 * traceEnd is recomputed even when the value is null or unchanged.
	 */
	public static void setMaxTraceTime(String value) {
		if(value != null && value.length() > 0){
			
			try{
				long newMaxMaxTraceTime = Math.abs(Integer.parseInt(value)) * 1000L;
				long currentMaxTraceTime = getMaxTraceTime();
				
				if(currentMaxTraceTime != newMaxMaxTraceTime){
					PropsManager.maxTraceTime = newMaxMaxTraceTime;
				}
			}
			catch(Exception e){
				PropsManager.maxTraceTime = 10 * 1000;
			}
		} 
		recalcTraceEnd();
	}
	public static long getMaxTraceTime(){
		return maxTraceTime;
	}
	/**
	 * The slow threshold is truncated to whole milliseconds before the addition, so 10000 + 4000.7
	 * gives 14000. This must rerun whenever either operand changes, as setMaxTraceTime and
	 * updateSlowThreshold do.
	 */
	public static void recalcTraceEnd(){
		try {
			PropsManager.traceEnd = ( getMaxTraceTime() + (long)getSlowThreshold());
			AgentLogger.logger.info("Max.Trace Period is changed to "+
					getTraceEnd() + "  milliseconds");
		} catch (TrackerError e) {}

	}
	public static long getTraceEnd(){
		return PropsManager.traceEnd;
	}
	public static long getMaxSqlTraceCount(){
		return maxSqlTraceCount;
	}
	/**
	 * Reads sqlExecCutoffMs, a separate field from the SQL_Exec_CutOff value held in sqlCutoff;
	 * only setExecCutoff changes it.
	 */
	public static double getExecCutoff() {
		return PropsManager.sqlExecCutoffMs;
	}
	public static void setExecCutoff(double cutoffInMs) {
		PropsManager.sqlExecCutoffMs = cutoffInMs;
	}
	/**
	 * Uses the same handling as setMaxPojoTraceCount, with a fallback of 500.
	 */
	public static void setMaxSqlTraceCount(String value) { 

		if(value != null && value.length() > 0){
			try{
				long newMaxTraceCount = Math.abs(Long.parseLong(value));
				long currentMaxTraceCount = getMaxSqlTraceCount();
				if(currentMaxTraceCount != newMaxTraceCount){
					PropsManager.maxSqlTraceCount = newMaxTraceCount;
				}
			}
			catch(Exception e){
				PropsManager.maxSqlTraceCount = 500;
			}
		}
		AgentLogger.logger.info("Max.SQL Trace count is changed to "+getMaxSqlTraceCount());
	}
	public static int getMaxExceptionLines() {
		return maxExceptionLines;
	}
	/**
	 * Rebuilds the list from comma-separated names, trimmed and de-duplicated in first-seen order,
	 * then replaces the contents of the shared list with them. Null or empty input clears the
	 * list.
	 */
	private static void updateIncludeExceptions(String excepStr){
		if(excepStr != null && excepStr.length() > 0){
			String[] exceptions = excepStr.split(",");
			if(exceptions != null){
				ArrayList includeExceps = new ArrayList();
				String exceptionStr = null;

				for(int i = 0; i < exceptions.length; i++){
					exceptionStr = exceptions[i];
					exceptionStr = exceptionStr.trim();

					if(!includeExceps.contains(exceptionStr)){
						includeExceps.add(exceptionStr);
					}
				}
				includedExceptions.clear();
				includedExceptions.addAll(includeExceps);
				exceptions = null;
			}
		}
		else{
			includedExceptions.clear();
		}
	}
	/**
	 * Applies the same rules as updateIncludeExceptions to the ignore list.
	 */
	private static void updateIgnoreExceptions(String excepStr){
		if(excepStr != null && excepStr.length() > 0){
			String[] exceptions = excepStr.split(",");
			if(exceptions != null){
				ArrayList ignoreExceps = new ArrayList();
				String exceptionStr = null;

				for(int i = 0; i < exceptions.length; i++){
					exceptionStr = exceptions[i];
					exceptionStr = exceptionStr.trim();

					if(!ignoreExceps.contains(exceptionStr)){
						ignoreExceps.add(exceptionStr);
					}
				}
				ignoredExceptions.clear();
				ignoredExceptions.addAll(ignoreExceps);
				exceptions = null;
			}
		}
		else{
			ignoredExceptions.clear();
		}
	}

	/**
	 * Unlike the exception lists, entries are not trimmed and their order is lost through the
	 * HashSet. Null or empty input keeps the previous characters instead of clearing them.
	 */
	private static void updateExcludeChars(String excludeCharStr){ 
		// exclude the characters from urlnames if the url has any of thses chars 

		if(excludeCharStr != null && excludeCharStr.length() > 0){
			String[] excludeChars = excludeCharStr.split(",");
			if(excludeChars != null && excludeChars.length > 0){
				Set uniqueChars = new HashSet();

				for(String excludeChar : excludeChars) {
					uniqueChars.add(excludeChar);
				} 
				AgentLogger.logger.info("Exclude the URLs that contanis the chars from the list "+uniqueChars);
				excludedChars.clear();
				excludedChars.addAll(uniqueChars);
				uniqueChars = null;
			}
		} 
	}

	/**
	 * -1 is kept as given and other values below 10 become 10, so "5" gives 10 and "25" gives 25.
	 * Null or empty keeps the current count, and an unparsable value resets it to 10.
	 */
	private static void updateExceptionLines(String lines){
		if(lines != null && lines.length() > 0){
			try{
				int linesCount = Integer.parseInt(lines);
				if(getMaxExceptionLines() != linesCount){
					if(linesCount != -1 && linesCount < 10){
						PropsManager.maxExceptionLines = 10;
					}
					else{
						PropsManager.maxExceptionLines = linesCount;
					}
				}
			}
			catch(Exception e){
				PropsManager.maxExceptionLines = 10;
				AgentLogger.logger.warn("[PropsManager - updateOtherProps ] parsing Exception : "+e);
			}
		}
		AgentLogger.logger.info("Max Exception trace Line count is changed to : "+maxExceptionLines);
	}

	public static int getDdPerRequest() {
		return ddPerRequest;
	}

	private static void setDdPerRequest(int ddPerRequest) {
		try {
			PropsManager.ddPerRequest = ddPerRequest;
			AgentLogger.logger.info("Number of DD data for each request changed to : "+
					getDdPerRequest());
		} catch (TrackerError e) {
		}
	}


	public static long getDdCollectionTime() {
		return ddCollectionTime;
	}

	public static void setDdCollectionTime(long ddCollectionTime) {
		try {
			PropsManager.ddCollectionTime = ddCollectionTime;
			AgentLogger.logger.info("DD data collection time is changed to : "+
					getDdCollectionTime()+" milliseconds");
		} catch (TrackerError e) {
		}
	}
	/**
	 * An exact, case-sensitive match against the trimmed names from IGNORE_EXCEPTIONS; a
	 * TrackerError gives false.
	 */
	public static boolean isIgnoredException(String exceptionStr){
		try{
			return ignoredExceptions.contains(exceptionStr);
		}
		catch(TrackerError te){
			return false;
		}
	}
	public static boolean isIncludedException(String exceptionStr){
		try{
			return includedExceptions.contains(exceptionStr);
		}
		catch(TrackerError te){
			return false;
		}
	}
	public static int getPointcutLimit() {
		return pointcutLimit;
	}
	/**
	 * updatePointcutLimit used to update MAX_POINTCUT_LIMIT props value.
	 * Values of 100 or less are ignored.
	 * If parsing fails the default value 1000 is set.
	 */
	private static void updatePointcutLimit(String value){
		if(value != null && value.length() > 0){
			try{
				int newPointCutLimit = Integer.parseInt(value);
				int currentPointCutLimit = getPointcutLimit();
				// For example, "100" keeps the current limit and "101" replaces it.
				if(newPointCutLimit > 100){
					if(currentPointCutLimit != newPointCutLimit){
						PropsManager.pointcutLimit = newPointCutLimit;
					}
				}else{
					AgentLogger.logger.info("MAX_POINTCUT_LIMIT is too low, setting the current value :"+currentPointCutLimit);
				}
			}
			catch(Exception ex){
				PropsManager.pointcutLimit = 1000;
				AgentLogger.logger.warn("Invalid  MAX_POINTCUT_LIMIT value : "+value+"  "+ex);
			}
		}
	}
	public static int getRecursionTraceLimit() {
		return recursionTraceLimit;
	}

	public static  long getStalledThreshold() {
		return stalledThreshold;
	}

	/**
	 * Function to set the stalled threshold time.
	 */
	private static void setStalledThreshold(long stalledThreshold) {
		try {
			PropsManager.stalledThreshold = stalledThreshold;
			AgentLogger.logger.info("stalled threshold time is changed to : "+
					getStalledThreshold()+" milliseconds");
		} catch (TrackerError e) {
		}
	}
	public static boolean isCallGraphEnabled(){
		return callGraphEnabled;
	}
	private static void setCallGraphEnabled(boolean flag){
		callGraphEnabled = flag;
	}
	/**
	 * Only "true" in any case turns tracing on; null or any other text turns it off.
	 */
	public static void setHealthyTracing(String value){
		try{
			if (value != null && value.equalsIgnoreCase("true")) { 
				PropsManager.healthyTrace = true;
				AgentLogger.logger.info("Healthy URL Tracing flag set to true");
			}
			else {
				PropsManager.healthyTrace = false;
				AgentLogger.logger.info("Healthy URL Tracing flag set to false");	
			}
		} catch (TrackerError e) {
		}
	}
	/**
	 * Integer.parseInt also throws NumberFormatException for null, so a missing value falls back
	 * to 10 as well. Zero and negative values are stored as given.
	 */
	private static void updateMaxHealthy(String value){
		try {
			maxHealthyUrls = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			maxHealthyUrls = defaultCount;
		}
		AgentLogger.logger.info("Maximum number of Healthy URLs  set to "
				+ getMaxHealthyUrls());
	}
	public static int getMaxHealthyUrls() {
		return maxHealthyUrls;
	}
	public static int getMaxSlowUrls() {
		return maxSlowUrls;
	}
	public static int getMaxStalledUrls() {
		return maxStalledUrls;
	}
	/**
	 * Uses the same parsing and fallback as updateMaxHealthy.
	 */
	private static void updateMaxStalled(String value) {
		try {
			maxStalledUrls = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			maxStalledUrls = defaultCount;
		}
		AgentLogger.logger.info("Maximum number of stalled URLs  set to "
				+ getMaxStalledUrls());
	}
	/**
	 * Uses the same parsing and fallback as updateMaxHealthy.
	 */
	private static void updateMaxSlow(String value) {
		try {
			maxSlowUrls = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			maxSlowUrls = defaultCount;
		}
		AgentLogger.logger.info("Maximum number of slow URLs  set to "
				+ getMaxSlowUrls());
	}
	public static int getMaxErrorUrls(){
		return maxErrorUrls;
	}
	/**
	 * Uses the same parsing and fallback as updateMaxHealthy.
	 */
	private static void updateMaxError(String value){
		try {
			maxErrorUrls = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			maxErrorUrls = defaultCount;
		}
		AgentLogger.logger.info("Maximum number of Error URLs  set to "
				+ getMaxErrorUrls());
	}
	public static double getMethodCutoff() {
		return methodCutoff;
	}
	/**
	 * A parse failure sets 250 without logging.
	 */
	private static void updateMethodCutoff(String value) {
		try {
			methodCutoff = Double.parseDouble(value);
			AgentLogger.logger.info("Method execution cutoff parsed and set to "
					+ getMethodCutoff() + " milliseconds");
		}
		catch(NumberFormatException e) {
			methodCutoff = 250;
		}
	}
	public static boolean isHealthyTracing() {
		return healthyTrace;
	}
	/**
	 * Writes sqlCutoff through setSqlCutoff; a parse failure sets 10.
	 */
	private static void updateSqlCutoff(String value) {
		try {
			double sqlCutoffTimeInMs = Double.parseDouble(value);
			setSqlCutoff(sqlCutoffTimeInMs);
			AgentLogger.logger.info("SQL execution cutoff parsed and set to "
					+ sqlCutoffTimeInMs + " milliseconds");
		}
		catch(NumberFormatException e) {
			setSqlCutoff(10);
		}
	}
	/**
	 * On success traceEnd is recalculated. A parse failure sets 3000 and leaves traceEnd at its
	 * earlier value.
	 */
	private static void updateSlowThreshold(String value) {
		try {
			slowThreshold  = Double.parseDouble(value);
			recalcTraceEnd();
			AgentLogger.logger.info("Slow_URL_Threshold parsed and set to "
					+ slowThreshold+ " milliseconds.");
		}
		catch(NumberFormatException e) {
			slowThreshold = 3000;
		}
	}
	public static double getSlowThreshold() { 
		return slowThreshold; 
	}
	/**
	 * Any exception, including one from a null value, resets the mode to 1. An unchanged value is
	 * not logged.
	 */
	private static void updateMonitoringMode(String val) { 
		int prevMonitoringMode = monitoringMode;

		try { 
			int newMode = Integer.parseInt(val);
			if(prevMonitoringMode != newMode){
				monitoringMode = newMode;
				AgentLogger.logger.info("Monitoring_Mode parsed and set to "+
						getMonitoringMode());
			}
		} 
		catch(Exception e) { 
			monitoringMode = 1; 
		} 
	}
	public static int getMonitoringMode() { 
		return monitoringMode;
	}
	/**
	 * Takes seconds, so "300" gives 300000 ms and a switchover cutoff of 3000000 ms. Only a change
	 * reschedules the snapshot taker and flags PatternRegistry. An unparsable value, null
	 * included, leaves everything as it was.
	 */
	private static void updateMeasurePeriod(String val){
		long prevMeasurePeriod = measurePeriod;
		try{
			long newMeasurePeriod = Long.parseLong(val) * 1000;

			if(newMeasurePeriod == prevMeasurePeriod){
				AgentLogger.logger.info(" Both Current Measure Period and Measure Period from eG Agent are same");
			}
			else{
				measurePeriod = newMeasurePeriod;
				// Reschedule the snapshot taker for the new measure period.
				SnapshotManager.scheduleSnapshotTaker();
				// If we do not get new prop data in ten measure intervals,
				// we assume that agent is switched.
				switchoverCutoff = 10 * measurePeriod;
				AgentLogger.logger.info("Registered Agent Switchover cut off is "
						+ switchoverCutoff + "ms");
				PatternRegistry.setMeasurePeriodChangeStatus();
			}
		}
		catch(NumberFormatException ne){
		}
	}
	public static long getMeasurePeriod() {
		return measurePeriod;
	}
	/**
	 * The value is parsed as a decimal, such as "60000.0", and truncated to whole milliseconds.
	 * A value that cannot be parsed falls back to 60000. recalcTraceEnd depends on the slow
	 * threshold, not this one.
	 */
	public static void updateStalledThreshold(String value){
		try {
			setStalledThreshold((long) Double.parseDouble(value));
			recalcTraceEnd();
			AgentLogger.logger.info("Stalled_URL_Threshold parsed and set to "
					+ getStalledThreshold() + " milliseconds.");
		}
		catch(Exception e) {
			setStalledThreshold(60000);
		}
	}
	public static int getSlowCheckCount(){
		return slowCheckCount;
	}
	public static void setSlowCheckCount(int slowCheckCount){
		PropsManager.slowCheckCount = slowCheckCount;
	}
	public static int getMaxAutoGrouped(){
		return maxAutoGrouped;
	}
	/**
	 * Accepts only positive values. Zero or a negative resets the limit to 50 with a warning, an
	 * unparsable value does the same, and null or empty keeps the current limit.
	 */
	private static void updateAutoGrouped(String val){
		if(val != null && val.length() > 0){
			try{
				int newValue = Integer.parseInt(val);

				if(newValue > 0){
					if(getMaxAutoGrouped() != newValue){
						maxAutoGrouped = newValue;
					}
				}
				else{
					AgentLogger.logger.warn("Assigned MAX_AUTO_GROUPED_URLS Value is less than zero.");
					maxAutoGrouped = DEFAULT_GROUP_LIMIT;
				}
			}
			catch(Exception e){
				AgentLogger.logger.warn("MAX_AUTO_GROUPED_URLS Value is invalid. " +
						"Assigning default Value "+ DEFAULT_GROUP_LIMIT);
				maxAutoGrouped = DEFAULT_GROUP_LIMIT;
			}
		}
		AgentLogger.logger.info("Assinging MAX_AUTO_GROUPED_URLS :"+maxAutoGrouped);
	}
	public static int getMaxManualGrouped(){
		return maxManualGrouped;
	}
	/**
	 * Applies the same rules as updateAutoGrouped to the manual limit.
	 */
	private static void updateManualGrouped(String val){
		if(val != null && val.length() > 0){
			try{
				int newValue = Integer.parseInt(val);
				if(newValue > 0){
					if(getMaxManualGrouped() != newValue){
						maxManualGrouped = newValue;
					}
				}
				else{
					AgentLogger.logger.warn("Assigned MAX_MANUAL_GROUPED_URLS Value is less than zero.");
					maxManualGrouped = DEFAULT_GROUP_LIMIT;
				}
			}
			catch(Exception e){
				AgentLogger.logger.warn("MAX_MANUAL_GROUPED_URLS Value is invalid."+
						"Assigning default Value "+ DEFAULT_GROUP_LIMIT);
				maxManualGrouped = DEFAULT_GROUP_LIMIT;
			}
		}
		AgentLogger.logger.info("Assinging MAX_MANUAL_GROUPED_URLS :"+val);
	}
	//keySlowThresholds Key pattern Slow thresholds
	private static double lookupKeySlow(String key){
		try{
			Double lookupValue = keySlowThresholds.get(key);
			if(lookupValue != null){
				return (double) lookupValue;
			}
			else{
				return getSlowThreshold(); // Slow Threshold for all Configuration mode.
			}
		}
		catch(TrackerError te){
			return 0;
		}
	}
	/**
	 * Returns the per-pattern value when present and the global stalled threshold otherwise; a
	 * TrackerError gives 0.
	 */
	private static double lookupKeyStalled(String key){
		try{
			Double lookupValue = keyStalledThresholds.get(key);
			if(lookupValue != null){
				return (double) lookupValue;
			}
			else{
				return getStalledThreshold(); // Stalled Threshold for all Configuration mode.
			}
		}
		catch(TrackerError te){
			return 0;
		}
	}
	//AutoSlowThresholds  Auto Patterns
	private static double lookupAutoSlow(String key){
		try{
			Double lookupValue = autoSlowThresholds.get(key);
			if(lookupValue != null){
				return (double) lookupValue;
			}
			else{
				return getSlowThreshold(); // Slow Threshold for all Configuration mode.
			}
		}
		catch(TrackerError te){
			return 0;
		}
	}
	/**
	 * The same lookup as lookupKeyStalled, against the auto-pattern map.
	 */
	private static double lookupAutoStalled(String key){
		try{
			Double lookupValue = autoStalledThresholds.get(key);
			if(lookupValue != null){
				return (double) lookupValue;
			}
			else{
				return getStalledThreshold(); // Stalled Threshold for all Configuration mode.
			}
		}
		catch(TrackerError te){
			return 0;
		}
	}
	/**
	 * When isKeyTransaction is true, this reads the key-pattern map; when it is false, it reads the
	 * auto-pattern map. A name with no entry falls back to the global slow threshold.
	 */
	public static double getSlowThresholdFor(boolean isKeyTransaction,String key){
		try{
			if(isKeyTransaction)
				return lookupKeySlow(key);
			else
				return lookupAutoSlow(key);
		}
		catch(TrackerError te){
			return 0;
		}
	}
	/**
	 * Mirrors getSlowThresholdFor for stalled values; a missing name falls back to the global
	 * stalled threshold, widened from long to double.
	 */
	public static double getStalledThresholdFor(boolean isKeyTransaction,String key){
		try{
			if(isKeyTransaction)
				return lookupKeyStalled(key);
			else
				return lookupAutoStalled(key);
		}
		catch(TrackerError te){
			return 0;
		}
	}

	public static boolean isHttpStatusEnabled(){
		return httpStatusEnabled;
	}
	/**
	 * Boolean.parseBoolean accepts only "true" in any case; null, "yes" and "1" all disable
	 * capture.
	 */
	private static void updateHttpStatus(String val){
		try{
			httpStatusEnabled = Boolean.parseBoolean(val);
			if(httpStatusEnabled){
				AgentLogger.logger.info("BTM Engine will now capture Http Status code for each transactions");
			}
			else{
				AgentLogger.logger.info("Http Status code tracking is disable for BTM Engine !!!");
			}
		}
		catch(TrackerError te){}
	}
	public static boolean isHttpHeadersEnabled(){
		return httpHeadersEnabled;
	}
	/**
	 * Uses the same parsing as updateHttpStatus, without the TrackerError guard.
	 */
	private static void updateHttpHeaders(String val){
		httpHeadersEnabled = Boolean.parseBoolean(val);
		if(httpHeadersEnabled){
			AgentLogger.logger.info("BTM Engine will now capture Http headers details for each transactions");
		}
		else{
			AgentLogger.logger.info("Http headers details tracking is disable for BTM Engine !!!");
		}
	}
	public static boolean isHttpCookiesEnabled(){
		return httpCookiesEnabled;
	}
	/**
	 * Uses the same parsing as updateHttpStatus, without the TrackerError guard.
	 */
	private static void updateHttpCookies(String val){

		httpCookiesEnabled = Boolean.parseBoolean(val);
		if(httpCookiesEnabled){
			AgentLogger.logger.info("BTM Engine will now capture Http cookies details for each transactions");
		}
		else{
			AgentLogger.logger.info("Http cookies details tracking is disable for BTM Engine !!!");
		}	

	}
	/**
	 * Returns the raw Debug entry. loadDefaults seeds no value for it, so the result is null
	 * unless the props file set one.
	 */
	static String getDebugProp(){
		try{
			return properties.getProperty("Debug");
		}catch(TrackerError te){
			return null;
		}
	}
	/**
	 * Returns the raw BTM_Port text, which only the props file can supply; null when it is absent.
	 */
	static String getBtmPort(){
		try{
			return properties.getProperty("BTM_Port");
		}catch(TrackerError te){
			return null;
		}
	}
	/**
	 * Returns the raw Designated_Agent text, which only the props file can supply; null when it is
	 * absent.
	 */
	static String getDesignatedAgent(){
		try{
			return properties.getProperty("Designated_Agent");
		}catch(TrackerError te){
			return null;
		}
	}
	/**
	 * Method to set the desired state to Enable/Disable
	 */
	static void setEnabled(boolean enable){
		// Leaves btmActive untouched, unlike enable and disable.
		enabled = enable;
	}

	/**
	 * Method to return the desired state of enabled
	 */
	public static boolean isEnabled() {
		return enabled;
	}

	/**
	 * Method to return the list of chars that included in urls to exclude
	 */
	public static Vector getExcludeChars(){
		// Returns the live Vector, not a copy; updateExcludeChars refills this same object, so
		// holders see later changes.
		return excludedChars;
	}

	/**
	 * Splits on '|', trims each token and de-duplicates through a HashSet, so the order is
	 * unspecified; for example, "/a*|/b*|/a*" gives two entries. Null, empty or "none" in any case
	 * gives an empty list. Any exception is logged, and the list built so far is returned.
	 */
	private static ArrayList parseUrlList(String configStr,String propertyKey){
		AgentLogger.logger.debug("[PropsManager] UrlString for "+propertyKey+" from props file : "+configStr);
		ArrayList urlList = new ArrayList();
		try{
			if(!((configStr == null) 
					|| (configStr.equalsIgnoreCase("none")) 
					|| (configStr.length() <= 0))){

				Set uniquePatterns = new HashSet();
				StringTokenizer st = new StringTokenizer(configStr,"|");
				String next = null;

				while(st.hasMoreTokens()){
					next = st.nextToken();
					if((next != null) && (next.length() > 0)){
						uniquePatterns.add(next.trim());
					}
				}
				if((uniquePatterns != null) && (uniquePatterns.size() > 0)){
					urlList = new ArrayList(uniquePatterns);
				}
			}
			AgentLogger.logger.debug("[PropsManager] "+propertyKey+"  of URL's   : "+urlList);
		}
		catch(Exception e){
			AgentLogger.logger.error("Exception occured while parsing "+propertyKey,e);
		}
		return urlList;
	}
	/**
	 * A wildcard test against the RUM include list from the last loadExtraProps call; false when
	 * that list is empty.
	 */
	public static boolean matchesIncludeUrl(String url){
		try{
			return (matchesAnyPattern(url,rumIncludeUrls)); 
		}
		catch(TrackerError te){
			return false;
		}
	}
	public static boolean matchesExcludeUrl(String url){
		try{
			return (matchesAnyPattern(url,rumExcludeUrls)); 
		}
		catch(TrackerError te){
			return false;
		}
	}

	/** Checks whether url matches any pattern of the list.
	 * Returns false for an empty list or when no pattern matches.
	 */	
	public static boolean matchesAnyPattern(String url,ArrayList patternList){
		// Stops at the first pattern for which CommonUtils.wildcardMatch returns true. A null
		// list, or an exception from the matcher, is logged and yields false, because matched can
		// only be false while the loop is still running.
		boolean matched = false;
		int patternCount = 0;
		try{

			patternCount = patternList.size();

			if(patternCount <= 0){
				return matched;
			}
			else{
				for(int i =0;i < patternCount;i++){
					matched = CommonUtils.wildcardMatch(url, (String)patternList.get(i));
					if(matched){
						return matched;
					}
				}
			}
		}
		catch(Exception excep){
			AgentLogger.logger.warn("Exception occured while checking URL List ");
			AgentLogger.logger.trace("Exception  :"+excep);
		}

		return matched;
	}
	public static boolean isRumFlag(){
		return rumFlag;
	}
	/**
	 * True once an agent list has carried a CPU value other than "-".
	 */
	static boolean isV63Agent(){
		return v63Agent;
	}
	/**
	 * 9 or 12, depending on the last agent list that updateFromAgent handled.
	 */
	static int getTotalCount(){
		return totalCount;
	}
}
