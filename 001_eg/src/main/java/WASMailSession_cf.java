/*
 * Collects configuration measures by calling a remote HTTP endpoint with the bean name MailSession
 * and turning the reply lines into measures. The constructor reads the test parameters once,
 * resolves the fallback host and port, converts the timeout to milliseconds, and encodes the host,
 * user and password used by each request. computeMeasures calls returnValues, which builds the
 * URL, opens a plain or TLS connection, hands it to a ConnectionThread and waits in
 * checkForTimeout, which polls its done flag through suspendForPeriod. A null result sets
 * configError; otherwise lines tagged [eGMeasure] are grouped nine at a time into measures.
 */
import com.eg.EgURLEncoder;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.net.ssl.SSLSocketFactory;

public class WASMailSession_cf extends GenericTest {

    /**
     * Path inserted between host:port and the query string when returnValues builds the request.
     */
    private String uri = "egurkha/egurkha/EgWASConfigAPI";
    private String webServerPort = "80";
    private String url = "";
    private String connectorPort = "none";
    private String serverName = null;
    private String nodeName = null;
    private String user = "none";
    private String password = "none";
    private String serverHostName = null;
    private String ssl = null;

    /**
     * True only when the ssl parameter equals "true" ignoring case; returnValues branches on it.
     */
    public boolean isSsl = false;
    String dmgrHostName = "none";
    String dmgrConnectorPort = "none";

    long timout = 6;
    boolean debug = false;

    /**
     * Fixes the measure count at 9 and marks this as a config-info test, then reads and normalises
     * every parameter that returnValues later uses.
     */
    public WASMailSession_cf(String args[]) {
        super(args);

        setMeasureCount(9);
        setConfigInfoTestFlag(true);


        webServerPort = getValueForParam("appport");
        serverHostName = getValueForParam("serverhostname");
        nodeName = getValueForParam("nodename");
        serverName = getValueForParam("servername");

        connectorPort = getValueForParam("connectorport");
        user = getValueForParam("user");
        password = getValueForParam("password");
        ssl = getValueForParam("ssl");
        dmgrHostName = getValueForParam("dmgrhostname");
        dmgrConnectorPort = getValueForParam("dmgrconnectorport");

        // A blank, "none" or "null" dmgr host or port is replaced by serverhostname or
        // connectorport. Doing this before the URL-encoding step means a substituted host is
        // encoded exactly once.
        if (dmgrHostName == null || dmgrHostName.trim().length() == 0 ||
                dmgrHostName.equalsIgnoreCase("NONE") || dmgrHostName.equalsIgnoreCase("NULL")) {
            dmgrHostName = serverHostName;
        }
        if (dmgrConnectorPort == null || dmgrConnectorPort.trim().length() == 0 ||
                dmgrConnectorPort.equalsIgnoreCase("NONE") || dmgrConnectorPort.equalsIgnoreCase("NULL")) {
            dmgrConnectorPort = connectorPort;
        }

        // The timeout parameter is given in minutes and defaults to 6 when absent or empty; a
        // non-numeric value leaves the earlier timeout value unchanged. After multiplying by
        // 60000, "2" becomes 120000 ms, which is 480 polls of 250 ms in checkForTimeout.
        String temp = getValueForParam("timeout");
        if (temp != null && temp.length() != 0) {
            try {
                timeout = Long.parseLong(temp);
            }
            catch (Exception e) {
                //Not a number, keep the current value
            }
        }
        else {
            timeout = 6;
        }
        timeout = timeout * 60000;

        // debug becomes true only for a case-insensitive "true"; it controls the timing and
        // failure messages.
        temp = getValueForParam("debug");
        if (temp != null) {
            if (temp.equalsIgnoreCase("true")) {
                debug = true;
            }
        }

        // Only the scheme is fixed here; returnValues appends targetHost, the port, the path and
        // the query.
        if ("true".equalsIgnoreCase(ssl)) {
            this.url = "https://";
            isSsl = true;
        }
        else {
            this.url = "http://";
        }

        // After these lines the host and user fields are URL-encoded and password is EgCrypt
        // output, which returnValues reverses for the Authorization header. URLEncoder.encode
        // dereferences its argument, so a missing host or user parameter fails here.
        serverHostName = URLEncoder.encode(serverHostName);
        user = URLEncoder.encode(user);
        password = EgCrypt.encrypt(password, true);
        dmgrHostName = URLEncoder.encode(dmgrHostName);
    }

    /**
     * Groups the [eGMeasure] lines into sets of nine values and adds one measure per set.
     */
    public void computeMeasures(Hashtable params) {
        // Both a null reply and any exception during grouping set configError; measures added
        // before an exception stay added.
        try {
            ArrayList values = returnValues();
            ArrayList singleMeasureValues = new ArrayList();

            String eachMeasure;
            if (values != null) {
                int size = values.size();
                int seperatorIndex = -1;
                int count = 0;
                for (int i = 0; i < size; i++) {
                    eachMeasure = null;
                    // Only lines starting with [eGMeasure] are counted. Other lines are ignored
                    // and leave count unchanged.
                    eachMeasure = ((String) values.get(i)).trim();
                    int len = eachMeasure.length();
                    if (eachMeasure.startsWith("[eGMeasure]")) {
                        // Drops the 11-character "[eGMeasure]" prefix, then one enclosing pair of
                        // brackets. An empty result becomes "-", so "[eGMeasure][]" yields "-" and
                        // "[eGMeasure][25]" yields "25".
                        eachMeasure = eachMeasure.substring(11, len);
                        try {
                            if (eachMeasure != null) {
                                if (eachMeasure.startsWith("[") && eachMeasure.endsWith("]")) {
                                    eachMeasure = eachMeasure.substring(1, eachMeasure.length() - 1);
                                }
                                if (eachMeasure.length() == 0) {
                                    eachMeasure = "-";
                                }
                            }
                        }
                        catch (Exception e) {
                            eachMeasure = "-";
                        }

                        singleMeasureValues.add(eachMeasure);
                        count++;
                    }
                    // Nine kept values form one set. The first becomes the description and the
                    // remaining eight are passed to addNewMeasure, after which count and the list
                    // reset. If the reply ends with fewer than nine values pending, they are
                    // dropped.
                    if (count == 9) {
                        count = 0;
                        String Description = ((String) singleMeasureValues.get(0));
                        singleMeasureValues.remove(0);
                        addNewMeasure(Description, singleMeasureValues);
                        singleMeasureValues = new ArrayList();

                    }
                }
            }
            else {
                configError = true;
            }

        } catch (Exception error) {
            configError = true;
            System.out.println("Exception: WASMailSession_cf.computeMeasures():" + error.toString());
            error.printStackTrace();
        }
    }

    /**
     * This method returns the monitoring attribute data.
     *
     * @return monitoring attributes values through which measures can be
     *         computed.
     */
    private ArrayList returnValues() {
        HttpURLConnection httpConnection = null;
        DataInputStream jspResult = null;
        InputStreamReader isr = null;
        ArrayList measures = new ArrayList();
        URL httpURL = null;


        // targetHost is inherited from GenericTest and is the host actually contacted, while the
        // dmgr host travels only as a query parameter.
        String hostName = "" + this.url + targetHost + ":" + webServerPort;

        String measureUrl = null;
        try {
            // The EgCrypt password is URL-encoded again here with UTF-8. server and nodename are
            // inserted unencoded. If the encoding throws, measureUrl remains null, and creating
            // the URL below throws into the catch that returns null.
            measureUrl = hostName + "/" + uri + "?beanName=MailSession&hostname=" + dmgrHostName + "&connectorport=" + dmgrConnectorPort + "&user=" + user + "&password=" + EgURLEncoder.encode(password, "UTF-8") + "&server=" + serverName + "&nodename=" + nodeName;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Everything from "&password=" up to the next "&" is replaced by stars before the URL is
        // printed.
        System.out.println("Measure url for WASMailSession_cf  = " + (measureUrl == null ? null : measureUrl.replaceAll("&password=[^&]*", "&password=****")));

        // The TLS branch installs its own SSLContext and hostname verifier on the connection, then
        // connects, waits and reads exactly as the plain branch does.
        if (isSsl) {
            //Set the custom trust manager on the connection and install the hostname verifier
            java.security.Security.addProvider(new com.sun.net.ssl.internal.ssl.Provider());

            // This system property is process-wide, so it changes how every later URL in the JVM
            // picks its protocol handler.
            System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");

            SSLSocketFactory sslFact =
                    (SSLSocketFactory) SSLSocketFactory.getDefault();

            InputStream inStrm = null;
            try {
                // No key managers are given, so no client certificate is sent. Server certificate
                // acceptance is left to MyX509TrustManager.
                MyX509TrustManager x509tm = new MyX509TrustManager();

                KeyManager[] km = null;
                TrustManager[] tm = {x509tm};
                SSLContext sslCon = SSLContext.getInstance("SSL");
                sslCon.init(km, tm, new java.security.SecureRandom());
                httpURL = new URL(measureUrl);
                httpConnection = (HttpURLConnection) httpURL.openConnection();
                // The returned connection can be either HttpsURLConnection type, depending on the
                // handler in use, so each setter tries both. The javax.net.ssl variant needs the
                // verifier wrapped in VerifierAdapter.
                if (httpConnection instanceof HttpsURLConnection) ((HttpsURLConnection) httpConnection).setSSLSocketFactory(sslCon.getSocketFactory());
                else if (httpConnection instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) httpConnection).setSSLSocketFactory(sslCon.getSocketFactory());
                if (httpConnection instanceof HttpsURLConnection) ((HttpsURLConnection) httpConnection).setHostnameVerifier(new MyHostnameVerifier());
                else if (httpConnection instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) httpConnection).setHostnameVerifier(new com.sun.net.ssl.VerifierAdapter(new MyHostnameVerifier()));

                // The header is sent only when user is set and is not "none". It carries the
                // decoded user and the decrypted password as "user:password" in Base64.
                if (user != null && !(user.equalsIgnoreCase("none"))) {
                    String basicAuthentication = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
                    String encoding = new compat.misc.BASE64Encoder().encode(basicAuthentication.getBytes());
                    httpConnection.setRequestProperty("Authorization", "Basic " + encoding);
                }


                // After connect, reading is left to ConnectionThread. Its code and data are used
                // only when checkForTimeout returns true.
                httpConnection.connect();

                ConnectionThread thr = new ConnectionThread(httpConnection, false);

                boolean retVal = false;
                int responseCode = 0;
                ArrayList jspOutput = null;

                retVal = checkForTimeout(thr);
                if (retVal == true) {
                    responseCode = thr.code;
                    jspOutput = thr.data;
                }

                Object compare_ua = null;
                // The connection is released before the result checks, and the null assignment
                // keeps the catch block from disconnecting it again.
                httpConnection.disconnect();
                httpConnection = null;

                // A timeout, a status other than 200, or an empty reply returns null, and
                // computeMeasures reports that as a configuration error.
                if (retVal == false || (responseCode != HttpURLConnection.HTTP_OK)) {
                    if (debug) {
                        System.out.println("WASMailSession_cf timing out or invalid response code:" + responseCode);
                    }
                    return null;
                }

                if (jspOutput == null || jspOutput.size() == 0) {
                    if (debug) {
                        System.out.println("WASMailSession_cf data null or empty data");
                    }
                    return null;
                }

                // Each reply element is cast to String, so an element of any other type sends
                // control to the catch and the result is null.
                for (int i = 0; i < jspOutput.size(); i++) {
                    measures.add((String) jspOutput.get(i));
                }


            }
            catch (Exception e) {
                // Any exception, including a malformed URL, ends here. A remaining connection is
                // disconnected, the URL is logged with the password masked, and null is returned.
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
                e.printStackTrace();
                System.out.println("WASMailSession_cf Error " + e.toString() + " " + (httpURL == null ? null : httpURL.toString().replaceAll("&password=[^&]*", "&password=****")));
                return null;
            }

        }
        else {
            // For non secure connections
            try {
                // The plain HTTP path is the TLS path without the socket factory and hostname
                // verifier.
                httpURL = new URL(measureUrl);
                httpConnection =
                        (HttpURLConnection) httpURL.openConnection();
                if (user != null && !(user.equalsIgnoreCase("none"))) {
                    String basicAuthentication = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
                    String encoding = new compat.misc.BASE64Encoder().encode(basicAuthentication.getBytes());
                    httpConnection.setRequestProperty("Authorization", "Basic " + encoding);
                }

                httpConnection.connect();

                ConnectionThread thr = new ConnectionThread(httpConnection, false);

                boolean retVal = false;
                int responseCode = 0;
                ArrayList jspOutput = null;

                retVal = checkForTimeout(thr);
                if (retVal == true) {
                    responseCode = thr.code;
                    jspOutput = thr.data;
                }

                Object compare_ua = null;
                httpConnection.disconnect();
                httpConnection = null;

                if (retVal == false || (responseCode != HttpURLConnection.HTTP_OK)) {
                    if (debug) {
                        System.out.println("WASMailSession_cf timing out or invalid response code:" + responseCode);
                    }
                    return null;
                }

                if (jspOutput == null || jspOutput.size() == 0) {
                    if (debug) {
                        System.out.println("WASMailSession_cf data null or empty data");
                    }
                    return null;
                }

                for (int i = 0; i < jspOutput.size(); i++) {
                    measures.add((String) jspOutput.get(i));
                }


            }
            catch (Exception e) {
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
                e.printStackTrace();
                System.out.println("WASMailSession_cf Error " + e.toString() + " " + (httpURL == null ? null : httpURL.toString().replaceAll("&password=[^&]*", "&password=****")));
                return null;
            }
        }
        // Printed only on success, since every failure path above has already returned null.
        System.out.println("The measures from the jsp are " + measures);

        return measures;

    }

    /**
     * Sleeps 250 ms, then checks done, repeating until the summed sleeps reach timeout. Time is
     * tallied as nominal 250 ms steps, not measured. Because the sleep precedes the check, even a
     * fast reply waits 250 ms, and a zero timeout still allows one check. On expiry the worker is
     * interrupted and stopped, and false is returned.
     */
    private boolean checkForTimeout(ConnectionThread thr) {
        long timeoutPeriod = 0;
        long pauseBetweenChecks = 250;

        if (debug) {
            System.out.println("WASMailSession_cf Check for timeout begin:" + System.currentTimeMillis());
        }
        do {
            suspendForPeriod(pauseBetweenChecks);
            if (thr.done == true) {
                if (debug) {
                    System.out.println("WASMailSession_cf Executed Successfully :" + System.currentTimeMillis());
                }
                return true;
            }
            timeoutPeriod += pauseBetweenChecks;
        } while (timeoutPeriod < timeout);

        if (debug) {
            System.out.println("WASMailSession_cf Timed and killed the thread :" + System.currentTimeMillis());
        }
        // Interrupt, yield to give the worker a chance to react, then stop, which ends the thread
        // even if it ignored the interrupt.
        thr.interrupt();
        Thread.currentThread().yield();
        thr.stop();
        if (debug) {
            System.out.println("WASMailSession_cf Timed out and hence going to kill the thread :" + System.currentTimeMillis());
        }


        return false;
    }

    /**
     * Keeps sleeping until the deadline fixed at entry. An interruption only triggers a
     * recomputation of the time left, so a thread woken 60 ms into a 250 ms pause sleeps about 190
     * ms more.
     */
    private void suspendForPeriod(long suspendPeriod) {
        long finalSuspendTime = System.currentTimeMillis() + suspendPeriod;
        long loopTime = suspendPeriod;

        while (loopTime > 0) {
            try {
                Thread.sleep(loopTime);
            }
            catch (Exception a) {
                System.out.println(a);
            }
            loopTime = finalSuspendTime - System.currentTimeMillis();
        }
    }


    /**
     * Runs one collection from command-line parameters; the empty table is passed only because
     * computeMeasures requires one.
     */
    public static void main(String[] args) {
        WASMailSession_cf obj = new WASMailSession_cf(args);
        Hashtable ht = new Hashtable();
        obj.computeMeasures(ht);

    }

}
