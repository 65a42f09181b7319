/*
 * Collects per-queue statistics from an HTTP or HTTPS endpoint, queried with module SIBQueue plus
 * host, connector port, server, node and credentials, and turns each queue's line into 15
 * measures. computeMeasures calls returnMeasures, which opens the connection, hands it to a
 * ConnectionThread and waits on it through checkForTimeout, returning the response lines or null.
 * Each line is split into a key before the first colon and a comma list of counters after it. The
 * lastMeasure table holds the previous raw list per key, so every sample except a key's first is
 * reported as current values, deltas and rates against it. An empty or failed fetch clears that
 * table, so the next sample only lays down new baselines.
 */
import com.eg.EgURLEncoder;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.net.ssl.SSLSocketFactory;

import compat.misc.BASE64Encoder;

public class WASSIBQueueTest extends GenericTest {

	/**
	 * Matches the 15 values that computeMeasures adds for each key.
	 */
	private static final int WAS_SIB_QUEUE_MEASURE_COUNT = 15;

	private String uri = "egurkha/egurkha/EgWebSphere";
	private String webServerPort = "80";
	private String url = "";
	private String connectorport = "none";
	private String user = "none";
	private String password = "none";
	private String serverHostName = null;
	private String serverName = null;
	private String nodeName = null;
	private String ssl = null;
	public boolean isSsl = false;

	/**
	 * Maps each key from a response line to the raw comma list from the previous sample that had
	 * 11 values, used as the baseline for deltas.
	 */
	private Hashtable lastMeasure = new Hashtable();

	public WASSIBQueueTest(String args[]) {
		super(args);
		setMeasureCount(WAS_SIB_QUEUE_MEASURE_COUNT);
		webServerPort = getValueForParam("appport");
		serverHostName = getValueForParam("serverhostname");
		nodeName = getValueForParam("nodename");
		serverName = getValueForParam("servername");
		connectorport = getValueForParam("connectorport");
		user = getValueForParam("user");
		password = getValueForParam("password");
		ssl = getValueForParam("ssl");
		// Only a value equal to "true" in any case selects HTTPS. A null or any other value falls
		// back to plain HTTP.
		if (ssl != null && "true".equalsIgnoreCase(ssl)) {
			url = "https://";
			isSsl = true;
		} else {
			url = "http://";
		}

		// These values go straight into the query string, so they are URL-encoded once here rather
		// than on every poll.
		nodeName = URLEncoder.encode(nodeName);
		serverHostName = URLEncoder.encode(serverHostName);
		serverName = URLEncoder.encode(serverName);
		user = URLEncoder.encode(user);
		// The password is held as EgCrypt.encrypt returns it and is passed to EgCrypt.decrypt
		// before the Basic header is built.
		password = EgCrypt.encrypt(password, true);

	}

	public static void main(String[] args) {
		int count = 0;
		WASSIBQueueTest wasSIBQueueTest = new WASSIBQueueTest(args);
		// The pre-increment runs computeMeasures four times, for count 1 to 4, with a five-second
		// pause after each run.
		while (++count < 5) {
			wasSIBQueueTest.computeMeasures(new Hashtable());
			try {
				Thread.sleep(5 * 1000);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}
	}

	public void computeMeasures(Hashtable h) {
		ArrayList arList = returnMeasures();
		if (arList != null && arList.size() != 0) {
			for (int i = 0; i < arList.size(); i++) {
				ArrayList a = new ArrayList();
				String line = (String) arList.get(i);
				if (line != null && line.length() > 0) {
					StringTokenizer st = new StringTokenizer(line, ":");
					if (st.countTokens() >= 2) {
						String info = st.nextToken();
						System.out.println("info :" + info);
						String measure = st.nextToken();
						System.out.println("Measure :" + measure);
						// When there is no stored baseline for this key, the else branch records
						// the sample and reports nothing for it.
						String st1Str = (String) lastMeasure.get(info);
						if (st1Str != null && st1Str.length() > 0) {
							StringTokenizer st2 = new StringTokenizer(measure,
									",");
							System.out.println("st count :" + st2.countTokens());
							StringTokenizer st1 = new StringTokenizer(st1Str,
									",");
							System.out.println("st1 count :"
									+ st1.countTokens());
							try {
								// values that cannot be computed are reported as -5
								if (st2.countTokens() == 11
										&& st1.countTokens() == 11) {
									double threadPoolSize = Double
											.parseDouble(st2.nextToken());
									double threadPoolSize1 = Double
											.parseDouble(st1.nextToken());
									double threadPoolSizeFinal = threadPoolSize;

									double threadPoolQueueSize = Double
											.parseDouble(st2.nextToken());
									double threadPoolQueueSize1 = Double
											.parseDouble(st1.nextToken());
									double threadPoolQueueSizeFinal = threadPoolQueueSize;

									double NumOfSenderList = Double
											.parseDouble(st2.nextToken());
									double NumOfSenderList1 = Double
											.parseDouble(st1.nextToken());
									double NumOfSenderListFinal = NumOfSenderList;

									double DurableHardenedCount = Double
											.parseDouble(st2.nextToken());
									double DurableHardenedCount1 = Double
											.parseDouble(st1.nextToken());
									// A counter delta is -5 when either value is negative or the
									// counter went down. For example, 120 against a previous 100
									// gives 20, but 90 against 100 gives -5.
									double DurableHardenedCountDiff = ((DurableHardenedCount >= 0)
											&& (DurableHardenedCount1 >= 0) && (DurableHardenedCount
											- DurableHardenedCount1 >= 0)) ? DurableHardenedCount
											- DurableHardenedCount1
											: (double) -5;
									// The rate stays -5 unless the delta is valid. A delta of 20
									// over a timeSinceLastTest of 10 gives a rate of 2.
									double DurableHardenedCountRate = (double) -5;
									if (DurableHardenedCountDiff >= 0) {
										DurableHardenedCountRate = (DurableHardenedCountDiff / timeSinceLastTest);
									}

									double NumOfResourceNode = Double
											.parseDouble(st2.nextToken());
									double NumOfResourceNode1 = Double
											.parseDouble(st1.nextToken());
									double NumOfResourceNodeFinal = NumOfResourceNode;

									double NumOfPuts = Double
											.parseDouble(st2.nextToken());
									double NumOfPuts1 = Double
											.parseDouble(st1.nextToken());

									double NumOfPutsDiff = ((NumOfPuts >= 0)
											&& (NumOfPuts1 >= 0) && (NumOfPuts
											- NumOfPuts1 >= 0)) ? NumOfPuts
											- NumOfPuts1 : (double) -5;
									double NumOfPutsRate = (double) -5;
									if (NumOfPutsDiff >= 0) {
										NumOfPutsRate = (NumOfPutsDiff / timeSinceLastTest);
									}

									double CreatedMessages = Double
											.parseDouble(st2.nextToken());
									double CreatedMessages1 = Double
											.parseDouble(st1.nextToken());

									double CreatedMessagesDiff = ((CreatedMessages >= 0)
											&& (CreatedMessages1 >= 0) && (CreatedMessages
											- CreatedMessages1 >= 0)) ? CreatedMessages
											- CreatedMessages1
											: (double) -5;
									double CreatedMessagesRate = (double) -5;
									if (CreatedMessagesDiff >= 0) {
										CreatedMessagesRate = (CreatedMessagesDiff / timeSinceLastTest);
									}

									double HardenedMessages = Double
											.parseDouble(st2.nextToken());
									double HardenedMessages1 = Double
											.parseDouble(st1.nextToken());

									double HardenedMessagesDiff = ((HardenedMessages >= 0)
											&& (HardenedMessages1 >= 0) && (HardenedMessages
											- HardenedMessages1 >= 0)) ? HardenedMessages
											- HardenedMessages1
											: (double) -5;
									double HardenedMessagesRate = (double) -5;
									if (HardenedMessagesDiff >= 0) {
										HardenedMessagesRate = (HardenedMessagesDiff / timeSinceLastTest);
									}

									double SentMessages = Double
											.parseDouble(st2.nextToken());
									double SentMessages1 = Double
											.parseDouble(st1.nextToken());

									// Sent and read messages are reported as deltas only, with no
									// rate.
									double SentMessagesDiff = ((SentMessages >= 0)
											&& (SentMessages1 >= 0) && (SentMessages
											- SentMessages1 >= 0)) ? SentMessages
											- SentMessages1
											: (double) -5;

									double ReadMessages = Double
											.parseDouble(st2.nextToken());
									double ReadMessages1 = Double
											.parseDouble(st1.nextToken());

									double ReadMessagesDiff = ((ReadMessages >= 0)
											&& (ReadMessages1 >= 0) && (ReadMessages
											- ReadMessages1 >= 0)) ? ReadMessages
											- ReadMessages1
											: (double) -5;

									double SQICValue = Double
											.parseDouble(st2.nextToken());
									double SQICValue1 = Double
											.parseDouble(st1.nextToken());

									// The eleventh value gets the same delta rule as the counters:
									// the increase since the last sample, or -5.
									double SQIC = ((SQICValue >= 0)
											&& (SQICValue1 >= 0) && (SQICValue
											- SQICValue1 >= 0)) ? SQICValue
											- SQICValue1
											: (double) -5;

									// The order of these 15 adds fixes the measure positions:
									// three current values, two pairs of durable delta and rate
									// and of resource count and puts delta, then puts rate,
									// created and hardened delta/rate pairs, sent delta, read
									// delta and the eleventh-value delta.
									a.add((new Double(threadPoolSizeFinal)));
									a.add((new Double(
											threadPoolQueueSizeFinal)));
									a.add((new Double(NumOfSenderListFinal)));
									a.add((new Double(DurableHardenedCountDiff)));
									a.add((new Double(
											DurableHardenedCountRate)));
									a.add((new Double(
											NumOfResourceNodeFinal)));
									a.add((new Double(NumOfPutsDiff)));
									a.add((new Double(NumOfPutsRate)));
									a.add((new Double(CreatedMessagesDiff)));
									a.add((new Double(CreatedMessagesRate)));
									a.add((new Double(HardenedMessagesDiff)));
									a.add((new Double(HardenedMessagesRate)));
									a.add((new Double(SentMessagesDiff)));
									a.add((new Double(ReadMessagesDiff)));
									a.add((new Double(SQIC)));
									System.out.println("Info :" + info
											+ "Measure ArrayList :" + a);
									addNewMeasure(info, a);
									// The raw string is stored, not the parsed numbers, so the
									// next sample is parsed against it again.
									lastMeasure.put(info, measure);
								}
							} catch (Exception e) {
								System.out.println("Exception line is " + line);
								e.printStackTrace();

							}
						} else {
							addNewMeasure(null);
							lastMeasure.put(info, measure);

						}

					} else {
						System.out.println("Error in "
								+ "WASSIBQueueTest for line " + line + " for "
								+ targetHost + " " + this.portNo);
					}
				}
			}
		} else {
			// Reports an empty sample and drops all baselines, so after an outage the next good
			// poll only records new starting values.
			addNewMeasure(null);
			lastMeasure = new Hashtable();
		}

	}

	private ArrayList returnMeasures() {

		HttpURLConnection con = null;
		URL u = null;

		ArrayList<String> returnPoolSize = new ArrayList();

		// The endpoint is reached on the appport port of the monitored target host, not on the
		// connector port.
		String hostAndPort = url + targetHost + ":" + webServerPort;
		String measureUrl = null;

		try {
			// Only the password is encoded here. The other parameters were encoded in the
			// constructor. If encoding fails, measureUrl stays null and the URL construction below
			// fails into the catch.
			measureUrl = hostAndPort + "/" + uri + "?module=" + "SIBQueue"
					+ "&hostname=" + serverHostName + "&connectorport="
					+ connectorport + "&user=" + user + "&password="
					+ EgURLEncoder.encode(password, "UTF-8") + "&server="
					+ serverName + "&nodename=" + nodeName;

		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
		}

		System.out.println("Measure url = " + maskPassword(measureUrl));

		if (isSsl) {
			// Registers the com.sun.net.ssl provider and points java.protocol.handler.pkgs at its
			// package on every HTTPS poll, so the https URL below opens through that handler.
			Security.addProvider(new Provider());
			System.setProperty("java.protocol.handler.pkgs",
					"com.sun.net.ssl.internal.www.protocol");
			SSLSocketFactory sslFact = (SSLSocketFactory) SSLSocketFactory
					.getDefault();
			try {
				u = new URL(measureUrl);
				con = (HttpURLConnection) u.openConnection(); // Using Https
				// The literal "none" for user means no credentials. The user is decoded back from
				// its query-string form before joining it with the password for Basic
				// authentication.
				if (user != null && !user.equalsIgnoreCase("none")) {
					String userPassword = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
					String encoding = new BASE64Encoder()
							.encode(userPassword.getBytes());
					con.setRequestProperty("Authorization", "Basic " + encoding);
				}

				// The same timeout bounds both the connect and the wait for the reading thread in
				// checkForTimeout.
				con.setConnectTimeout((int) timeout);
				con.connect();
				ConnectionThread conThread = new ConnectionThread(con, false);
				boolean timedout = false;
				ArrayList returnVal = null;
				int resCode = 0;
				// Despite the name, timedout is true when the thread finished within the timeout.
				// Only then are its status code and data read.
				timedout = checkForTimeout(conThread);
				if (timedout) {
					resCode = conThread.code;
					returnVal = conThread.data;
				}
				conThread = null;

				con.disconnect();
				con = null;
				// Null is returned when the thread did not finish, when the status is anything but
				// 200, or when there are no lines. computeMeasures treats all three as an empty
				// sample.
				if (!timedout) {
					return null;
				}
				if (resCode != 200){
					return null;
				}

				if (returnVal != null && returnVal.size() != 0) {
					for (int y = 0; y < returnVal.size(); y++) {
						// skip duplicate lines
						if (!returnPoolSize
								.contains((String) returnVal.get(y))) {

							returnPoolSize.add((String) returnVal.get(y));
						}
					}

					return returnPoolSize;
				}

				else {
					return null;
				}

			} catch (Exception e) {
				if (con != null) {
					con.disconnect();
				}
				e.printStackTrace();
				System.out.println("WASSIBQueueTest Error " + e.toString()
						+ " " + maskPassword(u.toString()));
				return null;
			}
		} else { // NO https
			try {
				u = new URL(measureUrl);
				con = (HttpURLConnection) u.openConnection();
				
				if (user != null && !user.equalsIgnoreCase("none")) {
					String userPassword = URLDecoder.decode(user) + ":"
							+ EgCrypt.decrypt(password);
					String encoding = new BASE64Encoder()
							.encode(userPassword.getBytes());
					con.setRequestProperty("Authorization", "Basic " + encoding);
				}
				con.setConnectTimeout((int) timeout);
				con.connect();
				ConnectionThread conThread = new ConnectionThread(con, false);
				boolean timedout = false;
				ArrayList returnVal = null;
				int resCode = 0;
				timedout = checkForTimeout(conThread);
				if (timedout) {
					resCode = conThread.code;
					returnVal = conThread.data;
				}
				conThread = null;

				con.disconnect();
				con = null;
				if (!timedout) {
					return null;
				}
				if (resCode != 200){
					return null;
				}

				// Unlike the HTTPS branch, lines are kept as returned, duplicates included.
				if (returnVal != null && returnVal.size() != 0) {
					for (int y = 0; y < returnVal.size(); y++) {
						returnPoolSize.add((String) returnVal.get(y));
					}
					return returnPoolSize;
				}

				else {
					return null;
				}

			} catch (Exception e) {
				if (con != null) {
					con.disconnect();

				}

				e.printStackTrace();
				System.out.println("WASSIBQueueTest Error " + e.toString()
						+ " " + maskPassword(u.toString()));
				return null;

			}

		}

	}

	// Hides the password parameter before a URL is printed
	private String maskPassword(String measureUrl) {
		// The pattern stops at the next ampersand, so "a=1&password=xy&b=2" prints as
		// "a=1&password=****&b=2".
		return measureUrl == null ? null : measureUrl.replaceAll("password=[^&]*", "password=****");
	}

	/**
	 * Returns true as soon as the thread's done flag is seen. If the total waited reaches timeout
	 * first, it interrupts and stops the thread and returns false.
	 */
	private boolean checkForTimeout(ConnectionThread conThread) {

		// Wait for timeout period or until the data is obtained

		long timeOfRequest = 0;
		long timeForDelay = 250;
		long timeToDelay;

		do {
			// The poll uses a 250 ms step. The wait time is counted by adding the nominal steps,
			// not measured from the clock.
			suspendForPeriod(timeForDelay);
			if (conThread.done)
				return true;
			// else, continue to wait
			timeOfRequest += timeForDelay;
			if (timeOfRequest >= timeout) { // Time's up! Killing the thread
				conThread.interrupt();
				conThread.currentThread();
				Thread.yield();
				conThread.stop();
				return false;
			}
			// The last step is cut down to what remains. With a timeout of 600, the steps are 250,
			// 250 and 100, and the flag is checked after each of them.
			timeToDelay = timeout - timeOfRequest;
			timeForDelay = (timeToDelay < timeForDelay) ? timeToDelay
					: timeForDelay;
		} while (timeForDelay > 0);

		conThread.interrupt();
		conThread.currentThread();
		Thread.yield();
		conThread.stop();
		return false;

	}

	public String round(double amount, int decimalPlaces) {
		String strOut = "";
		double adj;
		long base; // used in .toString to avoid rounding to 10^20 from scientific notation
		// With zero or negative places, the value is rounded half away from zero to an int, so 2.5
		// gives "3" and -2.5 gives "-3".
		if (decimalPlaces <= 0)
			return "" + (int) ((amount > 0.0) ? (amount + 0.5) : (amount - 0.5));
		// The sign is written separately, so the digit-building below only ever sees a
		// non-negative amount.
		if (amount < 0.0) {
			strOut += "-";
			amount = -amount;
		}

		// Adds half a unit in the last kept place, so plain truncation below rounds. For 3.14159
		// at 2 places, adj becomes 3.14659.
		adj = amount + (0.5 * Math.pow(10.0, -decimalPlaces));

		// The integer part is appended and removed, leaving only the fraction: "3" and 0.14659 in
		// the example.
		if (adj >= 1) {
			base = (long) adj;
			strOut += base;
			adj -= base;
		} else {
			strOut += "0";
		}
		if (adj > 0.0) {
			// Adding 1.0 keeps leading zeros: 1.14659 times 100 truncates to 114, and dropping the
			// first digit gives ".14". For 2.0712, this gives 107, which becomes ".07".
			base = (long) ((adj + 1.0) * Math.pow(10.0, decimalPlaces));
			strOut += "." + ("" + base).substring(1);
		}

		return strOut;
	}

	private void suspendForPeriod(long timerDuration) {
		// Pauses the current thread for the given time
		long endTime = System.currentTimeMillis() + timerDuration;
		// If a sleep ends early or throws, the loop sleeps again for whatever is left until the
		// fixed end time, so the total pause is at least the requested duration.
		while (timerDuration > 0) {
			try {
				Thread.sleep(timerDuration);
			} catch (Exception e) {
				System.out.println(e);
			}
			timerDuration = endTime - System.currentTimeMillis();
		}

	}

}
