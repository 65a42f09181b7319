/*
 * Polls the RabbitMQ management "queues" JSON and turns each queue's cumulative counters into
 * per-poll deltas against the previous poll. It reports measures for a Summary row, for each
 * configured queue group and, optionally, for every single queue. The constructor reads the
 * individual_queues, queues_group and num_DD_Messages parameters. Each debugComputeMeasures call
 * fetches the JSON, falling back to cluster nodes, and getRabbitMQQueues parses it into lists
 * keyed by node, vhost and queue. The method then walks those lists, places each queue with
 * getQueuesGrouping and fills drill-down tables that getQueuesSortedDDHT trims to the top ddLimit
 * rows. prevMeasureHash carries one poll's data into the next, so the first poll only lays down a
 * baseline.
 */
import com.egurkha.util.EgSorter;
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Host, port, separators, ddLimit, logMessage, measureCount and the reporting and logging helpers
 * are not declared here, so they come from RabbitMQBase or above.
 */
public class RabMQQueSumTest extends RabbitMQBase {

	/**
	 * Every measure list built here has this many entries: the Summary, group and per-queue lists
	 * each hold 18 values in a fixed order.
	 */
	private static final int MEASURE_COUNT = 18;
	/**
	 * Parsed map of the previous successful poll, keyed like getRabbitMQQueues output. It is
	 * replaced by reference at the end of a poll and is the baseline for every delta.
	 */
	private Hashtable prevMeasureHash = new Hashtable();

	/**
	 * Drill-down tables keyed by "Summary" or a group name, each holding an ArrayList of
	 * field-separated detail strings. The running and idle tables are appended to on every poll;
	 * the unack, return, disk and memory tables are replaced by sorted results.
	 */
	public Hashtable queuesRunningDDHash = new Hashtable();
	public Hashtable queuesIdleDDHash = new Hashtable();
	public Hashtable queuesUnackDDHash = new Hashtable();
	public Hashtable queuesTotalMsgDDHash = new Hashtable();
	public Hashtable queuesPublishDDHash = new Hashtable();
	public Hashtable queuesPublishConfirmDDHash = new Hashtable();
	public Hashtable queuesDeliverDDHash = new Hashtable();
	public Hashtable queuesDeliverAckDDHash = new Hashtable();
	public Hashtable queuesConsumerDDHash = new Hashtable();
	public Hashtable queuesRedeliverDDHash = new Hashtable();
	public Hashtable queuesGetDDHash = new Hashtable();
	public Hashtable queuesGetAckDDHash = new Hashtable();
	public Hashtable queuesReturnDDHash = new Hashtable();
	public Hashtable queuesDiskReadsDDHash = new Hashtable();
	public Hashtable queuesDiskWriteDDHash = new Hashtable();
	public Hashtable queuesMemoryDDHash = new Hashtable();

	/**
	 * Group name to ArrayList of queue-name patterns, filled once in the constructor and read by
	 * getQueuesGrouping.
	 */
	private Hashtable queueGroupsHT = new Hashtable();
	private String queueGroupsStr = null;
	private String individualQueuesMonitoringStr = null;
	/**
	 * Set only when individual_queues is "yes" or "true" (any case), which turns on one measure
	 * per queue.
	 */
	private boolean individualQueuesMonitoring = false;

	/**
	 * Empties the drill-down tables by giving each a fresh Hashtable, so strings appended by
	 * earlier polls are dropped before the next poll fills them.
	 */
	public void freeTest() {

		queuesRunningDDHash = new Hashtable();
		queuesIdleDDHash = new Hashtable();
		queuesUnackDDHash = new Hashtable();
		queuesTotalMsgDDHash = new Hashtable();
		queuesPublishDDHash = new Hashtable();
		queuesPublishConfirmDDHash = new Hashtable();
		queuesDeliverDDHash = new Hashtable();
		queuesDeliverAckDDHash = new Hashtable();
		queuesConsumerDDHash = new Hashtable();
		queuesRedeliverDDHash = new Hashtable();
		queuesGetDDHash = new Hashtable();
		queuesGetAckDDHash = new Hashtable();
		queuesReturnDDHash = new Hashtable();
		queuesDiskReadsDDHash = new Hashtable();
		queuesDiskWriteDDHash = new Hashtable();
	}

	/**
	 * Parameters must be available through getValueForParam once super(args) returns, since every
	 * setting below is read from it.
	 */
	public RabMQQueSumTest(String[] args) {

		super(args);

		setMeasureCount(MEASURE_COUNT);// specify measure count to framework

		individualQueuesMonitoringStr = this.getValueForParam("individual_queues");
		// Null, blank, "none" and "null" all leave per-queue monitoring off; any other value
		// except "yes" or "true" is ignored the same way.
		if (individualQueuesMonitoringStr != null
				&& (individualQueuesMonitoringStr.trim().length() > 0)
				&& (!individualQueuesMonitoringStr.equalsIgnoreCase("none"))
				&& (!individualQueuesMonitoringStr.equalsIgnoreCase("null"))) {

			if ((individualQueuesMonitoringStr.equalsIgnoreCase("yes"))
					|| (individualQueuesMonitoringStr.equalsIgnoreCase("true"))) {

				printOut("[WARNING]: Individual queue monitoring enabled, lot of descriptor may fall in manager UI");
				this.putWarningMessageToLogfile(
						"[WARNING]: Individual queue monitoring enabled, lot of descriptor may fall in manager UI");

				individualQueuesMonitoring = true;
			}
		}

		queueGroupsStr = this.getValueForParam("queues_group");

		// Same blank, "none" and "null" filter as above; without groups only Summary and optional
		// per-queue measures are reported.
		if ((queueGroupsStr != null) && (queueGroupsStr.trim().length() > 0)
				&& (!queueGroupsStr.equalsIgnoreCase("none"))
				&& (!queueGroupsStr.equalsIgnoreCase("null"))) {

			// Groups are given as "group@pattern1:pattern2,group2@pattern3"
			try {

				// Commas split groups first, then each group's text after its "@" is split on
				// colons into patterns, e.g. "g1@order*:pay*" gives g1 with the patterns "order*"
				// and "pay*".
				StringTokenizer vhostOuterST = new StringTokenizer(queueGroupsStr, ",");

				while (vhostOuterST.hasMoreTokens()) {

					ArrayList qList = new ArrayList();
					String qGroupStr = vhostOuterST.nextToken();

					// A token without "@" makes indexOf return -1 and substring(0, -1) throw,
					// which jumps to the catch. For "g1@a*,bad" the table keeps g1 and stops
					// parsing at "bad".
					String qGroupName = qGroupStr.substring(0, qGroupStr.indexOf("@"));

					StringTokenizer vhostInnerST = new StringTokenizer(
							qGroupStr.substring((qGroupStr.indexOf("@") + 1), qGroupStr.length()), ":");
					while (vhostInnerST.hasMoreTokens()) {

						String queueName = vhostInnerST.nextToken();
						qList.add(queueName);
					}

					// A repeated group name replaces the earlier pattern list, because put
					// overwrites the key.
					queueGroupsHT.put(qGroupName, qList);
				}

			} catch (Exception ex) {

				logMessage = ("Error in queue group name, assign default value");
				printOut(logMessage, debug);
				putWarningMessageToLogfile(logMessage);
				logMessage = "";

				// Only the raw string is cleared here; groups parsed before the failing token stay
				// in queueGroupsHT and are still used.
				queueGroupsStr = null;
			}

			printOut("queueGroupsHT " + queueGroupsHT);

		} // end of if loop
		
		//Top N for drill down is either passed as parameter or defaulting to 10
		ddLimits = this.getValueForParam("num_DD_Messages");
		printOut("num_DD_Messages  from user input  " + ddLimits);
		// Unset, blank, "none" and "null" all fall back to ten drill-down rows per key.
		if((ddLimits == null) || (ddLimits.trim().length() == 0) || (ddLimits.equalsIgnoreCase("none"))
						|| (ddLimits.equalsIgnoreCase("null"))) {
				ddLimit = 10;
		} else {
				try {
					// A non-numeric value such as "ten" also falls back to 10, while a negative
					// number is kept as is; getQueuesSortedDDHT then returns every row.
					ddLimit = Integer.parseInt(ddLimits);
				} catch (Exception e) {
					ddLimit = 10;
				}
		}
		printOut("num_DD_Messages  converted value: " + ddLimits);

	}

	/**
	 * The framework entry point; passing false makes the collected values be reported through
	 * addNewMeasure.
	 */
	public void computeMeasures(Hashtable argHashtable) {

		debugComputeMeasures(argHashtable, false);

	}

	/**
	 * argHashtable is not read. With isDebugFlag true, the Summary, group and per-queue lists are
	 * only printed, though the default lists on the new-queue and empty-data paths are still
	 * added.
	 */
	public void debugComputeMeasures(Hashtable argHashtable, boolean isDebugFlag) {

		String methodName = "[debugComputeMeasures] : ";
		String query = "queues";
		// The "queues" path returns one JSON array of all queues, which getRabbitMQQueues parses.
		String responseString = getJSONDataFromURL(query, rabbitMQHost, rabbitMQPort);

		printOut(methodName + "responseString " +  responseString);

		// Cluster fallback runs only when the configured node gives no usable response and
		// isCluster is set.
		if (((responseString == null) || (responseString.trim().length() == 0)) && (isCluster)) {

			readClusterNodesFromFile();

			printOut(
					methodName + "Connection not established using " + rabbitMQHost + ":" + rabbitMQPort);

			String mHost = null;
			String mPort = " ";

			// Each candidate node is probed with "queues" as well, so a probe that succeeds gives
			// the queue list that is parsed below.

			printOut("RabbitMQ list of node read from log files " + rabMQNodeList);

			for (int i = 0; i < rabMQNodeList.size(); i++) {

				String nodeStr = (String) rabMQNodeList.get(i);

				// Node strings carry the host between the last "@" and the last "#" and the port
				// after it, so "rabbit@host1#15672" gives host1 and 15672.
				mHost = nodeStr.substring((nodeStr.lastIndexOf("@") + 1), (nodeStr.lastIndexOf("#")));
				mPort = nodeStr.substring((nodeStr.lastIndexOf("#") + 1), (nodeStr.length()));

				printOut(methodName + "Trying connection for cluster using " + mHost + ":" + mPort);

				responseString = getJSONDataFromURL(query, mHost, mPort);

				// Any non-null response ends the search, even an empty one, which the length check
				// below then rejects.
				if (responseString != null) {

					// The working node replaces the configured host and port, so later polls ask
					// it first.
					rabbitMQHost = mHost;
					rabbitMQPort = mPort;

					break;
				} else {

					printOut(methodName + "Connection not established using " + mHost + ":" + mPort);

				}
			}//end of for loop
		}//end of if loop

		if ((responseString != null) && (responseString.trim().length() != 0)) {

			// Each value is the 18-entry list built by getRabbitMQQueues, keyed by node, vhost and
			// queue name.
			Hashtable measureDataHash = getRabbitMQQueues(responseString);

			printOut(methodName + " Measure hashtable before adding measures " + measureDataHash);
			printOut(methodName + " PrevHashtable measures " + prevMeasureHash);

			try {

				if ((measureDataHash != null) && (!measureDataHash.isEmpty())
						&& (measureDataHash.size() != 0)) {

					Enumeration queuesEnum = measureDataHash.keys();

					Hashtable ddSortHash = new Hashtable();

					Hashtable queueGroupHash = new Hashtable();

					// Per-queue values are overwritten on every pass, while the counters and sums
					// from runningQueuesCount down accumulate across all queues for the Summary
					// measure.
					double queueReadyMessage = 0;
					double queueUnAckMessage = 0;
					double queueTotalMessage = 0;
					double queuePublishData = 0;
					double queuePublishConfirmData = 0;

					double queueDeliverNoAckData = 0;
					double queueDeliverAckData = 0;
					double queueDeliverGetData = 0;
					double queueRedeliverData = 0;
					double queueGetNoAckData = 0;
					double queueGetData = 0;
					double queueReturnData = 0;
					double queueDiskReadsData = 0;
					double queueDiskWritesData = 0;
					
					double queueIdleState = 0;

					double runningQueuesCount = 0;
					double idleQueuesCount = 0;
					double unAckedMessages = 0;
					double totalMessages = 0;
					double publishData = 0;
					double publishConfirmData = 0;

					double deliverNoAckData = 0;
					double deliverAckData = 0;
					double deliverGetData = 0;
					double redeliverData = 0;

					double getNoAckData = 0;
					double getAckData = 0;
					double getData = 0;

					double returnData = 0;
					double diskReadsData = 0;
					double diskWritesData = 0;
					double queueMemory = 0;
					double vhostMemory = 0;
					
					double totalMemory = 0;

					// Hashtable enumeration order is unspecified, so queues, and the drill-down
					// strings they append, come in no fixed order.
					while ((queuesEnum != null) && (queuesEnum.hasMoreElements())) {
						
						String queueRaw = (String) queuesEnum.nextElement();
						
						ArrayList queuesMeasureData1 = (ArrayList) measureDataHash.get(queueRaw);

						// Indices 0 to 13 are cumulative counters and gauges as parsed, 14 is the
						// 0/1/2 state, 15 and 16 are vhost and node strings and 17 is memory in
						// MB.
						queueReadyMessage = (Double) queuesMeasureData1.get(0);
						queueUnAckMessage = (Double) queuesMeasureData1.get(1);
						queueTotalMessage = (Double) queuesMeasureData1.get(2);
						queuePublishData = (Double) queuesMeasureData1.get(3);
						queuePublishConfirmData = (Double) queuesMeasureData1.get(4);

						queueDeliverNoAckData = (Double) queuesMeasureData1.get(5);
						queueDeliverAckData = (Double) queuesMeasureData1.get(6);
						queueDeliverGetData = (Double) queuesMeasureData1.get(7);
						queueRedeliverData = (Double) queuesMeasureData1.get(8);

						queueGetNoAckData = (Double) queuesMeasureData1.get(9);
						queueGetData = (Double) queuesMeasureData1.get(10);
						queueReturnData = (Double) queuesMeasureData1.get(11);
						queueDiskReadsData = (Double) queuesMeasureData1.get(12);
						queueDiskWritesData = (Double) queuesMeasureData1.get(13);
						
						queueIdleState = (Double) queuesMeasureData1.get(14);
						String vhostName = (String) queuesMeasureData1.get(15);
						String node = (String) queuesMeasureData1.get(16);;
						queueMemory = (Double) queuesMeasureData1.get(17);
						
						vhostMemory = (-5.0);

						// compute diff for previous measure
						double publishDeltaData = (-5.0);
						double publishConfirmDeltaData = (-5.0);

						double deliverNoAckDeltaData = (-5.0);
						double deliverAckDeltaData = (-5.0);
						double redeliverDeltaData = (-5.0);

						double getNoAckDeltaData = (-5.0);
						double getAckDeltaData = (-5.0);
						double getDeltaData = (-5.0);

						double returnDeltaData = (-5.0);
						double diskReadsDeltaData = (-5.0);
						double diskWritesDeltaData = (-5.0);
 
						// On the first poll prevMeasureHash is empty, so no queue is processed at
						// all. The Summary then goes out with zero counts and zero memory, and
						// this poll only becomes the baseline.
						if ((prevMeasureHash != null) && (!prevMeasureHash.isEmpty())
								&& (prevMeasureHash.size() > 0)) {

							// Only queues also seen in the previous poll reach the counting,
							// drill-down and grouping steps.
							if (prevMeasureHash.containsKey(queueRaw)) {

								ArrayList pQueuesMeasureData = (ArrayList) prevMeasureHash.get(queueRaw);

								double pqueuePublishData = (Double) pQueuesMeasureData.get(3);
								double pqueuePublishConfirmData = (Double) pQueuesMeasureData.get(4);

								double pqueueDeliverNoAckData = (Double) pQueuesMeasureData
										.get(5);
								double pqueueDeliverAckData = (Double) pQueuesMeasureData.get(6);
								double pqueueDeliverGetData = (Double) pQueuesMeasureData.get(7);
								double pqueueRedeliverData = (Double) pQueuesMeasureData.get(8);

								double pqueueGetNoAckData = (Double) pQueuesMeasureData.get(9);
								double pqueueGetData = (Double) pQueuesMeasureData.get(10);
								double pqueueReturnData = (Double) pQueuesMeasureData.get(11);
								double pqueueDiskReadsData = (Double) pQueuesMeasureData.get(12);
								double pqueueDiskWritesData = (Double) pQueuesMeasureData.get(13);

								// compute diff for previous measure, counter by counter in list order
								String queueName = queueRaw.substring(queueRaw.lastIndexOf(fielSepar) + 1);
								
								// Each delta is the current cumulative value minus the previous
								// one: previous 120 and current 150 give 30, while current 100
								// gives -5.0 because the counter went down.
								if (queuePublishData >= pqueuePublishData) {
									publishDeltaData = queuePublishData - pqueuePublishData;
								} else {
									publishDeltaData = (-5.0);
								}

								if (queuePublishConfirmData >= pqueuePublishConfirmData) {
									publishConfirmDeltaData = queuePublishConfirmData
											- pqueuePublishConfirmData;
								} else {
									publishConfirmDeltaData = (-5.0);
								}

								if (queueDeliverNoAckData >= pqueueDeliverNoAckData) {
									deliverNoAckDeltaData = queueDeliverNoAckData
											- pqueueDeliverNoAckData;
								} else {
									deliverNoAckDeltaData = (-5.0);
								}

								if (queueDeliverAckData >= pqueueDeliverAckData) {
									deliverAckDeltaData = queueDeliverAckData - pqueueDeliverAckData;
								} else {
									deliverAckDeltaData = (-5.0);
								}

								if (queueDeliverGetData >= pqueueDeliverGetData) {
									redeliverDeltaData = queueDeliverGetData - pqueueDeliverGetData;
								} else {
									redeliverDeltaData = (-5.0);
								}

								if (queueRedeliverData >= pqueueRedeliverData) {
									getNoAckDeltaData = queueRedeliverData - pqueueRedeliverData;
								} else {
									getNoAckDeltaData = (-5.0);
								}
								if (queueGetNoAckData >= pqueueGetNoAckData) {
									getAckDeltaData = queueGetNoAckData - pqueueGetNoAckData;
								} else {
									getAckDeltaData = (-5.0);
								}

								if (queueGetData >= pqueueGetData) {
									getDeltaData = queueGetData - pqueueGetData;
								} else {
									getDeltaData = (-5.0);
								}
								if (queueReturnData >= pqueueReturnData) {
									returnDeltaData = queueReturnData - pqueueReturnData;
								} else {
									returnDeltaData = (-5.0);
								}
								if (queueDiskReadsData >= pqueueDiskReadsData) {
									diskReadsDeltaData = queueDiskReadsData - pqueueDiskReadsData;
								} else {
									diskReadsDeltaData = (-5.0);
								}

								if (queueDiskWritesData >= pqueueDiskWritesData) {
									diskWritesDeltaData = queueDiskWritesData - pqueueDiskWritesData;
								} else {
									diskWritesDeltaData = (-5.0);
								}
								
								// Compute summary data
								unAckedMessages = unAckedMessages + queueUnAckMessage;
								totalMessages = totalMessages + queueTotalMessage;
								publishData = publishData + publishDeltaData;
								publishConfirmData = publishConfirmData + publishConfirmDeltaData;

								deliverNoAckData = deliverNoAckData + deliverNoAckDeltaData;
								deliverAckData = deliverAckData + deliverAckDeltaData;
								redeliverData = redeliverData + redeliverDeltaData;

								getNoAckData = getNoAckData + getNoAckDeltaData;
								getAckData = getAckData + getAckDeltaData;
								getData = getData + getDeltaData;

								returnData = returnData + returnDeltaData;
								diskReadsData = diskReadsData + diskReadsDeltaData;
								diskWritesData = diskWritesData + diskWritesDeltaData;

								// Memory is summed in MB before any rounding; removeExpAndRound is
								// applied to the total only after the loop.
								totalMemory = totalMemory + queueMemory;

								String queueState = null;

								// State 0 counts as running; both 1 (idle) and 2 (down) count as
								// idle, though their detail strings keep "Idle" or "Down".
								if(queueIdleState == 0) {
									runningQueuesCount = runningQueuesCount+1;
									queueState = "Running";
								}else if(queueIdleState == 1) {
									idleQueuesCount = idleQueuesCount+1;
									queueState = "Idle";
								}else if(queueIdleState == 2) {
									idleQueuesCount = idleQueuesCount+1;
									queueState = "Down";
								}

								// Row of 19 strings: node, vhost, name, state, memory, total,
								// ready, unacknowledged, then the eleven deltas in list order.
								// getQueuesSortedDDHT reads rows by these positions.
								ArrayList stateDDArrayList = new ArrayList();
								printOut("State for the queue " + queueState);
								
								stateDDArrayList.add(node);
								stateDDArrayList.add(vhostName);
								stateDDArrayList.add(queueName);
								stateDDArrayList.add(queueState);
								stateDDArrayList.add(queueMemory + "");
								stateDDArrayList.add(queueTotalMessage + "");
								stateDDArrayList.add(queueReadyMessage + "");
								stateDDArrayList.add(queueUnAckMessage + "");
								stateDDArrayList.add(publishDeltaData + "");
								stateDDArrayList.add(publishConfirmDeltaData + "");
								stateDDArrayList.add(deliverNoAckDeltaData + "");
								stateDDArrayList.add(deliverAckDeltaData + "");
								stateDDArrayList.add(redeliverDeltaData + "");
								stateDDArrayList.add(getNoAckDeltaData + "");
								stateDDArrayList.add(getAckDeltaData + "");
								stateDDArrayList.add(getDeltaData + "");
								stateDDArrayList.add(returnDeltaData + "");
								stateDDArrayList.add(diskReadsDeltaData + "");
								stateDDArrayList.add(diskWritesDeltaData + "");
								
								printOut("State ddArrayList " + stateDDArrayList);

								String queueDetailDDStr = null;
								
								// Idle and down queues keep node, vhost, name, state and memory,
								// with the remaining 14 of the 19 fields shown as "-".
								if(queueState.equalsIgnoreCase("Down") || queueState.equalsIgnoreCase("Idle")) {
									
									queueDetailDDStr = node + fieldSep + vhostName + fieldSep + queueName + fieldSep + queueState
											+ fieldSep + queueMemory + fieldSep + "-" + fieldSep + "-" + fieldSep 
											+ "-" + fieldSep + "-" + fieldSep + "-" + fieldSep + "-" + fieldSep
											+ "-" + fieldSep + "-" + fieldSep + "-" + fieldSep + "-" + fieldSep
											+ "-" + fieldSep + "-" + fieldSep + "-" + fieldSep + "-";
								}
								else {
									
									queueDetailDDStr = node + fieldSep + vhostName + fieldSep + queueName + fieldSep + queueState
											+ fieldSep + queueMemory + fieldSep + queueTotalMessage + fieldSep + queueReadyMessage + fieldSep 
											+ queueUnAckMessage + fieldSep + publishDeltaData + fieldSep + publishConfirmDeltaData + fieldSep +
											deliverNoAckDeltaData + fieldSep + deliverAckDeltaData + fieldSep + redeliverDeltaData + fieldSep +
											getNoAckDeltaData + fieldSep + getAckDeltaData + fieldSep + getDeltaData + fieldSep +
											returnDeltaData + fieldSep + diskReadsDeltaData + fieldSep + diskWritesDeltaData;
								}
								
								// Update DD Hashtable for each queue state

								if (queuesRunningDDHash.containsKey("Summary")) {

									if (queueIdleState == 0) {
										((ArrayList)queuesRunningDDHash
												.get("Summary")).add(queueDetailDDStr);
									}
								}
								else {

									if (queueIdleState == 0) {
										ArrayList runningDDArrayList = new ArrayList();
										runningDDArrayList.add(queueDetailDDStr);
										queuesRunningDDHash.put("Summary", runningDDArrayList);
									}
								}
								
								if (queuesIdleDDHash.containsKey("Summary")) {

									if ((queueIdleState == 1) || (queueIdleState == 2)) {
										((ArrayList)queuesIdleDDHash
												.get("Summary")).add(queueDetailDDStr);
									}
								}
								else {

									if ((queueIdleState == 1) || (queueIdleState == 2)) {
										ArrayList idleDDArrayList = new ArrayList();
										idleDDArrayList.add(queueDetailDDStr);
										queuesIdleDDHash.put("Summary", idleDDArrayList);
									}
								}
								
								// Every processed queue's row goes under "Summary" for sorting,
								// whatever its state; grouped queues are added again under their
								// group name below.
								if (ddSortHash.containsKey("Summary")) {

									((ArrayList)ddSortHash.get("Summary"))
											.add(stateDDArrayList);
								} else {

									ArrayList tempDDHash = new ArrayList();
									tempDDHash.add(stateDDArrayList);
									ddSortHash.put("Summary", tempDDHash);
								}
								// *******To support queue grouping ************
								printOut("queueGroupsHT " + queueGroupsHT);

								// Each queue joins at most one group, the first whose pattern
								// matches in getQueuesGrouping's enumeration order.
								if ((queueGroupsHT != null) && (queueGroupsHT.size() > 0)) {

									String queGName = getQueuesGrouping(queueName);

									printOut("queueGroup name return from method " + queGName);

									if (queGName != null) {
										// Group rows hold 16 entries: state, unacknowledged,
										// total, the eleven deltas, memory in MB and the detail
										// string at index 15. The aggregation loop below reads
										// them by these indices.
										ArrayList measureDataArrayList = new ArrayList();
										
										measureDataArrayList.add(new Double(queueIdleState));
										measureDataArrayList.add(new Double(queueUnAckMessage));
										measureDataArrayList.add(new Double(queueTotalMessage));

										measureDataArrayList.add(new Double(publishDeltaData));
										measureDataArrayList.add(new Double(publishConfirmDeltaData));

										measureDataArrayList.add(new Double(deliverNoAckDeltaData));
										measureDataArrayList.add(new Double(deliverAckDeltaData));
										measureDataArrayList.add(new Double(redeliverDeltaData));

										measureDataArrayList.add(new Double(getNoAckDeltaData));
										measureDataArrayList.add(new Double(getAckDeltaData));
										measureDataArrayList.add(new Double(getDeltaData));

										measureDataArrayList.add(new Double(returnDeltaData));
										measureDataArrayList.add(new Double(diskReadsDeltaData));
										measureDataArrayList.add(new Double(diskWritesDeltaData));
										measureDataArrayList.add(new Double(queueMemory));
										measureDataArrayList.add(queueDetailDDStr);
								

										if (queueGroupHash.containsKey(queGName)) {

											((ArrayList)queueGroupHash.get(queGName))
													.add(measureDataArrayList);
										} else {

											ArrayList queueGroupArrayList = new ArrayList();
											queueGroupArrayList.add(measureDataArrayList);
											queueGroupHash.put(queGName, queueGroupArrayList);
										}
										
										if (ddSortHash.containsKey(queGName)) {

											((ArrayList)ddSortHash.get(queGName))
													.add(stateDDArrayList);
										} else {

											ArrayList tempDDHash = new ArrayList();
											tempDDHash.add(stateDDArrayList);
											ddSortHash.put(queGName, tempDDHash);
										}
									}
								}
								// *********************************************
								// Code if to monitor the queues individually

								if (individualQueuesMonitoring) {
									
									ArrayList measureDataArrayList = new ArrayList();
									
									// Rounding happens here, after the raw memory value has
									// already gone into the totals, group list and detail strings.
									queueMemory = removeExpAndRound(queueMemory);
									
									// The two leading -5.0 values sit in the Summary list's
									// running and idle count positions, keeping all 18 entries
									// aligned with the Summary layout.
									measureDataArrayList.add(new Double(-5.0));
									measureDataArrayList.add(new Double(-5.0));
									measureDataArrayList.add(new Double(queueUnAckMessage));
									measureDataArrayList.add(new Double(queueTotalMessage));

									measureDataArrayList.add(new Double(publishDeltaData));
									measureDataArrayList.add(new Double(publishConfirmDeltaData));

									measureDataArrayList.add(new Double(deliverNoAckDeltaData));
									measureDataArrayList.add(new Double(deliverAckDeltaData));
									measureDataArrayList.add(new Double(redeliverDeltaData));

									measureDataArrayList.add(new Double(getNoAckDeltaData));
									measureDataArrayList.add(new Double(getAckDeltaData));
									measureDataArrayList.add(new Double(getDeltaData));

									measureDataArrayList.add(new Double(returnDeltaData));
									measureDataArrayList.add(new Double(diskReadsDeltaData));
									measureDataArrayList.add(new Double(diskWritesDeltaData));
									
									measureDataArrayList.add(new Double(vhostMemory));

									measureDataArrayList.add(new Double(queueIdleState));
									measureDataArrayList.add(new Double(queueMemory));
									printOut("Info "+ node + fielSepar + vhostName + fielSepar + queueName + " measureList "+ measureDataArrayList);
									if (!isDebugFlag) {
										
										// The per-queue key runs vhost, node, queue, unlike the
										// node, vhost, queue order of the parsed map's keys.
										addNewMeasure(new StringBuffer().append(vhostName).append(fielSepar).append(node).append(fielSepar).append(queueName).toString(), measureDataArrayList);

									}

								}

							} else {
								// A queue missing from the previous poll ends the whole poll here.
								// One list of measureCount -5.0 values is added without a key and
								// the current map becomes the baseline, so no Summary or group
								// measure is reported this time.
								ArrayList measureDataArrayList = new ArrayList();
								for (int i = 0; i < measureCount; i++) {

									measureDataArrayList.add(new Double(-5.0));
								}

								addNewMeasure(measureDataArrayList);
								// update the previous measure
								prevMeasureHash = measureDataHash;
								return;

							}// End of previous measure check for each queue

						}

					}// end of while loop
					
					// Rounding happens once, after every processed queue's memory has been added.
					totalMemory = removeExpAndRound(totalMemory);

					// The Summary layout has 18 entries: running and idle counts, unacknowledged
					// and total messages, eleven summed deltas, total processed queues, -5.0 and
					// memory.
					ArrayList measureDataArrayList = new ArrayList();
					measureDataArrayList.add(new Double(runningQueuesCount));
					measureDataArrayList.add(new Double(idleQueuesCount));
					measureDataArrayList.add(new Double(unAckedMessages));
					measureDataArrayList.add(new Double(totalMessages));
					measureDataArrayList.add(new Double(publishData));
					measureDataArrayList.add(new Double(publishConfirmData));

					measureDataArrayList.add(new Double(deliverNoAckData));
					measureDataArrayList.add(new Double(deliverAckData));
					measureDataArrayList.add(new Double(redeliverData));

					measureDataArrayList.add(new Double(getNoAckData));
					measureDataArrayList.add(new Double(getAckData));
					measureDataArrayList.add(new Double(getData));

					measureDataArrayList.add(new Double(returnData));
					measureDataArrayList.add(new Double(diskReadsData));
					measureDataArrayList.add(new Double(diskWritesData));
					// This count covers only queues that reached the counting step. With 3 running
					// and 2 idle or down queues it is 5.
					measureDataArrayList.add(new Double(runningQueuesCount + idleQueuesCount));
					measureDataArrayList.add(new Double(-5.0));
					measureDataArrayList.add(new Double(totalMemory));//total sum
					printOut(methodName + " Info Summary Measure adding measurelist : "
							+ measureDataArrayList);

					if (!isDebugFlag) {

						addNewMeasure("Summary", measureDataArrayList);
					}
					

					// Aggregate the queue data at each queue grouping
					printOut("queueGroupHash " + queueGroupHash);

					// Groups are aggregated only after the queue loop, because queueGroupHash is
					// complete only then.
					if ((queueGroupHash != null) && (queueGroupHash.size() > 0)) {
						printOut("before dd queuesRunningDDHash " + queuesRunningDDHash);

						Enumeration groupEnum = queueGroupHash.keys();

						while (groupEnum.hasMoreElements()) {
							String queueGroupName = (String) groupEnum.nextElement();
							ArrayList queueGroupMeasureList = (ArrayList) queueGroupHash.get(queueGroupName);
							double totalSum = 0;
							double runningQCount = 0;
							double idleQCount = 0;
							double unAckedMsg = 0;
							double totalQMsg = 0;
							double publishDelta = 0;
							double publishConfirmDelta = 0;
							double deliverNoAckDelta = 0;
							double deliverAckDelta = 0;
							double redeliverDelta = 0;
							double getNoAckDelta = 0;
							double getAckDelta = 0;
							double getDelta = 0;
							double returnDelta = 0;
							double diskReadsDelta = 0;
							double diskWritesDelta = 0;
							double memorySum = 0;

							for (int i = 0; i < queueGroupMeasureList.size(); i++) {

								ArrayList queueGroupData = (ArrayList) queueGroupMeasureList.get(i);

								// Index 0 holds the queue state; the sums below read indices 1 to
								// 14 in the order the rows were built.
								double queueGroupState = (Double) queueGroupData.get(0);

								totalSum = totalSum + queueGroupState;
								
								// Same mapping as the Summary: 0 counts as running, while 1 and 2
								// both count as idle.
								if(queueGroupState == 0) {
									
									runningQCount = runningQCount + 1;
								}
								else if((queueGroupState == 1) || (queueGroupState == 2)) {
									idleQCount = idleQCount + 1; 
								}
								
								unAckedMsg = unAckedMsg + (Double) queueGroupData.get(1);
								totalQMsg = totalQMsg + (Double) queueGroupData.get(2);

								publishDelta = publishDelta + (Double) queueGroupData.get(3);
								publishConfirmDelta = publishConfirmDelta + (Double) queueGroupData.get(4);

								deliverNoAckDelta = deliverNoAckDelta + (Double) queueGroupData.get(5);
								deliverAckDelta = deliverAckDelta + (Double) queueGroupData.get(6);

								redeliverDelta = redeliverDelta + (Double) queueGroupData.get(7);
								getNoAckDelta = getNoAckDelta + (Double) queueGroupData.get(8);
								getAckDelta = getAckDelta + (Double) queueGroupData.get(9);
								getDelta = getDelta + (Double) queueGroupData.get(10);

								returnDelta = returnDelta + (Double) queueGroupData.get(11);

								diskReadsDelta = diskReadsDelta + (Double) queueGroupData.get(12);
								diskWritesDelta = diskWritesDelta + (Double) queueGroupData.get(13);
								memorySum = memorySum + (Double) queueGroupData.get(14);
								
								String queueGroupDetail = (String) queueGroupData.get(15);
								
								// Group detail strings go into the same running and idle tables
								// under the group name, next to the "Summary" entries.
								if (queuesRunningDDHash.containsKey(queueGroupName)) {

									if (queueGroupState == 0) {
										
										((ArrayList)queuesRunningDDHash
												.get(queueGroupName)).add(queueGroupDetail);
									}
								}
								else {

									if (queueGroupState == 0) {
										ArrayList runningQueueDDList = new ArrayList();
										
										runningQueueDDList.add(queueGroupDetail);
										queuesRunningDDHash.put(queueGroupName, runningQueueDDList);
									}
								}
								
								if (queuesIdleDDHash.containsKey(queueGroupName)) {

									if ((queueGroupState == 1) || (queueGroupState == 2)) {
										
										((ArrayList)queuesIdleDDHash
												.get(queueGroupName)).add(queueGroupDetail);
									}
								}
								else {

									if ((queueGroupState == 1) || (queueGroupState == 2)) {
										ArrayList idleQueueDDList = new ArrayList();
										idleQueueDDList.add(queueGroupDetail);
										queuesIdleDDHash.put(queueGroupName, idleQueueDDList);
									}
								}
							}
							
							// Like the Summary memory, the group total is rounded only once, after
							// summing the raw MB values.
							memorySum = removeExpAndRound(memorySum);

							// Same 18-entry layout as the Summary list, so group and Summary
							// measures share one column order.
							ArrayList groupDataArrayList = new ArrayList();
							groupDataArrayList.add(new Double(runningQCount));
							groupDataArrayList.add(new Double(idleQCount));
							groupDataArrayList.add(new Double(unAckedMsg));
							groupDataArrayList.add(new Double(totalQMsg));

							groupDataArrayList.add(new Double(publishDelta));
							groupDataArrayList.add(new Double(publishConfirmDelta));

							groupDataArrayList.add(new Double(deliverNoAckDelta));
							groupDataArrayList.add(new Double(deliverAckDelta));
							groupDataArrayList.add(new Double(redeliverDelta));
							groupDataArrayList.add(new Double(getNoAckDelta));
							groupDataArrayList.add(new Double(getAckDelta));
							groupDataArrayList.add(new Double(getDelta));

							groupDataArrayList.add(new Double(returnDelta));
							groupDataArrayList.add(new Double(diskReadsDelta));
							groupDataArrayList.add(new Double(diskWritesDelta));
							groupDataArrayList.add(new Double(runningQCount + idleQCount));
							groupDataArrayList.add(new Double(-5.0));
							groupDataArrayList.add(new Double(memorySum));
							
							printOut(methodName + " Info " + queueGroupName + " Measurelist : " + groupDataArrayList);
							
							if(!isDebugFlag) {
								
								addNewMeasure(queueGroupName, groupDataArrayList);
							}
							
						}

					}// *********************************************

					printOut("ddSortHash " + ddSortHash);

					// On the first poll, or when no queue reached the counting step, nothing is
					// sorted and the sorted tables keep their earlier contents.
					if ((ddSortHash != null) && (ddSortHash.size() > 0)) {
					
					  // Each position is one past the zero-based row index of its field: 5 for
					  // memory at 4, 8 for unacknowledged at 7, and 17 to 19 for return, disk
					  // reads and disk writes at 16 to 18.
					  queuesMemoryDDHash = getQueuesSortedDDHT(ddSortHash, 5);
					
					  queuesUnackDDHash = getQueuesSortedDDHT(ddSortHash, 8);		 
					  
					  queuesReturnDDHash = getQueuesSortedDDHT(ddSortHash, 
					  17);
					  
					  queuesDiskReadsDDHash = getQueuesSortedDDHT(ddSortHash,
					  18);
					  
					  queuesDiskWriteDDHash = getQueuesSortedDDHT(ddSortHash,
					  19);

					  printOut("queuesRunningDDHash " + queuesRunningDDHash);
					  printOut("queuesIdleDDHash " + queuesIdleDDHash);
					
					  printOut("queuesUnackDDHash " + queuesUnackDDHash);
					  printOut("queuesReturnDDHash " + queuesReturnDDHash);
					  printOut("queuesDiskReadsDDHash " + queuesDiskReadsDDHash);
					  printOut("queuesDiskWriteDDHash " + queuesDiskWriteDDHash);
					  printOut("queuesMemoryDDHash " + queuesMemoryDDHash);

					}

					// update the previous measure
					prevMeasureHash = measureDataHash;
					return;

				} else {

					// An empty map from a response that could not be parsed gives one list of
					// measureCount -5.0 values, and the baseline is left as it was.
					ArrayList measureDataArrayList = new ArrayList();
					for (int i = 0; i < measureCount; i++) {

						measureDataArrayList.add(new Double(-5.0));
					}

					addNewMeasure(measureDataArrayList);

					logMessage = (methodName
							+ "getMeasureDataHash is empty, passing default measures ");
					printOut(logMessage, debug);
					putWarningMessageToLogfile(logMessage);
					logMessage = "";

					return;
				}

			}

			catch (Exception ex) {

				// Any exception during processing ends the poll with only a log entry; measures
				// already added and drill-down strings already appended stay in place.
				logMessage = (methodName + "[Error in computeMeasures]");
				printOutStackTrace(logMessage, ex);
				logMessage = "";
				ex.printStackTrace();
			}

		}

		else {

			// With no response from any node, nothing is reported and prevMeasureHash is left
			// unchanged.
			logMessage = (methodName
					+ "Response for method is null or empty ,Could not proceed further ,So test returning");
			printOut(logMessage, debug);
			putWarningMessageToLogfile(logMessage);
			logMessage = "";
		}

		return;

	}

	/**
	 * Returns null for a blank response. Otherwise it returns a map, possibly empty, from node,
	 * fielSepar, vhost, fielSepar and queue name to the 18-entry list read by
	 * debugComputeMeasures.
	 */
	public Hashtable getRabbitMQQueues(final String outPut) {

		if ((outPut == null) || (outPut.trim().length() == 0)) {

			return null;
		}

		JSONArray jsonObject = null;
		JSONObject messageStatsObject = null;

		final Hashtable hashOfQueues = new Hashtable();

		final String methodName = "[getRabbitMQQueues] : ";
		String state = "";

		double queueReadyMessage = 0;
		double queueUnAckMessage = 0;
		double queueTotalMessage = 0;
		double queuePublishData = 0;
		double queuePublishConfirmData = 0;
		double queueDeliverNoAckData = 0;
		double queueDeliverAckData = 0;
		double queueDeliverGetData = 0;
		double queueRedeliverData = 0;
		double queueGetNoAckData = 0;
		double queueGetData = 0;
		double queueReturnData = 0;
		double queueDiskReadsData = 0;
		double queueDiskWritesData = 0;
		String vhost = null;
		String node = null;
		double queueMemory = 0;
		double queueIdleState = 0;
		String idleStateStr = null;

		try {

			JSONParser parser = new JSONParser();
			// A root that is not a JSON array throws a ClassCastException, which the catch turns
			// into an empty map.
			jsonObject = (JSONArray) parser.parse(outPut);

			for (int i = 0; i < jsonObject.size(); i++) {

				JSONObject queueDataJsonObj = (JSONObject) jsonObject.get(i);

				final String queueName = getValueFromJSONObject(queueDataJsonObj, "name");
				vhost = getValueFromJSONObject(queueDataJsonObj, "vhost");
				state = getValueFromJSONObject(queueDataJsonObj, "state");
				idleStateStr = getValueFromJSONObject(queueDataJsonObj, "idle_since");
				node = getValueFromJSONObject(queueDataJsonObj, "node");
				queueMemory = stringToDouble(getValueFromJSONObject(queueDataJsonObj, "memory"));
				
				// Bytes become MB by dividing by 1048576, so 3145728 gives 3.0; zero and negative
				// values pass through unchanged.
				if(queueMemory > 0) {
					queueMemory = queueMemory / (1024*1024.00); 
				}

				printOut("states details " + state + " " + idleStateStr);

				// Any idle_since value other than "-" marks the queue as idle (1), whatever its
				// state field says.
				if(!idleStateStr.equalsIgnoreCase("-")) {
					queueIdleState = 1;
				}
				
				// When idle_since reads "-", the state string decides: running is 0, idle is 1 and
				// down is 2.
				if (idleStateStr.equalsIgnoreCase("-")) {
					if (state.equalsIgnoreCase("Running")) {
						queueIdleState = 0;

					} else if (state.equalsIgnoreCase("Idle")) {
						queueIdleState = 1;

					} else if (state.equalsIgnoreCase("down")) {
						queueIdleState = 2;
					} else {
						// A queue in any other state is left out of the map, so it is neither
						// counted nor reported in this poll.
						continue;
					}
				}

				queueReadyMessage = stringToDouble(getValueFromJSONObject(queueDataJsonObj, "messages_ready"));

				queueUnAckMessage = stringToDouble(getValueFromJSONObject(queueDataJsonObj,
						"messages_unacknowledged"));

				queueTotalMessage = stringToDouble(getValueFromJSONObject(queueDataJsonObj, "messages"));

				// The counters from publish on are read from the nested message_stats object, not
				// from the queue object itself.
				messageStatsObject = getJSONObject(queueDataJsonObj, "message_stats");

				queuePublishData = stringToDouble(getValueFromJSONObject(messageStatsObject, "publish"));

				queuePublishConfirmData = stringToDouble(getValueFromJSONObject(messageStatsObject,
						"confirm"));

				queueDeliverNoAckData = stringToDouble(getValueFromJSONObject(messageStatsObject,
						"deliver_no_ack"));

				queueDeliverAckData = stringToDouble(getValueFromJSONObject(messageStatsObject,
						"deliver_get"));

				queueDeliverGetData = stringToDouble(getValueFromJSONObject(messageStatsObject,
						"ack"));

				queueRedeliverData = stringToDouble(getValueFromJSONObject(messageStatsObject,
						"redeliver"));

				queueGetNoAckData = stringToDouble(getValueFromJSONObject(messageStatsObject,
						"get_no_ack"));
				queueGetData = stringToDouble(getValueFromJSONObject(messageStatsObject, "get"));

				queueReturnData = stringToDouble(getValueFromJSONObject(messageStatsObject,
						"return_unroutable"));

				queueDiskReadsData = stringToDouble(getValueFromJSONObject(messageStatsObject,
						"disk_reads"));

				queueDiskWritesData = stringToDouble(getValueFromJSONObject(messageStatsObject,
						"disk_writes"));

				// The list order here is what every positional get in debugComputeMeasures depends
				// on; inserting or moving an entry shifts all later indices.
				ArrayList measureDataArrayList = new ArrayList();
				measureDataArrayList.add(new Double(queueReadyMessage));
				measureDataArrayList.add(new Double(queueUnAckMessage));
				measureDataArrayList.add(new Double(queueTotalMessage));
				measureDataArrayList.add(new Double(queuePublishData));
				measureDataArrayList.add(new Double(queuePublishConfirmData));
				measureDataArrayList.add(new Double(queueDeliverNoAckData));
				measureDataArrayList.add(new Double(queueDeliverAckData));
				measureDataArrayList.add(new Double(queueDeliverGetData));
				measureDataArrayList.add(new Double(queueRedeliverData));
				measureDataArrayList.add(new Double(queueGetNoAckData));
				measureDataArrayList.add(new Double(queueGetData));

				measureDataArrayList.add(new Double(queueReturnData));
				measureDataArrayList.add(new Double(queueDiskReadsData));
				measureDataArrayList.add(new Double(queueDiskWritesData));

				measureDataArrayList.add(new Double(queueIdleState));
				measureDataArrayList.add(vhost);
				measureDataArrayList.add(node);
				measureDataArrayList.add(new Double(queueMemory));// queue level memory in MB

				hashOfQueues.put( new StringBuffer().append(node).append(fielSepar).append(vhost).append(fielSepar).append(queueName).toString(), measureDataArrayList);

			}// end of for loop

		} catch (Exception e) {
			// A failure partway through keeps the queues parsed before it, since the map is
			// returned after the catch.
			logMessage = (methodName + "Exception happened while  parsing the outputs :");
			printOutStackTrace(logMessage, e);
			logMessage = "";
			e.printStackTrace();
		}

		printOut(methodName + "  Output Hashtable :" + hashOfQueues);
		return hashOfQueues;
	}

	/**
	 * Returns, for each key of ddHash, the detail strings of its top ddLimit rows, ranked in
	 * descending order of the given column.
	 */
	protected Hashtable getQueuesSortedDDHT(Hashtable ddHash, int position) {

		Hashtable sortedDDHash = new Hashtable();

		Enumeration queueEnum = ddHash.keys();

		while ((queueEnum != null) && (queueEnum.hasMoreElements())) {

			String key = (String) queueEnum.nextElement();

			ArrayList queueArrayList = (ArrayList) ddHash.get(key);

			if ((queueArrayList != null) && (queueArrayList.size() > 0)) {

				// EgSorter ranks the rows as doubles, descending, on the given position, even
				// though the row values are stored as strings.
				EgSorter egSorter = new EgSorter(queueArrayList, position);
				ArrayList sortedQueMeasArrayList = (ArrayList) egSorter.sort(
						position, "Double", "desc");

				// With ddLimit 10 and 25 rows only indexes 0 to 9 are kept; ddLimit 0 keeps none
				// and a negative ddLimit never meets the break, so all rows are kept.
				for (int queue = 0; queue < sortedQueMeasArrayList.size(); queue++) {

					// only the top ddLimit entries go into the drill down
					if (queue == ddLimit) {
						break;
					}
					
				// The positions follow the 19-string row built in debugComputeMeasures, from node
				// at 0 to disk-write delta at 18.
				ArrayList<String> list = (ArrayList)sortedQueMeasArrayList.get(queue);
				
				String queueName = list.get(2);			
				String vhost = list.get(1);	
				String node1 = list.get(0);	
				String queueState = list.get(3);		
				String queueMem = list.get(4);	
				String totalMessage = list.get(5);
				String readyMessage = list.get(6);
				String uAckMsg = list.get(7);
				String queuePublishDelta = list.get(8);
				String queuePublishConfirmDelta = list.get(9);
				String queueDeliverNoAckDelta = list.get(10);
				String queueDeliverAckDelta = list.get(11);
				String queueRedeliverDelta = list.get(12);
				String queueGetNoAckDelta = list.get(13);
				String queueGetAckDelta = list.get(14);
				String queueGetDelta = list.get(15);
				String queueReturnDelta = list.get(16);
				String queueDiskReadDelta = list.get(17);
				String queueDiskWriteDelta = list.get(18);

					// Unlike the running and idle strings, idle and down rows here carry their
					// real numbers rather than "-".
					String queueDetailDDStr = node1 + 
							fieldSep + vhost + fieldSep + queueName + fieldSep + queueState
							+ fieldSep + queueMem + fieldSep + totalMessage + 
							fieldSep + readyMessage + fieldSep + uAckMsg + fieldSep +
							queuePublishDelta + fieldSep + queuePublishConfirmDelta +
							fieldSep + queueDeliverNoAckDelta + fieldSep +  queueDeliverAckDelta + 
							fieldSep + queueRedeliverDelta + fieldSep + queueGetNoAckDelta +
							fieldSep + queueGetAckDelta + fieldSep +  queueGetDelta + 
							fieldSep + queueReturnDelta + fieldSep +  queueDiskReadDelta +
							fieldSep + queueDiskWriteDelta;

					if (sortedDDHash.containsKey(key)) {

						ArrayList dDArrayList = (ArrayList) sortedDDHash.get(key);
						dDArrayList.add(queueDetailDDStr);
						sortedDDHash.put(key, dDArrayList);
					} else {

						ArrayList dDArrayList = new ArrayList();
						dDArrayList.add(queueDetailDDStr);
						sortedDDHash.put(key, dDArrayList);

					}// end of else loop
				}// end of inner for loop

			}
		}

		return sortedDDHash;
	}

	//For each queue against the queue group from user input
	private String getQueuesGrouping(String queueNameStr) {
		
		// Returns null when there are no groups or no pattern matches; otherwise the first
		// matching group name.
		String methodName = "[getQueuesGrouping] : ";
		
		if((queueGroupsHT == null) || (queueGroupsHT.size() == 0 )) {
			return null;
		}
		
		// Group order follows Hashtable enumeration, so a queue matching patterns of two groups
		// goes to whichever group comes first.
		Enumeration qGroups = queueGroupsHT.keys();
		
		while(qGroups.hasMoreElements()) {
			
			String qGroup = (String)qGroups.nextElement();
			
			printOut(methodName + "queueGroup " + qGroup);
			
		ArrayList queuesList = (ArrayList)queueGroupsHT.get(qGroup);
		
		printOut(methodName + "queuesList " + queuesList);
		
		String queueName = null;
		
		for(int i = 0; i < queuesList.size() ; i++) {
			
			queueName = (String)queuesList.get(i);
			
			printOut(methodName + "queuePattern " + queueName);
			printOut(methodName + "queueName " + queueNameStr);
			printOut(methodName + "check match " + EgUtilities.isMatch(queueNameStr, queueName));
			// Matching is done by EgUtilities.isMatch against the bare queue name, with the
			// group's pattern as the second argument.
			if(EgUtilities.isMatch(queueNameStr, queueName)) {
				
				return qGroup;
			}
		}


		}//end of while loop
		
		return null;
		
	}
	
	/**
	 * Runs two debug polls ten seconds apart: the first sets the baseline and the second computes
	 * deltas, printing results instead of reporting them.
	 */
	public static void main(String[] args) {

		RabMQQueSumTest bcbGetTest = new RabMQQueSumTest(args);

		for (int i = 0; i < 2; i++) {
			try {

				Hashtable h = new Hashtable();
				// An empty Hashtable is enough because debugComputeMeasures does not read its
				// argument.
				bcbGetTest.debugComputeMeasures(h, true);
				Thread.sleep(10000);

			} catch (Exception ex) {

			}
		}
	}

}
