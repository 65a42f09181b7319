import com.eg.IniFile;
import com.eg.org.slf4j.Logger;
import com.eg.org.slf4j.LoggerFactory;
import com.egurkha.util.EgSorter;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.SecureRandom;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.net.ssl.SSLSocketFactory;

/**
 *
 * Base class for the real user monitoring tests.
 * Agent makes connection to collector, receives the page view beacons and summarizes them
 * per application, group URL, page type, browser, device and location.
 *
 *
 */

 public abstract class EgRUMBase extends GenericTest{

   /** logger is used for all the logging across the test.*/
   public static Logger logger = LoggerFactory.getLogger("RUMLOGGER");
   
   /** Properties file storing the last run time and the filter URL patterns of the tests from the previous run. */
   private static String rumInfoProps = EgInstallInfo.getInstallDir() + "/agent/logs" +"/ruminfo.properties";
   
   /** Variable to store the path prefix of the per day page visit counter files.*/
   private static String path = EgInstallInfo.getInstallDir() + "/agent/logs" +"/RUM_PageVisit_Counter_";
   
   /** The Sync is lock for synchronize the methods in the RUM.*/
   public static String Sync = new String("EgRUMBase Object Lock");
  
  /** The commonTestTimeMap variable is used to store the last test start time. */
  private static Hashtable commonTestTimeMap = new Hashtable();
  
  /** The resultData variable is used to store the data that is needed for the dynamic descriptor of the test */
  private static Hashtable resultData = new Hashtable();
  
  /** The siteRumTimeMap variable is used to store the RUM last runnig time */
  public static Hashtable siteRumTimeMap = new Hashtable(); 
  
  /** The flagTable variable is used to store the collector URL connection status in the present measure period per application */
  public static Hashtable flagTable = new Hashtable();
  
  /** The isDone variable is used to store test run status */
  private boolean isDone = false;  
  
  /** The SendDDStatusMap variable is used to store  dynamic descriptor send status per application*/
  private static Hashtable SendDDStatusMap = new Hashtable();
  
  /** The serviceDDStatusMap variable is used to store application name and corresponding 
  DD status(either DD is send)/not in the previous measure period.*/
  
  private static HashMap serviceDDStatusMap = new HashMap();
  
  /** Determines whether an SSL connection is made to the collector.*/
  private boolean isSsl;
  
  /** Variable to store collector date format */
  private String collectorDateFormat = "yyyy-MM-dd kk:mm:ss";
  
  /** Variable to store EgSorter date format */
  private String egSorterDateFormat = "MM/dd/yyyy kk:mm:ss";
  
  /** Variable to store per day limits in the present iteration */
  private int req_per_day_count;
  
  /** Variable to store the requests received in the present measure period */
  private int present_request_count;
  
  /** Variable to store the requests counted earlier in the present day */
  private int prv_request_count;
  
  /** Variable to store present + previous requests of the present day */
  private int total_request_count;
  
  /** Variable to store limit setting for group url categories */
  private String groupUrlCategoriesLimit;
  
  /** Variable to store slow requests cutoff value */
  private String slowTransactionCutOff; 
  
  /** Variable to store the URL path levels used to build the grouped url */
  private String url_level; 	
  
  /** Variable to store the URL of the collector */
  private String urlString;
  
  /** Variable to store errors which needs not to be consider for marking the 
  status of the current request as error */
  private String ignoreErrorMsg;
  	
  /** Variable to store TopN Slow dynamic descriptor limit setting */
  private int slowTopNDD_Limit;
  
  /** Variable to store TopN error dynamic descriptor limit setting */
  private int errorTopNDD_Limit;
  
  /** Variable to store TopN healthy dynamic descriptor limit setting */
  public int healthyTopNDD_Limit;
  
  /** Variable to store requests per day */
  private String reqPerDay;
  
  /** Variable to store boolean status whether to show exact requests or not */
  private String show_exat_requests;

  /** Variable to store  is_trail status of the test, if true it will takes perday limits and stop the execution if per day limits
  has been exceeded, otherwise it will not takes perday limits*/
  
  private String is_trail;
  
  /** the current count which can be RequestpermeasurePeriodcount */
  String currentCount;
  
  /** Thread reading the response of the collector */
  private ConnectionThread connThread;
  
  /** Variable to store time-out for connection to collector.*/
  private long timeout = 10;
  
  /** Patterns to be recognized as the Page in the Application */
  public String allUrlPatterns;
  
  /** All url patterns which required to be filtered out for consideration in the measured data */
  public String allFilterUrlPatterns;
  
  /** Name of the collector mapped to this application */
  String collectorName;
  
  /** Path of the per day page visit counter file of the present day */
  private String rumPerDayProps;
  
  /** Name of the service in the measured data */
  public String serviceName;
  
  /** Variable to hold key transaction patterns specified by the end user */
  public static Hashtable keyTransactionPatterns = new Hashtable();
  
  /** Hashtable to store  perday limit status */
  public static Hashtable perDayLimitTable = new Hashtable();
  
  /** Status to know whether per day limit has been exceeded or not */
  private boolean is_perday_limit_exceeded;
  
  /** Variable to store status whether total requests details required or not */
  String totalRequestDD;
  
  /** Variable to store total requests status per application as key */
  public static Hashtable totalRequestDDTable = new Hashtable();
  
  /** Whether the country mapping has been read from 'eg_geodetails.ini' file */
  private static boolean isGeoFileRead = false;
  
  /** The variable is used to store the properties file directory */
  private String propertyFileDirectory; 
  
  /** The variable is used to store the file name */
  private String filterFileName;
  
  /** The variable is used to store number of days to cleanup the per day limit properties file */
  private int NumberOfDays;
  
  /** The variable is used to store the delimiters of the URL */
  private String rumUrlDelimiters;
  
  /** Variable is used to store page types list which are required to be included in RUM dashboard */
  private String requiredPageTypes;
  
  /** Variable is used to store the max page load time that can be considered for the counters */
  private String maxPageLoadTimeCutOffStr;
  
  /** Variable to store the host name of the proxy server used to connect to the collector */
  private String proxyHost;
  
  /** Variable to store value of port at which the proxy server is running. */
  private String proxyPort;
  
  /** Variable to store value of username specified to connect or authenticate with the proxy server. */
  String proxyUsername;
  
  /** Variable to store value of the password specified to connect or authenticate with the proxy server. */
  String proxyPassword;
  
  /** Variable to decide whether proxy server is used to connect to the collector. */
  private boolean useProxy;
  
  /** Variable to decide whether authentication is required for the proxy server. */
  private boolean useProxyAuthentication;
  
  /** The variable is used to store the request per minute value for the present measure period */
  double requestPerMinute; 
  
  /** Object for accessing the eGDateInfo class. */
  EgDateInfo dateInfo;
  
  /** Variable is used to store the Countries code as keys and corresponding name as values */
  private static Hashtable countryCodeNameMapping = new Hashtable();
  
  /** Variable to store error count during the collector requests */
  String errorCount;
 /** Variable to store grouped URL name */ 
  String grpUrl;
  
  /** List of parameters to be sent to the collector */
  String urlParameters;
  
  /** Variable to store slow request cutoff value */
  double slowCutOff = 0.0;
  
  /** Variable to store Thotelating request cutoff value */
  double tolerateCutOff = 0.0;
  
  /** Variable to store maximum value of pagload time that can be considered for the counters */
  double maxPageLoadTimeCutOff =0.0;
   
  /** Default maximum page load time (one hour) */
   double maxDefaultPageLdTmCutOff = 3600000.0;
  
  /** Keys of the beacon fields received from the collector */

  String[] counters = { "pageType", "url", "sessionId", "ip", "os", "device", "browserDetails", "country", "region", "city", "latitude", "longitude", "timeStr", "PageLoadTime", "FirstbyteTime", "ServerConnectionTime", "ResponseAvailableTime", "FrontEndTime", "DocumentReadyTime", "DocumentDownloadTime", "DocumentProcessingTime", "PageRenderTime", "errorCount", "error", "DNSLookupTime", "TCPConnectTime", "userAgent", "country_code", "referrer", "resourceTiming" };
  
  /** Constant minus five */
  public static final Double minusFive = new Double(-5);

  /** Constant zero */
  public static final Double zeroDouble = new Double(0.0);
  
  /**
   * Creates the object for the class with the specified measurement information.
   *
   * @param args                Message containing measurement information.
   */
   
	public EgRUMBase(String[] args) {
	  	super(args);
		fixedTestPeriod = true;
		isNewDynamicInfoTest = true;
		needAgentlessDD = true;
		
		/**
		 * Reading and assigning data values entered in Measurement Config UI. 
		 */ 	
		slowTransactionCutOff = getValueForParam("Slow_Transaction_Cutoff"); 
		url_level = getValueForParam("Url_level_string");
		ignoreErrorMsg = getValueForParam("Ignore_Errors");
		reqPerDay = getValueForParam("Requests_Per_Day");
		show_exat_requests = getValueForParam("Show_Exat_limit");
		is_trail = getValueForParam("Is_Trail");
		totalRequestDD = getValueForParam("is_Total_Requests_DD");
		
		logger.debug("[" + reportingName + "][" + entity + "]" + " slowTransactionCutOff="
				+slowTransactionCutOff 	+ " \t " 
				+ "url_level=" 			+ url_level + " \t "
				+ "ignoreErrorMsg=" 	+ ignoreErrorMsg + " \t "
				+ "reqPerDay=" 			+ reqPerDay + " \t "
				+ "show_exat_requests=" + show_exat_requests + " \t "
				+ "is_trail=" 			+ is_trail + " \t "
				+ "totalRequestDD=" 	+ totalRequestDD + " \t ");
		
		dateInfo = new EgDateInfo();
		
		createFile(rumInfoProps);	
		/** Relate to all required kind of DD information */
		groupUrlCategoriesLimit = getValueForParam("max_grouped_urls");
		
		String strSlow_DD_limit = getValueForParam("max_slow_dd_count");
		String strError_DD_limit = getValueForParam("max_error_dd_count");
		String strHealthy_DD_limit = getValueForParam("max_healthy_dd_count");
		int ibeg =0;
		slowTopNDD_Limit = parseInt(strSlow_DD_limit,ibeg); 
		errorTopNDD_Limit =  parseInt(strError_DD_limit,ibeg); 
		healthyTopNDD_Limit =  parseInt(strHealthy_DD_limit,ibeg); 
			
		allFilterUrlPatterns  = getValueForParam("Filter_Url_Patterns");
		
		/** The code below for the proxy settings */
		
		proxyHost = getValueForParam("proxyHost");
		proxyPort = getValueForParam("proxyPort");
		proxyUsername = getValueForParam("proxyUsername");
		proxyPassword = getValueForParam("proxyPassword");
				
		 /** Page types to be included in the RUM Dashboard */
		requiredPageTypes  = getValueForParam("pageTypesToBeincludedindashboard");
		
		logger.debug("[" + reportingName + "][" + entity + "]" + " healthyTopNDD_Limit="
				+ healthyTopNDD_Limit 	+ " \t "
				+ "groupUrlCategoriesLimit=" 	+ groupUrlCategoriesLimit + " \t "
				+ "slowTopNDD_Limit=" + slowTopNDD_Limit + " \t "
				+ "errorTopNDD_Limit=" 			+ errorTopNDD_Limit + " \t "
				+ "allFilterUrlPatterns=" 	+ allFilterUrlPatterns + " \t "
				+ "proxyHost=" 	+ proxyHost + " \t "
				+ "proxyPort=" 	+ proxyPort + " \t "
				+ "proxyUsername=" 	+ proxyUsername + " \t ");
		
		// The word "none", in any case, turns the proxy off, and a null host does the same.
		if ((proxyHost != null) && !(proxyHost.equalsIgnoreCase("none"))) {
			useProxy = true;
		}
		
		if ((proxyUsername != null) && !(proxyUsername.equalsIgnoreCase("none")) 
		           && (proxyPassword != null) && !(proxyPassword.equalsIgnoreCase("none"))) {
			useProxyAuthentication = true;
		}
		
		logger.debug("[" + reportingName + "][" + entity + "]" + " useProxy="
				+ useProxy 	+ " \t "
				+ "useProxyAuthentication=" + useProxyAuthentication);
		
		/**Filling Country_Code and Country_Name for avoiding searching in config file */
		if(!isGeoFileRead) {
				
			IniFile iniFile = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_geodetails.ini");
			String[] countryKeyValues = iniFile.getVariables("COUNTRY_NAME_TO_CODE_MAPPING");
			
			for(int i=0;i<countryKeyValues.length;i++) {
				String countryCode = iniFile.getValue ("COUNTRY_NAME_TO_CODE_MAPPING",countryKeyValues[i]);
				// Each name is stored under its code, so a code that appears under two names keeps
				// the last one read.
				countryCodeNameMapping.put(countryCode, countryKeyValues[i]);
			}
			logger.debug("[" + reportingName + "][" + entity + "]" + " countryCodeCountryName Map has been loaded !!!");
			isGeoFileRead = true;
		}
		
		try {
			slowCutOff = Double.parseDouble(slowTransactionCutOff);	
			// Tolerating is four times the slow cutoff; e.g. 3000 ms slow gives 12000 ms
			// tolerating.
			tolerateCutOff = 4 * slowCutOff;		
		} 
		catch (Exception e) {
			logger.warn("[" + reportingName + "][" + entity + "]" + " " + "Exception while parsing the slow transaction cutoff threshold, so using the default cutoff");
			// The default slow cutoff of 4000 ms gives a tolerating cutoff of 16000 ms.
			slowCutOff = 4000;	
			tolerateCutOff = 4 * slowCutOff;	
		}
		logger.debug("[" + reportingName + "][" + entity + "]" + " " + "Calculated Tolerating cutoff is : " + tolerateCutOff);
		IniFile iniFile = new IniFile(EgInstallInfo.getInstallDir()+ "/agent/config/eg_tests.ini");
		
		propertyFileDirectory = EgInstallInfo.getInstallDir() + "/agent/logs";
		filterFileName = "RUM_PageVisit_Counter_";
		try {
			// Missing or unparsable settings fall back to a cleanup period of seven days.
			NumberOfDays = Integer.parseInt(iniFile.getValue("RUM_MISC_SETTINGS","RumPerDayPageViewDetailsFileCleanupPeriod"));
		}
		catch (Exception e) {
			NumberOfDays = 7;
			logger.warn("[" + reportingName + "][" + entity + "]" + " " + "Exception in getting NumberOfDays for cleanup the perDayLimit property files, so using the default value");
		}
		try {
			rumUrlDelimiters = iniFile.getValue("RUM_MISC_SETTINGS","rumUrlDelimiters");
			if(rumUrlDelimiters == null)
				rumUrlDelimiters = "?"+","+";";
		}
		catch (Exception e) {
			rumUrlDelimiters = "?"+","+";";
			logger.warn("[" + reportingName + "][" + entity + "]" + " " + "Exception in getting RumUrlDelimiters for getting URL, so using default RumUrlDelimiters");
		}
		try{
		 maxPageLoadTimeCutOffStr = getValueForParam("Pageloadtime_Cutoff");
		// A null cutoff uses one hour; an unparsable value falls back to the same default through
		// the catch.
		if(maxPageLoadTimeCutOffStr != null) {
			maxPageLoadTimeCutOff = Double.parseDouble(maxPageLoadTimeCutOffStr);
		}else {
			
			maxPageLoadTimeCutOff = maxDefaultPageLdTmCutOff;
		}			
		}catch(Exception e) {
			
			maxPageLoadTimeCutOff = maxDefaultPageLdTmCutOff;
		}
		logger.debug("[" + reportingName + "][" + entity + "]" + " propertyFileDirectory="
				+ propertyFileDirectory 	+ " \t "
				+ "filterFileName=" + filterFileName + " \t "
				+ "NumberOfDays=" + NumberOfDays + " \t "
				+ "MaxPageLoadTimeCutOff=" + maxPageLoadTimeCutOff);	
	}
	
	/**
	 * This is the core method where we execute the business logic.
	 * Here we create a connection to Collector and read the data and store the 
	 * required data into GUI Data Table.
	 * 
	 * 
	 */
	@SuppressWarnings("unused")
	public void computeValues(){
		logger.debug("[" + reportingName + "][" + entity + "]" + " Start executing EgRumBase compute values for Service Name : " + reportingName + ", Port: " + this.portNo );
		flagTable.put(reportingName, "true");
			
		// A null trial setting throws here, since it is compared without a null check.
		if (is_trail.equalsIgnoreCase("true")) {
			String tempDate = getCurrentDateAsString("ddMMMyyyy");
			rumPerDayProps = path + tempDate + ".properties";
			createFile(rumPerDayProps);	
		}
		serviceName    = this.reportingName;
		String services   = "";
		IniFile iniFile = new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_tests.ini");
		services = iniFile.getValue ("RUM_ServiceName_Mapping", serviceName);
		if(services == null || services.length() <= 0)
			services   = serviceName;
		/** Getting the RUM target collector relative URL from 'eg_tests.ini' file */
		collectorName = iniFile.getValue ("Real_user_monitor_URL_Mapping", reportingName);
		String remoteURL = iniFile.getValue ("PRIVATE_RUM_COLLECTORS", collectorName);
		logger.debug("[" + reportingName + "][" + entity + "]" + " Private Collector URL is : " + remoteURL);
		// The private collector mapping takes precedence, and the public one is used only when the
		// private one is absent or empty.
		if(remoteURL == null || remoteURL.length() <= 0) {
			remoteURL = iniFile.getValue ("PUBLIC_RUM_COLLECTORS", collectorName);
			logger.debug("[" + reportingName + "][" + entity + "]" + " The Private Collector URL is not found using public collector URL !!!");
			logger.debug("[" + reportingName + "][" + entity + "]" + " Public Collector URL is : " + remoteURL);
		}
		
		if( (remoteURL != null && remoteURL.length() > 0)) {
			/** Create base URL for target Collector */
			if(remoteURL.trim().startsWith("https")) {
				logger.debug("[" + reportingName + "][" + entity + "]" + " Setting SSL Properties");
				enableSsl();
			}
			Date now = new Date(dateInfo.egetUTCDate());
			TimeZone tz = EgDateInfo.getRealTimeZone();
			String timeZoneID = tz.getID();
			// The short zone name follows daylight saving at the current UTC time, e.g. standard
			// or daylight names for the same zone.
			String timeZoneIDShort = tz.getDisplayName(tz.inDaylightTime(now), TimeZone.SHORT);
			
			logger.debug("[" + reportingName + "][" + entity + "]" + " timeZoneID=" + timeZoneID + " \t " + "timeZoneIDShort=" + timeZoneIDShort);
			urlString = remoteURL;
			urlString = urlString + "/"+ "rumcollector/servlet/com.eg.RumMeasureData";
			logger.debug("[" + reportingName + "][" + entity + "]" + " Final Collector URL : " + urlString);
			/* To maintain total requests status per application as key */
		
			if(totalRequestDD!=null && totalRequestDD.equalsIgnoreCase("true") ) {
				this.totalRequestDDTable.put(this.serviceName,new Boolean(true));
			}
			else {
				this.totalRequestDDTable.put(this.serviceName,new Boolean(false));
			}
			
			// All tests of this class share one lock, so the run time check, the DD status maps
			// and the properties files are updated by one test at a time.
			synchronized(Sync){
				long prevTime = getPrevRunTime();
				long currentTime = System.currentTimeMillis();
				long tempTime = currentTime - prevTime;	
				// Minutes elapsed since the previous run, with seconds truncated first; e.g.
				// 125500 ms gives 125 s, which is about 2.083 minutes. With no earlier run,
				// prevTime is zero and the value is minutes since the epoch.
				requestPerMinute = (tempTime/1000)/60.0;	
				logger.debug("[" + reportingName + "][" + entity + "]" + " Request per minute: " + requestPerMinute +  ", Measure period: " + measurePeriod + ".");
				logger.debug("[" + reportingName + "][" + entity + "]" + " prevTime: " + prevTime + ", time now: "+ currentTime + " measure period is " + (.9*measurePeriod));
				// A new measurement cycle starts only when at least 90% of the measure period has
				// passed since the stored last run time; for a 300000 ms period that is 270000 ms.
				// Any earlier call reuses the previous cycle's results.
				if (tempTime >= (.9*measurePeriod)) {
					isDone = true;
					setLastRunTime(currentTime);
					this.serviceDDStatusMap.put(serviceName,"Not-Sent");	
					logger.debug("[" + reportingName + "][" + entity + "]" + " " + "Next measurement cycle is started !!! ");
				}
				else {
					isDone = false;
					// The previous cycle's test time is reused, so results from the last completed
					// cycle are reported with their original time.
					testDateAndTime = (String) commonTestTimeMap.get(reportingName+":"+this.portNo);
					logger.debug("[" + reportingName + "][" + entity + "]" + " " + "Next measurement cycle is not started !!!");
				}
				
				EgTestInfo tst = new EgTestInfo("agent");
				if(tst.isDDDisabled(this.entity) || tst.isDDDisabled(this.reportingName, this.portNo, null, this.entity)){ 
					this.SendDDStatusMap.put(this.serviceName+":"+this.entity,new Boolean(true));
					logger.trace("[" + reportingName + "][" + entity + "]" + " DD is disabled");
				}
				else {
					// The DD is sent only on the first call of a cycle for each service; later
					// calls in the same cycle see "sent" and are marked as already sent. Each new
					// cycle resets the status to "Not-Sent".
					String temp_status = (String) this.serviceDDStatusMap.get(serviceName);
					if(temp_status == null || temp_status.length() <= 0) {
						this.serviceDDStatusMap.put(this.serviceName,"sent");
						this.SendDDStatusMap.put(this.serviceName+":"+this.entity,new Boolean(false));
					}
					else {
						if(temp_status.equalsIgnoreCase("sent")){
							this.SendDDStatusMap.put(this.serviceName+":"+this.entity,new Boolean(true));
						}
						else {
							this.serviceDDStatusMap.put(this.serviceName,"sent");
							this.SendDDStatusMap.put(this.serviceName+":"+this.entity,new Boolean(false));
						}
					}
				}
			
				if(isDone){
					System.gc();
					String propKey = reportingName+"-filterUrlPatterns";
					// The filter patterns are sent to the collector only when they differ from the
					// ones stored for this test, or when none were stored yet; the stored value is
					// then updated to match.
					String filterUrlPatterns = getPreviousCount(rumInfoProps,propKey);
					if(filterUrlPatterns != null) {
						if(!filterUrlPatterns.equalsIgnoreCase(allFilterUrlPatterns)){
							setCurrentCount(allFilterUrlPatterns,rumInfoProps,propKey);
							urlParameters = "service=" + services + "&" + "timeZoneStr=" + timeZoneID + "&" + "filterUrlPatterns=" + allFilterUrlPatterns;
						}
						else{
							urlParameters = "service=" + services + "&" + "timeZoneStr=" + timeZoneID;
						}
					}
					else {
						setCurrentCount(allFilterUrlPatterns,rumInfoProps,propKey);
						urlParameters = "service=" + services + "&" + "timeZoneStr=" + timeZoneID + "&" + "filterUrlPatterns=" + allFilterUrlPatterns;
					}
					logger.debug("[" + reportingName + "][" + entity + "]" + " Parameters for collector request : " + urlParameters);
					commonTestTimeMap.put(reportingName+":"+this.portNo,testDateAndTime);
					try {
						Hashtable resultDataTable = getCurrentMeasurePeriodData();
						if (is_trail.equalsIgnoreCase("true")) {
							// In trial mode the day's running total is updated before the check,
							// so requests over the limit still count toward the next run's total.
							resultDataTable = chekForPerDayLimit(resultDataTable);
							logger.debug("[" + reportingName + "][" + entity + "]" + " is_perday_limit_exceeded : " + is_perday_limit_exceeded);
							if (is_perday_limit_exceeded) {
								logger.warn("[" + reportingName + "][" + entity + "]" + " " + "Daily limit has been exceeded, Terminating the test execution !!!");
								// Returning here skips setLastRunTime, so the run time set when
								// the cycle began is the only record of this run.
								return;
							}
						}
						else {
							is_perday_limit_exceeded = false ;
							perDayLimitTable.put(reportingName,new Boolean(false));
						} 
						// Old results are removed before processing, so an exception in the steps
						// below leaves no statistics for this service in this cycle.
						if(resultData.containsKey(serviceName))
							resultData.remove(serviceName);
						
						logger.trace("[" + reportingName + "][" + entity + "]" + " resultDataTable in EgRUMBase : " + resultDataTable.size());
											
						if ((resultDataTable != null) && (!resultDataTable.isEmpty())){
	
							Enumeration keys = resultDataTable.keys();
							String guid="";
							String sessionKey = "";
							String brwsKey = "";
							Hashtable groupTopNSlowDDTable = new Hashtable();
							Hashtable groupTopNErrorDDTable = new Hashtable();
							Hashtable groupTopNHealthyDDTable = new Hashtable();
							Hashtable pageTypeTopNErrorDDTable = new Hashtable();
							Hashtable pageTypeTopNSlowDDTable = new Hashtable();
							Hashtable pageTypeTopNHealthyDDTable = new Hashtable();
							Hashtable browserTopNErrorDDTable = new Hashtable();
							Hashtable browserTopNSlowDDTable = new Hashtable();
							Hashtable browserTopNHealthyDDTable = new Hashtable();
							Hashtable osTopNErrorDDTable = new Hashtable();
							Hashtable osTopNSlowDDTable = new Hashtable();
							Hashtable osTopNHealthyDDTable = new Hashtable();
							Hashtable cityTopNErrorDDTable = new Hashtable();
							Hashtable cityTopNSlowDDTable = new Hashtable();
							Hashtable cityTopNHealthyDDTable = new Hashtable();
							Hashtable regionTopNErrorDDTable = new Hashtable();
							Hashtable regionTopNSlowDDTable = new Hashtable();
							Hashtable regionTopNHealthyDDTable = new Hashtable();
							Hashtable appTopNErrorDDTable = new Hashtable();
							Hashtable appTopNSlowDDTable = new Hashtable();
							Hashtable appTopNHealthyDDTable = new Hashtable();
							Hashtable countryTopNErrorDDTable = new Hashtable();
							Hashtable countryTopNSlowDDTable = new Hashtable();
							Hashtable countryTopNHealthyDDTable = new Hashtable();
							
							Hashtable measureDataTable = new Hashtable();
							
							while(keys.hasMoreElements()){
								Hashtable rumData = new Hashtable();
								try {
									guid = (String) keys.nextElement();
									rumData = (Hashtable)resultDataTable.get(guid);
									
									int iApllyFilt = 0;
									String fUrl="";
									String mesurl = (String)rumData.get(counters[1]);
									
									if(!allFilterUrlPatterns.equalsIgnoreCase("None")) {
										StringTokenizer ifilterUrl = new StringTokenizer(this.allFilterUrlPatterns,",");
										while(ifilterUrl.hasMoreTokens()) {
											fUrl = ifilterUrl.nextToken();
											boolean isMatch =  patternMatch(mesurl,fUrl);
											if(isMatch) {iApllyFilt = 1;break;}
										}
									}
									/**chk for filter url conditions, 
										if filt url exits conti and ignore processing data */
									if(iApllyFilt==1){ logger.debug("[" + reportingName + "][" + entity + "]" + " mesurl "+mesurl+" matches with filter url So, we ignore this page view !!!");continue;}
									
									String lookUpTime0 = "0.0";
									String connectTime0 = "0.0";
									String currentRumCntryNme = "";
									String vBeaconNums = "-";
									String cntry0 = (String)rumData.get(counters[27]);
									if(cntry0 == null) cntry0 = "-";
									String userAgent0 = (String)rumData.get(counters[26]);
									if(userAgent0 == null) userAgent0 = "";
									String urlReferrer0 = (String)rumData.get(counters[28]);
									// The DNS lookup and TCP connect times are read only when the
									// beacon has at least 28 fields; otherwise they stay at "0.0"
									// and pass the negative check below.
									if (rumData.size() >= 28) {
										lookUpTime0 = (String)rumData.get(counters[24]);
										connectTime0 = (String)rumData.get(counters[25]);
									}
									
									/** Reading variable data list from the HashMap containing info retrieved from the RUM SDK.*/
									String pType = (String)rumData.get(counters[0]);
									String sessionId = (String)rumData.get(counters[2]);
									String ip0 = (String)rumData.get(counters[3]);
									String os0 =	 (String)rumData.get(counters[4]);
									String dev = (String)rumData.get(counters[5]);
									String brwsr = (String)rumData.get(counters[6]);
									String cntry = "";
									if(this.countryCodeNameMapping.containsKey(cntry0))
										cntry = (String)this.countryCodeNameMapping.get(cntry0);
									String rgn = (String)rumData.get(counters[8]);
									String city = (String)rumData.get(counters[9]);
									String latitude = (String)rumData.get(counters[10]);
									String longitude = (String)rumData.get(counters[11]);
									String timeStr = (String)rumData.get(counters[12]);
									String pgLdTm = (String)rumData.get(counters[13]);
									String fbTime = (String)rumData.get(counters[14]);
									String serverConnTime = (String)rumData.get(counters[15]);
									String rspAvlTime = (String)rumData.get(counters[16]);			
									String frondEndTime = (String) rumData.get(counters[17]);
									String docRdyTime = (String) rumData.get(counters[18]);
									String docDwnlTime = (String) rumData.get(counters[19]);
									String docProcTime = (String) rumData.get(counters[20]);
									String pageRdrTime = (String) rumData.get(counters[21]);
									String errorCount = (String)rumData.get(counters[22]);
									String error = (String)rumData.get(counters[23]);
									String resourceTiming = (String)rumData.get(counters[29]);
									
									if(resourceTiming == null || resourceTiming.length() <= 0 || resourceTiming.equals("{}")) resourceTiming = "-";
									boolean isCheckCounterValue = false;
									// A missing or unparsable page load time throws here, and the
									// catch below skips the beacon, so the null fallback further
									// down never sees a null value.
									double pgLdTime0 = Double.parseDouble(pgLdTm); 
									// Beacons with a page load time above the cutoff, or with any
									// negative timing, are dropped entirely and appear in no
									// table.
									if(pgLdTime0 > this.maxPageLoadTimeCutOff || pgLdTime0 < 0 || 
											(Double.parseDouble(fbTime)<0 || Double.parseDouble(serverConnTime)<0 ||
													Double.parseDouble(rspAvlTime)<0 || Double.parseDouble(frondEndTime)<0 ||
													Double.parseDouble(docRdyTime)<0 || Double.parseDouble(docDwnlTime)<0 ||
													Double.parseDouble(docProcTime)<0 || Double.parseDouble(pageRdrTime)<0 ||
													Double.parseDouble(lookUpTime0)<0 || Double.parseDouble(connectTime0)<0)) isCheckCounterValue = true;
									
									if(isCheckCounterValue) continue;
									
									//Cut the measured URL at each of the configured delimiters
									StringTokenizer neswOutMesUrl = new StringTokenizer(this.rumUrlDelimiters,",");
									while(neswOutMesUrl.hasMoreTokens()) {
										String Dmtr = neswOutMesUrl.nextToken();
										if(mesurl.indexOf(Dmtr)>-1) {
											mesurl = mesurl.substring(0, mesurl.indexOf(Dmtr));
										}
									}
									String grpUrl = getGroupUrl(mesurl,this.url_level);
									
									if(grpUrl != null && grpUrl.length() > 0) {
									if(pgLdTm == null || pgLdTm.length()==0)
										pgLdTm = ((new Double(Double.parseDouble(frondEndTime) + Double.parseDouble(fbTime)))).toString();
									if(latitude.equals("") || longitude.equals("")){									
										latitude = "0.00";
										longitude = "0.00";	
									}
									double pgldTime = Double.parseDouble(pgLdTm);
									int isSlow =0;
									int isFailed =0;
									RUMMeasureData rumMeasureData = new RUMMeasureData();
									// The tolerating cutoff is four times the slow cutoff. With
									// the default of 4000 ms, 4000 ms or less is satisfied, up to
									// 16000 ms is tolerating, and anything above that is
									// frustrated.
									if(pgldTime > this.slowCutOff) {isSlow =1;
										rumMeasureData.setSlowRequest(true);
										if(pgldTime > this.tolerateCutOff)
											rumMeasureData.setFrustrated(true);
										else
											rumMeasureData.setTolerating(true);
									}
									else {
										rumMeasureData.setSatisfied(true);
									}
									// The length is read before the null test, so a beacon without
									// an error field throws here and is skipped by the catch
									// below.
									if(error.length()>0 && error!=null) {isFailed = 1;}
								
									rumMeasureData.setErrorMessage(error);
									
									/* Assigning the Metrics to the leafs.*/
									rumMeasureData.setKey(guid);
									rumMeasureData.setRequestTime(timeStr);
									rumMeasureData.setUrlString(mesurl);
									rumMeasureData.setApplicationName(this.serviceName);
									rumMeasureData.setGroupName(grpUrl);
									rumMeasureData.setPageType(pType);
									rumMeasureData.setUserSession(sessionId);
									rumMeasureData.setRequestPerMinute(changedoubleToDoubleVal(requestPerMinute));
									rumMeasureData.setIpAddress(ip0); 
									rumMeasureData.setDevice(dev); 
									rumMeasureData.setBrowser(brwsr);
									rumMeasureData.setOs(os0);
									rumMeasureData.setCountry(cntry);
									rumMeasureData.setCountryCode(cntry0);
									rumMeasureData.setRegion(rgn);
									rumMeasureData.setCity(city);
									rumMeasureData.setUserAgent(userAgent0);
									rumMeasureData.setTimeZone(timeZoneIDShort);
									rumMeasureData.setIgnoreErrorMessage(this.ignoreErrorMsg);
									rumMeasureData.setReferrer(urlReferrer0);
									rumMeasureData.setResourceTimingDetails(resourceTiming);
								
									
									rumMeasureData.setSlowTime(changedoubleToDoubleVal(this.slowCutOff));
									rumMeasureData.setPageLoadTime(changeStringToDoubleVal(pgLdTm));
									rumMeasureData.setFrontEndtime(changeStringToDoubleVal(frondEndTime));
									rumMeasureData.setPageRenderTime(changeStringToDoubleVal(pageRdrTime));
									rumMeasureData.setDocumentReadyTime(changeStringToDoubleVal(docRdyTime));
									rumMeasureData.setDocumentDownloadTime(changeStringToDoubleVal(docDwnlTime));
									rumMeasureData.setDocumentProcessingTime(changeStringToDoubleVal(docProcTime));
									rumMeasureData.setFirstByteTime(changeStringToDoubleVal(fbTime));
									rumMeasureData.setResponseAvailableTime(changeStringToDoubleVal(rspAvlTime));
									rumMeasureData.setServerConnectionTime(changeStringToDoubleVal(serverConnTime));
									rumMeasureData.setDNSLookUpTime(changeStringToDoubleVal(lookUpTime0));
									rumMeasureData.setTCPConnectionTime(changeStringToDoubleVal(connectTime0));
									rumMeasureData.setLatitude(changeStringToDoubleVal(latitude));
									rumMeasureData.setLongitude(changeStringToDoubleVal(longitude));
									
								
									if(isSlow == 1){
										ArrayList ddBeaconDat = new ArrayList();
										ddBeaconDat.add(new Double(pgLdTm));
										ddBeaconDat.add(guid);
										updateTestSlowTables(groupTopNSlowDDTable,grpUrl,ddBeaconDat);
										updateTestSlowTables(pageTypeTopNSlowDDTable,pType,ddBeaconDat);
										updateTestSlowTables(osTopNSlowDDTable,dev,ddBeaconDat);
										updateTestSlowTables(cityTopNSlowDDTable,city,ddBeaconDat);
										updateTestSlowTables(appTopNSlowDDTable,this.serviceName,ddBeaconDat);
										updateTestSlowTables(regionTopNSlowDDTable,rgn,ddBeaconDat);
										updateTestSlowTables(countryTopNSlowDDTable,cntry,ddBeaconDat);
										updateTestSlowTables(browserTopNSlowDDTable,brwsr,ddBeaconDat);
									}
														
									if(isFailed == 1) {
										String datOk = getEgSorterDate(timeStr,this.collectorDateFormat,this.egSorterDateFormat);
										ArrayList errorDataToDD = new ArrayList();
										errorDataToDD.add(datOk);
										errorDataToDD.add(guid);
										updateTestErrorTables(groupTopNErrorDDTable,grpUrl,errorDataToDD);
										updateTestErrorTables(pageTypeTopNErrorDDTable,pType,errorDataToDD);
										updateTestErrorTables(osTopNErrorDDTable,dev,errorDataToDD);
										updateTestErrorTables(cityTopNErrorDDTable,city,errorDataToDD);
										updateTestErrorTables(appTopNErrorDDTable,this.serviceName,errorDataToDD);
										updateTestErrorTables(regionTopNErrorDDTable,rgn,errorDataToDD);
										updateTestErrorTables(countryTopNErrorDDTable,cntry,errorDataToDD);
										updateTestErrorTables(browserTopNErrorDDTable,brwsr,errorDataToDD);				
									}	
									
									// A healthy limit of zero disables healthy DD collection; -1
									// from the "all" setting collects every healthy beacon.
									if(healthyTopNDD_Limit!=0 && isSlow == 0 && isFailed == 0) {
											ArrayList ddBeaconData1 = new ArrayList();
											ddBeaconData1.add(new Double(pgLdTm));
											ddBeaconData1.add(guid);
											updateTestSlowTables(groupTopNHealthyDDTable,grpUrl,ddBeaconData1);
											updateTestSlowTables(pageTypeTopNHealthyDDTable,pType,ddBeaconData1);
											updateTestSlowTables(osTopNHealthyDDTable,dev,ddBeaconData1);
											updateTestSlowTables(cityTopNHealthyDDTable,city,ddBeaconData1);
											updateTestSlowTables(appTopNHealthyDDTable,this.serviceName,ddBeaconData1);
											updateTestSlowTables(regionTopNHealthyDDTable,rgn,ddBeaconData1);
											updateTestSlowTables(countryTopNHealthyDDTable,cntry,ddBeaconData1);
											updateTestSlowTables(browserTopNHealthyDDTable,brwsr,ddBeaconData1);
										}
									
								
								measureDataTable.put(guid, rumMeasureData);
								}
								else{
									logger.debug("[" + reportingName + "][" + entity + "]" +" Grouped URL is null or empty Ignoring this beacon !!! "+guid);
									continue;
								}
								} catch (Exception e) {
									logger.debug("[" + reportingName + "][" + entity + "]" +" GUID is : "+guid+"\t"
											+"Values : "+rumData);
									logger.error("[" + reportingName + "][" + entity + "]" +" Exception while parsing beacon ",e);
								}
						}
	
							RUMMeasureCategory rumAnalysis = new RUMMeasureCategory();
							Hashtable averageTime = new Hashtable();
							String name = "Page";
							ArrayList additionalPageType = new ArrayList();
							additionalPageType.add(name);
							
							Hashtable rumDynamicDescriptor = new Hashtable();
							Set grpDDSet = new HashSet();
							grpDDSet.addAll(getTopSlowRequestDD(groupTopNSlowDDTable));
							grpDDSet.addAll(getTopErrorRequestDD(groupTopNErrorDDTable));
							grpDDSet.addAll(getTopHealthyRequestDD(groupTopNHealthyDDTable));
							rumDynamicDescriptor.put("group",grpDDSet);
							
							Set pageTypeDDSet = new HashSet();
							pageTypeDDSet.addAll(getTopSlowRequestDD(pageTypeTopNSlowDDTable));
							pageTypeDDSet.addAll(getTopErrorRequestDD(pageTypeTopNErrorDDTable));
							pageTypeDDSet.addAll(getTopHealthyRequestDD(pageTypeTopNHealthyDDTable));
							rumDynamicDescriptor.put("pageType",pageTypeDDSet);
							
							
							Set userbrwsDDSet = new HashSet();
							userbrwsDDSet.addAll(getTopSlowRequestDD(browserTopNSlowDDTable));
							userbrwsDDSet.addAll(getTopErrorRequestDD(browserTopNErrorDDTable));
							userbrwsDDSet.addAll(getTopHealthyRequestDD(browserTopNHealthyDDTable));
							rumDynamicDescriptor.put("browser",userbrwsDDSet);
							
							
							Set devDDSet = new HashSet();
							devDDSet.addAll(getTopSlowRequestDD(osTopNSlowDDTable));
							devDDSet.addAll(getTopErrorRequestDD(osTopNErrorDDTable));
							devDDSet.addAll(getTopHealthyRequestDD(osTopNHealthyDDTable));
							rumDynamicDescriptor.put("device",devDDSet);
							
							Set cityDDSet = new HashSet();
							cityDDSet.addAll(getTopSlowRequestDD(cityTopNSlowDDTable));
							cityDDSet.addAll(getTopErrorRequestDD(cityTopNErrorDDTable));
							cityDDSet.addAll(getTopHealthyRequestDD(cityTopNHealthyDDTable));
							rumDynamicDescriptor.put("city",cityDDSet);
							
							Set rgnDDSet = new HashSet();
							rgnDDSet.addAll(getTopSlowRequestDD(regionTopNSlowDDTable));
							rgnDDSet.addAll(getTopErrorRequestDD(regionTopNErrorDDTable));
							rgnDDSet.addAll(getTopHealthyRequestDD(regionTopNHealthyDDTable));
							rumDynamicDescriptor.put("region",rgnDDSet);
							
							Set appDDSet = new HashSet();
							appDDSet.addAll(getTopSlowRequestDD(appTopNSlowDDTable));
							appDDSet.addAll(getTopErrorRequestDD(appTopNErrorDDTable));
							appDDSet.addAll(getTopHealthyRequestDD(appTopNHealthyDDTable));
							rumDynamicDescriptor.put("app",appDDSet);
							
							Set cntryDDSet = new HashSet();
							cntryDDSet.addAll(getTopSlowRequestDD(countryTopNSlowDDTable));
							cntryDDSet.addAll(getTopErrorRequestDD(countryTopNErrorDDTable));
							cntryDDSet.addAll(getTopHealthyRequestDD(countryTopNHealthyDDTable));
							rumDynamicDescriptor.put("country",cntryDDSet);
							
							
							
																							
	
							/* Page types to be included in the RUM Dashboard */
								StringTokenizer reqdPageTypes = new StringTokenizer(this.requiredPageTypes,"~#~");
								while(reqdPageTypes.hasMoreTokens()){
									additionalPageType.add(reqdPageTypes.nextToken());
								}
								averageTime = rumAnalysis.computeSummarizedData(measureDataTable,rumDynamicDescriptor,reportingName,additionalPageType);
								
								
						
							if(averageTime != null) {
								resultData.put(serviceName,averageTime);
								}
					
						}			
						else {
							resultData.remove(serviceName);
						}
					
						/* Clearing the Beacon HashMap for memory clean */								
						resultDataTable = null;
						
						}
					catch (Exception e) {
						logger.error("[" + reportingName + "][" + entity + "]" +" Exception in EgRUMBase ",e);
					}
					logger.debug("[" + reportingName + "][" + entity + "]" +" Setting last run time to the properties file.");
					setLastRunTime(System.currentTimeMillis());
				}	
			}
		}
		else{
			logger.warn("[" + reportingName + "][" + entity + "]" +" Unable get the target Collector URL for service : "+serviceName);
			logger.warn("[" + reportingName + "][" + entity + "]" + " " + "Terminating the test execution !!!");
		}	
	}
	
	 	public void collectData(Hashtable ht,String key,String val){

        		try {
                	if(ht.containsKey(key)) {
                		((ArrayList) ht.get(key)).add(val);
                	}
                	else {
                		List dtime = new ArrayList();
                		dtime.add(val);
                		ht.put(key,dtime);
                	}
                	
                }catch(Exception ee) {logger.error("[" + reportingName + "][" + entity + "]" +" Exception in collectData testDDTable : "+ht+"\t key : "+key+"\t guid : "+val,ee);}

				
		}
		
		public Set collectKey(Hashtable ht){
		
        	ArrayList vals = new ArrayList();
			Set dd = new HashSet();
				try {
	                        if(ht.isEmpty()) return dd;
	                        Enumeration htKeys  = ht.keys();
	                        while(htKeys.hasMoreElements()) {
	                        	vals = (ArrayList) ht.get((String)htKeys.nextElement());
	                            for(int j=0;j<vals.size();j++){
	                            	dd.add((String)vals.get(j));
	                            }
	                        } 
	                }catch(Exception ee) {logger.error("[" + reportingName + "][" + entity + "]" +" Exception occured in collectKey() ht : "+ht,ee);}
		
			return dd;
		
		}
	/**
	 * Finds the  hashkeys of tables holding the DD information of slow requests  and  inserts into collected table holding all the keys.
	 *
	 * @param ht The table holding key value pair variable name as key and  hashkeys of corresponding DD information as value.
	 */	
      	public void updateTestSlowTables(Hashtable ht,String key,ArrayList val){
      				      		List innerList;
      					
                	try {
                        if(ht.containsKey(key)) {
                        	innerList = (ArrayList) ht.get(key);
                        	innerList.add(val);
                        }
                        else {
                        	innerList = new ArrayList();
                        	innerList.add(val);
                        	ht.put(key,innerList);
                        }
                	}catch(Exception ee){logger.error("[" + reportingName + "][" + entity + "]" +" Exception occured while collecting the slow requests in updateTestSlowTables() testSlowDDTable : "+ht+"\t key : "+key+"\t innerList : "+val,ee);}
                
        }
      	
    /**
	 * Finds the hashkeys of tables holding the DD information of error requests and 
	 * inserts into collected table holding key value pair of eGsorter Format time as key and  hashkeys 
	 * and corresponding Key Name as value.
	 *
	 * @param ht The Hashtable holding key value pair variable name as key and  hashkeys of corresponding DD information as value.
	 */	
      	public void updateTestErrorTables(Hashtable ht,String key,ArrayList val){
          		List innerList;
          		
            	try {
                    if(ht.containsKey(key)) {
                    	innerList = (ArrayList) ht.get(key);
                    	innerList.add(val);
                    }
                    else {
                    	innerList = new ArrayList();
                    	innerList.add(val);
                    	ht.put(key,innerList);
                    }
            	}catch(Exception ee){logger.error("[" + reportingName + "][" + entity + "]" +" Exception occured while collecting the slow requests in updateTestErrorTables() testErrorDDTable : "+ht+"\t key : "+key+"\t innerList : "+val,ee);}
            
		}
	
	private Set getTopHealthyRequestDD(Hashtable ht){
		
        	ArrayList vals = new ArrayList();
			Set dd = new HashSet();
				try {
	                        if(ht.isEmpty()) return dd;
	                        Enumeration htKeys  = ht.keys();
	                        while(htKeys.hasMoreElements()) {
	                        	vals = (ArrayList) ht.get((String)htKeys.nextElement());
	                            EgSorter egSort = new EgSorter(vals,2);
	                            vals = (ArrayList)egSort.sort(1,"Double","desc");
	                            // Healthy entries use the same ranking as slow ones, so the
	                            // slowest healthy page views are picked first.
	                            for(int j=0;j<vals.size() && ((healthyTopNDD_Limit == -1) || j<healthyTopNDD_Limit);j++){
	                            	dd.add((String)((ArrayList)vals.get(j)).get(1));
	                            }
	                        } 
	                }catch(Exception ee) {logger.error("[" + reportingName + "][" + entity + "]" +" Exception occured in getTopHealthyRequestDD()  healthyDDTable : "+ht,ee);}
		
			return dd;
		
	}
	/**
	 * Takes up the Hashtables containing slow requests, ranks them and give the top N slow keys
	 * as value in a Set with key as variable name. 
	 *
	 * @param ht The table holding key value pair variable name as key and  hashkeys of corresponding DD information as value.
	 *  @return Set of all Keys satisfying the criteria
	 */	
	private Set getTopSlowRequestDD(Hashtable ht){
		
        ArrayList vals = new ArrayList();
		Set dd = new HashSet();
			try {
                        if(ht.isEmpty()) return dd;
                        Enumeration htKeys  = ht.keys();
                        while(htKeys.hasMoreElements()) {
                        	vals = (ArrayList) ht.get((String)htKeys.nextElement());
                            // Entries are [page load time, guid] pairs ranked by time, slowest
                            // first; at most the slow limit is taken per key, and a guid in
                            // several keys is counted once in the set.
                            EgSorter egSort = new EgSorter(vals,2);
                            vals = (ArrayList)egSort.sort(1,"Double","desc");
                            for(int j=0;j<vals.size() && ((slowTopNDD_Limit == -1) || j<slowTopNDD_Limit);j++){
                            	dd.add((String)((ArrayList)vals.get(j)).get(1));
                            }
                        } 
                }catch(Exception ee) {logger.error("[" + reportingName + "][" + entity + "]" +" Exception occured in getTopSlowRequestDD  slowDDTable  : "+ht,ee);}
	
		return dd;
	
	}
	
	/**
	 * Takes up the Hashtables containing grouped url errors, ranks them and give the top N error keys
	 * as value in a Set with key as variable name. 
	 *
	 * @param ht The Hashtable holding key value pair variable name as key and  hashkeys of corresponding DD information as value.
	 *  @return Set of all Keys satisfying the criteria
	 */	
	private Set getTopErrorRequestDD(Hashtable ht){
		ArrayList vals = new ArrayList();
		Set dd = new HashSet();
		try {
                        if(ht.isEmpty()) return dd;
                        Enumeration htKeys  = ht.keys();
                        while(htKeys.hasMoreElements()) {
                        	vals = (ArrayList) ht.get((String)htKeys.nextElement());
                            EgSorter egSort = new EgSorter(vals,2);
                            // Error entries are [date, guid] pairs ranked newest first, using the
                            // date converted to the sorter format; an unparsable time gives an
                            // empty date string.
                            vals = (ArrayList)egSort.sort(1,"Date","desc");
                            for(int j=0;j<vals.size() && ((errorTopNDD_Limit == -1) || j<errorTopNDD_Limit);j++){
                            	dd.add((String)((ArrayList)vals.get(j)).get(1));
                            }
                        } 
                }catch(Exception ee) {logger.error("[" + reportingName + "][" + entity + "]" +" Exception occured in getTopErrorRequestDD()  errorDDTable : "+ht,ee);}
		
		return dd;
	
	}
	
	
   /** This method executes to find url for Grouping
	*  It takes as input the measured URL and the levels to be groupd
	* and returns it after constructing it
	* @param mesurl the entered measured URL
	* @param levels the levels(Path) of the URL to be considered
	* @return grpUrl the grouped url that is needed
	*/					
		
	private String getGroupUrl(String mesurl, String levels) {
		
		String grpUrl = null;
		try {
				// Levels are sorted as strings, so "10" comes before "2"; path parts are appended
				// in that order, not in numeric order.
				String[] strLvls = levels.split(",");
				Arrays.sort(strLvls);
				URL url = null;
				String thdLvl="";
				String level="";
				try{
						url = new URL(mesurl);
						// URL.getPath excludes the host and starts with '/', so index 0 of the
						// split is empty and level 1 is the first path segment. In the fallback
						// branch the host is kept, so index 0 is the host.
						level = url.getPath();
				} catch(Exception up) {
					level = mesurl.substring(mesurl.indexOf("://")+3);
					if(level.indexOf("?")>-1)
						level = level.substring(0,level.lastIndexOf("?"));
					
				}
				String HostAndPath[] = level.split("/");
				int pthLength = HostAndPath.length;
				int urlLevelpLen = strLvls.length;
				int mxDepthLvl = 0;
				StringBuilder buf = new StringBuilder("/");
				for(int i = 0; i<urlLevelpLen; i++) {
					int lvlNo = Integer.parseInt(strLvls[i].trim());
					// Levels beyond the path depth, and level zero, are ignored. For
					// "/shop/cart/view.jsp" with levels "1,3", the result is "/shop/view.jsp",
					// with the trailing slash dropped because the deepest part contains a dot.
					if(lvlNo < pthLength && lvlNo > 0) {
						mxDepthLvl = lvlNo;
						buf.append(HostAndPath[lvlNo]);
						buf.append('/');
					}
				}	
				// When no configured level fits, the last path part is used alone; e.g. "/a/b"
				// gives "/b/".
				if(buf.length() == 1 && pthLength != 0) {
					mxDepthLvl = pthLength-1;
					buf.append(HostAndPath[pthLength-1]);
					buf.append('/');
				}
				if(mxDepthLvl!=0 && HostAndPath[mxDepthLvl].contains("."))
					grpUrl = buf.substring(0,buf.length()-1);
				else
					grpUrl = buf.toString();	
		} catch(Exception e) {		
			logger.error("[" + reportingName + "][" + entity + "]" + " Exception occured in parsing group URL "+"mesurl : "+mesurl+"\t url_level : "+ levels,e);	
		}
			return grpUrl;
	}
	
	/**
	 * Takes in a double value converts to Double and returns it.
	 *
	 * @param beaconData The double variable to be converted to Double type.
	 * @return beaconDataVal The value as Double.
	 */
	
	public Double changedoubleToDoubleVal(double beaconData) {
			
			Double beaconDataVal = new Double(0);
			
			try {
					/** Parse as Double. */
				beaconDataVal = new Double(beaconData);	
			} catch(Exception e) {
				logger.error("[" + reportingName + "][" + entity + "]" +" Exception occured while parsing the double value  : "+beaconData,e);
			}
			
			return beaconDataVal;
	}
	
	/**
	 * Takes in a String value converts to Double and returns it.
	 *
	 * @param beaconData The String variable to be converted to Double type.
	 * @return beaconDataVal The parsed value as Double, zero if it cannot be parsed.
	 */
	
	public Double changeStringToDoubleVal(String beaconData) {
			
			double beaconDataDouble = 0;
			Double beaconDataVal = new Double(0);
			
			try {
				/** Parse as double. */
				beaconDataDouble = Double.parseDouble(beaconData);
					/** Parse as Double. */
				beaconDataVal = new Double(beaconDataDouble);	
			} catch(Exception e) {
				logger.error("[" + reportingName + "][" + entity + "]" +" Exception occured while parsing the String value  : "+beaconData,e);
			}
			
			return beaconDataVal;
	}
	/**
	 * Used for converting the collector Date '2008-08-31 18:01:11' to a specific format
	 * 
	 * @param dateStr 		The date String which needs to be formatted
	 * @param oldFormat 	The current date format of the String 
	 * @param newFormat		The requested date format
	 * @return the updated Date String formatted according the requested format 
	 */
	public String getEgSorterDate(String dateStr, String oldFormat, String newFormat) {
		
		String formattedDate = "";
	    try {
	        SimpleDateFormat sdf = new SimpleDateFormat(oldFormat);
	        // A parse failure returns the empty string, and the error is logged.
	        Date dt =  sdf.parse(dateStr);
	        formattedDate = new SimpleDateFormat(newFormat).format(dt);
	    } catch(Exception exp) {
	    	logger.error("[" + reportingName + "][" + entity + "]" +" Exception occured in getEgSorterDate : dateStr : "+dateStr+"/t oldDateFormat : "+oldFormat+"/t newDateFormat  : "+newFormat,exp);
	    }
	    return formattedDate;
	}
	
	
	/**
	 * Returns the line number of the code calling this method.
	 *
	 * @return line number of the caller
	 */

	public static int getLineNumber() {
	    // Index 2 skips getStackTrace and this method, leaving the caller's frame.
	    return Thread.currentThread().getStackTrace()[2].getLineNumber();
	}

	public boolean isDDSent(String s) {
		Boolean isDD = (Boolean) (this.SendDDStatusMap.get(this.serviceName+":"+s));
		// Throws a NullPointerException if computeValues has not yet stored a status for this
		// service and entity.
		return isDD.booleanValue();
	}
	/**
	* To find the status of the total requests dynamic descriptor.
	* @return whether the total requests dynamic descriptor is needed for this application
	*/
	public boolean isTotalRequestDDNeed() {
			Boolean isTotlReqDD = (Boolean) (this.totalRequestDDTable.get(this.serviceName));
			// Throws a NullPointerException before computeValues has stored the flag for this
			// service.
			return isTotlReqDD.booleanValue();
	}
	
	public Hashtable getApplicatonStatistics() {
		
		Hashtable apps = null;
		apps = (Hashtable) resultData.get(this.serviceName);	
		if(apps != null) {		
			Hashtable appStat = (Hashtable) apps.get("application");
			// An empty application table is replaced by one empty summary under the reporting
			// name, so callers always get at least one row.
			if(!appStat.isEmpty())	return appStat;
			else
			{
				Hashtable values = new Hashtable();
				values.put(this.reportingName,new RUMSummaryData());
				return values;
			}
		}
		else {
			Hashtable values = new Hashtable();
			values.put(this.reportingName,new RUMSummaryData());
			return values;
		}
	}
	
	public Hashtable getTopNGroupUrlRequest(Hashtable groupUrls ) { 
		ArrayList vals = new ArrayList();
		ArrayList distinctValues = new ArrayList();
		Hashtable valuesToKey = new Hashtable();	
		Hashtable top = new Hashtable();
			try {
					if(groupUrls.isEmpty()) return top;
					Iterator htKeys = groupUrls.keySet().iterator();
					while(htKeys.hasNext()) {
						String grpUrlName = (String) htKeys.next();					
						List values = (ArrayList) groupUrls.get(grpUrlName);
						RUMSummaryData rsd = (RUMSummaryData) values.get(1);
						vals.add(values);
						valuesToKey.put(grpUrlName,rsd);
					} 
					// Each entry is [metric, summary]; the entries are sorted by the metric at
					// index 0, descending.
					EgSorter egSort = new EgSorter(vals,2);
					vals = (ArrayList)egSort.sort(1,"Double","desc");
					for(int i=0; i<vals.size();i++) {
						ArrayList val = (ArrayList)vals.get(i);
						RUMSummaryData rumData = (RUMSummaryData)val.get(1);
					   Iterator hashKeys = valuesToKey.keySet().iterator();	
					   while(hashKeys.hasNext()) {
						   String key = (String)hashKeys.next();	
						   RUMSummaryData rsd = 	(RUMSummaryData)valuesToKey.get(key);				   
						   // Each sorted entry is matched back to its key by RUMSummaryData
						   // equality; keys whose summary objects compare equal are all added, and
						   // since the result is a Hashtable the sorted order is not kept.
						   if(rumData.equals(rsd)){
							   top.put(key,rumData);
						   }
					   }
					}
					
			}catch(Exception ee) {logger.error("[" + reportingName + "][" + entity + "]" +" Exception occured in getTopNGroupUrlRequest() in EgRUMBase : ht : "+groupUrls,ee);}
	
		return top;
	}
	public Hashtable getGroupStatistics() {
		
		Hashtable top = new Hashtable();
		Hashtable maps = null;
		maps = (Hashtable) resultData.get(this.serviceName);		
		try {
			if(maps == null) return top;
			Hashtable groupStatistics = (Hashtable) maps.get("group");
			if(groupStatistics != null) {	
				Iterator values = groupStatistics.keySet().iterator();
				Hashtable errorsMap = new Hashtable();
				Hashtable requestMap = new Hashtable();
				Hashtable averageMap = new Hashtable();
				while(values.hasNext()) {					
					Object obj = null;
					String key = (String)values.next();
					RUMSummaryData rsd = (RUMSummaryData)groupStatistics.get(key);
					Double errors = rsd.getErrorPercentage();					
					// Groups with no errors are left out of the error ranking, but they still take
					// part in the count and average rankings.
					if(errors.doubleValue()!=0.0){
					String errorWrongKey = key;
					List errorValues = new ArrayList();
					errorValues.add(errors);
					errorValues.add(rsd);
					errorsMap.put(errorWrongKey,errorValues);
					}
					Double requestCount = rsd.getRequestCount();
					String countWrongKey = key;
					List countValues = new ArrayList();
					countValues.add(requestCount);
					countValues.add(rsd);
					requestMap.put(countWrongKey,countValues);
					Double averageTime = rsd.getAveragePageLoadTime();
					String averageWrongKey = key;
					List averageValues = new ArrayList();
					averageValues.add(averageTime);
					averageValues.add(rsd);					
					averageMap.put(averageWrongKey,averageValues);				
				}								
				Hashtable countDD = new Hashtable();
				Hashtable averageDD = new Hashtable();
				Hashtable errorDD = new Hashtable();
				if(!requestMap.isEmpty()) 
					countDD = getTopNGroupUrlRequest(requestMap);
				if(!averageMap.isEmpty())
					averageDD = getTopNGroupUrlRequest(averageMap);			
				if(!errorsMap.isEmpty())
					errorDD = getTopNGroupUrlRequest(errorsMap);
					top = finalDDForGroupUrlTest(countDD,averageDD,errorDD);
			}
		}catch (Exception exp) {
			logger.error("[" + reportingName + "][" + entity + "]" +" Exception while categorizing the Group url in EgRUMBase : ",exp);
		}
			return top;
	}
		
	public Hashtable finalDDForGroupUrlTest(Hashtable countDD, Hashtable averageDD,Hashtable errorDD) {
		Hashtable values = new Hashtable();
		Set prevValues = new HashSet();
		try {
			// A key can appear in several of the three tables. Its status string then lists each
			// table in turn, e.g. "12" for count and average, and the stored list is replaced at
			// each step so only the last one remains.
			prevValues.addAll(Collections.list(countDD.keys()));
			prevValues.addAll(Collections.list(averageDD.keys())); 
			prevValues.addAll(Collections.list(errorDD.keys()));
			ArrayList distinctValues  = new ArrayList(prevValues);
			for(int i=0;i<distinctValues.size();i++) {
				Object obj = null;
				String spare = "";
				String key = (String)(distinctValues.get(i));
				StringBuffer status = new StringBuffer();				
				if (countDD.containsKey(key)) {
					obj = (RUMSummaryData)countDD.get(key);
					status.append("1");
					spare = status.toString();
					List list = new ArrayList();
					list.add(obj);
					list.add(spare);
					values.put(key,list);		
				}
				if (averageDD.containsKey(key)) {
					obj = (RUMSummaryData)averageDD.get(key);
					status.append("2");
					spare = status.toString();	
					List list = new ArrayList();
					list.add(obj);
					list.add(spare);
					values.put(key,list);									
				}	
				if (errorDD.containsKey(key)) {
					obj = (RUMSummaryData)errorDD.get(key);
					status.append("3");
					spare = status.toString();	
					List list = new ArrayList();
					list.add(obj);
					list.add(spare);
					values.put(key,list);								
				} 		
			}	
		} catch(Exception exp) {logger.error("[" + reportingName + "][" + entity + "]" +" Exception occured in finalDDForGroupUrlTest() in EgRUMBase : ",exp);}
			return values;
	}
	
	public Hashtable getBrowserStatistics() {
		
		Hashtable apps = null;
		apps = (Hashtable) resultData.get(this.serviceName);	
		if(apps != null) {		
			return (Hashtable) apps.get("browser");
		}
		
		return null;	
		
	}
	
	public Hashtable getDeviceStatistics() {
			
		Hashtable apps = null;
		apps = (Hashtable) resultData.get(this.serviceName);	
		if(apps != null) {		
			return (Hashtable) apps.get("device");
		}		
		return null;	
			
	}
	
	public Hashtable getPageStatistics() {
			
		Hashtable apps = null;
		apps = (Hashtable) resultData.get(this.serviceName);	
		if(apps != null) {		
			return (Hashtable) apps.get("pageType");
		}		
		return null;	
		
	}
		
	public Hashtable getLocationStatistics() {
		
		Hashtable apps = null;
		apps = (Hashtable) resultData.get(this.serviceName);	
		if(apps != null) {		
			return (Hashtable) apps.get("entireLocation");
		}
		
		return null;	
						
	}
	
	public Hashtable getRegionStatistics() {
		
		Hashtable apps = null;
		apps = (Hashtable) resultData.get(this.serviceName);	
		if(apps != null) {		
			return (Hashtable) apps.get("region");
		}		
		return null;	
		
	}
	
	public Hashtable getCountryStatistics() {
		
		Hashtable apps = null;
		apps = (Hashtable) resultData.get(this.serviceName);	
		if(apps != null) {		
			return (Hashtable) apps.get("country");
		}	
		return null;	

	}
		
	public Hashtable getKeyTransactionStatistics() {
			
		Hashtable apps = null;	
		
		apps = (Hashtable) resultData.get(this.serviceName);	
		if(apps != null) {		
			return (Hashtable) apps.get("keyTransaction");
		}	
		else {
					Hashtable keyTransactionHashTable  = new Hashtable();
					String ktKey = "";
					if(keyTransactionPatterns.containsKey(reportingName)) {
						ArrayList ktPatternsList = (ArrayList) keyTransactionPatterns.get(reportingName);
						for(int i=0; i<ktPatternsList.size(); i++) {
							String ktPatternName = (String)ktPatternsList.get(i);
							if(ktPatternName!=null) {
								// The key transaction name is the text before the first ':' or,
								// failing that, the first '='. A pattern with neither, or a null
								// pattern, reuses the previous name, which starts as the empty
								// string.
								if(ktPatternName.indexOf(":")>-1) 
									ktKey = ktPatternName.substring(0,ktPatternName.indexOf(":"));
								else if(ktPatternName.indexOf("=")>-1) 
									ktKey = ktPatternName.substring(0,ktPatternName.indexOf("="));	
							}	
							keyTransactionHashTable.put(ktKey,new RUMSummaryData());
					}
				}
				return keyTransactionHashTable;
			}
	}
	
		
	/**
	 *  Gets the stored lastRuntime value from the properties file.
	 *  This is the measure period last run time value. The returned value is zero when previous token is not found in the properties file.
	 *	@return The lastruntime value that the agent computed the last time it ran. 
	 ***/

	private long getPrevRunTime() {
		
		String systemTimeCountTemp = getPreviousCount(rumInfoProps,reportingName);
		long prevTime = 0;

		/** Checking to see if already a time value exists as lastruntime, if so parse it as long */
		if (systemTimeCountTemp != null) {
			prevTime = Long.parseLong(systemTimeCountTemp) ;
		}

		return prevTime;
	}

	/**
	 *  Stores the passed time value into a properties file as LastRunTime where it can be read for later usage
	 *  by the agent during next run.
	 *
	 *	@param timeValue The currentruntime value that needs to be set as lastruntime.
	 **/
	private void setLastRunTime(long timeValue) {

		setCurrentCount(String.valueOf(timeValue),rumInfoProps,reportingName);

	}
	/**
	 * Posts the request parameters to the collector and returns the data it sends back.
	 *
	 *@return the data retrieved from the collector, empty if the connection failed
	 */
	private ArrayList getDataFromUrlConnection() {
		logger.debug("[" + reportingName + "][" + entity + "]" + " inside getDataFromUrlConnection : ");
		flagTable.put(reportingName, "true");
		HttpURLConnection con = null;
		ArrayList result = new ArrayList();
		
		try {
			
			URL url = new URL(urlString);

			if (useProxy) { //The collector is reached through a proxy.
				
				logger.debug("[" + reportingName + "][" + entity + "]" + " useProxy is enabled ");
				
				if(useProxyAuthentication) {//Proxy server requires authentication.
					
					logger.debug("[" + reportingName + "][" + entity + "]" + " Setting proxy authentication properties !!!");
					// The authenticator is installed JVM-wide through Authenticator.setDefault, so
					// it affects every connection in the process, not only this one.
					Authenticator.setDefault(new EgRUMBaseClosure(this));
				}
				
				int i_port = 0;
				// With no proxy port set, port 0 is used.
				if(proxyPort != null){
					i_port = Integer.parseInt(proxyPort.trim());
				}
				
				// A null host with proxy on is impossible here, since useProxy needs a non-null
				// host.
				InetSocketAddress addr = new InetSocketAddress(proxyHost,i_port);
				Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);
				logger.debug("[" + reportingName + "][" + entity + "]" + " Creating connection to collector with proxy !!!");
				con = (HttpURLConnection) url.openConnection(proxy);
			} else {
				logger.debug("[" + reportingName + "][" + entity + "]" + " Creating connection to collector without proxy !!!");
				con = (HttpURLConnection) url.openConnection();
			}
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type",
	        		   			   "application/x-www-form-urlencoded");
			// Content-Length is the UTF-8 byte count, not the character count, so it matches the
			// bytes written below.
			con.setRequestProperty("Content-Length", "" +
					Integer.toString(urlParameters.getBytes("UTF-8").length));
			con.setRequestProperty("Content-Language", "en-US");  
			con.setUseCaches (false);
			con.setDoInput(true);
			con.setDoOutput(true);
			
			//Send request
			DataOutputStream wr = new DataOutputStream (
			con.getOutputStream ());
			
			wr.write(urlParameters.getBytes("UTF-8"), 0, urlParameters.getBytes("UTF-8").length);
			wr.flush ();
			wr.close ();

			con.connect();
			connThread = new ConnectionThread(con, true);

			int code = 0;
			if (checkForTimeout(connThread)) {
				code = connThread.code;
				
				if (code != 200) {
					logger.error("[" + reportingName + "][" + entity + "]" + " Error opening connection to collector, status code is : " + code + " URL is : " + urlString);
				}
				result = connThread.data;
			}
		} catch (Exception e) {
			flagTable.put(reportingName, "false");
			logger.error("Exception while connecting to collector ...",e);
		}finally {
			/** Have to close HTTP connection */
			connThread = null;
			if (con != null) {
				con.disconnect();
			}
		}
		return result;
	}
	
	/** The method is used to set the ssl status */
	private void enableSsl() {
		
		/** Defines the ssl certificate provider.*/
		Security.addProvider(new Provider());
		
		/** Points to the location of SSL Protocol handler classes*/
		System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");

		/** Obtains the default SSL socket factory.*/
		SSLSocketFactory sf = (SSLSocketFactory)SSLSocketFactory.getDefault();

		SSLContext ctx = null;
		try {
			KeyManager[] keyManagers = null; 			
			TrustManager[] trustManagers = null; 
			// Null key and trust managers make SSLContext.init use the installed default managers.
			ctx = SSLContext.getInstance("SSL"); 
			ctx.init(keyManagers, trustManagers, new SecureRandom()); 

			// This replaces the default socket factory of the com.sun.net.ssl HttpsURLConnection
			// for the whole process.
			HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
		} catch(Exception e) {
			logger.error("[" + reportingName + "][" + entity + "]" +" Exception in EgRUMBase of enableSsl ... ",e); 
		}

	}
	
	/**
	 * Checks for timeout.
	 *
	 * @param cht The ConnectionThread object reading the collector response.
	 * @return true, if the thread finished before the timeout was reached.
	 */
	private boolean checkForTimeout(ConnectionThread cht) {
		long connectTimeout = 0;
		
		long sleepPeriod = 250;
		
		// The timeout is reset to two minutes on every call, so the ten set at the field is never
		// used here; each poll adds sleepPeriod to connectTimeout until it reaches the limit, e.g.
		// 480 polls of 250 ms.
		timeout = 2L * EgConfigInfo.msecPerMin;
		
		do {
			// The sleep period is never shorter than the agent's minimum sleep.
			if(sleepPeriod < EgAgentCommon.minimumSleep){
				sleepPeriod = EgAgentCommon.minimumSleep;
			}
			
			suspendForPeriod(sleepPeriod);
			if(cht.done) {
				return true;
			} else {
				connectTimeout = connectTimeout + sleepPeriod;
				if(connectTimeout >= timeout) {
					cht.interrupt();
					Thread.currentThread().yield();
					// The reader thread is forcibly stopped after the interrupt, so the caller
					// never receives partial data; a false return leaves the result list empty.
					cht.stop();
					return false;
				}
				
				// Shortens the last sleep so the total wait ends exactly at the timeout instead of
				// overshooting it by up to one period.
				if((timeout - connectTimeout) < sleepPeriod) {
					sleepPeriod = timeout - connectTimeout;
				}
			}
		} while (sleepPeriod > 0);
		cht.interrupt();
		//Give the interrupted thread a chance to run before stopping it
		Thread.currentThread().yield();
		cht.stop();
		return false;
	}
	
	/**
	 * Suspend for period.
	 *
	 * @param timePeriod The time period for which the test is to be suspended.
	 */

	private void suspendForPeriod (long timePeriod) {
		long timeEnd = System.currentTimeMillis() + timePeriod;
		while(timePeriod > 0) {
		try {
			Thread.sleep(timePeriod);
		} catch (Exception e) {
				logger.error("[" + reportingName + "][" + entity + "]" +" Exception occured while putting thread to sleep in EgRUMBase : ",e);
			}
			// Sleeps again after an early wake so the total pause reaches the requested period,
			// measured against a fixed end time.
			timePeriod = timeEnd - System.currentTimeMillis();
		}
	}

	/**
	 * Method setCurrentCount is used update the value of the specified key in the properties file.
	 *
	 * @param count Current count
	 * @param filename The properties file
	 * @param propertyKey The key to be updated
	 */

	private void setCurrentCount(String count, String filename, String propertyKey) {	
		Properties prop = new Properties();
		FileInputStream rumVisitsPropertyFile = null;

		try {
			// The read and the rewrite happen under the shared lock, so concurrent updates to
			// other keys in the same file are not lost. The output stream is not closed here, only
			// flushed by store.
			synchronized(Sync) {
			rumVisitsPropertyFile = new FileInputStream(filename);
			prop.load(new BufferedInputStream(rumVisitsPropertyFile));
			prop.setProperty(propertyKey, count) ;
			prop.store(new BufferedOutputStream(new FileOutputStream(filename)), "Contoso RUM Monitor Information file <P> PLEASE DO NOT DELETE <P>");
			}
		} catch (IOException e) {
			logger.error("[" + reportingName + "][" + entity + "]" +" Exception occured while while reading the " +filename+" file in EgRUMBase : " ,e);
		} finally {
			try {	
				if(rumVisitsPropertyFile != null) {
					rumVisitsPropertyFile.close();
				}
				rumVisitsPropertyFile = null;
			} catch(IOException e) {
				logger.error("[" + reportingName + "][" + entity + "]" +" Error while closing the FileInputStream while reading "+filename+" files in EgRUMBase : ",e);
			}
		}
	}

	/**
	 * Method getPreviousCount is used to get the value of the specified key from the properties file.
	 *
	 * @return Previous count
	 */
	private String getPreviousCount(String filename, String propertyKey) {		
		String count = null;
		Properties prop = new Properties();
		FileInputStream rumVisitsPropertyFile = null;

		try {
			synchronized(Sync) {
			// Create InputStream object for reading from properties file
			rumVisitsPropertyFile = new FileInputStream(filename);

			prop.load(new BufferedInputStream(rumVisitsPropertyFile));

			count = prop.getProperty(propertyKey) ;
			}
		} catch(IOException e) {
			logger.error("[" + reportingName + "][" + entity + "]" +" Error while reading "+filename+" files in EgRUMBase : ",e);		
		} finally {
			try {	
				if(rumVisitsPropertyFile != null) {
					rumVisitsPropertyFile.close();
				}
				rumVisitsPropertyFile = null;
			} catch(IOException e) {
				logger.error("[" + reportingName + "][" + entity + "]" +" Error while closing the FileInputStream while reading "+filename+" files in EgRUMBase : ",e);
			}
		}
		return count;
	}
	
	private String getCurrentDateAsString(String dateFormat) {
		
		String dateString = null;
		try {
			// The date comes from the agent's real-time clock, so the per-day file name follows
			// that clock's date.
			Date date = dateInfo.egetRealDate();
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			dateString = sdf.format(date);
			
		} catch (Exception e) {
			logger.error("[" + reportingName + "][" + entity + "]" +" Error occured while getting the Date as String in EgRUMBase : format : "+dateFormat ,e);
		}
		
		return dateString;
		
	}
	
	private void createFile(String fileName) {
		
		try {
			File f = new File(fileName);
			if (!f.exists()) {
				// Old per-day counter files are cleaned only when a new one is created, which
				// happens about once a day in trial mode.
				if(fileName.indexOf("RUM_PageVisit_Counter_")>-1)
					this.deleteLastNDaysFiles(filterFileName,propertyFileDirectory,this.NumberOfDays);
				// Creating the file is needed because the properties readers open it with
				// FileInputStream, which fails on a missing file.
				f.createNewFile();
				logger.debug("[" + reportingName + "][" + entity + "]" +" Creating a new Properties file with Name : "+fileName);
			}
			
		} catch (Exception e) {
			logger.error("[" + reportingName + "][" + entity + "]" +" Error while creating property file "+ fileName + " files in EgRUMBase : ", e);
		}

	}
	
	/** The method is used to connect the collector and get the present measure period data which 
	 *  is stored in a hashtable.
	 * @return Hashtable The present collected data
	 * */
	public Hashtable getCurrentMeasurePeriodData() {
		Hashtable resultTable = null;
		
		try {
			String currentTimeZoneID = EgDateInfo.getRealTimeZone().getID();
			present_request_count = 0;
			/**Hold the result retrieved from Collector*/
			ArrayList result = new ArrayList();
			resultTable = new Hashtable();
			String isNeedRequest = "true";
			// The collector is polled again while it reports that more data remains; later
			// requests carry isConsecutiveRequest=yes and omit the filter patterns. Entries with
			// the same GUID overwrite earlier ones, but present_request_count still counts each of
			// them.
			while(isNeedRequest.equals("true")) {
				IniFile iniFile = new IniFile(EgInstallInfo.getInstallDir()+ "/agent/config/eg_tests.ini");
				result = getDataFromUrlConnection();
				String services = iniFile.getValue ("RUM_ServiceName_Mapping", serviceName);
				if(services == null || services.length() <= 0)
					services   = serviceName;
				if(result != null && result.size()>0) {
					ArrayList dataFromResult = new ArrayList();
					dataFromResult = (ArrayList)result.get(0);
					// The response must be a list whose first item is a list of [beacon table,
					// more-data flag]; any other shape throws and returns whatever has been
					// collected so far.
					Hashtable temp = (Hashtable)dataFromResult.get(0);
					resultTable.putAll(temp);
					present_request_count = present_request_count + temp.size();
					isNeedRequest = (String) dataFromResult.get(1);
					logger.debug("[" + reportingName + "][" + entity + "]" +" From the current response isNeedRequest : " + isNeedRequest + 
							" & Current Response Data Size : " + temp.size() + "  & Total Data Size received so far : " + present_request_count);
					if(isNeedRequest != null && isNeedRequest.equals("true")){
						isNeedRequest = "true";
						logger.debug("[" + reportingName + "][" + entity + "]" +" There are some more data available in collector for this measurement period, so the agent is requesting collector again.");
						urlParameters = "service=" + services + "&" + "timeZoneStr=" + currentTimeZoneID + "&" + "isConsecutiveRequest=" + "yes";
					}
					else {	
						isNeedRequest = "false";
						urlParameters = "service=" + services + "&" + "timeZoneStr=" + currentTimeZoneID;
						logger.debug("[" + reportingName + "][" + entity + "]" +" Agent has received all the data from collector for this measurement period !!!");
						logger.debug("[" + reportingName + "][" + entity + "]" +" Total data size for this measurement period is : " + present_request_count);
					}
				}
				else {
					logger.debug("[" + reportingName + "][" + entity + "]" +" The response data from collector is NULL. ie. No more data available in collector.");
					isNeedRequest ="false";
					urlParameters = "service=" + services + "&" + "timeZoneStr=" + currentTimeZoneID;
				}
			} 
		}catch(Exception exp) {logger.error("[" + reportingName + "][" + entity + "]" +" Error occured while getting the current measure period data from collector in EgRUMBase : ",exp);}
		
		return resultTable;
	}
	
	/** The method is used to count the present measure period data plus the present day data having been passed 
	 *  till the present measure period.
	 * @param resultTable
	 * @return resultTable
	 * */
	private Hashtable chekForPerDayLimit(Hashtable resultTable) {

		req_per_day_count = Integer.parseInt(this.reqPerDay);
		prv_request_count = 0;
		total_request_count = 0;
		String prv_request_countStr = getPreviousCount(rumPerDayProps,reportingName);
		Hashtable resultForExtraRequests = null;
		try {
			if (prv_request_countStr != null) {
				prv_request_count = Integer.parseInt(prv_request_countStr);
			}
			logger.debug("[" + reportingName + "][" + entity + "]" + " " + " requests per day count : " + req_per_day_count);
			logger.debug("[" + reportingName + "][" + entity + "]" +" Prv requests count : "+prv_request_countStr);
			total_request_count  = prv_request_count + present_request_count; 
			setCurrentCount(String.valueOf(total_request_count),rumPerDayProps,reportingName);
			// The limit is checked against the count before this period, so the period that
			// crosses the limit is still processed. Only the next period is stopped.
			if (prv_request_count < req_per_day_count) {
				if(show_exat_requests.equalsIgnoreCase("true")) {
					logger.debug("[" + reportingName + "][" + entity + "]" +" it is show exat requests ");
					if(total_request_count>req_per_day_count) {
					   	resultForExtraRequests = getExatPerDayLimitRequests(resultTable);
					}
				}
				is_perday_limit_exceeded = false ;
				perDayLimitTable.put(reportingName,new Boolean(false));
			}
			else {
				is_perday_limit_exceeded = true ;
				perDayLimitTable.put(reportingName,new Boolean(true));
			}
		} catch(Exception exp) {logger.error("[" + reportingName + "][" + entity + "]" +" Exception in chekForPerDayLimit() in EgRUMBase : ",exp);}
		
		if(resultForExtraRequests == null)
			return resultTable;
		else
			return resultForExtraRequests;
		
	}
	
	
	private Hashtable getExatPerDayLimitRequests(Hashtable resultTable) {
		// When exact limits are shown, only enough beacons to reach the daily limit are kept; e.g.
		// limit 1000 with 950 already seen keeps 50. Which beacons are kept depends on Hashtable
		// enumeration order.
		int remaing_request_count = req_per_day_count - prv_request_count;
		logger.debug("[" + reportingName + "][" + entity + "]" +" remaing_request_count : "+remaing_request_count);
		Hashtable extraRequests = new Hashtable();
		try {
			Enumeration keys = resultTable.keys();
			// The loop stops at the count or at the end of the table, whichever comes first.
			for(int i=0; keys.hasMoreElements() && i<remaing_request_count; i++) { 
				String key = (String) keys.nextElement();
				extraRequests.put(key,(Hashtable)resultTable.get(key));
			}
		} catch(Exception exp){logger.error("[" + reportingName + "][" + entity + "]" +" Exception in getExatPerDayLimitRequests() in EgRUMBase : ",exp);}
		return extraRequests;
	}

	/***********************************************************
 	* To compare the Patterns and return the status whether they are matched or not 
 	* 
  	* @param name the string to be compared with the pattern
  	* @param pattern the pattern that has to be matched
   	* @return (boolean) true - The name(string) and pattern are matched
   	*           false - The name(string) and pattern are not
   	*                   match.
   	**************************************************************/
	private boolean patternMatch( String name, String pattern ) {
	
		if (pattern.equals("*")) 
			return true;

		if (pattern.indexOf("*") < 0)
			return name.equalsIgnoreCase(pattern);

		boolean matchStatus = false; 
		try {
			boolean mustStart = false;
			boolean mustEnd = false;

			if (!pattern.startsWith("*"))
				mustStart = true;

			if (!pattern.endsWith("*")) 
				mustEnd = true;
				
			// StringTokenizer collapses repeated '*', so "a**b" has the same parts as "a*b".
			StringTokenizer st = new StringTokenizer( pattern, "*" );

			int num = st.countTokens( );
			// A pattern made only of '*' characters other than a single one has no parts and
			// matches nothing.
			if (num <= 0) return false;

			String remain = new String( name );
			String[] array = new String[ num ];

			for (int i = 0; i < num; i++) 
				array[i] = st.nextToken( );


			int index;
			int startIndex = 0;
			if (mustStart) {
				if (!remain.startsWith(array[0])) 
					return false;
			}
			if (mustEnd) {
				if (!remain.endsWith( array[num - 1] ))
					return false;
			}

			/* now do all the words */
			String comp;
			int len;
			Object obj = null;

			// Each part must be found after the end of the previous match, so parts are matched in
			// their pattern order.
			for (int i = 0; i < num; i++) {
				comp = array[i];
				if ( (index = remain.indexOf(comp)) == -1)
					return false;
				matchStatus = true;
				len = index + comp.length( );

				remain = new String( remain.substring(len) );
			}
		}catch(Exception e) {
				logger.error("[" + reportingName + "][" + entity + "]" +" Exception in patternMatch() in EgRUMBase : ",e);
		}		
		return matchStatus;
   }

	/***********************************************************
 	* To find the status per day limit has exceeded not 
 	* 
   	* @return (boolean) is_perday_limit_exceeded.
   	**************************************************************/
	
	public boolean isPerDayLimitExceeded() {
		if(perDayLimitTable.containsKey(reportingName))
				return ((Boolean)perDayLimitTable.get(reportingName)).booleanValue();
		return false;
	}

	/**********************************************************
	 * Deletes the files of the folder whose names start with the filter and
	 * whose date suffix is at least the given number of days old.
	 * 
	 * @param filterFileName prefix of the file names to be checked
	 * @param folderPath folder holding the files
	 * @param numberOfDays age in days from which a file is deleted
	 */
	private void deleteLastNDaysFiles(final String filterFileName,String folderPath, int numberOfDays) {
		try {
			Date todayDate = dateInfo.egetRealDate();
			SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy");
			File dir = new File(folderPath);
			if(dir!= null && dir.exists()){
				File[] files = dir.listFiles(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return name.startsWith(filterFileName);
					}	
				});
				if(files!= null){
					for(int i=0; i<files.length; i++){
						File temp = files[i];
						String fileName = temp.getName();
						// The date is the text between the last '_' and the last '.', e.g.
						// "05Jan2024" style values in the ddMMMyyyy format; a name that does not
						// parse throws and ends cleanup for the remaining files.
						String tempDate = fileName.substring(fileName.lastIndexOf("_")+1,fileName.lastIndexOf("."));
						
						if(temp!= null && tempDate!=null) {
								Date oldDate = sdf.parse(tempDate);
								// Whole days between today and the date in the file name,
								// truncated; a file dated six and a half days ago counts as 6 and
								// is kept when the period is 7.
								long noOfdays = (todayDate.getTime() - oldDate.getTime())/(1000*60*60*24);
								if((int)noOfdays >= numberOfDays) {
									logger.debug("[" + reportingName + "][" + entity + "]" + " Deleting file is : "+temp);
									if(temp.delete())
										logger.debug("[" + reportingName + "][" + entity + "]" + " File deletion is successful : "+temp);
									else
										logger.warn("[" + reportingName + "][" + entity + "]" + " File deletion is failed : "+temp);
								}
								oldDate = null;
								temp = null;
						}
						else {
							logger.debug("[" + reportingName + "][" + entity + "]" + " The fileName or tempDate is NULL !!!");
						}
					}
				}
				files = null;
			}
		} catch(Exception ex) {logger.error("[" + reportingName + "][" + entity + "]" +" Exception in deleteLastNDaysFiles!!! ",ex);}
	}
	
	protected void isAppTestFinishedExecution() {
		
		try {
	        long testStartTime = System.currentTimeMillis();
		    long lastMetricComputeTime = 0;
		    long timeNow = 0;
	        long sleepTime = 100;        
	        int loggingResidue = 0;
	        // The last run time is read under "entity:reportingName", but the compute time in the
	        // loop below is read under reportingName alone.
	        Long tstTime = (Long) siteRumTimeMap.get(entity+":"+reportingName);
	        long lastRunTime;
	        if(tstTime!=null) {
	        	lastRunTime =  tstTime.longValue();
	        }
	        else {
	        	lastRunTime = 0;
	        }
	        
	       	// Polls every 100 ms until the app test has results for this period, or until 70% of
	       	// the measure period has passed, whichever comes first.
	       	while(true) {
	               timeNow = System.currentTimeMillis();
	               tstTime = (Long) siteRumTimeMap.get(reportingName);
	               if(tstTime!=null) {
	               		lastMetricComputeTime =  tstTime.longValue();
	               }
	               else {
	               		lastMetricComputeTime = 0;
	               }
	               logger.trace("[" + reportingName + "][" + entity + "]" +" testStartTime=" + testStartTime 	+ " \t " 
					  + "lastMetricComputeTime=" 	+ lastMetricComputeTime + " \t "
					  + "lastRunTime=" 			+ lastRunTime + "\t"
					  + "timeNow=" 	+ timeNow );
	               if (lastMetricComputeTime == 0) {
	                       try {
	                               if(loggingResidue == 0) {
	                                       logger.debug("[" + reportingName + "][" + entity + "]" +" AppTest did not started yet"
	                                                              +", so sleeping for " + sleepTime + " milliseconds ...");
	                               }
	                               Thread.sleep(sleepTime);
	                        }
	                       catch (Exception ex) {
	                               logger.error("[" + reportingName + "][" + entity + "]" +" EError in Thread.sleep() when AppTest did not started yet : ",ex);
	                       }
	                       // The wait is capped at 70% of the measure period, e.g. 210000 ms for a
	                       // 300000 ms period, leaving time to finish this test's own work.
	                       if(timeNow - testStartTime >= (0.7) * measurePeriod) {
	                       	logger.debug("[" + reportingName + "][" + entity + "]" +" slept for more than 70% of measure period, coming out of sleep ...");
	                       	return;
	                      }
	               }
	               else if (lastMetricComputeTime != 0 && lastRunTime == 0) {
			//App Test has run but this test has no last run time yet
			logger.debug("[" + reportingName + "][" + entity + "]" +" App Test has finished its execution for the first time, so not going to sleep ...");
			return;
                   }
	               else if (lastMetricComputeTime >= lastRunTime) {
			//AppTest sent data 
			logger.debug("[" + reportingName + "][" + entity + "]" +" App Test has finished its execution for this msmt period so not going to sleep ...");
			return;
	                  }
	               else {
	                        try {
	                                if(loggingResidue == 0) {
	                                       logger.debug("[" + reportingName + "][" + entity + "]" +" App Test did not run "
	                                           +"yet for this msmt period, so sleeping for " + sleepTime + " milliseconds ...");
	                                }
	                        	Thread.sleep(sleepTime);
	                        }
	                        catch (Exception ex) {
	                        	logger.error("[" + reportingName + "][" + entity + "]" +" EError in Thread.sleep() when AppTest did not run yet for this msmt period : ",ex);
	                        }
	                        if(timeNow - testStartTime >= (0.7) * measurePeriod) {
	                        	logger.debug("[" + reportingName + "][" + entity + "]" +" slept for more than 70% of measure period, coming out of sleep ...");
	                        	return;
	                        }
	                    }		
	               if(loggingResidue == 0) {
	                   		loggingResidue++;
	               	}
	           }
	        }
	        catch(Exception ee){logger.trace("[" + reportingName + "][" + entity + "]" +" Error in isAppTestFinishedExecution  : ",ee);}		
	}
	
	public int parseInt(String str,int ib) {
		int num = ib;
		try {
			if(str!=null){
					// "all" maps to -1, which the top-N loops treat as no limit. A null or
					// unparsable value falls back to the given default, which the constructor sets
					// to zero.
					if(str.equalsIgnoreCase("all"))
						num = -1;
					else
						num = Integer.parseInt(str);
			}
		} catch(Exception exp){ num = ib;}
	return num;
	}
}
