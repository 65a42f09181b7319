/*
 * Collects messaging bridge configuration from a WebLogic server and reports it per instance as
 * measurement rows. The constructor reads connection parameters and defaults the admin host and
 * port to the target ones. computeMeasures settles the transport (the config JSP or command
 * execution), the protocol and the base URL, then calls returnValues for raw text rows. Those rows
 * are grouped into an instance name plus its values, and each full group goes to addNewMeasure. A
 * null result or any exception sets configError instead.
 */
import com.eg.EgURLEncoder;

import java.util.ArrayList;
import java.util.Hashtable;

public class WLMsgingBridgeDetails_cf extends GenericTest {
	/**
	 * Path of the config JSP, appended to url when the JSP transport is used.
	 */
	private String jspPath = "egurkha/WeblogicConfig.jsp";
	private String host = "";
	private String port = "";
	private String user = "weblogic";
	private String password = "weblogic";
	private String url = "";
	private int version = 0;
	private boolean isSsl = false;
	/**
	 * Raw useWarFile parameter; computeMeasures turns it into b_useWarFile, where null, "Yes" or
	 * "true" (any case) choose the JSP transport.
	 */
	private String s_useWarFile = "Yes";
	private boolean b_useWarFile = true;
	private String weblogicJarLoc = "";
	private String encryptPass = "";
	private String ssl = "";
	/**
	 * Becomes t3s when ssl parses to true; only the command-execution path passes it on.
	 */
	private String protocol = "t3";
	private String reportAndTestName = null;
	/**
	 * Lets computeMeasures print the URL and protocol on its first call only.
	 */
	private boolean isFirstTimeForDisplay = true;
	/**
	 * Sent in the JSP query; defaults to trgtHost (and the port below to port) when the parameter
	 * is null, blank or "none".
	 */
	private String adminServerHost = null;
	private String adminServerPort = null;


	public WLMsgingBridgeDetails_cf(String[] args) {
		super(args);
		reportAndTestName = reportingName + ":" + entity;
		try {
			setMeasureCount(19);
			setConfigInfoTestFlag(true);

			user = getValueForParam("user");
			password = getValueForParam("password");
			s_useWarFile = getValueForParam("useWarFile");
			host = getValueForParam("trgtHost");
			port = getValueForParam("port");
			weblogicJarLoc = getValueForParam("weblogicJarLocation");
			encryptPass = getValueForParam("encryptPass");

			// Only the literal "true", in any case, replaces the password with the EgCrypt.encrypt
			// result, which both transports then send.
			if(encryptPass != null && encryptPass.equalsIgnoreCase("true")){
				password = EgCrypt.encrypt(password,true);
			}	

			ssl = getValueForParam("ssl");	
			url = getValueForParam("url");
			
			adminServerHost = getValueForParam("adminServerHost");
			adminServerPort = getValueForParam("adminServerPort");
			
			
			// The null test runs first so trim is never called on null; e.g. "none" with trgtHost
			// "wlhost" leaves adminServerHost as "wlhost".
			if((adminServerHost == null || adminServerHost.trim().length()==0) || adminServerHost.equalsIgnoreCase("none")){
			    adminServerHost = host;
			    System.out.println(reportAndTestName +" adminServerHost value is null,So host value "+host +"  is assigned as adminServerHost " + adminServerHost );
			} else {
				System.out.println(reportAndTestName +" adminServerHost:" + adminServerHost );
			}
			
			
			if((adminServerPort == null || adminServerPort.trim().length()==0) || adminServerPort.equalsIgnoreCase("none")){
			    adminServerPort = port;
			    System.out.println(reportAndTestName + " adminServerPort value is null,So port value "+port +"  is assigned as adminServerPort " + adminServerPort);
			} else {
				System.out.println(reportAndTestName + "  adminServerPort :" + adminServerPort );
			}
			

			System.out.println(reportAndTestName + "  Inside constructor  =====>  s_useWarFile :"+s_useWarFile 
					+ "  trgtHost:" + host
					+ " port :" + port
					+ "  weblogicJarLoc :" + weblogicJarLoc 
					+ "   encryptPass :" + encryptPass
					+ " ssl :" + ssl
					+ "  url :" + url );

		} catch (Exception e) {
			// A failure is only logged, so fields not yet read keep their declared defaults and
			// computeMeasures still runs with them.
			logToErrorFile("ERROR", reportAndTestName, e.getMessage());
		}
	}

	public void computeMeasures(Hashtable params){
		try {

			// Any other value, ignoring case, selects command execution, which needs a path to
			// weblogic.jar.
			if(s_useWarFile == null || s_useWarFile.equalsIgnoreCase("Yes") || s_useWarFile.equalsIgnoreCase("true")){
				b_useWarFile = true;
			}else{
				b_useWarFile = false;

				// Null and whitespace-only locations become an empty string before the string
				// calls below.
				if(weblogicJarLoc == null || weblogicJarLoc.trim().length()==0){
					weblogicJarLoc = "";
				}
				weblogicJarLoc = WLCommandExecute.findAndReplaceString(weblogicJarLoc, "\\", "/");
				// Appends the jar name when missing, e.g. "/opt/wl/lib" becomes
				// "/opt/wl/lib/weblogic.jar".
				if(!weblogicJarLoc.endsWith("/weblogic.jar"))
					weblogicJarLoc = weblogicJarLoc+"/weblogic.jar";

			}

			// Boolean parsing gives true only for "true" in any case, so "yes" leaves SSL off; a
			// null ssl keeps the current isSsl.
			if(ssl != null)
				isSsl = new Boolean(ssl).booleanValue();

			protocol = isSsl ? "t3s" : "t3";
			if(url == null || url.equals("") || url.equalsIgnoreCase("none")){
				if(isSsl){
					url = "https://"+host+":"+port;
					protocol = "t3s";
				}else{
					url = "http://"+host+":"+port;
					protocol = "t3";
				}
			}
			if(isFirstTimeForDisplay ){
				System.out.println("URL :" +url);
				System.out.println(reportAndTestName + " : protocol "+protocol+"  isSsl"+isSsl );
				isFirstTimeForDisplay = false;
			}

			ArrayList measureList =  returnValues();

			// A null list comes from invalid arguments or an exception in returnValues.
			if(measureList != null){
				int size= measureList.size();
				ArrayList ar = new ArrayList();
				String instance=null;
				int count=0;

				// Rows form a flat stream: an [eG_Info] row names the instance and the
				// [eG_Measure] rows after it carry values, each prefix cut off by its length (9 or
				// 12), so "[eG_Info]b1" gives "b1"; other rows are skipped.
				for(int i=0;i<size ; i++){
					String oneRow = (String)measureList.get(i);
					oneRow = oneRow.trim();
					int le = oneRow.length();
					if(oneRow.startsWith("[eG_Info]")) {
						instance = oneRow.substring(9 ,le);
					} else if(oneRow.startsWith("[eG_Measure]")){
						ar.add(oneRow.substring(12,le));
						count++;
					}
					// every instance carries 18 measure rows
					if(count==19-1){
						// A fresh list starts the next group; measure rows left after the last
						// full group never reach addNewMeasure.
						count = 0;
						System.out.println(reportAndTestName +" =====> " + instance + " = " + ar);
						addNewMeasure(instance, ar);
						ar = new ArrayList();
					}
					continue;
				}

			}else{
				configError = true;
				System.out.println("ConfigError : "+ reportAndTestName + " =====>  measureList = "+measureList );
			}
		}
		catch(Exception e) {
			// Any exception in setup or parsing, such as a non-String row failing the cast, marks
			// a configuration error.
			configError = true;
			System.out.println("Exception: "+ entity + ".computeMeasures():" + e.toString());
			logToErrorFile("ERROR", reportAndTestName + ": in computeMeasures() ", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Fetches raw rows through the transport chosen by b_useWarFile; returns null on invalid
	 * arguments or any exception.
	 */
	private ArrayList returnValues() {
		ArrayList measureList = new ArrayList();
		try {

			if(b_useWarFile){
				System.out.println(reportAndTestName + "  ===> calling jsp");
				HitJSP_cf hitJsp = new HitJSP_cf();
				hitJsp.setReportAndTestName(reportAndTestName);

				// Only the password is URL-encoded (UTF-8); host, port and user go in unchanged,
				// and the query names the admin server while the base url uses trgtHost.
				String theURL = url + "/" + jspPath + "?host=" + adminServerHost + "&port=" + adminServerPort +"&userName=" + user + "&password=" + EgURLEncoder.encode(password,"UTF-8") + "&method=getWLMsgingBridgeDetails_cf";
				// Same URL with the password masked, used only for logging.
				String displayURL = url + "/" + jspPath + "?host=" + adminServerHost + "&port=" + adminServerPort +"&userName=" + user + "&password=*********&method=getWLMsgingBridgeDetails_cf";
				System.out.println(reportAndTestName + "  Measure URL to hit manually in browser (replace password chars) :" +  displayURL);

				return hitJsp.hitJSP(theURL, "WLMsgingBridgeDetails_cf", isSsl, timeout);
			}else{
				// Command execution needs non-blank host, port and user and a non-null password,
				// and it uses trgtHost and port rather than the admin values.
				if(host == null || host.trim().length()==0 || port==null || port.trim().length()==0 || user==null || user.trim().length()==0 || password == null){
					logToErrorFile("Error", reportAndTestName, "Invalid arguments "+host+" "+port+" "+user );
					return null;
				}else{
					WLCommandExecute cmdExe = new WLCommandExecute();
					System.out.println(reportAndTestName + "  ===> calling WLCommandExecute  ");
					measureList = cmdExe.executeProgramWL(weblogicJarLoc, host, port,user, password,protocol,"getWLMsgingBridgeDetails_cf");
					return measureList; 
				}
			}

		}
		catch (Exception exc) {
			System.out.println("Exception: WLMsgingBridgeDetails_cf.returnValues():" + exc.toString());
			exc.printStackTrace();
			return null;
		}
	}


	/**
	 * Runs one collection with an empty parameter table, configured from the command-line
	 * arguments.
	 */
	public static void main(String[] args) {
		new WLMsgingBridgeDetails_cf(args).computeMeasures(new Hashtable());
	}
}
