/*
 * Collects background-job counts per job class for one server instance from the TBTCO table
 * through JCo, and turns them into a fixed list of measures per class and for all classes
 * together. Each run of debugComputeMeasures clears the result tables and checks the destination.
 * It then calls populateTimedQueryResults for finished and aborted jobs that ended since the
 * previous run, and populateNonTimedQueryResults for running and ready jobs; both feed counts
 * through incrementTbls into mainTbl and allOnlyTbl. Aborted, long-running and very delayed jobs
 * also get detail lines from getCommonDD, kept per class in three DD tables. fromDate and fromTime
 * are the only query state carried from one run to the next.
 */
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class AsAbapBGJobJco3Test extends AsAbapTblJco3Base
{
    
    boolean createdContext = false;
    /**
     * Rebuilt on every run of debugComputeMeasures. Keys are "Class A", "Class B", "Class C" and
     * "ALL"; each value is a list of eight Doubles in measureNamesList order.
     */
    protected Hashtable jCo3MeasureHashtable = new Hashtable();
    
    /**
     * These indexes assume each row returned by getTblData lists its fields in the order of
     * fieldNamesList, which is also the order getFieldsCSV requests them in. Reordering one list
     * without the other shifts every lookup by column.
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
     * Source of the comma-separated field list for every TBTCO query; its 18 entries line up with
     * the index constants JOBNAME (0) through INTREPORT (17).
     */
    public static final ArrayList fieldNamesList = new ArrayList();
    
    static {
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
    
    /**
     * Fixes both the number of measures reported (setMeasureCount gets its size, 8) and the
     * position of each value in the lists stored in jCo3MeasureHashtable.
     */
    public static final ArrayList measureNamesList = new ArrayList();
    
    static {
        // NUMDELAYED and NEWDELAYED are also counted in the tables but are not listed here, so
        // they never appear in the reported lists; NUMDELAYED serves only as the divisor for
        // AVGDELAY.
        measureNamesList.add("ACTIVE");
        measureNamesList.add("READY");
        measureNamesList.add("LONGRUNNING");
        measureNamesList.add("NEW");
        measureNamesList.add("NEWVERYDELAYED");
        measureNamesList.add("ABORTED");
        measureNamesList.add("AVGDELAY");
        measureNamesList.add("FINISHED");
    }
    
    /**
     * One 0.0 per entry of measureNamesList; it is reported for a listed class that had no rows,
     * so its length has to stay equal to that list's.
     */
    public static final ArrayList dummyMeasList = new ArrayList();
    
    static {
        dummyMeasList.add(new Double(0.0));
        dummyMeasList.add(new Double(0.0));
        dummyMeasList.add(new Double(0.0));
        dummyMeasList.add(new Double(0.0));
        dummyMeasList.add(new Double(0.0));
        dummyMeasList.add(new Double(0.0));
        dummyMeasList.add(new Double(0.0));
        dummyMeasList.add(new Double(0.0));
    }
    
    /**
     * Only these class keys get a per-class result; rows of any other job class still count toward
     * "ALL" through incrementTbls, but their own table in mainTbl is not reported.
     */
    public static final ArrayList infoList = new ArrayList();
    
    static {
        infoList.add("Class A");
        infoList.add("Class B");
        infoList.add("Class C");
    }
    
    /**
     * Maps a class key such as "Class A" to a Hashtable of measure name to Double count or total.
     */
    public Hashtable mainTbl = new Hashtable();
    /**
     * Running totals across all classes, kept in step with mainTbl by incrementTbls and reported
     * under "ALL".
     */
    public Hashtable allOnlyTbl = new Hashtable();
    /**
     * Each of the three DD tables maps a class key to a list of detail lines built by getCommonDD.
     */
    public Hashtable abortedDDTbl = new Hashtable();
    public Hashtable longRunningDDTbl = new Hashtable();
    public Hashtable newVeryDelayedDDTbl = new Hashtable();
    
    /**
     * Threshold in hours, compared against the time elapsed since a running job started.
     */
    public double longRunningCutoff;
    /**
     * Held in milliseconds after the constructor multiplies the configured seconds by 1000.
     */
    public double highDelayCutoff;
    public int maxLogLines = 5;
    
    /**
     * Reads the three thresholds from parameters. A value that fails to parse is logged and
     * replaced by a default.
     */
    public AsAbapBGJobJco3Test(String[] argsin)
    {
        
        super(argsin);
        
        instanceName = getInstanceName();
        
        // Tells the base class how many measures each descriptor carries (8).
        setMeasureCount( measureNamesList.size() );
        
        String longRunningCutoffStr = getValueForParam("LongRunningCutoff(hrs)");
        // Infinity as the fallback means the "greater than" test in populateNonTimedQueryResults
        // never fires, so no job is flagged long running when the parameter is missing or
        // malformed.
        longRunningCutoff = Double.POSITIVE_INFINITY;
        try
        {
            // For example, "2.5" flags running jobs started more than two and a half hours before
            // the reference time.
            longRunningCutoff = Double.parseDouble(longRunningCutoffStr);
        }
        catch (Exception e)
        {
            printOut("Exception while parsing LongRunningCutoff(hrs) parameter "
                    + longRunningCutoffStr + " : " + e.toString());
            this.logToErrorFile("WARNING", thisServer + " " + entity,
                    "Exception while parsing LongRunningCutoff(hrs) parameter "
                            + longRunningCutoffStr + " : " + e.toString());
            longRunningCutoff = Double.POSITIVE_INFINITY;
        }
        
        String highDelayCutoffStr = getValueForParam("HighDelayCutoff(Secs)");
        // With infinity as the fallback, the ">=" test on urgentDiff never fires, so no job is
        // counted as very delayed.
        highDelayCutoff = Double.POSITIVE_INFINITY;
        try
        {
            // For example, "30" becomes 30000.0 milliseconds, the same unit as the urgentDiff it
            // is later compared with.
            highDelayCutoff = Double.parseDouble(highDelayCutoffStr);
            // convert to milliseconds
            highDelayCutoff = highDelayCutoff * 1000;
        }
        catch (Exception e)
        {
            printOut("Exception while parsing HighDelayCutoff(mins) parameter "
                    + highDelayCutoffStr + " : " + e.toString());
            this.logToErrorFile("WARNING", thisServer + " " + entity,
                    "Exception while parsing highDelayCutoff(mins) parameter "
                            + highDelayCutoffStr + " : " + e.toString());
            highDelayCutoff = Double.POSITIVE_INFINITY;
        }
        
        String maxLogLinesStr = getValueForParam("MaxLogLines");
        // The fallback of 3 replaces the field's initial value of 5 before parsing, so 5 never
        // takes effect.
        maxLogLines = 3;
        try
        {
            // Caps how many rows of a job log getLogLines copies into an aborted job's detail
            // line.
            maxLogLines = Integer.parseInt(maxLogLinesStr);
        }
        catch (Exception e)
        {
            printOut("Exception while parsing MaxLogLines parameter "
                    + maxLogLinesStr + " : " + e.toString());
            this.logToErrorFile("WARNING", thisServer + " " + entity,
                    "Exception while parsing MaxLogLines parameter "
                            + maxLogLinesStr + " : " + e.toString());
            maxLogLines = 3;
        }
    }
    
    /**
     * Runs one full collection cycle. Everything is printed; the results are stored in
     * jCo3MeasureHashtable only when storeResultsForJCo2 is true. Any previous results are
     * discarded first.
     */
    void debugComputeMeasures(Hashtable params, boolean storeResultsForJCo2)
    {
        
        // All result and DD tables are replaced rather than cleared, so counts never carry over
        // between cycles. fromDate and fromTime are left alone, and the timed query continues from
        // where the last cycle stopped.
        jCo3MeasureHashtable = new Hashtable();
        mainTbl = new Hashtable();
        allOnlyTbl = new Hashtable();
        abortedDDTbl = new Hashtable();
        longRunningDDTbl = new Hashtable();
        newVeryDelayedDDTbl = new Hashtable();
        
        createdContext = false;
        
        try
        {
            // Only a check that the destination can be obtained. On failure the cycle ends with
            // jCo3MeasureHashtable left empty and no query run.
            JCoDestinationManager.getDestination(destName);
        }
        catch (Exception e)
        {
            printOut("ERROR : Exception while getting destination with name "
                    + destName + " : " + e.toString());
            this.logToErrorFile("ERROR", thisServer + " " + entity,
                    "Exception while getting destination with name " + destName
                            + " : " + e.toString());
            return;
        }
        printOut("DEBUG : Got destination " + destName);
        
        // The timed pass runs before the non-timed pass. The non-timed post-processing walks
        // mainTbl after both have added class entries, so classes seen only in the timed pass also
        // get an AVGDELAY value.
        populateTimedQueryResults();
        
        populateNonTimedQueryResults();
        
        printOut("Post processing : ");
        
        String infonameInLoop = null;
        
        for (int i = 0; i < infoList.size(); i++)
        {
            
            infonameInLoop = (String) infoList.get(i);
            printOut("Key = " + infonameInLoop);
            
            Hashtable infonameInLoopTbl = (Hashtable) mainTbl.get(infonameInLoop);
            
            // A listed class with no rows in either query has no table in mainTbl.
            if (infonameInLoopTbl == null)
            {
                // no measures found for this info, populate
                // with dummy values
                mainTbl.put(infonameInLoop, dummyMeasList);
                printOut("No measures found for " + infonameInLoop
                        + ". Populating dummy values for this class");
                printOut("Adding measure for info " + infonameInLoop);
                printOut(dummyMeasList.toString());
                if ( storeResultsForJCo2 )
                {
                    jCo3MeasureHashtable.put(infonameInLoop, dummyMeasList);
                }
            } // no measures found for this info
            else
            {
                
                ArrayList measuresValuesList = new ArrayList();
                // Builds the class's values in measureNamesList order. Any measure never
                // incremented is set to 0.0 both in the class table and in the list, so every list
                // has exactly eight entries.
                for (int j = 0; j < measureNamesList.size(); j++)
                {
                    
                    String measureName = (String) measureNamesList.get(j);
                    Double measureValue = (Double) infonameInLoopTbl.get(measureName);
                    if (measureValue == null)
                    {
                        infonameInLoopTbl.put(measureName, new Double(0.0));
                        measureValue = new Double(0.0);
                    }
                    measuresValuesList.add(measureValue);
                }
                printOut("Adding measure for info " + infonameInLoop);
                printOut(measuresValuesList.toString());
                if ( storeResultsForJCo2 )
                {
                    jCo3MeasureHashtable.put(infonameInLoop, measuresValuesList);
                }
                
            } // measures found for this info
        } // loop through info
          // add measures for all
          
        ArrayList measuresValuesList = new ArrayList();
        // Same layout for the "ALL" totals. For example, if only READY was ever incremented, with
        // 4, the list is [0.0, 4.0, 0.0, 0.0, 0.0, 0.0, NaDbl, 0.0], since AVGDELAY has already
        // been set by the non-timed post-processing.
        for (int j = 0; j < measureNamesList.size(); j++)
        {
            
            String measureName = (String) measureNamesList.get(j);
            Double measureValue = (Double) allOnlyTbl.get(measureName);
            if (measureValue == null)
            {
                allOnlyTbl.put(measureName, new Double(0.0));
                measureValue = new Double(0.0);
            }
            measuresValuesList.add(measureValue);
        }
        printOut("Adding measure for ALL descriptor : ");
        printOut(measuresValuesList.toString());
        if ( storeResultsForJCo2 )
        {
            jCo3MeasureHashtable.put("ALL", measuresValuesList);
        }
        
    }
    
    protected Hashtable getMeasureHashtable()
    {
        return this.jCo3MeasureHashtable;
    }
    
    String fromDate = null;
    String fromTime = null;
    /**
     * Ends in AND because populateTimedQueryResults joins it with the instance and time-window
     * fragments that follow.
     */
    public static final String timedWhereClause = "STATUS IN ('F','A') AND ";
    
    /**
     * Counts finished and aborted jobs of this instance whose end date and time fall in the window
     * (fromDate fromTime, toDate toTime]. The start is exclusive and the end inclusive, so
     * consecutive cycles cover adjoining windows and count each job once. Aborted jobs also get a
     * detail line.
     */
    void populateTimedQueryResults()
    {
        
        printOut("Trying to get timed query results and populate measures");
        
        ArrayList whereArrayList = new ArrayList();
        ArrayList tblDataArrayList = null;
        ArrayList endAndStartTimestampArrayList = null;
        
        // Only the first cycle has no window start. It takes it from items 2 and 3 of
        // getEndAndStartTimestamps; if that list is null the cycle adds no finished or aborted
        // counts.
        if (fromDate == null && fromTime == null)
        {
            endAndStartTimestampArrayList = getEndAndStartTimestamps();
            if (endAndStartTimestampArrayList == null) return;
            // get fromDate and fromTime
            fromDate = (String) endAndStartTimestampArrayList.get(2);
            fromTime = (String) endAndStartTimestampArrayList.get(3);
        }
        
        ArrayList currentTimeArrayList = getSystemTimestamp();
        if (currentTimeArrayList == null)
        {
            printOut("currentTimeArrayList  is null ,test returned ");
            logToErrorFile("ERROR  :", reportingName + " : " + entity,
                    " currentTimeArrayList  is null ,test returned ");
            return;
        }
        // Items 0 and 1 of the system timestamp list are used as the window end.
        String toDate = (String) currentTimeArrayList.get(0);
        String toTime = (String) currentTimeArrayList.get(1);
        
        // Every fragment except the last ends in AND, because the fragments are joined into one
        // where clause. Date and time are compared together as one timestamp; the window end is
        // inclusive and its start exclusive.
        whereArrayList.add(timedWhereClause);
        // Restricts rows to jobs whose REAXSERVER equals this instance's name.
        whereArrayList.add(" REAXSERVER = '" + instanceName + "' AND ");
        whereArrayList.add(" ( ENDDATE < '" + toDate + "' OR ( ENDDATE = '" + toDate + "' AND ");
        whereArrayList.add(" ENDTIME <= '" + toTime + "' ) ) AND ");
        whereArrayList.add(" ( ENDDATE > '" + fromDate + "' OR ( ENDDATE = '" + fromDate + "' AND ");
        whereArrayList.add(" ENDTIME > '" + fromTime + "' ) )");
        
        // set from date and time for next execution
        fromDate = toDate;
        fromTime = toTime;
        
        printOut("populateTimedQueryResults : Where clause list "
                + whereArrayList.toString());
        // tblDataArrayList is used below without a null check.
        tblDataArrayList = getTblData("TBTCO", this.getFieldsCSV(), whereArrayList);
        
        String infonameValue = null;
        ArrayList abortedDDArrayList = null;
        
        String ddline = null;
        
        boolean xmiEnabled = false;
        
        // set session id
        this.setSessID();
        
        try
        {
            // If beginning the context fails, the session is ended and no rows are counted at all,
            // not even finished jobs.
            runThread( new AsAbapJco3Base.ContextManager(this, sessID, destName, 1), "Begin Context" );
        }
        catch (Exception e)
        {
            printOut("ERROR : Exception while Beginning context : "
                    + e.toString());
            this.logToErrorFile("ERROR", thisServer + " " + entity,
                    "ERROR : Exception while Beginning context : "
                            + e.toString());
            this.endSession();
            return;
        }
        
        // Job logs are read only after a successful XMI logon. When the logon fails, aborted jobs
        // still get counted and get "-" in place of their log lines.
        if (logonToXMI("XBP", "2.0"))
        {
            // successful login
            xmiEnabled = true;
        }
        else
        {
            logoffFromXMI();
            xmiEnabled = false;
        }
        
        printOut("Executed query : Got " + tblDataArrayList.size() + " rows");
        
        // LOOP THROUGH ALL ROWS RETURNED
        
        for (int j = 0; j < tblDataArrayList.size(); j++)
        {
            
            ArrayList rowArrayList = (ArrayList) tblDataArrayList.get(j);
            
            // get value of JOBCLASS
            
            String jobClass = (String) rowArrayList.get(JOBCLASS);
            String jobName = (String) rowArrayList.get(JOBNAME);
            String jobCount = (String) rowArrayList.get(JOBCOUNT);
            
            // The class key is "Class " followed by the JOBCLASS value, matching the entries of
            // infoList; for example, JOBCLASS "B" gives "Class B".
            infonameValue = "Class " + jobClass;
            
            Hashtable tempTbl = (Hashtable) mainTbl.get(infonameValue);
            
            if (tempTbl == null)
            {
                tempTbl = new Hashtable();
                mainTbl.put(infonameValue, tempTbl);
                printOut("Created entries for class '" + infonameValue + "'");
            }
            
            String status = (String) rowArrayList.get(STATUS);
            
            // Only "F" and "A" are handled. They are the only statuses timedWhereClause lets
            // through, and the comparison ignores case.
            if (status.equalsIgnoreCase("F"))
            {
                // status finished
                
                incrementTbls(tempTbl,"FINISHED", 1.0);
                
            } // finished
            
            else
            {
                if (status.equalsIgnoreCase("A"))
                {
                    // status = aborted
                    
                    // increment aborted numbers
                    
                    incrementTbls(tempTbl,"ABORTED", 1.0 );
                    
                    // now populate aborted DD
                    
                    abortedDDArrayList = (ArrayList) abortedDDTbl.get(infonameValue);
                    if (abortedDDArrayList == null)
                    {
                        abortedDDArrayList = new ArrayList();
                        abortedDDTbl.put("Class " + jobClass, abortedDDArrayList);
                    }
                    
                    // get log lines
                    String logLines = null;
                    if (xmiEnabled)
                    {
                        // getLogLines returns null when the function is unavailable or fails; that
                        // null becomes "-" just below.
                        logLines = getLogLines(jobName, jobCount);
                    }
                    if (logLines == null)
                    {
                        logLines = "-";
                    }
                    // Passing null for both optional values makes getCommonDD compute the run
                    // duration from the end and start stamps, and the delay from the start and
                    // scheduled stamps.
                    ddline = getCommonDD(rowArrayList, logLines, null, null);
                    abortedDDArrayList.add(ddline);
                } // aborted
                
            } // not finished
            
        } // outer loop through result set
        
        // Logoff and the end of the context happen after all rows are processed, because
        // getLogLines needs the XMI logon and the open context while the loop runs.
        logoffFromXMI();
        
        try
        {
            runThread( new AsAbapJco3Base.ContextManager(this, sessID, destName, 2), "End Context" );
        }
        catch (Exception e)
        {
            printOut("ERROR : Exception while Ending context : "
                    + e.toString());
            this.logToErrorFile("ERROR", thisServer + " " + entity,
                    "ERROR : Exception while Ending context : " + e.toString());
        }

        this.endSession();
        
    } // populateTimedQueryResults
    
    /**
     * Counts running ("R") and ready ("Y") jobs of this instance. For running jobs it also checks
     * long running, new and delay, then turns each class's delay total into an average.
     */
    void populateNonTimedQueryResults()
    {
        
        printOut("Trying to get non timed query results and populate measures");
        
        ArrayList whereArrayList = new ArrayList();
        ArrayList tblDataArrayList = null;
        
        whereArrayList.add("STATUS IN ('R','Y')");
        whereArrayList.add(" AND REAXSERVER = '" + instanceName + "'");
        
        // Unlike the timed query, this one has no time window; it reports whatever is running or
        // ready at the time of the call.
        tblDataArrayList = getTblData("TBTCO", this.getFieldsCSV(), whereArrayList);
        
        // print tblDataArrayList
        printData(fieldNamesList, tblDataArrayList);
        
        // The reference timestamps for the age of running jobs are fetched after the query. If
        // they are missing, no running or ready job is counted in this cycle.
        ArrayList endAndStartTimestampArrayList = this.getEndAndStartTimestamps();
        if (endAndStartTimestampArrayList == null)
        { return; }
        
        // now loop through result set and populate extended data
        
        Double avgDelayDbl = null;
        
        String infonameValue = null;
        
        ArrayList lrDDArrayList = null;
        ArrayList newVeryDelayedDDArrayList = null;
        
        String ddline = null;
        
        String startDateStr = null;
        String startTimeStr = null;
        
        // diff between current time and timestamp
        long diff = 0;
        
        // diffInHrs
        double diffInHrs = 0;
        
        long referenceStamp = 0;
        
        printOut("Got " + tblDataArrayList.size() + " rows");
        
        for (int i = 0; i < tblDataArrayList.size(); i++)
        {
            
            ArrayList rowArrayList = (ArrayList) tblDataArrayList.get(i);
            
            // Class_x...
            
            String jobClass = (String) rowArrayList.get(JOBCLASS);
            
            infonameValue = "Class " + jobClass;
            
            Hashtable tempTbl = (Hashtable) mainTbl.get(infonameValue);
            
            if (tempTbl == null)
            {
                tempTbl = new Hashtable();
                mainTbl.put(infonameValue, tempTbl);
            }
            
            String status = (String) rowArrayList.get(STATUS);
            
            startDateStr = (String) rowArrayList.get(STRTDATE);
            startTimeStr = (String) rowArrayList.get(STRTTIME);
            
            if (status.equalsIgnoreCase("R"))
            {
                // status running
                incrementTbls(tempTbl,"ACTIVE", 1.0);
                
                // check for long running
                diff = getDateDiff(endAndStartTimestampArrayList,
                        startDateStr, startTimeStr);
                diffInHrs = (double) diff / (double) (1000 * 3600);
                if (diffInHrs > this.longRunningCutoff)
                {
                    printOut("DEBUG : Found long running job "
                            + (String) rowArrayList.get(JOBNAME)
                            + " and count "
                            + (String) rowArrayList.get(JOBCOUNT));
                    incrementTbls(tempTbl,"LONGRUNNING", 1.0);
                    // also add to DD
                    lrDDArrayList = (ArrayList) longRunningDDTbl.get("Class "
                            + jobClass);
                    if (lrDDArrayList == null)
                    {
                        lrDDArrayList = new ArrayList();
                        longRunningDDTbl.put("Class " + jobClass, lrDDArrayList);
                    }
                    // The hours already computed are passed as the duration, so getCommonDD does
                    // not derive one from an end stamp a running job lacks. The delay is still
                    // computed there.
                    ddline = getCommonDD(rowArrayList, "-", Double.toString(diffInHrs), null);
                    lrDDArrayList.add(ddline);
                }
                
                // now, check whether job is new
                referenceStamp = diff;
                if (referenceStamp <= this.measurePeriod)
                {
                    printOut("DEBUG : Found new job "
                            + (String) rowArrayList.get(JOBNAME)
                            + " and count "
                            + (String) rowArrayList.get(JOBCOUNT));
                    incrementTbls(tempTbl,"NEW", 1.0);
                    
                    // check for delay
                    // start timestamp
                    
                    ArrayList tempArrayList = new ArrayList();
                    tempArrayList.add(startDateStr);
                    tempArrayList.add(startTimeStr);
                    long urgentDiff = getDateDiff(tempArrayList, (String) rowArrayList.get(SDLSTRTDT), (String) rowArrayList.get(SDLSTRTTM));
                    // delay in seconds, rounded to 2 places
                    double delayInSecs = roundDouble(urgentDiff / 1000.0, 2);
                    // Compared in milliseconds against highDelayCutoff. With a 30-second cutoff,
                    // 45,678 ms qualifies, and 29,999 ms does not.
                    if (urgentDiff >= this.highDelayCutoff)
                    {
                        printOut("DEBUG : Found new DELAYED job "
                                + (String) rowArrayList.get(JOBNAME)
                                + " and count "
                                + (String) rowArrayList.get(JOBCOUNT));
                        incrementTbls(tempTbl,"NEWVERYDELAYED", 1.0);
                        
                        // also add to delay DD
                        
                        newVeryDelayedDDArrayList = (ArrayList) newVeryDelayedDDTbl.get("Class "
                                + jobClass);
                        if (newVeryDelayedDDArrayList == null)
                        {
                            newVeryDelayedDDArrayList = new ArrayList();
                            newVeryDelayedDDTbl.put("Class " + jobClass, newVeryDelayedDDArrayList);
                        }
                        ddline = getCommonDD(rowArrayList, "-", null, Double.toString(delayInSecs));
                        newVeryDelayedDDArrayList.add(ddline);
                        
                        incrementTbls(tempTbl,"NEWDELAYED", 1.0);
                    }
                    
                    // increment average delay (milliseconds)
                    incrementTbls(tempTbl,"AVGDELAY", urgentDiff);
                    incrementTbls(tempTbl,"NUMDELAYED", 1.0);
                }
                
            } // running
            else if (status.equalsIgnoreCase("Y"))
            {
                // status ready
                incrementTbls(tempTbl,"READY", 1.0);
            }
            
        } // loop through result set
        
        // post processing
        
        printOut("Post processing ... ");
        
        Double avgDelayToPut = null;
        Double numDelayedDbl = null;
        
        // Walks every class seen in either pass, including classes outside infoList.
        Enumeration keys = mainTbl.keys();
        
        String infoname = null;
        Hashtable tempTbl = null;
        ArrayList allDDStrings = null;
        
        // post processing for the info
        
        while (keys.hasMoreElements())
        {
            
            infoname = (String) keys.nextElement();
            
            printOut("Post processing for descriptor " + infoname);
            
            // get avg delay
            
            tempTbl = (Hashtable) mainTbl.get(infoname);
            avgDelayDbl = (Double) tempTbl.get("AVGDELAY");
            numDelayedDbl = (Double) tempTbl.get("NUMDELAYED");
            
            printOut(infoname + " : Avg delay is " + avgDelayDbl
                    + " and numDelayedDbl is " + numDelayedDbl);
            
            // A class with no new running jobs has no AVGDELAY or NUMDELAYED entry and gets NaDbl.
            // For example, a class with only finished jobs reports NaDbl as its average.
            if (avgDelayDbl == null || numDelayedDbl == null
                    || avgDelayDbl.doubleValue() == -5.0
                    || numDelayedDbl.doubleValue() == -5.0)
            {
                avgDelayToPut = this.NaDbl;
            }
            else
            {
                if (numDelayedDbl.doubleValue() == 0.0)
                {
                    // no delayed jobs
                    avgDelayToPut = new Double(0.0);
                }
                else
                {
                    // For example, delays of 10,000, 20,000 and 60,000 ms give a sum of 90,000 and
                    // a count of 3, so the average is 30,000 ms.
                    avgDelayToPut = new Double(avgDelayDbl.doubleValue() / numDelayedDbl.doubleValue());
                }
            }
            
            printOut("INFO : Average delay calculated for class " + infoname
                    + " is " + avgDelayToPut.toString());
            // Overwrites the running sum with the average, so this post-processing must run only
            // once per cycle, after all rows are counted.
            tempTbl.put("AVGDELAY", avgDelayToPut);
            
            // now post process DD
            
            allDDStrings = (ArrayList) newVeryDelayedDDTbl.get(infoname);
            // Puts an empty list for classes without very delayed jobs. The lines already stored
            // are strings from getCommonDD and are carried over unchanged.
            allDDStrings = convDDList2DDStrings(allDDStrings);
            newVeryDelayedDDTbl.put(infoname, allDDStrings);
            
        } // post processing for the info
        
        // post processing for class 'ALL'
        
        avgDelayDbl = (Double) allOnlyTbl.get("AVGDELAY");
        numDelayedDbl = (Double) allOnlyTbl.get("NUMDELAYED");
        
        printOut("ALL : Avg delay is " + avgDelayDbl + " and numDelayedDbl is "
                + numDelayedDbl);
        
        if (avgDelayDbl == null || numDelayedDbl == null
                || avgDelayDbl.doubleValue() == -5.0
                || numDelayedDbl.doubleValue() == -5.0)
        {
            avgDelayToPut = this.NaDbl;
        }
        else
        {
            if (numDelayedDbl.doubleValue() == 0.0)
            {
                avgDelayToPut = new Double(0.0);
            }
            else
            {
                avgDelayToPut = new Double(avgDelayDbl.doubleValue() / numDelayedDbl.doubleValue());
            }
        }
        
        allOnlyTbl.put("AVGDELAY", avgDelayToPut);
        printOut("INFO : Average delay calculated for class ALL is "
                + avgDelayToPut.toString());
        
    }
    
    /**
     * Joins the fields of each raw DD row with fieldSep into one string; empty or null rows are
     * skipped. Rows already held as strings are kept as they are.
     */
    ArrayList convDDList2DDStrings(ArrayList ddInRawFormatList)
    {
        ArrayList retval = new ArrayList();
        
        ArrayList singleDDARrayList = null;
        StringBuffer ddLineInReadableFormatBuffer = null;
        
        singleDDARrayList = ddInRawFormatList;
        
        // A null or empty input gives a new empty list, and nothing is cleared.
        if (singleDDARrayList == null || singleDDARrayList.size() == 0)
        { return retval; }
        
        for (int i = 0; i < singleDDARrayList.size(); i++)
        {
            
            if (singleDDARrayList.get(i) instanceof String)
            {
                retval.add(singleDDARrayList.get(i));
                continue;
            }
            ArrayList ddRawArray = (ArrayList) singleDDARrayList.get(i);
            ddLineInReadableFormatBuffer = new StringBuffer();
            
            if (ddRawArray == null || ddRawArray.size() == 0) continue;
            
            ddLineInReadableFormatBuffer.append((String) ddRawArray.get(0));
            for (int j = 1; j < ddRawArray.size(); j++)
            {
                ddLineInReadableFormatBuffer.append(fieldSep).append((String) ddRawArray.get(j));
            }
            
            retval.add(ddLineInReadableFormatBuffer.toString());
            
        } // loop through lines in tbl
        
        // The input list is emptied after copying, so the caller must use the returned list in its
        // place.
        singleDDARrayList.clear();
        
        return retval;
        
    } // convDDList2DDStrings
    
    /** return common DD line as String **/
    
    public SimpleDateFormat eGSDF = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    
    /**
     * Builds one detail line of 17 fieldSep-separated values: job name, count, report, the two
     * user names, then "-" and a stamp for each of scheduled start, start and end. Priority,
     * periodic and emergency mode follow, then the log lines, the duration in hours and the delay
     * in seconds. A non-null optional string is used as given in place of the computed value.
     */
    String getCommonDD(ArrayList rowArrayList, String logLines, String optDurationString, String optDelayString)
    {
        String ddLine = null;
        StringBuffer ddlineBuffer = new StringBuffer();
        String temp = null;
        String schedStamp = null;
        String startStamp = null;
        String endStamp = null;
        
        ddlineBuffer.append((String) rowArrayList.get(JOBNAME));
        ddlineBuffer.append(fieldSep).append((String) rowArrayList.get(JOBCOUNT));
        ddlineBuffer.append(fieldSep).append((String) rowArrayList.get(INTREPORT));
        ddlineBuffer.append(fieldSep).append((String) rowArrayList.get(SDLUNAME));
        ddlineBuffer.append(fieldSep).append((String) rowArrayList.get(RELUNAME));
        
        // The date and time fields are joined with "_" before conversion, so convertTimeStampForEG
        // receives one "date_time" string.
        temp = (String) rowArrayList.get(SDLSTRTDT);
        temp += "_";
        temp = temp + (String) rowArrayList.get(SDLSTRTTM);
        schedStamp = convertTimeStampForEG(temp);
        ddlineBuffer.append(fieldSep).append("-");
        ddlineBuffer.append(fieldSep).append(schedStamp);
        
        try
        {
            // The parsed value is discarded; this parse only logs a scheduled stamp that does not
            // fit eGSDF.
            eGSDF.parse(schedStamp);
        }
        catch (Exception e)
        {
            printOut("Error parsing scheduled start time " + schedStamp + " : "
                    + e.toString());
            this.logToErrorFile("ERROR", entity,
                    "Error parsing scheduled start time " + schedStamp + " : "
                            + e.toString());
        }
        
        temp = (String) rowArrayList.get(STRTDATE);
        temp = temp + "_";
        temp = temp + (String) rowArrayList.get(STRTTIME);
        startStamp = convertTimeStampForEG(temp);
        ddlineBuffer.append(fieldSep).append("-");
        ddlineBuffer.append(fieldSep).append(startStamp);
        
        temp = (String) rowArrayList.get(ENDDATE);
        temp = temp + "_";
        temp = temp + (String) rowArrayList.get(ENDTIME);
        endStamp = convertTimeStampForEG(temp);
        ddlineBuffer.append(fieldSep).append("-");
        ddlineBuffer.append(fieldSep).append(endStamp);
        
        ddlineBuffer.append(fieldSep).append((String) rowArrayList.get(PRIORITY));
        ddlineBuffer.append(fieldSep).append((String) rowArrayList.get(PERIODIC));
        ddlineBuffer.append(fieldSep).append((String) rowArrayList.get(EMERGMODE));
        
        // log lines
        
        ddlineBuffer.append(fieldSep).append(logLines);
        
        if (optDurationString == null)
        {
            // calculate and add duration
            // duration in hours
            Date d1 = null;
            Date d2 = null;
            
            try
            {
                d1 = eGSDF.parse(startStamp);
            }
            catch (Exception e)
            {
                printOut("Error parsing start time " + startStamp + " : "
                        + e.toString());
                this.logToErrorFile("ERROR", entity,
                        "Error parsing start time " + startStamp + " : "
                                + e.toString());
                d1 = null;
            }
            
            try
            {
                d2 = eGSDF.parse(endStamp);
            }
            catch (Exception e)
            {
                printOut("Error parsing end time " + endStamp + " : "
                        + e.toString());
                this.logToErrorFile("ERROR", entity,
                        "Error parsing end time " + endStamp + " : "
                                + e.toString());
                d2 = null;
            }
            
            String durationHrStr = "-";
            if (d1 != null && d2 != null)
            {
                // For example, a start at 10:00:00 and an end at 11:30:00 on the same day differ
                // by 5,400,000 ms, which is 1.5 hours. A job with no parsable end stamp gets "-".
                double durationInHrs = (double) (d2.getTime() - d1.getTime())
                        / (double) (60 * 60 * 1000);
                durationHrStr = Double.toString(durationInHrs);
            }
            
            ddlineBuffer.append(fieldSep).append(durationHrStr);
            
        } // no duration value provided
        else
        {
            ddlineBuffer.append(fieldSep).append(optDurationString);
        }
        
        if (optDelayString == null)
        {
            // calculate and append delay
            // delay in seconds
            String delayStr = "-";
            
            Date d1 = null;
            Date d2 = null;
            
            try
            {
                d1 = eGSDF.parse(startStamp);
            }
            catch (Exception e)
            {
                printOut("Error parsing start time " + startStamp + " : "
                        + e.toString());
                this.logToErrorFile("ERROR", entity,
                        "Error parsing start time " + startStamp + " : "
                                + e.toString());
                d1 = null;
            }
            
            try
            {
                d2 = eGSDF.parse(schedStamp);
            }
            catch (Exception e)
            {
                printOut("Error parsing scheduled start time " + schedStamp
                        + " : " + e.toString());
                this.logToErrorFile("ERROR", entity,
                        "Error parsing scheduled start time " + schedStamp
                                + " : " + e.toString());
                d2 = null;
            }
            
            if (d1 != null && d2 != null)
            {
                // delay in seconds
                
                double delayInSeconds = (double) (d1.getTime() - d2.getTime())
                        / (double) 1000;
                
                // round to 2 places
                
                delayInSeconds = this.roundDouble(delayInSeconds, 2);
                
                delayStr = Double.toString(delayInSeconds);
            }
            
            ddlineBuffer.append(fieldSep).append(delayStr);
            
        } // no delayvalue provided
        else
        {
            ddlineBuffer.append(fieldSep).append(optDelayString);
        }
        
        // return the line
        
        ddLine = ddlineBuffer.toString();
        printOut("Created DD line " + ddLine);
        return ddLine;
    }
    
    /**
     * Adds the increment to the key in both the class table and allOnlyTbl, so "ALL" always holds
     * the sum over all classes. For example, two "Class A" FINISHED rows and one "Class B" row
     * give A = 2, B = 1 and ALL = 3. A missing key starts at the increment itself.
     */
    void incrementTbls(Hashtable tempTbl,String keyInTbl, double increment){
    	
    	// An increment of -5.0 changes neither table; the same value is checked for as a marker in
    	// the averaging code.
    	if ( increment == -5.0 )
    		return;
    	
    	Double tempDbl = (Double)(tempTbl.get(keyInTbl));
    	
    	if ( tempDbl == null  )
    	{
    		tempDbl = new Double( increment );
    	}
    	else
    		tempDbl = new Double( tempDbl.doubleValue() + increment);    	
    	
    	tempTbl.put(keyInTbl, tempDbl);
    	
    	// also populate all array
    	tempDbl = (Double)allOnlyTbl.get(keyInTbl);
    	if ( tempDbl == null  )
    		tempDbl = new Double( increment );
    	else
    		tempDbl = new Double( tempDbl.doubleValue() + increment);
    	this.allOnlyTbl.put(keyInTbl, tempDbl);
    	
    }
    
    /**
     * Produces "JOBNAME,JOBCOUNT,...,INTREPORT" in list order, which fixes the column order the
     * index constants rely on. The list must not be empty.
     */
    String getFieldsCSV()
    {
        StringBuffer fieldCSV = new StringBuffer();
        fieldCSV.append((String) fieldNamesList.get(0));
        for (int i = 1; i < fieldNamesList.size(); i++)
        {
            fieldCSV.append(",").append((String) fieldNamesList.get(i));
        }
        
        return fieldCSV.toString();
    }
    
    /**
     * Always stores results, so getMeasureHashtable returns the values of the latest cycle.
     */
    public void computeMeasures(Hashtable params)
    {
        // call extended test method by default
        
        debugComputeMeasures(params, true);
        
    }
    
    /**
     * Reads up to maxLogLines rows of a job's log and returns them as one line, each entry written
     * as " date_time : text". On an execution failure it ends the session and returns null.
     */
    public String getLogLines(String jobName, String jobCount)
    {
        JCoFunction function = getFunction("BAPI_XBP_JOB_JOBLOG_READ");
        if (function == null) { return null; }
        // import parametes
        function.getImportParameterList().setValue("JOBNAME", jobName);
        function.getImportParameterList().setValue("JOBCOUNT", jobCount);
        // The external user name passed is the value of thisServer.
        function.getImportParameterList().setValue("EXTERNAL_USER_NAME", thisServer);
        
        try
        {
            executeFunction(function, true);
        }
        catch (Exception e)
        {
            printOut("ERROR : Exception while executing log reader BAPI : "
                    + e.toString());
            this.logToErrorFile("ERROR", thisServer + " " + entity,
                    "ERROR : Exception while executing log reader BAPI : "
                            + e.toString());
            this.endSession();
            return null;
        }
        
        StringBuffer logLinesBuffer = new StringBuffer();
        JCoTable logLinesTable = function.getTableParameterList().getTable("JOB_PROTOCOL");
        
        printOut("DEBUG : log table size is " + logLinesTable.getNumRows()
                + " and maxLogLines is " + maxLogLines);
        
        // Reads row by row with nextRow. For example, with maxLogLines 3 and a five-row log, only
        // the first three rows are copied.
        for (int i = 0; i < logLinesTable.getNumRows() && i < maxLogLines; i++)
        {
            logLinesBuffer.append(new StringBuffer()
                    .append(logLinesTable.getString("ENTERDATE")).append("_").append(logLinesTable.getString("ENTERTIME")).append(" : ").append(logLinesTable.getString("TEXT")).append("\n").toString());
            logLinesTable.nextRow();
        }
        printOut(new StringBuffer().append("Got log lines : ").append(logLinesBuffer.toString()).toString());
        
        String logLinesStr = logLinesBuffer.toString();
        StringBuffer cleanLogLines = new StringBuffer();
        
        if (logLinesStr == null)
        {
            logLinesStr = "-";
        }
        else
        {
            // remove line separator
            StringTokenizer scanner = new StringTokenizer(logLinesStr, "\n");
            String nextToken = null;
            
            while (scanner.hasMoreTokens())
            {
                nextToken = scanner.nextToken();
                if (nextToken == null || nextToken.trim().length() <= 0
                        || nextToken.equalsIgnoreCase("")) continue;
                cleanLogLines.append(new StringBuffer().append(" ").append(nextToken).toString());
            }
        }
        
        // An empty log table yields an empty string, not "-", so the DD field is then blank.
        if (!logLinesStr.equalsIgnoreCase("-"))
        {
            logLinesStr = cleanLogLines.toString();
        }
        
        return logLinesStr;
        
    }
    
    /**
     * Prints the three DD tables for inspection between cycles. Each lists a class key with its
     * lines.
     */
    void printDD()
    {
        
        printOut("Printing DD : ");
        
        String infoNameInDD = null;
        
        printOut("Aborted jobs DD : ");
        Enumeration amMemberEnu = abortedDDTbl.keys();
        while (amMemberEnu.hasMoreElements())
        {
            infoNameInDD = (String) amMemberEnu.nextElement();
            ArrayList tempDDArrayList = (ArrayList) abortedDDTbl.get(infoNameInDD);
            printOut("DD for info : " + infoNameInDD);
            printOut(tempDDArrayList.toString());
        }
        
        printOut("long Running jobs DD : ");
        amMemberEnu = longRunningDDTbl.keys();
        while (amMemberEnu.hasMoreElements())
        {
            infoNameInDD = (String) amMemberEnu.nextElement();
            ArrayList tempDDArrayList = (ArrayList) longRunningDDTbl.get(infoNameInDD);
            printOut("DD for info : " + infoNameInDD);
            printOut(tempDDArrayList.toString());
        }
        
        printOut("new Delayed jobs DD : ");
        amMemberEnu = newVeryDelayedDDTbl.keys();
        while (amMemberEnu.hasMoreElements())
        {
            infoNameInDD = (String) amMemberEnu.nextElement();
            ArrayList tempDDArrayList = (ArrayList) newVeryDelayedDDTbl.get(infoNameInDD);
            printOut("DD for info : " + infoNameInDD);
            printOut(tempDDArrayList.toString());
        }
        
        printOut("------------------------------");
        
    } // printDD
    
    public static void main(String[] argsin) {
        
        // pwd decrypt bit
        
        for (int k = 0; k < argsin.length; k++) {
            if (argsin[k].equalsIgnoreCase("-password")) {
                String pwd = argsin[k + 1];
                pwd = EgCrypt.decrypt(pwd);
                argsin[k + 1] = pwd;
                break;
            }
        }
        
        AsAbapBGJobJco3Test at = new AsAbapBGJobJco3Test(argsin);
        
        // Runs four cycles ten seconds apart on one instance. Since fromDate and fromTime persist,
        // each later cycle's timed query covers only the jobs that ended since the previous one.
        int totalTests = 4;
        int currentTest = 0;
        
        boolean testJCo3 = true;
        while (currentTest++ < totalTests) {
            // testJCo3 is true, so false is passed and results are only printed, not stored in
            // jCo3MeasureHashtable.
            at.debugComputeMeasures(new Hashtable(), !testJCo3);
            at.printDD();
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } // loop through debug tests
        
    }
    
}
