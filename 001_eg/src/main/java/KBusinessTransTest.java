/*
 * Polls a tracing agent over a TCP socket once per measurement run and turns what it returns into
 * per-pattern measures and detail rows. computeMeasures collects threshold upper bounds from
 * results and keeps only those changed since the last send. It then opens the socket, writes the
 * property list and the changed thresholds through an ObjectOutputStream, and reads back two
 * Hashtables through a filtered ObjectInputStream: per-pattern source data first, then environment
 * data. Each pattern's numeric pairs become averages and percentages passed to addNewMeasure. Its
 * slow, error, healthy and stalled MethodInfo trees become positional "DD" rows and "EXTRA"
 * external-call rows, which the get...Details accessors return until the next run rebuilds the
 * tables.
 */
import com.eg.methodtrace.MethodInfo;
import com.eg.org.objectweb.asm.Type;
import com.eg.org.slf4j.Logger;
import com.eg.org.slf4j.LoggerFactory;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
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
 * One instance serves every run, so propsList, previousThresholdTable and the socket fields carry
 * over between runs, while the per-pattern result tables are replaced at the start of each
 * computeMeasures.
 */
public class KBusinessTransTest extends GenericTest
{
	/**
	 * Connect timeout in milliseconds handed to Socket.connect; it does not limit later reads.
	 */
	private int socketTimeout = 1000;
	
	/**
	 * The socket and both object streams are rebuilt on every run by establishConnectionResources,
	 * queryServer and getBTMData, and closeConnectionResources closes them. The fields are not
	 * reset to null.
	 */
	private Socket cliSock = null;
	private ObjectOutputStream oos = null;
	private ObjectInputStream ois = null;
	
	/**
	 * Keyed by pattern string; each value is a Hashtable holding "patternData" (a list of Doubles)
	 * and optional MethodInfo lists such as "SlowURLLists" or "HealthyURLThreadLists".
	 */
	private Hashtable sourceTable; // Holds the complete results
	
	/**
	 * Besides per-pattern entries read through DataBaseInfo, computeMeasures reads the keys
	 * "TimeZone", "CustomPC", "cpuTimeNotSupported" and "blockedWaitedTimeNotSupported" from this
	 * table.
	 */
	private Hashtable DataBaseHT; // Holds the Database Related Information
	
	/**
	 * Parses the timestamp that follows " @ " in each raw URL and stamps printOut/printErr lines;
	 * it uses a two-digit year and a 12-hour clock with an AM/PM marker.
	 */
	protected static final String myDatePattern = "dd/MM/yy hh:mm:ss a";
    protected static final SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern,Locale.US);
   	
    /**
     * Output form for detail-row timestamps: four-digit year and 24-hour clock, so a parsed
     * "02:15:07 PM" is written as "14:15:07".
     */
    private static final SimpleDateFormat finalFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss",Locale.US);
	
	/**
	 * Positional list sent to the agent. makePropsList fills it as "BTM", entity, then one value
	 * per propsOrder entry. After a successful exchange it is emptied, so the next queryServer
	 * sends only the two leading items.
	 */
	protected ArrayList propsList = new ArrayList();
	/**
	 * Default port, kept when the "BTM_Port" parameter does not parse as an int.
	 */
	protected int BTM_Port=13931;
	protected String trgtHost = "localhost";

		
	protected  String logPrefix=" KeyBusinessTrans : ";
	/**
	 * Field initializers run after super(args) returns, so reportingName and portNo already hold
	 * the superclass values when this prefix is built.
	 */
	private String loggerDispStr = "["+reportingName+":"+portNo+"] ["+logPrefix+"]";

	/**
	 * Per-run detail tables keyed by pattern string; computeMeasures recreates all six at its
	 * start, so the accessors never mix results from two runs.
	 */
	private Hashtable slowURLTable = null;
	private Hashtable stalledURLTable = null;
	private Hashtable errorURLTable = null;
	private Hashtable allURLTable = null;
	private Hashtable externalTable = null;
	private Hashtable stackTraceTable = null;
	private String applicationName = "My_Application";
	
	/**
	 * Column separator inside DD cells and call-graph rows; DDCellRowSep separates call-graph
	 * rows.
	 */
	private static final String DDCellColSep = "#=#";
	private static final String DDCellRowSep = "%*%";
	/**
	 * Joins class and method in the ldapMethodMapping keys, e.g.
	 * "javax/naming/directory/InitialDirContext[*#*]search".
	 */
	private static final String ExtCallSep  = "[*#*]";
	/**
	 * Used as the split pattern on the raw URL; it contains no regex metacharacters, so it splits
	 * on the literal text.
	 */
	private static final String requestIDSep = " @ ";
	private final static String LOCAL_HOST = "localhost";
	/**
	 * Passed to replaceAll as a regex; it has no metacharacters, so every literal ",N'" in a query
	 * becomes ",'".
	 */
	private final static String acuteRegex = ",N'";
	private final static String acuteReplStr = ",'";
	/**
	 * Character codes for newline and space, used by prepQryForUI.
	 */
	private final static char newLineChar = 10;
	private final static char space = 32;
	/**
	 * Always the first element of the list written to the agent.
	 */
	private final String btmSecurity = "BTM";
	
	
	/**
	 * Sets the order of parameter values in propsList after the two leading items, so inserting or
	 * reordering an entry moves every later value to a different position.
	 */
	public static final String[] propsOrder = {

		"Monitoring_Mode", 
		"URL_Patterns",
		"Key_Excluded_Patterns",
		"Slow_URL_Threshold",
		"Stalled_URL_Threshold",
		"Method_Exec_CutOff",
		"SQL_Exec_CutOff",
		"Max_Slow_URLs_Per_Test_Period",
		"Max_Error_URLs_Per_Test_Period",
		"Max_Healthy_URLs_Per_Test_Period",
		"Max_Stalled_URLs_Per_Test_Period",
		"Healthy_URL_Trace",
		"egMeasPeriod",
		"Pojo_Method_Tracing_Limit",
		"Pojo_Method_Tracing_Cutoff_Time",
		"Recursive_Method_Tracing_Limit",
		"Non-Pojo_Method_Tracing_Limit",
		"Exception_Stacktrace_Lines",
		"Included_Exceptions",
		"Ignored_Exceptions",
		"Ignored_Characters",
		"Key_Max_Grouped_Urls_Per_Measure_Period",
		"Max_Sql_Queries_Per_Transaction",
		"Show_HTTPStatus",
		"Show_Cookies",
		"Show_Headers",
		"Enable_Thread_Cpu_Monitoring",
		"Enable_Thread_Contention_Monitoring"
	};
	/**
	 * Rebuilt each run from the results thresholds; previousThresholdTable outlives runs so only
	 * changed thresholds are sent, and it is emptied after a failed read so the next run sends all
	 * of them again.
	 */
	private Hashtable recentThresholdTable = null;
	private Hashtable previousThresholdTable = new Hashtable();
	/**
	 * Rounds to at most two decimals and always uses '.' as the decimal mark, so
	 * Double.parseDouble can read the text back: 33.3333 formats as "33.33".
	 */
	DecimalFormat formatter = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US)); 
	/**
	 * Both flags stay false unless the matching parameter equals "true" ignoring case; when false,
	 * the measure is reported as -5.
	 */
	private boolean cpuTimeTrackingFlag = false;
	private boolean contentionTimeTrackingFlag = false;
	/**
	 * Named logger shared by all instances; every message is prefixed with loggerDispStr.
	 */
	private static Logger logger = LoggerFactory.getLogger("BTMLOGGER");
	
	/**
	 * Maps "internalClassName[*#*]method" to a display label; getLdapDisplayMethodName looks up
	 * LDAP call names here before falling back to a generic label.
	 */
	private static Hashtable ldapMethodMapping = new Hashtable();
	static
	{
		ldapMethodMapping.put("javax/naming/directory/InitialDirContext[*#*]search","LDAP Search");	
		ldapMethodMapping.put("com/sun/jndi/ldap/LdapClient[*#*]search","LDAP Client Search");
		ldapMethodMapping.put("com/sun/jndi/ldap/LdapClientFactory[*#*]createPooledConnection","LDAP ClientFactory Connect");
		ldapMethodMapping.put("com/sun/jndi/ldap/LdapNamingEnumeration[*#*]getNextBatch","LDAP NamingEnumeration GetNextBatch");
		ldapMethodMapping.put("com/sun/jndi/ldap/LdapNamingEnumeration[*#*]nextAux","LDAP NamingEnumeration NextAux");
		ldapMethodMapping.put("javax/naming/directory/InitialDirContext[*#*]modifyAttributes","LDAP ModifyAttributes");
		ldapMethodMapping.put("com/sun/jndi/ldap/LdapClient[*#*]modify","LDAP Client Modify");
		ldapMethodMapping.put("javax/naming/directory/InitialDirContext[*#*]bind","LDAP Bind");
		ldapMethodMapping.put("javax/naming/directory/InitialDirContext[*#*]rebind","LDAP Rebind");
	}
	/**
	 * Reads target host, application name, timeout and port from parameters, falls back to
	 * defaults when they are missing or do not parse, and builds the first property list so the
	 * first run sends the full configuration.
	 */
	public KBusinessTransTest(String[] args)
	{
		super(args);
	
		needAgentlessDD = true;
		isNewDynamicInfoTest = true;
		
		// Assigned without a null check, so a missing parameter leaves trgtHost null rather than
		// "localhost".
		trgtHost = getValueForParam("trgtHost");
		
		
		applicationName = getValueForParam("Application_Name");
		// A missing application name becomes "-", the placeholder used for empty cells throughout
		// the DD rows.
		if(applicationName == null)
			applicationName = "-";
		try{
			String timeoutStr = getValueForParam("timeout");
			try{
				// A missing parameter reaches parseInt as null, which throws
				// NumberFormatException, so the timeout returns to 1000.
				socketTimeout = Integer.parseInt(timeoutStr);
			}catch(Exception e){
				logger.error(loggerDispStr +" socketTimeout ", e);
				socketTimeout = 1000;
			}
			 
			String portString = getValueForParam("BTM_Port");
			logger.debug(loggerDispStr +"["+entity+"] trgtHost=" +trgtHost+" \t "+"applicationName="+applicationName+" \t "+"portString="+portString+" \t ");
	
			try
			{
				// On a parse failure BTM_Port keeps its current value, 13931 on a new instance.
				BTM_Port = Integer.parseInt(portString);
			}catch (NumberFormatException e)
			{
				logger.error(loggerDispStr + " BTM_Port value " + portString + " is invalid. Connecting to default BTM port  ", e);
			}
			logger.debug(loggerDispStr +" socketTimeout:"+timeoutStr+" \t "+" BTM_Port :"+BTM_Port);
			// Built inside the outer try, so an exception earlier in this block leaves propsList
			// empty until computeMeasures rebuilds it after a failed exchange.
			makePropsList();
		}catch(Exception e){	
			logger.error(loggerDispStr +"Exception in KBusinessTransTest Constructor",e);
		}
		
		String cpuTimeFlag = getValueForParam("Enable_Thread_Cpu_Monitoring");
		if(cpuTimeFlag != null && cpuTimeFlag.equalsIgnoreCase("true"))
			cpuTimeTrackingFlag = true;
		String containtionTimeFlag = getValueForParam("Enable_Thread_Contention_Monitoring");
		if(containtionTimeFlag != null && containtionTimeFlag.equalsIgnoreCase("true"))
			contentionTimeTrackingFlag = true;
		logger.debug(loggerDispStr+" Thread CPU Time Tracking ? :" +cpuTimeFlag +" Thread Contention Monitoring ? "+ containtionTimeFlag);
	}
	
	/**
	 * Returns the patterns whose threshold text is new or differs from the last recorded value,
	 * and records it in previousThresholdTable as it goes. A leading '+' is stripped from the key.
	 * Example: recent {"+/a":"10.0/20.0", "/b":"5.0/9.0"} with previous {"/a":"10.0/20.0"} returns
	 * {"/b":"5.0/9.0"}, and previous gains "/b".
	 */
	private Hashtable getModifiedThresholdPatterns(Hashtable recentThresholdTable, Hashtable previousThresholdTable){
		Hashtable modifiedThreshPatterns = new Hashtable();
		logger.debug(loggerDispStr +" - getModifiedThresholdPatterns : currentTable:"+recentThresholdTable +" \t "+ " previousTable :"+previousThresholdTable);
		if(recentThresholdTable != null && recentThresholdTable.size() > 0){
			Iterator iter = recentThresholdTable.keySet().iterator();
			while(iter.hasNext()){
				String pattern = (String)iter.next();
				String recentThreshold = (String)recentThresholdTable.get(pattern);
				String actualPattern = pattern;
				if(actualPattern.startsWith("+"))
					actualPattern = actualPattern.substring(1);
				// Both branches record the value; they differ only in that an unchanged known
				// pattern skips recording and reporting.
				if(previousThresholdTable.containsKey(actualPattern)){
					String previousThreshold = (String)previousThresholdTable.get(actualPattern);
					if(recentThreshold.equals(previousThreshold))
						continue;
					previousThresholdTable.put(actualPattern,recentThreshold);
					modifiedThreshPatterns.put(actualPattern,recentThreshold);
				}else{
					previousThresholdTable.put(actualPattern,recentThreshold);
					modifiedThreshPatterns.put(actualPattern,recentThreshold);
				}
			}
		}
		return modifiedThreshPatterns;	
	}
	
	/**
	 * Runs one measurement cycle in a fixed order: reset the per-run tables, collect thresholds,
	 * exchange data with the agent, then build measures and detail rows from sourceTable. Any step
	 * that fails leaves the tables empty, and no measures are added.
	 */
	@Override
	public void computeMeasures(Hashtable params)
	{
		slowURLTable= new Hashtable();
		stalledURLTable = new Hashtable();
		errorURLTable = new Hashtable();
		allURLTable = new Hashtable();
		externalTable = new Hashtable();
		stackTraceTable = new Hashtable();
		sourceTable = new Hashtable();
		DataBaseHT = new Hashtable();	
		
		// Collects, per result key, the second threshold's first two upper bounds as "u0/u1", e.g.
		// {2000.0, 5000.0} gives "2000.0/5000.0". The key is cut after siteAndInfoSeparator when
		// that separator is found past position 0.
		recentThresholdTable = new Hashtable();
		Enumeration allKeys = results.keys();
		while (allKeys.hasMoreElements()) {
			String nowKey = (String) allKeys.nextElement();
			EgResultSet thisRes = (EgResultSet) results.get(nowKey);
			Threshold[] thisThreshold = thisRes.thresholds;
			if(thisThreshold != null && thisThreshold.length > 0){
				double[] upperBound = thisThreshold[1].getUpperBound();
				if(upperBound != null && upperBound.length >=2){
					String thresholdValue = upperBound[0]+"/"+upperBound[1];
					String key = nowKey;
					int sepindex = nowKey.indexOf(siteAndInfoSeparator);
					if(sepindex > 0)
						key = nowKey.substring(sepindex + 1);
					recentThresholdTable.put(key,thresholdValue);
				}
			}
		}
		
		
		
		// previousThresholdTable is updated here, before the connection is attempted.
		Hashtable  modifiedThreshPatterns = getModifiedThresholdPatterns(recentThresholdTable,previousThresholdTable);
		logger.debug(loggerDispStr+" modifiedThreshPatterns:"+modifiedThreshPatterns);
		// queryServer runs only on a connected socket; getBTMData must follow it, because it
		// builds the input stream on the same socket.
		boolean status = establishConnectionResources(); // Connect to server
		if (status)
		{
			queryServer(modifiedThreshPatterns); // Send props and modified thresholds to server
			boolean btmStatus = getBTMData();
			closeConnectionResources();
			// After a good read, propsList is emptied so the next send is just "BTM" and entity.
			// After a failed read, the full list and an empty threshold memory make the next run
			// send everything again.
			propsList.clear();
			if(!btmStatus){
				makePropsList();
				previousThresholdTable = new Hashtable();
			}
		}else
		{
			// makePropsList clears and rebuilds the list, so calling it here is harmless even when
			// the list already holds the full set.
			logger.error(loggerDispStr+" Could not establish connection to BTM !!! ");
			makePropsList();
		}

		logger.debug(loggerDispStr+"  sourceTable:"+sourceTable);
		if (sourceTable != null && sourceTable.size() > 0)
		{
			Iterator levelIter = sourceTable.keySet().iterator();
			// Whole minutes via integer division: a measurePeriod of 300000 ms gives 5.
			long consideringMeasPeriod = measurePeriod/1000/60; // In minutes.. for Method Count % Calculation
			boolean cpuTimeNotSupported = false;
			boolean contentionTimeNotSupported = false;
			// The agent reports unsupported thread timings as the text "true"; those measures
			// become -4, while measures disabled by local flags become -5.
			String tempCpuTime = (String)DataBaseHT.get("cpuTimeNotSupported");
			String tempContentionTime = (String)DataBaseHT.get("blockedWaitedTimeNotSupported");
			if(tempCpuTime != null && tempCpuTime.equalsIgnoreCase("true"))
					cpuTimeNotSupported = true;
			if(tempContentionTime != null && tempContentionTime.equalsIgnoreCase("true"))
					contentionTimeNotSupported = true;
			
			while (levelIter.hasNext())
			{	
				String levelString = (String) levelIter.next();
				Hashtable levelTable = (Hashtable) sourceTable.get(levelString);
				logger.debug(loggerDispStr+ " levelString ==> "+levelString + " [levelTable ==>]"+levelTable);
				
				// Each level is one pattern. When "patternData" has fewer than 18 entries, no
				// measure is added, but the detail rows below are still built.
				if ( levelTable != null && levelTable.size() > 0 )
				{
					ArrayList resultList = (ArrayList)levelTable.get("patternData");
					if(resultList != null && resultList.size() >= 18)
					{
						logger.debug(loggerDispStr +"[resultList ==>]"+resultList);					
						double totalTransTime = 0, sqlTime = 0, methodTime = 0,extCallTime=0, pojoTime =0;	
						double applicationTimePercentage = 0,sqlTimePercentage =0,methodTimePercentage =0,extCallTimePercentage = 0;
						double numOfQueriesPerInterval =0 ,numOfMethodsPerInterval = 0;					
						double cpuTime = 0, contentionTime = 0, blockedWaitedTime = 0;
						
						ArrayList resultDataList = new ArrayList();
						// A zero first value skips the whole pattern, detail rows included,
						// because continue moves to the next level.
						if(((Double)resultList.get(0)).doubleValue() == 0){								
							logger.debug(loggerDispStr +"  Transactions for the Pattern "+levelString+" is 0, continuing...");
							continue;
						}					
						
						// Reads patternData as (value, sum) pairs, which needs an even size. The
						// first nine pairs add the value and sum/value as an average, 18 entries
						// in all. Indexes 0, 2, 4 and 6 keep the raw value, and 18, 20 and 22 keep
						// the average.
						for(int lx=0 ; lx < resultList.size(); lx +=2)
						{
							double dTransactions = ((Double)resultList.get(lx)).doubleValue();
							double dSumOfTime = ((Double)resultList.get(lx+1)).doubleValue() ;
							double avgTime = 0.0;	
							if(dTransactions > 0) 
								avgTime =  dSumOfTime / dTransactions;
								
							if( lx < 18 ){
								resultDataList.add(new Double(dTransactions));
								resultDataList.add(new Double(avgTime));									
							}
							
							switch(lx)
							{		
								case 0:
									totalTransTime = dTransactions;
								break;
								case 2:		
									methodTime = dTransactions;
								break;
								
								case 4:			
									pojoTime = dTransactions;
								break;	
								
								case 6:
									sqlTime = dTransactions;
								break;
								
								case 18:		
									cpuTime = cpuTimeNotSupported?-4:(cpuTimeTrackingFlag?avgTime:-5);
								break;
								
								case 20:		
									contentionTime = contentionTimeNotSupported?-4:(contentionTimeTrackingFlag?avgTime:-5);
								break;
								
								case 22:
									blockedWaitedTime = contentionTimeNotSupported?-4:(contentionTimeTrackingFlag?avgTime:-5);
								break;
								
							}										
						}
						// What remains of the index-0 value after the values at 2, 4 and 6.
						// Example: 100, 30, 20 and 10 give 40, and the four percentages below
						// become 40, 30, 20 and 10.
						double threadInitTime = totalTransTime - (methodTime + pojoTime + sqlTime);
						resultDataList.add(new Double(threadInitTime));
						// Each percentage is a share of the index-0 value: application from
						// threadInitTime, method from index 2, sql from index 4, extCall from
						// index 6. With a 5-minute period and index 0 = 100, index 4 = 20, the two
						// per-interval values are 20 and 4.
						if(totalTransTime > 0){
							applicationTimePercentage = Double.parseDouble(formatter.format(threadInitTime/totalTransTime * 100)); //threadInit
							methodTimePercentage = Double.parseDouble(formatter.format(methodTime/totalTransTime * 100 )) ; //Java Methods	
							sqlTimePercentage = Double.parseDouble(formatter.format(pojoTime/totalTransTime * 100)); //pojo Methods
							extCallTimePercentage = Double.parseDouble(formatter.format(sqlTime/totalTransTime * 100)); //SQL Queries										 
							numOfQueriesPerInterval =  Double.parseDouble(formatter.format(totalTransTime/consideringMeasPeriod)); 							
							numOfMethodsPerInterval = Double.parseDouble(formatter.format(pojoTime/consideringMeasPeriod));
						}
						
						// With the 18 pair entries and threadInitTime these make 23 values, which
						// is why the five extra measures are added only when numOutputFields
						// exceeds 23.
						resultDataList.add(new Double(applicationTimePercentage));   				
						resultDataList.add(new Double(methodTimePercentage));        				
						resultDataList.add(new Double(sqlTimePercentage));           				
						resultDataList.add(new Double(extCallTimePercentage));
						
						if(numOutputFields > 23){
							resultDataList.add(new Double(cpuTime));   				
							resultDataList.add(new Double(contentionTime));        				
							resultDataList.add(new Double(blockedWaitedTime));        				
							resultDataList.add(new Double(numOfQueriesPerInterval));           				
							resultDataList.add(new Double(numOfMethodsPerInterval));
						}
						logger.debug(loggerDispStr+"  levelString:"+levelString+" \t "+"resultDataList :"+resultDataList);
						// The decoded name is both the measure key and the key of every detail
						// table filled below.
						levelString = decodeUrlString(levelString,loggerDispStr);
						addNewMeasure(levelString,resultDataList);
					}						
					//Generating the DD for SlowURLs		
					ArrayList slowList = new ArrayList();
					// Each category defaults to an empty list, so formatSource can be called on it
					// unconditionally.
					Object obj1 = levelTable.get("SlowURLLists");	
					if ( obj1 != null && obj1 instanceof ArrayList)
					{
						slowList = (ArrayList)obj1;
						logger.debug(loggerDispStr+"  slowList Size ==>" +slowList.size() + "[slowList ==>]"+slowList);
					}	
					//Generating the DD for ErrorURLs			
					ArrayList errorList = new ArrayList();
					Object obj2 = levelTable.get("ErrorURLLists");	
					if ( obj2 != null && obj2 instanceof ArrayList)
					{
						errorList = (ArrayList)obj2;
						logger.debug(loggerDispStr+"  slowList Size ==>" +errorList.size() + "[slowList ==>]"+errorList);
					}
					//Generating the DD for AllURLs
					ArrayList allList = new ArrayList();
					Object obj3 = levelTable.get("AllURLLists");	
					if ( obj3 != null && obj3 instanceof ArrayList)
					{
						allList = (ArrayList)obj3;
						logger.debug(loggerDispStr+"  allList Size ==>" +allList.size() + "[allList ==>]"+errorList);
					}
					//Generating the DD for StalledURLs
					ArrayList stalledList = new ArrayList();
					Object obj4 = levelTable.get("StalledURLLists");	
					if ( obj4 != null && obj4 instanceof ArrayList)
					{
						stalledList = (ArrayList)obj4;
						logger.debug(loggerDispStr+"  stalledList Size ==>" +stalledList.size() + "[stalledList ==>]"+stalledList);
					}
					// Get Information Related to Thread
					ArrayList slowThreadList = null;
					// Thread lists are appended to the matching URL lists below, so thread and web
					// entries share one formatting pass and one table entry.
					Object obj5 = levelTable.get("SlowURLThreadLists");	
					if ( obj5 != null && obj5 instanceof ArrayList)
					{
						slowThreadList = (ArrayList)obj5;
					}	
					ArrayList errorThreadList = null;
					Object obj6 = levelTable.get("ErrorURLThreadLists");	
					if ( obj6 != null && obj6 instanceof ArrayList)
					{
						errorThreadList = (ArrayList)obj6;
					}	
					ArrayList stalledThreadList = null;
					Object obj7 = levelTable.get("StalledURLThreadLists");	
					if ( obj7 != null && obj7 instanceof ArrayList)
					{
						stalledThreadList = (ArrayList)obj7;
					}					
					ArrayList healthyThreadList = null;
					Object obj8 = levelTable.get("HealthyURLThreadLists");	
					if ( obj8 != null && obj8 instanceof ArrayList)
					{
						healthyThreadList = (ArrayList)obj8;
					}	
					// customPC is passed down to getDetailsList, where entries for "Custom_" node
					// types are looked up by type name.
					String timeZoneINS = (String)DataBaseHT.get("TimeZone");
					Hashtable customPC = (Hashtable)DataBaseHT.get("CustomPC");	
					if(timeZoneINS == null)
						timeZoneINS = "unknown";		
					if ( slowThreadList != null && slowThreadList.size() > 0 )	
						slowList.addAll(slowThreadList);
					if ( errorThreadList != null && errorThreadList.size() > 0 )
						errorList.addAll(errorThreadList);
					if ( stalledThreadList != null && stalledThreadList.size() > 0 )
						stalledList.addAll(stalledThreadList);
					if ( healthyThreadList != null && healthyThreadList.size() > 0 )
						allList.addAll(healthyThreadList);	
					
					// Collects the EXTRA rows of all four categories, so getExternalCallDetails
					// returns one list per pattern.
					ArrayList extList = new ArrayList();
					
					// formatSource returns null for an empty list, hence the null checks on each
					// result.
					Hashtable slowResultTable = formatSource(slowList,customPC,timeZoneINS,true);
					logger.debug(loggerDispStr+ " slowResultTable :"+slowResultTable);
					if ( slowResultTable != null && slowResultTable.size() > 0)
					{
						ArrayList slowDDList = (ArrayList)slowResultTable.get("DD");	
						ArrayList slowExtraList = (ArrayList)slowResultTable.get("EXTRA");
						logger.debug(loggerDispStr+"  slowDDList :"+slowDDList);
						if ( slowDDList != null && slowDDList.size() > 0 )
						{
							slowURLTable.put(levelString,slowDDList);
						}
						logger.debug(loggerDispStr+"  slowExtraList :"+slowExtraList);
						if ( slowExtraList != null && slowExtraList.size() > 0)
						{
							extList.addAll(slowExtraList);
						}
					}
					Hashtable errorResultList = formatSource(errorList,customPC,timeZoneINS,true);
					logger.debug(loggerDispStr+ " errorResultList :"+errorResultList);
					if ( errorResultList != null && errorResultList.size() > 0)
					{
						ArrayList errorDDList = (ArrayList)errorResultList.get("DD");	
						ArrayList errorExtraList = (ArrayList)errorResultList.get("EXTRA");
						logger.debug(loggerDispStr+"  errorDDList :"+errorDDList);
						if ( errorDDList != null && errorDDList.size() > 0 )
						{
							errorURLTable.put(levelString,errorDDList);
						}
						logger.debug(loggerDispStr+"  errorExtraList :"+errorExtraList);
						if ( errorExtraList != null && errorExtraList.size() > 0)
						{
							extList.addAll(errorExtraList);
						}
					}
					Hashtable healthyResultTable = formatSource(allList,customPC,timeZoneINS,true);
					logger.debug(loggerDispStr+ " healthyResultTable :"+healthyResultTable);
					if ( healthyResultTable != null && healthyResultTable.size() > 0)
					{
						ArrayList healthyDDList = (ArrayList)healthyResultTable.get("DD");	
						ArrayList healthyExtraList = (ArrayList)healthyResultTable.get("EXTRA");
						logger.debug(loggerDispStr+" healthyDDList :"+healthyDDList);
						if ( healthyDDList != null && healthyDDList.size() > 0)
						{
							allURLTable.put(levelString,healthyDDList);
						}
						logger.debug(loggerDispStr+"  healthyExtraList :"+healthyExtraList);
						if ( healthyExtraList != null && healthyExtraList.size() > 0)
						{
							extList.addAll(healthyExtraList);
						}
					}
					Hashtable stalledResultTable = formatSource(stalledList,customPC,timeZoneINS,true);
					logger.debug(loggerDispStr+ " stalledResultTable :"+stalledResultTable);
					if ( stalledResultTable != null && stalledResultTable.size() > 0)
					{
						ArrayList stalledDDList = (ArrayList)stalledResultTable.get("DD");	
						ArrayList stalledExtraList = (ArrayList)stalledResultTable.get("EXTRA");
						logger.debug(loggerDispStr+"  stalledDDList :"+stalledDDList);
						if ( stalledDDList != null && stalledDDList.size() > 0 )
						{
							stalledURLTable.put(levelString,stalledDDList);
						}
						logger.debug(loggerDispStr+"  stalledExtraList :"+stalledExtraList);
						if ( stalledExtraList != null && stalledExtraList.size() > 0)
						{
							extList.addAll(stalledExtraList);
						}
					}	
					// externalTable gets an entry only when at least one category produced an
					// external-call row.
					if ( extList != null && extList.size() > 0 )
					{
						externalTable.put(levelString,extList);
					}
					logger.debug(loggerDispStr+"  externalTable :"+externalTable);
				
				}
			}
		}
	}

	/**
	 * Reads the agent's reply and returns true only when data arrived. A String as the first
	 * object is treated as a failure; anything else is taken as sourceTable, followed by a second
	 * object taken as DataBaseHT. Every exception is logged and returns false.
	 */
	public boolean getBTMData()
	{
		boolean status = false;
		try
		{
			// The ObjectInputStream constructor blocks until the peer's stream header arrives, so
			// this must come after queryServer has sent and flushed.
			ois = new ObjectInputStream(cliSock.getInputStream());
			// the tracing agent sends only java.lang, java.util and com.eg.methodtrace classes
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;com.eg.methodtrace.*;!*"));
			Object myObj = ois.readObject();
			// A null first object skips this branch, so sourceTable becomes null, which
			// computeMeasures treats as no data.
			if(myObj != null && myObj instanceof String){
				status = false;
			}else{
				// A class outside the filter is rejected with InvalidClassException, an
				// IOException caught below, and a non-Hashtable object raises ClassCastException,
				// caught by the last handler.
				sourceTable = (Hashtable) myObj;
							
				Object obj1 = ois.readObject();
				DataBaseHT = (Hashtable)obj1;
				logger.debug(loggerDispStr+" DataBaseHT ==> " + DataBaseHT);
				status = true;
			}						
		}
		catch (ClassNotFoundException e)
		{
			 logger.error(loggerDispStr +" ClassNotFoundException : ",e);
		}
		catch (EOFException e)
		{
			 logger.error(loggerDispStr +" EOFException : ",e);
		}
		catch (IOException e)
		{
			 logger.error(loggerDispStr +" IOException : ",e);
		}
		
		catch (Exception e)
		{
			 logger.error(loggerDispStr +" IOException : ",e);
		}
		logger.debug(loggerDispStr +" Method getBTMData returns : "+status);
		return status;
	}

	/**
	 * Resolves trgtHost, binds the socket to an ephemeral local port and connects within
	 * socketTimeout. Returns true only when connected; otherwise the finally block closes the
	 * half-made socket.
	 */
	public boolean establishConnectionResources()
	{
		boolean status = false;
		InetAddress targetHost = null;
		try
		{
			targetHost = InetAddress.getByName(this.trgtHost);
			cliSock = new Socket();
			cliSock.bind(null);
			logger.debug(loggerDispStr +" Trying to connect to " + targetHost + " at port " + this.BTM_Port);
			// The connect timeout applies here only; reads in getBTMData use the socket's default,
			// with no timeout set.
			cliSock.connect(new InetSocketAddress(targetHost, this.BTM_Port), socketTimeout);
			logger.debug(loggerDispStr +" Connected to " + targetHost + " on port " + this.BTM_Port);
			
			status = true;
		}
		catch (UnknownHostException e)
		{		
			logger.error(loggerDispStr +" UnknownHostException : ",e);
		}
		catch (IOException e)
		{
			logger.error(loggerDispStr +" IOException : ",e);	}
		finally {
				// status is true only after connect succeeded, so a connected socket is left open
				// for queryServer.
				if (!status && cliSock != null) {
					try {
						cliSock.close();
					} catch (IOException e) {
						logger.error(loggerDispStr +" Unable to close client socket: ",e);
					}
				}
		}
		logger.debug(loggerDispStr +"  Method establishConnectionResources returns : "+status);
		return status;
	}

	/**
	 * Closes input, output and socket in that order inside one try, so an IOException from an
	 * earlier close skips the later ones.
	 */
	public void closeConnectionResources()
	{
			try
			{
				if (ois != null)
					ois.close();
				if (oos != null)
					oos.close();
				if (cliSock != null)
					cliSock.close();
			}catch (IOException e)
			{
				logger.error(loggerDispStr+"Error closing connection resources after getting measures from BTM : ",e);
			}
	}

	/**
	 * Writes two objects in order: the property list, then the changed-threshold table, and
	 * flushes so the agent can reply. When propsList is empty, only the two leading items are
	 * sent.
	 */
	private void queryServer(Hashtable modifiedThreshPatterns)
	{
		try
		{
			
			if (propsList != null && propsList.size() == 0)
			{
				propsList.add(btmSecurity);
				propsList.add(entity);
			}
			// Creating and flushing the output stream first lets the stream header reach the peer
			// before getBTMData waits for the peer's header.
			oos = new ObjectOutputStream(cliSock.getOutputStream());
			oos.writeObject(propsList);
			oos.writeObject(modifiedThreshPatterns);
			oos.flush();
			logger.debug(loggerDispStr +" Sent the following props list to BTM : " + propsList);			
		}catch (IOException e)
		{
			logger.error(loggerDispStr +" Error in sending the props list to BTM : ",e);			
		}
	}
	
	/**
	 * Rebuilds propsList as "BTM", entity, then the 28 propsOrder values, 30 entries in all; a
	 * missing parameter is sent as "-" so every position stays filled.
	 */
	private void makePropsList()
	{
		
		if ( propsList != null && propsList.size() > 0)
		{
			propsList.clear();
		}		
		Enumeration valueEnumerator = null;
		propsList.add(btmSecurity);
		propsList.add(entity);
		for (int i = 0; i < propsOrder.length; i++)
		{
			String propsData = getValueForParam(propsOrder[i]);	
						
			if(propsData != null)
			{
				propsList.add(propsData);		
			}else
			{
				propsList.add("-");
			}
		}
		valueEnumerator = null;
		logger.debug(loggerDispStr+ " propsList value is " + propsList);		
	}
	
	
	/**
	 * Each accessor returns the list stored under the key by the last computeMeasures, or null
	 * when the table is empty or the key is absent.
	 */
	public ArrayList getSlowURLDetails(String levelString)
	{
		ArrayList hashList = null;
		if(slowURLTable != null && slowURLTable.size() >0)
			hashList = (ArrayList)slowURLTable.get(levelString);
		logger.debug(loggerDispStr+" Method getSlowURLDetails returns : "+hashList);
		return hashList;
	}  
	
	public ArrayList getErrorURLDetails(String levelString)
	{
		ArrayList hashList = null;
		if(errorURLTable != null && errorURLTable.size() > 0)
			hashList = (ArrayList)errorURLTable.get(levelString);
		logger.debug(loggerDispStr+" Method getErrorURLDetails returns : "+hashList);
		return hashList;
	}
	
	public ArrayList getStalledURLDetails(String levelString)
	{
		ArrayList hashList = null;
		if(stalledURLTable != null && stalledURLTable.size() > 0)
			hashList = (ArrayList)stalledURLTable.get(levelString);
		logger.debug(loggerDispStr+" Method getStalledURLDetails returns : "+hashList);
		return hashList;
	}	
	
	public ArrayList getAllURLDetails(String levelString)
	{
		ArrayList hashList = null;
		if(allURLTable != null && allURLTable.size() > 0)
			hashList = (ArrayList)allURLTable.get(levelString);
		logger.debug(loggerDispStr+" Method getAllURLDetails returns : "+hashList);
		return hashList;
	}
	
	public ArrayList getExternalCallDetails(String levelString)
	{
		ArrayList hashList = null;
		if(externalTable != null && externalTable.size() > 0)
			hashList = (ArrayList)externalTable.get(levelString);
		logger.debug(loggerDispStr+" Method getExternalCallDetails returns : "+hashList);
		return hashList;
	}
	
	/**
	 * stackTraceTable is recreated empty on every run in computeMeasures.
	 */
	public Hashtable getStackTraceTable(String levelString)
	{
		Hashtable hashList = null;
		if(stackTraceTable != null && stackTraceTable.size() > 0)
			hashList = (Hashtable)stackTraceTable.get(levelString);
		logger.debug(loggerDispStr+" Method getStackTraceTable returns : "+hashList);
		return hashList;
	}
	

	
	/**
	 * Returns an empty Hashtable when no environment data arrived; otherwise whatever is stored
	 * under the key, which is null when it is absent.
	 */
	public Hashtable DataBaseInfo(String levelString)
	{
		Hashtable hash = new Hashtable();
		
		if(DataBaseHT != null && DataBaseHT.size() > 0)
			hash = (Hashtable)DataBaseHT.get(levelString);
		logger.debug(loggerDispStr+" Method DataBaseInfo returns : "+hash);
		return hash;
	}
	
	public String getApplicationName()
	{
		logger.debug(loggerDispStr+" Method getApplicationName returns : "+applicationName);
		return this.applicationName;
	}
	
	/**
	 * Writes to standard output (printErr to standard error) with the instance, reporting name, a
	 * mySDF timestamp and logPrefix in front.
	 */
	public void printOut(String msg)
	{
		System.out.println(this.toString() + " " + reportingName + " " + mySDF.format(new Date()) + " :" + logPrefix + msg);
	}

	public void printErr(String msg)
	{
		System.err.println(this.toString() + " " + reportingName + " "+ mySDF.format(new Date()) + " :" + logPrefix + msg);
	}
	
  
        /**
         * One tab-indented line per element, each ending in '\n'; an empty array gives "".
         */
        String STEs2Str (StackTraceElement[] ste)
        {
           StringBuffer  rslt  = new StringBuffer ();
           for (int x=0; x < ste.length; x++)
           {
              rslt.append ('\t').append (ste[x].toString ()).append ('\n');
           }
           return rslt.toString ();
        }
        
    	/**
    	 * Exclusive time is a node's execution time minus the sum of its direct children's times,
    	 * floored at 0. Children are found by their Long ids in callInitMap. Example: 100 with
    	 * children 30 and 50 gives 20; with children 80 and 40 it gives 0.
    	 */
    	private long calculateExclusiveTime(MethodInfo rootInfo,HashMap callInitMap)
    	{

    		long subTime = 0;

    		List childKeys = rootInfo.getChildMinfos();
    		int childNum = childKeys.size();
    		
    		long extime = rootInfo.getExecutionTime();
    		for (int x = 0; x < childNum; x++)
    		{
    			MethodInfo childInfo = (MethodInfo) callInitMap.get((Long) childKeys.get(x));
    			long childTime =  childInfo.getExecutionTime();
    			subTime +=  childTime;	
    		}
    		extime = extime - subTime;
    		if(extime < 0)
    			extime = 0;
    		return extime;
    	}
	
	/**
	 * Turns each root MethodInfo into one DD row, plus one EXTRA row when it made external calls.
	 * Entries are skipped when null, when they have no guid, when the guid lacks "#~#", or when
	 * their timestamp does not parse. Returns null for an empty input; otherwise a table with "DD"
	 * and "EXTRA" lists, either of which may be empty.
	 */
	private Hashtable formatSource(ArrayList resultList, Hashtable customPC, String timeZoneINS,boolean isPrepareStacktrace ){
		
		if(resultList == null || resultList.isEmpty())
			return null;
		
		Hashtable resultTable = new Hashtable();
		ArrayList irList = new ArrayList();
		ArrayList extraIRList = new ArrayList();
		
		for (int pos=0; pos < resultList.size (); pos++)
		{
		  
		   MethodInfo rootInfo = (MethodInfo)resultList.get (pos);
		   
		   if (rootInfo == null)
		   {
		   	 logger.debug(loggerDispStr+ " rootInfo is NULL ");
		      continue;
		   }	
		   // getGuidString failures are caught so one bad entry is skipped instead of ending the
		   // loop.
		   String guidWithNodeOrder = null;
		   try{
		   	guidWithNodeOrder = rootInfo.getGuidString ();
		   	logger.debug(loggerDispStr+ " guidWithNodeOrder "+guidWithNodeOrder);
		   }catch(Exception e){
		   	 logger.error(loggerDispStr+ " guidWithNodeOrder is NULL in Catch Block ==> ",e);	
		   }
		   
		   if (guidWithNodeOrder == null)
		   {
		   	  logger.debug(loggerDispStr+ " guidWithNodeOrder is NULL ");		   	
		      continue;
		   }
		   
		   String guidString = null;
		   String nodeOrderString = null;
		   
		   // "abc#~#0.1" splits into guidString "abc" and nodeOrderString "0.1"; the +3 skips the
		   // separator.
		   int indexOfNodeOrderSep =  guidWithNodeOrder.indexOf("#~#");
		   logger.debug(loggerDispStr+ " nodeIndex : "+indexOfNodeOrderSep);
		   if(indexOfNodeOrderSep >= 0 )
		   {
		   	  guidString = guidWithNodeOrder.substring(0,indexOfNodeOrderSep);
		   	  nodeOrderString = guidWithNodeOrder.substring(indexOfNodeOrderSep + 3);	
		   }else
		   {
		   	continue;
		   }   	
		   
		   String rawUrl = rootInfo.getRawURL();	
		   // results[0] is the URL or method name and results[1] the timestamp in mySDF form,
		   // which is reformatted to finalFormat below.
		   String[] results = rawUrl.split(requestIDSep);
		   String TimeStamp = results[1];
		   String MethodName = results[0];		   
		   String siteName = "-";
		   
		   try{
		    	Date date = mySDF.parse(TimeStamp);
		    	TimeStamp = finalFormat.format(date);
		    }catch(Exception e)
		    {
		    	logger.error(loggerDispStr+"Exception while Parsing Date in KBusinessTransTest : " ,e);
		    	continue;
		    }	
		   
		   // Start the code for Businees Transaction Monitoring
		   String pojoType = rootInfo.getType();
		   // Entries of type "THREAD" are reported as "Thread" and skip the HTTP-specific fields,
		   // which stay "-".
		   String requestType = "Web";
		   	
		   if(pojoType != null && pojoType.equals("THREAD"))  // Thread Info
		   	requestType = "Thread";
		   	
		   // Missing properties stay null here and are written as null into the DD row unless
		   // replaced below.
		   Map rsProps = rootInfo.getProperties();
		   long totalTrasaction = rootInfo.getExecutionTime ();
		   Double ttDouble = new Double(totalTrasaction);
		   String context = (String)rsProps.get("CONTEXT");
		   	
		   String remoteHost = (String)rsProps.get("remoteHost");
		   String threadGuid = (String)rsProps.get("Thread_GUID");
		   Double slowPatternDurationObj = (Double)rsProps.get("SlowLimit");
		   Double stalledPatternDurationObj = (Double)rsProps.get("StalledLimit");
		   String queryString = (String)rsProps.get("QUERYSTRING");
		   String cookieID = (String)rsProps.get("SESSIONID");
		   	
		   String thread = (String)rsProps.get("THREAD");
		   String deviceString = (String)rsProps.get("DEVICE");
		   String osString = (String)rsProps.get("OS");
			String browserString = (String)rsProps.get("BROWSER");
		   String refererString = (String)rsProps.get("REFERER");
		   	
	    	// These placeholders are never filled in this method, so their DD cells always hold
	    	// "-" or "-5.0".
	    	String errorString = "-";
	    	String stTrace = "-";
	    	
	    	String loopString = "-";
	    	   
	    	String cpuTime = "-5.0";
	    	
	    	
	    	String httpMethodType = "-";	
			String responseStatus = "-";	
			String responseHeaderNames = "-";
			String responseHeaderValues = "-";	
			String userName = "-";		
			String businessContext = "-";	
			
			String cpuTransTime = "-5.0";
			String waitTimeTransTime = "-5.0";
			String blockTimeTransTime = "-5.0";
			
		   // Method type, status, headers, user name and business context are read only for web
		   // requests; each read is wrapped so a bad value keeps the "-" default.
		   if (requestType.equals("Web"))
		   {   
			   try {
			   	httpMethodType = (String)rsProps.get("METHODTYPE");
			   	if(httpMethodType == null)
					httpMethodType = "-";
			   }catch(Exception e){
			   	logger.error(loggerDispStr +"Exception while getting HTTP Method Type!!.. so set the default value...",e);
			   }
			    
			   Object statusObj = null;
			   try{
			   	statusObj = rsProps.get("STATUS");
			   }catch(Exception e ){
			   	logger.error(loggerDispStr +"Exception while getting HTTP Status Code!!.. so set the default value...",e);
			   }
			   if (statusObj != null)	
			   {
			   	try
			   	{
			   		responseStatus = statusObj.toString();
			   	}catch (Exception e)
				{
					logger.error(loggerDispStr + " Exception occured while performing type casting for HTTP Status Code, so setting the default value.. ",e);
				}
		      }
				Hashtable headersTable = null;
			   try
			   {
			   	headersTable = (Hashtable)rsProps.get("HEADERS");
			   	
			   }catch (Exception e)
				{
					logger.error(loggerDispStr + " Exception while doing type casting for Header Data, so setting the default value.. ",e);
				}
			    
			   if (headersTable != null && headersTable.size() > 0)
			   {
					try
					{
						Iterator headerKeysIter = headersTable.keySet().iterator();
						String headerName = null;
						// The cookie header is taken out of the headers and reported separately
						while (headerKeysIter.hasNext())
						{
							headerName = (String)headerKeysIter.next();
							if(headerName.equalsIgnoreCase("cookie")){
								responseHeaderValues = (String)headersTable.remove(headerName);
								break;
						    }
						}
						// Cookie text over 2000 characters is cut at 2000 and then back to its
						// last ';', so no partial cookie remains. If the last ';' in the first
						// 2000 characters is at index 1980, 1980 characters are kept.
						if(responseHeaderValues == null){
							responseHeaderValues = "-";
						}else if(responseHeaderValues != null && responseHeaderValues.length() > 2000 ){
							String substringval = responseHeaderValues.substring(0,2000);
							responseHeaderValues = substringval.substring(0,substringval.lastIndexOf(";"));
						}
					}catch(Exception e){
						logger.error(loggerDispStr + " Exception while getting Cookie Values, so setting the default value.. ",e);	
					}
					if (headersTable != null && headersTable.size() > 0)
					{
						responseHeaderNames = getHeaderString(headersTable);	
					}
				} 
				
				// User name and business context over 2000 characters become their first 1995
				// characters plus "...", 1998 in all.
				try{
			   	userName = (String)rsProps.get("Username");
			   	if(userName == null){
					userName = "-";
				}
				else if(userName != null && userName.length() > 2000)
					userName = userName.substring(0,1995)+"...";
				}catch(Exception e){
			   	logger.error(loggerDispStr +"Exception while getting Username!!.. so set the default value...",e);
				}
			   	
			   try{
			   	businessContext = (String)rsProps.get("BusinessContext");
			   	if(businessContext == null){
					businessContext = "-";
				}
				else if(businessContext != null && businessContext.length() > 2000)
					businessContext = businessContext.substring(0,1995)+"...";
				}catch(Exception e){
			   	logger.error(loggerDispStr +"Exception while getting BusinessContext!!.. so set the default value...",e);
				}			
		   }
		   
           logger.debug(loggerDispStr +" IC userName is : "+userName);
			logger.debug(loggerDispStr +" IC businessContext is : "+businessContext); 
		   logger.debug(loggerDispStr +" HTTP MethodType : "+httpMethodType);
				logger.debug(loggerDispStr +" HTTP ResponseStatusCode : "+responseStatus);
				logger.debug(loggerDispStr +" headerString : "+responseHeaderNames+"requestType : "+requestType);
				logger.debug(loggerDispStr +" cookies : "+responseHeaderValues);
	   	
	    	// Maps each query text to a StringBuffer of comma-separated times; each entry becomes
	    	// one "SQL"/"FASTQUERY" row with the summed time and count, e.g. "12.5,7.5,10" gives
	    	// 30.0 and 3.
	    	HashMap fastSqlMap = (HashMap)rsProps.get("Fast_Method_Map");
	    	logger.debug(loggerDispStr +" FastSql Map : "+fastSqlMap);
	   
		   // IPv4 loopback and the full-form IPv6 loopback are reported as "localhost"; a missing
		   // host becomes "-".
		   if (remoteHost == null)
			remoteHost = "-";
		   else if (remoteHost.startsWith("127.") || remoteHost.equals("0:0:0:0:0:0:0:1") )
			remoteHost = LOCAL_HOST;		
		   if ( threadGuid == null )
		   	threadGuid = "-";
		   	
		   String callGraphString = "-";
		   // Returns [call-graph StringBuffer, list of external-call StringBuffers], or null when
		   // the tree yielded no nodes; the size check guards both cases.
		   ArrayList detailList = getDetailsList(rootInfo,customPC,isPrepareStacktrace,(HashMap)rsProps.get("CHILD_MAP"));
		   logger.debug(loggerDispStr+" detailsList :" +detailList);
	   	if ( detailList != null && detailList.size() == 2)
	   	{
	   		StringBuffer tempCallGraphBuff = (StringBuffer)detailList.get(0);
		   	
		   	if ( tempCallGraphBuff != null)
		   	{
		   		callGraphString = tempCallGraphBuff.toString();
		   	}
		   	ArrayList tempextCallDetailsList = (ArrayList)detailList.get(1);
	   	
	   		// Fast-query rows are appended to the same list as the tree's external calls, so they
	   		// can produce an EXTRA row even when the tree had none.
	   		if (fastSqlMap != null && fastSqlMap.size() > 0)
		   	{
		   		Iterator iter = fastSqlMap.keySet().iterator();
		   		while ( iter.hasNext() )
		   		{
		   			StringBuffer fastSqlDetailsBuffer = new StringBuffer();
		   			String sql = (String)iter.next();
		   			String sqlDetails = ((StringBuffer)fastSqlMap.get(sql)).toString();
		   			double totalExeTime = 0;
		   			int count = 0;
		   			StringTokenizer exeTimeTok = new StringTokenizer(sqlDetails,",");
		   			while ( exeTimeTok.hasMoreTokens())
		   			{
		   				totalExeTime += Double.parseDouble(exeTimeTok.nextToken());
		   				count++;
		   			}
		   			
		   			// Seven columns to match the SQL row layout from getDetailsList: type, marker,
		   			// time, query, count, then two "-" cells.
		   			fastSqlDetailsBuffer.append("SQL");
					fastSqlDetailsBuffer.append(DDCellColSep);
					fastSqlDetailsBuffer.append("FASTQUERY");			
					fastSqlDetailsBuffer.append(DDCellColSep);
					fastSqlDetailsBuffer.append(totalExeTime);	
					fastSqlDetailsBuffer.append(DDCellColSep);
					fastSqlDetailsBuffer.append(sql);
					fastSqlDetailsBuffer.append(DDCellColSep);
					fastSqlDetailsBuffer.append(count);
					fastSqlDetailsBuffer.append(DDCellColSep);
					fastSqlDetailsBuffer.append("-");
					fastSqlDetailsBuffer.append(DDCellColSep);		   			
					fastSqlDetailsBuffer.append("-");
					
					logger.debug(loggerDispStr +" fastSqlDetailsBuffer to DB : "+fastSqlDetailsBuffer);
					tempextCallDetailsList.add(fastSqlDetailsBuffer);		   					   			
		   		}
		   	}	   	
		   	if ( tempextCallDetailsList != null && tempextCallDetailsList.size()>0)
		   	{		   		
		   		ArrayList extInfoList = new ArrayList();
		   		extInfoList.add(guidString);
		   		extInfoList.add(nodeOrderString);
		   		extInfoList.add(requestType);
		   		extInfoList.add(TimeStamp);
		   		// Stored as a copy, separate from the list getDetailsList returned.
		   		extInfoList.add(new ArrayList(tempextCallDetailsList));
		   		extraIRList.add(extInfoList);
		   	}
		   }
		   
		    // Timings that are missing or negative keep "-5.0". A value that is not a Long throws
		    // ClassCastException, caught below, which keeps the defaults not yet overwritten.
		    try{
		    	Long cpuTimeTrans = (Long)rsProps.get("CPU_TIME");
		    	Long blockTimeTrans = (Long)rsProps.get("BLOCK_TIME");
		    	Long waitTimeTrans = (Long)rsProps.get("WAIT_TIME");
		    	
		    	if(cpuTimeTrans != null && cpuTimeTrans >= 0)
		    		cpuTransTime = cpuTimeTrans.toString();
		    	if(blockTimeTrans != null && blockTimeTrans >=0)
		    		blockTimeTransTime = blockTimeTrans.toString();
		    	if(waitTimeTrans != null && waitTimeTrans >= 0)
		    		waitTimeTransTime = waitTimeTrans.toString();	    		
		    		
		   	}catch(Exception e){
		   	logger.error(loggerDispStr +"Exception while getting Thread Transaction Timings !!.. so set the default value...",e);
		   }
		   	
		   // Query text over 1024 characters becomes 1019 characters plus "..."; referer text over
		   // 2000 becomes 1995 plus "...".
		   String rawURLDec = decodeUrlString(MethodName,loggerDispStr);
		   queryString = decodeUrlString(queryString,loggerDispStr);
		   refererString = decodeUrlString(refererString,loggerDispStr);
		   if(queryString == null)
			  	queryString = "-";
		   else if(queryString.length() >1024)
			  	queryString = queryString.substring(0,1019)+"...";
			if(refererString == null)
		   	refererString = "-";
			else if(refererString.length() > 2000)
		   	refererString = refererString.substring(0,1995)+"...";
		   	
		   // Positional row of 32 cells, from guid to businessContext, plus three thread-timing
		   // cells when measureCount exceeds 23; a new cell must go at the end so existing
		   // positions keep their meaning.
		   ArrayList irDetailsList = new ArrayList();
		   irDetailsList.add(guidString);
		   irDetailsList.add(nodeOrderString);
		   irDetailsList.add(applicationName);
		   irDetailsList.add(context);
		   irDetailsList.add(TimeStamp);
   		irDetailsList.add(threadGuid);
		   irDetailsList.add(rawURLDec);
		   irDetailsList.add(ttDouble);
		   irDetailsList.add(timeZoneINS);
		   irDetailsList.add(remoteHost);
		   irDetailsList.add(requestType);
		   irDetailsList.add(pojoType);
		   irDetailsList.add(slowPatternDurationObj);
		   irDetailsList.add(stalledPatternDurationObj);
		   irDetailsList.add(queryString);
		   irDetailsList.add(cookieID);
		   irDetailsList.add(thread);
		   irDetailsList.add(deviceString);
		   irDetailsList.add(osString);
		   irDetailsList.add(browserString);
		   irDetailsList.add(refererString);
		   irDetailsList.add(errorString);
		   irDetailsList.add(stTrace);
		   irDetailsList.add(loopString);
		   irDetailsList.add(callGraphString);
		   irDetailsList.add(cpuTime);
		   irDetailsList.add(httpMethodType);
		   irDetailsList.add(responseStatus);
		   irDetailsList.add(responseHeaderValues);
		   irDetailsList.add(responseHeaderNames); 
		   irDetailsList.add(userName);
		   irDetailsList.add(businessContext);
		   if(measureCount > 23 ){	    			
		    	irDetailsList.add(cpuTransTime);
		    	irDetailsList.add(waitTimeTransTime);
		    	irDetailsList.add(blockTimeTransTime);
	    	}					    
		    irList.add(irDetailsList);  
	   }		
		// Both keys are always present in a non-null result, even when their lists are empty.
		resultTable.put("DD",irList);
		resultTable.put("EXTRA",extraIRList);
		logger.debug(loggerDispStr+" Result Table : "+resultTable);
		return resultTable;
	}
	
	/**
	 * Joins headers as "name=value#~#" within a 2000-character budget, each header costing name
	 * length + value length + 2. A header that does not fit is skipped, but later smaller ones may
	 * still fit. An empty table gives "-".
	 */
	private  String getHeaderString(Hashtable headerTable)
	{
		StringBuffer headerStringBuff = null;
		try
		{
			Set headerKeysSet = headerTable.keySet();
  			Iterator headerKeysIter = headerKeysSet.iterator();
  			String headerName = null;
  			String headerVal = null;
  			if (headerKeysSet.size() > 0)
	    		{
  					headerStringBuff = new StringBuffer();
	    			int availableSize = 2000;
					while (headerKeysIter.hasNext())	
		   		{
   					headerName = (String)headerKeysIter.next();
					int headerValSize = 0;
  					headerVal = (String)headerTable.get(headerName);
  					headerValSize = headerVal.length();
					int headerNameSize = headerName != null?headerName.length():0;
  					int totalHeaderSize = headerNameSize + headerValSize + 2;
  					// Example: with 2000 left, a 6-character name with a 100-character value costs
  					// 108 and leaves 1892.
  					if(totalHeaderSize < availableSize)
  					{
						availableSize = availableSize - totalHeaderSize ;
						headerStringBuff.append(headerName);
						headerStringBuff.append("=");
						headerStringBuff.append((String)headerTable.get(headerName));
						headerStringBuff.append("#~#");
					}else
					{
						logger.error(loggerDispStr + "Header size too big ! Header Name........: ",headerName);
						continue;
					}	
		   	}
		   }
		   else
	    	 {
	    	 	headerStringBuff = new StringBuffer();
						headerStringBuff.append("-");
	    	}
    	}catch(Exception e){
  		logger.error(loggerDispStr +"Exception occured while iterating header data : ",e);
	}
	return headerStringBuff.toString();
	}
	
	
	/**
	 * Flattens one request tree into a call-graph string and a list of external-call detail
	 * buffers. Nodes come from prepareOrderMap and are sorted by dotted order with
	 * AlphanumComparator. callInitMap here is the customPC table, used only for "Custom_" types;
	 * childChildMap resolves child ids.
	 */
	private ArrayList getDetailsList(MethodInfo rootInfo,Hashtable callInitMap,boolean isPrepareStack  ,HashMap childChildMap)
	{
		HashMap orderMap = prepareOrderMap(rootInfo,childChildMap);
		
		boolean isEJBstarted = false; // By this flag only one entry will come if EJBMethods are nested
		long firstEJBTime = 0;
		String fstLevelValue = null;
		StringBuffer fstBuff = null;
		ArrayList resultList = null;
		// An empty order map makes the method return null, which formatSource treats as having no
		// call graph or external calls.
		if(orderMap != null && orderMap.size() >0)
		{
			Set keys = orderMap.keySet();
			ArrayList keysArray = new ArrayList(keys);
			Collections.sort(keysArray,new AlphanumComparator());
			int total = keysArray.size();
			Iterator iter = keysArray.iterator();
			int count = 1;
			StringBuffer callGraphBuffer = new StringBuffer();
			resultList = new ArrayList();
			ArrayList allDetailsList = new ArrayList();
			while(iter.hasNext())
			{
				String nodeOrder = (String)iter.next();
				MethodInfo childInfo = (MethodInfo)orderMap.get(nodeOrder);
				
				
				String childType = childInfo.getType();
				long childTime = childInfo.getExecutionTime();
				
				long extime = calculateExclusiveTime(childInfo,childChildMap);
				
				StringBuffer fnBuff = getMethodDisplayName(childInfo,childType);
				
				// Each call-graph row is order, total time, exclusive time, display name, type;
				// rows are joined by DDCellRowSep with none after the last, since count reaches
				// total on the final node.
				callGraphBuffer.append(nodeOrder);
				callGraphBuffer.append(DDCellColSep);
				
				callGraphBuffer.append(childTime);
				callGraphBuffer.append(DDCellColSep);
				
				callGraphBuffer.append(extime);
				callGraphBuffer.append(DDCellColSep);
				
				callGraphBuffer.append(fnBuff.toString());
				callGraphBuffer.append(DDCellColSep);
				
				// An "EJB_"-prefixed type is shown as "EJB" unless a plain "EJB" node is still
				// waiting for its detail row, in which case the full type is shown.
				if(!isEJBstarted && childType.startsWith("EJB_"))
				{
					callGraphBuffer.append("EJB");
				}else
				{
					callGraphBuffer.append(childType);
				}
				if (count < total)
					callGraphBuffer.append(DDCellRowSep);
				
				// Stays null for types without a branch here, so those nodes appear in the call
				// graph but produce no detail row.
				StringBuffer tempBuffer = null;
				// SQL row columns: type, order, time, JDBC URL, cleaned query, error, stack trace;
				// StringBuffer writes a null value as "null".
				if(childType.equals("SQL"))
				{
					 String sqlExe = (String)childInfo.getProperties().get("sqlStmt");
					 String jdbcUrl = (String)childInfo.getProperties().get("jdbcUrl");
					 String sqlError = (String)childInfo.getProperties().get("sqlError");
					 String sqlStackTrace = (String)childInfo.getProperties().get("stackTrace");
					 
					 sqlExe = prepQryForUI(sqlExe);
					 
					tempBuffer = new StringBuffer();
					tempBuffer.append(childType);
					tempBuffer.append(DDCellColSep);
					tempBuffer.append(nodeOrder);
					tempBuffer.append(DDCellColSep);
					tempBuffer.append(childTime);
					tempBuffer.append(DDCellColSep);
					tempBuffer.append(jdbcUrl);
					tempBuffer.append(DDCellColSep);
					tempBuffer.append(sqlExe);
					tempBuffer.append(DDCellColSep);
					tempBuffer.append(sqlError);
					tempBuffer.append(DDCellColSep);
					tempBuffer.append(sqlStackTrace);	
				}else if (childType.equals("EXCEPTION"))
				{
					String exception = (String)childInfo.getProperties().get("EXCEPTION");
					// Only exception text that has "?^?" past position 0 yields a row; the part
					// before it is the fourth column and the whole text the fifth, so
					// "Foo?^?trace" gives "Foo".
					if (exception != null && exception.length() > 0 && exception.indexOf("?^?") > 0)
					{
						tempBuffer = new StringBuffer();
						tempBuffer.append(childType);
						tempBuffer.append(DDCellColSep);
						tempBuffer.append(nodeOrder);
						tempBuffer.append(DDCellColSep);
						tempBuffer.append(childTime);
						tempBuffer.append(DDCellColSep);
						tempBuffer.append(exception.substring(0,exception.indexOf("?^?")));
						tempBuffer.append(DDCellColSep);
						tempBuffer.append(exception);
					}
				
					
				}else if (childType.equals("HTTP"))
				{
					// HTTP and WEBSERVICE rows end with NODE_ORDER, "-" when absent; for
					// WEBSERVICE nodes prepareOrderMap copies it from their HTTP child.
					String extURL = (String)childInfo.getProperties().get("EXTURL");
					String excMethod = (String)childInfo.getProperties().get("METHOD");
					String nodeOrderStr = (String)childInfo.getProperties().get("NODE_ORDER");
					if(nodeOrderStr == null)
						nodeOrderStr = "-";
					tempBuffer = new StringBuffer();
					tempBuffer.append(childType);
					tempBuffer.append(DDCellColSep);
					tempBuffer.append(nodeOrder);
					tempBuffer.append(DDCellColSep);
					tempBuffer.append(childTime);
					tempBuffer.append(DDCellColSep);
					tempBuffer.append(extURL );
					tempBuffer.append(DDCellColSep);
					tempBuffer.append(excMethod);
					tempBuffer.append(DDCellColSep);
					tempBuffer.append(nodeOrderStr);
				
				}else if(childType.equals("WEBSERVICE") )
				{
					String url = (String)childInfo.getProperties().get("TargetUrl");
					String methodName = (String) childInfo.getProperties().get("OperationName");
					String nodeOrderStr = (String)childInfo.getProperties().get("NODE_ORDER");
					if(nodeOrderStr == null)
						nodeOrderStr = "-";
					tempBuffer = new StringBuffer();
					tempBuffer.append(childType);
					tempBuffer.append(DDCellColSep);
					tempBuffer.append(nodeOrder);
					tempBuffer.append(DDCellColSep);
					tempBuffer.append(childTime);
					tempBuffer.append(DDCellColSep);
					tempBuffer.append(url);
					tempBuffer.append(DDCellColSep);
					tempBuffer.append(methodName);
					tempBuffer.append(DDCellColSep);
					tempBuffer.append(nodeOrderStr);
				}else if (childType.startsWith("EJB"))
				{
					// A plain "EJB" node only records its order and time. The next "EJB"-prefixed
					// node writes one row using that recorded order and time with its own host and
					// method, then clears the flag, so a nested pair yields a single row.
					if ( childType.equalsIgnoreCase("EJB") )
					{
						isEJBstarted = true;				
						firstEJBTime = childTime;
						fstLevelValue = nodeOrder;
					}else
					{
						String corrChildType = "EJB";
						String host = (String)childInfo.getProperties().get("ejbhost");
						String method = getEjbMethodName((String)childInfo.getProperties().get("method"));
						// Without a host both host and method become "-"; a host without "://"
						// keeps only the text after its last '/', so "a/b/Bean" becomes "Bean".
						if ( host==null)
						{
							host = "-";
							method= "-";
						}else if ( host != null && !host.contains("://") && host.lastIndexOf('/') >-1)
							host = host.substring(host.lastIndexOf('/')+1);
						
						try
						{		
							if ( isEJBstarted )
							{	
								isEJBstarted = false;
								tempBuffer = new StringBuffer();
								tempBuffer.append(corrChildType);
								tempBuffer.append(DDCellColSep);
								tempBuffer.append(fstLevelValue);
								tempBuffer.append(DDCellColSep);
								tempBuffer.append(firstEJBTime);
								tempBuffer.append(DDCellColSep);
								tempBuffer.append(host);
								tempBuffer.append(DDCellColSep);
								tempBuffer.append(method);
							}else
							{
								tempBuffer = new StringBuffer();
								tempBuffer.append(corrChildType);
								tempBuffer.append(DDCellColSep);
								tempBuffer.append(nodeOrder);
								tempBuffer.append(DDCellColSep);
								tempBuffer.append(childTime);
								tempBuffer.append(DDCellColSep);
								tempBuffer.append(host);
								tempBuffer.append(DDCellColSep);
								tempBuffer.append(method);
							}
						}catch(Exception e )
						{
							System.out.println("Exception Occured while preparing data in BusinessTransTest - EJB");
							e.printStackTrace();
										
						}						
					}			
					
			}else if (childType.equals("RMI"))
			{						
					// The row is built even when "host" is null; only the bracket trim depends on
					// it. "X[inner]" becomes "inner".
					String serverClassName = (String)childInfo.getProperties().get("host");
					String methodName = (String)childInfo.getProperties().get("protocol");
					try{
						if ( serverClassName != null)
							serverClassName = serverClassName.substring(serverClassName.indexOf('[') + 1 ,serverClassName.lastIndexOf(']'));
							tempBuffer = new StringBuffer();
							tempBuffer.append(childType);
							tempBuffer.append(DDCellColSep);
							tempBuffer.append(nodeOrder);
							tempBuffer.append(DDCellColSep);
							tempBuffer.append(childTime);
							tempBuffer.append(DDCellColSep);
							tempBuffer.append(serverClassName);
							tempBuffer.append(DDCellColSep);
							tempBuffer.append(methodName);
					}catch(Exception e){
						logger.error(loggerDispStr+" Exception in getDetailsList while preparing data for RMI in KBusinessTransTest : ",e);
					}
					
			}else if (childType.equals("RUNTIME"))
			{
				String command = (String) childInfo.getProperties().get("COMMAND");
				try{
					tempBuffer = new StringBuffer();
					tempBuffer.append(childType);
					tempBuffer.append(DDCellColSep);
					tempBuffer.append(nodeOrder);
					tempBuffer.append(DDCellColSep);
					tempBuffer.append(childTime);
					tempBuffer.append(DDCellColSep);
					tempBuffer.append(command);
				}catch(Exception e){
					logger.error(loggerDispStr+" Exception in getDetailsList while preparing data for Runtime in KBusinessTransTest : ",e);
				}
			}
			else if(childType.equals("EMAIL") || childType.equals("LDAP"))
			{
				// LDAP method names pass through getLdapDisplayMethodName; EMAIL names are written
				// as they are.
				String methodName = (String) childInfo.getProperties().get("method");
				try{
					if(childType.equals("LDAP"))
					{
						methodName = getLdapDisplayMethodName(methodName);
					}
					tempBuffer = new StringBuffer();
					tempBuffer.append(childType);
					tempBuffer.append(DDCellColSep);
					tempBuffer.append(nodeOrder);
					tempBuffer.append(DDCellColSep);
					tempBuffer.append(childTime);
					tempBuffer.append(DDCellColSep);
					tempBuffer.append(methodName);
				}catch(Exception e){
					logger.error(loggerDispStr+" Exception in getDetailsList while preparing data for EMAIL/LDAP in KBusinessTransTest : ",e);
				}
			}else if (childType.equals("JMS"))
			{
				String jmsProvider = (String)childInfo.getProperties().get("JMS-PROVIDER");
				String jmsQueue = (String)childInfo.getProperties().get("JMS-QUEUE");
				String msgType = (String)childInfo.getProperties().get("TYPE");
				tempBuffer = new StringBuffer();
				tempBuffer.append(childType);
				tempBuffer.append(DDCellColSep);
				tempBuffer.append(nodeOrder);
				tempBuffer.append(DDCellColSep);
				tempBuffer.append(childTime);
				tempBuffer.append(DDCellColSep);
				tempBuffer.append(jmsProvider);
				tempBuffer.append(DDCellColSep);
				tempBuffer.append(jmsQueue);
				tempBuffer.append(DDCellColSep);
				tempBuffer.append(msgType);
			}else if(childType.equals("SAP JCO"))
			{
				// Columns are written in an order different from the order of the reads: ASHost,
				// SystemNo, SystemID, User, CLIENT, JCOFunction, Group, URL, TPName, GWHost,
				// GWServ, MSHost.
				Map properties = childInfo.getProperties();
			 	String aSHost = (String) properties.get("ASHost");
				String client = (String) properties.get("CLIENT");
				String gWHost = (String) properties.get("GWHost");
				String gWServ = (String) properties.get("GWServ");
				String mSHost = (String) properties.get("MSHost");
				String Group = (String) properties.get("Group");
				String SystemID = (String) properties.get("SystemID");
				String SystemNo = (String) properties.get("SystemNo");
				String TPName = (String) properties.get("TPName");
				String URL = (String) properties.get("URL");
				String JCOFunction = (String) properties.get("JCOFunction");
				String userName = (String) properties.get("User");

				tempBuffer = new StringBuffer();
				tempBuffer.append(childType);
				tempBuffer.append(DDCellColSep);
				tempBuffer.append(nodeOrder);
				tempBuffer.append(DDCellColSep);
				tempBuffer.append(childTime);
				tempBuffer.append(DDCellColSep);
				tempBuffer.append(aSHost);
				tempBuffer.append(DDCellColSep);
				tempBuffer.append(SystemNo);
				tempBuffer.append(DDCellColSep);
				tempBuffer.append(SystemID);
				tempBuffer.append(DDCellColSep);
				tempBuffer.append(userName);
				tempBuffer.append(DDCellColSep);
				tempBuffer.append(client);
				tempBuffer.append(DDCellColSep);
				tempBuffer.append(JCOFunction);
				tempBuffer.append(DDCellColSep);
				tempBuffer.append(Group);
				tempBuffer.append(DDCellColSep);
				tempBuffer.append(URL);
				tempBuffer.append(DDCellColSep);
				tempBuffer.append(TPName);
				tempBuffer.append(DDCellColSep);
				tempBuffer.append(gWHost);
				tempBuffer.append(DDCellColSep);
				tempBuffer.append(gWServ);
				tempBuffer.append(DDCellColSep);
				tempBuffer.append(mSHost);
			}else if (childType.startsWith("Custom_"))
			{
				// No row is written when customPC has no non-empty value for this exact type name.
				String customStringValue = (String)callInitMap.get(childType);
				if(customStringValue != null && customStringValue.length() >0 )
				{
					tempBuffer = new StringBuffer();
					tempBuffer.append(childType);
					tempBuffer.append(DDCellColSep);
					tempBuffer.append(nodeOrder);
					tempBuffer.append(DDCellColSep);
					tempBuffer.append(childTime);
					tempBuffer.append(DDCellColSep);
					tempBuffer.append(customStringValue);
				}
			}
			if (tempBuffer != null){
				logger.debug(loggerDispStr+" extCallBuffer :  " + tempBuffer.toString());
				allDetailsList.add(tempBuffer);
			}
			
			count++;
						
				
			}
			logger.debug(loggerDispStr+" callGraphBuffer :  " + callGraphBuffer.toString());
			// Result layout read by formatSource: index 0 is the call graph, index 1 the
			// external-call details.
			resultList.add(callGraphBuffer);
			resultList.add(allDetailsList);
		}		
		
		logger.debug(loggerDispStr+" resultList : "+resultList);
		return resultList;
	}
	
	/**
	 * Assigns dotted orders by an iterative depth-first walk: root "0", and child i of node N gets
	 * N + "." + i, so root children are "0.0" and "0.1" and the first child of "0.1" is "0.1.0".
	 * The order comes from the child index, not the visit order. The walk also rewrites the trees
	 * it visits.
	 */
	private HashMap prepareOrderMap(MethodInfo info, HashMap childChildMap)
	{
		
		HashMap orderMap  = new HashMap();
		try {			
			  Stack backtrackInfos = new Stack();
			  MethodInfo rootMethodInfo = info;
			  backtrackInfos.push(rootMethodInfo);
			  HashMap nodeOrder = new HashMap();
			  

			  // nodeOrder maps node to order for building child orders; orderMap is the reverse
			  // and is what callers use.
			  nodeOrder.put(rootMethodInfo, "0");			
			  orderMap.put("0", rootMethodInfo);
			  // Nodes listed here still keep the order they got when pushed, but when popped their
			  // own children are not expanded.
			  ArrayList exceptionNode = new ArrayList();
			  while (!backtrackInfos.isEmpty())
			  {
				
				MethodInfo tempInfo = (MethodInfo) backtrackInfos.pop();
				if (exceptionNode.contains(tempInfo))
		  			continue;
				String nodeWithRequired = (String) nodeOrder.get(tempInfo);
				String n_Node = tempInfo.getType();
				// For a WEBSERVICE node the child list is rebuilt. An HTTP child is dropped after
				// its NODE_ORDER is copied up and its EXCEPTION children are kept. EXCEPTION
				// children are kept but not expanded, and other children are kept as they are.
				if (n_Node.equals("WEBSERVICE"))
				{
					boolean foundException = false;
	 				List expMethodInfoList = new ArrayList();
	 				ArrayList n_ChildList = (ArrayList) tempInfo.getChildMinfos();
	 				try
	 				{
	 					// childChildMap must hold every child id; a missing id gives null here,
	 					// and the exception is caught and logged by the handler below.
	 					for (int idNo = 0; idNo < n_ChildList.size(); idNo++)
	 					{
	 						MethodInfo info1 = (MethodInfo)childChildMap.get((Long) n_ChildList.get(idNo));
	 						String childTypeVar = info1.getType();
	 						if (childTypeVar.equals("HTTP"))
	 						{
	 							try
	 							{
		 							String nodeOrderInHTTP = (String)info1.getProperties().get("NODE_ORDER");	 							
		 							if(nodeOrderInHTTP == null)
		 								nodeOrderInHTTP = "-";
		 							tempInfo.getProperties().put("NODE_ORDER",nodeOrderInHTTP);
	 							}catch(Exception e)
	 							{
	 								logger.error(loggerDispStr+" Error Occured in prepareOrderMap in KBusinessTransTest : ",e);
	 							}
	 							ArrayList n_childList_1 = (ArrayList) info1.getChildMinfos();
	 							int size2 = n_childList_1.size();
	 							for (int j = 0; j < size2; j++)
	 							{
	 								MethodInfo info2 = (MethodInfo)childChildMap.get((Long) n_childList_1.get(j));
	 								if (info2.getType().equals("EXCEPTION"))
	 								{
	 									expMethodInfoList.add(new Long(info2.getId()));
	 									foundException = true;
	 								}
	 							} // for (int j = 0; j < size2; j++)
	 							exceptionNode.add(info1);
	 						}else if (childTypeVar.equals("EXCEPTION"))
	 						{
	 							expMethodInfoList.add(new Long(info1.getId()));
	 							foundException = true;
	 							exceptionNode.add(info1);
	 						}else{
	 							expMethodInfoList.add(new Long(info1.getId()));
	 							foundException = true;
	 						}
	 					} // for (int idNo = 0; idNo < n_ChildList.size(); idNo++)
	 					// The list is cleared in place, which changes the MethodInfo itself, so a
	 					// later pass over the same tree sees the reduced children.
	 					if (n_ChildList != null )
	 					{
	 						n_ChildList.clear();	
	 					}
	 				}catch(Exception e)
	 				{
	 					logger.error(loggerDispStr+ " Error while clearing WebService/ HTTP ChildInfos in KBusinessTransTest ..: " ,e);
	 				}
	 				// foundException is set for every kept id, so a node ends up with no children
	 				// only when nothing was kept, for example when its only children were HTTP
	 				// nodes without exceptions.
	 				if (!foundException)
	 				{	
	 					continue;
	 				}					 
				 n_ChildList.addAll(expMethodInfoList);
				}else if(n_Node.equals("HttpConn")){
					tempInfo.setType("POJO");
					tempInfo.setProperties(null);
				}else if (n_Node.equals("SQL"))
	 			{
					try{
						// SQL nodes keep only EXCEPTION and THREAD_INIT children; other calls made
						// under a query are dropped from the graph.
						ArrayList n_ChildList = (ArrayList) tempInfo.getChildMinfos();			    	
						if(n_ChildList != null && n_ChildList.size() > 0)
						{			    		 			    		
				    		List expMethodInfoList = new ArrayList();
				    		for (int idNo = 0; idNo < n_ChildList.size(); idNo++) 
				    		{					    	
				    			MethodInfo expInfo = (MethodInfo)childChildMap.get((Long) n_ChildList.get(idNo));
				    			if(expInfo != null)
				    			{
				    				String expChildTypeVar = expInfo.getType();
				    				if (expChildTypeVar.equals("EXCEPTION") || expChildTypeVar.equals("THREAD_INIT") )
				    				{
				    					expMethodInfoList.add(new Long(expInfo.getId()));
				    				}
				    			}
				    		}   
				    		try
							{
								if (n_ChildList != null )
								{
									n_ChildList.clear();	
								}
							}catch(Exception e)
							{
								logger.error(loggerDispStr+" Error while clearing SQL ChildInfos in KBusinessTransTest..: ",e);
							}
							logger.debug(loggerDispStr+" expMethodInfoList    : "+expMethodInfoList);
							if ( expMethodInfoList.size() > 0)
								n_ChildList.addAll(expMethodInfoList);
						}
					}catch(Exception e)
					{
						logger.error(loggerDispStr+" Exception occured due to : ",e);
					}
	 			} 
				
				// Reads the list again because the branches above may have replaced its contents.
				ArrayList n_ChildList = (ArrayList) tempInfo.getChildMinfos();
				logger.debug(loggerDispStr+" childIDList  : "+n_ChildList);
				if (n_ChildList == null || n_ChildList.size() <= 0) continue;
				for (int i = 0; i < n_ChildList.size(); i++)
				{
					MethodInfo info1 = (MethodInfo)childChildMap.get((Long) n_ChildList.get(i));
					// A child equal to its parent is skipped, which stops a node from being pushed
					// beneath itself.
					if (!info1.equals(tempInfo))
					{
						backtrackInfos.push(info1);
						nodeOrder.put(info1, nodeWithRequired + "." + i);						
						orderMap.put((nodeWithRequired + "." + i), info1);
					}
				} // for (int i = 0; i < n_ChildList.size(); i++)
			} // while (!backtrackInfos.isEmpty())
		}catch(Exception e )
		{
			logger.error(loggerDispStr+" Error Occured in prepareOrderMap in KBusinessTransTest : ",e);
		}
		logger.debug(loggerDispStr+" Method prepareOrderMap returns  : "+orderMap);
		return orderMap;
	}
	
	/**
	 * Decodes as UTF-8 form data, so "a%20b+c" becomes "a b c". Null passes through, and text that
	 * fails to decode, such as a stray '%', is returned unchanged after logging.
	 */
	public static String decodeUrlString(String theURLStr ,String logPrefix)
	{
		String decodedUrl = theURLStr;
		if(theURLStr != null)
		{ 
			try
			{
				decodedUrl = URLDecoder.decode(theURLStr,"UTF-8");
			  	
			}catch (Exception ex)
			{
				logger.warn(logPrefix+" Decoding fails for the string :"+theURLStr);
			  	logger.error(logPrefix+" Exception occured while decoding the string :"+theURLStr,ex);
			}	  
		}
		return decodedUrl;
	}
	

	/**
	 * Reduces "pkg.Class.method(args)" to "Class.method": "com.x.OrderBean.place(int)" gives
	 * "OrderBean.place". Null, empty or text without '(' or '.' gives "".
	 */
	private static String getEjbMethodName(String sqlMethod)
	{
		String rtnString = "";
		if ( sqlMethod != null && sqlMethod.length() > 0)
		{
			try
			{
				String pathParams = sqlMethod.substring(sqlMethod.lastIndexOf('('));
				String methodWithOutParams = sqlMethod.substring(0,sqlMethod.lastIndexOf('('));
				String methodWithoutMethodName = methodWithOutParams.substring(0,methodWithOutParams.lastIndexOf('.'));
				String methodName = methodWithOutParams.substring(methodWithOutParams.lastIndexOf('.'));
				String packageName = methodWithoutMethodName.substring(methodWithoutMethodName.lastIndexOf('.') + 1);
				 rtnString = packageName+methodName;
			}catch(Exception e)
			{}			
		}
		return rtnString;
   }
	/**
	 * Builds "dotted.Class.method(ParamTypes)" from the internal class name and the descriptor;
	 * THREAD_INIT nodes may add " [guid] " and an async action suffix. Returns null for a null
	 * info.
	 */
	private static StringBuffer getMethodDisplayName(MethodInfo info,String methodType)
	{
		StringBuffer funcDisplayBuff = null;
		String actionName = null;
		if (info != null)
		{
			String className = info.getClassName();
			String methodname = info.getMethodName();
			String desc = info.getDesc();	    
		    String guidInfo = null;
		    if (methodType.equals("THREAD_INIT") )
		   {
		   	
		   	// For a THREAD_INIT description containing " [ASYNC]-", the action is the text from
		   	// "[ASYNC]-" to the end; a "[#...#] " part supplies the guid and is cut from the
		   	// descriptor so getParamNames gets a plain descriptor.
		   	if(desc != null && desc.indexOf(" [ASYNC]-") > 0)
		   	{
		   		actionName = desc.substring(desc.indexOf(" [ASYNC]-")+1);
		   		if(desc.indexOf("[#") > 0)
					{	
						guidInfo = desc.substring(desc.indexOf("[#")+2,desc.indexOf("#] "));
						desc = desc.substring(0,desc.indexOf("[#"));
					}
				}
		   }
		   className = className.replace("/",".");
		   // desc must be a JVM method descriptor; "(Ljava/lang/String;I)V" becomes "String,int".
		   desc = getParamNames(desc.trim());		   
		   funcDisplayBuff = new StringBuffer();
		   funcDisplayBuff.append(className);
		   funcDisplayBuff.append(".");
		   funcDisplayBuff.append(methodname);
		   funcDisplayBuff.append("(");
		   funcDisplayBuff.append(desc);
		   funcDisplayBuff.append(")");	
		   if (guidInfo != null)
		   {
		   	funcDisplayBuff.append(" [").append(guidInfo).append("] ");
		   }
		   if(actionName != null)
		   	funcDisplayBuff.append(actionName);
		}  
		return funcDisplayBuff;
	}
	/**
	 * Null gives "NULL". Multi-line text is rebuilt with each trimmed line followed by one space,
	 * so "SELECT *\n  FROM t" becomes "SELECT * FROM t " with a trailing space; then ",N'" becomes
	 * ",'".
	 */
	private static String prepQryForUI(String query)
	{
		if(query == null)
			return "NULL";
		
		String returnQuery= null;
		if(query.indexOf(newLineChar) == -1)
		{
			returnQuery = query;
		}else
		{
			StringTokenizer sqlSTR = new StringTokenizer(query,"\n");
			StringBuffer sqlBuffer = new StringBuffer();			
			int tokens = sqlSTR.countTokens();
			for(int k = 0;k<tokens;k++)
			{
				String tempToken = sqlSTR.nextToken();
				if(tempToken != null && tempToken.length() >0 )
				{
					sqlBuffer.append(tempToken.trim());
					sqlBuffer.append(space);
				}
			}
			returnQuery = sqlBuffer.toString();
		}
		if(returnQuery.indexOf(acuteRegex) != -1)
		{
			return returnQuery.replaceAll(acuteRegex,acuteReplStr);
		}else
		{
			return returnQuery;	
		}
		
	}
	/**
	 * Uses the fixed mapping first. Otherwise "LDAP " is prefixed to the text after the first ']',
	 * so "x/Y[*#*]lookup" gives "LDAP lookup". Null or no ']' gives "-".
	 */
	private static String getLdapDisplayMethodName(String ldapMethodName)
	{
		String methodName = "-";
		if(ldapMethodMapping != null && ldapMethodMapping.containsKey(ldapMethodName)){
			methodName = (String)ldapMethodMapping.get(ldapMethodName);
		}else if(ldapMethodName != null && ldapMethodName.indexOf(']') > -1){
			methodName = "LDAP "+ldapMethodName.substring(ldapMethodName.indexOf(']')+1);
		}
		return methodName;
	}
	
   /**
    * Lists parameter types from a method descriptor as short names joined by commas. Primitives
    * get their keyword; other types keep the part after the last '/'. So "(I[Ljava/lang/String;)V"
    * gives "int,String;", and "()V" gives "".
    */
   private static String getParamNames(String nestedMethodParames)
    {
    	
		StringBuffer methodParamBuff = new StringBuffer();
		Type[] paramTypeArray = Type.getArgumentTypes(nestedMethodParames);

		for (int p = 0; p < paramTypeArray.length; p++)
		{
			String tempParam = "";
			Type t = paramTypeArray[p];
			if (t.equals(Type.BOOLEAN_TYPE))
			{
				 tempParam = "boolean";
			} else if (t.equals(Type.BYTE_TYPE))
			{
					tempParam = "byte";
			} else if (t.equals(Type.CHAR_TYPE))
			{
					tempParam = "char";
			} else if (t.equals(Type.SHORT_TYPE))
			{
					tempParam = "short";
			} else if (t.equals(Type.INT_TYPE))
			{
					tempParam = "int";
			} else if (t.equals(Type.LONG_TYPE))
			{
					tempParam = "long";
			} else if (t.equals(Type.FLOAT_TYPE))
			{
					tempParam = "float";
			} else if (t.equals(Type.DOUBLE_TYPE))
			{
					tempParam = "double";
			} else if (t.equals(Type.VOID_TYPE))
			{
					tempParam ="void";
			}else
			{
				tempParam = t.getInternalName();
			}
			
			// Array types keep their descriptor form, so after the cut "[Ljava/lang/String;" shows
			// as "String;".
			int index = tempParam.lastIndexOf("/");
			if (index > 0)
			{
				String tempString = tempParam.substring(index+1);
				methodParamBuff.append(tempString+",");
			}else
			{
				methodParamBuff.append(tempParam+",");
			}
		}	
		// Drops the trailing comma; with no parameters the buffer is empty and "" is returned.
		String tempValue =methodParamBuff.toString();
		int lastIndex = tempValue.lastIndexOf(",");
		if ( lastIndex > 0)
			tempValue = tempValue.substring(0,lastIndex);
		
		return tempValue;
		
    }   
}
