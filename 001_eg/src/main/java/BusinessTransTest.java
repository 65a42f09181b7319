/*
 * Polls a remote collector over a socket once per measure period and turns its reply into numeric
 * measures and detailed-diagnosis rows for each URL pattern. computeMeasures first collects the
 * upper thresholds for each pattern and keeps only those that changed since the last poll. It then
 * connects, sends the props list and those thresholds (queryServer), reads back two Hashtables
 * (getBTMData) and closes the socket. It walks the returned source table level by level: counts
 * and summed response times become averages and percentages passed to addNewMeasure. The
 * MethodInfo trees for slow, error, stalled and healthy requests are flattened by formatSource,
 * getDetailsList and prepareOrderMap into separator-joined rows stored per pattern. The public
 * getters hand out those per-pattern tables until the next computeMeasures call replaces them.
 */
import com.eg.methodtrace.MethodInfo;
import com.eg.org.objectweb.asm.Type;
import com.eg.org.slf4j.Logger;
import com.eg.org.slf4j.LoggerFactory;

import java.io.EOFException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

/**
 * Relies on inherited state and helpers (results, measurePeriod, numOutputFields, measureCount,
 * entity, reportingName, portNo, getValueForParam, addNewMeasure) that the base class supplies
 * before computeMeasures runs.
 */
public class
		BusinessTransTest extends GenericTest {
	/**
	 * Connect timeout in milliseconds passed to Socket.connect; the constructor replaces it with
	 * the "timeout" parameter and falls back to 1000 when that does not parse.
	 */
	private int socketTimeout = 1000;

	/**
	 * Connection objects for one poll: establishConnectionResources opens the socket, queryServer
	 * opens the output stream, getBTMData opens the input stream, and closeConnectionResources
	 * closes all three at the end of each poll.
	 */
	private Socket cliSock = null;

	private ObjectOutputStream oos = null;

	private ObjectInputStream ois = null;

	/**
	 * First object read from the collector: keys are pattern strings or "SUMMARY_PATTERN", values
	 * are Hashtables holding "patternData" or "SUMMARY_PATTERN" lists plus the slow, error,
	 * stalled and healthy URL lists.
	 */
	private Hashtable sourceTable;

	/**
	 * Second object read from the collector; computeMeasures reads "TimeZone", "CustomPC",
	 * "cpuTimeNotSupported" and "blockedWaitedTimeNotSupported" from it.
	 */
	private Hashtable DataBaseHT;

	/**
	 * Twelve-hour pattern with an AM/PM marker; it parses the date part of each raw URL and stamps
	 * printOut and printErr lines.
	 */
	protected static final String myDatePattern = "dd/MM/yy hh:mm:ss a";

	protected static final SimpleDateFormat mySDF = new SimpleDateFormat(
			myDatePattern, Locale.US);

	/**
	 * Twenty-four-hour, four-digit-year form written into the detail rows after mySDF has parsed
	 * the request date.
	 */
	private static final SimpleDateFormat finalFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);

	/**
	 * First object sent to the collector on each poll: either the full list built by makePropsList
	 * or, after a successful poll, only "BTM" and the entity.
	 */
	protected ArrayList propsList = new ArrayList();

	/**
	 * Default port; kept when the "BTM_Port" parameter is missing or does not parse as an int.
	 */
	protected int BTM_Port = 13931;

	protected String trgtHost = "localhost";

	protected String logPrefix = " BusinessTrans : ";

	/**
	 * Built during field initialisation, after the superclass constructor has run, so it captures
	 * reportingName and portNo as they stand at that moment.
	 */
	private String loggerDispStr = "[" + reportingName + ":" + portNo + "] ["
	+ logPrefix + "]";

	/**
	 * Per-poll result tables keyed by pattern name; computeMeasures replaces every one with an
	 * empty table before it fills them, so the getters never mix data from two polls.
	 */
	private Hashtable slowURLTable = null;

	private Hashtable stalledURLTable = null;

	private Hashtable errorURLTable = null;

	private Hashtable allURLTable = null;

	private Hashtable externalTable = null;

	private Hashtable stackTraceTable = null;

	private String applicationName = "My_Application";

	/**
	 * DDCellColSep joins the columns of one row, and DDCellRowSep joins the rows of the call graph
	 * built in getDetailsList.
	 */
	private static final String DDCellColSep = "#=#";

	private static final String DDCellRowSep = "%*%";

	/**
	 * Separator between a class's internal name and its method name in the keys of
	 * ldapMethodMapping.
	 */
	private static final String ExtCallSep = "[*#*]";

	/**
	 * Splits a raw URL into the URL and its request date; String.split treats it as a regex, and
	 * it holds no metacharacters, so it matches literally.
	 */
	private static final String requestIDSep = " @ ";

	private static final String LOCAL_HOST = "localhost";

	/**
	 * Used as a replaceAll regex in prepQryForUI; it has no metacharacters, so each literal ",N'"
	 * becomes ",'".
	 */
	private static final String acuteRegex = ",N'";

	private static final String acuteReplStr = ",'";

	private static final char newLineChar = '\n';

	private static final char space = ' ';

	/**
	 * Always the first element of the props list, whether the full list or the short one is sent.
	 */
	private final String btmSecurity = "BTM";
	
	/**
	 * Order in which parameter values follow "BTM" and the entity in the full props list; a
	 * missing parameter is sent as "-", so the full list always has 2 + 28 = 30 entries in this
	 * fixed order.
	 */
	public static final String[] propsOrder = {"Monitoring_Mode",
		"Max_URL_Segments", "Excluded_Patterns",
		"Slow_URL_Threshold", "Stalled_URL_Threshold",
		"Method_Exec_CutOff", "SQL_Exec_CutOff",
		"Max_Slow_URLs_Per_Test_Period", "Max_Error_URLs_Per_Test_Period",
		"Max_Healthy_URLs_Per_Test_Period", "Max_Stalled_URLs_Per_Test_Period",
		"Healthy_URL_Trace", "egMeasPeriod",
		"Pojo_Method_Tracing_Limit", "Pojo_Method_Tracing_Cutoff_Time",
		"Recursive_Method_Tracing_Limit", "Non-Pojo_Method_Tracing_Limit",
		"Exception_Stacktrace_Lines", "Included_Exceptions",
		"Ignored_Exceptions", "Ignored_Characters",
		"Max_Grouped_Urls_Per_Measure_Period",
		"Max_Sql_Queries_Per_Transaction","Show_HTTPStatus","Show_Cookies",
		"Show_Headers","Enable_Thread_Cpu_Monitoring","Enable_Thread_Contention_Monitoring"};

	/**
	 * Rebuilt on each poll from the inherited results, mapping a pattern with any site prefix
	 * removed to "upper0/upper1".
	 */
	private Hashtable recentThresholdTable = null;

	/**
	 * Survives across polls so that only changed thresholds are sent; computeMeasures resets it to
	 * empty after a failed read, so the next poll resends every threshold.
	 */
	private Hashtable previousThresholdTable = new Hashtable();

	/**
	 * Rounds to at most two decimals and always uses '.', whatever the default locale, so
	 * Double.parseDouble can read the formatted text back.
	 */
	DecimalFormat formatter = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
	
	/**
	 * Filler value appended eight times to summary rows so that they line up with pattern rows.
	 */
	private static final Double minusFive = new Double("-5.0");
	
	/**
	 * Set only in the constructor, from parameters equal to "true" ignoring case; they decide
	 * whether the averages at pair offsets 18 to 22 are reported or replaced by -5.0.
	 */
	private boolean cpuTimeTrackingFlag = false;
	
	private boolean contentionTimeTrackingFlag = false;

	private static Logger logger = LoggerFactory.getLogger("BTMLOGGER");

	/**
	 * Maps "internalClassName[*#*]methodName" keys to display names; getLdapDisplayMethodName
	 * falls back to building a name when a key is absent.
	 */
	private static Hashtable ldapMethodMapping;

	static {
		ldapMethodMapping = new Hashtable();
		ldapMethodMapping.put("javax/naming/directory/InitialDirContext[*#*]search", "LDAP Search");
		ldapMethodMapping.put("com/sun/jndi/ldap/LdapClient[*#*]search", "LDAP Client Search");
		ldapMethodMapping.put("com/sun/jndi/ldap/LdapClientFactory[*#*]createPooledConnection", "LDAP ClientFactory Connect");
		ldapMethodMapping.put("com/sun/jndi/ldap/LdapNamingEnumeration[*#*]getNextBatch", "LDAP NamingEnumeration GetNextBatch");
		ldapMethodMapping.put("com/sun/jndi/ldap/LdapNamingEnumeration[*#*]nextAux", "LDAP NamingEnumeration NextAux");
		ldapMethodMapping.put("javax/naming/directory/InitialDirContext[*#*]modifyAttributes", "LDAP ModifyAttributes");
		ldapMethodMapping.put("com/sun/jndi/ldap/LdapClient[*#*]modify", "LDAP Client Modify");
		ldapMethodMapping.put("javax/naming/directory/InitialDirContext[*#*]bind", "LDAP Bind");
		ldapMethodMapping.put("javax/naming/directory/InitialDirContext[*#*]rebind", "LDAP Rebind");
	}

	/**
	 * Reads the connection and tracking parameters and builds the first full props list; a parsing
	 * failure is logged and a default is used rather than the exception being thrown.
	 */
	public BusinessTransTest(String[] args) {
		super(args);
		needAgentlessDD = true;
		isNewDynamicInfoTest = true;

		// A null host is passed as is to InetAddress.getByName, which resolves null to the
		// loopback address.
		trgtHost = getValueForParam("trgtHost");

		applicationName = getValueForParam("Application_Name");
		if (applicationName == null) {
			applicationName = "-";
		}
		// This outer catch only logs, so a failure inside makePropsList can leave propsList partly
		// filled until the next rebuild.
		try {
			String timeout = getValueForParam("timeout");
			try {
				// Integer.parseInt(null) throws NumberFormatException, so a missing "timeout" also
				// ends in the fallback value of 1000.
				socketTimeout = Integer.parseInt(timeout);
			} catch (Exception ex) {
				logger.error(loggerDispStr + " socketTimeout ", ex);
				socketTimeout = 1000;
			}
			String portString = getValueForParam("BTM_Port");
			logger.debug(loggerDispStr + "[" + entity + "] trgtHost="
					+ trgtHost + " \t " + "applicationName="
					+ applicationName + " \t " + "portString=" + portString
					+ " \t ");
			try {
				// On a parse failure, including a missing parameter, the field keeps its initial
				// value of 13931.
				BTM_Port = Integer.parseInt(portString);
			} catch (NumberFormatException ex) {
				logger.error(loggerDispStr + " BTM_Port value " + portString
						+ " is invalid. Connecting to default BTM port  ", ex);
			}

			logger.debug(loggerDispStr + " socketTimeout:" + timeout + " \t "
					+ " BTM_Port :" + BTM_Port);

			makePropsList();
		} catch (Exception e) {
			logger.error(loggerDispStr
					+ "Exception in BusinessTransTest Constructor", e);
		}
		String cpuTimeTrackingStr = getValueForParam("Enable_Thread_Cpu_Monitoring");
		// Only the exact text "true", in any letter case, turns tracking on; null or any other
		// value leaves the flag false.
		if(cpuTimeTrackingStr!=null && cpuTimeTrackingStr.equalsIgnoreCase("true")){
			cpuTimeTrackingFlag=true;
		}
		String threadContentionTimeTrackingStr = getValueForParam("Enable_Thread_Contention_Monitoring");
		if(threadContentionTimeTrackingStr!=null && threadContentionTimeTrackingStr.equalsIgnoreCase("true")){
			contentionTimeTrackingFlag=true;
		}
		
		logger.debug(loggerDispStr+" Thread CPU Time Tracking ? :"+cpuTimeTrackingStr+" Thread Contention Monitoring ? "+threadContentionTimeTrackingStr);
	}

	/**
	 * Returns only the entries of currentTable that are new or whose value differs from
	 * previousTable, and records them in previousTable in place. A leading "+" on a pattern is
	 * dropped before comparing and storing. Example: current {"+/a"="5.0/10.0", "/b"="2.0/4.0"}
	 * and previous {"/a"="5.0/10.0"} give the result {"/b"="2.0/4.0"}, and previous gains "/b".
	 * previousTable must not be null.
	 */
	private Hashtable getModifiedThresholdPatterns(Hashtable currentTable,
			Hashtable previousTable) {

		Hashtable thresholdTable = new Hashtable();
		logger.debug(loggerDispStr
				+ " - getModifiedThresholdPatterns : currentTable:"
				+ currentTable + " \t " + " previousTable :" + previousTable);
		if (currentTable != null && currentTable.size() > 0) {
			String pattern;
			for (Iterator iterator = currentTable.keySet().iterator(); iterator
					.hasNext();) {
				pattern = (String) iterator.next();
				String threshValue = (String) currentTable.get(pattern);
				if (pattern.startsWith("+")) {
					pattern = pattern.substring(1);
				}
				// An unchanged value is skipped; any other value is written to both tables, so a
				// change is sent once and not again until it changes once more.
				if (previousTable.containsKey(pattern)) {
					if (threshValue.equals((String) previousTable.get(pattern))) {
						continue;

					} else {
						previousTable.put(pattern, threshValue);
						thresholdTable.put(pattern, threshValue);

					}
				} else {
					previousTable.put(pattern, threshValue);
					thresholdTable.put(pattern, threshValue);
				}
			}
		}
		return thresholdTable;
	}

	/**
	 * Runs one full poll: it collects thresholds, exchanges data with the collector, then turns
	 * each level of the reply into a measure row and into slow, error, healthy, stalled and
	 * external detail tables keyed by level name.
	 */
	public void computeMeasures(Hashtable params) {
		// Fresh tables on each call mean that a failed poll leaves every getter returning null
		// instead of stale data.
		slowURLTable = new Hashtable();
		stalledURLTable = new Hashtable();
		errorURLTable = new Hashtable();
		allURLTable = new Hashtable();
		externalTable = new Hashtable();
		stackTraceTable = new Hashtable();
		sourceTable = new Hashtable();
		DataBaseHT = new Hashtable();
		recentThresholdTable = new Hashtable();
		String patternUrl;
		for (Enumeration e = results.keys(); e.hasMoreElements();) {
			patternUrl = (String) e.nextElement();
			EgResultSet rslt = (EgResultSet) results.get(patternUrl);
			Threshold[] thresholds = rslt.thresholds;
			if (thresholds != null && thresholds.length > 0) {
				// Index 1 is taken as the upper threshold; its first two upper bounds are joined,
				// for example {5.0, 10.0} becomes "5.0/10.0".
				Threshold upThreshold=thresholds[1];
				double[] bound=upThreshold.getUpperBound();
				if (bound != null && bound.length >= 2) {
					String threshold = bound[0] + "/" + bound[1];
					String origPattern = patternUrl;
					// Keeps only the text after siteAndInfoSeparator; index > 0 means a separator
					// at position 0 leaves the key unchanged.
					int index = patternUrl.indexOf(siteAndInfoSeparator);
					if (index > 0) {
						origPattern = patternUrl.substring(index + 1);
					}
					recentThresholdTable.put(origPattern, threshold);

				}
			}

		}

		// Only new or changed thresholds are sent, and this call updates previousThresholdTable
		// before the send happens.
		Hashtable thresholdPatterns = getModifiedThresholdPatterns(
				recentThresholdTable, previousThresholdTable);
		logger.debug(loggerDispStr + " modifiedThreshPatterns:"
				+ thresholdPatterns);
		// The order is connect, send, read, close. After a successful read propsList is cleared,
		// so the next queryServer sends only "BTM" and the entity. After a failed read, or a
		// failed connection, the full list is rebuilt; a failed read also resets
		// previousThresholdTable so every threshold goes out again.
		if (establishConnectionResources()) {
			queryServer(thresholdPatterns);
			boolean status = getBTMData();
			closeConnectionResources();
			propsList.clear();
			if (!status) {
				makePropsList();
				previousThresholdTable = new Hashtable();
			}
		} else {
			logger.error(loggerDispStr
					+ " Could not establish connection to BTM !!! ");
			makePropsList();
		}

		logger.debug(loggerDispStr + "  sourceTable:" + sourceTable);
		if (sourceTable != null && sourceTable.size() > 0) {
			Iterator iterator = sourceTable.keySet().iterator();
			ArrayList resultList;
			ArrayList resultDataList;
			// Converts the measure period from milliseconds to whole minutes with integer
			// division: 300000 gives 5, and 90000 gives 1.
			long newMeasPeriod = measurePeriod / 1000L / 60L;
			String levelString;
			boolean isSummaryLevel;

			int cpuTimeFlag = 0;
			int blockedWaitedFlag = 0;

			// The collector reports unsupported CPU or blocked/waited timing through these two
			// flags; only "true", in any letter case, sets them to 1.
			String cpuTimeStatus = (String) (DataBaseHT.get("cpuTimeNotSupported"));
			String blockWaitedStatus = (String) (DataBaseHT
					.get("blockedWaitedTimeNotSupported"));

			if (cpuTimeStatus != null
					&& cpuTimeStatus.equalsIgnoreCase("true")) {
				cpuTimeFlag = 1;
			}
			if (blockWaitedStatus != null
					&& blockWaitedStatus.equalsIgnoreCase("true")) {
				blockedWaitedFlag = 1;
			}

			while (iterator.hasNext()) {
				isSummaryLevel = false;
				levelString = (String) iterator.next();
				Hashtable levelTable = (Hashtable) sourceTable.get(levelString);
				logger.debug(loggerDispStr + " levelString ==> " + levelString
						+ " [levelTable ==>]" + levelTable);
				if (levelTable != null && levelTable.size() > 0) {
					// Pattern levels carry their numbers under "patternData", while the summary
					// level carries them under its own key "SUMMARY_PATTERN".
					resultList = (ArrayList) levelTable.get("patternData");
					if (levelString.equals("SUMMARY_PATTERN")) {
						isSummaryLevel = true;
						resultList = (ArrayList) levelTable
								.get("SUMMARY_PATTERN");
					}
					int resultSize = 0;
					if(resultList!=null) {
						resultSize = resultList.size();
					}
					logger.debug(loggerDispStr + "  resultSize==>" + resultSize
							+ "[resultList ==>]" + resultList);
					// A level needs at least 18 values, that is nine count/time pairs, before any
					// measure is produced for it.
					if (resultSize >= 18) {
						resultDataList = new ArrayList();
						double minCount = 0.0;
						double minRspTime = 0.0;
						double _5SecCount = 0.0;
						double _10SecCount = 0.0;
						double _20SecCount = 0.0;
						
						double minResponse10A = 0.0;
						double secResponse10B = 0.0;
						double secResponse10C = 0.0;
						
						double slowCount = 0.0;
						double errCount = 0.0;
						double stallCount = 0.0;
						
						double cpuTime = 0.0;
						double blockedTime = 0.0;
						double waitedTime = 0.0;
						// Pattern rows copy the first nine pairs (18 values) and summary rows the
						// first five (10 values) into resultDataList; the later pairs feed only
						// the timing variables.
						int max_count = 18;
						if(isSummaryLevel){
							max_count=10;
						}else {
							// A pattern whose first count is zero is skipped entirely: the
							// continue also skips its slow, error, stalled and healthy URL details
							// below.
							if(((Double)resultList.get(0)).doubleValue()==0.0) {
								logger.debug(loggerDispStr+"  Transactions for the Pattern "+levelString+" is 0, continuing...");
								continue;
							}
						}
						
						// Even index i holds a request count and i + 1 the summed response time,
						// so the average is sum / count, or 0 when count is 0; for example count 4
						// with sum 2000 gives 500.
						for (int i = 0; i < resultSize; i = i + 2) {
							Double count = (Double) resultList.get(i);
							Double respTime = (Double) resultList.get(i + 1);
							double rspTime = 0.0;
							if(count.doubleValue()>0.0){
								rspTime = respTime.doubleValue()
								/ count.doubleValue();
							}
							if (i < max_count) {
								resultDataList.add(count);
								resultDataList.add(rspTime);
							}

							// Counts at offsets 0, 2, 4 and 6 feed the bucket arithmetic below.
							// Offsets 18, 20 and 22 give the averages for cpuTime, waitedTime and
							// blockedTime; each becomes -4.0 when cpuTimeFlag is 1, the average
							// when its tracking flag is on, and -5.0 otherwise.
							switch (i) {

							case 0:
								minCount = count.doubleValue();
								break;
							case 2:
								_5SecCount = count.doubleValue();
								break;
							case 4:
								_10SecCount = count.doubleValue();
								break;
							case 6:
								_20SecCount = count.doubleValue();
								break;
								
							case 18:
								if(cpuTimeFlag==1){
									cpuTime = -4.0;
								}else {
									if(cpuTimeTrackingFlag){
										cpuTime =rspTime;
									}else {
										cpuTime = Double.parseDouble("-5.0");
									}
								}
								break;
							case 20:
								if(cpuTimeFlag==1){
									waitedTime = -4.0;
								} else {
									if(contentionTimeTrackingFlag){
										waitedTime = rspTime;
									}else {
										waitedTime = Double.parseDouble("-5.0");
									}
								}
								break;
							case 22:
								if(cpuTimeFlag==1){
									blockedTime = -4.0;
								} else {
									if(contentionTimeTrackingFlag){
										blockedTime = rspTime;
									}else {
										blockedTime = Double.parseDouble("-5.0");
									}
								}
								break;
							}
						}
						// The summary list copies only 10 values, so eight -5.0 fillers bring it
						// to the same 18 columns as a pattern row, and the level is reported under
						// the name "Summary".
						if(isSummaryLevel){
							resultDataList.add(minusFive);
							resultDataList.add(minusFive);
							resultDataList.add(minusFive);
							resultDataList.add(minusFive);
							
							
							resultDataList.add(minusFive);
							resultDataList.add(minusFive);
							resultDataList.add(minusFive);
							resultDataList.add(minusFive);
							
							levelString="Summary";
						}
						// Subtracts the three later bucket counts from the total. Example: total
						// 100 with buckets 20, 10 and 5 gives 65, then the percentages 65, 20, 10
						// and 5; with a 5-minute period, errCount is 100/5 = 20 and stallCount is
						// 10/5 = 2.
						double _10A = (minCount)
								- (_5SecCount + _10SecCount + _20SecCount);
						resultDataList.add(new Double(_10A));
						// With a zero total every derived value stays 0.0 rather than dividing by
						// zero.
						if(minCount > 0){
							minResponse10A = Double.parseDouble(formatter.format((_10A/ minCount) * 100.0));
							secResponse10B = Double.parseDouble(formatter.format((_5SecCount/ minCount) * 100.0));
							secResponse10C = Double.parseDouble(formatter.format((_10SecCount/ minCount) * 100.0));
							slowCount = Double.parseDouble(formatter.format((_20SecCount/ minCount) * 100.0));
							errCount = Double.parseDouble(formatter.format((minCount / newMeasPeriod)));
							stallCount = Double.parseDouble(formatter.format((_10SecCount / newMeasPeriod)));
						}
						resultDataList.add(new Double(minResponse10A));
						resultDataList.add(new Double(secResponse10B));
						resultDataList.add(new Double(secResponse10C));
						resultDataList.add(new Double(slowCount));
						// The three timing values and the two per-minute rates are added only when
						// the test declares more than 23 output fields.
						if(numOutputFields>23){
							
							resultDataList.add(new Double(cpuTime));
							resultDataList.add(new Double(waitedTime));
							resultDataList.add(new Double(blockedTime));
							
							resultDataList.add(new Double(errCount));
							resultDataList.add(new Double(stallCount));
						}
						logger.debug(loggerDispStr + "  levelString:"
								+ levelString + " \t "
								+ "resultDataList :" + resultDataList);

						// levelString is reassigned here, so the detail tables below are keyed by
						// the decoded name when this block runs and by the raw name when it does
						// not.
						levelString = decodeUrlString(levelString, loggerDispStr);
						addNewMeasure(levelString, resultDataList);
					}
					 // Detail lists are built only for pattern levels; the summary level produces
					 // measures alone.
					 if (!isSummaryLevel) {
						// Each category starts as an empty list, so the addAll calls below work
						// even when the collector omitted that key or sent a non-list value.
						ArrayList resultListSlowURL = new ArrayList();
						Object tmpObject = levelTable.get("SlowURLLists");
						if (tmpObject != null && tmpObject instanceof ArrayList) {
							resultListSlowURL = (ArrayList)tmpObject;
							logger.debug(loggerDispStr
									+ "  slowList Size ==>"
									+ resultListSlowURL.size()
									+ "[slowList ==>]"
									+ resultListSlowURL);
						}
						ArrayList resultListErrorURL = new ArrayList();
						tmpObject = levelTable.get("ErrorURLLists");
						if (tmpObject != null && tmpObject instanceof ArrayList) {
							resultListErrorURL = (ArrayList)tmpObject;
							logger.debug(loggerDispStr
									+ "  slowList Size ==>"
									+ resultListErrorURL.size()
									+ "[slowList ==>]"
									+ resultListErrorURL);
						}
						ArrayList resultListAllURL = new ArrayList();
						tmpObject = levelTable.get("AllURLLists");
						if (tmpObject != null && tmpObject instanceof ArrayList) {
							resultListAllURL = (ArrayList)tmpObject;
							logger.debug(loggerDispStr
									+ "  allList Size ==>"
									+ resultListAllURL.size()
									+ "[allList ==>]"
									+ resultListAllURL);
						}
						ArrayList resultListStalledURL = new ArrayList();
						tmpObject = levelTable.get("StalledURLLists");
	
						if (tmpObject != null && tmpObject instanceof ArrayList) {
							resultListStalledURL = (ArrayList)tmpObject;
							logger.debug(loggerDispStr
									+ "  stalledList Size ==>"
									+ resultListStalledURL.size()
									+ "[stalledList ==>]"
									+ resultListStalledURL);
						}
						ArrayList resultListSlowURLThread = null;
						tmpObject = levelTable.get("SlowURLThreadLists");
						if (tmpObject != null && tmpObject instanceof ArrayList) {
							resultListSlowURLThread = (ArrayList)tmpObject;
	
						}
						ArrayList resultListErrorURLThread = null;
						tmpObject = levelTable.get("ErrorURLThreadLists");
						if (tmpObject != null && tmpObject instanceof ArrayList) {
							resultListErrorURLThread = (ArrayList)tmpObject;
	
						}
						ArrayList resultListStalledURLThread = null;
						tmpObject = levelTable.get("StalledURLThreadLists");
						if (tmpObject != null && tmpObject instanceof ArrayList) {
							resultListStalledURLThread = (ArrayList)tmpObject;
	
						}
						ArrayList resultListHealthyURLThread = null;
						tmpObject = levelTable.get("HealthyURLThreadLists");
						if (tmpObject != null && tmpObject instanceof ArrayList) {
							resultListHealthyURLThread = (ArrayList)tmpObject;
	
						}
						// timeZone is written into every detail row, so a missing value becomes
						// "unknown"; customNames goes on to getDetailsList to name "Custom_"
						// nodes.
						String timeZone = (String) DataBaseHT.get("TimeZone");
						Hashtable customNames = (Hashtable) DataBaseHT
								.get("CustomPC");
						if (timeZone == null) {
							timeZone = "unknown";
						}

						// Thread-request lists are appended onto the list objects taken from
						// levelTable, so these lists inside sourceTable grow as well.
						if (resultListSlowURLThread != null
								&& resultListSlowURLThread.size() > 0) {
							resultListSlowURL.addAll(resultListSlowURLThread);

						}
						if (resultListErrorURLThread != null
								&& resultListErrorURLThread.size() > 0) {
							resultListErrorURL.addAll(resultListErrorURLThread);

						}
						if (resultListStalledURLThread != null
								&& resultListStalledURLThread.size() > 0) {
							resultListStalledURL
									.addAll(resultListStalledURLThread);

						}
						if (resultListHealthyURLThread != null
								&& resultListHealthyURLThread.size() > 0) {
							resultListAllURL.addAll(resultListHealthyURLThread);

						}
						// Collects the external-call rows of all four categories into a single
						// externalTable entry for the level.
						ArrayList extraList = new ArrayList();
						// formatSource returns null for an empty list, so a category with no
						// requests adds nothing to either table.
						Hashtable tmpTable = formatSource(resultListSlowURL,
								customNames, timeZone, true);
						logger.debug(loggerDispStr + " slowResultTable :"
								+ tmpTable);
						if (tmpTable != null && tmpTable.size() > 0) {
							ArrayList ddList = (ArrayList) tmpTable.get("DD");
							ArrayList tmpdataList = (ArrayList) tmpTable
									.get("EXTRA");
							logger.debug(loggerDispStr + "  slowDDList :"
									+ ddList);
							if (ddList != null && ddList.size() > 0) {

								slowURLTable.put(levelString, ddList);

							}
							logger.debug(loggerDispStr + "  slowExtraList :"
									+ tmpdataList);
							if (tmpdataList != null && tmpdataList.size() > 0) {
								extraList.addAll(tmpdataList);
							}
						}
						tmpTable = formatSource(resultListErrorURL,
								customNames, timeZone, true);
						logger.debug(loggerDispStr + " errorResultList :"
								+ tmpTable);
						if (tmpTable != null && tmpTable.size() > 0) {
							ArrayList ddList = (ArrayList) tmpTable.get("DD");
							ArrayList tmpdataList = (ArrayList) tmpTable
									.get("EXTRA");

							logger.debug(loggerDispStr + "  errorDDList :"
									+ ddList);
							if (ddList != null && ddList.size() > 0) {

								errorURLTable.put(levelString, ddList);

							}
							logger.debug(loggerDispStr + "  errorExtraList :"
									+ tmpdataList);
							if (tmpdataList != null && tmpdataList.size() > 0) {
								extraList.addAll(tmpdataList);
							}
						}
						tmpTable = formatSource(resultListAllURL, customNames,
								timeZone, true);
						logger.debug(loggerDispStr + " healthyResultTable :"
								+ tmpTable);
						if (tmpTable != null && tmpTable.size() > 0) {
							ArrayList ddList = (ArrayList) tmpTable.get("DD");
							ArrayList tmpdataList = (ArrayList) tmpTable
									.get("EXTRA");
							logger.debug(loggerDispStr + " healthyDDList :"
									+ ddList);
							if (ddList != null && ddList.size() > 0) {

								allURLTable.put(levelString, ddList);

							}
							logger.debug(loggerDispStr + "  healthyExtraList :"
									+ tmpdataList);
							if (tmpdataList != null && tmpdataList.size() > 0) {
								extraList.addAll(tmpdataList);

							}
						}
						tmpTable = formatSource(resultListStalledURL,
								customNames, timeZone, true);
						logger.debug(loggerDispStr + " stalledResultTable :"
								+ tmpTable);
						if (tmpTable != null && tmpTable.size() > 0) {
							ArrayList ddList = (ArrayList) tmpTable.get("DD");
							ArrayList tmpdataList = (ArrayList) tmpTable
									.get("EXTRA");
							logger.debug(loggerDispStr + "  stalledDDList :"
									+ ddList);
							if (ddList != null && ddList.size() > 0) {

								stalledURLTable.put(levelString, ddList);

							}
							logger.debug(loggerDispStr + "  stalledExtraList :"
									+ tmpdataList);
							if (tmpdataList != null && tmpdataList.size() > 0) {
								extraList.addAll(tmpdataList);

							}
						}
						if (extraList != null && extraList.size() > 0) {
							externalTable.put(levelString, extraList);
						}

						logger.debug(loggerDispStr + "  externalTable :"
								+ externalTable);
					}		
				}
				
			}
		}
	}

	/**
	 * Reads the collector's reply on the connected socket. A String reply means failure. Any other
	 * reply is taken as the source table, and a second Hashtable is then read as DataBaseHT. Any
	 * exception, including a ClassCastException from an unexpected reply type, is logged and the
	 * method returns false.
	 */
	public boolean getBTMData() {
		// Read the result set from the stream

		boolean status = false;
		try {

			ois = new ObjectInputStream(cliSock.getInputStream()) {
				protected Class resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					String className = desc.getName();
					// Only java.lang, java.util and com.eg.methodtrace classes, and arrays of them or of
					// primitives, may be deserialized; any other class in the stream aborts the
					// read with InvalidClassException before it is loaded.
					if (!isExpectedBTMClass(className)) {
						throw new InvalidClassException(className,
								"Unexpected class in BTM response");
					}
					// A class that passes isExpectedBTMClass is resolved by the default
					// ObjectInputStream lookup.
					return super.resolveClass(desc);
				}
			};
			// Read bus trans result from input stream
			Object obj = ois.readObject();
			// On a String reply sourceTable keeps the empty table created in computeMeasures, so
			// the level loop there finds nothing to process.
			if (obj != null && obj instanceof String) {
				status = false;
			} else {
				// A null reply also lands here, leaving sourceTable null; computeMeasures checks
				// for null before walking it.
				sourceTable = (Hashtable) obj;
				// Read DataBase HashTable from input stream
				DataBaseHT = (Hashtable) ois.readObject();
				logger.debug(loggerDispStr + " DataBaseHT ==> " + DataBaseHT);
				status = true;
			}

		} catch (ClassNotFoundException classnot) {
			logger.error(loggerDispStr + " ClassNotFoundException : ", classnot);

		} catch (EOFException eofE) {
			logger.error(loggerDispStr + " EOFException : ", eofE);

		} catch (IOException e) {
			logger.error(loggerDispStr + " IOException : ", e);
		} catch (Exception ex) {
			logger.error(loggerDispStr + " IOException : ", ex);

		}
		logger.debug(loggerDispStr + " Method getBTMData returns : " + status);
		return status;
	}

	/**
	 * Strips leading '[' marks and judges the element type. Examples: "[[I" leaves "I", one
	 * character long, and passes; "[Ljava.lang.String;" is unwrapped to "java.lang.String" and
	 * passes; "java.util.Hashtable" passes; "[Lpkg.Other;" fails; an array element that is neither
	 * one character nor of the form "L...;" fails.
	 */
	private static boolean isExpectedBTMClass(String className) {
		int dims = 0;
		while (dims < className.length() && className.charAt(dims) == '[') {
			dims++;
		}
		String elementName = className.substring(dims);
		if (dims > 0) {
			if (elementName.length() == 1) {
				return true;
			}
			if (elementName.startsWith("L") && elementName.endsWith(";")) {
				elementName = elementName.substring(1, elementName.length() - 1);
			} else {
				return false;
			}
		}
		return elementName.startsWith("java.lang.")
				|| elementName.startsWith("java.util.")
				|| elementName.startsWith("com.eg.methodtrace.");
	}

	/**
	 * Opens a fresh socket bound to an ephemeral local port and connects within socketTimeout
	 * milliseconds. It returns true only after connect succeeds; on an unknown host or an
	 * IOException it logs the error and returns false.
	 */
	public boolean establishConnectionResources() {
		boolean connected = false;

		try {
			InetAddress syNAddress = InetAddress.getByName(trgtHost);
			cliSock = new Socket();
			cliSock.bind(null);
			logger.debug(loggerDispStr + " Trying to connect to " + syNAddress
					+ " at port " + BTM_Port);
			cliSock.connect(new InetSocketAddress(syNAddress, BTM_Port),
					socketTimeout);
			logger.debug(loggerDispStr + " Connected to " + syNAddress
					+ " on port " + BTM_Port);
			connected = true;

		} catch (UnknownHostException e) {
			logger.error(loggerDispStr + " UnknownHostException : ", e);
			connected = false;
		} catch (IOException e) {
			logger.error(loggerDispStr + " IOException : ", e);
			connected = false;
		} finally {
			// Closes the socket only when connecting failed; a connected socket stays open for
			// queryServer and getBTMData.
			if (!connected && cliSock != null) {
				try {
					cliSock.close();
				} catch (IOException e) {
					logger.error(loggerDispStr + " Unable to close client socket: ", e);

				}
			}
		}

		logger.debug(loggerDispStr
				+ "  Method establishConnectionResources returns : "
				+ connected);
		return connected;
	}

	/**
	 * Closes the input stream, the output stream and then the socket; the first IOException is
	 * logged and the remaining closes in this call are skipped.
	 */
	public void closeConnectionResources() {
		try {
			if (ois != null) {
				ois.close();
			}
			if (oos != null) {
				oos.close();
			}
			if (cliSock != null) {
				cliSock.close();
			}
		} catch (IOException e) {
			logger.error(
					loggerDispStr
							+ "Error closing connection resources after getting measures from BTM : ",
					e);

		}

	}

	/**
	 * Writes two objects on the connected socket, the props list and then the changed thresholds,
	 * and flushes both so that the collector can reply. An IOException is only logged, and
	 * computeMeasures still goes on to read a reply.
	 */
	private void queryServer(Hashtable thresholdPatterns) {

		try {
			// After a successful poll the list was cleared, so only "BTM" and the entity are sent;
			// the full parameter list is sent again only after makePropsList rebuilds it.
			if (propsList != null && propsList.size() == 0) {
				propsList.add(btmSecurity);
				propsList.add(entity);
			}

			oos = new ObjectOutputStream(cliSock.getOutputStream());
			oos.writeObject(propsList);
			oos.writeObject(thresholdPatterns);
			oos.flush();
			logger.debug(loggerDispStr + " Sent the following props list to BTM : "
					+ propsList);
				
				
		} catch (IOException e) { 

			logger.error(loggerDispStr + " Error in sending the props list to BTM : ", e);

		}
	}

	/**
	 * Rebuilds the full props list: "BTM", the entity, then each parameter in propsOrder, with "-"
	 * for a missing one.
	 */
	private void makePropsList() {

		String prop;
		if (propsList != null && propsList.size() > 0) {
			propsList.clear();
		}

		propsList.add(btmSecurity);
		propsList.add(entity);
		for (int i = 0; i < propsOrder.length; i++) {
			prop = getValueForParam(propsOrder[i]);
			if (prop != null) {
				propsList.add(prop);
			} else {
				propsList.add("-");
			}
		}

		logger.debug(loggerDispStr + " propsList value is " + propsList);
	}

	/**
	 * Returns the slow-request rows for a level name exactly as computeMeasures keyed them, or
	 * null when the table is empty or the name is absent.
	 */
	public ArrayList getSlowURLDetails(String pat) {
		ArrayList slowdetailList = null;
		if (slowURLTable != null && slowURLTable.size() > 0) {
			slowdetailList = (ArrayList) slowURLTable.get(pat);
		}

		logger.debug(loggerDispStr + " Method getSlowURLDetails returns : "
				+ slowdetailList);
		return slowdetailList;

	}

	/**
	 * Same lookup against the error table; it returns null when nothing was stored for the name.
	 */
	public ArrayList getErrorURLDetails(String pat) {
		ArrayList errdetailList = null;
		if (errorURLTable != null && errorURLTable.size() > 0) {
			errdetailList = (ArrayList) errorURLTable.get(pat);
		}
		logger.debug(loggerDispStr + " Method getErrorURLDetails returns : "
				+ errdetailList);
		return errdetailList;
	}

	/**
	 * Same lookup against the stalled table; it returns null when nothing was stored for the name.
	 */
	public ArrayList getStalledURLDetails(String pat) {
		ArrayList stalldetailList = null;
		if (stalledURLTable != null && stalledURLTable.size() > 0) {
			stalldetailList = (ArrayList) stalledURLTable.get(pat);
		}
		logger.debug(loggerDispStr+ " Method getStalledURLDetails returns : "
				+ stalldetailList);
		return stalldetailList;
	}

	/**
	 * Same lookup against the healthy table, which is filled from "AllURLLists" plus the healthy
	 * thread lists.
	 */
	public ArrayList getAllURLDetails(String pat) {
		ArrayList alldetailList = null;
		if (allURLTable != null && allURLTable.size() > 0) {
			alldetailList = (ArrayList) allURLTable.get(pat);
		}
		logger.debug(loggerDispStr + " Method getAllURLDetails returns : "
				+ alldetailList);
		return alldetailList;
	}

	/**
	 * Returns the external-call rows merged from all four categories for a level, or null.
	 */
	public ArrayList getExternalCallDetails(String pat) {
		ArrayList extraList = null;
		if (externalTable != null && externalTable.size() > 0) {
			extraList = (ArrayList) externalTable.get(pat);
		}
		logger.debug(loggerDispStr + " Method getExternalCallDetails returns : "
				+ extraList);
		return extraList;
	}

	/**
	 * Returns null whenever stackTraceTable is empty, which is the case after each computeMeasures
	 * call resets it.
	 */
	public Hashtable getStackTraceTable(String key) {
		Hashtable stackTraceHT = null;
		if (stackTraceTable != null && stackTraceTable.size() > 0) {
			stackTraceHT = (Hashtable) stackTraceTable.get(key);
		}
		logger.debug(loggerDispStr + " Method getStackTraceTable returns : "
				+ stackTraceHT);
		return stackTraceHT;
	}

	/**
	 * Returns an empty table when no database data arrived; otherwise it returns the value for the
	 * key, which may be null, cast to Hashtable, so only Hashtable-valued keys such as "CustomPC"
	 * can be read this way.
	 */
	public Hashtable DataBaseInfo(String key) {
		Hashtable timezoneHT = new Hashtable();
		if (DataBaseHT != null && DataBaseHT.size() > 0) {
			timezoneHT = (Hashtable) DataBaseHT.get(key);
		}
		logger.debug(loggerDispStr + " Method DataBaseInfo returns : "
				+ timezoneHT);
		return timezoneHT;
	}

	public String getApplicationName() {
		logger.debug(loggerDispStr + " Method getApplicationName returns : "
				+ applicationName);
		return applicationName;
	}

	public void printOut(String msg) {
		System.out.println(this.toString() + " " + reportingName + " "
				+ mySDF.format(new Date()) + " :" + logPrefix + msg);
	}

	public void printErr(String msg) {
		System.err.println(this.toString() + " " + reportingName + " "
				+ mySDF.format(new Date()) + " :" + logPrefix + msg);
	}

	/**
	 * Writes each stack frame on its own line, prefixed with a tab.
	 */
	String STEs2Str(StackTraceElement[] stes) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < stes.length; i++) {
			sb.append('\t').append(stes[i].toString()).append('\n');
		}
		return sb.toString();
	}
	/**
	 * Exclusive time is the node's own time minus the sum of its direct children's times, floored
	 * at zero. Example: 100 with children 30 and 50 gives 20; with children 80 and 40 the result
	 * -20 becomes 0. Child ids are Long keys into the map that is passed in.
	 */
	private long calculateExclusiveTime(MethodInfo minfo, HashMap fullIDMap) {
		long exTime = 0;
		List childList = minfo.getChildMinfos();
		int childCount = childList.size();
		long exeTime = minfo.getExecutionTime();
		long childExeTime = 0;
		for (int i=0; i< childCount;i++){
			MethodInfo child = (MethodInfo) fullIDMap.get((Long)childList.get(i));
			childExeTime += child.getExecutionTime();
		}
		exTime = exeTime - childExeTime;
		if(exTime < 0){
			exTime = 0;
		}
		return exTime;
	}

	/**
	 * Turns a list of root MethodInfo objects into a table with "DD" holding one row per usable
	 * request and "EXTRA" holding its external-call details. A null or empty list gives null. A
	 * root is skipped when it is null, has no GUID, has no "#~#" in its GUID, or has an
	 * unparseable date.
	 */
	private Hashtable formatSource(ArrayList resultListURL,
			Hashtable customNames, String timeZone, boolean returnData) {
		if (resultListURL == null || resultListURL.isEmpty()) {
			return null;
		} else {
			Hashtable resultTable = new Hashtable();
			MethodInfo rootInfo = null;
			ArrayList dataList = new ArrayList();
			ArrayList dataList1 = new ArrayList();
			ArrayList resultListDetails;
			for (int resultcount = 0; resultcount < resultListURL.size(); resultcount++) {
				rootInfo = (MethodInfo) resultListURL.get(resultcount);
				if (rootInfo == null) {
					logger.debug(loggerDispStr + " rootInfo is NULL ");
					continue;
				}

				String guidWithNodeOrder = null;

				try {
					guidWithNodeOrder = rootInfo.getGuidString();
					logger.debug(loggerDispStr + " guidWithNodeOrder "
							+ guidWithNodeOrder);
				} catch (Exception ex) {
					logger
							.error(
									loggerDispStr + " guidWithNodeOrder is NULL in Catch Block ==> ",
									ex);
				}
				if (guidWithNodeOrder == null) {
					logger.debug(loggerDispStr + " guidWithNodeOrder is NULL ");
					continue;
				}
				// Splits the GUID at "#~#": "abc#~#2.1" gives basicID "abc" and nodeOrder "2.1".
				int nodeOrderIndex = guidWithNodeOrder.indexOf("#~#");
				logger.debug(loggerDispStr + " nodeIndex : "
						+ nodeOrderIndex);
				if (nodeOrderIndex < 0) {
					continue;
				}
				String basicID = guidWithNodeOrder
						.substring(0, nodeOrderIndex);
				String nodeOrder = guidWithNodeOrder
						.substring(nodeOrderIndex + 3);

				String rawURLWithDateString = rootInfo.getRawURL();
				// The raw URL carries its request date after " @ "; index 0 is the URL and index 1
				// the date text.
				String[] tmpURLString = rawURLWithDateString.split(requestIDSep);
				String requestDate = tmpURLString[1];
				String url = tmpURLString[0];
				String dateFormatted;
				String spareFieldFifteen = "-";
				String spareFieldSixteen = "-";
				String spareFieldSeventeen = "-";
				String spareFieldEighteen = "-5.0";
				Date dateVal;
				try {
					// The twelve-hour text is parsed with mySDF and rewritten in the 24-hour,
					// four-digit-year form; a parse failure drops this request from both result
					// lists.
					dateVal = mySDF.parse(requestDate);
					dateFormatted = finalFormat.format(dateVal);

				} catch (Exception ex) {
					logger.error(loggerDispStr
							+ "Exception while Parsing Date in BusinessTransTest : ", ex);
					continue;
				}
				String requestType = rootInfo.getType();
				String methodType = "Web";
                String httpMethodType = "-";
                String responseStatus = "-";
                String cookies = "-";
                String headerString="-";
                String userName ="-";
                String businessContext="-";
                String cpuTimeStr="-5.0";
                String waitedTimeStr="-5.0";
                String blockedTimeStr="-5.0";

				// Only the type "THREAD" marks a thread request; any other type, null included, is
				// treated as a web request.
				if (requestType != null && requestType.equals("THREAD")) {
					methodType = "Thread";
				}

				Map rootProperties = rootInfo.getProperties();
				Double execTime = new Double(rootInfo.getExecutionTime());
				String context = (String) rootProperties.get("CONTEXT");
				String ipAddress = (String) rootProperties.get("remoteHost");
				String guid = (String) rootProperties.get("Thread_GUID");
				Double slowLimit = (Double) rootProperties.get("SlowLimit");
				Double stallLimit = (Double) rootProperties.get("StalledLimit");
				String queryString = (String) rootProperties.get("QUERYSTRING");

				String sessionID = (String) rootProperties.get("SESSIONID");
				String threadName = (String) rootProperties.get("THREAD");
				String deviceName = (String) rootProperties.get("DEVICE");
				String osName = (String) rootProperties.get("OS");
				String browserName = (String) rootProperties.get("BROWSER");
				String refererValue = (String) rootProperties.get("REFERER");

				// HTTP method, status, cookies, headers, user name and business context are read
				// only for web requests; thread requests keep "-" for all of them.
				if (methodType.equals("Web")) {

					try{

						httpMethodType = (String) rootProperties.get("METHODTYPE");

                        if(httpMethodType==null){

                           httpMethodType = "-";

                        }

                  }catch(Exception ex){

                           logger.error(loggerDispStr + "Exception while getting HTTP Method Type!!.. so set the default value...",ex);

                   }

		           Object responseStatusCode=null;

                   try{

                           responseStatusCode = rootProperties.get("STATUS");

                   }catch(Exception ex){

                           logger.error(loggerDispStr + "Exception while getting HTTP Status Code!!.. so set the default value...",ex);

                   }

                   if(responseStatusCode!=null){

                            try{

                                    responseStatus = responseStatusCode.toString();

                            }catch(Exception ex){

                                    logger.error( loggerDispStr + " Exception occured while performing type casting for HTTP Status Code, so setting the default value.. ",ex);

                            }

                   }  

				   Hashtable headerTable=null;

                   try{

                           headerTable = (Hashtable) rootProperties.get("HEADERS");

                   }catch(Exception e){

                           logger.error(loggerDispStr + " Exception while doing type casting for Header Data, so setting the default value.. ",e);

                   }

                   // The first header named "cookie", in any letter case, is removed from the
                   // header table so that it is not repeated in headerString. The loop breaks at
                   // once because calling next on the Hashtable key iterator after a remove would
                   // throw ConcurrentModificationException.
                   if(headerTable!=null && headerTable.size()>0){

                   try{

                       Iterator it=headerTable.keySet().iterator();

                      String headerKey=null;

                       while(it.hasNext()){

                              headerKey = (String)it.next();

                               if(headerKey.equalsIgnoreCase("cookie")){

                                    cookies =  (String)headerTable.remove(headerKey);

                               break;

                               }

                       }

                       if(cookies ==null){

                           cookies = "-";

                       }else{

                           // Cookies over 2000 characters are cut back to the last ';' within the
                           // first 2000 characters, so no cookie pair is left half written.
                           if(cookies.length()>2000){

                               String tempCookie = cookies.substring(0,2000);

                               cookies = tempCookie.substring(0,tempCookie.lastIndexOf(";"));

                           }

                       }

                   }catch(Exception e){

                                logger.error(loggerDispStr + " Exception while getting Cookie Values, so setting the default value.. ",e);

                   }

						// Headers are joined only if any remain once the cookie entry has been
						// removed.
						if (headerTable != null && headerTable.size() > 0) {

							headerString = getHeaderString(headerTable);

						}
					}
					
					try{

					// Values over 2000 characters keep their first 1995 characters plus "...",
					// 1998 characters in all.
					userName = (String) rootProperties.get("Username");

						if( userName == null){

							userName = "-";

						}
						else if( userName.length()>2000 ){

									userName = userName.substring(0,1995)+"...";

							}

					}catch(Exception ex){

						logger.error(loggerDispStr + "Exception while getting Username!!.. so set the default value...",ex);

					}

					try{

					businessContext = (String) rootProperties.get("BusinessContext");

						if( businessContext == null){

							businessContext = "-";

						}
						else if(businessContext.length() > 2000){

							businessContext = businessContext.substring(0,1995)+"...";

						}

					}catch(Exception ex){

						logger.error(loggerDispStr + "Exception while getting BusinessContext!!.. so set the default value...",ex);

					}

				}
				logger.debug(loggerDispStr + " IC userName is : "+userName);
				logger.debug(loggerDispStr + " IC businessContext is : "+businessContext);
				logger.debug(loggerDispStr + " HTTP MethodType : "+httpMethodType);
                logger.debug(loggerDispStr + " HTTP ResponseStatusCode : "+responseStatus);
                logger.debug(loggerDispStr + " headerString : "+headerString+"requestType : "+methodType);
                // Cookie values carry session secrets, so only their length is logged
                logger.debug(loggerDispStr + " cookies length : "+(cookies == null ? 0 : cookies.length()));

				// Maps each SQL text to a StringBuffer of comma-separated execution times for
				// calls too fast to trace one by one.
				HashMap fastSqlInfo= (HashMap)rootProperties.get("Fast_Method_Map");

				logger.debug(loggerDispStr+" FastSql Map : "+fastSqlInfo);
				
				// Loopback addresses are shown as "localhost". A missing remoteHost is shown as
				// "-".
				if (ipAddress == null) {
					ipAddress = "-";
				} else if (ipAddress.startsWith("127.")
						|| ipAddress.equals("0:0:0:0:0:0:0:1")) {
					ipAddress = LOCAL_HOST;
				}
				if (guid == null) {
					guid = "-";
				}
				String transactionString = "-";
				// getDetailsList returns either null or a two-element list: the call-graph
				// StringBuffer, then the list of external-call rows.
				ArrayList callGraphList = getDetailsList(rootInfo, customNames,
						returnData, (HashMap)rootProperties
								.get("CHILD_MAP"));
				logger.debug(loggerDispStr + " detailsList :" + callGraphList);
				if (callGraphList != null && callGraphList.size() == 2) {
					StringBuffer callGraph = (StringBuffer) callGraphList.get(0);
					if(callGraph!=null){
					transactionString = callGraph.toString();
					}
					resultListDetails = (ArrayList) callGraphList.get(1);
					// Each fast query becomes one SQL row: for times "2.0,3.5" the total is 5.5
					// and the call count 2, giving SQL#=#FASTQUERY#=#5.5#=#text#=#2#=#-#=#-.
					if(fastSqlInfo!= null && fastSqlInfo.size()>0){
						Iterator itr = fastSqlInfo.keySet().iterator();

						while(itr.hasNext()){
							StringBuffer fastSqlDetailsBuffer = new StringBuffer();

							String tmpSql=(String) itr.next();
							String fastSqlTimes=((StringBuffer) fastSqlInfo.get(tmpSql)).toString();

							double fastSqlExeTime=0.0;
							int noOfFastSqlCalls=0;

							StringTokenizer st = new StringTokenizer(fastSqlTimes, ",");

							while(st.hasMoreTokens()) {

								fastSqlExeTime=fastSqlExeTime+Double.parseDouble(st.nextToken());

								noOfFastSqlCalls=noOfFastSqlCalls+1;

							}
							fastSqlDetailsBuffer.append("SQL").append(DDCellColSep);
							fastSqlDetailsBuffer.append("FASTQUERY").append(DDCellColSep);
							fastSqlDetailsBuffer.append(fastSqlExeTime).append(DDCellColSep);
							fastSqlDetailsBuffer.append(tmpSql).append(DDCellColSep);
							fastSqlDetailsBuffer.append(noOfFastSqlCalls).append(DDCellColSep);
							fastSqlDetailsBuffer.append("-").append(DDCellColSep);
							fastSqlDetailsBuffer.append("-");

							logger.debug(loggerDispStr+" fastSqlDetailsBuffer to DB : "+fastSqlDetailsBuffer);


							resultListDetails.add(fastSqlDetailsBuffer);
						}

					}
					
					// An EXTRA row is added only when the request has external calls; it holds
					// basicID, nodeOrder, the request kind, the date and a copy of the detail
					// rows.
					if (resultListDetails != null
							&& resultListDetails.size() > 0) {
						ArrayList temp = new ArrayList();
						temp.add(basicID);
						temp.add(nodeOrder);
						temp.add(methodType);
						temp.add(dateFormatted);
						temp.add(new ArrayList(resultListDetails));
						dataList1.add(temp);
					}
				}
				 
				// Each timing replaces its -5.0 default only when present and non-negative; a
				// value that is not a Long throws, is logged, and leaves the remaining defaults in
				// place.
				try{
					Long tmpCPUTime = (Long)rootProperties.get("CPU_TIME");
					Long tmpBlockedTime = (Long)rootProperties.get("BLOCK_TIME");
					Long tmpWaitedTime = (Long)rootProperties.get("WAIT_TIME");
					
					if(tmpCPUTime!=null && tmpCPUTime.longValue()>=0){
						cpuTimeStr = tmpCPUTime.toString();
					}
					if(tmpBlockedTime!=null && tmpBlockedTime.longValue()>=0){
						blockedTimeStr = tmpBlockedTime.toString();
					}
					if(tmpWaitedTime!=null && tmpWaitedTime.longValue()>=0){
						waitedTimeStr = tmpWaitedTime.toString();
					}
				} catch (Exception e) {
					logger.error(loggerDispStr + "Exception while getting Thread Transaction Timings !!.. so set the default " +
							"value...",e);
				}
				
				
                // Decoding happens after the details are built; decodeUrlString passes null
                // through, so the null checks below still apply.
                url = decodeUrlString(url, loggerDispStr);
                queryString = decodeUrlString(queryString, loggerDispStr);
                refererValue = decodeUrlString(refererValue, loggerDispStr);
				
				// The query string is capped at 1019 characters plus "...". A missing value is
				// shown as "-".
				if(queryString == null){
					queryString = "-";
				}else if(queryString.length()>1024){
                        
					queryString = queryString.substring(0,(1024-5))+"...";
                        
				}
				// Referers over 2000 characters keep their first 1995 characters plus "...".
				if(refererValue == null){
					refererValue = "-";
				}else if( refererValue.length()>2000 ){
                        
					refererValue = refererValue.substring(0,1995)+"...";
                        
				}
				
				// Column positions are fixed: 32 values from basicID to businessContext, with
				// spare columns holding "-" or "-5.0", so any reordering here shifts every column
				// that follows.
				ArrayList resultList = new ArrayList();
				resultList.add(basicID);
				resultList.add(nodeOrder);
				resultList.add(applicationName);
				resultList.add(context);
				resultList.add(dateFormatted);
				resultList.add(guid);
				resultList.add(url);
				resultList.add(execTime);
				resultList.add(timeZone);
				resultList.add(ipAddress);
				
				resultList.add(methodType);
				resultList.add(requestType);
				resultList.add(slowLimit);
				resultList.add(stallLimit);
				resultList.add(queryString);
				resultList.add(sessionID);
				resultList.add(threadName);
				resultList.add(deviceName);
				resultList.add(osName);
				resultList.add(browserName);
				resultList.add(refererValue);
				resultList.add(spareFieldFifteen);
				resultList.add(spareFieldSixteen);
				resultList.add(spareFieldSeventeen);
				resultList.add(transactionString);
				resultList.add(spareFieldEighteen);
				resultList.add(httpMethodType);
				resultList.add(responseStatus);
				resultList.add(cookies);
				resultList.add(headerString);
				resultList.add(userName);
				resultList.add(businessContext);
				// The three thread timings are appended only when measureCount exceeds 23, giving
				// 35 columns.
				if(measureCount>23){
					resultList.add(cpuTimeStr);
					resultList.add(waitedTimeStr);
					resultList.add(blockedTimeStr);
				}

				dataList.add(resultList);

			}
			resultTable.put("DD", dataList);
			resultTable.put("EXTRA", dataList1);
			logger.debug(loggerDispStr + " Result Table : " + resultTable);
			return resultTable;
		}
	}

	/**
	 * Joins headers as key=value#~# within a shared budget of 2000; each entry costs key length +
	 * value length + 2. Example: a 4-character key with a 10-character value costs 16 and leaves
	 * 1984. An entry that no longer fits is logged and skipped, while a later, shorter one may
	 * still fit. An empty table gives "-".
	 */
	private String getHeaderString(Hashtable headerTable) {

		Iterator it=null;

		StringBuffer headerString = null;

		try{

			Set keys=headerTable.keySet();

			it=keys.iterator();

			if(keys.size()>0){

				headerString = new StringBuffer();

				int allowed_header_len=2000;

				String key=null;

				String value=null;

				while(it.hasNext()){

					key =(String)it.next();

					value = (String)headerTable.get(key);

					if((key.length()+value.length())+2 < allowed_header_len){

						headerString.append(key);

						headerString.append("=");

						headerString.append(value);

						headerString.append("#~#");

						allowed_header_len = allowed_header_len - ((key.length()+value.length())+2);

					} else {

						logger.error(loggerDispStr + "Header size too big ! Header Name........: " + key);

					}

				}

			} else {

				headerString = new StringBuffer();

				headerString.append("-");

			}

		}catch(Exception ex){

			logger.error(loggerDispStr + "Exception occured while iterating header data : ",ex);

		}

		return headerString.toString();

	}

	/**
	 * Numbers the call tree with prepareOrderMap and sorts the dotted ids with AlphanumComparator.
	 * It then builds one call-graph row per node and, for nodes of known external types, one
	 * detail row each. It returns null when the tree map is empty.
	 */
	private ArrayList getDetailsList(MethodInfo rootInfo, Hashtable customNames,
			boolean returnData, HashMap childMinfoMap) {

		HashMap fullIDMap = prepareOrderMap(rootInfo,
				childMinfoMap);
		boolean ejbThreadMode = false;
		long tmpTime = 0;
		String ejbGUID = null;
		ArrayList resultList = null;
		if (fullIDMap != null && fullIDMap.size() > 0) {
			Iterator itr;
			String mapKey;

			ArrayList callTreeNodeList = new ArrayList(fullIDMap.keySet());
			Collections.sort(callTreeNodeList, new AlphanumComparator());
			itr = callTreeNodeList.iterator();

			int count = 1;
			int size = callTreeNodeList.size();
			StringBuffer tmpbuffer = new StringBuffer();
			resultList = new ArrayList();
			ArrayList dataList = new ArrayList();

			while (itr.hasNext()) {

				mapKey = (String) itr.next();
				MethodInfo minfo = (MethodInfo) fullIDMap.get(mapKey);
				String tmpType = minfo.getType();
				long exeTime = minfo.getExecutionTime();
				long exTime = 0;
				exTime = calculateExclusiveTime(minfo,
						childMinfoMap);

				StringBuffer displayMethodName = getMethodDisplayName(minfo,
						tmpType);
				// A call-graph row is id, total time, exclusive time, display name and type;
				// DDCellRowSep goes between rows but not after the last one.
				tmpbuffer.append(mapKey).append(DDCellColSep);
				tmpbuffer.append(exeTime).append(DDCellColSep);
				tmpbuffer.append(exTime).append(DDCellColSep);
				tmpbuffer.append(displayMethodName.toString()).append(
						DDCellColSep);
				// "EJB_" types are shown as "EJB" unless an earlier plain "EJB" node has left
				// ejbThreadMode on.
				if (!ejbThreadMode && tmpType.startsWith("EJB_")) {
					tmpbuffer.append("EJB");
				} else {
					tmpbuffer.append(tmpType);
				}
				if (count < size) {
					tmpbuffer.append(DDCellRowSep);

				}
				count++;

				StringBuffer dataBuffer = null;

				if (tmpType.equals("SQL")) {
					Map properties = minfo.getProperties();
					String sqlStmt = (String) properties.get("sqlStmt");
					String jdbcUrl = (String) properties.get("jdbcUrl");
					String sqlError = (String) properties.get("sqlError");
					String sqlTrace = (String) properties.get("stackTrace");
					String formattedSql = prepQryForUI(sqlStmt);

					dataBuffer = new StringBuffer();
					dataBuffer.append(tmpType).append(DDCellColSep)
							.append(mapKey);
					dataBuffer.append(DDCellColSep).append(exeTime);
					dataBuffer.append(DDCellColSep).append(jdbcUrl);
					dataBuffer.append(DDCellColSep).append(formattedSql);
					dataBuffer.append(DDCellColSep).append(sqlError);
					dataBuffer.append(DDCellColSep).append(sqlTrace);

				} else if (tmpType.equals("EXCEPTION")) {
					Map properties = minfo.getProperties();
					String textException = (String) properties.get("EXCEPTION");
					String extendedExceptionString;
					// Exception text is used only when "?^?" appears after its first character;
					// the part before the marker is the short form and the full text follows it.
					if (textException != null && textException.length() > 0
							&& textException.indexOf("?^?") > 0) {
						dataBuffer = new StringBuffer();
						extendedExceptionString = textException.substring(0,
								textException.indexOf("?^?"));
						dataBuffer.append(tmpType).append(DDCellColSep)
								.append(mapKey);
						dataBuffer.append(DDCellColSep).append(exeTime);
						dataBuffer.append(DDCellColSep).append(
								extendedExceptionString);
						dataBuffer.append(DDCellColSep).append(textException);
					}
				} else if (tmpType.equals("HTTP")) {
					Map properties = minfo.getProperties();
					String url = (String) properties.get("EXTURL");
					String methodType = (String) properties.get("METHOD");
					String nodeOrder = (String) properties.get("NODE_ORDER");	
					if(nodeOrder==null){
						nodeOrder = "-";
					}

					dataBuffer = new StringBuffer();
					dataBuffer.append(tmpType).append(DDCellColSep)
							.append(mapKey);
					dataBuffer.append(DDCellColSep).append(exeTime);
					dataBuffer.append(DDCellColSep).append(url);
					dataBuffer.append(DDCellColSep).append(methodType);
					dataBuffer.append(DDCellColSep).append(nodeOrder);
				} else if(tmpType.equals("WEBSERVICE")){
					Map properties = minfo.getProperties();
					String targetURL = (String) properties.get("TargetUrl");
					String operationName = (String) properties.get("OperationName");
					String nodeOrder = (String) properties.get("NODE_ORDER");	
					if(nodeOrder==null){
						nodeOrder = "-";
					}
					dataBuffer = new StringBuffer();
					dataBuffer.append(tmpType).append(DDCellColSep)
							.append(mapKey);
					dataBuffer.append(DDCellColSep).append(exeTime);
					dataBuffer.append(DDCellColSep).append(targetURL);
					dataBuffer.append(DDCellColSep).append(operationName);
					dataBuffer.append(DDCellColSep).append(nodeOrder);
				} else if (tmpType.startsWith("EJB")) {
					if (tmpType.equalsIgnoreCase("EJB")) {
						tmpTime = exeTime;
						ejbGUID = mapKey;
						ejbThreadMode = true;
					} else {
						tmpType = "EJB";
						Map properties = minfo.getProperties();
						String remoteHost = (String) properties.get("ejbhost");
						String tmpMethodName = getEjbMethodName((String) properties
								.get("method"));
						// Without a host both host and method become "-"; a host without "://"
						// that contains '/' keeps only the text after the last '/', so
						// "ctx/server1" becomes "server1".
						if (remoteHost == null) {
							remoteHost = "-";
							tmpMethodName = "-";
						} else if (remoteHost != null
								&& !remoteHost.contains("://")
								&& remoteHost.lastIndexOf('/') > -1) {
							remoteHost = remoteHost.substring(remoteHost
									.lastIndexOf('/') + 1);
						}

						try {
							if (ejbThreadMode) {
								ejbThreadMode = false;
								dataBuffer = new StringBuffer();
								dataBuffer.append(tmpType).append(DDCellColSep)
										.append(ejbGUID);
								dataBuffer.append(DDCellColSep).append(tmpTime);
								dataBuffer.append(DDCellColSep).append(
										remoteHost);
								dataBuffer.append(DDCellColSep).append(
										tmpMethodName);

							} else {
								dataBuffer = new StringBuffer();
								dataBuffer.append(tmpType).append(DDCellColSep)
										.append(mapKey);
								dataBuffer.append(DDCellColSep).append(exeTime);
								dataBuffer.append(DDCellColSep).append(
										remoteHost);
								dataBuffer.append(DDCellColSep).append(
										tmpMethodName);
							}
						} catch (Exception e) {
							System.out
									.println("Exception Occured while preparing data in BusinessTransTest - EJB");
							e.printStackTrace();
						}
					}
				} else if (tmpType.equals("RMI")) {
					Map properties = minfo.getProperties();
					String host = (String) properties.get("host");
					String method = (String) properties.get("protocol");
					try {
						// Keeps the text between the first '[' and the last ']'; when either
						// bracket is missing, substring throws, the error is logged and no RMI row
						// is added.
						if (host != null) {
							host = host.substring(host.indexOf('[') + 1, host
									.lastIndexOf(']'));
						}
						dataBuffer = new StringBuffer();
						dataBuffer.append(tmpType).append(DDCellColSep)
								.append(mapKey);
						dataBuffer.append(DDCellColSep).append(exeTime);
						dataBuffer.append(DDCellColSep).append(host);
						dataBuffer.append(DDCellColSep).append(method);
					} catch (Exception e) {
						logger
								.error(
										loggerDispStr + " Exception in getDetailsList while preparing data for RMI in BusinessTransTest : ",
										e);
					}
				} else if (tmpType.equals("RUNTIME")) {
					Map properties = minfo.getProperties();
					String method = (String) properties.get("COMMAND");
					try {
						dataBuffer = new StringBuffer();
						dataBuffer.append(tmpType).append(DDCellColSep)
								.append(mapKey);
						dataBuffer.append(DDCellColSep).append(exeTime);
						dataBuffer.append(DDCellColSep).append(method);
					} catch (Exception e) {
						logger
								.error(
										loggerDispStr + " Exception in getDetailsList while preparing data for Runtime in BusinessTransTest : ",
										e);
					}
				} else if (tmpType.equals("EMAIL") || tmpType.equals("LDAP")) {
					Map properties = minfo.getProperties();
					String tmpMethodName = (String) properties.get("method");
					try {
						if (tmpType.equals("LDAP")) {
							tmpMethodName = getLdapDisplayMethodName(tmpMethodName);
						}
						dataBuffer = new StringBuffer();
						dataBuffer.append(tmpType).append(DDCellColSep)
								.append(mapKey);
						dataBuffer.append(DDCellColSep).append(exeTime);
						dataBuffer.append(DDCellColSep).append(tmpMethodName);
					} catch (Exception e) {
						logger
								.error(
										loggerDispStr + " Exception in getDetailsList while preparing data for EMAIL/LDAP in BusinessTransTest : ",
										e);
					}
				} else if (tmpType.equals("JMS")) {
					Map properties = minfo.getProperties();
					String jmsProvider = (String) properties.get("JMS-PROVIDER");
					String jmsQueue = (String) properties.get("JMS-QUEUE");
					String jmsType = (String) properties.get("TYPE");
					dataBuffer = new StringBuffer();
					dataBuffer.append(tmpType).append(DDCellColSep)
							.append(mapKey);
					dataBuffer.append(DDCellColSep).append(exeTime);
					dataBuffer.append(DDCellColSep).append(jmsProvider);
					dataBuffer.append(DDCellColSep).append(jmsQueue);
					dataBuffer.append(DDCellColSep).append(jmsType);

				} else if (tmpType.equals("SAP JCO")) {
					Map properties = minfo.getProperties();
					String aSHost = (String) properties.get("ASHost");
					String client = (String) properties.get("CLIENT");
					String gwHost = (String) properties.get("GWHost");
					String gwSrv = (String) properties.get("GWServ");
					String msHost = (String) properties.get("MSHost");
					String group = (String) properties.get("Group");
					String sysId = (String) properties.get("SystemID");
					String sysNo = (String) properties.get("SystemNo");
					String tPName = (String) properties.get("TPName");
					String sapUrl = (String) properties.get("URL");
					String sapFunc = (String) properties.get("JCOFunction");
					String userName = (String) properties.get("User");
					dataBuffer = new StringBuffer();
					dataBuffer.append(tmpType).append(DDCellColSep)
							.append(mapKey);
					dataBuffer.append(DDCellColSep).append(exeTime);
					dataBuffer.append(DDCellColSep).append(aSHost);
					dataBuffer.append(DDCellColSep).append(sysNo);
					dataBuffer.append(DDCellColSep).append(sysId);
					dataBuffer.append(DDCellColSep).append(userName);
					dataBuffer.append(DDCellColSep).append(client);
					dataBuffer.append(DDCellColSep).append(sapFunc);
					dataBuffer.append(DDCellColSep).append(group);
					dataBuffer.append(DDCellColSep).append(sapUrl);
					dataBuffer.append(DDCellColSep).append(tPName);
					dataBuffer.append(DDCellColSep).append(gwHost);
					dataBuffer.append(DDCellColSep).append(gwSrv);
					dataBuffer.append(DDCellColSep).append(msHost);
				} else if (tmpType.startsWith("Custom_")) {
					// Custom types get a row only when customNames supplies a non-empty display
					// name for the type.
					String name = (String) customNames.get(tmpType);
					if (name != null && name.length() > 0) {
						dataBuffer = new StringBuffer();
						dataBuffer.append(tmpType).append(DDCellColSep)
								.append(mapKey);
						dataBuffer.append(DDCellColSep).append(exeTime);
						dataBuffer.append(DDCellColSep).append(name);
					}
				}
				if (dataBuffer != null) {
					logger.debug(loggerDispStr + " extCallBuffer :  " + dataBuffer.toString());
					dataList.add(dataBuffer);
				} 
			}
			logger.debug(loggerDispStr + " callGraphBuffer :  " + tmpbuffer.toString());
			resultList.add(tmpbuffer);
			resultList.add(dataList);

		}
		logger.debug(loggerDispStr + " resultList : " + resultList);
		return resultList;
	}

	/**
	 * Uses the mapped name when the key is known. Otherwise it takes the text after the first ']'
	 * with "LDAP " in front, so "pkg/Cls[*#*]lookup" gives "LDAP lookup". Null or text without ']'
	 * gives "-".
	 */
	private static String getLdapDisplayMethodName(String methodName) {

		String ldapMethodName = "-";

		if (ldapMethodMapping != null && ldapMethodMapping.containsKey(methodName))
		{
			ldapMethodName = (String) ldapMethodMapping.get(methodName);
		}
		else if (methodName != null)
		{
			int splitIndex = methodName.indexOf(']');
			if (splitIndex > -1)
				ldapMethodName = "LDAP " + methodName.substring(splitIndex + 1);
		}
		return ldapMethodName;
	}

	/**
	 * Reduces "pkg.sub.CartBean.add(int)" to "CartBean.add": the argument list is dropped, then
	 * the class part is cut to its last segment and the dot before the method is kept. Text
	 * without '(' or '.' makes substring throw, and the result stays "".
	 */
	private static String getEjbMethodName(String methodName) {
		String ejbMethodname = "";
		if (methodName != null && methodName.length() > 0) {
			try {
				int leftBracesIndex = methodName.lastIndexOf('(');
				String tmpMeth = methodName.substring(leftBracesIndex);
				String finalMethod = methodName.substring(0, methodName
						.lastIndexOf('('));
				String classPathName = finalMethod.substring(0, finalMethod
						.lastIndexOf('.'));
				String methodNameWithParams = finalMethod.substring(finalMethod
						.lastIndexOf('.'));

				String finalClassName = classPathName.substring(classPathName
						.lastIndexOf('.') + 1);
				ejbMethodname = finalClassName + methodNameWithParams;

			} catch (Exception e) {
				
			}
		}

		return ejbMethodname;
	}

	/**
	 * Builds "dotted.Class.method(params)" from the internal class name and the method descriptor.
	 * For THREAD_INIT nodes it first moves any " [ASYNC]-" suffix and "[#name#] " tag out of the
	 * descriptor so that only the descriptor is parsed. It returns null for a null MethodInfo.
	 */
	private static StringBuffer getMethodDisplayName(MethodInfo methodInfo,
			String tmpType) {

		StringBuffer methodName = null;
		String className;
		String parameterName;
		String tmpParameterName;
		String shortTypeName = null;
		String tmpNameWithHash = null;
		if (methodInfo != null) {
		String originalClass = methodInfo.getClassName();
		String originalMethod = methodInfo.getMethodName();
		String orignalDesc = methodInfo.getDesc();

			if (tmpType.equals("THREAD_INIT")) {
				// The + 1 skips the leading space, so the suffix appended later starts at '['.
				if (orignalDesc != null && orignalDesc.indexOf(" [ASYNC]-") > 0) {
					shortTypeName = orignalDesc.substring(orignalDesc
							.indexOf(" [ASYNC]-") + 1);

					if (orignalDesc.indexOf("[#") > 0) {
						tmpNameWithHash = orignalDesc.substring(orignalDesc
								.indexOf("[#") + 2, orignalDesc.indexOf("#] "));
						orignalDesc = orignalDesc.substring(0, orignalDesc
								.indexOf("[#"));
					}

				}
			}

			className = originalClass.replace("/", ".");
			tmpParameterName = orignalDesc.trim();
			// Parsing parameters
			parameterName = getParamNames(tmpParameterName);

			methodName = new StringBuffer();
			methodName.append(className);
			methodName.append(".");
			methodName.append(originalMethod);
			methodName.append("(");
			methodName.append(parameterName);
			methodName.append(")");
			if (tmpNameWithHash != null) {
				methodName.append(" [").append(tmpNameWithHash).append("] ");
			}
			if (shortTypeName != null) {
				methodName.append(shortTypeName);
			}
		}
		return methodName;

	}

	/**
	 * Returns "NULL" for null. Multi-line SQL is joined with single spaces after trimming each
	 * line, leaving one trailing space, and each ",N'" becomes ",'". Example: "SELECT *\n  FROM t
	 * WHERE a IN (N'x',N'y')" gives "SELECT * FROM t WHERE a IN (N'x','y') ".
	 */
	private static String prepQryForUI(String query) {
		if (query == null) {
			return "NULL";
		}

		String tmpSql;
		String finalString;
		if (query.indexOf(newLineChar) == -1) {
			finalString = query;
		} else {
			StringTokenizer st = new StringTokenizer(query, "\n");
			StringBuffer sb = new StringBuffer();
			int cnt = st.countTokens();
			for (int i = 0; i < cnt; i++) {
				tmpSql = st.nextToken();
				if (tmpSql != null && tmpSql.length() > 0) {
					sb.append(tmpSql.trim());
					sb.append(space);
				}
			}
			finalString = sb.toString();
		}

		if (finalString.indexOf(acuteRegex) != -1) {
			return finalString.replaceAll(acuteRegex, acuteReplStr);
		}
		return finalString;
	}

	/**
	 * Parses the argument types of a method descriptor with ASM's Type, names the primitives and
	 * keeps only the part after the last '/' of other names. Example: "(ILjava/lang/String;)V"
	 * gives "int,String". The trailing comma is removed; no arguments give "".
	 */
	private static String getParamNames(String paramString) {
		StringBuffer paramBuf = new StringBuffer();
		Type[] arguments = Type.getArgumentTypes(paramString);
		Type tmpType;
		String tmpParam;
		String finalParam;
		String simpleName;
		int index;

		for (int i = 0; i < arguments.length; i++) {
			tmpParam = "";
			tmpType = arguments[i];
			if (tmpType.equals(Type.BOOLEAN_TYPE)) {
				finalParam = "boolean";
			} else if (tmpType.equals(Type.BYTE_TYPE)) {
				finalParam = "byte";
			} else if (tmpType.equals(Type.CHAR_TYPE)) {
				finalParam = "char";
			} else if (tmpType.equals(Type.SHORT_TYPE)) {
				finalParam = "short";
			} else if (tmpType.equals(Type.INT_TYPE)) {
				finalParam = "int";
			} else if (tmpType.equals(Type.LONG_TYPE)) {
				finalParam = "long";
			} else if (tmpType.equals(Type.FLOAT_TYPE)) {
				finalParam = "float";
			} else if (tmpType.equals(Type.DOUBLE_TYPE)) {
				finalParam = "double";
			} else if (tmpType.equals(Type.VOID_TYPE)) {
				finalParam = "void";
			} else {
				finalParam = tmpType.getInternalName();
			}

			index = finalParam.lastIndexOf("/");
			if (index > 0) {
				simpleName = finalParam.substring(index + 1);
				paramBuf.append(simpleName + ",");
			} else {
				paramBuf.append(finalParam + ",");
			}

		}
		finalParam = paramBuf.toString();
		index = finalParam.lastIndexOf(",");
		if (index > 0) {
			finalParam = finalParam.substring(0, index);
		}
		return finalParam;

	}

	/**
	 * Walks the call tree depth first with an explicit stack and gives each node a dotted id: the
	 * root is "0" and the child at list position i of node p is p + "." + i. On the way it
	 * rewrites WEBSERVICE, HttpConn and SQL nodes in place, so the shared MethodInfo objects
	 * change. An exception is logged and the map built so far is returned.
	 */
	private HashMap prepareOrderMap(MethodInfo rootMeth,
			HashMap minfoMap) {
		HashMap fullIDMap = new HashMap();
		try {
			Stack tempStack = new Stack();
			MethodInfo mInfo = rootMeth;
			tempStack.push(mInfo);
			HashMap tempMap = new HashMap();
			String fullID = "0";
			tempMap.put(mInfo, fullID);
			fullIDMap.put(fullID, mInfo);
			ArrayList doneList = new ArrayList();
			while (!tempStack.isEmpty()) {

				mInfo = (MethodInfo) tempStack.pop();
				
				// A node in doneList keeps the id it got when pushed, but its own children are not
				// walked.
				if (doneList.contains(mInfo)) {
					continue;
				}

				fullID = (String) tempMap.get(mInfo);
				
                String type=mInfo.getType();
								
				// The NODE_ORDER of an HTTP child is copied up to the web-service node, the HTTP
				// child is dropped, and its EXCEPTION children are promoted. If no child remains,
				// the node is not expanded.
				if(type.equals("WEBSERVICE")){
					
					int childExists=0;
					List filteredChildren = new ArrayList();
					ArrayList children=(ArrayList)mInfo.getChildMinfos();
					MethodInfo cMInfo; 
					try{
						for(int k = 0;k < children.size();k++){
							cMInfo=(MethodInfo) minfoMap.get((Long)children.get(k));
							String cType = cMInfo.getType();
							if(cType.equals("HTTP")){
								try{
									String nodeOrderOfHTTP = (String) cMInfo.getProperties().get("NODE_ORDER");	
									if(nodeOrderOfHTTP==null){
										nodeOrderOfHTTP = "-";
									}
									mInfo.getProperties().put("NODE_ORDER",nodeOrderOfHTTP);
								} catch(Exception ex){
									logger.error(loggerDispStr + " Error Occured in prepareOrderMap in BusinessTransTest : ", ex);

				
								}
								ArrayList chiList=(ArrayList)cMInfo.getChildMinfos();
								int totalChildren=chiList.size();
								MethodInfo minfo;
								for(int a=0;a<totalChildren;a++){
									minfo=(MethodInfo) minfoMap.get((Long)chiList.get(a));
									if(minfo.getType().equals("EXCEPTION")){
										filteredChildren.add(minfo.getId());
										childExists=1;
									}
								}
								doneList.add(cMInfo);
								
							}else if(cType.equals("EXCEPTION")){
								filteredChildren.add(cMInfo.getId());
								childExists=1;
								doneList.add(cMInfo);
							}else{
								filteredChildren.add(cMInfo.getId());
								childExists=1;
							}
						}
						// The child list is cleared and refilled from filteredChildren, so later
						// walks of the same MethodInfo see only the filtered children.
						if(children!=null){
							children.clear();
						}
					} catch(Exception ex){
						logger.error(loggerDispStr + " Error while clearing WebService/ HTTP ChildInfos in BusinessTransTest..: ", ex);

					}
					if(childExists==0){
						continue;
					}else {
						children.addAll(filteredChildren);
					}
				}else if(type.equals("HttpConn")){
					// An HttpConn node is shown as a plain POJO call, and its properties are
					// cleared.
					mInfo.setType("POJO");
					mInfo.setProperties(null);
				}else if (type.equals("SQL")) {
					MethodInfo cMInfo;
					try{
						ArrayList children=(ArrayList)mInfo.getChildMinfos();
						if (children != null && children.size() > 0) {
							int childCount=children.size();	
							List expMethodInfoList = new ArrayList(); 
							for(int j=0;j < childCount;j++){
								cMInfo=(MethodInfo) minfoMap.get((Long)children.get(j));
								if (cMInfo != null) {
									String childType=cMInfo.getType();
									if(childType.equals("EXCEPTION") || childType.equals("THREAD_INIT")) {
										expMethodInfoList.add(cMInfo.getId());
									}
								}
							}
							try{
								if(children!=null){
									children.clear();
								}
							} catch(Exception ex){
								logger.error(loggerDispStr + " Error while clearing SQL ChildInfos in BusinessTransTest..: ", ex);

							}
							logger.debug(loggerDispStr + " expMethodInfoList    : "+expMethodInfoList);

							if (expMethodInfoList.size() > 0)
								children.addAll(expMethodInfoList);
						}
					}catch(Exception e){
						logger.error(loggerDispStr + " Exception occured due to : ",e);
					}
				}
				ArrayList childList = (ArrayList) mInfo.getChildMinfos();
				logger.debug(loggerDispStr + " childIDList  : " + childList);
				if (childList != null && childList.size() > 0) {
					MethodInfo temp;
					int size = childList.size();
					for (int i = 0; i < size; i++) {
						temp = (MethodInfo) minfoMap.get((Long)childList.get(i));
						// A node listed as its own child is skipped. Ids follow the position in
						// the possibly filtered list, so the child at index 1 of "0.2" becomes
						// "0.2.1".
						if (!temp.equals(mInfo)) {
							tempStack.push(temp);
							tempMap.put(temp, fullID + "." + i);
							fullIDMap.put(fullID + "." + i, temp);
						}
					}
				}

			}
			mInfo = null;
			tempStack = null;
		} catch (Exception ef) {
			logger.error(loggerDispStr
					+ " Error Occured in prepareOrderMap in BusinessTransTest : ", ef);
		}
		logger.debug(loggerDispStr + " Method prepareOrderMap returns  : "	+ fullIDMap);

		return fullIDMap;
	}

	/**
	 * Decodes percent escapes and '+' as UTF-8 with URLDecoder. null passes through, and on a
	 * decoding failure, such as a malformed escape, the input is returned unchanged after logging.
	 */
	public static String decodeUrlString(String url, String loggerPrefix){
		
		String urlString = url;
		
		if(urlString != null){
		
			try{
			
				urlString = URLDecoder.decode(urlString, "UTF-8");
			
			}catch(Exception ex){
				    logger.warn(loggerPrefix + " Decoding fails for the string :" + url);
			 logger.error( loggerPrefix + " Exception occured while decoding the string :"+url,ex);
			}     
		}       
			
		return urlString;
	}
}
