/*
 * Reads WebLogic configuration values and reports them as rows of 40 measures. The constructor
 * reads the parameters and defaults the admin host and port to the target's. Each computeMeasures
 * call picks a route, either a program run through WLCommandExecute.executeProgramWL with
 * weblogic.jar or a JSP request through HitJSP_cf, and then keeps only the lines tagged
 * "[eG_Measure]". Each consecutive 40 tagged values become one row. A null result or an exception
 * sets configError. main runs a single check from command-line arguments.
 */
import com.eg.EgURLEncoder;
import com.eg.IPV6Helper;

import java.util.ArrayList;
import java.util.Hashtable;

public class WLWebServer_cf extends GenericTest{
	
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
    private String tempHost ="";
    private String reportAndTestName = null;
    private boolean isFirstTimeForDisplay = true;
    private String adminServerHost = null;
    private String adminServerPort = null;

	public WLWebServer_cf(String[] args) {
		super(args);
		// Prefix used in every log line of this test.
		reportAndTestName = reportingName + ":" + entity;
		// Any exception is only logged, and the fields keep whatever values were set before it.
		try {
			setMeasureCount(40);
			setConfigInfoTestFlag(false);
			
			user = getValueForParam("user");
			password = getValueForParam("password");
			s_useWarFile = getValueForParam("useWarFile");
			host = getValueForParam("trgtHost");
			port = getValueForParam("port");

			weblogicJarLoc = getValueForParam("weblogicJarLocation");
			encryptPass = getValueForParam("encryptPass");
			if( encryptPass !=null && encryptPass.equalsIgnoreCase("true")){
				password = EgCrypt.encrypt(password, true);
			}
			
			ssl = getValueForParam("ssl");
			url = getValueForParam("url");
			adminServerHost = getValueForParam("adminServerHost");
			adminServerPort = getValueForParam("adminServerPort");
			
			// A null, blank or "none" admin host or port falls back to the target host or port.
			// These are the values sent to the JSP.
			if (adminServerHost == null || adminServerHost.trim().length() == 0|| adminServerHost.equalsIgnoreCase("none")) {
				adminServerHost = host;
				System.out.println(reportAndTestName
						+ " adminServerHost value is null,So host value " + host
						+ "  is assigned as adminServerHost "
						+ adminServerHost);
			} else {
				System.out.println(reportAndTestName
						+ " adminServerHost:" + adminServerHost);
			}
			if (adminServerPort == null || adminServerPort.trim().length() == 0|| adminServerPort.equalsIgnoreCase("none")) {
				adminServerPort = port;
				System.out.println(reportAndTestName
						+ " adminServerPort value is null,So port value " + port
						+ "  is assigned as adminServerPort "
						+ adminServerPort);
			} else {
				System.out.println(reportAndTestName
						+ "  adminServerPort :" + adminServerPort);
			}
			System.out.println(reportAndTestName
					+ "  Inside constructor  =====>  s_useWarFile :"+s_useWarFile
					+ "  trgtHost:"+host
					+ " port :"+port
					+ "  weblogicJarLoc :"+weblogicJarLoc
					+ "   encryptPass :"+encryptPass
					+ " ssl :"+ssl
					+ "  url :" + url);
		}catch(Exception e){
			logToErrorFile("ERROR", reportAndTestName, e.getMessage() );
		}
	}

	@Override
	public void computeMeasures(Hashtable arg0) {

		try {
			

			// Re-evaluated each check on fields that persist between runs. The endsWith test stops
			// "/weblogic.jar" from being appended again on later checks, e.g. C:\bea\lib becomes
			// C:/bea/lib/weblogic.jar only once.
			if (s_useWarFile == null
					|| (s_useWarFile.equalsIgnoreCase("Yes") || s_useWarFile
							.equalsIgnoreCase("true"))) {
					b_useWarFile = true;
				} else {
					b_useWarFile = false;
					if (weblogicJarLoc == null
							|| weblogicJarLoc.trim().length() == 0) {
						weblogicJarLoc = "";
					}
					weblogicJarLoc = WLCommandExecute.findAndReplaceString(
							weblogicJarLoc, "\\", "/");
					if (!weblogicJarLoc.endsWith("/weblogic.jar")) {
						weblogicJarLoc = weblogicJarLoc + "/weblogic.jar";
					}
				}

			if (ssl != null) {
				isSsl = new Boolean(ssl).booleanValue();
			}

			protocol = isSsl ? "t3s" : "t3";
			// The URL is built only when it is missing, empty or "none". Because the built URL
			// stays in the field, later checks reuse it unchanged. A given url is used as it is.
			if (url == null || url.equals("")|| url.equalsIgnoreCase("none")) {
				tempHost = IPV6Helper.getValidIPAddress( host );
				if (isSsl) {
					url = "https://" + tempHost + ":" + port;
					protocol = "t3s";
				} else {
					url = "http://" + tempHost + ":" + port;
					protocol = "t3";
				}
			} 
			// Prints the URL and protocol only on the first check.
			if(isFirstTimeForDisplay){
				System.out.println("URL :" + url);
				System.out.println(reportAndTestName +" : protocol "+ protocol+"  isSsl"+isSsl);
				isFirstTimeForDisplay = false;
			}
			
			ArrayList measureList = returnValues();
			
			if( measureList != null ){

				int listSize = measureList.size();
				
				ArrayList newList = new ArrayList();
				int ct = 0;
				for(int i=0; i< listSize; i++ ){
					String tmp = ((String)measureList.get(i)).trim();
					int l = tmp.length();
					// Drops the 12-character "[eG_Measure]" tag, e.g. "[eG_Measure]7001" becomes
					// "7001". Untagged lines are ignored.
					if( tmp.startsWith("[eG_Measure]")){
						newList.add(tmp.substring(12, l));
						ct++;
						// every 40 values form one measure row
						if( ct == 40){ 
							ct = 0;
							System.out.println(reportAndTestName + " =====> "+newList);
							
							addNewMeasure(newList);
							newList = new ArrayList();
						}
					}
				}
			
			}else{
				configError = true;
				System.out.println("ConfigError : " + reportAndTestName 
						+ " =====>  measureList = " + measureList);
			}
			
		} catch (Exception ex) {
			configError = true;
			System.out.println("Exception: " + entity + ".computeMeasures():" + ex.toString());
			logToErrorFile("ERROR", reportAndTestName + ": in computeMeasures() ", ex.toString());
			ex.printStackTrace();
		}
		return;
	}
	
	/**
	 * Returns the program or JSP output lines, or null on invalid program arguments or on any
	 * exception.
	 */
	private ArrayList returnValues() {
		ArrayList measureList = new ArrayList();
		try {
			if (!b_useWarFile) {
	
				if (host == null
						|| host.trim().length() == 0
						|| port == null
						|| port.trim().length() == 0
						|| user == null
						|| user.trim().length() == 0
						|| password == null						
						) {
					logToErrorFile("Error", reportAndTestName,
							"Invalid arguments " + host + " " + port + " "
									+ user);
	
					return null;
				}
	
				WLCommandExecute x = new WLCommandExecute();
				System.out.println(reportAndTestName
						+ "  ===> calling WLCommandExecute  ");
				measureList = x.executeProgramWL(weblogicJarLoc, host, port,
						user, password, protocol, "getWLWebServer_cf");
	
				return measureList;
			}
	
			System.out.println(reportAndTestName + "  ===> calling jsp");
			HitJSP_cf jsp = new HitJSP_cf();
			jsp.setReportAndTestName(reportAndTestName);
			
			// Only the password is URL-encoded. The JSP is asked about the admin server host and
			// port, not the target ones.
			String mUrl = url + "/"+ jspPath+
							"?host="+ adminServerHost+
							"&port="+ adminServerPort+
							"&userName="+ user+
							"&password="+ EgURLEncoder.encode(password, "UTF-8")+
							"&method=getWLWebServer_cf";
			// Masked copy of the URL, used only for logging.
			String logMeasureUrlWithoutPwd = 
							   url + "/"+ jspPath+
								"?host="+ adminServerHost+
								"&port="+ adminServerPort+
								"&userName="+ user+
								"&password=*********"+
								"&method=getWLWebServer_cf";
				
	
			System.out
					.println(reportAndTestName
							+ "  Measure URL to hit manually in browser (replace password chars) :"
							+ logMeasureUrlWithoutPwd);
			
			measureList = jsp.hitJSP(mUrl, "WLWebServer_cf", isSsl, this.timeout);
			
		} catch (Exception ex) {
			System.out.println("Exception: WLWebServer_cf.returnValues():"	+ ex.toString());
			ex.printStackTrace();
			return null;
		}
		return measureList;
	}
	
	/**
	 * Runs the constructor and one computeMeasures call with an empty table, using the given
	 * arguments.
	 */
	public static void main(String args[]){
		
		WLWebServer_cf obj = new WLWebServer_cf(args);
		
		Hashtable arg0 = new Hashtable();
		
		obj.computeMeasures(arg0);
		
	}

}
