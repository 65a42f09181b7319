/*
 * Reports seven performance values for each processing server that matches the node name, running
 * subDebugMeasures once for type "crproc" and once for "cr2013proc". Open jobs, average processing
 * time, queued requests and open connections are read as they are. Requests served, requests
 * failed and data transferred are cumulative, so each becomes a rate from its difference against
 * the previous pass. Each server type keeps its own baseline, prevHash1 or prevHash2, so one
 * type's servers are never compared with the other's. Measures are filed under "Regular/<server>"
 * or "Cr2013/<server>".
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class BobiCRPSPerfTest extends BobiBase {

    /**
     * Equals the seven values added per server in subDebugMeasures.
     */
    private static final int CRYSTAL_REPORTS_PROCESSING_SERVER_PERF_MEASURE_COUNT = 7;
    private static final String CR_SERVER_TYPE = "crproc";
    private static final String CR_2013_SERVER_TYPE = "cr2013proc";

    private static final String CR_SERVER_TYPE_SUB_TREE_PANEL_INFO = "Regular";
    private static final String CR_2013_SERVER_TYPE_SUB_TREE_PANEL_INFO = "Cr2013";

    /**
     * Previous snapshot for "crproc" servers; prevHash2 holds the one for any other type passed
     * in.
     */
    public Hashtable prevHash1 = new Hashtable();
    public Hashtable prevHash2 = new Hashtable();

    private static final String REQUESTS_SERVED = "Number of Requests Served";
    private static final String OPEN_JOPBS = "Number of Open Jobs";
    private static final String AVG_PROCESSING_TIME = "Average Processing Time _msec_";
    private static final String QUEUED_REQUESTS = "Number of Queued Requests";
    private static final String OPEN_CONNECTIONS = "Number of Open Connections";
    private static final String REQUESTS_FAILED = "Number of Requests Failed";
    private static final String DATA_TRANSFERRED = "Data Transferred _KB_";
    /**
     * Names requested from getAttrs; the measure list follows the same order, with the three
     * counters replaced by their rates.
     */
    private static final ArrayList attrArrayList = new ArrayList();

    static {
        attrArrayList.add(REQUESTS_SERVED); // 0
        attrArrayList.add(OPEN_JOPBS); // 1
        attrArrayList.add(AVG_PROCESSING_TIME); // 2
        attrArrayList.add(QUEUED_REQUESTS); // 3
        attrArrayList.add(OPEN_CONNECTIONS); // 4
        attrArrayList.add(REQUESTS_FAILED); // 5
        attrArrayList.add(DATA_TRANSFERRED); // 6 
    } // static


    /**
     * Constructor
     */

    public BobiCRPSPerfTest(String Args[]) {

        super(Args);
        setMeasureCount(CRYSTAL_REPORTS_PROCESSING_SERVER_PERF_MEASURE_COUNT);
        isDynamicInfoTest = true;

    } // BobiCRPSPerfTest()


    /**
     * compute measures technical so that computemeasures can be called
     * directly from main
     */

    public void debugComputeMeasures(Hashtable params, boolean dryRun) {
        // The two calls are independent: each queries its own type and updates only its own
        // baseline.
        subDebugMeasures(params, dryRun, CR_SERVER_TYPE, CR_SERVER_TYPE_SUB_TREE_PANEL_INFO);
        subDebugMeasures(params, dryRun, CR_2013_SERVER_TYPE, CR_2013_SERVER_TYPE_SUB_TREE_PANEL_INFO);
    }

    public void subDebugMeasures(Hashtable dd, boolean dryRun, String server_type, String sub_tree_panel_info) {

        String queryFilter = null;
        Hashtable attrs = null;
        Enumeration atKeys = null;
        ArrayList MeasureArrayList = new ArrayList();
        String attKey = null;
        Hashtable attrData = null;
        // The rate variables start at -5, which is what the first pass, with no baseline yet,
        // reports for them.
        double rereq, openjobs, avgproc, queuedreq, openconn, refrate = -5,
                transferrate = -5, failrate = -5, currServed, prevServed, currTransfer,
                prevTransfer, currFailed, prevFailed, toRate = -5;
        Hashtable prevHash = null;


        printOut("Node name :" + nodeName);
        queryFilter = "Servers:name=" + nodeName + "*" + ",type=" + server_type;
        printOut("Query Filter :" + queryFilter);
        attrs = getAttrs(queryFilter, attrArrayList);

        // Any type other than "crproc" (compared ignoring case) uses prevHash2.
        if (server_type.equalsIgnoreCase(CR_SERVER_TYPE)) {
            prevHash = this.prevHash1;
        } else {
            prevHash = this.prevHash2;
        }

        if (attrs != null && !(attrs.size() == 0) && !(attrs.isEmpty())) {
            atKeys = attrs.keys();
            while (atKeys.hasMoreElements()) {

                MeasureArrayList = new ArrayList();
                attKey = (String) atKeys.nextElement();
                printOut("Info  :" + attKey);

                attrData = (Hashtable) attrs.get(attKey);

                openjobs = getHashtableData(attrData, OPEN_JOPBS);
                avgproc = getHashtableData(attrData, AVG_PROCESSING_TIME);
                queuedreq = getHashtableData(attrData, QUEUED_REQUESTS);
                openconn = getHashtableData(attrData, OPEN_CONNECTIONS);
                // With an empty baseline the rates stay -5 and the gauges are still reported.
                if (prevHash == null || prevHash.size() <= 0 || prevHash.isEmpty()) {
                } else {
                    Hashtable prevAttrData = (Hashtable) prevHash.get(attKey);

                    printOut("");

                    // A server absent from the baseline is skipped; continue bypasses
                    // addNewMeasure and the reset below.
                    if (prevAttrData == null || (prevAttrData.size() == 0) ||
                            (prevAttrData.isEmpty()) ||
                            attrData == null || attrData.size() == 0 || attrData.isEmpty()) {
                        continue;
                    } else {

                        currServed = getHashtableData(attrData, REQUESTS_SERVED);
                        prevServed = getHashtableData(prevAttrData, REQUESTS_SERVED);
                        currFailed = getHashtableData(attrData, REQUESTS_FAILED);
                        prevFailed = getHashtableData(prevAttrData, REQUESTS_FAILED);
                        currTransfer = getHashtableData(attrData, DATA_TRANSFERRED);
                        prevTransfer = getHashtableData(prevAttrData, DATA_TRANSFERRED);
                        // failrate and transferrate hold raw deltas here and are turned into rates
                        // in place below; e.g. 500 served now and 440 before give rereq = 60.
                        rereq = currServed - prevServed;
                        failrate = currFailed - prevFailed;
                        transferrate = currTransfer - prevTransfer;

                        // In dry runs the interval is forced to 1, so each rate equals its delta.
                        if (dryRun) {
                            timeSinceLastTest = 1;
                        }
                        if (debug) {
                            printOut("currRequestServed  :" + currServed);
                            printOut("prevRequestServed  :" + prevServed);
                            printOut("currRequestFailed  :" + currFailed);
                            printOut("prevRequestFailed  :" + prevFailed);
                            printOut("currDataTransferred  :" + currTransfer);
                            printOut("prevDataTransferred :" + prevTransfer);
                            printOut("requestedServed  :" + rereq);
                            printOut("requestFailed :" + failrate);
                            printOut("dataTransferred  :" + transferrate);
                        }

                        // A negative delta reports -5; otherwise the delta is divided by
                        // timeSinceLastTest and rounded by roundDouble(..., 2), e.g. 60 over 30
                        // gives 2.0.
                        if (rereq < 0) {
                            toRate = -5;
                            refrate = -5;
                        } else {
                            refrate = roundDouble(rereq / timeSinceLastTest, 2);
                        }

                        if (failrate < 0) {
                            toRate = -5;
                            failrate = -5;
                        } else {
                            failrate = roundDouble(failrate / timeSinceLastTest, 2);
                        }

                        if (transferrate < 0) {
                            toRate = -5;
                            transferrate = -5;
                        } else {
                            transferrate = roundDouble(transferrate / timeSinceLastTest, 2);
                        }

                        if (dryRun || debug) {
                            printOut("requestServedRate :" + refrate);
                            printOut("requestFailureRate :" + failrate);
                            printOut("dataTransferRateKB   :" + transferrate);
                        }
                    }
                }

                // Positions mirror attrArrayList indices 0 to 6.
                MeasureArrayList.add(new Double(refrate));
                MeasureArrayList.add(new Double(openjobs));
                MeasureArrayList.add(new Double(avgproc));
                MeasureArrayList.add(new Double(queuedreq));
                MeasureArrayList.add(new Double(openconn));
                MeasureArrayList.add(new Double(failrate));
                MeasureArrayList.add(new Double(transferrate));


                // The prefix keeps servers of the two types apart, e.g. panel "Regular" and server
                // srv1 give "Regular/srv1".
                String attKeySubTread = sub_tree_panel_info + "/" + attKey;

                printOut("Info :" + attKeySubTread + "  MeasureArrayList  :" + MeasureArrayList);

                if (!dryRun) {
                    addNewMeasure(attKeySubTread, MeasureArrayList);
                }
                // Reset so the next server's row starts from -5 rather than from this server's
                // values.
                rereq = openjobs = avgproc = queuedreq = openconn = refrate =
                        transferrate = failrate = currServed = prevServed = currTransfer =
                        prevTransfer = currFailed = prevFailed = toRate = -5;

            } // while there is another row
            // Written back into the field for this type, because the local prevHash only refers to
            // it.
            if (server_type.equalsIgnoreCase(CR_SERVER_TYPE)) {
                this.prevHash1 = attrs;
            } else {
                this.prevHash2 = attrs;
            }
        } else {
            // The baseline for this type stays as it was when nothing is returned.
            logToErrorFile("WARNING",
                    reportingName + ":" + entity,
                    "Attributes data hashtable value is null");
        }

    } // subDebugMeasures


    /**
     * compute measures within the deliveries' framework
     */

    public void computeMeasures(Hashtable params) {

        debugComputeMeasures(params, false);

    } // computeMeasures

    /**
     * this is the main driver for debugging
     */

    public static void main(String args[]) {

        Hashtable dd = new Hashtable();
        BobiCRPSPerfTest t = new BobiCRPSPerfTest(args);
        // Three dry-run passes five seconds apart: the first prints gauges only, and the later two
        // also print deltas.
        final int iterations = 3;
        for (int i = 0; i < iterations; i++) {
            t.debugComputeMeasures(dd, true);
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    } // main

} // BobiCRPSPerfTest

// EOF
