/*
 * Collects WebLogic server start details as rows of twelve values and hands each row to
 * GenericTest. The constructor reads the connection parameters. When no admin server host or port
 * is given, it falls back to the target host and port. computeMeasures chooses between the
 * deployed JSP and a weblogic.jar command run, settles the URL and the t3/t3s protocol, then calls
 * returnValues. It groups the measure lines of the result twelve at a time, with no key, and sets
 * configError on any failure.
 */
import com.eg.EgURLEncoder;
import com.eg.IPV6Helper;

import java.util.ArrayList;
import java.util.Hashtable;

public class WLServerStartDetails_cf extends GenericTest {
	/** Weblogic connection variable */
	private String jspPath;
	private String host, port, user, password;
	private String url;
	private int version;
	private boolean isSsl;
	private boolean b_useWarFile;
	/**
	 * Raw useWarFile parameter; null, Yes or true in any case later select the JSP path.
	 */
	private String s_useWarFile;
	private String reportAndTestName = null;
	/**
	 * Limits the URL and protocol printout to the first computeMeasures call on this instance.
	 */
	private boolean isFirstTimeForDisplay;
	private String weblogicJarLoc, encryptPass, ssl, protocol, tempHost, adminServerHost, adminServerPort;

	/**
	 * Constructor.
	 * 
	 * @param args the test arguments passed on to GenericTest
	 */

	public WLServerStartDetails_cf(String[] args) {
		super(args);
		jspPath = "egurkha/WeblogicConfig.jsp";
		host = "";
		port = "";
		user = "weblogic";
		password = "weblogic";
		url = "";
		version = 0;
		isSsl = false;
		b_useWarFile = true;
		s_useWarFile = "Yes";
		weblogicJarLoc = "";
		encryptPass = "";
		ssl = "";
		protocol = "t3";
		tempHost = "";
		adminServerHost = null;
		adminServerPort = null;
		reportAndTestName = reportingName + ":" + entity;
		isFirstTimeForDisplay = true;
		try {
			// Twelve measures per row, matching the grouping in computeMeasures; the config-info
			// flag is turned off for this test.
			setMeasureCount(12);
			setConfigInfoTestFlag(false);
			user = getValueForParam("user");
			password = getValueForParam("password");
			s_useWarFile = getValueForParam("useWarFile");
			host = getValueForParam("trgtHost");
			port = getValueForParam("port");
			weblogicJarLoc = getValueForParam("weblogicJarLocation");
			encryptPass = getValueForParam("encryptPass");
			// Only the word true, ignoring case, makes the password pass through EgCrypt.encrypt
			// before it is used.
			if (encryptPass != null && encryptPass.equalsIgnoreCase("true")) {
				password = EgCrypt.encrypt(password, true);
			}
			ssl = getValueForParam("ssl");
			url = getValueForParam("url");
			adminServerHost = getValueForParam("adminServerHost");
			adminServerPort = getValueForParam("adminServerPort");
			// A null, blank or none admin host falls back to the target host; the port follows the
			// same rule below.
			if (this.adminServerHost == null || this.adminServerHost.trim().length() == 0
					|| this.adminServerHost.equalsIgnoreCase("none")) {
				adminServerHost = host;
				System.out.println(reportAndTestName + " adminServerHost value is null,So host value " + host
						+ "  is assigned as adminServerHost " + adminServerHost);
			} else {
				System.out.println(reportAndTestName + " adminServerHost:" + adminServerHost);
			}
			if (adminServerPort == null || adminServerPort.trim().length() == 0
					|| adminServerPort.equalsIgnoreCase("none")) {
				adminServerPort = port;
				System.out.println(reportAndTestName + " adminServerPort value is null,So port value " + port
						+ "  is assigned as adminServerPort " + adminServerPort);
			} else {
				System.out.println(reportAndTestName + "  adminServerPort :" + adminServerPort);
			}
			System.out.println(reportAndTestName + "  Inside constructor  =====>  s_useWarFile :" + s_useWarFile
					+ "  trgtHost:" + host + " port :" + port + "  weblogicJarLoc :" + weblogicJarLoc
					+ "   encryptPass :" + encryptPass + " ssl :" + ssl + "  url :" + url);
		} catch (Exception e) {
			// A failure is only logged; fields keep the values assigned before the failing call.
			logToErrorFile("ERROR", reportAndTestName, e.getMessage());
		}
	}

	/**
	 * Hits the jsp page deployed in weblogic server (or runs WLCommandExecute
	 * against weblogic.jar) and adds the retrieved measures.
	 * 
	 * @param configParams unused
	 */

	@SuppressWarnings("rawtypes")
	public void computeMeasures(Hashtable configParams) {
		try {
			// Any other value, for example No, selects the weblogic.jar command path.
			if ((s_useWarFile == null) || (s_useWarFile.equalsIgnoreCase("Yes"))
					|| (s_useWarFile.equalsIgnoreCase("true"))) {
				b_useWarFile = true;
			} else {
				b_useWarFile = false;
				// checks if the weblogic.jar location is empty
				if ((weblogicJarLoc == null) || (weblogicJarLoc.trim().length() == 0)) {
					weblogicJarLoc = "";
				}
				// Backslashes become forward slashes and the jar name is appended when absent,
				// e.g. /opt/wl/lib becomes /opt/wl/lib/weblogic.jar, and an empty location becomes
				// /weblogic.jar.
				weblogicJarLoc = WLCommandExecute.findAndReplaceString(weblogicJarLoc, "\\", "/");
				if (!weblogicJarLoc.endsWith("/weblogic.jar"))
					weblogicJarLoc += "/weblogic.jar";
			}
			if (ssl != null) {
				// Only the text true in any case gives SSL; any other ssl text keeps http and t3.
				isSsl = (new Boolean(ssl)).booleanValue();
			}
			// A supplied url is kept as given; protocol still follows the SSL setting.
			if (url == null || url.equals("") || url.equalsIgnoreCase("none")) {
				tempHost = IPV6Helper.getValidIPAddress(host);
				if (isSsl) {
					url = "https://" + tempHost + ":" + port;
					protocol = "t3s";
				} else {
					url = "http://" + tempHost + ":" + port;
					protocol = "t3";
				}
			} else if (isSsl) {
				// Without SSL the protocol keeps its earlier value, which on the first run is the
				// t3 set in the constructor.
				protocol = "t3s";
			}
			if (isFirstTimeForDisplay) {
				System.out.println("URL :" + url);
				System.out.println(reportAndTestName + " : protocol " + protocol + "  isSsl" + isSsl);
				isFirstTimeForDisplay = false;
			}
			ArrayList measureList = returnValues();
			if (measureList != null) {
				int columnLength = measureList.size();
				ArrayList columnValue = new ArrayList();
				String indexCheck;
				int measurecount = 0;
				int eachColumnSize = -1;
				// Only lines carrying the measure marker count after trimming; all other lines,
				// info lines included, are skipped, so rows carry no key.
				for (int m = 0; m < columnLength; m++) {
					eachColumnSize = -1;
					indexCheck = ((String) measureList.get(m)).trim();
					eachColumnSize = indexCheck.length();
					if (indexCheck.startsWith("[eG_Measure]")) {
						// Drops the twelve-character measure marker.
						columnValue.add(indexCheck.substring(12, eachColumnSize));
						measurecount++;
					}
					// Every twelfth value closes a row, which is added without a key; leftover
					// values short of twelve are never added.
					if (measurecount == 12) {
						measurecount = 0;
						System.out.println(reportAndTestName + " =====> " + columnValue);
						addNewMeasure(columnValue);
						columnValue = new ArrayList();
					}
				}
			} else {
				// returnValues signals failure with null, so nothing is added for this run.
				configError = true;
				System.out.println("ConfigError : " + reportAndTestName + " =====>  measureList = " + measureList);
			}
		} catch (Exception e) {
			configError = true;
			System.out.println("Exception: " + entity + ".computeMeasures():" + e.toString());
			logToErrorFile("ERROR", reportAndTestName + ": in computeMeasures() ", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * This method will hit the jsp and return the retrieved measure value as a
	 * ArrayList.
	 * 
	 * @return ArrayList 
	 */

	private ArrayList returnValues() {
		ArrayList al = new ArrayList();
		try {
			if (!b_useWarFile) {
				/** Checks the necessary parameters whether it is null or not */
				if (host == null || host.trim().length() == 0 || port == null || port.trim().length() == 0
						|| user == null || user.trim().length() == 0 || password == null) {
					// Missing host, port or user, or a null password, stops before any connection
					// attempt.
					logToErrorFile("Error", reportAndTestName, "Invalid arguments " + host + " " + port + " " + user);
					return null;
				}
				WLCommandExecute exec = new WLCommandExecute();
				System.out.println(reportAndTestName + "  ===> calling WLCommandExecute  ");
				// The command path talks to the target host and port directly with the protocol
				// settled in computeMeasures.
				return exec.executeProgramWL(weblogicJarLoc, host, port, user, password, protocol,
						"getWLServerStartDetails_cf");
			} else {
				// call the jsp and hit that
				System.out.println(reportAndTestName + "  ===> calling jsp");
				HitJSP_cf jsp = new HitJSP_cf();
				jsp.setReportAndTestName(reportAndTestName);
				// The JSP gets the admin server host and port, the user, the UTF-8 URL-encoded
				// password and the method name selecting start details.
				String jspUrl = url + "/" + jspPath + "?host=" + adminServerHost + "&port=" + adminServerPort
						+ "&userName=" + user + "&password=" + EgURLEncoder.encode(password, "UTF-8")
						+ "&method=getWLServerStartDetails_cf";
				// Same URL with the password masked, used only for logging.
				String strMessage = url + "/" + jspPath + "?host=" + adminServerHost + "&port=" + adminServerPort
						+ "&userName=" + user + "&password=*********&method=getWLServerStartDetails_cf";
				System.out.println(reportAndTestName
						+ "  Measure URL to hit manually in browser (replace password chars) :" + strMessage);
				// The SSL flag and the inherited timeout are passed along with the URL.
				ArrayList returnVector = jsp.hitJSP(jspUrl, "WLServerStartDetails_cf", isSsl, timeout);
				return returnVector;
			}
		} catch (Exception e) {
			System.out.println("Exception: WLServerStartDetails_cf.returnValues():" + e.toString());
			e.printStackTrace();
			// Any exception yields null, which computeMeasures treats as a config error.
			return null;
		}
	}

	/**
	 * This is the main method, used for testing the functionality of the class
	 * file. This function demonstrates how this class can be used to collect
	 * the necessary measures.
	 * 
	 * @param args the args
	 */
	public static void main(String args[]) {
		// Builds the test from the command-line arguments and runs one collection with an empty
		// parameter table.
		WLServerStartDetails_cf test = new WLServerStartDetails_cf(args);
		Hashtable ht = new Hashtable();
		test.computeMeasures(ht);

	}
}
