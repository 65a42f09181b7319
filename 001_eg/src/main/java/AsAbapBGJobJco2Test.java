/*
 * Collects background job metrics for one application server instance by reading rows of table
 * TBTCO through SAP JCo and turning them into per-class counts and detail (DD) lines. Each cycle,
 * debugComputeMeasures clears its tables and runs a timed pass over jobs that finished or aborted
 * since the previous cycle. It then runs a snapshot pass over running and ready jobs and closes
 * the XBP session that the job-log reader opened. Counts go into mainTbl under "Class X" keys and,
 * through incrementTbls, into allOnlyTbl at the same time. Each class in infoList, plus "ALL",
 * then gets one value list in measureNamesList order. fromDate/fromTime survive between cycles so
 * consecutive timed windows join without gaps.
 */
import com.sap.mw.jco.JCO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Gets count of
 * 1. active background jobs
 * 2. Ready jobs
 * 3. New jobs
 * 4. Aborted jobs
 * 5. Long Running Jobs
 * <p>
 * Also builds DD lines for newly delayed jobs, aborted jobs, and long running jobs
 * <p>
 * The DD lines of aborted jobs contain up to maxLogLines lines of the job log
 */
public class AsAbapBGJobJco2Test extends AsAbapTblJco2Base {
    /**
     * True while jc holds an XBP session; logonToXBP sets it and logoffFromXBP clears it, so many
     * log reads in one cycle share a single logon.
     */
    boolean loggedOnToXBP = false;
    /**
     * Result of a cycle: "Class A/B/C" and "ALL" mapped to Doubles in measureNamesList order;
     * replaced by a new table on every debugComputeMeasures call.
     */
    protected Hashtable jCo2MeasureHashtable = new Hashtable();
    /**
     * Client used only for the XBP session that getLogLines needs; null until the first logon.
     */
    JCO.Client jc = null;
    /**
     * Positions within each row returned by getTblData. They must match the order of
     * fieldNamesList, because getFieldsCSV builds the requested column list from it; for example
     * JOBCLASS = 14 picks the fifteenth name, "JOBCLASS".
     */
    public static final int JOBNAME = 0;
    public static final int JOBCOUNT = 1;
    public static final int SDLSTRTDT = 2;
    public static final int SDLSTRTTM = 3;
    public static final int SDLUNAME = 4;
    public static final int RELUNAME = 5;
    public static final int STRTDATE = 6;
    public static final int STRTTIME = 7;
    public static final int ENDDATE = 8;
    public static final int ENDTIME = 9;
    public static final int PERIODIC = 10;
    public static final int EMERGMODE = 11;
    public static final int STATUS = 12;
    public static final int NEWFLAG = 13;
    public static final int JOBCLASS = 14;
    public static final int PRIORITY = 15;
    public static final int REAXSERVER = 16;
    public static final int INTREPORT = 17;
    /**
     * Column names in the same order as the index constants above.
     */
    public static final ArrayList fieldNamesList = new ArrayList();
    /**
     * Reported measure names in output order; the constructor passes its size (8) to
     * setMeasureCount, and every value list built in debugComputeMeasures follows this order.
     */
    public static final ArrayList measureNamesList = new ArrayList();
    /**
     * One zero per entry of measureNamesList, reported for a class that produced no rows; the two
     * lists must keep the same length.
     */
    public static final ArrayList dummyMeasList = new ArrayList();
    /**
     * Classes that are always reported, whether or not rows exist for them; keys built from rows
     * as "Class " + JOBCLASS must equal these strings to be reported.
     */
    public static final ArrayList infoList = new ArrayList();
    /**
     * First piece of the timed WHERE clause; it limits the timed pass to statuses F and A, the
     * only two that pass counts.
     */
    public static final String timedWhereClause = "STATUS IN ('F','A') AND " ;
    /**
     * Per class key, a Hashtable from measure name to a running Double total.
     */
    public Hashtable mainTbl = new Hashtable();
    /**
     * Same measures summed over all classes by incrementTbls, reported under "ALL".
     */
    public  Hashtable allOnlyTbl = new Hashtable();
    // These hashtables contain List of DD's, Key is the info categories jobClassA/B/C

    public Hashtable abortedDDTbl = new Hashtable();
    // Key is jobClassA/B/C, Value is a arrayList of DD.  DDs are for aborted jobs

    public Hashtable longRunningDDTbl = new Hashtable();
    // Key is jobClassA/B/C, Value is a arrayList of DD.  DDs are for Long Running jobs
    public double longRunningCutoff;

    /**
     * During the snapshot pass this holds lists of lines from getCommonDD; post-processing then
     * replaces each class's list with the one returned by convDDList2DDStrings.
     */
    public Hashtable newVeryDelayedDDTbl = new Hashtable();
    // Key is jobClassA/B/C, Value is a arrayList of DD.  DDs are for newly activated jobs
    public double highDelayCutoff;

    /**
     * The constructor overwrites this, falling back to 3 rather than 5.
     */
    public int maxLogLines = 5;
    /**
     * Exclusive start of the next timed window as date and time strings; null only before the
     * first timed query, then moved to the current window end on every run.
     */
    String fromDate = null;
    String fromTime = null;
    /**
     * Parses the timestamps produced by convertTimeStampForEG in getCommonDD; parse failures there
     * are logged and give "-" fields.
     */
    public SimpleDateFormat eGSDF = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

    static {
        // Order here fixes both the SELECT column order and the meaning of the index constants.
        fieldNamesList.add("JOBNAME");
        fieldNamesList.add("JOBCOUNT");
        fieldNamesList.add("SDLSTRTDT");
        fieldNamesList.add("SDLSTRTTM");
        fieldNamesList.add("SDLUNAME");
        fieldNamesList.add("RELUNAME");
        fieldNamesList.add("STRTDATE");
        fieldNamesList.add("STRTTIME");
        fieldNamesList.add("ENDDATE");
        fieldNamesList.add("ENDTIME");
        fieldNamesList.add("PERIODIC");
        fieldNamesList.add("EMERGMODE");
        fieldNamesList.add("STATUS");
        fieldNamesList.add("NEWFLAG");
        fieldNamesList.add("JOBCLASS");
        fieldNamesList.add("PRIORITY");
        fieldNamesList.add("REAXSERVER");
        fieldNamesList.add("INTREPORT");
    }

    static {
        measureNamesList.add("ACTIVE");
        measureNamesList.add("READY");
        measureNamesList.add("LONGRUNNING");
        measureNamesList.add("NEW");
        measureNamesList.add("NEWVERYDELAYED");
        measureNamesList.add("ABORTED");
        measureNamesList.add("AVGDELAY");
        measureNamesList.add("FINISHED");
    }

    static {
        // One entry per name in measureNamesList.
        dummyMeasList.add(new Double(0));
        dummyMeasList.add(new Double(0));
        dummyMeasList.add(new Double(0));
        dummyMeasList.add(new Double(0));
        dummyMeasList.add(new Double(0));
        dummyMeasList.add(new Double(0));
        dummyMeasList.add(new Double(0));
        dummyMeasList.add(new Double(0));
    }

    static {
        infoList.add("Class A"); //ClASS will be returned as is by the DB query
        infoList.add("Class B"); //query is JOBCLASS
        infoList.add("Class C");
    }

    /**
     * Reads three tuning parameters; a missing or non-numeric value logs a warning and keeps a
     * default. The long-running default of positive infinity means no job is ever counted as long
     * running, because deltaInHrs > infinity is always false; the delay default behaves the same
     * way.
     */
    public AsAbapBGJobJco2Test(String[] args) {
        super(args);

        // instanceName filters REAXSERVER in both queries, so only this instance's jobs are
        // counted.
        instanceName = getInstanceName();
        setMeasureCount(measureNamesList.size());

        String longRunningParam = getValueForParam("LongRunningCutoff(hrs)");
        longRunningCutoff = Double.POSITIVE_INFINITY;
        try {
            longRunningCutoff = Double.parseDouble(longRunningParam);
        } catch (Exception e) {
            printOut("Exception while parsing LongRunningCutoff(hrs) parameter "
                    + longRunningParam + " : " + e.toString());
            logToErrorFile("WARNING", thisServer + " " + entity,
                            "Exception while parsing LongRunningCutoff(hrs) parameter "
                                    + longRunningParam + " : " + e.toString());
            longRunningCutoff = Double.POSITIVE_INFINITY;
        }

        // The value is read as seconds and stored as milliseconds to match the millisecond delay
        // it is compared with; for example "30" becomes 30000.0.
        longRunningParam = getValueForParam("HighDelayCutoff(Secs)");
            highDelayCutoff = Double.POSITIVE_INFINITY;
        try {
            highDelayCutoff = Double.parseDouble(longRunningParam);
            highDelayCutoff = highDelayCutoff * 1000.0;
        } catch (Exception e) {
            printOut("Exception while parsing HighDelayCutoff(mins) parameter "
                    + longRunningParam + " : " + e.toString());
            logToErrorFile("WARNING", thisServer + " " + entity,
                            "Exception while parsing highDelayCutoff(mins) parameter "
                                    + longRunningParam + " : " + e.toString());
            highDelayCutoff = Double.POSITIVE_INFINITY;
        }

        String maxLogLinesParam = getValueForParam("MaxLogLines");
        // Default used when the parameter is absent or not an integer.
        maxLogLines = 3;
        try {
            maxLogLines = Integer.parseInt(maxLogLinesParam);
        } catch (Exception e) {
            printOut("Exception while parsing MaxLogLines parameter "
                    + maxLogLinesParam + " : " + e.toString());
            logToErrorFile("WARNING", thisServer + " " + entity,
                            "Exception while parsing MaxLogLines parameter "
                                    + maxLogLinesParam + " : " + e.toString());
            maxLogLines = 3;
        }

    }

    /**
     * Gets a client and logs on to XMI interface XBP version 2.0 once; later calls return true
     * without another logon. If logon fails, the client is released and the flag stays false, so
     * the next call tries again.
     */
    boolean logonToXBP() {
        if (!loggedOnToXBP) {
            jc = getConnection();
            if (jc == null) {
                return false;
            }

            if (!logonToXMI("XBP", "2.0", jc)) {
                logoffAndReleaseClient(jc);
                return false;
            }
            loggedOnToXBP = true;
        }
        return true;
    }

    /**
     * Does nothing unless a session is open; otherwise releases the client and clears the flag so
     * the next cycle logs on anew.
     */
    void logoffFromXBP() {
        if (loggedOnToXBP) {
            logoffAndReleaseClient(jc);
            loggedOnToXBP = false;
        }
    }

    /**
     * Runs one collection cycle: reset every table, run the timed pass, run the snapshot pass,
     * close XBP, then build one value list per class in infoList and one for "ALL". With useHt
     * false the lists are only printed, which is how main runs it. Only infoList classes are
     * reported; a row whose JOBCLASS gives some other key is counted into ALL but gets no list of
     * its own.
     */
    void debugComputeMeasures(Hashtable params, boolean useHt) {

        jCo2MeasureHashtable = new Hashtable();
        mainTbl = new Hashtable();
        allOnlyTbl = new Hashtable();
        abortedDDTbl = new Hashtable();
        longRunningDDTbl = new Hashtable();
        newVeryDelayedDDTbl = new Hashtable();

        // The flag is reset at the start of each cycle, so the first getLogLines call of this
        // cycle logs on again.
        loggedOnToXBP = false;
        printOut("DEBUG : Got client");
        populateTimedQueryResults();
        populateNonTimedQueryResults();

        // XBP is needed only for reading job logs in the timed pass; it is closed once both passes
        // are done.
        logoffFromXBP();

        printOut("Post processing : ");
        Double val;
        String info;
        for (int index = 0; index < infoList.size(); index++) {
            info = (String) infoList.get(index);
            printOut("Key = " + info);
            Hashtable hashTbl = (Hashtable) mainTbl.get(info);
            // A class with no rows in either pass gets the shared list of zeros, stored both in
            // mainTbl and in the output.
            if (hashTbl == null) {
                mainTbl.put(info, dummyMeasList);
                printOut("No measures found for " + info + ". Populating dummy values for this class");
                printOut("Adding measure for info " + info);
                printOut(dummyMeasList.toString());
                if (useHt) {
                    jCo2MeasureHashtable.put(info, dummyMeasList);
                }
            } else {

                ArrayList measureList = new ArrayList();

                for (int index2 = 0; index2 < measureNamesList.size(); index2++) {
                    String key = (String) measureNamesList.get(index2);
                    // Measures never incremented for this class, such as ABORTED when none
                    // aborted, come back null and are reported and stored as 0; AVGDELAY is
                    // already set by post-processing for any class the snapshot pass saw.
                    val = (Double) hashTbl.get(key);
                    if (val == null) {
                        hashTbl.put(key, new Double(0));
                        val = new Double(0);
                    }
                    measureList.add(val);
                }
                printOut("Adding measure for info " + info);
                printOut(measureList.toString());
                if (useHt) {
                    jCo2MeasureHashtable.put(info, measureList);
                }
            }

        }


        // ALL is built from allOnlyTbl in the same order and always reported, even when every
        // class fell back to zeros.
        ArrayList measureList = new ArrayList();
        for (int index2 = 0; index2 < measureNamesList.size(); index2++) {
            String key = (String) measureNamesList.get(index2);
            val = (Double) allOnlyTbl.get(key);
            if (val == null) {
                allOnlyTbl.put(key, new Double(0));
                val = new Double(0);
            }
            measureList.add(val);
        }
        printOut("Adding measure for ALL descriptor : ");
        printOut(measureList.toString());
        if (useHt) {
            jCo2MeasureHashtable.put("ALL", measureList);
        }
    }

    protected Hashtable getMeasureHashtable() {
        return jCo2MeasureHashtable;
    }

    /**
     * Counts jobs with status F or A whose end timestamp falls in the window (fromDate/fromTime,
     * current system time] and builds a DD line for each aborted job, including up to maxLogLines
     * log lines. On the very first call the window start comes from elements 2 and 3 of
     * getEndAndStartTimestamps; if that or the system timestamp is unavailable, the pass returns
     * and counts nothing for this cycle.
     */
    void populateTimedQueryResults() {
        printOut("Trying to get timed query results and populate measures");

        ArrayList whereList = new ArrayList();
        String fields = null;

        ArrayList endAndStartTimestamps = null;
        //first time only, get the current timestamp and use this as the start for the next query
        if (fromDate == null && fromTime == null) {
            endAndStartTimestamps = getEndAndStartTimestamps();
            if (endAndStartTimestamps == null) {
                return;
            }
            fromDate = (String) endAndStartTimestamps.get(2);
            fromTime = (String) endAndStartTimestamps.get(3);
        }


        // Element 0 is the date and element 1 the time; together they form the inclusive end of
        // this window.
        ArrayList currentTimeArrayList = getSystemTimestamp();
        if (currentTimeArrayList == null) {
            printOut("currentTimeArrayList  is null ,test returned ");
            logToErrorFile("ERROR  :", reportingName + " : " + entity, " currentTimeArrayList  is null ,test returned ");
            return;
        }

        String currentDate = (String) currentTimeArrayList.get(0);
        String currentTime = (String) currentTimeArrayList.get(1);

        // The pieces are concatenated into one WHERE clause. Every piece except the last must end
        // in AND, OR or an opening group. Date and time are compared together as one timestamp;
        // the window end is inclusive and its start exclusive.
        whereList.add(timedWhereClause);
        // With start S and end E as date/time pairs, a row matches when S < ENDDATE/ENDTIME <= E.
        // For example, a job ending on E's date is kept only if its ENDTIME is at most E's time,
        // and one ending on S's date only if its ENDTIME is later than S's time.
        whereList.add(" REAXSERVER = '" + instanceName + "' AND ");
        whereList.add(" ( ENDDATE < '" + currentDate + "' OR ");
        whereList.add(" ( ENDDATE = '" + currentDate + "' AND ");
        whereList.add(" ENDTIME <= '" + currentTime + "' ) ) AND ");
        whereList.add(" ( ENDDATE > '" + fromDate + "' OR ");
        whereList.add(" ( ENDDATE = '" + fromDate + "' AND ");
        whereList.add(" ENDTIME > '" + fromTime + "' ) )");
        //end time condition has to be the old start time condition

        //set start time conditions after the where clause has been set up correctly
        fromDate = currentDate;
        fromTime = currentTime;

        printOut("populateTimedQueryResults : Where clause list " + whereList.toString());
        fields = getFieldsCSV();
        ArrayList al = getTblData("TBTCO", fields, whereList);

        ArrayList tmpList = null;
        ArrayList jobTuple = null;
        String jobName = null;
        String jobCount = null;
        String jobClass = null;
        String status = null;

        printOut("Executed query : Got " + al.size() + " rows");
        Hashtable tmpHt = null;

        for (int i = 0; i < al.size(); i++) {
            jobTuple = (ArrayList) al.get(i);
            jobClass = (String) jobTuple.get(JOBCLASS);
            jobName = (String) jobTuple.get(JOBNAME);
            jobCount = (String) jobTuple.get(JOBCOUNT);

            // Class key built from the JOBCLASS column, e.g. "B" gives "Class B", which matches an
            // infoList entry.
            tmpHt = (Hashtable) mainTbl.get("Class " + jobClass);

            if (tmpHt == null) {
                tmpHt = new Hashtable();
                mainTbl.put("Class " + jobClass, tmpHt);
                printOut("Created entries for class 'Class " + jobClass + "'");
            }
            status = (String) jobTuple.get(STATUS);

            // Given the WHERE clause, only F and A reach here; any other status is ignored.
            if (status.equalsIgnoreCase("F")) {
                //update finished jobs
                incrementTbls(tmpHt, "FINISHED", (double) 1);
            } else if (status.equalsIgnoreCase("A")) {
                //update aborted jobs
                incrementTbls(tmpHt, "ABORTED", (double) 1);
                //get aborted jobs log lines and use in Event details
                tmpList = (ArrayList) abortedDDTbl.get("Class " + jobClass);
                if (tmpList == null) {
                    tmpList = new ArrayList();
                    abortedDDTbl.put("Class " + jobClass, tmpList);
                }
                // One BAPI call per aborted job; null when logon or the call fails, and then "-"
                // is stored instead.
                String logLines = getLogLines(jobName, jobCount);

                if (logLines == null) {
                    logLines = "-";
                }

                // Duration and start delay are passed as null, so getCommonDD computes both from
                // the row's own timestamps.
                tmpList.add(getCommonDD(jobTuple, logLines, null, null));
            }
        }
    }

    /**
     * Takes a snapshot of running (R) and ready (Y) jobs on this instance, with no time window.
     * Running jobs count as ACTIVE, may also count as LONGRUNNING and, if they started within the
     * last measurePeriod, as NEW with their start delay added up. Afterwards it turns the summed
     * delays into averages per class and for ALL, and converts the very-delayed lists with
     * convDDList2DDStrings.
     */
    void populateNonTimedQueryResults() {
        printOut("Trying to get non timed query results and populate measures");

        ArrayList whereList = new ArrayList();
        // Here the AND starts the second piece instead of ending the first; either form joins into
        // a valid clause.
        whereList.add("STATUS IN ('R','Y')");
        whereList.add(" AND  REAXSERVER = '" + instanceName + "'");

        String fields = getFieldsCSV();

        ArrayList activeAL = getTblData("TBTCO", fields, whereList);

        printData(fieldNamesList, activeAL);

        // Reference time for job ages. If null, the pass returns before counting, AVGDELAY stays
        // unset, and debugComputeMeasures reports it as 0.
        ArrayList endAndStartTimestamps = getEndAndStartTimestamps();
        if (endAndStartTimestamps == null) {
            return;
        }
        ArrayList tmpList = null;
        ArrayList jobTuple = null;
        long activeTime = 0l;
        long idleTime = 0l;
        double utilization = 0;
        int measPeriod = (int) this.measurePeriod / (60 * 1000);

        printOut("Got " + activeAL.size() + " rows");
        String status = null;
        String startDate = null;
        String startTime = null;
        Hashtable tmpHt = null;
        String jobClass = null;

        for (int i = 0; i < activeAL.size(); i++) {
            jobTuple = (ArrayList) activeAL.get(i);
            jobClass = (String) jobTuple.get(JOBCLASS);

            tmpHt = (Hashtable) mainTbl.get("Class " + jobClass);

            if (tmpHt == null) {
                tmpHt = new Hashtable();
                mainTbl.put("Class " + jobClass, tmpHt);
            }
            status = (String) jobTuple.get(STATUS);
            startDate = (String) jobTuple.get(STRTDATE);
            startTime = (String) jobTuple.get(STRTTIME);

            if (status.equalsIgnoreCase("R")) {
                //update active job measures here
                incrementTbls(tmpHt, "ACTIVE", (double) 1);
                // Age of the running job, treated as milliseconds, measured from its start
                // date/time to the reference timestamp.
                long deltaInMillis = getDateDiff(endAndStartTimestamps, startDate, startTime);

                // Example: 9,000,000 ms / 3,600,000 = 2.5 hours, which is long running under a
                // cutoff of 2.
                double deltaInHrs = deltaInMillis / (1000.0 * 60.0 * 60.0);

                // Strictly greater than the cutoff; with the infinite default this branch is never
                // taken.
                if (deltaInHrs > longRunningCutoff) {
                    printOut("DEBUG : Found long running job " + (String) jobTuple.get(JOBNAME) +
                            " and count " + (String) jobTuple.get(JOBCOUNT));
                    incrementTbls(tmpHt, "LONGRUNNING", (double) 1);
                    tmpList = (ArrayList) longRunningDDTbl.get("Class " + jobClass);
                    if (tmpList == null) {
                        tmpList = new ArrayList();
                        longRunningDDTbl.put("Class " + jobClass,tmpList);
                    }

                    // The age in hours goes in as the duration, unrounded; start delay stays null,
                    // so getCommonDD computes it from the scheduled and actual start.
                    tmpList.add(getCommonDD(jobTuple, "-", Double.toString(deltaInHrs), null));
                }
                // A job is new if it started within the last measurePeriod milliseconds; for
                // example, with a period of 300000 a job started 120000 ms ago counts, so each
                // start is counted in about one cycle.
                if (deltaInMillis <= measurePeriod) {
                    printOut("DEBUG : Found new job " + (String) jobTuple.get(JOBNAME) +
                            " and count " + (String) jobTuple.get(JOBCOUNT));
                    incrementTbls(tmpHt, "NEW", (double) 1);
                    //now get delay time , difference between sched start and job start

                    ArrayList startTimeAL = new ArrayList();
                    startTimeAL.add(startDate);
                    startTimeAL.add(startTime);
                    // startTimeAL holds date then time in the same first two positions that
                    // endAndStartTimestamps supplies, so the result is the delay from the
                    // scheduled start to the actual start.
                    long deltaInMillis1 = getDateDiff(startTimeAL, (String) jobTuple.get(SDLSTRTDT), (String) jobTuple.get(SDLSTRTTM));
                    // Delay in seconds for the DD line, rounded to two places by roundDouble; for
                    // example 12345 ms gives about 12.35.
                    double deltaInSecs = roundDouble(deltaInMillis1 / (1000.0), 2);

                    // Inclusive comparison in milliseconds; with a 30-second cutoff (30000 ms), a
                    // delay of exactly 30000 ms counts.
                    if (deltaInMillis1 >= highDelayCutoff) {
                        printOut("DEBUG : Found new DELAYED job " + (String) jobTuple.get(JOBNAME) +
                                " and count " + (String) jobTuple.get(JOBCOUNT));

                        incrementTbls(tmpHt, "NEWVERYDELAYED", (double) 1);
                        tmpList = (ArrayList) newVeryDelayedDDTbl.get("Class " + jobClass);
                        if (tmpList == null) {
                            tmpList = new ArrayList();
                            newVeryDelayedDDTbl.put("Class " + jobClass,tmpList);
                        }
                        //set start Delay
                        tmpList.add(getCommonDD(jobTuple, "-", null, Double.toString(deltaInSecs)));
                        incrementTbls(tmpHt, "NEWDELAYED", (double) 1);

                    }
                    // During the loop AVGDELAY holds the sum of delays in milliseconds and
                    // NUMDELAYED the number of new jobs; post-processing divides them. For
                    // example, delays of 4000 and 6000 give 10000 / 2 = 5000.
                    incrementTbls(tmpHt, "AVGDELAY", (double) deltaInMillis1);
                    incrementTbls(tmpHt, "NUMDELAYED", (double) 1);
                }

            } else if (status.equalsIgnoreCase("Y")) {
                incrementTbls(tmpHt, "READY", (double) 1);
            }

        }
        printOut("Post processing ... ");
        Hashtable tmpHt1 = null;
        Object avgDelayObj;
        Object newDelayedObj;
        Double avgDelayDbl;
        Double numDelayedDbl;
        Double val;
        ArrayList tmpEnumList = null;


        // Visits every class key in mainTbl, including keys created only by the timed pass. Those,
        // and classes with no new job this cycle, have no AVGDELAY sum and end up with NaDbl.
        for (Enumeration e = mainTbl.keys(); e.hasMoreElements(); ) {
            String key = (String) e.nextElement();
            printOut("Post processing for descriptor " + key);
            tmpHt1 = (Hashtable) mainTbl.get(key);
            //adjust AvgDelay for particular interval if there are new delays

            avgDelayDbl = (Double) tmpHt1.get("AVGDELAY");
            numDelayedDbl = (Double) tmpHt1.get("NUMDELAYED");

            printOut(key + " : Avg delay is " + avgDelayDbl + " and numDelayedDbl is " + numDelayedDbl);

            // A stored -5 in either total is handled the same way as a missing total.
            if (avgDelayDbl == null || numDelayedDbl == null || avgDelayDbl.doubleValue() == -5 || numDelayedDbl.doubleValue() == -5) {
                val = NaDbl;
            } else if (numDelayedDbl.doubleValue() == 0) {
                val = new Double(0);
            } else {
                val = new Double(avgDelayDbl.doubleValue() / numDelayedDbl.doubleValue());
            }
            printOut("INFO : Average delay calculated for class " + key + " is " + val.toString());
            tmpHt1.put("AVGDELAY", val);

            // A null list converts to an empty one, so every class key in mainTbl ends with an
            // entry in newVeryDelayedDDTbl.
            tmpEnumList = convDDList2DDStrings((ArrayList) newVeryDelayedDDTbl.get(key));
            newVeryDelayedDDTbl.put(key, tmpEnumList);
        }

        //average delay for the ALL descriptor

        avgDelayObj = allOnlyTbl.get("AVGDELAY");
        newDelayedObj = allOnlyTbl.get("NUMDELAYED");

        avgDelayDbl = (Double) avgDelayObj;
        numDelayedDbl = (Double) newDelayedObj;

        printOut("ALL : Avg delay is " + avgDelayObj + " and numDelayedDbl is " + newDelayedObj);

        if (avgDelayDbl == null || numDelayedDbl == null || avgDelayDbl.doubleValue() == -5 || numDelayedDbl.doubleValue() == -5) {
            val = NaDbl;
        } else if (numDelayedDbl.doubleValue() == 0) {
            val = new Double(0);
        } else {
            val = new Double(avgDelayDbl.doubleValue() / numDelayedDbl.doubleValue());
        }
        allOnlyTbl.put("AVGDELAY", val);
        printOut("INFO : Average delay calculated for class ALL is " + val.toString());


    }


    /**
     * Returns a new list of DD strings: String entries are copied unchanged, and list entries are
     * joined with fieldSep, while null or empty ones are dropped. A null or empty input gives an
     * empty list. A non-empty input list is cleared afterwards, so callers must keep the returned
     * list.
     */
    ArrayList convDDList2DDStrings(ArrayList inList) {

        Object ddObj = null;
        ArrayList ddList = new ArrayList();
        String field = null;
        ArrayList record = null; //each element in array list a table row
        // works on the given list of DD entries
        ddObj = inList;

        if (ddObj == null || ((ArrayList) ddObj).size() == 0) {
            return ddList;
        }

        for (int tupleIndex = 0; tupleIndex < ((ArrayList) ddObj).size(); tupleIndex++) {

            Object item = ((ArrayList) ddObj).get(tupleIndex);
            // getCommonDD returns Strings, so every entry from this class's own callers takes this
            // path.
            if (item instanceof String) {
                ddList.add(item);
                continue;
            }
            record = (ArrayList) item;

            StringBuffer ddRecord = new StringBuffer();
            if (record == null || record.size() == 0) {
                continue;
            }
            //first field
            ddRecord.append((String) record.get(0));

            for (int index = 1; index < record.size(); index++) {
                field = (String) record.get(index);

                ddRecord.append(fieldSep).append(field);
            }
            ddList.add(ddRecord.toString());
        }

        ((ArrayList) ddObj).clear();

        return ddList;
    }

    /**
     * Builds one DD line of 17 fields joined by fieldSep: job name, job count, report, scheduling
     * user, releasing user, then "-" and a timestamp for the scheduled start, the actual start and
     * the end, then priority, periodic flag, emergency mode, log lines, duration in hours and
     * start delay in seconds. The last two use the given values when non-null and are computed
     * otherwise.
     */
    String getCommonDD(ArrayList jobTuple, String logLines, String optDuration, String optStartDelay) {
        StringBuffer ddRecordSB = new StringBuffer();
        String field = null;
        String eGTimeStamp = null;
        String scheduledTimeStamp = null;
        String startTimeStamp = null;
        String endTimeStamp = null;

        field = (String) jobTuple.get(JOBNAME);
        ddRecordSB.append(field); //jobName
        field = (String) jobTuple.get(JOBCOUNT);
        ddRecordSB.append(fieldSep).append(field); //jobCount
        field = (String) jobTuple.get(INTREPORT);
        ddRecordSB.append(fieldSep).append(field);
        field = (String) jobTuple.get(SDLUNAME);
        ddRecordSB.append(fieldSep).append(field); //SDLUNAME , user scheduling the job
        field = (String) jobTuple.get(RELUNAME);
        ddRecordSB.append(fieldSep).append(field); //RELUNAME , user releasing the job

        field = (String) jobTuple.get(SDLSTRTDT);
        String tmpDate = field;
        field = (String) jobTuple.get(SDLSTRTTM);
        String tmpTime = field;
        // Date and time are joined with "_" before conversion; the converted value is what eGSDF
        // must parse later.
        eGTimeStamp = convertTimeStampForEG(tmpDate + "_" + tmpTime);

        ddRecordSB.append(fieldSep).append("-");

        ddRecordSB.append(fieldSep).append(eGTimeStamp);

        scheduledTimeStamp = eGTimeStamp;
        try {
            // The parsed value is discarded; this only logs when the scheduled timestamp cannot be
            // read.
            eGSDF.parse(eGTimeStamp);
        } catch (Exception e) {
            printOut("Error parsing scheduled start time " + eGTimeStamp + " : " + e.toString());
            logToErrorFile("ERROR", entity, "Error parsing scheduled start time " + eGTimeStamp + " : " + e.toString());
        }

        field = (String) jobTuple.get(STRTDATE);
        tmpDate = field;
        field = (String) jobTuple.get(STRTTIME);
        tmpTime = field;
        eGTimeStamp = convertTimeStampForEG(tmpDate + "_" + tmpTime);
        ddRecordSB.append(fieldSep).append("-");
        ddRecordSB.append(fieldSep).append(eGTimeStamp);  //Start Date

        startTimeStamp = eGTimeStamp;

        field = (String) jobTuple.get(ENDDATE);
        tmpDate = field;
        field = (String) jobTuple.get(ENDTIME);
        tmpTime = field;
        eGTimeStamp = convertTimeStampForEG(tmpDate + "_" + tmpTime);
        ddRecordSB.append(fieldSep).append("-");
        ddRecordSB.append(fieldSep).append(eGTimeStamp); //End date and time
        endTimeStamp = eGTimeStamp;
        field = (String) jobTuple.get(PRIORITY);                //priority
        ddRecordSB.append(fieldSep).append(field);
        field = (String) jobTuple.get(PERIODIC); //periodic
        ddRecordSB.append(fieldSep).append(field);
        field = (String) jobTuple.get(EMERGMODE);
        ddRecordSB.append(fieldSep).append(field); //emergency mode
        ddRecordSB.append(fieldSep).append(logLines); //from input
        // Duration in hours from start to end, rounded to two places; for example a 5,400,000 ms
        // span gives 1.5. If either timestamp does not parse, the field is "-".
        if (optDuration == null) {
            //calculate duration here
            Date startDate = null;
            Date endDate = null;
            try {
                startDate = eGSDF.parse(startTimeStamp);
            } catch (Exception e) {
                printOut("Error parsing start time " + startTimeStamp + " : " + e.toString());
                logToErrorFile("ERROR", entity, "Error parsing start time " + startTimeStamp + " : " + e.toString());
                startDate = null;
            }
            try {
                endDate = eGSDF.parse(endTimeStamp);
            } catch (Exception e) {
                printOut("Error parsing end time " + endTimeStamp + " : " + e.toString());
                logToErrorFile("ERROR", entity, "Error parsing end time " + endTimeStamp + " : " + e.toString());
                endDate = null;
            }
            String duration = "-";
            if (startDate != null && endDate != null)
                duration = Double.toString(roundDouble((endDate.getTime() - startDate.getTime()) / (1000.0 * 60.0 * 60.0), 2));
            ddRecordSB.append(fieldSep).append(duration); //duration in hours
        } else {
            ddRecordSB.append(fieldSep).append(optDuration); //duration in hours
        }
        // Start delay in seconds; for example a scheduled time of 10:00:00 and a start of 10:00:45
        // give 45.0, and the value is negative if the job started before its scheduled time.
        if (optStartDelay == null) {
            //calculate start delay here
            Date schedDate = null;
            Date startDate = null;
            String startDelay = "-";
            try {
                startDate = eGSDF.parse(startTimeStamp);
            } catch (Exception e) {
                printOut("Error parsing start time " + startTimeStamp + " : " + e.toString());
                logToErrorFile("ERROR", entity, "Error parsing start time " + startTimeStamp + " : " + e.toString());
                startDate = null;
            }
            try {
                schedDate = eGSDF.parse(scheduledTimeStamp);
            } catch (Exception e) {
                printOut("Error parsing scheduled start time " + scheduledTimeStamp + " : " + e.toString());
                logToErrorFile("ERROR", entity, "Error parsing scheduled start time " + scheduledTimeStamp + " : " + e.toString());
                schedDate = null;
            }

            if (schedDate != null && startDate != null)
                startDelay = Double.toString(roundDouble((startDate.getTime() - schedDate.getTime()) / (1000.0), 2));
            ddRecordSB.append(fieldSep).append(startDelay); //Start Delay in secs
        } else {
            ddRecordSB.append(fieldSep).append(optStartDelay); //Start Delay in secs
        }

        String ddRecord = ddRecordSB.toString();
        printOut("Created DD line " + ddRecord);

        return ddRecord;
    }


    /**
     * Adds incr to the key in both the class table and allOnlyTbl in one step, so each ALL total
     * equals the sum over all classes. A missing key starts at incr, and an increment of exactly
     * -5 changes neither table.
     */
    void incrementTbls(Hashtable ht, String key, double incr) {
        if (incr == -5) {
            return;
        }
        Double val = (Double) ht.get(key);
        if (val == null) {
            val = new Double(incr);
        } else {
            val = new Double(val.doubleValue() + incr);
        }
        ht.put(key, val);
        //put in all HT also
        val = (Double) allOnlyTbl.get(key);
        if (val == null) {
            val = new Double(incr);

        } else {
            val = new Double(val.doubleValue() + incr);
        }
        allOnlyTbl.put(key, val);
    }

    /**
     * Gives e.g. "JOBNAME,JOBCOUNT,...,INTREPORT" in fieldNamesList order, which the index
     * constants depend on.
     */
    String getFieldsCSV() {
        StringBuffer fields = new StringBuffer();
        fields.append((String) fieldNamesList.get(0));
        for (int index = 1; index < fieldNamesList.size(); index++) {
            fields.append(",").append((String) fieldNamesList.get(index));
        }
        return fields.toString();
    }

    /**
     * Entry point for the collector; useHt true stores the results for getMeasureHashtable.
     */
    public void computeMeasures(Hashtable params) {
        debugComputeMeasures(params, true);
    }

    /**
     * Reads a job's log through BAPI_XBP_JOB_JOBLOG_READ on the shared XBP session. Returns null
     * if logon, function creation or execution fails. Otherwise it takes the first maxLogLines
     * rows as "ENTERDATE_ENTERTIME : TEXT" and joins the non-blank lines into one line, each
     * prefixed by a space; for example two rows give " d_t : a d_t : b", and an empty log gives
     * "".
     */
    public String getLogLines(String jobName, String jobCount) {
        if (!logonToXBP()) {
            return null;
        }

        JCO.Function logFunc = null;
        logFunc = createFunction("BAPI_XBP_JOB_JOBLOG_READ");


        if (logFunc == null) {
            return null;
        }


        logFunc.getImportParameterList().setValue(jobName, "JOBNAME");
        logFunc.getImportParameterList().setValue(jobCount, "JOBCOUNT");
        // thisServer is sent as the external user name for the XBP call.
        logFunc.getImportParameterList().setValue(thisServer, "EXTERNAL_USER_NAME");
        try {
            executeFunction(logFunc, jc, true);
        } catch (Exception e) {
            printOut("ERROR : Exception while executing log reader BAPI : " + e.toString());
            logToErrorFile("ERROR", thisServer + " " + entity, "ERROR : Exception while executing log reader BAPI : " + e.toString());
            return null;
        }
        StringBuffer logLinesSB = new StringBuffer();
        JCO.Table logTbl = logFunc.getTableParameterList().getTable("JOB_PROTOCOL");
        printOut("DEBUG : log table size is " + logTbl.getNumRows() + " and maxLogLines is " + maxLogLines);
        String logLine = null;
        // Starts at the table's current row and advances with nextRow; a maxLogLines of 0 or less
        // reads nothing.
        for (int index = 0; index < logTbl.getNumRows() && index < maxLogLines; index++) {
            logLinesSB.append(logTbl.getString("ENTERDATE") + "_" + logTbl.getString("ENTERTIME") + " : " + logTbl.getString("TEXT") + "\n");
            logTbl.nextRow();
        }
        printOut("Got log lines : " + logLinesSB.toString());
        logLine = logLinesSB.toString();
        StringBuffer newLogLines = new StringBuffer();
        if (logLine == null) {
            logLine = "-";
        } else {
            // Newlines are removed so the log stays within a single DD field.
            StringTokenizer newLogs = new StringTokenizer(logLine, "\n");
            while (newLogs.hasMoreTokens()) {
                String tmp1 = newLogs.nextToken();
                if (tmp1 != null && tmp1.trim().length() > 0 && !tmp1.equalsIgnoreCase(""))
                    newLogLines.append(" " + tmp1);
            }
        }
        if (!logLine.equalsIgnoreCase("-"))
            logLine = newLogLines.toString();
        return logLine;
    }

    /**
     * Prints each DD table per class; every value must be a non-null list, as the population code
     * ensures for keys it adds.
     */
    void printDD() {
        printOut("Printing DD : ");
        Enumeration e;
        String key;
        ArrayList tmpList = null;
        printOut("Aborted jobs DD : ");
        e = abortedDDTbl.keys();
        while (e.hasMoreElements()) {
            key = (String) e.nextElement();
            tmpList = (ArrayList) abortedDDTbl.get(key);
            printOut("DD for info : " + key);
            printOut(tmpList.toString());
        }

        printOut("long Running jobs DD : ");
        e = longRunningDDTbl.keys();
        while (e.hasMoreElements()) {
            key = (String) e.nextElement();
            tmpList = (ArrayList) longRunningDDTbl.get(key);
            printOut("DD for info : " + key);
            printOut(tmpList.toString());
        }

        printOut("new Delayed jobs DD : ");
        e = newVeryDelayedDDTbl.keys();
        while (e.hasMoreElements()) {
            key = (String) e.nextElement();
            tmpList = (ArrayList) newVeryDelayedDDTbl.get(key);
            printOut("DD for info : " + key);
            printOut(tmpList.toString());
        }
        printOut("------------------------------");
    }


    /**
     * Replaces the value after the first "-password" argument with its decrypted form before the
     * constructor reads args. Then it runs four cycles ten seconds apart with useHt false, so
     * results are only printed, together with the DD tables.
     */
    public static void main(String[] args) {
        int index = 0;
        for (index = 0; index < args.length; index++) {
            if (args[index].equalsIgnoreCase("-password")) {
                args[index + 1] = EgCrypt.decrypt(args[index + 1]);
                break;
            }
        }

        AsAbapBGJobJco2Test bgJobsTest = new AsAbapBGJobJco2Test(args);

        index = 0;
        // index++ < 4 is true for index values 0 to 3, giving four iterations.
        while (index++ < 4) {
            bgJobsTest.debugComputeMeasures(new Hashtable(), false);
            bgJobsTest.printDD();

            try {
                Thread.sleep(10 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


    }
}
