/*
 * Polls a remote web app over HTTP or HTTPS for per-module web service counters from a WebSphere
 * server and turns successive samples into seven measures per module. The constructor reads and
 * encodes the connection parameters once. Each computeMeasures call fetches lines through
 * returnMeasures, which waits on a ConnectionThread via checkForTimeout, and then diffs each line
 * against the sample kept in lastMeasure from the previous call. A module's first sample only
 * seeds lastMeasure, so its values appear from the second poll on, and round formats the averaged
 * times.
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

/**
 * This test will get the WebService measures from a remote web app installed in
 * WebSphere
 */
public class WASWebSrvTest extends GenericTest {

	/**
	 * Path appended after host and port when building the request URL; the query string then
	 * carries the module, credentials and server identifiers.
	 */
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
	 * Maps each module name to the raw comma-separated counter string from the previous poll.
	 * computeMeasures reads it as the baseline, replaces it after each successful diff, and clears
	 * it when a poll returns nothing.
	 */
	private Hashtable lastMeasure = new Hashtable();

	public WASWebSrvTest(String[] args) {
		super(args);
		isDynamicInfoTest = true;
		// Seven matches the seven values that computeMeasures adds to each module's list.
		setMeasureCount(7);
		webServerPort = getValueForParam("appport");
		serverHostName = getValueForParam("serverhostname");
		nodeName = getValueForParam("nodename");
		serverName = getValueForParam("servername");
		connectorport = getValueForParam("connectorport");
		user = getValueForParam("user");
		password = getValueForParam("password");

		ssl = getValueForParam("ssl");
		// Any value other than "true" in any case, including a missing one, selects plain HTTP.
		if ("true".equalsIgnoreCase(ssl)) {
			url = "https://";
			isSsl = true;
		} else {
			url = "http://";
		}
		// Identifiers are URL-encoded once here so returnMeasures can splice them straight into
		// the query string; the one-argument URLEncoder.encode throws on null, so these parameters
		// must be present.
		nodeName = URLEncoder.encode(nodeName);
		serverHostName = URLEncoder.encode(serverHostName);
		serverName = URLEncoder.encode(serverName);
		user = URLEncoder.encode(user);
		// The password is kept in its EgCrypt-encrypted form; returnMeasures URL-encodes that form
		// for the query and decrypts it for the Basic authorization header.
		password = EgCrypt.encrypt(password, true);
	}

	public static void main(String[] args) {
	}

	@Override
	public void computeMeasures(Hashtable params) {
		ArrayList list = returnMeasures();
		// A failed or empty poll records a null measure and drops every baseline, so each module
		// reseeds on the next successful poll instead of being diffed across the gap.
		if (list == null || list.size() == 0) {
			addNewMeasure(null);
			lastMeasure = new Hashtable();
			return;
		} else {
			for (int i = 0; i < list.size(); i++) {
				ArrayList measureList = new ArrayList();
				String thisLine = (String) list.get(i);
				if (thisLine != null && thisLine.length() > 0) {
					StringTokenizer stk = new StringTokenizer(thisLine, ":");
					// Only the first two colon-separated tokens are read, as module name and
					// counters; a line without a colon is logged and skipped.
					if (stk.countTokens() < 2) {
						System.out.println("Error in WASWebSrvTest for line " + thisLine + " for " + targetHost + " "
								+ portNo);
					} else {
						String localWebModule = stk.nextToken();
						String localWebModuleValue = stk.nextToken();
						String prevValue = (String) lastMeasure.get(localWebModule);
						// First sight of a module, or a baseline cleared by an empty poll: only
						// the baseline is stored, because there is nothing to diff against yet.
						if (prevValue == null || prevValue.length() <= 0) {
							addNewMeasure(null);
							lastMeasure.put(localWebModule, localWebModuleValue);
							continue;
						}
						StringTokenizer currStk = new StringTokenizer(localWebModuleValue, ",");
						StringTokenizer prevStk = new StringTokenizer(prevValue, ",");
						try {
							// Both samples must hold exactly ten comma-separated counters.
							// Otherwise the line is skipped without replacing the baseline, so the
							// next poll is still compared with the older sample.
							if ((currStk.countTokens() != 10) || (prevStk.countTokens() != 10)) {
								continue;
							}
							double initCurr, initPrev;
							double interCurr, interPrev;
							double destrCurr, destrPrev;
							double destInvCurr, destInvPrev;
							double invoc_cntCurr, invoc_cntPrev;
							double total_rteCurr, total_rtePrev;
							double pool_cntCurr, pool_cntPrev;
							double pool_wtCurr, pool_wtPrev;
							double wait_cntCurr, wait_cntPrev;
							double wait_tmCurr, wait_tmPrev;

							double measureInitCount;
							double measureInterceptionCount;
							double measureDestroyCount;
							double measureDestInvCount;
							double measureInvocCount;
							double measureAvgRespTime;
							double measurePoolCount;
							double measureAvgPoolwait;
							double measureWaitCount;
							double measureAvgWaittime;

							// Each of the ten counters is diffed the same way: current minus
							// previous when both are non-negative and the counter did not go down;
							// otherwise -5.0D is recorded in its place. For example, previous 40
							// and current 55 give 15, while previous 55 and current 40 give -5.0D.
							String curr_param = currStk.nextToken();
							String prev_param = prevStk.nextToken();
							initCurr = Double.parseDouble(curr_param);
							initPrev = Double.parseDouble(prev_param);
							if ((initCurr >= 0) && (initPrev >= 0) && initCurr - initPrev >= 0)
								measureInitCount = initCurr - initPrev;
							else
								measureInitCount = -5.0D;
							curr_param = currStk.nextToken();
							prev_param = prevStk.nextToken();
							interCurr = Double.parseDouble(curr_param);
							interPrev = Double.parseDouble(prev_param);
							if ((interCurr >= 0) && (interPrev >= 0) && interCurr - interPrev >= 0)
								measureInterceptionCount = interCurr - interPrev;
							else
								measureInterceptionCount = -5.0D;
							curr_param = currStk.nextToken();
							prev_param = prevStk.nextToken();
							destrCurr = Double.parseDouble(curr_param);
							destrPrev = Double.parseDouble(prev_param);
							if ((destrCurr >= 0) && (destrPrev >= 0) && destrCurr - destrPrev >= 0)
								measureDestroyCount = destrCurr - destrPrev;
							else
								measureDestroyCount = -5.0D;
							curr_param = currStk.nextToken();
							prev_param = prevStk.nextToken();
							destInvCurr = Double.parseDouble(curr_param);
							destInvPrev = Double.parseDouble(prev_param);
							if ((destInvCurr >= 0) && (destInvPrev >= 0) && destInvCurr - destInvPrev >= 0)
								measureDestInvCount = destInvCurr - destInvPrev;
							else
								measureDestInvCount = -5.0D;
							curr_param = currStk.nextToken();
							prev_param = prevStk.nextToken();
							invoc_cntCurr = Double.parseDouble(curr_param);
							invoc_cntPrev = Double.parseDouble(prev_param);
							if ((invoc_cntCurr >= 0) && (invoc_cntPrev >= 0) && invoc_cntCurr - invoc_cntPrev >= 0)
								measureInvocCount = invoc_cntCurr - invoc_cntPrev;
							else
								measureInvocCount = -5.0D;
							// The response-time delta is divided by the invocation delta below.
							// Previous total 5000 and current 9000 with invocation counts 10 and
							// 12 give 4000 / 2 / 1000 = 2.0, which round formats as "2.0000". When
							// either delta is zero or -5.0D, the value stays as the raw delta or
							// -5.0D.
							curr_param = currStk.nextToken();
							prev_param = prevStk.nextToken();
							total_rteCurr = Double.parseDouble(curr_param);
							total_rtePrev = Double.parseDouble(prev_param);
							if ((total_rteCurr >= 0) && (total_rtePrev >= 0) && total_rteCurr - total_rtePrev >= 0)
								measureAvgRespTime = total_rteCurr - total_rtePrev;
							else
								measureAvgRespTime = -5.0D;

							// average per invocation, scaled down by 1000
							if (measureAvgRespTime > 0 && measureInvocCount > 0)
								measureAvgRespTime = Double
										.parseDouble(round(measureAvgRespTime / measureInvocCount / 1000, 4));
							curr_param = currStk.nextToken();
							prev_param = prevStk.nextToken();
							pool_cntCurr = Double.parseDouble(curr_param);
							pool_cntPrev = Double.parseDouble(prev_param);
							if ((pool_cntCurr >= 0) && (pool_cntPrev >= 0) && pool_cntCurr - pool_cntPrev >= 0)
								measurePoolCount = pool_cntCurr - pool_cntPrev;
							else
								measurePoolCount = -5.0D;
							curr_param = currStk.nextToken();
							prev_param = prevStk.nextToken();
							pool_wtCurr = Double.parseDouble(curr_param);
							pool_wtPrev = Double.parseDouble(prev_param);
							if ((pool_wtCurr >= 0) && (pool_wtPrev >= 0) && pool_wtCurr - pool_wtPrev >= 0)
								measureAvgPoolwait = pool_wtCurr - pool_wtPrev;
							else
								measureAvgPoolwait = -5.0D;

							// Same per-event averaging as the response time, this time over the
							// pool count delta.
							if (measureAvgPoolwait > 0 && measurePoolCount > 0) {
								measureAvgPoolwait = Double
										.parseDouble(round(measureAvgPoolwait / measurePoolCount / 1000, 4));
							}

							curr_param = currStk.nextToken();
							prev_param = prevStk.nextToken();
							wait_cntCurr = Double.parseDouble(curr_param);
							wait_cntPrev = Double.parseDouble(prev_param);
							if ((wait_cntCurr >= 0) && (wait_cntPrev >= 0) && wait_cntCurr - wait_cntPrev >= 0)
								measureWaitCount = wait_cntCurr - wait_cntPrev;
							else
								measureWaitCount = -5.0D;
							curr_param = currStk.nextToken();
							prev_param = prevStk.nextToken();
							wait_tmCurr = Double.parseDouble(curr_param);
							wait_tmPrev = Double.parseDouble(prev_param);
							if ((wait_tmCurr >= 0) && (wait_tmPrev >= 0) && wait_tmCurr - wait_tmPrev >= 0)
								measureAvgWaittime = wait_tmCurr - wait_tmPrev;
							else
								measureAvgWaittime = -5.0D;

							// Wait time is averaged over the wait count delta; like the invocation
							// and pool counts, the wait count serves only as a divisor.
							if (measureAvgWaittime > 0 && measureWaitCount > 0)
								measureAvgWaittime = Double
										.parseDouble(round(measureAvgWaittime / measureWaitCount / 1000, 4));

							// These seven values are the test's measures in order; the three
							// counts used only as divisors are left out.
							measureList.add(new Double(measureInitCount));
							measureList.add(new Double(measureInterceptionCount));
							measureList.add(new Double(measureDestroyCount));
							measureList.add(new Double(measureDestInvCount));
							measureList.add(new Double(measureAvgRespTime));
							measureList.add(new Double(measureAvgPoolwait));
							measureList.add(new Double(measureAvgWaittime));
							addNewMeasure(localWebModule, measureList);
							// The baseline moves forward only after the module's measures are
							// added, so a parse error caught below keeps the old baseline.
							lastMeasure.put(localWebModule, localWebModuleValue);
						} catch (Exception exp) {
							System.out.println("Exception line is " + thisLine);
							exp.printStackTrace();
						}
					}
				}
			}
			return;
		}
	}

	/**
	 * Returns the response lines, or null on a connection error, non-200 status, timeout or empty
	 * body; computeMeasures treats null and an empty list the same way.
	 */
	private ArrayList returnMeasures() {
		HttpURLConnection connection = null;
		URL url2 = null;
		ConnectionThread ctThread = null;
		String error = null;
		ArrayList arraylist1 = new ArrayList();
		ArrayList arraylist = null;
		int code = 0;
		String urlString = this.url + targetHost + ":" + webServerPort;

		String sdata = null;
		try {
			// If UTF-8 encoding is unavailable, sdata stays null, so the new URL below throws and
			// the catch returns null.
			sdata = urlString + "/" + uri + "?module=" + "webServicesModule" + "&hostname=" + serverHostName
					+ "&connectorport=" + connectorport + "&user=" + user + "&password="
					+ EgURLEncoder.encode(password, "UTF-8") + "&server=" + serverName + "&nodename=" + nodeName;
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		boolean isTimeout = false;

		// The HTTPS branch registers the provider and the handler package property on every call,
		// before the connection is opened.
		if (isSsl) {

			/* Dynamic protocol Provider Loading */
			Security.addProvider(new Provider());
			/* To add another protocol dynamically */
			System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
			SSLSocketFactory default1 = (SSLSocketFactory) SSLSocketFactory.getDefault();

			try {
				// The SSL context is initialised with MyX509TrustManager as its only trust manager
				// and a fresh SecureRandom; its socket factory is set on the connection below.
				TrustManager tm = new MyX509TrustManager();
				KeyManager[] km = null;
				TrustManager[] tms = new TrustManager[1];
				tms[0] = tm;
				SSLContext context = SSLContext.getInstance("SSL");

				context.init(km, tms, new SecureRandom());
				// Initializing Http Connection
				url2 = new URL(sdata);
				connection = (HttpURLConnection) url2.openConnection();
				// The handler may return either the com.sun.net.ssl or the javax.net.ssl
				// connection type, so both are checked for the socket factory and the hostname
				// verifier; the javax type needs the VerifierAdapter wrapper.
				if (connection instanceof HttpsURLConnection) ((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
				else if (connection instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
				if (connection instanceof HttpsURLConnection) ((HttpsURLConnection) connection).setHostnameVerifier(new MyHostnameVerifier());
				else if (connection instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) connection).setHostnameVerifier(new com.sun.net.ssl.VerifierAdapter(new MyHostnameVerifier()));
				// A user of "none" in any case means no Authorization header is sent. Otherwise
				// the user is decoded from its URL-encoded form and the password is decrypted, and
				// "user:password" is Base64-encoded.
				if (user != null && !user.equalsIgnoreCase("none")) {
					String userNamePwd = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
					BASE64Encoder b64Encoder = new BASE64Encoder();
					String userNamePwdEncoded = b64Encoder.encode(userNamePwd.getBytes());
					// set request property
					connection.setRequestProperty("Authorization", "Basic " + userNamePwdEncoded);
				}

				// Connecting to the url
				connection.setConnectTimeout((int) timeout);
				connection.connect();
				// Creating connection thread
				ctThread = new ConnectionThread(connection, false);

				// checkForTimeout returns true when the thread finished in time, so here isTimeout
				// true means a completed read; code and data are read only in that case.
				isTimeout = checkForTimeout(ctThread);

				if (isTimeout) {
					code = ctThread.code;
					arraylist = ctThread.data;
				}
				ctThread = null;
				if (connection != null)
					connection.disconnect();
				connection = null;
				if (!isTimeout || code != HttpURLConnection.HTTP_OK) {
					return null;
				}
				// Parsing the data received from the server, skipping duplicate lines
				if (arraylist == null || arraylist.size() == 0) {
					return null;
				} else {
					// Keeps the first occurrence of each line, in order. Without this, a repeated
					// line would be diffed against the identical value just stored and would
					// report zero deltas for that module a second time.
					for (int i = 0; i < arraylist.size(); i++) {
						String line = (String) arraylist.get(i);
						if (!arraylist1.contains(line)) {
							arraylist1.add(line);
						}
					}

					return arraylist1;
				}
			} catch (java.lang.Exception exception) {
				if (connection != null) {
					connection.disconnect();
					connection = null;
				}
				error = "WASWebSrvTest Error " + exception.toString() + " " + urlString;
				exception.printStackTrace();
				System.out.println(error);
				return null;
			}
		} else {
			// The plain HTTP branch takes the same request steps without SSL setup and, unlike the
			// HTTPS branch, keeps duplicate lines.
			try {
				// Initializing Http Connection
				url2 = new URL(sdata);
				connection = (HttpURLConnection) url2.openConnection();

				if (user != null && !user.equalsIgnoreCase("none")) {
					String userNamePwd = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
					BASE64Encoder b64Encoder = new BASE64Encoder();
					String userNamePwdEncoded = b64Encoder.encode(userNamePwd.getBytes());
					// set request property
					connection.setRequestProperty("Authorization", "Basic " + userNamePwdEncoded);
				}

				// Connecting to the url
				connection.setConnectTimeout((int) timeout);
				connection.connect();
				// Creating connection thread
				ctThread = new ConnectionThread(connection, false);

				isTimeout = checkForTimeout(ctThread);

				if (isTimeout) {
					code = ctThread.code;
					arraylist = ctThread.data;
				}
				ctThread = null;
				if (connection != null)
					connection.disconnect();
				connection = null;
				if (!isTimeout || code != HttpURLConnection.HTTP_OK) {
					return null;
				}
				// Parsing the data received from the server
				if (arraylist == null || arraylist.size() == 0) {
					return null;
				} else {
					for (int i = 0; i < arraylist.size(); i++) {
						String line = (String) arraylist.get(i);

						arraylist1.add(line);
					}

					return arraylist1;
				}
			} catch (java.lang.Exception exception) {
				if (connection != null) {
					connection.disconnect();
					connection = null;
				}
				error = "WASWebSrvTest Error " + exception.toString() + " " + urlString;
				exception.printStackTrace();
				System.out.println(error);
				return null;
			}
		}
	}

	/**
	 * Polls the thread's done flag every 250 ms, up to timeout milliseconds. It returns true on
	 * completion; otherwise it interrupts and stops the thread and returns false. With a timeout
	 * of 600 it sleeps 250, 250 and then 100, and gives up at 600 if the thread is not done.
	 */
	private boolean checkForTimeout(ConnectionThread ct) {
		long actualTimeout = timeout;
		long elapsedTimeout = 0L;
		long waitTimeout = 250L;
		do {
			suspendForPeriod(waitTimeout);
			if (ct.done) {
				return true;
			}
			elapsedTimeout += waitTimeout;
			if (elapsedTimeout >= actualTimeout) {
				ct.interrupt();
				Thread.currentThread();
				Thread.yield();
				ct.stop();
				return false;
			}
			// The last wait is shortened to the time remaining.
			waitTimeout = waitTimeout >= actualTimeout - elapsedTimeout ? actualTimeout - elapsedTimeout : waitTimeout;
		} while (waitTimeout > 0L);
		ct.interrupt();
		Thread.currentThread();
		Thread.yield();
		ct.stop();
		return false;
	}

	/**
	 * Formats number rounded half-up on its magnitude to precision decimals, padding the fraction
	 * with zeros: 2.5 at precision 2 gives tmp 2.505, integer part "2" and fraction 150, so the
	 * result is "2.50".
	 */
	public String round(double number, int precision) {
		String result = "";

		if (precision <= 0) {
			// Precision of zero or less rounds half away from zero to an int: 2.6 gives "3" and
			// -1.5 gives "-2".
			result += (int) (number + (number > 0 ? 0.5 : -0.5));
			return result;
		}

		if (number < 0) {
			result += "-";
			number = -number;
		}

		// Adding half a unit of the last kept place before truncating rounds the magnitude
		// half-up; the sign was already written separately.
		double tmp = number + 0.5 * Math.pow(10, -precision);

		if (tmp >= 1) {
			long temp1 = (long) tmp;
			result += temp1;
			tmp -= temp1;
		} else
			result += "0";

		if (tmp > 0) {
			// Adding 1 before scaling keeps the fraction's leading zeros: 0.05 at precision 2
			// becomes 105, and dropping the first digit leaves "05".
			tmp = (tmp + 1) * Math.pow(10, precision);
			String temp2 = "" + ((long) tmp);
			result = result + "." + temp2.substring(1);
		}
		return result;
	}

	/**
	 * Sleeps until period milliseconds have passed by the wall clock, sleeping again for the
	 * remainder when a sleep ends early, for example after an interrupt, which is printed and
	 * otherwise ignored. A zero or negative period returns at once.
	 */
	private void suspendForPeriod(long period) {
		long startTime = System.currentTimeMillis();
		long endTime = startTime + period;
		while (period > 0L) {
			try {
				Thread.sleep(period);
			} catch (Exception e) {
				System.out.println(e);
			}
			period = endTime - System.currentTimeMillis();
		}
	}
}
