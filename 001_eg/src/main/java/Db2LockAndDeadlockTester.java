import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * This class instantiates new tester for DB2 Lock And Deadlock Test
 */
public class Db2LockAndDeadlockTester extends EgDb2Tester {
	/**
	 * The m1 argument is not used.
	 */
	public Db2LockAndDeadlockTester(ThreadGroup mainGroup, String name,
			EgMainAgent agent, String agentIp, String initPort, Long m1) {
		super(mainGroup, name, "Db2LockAndDeadlockTest", agent);
		mgrIp = agentIp;
		mgrPortNo = initPort;
		

	}// end of constructor

	/**
	 * Tokenizes the parameter lines apart to pass on to the subclass test
	 * constructor. These tests are be available in the tests array
	 */
	public void startTester(String[] pl, Integer Ip_measurePeriods) {
		// Builds one test for each parameter line, then starts this thread, which runs run().
		measurePeriod = Ip_measurePeriods;
		tests = new Db2LockAndDeadlockTest[pl.length];

		for (int i = 0; i < pl.length; i++) {
			tests[i] = generateTest(pl[i]);
		}
		
		writeDb2Frequency(measurePeriod);

		this.start();

	}// end of startTester() method

	/** Tokenizes the parameter line to pass on to the subclass test constructor */
	public EgTest generateTest(String l)
	{
		StringTokenizer stk = new StringTokenizer(l, " ");
		int count = stk.countTokens();
		String[] parameterList = new String[count];
		for (int i = 0; i < count; i++) {
			parameterList[i] = stk.nextToken();
		}

		// the fourth token is the port number
		String portNo = parameterList[3];

		// Each port is registered once, even if several tests share it.
		if (arrPort.indexOf(portNo) == -1) {
			arrPort.add(portNo);
		}

		return new Db2LockAndDeadlockTest(parameterList);

	}

	/** Executes the tests in the tests array and outputs the results */
	public void run() {
		long contPeriod = -1;
		initializeEgTester();
		int count = 1;
		String[] alarmResults = null;

		while (true) {
			ArrayList outputList = new ArrayList();
			// A null result from updateTester ends this thread for good.
			tests = updateTester(tests);
			if (tests == null) {
				System.out.println(entity + ": STOPPING TESTER!");
				return;
			}

			Enumeration keys;
			String siteName, info, resultSetIndex;
			String[] retArray;
			for (int i = 0; i < tests.length; i++) {

				// Tests marked invalid are skipped without output.
				if (!tests[i].isValid)
					continue;
				boolean flag = tests[i].executeTest();
				if (!flag) {
					logToErrorFile("ERROR", entity,
							tests[i].errorMsg);
				}

				keys = tests[i].results.keys();
				resultSetIndex = "";
				String outputStr = "";
				while (keys.hasMoreElements()) {
					resultSetIndex = (String) keys.nextElement();
					EgResultSet resultSet = (EgResultSet) (tests[i].results
							.get(resultSetIndex));

					retArray = getSiteAndInfo(resultSet.index);
					if (retArray == null)
						continue;
					siteName = retArray[0];
					info = retArray[1];

					// Output line: reportingName, port, site, info, host and time, followed by a
					// value and threshold state pair for each measure, all tab-separated.
					outputStr = tests[i].reportingName + "\t"
							+ tests[i].portNo + "\t" + siteName
							+ "\t" + info + "\t" + tests[i].measurementHost
							+ "\t" + tests[i].testDateAndTime;

					for (int j = 0; j < resultSet.values.length; j++) {
						outputStr = outputStr + "\t" + resultSet.values[j]
								+ "\t" + resultSet.thresholds[j].state;
					}

					outputList.add(outputStr);

					// Checks alarms once for each result set, passing the output collected so far.
					verifyResults(tests[i].reportingName,
							tests[i].portNo, tests, outputList,
							outputStr, alarmResults);

				}// end of inner while loop

			}// end of outer for loop

			String[] outputArray = new String[outputList.size()];
			for(int k = 0; k < outputArray.length; k++){
				outputArray[k] = (String) outputList.get(k);
			}
			
			// Output Results
			outputResults(outputArray, mgrIp, mgrPortNo);

			// Find measurement interval

			contPeriod = getNextPeriod(this.measurePeriod);
			// Rewrites the frequency each cycle, so a changed measurePeriod takes effect.
			writeDb2Frequency(this.measurePeriod);
			suspendTesterForPeriod(contPeriod);
			count = 0;

		}// end of outermost while loop

	}// end of run() method

}
