/*
 * Collects twelve JVM thread measures. They come either from a JMX helper thread, polled until it
 * finishes or times out, or from an SNMP walk whose rows are split into parallel per-thread lists
 * joined by list position. In SNMP mode each thread's CPU, user CPU and blocked times become
 * deltas against the string saved on the previous run (read through getPreviousValue), and the new
 * totals are saved with setCurrentValue for the next run. Each thread is summarised as a
 * tilde-separated row and filed into inherited lists by state and by CPU band. The getters order
 * those lists through sortPercentageCPUTime, so they reflect the latest computeMeasures call.
 */
import com.egurkha.util.EgSorter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Relies on inherited state: the SNMP walk arrays lhs and rhs, the mode flags isSnmp and isLpar,
 * the CPU band thresholds, no_Of_Top_Threads, and the detail lists that computeMeasures refills
 * and the getters read.
 */
public class JvmThreadTest extends JVMInstrumentation {
    /**
     * Serves two purposes: it is the root walked for thread rows, and its length is used to cut
     * the common prefix off lock owner OIDs before they are matched against thread name rows.
     */
    private static String threadOID = ".1.3.6.1.4.1.42.2.145.3.163.1.1.3";
    /**
     * Read by getJVMRunTime; the value becomes the interval that the per-thread percentages are
     * divided by.
     */
    private static String upTimeOID = ".1.3.6.1.4.1.42.2.145.3.163.1.1.4.11";
    /**
     * Read by getLocalProcessors to average non-LPAR CPU percentages across processors.
     */
    private static String noProcessorOID = ".1.3.6.1.4.1.42.2.145.3.163.1.1.6.4";
    /**
     * Read by getProceesID, which keeps the text before "@" of the returned value.
     */
    private static String nameOID = ".1.3.6.1.4.1.42.2.145.3.163.1.1.4.1";
    /**
     * Must equal the number of values added to al on success, and is passed to setUnknownMeasure
     * on failure so both paths report the same count.
     */
    private int measureCount = 12;

    public JvmThreadTest(String[] args) {
        super(args);
        needAgentlessDD = true;
        this.setMeasureCount(measureCount);
    }

    /**
     * @param params
     *            Hashtable
     */
    public void computeMeasures(Hashtable params) {
        // Measures are added in a fixed order at the end of the method, and that order defines
        // their meaning to addNewMeasure.
        ArrayList al = new ArrayList();
        // Every measure starts at -5, and that value is reported for any measure the chosen mode
        // does not fill. deadLockedThreads, for example, is never assigned in the SNMP branch.
        Double noOfThreads = new Double(-5);
        Double runningThreads = new Double(-5);
        Double BlockedThreads = new Double(-5);
        Double WaitingThreads = new Double(-5);
        Double TimedWaitingThreads = new Double(-5);
        Double LowCPUUtilThreads = new Double(-5);
        Double MiddleCPUUtilThreads = new Double(-5);
        Double HighCPUUtilThreads = new Double(-5);
        Double noOfPeakThreads = new Double(-5);
        Double startedThreadCount = new Double(-5);
        Double daemonThreadCount = new Double(-5);
        Double deadLockedThreads = new Double(-5);

        // Cleared on every call so that a success from an earlier poll cannot make this one report
        // values.
        isJmxSuccess = false;
        isSnmpSuccess = false;

        if (!isSnmp) {
            Hashtable result = null;
            // The helper does the JMX work on its own thread. This method only polls isDone, so a
            // hung connection cannot block past the timeout.
            JvmHelperThread jvmHelpThread = new JvmHelperThread(entity, this, urlStr, userName, password);
            long timeToSleep = 0;
            long newTimeout = timeout;
            // Poll step in milliseconds. It is shrunk near the end so the last sleep stops at the
            // timeout.
            long sleepTime = 250;
            // Counts polls. On every fifth poll the elapsed time is re-measured from the wall
            // clock, and between those polls it is estimated by adding sleepTime. Example:
            // estimates of 250, 500, 750 and 1000, then a measured 1260 if the sleeps ran long.
            int timerHandl = 0;
            int statusCode = 0;
            long startTime = System.currentTimeMillis();
            boolean isConnSuccess = false;

            // Leaves either when the helper reports done, taking its status and result, or when
            // the timeout is reached.
            while (true) {
                suspendForPeriod(sleepTime);

                if (jvmHelpThread.isDone()) {
                    statusCode = jvmHelpThread.getStatusCode();
                    isConnSuccess = jvmHelpThread.isStatus();
                    result = jvmHelpThread.getResult();
                    break;
                }

                timerHandl++;
                if (timerHandl >= 5) {
                    timerHandl = 0;
                    timeToSleep = System.currentTimeMillis() - startTime;
                } else
                    timeToSleep += sleepTime;

                // Timed out: close the connection before giving up on the helper thread.
                if (timeToSleep >= newTimeout || sleepTime <= 0) {
                    jvmHelpThread.closeJVMconnectionWhenInterrupt();
                    break;
                }

                // Caps the next sleep to the time still left. Example: timeout 1100 with 1000
                // elapsed gives a 100 ms sleep. Once nothing is left, sleepTime drops to 0 or
                // below and the next pass breaks.
                long leftOutTime = newTimeout - timeToSleep;
                if (leftOutTime < sleepTime) {
                    sleepTime = leftOutTime;
                }

            }

            // A timeout leaves statusCode at 0 and isConnSuccess false, so it ends here too. Only
            // status 100 with a successful connection proceeds. This path returns without calling
            // setUnknownMeasure, unlike the failure branch at the end.
            if (statusCode != 100 || !isConnSuccess) {
                makeFalse();
                return;
            }

            try {

                // A null or empty result leaves every measure at -5 and isJmxSuccess false, which
                // sends control to the unknown-measure branch.
                if (result != null && result.size() > 0) {
                    // Values are cast directly to Double. A value of another type throws, the
                    // catch below logs it, and isJmxSuccess stays false even if some measures were
                    // already copied.
                    noOfThreads = (Double) result.get("TotalNumberOfThreads");
                    runningThreads = (Double) result.get("NumberOfThreadsRunning");
                    BlockedThreads = (Double) result.get("NumberOfThreadsBlocked");
                    WaitingThreads = (Double) result.get("NumberOfThreadsWaiting");
                    TimedWaitingThreads = (Double) result.get("NumberOfThreadsTimedWaiting");
                    LowCPUUtilThreads = (Double) result.get("NumberOfLowCpuUtil");
                    MiddleCPUUtilThreads = (Double) result.get("NumberOfMiddleCpuUtil");
                    HighCPUUtilThreads = (Double) result.get("NumberOfHighCpuUtil");
                    noOfPeakThreads = (Double) result.get("NumberOfPeakThreadCount");
                    startedThreadCount = (Double) result.get("TotalStartedThreadCount");
                    daemonThreadCount = (Double) result.get("TotalDaemonThreadCount");
                    deadLockedThreads = (Double) result.get("DeadLockThreadCount");
                    isJmxSuccess = true;
                }
            } catch (Exception jvmE) {
                System.out.println(jvmE.toString() + " in " + entity + " JMX mode...");
            }
        } else {
            // Any exception in this branch, such as a non-numeric getRHS value or a short list, is
            // caught below and leaves isSnmpSuccess false.
            try {

                // If this OID does not exists, then SNMP is not supported..
                if (runSnmpCmdForOid(threadOID)) {
                    // Per-state and per-CPU-band counters, filled while classifying each thread in
                    // the main loop.
                    int deadLockThreadCount = 0;
                    int RunningThreadsCount = 0; // Number of running threads
                    int BlockedThreadsCount = 0; // Number of blocked threads
                    int WaitingThreadCount = 0; // Number of waiting threads
                    int timedWaitingThreadCount = 0; // Number of timed
                    // waiting threads
                    int LowCPUUtilThreadCount = 0; // Number of low cpu
                    // utilization threads
                    int MiddleCPUUtilThreadCount = 0; // Number of middle
                    // cpu utilization
                    // threads
                    int HighCPUUtilThreadCount = 0; // Number of high cpu
                    // utilization threads

                    int processorsFlag = 0; // Processors flag
                    // The CPU and user CPU support flags decide whether per-thread times are read,
                    // differenced and stored. Otherwise "None" is stored in their place.
                    int cpuSupportedFlag = 0; // CPU time support flag
                    int userCPUSupportedFlag = 0; // User CPU time support
                    // flag
                    int deadLockFlag = 0; // Deadlock support flag
                    // Holds the value read under "4.0". It is saved after the pipe in the current
                    // value and differenced against the previous run to give startedThreadCount.
                    long currCpuTime = 0; // Total started thread count
                    long jvmRunTime = 0; // JVM run time
                    String cpuFlagStatus = "Not Available"; // Display flag
                    // status
                    String userCpuStatus = "Not Available"; // Display user
                    // status
                    String blockedStatus = "Not Available"; // Display
                    // blocked
                    // status
                    ArrayList<String> threadIdsList = new ArrayList<String>(); // Threads
                    // ids
                    // list
                    ArrayList<String> threadStatesList = new ArrayList<String>(); // Thread
                    // states
                    // list
                    ArrayList<String> threadGroupList = new ArrayList<String>(); // Thread
                    // group
                    // list
                    ArrayList<Double> threadUserCPUList = new ArrayList<Double>(); // User
                    // CPU
                    // time
                    // list
                    ArrayList<String> threadStatusList = new ArrayList<String>(); // Thread
                    // status
                    // list
                    ArrayList<Double> threadBlockedTimeList = new ArrayList<Double>(); // Thread
                    // blocked
                    // time
                    // list
                    ArrayList<Double> threadCPUTimeList = new ArrayList<Double>(); // CPU
                    // time
                    // list
                    ArrayList<String> threadOidsList = new ArrayList<String>(); // Thread
                    // oid=name pairs
                    ArrayList<String> threadNamesOIDList = new ArrayList<String>(); // Thread
                    // names
                    // list
                    ArrayList<String> lockObjectName = new ArrayList<String>(); // Lock
                    // object
                    // name(used)
                    ArrayList<String> lockOwnerOIDList = new ArrayList<String>(); // Lock
                    // owner
                    // oid
                    // list
                    ArrayList<String> lockOwnerList = new ArrayList<String>(); // Lock
                    // owner
                    // list(used)
                    String processId = null;
                    // Each inherited detail list is replaced by a fresh one, so the getters only
                    // see threads from this sample. Nothing in this method adds to
                    // deadlock_threads_info.
                    threads_runnable_info = new ArrayList<String>();
                    threads_waiting_info = new ArrayList<String>();
                    threads_blocked_info = new ArrayList<String>();
                    threads_timed_waiting_info = new ArrayList<String>();
                    threads_cpu_utils_high_info = new ArrayList<String>();
                    threads_cpu_utils_medium_info = new ArrayList<String>();
                    threads_cpu_utils_low_info = new ArrayList<String>();
                    deadlock_threads_info = new ArrayList<String>();

                    // Previous deltas
                    Hashtable<String, String> prevDeltas = new Hashtable<String, String>();
                    // Created empty on every SNMP run. sortPercentageCPUTime iterates it to re-add
                    // blocking threads that fall below the top-N cut.
                    blockingThreadsId = new HashSet();
                    // Each walk row is routed by the prefix of its lhs suffix. The scalar rows
                    // "1.0" to "6.0" are read with getRHS at fixed positions 0 to 5, while the
                    // list rows use rhs[n] or getRHS(n).
                    for (int n = 0; n < lhs.length; n++) // Get the values of the
                    // different elements
                    {
                        if (lhs[n].startsWith("1.0")) {
                            // Total number of threads
                            noOfThreads = new Double(getRHS(0));
                        } else if (lhs[n].startsWith("2.0")) {
                            // Daemon thread count
                            daemonThreadCount = new Double(getRHS(1));
                        } else if (lhs[n].startsWith("3.0")) {
                            // Peak thread count
                            noOfPeakThreads = new Double(getRHS(2));
                        } else if (lhs[n].startsWith("4.0")) {
                            // Total started thread count
                            currCpuTime = Long.parseLong(getRHS(3));
                        } else if (lhs[n].startsWith("5.0")) {
                            // Cpu time support
                            int roleValue = Integer.parseInt(getRHS(4));

                            // "3" enables the flag, "1" clears it
                            if (roleValue == 1)
                                cpuSupportedFlag = 0;
                            else if (roleValue == 3)
                                cpuSupportedFlag = 1;
                        } else if (lhs[n].startsWith("6.0")) {
                            // Values other than 1 or 3 leave userCPUSupportedFlag at 0, so user
                            // CPU and blocked times are then skipped.
                            int roleValue = Integer.parseInt(getRHS(5));

                            // "3" enables the flag, "1" clears it
                            if (roleValue == 1)
                                userCPUSupportedFlag = 0;
                            else if (roleValue == 3)
                                userCPUSupportedFlag = 1;
                        } else if (lhs[n].startsWith("10.1.2")) // thread ids
                        // list
                        {
                            // List position is the join key across all per-thread lists. Each
                            // column must therefore return its rows in the same thread order.
                            threadIdsList.add(rhs[n]);
                        } else if (lhs[n].startsWith("10.1.3")) // thread states
                        // list
                        {
                            // Thread state
                            String leftVal = rhs[n];
                            // An unrecognised state code stays an empty string. It matches no
                            // state bucket later, but the thread is still placed in a CPU band.
                            String threadStateStr = new String();

                            // Two distinct codes both map to RUNNABLE. Matching is exact on the
                            // whole string, including the space.
                            if (leftVal.equals("0x01 0x00"))
                                threadStateStr = "TIMED_WAITING";
                            else if (leftVal.equals("0x02 0x00"))
                                threadStateStr = "WAITING";
                            else if (leftVal.equals("0x90 0x00") || leftVal.equals("0x10 0x00"))
                                threadStateStr = "RUNNABLE";
                            else if (leftVal.equals("0x08 0x00"))
                                threadStateStr = "BLOCKED";

                            threadStatesList.add(threadStateStr);
                        } else if (lhs[n].startsWith("10.1.4")) // thread groups
                        // list
                        {
                            threadGroupList.add(rhs[n]);
                        } else if (lhs[n].startsWith("10.1.5")) // thread user
                        // CPU time list
                        {
                            // getRHS(n) must be numeric. Otherwise the Double constructor throws
                            // and the whole SNMP branch fails.
                            threadUserCPUList.add(new Double(getRHS(n)));
                        } else if (lhs[n].startsWith("10.1.6")) // thread status
                        // list
                        {
                            threadStatusList.add(rhs[n]);
                        } else if (lhs[n].startsWith("10.1.7")) // thread blocked
                        // time
                        // list
                        {
                            threadBlockedTimeList.add(new Double(getRHS(n)));
                        } else if (lhs[n].startsWith("10.1.8")) // thread CPU
                        // time list
                        {
                            threadCPUTimeList.add(new Double(getRHS(n)));
                        } else if (lhs[n].startsWith("10.1.9")) // thread names
                        // and their
                        // oids
                        // list
                        {
                            // One name row and one id row per thread: the smaller of the two list
                            // sizes sets how many threads are processed.
                            threadNamesOIDList.add(rhs[n]);
                            threadOidsList.add(lhs[n].substring(6) + "=" + rhs[n]);
                        } else if (lhs[n].startsWith("10.1.10")) // thread lock
                        // object name
                        // list
                        {
                            // An empty lock name is stored as "-", so the row's state text gets no
                            // " on ..." part.
                            if (rhs[n].length() == 0)
                                lockObjectName.add("-");
                            else
                                lockObjectName.add(rhs[n]);
                        } else if (lhs[n].startsWith("10.1.11")) // thread lock
                        // owner
                        // oid list
                        {
                            // Owner OIDs are resolved to thread names after the walk, once every
                            // name row is known.
                            lockOwnerOIDList.add(rhs[n]);
                        }
                    }

                    // Get the lock owner thread names.
                    if (lockOwnerOIDList != null && lockOwnerOIDList.size() > 0) {
                        for (int v = 0; v < lockOwnerOIDList.size(); v++) {
                            String oid = lockOwnerOIDList.get(v);

                            if (!oid.equals(".0.0")) {
                                // Drops the walk root plus the seven characters ".10.1.9".
                                // Example: threadOID + ".10.1.9.5" becomes ".5", which matches the
                                // stored ".5=main".
                                oid = oid.substring(threadOID.length() + 7);
                                // A placeholder goes in first and is overwritten only on a match,
                                // so an owner with no matching name row keeps "-".
                                lockOwnerList.add("-");

                                for (int j = 0; j < threadOidsList.size(); j++) {
                                    String nameOid = threadOidsList.get(j);

                                    // Get the threads name.
                                    if (nameOid.startsWith(oid)) {
                                        // Keeps just the text after "=", the owner's thread name.
                                        lockOwnerList.set(lockOwnerList.size() - 1, nameOid.substring(nameOid.indexOf("=") + 1));
                                        break;
                                    }
                                }
                            } else
                                lockOwnerList.add("-");
                        }
                        // Only needed for owner lookup, so it is released once all owners are
                        // resolved.
                        threadOidsList = null;
                    }

                    // Builds the state string saved for the next run. Example:
                    // "120000|45#17|5000000:3000:120~18|None:None:None".
                    StringBuffer cpuTimeDeltas = new StringBuffer();
                    // Lets only the first thread record be preceded by "#"; later records are
                    // preceded by "~".
                    boolean isFirst = true;

                    // Previous and current threads times
                    long prevCurrTotalThreadsTime = 0;
                    long prevThreadsTimeDelta = 0;
                    long prevThreadsTime = 0;

                    // The part before "#" is parsed here for the run time and started count. The
                    // per-thread part after "#" is parsed only when a CPU flag is set.
                    String prevThreadInfo = getPreviousValue();

                    if (prevThreadInfo != null && prevThreadInfo.length() > 0) {
                        try {
                            // Contains previous JVM run time and total cpu times
                            // details.
                            if (prevThreadInfo.indexOf("#") > -1) {
                                String firstValue = prevThreadInfo.substring(0, prevThreadInfo.indexOf("#")).trim();

                                // Contains previous JVM run time and total cpu times
                                // details.
                                if (firstValue != null && firstValue.indexOf("|") > -1) {
                                    // Despite its name, prevThreadsTimeDelta receives the previous
                                    // JVM run time and prevThreadsTime the previous started count.
                                    // Example: "90000|40#..." gives 90000 and 40.
                                    prevThreadsTimeDelta = Long.parseLong(firstValue.substring(0, firstValue.indexOf("|")));
                                    prevThreadsTime = Long.parseLong(firstValue.substring(firstValue.indexOf("|") + 1));
                                }
                            }
                        } catch (Exception exp) {
                            // A malformed prefix leaves both previous values at 0, so the deltas
                            // that follow fall back to the current totals.
                            exp.printStackTrace();
                        }
                    }

                    // Get the JVM run time
                    jvmRunTime = getJVMRunTime();

                    // getJVMRunTime returns -1 when the uptime OID fails. Zeroing the previous
                    // value then makes the interval below equal to -1.
                    if (jvmRunTime < 0)
                        prevThreadsTimeDelta = 0;

                    long newThreadsTimeDelta = 0;

                    // A run time below the previous one is treated as a restart and the whole run
                    // time is used. Example: previous 90000 and now 30000 gives 30000; now 120000
                    // gives 30000 as well.
                    if (jvmRunTime < prevThreadsTimeDelta)
                        newThreadsTimeDelta = jvmRunTime;
                    else
                        newThreadsTimeDelta = jvmRunTime - prevThreadsTimeDelta;

                    // The current run time is stored so the next run can difference against it.
                    cpuTimeDeltas.append(jvmRunTime);

                    long startedDelta;
                    // No previous count, or a count that dropped, yields the raw current count.
                    // Example: previous 40 and now 45 gives 5.
                    if (prevThreadsTime == 0)
                        startedDelta = currCpuTime;
                    else {
                        startedDelta = currCpuTime - prevThreadsTime;

                        if (startedDelta < 0)
                            startedDelta = currCpuTime;
                    }
                    startedThreadCount = new Double(startedDelta);

                    // Set current values
                    cpuTimeDeltas.append("|" + currCpuTime);

                    // Number of active threads.
                    int noThreads = (threadNamesOIDList.size() >= threadIdsList.size()) ? threadIdsList.size() : threadNamesOIDList.size();

                    // The reported total is replaced by the number of rows actually processed when
                    // the two disagree.
                    if (noOfThreads.intValue() != noThreads)
                        noOfThreads = new Double(noThreads);

                    // Rebuilds the map from thread id to "cpu:user:blocked". Example:
                    // "17|5000000:3000:120" maps "17" to "5000000:3000:120".
                    if ((cpuSupportedFlag != 0 || userCPUSupportedFlag != 0) && (prevThreadInfo != null && prevThreadInfo.length() > 0)) {
                        try {
                            if (prevThreadInfo.indexOf("#") > -1) {
                                String threadTimeInfo = prevThreadInfo.substring(prevThreadInfo.indexOf("#") + 1);

                                // Array to store the information of the previous CPU time
                                // values. Key = Thread Id and Value = CPU time in nano
                                // seconds
                                if (threadTimeInfo != null && threadTimeInfo.length() > 0) {
                                    StringTokenizer prevDeltaInfo = new StringTokenizer(threadTimeInfo, "~");

                                    while (prevDeltaInfo.hasMoreTokens()) {
                                        // HTTP Thread#1|1234567
                                        String thDeltaInfo = prevDeltaInfo.nextToken();

                                        // A token without "|" makes substring throw. The catch
                                        // ends parsing, and the entries already put remain.
                                        prevDeltas.put(thDeltaInfo.substring(0, thDeltaInfo.indexOf("|")), thDeltaInfo.substring(thDeltaInfo.indexOf("|") + 1));
                                    }
                                }
                            }
                        } catch (Exception exp) {
                            exp.printStackTrace();
                        }
                    }

                    // Filled only on AIX, from the LPAR process percentage. Each thread's CPU
                    // share is then scaled from it.
                    double percentCpuUtilization = 0.0;

                    // For any other OS the value of isLpar is left as inherited. A negative LPAR
                    // percentage switches isLpar off for this run.
                    if (targetJVMOsName.equalsIgnoreCase("aix")) {
                        // Takes the text before "@" of the name OID value. Example: "1234@host"
                        // gives "1234".
                        processId = getProceesID();

                        if (processId != null) {
                            Double processUtillity = getPercentCpuFromLPAR(processId);

                            if (processUtillity != null) {
                                percentCpuUtilization = processUtillity.doubleValue();

                                if (percentCpuUtilization < 0)
                                    isLpar = false;
                            }
                        }
                    }

                    // Total delta
                    long processTimeDelta = 0;
                    String threadName = null;

                    // First pass: sums each thread's CPU time growth since the previous run into
                    // processTimeDelta, the denominator for LPAR shares. Threads whose counter
                    // fell add nothing.
                    if (isLpar && cpuSupportedFlag != 0) {
                        for (int i = 0; i < noThreads; i++) {
                            threadName = threadIdsList.get(i);

                            long threadCurrCpuTime = threadCPUTimeList.get(i).longValue();

                            // Previous CPU time
                            long threadPrevCpuTime = 0;

                            if (prevDeltas != null && prevDeltas.size() > 0) {
                                try {
                                    // Contains HTTP Thread#1=1234567
                                    if (prevDeltas.containsKey(threadName)) {
                                        String threadInfo = prevDeltas.get(threadName);
                                        StringTokenizer threadInfoSt = new StringTokenizer(threadInfo, ":");

                                        // The stored value must have exactly three ":" fields. The
                                        // first is the previous CPU time. Example:
                                        // "5000000:3000:120" gives 5000000.
                                        if (threadInfoSt != null && threadInfoSt.countTokens() == 3) {
                                            try {
                                                threadPrevCpuTime = Long.parseLong(threadInfoSt.nextToken());
                                            } catch (NumberFormatException ne) {
                                                threadPrevCpuTime = 0;
                                            }
                                        }
                                    }
                                } catch (Exception exp) {
                                    exp.printStackTrace();
                                }
                            }

                            // Total delta time to get the % of the process.
                            if (threadCurrCpuTime > threadPrevCpuTime)
                                processTimeDelta = processTimeDelta + (threadCurrCpuTime - threadPrevCpuTime);
                        }
                    }

                    // Low CPU utilization compare value
                    threads_Cpu_Util_Low = getLowCpuMin();

                    // Iterate through the array
                    for (int i = 0; i < noThreads; i++) {
                        // Reset the previous CPU time & User CPU time to 0.
                        long threadPrevCpuTime = 0;
                        // Second pass: per thread, differences the stored times, computes
                        // percentages, builds the detail row, then counts and files it by state
                        // and by CPU band.
                        long threadCurrCpuTime = 0;
                        long threadPrevUserCpuTime = 0;
                        long threadCurrCpuTimeDelta = 0;
                        long threadCurrUserCpuTimeDelta = 0;
                        long threadCurrBlockedTimeDelta = 0;
                        long threadCurrGrowthTimeDelta = 0;
                        double cpuUtilization = 0.0;
                        double userCpuUtilization = 0.0;
                        double blockedUtilization = 0.0;
                        long threadPrevBlockedTime = 0;
                        // Name and id come from separate lists and are paired only by position i.
                        threadName = threadNamesOIDList.get(i);
                        String threadId = threadIdsList.get(i);
                        String threadStatus = threadStatesList.get(i);
                        String lockName = lockObjectName.get(i);
                        // Produces texts such as "BLOCKED on someLock owned by: worker-2". The
                        // lock and owner parts are skipped when they are "-".
                        StringBuffer complTime = new StringBuffer(threadStatus.toString());

                        if (!lockName.equals("-"))
                            complTime.append(" on " + lockName.toString());

                        String lockOwner = lockOwnerList.get(i);

                        if (!lockOwner.equals("-"))
                            complTime.append(" owned by: " + lockOwner.toString());

                        // % CPu utilization
                        long newCpuTime = threadCPUTimeList.get(i).longValue();

                        // ThreadGroup
                        String groupName = threadGroupList.get(i);
                        // Status is reported as is in the detail row and is not used for
                        // bucketing, which goes by the mapped state.
                        String status = threadStatusList.get(i);

                        // Set the previous CPU time to 0 if
                        // previousCPUTimes(Hashtable) is not contains any
                        // value.
                        // Use the current value to calculate.
                        if (prevDeltas != null && prevDeltas.size() > 0) {
                            // The stored fields are consumed in order: CPU first, then user CPU,
                            // then blocked. Each field is read only when its flag is set.
                            try {
                                // Contains HTTP Thread#1=1234567
                                if (prevDeltas.containsKey(threadId)) {
                                    String threadInfo = prevDeltas.get(threadId);
                                    StringTokenizer threadInfoSt = new StringTokenizer(threadInfo, ":");

                                    if (threadInfoSt != null && threadInfoSt.countTokens() == 3) {
                                        // A stored "None" from a run without CPU support fails
                                        // parsing and counts as 0.
                                        if (cpuSupportedFlag != 0) {
                                            try {
                                                threadPrevCpuTime = Long.parseLong(threadInfoSt.nextToken());
                                            } catch (NumberFormatException ne) {
                                                threadPrevCpuTime = 0;
                                            }
                                        }

                                        if (userCPUSupportedFlag != 0) {
                                            try {
                                                threadPrevUserCpuTime = Long.parseLong(threadInfoSt.nextToken());
                                            } catch (NumberFormatException ne) {
                                                threadPrevUserCpuTime = 0;
                                            }

                                            // Thread blocked time
                                            try {
                                                threadPrevBlockedTime = Long.parseLong(threadInfoSt.nextToken());
                                            } catch (NumberFormatException ne) {
                                                threadPrevBlockedTime = 0;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception exp) {
                                exp.printStackTrace();
                            }
                        }

                        if (cpuSupportedFlag != 0) {
                            threadCurrCpuTime = newCpuTime;

                            // A counter below the stored value means a new or reset thread, so its
                            // whole current time is the delta. Under LPAR such a thread gets 0%.
                            if (threadCurrCpuTime < threadPrevCpuTime) {
                                // Reset the time to make the delta as the
                                // current value.
                                // Since it is new one or reset.
                                threadCurrCpuTimeDelta = threadCurrCpuTime;

                                if (isLpar)
                                    cpuUtilization = 0.0;
                            } else {
                                // %CPU computation : deltas of CPU times
                                threadCurrCpuTimeDelta = threadCurrCpuTime - threadPrevCpuTime;

                                // The thread's slice of the process percentage. Example: process
                                // 40% and thread delta 2,000,000 of a summed 8,000,000 give 10%.
                                if (isLpar)
                                    cpuUtilization = percentCpuUtilization * ((double)threadCurrCpuTimeDelta / processTimeDelta);
                            }

                            // Without LPAR data, % CPU utilization is based on the
                            // JVM run time delta.
                            if (!isLpar) {
                                // Example: delta 500,000,000 over an interval of 10,000 gives
                                // 500,000,000 / 10,000 / 10,000 = 5.0.
                                cpuUtilization = (double)threadCurrCpuTimeDelta / newThreadsTimeDelta / 10000.0;

                                // Check if multiple CPUs then obtain average CPU %
                                int processors = getLocalProcessors();

                                // A processor count of 0 (OID failed) or 1 leaves the value
                                // unchanged. Example: 5.0 on four processors gives 1.25.
                                if (processors > 1)
                                    cpuUtilization = cpuUtilization / processors;
                            }

                            // Percentages are capped at 100 before display and banding.
                            if (cpuUtilization > 100)
                                cpuUtilization = 100;

                            // Integer division by 1,000,000 truncates first, then the result is
                            // divided by 1000.0. Example: 2,500,000,000 gives 2500, then 2.5.
                            cpuFlagStatus = String.valueOf(threadCurrCpuTimeDelta / 1000000 / 1000.0);

                            // Store the CPU time.
                            if (isFirst)
                                cpuTimeDeltas.append("#" + threadId + "|" + newCpuTime);
                            else
                                cpuTimeDeltas.append("~" + threadId + "|" + newCpuTime);
                        } else {
                            // "None" still opens the thread's record, so the next run's parser
                            // finds an id and "|" for it.
                            if (isFirst)
                                cpuTimeDeltas.append("#" + threadId + "|" + "None");
                            else
                                cpuTimeDeltas.append("~" + threadId + "|" + "None");
                        }

                        // If supported then display CPU user time also.
                        if (userCPUSupportedFlag != 0) {
                            // User CPU and blocked times are handled only when user CPU time is
                            // supported.
                            long newUserCpuTime = threadUserCPUList.get(i).longValue();

                            // User CPU time deltas
                            if (newUserCpuTime < threadPrevUserCpuTime)
                                threadCurrUserCpuTimeDelta = newUserCpuTime;
                            else
                                threadCurrUserCpuTimeDelta = newUserCpuTime - threadPrevUserCpuTime;

                            // Both divisions by 1000 are integer divisions. Example: user delta
                            // 3,500 over an interval of 10,000 gives 3.0 / 10 * 100 = 30.
                            userCpuUtilization = (double)(threadCurrUserCpuTimeDelta / 1000) / (newThreadsTimeDelta / 1000) * 100;

                            if (userCpuUtilization > 100)
                                userCpuUtilization = 100;

                            // User CPU time deltas i.e re-set the display values
                            userCpuStatus = String.valueOf(threadCurrUserCpuTimeDelta / 1000.0);

                            // Follows the CPU entry, giving each record the form
                            // id|cpu:user:blocked.
                            cpuTimeDeltas.append(":" + newUserCpuTime);

                            // Blocked time. It is displayed only if User CPU time
                            // is enabled.
                            long newBlockedTime = threadBlockedTimeList.get(i).longValue();

                            // Blocked time deltas
                            if (newBlockedTime < threadPrevBlockedTime)
                                threadCurrBlockedTimeDelta = newBlockedTime;
                            else
                                threadCurrBlockedTimeDelta = newBlockedTime - threadPrevBlockedTime;

                            // Example: blocked delta 2,000 over an interval of 10,000 gives 2.0 /
                            // 10 * 100 = 20.
                            blockedUtilization = ((threadCurrBlockedTimeDelta / 1000.0) / (newThreadsTimeDelta / 1000) * 100);

                            if (blockedUtilization > 100)
                                blockedUtilization = 100;

                            blockedStatus = String.valueOf(threadCurrBlockedTimeDelta / 1000.0);
                            cpuTimeDeltas.append(":" + newBlockedTime);
                        } else {
                            // Two "None" entries keep three ":" fields per record, so the next
                            // run's three-token check still accepts it.
                            cpuTimeDeltas.append(":" + "None");
                            cpuTimeDeltas.append(":" + "None");
                        }

                        // Cleared after the first thread, so later records are preceded by "~"
                        // rather than "#".
                        isFirst = false;

                        // Twelve "~"-separated fields, matching the totalCol of 12 that every
                        // getter passes. StringTokenizer skips empty fields, so a row with an
                        // empty field, or a name containing "~", has a different token count and
                        // is dropped when sorted.
                        String threadDetails = threadName + "~" + // Thread Name
                                    threadId + "~" + // Thread Id
                                    complTime.toString() + "~" + // Status with
                                    // Lock/Owner
                                    cpuFlagStatus + "~" + // Normalized CPU Time
                                    formatValue(cpuUtilization) + "~" + // CPU time %
                                    groupName + "~" + // Thread Group
                                    userCpuStatus + "~" + // Normalized User CPU
                                    // time
                                    formatValue(userCpuUtilization) + "~" + // User CPU
                                    // time %
                                    status + "~" + // Thread status
                                    blockedStatus + "~" + // Thread blocked time
                                    formatValue(blockedUtilization) + "~" + // Thread blocked time
                                    // %
                                    "Not Available";

                        // Get the status and store in the appropriate array.
                        if (threadStatus.toString().compareToIgnoreCase("RUNNABLE") == 0) {
                            // Each thread lands in at most one state bucket. Rows whose state
                            // string matched no code are not counted in any.
                            RunningThreadsCount++;
                            threads_runnable_info.add(threadDetails);
                        } else if (threadStatus.toString().compareToIgnoreCase("BLOCKED") == 0) {
                            BlockedThreadsCount++;
                            threads_blocked_info.add(threadDetails);
                        } else if (threadStatus.toString().compareToIgnoreCase("WAITING") == 0) {
                            WaitingThreadCount++;
                            threads_waiting_info.add(threadDetails);
                        } else if (threadStatus.toString().compareToIgnoreCase("TIMED_WAITING") == 0) {
                            timedWaitingThreadCount++;
                            threads_timed_waiting_info.add(threadDetails);
                        }

                        // Bands: low is [0, medium), medium is [medium, high), and high is high
                        // and above. A low-band thread is listed only at or above the low
                        // threshold. Example with thresholds 1, 50, 80: 0.5 is counted low but not
                        // listed, and 60 is counted medium.
                        if (cpuUtilization >= 0 && cpuUtilization < threads_Cpu_Util_Medium) {
                            LowCPUUtilThreadCount++;

                            if (cpuUtilization >= threads_Cpu_Util_Low)
                                threads_cpu_utils_low_info.add(threadDetails);
                        } else if (cpuUtilization >= threads_Cpu_Util_Medium && cpuUtilization < threads_Cpu_Util_High) {
                            MiddleCPUUtilThreadCount++;
                            threads_cpu_utils_medium_info.add(threadDetails);
                        } else if (cpuUtilization >= threads_Cpu_Util_High) {
                            HighCPUUtilThreadCount++;
                            threads_cpu_utils_high_info.add(threadDetails);
                        }
                    }

                    // The current value holds the JVM run time and the started thread
                    // count separated by | (pipe), followed after # by each thread's id
                    // and its CPU, user CPU and blocked times. Threads are separated
                    // by ~ (tilde).
                    setCurrentValue(cpuTimeDeltas.toString());
                    // Counters are converted to the Double measures only after every thread is
                    // classified.
                    runningThreads = new Double(RunningThreadsCount);
                    BlockedThreads = new Double(BlockedThreadsCount);
                    WaitingThreads = new Double(WaitingThreadCount);
                    TimedWaitingThreads = new Double(timedWaitingThreadCount);
                    LowCPUUtilThreads = new Double(LowCPUUtilThreadCount);
                    MiddleCPUUtilThreads = new Double(MiddleCPUUtilThreadCount);
                    HighCPUUtilThreads = new Double(HighCPUUtilThreadCount);
                    // Reached only when the walk, the previous-value handling and the whole
                    // per-thread loop finished without throwing.
                    isSnmpSuccess = true;
                }
            } catch (Exception snmpE) {
                // Detail lists filled before the failure keep their rows, but the measures are
                // reported as unknown.
                System.out.println(snmpE.toString() + " in " + entity + " SNMP mode...");
            }
        }

        // If JVM server is not started or if firewall blocks the JVM port.
        if (!isJmxSuccess && !isSnmpSuccess) {
            // Neither mode produced values, so every measure is marked unknown.
            makeFalse();
            setUnknownMeasure(measureCount);
        } else {
            // This order is the measure order: total, running, blocked, waiting, timed waiting,
            // three CPU bands, peak, started, daemon, deadlocked.
            al.add(noOfThreads);
            al.add(runningThreads);
            al.add(BlockedThreads);
            al.add(WaitingThreads);
            al.add(TimedWaitingThreads);
            al.add(LowCPUUtilThreads);
            al.add(MiddleCPUUtilThreads);
            al.add(HighCPUUtilThreads);
            al.add(noOfPeakThreads);
            al.add(startedThreadCount);
            al.add(daemonThreadCount);
            al.add(deadLockedThreads);
            this.addNewMeasure(al);
        }
    }

    /**
     * @return long
     */
    private long getJVMRunTime() {

        // If this OID does not exists, then SNMP is not supported..
        if (runSnmpCmdForOid(upTimeOID)) {
            // computeMeasures calls this, and getLocalProcessors, only after the thread rows have
            // been copied out of lhs and rhs into lists. Returns -1 when the OID fails.
            return Long.parseLong(getRHS(0));
        }

        return -1;
    }

    /**
     * @return String
     */
    private String getProceesID() {

        // If this OID does not exists, then SNMP is not supported..
        if (runSnmpCmdForOid(nameOID)) {
            // A value without "@" makes substring throw. The exception reaches the SNMP branch's
            // catch.
            String name = rhs[0];
            return name.substring(0, name.indexOf("@"));
        }

        return null;
    }

    /**
     * @return int
     */
    private int getLocalProcessors() {

        int processors = 0;

        // If this OID does not exists, then SNMP is not supported..
        if (runSnmpCmdForOid(noProcessorOID)) {
            // Stays 0 when the OID fails. The caller divides only when the count exceeds 1. It is
            // queried once per thread.
            processors = Integer.parseInt(getRHS(0));
        }

        return processors;
    }

    /**
     * Splits each row on "~" and keeps only rows with exactly totalCol tokens. It flattens them
     * for EgSorter, sorts descending as Double on one column, and rejoins every totalCol entries
     * into a row ending in "~". When removeBlockingTh is set and no_Of_Top_Threads is not -1, it
     * keeps the top rows and appends blocking threads ranked below them. Empty or null input, or
     * no usable rows, gives an empty list.
     */
    public ArrayList sortPercentageCPUTime(ArrayList threadsList, int totalCol, boolean removeBlockingTh) {
        ArrayList sortedArray = new ArrayList();

        if (threadsList == null || threadsList.size() == 0)
            return sortedArray;

        ArrayList templist = new ArrayList();
        // Maps thread id to the original row text so blocking threads beyond the cut can be
        // re-added unchanged.
        Hashtable<String, String> blockingThList = new Hashtable<String, String>();
        String currTh = null;

        for (int i = 0; i < threadsList.size(); i++) {
            currTh = (String)threadsList.get(i);

            StringTokenizer cpuUtilSt = new StringTokenizer(currTh, "~");

            // Each threads that needs to be sorted.
            if (cpuUtilSt.countTokens() == totalCol) {
                // In rows built by computeMeasures, the first field, stored in cpuTime, is the
                // thread name and the second is the thread id.
                String cpuTime = cpuUtilSt.nextToken();
                String threadId = cpuUtilSt.nextToken();

                // Keep the details by thread id for re-adding blocking threads
                blockingThList.put(threadId, currTh);

                templist.add(cpuTime);
                templist.add(threadId);

                while (cpuUtilSt.hasMoreTokens())
                    templist.add(cpuUtilSt.nextToken());
            }
        }

        if (templist.size() == 0)
            return sortedArray;

        EgSorter sf = new EgSorter(templist, totalCol);
        ArrayList templist1 = new ArrayList();

        // Sort column depends on whether the value at position 4 is available.
        String cpuUtilization = (String)templist.get(4);

        // The sort column passed is 5, or 9 when that field reads "Not Available".
        int index = 5;
        if (cpuUtilization.equals("Not Available"))
            index = 9;

        templist1 = (ArrayList)sf.sort(index, "Double", "desc");
        templist.clear();
        StringBuffer desc = new StringBuffer();
        ArrayList<String> threadIdsList = new ArrayList<String>();

        for (int j = 0; j < templist1.size(); j++) {
            String data = (String)templist1.get(j);

            // Each time j reaches a multiple of totalCol after the first row, the finished row is
            // flushed and a new one started. The last row is flushed when j is the final index.
            // Example with 12 columns: entries 0 to 11 form row 1, which is added at j = 12.
            if ((j % totalCol) == 0 && j != 0) {
                templist.add(desc.toString());
                desc = new StringBuffer();
                desc.append(data + "~");
            } else {
                desc.append(data + "~");

                if (j == templist1.size() - 1)
                    templist.add(desc.toString());

                // Store the threadIds list
                if (removeBlockingTh && (j % totalCol) == 1)
                    threadIdsList.add(data);
            }
        }

        // Keep the top threads and append blocking threads that fall outside them.
        if (removeBlockingTh && no_Of_Top_Threads != -1 && templist.size() > no_Of_Top_Threads) {
            // topList is a view of templist. Adding to it inserts the appended rows right after
            // the first no_Of_Top_Threads rows.
            List topList = templist.subList(0, no_Of_Top_Threads);
            Iterator iter = blockingThreadsId.iterator();
            ArrayList index1 = new ArrayList();
            String threadId = null;

            while (iter.hasNext()) {
                threadId = (String)iter.next();

                if (threadIdsList.contains(threadId)) {
                    int ind = threadIdsList.indexOf(threadId);

                    // Only blocking threads ranked at or beyond the cut are collected, so rows
                    // already in the top list are not duplicated.
                    if (ind >= no_Of_Top_Threads)
                        index1.add(new Integer(ind));
                }
            }

            if (index1 != null && index1.size() > 0) {
                // Sort the blockingth indexes
                EgSorter sf2 = new EgSorter(index1, 1);
                // Ascending row ranks keep the appended rows in CPU order. Example: a cut of 3
                // with blocking threads at ranks 5 and 4 appends rank 4, then rank 5.
                ArrayList sortedIndex = (ArrayList)sf2.sort(1, "Integer", "asc");
                String info;

                for (int i = 0; i < sortedIndex.size(); i++) {
                    // Appended rows are the original row text, without the trailing "~" that
                    // rebuilt rows carry.
                    info = blockingThList.get(threadIdsList.get(((Integer)sortedIndex.get(i)).intValue()));

                    if (info != null)
                        topList.add(info);
                }
            }

            // Copying detaches the result from the larger sorted list that backed the view.
            templist = new ArrayList(topList);
        }

        return templist;
    }

    /**
     * Gets the running threads
     *
     * @return ArrayList
     */
    public ArrayList getRunningThreads() {
        // Runnable rows have 12 fields, and blocking threads below the top cut are re-added.
        return sortPercentageCPUTime(threads_runnable_info, 12, true);
    }

    /**
     * Gets the waiting threads
     *
     * @return ArrayList
     */
    public ArrayList getWaitingThreads() {
        // Waiting threads likewise have blocking threads below the cut re-added.
        return sortPercentageCPUTime(threads_waiting_info, 12, true);
    }

    /**
     * Gets the blocked threads
     *
     * @return ArrayList
     */
    public ArrayList getBlockedThreads() {
        // Blocked rows are only sorted and rebuilt, with no top cut applied.
        return sortPercentageCPUTime(threads_blocked_info, 12, false);
    }

    /**
     * Gets the timed waiting threads
     *
     * @return ArrayList
     */
    public ArrayList getTimedWaitingThreads() {
        // Timed waiting rows get the same top cut and blocking-thread re-adding as runnable rows.
        return sortPercentageCPUTime(threads_timed_waiting_info, 12, true);
    }

    /**
     * Gets very low CPU time threads
     *
     * @return ArrayList
     */
    public ArrayList getLowCpuTimeThreads() {
        // Holds only low-band threads at or above the low threshold; no top cut is applied.
        return sortPercentageCPUTime(threads_cpu_utils_low_info, 12, false);
    }

    /**
     * Gets the medium CPU time threads
     *
     * @return ArrayList
     */
    public ArrayList getMediumCpuTimeThreads() {
        // Medium-band rows are sorted descending by the chosen column.
        return sortPercentageCPUTime(threads_cpu_utils_medium_info, 12, false);
    }

    /**
     * Gets the very high CPU time threads
     *
     * @return ArrayList
     */
    public ArrayList getHighCpuTimeThreads() {
        // High-band rows are sorted the same way, without a top cut.
        return sortPercentageCPUTime(threads_cpu_utils_high_info, 12, false);
    }

    /**
     * Gets the deadlock threads
     *
     * @return ArrayList
     */
    public ArrayList getDeadLockedThreads() {
        // computeMeasures only resets this list, so after an SNMP run it yields whatever was added
        // to it elsewhere.
        return sortPercentageCPUTime(deadlock_threads_info, 12, false);
    }
}
