/*
 * Runs one HTTP or HTTPS probe against the URL in the second command-line argument and prints ten
 * measurements to standard output. The constructor does all the work in order: it parses options,
 * saves the JVM proxy and protocol system properties, and sets up SSL, the cookie, the proxy and
 * credentials on one connection. It then hands that connection to an HttpHelper and polls the
 * helper's fields until it reports done or the timeout passes, derives timings from its
 * timestamps, and prints them with updateResults. Proxy settings, the default SSL socket factory,
 * the cookie handler and the Authenticator are JVM-wide, so resetHttpProps must put back the
 * property snapshot on every exit path that reaches it.
 */
import com.eg.IPV6Helper;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import compat.misc.BASE64Encoder;

/**
 * Instance fields hold both the parsed settings and the measured results, and the helper methods
 * read and write them directly rather than taking parameters.
 */
public class EgHttpGet {

	/**
	 * No code shown here sets this to true, so the guarded prints and stack traces only appear if
	 * this initializer is changed; unguarded debugLog calls in catch blocks still write to the
	 * log.
	 */
	boolean debug = false;

	String encoding = "none";
	/**
	 * Sentinel meaning an option was not supplied; the credential, proxy-credential and key-file
	 * fields start with it and are compared against it before use.
	 */
	String noneValue = "none";
	EgDateInfo dateInfo = new EgDateInfo();

	String targetHost = "";
	String portNo = "";

	String errorMsg = "";
	/**
	 * Together with the two separators these form the prefix of every output line, e.g. "NULL" +
	 * "#" + the configured separator + the URL.
	 */
	String siteName = "NULL";
	String siteAndInfoSeparator = "#";
	EgConfigInfo configInfo = new EgConfigInfo("agent");
	String infoFieldSeparator = configInfo.infoFieldSeparator;
	/**
	 * Shared by all instances because debugLog is static; the file lives under the install
	 * directory reported by EgInstallInfo.
	 */
	private static String execDebugLogFile = EgInstallInfo.getInstallDir() + "/agent/logs/http_exec.log";

	URL url;
	/**
	 * Converted to milliseconds at the start of the wait loop; -timeout overrides it.
	 */
	int timeout = 60; // seconds

	double totalResponseTime;
	double tcpConnectTime;
	double serverResponseTime;
	double dataXferTime, uptoFirstResponseTime;
	/**
	 * contentLength uses -5 as its "unknown" value, and responseCode uses -1, both set before each
	 * probe.
	 */
	int responseCode, contentLength, availability;
	public int tcpConnectionAvailability = 0;
	int dnsavail;
	/**
	 * Fixed positions printed as the middle field of each output line, in this order, by
	 * updateResults.
	 */
	private int availabilityIndex = 0, totalResponseTimeIndex = 1, tcpConnectionAvailabilityIndex = 2,
			tcpConnectTimeIndex = 3, serverResponseTimeIndex = 4, contentValidityIndex = 5, responseCodeIndex = 6,
			contentLengthIndex = 7, dataXferIndex = 8, dnsavailIndex = 9;

	/**
	 * Snapshot of the JVM properties taken before this class changes them, so resetHttpProps can
	 * restore them; a null entry means the property was absent and is not restored.
	 */
	String sysHttpsProxyHost, sysHttpsProxyPort, sysProxyHost, sysProxyPort;
	Boolean sysHttpsProxySet, sysProxySet;
	String sysPackage;
	private String contentMode = "none";
	private String content = "";
	private String proxyUsername = noneValue;
	private String proxyPassword = noneValue;
	private String user = noneValue;
	private String pass = noneValue;

	private boolean jreBelow18 = true;

	private String urlString = "";
	private String proxyHost = null;
	private String proxyPort = "80"; // Default Port number is 80
	/**
	 * No option parsed in the constructor changes this, so the request method is always GET.
	 */
	private String cmd = "GET";
	private String cookieFile = null;
	private String cookieValue = null;

	private String priKeyFile = "none";
	private String priKeyPass = "none";

	private String argsList[] = new String[1];

	private int contentValidity = -1; // -1 -> skipped, 0 -> failed, 1 ->
										// passed

	private String index;
	/**
	 * Only "true" or "yes", in any case, adds the fixed browser User-Agent header.
	 */
	private String includeUsrAgtInHeader = "false";
	/**
	 * When true the DNS-availability result is reported as -5 instead of the helper's value.
	 */
	private boolean isURLContainsIP = false;

	/**
	 * Exits with status 0 whatever happened; the results travel only on standard output.
	 */
	public static void main(String arg[]) {
		new EgHttpGet(arg);
		System.exit(0);
	}

	/**
	 * arg[1] must be the URL; arg[0] is not read, and options start at index 2 as flag/value
	 * pairs.
	 */
	public EgHttpGet(String arg[]) {

		int i = 0;

		try {

			for (i = 0; i < arg.length; i++) {

				if (arg[i].startsWith("\"") && arg[i].endsWith("\"")) {
					arg[i] = arg[i].substring(1);
					arg[i] = arg[i].substring(0, arg[i].length() - 1);
				}
			}

			// With fewer than two arguments this throws, the catch below logs it, urlString stays
			// empty, and the URL check later returns without printing any results.
			urlString = new String(arg[1]);

			isURLContainsIP = checkURLhavingIP(urlString);
			
			if(debug) {
				System.out.println("[EgHttpGet] isURLContainsIP ->"+isURLContainsIP);
			}

			// Built before option parsing so every output line carries the URL as given, after
			// quote stripping.
			index = new String(siteName + siteAndInfoSeparator + infoFieldSeparator + urlString);

			// https.protocols is only filled in when the JVM was not started with it, so an
			// explicit JVM option always wins.
			if (urlString.startsWith("https")) {
				String protocols = System.getProperty("https.protocols");
				if (debug) {
					debugLog("DEBUG ", urlString, "System.getProperty(\"https.protocols\") is : " + protocols);		
				}
				if (protocols != null && protocols.length() > 0) {
					if (debug) {
						debugLog("DEBUG", urlString, "Since -Dhttps.protocols system property is already set via JVM options, ignoring setting via code ...");		
					}	
				} else {
					if (debug) {
						debugLog("DEBUG", urlString, "\"-Dhttps.protocols\" system property is NOT set via JVM options, Setting via code ..." );		
					}		
									
					// Reduces the version to its first two dot parts: "1.8.0_202" becomes "1.8",
					// "1.6.0_45" becomes "1.6", and "11.0.2" becomes "11".
					String javaVersion = System.getProperty("java.version");
					if (javaVersion.length() > 3) {
						if (javaVersion.substring(2).indexOf(".") >= 0)
							javaVersion = javaVersion.substring(0, javaVersion.indexOf(".", 2));
					}
					
					// String comparison, not numeric: "1.8" and "11" both compare above "1.6" and
					// get the TLS 1.1/1.2 list, while "1.6" compares equal and gets the shorter
					// list.
					if (javaVersion.compareTo("1.6") > 0) {
						System.setProperty("https.protocols", "SSLv3,TLSv1,TLSv1.1,TLSv1.2,SSLv2Hello");
					} else {
						System.setProperty("https.protocols", "SSLv3,TLSv1,SSLv2Hello");
					}
						
				}
				// Registers the com.sun.net.ssl internal provider for HTTPS URLs only, before any
				// SSL context is built below.
				Security.addProvider(new Provider());
			}

			StringTokenizer st1 = new StringTokenizer(urlString, "/");
			String part1 = st1.nextToken();
			if (part1.equals("http:"))
				portNo = "80";
			else
				portNo = "443";
			String part2 = st1.nextToken();
			if (part2.indexOf(":") == -1) {
				targetHost = new String(part2);
			} else {
				StringTokenizer st2 = new StringTokenizer(part2, ":");
				targetHost = new String(st2.nextToken());
				portNo = new String(st2.nextToken());
			}
			// Each recognised flag consumes the next argument with ++x. Unknown flags are skipped
			// one at a time. Some flags print usage and return when their value is missing, and a
			// constructor return means nothing is printed before main exits. Others just ignore a
			// missing value.
			if (arg.length > 2) {

				for (int x = 2; x < arg.length; x++) {
					if (arg[x].equalsIgnoreCase("-proxyPort")) {
						if (++x >= arg.length) {
							System.out.println(
									"Usage: HttpTest -url <URL> -host <host> -port <port> -command <cmd> "
											+ "-cookieFile <cookieFile> -proxyHost <proxyHost> -proxyPort <proxyPort> -postArguments <arguments> "
											+ "-proxyUsername <proxyUsername> -proxyPassword <proxyPassword>");
							return;
						}
						proxyPort = new String(arg[x]);
					} else if (arg[x].equalsIgnoreCase("-proxyHost")) {
						if (++x < arg.length) {
							proxyHost = new String(arg[x]);
						}
					}

					else if (arg[x].equalsIgnoreCase("-proxyUsername")) {
						if (++x >= arg.length) {

							System.out.println("Usage: HttpTest -url <URL> -host <host> -port <port> -command <cmd> "
									+ "-cookieFile <cookieFile> -proxyHost <proxyHost> -proxyPort <proxyPort> "
									+ "-postArguments <arguments> -proxyUsername <proxyUsername> "
									+ "-proxyPassword <proxyPassword>");
							return;
						}

						proxyUsername = arg[x];
						if (debug){
							debugLog("DEBUG", urlString, "PROXY USERNAME "+proxyUsername);		
						}	
					} else if (arg[x].equalsIgnoreCase("-proxyPassword")) {
						if (++x >= arg.length) {
							System.out.println("Usage: HttpTest -url <URL> -host <host> -port <port> -command <cmd> "
									+ "-cookieFile <cookieFile> -proxyHost <proxyHost> -proxyPort <proxyPort> "
									+ "-postArguments <arguments> -proxyUsername <proxyUsername> -proxyPassword <proxyPassword>");
							return;
						}
						proxyPassword = arg[x];
						// Proxy password, key password, -content and -pass values arrive encoded
						// and go through EgCrypt.decrypt before use; usernames do not.
						proxyPassword = EgCrypt.decrypt(proxyPassword);
						if (debug) {
							debugLog("DEBUG", urlString, "PROXY PASSWORD ********");		
						}
					} else if (arg[x].equalsIgnoreCase("-cookieFile")) {
						if (++x >= arg.length) {

							System.out.println("Usage: HttpTest -url <URL> -host <host> -port <port> -command <cmd> "
									+ "-cookieFile <cookieFile> -proxyHost <proxyHost> -proxyPort <proxyPort> "
									+ "-postArguments <arguments> -proxyUsername <proxyUsername> "
									+ "-proxyPassword <proxyPassword>");
							return;
						}
						cookieFile = new String(arg[x]);
					} else if (arg[x].equalsIgnoreCase("-privateKeyFile")) {
						if (++x >= arg.length) {

							System.out.println("Usage: HttpTest -url <URL> -host <host> -port <port> -command <cmd> "
									+ "-cookieFile <cookieFile> -proxyHost <proxyHost> -proxyPort <proxyPort> "
									+ "-postArguments <arguments> -proxyUsername <proxyUsername> "
									+ "-proxyPassword <proxyPassword>");
							return;
						}
						priKeyFile = new String(arg[x]);
					} else if (arg[x].equalsIgnoreCase("-privateKeyPass")) {
						if (++x >= arg.length) {

							System.out.println("Usage: HttpTest -url <URL> -host <host> -port <port> -command <cmd> "
									+ "-cookieFile <cookieFile> -proxyHost <proxyHost> -proxyPort <proxyPort> "
									+ "-postArguments <arguments> -proxyUsername <proxyUsername> "
									+ "-proxyPassword <proxyPassword>");
							return;
						}
						priKeyPass = new String(arg[x]);
						priKeyPass = EgCrypt.decrypt(priKeyPass);
					} else if (arg[x].equalsIgnoreCase("-timeout")) {
						if (++x >= arg.length) {

							System.out.println("Usage: HttpTest -url <URL> -host <host> -port <port> -command <cmd> "
									+ "-cookieFile <cookieFile> -proxyHost <proxyHost> -proxyPort <proxyPort> "
									+ "-postArguments <arguments> -proxyUsername <proxyUsername> "
									+ "-proxyPassword <proxyPassword>");
							return;
						}
						// A non-numeric value throws here, the catch at the end of parsing logs
						// it, and any options after it are never read, but the probe still runs.
						timeout = Integer.parseInt(arg[x]);
					} else if (arg[x].equalsIgnoreCase("-contentMode")) {
						if (++x < arg.length) {
							contentMode = arg[x];
						}
				} else if (arg[x].equalsIgnoreCase("-encoding")) {
						if (++x < arg.length) {
							encoding = arg[x];
						}
				} else if (arg[x].equalsIgnoreCase("-content")) {
						if (++x < arg.length) {
							content = EgCrypt.decrypt(arg[x]);
							// After decoding, every '!' in the content becomes a space.
							content = content.replace('!', ' ');
						}
	} else if (arg[x].equalsIgnoreCase("-user")) {
						if (++x < arg.length) {
							user = arg[x];
						}
					} else if (arg[x].equalsIgnoreCase("-pass")) {
						if (++x < arg.length) {
							pass = arg[x];
							pass = EgCrypt.decrypt(pass);
						}
					} else if (arg[x].equalsIgnoreCase("-include_userAgent_in_header")) {
						if (++x < arg.length) {
							includeUsrAgtInHeader = arg[x];
						}
					} else if (arg[x].equalsIgnoreCase("-jreBelow18")) {
						if (++x < arg.length) {
							if (arg[x].equals("false")) {
								jreBelow18 = false;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Parsing errors do not stop the run; the probe continues with whatever fields were
			// set so far.
			debugLog("DEBUG", urlString,"Error while processing test input parameters >> " + e.toString());
		}

		HttpURLConnection conn = null;
		HttpsURLConnection sslConn = null;
		SSLSocketFactory uscp = null;
		int https = 0;
		String cookie = null;

		// Must run before any property is changed below, otherwise resetHttpProps would restore
		// this run's own values.
		try {
			if (urlString.startsWith("https")) {
				sysHttpsProxyHost = (String) System.getProperties().get("https.proxyHost");
				sysHttpsProxyPort = (String) System.getProperties().get("https.proxyPort");
				sysHttpsProxySet = (Boolean) System.getProperties().get("https.proxySet");
				sysPackage = (String) System.getProperties().get("java.protocol.handler.pkgs");
			}
			sysProxyHost = (String) System.getProperties().get("proxyHost");
			sysProxyPort = (String) System.getProperties().get("proxyPort");
			sysProxySet = (Boolean) System.getProperties().get("proxySet");
		} catch (Exception e) {
			debugLog("DEBUG",urlString,"Exception while getting system properties >> " + e.toString());
			if (debug) e.printStackTrace();
		}

		// Client-certificate branch: only here is https set to 1, so an HTTPS URL without a key
		// file is driven through the plain conn variable below.
		if (urlString.startsWith("https:") && (!priKeyFile.equalsIgnoreCase(noneValue))) /* HTTPS */ {
			try {
			https = 1;
			System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
			System.out.println("Setting PrivateKey properties .... ");
			File file = new File(priKeyFile);

		    // The PKCS12 file is opened with priKeyPass both as store password and key password; a
		    // wrong password or missing file lands in the catch and the probe continues without a
		    // client key.
		    KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
			KeyStore p12 = KeyStore.getInstance("PKCS12");
			InputStream fis = new FileInputStream(file);
			p12.load(fis, priKeyPass.toCharArray());
			fis.close();
			kmf.init(p12, priKeyPass.toCharArray());

			// Trust managers are passed as null, so this context uses the default trust material;
			// uscp is kept so it can also be set on the connection itself later.
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, new SecureRandom());
			uscp = context.getSocketFactory();
			HttpsURLConnection.setDefaultSSLSocketFactory(uscp);
			} catch (Exception e) {
				if (debug)
					e.printStackTrace();
				debugLog("DEBUG",urlString,"Exception while setting privatekey properties for URL " + urlString + ". Exception is " + e.toString());
			}

		} else if (urlString.startsWith("https:")) /* HTTPS */ {
			SSLSocketFactory sslsocketfactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
			try {
				// Builds an "SSL" context whose only trust manager is MyX509TrustManager, with no
				// key managers, and installs it and MyHostnameVerifier as JVM-wide defaults for
				// com.sun.net.ssl connections.
				MyX509TrustManager tm = new MyX509TrustManager();
				KeyManager[] km = null;
				TrustManager[] tmn = { tm };

				com.sun.net.ssl.SSLContext sslContext = com.sun.net.ssl.SSLContext.getInstance("SSL");
				sslContext.init(km, tmn, new SecureRandom());

				HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
				HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
			} catch (Exception e) {
				debugLog("DEBUG",urlString,"Error while setting the socket factory >> " + e.toString());
				if (debug)
					e.printStackTrace();
			}
		}

		try {
			url = new URL(urlString);

			// Installs a JVM-wide in-memory cookie manager that accepts all cookies, so cookies
			// set during redirects are replayed automatically.
			CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		} catch (MalformedURLException e) {
			// An unparsable URL restores properties and returns without calling updateResults, so
			// no result lines are printed.
			debugLog("DEBUG",urlString,"Invalid URL >> " + urlString);
			resetHttpProps();
			return;
		}

		if (debug) {
			debugLog("DEBUG",urlString,"URL >> " + urlString);
		}

		// Sentinel results printed if the helper fails or times out before supplying real values;
		// timings stay -1 unless availability turns positive.
		totalResponseTime = -1;
		tcpConnectTime = -1;
		serverResponseTime = -1;
		dataXferTime = -1;
		uptoFirstResponseTime = -1;
		responseCode = -1;
		contentLength = -5;
		availability = 0;
		tcpConnectionAvailability = 0;
		contentValidity = -1;
		dnsavail = 0;

		// Only the first line of the cookie file is used, cut at the first ';', so "SID=abc;
		// Path=/" sends "SID=abc".
		if (!(cookieFile == null || cookieFile.equalsIgnoreCase(noneValue))) {
			File cf = new File(cookieFile);
			if (cf.exists()) {
				try {
					FileReader fr = new FileReader(cf);
					BufferedReader br = new BufferedReader(fr);
					cookieValue = br.readLine();
					if (cookieValue != null && cookieValue.length() > 0) {
						int scpos = cookieValue.indexOf(";");
						if (scpos < 0)
							cookie = cookieValue;
						else
							cookie = cookieValue.substring(0, scpos);
					}
					br.close();
					fr.close();
				} catch (IOException e) {
					if (debug)
						e.printStackTrace();
				}
			}
		}

		// Proxy properties are set for the URL's scheme only; without a proxy the matching
		// proxySet is forced to "false" so settings from earlier runs in this JVM do not apply.
		if (!(proxyHost == null || proxyHost.equalsIgnoreCase(noneValue))) {
			try {
				if (urlString.startsWith("https:")) {
					System.getProperties().put("https.proxySet", "true");
					System.getProperties().put("https.proxyHost", proxyHost);
					System.getProperties().put("https.proxyPort", proxyPort);
				} else {
					System.getProperties().put("proxySet", "true");
					System.getProperties().put("proxyHost", proxyHost);
					System.getProperties().put("proxyPort", proxyPort);
				}

			} catch (Exception e) {
				errorMsg = new String("HttpTest -url <URL> -proxyHost <proxyHost> -proxyPort <proxyPort> -command <GET/POST> -postArguments <arguments> -cookie <cookieFile>");
				debugLog("DEBUG",urlString,"Exception while getting proxy settings >> " + e.toString());
				resetHttpProps();
				return;
			}
		} else {
			try {
				if (urlString.startsWith("https:")) {
					System.getProperties().put("https.proxySet", "false");
				} else {
					System.getProperties().put("proxySet", "false");
				}
			} catch (Exception e) {
				debugLog("DEBUG",urlString,"Exception while getting System properties >> " + e.toString());
				resetHttpProps();
				return;
			}
		}

		try {
			// A backslash in the user name, as in DOMAIN\name, selects the Authenticator path:
			// ReportAuthenticator gets the credentials, and the connection gets no-cache headers,
			// output enabled and a text/plain content type.
			if (user.indexOf("\\") >= 0) {
				URLConnection.setDefaultAllowUserInteraction(true);
				ReportAuthenticator ra = new ReportAuthenticator();
				ra.setCredentials(user, pass);
				Authenticator.setDefault(ra);

				// Rebuilt from the same string, after the Authenticator is installed.
				url = new URL(urlString);

				String path = "";
				int qpos = 0;
				String hostName = url.getHost();
				int pNo = url.getPort();

				if (https != 0) {
					sslConn = (HttpsURLConnection) url.openConnection();
					// Blank placeholder; the Basic header set further down replaces it whenever a
					// password was also supplied.
					sslConn.setRequestProperty("Authorization", "");
					sslConn.setRequestProperty("Cache-control", "no-cache");
					sslConn.setRequestProperty("Pragma", "no-cache");
					sslConn.setDoOutput(true);
					sslConn.setDoInput(true);
					sslConn.setRequestProperty("Content-Type", "text/plain");
					if(includeUsrAgtInHeader.equalsIgnoreCase("true") || includeUsrAgtInHeader.equalsIgnoreCase("yes")) {
						sslConn.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:25.0) Gecko/20100101 Firefox/25.0");
					}

					if (pNo == -1 || pNo == 0)
						sslConn.setRequestProperty("Host", hostName);
					else
						sslConn.setRequestProperty("Host", hostName + ":" + pNo);
				} else {
					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestProperty("Authorization", "");
					conn.setRequestProperty("Cache-control", "no-cache");
					conn.setRequestProperty("Pragma", "no-cache");
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setRequestProperty("Content-Type", "text/plain");
					if(includeUsrAgtInHeader.equalsIgnoreCase("true") || includeUsrAgtInHeader.equalsIgnoreCase("yes")) {
						conn.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:25.0) Gecko/20100101 Firefox/25.0");					
					}

					if (pNo == -1 || pNo == 0)
						conn.setRequestProperty("Host", hostName);
					else
						conn.setRequestProperty("Host", hostName + ":" + pNo);

				}
			} else {

				String path = "";
				int qpos = 0;
				String hostName = url.getHost();
				int pNo = url.getPort();

				if (https != 0) {
					sslConn = (HttpsURLConnection) url.openConnection();
					if(includeUsrAgtInHeader.equalsIgnoreCase("true") || includeUsrAgtInHeader.equalsIgnoreCase("yes")) {
						sslConn.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:25.0) Gecko/20100101 Firefox/25.0");
					}
					if (pNo == -1 || pNo == 0) {
						sslConn.setRequestProperty("Host", hostName);
					} else {
						sslConn.setRequestProperty("Host", hostName + ":" + pNo);
					}

				} else {

					conn = (HttpURLConnection) url.openConnection();
					if(includeUsrAgtInHeader.equalsIgnoreCase("true") || includeUsrAgtInHeader.equalsIgnoreCase("yes")) {
						conn.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:25.0) Gecko/20100101 Firefox/25.0");
					}

					if (pNo == -1 || pNo == 0) {
						conn.setRequestProperty("Host", hostName);
					} else {
						conn.setRequestProperty("Host", hostName + ":" + pNo);
					}

				}
			}

			// The file cookie is sent as a request header in addition to anything the cookie
			// manager adds.
			if (cookie != null) {
				if (https != 0) {
					sslConn.setRequestProperty("cookie", cookie);
				} else {
					conn.setRequestProperty("cookie", cookie);
				}
			}

			if (https != 0) {
				sslConn.setRequestMethod(cmd);
				// setFollowRedirects is static on HttpURLConnection, so this turns redirect
				// following on for every connection in the JVM, not only this one.
				sslConn.setFollowRedirects(true);
			} else {
				conn.setRequestMethod(cmd);
				conn.setFollowRedirects(true);
			}

			// Proxy credentials are sent only when both the username and the password were
			// supplied.
			if (!(proxyUsername.equals(noneValue)) && !(proxyPassword.equals(noneValue))) {
				if (https != 0)
					sslConn.setRequestProperty("Proxy-Authorization", encode(proxyUsername, proxyPassword));
				else
					conn.setRequestProperty("Proxy-Authorization", encode(proxyUsername, proxyPassword));
			}

			// Also applies to backslash user names, so those requests carry both the Authenticator
			// and a Basic header.
			if (!(user.equals(noneValue)) && !(pass.equals(noneValue))) {
				String userID = encode(user, pass);
				if (https != 0)
					sslConn.setRequestProperty("Authorization", userID);
				else
					conn.setRequestProperty("Authorization", userID);
			}

			// uscp is non-null only when the client key loaded without error, so the key-bearing
			// factory is also pinned on this connection.
			if (https != 0 && uscp != null)
				sslConn.setSSLSocketFactory(uscp);

			// Four constructor forms, chosen by whether a cookie file was named and whether
			// content is set.
			HttpHelper helper = null;
			if (cookieFile == null || cookieFile.length() == 0 || cookieFile.equalsIgnoreCase(noneValue)) {
				// content starts as an empty string, so this content-taking form is used unless
				// the decoded -content value is exactly "none"; contentMode then stays "none"
				// unless given.
				if (content != null && !content.equals("none")) {
					if (https != 0) {
						helper = new HttpHelper(sslConn, null, contentMode, content, encoding, urlString, true);
					} else {
						helper = new HttpHelper(conn, null, contentMode, content, encoding, urlString, true);
					}
				} else {
					if (https != 0) {
						helper = new HttpHelper(sslConn, null, encoding, urlString, true);
					} else {
						helper = new HttpHelper(conn, null, encoding, urlString, true);
					}
				}
			} else {
				if (content != null && !content.equals("none")) {
					if (https != 0) {
						helper = new HttpHelper(sslConn, cookieFile, contentMode, content, encoding, urlString, true);
					} else {
						helper = new HttpHelper(conn, cookieFile, contentMode, content, encoding, urlString, true);
					}
				} else {
					if (https != 0) {
						helper = new HttpHelper(sslConn, cookieFile, encoding, urlString, true);
					} else {
						helper = new HttpHelper(conn, cookieFile, encoding, urlString, true);
					}
				}
			}
            
			// ***Wait for helper and determine whether it succeeded or not
			long totalSleeptime = 0;
			long timeoutMilliSec = (timeout * 1000);
			long sleeptime = 250, waittime;
			int pollCount = 0;
			// Polls every 250 ms. Every fifth poll resynchronises the elapsed time from the wall
			// clock, and the other polls just add the sleep length. With the default 60 s the
			// deadline is 60000 ms, roughly 240 polls.
			long insttime = System.currentTimeMillis();

			if (debug)
				debugLog("DEBUG",urlString,"helper.done == " + helper.done);
			while (true) {
				suspendForPeriod(sleeptime);

				// When done, the helper's result fields are copied into this object's fields
				// before status is checked, so a failed probe still prints the helper's response
				// code and length.
				if (helper.done) {
					if (debug)
						debugLog("DEBUG",urlString,"HELPER DONE IS TRUE!!!");
					// gt, st, cm and rt are the helper's connect, start, first-response and
					// last-response timestamps, used below to derive the interval measures.
					double gt = helper.getTime;
					double st = helper.startTime;
					responseCode = helper.responseCode;
					double cm = helper.firstRespTime;
					contentLength = helper.contentLength;
					double rt = helper.lastRespTime;
					contentValidity = helper.contentValidity;
					if (isURLContainsIP) {
						dnsavail = -5;
					} else {
						dnsavail = helper.dnsavail;
					}

					if (debug)
						debugLog("DEBUG",urlString,"dnsavail == " + dnsavail);
					tcpConnectionAvailability = helper.tcpConnectionAvailability;

					if (debug)
						debugLog("DEBUG",urlString,"HELPER STATUS IS " + helper.status);
					// On helper failure the timing fields keep their -1 sentinels and availability
					// stays 0.
					if (!helper.status) {
						// ***Helper determined failure
						resetHttpProps();
						updateResults();
						return;
					}

					// ***Helper determined success, analyze results
					if (debug)
						debugLog("DEBUG",urlString," RESPONSE CODE " + responseCode);
					// Availability will be 100 only if HTTP code starts with 2
					if (responseCode >= 200 && responseCode < 300) {
						availability = 100;
					} else {
						availability = 0;
					}

					// A response code of 0 is also treated as available, overriding the 2xx rule
					// just above.
					if (responseCode == 0) {
						availability = 100;
					}
					// Content validity is reported as skipped (-1) whenever the site is
					// unavailable.
					if (availability == 0) {
						contentValidity = -1;
					}

					if (debug)
						debugLog("DEBUG",urlString,"AVAILABILITY " + availability);
					// Zero or negative lengths are normalised to the -5 unknown value.
					if (contentLength <= 0) {
						contentLength = -5;
					}
					// Intervals are divided by 1000: with st 1000, gt 1050, cm 1300 and rt 1500
					// this gives a TCP connect of 0.05, a server response of 0.25, a transfer of
					// 0.2 and a total of 0.5.
					if (availability > 0) {
						totalResponseTime = rt - st;
						uptoFirstResponseTime = cm - st;
						tcpConnectTime = (gt - st) / 1000;
						serverResponseTime = (cm - gt) / 1000;
						dataXferTime = (rt - cm) / 1000;
						uptoFirstResponseTime = uptoFirstResponseTime / 1000;
						totalResponseTime = totalResponseTime / 1000;
					}

					resetHttpProps();
					updateResults();
					return;
				}
 
				// Resyncing every fifth poll keeps the elapsed count from drifting when sleeps
				// overrun; a timeout of 0 ends after the first 250 ms sleep.
				if (++pollCount >= 5) {
					pollCount = 0;
					totalSleeptime = System.currentTimeMillis() - insttime;
				} else {
					totalSleeptime += sleeptime;
				}

				if (totalSleeptime >= timeoutMilliSec || sleeptime <= 0) {
					break;
				}
				// Shortens the final sleep to the time left, e.g. 100 ms remaining gives a 100 ms
				// sleep instead of 250.
				waittime = timeoutMilliSec - totalSleeptime;
				if (waittime < sleeptime) {
					sleeptime = waittime;
				}
			}

			//ERROR (Time out waiting for response, interrupting helper thread ...)
			debugLog("ERROR",urlString,"Time out waiting for response, interrupting helper thread ..."+String.valueOf(https != 0 ? sslConn : conn));
			// Timeout path: the helper is interrupted and its fields are copied as they stand, but
			// availability stays 0 and the timings keep their -1 sentinels.
			helper.interrupt();
			Thread.currentThread().yield();
			double gt = helper.getTime;
			double st = helper.startTime;
			responseCode = helper.responseCode;
			double cm = helper.firstRespTime;
			contentLength = helper.contentLength;
			double rt = helper.lastRespTime;
			contentValidity = helper.contentValidity;
			dnsavail = helper.dnsavail;
			tcpConnectionAvailability = helper.tcpConnectionAvailability;

			// Results are printed before the helper is stopped and the properties are restored.
			updateResults(); // Update arguments for failure

			helper.stop(); // for thread stopping
			helper = null;
			resetHttpProps();

		} catch (IOException e) { // catches I/O exceptions from retrieving
									// the URL
			debugLog("DEBUG",urlString,"Exception while reading content from URL  >> " + e.toString());
			// An I/O failure while opening or configuring the connection still prints the sentinel
			// results.
			resetHttpProps();
			updateResults();
			return;
		}
	}

	public void updateResults() {
		System.out.println(index + "*" + availabilityIndex + "*" + availability);
		System.out.println(index + "*" + totalResponseTimeIndex + "*" + totalResponseTime);
		System.out.println(index + "*" + tcpConnectionAvailabilityIndex + "*" + tcpConnectionAvailability);
		System.out.println(index + "*" + tcpConnectTimeIndex + "*" + tcpConnectTime);
		System.out.println(index + "*" + serverResponseTimeIndex + "*" + serverResponseTime);
		System.out.println(index + "*" + contentValidityIndex + "*" + contentValidity);
		System.out.println(index + "*" + responseCodeIndex + "*" + responseCode);
		// A positive length is divided by 1024, so 2048 prints as 2.0, while the -5 sentinel
		// prints as -5.0.
		double conLen = contentLength;
		if (conLen > 0){
			conLen = conLen / 1024;
		}
		System.out.println(index + "*" + contentLengthIndex + "*" + conLen);
		System.out.println(index + "*" + dataXferIndex + "*" + dataXferTime);
		System.out.println(index + "*" + dnsavailIndex + "*" + dnsavail);
	}

	/**
	 * HTTPS properties are restored only for https URLs, matching when they were snapshotted;
	 * properties that were absent before stay at whatever this run set.
	 */
	private void resetHttpProps() {
		try {
			if (urlString.startsWith("https")) {
				if (sysHttpsProxyHost != null)
					System.getProperties().put("https.proxyHost", sysHttpsProxyHost);
				if (sysHttpsProxyPort != null)
					System.getProperties().put("https.proxyPort", sysHttpsProxyPort);
				if (sysHttpsProxySet != null)
					System.getProperties().put("https.proxySet", sysHttpsProxySet);
				if (sysPackage != null)
					System.getProperties().put("java.protocol.handler.pkgs", sysPackage);
			}
			if (sysProxyHost != null)
				System.getProperties().put("proxyHost", sysProxyHost);
			if (sysProxyPort != null)
				System.getProperties().put("proxyPort", sysProxyPort);
			if (sysProxySet != null)
				System.getProperties().put("proxySet", sysProxySet);
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
			debugLog("DEBUG",urlString,"Exception while setting system properties - stage 55 >> " + e.toString());
		}
	}

	/**
	 * Sleeps until a wall-clock wake time, retrying after interrupted or short sleeps; a
	 * non-positive request returns at once.
	 */
	private void suspendForPeriod(long sleeptime) {
		long waketime = System.currentTimeMillis() + sleeptime;
		while (sleeptime > 0) {
			// Each slice is at least 25 ms, so a remaining 10 ms still sleeps 25 ms and can
			// overshoot the wake time by up to that much.
			if (sleeptime < 25) {
				sleeptime = 25;
			}
			try {
				Thread.sleep(sleeptime);
			} catch (Exception stex) {
			}
			sleeptime = waketime - System.currentTimeMillis();
		}
	}

	/**
	 * Builds a Basic authorization value from user:password, e.g. "a" and "b" give "Basic YTpi";
	 * used for both proxy and server credentials.
	 */
	private String encode(String proxyUsername, String proxyPassword) {
		String toEncode = proxyUsername + ":" + proxyPassword;
		BASE64Encoder encoder = new BASE64Encoder();
		String encoded = encoder.encode(toEncode.getBytes());
		// Removes any line breaks the encoder inserts into long output, since a header value must
		// be a single line.
		encoded = encoded.replaceAll("(\\r|\\n|\\r\\n)+", "");
		return "Basic " + encoded;
	}

	private String replace(String str, String pattern, String replace) {
		int s = 0;
		do {
			s = str.indexOf(pattern);
            
			if (s != -1) {
				StringBuffer result = new StringBuffer();
				String substr = str.substring(0, s);
				result.append(substr);
				result.append(replace);
				String temp = str.substring(s + pattern.length());
				result.append(temp);
				str = result.toString();
			}
		} while (s != -1);
		return str;
	}

	// Splits data at every occurrence of param, trimming each piece
	public static ArrayList myTokenizer(String data, String param) {
		ArrayList vList = new ArrayList();
		try {
			if (data == null || data.length() == 0)
				return new ArrayList();

			String token = null;
			int i, start = 0;

			while ((i = data.indexOf(param, start)) >= 0) {
				token = data.substring(start, i).trim();
				vList.add(token);
				start = i + param.length();
			}

			token = data.substring(start);
			vList.add(token.trim());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return vList;
	}

	/**
	 * Cuts the host part out of a URL and reports whether it is a literal IP address. It takes the
	 * text after the first "://", then cuts at the first "/" and the first "?". A "::" past the
	 * start sends it to the IPv6 check; otherwise the text before the first ":" goes to the IPv4
	 * check. Any exception yields false.
	 */
	public boolean checkURLhavingIP(String value) {
		try {
			ArrayList ipaddress = myTokenizer(value, "://");
			if (debug) {
				System.out.println("[checkURLhavingIP] ipaddress value =>" + ipaddress);
			}
			if (ipaddress == null || ipaddress.size() < 2) {
				return false;
			}
			// Takes the part between the first and second "://", which is the rest of the URL when
			// there is only one.
			String temp = (String) ipaddress.get(1);
			if (debug) {
				System.out.println("[checkURLhavingIP] temp =>" + temp);
			}
			if (temp == null || temp.length() == 0) {
				return false;
			}

			String ipcontent = temp.trim();

			String ipcontent1 = "";
			StringTokenizer st = new StringTokenizer(ipcontent, "/");
			if (st.countTokens() > 0) {
				ipcontent1 = st.nextToken();
				if (debug) {
					System.out.println("[checkURLhavingIP] ipcontent2 =>" + ipcontent1);
				}
				if (ipcontent1 == null || ipcontent1.length() == 0) {
					return false;
				}
				ipcontent1 = ipcontent1.trim();
			}

			st = new StringTokenizer(ipcontent1, "?");
			if (st.countTokens() > 0) {
				ipcontent1 = st.nextToken();
				if (debug) {
					System.out.println("[checkURLhavingIP] ipcontent3 =>" + ipcontent1);
				}
				if (ipcontent1 == null || ipcontent1.length() == 0) {
					return false;
				}
				ipcontent1 = ipcontent1.trim();
			}

			// Validate the V6 address associated with the given url
			if(ipcontent1.indexOf("::") > 0) {
				if(debug) {
					System.out.println("Given URL having IPV6 address =>" + ipcontent1);
				}
				// e.g. "[fe80::1]:80" reaches this branch because its "::" is at index 5; the IPv4
				// path below is never tried for it.
				boolean ipV6Valid = findV6Address(ipcontent1);
				if (debug) {
					System.out.println("[checkURLhavingIP] validated V6 address =>" + ipV6Valid);
				}
				return ipV6Valid;
			}

			st = new StringTokenizer(ipcontent1, ":");
			if (st.countTokens() > 0) {
				ipcontent1 = st.nextToken();
				if (debug) {
					System.out.println("[checkURLhavingIP] ipcontent4 =>" + ipcontent1);
				}
				if (ipcontent1 == null || ipcontent1.length() == 0) {
					return false;
				}
				ipcontent1 = ipcontent1.trim();
			}
			boolean actualValidation = IPV6Helper.validateIPV4(ipcontent1);

			if (debug) {
				System.out.println("[checkURLhavingIP] validate ->" + actualValidation);
			}

			return actualValidation;

		} catch (Exception e) {

			if (debug) {
				e.printStackTrace();
			}
			debugLog("DEBUG",urlString,"Error while checking if URL has IP >> " + e.toString());
		}
		return false;

	}

	/**
	 * Treats the text after the last ':' as a port only if it parses as an integer, so
	 * "[fe80::1]:80" is checked as "[fe80::1]"; with no colon past index 0, ipV6Add stays empty
	 * and the result is false.
	 */
	public boolean findV6Address(String address) {

		String ipV6Add = "";
		try {
			int lastIndex = address.lastIndexOf(":");
			if (lastIndex > 0) {
				String temp = address.substring(0, lastIndex);
				String temp1 = address.substring(lastIndex + 1);
				boolean isInteger = false;
				try {
					Integer.parseInt(temp1);
					isInteger = true;
				} catch (Exception x) {
					isInteger = false;
				}
				if (isInteger) {
					ipV6Add = temp;
				} else {
					ipV6Add = address;
				}
			}

		} catch (Exception e) {
			debugLog("DEBUG",urlString,"Error while checking for v6 Address in URL >> " + e.toString());
			if(debug) {
				e.printStackTrace();
			}
		}

		if (debug) {
			System.out.println("[findV6Address] ipV6Add ->" + ipV6Add);
		}
		if (ipV6Add != null && ipV6Add.length() != 0) {
			boolean validateV6 = IPV6Helper.validateIPV6(ipV6Add);
			return validateV6;
		}
		return false;
	}

	/**
	 * Synchronized and static so callers share one append target and whole lines do not
	 * interleave.
	 */
	public static synchronized void debugLog(String level, String url, String msg) {
		PrintWriter pw = null;
		String timestamp = new EgDateInfo().egetDate(false);

		File logFile = new File(execDebugLogFile);
        
		// Once the log reaches 10,000,000 bytes it is renamed to the ".1" name through
		// EgInstallInfo.fileRename, and writing starts a fresh file.
		if(logFile.exists() && logFile.length() >= 10000000L){
			EgInstallInfo.fileRename(execDebugLogFile, execDebugLogFile+".1");
		}
		
		try {
			// Opens in append mode; if the file cannot be opened the message is dropped after a
			// note on standard error.
			pw = new PrintWriter(new FileWriter(execDebugLogFile, true));
		} catch (Exception e) {
			System.err.println("Cannot open log file ");
			return;
		}
        
		// Each call writes one line: timestamp, level, URL, message, separated by single spaces.
		pw.println(new String(timestamp + " " + level + " " + url + " " + msg));
		pw.flush();
		pw.close();
	}	
}
