/*
 * Fetches security configuration values from a configuration servlet over HTTP or HTTPS and
 * reports them as one 21-value measure. The constructor turns the test parameters into connection
 * settings: deployment-manager host and port fall back to the server values, the timeout becomes
 * milliseconds, the user is URL-encoded and the password encrypted. computeMeasures asks
 * returnValues for the reply lines. That method builds the request URL, connects, and waits on a
 * ConnectionThread through checkForTimeout, which polls in 250 ms steps via suspendForPeriod.
 * Prefixed lines are cleaned up and collected, and exactly 21 of them form the reported measure; a
 * null reply sets configError.
 */
import com.eg.EgURLEncoder;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.net.ssl.SSLSocketFactory;

import compat.misc.BASE64Encoder;

public class WASSecurity_cf extends GenericTest {

    /**
     * Servlet path placed after host and port; the query naming the Security bean follows it.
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
    public boolean isSsl = false;
    String dmgrHostName = "none";
    String dmgrConnectorPort = "none";
    long timout = 6;
    /**
     * Turned on only by a debug parameter of true (any case); it controls the polling and failure
     * messages, while the reply size and URL are printed regardless.
     */
    boolean debug = false;

    public WASSecurity_cf(String[] args) {
        super(args);
        // Twenty-one matches the number of values computeMeasures requires before it reports
        // anything.
        setMeasureCount(21);

        webServerPort       = getValueForParam("appport");
        serverHostName      = getValueForParam("serverhostname");
        nodeName            = getValueForParam("nodename");
        serverName          = getValueForParam("servername");
        connectorPort       = getValueForParam("connectorport");
        user                = getValueForParam("user");
        password            = getValueForParam("password");
        ssl                 = getValueForParam("ssl");
        dmgrHostName        = getValueForParam("dmgrhostname");
        dmgrConnectorPort   = getValueForParam("dmgrconnectorport");

        // Blank, NONE or NULL (any case) deployment-manager settings take the server host or
        // connector port; the raw host is copied before both hosts are URL-encoded, so neither is
        // encoded twice.
        if (dmgrHostName == null || dmgrHostName.trim().length() == 0 || dmgrHostName.equalsIgnoreCase("NONE")
                || dmgrHostName.equalsIgnoreCase("NULL")) {
            dmgrHostName = serverHostName;
        }
        if (dmgrConnectorPort == null || dmgrConnectorPort.trim().length() == 0 || dmgrConnectorPort.equalsIgnoreCase("NONE")
                || dmgrConnectorPort.equalsIgnoreCase("NULL")) {
            dmgrConnectorPort = connectorPort;
        }

        String tout = getValueForParam("timeout");
        // The value is taken as minutes; a value that does not parse leaves timeout as it was, an
        // empty or missing value gives 6, and the conversion below turns 6 into 360000 ms.
        if (tout != null && tout.length() != 0) {
            try {
                timeout = Long.parseLong(tout);
            } catch (Exception e) {
            }
        } else {
            timeout = 6;
        }
        //convert timeout from mins to millisecs
        timeout = timeout * 60 * 1000;

        String dbg = getValueForParam("debug");
        if (dbg != null && dbg.equalsIgnoreCase("true"))
            debug = true;

        // Anything other than true (any case), null included, means plain HTTP; isSsl later
        // chooses the branch in returnValues.
        if ("true".equalsIgnoreCase(ssl)) {
            url = "https://";
            isSsl = true;
        } else
            url = "http://";

        //EncodeURLParameters
        serverHostName = URLEncoder.encode(serverHostName);
        // The user must be present, as URLEncoder.encode does not accept null; the encoded form
        // goes into the query and is decoded again for the Basic header.
        user = URLEncoder.encode(user);
        // The encrypted password is what the query string carries, URL-encoded; only the
        // Authorization header uses the decrypted text.
        password = EgCrypt.encrypt(password, true);
        dmgrHostName = URLEncoder.encode(dmgrHostName);
    }

    /**
     * Each value loses its prefix and one pair of enclosing brackets, and an empty result becomes
     * a dash: a line [eGMeasure][enabled] yields enabled, and a line [eGMeasure][] yields -.
     */
    public void computeMeasures(Hashtable params) {
        try {
            ArrayList retVector = returnValues();
            ArrayList measures = new ArrayList(); 
            // null comes back for a failed request, a timeout, a status other than 200 or an empty
            // reply, and each of these sets configError.
            if (retVector != null) {
                int retVectorLen = retVector.size();
                int measureLen = -1;
                int measureIndex = 0;
                String tempMeasure = null;
                System.out.println("WASSecurity_cf size:" + retVectorLen);
                for (int custIndex = 0; custIndex < retVectorLen; custIndex++) {
                    String tempStr = ((String) retVector.get(custIndex)).trim();
                    int index = tempStr.length();
                    if (tempStr.startsWith("[eGMeasure]")) {
                        // The prefix [eGMeasure] is eleven characters, so substring(11) leaves
                        // only what follows it.
                        tempMeasure = tempStr.substring(11, index);
                        try {
                            // Brackets are stripped only when the value both starts with [ and
                            // ends with ]; a lone [ or ] is kept as it is.
                            if (tempMeasure != null && tempMeasure.startsWith("[") && tempMeasure.endsWith("]")) {
                                tempMeasure = tempMeasure.substring(1, tempMeasure.length() - 1);
                            }
                            // A dash stands in for an empty value so the list keeps one entry per
                            // reply line; any exception while trimming also yields a dash.
                            if (tempMeasure != null && tempMeasure.length() == 0)
                                tempMeasure = "-";
                        } catch (Exception e) {
                            tempMeasure = "-";
                        }

                        measures.add(tempMeasure);
                        measureIndex = measureIndex + 1;
                    }
                }
                // only a complete set of 21 values is reported
                if (measureIndex == 21) {
                    measureIndex = 0;
                    // Unlike a name-and-values call, the single-argument addNewMeasure receives
                    // only the 21 values.
                    addNewMeasure(measures);
                    measures = new ArrayList();
                }
            } else {
                configError = true;
            }
        } catch (Exception e) {
            configError = true;
            System.out.println("Exception: WASSecurity_cf.computeMeasures():" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns the reply lines, or null on a malformed URL, an I/O error, a timeout, a status other
     * than 200, or a null or empty reply.
     */
    private ArrayList returnValues() {
        HttpURLConnection httpURLConnection = null;
        URL urla = null;
        ArrayList retValues = new ArrayList();
        ArrayList conResult = null;

        String url1 = this.url + targetHost + ":" + webServerPort;
        String url2 = null;
        try {
            url2 = url1 + "/" + uri + "?beanName=Security&hostname=" + dmgrHostName + "&connectorport=" + dmgrConnectorPort + "&user=" + user + "&password=" + EgURLEncoder.encode(password,"UTF-8") + "&server=" + serverName + "&nodename=" + nodeName;
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        // hide the password parameter when logging the url
        String logUrl = (url2 == null) ? null : url2.replaceAll("&password=[^&]*", "&password=****");
        // The password value up to the next & is masked before printing, e.g.
        // &password=xyz&nodename=n1 becomes &password=****&nodename=n1.
        System.out.println("Measure url for WASSecurity_cf  = " + logUrl);
        if (isSsl) {
            // Registering the provider and the handler package affects the whole process, so the
            // connection returned may be either HttpsURLConnection type, and both are checked
            // below.
            Security.addProvider(new Provider());

            //Specify the content handler to use
            System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
            SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
            HttpsURLConnection httpsConnection = null;
            ConnectionThread conTest = null;
            try {
                // Set up the trust manager
                MyX509TrustManager myTrustManager = new MyX509TrustManager();
                KeyManager[] kms = null;
                TrustManager[] myTrustManagers = {myTrustManager};

                SSLContext sslContext = SSLContext.getInstance("SSL");

                // With null key managers no client certificate is sent; the single trust manager
                // given here judges the server certificate chain.
                sslContext.init(kms, myTrustManagers, new SecureRandom());
                SSLSocketFactory sockFact = sslContext.getSocketFactory();



                urla = new URL(url2);
                httpURLConnection = (HttpURLConnection) urla.openConnection();
                // The socket factory and verifier must be set before connect; javax connections
                // take the verifier wrapped in VerifierAdapter.
                if (httpURLConnection instanceof HttpsURLConnection) ((HttpsURLConnection) httpURLConnection).setSSLSocketFactory(sockFact);
                else if (httpURLConnection instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) httpURLConnection).setSSLSocketFactory(sockFact);
                // Set the host name verifier on this connection
                if (httpURLConnection instanceof HttpsURLConnection) ((HttpsURLConnection) httpURLConnection).setHostnameVerifier(new MyHostnameVerifier());
                else if (httpURLConnection instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) httpURLConnection).setHostnameVerifier(new com.sun.net.ssl.VerifierAdapter(new MyHostnameVerifier()));

                // if user and password is provided try authenticating with these credentials.
                if (user != null && !user.equalsIgnoreCase("none")) {
                    // The user is URL-decoded and the password decrypted before Base64 encoding
                    // with the platform charset; a user equal to none in any case skips the
                    // header.
                    String authString = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
                    byte[] bytes = authString.getBytes();
                    String encodedBytes = new BASE64Encoder().encode(bytes);
                    httpURLConnection.setRequestProperty("Authorization", "Basic " + encodedBytes);
                }
                httpURLConnection.connect();
                // The polling thread receives a connection that is already connected, and its code
                // and data are read only once it is done.
                conTest = new ConnectionThread(httpURLConnection, false);
                int retCode = 0;
                ArrayList respArray = null;
                // true means the thread completed within the timeout; false means it was stopped,
                // and then retCode stays 0 and respArray null.
                boolean isTimedOut = checkForTimeout(conTest);

                if (isTimedOut) {
                    retCode = conTest.code;
                    respArray = conTest.data;
                }
                conTest = null;
                // The connection is closed and nulled before the result is judged, so the catch
                // block cannot disconnect it again.
                httpURLConnection.disconnect();
                httpURLConnection = null;

                // A 200 status with a non-empty reply is the only outcome that fills retValues;
                // anything else returns null.
                if (isTimedOut && retCode == 200) {
                    int respLen;
                    if (respArray == null || (respLen = respArray.size()) == 0) {
                        if (debug) {
                            System.out.println("WASSecurity_cf data null or empty data");
                        }
                        return null;
                    }
                    for (int respCount = 0; respCount < respLen; respCount++) {
                        retValues.add((String) respArray.get(respCount));
                    }
                } else {
                    if (debug) {
                        System.out.println("WASSecurity_cf timing out or invalid response code:" + retCode);
                    }
                    return null;
                }
            } catch (Exception e) {
                if (httpURLConnection != null)
                    httpURLConnection.disconnect();
                e.printStackTrace();
                System.out.println("WASSecurity_cf Error " + e.toString() + " " + logUrl);
                return null;
            }
        } else {
            try {

                urla = new URL(url2);
                httpURLConnection = (HttpURLConnection) urla.openConnection();

                // if user and password is provided try authenticating with these credentials.
                if (user != null && !user.equalsIgnoreCase("none")) {
                    String authString = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
                    byte[] bytes = authString.getBytes();
                    String encodedBytes = new BASE64Encoder().encode(bytes);
                    httpURLConnection.setRequestProperty("Authorization", "Basic " + encodedBytes);
                }

                httpURLConnection.connect();

                // The plain HTTP path follows the same steps as the HTTPS one, minus the socket
                // factory and hostname verifier.
                ConnectionThread conTest1 = new ConnectionThread(httpURLConnection, false);
                int retCode = 0;
                ArrayList respArray = null;
                boolean isTimedOut = checkForTimeout(conTest1);

                if (isTimedOut) {
                    retCode = conTest1.code;
                    respArray = conTest1.data;
                }
                conTest1 = null;
                httpURLConnection.disconnect();
                httpURLConnection = null;

                if (isTimedOut && retCode == 200) {
                    int respLen;
                    if (respArray == null || (respLen = respArray.size()) == 0) {
                        if (debug) {
                            System.out.println("WASSecurity_cf data null or empty data");
                        }
                        return null;
                    }

                    for (int respCount = 0; respCount < respLen; respCount++) {
                        retValues.add((String) respArray.get(respCount));
                    }
                } else {
                    if (debug) {
                        System.out.println("WASSecurity_cf timing out or invalid response code:" + retCode);
                    }
                    return null;
                }

            } catch (Exception e) {
                if (httpURLConnection != null)
                    httpURLConnection.disconnect();
                e.printStackTrace();
                System.out.println("WASSecurity_cf Error " + e.toString() + " " + logUrl);
                return null;
            }
        }
        // Reached only when retValues was filled, since each failure path returned null earlier.
        System.out.println("The measures from the jsp are " + retValues);
        return retValues;

    }

    //utility to check on connection timeout
    private boolean checkForTimeout(ConnectionThread conTest) {
        //thread sleep time set to 250 msecs
        long sleepTime = 250;
        // The count grows by the nominal 250 ms per step, not elapsed time, so a 360000 ms timeout
        // means at most 1440 checks.
        long sleepCount = 0;

        if (debug) {
            System.out.println("WASSecurity_cf Check for timeout begin:" + System.currentTimeMillis());
        }

        // At least one 250 ms pause happens before the done flag is first checked.
        do {
            suspendForPeriod(sleepTime);
            //check if the connection thread is done
            if (conTest.done) {
                if (debug) {
                    System.out.println("WASSecurity_cf Executed Successfully :" + System.currentTimeMillis());
                }
                return true;
            }
            sleepCount += sleepTime;
        } while (sleepCount < timeout);

        if (debug) {
            System.out.println("WASSecurity_cf Timed and killed the thread :" + System.currentTimeMillis());
        }
        // Interrupt goes first and stop then ends the thread regardless; the false result tells
        // the caller not to use its fields.
        conTest.interrupt();
        Thread.currentThread().yield();
        conTest.stop();
        if (debug) {
            System.out.println("WASSecurity_cf Timed out and hence going to kill the thread :" + System.currentTimeMillis());
        }
        return false;
    }

    //suspend the thread for specified period in millisecs
    private void suspendForPeriod(long period) {
        // The target end time is fixed up front; an early wake-up recomputes the remaining time
        // and sleeps again until it is reached.
        long curr = System.currentTimeMillis();
        long dest = curr + period;

        while (period > 0) {
            try {
                Thread.sleep(period);
            } catch (Exception e) {
                System.out.println(e);
            }
            period = dest - System.currentTimeMillis();
        }
    }

    //main method
    public static void main(String[] args) {
        // Runs one collection pass from the command-line parameters; computeMeasures ignores the
        // empty Hashtable.
        WASSecurity_cf cls = new WASSecurity_cf(args);
        cls.computeMeasures(new Hashtable());
    }

}
