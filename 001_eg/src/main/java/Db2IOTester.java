/*
 * Runs a set of Db2IOTest instances on a thread. startTester builds one test for each
 * space-separated spec string, collects ports, writes the measure period and starts the thread.
 * Each cycle of run refreshes the tests through updateTester and runs each valid one. It formats
 * every result set as one tab-separated line, sends all lines at once with outputResults, then
 * sleeps until the next period.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;

public class Db2IOTester extends EgDb2Tester {

	public Db2IOTester(ThreadGroup g, String name, EgMainAgent i_entity, String i_mgrIp, String i_mgrPortNo, Long i_id) {
		super(g, name, "Db2IOTest", i_entity);
		mgrIp = i_mgrIp;
		mgrPortNo = i_mgrPortNo;
	}

	public void startTester(String[] tests, Integer test_period) {
		// Must be set before writeDb2Frequency and start, because run uses it to compute each
		// sleep.
		measurePeriod = test_period.intValue();

		this.tests = new Db2IOTest[tests.length];

		for(int i=0; i<tests.length; i++) {
			this.tests[i] = generateTest(tests[i]);
		}

		writeDb2Frequency(measurePeriod);

		//call the thread's run method.
		start();
	}

	public EgTest generateTest(String test) {
		StringTokenizer st = new StringTokenizer(test, " ");
		int num_token = st.countTokens();
		String[] arr_tokens = new String[num_token];

		for(int i=0; i<num_token; i++) {
			arr_tokens[i] = st.nextToken();
		}

		// The fourth token is taken as the port, so a spec needs at least four tokens; each port
		// is added to arrPort only once.
		String port = arr_tokens[3];
		if(arrPort.indexOf(port)==-1)
			arrPort.add(port);

		// The whole token array goes to the test constructor, which passes it on to its base
		// class.
		return new Db2IOTest(arr_tokens);
	}

	public void run() {
		boolean isTestSuccessful;
		long start_time, duration;
		start_time = -1;
		
		initializeEgTester();

		int counter = 1;
		String[] prev_arrLog = null;
	    while(true) {
			ArrayList alOutput = new ArrayList();

			tests = updateTester(tests);
				
			// A null from updateTester is the only way this loop ends, and it ends the thread.
			if(tests == null) {
				System.out.println(entity + ": STOPPING TESTER!");
				return;
			}

			for(int i=0; i< tests.length; i++) {
				if(!tests[i].isValid)
					continue;

				isTestSuccessful = tests[i].executeTest();

				// A failed test is logged, but its result sets are still reported below with
				// whatever values they hold.
				if(!isTestSuccessful) {
					logToErrorFile("ERROR", entity, tests[i].errorMsg);
				}

				Enumeration enumOutputs = tests[i].results.keys();
				while(enumOutputs.hasMoreElements()) {
					String bufferIndex = (String) enumOutputs.nextElement();
					EgResultSet resultset = (EgResultSet) tests[i].results.get(bufferIndex);

					String[] s = getSiteAndInfo(resultset.index);
					// Invalid indexes can be generated. In this case ignore the outputs.
					if(s == null)
						continue;

					// Line layout: reporting name, port, the two parts from getSiteAndInfo,
					// measurement host and timestamp, then one value and threshold state pair for
					// each output field.
					String output = tests[i].reportingName + "\t" +
								tests[i].portNo  + "\t" + 
								s[0] + "\t" +
								s[1] + "\t" +
								tests[i].measurementHost + "\t" +
								tests[i].testDateAndTime;

					for(int y=0; y<resultset.values.length; y++) {
						output = output + "\t" + resultset.values[y] + "\t" + resultset.thresholds[y].state;
					}
					
					alOutput.add(output);
					verifyResults(tests[i].targetHost, tests[i].portNo, tests, alOutput, output, prev_arrLog);
				}
			}

			String[] arrLog = new String[alOutput.size()];
			for(int r=0; r<arrLog.length; r++)
				arrLog[r] = (String) alOutput.get(r);

			outputResults(arrLog, mgrIp, mgrPortNo);

			// The remaining time in this period comes from getNextPeriod and is used for the sleep
			// below.
			duration = getNextPeriod(measurePeriod);

			writeDb2Frequency(measurePeriod);

			//suspend the thread for the remaining time.
			suspendTesterForPeriod(duration);
		}
	}

}
