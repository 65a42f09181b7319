/*
 * Gathers traffic-manager counters by running one SNMP query per OID and turns them into
 * per-interval rates, connection deltas, connection percentages and memory figures. The measure
 * count comes from threshold configuration read by the first instance only. That count decides
 * whether seven system, memory, HTTP and dropped-packet values follow the first eighteen. Previous
 * raw counters live in instance fields and are replaced only after a run completes.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class F5TmmDetailsTest extends EgSnmpGenericTest {
	// Variables used by the F5/BIG IP, Traffic Manager
	private static final double BYTE_TO_MB = 1048576; // Byte to MB conversion factor

	double prevClientBytesIn = -5;
	double prevClientBytesOut = -5;
	double prevClientPktsIn = -5;
	double prevClientPktsOut = -5;
	double prevClientTotConns = -5;
	double prevSrvBytesIn = -5;
	double prevSrvBytesOut = -5;
	double prevSrvPktsIn = -5;
	double prevSrvPktsOut = -5;
	double prevSrvTotConns = -5;
	double prevHttpReq = -5;
	double prevDroppedPkts = -5;

	/**
	 * Static, so the count read by the first instance is reused by all later ones; it stays 0 when
	 * the configuration returns no measurements.
	 */
	private static int numMeasures = 0;

	public static boolean ft = true;

	public F5TmmDetailsTest(String[] args) {
		super(args);
		// The number of measures is read once from the threshold configuration
		if (ft) {
			ft = false;
			EgThresholdInfo eti = new EgThresholdInfo("agent");
			String[] measures = eti.getMeasurementsForTest("F5TmmDetailsTest");
			if (measures != null)
				numMeasures = measures.length;
			measures = null;
		}
		setMeasureCount(numMeasures);
		// Every measure defaults to -5 through setDefaultFinalValues.
		double[] finalValues = new double[numMeasures];
		for (int i = 0; i < numMeasures; i++)
			finalValues[i] = -5d;
		setDefaultFinalValues(finalValues);
		eg_default_value = -5;
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable params) {
		try {
			// Each call runs its own SNMP query, so nineteen queries are made per run; a failed
			// one yields -5.
			double clientBytesIn = getMeasure(".1.3.6.1.4.1.3375.2.1.1.2.1.3");
			double clientBytesOut = getMeasure(".1.3.6.1.4.1.3375.2.1.1.2.1.5");
			double clientPktsIn = getMeasure(".1.3.6.1.4.1.3375.2.1.1.2.1.2");
			double clientPktsOut = getMeasure(".1.3.6.1.4.1.3375.2.1.1.2.1.4");
			double clientMaxConns = getMeasure(".1.3.6.1.4.1.3375.2.1.1.2.1.8");
			double clientTotalCons = getMeasure(".1.3.6.1.4.1.3375.2.1.1.2.1.7");
			double clientCurrentConns = getMeasure(".1.3.6.1.4.1.3375.2.1.1.2.1.6");
			double srvBytesIn = getMeasure(".1.3.6.1.4.1.3375.2.1.1.2.1.10");
			double srvBytesOut = getMeasure(".1.3.6.1.4.1.3375.2.1.1.2.1.12");
			double srvPktsIn = getMeasure(".1.3.6.1.4.1.3375.2.1.1.2.1.9");
			double srvPktsOut = getMeasure(".1.3.6.1.4.1.3375.2.1.1.2.1.11");
			double srvMaxConns = getMeasure(".1.3.6.1.4.1.3375.2.1.1.2.1.15");
			double srvTotalConns = getMeasure(".1.3.6.1.4.1.3375.2.1.1.2.1.14");
			double srvCurrConns = getMeasure(".1.3.6.1.4.1.3375.2.1.1.2.1.13");
			double sysConns = getMeasure(".1.3.6.1.4.1.3375.2.1.8.2.3.1.38");
			double memoryTotal = getMeasure(".1.3.6.1.4.1.3375.2.1.1.2.1.143");
			double memoryUsed = getMeasure(".1.3.6.1.4.1.3375.2.1.1.2.1.144");
			double httpProfile = getMeasure(".1.3.6.1.4.1.3375.2.1.1.2.1.56.0");
			double droppedPackets = getMeasure(".1.3.6.1.4.1.3375.2.1.1.2.1.46.0");
			ArrayList alist = new ArrayList();
			// Calculate the deltas
			double clientBytesInDelta = -5, clientBytesOutDelta = -5, clientPktsInDelta = -5, clientPktsOutDelta = -5, clientMaxConn = -5, clientConnsDelta = -5, clientTotalConns = -5;
			double srvBytesInDelta = -5, srvBytesOutDelta = -5, srvPktsInDelta = -5, srvPktsOutDelta = -5, srvMaxConn = -5, srvConnsDelta = -5;
			double HttpReq = -5, droppedPacketsPerSec = -5, memPercentDiff = -5, memUsedPercent = -5;

			// Counters become rates through getDiff; the previous values come from the last
			// completed run, so the first run gives -5 for all of them.
			clientBytesInDelta = getDiff(clientBytesIn, prevClientBytesIn, true);
			clientBytesOutDelta = getDiff(clientBytesOut, prevClientBytesOut, true);
			clientPktsInDelta = getDiff(clientPktsIn, prevClientPktsIn, false);
			clientPktsOutDelta = getDiff(clientPktsOut, prevClientPktsOut, false);
			srvBytesInDelta = getDiff(srvBytesIn, prevSrvBytesIn, true);
			srvBytesOutDelta = getDiff(srvBytesOut, prevSrvBytesOut, true);
			srvPktsInDelta = getDiff(srvPktsIn, prevSrvPktsIn, false);
			srvPktsOutDelta = getDiff(srvPktsOut, prevSrvPktsOut, false);
			HttpReq = getDiff(httpProfile, prevHttpReq, false);
			droppedPacketsPerSec = getDiff(droppedPackets, prevDroppedPkts, false);

			double percentMaxTotClientConns = -5, percentMaxTotSrvConns = -5, clientPercent = -5, srvPercent = -5;

			// Get the total client connections//
			if (clientTotalCons >= 0 && prevClientTotConns >= 0)
				clientConnsDelta = clientTotalCons - prevClientTotConns;
			// Like the client one above, the server total-connection delta is a plain difference,
			// not divided by the interval.
			if (srvTotalConns >= 0 && prevSrvTotConns >= 0)
				srvConnsDelta = srvTotalConns - prevSrvTotConns;
			// Runs only when the delta is positive and at least the max, so the ratio is at most
			// 100 for a non-negative max; e.g. max 20 over delta 80 gives 25.
			if (clientConnsDelta > 0 && clientConnsDelta >= clientMaxConns) {
				clientPercent = (clientMaxConns / clientConnsDelta) * 100;
			}

			// Get the total server connections//
			if (srvConnsDelta > 0 && srvConnsDelta >= srvMaxConns) {
				srvPercent = (srvMaxConns / srvConnsDelta) * 100;
			}

			// A -5 max makes the ratio negative; these checks reset such results to -5.
			if (clientPercent < 0) {
				clientPercent = -5;
			}
			if (srvPercent < 0) {
				srvPercent = -5;
			}
			// getDiff divided the change by the interval; multiplying back gives the change
			// itself, e.g. 50 drops over 10 gives 5 from getDiff and 50 here.
			if (droppedPacketsPerSec > 0) {
				droppedPacketsPerSec = droppedPacketsPerSec * timeSinceLastTest;
			}
			// Get the memory used //
			if (memoryTotal > 0) {
				// Both values are divided by 1024 before use: total 4194304 and used 1048576
				// become 4096 and 1024, giving 3072 free and 25 percent used.
				memoryTotal = memoryTotal / (1024);
				memoryUsed = memoryUsed / (1024);
				memPercentDiff = memoryTotal - memoryUsed; // Free memory
				memUsedPercent = (memoryUsed / memoryTotal) * 100;// Memory used percentage
			}

			alist.add(new Double(clientBytesOutDelta));
			alist.add(new Double(clientBytesInDelta));
			alist.add(new Double(clientPktsOutDelta));
			alist.add(new Double(clientPktsInDelta));
			alist.add(new Double(clientMaxConns));
			alist.add(new Double(clientTotalCons));
			alist.add(new Double(clientConnsDelta));
			alist.add(new Double(clientPercent));
			alist.add(new Double(clientCurrentConns));
			alist.add(new Double(srvBytesOutDelta));
			alist.add(new Double(srvBytesInDelta));
			alist.add(new Double(srvPktsOutDelta));
			alist.add(new Double(srvPktsInDelta));
			alist.add(new Double(srvMaxConns));
			alist.add(new Double(srvTotalConns));
			alist.add(new Double(srvConnsDelta));
			alist.add(new Double(srvPercent));
			alist.add(new Double(srvCurrConns));
			// With eighteen or fewer configured measures only the client and server values are
			// sent, and the seven extra values are dropped.
			if (numMeasures > 18) {
				alist.add(new Double(sysConns));
				alist.add(new Double(memoryTotal));
				alist.add(new Double(memoryUsed));
				alist.add(new Double(memPercentDiff));
				alist.add(new Double(memUsedPercent));
				alist.add(new Double(HttpReq));
				alist.add(new Double(droppedPacketsPerSec));
			}
			System.out.println("[F5TmmDetailsTest]  value===>" + alist);
			this.addNewMeasure(alist);
			// Previous values are replaced only after addNewMeasure, so an exception earlier
			// leaves them unchanged and the next run diffs against the older readings.
			prevClientBytesIn = clientBytesIn;
			prevClientBytesOut = clientBytesOut;
			prevClientPktsIn = clientPktsIn;
			prevClientPktsOut = clientPktsOut;
			prevClientTotConns = clientTotalCons;
			prevSrvBytesIn = srvBytesIn;
			prevSrvBytesOut = srvBytesOut;
			prevSrvPktsIn = srvPktsIn;
			prevSrvPktsOut = srvPktsOut;
			prevSrvTotConns = srvTotalConns;
			prevHttpReq = httpProfile;
			prevDroppedPkts = droppedPackets;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both readings must be non-negative; the change is scaled to MB when traffic is set, then
	 * divided by timeSinceLastTest. A drop or a zero interval gives -5, e.g. old 2097152, new
	 * 1048576.
	 */
	private double getDiff(double newVal, double oldVal, boolean traffic) {
		double m = -5d;
		if (newVal >= 0 && oldVal >= 0) {
			m = newVal - oldVal;
			if (traffic)
				m = m / BYTE_TO_MB;
			if (timeSinceLastTest > 0 && m >= 0)
				m = m / timeSinceLastTest;
			else
				m = -5;
		}
		return m;
	}

	/**
	 * Runs the query and parses every returned row's rhs, keeping only the last row's value; an
	 * unparsable last row or a failed query gives -5.
	 */
	public double getMeasure(String oid) {

		String strCmd = "";
		boolean getValue = false;

		getValue = runSnmpCmdForOid(oid);
		double val = -5d;
		String downidx = "";
		if (getValue == true) {
			for (int i = 0; i < lhs.length; i++) {
				downidx = rhs[i];
				try {
					val = Double.parseDouble(downidx);
				} catch (Exception e) {
					val = -5;
					e.printStackTrace();
				}
			}
		}
		return val;
	}
}
