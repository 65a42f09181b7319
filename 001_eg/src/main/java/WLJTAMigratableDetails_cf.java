/*
 * Collects nine WebLogic JTA migratable measures per group, either by requesting a JSP over
 * HTTP(S) or by running weblogic.jar through WLCommandExecute. The constructor reads the test
 * parameters into fields and falls back to the target host and port for the admin server.
 * computeMeasures then picks the retrieval mode, derives the URL and protocol, and calls
 * returnValues. It parses the "[eG_Measure]" rows it gets back into groups for addNewMeasure. The
 * fields are shared across repeated computeMeasures calls, so values derived on the first call,
 * such as url, persist.
 */
import com.eg.EgURLEncoder;
import com.eg.IPV6Helper;

import java.util.ArrayList;
import java.util.Hashtable;

public class WLJTAMigratableDetails_cf extends GenericTest {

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
	/**
	 * Prefix for every console and error-log message of this test instance.
	 */
	private String reportAndTestName = null;
	/**
	 * Limits the URL and protocol printout to the first computeMeasures call on this instance.
	 */
	private boolean isFirstTimeForDisplay = true;
	/**
	 * Filled in the constructor; a blank or "none" value is replaced by host, and the port by
	 * port.
	 */
	private String adminServerHost = null;
	private String adminServerPort = null;

	/**
	 * Constructor to initialize the attributes with arguments 
	 * @param arguments: all parameters passed to the test
	 */
	public WLJTAMigratableDetails_cf(String[] arguments) {
		super(arguments);
		// Built before the try so the catch below can log with this prefix.
		reportAndTestName=reportingName+":"+entity;

		try {
			// Must match the group size checked in computeMeasures.
			setMeasureCount(9); //9 measures desired 
			//Set false to not run its ConfigInfo, true to get configInfo
			setConfigInfoTestFlag(false);

			//retrieve the parameter values
			user = getValueForParam("user");
			password = getValueForParam("password");
			s_useWarFile = getValueForParam("useWarFile");
			host = getValueForParam("trgtHost");
			port = getValueForParam("port");
			weblogicJarLoc = getValueForParam("weblogicJarLocation");
			encryptPass = getValueForParam("encryptPass");
			if (encryptPass != null && encryptPass.equalsIgnoreCase("true"))
				password = EgCrypt.encrypt(password, true); //Decrypt the password
			ssl = getValueForParam("ssl");
			url = getValueForParam("url");
			
			adminServerHost=getValueForParam("adminServerHost");
			adminServerPort=getValueForParam("adminServerPort");
			if(adminServerHost==null||adminServerHost.trim().length()==0||adminServerHost.equalsIgnoreCase("none"))
			{
				adminServerHost=host;
				System.out.println(reportAndTestName+" adminServerHost value is null,So host value "+host+"  is assigned as adminServerHost "+adminServerHost);

			}
			else
				System.out.println(reportAndTestName+" adminServerHost:"+adminServerHost);
			if(adminServerPort==null||adminServerPort.trim().length()==0||adminServerPort.equalsIgnoreCase("none"))
			{
				adminServerPort=port;
				System.out.println(reportAndTestName+" adminServerPort value is null,So port value "+port+"  is assigned as adminServerPort "+adminServerPort);
			}
			else
				System.out.println(reportAndTestName+"  adminServerPort :"+adminServerPort);
			System.out.println(reportAndTestName+"  Inside constructor  =====>  s_useWarFile :"+s_useWarFile+"  trgtHost:"+host+" port :"+port+"  weblogicJarLoc :"+weblogicJarLoc+"   encryptPass :"+encryptPass+" ssl :"+ssl+"  url :"+url); //FOR DEBUG
		} catch (Exception e) {
			logToErrorFile("ERROR", reportAndTestName,e.getMessage());
		}
	}

	/**
	 * Collects the measure rows and adds every complete group
	 * of 9 values as a new measure.
	 * @param params : Hashtable - the test's parameter table
	 */
	public void computeMeasures(Hashtable params) {
		try {
			//Decide whether needs to execute weblogic.jar by command line OR hit jsp to get data
			if (s_useWarFile == null || s_useWarFile.equalsIgnoreCase("Yes") || s_useWarFile.equalsIgnoreCase("true") )
				b_useWarFile = true;
			else {
				// Jar mode: a null or blank location becomes "" and gets "/weblogic.jar" appended,
				// while a path already ending in "/weblogic.jar" is kept as is.
				b_useWarFile = false;		
				//Validate weblogic.jar location				
				if (weblogicJarLoc == null || weblogicJarLoc.trim().length() == 0)
					weblogicJarLoc = "";				
				//Convert string "\" to "/"
				weblogicJarLoc = WLCommandExecute.findAndReplaceString(weblogicJarLoc,"\\","/");
				//append string "/weblogic.jar" to weblogicJarLoc
				if (!weblogicJarLoc.endsWith("/weblogic.jar"))
					weblogicJarLoc += "/weblogic.jar";
			}

			// Boolean(String) yields true only for "true" in any case, so values like "yes" leave
			// isSsl false.
			if (ssl != null)
				isSsl = new Boolean(ssl).booleanValue();

			// The URL is derived only when no usable url was configured; protocol follows ssl
			// either way.
			protocol = isSsl ? "t3s" : "t3";
			// Once derived, url is stored in the field and is no longer blank, so later calls
			// reuse it. Only the JSP mode uses url; jar mode uses host, port and protocol.
			if (url == null || url.equals("") || url.equalsIgnoreCase("none")) {
				tempHost=IPV6Helper.getValidIPAddress(host);
				if(isSsl) {
					url = "https://"+tempHost+":"+port;
					protocol = "t3s";
				} else {
				url = "http://"+tempHost+":"+port;
				protocol = "t3";
				}
			}
			
			if(isFirstTimeForDisplay) {
				System.out.println("URL :"+url); //FOR DEBUG
				System.out.println(reportAndTestName+" : protocol "+protocol+"  isSsl"+isSsl); //FOR DEBUG included
				isFirstTimeForDisplay = false;
			}

			ArrayList measureList = new ArrayList();
			String valueToBeAdded ="";
			int lineLength =-1 ;
			int count=0;
			String rowResult="";
			ArrayList retval = returnValues();

			if (retval != null ){
				int size = retval.size();
				measureList = new ArrayList();
				// Rows without the "[eG_Measure]" prefix are skipped and do not count toward a
				// group.
				for ( int i =0 ; i<size; i++) {
					rowResult = ((String)retval.get(i)).trim();
					lineLength=rowResult.length();
					if(rowResult.startsWith("[eG_Measure]")) {
						// 12 is the length of "[eG_Measure]", so only the value after the tag is
						// kept.
						valueToBeAdded = rowResult.substring(12, lineLength);
						measureList.add(valueToBeAdded);
						count++;
						// Rows are grouped in arrival order; for example, 20 tagged rows add two
						// measures, and the last 2 values are left unused when the loop ends.
						if(count==9) {
							System.out.println(reportAndTestName +" =====> "+ measureList); //DEBUG
							addNewMeasure(measureList);
							measureList = new ArrayList();
							count=0;
						}
					}
				}
			} else {
				// A null result means returnValues failed or rejected its arguments.
				configError = true;
				System.out.println("ConfigError : " + reportAndTestName +" =====>  measureList = "+retval); //DEBUG
			}
		} catch (Exception e) {
			configError = true;
			System.out.println("Exception: " +entity+".computeMeasures():"+ e.toString());
			logToErrorFile("ERROR", reportAndTestName+": in computeMeasures() ", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Retrieves the measure rows, either by hitting the JSP or by
	 * running weblogic.jar through WLCommandExecute.
	 * @return ArrayList: returns data based on useWarFile flag 
	 */	
	private ArrayList returnValues() {

		ArrayList retval = new ArrayList();

		try	{
			if (b_useWarFile) { //Hits the JSP
				System.out.println(reportAndTestName+"  ===> calling jsp"); //FOR DEBUG
				HitJSP_cf hitjsp = new HitJSP_cf();
				hitjsp.setReportAndTestName(reportAndTestName);
				// Only the password is URL-encoded; host, port and user are inserted as they are.
				String URL = url+"/"+jspPath+"?host="+adminServerHost+"&port="+adminServerPort+"&userName="+user+"&password="+EgURLEncoder.encode(password, "UTF-8")+"&method=getWLJTAMigratableDetails_cf";
				String urldisp = url+"/"+jspPath+"?host="+adminServerHost+"&port="+adminServerPort+"&userName="+user+"&password="+"*********"+"&method=getWLJTAMigratableDetails_cf";
				System.out.println(reportAndTestName+"  Measure URL to hit manually in browser (replace password chars) :"+urldisp);
				retval = hitjsp.hitJSP( URL, "WLJTAMigratableDetails_cf", isSsl,timeout);
			} else	{ //Runs WLCommand
				// user, host and port must be non-blank, but password only has to be non-null.
				if ( host!= null && host.trim().length()!=0 && port!= null && port.trim().length()!=0 && user!= null && user.trim().length()!=0 && password!= null) {
					retval = new ArrayList();
					WLCommandExecute cmdexec = new WLCommandExecute();
					System.out.println(reportAndTestName+"  ===> calling WLCommandExecute  "); //FOR DEBUG		

					retval = cmdexec.executeProgramWL(weblogicJarLoc, host, port, user, password, protocol, "getWLJTAMigratableDetails_cf");		

				} else {
					logToErrorFile("Error", reportAndTestName, "Invalid arguments "+host+" "+port+" "+user );
					// Returning null makes computeMeasures set configError.
					retval= null;
				}
			}

		} catch ( Exception e) {
			System.out.println("Exception: WLJTAMigratableDetails_cf.returnValues():" + e.toString());
			e.printStackTrace();
			// Any exception from either mode reaches the caller as null rather than as a partial
			// list.
			return null;
		}

		return retval;
	}

	public static void main( String[] args ) {
		WLJTAMigratableDetails_cf wljtamigratablecf = new WLJTAMigratableDetails_cf(args);
		wljtamigratablecf.computeMeasures(new Hashtable());
	}
}
