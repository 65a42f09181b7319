/*
 * Gathers eight request-processing and usage measures for every xccache server of a node.
 * debugComputeMeasures fetches the attributes in attrArrayList with one getAttrs call and reads
 * the gauge values directly. It turns the two cumulative counters, requests served and data
 * transferred, into rates by comparing them with the snapshot kept in prevHash from the previous
 * call. Call order therefore matters: the first call has no snapshot and reports -5 for both
 * rates, and each later call compares against the table stored by the one before.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *  Dashboards Cache Server request processing and usage test.
 */
public class BobiDCSPerfTest extends BobiBase{
  	/**
  	 * Must equal the number of values added to each server's list further down, which is eight.
  	 */
  	private static final int DASHBOARDS_CACHE_SERVER_PERF_MEASURE_COUNT = 8;
  	private static final String SERVER_TYPE = "xccache";
  	//attribute data of the previous run
  	public Hashtable	prevHash = new Hashtable();

    // Attribute names
  	private static final String CACHE_HIT_RATE = "Cache Hit Rate _%_";
  	private static final String REQUESTS_SERVED = "Number of Requests Served";
  	private static final String AVG_PROCESSING_TIME = "Average Processing Time _msec_";
  	private static final String QUEUED_REQUESTS = "Number of Queued Requests";
  	private static final String CACHE_SIZE = "Cache Size _KB_";
  	private static final String OPEN_CONNECTIONS = "Number of Open Connections";
  	private static final String DATA_TRANSFERRED = "Data Transferred _KB_";
  	private static final String AUDITING_EVENTS_IN_QUEUE = "Current Number of Auditing Events in the Queue";

  	/**
  	 * Attributes requested from getAttrs; this order is not the measure order, which is fixed by
  	 * the adds further down.
  	 */
  	private static final ArrayList attrArrayList = new ArrayList();

	static
	{
  		attrArrayList.add(CACHE_HIT_RATE);
  		attrArrayList.add(REQUESTS_SERVED);
  		attrArrayList.add(AVG_PROCESSING_TIME);
  		attrArrayList.add(QUEUED_REQUESTS);
  		attrArrayList.add(CACHE_SIZE);
  		attrArrayList.add(OPEN_CONNECTIONS);
  		attrArrayList.add(DATA_TRANSFERRED);
  		attrArrayList.add(AUDITING_EVENTS_IN_QUEUE);
  	}

  	public BobiDCSPerfTest(String[] argv) {
  		super(argv);
  		setMeasureCount(DASHBOARDS_CACHE_SERVER_PERF_MEASURE_COUNT);
  		isDynamicInfoTest = true;
  	}
  	
	/**
	 * isDebugRun keeps measures away from addNewMeasure and forces the rate interval to 1; arg0 is
	 * not read.
	 */
	public void debugComputeMeasures(Hashtable arg0, boolean isDebugRun) {
		double currCacheHitRate	  = -5;
		double currCacheSize	  = -5;
		double currAvgProcessTime = -5;
		double currQueuedRequests = -5;
		double currOpenConn       = -5;
		double currKBTrans        = -5, prevKBTrans             = -5, adjKBTrans               = -5;
		double recordsTransferredBySec = -5;
		double currRequestServed  = -5, prevRequestServed       = -5, adjRequestServed         = -5, requestsServedPerSec     = -5;
		double currAuditingEventsInQueue = -5;
		
		
		Hashtable currAttrHashtable = null;
		ArrayList measureList = new ArrayList();
		printOut("Node name :" + nodeName);

		//PQ to get all SI for the node
		final String query = "Servers:name=" + nodeName + "*,type=" + SERVER_TYPE;
		printOut("Query Filter :" + query);
		
		currAttrHashtable = getAttrs(query, attrArrayList);
		if(currAttrHashtable == null || currAttrHashtable.size() == 0 || currAttrHashtable.isEmpty())
		{
			String errMessage = "Attributes data hashtable value is null";
			logToErrorFile("WARNING",reportingName+":"+entity,errMessage);
			return;
		}
  		
		Enumeration attrHashtableKeys = currAttrHashtable.keys();
		//ArrayList to hold measures for each service
		ArrayList singleSIMeasureList = null;
	
		while(attrHashtableKeys.hasMoreElements())
		{
			singleSIMeasureList = new ArrayList();
			Hashtable tempDataHash =null;
			String serverName = (String)attrHashtableKeys.nextElement();
			printOut("Info  :"+serverName);
			tempDataHash = (Hashtable)currAttrHashtable.get(serverName);

			// need to compute difference between current and previous run.
			// get current value form currAttrHashtable and prev from prevtable
			currCacheHitRate = getHashtableData(tempDataHash,CACHE_HIT_RATE);
			currCacheSize = getHashtableData(tempDataHash,CACHE_SIZE);
			currAvgProcessTime = getHashtableData(tempDataHash,AVG_PROCESSING_TIME);
			currQueuedRequests = getHashtableData(tempDataHash,QUEUED_REQUESTS);
			currOpenConn = getHashtableData(tempDataHash,OPEN_CONNECTIONS);
			currAuditingEventsInQueue = getHashtableData(tempDataHash,AUDITING_EVENTS_IN_QUEUE);

			// Rates need a previous snapshot, so on the first call this block is skipped and both
			// rate measures stay at their -5 start value.
			if(prevHash != null && prevHash.size() > 0 && !prevHash.isEmpty())
			{
				// get that tmp table for the prev run with name=serverName as key
				Hashtable tempPrevDataHash = (Hashtable)prevHash.get(serverName);
				// servers without data from both runs are skipped
				if(tempPrevDataHash==null || tempPrevDataHash.size()==0 || tempPrevDataHash.isEmpty() || tempDataHash == null || tempDataHash.size()==0 || tempDataHash.isEmpty())
					continue;

				currRequestServed = getHashtableData(tempDataHash,REQUESTS_SERVED);
				prevRequestServed = getHashtableData(tempPrevDataHash,REQUESTS_SERVED);
				currKBTrans = getHashtableData(tempDataHash,DATA_TRANSFERRED);
				prevKBTrans = getHashtableData(tempPrevDataHash,DATA_TRANSFERRED);

				/*
				 *  a debug run uses a fixed interval of 1
				 *  so the requests served and KB transferred
				 *  measures can be checked.
				 */
				if (isDebugRun){
					// timeSinceLastTest is an inherited field, so the 1 remains for later calls on
					// this instance; with 1, each rate equals its raw difference.
					timeSinceLastTest =1;
				}

				// Example: 1200 requests now, 1000 before and timeSinceLastTest 100 give 200 / 100
				// = 2.0; a count below the previous one gives -5 for both the difference and the
				// rate.
				adjRequestServed = currRequestServed - prevRequestServed;
				if(adjRequestServed < 0)
					requestsServedPerSec = adjRequestServed = -5;
				else
					requestsServedPerSec = roundDouble((adjRequestServed / timeSinceLastTest),2);

				// Same scheme without rounding: 3072 KB now, 1024 before and an interval of 10
				// give 204.8.
				adjKBTrans = currKBTrans - prevKBTrans;
				if(adjKBTrans < 0)
					recordsTransferredBySec = adjKBTrans = -5;
				else
					recordsTransferredBySec = adjKBTrans / timeSinceLastTest;
				
				if(isDebugRun || debug)
				{
				printOut("currRequestServed  :"+currRequestServed);
				printOut("prevRequestServed  :"+prevRequestServed);
				printOut("currDataTransferred  :"+currKBTrans);
				printOut("prevDataTransferred :"+prevKBTrans);
				printOut("requestedServed  :"+adjRequestServed);
				printOut("dataTransferred  :"+adjKBTrans);
				printOut("requestServedRate :"+requestsServedPerSec);
				printOut("dataTransferRateKB   :"+recordsTransferredBySec);
				}
			}

			// Measure order: hit rate, request rate, average processing time, queued requests,
			// cache size, open connections, transfer rate, auditing events in queue.
			singleSIMeasureList.add(new Double(currCacheHitRate));
			singleSIMeasureList.add(new Double(requestsServedPerSec));
			singleSIMeasureList.add(new Double(currAvgProcessTime));
			singleSIMeasureList.add(new Double(currQueuedRequests));
			singleSIMeasureList.add(new Double(currCacheSize));
			singleSIMeasureList.add(new Double(currOpenConn));
			singleSIMeasureList.add(new Double(recordsTransferredBySec));
			singleSIMeasureList.add(new Double(currAuditingEventsInQueue));

			printOut("Info :"+serverName+"  MeasureArrayList  :"+singleSIMeasureList);
			if(!isDebugRun)
				addNewMeasure(serverName,singleSIMeasureList);

			// initializing for the next loop.
			currCacheHitRate = currCacheSize = currAvgProcessTime = currQueuedRequests = -5; 
			// Resetting the rates matters on a first call, where the rate block is skipped and a
			// server would otherwise report the previous server's rates.
			currOpenConn = currKBTrans = requestsServedPerSec = recordsTransferredBySec   = -5;
			currRequestServed = -5;
			currAuditingEventsInQueue = -5;
		}

		// this run's data is kept for the next run.
		prevHash = currAttrHashtable;
	}
	
	public void computeMeasures(Hashtable arg0)
	{
		debugComputeMeasures(arg0, false);
	}
	
	/**
	 * Three debug passes 5000 ms apart on one instance, so the second and third passes have a
	 * snapshot to compute rates from.
	 */
	public static void main(String[] args) {
		int init = 0;
		int maxCount = 3;
		BobiDCSPerfTest dcs = new BobiDCSPerfTest(args);
		while(init <maxCount){
			init++;
			final Hashtable arg = new Hashtable();
			dcs.debugComputeMeasures(arg, true);
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
}
