import com.eg.EgDbInfo;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.codec.binary.Base64;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Base for XtremIO tests. It reads the custom parameters, builds the base URL of the XMS, fetches
 * JSON over HTTP or HTTPS with basic authentication, and turns type listings into name-to-href
 * tables.
 */
public class XtremIOBase extends GenericTest {
	protected String xioUser = null;
	protected String xioPass = null;
	protected String xmsIP = "";
	protected String urlString = "";
	protected final String DEFAULT_PORT = "80";
	private final String DEFAULT_URI_SUFFIX = "";
	boolean isSsl = false;
	private boolean ssl_enabled = false;

	protected static final double DEFAULT_MINUS_FIVE = -5;
	protected static final double KB_TO_GB = 1024.0 * 1024.0;

	private static String myDatePattern = "dd/MM/yy hh:mm:ss a";
	private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);

	protected String monitoredCluster = null;
	protected double xioAPIVersion = 1.0;
	protected static final String HYPHEN = "-";

	/**
	 * The order of steps matters: the version comes first from XtremIO_API_Version, drops to 1.0
	 * if no cluster is given, and is then forced to 2.0 when xms_ip is set. Any exception is
	 * logged and the fields keep whatever they held at that point.
	 */
	public XtremIOBase(String params[]) {
		super(params);
		// to get values set in custom parameter
		try {
			xioUser = getValueForParam("XtremIO_user");
			xioPass = getValueForParam("XtremIO_password");
			xmsIP = getValueForParam("xms_ip");

			String sslVal = getValueForParam("ssl");
			if (sslVal != null
					&& (sslVal.equalsIgnoreCase("true") || sslVal
							.equalsIgnoreCase("yes"))) {
				isSsl = true;
			}

			String xioAPIVer = getValueForParam("XtremIO_API_Version");
			if (xioAPIVer == null
					|| xioAPIVer.trim().length() == 0
					|| xioAPIVer.equalsIgnoreCase("NONE")
					|| xioAPIVer.equalsIgnoreCase("null")) {
				xioAPIVersion = 1.0;
			} else {
				try {
					xioAPIVersion = Double.parseDouble(xioAPIVer);
				} catch (Exception xioAPIVerEx) {
					xioAPIVersion = 1.0;
				}
			}

			monitoredCluster = getValueForParam("XtremIO_Cluster");
			if (monitoredCluster == null
					|| monitoredCluster.trim().length() == 0
					|| monitoredCluster.equalsIgnoreCase("NONE")
					|| monitoredCluster.equalsIgnoreCase("null")) {
				// A blank cluster name forces version 1 URIs, since version 2 URIs append
				// "?cluster-name=" + monitoredCluster.
				xioAPIVersion = 1.0;
			}

			if (xmsIP != null
					&& xmsIP.trim().length() > 0
					&& !xmsIP.equalsIgnoreCase("NONE")
					&& !xmsIP.equalsIgnoreCase("null")) {
				// This overrides both the version parameter and the cluster parameter. With a
				// separate XMS, the target host is taken as the cluster name.
				xioAPIVersion = 2.0;
				monitoredCluster = targetHost;
				printOut("XMS IP provided by user, Assign hostname to Cluster name and version  is 2");
			} else {
				// if XMS IP null or empty, assign hostname
				xmsIP = targetHost;
				printOut("XMS IP is empty, Assign host IP to XMS IP");
			}

			if (isSsl) {
				urlString = "https://" + xmsIP + "/";
			} else {
				urlString = "http://" + xmsIP + "/";
			}

			printOut("XMSIP " + xmsIP);
			printOut("Version " + xioAPIVersion);
			printOut("Clutser " + monitoredCluster);
			String portNumberToConnect = DEFAULT_PORT;
			if (portNo != null && !portNo.equalsIgnoreCase("null")) {
				portNumberToConnect = portNo;
				// 80 and 443 keep the scheme's own port, as before; only another port goes
				// into the URL.
				if (!portNumberToConnect.equals(DEFAULT_PORT)
						&& !portNumberToConnect.equals("443"))
					urlString = (isSsl ? "https://" : "http://") + xmsIP + ":"
							+ portNumberToConnect + "/";
			}

			printOut("urlString : " + urlString);

			needAgentlessDD = true;
			isNewDynamicInfoTest = true;
			fixedTestPeriod = true;
		} catch (Exception e) {
			printOut("Error in base constructor " + e.toString());
			putErrorMessageToLogfile("Error in base constructor "
					+ e.toString());
			e.printStackTrace();
		}

	}

	/**
	 * This method returns the response JSON data as String.
	 * 
	 * @param uriSuffix
	 *            URI relative to the XMS base URL
	 * @param buildTypeDataHashtable
	 *            true or false
	 * @return response data
	 */
	public String getJSONDataFromURL(String uriSuffix,
			boolean buildTypeDataHashtable) {
		// buildTypeDataHashtable does not affect the request. urlString already ends with "/", and
		// uriSuffix is appended as it stands.
		return getJSONDataFromURL(urlString + uriSuffix);
	}

	/**
	 * This method returns the response JSON data of the given full URL as
	 * String.
	 * 
	 * @param uri
	 *            full URL
	 * @return response data
	 */
	public String getJSONDataFromURL(String uri) {

		HttpURLConnection conn = null;
		ArrayList data = null;

		String urlStr = uri + DEFAULT_URI_SUFFIX;
		printOut("URL String in getJSONDataFromURL  :" + urlStr);
		String result = null;
		try {

			// The setup runs once per instance, guarded by ssl_enabled. The HttpsURLConnection
			// defaults and the protocol handler property are JVM-wide, so they also apply to HTTPS
			// connections opened later elsewhere in the process.
			if (isSsl) {
				if (!ssl_enabled) {
					Security.addProvider(new Provider());
					System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");

					SSLSocketFactory sslSF = (SSLSocketFactory) SSLSocketFactory .getDefault();

					KeyManager[] km = null;
					TrustManager[] tm = { new MyX509TrustManager() };
					// Now get our context using our own key/trust managers.
					SSLContext sslcontext = SSLContext.getInstance("SSL");
					sslcontext.init(km, tm, new SecureRandom());
					// Generate our socket factory.
					SSLSocketFactory sslsf = sslcontext.getSocketFactory();
					HttpsURLConnection.setDefaultSSLSocketFactory(sslsf);
					HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
					ssl_enabled = true;
				}
			}

			URL url = new URL(urlStr);

			String authString = xioUser + ":" + xioPass;
			// The header is Base64 of "user:password" in the platform default charset. A null user
			// or password is sent as the text "null".
			byte[] authEncBytes = Base64.encodeBase64(authString.getBytes());
			String authStringEnc = new String(authEncBytes);

			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			// The 500 ms limit covers only the connect. Reading the response is bounded separately
			// by checkForTimeout.
			conn.setConnectTimeout(500);
			conn.setRequestProperty("Authorization", "Basic " + authStringEnc);
			conn.setRequestProperty("Cache-Control", "no-cache");
			conn.connect();
			com.eg.ConnectionThread connThread = new com.eg.ConnectionThread(conn, false);
			int responseCode = 0;
			// The response code and lines are read from connThread only after checkForTimeout
			// reports it done.
			boolean isNotHanged = checkForTimeout(connThread);
			StringBuilder sb = new StringBuilder();
			if (isNotHanged) {
				responseCode = connThread.code;
				if (responseCode != 200) {
					putErrorMessageToLogfile("Error in getJSONDataFromURL method REST url connection ..."
							+ responseCode);
				}
				data = connThread.data;
				if (data == null || data.isEmpty() || data.size() == 0) {
					putWarningMessageToLogfile(" Data null or empty data");
				}

				for (int i = 0; i < data.size(); ++i) {
					sb.append((String) data.get(i));
				}
			}
			// A timeout or a non-200 code still returns the buffer, which is an empty string after
			// a timeout. The result is null only when an exception is thrown before it is set.
			if (!isNotHanged || responseCode != 200) {
				putWarningMessageToLogfile(" Timing out or invalid response code:"
						+ responseCode);
			}
			result = sb.toString();
			printOut("Result value in getJSONDataFromURL :" + result);

			sb = null;

		} catch (Exception ex) {
			putErrorMessageToLogfile("Error in getJSONDataFromURL " + ex.toString());
			ex.printStackTrace();
		} finally {
			conn = null;
			data = null;
		}
		return result;
	}

	public static void main(String params[]) {
		XtremIOBase base = new XtremIOBase(params);
		base.getJSONDataFromURL("api/json/types/clusters", true);

	}

	/**
	 * This method runs the calling thread (for the connection) upto max limit
	 * of 2 minutes, if data is received before 2min, it returns else it kills
	 * the thread.
	 * 
	 * @param connThread
	 *            Calling ConnectionThread
	 * @return truw, if data is received in 2min else false
	 */
	private boolean checkForTimeout(com.eg.ConnectionThread connThread) {

		// The budget is two minutes in total. Each poll sleeps 250 ms, or
		// EgAgentCommon.minimumSleep if that is larger.
		long param = 2 * EgConfigInfo.msecPerMin;
		long msExecuted = 0;
		long sleepTime = 250;
		while (true) {
			if (sleepTime < EgAgentCommon.minimumSleep) {
				sleepTime = EgAgentCommon.minimumSleep;
			}
			suspendForPeriod(sleepTime);

			if (connThread.done) {
				return true;
			}
			// msExecuted adds up the requested sleeps rather than measured time. suspendForPeriod
			// keeps the two close.
			msExecuted += sleepTime;
			if (msExecuted >= param) {

				putWarningMessageToLogfile(" Timed out and hence going to kill the thread :"
						+ System.currentTimeMillis());
				// The thread is interrupted and then stopped, so this method returns once the
				// budget is spent whatever state the connection is in.
				connThread.interrupt();
				Thread.currentThread().yield();

				putWarningMessageToLogfile(" Timed out and killed the thread :"
						+ System.currentTimeMillis());

				connThread.stop();

				return false;
			}
			// The last sleep is trimmed to the remaining budget. For example, a budget of 1000
			// with sleeps of 300 gives 300, 300, 300 and then 100, unless minimumSleep raises it
			// again at the top of the loop.
			sleepTime = sleepTime < param - msExecuted ? sleepTime : param
					- msExecuted;
			if (sleepTime <= 0) {

				putWarningMessageToLogfile(" sleepTime less than zero in checkForTimeout :"
						+ System.currentTimeMillis());

				connThread.interrupt();
				Thread.currentThread().yield();

				connThread.stop();

				return false;

			}
		}
	}

	/**
	 * Suspends the calling thread for the specified period, rather than
	 * relinquishing immediately.
	 * 
	 * @param period
	 *            to suspend current thread
	 */
	private void suspendForPeriod(long period) {
		// Sleeping against a fixed deadline means an early wake sleeps out the rest. An interrupt
		// is printed and does not shorten the wait.
		long targetTime = System.currentTimeMillis() + period;
		while (period > 0) {
			try {
				Thread.currentThread().sleep(period);
			} catch (Exception asd) {
				// POSSIBLE EXCEPTIONS: SecurityException, InterruptedException
				printOut(asd + "");
			}
			period = targetTime - System.currentTimeMillis();
		}
	}

	/**
	 * This method returns the parameter from JSON object as double value for
	 * the respective parameter.
	 * 
	 * @param jsonObject
	 *            JSONOBJECT to read
	 * @param param
	 *            parameter to read from JSONObject
	 * @return the long value of the respective parameter
	 */
	protected double getValueFromJSONObject(JSONObject jsonObject, String param) {
		return getValueFromJSONObject(jsonObject, param, false);
	}

	/**
	 * This method returns the parameter from JSON object as double value for
	 * the respective parameter.
	 * 
	 * @param jsonObject
	 *            JSONOBJECT to read
	 * @param param
	 *            parameter to read from JSONObject
	 * @param isLong
	 *            boolean to indicate whether it is Long value or not
	 * @return the long value of the respective parameter
	 */
	protected double getValueFromJSONObject(JSONObject jsonObject,
			String param, boolean isLong) {
		// -5 marks a missing, empty or unparseable value. Callers receive it as a number, not as
		// an error.
		double dblVal = DEFAULT_MINUS_FIVE;

		try {

			if (jsonObject == null || jsonObject.isEmpty()) {
				printOut("jsonObject is  null or empty for the parameter :"
						+ param);
				return dblVal;
			}

			if (isLong) {
				try {
					// The value must already be a Long. A missing key fails when unboxing null, a
					// Double fails the cast, and both give -5.
					dblVal = (Long) jsonObject.get(param);
				} catch (Exception asd) {
					dblVal = DEFAULT_MINUS_FIVE;
				}
			} else {
				String strVal = null;

				try {
					// A missing key becomes the text "null" here, and the check below turns it
					// into -5.
					strVal = jsonObject.get(param) + "";
				} catch (Exception e) {
					printOut("Exception raised while parsing json object for the parmeter :"
							+ param + " , Exception message :" + e.toString());
				}

				if (strVal == null || strVal.trim().length() == 0
						|| strVal.equalsIgnoreCase("none")
						|| strVal.equalsIgnoreCase("null")) {
					dblVal = DEFAULT_MINUS_FIVE;
				} else {
					try {
						dblVal = Double.parseDouble(strVal);
					} catch (Exception emp) {
						dblVal = DEFAULT_MINUS_FIVE;
					}
				}
				// Only the string path prints the value.
				printOut("Parameter : " + param + " value: " + dblVal);
			}

		} catch (Exception ex) {
			printOut("getValueFromJSONObject got exception " + ex.toString());
		}

		return dblVal;
	}

	/**
	 * This method returns HashTable of Href and respective Name in key value
	 * format.
	 * 
	 * @param uri
	 * @return
	 */
	protected Hashtable getTypeDataHashtable(String uri) {

		String param1 = uri;
		Hashtable resultHashtble = new Hashtable();
		try {
			String tempURI = uri;
			// Reading the parameter from URI like for uri
			// api/json/v2/types/xms?cluster-name=xms190 , the param is "xms"
			if (uri.lastIndexOf("/") > -1) {
				param1 = uri.substring(uri
						.lastIndexOf("/") + 1);
				printOut("Param for before  calling method  :" + param1);
				if (param1.equalsIgnoreCase("xms")) {
					param1 = param1 + "s";
				} else if (xioAPIVersion > 1.0
						&& param1.indexOf("?cluster-name=") > -1) {
					param1 = param1.substring(0,
							param1.lastIndexOf("?cluster-name="));
					printOut("Param for inside  calling method  :" + param1);

				}
			}
			printOut("Param for the calling method  :" + param1);
			String rawJSONObject = getJSONDataFromURL(tempURI, true);
			if (rawJSONObject != null && rawJSONObject.length() > 0) {

				JSONParser parser = new JSONParser();
				JSONObject jsonObject = null;
				try {
					jsonObject = (JSONObject) parser.parse(rawJSONObject);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The response is expected to hold an array under that key whose objects carry
				// "href" and "name". If the key is missing or the body did not parse, the
				// exception is caught below and the entries added so far are returned.
				JSONArray allJsonArray = (JSONArray) jsonObject.get(param1);
				for (int j = 0; j < allJsonArray.size(); j++) {
					JSONObject jsonObject1 = (JSONObject) allJsonArray.get(j);

					String href = (String) jsonObject1
							.get("href");
					String name = (String) jsonObject1
							.get("name");
					printOut(href);
					printOut(name);

					// Entries with a blank href or name are dropped. When two entries share a
					// name, the later href replaces the earlier one.
					if (href != null && href.trim().length() > 0 && name != null
							&& name.trim().length() > 0)
						resultHashtble.put(name, href);
				}
			}

		} catch (Exception e) {
			printOut("Error in getTypeDataHashtable  method : " + e.toString());
			putErrorMessageToLogfile("Error in getTypeDataHashtable  method : "
					+ e.toString());
		}
		printOut("getTypeDataHashtable result  " + resultHashtble);
		// Never null. The table is empty when the fetch or the parse fails.
		return resultHashtble;
	}

	/**
	 * This method returns clusters.
	 * 
	 * @return
	 */
	protected Hashtable getClusters() {
		Hashtable clustersHash = new Hashtable();
		// Clusters use the version 1 URI whatever xioAPIVersion is, as do volume folders and IG
		// folders.
		return getTypeDataHashtable("api/json/types/clusters");
	}

	/**
	 * This method returns XEnvs.
	 * 
	 * @return XEnvs
	 */
	protected Hashtable getXEnvs() {
		Hashtable xEnvs = null;
		String uri = null;
		if (xioAPIVersion > 1.0) {
			uri = "api/json/v2/types/xenvs"
					+ "?cluster-name="
					+ monitoredCluster;
		} else {
			uri = "api/json/types/xenvs";
		}
		return getTypeDataHashtable(uri);
	}

	/**
	 * This Method returns XBricks.
	 * 
	 * @return
	 */
	protected Hashtable getXBricks() {
		Hashtable xBricks = null;
		String uri = null;
		if (xioAPIVersion > 1.0) {
			uri = "api/json/v2/types/bricks"
					+ "?cluster-name="
					+ monitoredCluster;
		} else {
			uri = "api/json/types/bricks";
		}
		return getTypeDataHashtable(uri);
	}

	/**
	 * This method returns DPGs.
	 * 
	 * @return DPGs
	 */
	protected Hashtable getXDPGs() {
		Hashtable xDPGs = null;
		String uri = null;
		if (xioAPIVersion > 1.0) {
			uri = "api/json/v2/types/data-protection-groups"
					+ "?cluster-name="
					+ monitoredCluster;
		} else {
			uri = "api/json/types/data-protection-groups";
		}
		return getTypeDataHashtable(uri);
	}

	/**
	 * This method returns Volumes.
	 * 
	 * @return
	 */
	protected Hashtable getVolumes() {
		Hashtable volumes = null;
		String uri = null;
		if (xioAPIVersion > 1.0) {
			uri = "api/json/v2/types/volumes"
					+ "?cluster-name="
					+ monitoredCluster;
		} else {
			uri = "api/json/types/volumes";
		}
		return getTypeDataHashtable(uri);
	}

	/**
	 * This is to get volume folder
	 * 
	 * @return
	 */
	protected Hashtable getVolumeFolders() {
		Hashtable volFolders = new Hashtable();
		return getTypeDataHashtable("api/json/types/volume-folders");
	}

	/**
	 * This method returns SnapShots.
	 * 
	 * @return
	 */
	protected Hashtable getSnapShots() {
		Hashtable snapShots = null;
		String uri = null;
		if (xioAPIVersion > 1.0) {
			uri = "api/json/v2/types/snapshots"
					+ "?cluster-name="
					+ monitoredCluster;
		} else {
			uri = "api/json/types/snapshots";
		}
		return getTypeDataHashtable(uri);
	}

	/**
	 * This method returns Initiators.
	 * 
	 * @return
	 */
	protected Hashtable getInitiators() {
		Hashtable initiators = null;
		String uri = null;
		if (xioAPIVersion > 1.0) {
			uri = "api/json/v2/types/initiators"
					+ "?cluster-name="
					+ monitoredCluster;
		} else {
			uri = "api/json/types/initiators";
		}
		return getTypeDataHashtable(uri);
	}

	/**
	 * This method returns Initiator Groups.
	 * 
	 * @return IGs
	 */
	protected Hashtable getInitiatorGroups() {
		Hashtable ieGroups = null;
		String uri = null;
		if (xioAPIVersion > 1.0) {
			uri = "api/json/v2/types/initiator-groups"
					+ "?cluster-name="
					+ monitoredCluster;
		} else {
			uri = "api/json/types/initiator-groups";
		}
		return getTypeDataHashtable(uri);
	}

	/**
	 * This method returns SSDs.
	 * 
	 * @return
	 */
	protected Hashtable getSSDs() {

		Hashtable ssds = null;
		String uri = null;
		if (xioAPIVersion > 1.0) {
			uri = "api/json/v2/types/ssds"
					+ "?cluster-name="
					+ monitoredCluster;
		} else {
			uri = "api/json/types/ssds";
		}
		return getTypeDataHashtable(uri);
	}

	/**
	 * This method returns IGFolders.
	 * 
	 * @return
	 */
	protected Hashtable getIGFolders() {
		Hashtable igFolders = new Hashtable();
		return getTypeDataHashtable("api/json/types/ig-folders");
	}

	/**
	 * This method returns Targets.
	 * 
	 * @return
	 */
	protected Hashtable getTargets() {
		Hashtable targets = null;
		String uri = null;
		if (xioAPIVersion > 1.0) {
			uri = "api/json/v2/types/targets"
					+ "?cluster-name="
					+ monitoredCluster;
		} else {
			uri = "api/json/types/targets";
		}
		return getTypeDataHashtable(uri);
	}

	/**
	 * This method returns dae enclosures.
	 * 
	 * @return
	 */
	protected Hashtable getDAEs() {
		Hashtable daes = null;
		if (xioAPIVersion > 1.0) {
			String uri = "api/json/v2/types/daes"
					+ "?cluster-name="
					+ monitoredCluster;
			return getTypeDataHashtable(uri);
		}
		// Types that exist only in version 2 return null under version 1, while the shared types
		// always return a table. Callers must check for null.
		return null;
	}

	/**
	 * This method returns dae-psus.
	 * 
	 * @return
	 */
	protected Hashtable getDAEPSUS() {

		if (xioAPIVersion > 1.0) {
			String uri = "api/json/v2/types/dae-psus"
					+ "?cluster-name="
					+ monitoredCluster;
			return getTypeDataHashtable(uri);
		}
		return null;
	}

	/**
	 * This method returns InfiniBand switches.
	 * 
	 * @return ib switches
	 */
	protected Hashtable getInfinibandSwitches() {
		Hashtable ibSwitches = null;
		if (xioAPIVersion > 1.0) {
			String uri = "api/json/v2/types/infiniband-switches"
					+ "?cluster-name="
					+ monitoredCluster;
			return getTypeDataHashtable(uri);
		}
		return null;
	}

	/**
	 * This method returns BBUs.
	 * 
	 * @return BBUs
	 */
	protected Hashtable getBBUs() {
		Hashtable bbus = null;
		if (xioAPIVersion > 1.0) {
			String uri = "/api/json/v2/types/bbus"
					+ "?cluster-name="
					+ monitoredCluster;
			return getTypeDataHashtable(uri);
		}
		return null;
	}

	/**
	 * This method returns DAE Controllers.
	 * 
	 * @return dae controllers
	 */
	protected Hashtable getDAEController() {

		Hashtable daeControllers = null;
		if (xioAPIVersion > 1.0) {
			String uri = "/api/json/v2/types/dae-controllers"
					+ "?cluster-name="
					+ monitoredCluster;
			printOut("URI for getDAEController :" + uri);
			daeControllers = getTypeDataHashtable(uri);
			printOut("getDAEController  Hashtable value :" + daeControllers);
			return daeControllers;
		}
		return null;
	}

	protected Hashtable getLocalDisks() {
		Hashtable localdisks = null;
		if (xioAPIVersion > 1.0) {
			String uri = "/api/json/v2/types/local-disks"
					+ "?cluster-name="
					+ monitoredCluster;
			return getTypeDataHashtable(uri);
		}
		return null;
	}

	/**
	 * This method returns XMS information.
	 * 
	 * @return XMS details
	 */
	protected Hashtable getXMS() {
		Hashtable xmsObjs = null;
		if (xioAPIVersion > 1.0) {
			String uri = "/api/json/v2/types/xms";
			return getTypeDataHashtable(uri);
		}
		return null;
	}

	/**
	 * This method returns Slots of the cluster.
	 * 
	 * @return Slots
	 */
	protected Hashtable getSlots() {
		Hashtable slots = null;
		if (xioAPIVersion > 1.0) {
			String uri = "/api/json/v2/types/slots"
					+ "?cluster-name="
					+ monitoredCluster;
			return getTypeDataHashtable(uri);
		}
		return null;
	}

	/**
	 * This method returns Storage Controllers.
	 * 
	 * @return Storage Controllers
	 */
	protected Hashtable getStorageControllers() {
		Hashtable storageControllers = null;
		String uri = null;
		if (xioAPIVersion > 1.0) {
			uri = "api/json/v2/types/storage-controllers"
					+ "?cluster-name="
					+ monitoredCluster;
			return getTypeDataHashtable(uri);
		}
		return null;
	}

	/**
	 * This method convets kb to Gb.
	 * 
	 * @param kbsValue
	 *            value in KB
	 * @return value in GB
	 */
	protected double kbToGB(double kbsValue) {
		double result = 0;
		// For example, 2097152 KB / 1048576 = 2.0 GB. Zero and negative inputs, including the -5
		// marker, give 0.
		if (kbsValue > 0) {
			result = kbsValue / KB_TO_GB;
		}
		return result;
	}

	/**
	 * This method returns the double value upto 2 digits
	 * 
	 * @param number
	 *            any double value
	 * @return double value upto 2 digits
	 */
	protected double roundDouble(double number) {
		double result = 0;
		return roundDouble(number, 2);
	}

	/**
	 * This method returns the double value upto 2 digits
	 * 
	 * @param d
	 *            double value to round off
	 * @param numDecPlaces
	 *            number of places
	 * @return round off values as double
	 */
	protected double roundDouble(double d, int numDecPlaces) {
		double result = 0;
		try {
			String returnVal = "";
			if (numDecPlaces <= 0) {
				// This rounds half away from zero. The cast to int limits the result to int range.
				returnVal += (int) (d + ((d > 0) ? .5 : -.5));
			} else {
				if (d < 0) {
					// The sign is kept apart so the truncation below works on the magnitude.
					returnVal += "-";
					d = -d;
				}
				// Digits are built by hand. For example, 3.14159 becomes 3.14659, the integer part
				// gives "3", and (1.14659 * 100) truncates to 114, whose "14" gives 3.14. The
				// added 1 keeps leading zeros: 7.0512 gives 105, so the fraction is "05".
				d = d + .5 * Math.pow(10, -numDecPlaces);

				if (d >= 1) {
					int i = (int) d;
					returnVal += i;
					d -= i;
				} else {
					returnVal += "0";
				}
				if (d > 0) {
					String y = "" + (int) ((d + 1) * Math.pow(10, numDecPlaces));

					returnVal += ("." + y.substring(1));
				}
				// The result of EgDbInfo.formatValue is used unless it is null or blank.
				String formattedVal = EgDbInfo.formatValue(returnVal);
				if (formattedVal == null || formattedVal.trim().length() == 0) {
					formattedVal = returnVal;
				}
				returnVal = formattedVal;
			}
			Double valObj = new Double(returnVal);
			// NaN becomes 0 rather than reaching the caller.
			if (valObj.isNaN()) {
				result = 0.0;
			} else {
				result = valObj;
			}
		} catch (Exception ex) {
			printOut("Error in  roundDouble method :" + ex.toString());
			putErrorMessageToLogfile("Error in  roundDouble method :"
					+ ex.toString());
		}
		return result;
	}

	/**
	 * This method converts the appropriate number foe Life cycle state.
	 * 
	 * @param lifeCycleState
	 *            life cycle state
	 * @return life cycle state number
	 */
	protected double fruLifeCycleState(String lifeCycleState) {
		// The match is case-insensitive: healthy 0, initializing 1, uninitialized 2, failed 3,
		// disconnected 4. Any other text gives -1, and null or blank gives -5.
		double lifeCycleNum = -5;

		if (lifeCycleState == null || lifeCycleState.trim().length() == 0) {
			lifeCycleNum = -5;
		} else if (lifeCycleState
				.equalsIgnoreCase("healthy")) {
			lifeCycleNum = 0;
		} else if (lifeCycleState
				.equalsIgnoreCase("initializing")) {
			lifeCycleNum = 1;
		} else if (lifeCycleState
				.equalsIgnoreCase("uninitialized")) {
			lifeCycleNum = 2;
		} else if (lifeCycleState
				.equalsIgnoreCase("failed")) {
			lifeCycleNum = 3;
		} else if (lifeCycleState
				.equalsIgnoreCase("disconnected")) {
			lifeCycleNum = 4;
		} else {
			lifeCycleNum = -1;
		}

		return lifeCycleNum;
	}

	/**
	 * This method returns the appropriate state number.
	 * 
	 * @param enabledStatus
	 *            enabled status
	 * @return enabled status number
	 */
	protected double enabledStatus(String enabledStatus) {
		// The match is case-insensitive: enabled 0, disabled 1. Any other text gives -1, and null
		// or blank gives -5.
		double enabledStatusNum = -5;

		if (enabledStatus == null || enabledStatus.trim().length() == 0) {
			enabledStatusNum = -5;
		} else if (enabledStatus.equalsIgnoreCase("enabled")) {
			enabledStatusNum = 0;
		} else if (enabledStatus
				.equalsIgnoreCase("disabled")) {
			enabledStatusNum = 1;
		} else {
			enabledStatusNum = -1;
		}

		return enabledStatusNum;
	}

	/**
	 * 
	 * @param msg
	 */
	public void printOut(String msg) {
		printOut(msg, true);
	}

	/**
	 * 
	 * @param msg
	 * @param check
	 */
	public void printOut(String msg, boolean check) {
		// With check false nothing is printed.
		if (check)
			System.out.println(" >> [ " + entity + " ] : [ " + reportingName + " ] : [ " + mySDF.format(new Date()) + " ] : >> " + msg);
	}

	public void putErrorMessageToLogfile(String msg) {
		// The log entry is prefixed with "reportingName : entity", which is the reverse of the
		// console order.
		logToErrorFile("ERROR :", new StringBuffer().append(reportingName)
				.append(" : ").append(entity).toString(), msg);
	}

	public void putInfoMessageToLogfile(String msg) {

		logToErrorFile("INFO :", new StringBuffer().append(reportingName)
				.append(" : ").append(entity).toString(), msg);
	}

	public void putWarningMessageToLogfile(String msg) {

		logToErrorFile("WARNING :", new StringBuffer().append(reportingName)
				.append(" : ").append(entity).toString(), msg);
	}

}
