/*
 * Queries the attributes of every server whose name starts with the node name and whose type is
 * SERVER_TYPE. It turns each server's attribute table into a six-value measure row keyed by server
 * name. Virtual memory, active threads and queued auditing events are reported as read. The two
 * memory threshold counts become per-interval rates by subtracting the previous poll's values held
 * in prevHash, which is replaced by each poll's result. computeMeasures runs one reporting poll,
 * and main runs three test polls five seconds apart.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class BobiWISPerfTest extends BobiBase {
	/**
	 * Attribute tables from the previous poll, keyed by server name; the whole current query
	 * result replaces it at the end of each poll that returned data.
	 */
	public Hashtable prevHash = new Hashtable();
	
	public BobiWISPerfTest (String args[]) {
		super(args);
		// Six values, matching the six entries added to every measure row below.
		setMeasureCount(WEB_INTELLIGENCE_SERVER_PERF_MEASURE_COUNT);
		isDynamicInfoTest=true;
	}
	
	public void debugComputeMeasures(Hashtable attrData, boolean isTest) {
		Object obj = null;
		ArrayList attrValue = new ArrayList();
		printOut("Node name :" + nodeName);
		// Matches servers whose name begins with nodeName, e.g. node hostA gives
		// "Servers:name=hostA*,type=webiserver".
		String qryFilter = "Servers:name=" + nodeName + "*,type=" + SERVER_TYPE;
		printOut("Query Filter :" + qryFilter);
		// The attrData argument is overwritten by the query result; on a null or empty result the
		// poll ends with a warning and prevHash keeps the older data.
		attrData = getAttrs(qryFilter, attrArrayList);

		if (attrData == null || attrData.size() == 0 || attrData.isEmpty()) {
			logToErrorFile("WARNING", reportingName + ":" + entity,
					"Attributes data hashtable value is null");
			return;
		}

		String name = null;
		Hashtable attrTbl = null;
		Enumeration attrKeys = attrData.keys();

		// -5 marks a measure that could not be computed; the values are reset to it after each
		// server so one server's readings do not carry into the next row.
		double cpuUsagePCT = -5;
		double cpuUsagePCT_TR = -5;
		double memoryHighThreshold = -5;
		double memoryHighThreshold_TR = -5;
		double memoryMaxThreshold = -5;
		double memoryMaxThreshold_TR = -5;
		double virtualMemory = -5;
		double numberOfActiveThreads = -5;
		double numberOfAuditingEvents = -5;

		while (attrKeys.hasMoreElements()) {
			ArrayList measureList = new ArrayList();
			name = (String) attrKeys.nextElement();
			printOut("Info  :"+name);
			attrTbl = (Hashtable) attrData.get(name);
		 // These three are read on every poll, including the first one, where the other three
		 // measures stay at -5.
		 virtualMemory = getHashtableData(attrTbl, VIRTUAL_MEMORY);
		 numberOfActiveThreads = getHashtableData(attrTbl, ACTIVE_THREADS);
		 numberOfAuditingEvents = getHashtableData(attrTbl, AUDITING_EVENTS_IN_QUEUE);
			
			// With no previous poll there is nothing to subtract, so the row goes out with -5 for
			// CPU and both threshold rates.
			if (prevHash == null || prevHash.size() <= 0 || prevHash.isEmpty()) {

			} else {
				Hashtable prevAttrValues = (Hashtable) prevHash.get(name);
				if (prevAttrValues == null || prevAttrValues.size() == 0
						|| prevAttrValues.isEmpty() || attrTbl == null || attrTbl.size() == 0
						|| attrTbl.isEmpty()) {
					// A server absent from the previous poll, or with no current attributes, gets
					// no measure row this time; it can get one on the next poll because prevHash
					// is replaced below.
					continue;
				} else {

					// For Dynamic Data
					
					 cpuUsagePCT = getHashtableData(attrTbl,CPU_USAGE_PCT);
					 
					double currMemoryHighThreshold = getHashtableData(attrTbl, MEMORY_HIGH_THRESHOLD);
					double prevMemoryHighThreshold = getHashtableData(prevAttrValues, MEMORY_HIGH_THRESHOLD);
					double currMemoryMaxThreshold = getHashtableData(attrTbl,
							MEMORY_MAX_THRESHOLD);
					double prevMemoryMaxThreshold = getHashtableData(prevAttrValues,
							MEMORY_MAX_THRESHOLD);

					// The counts are cumulative, so the delta is their growth since the last poll,
					// e.g. 40 now and 25 before gives 15.
					double d_memoryHighThreshold = currMemoryHighThreshold - prevMemoryHighThreshold;
					double d_memoryMaxThreshold = currMemoryMaxThreshold - prevMemoryMaxThreshold;

					// Reduce the Deltas by time since last test
					if (isTest)
						timeSinceLastTest = 1;

					if (debug) {
						printOut("currCPUUsagePCT  :" + cpuUsagePCT);
						printOut("currMemoryHighThreshold  :"+ currMemoryHighThreshold);
						printOut("prevMemoryHighThreshold  :"+ prevMemoryHighThreshold);
						printOut("currMemoryMaxThreshold  :" + currMemoryMaxThreshold);
						printOut("prevMemoryMaxThreshold  :" + prevMemoryMaxThreshold);
						printOut("memoryHighThreshold :"+ d_memoryHighThreshold);
						printOut("memoryMaxThreshold  :"+ d_memoryMaxThreshold);
					}
					
					// Check if one of the values were reset
					
					if(d_memoryHighThreshold < 0) {
						// A negative delta means the count fell below its previous value, so no
						// rate is reported for it.
						d_memoryHighThreshold = -5;
						memoryHighThreshold = -5;
					}else{
						// Rate per unit of timeSinceLastTest rounded to two places, e.g. a delta
						// of 15 over 2 gives 7.5; in test mode timeSinceLastTest was forced to 1,
						// so the rate equals the raw delta.
						memoryHighThreshold = roundDouble((d_memoryHighThreshold / timeSinceLastTest),2);
					}
					if(d_memoryMaxThreshold < 0) {
						d_memoryMaxThreshold = -5;
						memoryMaxThreshold = -5;
					}else{
						memoryMaxThreshold = roundDouble((d_memoryMaxThreshold / timeSinceLastTest),2);
					}
					

					if (isTest || debug) {
						printOut("cpuUsagePCT :" + cpuUsagePCT);
						printOut("Memory High Threshold Rate  :"
								+ memoryHighThreshold);
						printOut("Memory Max Threshold Rate   :"
								+ memoryMaxThreshold);
					}
				}
			}
			
			// Row order is CPU, high threshold rate, max threshold rate, virtual memory, threads,
			// auditing events; six entries to match the measure count.
			measureList.add(new Double(cpuUsagePCT));
			measureList.add(new Double(memoryHighThreshold));
			measureList.add(new Double(memoryMaxThreshold));
			measureList.add(new Double(virtualMemory));
			measureList.add(new Double(numberOfActiveThreads));
			measureList.add(new Double(numberOfAuditingEvents));
			
			printOut("Info :" + name+"  MeasureArrayList  :"+ measureList);

			// Test runs only print the row.
			if(!isTest) {
				addNewMeasure(name, measureList);
			}

			cpuUsagePCT = -5;
			memoryHighThreshold = -5;
			memoryMaxThreshold = -5;
			cpuUsagePCT_TR = -5;
			memoryHighThreshold_TR = -5;
			memoryMaxThreshold_TR = -5;
			virtualMemory = -5;
			numberOfActiveThreads = -5;
			numberOfAuditingEvents = -5;
		}

		// Stored in test mode too, so the later test polls in main can compute rates.
		prevHash = attrData;
	}
	
	public void computeMeasures(Hashtable params) {
		debugComputeMeasures(params, false);
	}
	
	public static void main(String args[]) {
	  BobiWISPerfTest test = new BobiWISPerfTest(args);	
	  for (int i = 0, limit = 3; i < limit; i++){
		  // The empty table is not read, since debugComputeMeasures runs its own query.
		  test.debugComputeMeasures(new Hashtable(),true);
		  try {
				Thread.sleep(5 * 1000);
			} catch (InterruptedException e) {e.printStackTrace();}
	  }
	
	}
	
	private static final int WEB_INTELLIGENCE_SERVER_PERF_MEASURE_COUNT = 6;
	private static final String SERVER_TYPE = "webiserver";

	private static final String CPU_USAGE_PCT = "CPU usage _%_";

	private static final String MEMORY_HIGH_THRESHOLD = "Memory high threshold count";
	private static final String MEMORY_MAX_THRESHOLD = "Memory max threshold count";

	private static final String VIRTUAL_MEMORY = "Virtual memory size _Mb_";

	private static final String ACTIVE_THREADS = "Number of active threads";

	private static final String AUDITING_EVENTS_IN_QUEUE = "Current Number of Auditing Events in the Queue";

	/**
	 * Attribute names sent with the query, filled once by the static block.
	 */
	private static final ArrayList attrArrayList = new ArrayList();
	static {
		attrArrayList.add(CPU_USAGE_PCT);
		attrArrayList.add(MEMORY_HIGH_THRESHOLD);
		attrArrayList.add(MEMORY_MAX_THRESHOLD);
		attrArrayList.add(VIRTUAL_MEMORY);
		attrArrayList.add(ACTIVE_THREADS);
		attrArrayList.add(AUDITING_EVENTS_IN_QUEUE);
	}

}
