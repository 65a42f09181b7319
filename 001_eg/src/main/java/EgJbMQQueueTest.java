/*
 * Polls WildFly messaging statistics and reports one row of ten values per queue. computeMeasures
 * resolves the URI list once, fetches each URI and passes its JSON with a deployment or
 * subdeployment label to ProcessingJson. For each queue, ProcessingJson reads its counters,
 * derives a delivered count, converts added and delivered messages into per-poll deltas using
 * prevMeasure, computes an add rate and hands the row to addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

//@description - This class collect queue level messaging info of WildFly application server.
public class EgJbMQQueueTest extends EgJbBase {
	/**
	 * Baselines keyed by "addedMsg" or "deliveredMsg" plus the queue name, holding the last raw
	 * total as a String between polls.
	 */
	Hashtable prevMeasure = new Hashtable();
	boolean isfirstTime = true;
	String server_type_name = null;
	String uri = null;
	ArrayList uris = new ArrayList();
	String deploymentType = null;

	// Constructor
	public EgJbMQQueueTest(String[] paramArgs) {
		super(paramArgs, true);
		// Must equal the ten values ProcessingJson adds per queue row.
		setMeasureCount(10);
		isNewDynamicInfoTest = true;
	}

	// Method - Reads the JSON of every configured URI and reports its measures
	public void computeMeasures(Hashtable hashtable) {
		int i = 0;
		// An exception from the lookup or from a fetch is printed and ends this poll, so the
		// remaining URIs are not fetched until the next call.
		try {
			if (isfirstTime) {
				Hashtable wildUrl = getWildFlyURIAndServerType();
				uri = (String) wildUrl.get("URI");
				server_type_name = (String) wildUrl.get("ServerType");
				isfirstTime = false;

				if (uri != null) {
					uris = myTokenizer(uri, "#~#");
				}

			}

			if ((server_type_name != null) && server_type_name.equals("WildFly")) {
				i = 1;
			}
			if (uri != null) {
				i = 1;
				if ((uris != null) && (uris.size() > 0)) {
					// The first URI holds the deployments, the following ones the subdeployments
					for (int k = 0; k < uris.size(); k++) {
						String data = getDataFromUrlConnection(uris.get(k)
								.toString());
						if (i != 0) {
							deploymentType = "deployment";
							i = 0;
						} else {
							deploymentType = "subdeployment";
						}
						ProcessingJson(data, deploymentType);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	// Method - This method processes the JSON string of the queues of each deployment
	public void ProcessingJson(String json, String type) {
		// These stay -5.0 and only fill their row positions; nothing from the response is read
		// into them.
		double unset1 = -5.0D;
		double unset2 = -5.0D;
		double unset3 = -5.0D;
		double unset4 = -5.0D;
		double unset5 = -5.0D;
		double unset6 = -5.0D;
		double unset7 = -5.0D;
		double unset8 = -5.0D;
		double unset9 = -5.0D;
		try {
			if ((json != null) && (json.length() > 0)) {
				JSONArray array = (JSONArray) JSONValue.parse(json);
				for (Iterator iterator = array.iterator(); iterator.hasNext();) {
					double unset10 = -5.0D;
					double addedCount = -5.0D;
					double scheduledCount = -5.0D;
					double messageCount = -5.0D;
					double unset11 = -5.0D;
					double deliveredCount = -5.0D;
					double unset12 = -5.0D;
					double consumerCount = -5.0D;
					unset12 = -5.0D;
					JSONObject entry = (JSONObject) iterator.next();
					if (entry == null) {
						continue;
					}

					JSONObject result = (JSONObject) entry.get("result");
					if (result == null) {
						continue;
					}

					// Example row key: "subdeployment:jms.queue.orders".
					String queueName = type + ":"
							+ (String) result.get("queue-address");
					if ((queueName == null) || (queueName.length() == 0)) {
						continue;
					}
					result.get("delivering-count");

					Object messageCountValue = result.get("message-count");
					Object addedValue = result.get("messages-added");
					Object scheduledValue = result.get("scheduled-count");
					Object consumerValue = result.get("consumer-count");
					if (consumerValue != null) {
						consumerCount = convertDouble(consumerValue.toString());
					}
					if (messageCountValue != null) {
						messageCount = convertDouble(messageCountValue.toString());
					}
					if (addedValue != null) {
						addedCount = convertDouble(addedValue.toString());
					}
					if (scheduledValue != null) {
						scheduledCount = convertDouble(scheduledValue.toString());
					}

					// Delivered is derived, not read. For example, added 500, in queue 40 and
					// scheduled 10 give 450. If added is below the queue count, it stays -5.0.
					if (addedCount >= messageCount) {
						deliveredCount = addedCount - (messageCount + scheduledCount);
					}

					// Added and delivered messages are reported as the change since the previous poll
					double currentAdded = addedCount;
					if ((this.prevMeasure != null)
							&& (this.prevMeasure.containsKey(new StringBuffer()
									.append("addedMsg").append(queueName).toString()))) {
						String storedAdded = (String) this.prevMeasure.get(new StringBuffer()
								.append("addedMsg").append(queueName).toString());
						if ((storedAdded != null) && (storedAdded.length() > 0)) {
							double previousValue = convertDouble(storedAdded);
							if (currentAdded >= previousValue) {
								addedCount = currentAdded - previousValue;
							}
							this.prevMeasure.put(new StringBuffer().append("addedMsg").append(queueName)
									.toString(), String.valueOf(currentAdded));
						}

					} else {
						addedCount = -5.0D;
						this.prevMeasure.put(new StringBuffer().append("addedMsg").append(queueName)
								.toString(), String.valueOf(currentAdded));
					}

					double currentDelivered = deliveredCount;
					if ((this.prevMeasure != null)
							&& (this.prevMeasure.containsKey(new StringBuffer().append("deliveredMsg")
									.append(queueName).toString()))) {
						String storedDelivered = (String) this.prevMeasure.get(new StringBuffer()
								.append("deliveredMsg").append(queueName).toString());
						if ((storedDelivered != null) && (storedDelivered.length() > 0)) {
							double previousValue = convertDouble(storedDelivered);
							if (currentDelivered >= previousValue) {
								deliveredCount = currentDelivered - previousValue;
							}
							this.prevMeasure.put(new StringBuffer().append("deliveredMsg").append(queueName)
									.toString(), String.valueOf(currentDelivered));
						}

					} else {
						this.prevMeasure.put(new StringBuffer().append("deliveredMsg").append(queueName)
								.toString(), String.valueOf(currentDelivered));
					}

					// Rate is the added delta divided by the inherited timeSinceLastTest, e.g. 30
					// over 60 gives 0.5. It stays 0.0 when the delta is negative, including the
					// -5.0 of a first sighting.
					double addRate = 0.0D;
					if (addedCount >= 0.0D) {
						addRate = addedCount / this.timeSinceLastTest;
					}
					// Row positions define the measures and must stay in this order: queue count
					// second, delivered fourth, scheduled fifth, added sixth, consumers eighth and
					// rate tenth.
					ArrayList measures = new ArrayList();
					measures.add(new Double(unset10));
					measures.add(new Double(messageCount));
					measures.add(new Double(unset9));
					measures.add(new Double(deliveredCount));
					measures.add(new Double(scheduledCount));
					measures.add(new Double(addedCount));
					measures.add(new Double(unset6));
					measures.add(new Double(consumerCount));
					measures.add(new Double(unset8));
					measures.add(new Double(addRate));
					addNewMeasure(queueName, measures);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Method - This method convert string to double
	public double convertDouble(String value) {
		// Parse failures, including a null argument, yield -5.0, e.g. "abc" gives -5.0.
		double d = -5.0D;
		try {
			d = Double.parseDouble(value);
		} catch (Exception e) {
			d = -5.0D;
		}
		return d;
	}

	/**
	 * Runs a single poll using the command-line arguments.
	 */
	public static void main(String[] args) {
		EgJbMQQueueTest test = new EgJbMQQueueTest(args);
		Hashtable x = new Hashtable();
		test.computeMeasures(x);
	}
}
