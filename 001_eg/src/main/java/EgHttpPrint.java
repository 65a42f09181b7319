/*
 * Probes one URL, taken from the second command-line argument, and prints a block of measurements
 * to standard output: availability, timings, response code, content length and more. The
 * constructor does all the work. It splits the URL into host and port and reads option flags from
 * the third argument on. It saves the JVM's proxy and protocol-handler system properties,
 * overwrites them for this request, and for https installs a default SSL socket factory and
 * hostname verifier. It then opens an HttpURLConnection, hands it to an HttpHelper and polls the
 * helper's done flag until it finishes or the timeout passes. Each return after the properties are
 * saved first calls resetHttpProps to put them back.
 */
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.security.Security;
import java.util.StringTokenizer;

import javax.net.ssl.SSLSocketFactory;

import compat.misc.BASE64Encoder;

public class EgHttpPrint {

    /**
     * Only gates the diagnostic prints; the "Stage" labels in them tell which catch block fired.
     */
    boolean          debug           = false;

    /**
     * Marks an option as not given. cookieFile and proxyHost are compared with it ignoring case,
     * while the user and proxy credentials are compared exactly.
     */
    String           noneValue       = "none";

    EgDateInfo       dateInfo        = new EgDateInfo();

    String           targetHost      = "";
    String           portNo          = "";
    String           errorMsg        = "";
    /**
     * Stays -1 until a finished helper reports a value, and is forced back to -1 whenever
     * availability ends up 0.
     */
    private int      contentValidity = -1;

    /**
     * System.exit(0) ends the JVM with status 0 whatever the probe's outcome, even if a helper
     * thread is still alive.
     */
    public static void main(String[] args) {
        new EgHttpPrint(args);
        System.exit(0);
    }


    /**
     * args[1] must hold the URL; args[0] is never read, and options are scanned from args[2]. With
     * fewer than two arguments, args[1] throws ArrayIndexOutOfBoundsException. Field initializers,
     * including those declared further down, have already run when this body starts.
     */
    public EgHttpPrint(String[] args) {
        this.urlString = new String( args[1] );

        // Builds the prefix of every printed result line: siteName "NULL", then "#", then the
        // config separator, then the URL.
        this.index   = new String(siteName + siteAndInfoSeparator + infoFieldSeparator + urlString);

        if (urlString.startsWith("https")) {
            Security.addProvider(new Provider());
        }

        StringTokenizer stThis = new StringTokenizer(urlString, "/");
        String part1 = stThis.nextToken();

        if (part1.equals("http:")) {
            portNo = "80";
        }
        else {
            portNo = "443";
        }

        String part2 = stThis.nextToken();
        if (part2.indexOf(":") == -1) {
            targetHost = new String(part2);
        }
        else {
            StringTokenizer stThis1 = new StringTokenizer(part2, ":");
            targetHost = new String(stThis1.nextToken());
            portNo     = new String(stThis1.nextToken());
        }
        
        // Each flag takes its value with ++i. A missing value for -proxyPort, -proxyUsername,
        // -proxyPassword, -cookieFile or -timeout prints usage and returns before anything is
        // measured or printed. A missing value for the other flags is ignored, and unknown tokens
        // are skipped.
        if (args.length > 2) {
            for (int i = 2; i < args.length; ++i) {
                if (args[i].equalsIgnoreCase("-proxyPort")) {
                    if (++i >= args.length) {
                        System.out.println("Usage: HttpTest -url <URL> -host <host> -port <port> -command <cmd> -cookieFile <cookieFile> -proxyHost <proxyHost> -proxyPort <proxyPort> -postArguments <arguments> -proxyUsername <proxyUsername> -proxyPassword <proxyPassword>");
                        return;
                    }

                    proxyPort = new String(args[i]);
                }
                else if (args[i].equalsIgnoreCase("-proxyHost")) {
                    if (++i < args.length)
                        proxyHost = new String(args[i]);
                }
                else if (args[i].equalsIgnoreCase("-proxyUsername")) {
                    if (++i >= args.length) {
                        System.out.println("Usage: HttpTest -url <URL> -host <host> -port <port> -command <cmd> -cookieFile <cookieFile> -proxyHost <proxyHost> -proxyPort <proxyPort> -postArguments <arguments> -proxyUsername <proxyUsername> -proxyPassword <proxyPassword>");
                        return;
                    }

                    proxyUsername = args[i];
                    if (debug)
                        System.out.println("PROXY USERNAME " + proxyUsername);
                }
                else if (args[i].equalsIgnoreCase("-proxyPassword")) {
                    if (++i >= args.length) {
                        System.out.println("Usage: HttpTest -url <URL> -host <host> -port <port> -command <cmd> -cookieFile <cookieFile> -proxyHost <proxyHost> -proxyPort <proxyPort> -postArguments <arguments> -proxyUsername <proxyUsername> -proxyPassword <proxyPassword>");
                        return;
                    }

                    proxyPassword = args[i];
                    if (debug)
                        System.out.println("PROXY PASSWORD ********");
                }
                else if (args[i].equalsIgnoreCase("-cookieFile")) {
                    if (++i >= args.length) {
                        System.out.println("Usage: HttpTest -url <URL> -host <host> -port <port> -command <cmd> -cookieFile <cookieFile> -proxyHost <proxyHost> -proxyPort <proxyPort> -postArguments <arguments> -proxyUsername <proxyUsername> -proxyPassword <proxyPassword>");
                        return;
                    }

                    cookieFile = new String(args[i]);
                }
                else if (args[i].equalsIgnoreCase("-timeout")) {
                    if (++i >= args.length) {
                        System.out.println("Usage: HttpTest -url <URL> -host <host> -port <port> -command <cmd> -cookieFile <cookieFile> -proxyHost <proxyHost> -proxyPort <proxyPort> -postArguments <arguments> -proxyUsername <proxyUsername> -proxyPassword <proxyPassword>");
                        return;
                    }

                    // A value that isn't an integer throws NumberFormatException out of the
                    // constructor.
                    timeout = Integer.parseInt(args[i]);
                }
                else if (args[i].equalsIgnoreCase("-contentMode")) {
                    if (++i < args.length)
                        contentMode = args[i];
                }
                else if (args[i].equalsIgnoreCase("-content")) {
                    if (++i < args.length) {
                        content = args[i];
                        // Every '!' becomes a space, so a content value with spaces can arrive as
                        // one argument token.
                        content = content.replace( '!', ' ');
                    }
                }
                else if (args[i].equalsIgnoreCase("-user")) {
                    if (++i < args.length)
                        user = args[i];
                }
                else if (args[i].equalsIgnoreCase("-pass")) {
                    if (++i < args.length)
                        pass = args[i];
                }
            }
        }

        // Saves the current values so resetHttpProps can restore them; the https ones are read
        // only for https URLs. A failed Boolean cast is swallowed and leaves the fields not yet
        // assigned null, so resetHttpProps skips them.
        try {
            if (urlString.startsWith("https")) {
                sysHttpsProxyHost = (String)System.getProperties().get("https.proxyHost");
                sysHttpsProxyPort = (String)System.getProperties().get("https.proxyPort");
                sysHttpsProxySet = (Boolean)System.getProperties().get("https.proxySet");
                sysPackage = (String)System.getProperties().get("java.protocol.handler.pkgs");
            }

            sysProxyHost = (String)System.getProperties().get("proxyHost");
            sysProxyPort = (String)System.getProperties().get("proxyPort");
            sysProxySet = (Boolean)System.getProperties().get("proxySet");
        }
        catch (Exception e) {
            if (debug) {
                System.out.println(" Stage1");
                e.printStackTrace();
            }
        }

        // Installs an SSL context with no key managers and MyX509TrustManager as the JVM-wide
        // default for com.sun.net.ssl connections. A failure is only printed in debug mode, and
        // the request goes ahead with whatever defaults exist.
        if (urlString.startsWith("https:")) {
            System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");

            SSLSocketFactory sslFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();

            try {
                MyX509TrustManager tm = new MyX509TrustManager();
                KeyManager[] km = null;
                TrustManager[] tm1 = new TrustManager[1];
                tm1[0] = tm;

                SSLContext context = SSLContext.getInstance ("SSL");
                context.init (km, tm1, new SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory (context.getSocketFactory());
                HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());

            }
            catch (Exception e) {
                if (debug) {
                    System.out.println(" Stage2");
                    e.printStackTrace();
                }
            }
        }

        // A malformed URL restores the properties and returns without printing any results.
        try {
            this.url = new URL(urlString);
        }
        catch (MalformedURLException me) {
            errorMsg = "Invalid URL " + urlString;

            if (debug)
                System.out.println(errorMsg);

            resetHttpProps();
            return;
        }

        if (debug)
            System.out.println("URL " + urlString);

        // These sentinels are what updateResults prints for any field the helper never fills, such
        // as after a timeout or a failed helper: -1 for the times and the response code, -5 for
        // the content length and 0 for availability.
        totalResponseTime   = -1.0;
        tcpConnectTime      = -1.0;
        serverResponseTime  = -1.0;
        dataXferTime        = -1.0;
        uptoFirstResponseTime = -1.0;
        responseCode        = -1;
        contentLength       = -5;
        availability        = 0;
        tcpConnectionAvailability = 0;
        contentValidity     = -1;

        String csv = null;

        // Only the first line of the cookie file is read, and only the text before its first ';'
        // is sent. For example, "SID=abc; Path=/" sends "SID=abc". A missing file or an empty
        // first line sends no cookie header.
        if (cookieFile != null && !cookieFile.equalsIgnoreCase(noneValue)) {
            File fd = new File(cookieFile);

            if (fd.exists()) {
                try {
                    FileReader fr = new FileReader(fd);
                    BufferedReader br = new BufferedReader(fr);
                    // The cookie value is stored in the first line of the file
                    cookieValue = br.readLine();

                    if (cookieValue != null && cookieValue.length() > 0) {
                        int index = cookieValue.indexOf(";");
                        if (index < 0)
                            csv = cookieValue;
                        else
                            csv = cookieValue.substring(0, index);
                    }
                    br.close();
                    fr.close();
                }
                catch (IOException e) {
                    if (debug) {
                        System.out.println(" Stage3");
                        e.printStackTrace();
                    }
                }
            }
        }

        // The proxy is set through JVM-wide system properties, with an "https." prefix for https
        // URLs. proxyPort keeps its default "80" when -proxyHost is given without -proxyPort.
        // Without a proxy host, proxySet is set to "false" instead.
        if (proxyHost != null && !proxyHost.equalsIgnoreCase(noneValue)) {
            try {
                if (urlString.startsWith("https:") ) {
                    System.getProperties().put( "https.proxySet", "true" );
                    System.getProperties().put( "https.proxyHost", proxyHost );
                    System.getProperties().put( "https.proxyPort", proxyPort );
                }
                else {
                    System.getProperties().put( "proxySet", "true" );
                    System.getProperties().put( "proxyHost", proxyHost );
                    System.getProperties().put( "proxyPort", proxyPort );
                }
            }
            catch (Exception e) {
                errorMsg = new String("HttpTest -url <URL> -proxyHost <proxyHost> -proxyPort <proxyPort> -command <GET/POST> -postArguments <arguments> -cookie <cookieFile>");
                if (debug)
                    System.out.println("Stage 4" + errorMsg);

                resetHttpProps();
                return;
            }
        }
        else {
            try {
                if (urlString.startsWith("https:")) {
                    System.getProperties().put("https.proxySet", "false");
                }
                else {
                    System.getProperties().put("proxySet", "false");
                }
            }
            catch (Exception e) {
                errorMsg = new String("Excetion while getting System properties");

                if (debug)
                    System.out.println("Stage 5" + errorMsg);

                resetHttpProps();
                return;
            }
        }

        try {

            HttpURLConnection helper = null;

            // A user name containing a backslash installs ReportAuthenticator as the JVM default
            // Authenticator and reopens the URL with no-cache headers and an empty Authorization
            // header. If a password is also given, the Basic header set below replaces that empty
            // value, because setRequestProperty overwrites an existing key.
            if (user.indexOf("\\") >= 0) {
                URLConnection.setDefaultAllowUserInteraction(true);

                ReportAuthenticator reportAuth = new ReportAuthenticator();
                reportAuth.setCredentials( user, pass );
                Authenticator.setDefault(reportAuth);

                url = new java.net.URL( urlString );

                helper = (HttpURLConnection) (url.openConnection());
                helper.setRequestProperty("Authorization", "");
                helper.setRequestProperty("Cache-control", "no-cache");
                helper.setRequestProperty("Pragma", "no-cache");
                helper.setDoOutput( true );
                helper.setDoInput( true );
                helper.setRequestProperty ( "Content-Type",
                                            "text/plain");
            }
            else {
                helper = (HttpURLConnection) (url.openConnection());
            }

            if (csv != null)
                helper.setRequestProperty("cookie", csv);

            // cmd is never reassigned, so the method is always GET. setFollowRedirects is static
            // and applies to every HttpURLConnection in the JVM.
            helper.setRequestMethod (cmd);
            HttpURLConnection.setFollowRedirects( true );

            // Each header is added only when both of its name and password differ from "none".
            if (!proxyUsername.equals(noneValue) && !proxyPassword.equals(noneValue)) {
                helper.setRequestProperty("Proxy-Authorization", encode(proxyUsername, proxyPassword));
            }

            if (!user.equals(noneValue) && !pass.equals(noneValue)) {
                helper.setRequestProperty("Authorization",       encode(user,          pass));
            }

            // Polls in 250 ms steps. A timeout of 60 gives timeout_ms 60000.
            long            totalWaitTime   = 0;
            long            delta           = 250;      // ms
            long            timeout_ms      = timeout * 1000;
            int             loopCnt         = 0;
            long            t;
            HttpHelper      thisHelper;

            // The static flag is set before any helper is built.
            HttpHelper.justPrint = true;

            // The cookie file is passed only when it is non-empty and not "none". content defaults
            // to "", which is not "none", so the four-argument form is used even without -content,
            // with contentMode "none" and content "".
            if (cookieFile != null && cookieFile.length() != 0 && !cookieFile.equalsIgnoreCase(noneValue)) {
                if( content != null && !content.equals("none") ) {
                    thisHelper = new HttpHelper( helper, cookieFile, contentMode, content );
                }
                else {
                    thisHelper = new HttpHelper( helper, cookieFile );
                }
            }
            else {
                if( content != null && !content.equals("none") ) {
                    thisHelper = new HttpHelper( helper, null, contentMode, content );
                }
                else {
                    thisHelper = new HttpHelper( helper, null );
                }
            }

            t = System.currentTimeMillis();

            while (true) {

                // wait for the helper to finish
                suspendForPeriod(delta);

                // Copies every result field from the helper before judging them. If status is
                // false, the copied values are printed with availability still 0 and the times
                // still -1.
                if (thisHelper.done) {

                    if (debug)
                        System.out.println("HELPER DONE IS TRUE!!!");

                    double getTime = thisHelper.getTime;
                    double startTime = thisHelper.startTime;
                    responseCode = thisHelper.responseCode;
                    double firstRespTime = thisHelper.firstRespTime;
                    contentLength = thisHelper.contentLength;
                    double lastRespTime = thisHelper.lastRespTime;
                    contentValidity = thisHelper.contentValidity;
                    tcpConnectionAvailability = thisHelper.tcpConnectionAvailability;

                    if (debug)
                        System.out.println("HELPER STATUS IS " + thisHelper.status);

                    if (!thisHelper.status) {
                        resetHttpProps();

                        updateResults();
                        return;
                    }

                    if (debug)
                        System.out.println(urlString + " RESPONSE CODE " + responseCode);

                    // Any 2xx code, or a code of 0, counts as available. A 404 or an unfollowed
                    // 302 gives 0.
                    if (responseCode >= 200 && responseCode < 300) {
                        availability = 100;
                    }
                    else {
                        availability = 0;
                    }

                    if (responseCode == 0) {
                        availability = 100;
                    }

                    if (availability == 0)
                        contentValidity = -1;

                    if (debug)
                        System.out.println("AVAILABILITY " + availability);

                    // Zero or negative lengths collapse to the -5 sentinel, which updateResults
                    // prints unscaled.
                    if (contentLength <= 0)
                        contentLength = -5;

                    // Each interval is a difference of helper timestamps divided by 1000. With
                    // startTime 1000, getTime 1150, firstRespTime 1400 and lastRespTime 1900, this
                    // gives tcpConnect 0.15, serverResponse 0.25, dataXfer 0.5, uptoFirst 0.4 and
                    // total 0.9.
                    if (availability > 0) {
                        totalResponseTime = lastRespTime - startTime;
                        uptoFirstResponseTime = firstRespTime - startTime;
                        tcpConnectTime = (getTime - startTime)        / 1000.0 ;
                        serverResponseTime = (firstRespTime - getTime)  / 1000.0 ;
                        dataXferTime = (lastRespTime - firstRespTime)  / 1000.0 ;
                        uptoFirstResponseTime /= 1000.0;
                        totalResponseTime /= 1000.0;
                    }
                    resetHttpProps();

                    updateResults();
                    return; // DONE!!!
                }

                // check to see if we've timed out
                totalWaitTime += delta;

                // Adding delta per round ignores sleep overshoot, so every fifth round the
                // estimate is replaced by the real elapsed time. For example, an estimated 1250 ms
                // may become 1270.
                if (++loopCnt >= 5) {
                    loopCnt = 0;

                    // get the real elapsed time
                    totalWaitTime = System.currentTimeMillis() - t;
                }

                // Results are printed first, holding the sentinels plus the helper's
                // tcpConnectionAvailability. Only after that is the helper interrupted and
                // stopped.
                if (totalWaitTime >= timeout_ms || delta <= 0) {
                    // time out

                    if (debug)
                        System.out.println("INTERRUPTING HELPER THREAD!");

                    tcpConnectionAvailability = thisHelper.tcpConnectionAvailability;

                    updateResults();

                    thisHelper.interrupt(); // wake up our helper
                    Thread.currentThread().yield();
                    thisHelper.stop(); // kill the helper, we timed out

                    helper = null;

                    resetHttpProps();
                    return;
                }

                // calc what the next interval should be
                long diff = timeout_ms - totalWaitTime;
                // Shortens the last interval so the wait ends at the timeout. With timeout_ms
                // 60000 and totalWaitTime 59900, the next delta is 100.
                delta = (diff < delta) ? diff : delta;
            }
        }
        catch (IOException e) {
            // Reached if opening or configuring the connection fails with an IOException,
            // including ProtocolException from setRequestMethod. The results still print, holding
            // the sentinel values.
            errorMsg = new String("Exception while reading content from URL: " + url.toString());

            resetHttpProps();

            updateResults();
            return;
        }
    }

    /**
     * Prints a line of asterisks, then nine lines of the form index*position*value in positions 0
     * to 8. A positive content length in bytes is divided by 1024, so 2048 prints 2.0, while -5
     * prints as -5.0.
     */
    public void updateResults() {
        System.out.println("**************************************************");
        System.out.println(index + "*" + availabilityIndex + "*" + this.availability);
        System.out.println(index + "*" + totalResponseTimeIndex + "*" + this.totalResponseTime);
        System.out.println(index + "*" + tcpConnectionAvailabilityIndex + "*" + this.tcpConnectionAvailability);
        System.out.println(index + "*" + tcpConnectTimeIndex + "*" + this.tcpConnectTime);
        System.out.println(index + "*" + serverResponseTimeIndex + "*" + this.serverResponseTime);
        System.out.println(index + "*" + contentValidityIndex + "*" + this.contentValidity);
        System.out.println(index + "*" + responseCodeIndex + "*" + this.responseCode);
        double act = this.contentLength;
        if( act > 0 ) {
            act = act / 1024.0;
        }
        System.out.println(index + "*" + contentLengthIndex + "*" + act);
        System.out.println(index + "*" + dataXferIndex + "*" + this.dataXferTime);
    }

    /**
     * Only values saved as non-null are written back. A property that was unset before the run
     * keeps what the constructor put there, for example proxySet "false".
     */
    private void resetHttpProps() {
        try {
            if (urlString.startsWith("https")) {
                if (sysHttpsProxyHost != null)
                    System.getProperties().put("https.proxyHost", sysHttpsProxyHost);
                if (sysHttpsProxyPort != null)
                    System.getProperties().put("https.proxyPort", sysHttpsProxyPort);
                if (sysHttpsProxySet != null)
                    System.getProperties().put("https.proxySet",  sysHttpsProxySet);
                if (sysPackage != null)
                    System.getProperties().put("java.protocol.handler.pkgs",  sysPackage);
            }

            if (sysProxyHost != null)
                System.getProperties().put("proxyHost", sysProxyHost);
            if (sysProxyPort != null)
                System.getProperties().put("proxyPort", sysProxyPort);
            if (sysProxySet != null)
                System.getProperties().put("proxySet",  sysProxySet);
        }
        catch (Exception e) {
            if (debug) {
                System.out.println("Stage 6");
                e.printStackTrace();
            }
        }
    }

    /**
     * Sleeps until the deadline, re-sleeping after early wake-ups or interrupts, and at least 25
     * ms per sleep. For ms 250 that wakes at 240, the remaining 10 is raised to 25, so the wait
     * overshoots by 15.
     */
    private void suspendForPeriod(long ms) {
        // time at which the wait ends
        long t = System.currentTimeMillis() + ms;

        // keep waiting until we've spent the requested amount of time
        while (ms > 0) {
            // sleep at least 25 ms per round
            if (ms < 25)
                ms = 25;

            try {
                Thread.sleep(ms);
            }
            catch (Exception e) {
            }

            ms = t - System.currentTimeMillis();
        }
    }

    /**
     * Builds an HTTP Basic credential from "user:pass", Base64-encoding the bytes of the platform
     * default charset.
     */
    private String encode(String user, String pass) {
        String userPassword = user + ":" + pass;

        BASE64Encoder encoder = new BASE64Encoder();
        return "Basic " + encoder.encode(userPassword.getBytes());
    }

    /**
     * Rescans from the start after each substitution until the pattern is gone, so
     * replace("a-b-c", "-", "+") gives "a+b+c".
     */
    private String replace(String str, String pattern, String replace) {
        int e = 0;

        do
        {
            e = str.indexOf(pattern);
            if (e != -1)
            {
                String strFor1run = str.substring(0,e);
                strFor1run += replace;
                str = strFor1run + str.substring(e + pattern.length());
            }
        } while(e != -1);

        return str;
    }

    /**
     * Overridden by -timeout and multiplied by 1000 for the polling loop.
     */
    int timeout = 60; // in seconds

    double totalResponseTime;
    double tcpConnectTime;
    double serverResponseTime;
    double dataXferTime;
    double uptoFirstResponseTime;
    int responseCode;
    int contentLength;

    /**
     * Copied from the helper both when it finishes and when the wait times out.
     */
    public int tcpConnectionAvailability = 0;

    String siteName = "NULL";
    String siteAndInfoSeparator = "#";
    EgConfigInfo configInfo = new EgConfigInfo("agent");

    String infoFieldSeparator = EgConfigInfo.infoFieldSeparator;

    /**
     * These fixed positions form the middle field of each printed result line, in the order
     * updateResults uses.
     */
    private int availabilityIndex = 0;
    private int totalResponseTimeIndex = 1;
    private int tcpConnectionAvailabilityIndex = 2;
    private int tcpConnectTimeIndex = 3;
    private int serverResponseTimeIndex = 4;
    private int contentValidityIndex = 5;
    private int responseCodeIndex = 6;
    private int contentLengthIndex = 7;
    private int dataXferIndex = 8;

    URL url;
    int availability;

    /**
     * Property values saved before the run; null means the value was unset or wasn't read.
     */
    String sysHttpsProxyHost;
    String sysHttpsProxyPort;
    String sysProxyHost;
    String sysProxyPort;

    Boolean sysHttpsProxySet;
    Boolean sysProxySet;

    String sysPackage;


    /**
     * Defaults used when a flag is absent; "none" means not given.
     */
    private String contentMode  = "none";
    private String content      = "";
    private String proxyUsername       = noneValue;
    private String proxyPassword       = noneValue;
    private String user         = noneValue;
    private String pass         = noneValue;
    private String urlString    = null;
    private String proxyHost    = null;
    private String proxyPort    = "80";
    private String cmd          = "GET";
    private String cookieFile   = null;
    private String cookieValue  = null;
    private String[] argsList   = new String[1];
    private String index;

}
