/*
 * Reports per-IP RNAT traffic for this test's reportingName, turning the counters in the inherited
 * rnatIpHash into changes since the previous call. Each computeMeasures call reads six current
 * counters per IP and looks up that IP's five stored values in prevValueHash. It emits the address
 * count unchanged plus five deltas, with the octet deltas scaled to MB. The current values go into
 * a fresh table, which replaces prevValueHash only after every IP has been processed, so the
 * deltas compare consecutive calls on the same instance. Deltas that cannot be formed are reported
 * as -1.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsRnatIpTest extends CtxNsTestBase {

    /**
     * Maps an IP address to five Doubles saved by the last completed call: time in use, rx
     * packets, rx octets, tx packets, tx octets. It persists between calls.
     */
    private Hashtable prevValueHash = new Hashtable();

    public CtxNsRnatIpTest(String[] localArgs) {
        super(localArgs);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable params) {

        try {
            collectMetrics();

            // rnatIpsHash contains the following
            // <ip-address, arrayList>
            // arrayList contains the following
            // <0> rnat-addr-count
            // <1> rnat-addr-time-in-use
            // <2> rnat-addr-rx-packets
            // <3> rnat-addr-rx-octets
            // <4> rnat-addr-tx-packets
            // <5> rnat-addr-tx-octets
            Hashtable rnatIpsHash = null;
            if (rnatIpHash != null && rnatIpHash.containsKey(reportingName))
                rnatIpsHash = (Hashtable) rnatIpHash.get(reportingName);
            // Note prevValueHash is an instance field...
            // prevValueHash Contains <ip-address, ArrayList>
            // arrayList contains the following:
            // <0> rnat-addr-time-in-use
            // <1> rnat-addr-rx-packets
            // <2> rnat-addr-rx-octets
            // <3> rnat-addr-tx-packets
            // <4> rnat-addr-tx-octets

            if (rnatIpsHash == null || rnatIpsHash.size() == 0) {
                // Clearing the history here means the next call that does find data reports -1
                // deltas for every IP instead of differencing against values from before the gap.
                prevValueHash = new Hashtable();
                return;
            }

            // Built up from scratch, so IPs that disappear, or whose lists are too short, drop out
            // of the history; such an IP starts again with -1 deltas when it returns.
            Hashtable newHash = new Hashtable();
            Enumeration e = rnatIpsHash.keys();
            while (e.hasMoreElements()) {
                // get srcIpAddr for the current rnat
                String srcIpAddr = (String) e.nextElement();

                // get the arrayList corresponding to this rnat
                ArrayList arrayList = (ArrayList) rnatIpsHash.get(srcIpAddr);
                // Six counters are read by index; shorter lists are skipped and get no history
                // entry for the next call.
                if (arrayList == null || arrayList.size() < 6) {
                    continue;
                }

                // extract values from arrayList
                Long countL = (Long) arrayList.get(0);
                Long tiuL = (Long) arrayList.get(1);
                Long rxPacketsL = (Long) arrayList.get(2);
                Long rxOctetsL = (Long) arrayList.get(3);
                Long txPacketsL = (Long) arrayList.get(4);
                Long txOctetsL = (Long) arrayList.get(5);

                // missing values default to -5
                double count = -5, tiu = -5, rxPackets = -5, rxOctets = -5, txPackets = -5, txOctets = -5;
                // Because -5 is negative, a missing counter fails the delta tests below and yields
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

                // read the previous values for this srcIpAddr

                double lastTIU = -1;
                double lastRP = -1;
                double lastRO = -1;
                double lastTP = -1;
                double lastTO = -1;

                // Only a stored list of exactly five values is used; otherwise the -1 defaults
                // mark the previous values as unknown.
                if (prevValueHash != null && prevValueHash.containsKey(srcIpAddr)) {
                    ArrayList prevValList = (ArrayList) prevValueHash.get(srcIpAddr);
                    if (prevValList != null && prevValList.size() == 5) {
                        lastTIU = ((Double) prevValList.get(0)).doubleValue();
                        lastRP = ((Double) prevValList.get(1)).doubleValue();
                        lastRO = ((Double) prevValList.get(2)).doubleValue();
                        lastTP = ((Double) prevValList.get(3)).doubleValue();
                        lastTO = ((Double) prevValList.get(4)).doubleValue();
                    }
                }

                // compute the differences since the previous run

                double countDouble = count;
                double tiuDouble = -1;
                // A delta is computed only when timeSinceLastTest and the previous and current values
                // are non-negative; otherwise -1 marks it unavailable.
                if (timeSinceLastTest < 0 || lastTIU < 0 || tiu < 0) {
                    tiuDouble = -1;
                } else {
                    // For example, a time in use of 180 after 120 gives 60. A smaller current
                    // value, such as 100 after 500, gives -400, which is reported as it is.
                    tiuDouble = tiu - lastTIU;
                }

                // The same availability test and subtraction repeat for each traffic counter
                // below.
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
                ArrayList prevValueList = new ArrayList();
                // Raw current values are stored, including -5 for a missing counter, so that
                // counter also yields -1 on the next call.
                prevValueList.add(new Double(tiu));
                prevValueList.add(new Double(rxPackets));
                prevValueList.add(new Double(rxOctets));
                prevValueList.add(new Double(txPackets));
                prevValueList.add(new Double(txOctets));

                // This goes into newHash, not prevValueHash, so the previous values stay intact
                // while other IPs are still being processed.
                newHash.put(srcIpAddr, prevValueList);

                // octets to MB
                if (rxOctetsDouble > 0) {
                    // 1048576 is 1024 × 1024, so a delta of 2097152 octets becomes 2.0. Only
                    // positive deltas are scaled, so -1 and 0 pass through unchanged.
                    rxOctetsDouble = rxOctetsDouble / 1048576;
                }

                if (txOctetsDouble > 0) {
                    txOctetsDouble = txOctetsDouble / 1048576;
                }

                // Column order: address count, time-in-use delta, rx packets delta, rx MB, tx
                // packets delta, tx MB.
                ArrayList measure = new ArrayList();
                measure.add(new Double(countDouble));
                measure.add(new Double(tiuDouble));
                measure.add(new Double(rxPacketsDouble));
                measure.add(new Double(rxOctetsDouble));
                measure.add(new Double(txPacketsDouble));
                measure.add(new Double(txOctetsDouble));

                addNewMeasure(srcIpAddr, measure);
            }

            // The swap happens only after the loop finishes. An exception skips this line, so the
            // older history is kept for the next call.
            prevValueHash = newHash;
        } catch (Exception e) {
            System.out.println("[CtxNsRnatIpTest] Exception occured while calling the computeMeasures method " + e);
            // Besides the console message, the full stack trace goes to the error log and to
            // standard error; configError is not set on this path.
            logToErrorFile("ERROR", "CtxNsRnatIpTest", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }

    }
}
