import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * Runs its WebServerTest objects each period and sends one tab-separated line per result set.
 * Tests not marked valid that belong to the same multi-port server receive a copy of the values.
 */
public class WebServerTester extends WebAdapterTester {

    private boolean debug = false;

    public WebServerTester(ThreadGroup tg, String name, EgMainAgent egAgent, String mgrIp, String mgrPort, Long interval) {
        super(tg, name, "WebServerTest", egAgent);
        this.mgrIp = mgrIp;
        this.mgrPortNo = mgrPort;
    }

    public void startTester(String args[], Integer interval) {
        /* 
         * Set the measurePeriod.  This period is in milliseconds.
         */
        measurePeriod = interval;

        // A null from generateTest leaves that slot null, and run skips null slots.
        tests = new WebServerTest[args.length];
        for (int j = 0; j < tests.length; j++) {
            tests[j] = generateTest(args[j]);
        }
        this.start();
    }

    public EgTest generateTest(String args) {
        WebServerTest testObject = null;
        String tmpString;
        String portAddress = null;
        String hostAddress = null;
        EgTest retval = null;

        // measurePeriod is in milliseconds and is passed as whole seconds, so 300000 becomes
        // "-period 300".
        String argv = args + " -period " + (measurePeriod / 1000);

        /* Construct the strings needed by the WebServerTest class */
        StringTokenizer argvTokenizer = new StringTokenizer(argv, " ");
        int numArgvTokens = argvTokenizer.countTokens();
        // The two extra slots hold "-hostIp" and the resolved address.
        String[] argvArray = new String[numArgvTokens + 2];

        for (int i = 0; i < numArgvTokens; i++) {
            argvArray[i] = argvTokenizer.nextToken();
        }

        int i;

        /* -port <port number> */
        for (i = 0; i < numArgvTokens; i++) {
            // The match is case-sensitive here, although WebServerTest ignores case. A "-port"
            // given as the last token throws.
            if (argvArray[i].equals("-port")) {
                portAddress = new String(argvArray[i + 1]);
                break;
            }
        }

        /* portNo must be set the port number must be one of the args */
        if (portAddress == null) {
            retval = null;
        } else {
            /* -host <ip address or host name> */
            for (i = 0; i < numArgvTokens; i++) {
                if (argvArray[i].equals("-host")) {
                    hostAddress = argvArray[i + 1];
                    break;
                }
            }
            if (hostAddress == null) {
                retval = null;
            } else {
                /* 
                 *  Get the host IP address.
                 */
                if (!isIpAddress(hostAddress)) {
                    InetAddress addr;
                    try {
                        addr = InetAddress.getByName(hostAddress);
                    } catch (UnknownHostException e) {
                        tmpString = hostAddress + "is not a valid" + " Host Name or IpAddress ";
                        logToErrorFile("ERROR",
                                entity, tmpString);
                        return retval;
                    }
                    hostAddress = addr.getHostAddress();
                }
                argvArray[numArgvTokens] = "-hostIp";
                argvArray[numArgvTokens + 1] = hostAddress;
                /* 
                 *  Create the WebServerTest object and return it to 
                 *  the run method.
                 */
                testObject = new WebServerTest(argvArray);
                // host and port are what the multi-port check in run compares against.
                testObject.host = hostAddress;
                testObject.port = portAddress;
                retval = testObject;
            }
        }
        return retval;
    }

    /**      
     * run() - involves three tasks<UL>
     * <LI> intialize the entity
     * <LI> execute the tests in the entity array
     * <LI> outputs the results
     * </UL>
     */
    public void run() {

        long startTime = -1;

        /* initialize the tester */
        initializeEgTester();

        reinitOnMeasurePeriodChange = true;


        /* Enter the while(true) loop that will drive this thread */
        while (true) {
            ArrayList resultsVector = new ArrayList();

            //Checks whether there are changes to be made in the tests list of the tester 
            tests = updateTester(tests);
            /* if the tests are null the tester stops */
            if (tests == null) {
                System.out.println(entity + ": STOPPING TESTER!");
                return;
            }
            checkForUniqueTests(tests);
            /* Run all the tests in the test array and format output into one big string array */
            for (int act = 0; act < tests.length; act++) {
                if (tests[act] != null) {

                    /* Only tests marked valid are executed and reported. */
                    if (tests[act].isValid) {

                        /* Execute the basic test */
                        if (!tests[act].executeTest()) {
                            logToErrorFile("ERROR",
                                    entity, tests[act].errorMsg);
                        }
                        /* Process the results hastable of the basic test
                         * and report these values for this test
                         */
                        Enumeration serviceNames = tests[act].results.keys();
                        while (serviceNames.hasMoreElements()) {
                            String temp = (String) serviceNames.nextElement();
                            EgResultSet resultData = (EgResultSet) tests[act].results.get(temp);

                            String[] siteAndInfo = getSiteAndInfo(resultData.index);

                            if (siteAndInfo == null) {
                                continue; //Invalid Site and Info
                            }
                            // Line layout: reporting name, port, site, info, measurement host and
                            // time, then a value and threshold state pair for each field.
                            String initialInfo =
                                    tests[act].reportingName + "\t" +
                                    tests[act].portNo + "\t" +
                                    siteAndInfo[0] + "\t" +
                                    siteAndInfo[1] + "\t" +
                                    tests[act].measurementHost + "\t" +
                                    tests[act].testDateAndTime;
                            String valString = new String("");

                            for (int index = 0; index < resultData.values.length; index++) {
                                valString += "\t" + resultData.values[index] +
                                        "\t" + resultData.thresholds[index].state;
                            }

                            /* Add this set of data to the results vector */
                            resultsVector.add(initialInfo + valString);

                            /* Now, check the current test to see if 
                             * it is a multi-port test.  If so report 
                             * the same values as the current port for
                             * the other ports.
                             */
                            for (int j = 0; j < tests.length; j++) {
                                // Only tests not marked valid, which are never executed, borrow
                                // another test's values, and only when both their host and port
                                // are set.
                                if ((tests[j] != null) &&
                                        (!tests[j].isValid) &&
                                        (j != act)) {
                                    if ((((WebServerTest) tests[j]).host != null) &&
                                            (((WebServerTest) tests[j]).port != null) &&
                                            (isMultiPortServer(((WebServerTest) tests[j]).host,
                                            ((WebServerTest) tests[j]).port,
                                            (WebAdapterTest) tests[act]))) {

                                        initialInfo =
                                                tests[j].reportingName + "\t" +
                                                ((WebServerTest) tests[j]).port + "\t" +
                                                siteAndInfo[0] + "\t" +
                                                siteAndInfo[1] + "\t" +
                                                tests[j].measurementHost + "\t" +
                                                tests[act].testDateAndTime;
                                        /* Add this set of data to the results vector */
                                        resultsVector.add(initialInfo + valString);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            /* Convert the 'results' vector to a string array */
            String[] output = new String[resultsVector.size()];
            for (int i = 0; i < resultsVector.size(); i++) {
                output[i] = (String) resultsVector.get(i);
            }


            /* Report a set of results for each site */
            outputResults(output, mgrIp, mgrPortNo);
            // The next cycle starts one measurePeriod after results are sent.
            suspendTesterForPeriod(measurePeriod);
        }
    }
}
