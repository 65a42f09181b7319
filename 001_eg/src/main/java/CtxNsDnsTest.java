/*
 * Turns a fixed set of DNS counters into per-interval deltas. computeMeasures calls
 * collectMetrics() and takes the 21-element list stored under reportingName in dnsHash. It
 * converts each Long to a double, with null becoming -5, and subtracts the matching value kept
 * from the previous run in prevValueList. The current values then replace prevValueList, and the
 * 21 deltas are handed to addNewMeasure as one row, in the same index order as the input. The
 * baseline lives only in this object, so real differences appear only when the same instance runs
 * computeMeasures repeatedly; the first run, and any run after missing data, reports -1 for every
 * counter.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Adds only the baseline list as its own state; dnsHash, reportingName, timeSinceLastTest and
 * measureCount are not declared here and come from CtxNsTestBase.
 */
public class CtxNsDnsTest extends CtxNsTestBase {
    /**
     * Baseline from the last completed run: 21 Double values at the same indexes as the dnsHash
     * list, which may include -5 for counters that were null at that time. It starts empty, is
     * replaced by a fresh empty list when no usable data arrives, and is otherwise replaced
     * wholesale rather than edited in place.
     */
    private ArrayList prevValueList = new ArrayList();

    /**
     * Hands the arguments to the base class first, then registers the inherited measureCount value
     * as it stands after super(testArgs), and sets isNewDynamicInfoTest on this test.
     */
    public CtxNsDnsTest(String testArgs[]) {
        super(testArgs);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    /**
     * params is not read. Each call adds at most one row; a missing or short entry adds none, and
     * so does an exception raised before addNewMeasure.
     */
    public void computeMeasures(Hashtable params) {
        try {
            // dnsHash is read only after this call returns; if it throws, the catch block logs the
            // error and neither a row nor a baseline change happens.
            collectMetrics();
            ArrayList valueList = null;
            // Both the null check and containsKey guard the lookup; a missing reportingName leaves
            // valueList null, which the next check handles the same way as data that is too short.
            if (dnsHash != null && dnsHash.containsKey(reportingName)) {
                valueList = (ArrayList) dnsHash.get(reportingName);
            }
            // Fewer than 21 elements counts as no data: the baseline is emptied so the next run
            // cannot subtract across the gap, and no row is added. Elements past index 20 are
            // ignored.
            if (valueList == null || valueList.size() < 21) {
                prevValueList = new ArrayList();
                return;
            }

            // Each element is cast to Long. A non-Long element throws ClassCastException into the
            // catch block before the baseline is replaced, so the old baseline survives for the
            // next run.
            Long oPacket1 = (Long) valueList.get(0);
            Long oPacket2 = (Long) valueList.get(1);
            Long oPacket3 = (Long) valueList.get(2);
            Long oPacket4 = (Long) valueList.get(3);
            Long oPacket5 = (Long) valueList.get(4);
            Long oPacket6 = (Long) valueList.get(5);
            Long oPacket7 = (Long) valueList.get(6);
            Long oPacket8 = (Long) valueList.get(7);
            Long oPacket9 = (Long) valueList.get(8);
            Long oPacket10 = (Long) valueList.get(9);
            Long oPacket11 = (Long) valueList.get(10);
            Long oPacket12 = (Long) valueList.get(11);
            Long oPacket13 = (Long) valueList.get(12);
            Long oPacket14 = (Long) valueList.get(13);
            Long oPacket15 = (Long) valueList.get(14);
            Long oPacket16 = (Long) valueList.get(15);
            Long oPacket17 = (Long) valueList.get(16);
            Long oPacket18 = (Long) valueList.get(17);
            Long oPacket19 = (Long) valueList.get(18);
            Long oPacket20 = (Long) valueList.get(19);
            Long oPacket21 = (Long) valueList.get(20);

            // A null counter becomes -5, and because this -5 is also stored as the baseline, the
            // same counter reports -1 in the following run as well. For example, if index 5 is
            // null now and 40 next time, both runs report -1 for it; a third run with 55 reports
            // 15.
            double dnsCurrentQueriesReceived = oPacket1 != null ? oPacket1.doubleValue() : -5;
            double dnsCurrentSuccessfulQueriesRespondedToWithAnswers = oPacket2 != null ? oPacket2.doubleValue() : -5;
            double dnsCurrentExistentDomain = oPacket3 != null ? oPacket3.doubleValue() : -5;
            double dnsCurrentReferrals = oPacket4 != null ? oPacket4.doubleValue() : -5;
            double dnsCurrentNonExistentDomain = oPacket5 != null ? oPacket5.doubleValue() : -5;
            double dnsCurrentFailures = oPacket6 != null ? oPacket6.doubleValue() : -5;
            double dnsCurrentTCPQueriesReceived = oPacket7 != null ? oPacket7.doubleValue() : -5;
            double dnsCurrentUDPQueriesReceived = oPacket8 != null ? oPacket8.doubleValue() : -5;
            double dnsCurrentRecursiveQueriesReceived = oPacket9 != null ? oPacket9.doubleValue() : -5;
            double dnsCurrentNonRecursiveQueriesReceived = oPacket10 != null ? oPacket10.doubleValue() : -5;
            double dnsCurrentNegativeResponsesSent = oPacket11 != null ? oPacket11.doubleValue() : -5;
            double dnsCurrentQueriesForARecord = oPacket12 != null ? oPacket12.doubleValue() : -5;
            double dnsCurrentQueriesForNSRecord = oPacket13 != null ? oPacket13.doubleValue() : -5;
            double dnsCurrentQueriesForAllRecord = oPacket14 != null ? oPacket14.doubleValue() : -5;
            double dnsCurrentQueriesForBINDVersion = oPacket15 != null ? oPacket15.doubleValue() : -5;
            double dnsCurrentIQueriesForPTRRecord = oPacket16 != null ? oPacket16.doubleValue() : -5;
            double dnsCurrentResponsesSent = oPacket17 != null ? oPacket17.doubleValue() : -5;
            double dnsCurrentQueriesSent = oPacket18 != null ? oPacket18.doubleValue() : -5;
            double dnsCurrentResponsesReceived = oPacket19 != null ? oPacket19.doubleValue() : -5;
            double dnsCurrentOutgoingRequests = oPacket20 != null ? oPacket20.doubleValue() : -5;
            double dnsCurrentIncomingRequests = oPacket21 != null ? oPacket21.doubleValue() : -5;


            // -1 stands for no baseline. Any negative previous value forces the delta to -1, so
            // these defaults only matter when prevValueList holds fewer than 21 entries.
            double dnsPreviousQueriesReceived = -1;
            double dnsPreviousSuccessfulQueriesRespondedToWithAnswers = -1;
            double dnsPreviousExistentDomain = -1;
            double dnsPreviousReferrals = -1;
            double dnsPreviousNonExistentDomain = -1;
            double dnsPreviousFailures = -1;
            double dnsPreviousTCPQueriesReceived = -1;
            double dnsPreviousUDPQueriesReceived = -1;
            double dnsPreviousRecursiveQueriesReceived = -1;
            double dnsPreviousNonRecursiveQueriesReceived = -1;
            double dnsPreviousNegativeResponsesSent = -1;
            double dnsPreviousQueriesForARecord = -1;
            double dnsPreviousQueriesForNSRecord = -1;
            double dnsPreviousQueriesForAllRecord = -1;
            double dnsPreviousQueriesForBINDVersion = -1;
            double dnsPreviousIQueriesForPTRRecord = -1;
            double dnsPreviousResponsesSent = -1;
            double dnsPreviousQueriesSent = -1;
            double dnsPreviousResponsesReceived = -1;
            double dnsPreviousOutgoingRequests = -1;
            double dnsPreviousIncomingRequests = -1;
            // The baseline is read only when it holds all 21 values; on the first call or after a
            // reset it is empty, and every previous value stays -1.
            if (prevValueList != null && prevValueList.size() >= 21) {
                // The cast to Double matches how the baseline is built further down, where every
                // entry is added as new Double(...).
                dnsPreviousQueriesReceived = ((Double) prevValueList.get(0)).doubleValue();
                dnsPreviousSuccessfulQueriesRespondedToWithAnswers = ((Double) prevValueList.get(1)).doubleValue();
                dnsPreviousExistentDomain = ((Double) prevValueList.get(2)).doubleValue();
                dnsPreviousReferrals = ((Double) prevValueList.get(3)).doubleValue();
                dnsPreviousNonExistentDomain = ((Double) prevValueList.get(4)).doubleValue();
                dnsPreviousFailures = ((Double) prevValueList.get(5)).doubleValue();
                dnsPreviousTCPQueriesReceived = ((Double) prevValueList.get(6)).doubleValue();
                dnsPreviousUDPQueriesReceived = ((Double) prevValueList.get(7)).doubleValue();
                dnsPreviousRecursiveQueriesReceived = ((Double) prevValueList.get(8)).doubleValue();
                dnsPreviousNonRecursiveQueriesReceived = ((Double) prevValueList.get(9)).doubleValue();
                dnsPreviousNegativeResponsesSent = ((Double) prevValueList.get(10)).doubleValue();
                dnsPreviousQueriesForARecord = ((Double) prevValueList.get(11)).doubleValue();
                dnsPreviousQueriesForNSRecord = ((Double) prevValueList.get(12)).doubleValue();
                dnsPreviousQueriesForAllRecord = ((Double) prevValueList.get(13)).doubleValue();
                dnsPreviousQueriesForBINDVersion = ((Double) prevValueList.get(14)).doubleValue();
                dnsPreviousIQueriesForPTRRecord = ((Double) prevValueList.get(15)).doubleValue();
                dnsPreviousResponsesSent = ((Double) prevValueList.get(16)).doubleValue();
                dnsPreviousQueriesSent = ((Double) prevValueList.get(17)).doubleValue();
                dnsPreviousResponsesReceived = ((Double) prevValueList.get(18)).doubleValue();
                dnsPreviousOutgoingRequests = ((Double) prevValueList.get(19)).doubleValue();
                dnsPreviousIncomingRequests = ((Double) prevValueList.get(20)).doubleValue();
            }


            double dnsDeltaQueriesReceived = -5;
            double dnsDeltaSuccessfulQueriesRespondedToWithAnswers = -5;
            double dnsDeltaExistentDomain = -5;
            double dnsDeltaReferrals = -5;
            double dnsDeltaNonExistentDomain = -5;
            double dnsDeltaFailures = -5;
            double dnsDeltaTCPQueriesReceived = -5;
            double dnsDeltaUDPQueriesReceived = -5;
            double dnsDeltaRecursiveQueriesReceived = -5;
            double dnsDeltaNonRecursiveQueriesReceived = -5;
            double dnsDeltaNegativeResponsesSent = -5;
            double dnsDeltaQueriesForARecord = -5;
            double dnsDeltaQueriesForNSRecord = -5;
            double dnsDeltaQueriesForAllRecord = -5;
            double dnsDeltaQueriesForBINDVersion = -5;
            double dnsDeltaIQueriesForPTRRecord = -5;
            double dnsDeltaResponsesSent = -5;
            double dnsDeltaQueriesSent = -5;
            double dnsDeltaResponsesReceived = -5;
            double dnsDeltaOutgoingRequests = -5;
            double dnsDeltaIncomingRequests = -5;


            // A delta is reported only when timeSinceLastTest is non-negative and a baseline
            // exists. For example, current 1500 and previous 1200 give 300. A counter that drops
            // below its previous value gives a negative delta. If the current value is -5 (missing),
            // the result is -1.
            dnsDeltaQueriesReceived = timeSinceLastTest < 0 || dnsPreviousQueriesReceived < 0 || dnsCurrentQueriesReceived < 0 ? -1 : dnsCurrentQueriesReceived - dnsPreviousQueriesReceived;
            dnsDeltaSuccessfulQueriesRespondedToWithAnswers = timeSinceLastTest < 0 || dnsPreviousSuccessfulQueriesRespondedToWithAnswers < 0 || dnsCurrentSuccessfulQueriesRespondedToWithAnswers < 0 ? -1 : dnsCurrentSuccessfulQueriesRespondedToWithAnswers - dnsPreviousSuccessfulQueriesRespondedToWithAnswers;
            dnsDeltaExistentDomain = timeSinceLastTest < 0 || dnsPreviousExistentDomain < 0 || dnsCurrentExistentDomain < 0 ? -1 : dnsCurrentExistentDomain - dnsPreviousExistentDomain;
            dnsDeltaReferrals = timeSinceLastTest < 0 || dnsPreviousReferrals < 0 || dnsCurrentReferrals < 0 ? -1 : dnsCurrentReferrals - dnsPreviousReferrals;
            dnsDeltaNonExistentDomain = timeSinceLastTest < 0 || dnsPreviousNonExistentDomain < 0 || dnsCurrentNonExistentDomain < 0 ? -1 : dnsCurrentNonExistentDomain - dnsPreviousNonExistentDomain;
            dnsDeltaFailures = timeSinceLastTest < 0 || dnsPreviousFailures < 0 || dnsCurrentFailures < 0 ? -1 : dnsCurrentFailures - dnsPreviousFailures;
            dnsDeltaTCPQueriesReceived = timeSinceLastTest < 0 || dnsPreviousTCPQueriesReceived < 0 || dnsCurrentTCPQueriesReceived < 0 ? -1 : dnsCurrentTCPQueriesReceived - dnsPreviousTCPQueriesReceived;
            dnsDeltaUDPQueriesReceived = timeSinceLastTest < 0 || dnsPreviousUDPQueriesReceived < 0 || dnsCurrentUDPQueriesReceived < 0 ? -1 : dnsCurrentUDPQueriesReceived - dnsPreviousUDPQueriesReceived;
            dnsDeltaRecursiveQueriesReceived = timeSinceLastTest < 0 || dnsPreviousRecursiveQueriesReceived < 0 || dnsCurrentRecursiveQueriesReceived < 0 ? -1 : dnsCurrentRecursiveQueriesReceived - dnsPreviousRecursiveQueriesReceived;
            dnsDeltaNonRecursiveQueriesReceived = timeSinceLastTest < 0 || dnsPreviousNonRecursiveQueriesReceived < 0 || dnsCurrentNonRecursiveQueriesReceived < 0 ? -1 : dnsCurrentNonRecursiveQueriesReceived - dnsPreviousNonRecursiveQueriesReceived;
            dnsDeltaNegativeResponsesSent = timeSinceLastTest < 0 || dnsPreviousNegativeResponsesSent < 0 || dnsCurrentNegativeResponsesSent < 0 ? -1 : dnsCurrentNegativeResponsesSent - dnsPreviousNegativeResponsesSent;
            dnsDeltaQueriesForARecord = timeSinceLastTest < 0 || dnsPreviousQueriesForARecord < 0 || dnsCurrentQueriesForARecord < 0 ? -1 : dnsCurrentQueriesForARecord - dnsPreviousQueriesForARecord;
            dnsDeltaQueriesForNSRecord = timeSinceLastTest < 0 || dnsPreviousQueriesForNSRecord < 0 || dnsCurrentQueriesForNSRecord < 0 ? -1 : dnsCurrentQueriesForNSRecord - dnsPreviousQueriesForNSRecord;
            dnsDeltaQueriesForAllRecord = timeSinceLastTest < 0 || dnsPreviousQueriesForAllRecord < 0 || dnsCurrentQueriesForAllRecord < 0 ? -1 : dnsCurrentQueriesForAllRecord - dnsPreviousQueriesForAllRecord;
            dnsDeltaQueriesForBINDVersion = timeSinceLastTest < 0 || dnsPreviousQueriesForBINDVersion < 0 || dnsCurrentQueriesForBINDVersion < 0 ? -1 : dnsCurrentQueriesForBINDVersion - dnsPreviousQueriesForBINDVersion;
            dnsDeltaIQueriesForPTRRecord = timeSinceLastTest < 0 || dnsPreviousIQueriesForPTRRecord < 0 || dnsCurrentIQueriesForPTRRecord < 0 ? -1 : dnsCurrentIQueriesForPTRRecord - dnsPreviousIQueriesForPTRRecord;
            dnsDeltaResponsesSent = timeSinceLastTest < 0 || dnsPreviousResponsesSent < 0 || dnsCurrentResponsesSent < 0 ? -1 : dnsCurrentResponsesSent - dnsPreviousResponsesSent;
            dnsDeltaQueriesSent = timeSinceLastTest < 0 || dnsPreviousQueriesSent < 0 || dnsCurrentQueriesSent < 0 ? -1 : dnsCurrentQueriesSent - dnsPreviousQueriesSent;
            dnsDeltaResponsesReceived = timeSinceLastTest < 0 || dnsPreviousResponsesReceived < 0 || dnsCurrentResponsesReceived < 0 ? -1 : dnsCurrentResponsesReceived - dnsPreviousResponsesReceived;
            dnsDeltaOutgoingRequests = timeSinceLastTest < 0 || dnsPreviousOutgoingRequests < 0 || dnsCurrentOutgoingRequests < 0 ? -1 : dnsCurrentOutgoingRequests - dnsPreviousOutgoingRequests;
            dnsDeltaIncomingRequests = timeSinceLastTest < 0 || dnsPreviousIncomingRequests < 0 || dnsCurrentIncomingRequests < 0 ? -1 : dnsCurrentIncomingRequests - dnsPreviousIncomingRequests;

            // The baseline moves to this run's values whether or not the deltas were valid. If
            // timeSinceLastTest is negative, a previous 1200 and a current 1500 give -1 now, and a
            // following 1650 gives 150, measured from 1500.
            prevValueList = new ArrayList();
            prevValueList.add(new Double(dnsCurrentQueriesReceived));
            prevValueList.add(new Double(dnsCurrentSuccessfulQueriesRespondedToWithAnswers));
            prevValueList.add(new Double(dnsCurrentExistentDomain));
            prevValueList.add(new Double(dnsCurrentReferrals));
            prevValueList.add(new Double(dnsCurrentNonExistentDomain));
            prevValueList.add(new Double(dnsCurrentFailures));
            prevValueList.add(new Double(dnsCurrentTCPQueriesReceived));
            prevValueList.add(new Double(dnsCurrentUDPQueriesReceived));
            prevValueList.add(new Double(dnsCurrentRecursiveQueriesReceived));
            prevValueList.add(new Double(dnsCurrentNonRecursiveQueriesReceived));
            prevValueList.add(new Double(dnsCurrentNegativeResponsesSent));
            prevValueList.add(new Double(dnsCurrentQueriesForARecord));
            prevValueList.add(new Double(dnsCurrentQueriesForNSRecord));
            prevValueList.add(new Double(dnsCurrentQueriesForAllRecord));
            prevValueList.add(new Double(dnsCurrentQueriesForBINDVersion));
            prevValueList.add(new Double(dnsCurrentIQueriesForPTRRecord));
            prevValueList.add(new Double(dnsCurrentResponsesSent));
            prevValueList.add(new Double(dnsCurrentQueriesSent));
            prevValueList.add(new Double(dnsCurrentResponsesReceived));
            prevValueList.add(new Double(dnsCurrentOutgoingRequests));
            prevValueList.add(new Double(dnsCurrentIncomingRequests));


            // Row handed to the base class: 21 deltas in the input's index order, each either -1
            // or current minus previous.
            ArrayList newValueList = new ArrayList();
            newValueList.add(new Double(dnsDeltaQueriesReceived));
            newValueList.add(new Double(dnsDeltaSuccessfulQueriesRespondedToWithAnswers));
            newValueList.add(new Double(dnsDeltaExistentDomain));
            newValueList.add(new Double(dnsDeltaReferrals));
            newValueList.add(new Double(dnsDeltaNonExistentDomain));
            newValueList.add(new Double(dnsDeltaFailures));
            newValueList.add(new Double(dnsDeltaTCPQueriesReceived));
            newValueList.add(new Double(dnsDeltaUDPQueriesReceived));
            newValueList.add(new Double(dnsDeltaRecursiveQueriesReceived));
            newValueList.add(new Double(dnsDeltaNonRecursiveQueriesReceived));
            newValueList.add(new Double(dnsDeltaNegativeResponsesSent));
            newValueList.add(new Double(dnsDeltaQueriesForARecord));
            newValueList.add(new Double(dnsDeltaQueriesForNSRecord));
            newValueList.add(new Double(dnsDeltaQueriesForAllRecord));
            newValueList.add(new Double(dnsDeltaQueriesForBINDVersion));
            newValueList.add(new Double(dnsDeltaIQueriesForPTRRecord));
            newValueList.add(new Double(dnsDeltaResponsesSent));
            newValueList.add(new Double(dnsDeltaQueriesSent));
            newValueList.add(new Double(dnsDeltaResponsesReceived));
            newValueList.add(new Double(dnsDeltaOutgoingRequests));
            newValueList.add(new Double(dnsDeltaIncomingRequests));
            // Runs only after the baseline has been replaced. If addNewMeasure throws, the catch
            // block logs the error, but the next run still subtracts from the values just stored.
            addNewMeasure(newValueList);
        } catch (Exception e) {
            // Errors go to standard output, to logToErrorFile with the full stack trace, and to
            // the standard error trace; nothing is rethrown, so the caller sees a normal return.
            System.out.println("[CtxNsDnsTest] Exception occured while calling the computeMeasures method " + e);
            logToErrorFile("ERROR", "CtxNsDnsTest", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }
}
