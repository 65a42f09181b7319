/*
 * Turns one poll of 25 values into a 25-entry row for addNewMeasure. The values are the list
 * stored under reportingName in the inherited icmpHash, read after collectMetrics returns.
 * Positions 1 to 10 are reported as the change since the previous poll, using the raw values kept
 * in prevValueList between calls, and the other fifteen are reported as read. Missing values are
 * carried as -5, unavailable deltas as -1, and the first two deltas are divided by 1048576 when
 * positive.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsIcmpTest extends CtxNsTestBase {

    /**
     * Raw values of positions 1 to 10 from the last poll that passed the size check, in that
     * order. It is reset to empty when a poll is too short, which removes the baseline.
     */
    private ArrayList prevValueList = new ArrayList();
    /**
     * 1024 * 1024 = 1048576; a delta of 2097152 becomes 2.0. It is applied only to positive
     * deltas.
     */
    private static double bytesToMB = (1024 * 1024);

    /**
     * No other state is set here. prevValueList starts empty, so the first full poll reports -1
     * for all ten deltas.
     */
    public CtxNsIcmpTest(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    /**
     * params is not read. Any exception inside, including a ClassCastException for an element that
     * is not a Long, is caught below, so the caller never sees it and no row is added.
     */
    public void computeMeasures(Hashtable params) {
        try {
            // icmpHash is looked up only after collectMetrics returns. A null map or a missing
            // reportingName key leaves tempList null.
            collectMetrics();
            ArrayList tempList = null;
            if (icmpHash != null) {
                if (icmpHash.containsKey(reportingName)) {
                    tempList = (ArrayList) icmpHash.get(reportingName);
                }
            }

            // With fewer than 25 values no row is added and the baseline is dropped, so the next
            // complete poll reports -1 deltas. Elements past index 24 are ignored.
            if (tempList == null || tempList.size() < 25) {
                prevValueList = new ArrayList();
                return;
            }
                // Positions 0 to 24 are fixed. A null element is accepted and becomes -5 below.
                Long totalReqCntObj = (Long) tempList.get(0);
                Long forwardCntObj = (Long) tempList.get(1);
                Long backwardCntObj = (Long) tempList.get(2);
                Long errorCntObj = (Long) tempList.get(3);

                Long txnCommitCntObj = (Long) tempList.get(4);
                Long txnRollbackCntObj = (Long) tempList.get(5);
                Long txnErrorCntObj = (Long) tempList.get(6);

                Long messageRxCntObj = (Long) tempList.get(7);
                Long messageTxCntObj = (Long) tempList.get(8);
                Long messageOutQObj = (Long) tempList.get(9);
                Long messageExpQObj = (Long) tempList.get(10);
                Long messageDlvQObj = (Long) tempList.get(11);
                Long currentRetryAttemptCountObj = (Long) tempList.get(12);
                Long reqReceivedObj = (Long) tempList.get(13);
                Long reqHandlingFailedObj = (Long) tempList.get(14);
                Long reqHandlingTimedOutObj = (Long) tempList.get(15);
                Long currentRedeliveryAttemptCountObj = (Long) tempList.get(16);

                Long preFailedMBeanReqCntObj = (Long) tempList.get(17);
                Long proccessedCntObj = (Long) tempList.get(18);
                Long totalTimeoutObj = (Long) tempList.get(19);
                Long maxProcessingTimeObj = (Long) tempList.get(20);
                Long notRespToClientCntObj = (Long) tempList.get(21);
                Long respFromEjbObj = (Long) tempList.get(22);
                Long respNotDlvToClientObj = (Long) tempList.get(23);
                Long respFromLightWeightServicesObj = (Long) tempList.get(24);
                
                // -5 is what gets reported for the fifteen values that have no delta. It is also
                // what gets stored as the baseline for the ten that do.
                double totalReqCnt = (totalReqCntObj != null) ? totalReqCntObj.doubleValue() : -5d;
                double forwardCnt = (forwardCntObj != null) ? forwardCntObj.doubleValue() : -5d;
                double backwardCnt = (backwardCntObj != null) ? backwardCntObj.doubleValue() : -5d;
                double errorCnt = (errorCntObj != null) ? errorCntObj.doubleValue() : -5d;

                double txnCommitCnt = (txnCommitCntObj != null) ? txnCommitCntObj.doubleValue() : -5d;
                double txnRollbackCnt = (txnRollbackCntObj != null) ? txnRollbackCntObj.doubleValue() : -5d;
                double txnErrorCnt = (txnErrorCntObj != null) ? txnErrorCntObj.doubleValue() : -5d;

                double messageRxCnt = (messageRxCntObj != null) ? messageRxCntObj.doubleValue() : -5d;
                double messageTxCnt = (messageTxCntObj != null) ? messageTxCntObj.doubleValue() : -5d;
                double messageOutQCnt = (messageOutQObj != null) ? messageOutQObj.doubleValue() : -5d;
                double messageExpQCnt = (messageExpQObj != null) ? messageExpQObj.doubleValue() : -5d;
                double messageDlvQCnt = (messageDlvQObj != null) ? messageDlvQObj.doubleValue() : -5d;
                double curRetryAttempntCount = (currentRetryAttemptCountObj != null) ? currentRetryAttemptCountObj.doubleValue() : -5d;
                double reqReceived = (reqReceivedObj != null) ? reqReceivedObj.doubleValue() : -5d;
                double reqHndlngFailed = (reqHandlingFailedObj != null) ? reqHandlingFailedObj.doubleValue() : -5d;
                double reqHndlngTimedOut = (reqHandlingTimedOutObj != null) ? reqHandlingTimedOutObj.doubleValue() : -5d;
                double curRRCount = (currentRedeliveryAttemptCountObj != null) ? currentRedeliveryAttemptCountObj.doubleValue() : -5d;

                // preFailedMBCnt holds the current value at position 17, not a baseline, and is
                // reported as read.
                double preFailedMBCnt = (preFailedMBeanReqCntObj != null) ? preFailedMBeanReqCntObj.doubleValue() : -5d;
                double proccessedCnt = (proccessedCntObj != null) ? proccessedCntObj.doubleValue() : -5d;
                double totalTimeout = (totalTimeoutObj != null) ? totalTimeoutObj.doubleValue() : -5d;
                double maxProcessingTime = (maxProcessingTimeObj != null) ? maxProcessingTimeObj.doubleValue() : -5d;
                double notRespToClientCnt = (notRespToClientCntObj != null) ? notRespToClientCntObj.doubleValue() : -5d;
                double respFromEjb = (respFromEjbObj != null) ? respFromEjbObj.doubleValue() : -5d;
                double respNotDlvToClient = (respNotDlvToClientObj != null) ? respNotDlvToClientObj.doubleValue() : -5d;
                double respFromLightWeightServices = (respFromLightWeightServicesObj != null) ? respFromLightWeightServicesObj.doubleValue() : -5d;

                // These -1 values stay in place unless prevValueList holds at least ten entries.
                // totalTxnCommitCnt, totalTxnRollbackCnt and totalTxnErrorCnt are baselines like
                // the others, read back from indices 3 to 5.
                double preForwardCnt = -1;
                double preBackwardCnt = -1;
                double preErrorCnt = -1;
                double totalTxnCommitCnt = -1;
                double totalTxnRollbackCnt = -1;
                double totalTxnErrorCnt = -1;
                double preMessageRxCnt = -1;
                double preMessageTxCnt = -1;
                double preMessageOutQCnt = -1;
                double preMessageExpQCnt = -1;

                // values from the previous run, stored in the order written below
                if (prevValueList != null && prevValueList.size() >= 10) {

                    preForwardCnt = ((Double) prevValueList.get(0)).doubleValue();
                    preBackwardCnt = ((Double) prevValueList.get(1)).doubleValue();
                    preErrorCnt = ((Double) prevValueList.get(2)).doubleValue();
                    totalTxnCommitCnt = ((Double) prevValueList.get(3)).doubleValue();
                    totalTxnRollbackCnt = ((Double) prevValueList.get(4)).doubleValue();
                    totalTxnErrorCnt = ((Double) prevValueList.get(5)).doubleValue();
                    preMessageRxCnt = ((Double) prevValueList.get(6)).doubleValue();
                    preMessageTxCnt = ((Double) prevValueList.get(7)).doubleValue();
                    preMessageOutQCnt = ((Double) prevValueList.get(8)).doubleValue();
                    preMessageExpQCnt = ((Double) prevValueList.get(9)).doubleValue();
                }

                // Every branch below assigns each of these, so the initial -5 never survives. A
                // delta can still be negative when a value drops between polls, for example 80 -
                // 100 = -20.
                double mForwardCnt = -5d;
                double mBackwardCnt = -5d;
                double mErrorCnt = -5d;
                double mTxnCommitCnt = -5d;
                double mTxnRollbackCnt = -5d;
                double mTxnErrorCnt = -5d;
                double mMessageRxCnt = -5d;
                double mMessageTxCnt = -5d;
                double mOutQueueCnt = -5d;
                double mExpQueueCnt = -5d;
                
                
                // The delta is the plain difference against the last poll, for example 540 - 500 =
                // 40; it is -1 when there is no baseline, the current value is missing (-5) or
                // timeSinceLastTest is negative.
                if (timeSinceLastTest < 0 || preForwardCnt < 0 || forwardCnt < 0) {
                    mForwardCnt = -1;
                } else {
                    mForwardCnt = forwardCnt - preForwardCnt;
                }
                if (timeSinceLastTest < 0 || preBackwardCnt < 0 || backwardCnt < 0) {
                    mBackwardCnt = -1;
                } else {
                    mBackwardCnt = backwardCnt - preBackwardCnt;
                }
                if (timeSinceLastTest < 0 || preErrorCnt < 0 || errorCnt < 0) {
                    mErrorCnt = -1;
                } else {
                    mErrorCnt = errorCnt - preErrorCnt;
                }
                if (timeSinceLastTest < 0 || totalTxnCommitCnt < 0 || txnCommitCnt < 0) {
                    mTxnCommitCnt = -1;
                } else {
                    mTxnCommitCnt = txnCommitCnt - totalTxnCommitCnt;
                }
                if (timeSinceLastTest < 0 || totalTxnRollbackCnt < 0 || txnRollbackCnt < 0) {
                    mTxnRollbackCnt = -1;
                } else {
                    mTxnRollbackCnt = txnRollbackCnt - totalTxnRollbackCnt;
                }
                if (timeSinceLastTest < 0 || totalTxnErrorCnt < 0 || txnErrorCnt < 0) {
                    mTxnErrorCnt = -1;
                } else {
                    mTxnErrorCnt = txnErrorCnt - totalTxnErrorCnt;
                }
                if (timeSinceLastTest < 0 || preMessageRxCnt < 0 || messageRxCnt < 0) {
                    mMessageRxCnt = -1;
                } else {
                    mMessageRxCnt = messageRxCnt - preMessageRxCnt;
                }
                if (timeSinceLastTest < 0 || preMessageTxCnt < 0 || messageTxCnt < 0) {
                    mMessageTxCnt = -1;
                } else {
                    mMessageTxCnt = messageTxCnt - preMessageTxCnt;
                }
                if(timeSinceLastTest < 0 || preMessageOutQCnt < 0 || messageOutQCnt < 0){
                    mOutQueueCnt = -1;
                }else {
                    mOutQueueCnt = messageOutQCnt - preMessageOutQCnt;
                }
                if(timeSinceLastTest < 0 || preMessageExpQCnt < 0 || messageExpQCnt < 0){
                    mExpQueueCnt = -1;
                }else {
                    mExpQueueCnt = messageExpQCnt - preMessageExpQCnt;
                }

                // Only the forward and backward deltas are scaled, and only when positive, so -1
                // and 0 pass unchanged; for example 5242880 becomes 5.0. The other eight deltas
                // stay as plain differences.
                if (mForwardCnt > 0) {
                    mForwardCnt = mForwardCnt / bytesToMB;
                }
                
                if (mBackwardCnt > 0) {
                    mBackwardCnt = mBackwardCnt / bytesToMB;
                }

                // The baseline is rebuilt from this poll's raw values, including any -5 markers,
                // in the order the reads above expect, before the row is built. A failure after
                // this point still advances the baseline.
                prevValueList = new ArrayList();

                prevValueList.add(new Double(forwardCnt));
                prevValueList.add(new Double(backwardCnt));
                prevValueList.add(new Double(errorCnt));
                prevValueList.add(new Double(txnCommitCnt));
                prevValueList.add(new Double(txnRollbackCnt));
                prevValueList.add(new Double(txnErrorCnt));
                prevValueList.add(new Double(messageRxCnt));
                prevValueList.add(new Double(messageTxCnt));
                prevValueList.add(new Double(messageOutQCnt));
                prevValueList.add(new Double(messageExpQCnt));
                // Row layout: 0 is totalReqCnt as read, 1-10 the ten deltas, and 11-24 positions
                // 11 to 24 of the input as read. That makes 25 entries every time, with no
                // measureCount check.
                ArrayList dataList = new ArrayList();
                dataList.add(new Double(totalReqCnt));
                dataList.add(new Double(mForwardCnt));
                dataList.add(new Double(mBackwardCnt));
                dataList.add(new Double(mErrorCnt));
                dataList.add(new Double(mTxnCommitCnt));
                dataList.add(new Double(mTxnRollbackCnt));
                dataList.add(new Double(mTxnErrorCnt));
                dataList.add(new Double(mMessageRxCnt));
                dataList.add(new Double(mMessageTxCnt));
                dataList.add(new Double(mOutQueueCnt));
                dataList.add(new Double(mExpQueueCnt));
                dataList.add(new Double(messageDlvQCnt));
                dataList.add((new Double(curRetryAttempntCount)));
                dataList.add(new Double(reqReceived));
                dataList.add(new Double(reqHndlngFailed));
                dataList.add(new Double(reqHndlngTimedOut));
                dataList.add(new Double(curRRCount));
                dataList.add(new Double(preFailedMBCnt));
                dataList.add(new Double(proccessedCnt));
                dataList.add(new Double(totalTimeout));
                dataList.add(new Double(maxProcessingTime));
                dataList.add(new Double(notRespToClientCnt));
                dataList.add(new Double(respFromEjb));
                dataList.add(new Double(respNotDlvToClient));
                dataList.add(new Double(respFromLightWeightServices));

                // Reached once per poll that passes the size check and raises no exception before
                // this point.
                addNewMeasure(dataList);
        } catch (Exception ex) {
            // The failure goes to standard output, to the error file as stack-trace text, and to
            // standard error through printStackTrace. The method then returns normally.
            System.out.println("[CtxNsIcmpTest] Exception occured while calling the computeMeasures method " + ex);
            logToErrorFile("ERROR", "CtxNsIcmpTest", EgInstallInfo.getStackTraceAsString(ex));
            ex.printStackTrace();

        }
    }
}
