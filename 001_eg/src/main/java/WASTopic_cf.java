/*
 * Fetches topic configuration records from a web endpoint on the monitored host and stores them as
 * measure rows. The constructor resolves parameters once, falling back to the server host and
 * connector port when no deployment manager is given, converting the timeout to milliseconds,
 * URL-encoding the host and user and encrypting the password. computeMeasures calls returnValues
 * for the raw reply lines. returnValues opens an HTTP or HTTPS connection with optional Basic
 * authentication and waits on a ConnectionThread, using checkForTimeout and suspendForPeriod.
 * Tagged lines are grouped seven at a time into rows, and a null reply sets configError.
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

import javax.net.ssl.SSLSocketFactory;

import compat.misc.BASE64Encoder;

public class WASTopic_cf extends GenericTest {

	/**
	 * Servlet path that returnValues places after host and port, before the query string.
	 */
	private String uri = "egurkha/egurkha/EgWASConfigAPI";
	/**
	 * Every default here is replaced in the constructor by the getValueForParam result, even when
	 * that result is null.
	 */
	private String webServerPort = "80";
	/**
	 * Holds just the scheme chosen from the ssl parameter; inside returnValues a local URL
	 * variable of the same name hides it after webServer is built.
	 */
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

	public WASTopic_cf(String[] args) {
		super(args);
		setMeasureCount(7);
		setConfigInfoTestFlag(true);
		/* extract the config param values */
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

		// Blank, none or null in any case means the server host is also the target of the query.
		// The raw serverHostName is copied here and encoded later, so encoding happens once.
		if ((dmgrHostName == null) || (dmgrHostName.trim().length() == 0) || (dmgrHostName.equalsIgnoreCase("NONE")) || (dmgrHostName.equalsIgnoreCase("NULL"))) {
			dmgrHostName = serverHostName;
		}

		if ((dmgrConnectorPort == null) || (dmgrConnectorPort.trim().length() == 0) || (dmgrConnectorPort.equalsIgnoreCase("NONE")) || (dmgrConnectorPort.equalsIgnoreCase("NULL"))) {
			dmgrConnectorPort = connectorPort;
		}

		// An empty value gives the default of 6, while an unparsable one leaves timeout unchanged
		// before the scaling below; 6 becomes 360000 ms.
		String to = getValueForParam("timeout");
		if ((to != null) && (to.length() != 0)) {
			try {
				timeout = Long.parseLong(to);
			} catch (Exception e) {
			}
		} else {
			timeout = 6;
		}
		// timeout is expected in minutes and the default is 6 minutes. code expects the
		// timeout value in milli seconds. So multiplying by 60*1000
		timeout *= 60 * 1000;

		String sDebugFlag = getValueForParam("debug");
		if ((sDebugFlag != null) && (sDebugFlag.equalsIgnoreCase("true"))) {
			debug = true;
		}

		// HTTPS is used only when ssl reads true, in any case; anything else, including null,
		// gives http.
		if ("true".equalsIgnoreCase(ssl)) {
			url = "https://";
			isSsl = true;
		} else {
			url = "http://";
		}

		// Done after the fallbacks so nothing is encoded twice; the encrypted password is
		// decrypted only for the Authorization header.
		serverHostName = URLEncoder.encode(serverHostName);
		user = URLEncoder.encode(user);
		password = EgCrypt.encrypt(password, true);
		dmgrHostName = URLEncoder.encode(dmgrHostName);
	}

	// compute the measures
	public void computeMeasures(Hashtable p) {
		try {
			ArrayList result = returnValues();
			ArrayList al = new ArrayList();

			// returnValues gives null on failure, timeout or an empty reply, and that is reported
			// as a configuration error rather than as no topics.
			if (result != null) {
				int len = result.size();
				int skipcount = -1;
				int count = 0;
				for (int i = 0; i < len; i++) {
					String name = ((String) result.get(i)).trim();
					int namlen = name.length();
					// Untagged lines are skipped. The 11-character tag is cut off and one pair of
					// surrounding brackets removed, so [eGMeasure][T1] yields T1 and [eGMeasure][]
					// yields - .
					if (name.startsWith("[eGMeasure]")) {
						name = name.substring(11, namlen);
						try {
							if ((name != null) && (name.startsWith("[")) && (name.endsWith("]"))) {
								name = name.substring(1, name.length() - 1);
							}
							if ((name != null) && (name.length() == 0)) {
								name = "-";
							}
						} catch (Exception e) {
							name = "-";
						}
						al.add(name);
						count++;
					}
					// Fires once per seven tagged values because count only grows in the tag
					// branch: the first value names the row and the remaining six are its values.
					// A final partial group never reaches addNewMeasure.
					if (count == 7) {
						count = 0;
						String sName = (String) al.get(0);
						al.remove(0);
						addNewMeasure(sName, al);
						al = new ArrayList();
					}
				}
			} else {
				configError = true;
			}
		} catch (Exception e) {
			configError = true;
			System.out.println("Exception: WASTopic_cf.computeMeasures():" + e.toString());
			e.printStackTrace();
		}
	}

	// gather the measures
	private ArrayList returnValues() {
		HttpURLConnection con = null; // connection object
		ArrayList result = new ArrayList();

		/* construct URL */
		String webServer = url + targetHost + ":" + webServerPort;
		String urlToExec = null;

		try {
			// The encrypted password is URL-encoded as UTF-8 while server and node names are
			// inserted as read. The connection goes to targetHost, and hostname passes the
			// deployment manager host on to the endpoint.
			urlToExec = webServer + "/" + uri + "?beanName=WASTopic" + "&hostname=" + dmgrHostName + "&connectorport=" + dmgrConnectorPort + "&user=" + user + "&password=" + EgURLEncoder.encode(password, "UTF-8") + "&server=" + serverName + "&nodename=" + nodeName;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// Everything between password= and the next & is masked before printing.
		System.out.println("Measure url for WASTopic_cf  = " + String.valueOf(urlToExec).replaceAll("password=[^&]*", "password=****"));

		URL url = null;

		if (isSsl) {
			/* set up the https connection */
			Security.addProvider(new Provider());
			System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
			SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
			SSLContext sslc = null;

			try {
				/* Verify the certificate presented by the host with the default trust managers. */
				KeyManager[] km = null;
				TrustManager[] tm = null;
				sslc = SSLContext.getInstance("SSL");
				sslc.init(km, tm, new SecureRandom());
				// The default factory is static, so it applies to later HTTPS connections through
				// this handler as well.
				HttpsURLConnection.setDefaultSSLSocketFactory(sslc.getSocketFactory());

				url = new URL(urlToExec);

				con = (HttpURLConnection) url.openConnection();

				if ((user != null) && (!user.equalsIgnoreCase("none"))) {
					// Reverses the constructor's URL encoding of user and encryption of password
					// to build user:password for the Basic header; a user of none sends no header.
					String userPassword = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
					String encoding = new BASE64Encoder().encode(userPassword.getBytes());
					con.setRequestProperty("Authorization", "Basic " + encoding);
				}
				con.connect();

				ConnectionThread cThread = new ConnectionThread(con, false);
				ArrayList data = null;
				int resCode = 0;
				// True only when the thread reported done within the timeout; code and data are
				// read only in that case.
				boolean resTimedOut = checkForTimeout(cThread);

				/* completed within the timeout */
				if (resTimedOut) {
					resCode = cThread.code;
					data = cThread.data;
				}

				cThread = null;
				con.disconnect();
				con = null;
				// Disconnecting before the checks means every return below leaves no open
				// connection; a timeout or a status other than 200 returns null.
				if ((!resTimedOut) || (resCode != HttpURLConnection.HTTP_OK)) {
					if (debug) {
						System.out.println("WASTopic_cf timing out or invalid response code:" + resCode);
					}
					return null;
				}

				// An empty reply returns null too, so the caller records a config error instead of
				// an empty row set.
				if ((data == null) || (data.size() == 0)) {
					if (debug) {
						System.out.println("WASTopic_cf data null or empty data");
					}
					return null;
				}
				for (int i = 0; i < data.size(); i++) {
					result.add((String) data.get(i));
				}
			} catch (Exception e) {
				// Any exception closes an open connection and returns null; url prints as null if
				// the failure came before it was assigned.
				if (con != null) {
					con.disconnect();
					con = null;
				}
				e.printStackTrace();
				System.out.println("WASTopic_cf Error " + e.toString() + " " + String.valueOf(url).replaceAll("password=[^&]*", "password=****"));
				return null;
			}
		} else {
			try {
				con = (HttpURLConnection) new URL(urlToExec).openConnection();

				if ((user != null) && (!user.equalsIgnoreCase("none"))) {
					String userPassword = URLDecoder.decode(this.user) + ":" + EgCrypt.decrypt(this.password);
					String encoding = new BASE64Encoder().encode(userPassword.getBytes());
					con.setRequestProperty("Authorization", "Basic " + encoding);
				}
				con.connect();

				ConnectionThread cThread = new ConnectionThread(con, false);
				ArrayList data = null;
				int resCode = 0;
				boolean resTimedOut = checkForTimeout(cThread);

				/* completed within the timeout */
				if (resTimedOut) {
					resCode = cThread.code;
					data = cThread.data;
				}

				cThread = null;
				con.disconnect();
				con = null;
				if ((!resTimedOut) || (resCode != HttpURLConnection.HTTP_OK)) {
					if (debug) {
						System.out.println("WASTopic_cf timing out or invalid response code:" + resCode);
					}
					return null;
				}

				if ((data == null) || (data.size() == 0)) {
					if (debug) {
						System.out.println("WASTopic_cf data null or empty data");
					}
					return null;
				}
				for (int i = 0; i < data.size(); i++) {
					result.add((String) data.get(i));
				}
			} catch (Exception e) {
				if (con != null) {
					con.disconnect();
					con = null;
				}
				e.printStackTrace();
				return null;
			}

		}

		System.out.println("The measures from the jsp are " + result);
		return result;
	}

	/* reads the timeout thread to determine if the thread has */
	/* timed out or not */
	private boolean checkForTimeout(ConnectionThread cThread) {
		boolean flag = false;
		long elapsed = 0;
		// Polls every 250 ms, counting only nominal waits, so the default 360000 ms allows at most
		// 1440 checks.
		long wait = 250;

		if (debug) {
			System.out.println("WASTopic_cf Check for timeout begin:" + System.currentTimeMillis());
		}

		do {
			suspendForPeriod(wait);
			// checking if the variable is changed to true
			if (cThread.done) {
				flag = true;
				if (debug) {
					System.out.println("WASTopic_cf Executed Successfully :" + System.currentTimeMillis());
				}
				break;
			}
			elapsed += wait;
		} while (elapsed < timeout);

		if (!flag) {
			if (debug) {
				System.out.println("WASTopic_cf Timed and killed the thread :" + System.currentTimeMillis());
			}
			// A thread still running at timeout is interrupted, allowed a chance to run, then
			// stopped, and false tells the caller to ignore its results.
			cThread.interrupt();
			Thread.currentThread().yield();
			cThread.stop();
			if (debug) {
				System.out.println("WASTopic_cf Timed out and hence going to kill the thread :" + System.currentTimeMillis());
			}
		}
		return flag;
	}

	/* sleeps until the given period has passed, even if interrupted */
	private void suspendForPeriod(long elapsed) {
		// The remaining time is recomputed from a fixed deadline after every sleep, so an
		// interrupted wait continues for only what is left.
		long endTime = System.currentTimeMillis() + elapsed;

		while (elapsed > 0) {
			try {
				Thread.sleep(elapsed);
			} catch (Exception e) {
				System.out.println(e);
			}
			elapsed = endTime - System.currentTimeMillis();
		}
	}

	// executes the program
	public static void main(String args[]) {
		// computeMeasures ignores its Hashtable argument, so a standalone run passes an empty one.
		WASTopic_cf s = new WASTopic_cf(args);
		s.computeMeasures(new Hashtable());
	}
}
