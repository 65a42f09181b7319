/*
 * Runs a thread that drives the DB2 SQL activity tests, one per test specification, and sends
 * their results to the manager. startTester builds the tests and starts the thread. Each pass of
 * run refreshes the test array and executes every valid test. It then formats each result as one
 * tab-separated line, hands all lines to outputResults with the manager address and port, and
 * sleeps until the next measurement period. A null test array from updateTester ends the thread.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;

public class Db2SQLActivityTester extends EgDb2Tester  {


	/** 
		Constructor 
		@param tg The thread group
		@param name Name of the tester
		@param ma Reference to EgMainAgent
		@param ip The EG manager IP address
		@param pn The EG manager port number
		@param mp The measurement period
 	 */
	public Db2SQLActivityTester(ThreadGroup tg, String name, EgMainAgent ma, String ip, String pn, Long mp) {
		super(tg, name, "Db2SQLActivityTest", ma);
		// Manager address and port, used by outputResults in run.
		mgrIp = ip;
		mgrPortNo = pn;
	}
	/* Method to start the tester */
	public void startTester(String specs[], Integer mp) {
		measurePeriod = mp;

		// One test per specification string; the DB2 collection frequency is written before the
		// thread starts.
		tests = new Db2SQLActivityTest[specs.length];

		for( int i = 0; i < specs.length; i++ ){
			tests[i] = (Db2SQLActivityTest)generateTest(specs[i]);
		}
		writeDb2Frequency(measurePeriod);
		start();
	}
	/**
		Generate a Db2SQLActivityTest from given test arguments
		@param argString The test arguments string
	*/
	public EgTest generateTest(String argString) {
		// Arguments are split on spaces; the fourth one is the instance name, which is registered
		// in arrPort only once.
		StringTokenizer st = new StringTokenizer(argString, " ");
		int numArgs = st.countTokens();
		String args[] = new String[numArgs];
		for (int i = 0; i < numArgs; i++) {
			args[i] = st.nextToken();
		}		
		String instanceName = "";
		if ((instanceName = args[3]) != null) {
			if (arrPort.indexOf(instanceName) == -1) {
				arrPort.add(instanceName);
			}
		}
		
		return new Db2SQLActivityTest(args);
	}
	/* Main test loop */
	public void run() {
		long prevTs = -1;

		initializeEgTester();
		
		int count = 1;
		String errors[] = null; 
		while (true) {
			ArrayList<String> resultStrings = new ArrayList<String>();
			tests = (EgDb2Test[])updateTester(tests);
			if (tests == null) {
				System.out.println(new StringBuffer().append(entity).append(": STOPPING TESTER!").toString());
				return;
			}
			for (int i=0; i<tests.length; i++) {
				if (tests[i].isValid) {
               // A false result logs the test's errorMsg, but its results are still reported.
               if ( !tests[i].executeTest() ) {
                  logToErrorFile("ERROR", entity, tests[i].errorMsg);
               }
					Enumeration e = tests[i].results.keys();

					while (e.hasMoreElements()) {
						String index = (String)e.nextElement();
						EgResultSet result = (EgResultSet)tests[i].results.get(index);
						String[] siteAndInfo = getSiteAndInfo(result.index);
						// Results whose index has no site and info part are not reported.
						if (siteAndInfo == null)
							continue;
						// Line layout: reporting name, port, site, info, measurement host and test
						// time, followed by each value with its threshold state, all
						// tab-separated.
						String resultString = new StringBuffer().append(tests[i].reportingName).append("\t").append(tests[i].portNo)
							.append("\t").append(siteAndInfo[0]).append("\t").append(siteAndInfo[1])
							.append("\t").append(tests[i].measurementHost)
							.append("\t").append(tests[i].testDateAndTime).toString();


						for (int j = 0; j < result.values.length; j++) {
							resultString = new StringBuffer().append(resultString).append("\t").append(result.values[j]).append("\t").append(result.thresholds[j].state).toString();
						}
						resultStrings.add(resultString);
						verifyResults(tests[i].reportingName, tests[i].portNo, tests, resultStrings, resultString, errors);
					}
				}
			}
			String results[] = new String[resultStrings.size()];

			for(int j=0; j<results.length; j++){
				results[j] = resultStrings.get(j);
			}

			outputResults(results, mgrIp, mgrPortNo);
			// Sleeps until the next period boundary and writes the frequency again on each pass.
			long msOffset = getNextPeriod(measurePeriod);
			writeDb2Frequency(measurePeriod);
			suspendTesterForPeriod(msOffset);
			count = 0;
		}
	}
}
