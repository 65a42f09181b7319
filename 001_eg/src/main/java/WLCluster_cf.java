/*
 * Reads WebLogic connection settings once in the constructor and then, on each computeMeasures
 * call, fetches raw output lines, either by running a helper against weblogic.jar or by requesting
 * a JSP over HTTP(S). The access mode, protocol and base URL are resolved in computeMeasures
 * before returnValues uses them. Output lines tagged "[eG_Measure]" have the tag removed and are
 * grouped into rows of 39 values, and each full row goes to addNewMeasure. Failures set
 * configError or are logged instead of being thrown.
 */
import com.eg.EgURLEncoder;
import com.eg.IPV6Helper;

import java.util.ArrayList;
import java.util.Hashtable;

public class WLCluster_cf extends GenericTest {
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

    public WLCluster_cf(String args[]) {
        super(args);
        reportAndTestName = reportingName + ":" + entity;
        try {
            // The 39 here must match the row size used when grouping values in computeMeasures, so
            // change both together.
            setMeasureCount(39);
            setConfigInfoTestFlag(false);
            user = getValueForParam("user");
            password = getValueForParam("password");
            s_useWarFile = getValueForParam("useWarFile");
            host = getValueForParam("trgtHost");
            port = getValueForParam("port");
            weblogicJarLoc = getValueForParam("weblogicJarLocation");

            encryptPass = getValueForParam("encryptPass");
            // Only the value "true", in any case, makes the password go through EgCrypt.encrypt
            // before it is used for the helper call or the JSP query.
            if (encryptPass != null && encryptPass.equalsIgnoreCase("true")) {
                password = EgCrypt.encrypt(password, true);
            }
            ssl = getValueForParam("ssl");
            url = getValueForParam("url");

            adminServerHost = getValueForParam("adminServerHost");
            adminServerPort = getValueForParam("adminServerPort");

            // A blank or "none" admin host falls back to the target host, so the JSP query always
            // carries some host value.
            if (adminServerHost != null
                    && adminServerHost.trim().length() != 0
                    && !adminServerHost.equalsIgnoreCase("none")) {
                System.out.println(reportAndTestName
                        + " adminServerHost:" + adminServerHost);
            } else {
                adminServerHost = host;
                System.out
                        .println(reportAndTestName
                                + " adminServerHost value is null,So host value "
                                + host + "  is assigned as adminServerHost "
                                + adminServerHost);
            }
            // The admin port falls back to the target port in the same way as the admin host
            // above.
            if (adminServerPort != null
                    && adminServerPort.trim().length() != 0
                    && !adminServerPort.equalsIgnoreCase("none")) {
                System.out.println(reportAndTestName
                        + "  adminServerPort :" + adminServerPort);
            } else {
                adminServerPort = port;
                System.out
                        .println(reportAndTestName
                                + " adminServerPort value is null,So port value "
                                + port + "  is assigned as adminServerPort "
                                + adminServerPort);
            }
            System.out.println(reportAndTestName
                    + "  Inside constructor  =====>  s_useWarFile :" + s_useWarFile
                    + "  trgtHost:" + host + " port :" + port
                    + "  weblogicJarLoc :" + weblogicJarLoc + "   encryptPass :"
                    + encryptPass + " ssl :" + ssl + "  url :" + url);
        } catch (Exception ex) {
            // An exception here is only logged, so any field not yet read keeps its default, such
            // as user "weblogic".
            logToErrorFile("ERROR", reportAndTestName, ex.getMessage());
        }
    }

    // Executes the command and retrieves the values of the various counters.
    public void computeMeasures(Hashtable ht) {

        ArrayList al = null;
        try {
            // A null setting counts as "Yes", so the JSP route is the default whenever useWarFile
            // is missing.
            if (s_useWarFile == null
                    || s_useWarFile.equalsIgnoreCase("Yes")
                    || s_useWarFile.equalsIgnoreCase("true")) {
                b_useWarFile = true;
            } else {
                b_useWarFile = false;
                // Backslashes become forward slashes and "/weblogic.jar" is appended when absent,
                // e.g. "C:\bea\lib" becomes "C:/bea/lib/weblogic.jar". A blank value becomes just
                // "/weblogic.jar". The endsWith check stops repeated calls from appending the
                // suffix twice, since the field is overwritten.
                if ((weblogicJarLoc == null)
                        || (weblogicJarLoc.trim().length() == 0)) {
                    weblogicJarLoc = "";
                }
                weblogicJarLoc = WLCommandExecute.findAndReplaceString(weblogicJarLoc, "\\", "/");
                if (!weblogicJarLoc.endsWith("/weblogic.jar"))
                    weblogicJarLoc = weblogicJarLoc + "/weblogic.jar";
            }

            if (ssl != null) {
                // Only "true", ignoring case, parses to true; any other text gives false, and a
                // null ssl leaves the previous value.
                isSsl = (new Boolean(ssl)).booleanValue();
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
            // The resolved URL and protocol are printed on the first cycle only.
            if (isFirstTimeForDisplay) {
                System.out.println("URL :" + url);
                System.out.println(reportAndTestName + " : protocol "
                        + protocol + "  isSsl" + isSsl);
                isFirstTimeForDisplay = false;
            }

            al = returnValues();
            if (al != null) {
                String temp = null;
                int size = al.size();
                ArrayList holder = new ArrayList();
                int cnt = -1;
                int noOfMeasures = 0;
                // Lines without the "[eG_Measure]" prefix are skipped, and substring(12) removes
                // that 12-character prefix. Every 39 tagged values form one row for addNewMeasure.
                // With 80 tagged lines, two rows are added and the last 2 values are dropped.
                for (int i = 0; i < size; i++) {
                    temp = ((String) al.get(i)).trim();
                    int len = temp.length();
                    if (temp.startsWith("[eG_Measure]")) {
                        holder.add(temp.substring(12, len));
                        noOfMeasures++;
                        if (noOfMeasures == 39) {
                            System.out.println(reportAndTestName
                                    + " =====>  " + holder);
                            addNewMeasure(holder);
                            holder = new ArrayList();
                            noOfMeasures = 0;
                        }
                    }// if end [eG_Measure]
                }// for end loop of measures
            }// if al != null check
            else {
                // A null list means returnValues rejected its arguments or hit an exception.
                configError = true;
                System.out
                        .println("ConfigError : "
                                + reportAndTestName
                                + " =====>  measureList = "
                                + al);
            }
        } catch (Exception ex) {
            configError = true;
            System.out.println("Exception: " + entity + ".computeMeasures():"
                    + ex.toString());
            logToErrorFile("ERROR", reportAndTestName
                    + ": in computeMeasures() ", ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Returns the raw output lines from whichever route b_useWarFile selects, or null on invalid
     * arguments or any exception.
     */
    private ArrayList returnValues() {
        ArrayList data = new ArrayList();
        try {
            // An empty password is accepted here; only a null password is rejected, while host,
            // port and user must be non-blank.
            if (b_useWarFile == false) {
                if ((host == null) || (host.trim().length() == 0) || (port == null)
                        || port.trim().length() == 0 || (user == null)
                        || (user.trim().length() == 0) || (password == null)) {
                    logToErrorFile("Error", reportAndTestName, "Invalid arguments "
                            + host + " " + port + " " + user);
                    return null;
                }

                WLCommandExecute WLCommandExecute_obj = new WLCommandExecute();
                System.out.println(reportAndTestName + "  ===> calling "
                        + "WLCommandExecute  ");
                // The method name "getWLCluster_cf" tells the helper which data set to collect.
                return WLCommandExecute_obj.executeProgramWL(weblogicJarLoc, host,
                        port, user, password, protocol,
                        "getWLCluster_cf");
            } else {
                // hit the jsp
                System.out.println(reportAndTestName + "  ===> calling jsp");
                HitJSP_cf hitjsp = new HitJSP_cf();
                hitjsp.setReportAndTestName(reportAndTestName);
                String targetUrl_manual_execution_masked_password = null;
                // Host, user and password are URL-encoded as UTF-8, so characters such as "&" or
                // "=" cannot break the query; the port is appended as is.
                String targetUrl = url + "/"
                        + jspPath + "?host="
                        + EgURLEncoder.encode(adminServerHost, "UTF-8") + "&port=" + adminServerPort + "&userName="
                        + EgURLEncoder.encode(user, "UTF-8") + "&password="
                        + EgURLEncoder.encode(password, "UTF-8") + "&method=getWLCluster_cf";

                // This copy hides the password and skips encoding, and it is built only for the
                // log line below, not for the request.
                targetUrl_manual_execution_masked_password = url + "/"
                        + jspPath + "?host="
                        + adminServerHost + "&port=" + adminServerPort + "&userName="
                        + user + "&password="
                        + "*********" + "&method=getWLCluster_cf";
                System.out.println(reportAndTestName + "  "
                        + "Measure URL to hit manually in browser (replace password chars) :"
                        + targetUrl_manual_execution_masked_password);
                // isSsl and the inherited timeout control how HitJSP_cf makes the request.
                ArrayList alist = hitjsp.hitJSP(targetUrl, "WLCluster_cf",
                        isSsl, timeout);
                return alist;
            }
        } catch (Exception ex) {
            System.out.println("Exception: " + "WLCluster_cf.returnValues():"
                    + ex.toString());
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Runs one collection cycle from the command line. The Hashtable is passed but never read by
     * computeMeasures.
     */
    public static void main(String args[]) {
        WLCluster_cf c = new WLCluster_cf(args);
        Hashtable ht = new Hashtable();
        c.computeMeasures(ht);

    }

}
