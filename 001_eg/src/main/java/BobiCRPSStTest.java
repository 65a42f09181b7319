/*
 * Reports four status values for each processing server of type "crproc" and "cr2013proc": health
 * state, running state (converted by getServerRunningState), enabled state and busy threads. No
 * previous snapshot is kept, so each pass reads current values. When a server's health state is
 * below 2, a detailed diagnosis line made of its PID and object DLL name, joined by fieldSep, is
 * stored in crpServerHealthStHT. It is stored under the same "Regular/<server>" or
 * "Cr2013/<server>" key that the measures use, and BobiCRPSStTest_DD reads it from there. freeTest
 * replaces that table with an empty one.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class BobiCRPSStTest extends BobiBase {

    /**
     * Matches the four values added per server; PID and Object Dll Name are fetched only for
     * diagnosis.
     */
    private static final int CRYSTAL_REPORTS_PROCESSING_SERVER_STATUS_MEASURE_COUNT =
            4;

    private static final String CR_SERVER_TYPE = "crproc";
    private static final String CR_2013_SERVER_TYPE = "cr2013proc";

    private static final String CR_SERVER_TYPE_SUB_TREE_PANEL_INFO = "Regular";
    private static final String CR_2013_SERVER_TYPE_SUB_TREE_PANEL_INFO = "Cr2013";

    /**
     * Diagnosis lines keyed by panel/server, read by BobiCRPSStTest_DD through the test instance;
     * subDebugMeasures only adds or overwrites entries here.
     */
    public Hashtable crpServerHealthStHT = new Hashtable();

    // ArrayList always preserve the order in first in first out.
    private static final String HEALTH_STATE = "Health State";
    private static final String SERVER_RUNNING_STATE = "Server Running State";
    private static final String SERVER_ENABLED_STATE = "Server Enabled State";
    private static final String BUSY_SERVER_THREADS = "Busy Server Threads";
    private static final String PID = "PID";
    private static final String OBJECT_DLL_NAME = "Object Dll Name";
    private static final ArrayList attrArrayList = new ArrayList();

    /**
     * Shared by all instances; a length of 0 means the separator has not been fetched yet.
     */
    private static String fieldSep = new String("");
    /**
     * Lock object for the one-time separator fetch.
     */
    private static String syncLock = new String("x");

    static {
        attrArrayList.add(HEALTH_STATE); // 0
        attrArrayList.add(SERVER_RUNNING_STATE); // 1
        attrArrayList.add(SERVER_ENABLED_STATE); // 2
        attrArrayList.add(BUSY_SERVER_THREADS); // 3
        attrArrayList.add(PID); // 4
        attrArrayList.add(OBJECT_DLL_NAME); // 5
    } // static


    /**
     * Constructor
     */

    public BobiCRPSStTest(String Args[]) {

        super(Args);
        setMeasureCount(CRYSTAL_REPORTS_PROCESSING_SERVER_STATUS_MEASURE_COUNT);

        // fetch the detailed diagnosis field separator only once
        if (fieldSep.length() == 0) {
            // Checked again inside the lock, so two constructors that both pass the first check
            // fetch the separator only once.
            synchronized (syncLock) {
                if (fieldSep.length() == 0) {
                    fieldSep = new EgTesterInfo("agent").getDDSeparator1();
                }
            } // synchronized
        } // got the separator

    } // BobiCRPSStTest()


    /**
     * compute measures technical so that computemeasures can be called
     * directly from main
     */

    public void debugComputeMeasures(Hashtable params, boolean dryRun) {
        subDebugMeasures(params, dryRun, CR_SERVER_TYPE, CR_SERVER_TYPE_SUB_TREE_PANEL_INFO);
        subDebugMeasures(params, dryRun, CR_2013_SERVER_TYPE, CR_2013_SERVER_TYPE_SUB_TREE_PANEL_INFO);
    }

    public void subDebugMeasures(Hashtable dd, boolean dryRun, String server_type, String sub_tree_panel_info) {

        String queryFilter = null;
        Hashtable attrs = null;
        Enumeration atKeys = null;
        ArrayList MeasureArrayList = null;
        ArrayList DDArrayList = null;
        String attKey = null;
        Hashtable attrData = null;
        double status, state, enabled, busyThreads, pid;
        status = state = enabled = busyThreads = pid = -5;
        String ddString = null; // detailed diagnosis line

        printOut("Node name :" + nodeName);
        queryFilter = "Servers:name=" + nodeName + "*" + ",type=" + server_type;
        printOut("Query Filter :" + queryFilter);
        attrs = getAttrs(queryFilter, attrArrayList);
        if (attrs != null && !(attrs.size() == 0) && !(attrs.isEmpty())) {
            atKeys = attrs.keys();
            while (atKeys.hasMoreElements()) {
                ddString = null;
                MeasureArrayList = new ArrayList();
                attKey = (String) atKeys.nextElement();
                printOut("Info :" + attKey);
                attrData = (Hashtable) attrs.get(attKey);
                status = getHashtableData(attrData, HEALTH_STATE);
                state = getHashtableData(attrData, SERVER_RUNNING_STATE);
                // The raw running state is converted before it is reported.
                state = getServerRunningState(state);
                enabled = getHashtableData(attrData, SERVER_ENABLED_STATE);
                busyThreads = getHashtableData(attrData, BUSY_SERVER_THREADS);
                MeasureArrayList.add(new Double(status));
                MeasureArrayList.add(new Double(state));
                MeasureArrayList.add(new Double(enabled));
                MeasureArrayList.add(new Double(busyThreads));
                String attKeySubTread = sub_tree_panel_info + "/" + attKey;
                // e.g. status 1 builds a diagnosis line; status 2 or higher leaves ddString null
                // and stores nothing.
                if (status < 2) {// collect diagnosis details for low health states
                    pid = getHashtableData(attrData, PID);
                    String objectDLLName = getHashtableDataForDD(attrData, OBJECT_DLL_NAME);
                    String pidStr = "-";
                    // A negative PID is shown as "-"; otherwise the double is concatenated as it
                    // is, e.g. 4120 gives "4120.0".
                    if (pid < 0) {
                        pidStr = "-";
                    } else {
                        pidStr = pid + "";
                    }

                    ddString = pidStr + fieldSep + objectDLLName;
                }
                // Only a non-blank line replaces the stored entry; a server whose health is 2 or
                // higher keeps any earlier entry until freeTest.
                if (ddString != null && ddString.trim().length() > 0) {
                    DDArrayList = new ArrayList();
                    DDArrayList.add(ddString);
                    crpServerHealthStHT.put(attKeySubTread, DDArrayList);
                    printOut("Info  :" + attKeySubTread + "  ,DD ArrayList  :" + DDArrayList);
                }
                // Dry runs only print the rows.
                if (!dryRun) {
                    addNewMeasure(attKeySubTread, MeasureArrayList);
                }

                printOut("Info  :" + attKeySubTread + "  ,Measure ArrayList  :" + MeasureArrayList);
            }
        } else {
            logToErrorFile("WARNING",
                    reportingName + ":" + entity,
                    "Attributes data hashtable value is null");
        }

    } // subDebugMeasures

    /**
     * Drops all stored diagnosis lines by swapping in a new table.
     */
    public void freeTest() {

        crpServerHealthStHT = new Hashtable();

    } // freeTest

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
        BobiCRPSStTest t = new BobiCRPSStTest(args);

        // One dry-run pass: prints measures and diagnosis lines without adding measures.
        t.debugComputeMeasures(dd, true);

    } // main

} // BobiCRPSStTest

// EOF
