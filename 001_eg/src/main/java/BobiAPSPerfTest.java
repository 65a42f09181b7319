/*
 * Reports eleven performance measures for each adaptive processing server instance matching the
 * node name. Memory, CPU, GC, lock and deadlock counts, session count and audit queue length are
 * reported as read. A free-memory percentage and two rates, full GCs and received audit events,
 * are derived by comparing against the previous call's attributes in prevHash. Each call with data
 * replaces prevHash with the current attribute table, so rates first appear on the second call;
 * main runs three test passes five seconds apart for that reason.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class BobiAPSPerfTest extends BobiBase {

	private static final int ADAPTIVE_PROCESSING_SERVER_PERF_MEASURE_COUNT = 11;
	private static final String SERVER_TYPE = "aps";

	/**
	 * Holds the whole attribute table from the previous call with data, keyed by instance; it is
	 * empty until the first such call.
	 */
	public Hashtable prevHash = new Hashtable();

	// Attributes
	private static final String FREE_MEMORY_MB = "Free Memory _MB_";
	private static final String MAX_MEMORY_MB = "Maximum Memory _MB_";
	private static final String CPU_USAGE_PCT = "CPU Usage Percentage _last 5 Minutes_";
	private static final String PCT_OF_STOPPED_SYSTEM_DURING_GC = "Percentage of stopped system during GC _last 5 Minutes_";
	private static final String PAGE_FAULTS_DURING_GC = "Number of page faults during GC _last 5 Minutes_";
	private static final String FULL_GC = "Number of Full GCs";
	private static final String JVM_LOCK_CONTENTION_COUNT = "JVM Lock Contention Count";
	private static final String JVM_DEADLOCKED_THREADS = "JVM Deadlocked Threads Counter";
	private static final String BEX_WAS_SESSION_COUNT = "Session Count";
	private static final String AUDIT_EVENTS_RECEIVED = "Number of Audit Events Received Since Server Startup";
	private static final String CURRENT_AUDIT_EVENTS_IN_QUEUE = "Current Number of Auditing Events in the Queue";

	private static final ArrayList attrArrayList = new ArrayList();
	static {
		attrArrayList.add(FREE_MEMORY_MB);
		attrArrayList.add(MAX_MEMORY_MB);
		attrArrayList.add(CPU_USAGE_PCT);
		attrArrayList.add(PCT_OF_STOPPED_SYSTEM_DURING_GC);
		attrArrayList.add(PAGE_FAULTS_DURING_GC);
		attrArrayList.add(FULL_GC);
		attrArrayList.add(JVM_LOCK_CONTENTION_COUNT);
		attrArrayList.add(JVM_DEADLOCKED_THREADS);
		attrArrayList.add(BEX_WAS_SESSION_COUNT);
		attrArrayList.add(AUDIT_EVENTS_RECEIVED);
		attrArrayList.add(CURRENT_AUDIT_EVENTS_IN_QUEUE);
	}

	public BobiAPSPerfTest(String[] args) {
		super(args);
		setMeasureCount(ADAPTIVE_PROCESSING_SERVER_PERF_MEASURE_COUNT);
		isDynamicInfoTest = true;
	}

	public void debugComputeMeasures(Hashtable hashtable, boolean test) {
		Hashtable attrMap = null;
		ArrayList alist = new ArrayList();
		printOut("Node name :" + nodeName);
		String queryFilter = "Servers:name=" + nodeName + "*" + ",type="
				+ SERVER_TYPE;
		printOut("Query Filter :" + queryFilter);
		attrMap = getAttrs(queryFilter, attrArrayList);

		double freeMemory = -5d;
		double maximumMemory = -5d;
		double cpuUsage = -5d;
		double pctOfStopped = -5d;
		double pageFaults = -5d;
		double fullGC = -5d;
		double fullGCRate = -5d;
		double jvmContentionCount = -5d;
		double jvmDeadlock = -5d;
		// Holds the "Session Count" attribute.
		double sessionCount = -5d;
		double auditEvents = -5d;
		double auditEventRate = -5d;
		double currAuditEvents = -5d;

		// An empty result logs a warning and leaves prevHash unchanged, so the next rates compare
		// against the last sample that had data.
		if (attrMap == null || attrMap.size() == 0  || attrMap.isEmpty()) {
			super.logToErrorFile("WARNING", reportingName + ":" + entity,
					"Attributes data hashtable value is null");
		} else {
			Enumeration keys = attrMap.keys();

			while (keys.hasMoreElements()) {

				alist = new ArrayList();

				String mInfo = (String) keys.nextElement();

				printOut("Info  :" + mInfo);

				Double dO = null;

				Hashtable map = (Hashtable) attrMap.get(mInfo);

				freeMemory = getHashtableData(map, FREE_MEMORY_MB);
				maximumMemory = getHashtableData(map, MAX_MEMORY_MB);
				cpuUsage = getHashtableData(map, CPU_USAGE_PCT);
				pctOfStopped = getHashtableData(map,
						PCT_OF_STOPPED_SYSTEM_DURING_GC);
				pageFaults = getHashtableData(map, PAGE_FAULTS_DURING_GC);
				jvmContentionCount = getHashtableData(map,
						JVM_LOCK_CONTENTION_COUNT);
				jvmDeadlock = getHashtableData(map, JVM_DEADLOCKED_THREADS);
				sessionCount = getHashtableData(map, BEX_WAS_SESSION_COUNT);
				currAuditEvents = getHashtableData(map,
						CURRENT_AUDIT_EVENTS_IN_QUEUE);

				// Free memory as a share of the maximum, so 256 of 1024 gives 25.0; it stays -5
				// when the maximum is zero or negative.
				double freePct = -5.0;
				if (maximumMemory > 0) {
					freePct = (freeMemory / maximumMemory) * 100;
				}

				// rates need a previous sample; without one they stay -5
				if (prevHash != null && prevHash.size() > 0 && !prevHash.isEmpty()) {

					// An instance missing from the previous sample is skipped by continue and gets
					// no measure row on this call; it will have a previous sample next time,
					// because prevHash is replaced below.
					Hashtable prevAttrMap = (Hashtable) prevHash.get(mInfo);
					if (prevAttrMap == null || prevAttrMap.size() == 0  || prevAttrMap.isEmpty()) {
						continue;
					}

					if (map == null || map.size() == 0  || map.isEmpty()) {
						continue;
					}

					// current-previous HTs.
					// both should have values

					double currFullGC = getHashtableData(map, FULL_GC);
					double prevFullGC = getHashtableData(prevAttrMap, FULL_GC);

					double currAuditEvent = getHashtableData(map,
							AUDIT_EVENTS_RECEIVED);
					double prevAuditEvents = getHashtableData(prevAttrMap,
							AUDIT_EVENTS_RECEIVED);

					fullGC = -5d;
					double auditEvent = -5d;

					if (test) {
						// In test mode the divisor is 1, so each rate equals the raw difference.
						timeSinceLastTest = 1.0;
					}

					// A negative reading on either side leaves fullGCRate at -5, and a falling
					// counter also gives -5; for example 10 then 12 with timeSinceLastTest 300
					// gives 2/300, about 0.0067.
					if (!(currFullGC < 0 || prevFullGC < 0)) {
						fullGC = currFullGC - prevFullGC;
						if (fullGC < 0) {
							fullGCRate = -5d;
							fullGC = -5d;
						} else {
							fullGCRate = fullGC / timeSinceLastTest;
						}
					}

					// Audit counts are rejected only when exactly -5, while the GC check above
					// rejects any negative reading.
					if (!(currAuditEvent == -5d || prevAuditEvents == -5d)) {
						auditEvent = currAuditEvent - prevAuditEvents;

						if (auditEvent < 0) {
							auditEventRate = -5d;
							auditEvent = -5d;
						} else {
							auditEventRate = auditEvent / timeSinceLastTest;
						}
					}

					if (test || debug) {
						printOut("currFullGC  :" + currFullGC);
						printOut("prevFullGC  :" + prevFullGC);
						printOut("fullGC   :" + fullGC);
						printOut("fullGCRate   :" + fullGCRate);

						printOut("currAuditEvent  :" + currAuditEvent);
						printOut("prevAuditEvent  :" + prevAuditEvents);

						printOut("auditEvent   :" + auditEvent);
						printOut("auditEventRate   :" + auditEventRate);
					}
				}

				// The order must match the eleven measures; the maximum memory and raw GC and
				// audit counters are not reported themselves.
				alist.add(new Double(freeMemory));
				alist.add(new Double(freePct));
				alist.add(new Double(cpuUsage));
				alist.add(new Double(pctOfStopped));
				alist.add(new Double(pageFaults));
				alist.add(new Double(fullGCRate));
				alist.add(new Double(jvmContentionCount));
				alist.add(new Double(jvmDeadlock));
				alist.add(new Double(sessionCount));
				alist.add(new Double(auditEventRate));
				alist.add(new Double(currAuditEvents));

				printOut("Info :" + mInfo + "  MeasureArrayList  :" + alist);
				if (!test) {
					addNewMeasure(mInfo, alist);
				}

				// Values are reset before the next instance so one instance's readings do not
				// carry into another's row.
				freeMemory = -5d;
				maximumMemory = -5d;
				cpuUsage = -5d;
				pctOfStopped = -5d;
				pageFaults = -5d;
				fullGCRate = -5d;
				jvmContentionCount = -5d;
				jvmDeadlock = -5d;
				sessionCount = -5d;
				auditEventRate = -5d;
				currAuditEvents = -5d;

			}// end of while

			// This is stored only after a non-empty result, and the previous table is dropped.
			prevHash = attrMap;// store it,for future use.
		}
	}

	public void computeMeasures(Hashtable hashtable) {
		debugComputeMeasures(hashtable, false);
	}

	public static void main(String[] args) {
		BobiAPSPerfTest bobiAPSPerfTest = new BobiAPSPerfTest(args);
		// Three passes give the second and third passes a previous sample, so they can compute
		// rates.
		for (int i = 0; i < 3; i++) {
			bobiAPSPerfTest.debugComputeMeasures(new Hashtable(), true);
			try {
				Thread.sleep(5 * 1000);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		}
	}
}
