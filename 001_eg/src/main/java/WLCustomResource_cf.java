/*
 * Collects configuration measures for custom resources from a WebLogic server and reports them as
 * labelled rows of ten values each. The constructor reads the test parameters and makes the admin
 * host and port fall back to the target host and port. computeMeasures then fills in the jar path,
 * SSL flag, protocol and base URL, and calls returnValues. returnValues gets raw lines either by
 * running a WebLogic command through weblogic.jar or by requesting a JSP over HTTP or HTTPS.
 * computeMeasures turns "[eG_Info]" label lines and "[eG_Measure]" value lines into rows for
 * addNewMeasure, and sets configError when no list comes back.
 */
import com.eg.EgURLEncoder;
import com.eg.IPV6Helper;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 
 * 
 * Weblogic - getWLCustomResource_cf main plugin
 * 
 */

public class WLCustomResource_cf extends GenericTest {

	/**
	 * Relative JSP path that returnValues appends to the base url on the WAR route.
	 */
	private String jspPath = "egurkha/WeblogicConfig.jsp";

	private String host = "";
	private String port = "";

	private String user = "weblogic";
	private String password = "weblogic";

	private String url = "";
	private int version = 0;
	private boolean isSsl = false;

	private String s_useWarFile = "Yes";
	private boolean b_useWarFile = true;

	private String weblogicJarLoc = "";

	private String encryptPass = "";

	private String ssl = "";

	private String protocol = "t3";

	private String tempHost = "";

	private String reportAndTestName = null;

	/**
	 * Makes computeMeasures print the URL and protocol on its first call only.
	 */
	private boolean isFirstTimeForDisplay = true;
	
	/**
	 * adminServerHost variable to store the host address of the adminServer
	 */
	private String adminServerHost = null;
	
	/**
	 * adminServerPort variable to store the port of adminServer
	 */
	private String adminServerPort = null;

	public WLCustomResource_cf(String[] args_p) {
		super(args_p);
		reportAndTestName = reportingName + ":" + entity;
		try {
			// The count is eleven, and computeMeasures reports each row as one label plus ten
			// values.
			setMeasureCount(11);
			setConfigInfoTestFlag(true);

			// gets the arguments from the testdescriptor
			user = getValueForParam("user");
			password = getValueForParam("password");
			s_useWarFile = getValueForParam("useWarFile");
			host = getValueForParam("trgtHost");
			port = getValueForParam("port");
			weblogicJarLoc = getValueForParam("weblogicJarLocation");
			encryptPass = getValueForParam("encryptPass");
			// The password goes through EgCrypt.encrypt only when encryptPass is "true" in any
			// case; otherwise it is stored as given.
			if (encryptPass != null && encryptPass.equalsIgnoreCase("true")) {
				password = EgCrypt.encrypt(password, true);
			}

			ssl = getValueForParam("ssl");
			url = getValueForParam("url");
			adminServerHost = getValueForParam("adminServerHost");
			adminServerPort = getValueForParam("adminServerPort");
			
			// A null, blank or "none" admin host falls back to trgtHost, so the JSP query always
			// carries a host; the admin port falls back to port in the same way below.
			if (adminServerHost == null || adminServerHost.trim().length() == 0 || adminServerHost.equalsIgnoreCase("none")) {
				adminServerHost = host;
				System.out.println(reportAndTestName +" adminServerHost value is null,So host value "+host+"  is assigned as adminServerHost "+adminServerHost);
			}else{
				System.out.println(reportAndTestName +" adminServerHost:"+adminServerHost);				
			}
			if (adminServerPort == null || adminServerPort.trim().length() == 0 || adminServerPort.equalsIgnoreCase("none")) {
				adminServerPort = port;
				System.out.println(reportAndTestName +" adminServerPort value is null,So port value "+port+"  is assigned as adminServerPort "+adminServerPort);
			}else{
				System.out.println(reportAndTestName +"  adminServerPort :"+adminServerPort);	
			}

			System.out.println(reportAndTestName
					+ "  Inside constructor  =====>  s_useWarFile :"
					+ s_useWarFile + "  trgtHost:" + host + " port :" + port
					+ "  weblogicJarLoc :" + weblogicJarLoc
					+ "   encryptPass :" + encryptPass + " ssl :" + ssl
					+ "  url :" + url);

			System.out.println(reportAndTestName
					+ "  Inside constructor  =====>  s_useWarFile :"
					+ s_useWarFile + "  trgtHost:" + host + " port :" + port
					+ "  weblogicJarLoc :" + weblogicJarLoc
					+ "   encryptPass :" + encryptPass + " ssl :" + ssl
					+ "  url :" + url);

		} catch (Exception ex) {
			// Fields assigned before the exception keep their new values, and the rest keep their
			// declared defaults.
			logToErrorFile("ERROR", reportAndTestName, ex.getMessage());
		}
	}

	/**
	 * main method where the measures are computed
	 * 
	 */
	public void computeMeasures(Hashtable params) {

		try {

			// A null useWarFile counts as "Yes", so the JSP route is the default; any other value
			// than "Yes" or "true" selects the jar route.
			if (s_useWarFile == null
					|| s_useWarFile.equalsIgnoreCase("Yes")
					|| s_useWarFile.equalsIgnoreCase("true")) {
				b_useWarFile = true;
			} else {
				b_useWarFile = false;
				if (weblogicJarLoc == null || weblogicJarLoc.trim().length() == 0)
					weblogicJarLoc = "";
				// Backslashes become slashes and "/weblogic.jar" is added unless already present,
				// e.g. "C:\wl\lib" becomes "C:/wl/lib/weblogic.jar" and an empty value becomes
				// "/weblogic.jar".
				weblogicJarLoc = WLCommandExecute.findAndReplaceString(weblogicJarLoc, "\\", "/");
				if (!weblogicJarLoc.endsWith("/weblogic.jar"))
					weblogicJarLoc = weblogicJarLoc + "/weblogic.jar";
			}

			if (ssl != null) {
				// new Boolean(String) is true only for "true" ignoring case, so any other text
				// turns SSL off.
				isSsl = new Boolean(ssl);
			}

			protocol = isSsl ? "t3s" : "t3";
			if (url == null || url.equals("") || url.equalsIgnoreCase("none")) {
				tempHost = IPV6Helper.getValidIPAddress(host);
				if (isSsl) {
					url = "https://" + tempHost + ":" + port;
					protocol = "t3s";
				} else {
					url = "http://" + tempHost + ":" + port;
					protocol = "t3";
				}
			}

			if (isFirstTimeForDisplay == true) {
				System.out.println("URL :" + url);
				System.out.println(reportAndTestName + " : protocol "+ protocol + "  isSsl" + isSsl);
				isFirstTimeForDisplay = false;
			}

			ArrayList measureList = returnValues();
			if (measureList != null) {
				int size = measureList.size();
				String content = null;
				String label = null;
				int i = -1, j = 0;
				ArrayList<String> group = new ArrayList<String>();
				// Lines are read in order. An "[eG_Info]" line, minus its 9-character prefix,
				// becomes the label for the values that follow. Each "[eG_Measure]" value, minus
				// its 12-character prefix, is added to the group. After ten values the label and
				// group are reported and a new group starts, so a final group of fewer than ten is
				// not reported.
				while (++i < size) {
					content = ((String) measureList.get(i)).trim();
					int len = content.length();
					if (content.startsWith("[eG_Info]")) {
						label = content.substring(9, len);
					} else {
						if (content.startsWith("[eG_Measure]")) {
							String value = content.substring(12, len);
							group.add(value);
							j++;
						}
						if (j == 10) {
							j = 0;
							System.out.println(reportAndTestName + " =====> "
									+ label + " = " + group);
							addNewMeasure(label, group);
							group = new ArrayList<String>();
						}
					}

				}
			} else {
				// A null list comes from invalid jar-route arguments or an exception in
				// returnValues.
				configError = true;
				System.out.println("ConfigError : " + reportAndTestName
						+ " =====>  measureList = " + measureList);
			}
		} catch (Exception e) {
			configError = true;
			System.out.println("Exception: "
					+ entity
					+ ".computeMeasures():"
					+ e.toString());

			logToErrorFile("ERROR", reportAndTestName
					+ ": in computeMeasures() ", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * This method will return the arraylist containing metrics, which will be
	 * used by computeMeasures().
	 * 
	 * @return measureList
	 */
	private ArrayList returnValues() {
		ArrayList measureList = new ArrayList();
		try {
			// The jar route needs a non-blank host, port and user and a non-null password;
			// otherwise it logs the values and returns null.
			if (!b_useWarFile) {
				if (host != null && host.trim().length() != 0 && port != null
						&& port.trim().length() != 0 && user != null
						&& user.trim().length() != 0 && password != null) {
					WLCommandExecute weblogicCommandExecutor = new WLCommandExecute();
					System.out.println(reportAndTestName
							+ "  ===> calling WLCommandExecute  ");

					measureList = weblogicCommandExecutor.executeProgramWL(
							weblogicJarLoc, host, port, user, password,
							protocol, "getWLCustomResource_cf");
				} else {
					logToErrorFile("Error", reportAndTestName,
							"Invalid arguments " + host + " " + port + " "
									+ user);
					measureList = null;
				}
			} else {
				System.out.println(reportAndTestName
						+ "  ===> calling jsp");
				HitJSP_cf hitJSP = new HitJSP_cf();
				hitJSP.setReportAndTestName(reportAndTestName);
				// The query sends the admin host and port, while the base url uses the target host
				// and port. The password is URL-encoded as UTF-8 here, and masked in dispURL,
				// which is used only for the log line.
				String measureURL = url + "/" + jspPath + "?host="
						+ adminServerHost +"&port="
						+ adminServerPort + "&userName=" + user + "&password="
						+ EgURLEncoder.encode(password, "UTF-8") + "&method=getWLCustomResource_cf";
				String dispURL = url + "/" + jspPath + "?host=" + adminServerHost +"&port=" + adminServerPort + "&userName=" + user + "&password=" + "*********" + "&method=getWLCustomResource_cf";
				System.out
						.println(reportAndTestName
								+ "  Measure URL to hit manually in browser (replace password chars) :"
								+ dispURL);
				measureList = hitJSP.hitJSP(measureURL, "WLCustomResource_cf",
						isSsl, timeout);
			}
		} catch (Exception exc) {
			System.out.println("Exception: WLCustomResource_cf.returnValues():"
					+ exc.toString());
			exc.printStackTrace();
			// Any failure returns null, which makes computeMeasures set configError.
			measureList = null;
		}
		return measureList;
	}

	/**
	 * Runs a single computeMeasures pass from the command line with an empty parameter table.
	 */
	public static void main(String[] args_p) {

		WLCustomResource_cf customresource = new WLCustomResource_cf(args_p);
		customresource.computeMeasures(new Hashtable());
	}
}
