/*
 * Turns one poll of 26 counters into a row of 33 or 35 measures and passes it to addNewMeasure.
 * The counters are the list stored under reportingName in the inherited httpHash, read after
 * collectMetrics returns. Most measures are the change since the previous poll, so the raw values
 * are kept in prevValueList between calls, and polls must arrive in order on the same instance.
 * Some deltas become ratios against the request or commit delta, capped at 100, and four are
 * divided by 1048576. Missing counters are carried as -5 and deltas with no usable baseline as -1.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Reads inherited state that is not declared here: httpHash, reportingName, timeSinceLastTest and
 * measureCount. Its own state is the baseline list and the first-poll flag, and both persist
 * across calls to computeMeasures.
 */
public class CtxNsHttpTest extends CtxNsTestBase {
    /**
     * Raw values of the last poll that passed the size check: 23 Doubles in the order of the adds
     * near the end of computeMeasures. It is replaced with an empty list when a poll is too short,
     * so the next full poll has no baseline.
     */
    private ArrayList prevValueList = new ArrayList();
    /**
     * Divides byte counts into megabytes, 1024 * 1024 = 1048576. It is applied only to positive
     * deltas, so the -1 and -5 markers pass through unchanged; for example a delta of 3145728
     * becomes 3.0.
     */
    private static double bytesToMB = (1024 * 1024);
    /**
     * Stays true until the first poll that gets past the size check. That poll reports -5 for the
     * seven ratios; later polls default them to 0.
     */
    private boolean isFirstTime = true;

    /**
     * Nothing else is set here, so prevValueList starts empty and isFirstTime true. The first full
     * poll therefore always lacks a baseline.
     */
    public CtxNsHttpTest(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    /**
     * params is not read. One call adds at most one row. An early return adds none, and so does an
     * exception thrown before addNewMeasure. Any exception, such as a ClassCastException from an
     * element that is not a Long, is caught below and not rethrown.
     */
    public void computeMeasures(Hashtable params) {
        try {
            // httpHash is looked up only after collectMetrics returns. A null map or a missing
            // reportingName key leaves tempList null and takes the early return.
            collectMetrics();
            ArrayList tempList = null;
            if (httpHash != null) {
                if (httpHash.containsKey(reportingName)) {
                    tempList = (ArrayList) httpHash.get(reportingName);
                }
            }

            // With fewer than 26 values no row is added and the baseline is dropped, so the next
            // complete poll reports -1 deltas instead of differences against stale values.
            // Elements past index 25 are ignored.
            if (tempList == null || tempList.size() < 26) {
                prevValueList = new ArrayList();
                return;
            }

                // Positions 0 to 25 are fixed. A null element is accepted and becomes -5 below. An
                // element of another type throws on the cast, and the call ends in the catch
                // block.
                Long valObj0 = (Long) tempList.get(0);
                Long valObj1 = (Long) tempList.get(1);
                Long valObj2 = (Long) tempList.get(2);
                Long valObj3 = (Long) tempList.get(3);
                Long valObj4 = (Long) tempList.get(4);
                Long valObj5 = (Long) tempList.get(5);
                Long valObj6 = (Long) tempList.get(6);
                Long valObj7 = (Long) tempList.get(7);
                Long valObj8 = (Long) tempList.get(8);
                Long valObj9 = (Long) tempList.get(9);
                Long valObj10 = (Long) tempList.get(10);
                Long valObj11 = (Long) tempList.get(11);
                Long valObj12 = (Long) tempList.get(12);
                Long valObj13 = (Long) tempList.get(13);
                Long valObj14 = (Long) tempList.get(14);
                Long valObj15 = (Long) tempList.get(15);
                Long valObj16 = (Long) tempList.get(16);
                Long valObj17 = (Long) tempList.get(17);
                Long valObj18 = (Long) tempList.get(18);
                Long valObj19 = (Long) tempList.get(19);
                Long valObj20 = (Long) tempList.get(20);
                Long valObj21 = (Long) tempList.get(21);
                Long valObj22 = (Long) tempList.get(22);
                Long valObj23 = (Long) tempList.get(23);
                Long valObj24 = (Long) tempList.get(24);
                Long valObj25 = (Long) tempList.get(25);

                // The -5 marker for a null counter is also what gets stored into prevValueList. On
                // the next poll that baseline is negative, so its delta becomes -1 rather than a
                // difference.
                double requestCount = (valObj0 != null) ? valObj0.doubleValue() : -5d;
                double activeServletsCount = (valObj1 != null) ? valObj1.doubleValue() : -5d;
                double activeJspsCount = (valObj2 != null) ? valObj2.doubleValue() : -5d;
                double activeJdbcConnectionCount = (valObj3 != null) ? valObj3.doubleValue() : -5d;
                double txnCount = (valObj4 != null) ? valObj4.doubleValue() : -5d;
                double rollbackCount = (valObj5 != null) ? valObj5.doubleValue() : -5d;
                double waitingTxnCount = (valObj6 != null) ? valObj6.doubleValue() : -5d;
                double dataSentCount = (valObj7 != null) ? valObj7.doubleValue() : -5d;
                double dataReceivedCount = (valObj8 != null) ? valObj8.doubleValue() : -5d;
                double activenessCount = (valObj9 != null) ? valObj9.doubleValue() : -5d;
                double commitCount = (valObj10 != null) ? valObj10.doubleValue() : -5d;
                double timedoutCount = (valObj11 != null) ? valObj11.doubleValue() : -5d;
                double sysCommitCount = (valObj12 != null) ? valObj12.doubleValue() : -5d;
                double sysTimeoutCount = (valObj13 != null) ? valObj13.doubleValue() : -5d;
                double sysRollbackCount = (valObj14 != null) ? valObj14.doubleValue() : -5d;
                double appCommitCount = (valObj15 != null) ? valObj15.doubleValue() : -5d;
                double appRollbackCount = (valObj16 != null) ? valObj16.doubleValue() : -5d;
                double appTimeoutCount = (valObj17 != null) ? valObj17.doubleValue() : -5d;
                double associatedServletCount = (valObj18 != null) ? valObj18.doubleValue() : -5d;

                // Positions 19 to 22 also get deltas below. Positions 23 to 25 are reported
                // exactly as read, with no delta.
                double sessionCount = (valObj19 != null) ? valObj19.doubleValue() : -5d;
                double activeSessionCount = (valObj20 != null) ? valObj20.doubleValue() : -5d;
                double activenessPercent = (valObj21 != null) ? valObj21.doubleValue() : -5d;
                double sessionHitCount = (valObj22 != null) ? valObj22.doubleValue() : -5d;
                double expiredSessionCount = (valObj23 != null) ? valObj23.doubleValue() : -5d;
                double rejectedSessionsCount = (valObj24 != null) ? valObj24.doubleValue() : -5d;
                double sessionAverageCreationRate = (valObj25 != null) ? valObj25.doubleValue() : -5d;

                // Each -1 means no baseline. These stay -1 unless prevValueList holds at least 23
                // entries from the previous poll.
                double preTotalRequests = -1;
                double preActiveServlets = -1;
                double preActiveJsps = -1;
                double preJdbcConnections = -1;
                double preTotalTxn = -1;
                double preTotalRollback = -1;
                double preWaitingTxn = -1;
                double preDataSentMB = -1;
                double preDataReceivedMB = -1;
                double preActiveCount = -1;
                double preCommitCount = -1;
                double preTimedoutCount = -1;
                double preSysCommitCount = -1;
                double preSysRollbackCount = -1;
                double preSysTimedoutCount = -1;
                double preAppCommitCount = -1;
                double preAppRollbackCount = -1;
                double preAppTimedoutCount = -1;
                double preAssociatedServlet = -1;

                double preSessionCount = -1;
                double preActiveSessionsCount = -1;
                double preActivenessPercent = -1;
                double preSessionHitCount = -1;

                // values from the previous run, stored in the order written below
                if (prevValueList != null && prevValueList.size() >= 23) {
                    // The indices follow the add order further down, not the tempList positions.
                    // Index 19 is the session hit count and 20 the session count, while tempList
                    // has the session count at 19 and the hit count at 22.
                    preTotalRequests = ((Double) prevValueList.get(0)).doubleValue();
                    preActiveServlets = ((Double) prevValueList.get(1)).doubleValue();
                    preActiveJsps = ((Double) prevValueList.get(2)).doubleValue();
                    preJdbcConnections = ((Double) prevValueList.get(3)).doubleValue();
                    preTotalTxn = ((Double) prevValueList.get(4)).doubleValue();
                    preTotalRollback = ((Double) prevValueList.get(5)).doubleValue();
                    preWaitingTxn = ((Double) prevValueList.get(6)).doubleValue();
                    preDataSentMB = ((Double) prevValueList.get(7)).doubleValue();
                    preDataReceivedMB = ((Double) prevValueList.get(8)).doubleValue();
                    preActiveCount = ((Double) prevValueList.get(9)).doubleValue();
                    preCommitCount = ((Double) prevValueList.get(10)).doubleValue();
                    preTimedoutCount = ((Double) prevValueList.get(11)).doubleValue();
                    preSysCommitCount = ((Double) prevValueList.get(12)).doubleValue();
                    preSysTimedoutCount = ((Double) prevValueList.get(13)).doubleValue();
                    preSysRollbackCount = ((Double) prevValueList.get(14)).doubleValue();
                    preAppCommitCount = ((Double) prevValueList.get(15)).doubleValue();
                    preAppRollbackCount = ((Double) prevValueList.get(16)).doubleValue();
                    preAppTimedoutCount = ((Double) prevValueList.get(17)).doubleValue();
                    preAssociatedServlet = ((Double) prevValueList.get(18)).doubleValue();
                    preSessionHitCount = ((Double) prevValueList.get(19)).doubleValue();
                    preSessionCount = ((Double) prevValueList.get(20)).doubleValue();
                    preActiveSessionsCount = ((Double) prevValueList.get(21)).doubleValue();
                    preActivenessPercent = ((Double) prevValueList.get(22)).doubleValue();
                }

                // Every branch below assigns each of these. Each delta therefore ends as -1, as -5
                // (current counter missing) or as a real difference, and the initial -5 is never
                // what survives.
                double mRequestCount = -5d;
                double mActiveServletsCount = -5d;
                double mActiveJspsCount = -5d;
                double mActiveJdbcConnectionCount = -5d;
                double mTxnCount = -5d;
                double mRollbackCount = -5d;
                double mWaitingTxnCount = -5d;
                double mDataSentCount = -5d;
                double mDataReceivedCount = -5d;
                double mActivenessCount = -5d;
                double mCommitCount = -5d;
                double mTimedoutCount = -5d;
                double mSysCommitCount = -5d;
                double mSysTimedoutCount = -5d;
                double mSysRollbackCount = -5d;
                double mAppCommitCount = -5d;
                double mAppRollbackCount = -5d;
                double mAppTimeoutCount = -5d;
                double mAssociatedServletsCount = -5d;
                double mSessionCount = -5d;
                double mActiveSessionCount = -5d;
                double mActivenessPercent = -5d;
                double mSessionHitCount = -5d;

                // A negative timeSinceLastTest or baseline gives -1. Otherwise the delta is the
                // plain difference (-5 if the current counter is missing) and may itself be
                // negative if a counter went down, for example
                // 120 - 100 = 20.
                if (timeSinceLastTest < 0 || preTotalRequests < 0) {
                    mRequestCount = -1;
                } else {
                    mRequestCount = (valObj0 != null) ? requestCount - preTotalRequests : -5d;
                }
                if (timeSinceLastTest < 0 || preActiveServlets < 0) {
                    mActiveServletsCount = -1;
                } else {
                    mActiveServletsCount = (valObj1 != null) ? activeServletsCount - preActiveServlets : -5d;
                }

                if (timeSinceLastTest < 0 || preActiveJsps < 0) {
                    mActiveJspsCount = -1;
                } else {
                    mActiveJspsCount = (valObj2 != null) ? activeJspsCount - preActiveJsps : -5d;
                }

                if (timeSinceLastTest < 0 || preJdbcConnections < 0) {
                    mActiveJdbcConnectionCount = -1;
                } else {
                    mActiveJdbcConnectionCount = (valObj3 != null) ? activeJdbcConnectionCount - preJdbcConnections : -5d;
                }

                if (timeSinceLastTest < 0 || preTotalTxn < 0) {
                    mTxnCount = -1;
                } else {
                    mTxnCount = (valObj4 != null) ? txnCount - preTotalTxn : -5d;
                }

                if (timeSinceLastTest < 0 || preTotalRollback < 0) {
                    mRollbackCount = -1;
                } else {
                    mRollbackCount = (valObj5 != null) ? rollbackCount - preTotalRollback : -5d;
                }

                if (timeSinceLastTest < 0 || preWaitingTxn < 0) {
                    mWaitingTxnCount = -1;
                } else {
                    mWaitingTxnCount = (valObj6 != null) ? waitingTxnCount - preWaitingTxn : -5d;
                }

                if (timeSinceLastTest < 0 || preDataSentMB < 0) {
                    mDataSentCount = -1;
                } else {
                    mDataSentCount = (valObj7 != null) ? dataSentCount - preDataSentMB : -5d;
                }

                if (timeSinceLastTest < 0 || preDataReceivedMB < 0) {
                    mDataReceivedCount = -1;
                } else {
                    mDataReceivedCount = (valObj8 != null) ? dataReceivedCount - preDataReceivedMB : -5d;
                }
                if (timeSinceLastTest < 0 || preActiveCount < 0) {
                    mActivenessCount = -1;
                } else {
                    mActivenessCount = (valObj9 != null) ? activenessCount - preActiveCount : -5d;
                }
                if (timeSinceLastTest < 0 || preCommitCount < 0) {
                    mCommitCount = -1;
                } else {
                    mCommitCount = (valObj10 != null) ? commitCount - preCommitCount : -5d;
                }
                if (timeSinceLastTest < 0 || preTimedoutCount < 0) {
                    mTimedoutCount = -1;
                } else {
                    mTimedoutCount = (valObj11 != null) ? timedoutCount - preTimedoutCount : -5d;
                }

                if (timeSinceLastTest < 0 || preSysCommitCount < 0) {
                    mSysCommitCount = -1;
                } else {
                    mSysCommitCount = (valObj12 != null) ? sysCommitCount - preSysCommitCount : -5d;
                }
                if (timeSinceLastTest < 0 || preSysTimedoutCount < 0) {
                    mSysTimedoutCount = -1;
                } else {
                    mSysTimedoutCount = (valObj13 != null) ? sysTimeoutCount - preSysTimedoutCount : -5d;
                }
                if (timeSinceLastTest < 0 || preSysRollbackCount < 0) {
                    mSysRollbackCount = -1;
                } else {
                    mSysRollbackCount = (valObj14 != null) ? sysRollbackCount - preSysRollbackCount : -5d;
                }
                if (timeSinceLastTest < 0 || preAppCommitCount < 0) {
                    mAppCommitCount = -1;
                } else {
                    mAppCommitCount = (valObj15 != null) ? appCommitCount - preAppCommitCount : -5d;
                }
                if (timeSinceLastTest < 0 || preAppRollbackCount < 0) {
                    mAppRollbackCount = -1;
                } else {
                    mAppRollbackCount = (valObj16 != null) ? appRollbackCount - preAppRollbackCount : -5d;
                }
                if (timeSinceLastTest < 0 || preAppTimedoutCount < 0) {
                    mAppTimeoutCount = -1;
                } else {
                    mAppTimeoutCount = (valObj17 != null) ? appTimeoutCount - preAppTimedoutCount : -5d;
                }
                if (timeSinceLastTest < 0 || preAssociatedServlet < 0) {
                    mAssociatedServletsCount = -1;
                } else {
                    mAssociatedServletsCount = (valObj18 != null) ? associatedServletCount - preAssociatedServlet : -5d;
                }

                if (timeSinceLastTest < 0 || preSessionCount < 0) {
                    mSessionCount = -1;
                } else {
                    mSessionCount = (valObj19 != null) ? sessionCount - preSessionCount : -5d;
                }
                if (timeSinceLastTest < 0 || preActiveSessionsCount < 0) {
                    mActiveSessionCount = -1;
                } else {
                    mActiveSessionCount = (valObj20 != null) ? activeSessionCount - preActiveSessionsCount : -5d;
                }
                if (timeSinceLastTest < 0 || preActivenessPercent < 0) {
                    mActivenessPercent = -1;
                } else {
                    mActivenessPercent = (valObj21 != null) ? activenessPercent - preActivenessPercent : -5d;
                }
                if (timeSinceLastTest < 0 || preSessionHitCount < 0) {
                    mSessionHitCount = -1;
                } else {
                    mSessionHitCount = (valObj22 != null) ? sessionHitCount - preSessionHitCount : -5d;
                }

                // The seven ratios start at 0. From the second full poll on, a ratio whose two
                // deltas are not both positive is reported as 0, not as a marker.
                double appCommitPercent = 0;
                double appRollbackPercent = 0;
                double appTimedoutPercent = 0;
                double sysCommitPercent = 0;
                double sysRollbackPercent = 0;
                double sysTimedoutPercent = 0;
                double activenessCountPercentage = 0;
                // This runs only on the first poll that passes the size check. The baseline is
                // empty then, every delta is -1 and no ratio condition below can hold, so all
                // seven ratios go out as -5. The flag is cleared before the ratios are computed,
                // so a later exception in this call does not restore it.
                if (isFirstTime) {
                    appCommitPercent = -5;
                    appRollbackPercent = -5;
                    appTimedoutPercent = -5;
                    sysCommitPercent = -5;
                    sysRollbackPercent = -5;
                    sysTimedoutPercent = -5;
                    activenessCountPercentage = -5;
                    isFirstTime = false;
                }
                // A ratio is computed only when both deltas are positive, which keeps the markers
                // and a zero divisor out. appCommitPercent is the servlet delta,
                // appRollbackPercent the JSP delta and appTimedoutPercent the JDBC connection
                // delta, each as a share of mRequestCount; for example 30 over 120 gives 25.0.
                if (mRequestCount > 0 && mActiveServletsCount > 0) {
                    appCommitPercent = (mActiveServletsCount / mRequestCount) * 100;
                }

                if (mRequestCount > 0 && mActiveJspsCount > 0) {
                    appRollbackPercent = (mActiveJspsCount / mRequestCount) * 100;
                }

                if (mRequestCount > 0 && mActiveJdbcConnectionCount > 0) {
                    appTimedoutPercent = (mActiveJdbcConnectionCount / mRequestCount) * 100;
                }
                // A numerator delta larger than the request delta would give more than 100, so
                // each ratio is capped. For example 150 over 100 gives 150.0 and is reported as
                // 100.
                if (appCommitPercent >= 100) {
                    appCommitPercent = 100;
                }
                if (appRollbackPercent >= 100) {
                    appRollbackPercent = 100;
                }
                if (appTimedoutPercent >= 100) {
                    appTimedoutPercent = 100;
                }

                // getParseDoubleValue is applied with argument 2 after capping. On the first poll
                // it receives the -5 values.
                appCommitPercent = getParseDoubleValue(appCommitPercent, 2);
                appRollbackPercent = getParseDoubleValue(appRollbackPercent, 2);
                appTimedoutPercent = getParseDoubleValue(appTimedoutPercent, 2);

                // The second group divides by mCommitCount. sysCommitPercent uses
                // mSysTimedoutCount, sysRollbackPercent uses mSysRollbackCount, sysTimedoutPercent
                // uses mAppCommitCount and activenessCountPercentage uses mAppRollbackCount. For
                // example 5 over 200 gives 2.5.
                if (mCommitCount > 0 && mSysTimedoutCount > 0) {
                    sysCommitPercent = (mSysTimedoutCount / mCommitCount) * 100;
                }
                if (mCommitCount > 0 && mSysRollbackCount > 0) {
                    sysRollbackPercent = (mSysRollbackCount / mCommitCount) * 100;
                }
                if (mCommitCount > 0 && mAppCommitCount > 0) {
                    sysTimedoutPercent = (mAppCommitCount / mCommitCount) * 100;
                }
                if (mCommitCount > 0 && mAppRollbackCount > 0) {
                    activenessCountPercentage = (mAppRollbackCount / mCommitCount) * 100;
                }
                // Same cap at 100 as for the request-based ratios.
                if (sysCommitPercent >= 100) {
                    sysCommitPercent = 100;
                }
                if (sysRollbackPercent >= 100) {
                    sysRollbackPercent = 100;
                }
                if (sysTimedoutPercent >= 100) {
                    sysTimedoutPercent = 100;
                }
                if (activenessCountPercentage >= 100) {
                    activenessCountPercentage = 100;
                }
                // Same getParseDoubleValue call with argument 2, made once each ratio is capped.
                sysCommitPercent = getParseDoubleValue(sysCommitPercent, 2);
                sysRollbackPercent = getParseDoubleValue(sysRollbackPercent, 2);
                sysTimedoutPercent = getParseDoubleValue(sysTimedoutPercent, 2);
                activenessCountPercentage = getParseDoubleValue(activenessCountPercentage, 2);

                // Only these four deltas are scaled, and only when positive, so -1, -5 and 0 are
                // reported unchanged. mDataSentCount and the other deltas stay as plain
                // differences.
                if (mDataReceivedCount > 0) {
                    mDataReceivedCount = mDataReceivedCount / bytesToMB;
                }
                if (mActivenessCount > 0) {
                    mActivenessCount = mActivenessCount / bytesToMB;
                }
                if (mAppTimeoutCount > 0) {
                    mAppTimeoutCount = mAppTimeoutCount / bytesToMB;
                }
                if (mAssociatedServletsCount > 0) {
                    mAssociatedServletsCount = mAssociatedServletsCount / bytesToMB;
                }
                // The baseline becomes this poll's raw values, not the deltas, and any -5 markers
                // are stored with them. The reads near the top of the method take values back by
                // index, so this order and those reads must change together. The baseline is
                // replaced before the row is built, so a failure after this point still advances
                // it.
                prevValueList = new ArrayList();

                prevValueList.add(new Double(requestCount));
                prevValueList.add(new Double(activeServletsCount));
                prevValueList.add(new Double(activeJspsCount));
                prevValueList.add(new Double(activeJdbcConnectionCount));
                prevValueList.add(new Double(txnCount));
                prevValueList.add(new Double(rollbackCount));
                prevValueList.add(new Double(waitingTxnCount));
                prevValueList.add(new Double(dataSentCount));
                prevValueList.add(new Double(dataReceivedCount));
                prevValueList.add(new Double(activenessCount));
                prevValueList.add(new Double(commitCount));
                prevValueList.add(new Double(timedoutCount));
                prevValueList.add(new Double(sysCommitCount));
                prevValueList.add(new Double(sysTimeoutCount));
                prevValueList.add(new Double(sysRollbackCount));
                prevValueList.add(new Double(appCommitCount));
                prevValueList.add(new Double(appRollbackCount));
                prevValueList.add(new Double(appTimeoutCount));
                prevValueList.add(new Double(associatedServletCount));
                prevValueList.add(new Double(sessionHitCount));
                prevValueList.add(new Double(sessionCount));
                prevValueList.add(new Double(activeSessionCount));
                prevValueList.add(new Double(activenessPercent));
                // The request and commit deltas are turned into rates. A -1 or -5 marker fails the
                // >= 0 test and leaves the rate at 0. A non-negative delta also means
                // timeSinceLastTest passed its < 0 check; for example 30 requests over 60 gives
                // 0.5.
                double requestPerSec = 0;
                if (mRequestCount >= 0) {
                    requestPerSec = mRequestCount / timeSinceLastTest;
                }
                double txnPerSec = 0;
                if (mCommitCount >= 0) {
                    txnPerSec = mCommitCount / timeSinceLastTest;
                }
                // Row layout: 0-9 are the first ten deltas and 10-12 the request ratios. 13-21 are
                // the commit, timeout and sys/app deltas, and 22-25 the commit ratios. 26-29 are
                // the session deltas and 30-32 the three raw session values, 33 entries in all.
                ArrayList dataList = new ArrayList();
                dataList.add(new Double(mRequestCount));
                dataList.add(new Double(mActiveServletsCount));
                dataList.add(new Double(mActiveJspsCount));
                dataList.add(new Double(mActiveJdbcConnectionCount));
                dataList.add(new Double(mTxnCount));
                dataList.add(new Double(mRollbackCount));
                dataList.add(new Double(mWaitingTxnCount));
                dataList.add(new Double(mDataSentCount));
                dataList.add(new Double(mDataReceivedCount));
                dataList.add(new Double(mActivenessCount));
                dataList.add(new Double(appCommitPercent));
                dataList.add(new Double(appRollbackPercent));
                dataList.add(new Double(appTimedoutPercent));
                dataList.add(new Double(mCommitCount));
                dataList.add(new Double(mTimedoutCount));
                dataList.add(new Double(mSysCommitCount));
                dataList.add(new Double(mSysTimedoutCount));
                dataList.add(new Double(mSysRollbackCount));
                dataList.add(new Double(mAppCommitCount));
                dataList.add(new Double(mAppRollbackCount));
                dataList.add(new Double(mAppTimeoutCount));
                dataList.add(new Double(mAssociatedServletsCount));
                dataList.add(new Double(sysCommitPercent));
                dataList.add(new Double(sysRollbackPercent));
                dataList.add(new Double(sysTimedoutPercent));
                dataList.add(new Double(activenessCountPercentage));
                dataList.add(new Double(mSessionCount));
                dataList.add(new Double(mActiveSessionCount));
                dataList.add(new Double(mActivenessPercent));
                dataList.add(new Double(mSessionHitCount));
                dataList.add(new Double(expiredSessionCount));
                dataList.add(new Double(rejectedSessionsCount));
                dataList.add(new Double(sessionAverageCreationRate));
                // The two rates are appended only when the inherited measureCount is above 33,
                // which makes 35 entries; otherwise the row ends after the 33 above.
                if (measureCount > 33) {
                    dataList.add(new Double(requestPerSec));
                    dataList.add(new Double(txnPerSec));
                }

                // Reached once per poll that passes the size check and raises no exception before
                // this point.
                addNewMeasure(dataList);
        } catch (Exception ex) {
            // The failure goes to standard output, to the error file as stack-trace text through
            // logToErrorFile, and to standard error through printStackTrace. The method then
            // returns normally.
            System.out.println("[CtxNsHttpTest] Exception occured while calling the computeMeasures method " + ex);
            logToErrorFile("ERROR", "CtxNsHttpTest", EgInstallInfo.getStackTraceAsString(ex));
            ex.printStackTrace();
        }
    }
}
