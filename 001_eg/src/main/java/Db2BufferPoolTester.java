/*
 * Runs a set of buffer pool tests on a repeating cycle and sends their results to the manager at
 * mgrIp and mgrPortNo. startTester builds one test per configuration string, records the frequency
 * and starts the thread. run then loops: it refreshes the test array, runs each valid test,
 * formats every result set as a tab-separated line, sends the batch and sleeps until the next
 * period. The loop ends only when updateTester returns null.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;

public class Db2BufferPoolTester extends EgDb2Tester {

    public Db2BufferPoolTester(ThreadGroup threadgroup, String name, EgMainAgent mainAgent, String gmIp, String gmPort, Long measurePeriod) {
        super(threadgroup, name, "Db2BufferPoolTest",mainAgent );
        mgrIp=gmIp;
        mgrPortNo=gmPort;
    }

    
    /**
     * Builds every test before the thread starts, so run never sees a partly filled array.
     */
    public void startTester(String[] configParams, Integer mPeriod) 
    {
        measurePeriod = mPeriod;
        tests = new Db2BufferPoolTest[configParams.length];

        for( int i = 0; i < configParams.length; i++ ) 
            tests[i] = generateTest( configParams[i] );

	writeDb2Frequency(measurePeriod);

        start();
    }

    public EgTest generateTest(String configParam) {
        String params[];
        int nTokens;
        // Splits the string on spaces; the fourth token is the port, so at least four tokens are
        // needed. Each distinct port is recorded once in arrPort.
        StringTokenizer st = new StringTokenizer(configParam, " ");
        nTokens = st.countTokens();
        params = new String[nTokens];

        for ( int i = 0; i < nTokens; i++ ) {
            params[i] = st.nextToken();
        }

	String tempPort = params[3];
        if (arrPort.indexOf(tempPort) == -1) 
	    arrPort.add(tempPort);

        Db2BufferPoolTest test = new Db2BufferPoolTest( params );
        return test;
    }

    public void run() {

        int i,k;
        String outputResults[];
        String line;
        String siteAndInfo[] = null;
        long nextPeriod=-1;

        initializeEgTester();

        while ( true ) {
            ArrayList resultsList;
            resultsList = new ArrayList();

            tests=updateTester( tests );
            if ( tests == null ) {
                System.out.println(entity+": STOPPING TESTER!");
                return;
            }

            for ( i = 0; i < tests.length ; i++ ) {
                if ( tests[i].isValid ) {
                    // A failed run is logged, but whatever results the test holds are still
                    // reported below.
                    if ( !tests[i].executeTest() ) {
                        //FOR ERROR REPORTING
                        logToErrorFile("ERROR",entity,tests[i].errorMsg);
                    }

                    for ( Enumeration e = tests[i].results.keys() ; e.hasMoreElements() ; ) {
                        String k1 = (String)e.nextElement();
                        EgResultSet result = (EgResultSet)tests[i].results.get(k1);
                        siteAndInfo = getSiteAndInfo( result.index );
                        // Result sets whose index getSiteAndInfo cannot resolve are left out of
                        // the output.
                        if ( siteAndInfo == null )
                            continue;
                        //Reporting name, port, site, info, host and test time
                        line = tests[i].reportingName+"\t"+tests[i].portNo+"\t"+siteAndInfo[0]+"\t"+siteAndInfo[1]+"\t"+tests[i].measurementHost+"\t"+tests[i].testDateAndTime;
                        //Append each value with its threshold state
                        for ( k = 0; k < result.values.length; k++ ) {
                            // Each value is followed by its threshold state, so three values add
                            // six tab-separated fields after the six leading fields.
                            line=line+"\t"+result.values[k]+"\t"+(result.thresholds[k]).state;
                        }
                        resultsList.add(line);
			// verifyResults receives the list built so far, including this line.
			verifyResults(tests[i].reportingName,tests[i].portNo,tests,resultsList,line,null);
                    }
                }//End if test valid
            }//End of main for loop

            //Convert the arraylist into an array of Strings
            String[] tempResultsArray = new String[resultsList.size()];
            for ( i = 0; i<tempResultsArray.length ; i++ ) {
                tempResultsArray[i] = (String) resultsList.get(i);
            }   

            // All lines from every test are sent as one batch per cycle, and the send happens even
            // when the batch is empty.
            outputResults( tempResultsArray ,mgrIp,mgrPortNo);
            nextPeriod = getNextPeriod(measurePeriod);
            writeDb2Frequency(measurePeriod);
            suspendTesterForPeriod( nextPeriod );
            int lastLAMTestRun =0;
        }

    }

}
