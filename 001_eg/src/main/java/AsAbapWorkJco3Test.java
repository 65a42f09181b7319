/*
 * Collects work process measures for one ABAP application server instance over JCo and groups them
 * by expanded work process type name. computeMeasures starts a fresh jco3MeasureHashtable, then
 * calls collectMeasures, which runs TH_WPINFO and fills one list of Doubles per type (indexed by
 * the offset constants), and then addQueueMeasures, which runs TH_REQUEST_QUEUE and writes the
 * WAIT_REQ and QUEUE slots into those lists. CPU time and dump counts from the server are
 * cumulative, so each sample is diffed against prevCpuValues and prevDumpValues, which persist
 * across calls and are keyed per work process. Rows that are on hold, stopped, running, in PRIV
 * mode, long running, or that have new dumps or CPU use are added to the DD hashtables.
 * computeMeasures does not clear those tables; freeTest replaces them.
 */
import com.eg.EgDbInfo;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Fields used here but not declared here, such as destName, entity, fieldSep, measureCount,
 * measurePeriod, instanceName, info and NaDbl, are inherited from AsAbapJco3Base, as are
 * setSessID, executeFunction, endSession, printOut and logToErrorFile.
 */
public class AsAbapWorkJco3Test extends AsAbapJco3Base {
    String sysnr;
    String user;
    String pass;
    String thisServer = null;
    /**
     * Serves as the processor count in the CPU busy formula; the constructor replaces it with
     * findNumProcessors(), and collectMeasures uses 2 if it is 0 so the division stays defined.
     */
    int numberOfProcessors = 1;

    /*
    * Hashtables of DD information - e.g. all processes on hold for BGD type
    * processes
    */

    public Hashtable onHoldDDHashtable = new Hashtable();
    /**
     * Each DD table maps an expanded type name such as "Dialog" to a list of rows. The on hold,
     * stopped, running, PRIV and long running tables hold the multi-value strings in row order,
     * while the dumps and CPU tables hold parsed ArrayLists kept sorted by addToSortedList.
     */
    public Hashtable stoppedDDHashtable = new Hashtable();
    public Hashtable totalDumpsDDHashtable = new Hashtable();
    public Hashtable cpuDDHashtable = new Hashtable();
    public Hashtable runningDDHashtable = new Hashtable();
    public Hashtable privmodeDDHashtable = new Hashtable();
    public Hashtable longRunningDDHashtable = new Hashtable();

    /*
    * This should *always* be an instance variable - since this has
    * to be refreshed every time a new snapshot is requested! (ie measure
    * method is called!
    */
    protected Hashtable jco3MeasureHashtable = new Hashtable();

    /**
     * Keyed by the per-process key built in collectMeasures, for example "DIA_3", and holding the
     * CPU minutes last read for that process, so the next sample can take the difference.
     */
    Hashtable prevCpuValues = new Hashtable();
    /**
     * Cumulative WP_DUMPS value last read for each per-process key; a missing entry counts as 0,
     * so the first sample treats all existing dumps as new.
     */
    Hashtable prevDumpValues = new Hashtable();
    /**
     * Keyed by the abbreviated type (for example "DIA"), not the expanded name, with values in
     * minutes; collectMeasures looks it up with WP_TYP as read from the table.
     */
    Hashtable cutoffTbl = new Hashtable(); // Map of work process type to cutoff value.

    /**
     * A lock object that lets all instances share the lazy setup of fieldSep; new String gives a
     * distinct object instead of an interned literal.
     */
    private static String sync0 = new String("x");
    /**
     * Holds measureCount zeros once the constructor has run; collectMeasures copies it for each
     * type, so the template itself is never changed.
     */
    ArrayList defaultList = new ArrayList(); // Length gets set in the constructor.
    /**
     * Static list of 14 entries of -1.0 that populateNAMeasureHashtable puts into the measure
     * table for every type. The same instance is shared, so code that writes measure slots works
     * on copies (see addQueueMeasures).
     */
    public static final ArrayList NAMeasList = new ArrayList();
    /**
     * Static list of 14 entries of -5 with TOTAL_COUNT set to 0; computeMeasures puts it in place
     * of any type whose process count stayed at 0.
     */
    public static final ArrayList WPNAMeasList = new ArrayList();//List for mapping to meas not available

    /* Offsets into the array that holds the measures. */
    protected static int WAIT_COUNT = 0;
    protected static int WAIT_PERCENT = 1;
    protected static int HOLD_COUNT = 2;
    protected static int HOLD_PERCENT = 3;
    protected static int PRIV_COUNT = 4;
    protected static int PRIV_PERCENT = 5;
    protected static int RUN_COUNT = 6;
    protected static int STOP_COUNT = 7;
    protected static int TOTAL_COUNT = 8;
    protected static int DUMPS_COUNT = 9;
    protected static int CPU_PERCENT = 10;
    protected static int WAIT_REQ = 11;
    protected static int QUEUE = 12;
    /**
     * LONGRUN_COUNT is the last of the 14 offsets 0 to 13. The literal bounds 14 in the static
     * block and 11 and 13 in the Dispatcher list depend on this order.
     */
    protected static int LONGRUN_COUNT = 13;

    // Work process type abbreviation -> expansion table
    public static final Hashtable WPTypExpansionTbl = new Hashtable();

    static {
        // Keys are the WP_TYP abbreviations returned by TH_WPINFO; "NOWP" maps to "Dispatcher",
        // whose list is built apart from the others in collectMeasures.
        WPTypExpansionTbl.put("BGD", "Background");
        WPTypExpansionTbl.put("DIA", "Dialog");
        WPTypExpansionTbl.put("ENQ", "Enqueue");
        WPTypExpansionTbl.put("NOWP", "Dispatcher");
        WPTypExpansionTbl.put("SPO", "Spool");
        WPTypExpansionTbl.put("UP2", "Update 2");
        WPTypExpansionTbl.put("UPD", "Update");

        // The loop bound 14 matches the number of offset constants; these lists do not follow
        // measureCount.
        for (int i = 0; i < 14; i++)
            NAMeasList.add(new Double(-1.0));

        for (int i = 0; i < 14; i++)
            WPNAMeasList.add(new Double(-5));

        // A zero TOTAL_COUNT here lets the replacement list still report zero processes for the
        // type, while the other slots carry -5.
        WPNAMeasList.set(TOTAL_COUNT, new Double(0));

    }

    /**
     * Order matters: super(args) sets the inherited values that the later steps read, and
     * defaultList must be filled before any measure collection copies it.
     */
    public AsAbapWorkJco3Test(String args[]) {
        super(args);

        setMeasureCount(measureCount);

        // The result is the divisor in the CPU busy percentage, so a wrong count scales every
        // CPU_PERCENT value.
        numberOfProcessors = findNumProcessors();

        instanceName = getInstanceName();//store instance name

        // Got Column separator for datadownload
        if (fieldSep.length() == 0) {
            // The length is checked again inside the lock so that only the first thread to enter
            // fetches the separator from EgTesterInfo, and later threads reuse it.
            synchronized (sync0) {
                if (fieldSep.length() == 0)
                    fieldSep = (new EgTesterInfo("agent")).getDDSeparator1();
            }
        }

        // Put default List in defaultList

        for (int i = 0; i < measureCount; i++)
            defaultList.add(new Double(0));

        //Get cut off values from param file and update the cutoff
        // table for the various processes.
        parseAndUpdateCutoff("Long_running_DIA_step(mins)", "DIA", new Double(10), 1);
        // The BGD parameter is read in hours, and the multiplier 60 turns it into minutes: a value
        // of "2" is stored as 120.0. The default 1440 is stored as it is, already in minutes (24
        // hours).
        parseAndUpdateCutoff("Long_running_BGD_step(hrs)", "BGD", new Double(1440), 60);
        parseAndUpdateCutoff("Long_running_ENQ_step(mins)", "ENQ", new Double(60), 1);
        parseAndUpdateCutoff("Long_running_SPO_step(mins)", "SPO", new Double(5), 1);
        parseAndUpdateCutoff("Long_running_UPD_step(mins)", "UPD", new Double(5), 1);
        parseAndUpdateCutoff("Long_running_UP2_step(mins)", "UP2", new Double(5), 1);

    }


    /**
     * Stores a cutoff in minutes for one work process type in cutoffTbl. A missing parameter or
     * one that fails to parse stores defaultCutoff without the multiplier. Otherwise the parsed
     * value times the multiplier is stored; for example "15" with multiplier 1 gives 15.0. Values
     * are not range checked, so 0 or negative cutoffs are accepted and would mark every process of
     * that type as long running.
     */
    void parseAndUpdateCutoff(String cutoffPropStr, String wptype, Double defaultCutoff, int multiplier) {
        Double cutoffVal = null;
        double cutoffd = 0;

        String cutoff = getValueForParam(cutoffPropStr);

        if (cutoff == null) {
            printOut("Warning : Value missing for cutoff param " + cutoffPropStr +
                    ". using default " + defaultCutoff);
            logToErrorFile("WARNING", entity, "Warning : Value missing for cutoff param  " +
                    cutoffPropStr + ". using default " + defaultCutoff);
            cutoffTbl.put(wptype, defaultCutoff);
            return;
        }


        try {
            cutoffd = Double.parseDouble(cutoff);
            cutoffVal = new Double(cutoffd * multiplier);
            printOut("Got cutoff value " + cutoffVal.toString() + " for param " + cutoffPropStr);
            cutoffTbl.put(wptype, cutoffVal);

        } catch (Exception e) {
            printOut("ERROR : Error parsing long running cutoff value " + cutoff + " for param " +
                    cutoffPropStr + ". using default " + defaultCutoff);
            logToErrorFile("ERROR", entity, "ERROR : Error parsing long running cutoff value " +
                    cutoff + " for param " + cutoffPropStr + ". using default " +
                    defaultCutoff);
            cutoffTbl.put(wptype, defaultCutoff);
            return;
        }


    }

    /**
     * Runs TH_WPINFO for instanceName and builds this sample's measure lists and DD rows. It
     * returns false, leaving the freshly initialised lists in the table, when the destination, the
     * function or the call fails, and true once every row has been processed. For each row it
     * updates the counts, the CPU and dump totals, the long running count and the percentages of
     * that row's type list.
     */
    private boolean collectMeasures() {

        JCoFunction jcoFunction = null;


        // Set up the measures for all processes. Again, this has to be setup
        // every time, because we need to compute the measures from scratch.

        jco3MeasureHashtable.put("Background", new ArrayList(defaultList));
        jco3MeasureHashtable.put("Dialog", new ArrayList(defaultList));
        jco3MeasureHashtable.put("Enqueue", new ArrayList(defaultList));
        jco3MeasureHashtable.put("Spool", new ArrayList(defaultList));
        jco3MeasureHashtable.put("Update 2", new ArrayList(defaultList));
        jco3MeasureHashtable.put("Update", new ArrayList(defaultList));

        // Dispatcher is a little different: all measures except the
        // queue measures are -5.
        ArrayList dispatcherList = new ArrayList();
        // The Dispatcher gets -5 for every slot except WAIT_REQ and QUEUE, which start at 0 so
        // addQueueMeasures can fill them. Because its TOTAL_COUNT is -5 and not 0, computeMeasures
        // never swaps the Dispatcher list for WPNAMeasList.
        for (int i = 0; i < 11; i++) // up to and including CPU_PERCENT
            dispatcherList.add(new Double(-5));

        for (int i = 11; i < 13; i++) // from WAIT_REQ  to QUEUE
            dispatcherList.add(new Double(0));

        for (int i = 13; i < measureCount; i++) // from LONGRUN_COUNT onwards
            dispatcherList.add(new Double(-5));


        jco3MeasureHashtable.put("Dispatcher", dispatcherList);

        JCoDestination dest = null;

        try {
            // A failure here logs the error and returns false; computeMeasures then puts the -1
            // lists in place.
            dest = JCoDestinationManager.getDestination(destName);
        } catch (Exception e) {
            printOut("ERROR : Exception while getting destination with name " + destName + " : " + e.toString());
            logToErrorFile("ERROR", entity, "Exception while getting destination with name " + destName + " : " + e.toString());
            return false;
        }

        printOut("DEBUG : Got destination " + destName);

        try {
            //		  Get the function from the metadata repository
            jcoFunction = dest.getRepository().getFunction("TH_WPINFO");
        } catch (Exception e) {
            printOut("ERROR : Exception while getting TH_WPINFO function for destination name " + destName + " : " + e.toString());
            return false;
        }

        // A null function ends the method with false, without a log entry.
        if (jcoFunction == null) {
            return false;
        }

        long start = System.currentTimeMillis();

        // set unique session id and execute the function
        try {
            // Each setSessID is paired with endSession on both the failure and the success path,
            // so no session is left open whatever happens.
            setSessID();
            JCoParameterList jcoImportList = jcoFunction.getImportParameterList();
            printOut("Getting work process measures for instance " + instanceName);
            jcoImportList.setValue("SRVNAME", instanceName);
            // "01" in WITH_CPU makes the server include the WP_CPU column that the CPU busy
            // calculation reads.
            jcoImportList.setValue("WITH_CPU", "01"); // Need this to make CPU
            // time displayed

            executeFunction(jcoFunction, false);
        } catch (Exception e) {
            printOut("Error : Exception while executing TH_WPINFO : " + e.toString());
            logToErrorFile("ERROR", entity, "Error : Exception while executing TH_WPINFO : " + e.toString());
            e.printStackTrace();
            endSession();
            return false;
        }

        // The session is ended before the WPLIST table is read; the rows are read from the local
        // function object.
        endSession();

        printOut("DEBUG : TH_WPINFO successfully executed in " + (System.currentTimeMillis() - start) + " ms.");

        String mappedInfo = "";
        String dumps = "";
        String cpu = "";

        double newCpuValue = 0.0;
        double dumpsMeasure = 0.0;
        double dumpsMeasOnly = 0.0;
        double dumpsDiff = 0.0;
        double cpuBusy = 0.0;

        // Here - iterate through all rows in result.
        //

        JCoParameterList jcoTableList = jcoFunction.getTableParameterList();
        JCoTable table = jcoTableList.getTable("WPLIST");

        int rowCount = table.getNumRows();


        printOut("DEBUG   :  number of work processes is " + rowCount);

        String workProc = "";
        String weThrId = "";

        ArrayList wpList = null;

        // The flags below are reset for each row and decide which DD tables receive this row; each
        // is 1 or 0.
        for (int i = 0; i < rowCount; i++) {
            int onhold = 0;
            int stopped = 0;
            int dumps_count = 0;
            int cpu_percent = 0;
            int running = 0;
            int priv = 0;
            int longRun = 0;

            table.setRow(i);

            // Check that wpinfo is not null
            weThrId = table.getString("WP_TYP");

            // A row with a blank type is logged and skipped entirely: it is not counted and its
            // CPU and dump baselines are not touched.
            if (weThrId == null || weThrId.trim().length() == 0) {
                printOut("Error : work process type is null or empty!");
                logToErrorFile("Error", entity, "work process type is null or empty!");
            } else {
                // Map the work process type from its abbreviated form to the expanded
                // name. e.g. BGD -> Background etc.

                mappedInfo = (String) WPTypExpansionTbl.get(weThrId);
                // An abbreviation missing from WPTypExpansionTbl is used as the key as it stands
                // and gets its own zero list the first time it appears.
                if (mappedInfo == null) {
                    printOut("Warning : could not find mapping for work process type abbreviation : " +
                            weThrId);
                    mappedInfo = weThrId;
                    if ((ArrayList) jco3MeasureHashtable.get(mappedInfo) == null)
                        jco3MeasureHashtable.put(mappedInfo, new ArrayList(defaultList));
                }
                printOut("Mapped info is " + mappedInfo);

                // Get the list corresponding to this wp type from the Hashtable.
                wpList = (ArrayList) jco3MeasureHashtable.get(mappedInfo);
                // This better not be null ...
                if (wpList == null || wpList.size() != measureCount) {
                    // A list of the wrong size is only logged, and the row is skipped so the
                    // offset constants never index past the end.
                    printOut("Error :  Measure List for info " + mappedInfo + " is null or its size is less than the measures count: " + wpList);
                } else {
                    String wpNo = table.getString("WP_NO");
                    String info = null;

                    // The key identifies one work process across samples, for example "DIA_3" from
                    // WP_NO 3; if WP_NO is blank the row index is used instead, for example
                    // "DIA_7" for row 7, which only matches across samples if the row order stays
                    // the same.
                    if (wpNo != null && wpNo.trim().length() != 0) {
                        info = weThrId + "_" + wpNo;
                    } else {
                        info = weThrId + "_" + i;
                    }
                    workProc = table.getString("WP_PID").trim();
                    if (workProc == null || workProc.trim().length() == 0)
                        workProc = "Not Available";

                    cpu = table.getString("WP_CPU");
                    if (cpu == null || cpu.trim().length() == 0)
                        cpu = "0";
                    newCpuValue = 0;
                    cpuBusy = 0;
                    double cpudbl = -1;

                    // Turns the "minutes:seconds" string into minutes, for example "2:30" into
                    // 2.5.
                    cpudbl = getMinsFromCPUDuration(cpu);
                    double prevCpu = -1;
                    double cpuDiffmin = 0;
                    Double expPrevcpu = null;


                    expPrevcpu = (Double) prevCpuValues.get(info);

                    // With no earlier entry, prevCpu stays -1, so the first sample of each process
                    // reports 0 CPU busy and only stores its baseline.
                    if (expPrevcpu != null)
                        prevCpu = expPrevcpu;

                    printOut("prevCpu   :" + prevCpu);
                    // A negative current value, a missing baseline, or a value below the baseline
                    // (the counter went back) all give 0 busy for this sample rather than a
                    // negative percentage.
                    if (cpudbl < 0 || prevCpu < 0 || cpudbl < prevCpu) {
                        printOut("DEBUG : AsAbapWorkTest : Cpu diff is less than previous CPU value. CPU =  "
                                + cpudbl + ", Prev CPU = " + prevCpu + " for info " + weThrId);
                        if (cpudbl < 0)
                            cpudbl = 0;
                        cpuDiffmin = 0;
                        cpuBusy = 0;
                    } else {
                        cpuDiffmin = cpudbl - prevCpu;
                        // compute cpuBusy = diffCpu/measurementPeriod * numberOfCpus;
                        if (numberOfProcessors == 0)
                            numberOfProcessors = 2;

                        // A period of 0 would make the divisor zero, so 300000 ms is used instead.
                        if (measurePeriod == 0)
                            measurePeriod = 300000L;

                        // CPU seconds consumed since the last sample divided by the period in
                        // seconds times the processor count, as a percentage. For example 3 CPU
                        // minutes (180 seconds) over a 300000 ms period on 2 processors gives
                        // 180 / (300 * 2) * 100 = 30.
                        cpuBusy = ((cpuDiffmin * 60) / ((double) (measurePeriod / (long) 1000) * (double) numberOfProcessors)) * 100;
                    }
                    printOut("prevCpu   :" + prevCpu + ", cpuBusy " + cpuBusy);
                    // The current value is stored even when the difference was discarded, so the
                    // next sample diffs against it.
                    prevCpuValues.put(info, new Double(cpudbl));

                    // CPU_PERCENT is the sum of the busy percentages of all processes of this type
                    // seen so far in this sample.
                    newCpuValue = ((Double) (wpList.get(CPU_PERCENT))).doubleValue() + cpuBusy;
                    if (cpuBusy > 0)
                        cpu_percent = 1;


                    // Start from the dumps already counted for this work process type
                    dumpsMeasure = ((Double) (wpList.get(DUMPS_COUNT))).doubleValue();
                    // A blank WP_DUMPS counts as "0", so a process without dumps parses to 0 and
                    // adds nothing.
                    dumps = table.getString("WP_DUMPS");
                    if (dumps == null || dumps.trim().length() == 0)
                        dumps = "0";
                    dumpsDiff = -1;
                    try {
                        dumpsMeasOnly = Double.parseDouble(dumps);
                        Double tempdumpDbl = (Double) prevDumpValues.get(info);
                        double oldDump = 0.0;
                        if (tempdumpDbl != null) {
                            oldDump = tempdumpDbl.doubleValue();
                        }
                        // The difference against the stored cumulative value gives the new dumps;
                        // for example a stored 3 and a current 5 add 2 to DUMPS_COUNT and flag the
                        // row for the dumps table. A difference of 0 or less leaves the total
                        // unchanged.
                        dumpsDiff = dumpsMeasOnly - oldDump;
                        // Check if we have some dumps to report. The dumps counter
                        // of the work process is cumulative, so the previous value
                        // is subtracted to get the new dumps.
                        if (dumpsDiff > 0.0) {
                            printOut("DEBUG : Got new dumps from work process " + info + " : " + dumpsDiff
                                    + ". Previous dumps = " + oldDump + " and current dumps = " + dumpsMeasOnly);
                            dumps_count = 1;
                            // We have to add the diff in dumps to the existing one
                            dumpsMeasure = ((Double) (wpList.get(DUMPS_COUNT))).doubleValue() + dumpsDiff;
                        }
                        // The baseline moves to the current value even when it fell, so a reset
                        // counter starts counting again from its new level.
                        prevDumpValues.put(info, new Double(dumpsMeasOnly));
                    } catch (Exception e) {
                        printOut("ERROR: Exception parsing dumpsMeasure string dumps "
                                + dumps + " for info " + weThrId + " : "
                                + e.toString());
                        logToErrorFile("ERROR:",
                                entity,
                                "Exception parsing dumpsMeasure string dumps "
                                        + dumps + " for info " + weThrId + " : "
                                        + e.toString());
                        // On a parse failure the stored baseline is kept; a process seen for the
                        // first time gets a 0 baseline.
                        Object dummy = prevDumpValues.get(info);
                        if (dummy == null) {
                            prevDumpValues.put(info, new Double(0.0));
                        }
                    }

                    String user = table.getString("WP_BNAME").trim();
                    if (user == null || user.trim().length() == 0)
                        user = "Not Available";

                    String prog = table.getString("WP_REPORT");
                    if (prog == null || prog.trim().length() == 0)
                        prog = "Not Available";
                    String table_name = table.getString("WP_TABLE").trim();
                    if (table_name == null || table_name.trim().length() == 0)
                        table_name = "Not Available";
                    double elapsedTimeMins = 0.0;
                    // WP_ELTIME is in seconds and is turned into minutes to match the cutoffs; for
                    // example "900" becomes 15.0. A blank or unparsable value counts as 0 minutes,
                    // so it never marks a process as long running.
                    String eltim = table.getString("WP_ELTIME").trim();
                    if (eltim == null || eltim.length() == 0)
                        eltim = "Not Available";
                    else {
                        try {
                            double eltimDbl = Double.parseDouble(eltim);
                            // Convert to minutes
                            elapsedTimeMins = eltimDbl / 60;
                        } catch (Exception eltimExc) {
                            printOut("Error while parsing elapsed time "
                                    + eltim + " for work process " + info
                                    + " : " + eltimExc.toString());
                            logToErrorFile(
                                    "ERROR",
                                    entity,
                                    "Error while parsing elapsed time "
                                            + eltim + " for work process " + info
                                            + " : " + eltimExc.toString());
                            elapsedTimeMins = 0.0;
                            eltim = "Not Available";
                        }
                    }

                    printOut("DEEP_DEBUG: Got elapsed time " + elapsedTimeMins
                            + " minutes ( " + elapsedTimeMins * 60
                            + " seconds) for info " + info);
                    // Check if the work process is *Long Running*
                    Double cutoffDbl = (Double) cutoffTbl.get(weThrId);
                    // The cutoff is looked up with the abbreviation, so a type without an entry in
                    // cutoffTbl is never long running. For example, with the DIA default of 10
                    // minutes, a dialog process with 900 seconds elapsed (15 minutes) is counted.
                    if (cutoffDbl != null &&
                            elapsedTimeMins >= cutoffDbl.doubleValue()) {
                        longRun = 1;
                        printOut("DEEP_DEBUG: Got long running process " + info +
                                " with elapsed minutes " + elapsedTimeMins);

                        //set the measure count for this work process
                        Double lrCount = (Double) wpList.get(LONGRUN_COUNT);
                        lrCount = new Double(lrCount.doubleValue() + 1);
                        wpList.set(LONGRUN_COUNT, lrCount);

                    }
                    String action = table.getString("WP_ACTION").trim();

                    String status = table.getString("WP_STATUS").trim();
                    if (status == null)
                        status = "UNKNOWN";

                    // Convert status value to uppercase for comparison against
                    // "WAITING", "RUNNING" etc
                    String upperStatus = status.trim().toUpperCase();


                    // Get the state from the WP_ISTATUS field
                    String state = table.getString("WP_ISTATUS").trim();
                    // WP_ISTATUS holds a numeric state code compared as a string below; it is used
                    // alongside the status text, so either of them can decide the state.
                    if (state == null)
                        state = "UNKNOWN CODE";

                    // Only the value "PRIV" matters here; it is checked inside the on hold branch.
                    String waiting = table.getString("WP_WAITING").trim();
                    if (waiting == null || waiting.length() == 0)
                        waiting = "Not Available";

                    // temp vars used
                    double temp;

                    // Get the current number of work processes count from the
                    // measures list. Add 1, to this, since this work process is
                    // so far uncounted.

                    temp = ((Double) wpList.get(TOTAL_COUNT)).doubleValue();
                    // Increment this by one
                    temp += 1;
                    // Set the new value in the array
                    wpList.set(TOTAL_COUNT, new Double(temp));

                    //
                    // get the state -
                    // WP_ISTATUS   WP_STATUS
                    //  8  => ON HOLD
                    //  4  => RUNNING
                    //  2  => WAITING
                    // 16  => STOPPED
                    //
                    if (upperStatus.equalsIgnoreCase("RUNNING") || state.equals("4")) {
                        // The branches are exclusive, so each row lands in at most one state; a
                        // row matching none of them is counted only in TOTAL_COUNT. A running row
                        // is also flagged for the running DD table.
                        running = 1;
                        temp = ((Double) wpList.get(RUN_COUNT)).doubleValue();
                        // Increment this by one
                        temp += 1;
                        // Set the new value in the array
                        wpList.set(RUN_COUNT, new Double(temp));

                    } else if (upperStatus.equalsIgnoreCase("WAITING") || state.equals("2")) {
                        // Waiting rows are only counted, for WAIT_PERCENT, and are not added to
                        // any DD table.
                        temp = ((Double) wpList.get(WAIT_COUNT)).doubleValue();
                        // Increment this by one
                        temp += 1;
                        // Set the new value in the array
                        wpList.set(WAIT_COUNT, new Double(temp));
                    } else if (upperStatus.equalsIgnoreCase("STOPPED") || state.equals("16")) {
                        // Stopped rows are counted and flagged for the stopped DD table.
                        stopped = 1;
                        temp = ((Double) wpList.get(STOP_COUNT)).doubleValue();
                        // Increment this by one
                        temp += 1;

                        // Set the new value in the array
                        wpList.set(STOP_COUNT, new Double(temp));
                    } else if (upperStatus.equalsIgnoreCase("ON HOLD") || state.equals("8")) {
                        // On hold rows raise HOLD_COUNT and go to the on hold DD table; a PRIV
                        // wait is counted as well, as a subset of on hold.
                        onhold = 1;
                        temp = 0;

                        temp = ((Double) wpList.get(HOLD_COUNT)).doubleValue();

                        // Increment this by one
                        temp += 1;

                        // Set the new value in the array
                        wpList.set(HOLD_COUNT, new Double(temp));

                        // Now check if the on hold status is because of waiting for
                        // a PRIV operation. If so, add to the privmodeflag counter.
                        if (waiting != null && waiting.trim().equalsIgnoreCase("PRIV")) {
                            // PRIV_COUNT can only grow inside the on hold branch, so PRIV_PERCENT
                            // never exceeds HOLD_PERCENT.
                            temp = 0;
                            temp = ((Double) wpList.get(PRIV_COUNT)).doubleValue();
                            // Increment this by one
                            temp += 1;
                            // Set the new value in the array
                            wpList.set(PRIV_COUNT, new Double(temp));

                            priv = 1;
                        }
                    }


                    // action
                    if (action == null || action.trim().length() == 0)
                        action = "Not Available";

                    new EgDbInfo("");
                    // This logs dumpsMeasOnly, the raw cumulative value for this process, not the
                    // DUMPS_COUNT total of the type.
                    printOut("Pre DD : cpu Busy = " + cpuBusy + ", dumpsMeasure = " + dumpsMeasOnly);

                    // Formulate DD string
                    String ddString =
                            workProc
                                    + fieldSep
                                    + new Double(EgDbInfo.formatValue(cpuBusy))
                                    + fieldSep
                                    + new Double(dumpsMeasOnly)
                                    + fieldSep
                                    + user
                                    + fieldSep
                                    + prog
                                    + fieldSep
                                    + action
                                    + fieldSep
                                    + table_name
                                    + fieldSep
                                    + elapsedTimeMins;

                    // Convert it to Describe multivalue
                    String tempreqrowstr =
                            workProc
                                    + fieldSep
                                    + EgDbInfo.formatValue(cpuBusy).trim()
                                    + fieldSep
                                    + dumpsMeasOnly
                                    + fieldSep
                                    + user
                                    + fieldSep
                                    + prog
                                    + fieldSep
                                    + action
                                    + fieldSep
                                    + table_name
                                    + fieldSep
                                    + elapsedTimeMins +
                                    fieldSep +
                                    "-";

                    // NB ddString is in single value form, while
                    // tempreqrowstr is in multi-value form!

                    printOut("Converted DD Line :" + ddString);

                    // The single-value line is split back into fields with numeric CPU and dump
                    // values so that addToSortedList can sort on them. This relies on fieldSep not
                    // occurring inside the user, program, action or table values, or the fields
                    // would shift.
                    ArrayList ddReqRowListOut = ddLineToArrayList(ddString);

                    // Add the row to the DD hashtables for OnHold, Stopped etc.
                    // items.

                    if (onhold == 1) {
                        // The on hold, stopped, running, PRIV and long running tables create the
                        // list for a type the first time they need it and then append rows in the
                        // order of the result table.
                        ArrayList ddList = (ArrayList) onHoldDDHashtable.get(mappedInfo);
                        if (ddList == null) {
                            ddList = new ArrayList();
                            onHoldDDHashtable.put(mappedInfo, ddList);
                        }
                        ddList.add(tempreqrowstr);
                    }
                    if (stopped == 1) {
                        ArrayList ddList = (ArrayList) stoppedDDHashtable.get(mappedInfo);
                        if (ddList == null) {
                            ddList = new ArrayList();
                            stoppedDDHashtable.put(mappedInfo, ddList);
                        }
                        ddList.add(tempreqrowstr);
                    }
                    if (running == 1) {
                        ArrayList ddList = (ArrayList) runningDDHashtable.get(mappedInfo);
                        if (ddList == null) {
                            ddList = new ArrayList();
                            runningDDHashtable.put(mappedInfo, ddList);
                        }
                        ddList.add(tempreqrowstr);
                    }
                    if (dumps_count == 1) {
                        // The parsed row plus the status is inserted by dumps value at list index
                        // 2; it holds this process's cumulative dump count, not the new dumps.
                        ArrayList ddList = (ArrayList) totalDumpsDDHashtable.get(mappedInfo);
                        if (ddList == null) {
                            ddList = new ArrayList();
                            totalDumpsDDHashtable.put(mappedInfo, ddList);
                        }

                        // Sorted on the dumps value at list index 2
                        ArrayList ddReqRowTemp = new ArrayList(ddReqRowListOut);
                        ddReqRowTemp.add(upperStatus);

                        addToSortedList(ddList, 2, ddReqRowTemp, 1000);
                    }
                    if (cpu_percent == 1) {
                        // Only rows with a busy percentage above 0 enter the CPU table, sorted on
                        // the busy value at index 1.
                        ArrayList ddList = (ArrayList) cpuDDHashtable.get(mappedInfo);
                        if (ddList == null) {
                            ddList = new ArrayList();
                            cpuDDHashtable.put(mappedInfo, ddList);
                        }

                        // Sorted on the CPU busy value at list index 1
                        ArrayList ddReqRowTemp = new ArrayList(ddReqRowListOut);
                        ddReqRowTemp.add(upperStatus);

                        addToSortedList(ddList, 1, ddReqRowTemp, 1000);
                    }
                    if (priv == 1) {
                        printOut("Entered priv mode Flag true for DD Hashtable ");
                        ArrayList ddList = (ArrayList) privmodeDDHashtable.get(mappedInfo);
                        if (ddList == null) {
                            ddList = new ArrayList();
                            privmodeDDHashtable.put(mappedInfo, ddList);
                        }
                        ddList.add(tempreqrowstr);
                    }

                    if (longRun == 1) {
                        System.out.println("Entered long running Flag true for DD Hashtable ");
                        ArrayList ddList = (ArrayList) longRunningDDHashtable.get(mappedInfo);
                        if (ddList == null) {
                            ddList = new ArrayList();
                            longRunningDDHashtable.put(mappedInfo, ddList);
                        }
                        ddList.add(tempreqrowstr);

                    }

                    // set the appropriate measures in the array list for this
                    // work process type  on this round of checking for processes.

                    temp = ((Double) wpList.get(TOTAL_COUNT)).doubleValue();
                    // The percentages are recomputed after every row, so after the last row of a
                    // type they cover all its processes; for example 2 waiting out of 5 gives
                    // 40.0. A total of 0 gives 0 instead of a division by zero.
                    double dummyTmp = ((Double) wpList.get(WAIT_COUNT)).doubleValue();
                    double waitPercent = (temp > 0) ? (dummyTmp / temp ) * 100 : 0;

                    // Set the new value in the array
                    wpList.set(WAIT_PERCENT, new Double(waitPercent));

                    temp = ((Double) wpList.get(TOTAL_COUNT)).doubleValue();
                    dummyTmp = ((Double) wpList.get(PRIV_COUNT)).doubleValue();
                    double privPercent = (temp > 0) ? (dummyTmp / temp ) * 100 : 0;

                    // Set the new value in the array
                    wpList.set(PRIV_PERCENT, new Double(privPercent));

                    temp = ((Double) wpList.get(TOTAL_COUNT)).doubleValue();
                    dummyTmp = ((Double) wpList.get(HOLD_COUNT)).doubleValue();
                    double holdPercent = (temp > 0) ? (dummyTmp / temp ) * 100 : 0;
                    // Set the new value in the array
                    wpList.set(HOLD_PERCENT, new Double(holdPercent));

                    // The CPU and dump totals are written back only now, after this row has been
                    // fully processed.
                    wpList.set(CPU_PERCENT, new Double(newCpuValue));

                    wpList.set(DUMPS_COUNT, new Double(dumpsMeasure));
                }
            }

        } // close brace of for i = 0 -- ie iterate through rows of result.



        printOut("Previous Dump values : " + prevDumpValues);
        printOut("Previous CPU values : " + prevCpuValues);

        printOut("onHoldDDHashtable :" + onHoldDDHashtable);
        printOut("stoppedDDHashtable  :" + stoppedDDHashtable);
        printOut("totalDumpsDDHashtable   :" + totalDumpsDDHashtable);
        printOut("cpuDDHashtable  :" + cpuDDHashtable);
        printOut("longRunningDDHashtable  :" + longRunningDDHashtable);

        printOut("End of collect work process measures only : jco3MeasureHashtable = " + jco3MeasureHashtable);


        return true;
    }


    /**
     * Add the queue and wait request measures to the measure Hashtable that was
     * set up when the work process measures were collected.
     *
     * @return boolean <code>false</code>  if an error occurred otherwise returns<code>true</code>
     */
    private boolean addQueueMeasures() {
        // Runs TH_REQUEST_QUEUE with no import values and writes the queue length into WAIT_REQ
        // and its percentage of the maximum into QUEUE for each type in the result. It returns
        // false only when the destination, the function or the call fails; malformed lines are
        // logged and skipped. It must run after collectMeasures, because it reads the lists that
        // collectMeasures left.
        JCoFunction jcoFunction = null;
        JCoDestination dest = null;
        try {
            dest = JCoDestinationManager.getDestination(destName);
        } catch (Exception e) {
            printOut("ERROR : Exception while getting destination with name " + destName + " : " + e.toString());
            logToErrorFile("ERROR", entity, "Exception while getting destination with name " + destName + " : " + e.toString());
            return false;
        }
        printOut("DEBUG : Got destination " + destName);

        try {
            //		  Get the function from the metadata repository
            jcoFunction = dest.getRepository().getFunction("TH_REQUEST_QUEUE");
        } catch (Exception e) {
            printOut("ERROR : Exception while getting TH_REQUEST_QUEUE function for destination name " + destName + " : " + e.toString());
            return false;
        }

        if (jcoFunction == null) {
            return false;
        }

        long start = System.currentTimeMillis();

        try {
            // set unique session id.
            setSessID();
            // The session handling matches collectMeasures: endSession runs on both the failure
            // and the success path.
            executeFunction(jcoFunction, false);
        } catch (Exception e) {
            printOut("Error : Exception while executing TH_REQUEST_QUEUE : " + e.toString());
            logToErrorFile("ERROR", entity + " : " + thisServer, "Exception while executing TH_REQUEST_QUEUE : " + e.toString());
            e.printStackTrace();
            endSession();
            return false;
        }
        endSession();


        printOut("DEBUG : TH_REQUEST_QUEUE successfully executed in " + (System.currentTimeMillis() - start) + " ms.");

        String wpType = "";
        String qtxt = "";

        JCoParameterList jcoTableList = jcoFunction.getTableParameterList();

        // Each row of REQUEST_QUEUES carries one THLINE text line, which is split into fields
        // below.
        JCoTable table = jcoTableList.getTable("REQUEST_QUEUES");

        int rowCount = table.getNumRows();

        for (int i = 0; i < rowCount; i++) {

            table.setRow(i);
            String info = table.getString("THLINE");
            // Check that info is not null
            if (info == null || info.trim().length() == 0)
                printOut("TH_REQUEST_INFO output line is null or empty");
            else {

                // The columns in the line are space separated: the work process
                // type, the request queue length, a column that is skipped and
                // the maximum number of requests allowed in the queue.

                StringTokenizer st = new StringTokenizer(info);

                // Lines with fewer than 6 tokens are skipped; only the first, second and fourth
                // tokens are used.
                if (st.countTokens() < 6) {
                    printOut("Error : Insufficient output tokens < 6 for work process queue ouput  : line is " +
                            info);
                    logToErrorFile("ERROR:AsAbapWorkTest",
                            "Insufficient output tokens < 6 for work process queue ouput ",
                            "line is " + info);
                } else {
                    /* 1 */
                    qtxt = st.nextToken();

                    if (qtxt == null || qtxt.trim().length() == 0)
                        printOut("Error : Info is null or empty");
                    else {
                        // BTC is the background work process type
                        wpType = qtxt.trim();
                        // The queue output names background processes "BTC", while the work
                        // process list uses "BGD", so BTC is renamed before the lookup to reach
                        // the same "Background" list.
                        wpType = (wpType.equalsIgnoreCase("BTC")) ? "BGD" : wpType;

                        String infoMapped = (String) WPTypExpansionTbl.get(wpType);
                        if (infoMapped == null) {
                            printOut("Error : Request queue method : could not find mapped info for work process type info : " + wpType);
                            infoMapped = wpType;
                        }

                        printOut("queue measures : info is " + infoMapped);

                        // When the type has no list, the Note is logged and a new list is made
                        // below.
                        if (!jco3MeasureHashtable.containsKey(infoMapped))
                            printOut("Note : Possible non-Central Instance : Request Queue Measures does not match with work process summary measures for info " + wpType + " for request info " + info);

                        // Get the list corresponding to this wp type from the Hashtable.
                        Object dummy = (ArrayList) jco3MeasureHashtable.get(infoMapped);
                        ArrayList wpList = null;
                        // This better not be null ...
                        if (dummy == null || ((ArrayList) dummy).size() != measureCount) {
                            wpList = new ArrayList();
                            for (int cntr = 0; cntr < measureCount; cntr++)
                                wpList.add(new Double("-5"));
                            jco3MeasureHashtable.put(infoMapped, wpList);
                        } else {
                            // The list is copied before the queue slots are written. When the
                            // entry is the shared static NAMeasList or WPNAMeasList, writing into
                            // it directly would change that list for every key and every later
                            // sample.
                            wpList = new ArrayList((ArrayList) dummy);
                            jco3MeasureHashtable.put(infoMapped, wpList);
                        }


                        double qLen = 0;
                        double qLength = 0;
                        // Get the queue length.
                        qtxt = st.nextToken();

                        if (qtxt == null || qtxt.trim().length() == 0)
                            qLength = 0;
                        else {
                            try {
                                // An unparsable queue length is logged and stored as -5 in
                                // WAIT_REQ.
                                qLength = Double.parseDouble(qtxt);
                            } catch (Exception e) {
                                logToErrorFile("ERROR:AsAbapWorkTest",
                                        "Exception while parsing request queue measures "
                                                + qtxt,
                                        "Exceoption message :" + e.toString());
                                printOut("ERROR:AsAbapWorkTest Exception while parsing request queue measures "
                                        + qtxt);
                                e.printStackTrace();
                                qLength = -5;
                            }
                        }

                        // Skip the next token.

                        qtxt = st.nextToken();

                        // get the maximum number of requests allowed in the queue
                        qtxt = st.nextToken();
                        // A blank or unparsable maximum counts as 0, which leaves QUEUE at -5
                        // below.
                        qLen = 0;
                        if (qtxt == null || qtxt.trim().length() == 0) {
                            qLen = 0;
                        } else {
                            try {
                                qLen = Double.parseDouble(qtxt);
                            } catch (Exception e) {
                                logToErrorFile("ERROR:AsAbapWorkTest",
                                        "Exception while parsing request queue measure maximum request length "
                                                + qtxt,
                                        "Exceoption message :" + e.toString());
                                printOut("ERROR:AsAbapWorkTest Exception while parsing request queue measure maximum Request length "
                                        + qtxt);
                                e.printStackTrace();
                                qLen = 0;
                            }
                        }

                        // Calculate the percent
                        double perc = -5;
                        // The percentage is only computed for a positive maximum; for example 3
                        // waiting requests with a maximum of 20 give 15.0.
                        if (qLen > 0) {
                            printOut("For work process queue " + infoMapped + ", Request queue length is " + qLength + " and Maximum number of requests allowed queue size is " + qLen);
                            perc = (qLength / qLen) * 100;
                        }


                        // Add queue measures to the WP measures list.
                        wpList.set(WAIT_REQ, new Double(qLength));
                        wpList.set(QUEUE, new Double(perc));
                    }
                }
            }
        } // Close parsing the snapshot info.




        printOut("End of 'append work process queue measures' : jco3MeasureHashtable = " + jco3MeasureHashtable);
        return true;
    }

    /**
     * The argument is not used. A failure of collectMeasures puts the -1 lists in place, and
     * addQueueMeasures still runs on them. A failure of addQueueMeasures overwrites the seven
     * known types with the -1 list and leaves other keys in place. Any exception thrown along the
     * way puts the -1 lists in place as well.
     */
    public void computeMeasures(Hashtable h) {

        // Initialize the measures hashtable, which will hold the measured
        // values collected from the agent and related data.
        jco3MeasureHashtable = new Hashtable();

        try {
            if (!collectMeasures()) {
                printOut("CollectMeasures() failed. Resetting measures");
                populateNAMeasureHashtable();
            }

            // Add the queue measures to the hashtable.

            if (!addQueueMeasures()) {
                printOut("addQueueMeasures() failed. Resetting measures");
                populateNAMeasureHashtable();
            }


            // Check if the current value of TOTAL_COUNT is 0 for a particular
            // work process info. If it is, it means that such work processes
            // don't exist, and the not available measure list is set for it.
            // The keys are the mapped info (expanded names).
            Enumeration keysEnum = jco3MeasureHashtable.keys();
            // Types left with a TOTAL_COUNT of 0 had no process in this sample. The -1 lists and
            // the Dispatcher's -5 list never match this test.
            Double tempCount = 0.0;
            ArrayList tempMeasList = null;

            while (keysEnum.hasMoreElements()) {
                info = (String) keysEnum.nextElement();
                tempMeasList = (ArrayList) jco3MeasureHashtable.get(info);
                tempCount = (Double) tempMeasList.get(TOTAL_COUNT);
                // Replacing the value of a key that already exists adds no keys, so the
                // enumeration keeps walking the same key set.
                if (tempCount.doubleValue() == 0) {
                    printOut("Debug : Setting 0 meas for unavailable work process info " + info);
                    jco3MeasureHashtable.put(info, WPNAMeasList);
                }
            }

            printOut("jco3MeasureHashtable is " + jco3MeasureHashtable);
        } catch (Exception e) {
            printOut("ERROR : Exception in AsAbapWorkJco3est : " + e.toString());
            logToErrorFile("ERROR:", "Exception in AsAbapWorkJco3est :", e.toString());
            e.printStackTrace();
            populateNAMeasureHashtable();
        }
    }

    /**
     * All seven types get the same static list instance; keys for other abbreviations already in
     * the table are left as they are.
     */
    protected void populateNAMeasureHashtable() {
        jco3MeasureHashtable.put("Background", NAMeasList);
        jco3MeasureHashtable.put("Dialog", NAMeasList);
        jco3MeasureHashtable.put("Enqueue", NAMeasList);
        jco3MeasureHashtable.put("Spool", NAMeasList);
        jco3MeasureHashtable.put("Update 2", NAMeasList);
        jco3MeasureHashtable.put("Update", NAMeasList);
        jco3MeasureHashtable.put("Dispatcher", NAMeasList);
    }

    /**
     * Returns the live table, not a copy, so a later computeMeasures or freeTest gives it a new
     * instance instead of changing the one returned.
     */
    protected Hashtable getMeasureHashtable() {
        return jco3MeasureHashtable;
    }

    /**
     * The value after "-password" is decrypted in place before the constructor reads the
     * arguments. Two samples 5 seconds apart are taken so that the second one has CPU and dump
     * baselines to diff against.
     */
    public static void main(String args[]) {

        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-password")) {
                args[i + 1] = EgCrypt.decrypt(args[i + 1]);
                break;
            }
        }
        AsAbapWorkJco3Test awt1 = new AsAbapWorkJco3Test(args);
        for (int i = 0; i < 2; i++) {
            awt1.computeMeasures(null);
            try {
                Thread.sleep(5000);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }

        }
    }

    /**
     * Gives fresh DD and measure tables. prevCpuValues, prevDumpValues and cutoffTbl are kept, so
     * CPU and dump differences continue from the last sample.
     */
    public void freeTest() {
        onHoldDDHashtable = new Hashtable();
        runningDDHashtable = new Hashtable();
        longRunningDDHashtable = new Hashtable();
        stoppedDDHashtable = new Hashtable();
        totalDumpsDDHashtable = new Hashtable();
        cpuDDHashtable = new Hashtable();
        privmodeDDHashtable = new Hashtable();
        jco3MeasureHashtable = new Hashtable();
    }

    /**
     * Parses a "minutes:seconds" duration into minutes: "2:30" gives 2*60 + 30 = 150 seconds,
     * which is 2.5 minutes. "0:00" and "0" return 0 at once. A string without a colon at index 1
     * or later, an unparsable part, or a total of 0 seconds in any other form (such as "00:00")
     * returns NaDbl. The caller replaces a null or blank WP_CPU with "0" before calling.
     */
    public double getMinsFromCPUDuration(String cpuDuration) {
        if (cpuDuration.equalsIgnoreCase("0:00")) {
            return (0);
        } else if (cpuDuration.equalsIgnoreCase("0")) {
            return (0);
        }

        int offs = -1;
        long cpuDiffsecs = 0;
        offs = cpuDuration.indexOf(":");
        if (offs > 0) {
            String toConvert = cpuDuration.substring(0, offs);
            try {
                cpuDiffsecs =
                        Long.parseLong(toConvert) *
                                60L;
                toConvert = cpuDuration.substring(offs + 1);
                cpuDiffsecs += Long.parseLong(toConvert);
            } catch (NumberFormatException nfe) {
                printOut("Error while parsing cpu duration " +
                        cpuDuration + " : " + nfe.toString());
                logToErrorFile("ERROR",
                        entity,
                        "Error while parsing cpu duration " +
                                cpuDuration + " : " + nfe.toString());
                cpuDiffsecs = -1;
            }
        } else {
            printOut("Error : No colon found while parsing cpu duration " + cpuDuration);
            logToErrorFile("ERROR", entity, "Error : No colon found while parsing cpu duration " + cpuDuration);
            cpuDiffsecs = -1;
        }

        double cpudbl = 0.0;
        // Only a positive number of seconds is turned into minutes; the -1 error marker and a
        // total of 0 both fall through to NaDbl.
        if (cpuDiffsecs > 0)
            cpudbl = (double) cpuDiffsecs / 60.0;
        else
            cpudbl = NaDbl;

        printOut("cpudbl  :" + cpudbl);
        return (cpudbl);

    }

    /**
     * Splits a single-value DD line on fieldSep into a list of the process id string, CPU busy and
     * dumps as Doubles, and the remaining fields as strings. StringTokenizer drops empty fields,
     * so every field must be non-empty to stay at its index. That is why the caller puts "Not
     * Available" in place of blank values.
     */
    private ArrayList ddLineToArrayList(String ddLine) {

        ArrayList listOut = new ArrayList();

        StringTokenizer st = new StringTokenizer(ddLine, fieldSep);

        // first is the process ID in string format

        listOut.add(st.nextToken());


        //second is the CPU busy value in double
        double tmpval = 0.0;
        // parseDouble works here because ddString wrote these two fields through new Double(...),
        // whose string form is always a parsable number.
        tmpval = Double.parseDouble(st.nextToken());
        listOut.add(new Double(tmpval));

        // third is the dumps value in double
        tmpval = 0.0;
        tmpval = Double.parseDouble(st.nextToken());
        listOut.add(new Double(tmpval));

        // Get the rest as strings.
        while (st.hasMoreTokens())
            listOut.add(st.nextToken());

        return listOut;
    }

}
