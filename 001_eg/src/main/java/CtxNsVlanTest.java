/*
 * Reports, for each VLAN of the target, how much six cumulative traffic counters grew since the
 * previous run. collectMetrics fills vlanHash with a table keyed by VLAN id, whose lists hold
 * multicast packets and bytes sent and received plus total packets sent and received. Each VLAN's
 * current values are saved under its id string, and that table replaces prevValueHash at the end
 * of the run. The two multicast byte deltas are scaled to megabytes, and each VLAN gets its own
 * measure row under its id.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Test to collect NetScaler vlan statistics
 */
public class CtxNsVlanTest extends CtxNsTestBase {

	/**
	 * Counters from the previous run, keyed by VLAN id string; a VLAN missing here, e.g. one seen
	 * for the first time, has no baseline and reports -1 deltas.
	 */
	private Hashtable prevValueHash = new Hashtable();

	public CtxNsVlanTest(String[] testdata) {
		super(testdata);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable params) {
		try {
			collectMetrics();
			Hashtable vlanHsh = null;

			if (vlanHash != null && vlanHash.containsKey(reportingName))
				vlanHsh = (Hashtable) vlanHash.get(reportingName);

			// With no VLAN data the baselines are dropped, so the next run starts over.
			if (vlanHsh == null || vlanHsh.size() == 0) {
				prevValueHash = new Hashtable();
				return;
			}

			Hashtable currValueHash = new Hashtable();
			double byteToMB = 1024 * 1024;
			
			for (Enumeration enums = vlanHsh.keys(); enums.hasMoreElements();) {
				
				// Keys are Long VLAN ids, turned into strings for the baseline table and the
				// measure row.
				Long vlanId = (Long) enums.nextElement();
				ArrayList vlist = (ArrayList) vlanHsh.get(vlanId);

				// A VLAN with fewer than six values is skipped and, since it is not put into
				// currValueHash, loses its baseline.
				if (vlist == null || vlist.size() < 6)
					continue;

				String vlanIdStr = vlanId.longValue() + "";
				Long lvTotMcastPktTx = (Long) vlist.get(0);
				Long lvTotMcastPktRx = (Long) vlist.get(1);
				Long lvTotMcastBytesTx = (Long) vlist.get(2);
				Long lvTotMcastBytesRx = (Long) vlist.get(3);
				Long lvTotPktTx = (Long) vlist.get(4);
				Long lvTotPktRx = (Long) vlist.get(5);

				// Null counters become -5, which the delta checks treat as unavailable.
				double vTotMcastPktTx = lvTotMcastPktTx != null ? lvTotMcastPktTx.doubleValue() : -5;
				double vTotMcastPktRx = lvTotMcastPktRx != null ? lvTotMcastPktRx.doubleValue() : -5;
				double vTotMcastBytesTx = lvTotMcastBytesTx != null ? lvTotMcastBytesTx.doubleValue() : -5;
				double vTotMcastBytesRx = lvTotMcastBytesRx != null ? lvTotMcastBytesRx.doubleValue() : -5;
				double vTotPktTx = lvTotPktTx != null ? lvTotPktTx.doubleValue() : -5;
				double vTotPktRx = lvTotPktRx != null ? lvTotPktRx.doubleValue() : -5;

				double prevTotMcastPktTx = -1;
				double prevTotMcastPktRx = -1;
				double prevTotMcastBytesTx = -1;
				double prevTotMcastBytesRx = -1;
				double prevTotPktTx = -1;
				double prevTotPktRx = -1;

				if (prevValueHash != null && prevValueHash.containsKey(vlanIdStr)) {
					ArrayList prevList = (ArrayList) prevValueHash.get(vlanIdStr);
					// A baseline is used only when it holds exactly six values; otherwise every
					// previous value stays -1.
					if (prevList != null && prevList.size() == 6) {
						prevTotMcastPktTx = ((Double) prevList.get(0)).doubleValue();
						prevTotMcastPktRx = ((Double) prevList.get(1)).doubleValue();
						prevTotMcastBytesTx = ((Double) prevList.get(2)).doubleValue();
						prevTotMcastBytesRx = ((Double) prevList.get(3)).doubleValue();
						prevTotPktTx = ((Double) prevList.get(4)).doubleValue();
						prevTotPktRx = ((Double) prevList.get(5)).doubleValue();
					}
				}

				double diffTotMcastPktTx = -5;
				double diffTotMcastPktRx = -5;
				double diffTotMcastBytesTx = -5;
				double diffTotMcastBytesRx = -5;
				double diffTotPktTx = -5;
				double diffTotPktRx = -5;

				// Each delta is -1 when the elapsed time is negative or either value is negative;
				// e.g. 1500 packets now after 1000 before gives 500.
				diffTotMcastPktTx = (timeSinceLastTest < 0 || prevTotMcastPktTx < 0 || vTotMcastPktTx < 0) ? -1 : vTotMcastPktTx- prevTotMcastPktTx;
				diffTotMcastPktRx = (timeSinceLastTest < 0 || prevTotMcastPktRx < 0 || vTotMcastPktRx < 0) ? -1 : vTotMcastPktRx- prevTotMcastPktRx;
				diffTotMcastBytesTx = (timeSinceLastTest < 0 || prevTotMcastBytesTx < 0 || vTotMcastBytesTx < 0) ? -1 : vTotMcastBytesTx- prevTotMcastBytesTx;
				diffTotMcastBytesRx = (timeSinceLastTest < 0 || prevTotMcastBytesRx < 0 || vTotMcastBytesRx < 0) ? -1 : vTotMcastBytesRx- prevTotMcastBytesRx;
				diffTotPktTx = (timeSinceLastTest < 0 || prevTotPktTx < 0 || vTotPktTx < 0) ? -1 : vTotPktTx- prevTotPktTx;
				diffTotPktRx = (timeSinceLastTest < 0 || prevTotPktRx < 0 || vTotPktRx < 0) ? -1: vTotPktRx - prevTotPktRx;
				
				// Raw values, -5 placeholders included, are saved before scaling, so the next run
				// diffs against counts and not megabytes.
				ArrayList prevrow = new ArrayList();
				prevrow.add(new Double(vTotMcastPktTx));
				prevrow.add(new Double(vTotMcastPktRx));
				prevrow.add(new Double(vTotMcastBytesTx));
				prevrow.add(new Double(vTotMcastBytesRx));
				prevrow.add(new Double(vTotPktTx));
				prevrow.add(new Double(vTotPktRx));
				currValueHash.put(vlanIdStr, prevrow);
				
				// Only positive byte deltas are scaled: 3145728 bytes becomes 3.0 MB, while -1 and
				// 0 pass through.
				if (diffTotMcastBytesTx > 0) {
					diffTotMcastBytesTx = diffTotMcastBytesTx / byteToMB;
				}
				if (diffTotMcastBytesRx > 0) {
					diffTotMcastBytesRx = diffTotMcastBytesRx / byteToMB;
				}
				
				ArrayList row = new ArrayList();
				
				row.add(new Double(diffTotMcastPktTx));
				row.add(new Double(diffTotMcastPktRx));
				row.add(new Double(diffTotMcastBytesTx));
				row.add(new Double(diffTotMcastBytesRx));
				row.add(new Double(diffTotPktTx));
				row.add(new Double(diffTotPktRx));
				
				addNewMeasure(vlanIdStr, row);
			}
			// Replaced only after every VLAN is processed, so VLANs that vanished drop out, and an
			// exception partway keeps the old baselines.
			prevValueHash = currValueHash;
		} catch (Exception e) {
			System.out.println("[CtxNsVlanTest] "
					+ "Exception occured while calling the computeMeasures method "
					+ e);
			logToErrorFile("ERROR", "CtxNsVlanTest", EgInstallInfo
					.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}
}
