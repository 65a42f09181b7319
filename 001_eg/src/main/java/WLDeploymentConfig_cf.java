import com.eg.EgURLEncoder;
import com.eg.IPV6Helper;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 	eG test to report Deployment configuration of WebLogic server.
 * 	This is a config info test.
 */
public class WLDeploymentConfig_cf extends GenericTest {

	private String jspPath = "egurkha/"+"WeblogicConfig.jsp";
	private String host = "";

	private String port = "";
	private String user = "weblogic";
	private String password = "weblogic";
	private String url = "";
	private int version = 0;
	private boolean isSsl = false;
	private String s_useWarFile = "Yes";
	private boolean b_useWarFile	= true; //default
	private String weblogicJarLoc = "";
	private String encryptPass = "";
	private String ssl = "";
	private String protocol = "t3";
	private String tempHost = "";


	private String reportAndTestName = null;
	private boolean isFirstTimeForDisplay = true;


	private String adminServerHost = null; // IP of the server where admin server is running(target host of admin server).
	private String adminServerPort = null; // port of the server where admin server is running(target host of admin server).

	/**
	 * Reads the test parameters; admin server host and port default to the target host and port.
	 */
	public WLDeploymentConfig_cf(String[] listArg) {
		super(listArg);

		// Concatenated before the parameters are read, so it holds whatever reportingName and
		// entity were set to by the superclass constructor.
		reportAndTestName = reportingName+":"+ entity;

		try {

			// We need 6-Measures only
			setMeasureCount(6);
			setConfigInfoTestFlag(false);

			user = getValueForParam("user");
			password = getValueForParam("password");
			s_useWarFile = getValueForParam("useWarFile");

			host = getValueForParam("trgtHost");
			port = getValueForParam("port");

			weblogicJarLoc = getValueForParam("weblogicJarLocation");
			encryptPass = getValueForParam("encryptPass");
			// encrypt the password if it is in unencrypted form
			if( encryptPass!=null && encryptPass.equalsIgnoreCase("true")) {

				// Once encrypted here, the password is later passed on as is to the command runner
				// and, URL-encoded, to the JSP, so it is encrypted only once per instance.
				password = EgCrypt.encrypt(password, true);
			}

			ssl = getValueForParam("ssl");
			url = getValueForParam("url");
			
			adminServerHost = getValueForParam("adminServerHost");
			adminServerPort = getValueForParam("adminServerPort");
			// A blank value or the literal "none" (any case) counts as unset, and the target host
			// is then used as the admin server host.
			if(adminServerHost != null && adminServerHost.trim().length() !=0 && !adminServerHost.equalsIgnoreCase("none")){
				System.out.println(reportAndTestName+" adminServerHost:"+adminServerHost);
			}else{
				adminServerHost = host;
				System.out.println(reportAndTestName+" adminServerHost value is null,So host value "+host+"  is assigned as adminServerHost "+adminServerHost);
			}
			// Same rule as the host: a blank or "none" port falls back to the target port.
			if(adminServerPort != null && adminServerPort.trim().length() !=0 && !adminServerPort.equalsIgnoreCase("none")){
				System.out.println(reportAndTestName+"  adminServerPort :"+adminServerPort);
			}else{
				adminServerPort = port;
				System.out.println(reportAndTestName+" adminServerPort value is null,So port value "+port+"  is assigned as adminServerPort "+adminServerPort);
			}
			System.out.println(reportAndTestName + "  Inside constructor  =====>  s_useWarFile :" + s_useWarFile+"  trgtHost:"+host+" port :"+port+"  weblogicJarLoc :"+weblogicJarLoc+"   encryptPass :"+
					encryptPass+" ssl :"+ssl+"  url :"+ url);


		} catch (Exception e) {

			// Any failure while reading parameters is only logged, so fields not yet read keep
			// their defaults, and computeMeasures still runs on them.
			logToErrorFile("ERROR", reportAndTestName, e.getMessage());
		}




	}

	public void computeMeasures (Hashtable  params){

		try{

			// A missing useWarFile parameter means the JSP path; only values other than "Yes" or
			// "true" (any case) switch to running weblogic.jar.
			if (s_useWarFile == null || s_useWarFile.equalsIgnoreCase("Yes") || s_useWarFile.equalsIgnoreCase("true") ) {

				b_useWarFile = true;

			} else {

				b_useWarFile = false;
				if (weblogicJarLoc == null || weblogicJarLoc.trim().length() == 0) {

					weblogicJarLoc = "";
				}

				// Backslashes become forward slashes first, so the "/weblogic.jar" suffix check
				// below also holds for Windows paths.
				weblogicJarLoc = WLCommandExecute.findAndReplaceString(weblogicJarLoc, "\\", "/");
				// the location is kept across runs, so append the jar name only once
				if (weblogicJarLoc == null || !weblogicJarLoc.endsWith("/weblogic.jar")) {
					weblogicJarLoc = weblogicJarLoc + "/weblogic.jar";
				}

			}

			// populate ssl
			if (ssl != null) {

				// Boolean parsing treats only "true" (any case) as true; "yes" or anything else
				// leaves SSL off.
				isSsl = new Boolean(ssl).booleanValue();
				protocol = isSsl ? "t3s" : "t3";
			}

			//populate the URL to hit
			if (url == null || url.equals("") || url.equalsIgnoreCase("none")) {

				// construct the url
				tempHost = IPV6Helper.getValidIPAddress(host);
				if (isSsl) {

					url = new StringBuffer().append("https://").append(tempHost).append(":").append(port).toString();
					protocol = "t3s";

				} else {

					url = new StringBuffer().append("http://").append(tempHost).append(":").append(port).toString();
					protocol = "t3";
				}
			}

			// The URL and protocol are printed only on the first run of this instance.
			if (isFirstTimeForDisplay) {

				System.out.println("URL :" + url);
				System.out.println(reportAndTestName + " : protocol " + protocol+ "  isSsl" + isSsl);
				isFirstTimeForDisplay = false;
			}

			ArrayList outputList = returnValues(); // populate the output buffer table

			if (outputList != null) {

				// from output table we need to process and construct data
				int max = outputList.size();
				ArrayList tempList = new ArrayList();
				int hCount = -1;
				int no_of_measures = 0;
				String inf = "";

				// Lines without the "[eG_Measure]" prefix are ignored, and a trailing group of
				// fewer than 6 values is dropped.
				for (int i=0; i< max ; i++  ) {

					inf = (String) outputList.get(i);

					inf = inf.trim();

					hCount = inf.length();

					// every 6 "[eG_Measure]" lines form one measure row
					if (inf.startsWith("[eG_Measure]")) {

						// 12 is the length of "[eG_Measure]", so only the value after the prefix
						// is kept; "[eG_Measure]abc" gives "abc".
						tempList.add(inf.substring(12, hCount));
						if (++no_of_measures == 6) {

							System.out.println(reportAndTestName + " =====> " + tempList);
							addNewMeasure (tempList);
							tempList = new ArrayList();
							no_of_measures = 0;
						}
					}
				}

			} else {

				// A null list means the fetch failed or the arguments were invalid, and the run is
				// then flagged as a configuration error.
				configError = true;

				System.out.println("ConfigError : "+reportAndTestName + " =====>  measureList = " + outputList);
			}

		}catch(Exception e){

			configError = true;
			System.out.println("Exception: "+entity+".computeMeasures():"+e.toString());
			logToErrorFile("ERROR",reportAndTestName + ": in computeMeasures() ",e.toString());
			e.printStackTrace();
		}
	}


	/**
	 * 
	 * @return the list of output lines, or null on failure
	 */
	private ArrayList returnValues() {

		ArrayList outputList = new ArrayList();
		try {

			if (b_useWarFile == false) {

				// Only the jar path checks its arguments here; a null password fails the check but
				// an empty one passes.
				if(host == null || host.trim().length() == 0 || port == null || port.trim().length() == 0 || user == null || user.trim().length() == 0 || password == null) {

					logToErrorFile("Error",reportAndTestName,new StringBuffer().append("Invalid arguments ").append(host).append(" ").append(port).append(" ").append(user).toString());
					return null;
				}

				WLCommandExecute wlce =  new WLCommandExecute();

				System.out.println(reportAndTestName + "  ===> "+"calling WLCommandExecute  ");
				// we have to pass method to invoke
				outputList = wlce.executeProgramWL(weblogicJarLoc, host, port, user, password, protocol, "getWLDeploymentConfig_cf");

			} else { // get the data using the jsp


				System.out.println(reportAndTestName + "  ===> "+"calling jsp");

				HitJSP_cf hitJ =  new HitJSP_cf();

				hitJ.setReportAndTestName(reportAndTestName);
				
				// pass the admin server host and port to the jsp
				String jspURL = new StringBuffer().append(url).append("/").append(jspPath).append("?host=")
				.append(adminServerHost).append("&port=").append(adminServerPort).append("&userName=")
				.append(user).append("&password=").append(EgURLEncoder.encode(password, "UTF-8")).append("&method=getWLDeploymentConfig_cf").toString();


				String MeasureURLShow = new StringBuffer().append(url).append("/").append(jspPath).append("?host=")
				.append(adminServerHost).append("&port=").append(adminServerPort).append("&userName=").append(user).append("&password=*********&method=getWLDeploymentConfig_cf").toString();
				System.out.println(reportAndTestName + "  Measure URL to hit manually in browser (replace password chars) :" +MeasureURLShow);

				outputList = hitJ.hitJSP(jspURL, "WLDeploymentConfig_cf", isSsl, timeout);


			}
		}catch (Exception e) {

			System.out.println("Exception: "+"WLDeploymentConfig_cf.returnValues():"+e.toString());
			e.printStackTrace();
			return null;
		}

		return outputList;
	}

	public static void main(String[] args) {

		WLDeploymentConfig_cf wlEJBCP_cf = new WLDeploymentConfig_cf(args);
		wlEJBCP_cf.computeMeasures(new Hashtable());
	}

}
