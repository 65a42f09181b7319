/*
 * Turns the per-target UDP counters gathered by collectMetrics into one measure row per run,
 * reporting most counters as the change since the previous run. The counter list for reportingName
 * is read from udpHash. Five of its cumulative values are kept in prevValueList between calls, and
 * each new run subtracts them from the fresh values before scaling the two byte deltas to
 * megabytes. A missing or short counter list clears the stored values, so the next run has no
 * baseline and reports -1 deltas.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Test to collect NetScaler udp statistics
 */
public class CtxNsUdpTest extends CtxNsTestBase {

	/**
	 * Holds, in order, octets sent, packets received, octets received, no-port packets and no-app
	 * packets from the last completed run; only a list of exactly five entries counts as a
	 * baseline.
	 */
	private ArrayList prevValueList = new ArrayList();
	/**
	 * Divisor for octet deltas: 1048576 bytes per megabyte.
	 */
	private static double byteToMB = 1024 * 1024;

	public CtxNsUdpTest(String[] testdata) {
		super(testdata);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable params) {
		try {
			collectMetrics();
			ArrayList udpList = null;
			if (udpHash != null && udpHash.containsKey(reportingName))
				udpList = (ArrayList) udpHash.get(reportingName);

			// Fewer than eight entries means the row can't be built, and dropping the baseline
			// stops the next run from diffing against stale values.
			if (udpList == null || udpList.size() < 8) {
				prevValueList = new ArrayList();
				return;
			}

			Long lPktsSent = (Long) udpList.get(0);
			Long lOctetsSent = (Long) udpList.get(1);
			Long lPktsRecvd = (Long) udpList.get(2);
			Long lOctetsRecvd = (Long) udpList.get(3);
			Long lNoPortPkts = (Long) udpList.get(4);
			Long lNoAppPkts = (Long) udpList.get(5);
			Long lIpPktsSent = (Long) udpList.get(6);
			Long lIpOctetsSent = (Long) udpList.get(7);

			// A null counter becomes -5, which the delta checks below treat as unavailable.
			double pktsSent = lPktsSent != null ? lPktsSent.doubleValue() : -5;
			double octetsSent = lOctetsSent != null ? lOctetsSent.doubleValue()
					: -5;
			double pktsRecvd = lPktsRecvd != null ? lPktsRecvd.doubleValue()
					: -5;
			double octetsRecvd = lOctetsRecvd != null ? lOctetsRecvd
					.doubleValue() : -5;
			double noPortPkts = lNoPortPkts != null ? lNoPortPkts
					.doubleValue() : -5;
			double noAppPkts = lNoAppPkts != null ? lNoAppPkts.doubleValue()
					: -5;
			double ipPktsSent = lIpPktsSent != null ? lIpPktsSent.doubleValue()
					: -5;
			double ipOctetsSent = lIpOctetsSent != null ? lIpOctetsSent
					.doubleValue() : -5;

			// -1 marks "no baseline yet", so on the first run the guard in each delta yields -1.
			double prevPktsRecvd = -1;
			double prevOctetsSent = -1;
			double prevOctetsRecvd = -1;
			double prevNoPortPkts = -1;
			double prevNoAppPkts = -1;

			if (prevValueList != null && prevValueList.size() == 5) {
				prevOctetsSent = ((Double) prevValueList.get(0)).doubleValue();
				prevPktsRecvd = ((Double) prevValueList.get(1)).doubleValue();
				prevOctetsRecvd = ((Double) prevValueList.get(2)).doubleValue();
				prevNoPortPkts = ((Double) prevValueList.get(3)).doubleValue();
				prevNoAppPkts = ((Double) prevValueList.get(4)).doubleValue();
			}
			double diffOctetsSent = -5;
			double diffPktsRecvd = -5;
			double diffOctetsRecvd = -5;
			double diffNoPortPkts = -5;
			double diffNoAppPkts = -5;

			// A delta is -1 when the elapsed time is negative or either side is negative; e.g.
			// 5000 octets now after 3000 before gives 2000, while a null current value (-5) gives
			// -1.
			diffOctetsSent = (timeSinceLastTest < 0 || prevOctetsSent < 0 || octetsSent < 0) ? -1
					: octetsSent - prevOctetsSent;
			diffPktsRecvd = (timeSinceLastTest < 0 || prevPktsRecvd < 0 || pktsRecvd < 0) ? -1
					: pktsRecvd - prevPktsRecvd;
			diffOctetsRecvd = (timeSinceLastTest < 0 || prevOctetsRecvd < 0 || octetsRecvd < 0) ? -1
					: octetsRecvd - prevOctetsRecvd;
			diffNoPortPkts = (timeSinceLastTest < 0 || prevNoPortPkts < 0 || noPortPkts < 0) ? -1
					: noPortPkts - prevNoPortPkts;
			diffNoAppPkts = (timeSinceLastTest < 0 || prevNoAppPkts < 0 || noAppPkts < 0) ? -1
					: noAppPkts - prevNoAppPkts;

			// Only positive deltas are scaled, so -1 stays a marker and zero stays zero; 2097152
			// bytes becomes 2.0 MB.
			if (diffOctetsSent > 0) {
				diffOctetsSent = diffOctetsSent / byteToMB;
			}
			if (diffOctetsRecvd > 0) {
				diffOctetsRecvd = diffOctetsRecvd / byteToMB;
			}

			// The baseline stores raw values, -5 placeholders included, and a placeholder makes
			// the next delta for that counter -1.
			prevValueList = new ArrayList();
			prevValueList.add(new Double(octetsSent));
			prevValueList.add(new Double(pktsRecvd));
			prevValueList.add(new Double(octetsRecvd));
			prevValueList.add(new Double(noPortPkts));
			prevValueList.add(new Double(noAppPkts));

			// Row order is fixed: packets sent and the two IP counters go out as raw totals, the
			// other five as deltas.
			ArrayList rowData = new ArrayList();
			rowData.add(new Double(pktsSent));
			rowData.add(new Double(diffOctetsSent));
			rowData.add(new Double(diffPktsRecvd));
			rowData.add(new Double(diffOctetsRecvd));
			rowData.add(new Double(diffNoPortPkts));
			rowData.add(new Double(diffNoAppPkts));
			rowData.add(new Double(ipPktsSent));
			rowData.add(new Double(ipOctetsSent));
			addNewMeasure(rowData);

		} catch (Exception e) {
			System.out.println("[CtxNsUdpTest] "
					+ "Exception occured while calling the computeMeasures method "
					+ e);
			logToErrorFile("ERROR", "CtxNsUdpTest", EgInstallInfo
					.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}
}
