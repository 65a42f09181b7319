/*
 * Parses command-line options naming an Oracle host, port, SID, user, password and service, then
 * takes one measurement by polling an OraRacSqlNetHelper built from this instance until its done
 * flag is set or the timeout expires. The helper's parallel names and values lists supply
 * cumulative SQL*Net byte counters. The previous reading is kept in fields across calls, so that
 * kilobyte rates can be derived from the change between samples. All eight measures are then
 * written under one site index, with -5 standing for any value that was not obtained.
 */
import java.util.ArrayList;

public class OraRacSqlNetTest extends EgTest {
	
	public String oraSid, userName, userPasswd;
	public boolean service = true;
	public String serviceName = "";
	/**
	 * Positions of the eight measures in the result set; every report path in executeTest writes
	 * all eight at these positions.
	 */
	private static int availabilityIndex = 0, responseTimeIndex = 1, kbyteRateSentIndex = 2, kbyteRateRecvdIndex = 3;
	private static int dbConnAvilIndex = 4, dbConnTimeIndex = 5, qryProAvailIndex = 6, qryExeTimeIndex = 7;
	
	public boolean foundVersion = false;
	public boolean isSql9 = false;
	private String index;
	public int availability = 0;
	public int dbConnAvailable = 0;
	public double dbConnTime = 0;
	public int qryProAvailable = 0;
	public double qryExeTime = 0;
	public int noOfRecords = 0;
	public String queryStmt;
	/**
	 * A negative value means no earlier sample exists. These fields persist between executeTest
	 * calls on the same instance, which is what makes rate computation possible.
	 */
	public double prevBytesSent = -1;
	public double prevBytesRecvd = -1;
	public double responseTime = -1;
	
	double kbytesSentRate, kbytesRecvdRate;

	public static void main(String [] argv) {
		new OraRacSqlNetTest(argv).executeTest();
	}
	
	public OraRacSqlNetTest(String [] argv) {
		super(argv);
		numOutputFields = 4;
		int i = 0;
		
		// argv[0] must be -host and argv[1] its value. With fewer than two arguments the process
		// exits with status -1.
		if ((argv.length < 2) || !argv[i++].equalsIgnoreCase("-host")) {
			System.err.println("Usage: OraRacSqlNetTest -host <hostName> -port <portNo> -sid <sidName> " +
					"-user <userName> -password <passwd>");
			System.exit(-1);
		}
		targetHost = new String(argv[i++]);
		portNo = new String("1521");	// default
		if (argv.length > 2) {
			// Each recognised option pre-increments i onto its value and the trailing i++ steps
			// past it. An unknown token is skipped on its own. A missing value prints usage and
			// returns from the constructor at once, so the service, query, timeout and
			// needAgentlessDD steps below do not run.
			for (; i < argv.length; ) {
				if (argv[i].equalsIgnoreCase("-port")) {
					if (++i >= argv.length) {
						System.err.println("Usage: OraRacSqlNetTest -host <hostName> -port <portNo> -sid <sidName> " +
								"-user <userName> -password <passwd>");
						return;
					}
					portNo = new String(argv[i]);
				} 
				else if (argv[i].equalsIgnoreCase("-orasid")) {
					if (++i >= argv.length) {
						System.err.println("Usage: OraRacSqlNetTest -host <hostName> -port <portNo> -sid <sidName> " +
								"-user <userName> -password <passwd>");
						return;
					}
					oraSid = new String(argv[i]);
					sid = oraSid;
				} 
				else if (argv[i].equalsIgnoreCase("-user") || argv[i].equalsIgnoreCase("-username")) {
					if (++i >= argv.length) {
						System.err.println("Usage: OraRacSqlNetTest -host <hostName> -port <portNo> -sid <sidName> " +
								"-user <userName> -password <passwd>");
						return;
					}
					userName = new String(argv[i]);
				} 
				else if (argv[i].equalsIgnoreCase("-password")) {
					if (++i >= argv.length) {
						System.err.println("Usage: OraRacSqlNetTest -host <hostName> -port <portNo> -sid <sidName> " +
								"-user <userName> -password <passwd>");
						return;
					}
					userPasswd = new String(argv[i]);
				} 
				else if(argv[i].equalsIgnoreCase("-mCount")) {
					if (++i >= argv.length) {
						System.err.println("Usage: OraRacSqlNetTest -host <hostName> -port <portNo> -sid <sidName> "
								+ "-user <userName> -password <passwd>");
						return;
					}
					try {
						// A non-numeric count is ignored and numOutputFields keeps its default of
						// 4.
						numOutputFields = Integer.parseInt(argv[i]);
					} catch (Exception e) {
					}
				}
				else if (argv[i].equalsIgnoreCase("-servicename")) {
					if (++i >= argv.length) {
						System.err.println("Usage: OraRacScanTest -host <hostName> -port <portNo> -info <sidName> "
								+ "-user <userName> -password <passwd>");
						return;
					}
					serviceName = new String(argv[i]);
				}
				i++;
			}
		}
		// An empty service name, or "NULL" or "none" in any letter case, turns service use off.
		if (serviceName == null || serviceName.equalsIgnoreCase("NULL")
				|| serviceName.equalsIgnoreCase("none")
				|| serviceName.length() == 0) {
			service = false;
		}
		// Selects three v$sysstat counters. executeTest only consumes names beginning "bytes sent"
		// and "bytes rec".
		queryStmt = "SELECT name,value  FROM v$sysstat  WHERE NAME IN "
				+ " ('bytes sent via SQL*Net to client',"
				+ "'bytes received via SQL*Net from client',"
				+ "'SQL*Net roundtrips to/from client')";
		// A timeout of 0 becomes two minutes in milliseconds.
		if (timeout == 0) {
			timeout  = (2 * EgConfigInfo.msecPerMin);	// default
		}
		needAgentlessDD =  true;
	}
	
	
	public boolean executeTest() {
		initTest();
		String retValue = null;
		availability = 0;
		// -5 marks a measure not obtained, while availability starts at 0. The helper holds a
		// reference to this instance, so what is reported later is whatever these fields hold
		// after it ran.
		responseTime = -5; qryProAvailable = -5; noOfRecords = -5; dbConnAvailable = -5; dbConnTime = -5;
		qryExeTime = -5; noOfRecords = -5;
		kbytesSentRate = -5; kbytesRecvdRate = -5;
		index = siteName + siteAndInfoSeparator + EgConfigInfo.infoFieldSeparator;
		
		OraRacSqlNetHelper sqlNetHelper = new OraRacSqlNetHelper(this);

		// On timeout the start values are reported and errorMsg is set, yet the method still
		// returns true.
		if (checkForTimeout(sqlNetHelper) == false) {
			addValueToResultSet(index, availabilityIndex, availability);
			addValueToResultSet(index, responseTimeIndex, responseTime);
			addValueToResultSet(index, kbyteRateSentIndex, kbytesSentRate);
			addValueToResultSet(index, kbyteRateRecvdIndex, kbytesRecvdRate);
			addValueToResultSet(index, dbConnAvilIndex, dbConnAvailable);
			addValueToResultSet(index, dbConnTimeIndex, dbConnTime);
			addValueToResultSet(index, qryProAvailIndex, qryProAvailable);
			addValueToResultSet(index, qryExeTimeIndex, qryExeTime);
			updateAllResultSets();
			errorMsg = new String("Exception while executing OraRacSqlNetTest for target: " + targetHost);
			return true;
		}
		// The lists are parallel: values.get(i) is the counter named by names.get(i).
		ArrayList<String> namesList = sqlNetHelper.names;      
		ArrayList<Double> valuesList = sqlNetHelper.values;     
		if ((namesList == null) || (valuesList == null) || (namesList.size() == 0) || 
				valuesList.size() == 0 ){
			addValueToResultSet(index, availabilityIndex, availability);
			addValueToResultSet(index, responseTimeIndex, responseTime);
			addValueToResultSet(index, kbyteRateSentIndex, kbytesSentRate);
			addValueToResultSet(index, kbyteRateRecvdIndex, kbytesRecvdRate);
			addValueToResultSet(index, dbConnAvilIndex, dbConnAvailable);
			addValueToResultSet(index, dbConnTimeIndex, dbConnTime);
			addValueToResultSet(index, qryProAvailIndex, qryProAvailable);
			addValueToResultSet(index, qryExeTimeIndex, qryExeTime);
			updateAllResultSets();
			return true;
		}
		double currValue;
		for (int i = 0 ; i < namesList.size() ; i++) {
			String name = namesList.get(i);
			currValue = valuesList.get(i);
			if (name.startsWith("bytes sent")) {
				if (prevBytesSent < 0 || prevBytesSent > currValue || timeSinceLastTest < 0) {
					// First sample, or the counter went backwards: remember it and compute the rate next time
					prevBytesSent = currValue;
					continue;
				}
				// Example: a previous reading of 1,000,000, a current reading of 1,600,000 and
				// timeSinceLastTest of 60 give 600,000 / 60,000 = 10. On the first pass the rate
				// stays at -5.
				kbytesSentRate = (currValue - prevBytesSent) / (1000 * timeSinceLastTest);
				prevBytesSent = currValue;
			} else if (name.startsWith("bytes rec")) {
				if (prevBytesRecvd < 0 || prevBytesRecvd > currValue || timeSinceLastTest < 0) {
					// First sample, or the counter went backwards: remember it and compute the rate next time
					prevBytesRecvd = currValue;
					continue;
				}
				// Computed the same way as the sent rate. Names matching neither prefix, such as
				// the roundtrip counter, are ignored.
				kbytesRecvdRate = (currValue - prevBytesRecvd) / (1000 * timeSinceLastTest);
				prevBytesRecvd = currValue;
			}
		}
		
		// Normal report. When a counter was only remembered this pass, its rate is still -5.
		addValueToResultSet(index, availabilityIndex, availability);
		addValueToResultSet(index, responseTimeIndex, responseTime);
		addValueToResultSet(index, kbyteRateSentIndex, kbytesSentRate);
		addValueToResultSet(index, kbyteRateRecvdIndex, kbytesRecvdRate);
		addValueToResultSet(index, dbConnAvilIndex, dbConnAvailable);
		addValueToResultSet(index, dbConnTimeIndex, dbConnTime);
		addValueToResultSet(index, qryProAvailIndex, qryProAvailable);
		addValueToResultSet(index, qryExeTimeIndex, qryExeTime);
		updateAllResultSets();
		return true;
	}    
	
	private boolean checkForTimeout(OraRacSqlNetHelper sqlNetHelper) {
		// Polls the helper's done flag in steps of at most 250 ms, adding the measured time of
		// each step to timeWaited. Returns true as soon as done is seen and false once timeWaited
		// reaches the timeout, after interrupting and then stopping the helper. With the
		// two-minute default, that is about 480 polls.
		long timeLeft = timeout;
		long timeToWait = 250;
		long timeWaited = 0;
		while (true) {
			long startTime = System.currentTimeMillis();
			suspendForPeriod(timeToWait);
			if (sqlNetHelper.done == true) {
				return true;	// Done with execution of the methods
			}
			
			long elapsed = System.currentTimeMillis() - startTime;
			// A negative elapsed time means the clock moved backwards, so the full step is counted
			// instead.
			if (elapsed < 0) elapsed = timeToWait;
			timeWaited += elapsed;
			if (timeWaited >= timeout) {    
				System.out.println("OraRacSqlNetTest timeout happeneded ... " + timeWaited);
				sqlNetHelper.interrupt();
				// The yield and 50 ms sleep give the helper a chance to react to the interrupt
				// before stop is called.
				Thread.currentThread().yield();	// let the interrupt happen
				try { Thread.currentThread().sleep(50); } catch (Exception ex) {}
				sqlNetHelper.stop();
				return false;
			}

			timeLeft = timeout - timeWaited;
			// The final step is shortened to the time remaining; for example, a timeout of 1000
			// with 900 already waited gives a last wait of 100.
			timeToWait = timeLeft < timeToWait ? timeLeft : timeToWait;
			if (timeToWait <= 0) {
				sqlNetHelper.interrupt();
				Thread.currentThread().yield();	// let the interrupt happen
				try { Thread.currentThread().sleep(50); } catch (Exception ex) {}
				sqlNetHelper.stop();
				System.out.println("OraRacSqlNetTest timeout happeneded ... " + timeWaited);
				return false;
			}
		}              
	}

	// suspends for the given number of milliseconds
	private void suspendForPeriod(long period) {
		long start = System.currentTimeMillis();
		// Sleeps toward a fixed deadline, recomputing the remainder after each sleep, so an early
		// wake or an interrupt just leads to another sleep. Exceptions are printed and not
		// rethrown.
		long end = start + period;
		while (period > 0) {
			// Short remainders are raised to minimumSleep, so the total wait can overshoot the
			// requested period.
			if (period < EgAgentCommon.minimumSleep) period = EgAgentCommon.minimumSleep;
			try {
				Thread.sleep(period);
			} catch (Exception ex) {
				System.out.println(ex);
			} 
			period = end - System.currentTimeMillis();
		}
	}



}
