/*
 * Fetches TransactionService data from a monitoring web application over HTTP or HTTPS and reports
 * it as one row of ten measures. The constructor reads the connection parameters and falls back to
 * the server host and connector port when no deployment-manager values are given. It also scales
 * the timeout parameter from minutes to milliseconds and stores the password through
 * EgCrypt.encrypt. computeMeasures calls returnValues, which waits on a ConnectionThread via
 * checkForTimeout, then keeps only the lines marked "[eGMeasure]". A row is reported only when
 * exactly ten such lines arrive.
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

/**
 * Description: This class collects measures from the server by calling the TransactionService mbean
 */
public class WASTransactionService_cf extends GenericTest {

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

	public WASTransactionService_cf(String args[]) {
		super(args);
		setMeasureCount(10);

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
		// A blank value, or "none" or "null" in any case, means no deployment manager was given,
		// so requests go to the server's own host; the raw host is copied here and URL-encoded
		// below.
		if (dmgrHostName == null || dmgrHostName.trim().length() == 0
				|| dmgrHostName.equalsIgnoreCase("NONE")
				|| dmgrHostName.equalsIgnoreCase("NULL")) {
			dmgrHostName = serverHostName;
		}
		// Same fallback for the port: the server's connector port is used.
		if (dmgrConnectorPort == null || dmgrConnectorPort.trim().length() == 0
				|| dmgrConnectorPort.equalsIgnoreCase("NONE")
				|| dmgrConnectorPort.equalsIgnoreCase("NULL")) {
			dmgrConnectorPort = connectorPort;
		}

		String t = getValueForParam("timeout");
		// The parameter is read as minutes; if it is missing, 6 is used, and if it is not a
		// number, timeout keeps the value it already held from GenericTest. Either way it is then
		// scaled, so 6 becomes 360000 ms.
		if (t == null || t.length() == 0) {
			timeout = 6;
		} else {
			try {
				timeout = Long.parseLong(t);
			} catch (Exception e) {
			}
		}
		// convert to milliseconds
		timeout = timeout * 60 * 1000;

		String tmpstr = getValueForParam("debug");
		if (tmpstr != null && tmpstr.equalsIgnoreCase("true"))
			debug = true;

		if ("true".equalsIgnoreCase(ssl)) {
			url = "https://";
			isSsl = true;
		} else {
			url = "http://";
		}

		serverHostName = URLEncoder.encode(serverHostName);
		user = URLEncoder.encode(user);
		password = EgCrypt.encrypt(password, true);
		dmgrHostName = URLEncoder.encode(dmgrHostName);
	}

	public static void main(String args[]) {
		// Runs a single poll with an empty parameter table, taking the test's parameters from the
		// command-line arguments.
		WASTransactionService_cf ws = new WASTransactionService_cf(args);
		ws.computeMeasures(new Hashtable());
	}

	/**
	 * Collects the [eGMeasure] values and reports them when all 10 are present
	 * 
	 * @param params
	 */
	public void computeMeasures(Hashtable params) {
		try {
			ArrayList datavals = returnValues();
			ArrayList mesData = new ArrayList();
			if (datavals != null) {
				int size = datavals.size();
				String str = null;
				int field = -1;
				int counter = 0;
				String dMeasureVal = null;
				System.out.println("WASTransactionService_cf size:" + size);

				for (int i = 0; i < size; i++) {
					// Lines are trimmed first, so leading spaces don't hide the marker.
					str = ((String) datavals.get(i)).trim();

					int Len = str.length();
					if (str.startsWith("[eGMeasure]")) {
						// The 11 characters removed are the "[eGMeasure]" marker; one enclosing
						// pair of brackets is then stripped, and an empty result becomes "-".
						// Example: "[eGMeasure][42]" gives "42" and "[eGMeasure][]" gives "-".
						dMeasureVal = str.substring(11, Len);
						try {
							if (dMeasureVal != null && dMeasureVal.startsWith("[") && dMeasureVal.endsWith("]")){
								 dMeasureVal = dMeasureVal.substring(1,dMeasureVal.length()-1);
								
							}
							if (dMeasureVal != null && dMeasureVal.length() == 0)
								dMeasureVal = "-";
						} catch (Exception e) {
							dMeasureVal = "-";
						}
						mesData.add(dMeasureVal);
						counter++;
					}// end of if for start with [eGMeasure]

				}// end of complete result set

				// Exactly ten marked lines are needed; with more or fewer nothing is reported and
				// configError is left unset. A null result from returnValues, or any exception,
				// does set configError.
				if (counter == 10) {
					counter = 0;
					addNewMeasure(mesData);
					mesData = new ArrayList();
					datavals = null;
				}// end of if for counter==10

			}// end of if for data != null
			else
				configError = true;

		} catch (Exception e) {
			configError = true;
			System.out.println("Exception: WASTransactionService_cf.computeMeasures():" + e.toString());
			e.printStackTrace();
		}
	}// end of computeMeasures

	/**
	 * Fetches the TransactionService data lines from the web application
	 * 
	 * @return the lines read, or null on error, timeout or empty data
	 */
	private ArrayList returnValues() {
		HttpURLConnection urlcon = null;
		URL url = null;
		ConnectionThread ct = null;
		ArrayList data = null;
		ArrayList measureData = new ArrayList();
		int responseCode = 0;
		String urlString = this.url + targetHost + ":" + webServerPort;
		String measureurl = null;
		try{
			
			// The host and connector port sent are the deployment-manager values, which may have
			// fallen back to the server's own; the encrypted password is URL-encoded as UTF-8.
			measureurl = urlString
			+ "/"
			+ uri
			+ "?beanName=TransactionService" 
			+ "&hostname="
			+ dmgrHostName
			+ "&connectorport="
			+ dmgrConnectorPort
			+ "&user="
			+ user
			+ "&password="
			+ EgURLEncoder.encode(password, "UTF-8")
			+ "&server=" + serverName + "&nodename=" + nodeName;
		
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		System.out.println("Measure url for WASTransactionService_cf  = "
				+ String.valueOf(measureurl).replaceAll("&password=[^&]*", "&password=****"));
		// The HTTPS branch builds an SSL context around MyX509TrustManager and sets it, with
		// MyHostnameVerifier, on either HttpsURLConnection type; only the javax.net.ssl type gets
		// the verifier wrapped in a VerifierAdapter.
		if (isSsl) {
			Security.addProvider(new Provider());
			System.setProperty("java.protocol.handler.pkgs",
					"com.sun.net.ssl.internal.www.protocol");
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

				// Credentials are sent only when the user is not "none": the URL-decoded name and
				// the decrypted password, as user:password in Base64, form a Basic header.
				if (user != null && !user.equalsIgnoreCase("none")) {
					String userpass = URLDecoder.decode(user) + ":"
							+ EgCrypt.decrypt(password);
					BASE64Encoder base64 = new BASE64Encoder();
					String usernameAndPassword = base64.encode(userpass
							.getBytes());
					urlcon.setRequestProperty("Authorization", "Basic "
							+ usernameAndPassword);

				}
				urlcon.connect();
				// The response is read on a ConnectionThread, and its code and data are taken only
				// if it finished before timeout.
				ct = new ConnectionThread(urlcon, false);
				boolean done = checkForTimeout(ct);
				if (done) {
					responseCode = ct.code;
					data = ct.data;
				}
				ct = null;
				urlcon.disconnect();
				urlcon = null;

				// Timeout or a non-200 status gives null; with debug on, the reason is printed.
				if ((done == false)
						|| (responseCode != HttpURLConnection.HTTP_OK)) {
					if (debug)
						System.out
								.println("WASTransactionService_cf timing out or invalid response code:"
										+ responseCode);
					return null;
				}
				// An empty body also gives null, which makes computeMeasures set configError.
				if (data == null || data.size() == 0) {
					if (debug)
						System.out
								.println("WASTransactionService_cf data null or empty data");
					return null;
				}
				for (int i = 0; i < data.size(); i++) {
					measureData.add((String) data.get(i));
				}
			} catch (Exception e) {
				if (urlcon != null)
					urlcon.disconnect();
				e.printStackTrace();
				System.out
						.println("WASTransactionService_cf Error " + e.toString()
								+ " " + String.valueOf(url).replaceAll("&password=[^&]*", "&password=****"));
				return null;
			}
		} else {
			try {
				url = new URL(measureurl);
				urlcon = (HttpURLConnection) url.openConnection();
				if (user != null && !user.equalsIgnoreCase("none")) {
					String userpass = URLDecoder.decode(user) + ":"
							+ EgCrypt.decrypt(password);
					BASE64Encoder base64 = new BASE64Encoder();
					String usernameAndPassword = base64.encode(userpass
							.getBytes());
					urlcon.setRequestProperty("Authorization", "Basic "
							+ usernameAndPassword);

				}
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

				if ((done == false)
						|| (responseCode != HttpURLConnection.HTTP_OK)) {
					if (debug)
						System.out
								.println("WASTransactionService_cf timing out or invalid response code:"
										+ responseCode);
					return null;
				}
				if (data == null || data.size() == 0) {
					if (debug)
						System.out
								.println("WASTransactionService_cf data null or empty data");
					return null;
				}
				for (int i = 0; i < data.size(); i++) {
					measureData.add((String) data.get(i));
				}
			} catch (Exception e) {
				if (urlcon != null)
					urlcon.disconnect();
				e.printStackTrace();
				System.out
						.println("WASTransactionService_cf Error " + e.toString()
								+ " " + String.valueOf(url).replaceAll("&password=[^&]*", "&password=****"));
				return null;
			}
		}
		System.out.println("The measures from the jsp are "+measureData); 
		return measureData;
	}

	/**
	 * Method checkForTimeout
	 * 
	 * @param ct
	 * @return The status of timeout
	 */
	private boolean checkForTimeout(ConnectionThread ct) {
		// Every wait is a full 250 ms, so the wait ends at the first multiple of 250 at or past
		// timeout; the default of 360000 ms allows 1440 slices. On timeout the thread is
		// interrupted and stopped, and false is returned.
		long periodWaited = 0;
		long suspendTime = 250; // in ms
		if (debug)
			System.out
					.println("WASTransactionService_cf Check for timeout begin:"
							+ System.currentTimeMillis());
		do {
			suspendForPeriod(suspendTime);
			if (ct.done) {
				if (debug)
					System.out.println("WASTransactionService_cf Executed Successfully :"
							+ System.currentTimeMillis());
				return true;
			}
			periodWaited = periodWaited + suspendTime;
			if (periodWaited >= timeout) {
				break;
			}
		} while (suspendTime > 0);
		if (debug)
			System.out.println("WASTransactionService_cf Timed and killed the thread :"
					+ System.currentTimeMillis());
		ct.interrupt();
		Thread.currentThread().yield();
		ct.stop();
		if (debug)
			System.out
					.println("WASTransactionService_cf Timed out and hence going to kill the thread :"
							+ System.currentTimeMillis());
		return false;

	}

	/**
	 * Method round
	 * 
	 * @param value
	 * @param places
	 * @return The string with the rounded value.
	 */
	public String round(double value, int places) {

		// Returns the value as text rounded half up to the given places, padding with zeros, so 7
		// at two places gives "7.00"; places of zero or less round to a whole int.
		if (places <= 0)
			return "" + (int) (value + (value > 0 ? 0.5 : -0.5));

		String prefix = "";
		if (value < 0) {
			prefix = prefix + "-";
			value = -value;
		}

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
			l = (long) ((tempValue + 1) * Math.pow(10, places));
			r = r + ("" + l).substring(1);
		}

		return r;
	}

	/**
	 * Method suspendForPeriod
	 * 
	 * @param suspendTime
	 */
	private void suspendForPeriod(long suspendTime) {
		// Sleeps until a fixed deadline, sleeping again for the remainder if it is woken early.
		long value = System.currentTimeMillis() + suspendTime;
		while (suspendTime > 0) {
			try {
				Thread.currentThread().sleep(suspendTime);
			} catch (Exception e) {
				System.out.println(e);
			}
			suspendTime = value - System.currentTimeMillis();
		}
	}// end of suspendFor Period method

}// end of class
