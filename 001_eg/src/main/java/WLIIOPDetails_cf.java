/*
 * Collects IIOP measures from a WebLogic server as rows of 17 values. The constructor reads the
 * parameters, encrypts the password when encryptPass is "true", and falls back to the target host
 * and port for the admin server. computeMeasures settles the transport mode, the SSL flag, the
 * protocol and the URL, then calls returnValues. returnValues runs WLCommandExecute against
 * weblogic.jar or asks the configuration JSP through HitJSP_cf about the admin server. Tagged
 * lines are grouped into rows for addNewMeasure, and a null result or an exception sets
 * configError.
 */
import com.eg.EgURLEncoder;
import com.eg.IPV6Helper;

import java.util.ArrayList;
import java.util.Hashtable;

public class WLIIOPDetails_cf extends GenericTest {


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
     * Built from the inherited reportingName and entity, e.g. "IIOP:srv1", and used as the prefix
     * on every log and console line.
     */
    private String reportAndTestName = null;
    /**
     * Limits the URL and protocol printout to the first computeMeasures call of this instance.
     */
    private boolean isFirstTimeForDisplay = true;	
    /**
     * These target the JSP query only; the jar route still uses host and port.
     */
    private String adminServerHost=null;
    private String adminServerPort=null;

    public WLIIOPDetails_cf(String[] args) {
        super(args);
	reportAndTestName=reportingName + ':' + entity;
	try{	
		        // 17 matches the row size used to group values in computeMeasures.
		        setMeasureCount(17);
		        setConfigInfoTestFlag(false);

		        user = getValueForParam("user");
		        password = getValueForParam("password");
		        s_useWarFile = getValueForParam("useWarFile");
		        host = getValueForParam("trgtHost");
		        port = getValueForParam("port");
		        weblogicJarLoc = getValueForParam("weblogicJarLocation");
		        encryptPass = getValueForParam("encryptPass");
			// The password is replaced once, at construction, by EgCrypt.encrypt(password, true);
			// both routes then send that value.
			if(encryptPass !=null && encryptPass.equalsIgnoreCase("true"))      
				password=EgCrypt.encrypt(password,true);

		        ssl = getValueForParam("ssl");
		        url = getValueForParam("url");

			adminServerHost=getValueForParam("adminServerHost");
			adminServerPort=getValueForParam("adminServerPort");
			// A null, blank or "none" value falls back to the target host; the port below follows
			// the same rule.
			if(adminServerHost != null && adminServerHost.trim().length() != 0 && !adminServerHost.equalsIgnoreCase("none"))
			{
				System.out.println(reportAndTestName+" adminServerHost:" + adminServerHost);
			}
			else
			{
				adminServerHost=host;
				System.out.println(reportAndTestName+" adminServerHost value is null,So host value "+host+"  is assigned as adminServerHost " + adminServerHost);
			}
			if(adminServerPort != null && adminServerPort.trim().length() != 0  && !adminServerPort.equalsIgnoreCase("none"))
			{
				System.out.println(reportAndTestName+"  adminServerPort :" + adminServerPort);
			}
			else
			{
				adminServerPort=port;
				System.out.println(reportAndTestName+" adminServerPort value is null,So port "+ "value "+port+"  is assigned as adminServerPort " + adminServerPort);
			}
	
	                System.out.println(reportAndTestName+"  Inside constructor  =====>  s_useWarFile :" + s_useWarFile + "  trgtHost:" + host + " port :" + port + "  weblogicJarLoc :" + weblogicJarLoc + "   encryptPass :" + encryptPass + " ssl :" + ssl + "  url :" + url);
	}
	catch(Exception e)
        {
                // If a lookup throws, the fields not yet assigned keep their defaults and
                // construction still completes.
                logToErrorFile("ERROR",reportAndTestName,e.getMessage());
        }
    }

    public void computeMeasures(Hashtable params) {
        try {
            // A null, "Yes" or "true" setting (in any case) selects the JSP route; any other value
            // selects the jar route.
            if (s_useWarFile == null
                    || s_useWarFile.equalsIgnoreCase("Yes")
                    || s_useWarFile.equalsIgnoreCase("true")) {
                b_useWarFile = true;
            } else {
                b_useWarFile = false;

                // A null or blank location becomes "" before the string calls, so the result is
                // then "/weblogic.jar".
                if (weblogicJarLoc == null || weblogicJarLoc.trim().length() == 0) {
                    weblogicJarLoc = "";
                }

                weblogicJarLoc = WLCommandExecute.findAndReplaceString(weblogicJarLoc, "\\", "/");
                // The jar name is appended unless already present, so "/opt/wl/lib" becomes
                // "/opt/wl/lib/weblogic.jar".
                if (!weblogicJarLoc.endsWith("/weblogic.jar"))
                    weblogicJarLoc = weblogicJarLoc + "/weblogic.jar";
            }

            // Any non-null ssl is parsed, whatever encryptPass says; only "true", ignoring case,
            // gives true.
            if (ssl != null) {
                isSsl = (new Boolean(ssl)).booleanValue();
            }
            // The protocol follows isSsl even when a configured URL is kept as given.
            protocol = isSsl ? "t3s" : "t3";
            if (url == null || url.equals("") || url.equalsIgnoreCase("none")) {
		    // tempHost is used only inside the generated URL; the JSP query and the jar call keep
		    // their own host values.
		    tempHost=IPV6Helper.getValidIPAddress(host);
                if (isSsl) {
                    url = "https://" + tempHost + ":" + port;
                    protocol = "t3s";
                }
                else {
                    url = "http://" + tempHost + ":" + port;
                    protocol = "t3";
                }
            }
	    if(isFirstTimeForDisplay)
              {
                  System.out.println("URL :"+url);
                  System.out.println(reportAndTestName+" : protocol "+protocol+"  isSsl" + isSsl);
                  isFirstTimeForDisplay=false;
              }
            // returnValues yields null after invalid jar-route arguments or any exception, which
            // the else branch reports as configError.
            ArrayList measureList = returnValues();

            if (measureList != null) {
                int size = measureList.size();
                int valsFound = 0;
                int j = -1;
                ArrayList values = new ArrayList();
                // Lines tagged [eG_Measure] carry values; every 17 of them form one measure row
                for (int i = 0; i < size; i++) {
                    String tmp = ((String) measureList.get(i)).trim();
                    int tmpLength = tmp.length();
                    if (tmp.startsWith("[eG_Measure]")) {
                        // Dropping the 12-character "[eG_Measure]" tag leaves the value text, so
                        // "[eG_Measure]5" yields "5".
                        String measureString = tmp.substring(12, tmpLength);
                        values.add(measureString);
                        valsFound++;
                        // Only complete groups of 17 are added; a shorter trailing group is not
                        // added.
                        if (valsFound == 17) {
                            System.out.println(reportAndTestName+ " =====> "+values);
                            addNewMeasure(values);
                            valsFound = 0;
                            // Each row gets its own list, so the list already handed to
                            // addNewMeasure is not changed.
                            values = new ArrayList();
                        }
                    }
                }
            } else {
                configError = true;
                System.out.println("ConfigError : "+reportAndTestName+" =====>  measureList = "+measureList);
            } 
        }
        catch (Exception e) {
            configError = true;
            System.out.println("Exception: "+entity+".computeMeasures():" + e.toString());
            logToErrorFile("ERROR",reportAndTestName+ ": in computeMeasures() ",e.toString());
            e.printStackTrace();
        }
    }

    private ArrayList returnValues() {

        ArrayList returnList = new ArrayList();

        String jspURL = null;
        try {
            // The jar route needs a non-blank host, port and user and a non-null password; an
            // empty password passes.
            if (!b_useWarFile) {
                if (host == null || host.trim().length() == 0 || port == null || port.trim().length() == 0 ||
                        user == null || user.trim().length() == 0 || password == null) {
                    logToErrorFile("Error", reportAndTestName, "Invalid arguments " + host + " " + port + " " + user);
                    return null;
                }

                WLCommandExecute wlObj = new WLCommandExecute();
		System.out.println(reportAndTestName+"  ===> calling WLCommandExecute  ");
                returnList = wlObj.executeProgramWL(weblogicJarLoc, host, port, user, password, protocol,
                        "getWLIIOPDetails_cf");
            }
	    else
	    {	
		System.out.println(reportAndTestName+"  ===> calling jsp");
                  HitJSP_cf jsp = new HitJSP_cf();
		// Passing the prefix lets HitJSP_cf label its own output for this test.
		jsp.setReportAndTestName(reportAndTestName);

                // The JSP is asked about adminServerHost and adminServerPort, while the request
                // itself goes to url. Only the password is URL-encoded.
                jspURL = url + "/" + jspPath + "?host=" + adminServerHost + "&port=" + adminServerPort + "&userName=" + user + "&password=" +
                        EgURLEncoder.encode(password, "UTF-8") + "&method=getWLIIOPDetails_cf";

                // Same query with the password masked, so the logged URL shows no password.
                String manualJspURL = url + "/" + jspPath + "?host=" + adminServerHost + "&port=" + adminServerPort + "&userName=" + user + "&password=" + "*********" + "&method=getWLIIOPDetails_cf";
                System.out.println(reportAndTestName+"  Measure URL to hit manually in browser (replace password chars) :" + manualJspURL);

                returnList = jsp.hitJSP(jspURL, "WLIIOPDetails_cf", isSsl,timeout);

            }
        }
        catch (Exception e) {
            System.out.println("Exception: WLIIOPDetails_cf.returnValues():" + e.toString());
            e.printStackTrace();
            // A null return makes computeMeasures set configError.
            return null;
        }
        return returnList;

    }


    public static void main(String[] args) {
        // Runs one collection from the command-line arguments; the empty table is not read.
        WLIIOPDetails_cf t = new WLIIOPDetails_cf(args);
        t.computeMeasures(new Hashtable());
    }
}
