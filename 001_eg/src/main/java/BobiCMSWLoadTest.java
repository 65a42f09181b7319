/*
 * Collects workload figures for every server that the filter on the node name and type "cms"
 * returns, and reports nine values per server. debugComputeMeasures fetches attributes through
 * getAttrs and reads six gauges directly. It turns three cumulative counters (commits, queries,
 * logons) into rates by subtracting the snapshot that the previous call kept in prevHash. Because
 * prevHash is replaced at the end of each pass that returns data, calls must run in sequence on
 * one instance, and the first pass reports -5 for the three rates. computeMeasures runs the pass
 * for real, and main repeats it in dry-run mode every ten seconds.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class BobiCMSWLoadTest extends BobiBase {

    /**
     * Must equal the number of values added to MeasureArrayList for each server, which is also the
     * size of attrArrayList.
     */
    private static final int CENTRAL_MANAGEMENT_SERVER_WORKLOAD_MEASURE_COUNT = 9;
    private static final String SERVER_TYPE = "cms";
    /**
     * Attribute snapshot from the previous pass, keyed by server name; the commit, query and logon
     * rates are deltas against it, so this state carries over between calls.
     */
    public Hashtable prevHash = new Hashtable();

    private static final String CONCURRENT_USERS =
            "Number of Sessions Established by Concurrent Users";

    private static final String NAMED_USERS =
            "Number of Sessions Established by Named Users";

    private static final String SERVER_SESSIONS =
            "Number of Sessions Established by Servers";

    private static final String ALL_USER_SESSIONS =
            "Number of Sessions Established by All Users";

    private static final String AVERAGE_COMMIT_RESPONSE_TIME =
            "Average Commit Response Time Since Startup _msec_";

    private static final String AVERAGE_QUERY_RESPONSE_TIME =
            "Average Query Response Time Since Startup _msec_";

    private static final String COMMITS =
            "Number of Commits Since Startup";

    private static final String QUERIES =
            "Number of Queries Since Startup";

    private static final String LOGONS =
            "Number of User Logons Since Startup";

    /**
     * Attribute names passed to getAttrs; the index comments give each name's position, and the
     * measure list is filled in the same order.
     */
    private static final ArrayList attrArrayList = new ArrayList();

    static {
        attrArrayList.add(CONCURRENT_USERS); // 0
        attrArrayList.add(NAMED_USERS); // 1
        attrArrayList.add(SERVER_SESSIONS); // 2
        attrArrayList.add(ALL_USER_SESSIONS); // 3
        attrArrayList.add(AVERAGE_COMMIT_RESPONSE_TIME); // 4
        attrArrayList.add(AVERAGE_QUERY_RESPONSE_TIME); // 5
        attrArrayList.add(COMMITS); // 6
        attrArrayList.add(QUERIES); // 7
        attrArrayList.add(LOGONS); // 8
    } // static


    /**
     * Constructor
     */

    public BobiCMSWLoadTest(String Args[]) {

        super(Args);
        setMeasureCount(CENTRAL_MANAGEMENT_SERVER_WORKLOAD_MEASURE_COUNT);
        isDynamicInfoTest = true;

    } // BobiCMSWLoadTest()


    /**
     * compute measures technical so that computemeasures can be called
     * directly from main
     */

    public void debugComputeMeasures(Hashtable params, boolean dryRun) {

        String queryFilter = null;
        Hashtable attrs = null;
        Enumeration atKeys = null;
        ArrayList MeasureArrayList = new ArrayList();
        String attKey = null;
        Hashtable attrData = null;
        // The three rates start at -5, so a pass with no previous snapshot reports -5 for them;
        // the same value replaces negative rates below.
        double cu, nu, so, tu, acrt, aqrt, com, que, log, coms, ques, logs, comr = -5, quer = -5, logr = -5;

        printOut("Node name :" + nodeName);
        // Filter built as "Servers:name=<node>*,type=cms", e.g. node hostA gives
        // "Servers:name=hostA*,type=cms".
        queryFilter = "Servers:name=" + nodeName + "*" + ",type=" + SERVER_TYPE;
        printOut("Query Filter :" + queryFilter);
        attrs = getAttrs(queryFilter, attrArrayList);

        // Each key of attrs is a server name and each value is that server's own attribute table;
        // a null or empty result skips the pass, logs a warning and leaves prevHash unchanged.
        if (attrs != null && !(attrs.size() == 0) && !(attrs.isEmpty())) {
            atKeys = attrs.keys();
            while (atKeys.hasMoreElements()) {

                // A fresh list per server, so no row is shared between addNewMeasure calls.
                MeasureArrayList = new ArrayList();
                attKey = (String) atKeys.nextElement();
                printOut("Info  :" + attKey);

                attrData = (Hashtable) attrs.get(attKey);

                cu = getHashtableData(attrData, CONCURRENT_USERS);
                nu = getHashtableData(attrData, NAMED_USERS);
                so = getHashtableData(attrData, SERVER_SESSIONS);
                tu = getHashtableData(attrData, ALL_USER_SESSIONS);
                acrt = getHashtableData(attrData, AVERAGE_COMMIT_RESPONSE_TIME);
                aqrt = getHashtableData(attrData, AVERAGE_QUERY_RESPONSE_TIME);
                // With no previous snapshot (the first pass), the rates keep their -5 values while
                // the gauges are still reported.
                if (prevHash == null || prevHash.size() <= 0 || prevHash.isEmpty()) {
                } else {
                    Hashtable prevAttrData = (Hashtable) prevHash.get(attKey);
                    // A server missing from the previous snapshot is skipped entirely: continue
                    // bypasses both addNewMeasure and the reset at the end of the loop body.
                    if (prevAttrData == null || (prevAttrData.size() == 0) ||
                            (prevAttrData.isEmpty()) ||
                            attrData == null || attrData.size() == 0 ||
                            attrData.isEmpty()) {
                        continue;
                    } else {
                        coms = getHashtableData(attrData, COMMITS);
                        double prevComs = getHashtableData(prevAttrData, COMMITS);
                        ques = getHashtableData(attrData, QUERIES);
                        double prevQues = getHashtableData(prevAttrData, QUERIES);
                        logs = getHashtableData(attrData, LOGONS);
                        double prevLogs = getHashtableData(prevAttrData, LOGONS);
                        // Deltas of cumulative counters; e.g. 1260 commits now and 1200 before
                        // give com = 60.
                        com = coms - prevComs;
                        que = ques - prevQues;
                        log = logs - prevLogs;

                        // In dry runs the interval is forced to 1, so each rate equals its raw
                        // delta.
                        if (dryRun) {
                            timeSinceLastTest = 1;
                        }
                        if (debug) {
                            printOut("currCommits  :" + coms + " prevCommits  :" + prevComs + " commits :" + com);
                            printOut("currQueries  :" + ques + " prevQueries  :" + prevQues + " queries  :" + que);
                            printOut("currLogons  :" + logs + " prevLogons  :" + prevLogs + " logons   :" + log);
                        }
                        // Delta divided by timeSinceLastTest and rounded by roundDouble(..., 2);
                        // e.g. com = 60 with timeSinceLastTest 30 gives 2.0.
                        comr = roundDouble(com / timeSinceLastTest, 2);
                        quer = roundDouble(que / timeSinceLastTest, 2);
                        logr = roundDouble(log / timeSinceLastTest, 2);
                        // A negative delta, where the counter is lower than last time, is reported
                        // as -5 instead of as a negative rate.
                        if (comr < 0) {
                            comr = -5;
                        }
                        if (quer < 0) {
                            quer = -5;
                        }
                        if (logr < 0) {
                            logr = -5;
                        }

                        if (dryRun || debug) {
                            printOut("commitRate Rate  :" + comr + " queryRate   :" + quer + " logonRate   :" + logr);
                        }
                    }
                }

                // Order must match attrArrayList: six gauges, then the commit, query and logon
                // rates in the slots of the three counters.
                MeasureArrayList.add(new Double(cu));
                MeasureArrayList.add(new Double(nu));
                MeasureArrayList.add(new Double(so));
                MeasureArrayList.add(new Double(tu));
                MeasureArrayList.add(new Double(acrt));
                MeasureArrayList.add(new Double(aqrt));
                MeasureArrayList.add(new Double(comr));
                MeasureArrayList.add(new Double(quer));
                MeasureArrayList.add(new Double(logr));


                // Dry runs only print; nothing is handed to addNewMeasure.
                if (!dryRun) {
                    addNewMeasure(attKey, MeasureArrayList);
                }

                // Reset so no value carries into the next server's row; the rates in particular
                // fall back to -5.
                cu = nu = so = tu = acrt = aqrt = com = que = log = coms = ques = logs = comr = quer = logr = -5;

            } // while there is another row
            // The whole table becomes the baseline for the next call, including servers skipped in
            // this pass.
            prevHash = attrs;
        } else {
            logToErrorFile("WARNING",
                    reportingName + ":" + entity,
                    "Attributes data hashtable value is null");
        }

    } // debugComputeMeasures


    /**
     * compute measures within the deliveries' framework
     */

    public void computeMeasures(Hashtable params) {

        // Normal entry point: the same logic with dryRun false, so measures are added and the real
        // timeSinceLastTest is used.
        debugComputeMeasures(params, false);

    } // computeMeasures

    /**
     * this is the main driver for debugging
     */

    public static void main(String args[]) {

        Hashtable dd = new Hashtable();
        BobiCMSWLoadTest t = new BobiCMSWLoadTest(args);

        // Runs until the process is stopped; the ten-second sleep means later passes have a
        // snapshot to take deltas against.
        while (true) {
            t.debugComputeMeasures(dd, true);

            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    } // main

} // BobiCMSWLoadTest

// EOF
