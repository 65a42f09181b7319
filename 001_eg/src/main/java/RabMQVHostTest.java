/*
 * Polls the RabbitMQ "vhosts" JSON and reports 25 values for each virtual host. Three message
 * counts are passed on as they are, and eleven deltas and eleven rates come from the message_stats
 * counters compared with the previous poll. debugComputeMeasures fetches the response, falling
 * back to cluster nodes read from file when the configured host returns nothing. getRabbitMQvHost
 * turns the response into a table from vhost name to 14 raw values, and the loop pairs each entry
 * with the same name in prevMeasureHash. That table is the only state kept between polls, so a
 * vhost needs two polls in a row before it has rates.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class RabMQVHostTest extends RabbitMQBase  {

	/**
	 * 25 = 3 counts + 11 rates + 11 totals, which is the size of every list built in
	 * debugComputeMeasures and of the default list of -5.0 values.
	 */
	private static final int MEASURE_COUNT = 25;
	/**
	 * Raw 14-value lists from the last poll whose loop finished without an exception, keyed by
	 * vhost name; rates and totals are deltas against these counters.
	 */
	private Hashtable prevMeasureHash = new Hashtable(); 
	protected Hashtable RabbitMQClusterDD = new Hashtable();
	
	/**
	 * The measure count is set right after construction so the default path below fills exactly 25
	 * slots.
	 */
	public RabMQVHostTest(String[] args) {
		super(args);
		this.setMeasureCount(MEASURE_COUNT);
	}

	/**
	 * Regular entry point; passes dryRun false so every vhost list is reported.
	 */
	public void computeMeasures( Hashtable params) {
		debugComputeMeasures( params,false);
	}
	
	/**
	 * With dryRun true the lists are built and printed but not passed to addNewMeasure.
	 * prevMeasureHash still advances, so repeated dry runs still produce rates.
	 */
	public void debugComputeMeasures( Hashtable params,boolean dryRun)
	{
		String callMethodName = "[debugComputeMeasures] : ";
		ArrayList measureData = null;
		Hashtable getMeasureDataHash = null;
		String method = "vhosts";
		String responseString = getJSONDataFromURL(method,rabbitMQHost,rabbitMQPort);
		printOut(callMethodName+"responseString "+responseString);

		if (  (responseString == null || responseString.trim().length() == 0) && isCluster) { 
			readClusterNodesFromFile();
			printOut(callMethodName+"Connection not established using "+rabbitMQHost+":"+rabbitMQPort);
			printOut("RabbitMQ list of node read from log files "+rabMQNodeList);
			for(int index=0;index< rabMQNodeList.size();index++){
				String node = (String) rabMQNodeList.get(index);
				// Host is the text between the last '@' and the last '#', and port is the text
				// after that '#'. Example: "rabbit@node1#15672" gives host "node1" and port
				// "15672".
				String host = node.substring(node.lastIndexOf("@")+1, node.lastIndexOf("#"));
				String port = node.substring(node.lastIndexOf("#")+1, node.length());
				printOut(callMethodName+"Trying connection for cluster using "+host+":"+port);
				// The fallback probes "vhosts" as well. The response that survives this loop is
				// then parsed by getRabbitMQvHost below.
				responseString = getJSONDataFromURL(method,host,port);
				if(responseString != null){
					// Saving the answering node as rabbitMQHost and rabbitMQPort makes the next
					// poll query it first. The loop stops at the first non-null response, even an
					// empty one, which the check below then rejects.
					rabbitMQHost = host;
					rabbitMQPort = port;
					break;
				}
				printOut(callMethodName+"Connection not established using "+host+":"+port);
			}
		}
		// Returning here reports nothing and leaves prevMeasureHash as it was.
		if (responseString == null || responseString.trim().length() == 0) {
			logMessage = callMethodName + "Response for method is null or empty ,Could not proceed further ,So test returning" ;
			printOut(logMessage,debug);
			putWarningMessageToLogfile(logMessage);
			logMessage = "";
			return;
		}

		getMeasureDataHash = getRabbitMQvHost(responseString);

		printOut(callMethodName + " Measure hashtable before adding measures "+getMeasureDataHash);
		printOut(callMethodName + " PrevHashtable measures "+prevMeasureHash);



		try {
			// Reached when parsing failed or the array held no vhosts. One unnamed list of
			// measureCount -5.0 values is reported, and prevMeasureHash is not replaced.
			if ( getMeasureDataHash == null || getMeasureDataHash.isEmpty() || getMeasureDataHash.size() == 0) {
				// add default values when the getMeasureDataHash is empty or null
				measureData  = new ArrayList();	
				for ( int i=0;i < measureCount ; i++ ) {
					measureData.add(new Double(-5.0));
				}
				addNewMeasure(measureData);

				logMessage = callMethodName+ "getMeasureDataHash is empty, passing default measures ";
				printOut(logMessage,debug);
				putWarningMessageToLogfile(logMessage);
				logMessage = "";

				return;
			} 
			Enumeration queue = getMeasureDataHash.keys();
			while( queue != null && queue.hasMoreElements()) {
				String name = (String) queue.nextElement();

				ArrayList list = (ArrayList)getMeasureDataHash.get(name);

				// Indices follow the order in which getRabbitMQvHost fills each list: 0-2 are
				// current counts and 3-13 are cumulative counters.
				double messages_ready = ((Double) list.get(0)).doubleValue();
				double messages_unacknowledged = ((Double) list.get(1)).doubleValue();
				double messages = ((Double) list.get(2)).doubleValue();
				double publish = ((Double) list.get(3)).doubleValue();
				double confirm = ((Double) list.get(4)).doubleValue();
				double deliver_no_ack = ((Double) list.get(5)).doubleValue();
				double deliver = ((Double) list.get(6)).doubleValue();
				double ack = ((Double) list.get(7)).doubleValue();
				double redeliver = ((Double) list.get(8)).doubleValue();
				double get_no_ack = ((Double) list.get(9)).doubleValue();
				double get = ((Double) list.get(10)).doubleValue();
				double returnUnroutable = ((Double) list.get(11)).doubleValue();
				double diskReads = ((Double) list.get(12)).doubleValue();
				double diskWrites = ((Double) list.get(13)).doubleValue();

				double prevPublish = 0;
				double prevConfirm = 0;
				double prevDeliver_no_ack = 0;
				double prevDeliver = 0;
				double prevAck = 0;
				double prevRedeliver = 0;
				double prevGet_no_ack = 0;
				double prevGet = 0;
				double prevReturnUnroutable = 0;
				double prevDiskReads = 0;
				double prevDiskWrites = 0;

				// -5.0 marks a value that could not be computed
				double publishRate = -5.0; 
				double confirmRate = -5.0; 
				double deliver_no_ackRate = -5.0; 
				double deliverRate = -5.0; 
				double ackRate = -5.0;
				double redeliverRate = -5.0;
				double get_no_ackRate = -5.0;
				double getRate = -5.0;
				double returnUnroutableRate = -5.0;
				double diskReadsRate = -5.0;
				double diskWritesRate = -5.0;

				double publishTotal = -5.0; 
				double confirmTotal = -5.0; 
				double deliver_no_ackTotal = -5.0; 
				double deliverTotal = -5.0; 
				double ackTotal = -5.0;
				double redeliverTotal = -5.0;
				double get_no_ackTotal = -5.0;
				double getTotal = -5.0;
				double returnUnroutableTotal = -5.0;
				double diskReadsTotal = -5.0;
				double diskWritesTotal = -5.0;


				// A vhost missing from the previous poll, as on the first poll or for a newly
				// created vhost, keeps every rate and total at -5.0.
				if ( prevMeasureHash != null && !prevMeasureHash.isEmpty() && prevMeasureHash.size() > 0  && prevMeasureHash.containsKey(name)) {
					//Calculate with prev hash

					ArrayList prevList = (ArrayList) prevMeasureHash.get(name);
					prevPublish = ((Double) prevList.get(3)).doubleValue();
					prevConfirm = ((Double) prevList.get(4)).doubleValue();
					prevDeliver_no_ack = ((Double) prevList.get(5)).doubleValue();
					prevDeliver = ((Double) prevList.get(6)).doubleValue();
					prevAck = ((Double) prevList.get(7)).doubleValue();
					prevRedeliver = ((Double) prevList.get(8)).doubleValue();
					prevGet_no_ack = ((Double) prevList.get(9)).doubleValue();
					prevGet = ((Double) prevList.get(10)).doubleValue();
					prevReturnUnroutable = ((Double) prevList.get(11)).doubleValue();
					prevDiskReads = ((Double) prevList.get(12)).doubleValue();
					prevDiskWrites = ((Double) prevList.get(13)).doubleValue();

					// Rates are divided by timeSinceLastTest, so a zero or negative interval
					// leaves them all at -5.0 rather than dividing by it.
					if(timeSinceLastTest > 0) {


						// Example: publish 150 with prevPublish 100 gives publishTotal 50, and
						// with timeSinceLastTest 10, publishRate 5.0. A counter below its previous
						// value, such as 80 after 100, leaves both the total and the rate at -5.0.
						if ( publish >= prevPublish ) {
							publishTotal = publish - prevPublish;
						}

						if ( confirm >= prevConfirm ) {
							confirmTotal = confirm - prevConfirm;
						}

						if ( deliver_no_ack >= prevDeliver_no_ack ) {
							deliver_no_ackTotal = deliver_no_ack - prevDeliver_no_ack;
						}

						if ( deliver >= prevDeliver ) {
							deliverTotal = deliver - prevDeliver;
						}

						if ( ack >= prevAck ) {
							ackTotal = ack - prevAck;
						}

						if ( redeliver >= prevRedeliver ) {
							redeliverTotal = redeliver - prevRedeliver;
						}
						if ( get_no_ack >= prevGet_no_ack ) {
							get_no_ackTotal = get_no_ack - prevGet_no_ack;
						}

						if ( get >= prevGet ) {
							getTotal = get - prevGet;
						}

						if ( returnUnroutable >= prevReturnUnroutable ) {
							returnUnroutableTotal = returnUnroutable - prevReturnUnroutable;
						}

						if ( diskReads >= prevDiskReads ) {
							diskReadsTotal = diskReads - prevDiskReads;
						}

						if ( diskWrites >= prevDiskWrites ) {
							diskWritesTotal = diskWrites - prevDiskWrites;
						}


						// A total still at -5.0 fails the >= 0 test, so the marker is kept as it
						// is and never divided.
						publishRate = publishTotal >= 0 ? publishTotal / timeSinceLastTest : -5.0;
						confirmRate = confirmTotal >= 0 ? confirmTotal / timeSinceLastTest : -5.0;
						deliver_no_ackRate = deliver_no_ackTotal >= 0 ? deliver_no_ackTotal /timeSinceLastTest : -5.0; 
						deliverRate = deliverTotal >= 0 ? deliverTotal /timeSinceLastTest : -5.0;  
						ackRate = ackTotal >= 0 ? ackTotal /timeSinceLastTest : -5.0;
						redeliverRate = redeliverTotal >= 0 ? redeliverTotal /timeSinceLastTest : -5.0;
						get_no_ackRate = get_no_ackTotal >= 0 ? get_no_ackTotal /timeSinceLastTest : -5.0;
						getRate = getTotal >= 0 ? getTotal /timeSinceLastTest : -5.0;
						returnUnroutableRate = returnUnroutableTotal >= 0 ? returnUnroutableTotal /timeSinceLastTest : -5.0;
						diskReadsRate = diskReadsTotal >= 0 ? diskReadsTotal /timeSinceLastTest : -5.0;
						diskWritesRate = diskWritesTotal >= 0 ? diskWritesTotal /timeSinceLastTest : -5.0;

					}
				}

				measureData = new ArrayList();

				// Only the rates pass through removeExpAndRound; the counts and totals are
				// reported exactly as computed.
				publishRate = removeExpAndRound(publishRate);
				confirmRate = removeExpAndRound(confirmRate);
				deliver_no_ackRate = removeExpAndRound(deliver_no_ackRate);
				deliverRate = removeExpAndRound(deliverRate);
				ackRate = removeExpAndRound(ackRate);
				redeliverRate = removeExpAndRound(redeliverRate);
				get_no_ackRate = removeExpAndRound(get_no_ackRate);
				getRate = removeExpAndRound(getRate);
				returnUnroutableRate = removeExpAndRound(returnUnroutableRate);
				diskReadsRate = removeExpAndRound(diskReadsRate);
				diskWritesRate = removeExpAndRound(diskWritesRate);

				// The order here fixes each measure's slot: counts at 0-2, rates at 3-13 and
				// totals at 14-24.
				measureData.add(new Double(messages_ready));
				measureData.add(new Double(messages_unacknowledged));
				measureData.add(new Double(messages));
				measureData.add(new Double(publishRate));
				measureData.add(new Double(confirmRate));
				measureData.add(new Double(deliver_no_ackRate));
				measureData.add(new Double(deliverRate));
				measureData.add(new Double(ackRate));
				measureData.add(new Double(redeliverRate));
				measureData.add(new Double(get_no_ackRate));
				measureData.add(new Double(getRate));
				measureData.add(new Double(returnUnroutableRate));
				measureData.add(new Double(diskReadsRate));
				measureData.add(new Double(diskWritesRate));
				
				measureData.add(new Double(publishTotal));
				measureData.add(new Double(confirmTotal));
				measureData.add(new Double(deliver_no_ackTotal));
				measureData.add(new Double(deliverTotal));
				measureData.add(new Double(ackTotal));
				measureData.add(new Double(redeliverTotal));
				measureData.add(new Double(get_no_ackTotal));
				measureData.add(new Double(getTotal));
				measureData.add(new Double(returnUnroutableTotal));
				measureData.add(new Double(diskReadsTotal));
				measureData.add(new Double(diskWritesTotal));

				printOut(callMethodName + " Measure adding Info : " +name+" measurelist : "+measureData);

				if(!dryRun) {
				addNewMeasure(name,measureData);
				}
			}
			
			// The whole table is replaced, so a vhost no longer reported drops out. An exception
			// earlier in the loop skips this line and keeps the old table.
			prevMeasureHash = getMeasureDataHash;

		} catch (Exception ee) {
			logMessage = callMethodName + "[Error in computeMeasures]" ;
			printOutStackTrace(logMessage,ee);
			logMessage = "";
			ee.printStackTrace();
		}

	}


	/**
	 * Returns null for blank input. Otherwise it returns a table from vhost name to 14 Doubles,
	 * which may be empty, or hold only the entries parsed before a failure.
	 */
	public Hashtable getRabbitMQvHost( String responseString) {
		if (responseString == null || responseString.trim().length() == 0) {
			return null;
		}
		Object obj = null;
		Hashtable output = new Hashtable();

		String logMessage2 = "[getRabbitMQvHost] :";

		JSONObject messageStatsJsonObject = null;
		double messagesReadyValue = 0;
		double messagesUnAckValue = 0;
		double messagesValue = 0;
		double publishValue = 0;
		double confirmValue = 0;
		double deliver_no_ackValue = 0;
		double deliverValue = 0;
		double ackValue = 0;
		double redeliverValue = 0;
		double get_no_ackValue = 0;
		double getValue = 0;
		double returnUnroutableValue = 0;
		double diskReadsValue = 0;
		double diskWritesValue = 0;

		try {

			JSONParser parser = new JSONParser();

			obj = parser.parse(responseString);

			// A response that is not a JSON array makes this cast throw; the catch then returns
			// the empty table, and the caller reports default values.
			JSONArray mainArr = (JSONArray) obj;

			printOut(logMessage2 + " API Result for Cluster overview : "+ mainArr ,debug);

			printOut("jsonObject "+mainArr.size());
			JSONObject jsonObject = null;
			for(int count=0;count<mainArr.size();count++){
				jsonObject = (JSONObject) mainArr.get(count);
				// The eleven counters are read from the nested message_stats object, while the
				// name and three message counts come from the vhost object itself.
				messageStatsJsonObject =getJSONObject(jsonObject,
						"message_stats");
				printOut("jsonObject "+jsonObject );
				printOut("messageJsonObject "+messageStatsJsonObject);
				String name = getValueFromJSONObject(jsonObject,
						"name");
				messagesReadyValue = stringToDouble(
						getValueFromJSONObject(jsonObject,"messages_ready"));
				messagesUnAckValue = stringToDouble(
						getValueFromJSONObject(jsonObject,"messages_unacknowledged"));
				messagesValue = stringToDouble(
						getValueFromJSONObject(jsonObject,"messages"));

				publishValue = stringToDouble(
						getValueFromJSONObject(messageStatsJsonObject,"publish"));
				confirmValue = stringToDouble(
						getValueFromJSONObject(messageStatsJsonObject,"confirm"));
				deliver_no_ackValue = stringToDouble(
						getValueFromJSONObject(messageStatsJsonObject,"deliver_no_ack"));
				deliverValue = stringToDouble(
						getValueFromJSONObject(messageStatsJsonObject,"deliver"));
				ackValue = stringToDouble(
						getValueFromJSONObject(messageStatsJsonObject,"ack"));
				redeliverValue = stringToDouble(
						getValueFromJSONObject(messageStatsJsonObject,"redeliver"));
				get_no_ackValue = stringToDouble(
						getValueFromJSONObject(messageStatsJsonObject,"get_no_ack"));
				getValue = stringToDouble(
						getValueFromJSONObject(messageStatsJsonObject,"get"));
				returnUnroutableValue = stringToDouble(
						getValueFromJSONObject(messageStatsJsonObject,"return_unroutable"));
				diskReadsValue = stringToDouble(
						getValueFromJSONObject(messageStatsJsonObject,"disk_reads"));
				diskWritesValue = stringToDouble(
						getValueFromJSONObject(messageStatsJsonObject,"disk_writes"));

				// A new list for each vhost keeps the entries apart; its index order must match
				// the reads at the top of the loop in debugComputeMeasures.
				ArrayList valuesFromJson = new ArrayList();
				valuesFromJson.add(new Double(messagesReadyValue));
				valuesFromJson.add(new Double(messagesUnAckValue));
				valuesFromJson.add(new Double(messagesValue));
				valuesFromJson.add(new Double(publishValue));
				valuesFromJson.add(new Double(confirmValue));
				valuesFromJson.add(new Double(deliver_no_ackValue));
				valuesFromJson.add(new Double(deliverValue));
				valuesFromJson.add(new Double(ackValue));
				valuesFromJson.add(new Double(redeliverValue));
				valuesFromJson.add(new Double(get_no_ackValue));
				valuesFromJson.add(new Double(getValue));
				valuesFromJson.add(new Double(returnUnroutableValue));
				valuesFromJson.add(new Double(diskReadsValue));
				valuesFromJson.add(new Double(diskWritesValue));
				// If two elements share a name, the later one replaces the earlier in the table.
				output.put(name,valuesFromJson);
				
			}

		} catch ( Exception ee  ) {
			// Entries put before the failing element stay in output and are returned with it.
			logMessage = logMessage2 + "Exception happened while  parsing the outputs :" ;
			printOutStackTrace(logMessage,ee);
			logMessage = "";
			ee.printStackTrace();
		}

		printOut(logMessage2+"  Output Hashtable :" +output);

		return (output);

	}


	/**
	 * Runs three dry-run polls one second apart. The first has no previous data, so all its rates
	 * are -5.0, while the next two can compute rates. An InterruptedException skips i++, so that
	 * round runs again.
	 */
	public static void main( String[] args) {
		RabMQVHostTest test = new RabMQVHostTest(args);
		int i = 0;

		while (i < 3) {
			try {
				test.debugComputeMeasures( new Hashtable(),true);
				if (i < 2) { Thread.sleep( 1000); }
				i++;
			} catch ( InterruptedException e) { e.printStackTrace(); }
		}
	}

}
