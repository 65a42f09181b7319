/*
 * Collects ICM worker-thread, connection and internal-queue figures by calling four web-service
 * operations in a fixed order: GetProcessParameter, then ICMGetThreadList, then
 * ICMGetConnectionList, then GetQueueStatistic. The limits icm/max_threads and icm/max_conn are
 * fetched only on the first cycle and again once the configured interval has passed, and they are
 * kept in instance fields between cycles. Each cycle counts threads, connections and queue use,
 * turns them into percentages of those limits, and reports thirteen values. Any failed call ends
 * the cycle with false, and computeMeasures then reports a list of measureCount NaDbl values
 * instead.
 */
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/*
 * Collects ICM thread, connection and queue measures through the SAP control web service.
 */
public class SAPICMTest extends SapControlBase {
	/**
	 * Each operation name is passed both to getSoapRequest to build the request and to
	 * invokeOperation to send it.
	 */
	private static final String OPERATION_GET_PROCESS_PARAMETER = "GetProcessParameter";
	private static final String OPERATION_ICM_GET_THREAD_LIST = "ICMGetThreadList";
	private static final String OPERATION_ICM_GET_CONNECTION_LIST = "ICMGetConnectionList";
	private static final String OPERATION_GET_QUEUE_STATISTIC = "GetQueueStatistic";
	/**
	 * These keys serve two purposes: debugComputeMeasures first checks that each one appears as a
	 * plain substring anywhere in the raw response, and then uses the element list built from them
	 * to parse that response.
	 */
	private static final String GET_PROCESS_PARAMETER_SERACH_KEY_NAME = "name";
	private static final String GET_PROCESS_PARAMETER_SERACH_KEY_VALUE = "value";

	private static final String ICM_GET_THREAD_LIST_SERACH_KEY_NAME = "name";
	private static final String ICM_GET_THREAD_LIST_SERACH_KEY_STATUS = "status";

	private static final String ICM_GET_CONNECTION_LIST_SERACH_REQUEST_TYPE = "requesttype";
	private static final String ICM_GET_CONNECTION_LIST_SERACH_PEER_ADDRESS = "peer-address";

	private static final String GET_QUEUE_STATISTIC_SERACH_KEY_TYP = "Typ";
	private static final String GET_QUEUE_STATISTIC_SERACH_KEY_MAX = "Max";
	private static final String GET_QUEUE_STATISTIC_SERACH_KEY_NOW = "Now";


	/**
	 * The element lists are static, so every instance shares them, and the constructor fills them
	 * once. The loops in debugComputeMeasures read the tokens of each parsed entry in the order
	 * the elements were added.
	 */
	private static ArrayList GET_PROCESS_PARAMETER_ELEMENT_LIST = new ArrayList();

	private static ArrayList ICM_GET_THREAD_LIST_ELEMENT_LIST = new ArrayList();

	/**
	 * Only peer-address is requested here, because the connection figure is just the number of
	 * parsed entries.
	 */
	private static ArrayList ICM_GET_CONNECTION_LIST_ELEMENT_LIST = new ArrayList();

	/**
	 * Filled in the order Typ, Now, Max, so the queue loop reads the name first, then the current
	 * value, then the maximum.
	 */
	private static ArrayList GET_QUEUE_STATISTIC_ELEMENT_LIST = new ArrayList();

	/**
	 * Holds measureCount copies of NaDbl and is reported whenever a cycle fails.
	 */
	private final ArrayList dummyMeasList = new ArrayList();

	/**
	 * Set only during a parameter check and kept between cycles. While a value is 0, the
	 * percentages that depend on it stay at -5.
	 */
	double icmMaxThreads;
	double icmMaxConn;

	/**
	 * Time of the last successful parameter check, which the interval test measures from.
	 */
	long prevTimeinMillis;

	/**
	 * Stays true until a parameter fetch succeeds, so a failed first fetch is tried again on the
	 * next cycle.
	 */
	boolean isFirstTime;
	boolean needProcessParamCheck;

	private static final double HOURS_IN_MILLISECONDS = 3600000.0D;
	private static final double TWENTY_FOUR_HOURS_IN_MILLISECONDS = 86400000.0D;
	/**
	 * The check interval in milliseconds. It defaults to 24 hours.
	 */
	double processParamCheckInterval;

	public SAPICMTest(String[] args) {
		super(args);
		// Builds the fallback list once, sized to the measure count the base class holds at this
		// point.
		for (int i = 0; i < measureCount; i++) {
			dummyMeasList.add(NaDbl);
		}
		icmMaxThreads = 0.0;
		icmMaxConn = 0.0;
		prevTimeinMillis = 0;
		isFirstTime = true;
		needProcessParamCheck = false;
		processParamCheckInterval = TWENTY_FOUR_HOURS_IN_MILLISECONDS;

		// The value is read as whole hours. For example, "6" gives 6 * 3600000 = 21600000 ms. A
		// non-integer such as "1.5" makes parseInt throw, and the interval falls back to 24 hours.
		String strProcessParamCheckInterval_inhrs = getValueForParam("process_param_check(hrs)");

		if (strProcessParamCheckInterval_inhrs == null || strProcessParamCheckInterval_inhrs.trim().length() == 0
		        || strProcessParamCheckInterval_inhrs.equalsIgnoreCase("default") || strProcessParamCheckInterval_inhrs.equalsIgnoreCase("none")) {
			processParamCheckInterval = TWENTY_FOUR_HOURS_IN_MILLISECONDS;
		} else {
			try {
				processParamCheckInterval = Integer.parseInt(strProcessParamCheckInterval_inhrs);
				printOut("Process param check in hrs  " + processParamCheckInterval);
				processParamCheckInterval *= HOURS_IN_MILLISECONDS;
			} catch (Exception ex) {
				processParamCheckInterval = TWENTY_FOUR_HOURS_IN_MILLISECONDS;
			}
		}

		printOut("Process Param Check Interval in milliseconds :" + processParamCheckInterval);
		// The lock on the class object and the isEmpty test together mean that instances built
		// concurrently fill the shared lists only once.
		synchronized (SAPICMTest.class) {
			if (GET_PROCESS_PARAMETER_ELEMENT_LIST.isEmpty()) {
				GET_PROCESS_PARAMETER_ELEMENT_LIST.add(GET_PROCESS_PARAMETER_SERACH_KEY_NAME);
				GET_PROCESS_PARAMETER_ELEMENT_LIST.add(GET_PROCESS_PARAMETER_SERACH_KEY_VALUE);
				ICM_GET_THREAD_LIST_ELEMENT_LIST.add(ICM_GET_THREAD_LIST_SERACH_KEY_NAME);
				ICM_GET_THREAD_LIST_ELEMENT_LIST.add(ICM_GET_THREAD_LIST_SERACH_KEY_STATUS);
				ICM_GET_CONNECTION_LIST_ELEMENT_LIST.add(ICM_GET_CONNECTION_LIST_SERACH_PEER_ADDRESS);
				GET_QUEUE_STATISTIC_ELEMENT_LIST.add(GET_QUEUE_STATISTIC_SERACH_KEY_TYP);
				GET_QUEUE_STATISTIC_ELEMENT_LIST.add(GET_QUEUE_STATISTIC_SERACH_KEY_NOW);
				GET_QUEUE_STATISTIC_ELEMENT_LIST.add(GET_QUEUE_STATISTIC_SERACH_KEY_MAX);
			}
		}
		setMeasureCount(measureCount);
	}

	/**
	 * The params table is not used. On any failure the NaDbl list is added, so each call still
	 * reports a full set of values.
	 */
	public void computeMeasures(Hashtable params) {
		if (!debugComputeMeasures(params, false))
			addNewMeasure(dummyMeasList);
	}

	/**
	 * Returns true only after all four operations are parsed. With debugRun true the values are
	 * computed and printed but not added. Percentages that cannot be computed keep the -5
	 * sentinel.
	 */
	public boolean debugComputeMeasures(Hashtable hashTable, boolean debugRun) {

		long currentTimeinMillis = System.currentTimeMillis();
		long diffTimeInMillis = 0;
		int i = 0;
		String strICMMaxThreads = "";
		double runningThreads = 0.0D;
		double runningThreadsPct = -5.0D;
		double runningCreatedPct = -5.0D;
		double createdThreads = 0.0D;
		double createdThreadsPct = -5.0D;
		double idleThreads = 0.0D;
		String strICMMaxConn = "";
		double usedConnections = 0.0D;
		double usedConnectionsPct = -5.0D;
		String strQueueMax = "";
		double queueMax = 0.0D;
		String strQueueNow = "";
		double queueNow = 0.0D;
		double queuesPct = -5.0D;

		// Example: with a 24-hour interval and the last check at time T, a cycle at T+86400000
		// does not check again, but a cycle at T+86400001 does.
		if (isFirstTime) {
			needProcessParamCheck = true;
		} else {
			diffTimeInMillis = currentTimeinMillis - prevTimeinMillis;
			if (diffTimeInMillis > processParamCheckInterval)
				needProcessParamCheck = true;
		}
		printOut("diffTimeinMillis  :" + diffTimeInMillis);
		printOut("Process Param Check Interval in milliseconds :" + processParamCheckInterval);
		printOut("needProcessParamCheck   :" + needProcessParamCheck);

		if (needProcessParamCheck) {
			printOut("This is the time to process param check  " + new Date());
			try {
				ArrayList list = new ArrayList();
				String responseStr = invokeOperation(getSoapRequest(OPERATION_GET_PROCESS_PARAMETER), OPERATION_GET_PROCESS_PARAMETER, wsdlUrl,
				        os_user, os_pass);
				// Three cases are rejected before parsing: an empty response, a response
				// containing a SOAP fault, and a response missing either key.
				if (responseStr == null || responseStr.trim().length() == 0) {
					printOut("Error  " + "GetProcessParameter" + ": cannot get soap response from " + "invokeOperation()");
					logToErrorFile("Error  ", entity + " : " + reportingName, "GetProcessParameter" + ": cannot get soap response from " +
					        "invokeOperation()");
					return false;
				} else if (responseStr.indexOf("faultcode") >= 0 || responseStr.indexOf("faultstring") >= 0) {
					errMsg = getFaultMessage(responseStr);
					printOut("inside fault code " + OPERATION_GET_PROCESS_PARAMETER);
					printOut("Error" + " " + OPERATION_GET_PROCESS_PARAMETER + " : " + errMsg);
					logToErrorFile("ERROR", entity, errMsg);
					return false;
				} else if (responseStr.indexOf(GET_PROCESS_PARAMETER_SERACH_KEY_NAME) < 0
				        || responseStr.indexOf(GET_PROCESS_PARAMETER_SERACH_KEY_VALUE) < 0) {
					printOut("Error" + " " + OPERATION_GET_PROCESS_PARAMETER + " : " + responseStr);
					logToErrorFile("ERROR", entity, responseStr);
					return false;
				}
				// Each parsed entry is a name and a value joined by the delimiter.
				list = parseXML(GET_PROCESS_PARAMETER_ELEMENT_LIST, responseStr, delimiter);
				printOut("parsedList  for " + OPERATION_GET_PROCESS_PARAMETER + "  :" + list);
				if (list == null || list.isEmpty() || list.size() <= 0) {
					logToErrorFile("Error", OPERATION_GET_PROCESS_PARAMETER, "FaultCode=" + faultcode + " and FaultString =" + faultstring);
					printOut("DEBUG : FaultCode=" + faultcode + " and FaultString =" + faultstring);
					return false;
				} else {
					StringTokenizer token = null;
					for (i = 0; i < list.size(); i++) {
						token = new StringTokenizer(list.get(i).toString(), delimiter);
						// A wrong token count is only logged, and processing of the entry
						// continues.
						if (token.countTokens() != 2) {
							printOut("ERROR : No of tokens are less than the elements passed for " + list.get(i));
							logToErrorFile("ERROR ", "No of tokens are less than the elements passed for ", list.get(i).toString());
						}
						String strName = token.nextToken();
						if (null == strName || strName.trim().length() == 0) {
							printOut("ERROR : name is null or empty for " + list.get(i).toString());
							logToErrorFile("ERROR ", "name is null or empty for ", list.get(i).toString());
							continue;
						} else if (strName.equalsIgnoreCase("icm/max_threads")) {
							strICMMaxThreads = token.nextToken();
							icmMaxThreads = getDoubleFromString(strICMMaxThreads);
						} else if (strName.equalsIgnoreCase("icm/max_conn")) {
							strICMMaxConn = token.nextToken();
							icmMaxConn = getDoubleFromString(strICMMaxConn);
						}
					}
				}
				printOut("strICMMaxThreads  :" + strICMMaxThreads + ", icmMaxThreads  :" + icmMaxThreads);
				printOut("strICMMaxConn  :" + strICMMaxConn + ", icmMaxConn  :" + icmMaxConn);
			} catch (Exception exception) {
				logToErrorFile("Error :", OPERATION_GET_PROCESS_PARAMETER + ":computeMeasures ", exception.toString());
				printOut("Error : " + OPERATION_GET_PROCESS_PARAMETER + ":computeMeasures " + exception.toString());
				return false;
			}
			// The timestamp and flags are updated only after the fetch and parse succeed, so any
			// error above leads to another try on the next cycle.
			prevTimeinMillis = currentTimeinMillis;
			isFirstTime = false;
			needProcessParamCheck = false;
		} // end of if (needProcessParamCheck)
		try {
			ArrayList list = new ArrayList();
			// The thread list is fetched on every cycle, unlike the process parameters.
			String responseStr = invokeOperation(getSoapRequest(OPERATION_ICM_GET_THREAD_LIST), OPERATION_ICM_GET_THREAD_LIST, wsdlUrl, os_user,
			        os_pass);
			if (responseStr == null || responseStr.trim().length() == 0) {
				printOut("Error  " + OPERATION_ICM_GET_THREAD_LIST + " : cannot get soap response from " + "invokeOperation()");
				logToErrorFile("Error  : ", reportingName + ":" + reportingName, OPERATION_ICM_GET_THREAD_LIST + " : cannot get soap response from " +
				        "invokeOperation()");
				return false;
			} else if (responseStr.indexOf("faultcode") >= 0 || responseStr.indexOf("faultstring") >= 0) {
				errMsg = getFaultMessage(responseStr);
				printOut("inside fault code " + OPERATION_ICM_GET_THREAD_LIST);
				printOut("Error " + OPERATION_ICM_GET_THREAD_LIST + "  : " + errMsg);
				logToErrorFile("ERROR", entity, errMsg);
				return false;
			} else if (responseStr.indexOf(ICM_GET_THREAD_LIST_SERACH_KEY_NAME) < 0 || responseStr.indexOf(ICM_GET_THREAD_LIST_SERACH_KEY_STATUS) < 0) {
				printOut("Error " + OPERATION_ICM_GET_THREAD_LIST + "  : " + responseStr);
				logToErrorFile("ERROR", entity, responseStr);
				return false;
			}
			list = parseXML(ICM_GET_THREAD_LIST_ELEMENT_LIST, responseStr, delimiter);
			printOut("parsedList  for " + OPERATION_ICM_GET_THREAD_LIST + " :" + list);
			// An empty parse result is logged but does not end the cycle, and all thread counts
			// stay 0.
			if (list == null || list.isEmpty() || list.size() <= 0) {
				logToErrorFile("Error", OPERATION_ICM_GET_THREAD_LIST, "FaultCode=" + faultcode + " and FaultString =" + faultstring);
				printOut("DEBUG : FaultCode=" + faultcode + " and FaultString =" + faultstring);
			} else {
				StringTokenizer token = null;
				String strName = null;
				String strStatus = null;
				for (i = 0; i < list.size(); i++) {
					token = new StringTokenizer(list.get(i).toString(), delimiter);
					if (token.countTokens() != 2) {
						printOut("ERROR : No of tokens are less than the elements passed for " + list.get(i));
						logToErrorFile("ERROR ", "No of tokens are less than the elements passed for ", list.get(i).toString());
					} else {
						strName = token.nextToken();
						// Only entries whose names start with Worker are counted as created. A
						// lower-cased status containing "run" counts as running, otherwise one
						// containing "idle" counts as idle, and any other status counts only as
						// created. Example: statuses Running, Idle and Processing give 3 created,
						// 1 running and 1 idle.
						if (strName.startsWith("Worker")) {
							createdThreads++;
							strStatus = token.nextToken().toLowerCase();
							int indexRun = strStatus.indexOf("run");
							if (indexRun > -1) {
								runningThreads++;
							} else {
								int indexIdle = strStatus.indexOf("idle");
								if (indexIdle > -1) {
									idleThreads++;
								}
							}
						}
					}
				}
			}
			printOut("created Threads  :" + createdThreads);
		} catch (Exception exception) {
			logToErrorFile("Error :", OPERATION_ICM_GET_THREAD_LIST + " :computeMeasures ", exception.toString());
			printOut("Error : " + OPERATION_ICM_GET_THREAD_LIST + " :computeMeasures " + exception.toString());
			return false;
		}
		try {
			ArrayList list = new ArrayList();
			String responseStr = invokeOperation(getSoapRequest(OPERATION_ICM_GET_CONNECTION_LIST), OPERATION_ICM_GET_CONNECTION_LIST, wsdlUrl,
			        os_user, os_pass);

			// This operation has no key-presence check. Any non-fault response is parsed, and a
			// null or empty result leaves usedConnections at 0.
			if (responseStr == null || responseStr.trim().length() == 0) {
				printOut("Error  " + OPERATION_ICM_GET_CONNECTION_LIST + " : cannot get soap response from " + "invokeOperation()");
				logToErrorFile("Error  ", entity + ":" + reportingName, OPERATION_ICM_GET_CONNECTION_LIST + " : cannot get soap response from " +
				        "invokeOperation()");
				return false;
			} else if (responseStr.indexOf("faultcode") >= 0 || responseStr.indexOf("faultstring") >= 0) {
				errMsg = getFaultMessage(responseStr);
				printOut("inside fault code " + OPERATION_ICM_GET_CONNECTION_LIST);
				printOut("Error  " + OPERATION_ICM_GET_CONNECTION_LIST + "  : " + errMsg);
				logToErrorFile("ERROR", entity, errMsg);
				return false;
			}
			list = parseXML(ICM_GET_CONNECTION_LIST_ELEMENT_LIST, responseStr, delimiter);
			printOut("parsedList for " + OPERATION_ICM_GET_CONNECTION_LIST + " :" + list);
			if (list != null && !list.isEmpty() && list.size() >= 0) {
				usedConnections = list.size();
			}
			printOut("Number of connection currently used :" + usedConnections);
		} catch (Exception exception) {
			logToErrorFile("Error :", OPERATION_ICM_GET_CONNECTION_LIST + " :computeMeasures ", exception.toString());
			printOut("Error :  " + OPERATION_ICM_GET_CONNECTION_LIST + " :computeMeasures " + exception.toString());
			return false;
		}
		try {
			ArrayList list = new ArrayList();
			String responseStr = invokeOperation(getSoapRequest(OPERATION_GET_QUEUE_STATISTIC), OPERATION_GET_QUEUE_STATISTIC, wsdlUrl, os_user,
			        os_pass);
			printOut(OPERATION_GET_QUEUE_STATISTIC + " Response String :" + responseStr);
			StringTokenizer token = null;
			// An empty response here ends the cycle after printing only, with nothing written to
			// the error file.
			if (responseStr == null || responseStr.trim().length() == 0) {
				printOut("Error  " + OPERATION_GET_QUEUE_STATISTIC + " : cannot get soap response from " + "invokeOperation()");
				return false;
			} else if (responseStr.indexOf("faultcode") >= 0 || responseStr.indexOf("faultstring") >= 0) {
				errMsg = getFaultMessage(responseStr);
				printOut("inside fault code " + OPERATION_GET_QUEUE_STATISTIC);
				printOut("Error " + OPERATION_GET_QUEUE_STATISTIC + "  : " + errMsg);
				logToErrorFile("ERROR", entity, errMsg);
				return false;
			}  else if (responseStr.indexOf(GET_QUEUE_STATISTIC_SERACH_KEY_NOW) < 0
			        || responseStr.indexOf(GET_QUEUE_STATISTIC_SERACH_KEY_MAX) < 0) {
				printOut("Error " + OPERATION_GET_QUEUE_STATISTIC + "  : " + responseStr);
				logToErrorFile("ERROR", entity, responseStr);
				return false;
			}
			list = parseXML(GET_QUEUE_STATISTIC_ELEMENT_LIST, responseStr, delimiter);
			printOut("parsedList for " + OPERATION_GET_QUEUE_STATISTIC + "  :" + list);
			if (list == null || list.isEmpty() || list.size() <= 0) {
				logToErrorFile("Error", OPERATION_GET_QUEUE_STATISTIC, "FaultCode=" + faultcode + " and FaultString =" + faultstring);
				printOut("DEBUG : FaultCode=" + faultcode + " and FaultString =" + faultstring);
			} else {
				// Each entry should have three tokens: name, now and max. Only the ICM/Intern row
				// is used, and if several rows match, the last one wins. An empty name stops the
				// scan, so any rows after it are skipped.
				for (i = 0; i < list.size(); i++) {
					token = new StringTokenizer(list.get(i).toString(), delimiter);
					// A wrong token count is only logged. If the entry is still ICM/Intern, the
					// nextToken calls below may throw, and the catch then ends the cycle with
					// false.
					if (token.countTokens() != 3) {
						printOut("ERROR : No of tokens are less than the elements passed for " + list.get(i));
						logToErrorFile("ERROR ", "No of tokens are less than the elements passed for ", list.get(i).toString());
					}
					String strName = token.nextToken();
					if (null == strName || strName.trim().length() == 0) {
						logToErrorFile("ERROR ", "intern is null or empty for ", list.get(i).toString());
						break;
					} else if (strName.equalsIgnoreCase("ICM/Intern")) {
						strQueueNow = token.nextToken();
						strQueueMax = token.nextToken();
						queueNow = getDoubleFromString(strQueueNow);
						queueMax = getDoubleFromString(strQueueMax);
					}
				}
			}
			printOut(OPERATION_GET_QUEUE_STATISTIC + "  strQueueNow  :" + strQueueNow + "  queueNow  :" + queueNow);
			printOut(OPERATION_GET_QUEUE_STATISTIC + " strQueueMax  :" + strQueueMax + "  queueMax  :" + queueMax);
		} catch (Exception exception) {
			logToErrorFile("Error :", OPERATION_GET_QUEUE_STATISTIC + " :computeMeasures ", exception.toString());
			printOut("Error : " + OPERATION_GET_QUEUE_STATISTIC + " :computeMeasures " + exception.toString());
			return false;
		}

		// Each percentage is computed only when its denominator is positive and is rounded by
		// roundDouble. Example: 12 created threads with a maximum of 50 give 24.0, and 3 running
		// out of 12 created give 25.0.
		if (icmMaxThreads > 0) {
			createdThreadsPct = roundDouble(createdThreads / icmMaxThreads * 100D);
			runningThreadsPct = roundDouble(runningThreads / icmMaxThreads * 100D);
		}
		if (createdThreads > 0) {
			runningCreatedPct = roundDouble(runningThreads / createdThreads * 100D);
		}
		if (icmMaxConn > 0) {
			usedConnectionsPct = roundDouble(usedConnections / icmMaxConn * 100D);
		}
		if (queueMax > 0) {
			queuesPct = roundDouble(queueNow / queueMax * 100D);
		}

		printOut("Threads : created Threads :" + createdThreads + ", Maximum threads :" + icmMaxThreads + ", running Threads :" + runningThreads +
		        ", idleThreads :" + idleThreads + ", running Threads(%) :" + runningThreadsPct + ", runningcreatedThreads(%) :" + runningCreatedPct);
		printOut("Connections : Used connections :" + usedConnections + ", Maximum connections :" + icmMaxConn + ", Used connections(%) :" +
		        usedConnectionsPct);
		printOut("Queues : Used queues :" + queueNow + ", Maximum queues :" + queueMax + ", Used Queues(%) :" + queuesPct);
		// The values are added in a fixed order, so each value's position is its index in the
		// list: running, idle, created, max threads, then the three thread percentages, then used
		// connections, connection percentage, max connections, then queue now, queue percentage,
		// queue max.
		ArrayList measure = new ArrayList();
		measure.add(new Double(runningThreads));
		measure.add(new Double(idleThreads));
		measure.add(new Double(createdThreads));
		measure.add(new Double(icmMaxThreads));
		measure.add(new Double(createdThreadsPct)); // 4
		measure.add(new Double(runningThreadsPct)); // 5
		measure.add(new Double(runningCreatedPct)); // 6
		measure.add(new Double(usedConnections));
		measure.add(new Double(usedConnectionsPct));
		measure.add(new Double(icmMaxConn));
		measure.add(new Double(queueNow));  //10
		measure.add(new Double(queuesPct)); //11
		measure.add(new Double(queueMax));
		printOut("Adding measure : " + measure);
		if (!debugRun)
			addNewMeasure(measure);
		return true;
	}

	/**
	 * Returns 0.0 for null, blank, "none", "null" (in any letter case) and unparsable text.
	 * Example: "200" gives 200.0, while "200 threads" gives 0.0. The result is also printed to
	 * standard output.
	 */
	private double getDoubleFromString(String str) {
		double val = 0.0D;
		if (str != null && str.trim().length() != 0 && !str.equalsIgnoreCase("none") && !str.equalsIgnoreCase("null")) {
			try {
				val = Double.parseDouble(str);
			} catch (Exception e) {
				val = 0.0D;
			}
		} else {
			val = 0.0D;
		}
		System.out.println(" value: " + val);
		return val;
	}

	/**
	 * Runs four debug cycles, waiting 5 seconds before every cycle except the first, so nothing is
	 * added as a measure. The return value is ignored, so a failed cycle still counts toward the
	 * four. If the sleep is interrupted, br is not incremented and that cycle is repeated.
	 */
	public static void main(String[] args) {
		SAPICMTest sapICM = new SAPICMTest(args);
		int br = 1;
		while (br <= 4) {
			try {
				if (br != 1) {
					Thread.sleep(5000L);
				}
				sapICM.debugComputeMeasures(new Hashtable(), true);
				System.out.println("Completed the test cycle   " + br);
				br++;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
