/*
 * Collects EJB activity figures from a web page served by the monitored server and stores them as
 * six-column rows, one row per configured bean group. The constructor reads command-line flags
 * into connection settings. Each executeTest call builds the base URL from them and then takes one
 * of two paths. The first path, used when timeToUpload fires or disableInfo is set, hands control
 * to uploadLatestBeans, which reports each bean name with zero values. The second path reads group
 * membership from topology data, fetches per-bean figures, turns counts into rates and sums them
 * per group. It also fills ejbDD with one detail row per active bean for WsEjbTest_DD.
 */
import com.eg.EgAgentTopoInfo;
import com.eg.IPV6Helper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class WsEjbTest extends EgWebSphere {
	/**
	 * Relative path joined to url; both request builders append the same query string to it.
	 */
	private String uri = "egurkha/egurkha/EgWebSphere.jsp";
	private String webServerPort = "80";
	public boolean isSsl = false;
	private String url = "";
	/**
	 * When a flag is not given, these defaults are sent literally as "none" in the query string.
	 */
	private String ndmanager="none";
	private String connectorport="none";
	private String user="none";
	private String password="none";
	private String serverName = null;
	/**
	 * Compared case-insensitively with "true" at the end of the constructor; if it matches, the
	 * password is passed through EgCrypt.encrypt before any request uses it.
	 */
	private String encryptPass = "false";

	/**
	 * Column positions within each result-set row; six positions, matching numOutputFields set in
	 * the constructor.
	 */
	private static int instantiatesIndex = 0;
	private static int destroysIndex = 1;
	private static int totalMethodCallsIndex = 2;
	private static int avgMethodRtIndex = 3;
	private static int avgCreateTimeIndex = 4;
	private static int poolSizeIndex = 5;

	/**
	 * Per-bean working values, overwritten for every bean in the executeTest loop; group totals
	 * live in local variables there instead.
	 */
	private double instantiates = 0;
	private double destroys = 0;
	private double totalMethodCalls = 0;
	private double avgMethodRt = 0;
	private double avgCreateTime = 0;
	private double poolSize = 0;
	/**
	 * Starts at 0, so the first timeToUpload call always returns true and the first executeTest
	 * run takes the bean-list upload path.
	 */
	private long lastUploadTime = 0;
	private EgDateInfo dateInfo = new EgDateInfo();
	EgAgentTopoInfo topoInfo = new EgAgentTopoInfo("agent");
	/**
	 * ejbGroups maps each group name to an ArrayList of bean names; completeList holds every bean
	 * of every group, keeping a bean twice if two groups list it.
	 */
	private Hashtable ejbGroups = null;
	private ArrayList completeList = null;
	/**
	 * Maps a group name to its "~"-separated rows for active beans; executeTest replaces it with
	 * an empty table on every run.
	 */
	public Hashtable ejbDD = new Hashtable();
	private String tempHost = "";

	/**
	 * Needs args[0] equal to "-host" and a host in args[1]; the remaining flags are matched
	 * case-insensitively as flag/value pairs and unknown flags are skipped. A flag with no value
	 * prints usage and returns at once, so server-name resolution and password encryption do not
	 * run.
	 */
	public WsEjbTest(String args[]) {
		super(args);

		numOutputFields = 6;		
		if (args.length >= 2) {
			if (args[0].equalsIgnoreCase("-host")) {
				targetHost = new String(args[1]);
				if (args.length > 2) {
					for (int i = 2; i < args.length; i++) {
						if (args[i].equalsIgnoreCase("-port")) {
							i++;
							if (i >= args.length)  {
								System.err.println("Usage:WsEjbTest -host <targetHost> -port <port> -WebServerPort <WebServerPort> ");
									return;
							}
							portNo = new String(args[i]);
						}					
						else if (args[i].equalsIgnoreCase("-webServerPort")) {
							i++;
							if (i >= args.length)  {
								System.err.println("Usage:WsEjbTest -host <targetHost> -port <port> -WebServerPort <WebServerPort> ");
									return;
							}
							webServerPort = new String(args[i]);
						}					
						else if (args[i].equalsIgnoreCase("-serverHostName"))  {
							i++;
							if (i >= args.length) {
								System.err.println("Usage:WsTest -host <targetHost> -port <port> -webServerPort <webServerPort> ");
									return;
							}
							serverName = new String(args[i]);
						}

						else if (args[i].equalsIgnoreCase("-ssl")) {
							i++;
							if (i >= args.length) {
								System.err.println("Usage:WsEjbTest -host <targetHost> -port <port> -WebServerPort <WebServerPort> ");
									return;
							}
							if (args[i] != null)
								isSsl = new Boolean(args[i]).booleanValue();

						}
						else if (args[i].equalsIgnoreCase("-ndmanager")) {
							i++;
							if (i >= args.length) {
								System.err.println("Usage:WsEjbTest -host <targetHost> -port <port> -WebServerPort <WebServerPort> ");
									return;
							}
							if (args[i] != null)
								ndmanager = new String(args[i]);
						}
						else if (args[i].equalsIgnoreCase("-connectorport")) {
							i++;
							if (i >= args.length) {
								System.err.println("Usage:WsEjbTest -host <targetHost> -port <port> -WebServerPort <WebServerPort> ");
									return;
							}
							if (args[i] != null)
								connectorport = new String(args[i]);
						}
						else if (args[i].equalsIgnoreCase("-user")) {
							i++;
							if (i >= args.length) {
								System.err.println("Usage:WsEjbTest -host <targetHost> -port <port> -WebServerPort <WebServerPort> ");
									return;
							}
							if (args[i] != null)
								user = new String(args[i]);
						}
						else if (args[i].equalsIgnoreCase("-encryptPass"))  {
							i++;
							if (i >= args.length) {
								System.err.println("Usage:WsEjbTest -host <targetHost> -port <port> -WebServerPort <WebServerPort> ");
									return;
							}
							if (args[i] != null)
								encryptPass = new String(args[i]);
						}
						else if (args[i].equalsIgnoreCase("-password")) {
							i++;
							if (i >= args.length) {
								System.err.println("Usage:WsEjbTest -host <targetHost> -port <port> -WebServerPort <WebServerPort> ");
									return;
							}
							if (args[i] != null)
								password = new String(args[i]);
						}
													
					}
				}
				// A missing server name or "localhost" is replaced by getHostName(), so the
				// hostname parameter always carries a resolved name.
				if (serverName == null)
					serverName = getHostName();
				else if (serverName.equalsIgnoreCase("localhost"))
					serverName = getHostName();
				if (encryptPass != null && encryptPass.equalsIgnoreCase("true"))
				password = EgCrypt.encrypt(password,true);
			}
			else
				System.err.println("Usage: WsEjbTest -host <targetHost> -port <Port> -webServerPort <webServerPort>");
		}
		else
			System.err.println("Usage: WsEjbTest -host <targetHost> -port <Port> -webServerPort <webServerPort>");

	}

	/**
	 * Repeats the constructor's "-host" check so that executeTest runs only when a host argument
	 * is present.
	 */
	public static void main(String args[]) {
		if (args.length >= 2) {
			if (args[0].equalsIgnoreCase("-host")) {
				WsEjbTest test = new WsEjbTest(args);
				test.executeTest();
			}
			else
				System.err.println("Usage: WsEjbTest -host <targetHost> -port <Port> -webServerPort <webServerPort>");
		}
		else
			System.err.println("Usage: WsEjbTest -host <targetHost> -port <Port> -webServerPort <webServerPort>");
	}

	/**
	 * Returns true once the delay has passed since the last true result, and records the time only
	 * then. Example: 1 hour after an upload, with a non-empty bean list, 1h is less than the 2h
	 * delay, so it returns false.
	 */
	private boolean timeToUpload()
		{
		long currentTime = System.currentTimeMillis();
		long delay;

		// The longer 4 hour delay applies only after grouping has run and found no beans; a null
		// list before the first grouping uses 2 hours.
		if ((completeList != null) && (completeList.size() <= 0))
			delay= 4*EgConfigInfo.msecPerHour;
		else
			delay= 2*EgConfigInfo.msecPerHour;

		if ((currentTime - lastUploadTime) >= delay)
			{
			lastUploadTime = currentTime;
			return true;
			}
		else
		    return false;
		}

	/**
	 * Fetches the bean summary and writes six zeros under each reported name, skipping names
	 * ending in _beanModule or _beanModule.methods. It then flushes with
	 * updateAllResultSets(true); any exception flushes without the flag.
	 */
	public void uploadLatestBeans() {
		try {
		 String prefix = siteName + siteAndInfoSeparator + infoFieldSeparator;
		 String measureUri = url+"/"+uri+ "?module=beanModule&summary=true&hostname="+serverName + "&ndmanager="+ndmanager+ "&connectorport=" + connectorport
		 					+ "&user=" +URLEncoder.encode(user, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
         // The password is masked by matching its URL-encoded form, the same form used to build
         // measureUri.
         System.out.println("Measure uri from WsEjbTest :"+measureUri.replace("&password=" + URLEncoder.encode(password, "UTF-8"), "&password=****"));
         ArrayList measure = returnMeasures(measureUri, "bean");
		 if (measure == null) {
				// No data: previous readings are discarded before the result sets are flushed.
				prevValues = new Hashtable();
				updateAllResultSets();
				return;
		 }
		 tokenizeMeasureString(measure);
		 String [] info = getInfo();
		 if (info == null || info.length == 0) {  // no EJBs
				prevValues = new Hashtable();
				updateAllResultSets();
				return;
		 }
		for (int i=0; i < info.length; i++)    {
			if (info[i].endsWith("_beanModule") || info[i].endsWith("_beanModule.methods"))
				continue;
			String resultSetKey = prefix + info[i];

			addValueToResultSet(resultSetKey, instantiatesIndex, 0.0);
			addValueToResultSet(resultSetKey, destroysIndex, 0.0);
			addValueToResultSet(resultSetKey, totalMethodCallsIndex, 0.0);
			addValueToResultSet(resultSetKey, avgMethodRtIndex, 0.0);
			addValueToResultSet(resultSetKey, avgCreateTimeIndex, 0.0);
			addValueToResultSet(resultSetKey, poolSizeIndex, 0.0);
		}
		updateAllResultSets(true);
		}
		catch (Exception e) {
			updateAllResultSets();
		}
	}

	/**
	 * Returns false only when no beans are configured or no data came back; every other outcome,
	 * including an exception, returns true.
	 */
	public boolean executeTest() {
		try {
				initTest();
				ejbDD = new Hashtable();
				tempHost = IPV6Helper.getValidIPAddress(targetHost);

				if (isSsl==true)
					url="https://"+tempHost+":"+webServerPort;
				else
					url="http://"+tempHost+":"+webServerPort;
         // This class only ever sets disableInfo to true, so once it is set every later call takes
         // the upload branch and returns here.
         if ((timeToUpload()) || (disableInfo))
			{
			disableInfo = true;
			uploadLatestBeans();
			return true;
			}

		 String prefix = siteName + siteAndInfoSeparator + infoFieldSeparator;
		 String measureUri = url+"/"+uri+"?module=beanModule&summary=true&hostname="+serverName + "&ndmanager="+ndmanager+ "&connectorport=" + connectorport
		 					+ "&user=" +URLEncoder.encode(user, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
         
         System.out.println("Measure uri to hit is %%%%%%%%%% :"+measureUri.replace("&password=" + URLEncoder.encode(password, "UTF-8"), "&password=****"));
         
		 // Must run before the emptiness check, because it may rebuild completeList from fresh
		 // topology data.
		 updateEjbGroups();
		 if (completeList == null || completeList.size() == 0) {
				prevValues = new Hashtable();
				updateAllResultSets();
				errorMsg = new String("Measures from eG WebSphere monitoring component is null eG Enterprise Application may not be running. Check in WebSphere Advanced Administrative Console");
				return false;
		 }
		 // Unlike uploadLatestBeans, this request passes the SSL flag and a fourth argument of
		 // "none".
		 ArrayList measure = returnMeasures(measureUri, "bean",isSsl, "none");
		 if (measure == null) {
				prevValues = new Hashtable();
				updateAllResultSets();
				errorMsg = new String("Measures from eG WebSphere monitoring component is null eG Enterprise Application may not be running. Check in WebSphere Advanced Administrative Console");
				return false;
		 }
		 tokenizeMeasureString(measure, completeList);
		 String [] info = getInfo();
		 if (info == null || info.length == 0) {  // no EJBs
				prevValues = new Hashtable();
				updateAllResultSets();
				return true;
		 }
		 String groupName = null;
		 ArrayList measureList = null;
		 String measureName;

/* create summary items and update in result set */
		 Enumeration e = ejbGroups.keys();
		 while (e.hasMoreElements()) {
			 groupName = (String )e.nextElement();
			 measureList = (ArrayList )(ejbGroups.get(groupName));
			 if ((measureList == null) || (measureList.size() == 0)) continue;
			 double tempInstantiates = 0;
			 double tempDestroys = 0 ;
			 double tempTotalMethodCalls = 0;
			 double tempAvgMethodRt = 0;
			 double tempAvgCreateTime = 0;
			 double tempPoolSize = 0;
			boolean status;
			ArrayList ejbData = new ArrayList();

			for (int i=0; i < measureList.size(); i++)   {     // find each bean in the group
				measureName = (String )(measureList.get(i));
				instantiates = getValue(measureName, "instantiates",true);
				destroys = getValue(measureName, "destroys",true);
				totalMethodCalls = getValue(measureName, "totalMethodCalls",true);
				avgMethodRt = getValue(measureName, "avgMethodRt",true);
				if (avgMethodRt > 0)avgMethodRt = avgMethodRt/1000.0; //converting millis to seconds
				avgCreateTime = getValue(measureName, "avgCreateTime",true);
				if (avgCreateTime > 0)avgCreateTime = avgCreateTime/1000.0; // converting millis to seconds
				// poolSize is read with the flag false, unlike the other five readings.
				poolSize = getValue(measureName, "poolSize",false);

				// A missing interval or any negative reading sets the five rate and time values
				// for this bean to -1; poolSize keeps its reading.
				if ((timeSinceLastTest <= 0) || (instantiates < 0) || (destroys < 0) || (totalMethodCalls < 0) || (avgCreateTime < 0) || (avgMethodRt < 0))    {
					instantiates = -1;
					destroys = -1;
					totalMethodCalls = -1;
					avgMethodRt = -1;
					avgCreateTime = -1;

				}

				else    {
					// Only the three counts become rates. Example: 120 method calls over a
					// timeSinceLastTest of 60 gives 2.0; the average times are not divided.
					instantiates = instantiates/timeSinceLastTest;
					destroys = destroys/timeSinceLastTest;
					totalMethodCalls = totalMethodCalls/timeSinceLastTest;
				}

				// A bean counts as active only if one of the five non-pool values is positive; a
				// positive poolSize alone adds to the group total but adds no detail row.
				status = false;
				if (instantiates > 0) {
					status = true;
					tempInstantiates += instantiates;
				}
				if (destroys > 0) {
					tempDestroys += destroys;
					status = true;
				}
				if (totalMethodCalls > 0) {
					tempTotalMethodCalls += totalMethodCalls;
					status = true;
				}
				if (avgMethodRt > 0) {
					// The group figure is the sum of the bean averages, not their mean: beans at
					// 0.2s and 0.3s give 0.5.
					tempAvgMethodRt +=avgMethodRt;
				    status = true;
				}
				if (avgCreateTime > 0) {
					tempAvgCreateTime += avgCreateTime;
                    status = true;
				}
				if (poolSize > 0) {
					tempPoolSize += poolSize;
				}
				if (status) {
					String tempContainer=" ";
					String tempEjbName=" ";
					String tempEjbType=" ";
					String tempHome=" ";
					String tempRemote=" ";
					String str1 = round(instantiates, 4);
					String str2 = round(destroys, 4);
					String str3 = round(totalMethodCalls, 4);
					String str4 = round(avgMethodRt, 4);
					String str5 = round(avgCreateTime, 4);
					
					// Row layout: bean~instantiates~destroys~calls~avgRt~avgCreate~poolSize. The
					// first five are rounded to 4 places and poolSize uses Java's default double
					// text.
					ejbData.add(measureName+"~"+str1+"~"+str2+"~"+str3+"~"+str4
					+"~"+str5+"~"+poolSize);
                }
			}
			// Groups with no active bean get no ejbDD entry, so the detailed diagnosis finds
			// nothing for them.
			if (ejbData.size() > 0)
				// build EJB DD
				ejbDD.put(groupName, ejbData);
			String resultSetKey = prefix + groupName;

			tempInstantiates = (tempInstantiates < 0) ? -1 : tempInstantiates;
			tempDestroys = (tempDestroys < 0) ? -1 : tempDestroys;
			tempTotalMethodCalls = (tempTotalMethodCalls < 0) ? -1 : tempTotalMethodCalls;
			tempAvgMethodRt = (tempAvgMethodRt < 0) ? -1 : tempAvgMethodRt;
			tempAvgCreateTime = (tempAvgCreateTime < 0) ? -1 : tempAvgCreateTime;
			tempPoolSize = (tempPoolSize < 0) ? -1 : tempPoolSize;

			// Each group with a non-empty member list gets a row even if every bean was inactive,
			// with zeros in that case.
			addValueToResultSet(resultSetKey, instantiatesIndex, tempInstantiates);
			addValueToResultSet(resultSetKey, destroysIndex, tempDestroys);
			addValueToResultSet(resultSetKey, totalMethodCallsIndex, tempTotalMethodCalls);
			addValueToResultSet(resultSetKey, avgMethodRtIndex, tempAvgMethodRt);
			addValueToResultSet(resultSetKey, avgCreateTimeIndex, tempAvgCreateTime);
			addValueToResultSet(resultSetKey, poolSizeIndex, tempPoolSize);
		 }
		 updateAllResultSets();
		 return true;
	}
	catch (Exception e) {
		updateAllResultSets();
		return true;
	}
	}


  /**
   * Rebuilds only on the first call or when topoInfo reports a change. Groups are looked up by
   * entity and "reportingName:portNo", and each value is a comma-separated bean list. Example: g1
   * -> "A,B" gives ejbGroups {g1:[A,B]} and completeList [A,B]. An empty lookup leaves both
   * collections empty rather than null.
   */
  private void updateEjbGroups() {
		if ( ( ejbGroups == null ) || topoInfo.checkForUpdate()) {
		 ejbGroups = new Hashtable();
		 completeList = new ArrayList ();
	     Hashtable tempHash = topoInfo.getEjbGroups(entity, reportingName+":"+portNo);
		 if (tempHash == null || tempHash.size() == 0)
			return;
		 Enumeration e = tempHash.keys();
		 ArrayList temp;
		 String groupName;
		 String beans;
		 while (e.hasMoreElements()) {
			 groupName = (String )e.nextElement();
			 beans = (String )(tempHash.get(groupName));
			 temp = new ArrayList();
			 StringTokenizer st = new StringTokenizer(beans, ",");
			 while (st.hasMoreTokens()) {
				 String bean = st.nextToken();
				 temp.add(bean);
				 completeList.add(bean);
			 }
			 ejbGroups.put(groupName, temp);
		 }
	 }
  }

  /**
   * Rounds half away from zero by adding half a unit in the last place, then prints the integer
   * and fraction parts separately. Example: 2.34567 at precision 4 becomes 2.34572, giving an
   * integer part of 2 and digits from (1.34572*10000)=13457, so the result is "2.3457".
   */
  public String round(double num, int precision)   {
		if (precision <= 0)    {
			return ""+(int)(num+ ((num > 0) ? 0.5:-0.5));
		}

		String str = "";
		if (num < 0)
		                {
			str += "-";
			num = -num;
		                }

		num = num + 0.5*Math.pow(10,-precision);

		if (num >= 1) {
			long temp = (long )num;
			str += temp;
			num -=temp;
		                }
		else
			str += "0";

		if (num > 0)   {
			// Adding 1 before scaling keeps leading zeros in the fraction: 0.05 at precision 4
			// gives digits "10500", and dropping the first digit prints "0.0500".
			String decimal = ""+ (long )((num+1)*Math.pow(10,precision));
			str += ("."+decimal.substring(1));
		}

		return str;
  }

}
