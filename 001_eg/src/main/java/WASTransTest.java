/*
 * Polls a monitoring web application over HTTP or HTTPS for transaction-module data and turns each
 * returned "key:v1,...,v7" line into seven measures for that key. The constructor reads the
 * connection parameters once, URL-encodes the names and stores the password through
 * EgCrypt.encrypt. Each computeMeasures call fetches lines through returnMeasures, which waits on
 * a ConnectionThread via checkForTimeout. It then compares every line with the one saved for the
 * same key in lastMeasure on the previous poll. A key's first sighting only seeds lastMeasure, so
 * its measures appear from the second poll onward.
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

public class WASTransTest extends GenericTest {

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
	 * Raw comma-separated value string from the previous poll, keyed by the text before the first
	 * colon; it is the baseline for the differences and is replaced only when a line is reported
	 * or seeded.
	 */
	private Hashtable lastMeasure = new Hashtable();

	public WASTransTest(String args[]) {
		super(args);
		setMeasureCount(7);

		webServerPort = getValueForParam("appport");
		serverHostName = getValueForParam("serverhostname");
		nodeName = getValueForParam("nodename");
		serverName = getValueForParam("servername");
		connectorport = getValueForParam("connectorport");
		user = getValueForParam("user");
		password = getValueForParam("password");
		ssl = getValueForParam("ssl");
		// Only the word "true", in any case, selects HTTPS; any other value, including null, gives
		// plain HTTP.
		if ("true".equalsIgnoreCase(ssl)) {
			url = "https://";
			isSsl = true;
		} else {
			url = "http://";
		}
		nodeName = URLEncoder.encode(nodeName);
		serverHostName = URLEncoder.encode(serverHostName);
		serverName = URLEncoder.encode(serverName);
		user = URLEncoder.encode(user);
		// From here on the password is held encrypted; returnMeasures sends this form,
		// URL-encoded, as a query parameter and decrypts it only to build the Basic Authorization
		// header.
		password = EgCrypt.encrypt(password, true);
	}

	public static void main(String args[]) {
	}

	/**
	 * Compute the measures for each poll. Measure values are kept per key
	 * and reported as the difference from the previous poll.
	 * 
	 * @param params
	 *            Hashtable
	 */
	public void computeMeasures(Hashtable params) {
		double rsessionCreateTime;
		double rsessionInvalidateTime;
		double rsessionActivateTime;
		double rsessionPErsistTime;
		double rsessionMaxAliveTime;
		double rsessionAvgAliveTime;

		double rTransCmtTime;
		double rTransCmtCount;

		ArrayList measureData = returnMeasures();
		// With no data at all, one null measure is reported and every baseline is dropped, so each
		// key goes through a seeding poll again once data returns.
		if ((measureData == null) || (measureData.size() == 0)) {
			addNewMeasure(null);
			lastMeasure = new Hashtable();
			return;
		}

		for (int i = 0; i < measureData.size(); i++) {
			ArrayList measureVector = new ArrayList();
			String result = ((String) measureData.get(i));
			if (result != null && result.length() > 0) {
				StringTokenizer st = new StringTokenizer(result, ":");
				// A line needs a key and a value separated by a colon; any text after a second
				// colon is ignored.
				if (st.countTokens() < 2) {
					System.out.println("Error in WASTransTest for line "
							+ result + " for " + targetHost + " " + portNo);
					continue;
				}
				String hashKeyId = st.nextToken();
				String value = st.nextToken();
				String last = (String) lastMeasure.get(hashKeyId);
				if (last != null && last.length() > 0) {
					st = new StringTokenizer(value, ",");
					StringTokenizer laststet = new StringTokenizer(last, ",");
					try {
						// Both the current and stored strings must hold exactly seven fields;
						// otherwise nothing is reported for the key and its old baseline stays in
						// place for the next poll.
						if (st.countTokens() == 7
								&& laststet.countTokens() == 7) {
							double currentValue = Double.parseDouble(st
									.nextToken());
							double lastValue = Double.parseDouble(laststet
									.nextToken());
							// The first five fields are treated as running totals: each measure is
							// current minus previous, and -5 marks a negative input or a total
							// that went down. Example: 120 now and 100 before give 20; 90 now and
							// 100 before give -5.
							if (currentValue < 0 || lastValue < 0
									|| currentValue - lastValue < 0)
								rsessionCreateTime = -5;
							else
								rsessionCreateTime = currentValue - lastValue;

							currentValue = Double.parseDouble(st.nextToken());
							lastValue = Double.parseDouble(laststet.nextToken());
							if (currentValue < 0 || lastValue < 0
									|| currentValue - lastValue < 0)
								rsessionInvalidateTime = -5;
							else
								rsessionInvalidateTime = currentValue
										- lastValue;

							currentValue = Double.parseDouble(st.nextToken());
							lastValue = Double.parseDouble(laststet.nextToken());
							if (currentValue < 0 || lastValue < 0
									|| currentValue - lastValue < 0)
								rsessionActivateTime = -5;
							else
								rsessionActivateTime = currentValue - lastValue;

							currentValue = Double.parseDouble(st.nextToken());
							lastValue = Double.parseDouble(laststet.nextToken());
							if (currentValue < 0 || lastValue < 0
									|| currentValue - lastValue < 0)
								rsessionPErsistTime = -5;
							else
								rsessionPErsistTime = currentValue - lastValue;

							currentValue = Double.parseDouble(st.nextToken());
							lastValue = Double.parseDouble(laststet.nextToken());
							if (currentValue < 0 || lastValue < 0
									|| currentValue - lastValue < 0)
								rsessionMaxAliveTime = -5;
							else
								rsessionMaxAliveTime = currentValue - lastValue;

							// Fields six and seven, the commit count and commit time, are used as
							// current values, not differences; the stored fields are read only to
							// keep both tokenizers in step.
							rTransCmtCount = Double.parseDouble(st.nextToken());
							lastValue = Double.parseDouble(laststet.nextToken());

							rTransCmtTime = Double.parseDouble(st.nextToken());
							lastValue = Double.parseDouble(laststet.nextToken());

							// Average commit time is time over count, then divided by 1000 and
							// rounded to four places: a count of 4 and a time of 2000 give 500,
							// reported as 0.5. A zero count or time gives 0.
							if (rTransCmtCount > 0.0D && rTransCmtTime > 0.0D)
								rTransCmtTime = (rTransCmtTime / rTransCmtCount);
							else
								rTransCmtTime = 0;
							if (rTransCmtTime > 0.0D)
								rTransCmtTime = Double.parseDouble(round(
										rTransCmtTime / 1000D, 4));
							// the above conversion is to second

							if (rsessionPErsistTime > 0
									&& timeSinceLastTest > 0)
								rsessionAvgAliveTime = rsessionPErsistTime
										/ timeSinceLastTest;
							else
								rsessionAvgAliveTime = -5;

							measureVector.add(new Double(rsessionCreateTime));
							measureVector.add(new Double(rsessionInvalidateTime));
							measureVector.add(new Double(rsessionActivateTime));
							measureVector.add(new Double(rsessionPErsistTime));
							measureVector.add(new Double(rsessionMaxAliveTime));
							measureVector.add(new Double(rTransCmtTime));
							measureVector.add(new Double(rsessionAvgAliveTime));

							addNewMeasure(hashKeyId, measureVector);
							lastMeasure.put(hashKeyId, value);
						}
					} catch (Exception e) {
						System.out.println("Exception line is " + result);
						e.printStackTrace();
					}
				} else {
					// Seeding case: the key reports a null measure this poll and its value becomes
					// the baseline.
					addNewMeasure(null);
					lastMeasure.put(hashKeyId, value);
				}
			}
		}
	}

	/**
	 * returns the measure data for the transaction module
	 * 
	 * @return ArrayList
	 */
	private ArrayList returnMeasures() {
		HttpURLConnection urlcon = null;
		URL url = null;
		ConnectionThread ct = null;
		ArrayList data = null;
		ArrayList measureData = new ArrayList();
		int responseCode = 0;
		String urlString = this.url + targetHost + ":" + webServerPort;
		String measureurl = null;
		try {
			measureurl = urlString
					+ "/"
					+ uri
					+ "?module=transactionModule"
					+ "&hostname="
					+ serverHostName
					+ "&connectorport="
					+ connectorport
					+ "&user="
					+ user
					+ "&password="
					+ EgURLEncoder.encode(password, "UTF-8")
					+ "&server="
					+ serverName + "&nodename=" + nodeName;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		System.out.println("Measure url = " + String.valueOf(measureurl).replaceAll("&password=[^&]*", "&password=****"));

		// The HTTPS branch builds an SSL context around MyX509TrustManager and installs it, with
		// MyHostnameVerifier, on whichever HttpsURLConnection type openConnection returns; the
		// javax.net.ssl type needs the verifier wrapped in a VerifierAdapter.
		if (isSsl) {
			Security.addProvider(new Provider());
			System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");
			SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory
					.getDefault();

			try { // Set up the socket factory.
				MyX509TrustManager xtm = new MyX509TrustManager();
				KeyManager[] km = null;
				TrustManager[] tm = { xtm };
				SSLContext context = SSLContext.getInstance("SSL");
				context.init(km, tm, new SecureRandom());
				MyHostnameVerifier hostNameVerify = new MyHostnameVerifier();

				url = new URL(measureurl);
				urlcon = (HttpURLConnection) url.openConnection();
				if (urlcon instanceof HttpsURLConnection) ((HttpsURLConnection) urlcon).setSSLSocketFactory(context.getSocketFactory());
				else if (urlcon instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) urlcon).setSSLSocketFactory(context.getSocketFactory());
				if (urlcon instanceof HttpsURLConnection) ((HttpsURLConnection) urlcon).setHostnameVerifier(hostNameVerify);
				else if (urlcon instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) urlcon).setHostnameVerifier(new com.sun.net.ssl.VerifierAdapter(hostNameVerify));
				// The value "none" means no credentials; otherwise the user name is URL-decoded
				// back to plain text and joined with the decrypted password as user:password, then
				// Base64-encoded for a Basic header.
				if (user != null && !user.equalsIgnoreCase("none")) {
					String userpass = URLDecoder.decode(user) + ":"
							+ EgCrypt.decrypt(password);
					BASE64Encoder base64 = new BASE64Encoder();
					String usernameAndPassword = base64.encode(userpass
							.getBytes());
					urlcon.setRequestProperty("Authorization", "Basic "
							+ usernameAndPassword);

				}
				urlcon.setConnectTimeout((int) timeout);
				urlcon.connect();
				// The response is read on a ConnectionThread so this thread can give up after
				// timeout; its code and data are used only when checkForTimeout reports that it
				// finished.
				ct = new ConnectionThread(urlcon, false);
				boolean done = checkForTimeout(ct);
				if (done) {
					responseCode = ct.code;
					data = ct.data;
				}
				ct = null;
				urlcon.disconnect();
				urlcon = null;

				// Timeout, a non-200 status or an empty body all give null, which computeMeasures
				// treats as no data.
				if ((done == false) || (responseCode != HttpURLConnection.HTTP_OK)) {
					return null;
				}
				if (data != null && data.size() != 0) {
					for (int i = 0; i < data.size(); i++) {
						String str = ((String) data.get(i));
						// On this branch repeated lines are dropped, keeping the first occurrence
						// of each; the plain-HTTP branch keeps every line.
						if (!measureData.contains(str))
							measureData.add(str);
					}
					return measureData;
				}
				return null;
			} catch (Exception e) {
				if (urlcon != null)
					urlcon.disconnect();
				e.printStackTrace();
				System.out.println("WASTransTest Error " + e.toString() + " "
						+ String.valueOf(url).replaceAll("&password=[^&]*", "&password=****"));
				return null;
			}
		}

		try {
			url = new URL(measureurl);
			urlcon = (HttpURLConnection) url.openConnection();
			if (user != null && !user.equalsIgnoreCase("none")) {
				String userpass = URLDecoder.decode(user) + ":"
						+ EgCrypt.decrypt(password);
				BASE64Encoder base64 = new BASE64Encoder();
				String usernameAndPassword = base64.encode(userpass.getBytes());
				urlcon.setRequestProperty("Authorization", "Basic "
						+ usernameAndPassword);

			}
			urlcon.setConnectTimeout((int) timeout);
			urlcon.connect();
			ct = new ConnectionThread(urlcon, false);
			boolean done = checkForTimeout(ct);
			if (done) {
				responseCode = ct.code;
				data = ct.data;
			}
			ct = null;
			urlcon.disconnect();
			urlcon = null;

			if ((done == false) || (responseCode != HttpURLConnection.HTTP_OK)) {
				return null;
			}
			if (data != null && data.size() != 0) {
				for (int i = 0; i < data.size(); i++) {
					measureData.add((String) data.get(i));
				}
				return measureData;
			}
			return null;
		} catch (Exception e) {
			if (urlcon != null)
				urlcon.disconnect();
			e.printStackTrace();
			System.out.println("WASTransTest Error " + e.toString() + " "
					+ String.valueOf(url).replaceAll("&password=[^&]*", "&password=****"));
			return null;
		}
	}

	/**
	 * Checks for a timeout on a poll URL
	 * 
	 * @param ct
	 *            ConnectionThread
	 * @return boolean
	 */
	private boolean checkForTimeout(ConnectionThread ct) {
		// Waits in slices of at most 250 ms and checks ct.done after each one. Once the total
		// reaches timeout, taken as milliseconds, the thread is interrupted and stopped, and false
		// is returned. The last slice is cut to the time left, so a timeout of 600 gives waits of
		// 250, 250 and 100.
		long periodWaited = 0;
		long baseSuspendTime = 250; // in ms
		long suspendTime = 250;
		do {
			suspendForPeriod(suspendTime);
			if (ct.done)
				return true;
			periodWaited = periodWaited + suspendTime;
			if (periodWaited >= timeout) {
				ct.interrupt();
				Thread.currentThread().yield();
				ct.stop();
				return false;
			}
			suspendTime = baseSuspendTime;
			if ((timeout - periodWaited) < suspendTime)
				suspendTime = timeout - periodWaited;
		} while (suspendTime > 0);
		ct.interrupt();
		Thread.currentThread().yield();
		ct.stop();
		return false;

	}

	/**
	 * Returns a string rounded to the nearest decimal place
	 * 
	 * @param value
	 *            double
	 * @param places
	 *            int
	 * @return String
	 */

	public String round(double value, int places) {

		// With no decimal places the value is rounded half away from zero and cut to an int, so
		// 2.5 gives 3 and -2.5 gives -3.
		if (places <= 0)
			return "" + (int) (value + (value > 0 ? 0.5 : -0.5));

		String prefix = "";
		// Negative values are rounded as positives, and the sign is put back as a prefix.
		if (value < 0) {
			prefix = prefix + "-";
			value = -value;
		}

		// Adding half a unit of the last place and then truncating rounds half up; at four places
		// 0.12345 becomes 0.1235 before truncation.
		double tempValue = value + 0.5 * Math.pow(10, -places);
		long l;
		String r = "";
		if (tempValue >= 1) {
			l = (long) tempValue;
			r = r + prefix + l;
			tempValue -= l;
		} else
			r = r + prefix + "0";

		if (tempValue > 0) {
			r = r + ".";
			// Adding 1 before scaling keeps leading zeros in the fraction: 0.05 at two places
			// becomes 0.055, which scales to 105, and dropping its first digit leaves "05", giving
			// "0.05".
			l = (long) ((tempValue + 1) * Math.pow(10, places));
			r = r + ("" + l).substring(1);
		}

		return r;
	}

	/**
	 * suspends the thread for a specified period
	 * 
	 * @param suspendTime
	 *            long
	 */
	private void suspendForPeriod(long suspendTime) {
		// Sleeps until a fixed deadline; if sleep returns early, for example on interruption, it
		// sleeps again for the time still left.
		long value = System.currentTimeMillis() + suspendTime;
		while (suspendTime > 0) {
			try {
				Thread.currentThread().sleep(suspendTime);
			} catch (Exception e) {
				System.out.println(e);
			}
			suspendTime = value - System.currentTimeMillis();
		}
	}
}
