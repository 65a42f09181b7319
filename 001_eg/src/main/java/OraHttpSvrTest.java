/*
 * Turns one server home's cumulative request, connection, byte, error, POST and GET counters into
 * eight per-poll values. getMetrics returns nine values in the order of s_a_ohsMetrics.
 * getFinalMetrics compares them with the readings stored in ht_ohsServer_previous_metrics under
 * keys of the form homeDir plus ":" plus the counter name. Each comparison yields a per-second
 * rate over timeSinceLastTest, an average time per completed request, or -1 when no usable
 * baseline exists. Each counter's baseline is overwritten on every successful poll, and all
 * baselines are cleared when collection quietly fails.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class OraHttpSvrTest extends EgO9iASHttpServerTest {

	public OraHttpSvrTest(String[] test_args) {
		super(test_args);
		setMeasureCount(8);
		s_oraHomeDir =  getValueForParam("homeDir");
		System.out.println("s_oraHomeDir = " + s_oraHomeDir);
	}

	/**
	 * Computes the measures for this test
	 */
	public void computeMeasures(Hashtable ht) {
		ArrayList ohsServerData = getMetrics(s_oraHomeDir, "ohs_server", s_a_ohsMetrics, measurePeriod);
		// A null result with the error flag "false" removes every saved baseline and reports
		// nothing. The next successful poll therefore reports -1 for each delta-based value.
		if (ohsServerData == null && ((String) ht_errors.get(s_oraHomeDir)).equals("false")) {
			Enumeration enu = ht_ohsServer_previous_metrics.keys();
			while (enu.hasMoreElements())
				ht_ohsServer_previous_metrics.remove(enu.nextElement());
			return;
		}
		// Any other null result reports an error measure but keeps the baselines.
		if (ohsServerData != null)
			addNewMeasure(getFinalMetrics(ohsServerData));
		else
			addNewMeasure(null, true);
	}

	/**
	 * The output has eight entries in this order: average time per request, requests per second,
	 * raw connection.active, connections per second, KB per second, errors per second, POSTs per
	 * second and GETs per second.
	 */
	private ArrayList getFinalMetrics(ArrayList values) {
		ArrayList finalMetrics = new ArrayList();
		//don't subtract last time's values; just record them for current test's state
		if (!ht_ohsServer_previous_metrics.containsKey(s_oraHomeDir + ":" + "request.completed")) {
			finalMetrics.add(new Double(-1));
			//save the current request time
			ht_ohsServer_previous_metrics.put(s_oraHomeDir + ":request.time", new Double(((Double) values.get(8)).doubleValue()));
		} else { //compute alerting and reporting values
			//request time / # of requests
			//this is the avg response time

			double response = ((Double) values.get(1)).doubleValue() - ((Double) ht_ohsServer_previous_metrics.get(s_oraHomeDir + ":request.completed")).doubleValue();
			// With no requests completed since the last poll, the average time is reported as 0,
			// and the request.time baseline still moves forward.
			if (response == 0) {
				finalMetrics.add(new Double(0));
				ht_ohsServer_previous_metrics.put(s_oraHomeDir + ":request.time", new Double(((Double) values.get(8)).doubleValue()));
			} else {
				// Despite the names, previousTime holds the current request.time (index 8) and
				// presentTime holds the stored one.
				double previousTime = ((Double) values.get(8)).doubleValue();
				double presentTime = ((Double) ht_ohsServer_previous_metrics.get(s_oraHomeDir + ":request.time")).doubleValue();
				double difference = previousTime - presentTime;
				// A request.time that went backwards, or a completed count that dropped, reports
				// -1 and only re-bases the stored time.
				if ((difference < 0) || (response <= 0)) {
					finalMetrics.add(new Double(-1));
					ht_ohsServer_previous_metrics.put(s_oraHomeDir + ":request.time", new Double(previousTime));
				} else {
					// With completed requests going from 100 to 150 and request.time from 2000 to
					// 3000, the result is 1000 / 50 = 20.
					double avgResponse = difference / response;
					finalMetrics.add(new Double(avgResponse));
					ht_ohsServer_previous_metrics.put(s_oraHomeDir + ":request.time", new Double(previousTime));
				}
			}
		}

		// requests per second
		if (!ht_ohsServer_previous_metrics.containsKey(s_oraHomeDir + ":" + "request.completed")) {
			finalMetrics.add(new Double(-1));
			ht_ohsServer_previous_metrics.put(s_oraHomeDir + ":request.completed", new Double(((Double) values.get(1)).doubleValue()));
		} else {
			double currentTime = ((Double) values.get(1)).doubleValue();
			double presentTime = ((Double) ht_ohsServer_previous_metrics.get(s_oraHomeDir + ":request.completed")).doubleValue();
			double reqPerSec = -1;
			// A rate is computed only when timeSinceLastTest is positive; otherwise, or when the
			// counter went backwards, -1 is reported. Either way the current reading becomes the
			// new baseline.
			if (timeSinceLastTest > 0) reqPerSec = (currentTime - presentTime) / timeSinceLastTest;
			if (reqPerSec >= 0) {
				finalMetrics.add(new Double(reqPerSec));
				ht_ohsServer_previous_metrics.put(s_oraHomeDir + ":request.completed", new Double(((Double) values.get(1)).doubleValue()));
			} else {
				finalMetrics.add(new Double(-1));
				ht_ohsServer_previous_metrics.put(s_oraHomeDir + ":request.completed", new Double(((Double) values.get(1)).doubleValue()));
			}
		}

		// connection.active is reported as read, with no baseline and no rate.
		finalMetrics.add(new Double(((Double) values.get(2)).doubleValue()));

		// add the connection.completed

		if (!ht_ohsServer_previous_metrics.containsKey(s_oraHomeDir + ":" + "connection.completed")) {
			finalMetrics.add(new Double(-1));
			ht_ohsServer_previous_metrics.put(s_oraHomeDir + ":connection.completed", new Double(((Double) values.get(3)).doubleValue()));
		} else {
			double currentTime = ((Double) values.get(3)).doubleValue();
			double presentTime = ((Double) ht_ohsServer_previous_metrics.get(s_oraHomeDir + ":" + "connection.completed")).doubleValue();
			double connPerSecond = -1;
			if (timeSinceLastTest > 0) connPerSecond = (currentTime - presentTime) / timeSinceLastTest;
			if (connPerSecond >= 0) {
				finalMetrics.add(new Double(connPerSecond));
				ht_ohsServer_previous_metrics.put(s_oraHomeDir + ":connection.completed", new Double(((Double) values.get(3)).doubleValue()));
			} else {
				finalMetrics.add(new Double(-1));
				ht_ohsServer_previous_metrics.put(s_oraHomeDir + ":connection.completed", new Double(((Double) values.get(3)).doubleValue()));
			}
		}

		//convert to kBytes.
		double respSize = ((Double) values.get(4)).doubleValue();
		// The value is converted to KB before it is stored, so the saved baseline is in KB too.
		// For example, 2048000 bytes becomes 2000.
		respSize = respSize / 1024;

		if (!ht_ohsServer_previous_metrics.containsKey(s_oraHomeDir + ":" + "responseSize.value")) {
			finalMetrics.add(new Double(-1));
			ht_ohsServer_previous_metrics.put(s_oraHomeDir + ":responseSize.value", new Double(respSize));
		} else {
			double currentTime = respSize;
			double presentTime = ((Double) ht_ohsServer_previous_metrics.get(s_oraHomeDir + ":" + "responseSize.value")).doubleValue();
			double kbytesPerSecond = -1;
			// Going from 2000 KB to 2600 KB over 60 seconds gives 10 KB per second.
			if (timeSinceLastTest > 0) kbytesPerSecond = (currentTime - presentTime) / timeSinceLastTest;
			if (kbytesPerSecond >= 0) {
				finalMetrics.add(new Double(kbytesPerSecond));
				ht_ohsServer_previous_metrics.put(s_oraHomeDir + ":responseSize.value", new Double(respSize));
			} else {
				finalMetrics.add(new Double(-1));
				ht_ohsServer_previous_metrics.put(s_oraHomeDir + ":responseSize.value", new Double(respSize));
			}
		}

		if (!ht_ohsServer_previous_metrics.containsKey(s_oraHomeDir + ":" + "error.count")) {
			finalMetrics.add(new Double(-1));
			ht_ohsServer_previous_metrics.put(s_oraHomeDir + ":error.count", new Double(((Double) values.get(5)).doubleValue()));
		} else {
			double currentTime = ((Double) values.get(5)).doubleValue();
			double presentTime = ((Double) ht_ohsServer_previous_metrics.get(s_oraHomeDir + ":" + "error.count")).doubleValue();
			double errorsPerSecond = -1;
			// The error, POST and GET blocks below repeat the same rate pattern for indexes 5, 6
			// and 7. For example, GETs going from 500 to 800 over 60 seconds give 5 per second.
			if (timeSinceLastTest > 0) errorsPerSecond = (currentTime - presentTime) / timeSinceLastTest;
			if (errorsPerSecond >= 0) {
				finalMetrics.add(new Double(errorsPerSecond));
				ht_ohsServer_previous_metrics.put(s_oraHomeDir + ":error.count", new Double(((Double) values.get(5)).doubleValue()));
			} else {
				finalMetrics.add(new Double(-1));
				ht_ohsServer_previous_metrics.put(s_oraHomeDir + ":error.count", new Double(((Double) values.get(5)).doubleValue()));
			}
		}

		if (!ht_ohsServer_previous_metrics.containsKey(s_oraHomeDir + ":" + "post.count")) {
			finalMetrics.add(new Double(-1));
			ht_ohsServer_previous_metrics.put(s_oraHomeDir + ":post.count", new Double(((Double) values.get(6)).doubleValue()));
		} else {
			double currentTime = ((Double) values.get(6)).doubleValue();
			double presentTime = ((Double) ht_ohsServer_previous_metrics.get(s_oraHomeDir + ":" + "post.count")).doubleValue();
			double postsPerSecond = -1;
			if (timeSinceLastTest > 0) postsPerSecond = (currentTime - presentTime) / timeSinceLastTest;
			if (postsPerSecond >= 0) {
				finalMetrics.add(new Double(postsPerSecond));
				ht_ohsServer_previous_metrics.put(s_oraHomeDir + ":post.count", new Double(((Double) values.get(6)).doubleValue()));
			} else {
				finalMetrics.add(new Double(-1));
				ht_ohsServer_previous_metrics.put(s_oraHomeDir + ":post.count", new Double(((Double) values.get(6)).doubleValue()));
			}
		}

		if (!ht_ohsServer_previous_metrics.containsKey(s_oraHomeDir + ":" + "get.count")) {
			finalMetrics.add(new Double(-1));
			ht_ohsServer_previous_metrics.put(s_oraHomeDir + ":get.count", new Double(((Double) values.get(7)).doubleValue()));
		} else {
			double currentTime = ((Double) values.get(7)).doubleValue();
			double presentTime = ((Double) ht_ohsServer_previous_metrics.get(s_oraHomeDir + ":" + "get.count")).doubleValue();
			double getsPerSecond = -1;
			if (timeSinceLastTest > 0) getsPerSecond = (currentTime - presentTime) / timeSinceLastTest;
			if (getsPerSecond >= 0) {
				finalMetrics.add(new Double(getsPerSecond));
				ht_ohsServer_previous_metrics.put(s_oraHomeDir + ":get.count", new Double(((Double) values.get(7)).doubleValue()));
			} else {
				finalMetrics.add(new Double(-1));
				ht_ohsServer_previous_metrics.put(s_oraHomeDir + ":get.count", new Double(((Double) values.get(7)).doubleValue()));
			}
		}
		return finalMetrics;
	}
	//constants - used to index into ohsServer Array
	private Hashtable ht_ohsServer_previous_metrics = new Hashtable();
	/**
	 * The position of each name is the index that getFinalMetrics reads from values.
	 * request.active at 0 is fetched but never reported, and request.time at 8 is used only for
	 * the average time.
	 */
	private String[] s_a_ohsMetrics = {"request.active", "request.completed", "connection.active", "connection.completed", "responseSize.value", "error.count"
		, "post.count"
		, "get.count"
		, "request.time"};
	private String s_oraHomeDir;
}
