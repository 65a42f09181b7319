/*
 * Collects seven cluster measures per target from an application server and reports them through
 * addNewMeasure. It gets them either by fetching a status page over HTTP or HTTPS, or by running
 * an external program against a local weblogic.jar. computeMeasures reads the arguments, resolves
 * the server version (parsed from a parameter or found by probing), builds the base URL and
 * protocol, then calls returnMeasures for raw lines of the form "target:v1,...,v7". Five counter
 * values become per-interval rates by subtracting the previous poll's values held in the *_last
 * fields, so an instance keeps state between calls. Timeouts for discovery and page fetches are
 * enforced by sleeping in steps and polling a helper thread's done flag.
 */
import com.eg.EgURLEncoder;
import com.eg.IPV6Helper;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.net.ssl.SSLSocketFactory;

public class WLClusterTest extends GenericTest {
    static final String EGURKHA_NAME = "egurkha";
    static final String EGURKHA_MONITOR = "monitoring";
    private String user = "system";
    private String password = "weblogic";
    private boolean isSsl = false;
    private String uri = EGURKHA_NAME + "/WLClusterTest.jsp";
    private String server = "";

    /**
     * Zero until the constructor runs, which sets it to twice EgConfigInfo.msecPerMin; it bounds
     * both discovery and checkForTimeout in milliseconds.
     */
    private long timeout;// timeout value for both URL creation and Execution
    /**
     * Returned by discovery when the helper thread does not finish within timeout.
     */
    private int defVersion = 6;
    /**
     * Zero means the version is not yet known; computeMeasures resolves it only while it is zero,
     * so a resolved version is kept for later polls.
     */
    private int version = 0;
    private String url = null;
    private String ssl = null;
    private String host = null;
    private String port = null;

    private String protocol = "t3";
    /**
     * -5 marks "no previous sample" and is also the value reported for a rate that cannot be
     * computed.
     */
    double fragmentsSent_last = -5;
    double fragmentsReceived_last = -5;
    double fragmentsDropped_last = -5;
    double messagesLost_last = -5;
    double resendRequests_last = -5;
    /**
     * Helper thread that probes the server; it is held only while discovery runs.
     */
    private WebLogicHelperThread sh;

    private String s_useWarFile = "Yes";
    private boolean b_useWarFile = true;
    private String weblogicJarLoc = "";
    private String tempHost = "";
    /**
     * Set once version is 12 or higher and never cleared; it selects the JMX page and the JMX
     * program name.
     */
    boolean useJMX = false;

    public WLClusterTest(String args[]) {
        super(args);
        // Seven matches the length of every targetValues list built in computeMeasures.
        setMeasureCount(7);

        // The field has no initializer, so this test holds whenever an instance is built.
        if (timeout == 0)
            timeout = 2 * EgConfigInfo.msecPerMin;
    }

    public static void main(String args[]) {

        // Runs one poll with an empty argument table, so every htArgs lookup returns null.
        WLClusterTest cst = new WLClusterTest(args);
        Hashtable ht = new Hashtable();
        cst.computeMeasures(ht);

    }

    /**
     * Each call is one poll: it reads the arguments, resolves version, URL and protocol, then
     * reports one measure list per returned line, or a single null measure when the data is
     * missing or malformed.
     */
    public void computeMeasures(Hashtable htArgs) {

        user = (String) htArgs.get("user");
        password = (String) htArgs.get("password");

        server = (String) htArgs.get("server");

        ssl = (String) htArgs.get("ssl");

        url = (String) htArgs.get("url");
        s_useWarFile = (String) htArgs.get("useWarFile");
        // Any value other than Yes or true (ignoring case) switches to running the external
        // program; a missing value keeps the HTTP page mode.
        if ((s_useWarFile != null
                && !s_useWarFile.equalsIgnoreCase("Yes")
                && !s_useWarFile.equalsIgnoreCase("true"))) {
            b_useWarFile = false;

            weblogicJarLoc = getValueForParam("weblogicJarLocation");
            if ((weblogicJarLoc == null)
                    || (weblogicJarLoc.trim().length() == 0)) {
                weblogicJarLoc = "";
            }
            // Backslashes become forward slashes before the jar name is appended, e.g.
            // "C:\srv\lib" becomes "C:/srv/lib/weblogic.jar"; an empty location gives
            // "/weblogic.jar".
            weblogicJarLoc = WLCommandExecute.findAndReplaceString(weblogicJarLoc, "\\", "/");
            weblogicJarLoc = weblogicJarLoc + "/weblogic.jar";
        } else {
            b_useWarFile = true;
        }

        // When encryptPass is true, the password is replaced by its EgCrypt form before it is used
        // by either mode.
        String encryptPass = getValueForParam("encryptPass");
        if (encryptPass != null && encryptPass.equalsIgnoreCase("true")) {
            password = EgCrypt.encrypt(password, true);
        }
        if (server == null)
            server = "";

        // Boolean parsing is true only for "true" in any case; any other text leaves isSsl false.
        if (ssl != null)
            isSsl = (new Boolean(ssl)).booleanValue();

        // The version parameter is cut at its first dot and parsed, so "10.3" gives 10; "none" or
        // a non-numeric value leaves 0, which falls back to discovery.
        if (version == 0) {
            String jarFileName = getValueForParam("version");
            if (!jarFileName.equalsIgnoreCase("none")) {
                int index = jarFileName.indexOf(".");
                if (index >= 0)
                    jarFileName = jarFileName.substring(0, index);
                try {
                    version = Integer.parseInt(jarFileName);
                } catch (Exception e) {
                    version = 0;
                }
            }
            if (version == 0)
                version = discovery();
        }
        tempHost = IPV6Helper.getValidIPAddress(targetHost);
        if (url != null && !url.equals("")) {
            url = url.toLowerCase();
            if (isSsl) {
                if (url.indexOf("https") < 0) {
                    url = findAndReplaceString(url, "http", "https");
                }
                protocol = "t3s";
            }
        } else {
            // Without a supplied URL, the base is built from the host normalized by IPV6Helper and
            // portNo, and the t3 or t3s protocol follows the SSL flag.
            if (isSsl) {
                url = "https://" + tempHost + ":" + portNo;
                protocol = "t3s";
            } else {
                url = "http://" + tempHost + ":" + portNo;
                protocol = "t3";

            }
        }

        if (version >= 12) {
            useJMX = true;
        }
        if (useJMX) {
            uri = EGURKHA_NAME + "/WLClusterTestUsingJMX.jsp";
        }
        double runTime_current = 0;
        double fragmentsSent_curr = 0;
        double fragmentsReceived_curr = 0;
        double fragmentsDropped_curr = 0;
        double messagesLost_curr = 0;
        double resendRequests_curr = 0;
        double runTime_curr = 0;

        ArrayList targetValues = null;

        // Versions below 6 report nothing at all, not even a null measure.
        if (version >= 6) {
            ArrayList al_values = returnMeasures();
            System.out.println("al_values   :" + al_values);
            if (al_values == null || al_values.size() == 0) {
                addNewMeasure(null);
                return;
            }

            // Entries are handled in order; a malformed entry reports one null measure and
            // abandons the rest, but entries before it have already been reported.
            for (int values = 0; values < al_values.size(); values++) {
                String value = (String) al_values.get(values);
                if (value == null) {
                    addNewMeasure(null);
                    return;
                }
                // Exactly one colon is allowed, so a colon inside the target name or the values
                // rejects the entry.
                StringTokenizer st_1 = new StringTokenizer(value, ":");
                if (st_1.countTokens() != 2) {
                    addNewMeasure(null);
                    return;
                }
                // skip the target name
                st_1.nextToken();
                value = st_1.nextToken();

                StringTokenizer st = new StringTokenizer(value, ",");
                if (st.countTokens() != 7) {
                    addNewMeasure(null);
                    return;
                } else {
                    // The first and seventh values are reported as read; the middle five are
                    // cumulative counters turned into rates below.
                    runTime_current = Double.parseDouble(st.nextToken());
                    fragmentsSent_curr = Double.parseDouble(st.nextToken());
                    fragmentsReceived_curr = Double.parseDouble(st.nextToken());
                    fragmentsDropped_curr = Double.parseDouble(st.nextToken());
                    messagesLost_curr = Double.parseDouble(st.nextToken());
                    resendRequests_curr = Double.parseDouble(st.nextToken());
                    runTime_curr = Double.parseDouble(st.nextToken());

                    targetValues = new ArrayList();
                    // 1

                    targetValues.add(new Double(runTime_current));

                    // 2 fragmentsSent fragmentsReceived fragmentsDropped
                    // messagesLost resendRequests runTime
                    if (fragmentsSent_last != -5) {
                        // Rate is the change divided by timeSinceLastTest, e.g. 1200 now and 1000
                        // before over 100 gives 2.0; a negative change, as after a counter reset,
                        // reports -5.
                        double fragmentsSent_value = fragmentsSent_curr
                                - fragmentsSent_last;
                        if (fragmentsSent_value >= 0)
                            fragmentsSent_value = fragmentsSent_value
                                    / timeSinceLastTest;
                        else
                            fragmentsSent_value = -5;
                        targetValues.add(new Double(fragmentsSent_value));

                        // 3
                        double fragmentsReceived_value = fragmentsReceived_curr
                                - fragmentsReceived_last;
                        if (fragmentsReceived_value >= 0)
                            fragmentsReceived_value = fragmentsReceived_value
                                    / timeSinceLastTest;
                        else
                            fragmentsReceived_value = -5;
                        targetValues.add(new Double(fragmentsReceived_value));

                        // 4
                        double fragmentsDropped_value = fragmentsDropped_curr
                                - fragmentsDropped_last;
                        if (fragmentsDropped_value >= 0)
                            fragmentsDropped_value = fragmentsDropped_value
                                    / timeSinceLastTest;
                        else
                            fragmentsDropped_value = -5;
                        targetValues.add(new Double(fragmentsDropped_value));

                        // 5
                        double messagesLost_value = messagesLost_curr
                                - messagesLost_last;
                        if (messagesLost_value >= 0)
                            messagesLost_value = messagesLost_value
                                    / timeSinceLastTest;
                        else
                            messagesLost_value = -5;
                        targetValues.add(new Double(messagesLost_value));

                        // 6
                        double resendRequests_value = resendRequests_curr
                                - resendRequests_last;
                        if (resendRequests_value >= 0)
                            resendRequests_value = resendRequests_value
                                    / timeSinceLastTest;
                        else
                            resendRequests_value = -5;
                        targetValues.add(new Double(resendRequests_value));
                    } else {
                        // On the first poll the five rates are -5 placeholders, which keeps the
                        // list at seven values.
                        targetValues.add(new Double(-5));
                        targetValues.add(new Double(-5));
                        targetValues.add(new Double(-5));
                        targetValues.add(new Double(-5));
                        targetValues.add(new Double(-5));
                    }

                    // 7 runTime
                    targetValues.add(new Double(runTime_curr));

                    addNewMeasure(targetValues);

                    // The *_last fields are single values rather than per target, so with several
                    // entries in one poll each entry's rates are computed against the entry
                    // handled just before it.
                    fragmentsSent_last = fragmentsSent_curr;
                    fragmentsReceived_last = fragmentsReceived_curr;
                    fragmentsDropped_last = fragmentsDropped_curr;
                    messagesLost_last = messagesLost_curr;
                    resendRequests_last = resendRequests_curr;
                }
            }
        }
    }

    /**
     * Returns the raw "WLClusterTest..." lines for computeMeasures, or null when arguments are
     * invalid, the request fails or times out, or no data comes back.
     */
    private ArrayList returnMeasures() {
        if (b_useWarFile == false) {
            // Program mode needs a non-blank host, port, server and user and a non-null password;
            // otherwise it logs and returns null without running anything.
            if ((targetHost == null) || (targetHost.trim().length() == 0) || (portNo == null)
                    || portNo.trim().length() == 0 || (server == null)
                    || (server.trim().length() == 0) || (user == null)
                    || (user.trim().length() == 0) || (password == null)) {
                logToErrorFile("Error", "getWLClusterTest.computeMeasures",
                        "Invalid arguments " + targetHost + " " + portNo + " " + server
                        + " " + user);
                return null;
            }

            WLCommandExecute WLCommandExecute_obj = new WLCommandExecute();
            ArrayList al = null;

            // The same executeProgram call is made in both cases; only the program name differs,
            // chosen by useJMX.
            if (useJMX) {
                al = WLCommandExecute_obj.executeProgram(weblogicJarLoc,
                        targetHost, portNo, user, password, server, protocol,
                        "getWLClusterTestUsingJMX");
            } else {
                al = WLCommandExecute_obj.executeProgram(weblogicJarLoc,
                        targetHost, portNo, user, password, server, protocol,
                        "getWLClusterTest");
            }
            return al;
        } else {
            HttpURLConnection URLConnectionObj = null;
            ArrayList al = new ArrayList();
            ArrayList data = null;
            String measureUri = null;
            try {
                // Only the password is URL-encoded; the other query values are inserted as they
                // stand.
                measureUri = url + "/" + uri + "?name=" + EGURKHA_NAME + "&name1="
                        + EGURKHA_MONITOR + "&user=" + user + "&password="
                        + EgURLEncoder.encode(password, "UTF-8") + "&host=" + targetHost + "&port=" + portNo + "&server="
                        + server;
            } catch (UnsupportedEncodingException e) {
                // If encoding fails, measureUri stays null and the later URL construction throws,
                // which the catch blocks turn into a null result.
                e.printStackTrace();
            }
            // Same query as measureUri with the password masked, used only for console output.
            String temp = url + "/" + uri + "?name=" + EGURKHA_NAME + "&name1="
                    + EGURKHA_MONITOR + "&user=" + user
                    + "&password=********&host=" + targetHost + "&port=" + portNo
                    + "&server=" + server;

            System.out.println("[" + reportingName + ":" + entity
                    + "]  measureUri : " + temp);
            int code = 0;
            System.out.println(entity + ":" + reportingName + " Version : "
                    + version + " URL : " + temp);

            // The SSL branch returns on every path, so the plain HTTP block below runs only when
            // isSsl is false.
            if (isSsl) {

                // Registers the provider and sets the protocol handler property for the whole JVM,
                // so the effect lasts beyond this call.
                Security.addProvider(new com.sun.net.ssl.internal.ssl.Provider());
                System.setProperty("java.protocol.handler.pkgs",
                        "com.sun.net.ssl.internal.www.protocol");
                SSLSocketFactory socketFactory = (SSLSocketFactory) SSLSocketFactory
                        .getDefault();
                SSLContext sslContext = null;
                try {
                    MyX509TrustManager tm = new MyX509TrustManager();
                    KeyManager[] keyManagers = null;
                    TrustManager[] wrappedTrustManagers = new TrustManager[]{tm};

                    // The context uses MyX509TrustManager, no key managers and a fresh
                    // SecureRandom; its socket factory is installed on the connection below.
                    sslContext = SSLContext.getInstance("SSL");
                    sslContext.init(keyManagers, wrappedTrustManagers,
                            new SecureRandom());

                    // Set the hostname verifier
                    HttpsURLConnection
                            .setDefaultHostnameVerifier(new MyHostnameVerifier());
                    URL urlObject = new URL(measureUri);

                    URLConnectionObj = (HttpURLConnection) urlObject
                            .openConnection();
                    // Which HttpsURLConnection class the connection uses depends on the handler
                    // package in effect, so both types are checked before setting the socket
                    // factory.
                    if (URLConnectionObj instanceof HttpsURLConnection)
                        ((HttpsURLConnection) URLConnectionObj).setSSLSocketFactory(sslContext.getSocketFactory());
                    else if (URLConnectionObj instanceof javax.net.ssl.HttpsURLConnection)
                        ((javax.net.ssl.HttpsURLConnection) URLConnectionObj).setSSLSocketFactory(sslContext.getSocketFactory());
                    URLConnectionObj.connect();

                    // ConnectionThread reads the response; checkForTimeout waits for it, and its
                    // code and data are read only when it finished in time.
                    ConnectionThread rt = new ConnectionThread(URLConnectionObj,
                            false);
                    boolean finished = false;

                    finished = checkForTimeout(rt);
                    if (finished) {
                        code = rt.code;
                        data = rt.data;

                    }

                    rt = null;
                    URLConnectionObj.disconnect();
                    URLConnectionObj = null;

                    // A timeout or any status other than 200 gives null; the status and data are
                    // printed to aid diagnosis.
                    if (!finished || code != 200) {
                        System.out.println("code " + code + "  Data  :" + data);
                        return null;

                    }

                    if (data == null || data.size() == 0) {
                        return null;
                    } else {
                        String line = null;
                        // Only lines starting with "WLClusterTest" are kept; other output is just
                        // printed.
                        for (int r = 0; r < data.size(); r++) {
                            line = (String) data.get(r);
                            if (line.startsWith("WLClusterTest")) {
                                al.add(line);
                            } else {
                                System.out.println(entity + ":"
                                        + reportingName + "  ===> URL "
                                        + "connection output :" + line);
                            }
                        }
                        return al;
                    }
                } catch (Exception e) {
                    // Any exception during setup, connect or reading ends in null after the
                    // connection, if opened, is closed.
                    if (URLConnectionObj != null) {
                        URLConnectionObj.disconnect();
                    }
                    return null;
                }
            }
            // Plain HTTP path, which mirrors the SSL path without the SSL setup.
            try {
                URLConnectionObj = (HttpURLConnection) (new URL(measureUri))
                        .openConnection();

                URLConnectionObj.connect();
                // wait for connection to establish
                ConnectionThread rt = new ConnectionThread(URLConnectionObj, false);
                boolean finished = false;

                finished = checkForTimeout(rt);

                if (finished) {
                    code = rt.code;
                    data = rt.data;

                }

                rt = null;
                URLConnectionObj.disconnect();
                URLConnectionObj = null;

                if (!finished || code != 200) {
                    System.out.println("code " + code + "  Data  :" + data);
                    return null;

                }

                if (data == null || data.size() == 0) {

                    return null;
                } else {
                    String line = null;
                    for (int r = 0; r < data.size(); r++) {
                        line = (String) data.get(r);
                        if (line.startsWith("WLClusterTest")) {
                            al.add(line);
                        } else {
                            System.out.println(entity + ":" + reportingName
                                    + "  ===> URL " + "connection output :"
                                    + line);
                        }
                    }

                    return al;
                }
            } catch (Exception ex2) {

                if (URLConnectionObj != null) {
                    URLConnectionObj.disconnect();
                }
                return null;
            }
        }
    }

    // finds the version for the given host of Weblogic
    public int discovery() {
        // Probes the server on a helper thread and waits with doubling sleeps (5, 10, 20 ms and so
        // on), shortening the last one to end at timeout. With 120000 ms the sleeps sum to 81915
        // ms after 40960, then a final 38085 ms sleep reaches the limit. It returns the thread's
        // version if done is seen before a sleep, and otherwise stops the thread and returns
        // defVersion.
        sh = new WebLogicHelperThread(targetHost, Integer.parseInt(portNo),
                isSsl);
        long timeUsed = 0;
        long duration = 5; // start with 5 milliseconds

        do {
            if (sh.done)
                return sh.version;
            suspendForPeriod(duration);
            timeUsed += duration;
            if (timeUsed >= timeout)
                break;

            duration *= 2;
            if ((timeout - timeUsed) < duration)
                duration = timeout - timeUsed;

        } while (duration > 0);

        sh.stop();
        sh = null;
        return defVersion;
    }

    // suspend for a period of msec.
    private void suspendForPeriod(long period) {
        // Sleeping against a fixed deadline means an early wake-up or an interrupt only causes
        // another sleep for the remaining time; a zero or negative period returns at once.
        long actualMSec = System.currentTimeMillis() + period;
        while (period > 0) {
            try {
                Thread.sleep(period);
            } catch (Exception ex) {
                System.out.println(ex);
            }

            period = actualMSec - System.currentTimeMillis();

        }
    }

    /**
     * Waits for the connection thread in 250 ms steps, raised to at least
     * EgAgentCommon.minimumSleep, and checks done after each sleep. The last step is shortened so
     * the total equals timeout. It returns true once done is set; on timeout it interrupts, yields
     * and stops the thread and returns false.
     */
    private boolean checkForTimeout(ConnectionThread rt) {
        long timeUsed = 0;
        long duration = 250;// start with 250 milliseconds

        do {
            if (duration < EgAgentCommon.minimumSleep)
                duration = EgAgentCommon.minimumSleep;

            suspendForPeriod(duration);

            if (rt.done)
                return true;
            timeUsed += duration;
            if (timeUsed >= timeout) {
                rt.interrupt();
                Thread.currentThread().yield();
                rt.stop();
                return false;
            }

            // The shortened final step makes timeUsed reach timeout exactly, so the timeout branch
            // above ends the loop on the next pass.
            if ((timeout - timeUsed) < duration)
                duration = timeout - timeUsed;

        } while (duration > 0);
        // just to be careful stop the thread
        rt.interrupt();
        Thread.currentThread().yield();
        rt.stop();
        return false;
    }

    private String findAndReplaceString(String str, String strToFind,
                                        String strToReplaceWith) {
        StringBuffer sb = new StringBuffer();
        String token = str;

        while (str.indexOf(strToFind) > -1) {
            token = str.substring(0, str.indexOf(strToFind));
            token = token + strToReplaceWith;
            sb.append(token);
            str = str.substring(str.indexOf(strToFind) + strToFind.length(),
                    str.length());
        }
        if (str.length() > 0) {
            sb.append(str);
        }
        return sb.toString();
    }
}
