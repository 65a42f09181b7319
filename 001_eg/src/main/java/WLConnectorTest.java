/*
 * Collects connection-pool measures for connectors on an application server on each run. The data
 * comes either from an external program run against a jar location or from an HTTP(S) request to a
 * JSP deployed on the server. computeMeasures reads the parameters and resolves the server
 * version, either from configuration or through a discovery helper thread polled with doubling
 * waits. It then builds the base URL and protocol, calls returnMeasures, and parses each returned
 * line into ten reported values per measure name. Five cumulative counters become per-interval
 * rates using totals from the previous run, which are kept in lastMeasures and loaded and saved
 * around each measure. -5.0 marks a value that cannot be computed.
 */
import com.eg.EgURLEncoder;
import com.eg.IPV6Helper;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.net.ssl.SSLSocketFactory;

public class WLConnectorTest extends GenericTest
{

	/**
	 * Sent as the fixed name and name1 query values in the request URL.
	 */
	static final String EGURKHA_NAME = "egurkha";
	static final String EGURKHA_MONITOR = "monitoring";
	private String user = "system";
	private String password = "weblogic";
	private boolean isSsl = false;
	private String uri = "egurkha/WLConnectorTest.jsp";
	private String server = "";
	/**
	 * Milliseconds; caps both version discovery and the wait for the HTTP response thread.
	 */
	private long timeout;
	/**
	 * Version returned by discovery when the helper thread does not finish in time.
	 */
	private int defVersion = 6;
	/**
	 * Zero means unresolved. computeMeasures only resolves it while it is zero, so a resolved
	 * version is kept for later runs.
	 */
	private int version = 0;
	private String url, ssl, host, port;
	/**
	 * Passed to the external program; computeMeasures switches it to t3s when SSL is on.
	 */
	private String protocol = "t3";
	private String s_useWarFile="Yes";
	/**
	 * True selects the HTTP request to the deployed JSP; false selects the external program run
	 * against weblogicJarLoc.
	 */
	private boolean b_useWarFile=true;
	private String weblogicJarLoc = "";
	private String tempHost = "";
	private WebLogicHelperThread sh = null;
	/**
	 * Keyed by measure name; each value is "created,destroyed,matched,rejected,recycled" totals,
	 * as written by saveLastMeasures.
	 */
	Hashtable lastMeasures = new Hashtable(); 
	/**
	 * These five totals are scratch state reloaded by populateLastMeasures for each measure name;
	 * -5.0 means no previous total is known.
	 */
	double connections_created_total_count_last = -5.0;
	double connections_destroyed_total_count_last = -5.0;
	double connections_matched_total_count_last = -5.0;
	double connections_rejected_total_count_last = -5.0;
	double recycled_total_last = -5.0;

	/**
	 * Set once the version is 12 or more; it selects the JMX JSP for HTTP or the JMX program name
	 * for the external run.
	 */
	protected boolean useJMX = false; //no validation required. 

	public WLConnectorTest (String[] args)
	{
		super(args);
		// Ten values per measure: five rates followed by five current values, as built in
		// computeMeasures.
		setMeasureCount(10);
		isDynamicInfoTest = true;

		// Falls back to two minutes when timeout is still zero.
		if (timeout == 0)
			timeout = 2 * EgConfigInfo.msecPerMin;
	}

	/*
	 *********** Parameters ************ 
	 *   1)  user     -   It is the user name of weblogic server
	 *   2)  password -   It is the password of weblogic server
	 *   3)  server   -   It is the jndi name of server
	 *   4)  ssl      -   If it is true, then uses the ssl connection
	 *
	 ***********   Comment ************ 
	 * From version 12 on, the JMX based collection is used.
	 */

	public void computeMeasures(Hashtable params)
	{
		user = (String) params.get("user");
		password = (String) params.get("password");
		server = (String) params.get("server");
		ssl = (String) params.get("ssl");
		url = (String) params.get("url");
		s_useWarFile = (String) params.get("useWarFile");
		// A missing value, "Yes" or "true" (any case) selects HTTP; anything else selects the
		// external program.
		if(s_useWarFile == null || s_useWarFile.equalsIgnoreCase("Yes") || s_useWarFile.equalsIgnoreCase("true")){
			b_useWarFile=true;
		}
		else{
			b_useWarFile = false;
			weblogicJarLoc = getValueForParam("weblogicJarLocation");
			if(weblogicJarLoc	== null || weblogicJarLoc.trim().length() == 0)
				weblogicJarLoc = "";
			// Backslashes become forward slashes and the jar name is appended, e.g. "C:\lib" gives
			// "C:/lib/weblogic.jar"; an empty location gives "/weblogic.jar".
			weblogicJarLoc = WLCommandExecute.findAndReplaceString(weblogicJarLoc, "\\", "/");
			weblogicJarLoc = weblogicJarLoc+"/weblogic.jar";
		}

		String encryptFlag = getValueForParam("encryptPass");
		//if user wants the password to be encrypted.
		if (encryptFlag != null && encryptFlag.equalsIgnoreCase("true")) {
			// When encryptPass is "true", the EgCrypt.encrypt result replaces the password before
			// it is sent anywhere.
			password = EgCrypt.encrypt(password, true);
		}

		if (server == null)
			server = "";

		// Only "true" in any case turns SSL on; a null ssl parameter leaves isSsl as it was.
		if (ssl != null)
			isSsl = new Boolean(ssl).booleanValue();

		/*
		 * 1. from the configured version parameter, 2. if not set, then discovery
		 */
		if (version == 0)
		{
			// "none" goes straight to discovery. Otherwise the text before the first dot is
			// parsed, e.g. "10.3" gives 10; a non-number gives 0 and also falls back to discovery.
			String tmp = getValueForParam("version");
			if (! tmp.equalsIgnoreCase("none")) {
				int index = tmp.indexOf(".");
				if (index >= 0)
					tmp = tmp.substring(0, index);
				try {
					version = Integer.parseInt(tmp);
				} catch (Exception e) {
					version = 0;
				}
			}
			if (version == 0)
				version = discovery();
		}

		tempHost = IPV6Helper.getValidIPAddress(targetHost);
		if (url != null && !url.equals(""))
		{
			url = url.toLowerCase();
			if (isSsl)
			{
				if (url.indexOf("https") < 0)
				{
					url = findAndReplaceString(url, "http", "https");
				}
				protocol = "t3s";
			}

		} else {
			if (isSsl)
			{
				// With no configured URL, one is built from the validated host and the port.
				url = "https://" + tempHost + ":" + portNo;
				protocol = "t3s";
			}
			else
			{
				url = "http://" + tempHost + ":" + portNo;
				protocol = "t3";
			}
		}
		if(version >= 12)
			useJMX = true;

		if(useJMX)
			uri = "egurkha/WLConnectorTestUsingJMX.jsp";

		double connections_created_delta = 0.0;
		double connections_destroyed_delta = 0.0;
		double connections_matched_delta =0.0;
		double connections_rejected_delta = 0.0;
		double recycled_delta = 0.0;

		ArrayList values = null;

		// Below version 6 no measure is added at all.
		if (version >= 6)
		{
			ArrayList measureValues = returnMeasures();

			// A missing result, a null line or a malformed line is reported through
			// addNewMeasure(null, null), and the method returns without processing later lines.
			if (measureValues == null || measureValues.size() == 0) {
				addNewMeasure(null, null);
				return;
			} else {
				for (int ind = 0; ind < measureValues.size(); ind++) {
					String measuresInfo = (String) measureValues.get(ind);
					if (measuresInfo == null) {
						addNewMeasure(null, null);
						return;
					}
					// Each line must be "prefix:name,v1,...,v10": exactly two colon-separated
					// parts, and eleven comma-separated tokens after the prefix.
					StringTokenizer tokens = new StringTokenizer(measuresInfo, ":");
					int numTokens = tokens.countTokens();
					if (numTokens != 2) {
						addNewMeasure(null, null);
						return;
					}
					// skip the test name prefix
					tokens.nextToken();
					String vals = tokens.nextToken();
					StringTokenizer data = new StringTokenizer(vals, ",");
					int num = data.countTokens();
					if (num != 11) {
						addNewMeasure(null, null);
						return;
					} else {
						String measureName = data.nextToken();
						// Token order after the name: pool count, active high count, then created,
						// destroyed, matched and rejected totals, available, in use, recycled
						// total and waiting.
						double pool_count = Double.parseDouble(data.nextToken()); 
						double active_connections_high_count = Double.parseDouble(data.nextToken()); 
						double connections_created_total_count_new = Double.parseDouble(data.nextToken());
						double connections_destroyed_total_count_new = Double.parseDouble(data.nextToken());
						double connections_matched_total_count_new = Double.parseDouble(data.nextToken());
						double connections_rejected_total_count_new = Double.parseDouble(data.nextToken());
						double connections_available_count = Double.parseDouble(data.nextToken());
						double connections_in_use_count = Double.parseDouble(data.nextToken());
						double recycled_total_new = Double.parseDouble(data.nextToken());
						double waiting_for_connection_total = Double.parseDouble(data.nextToken());

							/*	
							 * make sure that we have the last recorded measures of this measure name. 
							 * populateLastMeasures retrieves them if they exist and sets them to -5 if they do not. 
							 */
							populateLastMeasures(measureName);

						// The previous totals must be loaded before this point, because the
						// scratch fields still hold the previous measure name's totals.
						values = new ArrayList();

						// Only the created total is tested; on the first run for a name all five
						// rates are -5.0.
						if (connections_created_total_count_last != -5.0) {
							connections_created_delta = connections_created_total_count_new - connections_created_total_count_last;
							// The rate is the delta divided by timeSinceLastTest, e.g. (120 - 100)
							// / 10 = 2.0. A negative delta, as after a counter reset, reports
							// -5.0.
							values.add(new Double(connections_created_delta >= 0 ? (connections_created_delta/ timeSinceLastTest) : -5.0));

							connections_destroyed_delta = connections_destroyed_total_count_new - connections_destroyed_total_count_last;
							values.add(new Double(connections_destroyed_delta >= 0 ? (connections_destroyed_delta/ timeSinceLastTest) : -5.0));

							connections_matched_delta = connections_matched_total_count_new - connections_matched_total_count_last;
							values.add(new Double(connections_matched_delta >= 0 ? (connections_matched_delta/ timeSinceLastTest) : -5.0));

							connections_rejected_delta = connections_rejected_total_count_new - connections_rejected_total_count_last;
							values.add(new Double(connections_rejected_delta >= 0 ? (connections_rejected_delta/ timeSinceLastTest) : -5.0));

							recycled_delta = recycled_total_new - recycled_total_last;
							values.add(new Double(recycled_delta >= 0 ? (recycled_delta/ timeSinceLastTest) : -5.0));

						}
						else
						{
							values.add(new Double(-5.0));
							values.add(new Double(-5.0));
							values.add(new Double(-5.0));
							values.add(new Double(-5.0));
							values.add(new Double(-5.0));
						}
					// The new totals become the previous ones and are stored under this measure
					// name by saveLastMeasures below.
					connections_created_total_count_last = connections_created_total_count_new;
					connections_destroyed_total_count_last = connections_destroyed_total_count_new;
					connections_matched_total_count_last = connections_matched_total_count_new;
					connections_rejected_total_count_last = connections_rejected_total_count_new;
					recycled_total_last = recycled_total_new;

					// Current values follow the five rates in a fixed order that matches the ten
					// measures.
					values.add(new Double(pool_count));	
					values.add(new Double(active_connections_high_count));	
					values.add(new Double(connections_available_count));	
					values.add(new Double(connections_in_use_count));	
					values.add(new Double(waiting_for_connection_total));	

					addNewMeasure(measureName, values);
					saveLastMeasures(measureName);
					} 
				}
			}
		}
	}

	/**
	 * This method populates all of the last-value fields related to a measure 
	 * of the given name. 
	 */
	private void populateLastMeasures(String measureName)
	{
		// The stored string must split into exactly five tokens; otherwise, or when the name is
		// unknown, every previous total becomes -5.0.
		if (!lastMeasures.isEmpty() && lastMeasures.containsKey(measureName)) {
			String lastValues = (String)lastMeasures.get(measureName);
			StringTokenizer data = new StringTokenizer(lastValues, "," );
			int numTokens = data.countTokens();
			if (numTokens != 5) {
				connections_created_total_count_last = -5.0;
				connections_destroyed_total_count_last = -5.0;
				connections_matched_total_count_last = -5.0;
				connections_rejected_total_count_last = -5.0;
				recycled_total_last = -5.0;
			}
			else {
				connections_created_total_count_last = Double.parseDouble(data.nextToken());
				connections_destroyed_total_count_last = Double.parseDouble(data.nextToken());
				connections_matched_total_count_last = Double.parseDouble(data.nextToken());
				connections_rejected_total_count_last = Double.parseDouble(data.nextToken());
				recycled_total_last = Double.parseDouble(data.nextToken());
			}
		}
		else {
			connections_created_total_count_last = -5.0;
			connections_destroyed_total_count_last = -5.0;
			connections_matched_total_count_last = -5.0;
			connections_rejected_total_count_last = -5.0;
			recycled_total_last = -5.0;
		}
	}

	/**
	 * Writes the five current "last" fields in the order populateLastMeasures reads them back.
	 */
	private void saveLastMeasures(String measureName)
	{
		/*
		 * Save all of the last values as a comma-separated string keyed by measure name.
		 */
		String value = "";
		value += connections_created_total_count_last + ",";
		value += connections_destroyed_total_count_last + ",";
		value += connections_matched_total_count_last + ",";
		value += connections_rejected_total_count_last + ",";
		value += recycled_total_last;

		lastMeasures.put(measureName, value);
	}

	/**
	 * Returns the raw result lines, or null when the arguments are invalid, the request fails,
	 * times out or returns a non-200 status.
	 */
	private ArrayList returnMeasures() {
		if(!b_useWarFile){
			// The external program needs a non-blank host, port, server and user; the password may
			// be empty but not null.
			if ((targetHost == null) || (targetHost.trim().length() == 0)
					|| (portNo == null) || (portNo.trim().length() == 0)
					|| (server == null) || (server.trim().length() == 0)
					|| (user == null) || (user.trim().length() == 0)
					|| (password == null) ) {

				logToErrorFile("Error", "getWLConnectorTest.computeMeasures",
						"Invalid arguments " + targetHost + " "
						+ portNo + " " + server + " " + user);
				return null;
			}
			// The program name given last chooses between the JMX and the non-JMX collector.
			WLCommandExecute wgce = new WLCommandExecute();

			if(useJMX)
				return wgce.executeProgram( weblogicJarLoc , targetHost , portNo , user , password , server , protocol , "getWLConnectorTestUsingJMX");
			else
				return wgce.executeProgram( weblogicJarLoc , targetHost , portNo , user , password , server , protocol , "getWLConnectorTest");
		}

		HttpURLConnection connection = null;
		ConnectionThread eC = null;

		int code = 0;
		ArrayList res = new ArrayList();
		ArrayList result = null;

		String measureUri = null;
		try{
			// User, password, host and server are URL-encoded as UTF-8; the port is appended as it
			// is.
			measureUri = url + "/" + uri + "?name="
					+ EGURKHA_NAME + "&name1=" + EGURKHA_MONITOR + "&user="
					+ EgURLEncoder.encode(user, "UTF-8") + "&password=" + EgURLEncoder.encode(password, "UTF-8") + "&host="
					+ EgURLEncoder.encode(targetHost, "UTF-8") + "&port=" + portNo + "&server="
					+ EgURLEncoder.encode(server, "UTF-8");
		}
		catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}

		// Same request for logging only, with the password replaced by asterisks and values left
		// unencoded.
		String maskedMeasureUri = url + "/" + uri + "?name="
				+ EGURKHA_NAME + "&name1=" + EGURKHA_MONITOR + "&user="
				+ user + "&password=*********&host="
				+ targetHost + "&port=" + portNo + "&server="
				+ server;

		System.out.println("[" + reportingName + ":" + entity
				+ "]  measureUri : " + maskedMeasureUri);

		if (isSsl)
		{
			// Registers the SSL provider and URL handler package before the https URL is opened.
			Security
			.addProvider(new Provider());
			System.setProperty("java.protocol.handler.pkgs",
					"com.sun.net.ssl.internal.www.protocol");

			SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory
					.getDefault();

			try
			{
				// Open a generic HTTP connection to the server
				connection = (HttpURLConnection) (new URL(measureUri))
				.openConnection();

				// Establish the connection.
				connection.connect();

			
				// The response is read on a separate thread so checkForTimeout can bound the wait;
				// code and data are read only if it finished.
				eC = new ConnectionThread(connection, false);

				boolean connStatus = checkForTimeout(eC);
				
				if (connStatus)
				{
					code = eC.code;
					result = eC.data;

				}

				connection.disconnect();
				connection = null;
				// Only lines starting with "WLConnectorTest" are kept, so a 200 response with none
				// returns an empty list, which computeMeasures reports as a failure.
				if (!connStatus || code != 200)
				{
					return null;
				}
				else
				{
					if (result == null || result.size() == 0)
						return null;
					else
					{
						for (int ind = 0; ind < result.size(); ind++)
						{
							String value = (String) result.get(ind);
							if(value.startsWith("WLConnectorTest"))
								res.add(value);
						}
						return res;
					}
				}

			}
			catch (Exception e)
			{
				// Any exception while connecting or reading returns null after the connection is
				// closed.
				if (connection != null)
					connection.disconnect();
				return null;
			}
		}
		else
		{
			// Open a generic HTTP connection to the server
			try
			{
				// Same request flow as the SSL branch, without the provider setup.
				connection = (HttpURLConnection) (new URL(measureUri))
				.openConnection();

				// Establish the connection.
				connection.connect();

				eC = new ConnectionThread(connection, false);

				boolean connStatus = checkForTimeout(eC);

				if (connStatus)
				{
					code = eC.code;
					result = eC.data;

				}

				connection.disconnect();
				connection = null;
				if (!connStatus || code != 200)
				{
					return null;
				}
				else
				{
					if (result == null || result.size() == 0)
						return null;
					else
					{
						for (int ind = 0; ind < result.size(); ind++)
						{
							String value = (String) result.get(ind);
							if(value.startsWith("WLConnectorTest"))
								res.add(value);
						}
						return res;
					}
				}

			}
			catch (Exception e)
			{
				if (connection != null)
					connection.disconnect();
				return null;
			}
		}
	}

	/**
	 * Polls the helper thread with waits of 5, 10, 20, 40 ms and so on, shrinking the last wait so
	 * the total reaches exactly the timeout. For example, with a timeout of 100 the waits are 5,
	 * 10, 20, 40 and then 25 rather than 80; the thread is then stopped and defVersion is
	 * returned. The thread's version is returned once it reports done.
	 */
	public int discovery()
	{

		sh = new WebLogicHelperThread( targetHost, Integer.parseInt(portNo), isSsl);

		long currentTimeout = 5;
		long totalTimeout = 0;
		long tmpTimeout = 0;

		do
		{
			if (sh.done)
			{
				return sh.version;
			}
			suspendForPeriod(currentTimeout);

			tmpTimeout = currentTimeout;
			currentTimeout *= 2;

			totalTimeout += tmpTimeout;

			if (totalTimeout >= timeout)
			{
				sh.stop();
				sh = null;
				return defVersion;
			}
			else if (timeout - totalTimeout < currentTimeout)
				currentTimeout = timeout - totalTimeout;

		} while (currentTimeout > 0);

		sh.stop();
		sh = null;
		return defVersion;
	}


	/**
	 * Sleeps the full period even when interrupted, recomputing the remaining time from the clock
	 * after each sleep.
	 */
	private void suspendForPeriod(long msecsToSleep)
	{
		long t0 = System.currentTimeMillis();
		long msecsRemaining = msecsToSleep;

		while (msecsRemaining > 0)
		{
			try { Thread.sleep( msecsRemaining ); }
			catch (Exception e) { System.out.println(e); }
			msecsRemaining = msecsToSleep - (System.currentTimeMillis() - t0);
		}
	}

	/**
	 * Waits for the connection thread to finish, stopping it once the timeout elapses.
	 */
	private boolean checkForTimeout(ConnectionThread eC)
	{
		long currentTimeout = 250;
		long totalTimeout = 0;
		long tmpTimeout = 0;

		do
		{
			if (currentTimeout < EgAgentCommon.minimumSleep)
				currentTimeout = EgAgentCommon.minimumSleep;

			suspendForPeriod(currentTimeout);

			if (eC.done)
				return true;

			tmpTimeout = currentTimeout;

			totalTimeout += tmpTimeout;

			if (totalTimeout >= timeout) 
			{
				eC.interrupt();
				Thread.currentThread().yield();
				eC.stop();
				return false;
			}
			else if (timeout - totalTimeout < currentTimeout)
				currentTimeout = timeout - totalTimeout;
		} while (currentTimeout > 0);

		eC.interrupt();
		Thread.currentThread().yield();
		eC.stop();
		return false;
	}

	private String findAndReplaceString(String wholeString , String search ,
			String replace)
	{
		StringBuffer newString = new StringBuffer();
		String tmp = wholeString;
		while (tmp.indexOf(search) > -1)
		{
			newString.append(tmp.substring(0 , tmp.indexOf(search)));
			newString.append(replace);
			tmp = tmp
			.substring(tmp.indexOf(search) + search.length() , tmp
					.length());
		}
		if (tmp.length() > 0)
			newString.append(tmp);
		return newString.toString();
	}

}
