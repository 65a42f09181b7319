/*
 * Collects WebLogic mail session details as named rows of six values. It fetches through either
 * the weblogic.jar command or an HTTP JSP call, using the same parameter handling and URL building
 * as the machine details test. computeMeasures sets the transport, protocol and URL, then calls
 * returnValues for the raw lines. An info-prefixed line names the rows after it, and
 * measure-prefixed lines supply their values. A null result or any exception marks a config error.
 */
import com.eg.EgURLEncoder;
import com.eg.IPV6Helper;

import java.util.ArrayList;
import java.util.Hashtable;

public class WLMailSession_cf extends GenericTest {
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
	private boolean isFirstTimeForDisplay = true;
	private String adminServerHost = null;
	private String adminServerPort = null;

	/**
	 * Constructor.
	 * @param <B>args</B>  Input arguments.
	 */
	public WLMailSession_cf(String[] args) {
		super(args);
		// Built after super(args) has set reportingName and entity; used as the prefix of every
		// log line.
		reportAndTestName = reportingName + ":" + entity;
		try {
			setMeasureCount(7);
			setConfigInfoTestFlag(true);
			user = getValueForParam("user");
			password = getValueForParam("password");
			s_useWarFile = getValueForParam("useWarFile");
			host = getValueForParam("trgtHost");
			port = getValueForParam("port");
			weblogicJarLoc = getValueForParam("weblogicJarLocation");
			encryptPass = getValueForParam("encryptPass");
			if(encryptPass!=null && encryptPass.equalsIgnoreCase("true"))
				password = EgCrypt.encrypt(password, true);
			ssl = getValueForParam("ssl");
			url = getValueForParam("url");
			adminServerHost = getValueForParam("adminServerHost");
			adminServerPort =  getValueForParam("adminServerPort");
			// A null, blank or "none" admin host or port is replaced by the target host or port;
			// only the JSP query uses this pair.
			if(adminServerHost!= null && adminServerHost.trim().length() != 0 && !adminServerHost.equalsIgnoreCase("none"))
			{
				System.out.println(reportAndTestName+" adminServerHost:" + adminServerHost);
			}
			else
			{
				adminServerHost = host;
				System.out.println(reportAndTestName+" adminServerHost value is null,So host value "+host +"  is assigned as adminServerHost "+adminServerHost );
			}
			if(adminServerPort!=null && adminServerPort.trim().length()!= 0 && !adminServerPort.equalsIgnoreCase("none"))
			{
				System.out.println(reportAndTestName+"  adminServerPort :" + adminServerPort);
			}
			else
			{
				adminServerPort = port;
				System.out.println(reportAndTestName+" adminServerPort value is null,So port value "+port + "  is assigned as adminServerPort "+adminServerPort );
			}
			System.out.println(reportAndTestName+"  Inside constructor  =====>  s_useWarFile :"+s_useWarFile 
					+"  trgtHost:"+host+" port :"+port+"  weblogicJarLoc :"+weblogicJarLoc+
					"   encryptPass :" + encryptPass + " ssl :"+ ssl+"  url :"+url);
		} catch (Exception e) {
			logToErrorFile("ERROR",reportAndTestName, e.getMessage());
		}
	}

	/**
	 * Reads the mail session details and adds a measure for each session
	 * once six values have been read for it.
	 */
	public void computeMeasures(Hashtable params) {			
		try {
			// A null useWarFile means the JSP path; any value other than "Yes" or "true" switches
			// to the command path.
			if(s_useWarFile == null || s_useWarFile.equalsIgnoreCase("Yes") || s_useWarFile.equalsIgnoreCase("true")) {
				b_useWarFile = true;
			}
			else {
				b_useWarFile = false;
				if(weblogicJarLoc==null || weblogicJarLoc.trim().length() == 0)
					weblogicJarLoc = "";
				// Normalizes the jar path to forward slashes and ensures it ends in
				// "/weblogic.jar", e.g. "D:\wl\lib" becomes "D:/wl/lib/weblogic.jar".
				weblogicJarLoc = WLCommandExecute.findAndReplaceString(weblogicJarLoc ,"\\", "/");
				if(!weblogicJarLoc.endsWith("/weblogic.jar"))
					weblogicJarLoc += "/weblogic.jar";
			}
			if(ssl!=null){
				// Only "true" in any case enables SSL; a null ssl keeps the previous value.
				this.isSsl = new Boolean(ssl).booleanValue();
			}
			protocol = isSsl ? "t3s" : "t3";
			if(url == null || url.equals("") || url.equalsIgnoreCase("none")){	
				tempHost = IPV6Helper.getValidIPAddress(host);
				if(this.isSsl) {
					url = "https://"+tempHost+":"+port;
					protocol="t3s";
				} else {
					url = "http://"+tempHost+":"+port;
					protocol="t3";
				}
			}
			// for debug
			if(isFirstTimeForDisplay){
				System.out.println("URL :"+url);
				System.out.println(reportAndTestName+" : protocol "+protocol+"  isSsl"+isSsl);
				// Ensures the URL and protocol debug lines appear once per test instance.
				isFirstTimeForDisplay = false;
			}
			ArrayList measureList = returnValues(); 
			if(measureList != null) {
				int l = measureList.size();
				ArrayList a_records = new ArrayList();
				String info = null;
				int i_count =0;
				for(int i=0; i<l; i++) {
					String temp = ((String)measureList.get(i)).trim();
					int len = temp.length();
					// An info line only replaces the row name; it does not clear pending values,
					// so values read before it are added under the new name.
					if(temp.startsWith("[eG_Info]")){
						info = temp.substring("[eG_Info]".length(),len);
					}
					else {
						// Lines with neither prefix are ignored.
						if(temp.startsWith("[eG_Measure]")) {
							a_records.add(temp.substring("[eG_Measure]".length(), len));
							i_count++;
						}
						// The sixth value flushes a row under the latest name, which is null if no
						// info line came first, e.g. six values with info "MS1" give one row
						// "MS1".
						if(i_count == 6) {
							i_count =0;
							// for debug
							System.out.println(reportAndTestName+" =====> " + info + " = " + a_records);
							// add to measure
							addNewMeasure(info,a_records);
							a_records = new ArrayList();	
						}
					}
				}
			}
			else {
				// returnValues gives null after invalid arguments or an exception.
				configError = true;
				System.out.println("ConfigError : " + reportAndTestName + " =====>  measureList = " + measureList);
			}
		}
		catch(Exception ex) {
			configError = true;
			System.out.println("Exception: " + entity + ".computeMeasures():" +  ex.toString());
			logToErrorFile("ERROR",reportAndTestName+ ": in computeMeasures() ",ex.toString());
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the raw value lines, read either through the JSP or
	 * through WLCommandExecute.
	 */
	private ArrayList returnValues() {
		ArrayList objectList = new ArrayList();
		try {
			if(b_useWarFile == false) {			
				// Missing or blank host, port or user, or a null password, is logged and leads to
				// the null return at the end.
				if(host != null  && host.trim().length() != 0 && port != null && port .trim().length() != 0 && user !=null && user.trim().length() != 0 &&  password !=null) {
					WLCommandExecute wlCommandExecute = new WLCommandExecute();
					System.out.println(reportAndTestName+"  ===> calling WLCommandExecute  ");
					return wlCommandExecute.executeProgramWL(weblogicJarLoc, host, port, user, password, protocol,"getWLMailSession_cf");
				}
				else {
					logToErrorFile("Error",reportAndTestName,"Invalid arguments "+host +" "+port+" "+user );					
				}
			}
			else {
				System.out.println(reportAndTestName+"  ===> calling jsp");
				HitJSP_cf jsp = new HitJSP_cf();
				jsp.setReportAndTestName(reportAndTestName);
				// The password is URL-encoded as UTF-8 while the other values are inserted raw;
				// strTemp masks the password for the log line.
				String complete_url = url + "/" + jspPath +"?host="+ adminServerHost+"&port="+adminServerPort+"&userName="+user+"&password=" +
						EgURLEncoder.encode(password, "UTF-8")+"&method=getWLMailSession_cf";
				String strTemp = url + "/" + jspPath +"?host="+ adminServerHost+"&port="+adminServerPort+"&userName="+user+"&password=*********"+"&method=getWLMailSession_cf";
				System.out.println(reportAndTestName+"  Measure URL to hit manually in browser (replace password chars) :" + strTemp);
				// The inherited timeout and isSsl control the JSP request.
				return jsp.hitJSP(complete_url, "WLMailSession_cf", isSsl,timeout);
			}
		}
		catch(Exception ex) {
			System.out.println("Exception: WLMailSession_cf.returnValues():" +  ex.toString());
			ex.printStackTrace();
		}
		// Reached only on the invalid-argument or exception paths.
		return null;
	}

	/**
	 * Builds the test from command-line arguments and runs one poll.
	 */
	public static void main(String[] args){
		WLMailSession_cf testObj = new WLMailSession_cf(args);
		testObj.computeMeasures(new Hashtable());
	}
}
