/*
 * Collects HTTP proxy measures from a WebLogic server as rows of 15 values. The constructor reads
 * the connection parameters. computeMeasures then settles the transport mode, the SSL flag, the
 * protocol and the base URL, calls returnValues, and groups the tagged lines it returns into rows
 * for addNewMeasure. returnValues either requests the configuration JSP through HitJSP_cf or runs
 * WLCommandExecute against weblogic.jar, so the fields computeMeasures derives must be set before
 * it is called. A null result or an exception marks the test with configError.
 */
import com.eg.EgURLEncoder;

import java.util.ArrayList;
import java.util.Hashtable;

public class WLHTTPProxyDetails_cf extends GenericTest {

    /**
     * Relative JSP path, appended to url only when the JSP route is taken.
     */
    private String jspPath = "egurkha/WeblogicConfig.jsp";
    private String host = "";
    private String port = "";
    private String user = "weblogic";
    private String password = "weblogic";
    private String url = "";
    private int version = 0;
    /**
     * Becomes true only in computeMeasures, when encryptPass is "true" and ssl parses as true; it
     * selects https and t3s.
     */
    private boolean isSsl = false;
    /**
     * Raw useWarFile parameter; b_useWarFile is derived from it on each computeMeasures call.
     */
    private String s_useWarFile = "Yes";
    private boolean b_useWarFile = true;
    private String weblogicJarLoc = "";
    private String encryptPass = "";
    private String ssl = "";
    /**
     * Only the jar route in returnValues passes this protocol on.
     */
    private String protocol = "t3";


    public WLHTTPProxyDetails_cf(String[] args) {
        super(args);
        // 15 matches the row size used to group values in computeMeasures.
        setMeasureCount(15);
        setConfigInfoTestFlag(false);

        // These lookups replace the field defaults and may yield null, which later checks allow
        // for.
        user = getValueForParam("user");
        password = getValueForParam("password");
        s_useWarFile = getValueForParam("useWarFile");
        host = getValueForParam("trgtHost");
        port = getValueForParam("port");
        weblogicJarLoc = getValueForParam("weblogicJarLocation");
        encryptPass = getValueForParam("encryptPass");
        ssl = getValueForParam("ssl");
        url = getValueForParam("url");
    }

    public void computeMeasures(Hashtable params) {
        try {
            // A null, "Yes" or "true" setting (in any case) selects the JSP route; any other
            // value, such as "No", selects the jar route.
            if (s_useWarFile == null
                    || s_useWarFile.equalsIgnoreCase("Yes")
                    || s_useWarFile.equalsIgnoreCase("true")) {
                b_useWarFile = true;
            } else {
                b_useWarFile = false;

                // A null or blank location becomes "" so the string calls below have a value; in
                // that case the path ends up as "/weblogic.jar".
                if (weblogicJarLoc == null || weblogicJarLoc.trim().length() == 0) {
                    weblogicJarLoc = "";
                }

                weblogicJarLoc = WLCommandExecute.findAndReplaceString(weblogicJarLoc, "\\", "/");
                // The jar name is appended unless already present, so "/opt/wl/lib" becomes
                // "/opt/wl/lib/weblogic.jar".
                if (!weblogicJarLoc.endsWith("/weblogic.jar"))
                    weblogicJarLoc = weblogicJarLoc + "/weblogic.jar";
            }

            // ssl is honoured only when encryptPass is "true"; otherwise isSsl keeps its earlier
            // value. new Boolean gives true only for "true", ignoring case.
            if (encryptPass != null && encryptPass.equalsIgnoreCase("true") && ssl != null) {
                isSsl = (new Boolean(ssl)).booleanValue();
            }
            // A configured URL is used as given. Only a null, empty or "none" URL is rebuilt from
            // host and port. Protocol follows isSsl, with a configured URL as well.
            protocol = isSsl ? "t3s" : "t3";
            if (url == null || url.equals("") || url.equalsIgnoreCase("none")) {
                if (isSsl) {
                    url = "https://" + host + ":" + port;
                    protocol = "t3s";
                }
                else {
                    url = "http://" + host + ":" + port;
                    protocol = "t3";
                }
            }

            // returnValues yields null after invalid jar-route arguments or any exception; the
            // else branch below turns that into configError.
            ArrayList measureList = returnValues();

            if (measureList != null) {
                int size = measureList.size();
                int valsFound = 0;
                int j = -1;
                ArrayList values = new ArrayList();
                // Lines tagged [eG_Measure] carry values; every 15 of them form one measure row
                for (int i = 0; i < size; i++) {
                    String tmp = ((String) measureList.get(i)).trim();
                    int tmpLength = tmp.length();
                    if (tmp.startsWith("[eG_Measure]")) {
                        // 12 is the length of the "[eG_Measure]" tag, so "[eG_Measure] 42" trims
                        // to "[eG_Measure] 42" and yields " 42".
                        String measureString = tmp.substring(12, tmpLength);
                        values.add(measureString);
                        valsFound++;
                        // addNewMeasure runs only when a group reaches 15, so any trailing group
                        // of fewer values is not added.
                        if (valsFound == 15) {
                            addNewMeasure(values);
                            valsFound = 0;
                            // A new list starts the next row instead of clearing the one just
                            // handed to addNewMeasure.
                            values = new ArrayList();
                        }
                    }
                }
            } else {
                configError = true;
            } 
        }
        catch (Exception e) {
            // Any failure while parsing, such as a non-String entry in the list, also marks the
            // configuration as failed.
            configError = true;
            System.out.println("Exception: WLHTTPProxyDetails_cf.computeMeasures():" + e.toString());
            e.printStackTrace();
        }
    }

    private ArrayList returnValues() {

        ArrayList returnList = new ArrayList();

        String jspURL = null;
        try {
            if (b_useWarFile) {
                HitJSP_cf jsp = new HitJSP_cf();

                // Only the password is URL-encoded (UTF-8); host, port and user are inserted as
                // they are. The method parameter names the routine the JSP runs.
                jspURL = url + "/" + jspPath + "?host=" + host + "&port=" + port + "&userName=" + user + "&password=" +
                        EgURLEncoder.encode(password, "UTF-8") + "&method=getWLHTTPProxyDetails_cf";

                // timeout is inherited; isSsl tells HitJSP_cf whether the URL is https.
                returnList = jsp.hitJSP(jspURL, "WLHTTPProxyDetails_cf", isSsl,timeout);
            } else {
                // The jar route needs a non-blank host, port and user and a non-null password; an
                // empty password still passes.
                if (host == null || host.trim().length() == 0 || port == null || port.trim().length() == 0 ||
                        user == null || user.trim().length() == 0 || password == null) {
                    logToErrorFile("Error", "getThreadStats.computeMeasures",
                            "Invalid arguments " + host + " " + port + " " + user);
                    return null;
                }

                WLCommandExecute wlObj = new WLCommandExecute();

                returnList = wlObj.executeProgramWL(weblogicJarLoc, host, port, user, password, protocol,
                        "getWLHTTPProxyDetails_cf");

            }
        }
        catch (Exception e) {
            System.out.println("Exception: WLHTTPProxyDetails_cf.returnValues():" + e.toString());
            e.printStackTrace();
            // A null return tells computeMeasures that no data was obtained.
            return null;
        }

        return returnList;

    }


    /**
     * Runs one collection from the command-line arguments; the empty table is not read by
     * computeMeasures.
     */
    public static void main(String[] args) {
        WLHTTPProxyDetails_cf t = new WLHTTPProxyDetails_cf(args);
        t.computeMeasures(new Hashtable());
    }
}
