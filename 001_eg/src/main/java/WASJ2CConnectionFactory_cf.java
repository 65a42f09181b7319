/*
 * Collects J2C connection-factory configuration over HTTP or HTTPS and records one measure per
 * returned factory instance. The constructor normalises the test parameters once. It falls back
 * from the deployment-manager host and port to the server values, converts the timeout to
 * milliseconds, picks the scheme and encodes or encrypts the credentials and hosts.
 * computeMeasures asks returnValues for the response lines; returnValues builds the query URL,
 * optionally adds Basic authentication, and waits on a ConnectionThread through checkForTimeout.
 * The "[eGMeasure]" lines are then grouped 29 at a time into addNewMeasure calls, and configError
 * is set when no lines come back or a step throws.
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

/**
 * Every computeMeasures call performs one new request using the fields set up in the constructor.
 */
public class WASJ2CConnectionFactory_cf extends GenericTest {
    /**
     * Endpoint path placed after "host:port/"; the beanName query parameter, not this path,
     * selects the bean being queried.
     */
    private String uri = "egurkha/egurkha/EgWASConfigAPI";

    private String webServerPort;

    /**
     * Holds only the scheme once the constructor has run; returnValues puts it in front of the
     * target host.
     */
    private String url;

    private String connectorPort;

    private String serverName;

    private String nodeName;

    private String user;

    private String password;

    private String serverHostName;

    private String ssl;

    /**
     * True only when the ssl parameter equals "true" ignoring case; returnValues uses it to choose
     * the HTTPS branch.
     */
    public boolean isSsl;

    /**
     * Becomes the hostname query parameter; replaced by serverHostName when dmgrhostname is null,
     * blank, "none" or "null".
     */
    String dmgrHostName;

    String dmgrConnectorPort;

    long timout;

    /**
     * Turns on the extra timing and failure prints; set only by a debug parameter of "true" in any
     * case.
     */
    boolean debug;

    public WASJ2CConnectionFactory_cf(String allParams[]) {
        super(allParams);
        webServerPort = "80";
        url = "";
        connectorPort = "none";
        serverName = null;
        nodeName = null;
        user = "none";
        password = "none";
        serverHostName = null;
        ssl = null;
        isSsl = false;
        dmgrHostName = "none";
        dmgrConnectorPort = "none";
        timout = 6L;
        debug = false;
        // 29 measure slots per instance, the same count computeMeasures uses to close each record
        // of "[eGMeasure]" lines.
        setMeasureCount(29);
        setConfigInfoTestFlag(true);
        // These lookups overwrite the placeholder values assigned just above for the port, hosts,
        // names, credentials and ssl flag.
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
        // The blank test trims, but the "none" and "null" tests do not, so " null " with spaces is
        // kept as a host name.
        if(dmgrHostName == null || dmgrHostName.trim().length() == 0 || dmgrHostName.equalsIgnoreCase("NONE") || dmgrHostName.equalsIgnoreCase("NULL"))
            dmgrHostName = serverHostName;
        // An unset dmgrconnectorport takes connectorport's value, which is why connectorport is
        // read earlier.
        if(dmgrConnectorPort == null || dmgrConnectorPort.trim().length() == 0 || dmgrConnectorPort.equalsIgnoreCase("NONE") || dmgrConnectorPort.equalsIgnoreCase("NULL"))
            dmgrConnectorPort = connectorPort;
        String timeout_string = getValueForParam("timeout");
        // An unparsable value is ignored by the empty catch, leaving timeout unchanged; a null or
        // empty string gives the default 6. For "6" the result is 360000 ms, which checkForTimeout
        // covers in 1440 polls of 250 ms.
        if(timeout_string != null && timeout_string.length() != 0)
            try {
                timeout = Long.parseLong(timeout_string);
            }
            catch(Exception exception) { }
        else
            timeout = 6L;
        // timeout is given in minutes
        timeout *= 60000L;
        String debugStr = getValueForParam("debug");
        if(debugStr != null && debugStr.equalsIgnoreCase("true"))
            debug = true;
        // The literal is the receiver, so a null ssl value simply selects plain HTTP.
        if("true".equalsIgnoreCase(ssl)) {
            url = "https://";
            isSsl = true;
        } else {
            url = "http://";
        }
        // Done after the dmgr fallback, so dmgrHostName is encoded separately below; the
        // one-argument encode uses the platform default charset and maps spaces to "+".
        serverHostName = URLEncoder.encode(serverHostName);
        user = URLEncoder.encode(user);
        // Stored encrypted; returnValues encodes it as UTF-8 for the query and decrypts it again
        // for the Basic header.
        password = EgCrypt.encrypt(password, true);
        dmgrHostName = URLEncoder.encode(dmgrHostName);
    }

    /**
     * Builds measures from the lines returnValues yields. A null result or any exception sets
     * configError, and records added before an exception remain.
     */
    public void computeMeasures(Hashtable params) {
        try {
            ArrayList values = returnValues();
            ArrayList valuesPerMeasure = new ArrayList();
            if(values != null) {
                int size = values.size();
                int counter = -1;
                int numParams = 0;
                // each record is 29 "[eGMeasure]" lines, the first being the instance name
                for(int i = 0; i < size; i++) {
                    // Trimming lets indented lines match; only lines with the prefix count toward
                    // a record, and a null element throws and reaches the outer catch.
                    String tmp = ((String)values.get(i)).trim();
                    int len = tmp.length();
                    if(tmp.startsWith("[eGMeasure]")) {
                        // Skips the 11 characters of "[eGMeasure]": "[eGMeasure][cf1]" leaves
                        // "[cf1]", unwrapped next to "cf1".
                        String instanceName = tmp.substring(11, len);
                        try {
                            if(instanceName != null && instanceName.startsWith("[") && instanceName.endsWith("]"))
                                instanceName = instanceName.substring(1, instanceName.length() - 1);
                            // An empty result, from "[eGMeasure][]" or a bare prefix, is stored as
                            // "-" so no slot is empty.
                            if(instanceName != null && instanceName.length() == 0)
                                instanceName = "-";
                        }
                        catch(Exception e) {
                            instanceName = "-";
                        }
                        valuesPerMeasure.add(instanceName);
                        numParams++;
                    }
                    // True right after the 29th prefixed line: the first entry is the instance
                    // name and the next 28 are the values passed to addNewMeasure. Leftover lines
                    // that do not complete a record are dropped.
                    if(numParams == 29) {
                        numParams = 0;
                        String instanceName = (String)valuesPerMeasure.get(0);
                        valuesPerMeasure.remove(0);
                        addNewMeasure(instanceName, valuesPerMeasure);
                        // Allocating a new list keeps the one just passed to addNewMeasure from
                        // changing afterwards.
                        valuesPerMeasure = new ArrayList();
                    }
                }

            } else {
                // A null from returnValues covers timeouts, non-200 replies, empty bodies and
                // connection errors alike.
                configError = true;
            }
        }
        catch(Exception e) {
            configError = true;
            System.out.println((new StringBuffer()).append("Exception: WASJ2CConnectionFactory_cf.computeMeasures():").append(e.toString()).toString());
            e.printStackTrace();
        }
    }

    /**
     * Masks the value following each "&password=" up to the next "&", e.g.
     * "&password=abc&nodename=n1" becomes "&password=****&nodename=n1"; null passes through as
     * null.
     */
    private static String maskPassword(String s) {
        return s == null ? null : s.replaceAll("(&password=)[^&]*", "$1****");
    }

    /**
     * Returns the response lines for the J2CConnectionFactory bean as a new list, or null on any
     * failure.
     */
    private ArrayList returnValues() {
        HttpURLConnection urlConnection = null;
        ConnectionThread refclass = null;
        ArrayList measurements = new ArrayList();
        String sURL = ((new StringBuffer()).append(url).append(super.targetHost).append(":").append(webServerPort).toString());
        String dataURL = null;
        try {
            // serverName, nodeName and dmgrConnectorPort go in unencoded, user and dmgrHostName
            // were encoded in the constructor, and the encrypted password is encoded here. A
            // failed encoding leaves dataURL null, so opening the URL fails later and null is
            // returned.
            dataURL = (new StringBuffer()).append(sURL).append("/").append(uri).append("?beanName=J2CConnectionFactory").append("&hostname=").append(dmgrHostName).append("&connectorport=").append(dmgrConnectorPort).append("&user=").append(user).append("&password=").append(EgURLEncoder.encode(password, "UTF-8")).append("&server=").append(serverName).append("&nodename=").append(nodeName).toString();
        }
        catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        System.out.println((new StringBuffer()).append("Measure url for WASJ2CConnectionFactory_cf  = ").append(maskPassword(dataURL)).toString());
        URL url = null;
        if(isSsl) {
            // Adds the JSSE provider and handler package, then makes a context with null key and
            // trust managers, so the provider defaults apply. It is set as the static default
            // factory, which changes it for other connections of this HttpsURLConnection class in
            // the JVM.
            Security.addProvider(new Provider());
            System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
            SSLSocketFactory sf = (SSLSocketFactory)SSLSocketFactory.getDefault();
            SecureRandom sr = null;
            try {
                KeyManager km[] = null;
                TrustManager tm[] = null;
                SSLContext ctx = SSLContext.getInstance("SSL");
                ctx.init(km, tm, new SecureRandom());
                javax.net.ssl.SSLSocketFactory factory = ctx.getSocketFactory();
                HttpsURLConnection.setDefaultSSLSocketFactory(factory);
                url = new URL(dataURL);
                urlConnection = (HttpURLConnection)url.openConnection();
                if(user == null || user.equalsIgnoreCase("none")) {
                    int code = 0;
                    // The connection is opened first and then handed to ConnectionThread; its
                    // done, code and data fields are read after checkForTimeout.
                    urlConnection.connect();
                    refclass = new ConnectionThread(urlConnection, false);
                    ArrayList dataArray = null;
                    boolean isTimedOut = false;
                    // true when the request finished in time
                    isTimedOut = checkForTimeout(refclass);
                    // code and data are taken only from a finished thread; after a timeout code
                    // remains 0 in the debug output.
                    if(isTimedOut) {
                        code = refclass.code;
                        dataArray = refclass.data;
                    }
                    // The connection is released whether or not the request succeeded, before any
                    // of the early returns below.
                    refclass = null;
                    urlConnection.disconnect();
                    urlConnection = null;
                    // Only status 200 with a non-empty line list counts as success.
                    if(!isTimedOut || code != 200) {
                        if(debug)
                            System.out.println((new StringBuffer()).append("WASJ2CConnectionFactory_cf timing out or invalid response code:").append(code).toString());
                        return null;
                    }
                    if(dataArray == null || dataArray.size() == 0) {
                        if(debug)
                            System.out.println("WASJ2CConnectionFactory_cf data null or empty data");
                        return null;
                    }
                    for(int i = 0; i < dataArray.size(); i++)
                        measurements.add((String)dataArray.get(i));

                } else {
                    // The encoded user is decoded back, e.g. "ops%40x" to "ops@x", and joined with
                    // the decrypted password as "ops@x:pw"; the header is "Basic " plus the Base64
                    // of those default-charset bytes.
                    String userPassword = (new StringBuffer()).append(URLDecoder.decode(user)).append(":").append(EgCrypt.decrypt(password)).toString();
                    String encoding = (new BASE64Encoder()).encode(userPassword.getBytes());
                    urlConnection.setRequestProperty("Authorization", (new StringBuffer()).append("Basic ").append(encoding).toString());
                    int code = 0;
                    urlConnection.connect();
                    refclass = new ConnectionThread(urlConnection, false);
                    ArrayList dataArray = null;
                    boolean isTimedOut = false;
                    isTimedOut = checkForTimeout(refclass);
                    if(isTimedOut) {
                        code = refclass.code;
                        dataArray = refclass.data;
                    }
                    refclass = null;
                    urlConnection.disconnect();
                    urlConnection = null;
                    if(!isTimedOut || code != 200) {
                        if(debug)
                            System.out.println((new StringBuffer()).append("WASJ2CConnectionFactory_cf timing out or invalid response code:").append(code).toString());
                        return null;
                    }
                    if(dataArray == null || dataArray.size() == 0) {
                        if(debug)
                            System.out.println("WASJ2CConnectionFactory_cf data null or empty data");
                        return null;
                    }
                    for(int i = 0; i < dataArray.size(); i++)
                        measurements.add((String)dataArray.get(i));

                }
            }
            catch(Exception e) {
                // Any failure in the SSL setup, opening or connecting ends here: an opened
                // connection is released and null is returned.
                if(urlConnection != null)
                    urlConnection.disconnect();
                e.printStackTrace();
                System.out.println((new StringBuffer()).append("WASJ2CConnectionFactory_cf Error ").append(e.toString()).append(" ").append(maskPassword(url.toString())).toString());
                return null;
            }
        } else {
            // Mirrors the HTTPS branch without context setup; here the catch prints just the stack
            // trace.
            try {
                url = new URL(dataURL);
                urlConnection = (HttpURLConnection)url.openConnection();
                if(user == null || user.equalsIgnoreCase("none")) {
                    int code = 0;
                    urlConnection.connect();
                    refclass = new ConnectionThread(urlConnection, false);
                    ArrayList dataArray = null;
                    boolean isTimedOut = false;
                    isTimedOut = checkForTimeout(refclass);
                    if(isTimedOut) {
                        code = refclass.code;
                        dataArray = refclass.data;
                    }
                    refclass = null;
                    urlConnection.disconnect();
                    urlConnection = null;
                    if(!isTimedOut || code != 200) {
                        if(debug)
                            System.out.println((new StringBuffer()).append("WASJ2CConnectionFactory_cf timing out or invalid response code:").append(code).toString());
                        return null;
                    }
                    if(dataArray == null || dataArray.size() == 0) {
                        if(debug)
                            System.out.println("WASJ2CConnectionFactory_cf data null or empty data");
                        return null;
                    }
                    for(int i = 0; i < dataArray.size(); i++)
                        measurements.add((String)dataArray.get(i));

                } else {
                    String userPassword = (new StringBuffer()).append(URLDecoder.decode(user)).append(":").append(EgCrypt.decrypt(password)).toString();
                    String encoding = (new BASE64Encoder()).encode(userPassword.getBytes());
                    urlConnection.setRequestProperty("Authorization", (new StringBuffer()).append("Basic ").append(encoding).toString());
                    int code = 0;
                    urlConnection.connect();
                    refclass = new ConnectionThread(urlConnection, false);
                    ArrayList dataArray = null;
                    boolean isTimedOut = false;
                    isTimedOut = checkForTimeout(refclass);
                    if(isTimedOut) {
                        code = refclass.code;
                        dataArray = refclass.data;
                    }
                    refclass = null;
                    urlConnection.disconnect();
                    urlConnection = null;
                    if(!isTimedOut || code != 200) {
                        if(debug)
                            System.out.println((new StringBuffer()).append("WASJ2CConnectionFactory_cf timing out or invalid response code:").append(code).toString());
                        return null;
                    }
                    if(dataArray == null || dataArray.size() == 0) {
                        if(debug)
                            System.out.println("WASJ2CConnectionFactory_cf data null or empty data");
                        return null;
                    }
                    for(int i = 0; i < dataArray.size(); i++)
                        measurements.add((String)dataArray.get(i));

                }
            }
            catch(Exception e) {
                if(urlConnection != null)
                    urlConnection.disconnect();
                e.printStackTrace();
                return null;
            }
        }
        // Only successful requests reach this point, and the full list is printed before being
        // returned.
        System.out.println((new StringBuffer()).append("The measures from the jsp are ").append(measurements).toString());
        return measurements;
    }

    /**
     * Sleeps in 250 ms steps and returns true as soon as the worker's done flag is set. Once the
     * counted sleep reaches timeout, it interrupts and stops the worker and returns false. The
     * do-while guarantees one check even when timeout is zero or negative.
     */
    private boolean checkForTimeout(ConnectionThread cnt) {
        long timePeriod = 0L;
        long sleepInterval = 250L;
        if(debug)
            System.out.println((new StringBuffer()).append("WASJ2CConnectionFactory_cf Check for timeout begin:").append(System.currentTimeMillis()).toString());
        do {
            suspendForPeriod(sleepInterval);
            if(cnt.done) {
                if(debug)
                    System.out.println((new StringBuffer()).append("WASJ2CConnectionFactory_cf Executed Successfully :").append(System.currentTimeMillis()).toString());
                return true;
            }
            // Adds the requested interval, not the real elapsed time, so work between sleeps is
            // not counted toward the timeout.
            timePeriod += sleepInterval;
        } while(timePeriod < timeout);
        if(debug)
            System.out.println((new StringBuffer()).append("WASJ2CConnectionFactory_cf Timed and killed the thread :").append(System.currentTimeMillis()).toString());
        // The worker is interrupted first and given a chance to run through yield before
        // Thread.stop ends it.
        cnt.interrupt();
        Thread.currentThread();
        Thread.yield();
        cnt.stop();
        if(debug)
            System.out.println((new StringBuffer()).append("WASJ2CConnectionFactory_cf Timed out and hence going to kill the thread :").append(System.currentTimeMillis()).toString());
        return false;
    }

    /**
     * Keeps sleeping until a fixed clock deadline: an exception from Thread.sleep is printed and
     * the remaining time is recalculated. For example, a wake-up after 60 of 250 ms leads to about
     * 190 ms more sleep.
     */
    private void suspendForPeriod(long sleepInterval) {
        long stop = System.currentTimeMillis() + sleepInterval;
        for(; sleepInterval > 0L; sleepInterval = stop - System.currentTimeMillis())
            try {
                Thread.sleep(sleepInterval);
            }
            catch(Exception ex) {
                System.out.println(ex);
            }

    }

    /**
     * Command-line entry: builds the test from the arguments and runs a single computeMeasures
     * with an empty table.
     */
    public static void main(String allArgs[]) {
        Hashtable h = new Hashtable();
        (new WASJ2CConnectionFactory_cf(allArgs)).computeMeasures(h);
    }
}
