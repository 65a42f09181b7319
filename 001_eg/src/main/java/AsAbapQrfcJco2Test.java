/*
 * Collects qRFC queue health figures for an ABAP system by calling TRFC_QOUT_OVERVIEW and
 * TRFC_QIN_OVERVIEW through JCo and reading their QTABLE and QVIEW result tables row by row.
 * computeMeasures drives each poll. It calls getQrfcInfo once per direction, and getQrfcInfo gets
 * the two tables from getTableViewAndData, counts queue states into eleven doubles ordered like
 * debugMeasureNames, and appends per-queue detail lines to eight public hashtables keyed by
 * direction. The two direction lists are summed element by element into an All list, and all three
 * are stored in jCo2MeasureHashtable, which getMeasureHashtable returns. The detail hashtables
 * hold lines from every getQrfcInfo call since the last freeTest, because only freeTest replaces
 * them.
 */
import com.sap.mw.jco.JCO;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Monitors the qRFC inbound and outbound queues of an ABAP system through JCo2.
 */
public class AsAbapQrfcJco2Test extends AsAbapJco2Base {

    /*************** all the variables----- Constructor vars + local vars  *******************/

    // ********** from the constructor string ***************	
    String sysnr;
    String user;
    String pass;

    /************* local variables *************************************/
    String thisServer = null;
    /**
     * Threshold in milliseconds that RUNNING and EXECUTED queues must exceed to count as long
     * running or long duration. The constructor sets it from hours, so the default 24 becomes
     * 86,400,000.
     */
    private double longRunningQCutoff = 0.0D;
    /**
     * Threshold in milliseconds that READY queues must exceed to count as long ready. The default
     * of 1 hour becomes 3,600,000 after the constructor scales it.
     */
    private double longReadyQCutoff = 0.0D;
    /**
     * Used when the longRunningCutoff(hrs) parameter is absent or fails to parse as a double.
     */
    private static final int DEFAULT_LONG_RUNNING_QUEUE_CUTTOFF_HOURS = 24;
    /**
     * Used when the longReadyCutoff(hrs) parameter is absent or fails to parse as a double.
     */
    private static final int DEFAULT_LONG_READY_QUEUE_CUTTOFF_HOURS = 1;
    /**
     * Holds eleven Double(-5) values, one per measure name, filled by the static block. This same
     * list instance is stored for any direction whose query returned no data.
     */
    private static ArrayList defaultMeasures = new ArrayList();
    /**
     * Detail lines for SYSFAIL queues. The key is the direction flag passed to getQrfcInfo, and
     * the value is an ArrayList of separator-joined strings, one per queue. The seven tables below
     * use the same key and value shape.
     */
    public Hashtable asAbapQrfcSysFailHashtable = new Hashtable();
    /**
     * Detail lines for queues in SYSLOAD state, keyed by direction.
     */
    public Hashtable asAbapQrfcSysLoadlHashtable = new Hashtable();
    /**
     * Detail lines for queues in CPICERR state, keyed by direction.
     */
    public Hashtable asAbapQrfcCpicErrlHashtable = new Hashtable();
    /**
     * Detail lines for queues in WAITSTOP, WAITING or WAITUPDA state. These are the only lines
     * whose last field carries the state itself.
     */
    public Hashtable asAbapQrfcWaitingHashtable = new Hashtable();
    /**
     * Detail lines for queues in NOSENDS state, keyed by direction.
     */
    public Hashtable asAbapQrfcNoSendsHashtable = new Hashtable();
    /**
     * Detail lines for every READY queue, not only the long ones. Their ready-time field is "-"
     * unless the long ready threshold was crossed.
     */
    public Hashtable asAbapQrfcLongReadyHashtable = new Hashtable();
    /**
     * Detail lines for every RUNNING queue. Their running-time field is "-" unless
     * longRunningQCutoff was crossed.
     */
    public Hashtable asAbapQrfcLongRunningHashtable = new Hashtable();
    /**
     * Detail lines for every EXECUTED queue. Their running-time field is "-" unless
     * longRunningQCutoff was crossed.
     */
    public Hashtable asAbapQrfcLongDurationHashtable = new Hashtable();
    /**
     * Field separator shared by all instances for detail lines. It starts empty and is filled from
     * EgTesterInfo by the first constructor that finds it empty.
     */
    private static String fieldSep = new String("");
    /**
     * Static monitor that guards the one-time fill of fieldSep.
     */
    private static String syncLock = new String("x");


    /********** private variables ******************************************/
    private static final String OUT_BOUND = "OutBound";
    /**
     * Key for the inbound measures and detail lines.
     */
    private static final String IN_BOUND = "InBound";
    /**
     * Key for the summed inbound plus outbound measures.
     */
    private static final String ALL = "All";

    /**
     * Measurement values keyed by OutBound, InBound and All.
     * Each value is an array list of doubles in the same order as the debug measure names.
     */
    protected Hashtable jCo2MeasureHashtable = new Hashtable();

    /** order in which measures declared -- 11 for every output */
    public static final ArrayList debugMeasureNames = new ArrayList();

    /** initialize name and initial value for measure names */
    static {

        // The position of each name is the index of its value in the lists that getQrfcInfo
        // returns and allMeasuresArrayList sums. Reordering these names requires the same
        // reordering of the retList additions at the end of getQrfcInfo.
        debugMeasureNames.add("Queue entries");
        debugMeasureNames.add("Queues");
        debugMeasureNames.add("Queues blocked");
        debugMeasureNames.add("SYSFAILs");
        debugMeasureNames.add("SYSLOADs");
        debugMeasureNames.add("CPICERRs");
        debugMeasureNames.add("WAITING");
        debugMeasureNames.add("Nosends");
        debugMeasureNames.add("Long ready queues");
        debugMeasureNames.add("Long running queues");
        debugMeasureNames.add("Long duration queues");
		
        
        // Adds one -5 per name, so the default list has the same length as a real result. It must
        // follow the name additions above, which set the count.
        for (int i = 0; i < debugMeasureNames.size(); i++) 
          defaultMeasures.add(new Double(-5));
        
        
    }

    /** 
     * Reads the long ready / long running cutoffs and the detailed diagnosis field separator.
     */
    public AsAbapQrfcJco2Test(String[] param) {
        // The base constructor must run first, because getValueForParam and debug below depend on
        // the parameters it receives.
        super(param);

        // measure count 
        setMeasureCount(debugMeasureNames.size());

        // Both thresholds are given in hours, and fractions are accepted because they are parsed
        // as doubles. For example, "2.5" becomes 9,000,000 ms after scaling.
        String longRQCutoffString = getValueForParam("longReadyCutoff(hrs)");
        String longRQRunCutoffString = getValueForParam("longRunningCutoff(hrs)");

        // An absent parameter and any parse failure both fall back to the default. For example,
        // "abc" gives 1 hour, which becomes 3,600,000 ms.
        if (longRQCutoffString != null) {
            try {
                longReadyQCutoff = Double.parseDouble(longRQCutoffString);
            } catch (Exception ne) {
                longReadyQCutoff = DEFAULT_LONG_READY_QUEUE_CUTTOFF_HOURS;
            }

        } else {
            longReadyQCutoff = DEFAULT_LONG_READY_QUEUE_CUTTOFF_HOURS;
        }

        // This prints the value in hours, before the multiplication by 3.6E06 (milliseconds per
        // hour) converts it to the unit that getQProcessTime returns.
        if (debug) {

            printOut("Long Ready QCutoff in Hours  :" + longReadyQCutoff);
        }

        // in milliseconds
        longReadyQCutoff *= 3.6E06;

        // if cutoff was provided

        if (longRQRunCutoffString != null) {
            // Same rule as the ready threshold: an absent or unparseable value means 24 hours,
            // which is 86,400,000 ms after scaling.
            try {
                longRunningQCutoff = Double.parseDouble(longRQRunCutoffString);
            } catch (Exception ne) {
                longRunningQCutoff = DEFAULT_LONG_RUNNING_QUEUE_CUTTOFF_HOURS;
            }

        } else {
            longRunningQCutoff = DEFAULT_LONG_RUNNING_QUEUE_CUTTOFF_HOURS;
        }

        if (debug) {

            printOut("Long Running QCutoff in Hours  :" + longRunningQCutoff);
        }

        // in milliseconds
        longRunningQCutoff *= 3.6E06;

        // Double-checked fill. The outer test skips locking once the separator is set. The inner
        // test stops a thread that waited on the lock from fetching it a second time.
        if (fieldSep.length() == 0) {
            synchronized (syncLock) {
                if (fieldSep.length() == 0) {
                    EgTesterInfo eti = new EgTesterInfo("agent");
                    fieldSep = eti.getDDSeparator1();
                }
            }
        }


    }

    /**
     * Method to convert Hexa-decimal to decimal 
     */
    private double hexTodecimal(String value) {

        // Parses a base-16 string; for example, "1A" gives 26 and "10" gives 16. Non-hex text, or
        // a value beyond int range, throws NumberFormatException, which is not caught here or in
        // getQrfcInfo.
        return Integer.parseInt(value, 16);
    }

    /**
     *  This funtion returns the field name from the Table
     */
    private String getFieldNameFromRow(JCO.Table table, String fieldName) {
        // Any exception from the lookup or the trim, such as an unknown field name or a null
        // value, yields "N/A", so a detail line never contains the text "null" for these fields.
        String fieldVal = "N/A";

        try {
            fieldVal = table.getString(fieldName).trim();
        } catch (Exception ex) {
            // missing or null field is reported as N/A
            fieldVal = "N/A";
        }

        return fieldVal;

    }

    /**
     *  This function will return the process queue time in 
     *     milliseconds.
     */
    private double getQProcessTime(String firstRDYTime, String colmTime) {
        // Elapsed time is the colm stamp minus the first-ready stamp, both converted by
        // timeStampToMillsecond. For example, stamps one hour apart give 3,600,000, and a colm
        // stamp earlier than the ready stamp gives a negative value.
        double queueProcessTime = 0;
        long frT = timeStampToMillsecond(firstRDYTime);
        long cT = timeStampToMillsecond(colmTime);
        queueProcessTime = cT - frT;
        return queueProcessTime;
    }

    /**
     * Method to get the values of TRFC_Q in and out bound measure names.
     */
    ArrayList getQrfcInfo(String functionName, String inOutFlag) {

        // These eleven counters are doubles because they go straight into Double measures. Their
        // order of addition to retList at the end must match debugMeasureNames.
        double qEntriesCount =  0; // Queue entries ie sum of the queue depths

        double queues =  0; // Queues    ie number of rows in the QTABLE table

        double noOfQBlocked =  0; // Queues blocked 

        double noOfSYSFAILs =  0; // SYSFAILs

        double noOfSYSLOADs =  0; // SYSLOADs

        double noOfCPICERRs =  0; // CPICERRs 

        double noOfWaitStatus =  0; // Wait status  

        double noOfNoSendStatus =  0; // No send status 

        double longReadyQueues =  0; // No of queues in ready status greater than  specified treshold 

        double longRunningQueues = 0; // No of queues in running  status greater than  specified treshold 

        double longDurationQueues = 0; // No of queues in executed  status greater than  specified treshold 

        // Receives the eleven measures in debugMeasureNames order once the row loop finishes.
        ArrayList retList = new ArrayList();
        ArrayList mesList = new ArrayList();


        String qstate = null;
        String qname = null;
        String dest = null;
        String qdeep = null;
        String lockCount = null;
        String qrfcUser = null;
        String qrfcFNAM = null;
        String firstRDYDate = null;
        String firstRDYTime = null;
        String colmDate = null;
        String colmTime = null;
        String retryCounter = null;
        String errMsg = null;
        // Placeholders written into detail lines when the elapsed time does not cross a threshold.
        // Both are reset at the start of each row.
        String qProcessTIme = "-";
        String queueRunningTime = "-";


        // Returns null on connection, function-lookup or execution failure. Otherwise it returns a
        // list holding QTABLE at index 0 and QVIEW at index 1.
        ArrayList tableViewAndData = getTableViewAndData(functionName);

        // no data available, caller falls back to the default measures
        if (tableViewAndData == null) {
            // Returning null makes computeMeasures store the -5 defaults for this direction, and
            // it also makes allMeasuresArrayList return null.
            return null;
        }

        // The index order matches the order in which getTableViewAndData adds the two tables.
        JCO.Table qTable = (JCO.Table) tableViewAndData.get(0);
        JCO.Table qView = (JCO.Table) tableViewAndData.get(1);

        printOut("Number of records in " + functionName + "  QTABLE table : " + qTable.getNumRows());

        printOut("Number of records in " + functionName + "  QVIEW table : " + qView.getNumRows());


        // Loop through the result table of QVIEW and QTABLE to populate DD Lines
        // Since the Row order should be same in both the tables populate values through same index.

        int rowCount = qView.getNumRows() > qTable.getNumRows() ? qView.getNumRows() : qTable.getNumRows();

        // Rows are paired by index. Row i of QVIEW supplies state, depth, times and client, and
        // row i of QTABLE supplies name, destination, counters and error text. The loop runs to
        // the larger of the two row counts.
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            qTable.setRow(rowIndex);
            qView.setRow(rowIndex);

            String fieldName = "";
            // Reset for each row, so a row with no depth adds nothing to the entry total.
            double queueDeep = 0;
            qProcessTIme = "-";
            queueRunningTime = "-";

            // The client value from QVIEW; it becomes the first, double-quoted field of every
            // detail line.
            String mandt = qView.getString("MANDT");

            qdeep = qView.getString("QDEEP");


            // QDEEP is a hexadecimal string. An empty or null depth counts as zero; otherwise, for
            // example, "10" adds 16 to qEntriesCount.
            if ((qdeep != null) && (qdeep.trim().length() > 0)) {
                queueDeep = hexTodecimal(qdeep);

            }


            qEntriesCount += queueDeep;

            // The state read here drives every counter and every detail-line branch below.
            qstate = qView.getString("QSTATE".trim());

            // Convert the from yyyy-mm-dd to yyyyMMdd
            String qfdate = qView.getString("FDATE");
            // Separators are stripped so that date and time can be joined as date_time. This is
            // the form passed to convertTimeStampForEG for display and to getQProcessTime for
            // arithmetic.
            String fDate = removeString(qfdate, "-");


            // Convert the from hh:mm:ss to hhMMss
            String qftime = qView.getString("FTIME");
            String fTime = removeString(qftime, ":");

            String qldate = qView.getString("LDATE");
            String lDate = removeString(qldate, "-");

            String qltime = qView.getString("LTIME");
            String lTime = removeString(qltime, ":");


            // Create a full string (date+"_"+time)
            String rdy = fDate + "_" + fTime;
            // Display form of the first-ready stamp, used only in detail lines. The raw joined
            // string rdy feeds the time calculation.
            String rdyTime = convertTimeStampForEG(rdy);


            String clm = lDate + "_" + lTime;
            String clmTime = convertTimeStampForEG(clm);

            // One elapsed value serves all three time checks below; which threshold applies
            // depends on the state.
            double qRunningTime = getQProcessTime(rdy, clm);


            // States are compared ignoring case. A null or blank state skips every counter in this
            // block.
            if ((qstate != null) && (qstate.trim().length() > 0)) {

                // Ten states count as blocked. SYSFAIL, SYSLOAD, CPICERR, NOSENDS and the three
                // wait states are also counted separately below, so one row can add to two
                // counters.
                if (qstate.equalsIgnoreCase("SYSLOAD") ||

                        qstate.equalsIgnoreCase("SYSFAIL") ||

                        qstate.equalsIgnoreCase("CPICERR") ||

                        qstate.equalsIgnoreCase("STOP") ||

                        qstate.equalsIgnoreCase("WAITSTOP") ||

                        qstate.equalsIgnoreCase("WAITING") ||

                        qstate.equalsIgnoreCase("NOSENDS") ||

                        qstate.equalsIgnoreCase("WAITUPDA") ||

                        qstate.equalsIgnoreCase("ANORETRY") ||

                        qstate.equalsIgnoreCase("MODIFY")) {
                    // Queue is blocked
                    noOfQBlocked += 1;

                }

                if (qstate.equalsIgnoreCase("SYSFAIL")) {
                    noOfSYSFAILs += 1;
                }

                if (qstate.equalsIgnoreCase("SYSLOAD")) {
                    noOfSYSLOADs += 1;
                }

                if (qstate.equalsIgnoreCase("CPICERR")) {
                    noOfCPICERRs += 1;
                }

                // WAITSTOP, WAITING and WAITUPDA share one counter, matching the single WAITING
                // measure name.
                if ((qstate.equalsIgnoreCase("WAITSTOP")) ||

                        (qstate.equalsIgnoreCase("WAITING")) ||

                        (qstate.equalsIgnoreCase("WAITUPDA"))) {

                    noOfWaitStatus += 1;
                }

                if (qstate.equalsIgnoreCase("NOSENDS")) {
                    noOfNoSendStatus += 1;
                }

                // Only READY queues whose elapsed time exceeds longReadyQCutoff count. With the 1
                // hour default, 5,400,000 ms counts, but exactly 3,600,000 does not, because the
                // test is strictly greater. The value is also kept for the detail line.
                if ((qstate.equalsIgnoreCase("READY")) && (qRunningTime > longReadyQCutoff)) {

                    longReadyQueues += 1;

                    qProcessTIme = "" + qRunningTime;
                }


                // RUNNING and EXECUTED both compare against longRunningQCutoff and both write
                // queueRunningTime. Only one of them can match a given row.
                if ((qstate.equalsIgnoreCase("RUNNING")) && (qRunningTime > longRunningQCutoff)) {

                    longRunningQueues += 1;
                    queueRunningTime = "" + qRunningTime;

                }


                if ((qstate.equalsIgnoreCase("EXECUTED")) && (qRunningTime > longRunningQCutoff)) {

                    longDurationQueues += 1;
                    queueRunningTime = "" + qRunningTime;

                }

            } // null qstate


            // Get the reset of values from QTABLE
            qname = getFieldNameFromRow(qTable, "QNAME");

            // Angle brackets in the destination are rewritten as 'LT' and 'GT' words. The test
            // uses indexOf greater than zero, so a bracket that appears only at the first position
            // does not trigger the rewrite.
            dest = getFieldNameFromRow(qTable, "DEST");

            if (dest.indexOf("<") > 0 || dest.indexOf(">") > 0) {
                dest = replaceAll(dest, "<", " 'LT' ");

                dest = replaceAll(dest, ">", "  'GT' ");

                if (debug)
                    printOut(" DEBUG  : Dest  :" + dest);
            }

            // QLOCKCNT, QRFCUSER, QRFCFNAM and RETRYNR go into the detail line as trimmed text, or
            // "N/A" when the read fails.
            lockCount = getFieldNameFromRow(qTable, "QLOCKCNT");


            qrfcUser = getFieldNameFromRow(qTable, "QRFCUSER");

            qrfcFNAM = getFieldNameFromRow(qTable, "QRFCFNAM");


            retryCounter = getFieldNameFromRow(qTable, "RETRYNR");


            // The error text gets the same bracket rewrite as the destination, with the same
            // greater-than-zero test.
            errMsg = getFieldNameFromRow(qTable, "ERRMESS");
            if (errMsg.indexOf("<") > 0 || errMsg.indexOf(">") > 0) {
                errMsg = replaceAll(errMsg, "<", " 'LT' ");

                errMsg = replaceAll(errMsg, ">", "  'GT' ");

                if (debug)
                    printOut(" DEBUG  : ERRMESS  :" + errMsg);
            }


            // Each state branch below builds a fourteen-field line: quoted client, queue name,
            // destination, raw hex depth, lock count, user, function name, ready stamp, last
            // stamp, retry count, error text, ready elapsed, running elapsed and a final field.
            // The final field is "-" except in the wait branch.
            if (qstate.equalsIgnoreCase("SYSFAIL")) {


                String ddLine = "\"" + mandt + "\"" + fieldSep + qname +
                        fieldSep + dest + fieldSep + qdeep +
                        fieldSep + lockCount + fieldSep + qrfcUser +
                        fieldSep + qrfcFNAM + fieldSep + rdyTime +
                        fieldSep + clmTime + fieldSep + retryCounter +
                        fieldSep + errMsg + fieldSep + qProcessTIme +
                        fieldSep + queueRunningTime + fieldSep + "-";

                if (debug) {

                    printOut("SYSFAIL DDLine  :" + ddLine);
                }

                // check if key intalled in hashtable - if not install 
                if (asAbapQrfcSysFailHashtable.containsKey(inOutFlag) == true) {

                    // The list is changed in place, so the put stores the same reference again.
                    // The else branch creates the list the first time this direction meets this
                    // state.
                    ArrayList ddList = (ArrayList) asAbapQrfcSysFailHashtable.get(inOutFlag);
                    ddList.add(ddLine);

                    asAbapQrfcSysFailHashtable.put(inOutFlag, ddList);

                } else {

                    // if key not installed for this test type -- create the ArrayList
                    ArrayList ddList = new ArrayList();

                    ddList.add(ddLine);
                    asAbapQrfcSysFailHashtable.put(inOutFlag, ddList);

                } // else

            } // if sys fail

            if (qstate.equalsIgnoreCase("SYSLOAD")) {

                // A SYSLOAD queue gets a line in the same fourteen-field layout, with "-" as the
                // last field.
                String ddLine = "\"" + mandt + "\"" + fieldSep + qname +
                        fieldSep + dest + fieldSep + qdeep + fieldSep + lockCount +
                        fieldSep + qrfcUser + fieldSep + qrfcFNAM + fieldSep + rdyTime +
                        fieldSep + clmTime + fieldSep + retryCounter +
                        fieldSep + errMsg + fieldSep + qProcessTIme +
                        fieldSep + queueRunningTime + fieldSep + "-";

                if (debug) {

                    printOut("SYSLOAD DDLine  :" + ddLine);
                }

                // check if key intalled in hashtable - if not install 
                if (asAbapQrfcSysLoadlHashtable.containsKey(inOutFlag) == true) {

                    ArrayList ddList = (ArrayList) asAbapQrfcSysLoadlHashtable.get(inOutFlag);
                    ddList.add(ddLine);

                    asAbapQrfcSysLoadlHashtable.put(inOutFlag, ddList);

                } else {

                    // if key not installed for this test type -- create the ArrayList
                    ArrayList ddList = new ArrayList();

                    ddList.add(ddLine);

                    asAbapQrfcSysLoadlHashtable.put(inOutFlag, ddList);

                } // else

            } // if SYSLOAD

            if (qstate.equalsIgnoreCase("CPICERR")) {

                // A CPICERR queue gets a line in the same fourteen-field layout, with "-" as the
                // last field.
                String ddLine = "\"" + mandt + "\"" + fieldSep + qname +
                        fieldSep + dest + fieldSep + qdeep +
                        fieldSep + lockCount + fieldSep + qrfcUser +
                        fieldSep + qrfcFNAM + fieldSep + rdyTime +
                        fieldSep + clmTime + fieldSep + retryCounter +
                        fieldSep + errMsg + fieldSep + qProcessTIme +
                        fieldSep + queueRunningTime + fieldSep + "-";

                if (debug) {

                    printOut("CPICERR DDLine  :" + ddLine);
                }

                // check if key intalled in hashtable - if not install 
                if (asAbapQrfcCpicErrlHashtable.containsKey(inOutFlag) == true) {

                    ArrayList ddList = (ArrayList) asAbapQrfcCpicErrlHashtable.get(inOutFlag);
                    ddList.add(ddLine);

                    asAbapQrfcCpicErrlHashtable.put(inOutFlag, ddList);

                } else {

                    // if key not installed for this test type -- create the ArrayList
                    ArrayList ddList = new ArrayList();

                    ddList.add(ddLine);

                    asAbapQrfcCpicErrlHashtable.put(inOutFlag, ddList);

                } // else

            } // if CPICERR

            if ((qstate.equalsIgnoreCase("WAITSTOP")) ||

                    (qstate.equalsIgnoreCase("WAITING")) ||

                    (qstate.equalsIgnoreCase("WAITUPDA"))) {

                // For wait states, the last field carries the state, because all three share one
                // table and would otherwise be indistinguishable.
                String ddLine = "\"" + mandt + "\"" + fieldSep + qname +
                        fieldSep + dest + fieldSep + qdeep +
                        fieldSep + lockCount + fieldSep + qrfcUser +
                        fieldSep + qrfcFNAM + fieldSep + rdyTime +
                        fieldSep + clmTime + fieldSep + retryCounter +
                        fieldSep + errMsg + fieldSep + qProcessTIme +
                        fieldSep + queueRunningTime + fieldSep + qstate;

                if (debug) {

                    printOut("WAITING DDLine  :" + ddLine);
                }

                // check if key intalled in hashtable - if not install 
                if (asAbapQrfcWaitingHashtable.containsKey(inOutFlag) == true) {

                    ArrayList ddList = (ArrayList) asAbapQrfcWaitingHashtable.get(inOutFlag);
                    ddList.add(ddLine);

                    asAbapQrfcWaitingHashtable.put(inOutFlag, ddList);

                } else {

                    // if key not installed for this test type -- create the ArrayList
                    ArrayList ddList = new ArrayList();

                    ddList.add(ddLine);

                    asAbapQrfcWaitingHashtable.put(inOutFlag, ddList);

                } // else


            } // if WAITING

            if (qstate.equalsIgnoreCase("NOSENDS")) {

                // A NOSENDS queue gets a line in the same fourteen-field layout, with "-" as the
                // last field.
                String ddLine = "\"" + mandt + "\"" + fieldSep + qname +
                        fieldSep + dest + fieldSep + qdeep +
                        fieldSep + lockCount + fieldSep + qrfcUser +
                        fieldSep + qrfcFNAM + fieldSep + rdyTime +
                        fieldSep + clmTime + fieldSep + retryCounter +
                        fieldSep + errMsg + fieldSep + qProcessTIme +
                        fieldSep + queueRunningTime + fieldSep + "-";

                if (debug) {

                    printOut("NOSEND DDLine  :" + ddLine);
                }

                // check if key intalled in hashtable - if not install 
                if (asAbapQrfcNoSendsHashtable.containsKey(inOutFlag) == true) {

                    ArrayList ddList = (ArrayList) asAbapQrfcNoSendsHashtable.get(inOutFlag);
                    ddList.add(ddLine);

                    asAbapQrfcNoSendsHashtable.put(inOutFlag, ddList);

                } else {

                    // if key not installed for this test type -- create the ArrayList
                    ArrayList ddList = new ArrayList();

                    ddList.add(ddLine);

                    asAbapQrfcNoSendsHashtable.put(inOutFlag, ddList);

                } // else
            } // if Nosend

            if (qstate.equalsIgnoreCase("READY")) {

                // A line is added for every READY queue, whether or not it crossed the threshold.
                // Only qProcessTIme shows whether it did.
                String ddLine = "\"" + mandt + "\"" + fieldSep + qname +
                        fieldSep + dest + fieldSep + qdeep +
                        fieldSep + lockCount + fieldSep + qrfcUser +
                        fieldSep + qrfcFNAM + fieldSep + rdyTime +
                        fieldSep + clmTime + fieldSep + retryCounter +
                        fieldSep + errMsg + fieldSep + qProcessTIme +
                        fieldSep + queueRunningTime + fieldSep + "-";

                if (debug) {

                    printOut("READY DDLine  :" + ddLine);
                }

                // check if key intalled in hashtable - if not install 
                if (asAbapQrfcLongReadyHashtable.containsKey(inOutFlag) == true) {

                    ArrayList ddList = (ArrayList) asAbapQrfcLongReadyHashtable.get(inOutFlag);
                    ddList.add(ddLine);

                    asAbapQrfcLongReadyHashtable.put(inOutFlag, ddList);

                } else {

                    // if key not installed for this test type -- create the ArrayList
                    ArrayList ddList = new ArrayList();

                    ddList.add(ddLine);

                    asAbapQrfcLongReadyHashtable.put(inOutFlag, ddList);

                } // else
            }

            if (qstate.equalsIgnoreCase("RUNNING")) {

                // A line is added for every RUNNING queue. queueRunningTime holds the elapsed
                // milliseconds only when longRunningQCutoff was exceeded.
                String ddLine = "\"" + mandt + "\"" + fieldSep + qname +
                        fieldSep + dest + fieldSep + qdeep +
                        fieldSep + lockCount + fieldSep + qrfcUser +
                        fieldSep + qrfcFNAM + fieldSep + rdyTime +
                        fieldSep + clmTime + fieldSep + retryCounter +
                        fieldSep + errMsg + fieldSep + qProcessTIme +
                        fieldSep + queueRunningTime + fieldSep + "-";

                if (debug) {

                    printOut("RUNNING DDLine  :" + ddLine);
                }

                // check if key intalled in hashtable - if not install 
                if (asAbapQrfcLongRunningHashtable.containsKey(inOutFlag) == true) {

                    ArrayList ddList = (ArrayList) asAbapQrfcLongRunningHashtable.get(inOutFlag);
                    ddList.add(ddLine);

                    asAbapQrfcLongRunningHashtable.put(inOutFlag, ddList);

                } else {

                    // if key not installed for this test type -- create the ArrayList
                    ArrayList ddList = new ArrayList();

                    ddList.add(ddLine);

                    asAbapQrfcLongRunningHashtable.put(inOutFlag, ddList);

                } // else
            }

            // Duration

            if (qstate.equalsIgnoreCase("EXECUTED")) {

                // A line is added for every EXECUTED queue, and the long duration table receives
                // them regardless of elapsed time.
                String ddLine = "\"" + mandt + "\"" + fieldSep + qname +
                        fieldSep + dest + fieldSep + qdeep +
                        fieldSep + lockCount + fieldSep + qrfcUser +
                        fieldSep + qrfcFNAM + fieldSep + rdyTime +
                        fieldSep + clmTime + fieldSep + retryCounter +
                        fieldSep + errMsg + fieldSep + qProcessTIme +
                        fieldSep + queueRunningTime + fieldSep + "-";

                if (debug) {

                    printOut("EXECUTED DDLine  :" + ddLine);
                }

                // check if key intalled in hashtable - if not install 
                if (asAbapQrfcLongDurationHashtable.containsKey(inOutFlag) == true) {

                    ArrayList ddList = (ArrayList) asAbapQrfcLongDurationHashtable.get(inOutFlag);
                    ddList.add(ddLine);

                    asAbapQrfcLongDurationHashtable.put(inOutFlag, ddList);

                } else {

                    // if key not installed for this test type -- create the ArrayList
                    ArrayList ddList = new ArrayList();

                    ddList.add(ddLine);

                    asAbapQrfcLongDurationHashtable.put(inOutFlag, ddList);

                } // else
            }

        } // for

        // Got num of Rows . which is  no of queues.
        queues = qTable.getNumRows();


        // The queue count set just above is the QTABLE row count, not the number of iterations,
        // which follows the larger table.
        if (debug) {


            printOut("qEntriesCount     :" + qEntriesCount);

            printOut("noOfQueues        :" + queues);

            printOut("noOfQBlocked      :" + noOfQBlocked);

            printOut("noOfSYSFAILs      :" + noOfSYSFAILs);

            printOut("noOfSYSLOADs      :" + noOfSYSLOADs);

            printOut("noOfCPICERRs      :" + noOfCPICERRs);

            printOut("noOfWaitStatus    :" + noOfWaitStatus);

            printOut("noOfNoSendStatus  :" + noOfNoSendStatus);

            printOut("longReadyQueues     :" + longReadyQueues);
            printOut("longRunningQueues     :" + longRunningQueues);
            printOut("longDurationQueues     :" + longDurationQueues);

        }


        //return values in the order decided.


        retList.add(new Double(qEntriesCount));

        // Additions follow debugMeasureNames exactly, from Queue entries through Long duration
        // queues. computeMeasures and allMeasuresArrayList read them by index.
        retList.add(new Double(queues));

        retList.add(new Double(noOfQBlocked));

        retList.add(new Double(noOfSYSFAILs));

        retList.add(new Double(noOfSYSLOADs));

        retList.add(new Double(noOfCPICERRs));

        retList.add(new Double(noOfWaitStatus));

        retList.add(new Double(noOfNoSendStatus));

        retList.add(new Double(longReadyQueues));

        retList.add(new Double(longRunningQueues));

        retList.add(new Double(longDurationQueues));

        // A fresh list is built on each call, so callers may keep it after later polls.
        return retList;


    }

    /**
     * Computes the outbound, inbound and combined measures.
     */
    public void computeMeasures(Hashtable hashtable) {

        // The table is replaced, not cleared, so a caller holding the previous table keeps the
        // previous poll's values.
        jCo2MeasureHashtable = new Hashtable();

        // outbound
        ArrayList outBoundArrayList = getQrfcInfo("TRFC_QOUT_OVERVIEW", OUT_BOUND);


        // inbound
        ArrayList inBoundArrayList = getQrfcInfo("TRFC_QIN_OVERVIEW", IN_BOUND);

        // Outbound is fetched before inbound, so outbound detail lines are appended first.
        // allMeasuresArrayList yields null unless both directions returned data.
        ArrayList allArrayList = allMeasuresArrayList(inBoundArrayList, outBoundArrayList);

	
        // if result not available measures have default values.
        if (outBoundArrayList == null) {

            // The shared default list of eleven -5 values stands in for a direction with no data.
            jCo2MeasureHashtable.put(OUT_BOUND, defaultMeasures);
        } else {
            for (int i = 0; i < debugMeasureNames.size(); i++) {
                printOut((String) debugMeasureNames.get(i) + " : " +
                        ((Double) outBoundArrayList.get(i)).toString());
            }

            jCo2MeasureHashtable.put(OUT_BOUND, outBoundArrayList);

        } 

        // if result not available measures have default values.
        if (inBoundArrayList == null) {

            // A failed inbound query stores the defaults under InBound and skips the All branch
            // entirely.
            jCo2MeasureHashtable.put(IN_BOUND, defaultMeasures);
        } else {
            for (int i = 0; i < debugMeasureNames.size(); i++) {
                printOut((String) debugMeasureNames.get(i) + " : " + ((Double) inBoundArrayList.get(i)).toString());
            }

            jCo2MeasureHashtable.put(IN_BOUND, inBoundArrayList);

            // if result not available measures have default values.
            if (allArrayList == null) {

                // All is written only inside the inbound branch, so it holds defaults when
                // outbound failed and is absent as a key when inbound failed.
                jCo2MeasureHashtable.put(ALL, defaultMeasures);
            } else {
                for (int i = 0; i < debugMeasureNames.size(); i++) {
                    printOut((String) debugMeasureNames.get(i) + " : " + ((Double) allArrayList.get(i)).toString());
                }

                jCo2MeasureHashtable.put(ALL, allArrayList);

            } // if all

        } // if put in bound

        // In debug mode, prints every detail table after both directions have added their lines.
        if (debug) {

            printOut("asAbapQrfcSysFailHashtable   :" + asAbapQrfcSysFailHashtable);

            printOut("asAbapQrfcSysLoadlHashtable  :" + asAbapQrfcSysLoadlHashtable);

            printOut("asAbapQrfcCpicErrlHashtable  :" + asAbapQrfcCpicErrlHashtable);

            printOut("asAbapQrfcWaitingHashtable   :" + asAbapQrfcWaitingHashtable);

            printOut("asAbapQrfcNoSendsHashtable   :" + asAbapQrfcNoSendsHashtable);

            printOut("asAbapQrfcLongReadyHashtable  " + asAbapQrfcLongReadyHashtable);

            printOut("asAbapQrfcLongRunningHashtable " + asAbapQrfcLongRunningHashtable);

            printOut("asAbapQrfcLongDurationHashtable " + asAbapQrfcLongDurationHashtable);
        }

        printOut("===========================================================");



    }

    /**
     * Returns the measures computed by the last call of computeMeasures.
     */
    protected Hashtable getMeasureHashtable() {

        // Returns the table built by the most recent computeMeasures, or an empty table before the
        // first call.
        return jCo2MeasureHashtable;
    }

    /**
     *  This function will return the table view and corresponding rowset values.
     *  - Function call can be :- TRFC_QIN_OVERVIEW. / TRFC_QOUT_OVERVIEW.
     */
    private ArrayList getTableViewAndData(String functionName) {

        // Index 0 is QTABLE and index 1 is QVIEW; getQrfcInfo reads them by these positions.
        ArrayList qList = new ArrayList();// This collection will hold both QTABLE & QVIEW table in elements '0' and '1'  respectively .

        JCO.Function function = null;

        JCO.Client conn = null;

        long startTime = 0L;

        try {
            // Each call takes its own connection and releases it on every exit path below.
            conn = getConnection();
        }
        catch (Exception ex) {
            printOut("ERROR : Exception while getting connection from pool " + thisServer + " : " + ex.toString());

            logToErrorFile("ERROR", new StringBuffer().append(entity).append("  ").append(thisServer).toString(),
                    "Exception while getting connection from pool " + thisServer + " : " + ex.toString());
            
            // conn is still null here, because getConnection threw before assigning it.
            releaseClient(conn);
            return null;                       
        }
        
        // get one function handle per poll
        function = createFunction(functionName);
        
        // A missing function ends this direction's poll with null, after the connection is
        // released.
        if( function == null)
        {
        	releaseClient(conn);
        	return null;                       

        }
        

        printOut("DEBUG : Got Function " + functionName);
        // Sets the import parameter CLIENT to "*" before execution, because the function is run
        // with that value.
        function.getImportParameterList().setValue("*", "CLIENT");


        // The start time is taken just before execution, so the logged duration covers only
        // executeFunction.
        startTime = System.currentTimeMillis();

        try {
            executeFunction(function, conn, false);
        } catch (Exception e) {

            printOut("Error : Exception while executing " + functionName + " : " + e.toString());

            logToErrorFile("ERROR", 
					new StringBuffer().append(entity).append(" : ")
					.append(thisServer).toString(),
					"Exception while executing " + functionName + " : " + e.toString());
    		// The stack trace goes to standard error in addition to the logged message, and the
    		// connection is still released before returning.
    		e.printStackTrace();
            releaseClient(conn);
            return null;
        }

        printOut("DEBUG : " + functionName + " successfully executed in " +
                (System.currentTimeMillis() - startTime) + " ms.");


        // The table handles are taken after a successful execution and before the connection is
        // released.
        JCO.Table qTable = function.getTableParameterList().getTable("QTABLE");

        JCO.Table qView = function.getTableParameterList().getTable("QVIEW");

        qList.add(qTable);
        qList.add(qView);

        // release the connection cleanly
        releaseClient(conn);

        // The returned tables are the function's own result tables for this call.
        return qList;



    }
   

    /**
     * This method clears the detailed diagnosis lists left from the previous poll.
     */
    public void freeTest() {

        // Replacing all eight tables drops every detail line gathered since the previous call.
        // Lines otherwise accumulate across both directions and across polls.
        asAbapQrfcSysFailHashtable = new Hashtable();
        asAbapQrfcSysLoadlHashtable = new Hashtable();
        asAbapQrfcCpicErrlHashtable = new Hashtable();
        asAbapQrfcWaitingHashtable = new Hashtable();
        asAbapQrfcNoSendsHashtable = new Hashtable();
        asAbapQrfcLongRunningHashtable = new Hashtable();
        asAbapQrfcLongReadyHashtable = new Hashtable();
        asAbapQrfcLongDurationHashtable = new Hashtable();
    }

    /**
     * Adds the inbound and outbound measures element by element.
     */
    private ArrayList allMeasuresArrayList(ArrayList inBoundArrayList, ArrayList outBoundArrayList)
    {
            // Returns null when either direction failed, so the All measures are never a partial
            // sum.
            if (inBoundArrayList == null || outBoundArrayList == null) {
                return null;
            }

            ArrayList allArrayList = new ArrayList();

            double outBoundVal = 0;
            double inBoundVal = 0;

            // loop through each inbound measures and outbound  measures
            for (int i = 0; i < inBoundArrayList.size(); i++) {

                 // Sums by index over the inbound length. For example, 4 inbound queues and 6
                 // outbound queues give an All value of 10.
                 outBoundVal = ((Double) outBoundArrayList.get(i)).doubleValue();

                 inBoundVal = ((Double) inBoundArrayList.get(i)).doubleValue();

                 allArrayList.add(new Double(outBoundVal + inBoundVal));

            }

            // The sum keeps debugMeasureNames order because both inputs use it.
            return allArrayList;


    }
    
    /**
     * Runs the test standalone from the command line.
     */
    public static void main(String[] args) {
        // decrypt the password argument
        for (int i = 0; i < args.length; i++) {
            // The argument after "-password" is replaced by its decrypted form before the
            // constructor reads the parameters. Only the first occurrence is handled.
            if (args[i].equalsIgnoreCase("-password")) {
                args[i + 1] = EgCrypt.decrypt(args[i + 1]);
                break;
            }
        }

        // instantiate the main class
        AsAbapQrfcJco2Test ref = new AsAbapQrfcJco2Test(args);

        // Calls getQrfcInfo directly, without computeMeasures, so a failed direction prints null
        // instead of the -5 defaults.
        ArrayList outMeasures = ref.getQrfcInfo("TRFC_QOUT_OVERVIEW", OUT_BOUND);

        System.out.println("TRFC_QOUT_OVERVIEW  ArrayList  :" + outMeasures);

        ArrayList inMeasures = ref.getQrfcInfo("TRFC_QIN_OVERVIEW", IN_BOUND);

        System.out.println("TRFC_QIN_OVERVIEW  ArrayList  :" + inMeasures);

        // Prints null when either direction returned no data.
        ArrayList allMeasures = ref.allMeasuresArrayList(inMeasures, outMeasures);

        System.out.println("All Measures :" + allMeasures);

        ref.printOut("asAbapQrfcSysFailHashtable  DD : ");

        // Only outbound SYSFAIL and long duration lines are printed; the other tables are filled
        // but not shown.
        ArrayList al = (ArrayList) ref.asAbapQrfcSysFailHashtable.get(OUT_BOUND);

        if (al != null) {
            for (int i = 0; i < al.size(); i++) {
                ref.printOut((String) al.get(i));

            } // for

        }

        ref.printOut("asAbapQrfcLongDurationHashtable  DD : ");

        // Lists every outbound EXECUTED queue, because that table collects them all, not only
        // those past the threshold.
        ArrayList al1 = (ArrayList) ref.asAbapQrfcLongDurationHashtable.get(OUT_BOUND);

        if (al1 != null) {
            for (int i = 0; i < al1.size(); i++) {
                ref.printOut((String) al1.get(i));

            } // for	  

        }


    } // end of main
    
} // end of class
