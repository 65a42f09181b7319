/*
 * Computes RNAT traffic totals for this test's reportingName as changes since the previous call,
 * from one six-counter list in the inherited rnatHash. The current counters are paired with the
 * five values saved in prevValueList by the last call and differenced. The octet deltas are then
 * scaled to MB, and a single row with no key goes to addNewMeasure(). The saved list is replaced
 * with the current values on each call that finds data and is emptied when data is missing, so the
 * deltas compare consecutive calls on one instance.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsRnatTest extends CtxNsTestBase {

    /**
     * Holds five Doubles from the previous call: time in use, then rx and tx packets and octets.
     * An empty list means there is no history.
     */
    private ArrayList prevValueList = new ArrayList();

    public CtxNsRnatTest(String[] localArgs) {
        super(localArgs);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable params) {

        try {
            collectMetrics();

            // rnatList contains the following
            // <0> rnat-addr-count
            // <1> rnat-addr-time-in-use
            // <2> rnat-addr-rx-packets
            // <3> rnat-addr-rx-octets
            // <4> rnat-addr-tx-packets
            // <5> rnat-addr-tx-octets
            ArrayList rnatList = null;
            if (rnatHash != null && rnatHash.containsKey(reportingName)) {
                rnatList = (ArrayList) rnatHash.get(reportingName);
            }

            // Note prevValueList is an instance field...
            // prevValueList contains the following
            // <0> rnat-addr-time-in-use
            // <1> rnat-addr-rx-packets
            // <2> rnat-addr-rx-octets
            // <3> rnat-addr-tx-packets
            // <4> rnat-addr-tx-octets

            if (rnatList == null || rnatList.size() < 6) {
                // Emptying the history makes the next call with data report -1 deltas rather than
                // differencing against values from before the gap.
                prevValueList = new ArrayList();
                return;
            }

            // extract values from arrayList
            Long countL = (Long) rnatList.get(0);
            Long tiuL = (Long) rnatList.get(1);
            Long rxPacketsL = (Long) rnatList.get(2);
            Long rxOctetsL = (Long) rnatList.get(3);
            Long txPacketsL = (Long) rnatList.get(4);
            Long txOctetsL = (Long) rnatList.get(5);

            // missing values default to -5
            double count = -5, tiu = -5, rxPackets = -5, rxOctets = -5, txPackets = -5, txOctets = -5;
            // -5 for a missing counter is negative, so it fails the delta tests below and gives
            // -1, while count carries -5 straight into the row.
            if (countL != null)
                count = countL.doubleValue();

            if (tiuL != null)
                tiu = tiuL.doubleValue();

            if (rxPacketsL != null)
                rxPackets = rxPacketsL.doubleValue();

            if (rxOctetsL != null)
                rxOctets = rxOctetsL.doubleValue();

            if (txPacketsL != null)
                txPackets = txPacketsL.doubleValue();

            if (txOctetsL != null)
                txOctets = txOctetsL.doubleValue();

            // read the previous values

            double lastTIU = -1;
            double lastRP = -1;
            double lastRO = -1;
            double lastTP = -1;
            double lastTO = -1;

            // Only a list of exactly five values counts as history. The empty list set by a new
            // instance or a missing-data call leaves the -1 defaults, so such a call reports -1
            // for every delta.
            if (prevValueList != null && prevValueList.size() == 5) {
                lastTIU = ((Double) prevValueList.get(0)).doubleValue();
                lastRP = ((Double) prevValueList.get(1)).doubleValue();
                lastRO = ((Double) prevValueList.get(2)).doubleValue();
                lastTP = ((Double) prevValueList.get(3)).doubleValue();
                lastTO = ((Double) prevValueList.get(4)).doubleValue();
            }

            // compute the differences since the previous run

            double countDouble = count;
            double tiuDouble = -1;
            // -1 means no delta: this is the first run, the previous or current value is missing,
            // or timeSinceLastTest is negative.
            if (timeSinceLastTest < 0 || lastTIU < 0 || tiu < 0) {
                tiuDouble = -1;
            } else {
                // For example, a time in use of 180 after 120 gives 60. A lower current value,
                // such as 100 after 500, gives -400, which passes through unchanged.
                tiuDouble = tiu - lastTIU;
            }

            // The same test and subtraction repeat for the four traffic counters.
            double rxPacketsDouble = -1;
            if (timeSinceLastTest < 0 || lastRP < 0 || rxPackets < 0) {
                rxPacketsDouble = -1;
            } else {
                rxPacketsDouble = rxPackets - lastRP;
            }

            double rxOctetsDouble = -1;
            if (timeSinceLastTest < 0 || lastRO < 0 || rxOctets < 0) {
                rxOctetsDouble = -1;
            } else {
                rxOctetsDouble = rxOctets - lastRO;
            }

            double txPacketsDouble = -1;
            if (timeSinceLastTest < 0 || lastTP < 0 || txPackets < 0) {
                txPacketsDouble = -1;
            } else {
                txPacketsDouble = txPackets - lastTP;
            }

            double txOctetsDouble = -1;
            if (timeSinceLastTest < 0 || lastTO < 0 || txOctets < 0) {
                txOctetsDouble = -1;
            } else {
                txOctetsDouble = txOctets - lastTO;
            }

            // store the current values as the previous values for the next run
            prevValueList = new ArrayList();
            // Raw current values, including any -5, are saved before the MB scaling below, so the
            // next call differences unscaled counters.
            prevValueList.add(new Double(tiu));
            prevValueList.add(new Double(rxPackets));
            prevValueList.add(new Double(rxOctets));
            prevValueList.add(new Double(txPackets));
            prevValueList.add(new Double(txOctets));

            // octets to MB
            if (rxOctetsDouble > 0) {
                // 1048576 is 1024 × 1024, so 3145728 octets becomes 3.0 MB. Only positive deltas
                // are divided, so -1 and 0 stay as they are.
                rxOctetsDouble = rxOctetsDouble / 1048576;
            }

            if (txOctetsDouble > 0) {
                txOctetsDouble = txOctetsDouble / 1048576;
            }

            // Column order: address count, time-in-use delta, rx packets, rx MB, tx packets, tx
            // MB. The row is passed to addNewMeasure without a key.
            ArrayList measure = new ArrayList();
            measure.add(new Double(countDouble));
            measure.add(new Double(tiuDouble));
            measure.add(new Double(rxPacketsDouble));
            measure.add(new Double(rxOctetsDouble));
            measure.add(new Double(txPacketsDouble));
            measure.add(new Double(txOctetsDouble));

            addNewMeasure(measure);

        } catch (Exception e) {
            System.out.println("[CtxNsRnatTest] Exception occured while calling the computeMeasures method " + e);
            // The exception is printed, logged with its stack trace, and printed again to standard
            // error. prevValueList keeps whatever was set before the failure.
            logToErrorFile("ERROR", "CtxNsRnatTest", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }

    }
}
