/*
 * Reports nine activity measures for each server matched by a name filter built from the node name
 * with type webiserver: five current values read directly and four rates derived from cumulative
 * totals. Each call fetches one attribute table per server and keeps the whole result in prevHash.
 * The next call subtracts those previous totals from the current ones and divides by
 * timeSinceLastTest. On the first call prevHash is empty, so all four rates stay -5. From the
 * second call on, a server absent from the previous result is skipped and gets no measures for
 * that call.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

// This test reports the activity measures of the
// Web Intelligence servers of a node

public class BobiWISActvtTest extends BobiBase
{
    /**
     * Must equal the nine values added per server in debugComputeMeasures.
     */
    private static final int    WEB_INTELLIGENCE_SERVER_ACTIVITY_MEASURE_COUNT          = 9;
    private static final String SERVER_TYPE                                             = "webiserver";
    /**
     * The attribute result of the last call that returned data; its initial empty table makes the
     * first call report -5 for every rate. A call that gets no data does not replace it, so the
     * next successful call compares against the older result.
     */
    public Hashtable            prevHash                                                = new Hashtable();

    // Attribute names
    private static final String CURRENT_CLIENT_CALLS                                    = "Current number of client calls";
    private static final String TOTAL_CLIENT_CALLS                                      = "Total number of client calls";
    private static final String CURRENT_TASKS                                           = "Current number of tasks";
    private static final String TOTAL_NO_OF_TASKS                                       = "Total number of tasks";
    private static final String ACTIVE_SESSIONS                                         = "Current number of active sessions";
    private static final String CURRENT_SESSIONS                                        = "Current number of sessions";
    private static final String TOTAL_SESSIONS                                          = "Total number of sessions";
    private static final String TIMED_OUT_SESSIONS                                      = "Number of sessions timeout";
    private static final String NO_OF_USERS                                             = "Number of users";

    // list of all the attributes
    private static final ArrayList  attrArrayList = new ArrayList();

    /**
     * Total client calls, total tasks, total sessions and timed-out sessions are requested only to
     * derive rates; they are not reported themselves.
     */
    static
    {
        attrArrayList.add(CURRENT_CLIENT_CALLS);
        attrArrayList.add(TOTAL_CLIENT_CALLS);
        attrArrayList.add(CURRENT_TASKS);
        attrArrayList.add(TOTAL_NO_OF_TASKS);
        attrArrayList.add(ACTIVE_SESSIONS);
        attrArrayList.add(CURRENT_SESSIONS);
        attrArrayList.add(TOTAL_SESSIONS);
        attrArrayList.add(TIMED_OUT_SESSIONS);
        attrArrayList.add(NO_OF_USERS);
    }

    // constructor
    public BobiWISActvtTest(String[] args)
    {
        super(args);
        setMeasureCount(WEB_INTELLIGENCE_SERVER_ACTIVITY_MEASURE_COUNT);
        isDynamicInfoTest = true;

    } // end of the constructor

    // computes the measures of all servers; a test run does not report them
    public void debugComputeMeasures(Hashtable data, boolean isTestRun)
    {
        Enumeration serverNames;
        String serverName;
        ArrayList measureArrayList = new ArrayList();
        double currClientCallValue = -5;
        double proClientCallValue = -5;
        double currTasksValue = -5;
        double proTaskExecutionRateValue = -5;
        double activeSessionValue = -5;
        double currSessionValue = -5;
        double proSessionCreationRateValue = -5;
        double proSessionTimeOutRateValue = -5;
        double currUsersValue = -5;
        Hashtable hash = null;

        // For node "n1" the filter becomes Servers:name=n1*,type=webiserver.
        printOut("Node name :"+nodeName);

        // query filter for all the servers
        String queryFilter = "Servers:name=" + nodeName + "*,type=" + SERVER_TYPE;

        printOut("Query Filter :"+queryFilter);

        // getting all the attributes for this query
        hash = getAttrs(queryFilter, attrArrayList);

        // No data only logs a warning; prevHash keeps its old value because the assignment at the
        // end is inside the else branch.
        if (hash == null || hash.size() == 0 || hash.isEmpty())
        {
            logToErrorFile("WARNING", reportingName + ":" + entity,
                           "Attributes data hashtable value is null");
        }
        else
        {
            serverNames = hash.keys();

            // loop for each server
            while (serverNames.hasMoreElements())
            {
                // A new list per server, so the values of one server never mix with another's.
                measureArrayList = new ArrayList();
                serverName = (String) serverNames.nextElement();
                printOut("Info  :"+serverName);

                Hashtable restOfData = (Hashtable) hash.get(serverName);

                // the rates stay -5 unless they can be computed from the previous values
                proClientCallValue = -5;
                proTaskExecutionRateValue = -5;
                proSessionCreationRateValue = -5;
                proSessionTimeOutRateValue = -5;

                // getting values
                currClientCallValue = getHashtableData(restOfData, CURRENT_CLIENT_CALLS);
                // Current values are read straight from the server's table and reported as they
                // are.
                currTasksValue = getHashtableData(restOfData, CURRENT_TASKS);
                activeSessionValue = getHashtableData(restOfData, ACTIVE_SESSIONS);
                currSessionValue = getHashtableData(restOfData, CURRENT_SESSIONS);
                currUsersValue = getHashtableData(restOfData, NO_OF_USERS);

                // getting previous iteration values
                if (prevHash != null && prevHash.size() > 0 && !prevHash.isEmpty())
                {
                    // Previous totals are looked up by the same server name, so a server that was
                    // not in the previous result has no entry here.
                    Hashtable prevRestOfData = (Hashtable)prevHash.get(serverName);
                    // a server without previous or current data is skipped
                    if (prevRestOfData == null || prevRestOfData.size() == 0
                         || prevRestOfData.isEmpty() || restOfData == null
                         || restOfData.size() == 0 || restOfData.isEmpty())
                    {
                        // Skips building the measure list, so this server is not reported in this
                        // call even though its current values were read.
                        continue;
                    }

                    // Each rate uses the current and previous value of the same cumulative
                    // attribute.
                    double currTotalClientCall = getHashtableData(restOfData,
                                                                  TOTAL_CLIENT_CALLS);
                    double prevTotalClientCall = getHashtableData(prevRestOfData,
                                                                  TOTAL_CLIENT_CALLS);
                    double currTotalNoOfTasks = getHashtableData(restOfData,
                                                                 TOTAL_NO_OF_TASKS);
                    double prevTotalNoOfTasks = getHashtableData(prevRestOfData,
                                                                 TOTAL_NO_OF_TASKS);
                    double currTotalSessions = getHashtableData(restOfData,
                                                                TOTAL_SESSIONS);
                    double prevTotalSessions = getHashtableData(prevRestOfData,
                                                                TOTAL_SESSIONS);
                    double currTimedOutSessions = getHashtableData(restOfData,
                                                                   TIMED_OUT_SESSIONS);
                    double prevTimedOutSessions = getHashtableData(prevRestOfData,
                                                                   TIMED_OUT_SESSIONS);
                    // In a test run the elapsed time is forced to 1, so each rate equals the raw
                    // difference.
                    if (isTestRun)
                        timeSinceLastTest = 1;

                    // measure 2 : Client Call Rate
                    double totalClientCall = currTotalClientCall - prevTotalClientCall;
                    // A drop in the total, for example from 500 to 20, leaves the rate at -5
                    // instead of reporting a negative rate.
                    if ((totalClientCall < 0))
                    {
                        totalClientCall = -5;
                        proClientCallValue = -5;
                    }
                    else
                    {
                        // Example: totals 1200 and then 1500 with timeSinceLastTest 60 give 300 /
                        // 60 = 5.0; unlike the other three rates, this value is not passed through
                        // roundDouble.
                        proClientCallValue = totalClientCall / timeSinceLastTest;
                    }
                    double totalNoOfTasks = currTotalNoOfTasks - prevTotalNoOfTasks;
                    // Tasks follow the same rule as client calls, and the result is then passed to
                    // roundDouble with 2.
                    if ((totalNoOfTasks < 0))
                    {
                        totalNoOfTasks = -5;
                        proTaskExecutionRateValue = -5;
                    }
                    else
                    {
                        // Example: 100 new tasks over 30 gives 3.333..., which is then given to
                        // roundDouble(..., 2).
                        proTaskExecutionRateValue = totalNoOfTasks /  timeSinceLastTest;
                        proTaskExecutionRateValue = roundDouble(proTaskExecutionRateValue,2);
                    }
                    // Session creation rate comes from the difference in total sessions; a
                    // negative difference keeps -5.
                    double totalTotalSessions = currTotalSessions - prevTotalSessions;
                    if ((totalTotalSessions < 0))
                    {
                        totalTotalSessions = -5;
                        proSessionCreationRateValue = -5;
                    }
                    else
                    {
                        proSessionCreationRateValue = totalTotalSessions /  timeSinceLastTest;
                        proSessionCreationRateValue = roundDouble(proSessionCreationRateValue, 2);
                    }
                    // Session time-out rate comes from the difference in timed-out sessions; for
                    // example, 10 then 13 over 60 gives 0.05 before rounding.
                    double totalTimedOutSessions = currTimedOutSessions - prevTimedOutSessions;
                    if ((totalTimedOutSessions < 0))
                    {
                        totalTimedOutSessions = -5;
                        proSessionTimeOutRateValue = -5;
                    }
                    else
                    {
                        proSessionTimeOutRateValue = totalTimedOutSessions /  timeSinceLastTest;
                        proSessionTimeOutRateValue = roundDouble(proSessionTimeOutRateValue, 2);
                    }

                    // Prints the inputs and results of the rate step in test or debug mode.
                    if (isTestRun || debug)
                    {
                        printOut("currTotalClientCall  :"+currTotalClientCall);
                        printOut("prevTotalClientCall  :"+prevTotalClientCall);
                        printOut("currTotalNoOfTasks  :"+currTotalNoOfTasks);
                        printOut("prevTotalNoOfTasks  :"+prevTotalNoOfTasks);
                        printOut("currTotalSessions  :"+currTotalSessions);
                        printOut("prevTotalSessions  :"+prevTotalSessions);
                        printOut("currTimedOutSessions :"+currTimedOutSessions);
                        printOut("prevTimedOutSessions  :"+prevTimedOutSessions);
                        printOut("totalClientCall  :"+totalClientCall);
                        printOut("totalNoOfTasks  :"+totalNoOfTasks);
                        printOut("totalTotalSessions :"+totalTotalSessions);
                        printOut("totalTimedOutSessions  :"+totalTimedOutSessions);
                        printOut("clientCallsRate :"+proClientCallValue);
                        printOut("taskExecutionRate :"+proTaskExecutionRateValue);
                        printOut("sessionCreationRate :"+proSessionCreationRateValue);
                        printOut("sessionTimeOutRate   :"+proSessionTimeOutRateValue);
                    }
                }

                // adding the values to the array list
                measureArrayList.add(new Double(currClientCallValue));
                // Together with the line above, the list holds, in order: current calls, call
                // rate, current tasks, task rate, active sessions, current sessions, session
                // creation rate, session time-out rate and users.
                measureArrayList.add(new Double(proClientCallValue));
                measureArrayList.add(new Double(currTasksValue));
                measureArrayList.add(new Double(proTaskExecutionRateValue));
                measureArrayList.add(new Double(activeSessionValue));
                measureArrayList.add(new Double(currSessionValue));
                measureArrayList.add(new Double(proSessionCreationRateValue));
                measureArrayList.add(new Double(proSessionTimeOutRateValue));
                measureArrayList.add(new Double(currUsersValue));
                // Test runs print the list but do not add it.
                printOut("Info :"+serverName+  "  MeasureArrayList  :"+measureArrayList);
                // adding the new array list to the outer hash table
                if (isTestRun == false)
                    addNewMeasure(serverName, measureArrayList);
            } // end of hash loop for each server
            // The whole current result becomes the baseline for the next call, including servers
            // skipped in this call.
            prevHash = hash;
        }
    }

    public void computeMeasures(Hashtable hashtable){
        debugComputeMeasures(hashtable, false);
    }

    // test main function
    public static void main(String[] args)
    {
        BobiWISActvtTest egt = new BobiWISActvtTest(args);
        // Three test runs five seconds apart; from the second run on, rates are computed with
        // timeSinceLastTest forced to 1.
        int n=3;
        for (int i=0;i<n;i++){
            egt.debugComputeMeasures(new Hashtable(), true);
            try {
                // A 5*1000 ms pause between runs lets the totals change before the next read.
                Thread.sleep(5*1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    } // end of main

}
