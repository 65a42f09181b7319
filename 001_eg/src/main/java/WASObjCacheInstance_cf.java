/*
 * Collects object cache instance measures from a configuration endpoint on the web server and
 * reports them through the inherited measure API. The constructor reads and normalizes the test
 * parameters once. computeMeasures then calls returnValues, which builds the request URL, sends it
 * with optional Basic authentication and waits on a ConnectionThread through checkForTimeout.
 * Marker-prefixed lines of the reply are grouped twelve at a time into named measures. A failed,
 * timed-out or empty fetch yields null, which computeMeasures records as a configuration error.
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
 * After construction the host names and user are held URL-encoded and the password is held
 * encrypted; returnValues reads these fields on every run.
 */
public class WASObjCacheInstance_cf extends GenericTest {

    private String      uri = "egurkha/egurkha/EgWASConfigAPI";
    private String      webServerPort = "80";
    /**
     * Holds only the scheme prefix chosen by the constructor; returnValues appends targetHost and
     * webServerPort to it.
     */
    private String      url = "";
    private String      connectorPort = "none";
    private String      serverName = null;
    private String nodeName = null;
    private String      user = "none";
    private String      password = "none";
    private String      serverHostName = null;
    private String      ssl = null;
    public boolean      isSsl = false;

    /**
     * Blank, "none" or "null" values for these fall back to the server host name and connector
     * port in the constructor.
     */
    String              dmgrHostName = "none";
    String              dmgrConnectorPort = "none";

    long                timout = 6L;

    boolean             debug = false;

    /**
     * Parameter reads, fallbacks and encoding run in this order. The fallbacks must come before
     * the encoding so that every host value is encoded exactly once.
     */
    public WASObjCacheInstance_cf (String[] args) {
        super (args);
        setMeasureCount(12);
        setConfigInfoTestFlag(true);

        webServerPort    = getValueForParam("appport");
        serverHostName   = getValueForParam("serverhostname");
        nodeName         = getValueForParam("nodename");
        serverName       = getValueForParam("servername");
        connectorPort    = getValueForParam("connectorport");
        user             = getValueForParam("user");
        password         = getValueForParam("password");
        ssl              = getValueForParam("ssl");

        dmgrHostName        = getValueForParam("dmgrhostname");
        dmgrConnectorPort   = getValueForParam("dmgrconnectorport");

        if (dmgrHostName == null || dmgrHostName.trim().length() == 0 || dmgrHostName.equalsIgnoreCase("NONE") || dmgrHostName.equalsIgnoreCase("NULL")) {
            dmgrHostName = serverHostName;
        }
        if (dmgrConnectorPort == null || dmgrConnectorPort.trim().length() == 0 || dmgrConnectorPort.equalsIgnoreCase("NONE") || dmgrConnectorPort.equalsIgnoreCase("NULL")) {
            dmgrConnectorPort = connectorPort;
        }

        // The timeout parameter is read as minutes. An empty value means 6. A value that does not
        // parse is ignored and leaves timeout as it was.
        String tval = getValueForParam("timeout");
        if (tval == null || tval.length() == 0) {
            timeout = 6L;
        } else {
            try {
                timeout  = Long.parseLong(tval);
            } catch (Exception ee) {
            }
        }
        // Converts minutes to milliseconds for checkForTimeout: 6 becomes 360000 and "2" becomes
        // 120000.
        timeout *= 60000L;

        tval = getValueForParam("debug");
        if (tval != null && tval.equalsIgnoreCase("true")) {
            debug = true;
        }

        // Only the exact value "true", in any case, selects HTTPS. Any other value, including
        // null, selects plain HTTP.
        if ("true".equalsIgnoreCase(ssl)) {
            url = "https://";
            isSsl = true;
        } else {
            url = "http://";
        }

        serverHostName = URLEncoder.encode(serverHostName);
        user = URLEncoder.encode(user);
        // The encrypted password is later sent in the query string and is decrypted again in
        // returnValues to build the Authorization header.
        password = EgCrypt.encrypt(password, true);
        dmgrHostName = URLEncoder.encode(dmgrHostName);

    }

    /**
        Fetches the object cache instance lines from the server and adds a measure
        for every group of 12 "[eGMeasure]" values; the first value of a group is
        the measure name.
     */
    public void computeMeasures (Hashtable params) {
        try {
            ArrayList list = returnValues();

            // A null list means the fetch failed in some way: timeout, non-200 status, empty body
            // or exception.
            if (list == null) {
                configError = true;
            } else {
                ArrayList tempData = new ArrayList();
                String parameter = null;
                int len = 0;
                int c = 0;
                // c counts marker lines since the last completed group. Lines without the marker
                // are skipped and do not change c.
                for (int i=0; i<list.size(); i++) {
                    parameter = ((String)list.get(i)).trim();
                    len = parameter.length();
                    if (parameter.startsWith("[eGMeasure]")) {
                        // Removes the 11-character marker prefix and keeps the value after it.
                        parameter = parameter.substring(11,len);
                        try {
                            if (parameter != null) {
                                // A value wrapped in brackets loses them, so "[42]" becomes "42".
                                // "[]" becomes empty and is then replaced by "-".
                                if (parameter.startsWith("[") && parameter.endsWith("]")) {
                                    parameter = parameter.substring(1,parameter.length() - 1);
                                }
                            }
                            if (parameter != null && parameter.length() == 0) {
                                parameter = "-";
                            }
                        } catch (Exception e1) {
                            parameter = "-";
                        }
                        tempData.add(parameter);
                        c++;
                    }

                    // Fires once twelve marker values are collected. Values left over after the
                    // last full group are dropped when the loop ends.
                    if (c == 12) {
                        c = 0;
                        String name = (String)tempData.get(0);
                        // The first value of the group is the measure name, so the remaining
                        // eleven values are the ones passed to addNewMeasure.
                        tempData.remove(0);
                        addNewMeasure(name, tempData);
                        // A new list is started because the previous one has been handed to
                        // addNewMeasure.
                        tempData = new ArrayList();
                    }
                }
            }
        } catch (Exception e) {
            configError = true;
            System.out.println("Exception: WASObjCacheInstance_cf.computeMeasures():" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Fetches the reply lines from the configuration endpoint. It returns them in order, or
     * returns null on timeout, a non-200 status, an empty reply or any exception.
     */
    private ArrayList returnValues () {
        URL          myURL = null;
        HttpURLConnection conn  = null;
        ArrayList list  = new ArrayList();

        String finalServerAddress = url + targetHost + ":" + webServerPort;
        String urlCalled = null;
        try {
            // The request targets the dmgr host and port, which may be the server's own host and
            // port after the constructor's fallbacks. The already encrypted password is
            // URL-encoded as UTF-8 here.
            urlCalled = finalServerAddress + "/" + uri + "?beanName=ObjectCacheInstance&hostname=" + dmgrHostName + "&connectorport=" + dmgrConnectorPort + "&user=" +user+ "&password=" +EgURLEncoder.encode(password, "UTF-8")+ "&server=" + serverName + "&nodename=" + nodeName;
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // The password query value is replaced by asterisks before the URL is logged.
        System.out.println("Measure url for WASObjCacheInstance_cf  = " + String.valueOf(urlCalled).replaceAll("&password=[^&]*", "&password=****"));

        URL url = null;
        if (isSsl) {
            // Registers the provider and protocol handler package so that the com.sun.net.ssl
            // connection classes can handle https URLs.
            Security.addProvider(new Provider());
            System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");

            // Get a "factory" for SSL sockets.
            SSLSocketFactory sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();

            Object reporter = null;

            // Try to connect.
            try {
                // Configure the SSLSocketFactory.
                MyX509TrustManager  tm = new MyX509TrustManager ();
                KeyManager[]      ka = null;

                TrustManager[]    ta = {tm};
                // The context gets no key managers and uses only MyX509TrustManager, so
                // certificate checks follow that class.
                SSLContext        sc = SSLContext.getInstance("SSL");
                SSLSocketFactory readySocketFactory = null;

                // These two classes implement our SSL Customization LOGIC
                    sc.init(ka, ta, new SecureRandom());
                    readySocketFactory = sc.getSocketFactory();

                    url = new URL(urlCalled);
                    conn = (HttpURLConnection) url.openConnection();
                    // The connection may be either the com.sun.net.ssl or the javax.net.ssl HTTPS
                    // type. Each type is given the same socket factory and hostname verifier; the
                    // javax type needs an adapter for the verifier.
                    if (conn instanceof HttpsURLConnection) ((HttpsURLConnection) conn).setSSLSocketFactory(readySocketFactory);
                    else if (conn instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) conn).setSSLSocketFactory(readySocketFactory);
                    if (conn instanceof HttpsURLConnection) ((HttpsURLConnection) conn).setHostnameVerifier(new MyHostnameVerifier());
                    else if (conn instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) conn).setHostnameVerifier(new com.sun.net.ssl.VerifierAdapter(new MyHostnameVerifier()));

                    // The user value was URL-encoded in the constructor, so it is decoded here.
                    // For example, user "u" and password "p" send "Basic " plus the Base64 of
                    // "u:p".
                    if (user != null && !user.equalsIgnoreCase("none")) {
                        String authorization = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
                        BASE64Encoder encoder = new BASE64Encoder ();
                        String encodedAuthorization = encoder.encode (authorization.getBytes());
                        conn.setRequestProperty("Authorization", "Basic " + encodedAuthorization);
                    }
                    conn.connect();

                    // The response code and data are read from the thread only after
                    // checkForTimeout reports that it is done.
                    ConnectionThread th = new ConnectionThread(conn, false);
                    int code = 0;
                    ArrayList data = null;
                    boolean responseObtained = checkForTimeout(th);
                    if (responseObtained) {
                        code = th.code;
                        data = th.data;
                    }

                    String resp = null;
                    // Disconnects before the result checks, so every path after this point
                    // releases the connection.
                    conn.disconnect();
                    conn = null;
                    th = null;

                    if (!responseObtained || code != HttpURLConnection.HTTP_OK) {
                        if (debug) {
                            System.out.println("WASObjCacheInstance_cf timing out or invalid response code:" + code);
                        }
                        return null;
                    }

                    if (data == null || data.size()  == 0) {
                        if (debug) {
                            System.out.println("WASObjCacheInstance_cf data null or empty data");
                        }
                        return null;
                    }

                    // Copies the reply lines unchanged and in order. Duplicates are kept.
                    for (int i=0; i<data.size();i++) {
                        list.add((String)data.get(i));
                    }
            } catch (Exception ssle) {
                // Any exception in the HTTPS path, including the SSL setup, disconnects an open
                // connection and yields null.
                if (conn != null) conn.disconnect();
                ssle.printStackTrace();
                System.out.println("WASObjCacheInstance_cf Error " + ssle.toString() + " " + finalServerAddress);
                return null;
            }
        }  else {
            // The plain HTTP path repeats the HTTPS flow without any SSL setup. Its exceptions are
            // printed and yield null.
            try {
                myURL = new URL (urlCalled);
                conn = (HttpURLConnection) myURL.openConnection();
                if (user != null && !user.equalsIgnoreCase("none")) {
                    String authorization = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
                    BASE64Encoder encoder = new BASE64Encoder ();
                    String encodedAuthorization = encoder.encode (authorization.getBytes());
                    conn.setRequestProperty("Authorization", "Basic " + encodedAuthorization);
                }
                conn.connect();

                ConnectionThread th = new ConnectionThread(conn, false);
                int code = 0;
                ArrayList data = null;
                boolean responseObtained = checkForTimeout(th);
                if (responseObtained) {
                    code = th.code;
                    data = th.data;
                }

                String resp = null;
                conn.disconnect();
                conn = null;
                th = null;

                if (!responseObtained || code != HttpURLConnection.HTTP_OK) {
                    if (debug) {
                        System.out.println("WASObjCacheInstance_cf timing out or invalid response code:" + code);
                    }
                    return null;
                }

                if (data == null || data.size()  == 0) {
                    if (debug) {
                        System.out.println("WASObjCacheInstance_cf data null or empty data");
                    }
                    return null;
                }

                for (int i=0; i<data.size();i++) {
                    list.add((String)data.get(i));
                }
                } catch (Exception e1) {
                    if (conn != null) conn.disconnect();
                    e1.printStackTrace();
                    return null;
                }
        }

        System.out.println("The measures from the jsp are " + list);
        return list;
    }

    /**
     * Polls the thread's done flag every 250 ms until it is set or the accumulated wait reaches
     * timeout. Returns true if the thread finished, and false after interrupting and stopping it.
     */
    private boolean checkForTimeout (ConnectionThread th) {
        long runningtime = 0L;
        long delaytime = 250L;
        if (debug) {
            System.out.println("WASObjCacheInstance_cf Check for timeout begin:" + System.currentTimeMillis());
        }
        while (true) {
            suspendForPeriod(delaytime);
            if (th.done) {
                if (debug) {
                    System.out.println("WASObjCacheInstance_cf Executed Successfully :" + System.currentTimeMillis());
                }
                return true;
            } else {
                runningtime += delaytime;
                // With the default 360000 ms, the thread is given up on after 1440 polls of 250 ms
                // each.
                if (runningtime >= timeout) {
                    break;
                }
            }
        }
        if (debug) {
            System.out.println("WASObjCacheInstance_cf Timed and killed the thread :" + System.currentTimeMillis());
        }
        // The thread is interrupted first, and then stopped outright in case it ignores the
        // interrupt.
        th.interrupt();
        Thread.currentThread().yield();
        th.stop();
        if (debug) {
            System.out.println("WASObjCacheInstance_cf Timed out and hence going to kill the thread :" + System.currentTimeMillis());
        }
        return false;
    }

    /**
     * Sleeps until the wall-clock target is reached. If a sleep ends early or throws, the
     * remaining time is recomputed from the clock and the sleep repeats.
     */
    private void suspendForPeriod (long period) {
        long target = System.currentTimeMillis() + period;
        long remaining = period;
        while (remaining > 0) {
            try {
                Thread.sleep(remaining);
            } catch (Exception e) {
                System.out.println(e);
            }
            remaining = target - System.currentTimeMillis();
        }
    }

    /**
        Runs the test once with the given command line parameters.
     */
    public static void main (String[] args) {
        // Runs a single collection from the command line with an empty parameter table.
        WASObjCacheInstance_cf t = new WASObjCacheInstance_cf (args);

        Hashtable h = new Hashtable ();
        t.computeMeasures (h);
    }
}
