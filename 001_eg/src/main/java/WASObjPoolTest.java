/*
 * Collects object pool measures from a web server endpoint over HTTP or HTTPS and reports four
 * values per pool. returnMeasures fetches "name:v1,v2,v3,v4" lines, waiting on a ConnectionThread
 * through checkForTimeout. computeMeasures pairs each line with the one stored for the same pool
 * name in lastMeasure on the previous run. The first value is reported as a difference from that
 * run. A pool seen for the first time, or any run after a failed fetch, only stores a baseline.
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
import java.util.StringTokenizer;

import javax.net.ssl.SSLSocketFactory;

import compat.misc.BASE64Encoder;

/**
 * The instance keeps state between computeMeasures calls through lastMeasure, so successive runs
 * on the same object are needed to produce differences.
 */
public class WASObjPoolTest extends GenericTest {

    private String uri = "egurkha/egurkha/EgWebSphere";
    private String webServerPort = "80";
    private String url = "";
    private String connectorport = "none";
    private String user = "none";
    private String password = "none";
    private String serverHostName = null;
    private String serverName = null;
    private String nodeName = null;
    private String ssl = null;
    public boolean isSsl = false;
    /**
     * Maps each pool name to the raw comma-separated value string from the last run that stored
     * one.
     */
    private Hashtable lastMeasure = new Hashtable();

    public WASObjPoolTest (String[] args) {
        super(args);
        setMeasureCount(4);

        webServerPort = getValueForParam("appport");
        serverHostName = getValueForParam("serverhostname");
        nodeName = getValueForParam("nodename");
        serverName = getValueForParam("servername");
        connectorport = getValueForParam("connectorport");
        user = getValueForParam("user");
        password = getValueForParam("password");
        ssl = getValueForParam("ssl");

        if ("true".equalsIgnoreCase(ssl)) {
            url = "https://";
            isSsl = true;
        } else {
            url = "http://";
        }

        // Node, host, server and user are URL-encoded once here. The password is encrypted and is
        // decrypted again only for the Authorization header.
        nodeName = URLEncoder.encode(nodeName);
        serverHostName = URLEncoder.encode(serverHostName);
        serverName = URLEncoder.encode(serverName);
        user = URLEncoder.encode(user);
        password = EgCrypt.encrypt(password, true);
    }
    /**
     * Fetches the object pool lines ("name:v1,v2,v3,v4") from the server and
     * adds a measure per pool. The first value is reported as the difference
     * to the previous run; the first run for a pool only stores the values.
     */
    public void computeMeasures(Hashtable params) {
        ArrayList measuresFromJsp = returnMeasures();

        // A failed or empty fetch clears every stored baseline, so the next successful run stores
        // values again instead of reporting differences.
        if (measuresFromJsp == null || measuresFromJsp.size() == 0) {
            addNewMeasure(null);
            lastMeasure = new Hashtable();
            return;
        }

        for (int i = 0; i < measuresFromJsp.size(); i++) {
            ArrayList measureAni = new ArrayList();
            String measureEquation = (String) measuresFromJsp.get(i);
            if (measureEquation == null || measureEquation.length() <= 0) {
                continue;
            }

            // Only the text before the first colon and the next token are used. A line without a
            // colon is logged and skipped.
            StringTokenizer tokens = new StringTokenizer(measureEquation, ":");
            if (tokens.countTokens() < 2) {
                System.out.println("Error in WASGatewayTest for line " + measureEquation
                        + " for " + targetHost + " " + portNo);
                continue;
            }
            String name = tokens.nextToken();
            String measureMatrix = tokens.nextToken();
            //Gets corresponding line of previous set of measures
            String lastValue = (String) lastMeasure.get(name);
            if (lastValue != null && lastValue.length() > 0) {
                StringTokenizer valuesForCurrentMeasuresTokens = new StringTokenizer(measureMatrix, ",");
                StringTokenizer compareWithPrevMeasures = new StringTokenizer(lastValue, ",");
                try {
                    // Differences are computed only when both the current and the stored strings
                    // have exactly four values. Otherwise nothing is reported and the old baseline
                    // is kept.
                    if (valuesForCurrentMeasuresTokens.countTokens() == 4 && compareWithPrevMeasures.countTokens() == 4) {
                        double value1 = 0.0;
                        double value2 = Double.parseDouble(valuesForCurrentMeasuresTokens.nextToken());
                        double lastValue2 = Double.parseDouble(compareWithPrevMeasures.nextToken());

                        // For example, a stored "10,2,3,4" and a current "15,5,6,7" report 5, 5, 6
                        // and 7. A current first value of 8 gives a negative difference, which is
                        // reported as -5.0.
                        if (value2 >= 0 && lastValue2 >= 0 && (value2 - lastValue2) >= 0) {
                            value1 = value2 - lastValue2;
                        } else {
                            value1 = -5.0;
                        }
                        // The stored values two to four are parsed but not reported. A value that
                        // does not parse in either string throws, and the line is skipped without
                        // updating its baseline.
                        double value3 = Double.parseDouble(valuesForCurrentMeasuresTokens.nextToken());
                        double lastValue3 = Double.parseDouble(compareWithPrevMeasures.nextToken());

                        double value4 = Double.parseDouble(valuesForCurrentMeasuresTokens.nextToken());
                        double lastValue4 = Double.parseDouble(compareWithPrevMeasures.nextToken());

                        double value5 = Double.parseDouble(valuesForCurrentMeasuresTokens.nextToken());
                        double lastValue5 = Double.parseDouble(compareWithPrevMeasures.nextToken());
                        measureAni.add(new Double(value1));
                        measureAni.add(new Double(value3));
                        measureAni.add(new Double(value4));
                        measureAni.add(new Double(value5));

                        addNewMeasure(name, measureAni);
                        // The baseline moves to the current values only after a measure has been
                        // added.
                        lastMeasure.put(name, measureMatrix);
                    }
                } catch (Exception fe) {
                    System.out.println("Exception line is " + measureEquation);
                    fe.printStackTrace();
                }
            } else {
                // A pool with no stored values adds an empty measure and stores the current string
                // as its baseline.
                addNewMeasure(null);
                lastMeasure.put(name, measureMatrix);
            }
        }
    }

    /**
     * This method connects to the url and returns the lines read from the JSP,
     * or null on error, timeout or empty output.
     */
    private ArrayList returnMeasures() {
        HttpURLConnection conn = null;
        ArrayList list = new ArrayList();
        String finalServerAddress = url + targetHost + ":" + webServerPort;
        String urlCalled = null;
        try {
            // The request names the object pool module and passes the connection details as query
            // parameters. The encrypted password is additionally URL-encoded as UTF-8.
            urlCalled = finalServerAddress + "/" + uri +
                    "?module=objectPoolModule&hostname=" + serverHostName +
                    "&connectorport=" + connectorport + "&user=" + user + "&password=" +
                    EgURLEncoder.encode(password, "UTF-8") + "&server=" + serverName + "&nodename=" + nodeName
                    ;
        } catch (UnsupportedEncodingException e1) {
           e1.printStackTrace();
        }

        System.out.println("Measure url = " + String.valueOf(urlCalled).replaceAll("&password=[^&]*", "&password=****"));
        URL url = null;
        if (isSsl) {
            // Registers the provider and protocol handler package so that https URLs open through
            // the com.sun.net.ssl classes.
            Security.addProvider(new Provider());
            System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
            // Get a "factory" for SSL sockets.
            SSLSocketFactory sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
            Object reporter = null;
            // Try to connect.
            try {
                // Configure the SSLSocketFactory.
                MyX509TrustManager tm = new MyX509TrustManager();
                KeyManager[] ka = null;
                TrustManager[] ta = {tm};
                // The context gets no key managers; MyX509TrustManager and MyHostnameVerifier
                // decide which certificates and hosts are accepted.
                SSLContext sc = SSLContext.getInstance("SSL");
                SSLSocketFactory readySocketFactory = null;
                // These two classes implement our SSL Customization LOGIC
                sc.init(ka, ta, new SecureRandom());
                readySocketFactory = sc.getSocketFactory();
                url = new URL(urlCalled);
                conn = (HttpURLConnection) url.openConnection();
                if (conn instanceof HttpsURLConnection) ((HttpsURLConnection) conn).setSSLSocketFactory(readySocketFactory);
                else if (conn instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) conn).setSSLSocketFactory(readySocketFactory);
                if (conn instanceof HttpsURLConnection) ((HttpsURLConnection) conn).setHostnameVerifier(new MyHostnameVerifier());
                else if (conn instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) conn).setHostnameVerifier(new com.sun.net.ssl.VerifierAdapter(new MyHostnameVerifier()));
                // Decodes the stored user and decrypts the password to build "user:password",
                // which is Base64-encoded into a Basic Authorization header.
                if (user != null && !user.equalsIgnoreCase("none")) {
                    String authorization = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
                    BASE64Encoder encoder = new BASE64Encoder();
                    String encodedAuthorization = encoder.encode(authorization.getBytes());
                    conn.setRequestProperty("Authorization", "Basic " + encodedAuthorization);
                }
                // The same timeout value is also used, as milliseconds, for the connect timeout
                // and for the wait in checkForTimeout.
                conn.setConnectTimeout((int) timeout);
                conn.connect();
                // The status code and data are read from the thread only when checkForTimeout
                // reports that it finished within the timeout.
                ConnectionThread th = new ConnectionThread(conn, false);
                int code = 0;
                ArrayList data = null;
                boolean responseObtained = checkForTimeout(th);
                if (responseObtained) {
                    code = th.code;
                    data = th.data;
                }
                String resp = null;
                // Disconnects before the result checks, so every path after this point releases
                // the connection.
                conn.disconnect();
                conn = null;
                th = null;
                if (!responseObtained || code != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                if (data == null || data.size() == 0) {
                    return null;
                }
                // On the HTTPS path, repeated lines are kept only once and in first-seen order.
                // For example, lines "a", "b", "a" return "a", "b".
                for (int i = 0; i < data.size(); i++) {
                    String tmpStr = (String) data.get(i);
                    if (!list.contains(tmpStr)) {
                        list.add(tmpStr);
                    }
                }
                return list;
            } catch (Exception ssle) {
                if (conn != null) {
                    conn.disconnect();
                }
                ssle.printStackTrace();
                // Only the URL object is logged, with any password value masked. The URL object is
                // null if the failure came before it was built.
                System.out.println("WASObjPool Error " + ssle.toString() + " " + String.valueOf(url).replaceAll("&password=[^&]*", "&password=****"));
                return null;
            }
        } else {
            // The plain HTTP path repeats the HTTPS flow without SSL setup. It copies every reply
            // line, duplicates included.
            try {
                url = new URL(urlCalled);
                conn = (HttpURLConnection) url.openConnection();
                if (user != null && !user.equalsIgnoreCase("none")) {
                    String authorization = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
                    BASE64Encoder encoder = new BASE64Encoder();
                    String encodedAuthorization = encoder.encode(authorization.getBytes());
                    conn.setRequestProperty("Authorization", "Basic " + encodedAuthorization);
                }
                conn.setConnectTimeout((int) timeout);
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
                    return null;
                }
                if (data == null || data.size() == 0) {
                    return null;
                }
                for (int i = 0; i < data.size(); i++) {
                    list.add((String) data.get(i));
                }
            } catch (Exception e1) {
                if (conn != null) {
                    conn.disconnect();
                }
                e1.printStackTrace();
                System.out.println("WASObjPoolTest Error " + e1.toString() + " " + String.valueOf(url).replaceAll("&password=[^&]*", "&password=****"));
                return null;
            }
        }
        return list;
    }

    /**
     * Polls the thread's done flag until it is set or the wait reaches timeout. The last sleep is
     * shortened so the total wait does not overshoot. For example, with a timeout of 900 ms, the
     * sleeps are 250, 250, 250 and 150 ms.
     */
    private boolean checkForTimeout(ConnectionThread th) {
        long runningtime = 0L;
        long delaytime = 250L;
        while (true) {
            suspendForPeriod(delaytime);
            if (th.done) {
                return true;
            } else {
                runningtime += delaytime;
                if (runningtime >= timeout)
                    break;
                if ((timeout - runningtime) < delaytime)
                    delaytime = timeout - runningtime;
                if (delaytime <= 0)
                    break;
            }
        }
        // The thread is interrupted first and then stopped outright before false is returned.
        th.interrupt();
        Thread.currentThread().yield();
        th.stop();
        return false;
    }

    /**
     * Formats a value rounded half away from zero to the given number of decimal places. The sign
     * is handled separately and the magnitude is rounded by adding half a unit of the last place.
     */
    public String round(double fVal, int places) {
        if (places <= 0) {
            // With no decimal places the value is rounded to an int: 2.5 gives "3" and -1.5 gives
            // "-2".
            return "" + (int) (fVal + (fVal > 0 ? 0.5 : -0.5));
        }

        String retval = "";
        double fTmp = fVal;
        if (fVal < 0) {
            retval += "-";
            fTmp = -fVal;
        }
        // round
        fTmp += (0.5 * Math.pow(10, -places));
        // get left digits (before decimal)
        if (fTmp >= 1) {
            // The whole part is written as it is, and only the fraction is kept for the decimal
            // digits.
            long iTmp = (long) fTmp;
            retval += iTmp;
            fTmp -= iTmp;
        } else {
            retval += "0";
        }
        // have we rounded to a whole number?
        if (fTmp > 0) {
            // get right digits (after decimal)
            long iTmp = (long) ((fTmp + 1) * Math.pow(10, places));
            // The fraction is offset by 1 before scaling, so leading zeros survive in the digit
            // string. For example, round(1.04, 2) scales 1.045 to 104, and dropping the leading
            // "1" gives "1.04". round(0.07, 1) gives "0.1".
            String temp = "" + iTmp;
            retval += "." + temp.substring(1);
        }

        return retval;
    }

    /**
     * Sleeps until the wall-clock target is reached. If a sleep ends early or throws, the
     * remaining time is recomputed from the clock and the sleep repeats.
     */
    private void suspendForPeriod(long period) {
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

    public static void main (String[] args) {
    }
}
