/*
 * Fetches thread-pool configuration rows for one application server from a remote HTTP or HTTPS
 * endpoint and records them as measures. The constructor reads the test parameters once and
 * normalises them, and it must run before computeMeasures. computeMeasures calls returnValues,
 * which sends one request and waits for the reply through checkForTimeout and suspendForPeriod. It
 * then turns the tagged response lines into named rows. When returnValues yields null, configError
 * is set and no rows are added.
 */
import com.eg.EgURLEncoder;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.net.ssl.SSLSocketFactory;

import compat.misc.BASE64Encoder;

public class WASThread_cf extends GenericTest {
	private String uri = "egurkha/egurkha/EgWASConfigAPI";
	private String webServerPort = "80";
	private String url = "";
	private String connectorPort = "none";
	private String serverName = null;
	private String nodeName = null;
	private String user = "none";
	private String password = "none";
	private String serverHostName = null;
	private String ssl = null;
	public boolean isSsl = false;
	String dmgrHostName = "none";
	String dmgrConnectorPort = "none";
	long timout = 6;
	boolean debug = false;

	public WASThread_cf(String[] p) {
		super(p);
		setMeasureCount(5); // There will be 5 counters
		setConfigInfoTestFlag(true);
		// Retrieve appport parameter
		webServerPort = getValueForParam("appport");
		serverHostName = getValueForParam("serverhostname");
		nodeName = getValueForParam("nodename");
		serverName = getValueForParam("servername");
		connectorPort = getValueForParam("connectorport");
		user = getValueForParam("user");
		password = getValueForParam("password");
		ssl = getValueForParam("ssl");
		dmgrHostName = getValueForParam("dmgrhostname");
		dmgrConnectorPort = getValueForParam("dmgrconnectorport");
		// A missing, blank, "none" or "null" deployment-manager host (case ignored) falls back to
		// the server host, so a standalone server is queried directly. For example, dmgrhostname
		// "NONE" with serverhostname "app1" gives "app1". The connector port below follows the
		// same rule.
		if (dmgrHostName == null || dmgrHostName.trim().length() == 0
				|| dmgrHostName.equalsIgnoreCase("NONE")
				|| dmgrHostName.equalsIgnoreCase("NULL")) {
			dmgrHostName = serverHostName;
		}
		if (dmgrConnectorPort == null
				|| dmgrConnectorPort.trim().length() == 0
				|| dmgrConnectorPort.equalsIgnoreCase("NONE")
				|| dmgrConnectorPort.equalsIgnoreCase("NULL")) {
			dmgrConnectorPort = connectorPort;
		}

		// timeout is given in minutes
		String timeout = getValueForParam("timeout");
		// A missing or empty value gives 6 minutes. A value that Long.parseLong rejects is
		// ignored, so this.timeout keeps whatever it already held.
		if (timeout == null || timeout.length() == 0) {
			this.timeout = 6;
		} else {
			try {
				this.timeout = Long.parseLong(timeout);
			} catch (Exception e) {
			}
		}

		// Minutes become milliseconds here because checkForTimeout counts in milliseconds. The
		// default 6 gives 360000, which is 1440 polls of 250 ms.
		this.timeout *= 60000;

		String dbg = getValueForParam("debug");
		if (dbg != null && dbg.equalsIgnoreCase("true")) {
			debug = true;
		}
		
		// Only the exact word "true" (case ignored) selects HTTPS. Any other value, including
		// null, gives plain HTTP.
		if ("true".equalsIgnoreCase(ssl)) {
			url = "https://";
			isSsl = true;
		} else {
			url = "http://";
		}
		// The host and user are encoded once because they are pasted unchanged into the query
		// string. returnValues decodes user again to build the Authorization header.
		serverHostName = URLEncoder.encode(serverHostName);
		user = URLEncoder.encode(user);

		// From here on password holds the value returned by EgCrypt.encrypt. That form is
		// URL-encoded into the query, and EgCrypt.decrypt recovers it only for the Basic header.
		password = EgCrypt.encrypt(password, true);

		dmgrHostName = URLEncoder.encode(dmgrHostName);
	}

	public void computeMeasures(Hashtable measureParams) {
		try {
			ArrayList p = returnValues();
			String mname = "";
			ArrayList measureValues = new ArrayList();
			if (p != null) {
				int maxsize = p.size();
				int pipeIndex = -1;
				String tempString = "";
				int tpc = 0;
				for (int j = 0; j < maxsize; j++) {
					tempString = (String) p.get(j);
					tempString = tempString.trim();
					int tplength = tempString.length();
					// A line is used only if it carries the 11-character "[eGMeasure]" prefix. For
					// example, "[eGMeasure][42]" leaves "[42]", and the brackets are stripped to
					// give "42". Other lines are skipped but still reach the row check below.
					if (tempString.startsWith("[eGMeasure]")) {
						String a = tempString.substring(11, tplength);
						try {
							if (a != null && a.startsWith("[")
									&& a.endsWith("]")) {
								a = a.substring(1, (a.length() - 1));
							}
							// An empty value such as "[eGMeasure][]" is stored as "-". The same
							// placeholder is used if trimming the brackets throws.
							if (a != null && a.length() == 0) {
								a = "-";
							}
						} catch (Exception e) {
							a = "-";
						}
						measureValues.add(a);
						tpc++;
					}
					// every 5 values form one row; the first one is the row name
					if (tpc == 5) {
						tpc = 0;
						mname = (String) measureValues.get(0);
						measureValues.remove(0);
						addNewMeasure(mname, measureValues);
						measureValues = new ArrayList();
					}
				}
			} else {
				configError = true;
			}
		} catch (Exception e) {
			configError = true;
			System.out
					.println("Exception: WASThread_cf.computeMeasures():"
							+ e.toString());
			e.printStackTrace();
		}
	}

	private ArrayList returnValues() {
		HttpURLConnection c = null;
		InputStream s1 = null;
		BufferedReader s2 = null;
		
		ArrayList al = new ArrayList();

		// targetHost is not set in this class; it is read from the inherited state.
		String urlToHit = this.url + targetHost + ":" + webServerPort;
		String measureUrl = null;
		
		try{
			// If EgURLEncoder throws UnsupportedEncodingException, measureUrl stays null and the
			// request below fails inside its own try.
			measureUrl = urlToHit + "/" + uri + "?beanName=ThreadPool"
			+ "&hostname=" + dmgrHostName + "&connectorport=" + dmgrConnectorPort
			+ "&user=" + user + "&password=" + EgURLEncoder.encode(password,"UTF-8")
			+ "&server=" + serverName + "&nodename=" + nodeName;
		}catch(UnsupportedEncodingException exc){
			exc.printStackTrace();
		}
		System.out.println("Measure url for WASThread_cf  = "
				+ (measureUrl == null ? null : measureUrl.replaceAll("&password=[^&]*", "&password=****")));

		URL url = null;
		if (isSsl) {
			// The SSL provider, the handler property and the default socket factory are installed
			// before openConnection. A connection opened earlier would not use them.
			Security.addProvider(new Provider());
			System.setProperty("java.protocol.handler.pkgs",
					"com.sun.net.ssl.internal.www.protocol");

			SSLSocketFactory factory = null;

			char[] passphrase = null;
			factory = (SSLSocketFactory) SSLSocketFactory.getDefault();

			try {
				KeyManager[] keyManagers = null;
				TrustManager[] trustManagers = null;

				SSLContext sslContext = SSLContext.getInstance("SSL");
				sslContext.init(keyManagers, trustManagers,
						new SecureRandom());
				HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
						.getSocketFactory());

				url = new URL(measureUrl);
				c = (HttpURLConnection) url.openConnection();
				// The user field is still URL-encoded and is compared as encoded, so the plain
				// value "none" turns off the Authorization header.
				if (user != null && !user.equalsIgnoreCase("none")) {
					String userPasswd = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
					BASE64Encoder enc = new BASE64Encoder();
					String encodeByte = enc.encode(userPasswd.getBytes());
					c.setRequestProperty("Authorization", "Basic "
							+ encodeByte);
				}
				c.connect();
				// The response code and lines are taken from the helper thread only when
				// checkForTimeout reports that it finished. Otherwise ret stays 0 and p stays
				// null.
				ConnectionThread cThread = new ConnectionThread(c, false);
				ArrayList p = null;
				int ret = 0;
				boolean timeoutFlag = checkForTimeout(cThread);
				if (timeoutFlag) {
					ret = cThread.code;
					p = cThread.data;
				}
				cThread = null;

				// The connection is closed before the result is judged, so every return path below
				// has already released it.
				c.disconnect();
				c = null;

				// A timeout, any status other than 200, or an empty body makes this method return
				// null, and computeMeasures then sets configError.
				if (!timeoutFlag || ret != 200) {
					if (debug) {
						System.out
								.println("WASThread_cf timing out or invalid response code:"
										+ ret);
					}
					return null;
				}

				if (p == null || p.size() == 0) {
					if (debug) {
						System.out
								.println("WASThread_cf data null or empty data");
					}
					return null;
				}

				for (int c1 = 0; c1 < p.size(); c1++) {
					al.add((String) p.get(c1));
				}

			} catch (Exception e) {
				if (c != null)
					c.disconnect();
				e.printStackTrace();
				System.out.println("WASThread_cf Error " + e.toString() + " "
						+ url.toString().replaceAll("&password=[^&]*", "&password=****"));
				return null;
			}
		} else {
			try {
				url = new URL(measureUrl);
				c = (HttpURLConnection) url.openConnection();
				if (user != null && !user.equalsIgnoreCase("none")) {
					String userPasswd = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
					BASE64Encoder enc = new BASE64Encoder();
					String encodeByte = enc.encode(userPasswd.getBytes());
					c.setRequestProperty("Authorization", "Basic "
							+ encodeByte);
				}
				c.connect();
				ConnectionThread cThread = new ConnectionThread(c, false);
				ArrayList p = null;
				int ret = 0;
				boolean timeoutFlag = checkForTimeout(cThread);
				if (timeoutFlag) {
					ret = cThread.code;
					p = cThread.data;
				}
				cThread = null;

				c.disconnect();
				c = null;

				if (!timeoutFlag || ret != 200) {
					if (debug) {
						System.out
								.println("WASThread_cf timing out or invalid response code:"
										+ ret);
					}
					return null;
				}

				if (p == null || p.size() == 0) {
					if (debug) {
						System.out
								.println("WASThread_cf data null or empty data");
					}
					return null;
				}

				for (int c1 = 0; c1 < p.size(); c1++) {
					al.add((String) p.get(c1));
				}

			} catch (Exception e) {
				if (c != null)
					c.disconnect();
				e.printStackTrace();
				System.out.println("WASThread_cf Error " + e.toString() + " "
						+ url.toString().replaceAll("&password=[^&]*", "&password=****"));
				return null;
			}
		}
		
		// The list is copied line by line from the helper's data, so later changes to that list do
		// not reach al.
		System.out.println("The measures from the jsp are "+al);

		return al;
	}

	// polls every 250 ms until the thread is done or the timeout has elapsed
	private boolean checkForTimeout(ConnectionThread cThread) {
		// The elapsed time is the sum of the 250 ms steps, not wall-clock time. With this.timeout
		// at 120000, the loop checks done at most 480 times.
		long timeout = 0;
		long interval = 250;
		if (debug) {
			System.out.println("WASThread_cf Check for timeout begin:"
					+ System.currentTimeMillis());
		}
		do {
			suspendForPeriod(interval);
			// The done flag is checked only after each sleep, so even a finished thread costs at
			// least one 250 ms wait.
			if (cThread.done) {
				if (debug) {
					System.out
							.println("WASThread_cf Executed Successfully :"
									+ System.currentTimeMillis());
				}
				return true;
			}
			timeout += interval;

		} while (timeout < this.timeout);
		if (debug) {
			System.out.println("WASThread_cf Timed and killed the thread :"
					+ System.currentTimeMillis());
		}
		// The helper is interrupted first and then stopped, so it cannot keep running against the
		// connection. The false result tells returnValues to ignore code and data.
		cThread.interrupt();
		Thread.currentThread().yield();
		cThread.stop();
		if (debug) {
			System.out
					.println("WASThread_cf Timed out and hence going to kill the thread :"
							+ System.currentTimeMillis());
		}
		return false;
	}

	private void suspendForPeriod(long timeperiod) {
		long endtime = System.currentTimeMillis() + timeperiod;
		// The method sleeps until endtime even after an early wake-up. For example, woken 100 ms
		// into a 250 ms wait, it sleeps about 150 ms more. The remaining time is recomputed from
		// the clock, and the loop ends when it reaches zero or below.
		while (timeperiod > 0) {
			try {
				Thread.sleep(timeperiod);
			} catch (Exception e) {
				System.out.println(e);
			}
			timeperiod = endtime - System.currentTimeMillis();
		}
	}

	/**
	 * Runs one collection from the command line, passing the arguments to the constructor as test
	 * parameters. The measure parameters are empty.
	 */
	public static void main(String[] argz) {
		WASThread_cf ts = new WASThread_cf(argz);

		ts.computeMeasures(new Hashtable());

	}
}
