/*
 * Builds web-site measurement tests from command strings, runs them each measure period and sends
 * one tab-separated line per monitored site to the manager. startTester turns each command into a
 * test through generateTest, which needs -host and -port and adds the resolved address, then calls
 * start. run reloads the topology's site list when it changes and executes every valid test. It
 * keeps only results whose site is in the topology and mapped to that server and port, and also
 * copies results onto other tests that isMultiPortServer matches. The two Hashtables cache
 * topology lookups and are thrown away whenever the topology reports an update.
 */
import com.eg.EgAgentTopoInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class WebSiteTester extends WebAdapterTester {

    private boolean debug = false;
    /**
     * Cache from "reportingName:port" to the sites mapped to that server; it is replaced with an
     * empty table at the start of run and on each topology update.
     */
    private Hashtable serverSiteMapping = new Hashtable();
    /**
     * Holds only names found in the topology's site list; names not found are never stored, so
     * they are looked up again on every call.
     */
    private Hashtable validWebSites = new Hashtable();

    private EgAgentTopoInfo topoInfo = new EgAgentTopoInfo("agent");


    public WebSiteTester(ThreadGroup tg, String entity, EgMainAgent parent,
                         String mgrIp, String mgrPortNo,
                         Long startTime) {

        super(tg, entity, "WebSiteTest", parent);
        this.mgrIp = mgrIp;
        this.mgrPortNo = mgrPortNo;

    }

    public void startTester(String tests[], Integer mp) {
        // store the measure period used when building each test command
        this.measurePeriod = mp;
        // An entry stays null where generateTest rejected a command; run skips those entries.
        this.tests =  new WebSiteTest[tests.length];

        for (int i = 0; i < tests.length; i++) {
            this.tests[i] = generateTest(tests[i]);
        }
        start();
    }

    public EgTest generateTest(String command) {
        EgTest gball = null;
        // measurePeriod is in milliseconds and the test takes seconds, so 300000 becomes "-period
        // 300"; the tokenizer splits on single spaces only.
        String testCmd = new String(command + " -period " + (this.measurePeriod.intValue()/1000));
        StringTokenizer st = new StringTokenizer(testCmd, " ");
        int n = st.countTokens();
        // Two extra slots hold the "-hostIp" option and its value, added after resolution; "-host
        // web1 -port 80" plus the period gives n=6 and an array of 8.
        String[] cmd = new String[n+2];
        for (int i=0; i<n; i++)
            cmd[i] = st.nextToken();

        boolean check=true;
        String host = null, port = null;
        // Only the first -port is used, and its value is the token that follows it.
        for(int i=0; i<n; i++)
            if (cmd[i].equals("-port")) {
                port = new String(cmd[i+1]);
                check = false;
                break;
            }
        // A command without -port yields no test.
        if (check) return null;
        check = true;
        for(int i=0; i<n; i++)
            if (cmd[i].equals("-host")) {
                host = cmd[i+1];
                check = false;
                break;
            }
        if (check) return null;

        String hostIp = null;
        // Host names are resolved once here, so a later DNS change is not seen until the test is
        // built again; a name that cannot be resolved is logged and the command is dropped.
        if (!isIpAddress(host)) {
            InetAddress ia = null;

            try {
                ia = InetAddress.getByName(host);
            } catch (UnknownHostException e) {
                logToErrorFile("ERROR", entity,
                               host + " is not valid" + " Host Name or IpAddress ");
                return null;
            }
            hostIp = ia.getHostAddress();
        } else
            hostIp = host;

        cmd[n] = "-hostIp";
        cmd[n+1] = hostIp;
        // host is set to the resolved address rather than the given name, and that address is what
        // the multi-port check in run passes on.
        gball = new WebSiteTest(cmd);
        ((WebSiteTest)gball).host = hostIp;
        ((WebSiteTest)gball).port = port;

        return gball;
    }

    public void run() {
        String webSites[] = null;
        boolean canRun = true;

        long timeToSuspend = -1L;
        webSites = topoInfo.getWebSites();
        if(webSites == null || webSites.length == 0) {
            canRun = false;
        }
        // Only whether the list is empty matters here; the array itself is dropped and later
        // lookups go through the caches.
        webSites = null;
        validWebSites = new Hashtable();
        serverSiteMapping = new Hashtable();

        // Initialize tests
        initializeEgTester();
        reinitOnMeasurePeriodChange = true;

        // this list is going to be used to manange reread way of
        // getting information from the box.
        ArrayList reportingName = new ArrayList();
        ArrayList reportingNameO = new ArrayList();

        // now we are getting into loop
        while(true) {
            // updateTester may replace the test array; a null return ends the loop and the thread.
            tests = updateTester(tests);
            if (tests == null) {
                System.out.println(entity + ": STOPPING TESTER!");
                return;
            }

            // On a topology change both caches are cleared, so site validity and server mappings
            // are read fresh.
            if (topoInfo.checkForUpdate()) {
                webSites = topoInfo.getWebSites();
                if(webSites == null || webSites.length == 0) {
                    canRun = false;
                } else
                    canRun = true;

                webSites = null;
                validWebSites = new Hashtable();
                serverSiteMapping = new Hashtable();
            }

            // check => if no webSites list
            if (!canRun) {
                suspendTesterForPeriod(measurePeriod);
            } else {
                checkForUniqueTests(tests);

                ArrayList result = new ArrayList();

                // Set holder for the next test execution
                reportingNameO = reportingName;
                reportingName = new ArrayList();

                // recreate structure for reporting names
                for (int k=0; k<tests.length; k++) {
                    if (tests[k] == null) continue;
                    if (!reportingName.contains(tests[k].reportingName)) {
                        reportingName.add(tests[k].reportingName);
                    }
                }

                int i, j;
                String output = null;
                // reread is OR-ed into each test below, so once it is set on a test it stays set
                // unless the test clears it itself.
                boolean reread = isDiff(reportingName, reportingNameO);

                // go through the test section
                for (i=0; i<tests.length; i++) {
                    if (tests[i] == null) continue;
                    if (!(tests[i]).isValid ) continue;


                    // Reseting test fields and executing the test
                    ((WebSiteTest)tests[i]).reportingNames = reportingName;
                    ((WebSiteTest)tests[i]).reread |= reread;
                    // this executes the actual test.
                    if (!tests[i].executeTest())
                        logToErrorFile("ERROR", entity, tests[i].errorMsg);

                    // getSiteAndInfo splits each result's index into a site name and extra info;
                    // results with no site are skipped, and results for sites missing from the
                    // topology are removed from the test's table.
                    Enumeration keys = tests[i].results.keys();
                    String thisOne = null;
                    while(keys.hasMoreElements()) {
                        thisOne = (String)keys.nextElement();
                        EgResultSet rs = (EgResultSet)tests[i].results.get(thisOne);
                        String[] _tmp = getSiteAndInfo( rs.index );
                        if (_tmp == null || _tmp.length == 0) continue;
                        if (!isWebSiteValid(_tmp[0])) {
                            tests[i].results.remove(thisOne);
                            continue;
                        }

                        // Set most of the stuff that we need
                        output = tests[i].reportingName + "\t" + tests[i].portNo
                            + "\t" + _tmp[0] + "\t" + _tmp[1]
                            + "\t" + tests[i].measurementHost + "\t" + tests[i].testDateAndTime;
                        String output2 = "";
                        for (j=0; j < rs.values.length; j++) {
                            output2 += "\t" +rs.values[j] + "\t" + rs.thresholds[j].state;
                        }

                        output += output2;

                        String key = tests[i].reportingName + ":"
                            + tests[i].portNo;

                        // The line is reported only when the topology maps this site to this
                        // test's reportingName:portNo key.
                        if ( isWebSiteInList( getWebSitesForServer( key ), _tmp[0] ) ) {
                            result.add(output);
                        }

                        // now check for the multiple ports:
                        for (int k=0; k<tests.length; k++) {
                            if (tests[k] == null) continue;
                            if (k == i) continue;
                            if ((tests[k]).isValid) continue;
                            if (((WebSiteTest)tests[k]).host == null ||
                                ((WebSiteTest)tests[k]).port == null) continue;
                            if (isMultiPortServer(((WebSiteTest)tests[k]).host,
                                                  ((WebSiteTest)tests[k]).port,
                                                  (WebSiteTest)tests[i])) {
                                key = tests[k].reportingName + ":" + ((WebSiteTest)tests[k]).port;
                                if ( !isWebSiteInList( getWebSitesForServer( key ), _tmp[0] ) ) continue;

                                String s =  tests[k].reportingName
                                    + "\t" + ((WebSiteTest)tests[k]).port
                                    + "\t" + _tmp[0] + "\t" + _tmp[1]
                                    + "\t" + tests[k].measurementHost + "\t"
                                    + tests[i].testDateAndTime;

                                s = s + output2;
                                result.add(s);
                            }
                        }
                    }

                } // end of for

                // All lines from every test go to the manager in one call, and then the thread
                // sleeps for one measure period.
                String[] str = new String[result.size()];
                for (i=0; i<result.size(); i++)
                    str[i] = (String)result.get(i);

                outputResults(str, mgrIp, mgrPortNo);

                suspendTesterForPeriod(measurePeriod);
            } // end of canRun
        }

    }

    /**
     * Exact, case-sensitive match; a null list means no mapping and gives false.
     */
    private boolean isWebSiteInList( String[] webSites, String site ) {
        if ( webSites == null ) return false;
        for (int i=0; i<webSites.length; i++) {
            if ( webSites[ i ].equals( site ) ) {
                return true;
            }
        }
        return false;
    }

    private boolean isWebSiteValid( String name )  {
        if ( validWebSites.containsKey( name ) ) return true;
        String[] webSites = topoInfo.getWebSites();
        if(webSites == null || webSites.length == 0) {
            return false;
        }
        for (int i=0; i<webSites.length; i++) {
            if ( webSites[i].equals( name )) {
                validWebSites.put( name, new Boolean(true));
                return true;
            }
        }
        return false;
    }

    /**
     * Lookups are cached per "reportingName:port" key, a null answer as an empty list, until run
     * resets the map on a topology update.
     */
    public String[] getWebSitesForServer( String portName ) {
        // A first lookup returns the topology's answer unchanged, possibly null, while later hits
        // return the cached empty array; isWebSiteInList treats both as no sites.
        if (serverSiteMapping.containsKey( portName ) ) {
            return (String[])serverSiteMapping.get(portName);
        } else {
            String[] tmp = topoInfo.getWebSitesForServer(portName);
            serverSiteMapping.put( portName, tmp == null ? new String[0] : tmp );
            return tmp;
        }
    }

    /**
     * Compares the lists as sets: equal sizes and each element found in the other, so [a, b] and
     * [b, a] count as equal; two nulls are equal, and one null is not.
     */
    private boolean isDiff(ArrayList r, ArrayList o) {
        if (r == null && o == null) return false;
        if (r == null || o == null) return true;
        if (r.size() != o.size()) return true;

        for (int i=0; i<r.size(); i++) {
            if (!o.contains((String)r.get(i))) return true;
        }
        for (int i=0; i<o.size(); i++) {
            if (!r.contains((String)o.get(i))) return true;
        }
        return false;
    }

}
