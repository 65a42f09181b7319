/*
 * Runs a set of Db2SortTest instances on its own thread and sends their results to a manager
 * address each measure period. startTester builds one test per space-separated definition and
 * starts the loop in run. Each pass refreshes the test list and executes every valid test. It then
 * turns each result set into a tab-separated record and hands the records to outputResults before
 * sleeping until the next period.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;

public class Db2SortTester extends EgDb2Tester {

    public Db2SortTester(ThreadGroup tg, String entity, EgMainAgent parent, String mgrIp, String mgrPortNo, Long startTime) {
        super(tg, entity, "Db2SortTest", parent);
        this.mgrIp = mgrIp;
        this.mgrPortNo = mgrPortNo;
    }

    public void startTester(String[] listEgDb2, Integer measurePeriod) {
        this.measurePeriod = measurePeriod;
        tests = new Db2SortTest[listEgDb2.length];
        for (int i = 0; i < listEgDb2.length; i++) {
            tests[i] = generateTest(listEgDb2[i]);
        }
        writeDb2Frequency(this.measurePeriod);
        start();
    }

    public EgTest generateTest(String testDefinition) {
        // The definition is split on spaces and its fourth token is taken as the port, so a
        // definition needs at least four tokens; every token is passed to the test's constructor.
        StringTokenizer st = new StringTokenizer(testDefinition, " ");
        int count = st.countTokens();
        String strings[] = new String[count];
        for (int i = 0; i < count; i++) {
            strings[i] = st.nextToken();
        }
        String port = strings[3];
        if (arrPort.indexOf(port) == -1) {
            arrPort.add(port);
        }
        return new Db2SortTest(strings);
    }

    public void run() {
        long nextPeriod = -1;
        initializeEgTester();
        int iter = 1;
        String[] previousResults = null;

        while (true) {
            ArrayList latestResults = new ArrayList();

            // update tests with any changes to master list
            tests = updateTester(tests);
            // A null list from updateTester is the only return from the loop and ends the thread.
            if (tests == null) {
                System.out.println(entity + ": STOPPING TESTER!");
                return;
            }
            for (int i = 0; i < tests.length; i++) {
                if (!tests[i].isValid) {
                    continue;
                }

                // Results are still collected after a failed run; the error message is only logged
                // in addition.
                if (!tests[i].executeTest()) { // failed to execute this test
                    logToErrorFile("ERROR", entity, tests[i].errorMsg);
                }
                Enumeration e = tests[i].results.keys();
                while (e.hasMoreElements()) {
                    String key = (String) e.nextElement();
                    EgResultSet tempResults = (EgResultSet) tests[i].results.get(key);
                    String siteAndInfo[] = getSiteAndInfo(tempResults.index);
                    if (siteAndInfo == null) {
                        continue;
                    }
                    // Each record holds six fixed tab-separated fields followed by one value and
                    // threshold-state pair per output field, so a sort test with two fields gives
                    // ten columns.
                    String result = tests[i].reportingName + '\t' + tests[i].portNo + '\t' + siteAndInfo[0] + '\t' + siteAndInfo[1] + '\t' + tests[i].measurementHost + '\t'
                            + tests[i].testDateAndTime;
                    for (int j = 0; j < tempResults.values.length; j++) {
                        result = result + '\t' + tempResults.values[j] + '\t' + tempResults.thresholds[j].state;
                    }

                    latestResults.add(result);
                    verifyResults(tests[i].reportingName, tests[i].portNo, tests, latestResults, result, previousResults);
                } // while
            } // end for loop enumerating through all tests

            String measures[] = new String[latestResults.size()];
            for (int j = 0; j < measures.length; j++)
                measures[j] = (String) latestResults.get(j);
            outputResults(measures, this.mgrIp, this.mgrPortNo);

            nextPeriod = getNextPeriod(measurePeriod);
            writeDb2Frequency(measurePeriod);
            suspendTesterForPeriod(nextPeriod);
            iter++;
        }
    }
}
